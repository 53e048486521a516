// Stand-in for com.daimajia.swipe.SwipeLayout (daimajia AndroidSwipeLayout), which no registry
// serves: a row whose last child (the surface) is dragged to the left to reveal its first child
// (the bottom view, e.g. a delete button) at the right edge. Let go past half the bottom view's
// width and it opens, otherwise it closes; a tap on an open row closes it. In PullOut mode the
// bottom view slides in beside the surface, in LayDown mode it lies still under it.
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class SwipeLayout extends FrameLayout {

    public enum ShowMode {
        LayDown,
        PullOut
    }

    /** Told when the row has opened or closed. */
    public interface SwipeListener {
        void onOpen(SwipeLayout layout);

        void onClose(SwipeLayout layout);
    }

    private final List<SwipeListener> listeners = new ArrayList<SwipeListener>();
    private final float touchSlop;
    private ShowMode showMode = ShowMode.PullOut;

    /** How far the surface is moved left, 0 (closed) to the bottom view's width (open). */
    private int offset;
    private boolean open;

    private float downX;
    private float downY;
    private int downOffset;
    private boolean dragging;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setShowMode(ShowMode mode) {
        showMode = mode;
        requestLayout();
    }

    public void addSwipeListener(SwipeListener listener) {
        listeners.add(listener);
    }

    public void open() {
        moveTo(bottomWidth());
    }

    public void close() {
        moveTo(0);
    }

    private void moveTo(int newOffset) {
        offset = newOffset;
        requestLayout();
        boolean nowOpen = newOffset > 0;
        if (nowOpen != open) {
            open = nowOpen;
            for (SwipeListener listener : new ArrayList<SwipeListener>(listeners)) {
                if (open) {
                    listener.onOpen(this);
                } else {
                    listener.onClose(this);
                }
            }
        }
    }

    private View surface() {
        return getChildCount() > 0 ? getChildAt(getChildCount() - 1) : null;
    }

    private View bottom() {
        return getChildCount() > 1 ? getChildAt(0) : null;
    }

    private int bottomWidth() {
        View bottom = bottom();
        return bottom == null ? 0 : bottom.getMeasuredWidth();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottomEdge) {
        super.onLayout(changed, left, top, right, bottomEdge);
        View surface = surface();
        View bottom = bottom();
        if (surface == null || bottom == null) {
            return;
        }
        int width = right - left;
        offset = Math.min(offset, bottomWidth());
        surface.layout(surface.getLeft() - offset, surface.getTop(), surface.getRight() - offset, surface.getBottom());
        int bottomLeft = showMode == ShowMode.PullOut ? width - offset : width - bottom.getMeasuredWidth();
        bottom.layout(bottomLeft, bottom.getTop(), bottomLeft + bottom.getMeasuredWidth(), bottom.getBottom());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTouch(event);
                return false;
            case MotionEvent.ACTION_MOVE:
                return checkDrag(event);
            default:
                return dragging;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTouch(event);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (checkDrag(event)) {
                    offset = Math.max(0, Math.min(bottomWidth(), downOffset + Math.round(downX - event.getX())));
                    requestLayout();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    moveTo(offset > bottomWidth() / 2 ? bottomWidth() : 0);
                } else if (open) {
                    close();
                }
                dragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                moveTo(open ? bottomWidth() : 0);
                dragging = false;
                return true;
            default:
                return true;
        }
    }

    private void startTouch(MotionEvent event) {
        downX = event.getX();
        downY = event.getY();
        downOffset = offset;
        dragging = false;
    }

    /** A sideways move past the touch slop starts a drag, which the parent list may not take over. */
    private boolean checkDrag(MotionEvent event) {
        if (!dragging) {
            float dx = Math.abs(event.getX() - downX);
            float dy = Math.abs(event.getY() - downY);
            if (dx > touchSlop && dx > dy && bottom() != null) {
                dragging = true;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
            }
        }
        return dragging;
    }
}
