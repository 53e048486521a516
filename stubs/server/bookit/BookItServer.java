/*
 * Stand-in for the BookIt booking REST server that the app reaches at FTTRestAPI.BookItURL (the
 * real server cannot be had here). A plain JDK HTTP server on loopback that answers every request
 * the app makes, from the small inventory in inventory.json beside it: locations, searches with
 * their hotel, flight and car results, hotel details and reviews, itineraries with promo codes and
 * payment options, bookings and vouchers, and members with their sessions. It also serves the
 * pictures it links to, as plain one-colour PNGs, and the password help page (/forgot-password).
 *
 * Start it with main(new String[]{"18765"}) or, from tests, BookItServer.start(port); a second
 * start in the same JVM (any class loader) finds it running and returns at once.
 */
package bookit;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class BookItServer {

    /** An answer other than 200: the status and the {code, message} body the app reads. */
    static final class ApiException extends RuntimeException {
        final int status;
        final String code;

        ApiException(int status, String code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    private static final class Reply {
        final int status;
        final Object body;
        final Map<String, String> headers = new LinkedHashMap<>();

        Reply(int status, Object body) {
            this.status = status;
            this.body = body;
        }
    }

    private static final Pattern LAT_LONG = Pattern.compile("^\\s*(-?\\d+(?:\\.\\d+)?)\\s*,\\s*(-?\\d+(?:\\.\\d+)?)\\s*$");
    private static final double NEAREST_AIRPORT_MILES = 300;
    private static final String SESSION_HEADER = "x-session-id";
    private static final String SESSION_CHANGED_HEADER = "X-Session-Id-Changed";

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final int port;
    private final Inventory inventory;
    private final Members members;
    private final Trips trips;
    private final Map<String, byte[]> pictures = new HashMap<>();
    private final boolean log = Boolean.getBoolean("bookit.log");

    private BookItServer(int port) {
        this.port = port;
        inventory = Inventory.load();
        members = new Members(inventory);
        trips = new Trips(inventory, members);
        trips.seed("http://127.0.0.1:" + port);
    }

    /**
     * Starts the server on 127.0.0.1 at the port unless one already runs there in this JVM, and
     * returns its base URL. Tests in one JVM share it.
     */
    public static String start(int port) {
        Properties registry = System.getProperties();
        synchronized (registry) {
            String key = "bookit.server.running." + port;
            if (registry.get(key) == null) {
                BookItServer server = new BookItServer(port);
                try {
                    HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
                    http.createContext("/", server::handle);
                    http.setExecutor(Executors.newCachedThreadPool(r -> {
                        Thread t = new Thread(r, "bookit-http");
                        t.setDaemon(true);
                        return t;
                    }));
                    http.start();
                    registry.put(key, http);
                } catch (IOException e) {
                    throw new UncheckedIOException("BookIt server cannot listen on 127.0.0.1:" + port, e);
                }
            }
        }
        return "http://127.0.0.1:" + port;
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("bookit.port", 18765);
        System.out.println("BookIt replacement server listening on " + start(port));
    }

    static ApiException fail(int status, String code, String message) {
        return new ApiException(status, code, message);
    }

    /** A JSON object from key, value pairs, in order. */
    static Map<String, Object> obj(Object... keyValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    static String imageUrl(String base, String imageId) {
        return base + "/images/" + imageId + ".png";
    }

    // ------------------------------------------------------------------------------------------
    // HTTP
    // ------------------------------------------------------------------------------------------

    private void handle(HttpExchange ex) {
        Reply reply;
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            List<String> segments = new ArrayList<>();
            for (String s : ex.getRequestURI().getRawPath().split("/")) {
                if (!s.isEmpty()) {
                    segments.add(URLDecoder.decode(s, StandardCharsets.UTF_8));
                }
            }
            if (segments.size() == 2 && segments.get(0).equals("images") && ex.getRequestMethod().equals("GET")) {
                sendPicture(ex, segments.get(1));
                return;
            }
            if (segments.size() == 1 && segments.get(0).equals("forgot-password")) {
                sendForgotPasswordPage(ex, body);
                return;
            }
            try {
                if (segments.isEmpty() || !segments.get(0).equals("api")) {
                    throw fail(404, "EndpointNotFound", "No endpoint at " + ex.getRequestURI().getRawPath());
                }
                if (!hasCredentials(ex.getRequestHeaders())) {
                    throw fail(401, "InvalidUser", "API credentials are required.");
                }
                Map<String, String> query = decodeForm(ex.getRequestURI().getRawQuery(), StandardCharsets.UTF_8);
                Map<String, String> form = decodeForm(new String(body, StandardCharsets.ISO_8859_1),
                        charsetOf(ex.getRequestHeaders().getFirst("Content-Type")));
                String host = ex.getRequestHeaders().getFirst("Host");
                String base = "http://" + (host == null || host.isEmpty() ? "127.0.0.1:" + port : host);
                synchronized (this) {
                    reply = route(ex.getRequestMethod(), segments.subList(1, segments.size()), query, form,
                            ex.getRequestHeaders().getFirst(SESSION_HEADER), base);
                }
            } catch (ApiException e) {
                reply = new Reply(e.status, obj("code", e.code, "message", e.getMessage()));
                if (!hasCredentials(ex.getRequestHeaders())) {
                    reply.headers.put("WWW-Authenticate", "Basic realm=\"BookIt\"");
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
                reply = new Reply(500, obj("code", "ServiceFailureError", "message", "The server failed: " + e));
            }
            if (log) {
                System.out.println("BookIt " + ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + reply.status);
            }
            byte[] out = gson.toJson(reply.body).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            for (Map.Entry<String, String> h : reply.headers.entrySet()) {
                ex.getResponseHeaders().set(h.getKey(), h.getValue());
            }
            ex.sendResponseHeaders(reply.status, out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        } catch (IOException e) {
            // the client went away
        } finally {
            ex.close();
        }
    }

    /** Every API request carries HTTP Basic credentials; without them the answer is a challenge. */
    private static boolean hasCredentials(Headers headers) {
        String value = headers.getFirst("Authorization");
        if (value == null || !value.trim().regionMatches(true, 0, "Basic ", 0, 6)) {
            return false;
        }
        try {
            String pair = new String(Base64.getDecoder().decode(value.trim().substring(6).trim()), StandardCharsets.UTF_8);
            int colon = pair.indexOf(':');
            return colon > 0 && colon < pair.length() - 1;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /**
     * The password help page the app's web view opens (R.string.forgot_url): a form asking for the
     * account's email; posting it answers that a reset link goes to that address if an account
     * uses it, or asks again for a malformed address.
     */
    private void sendForgotPasswordPage(HttpExchange ex, byte[] body) throws IOException {
        String email = "";
        String note = "Enter the email address of your account and we will send you a link to choose a new password.";
        if (ex.getRequestMethod().equals("POST")) {
            email = decodeForm(new String(body, StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8)
                    .getOrDefault("email", "").trim();
            note = Members.EMAIL.matcher(email).matches()
                    ? "If an account uses " + html(email) + ", we have sent it a link to choose a new password."
                    : "Please enter a valid email address.";
        }
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Forgot Password</title>"
                + "<meta name=\"viewport\" content=\"width=device-width\"></head><body><h1>Forgot Password</h1>"
                + "<p>" + note + "</p><form method=\"post\" action=\"/forgot-password\">"
                + "<input type=\"email\" name=\"email\" value=\"" + html(email) + "\" placeholder=\"Email\">"
                + "<button type=\"submit\">Send</button></form></body></html>";
        byte[] out = page.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static String html(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private void sendPicture(HttpExchange ex, String file) throws IOException {
        String id = file.endsWith(".png") ? file.substring(0, file.length() - 4) : file;
        String color = inventory.imageColors.get(id);
        byte[] png;
        int status = 200;
        if (color == null) {
            png = gson.toJson(obj("code", "RecordNotFound", "message", "No picture " + file)).getBytes(StandardCharsets.UTF_8);
            status = 404;
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        } else {
            synchronized (pictures) {
                boolean logo = id.startsWith("airline-") || id.startsWith("vendor-");
                png = pictures.computeIfAbsent(id, k -> Png.solid(color, logo ? 64 : 320, logo ? 64 : 200));
            }
            ex.getResponseHeaders().set("Content-Type", "image/png");
        }
        ex.sendResponseHeaders(status, png.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(png);
        }
    }

    private static Charset charsetOf(String contentType) {
        if (contentType != null) {
            Matcher m = Pattern.compile("charset=\"?([^;\"\\s]+)", Pattern.CASE_INSENSITIVE).matcher(contentType);
            if (m.find()) {
                try {
                    return Charset.forName(m.group(1));
                } catch (RuntimeException e) {
                    // unknown charset: fall back to UTF-8
                }
            }
        }
        return StandardCharsets.UTF_8;
    }

    /** "a=1&b=x+y" into a map; a repeated key keeps its last value. */
    private static Map<String, String> decodeForm(String raw, Charset charset) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                map.put(URLDecoder.decode(key, charset), URLDecoder.decode(value, charset));
            } catch (IllegalArgumentException e) {
                throw fail(400, "InvalidMessage", "The request is not properly encoded.");
            }
        }
        return map;
    }

    // ------------------------------------------------------------------------------------------
    // routes
    // ------------------------------------------------------------------------------------------

    private Reply route(String method, List<String> p, Map<String, String> query, Map<String, String> form,
                        String session, String base) {
        String first = p.isEmpty() ? "" : p.get(0);
        int n = p.size();
        boolean get = method.equals("GET"), post = method.equals("POST"), put = method.equals("PUT");
        switch (first) {
            case "location":
                if (n == 2 && get && p.get(1).equals("search")) {
                    return ok(locationSearch(query));
                }
                if (n == 2 && get && p.get(1).equals("from")) {
                    return ok(originAirports());
                }
                break;
            case "search":
                if (n == 1 && post) {
                    return ok(trips.searchJson(trips.createSearch(form)));
                }
                if (n >= 2 && get) {
                    Trips.Search s = trips.search(p.get(1));
                    if (n == 2) {
                        return ok(trips.hotelBatch(s, query.get("hotels"), base));
                    }
                    String what = p.get(2);
                    if (n == 3 && what.equals("list")) {
                        return ok(trips.hotelList(s));
                    }
                    if (n == 3 && what.equals("hotels")) {
                        return ok(trips.hotelPage(s, query, base));
                    }
                    if (n == 3 && what.equals("amenities")) {
                        return ok(trips.amenities(s));
                    }
                    if (n == 3 && what.equals("areas")) {
                        return ok(trips.areas(s));
                    }
                    if (n == 3 && what.equals("flights")) {
                        return ok(trips.flights(s, base));
                    }
                    if (n == 4 && what.equals("flights")) {
                        return ok(trips.flightAlternatives(s, p.get(3), base));
                    }
                    if (n == 4 && what.equals("cars")) {
                        return ok(trips.carAlternatives(s, p.get(3), base));
                    }
                }
                break;
            case "hotel":
                if (n == 2 && get) {
                    return ok(trips.hotelLookup(p.get(1), base));
                }
                if (n == 3 && get && p.get(2).equals("reviews")) {
                    return ok(trips.reviews(p.get(1)));
                }
                break;
            case "itinerary":
                if (n == 1 && post) {
                    return ok(trips.createItinerary(members.memberOrNull(session), base));
                }
                if (n == 2 && put) {
                    return ok(trips.addResult(p.get(1), form, base));
                }
                if (n == 3 && put && p.get(2).equals("coupon")) {
                    return ok(trips.applyCoupon(p.get(1), form, base));
                }
                if (n == 3 && get && p.get(2).equals("payment-options")) {
                    return ok(trips.paymentOptions(p.get(1)));
                }
                break;
            case "book":
                if (n == 1 && post) {
                    return ok(trips.book(form, members.memberOrNull(session), base));
                }
                break;
            case "auth":
                if (n == 3 && post && p.get(1).equals("user") && p.get(2).equals("member")) {
                    Map<String, Object> login = members.login(form);
                    Reply reply = ok(login);
                    reply.headers.put(SESSION_CHANGED_HEADER, (String) login.get("sessionId"));
                    return reply;
                }
                break;
            case "member":
                if (n == 1 && post) {
                    return ok(members.register(form));
                }
                if (n == 1 && get) {
                    return ok(Members.json(members.member(session)));
                }
                if (n == 1 && put) {
                    Members.Member m = members.member(session);
                    String newSession = members.update(m, form);
                    Reply reply = ok(Members.json(m));
                    if (newSession != null) {
                        reply.headers.put(SESSION_CHANGED_HEADER, newSession);
                    }
                    return reply;
                }
                if (n == 2 && get && p.get(1).equals("reservations")) {
                    return ok(trips.reservations(members.member(session)));
                }
                if (n == 3 && get && p.get(1).equals("reservations")) {
                    return ok(trips.voucher(members.member(session), p.get(2)));
                }
                if (n == 2 && get && p.get(1).equals("alerts")) {
                    return ok(obj("count", trips.upcoming(members.member(session))));
                }
                break;
            default:
                break;
        }
        throw fail(404, "EndpointNotFound", "No endpoint for " + method + " /api/" + String.join("/", p));
    }

    private static Reply ok(Object body) {
        return new Reply(200, body);
    }

    // ------------------------------------------------------------------------------------------
    // locations
    // ------------------------------------------------------------------------------------------

    private static Map<String, Object> location(Inventory.Airport a) {
        Inventory.City c = a.cityRef;
        return obj("id", a.code, "display", c.label() + " (" + a.code + ")", "city", c.name, "state", c.state,
                "country", c.country, "mcac", false);
    }

    private static Map<String, Object> location(Inventory.City c, boolean withCode) {
        return obj("id", c.code, "display", withCode ? c.label() + " (" + c.code + ")" : c.label(), "city", c.name,
                "state", c.state, "country", c.country, "mcac", c.airports.size() > 1);
    }

    /**
     * "lat,long" gives the airports near that point, nearest first. Text gives the matching
     * places, best first: airportOnly=1 airports only, airportOnly=0 cities then airports, and no
     * airportOnly (flight fields) airports plus the codes that cover a city's several airports.
     */
    private List<Object> locationSearch(Map<String, String> query) {
        String text = query.getOrDefault("search", "").trim();
        if (text.isEmpty()) {
            throw fail(400, "ParameterMissing", "Please type a place to search for.");
        }
        List<Object> result = new ArrayList<>();
        Matcher m = LAT_LONG.matcher(text);
        if (m.matches()) {
            double lat = Double.parseDouble(m.group(1)), lon = Double.parseDouble(m.group(2));
            if (Math.abs(lat) > 90 || Math.abs(lon) > 180) {
                throw fail(400, "InvalidDataType", "Coordinates are out of range.");
            }
            for (Inventory.Airport a : inventory.nearestAirports(lat, lon, NEAREST_AIRPORT_MILES)) {
                result.add(location(a));
            }
            return result;
        }
        String only = query.get("airportOnly");
        String q = text.toLowerCase(Locale.US);
        String head = q.split("[,(]")[0].trim();
        List<Object[]> scored = new ArrayList<>();   // {score, location}
        if ("0".equals(only) || only == null) {
            for (Inventory.City c : inventory.cities) {
                if ("0".equals(only) || c.airports.size() > 1) {
                    Map<String, Object> loc = location(c, only == null);
                    int score = score(q, head, c.code, (String) loc.get("display"), c.name, null);
                    if (score >= 0) {
                        scored.add(new Object[]{score, loc});
                    }
                }
            }
        }
        for (Inventory.Airport a : inventory.airports) {
            Map<String, Object> loc = location(a);
            int score = score(q, head, a.code, (String) loc.get("display"), a.cityRef.name, a.name);
            if (score >= 0) {
                scored.add(new Object[]{score, loc});
            }
        }
        scored.sort(Comparator.comparingInt(o -> (Integer) o[0]));
        for (Object[] s : scored) {
            result.add(s[1]);
        }
        return result;
    }

    /** How well a place matches the typed text: 0 best, -1 no match. */
    private static int score(String q, String head, String code, String display, String city, String airportName) {
        String d = display.toLowerCase(Locale.US), c = city.toLowerCase(Locale.US);
        if (code.equalsIgnoreCase(q)) {
            return 0;
        }
        if (d.startsWith(q)) {
            return 1;
        }
        if (c.startsWith(q) || (!head.isEmpty() && c.equals(head))) {
            return 2;
        }
        if (d.contains(q) || (airportName != null && airportName.toLowerCase(Locale.US).contains(q))) {
            return 3;
        }
        return -1;
    }

    /** Every airport a trip can start from. */
    private List<Object> originAirports() {
        List<Inventory.Airport> airports = new ArrayList<>(inventory.airports);
        airports.sort(Comparator.comparing((Inventory.Airport a) -> a.cityRef.name).thenComparing(a -> a.code));
        List<Object> result = new ArrayList<>();
        for (Inventory.Airport a : airports) {
            result.add(location(a));
        }
        return result;
    }
}
