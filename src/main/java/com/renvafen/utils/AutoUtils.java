/*
 * Maps sizes from a fixed design canvas onto the real screen. It uses the metrics that setSize
 * records or, if setSize never ran, the system display metrics, read lazily on first use.
 */
package com.renvafen.utils;

import android.app.Activity;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Scales px values of a 750x1334 design to the screen. Inflated layouts are in dp, one dp being two
 * design px, so auto() rescales them all by the screen's width in dp over 375.
 */
public class AutoUtils {
    /**
     * Zero means not yet known; the getters then fill these from the system metrics, whose height
     * includes the status bar.
     */
    private static int displayWidth, displayHeight;
    private static float density;
    private static int designWidth = 750, designHeight = 1334;

    public static void setSize(Activity activity, boolean hasStatusBar, int designW, int designH) {
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        density = dm.density;
        displayWidth = dm.widthPixels;
        // Subtracting the status bar leaves only the height the content can use, so vertical
        // design values map onto that area.
        displayHeight = dm.heightPixels - (hasStatusBar ? StatusBarUtil.getStatusBarHeight(activity) : 0);
        designWidth = designW;
        designHeight = designH;
    }

    public static void auto(Activity activity) {
        auto(activity.findViewById(android.R.id.content));
    }

    public static void auto(View view) {
        if (view == null) return;
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp != null) {
            // Only positive sizes scale, because MATCH_PARENT and WRAP_CONTENT are negative
            // constants and stay untouched. Heights use the width factor too, so proportions hold
            // on any aspect ratio.
            if (lp.width > 0) lp.width = autoW(lp.width);
            if (lp.height > 0) lp.height = autoW(lp.height);
            if (lp instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
                mlp.leftMargin = autoW(mlp.leftMargin);
                mlp.rightMargin = autoW(mlp.rightMargin);
                mlp.topMargin = autoW(mlp.topMargin);
                mlp.bottomMargin = autoW(mlp.bottomMargin);
            }
            view.setLayoutParams(lp);
        }
        // Every view's padding is rescaled, so a view passed through auto twice is scaled twice;
        // each tree should go through once.
        view.setPadding(autoW(view.getPaddingLeft()), autoW(view.getPaddingTop()),
                autoW(view.getPaddingRight()), autoW(view.getPaddingBottom()));
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, autoW((int) tv.getTextSize()));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) auto(group.getChildAt(i));
        }
    }

    public static int getDisplayWidthValue(int px) {
        if (displayWidth == 0) displayWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
        return scale(px, displayWidth, designWidth);
    }

    public static int getDisplayHeightValue(int px) {
        if (displayHeight == 0) displayHeight = Resources.getSystem().getDisplayMetrics().heightPixels;
        return scale(px, displayHeight, designHeight);
    }

    /**
     * Worked example with the 750 design width: 100dp on a 1080px-wide, density-3 screen is 300px.
     * That becomes 200 design px, then 200*1080/750 = 288px.
     */
    private static int autoW(int px) {
        return getDisplayWidthValue(Math.round(px * 2 / density()));
    }

    private static float density() {
        if (density == 0) density = Resources.getSystem().getDisplayMetrics().density;
        return density;
    }

    private static int scale(int px, int display, int design) {
        if (px == 0) return 0;
        // The long product avoids int overflow. A non-zero result that truncates to 0 becomes 1 or
        // -1, so thin lines stay visible, e.g. 1*360/750.
        int value = (int) ((long) px * display / design);
        return value == 0 ? (px > 0 ? 1 : -1) : value;
    }
}
