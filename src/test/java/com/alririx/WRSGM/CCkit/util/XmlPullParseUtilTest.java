/*
 * Checks XmlPullParseUtil.parseFiles on file lists. The test camera serves a list over HTTP and
 * reply fetches it as a UTF-8 string. files turns each parsed MediaFile into one pipe-separated
 * line, so a whole list compares in a single assertEquals. The cases cover a listing with card
 * paths, one whose paths become URLs on the camera's own host, and hand-written input that lacks
 * time and attribute fields, is cut off, or is not XML at all.
 */
package com.alririx.WRSGM.CCkit.util;

import static org.junit.Assert.assertEquals;

import com.alririx.WRSGM.AppTestCase;
import com.alririx.WRSGM.CCkit.model.MediaFile;
import com.alririx.WRSGM.CCkit.model.ParseResult;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class XmlPullParseUtilTest extends AppTestCase {

    /**
     * Reads the whole body of a GET to the URL; try-with-resources closes the stream even when
     * reading fails, and any IO error fails the test.
     */
    private static String reply(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    /** Each file as "name|fullName|fPath|date|time|attr|size". */
    private static List<String> files(List<MediaFile> list) {
        List<String> out = new ArrayList<>();
        for (MediaFile f : list) {
            // sizeFormat is joined rather than a raw size, so the expected strings hold formatted
            // sizes such as 1.50 MB.
            out.add(f.name + "|" + f.fullName + "|" + f.fPath + "|" + f.date + "|" + f.time + "|" + f.attr + "|" + f.sizeFormat);
        }
        return out;
    }

    /**
     * A 1536 KiB clip, a 1 KiB clip added as locked, and a 1 KiB photo; 1536 / 1024 gives 1.50 MB,
     * while 1024 bytes is 1/1024 MB and shows as 0.00 MB.
     */
    private void putFilesOnCard() {
        camera.addClip("20240115123456.MP4", new byte[1536 * 1024]);
        camera.addLockedClip("20240115120000.MP4", new byte[1024]);
        camera.addPhoto("20240116_080000_F.JPG", new byte[1024]);
    }

    @Test
    public void dvrListGivesVideosAndPhotosWithCardPaths() throws Exception {
        putFilesOnCard();
        String xml = reply("http://192.168.1.254/?custom=1&cmd=3015");
        ParseResult result = XmlPullParseUtil.parseFiles(xml);
        // The locked clip is listed under MOVIE\RO with attr 1 and the other with attr 0; date and
        // time come out split as yyyy/MM/dd and HH:mm:ss.
        assertEquals(List.of(
                "20240115123456.MP4|20240115123456.MP4|A:\\CARDV\\MOVIE\\20240115123456.MP4|2024/01/15|12:34:56|0|1.50 MB",
                "20240115120000.MP4|20240115120000.MP4|A:\\CARDV\\MOVIE\\RO\\20240115120000.MP4|2024/01/15|12:00:00|1|0.00 MB"),
                files(result.getVideoList()));
        assertEquals(List.of("20240116_080000_F.JPG|20240116_080000_F.JPG|A:\\CARDV\\PHOTO\\20240116_080000_F.JPG|2024/01/16|08:00:00|0|0.00 MB"),
                files(result.getPhotoList()));

        // the list as RemoteActivity saves it on the phone reads the same
        File saved = new File(LocalUtil.createFile(RuntimeEnvironment.getApplication(), "list.xml"));
        // The same bytes are written to a file and parsed through the File overload, which must
        // give an equal video list.
        Files.write(saved.toPath(), xml.getBytes("UTF-8"));
        assertEquals(files(result.getVideoList()), files(XmlPullParseUtil.parseFiles(saved).getVideoList()));
    }

    @Test
    public void dashCamListGivesUrlsOnItsHost() throws Exception {
        putFilesOnCard();
        // The same card contents are asked of the other host, and fPath then becomes an http URL
        // made from that host and the card folders instead of an A: path.
        ParseResult result = XmlPullParseUtil.parseFiles(reply("http://192.168.10.1:8082/api/getdeviceinfo/?custom=1&cmd=3015"));
        // Index 1 is the locked clip, as in the first test.
        assertEquals("http://192.168.10.1:8082/CARDV/MOVIE/RO/20240115120000.MP4", result.getVideoList().get(1).fPath);
        assertEquals("1", result.getVideoList().get(1).attr);
        assertEquals("20240116_080000_F.JPG|20240116_080000_F.JPG|http://192.168.10.1:8082/CARDV/PHOTO/20240116_080000_F.JPG|2024/01/16|08:00:00|0|0.00 MB",
                files(result.getPhotoList()).get(0));
    }

    @Test
    public void listWithoutTimeOrAttrTakesThemFromNameAndFolder() {
        // Three entries: a .TS clip in the RO folder with no TIME or ATTR, a photo whose SIZE is
        // not a number, and a third cut off mid-name with no closing tags.
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<LIST>"
                + "<ALLFile><File><NAME>20240115_123456F.TS</NAME><FPATH>A:\\CARDV\\MOVIE\\RO\\20240115_123456F.TS</FPATH><SIZE>2048</SIZE></File></ALLFile>"
                + "<ALLFile><File><NAME>20240116080000.jpg</NAME><FPATH>A:\\CARDV\\PHOTO\\20240116080000.jpg</FPATH><SIZE>x</SIZE></File></ALLFile>"
                + "<ALLFile><File><NAME>20240117";
        ParseResult result = XmlPullParseUtil.parseFiles(xml);
        // Date and time come from the name's digits, so 20240115_123456 gives 2024/01/15 and
        // 12:34:56; the RO folder gives attr 1; and 2048 bytes is about 0.002 MB, shown as 0.00
        // MB.
        assertEquals(List.of("20240115_123456F.TS|20240115_123456F.TS|A:\\CARDV\\MOVIE\\RO\\20240115_123456F.TS|2024/01/15|12:34:56|1|0.00 MB"),
                files(result.getVideoList()));
        // The photo name has no underscore, and 20240116080000 gives 2024/01/16 08:00:00; the size
        // x still formats as 0.00 MB, and the cut-off third entry is in neither list.
        assertEquals(List.of("20240116080000.jpg|20240116080000.jpg|A:\\CARDV\\PHOTO\\20240116080000.jpg|2024/01/16|08:00:00|0|0.00 MB"),
                files(result.getPhotoList()));

        // A JSON reply is not a list and gives two empty lists rather than an exception.
        ParseResult none = XmlPullParseUtil.parseFiles("{\"Value\":-1}");
        assertEquals(0, none.getVideoList().size() + none.getPhotoList().size());
    }
}
