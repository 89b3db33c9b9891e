/*
 * Tests the member's collections of goods and of stores, opened from 我的, against the test server.
 * The goods test deletes one collected item by its swipe button and opens the one that remains.
 * The store test uncollects a store through the backend, then pulls the list to refresh while
 * holding the backend's monitor. It checks that the reloaded list drops that store and shows the
 * other store once. After each test, putBackCollect re-adds one goods and one store collection
 * whenever a list holds fewer than two. laidOut forces a full-screen measure and layout so that
 * rows and the footer are bound as on a device.
 */
package com.solrarix.mall.liquor.me;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.solrarix.mall.liquor.AppRun;
import com.solrarix.mall.liquor.R;
import com.solrarix.mall.liquor.ui.mall.GoodsDetailFragment;
import com.solrarix.mall.liquor.ui.mall.StoreHomeFragment;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;

import static com.solrarix.mall.liquor.me.MeRun.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** My collections, goods and stores, opened and deleted; a reloaded list shows each once. */
@RunWith(RobolectricTestRunner.class)
public class CollectTest {
    private static final String PHONE = "13800000001";

    @BeforeClass
    public static void server() throws Exception {
        AppRun.startServer();
    }

    @After
    public void putBackCollect() throws Exception {
        // Type "1" is the goods list and type "2" the store list. The goods entry added back is
        // commodity 2 of store 1, and the store entry is store 3.
        if (MeRun.api(PHONE, "123456", "app/cellarmembercollectiondb/list", "collectionType", "1").getJSONObject("data").getJSONArray("list").length() < 2) {
            MeRun.api(PHONE, "123456", "app/cellarmembercollectiondb/collection", "collectionType", "1", "storeId", "1", "commodityId", "2");
        }
        if (MeRun.api(PHONE, "123456", "app/cellarmembercollectiondb/list", "collectionType", "2").getJSONObject("data").getJSONArray("list").length() < 2) {
            MeRun.api(PHONE, "123456", "app/cellarmembercollectiondb/collection", "collectionType", "2", "storeId", "3");
        }
    }

    /** The texts of a list laid out as on the screen; its footer, once shown, asks for the next page. */
    private static List<String> laidOut(RecyclerView list) {
        // An exact 1080×1920 measure and layout makes the RecyclerView bind every row that fits on
        // such a screen, not only those bound before.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // The footer, once bound, requests the next page, and settle lets that answer arrive
        // before the texts are read.
        MeRun.settle();
        return AppRun.texts(list);
    }

    private static Activity collects() throws Exception {
        Activity main = MeRun.mine(PHONE, "123456");
        click(main, R.id.ll_my_collect);
        return main;
    }

    @Test
    public void goodsAreListedOpenedAndDeleted() throws Exception {
        Activity main = collects();
        RecyclerView goods = (RecyclerView) MeRun.view(main, R.id.rv_collect_goods);
        // More than one row means both collected goods have arrived.
        MeRun.waitFor(() -> goods.getChildCount() > 1);
        List<String> shown = AppRun.texts(goods);
        assertTrue(shown.toString(), shown.contains("飞天茅台 53度 500ml") && shown.contains("赤霞珠干红 750ml"));

        // The row order is not fixed, so the row holding the Moutai item is looked up; the other
        // row is taken to be the wine.
        int row = AppRun.texts(goods.getChildAt(0)).contains("飞天茅台 53度 500ml") ? 0 : 1;
        goods.getChildAt(row).findViewById(R.id.tv_swipe_delete).performClick();
        MeRun.waitFor(() -> goods.getChildCount() == 1);
        shown = AppRun.texts(goods);
        assertTrue(shown.toString(), shown.contains("赤霞珠干红 750ml") && !shown.contains("飞天茅台 53度 500ml"));

        // The only row left is the wine, and clicking its main part opens the goods detail page.
        goods.getChildAt(0).findViewById(R.id.ll_swipe_main).performClick();
        MeRun.settle();
        assertTrue(MeRun.top(main) instanceof GoodsDetailFragment);
    }

    @Test
    public void storesAreListedAndOpened() throws Exception {
        Activity main = collects();
        ((ViewPager) MeRun.view(main, R.id.vp_my_collect)).setCurrentItem(1);
        MeRun.settle();
        RecyclerView stores = (RecyclerView) MeRun.view(main, R.id.rv_collect_store);
        // More than one row means both collected stores have been bound.
        MeRun.waitFor(() -> stores.getChildCount() > 1);
        List<String> shown = laidOut(stores);
        assertTrue(shown.toString(), shown.contains("高新区红酒坊") && shown.contains("宽窄巷子白酒馆"));

        // uncollected on the store's page; the list is pulled while the network is slow: its cached page comes first
        MeRun.api(PHONE, "123456", "app/cellarmembercollectiondb/collection", "collectionType", "2", "storeId", "3");
        // The refresh listener is a private field of SwipeRefreshLayout, read by reflection so
        // that the pull can be fired without a swipe gesture.
        Field pull = SwipeRefreshLayout.class.getDeclaredField("mListener");
        pull.setAccessible(true);
        // The refresh and one layout happen while this test holds the backend object's monitor,
        // which is the slow-network window described above; the reloaded answer is only awaited
        // after the block.
        synchronized (AppRun.backend()) {
            ((SwipeRefreshLayout.OnRefreshListener) pull.get(stores.getParent())).onRefresh();
            MeRun.settle();
            laidOut(stores);
        }
        // Each check lays the list out again, so rows from the reloaded page are bound before they
        // are read.
        MeRun.waitFor(() -> !laidOut(stores).contains("宽窄巷子白酒馆"));
        shown = laidOut(stores);
        // Exactly one 高新区红酒坊 row means the cached rows were replaced by the reloaded page, not
        // added to it.
        assertTrue(shown.toString(), Collections.frequency(shown, "高新区红酒坊") == 1 && !shown.contains("宽窄巷子白酒馆"));
        stores.getChildAt(0).findViewById(R.id.ll_swipe_main).performClick();
        MeRun.settle();
        assertTrue(MeRun.top(main) instanceof StoreHomeFragment);
    }
}
