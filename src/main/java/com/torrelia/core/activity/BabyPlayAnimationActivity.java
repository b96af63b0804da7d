/*
 * Plays the video at the PlayUrl extra in a VideoView with standard media controls. It starts at
 * once and stops playback when the activity is destroyed.
 */
package com.torrelia.core.activity;

import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.torrelia.indergarten.core.R;

/**
 * 播放动画：PlayUrl 指向的视频
 */
public class BabyPlayAnimationActivity extends BaseTitleActivity {
	private VideoView videoView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initConetntView(R.layout.activity_baby_play_animation);
		setTitleShow(true, false);
		setTitleText(getString(R.string.baby_play_animation_title));
		videoView = (VideoView) findViewById(R.id.surface_view);
		videoView.setMediaController(new MediaController(this));
		videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("PlayUrl")));
		videoView.start();
	}

	@Override
	protected void onDestroy() {
		// Playback is stopped before the base class tears down.
		videoView.stopPlayback();
		super.onDestroy();
	}
}
