/*
 * Launches the app to the home tab and checks that each header section shows its text and its item
 * count. It then checks the unread-message dot, which is hidden in the first test and shown after
 * a login in the second. Both tests reach the home tab through HomeRun.main with location allowed.
 */
package com.solrarix.mall.liquor.home;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.solrarix.mall.liquor.AppRun;
import com.solrarix.mall.liquor.R;
import com.solrarix.mall.liquor.widget.CarouselPagerAdapter;
import com.solrarix.mall.liquor.widget.CarouselViewPager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The home tab's header sections, and the unread dot of a logged-in user. */
@RunWith(RobolectricTestRunner.class)
public class HomePageTest {
    @BeforeClass
    public static void server() throws Exception {
        AppRun.startServer();
    }

    /**
     * Item count of the RecyclerView with the given id, looked up anywhere in the activity's
     * views.
     */
    private static int count(Activity main, int list) {
        return ((RecyclerView) main.findViewById(list)).getAdapter().getItemCount();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void homeTabShowsEverySection() throws Exception {
        Activity main = HomeRun.main(true);
        List<String> texts = AppRun.texts(main.getWindow().getDecorView());
        assertTrue(texts.containsAll(java.util.Arrays.asList("精选商城", "平台直营", "飞天茅台 53度 500ml", "竹叶青 45度 475ml",
                "超值酒单", "今日特价", "囤啤必选", "今日好店", "门店地图", "白酒小馆", "葡萄酒小馆", "综合小馆", "特色小馆")));
        AppRun.png((View) main.findViewById(R.id.vp_index_loop).getParent(), "home-header");
        // Two banner pages, as counted by the carousel adapter's getCountOfVisual.
        assertEquals(2, ((CarouselPagerAdapter<?>) ((CarouselViewPager) main.findViewById(R.id.vp_index_loop)).getAdapter()).getCountOfVisual());
        assertEquals(10, count(main, R.id.rv_home_menu));
        assertEquals(4, count(main, R.id.rv_goods_list));
        assertEquals(2, count(main, R.id.rv_booking_commodity_list));
        assertEquals(2, count(main, R.id.rv_wine_spell_group_list));
        assertEquals(2, count(main, R.id.rv_seconds_kill_list));
        assertEquals(2, count(main, R.id.rv_crazy_bargaining_list));
        assertEquals(1, count(main, R.id.rv_active_list));
        assertEquals(View.VISIBLE, main.findViewById(R.id.killStart).getVisibility());
        // No login happened in this test, so the unread dot stays hidden.
        assertEquals(View.GONE, main.findViewById(R.id.dl_message_dot).getVisibility());
    }

    @Test
    public void unreadMessagesShowTheDot() throws Exception {
        // The login comes before HomeRun.main, so the home tab opens with that account.
        AppRun.login("13800000001", "123456");
        Activity main = HomeRun.main(true);
        assertEquals(View.VISIBLE, main.findViewById(R.id.dl_message_dot).getVisibility());
    }
}
