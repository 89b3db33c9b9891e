/*
 * Finds fragments in a FragmentManager by scanning its fragment list from the end, where the most
 * recently added fragments sit. The two lookups differ in what they accept: the first takes the
 * newest BaseFragment that is not being removed, while the second also needs the fragment to be
 * resumed, shown and user-visible, and then descends into its child manager.
 */
package com.renvafen.fragmentation;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.List;

public class SupportHelper {

    /**
     * The last added BaseFragment of the manager, or null.
     */
    public static BaseFragment getTopFragment(FragmentManager fm) {
        List<Fragment> list = fm.getFragments();
        // Walks backwards so that the newest matching fragment wins over older ones lower in the
        // list.
        for (int i = list.size() - 1; i >= 0; i--) {
            Fragment f = list.get(i);
            if (f instanceof BaseFragment && !f.isRemoving()) return (BaseFragment) f;
        }
        return null;
    }

    /**
     * The deepest support-visible BaseFragment, searched through the child managers, or null.
     */
    public static BaseFragment getActiveFragment(FragmentManager fm) {
        List<Fragment> list = fm.getFragments();
        for (int i = list.size() - 1; i >= 0; i--) {
            Fragment f = list.get(i);
            if (f instanceof BaseFragment && f.isResumed() && !f.isHidden() && f.getUserVisibleHint() && !f.isRemoving()) {
                BaseFragment child = getActiveFragment(f.getChildFragmentManager());
                // Prefers a matching child, so for a parent holding a visible child the child is
                // returned.
                return child != null ? child : (BaseFragment) f;
            }
        }
        return null;
    }
}
