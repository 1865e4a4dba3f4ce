/*
 * Stand-in for the sign-in services that a place is shared through, Facebook and Twitter, which
 * can't be had here: a JDK HTTP server on 127.0.0.1 and a free port, whose settings() point the
 * app at it. Facebook: the login dialog grants a token at once (it redirects to
 * redirect_uri#access_token=..&expires_in=..) and the Graph call POST me/feed takes the message
 * for a granted token. Twitter: the OAuth 1.0a steps as signpost calls them (request_token;
 * authorize, which grants at once and redirects to the oauth_callback with oauth_token and
 * oauth_verifier; access_token) and the REST calls of twitter4j 2.1.12 (account/settings.json,
 * statuses/update.json) for a granted access token. Other tokens are refused with 401 (Graph:
 * 400); signatures are not checked. It keeps the tokens it granted and the posts it took.
 */
package socialservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class SocialService implements HttpHandler {

    private static final Pattern OAUTH_PARAM = Pattern.compile("(\\w+)=\"([^\"]*)\"");

    private final HttpServer server;
    /** Granted Facebook tokens, and Twitter access tokens with their secrets. */
    private final List<String> facebookTokens = new ArrayList<String>();
    private final Map<String, String> twitterTokens = new HashMap<String, String>();
    /** Twitter request tokens with their oauth_callback, then with the verifier once authorized. */
    private final Map<String, String> callbacks = new HashMap<String, String>();
    private final Map<String, String> verifiers = new HashMap<String, String>();
    private final List<String> feed = new ArrayList<String>();
    private final List<String> statuses = new ArrayList<String>();

    private SocialService() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this);
        server.start();
    }

    public static SocialService start() throws IOException {
        return new SocialService();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * The settings (Java system properties) that point FacebookSession, twitter4j and the signpost
     * provider at this stand-in.
     */
    public Properties settings() {
        String root = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        Properties settings = new Properties();
        settings.setProperty("facebook.dialog.url", root + "dialog/oauth");
        settings.setProperty("facebook.graph.url", root + "graph/");
        settings.setProperty("twitter4j.oauth.requestTokenURL", root + "oauth/request_token");
        settings.setProperty("twitter4j.oauth.authorizationURL", root + "oauth/authorize");
        settings.setProperty("twitter4j.oauth.accessTokenURL", root + "oauth/access_token");
        settings.setProperty("twitter4j.restBaseURL", root + "1/");
        return settings;
    }

    /** The messages posted to the Facebook feed, oldest first. */
    public synchronized List<String> getFeed() {
        return new ArrayList<String>(feed);
    }

    /** The tweets posted, oldest first. */
    public synchronized List<String> getStatuses() {
        return new ArrayList<String>(statuses);
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
        Map<String, String> body = form(new String(read(exchange.getRequestBody()), "UTF-8"));
        Map<String, String> oauth = new HashMap<String, String>();
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        for (Matcher m = OAUTH_PARAM.matcher(header == null ? "" : header); m.find();) {
            oauth.put(m.group(1), URLDecoder.decode(m.group(2), "UTF-8"));
        }
        String token = oauth.get("oauth_token");
        if (path.equals("/dialog/oauth") && query.containsKey("client_id") && query.containsKey("redirect_uri")) {
            String granted = UUID.randomUUID().toString();
            facebookTokens.add(granted);
            redirect(exchange, query.get("redirect_uri") + "#access_token=" + granted + "&expires_in=3600");
        } else if (path.equals("/graph/me/feed") && exchange.getRequestMethod().equals("POST")) {
            if (facebookTokens.contains(body.get("access_token")) && body.containsKey("message")) {
                feed.add(body.get("message"));
                send(exchange, 200, "{\"id\":\"" + feed.size() + "\"}");
            } else {
                send(exchange, 400, "{\"error\":{\"type\":\"OAuthException\",\"message\":\"Invalid OAuth access token.\"}}");
            }
        } else if (path.equals("/oauth/request_token") && oauth.containsKey("oauth_callback")) {
            String requestToken = UUID.randomUUID().toString();
            callbacks.put(requestToken, oauth.get("oauth_callback"));
            send(exchange, 200, "oauth_token=" + requestToken + "&oauth_token_secret=" + UUID.randomUUID()
                    + "&oauth_callback_confirmed=true");
        } else if (path.equals("/oauth/authorize") && callbacks.containsKey(query.get("oauth_token"))) {
            String verifier = UUID.randomUUID().toString();
            verifiers.put(query.get("oauth_token"), verifier);
            redirect(exchange, callbacks.get(query.get("oauth_token")) + "?oauth_token="
                    + URLEncoder.encode(query.get("oauth_token"), "UTF-8") + "&oauth_verifier=" + verifier);
        } else if (path.equals("/oauth/access_token") && token != null && verifiers.containsKey(token)
                && verifiers.get(token).equals(oauth.get("oauth_verifier"))) {
            callbacks.remove(token);
            verifiers.remove(token);
            // twitter4j reads the user's id from the access token, "<user id>-..."
            String accessToken = (twitterTokens.size() + 1) + "-" + UUID.randomUUID();
            twitterTokens.put(accessToken, UUID.randomUUID().toString());
            send(exchange, 200, "oauth_token=" + accessToken + "&oauth_token_secret=" + twitterTokens.get(accessToken));
        } else if (path.equals("/1/account/settings.json") && twitterTokens.containsKey(token)) {
            send(exchange, 200, "{\"sleep_time\":{\"enabled\":false,\"start_time\":null,\"end_time\":null},"
                    + "\"trend_location\":null,\"geo_enabled\":false}");
        } else if (path.equals("/1/statuses/update.json") && twitterTokens.containsKey(token) && body.containsKey("status")) {
            statuses.add(body.get("status"));
            send(exchange, 200, "{\"id\":" + statuses.size() + ",\"text\":\"\",\"created_at\":null}");
        } else {
            send(exchange, 401, "Not authorized");
        }
    }

    private static Map<String, String> form(String encoded) throws IOException {
        Map<String, String> result = new HashMap<String, String>();
        for (String pair : encoded == null || encoded.length() == 0 ? new String[0] : encoded.split("&")) {
            int eq = pair.indexOf('=');
            result.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return result;
    }

    private static void redirect(HttpExchange exchange, String location) throws IOException {
        exchange.getResponseHeaders().set("Location", location);
        exchange.sendResponseHeaders(302, -1);
        exchange.close();
    }

    private static void send(HttpExchange exchange, int status, String text) throws IOException {
        byte[] body = text.getBytes("UTF-8");
        exchange.sendResponseHeaders(status, body.length);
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
