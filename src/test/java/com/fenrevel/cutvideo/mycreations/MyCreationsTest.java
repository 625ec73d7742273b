/*
 * Covers the exports screen. Videos under Movies/CE_VidCutter are listed newest first, two per
 * row, and each cell can play the video, share it through a media-store content URI, or delete it
 * after a confirm dialog. A video written elsewhere checks that only the export folder is listed,
 * and a run with no export shows the empty view instead of the grid.
 */
package com.fenrevel.cutvideo.mycreations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.fenrevel.cutvideo.ActivityMainLauncher;
import com.fenrevel.cutvideo.AppFlags;
import com.fenrevel.cutvideo.R;
import com.fenrevel.cutvideo.TestMedia;

import java.io.File;

import mediahost.MediaHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MyCreationsTest {

    /**
     * Writes a 1.2 s clip into CE_VidCutter under the public Movies folder and sets its modified
     * time, which fixes the list order.
     */
    private static File export(String name, long modified) throws Exception {
        File file = TestMedia.video(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES),
                "CE_VidCutter/" + name), 320, 240, 1200, false, 0);
        // Setting the time explicitly makes the order independent of when the files were written.
        // 1.7e12 is later than 1.6e12, so My_Video_2 comes first.
        file.setLastModified(modified);
        return file;
    }

    @Test
    public void exportsAreListedNewestFirstAndCanBePlayedSharedAndDeleted() throws Exception {
        File older = export("My_Video_1.mp4", 1_600_000_000_000L);
        File newer = export("My_Video_2.mp4", 1_700_000_000_000L);
        // This video outside the export folder must not be counted, which the count of 2 below
        // confirms.
        TestMedia.video(TestMedia.storage("DCIM/Trip/other.mp4"), 320, 240, 1200, false, 0);
        ActivityMainLauncher main = TestMedia.start();
        main.findViewById(R.id.btnMycreations).performClick();
        ActivityMyCreations creations = MediaHost.launch(main, ActivityMyCreations.class);
        GridView grid = creations.findViewById(R.id.simpleListview);
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals(2, grid.getNumColumns());
        View first = grid.getAdapter().getView(0, null, grid);
        assertEquals("My_Video_2.mp4", ((TextView) first.findViewById(R.id.videoName)).getText().toString());
        // The size label is compared against AppFlags.setBytes of the real file length, so the
        // test follows whatever format that method produces.
        assertEquals(new AppFlags().setBytes(newer.length()), ((TextView) first.findViewById(R.id.videoSize)).getText().toString());

        first.findViewById(R.id.play_img).performClick();
        // getNextStartedActivity removes the intent from the queue, so the later share check sees
        // only the chooser.
        Intent play = shadowOf(creations).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("video/*", play.getType());
        assertEquals(newer.getAbsolutePath(), play.getData().getPath());

        first.findViewById(R.id.share_img).performClick();
        // The share intent arrives after background work, so the test waits up to 5 s for it to be
        // queued.
        TestMedia.idleUntil(() -> shadowOf(creations).peekNextStartedActivity() != null, 5000);
        Intent chooser = shadowOf(creations).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/mp4", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream is a media-store row, and querying its _data column must lead back to the
        // newest export's path.
        assertTrue(stream.toString().startsWith("content://media/external/video/media/"));
        try (Cursor row = creations.getContentResolver().query(stream, new String[]{"_data"}, null, null, null)) {
            assertTrue(row.moveToFirst());
            assertEquals(newer.getAbsolutePath(), row.getString(0));
        }

        // Position 1 is the older export because the list is newest first.
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.delete_img).performClick();
        AlertDialog delete = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Delete", shadowOf(delete).getTitle().toString());
        delete.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Deletion finishes asynchronously, so the grid's adapter is fetched again on each poll
        // until it holds one entry.
        TestMedia.idleUntil(() -> ((GridView) creations.findViewById(R.id.simpleListview)).getAdapter().getCount() == 1, 5000);
        assertFalse(older.exists());
    }

    @Test
    public void emptyViewShowsWhenThereIsNoExport() {
        // No file is written and the main screen is skipped, so the export folder is empty or
        // missing when the screen opens.
        ActivityController<ActivityMyCreations> controller = Robolectric.buildActivity(ActivityMyCreations.class).setup();
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.emptyView).getVisibility());
        assertEquals(View.GONE, controller.get().findViewById(R.id.simpleListview).getVisibility());
    }
}
