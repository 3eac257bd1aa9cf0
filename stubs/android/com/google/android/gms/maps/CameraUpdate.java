/*
 * Stand-in for Google Maps (com.google.android.gms.maps), which needs Google Play services that no
 * machine here has: a camera move, holding the position it moves to.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {

    final CameraPosition cameraPosition;

    CameraUpdate(CameraPosition cameraPosition) {
        this.cameraPosition = cameraPosition;
    }
}
