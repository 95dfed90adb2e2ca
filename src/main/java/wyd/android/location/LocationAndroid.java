/*
 * Wraps the system LocationManager for three uses: the newest last fix, a reverse-geocoded
 * address, or a stream of updates. setActivity must run first, because it stores the activity that
 * Geocoder needs and fetches the manager that every other method uses. registerHandler subscribes
 * one shared listener to each provider the device has, and that listener forwards every fix to the
 * stored Handler. stopListener unsubscribes that listener from all providers at once.
 */
package wyd.android.location;

import android.app.Activity;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.List;

/**
 * Singleton over the system LocationManager. Each update from the network and GPS providers goes to
 * the registered Handler as what == 1 with the Location in obj.
 */
public class LocationAndroid {

	private static final String TAG = "LocationAndroid";
	private static final String[] PROVIDERS = { LocationManager.NETWORK_PROVIDER,
			LocationManager.GPS_PROVIDER };

	private static final LocationAndroid instance = new LocationAndroid();
	private static Activity m_activity = null;
	private static LocationManager m_locationManager = null;

	/**
	 * Read by the listener on every update; it stays null until registerHandler sets it.
	 */
	private Handler m_handler = null;
	private boolean m_running = false;

	/**
	 * A single listener serves both providers, so one removeUpdates call cancels every
	 * subscription.
	 */
	private final LocationListener m_listener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			Message msg = new Message();
			msg.what = 1;
			msg.obj = location;
			m_handler.sendMessage(msg);
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};

	private LocationAndroid() {
	}

	public static LocationAndroid getInstance() {
		return instance;
	}

	private static final void printLog(String log) {
		if (log.length() > 0) {
			Log.i(TAG, log);
		}
	}

	public static void setActivity(Activity activity) {
		m_activity = activity;
		m_locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * Reverse geocodes "latitude,longitude"; returns the address lines joined with one space
	 * between them, or "" when there is no address or the lookup fails.
	 */
	public String getAddress(String coordinate) {
		String address = "";
		try {
			// Expects the form "latitude,longitude". A missing part or a non-number throws, the
			// exception is caught, and "" is returned. For "39.5,116.5" the lookup gets latitude
			// 39.5 and longitude 116.5 and asks for at most one result.
			String[] parts = coordinate.split(",");
			List<Address> list = new Geocoder(m_activity).getFromLocation(
					Double.parseDouble(parts[0]), Double.parseDouble(parts[1]), 1);
			if (list != null && list.size() > 0) {
				Address first = list.get(0);
				// The max index is inclusive, hence the <= in the loop. The lines "Beijing" and
				// "Road 1" become "Beijing Road 1".
				for (int i = 0; i <= first.getMaxAddressLineIndex(); i++) {
					address += (i > 0 ? " " : "") + first.getAddressLine(i);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		printLog("Address: " + address);
		return address;
	}

	/**
	 * Fills c with longitude, latitude and altitude of the newest last known location and returns
	 * "latitude,longitude", or "" when there is no fix.
	 */
	public String getCoordinate(double[] c) {
		Location newest = null;
		for (String provider : PROVIDERS) {
			Location location = m_locationManager.getLastKnownLocation(provider);
			// A fix replaces the current choice only when it is strictly newer, so when both times
			// are equal the network fix, read first, is kept.
			if (location != null && (newest == null || location.getTime() > newest.getTime())) {
				newest = location;
			}
		}
		if (newest == null) {
			return "";
		}
		// c needs at least three slots. The array takes longitude first, while the returned string
		// puts latitude first.
		c[0] = newest.getLongitude();
		c[1] = newest.getLatitude();
		c[2] = newest.getAltitude();
		return newest.getLatitude() + "," + newest.getLongitude();
	}

	public boolean isRunning() {
		return m_running;
	}

	/**
	 * Keeps the handler and starts listening on each provider the device has.
	 */
	public void registerHandler(Handler handler) {
		m_handler = handler;
		// Updates are requested every 1000 ms with no minimum distance. m_running becomes true
		// only if at least one provider exists; with neither present, the handler is stored but
		// nothing is requested.
		for (String provider : PROVIDERS) {
			if (m_locationManager.getProvider(provider) != null) {
				m_locationManager.requestLocationUpdates(provider, 1000, 0, m_listener);
				m_running = true;
			}
		}
	}

	public void stopListener() {
		// Clears the flag whether or not any provider was subscribed.
		m_locationManager.removeUpdates(m_listener);
		m_running = false;
	}
}
