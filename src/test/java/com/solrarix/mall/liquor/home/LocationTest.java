/*
 * Checks the home tab's location label and its nearby-store list, with and without the location
 * permission. HomeRun.main grants that permission only when passed true. With the fix, the label,
 * the app's user city and the store order all follow it. Without it, the label reads 定位失败 and the
 * list keeps only its leading row.
 */
package com.solrarix.mall.liquor.home;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.renvafen.fragmentation.BaseFragment;
import com.solrarix.mall.liquor.AppRun;
import com.solrarix.mall.liquor.MallApplication;
import com.solrarix.mall.liquor.R;
import com.solrarix.mall.liquor.ui.mall.StoreHomeFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The home title and the nearby stores come from the location fix; without the permission there is none. */
@RunWith(RobolectricTestRunner.class)
public class LocationTest {
    @BeforeClass
    public static void server() throws Exception {
        AppRun.startServer();
    }

    @Test
    public void locatedHomeListsStoresNearestFirst() throws Exception {
        Activity main = HomeRun.main(true);
        assertEquals("天府广场", ((TextView) main.findViewById(R.id.tv_location_name)).getText().toString());
        assertEquals("成都市", MallApplication.getInstance().getUserCity());
        RecyclerView stores = main.findViewById(R.id.rv_discover_store);
        // One leading row comes before the stores, so the three stores sit at positions 1 to 3.
        assertEquals(1 + 3, stores.getAdapter().getItemCount());
        assertEquals("春熙路旗舰店", ((TextView) HomeRun.row(stores, 1).findViewById(R.id.tv_title)).getText().toString());
        assertEquals("高新区红酒坊", ((TextView) HomeRun.row(stores, 3).findViewById(R.id.tv_title)).getText().toString());
        // Clicking the nearest store opens its home page, whose name field must match the row just
        // read.
        HomeRun.click(HomeRun.row(stores, 1));
        BaseFragment store = HomeRun.top(main);
        assertTrue(store instanceof StoreHomeFragment);
        assertEquals("春熙路旗舰店", ((TextView) store.getView().findViewById(R.id.tv_store_name)).getText().toString());
    }

    @Test
    public void deniedLocationShowsFailureAndNoStores() throws Exception {
        Activity main = HomeRun.main(false);
        assertEquals("定位失败", ((TextView) main.findViewById(R.id.tv_location_name)).getText().toString());
        // Only the leading row is left, which means zero stores.
        assertEquals(1, ((RecyclerView) main.findViewById(R.id.rv_discover_store)).getAdapter().getItemCount());
    }
}
