package com.solrarix.mall.liquor.me;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import com.solrarix.mall.liquor.AppRun;
import com.solrarix.mall.liquor.R;
import com.solrarix.mall.liquor.ui.mall.GoodsDetailFragment;
import com.solrarix.mall.liquor.ui.mall.StoreHomeFragment;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static com.solrarix.mall.liquor.me.MeRun.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 80: my collections, goods and stores, opened and deleted. */
@RunWith(RobolectricTestRunner.class)
public class CollectTest {
    private static final String PHONE = "13800000001";

    @BeforeClass
    public static void server() throws Exception {
        AppRun.startServer();
    }

    @After
    public void putBackCollect() throws Exception {
        if (MeRun.api(PHONE, "123456", "app/cellarmembercollectiondb/list", "collectionType", "1").getJSONObject("data").getJSONArray("list").length() < 2) {
            MeRun.api(PHONE, "123456", "app/cellarmembercollectiondb/collection", "collectionType", "1", "storeId", "1", "commodityId", "2");
        }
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
        MeRun.waitFor(() -> goods.getChildCount() > 1);
        List<String> shown = AppRun.texts(goods);
        assertTrue(shown.toString(), shown.contains("飞天茅台 53度 500ml") && shown.contains("赤霞珠干红 750ml"));

        int row = AppRun.texts(goods.getChildAt(0)).contains("飞天茅台 53度 500ml") ? 0 : 1;
        goods.getChildAt(row).findViewById(R.id.tv_swipe_delete).performClick();
        MeRun.waitFor(() -> goods.getChildCount() == 1);
        shown = AppRun.texts(goods);
        assertTrue(shown.toString(), shown.contains("赤霞珠干红 750ml") && !shown.contains("飞天茅台 53度 500ml"));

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
        MeRun.waitFor(() -> stores.getChildCount() > 1);
        List<String> shown = AppRun.texts(stores);
        assertTrue(shown.toString(), shown.contains("高新区红酒坊") && shown.contains("宽窄巷子白酒馆"));
        stores.getChildAt(0).findViewById(R.id.ll_swipe_main).performClick();
        MeRun.settle();
        assertTrue(MeRun.top(main) instanceof StoreHomeFragment);
    }
}
