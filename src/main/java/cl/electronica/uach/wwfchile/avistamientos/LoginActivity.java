package cl.electronica.uach.wwfchile.avistamientos;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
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
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONObject;

/**
 * Launcher screen. With the EXIT extra it only closes; with a stored account it goes straight to
 * the sightings list; otherwise it shows the login form (code 111).
 */
public class LoginActivity extends AppCompatActivity implements ConnectionResponse {
    private User mUser;
    private Utils mUtils;
    Context context = this;

    private EditText mEmail;
    private EditText mPassword;
    private View mProgressView;
    private View mLoginFormView;

    private static final String TAG = "LoginActivity";
    private Connection mConnTask = null;
    private DBHandler db = new DBHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Close the app when the list asks for it
        if (getIntent().getBooleanExtra("EXIT", false)) {
            finish();
            return;
        }

        // Database support: an account already stored goes straight to the list
        if (db.getUsersCounter() >= 1) {
            Intent i = new Intent(this, AnimalListActivity.class);
            startActivity(i);
            finish();
            return;
        }

        setContentView(R.layout.activity_login);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.loginScreen_actionbarTitle));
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

        mUser = new User();
        mUtils = new Utils();

        mEmail = findViewById(R.id.login_email);
        mPassword = findViewById(R.id.login_password);
        mLoginFormView = findViewById(R.id.login_form);
        mProgressView = findViewById(R.id.login_progress);

        Button mLoginBtn = (Button) findViewById(R.id.login_button);
        mLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptLogin();
            }
        });

        TextView mCreateAccount = (TextView) findViewById(R.id.login_createAccount);
        mCreateAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, CreateAccountActivity.class));
            }
        });

        TextView mPasswordRecovery = (TextView) findViewById(R.id.login_passwordRecovery);
        mPasswordRecovery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, PasswordRecoveryActivity.class));
            }
        });
    }

    private void attemptLogin() {
        if (mConnTask != null) {
            return;
        }

        // Reset errors.
        mEmail.setError(null);
        mPassword.setError(null);

        // Store values at the time of the login attempt.
        String email = mEmail.getText().toString();
        String password = mPassword.getText().toString();

        boolean cancel = false;
        View focusView = null;

        // Check for a valid password.
        if (TextUtils.isEmpty(password)) {
            mPassword.setError(getString(R.string.error_field_required));
            focusView = mPassword;
            cancel = true;
        }
        else if (!mUtils.isPasswordValid(password)) {
            mPassword.setError(getString(R.string.account_error_password));
            focusView = mPassword;
            cancel = true;
        }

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

        if (cancel) {
            // There was an error; don't attempt login and focus the first
            // form field with an error.
            focusView.requestFocus();
        }
        else {
            // Check network availability
            ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = null;

            if (connMgr != null) {
                networkInfo = connMgr.getActiveNetworkInfo();
            }

            boolean isConnected = networkInfo != null && networkInfo.isConnectedOrConnecting();

            if (isConnected) {
                JSONObject login_msg = mUser.getLoginExtMessage(email, mUtils.md5(password));

                // The request carries the password hash, so its content is not logged
                Log.i(TAG, "request sent");

                mConnTask = new Connection(login_msg);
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

    private void showProgress(final boolean show) {
        // Same fade between form and progress bar as in CreateAccountActivity
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

            mLoginFormView.setVisibility(show ? View.GONE : View.VISIBLE);
            mLoginFormView.animate().setDuration(shortAnimTime).alpha(
                    show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mLoginFormView.setVisibility(show ? View.GONE : View.VISIBLE);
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
        else {
            mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
            mLoginFormView.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void getConnectionResponse(JSONObject response) {
        mConnTask = null;
        showProgress(false);

        if (response != null) {
            Log.i(TAG, "response = " + response.toString());

            String status = mUser.getLoginStatus(response);

            if (status.equals("success")) {
                // Username and password are kept as the user typed them, as CreateAccountActivity does
                String email = mEmail.getText().toString();
                String password = mPassword.getText().toString();
                UserAccount user_account = mUser.getAccountInformation(response, email, password);

                // Database support: store the account if none is stored yet
                if (db.getUsersCounter() < 1) {
                    db.addUserAccount(user_account);
                }

                Intent i = new Intent(this, AnimalListActivity.class);
                startActivity(i);
                finish();
            }
            else {
                String message = mUser.getLoginResponse();

                if (message != null && !message.isEmpty()) {
                    Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                }
                else {
                    Toast.makeText(this, getString(R.string.login_error_message), Toast.LENGTH_LONG).show();
                }
            }
        }
        else {
            // No reply from the server
            Toast.makeText(this, getString(R.string.error_connection), Toast.LENGTH_LONG).show();
        }
    }
}
