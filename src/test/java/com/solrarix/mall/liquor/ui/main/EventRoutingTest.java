/*
 * Checks two app-wide routes of the main shell. A StartBrotherEvent posted on RxBus puts its
 * fragment on the activity's fragment manager, where it is found by class name and is not hidden.
 * A stored login whose token the server refuses is cleared as soon as the shell opens.
 */
package com.solrarix.mall.liquor.ui.main;

import com.solrarix.mall.liquor.AppRun;
import com.solrarix.mall.liquor.MallUserSPUtil;
import com.solrarix.mall.liquor.base.RxBus;
import com.solrarix.mall.liquor.model.event.StartBrotherEvent;
import com.solrarix.mall.liquor.ui.MainActivity;
import com.solrarix.mall.liquor.ui.person.SettingFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

/** The shell's event routing: a StartBrotherEvent opens its page; a 401 while logged in logs out. */
@RunWith(RobolectricTestRunner.class)
public class EventRoutingTest {

    @After
    public void tearDown() {
        RxBus.getDefault().reset();
    }

    @Test
    public void startBrotherEventOpensItsFragment() throws Exception {
        MainActivity main = Shell.open();
        RxBus.getDefault().post(new StartBrotherEvent(new SettingFragment()));
        AppRun.settle();
        SettingFragment setting = Shell.top(main, SettingFragment.class);
        assertNotNull(setting);
        assertFalse(setting.isHidden());
    }

    @Test
    public void unauthorizedWhileLoggedInLogsOut() throws Exception {
        // The flag and token are set before Shell.open. The shell's first requests then carry
        // "expired-token", and the 401 reply clears the login flag.
        MallUserSPUtil.Companion.getUtil().setUserLogin(true);
        MallUserSPUtil.Companion.getUtil().setUserToken("expired-token");
        Shell.open();
        assertFalse(MallUserSPUtil.Companion.getUtil().isUserLogin());
    }
}
