/*
 * Checks the album screen, which lists the phone's clips from CCKitUnit.VIDEO_DIR and photos from
 * CCKitUnit.PHOTO_DIR, each tab newest first with a date header row before each day's files. Test
 * files are written before the album opens: clips with metadata registered for Robolectric's media
 * retriever, photos as real JPEGs. The album fills the static lists LocalActivity.videoList and
 * photoList, so tests wait on their sizes and read rows from them, while bound row views are
 * reached through each tab's RecyclerView. Edit mode adds selection, sharing through a chooser,
 * and deletion, which also removes a clip's sidecar picture and drops headers left with no files.
 */
package com.alririx.WRSGM.ccadk.dvr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alririx.WRSGM.AppTestCase;
import com.alririx.WRSGM.CCkit.cckit.CCKitUnit;
import com.alririx.WRSGM.CCkit.model.MediaFile;
import com.alririx.WRSGM.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

public class LocalActivityTest extends AppTestCase {
    /**
     * Opened before every test, because its album entry starts the album and it sets the folders
     * the helpers write to.
     */
    private DVRActivity home;

    /** The home screen with the permissions its album entry asks for; it sets the album's folders. */
    @Before
    public void openHome() {
        // Granted before home is built, so they are in place when its setup runs.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO);
        home = Robolectric.buildActivity(DVRActivity.class).setup().get();
    }

    /** A clip of kb KiB in the video folder that the media framework reads as 02:05 of 1920x1080. */
    private static File clip(String name, int kb) throws Exception {
        // The path comes from CCKitUnit.VIDEO_DIR, so home must already have set it in openHome.
        File f = new File(CCKitUnit.VIDEO_DIR, name);
        f.getParentFile().mkdirs();
        // The content is all zeros; only the size matters, kb times 1024 bytes.
        Files.write(f.toPath(), new byte[kb * 1024]);
        // The shadow keys metadata by the data source made from the file's Uri, so the album gets
        // these values only when it opens the clip by that file.
        DataSource source = DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.fromFile(f));
        // 125500 ms is 2 min 5.5 s, which the rows show as 02:05.
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "125500");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1920");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "1080");
        return f;
    }

    /** A real 64x48 JPEG. */
    private static File jpeg(String dir, String name) throws Exception {
        File f = new File(dir, name);
        f.getParentFile().mkdirs();
        // The image is all black; only its being a decodable JPEG matters.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", f);
        return f;
    }

    /** Taps home's album entry and waits until the album shows that many rows on each tab. */
    private LocalActivity openAlbum(int videoRows, int photoRows) {
        // The album is built from the very intent home started, so whatever home put in it is
        // used.
        home.findViewById(R.id.txt_album).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(LocalActivity.class.getName(), intent.getComponent().getClassName());
        LocalActivity album = Robolectric.buildActivity(LocalActivity.class, intent).setup().get();
        // The counts include header rows; the lists are static and filled by the album's own
        // loading, so the wait polls them.
        waitFor("the album's rows", () -> LocalActivity.videoList.size() == videoRows
                && LocalActivity.photoList.size() == photoRows);
        // Lets the rows be bound before tests read the views.
        runFor(100);
        return album;
    }

    /** Each row as shown: a header's date, a file's time. */
    private static List<String> rows(List<MediaFile> list) {
        List<String> out = new ArrayList<>();
        // A row with flag 5 is a date header and gives its date; any other row gives its file's
        // time.
        for (MediaFile f : list) out.add(f.flag == 5 ? f.date : f.time);
        return out;
    }

    private static List<String> rows(String... rows) {
        return Arrays.asList(rows);
    }

    /** The list of tab 0 (videos) or 1 (photos). */
    private static RecyclerView list(LocalActivity album, int tab) {
        // The container holds one page per tab, videos first and then photos.
        ViewGroup page = (ViewGroup) ((ViewGroup) album.findViewById(R.id.container)).getChildAt(tab);
        return page.findViewById(R.id.recyclerView);
    }

    /** The row view at position on tab 0 (videos) or 1 (photos). */
    private static View row(LocalActivity album, int tab, int position) {
        // A holder exists only while that row is laid out; any other position gives null here, and
        // the call throws.
        return list(album, tab).findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static String label(LocalActivity album) {
        return ((TextView) album.findViewById(R.id.select_btn)).getText().toString();
    }

    private static void tap(LocalActivity album, int id) {
        album.findViewById(id).performClick();
        // Runs 100 ms of queued work so the tap's effects can be seen.
        runFor(100);
    }

    private static String dialogText() {
        return text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.txt_content);
    }

    private static void confirmDialog() {
        // Presses btn_right of the most recent dialog and lets what it starts run.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        runFor(100);
    }

    @Test
    public void listShowsPhoneFilesNewestFirstUnderDateHeadersWithDetails() throws Exception {
        // Two clips on different days and one photo give four video rows (two headers, two clips)
        // and two photo rows.
        clip("20240115101010.MP4", 1);
        clip("20240116123456.MP4", 600);
        jpeg(CCKitUnit.PHOTO_DIR, "20240116080000.JPG");

        LocalActivity album = openAlbum(4, 2);
        // A dialog was shown while the album loaded, and it must be closed by now.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Newest first: the 16th's header and clip come before the 15th's.
        assertEquals(rows("2024/01/16", "12:34:56", "2024/01/15", "10:10:10"), rows(LocalActivity.videoList));
        assertEquals(rows("2024/01/16", "08:00:00"), rows(LocalActivity.photoList));
        assertEquals("2024/01/16", text(row(album, 0, 0), R.id.txt_flag));

        // Position 3 is the older clip, so its filled-in duration means the pass over the clips
        // has ended; the following second lets the rows rebind with the details.
        waitFor("the clips' details", () -> LocalActivity.videoList.get(3).duration != null);
        runFor(1000);
        View newest = row(album, 0, 1);
        assertEquals("12:34:56", text(newest, R.id.name_txt));
        assertEquals(View.VISIBLE, newest.findViewById(R.id.duration_layout).getVisibility());
        assertEquals("1080P", text(newest, R.id.resolution_txt));
        assertEquals("02:05", text(newest, R.id.duration_txt));
        // 600 KiB is 614400 bytes, and 614400 / 1048576 = 0.586, shown with two decimals as 0.59
        // MB; the height 1080 gives 1080P.
        assertEquals("0.59 MB", text(newest, R.id.size_txt));
        // The photo tab must be showing for its rows to be laid out.
        tap(album, R.id.photo_btn);
        assertEquals("08:00:00", text(row(album, 1, 1), R.id.name_txt));
    }

    @Test
    public void namesGiveDateAndTime() throws Exception {
        // Names with underscores and a letter give the same date and time as plain date-time
        // names; notes.txt gives no row.
        clip("20240115_101010_F.MP4", 1);
        clip("20240115_202020_R.TS", 1);
        clip("20240114123456.MOV", 1);
        clip("notes.txt", 1);
        jpeg(CCKitUnit.PHOTO_DIR, "20240115_101010_F.JPG");
        jpeg(CCKitUnit.PHOTO_DIR, "20240114123456.png");
        jpeg(CCKitUnit.PHOTO_DIR, "20240113_1.jpg");

        // Five video rows (two headers, three clips) and six photo rows (three headers, three
        // photos, the .png among them).
        openAlbum(5, 6);
        assertEquals(rows("2024/01/15", "20:20:20", "10:10:10", "2024/01/14", "12:34:56"),
                rows(LocalActivity.videoList));
        // 20240113_1.jpg gives a date but no time, so its row shows null.
        assertEquals(rows("2024/01/15", "10:10:10", "2024/01/14", "12:34:56", "2024/01/13", null),
                rows(LocalActivity.photoList));
    }

    /** A clip whose name holds no date sorts first; entries shorter than an extension are no rows. */
    @Test
    public void namesWithoutADateAndShortNamesInTheFoldersListTheOtherFiles() throws Exception {
        clip("clip.MP4", 1);
        clip("20240115101010.MP4", 1);
        clip("abc", 1);
        jpeg(CCKitUnit.PHOTO_DIR, "20240116080000.JPG");
        jpeg(CCKitUnit.PHOTO_DIR, "ab");

        openAlbum(4, 2);
        // The undated clip gets its own header row with a null date, as well as a null time.
        assertEquals(rows(null, null, "2024/01/15", "10:10:10"), rows(LocalActivity.videoList));
        assertEquals(rows("2024/01/16", "08:00:00"), rows(LocalActivity.photoList));
    }

    /** A row bound again, in the list or out of it, shows only what the new file has. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aRowBoundToAnotherFileShowsNothingOfTheFormerOne() throws Exception {
        clip("20240116123456.MP4", 600);
        clip("20240115101010.MP4", 1);
        // The retriever throws for this clip, so it never gets its details.
        File damaged = clip("20240114101010.MP4", 1);
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                Uri.fromFile(damaged)), new IllegalArgumentException("damaged"));
        jpeg(CCKitUnit.PHOTO_DIR, "20240116080000.JPG");
        // Ten bytes that do not decode as a picture, under a name with a date but no time.
        Files.write(new File(CCKitUnit.PHOTO_DIR, "20240113_1.jpg").toPath(), new byte[10]);
        // Videos: headers at 0, 2 and 4, clips at 1, 3 and 5, the damaged one last; photos:
        // headers at 0 and 2, the good photo at 1, the broken one at 3.
        LocalActivity album = openAlbum(6, 4);
        waitFor("the clips' details", () -> LocalActivity.videoList.get(3).duration != null);
        runFor(1000);

        RecyclerView videos = list(album, 0), photos = list(album, 1);
        // A holder made outside the list, bound to a good clip and then to the damaged one, must
        // drop the duration row it had shown.
        RecyclerView.ViewHolder h = videos.getAdapter().createViewHolder(videos, 0);
        videos.getAdapter().bindViewHolder(h, 1);
        assertEquals(View.VISIBLE, h.itemView.findViewById(R.id.duration_layout).getVisibility());
        videos.getAdapter().bindViewHolder(h, 5);
        assertEquals(View.GONE, h.itemView.findViewById(R.id.duration_layout).getVisibility());

        // The same for photos: after the good photo, the broken one shows no time and falls back
        // to the placeholder, compared by constant state because each getDrawable call returns a
        // new Drawable.
        h = photos.getAdapter().createViewHolder(photos, 1);
        photos.getAdapter().bindViewHolder(h, 1);
        photos.getAdapter().bindViewHolder(h, 3);
        assertEquals(View.GONE, h.itemView.findViewById(R.id.name_txt).getVisibility());
        Drawable none = ((ImageView) h.itemView.findViewById(R.id.img)).getDrawable();
        assertSame(album.getDrawable(R.mipmap.cc_placeholder_photo).getConstantState(), none.getConstantState());

        // The laid-out holder of the 600 KiB clip, rebound to a 1 KiB one: 1024 / 1048576 = 0.001
        // MB, shown as 0.00 MB and not the former 0.59 MB.
        h = videos.findViewHolderForAdapterPosition(1);
        videos.getAdapter().bindViewHolder(h, 3);
        assertEquals("0.00 MB", text(h.itemView, R.id.size_txt));
    }

    @Test
    public void clipThumbnailIsItsSidecarJpg() throws Exception {
        // Upper- and lower-case extensions; clip i is named 2024011510000i with extension exts[i].
        String[] exts = {".MOV", ".MP4", ".TS", ".ts", ".mp4"};
        for (int i = 0; i < exts.length; i++) {
            clip("2024011510000" + i + exts[i], 1);
            jpeg(CCKitUnit.VIDEO_DIR, "2024011510000" + i + ".jpg");
        }
        // The checks read through this reference, taken before the album opens, so they pass only
        // if the album fills this same list.
        List<MediaFile> list = LocalActivity.videoList;
        openAlbum(6, 0); // the sidecars are no rows
        // Newest first, row i holds clip 5 - i: row 1 is 20240115100004.mp4, and its bitmap must
        // have been decoded from 20240115100004.jpg.
        for (int i = 1; i <= 5; i++) {
            String sidecar = new File(CCKitUnit.VIDEO_DIR, "2024011510000" + (5 - i) + ".jpg").getPath();
            assertEquals(sidecar, shadowOf(list.get(i).bitmap).getCreatedFromPath());
        }
    }

    @Test
    public void tabsEditModeAndSelection() throws Exception {
        clip("20240115101010.MP4", 1);
        jpeg(CCKitUnit.PHOTO_DIR, "20240115101010.JPG");
        jpeg(CCKitUnit.PHOTO_DIR, "20240115111111.JPG");
        // Two video rows (header and clip) and three photo rows (header and two photos).
        LocalActivity album = openAlbum(2, 3);
        View videoPage = ((ViewGroup) album.findViewById(R.id.container)).getChildAt(0);
        View photoPage = ((ViewGroup) album.findViewById(R.id.container)).getChildAt(1);

        tap(album, R.id.photo_btn);
        assertFalse(videoPage.isShown());
        assertTrue(photoPage.isShown());

        tap(album, R.id.edit_btn); // the tabs are locked while editing
        assertEquals(View.VISIBLE, album.findViewById(R.id.bottom_layout).getVisibility());
        assertFalse(album.findViewById(R.id.video_btn).isEnabled());

        // Select all marks the rows and switches the button to its opposite label.
        tap(album, R.id.select_btn);
        assertEquals(View.VISIBLE, row(album, 1, 1).findViewById(R.id.img_select).getVisibility());
        assertEquals("Deselect all", label(album));
        // In edit mode a tap on a row toggles that row; one unselected row sets the label back to
        // Select all, and tapping the row again restores Deselect all.
        row(album, 1, 2).performClick();
        assertFalse(LocalActivity.photoList.get(2).select);
        assertEquals("Select all", label(album));
        row(album, 1, 2).performClick();
        assertEquals("Deselect all", label(album));

        // Leaving edit mode clears the selection and unlocks the tabs.
        tap(album, R.id.edit_btn);
        assertFalse(LocalActivity.photoList.get(1).select);
        tap(album, R.id.video_btn);
        assertTrue(videoPage.isShown());
        assertFalse(photoPage.isShown());
    }

    @Test
    public void shareSendsSelectedFilesThroughShareSheet() throws Exception {
        // a is the older clip, so it sits at video row 2, below the header and the 11:11:11 clip.
        File a = clip("20240115101010.MP4", 3);
        clip("20240115111111.MP4", 1);
        jpeg(CCKitUnit.PHOTO_DIR, "20240115101010.JPG");
        jpeg(CCKitUnit.PHOTO_DIR, "20240115111111.JPG");
        LocalActivity album = openAlbum(3, 3);

        tap(album, R.id.edit_btn);
        // Sharing with nothing selected shows a prompt and starts nothing.
        tap(album, R.id.share_btn);
        assertEquals(album.getString(R.string.want_share_video), dialogText());
        assertNull(shadowOf(album).getNextStartedActivity());

        row(album, 0, 2).performClick();
        tap(album, R.id.share_btn);
        // The started intent wraps the real send in EXTRA_INTENT, as a chooser intent does.
        Intent send = shadowOf(album).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/*", send.getType());
        // The receiving app is granted read access to the content URI, which names the clip by its
        // file name.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.alririx.WRSGM.fileprovider/external/IPCAM/MOVIE/" + a.getName(), uri.toString());

        tap(album, R.id.edit_btn);
        tap(album, R.id.select_btn);
        tap(album, R.id.share_btn);
        send = shadowOf(album).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // With both clips selected, the send becomes ACTION_SEND_MULTIPLE with one stream for each
        // clip.
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals(2, send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());

        tap(album, R.id.photo_btn);
        tap(album, R.id.edit_btn);
        tap(album, R.id.share_btn);
        // On the photo tab the prompt for an empty selection uses the photo wording.
        assertEquals(album.getString(R.string.want_share_photo), dialogText());
        tap(album, R.id.select_btn);
        tap(album, R.id.share_btn);
        send = shadowOf(album).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals("image/*", send.getType());
        assertEquals(2, send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
    }

    /** Deletes a clip with a picture and one without, then draws the album: each row keeps its own picture. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void deleteRemovesSelectedFilesFromPhoneAndList() throws Exception {
        File ts = clip("20240115131313.ts", 1);
        File sidecar = jpeg(CCKitUnit.VIDEO_DIR, "20240115131313.jpg");
        File other = clip("20240115121212.MP4", 1);
        jpeg(CCKitUnit.VIDEO_DIR, "20240115121212.jpg");
        File bare = clip("20240115111111.MP4", 1);
        File gone = clip("20240115101010.MP4", 1);
        // Row 0 is the header, followed by the clips from 13:13:13 at row 1 down to 10:10:10 at
        // row 4.
        LocalActivity album = openAlbum(5, 0);
        // the background pass over the clips ends before the list changes
        waitFor("the clips' details", () -> LocalActivity.videoList.get(4).duration != null);

        tap(album, R.id.edit_btn);
        // With nothing selected, the trash button asks for a selection.
        tap(album, R.id.trash_btn);
        assertEquals(album.getString(R.string.want_del_video), dialogText());

        row(album, 0, 1).performClick();
        // Selects the .ts clip, which has a sidecar, and the oldest clip, which has none.
        row(album, 0, 4).performClick();
        tap(album, R.id.trash_btn);
        assertEquals(album.getString(R.string.del_video_confirm), dialogText());
        confirmDialog();
        // Deleting the .ts clip also deletes its sidecar JPEG, while the unselected clips stay.
        assertFalse(ts.exists() || sidecar.exists() || gone.exists());
        assertTrue(bare.exists() && other.exists());
        assertEquals(rows("2024/01/15", "12:12:12", "11:11:11"), rows(LocalActivity.videoList));
        // Deleting ends edit mode.
        assertEquals(View.GONE, album.findViewById(R.id.bottom_layout).getVisibility());

        View screen = album.getWindow().getDecorView();
        // Draws the whole window into a bitmap, so each shown row is bound and drawn after the
        // list shrank.
        screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
        Drawable pictured = ((ImageView) row(album, 0, 1).findViewById(R.id.img)).getDrawable();
        // Row 1, the 12:12:12 clip, shows its own decoded sidecar; row 2, the bare clip, shows the
        // video placeholder and no picture carried over from another row.
        assertSame(LocalActivity.videoList.get(1).bitmap, ((BitmapDrawable) pictured).getBitmap());
        Drawable none = ((ImageView) row(album, 0, 2).findViewById(R.id.img)).getDrawable();
        assertSame(album.getDrawable(R.mipmap.cc_placeholder_video).getConstantState(), none.getConstantState());
    }

    @Test
    public void dateHeaderStaysOnlyWhileItHasFiles() throws Exception {
        // Three days, two files on the 16th and one each on the 15th and 14th, give seven rows per
        // tab with headers.
        String[] names = {"20240116120000", "20240116110000", "20240115100000", "20240114100000"};
        for (String name : names) {
            clip(name + ".MP4", 1);
            jpeg(CCKitUnit.PHOTO_DIR, name + ".JPG");
        }
        LocalActivity album = openAlbum(7, 7);
        waitFor("the clips' details", () -> LocalActivity.videoList.get(6).duration != null);

        for (int tab = 0; tab < 2; tab++) {
            List<MediaFile> list = tab == 0 ? LocalActivity.videoList : LocalActivity.photoList;
            String dir = tab == 0 ? CCKitUnit.VIDEO_DIR : CCKitUnit.PHOTO_DIR;
            tap(album, tab == 0 ? R.id.video_btn : R.id.photo_btn);
            tap(album, R.id.edit_btn);
            tap(album, R.id.select_btn);
            // After select all, tapping the 12:00:00 row clears it, so that file alone survives
            // the delete.
            row(album, tab, 1).performClick();
            tap(album, R.id.trash_btn);
            confirmDialog();
            // The headers of the 15th and 14th go with their last files, while the 16th's stays
            // with 12:00:00; the folder keeps only that one file.
            assertEquals(rows("2024/01/16", "12:00:00"), rows(list));
            assertEquals(1, new File(dir).list().length);

            tap(album, R.id.edit_btn);
            tap(album, R.id.select_btn);
            tap(album, R.id.trash_btn);
            confirmDialog();
            // Deleting the last file also removes the last header, leaving both the list and the
            // folder empty.
            assertTrue(list.isEmpty());
            assertEquals(0, new File(dir).list().length);
        }
        // With nothing left, the edit button is hidden and the photo page shows its empty layout.
        assertEquals(View.INVISIBLE, album.findViewById(R.id.edit_btn).getVisibility());
        View photoPage = ((ViewGroup) album.findViewById(R.id.container)).getChildAt(1);
        assertEquals(View.VISIBLE, photoPage.findViewById(R.id.layout_none).getVisibility());
    }

    @Test
    public void backClosesAlbumAndMeScreensAlbumOpensIt() {
        LocalActivity album = openAlbum(0, 0);
        tap(album, R.id.back_btn);
        assertTrue(album.isFinishing());
        // Hands home the album's result, as if the album had returned to it with result code 0.
        shadowOf(home).receiveResult(new Intent(home, LocalActivity.class), 0, null);

        home.findViewById(R.id.txt_me).performClick();
        Intent meIntent = shadowOf(home).getNextStartedActivity();
        MeActivity me = Robolectric.buildActivity(MeActivity.class, meIntent).setup().get();
        // The album entry on Me finishes Me; Me's result, passed to home, makes home start the
        // album.
        me.findViewById(R.id.txt_album).performClick();
        assertTrue(me.isFinishing());
        shadowOf(home).receiveResult(meIntent, shadowOf(me).getResultCode(), shadowOf(me).getResultIntent());
        assertEquals(LocalActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
