// Stand-in for the Google Maps Android SDK, which needs Google Play services and Google's map renderer
// (neither runs here): just the members that KFNSupplierMap calls.
package com.google.android.gms.maps.model;

// A default marker of one hue
public class BitmapDescriptor {
    public final float hue;

    BitmapDescriptor(float hue) {
        this.hue = hue;
    }
}
