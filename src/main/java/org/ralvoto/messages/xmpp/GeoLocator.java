/*
 * Keeps the latest position passed to a(AMapLocation) and renders it as
 * geo:lat,lng;location:place. The constructor obtains locationManager for the context, hands it
 * this object with "lbs", and posts run() to the main looper 10 seconds ahead. If no position has
 * arrived by then, run() releases the manager. getLocationString waits for a position, then
 * buildGeoUri takes the place text from the desc extra or, failing that, from the platform
 * Geocoder. Static helpers test and split such strings and open a map chooser for them.
 */
package org.ralvoto.messages.xmpp;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.amap.api.location.AMapLocation;

import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class GeoLocator implements com.amap.api.location.a, Runnable {

	private static Pattern geoPattern = null;

	/**
	 * Null until the first non-null update. The getters test this rather than the coordinates,
	 * because 0.0 is a real latitude or longitude.
	 */
	AMapLocation location;
	Context context;
	com.amap.api.location.b locationManager = null;
	double latitude;
	double longitude;
	/**
	 * description and cityCode come from the update's extras (desc, citycode) and go back to null
	 * when an update has no extras. A non-null description lets buildGeoUri skip the Geocoder.
	 */
	String description;
	String cityCode;
	String address;

	public GeoLocator(Context context) {

		this.context = context;

		this.locationManager = com.amap.api.location.b.a(this.context);
		this.locationManager.a();
		this.locationManager.a("lbs", this);

		MainLooperHandler handler = new MainLooperHandler(this.context.getMainLooper());
		handler.postDelayed(this, 10000L);
	}

	/**
	 * Longitude comes first: a fix at latitude 31.2, longitude 121.5 gives [121.5, 31.2]. Returns
	 * null until a position has arrived.
	 */
	public final double[] getLngLat() {
		if (this.location == null) {
			return null;
		}

		double[] latlng = { this.longitude, this.latitude };
		return latlng;
	}

	/**
	 * Once locationManager is null, a repeat call skips the block, so release() can run any number
	 * of times, from run(), finalize() or a caller.
	 */
	public final void release() {
		if (this.locationManager != null) {
			this.locationManager.a(this);
			this.locationManager.b();
		}

		this.locationManager = null;
	}

	public final void onLocationChanged(Location location) {
	}

	public final void onProviderDisabled(String provider) {
	}

	public final void onProviderEnabled(String provider) {
	}

	public final void onStatusChanged(String provider, int status, Bundle extras) {
	}

	public final void a(AMapLocation aLocation) {

		if (aLocation != null) {
			this.location = aLocation;
			this.latitude = aLocation.getLatitude();
			this.longitude = aLocation.getLongitude();

			Bundle bundle = aLocation.getExtras();
			if (bundle != null) {
				this.cityCode = bundle.getString("citycode");
				this.description = bundle.getString("desc");
			} else {
				this.cityCode = null;
				this.description = null;
			}

			this.address = aLocation.c();
		}
	}

	protected void finalize() throws Throwable {
		release();
		super.finalize();
	}

	/**
	 * FLAG_ACTIVITY_NEW_TASK is set on both intents because the context need not be an Activity.
	 * The chooser lists each app able to view the URI.
	 */
	public static void openMapApp(Context context, String geoLocation) {
		Uri gmmIntentUri = Uri.parse(geoLocation);
		Intent intent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		Intent chooser = Intent.createChooser(intent, "Select Map");
		chooser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(chooser);
	}

	/**
	 * Splits a matching string into [geo part, location text]: "geo:1.5,-2;location:Park" gives
	 * ["geo:1.5,-2", "Park"]. Returns null on no match. The coordinate parts may be empty, so
	 * "geo:,;location:" also matches.
	 */
	public static String[] parseGeoLocation(String geoLocation) {
		String[] temp = null;
		Pattern pattern = Pattern.compile("^(geo:[\\d.-]*,[\\d.-]*);location:(.*)$");
		Matcher matcher = pattern.matcher(geoLocation);
		if (!matcher.find()) {
			return temp;
		}

		int groupCount = matcher.groupCount();
		temp = new String[groupCount];
		for (int i = 1; i <= groupCount; ++i) {
			temp[i - 1] = matcher.group(i);
		}

		return temp;
	}

	/**
	 * Null or empty input returns false before the pattern is used. It is the same pattern as
	 * parseGeoLocation, so true here means that method returns two parts.
	 */
	public static Boolean isGeoUri(String geoUri) {

		if (TextUtils.isEmpty(geoUri)) {
			return Boolean.valueOf(false);
		}

		try {

			if (geoPattern == null) {
				geoPattern = Pattern.compile("^(geo:[\\d.-]*,[\\d.-]*);location:(.*)$");
			}

			Matcher matcher = geoPattern.matcher(geoUri);
			return Boolean.valueOf(matcher.find());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return Boolean.valueOf(false);
	}

	private String buildGeoUri() {

		if (this.location == null) {
			return null;
		}

		String geo = this.latitude + "," + this.longitude;
		String gpsLine;
		if (this.description != null) {
			gpsLine = "geo:" + geo + ";" + "location:" + this.description;
		} else {
			gpsLine = "geo:" + geo + ";" + "location:";
			Geocoder coder = new Geocoder(this.context, Locale.getDefault());
			if (Geocoder.isPresent()) {
				List<Address> addresses;
				try {
					addresses = coder.getFromLocation(this.latitude,
							this.longitude, 1);
				} catch (Exception e) {
					return gpsLine;
				}
				if ((addresses == null) || (addresses.size() <= 0)) {
					return gpsLine;
				}
				Address address = addresses.get(0);
				StringBuilder strAddress = new StringBuilder();
				// Each address line is followed by a space, so lines "1 Main St" and "Springfield"
				// give "1 Main St Springfield " with a trailing space. A max index of -1 adds
				// nothing.
				int maxLine = address.getMaxAddressLineIndex();
				for (int i = 0; i <= maxLine; ++i) {
					strAddress.append(address.getAddressLine(i)).append(" ");
				}
				gpsLine = "geo:" + geo + ";" + "location:"
						+ strAddress.toString();
			}
		}

		return gpsLine;
	}

	/**
	 * Polls once a second on the calling thread. With triedTime 3 and no fix, it waits about 3
	 * seconds, then buildGeoUri returns null. Zero or less does not wait. An interrupt is
	 * swallowed and the count still drops.
	 */
	public final String getLocationString(int triedTime) {

		while ((this.location == null) && (triedTime > 0)) {
			try {
				Thread.sleep(1000L);
			} catch (InterruptedException e) {
			}
			--triedTime;
		}

		return buildGeoUri();
	}

	/**
	 * locationManager is null after release(), including the 10-second timeout in run(), so this
	 * must be called while it is still set. Network is tried before gps.
	 */
	public final boolean isNetworkOrGpsEnabled() {

		if (this.locationManager.a("network"))
			return true;
		if (this.locationManager.a("gps"))
			return true;
		return false;
	}

	public final void run() {

		if (this.location == null)
			release();
	}
}
