/*
 * Tests the settings reached from 我的 against the test server: changing the login password, sending
 * feedback, the cache size, the version and the about-us page. The password test changes member
 * 13800000003's password from "123456" to "654321". After each test, putBackPassword resets it
 * whenever "123456" no longer logs in. The cache test writes a 300 KiB file into the cache folder.
 * It expects the page to show the same formatted total as a one-level sum of the folder, and it
 * expects clearing to delete the file and show zero. The about-us activity must open without an
 * action bar, and a picture of it is saved.
 */
package com.solrarix.mall.liquor.me;

import android.app.Activity;
import android.text.format.Formatter;
import android.text.method.PasswordTransformationMethod;
import android.view.Window;
import android.widget.TextView;

import com.solrarix.mall.liquor.AppRun;
import com.solrarix.mall.liquor.R;
import com.solrarix.mall.liquor.ui.AboutUsActivity;
import com.solrarix.mall.liquor.ui.main.MainFragment;
import com.solrarix.mall.liquor.ui.person.ChangePwdFragment;
import com.solrarix.mall.liquor.ui.person.SecSettingFragment;
import com.solrarix.mall.liquor.ui.person.SettingFragment;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static com.solrarix.mall.liquor.me.MeRun.click;
import static com.solrarix.mall.liquor.me.MeRun.text;
import static com.solrarix.mall.liquor.me.MeRun.toast;
import static com.solrarix.mall.liquor.me.MeRun.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Change the login password, feedback, and the cache, version and about us. */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {
    /**
     * This member is used only by the password test, whose change putBackPassword undoes.
     */
    private static final String PHONE = "13800000003";

    @BeforeClass
    public static void server() throws Exception {
        AppRun.startServer();
    }

    @After
    public void putBackPassword() throws Exception {
        // When "123456" fails, the account is logged in with "654321" and its password is reset to
        // "123456".
        if (MeRun.api(PHONE, "123456", "app/cellarmemberdb/info").optInt("code", -1) != 0) {
            MeRun.api(PHONE, "654321", "app/cellarmemberdb/resetPassword", "password", "123456");
        }
    }

    private static Activity settings(String phone) throws Exception {
        return settings(MeRun.mine(phone, "123456"));
    }

    private static Activity settings(Activity main) throws Exception {
        // Settings open from the second right image of 我的's title bar.
        MeRun.view(main, R.id.title_bar).findViewById(R.id.atb_right_image2).performClick();
        MeRun.waitFor(() -> MeRun.top(main) instanceof SettingFragment);
        assertTrue(MeRun.top(main) instanceof SettingFragment);
        return main;
    }

    @Test
    public void changePasswordChecksBothEntriesThenSaves() throws Exception {
        Activity main = settings(PHONE);
        click(main, R.id.ll_setting_security);
        click(main, R.id.ll_set_password);
        assertTrue(MeRun.top(main) instanceof ChangePwdFragment);
        // The new-password field masks what is typed.
        assertTrue(((TextView) MeRun.view(main, R.id.et_new_password)).getTransformationMethod() instanceof PasswordTransformationMethod);
        // Submitting with empty fields is refused with a prompt for the new password.
        click(main, R.id.btn_submit);
        assertEquals("请输入新密码", MeRun.toastAfter("请输入新密码"));
        type(main, R.id.et_new_password, "654321");
        // The confirmation differs in its last digit, so the submit is refused as a mismatch.
        type(main, R.id.et_confirm_password, "654320");
        click(main, R.id.btn_submit);
        assertEquals("两次密码输入不一致", MeRun.toastAfter("两次密码输入不一致"));
        type(main, R.id.et_confirm_password, "654321");
        click(main, R.id.btn_submit);
        assertEquals("修改成功", MeRun.toastAfter("修改成功"));
        assertTrue(MeRun.top(main) instanceof SecSettingFragment);
        // On the server, the old password is now rejected with this message and the new one logs
        // in.
        assertEquals("手机号或密码错误", MeRun.api(PHONE, "123456", "app/cellarmemberdb/info").getString("msg"));
        assertEquals(0, MeRun.api(PHONE, "654321", "app/cellarmemberdb/info").getInt("code"));
    }

    @Test
    public void feedbackNeedsContentThenIsSent() throws Exception {
        Activity main = MeRun.mine("13800000001", "123456");
        click(main, R.id.ll_my_feedback);
        MeRun.save(main);
        assertEquals("请输入反馈内容", MeRun.toastAfter("请输入反馈内容"));
        type(main, R.id.et_feedback, "希望多上些精酿");
        MeRun.save(main);
        assertEquals("提交成功\n感谢您的反馈", MeRun.toastAfter("提交成功\n感谢您的反馈"));
        // A sent feedback returns to the main fragment with its tabs.
        assertTrue(MeRun.top(main) instanceof MainFragment);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void settingsShowAndClearTheCacheAndTheVersion() throws Exception {
        Activity main = MeRun.mine("13800000001", "123456");
        File cached = new File(main.getCacheDir(), "me-test.bin");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            // The file adds 300 × 1024 = 307200 bytes, so the cache size shown cannot be zero.
            out.write(new byte[300 * 1024]);
        }
        settings(main);
        // The size text is taken as ready once it ends in "B", as the formatted sizes do.
        MeRun.waitFor(() -> text(main, R.id.tv_cache_size).endsWith("B"));
        String size = text(main, R.id.tv_cache_size);
        // The expected total counts files in the cache folder and in its direct subfolders only.
        // With nothing else present, it would be 307200 bytes from the test file alone.
        long total = 0;
        for (File f : main.getCacheDir().listFiles()) {
            if (!f.isDirectory()) total += f.length();
            else for (File g : f.listFiles()) total += g.length();
        }
        assertEquals(Formatter.formatFileSize(main, total), size);
        assertEquals("V1.0.2", text(main, R.id.tv_app_version));
        click(main, R.id.ll_app_version);
        // The version toast is read at once, without waiting, after the click has settled.
        assertEquals("当前已是最新版本", toast());

        click(main, R.id.ll_clean_cache);
        MeRun.dialog(R.id.ios_alert_positive);
        // Confirming the clean dialog deletes the test file.
        assertFalse(cached.exists());
        MeRun.waitFor(() -> text(main, R.id.tv_cache_size).endsWith("B"));
        // The page then shows zero bytes, in the same format as formatFileSize.
        assertEquals(Formatter.formatFileSize(main, 0), text(main, R.id.tv_cache_size));

        click(main, R.id.ll_about_us);
        Activity about = AppRun.next(main);
        assertTrue(about instanceof AboutUsActivity);
        // The about-us window has no action bar feature.
        assertFalse(about.getWindow().hasFeature(Window.FEATURE_ACTION_BAR));
        // The about-us window is saved as a picture named "about-us".
        AppRun.png(about.getWindow().getDecorView(), "about-us");
    }
}
