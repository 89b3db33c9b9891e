/*
 * Opens store 1 by posting StoreHomeFragment with store_id and store_type, logging in first for
 * the tests that need it, and waits until a category appears. The tests check the store header and
 * offers, price sorting, search inside the store, the quick-buy total and the order it submits,
 * collecting, and the share dialog's two channels.
 */
package com.solrarix.mall.liquor.goods;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.renvafen.fragmentation.BaseFragment;
import com.solrarix.mall.liquor.AppRun;
import com.solrarix.mall.liquor.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A store as the home page's store row opens it (StartBrotherEvent with store_id). */
@RunWith(RobolectricTestRunner.class)
public class StoreHomeTest {
    @BeforeClass
    public static void server() throws Exception {
        AppRun.startServer();
    }

    private Activity main;

    /**
     * main is set here so that later top() calls and started intents read from this run's
     * MainActivity.
     */
    private View store(boolean login) throws Exception {
        if (login) AppRun.login("13800000001", "123456");
        main = Shop.main();
        View store = Shop.start(main, "mall.StoreHomeFragment", Shop.ints("store_id", 1, "store_type", 14)).getView();
        // A category name showing means the store's goods reply has been laid out.
        Shop.until(() -> Shop.texts(store).contains("浓香型"));
        return store;
    }

    /** A row of the first category page's goods list, laid out as the screen shows it. */
    private static View row(View store, int position) {
        RecyclerView list = store.findViewById(R.id.rv_goods_list);
        // Called only for the layout pass; position is the index among laid-out child views, not
        // an adapter position.
        Shop.texts(list);
        return list.getChildAt(position);
    }

    private static String goodsAt(View store, int position) {
        return ((TextView) row(store, position).findViewById(R.id.tv_goods_name)).getText().toString();
    }

    @Test
    public void viewStore() throws Exception {
        View store = store(false);
        List<String> texts = Shop.texts(store);
        for (String t : new String[]{"春熙路旗舰店", "地址：锦江区人民路10号", "200减20", "9.5折", "支持自取", "白酒", "啤酒", "浓香型", "酱香型"})
            assertTrue(t + " in " + texts, texts.contains(t));
        assertEquals("五粮液 52度 500ml", goodsAt(store, 0));
        // After sorting by price, a different goods must come first.
        Shop.click(store.findViewById(R.id.ll_sort_price));
        assertEquals("剑南春 52度 500ml", goodsAt(store, 0));
    }

    @Test
    public void searchInsideStore() throws Exception {
        View store = store(false);
        Shop.click(store.findViewById(R.id.atb_right_image));
        assertEquals(View.VISIBLE, store.findViewById(R.id.ll_search_goods).getVisibility());
        EditText key = store.findViewById(R.id.et_search_goods);
        // Only spaces: the search must not run, so the result list keeps no adapter.
        key.setText("  ");
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppRun.settle();
        assertEquals(null, ((RecyclerView) store.findViewById(R.id.rv_goods_search)).getAdapter());
        // A real keyword must list only the matching goods.
        key.setText("茅台");
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppRun.settle();
        List<String> found = Shop.texts(store.findViewById(R.id.rv_goods_search));
        assertTrue(found.toString(), found.contains("飞天茅台 53度 500ml"));
        assertFalse(found.toString(), found.contains("五粮液 52度 500ml"));
    }

    @Test
    public void quickBuyFromStore() throws Exception {
        View store = store(true);
        Shop.click(store.findViewById(R.id.tv_to_buy));
        // With nothing chosen, settling is refused with a toast.
        assertEquals("请选择结算商品", Shop.toast());
        // Two adds on row 0 and one on row 1 make the count of 3 checked below.
        Shop.click(row(store, 0).findViewById(R.id.iv_goods_add));
        Shop.click(row(store, 0).findViewById(R.id.iv_goods_add));
        Shop.click(row(store, 1).findViewById(R.id.iv_goods_add));
        List<String> texts = Shop.texts(store);
        assertTrue(texts.toString(), texts.contains("3") && texts.contains("合计:¥2566")); // 2 x 1059 + 448, the club prices the order takes
        Shop.click(store.findViewById(R.id.tv_to_buy));
        BaseFragment top = Shop.top(main);
        assertEquals("OrderSubmitFragment", top.getClass().getSimpleName());
        assertEquals(0, top.getArguments().getInt("order_type"));
        List<String> order = Shop.texts(top.getView());
        assertTrue(order.toString(), order.contains("五粮液 52度 500ml") && order.contains("x2") && order.contains("剑南春 52度 500ml"));
        assertTrue(order.toString(), order.contains("¥1059.0") && order.contains("¥448.0")); // a club member's prices
    }

    @Test
    public void collectStoreToggles() throws Exception {
        View store = store(true);
        // The second toolbar image collects the store, and a second click cancels the collection.
        Shop.click(store.findViewById(R.id.atb_right_image2));
        assertEquals("收藏成功", Shop.toast());
        Shop.click(store.findViewById(R.id.atb_right_image2));
        assertEquals("已取消收藏", Shop.toast());
    }

    @Test
    public void shareStoreAnswersCancelled() throws Exception {
        View store = store(false);
        Shop.click(store.findViewById(R.id.atb_right_image3));
        android.app.Dialog share = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // The QQ channel is expected to answer with the cancelled toast.
        Shop.click(share.findViewById(R.id.ll_share_qq));
        assertEquals("分享取消", Shop.toast());
        Shop.click(share.findViewById(R.id.ll_share_wechat));
        // The WeChat channel is expected to start WXEntryActivity, which next() opens from main's
        // started intents.
        Activity wx = AppRun.next(main);
        assertEquals("WXEntryActivity", wx.getClass().getSimpleName());
    }
}
