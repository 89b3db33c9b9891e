/*
 * Shows a full-width bottom sheet with three text buttons and forwards each tap to one
 * ImageSetBtnClickListener method. onClick never dismisses the dialog, so the listener decides
 * whether to close it. Taps made before a listener is set are dropped.
 */
package com.solrarix.mall.liquor.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solrarix.mall.liquor.R;

public class ImageSetDialog extends BaseDialog implements View.OnClickListener{

    TextView btSetMasterDiagram;
    TextView btDelImage;
    TextView btSetClose;

    private Context mContext;
    private ImageSetBtnClickListener mListener;

    public ImageSetDialog(Context context) {
        // MATCH_PARENT width and WRAP_CONTENT height, pinned to Gravity.BOTTOM, make it span the
        // bottom edge of the screen.
        super(context,ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        this.mContext = mContext;
    }

    @Override
    public void setView() {
        // Runs from the base constructor after the base class has set its enter/exit animation,
        // and replaces that animation with none.
        getWindow().setWindowAnimations(0);
        btSetMasterDiagram = (TextView) findViewById(R.id.btSetMasterDiagram);
        btDelImage = (TextView) findViewById(R.id.btDelImage);
        btSetClose = (TextView) findViewById(R.id.btSetClose);
        btSetMasterDiagram.setOnClickListener(this);
        btDelImage.setOnClickListener(this);
        btSetClose.setOnClickListener(this);
    }

    @Override
    public int layoutID() {
        return R.layout.dialog_image_set_layout;
    }

    @Override
    public void onClick(View v) {
        // Ids not in this switch are ignored.
        switch (v.getId()){
            case R.id.btSetClose:
                if (mListener != null){
                    mListener.onSetCloseClicked();
                }
                break;
            case R.id.btSetMasterDiagram:
                if (mListener != null){
                    mListener.onSetMasterDiagramClicked();
                }
                break;
            case R.id.btDelImage:
                if (mListener != null){
                    mListener.onDelImageClicked();
                }
                break;
        }
    }

    /**
     * Replaces any previous listener; passing null stops all three callbacks.
     */
    public void setOnImageSetBtnClickListener(ImageSetBtnClickListener listener){
        mListener = listener;
    }

    /**
     * The callbacks run on the UI thread that delivers the click.
     */
    public interface ImageSetBtnClickListener{
        public void onSetCloseClicked();
        public void onSetMasterDiagramClicked();
        public void onDelImageClicked();
    }
}
