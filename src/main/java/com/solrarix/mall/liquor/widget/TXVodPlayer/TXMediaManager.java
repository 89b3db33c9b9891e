/*
 * Wraps one shared TXVodPlayer for the whole process and forwards its playback events to whichever
 * listener TXPlayerManager holds at that moment. instance() creates the object lazily, and the
 * constructor sets up the player with a disk cache, looping and auto-play, with this object as its
 * event listener. Callers bind a render view with setPlayView and then call startPlay with an app
 * id and file id; pause, resume and stopPlayer act on that same player. The listener is looked up
 * again for each event, so registering a different view sends later events there without touching
 * the player.
 */
package com.solrarix.mall.liquor.widget.TXVodPlayer;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;

import com.tencent.rtmp.ITXVodPlayListener;
import com.tencent.rtmp.TXLiveConstants;
import com.tencent.rtmp.TXPlayerAuthBuilder;
import com.tencent.rtmp.TXVodPlayConfig;
import com.tencent.rtmp.TXVodPlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * 腾讯云短视频播放管理类
 */
public class TXMediaManager implements ITXVodPlayListener {

    /**
     * Set only on the first instance() call, before the constructor reads it, so a context passed
     * on later calls is ignored.
     */
    private static WeakReference<Context> contextWR;

    /**
     * Lazily created single instance that every TXSVideoPlayer drives.
     */
    private static TXMediaManager txPlayerManage;
    private TXVodPlayer mPlayer;

    public static TXMediaManager instance(Context context) {
        // The context argument matters only when no instance exists yet.
        if (txPlayerManage == null) {
            contextWR = new WeakReference<>(context);
            txPlayerManage = new TXMediaManager();
        }
        return txPlayerManage;
    }

    private TXMediaManager() {
        mPlayer = new TXVodPlayer(contextWR.get());

        //缓存配置
        TXVodPlayConfig config = new TXVodPlayConfig();
        // Cached video goes to a fixed folder under the external storage root.
        config.setCacheFolderPath(Environment.getExternalStorageDirectory().getPath() + File.separator + "tongchengjiujiao/cache");
        // At most 5 items are kept in that cache.
        config.setMaxCacheItems(5);
        mPlayer.setConfig(config);

        mPlayer.setLoop(true);
        // With auto-play on, startPlay begins playback with no separate start call.
        mPlayer.setAutoPlay(true);

        mPlayer.setVodListener(this);
    }

    public void startPlay(TXVideoSource source) {
        TXPlayerAuthBuilder authBuilder = new TXPlayerAuthBuilder();
        // The video is addressed by app id plus file id, not by a URL.
        authBuilder.setAppId(source.appId);
        authBuilder.setFileId(source.videoId);
        mPlayer.startPlay(authBuilder);
    }

    public void setPlayView(TXCloudVideoView playerView) {
        mPlayer.setPlayerView(playerView);
    }

    public void pause() {
        mPlayer.pause();
    }

    public void resume() {
        mPlayer.resume();
    }

    public void stopPlayer() {
        mPlayer.stopPlay(false);
    }

    @Override
    public void onPlayEvent(TXVodPlayer player, int event, Bundle param) {
        // Only these four event codes are forwarded; any other event, including other error codes,
        // is dropped here.
        switch (event) {
            case TXLiveConstants.PLAY_EVT_VOD_PLAY_PREPARED://准备
                // Each branch fetches the listener again because it is weakly held and may have
                // been replaced or collected, in which case nothing is notified.
                TXPlayerListener listener = TXPlayerManager.listener();
                if (listener != null) {
                    listener.onPreparing();
                }
                break;
            case TXLiveConstants.PLAY_EVT_PLAY_BEGIN:   //开始
                TXPlayerListener listener1 = TXPlayerManager.listener();
                if (listener1 != null) {
                    listener1.onPlaying();
                }
                break;
            case TXLiveConstants.PLAY_EVT_PLAY_END: //播放结束
                TXPlayerListener listener2 = TXPlayerManager.listener();
                if (listener2 != null) {
                    listener2.onCompletion();
                }
                break;
            // A lost network is reported to the view as an error with a fixed message.
            case TXLiveConstants.PLAY_ERR_NET_DISCONNECT://网络未连接
                TXPlayerListener listener3 = TXPlayerManager.listener();
                if (listener3 != null) {
                    listener3.onError("网络未连接");
                }
                break;
        }
    }

    @Override
    public void onNetStatus(TXVodPlayer txVodPlayer, Bundle bundle) {

    }
}
