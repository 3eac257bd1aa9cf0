/*
 * Stand-in for Google Maps (com.google.android.gms.maps.model), which needs Google Play services
 * that no machine here has: a marker on the map, as it was added.
 */
package com.google.android.gms.maps.model;

public final class Marker {

    private final LatLng position;
    private final String title;

    public Marker(LatLng position, String title) {
        this.position = position;
        this.title = title;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }
}
