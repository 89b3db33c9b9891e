package com.solrarix.mall.liquor.wallet;

import android.widget.EditText;

import com.renvafen.fragmentation.BaseActivity;
import com.solrarix.mall.liquor.AppRun;
import com.solrarix.mall.liquor.R;
import com.solrarix.mall.liquor.ui.mall.GoodsDetailFragment;
import com.solrarix.mall.liquor.ui.pay.MemberPayFragment;
import com.solrarix.mall.liquor.ui.pay.PayPwdSetFragment;
import com.solrarix.mall.liquor.ui.pay.PayPwdUpFragment;
import com.solrarix.mall.liquor.ui.person.MyMemberFragment;
import com.solrarix.mall.liquor.ui.wallet.CardBillFragment;
import com.solrarix.mall.liquor.ui.wallet.CoinBillFragment;
import com.solrarix.mall.liquor.ui.wallet.MyWalletFragment;
import com.solrarix.mall.liquor.ui.wallet.RechargeFragment;
import com.solrarix.mall.liquor.ui.wallet.StoredCardFragment;
import com.solrarix.mall.liquor.ui.wallet.WalletBillFragment;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.solrarix.mall.liquor.wallet.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Wallet, stored-value card, coins, coupons, CLUB membership and the pay password, from the Mine tab. */
@RunWith(RobolectricTestRunner.class)
public class WalletJobsTest {
    private static final String USER = "13800000001";

    @BeforeClass
    public static void server() throws Exception {
        AppRun.startServer();
    }

    @After
    public void close() throws Exception {
        Screens.close();
    }

    /** The wallet shows the balance and the last bills; 账单 opens the paged bill list. */
    @Test
    public void walletAndBills() throws Exception {
        BaseActivity main = mine(USER);
        tap(main, R.id.tv_my_wallet);
        assertTrue(top(main) instanceof MyWalletFragment);
        assertTrue(text(main, R.id.tv_user_balance).matches("\\d+(\\.\\d+)?"));
        assertTrue(texts(main).toString(), texts(main).contains("余额充值"));
        tap(main, R.id.tv_wallet_bill);
        assertTrue(top(main) instanceof WalletBillFragment);
        assertTrue(texts(main).toString(), texts(main).containsAll(java.util.Arrays.asList("余额充值", "订单支付")));
    }

    /** An empty amount is refused; an amount goes back to the wallet, the pay sheet opens, and the
     * payment SDK's cancel leaves the balance as it was. */
    @Test
    public void rechargeWallet() throws Exception {
        BaseActivity main = mine(USER);
        tap(main, R.id.tv_my_wallet);
        String balance = text(main, R.id.tv_user_balance);
        tap(main, R.id.ll_wallet_recharge);
        assertTrue(top(main) instanceof RechargeFragment);
        tap(main, R.id.btn_submit_next);
        assertEquals("请输入充值金额", toast());
        ((EditText) top(main).getView().findViewById(R.id.et_recharge_money)).setText("50");
        tap(main, R.id.btn_submit_next);
        assertTrue(top(main) instanceof MyWalletFragment);
        tapDialog(R.id.tv_dialog_confirm);
        assertEquals("支付取消", toast());
        assertEquals(balance, text(main, R.id.tv_user_balance));
        assertTrue(top(main) instanceof MyWalletFragment);
    }

    /** The card list; an unused card password is taken: the success page, then a 卡密充值 bill. */
    @Test
    public void storedCard() throws Exception {
        BaseActivity main = mine(USER);
        tap(main, R.id.tv_stored_card);
        assertTrue(texts(main).toString(), texts(main).containsAll(java.util.Arrays.asList("100元", "300元", "500元")));
        click(row(main, R.id.rv_card_recharge, "300元"));
        tapDialog(R.id.ll_pay_card);
        tapDialog(R.id.tv_dialog_confirm);
        ((EditText) dialog().findViewById(R.id.et_card_pwd)).setText("8800100020003000");
        tapDialog(R.id.tv_dialog_confirm);
        assertTrue(top(main) instanceof MemberPayFragment);
        assertTrue(texts(main).toString(), texts(main).contains("充值成功"));
        main.onBackPressed();
        settle();
        tap(main, R.id.atb_right_title);
        assertTrue(top(main) instanceof CardBillFragment);
        assertTrue(texts(main).toString(), texts(main).contains("卡密充值"));
    }

    /** The card password refused: an empty card password, then a card that was used already. */
    @Test
    public void storedCardRefused() throws Exception {
        BaseActivity main = mine(USER);
        tap(main, R.id.tv_stored_card);
        click(row(main, R.id.rv_card_recharge, "100元"));
        tapDialog(R.id.ll_pay_card);
        tapDialog(R.id.tv_dialog_confirm);
        tapDialog(R.id.tv_dialog_cancel);
        assertFalse(dialog().isShowing());
        click(row(main, R.id.rv_card_recharge, "100元"));
        tapDialog(R.id.ll_pay_card);
        tapDialog(R.id.tv_dialog_confirm);
        tapDialog(R.id.tv_dialog_confirm);
        assertEquals("请输入充值卡卡密", toast());
        ((EditText) dialog().findViewById(R.id.et_card_pwd)).setText("8800100020003002");
        tapDialog(R.id.tv_dialog_confirm);
        assertEquals("该卡已使用", toast());
        assertTrue(top(main) instanceof StoredCardFragment);
    }

    /** Coins balance with the last bills, and the bill list. */
    @Test
    public void coinsAndBills() throws Exception {
        BaseActivity main = mine(USER);
        tap(main, R.id.tv_my_coin);
        assertTrue(text(main, R.id.tv_user_coin).matches("\\d+(\\.\\d+)?"));
        tap(main, R.id.tv_wallet_bill);
        assertTrue(top(main) instanceof CoinBillFragment);
        assertTrue(texts(main).toString(), texts(main).contains("订单返酒币"));
    }

    /** The three coupon tabs each list their coupons. */
    @Test
    public void myCoupons() throws Exception {
        BaseActivity main = mine(USER);
        tap(main, R.id.tv_my_coupon);
        android.support.v4.view.ViewPager pager = top(main).getView().findViewById(R.id.vp_my_coupon);
        String[] coupons = {"满300减30", "满150减15", "满100减10"};
        for (int i = 0; i < 3; i++) {
            pager.setCurrentItem(i);
            settle();
            String shown = all(((android.support.v4.app.Fragment) pager.getAdapter().instantiateItem(pager, i)).getView());
            for (int j = 0; j < 3; j++) assertEquals(shown, i == j, shown.contains(coupons[j]));
        }
    }

    /** The member price shows; paying opens the pay sheet and the SDK's cancel is told; a member good
     * opens its detail page. */
    @Test
    public void clubMembership() throws Exception {
        BaseActivity main = mine(USER);
        tap(main, R.id.ll_club_member);
        assertTrue(top(main) instanceof MyMemberFragment);
        assertTrue(texts(main).toString(), texts(main).toString().contains("199.0"));
        tap(main, R.id.tv_member_pay);
        tapDialog(R.id.tv_dialog_confirm);
        assertEquals("支付取消", toast());
        click(row(main, R.id.rv_goods_list, "五粮液"));
        assertTrue(String.valueOf(top(main)), top(main) instanceof GoodsDetailFragment);
    }

    /** Settings > security > pay password: empty and wrong SMS codes are refused; with the sent code the
     * keypad takes six digits twice (the code screen's countdown ends with it), a mismatch is told, the same six
     * digits twice are saved. */
    @Test
    public void payPassword() throws Exception {
        BaseActivity main = mine(USER);
        click(mineTitle(main).getRightImage2());
        tap(main, R.id.ll_setting_security);
        tap(main, R.id.ll_pay_password);
        assertTrue(top(main) instanceof PayPwdUpFragment);
        ((EditText) top(main).getView().findViewById(R.id.et_user_phone)).setText(USER);
        tap(main, R.id.btn_submit);
        assertEquals("请输入短信验证码", toast());
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            tap(main, R.id.tv_obtain_code);
        } finally {
            System.setOut(out);
        }
        assertEquals("验证码已发送", toast());
        assertTrue(AppRun.readable(top(main).getView().findViewById(R.id.tv_obtain_code))); // the countdown on the selected button
        Matcher code = Pattern.compile("SMS code for " + USER + ": (\\d{6})").matcher(printed.toString());
        assertTrue(printed.toString(), code.find());
        EditText codeField = top(main).getView().findViewById(R.id.et_check_code);
        codeField.setText(code.group(1).equals("000000") ? "111111" : "000000");
        tap(main, R.id.btn_submit);
        assertEquals("验证码错误或已过期", toast());
        codeField.setText(code.group(1));
        List<Throwable> died = new ArrayList<>(); // an error nothing handles ends the app on a phone
        Thread.UncaughtExceptionHandler handler = Thread.currentThread().getUncaughtExceptionHandler();
        Thread.currentThread().setUncaughtExceptionHandler((thread, e) -> died.add(e));
        top(main).getView().findViewById(R.id.btn_submit).performClick();
        AppRun.settle();
        Thread.sleep(1100); // the code screen has gone; its countdown's next second comes
        settle();
        Thread.currentThread().setUncaughtExceptionHandler(handler);
        assertEquals("[]", died.toString());
        assertTrue(String.valueOf(top(main)), top(main) instanceof PayPwdSetFragment);
        keys(main, "123456");
        assertEquals("请再次输入6位支付密码", text(main, R.id.tv_pay_pwd_tip));
        keys(main, "654321");
        assertEquals("两次输入密码不一致", toast());
        keys(main, "123456");
        assertEquals("修改成功", toast());
        assertTrue(String.valueOf(top(main)), !(top(main) instanceof PayPwdSetFragment));
    }

    private static com.renvafen.widget.AppTitleBar mineTitle(BaseActivity main) {
        return top(main).getChildFragmentManager().findFragmentByTag(com.solrarix.mall.liquor.ui.home.MineFragment.class.getName())
                .getView().findViewById(R.id.title_bar);
    }

    private static void keys(BaseActivity main, String digits) {
        int[] ids = {R.id.tv_key_0, R.id.ll_key_1, R.id.ll_key_2, R.id.ll_key_3, R.id.ll_key_4, R.id.ll_key_5,
                R.id.ll_key_6, R.id.ll_key_7, R.id.ll_key_8, R.id.ll_key_9};
        for (char c : digits.toCharArray()) tap(main, ids[c - '0']);
    }
}
