/*
 * Builds test media with JavaCV and FFmpeg and reads back what an export wrote. video records
 * frames at 30 fps whose pixels change every frame, each followed by 1/30 s of a 440 Hz tone.
 * music records one block of tone and no video. probe decodes a whole file and reports its size
 * and the last timestamp of each stream.
 */
package com.cylevio.SlowmotionVideoEditor.FastSlowmotionVideo;

import org.bytedeco.ffmpeg.global.avcodec;
import org.bytedeco.javacv.FFmpegFrameGrabber;
import org.bytedeco.javacv.FFmpegFrameRecorder;
import org.bytedeco.javacv.Frame;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ShortBuffer;

/** Makes small source clips with JavaCV and reads back what an export wrote. */
final class Clips {

	static final int RATE = 44100;

	/** A 30 fps mp4 of the given size and length with a mono sine tone. */
	static File video(File file, int width, int height, double seconds) throws Exception {
		// The last argument is the audio channel count; the clips are mono.
		FFmpegFrameRecorder recorder = new FFmpegFrameRecorder(file, width, height, 1);
		recorder.setFormat("mp4");
		recorder.setVideoCodec(avcodec.AV_CODEC_ID_MPEG4);
		recorder.setFrameRate(30);
		recorder.setSampleRate(RATE);
		recorder.start();
		Frame frame = new Frame(width, height, Frame.DEPTH_UBYTE, 3);
		// The frame count is seconds times 30: 2 s gives 60 frames and 0.5 s gives 15.
		for (int i = 0; i < seconds * 30; i++) {
			ByteBuffer pixels = (ByteBuffer) frame.image[0];
			for (int p = 0; p < pixels.capacity(); p++) {
				// Every byte shifts by 8 per frame, wrapping as a byte, so no two neighbouring
				// frames are the same.
				pixels.put(p, (byte) (p + i * 8));
			}
			recorder.record(frame);
			// 44100 / 30 = 1470 samples per frame. The offset i * 1470 continues the sine across
			// frames without a jump.
			recorder.recordSamples(RATE, 1, tone(RATE / 30, i * (RATE / 30)));
		}
		recorder.stop();
		recorder.release();
		return file;
	}

	/** An audio-only m4a of the given length. */
	static File music(File file, double seconds) throws Exception {
		FFmpegFrameRecorder recorder = new FFmpegFrameRecorder(file, 1);
		recorder.setFormat("mp4");
		recorder.setSampleRate(RATE);
		recorder.start();
		recorder.recordSamples(RATE, 1, tone((int) (seconds * RATE), 0));
		recorder.stop();
		recorder.release();
		return file;
	}

	private static ShortBuffer tone(int count, int offset) {
		short[] samples = new short[count];
		for (int s = 0; s < count; s++) {
			// An amplitude of 8000 keeps every sample well inside the short range.
			samples[s] = (short) (8000 * Math.sin(2 * Math.PI * 440 * (offset + s) / RATE));
		}
		return ShortBuffer.wrap(samples);
	}

	/** Width, height, video length in ms and audio length in ms of a written file. */
	static long[] probe(String path) throws Exception {
		FFmpegFrameGrabber grabber = new FFmpegFrameGrabber(path);
		grabber.start();
		long videoEnd = 0, audioEnd = 0;
		Frame frame;
		// Each frame keeps its start timestamp in microseconds, so the reported lengths are the
		// start of the last frame, about one frame less than the full length. The tests allow 150
		// ms for this.
		while ((frame = grabber.grabFrame()) != null) {
			if (frame.image != null) {
				videoEnd = frame.timestamp;
			} else if (frame.samples != null) {
				audioEnd = frame.timestamp;
			}
		}
		// Divided by 1000 to give milliseconds. audioEnd stays 0 for a file with no audio frames.
		long[] result = { grabber.getImageWidth(), grabber.getImageHeight(), videoEnd / 1000,
				audioEnd / 1000 };
		grabber.stop();
		grabber.release();
		return result;
	}
}
