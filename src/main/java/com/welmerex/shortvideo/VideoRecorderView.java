/*
 * Shows a camera preview on the surface and records takes to MP4 files in the app's short-video
 * folder. Surface callbacks open a camera when the surface appears and release the recorder, then
 * the camera, when it goes. startRecord lends the camera to a MediaRecorder and posts a 100 ms
 * tick on the main-thread handler; each tick counts a tenth of a second and stops the take at the
 * limit. endRecord, cancelRecord and changeCamera stop through stopRecorder, which first cancels
 * the tick, and the listener is told of each change.
 */
package com.welmerex.shortvideo;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.welmerex.gaea.client.util.DrawableUtil;
import com.welmerex.gaea.client.util.Log;
import com.welmerex.gaea.client.util.ResourceUtils;
import com.welmerex.gaea.client.util.Utils;

import java.io.File;

/**
 * A camera preview that records a take with MediaRecorder to a file. timeCount counts tenths of
 * a second while recording; a take ends by itself at recordMaxTime seconds.
 */
public class VideoRecorderView extends SurfaceView implements SurfaceHolder.Callback {
	public static int recordMinTime = 3;
	/**
	 * Limit in seconds; the tick compares timeCount to ten times this value, so 10 ends the take
	 * on the 100th tick.
	 */
	public static int recordMaxTime = 10;
	/**
	 * Tenths of a second since the take started. startRecord and deleteRecord reset it to 0, and
	 * recordSuccess gets timeCount / 10, so 57 tenths reports 5 seconds.
	 */
	public int timeCount;
	public boolean isLightOn = false;
	public String thumbnail;
	private String videoFile_;
	private Camera camera_;
	/**
	 * -1 means no camera has opened yet, and surfaceCreated then uses the back index, or 0 when
	 * that index is negative. After a successful open it holds the id, so a recreated surface
	 * reopens the same camera.
	 */
	private int cameraId_ = -1;
	private MediaRecorder recorder_;
	private RecorderListener listener_;
	/**
	 * Reschedules itself only while under the limit. At the limit it calls endRecord and posts
	 * nothing more.
	 */
	private final Runnable tick_ = new Runnable() {
		public void run() {
			timeCount++;
			if (listener_ != null) {
				// The listener gets the limit and the elapsed time, both in tenths, e.g. (100,
				// 37).
				listener_.recording(recordMaxTime * 10, timeCount);
			}
			if (timeCount >= recordMaxTime * 10) {
				endRecord();
			} else {
				ResourceUtils.getHandler().postDelayed(this, 100);
			}
		}
	};

	public interface RecorderListener {
		void recordInit();
		void recordStart();
		void recording(int maxtime, int nowtime);
		void recordStop();
		void recordSuccess(String videoFile, int totalTime);
		void recordCancel();
		void videoStart();
		void videoStop();
	}

	public VideoRecorderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getHolder().addCallback(this);
	}

	public void setRecorderListener(RecorderListener listener) {
		listener_ = listener;
	}

	public void surfaceCreated(SurfaceHolder holder) {
		openCamera(cameraId_ == -1 ? Math.max(VideoRecordActivity.backIndex, 0) : cameraId_);
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		// The recorder goes first because releaseRecorder locks the camera it borrowed back, which
		// needs the camera still open.
		releaseRecorder();
		releaseCamera();
	}

	private void openCamera(int id) {
		// Drops any held camera first, so only one camera is held at a time.
		releaseCamera();
		try {
			camera_ = Camera.open(id);
			cameraId_ = id;
			// Rotates the preview 90 degrees for portrait, matching the recorder's orientation
			// hint.
			camera_.setDisplayOrientation(90);
			camera_.setPreviewDisplay(getHolder());
			camera_.startPreview();
			if (listener_ != null) {
				listener_.videoStart();
			}
		} catch (Exception e) {
			// Any failure is only logged; the listener then gets no videoStart.
			Log.e(e.getMessage());
		}
	}

	private void releaseCamera() {
		if (camera_ != null) {
			camera_.stopPreview();
			camera_.release();
			camera_ = null;
			// The torch goes off with the camera, so the flag is reset to keep changeLight's
			// toggle in step.
			isLightOn = false;
			if (listener_ != null) {
				listener_.videoStop();
			}
		}
	}

	public void startRecord() {
		// A second start while a take is running is ignored.
		if (recorder_ != null) {
			return;
		}
		if (camera_ == null) {
			openCamera(Math.max(cameraId_, 0));
		}
		// The file is named by epoch milliseconds, so each take gets a new name in the same
		// folder.
		videoFile_ = Utils.getSysDirectory("data/shortvideo") + "/" + System.currentTimeMillis() + ".mp4";
		try {
			recorder_ = new MediaRecorder();
			if (camera_ != null) {
				// unlock lets MediaRecorder use the camera; releaseRecorder locks it back.
				camera_.unlock();
				recorder_.setCamera(camera_);
			}
			// MediaRecorder needs this order: sources, output format, encoders, output file, then
			// prepare and start. Any other order throws IllegalStateException.
			recorder_.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
			recorder_.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			recorder_.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			recorder_.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			recorder_.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
			recorder_.setOrientationHint(90);
			recorder_.setOutputFile(videoFile_);
			recorder_.setPreviewDisplay(getHolder().getSurface());
			recorder_.prepare();
			recorder_.start();
		} catch (Exception e) {
			Log.e(e.getMessage());
			// A failed setup frees the recorder so the guard above does not block a later start.
			// No tick runs and no recordStart is sent.
			releaseRecorder();
			return;
		}
		timeCount = 0;
		if (listener_ != null) {
			listener_.recordStart();
		}
		ResourceUtils.getHandler().postDelayed(tick_, 100);
	}

	private boolean stopRecorder() {
		// The tick is cancelled before anything else, even with no recorder, so a pending tick
		// cannot end a take later.
		ResourceUtils.getHandler().removeCallbacks(tick_);
		if (recorder_ == null) {
			return false;
		}
		try {
			// stop throws when the take holds no valid data, such as a very short one. The error
			// is logged and the recorder is still released.
			recorder_.stop();
		} catch (RuntimeException e) {
			Log.e(e.getMessage());
		}
		releaseRecorder();
		if (listener_ != null) {
			listener_.recordStop();
		}
		// false tells endRecord there was no take to keep.
		return true;
	}

	private void releaseRecorder() {
		if (recorder_ != null) {
			recorder_.release();
			recorder_ = null;
			if (camera_ != null) {
				camera_.lock();
			}
		}
	}

	/** Ends the take and keeps it, with a thumbnail beside it. */
	public void endRecord() {
		if (!stopRecorder()) {
			return;
		}
		Bitmap frame = ThumbnailUtils.createVideoThumbnail(videoFile_, MediaStore.Images.Thumbnails.MINI_KIND);
		if (frame != null) {
			// The JPEG takes the video's base name, so 1700.mp4 gets 1700.jpg beside it, saved at
			// quality 80.
			thumbnail = videoFile_.substring(0, videoFile_.lastIndexOf('.')) + ".jpg";
			DrawableUtil.saveBitmap(frame, thumbnail, 80);
		}
		if (listener_ != null) {
			listener_.recordSuccess(videoFile_, timeCount / 10);
		}
	}

	/** Ends the take and drops it. */
	public void cancelRecord() {
		// Runs whether or not a take was in progress, then removes the files the last take left.
		stopRecorder();
		deleteRecord();
		if (listener_ != null) {
			listener_.recordCancel();
		}
	}

	/** Drops the take's files. */
	public void deleteRecord() {
		if (videoFile_ != null) {
			new File(videoFile_).delete();
		}
		if (thumbnail != null) {
			new File(thumbnail).delete();
		}
		videoFile_ = null;
		thumbnail = null;
		timeCount = 0;
		if (listener_ != null) {
			// recordInit tells the listener the view is back in its empty state.
			listener_.recordInit();
		}
	}

	/** Switches between the front and the back camera. */
	public void changeCamera() {
		stopRecorder();
		// From the front camera it goes to the back; from anything else, -1 included, it goes to
		// the front. A negative target leaves the current camera open.
		int id = cameraId_ == VideoRecordActivity.frontIndex ? VideoRecordActivity.backIndex
				: VideoRecordActivity.frontIndex;
		if (id >= 0) {
			openCamera(id);
		}
	}

	/** Turns the torch on or off. */
	public void changeLight() {
		if (camera_ == null) {
			return;
		}
		try {
			Camera.Parameters parameters = camera_.getParameters();
			// The flag flips only after setParameters succeeds, so a camera that rejects torch
			// mode keeps its state.
			parameters.setFlashMode(isLightOn ? Camera.Parameters.FLASH_MODE_OFF : Camera.Parameters.FLASH_MODE_TORCH);
			camera_.setParameters(parameters);
			isLightOn = !isLightOn;
		} catch (RuntimeException e) {
			Log.e(e.getMessage());
		}
	}
}
