// Stand-in for Tencent LiteAV's TXVodPlayConfig: nothing is downloaded, so there is nothing to cache.
package com.tencent.rtmp;

public class TXVodPlayConfig {
    public void setCacheFolderPath(String path) {
    }

    public void setMaxCacheItems(int maxCacheItems) {
    }
}
