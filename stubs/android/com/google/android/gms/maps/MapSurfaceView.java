// Stand-in for Google Maps (com.google.android.gms:play-services-maps): the view of a SupportMapFragment.
// A plain View: it draws the markers of its GoogleMap where they fall around the camera (Web Mercator,
// 256 dp tiles), turns a tap into OnMapClickListener.onMapClick and, with scroll gestures on, a drag into
// a camera move.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

final class MapSurfaceView extends View {
    private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private final int touchSlop;
    private GoogleMap map;
    private boolean ambient;
    private float downX, downY, lastX, lastY;
    private boolean dragging;

    MapSurfaceView(Context context) {
        super(context);
        density = context.getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        markerPaint.setColor(Color.rgb(234, 67, 53));
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextSize(12 * density);
        setClickable(true);
    }

    void setMap(GoogleMap map) {
        this.map = map;
        invalidate();
    }

    void setAmbient(boolean ambient) {
        this.ambient = ambient;
        invalidate();
    }

    private double worldSize() {
        return 256.0 * density * Math.pow(2, map.getCameraPosition().zoom);
    }

    private static double worldX(LatLng p, double size) {
        return (p.longitude + 180.0) / 360.0 * size;
    }

    private static double worldY(LatLng p, double size) {
        double sin = Math.sin(Math.toRadians(p.latitude));
        sin = Math.max(-0.9999, Math.min(0.9999, sin));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * size;
    }

    private static LatLng fromWorld(double x, double y, double size) {
        double lng = x / size * 360.0 - 180.0;
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / size))));
        return new LatLng(lat, lng);
    }

    /** The point under the pixel (x, y) of this view. */
    private LatLng pointAt(float x, float y) {
        double size = worldSize();
        LatLng target = map.getCameraPosition().target;
        return fromWorld(worldX(target, size) + x - getWidth() / 2.0, worldY(target, size) + y - getHeight() / 2.0, size);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (map != null) map.onLaidOut();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(ambient ? Color.BLACK : Color.rgb(229, 227, 223));
        if (map == null) return;
        double size = worldSize();
        LatLng target = map.getCameraPosition().target;
        double left = worldX(target, size) - getWidth() / 2.0;
        double top = worldY(target, size) - getHeight() / 2.0;
        float r = 6 * density;
        for (Marker marker : map.markers()) {
            float x = (float) (worldX(marker.getPosition(), size) - left);
            float y = (float) (worldY(marker.getPosition(), size) - top);
            canvas.drawCircle(x, y - r, r, markerPaint);
            if (marker.getTitle() != null) canvas.drawText(marker.getTitle(), x + r * 1.5f, y - r, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (map == null) return super.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                downY = lastY = event.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.hypot(event.getX() - downX, event.getY() - downY) > touchSlop) dragging = true;
                if (dragging && map.getUiSettings().isScrollGesturesEnabled()) {
                    LatLng target = pointAt(getWidth() / 2f - (event.getX() - lastX), getHeight() / 2f - (event.getY() - lastY));
                    lastX = event.getX();
                    lastY = event.getY();
                    map.setCamera(CameraPosition.fromLatLngZoom(target, map.getCameraPosition().zoom));
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    if (map.getUiSettings().isScrollGesturesEnabled()) map.cameraIdle();
                } else {
                    performClick();
                    map.click(pointAt(event.getX(), event.getY()));
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
