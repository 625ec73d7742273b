/*
 * Shows the export progress screen, fed by the static fields of AppFlags. onCreate zeroes
 * AppFlags.progressVal, loads a banner ad, starts a worker thread that polls the shared progress
 * and loads a thumbnail of AppFlags.strVidPath into the icon. The poll thread posts each view
 * update to the main-thread handler until AppFlags.isVideoConversionProgress turns false, then
 * switches the button from "Cancel" to "Result". The button's text doubles as the screen's state
 * for both the click listener and onBackPressed, and onDestroy interrupts the thread so polling
 * ends with the screen.
 */
package com.fenrevel.cutvideo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowMetrics;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenrevel.cutvideo.mycreations.ActivityMyCreations;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.IOException;

public class ActivityProgressShow extends Activity {
    AdView adView ;
    private ProgressBar progBar;
    private Handler progressHandler=new Handler();
    private Thread progressThread;
    private TextView text,textprevPath;
    ImageView imgIcon,imgSmallIcon;
    Button btnCancel;
    LinearLayout progresLayout;
    boolean b=false;
    private LinearLayout nativeAdContainer;
private FrameLayout adContainerView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_progress_show);
        // The field is static and keeps the last value of any earlier export, so it is zeroed
        // before polling starts; otherwise the poll's never-go-back rule could hold the bar at
        // that old value.
        AppFlags.progressVal = 0;
        loadBanner();
        progBar=(ProgressBar)findViewById(R.id.progressBar);
        text=(TextView)findViewById(R.id.textView1);
        textprevPath = (TextView) findViewById(R.id.progresstitle);

        imgIcon=(ImageView)findViewById(R.id.vidIcon);

        btnCancel=(Button)findViewById(R.id.nbtnCancel);
        buttonEffect(btnCancel);
        progresLayout=(LinearLayout)findViewById(R.id.progressLayout);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
              // The text reads "Cancel" until the completion runnable in updateProgressBar sets it
              // to "Result", so this test tells a running export from a finished one.
              if(btnCancel.getText().equals("Cancel"))
              {
                  // Clearing the running flag also ends the poll loop at its next check.
                  AppFlags.isVideoDeleteConversionProgress=true;
                  AppFlags.isVideoConversionProgress=false;
                  finish();
              }
              else
              {

                  Intent i = new Intent(ActivityProgressShow.this, ActivityMyCreations.class);
                  startActivity(i);
                  finish();
              }
            }
        });
        updateProgressBar();
        try
        {
            // setBitmapOnTop runs in the background, so this catch only covers starting the task;
            // the screen opens with or without an icon.
            setBitmapOnTop(AppFlags.strVidPath, imgIcon, 200, 200);
        }catch(Exception e){e.printStackTrace();}
    }


    /**
     * Polls AppFlags.progressVal every 200 ms on a worker thread for as long as
     * isVideoConversionProgress stays true. Views are only touched in runnables posted to
     * progressHandler, which was created on the main thread with the activity.
     */
    private  void updateProgressBar() {
       progressThread = new Thread()
        {
            int inc = 0;

            public void run()
            {
                while (AppFlags.isVideoConversionProgress)
                {
                    try
                    {
                         // The larger of the shared value and the bar's current value is kept, so
                         // the bar never moves back: with the bar at 40 and progressVal at 30, inc
                         // stays 40.
                         inc= AppFlags.progressVal;

                        if(progBar.getProgress()>=inc)
                        {
                            inc= progBar.getProgress();
                        }
                        progressHandler.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                try {
                                    // Read again on every tick rather than once in onCreate, so a
                                    // later change to AppFlags.strname still reaches the title.
                                    textprevPath.setText(AppFlags.strname);
                                }catch(Exception e){}

                                try
                                {
                                    // Values below 99 are shown as they are and values above 100
                                    // are capped at 99; 99 and 100 leave the bar unchanged, so
                                    // 100% only appears from the completion runnable.
                                    if(inc < 99)
                                    {
                                        progBar.setProgress(inc);
                                        text.setText("Exporting... "+ inc + "%");
                                    }
                                    else if(inc>100)
                                    {  progBar.setProgress(99);
                                        text.setText("Exporting... "+ 99 + "%");
                                    }
                                }catch(Exception e){}
                            }
                        });
                    }catch(Exception e)	{}
                    try {
                        // With a 200 ms pause the screen refreshes about five times a second.
                        Thread.sleep(200);
                    } catch (InterruptedException e)
                    {
                        // onDestroy interrupts the poll, and the closed screen is left alone.
                        return;
                    }
                }
                // Runs once the running flag is false, whatever cleared it. It switches the button
                // to "Result" and shows 100%, or the cancel notice when the service removed the
                // file of an export that failed.
                progressHandler.post(new Runnable() {

                    @Override
                    public void run()
                    {
                        btnCancel.setText("Result");
                        progBar.setProgress(100);
                        text.setText(new File(AppFlags.strname).exists() ? "Export Successful"
                                : "Exporting video Cancel");
                    }
                });
            }
        };
        progressThread.start();
    }


    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating: 10 dp at density 2.625 gives
     * 26.25 + 0.5 = 26.75, returned as 26.
     */
    public int convertDpToPixel(int valueInDp){
        return (int) (valueInDp * this.getResources().getDisplayMetrics().density + 0.5f);
    }


    public void setBitmapOnTop(final String path, final ImageView iv, final int w, final int h)
    {
        AsyncTask<Void, Void, Drawable> asy= new AsyncTask<Void, Void, Drawable>() {
            @Override
            protected Drawable doInBackground(Void... voids) {
                try
                {
                    // MINI_KIND yields a frame of about 512×384, which extractThumbnail scales and
                    // centre-crops to w×h, 200×200 as called from onCreate.
                    Bitmap bm= ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MINI_KIND);
                    Bitmap bm2=ThumbnailUtils.extractThumbnail(bm, w, h);
                    @SuppressWarnings("deprecation")
                    Drawable dr = new BitmapDrawable(getResources(),bm2);
                    return dr;
                }catch (Exception e){

                    e.printStackTrace();
                    // Any failure gives a null drawable, which onPostExecute still applies.
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Drawable drawable) {
                super.onPostExecute(drawable);
                // onPostExecute runs on the main thread, so the view can be changed here; a null
                // drawable leaves the icon with no background.
                iv.setBackgroundDrawable(drawable);
            }
        };
        asy.execute();
    }

    @Override
    public void onBackPressed() {
        try {
            // Only while the export is still running does back also set RESULT_OK and call finish
            // on ActivityMainLauncher.context; after that it just closes this screen, and any
            // exception is swallowed so the back press always goes through.
            if(btnCancel.getText().equals("Cancel")) {

                setResult(RESULT_OK, new Intent());
                ActivityMainLauncher.context.finish();
            }
        }catch (Exception e){}
        super.onBackPressed();
    }
    /**
     * Darkens the background with a 0x4D-alpha black tint while pressed and clears it on release or
     * cancel.
     * Returning false lets the click listener still fire.
     */
    private void buttonEffect(View button)
    {
        button.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                switch (event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                    {
                        v.getBackground().setColorFilter(0x4D000000, PorterDuff.Mode.SRC_ATOP);
                        v.invalidate();
                        break;
                    }
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                    {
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
     * Maps the EXIF orientation tag to degrees of rotation; an unreadable file, a missing tag or
     * any other orientation value, such as a flip, gives 0.
     */
    public static int getExifOrientation(String filepath)
    {
        int degree = 0;
        ExifInterface exif = null;
        try
        {
            exif = new ExifInterface(filepath);
        } catch (IOException ex) {}

        if (exif != null) {
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
            if (orientation != -1)
            {
                switch (orientation)
                {
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        degree = 180;
                        break;

                    case ExifInterface.ORIENTATION_ROTATE_90:
                        degree = 90;
                        break;

                    case ExifInterface.ORIENTATION_ROTATE_270:
                        degree = 270;
                        break;
                }

            }
        }

        return degree;
    }

    @Override
    protected void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    /** Called when resuming the activity. */
    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    /** Called before the activity is destroyed. */
    @Override
    protected void onDestroy() {
        try { if (adView != null) {
            adView.destroy();
        }}catch (Exception e){}
        if (nativeAdContainer != null) {
            nativeAdContainer.removeAllViews();
        }
        // Without this interrupt the thread would keep polling after the screen closes for as long
        // as the running flag stays true.
        progressThread.interrupt();
        super.onDestroy();
    }


    /**
     * The AdView is always built, but it is only added to the container and sent a request when
     * AppFlags.isOnline reports a connection; offline, the container keeps its layout contents.
     */
    private void loadBanner() {
        adContainerView = findViewById(R.id.ad_banner_container);
        adView = new AdView(this);
        adView.setAdUnitId(getResources().getString(R.string.adMobId));
        adView.setAdSize(getAdSize());
        if(AppFlags.isOnline(ActivityProgressShow.this)) {
            // Replace ad container with new ad view.
            adContainerView.removeAllViews();
            adContainerView.addView(adView);

            // Start loading the ad in the background.
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);


        }
    }

    public AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        DisplayMetrics outMetrics = getResources().getDisplayMetrics();

        float widthPixels;
        float density = outMetrics.density;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // Calculate the screen width using the new WindowMetrics API on Android 11+
            WindowMetrics metrics = getWindowManager().getCurrentWindowMetrics();
            widthPixels = metrics.getBounds().width();
        } else {
            widthPixels = outMetrics.widthPixels;
        }

        // Converts pixels to dp for the adaptive banner: 1080 px at density 2.625 gives a 411 dp
        // wide ad.
        int adWidth = (int) (widthPixels / density);

        // Return appropriate adaptive banner sized based on device's screen orientation
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

}
