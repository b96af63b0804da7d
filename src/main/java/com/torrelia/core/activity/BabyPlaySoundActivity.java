/*
 * Plays an audio track from the entity passed as BABYPLAYSOUNDACTIVITY, with play/pause, a seek
 * bar, elapsed and total time, and a lyric line synced to the position. Lyrics are read once from
 * path + name + ".lrc" into two parallel lists of times and lines. The player prepares
 * asynchronously, and the prepared flag gates every player call. A runnable on the shared handler
 * refreshes the position every 500 ms until onDestroy removes it and releases the player.
 */
package com.torrelia.core.activity;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torrelia.core.entity.BabyGoodsDetailsEntity;
import com.torrelia.indergarten.core.R;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 播放声音：播放、暂停、进度条和时间，按时间显示 FileUtils.saveLrc 写下的歌词
 */
public class BabyPlaySoundActivity extends BaseTitleActivity {
	/**
	 * Matches [minutes:seconds] with an optional fractional part and captures the text after the
	 * bracket.
	 */
	private static final Pattern LRC_LINE = Pattern.compile("\\[(\\d+):(\\d+(?:\\.\\d+)?)\\](.*)");
	private MediaPlayer player;
	private Button playBtn;
	private SeekBar seekBar;
	private TextView curTime, endTime, lrcView;
	/**
	 * lrcTimes[i] is the start time in milliseconds of lrcLines[i]; both lists always grow
	 * together.
	 */
	private final List<Integer> lrcTimes = new ArrayList<Integer>();
	private final List<String> lrcLines = new ArrayList<String>();
	/**
	 * Set only in onPrepared; until then, seeking, toggling and position display are skipped.
	 */
	private boolean prepared = false;

	private final Runnable progress = new Runnable() {
		@Override
		public void run() {
			if (prepared) {
				showPosition(player.getCurrentPosition());
			}
			// Reposts itself every time, so it keeps running until removeCallbacks in onDestroy.
			handler.postDelayed(this, 500);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initConetntView(R.layout.activity_baby_play_sound);
		BabyGoodsDetailsEntity entity = (BabyGoodsDetailsEntity) getIntent().getSerializableExtra("BABYPLAYSOUNDACTIVITY");
		setTitleShow(true, false);
		setTitleText(entity.getName());
		lrcView = (TextView) findViewById(R.id.lrcView);
		playBtn = (Button) findViewById(R.id.baby_play_sound_play_btn);
		seekBar = (SeekBar) findViewById(R.id.baby_play_sound_seekbar);
		curTime = (TextView) findViewById(R.id.baby_play_sound_time_cur);
		endTime = (TextView) findViewById(R.id.baby_play_end_time);
		((TextView) findViewById(R.id.baby_play_start_time)).setText(time(0));
		readLrc(entity.getPath() + entity.getName() + ".lrc");

		player = new MediaPlayer();
		player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				prepared = true;
				seekBar.setMax(mp.getDuration());
				endTime.setText(time(mp.getDuration()));
				// Playback starts automatically once preparation finishes.
				play(true);
			}
		});
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				playBtn.setText("播 放");
			}
		});
		try {
			player.setDataSource(entity.getLink());
			player.prepareAsync();
		} catch (IOException e) {
			base.toast("无法播放");
		}
		playBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (prepared) {
					play(!player.isPlaying());
				}
			}
		});
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar bar, int position, boolean fromUser) {
				// The fromUser check skips changes made by showPosition's own setProgress, which
				// would otherwise seek the player to where it already is.
				if (fromUser && prepared) {
					player.seekTo(position);
					showPosition(position);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar bar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar bar) {
			}
		});
		handler.post(progress);
	}

	private void play(boolean start) {
		if (start) {
			player.start();
			playBtn.setText("暂 停");
		} else {
			player.pause();
			playBtn.setText("播 放");
		}
	}

	/**
	 * 进度、当前时间和该时间的一句歌词
	 */
	private void showPosition(int position) {
		seekBar.setProgress(position);
		curTime.setText(time(position));
		String line = "";
		// Takes the last line whose time is at or before position, which relies on ascending
		// order. With times 0, 5000 and 9000 at position 6200, the second line shows. Before the
		// first time, the text is empty.
		for (int i = 0; i < lrcTimes.size() && lrcTimes.get(i) <= position; i++) {
			line = lrcLines.get(i);
		}
		lrcView.setText(line);
	}

	/**
	 * 读取 [分:秒.百分秒]歌词 格式的文件，各行按时间先后排列
	 */
	private void readLrc(String file) {
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
			try {
				String line;
				while ((line = reader.readLine()) != null) {
					Matcher m = LRC_LINE.matcher(line.trim());
					if (m.matches()) {
						// For example, [01:23.50] gives 1*60000 + 23.5*1000 = 83500 ms.
						lrcTimes.add((int) (Integer.parseInt(m.group(1)) * 60000 + Float.parseFloat(m.group(2)) * 1000));
						lrcLines.add(m.group(3).trim());
					}
				}
			} finally {
				reader.close();
			}
		} catch (IOException e) {
			// A missing or unreadable file shows a no-lyrics notice; any lines read before an
			// error stay in the lists.
			lrcView.setText("暂无歌词");
		}
	}

	private static String time(int ms) {
		// Minutes are not capped, so 3725000 ms gives "62:05".
		return String.format(Locale.CHINA, "%02d:%02d", ms / 60000, ms / 1000 % 60);
	}

	@Override
	protected void onDestroy() {
		// Callbacks are removed before release so the runnable cannot reach the released player.
		handler.removeCallbacks(progress);
		player.release();
		super.onDestroy();
	}
}
