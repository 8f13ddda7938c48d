/*
 * Builds the JSON request messages for login, sign-up and account or tour operator profile edits,
 * and reads the replies. Each request method fills a payload with string values and passes it,
 * with one numeric tag code, to MessageFormat.createMessage; on any exception it prints the trace
 * and returns an empty JSONObject instead. getLoginStatus checks a reply against every tag code,
 * returns its status and keeps its message in loginResponse, so getLoginResponse only has that
 * text after getLoginStatus has run. getAccountInformation turns a reply into a UserAccount.
 */
package cl.electronica.uach.wwfchile.avistamientos;

import org.json.JSONObject;

class User {

    /**
     * Tag codes used when building requests and checked on replies: the 1xx codes cover login,
     * sign-up and single-field account edits, and 402 and 403 cover tour operator data and
     * location. A new request type needs its code both in a builder and in the getLoginStatus
     * chain, or its replies come back as error.
     */
    private String TAG_LOGIN = "101";
    private String TAG_CREATE = "102";
    private String TAG_SET_TOUR_OPERATOR_PROFILE = "103";
    private String TAG_SET_COLLABORATOR_PROFILE = "104";
    private String TAG_SET_TOUR_OPERATOR_NAME = "105";
    private String TAG_SET_FIRST_NAME = "106";
    private String TAG_SET_LAST_NAME = "107";
    private String TAG_SET_COLLABORATION_CATEGORY = "108";
    private String TAG_SET_COMPANY = "109";
    private String TAG_CREATE_EXT = "110";
    private String TAG_LOGIN_EXT = "111";
    private String TAG_FACEBOOK_PROFILE = "112";
    private String TAG_INSTAGRAM_PROFILE = "113";
    private String TAG_PERSONAL_REVIEW = "114";
    private String TAG_TOUROPERATOR_SET_DATA = "402";
    private String TAG_TOUROPERATOR_SET_LOCATION = "403";

    /**
     * One helper per User, made in the constructor; it wraps every payload and reads every reply
     * key.
     */
    private MessageFormat mMessageFormat;
    /**
     * Message text from the last reply getLoginStatus recognised; empty until then, and left as it
     * was when a reply is not recognised, so an older message can outlive an error.
     */
    private String loginResponse;


    public User() {
        mMessageFormat = new MessageFormat();

        loginResponse = "";
    }

    /**
     * Login request under code 101 with keys username and pass; built exactly like
     * getLoginExtMessage except for the tag.
     */
    JSONObject getLoginMessage(String username, String password) {
        JSONObject payload = new JSONObject();
        JSONObject message = new JSONObject();

        // If accumulate or createMessage throws, the trace is printed and the empty message made
        // above is returned, so callers get an empty object rather than an exception; every
        // builder below follows this pattern.
        try {
            payload.accumulate("username", username);
            payload.accumulate("pass", password);

            message = mMessageFormat.createMessage(TAG_LOGIN, payload);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return message;
    }

    /**
     * Same username and pass payload as getLoginMessage, tagged 111.
     */
    JSONObject getLoginExtMessage(String username, String password) {
        JSONObject payload = new JSONObject();
        JSONObject message = new JSONObject();

        try {
            payload.accumulate("username", username);
            payload.accumulate("pass", password);

            message = mMessageFormat.createMessage(TAG_LOGIN_EXT, payload);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return message;
    }

    /**
     * Accepts a reply tagged with any of the sixteen codes above, not only login replies, so it
     * serves as the reply check for every request this class builds. An unrecognised reply yields
     * the literal error and leaves loginResponse unchanged.
     */
    String getLoginStatus(JSONObject jsonObject) {
        String loginStatus;
        if (mMessageFormat.checkResponseTagKey(jsonObject, TAG_LOGIN) ||
                mMessageFormat.checkResponseTagKey(jsonObject, TAG_CREATE) ||
                mMessageFormat.checkResponseTagKey(jsonObject, TAG_SET_TOUR_OPERATOR_PROFILE) ||
                mMessageFormat.checkResponseTagKey(jsonObject, TAG_SET_COLLABORATOR_PROFILE) ||
                mMessageFormat.checkResponseTagKey(jsonObject, TAG_SET_TOUR_OPERATOR_NAME) ||
                mMessageFormat.checkResponseTagKey(jsonObject, TAG_SET_FIRST_NAME) ||
                mMessageFormat.checkResponseTagKey(jsonObject, TAG_SET_LAST_NAME) ||
                mMessageFormat.checkResponseTagKey(jsonObject, TAG_SET_COLLABORATION_CATEGORY) ||
                mMessageFormat.checkResponseTagKey(jsonObject, TAG_SET_COMPANY) ||
                mMessageFormat.checkResponseTagKey(jsonObject, TAG_CREATE_EXT) ||
                mMessageFormat.checkResponseTagKey(jsonObject, TAG_LOGIN_EXT) ||
                mMessageFormat.checkResponseTagKey(jsonObject, TAG_FACEBOOK_PROFILE) ||
                mMessageFormat.checkResponseTagKey(jsonObject, TAG_INSTAGRAM_PROFILE) ||
                mMessageFormat.checkResponseTagKey(jsonObject, TAG_PERSONAL_REVIEW) ||
                mMessageFormat.checkResponseTagKey(jsonObject, TAG_TOUROPERATOR_SET_DATA) ||
                mMessageFormat.checkResponseTagKey(jsonObject, TAG_TOUROPERATOR_SET_LOCATION)) {

            loginStatus = mMessageFormat.getJSONStringValueByKey(jsonObject, "status");
            // Side effect: the reply's message is kept for a later getLoginResponse call.
            loginResponse = mMessageFormat.getJSONStringValueByKey(jsonObject, "message");
        } else {
            loginStatus = "error";
        }

        return loginStatus;
    }

    /**
     * Username and password are copied from the arguments, not from the reply. The review,
     * Facebook and Instagram fields are not set and stay null.
     */
    UserAccount getAccountInformation(JSONObject jsonObject, String username, String password) {
        UserAccount userAccount = new UserAccount();
        // iduser and profile arrive as strings and are parsed, e.g. "42" becomes 42; a value that
        // is not a whole number makes parseInt throw NumberFormatException, which is not caught
        // here.
        userAccount.setIdAccount(Integer.parseInt(mMessageFormat.getJSONStringValueByKey(jsonObject, "iduser")));
        userAccount.setUsername(username);
        userAccount.setPassword(password);
        userAccount.setFirstName(mMessageFormat.getJSONStringValueByKey(jsonObject, "fname"));
        userAccount.setLastName(mMessageFormat.getJSONStringValueByKey(jsonObject, "lname"));
        userAccount.setMyTourOperatorName(mMessageFormat.getJSONStringValueByKey(jsonObject, "tname"));
        userAccount.setIdProfile(Integer.parseInt(mMessageFormat.getJSONStringValueByKey(jsonObject, "profile")));
        userAccount.setCollaborationCategory(mMessageFormat.getJSONStringValueByKey(jsonObject, "ccat"));
        userAccount.setMyCompany(mMessageFormat.getJSONStringValueByKey(jsonObject, "company"));

        return userAccount;
    }

    String getLoginResponse() {
        return loginResponse;
    }

    /**
     * Sign-up is sent under code 110, not 102; code 102 only appears in the getLoginStatus check.
     * The profile int goes out as text, e.g. 2 becomes "2", as every id in this class does.
     */
    JSONObject getCreateAccountMessage(String email, String firstName, String lastName, String password, int profile, String tourOperatorName, String ser, String collaborationCategory, String company) {
        JSONObject payload = new JSONObject();
        JSONObject message = new JSONObject();

        try {
            payload.accumulate("mail", email);
            payload.accumulate("fname", firstName);
            payload.accumulate("lname", lastName);
            payload.accumulate("pass", password);
            payload.accumulate("prof", String.valueOf(profile));
            payload.accumulate("tname", tourOperatorName);
            payload.accumulate("ser", ser);
            payload.accumulate("ccat", collaborationCategory);
            payload.accumulate("company", company);

            message = mMessageFormat.createMessage(TAG_CREATE_EXT, payload);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return message;
    }

    /**
     * The account is identified by both iduser and mail, as in every edit request through code
     * 109.
     */
    JSONObject getTourOperatorProfileRequest(int idUser, String email) {
        JSONObject payload = new JSONObject();
        JSONObject message = new JSONObject();

        try {
            payload.accumulate("iduser", String.valueOf(idUser));
            payload.accumulate("mail", email);

            message = mMessageFormat.createMessage(TAG_SET_TOUR_OPERATOR_PROFILE, payload);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return message;
    }

    /**
     * Collaborator counterpart of the request above, tagged 104 with the same payload.
     */
    JSONObject getCollaboratorProfileRequest(int idUser, String email) {
        JSONObject payload = new JSONObject();
        JSONObject message = new JSONObject();

        try {
            payload.accumulate("iduser", String.valueOf(idUser));
            payload.accumulate("mail", email);

            message = mMessageFormat.createMessage(TAG_SET_COLLABORATOR_PROFILE, payload);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return message;
    }

    /**
     * Each single-field edit from here through getCompanyEditRequest adds one key to the iduser
     * and mail pair: tname 105, fname 106, lname 107, ccat 108, company 109.
     */
    JSONObject getTourOperatorNameEditRequest(int idUser, String email, String tourOperatorName) {
        JSONObject payload = new JSONObject();
        JSONObject message = new JSONObject();

        try {
            payload.accumulate("iduser", String.valueOf(idUser));
            payload.accumulate("mail", email);
            payload.accumulate("tname", tourOperatorName);

            message = mMessageFormat.createMessage(TAG_SET_TOUR_OPERATOR_NAME, payload);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return message;
    }

    JSONObject getFirstNameEditRequest(int idUser, String email, String firstName) {
        JSONObject payload = new JSONObject();
        JSONObject message = new JSONObject();

        try {
            payload.accumulate("iduser", String.valueOf(idUser));
            payload.accumulate("mail", email);
            payload.accumulate("fname", firstName);

            message = mMessageFormat.createMessage(TAG_SET_FIRST_NAME, payload);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return message;
    }

    JSONObject getLastNameEditRequest(int idUser, String email, String lastName) {
        JSONObject payload = new JSONObject();
        JSONObject message = new JSONObject();

        try {
            payload.accumulate("iduser", String.valueOf(idUser));
            payload.accumulate("mail", email);
            payload.accumulate("lname", lastName);

            message = mMessageFormat.createMessage(TAG_SET_LAST_NAME, payload);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return message;
    }

    JSONObject getCollaborationCatEditRequest(int idUser, String email, String collaborationCategory) {
        JSONObject payload = new JSONObject();
        JSONObject message = new JSONObject();

        try {
            payload.accumulate("iduser", String.valueOf(idUser));
            payload.accumulate("mail", email);
            payload.accumulate("ccat", collaborationCategory);

            message = mMessageFormat.createMessage(TAG_SET_COLLABORATION_CATEGORY, payload);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return message;
    }

    JSONObject getCompanyEditRequest(int idUser, String email, String company) {
        JSONObject payload = new JSONObject();
        JSONObject message = new JSONObject();

        try {
            payload.accumulate("iduser", String.valueOf(idUser));
            payload.accumulate("mail", email);
            payload.accumulate("company", company);

            message = mMessageFormat.createMessage(TAG_SET_COMPANY, payload);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return message;
    }

    /**
     * The Facebook, Instagram and review requests (112 to 114) carry only iduser and the one
     * value, with no mail key.
     */
    JSONObject getFacebookProfileRequest(int idUser, String facebookProfile) {
        JSONObject payload = new JSONObject();
        JSONObject message = new JSONObject();

        try {
            payload.accumulate("iduser", String.valueOf(idUser));
            payload.accumulate("facebook", facebookProfile);

            message = mMessageFormat.createMessage(TAG_FACEBOOK_PROFILE, payload);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return message;
    }

    JSONObject getInstagramProfileRequest(int idUser, String instagramProfile) {
        JSONObject payload = new JSONObject();
        JSONObject message = new JSONObject();

        try {
            payload.accumulate("iduser", String.valueOf(idUser));
            payload.accumulate("instagram", instagramProfile);

            message = mMessageFormat.createMessage(TAG_INSTAGRAM_PROFILE, payload);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return message;
    }

    JSONObject getPersonalReviewRequest(int idUser, String personalReview) {
        JSONObject payload = new JSONObject();
        JSONObject message = new JSONObject();

        try {
            payload.accumulate("iduser", String.valueOf(idUser));
            payload.accumulate("review", personalReview);

            message = mMessageFormat.createMessage(TAG_PERSONAL_REVIEW, payload);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return message;
    }

    /**
     * Sends every tour operator contact and description field in one 402 request; a null account
     * makes the first getter throw, which the catch turns into an empty message.
     */
    JSONObject getTourOperatorSetDataRequest(int idUser, TourOperatorAccount tourOperatorAccount) {
        JSONObject payload = new JSONObject();
        JSONObject message = new JSONObject();

        try {
            payload.accumulate("iduser", String.valueOf(idUser));
            payload.accumulate("mail", tourOperatorAccount.getEmail());
            payload.accumulate("phone", tourOperatorAccount.getPhone());
            payload.accumulate("web", tourOperatorAccount.getWebsite());
            payload.accumulate("facebook", tourOperatorAccount.getFacebook());
            payload.accumulate("instagram", tourOperatorAccount.getInstagram());
            payload.accumulate("desc", tourOperatorAccount.getDescription());
            payload.accumulate("addr", tourOperatorAccount.getAddress());
            payload.accumulate("city", tourOperatorAccount.getCity());

            message = mMessageFormat.createMessage(TAG_TOUROPERATOR_SET_DATA, payload);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return message;
    }

    /**
     * Coordinates are sent as text via String.valueOf, so -39.81 becomes "-39.81"; no range is
     * checked here.
     */
    JSONObject getTourOperatorSetLocationRequest(int idUser, double latitude, double longitude) {
        JSONObject payload = new JSONObject();
        JSONObject message = new JSONObject();

        try {
            payload.accumulate("iduser", String.valueOf(idUser));
            payload.accumulate("lat", String.valueOf(latitude));
            payload.accumulate("lon", String.valueOf(longitude));

            message = mMessageFormat.createMessage(TAG_TOUROPERATOR_SET_LOCATION, payload);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return message;
    }
}
