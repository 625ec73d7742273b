/*
 * Lets the user pick a video from the device's media store or record a new one, and hands back the
 * chosen file path through the static videoUri with RESULT_OK. onCreate wires the camera and back
 * buttons, shows ads when the purchase flag is unset, then calls initVideo to fill the grid with
 * one tile per media-store bucket through AdapterBucket. Tapping a bucket swaps in an
 * AdapterVideoItem. The adapters' constructors set the static isBucketload to 1 for the bucket
 * list or 2 for the video list, and back navigation reads it to decide between finishing and
 * reloading the bucket list. A recorded clip returns in onActivityResult, where its duration
 * decides whether it is accepted.
 */
package com.fenrevel.cutvideo.videogallery;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowMetrics;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrevel.cutvideo.ActivityMainLauncher;
import com.fenrevel.cutvideo.AppFlags;
import com.fenrevel.cutvideo.R;
import com.fenrevel.cutvideo.Settings;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;

public class ActivityVideoGallery extends Activity {
    /**
     * Mode flag: 1 while the bucket grid is showing, 2 while one bucket's videos are showing. The
     * adapter constructors and onCreate write it. The back button and onBackPressed read it to
     * choose between finishing and going up a level.
     */
    public static int isBucketload = 2;
    Cursor videoCursor;
    File dir;
    /**
     * Result of this screen: the absolute path of the picked or recorded video. It is written just
     * before setResult(RESULT_OK) and finish, and setResult carries no Intent data, so the caller
     * must read this static field.
     */
    public static String videoUri;
    String camVideoFile;
    /**
     * Matched in onActivityResult to recognise the camera app's reply.
     */
    private static final int CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE = 2;

    private String videoPath;
    /**
     * File Uri given to the camera as EXTRA_OUTPUT. onActivityResult reads its path back, so it
     * must be set before startActivityForResult.
     */
    private Uri videoUrimain;

    public AdapterVideoItem mGridAdapterVideo;
    public AdapterBucket mBucketAdaptervideo;
    LinearLayout btnCamera;
    /**
     * Static handle to the latest instance. convertDpToPixel and the interstitial call depend on it, so
     * onCreate must have run first.
     */
    public static ActivityVideoGallery navigation;
    GridView imagegrid;
    public Button btnBack;
    TextView currentPath;
    private Settings setting;
    private FrameLayout adContainerView;
    private AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_gallery);

        //initialization
        setting = Settings.getSettings(this);

        navigation = this;
        imagegrid = (GridView) findViewById(R.id.gridview12);
        currentPath = (TextView) findViewById(R.id.txt);
        btnBack = (Button) findViewById(R.id.btn);
        isBucketload = 1;
        //end

        //btnCamera
        btnCamera = (LinearLayout) findViewById(R.id.btnCamera);
        buttonEffect(btnCamera);

        btnCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Recording folder: the storage root, or the public Movies directory on API levels
                // above Q. mkdirs also creates missing parents, and its result is not checked.
                String newFolderpath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/CE_CutVideo_Cam";
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                    newFolderpath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).getAbsolutePath() + "/CE_CutVideo_Cam";
                }
                dir = new File(newFolderpath);
                if (!dir.exists()) {
                    dir.mkdirs();
                }

                // The millisecond timestamp gives each recording its own file name, so a new
                // capture does not reuse an earlier file.
                camVideoFile = dir.getAbsolutePath() + "/CE_CutVideo_Cam_" + System.currentTimeMillis() + ".mp4";

                File VideoFileName = new File(camVideoFile);
                // Any exception while building the Uri or launching the capture activity, for
                // example when no app handles ACTION_VIDEO_CAPTURE, is reported with a toast.
                try {
                    Intent videoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                    videoUrimain = Uri.fromFile(VideoFileName);
                    videoIntent.putExtra(MediaStore.EXTRA_OUTPUT, videoUrimain);
                    startActivityForResult(videoIntent, CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE);
                } catch (Exception e) {
                    Toast.makeText(ActivityVideoGallery.this, "There is some issue with Camera.",
                            Toast.LENGTH_LONG).show();
                }
            }
        });

        // Ads run only without the purchase flag. The counter lives in AppFlags, so it carries
        // across openings of this screen. Openings 1 to 6 show nothing. The 7th shows the shared
        // interstitial, if one exists, and resets the count to 0.
        if (!setting.getPurchaseFlag()) {
            AppFlags.ActvityVideoGallery_Interstitial++;
            if (AppFlags.ActvityVideoGallery_Interstitial >= 7) {
                if (ActivityMainLauncher.interstitial != null) {
                    ActivityMainLauncher.interstitial.show(navigation);// this make a full screen view here
                }
                AppFlags.ActvityVideoGallery_Interstitial = 0;
            }
            loadBanner();
        }


        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In bucket mode the button closes the screen. In video mode it rebuilds the
                // bucket list, and the new AdapterBucket sets isBucketload back to 1.
                if (isBucketload == 1) {
                    finish();
                } else {
                    initVideo();
                    currentPath.setText("Video");
                }
            }
        });

        initVideo();
    }


    /**
     * Queries every external video, newest first by DATE_TAKEN, and keeps one CustomList_Bucket
     * per bucket id. Because rows arrive newest first, each bucket keeps the path of its newest
     * video as its thumbnail source. The contains check relies on CustomList_Bucket.equals
     * comparing only bucketId.
     */
    private void initVideo() {
        System.gc();

        String[] proj = {MediaStore.Images.Media.BUCKET_ID, MediaStore.Video.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA};

        videoCursor = this.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, proj, null, null, MediaStore.Video.VideoColumns.DATE_TAKEN + " DESC");

        ArrayList<CustomList_Bucket> bucketEntryList = new ArrayList<CustomList_Bucket>();
        try {
            while (videoCursor != null && videoCursor.moveToNext()) {
                CustomList_Bucket mediaChooserBucketEntry = new CustomList_Bucket(videoCursor.getInt(0),
                        videoCursor.getString(1), videoCursor.getString(2), false);
                if (!bucketEntryList.contains(mediaChooserBucketEntry)) {
                    bucketEntryList.add(mediaChooserBucketEntry);
                }
            }
            imagegrid = (GridView) findViewById(R.id.gridview12);
            // An empty or null query only shows a toast and leaves the grid's previous adapter in
            // place. The finally block closes the cursor in every case, so all reading must happen
            // inside the try.
            if (videoCursor == null || videoCursor.getCount() <= 0) {
                Toast.makeText(this, "No Media Files available.", Toast.LENGTH_SHORT).show();
            } else {
                mBucketAdaptervideo = new AdapterBucket(this, 0, bucketEntryList);
                imagegrid.setAdapter(mBucketAdaptervideo);
            }
        } finally {
            if (videoCursor != null) {
                videoCursor.close();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Same two-level rule as the back button, except the title is reset to a different label.
        if (isBucketload == 1) {
            super.onBackPressed();
        } else {
            initVideo();
            currentPath.setText("Gallery");
        }
    }

    /**
     * Multiplies dp by screen density and adds 0.5 so the int cast rounds to nearest. For example,
     * 10 dp at density 2.75 gives 27.5 + 0.5 = 28 px.
     */
    public static int convertDpToPixel(int size) {
        return (int) (size * navigation.getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the camera request is handled. A cancel is ignored silently. Any result code other
        // than OK or CANCELED shows a failure toast.
        if (requestCode == CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                if (videoUrimain != null) {
                    // For the file Uri built at launch, getPath is the absolute path the camera
                    // wrote to.
                    videoPath = videoUrimain.getPath().trim();
                    try {
                        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                        retriever.setDataSource(videoPath);
                        String duration = retriever
                                .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                        retriever.release();

                        // Duration is in milliseconds. If it is missing, parseLong throws, and the
                        // catch reports the failed recording.
                        long duration1 = Long.parseLong(duration);
                        // Clips of 1500 ms or less go to a retry dialog. Longer clips become the
                        // result. For example, 1500 opens the dialog and 1501 is accepted.
                        if (duration1 > 1500) {

                            videoUri = videoPath;
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            alertDialogCamera();
                        }
                    } catch (Exception e) {
                        Toast.makeText(this, "Failed to record video. Try again.",
                                Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, "Pl. Try again.", Toast.LENGTH_LONG)
                            .show();
                }
            } else if (resultCode == RESULT_CANCELED) {
            } else {
                Toast.makeText(this, "Failed to record video. Try again.",
                        Toast.LENGTH_LONG).show();

            }
        }

    }

    /**
     * Non-cancelable dialog. Yes repeats the camera button's steps with a new timestamped file and
     * a new videoUrimain, and any launch failure is ignored silently. No only dismisses it,
     * leaving the gallery open.
     */
    public void alertDialogCamera() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        // Setting Dialog Title
        alertDialog.setTitle("Info");
        // Setting Dialog Message
        alertDialog
                .setMessage("Video should be more than 1 second. Try Again");
        alertDialog.setCancelable(false);
        // Setting Positive "Yes" Button
        alertDialog.setPositiveButton("Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        String newFolderpath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/CE_CutVideo_Cam";
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                            newFolderpath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).getAbsolutePath() + "/CE_CutVideo_Cam";
                        }
                        dir = new File(newFolderpath);
                        if (!dir.exists()) {
                            dir.mkdirs();
                        }

                        camVideoFile = dir.getAbsolutePath() + "/CE_CutVideo_Cam_" + System.currentTimeMillis() + ".mp4";

                        File VideoFileName = new File(camVideoFile);
                        try {
                            Intent videoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                            videoUrimain = Uri.fromFile(VideoFileName);
                            videoIntent.putExtra(MediaStore.EXTRA_OUTPUT, videoUrimain);
                            startActivityForResult(videoIntent, CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE);
                        } catch (Exception e) {

                        }


                        dialog.cancel();
                    }

                });

        // Setting Negative "NO" Button
        alertDialog.setNegativeButton("No",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();

                    }
                });
        AlertDialog alert = alertDialog.create();
        alert.setIcon(R.drawable.info);
        alert.show();

    }

    /**
     * Assumes the view has a background drawable, since getBackground is dereferenced without a
     * check.
     */
    private void buttonEffect(View button) {
        button.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        // Tints while pressed and clears on release or cancel. Returning false lets
                        // the click listener still fire.
                        v.getBackground().setColorFilter(0xe0f47521, PorterDuff.Mode.SRC_ATOP);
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

    @Override
    protected void onPause() {
        // adView stays null when the purchase flag skipped loadBanner, hence the null checks here
        // and in onResume and onDestroy.
        if (adView != null) {
            adView.pause();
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
    public void finish() {
        super.finish();
    }

    @Override
    protected void onDestroy() {
        try {
            // Exceptions from destroying the banner are ignored so that super.onDestroy still
            // runs.
            if (adView != null) {
                adView.destroy();
            }
        } catch (Exception ex) {
        }
        super.onDestroy();
    }

    /**
     * Always creates the banner, sized by getAdSize, with the unit id from resources. It is
     * attached and requested only when AppFlags reports the device online. Otherwise it exists
     * outside the layout, and the pause and resume calls still reach it.
     */
    private void loadBanner() {
        adContainerView = findViewById(R.id.ad_banner_container);
        adView = new AdView(this);
        adView.setAdUnitId(getResources().getString(R.string.adMobId));
        adView.setAdSize(getAdSize());
        if (AppFlags.isOnline(navigation)) {
            adContainerView.removeAllViews();
            adContainerView.addView(adView);
            AdRequest adRequest = new AdRequest.Builder()
                    .build();

            adView.loadAd(adRequest);

        }
    }

    /**
     * Returns an anchored adaptive banner as wide as the window in dp: pixel width divided by
     * density. On API R and above, window bounds replace the display metrics width. For example,
     * 1080 px at density 2.625 gives 411 dp.
     */
    public AdSize getAdSize() {
        // Determine the screen width to use for the ad width.
        DisplayMetrics outMetrics = getResources().getDisplayMetrics();
        float widthPixels = outMetrics.widthPixels;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowMetrics windowMetrics = getWindowManager().getCurrentWindowMetrics();
            Rect bounds = windowMetrics.getBounds();
            widthPixels = bounds.width();
        }
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

}
