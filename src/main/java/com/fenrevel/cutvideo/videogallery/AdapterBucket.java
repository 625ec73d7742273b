/*
 * Grid adapter for the bucket level: each tile shows, through Glide, a thumbnail from the bucket's
 * representative video path, plus the bucket name. Constructing it puts the host activity into
 * bucket mode (isBucketload 1) and sets the grid columns and back-button icon, so its context must
 * be an ActivityVideoGallery. A tile click queries the media store for that bucket's videos,
 * builds CustomList_VideoItem entries, and replaces the grid adapter with an AdapterVideoItem,
 * which switches the mode to 2.
 */
package com.fenrevel.cutvideo.videogallery;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fenrevel.cutvideo.R;

import java.util.ArrayList;
import java.util.List;

public class AdapterBucket extends ArrayAdapter<CustomList_Bucket> {
    private ArrayList<CustomList_Bucket> mBucketEntryList;
    LayoutInflater viewInflater;

    private int mWidth;
    Context context;
    int BucketId = 0;
    private Context mContext;

    /**
     * The list is kept by reference, not copied. The back-button line casts the context without an
     * instanceof check, so only an ActivityVideoGallery context works.
     */
    public AdapterBucket(Context context, int layoutResourceId, ArrayList<CustomList_Bucket> BucketEntry) {
        super(context, layoutResourceId, BucketEntry);
        ActivityVideoGallery.isBucketload = 1;
        mBucketEntryList = BucketEntry;
        this.mContext = context;
        viewInflater = LayoutInflater.from(context);
        this.context = context;
        if (mBucketEntryList.size() >= 1) {
            if (mContext instanceof ActivityVideoGallery) {
                ((ActivityVideoGallery) mContext).imagegrid.setNumColumns(2);
            }
        }
        ((ActivityVideoGallery) mContext).btnBack.setBackgroundResource(R.drawable.cancel);
    }

    @Override
    public int getCount() {
        return mBucketEntryList.size();
    }

    @Override
    public CustomList_Bucket getItem(int position) {
        return mBucketEntryList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;

        // A recycled view is reused only when it is a LinearLayout carrying a ViewHolder tag;
        // otherwise a fresh row is inflated. mWidth is read only on inflation, so tiles use the
        // screen width from that moment.
        if (convertView == null || !(convertView instanceof LinearLayout)) {
            mWidth = mContext.getResources().getDisplayMetrics().widthPixels;
            convertView = viewInflater.inflate(R.layout.video_gallery_bucket_item_adapter, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.imageViewFromMediaChooserBucketRowView);
            viewHolder.nameTextView = (TextView) convertView.findViewById(R.id.nameTextViewFromMediaChooserBucketRowView);
            convertView.setTag(viewHolder);

        } else {

            if (convertView.getTag() != null) {
                viewHolder = (ViewHolder) convertView.getTag();
            } else {
                mWidth = mContext.getResources().getDisplayMetrics().widthPixels;
                convertView = viewInflater.inflate(R.layout.video_gallery_bucket_item_adapter, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.imageView = (ImageView) convertView.findViewById(R.id.imageViewFromMediaChooserBucketRowView);
                viewHolder.nameTextView = (TextView) convertView.findViewById(R.id.nameTextViewFromMediaChooserBucketRowView);
                convertView.setTag(viewHolder);

            }
        }
        LinearLayout mFrameLayout = (LinearLayout) viewHolder.imageView.getParent();

        try {
            LinearLayout.LayoutParams mParams = (LinearLayout.LayoutParams) viewHolder.imageView.getLayoutParams();
            // Square thumbnail at half the screen width, matching the two columns. For example, a
            // 1080 px screen gives 540 x 540. Any exception here, such as a null bucketUrl, is
            // ignored and leaves the image unchanged.
            mParams.width = (mWidth / 2);
            mParams.height = (mWidth / 2);

            viewHolder.imageView.setLayoutParams(mParams);
            Glide.with(mContext)
                    .load(mBucketEntryList.get(position).bucketUrl.toString())
                    .placeholder(R.drawable.backgroundvideo)
                    .error(R.drawable.backgroundvideo)
                    .into(viewHolder.imageView);
        } catch (Exception e) {
        }

        // The listener is set again on every getView call, so a recycled row always opens the
        // bucket at its current position. The name is read from the row's own text view.
        mFrameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView mTV = (TextView) (v.findViewById(R.id.nameTextViewFromMediaChooserBucketRowView));

                initPhoneVideos(mTV.getText().toString(), mBucketEntryList.get(position).bucketId);

                if (mContext instanceof ActivityVideoGallery) {
                    ((ActivityVideoGallery) mContext).currentPath.setText(mTV.getText().toString());
                }

                // Remembers the last opened bucket id.
                BucketId = mBucketEntryList.get(position).bucketId;
            }
        });
        viewHolder.nameTextView.setText(mBucketEntryList.get(position).bucketName);

        return convertView;
    }

    /**
     * The integer id is placed directly into the selection, with no selectionArgs, and rows are
     * ordered newest first. The cursor goes into the activity's videoCursor field before
     * setAdapter reads it. Any exception is printed and otherwise ignored.
     */
    private void initPhoneVideos(String bucketName, int bucketId) {

        try {
            Uri threads = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            String selection = MediaStore.Video.Media.BUCKET_ID + " = " + bucketId;
            String[] selectionArgs = null;
            String[] proj = {MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID};

            if (mContext instanceof ActivityVideoGallery) {
                ((ActivityVideoGallery) mContext).videoCursor = mContext.getContentResolver().query(threads, proj, selection, selectionArgs, MediaStore.Images.Media.DATE_TAKEN + " DESC");
                setAdapter(((ActivityVideoGallery) mContext).videoCursor, bucketName, bucketId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Reads the DATA path of each row by position. With zero rows nothing changes: the bucket grid
     * stays on screen and no message is shown.
     */
    private void setAdapter(Cursor m_cursor, String bucketName, int bucketId) {
        List<CustomList_VideoItem> mediaChooserGridModelList = null;
        if (m_cursor.getCount() > 0) {

            mediaChooserGridModelList = new ArrayList<CustomList_VideoItem>();

            for (int i = 0; i < m_cursor.getCount(); i++) {

                m_cursor.moveToPosition(i);

                int m_dataColumn = m_cursor.getColumnIndex(MediaStore.Images.Media.DATA);

                CustomList_VideoItem mediaChooserGridModel1 = new CustomList_VideoItem(m_cursor.getString(m_dataColumn).toString(), false, false);
                mediaChooserGridModelList.add(mediaChooserGridModel1);

            }

            if (mContext instanceof ActivityVideoGallery) {
                ((ActivityVideoGallery) mContext).mGridAdapterVideo = new AdapterVideoItem((ActivityVideoGallery) mContext,
                        0, mediaChooserGridModelList, this);
                ((ActivityVideoGallery) mContext).imagegrid.setAdapter(((ActivityVideoGallery) mContext).mGridAdapterVideo);
            }
        }

    }

    /**
     * Same round-to-nearest conversion as the activity's version, but based on this adapter's own
     * context.
     */
    public int convertDpToPixel(int size) {
        return (int) (size * mContext.getResources().getDisplayMetrics().density + 0.5f);
    }


    class ViewHolder {

        ImageView imageView;
        TextView nameTextView;
    }
}
