/*
 * Covers the custom-sound path from the trimmer. Picking a song in ActivitySelectAudio opens a
 * dialog with its file name and a seek bar for the start point. OK closes the picker and hands the
 * song path and start back to the trimmer. A file that is not audio only shows a toast. Both tests
 * write real songs with TestMedia and reach the trimmer through openTrimmer before clicking
 * radio_custom.
 */
package com.fenrevel.cutvideo.audiogallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenrevel.cutvideo.R;
import com.fenrevel.cutvideo.TestMedia;
import com.fenrevel.cutvideo.videotrimmer.myslider.ActivityTrimmerNew;

import java.io.File;
import java.nio.file.Files;

import mediahost.MediaHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SelectAudioTest {

    @Test
    public void pickedSongAndItsStartGoUnderTheCut() throws Exception {
        // A silent 5 s clip gives the trimmer something to open; only the two songs matter to the
        // picker.
        File video = TestMedia.video(TestMedia.storage("DCIM/Trip/trip.mp4"), 320, 240, 5000, false, 0);
        TestMedia.song(TestMedia.storage("Music/first.m4a"), 3000);
        File second = TestMedia.song(TestMedia.storage("Music/second.m4a"), 4000);
        ActivityTrimmerNew trimmer = TestMedia.openTrimmer(TestMedia.start(), video);

        trimmer.findViewById(R.id.radio_custom).performClick();
        ActivitySelectAudio select = MediaHost.launch(trimmer, ActivitySelectAudio.class);
        ListView list = select.findViewById(R.id.galleryListview);
        assertEquals(2, list.getAdapter().getCount());
        // The list order is not fixed. Items compare equal to the bare name without its extension,
        // so the test finds whichever index holds "second".
        int position = list.getAdapter().getItem(0).equals("second") ? 0 : 1;
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("second.m4a", ((TextView) dialog.findViewById(R.id.musicName)).getText().toString());
        SeekBar bar = (SeekBar) ((ViewGroup) dialog.findViewById(R.id.musicSeekLayout)).getChildAt(0);
        // The bar's maximum is the song length in ms, allowed a 100 ms margin because the encoded
        // duration can differ slightly from the 4000 ms requested.
        assertTrue(Math.abs(bar.getMax() - 4000) < 100);
        bar.setProgress(2000);
        // Progress 2000 ms shows as "00:02" in the position label.
        assertEquals("00:02", ((TextView) dialog.findViewById(R.id.musicPos)).getText().toString());
        dialog.findViewById(R.id.btn_ok).performClick();
        assertTrue(select.isFinishing());

        // The picker's result goes back to the trimmer, whose private fields are then read by
        // reflection.
        MediaHost.result(trimmer, select);
        assertEquals(second.getAbsolutePath(), ReflectionHelpers.getField(trimmer, "audioSource"));
        assertEquals(2000, (int) ReflectionHelpers.getField(trimmer, "musicPosition"));
        // Choosing a custom song clears isOriginal and leaves radio_custom checked.
        assertFalse(ReflectionHelpers.getField(trimmer, "isOriginal"));
        assertTrue(((RadioButton) trimmer.findViewById(R.id.radio_custom)).isChecked());
    }

    @Test
    public void anUnreadableSongShowsItsMessageAndKeepsThePickerOpen() throws Exception {
        File video = TestMedia.video(TestMedia.storage("DCIM/Trip/trip.mp4"), 320, 240, 5000, false, 0);
        TestMedia.song(TestMedia.storage("Music/song.m4a"), 2000);
        // A file that is not audio but has a .mp3 name still shows up as one of the two list
        // entries.
        Files.write(TestMedia.storage("Music/broken.mp3").toPath(), "not a song".getBytes());
        ActivityTrimmerNew trimmer = TestMedia.openTrimmer(TestMedia.start(), video);
        trimmer.findViewById(R.id.radio_custom).performClick();
        ActivitySelectAudio select = MediaHost.launch(trimmer, ActivitySelectAudio.class);
        ListView list = select.findViewById(R.id.galleryListview);
        int broken = list.getAdapter().getItem(0).equals("broken") ? 0 : 1;
        // The latest dialog is captured first, so the test can prove that tapping the broken file
        // opens no new one.
        Dialog before = ShadowDialog.getLatestDialog();

        list.performItemClick(list.getAdapter().getView(broken, null, list), broken, broken);
        assertEquals("This song can not be played.", ShadowToast.getTextOfLatestToast());
        assertSame(before, ShadowDialog.getLatestDialog());
        assertFalse(select.isFinishing());

        // With exactly two entries, 1 - broken is the index of the playable song, and tapping it
        // still opens the dialog afterwards.
        list.performItemClick(list.getAdapter().getView(1 - broken, null, list), 1 - broken, 1 - broken);
        assertEquals("song.m4a", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.musicName)).getText().toString());
    }
}
