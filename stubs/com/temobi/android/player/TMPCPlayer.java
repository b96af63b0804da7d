/*
 * Stand-in for the Temobi camera SDK's player: it keeps the playing state and reports the video
 * size; it decodes no video.
 */
package com.temobi.android.player;

public class TMPCPlayer {
	/** Playing states, as reported to IPlayerStateCallback: 0 error, 1 ready, 2 buffering, 3 playing, 4 ended. */
	private int state = 1;
	private OnVideoSizeChangedListener sizeListener;

	public int getTPlayerState() {
		return state;
	}

	public void setTPlayerState(int state) {
		this.state = state;
	}

	public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
		sizeListener = listener;
	}

	/** Tells the listener the size of the stream now playing. */
	public void videoSizeChanged(int width, int height) {
		if (sizeListener != null) {
			sizeListener.onVideoSizeChanged(this, width, height);
		}
	}

	public interface OnVideoSizeChangedListener {
		void onVideoSizeChanged(TMPCPlayer mp, int width, int height);
	}
}
