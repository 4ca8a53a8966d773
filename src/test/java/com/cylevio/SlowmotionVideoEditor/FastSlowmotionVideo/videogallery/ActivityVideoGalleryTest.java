/*
 * Checks the video picker. It lists media-store buckets, opens one to show its videos and goes
 * back. Picking a video hands its path back through the static videoUri with RESULT_OK. Oversized
 * files are refused, and an empty store shows a toast. Camera recordings are kept only when long
 * enough, also across recreation. Ads appear only while no purchase is recorded.
 */
package com.cylevio.SlowmotionVideoEditor.FastSlowmotionVideo.videogallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.cylevio.SlowmotionVideoEditor.FastSlowmotionVideo.ActivityMainLauncher;
import com.cylevio.SlowmotionVideoEditor.FastSlowmotionVideo.MediaRows;
import com.cylevio.SlowmotionVideoEditor.FastSlowmotionVideo.R;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class ActivityVideoGalleryTest {

	static ActivityVideoGallery open() {
		// Cleared so each test sees only a pick it made itself.
		ActivityVideoGallery.videoUri = null;
		return Robolectric.buildActivity(ActivityVideoGallery.class).setup().get();
	}

	/** The row that the grid's adapter makes for a position, as the grid would show it. */
	static View row(ActivityVideoGallery gallery, int position) {
		GridView grid = (GridView) gallery.findViewById(R.id.gridview12);
		// Builds a fresh row from the adapter, as the grid would show it.
		return grid.getAdapter().getView(position, null, grid);
	}

	static View image(View row, int id) {
		// Clicks go to the image's parent, which is where these tests expect the row's listener to
		// be.
		return (View) row.findViewById(id).getParent();
	}

	@Test
	public void showsFoldersThenTheirVideosAndHandsThePickedPathBack() throws Exception {
		String first = MediaRows.file("a.mp4", 2048);
		// Three videos in two buckets: two in Camera (id 10) and one in Movies (id 20). The grid
		// shows one entry per bucket.
		MediaRows.register(new Object[] { 1, 10, "Camera", first },
				new Object[] { 2, 10, "Camera", MediaRows.file("b.mp4", 1024) },
				new Object[] { 3, 20, "Movies", MediaRows.file("c.mp4", 1024) });
		ActivityVideoGallery gallery = open();
		GridView grid = (GridView) gallery.findViewById(R.id.gridview12);
		assertEquals(2, grid.getAdapter().getCount());

		// Opening the first bucket swaps in an AdapterVideoItem with that bucket's two videos and
		// shows its name as the title.
		image(row(gallery, 0), R.id.imageViewFromMediaChooserBucketRowView).performClick();
		assertTrue(grid.getAdapter() instanceof AdapterVideoItem);
		assertEquals(2, grid.getAdapter().getCount());
		assertEquals("Camera", ((TextView) gallery.findViewById(R.id.txt)).getText().toString());

		// Back in the video list returns to the buckets instead of finishing.
		gallery.onBackPressed();
		assertTrue(grid.getAdapter() instanceof AdapterBucket);
		image(row(gallery, 0), R.id.imageViewFromMediaChooserBucketRowView).performClick();

		View videoRow = row(gallery, 0);
		// 2048 bytes shows as "2.00 KB".
		assertEquals("2.00 KB", ((TextView) videoRow.findViewById(R.id.txtSize)).getText().toString());
		videoRow.findViewById(R.id.imageViewFromMediaChooserGridItemRowView).performClick();
		assertTrue(gallery.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
		// The picked path is in the static field by the time the gallery finishes with RESULT_OK.
		assertEquals(first, ActivityVideoGallery.videoUri);

		ActivityVideoGallery folders = open();
		// Back at the bucket level closes the gallery.
		folders.onBackPressed();
		assertTrue(folders.isFinishing());
	}

	@Test
	public void refusesAVideoOverOneAndAHalfGigabytesAndTellsWhenThereAreNone() throws Exception {
		// 1700 MB is over the one-and-a-half-gigabyte limit; the sparse file takes no real space.
		MediaRows.register(new Object[] { 1, 10, "Camera", MediaRows.file("huge.mp4", 1700L * 1024 * 1024) });
		ActivityVideoGallery gallery = open();
		image(row(gallery, 0), R.id.imageViewFromMediaChooserBucketRowView).performClick();
		row(gallery, 0).findViewById(R.id.imageViewFromMediaChooserGridItemRowView).performClick();
		assertEquals("Video Size is too Large. Please select another Video.", ShadowToast.getTextOfLatestToast());
		// After the refusal the gallery stays open and no path is set.
		assertFalse(gallery.isFinishing());
		assertNull(ActivityVideoGallery.videoUri);

		// An empty store makes opening the gallery show the no-media toast.
		MediaRows.register();
		open();
		assertEquals("No Media Files available.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void recordsWithTheCameraAndKeepsOnlyRecordingsOverASecondAndAHalf() {
		ActivityVideoGallery gallery = open();
		gallery.findViewById(R.id.btnCamera).performClick();
		ShadowActivity.IntentForResult capture = shadowOf(gallery).getNextStartedActivityForResult();
		// Recording uses the system capture intent, with the output file under
		// CE_SlowFastVideo_Cam.
		assertEquals("android.media.action.VIDEO_CAPTURE", capture.intent.getAction());
		String path = ((Uri) capture.intent.getParcelableExtra("output")).getPath();
		assertTrue(path, path.contains("/CE_SlowFastVideo_Cam/"));
		// The shadow retriever reports 3000 ms for that path, which passes the length check.
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
		shadowOf(gallery).receiveResult(capture.intent, Activity.RESULT_OK, null);
		assertTrue(gallery.isFinishing());
		assertEquals(path, ActivityVideoGallery.videoUri);

		ActivityController<ActivityVideoGallery> recreated = Robolectric.buildActivity(ActivityVideoGallery.class).setup();
		recreated.get().findViewById(R.id.btnCamera).performClick();
		capture = shadowOf(recreated.get()).getNextStartedActivityForResult();
		path = ((Uri) capture.intent.getParcelableExtra("output")).getPath();
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
		// The result goes to a recreated instance, so the recording's path must survive
		// recreation.
		shadowOf(recreated.recreate().get()).receiveResult(capture.intent, Activity.RESULT_OK, null);
		assertEquals(path, ActivityVideoGallery.videoUri);

		ActivityVideoGallery retry = open();
		retry.findViewById(R.id.btnCamera).performClick();
		capture = shadowOf(retry).getNextStartedActivityForResult();
		path = ((Uri) capture.intent.getParcelableExtra("output")).getPath();
		// 1000 ms is too short: a dialog appears and the gallery stays open.
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "1000");
		shadowOf(retry).receiveResult(capture.intent, Activity.RESULT_OK, null);
		assertFalse(retry.isFinishing());
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("Video should be more than 1 second. Try Again",
				shadowOf(dialog).getMessage().toString());
		// Pressing OK on the dialog starts a new capture once the looper has run.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("android.media.action.VIDEO_CAPTURE",
				shadowOf(retry).getNextStartedActivityForResult().intent.getAction());
	}

	@Test
	public void showsAdsOnlyWhileUnpaid() {
		// Cleared so that only this launcher's load is seen.
		ActivityMainLauncher.interstitial = null;
		Robolectric.buildActivity(ActivityMainLauncher.class).setup();
		assertTrue(ActivityMainLauncher.interstitial != null);
		AdView banner = (AdView) open().findViewById(R.id.ad);
		assertEquals(View.VISIBLE, banner.getVisibility());
		assertTrue(banner.isLoading());

		// commit writes at once, so the next launcher's onCreate reads true.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("purchaseFlag", true).commit();
		ActivityMainLauncher.interstitial = null;
		Robolectric.buildActivity(ActivityMainLauncher.class).setup();
		// With the purchase recorded, no interstitial is created.
		assertNull(ActivityMainLauncher.interstitial);
		banner = (AdView) open().findViewById(R.id.ad);
		// With the purchase recorded, the banner is hidden and loads nothing.
		assertEquals(View.GONE, banner.getVisibility());
		assertFalse(banner.isLoading());
	}
}
