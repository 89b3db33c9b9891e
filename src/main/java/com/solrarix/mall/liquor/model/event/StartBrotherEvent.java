package com.solrarix.mall.liquor.model.event;

import com.renvafen.fragmentation.BaseFragment;

/**
 * Asks the root MainFragment to start the fragment.
 */
public class StartBrotherEvent {
    public final BaseFragment targetFragment;

    public StartBrotherEvent(BaseFragment targetFragment) {
        this.targetFragment = targetFragment;
    }
}
