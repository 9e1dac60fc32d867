/*
 * Stand-in for the app's own server and for WeChat's sign-in server, one JDK HttpServer on
 * loopback (a port the system picks). start() points NetUtil's setting, the system property
 * app.server, at it, and sends https://api.weixin.qq.com to it with a URL stream handler.
 * App server: /sendSmsCode issues a 4-digit code and prints it as the SMS would bring it,
 * /phoneRegister checks number and code, /register keeps one user per third-party account,
 * /getUrl answers the game page's address. WeChat: /sns/oauth2/access_token and /sns/userinfo for
 * the accounts a run adds. It also keeps the QQ accounts that the QQ SDK stand-in answers from.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class StandInServer {
    private static StandInServer running;

    private final HttpServer server;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    private final Map<String, JSONObject> users = new ConcurrentHashMap<>();
    private final Map<String, JSONObject> wxCodes = new ConcurrentHashMap<>();
    private final Map<String, JSONObject> wxTokens = new ConcurrentHashMap<>();
    private final Map<String, JSONObject> qqAccounts = new ConcurrentHashMap<>();
    public final String address;
    public String gameUrl;
    /** The form of the last /register request, as the app sent it. */
    public volatile Map<String, String> lastRegister;

    private StandInServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        address = "http://127.0.0.1:" + server.getAddress().getPort();
        gameUrl = address + "/game/index.html";
    }

    /** Starts the stand-in once per class loader, or returns the one already running. */
    public static synchronized StandInServer start() throws IOException {
        if (running == null) {
            running = new StandInServer();
            System.setProperty("app.server", running.address);
            routeWeChatHere();
        }
        return running;
    }

    private static void routeWeChatHere() throws IOException {
        if (System.getProperty("standin.wechat") != null) {
            return;
        }
        // created before the factory, so it keeps the JDK's own https handler for other hosts
        final URL plain = new URL("https://localhost/");
        URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL u) throws IOException {
                if ("api.weixin.qq.com".equals(u.getHost())) {
                    return new URL(System.getProperty("app.server") + u.getFile()).openConnection();
                }
                return new URL(plain, u.toExternalForm()).openConnection();
            }
        });
        System.setProperty("standin.wechat", "on");
    }

    /** The code last issued to this number, as the SMS brings it. */
    public String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    /** A WeChat account whose authorization code is {@code code}; profile holds its openid. */
    public void addWeChatAccount(String code, JSONObject profile) {
        wxCodes.put(code, profile);
    }

    /** A QQ account signed in with {@code accessToken}; profile holds its openid. */
    public void addQQAccount(String accessToken, JSONObject profile) {
        qqAccounts.put(accessToken, profile);
    }

    /** What the QQ SDK's get_user_info answers for this account. */
    public static JSONObject qqProfile(String openId, String accessToken) {
        try {
            JSONObject profile = running == null || accessToken == null ? null : running.qqAccounts.get(accessToken);
            if (profile == null || !profile.optString("openid").equals(openId)) {
                return new JSONObject().put("ret", 100030).put("msg", "unknown account");
            }
            return new JSONObject(profile.toString()).put("ret", 0);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), form);
        parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), form);
        String charset = "; charset=UTF-8";
        JSONObject reply;
        try {
            switch (exchange.getRequestURI().getPath()) {
                case "/sendSmsCode":
                    String code = String.format("%04d", random.nextInt(10000));
                    smsCodes.put(form.get("phone"), code);
                    System.out.println("SMS to " + form.get("phone") + ": your code is " + code);
                    reply = new JSONObject().put("ret", 0);
                    break;
                case "/phoneRegister":
                    String issued = smsCodes.get(form.get("phone"));
                    reply = issued != null && issued.equals(form.get("code"))
                            ? userFor("phone:" + form.get("phone"))
                            : new JSONObject().put("ret", 1).put("msg", "wrong code");
                    break;
                case "/register":
                    lastRegister = form;
                    String account = form.get("open_id");
                    reply = userFor(form.get("login_type") + ":" + (account == null || account.isEmpty() ? form.get("token") : account));
                    break;
                case "/getUrl":
                    reply = new JSONObject().put("ret", 0).put("url", gameUrl);
                    break;
                case "/sns/oauth2/access_token":
                    JSONObject profile = wxCodes.remove(String.valueOf(form.get("code")));
                    if (profile == null) {
                        reply = new JSONObject().put("errcode", 40029).put("errmsg", "invalid code");
                    } else {
                        String token = UUID.randomUUID().toString();
                        wxTokens.put(token, profile);
                        reply = new JSONObject().put("access_token", token).put("expires_in", 7200)
                                .put("openid", profile.getString("openid")).put("scope", "snsapi_userinfo");
                    }
                    break;
                case "/sns/userinfo":
                    // WeChat names no charset here, though the body is UTF-8
                    charset = "";
                    JSONObject wxProfile = wxTokens.get(String.valueOf(form.get("access_token")));
                    reply = wxProfile != null && wxProfile.getString("openid").equals(form.get("openid"))
                            ? wxProfile
                            : new JSONObject().put("errcode", 40003).put("errmsg", "invalid openid");
                    break;
                default:
                    exchange.sendResponseHeaders(404, -1);
                    exchange.close();
                    return;
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json" + charset);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private synchronized JSONObject userFor(String account) throws JSONException {
        JSONObject user = users.get(account);
        if (user == null) {
            user = new JSONObject().put("ret", 0)
                    .put("user_id", String.valueOf(10000 + users.size() + 1))
                    .put("game_id", String.valueOf(100000 + random.nextInt(900000)))
                    .put("share_id", Long.toHexString(random.nextLong()));
            users.put(account, user);
        }
        return user;
    }

    private static void parse(String query, Map<String, String> form) throws IOException {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            form.put(URLDecoder.decode(key, "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }
}
