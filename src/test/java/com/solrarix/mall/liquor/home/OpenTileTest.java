/*
 * Clicks three kinds of home tiles and checks the page each one opens, along with the id or URL it
 * was given. The tiles are the banner page on screen, the ad image and the second item in the
 * first activity row's gallery. After each detail page the test pops it and settles, so the home
 * tab is on top before the next click.
 */
package com.solrarix.mall.liquor.home;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;

import com.renvafen.fragmentation.BaseFragment;
import com.solrarix.mall.liquor.AppRun;
import com.solrarix.mall.liquor.R;
import com.solrarix.mall.liquor.ui.mall.GoodsDetailFragment;
import com.solrarix.mall.liquor.ui.mall.StoreHomeFragment;
import com.solrarix.mall.liquor.ui.web.WebViewFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A banner, the ad and an activity tile open the page their type names. */
@RunWith(RobolectricTestRunner.class)
public class OpenTileTest {
    @BeforeClass
    public static void server() throws Exception {
        AppRun.startServer();
    }

    @Test
    public void bannerAdAndActivityTileOpenTheirPages() throws Exception {
        Activity main = HomeRun.main(true);
        ViewPager banner = main.findViewById(R.id.vp_index_loop);
        // Banner positions alternate between two banners, and an even current item means the goods
        // banner is showing.
        boolean goodsBanner = banner.getCurrentItem() % 2 == 0;
        // Clicks only the pager child whose left edge equals the pager's scroll offset, which is
        // the page in view.
        for (int i = 0; i < banner.getChildCount(); i++) {
            View page = banner.getChildAt(i);
            if (page.getLeft() == banner.getScrollX()) HomeRun.click(page);
        }
        BaseFragment top = HomeRun.top(main);
        assertTrue(goodsBanner ? top instanceof GoodsDetailFragment : top instanceof StoreHomeFragment);
        // Both banners pass a store_id: 1 for the goods banner and 2 for the store banner.
        assertEquals(goodsBanner ? 1 : 2, top.getArguments().getInt("store_id"));
        top.pop();
        HomeRun.settle();

        HomeRun.click(main.findViewById(R.id.iv_home_ad));
        top = HomeRun.top(main);
        assertTrue(top instanceof GoodsDetailFragment);
        assertEquals(8, top.getArguments().getInt("goods_id"));
        top.pop();
        HomeRun.settle();

        // The gallery is a RecyclerView nested in the first row of the activity list, so that row
        // is laid out through HomeRun.row before the gallery is looked up.
        RecyclerView gallery = HomeRun.row(main.findViewById(R.id.rv_active_list), 0).findViewById(R.id.rv_active_gallery);
        assertEquals(2, gallery.getAdapter().getItemCount());
        HomeRun.click(HomeRun.row(gallery, 1));
        top = HomeRun.top(main);
        assertTrue(top instanceof WebViewFragment);
        String url = shadowOf((WebView) top.getView().findViewById(R.id.wv_content)).getLastLoadedUrl();
        // The URL is passed as the failure message, so a mismatch shows what was loaded.
        assertTrue(url, url.contains("menu_list?categoryActivityId=2&banner="));
    }
}
