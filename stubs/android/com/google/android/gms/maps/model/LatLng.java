// Stand-in for the Google Maps Android SDK, which needs Google Play services and Google's map renderer
// (neither runs here): just the members that KFNSupplierMap calls.
package com.google.android.gms.maps.model;

public class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
