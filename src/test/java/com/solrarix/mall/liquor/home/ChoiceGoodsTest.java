/*
 * Drives the handpicked-goods page inside the launched app. It opens the page from the home tile
 * and toggles the price sort. It filters the list by keyword through the search field's editor
 * action, then opens a row's goods detail. Each step goes through HomeRun, which settles the main
 * looper after every click and lays rows out on demand, so the assertions read rows the page has
 * already bound.
 */
package com.solrarix.mall.liquor.home;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.renvafen.fragmentation.BaseFragment;
import com.solrarix.mall.liquor.AppRun;
import com.solrarix.mall.liquor.R;
import com.solrarix.mall.liquor.ui.mall.ChoiceGoodsFragment;
import com.solrarix.mall.liquor.ui.mall.GoodsDetailFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The handpicked goods, sorted by price, searched by keyword (a blank keyword searches nothing). */
@RunWith(RobolectricTestRunner.class)
public class ChoiceGoodsTest {
    /**
     * Runs AppRun.startServer once, before the first test of the class.
     */
    @BeforeClass
    public static void server() throws Exception {
        AppRun.startServer();
    }

    private static String name(RecyclerView list, int position) {
        return ((TextView) HomeRun.row(list, position).findViewById(R.id.tv_goods_name)).getText().toString();
    }

    /**
     * Types the keyword and fires the search action the soft keyboard would send, then settles so
     * the filtered rows are bound before the caller counts them.
     */
    private static void search(BaseFragment page, String keyword) {
        EditText field = page.getView().findViewById(R.id.et_search_goods);
        field.setText(keyword);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        HomeRun.settle();
    }

    @Test
    public void handpickedGoodsSortAndSearch() throws Exception {
        Activity main = HomeRun.main(true);
        HomeRun.click(main.findViewById(R.id.tv_choice_goods));
        BaseFragment page = HomeRun.top(main);
        assertTrue(page instanceof ChoiceGoodsFragment);
        RecyclerView list = page.getView().findViewById(R.id.rv_goods_list);
        // Four goods plus one extra row, so the adapter count is one more than the goods listed.
        assertEquals(4 + 1, list.getAdapter().getItemCount());

        HomeRun.click(page.getView().findViewById(R.id.ll_sort_price));
        assertEquals("赤霞珠干红 750ml", name(list, 0));
        assertEquals("飞天茅台 53度 500ml", name(list, 3));
        // A second click on the price header reverses the order: the item that was at position 3
        // moves to position 0.
        HomeRun.click(page.getView().findViewById(R.id.ll_sort_price));
        assertEquals("飞天茅台 53度 500ml", name(list, 0));

        search(page, "茅台");
        assertEquals(1 + 1, list.getAdapter().getItemCount());
        // The count stays at 1 + 1 from the 茅台 search, so the blank keyword leaves the filtered
        // list as it was.
        search(page, "   ");
        assertEquals(1 + 1, list.getAdapter().getItemCount());

        // Row 0 is the one match left by the search, and it opens the detail page with goods id 2
        // and type 6.
        HomeRun.click(HomeRun.row(list, 0));
        BaseFragment goods = HomeRun.top(main);
        assertTrue(goods instanceof GoodsDetailFragment);
        assertEquals(2, goods.getArguments().getInt("goods_id"));
        assertEquals(6, goods.getArguments().getInt("goods_type"));
    }
}
