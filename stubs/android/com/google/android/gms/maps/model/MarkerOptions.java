// Stand-in for the Google Maps Android SDK, which needs Google Play services and Google's map renderer
// (neither runs here): just the members that KFNSupplierMap calls.
package com.google.android.gms.maps.model;

public class MarkerOptions {
    private LatLng position;
    private String title;
    private BitmapDescriptor icon;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    // null for the default (red) marker
    public BitmapDescriptor getIcon() {
        return icon;
    }
}
