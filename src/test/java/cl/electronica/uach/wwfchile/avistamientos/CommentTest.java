/*
 * Covers the comment screen opened from the drawer's emergency entry. Comments are typed, sent
 * with the floating button, stored by DBHandler, posted to the service and listed newest first.
 * The tests wait until the newest stored comment's sync flag reads 1, which happens after the
 * service reply is handled on the main looper. They then confirm the service kept the text by
 * creating a second account and fetching comments as that user. Deletions go through confirmation
 * dialogs accepted with accept().
 */
package cl.electronica.uach.wwfchile.avistamientos;

import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CommentTest extends DrawerJobTest {

    /**
     * Builds CommentActivity from the intent the drawer's emergency entry starts.
     */
    private static CommentActivity openComments() {
        return Robolectric.buildActivity(CommentActivity.class, fromDrawer(R.id.emergencymenu)).setup().get();
    }

    /**
     * Sets the text, then taps the floating button; the text is read by the button's handler, so
     * the order matters.
     */
    private static void send(CommentActivity activity, String text) {
        ((EditText) activity.findViewById(R.id.input_comments)).setText(text);
        activity.findViewById(R.id.fab_comments).performClick();
    }

    private static ListView list(CommentActivity activity) {
        return (ListView) activity.findViewById(R.id.list_of_messages);
    }

    /**
     * Presses the latest dialog's positive button and idles the main looper, so any work it posted
     * there has run before the test reads the store or the list.
     */
    private static void accept() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The comments the service hands to a new user through the app's comment sync (302). */
    private static List<String> seenByAnotherUser(String mail) throws Exception {
        // Creates a new account for the given mail and uses the iduser from its reply. The comment
        // sync is sent with an empty local list, and the texts in the reply's commserver array are
        // collected.
        JSONObject other = createServiceAccount(mail, "secreto2");
        JSONArray received = new Connection(new RegMessage().createMessageSyncComments(
                new ArrayList<ChatComment>(), other.getInt("iduser"))).doInBackground().getJSONArray("commserver");
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < received.length(); i++) texts.add(received.getJSONObject(i).getString("comment"));
        return texts;
    }

    @Test
    public void commentsAreStoredSentDeletedAndLimited() throws Exception {
        storeAccount("ana@mail.cl", "secreto1");
        final DBHandler db = new DBHandler(context());
        // Today's date in the dd-MM-yyyy form the comments use, followed by the hour in brackets,
        // so these three count toward today's limit.
        String today = DateFormat.format("dd-MM-yyyy", new Date()).toString();
        for (int i = 1; i <= 3; i++) {
            db.addComment(new ChatComment("Antes " + i, "Ana Soto", today + " (0" + i + ":00:00)", 1));
        }
        CommentActivity activity = openComments();
        assertEquals(3, list(activity).getCount());

        // An empty text is refused with a field error and adds nothing; the list still holds three
        // afterwards, as the later count of four shows.
        send(activity, "");
        assertEquals("Este campo es obligatorio.", ((EditText) activity.findViewById(R.id.input_comments)).getError());

        send(activity, "Vi una ballena");
        // Index 0 of getComments is the newest comment, the one just sent.
        waitFor(() -> db.getComments().get(0).getSyncComment() == 1);
        ListView list = list(activity);
        assertEquals(4, list.getCount());
        assertEquals("Vi una ballena", ((ChatComment) list.getItemAtPosition(0)).getMessageText());
        assertEquals("Ana Soto", ((ChatComment) list.getItemAtPosition(0)).getMessageUser());
        // The service keeps it: another user's comment sync brings it back
        assertTrue(seenByAnotherUser("luis@mail.cl").contains("Vi una ballena"));

        // After "Otra" there are five comments dated today, so the next send is refused with the
        // daily-limit toast and the store stays at five.
        send(activity, "Otra");
        waitFor(() -> db.getComments().get(0).getSyncComment() == 1);
        send(activity, "Una mas");
        assertEquals("Llegaste al máximo de 5 comentarios por día.", ShadowToast.getTextOfLatestToast());
        assertEquals(5, db.getComments().size());

        // The list is then Otra, Vi una ballena, Antes 3, Antes 2, Antes 1, so position 2 is Antes
        // 3. Once it is deleted, Antes 2 moves up to position 2.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 2, 2);
        accept();
        List<ChatComment> stored = db.getComments();
        assertEquals(4, stored.size());
        assertEquals(4, list(activity).getCount());
        assertEquals("Antes 2", ((ChatComment) list(activity).getItemAtPosition(2)).getMessageText());

        // The action-bar delete, once accepted, empties both the store and the list.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.actionbar_comments_delete));
        accept();
        assertEquals(0, db.getComments().size());
        assertEquals(0, list(activity).getCount());
    }

    /**
     * Builds the row for that position from the adapter and returns the resource id the row's sync
     * icon drawable was created from.
     */
    private static int syncIcon(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        return shadowOf(((ImageView) row.findViewById(R.id.syncIconComment)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void offlineCommentStaysUnsyncedAndOnlyTodaysCommentsCountTowardTheLimit() throws Exception {
        storeAccount("eva@mail.cl", "secreto1");
        final DBHandler db = new DBHandler(context());
        for (int i = 1; i <= 5; i++) {
            // Five comments dated on a past day, so they don't count toward today's limit and both
            // new sends are accepted.
            db.addComment(new ChatComment("Ayer " + i, "Ana Soto", "01-01-2020 (0" + i + ":00:00)", 1));
        }
        CommentActivity activity = openComments();
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so it can be restored after the offline send.
        NetworkInfo network = cm.getActiveNetworkInfo();
        offline();
        send(activity, "Sin red");
        shadowOf(cm).setActiveNetworkInfo(network);
        send(activity, "Con red");
        // Only the online comment reaches sync 1. The offline one, now second, stays at 0, and its
        // row shows the syncoff icon instead of sync.
        waitFor(() -> db.getComments().get(0).getSyncComment() == 1);
        assertEquals("Sin red", db.getComments().get(1).getMessageText());
        assertEquals(0, db.getComments().get(1).getSyncComment());
        assertEquals(R.drawable.sync, syncIcon(list(activity), 0));
        assertEquals(R.drawable.syncoff, syncIcon(list(activity), 1));

        // Another user's comment sync shows the online comment reached the service and the offline
        // one never did.
        List<String> seen = seenByAnotherUser("raul@mail.cl");
        assertTrue(seen.contains("Con red"));
        assertFalse(seen.contains("Sin red"));
    }
}
