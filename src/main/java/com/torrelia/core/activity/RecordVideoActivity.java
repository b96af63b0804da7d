/*
 * Records a clip from the back camera while the record button is held down, showing elapsed time
 * and progress segments. onCreate binds the views and registers for surface callbacks. When the
 * surface is created, the camera is opened and configured and a MediaRecorder is prepared. Touch
 * events post delayed start and pause messages to mHandler, which starts recording with a timer
 * thread or stops it and enables the retry and ok buttons. The camera, mediaRecorder, isRecord,
 * isPreview and the touch timestamps are shared state that every step checks and resets.
 */
package com.torrelia.core.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrelia.core.utils.Bimp;
import com.torrelia.core.utils.MediaUtils;
import com.torrelia.core.utils.Utils;
import com.torrelia.core.view.RecordProgressView;
import com.torrelia.indergarten.core.R;

import java.io.IOException;
import java.util.List;

/**
 * 视频录制
 * */
public class RecordVideoActivity extends BaseTitleActivity implements
		SurfaceHolder.Callback, Camera.PreviewCallback {

	/**
	 * Read from the launching intent and passed on unchanged to BlogWriteActivity when the clip is
	 * accepted.
	 */
	private String roleType = null;
	private String blogType = null;
	/*** --记录UI控件 -- **/
	private ImageView recReBtn, recOkBtn;
	private ImageButton recdBtn;
	private SurfaceView recSV;
	private RecordProgressView recSeekBar;
	private TextView recTime;
	/*** --录制媒体控件 -- **/
	private boolean isPreview = false;
	private SurfaceHolder surfaceHolder;
	private Camera camera = null;
	/**
	 * Created by initMedia and set to null again after a failed prepare or start, after stopRecord
	 * and after releaseRes, so every user checks for null first.
	 */
	private MediaRecorder mediaRecorder;
	/*** --时间相关参数 -- **/
	private long firstTime = 0L, startPauseTime = 0L, totalTime = 0L;
	private Handler mHandler;
	private Runnable mTimeRunnable;
	private static final int RECMSG_START = 1;// 开始录制
	private static final int RECMSG_PAUSE = 2;// 暂停录制
	private static final int RECMSG_STOP = 3;// 结束录制
	private static final int MSG_UPDATE_TIME = 4;// 更新录制时间
	/**
	 * Becomes true only when mediaRecorder.start succeeds; the timer thread loops while it holds,
	 * so clearing it in stopRecord or releaseRes ends the thread.
	 */
	private boolean isRecord = false;

	@SuppressLint("HandlerLeak")
	private void initHander() {
		// Built in onCreate with no explicit looper, so messages are handled on the UI thread and
		// may update views even when sent from the timer thread.
		mHandler = new Handler() {
			@Override
			public void dispatchMessage(Message msg) {
				switch (msg.what) {
				case RECMSG_START:
					startRecord();
					// The timer and progress bar start only if startRecord really started the
					// recorder.
					if (isRecord) {
						initThread();
						threadTime.start();
						recSeekBar.setCurrentState(RecordProgressView.State.START);
					}
					break;
				case RECMSG_PAUSE:
					if (isRecord) {
						stopRecord();
					}
					// After stopRecord this is false, so the bar enters PAUSE and the press length
					// in totalTime is appended as a segment.
					if (!isRecord) {
						recSeekBar.setCurrentState(RecordProgressView.State.PAUSE);
						recSeekBar.putProgressList((int) totalTime);
					}
					break;
				case MSG_UPDATE_TIME:
					Bundle bundle = msg.getData();
					if (bundle != null) {
						long curTime = bundle.getLong("prostime");

						// The 10000 ms cap matches setMaxDuration in initMedia, so the label
						// freezes once the recorder limit is reached. After 3900 ms the ok and
						// retry buttons are enabled; for example, curTime 4200 enables them and
						// shows 00:04.
						if (curTime <= 10000L) {
							if (curTime > 3900L) {
								recOkBtn.setEnabled(true);
								recReBtn.setEnabled(true);
							}
							recTime.setText(DateFormat.format("mm:ss", curTime));
						}
					}
					break;
				case RECMSG_STOP:
					break;
				}
			}
		};
	}

	/**
	 * Rebuilt by initThread before each start, because a Thread object can be started only once.
	 */
	Thread threadTime = null;

	private void initThread() {
		threadTime = new Thread() {
			@Override
			public void run() {
				try {
					Message m;
					// Sends the time since firstTime every 500 ms. Because firstTime is taken at
					// touch down, this includes the 300 ms start delay; any exception, such as an
					// interrupt, ends the loop.
					while (isRecord) {
						long curTime = System.currentTimeMillis() - firstTime;
						m = new Message();
						Bundle bundle = new Bundle();
						bundle.putLong("prostime", curTime);
						m.setData(bundle);
						m.what = MSG_UPDATE_TIME;
						mHandler.sendMessage(m);
						sleep(500);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before the surface callback is added so that the first surfaceCreated opens the
		// camera; surfaceDestroyed clears it.
		flag = true;
		getWindow().setFormat(PixelFormat.TRANSLUCENT);// 设置背景透明
		initConetntView(R.layout.activity_record_video);
		setTitleShow(true, false);
		setTitleText(getString(R.string.tab_menu_record_video));
		roleType = this.getIntent().getStringExtra("role_type");
		blogType = this.getIntent().getStringExtra("Blog_Type");
		/*** --绑定UI组件 -- ***/
		recReBtn = (ImageView) findViewById(R.id.id_record_control_retry);
		recOkBtn = (ImageView) findViewById(R.id.id_record_control_ok);
		recdBtn = (ImageButton) findViewById(R.id.id_record_btn);
		recSV = (SurfaceView) findViewById(R.id.id_record_video_sv);
		recSeekBar = (RecordProgressView) findViewById(R.id.id_record_seekbar);
		recTime = (TextView) findViewById(R.id.id_record_time);
		recOkBtn.setEnabled(false);
		recReBtn.setEnabled(false);
		recOkBtn.setOnClickListener(recOkOnClickListener);
		recReBtn.setOnClickListener(recReOnClickListener);
		recdBtn.setOnTouchListener(recOnTouchListenner);
		/*** --设置获取surface回调的监听 -- ***/
		surfaceHolder = recSV.getHolder();
		surfaceHolder.addCallback(this);
		// Needed on older Android versions for a camera preview surface; newer versions ignore it.
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		initHander();
	}

	@Override
	protected void leftButtonOnClickListener(TextView leftButton) {
		// Frees the camera and recorder before the base class handles the back button.
		releaseRes();
		super.leftButtonOnClickListener(leftButton);
	}

	/**
	 * 录制按钮触屏摁下和抬起事件的轮询处理
	 * */
	private final View.OnTouchListener recOnTouchListenner = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// 触屏摁下。开始录制
				firstTime = System.currentTimeMillis();
				// Clearing pending messages keeps rapid presses from queuing duplicate starts or
				// pauses.
				mHandler.removeMessages(RECMSG_START);
				mHandler.removeMessages(RECMSG_PAUSE);
				// A press shorter than 300 ms is cancelled at ACTION_UP before recording ever
				// starts.
				mHandler.sendEmptyMessageDelayed(RECMSG_START, 300);
				break;
			case MotionEvent.ACTION_UP: // 触屏抬起。暂停录制
				mHandler.removeMessages(RECMSG_START);
				mHandler.removeMessages(RECMSG_PAUSE);
				startPauseTime = System.currentTimeMillis();
				// Example: down at 0 and up at 200 removes the pending start and posts a pause
				// after 10 ms; isRecord is still false, so nothing is stopped.
				if ((startPauseTime - firstTime) < 3000) {
					mHandler.sendEmptyMessageDelayed(RECMSG_PAUSE, 10);
				} else {
					mHandler.sendEmptyMessage(RECMSG_PAUSE);
				}
				v.performClick();
				break;
			}
			// Consuming every event makes sure this view also receives the ACTION_UP that pauses
			// recording.
			return true;
		}
	};

	/**
	 * 录制完成按钮的监听
	 * */
	private final View.OnClickListener recOkOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Static flag that is cleared after the writer is launched, so a later recording does
			// not open the writer again.
			if (Bimp.openWriterAfterRecord) {
				Bimp.selectedPaths.add(MediaUtils.getVideoDefaultPath());
				Intent intent = new Intent(RecordVideoActivity.this,
						BlogWriteActivity.class);
				intent.putExtra("Blog_Type", blogType);
				intent.putExtra("Blog_CType", 1);
				intent.putExtra("role_type", roleType);
				startActivity(intent);
				Bimp.openWriterAfterRecord = false;
			}
			// Always frees the camera and recorder and closes the screen, whether or not the
			// writer was opened.
			releaseRes();
			finish();
		}
	};
	/**
	 * 录制重置按钮的监听
	 * */
	private final View.OnClickListener recReOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// After stopRecord the camera is null, so this does nothing and initCamera opens a new
			// camera before initMedia prepares a fresh recorder.
			startPreview();
			recdBtn.setEnabled(true);
			recTime.setText(getString(R.string.text_time_zero));
			initCamera();
			initMedia();
			recSeekBar.clrProgressList();
			recReBtn.setEnabled(false);
			recOkBtn.setEnabled(false);
		}
	};

	private boolean flag = false;

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		this.surfaceHolder = holder;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// False after surfaceDestroyed, so a recreated surface does not reopen the camera.
		if (flag) {
			surfaceHolder = holder;
			initCamera();
			initMedia();
		}

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// A null or already released camera throws a RuntimeException here, which is ignored so
		// that cleanup still runs.
		try {
			surfaceHolder.removeCallback(this);
			camera.setPreviewCallback(null);
		} catch (RuntimeException e) {
		}
		// Losing the preview surface ends the screen: resources are freed and the activity
		// finishes.
		recSV = null;
		releaseRes();
		flag = false;
		finish();
	}

	/** 初始化摄像头 */
	@SuppressLint("NewApi")
	private void initCamera() {
		// Opens a camera only when none is held. On failure it shows a toast and returns with
		// camera null, so initMedia creates no recorder.
		if (camera == null && !isPreview) {
			try {
				camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK);
			} catch (Exception e) {
				base.toast("摄像头打开失败！");
				camera = null;
				e.printStackTrace();
				return;
			}
		}

		if (camera != null && !isPreview) {
			try {
				Camera.Parameters parameters = camera.getParameters();
				List<String> focusModes = parameters.getSupportedFocusModes();
				if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
					parameters
							.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
				}
				List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
				// Takes the first preview size whose height is between 321 and 480, for example
				// 640x480. If no listed size fits, the default stays; an empty list falls back to
				// 480x320.
				if (sizes.size() > 0) {
					for (Camera.Size s : sizes) {
						if (s.height < 481 && s.height > 320) {
							parameters.setPreviewSize(s.width, s.height);
							break;
						}
					}
				} else {
					parameters.setPreviewSize(480, 320);
				}
				List<Camera.Size> psizes = parameters.getSupportedPictureSizes();
				for (Camera.Size s : psizes) {
					if (s.height <= 640 && s.height >= 480 && s.width >= 480) {
						break;
					}
				}
				// 10 to 20 fps, in thousandths of a frame per second. setParameters rejects an
				// unsupported range, so only a listed one is set.
				for (int[] r : parameters.getSupportedPreviewFpsRange()) {
					if (r[0] >= 10000 && r[1] <= 20000) {
						parameters.setPreviewFpsRange(r[0], r[1]);
						break;
					}
				}
				// In portrait the preview is turned 90 degrees, because the sensor's natural
				// orientation is landscape.
				if (this.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
					parameters.set("orientation", "portrait");
					parameters.set("rotation", 90); // 镜头角度转90度（默认摄像头是横拍）
					camera.setDisplayOrientation(90);
				} else {// 如果是横屏
					parameters.set("orientation", "landscape");
					camera.setDisplayOrientation(0);
				}
				camera.setParameters(parameters);
				camera.setPreviewDisplay(surfaceHolder);
				camera.setPreviewCallback(this);
				camera.startPreview();
				camera.autoFocus(null);
				isPreview = true;
			} catch (IOException e) {
				camera.release();
				camera = null;
				isPreview = false;
				e.printStackTrace();
			}
			if (camera != null) {
				// Unlocking is required before MediaRecorder.setCamera can use this camera.
				camera.unlock();
			}
		}
	}

	/*** --初始化视频参数 --***/
	@SuppressLint("NewApi")
	private void initMedia() {
		String sdPath = MediaUtils.getVideoDefaultPath();
		// With no output path, no recorder is made, so startRecord does nothing.
		if (Utils.StringIsEmpty(sdPath)) {
			base.toast("请插入SD卡");
			return;
		}
		// The MediaRecorder setters follow the order it requires: sources, then output format,
		// then encoders and settings, with prepare last.
		if (camera != null) {
			mediaRecorder = new MediaRecorder();
			mediaRecorder.setCamera(camera);
			mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mediaRecorder
					.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
			mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			mediaRecorder.setAudioChannels(2);
			mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
			mediaRecorder.setVideoSize(640, 480);
			mediaRecorder.setVideoFrameRate(20);
			mediaRecorder.setVideoEncodingBitRate(1024 * 1024);
			mediaRecorder.setOrientationHint(90);
			mediaRecorder.setPreviewDisplay(surfaceHolder.getSurface());
			mediaRecorder.setOutputFile(sdPath);
			// Recording stops after 10 s or 5,120,000 bytes, whichever comes first.
			mediaRecorder.setMaxDuration(10000);
			mediaRecorder.setMaxFileSize(5120000L);
			// If prepare fails, the recorder is released and set to null, so a later start message
			// does nothing.
			try {
				mediaRecorder.prepare();
			} catch (IllegalStateException e1) {
				base.toast("初始化视频设备失败！");
				mediaRecorder.release();
				mediaRecorder = null;
				e1.printStackTrace();
			} catch (IOException e) {
				base.toast("打开SD卡失败!");
				mediaRecorder.release();
				mediaRecorder = null;
				e.printStackTrace();
			}
		}
	}

	/*** --开始录制 --***/
	private void startRecord() {
		if (mediaRecorder != null) {
			try {
				mediaRecorder.start();
				isRecord = true;
			} catch (Exception e) {
				// A failed start frees the recorder, and the handler then skips the timer.
				isRecord = false;
				mediaRecorder.release();
				mediaRecorder = null;
				e.printStackTrace();
			}
		}
	}

	/*** --停止录制 --***/
	private void stopRecord() {
		if (mediaRecorder != null) {
			mediaRecorder.setOnErrorListener(null);
			try {
				mediaRecorder.stop();
			} catch (RuntimeException e) {
				// A take of a few milliseconds holds no data, and stop throws; it is then too short.
				e.printStackTrace();
			}
			// The recorder is not reused; a new take needs retry, which runs initMedia again.
			mediaRecorder.reset();
			mediaRecorder.release();
			mediaRecorder = null;
			isRecord = false;
			mHandler.removeCallbacks(mTimeRunnable);
			// The camera is released after each take; retry reopens it.
			stopPreview();
			camera.release();
			camera = null;
			recdBtn.setEnabled(false);
			// Press length including the 300 ms start delay. For example, down at 0 and up at 2500
			// gives 2500, which is too short, so ok stays disabled.
			totalTime = startPauseTime - firstTime;
			if (totalTime <= 3000) {
				base.toast("录制时间太短!");
				recOkBtn.setEnabled(false);
			} else {
				recOkBtn.setEnabled(true);
			}
			recReBtn.setEnabled(true);
		}
	}

	/*** --释放录制资源 --***/
	private void releaseRes() {
		// Frees the recorder without stopping it. Each resource is set to null, so repeated calls
		// do nothing further.
		if (mediaRecorder != null) {
			mediaRecorder.setOnErrorListener(null);
			mediaRecorder.release();
			mediaRecorder = null;
			isRecord = false;
		}
		if (camera != null) {
			camera.release();
			camera = null;
		}
	}

	/*** --设置预览状态为true(预览) --***/
	private void startPreview() {
		// isPreview keeps start and stop from being repeated on the camera.
		if (!isPreview && camera != null) {
			isPreview = true;
			camera.startPreview();
		}
	}

	/*** --设置预览状态为false(关闭预览) --***/
	private void stopPreview() {
		if (isPreview && camera != null) {
			isPreview = false;
			camera.stopPreview();
		}
	}

	/**
	 * Registered as the preview callback in initCamera; frames are ignored.
	 */
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
	}

}
