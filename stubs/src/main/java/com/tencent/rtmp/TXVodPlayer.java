// Stand-in for Tencent LiteAV's TXVodPlayer: decodes and draws nothing; keeps the play state and reports
// "prepared" and, with auto-play, "play begin" to its listener on the main thread.
package com.tencent.rtmp;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.rtmp.ui.TXCloudVideoView;

public class TXVodPlayer {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ITXVodPlayListener listener;
    private boolean autoPlay = true;
    private boolean started;
    private boolean playing;

    public TXVodPlayer(Context context) {
    }

    public void setConfig(TXVodPlayConfig config) {
    }

    /**
     * The stub ignores looping, and it never reaches an end, so no PLAY_EVT_PLAY_END is ever
     * posted; the SDK's player replays a finished video when loop is on.
     */
    public void setLoop(boolean loop) {
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void setVodListener(ITXVodPlayListener listener) {
        this.listener = listener;
    }

    public void setPlayerView(TXCloudVideoView view) {
    }

    public int startPlay(TXPlayerAuthBuilder source) {
        handler.removeCallbacksAndMessages(null);
        if (source == null || source.getFileId() == null || source.getFileId().isEmpty()) return -1;
        started = true;
        playing = autoPlay;
        event(TXLiveConstants.PLAY_EVT_VOD_PLAY_PREPARED);
        if (autoPlay) event(TXLiveConstants.PLAY_EVT_PLAY_BEGIN);
        return 0;
    }

    public void pause() {
        playing = false;
    }

    public void resume() {
        playing = started;
    }

    public int stopPlay(boolean clearLastFrame) {
        handler.removeCallbacksAndMessages(null);
        started = false;
        playing = false;
        return 0;
    }

    public boolean isPlaying() {
        return playing;
    }

    private void event(final int id) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onPlayEvent(TXVodPlayer.this, id, new Bundle());
            }
        });
    }
}
