/*
 * Shows the user's locally stored animal sighting records as a list and serves as the hub that
 * opens new sightings, tour-operator sightings, comments, the map and the information screens.
 * Rows are read from DBHandler and copied into the animalRegisters field, which the nested adapter
 * renders. The same list is cleared and refilled after a sync reply reaches the Handler, after
 * recovered sightings arrive in getConnectionResponse, and after a local delete. Sync runs through
 * SyncRegService, which answers through a Messenger that wraps the Handler. Recovery runs a
 * Connection task whose delegate is this activity. onCreate also requests location permission,
 * checks GPS, schedules the repeating alarms and enables the boot receiver.
 */
package cl.electronica.uach.wwfchile.avistamientos;

import android.Manifest;
import android.animation.Animator;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements ConnectionResponse so that the Connection task started in recoverMySightings can
 * deliver its server reply to getConnectionResponse.
 */
public class AnimalListActivity extends AppCompatActivity implements ConnectionResponse {

    /**
     * Log tag for most messages in this class; some calls use their own literal tags instead.
     */
    private static final String TAG = "AnimalListActivity";

    // DB object
    private DBHandler db;

    // Drawer variables
    private DrawerLayout mDrawerLayout;
    /**
     * Built in setupDrawer, synced in onPostCreate, and asked first in onOptionsItemSelected for
     * any menu id the switch does not handle, such as the home button.
     */
    private ActionBarDrawerToggle mDrawerToggle;

    // ListView of animal registers
    private ListView mListView; // List view custom
    /**
     * Hidden in onCreate and after recovery when at least one row exists; shown again after a
     * local delete.
     */
    private TextView mEmptyMessage; // View used when list is empty

    // Alarm receiver to receive data sync
    private RepeatingAlarm mAlarm;

    // Context
    private Context context;

    // Main list for animal registers (in cells)
    private ArrayList<AnimalRegisterCell> animalRegisters = new ArrayList<>();

    // Handler for Sync
    private Handler handler;

    /**
     * Created in onCreate and used for date formatting, the Base64 thumbnail round trip and the
     * circular crop in the adapter, so no other method may use it before onCreate has run.
     */
    private Utils mUtils;

    /**
     * Set to true when a sync job is queued and reset by the Handler on every reply, so a second
     * sync cannot start while one is pending.
     */
    private boolean syncActiveFlag;
    /**
     * Builds the recovery request and reads the status, tag and sighting fields out of server
     * replies.
     */
    private RegMessage myMessage;

    // Location variables
    private Connection mConnTask; // Temporal Send/Recovery data task
    /**
     * Stays null after onCreate while a permission request is pending; setUpLocation and the
     * permission callback create it.
     */
    private MyLocationTrack myLocation; // GPS Tracker
    /**
     * Passed to requestPermissions and matched in onRequestPermissionsResult to pick out the
     * location result.
     */
    private final int REQUEST_CODE_LOCATION = 3; // Request Code for Location

    // ActionBar variables
    private FloatingActionButton mFloatingActionButton;
    /**
     * Dimmed backdrop behind the expanded mini-button menu; it is shown and hidden together with
     * isFABOpen.
     */
    private View fabBGLayout;
    /**
     * Read by onBackPressed, which closes the menu first, and by the animation listener, which
     * hides the mini layouts only if the menu is still closed when the animation ends.
     */
    private boolean isFABOpen = false;
    /**
     * Rows holding the three mini buttons; showFABMenu and closeFABMenu slide them up and back.
     */
    private LinearLayout fabLayout1, fabLayout2, fabLayout3;

    /**
     * Runs before onCreate, so the database handler and alarm helper already exist when onCreate
     * reads from them; context is just an alias for this activity.
     */
    public AnimalListActivity() {
        context = this;
        db = new DBHandler(this);
        mConnTask = null;
        mAlarm = new RepeatingAlarm();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below, or every lookup returns null.
        setContentView(R.layout.activity_list); // Attach Layout

        // Main Bar with gradient color
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.actionbar_title_main));
        }
        // The action bar background is a rectangle with a linear gradient from the primary color
        // to its dark variant; GradientDrawable's default orientation runs top to bottom.
        GradientDrawable gradient = new GradientDrawable();
        gradient.setColors(new int[]{
                ContextCompat.getColor(context, R.color.colorPrimary),  // start color
                ContextCompat.getColor(context, R.color.colorPrimaryDark)  //  end color
        });
        gradient.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        gradient.setShape(GradientDrawable.RECTANGLE);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(gradient);
        }

        mUtils = new Utils();

        // Sync active
        syncActiveFlag = false;

        // Initialize everything related with drawing list
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mEmptyMessage = (TextView) findViewById(R.id.animalList_empty_message);
        // Locks the screen to portrait, so rotation does not rebuild the list and dialogs.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Instance of register message handler
        myMessage = new RegMessage();

        // Floating Action Button
        mFloatingActionButton = (FloatingActionButton) findViewById(R.id.fab);
        fabBGLayout = findViewById(R.id.fabBGLayout);
        fabLayout1 = (LinearLayout) findViewById(R.id.fabLayout1);
        fabLayout2 = (LinearLayout) findViewById(R.id.fabLayout2);
        fabLayout3 = (LinearLayout) findViewById(R.id.fabLayout3);
        FloatingActionButton fab1 = (FloatingActionButton) findViewById(R.id.fab1);
        FloatingActionButton fab2 = (FloatingActionButton) findViewById(R.id.fab2);
        FloatingActionButton fab3 = (FloatingActionButton) findViewById(R.id.fab3);

        // The main button and fab1 both open a plain new register; fab2 asks for a tour operator
        // first, and fab3 opens the comment screen.
        mFloatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                floatingActionButtonEventNewRegister();
            }
        });
        fab1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                floatingActionButtonEventNewRegister();
            }
        });
        fab2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                floatingActionButtonEventNewTourRegister();
            }
        });
        fab3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                floatingActionButtonEventNewComment();
            }
        });

        // Navigation view
        NavigationView navigationView = (NavigationView) findViewById(R.id.navigation);
        navigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(MenuItem menuItem) {
                        int itemID = menuItem.getItemId();
                        navigationEvent(itemID);
                        // Returning false leaves the tapped drawer item unhighlighted;
                        // navigationEvent does the work and closes the drawer.
                        return false;
                    }
                });

        // ACTION BAR CONFIGURATION
        setupDrawer();
        // Shows the home button, so taps on it reach onOptionsItemSelected and from there
        // mDrawerToggle, which opens the drawer.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // ----------- Create and refresh LIST --------------
        boolean hasRegisters = false;
        // Copies each stored row into animalRegisters; hasRegisters becomes true on the first row,
        // so the empty-list message is hidden only when the database returned something.
        ArrayList<AnimalRegisterCell> aux_cell = db.getAnimalRegistersForCell();
        for (AnimalRegisterCell cel : aux_cell) {
            String log = "Name: " + cel.getAnimalRegName() + " ,Date: " + cel.getAnimalRegDate() +
                    " ,Place: " + cel.getLatitude();
            // Writing AnimalRegistersCells to log
            Log.d(TAG, "animals in local database: " + log);
            animalRegisters.add(new AnimalRegisterCell(
                    cel.getId(), cel.getAnimalRegName(), cel.getAnimalRegThumbnail(),
                    cel.getAnimalRegDate(), cel.getLatitude(),
                    cel.getLongitude(), cel.getSyncRegister()
            ));
            hasRegisters = true;
        }
        if (hasRegisters) {
            mEmptyMessage.setVisibility(View.GONE);
        }
        // The adapter is given the animalRegisters list itself, so item positions in the click
        // listener index the same list.
        animalRegArrayAdapter Adapter = new animalRegArrayAdapter(
                AnimalListActivity.this, 0, animalRegisters);
        mListView = (ListView) findViewById(R.id.customListView);
        mListView.setAdapter(Adapter);
        AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // position indexes animalRegisters directly because the adapter is built on that
                // same list and no filtering is applied.
                final AnimalRegisterCell item = animalRegisters.get(position);

                /*
                 * Send data animal selected from LIST to DETAIL ANIMAL ACTIVITY
                 */
                Intent i = new Intent(AnimalListActivity.this, DetailAnimalActivity.class);
                // Only the database id is passed; DetailAnimalActivity receives nothing else from
                // this screen.
                i.putExtra("animalRegIdentifier", item.getId());
                startActivity(i);
            }
        };
        // Add listener for on click Event (every animalList that is clicked)
        mListView.setOnItemClickListener(mItemClickListener);
        // Add listener for on scroll list view
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {}

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
        });

        // Check location permissions before starting the GPS tracker
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int hasFineLocationPermission = checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
            int hasCoarseLocationPermission = checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
            if (hasFineLocationPermission != PackageManager.PERMISSION_GRANTED || hasCoarseLocationPermission != PackageManager.PERMISSION_GRANTED) {
                // request permission
                locationWrapper();
            } else {
                myLocation = new MyLocationTrack(context);
            }
        } else {
            myLocation = new MyLocationTrack(context);
        }
        //------------------GPS TRACKER -----------------------------------------------------------
        setUpLocation();
        // Receives SyncRegService's reply through the Messenger created in syncUserSightings. The
        // flag is cleared before the bundle is checked, so even a failed sync allows a new one. A
        // reply of "ok" reloads the rows from the database into a new adapter; anything else shows
        // the error toast.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Bundle bundle = msg.getData();
                syncActiveFlag = false;
                if (bundle != null) {
                    String reply = bundle.getString("reply");
                    Log.i("LIST VIEW", "reply from service = " + reply);
                    if (reply.equals("ok")) {
                        animalRegisters.clear();
                        ArrayList<AnimalRegisterCell> aux_cell = db.getAnimalRegistersForCell();
                        for (AnimalRegisterCell cel : aux_cell) {
                            animalRegisters.add(new AnimalRegisterCell(
                                    cel.getId(), cel.getAnimalRegName(), cel.getAnimalRegThumbnail(),
                                    cel.getAnimalRegDate(), cel.getLatitude(), cel.getLongitude(),
                                    cel.getSyncRegister()
                            ));
                        }
                        animalRegArrayAdapter Adapter = new animalRegArrayAdapter(
                                context, 0, animalRegisters);
                        mListView = (ListView) findViewById(R.id.customListView);
                        mListView.setAdapter(Adapter);
                        Toast.makeText(context, R.string.animalList_syncOk, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(context, R.string.animalList_error, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(context, R.string.animalList_error, Toast.LENGTH_LONG).show();
                }
            }
        };

        // Tab 0 is this list and is selected on start; selecting tab 1 opens MapActivity, and the
        // other tab callbacks do nothing.
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_animal_list);
        TabLayout.Tab tab = tabLayout.getTabAt(0);
        if (tab != null) {
            tab.select();
        }
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab.getPosition() == 1) {
                    Intent i = new Intent(AnimalListActivity.this, MapActivity.class);
                    startActivity(i);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // Set Alarm to periodic Sync
        if (!mAlarm.checkAlarmSync(context)) {
            mAlarm.startAlarmSync(context);
        }
        if (!mAlarm.checkAlarmVersion(context)) {
            mAlarm.startAlarmVersion(context);
        }

        // Enables the BootStateListenerReceiver component at run time; DONT_KILL_APP keeps the
        // running process alive while the component state changes.
        ComponentName receiver = new ComponentName(context, BootStateListenerReceiver.class);
        PackageManager pm = context.getPackageManager();
        pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_animallist, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The sync item queues a sync only when db.isActiveTimeBetweenSync allows it, then records
        // the current time as the last sync, so the next interval is counted from this attempt
        // even if syncUserSightings finds no connection.
        int id = item.getItemId();
        switch (id) {
            case R.id.actionbar_sync:
                // User Sync data to server
                if (db.isActiveTimeBetweenSync()) {
                    syncUserSightings();
                    db.setConfigLastSync(mUtils.getCurrentDateTime());
                } else {
                    // Show message that indicated last sync time
                    Toast.makeText(context, R.string.animalRegStr_lastSyncTime, Toast.LENGTH_LONG).show();
                }
                return true;
            case R.id.actionbar_animalList_logout:
                userLogout();
                return true;
            case R.id.actionbar_animalList_sernapesca:
                callPhoneNumber("+56800320032");
                return true;
            case R.id.actionbar_animalList_seeCaption:
                showSyncCaption();
                return true;
            case R.id.actionbar_animalList_deleteRegs:
                deleteAllAnimalsRegistersLocally();
                return true;
            case R.id.actionbar_animalList_recover:
                recoverMySightings();
                return true;
            case R.id.actionbar_animalList_appUsage:
                showAppUsageDialog();
                return true;
        }
        // Ids not handled above go to the drawer toggle first, which handles the home button, and
        // otherwise to the default handling.
        return mDrawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    /*
     *
     * Sync user sightings using the service, first verify connection
     *
     */
    private void syncUserSightings() {
        final String tagSync = "1000";
        // Check Internet connection first
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // connected becomes true only when a connectivity service exists and its active network
        // reports isConnected; a null service or null network counts as offline.
        boolean connected = false;
        if (connectivityManager != null) {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()) {
                connected = true;
            }
        }
        // A sync already in progress gives the same connection-error toast as having no network,
        // because both conditions share one branch.
        if (connected && !syncActiveFlag) {
            syncActiveFlag = true;
            Intent msgIntent = new Intent(AnimalListActivity.this, SyncRegService.class);
            msgIntent.putExtra("TagSync", tagSync);
            // The Messenger wraps the activity's Handler, so the service's reply is delivered to
            // handleMessage on the thread that created the Handler.
            msgIntent.putExtra("fromActivity", new Messenger(handler));
            SyncRegService.enqueueWork(context, msgIntent);
            Toast.makeText(context, R.string.animalList_sync, Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(context, R.string.animalList_syncConnError, Toast.LENGTH_LONG).show();
        }
    }

    /**
     *
     * Show Application Usage Dialog
     */
    private void showAppUsageDialog() {
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(this, R.style.MaterialThemeDialogWhite);
        } else {
            builder = new AlertDialog.Builder(this);
        }
        // The dialog is created first and then given its view and button; the empty listener is
        // enough because AlertDialog buttons dismiss the dialog after their listener runs.
        AlertDialog dialog = builder.create();
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_app_usage, null);
        dialog.setView(view);
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.string_close), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {}
        });
        dialog.show();
    }

    /*
     * Recovery user last sightings from server
     */
    private void recoverMySightings() {
        Log.i(TAG, "recover las sightings");
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean connected = false;
        if (connectivityManager != null) {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()) {
                connected = true;
            }
        }
        if (connected) {
            Toast.makeText(context, R.string.animalListStr_startRecovery, Toast.LENGTH_LONG).show();
            // The server ids already stored locally are sent along with the user id in the
            // recovery request.
            List<Integer> mIdsList = db.getAnimalRegistersIdInServer();

            JSONObject messageData = myMessage.createMessageGetMyLastSightings(
                    db.getUserId(), mIdsList
            );
            Log.i(TAG, "request las sightings = " + messageData.toString());
            // The delegate must be set before execute, because getConnectionResponse is how the
            // result comes back; that method also sets mConnTask back to null.
            mConnTask = new Connection(messageData);
            mConnTask.delegate = this;
            mConnTask.execute((Void) null);

        } else {
            Toast.makeText(context, R.string.animalList_syncConnError, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Function to delete Animal registers
     */
    private void deleteAllAnimalsRegistersLocally() {
        // Asks for confirmation first. Accepting deletes every stored register, empties the
        // in-memory list, attaches a fresh adapter and shows the empty-list message; cancelling
        // changes nothing.
        android.support.v7.app.AlertDialog.Builder alertDialogBuilder =
                new android.support.v7.app.AlertDialog.Builder(context, R.style.MaterialThemeDialog);
        alertDialogBuilder.setMessage(R.string.settingsStr_regConfirmDelete)
                .setPositiveButton(R.string.string_accept, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        db.deleteAnimalsRegisters();
                        animalRegisters.clear();
                        mListView.setAdapter(new animalRegArrayAdapter(AnimalListActivity.this, 0, animalRegisters));
                        Toast.makeText(context, R.string.settingsStr_regDelete, Toast.LENGTH_LONG).show();
                        // Show message for List empty now
                        mEmptyMessage.setVisibility(View.VISIBLE);
                    }
                })
                .setNegativeButton(R.string.string_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // NO ACCION
                    }
                });
        alertDialogBuilder.create();
        alertDialogBuilder.show();
    }

    /**
     * Shows the sync caption
     */
    private void showSyncCaption() {
        // The caption layout is inflated with no parent and set as the dialog's custom view under
        // a title.
        View v = LayoutInflater.from(context).inflate(R.layout.dialog_sync_caption, null);
        android.support.v7.app.AlertDialog.Builder builder =
                new android.support.v7.app.AlertDialog.Builder(this, R.style.MaterialThemeDialog);
        builder.setView(v);
        builder.setTitle(getString(R.string.animalListAction_caption));
        builder.setPositiveButton(getString(R.string.string_accept), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        android.support.v7.app.AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Logout user
     */
    private void userLogout() {
        // Accepting deletes the local user account and opens LoginActivity; cancelling leaves the
        // account untouched.
        android.support.v7.app.AlertDialog.Builder alertDialogBuilder =
                new android.support.v7.app.AlertDialog.Builder(context, R.style.MaterialThemeDialog);
        alertDialogBuilder.setMessage(R.string.animalList_confirmLogout)
                .setPositiveButton(R.string.string_accept, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        db.deleteUserAccount();
                        Intent i = new Intent(AnimalListActivity.this, LoginActivity.class);
                        startActivity(i);
                        Toast.makeText(context, R.string.settingsStr_accountDelete, Toast.LENGTH_LONG).show();
                    }
                })
                .setNegativeButton(R.string.string_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // NO ACCION
                    }
                });
        alertDialogBuilder.create();
        alertDialogBuilder.show();
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in, so no call permission is
     * needed; the catch covers the case where no app handles the intent.
     */
    private void callPhoneNumber(String number) {
        Intent callIntent = new Intent(Intent.ACTION_DIAL);
        callIntent.setData(Uri.parse("tel:" + number));
        try {
            startActivity(callIntent);
        } catch (Exception e) {
            Toast.makeText(this, getString(R.string.mapInfoWindow_tourCallError), Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    /*----------------- MULTIPLATFORM FIX METHOD FOR LOCATION -------------------------------------------*/

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        // The map is seeded with both permissions marked granted, then overwritten by whatever the
        // system reports. A permission missing from the result arrays therefore counts as granted,
        // while empty results from a cancelled request fail the length check. Example: results of
        // coarse granted and fine denied store a denied fine entry, and the toast is shown.
        switch (requestCode) {
            case REQUEST_CODE_LOCATION: {
                Map<String, Integer> perms = new HashMap<>();
                // Initial
                perms.put(Manifest.permission.ACCESS_COARSE_LOCATION, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.ACCESS_FINE_LOCATION, PackageManager.PERMISSION_GRANTED);
                // Fill with results
                for (int i = 0; i < permissions.length; i++)
                    perms.put(permissions[i], grantResults[i]);
                // Check for ACCESS_COARSE_LOCATION and ACCESS_FINE_LOCATION
                if (grantResults.length > 0 && perms.get(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        && perms.get(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    // All Permissions Granted
                    myLocation = new MyLocationTrack(context);
                } else {
                    // Permission Denied
                    Toast.makeText(this, getString(R.string.permission_denied), Toast.LENGTH_SHORT).show();
                }
            }
            break;
            default:
                // Any other request code goes to the default handling.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Both permissions are always requested together. When both are missing, an explanatory dialog
     * comes first and its OK button makes the request; when only one is missing, the request is
     * made at once. Below Android 6 no request is needed, and the tracker is built directly.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void locationWrapper() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int hasCoarseLocationPermission = checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
            int hasFineLocationPermission = checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
            final List<String> permissions = new ArrayList<>();
            permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);

            if (hasCoarseLocationPermission != PackageManager.PERMISSION_GRANTED &&
                    hasFineLocationPermission != PackageManager.PERMISSION_GRANTED) {
                // Explain the request before asking for both permissions
                showMessageOKCancel(getString(R.string.permission_request_location),
                        new DialogInterface.OnClickListener() {
                            @TargetApi(Build.VERSION_CODES.M)
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    requestPermissions(permissions.toArray(new String[permissions.size()]),
                                            REQUEST_CODE_LOCATION);
                                }
                            }
                        });
            } else {
                requestPermissions(permissions.toArray(new String[permissions.size()]), REQUEST_CODE_LOCATION);
            }
        } else {
            myLocation = new MyLocationTrack(context);
        }
    }

    /**
     * The cancel button has no listener, so it only dismisses; only OK runs okListener.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(this, R.style.MaterialThemeDialog)
                .setMessage(message)
                .setPositiveButton(getString(R.string.string_accept), okListener)
                .setNegativeButton(getString(R.string.string_cancel), null)
                .create()
                .show();
    }

    /**
     * Builds the tracker if it is still null, then offers to open the system location settings
     * when GPS is off. Declining only closes the dialog.
     */
    private void setUpLocation() {
        if (myLocation == null) {
            myLocation = new MyLocationTrack(context);
        }
        Log.i("GPS LIST", "Status GPS: " + String.valueOf(myLocation.getGPSStatus()));
        if (!myLocation.getGPSStatus()) {
            android.support.v7.app.AlertDialog.Builder mBuilder =
                    new android.support.v7.app.AlertDialog.Builder(context, R.style.MaterialThemeDialog);
            mBuilder.setTitle(getString(R.string.animalListStr_titleRequestGPS));
            mBuilder.setMessage(getString(R.string.animalListStr_msgRequestGPS));
            mBuilder.setPositiveButton(getString(R.string.string_enable), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent viewIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    context.startActivity(viewIntent);
                }
            });
            mBuilder.setNegativeButton(getString(R.string.string_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            mBuilder.show();
        }
    }

    /**
     * Refreshes the GPS state first, then reads a new location only when GPS is on and, from
     * Android 6 on, both location permissions are granted.
     */
    private void updateLocation() {
        myLocation.checkGPS();
        if (myLocation.getGPSStatus()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                int hasFineLocationPermission = checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
                int hasCoarseLocationPermission = checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
                if (hasFineLocationPermission == PackageManager.PERMISSION_GRANTED && hasCoarseLocationPermission == PackageManager.PERMISSION_GRANTED) {
                    // Update Location
                    myLocation.getLocation();
                }
            } else {
                // Update location
                myLocation.getLocation();
            }
        }
    }

    // ----------------- NAVIGATION DRAWER -----------------------------

    /**
     * Setup and logic of slide navigation drawer.
     */
    private void setupDrawer() {
        // While the drawer is open the bar shows the app name, and when it closes it goes back to
        // the main title; invalidateOptionsMenu rebuilds the options menu on each change.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.drawer_open, R.string.drawer_close) {
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                invalidateOptionsMenu();
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setTitle(getString(R.string.app_name));
                }
            }

            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                invalidateOptionsMenu();
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setTitle(getString(R.string.actionbar_title_main));
                }
            }
        };
        mDrawerToggle.setDrawerIndicatorEnabled(true);
        mDrawerLayout.addDrawerListener(mDrawerToggle);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Pass any configuration change to the drawer toggles
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * Actions when a item from mDrawer navigation is clicked.
     *
     * @param itemId which item is clicked.
     */
    private void navigationEvent(int itemId) {

        // itemId holds the menu item id of the tapped drawer entry.
        if (itemId == R.id.newmenu) {
            // Each branch opens one screen for the tapped drawer id; an id matching none of them
            // still reaches the closeDrawers call below.
            floatingActionButtonEventNewRegister();
        } else if (itemId == R.id.mapmenu) {
            startActivity(new Intent(this, MapActivity.class));
        } else if (itemId == R.id.newtourmenu) {
            floatingActionButtonEventNewTourRegister();
        } else if (itemId == R.id.tipsnemu) {
            // The three card entries open the same CardActivity and differ only in the
            // cardTypeIdentifier extra: 1, 2 or 50.
            Intent i = new Intent(this, CardActivity.class);
            i.putExtra("cardTypeIdentifier", 1);
            startActivity(i);
        } else if (itemId == R.id.speciesnemu) {
            Intent i = new Intent(this, CardActivity.class);
            i.putExtra("cardTypeIdentifier", 2);
            startActivity(i);
        } else if (itemId == R.id.identifycetaceansmenu) {
            Intent i = new Intent(this, CardActivity.class);
            i.putExtra("cardTypeIdentifier", 50);
            startActivity(i);
        } else if (itemId == R.id.surveygamemenu) {
            startActivity(new Intent(this, SurveyGameIntroActivity.class));
        } else if (itemId == R.id.tipsstrandedmenu) {
            startActivity(new Intent(this, StrandedTipsActivity.class));
        } else if (itemId == R.id.emergencymenu) {
            startActivity(new Intent(this, CommentActivity.class));
        } else if (itemId == R.id.latestmenu) {
            startActivity(new Intent(this, FavoritesActivity.class));
        } else if (itemId == R.id.settingsmenu) {
            startActivity(new Intent(this, SettingsActivity.class));
        } else if (itemId == R.id.aboutnemu) {
            startActivity(new Intent(this, AboutUsActivity.class));
        }
        // Runs after every branch, so the drawer closes whatever was chosen.
        mDrawerLayout.closeDrawers();
    }

    /**
     * Floating Action Button for ADD animals BY DEFAULT
     */
    private void floatingActionButtonEventNewRegister() {

        // Sent without extras, unlike the tour version, which adds the operator id and name.
        Intent i = new Intent(this, NewRegisterActivity.class);
        startActivity(i);
    }

    /**
     * Floating Action Button for ADD animals BY TOUR OPERATOR (visible in Menu Drawer)
     */
    private void floatingActionButtonEventNewTourRegister() {

        // Builds two parallel arrays from the database list so that the index tapped in the dialog
        // maps back to an operator. Example: operators (7, "A") and (9, "B") give names ["A","B"]
        // and ids [7,9]; tapping the second row sends id 9 and name "B". An empty list shows only
        // the title.
        List<ObjectItem> list = db.getTourOperatorsList();
        int sizeList = list.size();
        final CharSequence [] listNames = new CharSequence[sizeList];
        final int[] listIdentifiers = new int[sizeList];

        // fill arrays for dialog
        ObjectItem n;
        for (int i=0; i<sizeList; i++) {
            n = list.get(i);
            listNames[i] = n.getName();
            listIdentifiers[i] = n.getId();
        }

        AlertDialog.Builder alertLogin;

        // The themed builder is used from Lollipop on; older versions get the default dialog
        // theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            alertLogin = new AlertDialog.Builder(this, R.style.MaterialThemeDialog);
        } else {
            alertLogin = new AlertDialog.Builder(this);
        }

        alertLogin.setTitle(getString(R.string.animalListStr_selectTourOperator));
        alertLogin.setItems(listNames, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog_2, int which) {
                // Start new register activity and send Identifier  code of selected
                Intent i = new Intent(AnimalListActivity.this, NewRegisterActivity.class);
                i.putExtra("tourOperatorIdentifier", listIdentifiers[which]);
                i.putExtra("tourOperatorName", listNames[which]);
                startActivity(i);
            }
        });
        alertLogin.show();

    }

    /**
     * Floating Action Button for ADD teammate Comment (visible in Menu Drawer)
     */
    private void floatingActionButtonEventNewComment() {

        startActivity(new Intent(this, CommentActivity.class));
    }

    /**
     * Creando popup para selección de FloatingButton
     */

    private void showFABMenu(){
        // Sets the flag before animating. The three rows and the backdrop become visible, then
        // slide up by their own dimension values while the main button turns 45 degrees.
        isFABOpen=true;
        fabLayout1.setVisibility(View.VISIBLE);
        fabLayout2.setVisibility(View.VISIBLE);
        fabLayout3.setVisibility(View.VISIBLE);
        fabBGLayout.setVisibility(View.VISIBLE);

        mFloatingActionButton.animate().rotationBy(45f);
        fabLayout1.animate().translationY(-getResources().getDimension(R.dimen.fab_up_1));
        fabLayout2.animate().translationY(-getResources().getDimension(R.dimen.fab_up_2));
        fabLayout3.animate().translationY(-getResources().getDimension(R.dimen.fab_up_3));
    }

    /**
     * The backdrop hides at once, but the three rows stay visible until the slide-back animation
     * ends, so they are not cut off while moving.
     */
    private void closeFABMenu(){
        isFABOpen=false;
        fabBGLayout.setVisibility(View.GONE);
        mFloatingActionButton.animate().rotationBy(-45f);
        fabLayout1.animate().translationY(0);
        fabLayout2.animate().translationY(0);
        // The end listener is attached to the third row's animation only and hides all three rows
        // together.
        fabLayout3.animate().translationY(0).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The check matters if the menu is reopened before the closing animation finishes;
                // the rows then stay visible.
                if(!isFABOpen){
                    fabLayout1.setVisibility(View.GONE);
                    fabLayout2.setVisibility(View.GONE);
                    fabLayout3.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    @Override
    public void onBackPressed() {
        // An open mini-button menu is closed first. With no user stored, back behaves normally.
        // Otherwise this activity finishes and LoginActivity is started with CLEAR_TOP and an EXIT
        // extra set to true.
        if (isFABOpen) {
            closeFABMenu();
        } else if (db.getUsersCounter() < 1) {
            super.onBackPressed();
        } else {
            // Close the app through the login screen
            finish();
            Intent i = new Intent(getApplicationContext(), LoginActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.putExtra("EXIT", true);
            startActivity(i);
            super.onBackPressed();
        }
    }

    /**
     * Handles the server response; tag 205 carries the user's last sightings.
     * @param response server response
     */
    @Override
    public void getConnectionResponse(JSONObject response) {

        // Clearing the reference first means a later recovery creates a new task whatever this
        // reply contains.
        mConnTask = null;

        // A null reply, a status other than "success", or a tag other than 205 ends the method
        // without changing the list.
        if (response != null) {
            // get status response
            String status = myMessage.getMessageResponseStatus(response);
            Log.i(TAG, "response = " + response.toString());
            if (status.equals("success")) {
                // Handle the data received
                int tagResponse = myMessage.getMessageTagResponse(response);
                Log.i("TAG SYNC", "tag response: " + String.valueOf(tagResponse));
                if (tagResponse == 205) { // Get my last sightings
                    try {
                        JSONArray array = myMessage.getMessageResponseMyLastSightings(response);
                        Log.i("SIGHTINGS RECOVERY", "check response: " + array);

                        String animalRegName;
                        String animalRegDate;
                        double latitude;
                        double longitude;
                        float accuracy;
                        int animalsNumber;
                        int babiesNumber;
                        String observation;
                        String placeName;
                        String revisorComments;
                        String tourOperatorName;
                        int idServer;
                        int tourOperatorId;
                        byte[] animalRegThumbnail;
                        byte[] thumbnail;
                        int strandedAnimal;

                        // Each element is turned into a string array read by fixed index: 0 server
                        // id, 1 name, 2 date and time, 3 and 4 coordinates, 5 accuracy, 6 and 7
                        // animal and baby counts, 8 observation, 9 place, 10 reviewer comments, 11
                        // and 12 tour operator name and id, 13 sync state, 14 Base64 thumbnail, 15
                        // stranded flag.
                        for (int i=0; i<array.length(); i++) {

                            String [] results = myMessage.getMessageResponseMyLastSighting(array.getJSONObject(i));

                            idServer = Integer.parseInt(results[0]);
                            animalRegName = results[1];
                            // The date field is split on the space into a date and a time, then on
                            // "-" into year, month and day and on ":" into hour and minute;
                            // seconds are always passed as 0.
                            String [] dateArray = results[2].split(" ");
                            String[] dateOnly = dateArray[0].split("-");
                            String[] timeOnly = dateArray[1].split(":");
                            animalRegDate = mUtils.getCurrentDateTimeFormat(Integer.parseInt(dateOnly[0]),
                                    Integer.parseInt(dateOnly[1]), Integer.parseInt(dateOnly[2]),
                                    Integer.parseInt(timeOnly[0]), Integer.parseInt(timeOnly[1]),
                                    0);
                            // The same six parts are formatted a second time into the export form
                            // stored alongside the display date.
                            String animalRegDateExport = mUtils.getCurrentDateFormatFromInput(
                                    Integer.parseInt(dateOnly[0]), Integer.parseInt(dateOnly[1]),
                                    Integer.parseInt(dateOnly[2]), Integer.parseInt(timeOnly[0]),
                                    Integer.parseInt(timeOnly[1]), 0);
                            latitude = Double.parseDouble(results[3]);
                            longitude = Double.parseDouble(results[4]);
                            accuracy = Float.valueOf(results[5]);
                            animalsNumber = Integer.parseInt(results[6]);
                            babiesNumber = Integer.parseInt(results[7]);
                            observation = results[8];
                            placeName = results[9];
                            revisorComments = results[10];
                            tourOperatorName = results[11];
                            tourOperatorId = Integer.parseInt(results[12]);
                            int syncRegister = Integer.parseInt(results[13]);
                            // Decode the Base64 image and re-encode it from its bitmap
                            animalRegThumbnail = Base64.decode(results[14], Base64.DEFAULT);
                            Bitmap thumbnailBitmap = BitmapFactory.decodeByteArray(animalRegThumbnail, 0,
                                    animalRegThumbnail.length);
                            thumbnail = mUtils.encodeImageBitmapToBase64(thumbnailBitmap);
                            strandedAnimal = Integer.parseInt(results[15]);

                            // Recovered rows are stored with the path "/server/", null in the
                            // other image and file fields, and the fixed flag values shown,
                            // together with the server id, so later recovery requests list them in
                            // getAnimalRegistersIdInServer.
                            AnimalRegisterTable myAnimalRegister = new AnimalRegisterTable(
                                    animalRegName, animalRegDate, animalRegDateExport, latitude,
                                    longitude, accuracy, placeName, animalsNumber,
                                    babiesNumber, observation, "/server/",
                                    null, null, thumbnail,
                                    null, null, syncRegister,
                                    tourOperatorId, tourOperatorName, idServer,
                                    revisorComments, 1, 1,
                                    1, 0, strandedAnimal
                            );
                            // Register temporal list view
                            db.addAnimalRegister(myAnimalRegister);

                        }
                        // The toast reports array.length(), the number of entries the server
                        // returned.
                        Toast.makeText(context, getString(R.string.animalListStr_sightingsRecovered,
                                String.valueOf(array.length())), Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Update list with sightings recovered
                    animalRegisters.clear();
                    boolean hasRegisters = false;
                    ArrayList<AnimalRegisterCell> aux_cell = db.getAnimalRegistersForCell();
                    for (AnimalRegisterCell cel : aux_cell) {
                        animalRegisters.add(new AnimalRegisterCell(
                                cel.getId(), cel.getAnimalRegName(), cel.getAnimalRegThumbnail(),
                                cel.getAnimalRegDate(), cel.getLatitude(),
                                cel.getLongitude(), cel.getSyncRegister()
                        ));
                        hasRegisters = true;
                    }
                    if (hasRegisters) {
                        mEmptyMessage.setVisibility(View.GONE);
                    }

                    // A new adapter is attached on the same animalRegisters list, so the click
                    // listener's indexes stay valid.
                    mListView.setAdapter(new animalRegArrayAdapter(this, 0, animalRegisters));
                }
            }
        }

    }

    // -------------------- LIST VIEW CLASS --------------------------

    /**
     * Extends of class ArrayAdapter to optimize load/reload cells of list view
     */
    class animalRegArrayAdapter extends ArrayAdapter<AnimalRegisterCell> {
        /**
         * The context passed in, used to get the inflater and resolve icon colors.
         */
        private Context context;
        /**
         * The same list object the activity passes in, so clearing and refilling animalRegisters
         * changes what this adapter reads by position.
         */
        private List<AnimalRegisterCell> animalRegisters;

        // Constructor
        animalRegArrayAdapter(Context context, int resource, ArrayList<AnimalRegisterCell> objects) {
            super(context, resource, objects);
            this.context = context;
            this.animalRegisters = objects;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // 1. Create inflater
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // 2. Get rowView from inflater
            View rowView;
            ViewHolder holder;

            // Update ListView and Length
            AnimalRegisterCell buff = animalRegisters.get(position);
            // Reference to objects in view
            if (convertView == null) {
                // Inflated with attachToRoot false, because the ListView adds the row itself.
                rowView = inflater.inflate(R.layout.animalregcell_layout, parent, false);
                // Hold item using view holder
                holder = new ViewHolder();
                holder.specieName = (TextView) rowView.findViewById(R.id.name);
                holder.placeName = (TextView) rowView.findViewById(R.id.placename);
                holder.registerDate = (TextView) rowView.findViewById(R.id.registerdate);
                holder.image = (ImageView) rowView.findViewById(R.id.image);
                holder.imageSync = (ImageView) rowView.findViewById(R.id.sync_animalregState);
                // The holder is stored as the row's tag, so a recycled convertView gives its
                // cached child views back in the branch below.
                rowView.setTag(holder);
            } else {
                // Recycle existing view
                holder = (ViewHolder) convertView.getTag();
                rowView = convertView;
            }
            /*
             * Cell values:
             * 1. specieName
             * 2. placeName
             * 3. animalRegDate
             * 4. image
             */
            holder.specieName.setText(buff.getAnimalRegName()); // 1
            holder.registerDate.setText(buff.getAnimalRegDate());
            // A position of exactly 0,0 is treated as having no coordinates; the row then shows
            // the alert icon in the error color and skips the sync-state icons below.
            if (buff.getLatitude() == 0 && buff.getLongitude() == 0) {
                // No have coordinates
                holder.placeName.setText(getString(R.string.animalListStr_NoCoordinates));
                holder.imageSync.setImageResource(R.drawable.alertoctagon);
                holder.imageSync.setColorFilter(ContextCompat.getColor(context, R.color.colorIconError));
            } else {
                // With coordinates, the place text is built from the cell's latitude and longitude
                // strings joined by a comma, and the icon reflects the sync state; any value other
                // than 1, 2 or 3 falls into the last branch.
                holder.placeName.setText(getString(R.string.place_message, buff.getLatitudeString() + ", " + buff.getLongitudeString())); // 2
                if (buff.getSyncRegister() == 1) {
                    // SYNC REGISTER
                    holder.imageSync.setImageResource(R.drawable.sync);
                    holder.imageSync.setColorFilter(ContextCompat.getColor(context, R.color.colorIconOk));
                } else if (buff.getSyncRegister() == 2) {
                    // OK REGISTER
                    holder.imageSync.setImageResource(R.drawable.checkcircle);
                    holder.imageSync.setColorFilter(ContextCompat.getColor(context, R.color.colorIconOk));
                } else if (buff.getSyncRegister() == 3) {
                    // REJECTED REGISTER
                    holder.imageSync.setImageResource(R.drawable.closecircle);
                    holder.imageSync.setColorFilter(ContextCompat.getColor(context, R.color.colorIconError));
                } else {
                    // OFF SYNC REGISTER
                    holder.imageSync.setImageResource(R.drawable.syncoff);
                    holder.imageSync.setColorFilter(ContextCompat.getColor(context, R.color.colorIconError));
                }
            }
            // The thumbnail bytes are decoded again every time a row is bound, and Utils crops the
            // result to a circle before it is shown.
            Bitmap bitmap = BitmapFactory.decodeByteArray(buff.getAnimalRegThumbnail(), 0, buff.getAnimalRegThumbnail().length);
            Bitmap circleBitmap = mUtils.getCircularBitmap(bitmap);
            holder.image.setImageBitmap(circleBitmap);
            // Return the completed view
            return rowView;
        }
    }

    /**
     * Holder for list cell views
     */
    static class ViewHolder {
        /**
         * Cached child views of one row; filled once when the row is inflated and reused whenever
         * it is recycled.
         */
        TextView specieName;
        TextView placeName;
        TextView registerDate;
        ImageView image;
        ImageView imageSync;
    }
}
