package com.fenrevel.cutvideo;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.fenrevel.cutvideo.mycreations.ActivityMyCreations;

import java.io.File;
import java.util.concurrent.ArrayBlockingQueue;

import org.bytedeco.ffmpeg.global.avcodec;
import org.bytedeco.opencv.global.opencv_core;
import org.bytedeco.opencv.opencv_core.IplImage;
import org.bytedeco.opencv.global.opencv_imgproc;
import org.bytedeco.javacv.FFmpegFrameGrabber;
import org.bytedeco.javacv.FFmpegFrameRecorder;
import org.bytedeco.javacv.FFmpegLogCallback;
import org.bytedeco.javacv.Frame;
import org.bytedeco.javacv.FrameGrabber;
import org.bytedeco.javacv.FrameRecorder;
import org.bytedeco.javacv.OpenCVFrameConverter;

/**
 * Work is split across two threads: the ImageGrabber thread produces frames, and the IntentService
 * worker thread records them and then appends audio. The instance fields read by both threads
 * (min, max, oldW/oldH, newW/newH, orientation) are written before the grabber thread starts.
 */
@SuppressWarnings("ALL")
public class ServiceVideoProcessingNew extends IntentService {

    /**
     * Output folder chosen by prepareRecorder.
     */
    File dir;
    String fname;
    /**
     * Size of the first frame after scaling, as measured in prepareRecorder.
     */
    int imageWidth, imageHeight;
    /**
     * Cut bounds, read from the intent in milliseconds and kept in microseconds once
     * onHandleIntent multiplies them by 1000. The grabber thread reads them too.
     */
    long min, max;
    String inputVideoFile, inputAudioFile, outputVideoFile;
    String inputAudioFileorignal;
    IPLBuffer iplBuffer;
    Thread grabberThread;
    /**
     * Offset into the music in milliseconds; the skip loop compares musicPosition * 1000 with
     * grabber timestamps.
     */
    int musicPosition = 0;
    boolean flag = false;
    /**
     * oldW/oldH hold the source frame size read from the first video frame and stay 0 if none is
     * found. newW/newH hold the target size after the 720 cap. Both threads scale a frame only
     * when the two pairs differ.
     */
    int oldH = 0, oldW = 0;
    int newH = 0, newW = 0;
    boolean isOrignalSound = false;
    /**
     * Rotation from the source metadata in degrees. If it can't be read or parsed, it keeps its
     * previous value, which is 0 on first use.
     */
    int orientation;
    PowerManager.WakeLock wakeLock;
    /**
     * The most recently constructed instance, which serviceClose stops.
     */
    public static ServiceVideoProcessingNew serviceObj;
    /**
     * Timestamp of the last recorded frame relative to min, in microseconds; it is the numerator
     * of the progress percentage.
     */
    public static long processingFrame;
    public FFmpegFrameRecorder recorder;
    public FFmpegFrameGrabber imageGrabber, soundGrabber;
    /**
     * Each intent adds its span (max - min) to totalTime, and totalVideoTime copies the result as
     * the progress denominator. The constructor resets both.
     */
    static long totalTime;
    static long totalVideoTime;
    static int inc;
    /**
     * progressTemp counts consumer loop passes for the slow-start nudge. prevProgress is the
     * highest percentage published so far.
     */
    int progressTemp = 0;
    int prevProgress = 0;

    /**
     * Resets the static progress counters and publishes this instance through serviceObj before
     * any intent arrives.
     */
    public ServiceVideoProcessingNew() {
        super("ServiceVideoProcessingNew");
        processingFrame = 0;
        totalVideoTime = 0;
        totalTime = 0;
        serviceObj = this;
        inc = 0;
        AppFlags.vidProcess = 0;
    }

    /**
     * Enters the foreground before super queues the intent, so the export runs under a visible
     * notification from its start.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startMyOwnForeground();
        } else {
            Notification notification = new Notification(R.drawable.ic_launcher,
                    "Video Cutter", System.currentTimeMillis());
            Intent notificationIntent = new Intent(this, ActivityProgressShow.class);
            PendingIntent pendingIntent = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                pendingIntent =
                        PendingIntent.getActivity(this, 0, notificationIntent,
                                PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            } else {
                pendingIntent =
                        PendingIntent.getActivity(this, 0, notificationIntent,
                                PendingIntent.FLAG_UPDATE_CURRENT);
            }

            Notification.Builder notification1 = new Notification.Builder(this).setContentIntent(pendingIntent)
                    .setSmallIcon(R.mipmap.ic_launcher).setContentTitle("Video Cutter")
                    .setContentText("Exporting Video...");
            Notification b = notification1.getNotification();
            // Uses id 51016, the same id that the completion notice later reuses.
            startForeground(51016, b);
        }
        // The superclass queues the intent; onHandleIntent then runs it on the worker thread.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Runs the whole export synchronously: sizing, recorder setup, the video loop, the audio
     * passes, then cleanup and notification.
     */
    @Override
    protected void onHandleIntent(Intent intent) {


        // Keeps the device awake during the export; releaseResource releases the lock.
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK,
                "app:VideoCutter");

        if (!wakeLock.isHeld()) {
            wakeLock.acquire();
        }
        // Marks an export as running and clears any earlier cancel request before setup can set it
        // again.
        AppFlags.isVideoConversionProgress = true;
        AppFlags.isVideoDeleteConversionProgress = false;
        inputVideoFile = intent.getStringExtra("videoUri");
        inputAudioFile = intent.getStringExtra("audioUri");
        musicPosition = intent.getIntExtra("musicPosition", 0);
        isOrignalSound = intent.getBooleanExtra("isOrignalSound", false);
        OpenCVFrameConverter.ToIplImage toIplImage = new OpenCVFrameConverter.ToIplImage();

        AppFlags.strVidPath = inputVideoFile;

        min = intent.getLongExtra("min", 0);
        max = intent.getLongExtra("max", 0);

        // Converts milliseconds to microseconds, the unit of the grabber's timestamps. For
        // example, min 2000 becomes 2,000,000.
        min = min * 1000;
        max = max * 1000;

        // read the size of the first video frame
        try {
            // A throwaway grabber used only to learn the source frame size; it is stopped and
            // released right after.
            FFmpegFrameGrabber frameGrabber = new FFmpegFrameGrabber(inputVideoFile);
            frameGrabber.start();

            // The outer loop makes up to 11 attempts, each grabbing until an image appears, the
            // stream ends or a grab fails. If every attempt fails, oldW and oldH stay 0.
            int noOfTimeTry = 0;

            while (true) {

                IplImage iplImage = toIplImage.convert(frameGrabber.grab());
                // Audio frames convert to null; grabbing continues until an image arrives. The end
                // of the stream or a failed grab counts as one of the tries below.
                while (null == iplImage) {
                    try {
                        Frame frame = frameGrabber.grab();
                        if (frame == null) {
                            break;
                        }
                        iplImage = toIplImage.convert(frame);
                    } catch (FrameGrabber.Exception e) {
                        break;
                    }
                }

                if (null != iplImage) {
                    oldH = iplImage.height();
                    oldW = iplImage.width();
                    break;
                }

                noOfTimeTry++;

                if (noOfTimeTry > 10) {
                    break;
                }
            }

            try {
                frameGrabber.stop();
                frameGrabber.release();
            } catch (FrameGrabber.Exception e) {
                e.printStackTrace();
            }

            System.gc();
        } catch (FrameGrabber.Exception e) {
            e.printStackTrace();
        }


        System.gc();

        // Without a cap, the target size equals the source size.
        newH = oldH;
        newW = oldW;

        // limit the shorter side to 720
        if (oldH > oldW) {
            if (oldW >= 720) {
                newW = 720;
                newH = (oldH * 720) / oldW;
            }
        } else if (oldW > oldH) {
            if (oldH >= 720) {
                newH = 720;
                newW = (oldW * 720) / oldH;
            }
        }

        // Must run before prepareRecorder, which reads soundGrabber.getAudioChannels() when a
        // music file is given.
        if (inputAudioFile != null) {
            prepareSoundGrabber();
        }
        prepareRecorder();


        // Example: a 10 s cut adds 10,000,000 µs, which is the value progress is measured against.
        totalTime += (max - min);

        totalVideoTime = totalTime;


        try {
            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            mediaMetadataRetriever.setDataSource(inputVideoFile);
            // Parse failures, including missing rotation metadata, are swallowed and orientation
            // keeps its prior value.
            orientation = Short.parseShort(mediaMetadataRetriever
                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
            mediaMetadataRetriever.release();
        } catch (Exception e) {
        }


        iplBuffer = new IPLBuffer();

//        Creating new thread for grabbing Video Frames, unless prepareRecorder has failed
        if (!AppFlags.isVideoDeleteConversionProgress) {
            grabberThread = new Thread(new ImageGrabber(iplBuffer));
            grabberThread.start();
        }

//        waiting for 30ms to fill FrameBuffer
        try {
            // Gives the grabber thread a head start at filling the queue; get() blocks anyway if
            // the queue is empty.
            Thread.sleep(30);
        } catch (InterruptedException e) {
        }

        // temp follows the grabber's absolute position (incCounter) rather than the recorded time,
        // so the loop ends once the grabber reports reaching max.
        long temp = min;

        IplImageWithInfo iplImageWithInfo = null;
        IplImage image = null;
        int count = 0;

        while (temp < max && AppFlags.isVideoDeleteConversionProgress != true) {

            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
            }

            try {

                // Blocks until the grabber thread puts an entry, so frames are recorded in grab
                // order.
                iplImageWithInfo = iplBuffer.get();

                // Null-image entries stand for empty or failed grabs. Ten in a row end recording,
                // which matches the grabber thread's own limit of ten.
                if (iplImageWithInfo.iplImages == null) {
                    count++;
                    if (count >= 10) {
                        break;
                    }
                    temp = iplImageWithInfo.incCounter;
                } else {
                    temp = iplImageWithInfo.incCounter;
                    count = 0;

                    // The timestamp is relative to min, so the output starts at zero. For example,
                    // a frame grabbed at 2.5 s of a cut starting at 2 s is written at 500,000 µs.
                    recorder.setTimestamp(iplImageWithInfo.timeStamp);

                    recorder.record(toIplImage.convert(iplImageWithInfo.iplImages));

                    image = iplImageWithInfo.iplImages;
                    // Frees the native image once it has been recorded; the converted Frame was
                    // used only for the record call.
                    image.release();
                    processingFrame = iplImageWithInfo.timeStamp;
                }

                // Example: 2,500,000 of 10,000,000 µs gives 25.0.
                double presentPercentage = (processingFrame * 100.0) / totalVideoTime;

                double result = 0.0;
                try {
                    result = Double.parseDouble(String.format("%.1f", presentPercentage));

                } catch (Exception e) {
                    // Formatting depends on the default locale. Where it uses a decimal comma,
                    // parseDouble fails and the percentage is truncated instead.
                    result = (int) presentPercentage;
                }

                AppFlags.vidProcess = 0;

                inc = (int) result;
                // progressVal only ever rises, so a late or out-of-order timestamp can't move the
                // shown progress back.
                if (prevProgress <= inc) {
                    AppFlags.progressVal = inc;
                    prevProgress = inc;
                }

                progressTemp++;
                // Every 50 passes, while both the published and the computed value are below 8,
                // prevProgress goes up by one. Since progressVal is written only when the computed
                // value reaches prevProgress, this raises that floor rather than progressVal
                // itself.
                if (progressTemp == 50) {
                    if (prevProgress < 8) {
                        if (inc < 8) {
                            prevProgress++;
                            inc = prevProgress;
                        }
                    }
                    progressTemp = 0;
                }

            } catch (InterruptedException e) {
                e.printStackTrace();
                System.gc();
            } catch (FrameRecorder.Exception e) {
                // Frees the image whose record call failed, since the release in the try block was
                // skipped.
                if (iplImageWithInfo.iplImages != null) {
                    iplImageWithInfo.iplImages.release();
                }
                e.printStackTrace();
                System.gc();
            } catch (Exception e) {
                System.gc();
            } finally {

                // Runs a collection each time inc is a multiple of 10, including 0.
                if (inc % 10 == 0) {
                    System.gc();
                }

            }

        }

        System.gc();

        // Copies the source's own audio after all video, starting at min, for as long as the
        // recorded video lasts.
        if (isOrignalSound && !AppFlags.isVideoDeleteConversionProgress) {

            try {

                FFmpegFrameGrabber originalSoundGrabber = new FFmpegFrameGrabber(inputVideoFile);
                try {
                    originalSoundGrabber.start();
                } catch (FrameGrabber.Exception e) {
                    e.printStackTrace();
                }

                try {
                    if (min > 0) {
                        // Seeks to the cut start; a failed seek is ignored and audio starts from
                        // the beginning.
                        originalSoundGrabber.setTimestamp(min);
                    }
                } catch (FrameGrabber.Exception e) {

                }

                // Position after the seek plus the recorded video length. For example, a seek to 2
                // s with 10 s recorded stops near 12 s. soundLength also stops it at the end of
                // the source.
                long soundEndTime = originalSoundGrabber.getTimestamp() + recorder.getTimestamp();
                long soundLength = originalSoundGrabber.getLengthInTime();

                try {
                    while (originalSoundGrabber.getTimestamp() <= (soundEndTime)
                            && originalSoundGrabber.getTimestamp() < soundLength
                            && !AppFlags.isVideoDeleteConversionProgress) {

                        // Video frames are read and dropped; only frames without an image are
                        // recorded. A null frame throws, and the empty catch ends the pass.
                        Frame f = originalSoundGrabber.grabFrame();
                        if (f.image == null) {
                            recorder.record(f);
                            // Marks that progress has moved on to the audio stage.
                            AppFlags.vidProcess = 1;
                            Log.e("sound grabber valuee", "sound " + originalSoundGrabber.getTimestamp() + "  "
                                    + soundEndTime + "   " + soundLength);
                        }
                    }
                } catch (Exception e) {
                }

                try {
                    originalSoundGrabber.stop();
                    originalSoundGrabber.release();
                } catch (FrameGrabber.Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
            }
        }

        if (inputAudioFile != null && !AppFlags.isVideoDeleteConversionProgress) {

            try {
                long soundRecordingLength = 0;
                long videoRecordingLength = 0;
                long soundGrabTimeStamp = 0;
                boolean isFirstTime = true;
                long iMusicProgress = 0;

                // Each pass replays the music from musicPosition. iMusicProgress adds up the part
                // played until it covers the video. For example, 4 s of music under a 10 s video
                // plays 4 + 4 + 2 s. A cancel ends the passes.
                do {

                    // reopen the music for every loop of it
                    if (inputAudioFile != null) {
                        // Stopping and releasing the previous grabber before reopening makes every
                        // pass start the music from its beginning.
                        try {
                            if (soundGrabber != null) {
                                soundGrabber.stop();
                                soundGrabber.release();
                                soundGrabber = null;

                                System.gc();
                            }
                        } catch (FrameGrabber.Exception fe) {
                        }
                        prepareSoundGrabber();

                    }

                    // skip the music up to the chosen start position
                    if (musicPosition > 0) {
                        // Grabs and drops music until its timestamp reaches musicPosition in
                        // microseconds. For example, 3000 ms skips to 3,000,000. Eleven null
                        // frames in a row give up. soundGrabTimeStamp ends at the position where
                        // playback starts, so each pass's length is measured from there.
                        soundGrabTimeStamp = 0;
                        compareTimeStamp:
                        while (true) {
                            int noOfTimeTry = 0;
                            while (true) {
                                if (musicPosition * 1000 > soundGrabTimeStamp) {
                                    Frame frame = soundGrabber.grabFrame();
                                    soundGrabTimeStamp = soundGrabber.getTimestamp();
                                    if (frame != null) {
                                        continue compareTimeStamp;
                                    }
                                    noOfTimeTry++;
                                    if (noOfTimeTry > 10) {
                                        break compareTimeStamp;
                                    }
                                } else {
                                    break compareTimeStamp;
                                }
                            }
                        }
                    }

                    // Video length and music length are captured on the first pass only. Later
                    // passes reuse them, so audio records made in earlier passes don't change the
                    // target.
                    if (isFirstTime) {
                        videoRecordingLength = recorder.getTimestamp();
                        soundRecordingLength = soundGrabber.getLengthInTime();
                        isFirstTime = false;
                    }

                    int noOfTimeTry = 0;
                    while (true) {

                        // A pass stops once the music added so far plus this pass's progress would
                        // exceed the video, the music ends, or a cancel arrives.
                        if (iMusicProgress + (soundGrabber.getTimestamp() - soundGrabTimeStamp) <= videoRecordingLength &&
                                soundGrabber.getTimestamp() < soundRecordingLength && !AppFlags.isVideoDeleteConversionProgress) {
                            try {
                                Frame frame = soundGrabber.grabFrame();
                                // Only audio is copied. A null frame throws into the generic
                                // catch, and after three such failures the pass ends.
                                if (frame.image == null) {
                                    recorder.record(frame);
                                }
                            } catch (FrameRecorder.Exception e) {
                                // A recorder or grabber failure closes everything through
                                // releaseResource and leaves the pass.
                                e.printStackTrace();
                                releaseResource();
                                break;
                            } catch (FrameGrabber.Exception e) {
                                e.printStackTrace();
                                releaseResource();
                                break;
                            } catch (Exception e) {
                                noOfTimeTry++;
                                if (noOfTimeTry > 2) {
                                    break;
                                }
                            }
                        } else {
                            break;
                        }
                    }

                    // Adds what this pass played, from its start position to where it stopped.
                    iMusicProgress += soundGrabber.getTimestamp() - soundGrabTimeStamp;
                } while (iMusicProgress <= videoRecordingLength
                        && !AppFlags.isVideoDeleteConversionProgress);
            } catch (FrameGrabber.Exception e) {
                e.printStackTrace();
            }

        }

        if (AppFlags.isVideoDeleteConversionProgress) {
            try {
                // Removes the partial output at the path prepareRecorder stored in
                // AppFlags.strname.
                deleteFileFromSDCard(AppFlags.strname);
            } catch (Exception e) {
            }
        }


        if (AppFlags.isVideoDeleteConversionProgress) {

            // Frees native images still waiting in the queue after a cancel.
            iplBuffer.releaseQueue();
        }


        AppFlags.isVideoConversionProgress = false;

        try {
            scanMediaCard();
        } catch (Exception e) {

        }

        // Posts on the same channel id that startMyOwnForeground creates.
        final String NOTIFICATION_CHANNEL_ID = "my_channel_01";
        String appname = getString(R.string.app_name);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentTitle("Video Cutter");
        String tx;
        // The cancel flag is still set at this point, because releaseResource clears it only
        // afterwards.
        if (AppFlags.isVideoDeleteConversionProgress == true) {
            tx = "Exporting video Cancel";
        } else {
            tx = "Export Successful";
        }
        mBuilder.setContentText(tx);
        NotificationManager notificationManager =
                (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(NOTIFICATION_CHANNEL_ID, appname,
                    NotificationManager.IMPORTANCE_HIGH));
        }

        mBuilder.setContentText(tx)
                // Removes the progress bar
                .setProgress(0, 0, false);

        mBuilder.setAutoCancel(true);
        // Tapping opens ActivityMyCreations, with ActivityMainLauncher's parent stack behind it.
        Intent resultIntent = new Intent(this, ActivityMyCreations.class);
        // The stack builder object will contain an artificial back stack for the started Activity.
        // This ensures that navigating backward from the Activity leads out of your app to the Home screen.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        // Adds the back stack for the Intent (but not the Intent itself)
        stackBuilder.addParentStack(ActivityMainLauncher.class);
        // Adds the Intent that starts the Activity to the top of the stack
        stackBuilder.addNextIntent(resultIntent);
        PendingIntent resultPendingIntent = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            resultPendingIntent =
                    stackBuilder.getPendingIntent(
                            0,
                            PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
                    );
        } else {
            resultPendingIntent =
                    stackBuilder.getPendingIntent(
                            0,
                            PendingIntent.FLAG_UPDATE_CURRENT
                    );
        }

        mBuilder.setContentIntent(resultPendingIntent);
        // The same id as the foreground notification, so this replaces the "Exporting Video..."
        // entry, and detaching it from the service keeps it shown once the service stops.
        notificationManager.notify(51016, mBuilder.build());

        stopForeground(false);


        // Stopping the recorder here finishes the MP4 file, which is why the scan below is
        // repeated after it.
        releaseResource();

        try {
            scanMediaCard();
        } catch (Exception e) {

        }
    }

    /**
     * Chooses the output path, measures the first frame after scaling and starts the recorder at
     * that size. Width and height are swapped for 90 and 270 degree sources, because the grabber
     * thread transposes those frames. Any read or write failure sets the cancel flag.
     */
    private void prepareRecorder() {



        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            // Above API 29 the output goes under the public Movies folder; on older versions it
            // goes at the external storage root. In both cases the subfolder is CE_VidCutter.
            dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).getAbsolutePath() + "/" + "CE_VidCutter");
        } else {
            dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "CE_VidCutter");
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // A millisecond timestamp makes each export's file name distinct. strname keeps the path
        // so that a cancel can delete it.
        outputVideoFile = dir.getAbsolutePath() + "/My_Video_" + System.currentTimeMillis() + ".mp4";
        AppFlags.strname = outputVideoFile;

        try {
            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            mediaMetadataRetriever.setDataSource(inputVideoFile);
            orientation = Short.parseShort(mediaMetadataRetriever
                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
            mediaMetadataRetriever.release();

        } catch (Exception e) {
        }

        FFmpegFrameGrabber frameGrabber = null;
        try {

            OpenCVFrameConverter.ToIplImage toIplImage = new OpenCVFrameConverter.ToIplImage();

            frameGrabber = new FFmpegFrameGrabber(inputVideoFile);
            frameGrabber.start();

            // Audio frames convert to null, so grabbing continues until the first video frame,
            // which gives the frame size. A stream that ends without one fails the export.
            IplImage iplImage = toIplImage.convert(frameGrabber.grab());
            while (null == iplImage) {
                Frame frame = frameGrabber.grab();
                if (frame == null) {
                    throw new FrameGrabber.Exception("No video frame in " + inputVideoFile);
                }
                iplImage = toIplImage.convert(frame);
            }

            // scale the frame to the target size
            if (iplImage != null) {
                // The frame is scaled here only to learn the recorder size; the grabber thread
                // scales every frame the same way.
                if (oldH != newH || oldW != newW) {
                    IplImage newIpl = IplImage.create(newW, newH, iplImage.depth(), iplImage.nChannels());
                    opencv_imgproc.cvResize(iplImage, newIpl);
                    iplImage = newIpl;
                }
            }

            int w = iplImage.width();
            int h = iplImage.height();

            imageWidth = w;
            imageHeight = h;

            // The audio channel count comes from the music when one is given, from the source when
            // its own sound is kept, and is zero otherwise.
            if (orientation == 0 || orientation == 180) {

                if (inputAudioFile == null) {
                    if (isOrignalSound) {
                        recorder = new FFmpegFrameRecorder(outputVideoFile, w, h, frameGrabber.getAudioChannels());
                    } else {
                        recorder = new FFmpegFrameRecorder(outputVideoFile, w, h);
                    }
                } else {
                    recorder = new FFmpegFrameRecorder(outputVideoFile, w, h, soundGrabber.getAudioChannels());
                }
            } else {
                if (inputAudioFile == null) {
                    if (isOrignalSound) {
                        recorder = new FFmpegFrameRecorder(outputVideoFile, h, w, frameGrabber.getAudioChannels());
                    } else {
                        recorder = new FFmpegFrameRecorder(outputVideoFile, h, w);
                    }
                } else {
                    recorder = new FFmpegFrameRecorder(outputVideoFile, h, w, soundGrabber.getAudioChannels());
                }
            }

            // Sends FFmpeg's native log output to the Java log.
            FFmpegLogCallback.set();
            // MPEG-4 video
            recorder.setVideoCodec(avcodec.AV_CODEC_ID_MPEG4);
            recorder.setFormat("mp4");


            recorder.setVideoBitrate(3000000);
            // AppFlags.frameValue is truncated to a whole frame rate; releaseResource resets it to
            // 24.0 after each export.
            int frameRate = (int) AppFlags.frameValue;
            recorder.setFrameRate(frameRate);
            recorder.start();
        } catch (FrameRecorder.Exception e) {
            e.printStackTrace();
            // An export that can't be written or read ends as a cancel does: nothing is recorded,
            // the file is removed and the notice does not report success.
            AppFlags.isVideoDeleteConversionProgress = true;
        } catch (FrameGrabber.Exception e) {
            e.printStackTrace();
            AppFlags.isVideoDeleteConversionProgress = true;
        } finally {
            // The probing grabber is closed whether or not the recorder started.
            try {
                frameGrabber.stop();
                frameGrabber.release();
            } catch (FrameGrabber.Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Opens the grabber that the ImageGrabber thread reads frames from. A failed start is only
     * logged.
     */
    private void prepareImageGrabber() {
        try {
            imageGrabber = new FFmpegFrameGrabber(inputVideoFile);
            imageGrabber.start();
        } catch (FrameGrabber.Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Releases the wake lock and stops the music grabber and recorder; stopping the recorder
     * closes the MP4. It also resets the shared flags for the next export. It is called when a
     * music pass fails and at the end of onHandleIntent.
     */
    private void releaseResource() {

        try {

            // The lock is released only if it is still held, so a second call finds nothing to
            // release.
            if (wakeLock.isHeld()) {
                wakeLock.release();
            }

            if (inputAudioFile != null && soundGrabber != null) {
                soundGrabber.stop();
                soundGrabber.release();
            }
            System.gc();
            try {
                if (recorder != null) {
                    recorder.stop();
                    recorder.release();
                }
            } catch (FrameRecorder.Exception e) {
            }
        } catch (FrameGrabber.Exception e) {
        }

        AppFlags.isVideoConversionProgress = false;
        AppFlags.isVideoDeleteConversionProgress = false;

        // Restores the default frame rate for the next export.
        AppFlags.frameValue = 24.0;
        AppFlags.vidProcess = 0;


    }

    /**
     * Asks the media scanner to index the output path; when the scan completes, the running flag
     * is cleared again.
     */
    private void scanMediaCard() {
        try {
            MediaScannerConnection.scanFile(getApplicationContext(),
                    new String[]{outputVideoFile},
                    null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {

                            AppFlags.isVideoConversionProgress = false;
                        }
                    });
        } catch (Exception e) {

        }
    }

    /**
     * One queue entry. iplImages is null for an empty or failed grab, timeStamp is the frame time
     * relative to min in microseconds, and incCounter is the grabber's absolute position, which
     * the consumer compares with max.
     */
    private class IplImageWithInfo {

        IplImage iplImages;
        long timeStamp;
        long incCounter;

        public IplImageWithInfo(IplImage iplImages, long timeStamp, long incCounter) {
            this.iplImages = iplImages;
            this.timeStamp = timeStamp;
            this.incCounter = incCounter;
        }
    }

    /**
     * A bounded hand-off between the two threads. put blocks once 12 entries wait, so decoding
     * can't run ahead of recording by more than 12 native images.
     */
    private class IPLBuffer {
        private static final int BUFFER_SIZE = 12;
        private ArrayBlockingQueue<IplImageWithInfo> queue = new ArrayBlockingQueue<>(BUFFER_SIZE);

        public IPLBuffer() {

        }

        public void put(IplImageWithInfo iplImageWithInfo) throws InterruptedException {
            queue.put(iplImageWithInfo);

        }

        public IplImageWithInfo get() throws InterruptedException {
            return queue.take();
        }

        /**
         * Drains only the number of entries present when it is called, and releases each image it
         * takes.
         */
        public void releaseQueue() {
            int size = queue.size();
            for (short i = 0; i < size; i++) {
                try {
                    IplImageWithInfo iplImageWithInfo = queue.take();
                    if (iplImageWithInfo.iplImages != null)
                        iplImageWithInfo.iplImages.release();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The producer thread. It seeks to min, grabs frames until its position reaches max, a cancel
     * arrives or ten empty grabs occur in a row, and queues each frame scaled and rotated for the
     * recorder.
     */
    private class ImageGrabber implements Runnable {

        IPLBuffer iplBuffer;

        public ImageGrabber(IPLBuffer iplBuffer) {
            this.iplBuffer = iplBuffer;
        }

        @Override
        public void run() {
            IplImage image = null;
            OpenCVFrameConverter.ToIplImage toIplImage = new OpenCVFrameConverter.ToIplImage();
            // Uses its own grabber, separate from the ones used for sizing and for audio.
            prepareImageGrabber();


            try {
                Thread.sleep(40);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            try {
                // If the seek fails or lands before min, early frames get a negative offset, which
                // is clamped to 0 below.
                if (min > 0) {
                    imageGrabber.setTimestamp(min);
                }
            } catch (Exception e) {

            }
            long temp = min;
            int count = 0;

            while (temp < max && AppFlags.isVideoDeleteConversionProgress != true) {
                Frame frame = null;

                try {
                    try {
                        // A failed grab is tried once more. A second failure reaches the outer
                        // catch, which ends the thread and the cut there.
                        frame = imageGrabber.grab();
                    } catch (FrameGrabber.Exception e) {
                        frame = imageGrabber.grab();
                    }

                    // Audio frames are skipped without a queue entry; null frames fall through to
                    // the else branch, where they are counted.
                    if (frame != null && frame.audioChannels < 1) {

//                        Converting Frame to IplImage
                        image = toIplImage.convert(frame);
                        IplImage scaledImage = null;
                        // scale the frame to the target size
                        if (image != null) {
                            if (oldH != newH || oldW != newW) {
                                IplImage newIpl = IplImage.create(newW, newH, image.depth(), image.nChannels());
                                opencv_imgproc.cvResize(image, newIpl);
                                image = newIpl;
                                scaledImage = image;
                            }
                        }
                        // The absolute position after this grab, used both for the stop test and
                        // as incCounter.
                        temp = imageGrabber.getTimestamp();
                        long frameTime = temp - min;

                        if (frameTime < 0) {
                            frameTime = 0;
                        }

                        if (image == null) {
                            count++;
                            iplBuffer.put(new IplImageWithInfo(null, 0, temp));
                            if (count >= 10) {
                                break;
                            }
                        } else {

                            count = 0;
                            // The transposed copy swaps width and height.
                            IplImage iplImage = IplImage.create(image.height(), image.width(), image.depth(), image.nChannels());

                            opencv_core.cvTranspose(image, iplImage);
                            // A transpose followed by flip code 1 rotates 90° clockwise, and
                            // followed by flip code 0 rotates 90° counterclockwise. So 270 turns
                            // counterclockwise and every other value turns clockwise.
                            if (orientation == 270) {
                                opencv_core.cvFlip(iplImage, iplImage, 0);
                            } else {
                                opencv_core.cvFlip(iplImage, iplImage, 1);
                            }

                            if (orientation != 0 && orientation != 180) {
                                iplBuffer.put(new IplImageWithInfo(iplImage, frameTime, temp));
                                // Frees the scaled intermediate once the rotated copy is queued.
                                if (scaledImage != null) {
                                    try {
                                        scaledImage.release();
                                    } catch (Exception e) {

                                    }
                                }
                            } else {

                                // transpose back so unrotated videos keep their orientation
                                IplImage iplImage1 = IplImage.create(iplImage.height(), iplImage.width(), iplImage.depth(), iplImage.nChannels());
                                opencv_core.cvTranspose(iplImage, iplImage1);
                                // The second transpose and flip give a net turn: for 0, clockwise
                                // then counterclockwise restores the frame; for 180, two clockwise
                                // turns rotate it by 180°.
                                if (orientation == 180) {
                                    opencv_core.cvFlip(iplImage1, iplImage1, 1);
                                } else {
                                    opencv_core.cvFlip(iplImage1, iplImage1, 0);
                                }

                                iplBuffer.put(new IplImageWithInfo(iplImage1, frameTime, temp));
                                // The first transposed copy is no longer needed once its
                                // re-rotated copy is queued.
                                iplImage.release();
                                if (scaledImage != null) {
                                    try {
                                        scaledImage.release();
                                    } catch (Exception e) {

                                    }
                                }
                            }
                        }
                    } else {
                        if (frame == null) {
                            count++;
                            iplBuffer.put(new IplImageWithInfo(null, 0, temp));
                            if (count >= 10) {
                                break;
                            }
                        }
                    }
                } catch (FrameGrabber.Exception e) {
                    e.printStackTrace();
                    // The consumer waits in get(); an entry at max ends its loop, and it closes
                    // the recorder itself.
                    try {
                        iplBuffer.put(new IplImageWithInfo(null, 0, max));
                    } catch (InterruptedException ie) {
                    }
                    break;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }

            try {
                imageGrabber.stop();
                imageGrabber.release();
            } catch (FrameGrabber.Exception e) {
                e.printStackTrace();
            }

            System.gc();
        }
    }

    /**
     * Opens the music file; a failed start is only logged, leaving soundGrabber unstarted.
     */
    private void prepareSoundGrabber() {
        try {
            soundGrabber = new FFmpegFrameGrabber(inputAudioFile);
            soundGrabber.start();
        } catch (FrameGrabber.Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * serviceObj is set in the constructor, so calling this before any instance exists throws
     * NullPointerException.
     */
    public static void serviceClose() {
        serviceObj.stopSelf();
    }

    /**
     * Deletes the MediaStore row matching the path, then the file itself, and rescans the path on
     * a new thread so the media index drops it.
     */
    private void deleteFileFromSDCard(String path) {
        getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.ImageColumns.DATA
                + "=?", new String[]{path});
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }

        final String filePath = path;
        Thread t = new Thread(new Runnable() {
            public void run() {
                MediaScannerConnection.scanFile(ServiceVideoProcessingNew.this.getApplicationContext(), new String[]{filePath}, null, new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String path, Uri uri) {
                    }
                });
            }
        });
        t.start();
    }


    /**
     * Creates the high-importance channel "my_channel_01" and enters the foreground with an
     * ongoing "Exporting Video..." notice that opens ActivityProgressShow. When a setter is
     * chained twice, the later call wins, so the small icon ends as R.drawable.ic_launcher.
     */
    private void startMyOwnForeground() {
        String NOTIFICATION_CHANNEL_ID = "my_channel_01";
        String channelName = getString(R.string.app_name);
        NotificationChannel chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName,
                NotificationManager.IMPORTANCE_HIGH);
        chan.setLightColor(Color.BLUE);
        chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(chan);

        Intent notificationIntent = new Intent(this, ActivityProgressShow.class);
        PendingIntent pendingIntent = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent =
                    PendingIntent.getActivity(this, 0, notificationIntent,
                            PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            pendingIntent =
                    PendingIntent.getActivity(this, 0, notificationIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT);
        }

        Notification.Builder notificationBuilder =
                new Notification.Builder(this, NOTIFICATION_CHANNEL_ID);
        Notification notification =
                notificationBuilder
                        .setContentIntent(pendingIntent)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle("Video Cutter")
                        .setContentText("Exporting Video...")
                        .setOngoing(true)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentTitle("Video Cutter")
                        .setPriority(Notification.PRIORITY_MIN)
                        .setCategory(Notification.CATEGORY_SERVICE)
                        .build();
        // From API 34 the foreground service type is passed explicitly, here as special use.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            startForeground(51016, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE);
        } else {
            startForeground(51016, notification);
        }
    }

}
