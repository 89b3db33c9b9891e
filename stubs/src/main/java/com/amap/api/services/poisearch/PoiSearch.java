// Stand-in for the AMap search SDK's PoiSearch: filters the local POI data file by keyword and, with a bound,
// by distance from its centre (nearest first), then returns the asked page; async results come on the main thread.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.LocalPoiStore;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PoiSearch {
    public static class Query {
        private final String query;
        private int pageSize = 20;
        private int pageNum = 1;

        /**
         * The category argument is dropped in this stub, while AMap's query uses it to limit
         * results to those POI types.
         */
        public Query(String query, String ctgr) {
            this.query = query;
        }

        public int getPageSize() {
            return pageSize;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public int getPageNum() {
            return pageNum;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }
    }

    public static class SearchBound {
        private final LatLonPoint center;
        private final int radius;

        public SearchBound(LatLonPoint center, int radiusInMeters) {
            this.center = center;
            this.radius = radiusInMeters;
        }
    }

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }

    private static final String[] DIRECTIONS = {"北", "东北", "东", "东南", "南", "西南", "西", "西北"};
    private final Query query;
    private SearchBound bound;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public SearchBound getBound() {
        return bound;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public PoiResult searchPOI() {
        List<LocalPoiStore.Poi> found = new ArrayList<>();
        for (LocalPoiStore.Poi p : LocalPoiStore.all()) {
            if (p.matches(query.query) && (bound == null || p.distanceTo(lat(), lng()) <= bound.radius)) found.add(p);
        }
        if (bound != null) {
            Collections.sort(found, new Comparator<LocalPoiStore.Poi>() {
                @Override
                public int compare(LocalPoiStore.Poi a, LocalPoiStore.Poi b) {
                    return Float.compare(a.distanceTo(lat(), lng()), b.distanceTo(lat(), lng()));
                }
            });
        }
        ArrayList<PoiItem> page = new ArrayList<>();
        int from = (Math.max(1, query.pageNum) - 1) * query.pageSize;
        for (int i = from; i < found.size() && i < from + query.pageSize; i++) {
            PoiItem item = found.get(i).toPoiItem();
            if (bound != null) item.setDirection(direction(found.get(i)));
            page.add(item);
        }
        return new PoiResult(page);
    }

    public void searchPOIAsyn() {
        // Here the whole search runs on the main thread and the code is always 1000, whereas
        // AMap's asynchronous search works in the background, posts only the result to the main
        // thread, and can report error codes.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onPoiSearched(searchPOI(), AMapException.CODE_AMAP_SUCCESS);
            }
        });
    }

    private double lat() {
        return bound.center.getLatitude();
    }

    private double lng() {
        return bound.center.getLongitude();
    }

    private String direction(LocalPoiStore.Poi p) {
        double dx = (p.lng - lng()) * Math.cos(Math.toRadians(lat())), dy = p.lat - lat();
        double degrees = (Math.toDegrees(Math.atan2(dx, dy)) + 360) % 360;
        return DIRECTIONS[(int) Math.round(degrees / 45) % 8];
    }
}
