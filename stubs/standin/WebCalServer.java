// Stand-in for the web calendar server (outside the phone, not served here): a small HTTP server
// on this machine, at the app's webCal_serverUrl setting, that keeps what the app sends and
// answers from it. Scripts: gsd.php (cgae, cop: registers a calendar, answers its directory "sd"),
// ucd.php (company data), ugd.php (grid "gd"), chp.php (ncop: new password digest); all but gsd.php
// need the calendar's directory "cosd" and password digest "cop". Values come as the app's
// RequestSigner makes them (the millisecond, a space, the value; Base64, a dot, its SHA-256); the
// answer is "name=value" lines, "rc=0" when done.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

public class WebCalServer {

    private final HttpServer server;
    private final Map<String, Map<String, String>> calendars = new HashMap<>();
    private int nextDir = 100001;

    /** baseUrl: the app's webCal_serverUrl, e.g. http://127.0.0.1:8711/bin/ */
    public WebCalServer(String baseUrl) throws IOException {
        URI uri = URI.create(baseUrl);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", uri.getPort()), 0);
        server.createContext(uri.getPath(), this::handle);
    }

    public WebCalServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** What the calendar of this directory holds: "cop" and the values last sent, or null. */
    public synchronized Map<String, String> calendar(String dir) {
        return calendars.get(dir);
    }

    /** Makes a calendar with this password digest, as gsd.php does; returns its directory. */
    public synchronized String register(String passDigest) {
        String dir = "" + nextDir++;
        Map<String, String> cal = new HashMap<>();
        cal.put("cop", passDigest);
        calendars.put(dir, cal);
        return dir;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String script = exchange.getRequestURI().getPath();
        script = script.substring(script.lastIndexOf('/') + 1);
        Map<String, String> params = new HashMap<>();
        String answer;
        if (!parse(exchange.getRequestURI().getRawQuery(), params) || !parse(readBody(exchange), params))
            answer = "rc=2";
        else
            answer = answer(script, params);
        byte[] out = (answer + "\n").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private synchronized String answer(String script, Map<String, String> p) {
        if (script.equals("gsd.php")) {
            if (isEmpty(p.get("cgae")) || isEmpty(p.get("cop")))
                return "rc=4";
            String dir = register(p.get("cop"));
            calendars.get(dir).put("cgae", p.get("cgae"));
            return "rc=0\nsd=" + dir;
        }
        Map<String, String> cal = calendars.get(p.get("cosd"));
        if (cal == null || !cal.get("cop").equals(p.get("cop")))
            return "rc=1";
        switch (script) {
            case "chp.php":
                if (isEmpty(p.get("ncop")))
                    return "rc=4";
                cal.put("cop", p.get("ncop"));
                return "rc=0";
            case "ucd.php":
            case "ugd.php":
                for (Map.Entry<String, String> e : p.entrySet())
                    if (!e.getKey().equals("cop") && !e.getKey().equals("cosd"))
                        cal.put(e.getKey(), e.getValue());
                return "rc=0";
            default:
                return "rc=3";
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static String readBody(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        int n;
        while ((n = in.read(b)) > 0)
            buf.write(b, 0, n);
        return buf.toString(StandardCharsets.UTF_8);
    }

    /** Reads name=value pairs into params; false when a value's seal does not hold. */
    private static boolean parse(String form, Map<String, String> params) {
        if (form == null || form.isEmpty())
            return true;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0)
                continue;
            String sealed = URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            int dot = sealed.indexOf('.');
            if (dot < 0)
                return false;
            byte[] data = Base64.getUrlDecoder().decode(sealed.substring(0, dot));
            byte[] digest = Base64.getUrlDecoder().decode(sealed.substring(dot + 1));
            try {
                if (!Arrays.equals(digest, MessageDigest.getInstance("SHA-256").digest(data)))
                    return false;
            } catch (Exception e) {
                return false;
            }
            String value = new String(data, StandardCharsets.UTF_8);
            // drop the leading millisecond
            params.put(pair.substring(0, eq), value.substring(value.indexOf(' ') + 1));
        }
        return true;
    }
}
