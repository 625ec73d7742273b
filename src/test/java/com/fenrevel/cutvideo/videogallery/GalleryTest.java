/*
 * Covers the video picker. Folders holding videos appear as one cell each, and tapping a folder
 * and then a video returns its path so the main screen queues the trimmer. Back steps from videos
 * to folders before closing the picker. An empty library, an oversized file and camera clips of
 * different lengths get their own outcomes. The last test pins down AppFlags.setBytes formatting
 * at its unit boundaries.
 */
package com.fenrevel.cutvideo.videogallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.TextView;

import com.fenrevel.cutvideo.ActivityMainLauncher;
import com.fenrevel.cutvideo.AppFlags;
import com.fenrevel.cutvideo.R;
import com.fenrevel.cutvideo.TestMedia;
import com.fenrevel.cutvideo.videotrimmer.myslider.ActivityTrimmerNew;

import java.io.File;
import java.io.RandomAccessFile;

import mediahost.MediaHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    @Test
    public void folderThenVideoIsPickedAndOpensTheTrimmer() throws Exception {
        TestMedia.video(TestMedia.storage("DCIM/Trip/a.mp4"), 320, 240, 1200, false, 0);
        TestMedia.video(TestMedia.storage("DCIM/Trip/b.mp4"), 320, 240, 1200, false, 0);
        // The videos sit in two folders, Trip and Party, with two videos in one of them.
        File party = TestMedia.video(TestMedia.storage("Movies/Party/c.mp4"), 320, 240, 1200, false, 0);
        ActivityMainLauncher main = TestMedia.start();
        ActivityVideoGallery gallery = TestMedia.openGallery(main);
        GridView grid = gallery.findViewById(R.id.gridview12);
        // one cell per folder, however many videos it holds
        assertEquals(2, grid.getAdapter().getCount());

        TestMedia.pick(gallery, party);
        // After pick the grid lists the Party videos, so the c.mp4 cell can be found and its size
        // label checked against setBytes.
        assertEquals(new AppFlags().setBytes(party.length()),
                ((TextView) TestMedia.cell(grid, R.id.txtName, "c.mp4").findViewById(R.id.txtSize)).getText().toString());
        assertTrue(gallery.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
        // The picked path is held in the static ActivityVideoGallery.videoUri as well as the
        // result code.
        assertEquals(party.getAbsolutePath(), ActivityVideoGallery.videoUri);

        MediaHost.result(main, gallery);
        // peek leaves the intent queued; it names the trimmer class and carries the path as
        // "videouripath".
        Intent trimmer = shadowOf(main).peekNextStartedActivity();
        assertEquals(ActivityTrimmerNew.class.getName(), trimmer.getComponent().getClassName());
        assertEquals(party.getAbsolutePath(), trimmer.getStringExtra("videouripath"));
    }

    @Test
    public void backReturnsFromVideosToFoldersThenCloses() throws Exception {
        TestMedia.video(TestMedia.storage("DCIM/Trip/a.mp4"), 320, 240, 1200, false, 0);
        ActivityVideoGallery gallery = TestMedia.openGallery(TestMedia.start());
        GridView grid = gallery.findViewById(R.id.gridview12);
        TestMedia.openFolder(gallery, "Trip");
        assertTrue(grid.getAdapter() instanceof AdapterVideoItem);
        // At video level, btnBack swaps the bucket adapter back in without finishing.
        // onBackPressed does the same at 462, and only a second btnBack at folder level finishes
        // the picker.
        gallery.btnBack.performClick();
        assertTrue(grid.getAdapter() instanceof AdapterBucket);
        assertFalse(gallery.isFinishing());
        TestMedia.openFolder(gallery, "Trip");
        gallery.onBackPressed();
        assertTrue(grid.getAdapter() instanceof AdapterBucket);
        gallery.btnBack.performClick();
        assertTrue(gallery.isFinishing());
    }

    @Test
    public void noVideoShowsToastAndTooLargeIsRefused() throws Exception {
        ActivityMainLauncher main = TestMedia.start();
        TestMedia.openGallery(main);
        // Nothing has been written yet, so opening the picker shows the empty-library toast.
        assertEquals("No Media Files available.", ShadowToast.getTextOfLatestToast());

        File huge = TestMedia.storage("DCIM/Huge/huge.mp4");
        huge.getParentFile().mkdirs();
        try (RandomAccessFile file = new RandomAccessFile(huge, "rw")) {
            // setLength makes a 1600 MiB file without writing video data. The size check refuses
            // it, so the content is never read.
            file.setLength(1600L * 1024 * 1024);
        }
        ActivityVideoGallery gallery = TestMedia.openGallery(main);
        TestMedia.pick(gallery, huge);
        assertEquals("Video Size is too Large. Please select another Video.", ShadowToast.getTextOfLatestToast());
        // A refused video leaves the picker open for another choice.
        assertFalse(gallery.isFinishing());
    }

    /** Acts as the camera app: writes a video of ms to EXTRA_OUTPUT and returns RESULT_OK. */
    private static File record(ActivityVideoGallery gallery, int ms) throws Exception {
        // The camera button must start ACTION_VIDEO_CAPTURE with an EXTRA_OUTPUT file inside a
        // CE_CutVideo_Cam folder. The test writes a real clip there, just as a camera app would.
        gallery.findViewById(R.id.btnCamera).performClick();
        Intent capture = shadowOf(gallery).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.getAction());
        File out = new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        assertEquals("CE_CutVideo_Cam", out.getParentFile().getName());
        TestMedia.video(out, 320, 240, ms, false, 0);
        // The result carries no data intent, so the picker has to rely on the output path it chose
        // itself.
        shadowOf(gallery).receiveResult(capture, Activity.RESULT_OK, null);
        return out;
    }

    @Test
    public void cameraVideoOver1500msIsReturnedAndAShorterOneAsksAgain() throws Exception {
        ActivityVideoGallery gallery = TestMedia.openGallery(TestMedia.start());
        // A 1000 ms clip is refused with an Info dialog and the picker stays open, while the 2000
        // ms clip below is accepted and returned.
        record(gallery, 1000);
        assertFalse(gallery.isFinishing());
        AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Info", shadowOf(info).getTitle().toString());

        File out = record(gallery, 2000);
        assertTrue(gallery.isFinishing());
        assertEquals(out.getAbsolutePath(), ActivityVideoGallery.videoUri);
    }

    @Test
    public void setBytesUsesBinaryUnitsWithExactBoundaries() {
        AppFlags flags = new AppFlags();
        // Below 1024 the value stays in Byte, including negatives such as -5. Exact powers of 1024
        // print with no decimals and anything else prints with two, so 1048575 stays in KB as
        // "1024.00 KB".
        assertEquals("1023 Byte", flags.setBytes(1023));
        assertEquals("1 KB", flags.setBytes(1024));
        assertEquals("1.50 KB", flags.setBytes(1536));
        assertEquals("1024.00 KB", flags.setBytes(1048575));
        assertEquals("1 MB", flags.setBytes(1048576));
        assertEquals("2.50 MB", flags.setBytes(2621440));
        assertEquals("1 GB", flags.setBytes(1073741824));
        assertEquals("1.50 GB", flags.setBytes(1610612736));
        assertEquals("-5 Byte", flags.setBytes(-5));
    }
}
