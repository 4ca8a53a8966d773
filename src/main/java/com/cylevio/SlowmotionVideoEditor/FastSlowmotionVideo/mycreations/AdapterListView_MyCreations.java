/*
 * Backs a list of saved videos: each row shows the file's name, its size formatted by AppFlags,
 * and a Glide thumbnail sized from the screen's shorter side. Rows are recycled through a
 * ViewHolder kept as the view's tag. When the adapter's context is an ActivityMyCreations, the row
 * buttons delete the video through that activity's static deleteVideo, open ActivityVideoPlayer
 * with the path under the extra "videofilename", or share it. Sharing stores the row's path in
 * shareFileName, then posts a runnable that looks up the path's MediaStore content URI and opens a
 * send chooser for video/mp4.
 */
package com.cylevio.SlowmotionVideoEditor.FastSlowmotionVideo.mycreations;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Point;
import android.graphics.PorterDuff;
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

import com.cylevio.SlowmotionVideoEditor.FastSlowmotionVideo.ActivityVideoPlayer;
import com.cylevio.SlowmotionVideoEditor.FastSlowmotionVideo.AppFlags;
import com.cylevio.SlowmotionVideoEditor.FastSlowmotionVideo.R;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;

public class AdapterListView_MyCreations extends ArrayAdapter<MyCreationsMediaModel> {

	/**
	 * The same list handed to the super constructor; getView reads rows from this reference by
	 * position.
	 */
	ArrayList<MyCreationsMediaModel> listOfMedia;

	Context con;
	
	LayoutInflater inflator;
	int shorterSide;
	/**
	 * Path of the row whose share button was tapped last; the runnable posted by shareVideo reads
	 * it when it runs.
	 */
	String shareFileName;

	public AdapterListView_MyCreations(Context context, int textViewResourceId,
			ArrayList<MyCreationsMediaModel> listOfMedia) {
		super(context, textViewResourceId, listOfMedia);	
		this.listOfMedia = listOfMedia;
		con = context;
		inflator = LayoutInflater.from(context);
		// Thumbnails are a third of the shorter screen side in pixels; a 1080x1920 screen gives
		// 360x360.
		shorterSide = getDimension();
	}

	/**
	 * Looks up the MediaStore row for a video path and returns a content URI string, or null if no
	 * row matches. DATA is compared with LIKE and no wildcards are added, so it matches the exact
	 * path unless the path itself holds % or _. A found ID of 42 yields the collection URI
	 * followed by /42.
	 */
	public static String getVideoContentUriFromFilePath(Context ctx,
			String filePath) {
		ContentResolver contentResolver = ctx.getContentResolver();

		/*
		 * The ID of the video that corresponds to the video file located at
		 * filePath.
		 */
		long videoID = -1;

		Uri videosUri = MediaStore.Video.Media.getContentUri("external");

		String[] projection = { MediaStore.Video.Media._ID };

		// Get the cursor of the video file from the media collection.
		Cursor cursor = contentResolver.query(videosUri, projection,
				MediaStore.Video.Media.DATA + " LIKE ?",
				new String[] { filePath }, null);

		int idIndex = cursor.getColumnIndex(projection[0]);
		// Only the first matching row is used; with none, videoID stays -1 and null is returned.
		if (cursor.moveToFirst()) {
			videoID = cursor.getLong(idIndex);
		}
		cursor.close();
		String contentUri = null;

		// If a video file with videoID was found in the system media store, we
		// generate the
		// content URI of the video.
		if (videoID != -1) {
			contentUri = videosUri.toString() + "/" + videoID;
		}
		return contentUri;

	}

	/**
	 * Builds or reuses a row. A new row is inflated when there is no view to reuse, when the view
	 * isn't a LinearLayout, or when it has no holder tag; otherwise the tagged holder gives the
	 * cached child views.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		System.gc();
		final ViewHolder holder;

		if (convertView == null || !(convertView instanceof LinearLayout)) {
			convertView = inflator.inflate(R.layout.adaptor_listview_my_creations, parent, false);
			holder = new ViewHolder();
			holder.videoName = (TextView) convertView
					.findViewById(R.id.videoName);
			holder.videoSize = (TextView) convertView
					.findViewById(R.id.videoSize);

			holder.iv = (ImageView) convertView.findViewById(R.id.imageView1);
			holder.iv.getLayoutParams().width = shorterSide / 3;
			holder.iv.getLayoutParams().height = shorterSide / 3;

			holder.imgDelete = (Button) convertView
					.findViewById(R.id.delete_img);
			holder.imgShare = (Button) convertView.findViewById(R.id.share_img);
			holder.imgPlay = (Button) convertView.findViewById(R.id.play_img);
			convertView.setTag(holder);

		} else if (convertView.getTag() != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			convertView = inflator.inflate(R.layout.adaptor_listview_my_creations, parent, false);
			holder = new ViewHolder();
			holder.videoName = (TextView) convertView.findViewById(R.id.videoName);
			holder.videoSize = (TextView) convertView.findViewById(R.id.videoSize);

			holder.iv = (ImageView) convertView.findViewById(R.id.imageView1);
			holder.iv.getLayoutParams().width = shorterSide / 3;
			holder.iv.getLayoutParams().height = shorterSide / 3 ;

			holder.imgDelete = (Button) convertView.findViewById(R.id.delete_img);
			holder.imgShare = (Button) convertView.findViewById(R.id.share_img);
			holder.imgPlay = (Button) convertView.findViewById(R.id.play_img);
			convertView.setTag(holder);
		}

		// A null url makes new File throw; the catch then shows 0 byte and leaves the name text
		// unchanged.
		try {
			File videofile = new File(listOfMedia.get(position).url);
				holder.videoSize.setText(new AppFlags().formatBytes(videofile.length()));
				holder.videoName.setText(videofile.getName());				
				} catch (Exception e) {
				holder.videoSize.setText("0 byte");
				}		
		
		// Glide shows the backgroundvideo drawable while loading and when the file can't be
		// decoded; loading into holder.iv replaces any load still pending on a recycled row.
		Glide.with(con).load(listOfMedia.get(position).url.toString()).placeholder(R.drawable.backgroundvideo).error(R.drawable.backgroundvideo).into(holder.iv);
				
		if (listOfMedia.size() > 0) {

			// Listeners are attached only for ActivityMyCreations; in other contexts the buttons
			// keep what a recycled row already had, or none. Each listener captures this call's
			// position, so it acts on the row last bound to this view.
			if (con instanceof ActivityMyCreations) {
				holder.imgDelete.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						ActivityMyCreations.deleteVideo(listOfMedia.get(position).url);
					}
				});
				holder.imgPlay.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						String fileName = listOfMedia.get(position).url;
						Intent in = new Intent(
								ActivityMyCreations.activityContext,
								ActivityVideoPlayer.class);
						in.putExtra("videofilename", fileName);

						ActivityMyCreations.activityContext.startActivity(in);

					}
				});

				holder.imgShare.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						
						// The path goes through the field because shareVideo takes no argument.
						shareFileName = listOfMedia.get(position).url;							
						shareVideo();						
					}
				});
			}			
		}				
		System.gc();
		return convertView;
	}
	
	/**
	 * Posts the share work to a Handler on the calling thread, so it runs later on that thread.
	 * The content URI is looked up when the runnable runs, using shareFileName as it is then. A
	 * missing share target is caught and ignored.
	 */
	public void shareVideo(){	
		
		Handler handle = new Handler();
			
		handle.post( new Runnable() {
			
			@Override
			public void run() {
				String newPath = getVideoContentUriFromFilePath (ActivityMyCreations.activityContext, shareFileName);
				Intent share = new Intent(Intent.ACTION_SEND);
				share.putExtra(Intent.EXTRA_SUBJECT, "VideoMotion");
				share.setType("video/mp4");
				// A file the media store doesn't list yet is shared by its file URI.
				share.putExtra(Intent.EXTRA_STREAM, newPath != null ? Uri.parse(newPath)
						: Uri.fromFile(new File(shareFileName)));

				try {
					ActivityMyCreations.activityContext
					.startActivity(Intent.createChooser(share,
							"Upload video via:"));
				} catch (ActivityNotFoundException e) {
				}				
			}
		});
	}

	private void buttonEffect(View button) {
		button.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					v.getBackground().setColorFilter(0xE0F47521,
							PorterDuff.Mode.SRC_ATOP);
					v.invalidate();
					break;
				}
				case MotionEvent.ACTION_UP: {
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

	/**
	 * Requires con to be an Activity, since it asks that activity's window manager for the display
	 * size; returns the smaller of width and height, so 1920x1080 gives 1080.
	 */
	private int getDimension() {
		int width = 0;
		int height = 0;

		Display display = ((Activity) con).getWindowManager()
				.getDefaultDisplay();

		Point size = new Point();
		display.getSize(size);
		width = size.x;
		height = size.y;

		// Use the shorter side of the screen
		if (width > height) {
			width = height;
		}

		return width;
	}

	/**
	 * Child views of one row, stored as its tag so findViewById runs only when a row is inflated.
	 */
	private class ViewHolder {
		TextView videoName, videoSize;
		ImageView iv;
		 Button imgDelete, imgShare, imgPlay;
		ImageView vi1;
	}

	/**
	 * Converts dp to pixels with the screen density, adding 0.5 before truncating to round: 10 dp
	 * at density 2.625 is 26.25, plus 0.5 is 26.75, giving 26.
	 */
	public int dpToPx(int dpValue) {
		float scale = con.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);

	}
	/**
	 * Draws 1 or 2 at random and draws again while the value exceeds the list size: with one item
	 * it returns 1, with two or more it returns 1 or 2 with equal chance.
	 */
	public int setIndex()
	  {
	    int answer;
	    do
	    {
	    	answer = new Random().nextInt(2) + 1;
	    } while (listOfMedia.size() < answer);
	    return answer;
	  }

}
