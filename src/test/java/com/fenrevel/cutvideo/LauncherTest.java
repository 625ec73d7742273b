/*
 * Checks the launcher's navigation and the ads gate with Robolectric. The first test walks from
 * the main screen to My Creations, then through the gallery and trimmer to the progress screen,
 * checking the path handed to the trimmer and the trimmer's RESULT_OK. The second writes one
 * export into Movies/CE_VidCutter so My Creations has an item and checks that the banner is
 * attached. It then stores the purchase flag in the same preferences Settings reads and checks
 * that a new My Creations screen attaches nothing.
 */
package com.fenrevel.cutvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.widget.FrameLayout;

import com.fenrevel.cutvideo.mycreations.ActivityMyCreations;
import com.fenrevel.cutvideo.videotrimmer.myslider.ActivityTrimmerNew;
import com.google.android.gms.ads.AdView;

import java.io.File;

import mediahost.MediaHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Test
    public void mainScreenLeadsToGalleryTrimmerProgressAndMyCreations() throws Exception {
        File video = TestMedia.video(TestMedia.storage("DCIM/Clips/clip.mp4"), 320, 240, 5000, false, 0);
        ActivityMainLauncher main = TestMedia.start();
        main.findViewById(R.id.btnMycreations).performClick();
        MediaHost.launch(main, ActivityMyCreations.class);

        ActivityTrimmerNew trimmer = TestMedia.openTrimmer(main, video);
        // The gallery's pick reaches the trimmer under the videouripath extra that the launcher
        // sets.
        assertEquals(video.getAbsolutePath(), trimmer.getIntent().getStringExtra("videouripath"));
        trimmer.mButtonDone.performClick();
        // Without RESULT_OK, the launcher would not start the progress screen.
        assertEquals(Activity.RESULT_OK, shadowOf(trimmer).getResultCode());
        MediaHost.result(main, trimmer);
        MediaHost.launch(main, ActivityProgressShow.class);
    }

    @Test
    public void unpaidUsersGetTheBannerAndAStoredPurchaseKeepsItOut() throws Exception {
        TestMedia.video(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES),
                "CE_VidCutter/My_Video_1.mp4"), 320, 240, 1200, false, 0);
        ActivityMainLauncher main = TestMedia.start();
        main.findViewById(R.id.btnMycreations).performClick();
        ActivityMyCreations creations = MediaHost.launch(main, ActivityMyCreations.class);
        FrameLayout banner = creations.findViewById(R.id.ad_banner_container);
        assertTrue(banner.getChildAt(0) instanceof AdView);
        // The attached banner leaves the grid its room.
        assertTrue(creations.findViewById(R.id.simpleListview).getHeight() > 0);

        RuntimeEnvironment.getApplication().getSharedPreferences(Settings.PREFERENCES, Context.MODE_PRIVATE)
                .edit().putBoolean(Settings.PURCHASE_FLAG, true).commit();
        main.findViewById(R.id.btnMycreations).performClick();
        banner = MediaHost.launch(main, ActivityMyCreations.class).findViewById(R.id.ad_banner_container);
        // getPurchaseFlag reads the preferences on each call, so the stored flag takes effect
        // without a restart.
        assertEquals(0, banner.getChildCount());
    }
}
