/*
 * Walks the login screen's account flows: logging in, registering, resetting the password and
 * opening the policies. Each test first calls Shell.open, which starts the server and gets past
 * the guide, and then opens LoginActivity by its intent. Register and reset follow the same
 * pattern: type a phone, then click the code button while System.out is captured so the printed
 * SMS code can be read. The passwords are typed and submit is clicked. Results are read from the
 * latest toast, the stored login flag or the next started intent. Both form tests check the field
 * order and save a picture of the form.
 */
package com.solrarix.mall.liquor.ui.main;

import android.app.Activity;
import android.content.Intent;
import android.text.method.PasswordTransformationMethod;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.solrarix.mall.liquor.AppRun;
import com.solrarix.mall.liquor.MallUserSPUtil;
import com.solrarix.mall.liquor.R;
import com.solrarix.mall.liquor.base.RxBus;
import com.solrarix.mall.liquor.ui.LoginActivity;
import com.solrarix.mall.liquor.ui.PrivacyPolicyActivity;
import com.solrarix.mall.liquor.ui.UserPolicyActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Log in, register, reset the password and read the policies, as a new user. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * RxBus.getDefault() is one bus shared by every test in the process, so it is reset after each
     * test.
     */
    @After
    public void tearDown() {
        RxBus.getDefault().reset();
    }

    /**
     * Shell.open comes first so that the server is running and the guide is passed before the
     * login screen is opened.
     */
    private static Activity loginScreen() throws Exception {
        Shell.open();
        return AppRun.open(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Asks the backend stand-in for an SMS code and reads it from its log, as the SMS would bring it. */
    private static String smsCode(Activity activity, String phone) {
        // System.out is swapped only around the click, so the buffer holds just what is printed
        // while the code is requested.
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setOut(new PrintStream(log, true));
        try {
            Shell.click(activity, R.id.tv_obtain_code);
        } finally {
            System.setOut(out);
        }
        // The phone is part of the pattern, so only this number's code matches. For example, a
        // printed "SMS code for 13900000011: 4821" gives group 1 as "4821".
        Matcher code = Pattern.compile("SMS code for " + phone + ": (\\d+)").matcher(log.toString());
        assertTrue(code.find());
        assertTrue(AppRun.readable(activity.findViewById(R.id.tv_obtain_code))); // the countdown on the selected button
        return code.group(1);
    }

    /**
     * The form accepts 654321, but the server refuses it, so the user stays logged out and the
     * screen stays open. With 123456 the login succeeds, shows a toast and finishes the screen.
     */
    @Test
    public void loginNeedsBothFieldsAndTheRightPassword() throws Exception {
        Activity login = loginScreen();
        type(login, R.id.et_login_account, "13800000002");
        assertFalse(login.findViewById(R.id.tv_login).isEnabled());
        type(login, R.id.et_login_password, "654321");
        assertTrue(login.findViewById(R.id.tv_login).isEnabled());
        Shell.click(login, R.id.tv_login);
        assertFalse(MallUserSPUtil.Companion.getUtil().isUserLogin());
        assertFalse(login.isFinishing());

        type(login, R.id.et_login_password, "123456");
        Shell.click(login, R.id.tv_login);
        assertTrue(MallUserSPUtil.Companion.getUtil().isUserLogin());
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertTrue(login.isFinishing());
    }

    /** The form reads top to bottom as a user fills it, the code's button beside the code, the passwords hidden; saved to look at. */
    private static void formInOrder(Activity activity, String png, int... ids) throws Exception {
        // top starts at -1, so the first field passes at any window y of 0 or more. Each later id
        // must sit strictly lower than the one before, so two ids at the same height fail.
        int[] at = new int[2];
        int top = -1;
        for (int id : ids) {
            activity.findViewById(id).getLocationInWindow(at);
            assertTrue(at[1] > top);
            top = at[1];
        }
        // Requiring the same parent keeps the code button in the same row as the code field.
        assertTrue(activity.findViewById(R.id.tv_obtain_code).getParent() == activity.findViewById(R.id.et_check_code).getParent());
        assertTrue(((TextView) activity.findViewById(R.id.et_confirm_password)).getTransformationMethod() instanceof PasswordTransformationMethod);
        AppRun.png(activity.getWindow().getDecorView(), png);
    }

    /**
     * Native graphics mode gives real text measurement and drawing. The window positions and the
     * saved picture both rely on it.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void registerThenLogInWithTheNewPhone() throws Exception {
        Activity login = loginScreen();
        Shell.click(login, R.id.tv_user_register);
        formInOrder(login, "register", R.id.et_user_phone, R.id.et_check_code, R.id.et_user_password, R.id.et_confirm_password,
                R.id.iv_agree_protocol, R.id.btn_register);
        assertTrue(AppRun.texts(login.findViewById(R.id.fl_content)).containsAll(java.util.Arrays.asList("《用户协议》", "《隐私政策》")));
        // enterPhone returns its phone, so the same number goes into the field and into the
        // SMS-code pattern.
        String code = smsCode(login, enterPhone(login, "13900000011"));
        assertEquals("验证码已发送", ShadowToast.getTextOfLatestToast());
        type(login, R.id.et_check_code, code);
        type(login, R.id.et_user_password, "abc123");
        type(login, R.id.et_confirm_password, "abc123");
        // Every field is filled but the agreement box is unticked, so register is refused with a
        // toast. The later success with the same phone shows that no account was made here.
        Shell.click(login, R.id.btn_register);
        assertEquals("请勾选用户协议", ShadowToast.getTextOfLatestToast());

        Shell.click(login, R.id.iv_agree_protocol);
        Shell.click(login, R.id.btn_register);
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        // A successful register starts an intent back to login that carries the new phone as its
        // account extra.
        Intent back = shadowOf(login).getNextStartedActivity();
        assertEquals("13900000011", back.getStringExtra(LoginActivity.EXTRA_ACCOUNT));

        AppRun.login("13900000011", "abc123");
        assertTrue(MallUserSPUtil.Companion.getUtil().isUserLogin());
    }

    @Test
    public void registerRefusesAPhoneAlreadyRegistered() throws Exception {
        Activity login = loginScreen();
        Shell.click(login, R.id.tv_user_register);
        // 13800000003 already has an account, so nothing is started even with a valid code and the
        // box ticked.
        String code = smsCode(login, enterPhone(login, "13800000003"));
        type(login, R.id.et_check_code, code);
        type(login, R.id.et_user_password, "abc123");
        type(login, R.id.et_confirm_password, "abc123");
        Shell.click(login, R.id.iv_agree_protocol);
        Shell.click(login, R.id.btn_register);
        assertTrue(shadowOf(login).getNextStartedActivity() == null);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void resetPasswordThenLogInWithTheNewOne() throws Exception {
        Activity login = loginScreen();
        Shell.click(login, R.id.tv_forget_password);
        formInOrder(login, "forget-pwd", R.id.et_user_phone, R.id.et_check_code, R.id.et_user_password, R.id.et_confirm_password, R.id.btn_submit);
        String code = smsCode(login, enterPhone(login, "13800000004"));
        type(login, R.id.et_check_code, code);
        type(login, R.id.et_user_password, "newpass1");
        type(login, R.id.et_confirm_password, "newpass2");
        Shell.click(login, R.id.btn_submit);
        assertEquals("两次密码输入不一致", ShadowToast.getTextOfLatestToast());

        type(login, R.id.et_confirm_password, "newpass1");
        Shell.click(login, R.id.btn_submit);
        assertEquals("密码重置成功", ShadowToast.getTextOfLatestToast());

        // After the reset, the old password 123456 no longer logs in and the new one does.
        AppRun.login("13800000004", "123456");
        assertFalse(MallUserSPUtil.Companion.getUtil().isUserLogin());
        AppRun.login("13800000004", "newpass1");
        assertTrue(MallUserSPUtil.Companion.getUtil().isUserLogin());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void bothPoliciesOpenFromTheLoginScreen() throws Exception {
        Activity login = loginScreen();
        // Both links are clicked on the login screen, and AppRun.next(login) reads the activity
        // that each click started from it.
        Shell.click(login, R.id.userPolicy);
        Activity user = AppRun.next(login);
        assertTrue(user instanceof UserPolicyActivity);
        assertFalse(user.getWindow().hasFeature(Window.FEATURE_ACTION_BAR));
        AppRun.png(user.getWindow().getDecorView(), "user-policy");
        assertTrue(AppRun.texts(user.getWindow().getDecorView()).size() > 1);
        Shell.click(login, R.id.privacyPolicy);
        Activity privacy = AppRun.next(login);
        assertTrue(privacy instanceof PrivacyPolicyActivity);
        assertTrue(AppRun.texts(privacy.getWindow().getDecorView()).size() > 1);
    }

    private static String enterPhone(Activity activity, String phone) {
        type(activity, R.id.et_user_phone, phone);
        return phone;
    }
}
