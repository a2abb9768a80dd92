/*
 * Fills the test camera's card with clips, locked clips and photos, then opens FilesManager,
 * LockVideoList and the screens their rows start. It checks each row's name, size text and
 * thumbnail. Sizes are in units of 1,048,576 bytes: 3,000,000 bytes reads 2.86MB and 1,000 bytes
 * reads 0.0MB. The clip list has an extra row 0 that opens LockVideoList, so clip rows start at 1.
 * Rows come in descending name order, so of two files the second row is the older name.
 */
package com.alririx.WRSGM.module.dvr_files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.alririx.WRSGM.OlderAppTestCase;
import com.alririx.WRSGM.R;
import com.alririx.WRSGM.module.dvr_files.ui.LockVideoList;
import com.alririx.WRSGM.module.files_manager.FilesManager;
import com.alririx.WRSGM.module.load_files.ui.Phone_PhotoPlay;
import com.alririx.WRSGM.module.load_files.ui.PlayerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import standin.CameraStandIn;

public class CameraListsTest extends OlderAppTestCase {
    /**
     * The name, size and thumbnail view ids of a clip row; LOCKED and PHOTO hold the same three
     * for their rows.
     */
    private static final int[] CLIP = {R.id.video_name, R.id.video_size, R.id.video_img};
    private static final int[] LOCKED = {R.id.lock_video_name, R.id.lock_video_size, R.id.lock_video_img};
    private static final int[] PHOTO = {R.id.photo_name, R.id.photo_size, R.id.photo_img};

    /** Each row's name and size from the first row on, and its thumbnail from the camera. */
    private static void assertRows(ListView list, int first, int[] ids, String... nameAndSize) {
        // nameAndSize holds name and size pairs, so n pairs check n rows starting at row first. An
        // odd trailing entry is ignored.
        for (int i = 0; i < nameAndSize.length / 2; i++) {
            View row = list.getChildAt(first + i);
            assertEquals(nameAndSize[2 * i], ((TextView) row.findViewById(ids[0])).getText().toString());
            assertEquals(nameAndSize[2 * i + 1], ((TextView) row.findViewById(ids[1])).getText().toString());
            // Thumbnails arrive after the row is drawn, so this waits for the picture instead of
            // checking once.
            waitFor("thumbnail", () -> showsPicture(row.findViewById(ids[2])));
        }
    }

    private static Activity open(Intent intent, Class<? extends Activity> screen) {
        // Fails if the intent targets a different activity than expected, before building the
        // screen with that intent.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static FilesManager openFiles() {
        return Robolectric.buildActivity(FilesManager.class).setup().get();
    }

    @Test
    public void clipsLockedClipsAndPhotosShowWithThumbnailsAndSizes() throws Exception {
        camera.addClip("20240101_100000_F.MP4", new byte[3_000_000]);
        camera.addClip("20240102_100000_F.MP4", new byte[1_000]);
        // 1,572,864 bytes is exactly 1.5 × 1,048,576, so its size reads 1.5MB with one decimal.
        camera.addLockedClip("20240103_100000_F.MP4", new byte[1_572_864]);
        camera.addPhoto("20240104_100000_F.JPG", jpeg());
        camera.addPhoto("20240105_100000_F.JPG", new byte[2_000_000]);
        FilesManager files = openFiles();
        // Three rows for two clips: the extra row 0 plus one row per clip.
        ListView clips = loaded(files, R.id.video_list, 3);
        assertRows(clips, 1, CLIP, "20240102_100000_F.MP4", "0.0MB", "20240101_100000_F.MP4", "2.86MB");

        // Row 0 is the entry that starts the locked-clip list.
        shadowOf(clips).performItemClick(0);
        Activity locked = open(shadowOf(files).getNextStartedActivity(), LockVideoList.class);
        assertRows(loaded(locked, R.id.lock_video_list, 1), 0, LOCKED, "20240103_100000_F.MP4", "1.5MB");

        files.findViewById(R.id.dvr_photo).performClick();
        // 2,000,000 bytes ≈ 1.907 units, shown as 1.91MB; the jpeg() photo shows 0.0MB.
        assertRows(loaded(files, R.id.photo_list, 2), 0, PHOTO,
                "20240105_100000_F.JPG", "1.91MB", "20240104_100000_F.JPG", "0.0MB");
    }

    @Test
    public void aCardHoldingOneFileListsIt() throws Exception {
        camera.addPhoto("20240104_100000_F.JPG", jpeg());
        FilesManager files = openFiles();
        // With no clips on the card, the clip list still holds its one extra row.
        loaded(files, R.id.video_list, 1);
        files.findViewById(R.id.dvr_photo).performClick();
        assertRows(loaded(files, R.id.photo_list, 1), 0, PHOTO, "20240104_100000_F.JPG", "0.0MB");
        // Each file is deleted after its check, so the next list sees a card holding only one
        // file.
        camera.getCardDir().resolve("CARDV/PHOTO/20240104_100000_F.JPG").toFile().delete();

        camera.addLockedClip("20240103_100000_F.MP4", new byte[1_000]);
        Activity locked = Robolectric.buildActivity(LockVideoList.class).setup().get();
        assertRows(loaded(locked, R.id.lock_video_list, 1), 0, LOCKED, "20240103_100000_F.MP4", "0.0MB");
        camera.getCardDir().resolve("CARDV/MOVIE/RO/20240103_100000_F.MP4").toFile().delete();

        camera.addClip("20240101_100000_F.MP4", new byte[3_000_000]);
        // A fresh FilesManager fetches the clip list again, with the one clip at row 1.
        assertRows(loaded(openFiles(), R.id.video_list, 2), 1, CLIP, "20240101_100000_F.MP4", "2.86MB");
    }

    /** The locked list loading the card's one clip leaves the clip and photo lists drawing theirs. */
    @Test
    public void theListsStillDrawAfterTheLockedListLoadsOneClip() throws Exception {
        camera.addClip("20240101_100000_F.MP4", new byte[1_000]);
        camera.addClip("20240102_100000_F.MP4", new byte[1_000]);
        camera.addPhoto("20240104_100000_F.JPG", jpeg());
        camera.addPhoto("20240105_100000_F.JPG", jpeg());
        camera.addLockedClip("20240103_100000_F.MP4", new byte[1_000]);
        ActivityController<FilesManager> screen = Robolectric.buildActivity(FilesManager.class).setup();
        FilesManager files = screen.get();
        loaded(files, R.id.video_list, 3);
        files.findViewById(R.id.dvr_photo).performClick();
        loaded(files, R.id.photo_list, 2);
        // The card files behind both lists are deleted, so any rows shown below must come from the
        // lists' earlier load.
        for (String f : new String[]{"MOVIE/20240101_100000_F.MP4", "MOVIE/20240102_100000_F.MP4", "PHOTO/20240104_100000_F.JPG",
                "PHOTO/20240105_100000_F.JPG"}) {
            camera.getCardDir().resolve("CARDV/" + f).toFile().delete();
        }
        // The files screen is paused while the locked list loads its one clip, then resumed.
        screen.pause();
        loaded(Robolectric.buildActivity(LockVideoList.class).setup().get(), R.id.lock_video_list, 1);
        screen.resume();
        ListView photos = loaded(files, R.id.photo_list, 2);
        // Row 1 still names the older of the deleted photos, and clip row 2 names the older clip,
        // so the locked list's load did not clear these lists.
        assertEquals("20240104_100000_F.JPG", ((TextView) photos.getChildAt(1).findViewById(R.id.photo_name)).getText().toString());
        files.findViewById(R.id.dvr_video).performClick();
        ListView clips = loaded(files, R.id.video_list, 3);
        assertEquals("20240101_100000_F.MP4", ((TextView) clips.getChildAt(2).findViewById(R.id.video_name)).getText().toString());
    }

    @Test
    public void aClipPlaysOnlineAndAPhotoOpensFullSize() throws Exception {
        byte[] clip = jpeg(), lockedClip = new byte[2_000];
        camera.addClip("20240101_100000_F.MP4", clip);
        camera.addLockedClip("20240103_100000_F.MP4", lockedClip);
        camera.addPhoto("20240104_100000_F.JPG", jpeg());
        camera.addPhoto("20240105_100000_F.JPG", jpeg());
        FilesManager files = openFiles();
        // Row 1 is the single clip, after the extra row. The confirm dialog must be answered
        // before the player starts.
        shadowOf(loaded(files, R.id.video_list, 2)).performItemClick(1);
        answer(R.string.lookVideoOnLine, R.string.queding);
        open(shadowOf(files).getNextStartedActivity(), PlayerActivity.class);
        runFor(100);
        // Reads back what the player was given, which must be the clip's exact bytes.
        assertArrayEquals(clip, fetch(playing()));

        Activity locked = Robolectric.buildActivity(LockVideoList.class).setup().get();
        shadowOf(loaded(locked, R.id.lock_video_list, 1)).performItemClick(0);
        answer(R.string.lookVideoOnLine, R.string.queding);
        open(shadowOf(locked).getNextStartedActivity(), PlayerActivity.class);
        runFor(100);
        assertArrayEquals(lockedClip, fetch(playing()));

        files.findViewById(R.id.dvr_photo).performClick();
        // Clicking the second photo passes every listed name, in list order, and opens the viewer
        // at index 1.
        shadowOf(loaded(files, R.id.photo_list, 2)).performItemClick(1);
        Intent view = shadowOf(files).getNextStartedActivity();
        assertEquals(List.of("20240105_100000_F.JPG", "20240104_100000_F.JPG"), view.getSerializableExtra("photo_list"));
        Activity photo = open(view, Phone_PhotoPlay.class);
        assertEquals("20240104_100000_F.JPG", ((TextView) photo.findViewById(R.id.title)).getText().toString());
        ViewPager pager = photo.findViewById(R.id.viewPager);
        assertEquals(1, pager.getCurrentItem());
        // Waits until the pager's last child shows a picture.
        waitFor("photo", () -> showsPicture((ImageView) pager.getChildAt(pager.getChildCount() - 1)));
    }

    @Test
    public void withoutCardTheListsAreEmptyAndWithoutCameraTheySaySo() {
        // Without a card both lists are empty, but the camera still answers, so no toast appears.
        camera.removeCard();
        FilesManager files = openFiles();
        loaded(files, R.id.video_list, 1);
        files.findViewById(R.id.dvr_photo).performClick();
        loaded(files, R.id.photo_list, 0);
        assertEquals(0, ShadowToast.shownToastCount());

        // With the camera stopped the request fails: a getDataFail toast shows and no dialog is
        // left open.
        CameraStandIn.stop();
        loaded(openFiles(), R.id.video_list, 1);
        waitForToast(R.string.getDataFail);
        assertFalse(anyDialogShowing());
    }
}
