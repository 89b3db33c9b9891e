package com.solrarix.mall.liquor.home;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.renvafen.fragmentation.BaseFragment;
import com.renvafen.fragmentation.SupportHelper;
import com.solrarix.mall.liquor.AppRun;
import com.solrarix.mall.liquor.R;
import com.solrarix.mall.liquor.base.RxBus;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** The home area's test steps: the app from its launcher to the home tab, and the screens it opens. */
final class HomeRun {
    private HomeRun() {
    }

    /** First run: the guide's last page, its button, then MainActivity with the home tab; location allowed or not. */
    static Activity main(boolean allowLocation) throws Exception {
        if (allowLocation) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        // a past test's activity stays subscribed to the static bus and would take the pages this one starts
        RxBus.getDefault().reset();
        Activity welcome = AppRun.launch();
        ((ViewPager) welcome.findViewById(R.id.vp_guide)).setCurrentItem(2);
        welcome.findViewById(R.id.btn_submit).performClick();
        Activity main = AppRun.next(welcome);
        settle();
        return main;
    }

    static BaseFragment top(Activity activity) {
        return SupportHelper.getTopFragment(((AppCompatActivity) activity).getSupportFragmentManager());
    }

    /** Clicks a view and lets the screen it opens load. */
    static void click(View view) {
        view.performClick();
        settle();
    }

    /** AppRun.settle, then the clock moved on by a few frames so that the new rows are laid out. */
    static void settle() {
        AppRun.settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The row at an adapter position, scrolled into view and laid out. */
    static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        layout(list);
        // a footer shown by this layout asks for the next page, as it would while the user looks at the list
        settle();
        layout(list);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    private static void layout(View list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(Math.max(list.getHeight(), 1920), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getTop() + list.getMeasuredHeight());
    }

    static List<String> texts(Fragment fragment) {
        return AppRun.texts(fragment.getView());
    }
}
