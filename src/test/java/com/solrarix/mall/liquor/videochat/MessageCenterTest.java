/*
 * Checks the message centre reached from the home title's icon. It covers the centre's type rows
 * with their newest lines, each type's list, clearing a list through its confirm dialog, and the
 * unread dot going away. Fragments are read again through Friends.top after each step, because
 * every open or back changes the top of the stack.
 */
package com.solrarix.mall.liquor.videochat;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.renvafen.fragmentation.BaseFragment;
import com.solrarix.mall.liquor.AppRun;
import com.solrarix.mall.liquor.R;
import com.solrarix.mall.liquor.base.RxBus;
import com.solrarix.mall.liquor.ui.LoginActivity;
import com.solrarix.mall.liquor.ui.MainActivity;
import com.solrarix.mall.liquor.ui.message.MsgCenterFragment;
import com.solrarix.mall.liquor.ui.message.MsgListFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home page's message icon opens the message centre; a type's list is read and cleared. */
@RunWith(RobolectricTestRunner.class)
public class MessageCenterTest {

    @After
    public void tearDown() {
        // Clears RxBus subscribers so that events from this test reach no later one.
        RxBus.getDefault().reset();
    }

    /** Opens the centre's row of a type and returns the list's view. */
    private static View open(MainActivity main, int row) {
        View center = Friends.top(main, MsgCenterFragment.class).getView();
        // The centre's rows exist only after the layout done by Friends.click. Row indexes follow
        // the centre's order as asserted: 0 系统消息, 1 订单消息, 2 活动消息.
        Friends.click(((RecyclerView) center.findViewById(R.id.rv_msg_center)).getChildAt(row));
        return Friends.top(main, MsgListFragment.class).getView();
    }

    private static void clear(View list, int button) {
        Friends.click(list, R.id.atb_right_title);
        // The dialog's button is clicked directly and then settled, without Friends.click, so the
        // list is not laid out again here; callers read it through texts.
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        AppRun.settle();
    }

    @Test
    public void centreListsTypesReadsAndClears() throws Exception {
        MainActivity main = Friends.start("13800000001");
        // The dot must be showing before any list is read, so the GONE state checked at the end
        // comes from reading the lists.
        assertEquals(View.VISIBLE, main.findViewById(R.id.dl_message_dot).getVisibility());
        Friends.click(main.findViewById(R.id.iv_title_message));
        List<String> shown = AppRun.texts(Friends.top(main, MsgCenterFragment.class).getView());
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("系统消息", "欢迎来到酒窖商城", "订单消息",
                "订单 2026120400004 已发货", "活动消息", "五粮液限时秒杀进行中")));

        // 系统消息 opened again while the network is slow: its cached page comes first; each message once
        assertTrue(AppRun.texts(open(main, 0)).contains("欢迎加入"));
        main.onBackPressed();
        AppRun.settle();
        View system;
        // While this block holds the lock on the backend object, any code that synchronizes on it
        // waits. The list therefore first shows what it already has, and the server's reply lands
        // only after the block ends.
        synchronized (AppRun.backend()) {
            system = open(main, 0);
            Friends.layout(main);
            AppRun.settle();
        }
        Friends.until(() -> !((SwipeRefreshLayout) system.findViewById(R.id.pr_layout)).isRefreshing());
        Friends.layout(main);
        // A count of 2 here would mean the fresh page was added to the cached one instead of
        // replacing it.
        assertEquals(AppRun.texts(system).toString(), 1, Collections.frequency(AppRun.texts(system), "欢迎加入"));
        main.onBackPressed();
        AppRun.settle();

        shown = AppRun.texts(open(main, 1));
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("订单消息", "订单已发货", "订单已支付", "清空")));
        main.onBackPressed();
        AppRun.settle();
        View list = open(main, 2);
        assertTrue(AppRun.texts(list).contains("秒杀开始"));
        // Cancelling the dialog must leave the list as it was. Only the positive button empties it
        // and brings up 暂无消息.
        clear(list, R.id.ios_alert_negative);
        assertTrue(AppRun.texts(list).contains("秒杀开始"));
        clear(list, R.id.ios_alert_positive);
        shown = AppRun.texts(list);
        assertTrue(shown.toString(), shown.contains("暂无消息") && !shown.contains("秒杀开始"));

        main.onBackPressed();
        // The first back leaves the list and the second leaves the centre, returning to the home
        // page where the dot is read.
        main.onBackPressed();
        AppRun.settle();
        assertEquals(View.GONE, main.findViewById(R.id.dl_message_dot).getVisibility());
    }

    @Test
    public void loggedOutIconOpensLogin() throws Exception {
        MainActivity main = Friends.start(null);
        Friends.click(main.findViewById(R.id.iv_title_message));
        // Logged out, the icon starts LoginActivity by intent instead of pushing the centre.
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertFalse(Friends.top(main, BaseFragment.class) instanceof MsgCenterFragment);
    }
}
