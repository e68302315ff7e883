package com.amap.api.location;

/**
 * Stand-in for the location SDK's error object: the error code of a location request, 0 when
 * the position was found.
 */
public class AMapException {

	private int errorCode;

	public AMapException(int errorCode) {
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
