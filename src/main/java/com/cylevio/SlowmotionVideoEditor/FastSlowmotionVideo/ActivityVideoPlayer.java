/*
 * Plays the path passed in the "videofilename" extra in a VideoView with standard media controls
 * and starts at once. My Creations' play button opens it, and its test checks both the path and
 * the started state.
 */
package com.cylevio.SlowmotionVideoEditor.FastSlowmotionVideo;

import android.app.Activity;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * Plays the file named by the extra "videofilename".
 */
public class ActivityVideoPlayer extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_player);
		VideoView videoView = (VideoView) findViewById(R.id.videoView);
		videoView.setMediaController(new MediaController(this));
		videoView.setVideoPath(getIntent().getStringExtra("videofilename"));
		videoView.start();
	}
}
