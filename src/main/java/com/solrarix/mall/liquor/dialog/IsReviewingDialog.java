/*
 * Shows a centered dialog, sized to its content, with a single confirm button whose tap is passed
 * to IsReviewingBtnClickListener.onConfirmBtnClicked(). The dialog does not close itself on that
 * tap, so the listener must call dismiss() if it should go away.
 */
package com.solrarix.mall.liquor.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solrarix.mall.liquor.R;

public class IsReviewingDialog extends BaseDialog implements View.OnClickListener{

    TextView btnConfirmIsReviewing;
    private Context mContext;
    private IsReviewingBtnClickListener mListener;

    public IsReviewingDialog(Context context) {
        // Same size and gravity as BaseDialog's default, but passed explicitly.
        super(context, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        mContext = mContext;
    }

    @Override
    public void setView() {
        // Cancels the animation the base constructor just set, so the dialog appears and
        // disappears without one.
        getWindow().setWindowAnimations(0);
        btnConfirmIsReviewing = (TextView) findViewById(R.id.btnConfirmIsReviewing);
        btnConfirmIsReviewing.setOnClickListener(this);
    }

    @Override
    public int layoutID() {
        return R.layout.dialog_isreviewing_layout;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btnConfirmIsReviewing:
                if (mListener != null){
                    mListener.onConfirmBtnClicked();
                }
                break;
        }
    }
    /**
     * Until this is called, the confirm tap does nothing; passing null restores that state.
     */
    public void setReviewingBtnOnClickListener(IsReviewingBtnClickListener listener){
        mListener = listener;
    }
    public interface IsReviewingBtnClickListener{
        public void onConfirmBtnClicked();
    }
}
