/*
 * Stores response JSON in files under the cache directory's http_cache folder, naming each file by
 * the MD5 hex of its key so any key string maps to a valid file name. putCache overwrites the
 * entry as UTF-8; getCache reads it back whole, or returns null when absent or unreadable. Both
 * are synchronized on the single instance, so a read never overlaps a write made through this
 * class.
 */
package com.solrarix.mall.liquor.cache;

import com.solrarix.mall.liquor.MD5Util;
import com.solrarix.mall.liquor.MallApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Persistent JSON cache of request results, one file per key under the app's cache folder.
 */
public class CacheManager {
    private static final CacheManager INSTANCE = new CacheManager();

    public static CacheManager getInstance() {
        return INSTANCE;
    }

    private File file(String key) {
        // Needs MallApplication.onCreate to have run, since the cache dir is read through
        // getInstance.
        File dir = new File(MallApplication.getInstance().getCacheDir(), "http_cache");
        dir.mkdirs();
        return new File(dir, MD5Util.INSTANCE.string2MD5(key));
    }

    public synchronized void putCache(String key, String json) {
        if (key == null || json == null) return;
        try (FileOutputStream out = new FileOutputStream(file(key))) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public synchronized String getCache(String key) {
        File file = file(key);
        if (!file.exists()) return null;
        byte[] bytes = new byte[(int) file.length()];
        try (FileInputStream in = new FileInputStream(file)) {
            int read = 0;
            while (read < bytes.length) {
                int n = in.read(bytes, read, bytes.length - read);
                // A file that shrinks during the read ends early, and only the bytes read are
                // decoded.
                if (n < 0) break;
                read += n;
            }
            return new String(bytes, 0, read, StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }
}
