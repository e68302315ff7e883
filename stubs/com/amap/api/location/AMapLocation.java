package com.amap.api.location;

import android.location.Location;

/**
 * Stand-in for the location SDK's fix (com.amap.api.location.AMapLocation): an Android Location
 * with the city it lies in and the request's error state.
 */
public class AMapLocation extends Location {

	private String city;
	private AMapException exception;

	AMapLocation(Location location, String city) {
		super(location);
		this.city = city;
		this.exception = new AMapException(0);
	}

	AMapLocation(String provider, int errorCode) {
		super(provider);
		this.exception = new AMapException(errorCode);
	}

	public String getCity() {
		return city;
	}

	public AMapException getAMapException() {
		return exception;
	}
}
