// Stand-in for Twitter's API server: OAuth 1.0a sign-in and status updates, over HTTP on loopback.
package com.twitter.api;

import static java.nio.charset.StandardCharsets.*;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.*;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.*;

public class TwitterServer {
    public record Post(String text, boolean withMedia) {}

    private static final Pattern QUOTED = Pattern.compile("(\\w+)=\"([^\"]*)\"");

    /** Statuses posted so far, oldest first. */
    public final List<Post> posts = new CopyOnWriteArrayList<>();
    private final Map<String, String> callbacks = new HashMap<>(); // request token -> callback
    private final Map<String, String> verifiers = new HashMap<>(); // request token -> verifier
    private final HttpServer server;

    public TwitterServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Points twitter4j at url; has effect only before twitter4j is first used in the JVM. */
    public static void useWithTwitter4j(String url) {
        System.setProperty("twitter4j.oauth.requestTokenURL", url + "oauth/request_token");
        System.setProperty("twitter4j.oauth.authorizationURL", url + "oauth/authorize");
        System.setProperty("twitter4j.oauth.accessTokenURL", url + "oauth/access_token");
        System.setProperty("twitter4j.restBaseURL", url + "1.1/");
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    // One user, "seadog_player" (id 1), who signs in at once.
    private synchronized void handle(HttpExchange x) throws IOException {
        // twitter4j sends oauth_callback and oauth_verifier in the body, the rest of OAuth in the header.
        String body = new String(x.getRequestBody().readAllBytes(), ISO_8859_1);
        String type = x.getRequestHeaders().getFirst("Content-Type");
        Map<String, String> params = type != null && type.startsWith("multipart/")
                ? multipart(body, type.substring(type.indexOf("boundary=") + 9)) : form(body + "&" + x.getRequestURI().getRawQuery());
        String auth = x.getRequestHeaders().getFirst("Authorization");
        for (Matcher m = QUOTED.matcher(String.valueOf(auth)); m.find(); ) {
            params.put(m.group(1), decode(m.group(2)));
        }
        String token = params.get("oauth_token");
        switch (x.getRequestURI().getPath()) {
            case "/oauth/request_token":
                token = newToken();
                callbacks.put(token, params.get("oauth_callback"));
                send(x, 200, "oauth_token=" + token + "&oauth_token_secret=" + newToken()
                        + "&oauth_callback_confirmed=true");
                return;
            // Sign-in is granted with no page shown: the redirect carries a verifier at once,
            // where Twitter first asks the user to authorize.
            case "/oauth/authorize":
                String callback = callbacks.get(token), verifier = newToken();
                if (callback != null) {
                    verifiers.put(token, verifier);
                    x.getResponseHeaders().set("Location", callback + "?oauth_token=" + token + "&oauth_verifier=" + verifier);
                    send(x, 302, "");
                    return;
                }
                break;
            case "/oauth/access_token":
                // Only the verifier is checked, once per token, and OAuth signatures go unchecked,
                // unlike Twitter, which rejects a bad signature with 401.
                if (verifiers.remove(token, params.get("oauth_verifier"))) {
                    send(x, 200, "oauth_token=1-" + newToken() + "&oauth_token_secret=" + newToken()
                            + "&user_id=1&screen_name=seadog_player");
                    return;
                }
                break;
            // Posts whatever arrives without checking any token or signature, unlike Twitter,
            // which answers 401 to an unauthorized update.
            case "/1.1/statuses/update.json":
            case "/1.1/statuses/update_with_media.json":
                String text = params.get("status");
                posts.add(new Post(text, params.containsKey("media[]")));
                String date = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US).format(new Date());
                send(x, 200, "{\"id\":" + posts.size() + ",\"text\":" + quote(text) + ",\"created_at\":\"" + date
                        + "\",\"user\":{\"id\":1,\"screen_name\":\"seadog_player\"}}");
                return;
        }
        send(x, 401, "Invalid or expired token");
    }

    private static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, UTF_8);
    }

    private static Map<String, String> form(String body) {
        Map<String, String> params = new HashMap<>();
        for (Matcher m = Pattern.compile("([^&=]+)=([^&]*)").matcher(String.valueOf(body)); m.find(); ) {
            params.put(decode(m.group(1)), decode(m.group(2)));
        }
        return params;
    }

    // body holds one char per byte (ISO-8859-1); each part's value is read as UTF-8.
    private static Map<String, String> multipart(String body, String boundary) {
        Map<String, String> params = new HashMap<>();
        Matcher m = Pattern.compile("name=\"([^\"]*)\".*?\r\n\r\n(.*?)\r\n--" + Pattern.quote(boundary), Pattern.DOTALL)
                .matcher(body);
        while (m.find()) {
            params.put(m.group(1), new String(m.group(2).getBytes(ISO_8859_1), UTF_8));
        }
        return params;
    }

    private static String quote(String s) {
        return '"' + s.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r") + '"';
    }

    private static void send(HttpExchange x, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(UTF_8);
        x.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        x.getResponseBody().write(bytes);
        x.close();
    }
}
