/*
 * Runs the store map from the home screen against the test server, which is started once for the
 * class. The test opens the map page and expects three markers on it. It checks that the zoom-in
 * button raises the camera zoom. It then clicks the third marker, reads its popup title and
 * follows the popup's button to the store page, which must receive store 2.
 */
package com.solrarix.mall.liquor.home;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.renvafen.fragmentation.BaseFragment;
import com.solrarix.mall.liquor.AppRun;
import com.solrarix.mall.liquor.R;
import com.solrarix.mall.liquor.ui.mall.StoreHomeFragment;
import com.solrarix.mall.liquor.ui.mall.StoreMapFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The store map puts a marker per store; a marker's popup opens its store; zoom buttons move the camera. */
@RunWith(RobolectricTestRunner.class)
public class StoreMapTest {
    @BeforeClass
    public static void server() throws Exception {
        AppRun.startServer();
    }

    @Test
    public void markersOpenTheirStores() throws Exception {
        Activity main = HomeRun.main(true);
        HomeRun.click(main.findViewById(R.id.tv_store_map));
        StoreMapFragment page = (StoreMapFragment) HomeRun.top(main);
        AMap map = ((MapView) page.getView().findViewById(R.id.mapView)).getMap();
        List<Marker> markers = map.getMapScreenMarkers();
        assertEquals(3, markers.size());

        // The zoom is read before the click so that the assertion shows the button itself raised
        // it; an equal zoom fails.
        float zoom = map.getCameraPosition().zoom;
        HomeRun.click(page.getView().findViewById(R.id.iv_zoom_big));
        assertTrue(map.getCameraPosition().zoom > zoom);

        Marker marker = markers.get(2);
        // The marker click is handed straight to the fragment's handler rather than coming from a
        // map touch, and the handler is expected to open the marker's info window.
        page.onMarkerClick(marker);
        assertTrue(marker.isInfoWindowShown());
        // The popup view comes from the map's info window adapter for this marker, and its title
        // and to-store button are read from that view.
        View popup = map.getInfoWindowAdapter().getInfoWindow(marker);
        assertEquals("高新区红酒坊", ((TextView) popup.findViewById(R.id.tv_title)).getText().toString());
        HomeRun.click(popup.findViewById(R.id.tv_to_store));
        BaseFragment store = HomeRun.top(main);
        assertTrue(store instanceof StoreHomeFragment);
        // The store page carries its store as the int argument "store_id"; the marker at index 2
        // is expected to open store 2.
        assertEquals(2, store.getArguments().getInt("store_id"));
    }
}
