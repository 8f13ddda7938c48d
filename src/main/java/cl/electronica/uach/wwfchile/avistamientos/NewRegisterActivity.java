package cl.electronica.uach.wwfchile.avistamientos;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * New sighting form. The sighting is stored locally, unsynced, and sent later by SyncRegService.
 * Started from the list (button and drawer) and, with tourOperatorIdentifier and
 * tourOperatorName, from the tour operator picker.
 */
public class NewRegisterActivity extends AppCompatActivity {

    private static final String TAG = "NewRegisterActivity";

    private DBHandler db = new DBHandler(this);
    private Utils mUtils;
    Context context = this;

    private Spinner mSpecie;
    private EditText mAdults;
    private EditText mYoung;
    private EditText mObservation;
    private CheckBox mStranded;
    private TextView mLocationText;
    private ImageView[] mPhotoViews;

    // Photos copied into the app files, as "file:" paths, in the order they were picked
    private ArrayList<String> photoPaths = new ArrayList<>();
    private final int MAX_PHOTOS = 3;
    private final int REQUEST_CODE_PHOTO = 1; // Request Code for the image picker

    // Tour operator of the sighting; 0 and "" when the sighting has none
    private int tourOperatorIdentifier;
    private String tourOperatorName;

    // GPS Tracker
    private MyLocationTrack myLocation;
    private final int REQUEST_CODE_LOCATION = 3; // Request Code for Location

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_register);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.newRegisterScreen_actionbarTitle));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        int[] colors = {ContextCompat.getColor(context, R.color.colorPrimary), ContextCompat.getColor(context, R.color.colorPrimaryDark)};
        GradientDrawable gd = new GradientDrawable();
        gd.setColors(colors);
        gd.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        gd.setShape(GradientDrawable.RECTANGLE);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(gd);
        }
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        mUtils = new Utils();

        // Tour operator picked in the list, if any. The name is put as a CharSequence.
        Intent intent = getIntent();
        tourOperatorIdentifier = intent.getIntExtra("tourOperatorIdentifier", 0);
        CharSequence name = intent.getCharSequenceExtra("tourOperatorName");
        tourOperatorName = name != null ? name.toString() : "";

        TextView mTourOperator = (TextView) findViewById(R.id.newRegister_tourOperator);
        if (tourOperatorIdentifier > 0) {
            mTourOperator.setText(getString(R.string.newRegisterScreen_tourOperator, tourOperatorName));
            mTourOperator.setVisibility(View.VISIBLE);
        }

        // Species: a prompt first, then every species of the five groups
        List<String> species = new ArrayList<>();
        species.add(getString(R.string.newRegisterScreen_speciePrompt));
        species.addAll(Arrays.asList(getResources().getStringArray(R.array.species_WhalesArray_region10)));
        species.addAll(Arrays.asList(getResources().getStringArray(R.array.species_DolphinsArray_region10)));
        species.addAll(Arrays.asList(getResources().getStringArray(R.array.species_SealsArray_region10)));
        species.addAll(Arrays.asList(getResources().getStringArray(R.array.species_OttersArray_region10)));
        species.addAll(Arrays.asList(getResources().getStringArray(R.array.species_BirdsArray_region10)));
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, species);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        mSpecie = (Spinner) findViewById(R.id.newRegister_specie);
        mSpecie.setAdapter(adapter);
        mAdults = (EditText) findViewById(R.id.newRegister_adults);
        mYoung = (EditText) findViewById(R.id.newRegister_young);
        mObservation = (EditText) findViewById(R.id.newRegister_observation);
        mStranded = (CheckBox) findViewById(R.id.newRegister_stranded);
        mLocationText = (TextView) findViewById(R.id.newRegister_location);
        mPhotoViews = new ImageView[]{
                (ImageView) findViewById(R.id.newRegister_photo1),
                (ImageView) findViewById(R.id.newRegister_photo2),
                (ImageView) findViewById(R.id.newRegister_photo3)
        };

        Button mAddPhotoBtn = (Button) findViewById(R.id.newRegister_addPhoto);
        mAddPhotoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickPhoto();
            }
        });

        Button mSaveBtn = (Button) findViewById(R.id.newRegister_save);
        mSaveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAnimalRegister();
            }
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
        if (myLocation == null) {
            myLocation = new MyLocationTrack(context);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateLocation();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen stops the location updates
        myLocation.stopLocationTrack();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens the device image picker, up to three photos
     */
    private void pickPhoto() {
        if (photoPaths.size() >= MAX_PHOTOS) {
            Toast.makeText(context, R.string.newRegisterScreen_photoLimit, Toast.LENGTH_LONG).show();
            return;
        }
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.setType("image/*");
        try {
            startActivityForResult(i, REQUEST_CODE_PHOTO);
        } catch (Exception e) {
            Toast.makeText(context, R.string.newRegisterScreen_photoError, Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE_PHOTO && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            // Copy the picked image into the app files, so the sync can read it later
            Uri uri = data.getData();
            File photo = new File(getFilesDir(), "sighting_" + System.currentTimeMillis() + "_" + (photoPaths.size() + 1) + ".jpg");
            try {
                InputStream in = getContentResolver().openInputStream(uri);
                OutputStream out = new FileOutputStream(photo);
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                out.close();
                in.close();
            } catch (Exception e) {
                Toast.makeText(context, R.string.newRegisterScreen_photoError, Toast.LENGTH_LONG).show();
                e.printStackTrace();
                return;
            }

            photoPaths.add("file:" + photo.getAbsolutePath());
            Log.i(TAG, "photo added: " + photo.getAbsolutePath());

            // Preview in the next free slot
            ImageView view = mPhotoViews[photoPaths.size() - 1];
            view.setImageBitmap(getScaledBitmap(photo.getAbsolutePath(), 200));
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Decodes an image file scaled down so its longer side is near maxSize pixels
     */
    private Bitmap getScaledBitmap(String path, int maxSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        int sampleSize = 1;
        while (options.outWidth / (sampleSize * 2) >= maxSize && options.outHeight / (sampleSize * 2) >= maxSize) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Thumbnail of the sighting: photo 1 scaled down, else the default image
     */
    private byte[] getThumbnail() {
        Bitmap bitmap = null;
        if (photoPaths.size() > 0) {
            bitmap = getScaledBitmap(photoPaths.get(0).replace("file:", ""), 200);
        }
        if (bitmap == null) {
            Drawable drawable = ContextCompat.getDrawable(context, R.drawable.ic_animal_sin_identificar);
            bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.WHITE);
            drawable.setBounds(0, 0, 200, 200);
            drawable.draw(canvas);
        }
        return mUtils.encodeImageBitmapToBase64(bitmap);
    }

    private void saveAnimalRegister() {
        // A species must be chosen; position 0 is the prompt
        if (mSpecie.getSelectedItemPosition() <= 0) {
            Toast.makeText(context, R.string.newRegisterScreen_specieRequired, Toast.LENGTH_LONG).show();
            return;
        }
        String specie = mSpecie.getSelectedItem().toString();

        // An empty count is stored as -1 and sent empty
        int adults = -1;
        if (!TextUtils.isEmpty(mAdults.getText().toString())) {
            adults = Integer.parseInt(mAdults.getText().toString());
        }
        int young = -1;
        if (!TextUtils.isEmpty(mYoung.getText().toString())) {
            young = Integer.parseInt(mYoung.getText().toString());
        }
        String observation = mObservation.getText().toString();
        int stranded = mStranded.isChecked() ? 1 : 0;

        // Latest position
        updateLocation();
        double latitude = myLocation.getLatitudeCoordinate();
        double longitude = myLocation.getLongitudeCoordinate();
        float accuracy = myLocation.getCoordinatesAccuracy();

        // Dates in the two formats the recovered sightings use too
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DAY_OF_MONTH);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);
        int second = cal.get(Calendar.SECOND);
        String registerDate = mUtils.getCurrentDateTimeFormat(year, month, day, hour, minute, second);
        String creationDate = mUtils.getCurrentDateFormatFromInput(year, month, day, hour, minute, second);

        // Photo slots 1 to 3 in order, empty slots null
        String photo1 = photoPaths.size() > 0 ? photoPaths.get(0) : null;
        String photo2 = photoPaths.size() > 1 ? photoPaths.get(1) : null;
        String photo3 = photoPaths.size() > 2 ? photoPaths.get(2) : null;

        // New sightings start unsynced (0); SyncRegService adds the user id and mail when sending
        AnimalRegisterTable animalRegister = new AnimalRegisterTable(
                specie, registerDate, creationDate, latitude, longitude, accuracy,
                adults, young, observation, photo1, photo2, photo3,
                getThumbnail(), null, null, tourOperatorIdentifier, tourOperatorName, stranded);
        db.addAnimalRegister(animalRegister);

        Toast.makeText(context, R.string.newRegisterScreen_saved, Toast.LENGTH_LONG).show();

        // Back to a new list, which loads the rows again in onCreate
        Intent i = new Intent(this, AnimalListActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        finish();
    }

    /*----------------- LOCATION, as in AnimalListActivity -------------------------------------------*/

    private void updateLocation() {
        myLocation.checkGPS();
        if (myLocation.getGPSStatus()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                int hasFineLocationPermission = checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
                int hasCoarseLocationPermission = checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
                if (hasFineLocationPermission == PackageManager.PERMISSION_GRANTED && hasCoarseLocationPermission == PackageManager.PERMISSION_GRANTED) {
                    myLocation.getLocation();
                }
            } else {
                myLocation.getLocation();
            }
        }
        showLocation();
    }

    private void showLocation() {
        // Exactly 0,0 means no coordinates, as in the list
        if (myLocation.getLatitudeCoordinate() == 0 && myLocation.getLongitudeCoordinate() == 0) {
            mLocationText.setText(getString(R.string.newRegisterScreen_noLocation));
        } else {
            mLocationText.setText(getString(R.string.newRegisterScreen_location,
                    String.valueOf(myLocation.getLatitudeCoordinate()),
                    String.valueOf(myLocation.getLongitudeCoordinate()),
                    String.valueOf(myLocation.getCoordinatesAccuracy())));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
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
                if (perms.get(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        && perms.get(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    // All Permissions Granted
                    myLocation = new MyLocationTrack(context);
                    updateLocation();
                } else {
                    // Permission Denied
                    Toast.makeText(this, getString(R.string.permission_denied), Toast.LENGTH_SHORT).show();
                }
            }
            break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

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

    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(this, R.style.MaterialThemeDialog)
                .setMessage(message)
                .setPositiveButton(getString(R.string.string_accept), okListener)
                .setNegativeButton(getString(R.string.string_cancel), null)
                .create()
                .show();
    }
}
