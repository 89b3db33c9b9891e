/*
 * Walks the store search from the home search bar. It checks the hot tags on open, a word that
 * finds nothing and a word typed into the results page's own field. It then sorts by comment,
 * opens a store and comes back, and reopens the page to read and clear the history. The results
 * view survives the trip to the store page, so the RecyclerView read earlier is still the one the
 * later search fills.
 */
package com.solrarix.mall.liquor.home;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.renvafen.fragmentation.BaseFragment;
import com.solrarix.mall.liquor.AppRun;
import com.solrarix.mall.liquor.R;
import com.solrarix.mall.liquor.ui.mall.MallSearchFragment;
import com.solrarix.mall.liquor.ui.mall.StoreHomeFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Hot tags, search results with sort, a second word on the results page, the local history and its clearing;
 * an unknown word finds nothing. */
@RunWith(RobolectricTestRunner.class)
public class MallSearchTest {
    @BeforeClass
    public static void server() throws Exception {
        AppRun.startServer();
    }

    /**
     * Collects the texts under every child of a tag flow layout, so each tag's label becomes one
     * entry.
     */
    private static List<String> tags(BaseFragment page, int flow) {
        ViewGroup group = page.getView().findViewById(flow);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) out.addAll(AppRun.texts(group.getChildAt(i)));
        return out;
    }

    private static String store(RecyclerView results, int position) {
        return ((TextView) HomeRun.row(results, position).findViewById(R.id.tv_store_name)).getText().toString();
    }

    /**
     * Takes the field id because the page has two inputs: the first search uses et_search_goods,
     * and later ones use the results view's et_search_result.
     */
    private static void search(BaseFragment page, int field, String keyword) {
        EditText text = page.getView().findViewById(field);
        text.setText(keyword);
        text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        HomeRun.settle();
    }

    @Test
    public void searchStoresKeepHistoryAndClearIt() throws Exception {
        Activity main = HomeRun.main(true);
        HomeRun.click(main.findViewById(R.id.ll_search_bar));
        BaseFragment page = HomeRun.top(main);
        assertTrue(page instanceof MallSearchFragment);
        assertTrue(tags(page, R.id.fl_search_hot).containsAll(Arrays.asList("茅台", "红酒", "精酿")));

        search(page, R.id.et_search_goods, "啤酒花园");
        // The results view shows even with no match, carrying the 暂无结果 text instead of rows.
        assertEquals(View.VISIBLE, page.getView().findViewById(R.id.ll_search_result).getVisibility());
        assertTrue(HomeRun.texts(page).contains("暂无结果"));

        search(page, R.id.et_search_result, "酒");
        RecyclerView results = page.getView().findViewById(R.id.rv_search_result);
        assertEquals("宽窄巷子白酒馆", store(results, 0));
        assertEquals("高新区红酒坊", store(results, 1));
        // Sorting by comment keeps 宽窄巷子白酒馆 at position 0.
        HomeRun.click(page.getView().findViewById(R.id.tv_sort_comment));
        assertEquals("宽窄巷子白酒馆", store(results, 0));
        HomeRun.click(HomeRun.row(results, 1));
        BaseFragment store = HomeRun.top(main);
        assertTrue(store instanceof StoreHomeFragment);
        // Row 1 after the sort opens store id 2.
        assertEquals(2, store.getArguments().getInt("store_id"));
        store.pop();
        HomeRun.settle();
        // Back from the store, the results view with its sort bar is still showing, and the next
        // word goes into its field.
        assertEquals(View.VISIBLE, page.getView().findViewById(R.id.ll_result_sort).getVisibility());
        search(page, R.id.et_search_result, "红酒");
        assertEquals("高新区红酒坊", store(results, 0));

        // Leaving and reopening the page shows the history was kept, with both earlier words, 酒
        // and 啤酒花园, listed.
        page.pop();
        HomeRun.settle();
        HomeRun.click(main.findViewById(R.id.ll_search_bar));
        page = HomeRun.top(main);
        assertTrue(tags(page, R.id.fl_search_history).containsAll(Arrays.asList("酒", "啤酒花园")));
        // The clear icon opens a confirmation dialog, and the history hides after that dialog's
        // positive button is clicked.
        HomeRun.click(page.getView().findViewById(R.id.iv_clear_history));
        Dialog confirm = ShadowDialog.getLatestDialog();
        HomeRun.click(confirm.findViewById(R.id.ios_alert_positive));
        assertEquals(View.GONE, page.getView().findViewById(R.id.fl_search_history).getVisibility());
    }
}
