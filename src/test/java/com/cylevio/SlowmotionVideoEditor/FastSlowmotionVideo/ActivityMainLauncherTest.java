/*
 * Runs the launcher under Robolectric and checks three things. It must be the app's launch
 * activity. Select Video must start the gallery for a result and show the path the gallery hands
 * back. My Creations must open its screen.
 */
package com.cylevio.SlowmotionVideoEditor.FastSlowmotionVideo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.cylevio.SlowmotionVideoEditor.FastSlowmotionVideo.mycreations.ActivityMyCreations;
import com.cylevio.SlowmotionVideoEditor.FastSlowmotionVideo.videogallery.ActivityVideoGallery;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ActivityMainLauncherTest {

	@Test
	public void startsAndReachesTheGalleryAndMyCreations() {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// The manifest's launcher entry has to point at this class.
		assertEquals(ActivityMainLauncher.class.getName(), launch.getComponent().getClassName());
		ActivityMainLauncher launcher = Robolectric.buildActivity(ActivityMainLauncher.class, launch).setup().get();

		launcher.findViewById(R.id.btnSelectVideo).performClick();
		ShadowActivity.IntentForResult gallery = shadowOf(launcher).getNextStartedActivityForResult();
		assertEquals(ActivityVideoGallery.class.getName(), gallery.intent.getComponent().getClassName());
		// The gallery returns its pick through this static field, so the test sets it before
		// delivering a result whose intent carries no data.
		ActivityVideoGallery.videoUri = "/storage/clip.mp4";
		// receiveResult goes through onActivityResult with the request code that was used to start
		// the gallery.
		shadowOf(launcher).receiveResult(gallery.intent, Activity.RESULT_OK, null);
		assertEquals("/storage/clip.mp4",
				((TextView) launcher.findViewById(R.id.txtVideoPath)).getText().toString());

		launcher.findViewById(R.id.btnMyCreations).performClick();
		assertEquals(ActivityMyCreations.class.getName(),
				shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
	}
}
