// Stand-in for Tencent VOD upload's TXUGCPublish: instead of uploading, copies the video (and cover) into a local
// folder (the app's cache dir, else java.io.tmpdir, under "vod") and reports a new video id with file:// addresses
// to the listener on the main thread.
package com.tencent.videoupload;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.atomic.AtomicLong;

public class TXUGCPublish {
    private static final AtomicLong IDS = new AtomicLong(System.currentTimeMillis());
    private final File folder;
    private int appId;
    private TXUGCPublishTypeDef.ITXVideoPublishListener listener;

    /**
     * The customKey argument is ignored in this stub, whereas the SDK's publisher keeps it to tell
     * apart users' upload sessions.
     */
    public TXUGCPublish(Context context, String customKey) {
        File base = context != null ? context.getCacheDir() : new File(System.getProperty("java.io.tmpdir"));
        folder = new File(base, "vod");
    }

    public int getAppId() {
        return appId;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public void setListener(TXUGCPublishTypeDef.ITXVideoPublishListener listener) {
        this.listener = listener;
    }

    public int publishVideo(TXUGCPublishTypeDef.TXPublishParam param) {
        final TXUGCPublishTypeDef.TXPublishResult result = new TXUGCPublishTypeDef.TXPublishResult();
        final long[] size = {0};
        if (param == null || param.signature == null || param.signature.isEmpty()) {
            result.retCode = 1002;
            result.descMsg = "signature is empty";
        } else if (param.videoPath == null || !new File(param.videoPath).isFile()) {
            result.retCode = 1013;
            result.descMsg = "video file not found: " + (param == null ? null : param.videoPath);
        } else {
            try {
                String id = Long.toString(IDS.incrementAndGet());
                folder.mkdirs();
                File video = copy(param.videoPath, new File(folder, id + ".mp4"));
                size[0] = video.length();
                result.videoId = id;
                result.videoURL = Uri.fromFile(video).toString();
                if (param.coverPath != null && new File(param.coverPath).isFile()) {
                    result.coverURL = Uri.fromFile(copy(param.coverPath, new File(folder, id + ".jpg"))).toString();
                }
                result.descMsg = "publish success";
            } catch (IOException e) {
                result.retCode = 1001;
                result.descMsg = e.getMessage();
            }
        }
        // Progress is reported once, with uploaded and total bytes both equal to the copied file's
        // size and only on success, unlike the SDK, which reports progress repeatedly as an upload
        // proceeds.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) return;
                if (result.retCode == 0) listener.onPublishProgress(size[0], size[0]);
                listener.onPublishComplete(result);
            }
        });
        return result.retCode;
    }

    private static File copy(String from, File to) throws IOException {
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        }
        return to;
    }
}
