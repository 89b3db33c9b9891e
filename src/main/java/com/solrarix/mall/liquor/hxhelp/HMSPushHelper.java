package com.solrarix.mall.liquor.hxhelp;

import android.app.Activity;

/**
 * Huawei push: there is no push service on this host, so it is never used and asks for no token.
 */
public class HMSPushHelper {
    private static final HMSPushHelper INSTANCE = new HMSPushHelper();

    public static HMSPushHelper getInstance() {
        return INSTANCE;
    }

    public boolean isUseHMSPush() {
        return false;
    }

    public void getHMSToken(Activity activity) {
    }
}
