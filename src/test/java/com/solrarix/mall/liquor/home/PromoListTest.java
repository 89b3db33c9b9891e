/*
 * Runs the four home promotion lists from one table, and each entry goes the same way. It checks
 * the home row's goods, the full list opened while backend replies are held, the rules page, the
 * last-page text and the first goods. A second test posts StartBrotherEvent on RxBus to open the
 * group-buy and bargain lists for one store. It checks that each holds that store's goods only,
 * and that a bargain row starts the login activity. Columns are read by index, so their order must
 * match the comment above the table.
 */
package com.solrarix.mall.liquor.home;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.renvafen.fragmentation.BaseFragment;
import com.solrarix.mall.liquor.AppRun;
import com.solrarix.mall.liquor.R;
import com.solrarix.mall.liquor.base.RxBus;
import com.solrarix.mall.liquor.model.event.StartBrotherEvent;
import com.solrarix.mall.liquor.ui.mall.BargainListFragment;
import com.solrarix.mall.liquor.ui.mall.GoodsDetailFragment;
import com.solrarix.mall.liquor.ui.mall.GroupBuyFragment;
import com.solrarix.mall.liquor.ui.web.WebViewFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The presale, group, seckill and bargain lists with their rules pages, and the store-scoped lists. */
@RunWith(RobolectricTestRunner.class)
public class PromoListTest {
    @BeforeClass
    public static void server() throws Exception {
        AppRun.startServer();
    }

    @Test
    public void homePromoListsOpenRulesAndGoods() throws Exception {
        Activity main = HomeRun.main(true);
        // entry, list, rules link, rule type, goods type, id key, first row's goods, other goods, home row
        Object[][] lists = {
                {R.id.tv_more_booking_commodity, R.id.rv_booking_commodity, R.id.bookingCommodityRules, 6, 1, "goods_id", "波尔多干红 2024新酒 预售", "竹叶青 45度 475ml", R.id.rv_booking_commodity_list},
                {R.id.spellGroupDetails, R.id.rv_spell_group, R.id.spellGroupRules, 8, 2, "group_buy_id", "赤霞珠干红 750ml", "绍兴花雕 十年陈", R.id.rv_wine_spell_group_list},
                {R.id.limitedTimeSecondsKill, R.id.rv_second_kill, R.id.secondKillRules, 5, 3, "sec_kill_id", "五粮液 52度 500ml", "汾酒 青花20 500ml", R.id.rv_seconds_kill_list},
                {R.id.crazyBargaining, R.id.rv_crazy_bargaining, R.id.crazyBargainingRules, 5, 4, "bargain_id", "剑南春 52度 500ml", "霞多丽干白 750ml", R.id.rv_crazy_bargaining_list},
        };
        for (Object[] l : lists) {
            // the home row opens its goods as the list does
            HomeRun.click(HomeRun.row((RecyclerView) main.findViewById((Integer) l[8]), 0));
            BaseFragment fromHome = HomeRun.top(main);
            // The goods type a home row passes must equal the list's own type in column 4.
            assertEquals(l[4], fromHome.getArguments().getInt("goods_type"));
            fromHome.pop();
            HomeRun.settle();
            // opened with the network slow: home's cached page comes first and its footer asks for more
            synchronized (AppRun.backend()) {
                HomeRun.click(main.findViewById((Integer) l[0]));
                HomeRun.row((RecyclerView) HomeRun.top(main).getView().findViewById((Integer) l[1]), 0);
            }
            // With the monitor released, the held replies complete here.
            HomeRun.settle();
            BaseFragment list = HomeRun.top(main);
            assertTrue(HomeRun.texts(list).containsAll(Arrays.asList((String) l[6], (String) l[7])));
            // the two goods, each once, and the footer
            assertEquals(3, ((RecyclerView) list.getView().findViewById((Integer) l[1])).getAdapter().getItemCount());
            HomeRun.click(list.getView().findViewById((Integer) l[2]));
            BaseFragment rules = HomeRun.top(main);
            assertTrue(rules instanceof WebViewFragment);
            String url = shadowOf((WebView) rules.getView().findViewById(R.id.wv_content)).getLastLoadedUrl();
            // Each rules link loads a URL that ends in its rule type from column 3.
            assertTrue(url, url.endsWith("rule?ruleType=" + l[3]));
            rules.pop();
            HomeRun.settle();
            // Row 0 is laid out again after the rules page closes, and the list's texts must then
            // include the base_list_no_more string.
            View first = HomeRun.row((RecyclerView) list.getView().findViewById((Integer) l[1]), 0);
            assertTrue(HomeRun.texts(list).contains(main.getString(R.string.base_list_no_more)));
            HomeRun.click(first);
            BaseFragment goods = HomeRun.top(main);
            assertTrue(goods instanceof GoodsDetailFragment);
            assertEquals(l[4], goods.getArguments().getInt("goods_type"));
            // The id travels under the list's own key from column 5 and must be positive.
            assertTrue(goods.getArguments().getInt((String) l[5]) > 0);
            goods.pop();
            HomeRun.settle();
            // The list is popped before the countdown check, so the check reads a row that is no
            // longer on screen.
            list.pop();
            HomeRun.settle();
            if (l[1].equals(R.id.rv_spell_group)) {
                // the group countdowns stop with the list
                TextView seconds = first.findViewById(R.id.groupSeconds);
                String shown = seconds.getText().toString();
                // Waits 2.5 s of real time and then advances the looper, so a countdown driven by
                // either clock would have changed the text.
                Thread.sleep(2500);
                HomeRun.settle();
                assertEquals(shown, seconds.getText().toString());
            }
        }
    }

    @Test
    public void storeListsShowTheStoresActivitiesAndBargainAsksForLogin() throws Exception {
        Activity main = HomeRun.main(true);
        Bundle store = new Bundle();
        store.putInt("store_id", 2);
        // A bundle with store_id 2 scopes the group-buy list, and posting the event opens it on
        // top without a home tile.
        RxBus.getDefault().post(new StartBrotherEvent(GroupBuyFragment.Companion.newInstance(store)));
        HomeRun.settle();
        List<String> texts = HomeRun.texts(HomeRun.top(main));
        assertTrue(texts.contains("赤霞珠干红 750ml"));
        // 绍兴花雕 十年陈 is in the home group list's table entry but must be absent from this store's
        // list.
        assertFalse(texts.contains("绍兴花雕 十年陈"));

        RxBus.getDefault().post(new StartBrotherEvent(BargainListFragment.Companion.newInstance(store)));
        HomeRun.settle();
        BaseFragment bargains = HomeRun.top(main);
        texts = HomeRun.texts(bargains);
        assertTrue(texts.contains("霞多丽干白 750ml"));
        assertFalse(texts.contains("剑南春 52度 500ml"));
        // No login happened in this test, and clicking a bargain row starts LoginActivity.
        HomeRun.click(HomeRun.row((RecyclerView) bargains.getView().findViewById(R.id.rv_bargain_list), 0));
        assertEquals("com.solrarix.mall.liquor.ui.LoginActivity", shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
