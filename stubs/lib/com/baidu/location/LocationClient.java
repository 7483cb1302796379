// Stand-in for the Baidu location SDK (a device service): positions from Android's LocationManager.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * start() hands the last known fix (GPS or network), then a fix every scan span, to the
 * registered listeners on the main thread; stop() ends that.
 */
public class LocationClient {

	/**
	 * Sequence: 273: A scan span of 0, the option's default, requests updates with no minimum
	 * interval, while the Baidu SDK treats spans under 1000 ms as one single fix.
	 */
	private final LocationManager manager;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private final LocationListener updates = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			deliver(location);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	public LocationClient(Context context) {
		manager = (LocationManager) context.getApplicationContext()
				.getSystemService(Context.LOCATION_SERVICE);
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		if (started) {
			return;
		}
		started = true;
		List<String> providers = new ArrayList<String>();
		for (String provider : manager.getAllProviders()) {
			if (LocationManager.NETWORK_PROVIDER.equals(provider)
					|| (option.openGps && LocationManager.GPS_PROVIDER.equals(provider))) {
				providers.add(provider);
			}
		}
		try {
			Location last = null;
			for (String provider : providers) {
				Location fix = manager.getLastKnownLocation(provider);
				if (fix != null && (last == null || fix.getTime() > last.getTime())) {
					last = fix;
				}
			}
			if (last != null) {
				final Location fix = last;
				handler.post(new Runnable() {
					@Override
					public void run() {
						deliver(fix);
					}
				});
			}
			for (String provider : providers) {
				manager.requestLocationUpdates(provider, option.scanSpan, 0, updates,
						Looper.getMainLooper());
			}
		} catch (SecurityException e) {
			// 没有定位权限：不提供位置
		}
	}

	public void stop() {
		started = false;
		manager.removeUpdates(updates);
	}

	private void deliver(Location location) {
		if (!started) {
			return;
		}
		// Coordinates pass through as Android reports them, ignoring the chosen coordinate type,
		// which the Baidu SDK converts to.
		BDLocation bdLocation = new BDLocation(location.getLatitude(), location.getLongitude());
		for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
			listener.onReceiveLocation(bdLocation);
		}
	}
}
