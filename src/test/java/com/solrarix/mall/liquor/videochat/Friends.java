/*
 * Drives the app under Robolectric the way a user would, for the friend-tab and message tests.
 * start brings the shared server and app state back to a known point, logs in if asked, passes the
 * launch screens and returns the MainActivity that page and top then read fragments from. Each tap
 * goes through click, which settles the app and lays the window out again so RecyclerView rows
 * exist to be found. until, pull and toast wait for, trigger and read results that arrive later.
 */
package com.solrarix.mall.liquor.videochat;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.hyphenate.chat.EMClient;
import com.renvafen.fragmentation.BaseFragment;
import com.renvafen.fragmentation.SupportHelper;
import com.solrarix.mall.liquor.AppRun;
import com.solrarix.mall.liquor.R;
import com.solrarix.mall.liquor.SuccessToastUtil;
import com.solrarix.mall.liquor.base.RxBus;
import com.solrarix.mall.liquor.ui.MainActivity;
import com.solrarix.mall.liquor.ui.main.MainFragment;

import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/** The friend tab as a user reaches it: a login, the launcher's guide, the tab and one of its pages. */
final class Friends {
    private Friends() {
    }

    /**
     * Resets shared state before launching: the RxBus, the toast kept in SuccessToastUtil's
     * private mToast field, and the EMClient session. A null phone leaves the app logged out.
     */
    static MainActivity start(String phone) throws Exception {
        AppRun.startServer();
        RxBus.getDefault().reset();
        Field toast = SuccessToastUtil.class.getDeclaredField("mToast");
        toast.setAccessible(true);
        toast.set(SuccessToastUtil.INSTANCE, null);
        EMClient.getInstance().logout(true);
        if (phone != null) AppRun.login(phone, "123456");
        Activity welcome = AppRun.launch();
        // A launch that lands straight on MainActivity needs no guide. Otherwise the guide pager
        // is moved to its third page before its submit button is clicked.
        if (welcome instanceof MainActivity) return (MainActivity) welcome;
        ((ViewPager) welcome.findViewById(R.id.vp_guide)).setCurrentItem(2);
        welcome.findViewById(R.id.btn_submit).performClick();
        return (MainActivity) AppRun.next(welcome);
    }

    /** Opens the friend tab's page (0 nearby, 1 video, 2 chat, 3 circle) and returns its fragment. */
    static <T extends Fragment> T page(MainActivity main, int index, Class<T> type) {
        click(main.findViewById(R.id.mtv_main_friend));
        ((ViewPager) main.findViewById(R.id.vp_friend)).setCurrentItem(index);
        AppRun.settle();
        layout(main);
        AppRun.settle();
        // The main shell is found by its class-name tag, and only its visible tabs that have a
        // view are searched. The first child of the asked type wins, so a hidden tab's page of the
        // same type is never returned.
        Fragment shell = main.getSupportFragmentManager().findFragmentByTag(MainFragment.class.getName());
        for (Fragment tab : shell.getChildFragmentManager().getFragments()) {
            if (tab.getView() == null || !tab.isVisible()) continue;
            for (Fragment f : tab.getChildFragmentManager().getFragments()) if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError("no page " + type.getSimpleName());
    }

    static <T extends BaseFragment> T top(MainActivity main, Class<T> type) {
        // The cast throws ClassCastException when the top fragment is of another type, so callers
        // that only test the type pass BaseFragment.
        return type.cast(SupportHelper.getTopFragment(main.getSupportFragmentManager()));
    }

    static void click(View v) {
        v.performClick();
        AppRun.settle();
        // Views in dialogs whose context isn't an Activity are not laid out here; VideoTest.lay
        // does that.
        if (v.getContext() instanceof Activity) layout((Activity) v.getContext());
    }

    static void click(View root, int id) {
        click(root.findViewById(id));
    }

    static void layout(Activity main) {
        View root = main.getWindow().getDecorView();
        // An exact 1080 by 1920 measure followed by layout makes RecyclerViews create and bind
        // their visible rows, which getChildAt then reads.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    /** Lets the app run until the condition holds (server replies on a loaded machine can be slow). */
    static void until(BooleanSupplier done) {
        // The condition is checked before each round, so nothing runs when it already holds. After
        // 20 rounds it returns without failing and leaves the assertion to the caller.
        for (int i = 0; i < 20 && !done.getAsBoolean(); i++) AppRun.settle();
    }

    /** A pull on a refresh layout: its listener runs as after the gesture. */
    static void pull(SwipeRefreshLayout layout) throws Exception {
        // Calls the private listener directly, so this does not set the refresh indicator. The
        // layout must already have a listener.
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(layout)).onRefresh();
        AppRun.settle();
    }

    static String toast() {
        Toast t = ShadowToast.getLatestToast();
        if (t == null) return null;
        View tv = t.getView() == null ? null : t.getView().findViewById(R.id.tv_toast);
        // A custom toast view holding tv_toast gives that view's text; otherwise the shadow's
        // recorded text is used. Null means no toast has been shown since the last reset.
        return tv instanceof TextView ? ((TextView) tv).getText().toString() : ShadowToast.getTextOfLatestToast();
    }
}
