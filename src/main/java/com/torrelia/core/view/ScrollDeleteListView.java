/*
 * Lets the user drag a single list row to the left and leaves it either back at offset 0 or open
 * at one third of the screen width. dispatchTouchEvent records the row under the finger on DOWN
 * and, on MOVE, decides whether the gesture is a horizontal slide. Once it is, onTouchEvent moves
 * that row's content and, on release, either starts the Scroller or resets the row. computeScroll
 * runs the Scroller frame by frame. The VelocityTracker, the start x and the chosen row are shared
 * state across these three methods within one gesture.
 */
package com.torrelia.core.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Scroller;

public class ScrollDeleteListView extends ListView {

    /**
     * Animates the open slide of mListItem; leftScroll starts it and computeScroll steps it on
     * each draw.
     */
    private Scroller mScroller;
    /**
     * Obtained lazily by addVelocityTracker and set back to null by recycleVelocityTracker, so
     * each gesture starts with an empty tracker.
     */
    private VelocityTracker mVelocityTracker;
    private RomoveDerection direction;
    /**
     * Holds the DOWN x at first; during a slide, onTouchEvent overwrites it with each newer x, so
     * it always holds the previous x for the next per-move delta.
     */
    private int x_down;
    private int y_down;
    /**
     * Set on MOVE in dispatchTouchEvent and cleared on UP or CANCEL in onTouchEvent; the row is
     * only moved while it is true.
     */
    private boolean isSlid = false;
    /**
     * Child view under the DOWN point; it keeps its old value when a DOWN lands on no row or
     * arrives while the Scroller is still running.
     */
    private View mListItem;
    private int mTouchSlop;
    /**
     * Display width in pixels; width/3 is the open offset and width/6 the snap threshold, e.g. 360
     * and 180 on a 1080 px screen.
     */
    private int mScreenWidth;
    private int mCurrentPosition;
    private deleteCallBack delete;
    /**
     * Pixels per second, because getScrollVelocity measures with units of 1000 ms.
     */
    private static final int SNAP_VELOCITY = 600;


    public ScrollDeleteListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        // The touch slop and screen width are read once here, so later size changes are not seen.
        mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        mScreenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
        // "#00000000" has alpha 0, so pressed rows get a fully transparent selector and no
        // highlight.
        setSelector(new ColorDrawable(Color.parseColor("#00000000")));

    }

    public void setDelete(deleteCallBack delete) {
        this.delete = delete;
    }

    /**
     * Only does bookkeeping and always passes the event on to super, so normal list scrolling and
     * child clicks still see every event.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            addVelocityTracker(ev);
            // While an open animation is running, a new DOWN does not pick a new row, so
            // computeScroll keeps moving the same mListItem.
            if (!mScroller.isFinished()) {
                return super.dispatchTouchEvent(ev);
            }

            x_down = (int) ev.getX();
            y_down = (int) ev.getY();

            // Adds the list's own scroll offsets before asking for the adapter position under the
            // point.
            mCurrentPosition = pointToPosition(x_down + getScrollX(), y_down + getScrollY());
            if (mCurrentPosition == AdapterView.INVALID_POSITION) {
                return super.dispatchTouchEvent(ev);
            }

            // Child views are indexed relative to the first visible adapter position
            mListItem = getChildAt(mCurrentPosition - getFirstVisiblePosition());
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            addVelocityTracker(ev);
            // A fast horizontal flick counts as a slide even within the slop, e.g. -800 px/s gives
            // 800 - 600 > 0.
            if (Math.abs(getScrollVelocity()) - SNAP_VELOCITY > 0) {
                isSlid = true;
            } else if (Math.abs(ev.getX() - x_down) > mTouchSlop && Math.abs(ev.getY() - y_down) < mTouchSlop) {
                isSlid = true;
            }
        } else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            recycleVelocityTracker();
        }

        return super.dispatchTouchEvent(ev);
    }


    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean result = true;
        // A slide detected in dispatchTouchEvent, plus a row found on DOWN, is what makes this
        // method take over the gesture.
        if (isSlid && mListItem != null) {
            // Stops ancestors from intercepting the rest of this gesture while the row is being
            // dragged.
            requestDisallowInterceptTouchEvent(true);
            addVelocityTracker(ev);
            switch (ev.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    // The row follows the finger only while its offset is within 0..width/3
                    // (0..360 on 1080 px); past that, moves are ignored and x_down stops updating.
                    if (mListItem.getScrollX() <= mScreenWidth / 3 && mListItem.getScrollX() >= 0) {

                        Log.i("listdebug", "-----mScreenWidth/3-------->" + mScreenWidth / 3);
                        Log.i("listdebug", "-----getScrollX()-------->" + mListItem.getScrollX());
                        int x_new = (int) ev.getX();
                        // Previous x minus current x is positive when the finger moves left, which
                        // scrolls the content left; rightward moves give negative deltas and are
                        // dropped, so dragging can only open the row.
                        int delta_x = x_down - x_new;
                        x_down = x_new;
                        if (delta_x >= 0) {
                            mListItem.scrollBy(delta_x, 0);
                        }
                    }

                    // Returning without calling super keeps the list from scrolling vertically
                    // during a row slide.
                    return result;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    // On release, a leftward move of more than slop since the last recorded x
                    // opens the row; otherwise an offset of 180..360 on 1080 px opens it, and
                    // anything else resets it at once.
                    if (ev.getX() - x_down < 0 && Math.abs(ev.getX() - x_down) > mTouchSlop) {
                        leftScroll();
                    } else if (mListItem.getScrollX() >= mScreenWidth / 6
                            && mListItem.getScrollX() <= mScreenWidth / 3) {
                        leftScroll();
                    } else {

                        mListItem.scrollTo(0, 0);
                    }
                    recycleVelocityTracker();
                    isSlid = false;
                    // The list saw no MOVE of the drag, so it is told the gesture was cancelled
                    // and does not take the release as a tap on the row.
                    ev.setAction(MotionEvent.ACTION_CANCEL);
                    break;
            }
        }
        // Non-slide gestures, and the rewritten CANCEL at the end of a slide, reach ListView's own
        // handling here.
        result = super.onTouchEvent(ev);
        return result;
    }


    /**
     * Runs during drawing; each call advances the Scroller, applies its x to the row and posts
     * another invalidate, which keeps frames coming until the animation ends.
     */
    @Override
    public void computeScroll() {
        super.computeScroll();
        if (mScroller.computeScrollOffset()) {

            if (mListItem.getScrollX() >= mScreenWidth / 3) {
                // abortAnimation marks the Scroller finished, so the snap check below still runs
                // in this same call.
                mScroller.abortAnimation();
            } else {
                mListItem.scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
                postInvalidate();
            }
            // When finished, an offset of 180 px or less snaps to 0. An offset of 181..360 px
            // snaps to 360, on a 1080 px screen.
            if (mScroller.isFinished()) {
                if (mListItem.getScrollX() <= mScreenWidth / 6 && mListItem.getScrollX() >= 0) {
                    mListItem.scrollTo(0, 0);
                } else if (mListItem.getScrollX() > mScreenWidth / 6
                        && mListItem.getScrollX() <= mScreenWidth / 3) {
                    mListItem.scrollTo(mScreenWidth / 3, 0);
                }
            }

        }
    }


    private void rightScroll() {
        direction = RomoveDerection.Right;
        int dela_x = mScreenWidth - mListItem.getScrollX();
        mScroller.startScroll(mListItem.getScrollX(), 0, -Math.abs(dela_x), 0, Math.abs(dela_x));
        postInvalidate();
    }

    /**
     * Records the direction, then starts the Scroller; postInvalidate makes computeScroll run,
     * e.g. an offset of 200 on 1080 px gives dx 880 over 7040 ms.
     */
    private void leftScroll() {
        direction = RomoveDerection.LEFT;
        int dela_x = mScreenWidth - mListItem.getScrollX();
        // Starts from the current offset and runs width minus offset pixels at 8 ms per pixel;
        // computeScroll stops it at a third of the width.
        mScroller.startScroll(mListItem.getScrollX(), 0, Math.abs(dela_x), 0, Math.abs(dela_x) * 8);
        postInvalidate();
    }

    /**
     * Direction tag carried by deleteCallBack; leftScroll records LEFT.
     */
    public enum RomoveDerection {
        Right, LEFT
    }


    private void addVelocityTracker(MotionEvent event) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
    }

    private void recycleVelocityTracker() {
        if (null != mVelocityTracker) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    /**
     * Pixels per second along x, negative when moving left; it expects the tracker to exist, which
     * the MOVE branch ensures by adding the event first.
     */
    private int getScrollVelocity() {
        mVelocityTracker.computeCurrentVelocity(1000);
        return (int) mVelocityTracker.getXVelocity();
    }

    /**
     * Receives an adapter position and a direction; the view holds it only through setDelete.
     */
    public interface deleteCallBack {
        void delete(int position, RomoveDerection type);
    }

}
