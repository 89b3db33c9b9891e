package com.renvafen.fragmentation.queue;

/**
 * A unit of work run by {@link ActionQueue} on the main thread.
 */
public abstract class Action {
    public static final int ACTION_NORMAL = 0;
    public static final int ACTION_BACK = 3;

    public final int action;

    public Action(int action) {
        this.action = action;
    }

    public abstract void run();
}
