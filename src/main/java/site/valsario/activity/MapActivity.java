/*
 * Shows one location on a Google map with a marker. onCreate copies latitude, longitude and
 * address from the starting intent into static fields, sets up a toolbar whose back arrow closes
 * the screen, then asks the map fragment for its map; onMapReady later reads the same static
 * fields to place the camera and the marker. onDestroy clears those fields so no value carries
 * over to the next map screen.
 */
package site.valsario.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import site.valsario.R;

/**
 * Service for Map Screen
 */
public class MapActivity extends AbstractActivity implements OnMapReadyCallback {

    // --- Interface Fields --- //
    private static GoogleMap map;

    // --- Class Fields --- //
    private static double latitude;
    private static double longitude;
    private static String address;

    // --- Private Methods --- //

    /**
     * Init Google Map
     */
    private void initMap() {
        // Zero is also what onCreate stores when an extra is missing from the intent.
        if (latitude == 0 || longitude == 0) {
            finish();
        }

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.fragment_map);
        // The map is not returned here; it arrives later through onMapReady.
        mapFragment.getMapAsync(this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void setupBackToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        toolbar.inflateMenu(R.menu.simple);
        // This works here because setSupportActionBar has just installed the toolbar as the action
        // bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    // --- Activity Methods --- //

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set first, because the toolbar and the map fragment are both looked
        // up from it.
        setContentView(R.layout.activity_map);

        Intent intent = getIntent();
        latitude = intent.getDoubleExtra("latitude", 0);
        longitude = intent.getDoubleExtra("longitude", 0);
        address = intent.getStringExtra("address");

        sApp.getLog().acs(String.format("Map [ Latitude - %s : Longitude - %s : Address - %s ]",
                latitude, longitude, address));

        setupBackToolbar();
        initMap();
    }

    @Override
    public void onDestroy() {
        map = null;
        latitude = 0.0;
        longitude = 0.0;
        address = null;

        super.onDestroy();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        // The map handed over is this screen's own, so it replaces one kept from an earlier screen.
        map = googleMap;

        // Zoom 18 gives a close street view, and bearing 0 with tilt 0 keeps north up and the view
        // looking straight down.
        LatLng target = new LatLng(latitude, longitude);
        CameraPosition.Builder camera = new CameraPosition.Builder()
                .bearing(0)
                .tilt(0)
                .zoom(18)
                .target(target);

        map.moveCamera(CameraUpdateFactory.newCameraPosition(camera.build()));
        map.getUiSettings().setZoomControlsEnabled(true);
        // The marker title is the address extra, which is null if the intent had none.
        map.addMarker(new MarkerOptions().position(target).title(address));
    }

}
