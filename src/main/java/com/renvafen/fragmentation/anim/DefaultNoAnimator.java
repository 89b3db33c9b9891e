/*
 * Animator with all four anim ids 0, so nothing animates.
 */
package com.renvafen.fragmentation.anim;

public class DefaultNoAnimator extends FragmentAnimator {
    public DefaultNoAnimator() {
        super(0, 0, 0, 0);
    }
}
