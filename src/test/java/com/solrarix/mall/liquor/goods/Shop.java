package com.solrarix.mall.liquor.goods;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.renvafen.fragmentation.BaseFragment;
import com.renvafen.fragmentation.SupportHelper;
import com.solrarix.mall.liquor.AppRun;
import com.solrarix.mall.liquor.R;
import com.solrarix.mall.liquor.base.RxBus;
import com.solrarix.mall.liquor.model.event.StartBrotherEvent;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The goods area's path through the app: the guide, MainActivity, the pages its views start. */
final class Shop {
    static final String PKG = "com.solrarix.mall.liquor.ui.";

    private Shop() {
    }

    /** The launcher: its guide paged to the last page and its button pressed (first run only), then MainActivity. */
    static Activity main() throws Exception {
        RxBus.getDefault().reset();
        Activity welcome = AppRun.launch();
        if (!welcome.isFinishing()) {
            ((ViewPager) welcome.findViewById(R.id.vp_guide)).setCurrentItem(2);
            welcome.findViewById(R.id.btn_submit).performClick();
        }
        return AppRun.next(welcome);
    }

    /** The launch link (VIEW liquormall://open?data=...) as the package manager resolves it. */
    static Activity link(String json) throws Exception {
        RxBus.getDefault().reset();
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("liquormall://open?data=" + Uri.encode(json)));
        ResolveInfo found = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0);
        view.setClassName(found.activityInfo.packageName, found.activityInfo.name);
        return AppRun.open(view);
    }

    /** A page started the way the app's own views start it: a StartBrotherEvent on RxBus. */
    static BaseFragment start(Activity main, String page, Bundle args) {
        BaseFragment fragment = (BaseFragment) Fragment.instantiate(main, PKG + page, args);
        RxBus.getDefault().post(new StartBrotherEvent(fragment));
        AppRun.settle();
        return top(main);
    }

    /** Settles until the screen shows what a reply brings (the machine may answer slowly). */
    static void until(java.util.concurrent.Callable<Boolean> shown) throws Exception {
        for (int i = 0; i < 40 && !shown.call(); i++) AppRun.settle();
    }

    static BaseFragment top(Activity main) {
        return SupportHelper.getTopFragment(((FragmentActivity) main).getSupportFragmentManager());
    }

    static Bundle ints(Object... kv) {
        Bundle b = new Bundle();
        for (int i = 0; i < kv.length; i += 2) b.putInt((String) kv[i], (Integer) kv[i + 1]);
        return b;
    }

    static void click(View v) {
        v.performClick();
        AppRun.settle();
    }

    /** The texts shown, after a layout pass of the whole screen at a phone's size, as the lists lay out rows there. */
    static List<String> texts(View v) {
        View root = v.getRootView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        return AppRun.texts(v);
    }

    /** The text of the last toast, plain or the success toast's own view. */
    static String toast() {
        Toast t = ShadowToast.getLatestToast();
        if (t == null) return null;
        View tv = t.getView() == null ? null : t.getView().findViewById(R.id.tv_toast);
        return tv instanceof TextView ? ((TextView) tv).getText().toString() : ShadowToast.getTextOfLatestToast();
    }
}
