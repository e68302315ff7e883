package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the location SDK's manager (com.amap.api.location.LocationManagerProxy): hands a
 * request on to Android's LocationManager ("lbs" is the network provider, or GPS when GPS is
 * enabled here and on the device) and finds the fix's city through Android's Geocoder. A negative
 * minTime asks for one fix. A request that cannot be made is answered with error code 1.
 */
public class LocationManagerProxy {

	private static final int ERROR_NO_PROVIDER = 1;
	private static LocationManagerProxy instance;
	private Context context;
	private LocationManager locationManager;
	private boolean gpsEnable;

	private LocationManagerProxy(Context context) {
		this.context = context.getApplicationContext();
		locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
	}

	public static synchronized LocationManagerProxy getInstance(Context context) {
		if (instance == null || instance.context != context.getApplicationContext()) {
			instance = new LocationManagerProxy(context);
		}
		return instance;
	}

	public void setGpsEnable(boolean enable) {
		gpsEnable = enable;
	}

	public void requestLocationData(String provider, long minTime, float minDistance,
			final AMapLocationListener listener) {
		String androidProvider = "lbs".equals(provider) ? LocationManager.NETWORK_PROVIDER : provider;
		LocationListener handOn = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				listener.onLocationChanged(new AMapLocation(location, findCity(location)));
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
				listener.onStatusChanged(provider, status, extras);
			}

			@Override
			public void onProviderEnabled(String provider) {
				listener.onProviderEnabled(provider);
			}

			@Override
			public void onProviderDisabled(String provider) {
				listener.onProviderDisabled(provider);
			}
		};
		try {
			if (gpsEnable && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				androidProvider = LocationManager.GPS_PROVIDER;
			}
			if (!locationManager.isProviderEnabled(androidProvider)) {
				listener.onLocationChanged(new AMapLocation(androidProvider, ERROR_NO_PROVIDER));
			} else if (minTime < 0) {
				locationManager.requestSingleUpdate(androidProvider, handOn, Looper.getMainLooper());
			} else {
				locationManager.requestLocationUpdates(androidProvider, minTime, minDistance, handOn,
						Looper.getMainLooper());
			}
		} catch (RuntimeException e) { // unknown provider, or no location permission
			listener.onLocationChanged(new AMapLocation(androidProvider, ERROR_NO_PROVIDER));
		}
	}

	private String findCity(Location location) {
		if (!Geocoder.isPresent()) {
			return null;
		}
		try {
			List<Address> addresses = new Geocoder(context, Locale.getDefault())
					.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
			return addresses == null || addresses.isEmpty() ? null : addresses.get(0).getLocality();
		} catch (IOException e) {
			return null;
		}
	}
}
