/*
 * Callbacks through which the shared player reports playback state to a view.
 */
package com.solrarix.mall.liquor.widget.TXVodPlayer;

public interface TXPlayerListener {

    void onPreparing();

    void onPlaying();

    void onCompletion();

    void onError(String msg);
    
}
