// Stand-in helper with no AMap counterpart: reads the POI data file amap_poi.json from the class path
// (stubs/src/main/resources); the search, geocoder and location stand-ins filter it instead of asking AMap's server.
package com.amap.api.services.core;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class LocalPoiStore {
    public static final class Poi {
        public final int index;
        public final String name, address, province, city, district;
        public final double lat, lng;

        Poi(int index, JSONObject o) {
            this.index = index;
            name = o.optString("name");
            address = o.optString("address");
            province = o.optString("province");
            city = o.optString("city");
            district = o.optString("district");
            lat = o.optDouble("lat");
            lng = o.optDouble("lng");
        }

        /** Province, city and district as AMap writes them ("浙江省杭州市拱墅区", "上海市黄浦区"). */
        public String area() {
            return (province.equals(city) ? "" : province) + city + district;
        }

        public float distanceTo(double latitude, double longitude) {
            return AMapUtils.calculateLineDistance(new LatLng(lat, lng), new LatLng(latitude, longitude));
        }

        public boolean inCity(String wanted) {
            if (wanted == null || wanted.isEmpty()) return true;
            String c = wanted.endsWith("市") ? wanted.substring(0, wanted.length() - 1) : wanted;
            return !c.isEmpty() && city.startsWith(c);
        }

        public boolean matches(String keyword) {
            return keyword == null || keyword.isEmpty() || name.contains(keyword) || address.contains(keyword);
        }

        public PoiItem toPoiItem() {
            PoiItem item = new PoiItem("poi" + index, new LatLonPoint(lat, lng), name, address);
            item.setProvinceName(province);
            item.setCityName(city);
            item.setAdName(district);
            return item;
        }
    }

    private static List<Poi> pois;

    private LocalPoiStore() {
    }

    public static synchronized List<Poi> all() {
        if (pois == null) {
            List<Poi> list = new ArrayList<>();
            try (InputStream in = LocalPoiStore.class.getResourceAsStream("/amap_poi.json")) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
                JSONArray array = new JSONArray(out.toString("UTF-8"));
                for (int i = 0; i < array.length(); i++) list.add(new Poi(i, array.getJSONObject(i)));
            } catch (Exception e) {
                throw new IllegalStateException("amap_poi.json not readable", e);
            }
            pois = Collections.unmodifiableList(list);
        }
        return pois;
    }

    public static Poi nearest(double latitude, double longitude) {
        Poi best = null;
        for (Poi p : all()) {
            if (best == null || p.distanceTo(latitude, longitude) < best.distanceTo(latitude, longitude)) best = p;
        }
        return best;
    }
}
