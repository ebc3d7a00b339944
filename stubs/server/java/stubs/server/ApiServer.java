/*
 * Runs a local HTTP server that reads events.json once when started and routes each request under
 * /api/ by its path, with POST body fields merged over query fields. Every answer, failures
 * included, goes out with HTTP status 200, and parse errors become a bad_request failure. Event
 * searches measure great-circle distance in km, default to a 5 km radius and return pages of
 * eight. Previous events come latest start first; other searches come earliest start first. The
 * synchronized answer method serialises access to the in-memory ticket and feedback lists. Each
 * new ticket or message takes its list size plus one as its id.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * API server stand-in (the app's real API server is not here). It serves, on this machine at the
 * app's API base URL (http://localhost:8089/api/), the endpoints that the app's entities call,
 * computed from the events data file events.json and the request. Event dates in that file are
 * hours from now, so the events stay previous, current or next whenever it runs. It keeps the
 * feedback messages and tickets that it is sent, in memory, and answers their ids and codes.
 * Answers are {"stat":"ok",...} or {"stat":"fail","code":...,"message":...}.
 */
public final class ApiServer {

    public static final int PORT = 8089;
    public static final String PUBLISHABLE_KEY = "pk_test_local_stand_in";
    private static final String BASE_PATH = "/api/";
    private static final int PAGE_SIZE = 8;
    private static final double DEFAULT_RADIO_KM = 5;
    private static final long HOUR_MILLIS = 3600000L;

    private static HttpServer server;

    private final List<JSONObject> events = new ArrayList<>();
    private final List<JSONObject> tickets = new ArrayList<>();
    private final List<JSONObject> feedback = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();

    private ApiServer() throws IOException, JSONException {
        JSONArray data = new JSONArray(read(ApiServer.class.getResourceAsStream("events.json")));
        for (int i = 0; i < data.length(); i++) {
            events.add(data.getJSONObject(i));
        }
    }

    /** Starts the stand-in unless it is already running. */
    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        final ApiServer api;
        try {
            api = new ApiServer();
        } catch (JSONException e) {
            throw new IOException("events.json is not valid", e);
        }
        HttpServer httpServer = HttpServer.create(new InetSocketAddress("localhost", PORT), 0);
        httpServer.createContext(BASE_PATH, exchange -> api.handle(exchange));
        httpServer.start();
        server = httpServer;
    }

    /** Stops the stand-in, so that requests to it fail to connect. */
    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        JSONObject answer;
        try {
            Map<String, String> params = parseParameters(exchange.getRequestURI().getRawQuery());
            if ("POST".equals(exchange.getRequestMethod())) {
                params.putAll(parseParameters(read(exchange.getRequestBody())));
            }
            answer = answer(exchange.getRequestURI().getPath().substring(BASE_PATH.length()), params);
        } catch (JSONException | RuntimeException e) {
            answer = fail("bad_request", String.valueOf(e.getMessage()));
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private synchronized JSONObject answer(String path, Map<String, String> params) throws JSONException {
        switch (path) {
            case "events/getlastbygps":
                return eventsList(params, "previous", null);
            case "events/getbygps":
                return eventsList(params, "current", null);
            case "events/getactivebygps":
                return eventsList(params, "active", null);
            case "events/getbygpssandfind":
                return eventsList(params, "active", params.get("string"));
            case "events/getnextbygpsv2":
                return eventsList(params, "next", null);
            case "events/getbyid":
                return eventById(params);
            case "app/getpublictoken":
                return ok().put("stripe", PUBLISHABLE_KEY);
            case "app/reservation":
                return ticket(params, "RESERVATION", "reservation");
            case "app/paymentv2":
                return ticket(params, "COST", "payment");
            case "feedback/contact":
                return feedback(params);
            default:
                return fail("not_found", "Unknown call " + path);
        }
    }

    /**
     * Events within radio km of gps ("latitude,longitude"), of one time: previous (finished),
     * current (on now), active (not finished) or next (not started), matching the pattern when
     * one is given, one page at a time: the nearest in time first.
     */
    private JSONObject eventsList(Map<String, String> params, String time, String pattern) throws JSONException {
        String gps = params.get("gps");
        if (gps == null || !gps.contains(",")) {
            return fail("missing_gps", "A gps location is required");
        }
        String[] latLng = gps.split(",");
        double latitude = Double.parseDouble(latLng[0].trim());
        double longitude = Double.parseDouble(latLng[1].trim());
        double radio = params.containsKey("radio") ? Double.parseDouble(params.get("radio")) : DEFAULT_RADIO_KM;
        int page = params.containsKey("page") ? Integer.parseInt(params.get("page")) : 0;
        if (pattern != null && pattern.trim().isEmpty()) {
            return fail("missing_string", "A search pattern is required");
        }

        List<JSONObject> found = new ArrayList<>();
        Map<JSONObject, Double> distances = new HashMap<>();
        for (JSONObject event : events) {
            double startHours = event.getDouble("start_in_hours");
            double finishHours = startHours + event.getDouble("duration_hours");
            boolean inTime;
            switch (time) {
                case "previous":
                    inTime = finishHours < 0;
                    break;
                case "current":
                    inTime = startHours <= 0 && finishHours >= 0;
                    break;
                case "next":
                    inTime = startHours > 0;
                    break;
                default:
                    inTime = finishHours >= 0;
                    break;
            }
            double distance = distanceKm(latitude, longitude, event.getDouble("latitude"), event.getDouble("longitude"));
            if (inTime && distance <= radio && matches(event, pattern)) {
                found.add(event);
                distances.put(event, distance);
            }
        }
        final int order = time.equals("previous") ? -1 : 1;
        Collections.sort(found, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return order * Double.compare(a.optDouble("start_in_hours"), b.optDouble("start_in_hours"));
            }
        });

        JSONArray pageEvents = new JSONArray();
        for (int i = page * PAGE_SIZE; i < found.size() && i < (page + 1) * PAGE_SIZE; i++) {
            JSONObject event = found.get(i);
            pageEvents.put(toApiEvent(event).put("distance", Math.round(distances.get(event) * 100) / 100.0));
        }
        return ok().put("events", pageEvents);
    }

    private static boolean matches(JSONObject event, String pattern) {
        if (pattern == null) {
            return true;
        }
        String lowerPattern = pattern.trim().toLowerCase(Locale.ROOT);
        for (String key : new String[]{"event_name", "artists", "site_name"}) {
            if (event.optString(key).toLowerCase(Locale.ROOT).contains(lowerPattern)) {
                return true;
            }
        }
        return false;
    }

    private JSONObject eventById(Map<String, String> params) throws JSONException {
        JSONObject event = findEvent(params.get("id"));
        if (event == null) {
            return fail("not_found", "There is no event " + params.get("id"));
        }
        return ok().put("event", toApiEvent(event));
    }

    private JSONObject findEvent(String id) {
        for (JSONObject event : events) {
            if (String.valueOf(event.optInt("id")).equals(id)) {
                return event;
            }
        }
        return null;
    }

    /** The event as the API sends it: dates from now, and gps as a GeoJSON point in a string. */
    private static JSONObject toApiEvent(JSONObject data) throws JSONException {
        JSONObject event = new JSONObject(data.toString());
        long now = System.currentTimeMillis();
        long start = now + Math.round(data.getDouble("start_in_hours") * HOUR_MILLIS);
        long finish = start + Math.round(data.getDouble("duration_hours") * HOUR_MILLIS);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        event.put("date_start", format.format(new Date(start)));
        event.put("date_finish", format.format(new Date(finish)));
        event.put("date", format.format(new Date(start - 30 * 24 * HOUR_MILLIS)));
        JSONObject point = new JSONObject().put("type", "Point").put("coordinates",
                new JSONArray().put(data.getDouble("longitude")).put(data.getDouble("latitude")));
        event.put("gps", point.toString());
        event.remove("latitude");
        event.remove("longitude");
        event.remove("start_in_hours");
        event.remove("duration_hours");
        return event;
    }

    /**
     * Keeps a reservation or a paid ticket for an event of that ticket type that is not sold out,
     * with a name, an e-mail, the event's price as the amount and, for a payment, a card token.
     */
    private JSONObject ticket(Map<String, String> params, String ticketType, String node) throws JSONException {
        JSONObject event = findEvent(params.get("event_id"));
        if (event == null) {
            return fail("not_found", "There is no event " + params.get("event_id"));
        }
        if ("FULL".equals(event.getString("ticket_type"))) {
            return fail("sold_out", "The event is sold out");
        }
        if (!ticketType.equals(event.getString("ticket_type"))) {
            return fail("wrong_ticket_type", "The event's tickets are not sold this way");
        }
        if (isEmpty(params.get("name")) || isEmpty(params.get("email"))) {
            return fail("missing_fields", "A name and an e-mail are required");
        }
        if (!String.valueOf(event.getInt("price")).equals(params.get("ammount"))) {
            return fail("wrong_amount", "The amount is not the event's price");
        }
        if ("COST".equals(ticketType) && isEmpty(params.get("st_token"))) {
            return fail("missing_token", "A card token is required");
        }
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            code.append("ABCDEFGHJKLMNPQRSTUVWXYZ23456789".charAt(random.nextInt(32)));
        }
        JSONObject ticket = new JSONObject(params)
                .put("id", tickets.size() + 1)
                .put("ticket_unique_code", code.toString());
        if ("COST".equals(ticketType)) {
            ticket.put("stripe_status", "succeeded");
        }
        tickets.add(ticket);
        JSONObject answer = new JSONObject()
                .put("id", ticket.getInt("id"))
                .put("ticket_unique_code", ticket.getString("ticket_unique_code"));
        if (ticket.has("stripe_status")) {
            answer.put("stripe_status", ticket.getString("stripe_status"));
        }
        return ok().put(node, answer);
    }

    private JSONObject feedback(Map<String, String> params) throws JSONException {
        for (String key : new String[]{"name", "email", "message"}) {
            if (isEmpty(params.get(key))) {
                return fail("missing_fields", "The " + key + " is required");
            }
        }
        JSONObject message = new JSONObject(params).put("id", feedback.size() + 1);
        feedback.add(message);
        return ok().put("feedback", new JSONObject().put("id", message.getInt("id")));
    }

    private static boolean isEmpty(String value) {
        return value == null || value.trim().isEmpty();
    }

    private static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("stat", "ok");
    }

    private static JSONObject fail(String code, String message) {
        try {
            return new JSONObject().put("stat", "fail").put("code", code).put("message", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> parseParameters(String encoded) {
        Map<String, String> params = new HashMap<>();
        if (encoded == null || encoded.isEmpty()) {
            return params;
        }
        for (String pair : encoded.split("&")) {
            int equals = pair.indexOf('=');
            String key = equals < 0 ? pair : pair.substring(0, equals);
            String value = equals < 0 ? "" : pair.substring(equals + 1);
            try {
                params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            } catch (IOException e) {
                throw new IllegalArgumentException(e);
            }
        }
        return params;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, n);
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }
}
