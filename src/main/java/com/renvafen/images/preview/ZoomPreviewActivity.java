/*
 * Shows a list of image urls in a swipeable full-screen pager. Each page is a ZoomImageView that
 * Glide fills. The list, the start index and the error drawable arrive as intent extras from
 * ZoomPreviewBuilder. On a fresh start the pager is first placed over the current item's thumbnail
 * bounds, then grows to full size while a black backdrop fades in. The back key or a tap on an
 * image runs the reverse animation, and the activity finishes only when the backdrop fade ends;
 * the closing flag keeps that exit from starting twice.
 */
package com.renvafen.images.preview;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bumptech.glide.Glide;
import com.renvafen.images.preview.impl.DefaultViewInfo;

import java.util.ArrayList;
import java.util.List;

/** Full-screen pager of zoomable images; it opens from and closes to the thumbnail bounds. */
public class ZoomPreviewActivity extends Activity {
    static final String EXTRA_DATA = "zoom_preview_data";
    static final String EXTRA_INDEX = "zoom_preview_index";
    static final String EXTRA_ERROR = "zoom_preview_error";
    private static final int DURATION = 250;
    private List<DefaultViewInfo> data;
    private ViewPager pager;
    private View background;
    private boolean closing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        data = getIntent().getParcelableArrayListExtra(EXTRA_DATA);
        // A missing extra gives an empty list, so the adapter shows no pages and moveToBounds
        // falls back to the fade.
        if (data == null) data = new ArrayList<>();
        final int error = getIntent().getIntExtra(EXTRA_ERROR, 0);
        FrameLayout root = new FrameLayout(this);
        background = new View(this);
        background.setBackgroundColor(Color.BLACK);
        root.addView(background);
        pager = new ViewPager(this);
        root.addView(pager);
        setContentView(root);
        // Each page view is its own key object, which is why isViewFromObject compares identity
        // and destroyItem removes the object itself.
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return data.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ZoomImageView image = new ZoomImageView(ZoomPreviewActivity.this);
                // Tapping an image closes the preview the same way as the back key.
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });
                container.addView(image);
                Glide.with(ZoomPreviewActivity.this).load(data.get(position).getUrl()).error(error).dontAnimate().into(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        pager.setCurrentItem(getIntent().getIntExtra(EXTRA_INDEX, 0));
        // Only a fresh start plays the entry animation; a recreated activity shows the pager at
        // full size.
        if (savedInstanceState == null) {
            // Posted so the pager has been laid out first: before layout its width is 0, which
            // moveToBounds treats as having no bounds, so it would only fade.
            pager.post(new Runnable() {
                @Override
                public void run() {
                    moveToBounds(true);
                    pager.animate().scaleX(1).scaleY(1).translationX(0).translationY(0).alpha(1).setDuration(DURATION);
                    background.animate().alpha(1).setDuration(DURATION);
                }
            });
        }
    }

    /** Puts the pager over the current thumbnail; with no bounds it only fades. */
    private void moveToBounds(boolean now) {
        int index = pager.getCurrentItem();
        Rect r = index < data.size() ? data.get(index).getBounds() : null;
        int[] origin = new int[2];
        pager.getLocationOnScreen(origin);
        float sx = 1, sy = 1, tx = 0, ty = 0;
        // Example: a 270x270 thumbnail at screen (30, 400) over a 1080x1920 pager at (0, 0) gives
        // sx 0.25, sy about 0.14, tx 30, ty 400; width and height are scaled separately.
        boolean hasBounds = r != null && !r.isEmpty() && pager.getWidth() > 0;
        if (hasBounds) {
            sx = r.width() / (float) pager.getWidth();
            sy = r.height() / (float) pager.getHeight();
            tx = r.left - origin[0];
            ty = r.top - origin[1];
        }
        // With the pivot at the top-left corner, the translation puts that corner exactly on the
        // thumbnail's top-left corner.
        pager.setPivotX(0);
        pager.setPivotY(0);
        // now=true sets the entry's start frame at once, with the backdrop hidden; false animates
        // toward the thumbnail for the exit.
        if (now) {
            pager.setScaleX(sx);
            pager.setScaleY(sy);
            pager.setTranslationX(tx);
            pager.setTranslationY(ty);
            pager.setAlpha(hasBounds ? 1 : 0);
            background.setAlpha(0);
        } else {
            pager.animate().scaleX(sx).scaleY(sy).translationX(tx).translationY(ty).alpha(hasBounds ? 1 : 0).setDuration(DURATION);
        }
    }

    @Override
    public void onBackPressed() {
        // Further back presses or taps during the exit animation are ignored.
        if (closing) return;
        closing = true;
        moveToBounds(false);
        background.animate().alpha(0).setDuration(DURATION).withEndAction(new Runnable() {
            @Override
            public void run() {
                finish();
                // Zero animations keep the system transition from playing over the zoom-out just
                // shown.
                overridePendingTransition(0, 0);
            }
        });
    }
}
