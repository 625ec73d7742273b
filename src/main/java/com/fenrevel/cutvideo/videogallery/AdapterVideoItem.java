/*
 * Grid adapter for one bucket's videos: each tile shows a thumbnail, the file name and a formatted
 * size. Constructing it switches the host activity to video mode (isBucketload 2), keeps two
 * columns and changes the back-button icon. Tapping a thumbnail returns that file's path through
 * ActivityVideoGallery.videoUri and finishes the activity with RESULT_OK, unless the file is
 * larger than 1.5 GB.
 */
package com.fenrevel.cutvideo.videogallery;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.fenrevel.cutvideo.AppFlags;
import com.fenrevel.cutvideo.R;

import java.io.File;
import java.util.List;

public class AdapterVideoItem extends ArrayAdapter<CustomList_VideoItem> {
    private List<CustomList_VideoItem> mGalleryModelList;
    LayoutInflater viewInflater;
    private ActivityVideoGallery main;
    AdapterBucket bucketAdapter;
    int numberofitem = 0;
    private int mWidth;

    public AdapterVideoItem(ActivityVideoGallery main, int c, List<CustomList_VideoItem> GalleryModelList, AdapterBucket mAdapter) {
        super(main, c, GalleryModelList);
        ActivityVideoGallery.isBucketload = 2;
        this.mGalleryModelList = GalleryModelList;
        this.main = main;
        bucketAdapter = mAdapter;
        viewInflater = LayoutInflater.from(main);

        this.main.imagegrid.setNumColumns(2);
        this.main.btnBack.setBackgroundResource(R.drawable.bucketback);
    }

    @Override
    public int getCount() {
        return mGalleryModelList.size();
    }

    @Override
    public CustomList_VideoItem getItem(int position) {
        return mGalleryModelList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // Only a null convertView is inflated; a recycled view must carry this adapter's
        // ViewHolder. mWidth is set only on inflation.
        if (convertView == null) {

            mWidth = main.getResources().getDisplayMetrics().widthPixels;
            convertView = viewInflater.inflate(R.layout.video_gallery_item_adapter, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.imageViewFromMediaChooserGridItemRowView);
            viewHolder.sizeTextView = (TextView) convertView.findViewById(R.id.txtSize);
            viewHolder.NameTextView = (TextView) convertView.findViewById(R.id.txtName);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        LinearLayout.LayoutParams mParams = (LinearLayout.LayoutParams) viewHolder.imageView.getLayoutParams();
        mParams.width = (mWidth / 2);
        mParams.height = (mWidth / 2);

        viewHolder.imageView.setLayoutParams(mParams);

        // File.length is 0 for a missing file. If anything here throws, the size reads "0 byte"
        // and the name view keeps its previous text.
        try {
            File f = new File(mGalleryModelList.get(position).url);
            viewHolder.sizeTextView.setText(new AppFlags().setBytes(f.length()));
            viewHolder.NameTextView.setText(f.getName());
        } catch (Exception e) {
            viewHolder.sizeTextView.setText("0 byte");
        }
        Glide.with(main)
                .load(mGalleryModelList.get(position).url.toString())
                .placeholder(R.drawable.backgroundvideo)
                .error(R.drawable.backgroundvideo)
                .into(viewHolder.imageView);

        viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    File file = new File(mGalleryModelList.get(position).url);
                    // size in GB
                    double file_size = (double) file.length() / (1024 * 1024 * 1024);
                    if (file_size > 1.5) {
                        Toast.makeText(main, "Video Size is too Large. Please select another Video.", Toast.LENGTH_LONG).show();
                        return;
                    }
                } catch (Exception ex) {

                }
                // Like the camera path, the result travels through the static field, not Intent
                // data.
                ActivityVideoGallery.videoUri = mGalleryModelList.get(position).url;
                main.setResult(Activity.RESULT_OK);
                main.finish();

            }
        });


        return convertView;
    }

    class ViewHolder {
        ImageView imageView;
        TextView sizeTextView;
        TextView NameTextView;
    }

}
