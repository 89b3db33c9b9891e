package com.renvafen.fragmentation.anim;

import com.renvafen.common.R;

/**
 * Slides up from the bottom and down when popped; the covered fragment stays in place.
 */
public class DefaultVerticalAnimator extends FragmentAnimator {
    public DefaultVerticalAnimator() {
        super(R.anim.renvafen_v_fragment_enter, R.anim.renvafen_v_fragment_exit,
                R.anim.renvafen_fragment_stay, R.anim.renvafen_fragment_stay);
    }
}
