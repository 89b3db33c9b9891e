// Stand-in for the AMap SDK's BitmapDescriptorFactory.
package com.amap.api.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
        // The descriptor keeps no bitmap, unlike AMap's BitmapDescriptor, which carries the image
        // and its size.
        return bitmap == null ? null : new BitmapDescriptor();
    }
}
