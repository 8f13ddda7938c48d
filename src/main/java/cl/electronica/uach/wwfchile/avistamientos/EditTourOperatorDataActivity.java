/*
 * Lets a tour operator edit contact and profile details stored in the local database, then pushes
 * them to the web API when a network is up. onCreate pre-fills the form from the DBHandler tour
 * operator account, and both the Save button and the action bar item call saveTourOperatorData.
 * That method validates the form, writes the local database, and if connected starts a Connection
 * whose result comes back through getConnectionResponse. mConnTask is the shared in-flight marker:
 * it is set when a request starts and cleared in both branches of the callback, so saves are
 * ignored until the previous request answers.
 */
package cl.electronica.uach.wwfchile.avistamientos;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import org.json.JSONObject;

public class EditTourOperatorDataActivity extends AppCompatActivity implements ConnectionResponse {

    /**
     * Kept as a field so the anonymous click listener, system service lookup and toasts can all
     * use the activity as Context.
     */
    Context context = this;

    private static final String TAG = "EditTourOperatorData";
    private EditText mEmail;
    private EditText mPhone;
    private EditText mWeb;
    private EditText mFacebook;
    private EditText mInstagram;
    private EditText mAddress;
    private EditText mCity;
    private EditText mDescription;

    /**
     * Loaded once in onCreate; its fields are overwritten only on the connected path of a save,
     * just before the request is built from it.
     */
    private TourOperatorAccount mTourOperator;
    private User mUser;
    /**
     * Non-null only while a request is outstanding; saveTourOperatorData returns at once while it
     * is set, so neither validation nor the local write runs.
     */
    private Connection mConnTask = null;
    private DBHandler db = new DBHandler(this);
    private Utils mUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tour_operator_data);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.actionbar_title_editTourOperator));
        }

        // Builds a linear two-colour gradient from the primary colours and uses it as the action
        // bar background.
        int[] colors = {ContextCompat.getColor(context, R.color.colorPrimary),
                ContextCompat.getColor(context, R.color.colorPrimaryDark)};
        GradientDrawable gd = new GradientDrawable();
        gd.setColors(colors);
        gd.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        gd.setShape(GradientDrawable.RECTANGLE);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(gd);
        }
        //Lock screen orientation
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        mUtils = new Utils();
        // Read before the views are filled, so the form starts with the values last saved locally.
        mTourOperator = db.getTourOperatorAccount();
        mUser = new User();

        // Set up the form
        mEmail = (EditText) findViewById(R.id.editText_editTourOperator_email);
        mPhone = (EditText) findViewById(R.id.editText_editTourOperator_phone);
        mWeb = (EditText) findViewById(R.id.editText_editTourOperator_website);
        mFacebook = (EditText) findViewById(R.id.editText_editTourOperator_facebook);
        mInstagram = (EditText) findViewById(R.id.editText_editTourOperator_instagram);
        mDescription = (EditText) findViewById(R.id.editText_editTourOperator_desc);
        mAddress = (EditText) findViewById(R.id.editText_editTourOperator_address);
        mCity = (EditText) findViewById(R.id.editText_editTourOperator_city);

        //Fill previous data
        mEmail.setText(mTourOperator.getEmail());
        mPhone.setText(mTourOperator.getPhone());
        mWeb.setText(mTourOperator.getWebsite());
        mFacebook.setText(mTourOperator.getFacebook());
        mInstagram.setText(mTourOperator.getInstagram());
        mDescription.setText(mTourOperator.getDescription());
        mAddress.setText(mTourOperator.getAddress());
        mCity.setText(mTourOperator.getCity());

        // Same save path as the action bar menu item handled in onOptionsItemSelected.
        Button saveButton = (Button) findViewById(R.id.btn_tourOperatorData_save);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveTourOperatorData();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_touroperatordata, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.actionbar_saveTourOperatorInformation:
                saveTourOperatorData();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Check if data is valid and updates the local database.
     * If there's internet available sends the data to web API.
     */
    private void saveTourOperatorData() {
        // Blocks a second save while the previous request is pending; mConnTask is only cleared in
        // getConnectionResponse.
        if (mConnTask != null) {
            return;
        }

        // Reset errors.
        mEmail.setError(null);
        // Errors from a previous attempt are cleared on the three validated fields so only the
        // current attempt's problems stay shown.
        mPhone.setError(null);
        mWeb.setError(null);

        // Store values at the time of the save attempt.
        String email = mEmail.getText().toString();
        String phone = mPhone.getText().toString();
        String website = mWeb.getText().toString();
        String facebook = mFacebook.getText().toString();
        String instagram = mInstagram.getText().toString();
        String description = mDescription.getText().toString();
        String address = mAddress.getText().toString();
        String city = mCity.getText().toString();

        // cancel records any validation failure. focusView ends up as the last failing field
        // checked, because website, phone and email are tested in that order and each failure
        // overwrites it; for example, a bad website and a bad phone put focus on the phone field.
        boolean cancel = false;
        View focusView = null;

        // Check for a valid website address.
        if (!TextUtils.isEmpty(website) && !URLUtil.isValidUrl(website)) {
            mWeb.setError(getString(R.string.error_invalid_website));
            focusView = mWeb;
            cancel = true;
        }

        // Check for a valid phone number.
        if (!TextUtils.isEmpty(phone) && !mUtils.isPhoneNumberValid(phone)) {
            mPhone.setError(getString(R.string.error_invalid_phone));
            focusView = mPhone;
            cancel = true;
        }

        // Check for a valid email address.
        if (!TextUtils.isEmpty(email) && !mUtils.isEmailValid(email)) {
            mEmail.setError(getString(R.string.error_invalid_email));
            focusView = mEmail;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't attempt to save and focus the
            // form field with an error.
            focusView.requestFocus();
        } else {
            // First update the local DB
            // Replace all double quotes in description
            description = description.trim().replace("\"", "");
            // The local write happens before, and regardless of, the connectivity check, so
            // offline edits are still kept locally. The description has been trimmed and had every
            // double quote removed, e.g. a text like say "hi" becomes say hi; the other fields are
            // only trimmed.
            db.updateTourOperatorData(email.trim(), phone.trim(), website.trim(),
                    facebook.trim(), instagram.trim(), description,
                    address.trim(), city.trim());

            // Then check if there's internet connectivity
            boolean isConnected = false;
            // Online means an active network reported as connected; a missing ConnectivityManager
            // or no active network counts as offline.
            ConnectivityManager connMgr = (ConnectivityManager)
                    context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connMgr != null) {
                NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
                if (networkInfo != null && networkInfo.isConnected()) {
                    isConnected = true;
                }
            }

            if (isConnected) {
                // Update local tour operator data
                mTourOperator.setEmail(email.trim());
                mTourOperator.setPhone(phone.trim());
                mTourOperator.setDescription(description);
                mTourOperator.setWebsite(website.trim());
                mTourOperator.setFacebook(facebook.trim());
                mTourOperator.setInstagram(instagram.trim());
                mTourOperator.setAddress(address.trim());
                mTourOperator.setCity(city.trim());

                // The request combines the user id stored in the database with the just-updated
                // mTourOperator values.
                JSONObject request = mUser.getTourOperatorSetDataRequest(db.getUserId(), mTourOperator);
                Log.i(TAG, "request = " + request.toString());
                mConnTask = new Connection(request);
                mConnTask.delegate = this;
                // Runs the request asynchronously with this activity as delegate; the toast below
                // only reports that syncing has started, the outcome arrives later in
                // getConnectionResponse.
                mConnTask.execute((Void) null);

                Toast.makeText(context, R.string.editTourOperator_sync, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(context, R.string.string_offline_message, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Delegate callback for the Connection started in saveTourOperatorData. A null response is
     * treated as a connection failure; otherwise mUser reads the status from the response.
     * mConnTask is reset in both branches so a later save can run.
     */
    @Override
    public void getConnectionResponse(JSONObject response) {
        // this is an override method from interface ConnectionResponse.
        // after finishing connection execute this method.
        if (response != null) {
            Log.i(TAG, "response = " + response.toString());
            mConnTask = null;

            // Only the exact status "success" counts; any other value takes the error branch.
            if (mUser.getLoginStatus(response).equals("success")) {
                // type == success, everything's ok.. do anything else
                Toast.makeText(this, getString(R.string.editTourOperator_syncOk), Toast.LENGTH_LONG).show();
            } else {
                // type == error, error occurred.. try again
                String msg = mUser.getLoginResponse();
                // The message from mUser is shown when present; a null or empty one falls back to
                // the generic sync-failed text.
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
