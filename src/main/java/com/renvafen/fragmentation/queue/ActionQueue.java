package com.renvafen.fragmentation.queue;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs actions on the main thread in the order they were enqueued. A back action runs at once
 * when nothing is pending.
 */
public class ActionQueue {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private volatile int mPending;

    public void enqueue(final Action action) {
        if (action.action == Action.ACTION_BACK && mPending == 0 && Looper.myLooper() == Looper.getMainLooper()) {
            action.run();
            return;
        }
        synchronized (this) {
            mPending++;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (ActionQueue.this) {
                    mPending--;
                }
                action.run();
            }
        });
    }
}
