/*
 * Lets the user place or move a circular fence on a Google Map, then hands it, with a snapshot of
 * the map, to AddPolicySettingFragment. onCreateView reads the policy arguments and seeds
 * currentLocation from an existing fence when editing. It then adds a child SupportMapFragment and
 * wires the map, which becomes available asynchronously in onMapReady. currentLocation is the
 * shared working fence, rebuilt by camera moves, marker drags and seek bar changes, and the seek
 * bar sets the radius in metres from 0 to 100. Pressing the activity's map-done view stores the
 * fence in currentPolicy, snapshots the map and replaces this fragment with the settings fragment,
 * while PolicyActivity's static toolbar views are toggled on create and restored on detach.
 */
package com.evsario.ui.fragments;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evsario.R;
import com.evsario.models.Location;
import com.evsario.models.Policy;
import com.evsario.models.navdrawer.SubgroupPolicy;
import com.evsario.ui.activities.PolicyActivity;
import com.evsario.utils.Permissions;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;

public class PolicyMapFragment extends Fragment {
    private Bitmap mbitmap;
    private static final String TAG = "Policy_Map_Fragment";
    /**
     * Static handle to the same map as mMap, set in onMapReady and nulled in onDestroyView; adding
     * markers and circles and clearing the map all go through it.
     */
    public static GoogleMap mgoogleMap;
    /**
     * Read from the "edit_check" argument; when true, initializeView reads selectedPolicy, so that
     * argument must also be present.
     */
    private boolean editingPolicy = false;
    public HashMap map;
    SubgroupPolicy selectedPolicy;

    private Policy currentPolicy;

    private RelativeLayout maplayout;
    private RelativeLayout addFenceLayout;
    private LinearLayout removeFenceLayout;
    private ImageButton add_marker, remove_marker;
    private SeekBar mSeekbar;

    private GoogleMap mMap;
    private SupportMapFragment mMapFragment;

    /**
     * mMarker is the fence marker: null until an existing fence is drawn or the add button is
     * pressed, and the done handler and radius edits use its position only when it is non-null.
     */
    private Marker newMarker, mMarker;
    /**
     * Latest camera centre, refreshed on every camera change; a newly added marker is placed here.
     */
    private LatLng newlatLng;
    private TextView radiusCounter;
    /**
     * True only between pressing add and pressing remove; while true, camera moves carry the
     * marker and circle along with the map centre.
     */
    private boolean mAddFenceEnable;
    private PolicyActivity activity;
    private Circle mCircle;
    private String policy_title, policy_desc;
    private ArrayList<String> questions;
    /**
     * Working fence that is rebuilt by several handlers and passed on as "current_location"; null
     * until an existing fence is read or onMapReady supplies a default.
     */
    private Location currentLocation, dummyLocation;
    private boolean reportCheck = false;
    private AddPolicySettingFragment addPolicySettingFragment;
    private ActionBar actionBar;
    private ImageButton addButton;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.policy_map_fragment, null);
        activity = (PolicyActivity) getActivity();
        addPolicySettingFragment = new AddPolicySettingFragment();
        // These are static views owned by PolicyActivity; onDetach reverses these three visibility
        // changes.
        PolicyActivity.cancelTextView.setVisibility(View.VISIBLE);
        PolicyActivity.doneTextView.setVisibility(View.GONE);
        PolicyActivity.mapDoneTextview.setVisibility(View.VISIBLE);

        if (getArguments() != null) {
            selectedPolicy = getArguments().getParcelable("policy");
            map = (HashMap) getArguments().getSerializable("map");
            editingPolicy = getArguments().getBoolean("edit_check");
            policy_title = getArguments().getString("policy_title");
            policy_desc = getArguments().getString("policy_desc");
            questions = getArguments().getStringArrayList("questions");
            if (getArguments().getBoolean("report_check")) {
                reportCheck = true;
            }
        }

        // Must run before wiringMap, because wiringMap picks the seek bar's starting value from
        // the currentLocation set here.
        initializeView(view);
        currentPolicy = new Policy();

        //Initializing Map fragment..
        mMapFragment = SupportMapFragment.newInstance();
        // The commit is asynchronous, so the map itself is only reached through the getMapAsync
        // callback in showGoogleMap.
        getChildFragmentManager().beginTransaction().add(R.id.map, mMapFragment).commit();

        //Initializing Google Map and its listeners....
        wiringMap();

        //clicking on cancelTextView goes back to the previous fragment...
        PolicyActivity.cancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PolicyActivity.cancelTextView.setVisibility(View.GONE);
                // Popping the back stack returns to the previous fragment, and onDetach then
                // restores the toolbar views.
                getActivity().getSupportFragmentManager().popBackStack();
                activity.showUpButton();

            }
        });

        //Clicking on doneText view will temporarily store our current fence location to our current policy.....
        PolicyActivity.mapDoneTextview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The fence is where the marker stands (dragged or carried by the camera), with the
                // slider's radius.
                if (mMarker != null) {
                    currentLocation = new Location(mMarker.getPosition().latitude, mMarker.getPosition().longitude, mSeekbar.getProgress(), "dummy");
                }
                // With no marker, this keeps whatever the camera or drag handlers last built, or
                // the default from onMapReady.
                currentPolicy.setLocation(currentLocation);
                captureScreen();
            }
        });

        return view;
    }

    private void initializeView(View view) {
        add_marker = (ImageButton) view.findViewById(R.id.add_marker);
        remove_marker = (ImageButton) view.findViewById(R.id.remove_marker);
        mSeekbar = (SeekBar) view.findViewById(R.id.SBradius);
        radiusCounter = (TextView) view.findViewById(R.id.radiusCounter);
        removeFenceLayout = (LinearLayout) view.findViewById(R.id.removebuttonlayout);
        maplayout = (RelativeLayout) view.findViewById(R.id.mapLayout);

        // Only an edited, location-based policy copies its fence latitude, longitude, radius and
        // title; otherwise currentLocation stays null here.
        if (editingPolicy) {
            if (selectedPolicy.isLocationBase()) {
                LatLng latLng = selectedPolicy.getFenceLocation().getLatLng();
                currentLocation = new Location(latLng.latitude, latLng.longitude, selectedPolicy.getFenceLocation().getRadius(), selectedPolicy.getFenceLocation().getTitle());
            }
        }

    }

    private void wiringMap() {

        showGoogleMap();

        add_marker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                acceptEdit_addMarker(true);
            }
        });

        remove_marker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Returns the map to its no-fence state, then copies the marker's position into
                // currentLocation while keeping its radius.
                acceptEdit_addMarker(false);
                currentLocation.setLat(mMarker.getPosition().latitude);
                currentLocation.setLng(mMarker.getPosition().longitude);
                mgoogleMap.clear();

            }
        });

        //We will set radius of our fence based on range of seekbar .. there is a textview to determine radius in int.
        if (currentLocation != null) {
            mSeekbar.setMax(100);
            mSeekbar.setProgress(currentLocation.getRadius());
            radiusCounter.setText(String.valueOf(currentLocation.getRadius() + "m"));

            mSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                    onEditFenceRadius(i);
                    radiusCounter.setText(String.valueOf(i) + "m");
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });

        } else {
            mSeekbar.setMax(100);
            mSeekbar.setProgress(50);
            radiusCounter.setText(String.valueOf("50m"));

            mSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                    onEditFenceRadius(i);
                    radiusCounter.setText(String.valueOf(i) + "m");
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
        }

    }

    private void showGoogleMap() {

        if (mMapFragment != null) {
            mMapFragment.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(final GoogleMap googleMap) {
                    mMap = googleMap;
                    LatLng latLng;
                    googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    // Zoom is set first so that the later recentering keeps street-level detail.
                    googleMap.moveCamera(CameraUpdateFactory.zoomTo(19));
                    mgoogleMap = googleMap;
                    Permissions permissions = new Permissions(activity);
                    // The my-location layer is enabled only when both fine and coarse location are
                    // granted; otherwise both are requested through the Permissions helper with
                    // request code 300.
                    if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        googleMap.setMyLocationEnabled(true);

                    } else {
                        permissions.askPermissions(new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION}, 300);
                    }

                    // Adding starts disabled, so camera moves do not yet carry any marker.
                    mAddFenceEnable = false;
                    if (currentLocation == null) {
                        // No fence yet: start from a default location with a 50m radius.
                        currentLocation = new Location(24.8165493, 67.05166626, 50, "dummy");
                        latLng = new LatLng(currentLocation.getLat(), currentLocation.getLng());

                    } else {
                        latLng = new LatLng(currentLocation.getLat(), currentLocation.getLng());
                        // This marker is created without draggable(true), so only markers added
                        // through the add button can be dragged.
                        mMarker = mgoogleMap.addMarker(new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromResource(R.drawable.fence_icon)));
                        // An existing fence shows the remove button instead of the add button.
                        showAcceptButton(true);
                    }

                    googleMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
                    // CircleOptions gives a radius of 0 by default, so a circle for a new fence
                    // stays invisible until a radius is set. The fill alpha of 50 out of 255
                    // leaves the map visible beneath it.
                    mCircle = googleMap.addCircle(new CircleOptions().center(latLng).fillColor(Color.argb(50, 48, 183, 239)).strokeColor(Color.rgb(250, 175, 64)));
                    // An existing fence is drawn with its radius; a new one gets it from the seek
                    // bar once the marker is added.
                    if (mMarker != null) {
                        mCircle.setRadius(mSeekbar.getProgress());
                    }

                    googleMap.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {
                        @Override
                        public void onMarkerDrag(Marker marker) {

                        }

                        @Override
                        public void onMarkerDragEnd(Marker marker) {
                            // The fence is rebuilt only when a policy was passed in. Its radius
                            // comes from that policy's fence or defaults to 50, not from the seek
                            // bar. Animating the camera to the marker then also fires the
                            // camera-change handler.
                            if (selectedPolicy != null) {
                                if (selectedPolicy.getFenceLocation() != null) {
                                    currentLocation = new Location(marker.getPosition().latitude, marker.getPosition().longitude, selectedPolicy.getFenceLocation().getRadius(), "dummy");
                                    googleMap.animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
                                } else {
                                    currentLocation = new Location(marker.getPosition().latitude, marker.getPosition().longitude, 50, "dummy");
                                    googleMap.animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
                                }
                            }

                        }

                        @Override
                        public void onMarkerDragStart(Marker marker) {

                        }
                    });

                    googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                        @Override
                        public boolean onMarkerClick(Marker marker) {
                            // Returning false keeps the map's default marker-click behaviour.
                            return false;
                        }
                    });

                    googleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                        @Override
                        public void onCameraChange(CameraPosition cameraPosition) {
                            if (mAddFenceEnable) {
                                if (mMarker != null) {
                                    mMarker.setPosition(cameraPosition.target);
                                }
                                if (mCircle != null) {
                                    mCircle.setCenter(cameraPosition.target);
                                }
                            }

                            // Updated on every camera change, even when adding is disabled, so the
                            // add button places the marker at the current centre.
                            newlatLng = new LatLng(cameraPosition.target.latitude, cameraPosition.target.longitude);

                            // Uses the same radius rule as the drag handler, so panning replaces
                            // any radius that the seek bar wrote into currentLocation.
                            if (selectedPolicy != null) {
                                if (selectedPolicy.getFenceLocation() != null) {
                                    currentLocation = new Location(cameraPosition.target.latitude, cameraPosition.target.longitude, selectedPolicy.getFenceLocation().getRadius(), "dummy");
                                } else
                                    currentLocation = new Location(cameraPosition.target.latitude, cameraPosition.target.longitude, 50, "dummy");
                            }
                        }
                    });


                }
            });


        }
    }

    /**
     * Resizes the circle and rebuilds currentLocation at the marker position with the new radius,
     * each once the circle or the marker exists.
     */
    private void onEditFenceRadius(int i) {
        if (mCircle != null) {
            mCircle.setRadius(i);
        }
        if (mMarker != null) {
            currentLocation = new Location(mMarker.getPosition().latitude, mMarker.getPosition().longitude, i, "dummy");
        }

    }

    /**
     * With b true, draws a draggable marker and a circle at newlatLng, sized from the seek bar,
     * for example progress 50 gives a 50 m circle, and enables follow mode. With b false, clears
     * every overlay on the map and shows the add button again.
     */
    private void acceptEdit_addMarker(boolean b) {
        // If the camera has not reported a position yet, the new marker falls back to
        // currentLocation's coordinates.
        if (newlatLng == null) {
            newlatLng = new LatLng(currentLocation.getLat(), currentLocation.getLng());
        }
        if (b) {
            showAcceptButton(true);
            mMarker = mgoogleMap.addMarker(new MarkerOptions().position(newlatLng).draggable(true).icon(BitmapDescriptorFactory.fromResource(R.drawable.fence_icon)));
            mCircle = mgoogleMap.addCircle(new CircleOptions().center(newlatLng).fillColor(Color.argb(50, 48, 183, 239)).strokeColor(Color.rgb(250, 175, 64)));
            mCircle.setRadius(mSeekbar.getProgress());
            mAddFenceEnable = true;
        } else {
            mgoogleMap.clear();
            showAcceptButton(false);
            mAddFenceEnable = false;
        }
    }

    /**
     * True means a fence is on the map, so only remove is offered; false offers only add.
     */
    public void showAcceptButton(boolean needed) {
        if (needed) {
            add_marker.setVisibility(View.GONE);
            remove_marker.setVisibility(View.VISIBLE);

        } else {
            add_marker.setVisibility(View.VISIBLE);
            remove_marker.setVisibility(View.GONE);

        }
    }

    /**
     * The snapshot is taken asynchronously, and if the map is not ready yet nothing happens and
     * the screen stays as it is.
     */
    public void captureScreen() {

        GoogleMap.SnapshotReadyCallback callback = new GoogleMap.SnapshotReadyCallback() {
            @Override
            public void onSnapshotReady(Bitmap snapshot) {
                mbitmap = snapshot;
                Bundle args = new Bundle();
                // The bitmap travels to the settings fragment inside its arguments Bundle.
                args.putParcelable("image", snapshot);
                args.putBoolean("edit_check", editingPolicy);
                args.putString("policy_title", policy_title);
                args.putString("policy_desc", policy_desc);
                args.putBoolean("report_check", reportCheck);
                args.putStringArrayList("questions", questions);
                // Title, description, questions and flags are passed on unchanged from this
                // fragment's own arguments.
                args.putSerializable("current_location", currentLocation);

                addPolicySettingFragment.setArguments(args);

                // Replaces this fragment in the activity's container; it is not added to the back
                // stack here.
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.edit_policy_fragment_container, addPolicySettingFragment).commit();
            }

        };
        if (mMap != null) {
            mMap.snapshot(callback);
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Caches the host activity's action bar; the cast assumes the host is a PolicyActivity.
        actionBar = ((PolicyActivity) getActivity()).getSupportActionBar();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Reverses the toolbar changes made in onCreateView, whether the user cancelled or moved
        // on to the settings fragment.
        PolicyActivity.cancelTextView.setVisibility(View.GONE);
        PolicyActivity.mapDoneTextview.setVisibility(View.GONE);
        PolicyActivity.doneTextView.setVisibility(View.VISIBLE);
        activity.showUpButton();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the static map handle so it does not outlive this view.
        mgoogleMap = null;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Hides any soft keyboard left over from the previous screen; getView is non-null here
        // because onCreateView has already returned the view.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getView().getWindowToken(),0);
    }
}
