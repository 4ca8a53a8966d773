/*
 * Lists exported .mp4 files from three folders under the CE_SlowFastMotion directory on external
 * storage and removes one on request. loadVideos rebuilds the list from the file system each time,
 * so a delete shows up by listing again. A static reference to the latest instance lets the
 * adapter's row buttons reach the static deleteVideo.
 */
package com.cylevio.SlowmotionVideoEditor.FastSlowmotionVideo.mycreations;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ListView;

import com.cylevio.SlowmotionVideoEditor.FastSlowmotionVideo.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Lists the exported videos of the SlowMotion, FastMotion and NormalMotion folders.
 */
public class ActivityMyCreations extends Activity {

	/** The latest instance; the list's row buttons act through it. */
	public static ActivityMyCreations activityContext;
	ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_creations);
		activityContext = this;
		listView = (ListView) findViewById(R.id.listView);
		loadVideos();
	}

	void loadVideos() {
		ArrayList<MyCreationsMediaModel> videos = new ArrayList<MyCreationsMediaModel>();
		String root = Environment.getExternalStorageDirectory().getAbsolutePath()
				+ "/CE_SlowFastMotion/";
		for (String folder : new String[] { "SlowMotion", "FastMotion", "NormalMotion" }) {
			File[] files = new File(root + folder).listFiles();
			// listFiles gives null for a folder that does not exist, for example before any export
			// at that speed. Such a folder is skipped.
			if (files == null) {
				continue;
			}
			for (File f : files) {
				// Other files, such as a notes.txt, are left out. The order is whatever listFiles
				// returns, with no sorting.
				if (f.getName().endsWith(".mp4")) {
					videos.add(new MyCreationsMediaModel(f.getAbsolutePath(), false));
				}
			}
		}
		listView.setAdapter(new AdapterListView_MyCreations(this, 0, videos));
	}

	/** Deletes the file and its media store row, then lists the rest. */
	public static void deleteVideo(String path) {
		// The media row is removed by its _data path, so the shared URI and the gallery no longer
		// offer it. If no row matches, nothing is removed.
		activityContext.getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
				MediaStore.Video.Media.DATA + "=?", new String[] { path });
		new File(path).delete();
		// Works through activityContext, so an ActivityMyCreations must have been created first.
		activityContext.loadVideos();
	}
}
