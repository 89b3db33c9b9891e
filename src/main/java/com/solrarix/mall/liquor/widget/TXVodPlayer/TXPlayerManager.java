/*
 * Keeps two static, weakly held listener slots: the current one, which receives player events, and
 * the last one to start playback, which is told to complete when another starts. Passing null
 * clears a slot.
 */
package com.solrarix.mall.liquor.widget.TXVodPlayer;

import java.lang.ref.WeakReference;

public class TXPlayerManager {
	private static WeakReference<TXPlayerListener> LAST_LISTENER;
	private static WeakReference<TXPlayerListener> LISTENER;

	public static void setListener(TXPlayerListener listener) {
		LISTENER = listener != null ? new WeakReference<>(listener) : null;
	}

	public static void setLastListener(TXPlayerListener listener) {
		LAST_LISTENER = listener != null ? new WeakReference<>(listener) : null;
	}

	public static TXPlayerListener listener() {
		// Returns null when the slot is empty or its listener has been garbage-collected.
		return LISTENER != null ? LISTENER.get() : null;
	}

	public static TXPlayerListener lastListener() {
		return LAST_LISTENER != null ? LAST_LISTENER.get() : null;
	}
	
}
