/*
 * Replacement for CrystalRangeSeekbar (com.crystal.crystalrangeseekbar), which no registry serves:
 * a bar with two thumbs that pick a whole-number range between the layout's min_value and
 * max_value (0 and 100 when not given). Dragging a thumb moves it; the listener gets the range when
 * it is set and whenever the range changes.
 */
package com.crystal.crystalrangeseekbar.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarChangeListener;

public class CrystalRangeSeekbar extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mThumbRadius;
    private int mMinValue = 0;
    private int mMaxValue = 100;
    private int mSelectedMin;
    private int mSelectedMax;
    /** 0: no thumb is dragged, 1: the minimum thumb, 2: the maximum thumb. */
    private int mPressedThumb = 0;
    private OnRangeSeekbarChangeListener mListener;

    public CrystalRangeSeekbar(Context context) {
        this(context, null);
    }

    public CrystalRangeSeekbar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CrystalRangeSeekbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mThumbRadius = 12 * context.getResources().getDisplayMetrics().density;
        if (attrs != null) {
            // Only min_value and max_value are read, matched by name in any namespace; the
            // library's other attributes, such as min_start_value, steps, gap or bar colours, have
            // no effect in this stub.
            for (int i = 0; i < attrs.getAttributeCount(); i++) {
                if ("min_value".equals(attrs.getAttributeName(i))) {
                    mMinValue = Math.round(Float.parseFloat(attrs.getAttributeValue(i)));
                } else if ("max_value".equals(attrs.getAttributeName(i))) {
                    mMaxValue = Math.round(Float.parseFloat(attrs.getAttributeValue(i)));
                }
            }
        }
        mSelectedMin = mMinValue;
        mSelectedMax = mMaxValue;
    }

    public void setOnRangeSeekbarChangeListener(OnRangeSeekbarChangeListener listener) {
        mListener = listener;
        if (mListener != null) {
            mListener.valueChanged(mSelectedMin, mSelectedMax);
        }
    }

    private float toX(int value) {
        float width = getWidth() - getPaddingLeft() - getPaddingRight() - 2 * mThumbRadius;
        return getPaddingLeft() + mThumbRadius + width * (value - mMinValue) / Math.max(1, mMaxValue - mMinValue);
    }

    private int toValue(float x) {
        float width = getWidth() - getPaddingLeft() - getPaddingRight() - 2 * mThumbRadius;
        float ratio = (x - getPaddingLeft() - mThumbRadius) / Math.max(1f, width);
        int value = Math.round(mMinValue + ratio * (mMaxValue - mMinValue));
        return Math.max(mMinValue, Math.min(mMaxValue, value));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = Math.round(2 * mThumbRadius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        // Thumb size and colours are fixed here, whereas the library takes them from layout
        // attributes.
        mPaint.setStrokeWidth(mThumbRadius / 3);
        mPaint.setColor(Color.LTGRAY);
        canvas.drawLine(toX(mMinValue), y, toX(mMaxValue), y, mPaint);
        mPaint.setColor(Color.DKGRAY);
        canvas.drawLine(toX(mSelectedMin), y, toX(mSelectedMax), y, mPaint);
        canvas.drawCircle(toX(mSelectedMin), y, mThumbRadius, mPaint);
        canvas.drawCircle(toX(mSelectedMax), y, mThumbRadius, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The nearer thumb is taken; on a tie the one that can still move that way.
                float toMin = Math.abs(event.getX() - toX(mSelectedMin));
                float toMax = Math.abs(event.getX() - toX(mSelectedMax));
                mPressedThumb = toMin < toMax || (toMin == toMax && event.getX() < toX(mSelectedMin)) ? 1 : 2;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                setPressed(true);
                moveThumb(event.getX());
                return true;
            case MotionEvent.ACTION_MOVE:
                moveThumb(event.getX());
                return true;
            case MotionEvent.ACTION_UP:
                moveThumb(event.getX());
                // falls through
            case MotionEvent.ACTION_CANCEL:
                mPressedThumb = 0;
                setPressed(false);
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void moveThumb(float x) {
        int min = mSelectedMin;
        int max = mSelectedMax;
        if (mPressedThumb == 1) {
            min = Math.min(toValue(x), mSelectedMax);
        } else if (mPressedThumb == 2) {
            max = Math.max(toValue(x), mSelectedMin);
        }
        if (min != mSelectedMin || max != mSelectedMax) {
            mSelectedMin = min;
            mSelectedMax = max;
            invalidate();
            if (mListener != null) {
                mListener.valueChanged(mSelectedMin, mSelectedMax);
            }
        }
    }
}
