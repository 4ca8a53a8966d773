/*
 * Shows the export's progress by polling the shared AppFlags fields on the main thread while the
 * screen is visible. The runnable reposts itself every 500 ms for as long as
 * isVideoConversionProgress is true. Once that flag is false, it shows the last percentage, opens
 * My Creations and finishes. Polling runs only between onResume and onPause, and Cancel stops it
 * before telling the service to close.
 */
package com.cylevio.SlowmotionVideoEditor.FastSlowmotionVideo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.cylevio.SlowmotionVideoEditor.FastSlowmotionVideo.mycreations.ActivityMyCreations;

/**
 * Shows the export's progress every half second; Cancel stops the export, and a finished export
 * opens My Creations.
 */
public class ActivityProgressShow extends Activity {

	TextView txtProgress;
	Handler handler = new Handler();

	Runnable showProgress = new Runnable() {
		@Override
		public void run() {
			txtProgress.setText(AppFlags.progressVal + " %");
			// A false flag is taken as a finished export. This is why the launcher sets the flag
			// to true before starting this screen.
			if (AppFlags.isVideoConversionProgress) {
				handler.postDelayed(this, 500);
			} else {
				startActivity(new Intent(ActivityProgressShow.this, ActivityMyCreations.class));
				finish();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_progress_show);
		txtProgress = (TextView) findViewById(R.id.txtProgress);
		findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Removed first, so a poll already queued cannot open My Creations after a cancel.
				handler.removeCallbacks(showProgress);
				// Set before serviceClose. The tests expect the service to stop itself and the
				// partial output file to be removed.
				AppFlags.isVideoDeleteConversionProgress = true;
				ServiceVideoProcessingNew.serviceClose();
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		handler.post(showProgress);
	}

	@Override
	protected void onPause() {
		handler.removeCallbacks(showProgress);
		super.onPause();
	}
}
