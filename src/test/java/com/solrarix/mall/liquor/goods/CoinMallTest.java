/*
 * Drives the coin mall through Shop against the local backend: it logs in, opens CoinMallFragment,
 * and uses order() to go from a list row through goods detail and the amount dialog to
 * OrderCoinAddFragment. Two orders are expected to fail with the insufficient-coin toast, and each
 * failure is popped back to the mall. The last order is paid on the six-key keypad and must reach
 * OrderActionFragment.
 */
package com.solrarix.mall.liquor.goods;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.solrarix.mall.liquor.AppRun;
import com.solrarix.mall.liquor.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import android.os.Looper;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The coin mall as the Mine tab opens it, a coin goods, the coin order with the pay password. */
@RunWith(RobolectricTestRunner.class)
public class CoinMallTest {
    @BeforeClass
    public static void server() throws Exception {
        AppRun.startServer();
    }

    /**
     * Index 0 is a filler, so KEYS[k] is the key for digit k; k = 1..6 presses ll_pay_num_1
     * through ll_pay_num_6.
     */
    private static final int[] KEYS = {0, R.id.ll_pay_num_1, R.id.ll_pay_num_2, R.id.ll_pay_num_3, R.id.ll_pay_num_4, R.id.ll_pay_num_5, R.id.ll_pay_num_6};

    /** Opens the coin goods named in the mall list and its coin order form with that many items. */
    private static View order(Activity main, View mall, String name, int amount) throws Exception {
        RecyclerView list = mall.findViewById(R.id.rv_coin_goods);
        // Called only for the layout pass it forces, so the RecyclerView has child rows to search.
        Shop.texts(list);
        for (int i = 0; i < list.getChildCount(); i++)
            if (Shop.texts(list.getChildAt(i)).contains(name)) Shop.click(list.getChildAt(i));
        // Assumes the click above pushed the detail fragment on top; its view is read once and
        // then polled.
        View detail = Shop.top(main).getView();
        Shop.until(() -> Shop.texts(detail).contains(name + "") && Shop.texts(detail).contains("评价"));
        Shop.click(detail.findViewById(R.id.tv_to_buy));
        // The dialog starts at one item, so amount - 1 presses of the add button reach amount; for
        // 2 that is a single press.
        for (int i = 1; i < amount; i++) Shop.click(ShadowDialog.getLatestDialog().findViewById(R.id.iv_goods_add));
        Shop.click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_confirm));
        assertEquals("OrderCoinAddFragment", Shop.top(main).getClass().getSimpleName());
        View form = Shop.top(main).getView();
        // Waits until the address hint is gone, meaning the address reply has filled the form;
        // until gives up after 40 settles without failing.
        Shop.until(() -> !Shop.texts(form).contains("选择收货地址"));
        return form;
    }

    @Test
    public void exchangeGoodsForCoins() throws Exception {
        AppRun.login("13800000001", "123456");
        Activity main = Shop.main();
        // Posts the page as a StartBrotherEvent with no arguments, as the Mine tab does.
        View mall = Shop.start(main, "mall.CoinMallFragment", null).getView();
        Shop.until(() -> Shop.texts(mall).contains("绍兴花雕 十年陈"));
        List<String> texts = Shop.texts(mall);
        assertTrue(texts.toString(), texts.contains("剑南春 52度 500ml") && texts.contains("霞多丽干白 750ml"));

        // Two of the 800-coin goods total 1600, which the test expects to be more than this user's
        // coins.
        View twoTooMany = order(main, mall, "绍兴花雕 十年陈", 2);
        assertTrue(Shop.texts(twoTooMany).contains("1600.0酒币"));
        Shop.click(twoTooMany.findViewById(R.id.tv_to_pay));
        assertEquals("酒币不足，无法完成支付", Shop.toast());
        // After the refusal, the latest dialog must not be the pay keypad.
        assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.ll_pay_num_1));
        // Two pops, order form first and then the detail page, bring the mall list back on top for
        // the next order.
        Shop.top(main).pop();
        AppRun.settle();
        Shop.top(main).pop();
        AppRun.settle();

        View tooDear = order(main, mall, "剑南春 52度 500ml", 1);
        Shop.click(tooDear.findViewById(R.id.tv_to_pay));
        assertEquals("酒币不足，无法完成支付", Shop.toast());
        Shop.top(main).pop();
        AppRun.settle();
        Shop.top(main).pop();
        AppRun.settle();

        // One item at 800 coins is the order that the test expects the balance to cover.
        View form = order(main, mall, "绍兴花雕 十年陈", 1);
        assertTrue(Shop.texts(form).contains("800.0酒币"));
        Shop.click(form.findViewById(R.id.tv_to_pay));
        Dialog keypad = ShadowDialog.getLatestDialog();
        for (int k = 1; k <= 6; k++) Shop.click(keypad.findViewById(KEYS[k]));
        // idleFor also advances the main looper clock, so work that is posted with a delay after
        // the sixth key can run.
        Shop.until(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return "OrderActionFragment".equals(Shop.top(main).getClass().getSimpleName());
        });
        assertEquals("OrderActionFragment", Shop.top(main).getClass().getSimpleName());
    }
}
