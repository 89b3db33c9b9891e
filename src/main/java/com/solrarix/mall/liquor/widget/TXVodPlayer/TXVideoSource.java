/*
 * Identifies a video for the player by app id and file id.
 */
package com.solrarix.mall.liquor.widget.TXVodPlayer;

/**
 * 播放资源类
 */
public class TXVideoSource {

    public int appId;
    public String videoId;

}
