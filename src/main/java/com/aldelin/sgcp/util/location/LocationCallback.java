/*
 * Receives either a position with its address, or an error code and message, from a location
 * request.
 */
package com.aldelin.sgcp.util.location;

public  interface LocationCallback {

	public abstract void onLocationSuccess(double lat, double lon, String address);

	public abstract void onLocationError(int errorCode, String errorInfo);
}
