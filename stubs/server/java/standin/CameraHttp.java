// Stand-in for the dash cam's HTTP interface, in both of its protocols: type 0 at 192.168.10.1:8082
// (JSON firmware: GET /api/getdeviceinfo/ and POST /api/setdeviceinfo/ with ?custom=1&cmd=N; XML
// firmware: the same paths answering <Function> XML) with its files and thumbnails also on port 80,
// and type 1 at 192.168.1.254 (GET /?custom=1&cmd=N answering XML, files under /CARDV/, thumbnails
// with ?custom=1&cmd=4001, the firmware upload as a multipart POST /). Every answer comes from the
// camera's state and its SD card.
package standin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Locale;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import standin.HttpProxy.Request;
import standin.HttpProxy.Response;

final class CameraHttp {
    private static final String XML_HEAD = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n";
    private static final DateTimeFormatter LIST_TIME = DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm:ss");
    /** Type 1's resolution codes (0 1296p, 1 1080p, 2 720p) and loop segments (0 off, 1, 3, 5 min). */
    private static final int[] RESOLUTIONS = {1296, 1080, 720}, SEGMENTS = {0, 1, 3, 5};
    /** Type 0's loop segments (0 1 min, 1 3 min, 2 5 min). */
    private static final int[] TYPE0_SEGMENTS = {1, 3, 5};

    // ---- type 0 ----

    static Response type0(Request req, CameraStandIn cam) {
        synchronized (cam) {
            if (req.port == 8082 && req.path.startsWith("/api/")) {
                if (cam.commandReply != null) return Response.xml(cam.commandReply);
                return cam.firmware.equals("xml") ? type0Xml(req, cam) : type0Json(req, cam);
            }
            return type0File(req, cam);
        }
    }

    private static Response type0Json(Request req, CameraStandIn cam) {
        int cmd = number(req.param("cmd"));
        switch (cmd) {
            case 2001:
                return Response.json("{\"Version\":\"" + CameraStandIn.VERSION + "\"}");
            case 2002:
                return Response.json("{\"device_name\":\"" + jsonText(cam.deviceName) + "\",\"info\":["
                        + "{\"cmd\":900,\"status\":" + (cam.resolution == 720 ? 1 : 0) + "},"
                        + "{\"cmd\":902,\"status\":" + indexOf(TYPE0_SEGMENTS, cam.segmentMinutes) + "},"
                        + "{\"cmd\":904,\"status\":" + cam.gSensor + "},"
                        + "{\"cmd\":907,\"status\":" + bit(cam.audio) + "},"
                        + "{\"cmd\":2004,\"status\":" + bit(cam.hdr) + "},"
                        + "{\"cmd\":8016,\"status\":" + bit(cam.voice) + "}]}");
            case 2003:
                return Response.json("{\"RecodTime\":" + cam.recordedSeconds() + "}");
            case 2004:
                long used = cam.cardIn ? cam.card.used() : 0;
                return Response.json("{\"disk_status\":" + (cam.cardIn ? 0 : 1) + ",\"capacity\":"
                        + (cam.cardIn ? Card.CAPACITY / 1024 : 0) + ",\"free_space\":"
                        + (cam.cardIn ? (Card.CAPACITY - used) / 1024 : 0) + "}");
            case 3015:
                if (cam.cardIn) return Response.xml(list(cam, Long.MIN_VALUE, Long.MAX_VALUE, type0Prefix(cam)));
                return Response.json("{\"Value\":-1}");
            default:
                return Response.json("{\"Value\":" + (type0Set(cmd, req, cam) ? 0 : -1) + "}");
        }
    }

    private static Response type0Xml(Request req, CameraStandIn cam) {
        int cmd = number(req.param("cmd"));
        switch (cmd) {
            case 2001:
                return Response.xml(function(cmd, 0, "<String>" + CameraStandIn.VERSION + "</String>"));
            case 2002:
                return Response.xml(XML_HEAD + "<Function>\n"
                        + pair(900, cam.resolution == 720 ? 1 : 0) + pair(902, indexOf(TYPE0_SEGMENTS, cam.segmentMinutes))
                        + pair(904, cam.gSensor) + pair(907, bit(cam.audio)) + pair(2004, bit(cam.hdr))
                        + pair(8016, bit(cam.voice)) + "</Function>\n");
            case 2003:
                return Response.xml(function(cmd, 0, "<Value>" + cam.recordedSeconds() + "</Value>"));
            case 2004:
                return Response.xml(function(cmd, 0, "<Value>" + (cam.cardIn ? 1 : 0) + "</Value>"));
            case 3015:
                if (cam.cardIn) return Response.xml(list(cam, Long.MIN_VALUE, Long.MAX_VALUE, null));
                return Response.xml(function(cmd, -1, ""));
            default:
                return Response.xml(function(cmd, type0Set(cmd, req, cam) ? 0 : -1, ""));
        }
    }

    /** Type 0's setters, the same in both firmwares. False: refused or unknown. */
    private static boolean type0Set(int cmd, Request req, CameraStandIn cam) {
        int par = number(req.param("par"));
        String str = req.param("str");
        switch (cmd) {
            case 1100:
                if (par == 1) return cam.startRecording(true);
                if (par != 0) return false;
                cam.stopRecording();
                return true;
            case 1101:
                return cam.takePhoto(true);
            case 3033:
                if (par < 0) return false;
                cam.videoMode = par == 0;
                if (!cam.videoMode) cam.stopRecording();
                return true;
            case 3005:
                return str != null && cam.setDate(str);
            case 3006:
                return str != null && cam.setTime(str);
            case 907:
                if (par != 0 && par != 1) return false;
                cam.audio = par == 1;
                return true;
            case 913:
                if (par != 0 && par != 1) return false;
                cam.voice = par == 1;
                return true;
            case 902:
                if (par < 0 || par >= TYPE0_SEGMENTS.length) return false;
                cam.segmentMinutes = TYPE0_SEGMENTS[par];
                return true;
            case 904:
                if (par < 0 || par > 3) return false;
                cam.gSensor = par;
                return true;
            case 1013:
                return cam.format();
            case 1014:
                cam.factoryDefaults();
                return true;
            case 3004:
                if (str == null || str.isEmpty()) return false;
                cam.password = str;
                return true;
            case 3028:
                int index = number(str);
                if (index < 0 || index >= CameraStandIn.CAMERAS) return false;
                cam.cameraIndex = index;
                return true;
            case 4003:
                return str != null && cam.delete(str);
            default:
                return false;
        }
    }

    /** Type 0's files and thumbnails: the file itself, "<name>_ths.jpg", or "/thumb/<path>". */
    private static Response type0File(Request req, CameraStandIn cam) {
        if (!cam.cardIn) return Response.error(404, "no card");
        String path = req.path;
        boolean thumb = path.startsWith("/thumb/");
        if (thumb) path = path.substring("/thumb".length());
        Path f = cam.card.resolve(path);
        if (f != null && Files.isRegularFile(f)) return thumb ? thumbnail(f) : file(f);
        if (f != null && path.endsWith(Card.THUMB_SUFFIX)) {
            String base = f.getFileName().toString();
            base = base.substring(0, base.length() - Card.THUMB_SUFFIX.length()) + ".";
            try (Stream<Path> s = Files.list(f.getParent())) {
                for (Path p : (Iterable<Path>) s::iterator) {
                    if (p.getFileName().toString().startsWith(base)) return thumbnail(p);
                }
            } catch (IOException e) {
                // no such folder
            }
        }
        if (thumb) {
            Path byName = cam.card.find(path.substring(path.lastIndexOf('/') + 1));
            if (byName != null) return thumbnail(byName);
        }
        return Response.error(404, "no such file");
    }

    /** Where type 0's JSON firmware says its files are: a URL on its own host (port 80 on SQ82S). */
    private static String type0Prefix(CameraStandIn cam) {
        return cam.deviceName.equals("SQ82S") ? "http://192.168.10.1:80" : "http://192.168.10.1:8082";
    }

    // ---- type 1 ----

    static Response type1(Request req, CameraStandIn cam) {
        synchronized (cam) {
            if (req.method.equals("POST") && req.path.equals("/")) return upload(req, cam);
            int cmd = number(req.param("cmd"));
            if (!req.path.equals("/")) {
                Path f = cam.cardIn ? cam.card.resolve(req.path) : null;
                if (f == null || !Files.isRegularFile(f)) return Response.error(404, "no such file");
                return cmd == 4001 ? thumbnail(f) : file(f);
            }
            if (cam.commandReply != null) return Response.xml(cam.commandReply);
            int par = number(req.param("par"));
            String str = req.param("str");
            switch (cmd) {
                case 2001:
                    if (par == 1) return status(cmd, cam.startRecording(false));
                    if (par != 0) return status(cmd, false);
                    cam.stopRecording();
                    return status(cmd, true);
                case 2002:
                    if (par < 0 || par >= RESOLUTIONS.length) return status(cmd, false);
                    cam.resolution = RESOLUTIONS[par];
                    return status(cmd, true);
                case 2003:
                    if (par < 0 || par >= SEGMENTS.length) return status(cmd, false);
                    cam.segmentMinutes = SEGMENTS[par];
                    return status(cmd, true);
                case 2004:
                    if (par != 0 && par != 1) return status(cmd, false);
                    cam.hdr = par == 1;
                    return status(cmd, true);
                case 2007:
                    if (par != 0 && par != 1) return status(cmd, false);
                    cam.audio = par == 1;
                    return status(cmd, true);
                case 2011:
                    if (par < 0 || par > 3) return status(cmd, false);
                    cam.gSensor = par;
                    return status(cmd, true);
                case 8016:
                    if (par != 0 && par != 1) return status(cmd, false);
                    cam.voice = par == 1;
                    return status(cmd, true);
                case 2016:
                    return Response.xml(function(cmd, 0, "<Value>" + cam.recordedSeconds() + "</Value>"));
                case 2017:
                    return status(cmd, cam.takePhoto(false));
                case 2019:
                    return Response.xml(XML_HEAD + "<LIST>\n<MovieLiveViewLink>" + CameraStandIn.LIVE_LINK
                            + "</MovieLiveViewLink>\n</LIST>\n");
                case 3001:
                    if (par < 0) return status(cmd, false);
                    cam.videoMode = par == 1;
                    if (!cam.videoMode) cam.stopRecording();
                    return status(cmd, true);
                case 3004:
                    if (str == null || str.isEmpty()) return status(cmd, false);
                    cam.password = str;
                    return status(cmd, true);
                case 3005:
                    return status(cmd, str != null && cam.setDate(str));
                case 3006:
                    return status(cmd, str != null && cam.setTime(str));
                case 3010:
                    return status(cmd, cam.format());
                case 3011:
                    cam.factoryDefaults();
                    return status(cmd, true);
                case 3012:
                    return Response.xml(function(cmd, 0, "<String>" + CameraStandIn.VERSION + "</String>"));
                case 3014:
                    return Response.xml(XML_HEAD + "<Function>\n"
                            + pair(2002, indexOf(RESOLUTIONS, cam.resolution)) + pair(2003, indexOf(SEGMENTS, cam.segmentMinutes))
                            + pair(2004, bit(cam.hdr)) + pair(2007, bit(cam.audio)) + pair(2011, cam.gSensor)
                            + pair(8016, bit(cam.voice)) + "</Function>\n");
                case 3015:
                    if (!cam.cardIn) return status(cmd, false);
                    return Response.xml(list(cam, Long.MIN_VALUE, Long.MAX_VALUE, null));
                case 8013:
                    String[] range = str == null ? new String[0] : str.split("-");
                    if (!cam.cardIn || range.length != 2) return status(cmd, false);
                    try {
                        return Response.xml(list(cam, Long.parseLong(range[0]), Long.parseLong(range[1]), null));
                    } catch (NumberFormatException e) {
                        return status(cmd, false);
                    }
                case 3017:
                    if (!cam.cardIn) return status(cmd, false);
                    return Response.xml(function(cmd, 0, "<Value>" + (Card.CAPACITY - cam.card.used()) + "</Value>"));
                case 8012:
                    if (!cam.cardIn) return status(cmd, false);
                    return Response.xml(function(cmd, 0, "<Value>" + Card.CAPACITY + "</Value>"));
                case 3024:
                    return Response.xml(function(cmd, 0, "<Value>" + (cam.cardIn ? 1 : 0) + "</Value>"));
                case 3028:
                    // Steps to the next camera view and answers the view now shown.
                    cam.cameraIndex = (cam.cameraIndex + 1) % CameraStandIn.CAMERAS;
                    return Response.xml(function(cmd, cam.cameraIndex, ""));
                case 3036:
                    return status(cmd, true);
                case 4003:
                    return status(cmd, str != null && cam.delete(str));
                default:
                    return status(cmd, false);
            }
        }
    }

    /** The firmware upload: the multipart field "uploadFile" is stored in the card's root. */
    private static Response upload(Request req, CameraStandIn cam) {
        String type = req.headers.getOrDefault("content-type", "");
        int b = type.indexOf("boundary=");
        Path stored = null;
        if (cam.cardIn && b >= 0) {
            String boundary = "--" + type.substring(b + 9).split(";")[0].replace("\"", "").trim();
            String body = new String(req.body, StandardCharsets.ISO_8859_1);
            for (String part : body.split(Pattern.quote(boundary))) {
                int end = part.indexOf("\r\n\r\n");
                if (end < 0) continue;
                String head = part.substring(0, end);
                int fn = head.indexOf("filename=\"");
                if (!head.contains("name=\"uploadFile\"") || fn < 0) continue;
                String name = head.substring(fn + 10, head.indexOf('"', fn + 10));
                name = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
                String content = part.substring(end + 4);
                if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
                if (name.isEmpty()) continue;
                try {
                    stored = Files.write(cam.card.root.resolve(name), content.getBytes(StandardCharsets.ISO_8859_1));
                } catch (IOException e) {
                    stored = null;
                }
            }
        }
        if (stored != null) cam.uploadedFirmware = stored;
        return Response.xml(XML_HEAD + "<Function>\n<Status>" + (stored != null ? 0 : -1) + "</Status>\n</Function>\n");
    }

    // ---- replies ----

    /**
     * The card's file list, videos, locked videos and photos, for files recorded between the two
     * epoch seconds. FPATH is "A:\CARDV\..." unless a URL prefix for type 0's JSON firmware is given.
     * ATTR is 1 for a locked clip, else 0; TIMECODE is the recording time in epoch seconds.
     */
    private static String list(CameraStandIn cam, long from, long to, String urlPrefix) {
        StringBuilder b = new StringBuilder(XML_HEAD).append("<LIST>\n");
        for (String folder : Card.FOLDERS) {
            for (Path f : cam.card.files(folder)) {
                LocalDateTime t = Card.timeOf(f);
                long epoch = t.atZone(ZoneId.systemDefault()).toEpochSecond();
                if (epoch < from || epoch > to) continue;
                String name = xmlText(f.getFileName().toString());
                String path = urlPrefix != null ? urlPrefix + "/" + folder + "/" + name
                        : "A:\\" + folder.replace('/', '\\') + "\\" + name;
                b.append("<ALLFile><File>\n<NAME>").append(name).append("</NAME>\n<FPATH>").append(path)
                        .append("</FPATH>\n<SIZE>").append(f.toFile().length()).append("</SIZE>\n<TIMECODE>").append(epoch)
                        .append("</TIMECODE>\n<TIME>").append(LIST_TIME.format(t)).append("</TIME>\n<ATTR>")
                        .append(folder.equals(Card.LOCKED) ? 1 : 0).append("</ATTR>\n</File>\n</ALLFile>\n");
            }
        }
        return b.append("</LIST>\n").toString();
    }

    private static String function(int cmd, int status, String extra) {
        return XML_HEAD + "<Function>\n<Cmd>" + cmd + "</Cmd>\n<Status>" + status + "</Status>\n" + extra
                + (extra.isEmpty() ? "" : "\n") + "</Function>\n";
    }

    /** Status 0 when done, -1 when refused or unknown. */
    private static Response status(int cmd, boolean ok) {
        return Response.xml(function(cmd, ok ? 0 : -1, ""));
    }

    private static String pair(int cmd, int status) {
        return "<Cmd>" + cmd + "</Cmd>\n<Status>" + status + "</Status>\n";
    }

    private static Response thumbnail(Path f) {
        try {
            return new Response(200, "image/jpeg", Card.thumbnail(f));
        } catch (IOException e) {
            return Response.error(404, "no thumbnail");
        }
    }

    private static Response file(Path f) {
        String name = f.getFileName().toString().toLowerCase(Locale.ROOT);
        String type = name.endsWith(".mp4") ? "video/mp4" : name.endsWith(".mov") ? "video/quicktime"
                : name.endsWith(".ts") ? "video/mp2t" : name.endsWith(".jpg") || name.endsWith(".jpeg") ? "image/jpeg"
                : "application/octet-stream";
        Response res = new Response(200, type, new byte[0]);
        res.file = f;
        return res;
    }

    private static int number(String s) {
        try {
            return s == null ? -1 : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static int indexOf(int[] values, int v) {
        for (int i = 0; i < values.length; i++) if (values[i] == v) return i;
        return -1;
    }

    private static int bit(boolean b) {
        return b ? 1 : 0;
    }

    static String jsonText(String s) {
        return s.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    private static String xmlText(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
