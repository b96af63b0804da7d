/*
 * Records a voice note to MediaUtils.getVoiceDefaultPath while the button is held, then lets the
 * user play it back and send it. The recorder and the player each live in one field that is null
 * when idle. startRecord, stopRecord, startPlay and stopPlay set and clear those fields, and
 * onDestroy releases whatever is left. totalTime stays 0 until a take of at least MIN_TIME ends,
 * and sending checks it before handing the file to UploadService.
 */
package com.torrelia.core.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.format.DateFormat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.torrelia.core.application.MyApplication;
import com.torrelia.core.service.BlogService;
import com.torrelia.core.service.UploadService;
import com.torrelia.core.service.WebService;
import com.torrelia.core.utils.MediaUtils;
import com.torrelia.indergarten.core.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 语音博客：按住按钮录音，松开结束，可以回放，发送时交给UploadService上传
 */
public class RecordVoiceActivity extends BaseTitleActivity {
	private static final int MSG_UPDATE_TIME = 1;
	/** 最长录音时间（毫秒） */
	private static final int MAX_TIME = 60000;
	/** 最短录音时间（毫秒） */
	private static final long MIN_TIME = 1000L;

	private String blogType;
	private String path;
	private TextView recTime;
	private View recAnim;
	private TextView playBtn;
	private MediaRecorder mediaRecorder;
	private MediaPlayer mediaPlayer;
	/**
	 * startTime is the uptime when recording began; totalTime is the length of the last kept take,
	 * 0 when there is none.
	 */
	private long startTime = 0L, totalTime = 0L;

	@SuppressLint("HandlerLeak")
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_UPDATE_TIME) {
				// Shows the time elapsed since startTime; the message posts itself again every 500
				// ms until stopRecord or onDestroy removes it.
				recTime.setText(DateFormat.format("mm:ss", SystemClock.uptimeMillis() - startTime));
				sendEmptyMessageDelayed(MSG_UPDATE_TIME, 500);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initConetntView(R.layout.activity_record_voice);
		setTitleShow(true, true);
		setTitleText(getString(R.string.tab_menu_record_voice));
		setRightText(getString(R.string.submit));
		blogType = getIntent().getStringExtra("Blog_Type");
		path = MediaUtils.getVoiceDefaultPath();
		recTime = (TextView) findViewById(R.id.id_rec_voice_time);
		recAnim = findViewById(R.id.id_rec_voice_anim);
		playBtn = (TextView) findViewById(R.id.id_play_btn);
		playBtn.setEnabled(false);
		playBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mediaPlayer != null) {
					stopPlay();
				} else {
					startPlay();
				}
			}
		});
		findViewById(R.id.id_rec_voice_btn).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					startRecord();
				} else if (event.getAction() == MotionEvent.ACTION_UP
						|| event.getAction() == MotionEvent.ACTION_CANCEL) {
					stopRecord();
				}
				// Consuming ACTION_DOWN is needed for the view to receive the later UP or CANCEL
				// of the same touch.
				return true;
			}
		});
	}

	/*** --开始录音 --***/
	private void startRecord() {
		// An empty path means no storage was available.
		if (path.length() == 0) {
			base.toast("请插入SD卡");
			return;
		}
		// Any playback is stopped so the file is not read while it is overwritten.
		stopPlay();
		mediaRecorder = new MediaRecorder();
		try {
			mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mediaRecorder.setOutputFile(path);
			// The recorder stops writing after MAX_TIME milliseconds.
			mediaRecorder.setMaxDuration(MAX_TIME);
			mediaRecorder.prepare();
			mediaRecorder.start();
		} catch (IOException | RuntimeException e) {
			base.toast("录音失败！");
			// Released and nulled, so the finger-up that follows makes stopRecord return at once.
			mediaRecorder.release();
			mediaRecorder = null;
			return;
		}
		startTime = SystemClock.uptimeMillis();
		// Reset so an earlier take cannot be sent while this one runs or if it turns out too
		// short.
		totalTime = 0L;
		playBtn.setEnabled(false);
		recAnim.setVisibility(View.VISIBLE);
		mHandler.sendEmptyMessage(MSG_UPDATE_TIME);
	}

	/*** --结束录音 --***/
	private void stopRecord() {
		if (mediaRecorder == null) {
			return;
		}
		mHandler.removeMessages(MSG_UPDATE_TIME);
		recAnim.setVisibility(View.INVISIBLE);
		long time = SystemClock.uptimeMillis() - startTime;
		try {
			mediaRecorder.stop();
		} catch (RuntimeException e) {
			// 刚开始就结束时没有录到内容
			time = 0L;
		}
		mediaRecorder.release();
		mediaRecorder = null;
		// Example: a release after 800 ms gives 800 < 1000, so the take is dropped, totalTime
		// stays 0 and play stays disabled; a release after 2500 ms shows 00:02.
		if (time < MIN_TIME) {
			base.toast("录音时间太短!");
			recTime.setText(getString(R.string.text_time_zero));
			return;
		}
		totalTime = time;
		recTime.setText(DateFormat.format("mm:ss", totalTime));
		playBtn.setEnabled(true);
	}

	/*** --回放 --***/
	private void startPlay() {
		mediaPlayer = new MediaPlayer();
		try {
			mediaPlayer.setDataSource(path);
			mediaPlayer.prepare();
		} catch (IOException | RuntimeException e) {
			base.toast("播放失败！");
			// stopPlay releases the failed player and clears the field, so the next tap tries
			// again.
			stopPlay();
			return;
		}
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				stopPlay();
			}
		});
		mediaPlayer.start();
		playBtn.setSelected(true);
	}

	private void stopPlay() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		playBtn.setSelected(false);
	}

	/**
	 * 发送：上传录音，博客内容为空
	 */
	@Override
	protected void rightButtonOnClickListener(TextView rightButton) {
		// A totalTime of 0 means no kept recording.
		if (totalTime == 0L) {
			base.toast("请先录音");
			return;
		}
		if (MyApplication.isUpload) {
			base.toast("正在上传文件，请稍后再发");
			return;
		}
		// Playback is stopped so the file is not in use while it uploads.
		stopPlay();
		HashMap<String, String> map = new HashMap<String, String>(WebService.getParams(this));
		map.put("text", "");
		// The upload sends empty text with filetype "2", and UPLOAD_TYPE "1" where album photos
		// use "0".
		map.put("filetype", "2");
		ArrayList<String> files = new ArrayList<String>();
		files.add(path);
		Intent intent = new Intent(this, UploadService.class);
		intent.putExtra(UploadService.UPLOAD_URL, BlogService.getPublishUrl(blogType));
		intent.putExtra(UploadService.UPLOAD_PARAMS, map);
		intent.putStringArrayListExtra(UploadService.UPLOAD_FILEPATH, files);
		intent.putExtra(UploadService.UPLOAD_TYPE, "1");
		startService(intent);
		base.toast(getString(R.string.text_uploading));
		setResult(RESULT_OK);
		finish();
	}

	@Override
	protected void onDestroy() {
		// Pending timer messages are removed so the handler does not touch views after the screen
		// is gone.
		mHandler.removeMessages(MSG_UPDATE_TIME);
		if (mediaRecorder != null) {
			mediaRecorder.release();
			mediaRecorder = null;
		}
		stopPlay();
		super.onDestroy();
	}
}
