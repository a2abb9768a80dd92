/*
 * Runs DownloadThread against the test camera and checks what lands in the phone's folders and
 * what the thread reports through a Handler. Each test puts files on the camera and fetches the
 * camera's file list. It parses the list and turns each entry's path into a fetchable URL, then
 * starts a thread. The handler keeps a copy of every message in order, and download waits until
 * the newest message is no longer a progress update. JUnit makes a fresh instance per test, so
 * each test starts with an empty message list.
 */
package com.alririx.WRSGM.ccadk.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alririx.WRSGM.AppTestCase;
import com.alririx.WRSGM.CCkit.cckit.CCKit;
import com.alririx.WRSGM.CCkit.cckit.CCKitUnit;
import com.alririx.WRSGM.CCkit.model.MediaFile;
import com.alririx.WRSGM.CCkit.model.ParseResult;
import com.alririx.WRSGM.CCkit.util.XmlPullParseUtil;
import com.alririx.WRSGM.R;
import com.alririx.WRSGM.ccadk.dvr.RemoteActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Downloads from the camera stand-in, with the files as RemoteActivity lists them. */
public class DownloadThreadTest extends AppTestCase {
    /**
     * Every message the handler receives, in arrival order: progress updates first, the outcome
     * last.
     */
    private final List<Message> messages = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // The looper recycles a message once handleMessage returns, so a copy is stored
            // instead of the original.
            messages.add(Message.obtain(msg));
        }
    };

    /**
     * Runs before each test so that CCKit is initialised with the application and these arguments
     * before any DownloadThread is built.
     */
    @Before
    public void initKit() {
        CCKit.init(RuntimeEnvironment.getApplication(), "IPCAM", "PHOTO", "MOVIE");
    }

    /** The camera's list with each file's URL, as RemoteActivity.updateListData sets it. */
    private static ArrayList<MediaFile> cameraFiles(String listUrl) throws Exception {
        String xml;
        try (InputStream in = new URL(listUrl).openStream()) {
            xml = new String(in.readAllBytes(), "UTF-8");
        }
        // Videos go first and photos after, so in the progress messages the clip is item 1 and the
        // photo is item 2.
        ParseResult result = XmlPullParseUtil.parseFiles(xml);
        ArrayList<MediaFile> files = new ArrayList<>(result.getVideoList());
        files.addAll(result.getPhotoList());
        // Each camera-side path, which starts with a drive prefix and uses backslashes, is
        // rewritten as an HTTP URL on the camera's host.
        for (MediaFile f : files) f.path = f.fPath.replace("A:", "http://192.168.1.254").replace("\\", "/");
        return files;
    }

    private Message download(ArrayList<MediaFile> files) {
        new DownloadThread(handler, files, RuntimeEnvironment.getApplication()).start();
        // Updates keep arriving until the thread sends its final code, so a last entry that is not
        // an update is the outcome. If the list already ended in an outcome, this would return at
        // once.
        waitFor("the download's outcome", () -> !messages.isEmpty()
                && messages.get(messages.size() - 1).what != RemoteActivity.HANDLE_CODE_UPDATE);
        return messages.get(messages.size() - 1);
    }

    @Test
    public void clipAndPhotoLandInTheirFoldersWithProgress() throws Exception {
        // The clip is 100 × 1,024 = 102,400 bytes. The one nonzero byte lets the comparison catch
        // a file written as all zeros.
        byte[] clip = new byte[100 * 1024];
        clip[5] = 7;
        camera.addClip("20240115123456.MP4", clip);
        byte[] photo = Files.readAllBytes(camera.addPhoto("20240115130000.JPG", new byte[3000]));

        assertEquals(RemoteActivity.HANDLE_CODE_COMPLETED, download(cameraFiles("http://192.168.1.254/?custom=1&cmd=3015")).what);
        assertArrayEquals(clip, Files.readAllBytes(new File(CCKitUnit.VIDEO_DIR, "20240115123456.MP4").toPath()));
        // A thumbnail jpg with the clip's base name must be written next to the downloaded clip.
        assertTrue(new File(CCKitUnit.VIDEO_DIR, "20240115123456.jpg").length() > 0);
        assertArrayEquals(photo, Files.readAllBytes(new File(CCKitUnit.PHOTO_DIR, "20240115130000.JPG").toPath()));

        Bundle first = messages.get(0).getData();
        assertEquals(RemoteActivity.HANDLE_CODE_UPDATE, messages.get(0).what);
        assertEquals(1, first.getInt("index"));
        assertEquals(2, first.getInt("all"));
        // 102,400 / 1,048,576 ≈ 0.098, which shows as 0.10 MB to two decimal places.
        assertEquals("0.10 MB", first.getString("total"));
        // The message just before the outcome is the last update: item 2 at 100 percent, with the
        // done text equal to the total.
        Bundle last = messages.get(messages.size() - 2).getData();
        assertEquals(2, last.getInt("index"));
        assertEquals(100, last.getInt("percent"));
        assertEquals(last.getString("total"), last.getString("hasCompleted"));
    }

    @Test
    public void dashCamClipCompletesSingleWithItsThumbnail() throws Exception {
        // After useCamera(0) the list comes from a different URL. With one clip, the thread ends
        // with COMPLETED_SINGLE instead of COMPLETED.
        useCamera(0);
        camera.addClip("20240115_123456_F.MP4", new byte[2048]);

        assertEquals(RemoteActivity.HANDLE_CODE_COMPLETED_SINGLE,
                download(cameraFiles("http://192.168.10.1:8082/api/getdeviceinfo/?custom=1&cmd=3015")).what);
        assertEquals(2048, new File(CCKitUnit.VIDEO_DIR, "20240115_123456_F.MP4").length());
        assertTrue(new File(CCKitUnit.VIDEO_DIR, "20240115_123456_F.jpg").length() > 0);
    }

    @Test
    public void failureAndStopLeaveNoFile() throws Exception {
        camera.addClip("20240115123456.MP4", new byte[2048]);
        ArrayList<MediaFile> files = cameraFiles("http://192.168.1.254/?custom=1&cmd=3015");
        File target = new File(CCKitUnit.VIDEO_DIR, "20240115123456.MP4");

        DownloadThread stopped = new DownloadThread(handler, files, RuntimeEnvironment.getApplication());
        // stopDownload is called before the thread starts, so the thread begins already stopped.
        CCKit.getInstance().stopDownload();
        stopped.start();
        // The join is bounded at ten seconds. runFor(100) then lets any posted message reach the
        // handler before the check that none arrived.
        stopped.join(10_000);
        runFor(100);
        assertTrue(messages.isEmpty());
        assertFalse(target.exists());

        // Deleting the clip from the card after its URL was listed makes the fetch fail.
        Files.delete(camera.getCardDir().resolve("CARDV/MOVIE/20240115123456.MP4"));
        // messages is still empty here, so download waits for this run's outcome.
        Message failed = download(files);
        assertEquals(RemoteActivity.HANDLE_CODE_FAILED, failed.what);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.download_fail), failed.getData().getString("msg"));
        // A failed download leaves no partial file at the target path.
        assertFalse(target.exists());
    }
}
