/*
 * Shows and edits the local user's account, sighting registers, tour operator data and stored
 * comments as a preference screen backed by the local database and a remote server. The activity
 * first copies account and config values from DBHandler into static fields, then adds
 * SettingsFragment, which builds its preferences in code from those fields; the fields must
 * therefore be filled before the fragment is created. Most edit listeners check connectivity,
 * write the new value to the local database, send a JSON request through a Connection with the
 * fragment as delegate, and show a blocking progress dialog until getConnectionResponse runs.
 * Every listener returns false, so Android never stores the edited values in shared preferences;
 * summaries and static fields are updated by hand instead.
 */
package cl.electronica.uach.wwfchile.avistamientos;

import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Hosts the settings fragment. The static fields below are the state it shares with
 * SettingsFragment, which is a static nested class and so can reach only the outer class's static
 * members, not this instance.
 */
public class SettingsActivity extends AppCompatActivity {

    /**
     * Log tag for this activity; the nested fragment also uses it in its log calls.
     */
    private final static String TAG = "SettingsActivity";
    /**
     * Database helper created with this activity as its context when the object is constructed.
     * Only getPredefinedSettingsValues uses it; the fragment opens its own DBHandler for each
     * action.
     */
    private DBHandler db = new DBHandler(this);

    /**
     * Text values loaded by getPredefinedSettingsValues and read by SettingsFragment when it
     * builds its preferences. Several of them, such as mCollaborationCategory and mCompanyName,
     * are overwritten by fragment listeners after an edit is sent.
     */
    static String mFirstName, mLastName, mEmail, mProfileName, mCollaborationCategory;
    /**
     * mIdProfile is the numeric profile id, where 1 to 5 map to named profiles. The two counters
     * are the totals of animal registers and synced registers at the moment the activity was
     * created.
     */
    static int mIdProfile, mAnimalRegCounter, mAnimalRegSyncCounter;
    /**
     * mSyncState mirrors the database sync flag. mTourOperatorFlag is true only for profile 5; it
     * sets the initial tour operator check and decides which tour operator entries are enabled.
     */
    static boolean mSyncState, mTourOperatorFlag;
    static String mCompanyName, mPersonalReview, mMyRegionName, mMyTourOperatorName;
    static String mFacebookProfile, mInstagramProfile;
    /**
     * Stored tour operator coordinates. When both are exactly 0 they are treated as no location
     * set.
     */
    static double mTourOperatorLatitude, mTourOperatorLongitude;

    /**
     * Builds the screen in a fixed order: orientation and layout, action bar styling, XML
     * defaults, the database snapshot into static fields, and finally the fragment. The fragment
     * comes last because its onCreate reads the static fields.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Locks this activity to portrait orientation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // The layout must provide settings_content_frame, which the fragment is added into below.
        setContentView(R.layout.activity_settings);

        // Set Actionbar
        if (getSupportActionBar() != null){
            // getSupportActionBar returns null when the theme has no action bar, hence the check
            // before each use.
            getSupportActionBar().setTitle(getString(R.string.actionbar_title_settings));
        }

        // Create gradient background
        GradientDrawable gradientDrawable = new GradientDrawable();
        // Two-colour linear gradient running from the primary colour to the primary dark colour,
        // used as the action bar background.
        gradientDrawable.setColors(new int[] {ContextCompat.getColor(this,R.color.colorPrimary),
                ContextCompat.getColor(this,R.color.colorPrimaryDark)});
        gradientDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);

        if (getSupportActionBar() != null){
            getSupportActionBar().setBackgroundDrawable(gradientDrawable);
            // Shows the up arrow in the action bar.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Initializing default settings values
        PreferenceManager.setDefaultValues( this, R.xml.app_preferences, false);

        // Get the settings saved parameters
        getPredefinedSettingsValues();

        // Start setting the initial value for the preferences
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        // The fragment is added only after getPredefinedSettingsValues has filled the static
        // fields. A commit is scheduled rather than run at once, so the fragment's onCreate runs
        // later and sees the filled values.
        SettingsFragment settingsFragment = new SettingsFragment();
        // The tag "settings" lets the fragment manager find this fragment again.
        fragmentTransaction.add(R.id.settings_content_frame, settingsFragment,"settings");
        fragmentTransaction.commit();
    } // end onCreate

    /**
     * Copies account, counter, config and location data from the local database into the static
     * fields. getUserAccount and getTourOperatorLocation are expected to return objects, because
     * their getters are called without a null check. Optional text fields are trimmed only when
     * they are present.
     */
    private void getPredefinedSettingsValues(){

        // Get user account settings parameters
        UserAccount userAccount = db.getUserAccount();
        mFirstName = userAccount.getFirstName();
        mLastName = userAccount.getLastName();
        // The account's username is used as the email in the display and in every edit request
        // that needs one.
        mEmail = userAccount.getUsername();

        // The profile id drives both the label chosen below and mTourOperatorFlag.
        mIdProfile = userAccount.getIdProfile();

        // Ids 1 to 5 pick the super admin, admin, collaborator, validator and tour operator
        // labels. Any other id, for example 0 or 6, falls through to the undefined label.
        if (mIdProfile == 1){
            mProfileName = getString(R.string.profileName_superAdmin);
        }else if (mIdProfile == 2){
            mProfileName = getString(R.string.profileName_admin);
        }else if (mIdProfile == 3){
            mProfileName = getString(R.string.profileName_collaborator);
        }else if (mIdProfile == 4){
            mProfileName = getString(R.string.profileName_validator);
        }else if (mIdProfile == 5){
            mProfileName = getString(R.string.profileName_tourOperator);
        }else {
            mProfileName = getString(R.string.string_undefined);
        }

        // Get registers counter and sync status
        mAnimalRegCounter = db.getAnimalRegistersCounter();
        // Both counters are snapshots; the fragment shows them once and does not re-read them.
        mAnimalRegSyncCounter = db.getAnimalRegistersSyncCounter();
        // Sync counts as on only when the database reports exactly 1. A value of 0, or any other
        // value, leaves it off.
        mSyncState = false;
        int syncState = db.getSyncState();
        if (syncState == 1){
            mSyncState = true;
        }

        // Get reg area name and tour operator name
        mMyRegionName = db.getConfigRegionName();
        // The tour operator name shown and edited in the tour operator category.
        mMyTourOperatorName = db.getConfigMyTourOperatorName();

        // Get tour operator check status
        mTourOperatorFlag = false;
        // Only profile 5 counts as a tour operator. Profiles 1 to 4 start with the check cleared
        // and the name, data and location entries disabled.
        if (mIdProfile == 5){
            mTourOperatorFlag = true;
        }

        // Get collaboration category
        mCollaborationCategory = userAccount.getCollaborationCategory();

        // Get company name
        mCompanyName = userAccount.getMyCompany();
        // Trimmed only when present, so "  Tours  " is shown as "Tours". A null value stays null,
        // and the fragment then shows a placeholder summary for the company.
        if (mCompanyName != null){
            mCompanyName = mCompanyName.trim();
        }

        // Get facebook
        mFacebookProfile = userAccount.getFacebookProf();
        // Same null-safe trim as the company name; a null value stays null and gives an empty
        // summary.
        if (mFacebookProfile != null){
            mFacebookProfile = mFacebookProfile.trim();
        }

        // Get instagram
        mInstagramProfile = userAccount.getInstagramProf();
        if (mInstagramProfile != null){
            mInstagramProfile = mInstagramProfile.trim();
        }

        // Get personal review
        mPersonalReview = userAccount.getPersonalReview();
        // The trimmed review becomes both the summary and the default value of the review entry.
        if (mPersonalReview != null){
            mPersonalReview = mPersonalReview.trim();
        }

        // Get tour operator location
        PointItem myTourOperatorLocation = db.getTourOperatorLocation();
        // When the stored location holds 0 for both latitude and longitude, the fragment later
        // shows the no-coordinates text instead of numbers.
        mTourOperatorLatitude = myTourOperatorLocation.getLatitude();
        mTourOperatorLongitude = myTourOperatorLocation.getLongitude();
    }


    /**
     * Builds four preference categories in code (user, registers, tour operator, community) after
     * the XML preferences. It implements ConnectionResponse so that each Connection it starts
     * reports back to getConnectionResponse. Only one request is tracked at a time through
     * mConnTask and progressDialog.
     */
    public static class SettingsFragment extends PreferenceFragment implements ConnectionResponse{

        /**
         * Only one dialog reference is kept. Each showProgressDialog call replaces it, and
         * getConnectionResponse dismisses whichever dialog is current.
         */
        private ProgressDialog progressDialog;
        /**
         * Builds the JSON requests for account edits and profile switches.
         */
        private User mUser = new User();
        /**
         * Builds the tour operator update request and reads server replies: their status, their
         * tag and the tour operator list.
         */
        private RegMessage myMessage = new RegMessage();
        /**
         * The Connection last started. It is replaced on every request and set back to null when a
         * reply arrives.
         */
        private Connection mConnTask = null;
        int actualTourOperatorsVer = 0;
        int myTargetRegion = 0;

        /**
         * Public no-argument constructor, which Android requires so it can recreate the fragment.
         */
        public SettingsFragment(){ }

        /**
         * Creates every entry on the screen. Entries that another listener must change are
         * declared final before that listener is built; for example, the tour operator check
         * enables and disables the name, data and location entries. Values come from the outer
         * static fields, which must be loaded first.
         */
        @Override
        public void onCreate(Bundle savedInstanceState){

            super.onCreate(savedInstanceState);

            // The XML preferences are loaded first, so the categories created below are appended
            // after them on the same screen.
            addPreferencesFromResource(R.xml.app_preferences);

            // Get main screen
            PreferenceScreen preferenceScreen = getPreferenceScreen();

            // User account data
            PreferenceCategory userCategory = new PreferenceCategory(preferenceScreen.getContext());
            userCategory.setTitle(getString(R.string.settingsStr_userCategory));
            // Each category is added to the screen before its entries are added to it.
            preferenceScreen.addPreference(userCategory);

            // Set user first name
            final EditTextPreference userFirstName = new EditTextPreference(preferenceScreen.getContext());
            userFirstName.setTitle(getString(R.string.settingsStr_userFirstName));
            // Summary and default both start from the first name loaded from the database.
            userFirstName.setSummary(mFirstName);
            userFirstName.setDefaultValue(mFirstName);
            userFirstName.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // Offline check: if there is no connectivity service, or no active connected
                    // network, the edit is refused with an error toast and nothing changes locally
                    // or remotely.
                    ConnectivityManager cm =
                            (ConnectivityManager)getActivity().getSystemService(getActivity().CONNECTIVITY_SERVICE);

                    NetworkInfo activeNetwork = cm != null ? cm.getActiveNetworkInfo() : null;
                    boolean isConnectedNet = activeNetwork != null && activeNetwork.isConnected();

                    if (isConnectedNet){
                        // The summary is set by hand because the listener returns false, so the
                        // preference keeps no stored value of its own.
                        userFirstName.setSummary(newValue.toString());

                        // Update first name on DB
                        DBHandler db = new DBHandler(getActivity());
                        // The local database is updated at once, before any server reply.
                        // getConnectionResponse does nothing with replies to this request beyond
                        // closing the progress dialog.
                        db.updateUserFirstName(newValue.toString());

                        // Set request to update first name
                        JSONObject request;
                        // The request carries the user id read from the database, the email loaded
                        // at start, and the new first name.
                        request = mUser.getFirstNameEditRequest(db.getUserId(), mEmail, newValue.toString());
                        Log.i(TAG, "request first name = " + request.toString());

                        // A new Connection is made for each request. Setting this fragment as its
                        // delegate routes the reply to getConnectionResponse.
                        mConnTask = new Connection(request);
                        mConnTask.delegate = SettingsFragment.this;
                        mConnTask.execute((Void) null);

                        // Start progress bar
                        showProgressDialog();

                        // Show message
                        Toast.makeText(getActivity(), R.string.settingsStr_firstNameChanged, Toast.LENGTH_LONG).show();
                    }else{
                        Toast.makeText(getActivity(), getString(R.string.error_connection), Toast.LENGTH_LONG).show();
                    }

                    // Returning false tells Android not to write newValue into shared preferences;
                    // the new name is kept only in the database and in the summary.
                    return false;
                }
            });
            userCategory.addPreference(userFirstName);

            // Set user last name
            final EditTextPreference userLastName = new EditTextPreference(preferenceScreen.getContext());
            userLastName.setTitle(getString(R.string.settingsStr_userLastName));
            userLastName.setSummary(mLastName);
            userLastName.setDefaultValue(mLastName);
            userLastName.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    ConnectivityManager cm =
                            (ConnectivityManager)getActivity().getSystemService(getActivity().CONNECTIVITY_SERVICE);

                    NetworkInfo activeNetwork = cm != null ? cm.getActiveNetworkInfo() : null;
                    boolean isConnectedNet = activeNetwork != null && activeNetwork.isConnected();

                    if (isConnectedNet) {
                        // Same flow as the first name: summary, then local database, then a
                        // request with the user id, the email and the new last name.
                        userLastName.setSummary(newValue.toString());

                        // Update last name on DB
                        DBHandler db = new DBHandler(getActivity());
                        db.updateUserLastName(newValue.toString());

                        // Set request to update user last name
                        JSONObject request;
                        // Built the same way as the first name request, only with the last name.
                        request = mUser.getLastNameEditRequest(db.getUserId(), mEmail, newValue.toString());
                        Log.i(TAG, "request last name = " + request.toString());

                        mConnTask = new Connection(request);
                        mConnTask.delegate = SettingsFragment.this;
                        mConnTask.execute((Void) null);

                        // Start progress bar
                        showProgressDialog();

                        // Show message
                        Toast.makeText(getActivity(), R.string.settingsStr_lastNameChanged, Toast.LENGTH_LONG).show();
                    }else{
                        Toast.makeText(getActivity(), getString(R.string.error_connection), Toast.LENGTH_LONG).show();
                    }

                    return false;
                }
            });
            userCategory.addPreference(userLastName);

            // Show user email
            Preference userEmail = new Preference(preferenceScreen.getContext());
            userEmail.setTitle(getString(R.string.settingsStr_userEmail));
            // Read-only entry: it has no listener, so the email cannot be edited here.
            userEmail.setSummary(mEmail);
            userEmail.setDefaultValue(mEmail);
            userCategory.addPreference(userEmail);

            // Set user password (push activity edit password)
            Preference userPassword = new Preference(preferenceScreen.getContext());
            userPassword.setTitle(getString(R.string.settingsStr_userPassword));
            userPassword.setSummary(getString(R.string.settingsStr_userPassword_summary));
            // A tap only opens EditPasswordActivity; this screen handles no password data itself.
            userPassword.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Intent intent = new Intent(getActivity(),EditPasswordActivity.class);
                    getActivity().startActivity(intent);
                    return false;
                }
            });
            userCategory.addPreference(userPassword);

            // Set facebook profile
            final EditTextPreference userFacebookProfile = new EditTextPreference(preferenceScreen.getContext());
            userFacebookProfile.setTitle(getString(R.string.settingsStr_userFacebook));
            // The summary starts from the trimmed Facebook value and may be null, which shows no
            // summary.
            userFacebookProfile.setSummary(mFacebookProfile);
            userFacebookProfile.setDefaultValue(mFacebookProfile);
            userFacebookProfile.setDialogTitle(getString(R.string.settingsStr_userFacebook_dialogTitle));
            userFacebookProfile.setDialogMessage(getString(R.string.settingsStr_userFacebook_dialogMessage));
            userFacebookProfile.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {

                    ConnectivityManager cm =
                            (ConnectivityManager)getActivity().getSystemService(getActivity().CONNECTIVITY_SERVICE);

                    NetworkInfo activeNetwork = cm != null ? cm.getActiveNetworkInfo() : null;
                    boolean isConnectedNet = activeNetwork != null && activeNetwork.isConnected();

                    if (isConnectedNet) {
                        userFacebookProfile.setSummary(newValue.toString());

                        // Update facebook profile on DB
                        DBHandler db = new DBHandler(getActivity());
                        // Local database first, then the server, as with the other text edits.
                        db.updateUserFacebookProfile(newValue.toString());

                        // Set request to update user facebook profile
                        JSONObject facebookProfileRequest;
                        // Unlike the name edits, this request carries only the user id and the new
                        // value, without the email.
                        facebookProfileRequest = mUser.getFacebookProfileRequest(db.getUserId(), newValue.toString());

                        Log.i(TAG, "request facebook profile = " + facebookProfileRequest.toString());

                        mConnTask = new Connection(facebookProfileRequest);
                        mConnTask.delegate = SettingsFragment.this;
                        mConnTask.execute((Void) null);

                        // Start progress bar
                        showProgressDialog();

                        // Show message
                        Toast.makeText(getActivity(), R.string.settingsStr_facebookChanged, Toast.LENGTH_LONG).show();

                    }else{
                        Toast.makeText(getActivity(), getString(R.string.error_connection), Toast.LENGTH_LONG).show();
                    }

                    return false;
                }

            });
            userCategory.addPreference(userFacebookProfile);

            // Set instagram profile
            final EditTextPreference userInstagramProfile = new EditTextPreference(preferenceScreen.getContext());
            userInstagramProfile.setTitle(getString(R.string.settingsStr_userInstagram));
            userInstagramProfile.setSummary(mInstagramProfile);
            userInstagramProfile.setDefaultValue(mInstagramProfile);
            userInstagramProfile.setDialogTitle(getString(R.string.settingsStr_userInstagram_dialogTitle));
            userInstagramProfile.setDialogMessage(getString(R.string.settingsStr_userInstagram_dialogMessage));
            userInstagramProfile.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {

                    ConnectivityManager cm =
                            (ConnectivityManager)getActivity().getSystemService(getActivity().CONNECTIVITY_SERVICE);

                    NetworkInfo activeNetwork = cm != null ? cm.getActiveNetworkInfo() : null;
                    boolean isConnectedNet = activeNetwork != null && activeNetwork.isConnected();

                    if (isConnectedNet) {
                        userInstagramProfile.setSummary(newValue.toString());

                        // Update instagram profile on DB
                        DBHandler db = new DBHandler(getActivity());
                        db.updateUserInstagramProfile(newValue.toString());

                        // Set request to update user instagram profile
                        JSONObject instagramProfileRequest;
                        // Like the Facebook request, this one carries only the user id and the new
                        // Instagram value.
                        instagramProfileRequest = mUser.getInstagramProfileRequest(db.getUserId(), newValue.toString());

                        Log.i(TAG, "request instagram profile = " + instagramProfileRequest.toString());

                        mConnTask = new Connection(instagramProfileRequest);
                        mConnTask.delegate = SettingsFragment.this;
                        mConnTask.execute((Void) null);

                        // Start progress bar
                        showProgressDialog();

                        // Show message
                        Toast.makeText(getActivity(), R.string.settingsStr_instagramChanged, Toast.LENGTH_LONG).show();

                    }else{
                        Toast.makeText(getActivity(), getString(R.string.error_connection), Toast.LENGTH_LONG).show();
                    }

                    return false;
                }
            });
            userCategory.addPreference(userInstagramProfile);

            // User profile
            Preference userProfile = new Preference(preferenceScreen.getContext());
            userProfile.setTitle(getString(R.string.settingsStr_userProfile));
            // Display only. The tour operator check listener rewrites this summary when the
            // profile is switched.
            userProfile.setSummary(mProfileName);
            userProfile.setDefaultValue(mProfileName);
            userCategory.addPreference(userProfile);

            // Set collaboration category
            final ListPreference userCollaborationCategory = new ListPreference(preferenceScreen.getContext());
            userCollaborationCategory.setTitle(getString(R.string.settingsStr_collaborationCat));
            // The display labels and their stored values come from two resource arrays read in
            // parallel, so position i in one belongs with position i in the other.
            final String[] varEntries = getResources().getStringArray(R.array.settings_collaborationCategories);
            final String[] varEntriesValues = getResources().getStringArray(R.array.settings_collaborationCategories_values);
            userCollaborationCategory.setEntries(varEntries);

            // The saved category is a label, so it is looked up among the display entries. indexOf
            // returns -1 when the label is missing or null.
            int categoryIndex = Arrays.asList(varEntries).indexOf(mCollaborationCategory);

            // Debug
            Log.i(TAG, "collaboration category = " + mCollaborationCategory);
            Log.i(TAG, "collaboration category index = " + categoryIndex);

            // An index outside 0 to 7 falls back to entry 1 for tour operators and entry 0 for
            // everyone else. For example, a stored category missing from the list gives -1, so a
            // profile 5 user sees entry 1 as the summary and the default.
            if (categoryIndex < 0 || categoryIndex > 7){
                if (mTourOperatorFlag){ // tour operator category
                    categoryIndex = 1;
                    userCollaborationCategory.setDefaultValue(String.valueOf(categoryIndex));
                    userCollaborationCategory.setSummary(varEntries[categoryIndex]);
                }else{
                    categoryIndex = 0;
                    userCollaborationCategory.setDefaultValue(String.valueOf(categoryIndex));
                    userCollaborationCategory.setSummary(varEntries[categoryIndex]);
                }
            }else{
                // The default value is the index written as a string, such as "3" for the fourth
                // entry.
                userCollaborationCategory.setDefaultValue(String.valueOf(categoryIndex));
                userCollaborationCategory.setSummary(varEntries[categoryIndex]);
            }

            // Entry values are set after the defaults; the ListPreference needs both entries and
            // values before its dialog can be used.
            userCollaborationCategory.setEntryValues(varEntriesValues);
            userCollaborationCategory.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {

                    Log.i(TAG, "collaboration category index changed = " + newValue);

                    String stringValue = newValue.toString();
                    ListPreference listPreference = (ListPreference) preference;
                    // findIndexOfValue maps the picked value back to its position, and the label
                    // at that position is what gets stored and sent. For example, picking the
                    // third value stores varEntries[2].
                    int  index = listPreference.findIndexOfValue(stringValue);
                    CharSequence[] values = listPreference.getEntries();

                    // values holds the display labels, not the entry values, so this logs the
                    // human-readable category.
                    Log.i(TAG, "collaboration category value changed = " + values[index]);

                    ConnectivityManager cm =
                            (ConnectivityManager)getActivity().getSystemService(getActivity().CONNECTIVITY_SERVICE);

                    NetworkInfo activeNetwork = cm != null ? cm.getActiveNetworkInfo() : null;
                    boolean isConnectedNet = activeNetwork != null && activeNetwork.isConnected();

                    if (isConnectedNet) {

                        // Update collaboration category on DB
                        mCollaborationCategory = String.valueOf(values[index]);
                        userCollaborationCategory.setSummary(values[index]);
                        DBHandler db = new DBHandler(getActivity());
                        db.updateUserCollaborationCategory(String.valueOf(values[index]));

                        // Set request to update user collaboration category
                        JSONObject collaborationCatRequest;
                        collaborationCatRequest = mUser.getCollaborationCatEditRequest(db.getUserId(), mEmail, String.valueOf(values[index]));
                        Log.i(TAG, "request collaboration category = " + collaborationCatRequest.toString());

                        mConnTask = new Connection(collaborationCatRequest);
                        mConnTask.delegate = SettingsFragment.this;
                        mConnTask.execute((Void) null);

                        // Start progress bar
                        showProgressDialog();

                        // Show message
                        Toast.makeText(getActivity(), R.string.settingsStr_collaborationCatChanged, Toast.LENGTH_LONG).show();

                    }else{
                        Toast.makeText(getActivity(), getString(R.string.error_connection), Toast.LENGTH_LONG).show();
                    }

                    return false;
                }
            });

            userCategory.addPreference(userCollaborationCategory);

            // Company name
            final EditTextPreference userCompany = new EditTextPreference(preferenceScreen.getContext());
            userCompany.setTitle(getString(R.string.settingsStr_company));

            // A null or empty company shows placeholder text instead of a blank summary.
            if (mCompanyName == null || mCompanyName.equals("")){
                userCompany.setSummary(getString(R.string.settingsStr_companyNull));
            }else{
                userCompany.setSummary(mCompanyName);
            }

            // The default value may be null when the account has no company.
            userCompany.setDefaultValue(mCompanyName);
            userCompany.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {

                    ConnectivityManager cm =
                            (ConnectivityManager)getActivity().getSystemService(getActivity().CONNECTIVITY_SERVICE);

                    NetworkInfo activeNetwork = cm != null ? cm.getActiveNetworkInfo() : null;
                    boolean isConnectedNet = activeNetwork != null && activeNetwork.isConnected();

                    if (isConnectedNet) {

                        // Update company name on DB
                        mCompanyName = newValue.toString().trim();
                        userCompany.setSummary(newValue.toString());
                        DBHandler db = new DBHandler(getActivity());
                        db.updateUserCompany(newValue.toString());

                        // Set request to update company name
                        JSONObject companyRequest;
                        companyRequest = mUser.getCompanyEditRequest(db.getUserId(), mEmail, newValue.toString());
                        Log.i(TAG, "request company = " + companyRequest.toString());

                        mConnTask = new Connection(companyRequest);
                        mConnTask.delegate = SettingsFragment.this;
                        mConnTask.execute((Void) null);

                        // Start progress bar
                        showProgressDialog();

                        // Show message
                        Toast.makeText(getActivity(), R.string.settingsStr_companyChanged, Toast.LENGTH_LONG).show();

                    }else{
                        Toast.makeText(getActivity(), getString(R.string.error_connection), Toast.LENGTH_LONG).show();
                    }

                    return false;
                }
            });
            userCategory.addPreference(userCompany);

            // Set user personal review
            final EditTextPreference userReview = new EditTextPreference(preferenceScreen.getContext());
            userReview.setTitle(getString(R.string.settingsStr_userReview));
            userReview.setSummary(mPersonalReview);
            userReview.setDefaultValue(mPersonalReview);
            userReview.setDialogMessage(getString(R.string.settingsStr_userReview_dialogMessage));

            userReview.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {

                    ConnectivityManager cm =
                            (ConnectivityManager)getActivity().getSystemService(getActivity().CONNECTIVITY_SERVICE);

                    NetworkInfo activeNetwork = cm != null ? cm.getActiveNetworkInfo() : null;
                    boolean isConnectedNet = activeNetwork != null && activeNetwork.isConnected();

                    if (isConnectedNet) {
                        // Remove leading and trailing quotes
                        String personalReview = newValue.toString().replaceAll("^['\"]*","").replaceAll("['\"]*$", "");

                        // Truncate personal review for storage
                        if (personalReview.length() > 500) {
                            personalReview = personalReview.substring(0, 500);
                        }

                        // Update personal review on DB
                        userReview.setSummary(personalReview);
                        DBHandler db = new DBHandler(getActivity());
                        db.updateUserPersonalReview(personalReview);

                        // Set request to update personal review
                        JSONObject personalReviewRequest;
                        // The request carries the user id and the cleaned review, without the
                        // email.
                        personalReviewRequest = mUser.getPersonalReviewRequest(db.getUserId(), personalReview);
                        Log.i(TAG, "request personal review = " + personalReviewRequest.toString());

                        mConnTask = new Connection(personalReviewRequest);
                        mConnTask.delegate = SettingsFragment.this;
                        mConnTask.execute((Void) null);

                        // Start progress bar
                        showProgressDialog();

                        // Show message
                        Toast.makeText(getActivity(), R.string.settingsStr_reviewChanged, Toast.LENGTH_LONG).show();

                    }else{
                        Toast.makeText(getActivity(), getString(R.string.error_connection), Toast.LENGTH_LONG).show();
                    }

                    return false;
                }
            });
            userCategory.addPreference(userReview);

            // Delete user account
            Preference deleteAccount = new Preference(preferenceScreen.getContext());
            deleteAccount.setTitle(getString(R.string.settingsStr_userDeleteAccount));
            deleteAccount.setSummary(getString(R.string.settingsStr_deleteAccount_summary));
            deleteAccount.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // The dialog is built and shown only on tap; nothing is deleted until Accept
                    // is pressed.
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                    // Confirming deletes animal registers first, then comments, then the user
                    // account, all in the local DB, and then opens the login screen in place of
                    // this one. No server request is made.
                    builder.setMessage(R.string.settingsStr_accountConfirmDelete)
                            .setPositiveButton(R.string.string_accept, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Delete all animals registers from DB
                                    DBHandler db = new DBHandler(getActivity());
                                    db.deleteAnimalsRegisters();

                                    // Delete all comments from DB
                                    db.deleteComments();

                                    // Delete user account
                                    db.deleteUserAccount();

                                    // Login activity
                                    Intent intent = new Intent(getActivity(),LoginActivity.class);
                                    getActivity().startActivity(intent);
                                    // finish removes this settings screen, so the back button does
                                    // not return to the deleted account's settings.
                                    getActivity().finish();

                                    // Show message
                                    Toast.makeText(getActivity(), R.string.settingsStr_accountDelete, Toast.LENGTH_LONG).show();

                                }
                            })
                            .setNegativeButton(R.string.string_cancel, new DialogInterface.OnClickListener() {
                                // Cancel does nothing beyond closing the dialog.
                                public void onClick(DialogInterface dialog, int id) {}
                            });

                    // create builds a dialog that is not kept; show then builds and displays the
                    // dialog the user sees.
                    builder.create();
                    builder.show();

                    return false;
                }
            });
            userCategory.addPreference(deleteAccount);

            // Registers data
            PreferenceCategory regCategory = new PreferenceCategory(preferenceScreen.getContext());
            regCategory.setTitle(getString(R.string.settingsStr_regCategory));
            preferenceScreen.addPreference(regCategory);

            // Enable/disable background sync
            final CheckBoxPreference regSync = new CheckBoxPreference(preferenceScreen.getContext());
            regSync.setTitle(getString(R.string.settingsStr_regSyncTitle));
            regSync.setSummary(getString(R.string.settingsStr_regSyncSummary));
            regSync.setChecked(mSyncState);
            regSync.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {

                    // The check mark is set by hand because returning false stops the framework
                    // from changing it.
                    regSync.setChecked((Boolean)newValue);

                    DBHandler db = new DBHandler(getActivity());

                    // true enables background sync in the database config and false disables it;
                    // each case shows its own toast.
                    if ((Boolean)newValue){
                        db.enableSyncConfig();
                        // Show message
                        Toast.makeText(getActivity(), R.string.settingsStr_enableAutoSync, Toast.LENGTH_LONG).show();
                    }else{
                        db.disableSyncConfig();
                        // Show message
                        Toast.makeText(getActivity(), R.string.settingsStr_disableAutoSync, Toast.LENGTH_LONG).show();
                    }

                    return false;
                }
            });
            regCategory.addPreference(regSync);

            // Show number of registers
            Preference regNumber = new Preference(preferenceScreen.getContext());
            regNumber.setTitle(getString(R.string.settingsStr_regNumber));
            // The count read when the activity was created; deleting registers below does not
            // change this summary.
            regNumber.setSummary(String.valueOf(mAnimalRegCounter));
            regCategory.addPreference(regNumber);

            // Show number of sync registers
            Preference regSyncNumber = new Preference(preferenceScreen.getContext());
            regSyncNumber.setTitle(getString(R.string.settingsStr_regSyncNumber));
            // The synced count from the same snapshot.
            regSyncNumber.setSummary(String.valueOf(mAnimalRegSyncCounter));
            regCategory.addPreference(regSyncNumber);

            // Delete animals registers
            Preference regDelete = new Preference(preferenceScreen.getContext());
            regDelete.setTitle(getString(R.string.settingsStr_regDeleteTitle));
            regDelete.setSummary(getString(R.string.settingsStr_regDeleteSummary));
            regDelete.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                    builder.setMessage(R.string.settingsStr_regConfirmDelete)
                        .setPositiveButton(R.string.string_accept, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Delete all animals registers from DB
                                DBHandler db = new DBHandler(getActivity());
                                // Removes every animal register from the local database only; no
                                // server request is made.
                                db.deleteAnimalsRegisters();
                                // Show message
                                Toast.makeText(getActivity(), R.string.settingsStr_regDelete, Toast.LENGTH_LONG).show();
                            }
                        })
                        .setNegativeButton(R.string.string_cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {}
                        });

                    builder.create();
                    builder.show();

                    return false;
                }
            });
            regCategory.addPreference(regDelete);

            // Tour operator data
            PreferenceCategory tourOperatorCategory = new PreferenceCategory(preferenceScreen.getContext());
            tourOperatorCategory.setTitle(getString(R.string.settingsStr_touroperatorCategory));
            preferenceScreen.addPreference(tourOperatorCategory);

            // Update tour operators info
            Preference updateOperatorInfo = new Preference(preferenceScreen.getContext());
            updateOperatorInfo.setTitle(getString(R.string.settingsStr_updateOperatorsTitle));
            updateOperatorInfo.setSummary(getString(R.string.settingsStr_updateOperatorsSummary));
            // Asks the server for the current tour operator list. The reply comes back as tag 410
            // in getConnectionResponse, which replaces the local list.
            updateOperatorInfo.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {

                    ConnectivityManager cm =
                            (ConnectivityManager)getActivity().getSystemService(getActivity().CONNECTIVITY_SERVICE);

                    NetworkInfo activeNetwork = cm != null ? cm.getActiveNetworkInfo() : null;
                    boolean isConnectedNet = activeNetwork != null && activeNetwork.isConnected();

                    if (isConnectedNet){

                        // Get current info
                        DBHandler db = new DBHandler(getActivity());

                        // Set request region code
                        JSONObject request;
                        // The region code sent is fixed at 2 and is not taken from the stored
                        // region name.
                        int regionCode = 2;
                        request = myMessage.createMessageUpdateTourOperatorsInfo(regionCode);
                        Log.i(TAG, "request tour operator updates = " + request.toString());

                        mConnTask = new Connection(request);
                        mConnTask.delegate = SettingsFragment.this;
                        mConnTask.execute((Void) null);

                        // Start progress bar
                        showProgressDialog();

                    }else{
                        Toast.makeText(getActivity(), getString(R.string.error_connection), Toast.LENGTH_LONG).show();
                    }

                    return false;
                }
            });
            tourOperatorCategory.addPreference(updateOperatorInfo);

            // Set tour operator name
            final EditTextPreference tourOperatorName = new EditTextPreference(preferenceScreen.getContext());
            tourOperatorName.setTitle(getString(R.string.settingsStr_touroperatorName));
            tourOperatorName.setSummary(mMyTourOperatorName);
            tourOperatorName.setDefaultValue(mMyTourOperatorName);
            tourOperatorName.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {

                    ConnectivityManager cm =
                            (ConnectivityManager)getActivity().getSystemService(getActivity().CONNECTIVITY_SERVICE);

                    NetworkInfo activeNetwork = cm != null ? cm.getActiveNetworkInfo() : null;
                    boolean isConnectedNet = activeNetwork != null && activeNetwork.isConnected();

                    if (isConnectedNet) {
                        tourOperatorName.setSummary(newValue.toString());
                        // The default value and the static name are updated along with the
                        // summary, so all three show the new name.
                        tourOperatorName.setDefaultValue(newValue.toString());
                        mMyTourOperatorName = newValue.toString();

                        // Update tour operator name on DB
                        DBHandler db = new DBHandler(getActivity());
                        db.setConfigMyTourOperatorName(newValue.toString());

                        // Set request to update tour operator name
                        JSONObject request;
                        // The request carries the user id, the email and the new tour operator
                        // name.
                        request = mUser.getTourOperatorNameEditRequest(db.getUserId(), mEmail, newValue.toString());
                        Log.i(TAG, "request tour operator name = " + request.toString());

                        mConnTask = new Connection(request);
                        mConnTask.delegate = SettingsFragment.this;
                        mConnTask.execute((Void) null);

                        // Start progress bar
                        showProgressDialog();

                        // Show message
                        Toast.makeText(getActivity(), R.string.settingsStr_tourOperatorNameChanged, Toast.LENGTH_LONG).show();

                    }else{
                        Toast.makeText(getActivity(), getString(R.string.error_connection), Toast.LENGTH_LONG).show();
                    }

                    return false;
                }
            });
            // Starts disabled and is enabled only for tour operators; the check listener below
            // toggles it later.
            tourOperatorName.setEnabled(false); // Disable user tap interaction
            if (mTourOperatorFlag){
                tourOperatorName.setEnabled(true);
            }

            // Update my tour operator info
            Preference updateMyTourOperatorInfo = new Preference(preferenceScreen.getContext());
            updateMyTourOperatorInfo.setTitle(getString(R.string.settingsStr_tourData));
            updateMyTourOperatorInfo.setSummary(getString(R.string.settingsStr_tourDataSummary));
            // Opens EditTourOperatorDataActivity; the entry is usable only while enabled for tour
            // operators.
            updateMyTourOperatorInfo.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Intent intent = new Intent(getActivity(),EditTourOperatorDataActivity.class);
                    getActivity().startActivity(intent);
                    return false;
                }
            });
            updateMyTourOperatorInfo.setEnabled(false); // Disable user tap interaction
            if (mTourOperatorFlag){
                updateMyTourOperatorInfo.setEnabled(true);
            }

            // Update my tour operator location
            Preference updateMyTourOperatorLocation = new Preference(preferenceScreen.getContext());
            updateMyTourOperatorLocation.setTitle(getString(R.string.settingsStr_tourLocation));
            // Exactly 0 for both values counts as unset. Otherwise the coordinates are joined as
            // text, so -39.8 and -73.2 show as "-39.8 ,-73.2".
            if (mTourOperatorLatitude == 0 && mTourOperatorLongitude == 0){
                updateMyTourOperatorLocation.setSummary(getString(R.string.animalListStr_NoCoordinates));
            }else{
                updateMyTourOperatorLocation.setSummary(String.valueOf(mTourOperatorLatitude) + " ," + String.valueOf(mTourOperatorLongitude));
            }

            updateMyTourOperatorLocation.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Intent intent = new Intent(getActivity(),EditTourOperatorLocation.class);
                    // The current coordinates are passed as double extras under these two keys so
                    // the location screen can start from them.
                    intent.putExtra("tourOperatorLatitude", mTourOperatorLatitude);
                    intent.putExtra("tourOperatorLongitude", mTourOperatorLongitude);
                    getActivity().startActivity(intent);
                    return false;
                }
            });
            // Disabled by default and enabled only for tour operators, like the name and data
            // entries.
            updateMyTourOperatorLocation.setEnabled(false); // Disable user tap interaction
            if (mTourOperatorFlag){
                updateMyTourOperatorLocation.setEnabled(true);
            }

            // Set tour operator check
            final CheckBoxPreference tourOperatorCheck = new CheckBoxPreference(preferenceScreen.getContext());
            tourOperatorCheck.setTitle(getString(R.string.settingsStr_operatorCheckTitle));
            tourOperatorCheck.setSummary(getString(R.string.settingsStr_operatorCheckSummary));
            // The initial state comes from mTourOperatorFlag, so it is checked only for profile 5.
            tourOperatorCheck.setChecked(mTourOperatorFlag);
            tourOperatorCheck.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {

                    // newValue is the state the user is switching to: true when checking, false
                    // when clearing.
                    boolean myCheck = (Boolean)newValue;

                    // Only collaborator and tour operator profiles may switch
                    if (mIdProfile == 3 || mIdProfile == 5){

                        // Other profiles, such as admins or validators, get the no-change message
                        // and keep their profile.
                        ConnectivityManager cm =
                                (ConnectivityManager)getActivity().getSystemService(getActivity().CONNECTIVITY_SERVICE);

                        NetworkInfo activeNetwork = cm != null ? cm.getActiveNetworkInfo() : null;
                        boolean isConnectedNet = activeNetwork != null && activeNetwork.isConnected();

                        if (isConnectedNet) {
                            tourOperatorCheck.setChecked(myCheck);

                            // Update user tour operator flag on DB
                            DBHandler db = new DBHandler(getActivity());

                            if (myCheck){ // tour operator
                                // Checking sets profile 5 in the local database, enables the three
                                // tour operator entries and sends the tour operator profile
                                // request.
                                db.updateUserProfile(5);
                                mProfileName = getString(R.string.profileName_tourOperator);
                                tourOperatorName.setEnabled(true);
                                updateMyTourOperatorInfo.setEnabled(true);
                                updateMyTourOperatorLocation.setEnabled(true);

                                JSONObject request;
                                request = mUser.getTourOperatorProfileRequest(db.getUserId(), mEmail);
                                Log.i(TAG, "request tour operator profile = " + request.toString());

                                mConnTask = new Connection(request);
                                mConnTask.delegate = SettingsFragment.this;
                                mConnTask.execute((Void) null);

                                // Start progress bar
                                showProgressDialog();

                                // Show message
                                Toast.makeText(getActivity(), R.string.settingsStr_operatorEnabled, Toast.LENGTH_LONG).show();

                            }else{ // collaborator
                                // Clearing sets profile 3 (collaborator) locally, disables the
                                // three tour operator entries and sends the collaborator profile
                                // request.
                                db.updateUserProfile(3);
                                mProfileName = getString(R.string.profileName_collaborator);
                                tourOperatorName.setEnabled(false);
                                updateMyTourOperatorInfo.setEnabled(false);
                                updateMyTourOperatorLocation.setEnabled(false);

                                JSONObject request;
                                request = mUser.getCollaboratorProfileRequest(db.getUserId(), mEmail);
                                Log.i(TAG, "request collaborator profile = " + request.toString());

                                mConnTask = new Connection(request);
                                mConnTask.delegate = SettingsFragment.this;
                                mConnTask.execute((Void) null);

                                // Start progress bar
                                showProgressDialog();

                                // Show message
                                Toast.makeText(getActivity(), R.string.settingsStr_operatorDisabled, Toast.LENGTH_LONG).show();
                            }

                            // The profile summary follows the new label in both branches.
                            // mIdProfile keeps its loaded value, which passes the 3-or-5 test
                            // either way.
                            userProfile.setSummary(mProfileName);
                            userProfile.setDefaultValue(mProfileName);

                        }else{
                            Toast.makeText(getActivity(), getString(R.string.error_connection), Toast.LENGTH_LONG).show();
                        }
                    }else{
                        // Show message
                        Toast.makeText(getActivity(), getString(R.string.settingsStr_noChangeProfile), Toast.LENGTH_LONG).show();
                    }

                    return false;
                }
            });
            // Added in this order so the check sits above the entries it controls, even though
            // those entries were built first so its listener could reach them.
            tourOperatorCategory.addPreference(tourOperatorCheck);
            tourOperatorCategory.addPreference(tourOperatorName);
            tourOperatorCategory.addPreference(updateMyTourOperatorInfo);
            tourOperatorCategory.addPreference(updateMyTourOperatorLocation);

            // Community opinion data
            PreferenceCategory comCategory = new PreferenceCategory(preferenceScreen.getContext());
            comCategory.setTitle(getString(R.string.settingsStr_comCategory));
            preferenceScreen.addPreference(comCategory);

            // Delete all community comments from local sqlite
            Preference deleteComments = new Preference(preferenceScreen.getContext());
            deleteComments.setTitle(getString(R.string.settingsStr_comDeleteTitle));
            deleteComments.setSummary(getString(R.string.settingsStr_comDeleteSummary));
            deleteComments.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                    builder.setMessage(R.string.settingsStr_comConfirmDelete)
                            .setPositiveButton(R.string.string_accept, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Delete all comments from DB
                                    DBHandler db = new DBHandler(getActivity());
                                    // Removes every stored comment from the local database only.
                                    db.deleteComments();
                                    // Show message
                                    Toast.makeText(getActivity(), R.string.settingsStr_comDelete, Toast.LENGTH_LONG).show();
                                }
                            })
                            .setNegativeButton(R.string.string_cancel, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {}
                            });

                    builder.create();
                    builder.show();
                    return false;
                }
            });
            comCategory.addPreference(deleteComments);

        }

        // Show progress bar
        private void showProgressDialog(){
            // Start progress bar
            progressDialog = new ProgressDialog(getActivity());

            // A new dialog is made on each call and stored in the field that getConnectionResponse
            // later dismisses.
            progressDialog.setMessage(getString(R.string.settingsStr_loadingMessage));
            progressDialog.setTitle(getString(R.string.settingsStr_loadingTitle));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
            // Made non-cancelable, so the back button or a touch outside cannot close it; only
            // getConnectionResponse dismisses it.
            progressDialog.setCancelable(false);
        }

        /**
         * Handles every server reply for this fragment. A null response means the request failed:
         * the task is dropped, the dialog is closed and a connection error is shown. Otherwise the
         * status is read first, and only a "success" reply with tag 410 changes data, replacing
         * the stored tour operators. Any other reply just closes the dialog.
         */
        @Override
        public void getConnectionResponse(JSONObject response){

            if (response != null){

                // Get message response status
                String myStatusResponse = myMessage.getMessageResponseStatus(response);

                // Debug
                Log.i(TAG, "response = " + response.toString());
                // The finished task is dropped, so the next request starts from a null reference.
                mConnTask = null;

                // A status other than "success" changes no data and shows no message; only the
                // dialog is closed below.
                if (myStatusResponse.equals("success")){

                    int myTagResponse = myMessage.getMessageTagResponse(response);
                    Log.i(TAG, "tag response: " + myTagResponse);

                    // Tag 410 is the tour operator list reply. Replies to name, profile and other
                    // edits carry other tags and get no further processing here.
                    if (myTagResponse == 410){ // update tour operators
                        // DataBase communication
                        DBHandler db = new DBHandler(getActivity());

                        JSONArray jsonTourOperatorsArray = myMessage.getMessageResponseTourOperatorsFromServer(response);

                        // Remove all tour operators from DB
                        if (jsonTourOperatorsArray.length() > 0){
                            // The old list is removed only when the reply holds at least one
                            // operator, so an empty array keeps the current list.
                            db.deleteTourOperators();
                        }

                        // Process tour operators and add on DB
                        PointItem myTourOperator;
                        // Each entry is parsed and added on its own; a failing entry is printed
                        // and skipped. With 3 entries where the second fails, the first and third
                        // are still stored.
                        for(int i=0;i<jsonTourOperatorsArray.length();i++){
                            try {
                                myTourOperator = myMessage.getMessageResponseTourOperatorUnit(jsonTourOperatorsArray.getJSONObject(i));
                                Log.i(TAG, "tour operator name:" + myTourOperator.getNamePoint());

                                // Add new tour operator
                                db.addTourOperatorUnit(myTourOperator);
                            } catch (Exception e){
                                e.printStackTrace();
                            }
                        }

                        // Show message
                        Toast.makeText(getActivity(), getString(R.string.notification_TourOperatorUpdate), Toast.LENGTH_LONG).show();
                    }
                }

                // Dismissed for both success and non-success replies.
                progressDialog.dismiss();

            }else{
                // Delete AsyncTask
                mConnTask = null;

                // Stop progress bar
                progressDialog.dismiss();

                // Show message
                Toast.makeText(getActivity(), getString(R.string.error_connection), Toast.LENGTH_LONG).show();
            }
        } // end getConnectionResponse
    }
}
