/*
 * Opens the main shell while logged out and switches to the mine tab. It then clicks the
 * collections row directly on the tab fragment's view. The click must start LoginActivity from the
 * main activity rather than open a page inside the shell.
 */
package com.solrarix.mall.liquor.ui.main;

import android.content.Intent;

import com.solrarix.mall.liquor.AppRun;
import com.solrarix.mall.liquor.R;
import com.solrarix.mall.liquor.base.RxBus;
import com.solrarix.mall.liquor.ui.LoginActivity;
import com.solrarix.mall.liquor.ui.MainActivity;
import com.solrarix.mall.liquor.ui.home.MineFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** While logged out, a gated view of the mine tab opens the login screen instead. */
@RunWith(RobolectricTestRunner.class)
public class LoginGateTest {

    @After
    public void tearDown() {
        RxBus.getDefault().reset();
    }

    @Test
    public void gatedViewOpensLogin() throws Exception {
        MainActivity main = Shell.open();
        Shell.click(main, R.id.mtv_main_mine);
        Shell.tab(main, MineFragment.class).getView().findViewById(R.id.ll_my_collect).performClick();
        AppRun.settle();
        // getNextStartedActivity reads the intent that Robolectric recorded as started by main.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }
}
