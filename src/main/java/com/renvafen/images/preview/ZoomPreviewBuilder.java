/*
 * Collects the preview's list, start index and error drawable id into an intent for
 * ZoomPreviewActivity and launches it. Each setter returns the builder so calls can be chained,
 * and start comes last.
 */
package com.renvafen.images.preview;

import android.app.Activity;
import android.content.Intent;

import com.renvafen.images.preview.impl.DefaultViewInfo;

import java.util.ArrayList;
import java.util.List;

/** Opens the full-screen preview of a list of images. */
public class ZoomPreviewBuilder {
    private final Activity activity;
    private final Intent intent;

    private ZoomPreviewBuilder(Activity activity) {
        this.activity = activity;
        intent = new Intent(activity, ZoomPreviewActivity.class);
    }

    public static ZoomPreviewBuilder from(Activity activity) {
        return new ZoomPreviewBuilder(activity);
    }

    public ZoomPreviewBuilder setData(List<? extends DefaultViewInfo> data) {
        // Copied into an ArrayList because the intent takes parcelable lists only in that type; a
        // null list fails here.
        intent.putParcelableArrayListExtra(ZoomPreviewActivity.EXTRA_DATA, new ArrayList<DefaultViewInfo>(data));
        return this;
    }

    public ZoomPreviewBuilder setCurrentIndex(int index) {
        intent.putExtra(ZoomPreviewActivity.EXTRA_INDEX, index);
        return this;
    }

    public ZoomPreviewBuilder setErrorDrawableId(int resId) {
        intent.putExtra(ZoomPreviewActivity.EXTRA_ERROR, resId);
        return this;
    }

    public void start() {
        activity.startActivity(intent);
        // Turning off the system transition leaves the activity's own zoom-in as the only
        // animation.
        activity.overridePendingTransition(0, 0);
    }
}
