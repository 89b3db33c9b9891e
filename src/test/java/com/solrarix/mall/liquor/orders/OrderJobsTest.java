/*
 * Drives the shop as one seeded buyer through cart, checkout, payment, order lists and footprints,
 * using Shop to log in, start pages and settle the backend's answers, and the view helpers here to
 * find rows by text. The server starts once for the class and nothing resets it between tests, so
 * the cart and orders one test changes are what the next test sees. The methods therefore run in
 * name order, and later totals are worked from earlier edits: t1 leaves three IPA at 118 and
 * removes the 188 wine, so later checkouts start from goods of 354. The helpers find views by
 * exact text and climb to their row, or open the order tab, its pages and the order-more page and
 * return the list shown.
 */
package com.solrarix.mall.liquor.orders;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.renvafen.fragmentation.BaseFragment;
import com.solrarix.mall.liquor.AppRun;
import com.solrarix.mall.liquor.R;
import com.solrarix.mall.liquor.model.CarGoodsEntity;
import com.solrarix.mall.liquor.model.ShoppingCarEntity;
import com.solrarix.mall.liquor.ui.mall.MallHistoryFragment;
import com.solrarix.mall.liquor.ui.mall.ShoppingCarFragment;
import com.solrarix.mall.liquor.ui.order.OrderActionFragment;
import com.solrarix.mall.liquor.ui.order.OrderCommentFragment;
import com.solrarix.mall.liquor.ui.order.OrderDetailFragment;
import com.solrarix.mall.liquor.ui.order.OrderGroupFragment;
import com.solrarix.mall.liquor.ui.home.OrderFragment;
import com.solrarix.mall.liquor.ui.main.MainFragment;
import com.solrarix.mall.liquor.ui.order.OrderListFragment;
import com.solrarix.mall.liquor.ui.order.OrderMoreFragment;
import com.solrarix.mall.liquor.ui.order.OrderSubmitFragment;
import com.solrarix.mall.liquor.ui.wallet.CouponSelectFragment;
import com.solrarix.mall.liquor.wxapi.WXPayEntryActivity;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Cart, checkout and payment, orders, footprints, as the seed buyer does them (in this order). */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class OrderJobsTest {
    @BeforeClass
    public static void server() throws Exception {
        AppRun.startServer();
    }

    /** The view showing this text, exactly. */
    private static View find(View root, String text) {
        // Depth-first search in child order: a TextView matches only when its whole text equals
        // the argument, so a label inside a longer string is not found, and the first match in
        // that order wins.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        // Null when no TextView under root carries the text; near needs the text to be present.
        return null;
    }

    /** The view with this id in the nearest row around the text. */
    private static View near(View root, String text, int id) {
        // Climbs from the matched label one parent at a time until an ancestor contains the id, so
        // when several rows share a layout the view returned is the one in the label's own row.
        // The text must be on screen and some ancestor must hold the id.
        View v = find(root, text);
        while (v.findViewById(id) == null) v = (View) v.getParent();
        return v.findViewById(id);
    }

    private static void clickNear(View root, String text, int id) {
        // Settles afterwards so that the backend's answer to the click, such as a new total or a
        // toast, is visible to the next assertion.
        near(root, text, id).performClick();
        Shop.settle();
    }

    private static String text(View root, int id) {
        // The id must name a TextView (an EditText also qualifies) under root.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Picks a payment method in the pay dialog. */
    private static void payBy(Shop shop, int row) {
        // Opens the payment chooser from the submit page, taps the method's row in the dialog
        // shown last, then confirms, after which the chosen name shows in tv_pay_type.
        shop.click(R.id.ll_pay_type);
        Shop.press(row);
        Shop.press(R.id.tv_dialog_confirm);
    }

    private static BaseFragment checkout(Shop shop) {
        // Checks every store in the cart before buying, so the submit page receives all cart
        // goods; the page left on top is returned for its view.
        shop.start(new ShoppingCarFragment());
        shop.click(R.id.tv_check_all);
        shop.click(R.id.tv_to_buy);
        return shop.top();
    }

    /** The order list shown inside a page: the current pager page, or the only list. */
    private static RecyclerView shownList(Fragment host) {
        // Recursive search through nested child fragment managers. An order list counts only while
        // its user-visible hint is set, which a pager sets on its current page, and only once it
        // has a view. Other fragments are searched only while visible, so lists on hidden tabs are
        // skipped. Null when nothing matches.
        for (Fragment f : host.getChildFragmentManager().getFragments()) {
            if (f instanceof OrderListFragment && f.getUserVisibleHint() && f.getView() != null) {
                return f.getView().findViewById(R.id.rv_order_list);
            }
            RecyclerView list = f.isVisible() ? shownList(f) : null;
            if (list != null) return list;
        }
        return null;
    }

    private static OrderFragment orderTab(Shop shop) {
        // Taps the bottom order tab, then finds the tab's fragment under the main fragment; both
        // are looked up with their class names as tags.
        Shop.click(shop.main.findViewById(R.id.mtv_main_order), R.id.mtv_main_order);
        Fragment shell = shop.main.getSupportFragmentManager().findFragmentByTag(MainFragment.class.getName());
        return (OrderFragment) shell.getChildFragmentManager().findFragmentByTag(OrderFragment.class.getName());
    }

    /** The order tab's list of one of its pages (all, delivery, self pickup). */
    private static RecyclerView ordersTab(Shop shop, int page) {
        OrderFragment tab = orderTab(shop);
        ((TabLayout) tab.getView().findViewById(R.id.tab_order)).getTabAt(page).select();
        // Selecting the tab switches the pager page; settling lets that page's list load before it
        // is searched.
        Shop.settle();
        return shownList(tab);
    }

    /** The seckill (5) or bargain (6) list of the order-more page, opened from the order tab's title. */
    private static RecyclerView moreList(Shop shop, int type) {
        // The order-more page is reached through the right title of the order tab, not started
        // directly.
        Shop.click(orderTab(shop).getView(), R.id.atb_right_title);
        Fragment more = shop.top();
        assertTrue(more instanceof OrderMoreFragment);
        ((TabLayout) more.getView().findViewById(R.id.tab_order_more)).getTabAt(type - 5).select();
        // type − 5 picks the tab: 5 gives tab 0 (seckill), 6 gives tab 1 (bargain).
        Shop.settle();
        return shownList(more);
    }

    @Test
    public void t0_eachStoreReachesItsFullReductionByItsOwnGoods() throws Exception {
        Shop shop = Shop.open();
        // First in name order, so the cart is still the seed cart here: two stores, each measured
        // against its own full-reduction threshold.
        View submit = checkout(shop).getView();
        assertTrue(shop.top() instanceof OrderSubmitFragment);
        // 春熙路旗舰店 2 × 118 = 236 reaches its 200 (20 off); 高新区红酒坊 188 stays under its 300
        assertEquals("已优惠¥20.0", text(submit, R.id.tv_discount_money));
        assertEquals("¥424.0", text(submit, R.id.tv_order_money)); // what the backend takes: goods 424, freight 2 × 10, 20 off
    }

    @Test
    public void t1_cartGroupsByStoreTotalsAndDeletes() throws Exception {
        Shop shop = Shop.open();
        View car = shop.start(new ShoppingCarFragment()).getView();
        List<String> texts = AppRun.texts(car);
        // Both seed stores show as separate groups before anything is checked.
        assertTrue(texts.contains("春熙路旗舰店") && texts.contains("高新区红酒坊"));
        // Buying with nothing checked is refused with a toast instead of opening the submit page.
        shop.click(R.id.tv_to_buy);
        assertEquals("请选择结算购物车", Shop.toast());
        shop.click(R.id.tv_check_all);
        // 424 = 2 × 118 + 188, the whole seed cart checked.
        assertEquals("合计：¥424.00", text(car, R.id.tv_total_money));
        clickNear(car, "精酿IPA 330ml×6", R.id.tv_goods_add);
        // One more IPA adds 118: 424 + 118 = 542.
        assertEquals("合计：¥542.00", text(car, R.id.tv_total_money));
        // Swipe-deleting the only goods of the second store removes that store's whole group.
        clickNear(car, "赤霞珠干红 750ml", R.id.tv_swipe_delete);
        assertEquals("删除成功", Shop.toast());
        assertFalse(shop.texts().contains("高新区红酒坊"));
        // Reopening the cart reloads it and shows the added IPA was kept: 2 + 1 = 3.
        car = shop.start(new ShoppingCarFragment()).getView();
        assertEquals("3", ((TextView) near(car, "精酿IPA 330ml×6", R.id.tv_buy_amount)).getText().toString());
    }

    @Test
    public void t2_submitOffersPickupOnlyWithReservePhone() throws Exception {
        Shop shop = Shop.open();
        View submit = checkout(shop).getView();
        assertTrue(shop.top() instanceof OrderSubmitFragment);
        // The buyer's default address fills the delivery block.
        assertEquals("四川省成都市锦江区3栋2单元101", text(submit, R.id.tv_user_address));
        // Switching to pickup shows a reserve phone, prefilled with the login phone.
        shop.click(R.id.fl_delivery_switch);
        assertEquals(View.VISIBLE, submit.findViewById(R.id.rl_reserve_phone).getVisibility());
        assertEquals(Shop.PHONE, text(submit, R.id.et_reserve_phone));
        ((EditText) submit.findViewById(R.id.et_reserve_phone)).setText("");
        // With the phone cleared, paying is refused with a toast asking for one.
        shop.click(R.id.tv_order_pay);
        assertEquals("请输入预留手机号", Shop.toast());
        // Switching back to delivery brings the delivery block back.
        shop.click(R.id.fl_picked_switch);
        assertEquals(View.VISIBLE, submit.findViewById(R.id.ll_delivery_info).getVisibility());
    }

    @Test
    public void t4_walletPaysAfterShortCardAndWrongPassword() throws Exception {
        Shop shop = Shop.open();
        View submit = checkout(shop).getView();
        assertEquals("¥344.0", text(submit, R.id.tv_order_money)); // goods 354, the backend's freight 10, coupon 20
        int[] label = new int[2], amount = new int[2]; // each amount on its label's row
        for (Object[] row : new Object[][]{{"配送费", R.id.tv_delivery_fee}, {"优惠券", R.id.tv_select_coupon}}) {
            // getLocationInWindow fills x and then y, so index 1 compares the vertical positions
            // of label and amount; the label text also serves as the failure message.
            find(submit, (String) row[0]).getLocationInWindow(label);
            near(submit, (String) row[0], (int) row[1]).getLocationInWindow(amount);
            assertEquals((String) row[0], label[1], amount[1]);
        }
        // The card balance does not cover 344, so paying by card stops with a toast and no order
        // is placed.
        payBy(shop, R.id.ll_pay_card);
        assertEquals("电子储值卡", text(submit, R.id.tv_pay_type));
        shop.click(R.id.tv_order_pay);
        assertEquals("储值卡余额不足，无法完成支付", Shop.toast());
        payBy(shop, R.id.ll_pay_wallet);
        shop.click(R.id.tv_order_pay);
        Shop.payPassword("111111");
        // A wrong password keeps the submit page open, so pay can be tapped again.
        assertTrue(shop.top() instanceof OrderSubmitFragment);
        assertEquals("支付密码错误", Shop.toast());
        shop.click(R.id.tv_order_pay);
        Shop.payPassword("123456");
        // The right password pays and leaves the action page on top.
        assertTrue(shop.top() instanceof OrderActionFragment);
        assertTrue(shop.texts().contains("下单成功"));
        // The action page's button leads to the order tab, which the bottom bar then shows as
        // selected.
        shop.click(R.id.tv_action_menu);
        assertTrue(shop.main.findViewById(R.id.mtv_main_order).isSelected());
        // The newest order is expected first on the all-orders page, and its detail must show the
        // amount the submit page showed.
        Shop.row(ordersTab(shop, 0), 0).performClick();
        Shop.settle();
        assertEquals("¥344.0", text(shop.top().getView(), R.id.tv_order_money)); // what the backend took
    }

    @Test
    public void t5_weChatAndAlipayLeaveTheOrderUnpaid() throws Exception {
        Shop shop = Shop.open();
        // One checked store and goods are built by hand and passed under pay_list, as the cart
        // would pass them, so this test does not depend on what earlier tests left in the cart.
        ArrayList<CarGoodsEntity> goods = new ArrayList<>();
        goods.add(new CarGoodsEntity(0, 3, "宽窄巷子白酒馆", 9, "绍兴花雕 十年陈", 2, null, 80.0, null, true));
        ArrayList<ShoppingCarEntity> stores = new ArrayList<>();
        stores.add(new ShoppingCarEntity(3, "宽窄巷子白酒馆", goods, true, 0.0, 0.0, 0, 0.0, 0, 0.0, ""));
        Bundle args = new Bundle();
        args.putParcelableArrayList("pay_list", stores);
        shop.start(OrderSubmitFragment.Companion.newInstance(args));
        payBy(shop, R.id.ll_pay_wechat);
        shop.click(R.id.tv_order_pay);
        Intent answer;
        // Each call consumes one started intent, skipping earlier ones until the WeChat pay entry
        // appears; that entry has to be among them.
        do answer = shadowOf(shop.main).getNextStartedActivity();
        while (!answer.getComponent().getClassName().equals(WXPayEntryActivity.class.getName()));
        // Opening the entry activity and settling is what produces the cancel toast checked next.
        AppRun.open(answer);
        Shop.settle();
        assertEquals("支付取消", Shop.toast());
        payBy(shop, R.id.ll_pay_alipay);
        // Alipay reports its cancel without an activity the test has to open, and the buyer stays
        // on the submit page.
        shop.click(R.id.tv_order_pay);
        assertEquals("支付取消", Shop.toast());
        assertTrue(shop.top() instanceof OrderSubmitFragment);
        // Leaving the submit page after both cancels still leaves the order, unpaid, at the top of
        // all orders.
        shop.main.onBackPressed();
        Shop.settle();
        RecyclerView orders = ordersTab(shop, 0);
        assertTrue(AppRun.texts(Shop.row(orders, 0)).containsAll(Arrays.asList("待支付", "绍兴花雕 十年陈")));
    }

    @Test
    public void t3_couponIsPickedAndDropped() throws Exception {
        Shop shop = Shop.open();
        View submit = checkout(shop).getView();
        // Runs after t1, so goods are 354. The first coupon takes 50 in place of the 20 reduction:
        // 354 + 10 freight − 50 = 314.
        shop.click(R.id.fl_select_coupon);
        assertTrue(shop.top() instanceof CouponSelectFragment);
        RecyclerView coupons = shop.top().getView().findViewById(R.id.rv_coupon_list);
        Shop.row(coupons, 0).performClick();
        Shop.settle();
        assertEquals("已优惠¥50.0", text(submit, R.id.tv_discount_money));
        assertEquals("¥314.0", text(submit, R.id.tv_order_money));
        shop.click(R.id.fl_select_coupon);
        // Cancel in the chooser drops the coupon, and the discount falls back to the store's 20
        // reduction.
        shop.click(R.id.tv_coupon_cancel);
        assertEquals("已优惠¥20.0", text(submit, R.id.tv_discount_money));
    }

    @Test
    public void t6_ordersShowTheirStatus() throws Exception {
        Shop shop = Shop.open();
        RecyclerView all = ordersTab(shop, 0);
        // Each status must appear somewhere in all orders; rowWith settles at the last row so that
        // further pages can load.
        for (String status : new String[]{"配送中", "订单已送达", "已完成", "售后处理中", "已退款"}) {
            assertTrue(status, Shop.rowWith(all, status) >= 0);
        }
        // Page 2 is self pickup, and its first row is waiting for pickup.
        RecyclerView pickup = ordersTab(shop, 2);
        assertTrue(AppRun.texts(Shop.row(pickup, 0)).contains("待自提"));
    }

    @Test
    public void t7_seckillOrderOpensItsDetail() throws Exception {
        Shop shop = Shop.open();
        RecyclerView seckill = moreList(shop, 5);
        View row = Shop.row(seckill, 0);
        assertTrue(AppRun.texts(row).containsAll(Arrays.asList("五粮液 52度 500ml", "配送中")));
        row.performClick();
        Shop.settle();
        assertTrue(shop.top() instanceof OrderDetailFragment);
        View detail = shop.top().getView();
        // The detail of a seckill order that is on delivery offers confirming receipt as its
        // action.
        assertEquals("订单配送中", text(detail, R.id.tv_order_status));
        assertEquals("400-800-1234", text(detail, R.id.userphone));
        assertEquals("确认收货", text(detail, R.id.tv_order_menu));
        // opened again on a slow network and left before the platform's phone number comes
        shop.main.onBackPressed();
        Shop.settle();
        List<Throwable> died = new ArrayList<>(); // an error nothing handles ends the app on a phone
        Thread.UncaughtExceptionHandler handler = Thread.currentThread().getUncaughtExceptionHandler();
        // With the handler swapped, an exception thrown on this thread while the late answer is
        // delivered is collected in died instead of ending the run.
        Thread.currentThread().setUncaughtExceptionHandler((thread, e) -> died.add(e));
        // Holding the backend object's lock across the open and the back press is how the slow
        // network is played here; the settle after the block lets the pending answer reach a page
        // that was already left.
        synchronized (AppRun.backend()) {
            Shop.row(seckill, 0).performClick();
            Shop.settle();
            assertTrue(shop.top() instanceof OrderDetailFragment);
            shop.main.onBackPressed();
            Shop.settle();
        }
        Shop.settle();
        // The old handler is restored before the assertion, so a failure does not leave this
        // thread's handler replaced.
        Thread.currentThread().setUncaughtExceptionHandler(handler);
        // Compared as a string so that a failure prints the collected exceptions.
        assertEquals("[]", died.toString());
        // Back from the detail returns to the order-more page the row came from.
        assertTrue(shop.top() instanceof OrderMoreFragment);
    }

    @Test
    public void t8_receiptOpensTheActionPageThenTheReview() throws Exception {
        Shop shop = Shop.open();
        // Runs after t7, which left the seckill order on delivery; confirming receipt through the
        // alert is what opens the action page.
        Shop.row(moreList(shop, 5), 0).performClick();
        Shop.settle();
        shop.click(R.id.tv_order_menu);
        Shop.press(R.id.ios_alert_positive);
        assertTrue(shop.top() instanceof OrderActionFragment);
        assertTrue(shop.texts().contains("收货成功"));
        shop.click(R.id.tv_action_menu);
        assertTrue(shop.top() instanceof OrderCommentFragment);
        RecyclerView goods = shop.top().getView().findViewById(R.id.rv_order_comment);
        // The order holds one goods, so the comment page has one row.
        assertEquals(1, goods.getAdapter().getItemCount());
    }

    @Test
    public void t9_refundNeedsAReason() throws Exception {
        Shop shop = Shop.open();
        // Uses the bargain tab, whose first order has been delivered.
        RecyclerView bargain = moreList(shop, 6);
        View row = Shop.row(bargain, 0);
        assertTrue(AppRun.texts(row).containsAll(Arrays.asList("剑南春 52度 500ml", "订单已送达")));
        Shop.click(row, R.id.tv_order_refund);
        // Confirming with an empty reason is refused, and the dialog stays open so the reason can
        // be typed into it.
        Shop.press(R.id.tv_dialog_confirm);
        assertEquals("请填写退货原因", Shop.toast());
        ((EditText) Shop.dialog().findViewById(R.id.et_refund_reason)).setText("瓶身破损");
        Shop.press(R.id.tv_dialog_confirm);
        assertEquals("提交成功\n请等待工作人员审核", Shop.toast());
        // The same list, read again, shows the order moved to after-sale.
        assertTrue(AppRun.texts(Shop.row(bargain, 0)).contains("售后处理中"));
    }

    @Test
    public void u1_reviewNeedsTextThenCompletesTheOrder() throws Exception {
        Shop shop = Shop.open();
        RecyclerView seckill = moreList(shop, 5);
        // Runs after t8 received the seckill order; the row's bottom button now opens the comment
        // page.
        Shop.click(Shop.row(seckill, 0), R.id.tv_order_bottom_btn);
        assertTrue(shop.top() instanceof OrderCommentFragment);
        // Submitting with no text is refused with a toast.
        shop.click(R.id.atb_right_title);
        assertEquals("请输入评价内容", Shop.toast());
        RecyclerView goods = shop.top().getView().findViewById(R.id.rv_order_comment);
        ((EditText) Shop.row(goods, 0).findViewById(R.id.et_comment_content)).setText("酒香浓郁");
        shop.click(R.id.atb_right_title);
        assertEquals("评价成功", Shop.toast());
        // The list is reopened so that the completed status comes from a fresh load.
        assertTrue(AppRun.texts(Shop.row(moreList(shop, 5), 0)).contains("已完成"));
    }

    @Test
    public void u2_groupBuysListTheGroupOrders() throws Exception {
        Shop shop = Shop.open();
        // The footprint and group-buy entries live on the mine tab, reached through the bottom
        // bar.
        Shop.click(shop.main.findViewById(R.id.mtv_main_mine), R.id.mtv_main_mine);
        Shop.click(shop.top().getView(), R.id.ll_my_group_buy);
        assertTrue(shop.top() instanceof OrderGroupFragment);
        View row = Shop.row((RecyclerView) shop.top().getView().findViewById(R.id.rv_order_list), 0);
        assertTrue(AppRun.texts(row).containsAll(Arrays.asList("赤霞珠干红 750ml", "等待拼团")));
    }

    @Test
    public void u3_footprintsListAndClear() throws Exception {
        Shop shop = Shop.open();
        Shop.click(shop.main.findViewById(R.id.mtv_main_mine), R.id.mtv_main_mine);
        Shop.click(shop.top().getView(), R.id.tv_my_history);
        assertTrue(shop.top() instanceof MallHistoryFragment);
        RecyclerView history = shop.top().getView().findViewById(R.id.rv_mall_history);
        assertTrue(Shop.rowWith(history, "汾酒 青花20 500ml") >= 0);
        // Clearing asks for confirmation; after it, the title's clear label is emptied and the
        // footprint is gone from the list.
        shop.click(R.id.atb_right_title);
        Shop.press(R.id.ios_alert_positive);
        assertEquals("", text(shop.top().getView(), R.id.atb_right_title));
        assertEquals(-1, Shop.rowWith(history, "汾酒 青花20 500ml"));
        // Back on the mine tab, its own footprint list must drop the cleared goods too.
        shop.main.onBackPressed();
        Shop.settle();
        assertEquals(-1, Shop.rowWith(shop.top().getView().findViewById(R.id.rv_mine_history), "汾酒 青花20 500ml"));
    }
}
