/*
 * Confirm dialog built on BaseDialog. setView binds the title and message views and routes both
 * buttons to onClick. onClick forwards each click to the listener. The setters return the dialog,
 * so calls can be chained.
 */
package com.solrarix.mall.liquor.widget;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.solrarix.mall.liquor.dialog.BaseDialog;
import com.solrarix.mall.liquor.R;

/**
 * Confirm dialog: a title, a message and confirm/cancel buttons reported to the listener.
 */
public class CommonDialog extends BaseDialog implements View.OnClickListener {
    private TextView mTitle;
    private TextView mMessage;
    private OnClickBottomListener mListener;

    public interface OnClickBottomListener {
        void onPositiveClick();

        void onNegtiveClick();
    }

    public CommonDialog(Context context) {
        super(context);
    }

    @Override
    public void setView() {
        // setTitle and setMessage write to these fields, so they must be called after setView has
        // bound them.
        mTitle = (TextView) findViewById(R.id.tv_common_dialog_title);
        mMessage = (TextView) findViewById(R.id.tv_common_dialog_message);
        findViewById(R.id.tv_common_dialog_positive).setOnClickListener(this);
        findViewById(R.id.tv_common_dialog_negative).setOnClickListener(this);
    }

    @Override
    public int layoutID() {
        return R.layout.dialog_common_confirm;
    }

    public CommonDialog setTitle(String title) {
        mTitle.setText(title);
        return this;
    }

    public CommonDialog setMessage(String message) {
        mMessage.setText(message);
        return this;
    }

    public CommonDialog setOnClickBottomListener(OnClickBottomListener listener) {
        mListener = listener;
        return this;
    }

    @Override
    public void onClick(View v) {
        // Without a listener the button clicks do nothing.
        if (mListener == null) {
            return;
        }
        // Any click that is not on the positive button is reported as negative.
        if (v.getId() == R.id.tv_common_dialog_positive) {
            mListener.onPositiveClick();
        } else {
            mListener.onNegtiveClick();
        }
    }
}
