// Stand-in for the AMap location SDK's client (com.amap.api.location.b): passes requests on to
// the platform LocationManager. "lbs" asks for the network provider. Only what GeoLocator calls.
package com.amap.api.location;

import java.util.HashMap;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

public class b {

	private final LocationManager manager;
	private final HashMap listeners = new HashMap();

	private b(Context context) {
		this.manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public static b a(Context context) {
		return new b(context.getApplicationContext() != null ? context.getApplicationContext() : context);
	}

	/** Starts the client; the platform manager needs no start. */
	public void a() {
	}

	public boolean a(String provider) {
		return manager != null && manager.isProviderEnabled(provider);
	}

	public void a(String provider, final a listener) {
		if (manager == null) {
			return;
		}
		String platform = "lbs".equals(provider) ? LocationManager.NETWORK_PROVIDER : provider;
		LocationListener relay = new LocationListener() {
			public void onLocationChanged(Location location) {
				listener.a(new AMapLocation(location));
			}

			public void onStatusChanged(String p, int status, Bundle extras) {
				listener.onStatusChanged(p, status, extras);
			}

			public void onProviderEnabled(String p) {
				listener.onProviderEnabled(p);
			}

			public void onProviderDisabled(String p) {
				listener.onProviderDisabled(p);
			}
		};
		try {
			manager.requestLocationUpdates(platform, 2000L, 10f, relay, Looper.getMainLooper());
			listeners.put(listener, relay);
			Location last = manager.getLastKnownLocation(platform);
			if (last != null) {
				listener.a(new AMapLocation(last));
			}
		} catch (SecurityException e) {
		} catch (IllegalArgumentException e) {
		}
	}

	public void a(a listener) {
		LocationListener relay = (LocationListener) listeners.remove(listener);
		if (relay != null && manager != null) {
			manager.removeUpdates(relay);
		}
	}

	/** Stops every request of this client. */
	public void b() {
		Object[] relays = listeners.values().toArray();
		for (int i = 0; i < relays.length; i++) {
			manager.removeUpdates((LocationListener) relays[i]);
		}
		listeners.clear();
	}
}
