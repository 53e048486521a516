// Part of the stand-in for Google Play services Maps, which no registry serves: the plain view
// the map fragments show in place of a rendered map. It has no tiles; it draws each marker as a
// dot at its place for the current camera and shows the open info window above its marker.
// A tap on a dot is a marker click, a tap on the info window an info-window click, a tap
// elsewhere closes the window, and a drag pans the camera.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.Marker;

import java.util.List;

final class PlainMapView extends FrameLayout {

    private final GoogleMap map;
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float dotRadius;
    private final float touchSlop;
    private View infoWindow;

    private float downX;
    private float downY;
    private float lastX;
    private float lastY;
    private boolean dragging;

    PlainMapView(Context context, GoogleMap map) {
        super(context);
        this.map = map;
        float density = getResources().getDisplayMetrics().density;
        dotRadius = 8 * density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        dotPaint.setColor(Color.rgb(0xD3, 0x2F, 0x2F));
        rimPaint.setColor(Color.WHITE);
        rimPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setStrokeWidth(2 * density);
        setBackgroundColor(Color.rgb(0xE8, 0xE4, 0xDA));
        setWillNotDraw(false);
        setClickable(true);
    }

    /** Puts the given window (or none) on the map. */
    void showInfoWindow(View window) {
        if (infoWindow != null) {
            removeView(infoWindow);
        }
        infoWindow = window;
        if (window != null) {
            if (window.getParent() instanceof ViewGroup) {
                ((ViewGroup) window.getParent()).removeView(window);
            }
            addView(window, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * Holds an adapter's window as it is, or its info contents in the default white frame; the
     * whole window takes the tap.
     */
    View frame(View contents, boolean whiteFrame) {
        FrameLayout frame = new FrameLayout(getContext()) {
            @Override
            public boolean onInterceptTouchEvent(MotionEvent ev) {
                return true;
            }
        };
        if (whiteFrame) {
            int pad = Math.round(8 * getResources().getDisplayMetrics().density);
            frame.setPadding(pad, pad, pad, pad);
            frame.setBackgroundColor(Color.WHITE);
        }
        if (contents.getParent() instanceof ViewGroup) {
            ((ViewGroup) contents.getParent()).removeView(contents);
        }
        frame.addView(contents, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        frame.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Marker shown = map.shownMarker();
                if (shown != null) {
                    map.infoWindowTapped(shown);
                }
            }
        });
        return frame;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w > 0 && h > 0) {
            map.onViewLaidOut();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        Marker shown = map.shownMarker();
        if (infoWindow == null || shown == null) {
            return;
        }
        float[] at = map.getProjection().toScreenLocation(shown.getPosition());
        int w = infoWindow.getMeasuredWidth();
        int h = infoWindow.getMeasuredHeight();
        int x = Math.round(at[0] - w / 2f);
        int y = Math.round(at[1] - dotRadius - h);
        infoWindow.layout(x, y, x + w, y + h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Projection projection = map.getProjection();
        for (Marker marker : map.markers()) {
            float[] at = projection.toScreenLocation(marker.getPosition());
            canvas.drawCircle(at[0], at[1], dotRadius, dotPaint);
            canvas.drawCircle(at[0], at[1], dotRadius, rimPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                downY = lastY = event.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.hypot(event.getX() - downX, event.getY() - downY) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    map.dragBy(event.getX() - lastX, event.getY() - lastY);
                    lastX = event.getX();
                    lastY = event.getY();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    map.dragEnded();
                } else {
                    Marker hit = markerAt(event.getX(), event.getY());
                    if (hit != null) {
                        map.markerTapped(hit);
                    } else {
                        map.mapTapped();
                    }
                }
                return true;
            default:
                return true;
        }
    }

    /** The topmost marker whose dot is under (x, y), allowing a finger-sized margin. */
    private Marker markerAt(float x, float y) {
        Projection projection = map.getProjection();
        List<Marker> markers = map.markers();
        for (int i = markers.size() - 1; i >= 0; i--) {
            float[] at = projection.toScreenLocation(markers.get(i).getPosition());
            if (Math.hypot(x - at[0], y - at[1]) <= dotRadius * 2) {
                return markers.get(i);
            }
        }
        return null;
    }
}
