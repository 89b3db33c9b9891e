/*
 * A title bar view that inflates its own layout into itself, caches the child views, then applies
 * the XML attributes; the setters later change the same views. Views built in code pass null attrs
 * and skip that parsing, keeping the layout's defaults. Heights not fixed by the parent collapse
 * to the bar's minimum of 48dp.
 */
package com.renvafen.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvafen.common.R;

/** Title bar: left back layout, centred title, right text and up to three right images. */
public class AppTitleBar extends RelativeLayout {
    private View leftLayout;
    private ImageView leftImage, rightImage, rightImage2, rightImage3;
    private TextView titleView, rightTitle;

    public AppTitleBar(Context context) {
        this(context, null);
    }

    /** Wrap-content height is the bar's minimum height, not the room its match-parent children could take. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST and UNSPECIFIED both become EXACTLY at the larger of the 48dp minimum and the
        // background's minimum height. A fixed height from the parent passes through.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(getSuggestedMinimumHeight(), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public AppTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating with this as root attaches the layout's views as children, so the findViewById
        // calls below find them.
        LayoutInflater.from(context).inflate(R.layout.renvafen_app_title_bar, this);
        leftLayout = findViewById(R.id.atb_left_layout);
        leftImage = (ImageView) findViewById(R.id.atb_left_image);
        titleView = (TextView) findViewById(R.id.atb_title);
        rightTitle = (TextView) findViewById(R.id.atb_right_title);
        rightImage = (ImageView) findViewById(R.id.atb_right_image);
        rightImage2 = (ImageView) findViewById(R.id.atb_right_image2);
        rightImage3 = (ImageView) findViewById(R.id.atb_right_image3);
        // Set before any measure pass, since onMeasure reads it: 48dp is 144px at density 3.
        setMinimumHeight((int) (48 * getResources().getDisplayMetrics().density));
        if (attrs == null) return;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AppTitleBar);
        // An absent title attribute reads as null and leaves the title empty.
        setTitle(a.getString(R.styleable.AppTitleBar_atbTitle));
        // Colour and left image change only when given; otherwise the layout's own values stay.
        if (a.hasValue(R.styleable.AppTitleBar_atbTitleColor)) {
            titleView.setTextColor(a.getColor(R.styleable.AppTitleBar_atbTitleColor, 0));
        }
        if (a.hasValue(R.styleable.AppTitleBar_atbLeftImage)) {
            setLeftImageResource(a.getResourceId(R.styleable.AppTitleBar_atbLeftImage, 0));
        }
        // The back layout shows unless atbShowLeft is false.
        leftLayout.setVisibility(a.getBoolean(R.styleable.AppTitleBar_atbShowLeft, true) ? VISIBLE : GONE);
        setRightTitle(a.getString(R.styleable.AppTitleBar_atbRightTitle));
        // An absent image attribute gives id 0, which setImage turns into GONE.
        setImage(rightImage, a.getResourceId(R.styleable.AppTitleBar_atbRightImage, 0));
        setImage(rightImage2, a.getResourceId(R.styleable.AppTitleBar_atbRightImage2, 0));
        setImage(rightImage3, a.getResourceId(R.styleable.AppTitleBar_atbRightImage3, 0));
        // Recycling returns the TypedArray to the framework; it must not be read afterwards.
        a.recycle();
    }

    private void setImage(ImageView view, int resId) {
        view.setImageResource(resId);
        // Resource 0 clears the image and hides the view, so an unused slot takes no space on the
        // right side.
        view.setVisibility(resId == 0 ? GONE : VISIBLE);
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    /** An empty text hides the right title. */
    public void setRightTitle(String title) {
        rightTitle.setText(title);
        rightTitle.setVisibility(TextUtils.isEmpty(title) ? GONE : VISIBLE);
    }

    /**
     * Unlike the right images, this never changes visibility, even for 0; the back area is hidden
     * only through atbShowLeft.
     */
    public void setLeftImageResource(int resId) {
        leftImage.setImageResource(resId);
    }

    public void setRightImageResource(int resId) {
        setImage(rightImage, resId);
    }

    public void setRightImage2Resource(int resId) {
        setImage(rightImage2, resId);
    }

    public void setRightImage3Resource(int resId) {
        setImage(rightImage3, resId);
    }

    public void setLeftLayoutClickListener(OnClickListener listener) {
        leftLayout.setOnClickListener(listener);
    }

    public void setRightTitleClickListener(OnClickListener listener) {
        rightTitle.setOnClickListener(listener);
    }

    public void setRightImageClickListener(OnClickListener listener) {
        rightImage.setOnClickListener(listener);
    }

    public void setRightImage2ClickListener(OnClickListener listener) {
        rightImage2.setOnClickListener(listener);
    }

    public void setRightImage3ClickListener(OnClickListener listener) {
        rightImage3.setOnClickListener(listener);
    }

    public View getRightImage2() {
        return rightImage2;
    }

    public View getRightImage3() {
        return rightImage3;
    }
}
