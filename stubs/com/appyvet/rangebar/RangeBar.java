// Stand-in for the RangeBar library's RangeBar (served by no registry here): a small working view
// with two pins on evenly spaced ticks. Setting the ticks or the pins, or dragging a pin, reports
// the pins' indexes and tick values to the listener.
package com.appyvet.rangebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Ticks and pins are set only by the setter calls: the constructor passes the layout attributes to
 * View and reads none of its own, unlike the library's RangeBar, which takes its tick range,
 * interval and colours from its XML attributes. A layout that sets them therefore gets the
 * defaults here: ticks 0 to 5 by 1, with the pins on indexes 0 and 5.
 */
public class RangeBar extends View {

    public interface OnRangeBarChangeListener {
        void onRangeChangeListener(RangeBar rangeBar, int leftPinIndex, int rightPinIndex,
                                   String leftPinValue, String rightPinValue);
    }

    private float mTickStart = 0;
    private float mTickEnd = 5;
    private float mTickInterval = 1;
    private int mLeftIndex;
    private int mRightIndex;
    private OnRangeBarChangeListener mListener;

    // The pin a touch picked up, while it is dragged.
    private boolean mDraggingLeft;

    private final float mPinRadius;
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPinPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RangeBar(Context context) {
        this(context, null);
    }

    public RangeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        mPinRadius = 10 * density;
        mLinePaint.setColor(Color.GRAY);
        mLinePaint.setStrokeWidth(2 * density);
        mPinPaint.setColor(Color.rgb(0x33, 0x99, 0x66));
        mRightIndex = getTickCount() - 1;
    }

    public void setOnRangeBarChangeListener(OnRangeBarChangeListener listener) {
        mListener = listener;
    }

    public void setTickStart(float tickStart) {
        mTickStart = tickStart;
        onTicksChanged();
    }

    public void setTickEnd(float tickEnd) {
        mTickEnd = tickEnd;
        onTicksChanged();
    }

    public void setTickInterval(float tickInterval) {
        mTickInterval = tickInterval;
        onTicksChanged();
    }

    /**
     * Each pin goes to the tick nearest its value.
     */
    public void setRangePinsByValue(float leftPinValue, float rightPinValue) {
        setPins(indexOf(leftPinValue), indexOf(rightPinValue));
    }

    public int getLeftIndex() {
        return mLeftIndex;
    }

    public int getRightIndex() {
        return mRightIndex;
    }

    /**
     * Ticks run from start to end by interval, at least one.
     */
    private int getTickCount() {
        return Math.max(1, (int) Math.floor((mTickEnd - mTickStart) / mTickInterval + 1e-6f) + 1);
    }

    // New ticks put the pins at both ends.
    private void onTicksChanged() {
        setPins(0, getTickCount() - 1);
    }

    private int indexOf(float value) {
        int index = Math.round((value - mTickStart) / mTickInterval);
        return Math.max(0, Math.min(getTickCount() - 1, index));
    }

    private String valueOf(int index) {
        float value = mTickStart + index * mTickInterval;
        if (value == Math.rint(value)) {
            return String.valueOf((long) value);
        }
        return String.valueOf(value);
    }

    private void setPins(int leftIndex, int rightIndex) {
        mLeftIndex = leftIndex;
        mRightIndex = rightIndex;
        invalidate();
        if (mListener != null) {
            mListener.onRangeChangeListener(this, mLeftIndex, mRightIndex, valueOf(mLeftIndex),
                    valueOf(mRightIndex));
        }
    }

    private float getLineLeft() {
        return getPaddingLeft() + mPinRadius;
    }

    private float getLineRight() {
        return getWidth() - getPaddingRight() - mPinRadius;
    }

    private float getTickX(int index) {
        int count = getTickCount();
        if (count == 1) {
            return getLineLeft();
        }
        return getLineLeft() + (getLineRight() - getLineLeft()) * index / (count - 1);
    }

    private int getNearestTick(float x) {
        int count = getTickCount();
        if (count == 1) {
            return 0;
        }
        int index = Math.round((x - getLineLeft()) * (count - 1) / (getLineRight() - getLineLeft()));
        return Math.max(0, Math.min(count - 1, index));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (4 * mPinRadius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        canvas.drawLine(getLineLeft(), y, getLineRight(), y, mLinePaint);
        for (int i = 0; i < getTickCount(); i++) {
            float x = getTickX(i);
            canvas.drawLine(x, y - mPinRadius / 3, x, y + mPinRadius / 3, mLinePaint);
        }
        canvas.drawCircle(getTickX(mLeftIndex), y, mPinRadius, mPinPaint);
        canvas.drawCircle(getTickX(mRightIndex), y, mPinRadius, mPinPaint);
    }

    /**
     * A touch picks up the pin nearer to it and moves it to the touched tick, never past the other
     * pin.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int tick = getNearestTick(event.getX());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                float toLeft = Math.abs(event.getX() - getTickX(mLeftIndex));
                float toRight = Math.abs(event.getX() - getTickX(mRightIndex));
                mDraggingLeft = toLeft < toRight || (toLeft == toRight && tick <= mLeftIndex);
                movePin(tick);
                return true;
            case MotionEvent.ACTION_MOVE:
                movePin(tick);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void movePin(int tick) {
        if (mDraggingLeft) {
            tick = Math.min(tick, mRightIndex);
            if (tick != mLeftIndex) {
                setPins(tick, mRightIndex);
            }
        } else {
            tick = Math.max(tick, mLeftIndex);
            if (tick != mRightIndex) {
                setPins(mLeftIndex, tick);
            }
        }
    }
}
