/*
 * Runs the app's entry screen. On creation it asks for media read permission and, for users
 * without the purchase flag, loads an interstitial into the shared static field; then it wires the
 * two buttons. Screens are chained through onActivityResult: a RESULT_OK from the gallery request
 * starts the trimmer with the picked path, and a RESULT_OK from the trimmer request starts the
 * progress screen. Any other result code ends the chain there.
 */
package com.fenrevel.cutvideo;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.fenrevel.cutvideo.mycreations.ActivityMyCreations;
import com.fenrevel.cutvideo.videogallery.ActivityVideoGallery;
import com.fenrevel.cutvideo.videotrimmer.myslider.ActivityTrimmerNew;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

/**
 * The main screen. Import opens the gallery; its pick goes to the trimmer, and a trimmer that
 * starts an export leads to the progress screen. My Creations lists the exported videos.
 */
public class ActivityMainLauncher extends Activity {
    /**
     * Set to this instance on each onCreate, so it refers to the most recently created launcher.
     */
    public static Activity context;
    /**
     * Shown by the gallery and My Creations on their counts; stays null while no ad is loaded.
     */
    public static InterstitialAd interstitial;
    /**
     * Request codes that tell onActivityResult which screen finished; they only need to differ
     * from each other.
     */
    private static final int REQUEST_GALLERY = 1;
    private static final int REQUEST_TRIMMER = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_screen_new);
        context = this;

        // Android 13 (TIRAMISU) split storage reading into per-media permissions, so video and
        // audio are asked for there; older versions use the single storage permission.
        String[] permissions = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                ? new String[]{Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO}
                : new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
        // The first entry decides whether to ask; when it is not granted, the whole array is
        // requested at once.
        if (checkSelfPermission(permissions[0]) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(permissions, 0);
        }

        if (!Settings.getSettings(this).getPurchaseFlag()) {
            // Loads asynchronously; until onAdLoaded runs, the static field stays null, so every
            // reader must null-check before showing.
            InterstitialAd.load(this, getString(R.string.interstitialId), new AdRequest.Builder().build(),
                    new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(InterstitialAd interstitialAd) {
                            interstitial = interstitialAd;
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            // A failed load clears any ad stored earlier, so readers see null
                            // rather than an old ad.
                            interstitial = null;
                        }
                    });
        }

        findViewById(R.id.btnImport).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityForResult(new Intent(ActivityMainLauncher.this, ActivityVideoGallery.class), REQUEST_GALLERY);
            }
        });
        findViewById(R.id.btnMycreations).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(ActivityMainLauncher.this, ActivityMyCreations.class));
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Back presses and cancelled screens return RESULT_CANCELED and end here without opening
        // the next screen.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_GALLERY) {
            // The gallery hands its pick over in the static videoUri, not in the result Intent.
            Intent trimmer = new Intent(this, ActivityTrimmerNew.class);
            trimmer.putExtra("videouripath", ActivityVideoGallery.videoUri);
            startActivityForResult(trimmer, REQUEST_TRIMMER);
        } else if (requestCode == REQUEST_TRIMMER) {
            // Started without a result request, so nothing comes back to this screen from the
            // progress screen.
            startActivity(new Intent(this, ActivityProgressShow.class));
        }
    }
}
