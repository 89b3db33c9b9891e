/*
 * A bottom action sheet built in order: builder() inflates the layout, creates the dialog and
 * wires the cancel row. addSheetItem then appends rows, and show() displays the sheet. Every other
 * method uses items or dialog, which stay null until builder() runs. Any tap on a row or on cancel
 * closes the sheet.
 */
package com.renvafen.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvafen.common.R;

/** A bottom sheet of text items above a cancel row. */
public class ActionSheetDialog {
    public interface OnSheetItemClickListener {
        void onClick(int which);
    }

    private final Context context;
    private Dialog dialog;
    private LinearLayout items;

    public ActionSheetDialog(Context context) {
        this.context = context;
    }

    public ActionSheetDialog builder() {
        View view = LayoutInflater.from(context).inflate(R.layout.renvafen_action_sheet_dialog, null);
        items = (LinearLayout) view.findViewById(R.id.ios_sheet_items);
        dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
        view.findViewById(R.id.ios_sheet_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Setting the width to the screen's pixel width makes the sheet span the display rather
        // than wrap its content.
        dialog.setContentView(view, new ViewGroup.LayoutParams(context.getResources().getDisplayMetrics().widthPixels,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        Window window = dialog.getWindow();
        // Pins the window to the bottom-left, so the full-width sheet rises from the bottom edge.
        if (window != null) window.setGravity(Gravity.BOTTOM | Gravity.START);
        return this;
    }

    /** Items are numbered from 1 in the order they are added. */
    public ActionSheetDialog addSheetItem(String text, String color, final OnSheetItemClickListener listener) {
        // Counts rows already in the container, so on a fresh sheet the third added row reports 3.
        final int which = items.getChildCount() + 1;
        TextView item = new TextView(context);
        item.setText(text);
        item.setTextSize(17);
        item.setGravity(Gravity.CENTER);
        // color must be a string Color.parseColor accepts, such as "#FF0000"; anything else
        // throws.
        item.setTextColor(Color.parseColor(color));
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first means the sheet closes whatever the listener does afterwards.
                dialog.dismiss();
                if (listener != null) listener.onClick(which);
            }
        });
        // 48dp in pixels: 144px at density 3.
        int height = (int) (48 * context.getResources().getDisplayMetrics().density);
        items.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        return this;
    }

    public ActionSheetDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public void show() {
        dialog.show();
    }
}
