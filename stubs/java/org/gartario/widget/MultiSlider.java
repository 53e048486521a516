// Stand-in for org.gartario.widget.MultiSlider (a MultiSlider range-slider library), which no
// registry serves: a horizontal slider with several thumbs (two by default) on a scale (0-100,
// step 1, by default), styled through the given org.gartario.widget.R. Thumbs start at the
// scale's ends and never pass each other. Setting a thumb's value, in code or by dragging it,
// keeps it between its neighbours and within its own limits, rounds it up to the step, and
// always tells the listener, even when the value did not change. setMin/setMax move the scale
// end and every thumb's limit with it; only a thumb left outside the scale is moved (onto the
// new end).
package org.gartario.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MultiSlider extends View {

    public interface OnThumbValueChangeListener {
        void onValueChanged(MultiSlider multiSlider, Thumb thumb, int thumbIndex, int value);
    }

    public class Thumb {
        private int min;
        private int max;
        private int value;

        Thumb(int value) {
            this.min = scaleMin;
            this.max = scaleMax;
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public Thumb setValue(int value) {
            if (thumbs.contains(this)) {
                setThumbValue(this, value);
            } else {
                this.value = value;
            }
            return this;
        }
    }

    private final List<Thumb> thumbs = new ArrayList<Thumb>();
    private int scaleMin;
    private int scaleMax;
    private int step;
    private int stepsThumbsApart;
    private Drawable track;
    private Drawable range;
    private Drawable thumbDrawable;
    private OnThumbValueChangeListener listener;
    private Thumb dragged;

    public MultiSlider(Context context) {
        this(context, null);
    }

    public MultiSlider(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.multiSliderStyle);
    }

    public MultiSlider(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MultiSlider, defStyleAttr, 0);
        try {
            scaleMin = a.getInt(R.styleable.MultiSlider_scaleMin, 0);
            scaleMax = Math.max(scaleMin, a.getInt(R.styleable.MultiSlider_scaleMax, 100));
            step = Math.max(1, a.getInt(R.styleable.MultiSlider_scaleStep, 1));
            stepsThumbsApart = Math.max(0, a.getInt(R.styleable.MultiSlider_stepsThumbsApart, 0));
            int count = Math.max(1, a.getInt(R.styleable.MultiSlider_thumbNumber, 2));
            for (int i = 0; i < count; i++) {
                thumbs.add(new Thumb(i == 0 ? scaleMin : scaleMax));
            }
            thumbs.get(0).value = clamp(a.getInt(R.styleable.MultiSlider_thumbValue1, scaleMin));
            if (count > 1) {
                thumbs.get(1).value = clamp(a.getInt(R.styleable.MultiSlider_thumbValue2, scaleMax));
            }
            track = drawable(a, R.styleable.MultiSlider_android_track,
                    R.drawable.multislider_scrubber_track_holo_light);
            range = drawable(a, R.styleable.MultiSlider_range,
                    R.drawable.multislider_scrubber_primary_holo);
            thumbDrawable = drawable(a, R.styleable.MultiSlider_android_thumb,
                    R.drawable.multislider_scrubber_control_selector_holo_light);
        } finally {
            a.recycle();
        }
    }

    private Drawable drawable(TypedArray a, int index, int fallback) {
        Drawable d = a.getDrawable(index);
        return d != null ? d : getContext().getDrawable(fallback);
    }

    private int clamp(int value) {
        return Math.max(scaleMin, Math.min(scaleMax, value));
    }

    public Thumb getThumb(int pos) {
        return thumbs.get(pos);
    }

    public void setOnThumbValueChangeListener(OnThumbValueChangeListener listener) {
        this.listener = listener;
    }

    public synchronized void setMin(int min) {
        if (min > scaleMax) {
            min = scaleMax;
        }
        if (min != scaleMin) {
            scaleMin = min;
            for (Thumb thumb : thumbs) {
                thumb.min = min;
                if (thumb.value < min) {
                    setThumbValue(thumb, min);
                }
            }
            invalidate();
        }
    }

    public synchronized void setMax(int max) {
        if (max < scaleMin) {
            max = scaleMin;
        }
        if (max != scaleMax) {
            scaleMax = max;
            for (Thumb thumb : thumbs) {
                thumb.max = max;
                if (thumb.value > max) {
                    setThumbValue(thumb, max);
                }
            }
            invalidate();
        }
    }

    private void setThumbValue(Thumb thumb, int value) {
        int index = thumbs.indexOf(thumb);
        int next = index < thumbs.size() - 1 ? thumbs.get(index + 1).value - stepsThumbsApart * step : scaleMax;
        int prev = index > 0 ? thumbs.get(index - 1).value + stepsThumbsApart * step : scaleMin;
        value = Math.max(prev, Math.min(next, value));
        int offStep = (value - scaleMin) % step;
        if (offStep != 0) {
            value += step - offStep;
        }
        value = Math.max(thumb.min, Math.min(thumb.max, value));
        thumb.value = value;
        if (listener != null) {
            listener.onValueChanged(this, thumb, index, thumb.value);
        }
        invalidate();
    }

    // ---- drawing and dragging ----

    private int thumbWidth() {
        int w = thumbDrawable == null ? -1 : thumbDrawable.getIntrinsicWidth();
        return w > 0 ? w : Math.round(24 * getResources().getDisplayMetrics().density);
    }

    private int thumbHeight() {
        int h = thumbDrawable == null ? -1 : thumbDrawable.getIntrinsicHeight();
        return h > 0 ? h : Math.round(24 * getResources().getDisplayMetrics().density);
    }

    private float usableWidth() {
        return Math.max(1, getWidth() - getPaddingLeft() - getPaddingRight() - thumbWidth());
    }

    private float xOf(int value) {
        float fraction = scaleMax == scaleMin ? 0f : (value - scaleMin) / (float) (scaleMax - scaleMin);
        return getPaddingLeft() + thumbWidth() / 2f + fraction * usableWidth();
    }

    private int valueAt(float x) {
        float fraction = (x - getPaddingLeft() - thumbWidth() / 2f) / usableWidth();
        return scaleMin + Math.round(fraction * (scaleMax - scaleMin));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int wantedWidth = getPaddingLeft() + getPaddingRight() + thumbWidth() * 4;
        int wantedHeight = getPaddingTop() + getPaddingBottom() + thumbHeight();
        setMeasuredDimension(resolveSize(Math.max(wantedWidth, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(wantedHeight, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int centreY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2;
        int lineHalf = Math.max(1, Math.round(2 * getResources().getDisplayMetrics().density));
        int left = Math.round(xOf(scaleMin));
        int right = Math.round(xOf(scaleMax));
        if (track != null) {
            track.setBounds(left, centreY - lineHalf, right, centreY + lineHalf);
            track.draw(canvas);
        }
        if (range != null && thumbs.size() > 1) {
            range.setBounds(Math.round(xOf(thumbs.get(0).value)), centreY - lineHalf,
                    Math.round(xOf(thumbs.get(thumbs.size() - 1).value)), centreY + lineHalf);
            range.draw(canvas);
        }
        if (thumbDrawable != null) {
            int w = thumbWidth();
            int h = thumbHeight();
            for (Thumb thumb : thumbs) {
                int x = Math.round(xOf(thumb.value) - w / 2f);
                thumbDrawable.setBounds(x, centreY - h / 2, x + w, centreY - h / 2 + h);
                thumbDrawable.draw(canvas);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragged = closestThumb(event.getX());
                if (dragged != null && getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return dragged != null;
            case MotionEvent.ACTION_MOVE:
                if (dragged != null) {
                    setThumbValue(dragged, valueAt(event.getX()));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragged = null;
                return true;
            default:
                return true;
        }
    }

    /** The thumb nearest to x; of thumbs on the same spot, the one that can move towards x. */
    private Thumb closestThumb(float x) {
        Thumb best = null;
        float bestDistance = Float.MAX_VALUE;
        for (Thumb thumb : thumbs) {
            float distance = Math.abs(xOf(thumb.value) - x);
            if (distance < bestDistance || (distance == bestDistance && x > xOf(thumb.value))) {
                best = thumb;
                bestDistance = distance;
            }
        }
        return best;
    }
}
