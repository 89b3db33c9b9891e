/*
 * Tests editing the profile through 我的 → 个人资料 against the test server: nickname, signature, avatar
 * and the bound phone. A profile snapshot is taken once before the tests. After each test,
 * putBackProfile moves the account back to its first phone if the rebind test moved it, then
 * writes back the snapshot's nickname, avatar and signature. Each test checks the app's toasts and
 * screens, and then, where the change is saved, the server's copy.
 */
package com.solrarix.mall.liquor.me;

import android.app.Activity;
import android.widget.TextView;

import com.solrarix.mall.liquor.AppRun;
import com.solrarix.mall.liquor.R;
import com.solrarix.mall.liquor.ui.person.ChangeNameFragment;
import com.solrarix.mall.liquor.ui.person.UserInfoFragment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.solrarix.mall.liquor.me.MeRun.click;
import static com.solrarix.mall.liquor.me.MeRun.text;
import static com.solrarix.mall.liquor.me.MeRun.toast;
import static com.solrarix.mall.liquor.me.MeRun.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** Edit the profile (nickname, signature, avatar with crop, phone) from 我的 → 个人资料. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    /**
     * PHONE is the member's number; the rebind test moves the account to NEW_PHONE.
     */
    private static final String PHONE = "13800000002", NEW_PHONE = "13900000002";
    private static JSONObject before;

    @BeforeClass
    public static void server() throws Exception {
        AppRun.startServer();
        before = MeRun.api(PHONE, "123456", "app/cellarmemberdb/info").getJSONObject("data");
    }

    @After
    public void putBackProfile() throws Exception {
        // A successful login with NEW_PHONE means the rebind happened. The account is moved back
        // by sending a code to PHONE and binding with that code, read from console output; both
        // calls use the same uuid, "restore".
        if (MeRun.api(NEW_PHONE, "123456", "app/cellarmemberdb/info").optInt("code", -1) == 0) {
            MeRun.api(NEW_PHONE, "123456", "app/cellarmembercaptcha/sendCaptcha", "uuid", "restore", "memberMobile", PHONE);
            MeRun.api(NEW_PHONE, "123456", "app/cellarmemberdb/toBind", "uuid", "restore", "memberMobile", PHONE,
                    "code", MeRun.sms(PHONE));
        }
        // The avatar is written back too, since the avatar test replaces it.
        MeRun.api(PHONE, "123456", "app/cellarmemberdb/update", "nickname", before.getString("nickname"),
                "headPortrait", before.getString("headPortrait"), "individualitySignature", before.getString("individualitySignature"));
    }

    private static Activity userInfo() throws Exception {
        Activity main = MeRun.mine(PHONE, "123456");
        click(main, R.id.ll_user_info);
        MeRun.waitFor(() -> MeRun.top(main) instanceof UserInfoFragment);
        // waitFor does not fail on its own, so the page is asserted here.
        assertTrue(MeRun.top(main) instanceof UserInfoFragment);
        return main;
    }

    @Test
    public void nicknameAndSignatureAreRequiredThenSaved() throws Exception {
        Activity main = userInfo();
        assertEquals("小李", text(main, R.id.tv_user_name));
        click(main, R.id.ll_user_name);
        assertTrue(MeRun.top(main) instanceof ChangeNameFragment);
        // A nickname of only spaces is rejected just like an empty one.
        type(main, R.id.et_name, "  ");
        MeRun.save(main);
        // toastAfter waits until that toast appears and returns the last toast, so a toast that
        // never shows fails the assertion with the text actually seen.
        assertEquals("请输入您的昵称", MeRun.toastAfter("请输入您的昵称"));
        type(main, R.id.et_name, "老酒客");
        MeRun.save(main);
        assertEquals("修改成功", MeRun.toastAfter("修改成功"));
        assertEquals("老酒客", text(main, R.id.tv_user_name));

        click(main, R.id.ll_user_sign);
        type(main, R.id.et_user_sign, "");
        MeRun.save(main);
        assertEquals("请输入您的签名", MeRun.toastAfter("请输入您的签名"));
        type(main, R.id.et_user_sign, "醉里挑灯看剑");
        MeRun.save(main);
        assertEquals("醉里挑灯看剑", text(main, R.id.tv_user_sign));

        // Going back from 个人资料 to 我的 must still show the new nickname. The server is then checked
        // for both saved fields.
        main.onBackPressed();
        MeRun.settle();
        assertEquals("老酒客", text(main, R.id.tv_user_name));
        JSONObject saved = MeRun.api(PHONE, "123456", "app/cellarmemberdb/info").getJSONObject("data");
        assertEquals("老酒客 醉里挑灯看剑", saved.getString("nickname") + " " + saved.getString("individualitySignature"));
    }

    @Test
    public void avatarIsCroppedUploadedAndSaved() throws Exception {
        Activity main = userInfo();
        click(main, R.id.ll_user_avatar);
        // The avatar row opens the upload dialog that pickAndCropPhoto works through with one
        // generated picture.
        MeRun.pickAndCropPhoto(main);
        assertEquals("修改成功", MeRun.toastAfter("修改成功"));
        String head = MeRun.api(PHONE, "123456", "app/cellarmemberdb/info").getJSONObject("data").getString("headPortrait");
        assertNotEquals(before.getString("headPortrait"), head);
        // The new avatar URL lies under the server's files/ path.
        assertTrue(head, head.startsWith(AppRun.startServer() + "files/"));
    }

    @Test
    public void phoneIsReboundWithTheSmsCode() throws Exception {
        Activity main = userInfo();
        click(main, R.id.ll_user_phone);
        click(main, R.id.ll_to_bind);
        type(main, R.id.et_user_phone, PHONE);
        click(main, R.id.tv_obtain_code);
        // PHONE is already bound to this member, so the server refuses to send it a code.
        assertEquals("该手机号码用户已绑定", MeRun.toastAfter("该手机号码用户已绑定"));
        type(main, R.id.et_user_phone, NEW_PHONE);
        click(main, R.id.tv_obtain_code);
        assertEquals("验证码已发送", MeRun.toastAfter("验证码已发送"));
        assertTrue(AppRun.readable((TextView) MeRun.view(main, R.id.tv_obtain_code))); // the countdown on the selected button
        String code = MeRun.sms(NEW_PHONE);
        assertTrue(code != null);
        // The wrong code is chosen so it can never equal the real one: "111111" when the real code
        // is "000000", otherwise "000000".
        type(main, R.id.et_check_code, code.equals("000000") ? "111111" : "000000");
        MeRun.save(main);
        assertEquals("验证码错误或已过期", MeRun.toastAfter("验证码错误或已过期"));
        type(main, R.id.et_check_code, code);
        MeRun.save(main);
        assertEquals("绑定成功", MeRun.toastAfter("绑定成功"));
        // A successful bind returns to 个人资料, which then shows NEW_PHONE.
        MeRun.waitFor(() -> MeRun.top(main) instanceof UserInfoFragment);
        assertEquals(NEW_PHONE, text(main, R.id.tv_user_phone));
    }
}
