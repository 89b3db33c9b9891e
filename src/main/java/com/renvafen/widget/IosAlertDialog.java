/*
 * Alert dialog built in order: builder() inflates the layout and creates the dialog, the setters
 * fill it, and show() displays it. Every setter uses views that stay null until builder() runs.
 * Buttons keep the layout's state until set.
 */
package com.renvafen.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.renvafen.common.R;

/** iOS-style alert: optional title, message and up to two buttons; a button dismisses it. */
public class IosAlertDialog {
    private final Context context;
    private Dialog dialog;
    private TextView tvTitle, tvMsg, btnNeg, btnPos;
    private View line;

    public IosAlertDialog(Context context) {
        this.context = context;
    }

    public IosAlertDialog builder() {
        View view = LayoutInflater.from(context).inflate(R.layout.renvafen_ios_alert_dialog, null);
        tvTitle = (TextView) view.findViewById(R.id.ios_alert_title);
        tvMsg = (TextView) view.findViewById(R.id.ios_alert_msg);
        btnNeg = (TextView) view.findViewById(R.id.ios_alert_negative);
        btnPos = (TextView) view.findViewById(R.id.ios_alert_positive);
        line = view.findViewById(R.id.ios_alert_line);
        // AlertDialogStyle is shared with IosLoadingDialog.
        dialog = new Dialog(context, R.style.AlertDialogStyle);
        dialog.setContentView(view);
        return this;
    }

    public IosAlertDialog setTitle(String title) {
        tvTitle.setText(title);
        // An empty or null title hides the title row, leaving the message alone.
        tvTitle.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        return this;
    }

    public IosAlertDialog setMsg(String msg) {
        tvMsg.setText(msg);
        return this;
    }

    public IosAlertDialog setNegativeButton(String text, View.OnClickListener listener) {
        return setButton(btnNeg, text, listener);
    }

    public IosAlertDialog setPositiveButton(String text, View.OnClickListener listener) {
        return setButton(btnPos, text, listener);
    }

    private IosAlertDialog setButton(TextView button, String text, final View.OnClickListener listener) {
        button.setText(text);
        // show() counts the visible buttons when deciding on the divider, so making a button
        // visible here is what it sees.
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the listener runs, and a null listener just closes it,
                // as showNoNetDialog does for its negative button.
                dialog.dismiss();
                if (listener != null) listener.onClick(v);
            }
        });
        return this;
    }

    public IosAlertDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public void show() {
        // The divider between buttons appears only when both are visible, decided at show time; a
        // dialog with only a positive button shows no divider.
        boolean both = btnNeg.getVisibility() == View.VISIBLE && btnPos.getVisibility() == View.VISIBLE;
        line.setVisibility(both ? View.VISIBLE : View.GONE);
        dialog.show();
    }
}
