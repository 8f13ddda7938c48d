package webservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the app's web service, for runs and tests on this machine.
 * It answers the JSON messages the app POSTs to /appws/appconnection.php, a request being
 * {"tag": code, "data": payload} and a reply {"tag": code, "status": "success"|"error",
 * "message": text, other fields}, and serves the pages under /app_public/.
 * Accounts, sightings, photos, validations and comments are kept in memory and every reply is
 * built from them. The tour operators start from tour_operators.json next to this class.
 * Run: java webservice.SightingsService [port] (8080 by default); tests use start, url and stop.
 */
public class SightingsService {

    private static final String API_PATH = "/appws/appconnection.php";
    private static final String PAGES_PATH = "/app_public/";

    // Validation states: a new sighting is pending; the reviewer sets 2 (validated) or 3 (rejected)
    private static final int PENDING = 1;

    // Payload key of the account field each edit code changes
    private static final Map<String, String> ACCOUNT_EDITS = new HashMap<>();
    static {
        ACCOUNT_EDITS.put("105", "tname");
        ACCOUNT_EDITS.put("106", "fname");
        ACCOUNT_EDITS.put("107", "lname");
        ACCOUNT_EDITS.put("108", "ccat");
        ACCOUNT_EDITS.put("109", "company");
        ACCOUNT_EDITS.put("112", "facebook");
        ACCOUNT_EDITS.put("113", "instagram");
        ACCOUNT_EDITS.put("114", "review");
    }

    // Fields of a sighting sent back by code 205, besides img
    private static final String[] SIGHTING_FIELDS = {"idserver", "name", "date", "lat", "lon", "accu",
            "anum", "bnum", "obs", "place", "obsr", "ntour", "idtour", "state", "stranded"};

    private final HttpServer server;
    private final List<JSONObject> accounts = new ArrayList<>();
    private final List<JSONObject> sightings = new ArrayList<>();
    private final List<JSONObject> comments = new ArrayList<>();
    private final JSONArray operators;
    // Operator of each account that sent its operator data or location (402, 403)
    private final Map<Integer, JSONObject> accountOperators = new HashMap<>();
    // Number of comments already handed to each user by code 302
    private final Map<Integer, Integer> commentsSeen = new HashMap<>();
    private final String defaultImage;

    public static void main(String[] args) throws Exception {
        SightingsService service = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(service.url());
    }

    /**
     * Starts the service on a loopback port, 0 for a free one.
     */
    public static SightingsService start(int port) throws IOException {
        return new SightingsService(port);
    }

    private SightingsService(int port) throws IOException {
        try {
            operators = new JSONArray(new String(readResource("tour_operators.json"), StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException(e);
        }
        defaultImage = Base64.getEncoder().encodeToString(readResource("default_sighting.png"));

        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(API_PATH, this::handleMessage);
        server.createContext(PAGES_PATH, this::handlePage);
        server.start();
    }

    /**
     * The URL the app posts to, the value for the system property sightings.api.url.
     */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + API_PATH;
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * The reviewer's verdict on a sighting: its state (2 validated, 3 rejected), the species name
     * and place as reviewed and the reviewer's observation. Code 203 reports it.
     */
    public synchronized void setValidation(int idServer, int state, String name, String place, String obs) {
        try {
            sighting(idServer).put("state", state).put("name", name).put("place", place).put("obsr", obs);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private void handleMessage(HttpExchange exchange) throws IOException {
        byte[] reply;
        try {
            JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            synchronized (this) {
                reply = answer(request.getString("tag"), request.getJSONObject("data")).toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            e.printStackTrace();
            exchange.sendResponseHeaders(400, -1);
            exchange.close();
            return;
        }
        send(exchange, "application/json; charset=utf-8", reply);
    }

    private void handlePage(HttpExchange exchange) throws IOException {
        byte[] page = readResource("app_public/" + exchange.getRequestURI().getPath().substring(PAGES_PATH.length()));
        if (page == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        send(exchange, "text/html; charset=utf-8", page);
    }

    private JSONObject answer(String tag, JSONObject data) throws JSONException {
        JSONObject reply = new JSONObject().put("tag", tag).put("status", "success").put("message", "");

        switch (tag) {
            case "110": { // create account
                if (accountByMail(data.optString("mail")) != null)
                    return fail(reply, "El correo ya está registrado");
                JSONObject account = new JSONObject().put("iduser", accounts.size() + 1)
                        .put("profile", data.optInt("prof"));
                for (String key : new String[]{"mail", "pass", "fname", "lname", "tname", "ser", "ccat", "company"})
                    account.put(key, data.optString(key));
                accounts.add(account);
                return putAccount(reply, account).put("message", "Cuenta creada");
            }
            case "111": { // login
                JSONObject account = accountByMail(data.optString("username"));
                if (account == null)
                    return fail(reply, "El correo no está registrado");
                if (!account.getString("pass").equals(data.optString("pass")))
                    return fail(reply, "Contraseña incorrecta");
                return putAccount(reply, account).put("message", "Sesión iniciada");
            }
            case "103": case "104": case "105": case "106": case "107": case "108": case "109":
            case "112": case "113": case "114": case "402": case "403": { // account and operator edits
                JSONObject account = accountById(data.optInt("iduser"));
                if (account == null)
                    return fail(reply, "Cuenta no encontrada");
                if (tag.equals("103")) {
                    account.put("profile", 5);
                } else if (tag.equals("104")) {
                    account.put("profile", 3);
                } else if (tag.equals("402")) {
                    JSONObject operator = operatorOf(account);
                    for (String key : new String[]{"mail", "phone", "web", "facebook", "instagram", "desc", "addr", "city"})
                        operator.put(key, data.optString(key));
                } else if (tag.equals("403")) {
                    operatorOf(account).put("lat", data.optDouble("lat")).put("lon", data.optDouble("lon"));
                } else {
                    String key = ACCOUNT_EDITS.get(tag);
                    account.put(key, data.optString(key));
                }
                return reply.put("message", "Datos actualizados");
            }
            case "211": { // new sighting; empty counts are stored as -1 and an empty operator as 0
                JSONObject sighting = new JSONObject().put("idserver", sightings.size() + 1)
                        .put("userid", data.optInt("userid")).put("name", data.optString("specie"))
                        .put("date", data.optString("date")).put("lat", data.optDouble("latitude"))
                        .put("lon", data.optDouble("longitude")).put("accu", data.optDouble("accuracy"))
                        .put("anum", data.optInt("number", -1)).put("bnum", data.optInt("sons", -1))
                        .put("obs", data.optString("obs")).put("place", "").put("obsr", "")
                        .put("ntour", data.optString("tourname")).put("idtour", data.optInt("tourid", 0))
                        .put("state", PENDING).put("stranded", data.optInt("stranded"))
                        .put("photos", new JSONArray());
                sightings.add(sighting);
                return reply.put("idanimal", sighting.getInt("idserver")).put("message", "Avistamiento recibido");
            }
            case "202": { // photo of a sighting, Base64 (the app's encoding breaks lines)
                JSONObject sighting = sighting(data.optInt("id"));
                if (sighting == null)
                    return fail(reply, "Avistamiento no encontrado");
                sighting.getJSONArray("photos").put(data.optString("img").replaceAll("\\s", ""));
                return reply.put("message", "Foto recibida");
            }
            case "214": { // sighting update
                JSONObject sighting = sighting(data.optInt("id"));
                if (sighting == null)
                    return fail(reply, "Avistamiento no encontrado");
                sighting.put("name", data.optString("name")).put("date", data.optString("cdate"))
                        .put("lat", data.optDouble("lat")).put("lon", data.optDouble("lon"))
                        .put("place", data.optString("place")).put("anum", data.optInt("num", -1))
                        .put("bnum", data.optInt("sons", -1)).put("obs", data.optString("obs"))
                        .put("stranded", data.optInt("stranded"));
                return reply.put("message", "Avistamiento actualizado");
            }
            case "203": { // validations of the asked sightings that the reviewer has settled
                JSONArray validations = new JSONArray();
                for (int id : ids(data.opt("ids"))) {
                    JSONObject sighting = sighting(id);
                    if (sighting != null && sighting.getInt("state") != PENDING)
                        validations.put(new JSONObject().put("idserver", id).put("state", sighting.getInt("state"))
                                .put("name", sighting.getString("name")).put("place", sighting.getString("place"))
                                .put("obs", sighting.getString("obsr")));
                }
                return reply.put("validations", validations);
            }
            case "205": { // the user's sightings the phone does not hold
                int userId = data.optInt("id");
                List<Integer> held = ids(data.opt("sightings"));
                JSONArray list = new JSONArray();
                for (JSONObject sighting : sightings) {
                    if (sighting.getInt("userid") != userId || held.contains(sighting.getInt("idserver")))
                        continue;
                    JSONObject item = new JSONObject();
                    for (String key : SIGHTING_FIELDS)
                        item.put(key, sighting.get(key));
                    JSONArray photos = sighting.getJSONArray("photos");
                    item.put("img", photos.length() > 0 ? photos.getString(0) : defaultImage);
                    list.put(item);
                }
                return reply.put("sightings", list);
            }
            case "301": { // one comment, its local id echoed
                int userId = data.optInt("userid");
                addComment(userId, data.optString("comment"), data.optString("date"));
                return reply.put("id", data.optInt("id")).put("message", "Comentario recibido");
            }
            case "302": { // pending comments of the user; back come the comments of others since its last sync
                int userId = data.optInt("userid");
                JSONArray stored = new JSONArray();
                JSONArray sent = data.optJSONArray("comm");
                for (int i = 0; sent != null && i < sent.length(); i++) {
                    JSONObject comment = sent.getJSONObject(i);
                    addComment(userId, comment.optString("comment"), comment.optString("date"));
                    stored.put(comment.optInt("id"));
                }
                JSONArray others = new JSONArray();
                Integer seen = commentsSeen.get(userId);
                for (int i = seen == null ? 0 : seen; i < comments.size(); i++) {
                    JSONObject comment = comments.get(i);
                    if (comment.getInt("userid") != userId)
                        others.put(new JSONObject().put("comment", comment.getString("comment"))
                                .put("user", comment.getString("user")).put("date", comment.getString("date")));
                }
                commentsSeen.put(userId, comments.size());
                return reply.put("idscomm", stored).put("commserver", others);
            }
            case "410": // tour operators
                return reply.put("ops", operators);
            default:
                return fail(reply, "Código desconocido");
        }
    }

    private JSONObject fail(JSONObject reply, String message) throws JSONException {
        return reply.put("status", "error").put("message", message);
    }

    private JSONObject putAccount(JSONObject reply, JSONObject account) throws JSONException {
        for (String key : new String[]{"iduser", "fname", "lname", "tname", "profile", "ccat", "company"})
            reply.put(key, account.get(key));
        return reply;
    }

    private JSONObject accountByMail(String mail) {
        for (JSONObject account : accounts)
            if (account.optString("mail").equals(mail))
                return account;
        return null;
    }

    private JSONObject accountById(int id) {
        return id >= 1 && id <= accounts.size() ? accounts.get(id - 1) : null;
    }

    private JSONObject sighting(int id) {
        return id >= 1 && id <= sightings.size() ? sightings.get(id - 1) : null;
    }

    /**
     * The operator of the account, added to the list on its first edit, named after the account's
     * tour operator name.
     */
    private JSONObject operatorOf(JSONObject account) throws JSONException {
        int userId = account.getInt("iduser");
        JSONObject operator = accountOperators.get(userId);
        if (operator == null) {
            int id = 0;
            for (int i = 0; i < operators.length(); i++)
                id = Math.max(id, operators.getJSONObject(i).getInt("id"));
            operator = new JSONObject().put("id", id + 1).put("desc", "").put("lat", 0.0).put("lon", 0.0)
                    .put("city", "").put("mail", account.getString("mail")).put("web", "").put("phone", "")
                    .put("addr", "").put("facebook", "").put("instagram", "");
            operators.put(operator);
            accountOperators.put(userId, operator);
        }
        return operator.put("name", account.getString("tname"));
    }

    /**
     * Stores a comment with its author's name and its date as the app keeps comment dates,
     * "dd-MM-yyyy (HH:mm:ss)". Dates come as "yyyy-MM-dd HH:mm:ss", or "yyyy-MM-dd HH:mm" from 301.
     */
    private void addComment(int userId, String text, String date) throws JSONException {
        JSONObject account = accountById(userId);
        String user = account == null ? "" : account.getString("fname") + " " + account.getString("lname");
        try {
            String format = date.length() > 16 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd HH:mm";
            date = new SimpleDateFormat("dd-MM-yyyy (HH:mm:ss)").format(new SimpleDateFormat(format).parse(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        comments.add(new JSONObject().put("userid", userId).put("user", user).put("comment", text).put("date", date));
    }

    /**
     * Server ids sent as a JSON array or as its text: the app's org.json writes a List as "[1, 2]".
     */
    private static List<Integer> ids(Object value) {
        List<Integer> ids = new ArrayList<>();
        for (String part : String.valueOf(value).replaceAll("[\\[\\]\\s]", "").split(","))
            if (!part.isEmpty())
                ids.add(Integer.parseInt(part));
        return ids;
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] readResource(String name) throws IOException {
        try (InputStream in = SightingsService.class.getResourceAsStream(name)) {
            return in == null ? null : in.readAllBytes();
        }
    }
}
