/*
 * Shows the device's video folders (MediaStore buckets) as a two-column grid of square thumbnails
 * with names, and on a tap swaps the host grid to that folder's videos. A tap runs the row's click
 * listener, then initPhoneImages, which queries MediaStore for the bucket, then setAdapter, which
 * copies each file path into a CustomList_VideoItem and installs a new AdapterVideoItem on the
 * activity's grid. State is shared through ActivityVideoGallery: the static isBucketload flag, and
 * its imagegrid, btnBack, currentPath and videoCursor fields. mWidth is filled only when a row is
 * inflated and is read afterwards to size every thumbnail.
 */
package com.cylevio.SlowmotionVideoEditor.FastSlowmotionVideo.videogallery;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cylevio.SlowmotionVideoEditor.FastSlowmotionVideo.R;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class AdapterBucket extends ArrayAdapter<CustomList_Bucket> {

   /**
    * Bucket id of the folder tapped most recently; it stays 0 until the first tap and is updated
    * only after the video grid has been installed.
    */
   int lastBucketId = 0;
    // View Holder
    class ViewHolder {
        ImageView imageView;
        TextView nameTextView;
    }

    // Member Variables
    private ArrayList<CustomList_Bucket> mBucketEntryList;
    private Context mContext;
    private int mWidth;
    LayoutInflater viewInflater;



    Context context;

    /* Constructor */
    public AdapterBucket(Context mcontext, int textViewResourceId, ArrayList<CustomList_Bucket> buckets) {
        super(mcontext, textViewResourceId, buckets);
        // Marks the gallery as showing the folder level; AdapterVideoItem sets the same flag to 2
        // when the grid moves to the video level.
        ActivityVideoGallery.isBucketload=1;
        mBucketEntryList = buckets;
        mContext = mcontext;
        viewInflater = LayoutInflater.from(mContext);
        context=mcontext;
        // The column count is forced to 2 only when there is at least one bucket and the context
        // really is the gallery activity; with an empty list the grid keeps its current setting.
        if (mBucketEntryList.size()>=1){

            if(mContext instanceof  ActivityVideoGallery)
            ((ActivityVideoGallery)mContext).imagegrid.setNumColumns(2);

        }
        ((ActivityVideoGallery)mContext).btnBack.setBackgroundResource(R.drawable.cancel);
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

        LinearLayout linearLayout;
        ViewHolder holder;
        // A recycled row is reused only if it is a LinearLayout that already carries a ViewHolder
        // tag; any other view is discarded and a fresh row is inflated, so the holder is always
        // valid below.
        if(convertView != null && (convertView instanceof LinearLayout))
        {
            if(convertView.getTag() != null)
            {
                holder = (ViewHolder) convertView.getTag();
                // The image's parent layout is the whole row's click target, so tapping the name
                // or the picture opens the folder.
                linearLayout = (LinearLayout) holder.imageView.getParent();

            }
            else
            {
                // Screen width is re-read on every inflation, so a width change is picked up once
                // new rows are created.
                mWidth = mContext.getResources().getDisplayMetrics().widthPixels;
                convertView = viewInflater.inflate(R.layout.video_gallery_bucket_item_adapter,parent, false);
                holder = new ViewHolder();
                holder.imageView = (ImageView)convertView.findViewById(R.id.imageViewFromMediaChooserBucketRowView);
                holder.nameTextView = (TextView) convertView.findViewById(R.id.nameTextViewFromMediaChooserBucketRowView);
                linearLayout = (LinearLayout) holder.imageView.getParent();
                convertView.setTag(holder);
            }
        }
        else
        {
            mWidth = mContext.getResources().getDisplayMetrics().widthPixels;
            convertView = viewInflater.inflate(R.layout.video_gallery_bucket_item_adapter,parent, false);
            holder = new ViewHolder();
            holder.imageView = (ImageView)convertView.findViewById(R.id.imageViewFromMediaChooserBucketRowView);
            holder.nameTextView = (TextView) convertView.findViewById(R.id.nameTextViewFromMediaChooserBucketRowView);
            linearLayout = (LinearLayout) holder.imageView.getParent();
            convertView.setTag(holder);
        }

        /* Setting layout params of image */

        try {
            LinearLayout.LayoutParams imageParams = (LinearLayout.LayoutParams)holder.imageView.getLayoutParams();
            // Each thumbnail is a square of half the screen minus 15 dp: at a width of 1080 px and
            // density 2.0, dpToPx(15) is 30, so the side is 540 − 30 = 510 px.
            imageParams.width = mWidth/2 - dpToPx(15);
            imageParams.height = mWidth/2 - dpToPx(15);
            holder.imageView.setLayoutParams(imageParams);

            // A null bucketUrl makes toString throw here; the empty catch lets the row still
            // receive its name and click listener below.
            Glide.with(mContext).load(mBucketEntryList.get(position).bucketUrl.toString()).placeholder(R.drawable.backgroundvideo).error(R.drawable.backgroundvideo).into(holder.imageView);
        }catch (Exception e){
        }

        /* onClick Listeners
			Bucket ListView -> Phone Images*/
        linearLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // getting textView & extracting text & passing it to initPhoneImages
                TextView tempTextView = (TextView) v.findViewById(R.id.nameTextViewFromMediaChooserBucketRowView);

                initPhoneImages(tempTextView.getText().toString(), mBucketEntryList.get(position).bucketId);

               if( mContext instanceof ActivityVideoGallery)
                ((ActivityVideoGallery)mContext).currentPath.setText(tempTextView.getText().toString());
                lastBucketId = mBucketEntryList.get(position).bucketId;
            }
        });
        holder.nameTextView.setText(mBucketEntryList.get(position).bucketName);
        return convertView;
    }

    /* ========================================================================= */
    /**
     *
     * 1. Sets Video Cursor
     * 2. Calls setAdapter
     *
     * @param bucketName
     * @param bucketId
     * */
    /* ========================================================================= */
    private void initPhoneImages(String bucketName, int bucketId) {

        try {

            // The name is bound as a query argument while the id is concatenated as an integer; a
            // video must match both to be returned.
            String searchParams = "bucket_display_name = ? And bucket_id = " + bucketId ;
            String[] searchArgs = { bucketName };

            // Only DATA, the file path, is read back in setAdapter; it becomes both the thumbnail
            // source and the value returned on selection.
            String[] columns = { MediaStore.Video.Media.DATA ,
                    MediaStore.Video.Media._ID };

            // Results are ordered newest first by datetaken. The cursor is closed right after
            // setAdapter returns, so setAdapter must copy every row out before then, which it
            // does.
            if( mContext instanceof ActivityVideoGallery) {
                ((ActivityVideoGallery) mContext).videoCursor = mContext.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, columns, searchParams, searchArgs, "datetaken DESC");
                setAdapter(((ActivityVideoGallery) mContext).videoCursor, bucketName, bucketId);
                ((ActivityVideoGallery) mContext).videoCursor.close();
            }
        }
        catch (Exception e) {e.printStackTrace();}
    }

    private void setAdapter(Cursor cursor, String bucketName, int bucketId)
    {
        // An empty folder returns early and leaves the folder grid and both flags unchanged,
        // although the tap handler still updates currentPath and lastBucketId.
        if(cursor.getCount() <= 0 )
        {
            return;
        }



        final ArrayList<CustomList_VideoItem> mGalleryModelList = new ArrayList<CustomList_VideoItem>();
        // Each row becomes an item whose status and flag start false; the list order follows the
        // cursor's date order.
        for (int i = 0; i < cursor.getCount(); i++) {
            cursor.moveToPosition(i);
            int datacolumn = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
            CustomList_VideoItem mGalleryModel = new CustomList_VideoItem(cursor.getString(datacolumn).toString(), false,  false);
            mGalleryModelList.add(mGalleryModel);
        }
        if( mContext instanceof ActivityVideoGallery) {
            ((ActivityVideoGallery) mContext).mGridAdapterVideo = new AdapterVideoItem((ActivityVideoGallery) mContext, 0, mGalleryModelList, AdapterBucket.this);
            ((ActivityVideoGallery) mContext).imagegrid.setAdapter(((ActivityVideoGallery) mContext).mGridAdapterVideo);
        }

    }

    /**
     * Takes dp and returns pixels, rounded to nearest: 15 dp at density 2.0 gives 30 px.
     */
    public int dpToPx(int input)
    {
        float scale = mContext.getResources().getDisplayMetrics().density;
        return (int) (input * scale + 0.5f);
    }



}
