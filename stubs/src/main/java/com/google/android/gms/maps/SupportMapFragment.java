/* Stand-in for Google Play services' SupportMapFragment (com.google.android.gms.maps), written for this project.
 * It replaces Google Play services (maps), which only talks to the Play services app on a phone and its map tiles:
 * the fragment shows a plain light view on which its GoogleMap draws circles and markers and which a finger (or a
 * test dispatching MotionEvents) pans, taps and drags. getMapAsync posts onMapReady to the main looper. */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();

    public static SupportMapFragment newInstance() { return new SupportMapFragment(); }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        map.view = new MapView(inflater.getContext(), map);
        return map.view;
    }

    @Override
    public void onDestroyView() { map.view = null; super.onDestroyView(); }

    public void getMapAsync(final OnMapReadyCallback callback) {
        map.handler.post(() -> callback.onMapReady(map));
    }

    /** The map's surface: the background colour, then what GoogleMap draws; touches go to GoogleMap. */
    static class MapView extends FrameLayout {
        private final GoogleMap map;

        MapView(Context context, GoogleMap map) {
            super(context);
            this.map = map;
            setWillNotDraw(false);
            setBackgroundColor(0xFFEAE6DF);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            map.draw(canvas, getWidth(), getHeight(), getResources());
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) { return map.onTouch(this, event); }
    }
}
