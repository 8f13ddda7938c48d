/*
 * Lets a tour operator place a draggable map marker for their location and save it to the local
 * database and, when online, to the web API. Starting coordinates come from intent extras;
 * onMapReady places the marker there and a drag listener rewrites the two coordinate fields when a
 * drag ends. The save menu item calls saveTourOperatorLocation, which writes those fields locally
 * and starts a Connection whose result returns through getConnectionResponse. mConnTask is set
 * while a request is pending and cleared in both callback branches, which blocks overlapping
 * saves.
 */
package cl.electronica.uach.wwfchile.avistamientos;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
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

import org.json.JSONObject;

public class EditTourOperatorLocation extends AppCompatActivity implements OnMapReadyCallback,
        ConnectionResponse {

    Context context = this;
    /**
     * Created with the activity as context when the activity object is constructed.
     */
    DBHandler db = new DBHandler(this);
    private User mUser;
    private Connection mConnTask = null;
    /**
     * Current marker position: set from the intent, replaced at the end of each drag, and read
     * when saving.
     */
    private double tourOperatorLatitude;
    private double tourOperatorLongitude;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_touroperator_location);
        //Lock screen orientation
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.actionbar_title_editMap));
        }

        int[] colors = {ContextCompat.getColor(this, R.color.colorPrimary),
                ContextCompat.getColor(this, R.color.colorPrimaryDark)};
        GradientDrawable gd = new GradientDrawable();
        gd.setColors(colors);
        gd.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        gd.setShape(GradientDrawable.RECTANGLE);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setBackgroundDrawable(gd);
        }

        mUser = new User();

        Intent intent = getIntent();
        // Absent extras default to 0, which onMapReady treats as having no stored location.
        tourOperatorLatitude = intent.getDoubleExtra("tourOperatorLatitude", 0);
        tourOperatorLongitude = intent.getDoubleExtra("tourOperatorLongitude", 0);

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.mapEditTourOperatorLocation);
        // The map loads asynchronously; onMapReady is called on this activity once it is
        // available.
        mapFragment.getMapAsync(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_touroperatorlocation, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.actionbar_saveTourOperatorLocation:
                saveTourOperatorLocation();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        LatLng location;
        // Both coordinates must be non-zero to be used; if either is exactly 0 the marker starts
        // at a fixed default position. The default only positions the marker, the coordinate
        // fields keep their values until a drag ends.
        if (tourOperatorLatitude != 0 && tourOperatorLongitude != 0) {
            location = new LatLng(tourOperatorLatitude, tourOperatorLongitude);
        } else {
            location = new LatLng(-41.4759, -72.944706);
        }
        googleMap.addMarker(new MarkerOptions().position(location).title(getString(R.string.marker_tourOperatorLocation)).draggable(true));
        // Camera animates to the start point at zoom level 9.
        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(location, 9));

        googleMap.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {
            @Override
            public void onMarkerDragStart(Marker marker) {
            }

            @Override
            public void onMarkerDrag(Marker marker) {
            }

            // Only the end of a drag is recorded; start and in-progress drag events are ignored.
            @Override
            public void onMarkerDragEnd(Marker marker) {
                // record the new position of the marker
                LatLng newLocation = marker.getPosition();
                tourOperatorLatitude = newLocation.latitude;
                tourOperatorLongitude = newLocation.longitude;

                Log.i("EDIT LOCATION", "new location, latitude=" + tourOperatorLatitude +
                        " , longitude=" + tourOperatorLongitude);
            }
        });
    }

    private void saveTourOperatorLocation() {

        // Ignored while a request is pending. Otherwise the local database is updated first,
        // before and regardless of the connectivity check, so the location is kept offline too.
        if (mConnTask != null) {
            return;
        }

        // Update DB
        db.updateTourOperatorLocation(tourOperatorLatitude, tourOperatorLongitude);

        // Online means an active network reported as connected; a missing ConnectivityManager or
        // no active network counts as offline.
        boolean isConnected = false;
        ConnectivityManager connMgr = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connMgr != null) {
            NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()) {
                isConnected = true;
            }
        }

        if (isConnected) {
            // The request carries the user id stored in the database and the current coordinate
            // fields.
            JSONObject request = mUser.getTourOperatorSetLocationRequest(db.getUserId(),
                    tourOperatorLatitude, tourOperatorLongitude);

            Log.i("EDIT LOCATION", "request = " + request.toString());
            mConnTask = new Connection(request);
            mConnTask.delegate = this;
            // Runs asynchronously with this activity as delegate; the toast below only reports
            // that syncing has started.
            mConnTask.execute((Void) null);

            Toast.makeText(context, R.string.editTourOperator_sync, Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(context, R.string.string_offline_message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Delegate callback for the Connection started in saveTourOperatorLocation. A null response
     * shows the connection error; otherwise mUser reads the status from the response. mConnTask is
     * reset in both branches so the next save can run.
     */
    @Override
    public void getConnectionResponse(JSONObject response) {
        // this is an override method from interface ConnectionResponse.
        // after finishing connection execute this method.
        if (response != null) {
            Log.i("EDIT LOCATION", "response = " + response.toString());
            mConnTask = null;

            // Only the exact status "success" counts; any other value shows the message from
            // mUser, or the generic sync-failed text when that is null or empty.
            if (mUser.getLoginStatus(response).equals("success")) {
                // type == success, everything's ok.. do anything else
                Toast.makeText(this, getString(R.string.editTourOperator_syncOk), Toast.LENGTH_LONG).show();
            } else {
                // type == error, error occurred.. try again
                String msg = mUser.getLoginResponse();
                if (msg != null && !msg.isEmpty()) {
                    Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(this, getString(R.string.editTourOperator_syncNok), Toast.LENGTH_LONG).show();
                }
            }
        } else {
            mConnTask = null;
            Toast.makeText(this, getString(R.string.error_connection), Toast.LENGTH_LONG).show();
        }
    }
}
