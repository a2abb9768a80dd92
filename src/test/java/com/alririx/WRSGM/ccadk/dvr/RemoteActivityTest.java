/*
 * Drives the camera file screen in Robolectric against the card and HTTP fixture of the base test
 * case. Each test fills the fixture's card with clips and photos named in one of two camera
 * formats, opens the screen for that camera type, and then clicks, taps, drags and presses dialog
 * buttons as a user would. Helpers read back what the screen holds: rows() rebuilds a tab's text
 * by binding header view holders itself, and dialog(), message() and press() act on whichever
 * dialog opened last. The screen gets its answers on other threads, so a step that asks the camera
 * is followed by settle() or waitFor() before anything is asserted.
 */
package com.alririx.WRSGM.ccadk.dvr;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alririx.WRSGM.AppTestCase;
import com.alririx.WRSGM.CCkit.cckit.CCKit;
import com.alririx.WRSGM.CCkit.cckit.CCKitUnit;
import com.alririx.WRSGM.CCkit.custom.CustomProgressbarDialog;
import com.alririx.WRSGM.CCkit.model.MediaFile;
import com.alririx.WRSGM.R;
import com.alririx.WRSGM.ccadk.util.DownloadThread;
import com.alririx.WRSGM.common.utils.PreferenceUtil;
import com.alririx.WRSGM.common.wheelview.WheelView;
import com.alririx.WRSGM.module.recording.ui.RecVideoPlayer;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

/** RemoteActivity, the files on the camera: list, search by time, edit, download, delete, back. */
public class RemoteActivityTest extends AppTestCase {
    /**
     * Set by open(), or directly in the firmware test; every helper below reads it, so they only
     * work once a screen is open.
     */
    private RemoteActivity screen;

    @Before
    public void startKit() {
        // As DVRActivity does before any camera screen opens.
        CCKit.init(RuntimeEnvironment.getApplication(), "IPCAM", "PHOTO", "MOVIE");
        // Runs before every test, so each screen is built on a kit initialised with the same three
        // arguments.
        CCKit.getInstance().queueCheck();
    }

    /** A file name as camera type 0 (yyyyMMdd_HHmmss_F) or 1 (yyyyMMddHHmmss) gives it. */
    private static String name(int type, LocalDateTime t, String ext) {
        // The quoted '_F' is literal. For 2024-01-15 12:00:00 with ".MP4", type 0 gives
        // "20240115_120000_F.MP4" and type 1 gives "20240115120000.MP4".
        return DateTimeFormatter.ofPattern(type == 0 ? "yyyyMMdd_HHmmss'_F'" : "yyyyMMddHHmmss").format(t) + ext;
    }

    private void open(int type) {
        // The camera type is chosen before setup(), because the first list request already starts
        // while the activity is created and resumed.
        useCamera(type);
        screen = Robolectric.buildActivity(RemoteActivity.class).setup().get();
        settle();
    }

    /** Waits until the loading dialog closes. */
    private void settle() {
        // The loading dialog closing marks the camera's answer as handled; the extra 100 ms lets
        // work posted after that run before the list is read.
        waitFor("the camera's answer", () -> !screen.progressDialog.isShowing());
        runFor(100);
    }

    private void click(int id) {
        screen.findViewById(id).performClick();
        // Idling only runs what the click posted to the main looper; it does not wait for
        // background requests, which is why settle() or waitFor() follows clicks that ask the
        // camera.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private RecyclerView list(boolean photos) {
        // The list lives in the chosen tab's fragment view, so that fragment must already have
        // been created.
        return (photos ? screen.photoFragment : screen.videoFragment).getView().findViewById(R.id.recyclerView);
    }

    /** The rows of a tab: a date header as [its text], a file as its name. */
    private List<String> rows(boolean photos) {
        RecyclerView rv = list(photos);
        List<MediaFile> files = photos ? screen.photoList : screen.videoList;
        List<String> out = new ArrayList<>();
        for (int i = 0; i < files.size(); i++) {
            // Rows with flag 5 are date headers; any other row is reported by its model name, not
            // by its view.
            if (files.get(i).flag != 5) {
                out.add(files.get(i).name);
                continue;
            }
            // Headers are bound into a fresh type-5 holder, so rows scrolled off screen are read
            // too. A header reading "2024/01/16" comes out as "[2024/01/16]".
            RecyclerView.ViewHolder h = rv.getAdapter().createViewHolder(rv, 5);
            rv.getAdapter().bindViewHolder(h, i);
            out.add("[" + ((TextView) h.itemView.findViewById(R.id.txt_flag)).getText() + "]");
        }
        return out;
    }

    /** Taps the row showing the named file. */
    private void tap(boolean photos, String name) {
        List<MediaFile> files = photos ? screen.photoList : screen.videoList;
        int pos = 0;
        while (!name.equals(files.get(pos).name)) pos++;
        RecyclerView rv = list(photos);
        // Scrolling first makes sure the row is laid out; findViewHolderForAdapterPosition gives
        // null for rows without a view.
        rv.scrollToPosition(pos);
        runFor(100);
        rv.findViewHolderForAdapterPosition(pos).itemView.performClick();
    }

    /** Drags the list up by hand while it shows its end, and lets it go. */
    private void pullUp(boolean photos) {
        RecyclerView rv = list(photos);
        // 1 << 20 is 1048576 px, more than any test list, so the list rests at its end before the
        // drag.
        rv.scrollBy(0, 1 << 20);
        long t = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 300, 0));
        // The finger moves up 20 px per step from 300 to 100, 200 ms apart, so the list sees a
        // slow 200 px drag past its end with no fling.
        for (int y = 280; y >= 100; y -= 20) {
            rv.dispatchTouchEvent(MotionEvent.obtain(t, t += 200, MotionEvent.ACTION_MOVE, 50, y, 0));
        }
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 50, 100, 0));
        runFor(100);
    }

    /** Turns the time wheel by hand, slowly, until it shows the given row. */
    private void turnWheelTo(int row) {
        WheelView wheel = screen.findViewById(R.id.wheelView);
        long t = SystemClock.uptimeMillis();
        // To reach a higher row the finger moves up 4 px per step, otherwise down; the loop stops
        // at the row or after 200 steps (800 px).
        int y = wheel.getHeight() / 2, dir = row > wheel.getCurrentItem() ? -4 : 4;
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y, 0));
        for (int i = 0; i < 200 && wheel.getCurrentItem() != row; i++) {
            wheel.dispatchTouchEvent(MotionEvent.obtain(t, t += 100, MotionEvent.ACTION_MOVE, 50, y += dir, 0));
        }
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, y, 0));
        // Fails if the target row was not reached within the 200 steps.
        assertEquals(row, wheel.getCurrentItem());
    }

    private static Dialog dialog() {
        // The latest dialog of the whole test: right after a press it can still be the one just
        // closed until the screen opens another.
        return ShadowDialog.getLatestDialog();
    }

    private static String message(Dialog d) {
        return ((TextView) d.findViewById(R.id.txt_content)).getText().toString();
    }

    /** Presses a button of the latest dialog (btn_left, btn_right or btn_single). */
    private static void press(int button) {
        dialog().findViewById(button).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return screen.getString(id);
    }

    private void wipeCard() throws IOException {
        try (Stream<Path> s = Files.walk(camera.getCardDir())) {
            // Only regular files are deleted and folders stay. The cast lets a for-each walk the
            // stream while try-with-resources closes it.
            for (Path p : (Iterable<Path>) s.filter(Files::isRegularFile)::iterator) Files.delete(p);
        }
    }

    @Test
    public void listShowsTheFilesNewestFirstUnderDateHeadersWithThumbnailsAndSizes() throws IOException {
        // today is midnight, so plusSeconds(1) and plusSeconds(2) stay within today's header.
        LocalDateTime today = LocalDate.now().atStartOfDay(), day1 = LocalDateTime.of(2024, 1, 15, 12, 0);
        // Clearing the cache first keeps an image loaded earlier from passing the thumbnail check.
        ImageLoader.getInstance().clearMemoryCache();
        for (int type = 0; type <= 1; type++) {
            wipeCard();
            String t1 = name(type, today.plusSeconds(1), ".MP4"), t2 = name(type, today.plusSeconds(2), ".MP4");
            String a = name(type, day1, ".MP4"), locked = name(type, day1.plusHours(1), ".MP4");
            String b = name(type, day1.plusDays(1), ".MP4"), photo = name(type, day1, ".JPG");
            // 1536 * 1024 bytes is 1.5 MiB, which the row shows as "1.50 MB".
            camera.addClip(a, new byte[1536 * 1024]);
            camera.addClip(t1, new byte[10]);
            camera.addLockedClip(locked, new byte[10]);
            camera.addClip(b, new byte[10]);
            camera.addClip(t2, new byte[10]);
            camera.addPhoto(photo, new byte[10]);
            open(type);

            // Files are added out of order, yet rows come out newest first within each day, with
            // "Today" for the current date and yyyy/MM/dd otherwise. The locked clip sits among
            // the others by its time.
            assertEquals(Arrays.asList("[Today]", t2, t1, "[2024/01/16]", b, "[2024/01/15]", locked, a), rows(false));
            RecyclerView rv = list(false);
            RecyclerView.ViewHolder h = rv.getAdapter().createViewHolder(rv, 0);
            // Position 7 is clip a: [Today], t2, t1, header, b, header, locked, a.
            rv.getAdapter().bindViewHolder(h, 7);
            assertEquals("1.50 MB", ((TextView) h.itemView.findViewById(R.id.txt_size)).getText().toString());
            // The two camera types serve thumbnails from different addresses and URL forms; the
            // check matches whichever one the type uses.
            String thumb = type == 0 ? "http://192.168.10.1:8082/CARDV/MOVIE/" + a.replace(".MP4", "_ths.jpg")
                    : "http://192.168.1.254/CARDV/MOVIE/" + a + "?custom=1&cmd=4001";
            // The image loader keys its memory cache by the image URL, then "_" and the target
            // size, so a key with this prefix means the thumbnail was loaded.
            waitFor("the thumbnail " + thumb, () -> ImageLoader.getInstance().getMemoryCache().keys().stream()
                    .anyMatch(k -> k.startsWith(thumb + "_")));

            click(R.id.photo_btn);
            settle();
            assertEquals(Arrays.asList("[2024/01/15]", photo), rows(true));
            rv = list(true);
            h = rv.getAdapter().createViewHolder(rv, 1);
            // Row 1 of the photo tab is the photo; its row shows the capture time, 12:00:00,
            // instead of the file name.
            rv.getAdapter().bindViewHolder(h, 1);
            assertEquals("12:00:00", ((TextView) h.itemView.findViewById(R.id.name_txt)).getText().toString());
        }
    }

    @Test
    public void loadMoreAddsTheNextPagesOfTheSettingsPageSizeAtTheEnd() {
        // Page sizes come from the settings: 5 clips and 10 photos per request.
        PreferenceUtil.commitInt("video_number", 5);
        PreferenceUtil.commitInt("photo_number", 10);
        LocalDateTime day = LocalDateTime.of(2024, 3, 1, 8, 0);
        List<String> expected = new ArrayList<>(Arrays.asList("[2024/03/02]"));
        for (int i = 11; i >= 0; i--) {
            // i / 6 puts i = 11..6 on 2024-03-02 and i = 5..0 on 2024-03-01, newest first, so
            // expected is 14 rows: two headers and 12 clips.
            String clip = name(1, day.plusDays(i / 6).plusMinutes(i), ".MP4");
            camera.addClip(clip, new byte[10]);
            if (i == 5) expected.add("[2024/03/01]");
            expected.add(clip);
        }
        List<String> photos = new ArrayList<>();
        for (int i = 12; i >= 0; i--) {
            photos.add(name(1, day.plusMinutes(i), ".JPG"));
            camera.addPhoto(photos.get(photos.size() - 1), new byte[10]);
        }
        open(1);

        // First page: the 2024-03-02 header and 5 clips. After one pull, subList(0, 12) holds 10
        // clips under both headers; after two, all 12; a third pull adds nothing.
        assertEquals(expected.subList(0, 6), rows(false));
        pullUp(false);
        assertEquals(expected.subList(0, 12), rows(false));
        pullUp(false);
        assertEquals(expected, rows(false));
        pullUp(false);
        assertEquals(expected, rows(false));

        click(R.id.photo_btn);
        settle();
        // The first photo page is 10 photos plus their one header; one pull brings all 13 under
        // that header.
        assertEquals(11, rows(true).size());
        pullUp(true);
        assertEquals(photos, rows(true).subList(1, 14));
        // Loaded photos are only photo rows (flag 1) or headers (flag 5).
        for (MediaFile f : screen.photoList) assertTrue(f.flag == 1 || f.flag == 5);
    }

    @Test
    public void onFirmware224TheVideoTabShowsNoOldRowsWhileItLoadsAgain() {
        LocalDateTime day = LocalDateTime.of(2024, 1, 15, 12, 0);
        String a = name(1, day, ".MP4"), b = name(1, day.plusHours(1), ".MP4");
        camera.addClip(a, new byte[10]);
        camera.addClip(b, new byte[10]);
        useCamera(1);
        // The screen is built with the fw_version 224 extra instead of through open().
        screen = Robolectric.buildActivity(RemoteActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RemoteActivity.class).putExtra("fw_version", 224)).setup().get();
        settle();
        click(R.id.photo_btn);
        settle();
        // Holding the fixture's monitor keeps its reply back, as the cancel test notes, so the
        // list is checked in the gap between the tap and the answer and must show no rows.
        synchronized (camera) {
            click(R.id.video_btn);
            runFor(100);
            assertEquals(0, list(false).getChildCount());
        }
        settle();
        assertEquals(Arrays.asList("[2024/01/15]", b, a), rows(false));
    }

    /** The wheel's centre row, drawn as it shows: does it hold any ink? */
    private static boolean wheelShowsItsRow(WheelView wheel) {
        // Needs the NATIVE graphics mode of the test that calls it, or drawing leaves no pixels.
        Bitmap shown = Bitmap.createBitmap(wheel.getWidth(), wheel.getHeight(), Bitmap.Config.ARGB_8888);
        wheel.draw(new Canvas(shown));
        // Scans an 8-pixel band, from height/2 - 4 to height/2 + 3, for any pixel that is not
        // fully transparent.
        for (int y = wheel.getHeight() / 2 - 4; y < wheel.getHeight() / 2 + 4; y++) {
            for (int x = 0; x < wheel.getWidth(); x++) if (Color.alpha(shown.getPixel(x, y)) != 0) return true;
        }
        return false;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void searchByTimeListsWhatTheCameraRecordedInTheSpanByNameNewestFirst() {
        LocalDateTime now = LocalDateTime.now();
        // The last two ages are one year and three years in minutes; the clip at index 1 is
        // locked.
        int[] minutesAgo = {5, 20, 45, 75, 100, 180, 365 * 24 * 60, 3 * 365 * 24 * 60};
        String[] clips = new String[minutesAgo.length];
        for (int i = 0; i < clips.length; i++) {
            clips[i] = name(1, now.minusMinutes(minutesAgo[i]), ".MP4");
            if (i == 1) camera.addLockedClip(clips[i], new byte[10]);
            else camera.addClip(clips[i], new byte[10]);
        }
        String photo = name(1, now.minusMinutes(40), ".JPG");
        camera.addPhoto(photo, new byte[10]);
        open(1);
        assertApart(screen.findViewById(R.id.photo_btn), screen.findViewById(R.id.search_btn));

        // The wheel's rows: 2 years, 2 hours, 90, 60, 30 and 10 minutes.
        int[] found = {7, 5, 4, 3, 2, 1};
        for (int row = 0; row < 6; row++) {
            click(R.id.search_btn);
            runFor(100);
            assertEquals(View.VISIBLE, screen.findViewById(R.id.search_layout).getVisibility());
            assertTrue(wheelShowsItsRow(screen.findViewById(R.id.wheelView)));
            turnWheelTo(row);
            click(R.id.ok_btn);
            settle();
            List<String> names = new ArrayList<>();
            for (String r : rows(false)) if (!r.startsWith("[")) names.add(r);
            // Span to clips found, newest first: 2 years finds 7 (not the 3-year clip), 2 hours 5,
            // 90 minutes 4, 60 minutes 3, 30 minutes 2, 10 minutes 1. The locked clip counts like
            // the others.
            assertEquals("row " + row, Arrays.asList(clips).subList(0, found[row]), names);
            // The photo taken 40 minutes ago falls in the spans of rows 0 to 3 (at least 60
            // minutes) and not in the 30- and 10-minute spans.
            assertEquals("row " + row, row <= 3, rows(true).contains(photo));
        }
        // The same check on the two top buttons is repeated on a 360dp-wide screen.
        RuntimeEnvironment.setQualifiers("w360dp");
        open(1);
        assertApart(screen.findViewById(R.id.photo_btn), screen.findViewById(R.id.search_btn));
    }

    @Test
    public void editModeSelectsFilesAndShowsItsButtons() {
        String a = name(1, LocalDateTime.of(2024, 1, 15, 12, 0), ".MP4");
        String b = name(1, LocalDateTime.of(2024, 1, 15, 13, 0), ".MP4");
        camera.addClip(a, new byte[10]);
        camera.addClip(b, new byte[10]);
        open(1);
        Button select = screen.findViewById(R.id.select_btn);

        click(R.id.edit_btn);
        assertEquals(text(R.string.cancel), ((Button) screen.findViewById(R.id.edit_btn)).getText().toString());
        int[] shown = {R.id.bottom_layout, R.id.select_btn, R.id.download_btn, R.id.trash_btn};
        for (int id : shown) assertEquals(View.VISIBLE, screen.findViewById(id).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.back_btn).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.search_btn).getVisibility());
        assertFalse(screen.findViewById(R.id.photo_btn).isEnabled());
        assertFalse(screen.findViewById(R.id.video_btn).isEnabled());

        // With one of the two clips selected the button offers select-all; once both are selected
        // it offers deselect-all.
        tap(false, a);
        assertEquals(text(R.string.select_all), select.getText().toString());
        tap(false, b);
        assertEquals(text(R.string.deselect_all), select.getText().toString());
        click(R.id.select_btn);
        assertEquals(text(R.string.select_all), select.getText().toString());
        for (MediaFile f : screen.videoList) assertFalse(f.select);
        click(R.id.select_btn);
        // Index 0 of videoList is the date header, which select-all leaves unselected.
        assertArrayEquals(new boolean[]{false, true, true}, selection());

        click(R.id.edit_btn);
        // Leaving edit mode clears every selection.
        assertArrayEquals(new boolean[]{false, false, false}, selection());
        assertEquals(View.GONE, screen.findViewById(R.id.bottom_layout).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.select_btn).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.back_btn).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.search_btn).getVisibility());
        assertTrue(screen.findViewById(R.id.photo_btn).isEnabled());

        // No photos: edit mode offers no select-all.
        click(R.id.photo_btn);
        settle();
        click(R.id.edit_btn);
        // The photo tab here is empty, so edit mode shows no select button.
        assertEquals(View.GONE, screen.findViewById(R.id.select_btn).getVisibility());
    }

    private boolean[] selection() {
        boolean[] out = new boolean[screen.videoList.size()];
        for (int i = 0; i < out.length; i++) out[i] = screen.videoList.get(i).select;
        return out;
    }

    @Test
    public void downloadPutsTheSelectedFilesInThePhoneFolders() throws IOException {
        for (int type = 0; type <= 1; type++) {
            wipeCard();
            String clip = name(type, LocalDateTime.of(2024, 1, 15, 12, 0), ".MP4");
            String photo = name(type, LocalDateTime.of(2024, 1, 15, 12, 1), ".JPG");
            // Contents are filled with the type number, so the bytes saved on the phone can be
            // told apart for each camera type.
            byte[] data = new byte[300_000];
            Arrays.fill(data, (byte) type);
            camera.addClip(clip, data);
            camera.addPhoto(photo, data);
            open(type);

            click(R.id.edit_btn);
            // Download with nothing selected only shows a notice with a single button.
            click(R.id.download_btn);
            assertEquals(text(R.string.want_download_video), message(dialog()));
            press(R.id.btn_single);
            for (boolean photos : new boolean[]{false, true}) {
                if (photos) {
                    click(R.id.photo_btn);
                    settle();
                    // Round 0 does not enter edit mode itself, so the photo tab needs it done
                    // here.
                    click(R.id.edit_btn);
                }
                for (int round = 0; round < 2; round++) {
                    if (round == 1) click(R.id.edit_btn);
                    click(R.id.select_btn);
                    click(R.id.download_btn);
                    if (round == 1) {
                        // A second download of files already on the phone is refused with the
                        // file-exists notice, after which the test leaves edit mode.
                        assertEquals(text(R.string.file_exist), message(dialog()));
                        press(R.id.btn_single);
                        click(R.id.edit_btn);
                        break;
                    }
                    assertEquals(text(photos ? R.string.download_photo_confirm : R.string.download_video_confirm),
                            message(dialog()));
                    press(R.id.btn_right);
                    Dialog progress = dialog();
                    assertTrue(progress instanceof CustomProgressbarDialog);
                    waitFor("the download", () -> !progress.isShowing());
                    assertEquals(text(R.string.download_complete), ShadowToast.getTextOfLatestToast());
                    assertFalse(screen.isEdit);
                }
            }
            File dir = new File(CCKitUnit.VIDEO_DIR);
            assertArrayEquals(data, Files.readAllBytes(new File(dir, clip).toPath()));
            // A non-empty .jpg with the clip's base name is saved next to the downloaded clip.
            assertTrue(new File(dir, clip.replace(".MP4", ".jpg")).length() > 0);
            assertArrayEquals(data, Files.readAllBytes(new File(CCKitUnit.PHOTO_DIR, photo).toPath()));
        }
    }

    @Test
    public void downloadCanBeCancelledAndStopsWhenThePhoneHasNoRoom() throws IOException {
        String a = name(1, LocalDateTime.of(2024, 1, 15, 12, 0), ".MP4");
        String big = name(1, LocalDateTime.of(2024, 1, 16, 12, 0), ".MP4");
        camera.addClip(a, new byte[100_000]);
        // The large clip starts empty and is grown as a sparse file below.
        Path bigFile = camera.addClip(big, new byte[0]);
        try {
            File dir = new File(CCKitUnit.VIDEO_DIR);
            dir.mkdirs();
            // More than the phone has free (a sparse file takes no room on the card's disk).
            try (RandomAccessFile f = new RandomAccessFile(bigFile.toFile(), "rw")) {
                // Its length is the phone folder's free space plus 1 GiB, so downloading it cannot
                // fit.
                f.setLength(dir.getUsableSpace() + (1L << 30));
            }
            open(1);

            click(R.id.edit_btn);
            tap(false, a);
            click(R.id.download_btn);
            synchronized (camera) {
                // The camera does not answer before the cancel.
                press(R.id.btn_right);
                // The single button of the progress dialog cancels the download while the camera
                // is still held back.
                press(R.id.btn_single);
            }
            assertEquals(text(R.string.download_cancel), ShadowToast.getTextOfLatestToast());
            assertFalse(screen.isEdit);
            // Waits until no DownloadThread is alive, so no late write can land in the folder
            // before it is checked.
            waitFor("the download to stop", () -> Thread.getAllStackTraces().keySet().stream()
                    .noneMatch(t -> t instanceof DownloadThread));
            // A cancelled download leaves nothing in the phone folder.
            assertEquals(0, dir.list().length);

            click(R.id.edit_btn);
            tap(false, big);
            click(R.id.download_btn);
            press(R.id.btn_right);
            // The latest dialog can be one without txt_content, such as the progress dialog, so
            // the view is checked before its text is read.
            waitFor("the lack of room", () -> dialog().findViewById(R.id.txt_content) != null
                    && message(dialog()).equals(text(R.string.memory_not_enough)));
            // Unlike a finished or cancelled download, a lack of room keeps edit mode on.
            assertTrue(screen.isEdit);
            assertEquals(0, dir.list().length);
        } finally {
            // Removed whatever the outcome, because this sparse file claims more than the phone's
            // free space.
            Files.deleteIfExists(bigFile);
        }
    }

    @Test
    public void deleteRemovesTheSelectedFilesOnTheCameraAndEmptyDateHeaders() throws IOException {
        LocalDateTime day1 = LocalDateTime.of(2024, 1, 15, 12, 0), day2 = day1.plusDays(1);
        for (int type = 0; type <= 1; type++) {
            wipeCard();
            String a1 = name(type, day1, ".MP4"), a2 = name(type, day1.plusHours(1), ".MP4");
            String b1 = name(type, day2, ".MP4");
            camera.addClip(a1, new byte[10]);
            camera.addClip(a2, new byte[10]);
            camera.addClip(b1, new byte[10]);
            camera.addPhoto(name(type, day1, ".JPG"), new byte[10]);
            camera.addPhoto(name(type, day2, ".JPG"), new byte[10]);
            open(type);

            click(R.id.edit_btn);
            tap(false, b1);
            tap(false, a1);
            click(R.id.trash_btn);
            assertEquals(text(R.string.del_video_confirm), message(dialog()));
            press(R.id.btn_right);
            // Clips from two days are deleted, and the 2024/01/16 header goes with its last clip.
            assertEquals(Arrays.asList("[2024/01/15]", a2), rows(false));
            assertFalse(screen.isEdit);
            // The camera deletes after the list has changed, so its card is polled until only a2
            // is left.
            waitFor("the clips to go", () -> camera.listClips().equals(Arrays.asList(a2)));

            click(R.id.photo_btn);
            settle();
            click(R.id.edit_btn);
            click(R.id.trash_btn);
            // Delete with no photo selected only shows a notice.
            assertEquals(text(R.string.want_del_photo), message(dialog()));
            press(R.id.btn_single);
            click(R.id.select_btn);
            click(R.id.trash_btn);
            assertEquals(text(R.string.del_photo_confirm), message(dialog()));
            press(R.id.btn_right);
            // Deleting every photo leaves the list with no header either.
            assertEquals(0, screen.photoList.size());
            waitFor("the photos to go", () -> camera.listPhotos().isEmpty());
        }
    }

    @Test
    public void lockedClipsAskBeforeTheyAreDeletedAndALockedOnlySelectionIsRefused() {
        LocalDateTime day = LocalDateTime.of(2024, 1, 15, 12, 0);
        String l1 = name(0, day, ".MP4"), l2 = name(0, day.plusHours(1), ".MP4"), l3 = name(0, day.plusHours(2), ".MP4");
        String free = name(0, day.plusHours(3), ".MP4");
        camera.addLockedClip(l1, new byte[10]);
        camera.addLockedClip(l2, new byte[10]);
        camera.addLockedClip(l3, new byte[10]);
        camera.addClip(free, new byte[10]);
        open(0);

        click(R.id.edit_btn);
        click(R.id.trash_btn);
        // Compared as literal English text, not as a string resource.
        assertEquals("Select the unlocked files to delete.", message(dialog()));
        press(R.id.btn_single);
        tap(false, l2);
        tap(false, l3);
        click(R.id.trash_btn);
        // A selection of locked clips only is refused.
        assertEquals(text(R.string.select_no_lock), message(dialog()));
        press(R.id.btn_single);
        click(R.id.edit_btn);

        click(R.id.edit_btn);
        tap(false, l1);
        click(R.id.trash_btn);
        // One locked clip on its own is deleted after its own warning is confirmed; the card then
        // keeps only l2 and l3 as locked.
        assertEquals(text(R.string.delete_lock_video_tip), message(dialog()));
        press(R.id.btn_right);
        waitFor("the locked clip to go", () -> !rows(false).contains(l1));
        assertEquals(Arrays.asList(l2, l3), camera.listLockedClips());
        assertEquals(text(R.string.shanchuchenggon), ShadowToast.getTextOfLatestToast());

        click(R.id.edit_btn);
        tap(false, l2);
        tap(false, free);
        click(R.id.trash_btn);
        press(R.id.btn_right);
        // In a mixed selection only the unlocked clip is deleted; l2 stays on the card and in the
        // list.
        assertEquals(Arrays.asList("[2024/01/15]", l3, l2), rows(false));
        waitFor("the free clip to go", () -> camera.listClips().isEmpty());
        assertEquals(Arrays.asList(l2, l3), camera.listLockedClips());
    }

    @Test
    public void backReturnsToTheLiveViewWithTheCameraInVideoMode() throws IOException {
        // The live view put the camera out of video mode before it opened the files.
        HttpURLConnection c = (HttpURLConnection) new URL(
                "http://192.168.10.1:8082/api/setdeviceinfo/?custom=1&cmd=3033&par=1").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.getOutputStream().write("{}".getBytes());
        assertEquals(200, c.getResponseCode());
        assertFalse(camera.isVideoMode());
        open(0);

        click(R.id.back_btn);
        assertTrue(screen.isFinishing());
        // Back finishes the screen and starts the live player for video.
        Intent live = shadowOf(screen).getNextStartedActivity();
        assertEquals(RecVideoPlayer.class.getName(), live.getComponent().getClassName());
        assertEquals("video", live.getStringExtra("recOrPhoto"));
        ActivityController<RecVideoPlayer> player = Robolectric.buildActivity(RecVideoPlayer.class, live).setup();
        // Building the player is what returns the fixture to video mode.
        waitFor("video mode", camera::isVideoMode);
        // The player is torn down at the end of the test.
        player.pause().stop().destroy();
    }
}
