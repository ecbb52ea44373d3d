/*
 * Stand-in for the app's REST server (not available): serves the paths of rest/AccountingApi.java
 * relative to the base URL, the PUT of rest/SignedUploadApi.java at the URL that "presigned" hands
 * out, and the images at <base>/<uuid>/<fileName> (the image address of ViewTransactionActivity).
 * Everything is kept in memory. Sign-in is not rebuilt: the OTP is printed on this console instead
 * of being sent by SMS. PDFs are built with PDFBox from the posted report.
 * System properties: stub.port (8089, 0 = any free port), stub.pageSize (50), stub.price,
 * stub.contact, stub.message (answered by "pricing").
 */
package com.velrotix.accounting.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType1Font;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.UUID;

public final class StubServer {
    private static final Gson GSON = new GsonBuilder().serializeNulls().create();
    private static final int PAGE_SIZE = Integer.getInteger("stub.pageSize", 50);

    private static final class User {
        String id, uuid, mobile, storeName = "";
        boolean verified;
        final TreeMap<Long, JsonObject> transactions = new TreeMap<>();
    }

    private record Image(String contentType, byte[] bytes) {
    }

    private final HttpServer server;
    private final SecureRandom random = new SecureRandom();
    // Users by the mobile number as otp/verify receive it ("+91...").
    private final Map<String, User> users = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, User> tokens = new HashMap<>();
    private final Map<String, User> refreshTokens = new HashMap<>();
    // "<uuid>/<fileName>" that presigned handed out, and the images PUT there.
    private final Set<String> signed = new HashSet<>();
    private final Map<String, Image> images = new HashMap<>();

    private StubServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (RuntimeException e) {
                // A body or query not shaped like the app's models.
                e.printStackTrace();
                send(exchange, 400, failure(String.valueOf(e)));
            } finally {
                exchange.close();
            }
        });
        server.start();
    }

    public static StubServer start(int port) throws IOException {
        return new StubServer(port);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The last OTP issued for this number, as the console shows it. */
    public synchronized String codeFor(String mobile) {
        return codes.get(mobile);
    }

    public static void main(String[] args) throws IOException {
        StubServer stub = start(Integer.getInteger("stub.port", 8089));
        System.out.println("Stub server listening on http://127.0.0.1:" + stub.port() + "/");
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath().substring(1);
        byte[] body = ex.getRequestBody().readAllBytes();
        if (method.equals("PUT") && path.startsWith("upload/")) {
            String key = path.substring("upload/".length());
            if (!signed.contains(key)) {
                send(ex, 404, failure("No signed URL for " + key));
                return;
            }
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            images.put(key, new Image(type == null ? "image/jpeg" : type, body));
            send(ex, 200, new byte[0], null);
            return;
        }
        String route = method + " " + path;
        switch (route) {
            case "GET pricing":
                send(ex, 200, map("status", "Success", "price", System.getProperty("stub.price", "999"),
                        "contact", System.getProperty("stub.contact", "911234567890"),
                        "message", System.getProperty("stub.message", "I would like to upgrade")));
                return;
            case "POST otp": {
                String mobile = json(body).get("mobile").getAsString();
                User user = users.computeIfAbsent(mobile, m -> newUser(m));
                String code = String.format("%06d", random.nextInt(1_000_000));
                codes.put(mobile, code);
                System.out.println("OTP for " + mobile + ": " + code);
                send(ex, 200, map("status", "Success", "storeDetailsPresent", !user.storeName.isEmpty()));
                return;
            }
            case "POST verify": {
                JsonObject req = json(body);
                String mobile = req.get("mobile").getAsString();
                String code = codes.get(mobile);
                if (code == null || !code.equals(req.get("otp").getAsString())) {
                    send(ex, 400, failure("Wrong OTP"));
                    return;
                }
                User user = users.get(mobile);
                boolean firstRun = !user.verified;
                user.verified = true;
                String refreshToken = newToken();
                refreshTokens.put(refreshToken, user);
                send(ex, 200, map("refreshToken", refreshToken, "storeName", user.storeName, "paymentStatus", false,
                        "firstRun", firstRun, "token", issueToken(user), "id", user.id, "uuid", user.uuid));
                return;
            }
            case "POST refresh": {
                JsonObject req = json(body);
                String refreshToken = req.get("refreshToken").getAsString();
                User user = refreshTokens.get(refreshToken);
                // mobile arrives as Long.parseLong of the number ("+91..." -> 91...).
                if (user == null || Long.parseLong(user.mobile.replaceAll("\\D", "")) != req.get("mobile").getAsLong()) {
                    send(ex, 401, failure("Unknown refresh token"));
                    return;
                }
                send(ex, 200, map("token", issueToken(user), "status", "Success", "refreshToken", refreshToken,
                        "paymentStatus", false));
                return;
            }
        }
        if (method.equals("GET") && path.split("/").length == 2) {
            Image image = images.get(path);
            if (image == null) {
                send(ex, 404, failure("No image " + path));
            } else {
                send(ex, 200, image.bytes(), image.contentType());
            }
            return;
        }
        if (!Set.of("GET data", "POST presigned", "POST transaction", "POST delete", "POST pdf", "POST user").contains(route)) {
            send(ex, 404, failure("No route " + route));
            return;
        }
        String token = ex.getRequestHeaders().getFirst("Authorization");
        User user = token == null ? null : tokens.get(token);
        if (user == null) {
            send(ex, 401, failure("Unauthorized"));
            return;
        }
        switch (route) {
            case "GET data": {
                Map<String, String> query = query(ex.getRequestURI().getRawQuery());
                long cursor = Long.parseLong(query.getOrDefault("lastTransactionId", "-1"));
                // latestTransactionId is the newest id the device already holds: start after it too.
                long after = Math.max(cursor, Long.parseLong(query.getOrDefault("latestTransactionId", "-1")));
                SortedMap<Long, JsonObject> rest = user.transactions.tailMap(after, false);
                List<JsonObject> page = new ArrayList<>(rest.values()).subList(0, Math.min(PAGE_SIZE, rest.size()));
                long last = page.isEmpty() ? Math.max(cursor, 0) : page.get(page.size() - 1).get("transaction_id").getAsLong();
                send(ex, 200, map("transactions", page,
                        "isMoreAvailable", map("status", rest.size() > PAGE_SIZE, "lastTransactionId", (int) last)));
                return;
            }
            case "POST presigned": {
                JsonObject req = json(body);
                String fileName = req.get("fileName").getAsString();
                String key = user.uuid + "/" + fileName;
                signed.add(key);
                send(ex, 200, map("status", "Success", "url", "http://127.0.0.1:" + port() + "/upload/" + key,
                        "fileName", fileName, "fileType", req.get("fileType").getAsString()));
                return;
            }
            case "POST transaction": {
                JsonObject item = json(body);
                user.transactions.put(item.get("transaction_id").getAsLong(), item);
                send(ex, 200, success());
                return;
            }
            case "POST delete":
                user.transactions.remove(json(body).get("id").getAsLong());
                send(ex, 200, success());
                return;
            case "POST user": {
                JsonElement storeName = json(body).get("storeName");
                user.storeName = storeName == null || storeName.isJsonNull() ? "" : storeName.getAsString();
                send(ex, 200, success());
                return;
            }
            default: {
                JsonObject report = json(body);
                List<String> lines = reportLines(report);
                if (lines == null) {
                    send(ex, 400, failure("Unknown reportType " + report.get("reportType")));
                    return;
                }
                send(ex, 200, map("base64Data", Base64.getEncoder().encodeToString(pdf(lines))));
            }
        }
    }

    private User newUser(String mobile) {
        User user = new User();
        user.id = String.valueOf(users.size() + 1);
        user.uuid = UUID.randomUUID().toString();
        user.mobile = mobile;
        return user;
    }

    private String newToken() {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    private String issueToken(User user) {
        String token = newToken();
        tokens.put(token, user);
        return token;
    }

    /** The text lines of a PdfReportData, CustomerCreditPdfData or PurchasePdfData; null for other kinds. */
    private static List<String> reportLines(JsonObject r) {
        List<String> lines = new ArrayList<>();
        switch (str(r, "reportType")) {
            case "PROFIT_REPORT":
                addAll(lines, str(r, "title"), str(r, "subTitle"), str(r, "storeName"), "");
                figures(lines, r, "Sale", "sale", "Purchase", "purchase", "Expense", "expense",
                        "Gross profit", "grossProfit", "Net profit", "netProfit");
                rows(lines, r, "Purchases", "purchaseList", "name", "amount");
                rows(lines, r, "Expenses", "expenseList", "name", "amount");
                return lines;
            case "CUSTOMER_CREDIT_REPORT":
                addAll(lines, str(r, "title"), str(r, "fromDate") + " - " + str(r, "toDate"), str(r, "storeName"), "");
                figures(lines, r, "Customer", "customerName", "Total credit", "totalCredit", "Total payment", "totalPayment",
                        "Old balance", "oldBalance", "Pending amount", "pendingAmount");
                rows(lines, r, "Entries", "creditList", "date", "customerName", "type", "amount");
                return lines;
            case "PURCHASE_REPORT":
                addAll(lines, str(r, "title"), str(r, "fromDate") + " - " + str(r, "toDate"), str(r, "storeName"), "");
                figures(lines, r, "Vendor", "vendorName", "Total purchase", "totalPurchase", "Total payment", "totalPayment",
                        "Old balance", "oldBalance", "Pending amount", "pendingAmount");
                rows(lines, r, "Entries", "purchaseList", "date", "vendorName", "type", "amount");
                return lines;
            default:
                return null;
        }
    }

    private static void addAll(List<String> lines, String... texts) {
        lines.addAll(List.of(texts));
    }

    private static void figures(List<String> lines, JsonObject r, String... labelsAndKeys) {
        for (int i = 0; i < labelsAndKeys.length; i += 2) {
            lines.add(labelsAndKeys[i] + ": " + str(r, labelsAndKeys[i + 1]));
        }
    }

    private static void rows(List<String> lines, JsonObject r, String heading, String listKey, String... keys) {
        lines.add("");
        lines.add(heading);
        JsonElement list = r.get(listKey);
        if (list == null || !list.isJsonArray()) {
            return;
        }
        for (JsonElement row : list.getAsJsonArray()) {
            List<String> cells = new ArrayList<>();
            for (String key : keys) {
                cells.add(str(row.getAsJsonObject(), key));
            }
            lines.add(String.join("    ", cells));
        }
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    /** A4 pages, the first line (the title) in bold; characters the standard fonts lack print as '?'. */
    private static byte[] pdf(List<String> lines) throws IOException {
        try (PDDocument doc = new PDDocument()) {
            PDPageContentStream out = null;
            float y = 0;
            for (int i = 0; i < lines.size(); i++) {
                if (out == null || y < 50) {
                    if (out != null) {
                        out.close();
                    }
                    PDPage page = new PDPage(PDRectangle.A4);
                    doc.addPage(page);
                    out = new PDPageContentStream(doc, page);
                    y = page.getMediaBox().getHeight() - 60;
                }
                PDFont font = i == 0 ? PDType1Font.HELVETICA_BOLD : PDType1Font.HELVETICA;
                out.beginText();
                out.setFont(font, i == 0 ? 16 : 11);
                out.newLineAtOffset(50, y);
                out.showText(encodable(font, lines.get(i)));
                out.endText();
                y -= i == 0 ? 24 : 16;
            }
            out.close();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            doc.save(bytes);
            return bytes.toByteArray();
        }
    }

    private static String encodable(PDFont font, String text) {
        StringBuilder b = new StringBuilder();
        text.codePoints().forEach(cp -> {
            String c = new String(Character.toChars(cp));
            try {
                font.encode(c);
                b.append(c);
            } catch (IllegalArgumentException | IOException e) {
                b.append('?');
            }
        });
        return b.toString();
    }

    private static JsonObject json(byte[] body) {
        return JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                q.put(kv[0], kv.length > 1 ? kv[1] : "");
            }
        }
        return q;
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return m;
    }

    private static Map<String, Object> success() {
        return map("status", "Success", "error", List.of());
    }

    private static Map<String, Object> failure(String error) {
        return map("status", "Failure", "error", List.of(error));
    }

    private static void send(HttpExchange ex, int code, Object json) throws IOException {
        send(ex, code, GSON.toJson(json).getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
    }

    private static void send(HttpExchange ex, int code, byte[] bytes, String contentType) throws IOException {
        if (contentType != null) {
            ex.getResponseHeaders().set("Content-Type", contentType);
        }
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
