/*
 * Robolectric tests of manual sync and of sighting recovery against the service that AppTest
 * provides. Server-side state is set up by building messages with RegMessage and sending them
 * through Connection on the test thread, as another phone would. Sync starts in one of two ways:
 * through the list's menu, after which the queued work is run, or directly through runSync. One
 * test points the app at a local relay through the "sightings.api.url" system property so that
 * chosen requests fail, and it restores the property afterwards.
 */
package cl.electronica.uach.wwfchile.avistamientos;

import android.content.Intent;
import android.util.Base64;
import android.view.View;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static cl.electronica.uach.wwfchile.avistamientos.SightingsListTest.openList;
import static cl.electronica.uach.wwfchile.avistamientos.SightingsListTest.photoFile;
import static cl.electronica.uach.wwfchile.avistamientos.SightingsListTest.storeSighting;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/**
 * Manual sync (job 8) and recovery of the user's sightings (job 9) from the list menu, against the
 * web-service stand-in, and the rules they rest on.
 */
public class SyncTest extends AppTest {

    private static JSONObject send(JSONObject request) {
        // Calls doInBackground directly, so each request runs synchronously on the test thread and
        // returns the parsed reply.
        return new Connection(request).doInBackground();
    }

    /** Sends a sighting with code 211, as another phone would, and returns its server id. */
    private static int sendSighting(AnimalRegisterTable animal, UserAccount account) {
        // The photo count sent is 1 only when photo1 is set, and the creation date is reformatted
        // with Utils for the API.
        return new RegMessage().getResponseIdAnimalRegFromServer(send(new RegMessage().createMessageSendAnimalExt(animal,
                new Utils().getDateFormatForAPI(animal.getCreationDate()), account.getIdAccount(),
                account.getUsername(), animal.getPhoto1() == null ? 0 : 1, "", 0)));
    }

    private static byte[] scaled(String photo) {
        // Strips the "file:" prefix and scales the image the way the app does before uploading, so
        // the bytes can be compared with what the service returns.
        return new Utils().getBase64ScaledImageFromPath(photo.replace("file:", ""));
    }

    /** The user's sightings on the service, asked with code 205 as a phone holding none. */
    private static JSONArray serviceSightings(UserAccount account) {
        // Sends an empty list of held ids, so the reply holds every sighting of the account.
        return new RegMessage().getMessageResponseMyLastSightings(
                send(new RegMessage().createMessageGetMyLastSightings(account.getIdAccount(), new ArrayList<Integer>())));
    }

    /** The manual sync's work, handed to the service as the scheduler would. */
    private static void runSync() {
        // Queues the intent through enqueueWork, and runEnqueuedWork then runs it; the count of
        // work items it returns is not checked here.
        SyncRegService.enqueueWork(context(), new Intent(context(), SyncRegService.class).putExtra("TagSync", "1000"));
        runEnqueuedWork();
    }

    @Test
    public void manualSyncSendsSightingsPhotosValidationsAndComments() throws Exception {
        UserAccount account = storeAccount("sync@mail.cl", "secreto1");
        DBHandler db = new DBHandler(context());
        // A sighting synced before, validated on the service since
        int validated = storeSighting("Delfín", -41.5, -73.5, null);
        // The validated sighting gets a server id on the service and locally before the service
        // records its review.
        int validatedServerId = sendSighting(db.getAnimalRegister(validated), account);
        db.updateAnimalRegisterIdFromServer(validated, validatedServerId);
        service.setValidation(validatedServerId, 2, "Delfín chileno", "Chiloé", "Bien identificado");
        // Two new ones, one with a photo
        String photo = photoFile("sighting_1.jpg");
        int withPhoto = storeSighting("Orca", -41.8, -73.1, photo);
        int plain = storeSighting("Huillín", -41.9, -73.2, null);
        // A pending comment of the user, and one of another user on the service
        db.addComment(new ChatComment("Vimos orcas", "Ana Soto", "15-03-2024 (10:30:00)", 0));
        db.addComment(new ChatComment("Y lobos marinos", "Ana Soto", "15-03-2024 (10:40:00)", 0));
        // A second account posts a comment on the service, so the sync must also bring in comments
        // it did not write.
        int other = createServiceAccount("otra@mail.cl", "secreto1").getInt("iduser");
        send(new RegMessage().createMessageSendComment(1, "Hay ballenas en el canal", other, "2024-03-15 11:00"));

        AnimalListActivity activity = openList();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.actionbar_sync));
        assertEquals("Sincronizando…", ShadowToast.getTextOfLatestToast());
        // The menu queued exactly one work item; waitFor then polls until the final toast appears.
        assertEquals(1, runEnqueuedWork().size());
        waitFor(() -> "Sincronización terminada.".equals(ShadowToast.getTextOfLatestToast()));

        for (int id : new int[]{withPhoto, plain}) {
            assertEquals(1, db.getAnimalRegister(id).getSync());
            // New sightings are sent after the validated one, so their server ids are higher.
            assertTrue(db.getAnimalRegister(id).getIdServer() > validatedServerId);
        }
        assertEquals(1, db.getAnimalRegister(withPhoto).getSyncPhoto1());
        JSONArray onService = serviceSightings(account);
        assertEquals(3, onService.length());
        // The service lists the sightings in the order they were sent, so index 1 is the Orca.
        JSONObject sent = onService.getJSONObject(1);
        assertEquals(db.getAnimalRegister(withPhoto).getIdServer(), sent.getInt("idserver"));
        assertEquals("Orca", sent.getString("name"));
        // The stored image must equal the scaled bytes of the local photo.
        assertTrue(Arrays.equals(scaled(photo), Base64.decode(sent.getString("img"), Base64.DEFAULT)));

        AnimalRegisterTable reviewed = db.getAnimalRegister(validated);
        // Sync status 2 and the reviewer's name, place and comment come back from the service's
        // validation.
        assertEquals(2, reviewed.getSync());
        assertEquals("Delfín chileno", reviewed.getAnimalRegName());
        assertEquals("Chiloé", reviewed.getPlaceName());
        assertEquals("Bien identificado", reviewed.getRevisorComments());

        List<ChatComment> comments = db.getComments();
        assertEquals(3, comments.size());
        // The other user's comment comes first, and its time is rewritten into the app's day-first
        // format with seconds.
        assertEquals("Hay ballenas en el canal", comments.get(0).getMessageText());
        assertEquals("15-03-2024 (11:00:00)", comments.get(0).getMessageTime());
        assertEquals(0, db.getCommentsToSync().size());

        assertEquals(3, ((ListView) activity.findViewById(R.id.customListView)).getAdapter().getCount());
        // Row 0 is the newest sighting, now sent; row 2 is the validated one, with the check icon.
        assertEquals(R.drawable.sync, SightingsListTest.syncIcon(SightingsListTest.row(activity, 0)));
        assertEquals(R.drawable.checkcircle, SightingsListTest.syncIcon(SightingsListTest.row(activity, 2)));
        // A second sync right after the first is refused with a toast, and nothing is queued.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.actionbar_sync));
        assertEquals("Sincronizaste hace poco. Espera unos minutos.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, runEnqueuedWork().size());
    }

    @Test
    public void syncOfflineShowsTheConnectionToast() {
        AnimalListActivity activity = openList();
        offline();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.actionbar_sync));
        // When offline, the menu only shows the connection toast and queues no work.
        assertEquals("Sin conexión o sincronización en curso.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, runEnqueuedWork().size());
    }

    @Test
    public void recoverStoresAndListsTheSightingsThePhoneLacks() throws Exception {
        UserAccount account = storeAccount("recupera@mail.cl", "secreto1");
        DBHandler db = new DBHandler(context());
        int held = storeSighting("Delfín", -41.5, -73.5, null);
        // This sighting is already on the phone with its server id, so recovery must skip it.
        db.updateAnimalRegisterIdFromServer(held, sendSighting(db.getAnimalRegister(held), account));
        String photo = photoFile("otra.jpg");
        int orcaId = sendSighting(SightingsListTest.sighting("Orca", -41.8, -73.1, photo), account);
        // The Orca's photo is uploaded in a separate message after the sighting itself.
        send(new RegMessage().createMessageSendAnimalPhoto(orcaId, scaled(photo)));
        sendSighting(SightingsListTest.sighting("Huillín", -41.9, -73.2, null), account);

        AnimalListActivity activity = openList();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.actionbar_animalList_recover));
        // Recovery counts only the 2 sightings the phone lacked.
        waitFor(() -> "Avistamientos recuperados: 2".equals(ShadowToast.getTextOfLatestToast()));

        ListView list = activity.findViewById(R.id.customListView);
        assertEquals(3, list.getAdapter().getCount());
        View row = SightingsListTest.row(activity, 0);
        assertEquals("Huillín", SightingsListTest.text(row, R.id.name));
        assertEquals("15-03-2024 10:30:00", SightingsListTest.text(row, R.id.registerdate));
        // A recovered sighting keeps its coordinates, shown with three decimals, and shows the
        // sent icon.
        assertEquals("Posición: -41.900, -73.200", SightingsListTest.text(row, R.id.placename));
        assertEquals(R.drawable.sync, SightingsListTest.syncIcon(row));
        // The adapter items are AnimalRegisterCell objects; their id loads the full record, to
        // check fields the row does not show.
        AnimalRegisterTable orca = db.getAnimalRegister(((AnimalRegisterCell) list.getAdapter().getItem(1)).getId());
        assertEquals("Orca", orca.getAnimalRegName());
        assertEquals(2, orca.getAnimalsNumber());
        assertEquals(-1, orca.getBabiesNumber());
        assertEquals("Cerca de la costa", orca.getObservation());
        // All three local registers now hold a server id.
        assertEquals(3, db.getAnimalRegistersIdInServer().size());
    }

    @Test
    public void syncSendsOnlyPendingSightingsPhotosAndUpdates() throws Exception {
        UserAccount account = storeAccount("reglas@mail.cl", "secreto1");
        DBHandler db = new DBHandler(context());
        // A sighting without coordinates is never sent: after sync its status and server id both
        // stay 0.
        int noCoordinates = storeSighting("Yeco", 0, 0, null);
        // Sent before, its photo upload left pending
        String photo = photoFile("pendiente.jpg");
        int photoPending = storeSighting("Orca", -41.8, -73.1, photo);
        // The sighting was sent without its photo, so sync has only the photo left to upload for
        // it.
        int idServer = sendSighting(db.getAnimalRegister(photoPending), account);
        db.updateAnimalRegisterIdFromServer(photoPending, idServer);
        // Sent before, moved since
        int moved = storeSighting("Delfín", -41.5, -73.5, null);
        db.updateAnimalRegisterIdFromServer(moved, sendSighting(db.getAnimalRegister(moved), account));
        db.updateAnimalRegisterLocation(-42.25, -73.75, moved);
        // After its location changed, the sighting is marked with status 4; sync sends the new
        // position and sets the status back to 1.
        db.updateAnimalRegisterSync(moved, 4);

        runSync();
        assertEquals(0, db.getAnimalRegister(noCoordinates).getSync());
        assertEquals(0, db.getAnimalRegister(noCoordinates).getIdServer());
        assertEquals(1, db.getAnimalRegister(moved).getSync());
        assertEquals(1, db.getAnimalRegister(photoPending).getSyncPhoto1());
        JSONArray onService = serviceSightings(account);
        // Only two sightings are on the service, because the one without coordinates was skipped
        // and the one whose photo was pending was not sent a second time.
        assertEquals(2, onService.length());
        assertEquals(idServer, onService.getJSONObject(0).getInt("idserver"));
        assertTrue(Arrays.equals(scaled(photo), Base64.decode(onService.getJSONObject(0).getString("img"), Base64.DEFAULT)));
        assertEquals(-42.25, onService.getJSONObject(1).getDouble("lat"), 0);
    }

    @Test
    public void aFailedSendLeavesTheSightingForTheNextSync() throws Exception {
        UserAccount account = storeAccount("falla@mail.cl", "secreto1");
        DBHandler db = new DBHandler(context());
        int sent = storeSighting("Orca", -41.8, -73.1, photoFile("fallida.jpg"));
        int failed = storeSighting("Chungungo", -41.9, -73.2, null);
        // A relay that answers the Chungungo's send and the photo's with HTTP 500 and passes the rest on
        HttpServer relay = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        relay.createContext("/", exchange -> {
            byte[] body = exchange.getRequestBody().readAllBytes();
            byte[] reply = new byte[0];
            String request = new String(body, "utf-8");
            // Requests that mention the Chungungo or carry an "img" field get no body; all others
            // are forwarded to the real service and its reply is copied back.
            if (!request.contains("Chungungo") && !request.contains("\"img\"")) {
                HttpURLConnection forward = (HttpURLConnection) new URL(service.url()).openConnection();
                forward.setDoOutput(true);
                forward.getOutputStream().write(body);
                reply = forward.getInputStream().readAllBytes();
            }
            // An empty reply is sent as HTTP 500 with no body (length -1), so a forwarded request
            // with an empty answer would also fail.
            exchange.sendResponseHeaders(reply.length > 0 ? 200 : 500, reply.length > 0 ? reply.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        relay.start();
        try {
            System.setProperty("sightings.api.url", "http://127.0.0.1:" + relay.getAddress().getPort() + "/appws/appconnection.php");
            runSync();
        } finally {
            relay.stop(0);
            System.setProperty("sightings.api.url", service.url());
        }
        // The Orca itself was saved, but its photo upload failed, so its photo flag stays 0.
        assertEquals(1, db.getAnimalRegister(sent).getSync());
        assertEquals(0, db.getAnimalRegister(sent).getSyncPhoto1());
        // The failed send leaves the Chungungo unsent, with no server id, and only one sighting
        // reaches the service.
        assertEquals(0, db.getAnimalRegister(failed).getSync());
        assertEquals(0, db.getAnimalRegister(failed).getIdServer());
        assertEquals(1, serviceSightings(account).length());

        // With the real URL back in place, the next sync uploads the pending photo and sends the
        // Chungungo under its own new server id.
        runSync();
        assertEquals(1, db.getAnimalRegister(sent).getSyncPhoto1());
        assertEquals(1, db.getAnimalRegister(failed).getSync());
        assertNotEquals(db.getAnimalRegister(sent).getIdServer(), db.getAnimalRegister(failed).getIdServer());
        assertEquals(2, serviceSightings(account).length());
    }
}
