// Stand-in for the AMap search SDK's Inputtips: tips are the POIs of the local data file whose name or address
// holds the keyword (limited to the query's city when asked), delivered on the main thread with code 1000.
package com.amap.api.services.help;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.LocalPoiStore;

import java.util.ArrayList;
import java.util.List;

public class Inputtips {
    public interface InputtipsListener {
        void onGetInputtips(List<Tip> tips, int rCode);
    }

    private final InputtipsQuery query;
    private InputtipsListener listener;

    public Inputtips(Context context, InputtipsQuery query) {
        this.query = query;
    }

    public void setInputtipsListener(InputtipsListener listener) {
        this.listener = listener;
    }

    public void requestInputtipsAsyn() {
        final List<Tip> tips = new ArrayList<>();
        String keyword = query.getKeyword() == null ? "" : query.getKeyword().trim();
        for (LocalPoiStore.Poi p : LocalPoiStore.all()) {
            if (keyword.isEmpty() || !p.matches(keyword) || (query.getCityLimit() && !p.inCity(query.getCity()))) continue;
            Tip tip = new Tip();
            tip.setName(p.name);
            tip.setAddress(p.address);
            tip.setDistrict(p.area());
            tip.setPostion(new LatLonPoint(p.lat, p.lng));
            tips.add(tip);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onGetInputtips(tips, AMapException.CODE_AMAP_SUCCESS);
            }
        });
    }
}
