/*
 * Fetches replies from the test camera and turns them into JSON with XmlToJson.convertXml2Json. It
 * checks the shape the screens read: the root element's name as the only key, child text as
 * values, and repeated children as arrays. Anything that is not a complete XML reply gives an
 * empty object.
 */
package com.alririx.WRSGM.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.alririx.WRSGM.AppTestCase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** The camera's replies, as the camera stand-in sends them, read as the app's screens read them. */
public class XmlToJsonTest extends AppTestCase {

    /**
     * Returns the whole reply body decoded as UTF-8. The stream is closed even when reading
     * throws.
     */
    static String reply(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void singleReplyIsKeyedByItsRootWithTextValues() throws Exception {
        JSONObject version = XmlToJson.convertXml2Json(reply("http://192.168.1.254/?custom=1&cmd=3012"));
        // The Status text becomes a value that getInt reads, 0 here and -1 for the refused request
        // below.
        assertEquals(0, version.getJSONObject("Function").getInt("Status"));
        assertEquals("V1.0.0", version.getJSONObject("Function").getString("String"));

        JSONObject refused = XmlToJson.convertXml2Json(reply("http://192.168.1.254/?custom=1&cmd=2002&par=9"));
        assertEquals(-1, refused.getJSONObject("Function").getInt("Status"));
    }

    @Test
    public void repeatedElementsBecomeParallelArrays() throws Exception {
        // This first request changes the setting that the later reply reports, so its status reads
        // 2.
        reply("http://192.168.1.254/?custom=1&cmd=2002&par=2");
        JSONObject settings = XmlToJson.convertXml2Json(reply("http://192.168.1.254/?custom=1&cmd=3014"))
                .getJSONObject("Function");
        JSONArray cmds = settings.getJSONArray("Cmd");
        JSONArray status = settings.getJSONArray("Status");
        // Each Cmd pairs with the Status at the same index, so the two arrays must be the same
        // length.
        assertEquals(cmds.length(), status.length());
        assertEquals("2002", cmds.getString(0));
        assertEquals(2, status.getInt(0));
        assertEquals("2003", cmds.getString(1));
    }

    @Test
    public void badReplyGivesEmptyObject() throws Exception {
        String json = reply("http://192.168.10.1:8082/api/getdeviceinfo/?custom=1&cmd=2003");
        // The reply from the other URL, an unclosed root, an empty string and null must each give
        // an object with no keys.
        for (String bad : new String[]{json, "<Function><Status>0</Status>", "", null}) {
            JSONObject o = XmlToJson.convertXml2Json(bad);
            assertEquals(0, o.length());
            assertThrows(JSONException.class, () -> o.getJSONObject("Function"));
        }
    }
}
