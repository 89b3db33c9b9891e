/*
 * Wraps one PopupWindow as wide as its window and as tall as its content, with outside taps and
 * focus enabled. show() either drops it below the anchor or centres it on root's window.
 */
package com.renvafen.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/** A full-width popup placed against an anchor view. Direction 1 = below the anchor. */
public class CommonPopup {
    private final PopupWindow popup;
    private int direction = 1;

    public CommonPopup(Context context) {
        popup = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A transparent background drawable lets outside touches close the popup on older Android
        // versions.
        popup.setBackgroundDrawable(new ColorDrawable(0));
        popup.setOutsideTouchable(true);
        popup.setFocusable(true);
    }

    public CommonPopup setContentView(View view) {
        popup.setContentView(view);
        return this;
    }

    /** 1 fades, any other non-zero code uses the dialog animation. */
    public CommonPopup setAnimStyle(int style) {
        // 0 gives no animation at all.
        popup.setAnimationStyle(style == 0 ? 0 : style == 1 ? android.R.style.Animation_Toast : android.R.style.Animation_Dialog);
        return this;
    }

    public CommonPopup setPreferredDirection(int direction) {
        this.direction = direction;
        return this;
    }

    public void show(View root, View anchor) {
        if (direction == 1) {
            popup.showAsDropDown(anchor);
        } else {
            // Any direction but 1 ignores the anchor; root only supplies the window to show in.
            popup.showAtLocation(root, Gravity.CENTER, 0, 0);
        }
    }

    public boolean isShowing() {
        return popup.isShowing();
    }

    public void dismiss() {
        popup.dismiss();
    }
}
