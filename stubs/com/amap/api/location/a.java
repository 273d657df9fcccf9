// Stand-in for the AMap location SDK's listener (com.amap.api.location.a): a device location
// service this build cannot have. Only what GeoLocator calls.
package com.amap.api.location;

import android.location.LocationListener;

public interface a extends LocationListener {

	/** A location fix from the client. */
	void a(AMapLocation location);
}
