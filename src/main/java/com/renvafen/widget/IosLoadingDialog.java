/*
 * builder() creates the dialog with the loading layout; show, isShowing and dismiss then act on
 * that same instance, so builder() must run first.
 */
package com.renvafen.widget;

import android.app.Dialog;
import android.content.Context;

import com.renvafen.common.R;

/** A spinner dialog, built once and shown or dismissed as needed. */
public class IosLoadingDialog {
    private final Context context;
    private Dialog dialog;

    public IosLoadingDialog(Context context) {
        this.context = context;
    }

    public IosLoadingDialog builder() {
        dialog = new Dialog(context, R.style.AlertDialogStyle);
        dialog.setContentView(R.layout.renvafen_ios_loading_dialog);
        // Outside taps do not close it; the back key still can, since cancelable is left at its
        // default.
        dialog.setCanceledOnTouchOutside(false);
        return this;
    }

    public void show() {
        dialog.show();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
