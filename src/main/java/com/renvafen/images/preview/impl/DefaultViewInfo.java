/*
 * Carries one preview item, a url plus its thumbnail's screen rectangle, through an intent as a
 * Parcelable.
 */
package com.renvafen.images.preview.impl;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

/** An image url and the on-screen bounds of its thumbnail (empty when not shown). */
public class DefaultViewInfo implements Parcelable {
    private final String url;
    private final Rect bounds;

    public DefaultViewInfo(String url, Rect bounds) {
        this.url = url;
        // A null bounds becomes an empty Rect, so getBounds never returns null, and the preview
        // then only fades for this item.
        this.bounds = bounds == null ? new Rect() : bounds;
    }

    public String getUrl() {
        return url;
    }

    public Rect getBounds() {
        return bounds;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        // The Rect is written as a nested parcelable; createFromParcel reads the fields back in
        // the same order, url first.
        dest.writeParcelable(bounds, flags);
    }

    public static final Creator<DefaultViewInfo> CREATOR = new Creator<DefaultViewInfo>() {
        @Override
        public DefaultViewInfo createFromParcel(Parcel in) {
            return new DefaultViewInfo(in.readString(), (Rect) in.readParcelable(Rect.class.getClassLoader()));
        }

        @Override
        public DefaultViewInfo[] newArray(int size) {
            return new DefaultViewInfo[size];
        }
    };
}
