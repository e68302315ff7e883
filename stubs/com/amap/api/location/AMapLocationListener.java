package com.amap.api.location;

import android.location.LocationListener;

/**
 * Stand-in for the location SDK's listener (com.amap.api.location.AMapLocationListener): Android's
 * LocationListener, plus the fix with its city and error state.
 */
public interface AMapLocationListener extends LocationListener {

	void onLocationChanged(AMapLocation location);
}
