/*
 * Holds process-wide state: the application instance, the activity most recently created or
 * resumed, and a last-known location (latitude, longitude, city, place name) that other code sets
 * and reads through plain getters and setters. onCreate publishes the instance first, then
 * initialises the LiteDao ORM and the chat helper, then registers lifecycle callbacks that track
 * the front activity. Both static getInstance methods return the same field, which stays null
 * until onCreate runs.
 */
package com.solrarix.mall.liquor;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.renvafen.litedao.LiteDao;
import com.solrarix.mall.liquor.hxhelp.ChatManageHelper;

/**
 * App-wide state (the last location, the activity in front) and the set-up of the ORM and chat.
 */
public class MallApplication extends Application {
    /**
     * Assigned in onCreate, so a read before the application is created yields null.
     */
    public static MallApplication instance;
    /**
     * Set on create and on resume, and cleared only when that same activity is destroyed; it can
     * be null.
     */
    private Activity currentActivity;
    private double latitude;
    private double longitude;
    private String userCity;
    private String poiName;

    public static MallApplication getInstance() {
        return instance;
    }

    /** Kotlin-style access from Java callers. */
    public static final class Companion {
        public static MallApplication getInstance() {
            return instance;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the initialisers so that anything they run can already reach the app through
        // getInstance.
        instance = this;
        LiteDao.initialize(this);
        ChatManageHelper.getInstance().init(this);
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                currentActivity = activity;
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                currentActivity = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // The identity check keeps a newer front activity: if B resumed before A is
                // destroyed, A's destruction leaves B in place.
                if (currentActivity == activity) currentActivity = null;
            }
        });
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getUserCity() {
        return userCity;
    }

    public void setUserCity(String userCity) {
        this.userCity = userCity;
    }

    public String getPoiName() {
        return poiName;
    }

    public void setPoiName(String poiName) {
        this.poiName = poiName;
    }
}
