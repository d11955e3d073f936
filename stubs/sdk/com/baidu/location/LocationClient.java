// Stand-in for the location SDK's LocationClient (not the real SDK): written from this app's calls; Android's LocationManager gives the fixes.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final LocationManager manager;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option;

	private final LocationListener gpsListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location l) {
			BDLocation location = new BDLocation(l.getLatitude(), l.getLongitude(), l.getAccuracy());
			for (BDLocationListener listener : listeners) {
				listener.onReceiveLocation(location);
			}
		}
	};

	public LocationClient(Context context) {
		manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	/** Fixes arrive on the main thread. */
	public void start() {
		// Fixes come only from Android's GPS provider here, unlike the real SDK, which also
		// locates by Wi-Fi and cell networks.
		manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, option.scanSpan, 0, gpsListener,
				Looper.getMainLooper());
	}

	public void stop() {
		manager.removeUpdates(gpsListener);
	}
}
