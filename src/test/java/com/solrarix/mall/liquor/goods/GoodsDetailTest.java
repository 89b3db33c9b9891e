/*
 * Opens goods detail either through the liquormall launch link (link) or by posting
 * GoodsDetailFragment with integer arguments (detail), logging in first when a phone is given.
 * Each test waits in shown() for the page to fill, then acts on it through Shop's click, dialog
 * and toast helpers. The tests check the text per goods type, the reviews, coupons, collecting,
 * cart stock, the dial intent, buying per order type, and bargaining.
 */
package com.solrarix.mall.liquor.goods;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.renvafen.fragmentation.BaseFragment;
import com.solrarix.mall.liquor.AppRun;
import com.solrarix.mall.liquor.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Goods detail opened by the launch link, or by a list row (StartBrotherEvent with the ids). */
@RunWith(RobolectricTestRunner.class)
public class GoodsDetailTest {
    @BeforeClass
    public static void server() throws Exception {
        AppRun.startServer();
    }

    private Activity main;

    /**
     * For store 1 and goods 1 this builds {"page":1,"storeId":1,"commodityId":1}; main is kept so
     * that top() and the started intents can be read later.
     */
    private View link(String phone, int store, int goods) throws Exception {
        if (phone != null) AppRun.login(phone, "123456");
        main = Shop.link("{\"page\":1,\"storeId\":" + store + ",\"commodityId\":" + goods + "}");
        return shown(Shop.top(main).getView());
    }

    /**
     * ids alternate key and int value, e.g. "goods_type", 2, "store_id", 2 becomes a Bundle with
     * those two ints.
     */
    private View detail(String phone, Object... ids) throws Exception {
        if (phone != null) AppRun.login(phone, "123456");
        main = Shop.main();
        return shown(Shop.start(main, "mall.GoodsDetailFragment", Shop.ints(ids)).getView());
    }

    private static View shown(View detail) throws Exception {
        // More than 12 texts is treated as the reply having filled the page; if it never does,
        // until stops after 40 settles and the has() assertions report the missing text.
        Shop.until(() -> Shop.texts(detail).contains("评价") && Shop.texts(detail).size() > 12);
        return detail;
    }

    /**
     * Each wanted text must match a whole shown text exactly; the failure message lists everything
     * that was shown.
     */
    private static void has(View v, String... wanted) {
        List<String> texts = Shop.texts(v);
        for (String t : wanted) assertTrue(t + " in " + texts, texts.contains(t));
    }

    @Test
    public void goodsDetailByType() throws Exception {
        // No login: a plain goods opened by the link shows prices, the image pager count, the
        // store, and the store offers.
        View plain = link(null, 1, 1);
        has(plain, "五粮液 52度 500ml", "¥1099.0", "¥1299.0", "1/2", "正品保证", "购买可获得10酒币", "春熙路旗舰店", "满300减30", "9.5折");
        assertEquals(View.VISIBLE, plain.findViewById(R.id.iv_goods_share).getVisibility());

        // Type 2 with group_buy_id is a group buy, whose buy button must stay enabled.
        View group = detail(null, "goods_type", 2, "store_id", 2, "group_buy_id", 1);
        has(group, "¥158.0", "还差3人拼团成功", "我要拼团", "间距;赤霞珠干红 750ml");
        assertTrue(group.findViewById(R.id.tv_to_buy).isEnabled());

        // Type 5 is a coin goods, priced in coins, and it hides the share icon.
        View coin = detail(null, "goods_type", 5, "store_id", 3, "goods_id", 9);
        has(coin, "800.0酒币", "绍兴花雕 十年陈");
        assertEquals(View.GONE, coin.findViewById(R.id.iv_goods_share).getVisibility());
    }

    @Test
    public void readReviews() throws Exception {
        View detail = link(null, 1, 1);
        // The reviews arrive after the click, so the test waits for the first review's text before
        // checking the others.
        Shop.click(detail.findViewById(R.id.ll_goods_comment));
        Shop.until(() -> Shop.texts(detail).contains("正品，回购"));
        has(detail, "正品，回购", "包装很好", "小李", "阿杰");
    }

    @Test
    public void claimStoreCoupon() throws Exception {
        // A separate user and store 2, so the coupon starts unclaimed; after the claim, the same
        // dialog's list must show the claimed label.
        View detail = link("13800000002", 2, 5);
        has(detail, "满150减15");
        Shop.click(detail.findViewById(R.id.ll_goods_coupon));
        Dialog coupons = ShadowDialog.getLatestDialog();
        has(coupons.findViewById(R.id.rv_goods_coupon), "领取");
        Shop.click(coupons.findViewById(R.id.tv_receive_coupon));
        assertEquals("领取成功", Shop.toast());
        has(coupons.findViewById(R.id.rv_goods_coupon), "已领取");
    }

    @Test
    public void collectGoodsToggles() throws Exception {
        View detail = link("13800000001", 1, 1);
        View heart = detail.findViewById(R.id.ll_goods_collect);
        // Starts unselected for this user, and each click flips the state and shows its own toast.
        assertFalse(heart.isSelected());
        Shop.click(heart);
        assertEquals("收藏成功", Shop.toast());
        assertTrue(heart.isSelected());
        Shop.click(heart);
        assertEquals("已取消收藏", Shop.toast());
        assertFalse(heart.isSelected());
    }

    @Test
    public void addToCartChecksStock() throws Exception {
        // Goods 2 of store 1: five presses take the amount from 1 to 6, which the test expects the
        // stock to refuse.
        View detail = link("13800000003", 1, 2);
        Shop.click(detail.findViewById(R.id.tv_add_shopping_car));
        Dialog add = ShadowDialog.getLatestDialog();
        for (int i = 0; i < 5; i++) Shop.click(add.findViewById(R.id.iv_goods_add));
        has(add.findViewById(R.id.tv_buy_amount), "6");
        Shop.click(add.findViewById(R.id.tv_dialog_confirm));
        assertEquals("商品库存不足", Shop.toast());
        Shop.click(detail.findViewById(R.id.tv_add_shopping_car));
        add = ShadowDialog.getLatestDialog();
        // The reopened dialog is lowered by one before confirming, and that amount is expected to
        // succeed.
        Shop.click(add.findViewById(R.id.iv_goods_minus));
        Shop.click(add.findViewById(R.id.tv_dialog_confirm));
        assertEquals("加入购物成功", Shop.toast());
    }

    @Test
    public void callCustomerService() throws Exception {
        View detail = link("13800000001", 1, 1);
        Shop.click(detail.findViewById(R.id.ll_custom_service));
        Dialog ask = ShadowDialog.getLatestDialog();
        has(ask.findViewById(R.id.ios_alert_msg), "000-0000-0000");
        Shop.click(ask.findViewById(R.id.ios_alert_positive));
        // Confirming the dialog must start an ACTION_DIAL intent with the number it showed, read
        // from main's started intents.
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:000-0000-0000", dial.getDataString());
    }

    @Test
    public void buyNowByType() throws Exception {
        View plain = link("13800000001", 1, 1);
        Shop.click(plain.findViewById(R.id.tv_to_buy));
        Shop.click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_confirm));
        BaseFragment submit = Shop.top(main);
        assertEquals("OrderSubmitFragment", submit.getClass().getSimpleName());
        // Plain goods submit with order_type 0; the flash-sale path below must use 5 and pass its
        // sec_kill_id along.
        assertEquals(0, submit.getArguments().getInt("order_type"));
        has(submit.getView(), "¥1059.0"); // a club member, before 我的 was opened: the member price the backend charges

        // A flash sale goes straight to order submit on the buy button, with no amount dialog to
        // confirm.
        View kill = detail(null, "goods_type", 3, "store_id", 1, "sec_kill_id", 1);
        has(kill, "¥899.0", "立即秒杀");
        Shop.click(kill.findViewById(R.id.tv_to_buy));
        submit = Shop.top(main);
        assertEquals("OrderSubmitFragment", submit.getClass().getSimpleName());
        assertEquals(5, submit.getArguments().getInt("order_type"));
        assertEquals(1, submit.getArguments().getInt("sec_kill_id"));
    }

    @Test
    public void bargainCutsOnceAndAsksBeforeBuyingAboveFloor() throws Exception {
        // Type 4 with bargain_id 2, logged in; the record section has to become visible before a
        // cut is tried.
        View bargain = detail("13800000001", "goods_type", 4, "store_id", 2, "bargain_id", 2);
        Shop.until(() -> bargain.findViewById(R.id.ll_bargain_record).getVisibility() == View.VISIBLE);
        Shop.click(bargain.findViewById(R.id.tv_to_bargain));
        Shop.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // The dialog text holds the marker "砍掉了￥" followed by the amount; the substring skips that
        // marker's four characters.
        String cut = Shop.texts(ShadowDialog.getLatestDialog().findViewById(R.id.tv_bargain_money)).get(0);
        // the cut is shown as a positive amount, in the dialog and in the record
        String amount = cut.substring(cut.indexOf("砍掉了￥") + 4);
        assertTrue(cut, amount.matches("\\d+(\\.\\d+)?"));
        Shop.until(() -> Shop.texts(bargain.findViewById(R.id.rv_bargain_record)).size() > 0);
        // The same amount, with "元" added, must appear in the record row under the member's name.
        has(bargain.findViewById(R.id.rv_bargain_record), "品酒师老王", amount + "元");
        Shop.click(bargain.findViewById(R.id.tv_to_bargain));
        // A second cut is refused with a toast, and buying above the floor price asks for
        // confirmation first.
        assertEquals("您已经砍过一刀了", Shop.toast());
        Shop.click(bargain.findViewById(R.id.tv_to_buy));
        has(ShadowDialog.getLatestDialog().findViewById(R.id.ios_alert_msg), "未砍到底价，是否确认购买");
    }
}
