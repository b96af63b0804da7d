/*
 * Draws a recording progress bar scaled to MAX_TIME milliseconds. While the state is START, onDraw
 * uses the time since the last setCurrentState(START) and schedules itself again every 100 ms.
 * Otherwise it shows the last total stored by putProgressList. Each stored total is also drawn as
 * a 2 px white marker.
 */
package com.torrelia.core.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 录像进度条：录制中随时间增长，暂停处画出分隔
 */
public class RecordProgressView extends View {
	/** 进度条满格对应的录制时长（毫秒） */
	private static final long MAX_TIME = 10000L;

	public enum State {
		START, PAUSE
	}

	private final Paint paint = new Paint();
	private final List<Integer> progressList = new ArrayList<Integer>();
	private State currentState = State.PAUSE;
	private long startTime;

	public RecordProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCurrentState(State state) {
		currentState = state;
		if (state == State.START) {
			startTime = SystemClock.uptimeMillis();
		}
		invalidate();
	}

	/**
	 * 记下一段录制结束时的总时长（毫秒）
	 */
	public void putProgressList(int time) {
		progressList.add(time);
		invalidate();
	}

	public void clrProgressList() {
		progressList.clear();
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// With no stored totals and no recording running, the bar is empty.
		long time = progressList.isEmpty() ? 0 : progressList.get(progressList.size() - 1);
		if (currentState == State.START) {
			time = SystemClock.uptimeMillis() - startTime;
		}
		int width = getWidth();
		paint.setColor(Color.rgb(0x2E, 0x8B, 0x57));
		// Time is capped at MAX_TIME, so a width of 500 with 4000 ms ends the bar at 200 px, and
		// the bar never passes the right edge.
		canvas.drawRect(0, 0, width * Math.min(time, MAX_TIME) / MAX_TIME, getHeight(), paint);
		paint.setColor(Color.WHITE);
		for (int t : progressList) {
			float x = width * Math.min(t, MAX_TIME) / (float) MAX_TIME;
			canvas.drawRect(x - 2, 0, x, getHeight(), paint);
		}
		if (currentState == State.START && time < MAX_TIME) {
			// The redraw loop stops once the cap is reached or the state leaves START.
			postInvalidateDelayed(100);
		}
	}
}
