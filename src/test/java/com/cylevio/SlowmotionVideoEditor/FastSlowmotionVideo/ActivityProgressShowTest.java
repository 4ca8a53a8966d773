/*
 * Works the progress screen against shared AppFlags state, in order. The first poll shows the
 * current percentage. An ended export opens My Creations and finishes the screen. Cancel on a
 * second screen sets the delete flag and stops a service created at the start.
 */
package com.cylevio.SlowmotionVideoEditor.FastSlowmotionVideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.cylevio.SlowmotionVideoEditor.FastSlowmotionVideo.mycreations.ActivityMyCreations;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ActivityProgressShowTest {

	@Test
	public void showsProgressOpensMyCreationsAtTheEndAndCancelStopsTheService() {
		// Created first, so serviceClose has a live service to stop; isStoppedBySelf is checked on
		// it at the end.
		ServiceVideoProcessingNew service = Robolectric.buildService(ServiceVideoProcessingNew.class).create().get();
		AppFlags.isVideoConversionProgress = true;
		AppFlags.progressVal = 42;
		ActivityProgressShow screen = Robolectric.buildActivity(ActivityProgressShow.class).setup().get();
		TextView progress = (TextView) screen.findViewById(R.id.txtProgress);
		// setup runs onResume, which posts the first poll, and the looper runs it before this
		// check.
		assertEquals("42 %", progress.getText().toString());

		AppFlags.progressVal = 100;
		AppFlags.isVideoConversionProgress = false;
		// Advancing 500 ms runs the reposted poll, which now sees the export as ended.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals("100 %", progress.getText().toString());
		assertEquals(ActivityMyCreations.class.getName(),
				shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		assertTrue(screen.isFinishing());

		// Set again so the second screen keeps polling instead of leaving at once. The delete flag
		// is cleared so Cancel is proven to set it.
		AppFlags.isVideoConversionProgress = true;
		AppFlags.isVideoDeleteConversionProgress = false;
		ActivityProgressShow running = Robolectric.buildActivity(ActivityProgressShow.class).setup().get();
		running.findViewById(R.id.btnCancel).performClick();
		assertTrue(AppFlags.isVideoDeleteConversionProgress);
		assertTrue(shadowOf(service).isStoppedBySelf());
	}
}
