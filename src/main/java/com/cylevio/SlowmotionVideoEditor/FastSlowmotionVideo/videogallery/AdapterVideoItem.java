/*
 * Shows one folder's videos in a two-column grid, each with a thumbnail, its file name and its
 * formatted size. Tapping a thumbnail checks the file size; at or below 1.5 GB, the path is stored
 * in the static ActivityVideoGallery.videoUri, the activity result is set to RESULT_OK and the
 * activity finishes. The constructor switches the activity into video mode: isBucketload becomes
 * 2, the grid gets two columns, and the back button gets the bucketback drawable.
 */
package com.cylevio.SlowmotionVideoEditor.FastSlowmotionVideo.videogallery;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cylevio.SlowmotionVideoEditor.FastSlowmotionVideo.AppFlags;
import com.cylevio.SlowmotionVideoEditor.FastSlowmotionVideo.R;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.List;

public class AdapterVideoItem extends ArrayAdapter<CustomList_VideoItem> {
    // View Holder Class
    class ViewHolder {
        ImageView imageView;
        TextView sizeTextView,nameTextView;

    }

    // MemberVariables
    private List<CustomList_VideoItem> mGalleryModelList;
    private ActivityVideoGallery main;
    LayoutInflater viewInflater;
    private int mWidth;
    int numberofitem = 0;
    /**
     * The AdapterBucket that built this adapter, kept so the folder level can be reached from
     * here.
     */
    AdapterBucket bucketAdapter;


    /* Constructor */
    public AdapterVideoItem(ActivityVideoGallery context, int textViewResourceId, List<CustomList_VideoItem> objects, AdapterBucket bucketAdapter){
        super(context,textViewResourceId,objects);
        ActivityVideoGallery.isBucketload=2;
        mGalleryModelList = objects;
        main = context;
        this.bucketAdapter = bucketAdapter;
        viewInflater = LayoutInflater.from(context);
        main.imagegrid.setNumColumns(2);
        main.btnBack.setBackgroundResource(R.drawable.bucketback);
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

        ViewHolder holder = null;

        // Only a freshly inflated row reads the screen width; recycled rows reuse their tagged
        // holder and the last mWidth value.
        if(convertView == null)
        {
            mWidth = main.getResources().getDisplayMetrics().widthPixels;

            convertView = viewInflater.inflate(R.layout.video_gallery_item_adapter,parent, false);
            holder = new ViewHolder();
            holder.imageView = (ImageView)convertView.findViewById(R.id.imageViewFromMediaChooserGridItemRowView);
            holder.sizeTextView = (TextView) convertView.findViewById(R.id.txtSize);
            holder.nameTextView = (TextView) convertView.findViewById(R.id.txtName);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        LinearLayout.LayoutParams imageParams = (LinearLayout.LayoutParams)holder.imageView.getLayoutParams();
        // Same sizing as the folder grid: at a width of 1080 px and density 2.0, the side is 540 −
        // 30 = 510 px.
        imageParams.width = mWidth/2 - dpToPx(15);
        imageParams.height = mWidth/2 - dpToPx(15);
        holder.imageView.setLayoutParams(imageParams);
        try {
            File f = new File(mGalleryModelList.get(position).url);
            // File.length() gives 0 for a missing file, so a vanished video shows a zero size
            // instead of failing; a null url throws from the File constructor and falls into the
            // "0 byte" branch, which leaves the name text unchanged.
            holder.sizeTextView.setText(new AppFlags().formatBytes(f.length()));
            holder.nameTextView.setText(f.getName());
        }catch (Exception e){
            holder.sizeTextView.setText("0 byte");
        }

        Glide.with(main).load(mGalleryModelList.get(position).url.toString()).placeholder(R.drawable.backgroundvideo).error(R.drawable.backgroundvideo).into(holder.imageView);

        holder.imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                try {
                    File f = new File(mGalleryModelList.get(position).url);
                    long size = f.length();
                    // The size is converted to binary gigabytes: 2,147,483,648 bytes gives 2.0,
                    // which is above 1.5 and rejected, while 1,073,741,824 bytes gives 1.0 and
                    // passes.
                    float gb = (float) (size / (1024.0 * 1024.0 * 1024.0));
                    if (gb > 1.5)
                    {
                        Toast.makeText(main,"Video Size is too Large. Please select another Video.",Toast.LENGTH_LONG).show();
                    return;
                    }
                }catch (Exception e){}

                // The selected path leaves through a static field rather than the result Intent,
                // so the caller must read videoUri after receiving RESULT_OK.
                ActivityVideoGallery.videoUri = mGalleryModelList.get(position).url;

                main.setResult(Activity.RESULT_OK);
                main.finish();
            }
        });
        return convertView;
    }

    /* Dp to Pixels */
    public int dpToPx(int input)
    {
        float scale = main.getResources().getDisplayMetrics().density;
        return (int) (input * scale + 0.5f);
    }
}
