/*
 * Fills the three export folders with sparse files and opens My Creations. It works the list rows
 * as the adapter builds them: name and size, delete, play and share. MediaRows stands in for the
 * media store when a test needs rows to delete or share.
 */
package com.cylevio.SlowmotionVideoEditor.FastSlowmotionVideo.mycreations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.cylevio.SlowmotionVideoEditor.FastSlowmotionVideo.ActivityVideoPlayer;
import com.cylevio.SlowmotionVideoEditor.FastSlowmotionVideo.MediaRows;
import com.cylevio.SlowmotionVideoEditor.FastSlowmotionVideo.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ActivityMyCreationsTest {

	String slow, fast;

	@Before
	public void setUp() throws Exception {
		slow = MediaRows.file("CE_SlowFastMotion/SlowMotion/CE_Video_1.mp4", 2048);
		fast = MediaRows.file("CE_SlowFastMotion/FastMotion/CE_Video_2.mp4", 3 * 1024 * 1024);
		// A non-mp4 file in NormalMotion must not be listed, so only two rows are expected.
		MediaRows.file("CE_SlowFastMotion/NormalMotion/notes.txt", 10);
	}

	ListView list;

	ActivityMyCreations open() {
		ActivityMyCreations screen = Robolectric.buildActivity(ActivityMyCreations.class).setup().get();
		list = (ListView) screen.findViewById(R.id.listView);
		return screen;
	}

	/** The row of the video at path, as the list's adapter makes it. */
	View row(String path) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Found by the model's url rather than by position, because the listing order follows
			// the file system.
			if (((MyCreationsMediaModel) list.getAdapter().getItem(i)).url.equals(path)) {
				// getView with no recycled view builds a fresh row, so clicks on it reach the
				// adapter's listeners.
				return list.getAdapter().getView(i, null, list);
			}
		}
		throw new AssertionError("not listed: " + path);
	}

	@Test
	public void listsTheExportedVideosWithNameAndSize() {
		open();
		assertEquals(2, list.getAdapter().getCount());
		View row = row(fast);
		assertEquals("CE_Video_2.mp4", ((TextView) row.findViewById(R.id.videoName)).getText().toString());
		// 3 * 1024 * 1024 bytes shows as "3.00 MB" and 2048 bytes as "2.00 KB".
		assertEquals("3.00 MB", ((TextView) row.findViewById(R.id.videoSize)).getText().toString());
		assertEquals("2.00 KB", ((TextView) row(slow).findViewById(R.id.videoSize)).getText().toString());
	}

	@Test
	public void deleteRemovesTheFileAndItsMediaRow() {
		// A row with _id 5 and bucket 0 whose _data is the slow file's path, so deleting by path
		// can find it.
		MediaRows.register(new Object[] { 5, 0, "SlowMotion", slow });
		open();
		row(slow).findViewById(R.id.delete_img).performClick();
		assertFalse(new File(slow).exists());
		// The delete by path removed the matching media row.
		assertTrue(MediaRows.rows.isEmpty());
		// Listing again after the delete leaves only the fast file.
		assertEquals(1, list.getAdapter().getCount());
	}

	@Test
	public void playOpensThePlayerOnThatFile() {
		ActivityMyCreations screen = open();
		row(fast).findViewById(R.id.play_img).performClick();
		Intent play = shadowOf(screen).getNextStartedActivity();
		assertEquals(ActivityVideoPlayer.class.getName(), play.getComponent().getClassName());
		VideoView video = (VideoView) Robolectric.buildActivity(ActivityVideoPlayer.class, play).setup().get()
				.findViewById(R.id.videoView);
		assertEquals(fast, shadowOf(video).getVideoPath());
		// The player set the path from the extra and started playback.
		assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
	}

	@Test
	public void shareSendsTheMediaStoreUriOrElseTheFileUriThroughAChooser() {
		MediaRows.register(new Object[] { 7, 0, "FastMotion", fast });
		ActivityMyCreations screen = open();
		row(fast).findViewById(R.id.share_img).performClick();
		// The chooser is started only after the main looper runs its pending work.
		shadowOf(Looper.getMainLooper()).idle();
		Intent chooser = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		// A file with a media row is shared by the content URI built from its _id, 7.
		assertEquals(Uri.parse("content://media/external/video/media/7"),
				share.getParcelableExtra(Intent.EXTRA_STREAM));

		row(slow).findViewById(R.id.share_img).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		share = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		// The slow file has no row in this store, so it is shared as a file URI instead.
		assertEquals(Uri.fromFile(new File(slow)), share.getParcelableExtra(Intent.EXTRA_STREAM));
	}
}
