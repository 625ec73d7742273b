/*
 * Lets the user choose a start and end point within a video, preview that range with its original
 * sound, muted, or with a track picked from an audio gallery, and then hands the choice to
 * ServiceVideoProcessingNew. onCreate shows a loading dialog and calls displaySelectedVideo, which
 * probes the file for its duration and then, through VideoSeekBar, loads it into the VideoView.
 * That view's onPrepared builds the range bar in seekLayout and starts a background thread that
 * measures the frame rate into AppFlags. Playback toggles in performVideoViewClick, while
 * StateObserver polls the position and stops at the range end. The startTime, endTime, isOriginal,
 * audioSource and musicPosition fields are shared by all of these and are read when Done is
 * pressed.
 */
package com.fenrevel.cutvideo.videotrimmer.myslider;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.fenrevel.cutvideo.AppFlags;
import com.fenrevel.cutvideo.R;
import com.fenrevel.cutvideo.ServiceVideoProcessingNew;
import com.fenrevel.cutvideo.Settings;
import com.fenrevel.cutvideo.audiogallery.ActivitySelectAudio;
import com.fenrevel.cutvideo.ui.RangeSeekBar;

import java.io.File;
import java.io.IOException;

import org.bytedeco.javacv.FFmpegFrameGrabber;
import org.bytedeco.javacv.Frame;
import org.bytedeco.javacv.OpenCVFrameConverter;

/**
 * Registers itself as the VideoView's prepared and error listener, so onPrepared and onError below
 * receive the callbacks for the preview player.
 */
public class ActivityTrimmerNew extends Activity implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {
    /**
     * Non-cancelable loading dialog from help_dialog, dismissed once the preview is prepared or
     * when the file cannot be read.
     */
    Dialog dialog;
    /**
     * Path of the custom track returned by the audio picker; null means no custom track, and both
     * the mute and original buttons clear it.
     */
    private String audioSource;
    public Button mButtonDone;
    private String viewSource;
    /**
     * Selected range start in milliseconds, written by the probe callback and by the range bar
     * listener, and sent to the service as "min".
     */
    private long startTime;
    /**
     * Selected range end in milliseconds, first set to the full duration and sent to the service
     * as "max".
     */
    private long endTime;
    private VideoView videoViewDialog;
    /**
     * Static handle used by convertDpToPixel; onDestroy clears it only while it still points to
     * this instance.
     */
    public static ActivityTrimmerNew con;
    LinearLayout marginSetLayout;
    private Settings setting;
    RadioButton audioMute, audioOriginal, audioGallery;
    private static final int RESULT_LOAD_AUDIO = 1111;
    String camVideoFile;
    int orientation;
    /**
     * Length of the frame-counting window in seconds; onPrepared always sets it together with
     * FRAME_RATE_TIME, which is the same span in microseconds.
     */
    public static int NUMBER_OF_SEC = 3;
    /**
     * Video duration in milliseconds, reported by the VideoView's player; it sets the range bar
     * maximum.
     */
    public static int MP_DURATION;
    public Button videoPlayBtn;
    File dir;
    public static int FRAME_RATE_TIME = 3000000;
    RangeSeekBar<Integer> rb;
    TextView txtStartTime, txtMidTime, txtEndTime;
    LinearLayout ll;
    ViewGroup layout;
    ProgressBar vidProg;
    Thread GetFrameTh;
    /**
     * Created during construction on the UI thread, so its messages and delayed posts run on the
     * UI thread and can touch the views.
     */
    private StateObserver videoStateObserver = new StateObserver();
    /**
     * Drives a polling loop: each message updates the progress bar and either schedules the next
     * check after 50 ms or stops playback at the range end.
     */
    private class StateObserver extends Handler {
        private boolean alreadyStarted = false;
        private Runnable observerWork = new Runnable() {

            @Override
            public void run() {
                startVideoProgressObserving();
            }
        };

        /**
         * The flag stops a second chain from starting while a message is pending; handleMessage
         * clears it first, so the delayed observerWork can send the next one.
         */
        private void startVideoProgressObserving() {
            if (!alreadyStarted) {
                alreadyStarted = true;
                sendEmptyMessage(0);
            }
        }

        @Override
        public void handleMessage(Message msg) {
            alreadyStarted = false;
            try {
                // Progress is the position inside the selected range as a percentage, e.g. min
                // 2000, max 6000 and position 3000 give 100*1000/4000 = 25. A zero-width range is
                // skipped so nothing divides by zero.
                if ((rb.getSelectedMaxValue() - rb.getSelectedMinValue()) != 0) {
                    vidProg.setProgress((100 * (videoViewDialog.getCurrentPosition() - rb.getSelectedMinValue())) / (rb.getSelectedMaxValue()
                            - rb.getSelectedMinValue()));
                }
            } catch (Exception e) {
            }
            try {
                // The custom track loops, so when it wraps back to 0 it falls below musicPosition
                // and is pushed forward to the chosen offset again.
                if (audioSource != null && audioMediaPlayer != null && audioMediaPlayer.isPlaying() && audioMediaPlayer.getCurrentPosition() < musicPosition) {
                    audioMediaPlayer.seekTo(musicPosition);
                }
            } catch (Exception e) {
            }
            // The loop keeps running only while the video plays and is still before the range end;
            // otherwise the preview is rewound to the range start.
            if (videoViewDialog.isPlaying() && videoViewDialog.getCurrentPosition() < rb.getSelectedMaxValue()) {
                postDelayed(observerWork, 50);
            } else {
                if (videoViewDialog.isPlaying()) {
                    videoViewDialog.pause();
                    videoPlayBtn.setBackgroundResource(R.drawable.icon_video_play);
                    videoViewDialog.seekTo(rb.getSelectedMinValue());
                    vidProg.setProgress(0);
                    if (audioSource != null && audioMediaPlayer != null) {
                        audioMediaPlayer.pause();
                        audioMediaPlayer.seekTo(musicPosition);
                    }
                }
                // Also resets the button and bar when playback stopped some other way, such as
                // reaching the end of the file.
                if (!videoViewDialog.isPlaying()) {
                    videoPlayBtn.setBackgroundResource(R.drawable.icon_video_play);
                    vidProg.setProgress(0);
                }
            }
        }

    }

    /**
     * Shortest allowed range in milliseconds, checked both when the file loads and when Done is
     * pressed.
     */
    private int minCutTime = 1000;
    /**
     * Start offset in milliseconds within the custom track, taken from the picker's "minTime"
     * extra.
     */
    int musicPosition = 0;

    String videoPath;
    Intent intent = null;
    boolean flag = true;
    MediaPlayer audioMediaPlayer;
    PowerManager.WakeLock wakeLock;
    /**
     * Together with audioSource this picks the sound mode: true keeps the original sound, false
     * with a null audioSource mutes, and false with a path plays the custom track.
     */
    boolean isOriginal = true;

    /**
     * Player behind the VideoView, captured in onPrepared and used only for volume changes.
     */
    static MediaPlayer videoMediaPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trimmer_new);
        setting = Settings.getSettings(this);
        con = this;

        PowerManager powerManager = (PowerManager) getSystemService(Activity.POWER_SERVICE);
        // The screen is kept on for the whole life of the activity, and onDestroy releases the
        // lock.
        wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "app:vidCutter");
        if (!wakeLock.isHeld()) {
            wakeLock.acquire();
        }
        marginSetLayout = (LinearLayout) findViewById(R.id.marginManageLayout);

        setting.getPurchaseFlag();
        // Both fields take the same extra: viewSource is opened directly by MediaPlayer and the
        // frame grabber, while videoPath is parsed as a Uri for the VideoView.
        viewSource = videoPath = getIntent().getStringExtra("videouripath");
        videoViewDialog = (VideoView) findViewById(R.id.addcutsvideoview);
        videoPlayBtn = (Button) findViewById(R.id.videoplaybtn);
        // Stays hidden until the preview is prepared and the range bar exists, because the play
        // handler reads rb.
        videoPlayBtn.setVisibility(View.GONE);
        buttonEffect(videoPlayBtn);
        txtStartTime = (TextView) findViewById(R.id.left_pointer);
        txtMidTime = (TextView) findViewById(R.id.mid_pointer);
        txtEndTime = (TextView) findViewById(R.id.right_pointer);
        vidProg = (ProgressBar) findViewById(R.id.trimProgressShow);
        mButtonDone = (Button) findViewById(R.id.btSave);
        buttonEffect(mButtonDone);

        // audio choices: mute, original and custom
        audioMute = (RadioButton) findViewById(R.id.radio_noAudio);
        audioOriginal = (RadioButton) findViewById(R.id.radio_original);
        audioGallery = (RadioButton) findViewById(R.id.radio_custom);
        isOriginal = true;
        // The original sound is the default mode.
        audioOriginal.setChecked(true);

        // When a preview is playing it is stopped and rewound. The volume set here follows the
        // mode in effect before the click, because isOriginal changes only afterwards; the new
        // mode is applied on the next play.
        audioMute.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    if (videoViewDialog.isPlaying()) {
                        videoViewDialog.pause();
                        videoViewDialog.seekTo(rb.getSelectedMinValue());
                        videoPlayBtn.setBackgroundResource(R.drawable.icon_video_play);
                        vidProg.setProgress(0);
                        if (audioSource != null && audioMediaPlayer != null && !isOriginal) {
                            videoMediaPlayer.setVolume(0f, 0f);
                            audioMediaPlayer.pause();
                            audioMediaPlayer.seekTo(musicPosition);
                        } else {
                            if (!isOriginal) {
                                videoMediaPlayer.setVolume(0f, 0f);
                            } else {
                                if (isOriginal) {
                                    videoMediaPlayer.setVolume(1f, 1f);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                }
                isOriginal = false;
                audioSource = null;
            }

        });

        // Mirrors the mute handler, then selects original sound and drops any custom track, though
        // audioMediaPlayer itself is kept.
        audioOriginal.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    if (videoViewDialog.isPlaying()) {
                        videoViewDialog.pause();
                        videoViewDialog.seekTo(rb.getSelectedMinValue());
                        videoPlayBtn.setBackgroundResource(R.drawable.icon_video_play);
                        vidProg.setProgress(0);
                        if (audioSource != null && audioMediaPlayer != null && !isOriginal) {
                            videoMediaPlayer.setVolume(0f, 0f);
                            audioMediaPlayer.pause();
                            audioMediaPlayer.seekTo(musicPosition);
                        } else {
                            if (!isOriginal) {
                                videoMediaPlayer.setVolume(0f, 0f);
                            } else {
                                if (isOriginal) {
                                    videoMediaPlayer.setVolume(1f, 1f);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                }
                isOriginal = true;
                audioSource = null;

            }
        });
        // Only opens the picker; the mode changes in onActivityResult once a track comes back.
        audioGallery.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                Intent i = new Intent(ActivityTrimmerNew.this, ActivitySelectAudio.class);
                startActivityForResult(i, RESULT_LOAD_AUDIO);

            }
        });

        // show progress dialog while the video loads
        help_dialog();
        displaySelectedVideo();

        mButtonDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Rejects ranges shorter than minCutTime, e.g. 2000 to 2800 ms is only 800 ms.
                if (minCutTime > (endTime - startTime)) {
                    Toast.makeText(ActivityTrimmerNew.this, "Video should be more than 1 second.Try Again", Toast.LENGTH_LONG).show();
                } else {
                    generateCorrectVideoService();
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    /**
     * Darkens the background while pressed and clears it on release or cancel.
     */
    public static void buttonEffect(View button) {
        // Returns false so the event is not consumed and the button's click listener still fires.
        button.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        v.getBackground().setColorFilter(0x4D000000, PorterDuff.Mode.SRC_ATOP);
                        v.invalidate();
                        break;
                    }
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL: {
                        v.getBackground().clearColorFilter();
                        v.invalidate();
                        break;
                    }
                }
                return false;
            }
        });
    }

    /**
     * On success the previous custom player is released before a new one is prepared synchronously
     * at the chosen path. It is set to loop, so a track shorter than the clip wraps and
     * StateObserver moves it back to musicPosition.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == RESULT_LOAD_AUDIO) {
                audioSource = data.getStringExtra("path");
                isOriginal = false;
                musicPosition = data.getIntExtra("minTime", 0);
                if (audioMediaPlayer != null) {
                    audioMediaPlayer.release();
                    audioMediaPlayer = null;
                }
                audioMediaPlayer = new MediaPlayer();
                try {

                    audioMediaPlayer.setDataSource(audioSource);
                    audioMediaPlayer.setLooping(true);
                    audioMediaPlayer.prepare();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {

            // This is the case user click back button without selecting any song
            if (requestCode == RESULT_LOAD_AUDIO) {
                // A cancel with no earlier custom track falls back to original sound, even if mute
                // had been selected before the picker opened.
                if (audioSource != null) {
                    isOriginal = false;
                    audioGallery.setChecked(true);

                } else {
                    isOriginal = true;
                    audioSource = null;
                    audioOriginal.setChecked(true);
                }
            }
        }
    }

    /**
     * Sends the range, sound mode, custom track path and offset to the processing service, records
     * the conversion in AppFlags, and closes with RESULT_OK.
     */
    private void generateCorrectVideoService() {
        intent = new Intent(this, ServiceVideoProcessingNew.class);
        intent.putExtra("isOrignalSound", isOriginal);
        intent.putExtra("videoUri", viewSource);
        intent.putExtra("audioUri", audioSource);
        intent.putExtra("min", startTime);
        intent.putExtra("max", endTime);
        intent.putExtra("musicPosition", musicPosition);
        startService(intent);
        AppFlags.isVideoConversionProgress = true;
        try {

            AppFlags.strVidPath = viewSource;
            setResult(RESULT_OK);
            this.finish();
        } catch (Exception e) {
        }

    }


    /**
     * Loads the video into the VideoView asynchronously; the rest of the UI is built when this
     * class's onPrepared is called.
     */
    public void VideoSeekBar() {

        videoViewDialog.setVideoURI(Uri.parse(videoPath));

        videoViewDialog.setOnPreparedListener(this);
        videoViewDialog.setOnErrorListener(this);

        videoPlayBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                performVideoViewClick();
            }
        });
    }

    /**
     * Formats milliseconds as minutes and seconds, truncating the milliseconds, e.g. 125000 gives
     * "02:05" when forcing the leading zero and "2:05" when not. Minutes are not capped at 60, so
     * 3725000 gives "62:05".
     */
    public static String getTimeForTrackFormat(int timeInMilis, boolean forceUseHours) {
        int minutes = timeInMilis / (1000 * 60);
        int seconds = (timeInMilis - (1000 * 60) * minutes) / 1000;

        String time = (forceUseHours && minutes < 10 ? "0" : "") + minutes + ":";
        time += seconds < 10 ? "0" + String.valueOf(seconds) : String.valueOf(seconds);
        return time;
    }

    /**
     * Toggles preview: a playing video is paused and rewound to the range start, while a stopped
     * one starts at the range start with audio routed by the current mode and the polling loop
     * started.
     */
    private void performVideoViewClick() {
        if (videoViewDialog.isPlaying()) {
            videoViewDialog.pause();
            videoViewDialog.seekTo(rb.getSelectedMinValue());
            videoPlayBtn.setBackgroundResource(R.drawable.icon_video_play);
            vidProg.setProgress(0);

            if (audioSource != null && audioMediaPlayer != null && !isOriginal) {
                videoMediaPlayer.setVolume(0f, 0f);
                audioMediaPlayer.pause();
                audioMediaPlayer.seekTo(musicPosition);
            } else {
                if (!isOriginal) {
                    videoMediaPlayer.setVolume(0f, 0f);
                } else {
                    if (isOriginal) {
                        videoMediaPlayer.setVolume(1f, 1f);
                    }
                }
            }

        } else {
            videoViewDialog.seekTo(rb.getSelectedMinValue());

            videoViewDialog.start();
            // In custom mode the video's own sound is silenced and the picked track plays from its
            // chosen offset alongside.
            if (audioSource != null && audioMediaPlayer != null && !isOriginal) {
                audioMediaPlayer.seekTo(musicPosition);
                audioMediaPlayer.start();
                videoMediaPlayer.setVolume(0f, 0f);
            } else {
                if (!isOriginal) {
                    videoMediaPlayer.setVolume(0f, 0f);
                } else {
                    if (isOriginal) {
                        try {
                            videoMediaPlayer.setVolume(1f, 1f);
                        } catch (Exception e) {
                            try {

                                videoMediaPlayer.setVolume(1f, 1f);
                            } catch (Exception e1) {

                            }
                        }
                    }
                }
            }
            videoStateObserver.startVideoProgressObserving();
            videoPlayBtn.setBackgroundResource(R.drawable.video_pause);

        }
    }

    /**
     * Replaces any earlier range bar with a new one spanning 0 to MP_DURATION, then selects the
     * current startTime and endTime; the labels set first are overwritten at the end.
     */
    public void seekLayout(int start, int end) {
        txtStartTime.setText("" + getTimeForTrackFormat(0, true));
        txtEndTime.setText("" + getTimeForTrackFormat(MP_DURATION, true));
        txtMidTime.setText("" + getTimeForTrackFormat(MP_DURATION, true));
        if (layout != null) {
            layout.removeAllViews();
            layout = null;
            rb = null;
        }
        layout = (ViewGroup) findViewById(R.id.seekLayout);
        rb = new RangeSeekBar<Integer>(0, MP_DURATION, ActivityTrimmerNew.this);
        rb.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {
            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer minValue, Integer maxValue) {
                // handle changed range values
                if (videoViewDialog.isPlaying()) {
                    videoViewDialog.pause();
                    videoPlayBtn.setBackgroundResource(R.drawable.icon_video_play);
                    if (audioSource != null && audioMediaPlayer != null) {
                        audioMediaPlayer.pause();
                        audioMediaPlayer.seekTo(musicPosition);
                    }

                }
                // Starts under 700 ms snap to 0 for the labels and startTime, e.g. 650 becomes 0;
                // the bar's own thumb is not moved.
                if (minValue < 700) {
                    minValue = 0;
                }

                txtStartTime.setText(getTimeForTrackFormat(minValue, true));
                txtEndTime.setText(getTimeForTrackFormat(maxValue, true));
                txtMidTime.setText(getTimeForTrackFormat((maxValue - minValue), true));

                // Finds out which thumb moved: an unchanged end means the start thumb moved, so
                // the preview shows the new start, and an unchanged start makes it show the new
                // end.
                if (endTime == maxValue) {
                    videoViewDialog.seekTo(minValue);
                } else {
                    if (startTime == minValue) {
                        videoViewDialog.seekTo(maxValue);
                    }
                }

                startTime = minValue;
                endTime = maxValue;

            }
        });
        layout.addView(rb);

        rb.setSelectedMinValue((int) startTime);
        rb.setSelectedMaxValue((int) endTime);

        txtStartTime.setText(getTimeForTrackFormat((int) startTime, true));
        txtEndTime.setText(getTimeForTrackFormat((int) endTime, true));
        txtMidTime.setText(getTimeForTrackFormat((int) (endTime - startTime), true));

        videoPlayBtn.setVisibility(View.VISIBLE);
    }

    /**
     * Runs once the VideoView has loaded the file and wires the range bar, frame measurement and
     * first frame to the real duration.
     */
    public void onPrepared(MediaPlayer mp) {

        videoMediaPlayer = mp;

        // MP_DURATION is assigned while the argument is evaluated, before seekLayout runs and
        // reads it.
        seekLayout(0, MP_DURATION = mp.getDuration());

        // Picks a counting window shorter than most clips, e.g. 9000 ms falls in the 10000 band
        // and gives 7 s. A clip under 3 s is shorter than any window and ends the count at end of
        // stream.
        if (MP_DURATION <= 6000) {
            FRAME_RATE_TIME = 3 * 1000000;
            NUMBER_OF_SEC = 3;
        } else if (MP_DURATION <= 8000) {
            FRAME_RATE_TIME = 5 * 1000000;
            NUMBER_OF_SEC = 5;
        } else if (MP_DURATION <= 10000) {
            FRAME_RATE_TIME = 7 * 1000000;
            NUMBER_OF_SEC = 7;
        } else if (MP_DURATION <= 12000) {
            FRAME_RATE_TIME = 9 * 1000000;
            NUMBER_OF_SEC = 9;
        } else if (MP_DURATION > 12000) {
            FRAME_RATE_TIME = 10 * 1000000;
            NUMBER_OF_SEC = 10;
        }

        if (viewSource != null) {
            GetFrameTh = new Thread(new GetFrame());
            GetFrameTh.start();
        }
        // Starting and then pausing at 300 ms puts a frame on screen without playing.
        videoViewDialog.start();
        videoViewDialog.pause();
        videoViewDialog.seekTo(300);
        try {
            videoPlayBtn.setVisibility(View.VISIBLE);
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Non-cancelable, so the user cannot act on the screen until loading succeeds or fails.
     */
    public void help_dialog() {
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.my_progressdialog);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Runs the frame measurement off the UI thread, since decoding frames blocks.
     */
    class GetFrame implements Runnable {
        public void run() {

            GetNoOfFrame();

        }
    }

    // This is the method which calculates number of frames in a minumum duration
    // time
    public void GetNoOfFrame() {
        // Decodes frames from the start until their timestamps span FRAME_RATE_TIME microseconds
        // and compares that count with the rate the container reports. AppFlags.frameValue gets
        // the reported rate when the two are within 5, and the counted rate minus 1 otherwise.
        OpenCVFrameConverter.ToIplImage converttoIplImage = new OpenCVFrameConverter.ToIplImage();
        FFmpegFrameGrabber g = null;
        try {
            g = new FFmpegFrameGrabber(viewSource);
            g.start();
        } catch (Exception E) {
            E.printStackTrace();
        }

        Frame frame = null;
        int i = 0;
        int elapsedTime = 0;
        int PtsStartTime = 0;
        int isFirst = 0;

        // time can be set to FRAME_RATE_TIME
        while (elapsedTime < FRAME_RATE_TIME) {
            try {
                frame = g.grab();
                // A clip shorter than the window ends here, at the end of its stream.
                if (frame == null) {
                    break;
                }
                // Only frames that the converter turns into an image add to the count.
                if (converttoIplImage.convert(frame) != null) {
                    i++;
                }

            } catch (Exception e) {
                e.printStackTrace();
            } catch (Error e) {

            }

            // Timestamps are in microseconds, and the first one read becomes the origin, e.g.
            // first 40000 and later 3040000 give 3000000, which ends a 3 s window.
            int currentTime = (int) g.getTimestamp();

            if (isFirst == 0) {
                PtsStartTime = currentTime;
                isFirst++;
            }
            elapsedTime = currentTime - PtsStartTime;

        }

        // Integer division truncates, e.g. 91 frames over 3 s gives 30. A clip that ended inside
        // the window is measured over the span it had, e.g. 50 frames over 1.96 s gives 25.5.
        double noOfFrames = frame != null ? i / NUMBER_OF_SEC : i * 1000000.0 / elapsedTime;

        double trueFrames = g.getFrameRate();
        if (noOfFrames < 0)
            noOfFrames = -noOfFrames;

        if (trueFrames < 0)
            trueFrames = -trueFrames;
        // The reported rate is kept unchanged, apart from its sign, next to the chosen value.
        AppFlags.originalframeValue = trueFrames;

        double diffframes = 0;
        if (noOfFrames > trueFrames) {
            diffframes = noOfFrames - trueFrames;
        } else {
            diffframes = trueFrames - noOfFrames;
        }
        // E.g. reported 30 and counted 30 give 30, while reported 60 and counted 30 differ by 30,
        // so 29 is used.
        if (diffframes <= 5) {

            AppFlags.frameValue = trueFrames;
        } else {
            AppFlags.frameValue = noOfFrames - 1;
        }

        // The grabber holds native decoder resources until it is stopped and released.
        try {
            g.stop();
            g.release();
        } catch (Exception E) {
            E.printStackTrace();
        }
    }

    /**
     * Pauses only the custom track; the VideoView is not paused here.
     */
    @Override
    protected void onPause() {
        try {

            if (audioMediaPlayer != null) {
                audioMediaPlayer.pause();
            }
        } catch (Exception e) {
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Releases the custom player, clears the static references and drops the wake lock taken in
     * onCreate.
     */
    @Override
    protected void onDestroy() {
        try {

            if (audioMediaPlayer != null) {
                audioMediaPlayer.stop();
                audioMediaPlayer.release();

            }
            // Clears the static references so the player and this activity are not kept.
            videoMediaPlayer = null;
            // The check leaves con alone if a newer instance has already replaced it.
            if (con == this) {
                con = null;
            }

        } catch (Exception e) {
        }

        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
        super.onDestroy();
    }

    /**
     * Reached both from VideoView errors and from load failures in displaySelectedVideo; it only
     * shows a toast.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Toast.makeText(ActivityTrimmerNew.this, "Video have some problem retry", Toast.LENGTH_LONG).show();
        return false;
    }

    /**
     * Needs a live instance in con; adding 0.5 before truncating rounds, e.g. 10 dp at density 2.0
     * gives 20.
     */
    public static int convertDpToPixel(int dimensionInDp) {
        float scale = con.getResources().getDisplayMetrics().density;
        return (int) (dimensionInDp * scale + 0.5f);
    }

    /**
     * Probes the file with a separate player prepared synchronously, only to learn its duration
     * and orientation. When its prepared callback runs, the range becomes the whole video, clips
     * under minCutTime close the screen, and the probe player is released.
     */
    private void displaySelectedVideo() {
        MediaPlayer mp = new MediaPlayer();

        try {
            mp.setDataSource(viewSource);
            mp.prepare();

            mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp2) {
                    startTime = 0;
                    endTime = mp2.getDuration();
                    if (mp2.getDuration() < minCutTime) {
                        Toast.makeText(ActivityTrimmerNew.this, "Video should be more than 1 second.Try Again", Toast.LENGTH_LONG).show();
                        ActivityTrimmerNew.this.finish();
                    }
                    if (mp2 != null) {
                        mp2.release();
                    }

                    // Posting defers VideoSeekBar to a later pass of the looper, after this
                    // callback returns.
                    Handler handler = new Handler();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {

                            VideoSeekBar();

                        }

                    });

                }
            });

            mp.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                @Override
                public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                    // Orientation is recorded as 2 for portrait and 0 for landscape or square.
                    if (width < height) {
                        // portrait
                        orientation = 2;
                    } else {
                        // landscape
                        orientation = 0;
                    }
                }
            });

        } catch (IllegalArgumentException | SecurityException | IllegalStateException | IOException e) {
            // An unreadable video is reported as a playback error, and the loading dialog goes.
            onError(mp, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            dialog.dismiss();
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

}
