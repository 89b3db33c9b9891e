// Stand-in for Tencent LiteAV's TXLiveConstants (the values the app reads).
package com.tencent.rtmp;

public class TXLiveConstants {
    public static final int PLAY_EVT_PLAY_BEGIN = 2004;
    public static final int PLAY_EVT_PLAY_END = 2006;
    public static final int PLAY_EVT_VOD_PLAY_PREPARED = 2013;
    public static final int PLAY_ERR_NET_DISCONNECT = -2301;
    public static final int VIDEO_ANGLE_HOME_DOWN = 1;
    public static final int RENDER_ROTATION_PORTRAIT = 0;
}
