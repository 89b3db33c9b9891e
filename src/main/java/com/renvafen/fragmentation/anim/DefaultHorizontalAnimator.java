package com.renvafen.fragmentation.anim;

import com.renvafen.common.R;

/**
 * Slides in from the right, out to the right; the covered fragment slides to the left and back.
 */
public class DefaultHorizontalAnimator extends FragmentAnimator {
    public DefaultHorizontalAnimator() {
        super(R.anim.renvafen_h_fragment_enter, R.anim.renvafen_h_fragment_exit,
                R.anim.renvafen_h_fragment_pop_enter, R.anim.renvafen_h_fragment_pop_exit);
    }
}
