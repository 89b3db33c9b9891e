/*
 * Covers the home tab's location label. Logged out, a click starts the login activity and the home
 * stays on top; logged in with location refused, a click opens the city page. There the header's
 * relocate text first fails. After the permission is granted and a position is set through system
 * properties, it shows the progress text and then the located city; with the properties cleared,
 * it falls back to 成都市. Finally, an address search tip moves the home label and the store order to
 * the picked place.
 */
package com.solrarix.mall.liquor.home;

import android.Manifest;
import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.renvafen.fragmentation.BaseFragment;
import com.solrarix.mall.liquor.AppRun;
import com.solrarix.mall.liquor.R;
import com.solrarix.mall.liquor.ui.address.SelectCityFragment;
import com.solrarix.mall.liquor.ui.main.MainFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The location label asks a logged-out user to log in; logged in, 重新定位 fails while location is refused, then locates again, and a picked place moves the home page there. */
@RunWith(RobolectricTestRunner.class)
public class SelectCityTest {
    @BeforeClass
    public static void server() throws Exception {
        AppRun.startServer();
    }

    /**
     * Text of the TextView with the given id under root.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void loggedOutLabelOpensLogin() throws Exception {
        Activity main = HomeRun.main(true);
        HomeRun.click(main.findViewById(R.id.tv_location_name));
        assertTrue(HomeRun.top(main) instanceof MainFragment);
        assertEquals("com.solrarix.mall.liquor.ui.LoginActivity", shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pickedPlaceMovesTheHomePage() throws Exception {
        AppRun.login("13800000001", "123456");
        Activity main = HomeRun.main(false);
        HomeRun.click(main.findViewById(R.id.tv_location_name));
        BaseFragment page = HomeRun.top(main);
        assertTrue(page instanceof SelectCityFragment);
        // The page's root view, kept because the steps below read several of its fields.
        View root = page.getView();
        // Before any relocation, the page already lists the address 春熙路3栋2单元101.
        assertTrue(HomeRun.texts(page).contains("春熙路3栋2单元101"));

        HomeRun.click(root.findViewById(R.id.ll_select_city));
        assertEquals(View.VISIBLE, root.findViewById(R.id.fl_select_city).getVisibility());
        ListView cities = root.findViewById(R.id.lv_select_city);
        assertTrue(cities.getAdapter().getCount() > 2);
        // Builds the list's header row from the adapter with no view to reuse, and the clicks and
        // asserts below all go to this same view.
        View header = cities.getAdapter().getView(0, null, cities);
        TextView again = header.findViewById(R.id.tv_again_location);
        // location refused: relocating fails; allowed in the settings, it is asked for again and locates
        HomeRun.click(again);
        assertEquals("定位失败", again.getText().toString());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // These system properties give the position to locate at; they are JVM-wide, so they are
        // cleared once the check is done.
        System.setProperty("mall.location.lat", "31.2317");
        System.setProperty("mall.location.lng", "121.4752");
        // performClick without settling shows 定位中... at once, and the result appears only after
        // the looper runs.
        again.performClick();
        assertEquals("定位中...", again.getText().toString());
        HomeRun.settle();
        // Located at the given position, the text returns to 重新定位, and the header city, the chosen
        // city and the first address all follow the fix.
        assertEquals("重新定位", again.getText().toString());
        assertEquals("上海市", text(header, R.id.tv_location_city));
        assertEquals("上海市", text(root, R.id.tv_select_city));
        assertEquals("人民广场", text(HomeRun.row((RecyclerView) root.findViewById(R.id.rv_my_address), 0), R.id.tv_location_name));
        System.clearProperty("mall.location.lat");
        System.clearProperty("mall.location.lng");
        // With the properties cleared, relocating gives 成都市 again.
        HomeRun.click(again);
        assertEquals("成都市", text(header, R.id.tv_location_city));
        HomeRun.click(root.findViewById(R.id.ll_select_city));

        ((EditText) root.findViewById(R.id.et_search_city)).setText("环球");
        // Settling lets the typed text produce address tips in rv_search_address.
        HomeRun.settle();
        RecyclerView tips = root.findViewById(R.id.rv_search_address);
        assertEquals(View.VISIBLE, tips.getVisibility());
        // Picking the first tip closes the page and returns to the home tab.
        HomeRun.click(HomeRun.row(tips, 0));
        assertTrue(HomeRun.top(main) instanceof MainFragment);
        assertEquals("环球中心", text(main.getWindow().getDecorView(), R.id.tv_location_name));
        RecyclerView stores = main.findViewById(R.id.rv_discover_store);
        // From the picked place, 高新区红酒坊 is the store at position 1, where LocationTest's default
        // fix puts 春熙路旗舰店.
        assertEquals("高新区红酒坊", text(HomeRun.row(stores, 1), R.id.tv_title));
    }
}
