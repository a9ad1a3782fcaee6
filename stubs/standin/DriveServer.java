// Stand-in for Google Drive's API end (outside the phone, not served here): a small HTTP server on
// this machine, at the app's drive_rootUrl setting, that takes the served Drive client's
// multipart upload (POST upload/drive/v3/files?uploadType=multipart, gzipped or not), keeps the
// file under its name with the Authorization header it came with, and answers the created file as JSON.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

public class DriveServer {

    private final HttpServer server;
    private final Map<String, byte[]> files = new LinkedHashMap<>();
    private String lastAuthorization;

    /** rootUrl: the app's drive_rootUrl, e.g. http://127.0.0.1:8712/ */
    public DriveServer(String rootUrl) throws IOException {
        URI uri = URI.create(rootUrl);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", uri.getPort()), 0);
        server.createContext(uri.getPath() + "upload/drive/v3/files", this::upload);
    }

    public DriveServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** The uploaded files by name, in the order they came. */
    public synchronized Map<String, byte[]> files() {
        return new LinkedHashMap<>(files);
    }

    public synchronized String lastAuthorization() {
        return lastAuthorization;
    }

    private void upload(HttpExchange exchange) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type == null ? "" : type);
        InputStream in = exchange.getRequestBody();
        // the client gzips what it sends unless told not to
        if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding")))
            in = new GZIPInputStream(in);
        byte[] body = readAll(in);
        // The uploadType query is never read, so a media or resumable upload has no multipart
        // boundary and gets a 400 here; Drive accepts both kinds.
        if (!exchange.getRequestMethod().equals("POST") || !boundary.find()) {
            respond(exchange, 400, "{\"error\":\"multipart upload expected\"}");
            return;
        }
        byte[][] parts = parts(body, ("--" + boundary.group(1)).getBytes(StandardCharsets.ISO_8859_1));
        if (parts.length < 2) {
            respond(exchange, 400, "{\"error\":\"metadata and content expected\"}");
            return;
        }
        Matcher name = Pattern.compile("\"name\"\\s*:\\s*\"([^\"]*)\"")
                .matcher(new String(parts[0], StandardCharsets.UTF_8));
        String fileName = name.find() ? name.group(1) : "untitled";
        String id;
        synchronized (this) {
            // Files are kept by name, so a second upload named report.txt replaces the first and,
            // with the map still at one entry, is answered id f1 again; Drive would keep both
            // under different ids.
            files.put(fileName, parts[1]);
            // The header is only recorded, never checked; Drive answers 401 to a missing or
            // invalid token.
            lastAuthorization = exchange.getRequestHeaders().getFirst("Authorization");
            id = "f" + files.size();
        }
        respond(exchange, 200, "{\"kind\":\"drive#file\",\"id\":\"" + id + "\",\"name\":\"" + fileName + "\"}");
    }

    /** The bodies (after their headers) of the parts between the boundary lines. */
    private static byte[][] parts(byte[] body, byte[] boundary) {
        java.util.List<byte[]> result = new java.util.ArrayList<>();
        int at = indexOf(body, boundary, 0);
        while (at >= 0) {
            int start = at + boundary.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-')
                break;
            int next = indexOf(body, boundary, start);
            if (next < 0)
                break;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headersEnd >= 0 && headersEnd < next) {
                int end = next;
                if (end >= 2 && body[end - 2] == '\r' && body[end - 1] == '\n')
                    end -= 2;
                result.add(Arrays.copyOfRange(body, headersEnd + 4, end));
            }
            at = next;
        }
        return result.toArray(new byte[0][]);
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++)
                if (data[i + j] != pattern[j])
                    continue outer;
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        int n;
        while ((n = in.read(b)) > 0)
            buf.write(b, 0, n);
        return buf.toByteArray();
    }

    private static void respond(HttpExchange exchange, int code, String json) throws IOException {
        byte[] out = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(code, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }
}
