/*
 * Stand-in for the city-guide server (the CityCardService REST API that the app's services call),
 * which can't be had. It serves the Get*Changes answers from its own data file (data.json beside
 * this file), takes new reviews, and serves the images its data names, on 127.0.0.1 and a free
 * port. Error codes: 1 unknown call, 2 malformed request, 3 unknown language, 4 unknown place,
 * 5 review refused.
 */
package cityservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;

public final class CityCardService implements HttpHandler {

    private static final String REST = "/CityCards/CityCardService.svc/Rest/";

    private final HttpServer server;
    private final JSONObject data;

    private CityCardService() throws IOException, JSONException {
        data = new JSONObject(new String(read(getClass().getResourceAsStream("data.json")), "UTF-8"));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this);
        server.start();
    }

    public static CityCardService start() throws IOException, JSONException {
        return new CityCardService();
    }

    /**
     * The base URL that the app's prefs.server.url setting takes.
     */
    public String getBaseUrl() {
        return root() + REST.substring(1);
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.startsWith("/images/")) {
                InputStream image = getClass().getResourceAsStream(path.substring(1));
                if (image == null) {
                    send(exchange, 404, "text/plain", new byte[0]);
                } else {
                    send(exchange, 200, "image/png", read(image));
                }
                return;
            }
            JSONObject answer = path.startsWith(REST) ? answer(path.substring(REST.length()), exchange)
                    : error(1, "Unknown call: " + path);
            send(exchange, 200, "application/json; charset=utf-8", answer.toString().getBytes("UTF-8"));
        } catch (JSONException e) {
            send(exchange, 200, "application/json; charset=utf-8",
                    ("{\"ErrorCode\":2,\"ErrorMessage\":\"Malformed request\"}").getBytes("UTF-8"));
        }
    }

    private synchronized JSONObject answer(String call, HttpExchange exchange) throws IOException, JSONException {
        if (call.equals("AddReview") && exchange.getRequestMethod().equals("POST")) {
            return addReview(new JSONObject(new String(read(exchange.getRequestBody()), "UTF-8")));
        }
        int slash = call.indexOf('/');
        String method = slash < 0 ? call : call.substring(0, slash);
        String[] args = slash < 0 ? new String[0] : call.substring(slash + 1).split(",", -1);
        boolean reviews = method.equals("GetReviewsChanges");
        if (!reviews && !method.matches("Get(Places|Categories|Pages|Suggestions)Changes")) {
            return error(1, "Unknown call: " + method);
        }
        if (args.length != (reviews ? 4 : 3) || args[0].length() == 0 || args[args.length - 2].length() == 0) {
            return error(2, "Malformed request");
        }
        if (!isLanguage(args[args.length - 1])) {
            return error(3, "Unknown language: " + args[args.length - 1]);
        }
        JSONObject result = error(0, "");
        if (reviews) {
            long placeId;
            try {
                placeId = Long.parseLong(args[1]);
            } catch (NumberFormatException e) {
                return error(2, "Malformed request");
            }
            if (findPlace(placeId) == null) {
                return error(4, "Unknown place: " + placeId);
            }
            return result.put("Reviews", new JSONObject().put("Items", reviewsOf(placeId)));
        }
        JSONArray items = new JSONArray();
        JSONArray source = data.getJSONArray(method.substring(3, method.length() - 7));
        for (int i = 0; i < source.length(); i++) {
            JSONObject item = new JSONObject(source.getJSONObject(i).toString());
            for (String key : new String[] {"Image", "Marker"}) {
                if (item.has(key)) {
                    item.put(key, root() + item.getString(key));
                }
            }
            JSONArray images = item.optJSONArray("Images");
            for (int j = 0; images != null && j < images.length(); j++) {
                images.getJSONObject(j).put("Url", root() + images.getJSONObject(j).getString("Url"));
            }
            if (method.equals("GetPlacesChanges")) {
                JSONArray placeReviews = reviewsOf(item.getLong("ID"));
                int sum = 0;
                for (int j = 0; j < placeReviews.length(); j++) {
                    sum += placeReviews.getJSONObject(j).getInt("Rating");
                }
                item.put("Reviews", new JSONObject().put("Count", placeReviews.length())
                        .put("Rating", placeReviews.length() == 0 ? 0 : Math.round((float) sum / placeReviews.length()))
                        .put("Items", placeReviews));
            }
            items.put(item);
        }
        return result.put("Items", items);
    }

    private JSONObject addReview(JSONObject review) throws JSONException {
        if (!isLanguage(review.optString("Language"))) {
            return error(3, "Unknown language: " + review.optString("Language"));
        }
        if (findPlace(review.optLong("PlaceID", -1)) == null) {
            return error(4, "Unknown place: " + review.optString("PlaceID"));
        }
        int rating = review.optInt("Rating", 0);
        if (rating < 1 || rating > 5) {
            return error(5, "Rate the place from one to five stars");
        }
        if (review.optString("Content").trim().length() == 0) {
            return error(5, "The review has no text");
        }
        JSONArray stored = data.getJSONArray("Reviews");
        long id = 0;
        for (int i = 0; i < stored.length(); i++) {
            id = Math.max(id, stored.getJSONObject(i).getLong("ID"));
        }
        stored.put(new JSONObject().put("ID", id + 1).put("PlaceID", review.getLong("PlaceID"))
                .put("Author", review.optString("Author")).put("Title", review.optString("Title"))
                .put("Content", review.getString("Content")).put("Rating", rating)
                .put("Language", review.getString("Language")).put("CreateDate", System.currentTimeMillis()).put("Status", 0));
        return error(0, "");
    }

    private JSONArray reviewsOf(long placeId) throws JSONException {
        JSONArray result = new JSONArray();
        JSONArray stored = data.getJSONArray("Reviews");
        for (int i = 0; i < stored.length(); i++) {
            JSONObject review = new JSONObject(stored.getJSONObject(i).toString());
            if (review.getLong("PlaceID") == placeId) {
                result.put(review.put("CreateDate", "/Date(" + review.getLong("CreateDate") + ")/"));
            }
        }
        return result;
    }

    private JSONObject findPlace(long placeId) throws JSONException {
        JSONArray places = data.getJSONArray("Places");
        for (int i = 0; i < places.length(); i++) {
            if (places.getJSONObject(i).getLong("ID") == placeId) {
                return places.getJSONObject(i);
            }
        }
        return null;
    }

    private boolean isLanguage(String language) throws JSONException {
        JSONArray languages = data.getJSONArray("Languages");
        for (int i = 0; i < languages.length(); i++) {
            if (languages.getString(i).equals(language)) {
                return true;
            }
        }
        return false;
    }

    private String root() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    private static JSONObject error(int code, String message) throws JSONException {
        return new JSONObject().put("ErrorCode", code).put("ErrorMessage", message);
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0;) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
