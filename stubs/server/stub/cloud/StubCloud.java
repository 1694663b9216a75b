// Stand-in for the Oplus cloud (cloud config + event upload), on the JDK HTTP server at 127.0.0.1.
// GET /config?productId=P&version=V answers the served product; POST /upload and /balance check the
// signature (MD5 hex of appKey + appSecret + timestamp) and keep the JSON body. Every answer carries
// TAP-APP-CONF-VER with the served products' versions.
package stub.cloud;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StubCloud {
  private final String appSecret;
  private final Map<String, JSONObject> products = Collections.synchronizedMap(new LinkedHashMap<>());
  private final List<JSONObject> uploads = Collections.synchronizedList(new ArrayList<>());
  private final List<JSONObject> balances = Collections.synchronizedList(new ArrayList<>());
  private final List<String> configRequests = Collections.synchronizedList(new ArrayList<>());
  private volatile int status = 200;
  private HttpServer server;

  public StubCloud(String appSecret) {
    this.appSecret = appSecret;
  }

  public void start() throws IOException {
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/config", this::config);
    server.createContext("/upload", ex -> take(ex, uploads));
    server.createContext("/balance", ex -> take(ex, balances));
    server.start();
  }

  public String url() {
    return "http://127.0.0.1:" + server.getAddress().getPort();
  }

  /** Serves a product: configsJson is {"CODE":[{…},…]}; intervalParameter may be null. */
  public void serve(String productId, int version, String configsJson, String intervalParameter) {
    try {
      JSONObject answer = new JSONObject().put("version", version).put("configs", new JSONObject(configsJson));
      if (intervalParameter != null) answer.put("intervalParameter", intervalParameter);
      products.put(productId, answer);
    } catch (Exception e) {
      throw new IllegalArgumentException(e);
    }
  }

  public List<JSONObject> uploads() {
    return snapshot(uploads);
  }

  public List<JSONObject> balances() {
    return snapshot(balances);
  }

  public List<String> configRequests() {
    return snapshot(configRequests);
  }

  /** Forces the status code of later upload answers (200 = taken). */
  public void setStatus(int status) {
    this.status = status;
  }

  public void stop() {
    if (server != null) server.stop(0);
  }

  private void config(HttpExchange ex) throws IOException {
    String productId = query(ex).get("productId");
    configRequests.add(String.valueOf(productId));
    JSONObject answer = productId == null ? null : products.get(productId);
    answer(ex, answer == null ? 404 : 200, answer == null ? "" : answer.toString());
  }

  private void take(HttpExchange ex, List<JSONObject> into) throws IOException {
    String key = ex.getRequestHeaders().getFirst("appKey");
    String timestamp = ex.getRequestHeaders().getFirst("timestamp");
    String sign = ex.getRequestHeaders().getFirst("sign");
    String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    if (!"POST".equals(ex.getRequestMethod()) || ex.getRequestHeaders().getFirst("appId") == null
        || key == null || timestamp == null || !md5(key + appSecret + timestamp).equals(sign)) {
      answer(ex, 403, "");
      return;
    }
    try {
      into.add(new JSONObject(body));
    } catch (Exception e) {
      answer(ex, 400, "");
      return;
    }
    answer(ex, status, "");
  }

  private void answer(HttpExchange ex, int code, String body) throws IOException {
    List<String> versions = new ArrayList<>();
    synchronized (products) {
      for (Map.Entry<String, JSONObject> e : products.entrySet()) {
        versions.add(e.getKey() + ":" + e.getValue().optInt("version"));
      }
    }
    ex.getResponseHeaders().set("TAP-APP-CONF-VER", String.join(",", versions));
    byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
    ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
    try (OutputStream out = ex.getResponseBody()) {
      out.write(bytes);
    }
  }

  private static Map<String, String> query(HttpExchange ex) {
    Map<String, String> params = new LinkedHashMap<>();
    String raw = ex.getRequestURI().getRawQuery();
    if (raw == null) return params;
    for (String pair : raw.split("&")) {
      int eq = pair.indexOf('=');
      if (eq > 0) {
        params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
      }
    }
    return params;
  }

  private static String md5(String s) {
    try {
      StringBuilder hex = new StringBuilder();
      for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
        hex.append(String.format("%02x", b));
      }
      return hex.toString();
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  private static <T> List<T> snapshot(List<T> list) {
    synchronized (list) {
      return new ArrayList<>(list);
    }
  }
}
