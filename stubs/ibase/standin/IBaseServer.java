/*
 * Stand-in for the iBase server, which cannot be had here: a small HTTP server (JDK's built-in one)
 * with only the endpoints the app calls, answering from what it is sent and what it holds.
 *   GET  /ibase/AuthenticateServlet?USER=&PASSWORD=<sha256 hex>&action=MELOGIN  {"status":true|false}
 *   POST /ibase/WebITMDocumentHandlerServlet ACTION=STORE_ANNOT_DATA, DOC_ID, ANNOT_DATA   stores it
 *   POST /ibase/WebITMDocumentHandlerServlet ACTION=GET_ANNOT_DATA, DOC_ID   {"<DOC_ID>":[<stored>...]}
 *   POST /ibase/rest/E12ExtService/updateSignStatus ACTION_CODE, XML_STRING, UUID, DATA_FORMAT
 *   POST /ibase/rest/E12ExtService/getAppSurvey USER_ID, APP_ID, EASE_USE, FUNC_COVERED, PERFORMANCE, FEEDBACK
 *   GET  /ibase/speedtest/testimage.png   a PNG of a few hundred kilobytes, made at start
 *   POST /user   multipart upload (field "file"), the files AutoSyncService sends
 * Start: java -cp target/classes ibase.standin.IBaseServer <port> <user>:<password> ...
 */
package ibase.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class IBaseServer {

    /** user name to the SHA-256 hex of the password */
    private final Map<String, String> users = new LinkedHashMap<>();
    public final Map<String, List<String>> annotations = Collections.synchronizedMap(new LinkedHashMap<>());
    public final List<Map<String, String>> signStatuses = Collections.synchronizedList(new ArrayList<>());
    public final List<Map<String, String>> surveys = Collections.synchronizedList(new ArrayList<>());
    public final Map<String, byte[]> uploads = Collections.synchronizedMap(new LinkedHashMap<>());
    private final byte[] testImage;
    private HttpServer server;

    public IBaseServer(Map<String, String> usersAndPasswords) throws IOException {
        for (Map.Entry<String, String> user : usersAndPasswords.entrySet())
            users.put(user.getKey(), sha256(user.getValue()));
        BufferedImage image = new BufferedImage(320, 320, BufferedImage.TYPE_INT_RGB);
        Random random = new Random();
        for (int y = 0; y < image.getHeight(); y++)
            for (int x = 0; x < image.getWidth(); x++)
                image.setRGB(x, y, random.nextInt(0x1000000));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        testImage = png.toByteArray();
    }

    /** starts on loopback at port (0: a free one) and gives the port */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/ibase/AuthenticateServlet", ex -> {
            Map<String, String> q = params(ex);
            boolean ok = q.get("USER") != null && q.get("PASSWORD") != null
                    && q.get("PASSWORD").equalsIgnoreCase(users.get(q.get("USER")));
            reply(ex, 200, "{\"status\":" + ok + "}");
        });
        server.createContext("/ibase/WebITMDocumentHandlerServlet", ex -> {
            Map<String, String> q = params(ex);
            String docId = q.get("DOC_ID");
            if (docId == null) {
                reply(ex, 400, "{\"status\":false,\"message\":\"DOC_ID missing\"}");
            } else if ("STORE_ANNOT_DATA".equals(q.get("ACTION")) && q.get("ANNOT_DATA") != null) {
                annotations.computeIfAbsent(docId, k -> new ArrayList<>()).add(q.get("ANNOT_DATA"));
                reply(ex, 200, "{\"status\":true,\"message\":\"Annotation saved\"}");
            } else if ("GET_ANNOT_DATA".equals(q.get("ACTION"))) {
                List<String> stored = annotations.get(docId);
                reply(ex, 200, stored == null ? "No Annotation Data Found"
                        : "{\"" + docId + "\":[" + String.join(",", stored) + "]}");
            } else {
                reply(ex, 400, "{\"status\":false,\"message\":\"unknown ACTION\"}");
            }
        });
        server.createContext("/ibase/rest/E12ExtService/updateSignStatus", ex -> {
            Map<String, String> q = params(ex);
            if (!q.keySet().containsAll(List.of("ACTION_CODE", "XML_STRING", "UUID", "DATA_FORMAT"))) {
                reply(ex, 200, "{\"result\":\"failure\",\"message\":\"missing parameter\"}");
                return;
            }
            Matcher status = Pattern.compile("<status>(.*?)</status>").matcher(q.get("XML_STRING"));
            q.put("status", status.find() ? status.group(1) : "");
            signStatuses.add(q);
            reply(ex, 200, "{\"result\":\"success\",\"UUID\":\"" + q.get("UUID") + "\"}");
        });
        server.createContext("/ibase/rest/E12ExtService/getAppSurvey", ex -> {
            Map<String, String> q = params(ex);
            if (q.get("USER_ID") == null || q.get("USER_ID").isEmpty() || q.get("EASE_USE") == null) {
                reply(ex, 200, "{\"result\":\"failure\",\"message\":\"USER_ID and ratings are required\"}");
                return;
            }
            surveys.add(q);
            reply(ex, 200, "{\"result\":\"success\",\"message\":\"Survey " + surveys.size() + " recorded\"}");
        });
        server.createContext("/ibase/speedtest/testimage.png", ex -> {
            ex.getResponseHeaders().set("Content-Type", "image/png");
            ex.sendResponseHeaders(200, testImage.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(testImage);
            }
        });
        server.createContext("/user", ex -> {
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            Matcher boundary = Pattern.compile("boundary=([^;]+)").matcher(type == null ? "" : type);
            String text = new String(body, StandardCharsets.ISO_8859_1);
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"[^\\r]*\\r\\n(?:[^\\r]+\\r\\n)*\\r\\n").matcher(text);
            if (!boundary.find() || !file.find()) {
                reply(ex, 400, "{\"result\":\"failure\",\"message\":\"no file\"}");
                return;
            }
            int end = text.indexOf("\r\n--" + boundary.group(1), file.end());
            uploads.put(file.group(1), text.substring(file.end(), end).getBytes(StandardCharsets.ISO_8859_1));
            reply(ex, 200, "{\"result\":\"success\",\"file\":\"" + file.group(1) + "\"}");
        });
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        String query = ex.getRequestURI().getRawQuery();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String form : new String[]{query, body}) {
            if (form == null || form.isEmpty())
                continue;
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0)
                    params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static void reply(HttpExchange ex, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static String sha256(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)))
                hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) throws IOException {
        Map<String, String> users = new LinkedHashMap<>();
        for (int i = 1; i < args.length; i++)
            users.put(args[i].split(":", 2)[0], args[i].split(":", 2)[1]);
        int port = new IBaseServer(users).start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("iBase stand-in listening on http://localhost:" + port);
    }
}
