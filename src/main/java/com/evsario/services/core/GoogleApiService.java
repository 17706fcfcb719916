/*
 * Keeps one shared GoogleApiClient connected to the fused location API and caches the latest
 * device location for callers. Creating the singleton builds the client and starts connecting. The
 * connection callback checks location permission, seeds the cache from the last known fix, and
 * subscribes to periodic updates. Every later update overwrites the same cached field that
 * getmLastLocation reads.
 */
package com.evsario.services.core;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.widget.Toast;

import com.evsario.EvsaRioApplication;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

public class GoogleApiService {
	private final String TAG = "GoogleApiService";
	private GoogleApiClient mGoogleApiClient;
	private LocationRequest mLocationRequest;
	private Location mLastLocation;

	private static GoogleApiService sGoogleApiService;

	/**
	 * Created lazily on first use; that first call also starts the Google API connection.
	 */
	public static GoogleApiService getInstance() {
		if (sGoogleApiService == null)
			sGoogleApiService = new GoogleApiService();
		return sGoogleApiService;
	}

	private GoogleApiService() {
		buildGoogleApiClient();
	}

	private synchronized void buildGoogleApiClient() {
		mGoogleApiClient = new GoogleApiClient
				.Builder(EvsaRioApplication.getContext())
				.addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
					@Override
					public void onConnected(@Nullable Bundle bundle) {

						// Location permission check
						if (ActivityCompat.checkSelfPermission(EvsaRioApplication.getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(EvsaRioApplication.getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
							Toast.makeText(EvsaRioApplication.getContext(), "Please grant GPS permission", Toast.LENGTH_SHORT).show();
							return;
						}
						// This can be null when the device has no recent fix, so the cached
						// location may stay null until the first update arrives.
						mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
						startLocationUpdates();
					}

					@Override
					public void onConnectionSuspended(int i) {

					}
				}).addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
					@Override
					public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

					}
				}).addApi(LocationServices.API).build();
		mGoogleApiClient.connect();
	}

	private void startLocationUpdates() {
		createLocationRequest();
		// Checked again because requestLocationUpdates needs a granted location permission.
		if (ActivityCompat.checkSelfPermission(EvsaRioApplication.getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(EvsaRioApplication.getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			Toast.makeText(EvsaRioApplication.getContext(), "Please grant GPS permission", Toast.LENGTH_SHORT).show();
			return;
		}
		LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				mLastLocation = location;
			}
		});
	}

	private void createLocationRequest() {
		mLocationRequest = new LocationRequest();
		// Updates are requested about every 30 seconds, but may arrive as often as every 10
		// seconds when another client has produced a fix.
		mLocationRequest.setInterval(30 * 1000);
		mLocationRequest.setFastestInterval(10 * 1000);
		mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
	}

	public GoogleApiClient getmGoogleApiClient() {
		return mGoogleApiClient;
	}

	/**
	 * Replacing the client does not connect it or move the location subscription made on the
	 * original client.
	 */
	public void setmGoogleApiClient(GoogleApiClient mGoogleApiClient) {
		this.mGoogleApiClient = mGoogleApiClient;
	}

	public Location getmLastLocation() {
		// Never returns null: before any fix it returns a new blank Location, so callers cannot
		// tell "no fix yet" from a real location by a null check.
		return mLastLocation == null ? new Location("") : mLastLocation;
	}

	public void setmLastLocation(Location mLastLocation) {
		this.mLastLocation = mLastLocation;
	}
}
