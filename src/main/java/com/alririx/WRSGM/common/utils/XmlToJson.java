package com.alririx.WRSGM.common.utils;

import android.util.Xml;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;

/**
 * Turns the camera's XML replies into JSON. The root element becomes the only key; an element with
 * children becomes an object of its children, a leaf becomes its trimmed text as a String, and
 * sibling elements of one name become a JSONArray in document order. Attributes are ignored.
 * Example: {@code <Function><Cmd>2001</Cmd><Status>0</Status></Function>} gives
 * {@code {"Function":{"Cmd":"2001","Status":"0"}}}.
 */
public class XmlToJson {

    /**
     * Never returns null: a reply that is not well-formed XML (or null) gives an empty object, so
     * the callers' reads throw JSONException.
     */
    public static JSONObject convertXml2Json(String xml) {
        JSONObject json = new JSONObject();
        if (xml == null) {
            return json;
        }
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml));
            int event = parser.next();
            while (event != XmlPullParser.START_TAG && event != XmlPullParser.END_DOCUMENT) {
                event = parser.next();
            }
            if (event == XmlPullParser.START_TAG) {
                String name = parser.getName();
                json.put(name, readElement(parser));
            }
            return json;
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    /**
     * Reads from just after a start tag up to its end tag.
     */
    private static Object readElement(XmlPullParser parser) throws Exception {
        JSONObject children = null;
        StringBuilder text = new StringBuilder();
        while (true) {
            int event = parser.next();
            if (event == XmlPullParser.START_TAG) {
                String name = parser.getName();
                Object child = readElement(parser);
                if (children == null) {
                    children = new JSONObject();
                }
                // A second value under one name turns it into an array.
                children.accumulate(name, child);
            } else if (event == XmlPullParser.TEXT) {
                text.append(parser.getText());
            } else if (event == XmlPullParser.END_TAG) {
                break;
            } else if (event == XmlPullParser.END_DOCUMENT) {
                throw new IllegalStateException("unclosed element");
            }
        }
        return children != null ? children : text.toString().trim();
    }
}
