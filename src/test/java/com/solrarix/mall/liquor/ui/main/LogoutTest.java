package com.solrarix.mall.liquor.ui.main;

import android.widget.TextView;

import com.solrarix.mall.liquor.AppRun;
import com.solrarix.mall.liquor.MallUserSPUtil;
import com.solrarix.mall.liquor.R;
import com.solrarix.mall.liquor.base.RxBus;
import com.solrarix.mall.liquor.ui.MainActivity;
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

/** Job 8: a logged-in user logs out in the settings and the app is logged out again. */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

    @After
    public void tearDown() {
        RxBus.getDefault().reset();
    }

    @Test
    public void logoutReturnsToLoggedOut() throws Exception {
        MainActivity main = Shell.open();
        AppRun.login("13800000001", "123456");
        assertTrue(MallUserSPUtil.Companion.getUtil().isUserLogin());
        Shell.click(main, R.id.mtv_main_mine);
        Shell.tab(main, MineFragment.class).getView().findViewById(R.id.atb_right_image2).performClick();
        AppRun.settle();
        Shell.top(main, SettingFragment.class).getView().findViewById(R.id.tv_logout).performClick();
        // the confirm box reads Chinese as its message does (issue 21)
        assertEquals("取消", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.ios_alert_negative)).getText().toString());
        assertEquals("确定", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.ios_alert_positive)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.ios_alert_positive).performClick();
        AppRun.settle();

        assertFalse(MallUserSPUtil.Companion.getUtil().isUserLogin());
        assertEquals("", MallUserSPUtil.Companion.getUtil().getUserToken());
        assertEquals("登录/注册", ((TextView) Shell.tab(main, MineFragment.class).getView().findViewById(R.id.tv_user_name)).getText().toString());
    }
}
