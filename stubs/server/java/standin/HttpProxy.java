// Stand-in for the network between the app and its hosts: the HTTP proxy port that the app's JVM
// proxy settings point at. It answers each request itself by the request's host (the two cameras,
// the app-update server), refuses the licence server and every other host, and forwards nothing.
package standin;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

final class HttpProxy {

    static final class Request {
        String method, host, path, query = "";
        int port = 80;
        final Map<String, String> headers = new HashMap<>();
        final Map<String, String> params = new HashMap<>();
        byte[] body = new byte[0];

        String param(String name) {
            return params.get(name);
        }
    }

    static final class Response {
        final int code;
        final String type;
        final byte[] body;
        /** A file sent as the body instead, streamed: clips can be larger than memory. */
        Path file;

        Response(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }

        static Response json(String s) {
            return new Response(200, "application/json; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
        }

        static Response xml(String s) {
            return new Response(200, "text/xml; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
        }

        static Response error(int code, String msg) {
            return new Response(code, "text/plain; charset=utf-8", msg.getBytes(StandardCharsets.UTF_8));
        }
    }

    static void handle(Socket s, CameraStandIn cam) {
        try (s) {
            s.setSoTimeout(60000);
            InputStream in = new BufferedInputStream(s.getInputStream());
            String head = readHead(in);
            if (head == null) return;
            String[] lines = head.split("\r\n");
            String[] start = lines[0].split(" ");
            if (start.length < 3) return;
            Request req = new Request();
            req.method = start[0];
            for (int i = 1; i < lines.length; i++) {
                int c = lines[i].indexOf(':');
                if (c > 0) req.headers.put(lines[i].substring(0, c).trim().toLowerCase(Locale.ROOT), lines[i].substring(c + 1).trim());
            }
            Response res;
            if (req.method.equals("CONNECT")) {
                // HTTPS goes through a tunnel; the licence server and every other host are refused.
                cam.refusedTunnels.add(start[1]);
                res = Response.error(403, "stand-in: no tunnel to " + start[1]);
            } else {
                req.body = readBody(in, req.headers);
                target(req, start[1]);
                res = route(req, cam);
            }
            write(s.getOutputStream(), res);
        } catch (IOException e) {
            // the client went away
        }
    }

    private static Response route(Request req, CameraStandIn cam) {
        String host = req.host == null ? "" : req.host;
        if (host.equals("192.168.10.1") && (req.port == 8082 || req.port == 80)) return CameraHttp.type0(req, cam);
        if (host.equals("192.168.1.254") && req.port == 80) return CameraHttp.type1(req, cam);
        if (host.equals("www.updates.example") && req.path.equals("/api/index/updateAndroid")) return updates(cam);
        return Response.error(502, "stand-in: no route to " + host);
    }

    /** The app-update server: its published versions of the app, as DVRActivity reads them. */
    private static Response updates(CameraStandIn cam) {
        StringBuilder b = new StringBuilder();
        synchronized (cam) {
            b.append("{\"code\":\"").append(CameraHttp.jsonText(cam.updateCode)).append("\",\"message\":\"")
                    .append(CameraHttp.jsonText(cam.updateMessage)).append("\",\"data\":[");
            for (int i = 0; i < cam.publishedVersions.size(); i++) {
                if (i > 0) b.append(',');
                b.append("{\"name\":\"").append(CameraStandIn.APP_NAME).append("\",\"app_version\":\"")
                        .append(CameraHttp.jsonText(cam.publishedVersions.get(i))).append("\"}");
            }
        }
        return Response.json(b.append("]}").toString());
    }

    /** Splits a proxy-form ("http://host:port/path?query") or origin-form request target. */
    private static void target(Request req, String target) {
        String rest = target;
        String authority = req.headers.getOrDefault("host", "");
        if (rest.regionMatches(true, 0, "http://", 0, 7)) {
            rest = rest.substring(7);
            int end = 0;
            while (end < rest.length() && rest.charAt(end) != '/' && rest.charAt(end) != '?') end++;
            authority = rest.substring(0, end);
            rest = rest.substring(end);
        }
        int colon = authority.lastIndexOf(':');
        if (colon > 0) {
            req.host = authority.substring(0, colon);
            try {
                req.port = Integer.parseInt(authority.substring(colon + 1));
            } catch (NumberFormatException e) {
                req.port = -1;
            }
        } else {
            req.host = authority;
        }
        req.host = req.host.toLowerCase(Locale.ROOT);
        int q = rest.indexOf('?');
        req.path = decode(q < 0 ? rest : rest.substring(0, q));
        if (req.path.isEmpty()) req.path = "/";
        if (q >= 0) {
            req.query = rest.substring(q + 1);
            for (String pair : req.query.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                req.params.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }
    }

    private static String decode(String s) {
        try {
            // Plus signs are escaped first so they stay literal plus signs, unlike URLDecoder and
            // HTML form decoding, which read + as a space; a malformed escape such as %zz leaves
            // the whole text undecoded.
            return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    private static String readHead(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int last = 0;
        for (int c; (c = in.read()) >= 0; ) {
            b.write(c);
            last = last << 8 | c;
            // Only a CRLF CRLF ends the head; a head ended by bare line feeds is never found, so
            // readHead gives null when the stream ends and handle sends no answer.
            if (last == 0x0d0a0d0a) return b.toString(StandardCharsets.ISO_8859_1).trim();
        }
        return null;
    }

    private static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
        if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            while (true) {
                String size = readLine(in).split(";")[0].trim();
                int n = Integer.parseInt(size, 16);
                if (n == 0) {
                    while (!readLine(in).isEmpty()) {
                        // trailers
                    }
                    return b.toByteArray();
                }
                b.write(in.readNBytes(n));
                readLine(in);
            }
        }
        String length = headers.get("content-length");
        return length == null ? new byte[0] : in.readNBytes(Integer.parseInt(length.trim()));
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder b = new StringBuilder();
        for (int c; (c = in.read()) >= 0 && c != '\n'; ) if (c != '\r') b.append((char) c);
        return b.toString();
    }

    private static void write(OutputStream out, Response res) throws IOException {
        String reason = switch (res.code) {
            case 200 -> "OK";
            case 403 -> "Forbidden";
            case 404 -> "Not Found";
            // Every other code, including the 502 from route, is sent with the reason Bad Gateway.
            default -> "Bad Gateway";
        };
        String head = "HTTP/1.1 " + res.code + " " + reason + "\r\nContent-Type: " + res.type
                + "\r\nContent-Length: " + (res.file != null ? Files.size(res.file) : res.body.length)
                + "\r\nConnection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.ISO_8859_1));
        if (res.file != null) Files.copy(res.file, out);
        else out.write(res.body);
        out.flush();
    }
}
