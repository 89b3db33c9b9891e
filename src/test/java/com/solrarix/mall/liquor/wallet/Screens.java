package com.solrarix.mall.liquor.wallet;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.renvafen.fragmentation.BaseActivity;
import com.renvafen.fragmentation.BaseFragment;
import com.renvafen.fragmentation.SupportHelper;
import com.solrarix.mall.liquor.AppRun;
import com.solrarix.mall.liquor.R;
import com.solrarix.mall.liquor.SuccessToastUtil;
import com.solrarix.mall.liquor.base.RxBus;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** The app from its start for the wallet and address jobs: logged in, past the guide, MainActivity's tabs. */
final class Screens {
    private Screens() {
    }

    /** Logs in, starts the launcher activity, pages the guide to its button and opens MainActivity on a tab. */
    static BaseActivity main(String phone, int tab) throws Exception {
        AppRun.login(phone, "123456");
        Activity welcome = AppRun.launch();
        ((ViewPager) welcome.findViewById(R.id.vp_guide)).setCurrentItem(2);
        welcome.findViewById(R.id.btn_submit).performClick();
        BaseActivity main = (BaseActivity) AppRun.next(welcome);
        tap(main, tab);
        return main;
    }

    static BaseActivity mine(String phone) throws Exception {
        return main(phone, R.id.mtv_main_mine);
    }

    /** Clicks the view of that id in the top screen (else anywhere in the window), then lets calls and transitions finish. */
    static void tap(BaseActivity activity, int id) {
        View view = top(activity) == null ? null : top(activity).getView().findViewById(id);
        if (view == null) view = activity.getWindow().getDecorView().findViewById(id);
        click(view);
    }

    static void click(View view) {
        view.performClick();
        settle();
    }

    /** Runs the looper, lets the 400 ms posts and the fragment animations end, runs it again. */
    static void settle() {
        AppRun.settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AppRun.settle();
    }

    /** What MainActivity's onDestroy does: the bus drops its subscribers, so the next test's screens get the events. */
    static void close() throws Exception {
        RxBus.getDefault().reset();
        // the success toast is kept in a singleton, made on the first test's Application
        java.lang.reflect.Field toast = SuccessToastUtil.class.getDeclaredField("mToast");
        toast.setAccessible(true);
        toast.set(null, null);
    }

    static BaseFragment top(BaseActivity activity) {
        return SupportHelper.getTopFragment(activity.getSupportFragmentManager());
    }

    static List<String> texts(BaseActivity activity) {
        return AppRun.texts(top(activity).getView());
    }

    static String text(BaseActivity activity, int id) {
        return ((TextView) top(activity).getView().findViewById(id)).getText().toString();
    }

    /** The row of the list with that id whose texts contain the given text. */
    static View row(BaseActivity activity, int listId, String text) {
        RecyclerView list = top(activity).getView().findViewById(listId);
        // lays the rows out now, so they show the data of the last notify
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            for (String t : AppRun.texts(child)) if (t.contains(text)) return child;
        }
        throw new AssertionError(text + " not in " + AppRun.texts(list));
    }

    /** Clicks a view of the dialog shown last. */
    static void tapDialog(int id) {
        click(dialog().findViewById(id));
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The text of the last toast, the success toast's custom view included. */
    static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) return null;
        View view = toast.getView();
        if (view != null && view.findViewById(R.id.tv_toast) != null) return ((TextView) view.findViewById(R.id.tv_toast)).getText().toString();
        return ShadowToast.getTextOfLatestToast();
    }

    static void clearToasts() {
        ShadowToast.reset();
    }

    static String all(View view) {
        return String.join("|", AppRun.texts(view));
    }
}
