/*
 * Opens two category tiles from the home tab and reads the store list each one shows. The liquor
 * tile lists its title and its stores, with 春熙路旗舰店 first and 高新区红酒坊 left out. The features tile
 * shows its title and no 春熙路旗舰店.
 */
package com.solrarix.mall.liquor.home;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;
import android.view.View;

import com.renvafen.fragmentation.BaseFragment;
import com.solrarix.mall.liquor.AppRun;
import com.solrarix.mall.liquor.R;
import com.solrarix.mall.liquor.ui.mall.StoreListFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A category tile lists the stores of its type; a category without stores lists none. */
@RunWith(RobolectricTestRunner.class)
public class StoreListTest {
    @BeforeClass
    public static void server() throws Exception {
        AppRun.startServer();
    }

    @Test
    public void categoryTilesListTheirStores() throws Exception {
        Activity main = HomeRun.main(true);
        HomeRun.click(main.findViewById(R.id.liquorPub));
        BaseFragment top = HomeRun.top(main);
        assertTrue(top instanceof StoreListFragment);
        assertTrue(HomeRun.texts(top).containsAll(Arrays.asList("白酒小馆", "春熙路旗舰店", "宽窄巷子白酒馆")));
        assertFalse(HomeRun.texts(top).contains("高新区红酒坊"));
        RecyclerView list = top.getView().findViewById(R.id.rv_store_list);
        // Row 0 is laid out through HomeRun.row before its title is read, so 春熙路旗舰店 must be the
        // first store in the list.
        assertEquals("春熙路旗舰店", ((TextView) HomeRun.row(list, 0).findViewById(R.id.tv_title)).getText().toString());
        // Pops and settles so the home tab is on top again before the next tile is clicked.
        top.pop();
        HomeRun.settle();

        HomeRun.click(main.findViewById(R.id.featuresPub));
        top = HomeRun.top(main);
        assertTrue(HomeRun.texts(top).contains("特色小馆"));
        // The absence of 春熙路旗舰店 shows the features list did not carry over the liquor category's
        // stores.
        assertFalse(HomeRun.texts(top).contains("春熙路旗舰店"));
    }
}
