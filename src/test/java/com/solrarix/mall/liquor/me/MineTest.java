/*
 * Tests the 我的 page with a logged-in member and with no login. For the member, the page must show
 * the name, the user ID, four counts, the club VIP badge and a footprints list. The club flag must
 * be saved in shared preferences, and going to another tab and back must not repeat footprint
 * rows. With no login, the page shows placeholders and hides the badge. The contact-us row shows
 * the platform number in a dialog. Without the call permission, confirming sends the user to the
 * app's settings; once the permission is granted, it dials.
 */
package com.solrarix.mall.liquor.me;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.solrarix.mall.liquor.AppRun;
import com.solrarix.mall.liquor.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

import static com.solrarix.mall.liquor.me.MeRun.click;
import static com.solrarix.mall.liquor.me.MeRun.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The 我的 page, and contacting the platform by phone. */
@RunWith(RobolectricTestRunner.class)
public class MineTest {
    @BeforeClass
    public static void server() throws Exception {
        AppRun.startServer();
    }

    @Test
    public void minePageShowsProfileCountsAndFootprints() throws Exception {
        Activity main = MeRun.mine("13800000001", "123456");
        // A video count that no longer reads "null" and more than one footprint row show that both
        // the profile and the history answers have been shown.
        MeRun.waitFor(() -> !"null".equals(text(main, R.id.videoNum)) && ((RecyclerView) MeRun.view(main, R.id.rv_mine_history)).getChildCount() > 1);
        assertEquals("品酒师老王", text(main, R.id.tv_user_name));
        assertEquals("用户ID：1", text(main, R.id.tv_user_id));
        // The four counts are joined in screen order with spaces, so the member's 1, 2, 1 and 1
        // read "1 2 1 1".
        assertEquals("1 2 1 1", text(main, R.id.foucusOnNum) + " " + text(main, R.id.fansNum) + " "
                + text(main, R.id.dynamicNum) + " " + text(main, R.id.videoNum));
        assertEquals(View.VISIBLE, MeRun.view(main, R.id.tv_user_club_vip).getVisibility());
        assertEquals("查看特权", text(main, R.id.vipStatus));
        // The club flag is kept in the "config" preferences as isClub; the default of 0 makes a
        // missing key fail the check.
        assertEquals(1, main.getSharedPreferences("config", Context.MODE_PRIVATE).getInt("isClub", 0));
        RecyclerView history = (RecyclerView) MeRun.view(main, R.id.rv_mine_history);
        String shown = AppRun.texts(history).toString();
        assertTrue(shown, shown.contains("汾酒 青花20 500ml") && shown.contains("赤霞珠干红 750ml"));
        // Switching to the home tab and back reloads 我的, and the footprints must then show each
        // item once rather than append a second copy.
        main.findViewById(R.id.mtv_main_home).performClick();
        MeRun.settle();
        main.findViewById(R.id.mtv_main_mine).performClick();
        MeRun.settle();
        List<String> again = AppRun.texts(history);
        assertEquals(again.toString(), 1, Collections.frequency(again, "汾酒 青花20 500ml"));
    }

    @Test
    public void loggedOutShowsNoCounts() throws Exception {
        // A null phone skips the login, so the page shows its logged-out state.
        Activity main = MeRun.mine(null, null);
        assertEquals("登录/注册", text(main, R.id.tv_user_name));
        assertEquals("-- -- -- --", text(main, R.id.foucusOnNum) + " " + text(main, R.id.fansNum) + " "
                + text(main, R.id.dynamicNum) + " " + text(main, R.id.videoNum));
        assertEquals(View.GONE, MeRun.view(main, R.id.tv_user_club_vip).getVisibility());
    }

    @Test
    public void contactUsCallsThePlatformOnceAllowed() throws Exception {
        Activity main = MeRun.mine("13800000001", "123456");
        click(main, R.id.ll_contact_us);
        assertEquals("0000-00000000", MeRun.dialogText(R.id.ios_alert_msg));
        // With no CALL_PHONE permission, confirming opens a second dialog asking for the phone
        // permission. Its confirm button opens this app's details page in system settings.
        MeRun.dialog(R.id.ios_alert_positive);
        assertTrue(MeRun.dialogText(R.id.ios_alert_msg).contains("拨打电话权限"));
        MeRun.dialog(R.id.ios_alert_positive);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());

        // After the permission is granted, the same confirm starts ACTION_CALL with a tel: URI for
        // the number the dialog showed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        click(main, R.id.ll_contact_us);
        MeRun.dialog(R.id.ios_alert_positive);
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:0000-00000000", call.getDataString());
    }
}
