/*
 * Logs a member in on an open shell and leaves a browsing footprint and a sent chat message, then
 * checks that the mine tab and the chat list show them. It logs out through the settings page's
 * confirm box. Afterwards the stored flag and token must be cleared, and both views must fall back
 * to their logged-out look. Logging back in must leave no guest label behind.
 */
package com.solrarix.mall.liquor.ui.main;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.solrarix.mall.liquor.AppRun;
import com.solrarix.mall.liquor.MallUserSPUtil;
import com.solrarix.mall.liquor.R;
import com.solrarix.mall.liquor.base.RxBus;
import com.solrarix.mall.liquor.http.HttpFactory;
import com.solrarix.mall.liquor.ui.MainActivity;
import com.solrarix.mall.liquor.ui.chat.ChatMsgFragment;
import com.solrarix.mall.liquor.ui.home.FriendFragment;
import com.solrarix.mall.liquor.ui.home.MineFragment;
import com.solrarix.mall.liquor.ui.person.SettingFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A logged-in user logs out in the settings and the app is logged out again: no screen shows the member's
 * data; a member who logs in then is no guest. */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

    @After
    public void tearDown() {
        RxBus.getDefault().reset();
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void logoutReturnsToLoggedOut() throws Exception {
        MainActivity main = Shell.open();
        AppRun.login("13800000001", "123456");
        assertTrue(MallUserSPUtil.Companion.getUtil().isUserLogin());
        // Fetching a goods detail while logged in puts that goods into the browsing history that
        // the mine tab shows below.
        HttpFactory.Companion.create().getGoodsDetail(3, 8).blockingFirst(); // a footprint
        // The sent text gives the chat list a conversation whose last message can be looked for
        // before and after logout.
        EMClient.getInstance().chatManager().sendMessage(EMMessage.createTxtSendMessage("退出前的消息", "user_2"));
        Shell.click(main, R.id.mtv_main_friend);
        ((ViewPager) main.findViewById(R.id.vp_friend)).setCurrentItem(2);
        AppRun.settle();
        View chats = null;
        // The chat list is a child fragment of the friend tab. chats stays null if no
        // ChatMsgFragment is among its fragments.
        for (Fragment f : Shell.tab(main, FriendFragment.class).getChildFragmentManager().getFragments())
            if (f instanceof ChatMsgFragment) chats = f.getView();
        assertTrue(AppRun.texts(chats).contains("退出前的消息"));
        Shell.click(main, R.id.mtv_main_mine);
        View mine = Shell.tab(main, MineFragment.class).getView();
        // The history comes from a request, so the tab is settled up to 20 times until the
        // footprint's goods name shows.
        for (int i = 0; i < 20 && !AppRun.texts(mine.findViewById(R.id.rv_mine_history)).contains("汾酒 青花20 500ml"); i++) AppRun.settle();
        assertEquals("用户ID：1", text(mine, R.id.tv_user_id));
        // The right header image of the mine tab opens SettingFragment as a top page.
        mine.findViewById(R.id.atb_right_image2).performClick();
        AppRun.settle();
        Shell.top(main, SettingFragment.class).getView().findViewById(R.id.tv_logout).performClick();
        // the confirm box reads Chinese as its message does
        assertEquals("取消", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.ios_alert_negative)).getText().toString());
        assertEquals("确定", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.ios_alert_positive)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.ios_alert_positive).performClick();
        AppRun.settle();

        // The same mine and chats views are read again, so logout must reset the shown data in
        // place and not only the stored login.
        assertFalse(MallUserSPUtil.Companion.getUtil().isUserLogin());
        assertEquals("", MallUserSPUtil.Companion.getUtil().getUserToken());
        assertEquals("登录/注册", text(mine, R.id.tv_user_name));
        assertEquals("", text(mine, R.id.tv_user_id));
        assertEquals("--", text(mine, R.id.fansNum));
        assertFalse(AppRun.texts(mine.findViewById(R.id.rv_mine_history)).contains("汾酒 青花20 500ml"));
        assertFalse(AppRun.texts(chats).contains("退出前的消息"));

        // Switching to home and back shows the mine tab again under the new login.
        AppRun.login("13800000001", "123456");
        Shell.click(main, R.id.mtv_main_home);
        Shell.click(main, R.id.mtv_main_mine);
        assertEquals("", text(mine, R.id.tv_user_type));
    }
}
