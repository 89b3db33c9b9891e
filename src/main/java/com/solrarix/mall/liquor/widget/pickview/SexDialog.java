/*
 * Shows a bottom dialog with four options and sends each click to a single listener method. With
 * no listener set, clicks do nothing, and no branch dismisses the dialog.
 */
package com.solrarix.mall.liquor.widget.pickview;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.solrarix.mall.liquor.R;
import com.solrarix.mall.liquor.dialog.BaseDialog;

/**
 * Bottom sheet to filter by sex: all, man, woman, or close.
 */
public class SexDialog extends BaseDialog implements View.OnClickListener {
    private SelectSexListener mListener;

    public interface SelectSexListener {
        void all();

        void man();

        void women();

        void close();
    }

    public SexDialog(Context context) {
        super(context, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
    }

    @Override
    public void setView() {
        findViewById(R.id.tv_sex_all).setOnClickListener(this);
        findViewById(R.id.tv_sex_man).setOnClickListener(this);
        findViewById(R.id.tv_sex_women).setOnClickListener(this);
        findViewById(R.id.tv_sex_close).setOnClickListener(this);
    }

    @Override
    public int layoutID() {
        return R.layout.dialog_sex_select;
    }

    /**
     * Despite its name, this sets the listener for all four buttons.
     */
    public void setOnbBtnClose(SelectSexListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Until a listener is set, taps are ignored, including close.
        if (mListener == null) {
            return;
        }
        int id = v.getId();
        if (id == R.id.tv_sex_all) {
            mListener.all();
        } else if (id == R.id.tv_sex_man) {
            mListener.man();
        } else if (id == R.id.tv_sex_women) {
            mListener.women();
        } else {
            // Any id not matched above lands here; setView registers only four views, so in
            // practice this is tv_sex_close.
            mListener.close();
        }
    }
}
