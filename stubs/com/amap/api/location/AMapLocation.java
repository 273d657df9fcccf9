// Stand-in for the AMap location SDK's AMapLocation: a platform Location plus the street address
// text (c()). Only what GeoLocator calls.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

	private String address;

	public AMapLocation(Location location) {
		super(location);
	}

	void setAddress(String address) {
		this.address = address;
	}

	/** The street address of the fix, or null when unknown. */
	public String c() {
		return address;
	}
}
