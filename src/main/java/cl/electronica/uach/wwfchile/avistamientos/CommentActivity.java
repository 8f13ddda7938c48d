package cl.electronica.uach.wwfchile.avistamientos;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * Activity Class used to create the comments screen of the application
 *
 */
public class CommentActivity  extends AppCompatActivity implements ConnectionResponse {

    //Variables used to work with the text entered by the user
    private EditText mCommentText;
    //Message list to show comments
    private ListView mListView;

    //Array of comment used by the array adapter
    private ArrayList<ChatComment> commentRegisters =  new ArrayList<ChatComment>();
    //User information
    private String mFullName;
    private int mUserId;

    //Instance of class RegMessage to create and process json files to be sent to the server
    private RegMessage myMessage;
    //Database handler
    private DBHandler db = new DBHandler(this);
    Context context = this;

    //Connection task
    private Connection mConnTask = null;

    /**
     * Views are looked up and their listeners attached before the comments are loaded, because
     * getCommentsToList sets its adapter on mListView. The user name and id are read once here and
     * reused for every comment sent from this screen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Avoid use landscape mode with small screen devices
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        //Set layout of this activity
        setContentView(R.layout.activity_comment);

        //Set up action bar
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.actionbar_title_comments));
        }

        //Add home button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        //Hide the soft keyboard when the screen opens
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        //Set gradient color in the action bar
        GradientDrawable gradientBackground = new GradientDrawable();
        gradientBackground.setColors(new int[]{
                ContextCompat.getColor(context, R.color.colorPrimary),
                ContextCompat.getColor(context, R.color.colorPrimaryDark)
        });
        gradientBackground.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        gradientBackground.setShape(GradientDrawable.RECTANGLE);
        //Apply gradient
        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(gradientBackground);
        }

        //Messages creator instance
        myMessage = new RegMessage();

        //Get reference to the edit text
        mCommentText = findViewById(R.id.input_comments);

        //Get reference to the listview
        mListView = findViewById(R.id.list_of_messages);

        //Add listener to long click action on the listview
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            // Delete one comment
            public boolean onItemLongClick(AdapterView<?> arg0, View v, int position, long id) {

                // The position indexes commentRegisters directly, because every adapter set on
                // mListView is backed by this same list in the same order.
                ChatComment itemSelected = commentRegisters.get(position);

                //Get date from the selected comment
                final String commentDate = itemSelected.getMessageTime();

                //Ask user to delete this comment or not
                showMessageToDeleteComment(commentDate, position);

                // Returning false leaves the long click unconsumed; no item click listener is set,
                // so nothing else reacts to it.
                return false;
            }
        });

        //Get reference to the floating button and add listener
        FloatingActionButton fab =  findViewById(R.id.fab_comments);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //Add comment to database
                addComment();

            }
        });

        //Get user full name and id
        mFullName = db.getUserFullName();
        // mUserId is sent with every comment. mFullName is stored as the author shown in each new
        // row.
        mUserId = db.getUserId();

        //Show comments to the list
        getCommentsToList();
    }

    /**
     * Method used to inflate the menu in the action bar
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        //Inflate the created menu
        getMenuInflater().inflate(R.menu.menu_comments, menu);

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Method used to handle the option menu selected
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        //Take action depending on option selected
        switch (item.getItemId()) {

            case (R.id.actionbar_comments_about):
                //Show alert dialog about comments history
                showMessageAboutComments();

                return true;

            case (R.id.actionbar_comments_delete):
                //Show alert dialog that ask for user confirmation before delete all comments
                showMessageConfirmDeleteComments();

                return true;

            default:
                return super.onOptionsItemSelected(item);

        }
    }

    /**
     * Method used to add last user comments to the list view
     */
    private void getCommentsToList() {

        //Read comments submitted by this user from database
        List<ChatComment> commentsListFromDB = db.getComments();

        //Start building ListView items
        for (ChatComment comment : commentsListFromDB) {
            //Create temp variables
            String text = comment.getMessageText();
            String user = comment.getMessageUser();
            String time = comment.getMessageTime();
            int syncComment = comment.getSyncComment();

            //Add this comment to the array
            ChatComment listComment = new ChatComment(text, user, time, syncComment);
            // This method only appends. Callers must clear commentRegisters first, or every stored
            // comment is listed twice.
            commentRegisters.add(listComment);

        }

        //Create an array of items to be displayed in the list. Each item in the list is formed by comment registers
        commentArrayAdapter arrayAdapterA = new commentArrayAdapter(this, 0, commentRegisters);

        //Add listview items
        mListView.setAdapter(arrayAdapterA);

    }

    /**
     * Validates the text, enforces the daily limit, stores the comment unsynced, shows it first in
     * the list and, when online, sends it. The limit comes from a string resource parsed as an
     * int. A comment is saved only while today's count is below it: with a limit of 5, four
     * earlier comments allow a fifth and five block it. The stored time has second resolution,
     * while the time sent to the server has minute resolution.
     */
    private void addComment() {

        //Get text entered by the user
        String messageToSave = mCommentText.getText().toString();

        //Get maximum comments allowed per day from strings
        int maxTodayComments = Integer.parseInt(getString(R.string.commentsValue_maxPerDay));

        //Initialize variables to check the form errors
        View focusView = null;
        // cancel and focusView let all checks run first; focus then moves to the last offending
        // field.
        boolean cancel = false;

        //Check values entered
        //Field required
        if (TextUtils.isEmpty(messageToSave)) {
            // isEmpty only rejects zero-length text, so text made only of spaces is accepted.
            mCommentText.setError(getString(R.string.error_field_required));
            focusView = mCommentText;
            cancel = true;
        }

        //Show errors in view
        if (cancel) {
            //Set the focus on wrong data entered
            focusView.requestFocus();
        } else {

            //If the comment is valid check the number of comments allowed
            //for today
            int numbCommentsToday = db.getCommentsNumberEnteredToday();
            //If not reach the maximum per day then save comment
            if (numbCommentsToday < maxTodayComments) {

                //Get timestamp device in milliseconds
                long timeMilli = new Date().getTime();
                //Get time to archive in the database
                final CharSequence timeDatabase = DateFormat.format("dd-MM-yyyy (HH:mm:ss)", timeMilli);

                //Get time to send to server
                final CharSequence timeServer = DateFormat.format("yyyy-MM-dd HH:mm", timeMilli);

                //Save message to local database with sync value 0
                ChatComment comment = new ChatComment(messageToSave, mFullName, timeDatabase.toString(),0);

                //Add comment to local database and get its id
                final int idComment = db.addComment(comment);

                //Delete text from edittext view
                mCommentText.setText("");

                //Add comment to registers
                commentRegisters.add(0, comment);

                //Update adapter
                commentArrayAdapter arrayAdapter = new commentArrayAdapter(this, 0, commentRegisters);
                // A fresh adapter over the same list redraws the rows, with the new comment at
                // index 0, the top.
                mListView.setAdapter(arrayAdapter);

                //Check network connection and if present, send comment to server
                ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                // getActiveNetworkInfo returns null when there is no active network, hence the
                // null check below.
                NetworkInfo netInfo = conMgr.getActiveNetworkInfo();

                // Offline, the comment stays stored with sync 0 and its row shows the unsynced
                // icon; nothing on this screen resends it later. The local id goes into the
                // message so that the response can name which row to mark as synced.
                if (netInfo != null && netInfo.isConnectedOrConnecting()) {

                    //Create comment message
                    JSONObject jsonCreateItem = myMessage.createMessageSendComment(idComment, messageToSave, mUserId, timeServer.toString());

                    //Send comment to server
                    mConnTask = new Connection(jsonCreateItem);
                    //Set interface to manage the connection response
                    mConnTask.delegate = CommentActivity.this;
                    //Start connection task
                    mConnTask.execute((Void) null);

                }

            } else {
                //Show warning to user
                Toast.makeText(CommentActivity.this, getString(R.string.commentStr_maxComments, String.valueOf(maxTodayComments)),
                        Toast.LENGTH_LONG).show();
            }

        }
    }

    /**
     * Method that create a dialog window to ask user before proceed to delete all comments
     */
    private void showMessageConfirmDeleteComments() {

        //Create alert message to wait for user acceptance
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MaterialThemeDialog);
        builder.setMessage(R.string.settingsStr_comConfirmDelete)
                .setPositiveButton(R.string.string_accept, new DialogInterface.OnClickListener() {
                    // The database is emptied first, then the in-memory list, so both show zero
                    // comments before the list is redrawn.
                    public void onClick(DialogInterface dialog, int id) {

                        //Delete all comments from database
                        db.deleteComments();

                        //Delete all comments from listview
                        commentRegisters.clear();

                        //Update listview adapter
                        commentArrayAdapter adapter = new commentArrayAdapter(CommentActivity.this, 0, commentRegisters);

                        mListView.setAdapter(adapter);

                        Toast.makeText(CommentActivity.this, R.string.settingsStr_comDelete, Toast.LENGTH_LONG).show();

                    }
                })
                .setNegativeButton(R.string.string_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        //Do nothing
                    }
                });

        //Create and show dialog
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Method that create a dialog window to ask user before proceed to delete a comment
     */
    private void showMessageToDeleteComment(final String commentDate, final int positionComment) {

        //Create alert message to wait for user acceptance
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MaterialThemeDialog);
        builder.setMessage(R.string.commentStr_comConfirmDelOne)
                .setPositiveButton(R.string.string_accept, new DialogInterface.OnClickListener() {
                    // positionComment was captured at the long click, and the database row is
                    // matched by its stored time string, the one shown in the row.
                    public void onClick(DialogInterface dialog, int id) {
                        //Delete comment on click
                        db.deleteCommentByDate(commentDate);

                        //Delete comment from listview
                        commentRegisters.remove(positionComment);

                        //Update listview adapter
                        commentArrayAdapter adapter = new commentArrayAdapter(CommentActivity.this, 0, commentRegisters);

                        mListView.setAdapter(adapter);

                        Toast.makeText(CommentActivity.this, R.string.commentStr_comDelOne, Toast.LENGTH_LONG).show();
                    }
                })
                .setNegativeButton(R.string.string_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        //Nothing to do
                    }
                });

        //Create and show dialog
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Method that create a dialog window to inform user about comment history
     */
    private void showMessageAboutComments() {

        //Create alert message to wait for user acceptance
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MaterialThemeDialog);
        builder.setMessage(R.string.commentStr_about)
                .setPositiveButton(R.string.string_accept, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        //Nothing to do
                    }
                });

        //Create and show dialog
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Method used to get the server response after sending a comment
     */
    @Override
    public void getConnectionResponse(JSONObject jsonResponse) {

        //Reset connection task
        mConnTask = null;

        // A null response means the send failed or timed out. The comment then keeps sync 0 and
        // the list is left as it is.
        if (jsonResponse != null) {

            //Check if there is a message from the server
            String status = myMessage.getMessageResponseStatus(jsonResponse);
            // Only a "success" status changes anything; any other status leaves the comment
            // unsynced.
            if (status.equals("success")) {

                //Get comment id
                int commentId = myMessage.getResponseIdComment(jsonResponse);

                //Mark the comment as sync in the database
                db.updateCommentSync(commentId);

                //Delete all local comments from listview
                commentRegisters.clear();
                //Update the listview
                getCommentsToList();

            }

        }
    }

    /**
     * Array adapter to display comments in the list
     *
     */
    class commentArrayAdapter extends ArrayAdapter<ChatComment> {

        private Context context;

        private List<ChatComment> commentRegisters;

        //Constructor
        commentArrayAdapter(Context context, int resource, ArrayList<ChatComment> objects) {
            // The resource id is not used for inflation, since getView is overridden and inflates
            // commentcell_layout itself.
            super (context, resource, objects);

            this.context = context;

            // This is the activity's own commentRegisters list, the same instance passed in, so
            // its edits are visible here.
            this.commentRegisters = objects;
        }

        /**
         * Rows are recycled. A reused convertView carries its ViewHolder in the tag, and every
         * field is set again below because the old row's values would otherwise remain.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            //Get comment
            ChatComment comment = commentRegisters.get(position);

            //Container that hold an instance of the ui views to easily reused them
            commentArrayAdapter.ViewHolder holder;

            //Get a layout inflater service
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            //If the view is null it means that the layout has to be inflated
            if (convertView == null) {

                //If it is necessary to inflate the layout then create a new holder for the views
                holder = new commentArrayAdapter.ViewHolder();

                //Get view cell
                convertView = inflater.inflate(R.layout.commentcell_layout, parent, false);

                //Get view references

                //Get view for the message entered by the user comment
                holder.messageComment = (TextView) convertView.findViewById(R.id.comment_message_text);
                //Get view for the user
                holder.userComment = (TextView) convertView.findViewById(R.id.comment_message_user);
                //Get view for the creation time of the comment
                holder.timeComment = (TextView) convertView.findViewById(R.id.comment_message_time);
                //Get view for the image sync
                holder.imageSync = (ImageView) convertView.findViewById(R.id.syncIconComment);

                // The holder is kept on the view so reuse skips the findViewById lookups.
                convertView.setTag(holder);

            } else {
                //If the view already existed, get the views and reuse them
                holder = (commentArrayAdapter.ViewHolder) convertView.getTag();
            }

            //Set comment text
            holder.messageComment.setText(comment.getMessageText());
            //Set comment user
            holder.userComment.setText(comment.getMessageUser());
            //Set comment time
            holder.timeComment.setText(comment.getMessageTime());
            //Set comment sync
            if (comment.getSyncComment()==1) {
                // Both branches set the image and the color filter, so a recycled row never keeps
                // the previous row's icon. Only a sync value of 1 counts as synced; any other
                // value shows as unsynced.
                holder.imageSync.setImageResource(R.drawable.sync);
                holder.imageSync.setColorFilter(ContextCompat.getColor(context, R.color.colorIconOk));
            } else {
                holder.imageSync.setImageResource(R.drawable.syncoff);
                holder.imageSync.setColorFilter(ContextCompat.getColor(context, R.color.colorIconError));
            }

            return convertView;
        }

        //Container that hold an instance of the ui views to easily reuse them
        class ViewHolder{
            TextView messageComment;
            TextView userComment;
            TextView timeComment;
            ImageView imageSync;
        }

    }

}
