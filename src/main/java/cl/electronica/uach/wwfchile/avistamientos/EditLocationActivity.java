/*
 * Lets the user move a stored sighting's location on a map. The record id, coordinates and sync
 * state arrive as Intent extras. A draggable marker starts at those coordinates, or at a fixed
 * default when either is zero, and each drag end overwrites the held latitude and longitude.
 * Saving writes them through DBHandler, flags an already synced record for resync, and reopens
 * DetailAnimalActivity with the id. Up returns there without saving.
 */
package cl.electronica.uach.wwfchile.avistamientos;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class EditLocationActivity extends AppCompatActivity implements OnMapReadyCallback {

    DBHandler db = new DBHandler(this);
    private int animalRegIdentifier;
    private double animalRegLatitude;
    private double animalRegLongitude;
    /**
     * Incoming sync state; it is used only to decide whether saving must mark the record for
     * resync.
     */
    private int animalSyncSate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_edit_location);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.actionbar_title_editMap));
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        int[] colors = {ContextCompat.getColor(this, R.color.colorPrimary), ContextCompat.getColor(this, R.color.colorPrimaryDark)};
        GradientDrawable gd = new GradientDrawable();
        gd.setColors(colors);
        gd.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        gd.setShape(GradientDrawable.RECTANGLE);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(gd);
        }

        // Get from the DetailAnimalActivity the animalRegIdentifier value
        // It will be used to know which animal should be edited
        Intent i = getIntent();
        // Missing extras default to 0, so an absent id makes the later update target id 0.
        animalRegIdentifier = i.getIntExtra("animalRegIdentifier", 0);
        animalRegLatitude = i.getDoubleExtra("animalRegLatitude", 0.0);
        animalRegLongitude = i.getDoubleExtra("animalRegLongitude", 0.0);
        animalSyncSate = i.getIntExtra("animalRegSyncState", 0);

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                                                .findFragmentById(R.id.mapEditLocation);

        // onMapReady is called asynchronously once the map is available; until then no marker
        // exists.
        mapFragment.getMapAsync(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_editlocation, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.actionbar_editlocation:
                saveEditedLocation();
                return true;
            case android.R.id.home:
                // Up starts a new detail screen with only the id, so any dragged but unsaved
                // position is dropped.
                Intent i = new Intent(EditLocationActivity.this, DetailAnimalActivity.class);
                i.putExtra("animalRegIdentifier", animalRegIdentifier);
                startActivity(i);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onMapReady(GoogleMap map) {
        LatLng last_position;

        // Both coordinates must be non-zero to count as stored; a point with exactly 0 latitude or
        // longitude falls back to the default.
        if (animalRegLatitude != 0 && animalRegLongitude != 0) {
            last_position = new LatLng(animalRegLatitude, animalRegLongitude);
        }
        else {
            last_position = new LatLng(-41.475900, -72.944706); // Default position when none was stored
        }

        map.addMarker(new MarkerOptions()
                .position(last_position)
                .title(getString(R.string.newreg_editLocation_mapMarker))
                .draggable(true));

        // Zoom level 15 centres the camera closely on the marker.
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(last_position, 15));

        map.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {
            @Override
            public void onMarkerDrag(Marker marker) {}

            @Override
            public void onMarkerDragStart(Marker marker) {}

            // Only the end of a drag updates the fields. Saving before any drag writes the
            // incoming coordinates back unchanged.
            @Override
            public void onMarkerDragEnd(Marker marker) {
                LatLng position = marker.getPosition();

                animalRegLatitude = position.latitude;
                animalRegLongitude = position.longitude;

                Log.i("EDIT LOCATION", "new location, latitude=" + animalRegLatitude + " , longitude=" + animalRegLongitude);
            }
        });
    }

    // Edit animalRegister Location, only latitude and longitude
    private void saveEditedLocation() {
        // Database support: Update new location
        db.updateAnimalRegisterLocation(animalRegLatitude, animalRegLongitude, animalRegIdentifier);

        // Database support: The new location implies that the animalregister must be
        // resynchronized, then its new state would be 4
        if (animalSyncSate == 1) {
            // Records in any state other than 1 keep their current sync state.
            db.updateAnimalRegisterSync(animalRegIdentifier, 4);
        }

        // Back to the animal details page
        Intent i = new Intent(EditLocationActivity.this, DetailAnimalActivity.class);
        // Passing the id back lets the detail screen reload the same record, now with its new
        // coordinates.
        i.putExtra("animalRegIdentifier", animalRegIdentifier);
        startActivity(i);

        Toast.makeText(this, R.string.locationStr_edited, Toast.LENGTH_LONG).show();
    }
}
