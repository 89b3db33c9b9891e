/*
 * Queues fragment transactions so they run one at a time on the main thread, in the order they
 * were called. Each queued step first returns early if the manager is null or destroyed, and each
 * commit executes at once, so the next step reads an up-to-date back stack. Start-for-result keeps
 * the request code, result code, data and a reference to the caller in the started fragment's
 * arguments; deliverResult reads them after that fragment is popped. While a pop runs, popToNow
 * and startWithPop set the activity flag mPopMultipleNoAnim and the fields mPopTop and mPopAnim,
 * then clear them in finally blocks.
 */
package com.renvafen.fragmentation;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.renvafen.common.R;
import com.renvafen.fragmentation.anim.FragmentAnimator;
import com.renvafen.fragmentation.queue.Action;
import com.renvafen.fragmentation.queue.ActionQueue;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs the fragment transactions of one activity through its action queue. Each fragment is added
 * with its class name as tag and back stack name.
 */
public class TransactionDelegate {
    /**
     * Bundle keys stored in the started fragment's arguments for result passing.
     */
    static final String KEY_REQUEST_CODE = "renvafen:request_code";
    static final String KEY_RESULT_CODE = "renvafen:result_code";
    static final String KEY_RESULT_DATA = "renvafen:result_data";
    static final String KEY_RESULT_FROM = "renvafen:result_from";
    private static final String TAG = "Fragmentation";

    ActionQueue mActionQueue = new ActionQueue();
    private final BaseActivity mActivity;
    /** While a popTo runs: the fragment on top when it started and the anim it leaves with. */
    BaseFragment mPopTop;
    /**
     * Integer.MAX_VALUE is the idle value, restored in popToNow's finally block after each pop.
     */
    int mPopAnim = Integer.MAX_VALUE;

    public TransactionDelegate(BaseActivity activity) {
        mActivity = activity;
    }

    /**
     * Wraps the work as an ACTION_NORMAL action, which ActionQueue always posts to its handler
     * instead of running inline, even on the main thread.
     */
    public void post(final Runnable runnable) {
        mActionQueue.enqueue(new Action(Action.ACTION_NORMAL) {
            @Override
            public void run() {
                runnable.run();
            }
        });
    }

    /**
     * Offers the back press to the active fragment, then to each parent in turn; the first one
     * that returns true consumes it. The walk ends at the first parent that is null or not a
     * BaseFragment, and then false is returned.
     */
    public boolean dispatchBackPressedEvent(BaseFragment active) {
        for (Fragment f = active; f instanceof BaseFragment; f = f.getParentFragment()) {
            if (((BaseFragment) f).onBackPressedSupport()) return true;
        }
        return false;
    }

    public void loadRootTransaction(final FragmentManager fm, final int containerId, final BaseFragment to,
                                    final boolean withAnim, final boolean allowAnim) {
        post(new Runnable() {
            @Override
            public void run() {
                if (dead(fm)) return;
                FragmentAnimator a = to.animator(mActivity);
                String tag = to.getClass().getName();
                // The enter anim is used only if allowAnim, and the exit anim (played when this
                // root is popped) only if withAnim. The root goes on the back stack, so it can be
                // popped like any started fragment.
                FragmentTransaction ft = fm.beginTransaction()
                        .setCustomAnimations(allowAnim ? a.getEnter() : 0, 0, 0, withAnim ? a.getExit() : 0)
                        .add(containerId, to, tag)
                        .addToBackStack(tag);
                commit(fm, ft);
            }
        });
    }

    /**
     * Adds all fragments in a single transaction with no back stack entry, then hides each one
     * except index showPosition. With 3 fragments and showPosition 1, fragments 0 and 2 end up
     * hidden; an index out of range hides them all.
     */
    public void loadMultipleRootTransaction(final FragmentManager fm, final int containerId, final int showPosition,
                                            final BaseFragment... tos) {
        post(new Runnable() {
            @Override
            public void run() {
                if (dead(fm)) return;
                FragmentTransaction ft = fm.beginTransaction();
                for (int i = 0; i < tos.length; i++) {
                    ft.add(containerId, tos[i], tos[i].getClass().getName());
                    if (i != showPosition) ft.hide(tos[i]);
                }
                commit(fm, ft);
            }
        });
    }

    public void showHideFragment(final FragmentManager fm, final BaseFragment show, final BaseFragment hide) {
        post(new Runnable() {
            @Override
            public void run() {
                // Showing and hiding the same fragment is skipped. A null hide hides every other
                // BaseFragment in this manager.
                if (dead(fm) || show == hide) return;
                FragmentTransaction ft = fm.beginTransaction().show(show);
                if (hide != null) {
                    ft.hide(hide);
                } else {
                    for (Fragment f : fm.getFragments()) {
                        if (f != show && f instanceof BaseFragment) ft.hide(f);
                    }
                }
                commit(fm, ft);
            }
        });
    }

    /**
     * @param type 0 start, 1 start for result, 10 replace added to the back stack, 11 replace not added
     */
    public void dispatchStartTransaction(final FragmentManager fm, final BaseFragment from, final BaseFragment to,
                                         final int requestCode, final int launchMode, final int type) {
        post(new Runnable() {
            @Override
            public void run() {
                if (dead(fm)) return;
                if (from == null) {
                    Log.w(TAG, "start: no fragment to start " + to.getClass().getSimpleName() + " from");
                    return;
                }
                String tag = to.getClass().getName();
                // SINGLETOP compares classes only, so any top instance of the same class blocks
                // the start.
                if (launchMode == BaseFragment.SINGLETOP) {
                    BaseFragment top = SupportHelper.getTopFragment(fm);
                    if (top != null && top.getClass() == to.getClass()) return;
                } else if (launchMode == BaseFragment.SINGLETASK) {
                    // SINGLETASK returns only when the pop succeeds. A fragment that carries the
                    // tag but has no back stack entry of that name, such as one added by
                    // loadMultipleRootTransaction, makes popToNow return false, so a new instance
                    // is started.
                    Fragment exist = fm.findFragmentByTag(tag);
                    if (exist instanceof BaseFragment && exist.isAdded() && !exist.isRemoving()
                            && popToNow(fm, tag, false, Integer.MAX_VALUE)) return;
                }
                // Result wiring needs the caller in this same manager, because putFragment stores
                // a reference that only this manager can resolve. The result code is set back to 0
                // and old data removed, so a reused target carries no earlier result.
                if (type == 1 && from.getFragmentManager() == fm) {
                    Bundle args = arguments(to);
                    args.putInt(KEY_REQUEST_CODE, requestCode);
                    args.putInt(KEY_RESULT_CODE, 0);
                    args.remove(KEY_RESULT_DATA);
                    fm.putFragment(args, KEY_RESULT_FROM, from);
                }
                // Replace swaps the fragment in from's own container, from.getId(). Type 11 leaves
                // no back stack entry, so it cannot be popped back.
                if (type == 10 || type == 11) {
                    FragmentAnimator a = to.animator(mActivity);
                    FragmentTransaction ft = fm.beginTransaction()
                            .setCustomAnimations(a.getEnter(), 0, 0, a.getExit())
                            .replace(from.getId(), to, tag);
                    if (type == 10) ft.addToBackStack(tag);
                    commit(fm, ft);
                } else {
                    // Types 0 and 1, and any other value, go through startNow.
                    startNow(fm, from, to);
                }
            }
        });
    }

    public void startWithPop(final FragmentManager fm, final BaseFragment from, final BaseFragment to) {
        post(new Runnable() {
            @Override
            public void run() {
                if (dead(fm) || from == null) return;
                // The container is read before the pop, because from leaves the manager during it.
                int container = from.getId();
                mActivity.mPopMultipleNoAnim = true;
                mPopTop = null;
                try {
                    fm.popBackStackImmediate();
                } finally {
                    mActivity.mPopMultipleNoAnim = false;
                }
                // Delivers from's result before the new fragment is added over whatever is now on
                // top.
                deliverResult(fm, from);
                startNow(fm, SupportHelper.getTopFragment(fm), to, container);
            }
        });
    }

    public void startWithPopTo(final FragmentManager fm, final BaseFragment from, final BaseFragment to,
                               final String targetName, final boolean includeTarget) {
        post(new Runnable() {
            @Override
            public void run() {
                if (dead(fm) || from == null) return;
                int container = from.getId();
                mPopTop = null;
                // The return value is ignored, so if the target is missing nothing is popped but
                // the start still happens.
                popToNow(fm, targetName, includeTarget, Integer.MAX_VALUE);
                startNow(fm, SupportHelper.getTopFragment(fm), to, container);
            }
        });
    }

    public void pop(final FragmentManager fm) {
        post(new Runnable() {
            @Override
            public void run() {
                // An empty back stack makes pop do nothing.
                if (dead(fm) || fm.getBackStackEntryCount() == 0) return;
                // The top is read before popping because it is gone afterwards, and deliverResult
                // still needs its arguments.
                BaseFragment top = SupportHelper.getTopFragment(fm);
                fm.popBackStackImmediate();
                deliverResult(fm, top);
            }
        });
    }

    public void popTo(final String targetName, final boolean includeTarget, final Runnable afterPop,
                      final FragmentManager fm, final int popAnim) {
        post(new Runnable() {
            @Override
            public void run() {
                if (dead(fm)) return;
                popToNow(fm, targetName, includeTarget, popAnim);
                // afterPop runs even when the target was not found.
                if (afterPop != null) afterPop.run();
            }
        });
    }

    /**
     * Pops the back stack down to the last entry named targetName; only the top fragment animates.
     * Returns false when there is no such entry.
     */
    private boolean popToNow(FragmentManager fm, String targetName, boolean includeTarget, int popAnim) {
        List<BaseFragment> popped = new ArrayList<>();
        int i = fm.getBackStackEntryCount() - 1;
        while (i >= 0 && !targetName.equals(fm.getBackStackEntryAt(i).getName())) i--;
        if (i < 0) {
            Log.w(TAG, "popTo: " + targetName + " is not in the back stack");
            return false;
        }
        // Copies the fragments present before the pop so they can be compared with those left
        // after it.
        List<Fragment> before = new ArrayList<>(fm.getFragments());
        mPopTop = SupportHelper.getTopFragment(fm);
        mPopAnim = popAnim;
        mActivity.mPopMultipleNoAnim = true;
        try {
            // INCLUSIVE also pops the target's own entry; 0 leaves the target on top.
            fm.popBackStackImmediate(targetName, includeTarget ? FragmentManager.POP_BACK_STACK_INCLUSIVE : 0);
        } finally {
            mActivity.mPopMultipleNoAnim = false;
            mPopTop = null;
            mPopAnim = Integer.MAX_VALUE;
        }
        List<Fragment> after = fm.getFragments();
        // Collects removed fragments newest first. With stack A, B, C and popTo("A", false),
        // popped becomes [C, B], and results are delivered in that order.
        for (int j = before.size() - 1; j >= 0; j--) {
            Fragment f = before.get(j);
            if (f instanceof BaseFragment && !after.contains(f)) popped.add((BaseFragment) f);
        }
        for (BaseFragment f : popped) deliverResult(fm, f);
        return true;
    }

    private void startNow(FragmentManager fm, BaseFragment from, BaseFragment to) {
        startNow(fm, from, to, from.getId());
    }

    private void startNow(FragmentManager fm, BaseFragment from, BaseFragment to, int containerId) {
        String tag = to.getClass().getName();
        FragmentAnimator toAnim = to.animator(mActivity);
        FragmentTransaction ft = fm.beginTransaction();
        // from is null when nothing remains on top after a pop. The new fragment then gets only
        // its enter and exit anims, and there is nothing to hide.
        if (from == null) {
            ft.setCustomAnimations(toAnim.getEnter(), 0, 0, toAnim.getExit());
        } else {
            FragmentAnimator fromAnim = from.animator(mActivity);
            int hold = fromAnim.getPopExit();
            // The covered fragment stays drawn while the new one enters over it.
            if (hold == 0 && toAnim.getEnter() != 0) hold = R.anim.renvafen_fragment_stay;
            // Argument order is enter for to, exit for from while covered, popEnter for from when
            // it shows again, and popExit for to when it is popped.
            ft.setCustomAnimations(toAnim.getEnter(), hold, fromAnim.getPopEnter(), toAnim.getExit());
            // from is hidden, not removed, so popping this entry shows it again.
            ft.hide(from);
        }
        ft.add(containerId, to, tag).addToBackStack(tag);
        commit(fm, ft);
    }

    /**
     * Hands the result of a fragment started for result, popped just now, to its caller.
     */
    private void deliverResult(FragmentManager fm, BaseFragment popped) {
        Bundle args = popped == null ? null : popped.getArguments();
        // Nothing is delivered for a null fragment or one not started for result. Removing the
        // request code afterwards means a second call for the same fragment delivers nothing.
        if (args == null || !args.containsKey(KEY_REQUEST_CODE)) return;
        Fragment from;
        try {
            from = fm.getFragment(args, KEY_RESULT_FROM);
        } catch (IllegalStateException e) {
            return;
        }
        int requestCode = args.getInt(KEY_REQUEST_CODE);
        args.remove(KEY_REQUEST_CODE);
        // A caller that is null or not a BaseFragment gets no result.
        if (from instanceof BaseFragment) {
            ((BaseFragment) from).onFragmentResult(requestCode, args.getInt(KEY_RESULT_CODE), args.getBundle(KEY_RESULT_DATA));
        }
    }

    private static boolean dead(FragmentManager fm) {
        return fm == null || fm.isDestroyed();
    }

    static Bundle arguments(BaseFragment f) {
        // Creates an empty bundle when there are no arguments, so callers can always put keys into
        // it.
        if (f.getArguments() == null) f.setArguments(new Bundle());
        return f.getArguments();
    }

    private static void commit(FragmentManager fm, FragmentTransaction ft) {
        // Allowing state loss lets queued actions commit even after the state is saved. Executing
        // pending transactions at once updates the back stack and fragment list before the next
        // line or queued action reads them.
        ft.commitAllowingStateLoss();
        fm.executePendingTransactions();
    }
}
