package com.alririx.WRSGM.CCkit.util;

import android.util.Xml;

import com.alririx.WRSGM.CCkit.model.MediaFile;
import com.alririx.WRSGM.CCkit.model.ParseResult;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Reads the camera's XML replies with XmlPullParser.
 */
public class XmlPullParseUtil {

    private static final String TAG = "XmlPullParseUtil";

    /**
     * Logs each element of a command reply, e.g. {@code <Function><Cmd>3015</Cmd><Status>0</Status>
     * </Function>}.
     */
    public static void parse(String xml) {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml));
            String tag = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                } else if (event == XmlPullParser.TEXT && tag != null) {
                    CCLog.d(TAG, tag + ":" + parser.getText().trim());
                } else if (event == XmlPullParser.END_TAG) {
                    tag = null;
                }
            }
        } catch (XmlPullParserException | IOException e) {
            CCLog.e(TAG, "parse: " + e.getMessage());
        }
    }

    /**
     * The camera's file list (cmd 3015 or 8013) as videos and photos. A reply that is not a list
     * gives empty lists.
     */
    public static ParseResult parseFiles(String xml) {
        return parseFiles(new StringReader(xml));
    }

    /**
     * A file list saved on the phone, read as UTF-8.
     */
    public static ParseResult parseFiles(File file) {
        try (Reader reader = new InputStreamReader(new FileInputStream(file), "UTF-8")) {
            return parseFiles(reader);
        } catch (IOException e) {
            CCLog.e(TAG, "parseFiles " + file + ": " + e.getMessage());
            return new ParseResult();
        }
    }

    /**
     * Each {@code <File>} with its NAME, FPATH, SIZE (bytes), TIME and ATTR elements becomes a
     * MediaFile. If the XML breaks off, the files read before the break are kept.
     */
    private static ParseResult parseFiles(Reader reader) {
        ParseResult result = new ParseResult();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(reader);
            Map<String, String> fields = null;
            String tag = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                    if ("File".equals(tag)) {
                        fields = new HashMap<>();
                    }
                } else if (event == XmlPullParser.TEXT && fields != null && tag != null) {
                    fields.put(tag, parser.getText().trim());
                } else if (event == XmlPullParser.END_TAG) {
                    if ("File".equals(parser.getName()) && fields != null) {
                        addFile(result, fields);
                        fields = null;
                    }
                    tag = null;
                }
            }
        } catch (XmlPullParserException | IOException e) {
            CCLog.e(TAG, "parseFiles: " + e.getMessage());
        }
        CCLog.i(TAG, "parseFiles videos:" + result.getVideoList().size() + ", photos:" + result.getPhotoList().size());
        return result;
    }

    /**
     * Photos are the JPG, JPEG and PNG files; every other file is a video. The date and time come
     * from TIME ("2024/01/15 12:34:56") or, when it is absent, from the name's first 14 digits
     * ("20240115_123456F.TS", "20240115123456.MP4"). A file is locked when its path has an RO
     * folder (A:\CARDV\MOVIE\RO\...) or its ATTR has the read-only bit (33, 1).
     */
    private static void addFile(ParseResult result, Map<String, String> fields) {
        String fPath = fields.containsKey("FPATH") ? fields.get("FPATH") : "";
        String[] parts = fPath.split("[\\\\/]");
        String lastPart = parts[parts.length - 1];
        String name = fields.containsKey("NAME") ? fields.get("NAME") : lastPart;
        if (name.isEmpty()) {
            CCLog.e(TAG, "file without a name: " + fields);
            return;
        }

        MediaFile file = new MediaFile();
        file.name = name;
        file.fPath = fPath;
        file.fullName = lastPart.isEmpty() ? name : lastPart;

        long bytes = 0;
        try {
            bytes = Long.parseLong(fields.get("SIZE"));
        } catch (NumberFormatException e) {
            CCLog.e(TAG, name + " SIZE:" + fields.get("SIZE"));
        }
        file.size = bytes * 1.0f / 1024 / 1024;
        file.sizeFormat = new DecimalFormat("0.00").format(file.size) + " MB";

        String digits = digitsOf(fields.get("TIME"));
        if (digits.length() < 14) {
            digits = digitsOf(name);
        }
        if (digits.length() >= 14) {
            file.date = digits.substring(0, 4) + "/" + digits.substring(4, 6) + "/" + digits.substring(6, 8);
            file.time = digits.substring(8, 10) + ":" + digits.substring(10, 12) + ":" + digits.substring(12, 14);
        } else {
            file.date = "";
            file.time = "";
        }

        boolean locked = Arrays.asList(parts).contains("RO");
        try {
            locked = locked || (Integer.parseInt(fields.get("ATTR")) & 1) == 1;
        } catch (NumberFormatException e) {
            // no ATTR: the path decides
        }
        file.attr = locked ? "1" : "0";

        String lower = name.toLowerCase(Locale.ROOT);
        if (lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".png")) {
            file.flag = 1;
            result.getPhotoList().add(file);
        } else {
            file.flag = 0;
            result.getVideoList().add(file);
        }
    }

    private static String digitsOf(String text) {
        StringBuilder builder = new StringBuilder();
        if (text != null) {
            for (int i = 0; i < text.length(); i++) {
                char c = text.charAt(i);
                if (c >= '0' && c <= '9') builder.append(c);
            }
        }
        return builder.toString();
    }
}
