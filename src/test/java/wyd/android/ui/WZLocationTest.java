/*
 * Tests what WZLocation reports to the native side. NativeSide records the result and message of
 * each callback, and GeocoderSide replaces Geocoder so address lookups answer without a network.
 * Each test launches the game, which hands the activity to WZLocation. It then keeps the shadow
 * location manager to set last known fixes or simulate updates.
 */
package wyd.android.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

import wyd.android.example.ExampleActivity;
import wyd.android.example.ExampleGame;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { WZLocationTest.NativeSide.class, WZLocationTest.GeocoderSide.class })
public class WZLocationTest {

	/** The geocoding service: answers each point with the address that the test sets. */
	@Implements(Geocoder.class)
	public static class GeocoderSide {
		/**
		 * launch resets this to an empty list, so a lookup with no answer set finds no address.
		 */
		static List<Address> answer = new ArrayList<Address>();
		/**
		 * Records the point last asked, latitude first as Geocoder takes it.
		 */
		static String asked = "";

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			asked = latitude + "," + longitude;
			return answer;
		}
	}

	/** The game's native side of WZLocation's callbacks. */
	@Implements(WZLocation.class)
	public static class NativeSide {
		static final List<String> calls = new ArrayList<String>();

		@Implementation
		protected static void onDidFinish(int result) {
			calls.add(result + "");
		}

		@Implementation
		protected static void onDidFinishWithMessage(int result, String message) {
			calls.add(result + " " + message);
		}
	}

	private ExampleActivity activity;
	private ShadowLocationManager locationManager;

	@Before
	public void launch() throws Exception {
		NativeSide.calls.clear();
		GeocoderSide.answer = new ArrayList<Address>();
		activity = ExampleGame.launch();
		locationManager = shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE));
	}

	private static Location fix(double longitude, double latitude) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLongitude(longitude);
		location.setLatitude(latitude);
		// The current time as the fix time makes it the newest fix.
		location.setTime(System.currentTimeMillis());
		return location;
	}

	@Test
	public void reportsFixUpdateAndAddress() {
		// A last known GPS fix makes getCoordinate report result 1 with JSON holding longitude and
		// latitude.
		locationManager.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(116.5, 39.5));
		WZLocation.getCoordinate();

		// The simulated update reaches the callback only after the main looper is idled.
		locationManager.simulateLocation(fix(121.25, 31.25));
		shadowOf(Looper.getMainLooper()).idle();

		Address address = new Address(Locale.CHINA);
		address.setAddressLine(0, "Beijing");
		address.setAddressLine(1, "Road 1");
		GeocoderSide.answer = Arrays.asList(address);
		// getlocation takes longitude first, but the geocoder is asked latitude first, as
		// "39.5,116.5". Its two address lines come back joined by one space.
		WZLocation.getlocation(116.5, 39.5);
		assertEquals("39.5,116.5", GeocoderSide.asked);

		assertEquals("[1 {\"Longitude\":116.5,\"Latitude\":39.5}, "
				+ "1 {\"Longitude\":121.25,\"Latitude\":31.25}, 1 Beijing Road 1]", NativeSide.calls.toString());
	}

	@Test
	public void failuresAndStop() {
		// With no fix and no address, both calls report 0 with the messages checked below.
		WZLocation.getCoordinate();
		WZLocation.getlocation(116.5, 39.5);
		assertEquals("[0 Please enable location services, 0 Please check network state]",
				NativeSide.calls.toString());

		// True after launch alone, so updates were already requested; stopLocation clears it.
		assertTrue(WZLocation.isRunning());
		WZLocation.stopLocation();
		assertFalse(WZLocation.isRunning());
	}
}
