/*
 * Shows a centered, full-width dialog with entries for the user and privacy policies and agree and
 * decline buttons. Each tap is forwarded to one method of the nested CameraBtnClickListener, which
 * is a separate type from the same-named interface in UploadPicDialog. The dialog stays cancelable
 * by back key and outside touch, so it can close without onAgree() or onNoAgree() ever being
 * called. onClick itself never dismisses it.
 */
package com.solrarix.mall.liquor.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solrarix.mall.liquor.R;

public class PolicyDialog extends BaseDialog implements View.OnClickListener{

    TextView userPolicyDialog;
    TextView privacyPolicyDialog;
    TextView noAgree;
    TextView agree;

    private Context mContext;
    private CameraBtnClickListener mListener;

    public PolicyDialog(Context context) {
        // MATCH_PARENT width with Gravity.CENTER stretches the dialog across the screen at its
        // vertical middle.
        super(context,ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        this.mContext = mContext;
    }

    @Override
    public void setView() {
        // Clears the enter/exit animation the base constructor set.
        getWindow().setWindowAnimations(0);
        userPolicyDialog = (TextView) findViewById(R.id.userPolicyDialog);
        privacyPolicyDialog = (TextView) findViewById(R.id.privacyPolicyDialog);
        noAgree = (TextView) findViewById(R.id.noAgree);
        agree = (TextView) findViewById(R.id.agree);
        userPolicyDialog.setOnClickListener(this);
        privacyPolicyDialog.setOnClickListener(this);
        noAgree.setOnClickListener(this);
        agree.setOnClickListener(this);
    }

    @Override
    public int layoutID() {
        return R.layout.item_policy_layout;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // The two policy entries only notify the listener; anything that should follow the tap
            // is left to it.
            case R.id.userPolicyDialog:
                if (mListener != null){
                    mListener.onUserPolicyClicked();
                }
                break;
            case R.id.privacyPolicyDialog:
                if (mListener != null){
                    mListener.onPrivacyPolicyClicked();
                }
                break;
            case R.id.noAgree:
                if (mListener != null){
                    mListener.onNoAgree();
                }
                break;
            case R.id.agree:
                if (mListener != null){
                    mListener.onAgree();
                }
                break;
        }
    }

    /**
     * A later call replaces the earlier listener; null silences every button.
     */
    public void setOnCameraBtnClickListener(CameraBtnClickListener listener){
        mListener = listener;
    }

    public interface CameraBtnClickListener{
        public void onUserPolicyClicked();
        public void onPrivacyPolicyClicked();
        public void onNoAgree();
        public void onAgree();
    }
}
