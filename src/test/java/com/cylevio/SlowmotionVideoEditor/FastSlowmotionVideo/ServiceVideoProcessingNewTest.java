/*
 * Runs real exports end to end. Each intent comes from pressing Export on a launcher, and the
 * service is started under Robolectric. Its worker thread runs while the test polls for the
 * service to stop itself. Outputs are decoded with Clips.probe to check folder, length, size and
 * sound. The tests share AppFlags and the service's static state, so each reads AppFlags.strname
 * right after its own export.
 */
package com.cylevio.SlowmotionVideoEditor.FastSlowmotionVideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ServiceVideoProcessingNewTest {

	static File file(String name) {
		return new File(Environment.getExternalStorageDirectory(), name);
	}

	/** The intent that the launcher's Export sends, with the fields filled as given. */
	static Intent exportIntent(File source, String speed, String end, String music,
			String musicPosition, boolean originalSound) {
		ActivityMainLauncher launcher = Robolectric.buildActivity(ActivityMainLauncher.class).setup().get();
		// Set directly, which skips the gallery.
		launcher.videoPath = source.getAbsolutePath();
		((EditText) launcher.findViewById(R.id.editSpeed)).setText(speed);
		((EditText) launcher.findViewById(R.id.editEnd)).setText(end);
		((EditText) launcher.findViewById(R.id.editMusic)).setText(music);
		((EditText) launcher.findViewById(R.id.editMusicPosition)).setText(musicPosition);
		((CheckBox) launcher.findViewById(R.id.checkOriginalSound)).setChecked(originalSound);
		// Export must start the progress screen, which is checked before the service intent is
		// taken.
		launcher.findViewById(R.id.btnExport).performClick();
		assertEquals(ActivityProgressShow.class.getName(),
				shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
		// The intent that export passed to startService, with the extras exactly as the app builds
		// them.
		return shadowOf(launcher).getNextStartedService();
	}

	/** Starts the service as Android does; its worker thread runs the export. */
	static ServiceVideoProcessingNew start(Intent intent) {
		// startCommand hands the intent to onStartCommand as Android does, with flags 0 and start
		// id 1.
		return Robolectric.buildService(ServiceVideoProcessingNew.class, intent).create()
				.startCommand(0, 1).get();
	}

	static String export(Intent intent) throws Exception {
		ServiceVideoProcessingNew service = start(intent);
		// Waits up to 60 s; the assert below fails with a message if the service never stopped
		// itself.
		long end = System.currentTimeMillis() + 60000;
		while (!shadowOf(service).isStoppedBySelf() && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		assertTrue("export finished", shadowOf(service).isStoppedBySelf());
		return AppFlags.strname;
	}

	@Test
	public void exportsSlowAndFastMotionWithTheOriginalSound() throws Exception {
		File source = Clips.video(file("source.mp4"), 160, 120, 2);

		// A speed of -2.0 goes to SlowMotion and doubles the length: the 2 s source comes out at
		// about 4000 ms, within 150 ms.
		String slow = export(exportIntent(source, "-2.0", "2000", "", "0", true));
		assertTrue(slow, slow.contains("/CE_SlowFastMotion/SlowMotion/"));
		long[] info = Clips.probe(slow);
		assertEquals(4000, info[2], 150);
		// The original sound is kept, so the audio runs past one second.
		assertTrue("original sound", info[3] > 1000);

		String fast = export(exportIntent(source, "2.0", "2000", "", "0", true));
		assertTrue(fast, fast.contains("/CE_SlowFastMotion/FastMotion/"));
		info = Clips.probe(fast);
		// A speed of 2.0 goes to FastMotion and halves the length: 2 s becomes about 1000 ms.
		assertEquals(1000, info[2], 150);
		assertTrue("original sound", info[3] > 1000);
	}

	@Test
	public void normalSpeedGoesToNormalMotionAndLargeRotatedVideosAreResizedAndTurned() throws Exception {
		// The source is 1152x768 and its metadata says it is rotated by 90 degrees.
		File source = Clips.video(file("large.mp4"), 1152, 768, 0.5);
		ShadowMediaMetadataRetriever.addMetadata(source.getAbsolutePath(),
				MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "90");

		String out = export(exportIntent(source, "1.0", "500", "", "0", false));
		assertTrue(out, out.contains("/CE_SlowFastMotion/NormalMotion/"));
		long[] info = Clips.probe(out);
		// Expected 720 wide by 1080 high: the output is turned upright and brought down to that
		// size.
		assertEquals(720, info[0]);
		assertEquals(1080, info[1]);
	}

	@Test
	public void musicLoopsToTheVideoLengthAndAPositionPastItsEndStillFinishes() throws Exception {
		File source = Clips.video(file("source.mp4"), 160, 120, 1);
		File music = Clips.music(file("music.m4a"), 0.6);

		long[] looped = Clips.probe(export(exportIntent(source, "-2.0", "1000",
				music.getAbsolutePath(), "0", false)));
		// One second at -2.0 gives about 2000 ms of video. The 0.6 s music must repeat to go past
		// 1500 ms.
		assertEquals(2000, looped[2], 150);
		assertTrue("music looped past one pass: " + looped[3], looped[3] > 1500);

		long[] past = Clips.probe(export(exportIntent(source, "-2.0", "1000",
				music.getAbsolutePath(), "5000", false)));
		assertEquals(2000, past[2], 150);
		// A music position of 5000 is past the music's 0.6 s end. The export still completes at
		// full video length and has no audio frames.
		assertEquals(0, past[3]);
	}

	@Test
	public void aSourceWithoutVideoFramesEndsTheExportAndLeavesNoFile() throws Exception {
		File voice = Clips.music(file("voice.m4a"), 1);
		String out = export(exportIntent(voice, "2.0", "1000", "", "0", true));
		// A source with no video frames leaves no output file behind.
		assertFalse(new File(out).exists());
	}

	@Test
	public void cancelFromTheProgressScreenDeletesThePartialFile() throws Exception {
		MediaRows.register();
		File source = Clips.video(file("source.mp4"), 160, 120, 2);
		Intent intent = exportIntent(source, "-2.0", "2000", "", "0", true);
		// Set to 0 before the start; the wait below takes its return to 24 as the end of cleanup.
		AppFlags.frameValue = 0;
		start(intent);
		long end = System.currentTimeMillis() + 30000;
		// Waits until the worker has begun on frames, so a partial file exists.
		while (ServiceVideoProcessingNew.processingFrame == 0 && System.currentTimeMillis() < end) {
			Thread.sleep(10);
		}
		String partial = AppFlags.strname;
		assertTrue(new File(partial).exists());

		// Cancel is pressed on a real progress screen, going through the same path a user would.
		Robolectric.buildActivity(ActivityProgressShow.class).setup().get()
				.findViewById(R.id.btnCancel).performClick();
		// releaseResource, the export's last step, sets frameValue.
		while (AppFlags.frameValue != 24 && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		assertEquals(24, AppFlags.frameValue);
		assertFalse(new File(partial).exists());
	}
}
