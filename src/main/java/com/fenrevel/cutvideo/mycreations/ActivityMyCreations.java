/*
 * Lists the user's saved videos from MediaStore in a two-column grid, shows an empty view when
 * none are found, and lets the user delete a video after confirming. The static fields
 * (activityContext, setting, videolist, emptyLayout, count, listFirstPos, handler) are shared with
 * the grid adapter, which calls deleteVideo. onCreate must run before any static method because
 * those methods read these fields. onStart and a finished media scan both post to handler, whose
 * dataSetChanged re-queries MediaStore and replaces the adapter. Users without the purchase flag
 * also get a banner and, on every fifth visit, an interstitial.
 */
package com.fenrevel.cutvideo.mycreations;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;

import androidx.loader.content.CursorLoader;

import com.fenrevel.cutvideo.ActivityMainLauncher;
import com.fenrevel.cutvideo.AppFlags;
import com.fenrevel.cutvideo.R;
import com.fenrevel.cutvideo.Settings;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

public class ActivityMyCreations extends Activity {

    /**
     * Set in onCreate. listOfVideos, deleteVideo, dataSetChanged and convertDpToPixel all read it, so
     * none of them may run before the first onCreate.
     */
    public static ActivityMyCreations activityContext;
    static Settings setting;
    static GridView videolist;
    /**
     * Only DATA is read back from the cursor; the other columns are queried but not used by
     * listOfVideos.
     */
    static String[] proj = {MediaStore.Video.Media._ID,
            MediaStore.Video.Media.DATA,
            MediaStore.Video.Media.DISPLAY_NAME,
            MediaStore.Video.Media.SIZE,
            MediaStore.Video.Media.DATE_TAKEN};

    public static AdapterGridView_MyCreations videoAdapter;
    /**
     * Saved in deleteVideo and restored with setSelection in dataSetChanged, so after a delete the
     * grid scrolls back near where the user was.
     */
    public static int listFirstPos;
    int currentListItemPosition = 0;
    Button btnBackCreate;
    boolean refView = false;
    /**
     * Written both by listOfVideos (cursor row count) and by its callers (list size); the two
     * agree because each row adds one list entry.
     */
    static int count;
    static LinearLayout emptyLayout;
    private AdView adView;

    private FrameLayout adContainerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_creations);

        setting = Settings.getSettings(this);
        activityContext = this;

        refView = false;

        // The counter lives in AppFlags and persists across visits: visits one to four only
        // increment it, and the fifth reaches 5, shows the interstitial and resets it to 0. The
        // reset happens even when no interstitial is loaded.
        if (!setting.getPurchaseFlag()) {
            AppFlags.ActivityMyCreations_Interstitial++;
            if (AppFlags.ActivityMyCreations_Interstitial >= 5) {
                if (ActivityMainLauncher.interstitial != null) {
                    ActivityMainLauncher.interstitial.show(this);
                }
                AppFlags.ActivityMyCreations_Interstitial = 0;
            }
            loadBanner();
        }

        btnBackCreate = (Button) findViewById(R.id.btnFinish);
        buttonEffect(btnBackCreate);

        emptyLayout = (LinearLayout) findViewById(R.id.emptyView);

        init_phone_video_grid();

        // count was just set by init_phone_video_grid; nothing here hides emptyLayout when videos
        // exist.
        if (count < 1) {
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The worker thread only posts a message, so the refresh itself runs in handler. Because
        // onStart also follows onCreate, the first launch queries MediaStore twice.
        new Thread(new Runnable() {
            public void run() {
                handler.sendEmptyMessage(0);
            }
        }).start();
    }


    private void init_phone_video_grid() {
        System.gc();

        ArrayList<MyCreationsMediaModel> videoList = listOfVideos();
        count = videoList.size();
        videolist = (GridView) findViewById(R.id.simpleListview);
        videolist.setVisibility(View.VISIBLE);

        if (count > 0) {
            videoAdapter = new AdapterGridView_MyCreations(this, R.layout.adapter_gridview_my_creations, videoList);
            // Two columns match the adapter, which sizes each thumbnail to half the shorter screen
            // side.
            videolist.setNumColumns(2);
            videolist.setAdapter(videoAdapter);

        } else {
            videolist.setVisibility(View.GONE);
        }
        videolist.setFastScrollEnabled(true);
    }

    /**
     * Selects videos whose DATA path contains CE_VidCutter and whose SIZE is above 0, newest
     * DATE_TAKEN first. In SQL LIKE the underscores also match any single character.
     */
    public static ArrayList<MyCreationsMediaModel> listOfVideos() {
        System.gc();

        ArrayList<MyCreationsMediaModel> tempList;

        final CursorLoader cursorLoader = new CursorLoader(activityContext, MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                proj, MediaStore.Video.Media.DATA + " like ? AND " + MediaStore.Video.Media.SIZE + " > ?", new String[]{"%CE_VidCutter%", "0"}, MediaStore.Video.Media.DATE_TAKEN + " DESC");

        // Calling loadInBackground directly runs the query synchronously on the calling thread; no
        // loader manager is involved.
        Cursor videoCursor = cursorLoader.loadInBackground();
        tempList = new ArrayList<>();
        if (videoCursor != null) {
            // A null cursor leaves count and the stored video count unchanged and returns an empty
            // list.
            count = videoCursor.getCount();
            setting.setVideoCount(count);
            if (videoCursor.getCount() > 0) {
                videoCursor.moveToFirst();
                do {
                    int videoData = videoCursor.getColumnIndex(MediaStore.Video.Media.DATA);
                    // Only the path is stored; status is always false here.
                    tempList.add(new MyCreationsMediaModel(videoCursor.getString(videoData).toString(), false));

                } while (videoCursor.moveToNext());
            }
            videoCursor.close();
        }

        return tempList;
    }

    public static void deleteVideo(final String fileToDelete) {
        // Captured before the dialog opens, so the position reflects what the user saw when
        // tapping delete.
        listFirstPos = videolist.getFirstVisiblePosition();

        final AlertDialog.Builder alert = new AlertDialog.Builder(activityContext);
        alert.setTitle("Delete");
        alert.setMessage("Do you want to delete this video?");

        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The MediaStore row is removed first. The scan on a worker thread then reports
                // completion, and that callback triggers the grid refresh through handler. Cancel
                // does nothing.
                deleteFileFromSDCard(fileToDelete);

                new Thread(new Runnable() {
                    public void run() {
                        MediaScannerConnection.scanFile(activityContext.getApplicationContext(), new String[]{fileToDelete}, null,
                                new MediaScannerConnection.OnScanCompletedListener() {
                                    public void onScanCompleted(String path, Uri uri) {
                                        handler.sendEmptyMessage(0);
                                    }
                                });
                    }
                }).start();
            }
        });

        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        alert.create().show();
    }

    /**
     * The message contents are ignored; any message leads to a full re-query and rebind.
     */
    static Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            dataSetChanged();
        }
    };

    /**
     * Builds a fresh adapter on every call instead of updating the old one, so videoAdapter always
     * points at the latest list.
     */
    public static void dataSetChanged() {
        ArrayList<MyCreationsMediaModel> list = listOfVideos();
        count = list.size();

        // isShown also depends on ancestor visibility; visibility only changes when it disagrees
        // with the new count.
        if (emptyLayout.isShown() && count > 0) {
            emptyLayout.setVisibility(View.GONE);
        } else if (!emptyLayout.isShown() && count < 1) {
            emptyLayout.setVisibility(View.VISIBLE);
        }

        videolist.setVisibility(View.VISIBLE);
        if (count > 0) {
            videoAdapter = new AdapterGridView_MyCreations(activityContext, R.layout.adapter_gridview_my_creations, list);

            videolist.setNumColumns(2);

            videoAdapter.notifyDataSetChanged();
            videolist.setAdapter(videoAdapter);
        } else {
            videolist.setVisibility(View.GONE);
        }
        videolist.setSelection(listFirstPos);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Deletes the MediaStore row whose DATA equals the path exactly; the number of deleted rows is
     * not checked.
     */
    private static void deleteFileFromSDCard(String msg) {
        activityContext.getContentResolver().delete(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media.DATA + "=?",
                new String[]{msg});
    }

    private void buttonEffect(View button) {
        button.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        // Tints the background black at alpha 0x4D while pressed. Returning false
                        // lets the normal click handling still run.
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
     * The View parameter matches the signature Android requires for click handlers declared in
     * layout XML.
     */
    public void actFinish(View v) {
        finish();
    }

    @Override
    protected void onPause() {

        // adView stays null when the purchase flag is set, because loadBanner is skipped.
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
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Adds 0.5 before truncating to round to the nearest pixel: density 2.0 and input 16 give
     * 32.5, so 32.
     */
    public static int convertDpToPixel(int input) {
        float d = activityContext.getResources().getDisplayMetrics().density;
        return (int) ((input * d) + 0.5f);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * The AdView is always created, but it is only attached and asked for an ad when AppFlags
     * reports the device online.
     */
    private void loadBanner() {
        adContainerView = findViewById(R.id.ad_banner_container);
        adView = new AdView(this);
        adView.setAdUnitId(getResources().getString(R.string.adMobId));

        adView.setAdSize(getAdSize());

        // Replace ad container with new ad view.
        if (AppFlags.isOnline(this)) {
            adContainerView.removeAllViews();
            adContainerView.addView(adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }

    }

    // Determine the screen width to use for the ad width.
    public AdSize getAdSize() {

        DisplayMetrics outMetrics = getResources().getDisplayMetrics();

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        int adWidth;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // On API 30 and later the current window bounds are used, which can be narrower than
            // the display in multi-window. For example, 1080 px at density 2.75 gives 392 dp.
            adWidth = (int) (getWindowManager().getCurrentWindowMetrics().getBounds().width() / density);
        } else {
            adWidth = (int) (widthPixels / density);
        }


        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }
}
