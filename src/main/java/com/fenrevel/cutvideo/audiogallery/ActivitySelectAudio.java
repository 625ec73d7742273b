/*
 * Shows the device's audio files from MediaStore in a list and lets the user pick one and a start
 * offset. Paths and titles are read in one cursor pass, so the two lists share indices and a
 * tapped position indexes the path list. Each tap builds a fresh MediaPlayer and a dialog whose
 * seek bar, play button and OK button all share the mediaPlayer and minTime fields. Dismissing the
 * dialog or destroying the activity releases the player. For users without the purchase flag, it
 * also counts openings toward the shared interstitial and loads a banner.
 */
package com.fenrevel.cutvideo.audiogallery;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrevel.cutvideo.ActivityMainLauncher;
import com.fenrevel.cutvideo.AppFlags;
import com.fenrevel.cutvideo.R;
import com.fenrevel.cutvideo.Settings;
import com.fenrevel.cutvideo.videotrimmer.myslider.ActivityTrimmerNew;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Lists the phone's songs, newest first. A tap opens a dialog to choose where the song starts; OK
 * returns RESULT_OK with the song's "path" and its start "minTime" in milliseconds.
 */
public class ActivitySelectAudio extends Activity {
    ListView galleryListview;
    /**
     * Filled in onCreate in the same order as the adapter's titles, so list positions map straight
     * to paths.
     */
    ArrayList<String> songPaths = new ArrayList<>();
    /**
     * At most one player exists at a time, because each new dialog releases the previous one
     * first; it is null whenever no dialog has a player.
     */
    MediaPlayer mediaPlayer;
    /**
     * Where the chosen song starts, in milliseconds.
     */
    int minTime = 0;
    private Settings setting;
    /**
     * Stays null when the purchase flag is set, which is why the lifecycle methods null-check it.
     */
    private AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_audio);
        setting = Settings.getSettings(this);

        if (!setting.getPurchaseFlag()) {
            // Counted like the gallery's openings: the 7th shows the interstitial and resets the
            // count.
            AppFlags.ActivitySelectAudio_Interstitial++;
            if (AppFlags.ActivitySelectAudio_Interstitial >= 7) {
                // The ad may still be loading or may have failed; then this opening shows nothing,
                // but the count still resets.
                if (ActivityMainLauncher.interstitial != null) {
                    ActivityMainLauncher.interstitial.show(this);
                }
                AppFlags.ActivitySelectAudio_Interstitial = 0;
            }
            loadBanner();
        }

        ArrayList<String> songNames = new ArrayList<>();
        // Column 0 is the file path and column 1 the title, matching the getString indices below.
        String[] proj = {MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.TITLE};
        // Sorted by DATE_ADDED descending, so the newest songs come first.
        Cursor audioCursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, proj, null, null, MediaStore.Audio.Media.DATE_ADDED + " DESC");
        // A null cursor leaves both lists empty, and the list shows nothing.
        if (audioCursor != null) {
            while (audioCursor.moveToNext()) {
                songPaths.add(audioCursor.getString(0));
                songNames.add(audioCursor.getString(1));
            }
            audioCursor.close();
        }

        galleryListview = (ListView) findViewById(R.id.galleryListview);
        galleryListview.setAdapter(new ArrayAdapter<String>(this, R.layout.adaptor_audio_list, R.id.musicName, songNames));
        galleryListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                audioDialog(songPaths.get(position));
            }
        });
    }

    /**
     * A bar over the song's length chooses its start; play previews from there.
     */
    private void audioDialog(final String path) {
        // The earlier player is released before the field is replaced; otherwise its native
        // resources would outlive the last reference to it.
        releasePlayer();
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(path);
            // Prepared synchronously, so getDuration below already has a value for the bar's
            // maximum.
            mediaPlayer.prepare();
        } catch (IOException e) {
            Toast.makeText(this, "This song can not be played.", Toast.LENGTH_SHORT).show();
            // A song that cannot be read leaves no player behind, and no dialog opens.
            releasePlayer();
            return;
        }
        // Each song starts from 0 until the bar moves, so an earlier song's offset is not carried
        // over.
        minTime = 0;

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.audio_dialog);
        ((TextView) dialog.findViewById(R.id.musicName)).setText(new File(path).getName());
        final TextView musicPos = (TextView) dialog.findViewById(R.id.musicPos);
        final Button btnPlay = (Button) dialog.findViewById(R.id.btnplay);

        SeekBar seekBar = new SeekBar(this);
        // The bar runs in milliseconds over the whole song: for a 180000 ms song, progress 45000
        // means the song starts at 0:45.
        seekBar.setMax(mediaPlayer.getDuration());
        ((LinearLayout) dialog.findViewById(R.id.musicSeekLayout)).addView(seekBar);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Both code and user changes update minTime, which the OK button returns.
                minTime = progress;
                musicPos.setText(ActivityTrimmerNew.getTimeForTrackFormat(progress, true));
                // While previewing, playback jumps to the new start; when paused, the next play
                // seeks there instead. The null check covers a dismissed dialog whose player is
                // gone.
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    mediaPlayer.seekTo(minTime);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });

        btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the preview; starting always seeks to minTime, so a paused preview
                // restarts from the chosen start rather than where it stopped.
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    btnPlay.setBackgroundResource(R.drawable.play_aud);
                } else {
                    mediaPlayer.seekTo(minTime);
                    mediaPlayer.start();
                    btnPlay.setBackgroundResource(R.drawable.pause_aud);
                }
            }
        });

        dialog.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                data.putExtra("path", path);
                data.putExtra("minTime", minTime);
                // The result is set before finish so the caller receives it; dismissing also fires
                // the release listener.
                setResult(RESULT_OK, data);
                dialog.dismiss();
                finish();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                // Runs for OK, back and outside taps alike, so the player never outlives its
                // dialog.
                releasePlayer();
            }
        });
        dialog.show();
    }

    private void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    protected void onPause() {
        if (adView != null) {
            adView.pause();
        }
        // Only pauses; the player stays prepared, so the dialog can play again after resume.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    protected void onDestroy() {
        // Covers the case where the activity is destroyed while the dialog is still showing.
        releasePlayer();
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Like the other screens: the AdView is attached and loaded only when online.
     */
    private void loadBanner() {
        FrameLayout adContainerView = findViewById(R.id.ad_banner_container);
        adView = new AdView(this);
        adView.setAdUnitId(getResources().getString(R.string.adMobId));
        DisplayMetrics outMetrics = getResources().getDisplayMetrics();
        // Adaptive banner width is in dp: a 1080 px screen at density 3.0 asks for a 360 dp wide
        // banner.
        adView.setAdSize(AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, (int) (outMetrics.widthPixels / outMetrics.density)));
        // Offline, the AdView is created but never attached or loaded; the lifecycle methods still
        // call pause, resume and destroy on it.
        if (AppFlags.isOnline(this)) {
            adContainerView.removeAllViews();
            adContainerView.addView(adView);
            adView.loadAd(new AdRequest.Builder().build());
        }
    }
}
