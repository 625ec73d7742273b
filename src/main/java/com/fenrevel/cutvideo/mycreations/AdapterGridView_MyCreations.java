/*
 * Binds each saved video path to a grid cell showing the file name, size, a Glide thumbnail and
 * play, delete and share buttons. Cells are recycled through a ViewHolder stored as the view tag.
 * The button listeners call back into ActivityMyCreations statics: delete goes to deleteVideo,
 * play opens an ACTION_VIEW intent, and share resolves the path to a MediaStore content URI before
 * opening a chooser. The context must be an Activity, because getDimension casts it to read the
 * display size.
 */
package com.fenrevel.cutvideo.mycreations;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.fenrevel.cutvideo.AppFlags;
import com.fenrevel.cutvideo.R;

import java.io.File;
import java.util.ArrayList;

public class AdapterGridView_MyCreations extends ArrayAdapter<MyCreationsMediaModel>{
	ArrayList<MyCreationsMediaModel> listOfSong;
	Context con;
	LayoutInflater inflater;
	/**
	 * The shorter screen side in pixels; every thumbnail is a square half that size, for example
	 * 1080 x 2340 gives 540.
	 */
	int screenDimension;

    public AdapterGridView_MyCreations(Context context, int textViewResourceId, ArrayList<MyCreationsMediaModel> listarray) {
		super(context, textViewResourceId, listarray);
		listOfSong = listarray;
		con = context;
		inflater = LayoutInflater.from(context);
		screenDimension = getDimension();
	}
    
	@Override
	public View getView (final int position, View convertView, ViewGroup parent) {
		System.gc();
		final ViewHolder hold;
		// A view is reused only if it is a LinearLayout that already carries a holder; anything
		// else is inflated fresh.
		if (convertView != null && convertView instanceof LinearLayout) {
			if (convertView.getTag() != null) {
				hold = (ViewHolder) convertView.getTag();
			} else {
				convertView = inflater.inflate(R.layout.adapter_gridview_my_creations, parent, false);
				hold = new ViewHolder();

				hold.videoName = (TextView) convertView.findViewById(R.id.videoName);
				hold.videoSize = (TextView) convertView.findViewById(R.id.videoSize);
				hold.iv = (ImageView) convertView.findViewById(R.id.imageView1);
				hold.iv.getLayoutParams().width = screenDimension / 2;
				hold.iv.getLayoutParams().height = screenDimension / 2;
				hold.imgDelete = (Button) convertView.findViewById(R.id.delete_img);
				hold.imgShare = (Button) convertView.findViewById(R.id.share_img);
				hold.imgPlay = (Button) convertView.findViewById(R.id.play_img);
				
				convertView.setTag(hold);
			}
		} else {
			convertView = inflater.inflate(R.layout.adapter_gridview_my_creations, parent, false);
			hold = new ViewHolder();

			hold.videoName = (TextView) convertView.findViewById(R.id.videoName);
			hold.videoSize = (TextView) convertView.findViewById(R.id.videoSize);
			hold.iv = (ImageView) convertView.findViewById(R.id.imageView1);
			hold.iv.getLayoutParams().width = screenDimension / 2;
			hold.iv.getLayoutParams().height = screenDimension / 2;
			hold.imgDelete = (Button) convertView.findViewById(R.id.delete_img);
			hold.imgShare = (Button) convertView.findViewById(R.id.share_img);
			hold.imgPlay = (Button) convertView.findViewById(R.id.play_img);
			
			convertView.setTag(hold);
		}

		try {
			File file = new File(listOfSong.get(position).url);
			// File.length returns 0 for a missing file, so a deleted file normally shows a zero
			// size rather than reaching the catch.
			hold.videoSize.setText(new AppFlags().setBytes(file.length()));
			hold.videoName.setText(file.getName());
		} catch (Exception e) {
			hold.videoSize.setText("0 byte");
		}

		// Glide loads the thumbnail from the file path and shows the backgroundvideo drawable both
		// while loading and on failure.
		RequestBuilder<Drawable> builder = Glide.with(con).load(listOfSong.get(position).url.toString())
				.placeholder(R.drawable.backgroundvideo)
				.error(R.drawable.backgroundvideo);
		builder.into(hold.iv);

		// Listeners are set again on every bind, so a recycled cell acts on its current position
		// rather than on the row it first showed.
		if (listOfSong.size() > 0 && con instanceof ActivityMyCreations) {
			hold.imgDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ActivityMyCreations.deleteVideo(listOfSong.get(position).url);
				}
			});

			hold.imgPlay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String intentfilename = listOfSong.get(position).url;
					final Intent intent = new Intent(
							Intent.ACTION_VIEW,
							Uri.parse(intentfilename));
					// setDataAndType replaces the Uri passed to the constructor with a file Uri
					// and sets a video MIME type.
					intent.setDataAndType(Uri.fromFile(new File(intentfilename)), "video/*");
					ActivityMyCreations.activityContext.startActivity(intent);
				}
			});

			hold.imgShare.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// shareVideo reads this field later, inside a posted runnable, so it must be
					// set first.
					shareFileName = listOfSong.get(position).url;
					shareVideo();
				}
			});

		}
		System.gc();

		return convertView;
	}

	String shareFileName;

	/**
	 * Looks up the _ID of the row whose DATA matches filePath with LIKE, then appends it to the
	 * external video collection URI: id 42 gives that URI plus "/42".
	 */
	public static String getVideoContentUriFromFilePath(Context context, String filePath) {
		ContentResolver contentResolver = context.getContentResolver();
		Uri vidUri = MediaStore.Video.Media.getContentUri("external");

		String[] projection = {MediaStore.Video.VideoColumns._ID};
		Cursor cursor = contentResolver.query(
				vidUri,
				projection,
				MediaStore.Video.VideoColumns.DATA + " LIKE ?",
				new String[]{filePath},
				null);
		cursor.moveToFirst();
		int vidColumnId = cursor.getColumnIndex(projection[0]);
		long vidId = cursor.getLong(vidColumnId);
		cursor.close();

		vidUri = (vidId != -1 ? Uri.parse(vidUri.toString() + "/" + vidId) : null);

		return (vidUri != null ? vidUri.toString() : null);
	}

	public void shareVideo() {
		// Handler() binds to the current thread's looper, so the runnable runs after the current
		// click handling returns.
		Handler mHandler = new Handler();
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				String videoUrl = getVideoContentUriFromFilePath(ActivityMyCreations.activityContext, shareFileName);
				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				sendIntent.putExtra(Intent.EXTRA_SUBJECT, "ReplaceMusic");
				sendIntent.setType("video/mp4");
				sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(videoUrl));
				// If no app can handle the chooser, the exception is swallowed and nothing is
				// shown.
				try {
					Intent sendIn = Intent.createChooser(sendIntent, "Upload video via:");
					ActivityMyCreations.activityContext.startActivity(sendIn);

				} catch (ActivityNotFoundException anfe) {

				}
			}


		});
	}

	private class ViewHolder {
		TextView videoName,videoSize;
		ImageView vi1,iv;
		Button imgDelete,imgPlay,imgShare;
	}

	private void buttonEffect(View button){
		button.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN: {
						// Applies an orange tint while pressed. Unlike the activity's version,
						// ACTION_MOVE also clears the tint, so dragging a finger removes the
						// highlight.
						v.getBackground().setColorFilter(0xE0f47521, PorterDuff.Mode.SRC_ATOP);
						v.invalidate();
						break;
					}
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:{
						v.getBackground().clearColorFilter();
						v.invalidate();
						break;
					}
					case MotionEvent.ACTION_MOVE: {
						v.getBackground().clearColorFilter();
						v.invalidate();
						break;
					}
				}
				return false;
			}
		});
	}

	@SuppressWarnings("deprecation")
	private int getDimension() {
		// Casting requires an Activity context; getSize reports the display size in pixels.
		Display display = ((Activity) con).getWindowManager().getDefaultDisplay();
		int width, height;

		Point size = new Point();
		display.getSize(size);

		width = size.x;
		height = size.y;

        if (width <= height) {
			return width;
		} else {
			return height;
		}
	}

	/**
	 * Uses the same round-to-nearest conversion as the activity's method, but reads density from
	 * this adapter's context.
	 */
	public int convertDpToPixel(int input)
	{
		float d = con.getResources().getDisplayMetrics().density;
		return (int) ((input * d) + 0.5f);
	}
}
