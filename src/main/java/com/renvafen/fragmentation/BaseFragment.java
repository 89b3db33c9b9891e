/*
 * Base fragment that adds a visibility model and stack navigation to the support Fragment.
 * Visibility combines resume state, hidden state, the user-visible hint and the parent's
 * visibility, and each change is pushed down to child BaseFragments, with lazy init run just
 * before the first visible callback. The first enter animation is timed on a main-thread handler
 * and turns off clicks in the host activity until it ends. Navigation calls go to the activity's
 * TransactionDelegate, results travel back in the arguments, and camera and album helpers start
 * activities whose results return through onActivityResult.
 */
package com.renvafen.fragmentation;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;

import com.renvafen.AppConfig;
import com.renvafen.common.R;
import com.renvafen.fragmentation.anim.FragmentAnimator;
import com.renvafen.images.selector.MultiImageSelectorActivity;
import com.renvafen.utils.AppInfoUtil;
import com.renvafen.utils.StatusBarUtil;
import com.renvafen.utils.UIUtils;

import java.io.File;
import java.util.UUID;

/**
 * Fragment of the stack run by {@link TransactionDelegate}: it inflates getLayoutId(), calls
 * viewCreate, then onLazyInitView on first visibility and onEnterAnimationEnd once its enter
 * animation (or none) has finished, and reports visibility through onSupportVisible/Invisible.
 */
public abstract class BaseFragment extends Fragment {
    /**
     * Launch modes passed unchanged to the delegate by start(toFragment, launchMode).
     */
    public static final int STANDARD = 0;
    public static final int SINGLETOP = 1;
    public static final int SINGLETASK = 2;
    protected static final int REQUEST_CODE_CAMERA = 2;
    protected static final int REQUEST_CODE_LOCAL = 3;

    protected BaseActivity mActivity;
    protected Context context;
    protected View mRootView;
    /**
     * File the camera app is asked to write; each startCamera call replaces it.
     */
    protected File cameraFile;

    private FragmentAnimator mFragmentAnimator;
    /**
     * Animator first resolved by animator(), restored by resetFragmentAnimator.
     */
    private FragmentAnimator mStartAnimator;
    /**
     * Set by setFragmentAnimator and cleared by resetFragmentAnimator; isActivityAnim reports its
     * inverse.
     */
    private boolean mAnimatorChanged;
    /**
     * State from onCreate, passed on to onLazyInitView and onEnterAnimationEnd, which run later.
     */
    private Bundle mSavedInstanceState;
    /**
     * Last visibility dispatched; dispatchSupportVisible compares against it so callbacks fire
     * only on a change.
     */
    private boolean mSupportVisible;
    private boolean mLazyInitDone;
    /**
     * True from the start of a timed enter animation until its end callback or onDestroyView;
     * while true, this fragment has turned activity clicks off.
     */
    private boolean mEnterAnimRunning;
    /**
     * Never reset, so onEnterAnimationEnd runs at most once per fragment instance.
     */
    private boolean mEnterAnimDone;
    /**
     * Runs the enter-end callbacks; all its pending messages are dropped in onDestroyView.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    protected abstract int getLayoutId();

    protected abstract void viewCreate(Bundle savedInstanceState);

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Hosts that are not a BaseActivity leave mActivity null, while the background, animation,
        // navigation and keyboard code all read it.
        if (getActivity() instanceof BaseActivity) mActivity = (BaseActivity) getActivity();
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSavedInstanceState = savedInstanceState;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(getLayoutId(), container, false);
        // A root without its own background gets the activity's default fragment background, or
        // failing that the theme's window background; 0 from both leaves the root without one.
        if (mRootView.getBackground() == null) {
            int bg = mActivity.getDefaultFragmentBackground();
            if (bg == 0) {
                TypedArray a = mActivity.getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowBackground});
                bg = a.getResourceId(0, 0);
                // A TypedArray must be recycled once read.
                a.recycle();
            }
            if (bg != 0) mRootView.setBackgroundResource(bg);
        }
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // viewCreate gets an empty bundle when there is no saved state, never null.
        viewCreate(savedInstanceState == null ? new Bundle() : savedInstanceState);
        // Posted rather than called directly, so an enter animation set up by onCreateAnimation in
        // the same transaction can take over the end callback; with no animation the end is
        // dispatched here.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mEnterAnimRunning) dispatchEnterAnimationEnd();
            }
        });
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        TransactionDelegate delegate = mActivity == null ? null : mActivity.getTransactionDelegate();
        // While the activity pops several fragments without animation: with no mPopTop every
        // fragment gets a zero-length animation, as does each removed fragment other than mPopTop.
        if (delegate != null && mActivity.mPopMultipleNoAnim) {
            if (delegate.mPopTop == null || (this != delegate.mPopTop && isRemoving())) return noAnimation();
            // mPopTop's exit uses mPopAnim in place of nextAnim, unless mPopAnim is
            // Integer.MAX_VALUE.
            if (this == delegate.mPopTop && !enter && delegate.mPopAnim != Integer.MAX_VALUE) nextAnim = delegate.mPopAnim;
        }
        // With no animation mEnterAnimRunning stays false, so the runnable posted in onViewCreated
        // dispatches the enter end.
        if (nextAnim == 0) return null;
        Animation anim = AnimationUtils.loadAnimation(getActivity(), nextAnim);
        // Only the first enter animation is timed: clicks in the activity stay off until the
        // delayed end runs after the animation's duration, e.g. 300 ms after a 300 ms slide
        // starts.
        if (enter && !mEnterAnimDone && !mEnterAnimRunning) {
            mEnterAnimRunning = true;
            if (mActivity != null) mActivity.mFragmentClickable = false;
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dispatchEnterAnimationEnd();
                }
            }, anim.getDuration());
        }
        return anim;
    }

    /**
     * A zero-length animation rather than null, because with null the fragment manager would load
     * nextAnim itself.
     */
    private static Animation noAnimation() {
        Animation a = new Animation() {
        };
        a.setDuration(0);
        return a;
    }

    private void dispatchEnterAnimationEnd() {
        // Runs once, and not after the view is gone; clicks are turned back on only if this
        // fragment turned them off.
        if (mEnterAnimDone || getView() == null) return;
        mEnterAnimDone = true;
        if (mEnterAnimRunning && mActivity != null) mActivity.mFragmentClickable = true;
        mEnterAnimRunning = false;
        onEnterAnimationEnd(mSavedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resuming alone is not enough: being hidden, a false user hint or an invisible parent
        // keeps the fragment invisible.
        if (isVisibleNow()) dispatchSupportVisible(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing always makes the fragment invisible, which also cascades to its visible
        // children.
        dispatchSupportVisible(false);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Before resume the change is only recorded; onResume computes visibility from it.
        if (!isResumed()) return;
        dispatchSupportVisible(!hidden && isVisibleNow());
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Pager adapters set this hint; it only counts while resumed, and otherwise onResume
        // applies it.
        if (isResumed()) dispatchSupportVisible(isVisibleToUser && isVisibleNow());
    }

    @Override
    public void onDestroyView() {
        // Drops pending enter-end runnables so none fires after the view is gone, and gives clicks
        // back if this fragment's animation had taken them.
        mHandler.removeCallbacksAndMessages(null);
        if (mEnterAnimRunning && mActivity != null) mActivity.mFragmentClickable = true;
        mEnterAnimRunning = false;
        super.onDestroyView();
    }

    private boolean isVisibleNow() {
        Fragment parent = getParentFragment();
        // A BaseFragment parent counts by its dispatched visibility, any other parent by isVisible
        // and its user hint; no parent counts as visible.
        boolean parentVisible = parent == null || (parent instanceof BaseFragment
                ? ((BaseFragment) parent).mSupportVisible : parent.isVisible() && parent.getUserVisibleHint());
        return isResumed() && !isHidden() && getUserVisibleHint() && parentVisible;
    }

    private void dispatchSupportVisible(boolean visible) {
        if (mSupportVisible == visible) return;
        // Set before the cascade, so the children's isVisibleNow reads this fragment's new state.
        mSupportVisible = visible;
        if (visible) {
            // Lazy init runs once, just before the first onSupportVisible.
            if (!mLazyInitDone) {
                mLazyInitDone = true;
                onLazyInitView(mSavedInstanceState);
            }
            onSupportVisible();
        }
        // getChildFragmentManager throws when the fragment is not attached, hence the isAdded
        // check; instanceof also passes over any null entry.
        if (isAdded()) {
            for (Fragment child : getChildFragmentManager().getFragments()) {
                if (child instanceof BaseFragment) {
                    BaseFragment f = (BaseFragment) child;
                    // A child becomes visible only if it is visible on its own terms too, but
                    // always goes invisible with its parent.
                    f.dispatchSupportVisible(visible && f.isVisibleNow());
                }
            }
        }
        // On hiding, children get onSupportInvisible before this fragment; on showing, this
        // fragment's onSupportVisible comes first.
        if (!visible) onSupportInvisible();
    }

    public boolean isSupportVisible() {
        return mSupportVisible;
    }

    public void onEnterAnimationEnd(Bundle savedInstanceState) {
    }

    public void onLazyInitView(Bundle savedInstanceState) {
    }

    public void onSupportVisible() {
    }

    public void onSupportInvisible() {
    }

    /**
     * @return true when the back press is consumed
     */
    public boolean onBackPressedSupport() {
        return false;
    }

    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
    }

    public void setFragmentResult(int resultCode, Bundle bundle) {
        Bundle args = getArguments();
        // Only a fragment started for a result has the request code in its arguments; otherwise
        // the result is dropped. Code and bundle are stored in the arguments under the delegate's
        // keys.
        if (args == null || !args.containsKey(TransactionDelegate.KEY_REQUEST_CODE)) return;
        args.putInt(TransactionDelegate.KEY_RESULT_CODE, resultCode);
        args.putBundle(TransactionDelegate.KEY_RESULT_DATA, bundle);
    }

    /** The animator of this fragment; the default is the activity's. */
    public FragmentAnimator onCreateFragmentAnimator() {
        // Returns the activity's animator, so it needs mActivity to be set.
        return mActivity.getFragmentAnimator();
    }

    public boolean isCustomAnimator() {
        return false;
    }

    public FragmentAnimator getCustomAnimator() {
        return null;
    }

    FragmentAnimator animator(BaseActivity activity) {
        // Resolved once: a custom animator wins, then onCreateFragmentAnimator, and a null from
        // either falls back to the activity's; mActivity is filled in first in case it is still
        // null.
        if (mFragmentAnimator == null) {
            if (mActivity == null) mActivity = activity;
            FragmentAnimator a = isCustomAnimator() ? getCustomAnimator() : onCreateFragmentAnimator();
            mFragmentAnimator = a != null ? a : activity.getFragmentAnimator();
            mStartAnimator = mFragmentAnimator;
        }
        return mFragmentAnimator;
    }

    public void setFragmentAnimator(FragmentAnimator fragmentAnimator) {
        // Resolves the starting animator first, so resetFragmentAnimator can return to it.
        animator(mActivity);
        mFragmentAnimator = fragmentAnimator;
        mAnimatorChanged = true;
    }

    public void resetFragmentAnimator() {
        animator(mActivity);
        mFragmentAnimator = mStartAnimator;
        mAnimatorChanged = false;
    }

    public boolean isActivityAnim() {
        return !mAnimatorChanged;
    }

    private TransactionDelegate delegate() {
        return mActivity.getTransactionDelegate();
    }

    public void loadRootFragment(int containerId, BaseFragment toFragment) {
        // Root, multiple-root and show/hide calls act on this fragment's children, while start,
        // pop and startWithPop act on the manager holding this fragment.
        delegate().loadRootTransaction(getChildFragmentManager(), containerId, toFragment, true, false);
    }

    public void loadMultipleRootFragment(int containerId, int showPosition, BaseFragment... toFragments) {
        delegate().loadMultipleRootTransaction(getChildFragmentManager(), containerId, showPosition, toFragments);
    }

    public void showHideFragment(BaseFragment showFragment) {
        showHideFragment(showFragment, null);
    }

    public void showHideFragment(BaseFragment showFragment, BaseFragment hideFragment) {
        delegate().showHideFragment(getChildFragmentManager(), showFragment, hideFragment);
    }

    public void start(BaseFragment toFragment) {
        start(toFragment, STANDARD);
    }

    public void start(BaseFragment toFragment, int launchMode) {
        delegate().dispatchStartTransaction(getFragmentManager(), this, toFragment, 0, launchMode, 0);
    }

    public void startForResult(BaseFragment toFragment, int requestCode) {
        delegate().dispatchStartTransaction(getFragmentManager(), this, toFragment, requestCode, STANDARD, 1);
    }

    public void startWithPop(BaseFragment toFragment) {
        delegate().startWithPop(getFragmentManager(), this, toFragment);
    }

    public void pop() {
        delegate().pop(getFragmentManager());
    }

    @SuppressWarnings("unchecked")
    public <T extends BaseFragment> T findFragment(Class<T> fragmentClass) {
        android.support.v4.app.FragmentManager fm = getFragmentManager();
        // Falls back to the activity's manager when this fragment has none.
        if (fm == null && mActivity != null) fm = mActivity.getSupportFragmentManager();
        if (fm == null) return null;
        // Finds only fragments tagged with their class's full name; a match that is being removed
        // counts as absent.
        Fragment f = fm.findFragmentByTag(fragmentClass.getName());
        return fragmentClass.isInstance(f) && !f.isRemoving() ? (T) f : null;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findViewById(int id) {
        // null before onCreateView; asking for the wrong view type fails where the result is
        // assigned.
        return mRootView == null ? null : (T) mRootView.findViewById(id);
    }

    public void hideSoftKeyboard() {
        View focus = mActivity.getCurrentFocus();
        // Uses the focused view's window token, or the root's when nothing has focus.
        View v = focus != null ? focus : mRootView;
        if (v == null) return;
        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    public void showSoftInput(final View view) {
        view.requestFocus();
        // Posted so the request runs after the view has taken focus.
        view.post(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
            }
        });
    }

    /**
     * Adds a status-bar-high view of the colour at the top of the root view.
     */
    protected void setStatusBarColor(int colorId) {
        try {
            int color = colorId;
            // Outside dark mode the title bar colour is swapped for the status bar colour; other
            // colours are used as given.
            if (!mActivity.isUseDarkMode && colorId == R.color.title_bar_color) {
                color = R.color.status_bar_color;
            }
            ((ViewGroup) mRootView).addView(StatusBarUtil.createStatusView(mActivity, color), 0);
        } catch (Exception e) {
            // A root that is not a ViewGroup, or any failure building the view, is printed and
            // nothing is added.
            e.printStackTrace();
        }
    }

    /**
     * Album result: onActivityResult of this fragment with request code 3.
     */
    public void startAlbum(int count, boolean isSingle) {
        Intent intent = new Intent(mActivity, MultiImageSelectorActivity.class);
        intent.putExtra("show_camera", false);
        intent.putExtra("max_select_count", count);
        // Single selection sends mode 0 and multiple selection mode 1, with count as the limit.
        intent.putExtra("select_count_mode", isSingle ? 0 : 1);
        startActivityForResult(intent, REQUEST_CODE_LOCAL);
    }

    /**
     * Camera result: onActivityResult of this fragment with request code 2; the photo is cameraFile.
     */
    public void startCamera() {
        // Without external storage a toast is shown and no capture starts; cameraFile keeps its
        // earlier value.
        if (!AppInfoUtil.isSdcardExist()) {
            UIUtils.showToast(mActivity, getString(R.string.sd_card_does_not_exist));
            return;
        }
        File dir = new File(Environment.getExternalStorageDirectory(), AppConfig.TEMP_DIR);
        if (!dir.exists()) dir.mkdirs();
        // A random name gives each capture its own file.
        cameraFile = new File(dir, UUID.randomUUID() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri uri = FileProvider.getUriForFile(mActivity, AppConfig.FILE_PROVIDER, cameraFile);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        } else {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
        }
        startActivityForResult(intent, REQUEST_CODE_CAMERA);
    }
}
