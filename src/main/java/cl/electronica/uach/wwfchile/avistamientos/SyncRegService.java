package cl.electronica.uach.wwfchile.avistamientos;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v4.app.JobIntentService;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncRegService extends JobIntentService {

    JSONObject jsonResponse;
    /**
     * Every message type goes to this single endpoint.
     */
    private String API_URL = System.getProperty("sightings.api.url", "https://sightings-api.example/appws/appconnection.php");

    /**
     * These values are compared with the TagSync extra in onHandleWork.
     */
    private String TAG_SYNC_ANIMALS = "1000";
    private String TAG_SYNC_ANIMALS_ALARM = "1001";
    private String TAG_SYNC_CONTENT_ALARM = "1002";

    private DBHandler db = new DBHandler(this);
    private Utils mUtils = new Utils();
    private RegMessage myMessage = new RegMessage();

    /**
     * Unique job ID for this service.
     */
    public static final int JOB_ID = 1;

    /**
     * Convenience method for enqueuing work in to this service.
     */
    public static void enqueueWork(Context context, Intent work) {
        // All work uses the same JOB_ID, so every request goes through one queue.
        enqueueWork(context, SyncRegService.class, JOB_ID, work);
    }

    /**
     * The fixed id means each new notification replaces the previous one instead of stacking.
     */
    private int mNotificationId = 111;

    @Override
    protected void onHandleWork(Intent intent) {

        String msg = "nok"; // MESSAGE to send back to the ACTIVITY after the service finishes

        // Callers must put a TagSync extra. Without it getStringExtra returns null and the equals
        // calls below throw.
        String tag = intent.getStringExtra("TagSync");

        // The steps run in a fixed order: animals, then validations, then comments. Each later
        // step runs only when the one before returned "ok", so one connection failure stops the
        // rest of the chain. An unknown tag leaves the reply as "nok".
        if(tag.equals(TAG_SYNC_ANIMALS)) { // MANUAL SYNC AFTER RECORDING ....ALL THE SYNC MESSAGES
            msg = syncAnimals(); // SYNC ANIMAL REGISTERS FROM DEVICE
            if(msg.equals("ok")) { // IF NO ERROR WHEN SYNCING ANIMALS...THEN CHECK VALIDATION FOR THE SYNCED ANIMALS (if any)
                msg = checkAnimalsValidations();
                if(msg.equals("ok")) {
                    msg = syncComments();
                }
            }
        } else if(tag.equals(TAG_SYNC_ANIMALS_ALARM)) {// ALARM SYNC...ONLY IF SYNC IS ENABLED AND A USER IS LOGGED IN
            // Alarm runs sync only when sync is enabled (state 1) and at least one user is stored.
            // Otherwise it replies "nok" without touching the network.
            if(db.getSyncState()==1 && db.getUsersCounter()>=1) {
                msg = syncAnimals(); // SYNC ANIMAL REGISTERS FROM DEVICE
                if(msg.equals("ok")) { // IF NO ERROR WHEN SYNCING ANIMALS...THEN CHECK VALIDATION FOR THE SYNCED ANIMALS (if any)
                    msg = checkAnimalsValidations();
                    if(msg.equals("ok")) {
                        msg = syncComments();
                    }
                }
            } else {
                msg = "nok";
            }
        } else if(tag.equals(TAG_SYNC_CONTENT_ALARM)) { // ALARM TO CHECK IF THERE ARE UPDATES ON TOUR OPERATOR TABLE
            msg = checkTourOperatorsUpdates();
        }

        /** Now the job is done, send the result back to the calling activity*/
        Bundle extras = intent.getExtras();
        // Replies "ok" or "nok" to the Messenger stored under "fromActivity".
        if (extras != null && extras.get("fromActivity") != null) {
            Messenger messenger = (Messenger) extras.get("fromActivity");
            Bundle bundle = new Bundle();
            bundle.putString("reply", msg);
            Message message = Message.obtain();
            message.setData(bundle);
            try {
                messenger.send(message);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }


    private void showNotification(String msg, int activity){
        NotificationCompat.Builder mBuilder;
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // On Android O and later a channel must exist before posting. The builder below uses the
        // same channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel mChannel = new NotificationChannel("my_channel_id_01", "My Notifications", importance);
            mChannel.setDescription("Channel description");
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.RED);
            mChannel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
            mChannel.enableVibration(true);
            mNotificationManager.createNotificationChannel(mChannel);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mBuilder = new NotificationCompat.Builder(this, "my_channel_id_01");
            mBuilder.setAutoCancel(true)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setWhen(System.currentTimeMillis())
                    .setSmallIcon(R.drawable.notification_icon)
                    .setTicker("Hearty365")
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText(msg)
                    .setContentInfo("Info");
        } else{
            mBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.drawable.notification_icon)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText(msg)
                    .setAutoCancel(true);
        }


        Intent resultIntent;
        // Without a stored user the notification always opens login, whatever value activity has.
        if(db.getUsersCounter()>=1) {
            // choose activity based on home view (animals list or comments popup view)
            if(activity == 1) {
                resultIntent = new Intent(this, AnimalListActivity.class);
            } else if (activity == 2) {
                resultIntent = new Intent(this, CommentActivity.class);
            } else {
                // any other value falls back to the animals list
                resultIntent = new Intent(this, AnimalListActivity.class);
            }
        } else {
            resultIntent = new Intent(this, LoginActivity.class);
        }
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        // Adds the back stack for the Intent (but not the Intent itself)
        if(db.getUsersCounter()>=1) {
            stackBuilder.addParentStack(AnimalListActivity.class);
        } else {
            stackBuilder.addParentStack(LoginActivity.class);
        }
        // Adds the Intent that starts the Activity to the top of the stack
        stackBuilder.addNextIntent(resultIntent);
        // With request code 0 and FLAG_UPDATE_CURRENT, every notification reuses one PendingIntent
        // and updates it, so only the latest target activity is kept.
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(
                        0,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );
        mBuilder.setContentIntent(resultPendingIntent);
        mNotificationManager.notify(mNotificationId, mBuilder.build());
    }

    /**
     * Every request is a JSON POST to the same endpoint. The result goes into the jsonResponse
     * field, which the callers read after this returns. Any exception is only logged and leaves
     * the field null, so callers must check the response themselves.
     */
    private void doConnection(JSONObject request_message) {
        jsonResponse = null;
        try {
            URL url = new URL(API_URL);
            HttpURLConnection httpUrlConnection = (HttpURLConnection) url.openConnection();
            httpUrlConnection.setDoInput(true);
            httpUrlConnection.setDoOutput(true);
            httpUrlConnection.setRequestMethod("POST");
            httpUrlConnection.setRequestProperty("Content-Type", "application/json");
            // The 9000 ms limit applies to opening the connection and to each read of the reply.
            httpUrlConnection.setConnectTimeout(9000);
            httpUrlConnection.setReadTimeout(9000);
            httpUrlConnection.connect();

            DataOutputStream os = new DataOutputStream(httpUrlConnection.getOutputStream());
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "utf-8"));
            writer.write(request_message.toString());
            writer.close();
            os.close();
            BufferedReader in = new BufferedReader(new InputStreamReader(httpUrlConnection.getInputStream(), "utf-8"));
            String line;
            StringBuilder response = new StringBuilder();
            while ((line = in.readLine()) != null) {
                // Line breaks are put back between lines, which JSONObject parsing ignores.
                response.append(line + "\n");
            }
            in.close();
            // The body must be a single JSON object. Anything else throws and is only logged.
            jsonResponse = new JSONObject(response.toString());
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /*
    When storing data into cloud this is the flow of operations:
    - get all the animal records that are not sync from SQLite
    for each register:
        1 get animal register
        2 create jSON message to send to server...add also PHOTOS number according to animal register
        3 send message to server
        4 if the response is success, store the server id and upload the photos
    - upload pending photos of records already synced
    - send updates of records modified locally
    */
    private String syncAnimals(){
        String msg = "ok"; //REPORT MESSAGE TO SEND BACK TO ACTIVITY
        String pathPhoto ="";

        // GET ANIMAL RECORDS FROM SQLITE THAT ARE NOT SYNC
        List<Integer> animalsToSync = db.getAnimalRegistersIdToSync();
        Log.i("SERVICE", "animals to sync="+animalsToSync);

        int userId = db.getUserId();
        String emailUser = db.getUserEmail();


        // SEND EACH ANIMAL AND STORE THE SERVER ID IN SQLITE WHEN RESPONSE IS SUCCESS
        for (int i=0; i<animalsToSync.size();i++) {
            // GET ANIMAL RECORD LOCAL ID NUMBER
            int animalId = animalsToSync.get(i);
            Log.i("SERVICE", "animal id to sync="+animalId);

            // The count drives the photo loop, but only indexes 0 to 2 map to photo fields. A
            // count above 3 gives empty paths that are skipped.
            int photosNumber = db.getAnimalRegNumPhotos(animalId);

            // GET ANIMAL RECORD FROM SQLITE AS AN OBJECT MODEL
            AnimalRegisterTable animal = db.getAnimalRegister(animalId);

            // get tour operator single identifier according to record in SQLITE
            //get name of tour operator
            String tourOperatorName = "";
            // An id of 0 or less sends an empty tour operator name.
            int tourOperatorId = animal.getTourOperatorIdentifier();
            if(tourOperatorId > 0)
                tourOperatorName = db.getTourOperatorNameById(tourOperatorId);

            // FORMAT CREATED DATE FOR THE API
            String createdDate = mUtils.getDateFormatForAPI(animal.getCreationDate());

            // check if animal is stranded from record in SQLITE
            int stranded = db.getAnimalRegisterStranded(animalId);

            // CREATE MESSAGE - animal register WITH NUMBER OF PHOTOS
            JSONObject animalJson = myMessage.createMessageSendAnimalExt(animal, createdDate, userId, emailUser, photosNumber, tourOperatorName, stranded);

            Log.i("SERVICE", "request animal register = "+animalJson.toString());

            doConnection(animalJson);
            // CHECK IF RESPONSE NOT NULL
            String status = "error"; // DEFAULT STATUS
            if(jsonResponse!=null) {
                status = myMessage.getMessageResponseStatus(jsonResponse);
            } else {
                // A failed connection marks the whole run "nok" but the loop still goes on with
                // the other records. The "nok" result also stops validations and comments in
                // onHandleWork.
                msg = "nok"; // A CONNECTION ERROR HAPPENS...SOMETHING WENT WRONG WITH THE CONNECTION!
            }

            // IF RESPONSE IS SUCCESS THEN:
            // --> get id of animal in server....if any error then idAnimalServer=0 and not continue
            // --> update idserver in sqlite animals
            // --> for each photo,...check if exist...and then send photo
            if(status.equals("success")) {
                // GET SERVER ID
                int idServer = myMessage.getResponseIdAnimalRegFromServer(jsonResponse);

                // A server id of 0 means the response carried no usable id. The local record gets
                // no server id and none of its photos are sent.
                if(idServer!=0) {
                    // UPDATE SERVER ID FROM SQLITE
                    db.updateAnimalRegisterIdFromServer(animalId, idServer);
                    // SEND ALL PHOTOS
                    for (int p = 0; p < photosNumber; p++) {
                        pathPhoto = "";
                        // PATH FOR EACH PHOTO HAS TO BE TAKEN FROM OBJECT
                        if (p == 0) {
                            if (!animal.getPhoto1().equals("") && animal.getPhoto1().length() > 0) {
                                pathPhoto = animal.getPhoto1();
                            }
                        } else if (p == 1) {
                            if (!animal.getPhoto2().equals("") && animal.getPhoto2().length() > 0) {
                                pathPhoto = animal.getPhoto2();
                            }
                        } else if (p == 2) {
                            if (!animal.getPhoto3().equals("") && animal.getPhoto3().length() > 0) {
                                pathPhoto = animal.getPhoto3();
                            }

                        }
                        // ONLY SEND PHOTO IF ANIMAL HAS RECORDED ANY PHOTO
                        if (!pathPhoto.equals("") && pathPhoto.length() > 0 && !pathPhoto.equals("/server/")) {
                            // TAKE BYTE ARRAY FROM PHOTO PATH

                            String realPath = pathPhoto.replace("file:", "");
                            // A null result means the image could not be read. The photo is
                            // skipped and stays unmarked.
                            byte[] imageBytes = mUtils.getBase64ScaledImageFromPath(realPath);



                            if (imageBytes != null) {

                                JSONObject animalPhotoJson = myMessage.createMessageSendAnimalPhoto(idServer, imageBytes);

                                doConnection(animalPhotoJson);

                                if(myMessage.getMessageResponseStatus(jsonResponse).equals("success")) {
                                    // Photo slots are 1-based in the database: loop index 0 marks
                                    // photo 1.
                                    db.updateAnimalRegisterPhotoSync(animalId, (p + 1)); // update every time a photo is synced
                                }

                            }
                        }

                    } // END FOR PHOTO
                }

            }// END IF STATUS == SUCCESS

        } // END FOR SYNC ANIMALS

        /*-----------------CHECK PHOTOS THAT HAVEN'T BEEN SYNCED YET-------------------------------*/
        List<Integer> animal_photos_sync_pendings = db.getAnimalRegistersIdSyncNoSyncPhotos();
        Log.i("SERVICE", "animals to sync photos="+animal_photos_sync_pendings);
        // CHECK IF SYNC BUT NOT PHOTOS...TRY TO SYNC THEM IN NEXT MESSAGE
        for (int i=0; i<animal_photos_sync_pendings.size();i++) {

            // These records already have a server id, so photos are sent against the stored id
            // without sending the record again.
            int animalId = animal_photos_sync_pendings.get(i);
            int photosNumber = db.getAnimalRegNumPhotos(animalId);

            AnimalRegisterTable animal = db.getAnimalRegister(animalId);
            int idServer = animal.getIdServer();

            // CREATE PHOTO MESSAGES USING SERVER ID AND LOCAL ID
            for(int j=0; j<photosNumber; j++){
                pathPhoto = "";
                // PATH FOR EACH PHOTO HAS TO BE TAKEN FROM OBJECT
                if (j == 0) {
                    if (!animal.getPhoto1().equals("") && animal.getPhoto1().length() > 0) {
                        pathPhoto = animal.getPhoto1();
                    }
                } else if (j == 1) {
                    if (!animal.getPhoto2().equals("") && animal.getPhoto2().length() > 0) {
                        pathPhoto = animal.getPhoto2();
                    }
                } else if (j == 2) {
                    if (!animal.getPhoto3().equals("") && animal.getPhoto3().length() > 0) {
                        pathPhoto = animal.getPhoto3();
                    }

                }
                // ONLY SEND PHOTO IF ANIMAL HAS RECORDED ANY PHOTO
                if (!pathPhoto.equals("") && pathPhoto.length() > 0 && !pathPhoto.equals("/server/")) {
                    // TAKE BYTE ARRAY FROM PHOTO PATH
                    String realPath = pathPhoto.replace("file:","");
                    byte[] imageBytes = mUtils.getBase64ScaledImageFromPath(realPath);
                    if(imageBytes !=null) {
                        JSONObject animalPhotoJson = myMessage.createMessageSendAnimalPhoto(idServer, imageBytes);

                        doConnection(animalPhotoJson);

                        if(myMessage.getMessageResponseStatus(jsonResponse).equals("success")) {
                            // Same 1-based slot numbering as the first loop: j 0 is photo 1.
                            db.updateAnimalRegisterPhotoSync(animalId, j+1); // update every time a photo is synced
                        }

                    }
                }

            }

        }


        /*-----------------CHECK ANIMAL RECORDS THAT NEED TO BE UPDATED to cloud (using update webpoint)-------------------------------*/
        List<Integer> animalsIdtoUpdate = db.getAnimalRegistersIdToUpdate();
        Log.i("SERVICE", "animals to sync update="+animalsIdtoUpdate);
        for (int i=0; i<animalsIdtoUpdate.size();i++) {
            int animalId = animalsIdtoUpdate.get(i);

            // GET ANIMAL RECORD FROM SQLITE AS AN OBJECT MODEL
            AnimalRegisterTable animal = db.getAnimalRegister(animalId);

            // FORMAT CREATED DATE FOR THE API
            String createdDate = mUtils.getDateFormatForAPI(animal.getCreationDate());
            // CREATE UPDATE MESSAGE - animal register
            JSONObject animalJson = myMessage.createMessageUpdateAnimalExt(animal, createdDate);

            Log.i("SERVICE", "request animal update = "+animalJson.toString());

            doConnection(animalJson);

            // IF RESPONSE IS SUCCESS THEN:
            // --> update sync sqlite table
            if(myMessage.getMessageResponseStatus(jsonResponse).equals("success")) {
                // Sync state 1 marks the local edit as sent.
                db.updateAnimalRegisterSync(animalId, 1); // update sync column to sync state
            }

        }


        // Only connection failures in the first loop set msg to "nok". Failed photo uploads or
        // updates still count as "ok" here. The notification needs at least one record to have
        // been processed in any of the three lists.
        if(msg.equals("ok") && (animalsToSync.size()>0 || animal_photos_sync_pendings.size()>0 || animalsIdtoUpdate.size()>0)){
            String message = getString(R.string.notification_animalRegSync);
            showNotification(message, 1); // SHOW NOTIFICATION OF SYNC DATA
        }
        return msg;
    }

    // CHECK VALIDATION ASSIGNED TO THE SYNCHED REGISTERS
    private String checkAnimalsValidations() {
        String status="error";
        String msg = "ok";
        List<Integer> animalToCheck = db.getAnimalRegistersIdToCheckValidation();
        // The request is built and sent even when no records are pending.
        JSONObject animalCheckJson = myMessage.createMessageCheckValidation(animalToCheck);
        Log.i("SERVICE CHECK", "check message: "+animalCheckJson);
        doConnection(animalCheckJson);
        if(jsonResponse!=null) {
            status = myMessage.getMessageResponseStatus(jsonResponse);
            Log.i("SERVICE CHECK", "check message response: "+jsonResponse);

        } else {
            msg = "nok";
        }

        if(status.equals("success")) {
            try {
                JSONArray validations = myMessage.getMessageResponseValidations(jsonResponse);

                for(int i=0; i<validations.length(); i++) {
                    // Entry layout used below: [0] server id, [1] validation state (both numeric
                    // strings), and [2] to [4] passed through unchanged.
                    String[] validation = myMessage.getMessageResponseValidation(validations.getJSONObject(i));

                    // UPDATE VALIDATION FOR ANIMAL REGISTER STORED IN SQLITE DATABASE
                    // the numeric fields come as strings and have to be parsed first
                    try {
                        // A bad number skips only this entry. The remaining validations are still
                        // applied.
                        int idServer = Integer.parseInt(validation[0]);
                        int validationState = Integer.parseInt(validation[1]);
                        db.updateAnimalRegisterValidation(idServer, validation[2], validation[3], validation[4], validationState);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The notification depends on how many validations came back, not on how many
                // updates succeeded.
                if(validations.length()>0) {
                    String message = getString(R.string.notification_animalRegValidations);
                    showNotification(message, 1); // SHOW NOTIFICATION OF SYNC DATA
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return msg;
    }

    private String syncComments() {
        String status="error";
        String msg = "ok";

        // Check comment pending to synced
        List<ChatComment> commentsToSync = db.getCommentsToSync();
        int userId = db.getUserId();

        // The request is sent even when no comments are pending locally.
        JSONObject commentToSyncJson = myMessage.createMessageSyncComments(commentsToSync, userId);
        Log.i("SERVICE COMM", "comments message: "+commentToSyncJson);
        doConnection(commentToSyncJson);
        if (jsonResponse != null) {
            status = myMessage.getMessageResponseStatus(jsonResponse);
            Log.i("SERVICE COMM", "check message response: " + jsonResponse);

        } else {
            msg = "nok";
        }

        if(status.equals("success")) {
            // update sqlite with synced status based on response
            List<Integer> synced = myMessage.getMessageResponseCommentsSynced(jsonResponse);
            // Only the ids the server confirms are marked synced. Others stay pending for the next
            // run.
            if(synced.size()>0) {
                // mark the comments as synced in sqlite
                for (int i = 0; i < synced.size(); i++) {
                    db.updateCommentSync(synced.get(i));
                }
            }

            try {
                JSONArray comments = myMessage.getMessageResponseCommentsFromServer(jsonResponse);
                for(int i=0; i<comments.length(); i++) {
                    ChatComment comment = myMessage.getMessageResponseComment(comments.getJSONObject(i));
                    db.addComment(comment); // add comment into database
                }

                if(comments.length() > 0) {
                    String message = getString(R.string.notification_comments);
                    // Activity 2 makes the notification open the comments screen.
                    showNotification(message, 2); // SHOW NOTIFICATION OF RECEIVED COMMENTS
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return msg;
    }


    private String checkTourOperatorsUpdates() {
        String msg="nok";
        String status="error";
        int INFO_TOUR_OPERATORS_UPDATE = 2;

        JSONObject tourOperatorsJson = myMessage.createMessageUpdateTourOperatorsInfo(INFO_TOUR_OPERATORS_UPDATE);
        Log.i("SERVICE TOUR", "tour operators message: "+tourOperatorsJson);
        doConnection(tourOperatorsJson);
        if (jsonResponse != null) {
            status = myMessage.getMessageResponseStatus(jsonResponse);
            Log.i("SERVICE TOUR", "tour operators response: " + jsonResponse);
            // Any parsed response counts as "ok", even when its status is not "success".
            msg = "ok";
        }

        if(status.equals("success")) {
            // replace the tour operators in sqlite with the ones received from server
            JSONArray info = myMessage.getMessageResponseTourOperatorsFromServer(jsonResponse);
            // Old tour operators are deleted only when the reply holds at least one entry, so an
            // empty list keeps the current table. Entries that fail to parse after the delete are
            // skipped, so the table can end up with fewer rows than the reply.
            if(info.length()>0) {
                db.deleteTourOperators();
            }

            for (int i=0; i<info.length(); i++) {

                try {
                    PointItem item = myMessage.getMessageResponseTourOperatorUnit(info.getJSONObject(i));
                    // ADD TOUR OPERATOR ENTRY TO TABLE
                    db.addTourOperatorUnit(item);
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // On success the notification is shown even when no tour operators came back.
            String message = getString(R.string.notification_TourOperatorUpdate);
            showNotification(message, 1); // SHOW NOTIFICATION OF SYNC DATA

        }

        return msg;
    }


}
