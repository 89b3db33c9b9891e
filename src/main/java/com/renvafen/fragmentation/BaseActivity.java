/*
 * Base activity that routes all fragment navigation through one TransactionDelegate, created
 * lazily and kept for the activity's life. onCreate has to run first. It sets up the delegate, the
 * fragment animator and the debug stack helper, installs the layout from getLayoutId, and then
 * hands over to the subclass through initCreate. Each navigation method passes the support
 * FragmentManager, and usually the current top fragment, to the delegate. Back presses are queued
 * as actions, so the active fragment can consume them before the activity pops or finishes. It
 * also provides a reusable loading dialog, album and camera launches that report back through
 * request codes, and a coloured status bar view.
 */
package com.renvafen.fragmentation;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.renvafen.common.R;
import com.renvafen.fragmentation.anim.DefaultVerticalAnimator;
import com.renvafen.fragmentation.anim.FragmentAnimator;
import com.renvafen.fragmentation.debug.DebugStackDelegate;
import com.renvafen.fragmentation.queue.Action;
import com.renvafen.images.selector.MultiImageSelectorActivity;
import com.renvafen.utils.AppInfoUtil;
import com.renvafen.utils.AutoUtils;
import com.renvafen.utils.StatusBarUtil;
import com.renvafen.utils.UIUtils;
import com.renvafen.widget.IosLoadingDialog;

import java.io.File;
import java.util.UUID;

public abstract class BaseActivity extends AppCompatActivity {
    public Context context;
    boolean mPopMultipleNoAnim = false;
    /**
     * When false, dispatchTouchEvent swallows every touch. Any back press sets it back to true.
     */
    boolean mFragmentClickable = true;
    private TransactionDelegate mTransactionDelegate;
    private FragmentAnimator mFragmentAnimator;
    /**
     * Stays 0 until a subclass calls setDefaultFragmentBackground.
     */
    private int mDefaultFragmentBackground = 0;
    private DebugStackDelegate mDebugStackDelegate;
    /**
     * dialog加载
     */
    private IosLoadingDialog loadingDialog;
    /**************************
     * 启动相机相册使用
     ********************************************/
    protected static final int REQUEST_CODE_CAMERA = 1;
    /**
     * Request code for the album picker; REQUEST_CODE_CAMERA is used for camera capture.
     * Subclasses match these codes in onActivityResult.
     */
    protected static final int REQUEST_CODE_LOCAL = 3;
    /**
     * Set by startCamera just before launching the camera, so a subclass can read the photo from
     * this path when the result arrives. It is null until startCamera gets past the storage check.
     */
    protected File cameraFile;
    /**
     * When true, setStatusBarColor uses the title bar colour unchanged instead of swapping it.
     */
    public boolean isUseDarkMode = false;

    /**
     * Builds a new transaction on each call, bound to whichever fragment is on top at that moment.
     */
    public ExtraTransaction extraTransaction() {
        return new ExtraTransaction.ExtraTransactionImpl<>(this, getTopFragment(), getTransactionDelegate(), true);
    }

    protected abstract void initCreate(Bundle savedInstanceState);

    protected abstract int getLayoutId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AutoUtils.setSize(this, false, 750, 1334);
        // getTransactionDelegate also stores the field. Assigning it here means post and
        // onBackPressed, which read the field directly, work once onCreate has run.
        mTransactionDelegate = getTransactionDelegate();
        // Built once per activity. getFragmentAnimator hands out copy() of it rather than the
        // field itself.
        mFragmentAnimator = onCreateFragmentAnimator();
        mDebugStackDelegate = new DebugStackDelegate(this);
        int id = getLayoutId();
        setContentView(id);
        // Assigned before initCreate, so subclass setup code and showLoading can use context. It
        // is null before this line.
        context = this;
        initCreate(savedInstanceState);
    }

    public TransactionDelegate getTransactionDelegate() {
        if (mTransactionDelegate == null) {
            mTransactionDelegate = new TransactionDelegate(this);
        }
        return mTransactionDelegate;
    }

    public FragmentAnimator getFragmentAnimator() {
        // Reads the field that onCreate fills, so calling this before onCreate throws a
        // NullPointerException.
        return mFragmentAnimator.copy();
    }

    protected FragmentAnimator onCreateFragmentAnimator() {
        return new DefaultVerticalAnimator();
    }

    protected void setDefaultFragmentBackground(int fragmentBackground) {
        mDefaultFragmentBackground = fragmentBackground;
    }


    public int getDefaultFragmentBackground() {
        return mDefaultFragmentBackground;
    }

    public void showFragmentStackHierarchyView() {
        mDebugStackDelegate.showFragmentStackHierarchyView();
    }

    public void logFragmentStackHierarchy(String TAG) {
        mDebugStackDelegate.logFragmentRecords(TAG);
    }

    /**
     * Posts the runnable to the transaction delegate.
     *
     * @param runnable
     */
    public void post(Runnable runnable) {
        mTransactionDelegate.post(runnable);
    }

    /**
     * Final, so subclasses customise back handling by overriding onBackPressedSupport. The Action
     * is enqueued instead of run directly, so it executes in order with other queued transactions.
     */
    @Override
    public final void onBackPressed() {
        // 3: back action
        mTransactionDelegate.mActionQueue.enqueue(new Action(3) {
            @Override
            public void run() {
                if (!mFragmentClickable) {
                    mFragmentClickable = true;
                }

                BaseFragment topFragment = SupportHelper.getActiveFragment(getSupportFragmentManager());
                // If the active fragment consumes the back event, the activity neither pops nor
                // finishes.
                if (mTransactionDelegate.dispatchBackPressedEvent(topFragment)) return;

                onBackPressedSupport();
            }
        });
    }

    public void onBackPressedSupport() {
        // With two back stack entries this pops to one. With one or zero entries it finishes the
        // activity, using the exit transition where the platform supports it.
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            pop();
        } else {
            ActivityCompat.finishAfterTransition(this);
        }
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (!mFragmentClickable) {
            // Returning true reports the event as handled, so no view in the window receives it.
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    public void loadRootFragment(int containerId, BaseFragment toFragment) {
        // Defaults to an entry animation (withAnim true) while keeping the fragment's own
        // animation off (allowAnim false).
        loadRootFragment(containerId, toFragment, true, false);
    }

    /**
     * @param containerId 容器id
     * @param toFragment  目标Fragment
     * @param withAnim    有无入栈动画
     * @param allowAnim   是否允许fragment内部走动画
     */
    public void loadRootFragment(int containerId, BaseFragment toFragment,
                                 boolean withAnim, boolean allowAnim) {
        mTransactionDelegate.loadRootTransaction(
                getSupportFragmentManager(), containerId, toFragment, withAnim, allowAnim);
    }

    /**
     * 加载多个根Fragment
     *
     * @param containerId  容器id
     * @param showPosition 默认要显示的 根Fragment的位置索引
     * @param toFragments  目标一组Fragment
     */
    public void loadMultipleRootFragment(int containerId, int showPosition,
                                         BaseFragment... toFragments) {
        mTransactionDelegate.loadMultipleRootTransaction(
                getSupportFragmentManager(), containerId, showPosition, toFragments);
    }

    public void showHideFragment(BaseFragment showFragment) {
        showHideFragment(showFragment, null);
    }

    public void showHideFragment(BaseFragment showFragment, BaseFragment hideFragment) {
        mTransactionDelegate.showHideFragment(getSupportFragmentManager(), showFragment, hideFragment);
    }

    public void start(BaseFragment toFragment) {
        // Launch mode 0 is the default start.
        start(toFragment, 0);
    }

    /**
     * @param toFragment 目标fragment
     * @param launchMode 启动模式
     */
    public void start(BaseFragment toFragment, int launchMode) {
        // The last argument tells the delegate which call this is: 0 here, 1 in startForResult,
        // and 10 or 11 in replaceFragment. The request code stays 0 because no result is expected.
        mTransactionDelegate.dispatchStartTransaction(getSupportFragmentManager(), getTopFragment(), toFragment, 0, launchMode, 0);
    }

    /**
     * @param toFragment  目标fragment
     * @param requestCode result的请求码
     */
    public void startForResult(BaseFragment toFragment, int requestCode) {
        mTransactionDelegate.dispatchStartTransaction(getSupportFragmentManager(), getTopFragment(), toFragment, requestCode, 0, 1);
    }

    public void startWithPop(BaseFragment toFragment) {
        mTransactionDelegate.startWithPop(getSupportFragmentManager(), getTopFragment(), toFragment);
    }

    /**
     * @param toFragment
     * @param clazz           返回目标fragment
     * @param includeFragment 是否要弹出这个目标fragment
     */
    public void startWithPopTo(BaseFragment toFragment, Class<?> clazz, boolean includeFragment) {
        // The target is matched by class name, so clazz must not be null.
        mTransactionDelegate.startWithPopTo(getSupportFragmentManager(), getTopFragment(), toFragment, clazz.getName(), includeFragment);
    }

    /**
     * @param toFragment
     * @param addToBack  是否入栈
     */
    public void replaceFragment(BaseFragment toFragment, boolean addToBack) {
        mTransactionDelegate.dispatchStartTransaction(getSupportFragmentManager(), getTopFragment(), toFragment, 0, 0,
                addToBack ? 10 : 11);
    }

    public void pop() {
        mTransactionDelegate.pop(getSupportFragmentManager());
    }

    /**
     * @param clazz             弹出到这个目标fragment(在这个之上的fragment)
     * @param includeTargetFrag 是否也要弹出  clazz
     */
    public void popTo(Class<?> clazz, boolean includeTargetFrag) {
        popTo(clazz, includeTargetFrag, null);
    }

    public void popTo(Class<?> clazz, boolean includeTargetFrag, Runnable afterPopTransactionRunnable) {
        // Integer.MAX_VALUE is passed as popAnim when the caller gives no exit animation.
        popTo(clazz, includeTargetFrag, afterPopTransactionRunnable, Integer.MAX_VALUE);
    }

    /**
     *  clazz      回退到该目标Fragment
     *              includeTargetFrag 是否要弹出该目标fragment
     *              afterPopTransactionRunnable  弹出后要执行的回调
     *              popAnim    指定目标Fragment的退场动画
     */
    public void popTo(Class<?> clazz, boolean includeTargetFrag, Runnable afterPopTransactionRunnable, int popAnim) {
        mTransactionDelegate.popTo(clazz.getName(), includeTargetFrag, afterPopTransactionRunnable, getSupportFragmentManager(), popAnim);
    }

    private BaseFragment getTopFragment() {
        return SupportHelper.getTopFragment(getSupportFragmentManager());
    }

    public void showLoading() {
        if (loadingDialog == null) {
            // The dialog is built once from context and reused, so repeated showLoading calls show
            // the same instance.
            loadingDialog = new IosLoadingDialog(context).builder();
        }
        loadingDialog.show();
    }

    public void dismissLoading() {
        // The checks let this be called when no dialog was ever created, or after it has already
        // closed.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissed before super.onDestroy so the dialog is not left attached to a window that is
        // being torn down.
        dismissLoading();
        super.onDestroy();
    }

    /**
     * 抽取相册启动
     */
    public void startAlbum(int count, boolean isSingle) {
        Intent intent = new Intent(context, MultiImageSelectorActivity.class);
        // 是否显示调用相机拍照
        intent.putExtra("show_camera", false);
        // 最大可选择图片数量
        intent.putExtra("max_select_count", count);
        // 选择模式
        if (isSingle) {
            // 0 is single-pick mode and 1 is multi-pick mode. max_select_count still caps the
            // number of picks.
            intent.putExtra("select_count_mode", 0);
        } else {
            intent.putExtra("select_count_mode", 1);
        }
        startActivityForResult(intent, REQUEST_CODE_LOCAL);
    }

    public void startCamera() {
        // With no external storage, a toast is shown and cameraFile keeps its previous value.
        if (!AppInfoUtil.isSdcardExist()) {
            UIUtils.showToast(context, getString(R.string.sd_card_does_not_exist));
            return;
        }
        File dir = new File(Environment.getExternalStorageDirectory(), "tongchengjiujiao/temp");
        if (!dir.exists()) {
            // The result of mkdirs is not checked. If it fails, the camera app cannot write to
            // cameraFile.
            dir.mkdirs();
        }
        // A random UUID name gives each capture its own file, for example a new 36-character name
        // plus .jpg, so earlier photos are not overwritten.
        cameraFile = new File(dir, UUID.randomUUID() + ".jpg");
        //启动相机拍照的
        Intent intent = new Intent();
        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            //如果在Android7.0以上,使用FileProvider获取Uri
            Uri contentUri = FileProvider.getUriForFile(context, "com.solrarix.mall.liquor.fileProvider", cameraFile);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);
        } else {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
        }
        startActivityForResult(intent, REQUEST_CODE_CAMERA);

    }

    /**
     * 设置沉浸式状态栏
     */
    protected void setStatusBarColor(int colorId) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                ViewGroup viewById = (ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content);
                // The first child of the content frame is the layout root set in onCreate. This
                // cast assumes that root is a ViewGroup.
                ViewGroup viewGroup = (ViewGroup) viewById.getChildAt(0);
                int color = colorId;
                // Outside dark mode, the title bar colour id is swapped for the status bar colour
                // id. Any other id is passed through unchanged.
                if (!isUseDarkMode && colorId == R.color.title_bar_color) {
                    color = R.color.status_bar_color;
                }
                // The status view goes in at index 0 so it sits above the existing layout. Any
                // failure is caught and printed, leaving the layout as it was.
                View statusView = StatusBarUtil.createStatusView(context, color);
                // 添加view
                viewGroup.addView(statusView, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
