/* Stand-in for Google Play services' GoogleMap (com.google.android.gms.maps), written for this project.
 * It replaces Google Play services (maps), which only talks to the Play services app on a phone and its map tiles:
 * this map keeps the camera (Web Mercator, 256 dp world at zoom 0), markers, circles and listeners, draws the
 * overlays on the SupportMapFragment's plain view and takes that view's touches as the real map does: a drag pans
 * the camera (onCameraChange when the finger lifts), a tap on a marker calls onMarkerClick (unless it returns true,
 * the camera centres on the marker), a long press then move on a draggable marker drags it. Camera moves notify
 * onCameraChange posted to the main looper; snapshot draws the view into a Bitmap and posts it. */
package com.google.android.gms.maps;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    static final float MIN_ZOOM = 2, MAX_ZOOM = 21;
    private static final double EARTH_CIRCUMFERENCE = 40075016.686;

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);
        void onMarkerDrag(Marker marker);
        void onMarkerDragEnd(Marker marker);
    }

    public interface OnMarkerClickListener { boolean onMarkerClick(Marker marker); }
    public interface OnCameraChangeListener { void onCameraChange(CameraPosition position); }
    public interface SnapshotReadyCallback { void onSnapshotReady(Bitmap snapshot); }

    View view; // the SupportMapFragment's view while it exists
    final Handler handler = new Handler(Looper.getMainLooper()); // also posts SupportMapFragment's onMapReady
    private final List<Marker> markers = new ArrayList<>();
    private final List<Circle> circles = new ArrayList<>();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM);
    private OnMarkerDragListener dragListener;
    private OnMarkerClickListener markerClickListener;
    private OnCameraChangeListener cameraChangeListener;
    // touch state
    private Marker touched;
    private float downX, downY, lastX, lastY;
    private boolean moved, dragging;

    private final Runnable redraw = () -> { if (view != null) view.invalidate(); };
    private final Runnable cameraChanged = () -> { if (cameraChangeListener != null) cameraChangeListener.onCameraChange(camera); };

    GoogleMap() { }

    /** The plain view has one look (no tiles) and no my-location layer, so neither setting changes it. */
    public void setMapType(int type) { }
    public void setMyLocationEnabled(boolean enabled) { }

    public void moveCamera(CameraUpdate update) { setCamera(update.apply(camera)); notifyCameraChange(); }

    /** The move happens at once; onCameraChange is posted as after any camera move. */
    public void animateCamera(CameraUpdate update) { moveCamera(update); }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, redraw);
        markers.add(marker);
        redraw.run();
        return marker;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(options, redraw);
        circles.add(circle);
        redraw.run();
        return circle;
    }

    public void clear() { markers.clear(); circles.clear(); redraw.run(); }
    public void setOnMarkerDragListener(OnMarkerDragListener listener) { dragListener = listener; }
    public void setOnMarkerClickListener(OnMarkerClickListener listener) { markerClickListener = listener; }
    public void setOnCameraChangeListener(OnCameraChangeListener listener) { cameraChangeListener = listener; }

    public void snapshot(final SnapshotReadyCallback callback) {
        final Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        handler.post(() -> callback.onSnapshotReady(bitmap));
    }

    private void setCamera(CameraPosition position) { camera = position; redraw.run(); }
    private void notifyCameraChange() { handler.removeCallbacks(cameraChanged); handler.post(cameraChanged); }

    // ---- projection ----

    private static double worldX(double lng) { return (lng + 180) / 360; }

    private static double worldY(double lat) {
        double s = Math.sin(Math.toRadians(lat));
        return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
    }

    private double worldPixels(float density) { return 256 * density * Math.pow(2, camera.zoom); }

    private PointF toScreen(LatLng p, int w, int h, float density) {
        double s = worldPixels(density);
        return new PointF((float) ((worldX(p.longitude) - worldX(camera.target.longitude)) * s + w / 2f),
                (float) ((worldY(p.latitude) - worldY(camera.target.latitude)) * s + h / 2f));
    }

    private LatLng fromScreen(float x, float y, int w, int h, float density) {
        double s = worldPixels(density);
        double wx = worldX(camera.target.longitude) + (x - w / 2f) / s;
        double wy = worldY(camera.target.latitude) + (y - h / 2f) / s;
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy)))), wx * 360 - 180);
    }

    /** Icon bounds, anchored at the middle of its bottom edge; the default marker is a 20 dp dot. */
    private Rect markerBounds(Marker m, Drawable icon, int w, int h, float density) {
        PointF p = toScreen(m.getPosition(), w, h, density);
        int iw = icon != null ? icon.getIntrinsicWidth() : (int) (20 * density);
        int ih = icon != null ? icon.getIntrinsicHeight() : (int) (20 * density);
        return new Rect((int) (p.x - iw / 2f), (int) (p.y - ih), (int) (p.x + iw / 2f), (int) p.y);
    }

    private static Drawable icon(Marker m, Resources res) {
        return m.getIcon() != null ? m.getIcon().getDrawable(res) : null;
    }

    void draw(Canvas canvas, int w, int h, Resources res) {
        float density = res.getDisplayMetrics().density;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        for (Circle c : circles) {
            PointF p = toScreen(c.getCenter(), w, h, density);
            double metresPerPixel = EARTH_CIRCUMFERENCE * Math.cos(Math.toRadians(c.getCenter().latitude)) / worldPixels(density);
            float r = (float) (c.getRadius() / metresPerPixel);
            paint.setStyle(Paint.Style.FILL); paint.setColor(c.getFillColor());
            canvas.drawCircle(p.x, p.y, r, paint);
            paint.setStyle(Paint.Style.STROKE); paint.setStrokeWidth(c.getStrokeWidth()); paint.setColor(c.getStrokeColor());
            canvas.drawCircle(p.x, p.y, r, paint);
        }
        paint.setStyle(Paint.Style.FILL); paint.setColor(0xFFEA4335);
        for (Marker m : markers) {
            Drawable icon = icon(m, res);
            Rect b = markerBounds(m, icon, w, h, density);
            if (icon == null) canvas.drawCircle(b.exactCenterX(), b.exactCenterY(), b.width() / 2f, paint);
            else { icon.setBounds(b); icon.draw(canvas); }
        }
    }

    // ---- touch ----

    private Marker markerAt(float x, float y, int w, int h, Resources res, float density) {
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker m = markers.get(i);
            if (markerBounds(m, icon(m, res), w, h, density).contains((int) x, (int) y)) return m;
        }
        return null;
    }

    boolean onTouch(View v, MotionEvent e) {
        int w = v.getWidth(), h = v.getHeight();
        float density = v.getResources().getDisplayMetrics().density;
        float x = e.getX(), y = e.getY();
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = x; downY = lastY = y;
                moved = dragging = false;
                touched = markerAt(x, y, w, h, v.getResources(), density);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!moved && Math.hypot(x - downX, y - downY) < ViewConfiguration.get(v.getContext()).getScaledTouchSlop()) {
                    return true;
                }
                if (!moved && touched != null && touched.isDraggable()
                        && e.getEventTime() - e.getDownTime() >= ViewConfiguration.getLongPressTimeout()) {
                    dragging = true;
                    if (dragListener != null) dragListener.onMarkerDragStart(touched);
                }
                moved = true;
                if (dragging) {
                    touched.setPosition(fromScreen(x, y, w, h, density));
                    if (dragListener != null) dragListener.onMarkerDrag(touched);
                } else {
                    // the map follows the finger: the centre moves against it
                    setCamera(new CameraPosition(fromScreen(w / 2f - (x - lastX), h / 2f - (y - lastY), w, h, density), camera.zoom));
                }
                lastX = x; lastY = y;
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                Marker m = touched;
                touched = null;
                if (dragging) {
                    if (dragListener != null) dragListener.onMarkerDragEnd(m);
                } else if (moved) {
                    notifyCameraChange();
                } else if (m != null && e.getActionMasked() == MotionEvent.ACTION_UP
                        && (markerClickListener == null || !markerClickListener.onMarkerClick(m))) {
                    animateCamera(CameraUpdateFactory.newLatLng(m.getPosition()));
                }
                return true;
            default:
                return true;
        }
    }
}
