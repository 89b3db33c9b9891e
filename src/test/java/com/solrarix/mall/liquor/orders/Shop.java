package com.solrarix.mall.liquor.orders;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.renvafen.fragmentation.BaseFragment;
import com.renvafen.fragmentation.SupportHelper;
import com.solrarix.mall.liquor.AppRun;
import com.solrarix.mall.liquor.R;
import com.solrarix.mall.liquor.base.RxBus;
import com.solrarix.mall.liquor.model.event.StartBrotherEvent;
import com.solrarix.mall.liquor.ui.MainActivity;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** The shop as the seed buyer sees it: logged in, past the guide, on the main screen. */
final class Shop {
    static final String PHONE = "13800000001";
    final MainActivity main;

    private Shop(MainActivity main) {
        this.main = main;
    }

    /** Logs in through LoginActivity, then starts the app from its launcher and passes the guide. */
    static Shop open() throws Exception {
        RxBus.getDefault().reset(); // the pages of an earlier run stop listening, as when MainActivity ends
        AppRun.login(PHONE, "123456");
        Activity start = AppRun.launch();
        if (!start.isFinishing()) {
            ((ViewPager) start.findViewById(R.id.vp_guide)).setCurrentItem(2);
            start.findViewById(R.id.btn_submit).performClick();
        }
        Shop shop = new Shop((MainActivity) AppRun.next(start));
        settle();
        return shop;
    }

    /** Delivers the server's answers and lets the page animations run out. */
    static void settle() {
        for (int i = 0; i < 3; i++) {
            AppRun.settle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        }
    }

    /** Starts a page as the app's own views do: a StartBrotherEvent to the main fragment. */
    BaseFragment start(BaseFragment page) {
        RxBus.getDefault().post(new StartBrotherEvent(page));
        settle();
        return top();
    }

    BaseFragment top() {
        return SupportHelper.getTopFragment(main.getSupportFragmentManager());
    }

    List<String> texts() {
        return AppRun.texts(top().getView());
    }

    static void click(View view, int id) {
        view.findViewById(id).performClick();
        settle();
    }

    void click(int id) {
        click(top().getView(), id);
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Presses a button of the dialog shown last. */
    static void press(int id) {
        click(dialog().getWindow().getDecorView(), id);
    }

    /** Types the six-digit pay password on the pay keypad. */
    static void payPassword(String digits) {
        int[] keys = {R.id.ll_pay_num_0, R.id.ll_pay_num_1, R.id.ll_pay_num_2, R.id.ll_pay_num_3, R.id.ll_pay_num_4,
                R.id.ll_pay_num_5, R.id.ll_pay_num_6, R.id.ll_pay_num_7, R.id.ll_pay_num_8, R.id.ll_pay_num_9};
        View pad = dialog().getWindow().getDecorView();
        for (char c : digits.toCharArray()) pad.findViewById(keys[c - '0']).performClick();
        settle();
    }

    /** The text of the last toast, plain or the app's success toast. */
    static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) return null;
        TextView custom = toast.getView() == null ? null : (TextView) toast.getView().findViewById(R.id.tv_toast);
        return custom != null ? custom.getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    /** The row at an adapter position, scrolled into view and laid out. */
    static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The position of the first row showing the given text, or -1; the last row asks for the next page. */
    static int rowWith(RecyclerView list, String text) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (AppRun.texts(row(list, i)).contains(text)) return i;
            if (i == list.getAdapter().getItemCount() - 1) settle();
        }
        return -1;
    }
}
