// Stand-in for the app's servers (API server /hsb/, file server /, H5 app /app/, the exam's Yueren questionnaire
// server /yrjk/), which are not reachable from here: one small HTTP server on loopback that keeps users, SMS codes, tokens, files and readings in memory while it runs and computes every reply from what it
// was sent and from that state.
package com.zenmevel.stub.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;

public class ReplacementServer {

    /** One API endpoint: returns the reply's data, or throws ApiException for a non-zero code. */
    public interface Api {
        Object call(Call call) throws ApiException;
    }

    public static class ApiException extends Exception {
        final int code;

        public ApiException(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** A request: query and form fields in one map (form wins), plus the file parts of a multipart body. */
    public static class Call {
        public final Map<String, String> params = new HashMap<>();
        public final List<String> fileNames = new ArrayList<>();
        public final List<byte[]> files = new ArrayList<>();

        /** The first non-empty value under any of the names (the app sends some values under two names). */
        public String param(String... names) {
            for (String name : names) {
                String value = params.get(name);
                if (value != null && !value.isEmpty()) {
                    return value;
                }
            }
            return null;
        }
    }

    private static final String API_KEY = "YOUR_API_KEY";
    private static final String API_SECRET = "YOUR_API_SECRET";
    static final int CODE_FAIL = 1;
    private static final int CODE_TOKEN_INVALID = 6;
    private static final int CODE_TOKEN_EXPIRED = 9;

    // PKCS#8 private key matching the public key in the app's RsaUtil (RSA/ECB/PKCS1Padding).
    private static final String PRIVATE_KEY =
            "MIICdwIBADANBgkqhkiG9w0BAQEFAASCAmEwggJdAgEAAoGBAKEY0dG/3SkWOyp2/M2wUnEZ0zcOefP0dIHeqSl2wV5ElGltZoXD"
            + "betil4FadKI6TA3eYgW/ZMxvdTd0+Lj/J69SCLVeOfZ4hkNgEz9rtUbCbO+otfVkvFL1ylSkyUsMsF5Uzp446MUXdngDqhiFbNVn"
            + "p7C654PiDu4KQEXPAdaBAgMBAAECgYB/BIvC/q1JDP8/fyvanfCSvpL7sQ1U3WTTVRU53SmfwyDlc13HkAxl8ImWcxTNKHv432OY"
            + "No0qZ6MbQ74sVvoZEIbMW0xdUp3P0SDGtXslzHaWpqQlRRDTaTmBrynh881pka9D+/f45Lu/dyZUayLaqxq3kfrZswcg4K+v8cxJ"
            + "MQJBANF/+ZNkTh2PT5bKy1sKjvpOSP/BPAM58k+pZ1jWNffBqPYbzbH6goVKWGRsT959dlE0JB9PIpMxeWHy9eHt2VUCQQDE2oiQ"
            + "qdRVigL017c364IJAiJG3j4GQb9KFFQrAEekKZUtRVzD7WsjP7duGzXZ1+d6V3SWEvqm7CP4AgE4g9h9AkAfmixtvW3DK8EXwBOY"
            + "8ijLPU/ptJ525iDVP3qlffq6Gu5/4YXP2TgjHyniTCxoJYjZiwH/7xIKHiZvThUlNZnZAkEAhmmlaAneR04GOMJ2g0NWten0F6m2"
            + "djU8dUuuMPJu+IPALXo4HjwltJrUF+WSfp2ym9HNdI+fAI0q/jP4O2ujTQJBAI2+8MC1LlN4qfO6CUh3MNW8s9LbU/PafiU6axfM"
            + "rGlCLldkhC/r+im5l7+XosJ5dyWxHo4dA087y/IYo5gfRrw=";

    private final HttpServer server;
    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    /** API endpoints by path (without the "/hsb/" prefix); each area's class beside this one adds its own. */
    final Map<String, Api> apis = new HashMap<>();
    /** Endpoints outside /hsb/ that answer plain JSON, without envelope or token, by path without the leading "/". */
    final Map<String, Api> rawApis = new HashMap<>();

    private long tokenLifetime = 2 * 60 * 60 * 1000L;
    private final Map<String, Long> tokens = new HashMap<>();             // token -> expiry (ms)
    private final Map<String, List<String>> smsInbox = new HashMap<>();   // phone -> codes received
    final Map<String, String> smsCodes = new HashMap<>();         // phone -> code still valid
    final Map<String, JsonObject> users = new LinkedHashMap<>();  // id -> user
    final Map<String, String> phones = new HashMap<>();           // phone -> id
    int nextUserId = 10001;
    final Map<String, byte[]> files = new HashMap<>();            // relative path -> bytes
    private final Map<String, List<JsonObject>> heartRates = new HashMap<>();
    final Map<String, List<JsonObject>> messages = new HashMap<>();
    private final List<JsonObject> versions = new ArrayList<>();          // released versions, last = current
    public final MeasureApis measures = new MeasureApis(this);
    final BandApis bandApis;
    public final ExamApis exam = new ExamApis(this);
    public final ReportApis report = new ReportApis(this);
    public final HealthApis health = new HealthApis(this);

    private ReplacementServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);

        apis.put("sizhen_tCCustomer/sendMsg.do", this::sendMsg);
        apis.put("sizhen_tCCustomer/login.do", this::login);
        apis.put("sizhen_tCCustomer/checkIdCard.do", this::checkIdCard);
        apis.put("sizhen_tCCustomer/update.do", this::update);
        apis.put("sizhen_tCCustomer/uploadImg.do", this::uploadImg);
        apis.put("sizhen_upgrade/upgrade.do", this::upgrade);
        apis.put("sizhen_heartRate/sendTo.do", this::sendHeartRate);
        apis.put("sizhen_sendmessage/homepagemsg.do", this::homePageMsg);
        new MyApis(this);
        bandApis = new BandApis(this);

        new SocialApis(this);
        setUpgrade("2.3.2", 0, "", null);
    }

    public static ReplacementServer start(int port) throws IOException {
        ReplacementServer s = new ReplacementServer(port);
        s.server.start();
        return s;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    // ---------------------------------------------------------------- state for tests and the start

    public synchronized String lastSmsCode(String phone) {
        List<String> codes = smsInbox.get(phone);
        return codes == null || codes.isEmpty() ? null : codes.get(codes.size() - 1);
    }

    public synchronized JsonObject userByPhone(String phone) {
        String id = phones.get(phone);
        return id == null ? null : users.get(id).deepCopy();
    }

    public synchronized byte[] file(String path) {
        return files.get(path);
    }

    public synchronized List<JsonObject> heartRates(String memberId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject o : heartRates.getOrDefault(memberId, new ArrayList<JsonObject>())) {
            list.add(o.deepCopy());
        }
        return list;
    }

    public synchronized void setTokenLifetime(long millis) {
        tokenLifetime = millis;
    }

    /** Releases a version; with an APK it is served as a file and its URL is offered. force 1 = forced update. */
    public synchronized void setUpgrade(String version, int force, String msg, byte[] apk) {
        JsonObject v = new JsonObject();
        v.addProperty("version", version);
        v.addProperty("force", force);
        String url = "";
        if (apk != null) {
            String path = "apk/zenmevel_" + version + ".apk";
            files.put(path, apk);
            url = baseUrl() + path;
        }
        v.addProperty("url", url);
        v.addProperty("msg", msg);
        versions.add(v);
    }

    /** A doctor's message to a member; type 1 is a health-check request carrying checkId. */
    public synchronized void addMessage(String memberId, String doctorName, String content, int type, String checkId) {
        JsonObject m = new JsonObject();
        m.addProperty("doctorname", doctorName);
        m.addProperty("content", content);
        m.addProperty("sendtime", System.currentTimeMillis());
        m.addProperty("messagetype", type);
        m.addProperty("checkid", checkId);
        messages.computeIfAbsent(memberId, k -> new ArrayList<>()).add(m);
    }

    // ---------------------------------------------------------------- dispatch

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath().replaceAll("/{2,}", "/");
            Call call = new Call();
            parseQuery(ex.getRequestURI().getRawQuery(), call.params);
            byte[] body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/form-data")) {
                parseMultipart(body, type, call);
            } else if (body.length > 0) {
                parseQuery(new String(body, StandardCharsets.UTF_8), call.params);
            }
            synchronized (this) {
                if (path.equals("/hsb/auth.getAccessToken")) {
                    send(ex, 200, "application/json", accessToken(call));
                } else if (path.equals("/hsb/sizhen.do")) {
                    String page = page(ex.getRequestURI().getRawQuery());
                    send(ex, page == null ? 404 : 200, "text/html", page == null ? "" : page);
                } else if (path.startsWith("/hsb/") && apis.containsKey(path.substring(5))) {
                    send(ex, 200, "application/json", api(apis.get(path.substring(5)), call));
                } else if (path.startsWith("/yrjk/") && apis.containsKey(path.substring(1))) {
                    send(ex, 200, "application/json", yueren(apis.get(path.substring(1)), call));
                } else if (path.equals("/app") || path.startsWith("/app/")) {
                    send(ex, 200, "text/html", html("H5首页", "<p>健康管理H5首页</p><p id=\"route\"></p>"
                            + "<script>document.getElementById('route').textContent=location.hash;</script>"));
                } else if (rawApis.containsKey(path.substring(1))) {
                    try {
                        send(ex, 200, "application/json", gson.toJson(rawApis.get(path.substring(1)).call(call)));
                    } catch (ApiException e) {
                        send(ex, 400, "text/plain", e.getMessage());
                    }
                } else if (files.containsKey(path.substring(1))) {
                    byte[] bytes = files.get(path.substring(1));
                    String mime = URLConnection.guessContentTypeFromName(path);
                    ex.getResponseHeaders().set("Content-Type", mime == null ? "application/octet-stream" : mime);
                    ex.sendResponseHeaders(200, bytes.length);
                    ex.getResponseBody().write(bytes);
                } else {
                    send(ex, 404, "text/plain", "not found: " + path);
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    private String api(Api api, Call call) {
        int code = 0;
        String message = "";
        Object data = null;
        Long expiry = tokens.get(call.param("api_token"));
        try {
            if (expiry == null) {
                throw new ApiException(CODE_TOKEN_INVALID, "api_token无效");
            }
            if (expiry < System.currentTimeMillis()) {
                tokens.remove(call.param("api_token"));
                throw new ApiException(CODE_TOKEN_EXPIRED, "api_token已过期");
            }
            data = api.call(call);
        } catch (ApiException e) {
            code = e.code;
            message = e.getMessage();
        }
        return envelope(code, message, data);
    }

    /** The questionnaire server's own envelope: {status (200 = done), recordset, exception}. */
    private String yueren(Api api, Call call) {
        JsonObject o = new JsonObject();
        try {
            o.add("recordset", gson.toJsonTree(api.call(call)));
            o.addProperty("status", 200);
        } catch (ApiException e) {
            o.addProperty("status", e.code);
            o.addProperty("exception", e.getMessage());
        }
        return gson.toJson(o);
    }

    private String envelope(int code, String message, Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        o.add("data", data == null ? null : gson.toJsonTree(data));
        return gson.toJson(o);
    }

    // ---------------------------------------------------------------- endpoints

    private String accessToken(Call call) {
        String time = call.param("_api_time");
        if (!API_KEY.equals(call.param("_api_key"))) {
            return envelope(CODE_FAIL, "api_key错误", "");
        }
        if (time == null || !time.matches("\\d+") || !md5(API_SECRET + time).equalsIgnoreCase(call.param("_api_secret"))) {
            return envelope(CODE_FAIL, "签名错误", "");
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, System.currentTimeMillis() + tokenLifetime);
        return envelope(0, "", token);
    }

    private Object sendMsg(Call call) throws ApiException {
        String type = call.param("type");
        if (!"login".equals(type) && !"friend".equals(type) && !"alter".equals(type)) {
            throw new ApiException(CODE_FAIL, "验证码类型错误");
        }
        String phone;
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            PrivateKey key = KeyFactory.getInstance("RSA")
                    .generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(PRIVATE_KEY)));
            cipher.init(Cipher.DECRYPT_MODE, key);
            phone = new String(cipher.doFinal(Base64.getMimeDecoder().decode(call.param("telephone"))),
                    StandardCharsets.UTF_8).trim();
        } catch (Exception e) {
            throw new ApiException(CODE_FAIL, "手机号码解密失败");
        }
        if (!phone.matches("1\\d{10}")) {
            throw new ApiException(CODE_FAIL, "手机号码格式错误");
        }
        if ("alter".equals(type) && phones.containsKey(phone)) {
            throw new ApiException(CODE_FAIL, "该手机号已注册");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone, code);
        smsInbox.computeIfAbsent(phone, k -> new ArrayList<>()).add(code);
        return "发送成功";
    }

    private Object login(Call call) throws ApiException {
        String phone = call.param("telephone");
        String code = call.param("sms_code");
        if (phone == null || !phone.matches("1\\d{10}")) {
            throw new ApiException(CODE_FAIL, "手机号码格式错误");
        }
        if (code == null || !code.equals(smsCodes.get(phone))) {
            throw new ApiException(CODE_FAIL, "验证码错误");
        }
        smsCodes.remove(phone);
        String id = phones.get(phone);
        boolean first = id == null;
        if (first) {
            id = String.valueOf(nextUserId++);
            JsonObject user = new JsonObject();
            user.addProperty("id", id);
            user.addProperty("phone", phone);
            user.addProperty("friendNum", 0);
            users.put(id, user);
            phones.put(phone, id);
        }
        JsonObject reply = users.get(id).deepCopy();
        reply.addProperty("isFirst", first ? 1 : 0);
        return reply;
    }

    private Object checkIdCard(Call call) throws ApiException {
        JsonObject user = member(call);
        String idcard = call.param("idcard");
        String name = call.param("name");
        if (idcard == null) {
            throw new ApiException(CODE_FAIL, "身份证号不能为空");
        }
        if (name == null) {
            throw new ApiException(CODE_FAIL, "姓名不能为空");
        }
        user.addProperty("idcard", idcard);
        user.addProperty("name", name);
        user.addProperty("nick", call.param("nick") == null ? name : call.param("nick"));
        if (idcard.length() == 18) {// 身份证：第7-14位出生日期，第17位奇数为男(1)、偶数为女(0)
            user.addProperty("sex", (idcard.charAt(16) - '0') % 2);
            try {
                user.addProperty("birthday", new SimpleDateFormat("yyyyMMdd", Locale.CHINA).parse(idcard.substring(6, 14)).getTime());
            } catch (ParseException e) {
                throw new ApiException(CODE_FAIL, "身份证号有误");
            }
        }
        return user;
    }

    private Object update(Call call) throws ApiException {
        JsonObject user = member(call);
        for (String key : new String[]{"height", "weight", "photo", "sex", "birthday"}) {
            if (call.param(key) != null) {
                user.addProperty(key, call.param(key));
            }
        }
        return "保存成功";
    }

    Object uploadImg(Call call) throws ApiException {
        if (call.files.isEmpty()) {
            throw new ApiException(CODE_FAIL, "没有收到文件");
        }
        JsonArray paths = new JsonArray();
        for (int i = 0; i < call.files.size(); i++) {
            String name = call.fileNames.get(i);
            int dot = name.lastIndexOf('.');
            String path = "upload/" + UUID.randomUUID() + (dot < 0 ? "" : name.substring(dot).toLowerCase());
            files.put(path, call.files.get(i));
            paths.add(path);
        }
        return paths;
    }

    private Object upgrade(Call call) {
        return versions.get(versions.size() - 1);
    }

    private Object sendHeartRate(Call call) throws ApiException {
        String memberId = member(call).get("id").getAsString();
        JsonObject reading = new JsonObject();
        try {
            reading.addProperty("heartRate", Integer.parseInt(call.param("heartRate")));
            reading.addProperty("type", Integer.parseInt(call.param("type")));
            String time = call.param("time");
            reading.addProperty("time", time == null ? System.currentTimeMillis() : Long.parseLong(time));
        } catch (NumberFormatException e) {
            throw new ApiException(CODE_FAIL, "心率数据错误");
        }
        reading.addProperty("idcard", call.param("idcard"));
        heartRates.computeIfAbsent(memberId, k -> new ArrayList<>()).add(reading);
        return "提交成功";
    }

    private Object homePageMsg(Call call) throws ApiException {
        List<JsonObject> list = messages.getOrDefault(member(call).get("id").getAsString(), new ArrayList<JsonObject>());
        JsonObject data = new JsonObject();
        if (!list.isEmpty()) {
            data.add("latestmsg", list.get(list.size() - 1));
        }
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i).get("messagetype").getAsInt() == 1) {
                JsonObject nocheck = new JsonObject();
                nocheck.addProperty("message", list.get(i).get("content").getAsString());
                nocheck.add("checkid", list.get(i).get("checkid"));
                data.add("nocheck", nocheck);
                break;
            }
        }
        return data;
    }

    JsonObject member(Call call) throws ApiException {
        JsonObject user = users.get(call.param("memberId", "id"));
        if (user == null) {
            throw new ApiException(CODE_FAIL, "用户不存在");
        }
        return user;
    }

    // ---------------------------------------------------------------- pages

    private String page(String query) {
        String name = query == null ? "" : query.split("&")[0];
        JsonObject current = versions.get(versions.size() - 1);
        if (name.equals("sleep")) {
            return bandApis.sleepPage(query);
        } else if (name.equals("index")) {
            return html("用户协议", "<h3>用户服务协议</h3><p>欢迎使用本健康管理服务。您在使用前应阅读并同意本协议。"
                    + "我们仅为向您提供健康监测与报告服务而收集您的手机号、身份证号及测量数据，未经您同意不会向第三方提供。</p>");
        } else if (name.equals("historyList")) {
            StringBuilder sb = new StringBuilder("<h3>历史版本</h3><ul>");
            for (int i = versions.size() - 1; i >= 0; i--) {
                JsonObject v = versions.get(i);
                sb.append("<li>").append(v.get("version").getAsString()).append(' ')
                        .append(v.get("msg").getAsString()).append("</li>");
            }
            return html("历史版本", sb.append("</ul>").toString());
        } else if (name.equals("downloadApp")) {
            String url = current.get("url").getAsString();
            return html("下载", "<h3>下载最新版本 " + current.get("version").getAsString() + "</h3>"
                    + (url.isEmpty() ? "<p>暂无安装包</p>" : "<p><a href=\"" + url + "\">点击下载</a></p>"));
        }
        return null;
    }

    static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>" + title + "</title></head><body>"
                + body + "</body></html>";
    }

    // ---------------------------------------------------------------- HTTP helpers

    private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + ";charset=UTF-8");
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void parseQuery(String query, Map<String, String> into) throws UnsupportedEncodingException {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?");
    private static final Pattern PART_NAME = Pattern.compile("[;\\s]name=\"([^\"]*)\"");
    private static final Pattern FILE_NAME = Pattern.compile("filename=\"([^\"]*)\"");

    private static void parseMultipart(byte[] body, String contentType, Call call) {
        Matcher m = BOUNDARY.matcher(contentType);
        if (!m.find()) {
            return;
        }
        byte[] delimiter = ("--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length + 2;          // after the delimiter and its CRLF (or "--")
            int next = indexOf(body, delimiter, start);
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (next < 0 || headerEnd < 0 || headerEnd > next) {
                break;
            }
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headerEnd + 4, next - 2);
            Matcher file = FILE_NAME.matcher(headers);
            Matcher name = PART_NAME.matcher(headers);
            if (file.find()) {
                call.fileNames.add(file.group(1));
                call.files.add(content);
            } else if (name.find()) {
                call.params.put(name.group(1), new String(content, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
