/*
 * Builds the JSON requests the app sends to its server and reads fields out of the server's
 * replies. Each create method fills a fresh data object with fixed keys and passes it to
 * MessageFormat.createMessage together with one of the tag codes held in the fields. The getters
 * read a reply either through MessageFormat helpers or by calling getString directly. Most
 * exceptions are printed and swallowed, so callers get an empty JSONObject, a zero, or an array
 * with unset slots. Number parsing outside a matching catch is the exception: it throws through to
 * the caller.
 */
package cl.electronica.uach.wwfchile.avistamientos;

import android.util.Base64;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class RegMessage {
    private MessageFormat mMessageFormat;
    private Utils mUtils;

    /**
     * Tag codes written into outgoing messages and matched against replies in
     * getMessageResponseStatus; a reply with a tag not in that check gives "error" as its status.
     */
    private String TAG_SEND_ANIMAL="201";
    private String TAG_SEND_ANIMAL_PHOTO="202";
    private String TAG_CHECK_VALIDATION="203";
    private String TAG_UPDATE_ANIMAL="204";
    private String TAG_GET_LAST_SIGHTINGS="205";
    private String TAG_SEND_ANIMAL_EXT="211";
    private String TAG_UPDATE_ANIMAL_EXT="214";

    private String TAG_SEND_COMMENT="301";
    private String TAG_SYNC_CHECK_COMMENTS="302";
    private String TAG_UPDATE_TOUR_OPERATORS="401";
    private String TAG_UPDATE_TOUR_OPERATORS_DATA="410";



    RegMessage() {
        mMessageFormat = new MessageFormat();
        mUtils = new Utils();
    }

    //create message for server animal register
    JSONObject createMessageSendAnimal(AnimalRegisterTable mAr, String strDate, int userid, String userMail,
                                       int numPhotos, String tourOperatorsName){
        JSONObject mDataOBJ = new JSONObject();
        // Starts as an empty object, so if any accumulate or createMessage throws, the caller
        // still receives a non-null but empty message.
        JSONObject mMessageOBJ = new JSONObject();

        try {
            mDataOBJ.accumulate("userid", userid);
            mDataOBJ.accumulate("usermail", userMail);
            mDataOBJ.accumulate("specie", mAr.getAnimalRegName());
            mDataOBJ.accumulate("latitude", mAr.getLatitude());
            mDataOBJ.accumulate("longitude", mAr.getLongitude());
            mDataOBJ.accumulate("accuracy", mAr.getAccuracy());
            mDataOBJ.accumulate("date", strDate);
            // A negative count is sent as an empty string instead of a number: getAnimalsNumber()
            // == -1 gives "number":"" while 0 gives "number":0. The babies count follows the same
            // rule.
            if(mAr.getAnimalsNumber()<0)
                mDataOBJ.accumulate("number","");
            else
                mDataOBJ.accumulate("number", mAr.getAnimalsNumber());
            if(mAr.getBabiesNumber()<0)
                mDataOBJ.accumulate("sons", "");
            else
                mDataOBJ.accumulate("sons", mAr.getBabiesNumber());
            mDataOBJ.accumulate("obs", mAr.getObservation());
            mDataOBJ.accumulate("numphotos", numPhotos);
            // Unlike the counts, zero is also sent empty here: an identifier of 0 or -1 gives
            // "tourid":"", and 5 gives "tourid":5.
            if(mAr.getTourOperatorIdentifier() <= 0)
                mDataOBJ.accumulate("tourid", "");
            else
                mDataOBJ.accumulate("tourid", mAr.getTourOperatorIdentifier());

            mDataOBJ.accumulate("tourname", tourOperatorsName);

            // Reached only if every accumulate above succeeded; otherwise the empty object from
            // the start is returned.
            mMessageOBJ = mMessageFormat.createMessage(TAG_SEND_ANIMAL,mDataOBJ);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return mMessageOBJ;
    }

    //create message for server animal register
    JSONObject createMessageSendAnimalExt(AnimalRegisterTable mAr, String strDate, int userid, String userMail,
                                       int numPhotos, String tourOperatorsName, int stranded){
        JSONObject mDataOBJ = new JSONObject();
        JSONObject mMessageOBJ = new JSONObject();

        try {
            mDataOBJ.accumulate("userid", userid);
            mDataOBJ.accumulate("usermail", userMail);
            mDataOBJ.accumulate("specie", mAr.getAnimalRegName());
            mDataOBJ.accumulate("latitude", mAr.getLatitude());
            mDataOBJ.accumulate("longitude", mAr.getLongitude());
            mDataOBJ.accumulate("accuracy", mAr.getAccuracy());
            mDataOBJ.accumulate("date", strDate);
            if(mAr.getAnimalsNumber()<0)
                mDataOBJ.accumulate("number","");
            else
                mDataOBJ.accumulate("number", mAr.getAnimalsNumber());
            if(mAr.getBabiesNumber()<0)
                mDataOBJ.accumulate("sons", "");
            else
                mDataOBJ.accumulate("sons", mAr.getBabiesNumber());
            mDataOBJ.accumulate("obs", mAr.getObservation());
            mDataOBJ.accumulate("numphotos", numPhotos);
            if(mAr.getTourOperatorIdentifier() <= 0)
                mDataOBJ.accumulate("tourid", "");
            else
                mDataOBJ.accumulate("tourid", mAr.getTourOperatorIdentifier());

            mDataOBJ.accumulate("tourname", tourOperatorsName);
            // This is the only key added beyond createMessageSendAnimal's payload, and the message
            // goes out under TAG_SEND_ANIMAL_EXT instead of TAG_SEND_ANIMAL.
            mDataOBJ.accumulate("stranded", stranded);

            mMessageOBJ = mMessageFormat.createMessage(TAG_SEND_ANIMAL_EXT,mDataOBJ);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return mMessageOBJ;
    }

    /**
     * Reads "idanimal" from the reply. An empty value gives 0, and anything else goes through
     * Integer.parseInt, whose NumberFormatException is not caught here.
     */
    int getResponseIdAnimalRegFromServer(JSONObject mMessageResponse){
        String mMessageValue = mMessageFormat.getJSONStringValueByKey(mMessageResponse,"idanimal");

        if(mMessageValue.equals(""))
            return 0;
        else
            return Integer.parseInt(mMessageValue);
    }

    JSONObject createMessageSendAnimalPhoto(int idServer, byte[] blob){
        JSONObject mDataOBJ = new JSONObject();
        JSONObject mMessageOBJ = new JSONObject();

        try {
            mDataOBJ.accumulate("id",idServer);
            // The photo bytes travel as Base64 text under "img", with Base64.DEFAULT line
            // wrapping, tied to the server id in "id".
            mDataOBJ.accumulate("img", Base64.encodeToString(blob,Base64.DEFAULT));

            mMessageOBJ = mMessageFormat.createMessage(TAG_SEND_ANIMAL_PHOTO,mDataOBJ);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return mMessageOBJ;
    }

    JSONObject createMessageCheckValidation(List<Integer> idServer){
        JSONObject mDataOBJ = new JSONObject();
        JSONObject mMessageOBJ = new JSONObject();

        try {
            mDataOBJ.accumulate("ids",idServer);

            mMessageOBJ = mMessageFormat.createMessage(TAG_CHECK_VALIDATION,mDataOBJ);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return mMessageOBJ;
    }

    JSONObject createMessageUpdateAnimal(AnimalRegisterTable mAr, String strDate){
        JSONObject mDataOBJ = new JSONObject();
        JSONObject mMessageOBJ = new JSONObject();

        try {
            // Uses shorter keys than the send payload ("num", "lat", "lon", "cdate") and
            // identifies the record by getIdServer(); "place" is always sent as an empty string.
            mDataOBJ.accumulate("id", mAr.getIdServer());
            mDataOBJ.accumulate("name", mAr.getAnimalRegName());
            mDataOBJ.accumulate("cdate", strDate);
            mDataOBJ.accumulate("lat", mAr.getLatitude());
            mDataOBJ.accumulate("lon", mAr.getLongitude());
            mDataOBJ.accumulate("place", "");
            if(mAr.getAnimalsNumber()<0)
                mDataOBJ.accumulate("num","");
            else
                mDataOBJ.accumulate("num", mAr.getAnimalsNumber());
            if(mAr.getBabiesNumber()<0)
                mDataOBJ.accumulate("sons", "");
            else
                mDataOBJ.accumulate("sons", mAr.getBabiesNumber());
            mDataOBJ.accumulate("obs", mAr.getObservation());

            mMessageOBJ = mMessageFormat.createMessage(TAG_UPDATE_ANIMAL,mDataOBJ);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return mMessageOBJ;
    }

    //create message for update extended animal register
    JSONObject createMessageUpdateAnimalExt(AnimalRegisterTable mAr, String strDate){
        JSONObject mDataOBJ = new JSONObject();
        JSONObject mMessageOBJ = new JSONObject();

        try {
            mDataOBJ.accumulate("id", mAr.getIdServer());
            mDataOBJ.accumulate("name", mAr.getAnimalRegName());
            mDataOBJ.accumulate("cdate", strDate);
            mDataOBJ.accumulate("lat", mAr.getLatitude());
            mDataOBJ.accumulate("lon", mAr.getLongitude());
            mDataOBJ.accumulate("place", "");
            if(mAr.getAnimalsNumber()<0)
                mDataOBJ.accumulate("num","");
            else
                mDataOBJ.accumulate("num", mAr.getAnimalsNumber());
            if(mAr.getBabiesNumber()<0)
                mDataOBJ.accumulate("sons", "");
            else
                mDataOBJ.accumulate("sons", mAr.getBabiesNumber());
            mDataOBJ.accumulate("obs", mAr.getObservation());
            // Here the stranded value comes from the record itself, whereas
            // createMessageSendAnimalExt takes it as a parameter.
            mDataOBJ.accumulate("stranded", mAr.getStrandedAnimal());

            mMessageOBJ = mMessageFormat.createMessage(TAG_UPDATE_ANIMAL_EXT,mDataOBJ);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return mMessageOBJ;
    }


    JSONArray getMessageResponseValidations(JSONObject mMessageResponse){
        return mMessageFormat.getJSONArrayValueByName(mMessageResponse,"validations");
    }

    String[] getMessageResponseValidation(JSONObject mMessageResponse){
        // Fixed slots: 0 idserver, 1 state, 2 name, 3 place, 4 obs. getString throws at the first
        // missing key, so that slot and every later one stay null.
        String[] responseValidation = new String[5];

        try {
            responseValidation[0] = mMessageResponse.getString("idserver");
            responseValidation[1] = mMessageResponse.getString("state");
            responseValidation[2] = mMessageResponse.getString("name");
            responseValidation[3] = mMessageResponse.getString("place");
            responseValidation[4] = mMessageResponse.getString("obs");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return responseValidation;
    }

    String getMessageResponseStatus(JSONObject mMessageResponse){
        // Status is read only when checkResponseTagKey accepts one of these eleven tags; any other
        // reply returns the literal "error" without looking at "status".
        if(mMessageFormat.checkResponseTagKey(mMessageResponse,TAG_SEND_ANIMAL) ||
                mMessageFormat.checkResponseTagKey(mMessageResponse,TAG_SEND_ANIMAL_PHOTO) ||
                mMessageFormat.checkResponseTagKey(mMessageResponse,TAG_SEND_COMMENT) ||
                mMessageFormat.checkResponseTagKey(mMessageResponse,TAG_CHECK_VALIDATION) ||
                mMessageFormat.checkResponseTagKey(mMessageResponse,TAG_SYNC_CHECK_COMMENTS) ||
                mMessageFormat.checkResponseTagKey(mMessageResponse,TAG_UPDATE_TOUR_OPERATORS) ||
                mMessageFormat.checkResponseTagKey(mMessageResponse,TAG_UPDATE_ANIMAL) ||
                mMessageFormat.checkResponseTagKey(mMessageResponse,TAG_GET_LAST_SIGHTINGS) ||
                mMessageFormat.checkResponseTagKey(mMessageResponse,TAG_SEND_ANIMAL_EXT) ||
                mMessageFormat.checkResponseTagKey(mMessageResponse,TAG_UPDATE_ANIMAL_EXT) ||
                mMessageFormat.checkResponseTagKey(mMessageResponse,TAG_UPDATE_TOUR_OPERATORS_DATA)){

            return mMessageFormat.getJSONStringValueByKey(mMessageResponse,"status");
        }
        return "error";
    }

    int getMessageTagResponse(JSONObject mMessageResponse){
        return mMessageFormat.getResponseTag(mMessageResponse);
    }

    JSONObject createMessageSendComment(int idServer, String comment, int userId, String strDate){
        JSONObject mDataOBJ = new JSONObject();
        JSONObject mMessageOBJ = new JSONObject();

        try {
            mDataOBJ.accumulate("id",idServer);
            mDataOBJ.accumulate("comment",comment);
            mDataOBJ.accumulate("userid",userId);
            mDataOBJ.accumulate("date",strDate);

            mMessageOBJ = mMessageFormat.createMessage(TAG_SEND_COMMENT,mDataOBJ);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return mMessageOBJ;
    }

    int getResponseIdComment(JSONObject mMessageResponse){
        // Same rule as getResponseIdAnimalRegFromServer, reading "id": an empty value gives 0, and
        // otherwise parseInt runs uncaught.
        String mMessageValue = mMessageFormat.getJSONStringValueByKey(mMessageResponse,"id");

        if(mMessageValue.equals(""))
            return 0;
        else
            return Integer.parseInt(mMessageValue);
    }


    JSONObject createMessageSyncComments(List<ChatComment> comments, int userId){

        JSONArray mMessageLocalComments = new JSONArray();
        for (ChatComment comment : comments) {
            JSONObject mCommentJSON = new JSONObject();
            // Each comment gets its own try, so one whose fields or date conversion throw is left
            // out of the array while the rest are still sent. An empty list sends an empty "comm"
            // array.
            try {
                mCommentJSON.accumulate("id",comment.getId());
                mCommentJSON.accumulate("comment",comment.getMessageText());
                // The stored comment time is converted by Utils into the date form used in
                // requests.
                mCommentJSON.accumulate("date",mUtils.getDateFormatForAPIFromCommentFormat(comment.getMessageTime()));

                mMessageLocalComments.put(mCommentJSON);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        JSONObject mDataOBJ = new JSONObject();
        JSONObject mMessageOBJ = new JSONObject();
        try {
            mDataOBJ.accumulate("comm",mMessageLocalComments);
            mDataOBJ.accumulate("userid",userId);

            mMessageOBJ = mMessageFormat.createMessage(TAG_SYNC_CHECK_COMMENTS,mDataOBJ);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return mMessageOBJ;
    }

    List<Integer> getMessageResponseCommentsSynced(JSONObject mMessageResponse){
        List<Integer> messageResponseComments = new ArrayList<>();
        // Starts empty, so a failed read skips the parsing below and an empty list is returned.
        String mMessageValue = "";

        try {
            mMessageValue = mMessageFormat.getJSONStringValueByKey(mMessageResponse,"idscomm");
        } catch (Exception e) {
            e.printStackTrace();
        }

        if(!mMessageValue.equals("")){
            // The value is treated as a bracketed, comma-separated list: its first and last
            // characters are cut off and each non-empty piece is parsed. For example, "[4,9]"
            // gives [4, 9], and "[]" leaves "" whose single empty piece is skipped, giving an
            // empty list.
            mMessageValue = mMessageValue.substring(1,mMessageValue.length()-1);
            String[] parts = mMessageValue.split(",");
            for (String part : parts){
                if(!part.equals(""))
                    messageResponseComments.add(Integer.parseInt(part));
            }
        }

        return messageResponseComments;
    }

    JSONArray getMessageResponseCommentsFromServer(JSONObject mMessageResponse){
        return mMessageFormat.getJSONArrayValueByName(mMessageResponse,"commserver");
    }

    ChatComment getMessageResponseComment(JSONObject mMessageResponse){
        ChatComment comment = new ChatComment();

        try {
            comment.setMessageText(mMessageResponse.getString("comment"));
            comment.setMessageUser(mMessageResponse.getString("user"));
            comment.setMessageTime(mMessageResponse.getString("date"));
            // Reached only after all three keys were read. If any key is missing, the exception
            // skips this line and the comment keeps its default sync value.
            comment.setSyncComment(1);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return comment;
    }


    JSONObject createMessageUpdateTourOperators(int version,int region){
        JSONObject mDataOBJ = new JSONObject();
        JSONObject mMessageOBJ = new JSONObject();

        try {
            mDataOBJ.accumulate("ver",version);
            // Version and region go out as numbers; createMessageUpdateTourOperatorsInfo sends the
            // version as a string instead.
            mDataOBJ.accumulate("reg",region);

            mMessageOBJ = mMessageFormat.createMessage(TAG_UPDATE_TOUR_OPERATORS,mDataOBJ);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return mMessageOBJ;
    }

    JSONObject createMessageUpdateTourOperatorsInfo(int version){
        JSONObject mDataOBJ = new JSONObject();
        JSONObject mMessageOBJ = new JSONObject();

        try {
            mDataOBJ.accumulate("ver",String.valueOf(version));

            mMessageOBJ = mMessageFormat.createMessage(TAG_UPDATE_TOUR_OPERATORS_DATA,mDataOBJ);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return mMessageOBJ;
    }

    int[] getMessageResponseTourOperatorsVersionAndRegion(JSONObject mMessageResponse){
        // Both slots default to 0. A failure on "ver" leaves [0, 0], and a failure on "reg" leaves
        // [ver, 0].
        int[] versionAndRegion = new int[2];

        try {
            versionAndRegion[0] = Integer.parseInt(mMessageFormat.getJSONStringValueByKey(mMessageResponse,"ver"));
            versionAndRegion[1] = Integer.parseInt(mMessageFormat.getJSONStringValueByKey(mMessageResponse,"reg"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return versionAndRegion;
    }

    JSONArray getMessageResponseTourOperatorsFromServer(JSONObject mMessageResponse){
        return mMessageFormat.getJSONArrayValueByName(mMessageResponse,"ops");
    }

    PointItem getMessageResponseTourOperator(JSONObject mMessageResponse){
        PointItem item = new PointItem();

        try {
            // NumberFormatException is not a JSONException, so a non-numeric id, lat or lon
            // escapes the catch below to the caller. A missing key stops filling at that field and
            // leaves the later setters uncalled.
            item.setId(Integer.parseInt(mMessageResponse.getString("id")));
            item.setNamePoint(mMessageResponse.getString("name"));
            item.setDescription(mMessageResponse.getString("desc"));
            item.setLatitude(Double.parseDouble(mMessageResponse.getString("lat")));
            item.setLongitude(Double.parseDouble(mMessageResponse.getString("lon")));
            item.setCityName(mMessageResponse.getString("city"));
            item.setEmail(mMessageResponse.getString("mail"));
            item.setWebpage(mMessageResponse.getString("web"));
            item.setPhone(mMessageResponse.getString("phone"));
            item.setAddress(mMessageResponse.getString("addr"));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return item;
    }

    PointItem getMessageResponseTourOperatorUnit(JSONObject mMessageResponse){
        PointItem item = new PointItem();

        try {
            // Same fields as getMessageResponseTourOperator plus facebook and instagram. A reply
            // lacking those two still fills every earlier field before getString throws.
            item.setId(Integer.parseInt(mMessageResponse.getString("id")));
            item.setNamePoint(mMessageResponse.getString("name"));
            item.setDescription(mMessageResponse.getString("desc"));
            item.setLatitude(Double.parseDouble(mMessageResponse.getString("lat")));
            item.setLongitude(Double.parseDouble(mMessageResponse.getString("lon")));
            item.setCityName(mMessageResponse.getString("city"));
            item.setEmail(mMessageResponse.getString("mail"));
            item.setWebpage(mMessageResponse.getString("web"));
            item.setPhone(mMessageResponse.getString("phone"));
            item.setAddress(mMessageResponse.getString("addr"));
            item.setFacebook(mMessageResponse.getString("facebook"));
            item.setInstagram(mMessageResponse.getString("instagram"));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return item;
    }


    JSONObject createMessageGetMyLastSightings(int userId, List<Integer> sightings){
        JSONObject mDataOBJ = new JSONObject();
        JSONObject mMessageOBJ = new JSONObject();

        try {
            mDataOBJ.accumulate("id",userId);
            mDataOBJ.accumulate("sightings",sightings);

            mMessageOBJ = mMessageFormat.createMessage(TAG_GET_LAST_SIGHTINGS,mDataOBJ);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return mMessageOBJ;
    }

    JSONArray getMessageResponseMyLastSightings(JSONObject mMessageResponse){
        return mMessageFormat.getJSONArrayValueByName(mMessageResponse,"sightings");
    }

    String[] getMessageResponseMyLastSighting(JSONObject mMessageResponse){
        // Sixteen slots in fixed key order, for example 13 "state", 14 "img" and 15 "stranded".
        // Callers read by index, so reordering here changes their meaning. A missing key leaves
        // its slot and every later one null.
        String[] mRecord = new String[16];

        try {
            mRecord[0] = mMessageResponse.getString("idserver");
            mRecord[1] = mMessageResponse.getString("name");
            mRecord[2] = mMessageResponse.getString("date");
            mRecord[3] = mMessageResponse.getString("lat");
            mRecord[4] = mMessageResponse.getString("lon");
            mRecord[5] = mMessageResponse.getString("accu");
            mRecord[6] = mMessageResponse.getString("anum");
            mRecord[7] = mMessageResponse.getString("bnum");
            mRecord[8] = mMessageResponse.getString("obs");
            mRecord[9] = mMessageResponse.getString("place");
            mRecord[10] = mMessageResponse.getString("obsr"); //user
            mRecord[11] = mMessageResponse.getString("ntour");
            mRecord[12] = mMessageResponse.getString("idtour");
            mRecord[13] = mMessageResponse.getString("state");
            mRecord[14] = mMessageResponse.getString("img");
            mRecord[15] = mMessageResponse.getString("stranded");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return mRecord;
    }

}
