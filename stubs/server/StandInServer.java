/*
 * Stand-in for the app maker's HTTP servers, which cannot be reached here:
 *   - pay.example:8108            billing: VIP checks, WeChat Pay and Alipay order create and query
 *   - shop.example:8108           order records (POST /orders, PUT /orders/orderNo/{no})
 *   - service.example:8108        the device's order list and user accounts
 *   - backup-server.example:8108  backup logs
 *   - vendor.example              the HuaweiBackup.apk download
 * It listens on 127.0.0.1:8108 only. StandInClient sends the app's requests for those hosts here
 * and keeps the original host in the Host header; each host has its own paths below.
 *
 * Billing always answers "unpaid". Only a test's own call to markPaid(outTradeNo) turns an order's
 * query answer into "paid"; no URL, setting or date can. Order records and users are kept in memory.
 * Membership (VIP checks, the members list) and the device's order list come from the stored orders
 * that markPaid marked, as the maker's server answers from its paid orders.
 * The "sign" and "key" query parameters are ignored.
 */
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StandInServer {
    /** 8108, or the standin.port system property, so that two checkouts can run their tests at once. */
    public static final int PORT = Integer.getInteger("standin.port", 8108);
    /** Size of the made-up HuaweiBackup.apk (the app skips the download only at 7701044 bytes). */
    public static final int APK_SIZE = 256 * 1024;

    private static final String JSON_TYPE = "application/json; charset=utf-8";

    private final HttpServer http;
    private final ExecutorService executor;
    private final byte[] apk = new byte[APK_SIZE];

    private final Set<String> paid = new HashSet<>();
    private final List<JSONObject> orders = new ArrayList<>();
    private final Map<String, JSONObject> users = new LinkedHashMap<>();
    private final List<JSONObject> backupLogs = new ArrayList<>();
    private final List<JSONObject> backupSuccesses = new ArrayList<>();
    private final List<JSONObject> payRequests = new ArrayList<>();

    private StandInServer() throws IOException {
        for (int i = 0; i < apk.length; i++) {
            apk[i] = (byte) i;
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        executor = Executors.newCachedThreadPool();
        http.setExecutor(executor);
        http.createContext("/", this::handle);
    }

    /** Starts a new server on 127.0.0.1:8108. */
    public static StandInServer start() throws IOException {
        StandInServer server = new StandInServer();
        server.http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** Makes the order queries (WeChat and Alipay) answer "paid" for this order number. */
    public synchronized void markPaid(String outTradeNo) {
        paid.add(outTradeNo);
    }

    /** Order records as posted to shop.example (payTime unchanged); unbound ones have isDel "1". */
    public synchronized List<JSONObject> orders() {
        return new ArrayList<>(orders);
    }

    /** User records as put to service.example /user, one per phoneId. */
    public synchronized List<JSONObject> users() {
        return new ArrayList<>(users.values());
    }

    public synchronized List<JSONObject> backupLogs() {
        return new ArrayList<>(backupLogs);
    }

    public synchronized List<JSONObject> backupSuccesses() {
        return new ArrayList<>(backupSuccesses);
    }

    /** Billing create-order calls: {"path", "query": {...}, "body"}. */
    public synchronized List<JSONObject> payRequests() {
        return new ArrayList<>(payRequests);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String host = ex.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase();
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath();
            String[] seg = path.replaceFirst("^/", "").split("/");
            Map<String, String> query = query(ex.getRequestURI().getRawQuery());
            String body = readBody(ex.getRequestBody());

            switch (host) {
                case "pay.example":
                    billing(ex, seg, path, query, body);
                    break;
                case "shop.example":
                    shop(ex, method, seg, body);
                    break;
                case "service.example":
                    service(ex, method, seg, body);
                    break;
                case "backup-server.example":
                    backup(ex, method, path, body);
                    break;
                case "vendor.example":
                    vendor(ex, method, path);
                    break;
                default:
                    notFound(ex);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    // pay.example: every known call answers 200.
    private void billing(HttpExchange ex, String[] seg, String path, Map<String, String> query,
                         String body) throws IOException {
        String outTradeNo = query.get("outTradeNo");
        switch (path) {
            case "/orders/allvipmembers":
                sendJson(ex, data(vipOrdersOf(query.getOrDefault("phoneId", ""), null)));
                return;
            case "/v1/weixin/apppay.json": {
                logPay(path, query, body);
                String tradeType = query.getOrDefault("tradeType", "");
                JSONObject answer = new JSONObject(true);
                answer.put("appid", "wxstandin");
                answer.put("partnerid", "1900000000");
                answer.put("prepayid", "wx_standin_" + outTradeNo);
                answer.put("package", "Sign=WXPay");
                answer.put("noncestr", "standin" + System.nanoTime());
                answer.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
                answer.put("sign", "standin");
                answer.put("tradetype", tradeType);
                answer.put("extdata", body);
                if ("NATIVE".equals(tradeType)) {
                    answer.put("codeurl", "weixin://wxpay/bizpayurl?pr=standin_" + outTradeNo);
                }
                sendJson(ex, answer.toJSONString());
                return;
            }
            case "/v1/weixin/orderquery.json":
                sendJson(ex, "{\"trade_state\":\"" + (isPaid(outTradeNo) ? "SUCCESS" : "NOTPAY") + "\"}");
                return;
            case "/v1/alipay/apppay.json":
                logPay(path, query, body);
                sendJson(ex, JSON.toJSONString(Map.of("orderstr",
                        "app_id=standin&method=alipay.trade.app.pay&out_trade_no=" + outTradeNo)));
                return;
            case "/v1/alipay/appscannerpay.json":
                logPay(path, query, body);
                sendJson(ex, JSON.toJSONString(Map.of("aliqrstr",
                        "https://qr.alipay.com/standin_" + outTradeNo)));
                return;
            case "/v1/alipay/orderquery.json":
                sendJson(ex, "{\"payStatus\":\"" + (isPaid(outTradeNo) ? "TRADE_SUCCESS" : "WAIT_BUYER_PAY") + "\"}");
                return;
            default:
        }
        // GET /orders/{phoneId}/{mime}/20: a paid, unexpired order of that mime; POST /orders/{phoneId}/20: false.
        if (seg[0].equals("orders") && (seg.length == 4 || seg.length == 3)) {
            sendJson(ex, String.valueOf(seg.length == 4 && !vipOrdersOf(seg[1], seg[2]).isEmpty()));
            return;
        }
        notFound(ex);
    }

    // shop.example: order records.
    private void shop(HttpExchange ex, String method, String[] seg, String body) throws IOException {
        if (method.equals("POST") && seg.length == 1 && seg[0].equals("orders")) {
            JSONObject order = parse(body);
            synchronized (this) {
                String no = order.getString("orderNo");
                orders.removeIf(o -> no != null && no.equals(o.getString("orderNo")));
                orders.add(order);
            }
            sendJson(ex, "true");
        } else if (method.equals("PUT") && seg.length == 3 && seg[0].equals("orders")
                && seg[1].equals("orderNo")) {
            sendJson(ex, String.valueOf(findOrder(seg[2]) != null));
        } else {
            notFound(ex);
        }
    }

    // service.example: the device's order list and user accounts.
    private void service(HttpExchange ex, String method, String[] seg, String body) throws IOException {
        if (method.equals("GET") && seg.length == 5 && seg[0].equals("orders")
                && seg[1].equals("field") && seg[2].equals("phoneId")) {
            sendJson(ex, data(ordersOf(seg[3])));
        } else if (method.equals("PUT") && seg.length == 5 && seg[0].equals("orders")
                && seg[1].equals("phoneId") && seg[3].equals("apkId")) {
            unbind(seg[2], seg[4]);
            sendJson(ex, "true");
        } else if (method.equals("GET") && seg.length == 4 && seg[0].equals("user")
                && seg[1].equals("condition1")) {
            sendJson(ex, data(usersOf(seg[2])));
        } else if (method.equals("PUT") && seg.length == 1 && seg[0].equals("user")) {
            JSONObject user = parse(body);
            synchronized (this) {
                users.put(user.getString("phoneId"), user);
            }
            sendJson(ex, "true");
        } else {
            notFound(ex);
        }
    }

    // backup-server.example: logs; the app ignores the answer.
    private void backup(HttpExchange ex, String method, String path, String body) throws IOException {
        if (!method.equals("POST")) {
            notFound(ex);
            return;
        }
        if (path.equals("/backuplog")) {
            synchronized (this) {
                backupLogs.add(parse(body));
            }
            sendJson(ex, "true");
        } else if (path.equals("/backupsuccess")) {
            synchronized (this) {
                backupSuccesses.add(parse(body));
            }
            sendJson(ex, "true");
        } else {
            notFound(ex);
        }
    }

    // vendor.example: the backup app download.
    private void vendor(HttpExchange ex, String method, String path) throws IOException {
        if (method.equals("GET") && path.equals("/upload/apk/backup/HuaweiBackup.apk")) {
            ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
            ex.sendResponseHeaders(200, apk.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(apk);
            }
        } else {
            notFound(ex);
        }
    }

    private synchronized boolean isPaid(String outTradeNo) {
        return outTradeNo != null && paid.contains(outTradeNo);
    }

    private synchronized void logPay(String path, Map<String, String> query, String body) {
        JSONObject call = new JSONObject(true);
        call.put("path", path);
        call.put("query", new JSONObject(new LinkedHashMap<>(query)));
        call.put("body", body);
        payRequests.add(call);
    }

    private synchronized JSONObject findOrder(String orderNo) {
        for (JSONObject order : orders) {
            if (orderNo.equals(order.getString("orderNo"))) {
                return order;
            }
        }
        return null;
    }

    /** The device's paid orders that are not deleted, payTime and vipTime as epoch milliseconds (strings). */
    private synchronized List<JSONObject> ordersOf(String phoneId) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject order : orders) {
            if (phoneId.equals(order.getString("phoneId")) && !"1".equals(order.getString("isDel"))
                    && isPaid(order.getString("orderNo"))) {
                JSONObject copy = order.clone();
                copy.put("payTime", epochMillis(order.getString("payTime")));
                copy.put("vipTime", epochMillis(order.getString("vipTime")));
                list.add(copy);
            }
        }
        return list;
    }

    /** Those of the device's paid orders (of this mimeType, or any when null) whose vipTime has not passed. */
    private synchronized List<JSONObject> vipOrdersOf(String phoneId, String mimeType) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject order : ordersOf(phoneId)) {
            String vipTime = order.getString("vipTime");
            if ((mimeType == null || mimeType.equals(order.getString("mimeType"))) && vipTime != null
                    && vipTime.matches("\\d+") && Long.parseLong(vipTime) > System.currentTimeMillis()) {
                list.add(order);
            }
        }
        return list;
    }

    /** Logging out unbinds the device's orders: they are marked deleted and leave its list. */
    private synchronized void unbind(String phoneId, String apkId) {
        for (JSONObject order : orders) {
            if (phoneId.equals(order.getString("phoneId"))
                    && (order.get("apkId") == null || apkId.equals(order.getString("apkId")))) {
                order.put("isDel", "1");
            }
        }
    }

    /** Users of this phoneId that are not deleted (logging out sets isDel to 1). */
    private synchronized List<JSONObject> usersOf(String phoneId) {
        List<JSONObject> list = new ArrayList<>();
        JSONObject user = users.get(phoneId);
        if (user != null && !"1".equals(user.getString("isDel"))) {
            list.add(user);
        }
        return list;
    }

    /** "yyyy-MM-dd HH:mm:ss" (the app's local time) to epoch ms; numbers and others are kept. */
    private static String epochMillis(String payTime) {
        if (payTime == null || payTime.matches("\\d+")) {
            return payTime;
        }
        try {
            return String.valueOf(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(payTime).getTime());
        } catch (ParseException e) {
            return payTime;
        }
    }

    private static String data(List<JSONObject> list) {
        JSONObject answer = new JSONObject();
        answer.put("data", new JSONArray(new ArrayList<Object>(list)));
        return answer.toJSONString();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) {
                map.put(decode(pair), "");
            } else {
                map.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
            }
        }
        return map;
    }

    /** Percent-decodes a query part; "+" stays "+" (OkHttp sends a space as %20). */
    private static String decode(String s) {
        try {
            return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    private static JSONObject parse(String body) {
        JSONObject object = JSON.parseObject(body);
        if (object == null) {
            throw new IllegalArgumentException("expected a JSON object, got: " + body);
        }
        return object;
    }

    private static String readBody(InputStream in) throws IOException {
        return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }

    private static void notFound(HttpExchange ex) throws IOException {
        String text = "no stand-in for " + ex.getRequestMethod() + " "
                + ex.getRequestHeaders().getFirst("Host") + ex.getRequestURI();
        System.err.println("StandInServer: " + text);
        send(ex, 404, "text/plain; charset=utf-8", text);
    }

    private static void sendJson(HttpExchange ex, String json) throws IOException {
        send(ex, 200, JSON_TYPE, json);
    }

    private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
