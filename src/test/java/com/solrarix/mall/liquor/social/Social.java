package com.solrarix.mall.liquor.social;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.hyphenate.chat.EMClient;
import com.renvafen.fragmentation.BaseFragment;
import com.renvafen.fragmentation.SupportHelper;
import com.solrarix.mall.liquor.AppRun;
import com.solrarix.mall.liquor.R;
import com.solrarix.mall.liquor.SuccessToastUtil;
import com.solrarix.mall.liquor.base.RxBus;
import com.solrarix.mall.liquor.model.event.StartBrotherEvent;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** The social area's path through the app: login, the guide, MainActivity, the friend tab and the pages it starts. */
final class Social {
    private Social() {
    }

    /** Logs in (the chat session of an earlier user signed out first), then the launcher's guide to MainActivity. */
    static Activity main(String phone) throws Exception {
        RxBus.getDefault().reset();
        // the success toast is kept by the app across calls; a test's new application needs a new one
        Field toast = SuccessToastUtil.class.getDeclaredField("mToast");
        toast.setAccessible(true);
        toast.set(SuccessToastUtil.INSTANCE, null);
        EMClient.getInstance().logout(true);
        if (phone != null) AppRun.login(phone, "123456");
        Activity welcome = AppRun.launch();
        ((ViewPager) welcome.findViewById(R.id.vp_guide)).setCurrentItem(2);
        welcome.findViewById(R.id.btn_submit).performClick();
        return AppRun.next(welcome);
    }

    /** The friend tab of the main page turned to its page (0 附近, 1 视频, 2 聊天, 3 关注). */
    static View friendTab(Activity main, int page) {
        click(main.findViewById(R.id.mtv_main_friend));
        ViewPager pager = main.findViewById(R.id.vp_friend);
        pager.setCurrentItem(page);
        AppRun.settle();
        layout(main);
        AppRun.settle();
        return pager;
    }

    /** A page started the way the app's views start it: a StartBrotherEvent on RxBus. */
    static BaseFragment start(Activity main, BaseFragment fragment) {
        RxBus.getDefault().post(new StartBrotherEvent(fragment));
        AppRun.settle();
        return top(main);
    }

    static BaseFragment top(Activity main) {
        return SupportHelper.getTopFragment(((FragmentActivity) main).getSupportFragmentManager());
    }

    static void click(View v) {
        v.performClick();
        AppRun.settle();
    }

    static void layout(Activity main) {
        View root = main.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    /** The texts shown after a layout pass at a phone's size. */
    static List<String> texts(View v) {
        layout((Activity) v.getContext());
        return AppRun.texts(v);
    }

    /** Clicks the nearest clickable view holding a text that contains {@code text}; fails when none is shown. */
    static void clickText(View root, String text) {
        layout((Activity) root.getContext());
        View v = find(root, text);
        if (v == null) throw new AssertionError(text + " not in " + texts(root));
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
        click(v);
    }

    static View find(View v, String text) {
        if (!v.isShown()) return null;
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** The dialog shown last (a picker, a confirm box). */
    static View dialog() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** A finger drag on a view from x0 to x1 at mid height, then the animations run out. */
    static void drag(View v, float x0, float x1) {
        float y = v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y, 0));
        for (int i = 1; i <= 5; i++) v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 5, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x1, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AppRun.settle();
    }

    /** The row of a list that shows {@code text}. */
    static View row(View list, String text) {
        layout((Activity) list.getContext());
        ViewGroup group = (ViewGroup) list;
        for (int i = 0; i < group.getChildCount(); i++) if (find(group.getChildAt(i), text) != null) return group.getChildAt(i);
        throw new AssertionError(text + " not in " + AppRun.texts(list));
    }

    /** A pull on a refresh layout: its listener runs as after the gesture. */
    static void pull(SwipeRefreshLayout layout) throws Exception {
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(layout)).onRefresh();
        AppRun.settle();
        AppRun.settle();
    }

    /** Lets the app run (server replies on a loaded machine can take seconds) until the condition holds, at most ~20 s. */
    static void until(java.util.function.BooleanSupplier done) {
        for (int i = 0; i < 20 && !done.getAsBoolean(); i++) AppRun.settle();
    }

    static String toast() {
        Toast t = ShadowToast.getLatestToast();
        if (t == null) return null;
        View tv = t.getView() == null ? null : t.getView().findViewById(R.id.tv_toast);
        return tv instanceof TextView ? ((TextView) tv).getText().toString() : ShadowToast.getTextOfLatestToast();
    }
}
