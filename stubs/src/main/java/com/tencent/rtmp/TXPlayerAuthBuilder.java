// Stand-in for Tencent LiteAV's TXPlayerAuthBuilder: which VOD file to play.
package com.tencent.rtmp;

public class TXPlayerAuthBuilder {
    private String fileId;

    public void setAppId(int appId) {
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getFileId() {
        return fileId;
    }
}
