/*
 * Shows a bottom dialog with one NumberPicker whose wheel labels are the VALUES entries. Confirm
 * hands the listener the picker's current index. Dismissing after confirm is left to the listener,
 * and cancel calls cancel().
 */
package com.solrarix.mall.liquor.widget.pickview;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import com.solrarix.mall.liquor.R;
import com.solrarix.mall.liquor.dialog.BaseDialog;

/**
 * Bottom picker of the nearby distance: 1km to 5km or all. Confirm reports the chosen index
 * (0 to 5, 5 meaning all); cancel cancels the dialog.
 */
public class NumPicker extends BaseDialog {
    /**
     * The array order defines the indices the listener receives, so inserting a label shifts every
     * index after it.
     */
    private static final String[] VALUES = {"1km", "2km", "3km", "4km", "5km", "全部"};
    private NumberPicker mPicker;
    private OnComfirmListener mListener;

    public interface OnComfirmListener {
        void onComfirm(int index);
    }

    public NumPicker(Context context) {
        // Full width with wrapped height, pinned to the bottom of the window.
        super(context, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
    }

    @Override
    public void setView() {
        mPicker = (NumberPicker) findViewById(R.id.np_num_picker);
        mPicker.setDisplayedValues(VALUES);
        mPicker.setMinValue(0);
        // The maximum is length - 1 = 5, so the picker's value is an index into VALUES.
        mPicker.setMaxValue(VALUES.length - 1);
        // With wrapping off, the wheel stops at both ends instead of rolling from the last label
        // back to 1km.
        mPicker.setWrapSelectorWheel(false);
        findViewById(R.id.tv_num_picker_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        findViewById(R.id.tv_num_picker_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // getValue returns the index, not the label, because the displayed values span
                    // min 0 to max 5.
                    mListener.onComfirm(mPicker.getValue());
                }
            }
        });
    }

    @Override
    public int layoutID() {
        return R.layout.dialog_num_picker;
    }

    public void setOnComfirmListener(OnComfirmListener listener) {
        mListener = listener;
    }
}
