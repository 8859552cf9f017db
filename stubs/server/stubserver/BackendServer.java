/*
 * Stand-in for the app's backend server (which cannot be had): a small HTTP server, JDK only, that does the
 * work the app asks of it. Every call is a POST of a form; answers are JSON, refusals carry an errorMsg.
 * Captcha codes are printed to its log, as an SMS would deliver them. Orders are never paid; VIP time and VIP
 * codes come only from a test's own calls (makeVip, registerVipCode).
 *
 *   java stubs/server/stubserver/BackendServer.java [port] [data dir]     (defaults: 8686 stubs/server/data)
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.UUID;

public class BackendServer {
  static class User {
    String id = UUID.randomUUID().toString().replace("-", "");
    String phone;
    String nickname = "";
    int sex = -1;
    long validity;
  }

  private final File dataDir;
  private final HttpServer http;
  private final SecureRandom random = new SecureRandom();
  private final Map<String, String> captchas = new HashMap<>();
  private final Map<String, User> users = new HashMap<>();
  private final Map<String, String> tokens = new HashMap<>();
  private final Map<String, Integer> vipCodes = new HashMap<>();
  private final List<String[]> orders = new ArrayList<>();
  /** Banners: type, action url, image url; loaded from banners.tsv. */
  public final List<String[]> banners;

  public BackendServer(int port, File dataDir) throws IOException {
    this.dataDir = dataDir;
    banners = table("banners.tsv");
    http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    http.createContext("/", this::handle);
  }

  public static void main(String[] args) throws IOException {
    BackendServer server = new BackendServer(args.length > 0 ? Integer.parseInt(args[0]) : 8686,
        new File(args.length > 1 ? args[1] : "stubs/server/data"));
    server.start();
    System.out.println("[server] listening on " + server.baseUrl());
  }

  public void start() {
    http.start();
  }

  public void stop() {
    http.stop(0);
  }

  public String baseUrl() {
    return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
  }

  /** The last captcha code sent to phone (what the SMS would say). */
  public synchronized String sentCode(String phone) {
    return captchas.get(phone);
  }

  public synchronized void registerVipCode(String code, int days) {
    vipCodes.put(code, days);
  }

  public synchronized void makeVip(String phone, int days) {
    for (User u : users.values()) if (u.phone.equals(phone)) addDays(u, days);
  }

  public synchronized List<String[]> orders() {
    return new ArrayList<>(orders);
  }

  private void handle(HttpExchange ex) throws IOException {
    String path = ex.getRequestURI().getPath().substring(1);
    if (path.startsWith("file/")) {
      File f = new File(dataDir, new File(path.substring(5)).getName());
      byte[] body = f.isFile() ? Files.readAllBytes(f.toPath()) : new byte[0];
      send(ex, f.isFile() ? 200 : 404, body);
      return;
    }
    Map<String, String> form = new HashMap<>();
    String body = readAll(ex);
    for (String pair : body.split("&")) {
      int eq = pair.indexOf('=');
      if (eq > 0) form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
    }
    String answer;
    int status = 200;
    try {
      answer = answer(path, form);
    } catch (Refusal r) {
      status = r.status;
      answer = obj("errorMsg", r.getMessage());
    }
    send(ex, status, answer.getBytes(StandardCharsets.UTF_8));
  }

  static class Refusal extends RuntimeException {
    final int status;

    Refusal(int status, String msg) {
      super(msg);
      this.status = status;
    }
  }

  /** The JSON answer to a call; a refusal throws. */
  public synchronized String answer(String path, Map<String, String> f) throws IOException {
    switch (path) {
      case "captcha/send": {
        String phone = f.getOrDefault("phone", "");
        if (!phone.matches("1[3-9]\\d{9}")) return obj("data", "FAIL", "errorMsg", "手机号格式不正确");
        String code = String.format("%06d", random.nextInt(1000000));
        captchas.put(phone, code);
        System.out.println("[sms] " + phone + " 验证码 " + code);
        return obj("data", "SUCCESS");
      }
      case "user/login": {
        String phone = f.getOrDefault("phone", "");
        String code = captchas.get(phone);
        if (code == null || !code.equals(f.get("code"))) throw new Refusal(400, "验证码错误");
        captchas.remove(phone);
        User user = null;
        for (User u : users.values()) if (u.phone.equals(phone)) user = u;
        if (user == null) {
          user = new User();
          user.phone = phone;
          users.put(user.id, user);
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, user.id);
        return obj("data", raw(obj("userTokenDo", raw(obj("utId", token)))));
      }
      case "user/info":
        return userJson(user(f));
      case "user/update": {
        User user = user(f);
        String nickname = f.getOrDefault("nickname", "").trim();
        if (nickname.isEmpty() || nickname.codePoints().anyMatch(c -> c > 0xFFFF || Character.isISOControl(c))) {
          throw new Refusal(400, "昵称无效");
        }
        user.nickname = nickname;
        if (!f.getOrDefault("sex", "").isEmpty()) user.sex = Integer.parseInt(f.get("sex"));
        return userJson(user);
      }
      case "user/delete": {
        User user = user(f);
        if (!user.id.equals(f.get("userId"))) throw new Refusal(403, "无权注销该用户");
        users.remove(user.id);
        tokens.values().removeIf(user.id::equals);
        return obj("data", "SUCCESS");
      }
      case "vip/convert": {
        User user = user(f);
        Integer days = vipCodes.remove(f.getOrDefault("code", ""));
        if (days == null) throw new Refusal(400, "兑换码无效或已被使用");
        addDays(user, days);
        return userJson(user);
      }
      case "app/qrcode":
        return obj("data", raw(obj("wxQrcodeUrl", baseUrl() + "file/wx_qrcode.png")));
      case "price/list":
        return obj("data", raw(list(table("prices.tsv"), p -> obj("afpId", p[0], "afpPrice", num(p[1]),
            "afpOriginalPrice", num(p[2])))));
      case "order/submit": {
        User user = user(f);
        boolean known = false;
        for (String[] p : table("prices.tsv")) known |= p[0].equals(f.get("afpId"));
        if (!known) throw new Refusal(400, "价格不存在");
        String prepay = "wx" + UUID.randomUUID().toString().replace("-", "");
        String nonce = Long.toHexString(random.nextLong());
        long time = System.currentTimeMillis() / 1000;
        orders.add(new String[] {prepay, user.id, f.get("afpId"), f.get("payType"), "UNPAID"});
        String sign = sha256("appid=wxbabyw&noncestr=" + nonce + "&partnerid=1900000109&prepayid=" + prepay
            + "&timestamp=" + time);
        return obj("data", raw(obj("appid", "wxbabyw", "noncestr", nonce, "partnerid", "1900000109",
            "prepayid", prepay, "sign", sign)), "timeStamp", num(String.valueOf(time)));
      }
      case "course/list": {
        List<String[]> album = new ArrayList<>();
        for (String[] c : table("courses.tsv")) if (c[1].equals(f.get("albumId"))) album.add(c);
        return obj("dataList", raw(obj("data", raw(list(album, this::course)))));
      }
      case "course/one":
        for (String[] c : table("courses.tsv")) if (c[0].equals(f.get("courseId"))) return obj("data", raw(course(c)));
        throw new Refusal(404, "课程不存在");
      case "banner/list":
        return obj("data", raw(list(banners, b -> obj("bannerActionType", b[0], "bannerActionUrl", b[1].replace("{base}", baseUrl()),
            "bannerImageUrl", b[2].replace("{base}", baseUrl())))));
      default:
        throw new Refusal(404, "接口不存在");
    }
  }

  private User user(Map<String, String> f) {
    User user = users.get(tokens.get(f.getOrDefault("token", "")));
    if (user == null) throw new Refusal(401, "重新登录");
    return user;
  }

  private static void addDays(User u, int days) {
    u.validity = Math.max(u.validity, System.currentTimeMillis()) + days * 86400000L;
  }

  private String userJson(User u) {
    String shown = u.nickname.isEmpty() ? "用户" + u.phone.substring(u.phone.length() - 4) : u.nickname;
    return obj("data", raw(obj("userId", u.id, "userNickName", u.nickname, "userSex", num("" + u.sex),
        "userValidityTime", num("" + u.validity), "defaultNickName", shown)));
  }

  /** courses.tsv: id, album, number, name, duration (s), cover, video. */
  private String course(String[] c) {
    return obj("courseId", c[0], "courseNo", num(c[2]), "courseName", c[3], "courseDuratio", num(c[4]),
        "courseCoverImageUrl", c[5].replace("{base}", baseUrl()), "courseVideoUrl", c[6].replace("{base}", baseUrl()));
  }

  private List<String[]> table(String name) throws IOException {
    List<String[]> rows = new ArrayList<>();
    for (String line : Files.readAllLines(new File(dataDir, name).toPath(), StandardCharsets.UTF_8)) {
      if (!line.isEmpty() && !line.startsWith("#")) rows.add(line.split("\t"));
    }
    return rows;
  }

  // --- a little JSON: obj("k", "text", "n", num("1"), "o", raw(obj(...))) ---
  static final class Raw {
    final String text;

    Raw(String text) {
      this.text = text;
    }
  }

  static Raw raw(String json) {
    return new Raw(json);
  }

  static Raw num(String number) {
    return new Raw(number);
  }

  static String obj(Object... kv) {
    StringBuilder sb = new StringBuilder("{");
    for (int i = 0; i < kv.length; i += 2) {
      if (i > 0) sb.append(',');
      sb.append(quote((String) kv[i])).append(':');
      sb.append(kv[i + 1] instanceof Raw ? ((Raw) kv[i + 1]).text : quote(String.valueOf(kv[i + 1])));
    }
    return sb.append('}').toString();
  }

  static String list(List<String[]> rows, java.util.function.Function<String[], String> item) {
    StringBuilder sb = new StringBuilder("[");
    for (String[] row : rows) sb.append(sb.length() > 1 ? "," : "").append(item.apply(row));
    return sb.append(']').toString();
  }

  static String quote(String s) {
    StringBuilder sb = new StringBuilder("\"");
    for (char c : s.toCharArray()) {
      if (c == '"' || c == '\\') sb.append('\\').append(c);
      else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
      else sb.append(c);
    }
    return sb.append('"').toString();
  }

  private static String sha256(String s) {
    try {
      StringBuilder hex = new StringBuilder();
      for (byte b : MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8))) {
        hex.append(String.format("%02x", b));
      }
      return hex.toString();
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  private static String readAll(HttpExchange ex) {
    try (Scanner s = new Scanner(ex.getRequestBody(), "UTF-8").useDelimiter("\\A")) {
      return s.hasNext() ? s.next() : "";
    }
  }

  private static void send(HttpExchange ex, int status, byte[] body) throws IOException {
    ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
    try (OutputStream out = ex.getResponseBody()) {
      out.write(body);
    }
  }
}
