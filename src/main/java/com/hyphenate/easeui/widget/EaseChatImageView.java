/*
 * Draws an ImageView's picture clipped to the shape of its background, as a chat image bubble.
 * onDraw renders the background drawable and the image drawable into bitmaps of the view's size
 * and paints both with an SRC_IN paint. The picture therefore shows only where the background has
 * already covered the canvas. super.onDraw is never called, so the usual ImageView drawing is
 * replaced entirely.
 */
package com.hyphenate.easeui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * 环信聊天图片View
 */
public class EaseChatImageView extends ImageView{
    Context mContext;
    Paint paint;
    Bitmap bitmap;
    Bitmap bgBitmap;
    Drawable drawable;
    Drawable drawableBg;

    public EaseChatImageView(Context context) {
        this(context, null);

    }

    public EaseChatImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EaseChatImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        init();
    }

    public void init() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);   //对位图进行滤波处理
        paint.setDither(true);
        // SRC_IN keeps source pixels only where the destination already has alpha, which is what
        // clips the picture to the background's shape.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        // Software rendering is set so the SRC_IN transfer mode blends against this view's own
        // drawn pixels.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawable = getDrawable();
        drawableBg = getBackground();

        // Nothing is drawn until both drawables exist and layout has given a nonzero size.
        if (drawable == null || drawableBg == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        measure(0, 0);

        // Both bitmaps are rebuilt on every draw and stretched to the full view size, so the
        // ImageView scale type plays no part here.
        bitmap = drawableToBitmap(drawable, getWidth(), getHeight());
        bgBitmap = drawableToBitmap(drawableBg, getWidth(), getHeight());

        canvas.drawBitmap(bgBitmap, 0, 0, paint);
        canvas.drawBitmap(bitmap, 0, 0, paint);
    }

    /**
     * 将drawable绘制成指定宽高的bitmap
     */
    public Bitmap drawableToBitmap(Drawable drawable, int getWidth, int getHeight) {
        // ARGB_8888 keeps the alpha channel that the SRC_IN blend depends on. Setting the bounds
        // to the full size makes the drawable fill the bitmap, and it also leaves the drawable
        // with those bounds.
        Bitmap bitmap = Bitmap.createBitmap(getWidth, getHeight,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, getWidth, getHeight);
        drawable.draw(canvas);

        return bitmap;
    }
}
