// Stand-in for the AMap location SDK's AMapLocationClient: each startLocation reports one fix, on the main thread,
// at the position of the system properties mall.location.lat / mall.location.lng (default: central Chengdu),
// with city from mall.location.city or else from the nearest POI of the local data file, which also names the place.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LocalPoiStore;

public class AMapLocationClient {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            if (listener != null) listener.onLocationChanged(currentFix(option.isNeedAddress()));
        }
    };

    public AMapLocationClient(Context context) {
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void unRegisterLocationListener(AMapLocationListener listener) {
        if (this.listener == listener) this.listener = null;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        if (option != null) this.option = option;
    }

    public void startLocation() {
        handler.removeCallbacks(report);
        handler.post(report);
    }

    public void stopLocation() {
        handler.removeCallbacks(report);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    static AMapLocation currentFix(boolean withAddress) {
        AMapLocation fix = new AMapLocation("lbs");
        double lat = Double.parseDouble(System.getProperty("mall.location.lat", "30.6570"));
        double lng = Double.parseDouble(System.getProperty("mall.location.lng", "104.0660"));
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setAccuracy(30f);
        fix.setTime(System.currentTimeMillis());
        LocalPoiStore.Poi p = LocalPoiStore.nearest(lat, lng);
        fix.city = System.getProperty("mall.location.city", p != null && p.distanceTo(lat, lng) <= 50000 ? p.city : "");
        if (withAddress && p != null && p.distanceTo(lat, lng) <= 1000) {
            fix.province = p.province;
            fix.district = p.district;
            fix.address = p.area() + p.address;
            fix.poiName = p.name;
        }
        return fix;
    }
}
