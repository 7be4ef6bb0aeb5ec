/*
 * A stand-in for the app's backend (customers, vendors, deliveries, one-time codes, policy pages)
 * and for Google's map web services (geocode, staticmap, directions), on one local HTTP server.
 * It keeps its data in memory, starting from stubs/server/seed.json (read relative to the working
 * directory, the project root; the system property stubserver.seed names another file).
 * Mailed and texted one-time codes are written to System.out instead of being sent.
 * Run: mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=stubserver.StubServer -Dexec.args=8089
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class StubServer {
    private static final List<String> CK = Arrays.asList("loginid", "name", "contact", "customerid", "vendorid", "loginpass",
            "address", "logintype", "latitude", "longitude", "completeAddress", "floor", "landmark", "userActive");
    private static final List<String> VK = Arrays.asList("name", "contact", "address", "latitude", "longitude", "available",
            "loginid", "loginpass", "vendorid", "pin", "logintype", "customerids", "centerLatitude", "centerLongitude",
            "distanceFromCenter", "price", "userActive");
    private static final List<String> DK = Arrays.asList("_id", "customerid", "count", "timeofbooking", "delivered", "vendorid",
            "timeofdelivery", "latitude", "longitude", "cancelled", "cancelledby", "cancelledreason");
    private static final List<String> INTS = Arrays.asList("contact", "customerid", "vendorid", "pin", "floor", "count");
    private static final List<String> DOUBLES = Arrays.asList("latitude", "longitude", "centerLatitude", "centerLongitude",
            "distanceFromCenter", "price");
    private static final List<String> BOOLEANS = Arrays.asList("userActive", "available", "delivered", "cancelled");

    private final HttpServer server;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final List<JSONObject> customers = new ArrayList<>();
    private final List<JSONObject> vendors = new ArrayList<>();
    private final List<JSONObject> deliveries = new ArrayList<>();
    private final Map<String, String> codes = new HashMap<>();
    private int lastDeliveryId;

    private StubServer(int port) throws IOException {
        reset();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(pool);
        server.start();
    }

    public static StubServer start(int port) throws IOException {
        return new StubServer(port);
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        start(port);
        System.out.println("Stand-in server listening on http://localhost:" + port + "/");
    }

    /** The last one-time code "sent" to this e-mail address or phone number, or null. */
    public synchronized String lastCode(String addressOrNumber) {
        return codes.get(addressOrNumber);
    }

    /** Drops everything stored and loads the seed data again. */
    public synchronized void reset() {
        customers.clear();
        vendors.clear();
        deliveries.clear();
        codes.clear();
        lastDeliveryId = 1000;
        try {
            String path = System.getProperty("stubserver.seed", "stubs/server/seed.json");
            JSONObject seed = new JSONObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
            load(seed.optJSONArray("customers"), customers, CK);
            load(seed.optJSONArray("vendors"), vendors, VK);
            load(seed.optJSONArray("deliveries"), deliveries, DK);
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("cannot read the seed data", e);
        }
    }

    private void load(JSONArray rows, List<JSONObject> into, List<String> keys) throws JSONException {
        for (int i = 0; rows != null && i < rows.length(); i++) {
            JSONObject row = blank(keys);
            JSONObject given = rows.getJSONObject(i);
            for (String key : keys)
                if (given.has(key)) row.put(key, given.get(key));
            into.add(row);
        }
    }

    private JSONObject blank(List<String> keys) throws JSONException {
        JSONObject row = new JSONObject();
        for (String key : keys) {
            if (key.equals("_id")) row.put(key, String.valueOf(++lastDeliveryId));
            else if (key.equals("customerids")) row.put(key, new JSONArray());
            else if (INTS.contains(key)) row.put(key, 0);
            else if (DOUBLES.contains(key)) row.put(key, 0.0);
            else if (BOOLEANS.contains(key)) row.put(key, false);
            else row.put(key, "");
        }
        return row;
    }

    /** A sent string as the JSON type its key has; left a string when it does not parse. */
    private static Object typed(String key, String value) {
        try {
            if (INTS.contains(key)) {
                long l = new BigDecimal(value.trim()).longValueExact();
                return l == (int) l ? (Object) (int) l : (Object) l;
            }
            if (DOUBLES.contains(key)) return Double.parseDouble(value.trim());
        } catch (NumberFormatException | ArithmeticException e) {
            return value;
        }
        if (BOOLEANS.contains(key) && (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("false")))
            return Boolean.parseBoolean(value.toLowerCase(Locale.ROOT));
        return value;
    }

    private static Map<String, String> form(String encoded) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        if (encoded == null || encoded.isEmpty()) return params;
        for (String pair : encoded.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            params.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return params;
    }

    private static boolean is(JSONObject row, String key, String value) {
        return String.valueOf(row.opt(key)).equals(value);
    }

    private static boolean pending(JSONObject d) {
        return !Boolean.TRUE.equals(d.opt("delivered")) && !Boolean.TRUE.equals(d.opt("cancelled"));
    }

    private static JSONArray select(List<JSONObject> rows, Predicate<JSONObject> test) {
        JSONArray out = new JSONArray();
        for (JSONObject row : rows)
            if (test.test(row)) out.put(row);
        return out;
    }

    private static JSONArray lastOf(List<JSONObject> rows) {
        JSONArray out = new JSONArray();
        if (!rows.isEmpty()) out.put(rows.get(rows.size() - 1));
        return out;
    }

    private JSONObject create(List<JSONObject> rows, List<String> keys, Map<String, String> params) throws JSONException {
        JSONObject row = blank(keys);
        for (Map.Entry<String, String> p : params.entrySet())
            if (!p.getKey().equals("_id") && !p.getKey().equals("customerids"))
                row.put(p.getKey(), typed(p.getKey(), p.getValue()));
        rows.add(row);
        return new JSONObject().put("ok", 1).put("n", 1);
    }

    private static JSONObject update(List<JSONObject> rows, Predicate<JSONObject> test, boolean firstOnly,
                                     Map<String, String> params) throws JSONException {
        int n = 0;
        for (JSONObject row : rows) {
            if (!test.test(row)) continue;
            for (Map.Entry<String, String> p : params.entrySet())
                if (!p.getKey().equals("_id") && !p.getKey().equals("customerids"))
                    row.put(p.getKey(), typed(p.getKey(), p.getValue()));
            n++;
            if (firstOnly) break;
        }
        return new JSONObject().put("ok", 1).put("n", n);
    }

    private static JSONObject delete(List<JSONObject> rows, Predicate<JSONObject> test) throws JSONException {
        int before = rows.size();
        rows.removeIf(test);
        return new JSONObject().put("ok", 1).put("n", before - rows.size());
    }

    private JSONObject linkCustomer(String vendorId, String customerId, boolean add) throws JSONException {
        int n = 0;
        for (JSONObject vendor : vendors) {
            if (!is(vendor, "vendorid", vendorId)) continue;
            JSONArray ids = vendor.getJSONArray("customerids");
            JSONArray kept = new JSONArray();
            boolean present = false;
            for (int i = 0; i < ids.length(); i++) {
                boolean same = String.valueOf(ids.get(i)).equals(customerId);
                present |= same;
                if (!same || add) kept.put(ids.get(i));
            }
            if (add && !present) kept.put(typed("customerid", customerId));
            vendor.put("customerids", kept);
            n++;
        }
        return new JSONObject().put("ok", 1).put("n", n);
    }

    private JSONObject sendCode(String kind, String to, String code) throws JSONException {
        codes.put(to, code);
        System.out.println(kind + " to " + to + ": code " + code);
        return new JSONObject().put("ok", 1).put("to", to);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            URI uri = ex.getRequestURI();
            // "//deliveries/..." (a base URL ending in / joined to a path starting with /) parses as an authority
            String raw = (uri.getRawAuthority() != null ? "/" + uri.getRawAuthority() : "") + uri.getRawPath();
            String path = URLDecoder.decode(raw.replace("+", "%2B"), "UTF-8").replaceAll("/+", "/").replaceAll("^/|/$", "");
            String method = ex.getRequestMethod();
            Map<String, String> query = form(uri.getRawQuery());
            ByteArrayOutputStream sent = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = ex.getRequestBody().read(buf)) > 0; ) sent.write(buf, 0, n);
            Map<String, String> body = form(new String(sent.toByteArray(), StandardCharsets.UTF_8));
            // The key parameter is never read, while Google's map web services refuse a request
            // without a valid key.
            switch (method + " " + path) {
                case "GET maps/api/geocode/json": reply(ex, 200, "application/json", geocode(query.get("latlng"))); return;
                case "GET maps/api/directions/json": reply(ex, 200, "application/json", directions(query)); return;
                case "GET maps/api/staticmap": reply(ex, 200, "image/png", staticMap(query)); return;
                case "GET pages/privacy-policy": reply(ex, 200, "text/html", page("Privacy policy",
                        "This stand-in keeps the accounts and orders you enter in memory only, on this machine.")); return;
                case "GET pages/terms-and-conditions": reply(ex, 200, "text/html", page("Terms and conditions",
                        "This stand-in is for trying out and testing the app. Orders placed here are never delivered.")); return;
            }
            String[] parts = path.split("/", 3);
            String route = method + " " + parts[0] + (parts.length > 1 ? "/" + parts[1] : "");
            String id = parts.length > 2 ? parts[2] : "";
            String answer;
            synchronized (this) {
                Object found = answer(route, id, body);
                answer = found == null ? null : found.toString();
            }
            if (answer == null) reply(ex, 404, "text/plain", "Not found: " + method + " /" + path);
            else reply(ex, 200, "application/json", answer);
        } catch (Exception e) {
            e.printStackTrace();
            reply(ex, 500, "text/plain", String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    private Object answer(String route, String id, Map<String, String> p) throws JSONException {
        switch (route) {
            case "GET customers/readCustomer": return select(customers, c -> is(c, "loginid", id));
            case "GET customers/readCustomerById": return select(customers, c -> is(c, "customerid", id));
            case "GET customers/findLastAddedCustomer": return lastOf(customers);
            case "GET customers/getAllCustomers": return select(customers, c -> is(c, "vendorid", id));
            case "POST customers/createCustomer": return create(customers, CK, p);
            case "PUT customers/updateCustomer": return update(customers, c -> is(c, "loginid", id), false, p);
            case "DELETE customers/deleteCustomer": return delete(customers, c -> is(c, "customerid", id));

            case "GET vendors/readVendor": return select(vendors, v -> is(v, "loginid", id));
            case "GET vendors/readVendorById": return select(vendors, v -> is(v, "vendorid", id));
            case "GET vendors/getAllVendors": return select(vendors, v -> true);
            case "GET vendors/findLastAddedVendor": return lastOf(vendors);
            case "POST vendors/createVendor": return create(vendors, VK, p);
            case "PUT vendors/updateVendor": return update(vendors, v -> is(v, "loginid", id), false, p);
            case "DELETE vendors/deleteVendor": return delete(vendors, v -> is(v, "vendorid", id));
            case "PUT vendors/addCustomer": return linkCustomer(id, String.valueOf(p.get("customerids")), true);
            case "PUT vendors/removeCustomer": return linkCustomer(id, String.valueOf(p.get("customerids")), false);

            case "POST deliveries/createDelivery": return create(deliveries, DK, p);
            case "PUT deliveries/updateCustomerDelivery":
                return update(deliveries, d -> is(d, "customerid", id) && pending(d), true, p);
            case "GET deliveries/readCustomerDelivery": return select(deliveries, d -> is(d, "customerid", id) && pending(d));
            case "GET deliveries/getAllCustomerDelivery": return select(deliveries, d -> is(d, "customerid", id));
            case "GET deliveries/getCompletedCustomerDelivery":
                return select(deliveries, d -> is(d, "customerid", id) && Boolean.TRUE.equals(d.opt("delivered")));
            case "GET deliveries/getCancelledCustomerDelivery":
                return select(deliveries, d -> is(d, "customerid", id) && Boolean.TRUE.equals(d.opt("cancelled")));
            case "GET deliveries/getAllVendorDelivery": return select(deliveries, d -> is(d, "vendorid", id));
            case "GET deliveries/getPendingVendorDelivery": return select(deliveries, d -> is(d, "vendorid", id) && pending(d));
            case "GET deliveries/getCompletedVendorDelivery":
                return select(deliveries, d -> is(d, "vendorid", id) && Boolean.TRUE.equals(d.opt("delivered")));
            case "GET deliveries/getCancelledVendorDelivery":
                return select(deliveries, d -> is(d, "vendorid", id) && Boolean.TRUE.equals(d.opt("cancelled")));

            case "POST mails/generateOTP": return sendCode("mail", p.get("address"), p.get("otp"));
            case "POST messages/generateOTP": return sendCode("text", p.get("number"), p.get("otp"));
            default: return null;
        }
    }

    private static double[] latLng(String text) {
        String[] parts = text == null ? new String[0] : text.split(",");
        if (parts.length != 2) throw new IllegalArgumentException("expected LAT,LNG but got " + text);
        return new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
    }

    /**
     * Google's reverse geocoding gives real addresses with address_components, geometry and
     * place_id. This gives one result holding only formatted_address: the coordinates to five
     * places with hemisphere letters, so latlng "12.9716,-77.5946" gives "Near 12.97160 N,
     * 77.59460 W". It answers INVALID_REQUEST when latlng is missing or is not two numbers, and
     * never ZERO_RESULTS.
     */
    private static String geocode(String latlng) throws JSONException {
        JSONObject out = new JSONObject();
        JSONArray results = new JSONArray();
        try {
            double[] at = latLng(latlng);
            results.put(new JSONObject().put("formatted_address", String.format(Locale.US,
                    "Near %.5f %s, %.5f %s", Math.abs(at[0]), at[0] < 0 ? "S" : "N", Math.abs(at[1]), at[1] < 0 ? "W" : "E")));
            out.put("status", "OK");
        } catch (IllegalArgumentException e) {
            out.put("status", "INVALID_REQUEST");
        }
        return out.put("results", results).toString();
    }

    /**
     * Google's Directions API follows roads, takes place names, and gives each leg a distance, a
     * duration, several steps and an overview_polyline. This gives one leg with one step whose
     * polyline is the straight segment from origin to destination. It answers INVALID_REQUEST
     * unless both are LAT,LNG, where Google would look a name up.
     */
    private static String directions(Map<String, String> q) throws JSONException {
        JSONObject out = new JSONObject();
        JSONArray routes = new JSONArray();
        try {
            double[] from = latLng(q.get("origin"));
            double[] to = latLng(q.get("destination"));
            StringBuilder points = new StringBuilder();
            long lat = Math.round(from[0] * 1e5), lng = Math.round(from[1] * 1e5);
            encode(points, lat);
            encode(points, lng);
            encode(points, Math.round(to[0] * 1e5) - lat);
            encode(points, Math.round(to[1] * 1e5) - lng);
            JSONObject step = new JSONObject().put("polyline", new JSONObject().put("points", points.toString()));
            JSONObject leg = new JSONObject().put("steps", new JSONArray().put(step));
            routes.put(new JSONObject().put("legs", new JSONArray().put(leg)));
            out.put("status", "OK");
        } catch (IllegalArgumentException e) {
            out.put("status", "INVALID_REQUEST");
        }
        return out.put("routes", routes).toString();
    }

    /** Standard encoded-polyline form of one delta, in units of 1e-5 degree. */
    private static void encode(StringBuilder out, long delta) {
        long v = delta < 0 ? ~(delta << 1) : delta << 1;
        while (v >= 0x20) {
            out.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        out.append((char) (v + 63));
    }

    /** A one-colour PNG of the asked size (times scale), written by hand. */
    private static byte[] staticMap(Map<String, String> q) throws IOException {
        int width = 400, height = 400, scale = 1;
        try {
            String[] size = q.getOrDefault("size", "400x400").split("x");
            width = Integer.parseInt(size[0].trim());
            height = Integer.parseInt(size[1].trim());
            scale = Integer.parseInt(q.getOrDefault("scale", "1").trim());
        } catch (RuntimeException e) {
            // keep the defaults
        }
        width = Math.max(1, Math.min(2048, width * scale));
        height = Math.max(1, Math.min(2048, height * scale));
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(pixels)) {
            byte[] row = new byte[1 + width * 3];
            for (int x = 0; x < width; x++) {
                row[1 + x * 3] = (byte) 0xE8;
                row[2 + x * 3] = (byte) 0xE4;
                row[3 + x * 3] = (byte) 0xD8;
            }
            for (int y = 0; y < height; y++) z.write(row);
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(png);
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream h = new DataOutputStream(header);
        h.writeInt(width);
        h.writeInt(height);
        h.write(new byte[]{8, 2, 0, 0, 0});
        chunk(out, "IHDR", header.toByteArray());
        chunk(out, "IDAT", pixels.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        out.writeInt(data.length);
        out.write(name);
        out.write(data);
        out.writeInt((int) crc.getValue());
    }

    private static String page(String title, String text) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1><p>" + text + "</p></body></html>";
    }

    private static void reply(HttpExchange ex, int status, String type, Object body) throws IOException {
        byte[] bytes = body instanceof byte[] ? (byte[]) body : body.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type.startsWith("image/") ? type : type + "; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }
}
