/*
 * Wraps the AMap location client in a process-wide singleton. startLocation builds a continuous,
 * high-accuracy client that repeats at the given interval, and each result passes through
 * LocationReceiver to the caller's LocationCallback as success or error. Only one client is held
 * at a time; stopLocation stops and destroys it, clears the field, and does nothing when no client
 * exists.
 */
package com.aldelin.sgcp.util.location;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

public class LocationHelper {

	private AMapLocationClient locationClient;
	private AMapLocationClientOption locationOption;
	private static LocationHelper instance;

	private LocationHelper() {
	}

	/**
	 * Locking on the class makes the null check and creation one step, so concurrent first calls
	 * share a single instance.
	 */
	public static LocationHelper getInstance() {
		synchronized (LocationHelper.class) {
			if (instance == null) {
				instance = new LocationHelper();
			}
		}
		return instance;
	}

	/**
	 * Each call stops and destroys the previous client, then builds a new one and replaces
	 * locationClient. Exceptions are printed and passed to the callback as an error.
	 */
	public void startLocation(Context context, long time, LocationCallback callback) {

		try {
			if (locationClient != null) {
				locationClient.stopLocation();
				locationClient.onDestroy();
				locationClient = null;
			}
			locationClient = new AMapLocationClient(context);
			locationOption = createLocationOption(time);
			locationClient.setLocationOption(locationOption);
			locationClient.setLocationListener(new LocationReceiver(callback));
			locationClient.startLocation();
		} catch (Exception e) {
			e.printStackTrace();
			if (callback != null) {
				callback.onLocationError(AMapLocation.ERROR_CODE_FAILURE_INIT, e.getMessage());
			}
		}
	}

	private class LocationReceiver implements AMapLocationListener {

		LocationCallback callback;

		public LocationReceiver(LocationCallback callback) {
			this.callback = callback;
		}

		@Override
		public void onLocationChanged(AMapLocation amapLocation) {
			double lat = amapLocation.getLatitude();
			double lon = amapLocation.getLongitude();
			String address = amapLocation.getAddress();
			// 获取错误码
			int errorCode = amapLocation.getErrorCode();
			// 获取错误信息
			String errorInfo = amapLocation.getErrorInfo();
			// A null callback silently drops every result.
			if (callback != null) {
				// Error code 0 means success; any other code goes to onLocationError with the
				// SDK's message, and the coordinates read above are not passed on.
				if (errorCode == 0) {
					callback.onLocationSuccess(lat, lon, address);
				} else {
					callback.onLocationError(errorCode, errorInfo);
				}
			}
		}
	}

	private AMapLocationClientOption createLocationOption(long time) {
		AMapLocationClientOption option = new AMapLocationClientOption();
		option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		option.setNeedAddress(true);
		// The time argument from startLocation becomes the repeat interval between fixes.
		option.setInterval(time);
		// Continuous mode keeps reporting until stopLocation or the next startLocation replaces
		// the client.
		option.setOnceLocation(false);
		option.setSensorEnable(true);
		option.setWifiScan(true);
		option.setLocationCacheEnable(true);
		return option;
	}

	public void stopLocation() {
		if (locationClient != null) {
			locationClient.stopLocation();
			locationClient.onDestroy();
			locationClient = null;
		}
	}

}
