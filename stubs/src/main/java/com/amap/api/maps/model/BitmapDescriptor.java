// Stand-in for the AMap SDK's BitmapDescriptor: a marker icon, which is not drawn.
package com.amap.api.maps.model;

public final class BitmapDescriptor {
    BitmapDescriptor() {
    }
}
