/*
 * Turns horizontal touch drags and D-pad left/right keys into seek callbacks, and double taps and
 * centre or play/pause keys into click callbacks, all sent to one OnSeekListener. The touch and
 * key paths share the isSeeking flag, so a gesture yields one onSeekStart, any number of onSeekX
 * or onSeekByDPAD calls, and one onSeekEnd. Two separate switches gate input: mEnableControl and
 * mResponseEvent must both be true for either path to act.
 */
package com.hpplay.sdk.sink.business.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.Utils;

public class SeekRelativeLayout extends RelativeLayout {
    private final String TAG = "SeekRelativeLayout";
    private float mTouchX;
    private OnSeekListener mSeekListener;
    private boolean isSeeking = false;
    protected boolean mEnableControl = true;
    private boolean mResponseEvent = true;

    /**
     * A finger must move this many raw pixels horizontally before a seek starts; smaller moves
     * count as taps.
     */
    private static final int FACTOR = 100;
    protected static final int SEEK_REW = -1;
    protected static final int SEEK_FF = 1;
    private long mLastClickTime = 0;

    public SeekRelativeLayout(Context context) {
        super(context);
    }

    public SeekRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SeekRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * touch screen events
     *
     * @param event motionevent
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When either switch is off, default RelativeLayout touch handling is used instead.
        if (!mEnableControl || !mResponseEvent) {
            return super.onTouchEvent(event);
        }
        SinkLog.i(TAG, "onTouchEvent: " + event.getAction());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                SinkLog.i("SeekRelativeLayoutinfo", "ACTION_DOWN =" + event.getX());
                // Raw screen coordinates keep the drag distance independent of the view's own
                // position.
                mTouchX = event.getRawX();
                isSeeking = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx_touch = event.getRawX() - mTouchX;
                if (!isSeeking && Math.abs(dx_touch) > FACTOR) {  //a move beyond FACTOR starts a seek
                    this.isSeeking = true;
                    if (mSeekListener != null)
                        mSeekListener.onSeekStart();
                }
                // dx_touch is measured from the down point, not from the previous move, so it is
                // cumulative. For example, a drag to +150 px sends onSeekX(150, SEEK_FF), and
                // dragging back within ±100 px sends nothing while the seek stays open.
                if (isSeeking) {
                    if (dx_touch > FACTOR) {
                        if (mSeekListener != null)
                            mSeekListener.onSeekX(dx_touch, SEEK_FF);
                    } else if (dx_touch < -FACTOR) {
                        if (mSeekListener != null)
                            mSeekListener.onSeekX(dx_touch, SEEK_REW);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                SinkLog.i(TAG, "ACTION_UP  mTouchSeek = " + this.isSeeking);
                if (this.isSeeking) {
                    if (mSeekListener != null)
                        mSeekListener.onSeekEnd();
                    this.isSeeking = false;
                } else {
                    this.isSeeking = false;
                    // A release without a drag is a tap, and the result reports whether that tap
                    // completed a double click.
                    return isHandleDoubleClick();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture still closes an open seek, so the listener is not left
                // mid-seek.
                if (this.isSeeking) {
                    if (mSeekListener != null)
                        mSeekListener.onSeekEnd();
                    this.isSeeking = false;
                }
                break;
            default:
                break;
        }
        // Returning true for the down event is what keeps the following move and up events coming
        // to this view.
        return true;
    }

    private boolean isHandleDoubleClick() {
        long timeStap = System.currentTimeMillis();
        // Two taps less than 500 ms apart count as a double click. For example, taps at 1000 and
        // 1400 ms trigger onSeekClick, while a third tap at 2100 ms only restarts the window.
        // Every tap updates mLastClickTime, so three quick taps fire twice.
        if (timeStap - mLastClickTime < 500) {
            SinkLog.i(TAG, "onTouchEvent isHandleDoubleClick");
            if (mSeekListener != null)
                mSeekListener.onSeekClick();
            mLastClickTime = timeStap;
            return true;
        }
        mLastClickTime = timeStap;
        return false;
    }

    public boolean handleKeyEvent(KeyEvent keyEvent) {
        if (!mEnableControl || !mResponseEvent) {
            return false;
        }
        boolean isHandle = false;
        int code = keyEvent.getKeyCode();
        SinkLog.i(TAG, "handleKeyEvent: " + code);
        if (Utils.isCenterKey(keyEvent)
                || code == KeyEvent.KEYCODE_MEDIA_PAUSE || code == KeyEvent.KEYCODE_HEADSETHOOK
                || code == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE || code == KeyEvent.KEYCODE_SPACE) {
            // The click fires on key release only, but both down and up are reported as handled.
            if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
                if (mSeekListener != null) {
                    mSeekListener.onSeekClick();
                }
            }
            isHandle = true;
        } else if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT || keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
            // Each key-down, including repeats from a held key, is one D-pad seek step; only the
            // first one opens the seek through preSeek.
            if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
                    preSeek(SEEK_REW);
                } else {
                    preSeek(SEEK_FF);
                }
            } else if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
                // Release ends the seek and sends onSeekEnd even if no matching key-down started
                // one.
                if (mSeekListener != null)
                    mSeekListener.onSeekEnd();
                isSeeking = false;
            }
            isHandle = true;
        }
        return isHandle;
    }

    private void preSeek(int seekType) {
        SinkLog.i(TAG, "preSeek direction: " + seekType);
        if (!isSeeking) {
            isSeeking = true;
            if (mSeekListener != null)
                mSeekListener.onSeekStart();
        }
        if (mSeekListener != null) {
            mSeekListener.onSeekByDPAD(seekType);
        }
    }

    public void enableControl() {
        mEnableControl = true;
    }

    public void disableControl() {
        mEnableControl = false;
    }

    public boolean isEnableControl() {
        return mEnableControl;
    }

    public void responseEvent() {
        mResponseEvent = true;
    }

    public void unResponseEvent() {
        mResponseEvent = false;
    }

    public boolean isResponseEvent() {
        return mResponseEvent;
    }

    //set callback
    public void setOnSeekListener(OnSeekListener listener) {
        mSeekListener = listener;
    }
}
