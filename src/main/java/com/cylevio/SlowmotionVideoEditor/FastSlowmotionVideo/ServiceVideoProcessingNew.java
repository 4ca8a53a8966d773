/*
 * Exports a trimmed span of a video as an MPEG-4 mp4 under external storage, with frame timestamps
 * stretched or compressed by a speed factor and optional audio from the source, a separate music
 * track, or both. onHandleIntent probes the frame size, opens the recorder through
 * prepareRecorder, then starts an ImageGrabber thread that decodes, resizes and rotates frames
 * into a bounded IPLBuffer, while the service thread takes them out and records them. After the
 * video loop it appends the audio, then stops the recorder and resets shared state through
 * releaseResource. Progress, cancellation and the output path are shared through static AppFlags
 * fields and this class's static fields. Setting AppFlags.isVideoDeleteConversionProgress ends the
 * decode, record and audio loops early and deletes the output.
 */
package com.cylevio.SlowmotionVideoEditor.FastSlowmotionVideo;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.cylevio.SlowmotionVideoEditor.FastSlowmotionVideo.mycreations.ActivityMyCreations;

import java.io.File;
import java.util.Locale;
import java.util.concurrent.ArrayBlockingQueue;

import org.bytedeco.ffmpeg.global.avcodec;
import org.bytedeco.opencv.global.opencv_core;
import org.bytedeco.opencv.global.opencv_imgproc;
import org.bytedeco.opencv.opencv_core.IplImage;
import org.bytedeco.javacv.FFmpegFrameGrabber;
import org.bytedeco.javacv.FFmpegFrameRecorder;
import org.bytedeco.javacv.FFmpegLogCallback;
import org.bytedeco.javacv.Frame;
import org.bytedeco.javacv.FrameGrabber;
import org.bytedeco.javacv.FrameRecorder;
import org.bytedeco.javacv.OpenCVFrameConverter.ToIplImage;

public class ServiceVideoProcessingNew extends IntentService {

	File dir;
	String inputVideoFile, outputVideoFile, inputAudioFile, fname,
			inputAudioFileorignal;
	public FFmpegFrameRecorder recorder;
	public FFmpegFrameGrabber soundGrabber;
	public FFmpegFrameGrabber imageGrabber;
	int orientation;
	int imageHeight, imageWidth;
	/**
	 * Set by the constructor, and serviceClose calls stopSelf on it.
	 */
	public static ServiceVideoProcessingNew instance = null;
	/**
	 * Output timestamp in µs of the last recorded frame; divided by totalVideoTime it gives the
	 * progress percentage.
	 */
	public static long processingFrame = 0;
	/**
	 * Speed factor rounded to one decimal, used to map the recorded video length back to source
	 * time for the original sound.
	 */
	public static double speed = 1.0;
	/**
	 * Trim bounds: the intent gives milliseconds, and onHandleIntent multiplies them by 1000 into
	 * µs to match grabber timestamps.
	 */
	long max, min;

	PowerManager.WakeLock mWakeLock;

	/**
	 * Expected output length in µs, derived from the trim span and the speed; reset in the
	 * constructor.
	 */
	static long totalVideoTime = 0;
	static long totalTime = 0;

	/**
	 * Start offset into the music track in milliseconds; it is compared against grabber timestamps
	 * as musicPosition * 1000.
	 */
	int musicPosition = 0;
	/**
	 * A positive value divides source time, so 2.0 halves it, and a negative value multiplies by
	 * its magnitude, so -2.0 doubles it.
	 */
	double maxSpeed = 1.0;

	/**
	 * Resets the shared static progress state and makes this the instance that serviceClose
	 * stops.
	 */
	public ServiceVideoProcessingNew() {
		super("ServiceVideoProcessingNew");
		processingFrame = 0;
		totalVideoTime = 0;
		totalTime = 0;
		instance = this;
		inc = 0;
		AppFlags.vidProcess = 0;
	}

	/**
	 * Last computed progress percentage, truncated to an int.
	 */
	static int inc = 0;

	/**
	 * Posts a foreground notification that opens ActivityProgressShow before IntentService queues
	 * the intent for onHandleIntent on its worker thread.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// Build notification
		Notification notification = new Notification(R.drawable.ic_launcher, "Slow Fast Motion Video",
				System.currentTimeMillis());
		Intent notificationIntent = new Intent(this, ActivityProgressShow.class);
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
				notificationIntent, 0);
		notification.setLatestEventInfo(this, "Slow Fast Motion Video",
				"Exporting Video...", pendingIntent);
		startForeground(4531, notification);
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		// The wake lock is held for the whole export and released in releaseResource.
		PowerManager mgr = (PowerManager) getSystemService(Context.POWER_SERVICE);
		mWakeLock = mgr.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK,
				"AudVidChanger");
		if (!mWakeLock.isHeld()) {
			mWakeLock.acquire();
		}
		AppFlags.isVideoConversionProgress = true;
		AppFlags.isVideoDeleteConversionProgress = false;
		inputVideoFile = intent.getStringExtra("videoUri");
		inputAudioFile = intent.getStringExtra("audioUri");
		musicPosition = intent.getIntExtra("musicPosition", 0);
		isOrignalSound = intent.getBooleanExtra("isOrignalSound", false);
		maxSpeed = intent.getDoubleExtra("speedValue", 1.0);
		ToIplImage grabberConverter = new ToIplImage();
		AppFlags.strVidPath = inputVideoFile;
		min = intent.getLongExtra("min", 0);
		max = intent.getLongExtra("max", 0);
		// Converts milliseconds to µs; with both extras absent, min and max are 0 and the frame
		// loop below never runs.
		min = min * 1000;
		max = max * 1000;
		// Counts failed probe attempts for the size loop below.
		int fixPercent = 0;

		try {
			FFmpegFrameGrabber grabber = new FFmpegFrameGrabber(inputVideoFile);
			grabber.start();
			IplImage img = grabberConverter.convert(grabber.grab());
			// Probes the source size by reading frames until one converts to an image. Audio
			// frames convert to null. The end of the file or a failed grab ends a try, and after
			// eleven tries the probe gives up.
			do {
				while (img == null) {
					try {
						Frame frame = grabber.grab();
						if (frame == null) {
							break;
						}
						img = grabberConverter.convert(frame);
					} catch (Exception e) {
						break;
					}
				}
				if (img != null) {
					oldH = img.height();
					oldW = img.width();
					break;
				} else {
					fixPercent++;
				}
			} while (fixPercent <= 10);
			try {
				grabber.stop();
				grabber.release();
			} catch (FrameGrabber.Exception e) {

				e.printStackTrace();
			}

			System.gc();
		} catch (FrameGrabber.Exception e) {

			e.printStackTrace();
		}

		System.gc();
		// Scale the shorter side down to 720 when it is larger
		newH = oldH;
		newW = oldW;
		if (oldH > oldW && oldW >= 720) {
			newW = 720;
			newH = newW * oldH / oldW;
		} else if (oldW > oldH && oldH >= 720) {
			newH = 720;
			newW = newH * oldW / oldH;
		}

		// The music grabber must be open before prepareRecorder, which reads its channel count.
		if (inputAudioFile != null) {
			prepareSoundGrabber();
		}

		prepareRecorder(maxSpeed);
		// Rounds the speed to one decimal with Locale.US so parseDouble always sees a dot; for
		// example 1.97 becomes 2.0.
		double val = maxSpeed;
		try {
			String f = String.format(Locale.US, "%.1f", val);
			val = Double.parseDouble(f);
		} catch (Exception e) {
			val = (int) val;
		}

		// With min 2 s and max 12 s the span is 10,000,000 µs, giving 5,000,000 µs at speed 2.0
		// and 20,000,000 µs at -2.0.
		if (val < 0) {
			totalTime += (long) ((max - min) * (-val));
		} else {
			totalTime += (long) ((max - min) / val);
		}
		speed = val;
		totalVideoTime = totalTime;
		// If the rotation key is missing or unparsable the exception is swallowed and orientation
		// keeps its previous value.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			try {
				MediaMetadataRetriever retriever = new MediaMetadataRetriever();

				retriever.setDataSource(inputVideoFile);
				String rotate = retriever
						.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
				retriever.release();
				orientation = Short.parseShort(rotate);
			} catch (Exception e) {
			}
		}
		// The producer fills the 12-slot queue and blocks when it is full, so decoding runs at
		// most 12 frames ahead of recording.
		iplBuffer = new IPLBuffer();
		grabberThread = new Thread(new ImageGrabber(iplBuffer));
		grabberThread.start();
		long starttime = min;
		long endtime = max;
		int nullcounter = 0;
		try {
			Thread.sleep(30);
		} catch (InterruptedException e1) {
		}
		IplImageWithInfo iplImg = null;
		// i is moved to each item's source position, so the loop ends when the producer reports
		// reaching max, on cancel, or after 10 null items in a row.
		for (long i = starttime; i < endtime
				&& !AppFlags.isVideoDeleteConversionProgress;) {
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
			}
			try {
				// take blocks until the producer puts an item.
				iplImg = iplBuffer.get();
				if (iplImg.iplImage != null) {
					nullcounter = 0;
					i = iplImg.sourcePosition;
					// The item's timestamp is the speed-scaled output time, so the recorder places
					// the frame there rather than at its own frame count.
					recorder.setTimestamp(iplImg.timeStamp);
					recorder.record(grabberConverter.convert(iplImg.iplImage));

					// The consumer owns each queued image and releases it once recorded.
					iplImg.iplImage.release();
					processingFrame = iplImg.timeStamp;
				} else {
					nullcounter++;
					if (nullcounter >= 10) {
						break;
					}
					i = iplImg.sourcePosition;
				}

				// A locale whose decimal separator is a comma makes parseDouble throw, and the
				// catch then truncates to an int instead.
				double per = processingFrame * 100.0 / totalVideoTime;

				try {
					String f = String.format("%.1f", per);
					per = Double.parseDouble(f);
				} catch (Exception e) {
					per = (int) per;
				}

				AppFlags.vidProcess = 0;
				inc = (int) per;

				// The shown progress only rises; a lower recomputed value is ignored.
				if (prevProgress <= inc) {
					AppFlags.progressVal = inc;
					prevProgress = inc;
				}

				// Every 50th item, while both the shown and computed progress are below 8, the
				// shown value is raised by one. This lets it run ahead of the real percentage up
				// to 8.
				progressTemp++;
				if(progressTemp==50)
				{

					if (prevProgress < 8 && inc < 8) {
						prevProgress += 1;
						inc = prevProgress;
						AppFlags.progressVal = prevProgress;

					}

					progressTemp=0;
				}
			}

			catch (InterruptedException e)

			{
				e.printStackTrace();
				System.gc();
			} catch (FrameRecorder.Exception e) {
				// record may throw before the normal release, so the image is freed here.
				if (iplImg.iplImage != null) {
					iplImg.iplImage.release();
				}

				e.printStackTrace();
				System.gc();
			} catch (Exception e) {

				System.gc();
			}

			finally {
				if (inc % 10 == 0) {
					System.gc();
				}
			}
		}

		System.gc();

		try {
			// Copies the source's own sound for the trimmed span from a separate grabber opened on
			// the input video.
			if (isOrignalSound) {
				if (!AppFlags.isVideoDeleteConversionProgress)
				{
					FFmpegFrameGrabber sound = new FFmpegFrameGrabber(
							inputVideoFile);
					try {
						sound.start();
					} catch (FrameGrabber.Exception e1) {

						e1.printStackTrace();
					}
					try {
						if (min > 0) {
							sound.setTimestamp(min);
						}
					} catch (FrameGrabber.Exception e) {
					}

					// du is the source time the recorded video covers, plus the seek start. For
					// example, at speed 2.0 with 5,000,000 µs recorded and min 2 s, du is
					// 10,000,000 + 2,000,000 = 12,000,000 µs, which is max. Audio frames are
					// recorded unchanged, so that span is 10 s of sound.
					long du;
					if (val < 0) {
						du = (long) (
								(recorder.getTimestamp() / (speed * -1.0)) + sound
										.getTimestamp());
					} else {
						du = (long) ((recorder.getTimestamp() * speed) + sound
								.getTimestamp());
					}
					long duration = sound.getLengthInTime();

					Log.e("sound grabber11", "sound " + sound.getTimestamp()
							+ "  " + (du) + "   " + duration);
					while (sound.getTimestamp() <= du
							&& sound.getTimestamp() < duration) {

						try {
							if (!AppFlags.isVideoDeleteConversionProgress) {
								Frame frame = sound.grabFrame();
								// Only frames without an image are audio and get recorded;
								// vidProcess 1 marks the audio stage.
								if (frame.image == null) {
									recorder.record(frame);
									AppFlags.vidProcess = 1;
									Log.e("sound grabber valuee",
											"sound " + sound.getTimestamp()
													+ "  " + (du) + "   "
													+ duration);

								}
							} else {
								break;
							}
						} catch (FrameGrabber.Exception e) {
							break;
						} catch (Exception e) {

							break;
						}
					}
					try {
						sound.stop();
						sound.release();
					} catch (FrameGrabber.Exception e) {

						e.printStackTrace();
					} catch (Exception e) {

					}

				}
			}
		} catch (Exception e) {

		}
		// Loops the music track, reopening it each pass, until the audio written reaches the
		// recorded video length, or until a pass adds none (a position past the track's end). For
		// example, 30 s of video with a 12 s track takes three passes.
		if (inputAudioFile != null) {
			try {
				// i sums the µs of music written by earlier passes, akttime is the start offset
				// reached by the skip, currentduration is the video length, and totaltime is the
				// track length.
				long i = 0;
				long currentduration = 0;
				long akttime = 0;
				long totaltime = 0;
				boolean firstPass = true;
				do {
					if (inputAudioFile != null) {
						try {
							if (soundGrabber != null) {
								soundGrabber.stop();
								soundGrabber.release();
								soundGrabber = null;
								System.gc();
							}
						} catch (FrameGrabber.Exception e) {

						}
						// Reopening puts the track back at its beginning for each pass.
						prepareSoundGrabber();
					}
					Frame audioSample = null;
					// Skip the music up to the chosen start position
					if (musicPosition > 0) {
						long position = 0;
						int nullcountpos = 0;
						// Frames before the start position are read and discarded; more than 10
						// null grabs in a row end the skip.
						while (musicPosition * 1000 > position) {

							audioSample = soundGrabber.grabFrame();
							position = soundGrabber.getTimestamp();
							if (audioSample == null) {
								nullcountpos++;
								if (nullcountpos > 10) {
									break;
								}
							} else {
								nullcountpos = 0;
							}
						}
						akttime = position;
					}
					// Read once, before any music is recorded, so later passes compare against the
					// video length alone.
					if (firstPass) {
						currentduration = recorder.getTimestamp();
						totaltime = soundGrabber.getLengthInTime();
						firstPass = false;
					}
					int nullcount = 0;
					// Keeps recording while earlier passes plus this pass's progress past akttime
					// stay within the video length and the track has not ended.
					while (i + soundGrabber.getTimestamp() - akttime <= currentduration
							&& soundGrabber.getTimestamp() < totaltime

							&& !AppFlags.isVideoDeleteConversionProgress) {
						try {
							Frame frame = soundGrabber.grabFrame();
							// A null frame at the end of the track throws here and lands in the
							// generic catch, which ends the pass after three such failures.
							if (frame.image == null) {
								recorder.record(frame);
							}
						} catch (FrameRecorder.Exception e) {
							e.printStackTrace();
							releaseResource();
							break;
						} catch (FrameGrabber.Exception e) {

							e.printStackTrace();
							releaseResource();
							break;
						} catch (Exception e) {

							nullcount++;
							if (nullcount > 2) {
								break;
							}
						}
					}
					// For example, with 10 s of video, a 12 s track and musicPosition 4000, pass
					// one writes 8 s and i becomes 8 s. Pass two skips to 4 s again and writes
					// about 2 s more before the inner condition fails.
					i += soundGrabber.getTimestamp() - akttime;

				} while (i <= currentduration && soundGrabber.getTimestamp() > akttime);

			} catch (Exception e) {

				e.printStackTrace();
			}
		}
		// End Of The Audio
		try {
			// On cancel, removes the output file and its media store row, using the path
			// prepareRecorder stored in AppFlags.strname.
			if (AppFlags.isVideoDeleteConversionProgress) {
				deleteFileFromSDCard(AppFlags.strname);

			}
		} catch (Exception e) {
		}

		if (AppFlags.isVideoDeleteConversionProgress) {
			// Frees native images still waiting in the queue after a cancel.
			iplBuffer.releaseQueue();
		}
		AppFlags.isVideoConversionProgress = false;
		try {
			scanMediaCard();

		} catch (Exception e) {

		}

		String text = "Export Successful";
		if (AppFlags.isVideoDeleteConversionProgress) {
			text = "Exporting video Cancel";
		}
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				this).setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle("Slow Fast Motion Video").setContentText(text);

		NotificationManager mNotifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Builds the notification and issues it.
		mNotifyMgr.notify(1, mBuilder.build());

		// Clear progress
		mBuilder.setContentText(text).setProgress(0, 0, false);
		mBuilder.setAutoCancel(true);

		// Tapping the notification opens ActivityMyCreations with ActivityMainLauncher as its
		// parent in the back stack.
		Intent resultIntent = new Intent(this, ActivityMyCreations.class);
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
		stackBuilder.addParentStack(ActivityMainLauncher.class);
		stackBuilder.addNextIntent(resultIntent);
		PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0,
				PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder.setContentIntent(resultPendingIntent);
		mNotifyMgr.notify(1, mBuilder.build());
		mNotifyMgr.cancel(1);
		// Stops the recorder, which finishes the mp4, so the scan after it indexes the completed
		// file.
		releaseResource();

		try {
			scanMediaCard();

		} catch (Exception e) {

		}
	};

	/**
	 * A failed start is only printed; callers then use whatever soundGrabber holds.
	 */
	private void prepareSoundGrabber() {
		try {
			soundGrabber = new FFmpegFrameGrabber(inputAudioFile);
			soundGrabber.start();

		} catch (FrameGrabber.Exception e) {

			e.printStackTrace();
		}
	}

	/**
	 * Chooses the folder by speed: below 1 goes to SlowMotion, which includes every negative
	 * speed, above 1 to FastMotion, and exactly 1 to NormalMotion. It gets the unrounded maxSpeed,
	 * so 1.04 lands in FastMotion while the timestamps use 1.0.
	 */
	private void prepareRecorder(double val) {

		FFmpegFrameGrabber grab = null;
		String f = Environment.getExternalStorageDirectory().getAbsolutePath()
				+ "/CE_SlowFastMotion";
		dir = new File(f);
		if (dir.exists() == false) {
			dir.mkdirs();
		}
		if (val < 1) {
			f = Environment.getExternalStorageDirectory().getAbsolutePath()
					+ "/CE_SlowFastMotion/SlowMotion";
			dir = new File(f);
			if (dir.exists() == false) {
				dir.mkdirs();
			}
		} else if (val > 1) {
			f = Environment.getExternalStorageDirectory().getAbsolutePath()
					+ "/CE_SlowFastMotion/FastMotion";
			dir = new File(f);
			if (dir.exists() == false) {
				dir.mkdirs();
			}
		} else {
			f = Environment.getExternalStorageDirectory().getAbsolutePath()
					+ "/CE_SlowFastMotion/NormalMotion";
			dir = new File(f);
			if (dir.exists() == false) {
				dir.mkdirs();
			}
		}
		// Named by the current time in milliseconds; stored in AppFlags.strname so a cancel can
		// delete it.
		outputVideoFile = dir.getAbsolutePath() + "/CE_Video_"
				+ System.currentTimeMillis() + ".mp4";
		AppFlags.strname = outputVideoFile;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			try {
				MediaMetadataRetriever retriever = new MediaMetadataRetriever();
				retriever.setDataSource(inputVideoFile);
				String rotation = retriever
						.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
				retriever.release();
				orientation = Short.parseShort(rotation);
			} catch (Exception e) {
			}
		}

		try {

			ToIplImage grabberConverter = new ToIplImage();
			grab = new FFmpegFrameGrabber(inputVideoFile);
			grab.start();
			IplImage img = grabberConverter.convert(grab.grab());
			// Skips audio frames, which convert to null, until the first video frame gives the
			// output size. A source with no video frame ends at the end of the file.
			while (img == null) {
				Frame frame = grab.grab();
				if (frame == null) {
					break;
				}
				img = grabberConverter.convert(frame);
			}
			// With no video frame, tmpImg stays null and reading its width throws into the catch
			// below, which cancels the export.
			IplImage tmpImg = img;
			if (img != null) {
				if (oldH != newH || oldW != newW) {
					IplImage imgTmp = IplImage.create(newW, newH,
							tmpImg.depth(), tmpImg.nChannels());

					opencv_imgproc.cvResize(tmpImg, imgTmp);
					tmpImg = imgTmp;
				}

			}
			imageWidth = tmpImg.width();
			imageHeight = tmpImg.height();
			// Only the resized copy created here is released; img came from the converter.
			if (tmpImg != img) {
				tmpImg.release();
			}

			// Rotated videos are recorded with swapped dimensions
			if (orientation == 0 || orientation == 180) {
				if (inputAudioFile == null) {
					// Audio channels come from the music track when one is given, otherwise from
					// the source video.
					recorder = new FFmpegFrameRecorder(outputVideoFile,
							imageWidth, imageHeight, grab.getAudioChannels());
				} else {
					recorder = new FFmpegFrameRecorder(outputVideoFile,
							imageWidth, imageHeight,
							soundGrabber.getAudioChannels());
				}
			} else {
				if (inputAudioFile == null) {
					recorder = new FFmpegFrameRecorder(outputVideoFile,
							imageHeight, imageWidth, grab.getAudioChannels());
				} else {
					recorder = new FFmpegFrameRecorder(outputVideoFile,
							imageHeight, imageWidth,
							soundGrabber.getAudioChannels());
				}
			}

			FFmpegLogCallback.set();
			// Output is MPEG-4 video in an mp4 container at 3,000,000 bit/s and 30 frames per
			// second.
			recorder.setVideoCodec(avcodec.AV_CODEC_ID_MPEG4);
			recorder.setFormat("mp4");
			recorder.setVideoBitrate(3000000);
			recorder.setFrameRate(30);
			recorder.start();

		} catch (Exception e) {
			e.printStackTrace();
			// Nothing can be recorded, so the export stops the way a cancel does.
			AppFlags.isVideoDeleteConversionProgress = true;
		}

		finally {
			try {
				grab.stop();
				grab.release();
			} catch (FrameGrabber.Exception e) {

				e.printStackTrace();
			}

		}
	}
	/**
	 * progressTemp counts items since the last early-progress bump, and prevProgress is the
	 * highest progress published.
	 */
	int progressTemp=0;
	int prevProgress = 0;
	IPLBuffer iplBuffer;
	Thread grabberThread;

	/**
	 * A bounded blocking queue between the ImageGrabber thread and the service thread: put blocks
	 * when 12 items wait, and get blocks while the queue is empty.
	 */
	private class IPLBuffer {

		protected static final int BUFFER_SIZE = 12;
		private ArrayBlockingQueue<IplImageWithInfo> queue = new ArrayBlockingQueue<IplImageWithInfo>(
				BUFFER_SIZE);

		public void put(IplImageWithInfo iplImageInfo)
				throws InterruptedException {
			queue.put(iplImageInfo);
		}

		public IplImageWithInfo get() throws InterruptedException {
			return queue.take();
		}

		/**
		 * Drains only as many items as are present when called, releasing each native image.
		 */
		public void releaseQueue() {
			int size = queue.size();
			for (short i = 0; i < size; i++) {

				try {
					IplImageWithInfo img = queue.take();

					if (img.iplImage != null) {
						img.iplImage.release();
					}
				} catch (InterruptedException e) {

					e.printStackTrace();
				}
			}

		}
	}

	/**
	 * timeStamp is the rescaled output time in µs, and sourcePosition is the source time the
	 * consumer uses to advance its loop.
	 */
	private class IplImageWithInfo {
		IplImage iplImage;
		long timeStamp, sourcePosition;

		public IplImageWithInfo(IplImage iplImage, long timeStamp,
				long sourcePosition) {
			this.iplImage = iplImage;
			this.timeStamp = timeStamp;
			this.sourcePosition = sourcePosition;
		}

	}

	/**
	 * Source frame size from the probe and the target size after scaling; all stay 0 when the
	 * probe found no frame.
	 */
	int oldH = 0, oldW = 0, newH = 0, newW = 0;
	/**
	 * When true, the source video's own sound is copied after the frames.
	 */
	boolean isOrignalSound = false;

	/**
	 * Runs on its own thread and owns its own grabber: it seeks to min, decodes until the source
	 * time reaches max, and queues each frame with its speed-scaled timestamp. Null items report a
	 * missing frame together with the current source position.
	 */
	private class ImageGrabber implements Runnable {
		IPLBuffer iplBuffer;

		public ImageGrabber(IPLBuffer iplBuffer) {
			this.iplBuffer = iplBuffer;
		}

		public void run() {

			long prevTimeStamp = 0;
			long timestampImg = 0;
			IplImage resizeImage = null;
			ToIplImage imageGrabberConverter = new ToIplImage();
			int nullcounter = 0;
			prepareImageGrabber();
			try {
				Thread.sleep(40);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}

			try {
				long starttime = min;
				if (starttime > 0) {
					imageGrabber.setTimestamp(starttime);
				}
			} catch (FrameGrabber.Exception e) {

			} catch (Exception e) {

			}
			long startTime = min;
			long endTime = max;
			// Rounded the same way as in onHandleIntent, so the frame timestamps agree with
			// totalVideoTime.
			double roundedSpeed = maxSpeed;
			{
				try {
					String f = String.format(Locale.US, "%.1f", roundedSpeed);
					roundedSpeed = Double.parseDouble(f);
				} catch (Exception e) {
					roundedSpeed = (int) roundedSpeed;
				}
			}
			for (long i = startTime; i < endTime
					&& !AppFlags.isVideoDeleteConversionProgress;) {
				// put IplImage in buffer

				Frame frame = null;
				try {

					// A failed grab is retried once; a second failure goes to the outer catch,
					// which queues the end item.
					try {
						frame = imageGrabber.grab();
					} catch (FrameGrabber.Exception e) {

						frame = imageGrabber.grab();
					}
					// Frames with audio channels are skipped without queuing anything, so i only
					// advances on video frames.
					if (frame != null && frame.audioChannels < 1) {
						IplImage img = imageGrabberConverter.convert(frame);

						if (img != null) {
							if (oldH != newH || oldW != newW) {
								resizeImage = IplImage.create(newW,
										newH, img.depth(), img.nChannels());

								opencv_imgproc.cvResize(img, resizeImage);
								img = resizeImage;
							}

						}
						timestampImg = imageGrabber.getTimestamp();
						i = timestampImg;
						// Rescale the timestamp by the playback speed
						if (roundedSpeed < 0) {
							timestampImg = (long) ((timestampImg - startTime) * (-roundedSpeed));
						} else {
							timestampImg = (long) ((timestampImg - startTime) / roundedSpeed);
						}

						if (timestampImg < 0) {
							timestampImg = 0;
						}
						if (img != null) {
							nullcounter = 0;
							IplImage tempImg = IplImage.create(
									img.height(), img.width(), img.depth(),
									img.nChannels());
							// Transposing and then flipping around the vertical axis turns the
							// frame 90° clockwise, while orientation 270 flips around the
							// horizontal axis for 90° counter-clockwise.
							opencv_core.cvTranspose(img, tempImg);
							if (orientation == 270) {
								opencv_core.cvFlip(tempImg, tempImg, 0);
							} else {
								opencv_core.cvFlip(tempImg, tempImg, 1);
							}
							if (orientation == 0 || orientation == 180) {
								IplImage image1 = IplImage.create(
										tempImg.height(), tempImg.width(),
										tempImg.depth(), tempImg.nChannels());
								// For 0, the second transpose with a horizontal-axis flip undoes
								// the first turn. For 180, a second clockwise turn gives 180° in
								// total.
								opencv_core.cvTranspose(tempImg, image1);
								if (orientation == 180) {
									opencv_core.cvFlip(image1, image1, 1);
								} else {
									opencv_core.cvFlip(image1, image1, 0);
								}
								iplBuffer
										.put(new IplImageWithInfo(
												image1,
												prevTimeStamp
														+ timestampImg, i));
								// The intermediate copy is freed here, while image1 passes to the
								// consumer.
								tempImg.release();
							} else {

								iplBuffer.put(new IplImageWithInfo(tempImg,
										prevTimeStamp
												+ timestampImg, i));

							}
							// The resized copy has already been copied by the transpose, so it can
							// be freed after queuing.
							if (resizeImage != null) {
								try {
									resizeImage.release();
								} catch (Exception e2) {
								}
							}

						} else {

							// A null item keeps the consumer's position and null count in step;
							// after 10 in a row both threads stop.
							nullcounter++;
							iplBuffer.put(new IplImageWithInfo(null, 0, i));
							if (nullcounter >= 10) {
								break;
							}
						}

					} else {

						// At the end of the file grab returns null; ten nulls in a row end both
						// loops, even if max lies beyond the file's end.
						if (frame == null) {
							nullcounter++;
							iplBuffer.put(new IplImageWithInfo(null, 0, i));
							if (nullcounter >= 10) {
								break;
							}
						}
					}
				} catch (FrameGrabber.Exception e) {
					e.printStackTrace();
					// An item at the end position ends the consumer's loop, which then finishes
					// the export.
					try {
						iplBuffer.put(new IplImageWithInfo(null, 0, endTime));
					} catch (InterruptedException e1) {
					}
					break;
				} catch (InterruptedException e) {
					// An interrupted put is only printed, and decoding continues.
					e.printStackTrace();
				}

			}
			try {
				imageGrabber.stop();
				imageGrabber.release();
			} catch (FrameGrabber.Exception e) {
				e.printStackTrace();
			}
			System.gc();
		}

	}

	/**
	 * Gives the producer thread a grabber separate from the ones used for probing, the recorder
	 * setup and the audio.
	 */
	private void prepareImageGrabber() {
		try {
			imageGrabber = new FFmpegFrameGrabber(inputVideoFile);
			imageGrabber.start();
		} catch (FrameGrabber.Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Releases the wake lock, stops the music grabber and then the recorder, and resets the shared
	 * flags, cancel included. It is called at the end of an export or after an audio failure.
	 */
	private void releaseResource() {
		try {
			if (mWakeLock.isHeld()) {
				mWakeLock.release();
			}

			if (inputAudioFile != null) {
				if (soundGrabber != null) {
					soundGrabber.stop();
					soundGrabber.release();
				}
			}
			System.gc();
			if (recorder != null) {
				try {
					recorder.stop();
					recorder.release();
				} catch (FrameRecorder.Exception e) {
				}
			}
		} catch (FrameGrabber.Exception e) {
		}
		AppFlags.isVideoConversionProgress = false;
		AppFlags.isVideoDeleteConversionProgress = false;
		AppFlags.frameValue = 24;
		AppFlags.vidProcess = 0;
	}

	/**
	 * Asks the media scanner to index the output; when the scan completes, the in-progress flag is
	 * cleared again.
	 */
	private void scanMediaCard() {

		try {
			MediaScannerConnection.scanFile(getApplicationContext(),
					new String[] { outputVideoFile }, null,
					new MediaScannerConnection.OnScanCompletedListener() {

						@Override
						public void onScanCompleted(String path, Uri uri) {
							AppFlags.isVideoConversionProgress = false;
						}
					});

		} catch (Exception e) {
		}

	}

	public static void serviceClose() {

		instance.stopSelf();
	}

	/**
	 * Removes the media store row whose data path matches, deletes the file, then rescans the path
	 * from a new thread with a completion callback that does nothing.
	 */
	private void deleteFileFromSDCard(final String filePath) {
		ContentResolver contentResolver = getContentResolver();
		contentResolver.delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
				MediaStore.Video.Media.DATA + "=?", new String[] { filePath });

		// delete file from the file system
		File f = new File(filePath);
		if (f != null) {
			if (f.exists()) {
				f.delete();
			}
		}

		new Thread(new Runnable() {
			public void run() {
				MediaScannerConnection.scanFile(getApplicationContext(),
						new String[] { filePath }, null,
						new MediaScannerConnection.OnScanCompletedListener() {
							public void onScanCompleted(String path, Uri uri) {

							}
						});
			}
		}).start();
	}

}
