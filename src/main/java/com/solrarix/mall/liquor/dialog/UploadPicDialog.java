/*
 * Shows a full-width picker anchored to the bottom, with camera, picture and close buttons. Each
 * tap calls the matching UploadPicDialog.CameraBtnClickListener method if a listener is set. The
 * close button does not dismiss the dialog by itself, so onCloseClicked() must do it, while back
 * key and outside touch still cancel it through the base class.
 */
package com.solrarix.mall.liquor.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solrarix.mall.liquor.R;

public class UploadPicDialog extends BaseDialog implements View.OnClickListener{

    TextView btCamera;
    TextView btPic;
    TextView btCameraClose;

    private Context mContext;
    private CameraBtnClickListener mListener;

    public UploadPicDialog(Context context) {
        super(context,ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        this.mContext = mContext;
    }

    @Override
    public void setView() {
        // Overrides the base class's animation with none.
        getWindow().setWindowAnimations(0);
        btCamera = (TextView) findViewById(R.id.btCamera);
        btPic = (TextView) findViewById(R.id.btPic);
        btCameraClose = (TextView) findViewById(R.id.btCameraClose);
        btCamera.setOnClickListener(this);
        btPic.setOnClickListener(this);
        btCameraClose.setOnClickListener(this);
    }

    @Override
    public int layoutID() {
        return R.layout.dialog_upload_pic_layout;
    }

    @Override
    public void onClick(View v) {
        // Unknown ids fall through with no effect.
        switch (v.getId()){
            case R.id.btCamera:
                if (mListener != null){
                    mListener.onBtnCameraClicked();
                }
                break;
            case R.id.btPic:
                if (mListener != null){
                    mListener.onBtnPicClicked();
                }
                break;
            case R.id.btCameraClose:
                if (mListener != null){
                    mListener.onCloseClicked();
                }
                break;
        }
    }

    /**
     * Replaces any earlier listener; null silences all three buttons.
     */
    public void setOnCameraBtnClickListener(CameraBtnClickListener listener){
        mListener = listener;
    }

    public interface CameraBtnClickListener{
        public void onBtnCameraClicked();
        public void onBtnPicClicked();
        public void onCloseClicked();
    }
}
