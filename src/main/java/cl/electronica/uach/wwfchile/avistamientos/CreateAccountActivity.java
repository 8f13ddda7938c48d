/*
 * Collects a new account's details from a form and checks them field by field. When every check
 * passes, the terms are accepted and a network is up, it posts a JSON message built by User
 * through a Connection task. The task calls back getConnectionResponse through the
 * ConnectionResponse interface. While mConnTask is non-null a request is in flight, and further
 * submissions are ignored until the callback clears it. On success the account is stored through
 * DBHandler only when the device holds no user yet, then AnimalListActivity starts. The
 * tour-operator checkbox drives a flag that enables the operator name field, changes the account
 * type and decides whether that name is saved.
 */
package cl.electronica.uach.wwfchile.avistamientos;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONObject;

public class CreateAccountActivity extends AppCompatActivity implements ConnectionResponse {
    private User mUser;
    private Utils mUtils;
    /**
     * Refers to the activity itself; it is used for colour lookups and for the connectivity
     * service.
     */
    Context context = this;

    private EditText mEmail;
    private EditText mFirstName;
    private EditText mLastName;
    private EditText mPassword1;
    private EditText mPassword2;
    private EditText mTourOperatorName;
    private Spinner mCollaborationCategory;
    private EditText mCompany;
    private CheckBox mAcceptTerms;
    private View mProgressView;
    private View mAccountFormView;

    private static final String TAG = "CreateAccountActivity";
    private Connection mConnTask = null;
    /**
     * Built at field initialisation with the activity as its context, before onCreate runs.
     */
    private DBHandler db = new DBHandler(this);
    /**
     * Mirrors the tour-operator checkbox. It is read both when submitting and again when the
     * response arrives, so toggling it in between changes whether the operator name is stored.
     */
    private boolean tourOperatorFlag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_account);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.actionbar_title_createAccount));
        }

        // Two-colour linear gradient, from colorPrimary to colorPrimaryDark, used as the action
        // bar background.
        int[] colors = {ContextCompat.getColor(context, R.color.colorPrimary), ContextCompat.getColor(context,R.color.colorPrimaryDark)};
        GradientDrawable gd = new GradientDrawable();
        gd.setColors(colors);
        gd.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        gd.setShape(GradientDrawable.RECTANGLE);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(gd);
        }
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        mUser = new User();
        mUtils = new Utils();

        mEmail = findViewById(R.id.createAccount_email);
        mFirstName = findViewById(R.id.createAccount_firstName);
        mLastName = findViewById(R.id.createAccount_lastName);
        mPassword1 = findViewById(R.id.createAccount_pass1);
        mPassword2 = findViewById(R.id.createAccount_pass2);
        mAcceptTerms = findViewById(R.id.createAccount_accept_terms_and_conditions);
        mAccountFormView = findViewById(R.id.create_account_form);
        mProgressView = findViewById(R.id.create_account_progress);

        mTourOperatorName = findViewById(R.id.createAccount_touroperator_name);
        // The name field starts disabled and the flag false, so both match an unchecked checkbox.
        mTourOperatorName.setEnabled(false);
        tourOperatorFlag = false;

        mCollaborationCategory = findViewById(R.id.createAccount_collaboration_cat);
        mCompany = findViewById(R.id.createAccount_company);

        TextView text_tac = (TextView) findViewById(R.id.createAccountText_terms_and_conditions);

        text_tac.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder;

                // The MaterialThemeDialog style is applied only from Lollipop on; older versions
                // get the default builder.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    builder = new AlertDialog.Builder(CreateAccountActivity.this, R.style.MaterialThemeDialog);
                } else {
                    builder = new AlertDialog.Builder(CreateAccountActivity.this);
                }

                builder.setMessage(R.string.aboutUs_termsAndConditions)
                        .setPositiveButton(R.string.string_accept, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // Accepting the dialog ticks the terms checkbox; dismissing it any
                                // other way leaves the checkbox unchanged.
                                mAcceptTerms.setChecked(true);
                            }
                        });

                // The create() result is discarded; show() builds and displays the dialog by
                // itself.
                builder.create(); builder.show();
            }
        });

        Button mSaveUserAccountBtn = (Button) findViewById(R.id.btn_newaccount_save);

        // The save button and the action bar item both run the same addUserAccount path.
        mSaveUserAccountBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addUserAccount();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_createaccount, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id){
            case R.id.actionbar_addUserAccount:
                addUserAccount();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Only the tour-operator checkbox id is handled; clicks from any other view fall through the
     * switch and do nothing.
     */
    public void onCheckboxClicked(View view) {
        // Is the view now checked?
        boolean checked = ((CheckBox) view).isChecked();

        switch(view.getId()) {
            case R.id.checkbox_newaccount_touroperator:
                if (checked) {
                    mTourOperatorName.setEnabled(true);
                    tourOperatorFlag = true;
                }
                else {
                    mTourOperatorName.setEnabled(false);
                    tourOperatorFlag = false;
                }
                break;
        }
    }

    /**
     * Checks the fields in form order, and each failure overwrites focusView. Focus therefore
     * lands on the last failing field: with a bad email and an empty second password, the second
     * password gets focus. Email, first name and both passwords are required. Last name and
     * company are checked only when non-empty. All errors are cleared first, so stale messages
     * from an earlier attempt disappear.
     */
    private void addUserAccount(){
        // A request is still pending, so a second tap must not start another Connection.
        if (mConnTask != null) {
            return;
        }

        // Reset errors.
        mEmail.setError(null);
        mFirstName.setError(null);
        mLastName.setError(null);
        mPassword1.setError(null);
        mPassword2.setError(null);

        // Store values at the time of the register attempt.
        String email = mEmail.getText().toString();
        String firstName = mFirstName.getText().toString();
        String lastName = mLastName.getText().toString();
        String password1 = mPassword1.getText().toString();
        String password2 = mPassword2.getText().toString();
        String tourOperatorName = mTourOperatorName.getText().toString();
        // Takes the spinner's currently selected entry as text.
        String collabCategory = mCollaborationCategory.getSelectedItem().toString();
        String company = mCompany.getText().toString();

        boolean cancel = false;
        View focusView = null;
        // Account type sent with the request: 3 by default, 5 for tour operator members
        int accountType = 3;

        // Check for a valid email address.
        if (TextUtils.isEmpty(email)) {
            mEmail.setError(getString(R.string.error_field_required));
            focusView = mEmail;
            cancel = true;
        }
        else if (!mUtils.isEmailValid(email)) {
            mEmail.setError(getString(R.string.error_invalid_email));
            focusView = mEmail;
            cancel = true;
        }

        // Check for a valid first name.
        if (TextUtils.isEmpty(firstName)) {
            mFirstName.setError(getString(R.string.error_field_required));
            focusView = mFirstName;
            cancel = true;
        }
        else if (!mUtils.isSentenceWithoutSpecialCharacters(firstName)) {
            mFirstName.setError(getString(R.string.account_error_first_name));
            focusView = mFirstName;
            cancel = true;
        }

        // Check for a valid last name.
        if (!TextUtils.isEmpty(lastName)) {
            if (!mUtils.isSentenceWithoutSpecialCharacters(lastName)) {
                mLastName.setError(getString(R.string.account_error_last_name));
                focusView = mLastName;
                cancel = true;
            }
        }

        // Check for a valid password 1.
        if (TextUtils.isEmpty(password1)) {
            mPassword1.setError(getString(R.string.error_field_required));
            focusView = mPassword1;
            cancel = true;
        }
        else if (!mUtils.isPasswordValid(password1)) {
            mPassword1.setError(getString(R.string.account_error_password));
            focusView = mPassword1;
            cancel = true;
        }

        // Check for a valid password 2.
        if (TextUtils.isEmpty(password2)) {
            mPassword2.setError(getString(R.string.error_field_required));
            focusView = mPassword2;
            cancel = true;
        }
        else if (!TextUtils.isEmpty(password1)) {
            if (!mUtils.isPasswordValid(password2)) {
                mPassword2.setError(getString(R.string.account_error_password));
                focusView = mPassword2;
                cancel = true;
            }
            else if (!password1.equals(password2)) {
                mPassword2.setError(getString(R.string.account_error_password2));
                focusView = mPassword2;
                cancel = true;
            }
        }

        // Check field for the tour operator name. If
        // user has checked the included in a tour operator option.
        if (tourOperatorFlag) {

            // Check for a valid name if the user checked is from a tour operator
            if (TextUtils.isEmpty(tourOperatorName)) {
                mTourOperatorName.setError(getString(R.string.error_field_required));
                focusView = mTourOperatorName;
                cancel = true;
            }
            else if (!mUtils.isSentenceWithoutSpecialCharacters(tourOperatorName)) {
                mTourOperatorName.setError(getString(R.string.account_error_touroperator));
                focusView = mTourOperatorName;
                cancel = true;
            }

            // Set even when the name failed validation; in that case cancel stops the request, so
            // the value is never sent.
            accountType = 5;
        } else {
            // Clears any text typed before the box was unchecked, so a non-member never sends an
            // operator name.
            tourOperatorName = "";
        }

        // Company is optional and is validated only when something was typed.
        if (!TextUtils.isEmpty(company)) {
            if (!mUtils.isSentenceWithoutSpecialCharacters(company)) {
                mCompany.setError(getString(R.string.account_error_company));
                focusView = mCompany;
                cancel = true;
            }
        }

        // Every branch that sets cancel also sets focusView, so focusView is non-null here.
        if (cancel) {
            // There was an error; don't attempt to create account and focus
            // the last form field with an error.
            focusView.requestFocus();
        }
        else {
            // If user did not accept the terms and conditions, show an error
            if (!mAcceptTerms.isChecked()) {
                // The terms are checked only after all fields pass, and the failure appears as a
                // toast because the checkbox has no error text.
                Toast.makeText(this, getString(R.string.error_login_accept_terms_and_conditions), Toast.LENGTH_LONG).show();
            }
            else {
                // Check network availability
                ConnectivityManager connMgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = null;

                if (connMgr != null) {
                    networkInfo = connMgr.getActiveNetworkInfo();
                }

                // A network that is still connecting counts as available, so the request may still
                // fail later and come back as a null response.
                boolean isConnected = networkInfo != null && networkInfo.isConnectedOrConnecting();

                if (isConnected) {
                    // Launch a call to Connection task which will start
                    // a new connection thread to perform a POST command
                    JSONObject create_account_msg = mUser.getCreateAccountMessage(email, firstName, lastName,
                            mUtils.md5(password1), accountType, tourOperatorName, "app",
                            collabCategory, company);

                    // The request carries the password hash, so its content is not logged
                    Log.i(TAG, "request sent");

                    // mConnTask is stored before execute so that re-entry is blocked at once. The
                    // delegate must be set before execute so the result reaches this activity. The
                    // request carries the password hashed with Utils.md5 and the fixed source
                    // value "app".
                    mConnTask = new Connection(create_account_msg);
                    mConnTask.delegate = this;
                    mConnTask.execute((Void) null);

                    // Show login progress bar
                    showProgress(true);
                }
                else {
                    Toast.makeText(this, getString(R.string.error_connection), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Swaps the form and the progress spinner. From API 13 on, visibility is set when the fade
     * starts and again in onAnimationEnd while alpha animates between 0 and 1. Older versions swap
     * visibility directly.
     */
    private void showProgress(final boolean show) {
        // For API level 13 or greater, the
        // ViewPropertyAnimator APIs are used to fade-in
        // and fade-out a progress spinner.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

            mAccountFormView.setVisibility(show ? View.GONE : View.VISIBLE);
            mAccountFormView.animate().setDuration(shortAnimTime).alpha(
                    show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mAccountFormView.setVisibility(show ? View.GONE : View.VISIBLE);
                }
            });

            mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
            mProgressView.animate().setDuration(shortAnimTime).alpha(
                    show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            });
        }
        // For older versions do not use animation of any type
        else {
            mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
            mAccountFormView.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * A null response means the connection failed. Both branches clear mConnTask and hide the
     * progress view, so the user can submit again.
     */
    @Override
    public void getConnectionResponse(JSONObject response) {
        String status;

        if (response != null) {
            Log.i(TAG, "response = " + response.toString());
            mConnTask = null;
            showProgress(false);

            // Reads the field contents again at callback time rather than the values that were
            // sent; the plain password goes to getAccountInformation.
            String email = mEmail.getText().toString();
            String password = mPassword1.getText().toString();
            String tourOperatorName = mTourOperatorName.getText().toString();

            status = mUser.getLoginStatus(response);

            // Only the exact status string "success" counts as created; any other status falls to
            // the message toast.
            if ( status.equals("success") ) {
                UserAccount user_account = mUser.getAccountInformation(response, email, password);

                // Database support: Open app database and add user account data
                // Total users counter verification
                if (db.getUsersCounter() < 1) {
                    db.addUserAccount(user_account);

                    // Database support: Write the tour operator name if user
                    // belongs to one tour operator company because it is
                    // the first account in the device
                    if (tourOperatorFlag) {
                        db.setConfigMyTourOperatorName(tourOperatorName);
                    }
                }

                Intent i = new Intent(this, AnimalListActivity.class);
                startActivity(i);
            }
            else {
                String message = mUser.getLoginResponse();

                // Shows the server's message when User returns a non-empty one, and a generic
                // login error string otherwise.
                if (message != null && !message.isEmpty()) {
                    Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                }
                else {
                    Toast.makeText(this, getString(R.string.login_error_message), Toast.LENGTH_LONG).show();
                }
            }
        }
        else {
            // When something goes wrong or not successful, exit
            mConnTask = null;
            showProgress(false);
            Toast.makeText(this, getString(R.string.error_connection), Toast.LENGTH_LONG).show();
        }
    }
}
