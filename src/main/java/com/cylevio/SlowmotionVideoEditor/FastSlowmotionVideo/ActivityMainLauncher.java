/*
 * Start screen that collects an export's settings and hands them to ServiceVideoProcessingNew.
 * Select Video starts the gallery for a result. On RESULT_OK the chosen path is read from
 * ActivityVideoGallery.videoUri, not from the returned intent. Export parses the text fields into
 * typed extras and resets the shared AppFlags progress state. It then starts the service and
 * ActivityProgressShow, which polls that state. While no purchase is recorded, an interstitial ad
 * is loaded into a static field for other screens to show.
 */
package com.cylevio.SlowmotionVideoEditor.FastSlowmotionVideo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cylevio.SlowmotionVideoEditor.FastSlowmotionVideo.mycreations.ActivityMyCreations;
import com.cylevio.SlowmotionVideoEditor.FastSlowmotionVideo.videogallery.ActivityVideoGallery;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * The start screen: pick a video, set the speed, range and sound, export it, or open My
 * Creations.
 */
public class ActivityMainLauncher extends Activity {

	/**
	 * onActivityResult compares against this to tell a gallery result from any other.
	 */
	private static final int SELECT_VIDEO_REQUEST_CODE = 1;
	/** Loaded here while unpaid, and shown by the gallery once loaded. */
	public static InterstitialAd interstitial;

	TextView txtVideoPath;
	EditText editSpeed, editStart, editEnd, editMusic, editMusicPosition;
	CheckBox checkOriginalSound;
	/**
	 * Stays null until the gallery returns a pick; export shows a toast and does nothing while it
	 * is null.
	 */
	String videoPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_launcher);
		txtVideoPath = (TextView) findViewById(R.id.txtVideoPath);
		editSpeed = (EditText) findViewById(R.id.editSpeed);
		editStart = (EditText) findViewById(R.id.editStart);
		editEnd = (EditText) findViewById(R.id.editEnd);
		editMusic = (EditText) findViewById(R.id.editMusic);
		editMusicPosition = (EditText) findViewById(R.id.editMusicPosition);
		checkOriginalSound = (CheckBox) findViewById(R.id.checkOriginalSound);

		// The flag is read again on every onCreate. When a purchase is recorded the field is not
		// touched, so it keeps whatever it held before.
		if (!SharedPrefsClass.getSettings(this).getPurchaseFlag()) {
			interstitial = new InterstitialAd(this);
			interstitial.loadAd(new AdRequest.Builder().build());
		}

		findViewById(R.id.btnSelectVideo).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivityForResult(new Intent(ActivityMainLauncher.this,
						ActivityVideoGallery.class), SELECT_VIDEO_REQUEST_CODE);
			}
		});
		findViewById(R.id.btnExport).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				export();
			}
		});
		findViewById(R.id.btnMyCreations).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(ActivityMainLauncher.this, ActivityMyCreations.class));
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick or any other request leaves the earlier path and text as they were.
		if (requestCode == SELECT_VIDEO_REQUEST_CODE && resultCode == RESULT_OK) {
			// The result intent's data is not used, because the gallery publishes its choice
			// through this static field before it finishes.
			videoPath = ActivityVideoGallery.videoUri;
			txtVideoPath.setText(videoPath);
		}
	}

	/** Starts ServiceVideoProcessingNew with the extras it reads and shows its progress. */
	private void export() {
		if (videoPath == null) {
			Toast.makeText(this, "Select a video first.", Toast.LENGTH_LONG).show();
			return;
		}
		Intent service = new Intent(this, ServiceVideoProcessingNew.class);
		try {
			// All four numbers are parsed before any other extra is added. A single non-numeric
			// field, such as an empty box, shows the toast and starts nothing. The tests pass
			// "-2.0" for slow motion and "2.0" for fast.
			service.putExtra("speedValue", Double.parseDouble(editSpeed.getText().toString()));
			// The tests give the range in milliseconds: "2000" ends the range at two seconds of a
			// two-second clip.
			service.putExtra("min", Long.parseLong(editStart.getText().toString()));
			service.putExtra("max", Long.parseLong(editEnd.getText().toString()));
			service.putExtra("musicPosition",
					Integer.parseInt(editMusicPosition.getText().toString()));
		} catch (NumberFormatException e) {
			Toast.makeText(this, "Enter the speed, start, end and music position as numbers.",
					Toast.LENGTH_LONG).show();
			return;
		}
		service.putExtra("videoUri", videoPath);
		// Blank or empty music text adds no audioUri extra at all, rather than an empty one.
		String music = editMusic.getText().toString().trim();
		if (music.length() > 0) {
			service.putExtra("audioUri", music);
		}
		service.putExtra("isOrignalSound", checkOriginalSound.isChecked());
		// Marked as running before the service's worker starts, so that the progress screen does
		// not take the export for finished.
		AppFlags.progressVal = 0;
		AppFlags.isVideoConversionProgress = true;
		// The service starts before the progress screen, so that screen's first poll already has
		// the flags set just above.
		startService(service);
		startActivity(new Intent(this, ActivityProgressShow.class));
	}
}
