/*
 * Shows the device's video folders in a grid and lets the user record a new clip with the camera
 * app. initVideo reads the folder id, folder name and file path of every video from MediaStore,
 * newest first, and hands one CustomList_Bucket per distinct entry to AdapterBucket. A recording
 * goes to a new timestamped file; if it runs longer than 1.5 seconds, its path is put in the
 * static videoUri, RESULT_OK is set and the activity finishes, so the caller reads the path from
 * there. Back and the back button close the screen when isBucketload is 1 and otherwise reload the
 * folder list. Users without a purchase get a banner when online and any interstitial
 * ActivityMainLauncher has loaded.
 */
package com.cylevio.SlowmotionVideoEditor.FastSlowmotionVideo.videogallery;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cylevio.SlowmotionVideoEditor.FastSlowmotionVideo.ActivityMainLauncher;
import com.cylevio.SlowmotionVideoEditor.FastSlowmotionVideo.AppFlags;
import com.cylevio.SlowmotionVideoEditor.FastSlowmotionVideo.R;
import com.cylevio.SlowmotionVideoEditor.FastSlowmotionVideo.SharedPrefsClass;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;

public class ActivityVideoGallery extends Activity {
  Cursor videoCursor;
  TextView currentPath;
  public Button btnBack;
  GridView imagegrid;
  LinearLayout btnCamera;
  private AdView adView;
  public AdapterBucket mBucketAdaptervideo;
  public AdapterVideoItem mGridAdapterVideo;
  /**
   * Static, so it always refers to the latest created instance; dpToPx needs onCreate to have
   * run.
   */
  public static ActivityVideoGallery instance = null;
  public static String videoUri = null;
  /**
   * Starts at 2 and is set to 1 in onCreate; any other value makes back reload the folder grid
   * instead of closing.
   */
  public static int isBucketload = 2;
  private String videoPath;  
  private SharedPrefsClass setting;

  File dir;

  /**
   * Matched against requestCode in onActivityResult.
   */
  private static final int CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE = 2;
  /**
   * File URI the camera writes to; onActivityResult reads the recording through this field, not
   * through the result intent.
   */
  private Uri videoUrimain;

  String camVideoFile;

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_video_gallery);
    
    setting = SharedPrefsClass.getSettings(this); 
    // The camera's target survives the screen being recreated while the camera app is open.
    if (savedInstanceState != null)
      videoUrimain = savedInstanceState.getParcelable("videoUrimain");
    
    instance = this;
    imagegrid = (GridView)findViewById(R.id.gridview12);
    currentPath = (TextView)findViewById(R.id.txt);
    btnBack = (Button)findViewById(R.id.btn);

    isBucketload = 1;
    btnCamera = (LinearLayout)findViewById(R.id.btnCamera);
    buttonEffect(btnCamera);

    btnCamera.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        // Creates the CE_SlowFastVideo_Cam folder in external storage if needed and names the clip
        // by the current time in ms, so each recording gets its own file, such as
        // CE_SlowFastVideo_Cam_<millis>.mp4. Any failure to start the camera, such as no app
        // handling the capture intent, shows a toast.
        String file_path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/CE_SlowFastVideo_Cam";
        dir = new File(file_path);
        if (!dir.exists())
          dir.mkdirs();
        camVideoFile = (dir.getAbsolutePath() + "/CE_SlowFastVideo_Cam_" + System.currentTimeMillis() + ".mp4");
        File mediaFile = new File(camVideoFile);
        try {
          Intent video = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);

          // Set before launching, so onActivityResult and onSaveInstanceState see the target.
          videoUrimain = Uri.fromFile(mediaFile);
          video.putExtra(MediaStore.EXTRA_OUTPUT, videoUrimain);
          startActivityForResult(video, CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE);
        } catch (Exception e) {
          Toast.makeText(ActivityVideoGallery.this, "There is some issue with Camera.", Toast.LENGTH_LONG).show();
        }
      }
    });
    // Ads appear only while the purchase flag is false; otherwise adView stays null, which the
    // lifecycle methods check.
    if(setting.getPurchaseFlag() == false){
    	
    	if(ActivityMainLauncher.interstitial!=null && ActivityMainLauncher.interstitial.isLoaded()){
  	      ActivityMainLauncher.interstitial.show();
  	    }
    // Create the adView Banner
    adView = (AdView ) this.findViewById(R.id.ad);
	  // Offline, the banner is hidden and no request is made.
	  if(AppFlags.isOnline(this)){
	      	adView.setVisibility(View.VISIBLE);
	      	AdRequest adRequest = new AdRequest.Builder().build();
	      	adView.loadAd(adRequest);
	      	}else{
	      		adView.setVisibility(View.GONE);
	      	}
    }
    
    // Same rule as onBackPressed, but the label set after reloading is Video, not Gallery.
    btnBack.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
      	if(isBucketload == 1)
      		finish();
      	else{
      		initVideo();
            currentPath.setText("Video");
      	}
      }
    });
    initVideo();
  }

  /**
   * Queries each external video's bucket id, bucket name and path, newest datetaken first, and
   * builds the grid adapter. contains relies on CustomList_Bucket's equals, so which rows count as
   * duplicates is decided there. The grid gets a new adapter only when the query returned rows;
   * with none, it keeps its current adapter and a toast says so. The cursor is closed in finally,
   * even if building entries throws.
   */
  private void initVideo() {
    String[] PROJECTION_BUCKET = { "bucket_id", "bucket_display_name", "_data" };
    System.gc();
    videoCursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, PROJECTION_BUCKET, null,null, "datetaken DESC");

    ArrayList<CustomList_Bucket> buffer = new ArrayList<CustomList_Bucket>();
    try {
      while ((videoCursor != null) && (videoCursor.moveToNext()))
      {
        CustomList_Bucket entry = new CustomList_Bucket(videoCursor.getInt(0), videoCursor.getString(1), videoCursor.getString(2),false);
        if (!buffer.contains(entry)) {
          buffer.add(entry);
        }
      }
      imagegrid = ((GridView)findViewById(R.id.gridview12));
      if ((videoCursor != null) && (videoCursor.getCount()>0)) {
        mBucketAdaptervideo = new AdapterBucket(this, 0, buffer);
        imagegrid.setAdapter(mBucketAdaptervideo);
      } else {
        Toast.makeText(this, "No Media Files available.", Toast.LENGTH_SHORT).show();
      }
    }
    finally {
      if (videoCursor != null)
        videoCursor.close();
    }
  }

  public void onBackPressed() {
  	if(isBucketload == 1)
  		 super.onBackPressed();
  	else{
  		initVideo();
        currentPath.setText("Gallery");
  	}
  }
  /**
   * 16 dp at density 3 is 48, plus 0.5, truncated to 48.
   */
  public static int dpToPx(int dpValue)
  {
    float scale = instance.getResources().getDisplayMetrics().density;
    return (int)(dpValue * scale + 0.5F);
  }

  /**
   * Handles only the capture request. On success it reads the file through the saved videoUrimain,
   * whose getPath gives the file system path for a file URI. A duration of 3000 ms passes the
   * check and returns the path; 1200 ms opens the retry dialog. A null videoUrimain only shows a
   * toast.
   */
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
    // A cancel shows no message.
    if (requestCode == CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE) {
      if (resultCode == RESULT_OK) {
        if (videoUrimain != null) {
          videoPath = videoUrimain.getPath().trim();
          // A missing or unreadable file makes setDataSource throw, which lands in the catch and
          // its toast.
          try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(videoPath);
            // The duration is in milliseconds; a recording must be longer than 1500 ms to be
            // accepted. A null duration makes parseLong throw, and the catch asks for another try.
            String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            retriever.release();
            if (Long.parseLong(time) > 1500L) {
              videoUri = videoPath;
              setResult(RESULT_OK);
              finish();
            } else {
              alertDialogCamera();
            }
          } catch (Exception e) {
            Toast.makeText(this, "Failed to record video. Try again.", Toast.LENGTH_LONG).show();
          }
        }
        else
          Toast.makeText(this, "Pl. Try again.", Toast.LENGTH_LONG).show();
      } else if (resultCode != RESULT_CANCELED)
        Toast.makeText(this, "Failed to record video. Try again.", Toast.LENGTH_LONG).show();
    }
  }

  /**
   * The dialog can't be cancelled, so the user must choose: Yes starts a new capture into a fresh
   * timestamped file and replaces videoUrimain, dropping any failure without a message; No just
   * closes the dialog.
   */
  public void alertDialogCamera() {
    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
    alertDialogBuilder.setTitle("Info");
    alertDialogBuilder.setMessage("Video should be more than 1 second. Try Again");
    alertDialogBuilder.setCancelable(false);
    alertDialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener()
    {
      public void onClick(DialogInterface dialog, int which) {
        String file_path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/CE_SlowFastVideo_Cam";
        dir = new File(file_path);
        if (!dir.exists())
          dir.mkdirs();
        camVideoFile = (dir.getAbsolutePath() + "/CE_SlowFastVideo_Cam_" + System.currentTimeMillis() + ".mp4");
        File mediaFile = new File(camVideoFile);
        try {
          Intent video = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
          videoUrimain = Uri.fromFile(mediaFile);
          video.putExtra(MediaStore.EXTRA_OUTPUT, videoUrimain);
          startActivityForResult(video, CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE);
        }
        catch (Exception e) {
        }
        dialog.cancel();
      }
    });
    alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener()
    {
      public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
      }
    });
    AlertDialog alertDialog = alertDialogBuilder.create();
    alertDialog.setIcon(R.drawable.info);
    alertDialog.show();
  }

  /**
   * Tints the view's background with a fixed color while pressed and clears it on release; only
   * DOWN and UP change the tint.
   */
  private void buttonEffect(View button)
  {
    button.setOnTouchListener(new View.OnTouchListener() {
      public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
        // Returning false lets the click listener still run.
        case MotionEvent.ACTION_DOWN:
          v.getBackground().setColorFilter(0xE0F47521, PorterDuff.Mode.SRC_ATOP);
          v.invalidate();
          break;
        case MotionEvent.ACTION_UP:
          v.getBackground().clearColorFilter();
          v.invalidate(); break;
        }

        return false;
      }
    });
  }
  /**
   * Pauses the banner with the activity; adView is null when no banner was set up.
   */
  @Override
  protected void onPause() {
  	if (this.adView != null) {
  		this.adView.pause();
  	}
  	super.onPause();
  }
  @Override
  public void onResume() {
  	super.onResume();
  	if (this.adView != null) {
  		this.adView.resume();
  	}
  }
  /**
   * Saves the camera target so onCreate can restore it.
   */
  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putParcelable("videoUrimain", videoUrimain);
  }
  public void finish() {
  	super.finish();
  }
  /**
   * Frees the banner; any exception from destroy is ignored, so super.onDestroy still runs.
   */
  @Override
  protected void onDestroy() {	
  	try {
  		if (adView != null) {
  			adView.destroy();
  		}
  	} catch (Exception ex) {	
  	}
  	super.onDestroy();
  }
}
