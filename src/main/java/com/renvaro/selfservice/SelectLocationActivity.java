package com.renvaro.selfservice;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Location;
import android.location.Geocoder;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.renvaro.android.extensions.ApplicationBase;
import com.renvaro.business.config.ConfigSettings;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 
 * Activity which allows the user to select a location by placing a marker on a map. Requires Google Play Services.
 *
 */
public class SelectLocationActivity extends AppCompatActivity implements GoogleMap.OnMarkerDragListener {
	/**
	 * Result extras. They are set only when the user picks Select, and they hold doubles rather
	 * than strings.
	 */
	public static final String INTENT_ITEM_LATITUDE = "Latitude";
	public static final String INTENT_ITEM_LONGITUDE = "Longitude";

	/**
	 * Extras for the initial marker position. The type extra chooses how getLatLng reads the other
	 * three, and a missing type defaults to 0 (decimal).
	 */
	public static final String INTENT_ITEM_INITIAL_LOCATION_TYPE = "InitialLocationType";
	public static final String INTENT_ITEM_INITIAL_LATITUDE = "InitialLatitude";
	public static final String INTENT_ITEM_INITIAL_LONGITUDE = "InitialLongitude";
	public static final String INTENT_ITEM_INITIAL_ADDRESS = "InitialAddress";

	/**
	 * Extras for the predefined (home) location, read the same way as the initial ones. If they
	 * fail to parse, the home menu item stays hidden.
	 */
	public static final String INTENT_ITEM_PREDEFINED_LOCATION_TYPE = "PredefinedLocationType";
	public static final String INTENT_ITEM_PREDEFINED_LATITUDE = "PredefinedLatitude";
	public static final String INTENT_ITEM_PREDEFINED_LONGITUDE = "PredefinedLongitude";
	public static final String INTENT_ITEM_PREDEFINED_ADDRESS = "PredefinedAddress";

	public static final String INTENT_ITEM_READONLY = "ReadOnly";

	/**
	 * Values accepted by the *_LOCATION_TYPE extras.
	 */
	public static final int LATITUDE_LONGITUDE_DECIMAL = 0;
	public static final int LATITUDE_LONGITUDE_DEGREES_MINUTES_SECONDS = 1;
	public static final int ADDRESS = 2;

	// The predefined location, used by the home menu item and as a fallback when no location is available
	LatLng _homeLocation;

	GoogleMap _map;

	Marker _marker;
	private boolean _readOnly;

	/**
	 * The prompt shows only when both GPS and network providers report disabled. A provider whose
	 * check throws counts as disabled.
	 */
	final void CheckLocation() {
		// Check if either GPS or NETWORK location services are enabled, and if neither are, offer the user to enable them.
		final SelectLocationActivity context = this;
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		boolean gpsLocationEnabled = false;
		boolean networkLocationEnabled = false;
		try {
			gpsLocationEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		} catch (Exception ex) {
		}
		try {
			networkLocationEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		} catch (Exception ex) {
		}
		if (!gpsLocationEnabled && !networkLocationEnabled) {
			new AlertDialog.Builder(this).setMessage(R.string.gps_network_not_enabled)
					.setPositiveButton(R.string.open_location_settings, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
						}
					}).setNegativeButton(R.string.button_text_cancel, null).show();
		}
	}

	/**
	 * Returns null for any failure: a null or unparsable string, an empty geocoder result, no
	 * geocoder service, or an unknown type. Callers treat null as "no location given".
	 */
	private LatLng getLatLng(int type, String latitudeString, String longitudeString, String addressString) {
		// Convert from the given values to a LatLng object which can be used to position markers and change the centre of the map

		try {
			switch (type) {
			case LATITUDE_LONGITUDE_DECIMAL:
				return new LatLng(Double.parseDouble(latitudeString), Double.parseDouble(longitudeString));
			case LATITUDE_LONGITUDE_DEGREES_MINUTES_SECONDS:
				// Every unsigned number in the string is collected, so exactly three (degrees,
				// minutes, seconds) are required. Example: "51 28 38 N" gives 51 + 28/60 + 38/3600
				// = 51.4772.
				Matcher math = Pattern.compile("\\d+\\.?\\d*").matcher(latitudeString);
				// Any 's' anywhere in the text, in either case, makes the value negative. The same
				// applies to 'w' for longitude below.
				double latSign = latitudeString.toLowerCase().contains("s") ? -1 : +1;
				ArrayList<Double> dm = new ArrayList<Double>();
				while (math.find()) {
					dm.add(Double.parseDouble(math.group()));
				}
				// Other counts, such as degrees with decimal minutes only, are rejected. The
				// exception is caught below and gives null.
				if (dm.size() != 3)
					throw new IndexOutOfBoundsException(String.format("Unable to parse the given latitude value of %1$s into 3 decimal groups.", latitudeString));
				double lat = dm.get(0) + dm.get(1) / 60.0 + dm.get(2) / 3600.0;
				lat *= latSign;

				math = Pattern.compile("\\d+\\.?\\d*").matcher(longitudeString);
				double lngSign = longitudeString.toLowerCase().contains("w") ? -1 : +1;
				dm = new ArrayList<Double>();
				while (math.find()) {
					dm.add(Double.parseDouble(math.group()));
				}
				if (dm.size() != 3)
					throw new IndexOutOfBoundsException(String.format("Unable to parse the given longitude value of %1$s into 3 decimal groups.", longitudeString));
				double lng = dm.get(0) + dm.get(1) / 60.0 + dm.get(2) / 3600.0;
				lng *= lngSign;

				return new LatLng(lat, lng);
			case ADDRESS:
				Geocoder gc = new Geocoder(ApplicationBase.getGlobalContext());
				// Only the first of up to five matches is used. An empty list throws here and the
				// method returns null.
				List<Address> list = gc.getFromLocationName(addressString, 5);
				Address add = list.get(0);
				return new LatLng(add.getLatitude(), add.getLongitude());
			}
		} catch (Exception ex) {
		}
		return null;
	}

	/**
	 * Must run on the UI thread after _map is set. Each call adds a new marker, and _marker tracks
	 * only the latest one.
	 */
	final void setMarker(LatLng location) {
		// Place a marker at the given location (if read-only, it is not draggable)

		CameraUpdate position = CameraUpdateFactory.newLatLng(location);
		_map.moveCamera(position);

		// Depends on _readOnly, so applyMapReady must set it before the first call.
		MarkerOptions options = new MarkerOptions().position(location).draggable(!_readOnly);
		_marker = _map.addMarker(options);
		// The menu's actions need the marker, so the menu is built again now that it exists.
		invalidateOptionsMenu();

		// Register this activity as the marker drag listener; it is registered again on every call.
		_map.setOnMarkerDragListener(this);
	}

	/**
	 * Static entry point that lets the map-ready holder reach the private applyMapReady.
	 */
	public static void dispatchMapReady(SelectLocationActivity handler, GoogleMap map)
	{
		handler.applyMapReady(map);
	}

	/**
	 * Runs once the map exists. The map type and button icon follow the stored preference, and the
	 * icon shows the type the button will switch to.
	 */
	private void applyMapReady(GoogleMap map)
	{
		_map = map;
		if(!ConfigSettings.KnownSettings.isSatelliteViewShownInLocationPicker())
		{
			_map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
			final View changeMapType = findViewById(R.id.change_map_type);
			changeMapType.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_map_satellite, null));
		}
		else
		{
			_map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
			final View changeMapType = findViewById(R.id.change_map_type);
			changeMapType.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_map_normal, null));
		}
		Intent sourceIntent = getIntent();

		LatLng initialLocation = getLatLng(sourceIntent.getIntExtra(INTENT_ITEM_INITIAL_LOCATION_TYPE, LATITUDE_LONGITUDE_DECIMAL),
				sourceIntent.getStringExtra(INTENT_ITEM_INITIAL_LATITUDE), sourceIntent.getStringExtra(INTENT_ITEM_INITIAL_LONGITUDE),
				sourceIntent.getStringExtra(INTENT_ITEM_INITIAL_ADDRESS));
		_homeLocation = getLatLng(sourceIntent.getIntExtra(INTENT_ITEM_PREDEFINED_LOCATION_TYPE, LATITUDE_LONGITUDE_DECIMAL),
				sourceIntent.getStringExtra(INTENT_ITEM_PREDEFINED_LATITUDE), sourceIntent.getStringExtra(INTENT_ITEM_PREDEFINED_LONGITUDE),
				sourceIntent.getStringExtra(INTENT_ITEM_PREDEFINED_ADDRESS));
		// Must be read before setMarker below, which uses it for draggability.
		_readOnly = sourceIntent.getBooleanExtra(INTENT_ITEM_READONLY, false);

		// Without an initial location, SelectedLocationEventPropagator places the marker at the current
		// fix, or at a fallback if the lookup fails.
		if (initialLocation != null) {
			// Initial location was given
			setMarker(initialLocation);
		} else {
			// Initial location is the current location
			ImmediateLocationSubscriptionThread.getLocationWaitForResult(SelectLocationActivity.this, new Handler(),
					new SelectedLocationEventPropagator(this), 10000L);
		}
		// The toggle is wired only after _map is assigned above.
		findViewById(R.id.change_map_type).setOnClickListener(v -> toggleMapType(v));
	}

	public static void dispatchMapTypeToggle(SelectLocationActivity handler, View source)
	{
		handler.toggleMapType(source);
	}

	/**
	 * Reads the live map type rather than the stored preference. Any type other than hybrid
	 * switches to hybrid, and the choice is saved for the next time the picker opens.
	 */
	private void toggleMapType(View source) {
		if (_map != null) {
			// Read the current map type from the map
			int mapType = _map.getMapType();
			boolean isSatelliteView = mapType == GoogleMap.MAP_TYPE_HYBRID;
			if (isSatelliteView) {
				_map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
				final View changeMapType = findViewById(R.id.change_map_type);
				changeMapType.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_map_satellite, null));
				ConfigSettings.KnownSettings.setSatelliteViewShownInLocationPicker(false);
			} else {
				_map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
				final View changeMapType = findViewById(R.id.change_map_type);
				changeMapType.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_map_normal, null));
				ConfigSettings.KnownSettings.setSatelliteViewShownInLocationPicker(true);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Prevent screenshots unless developer mode is active
		if (!ConfigSettings.getInstance().getValueBoolean("DeveloperModeActive", false))
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

		setContentView(R.layout.activity_select_location);

		// Devices whose smallest width is under 600dp are locked to portrait; larger ones may
		// rotate.
		if (getResources().getConfiguration().smallestScreenWidthDp < Application.SCREEN_WIDTH_LARGE) {
			// This is a smaller device, so keep to portrait
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		}

		getSupportActionBar().setTitle(Html.fromHtml("<font color='#455FA1'>" + getString(R.string.select_location_map) + "</font>"));
		Drawable icon = ContextCompat.getDrawable(this, R.drawable.ic_ab_back_material);

		getSupportActionBar().setHomeAsUpIndicator(icon);

		// Get handle to the map fragment
		com.google.android.gms.maps.MapFragment mapFragment = (com.google.android.gms.maps.MapFragment) getFragmentManager()
				.findFragmentById(R.id.select_location_map);

		// Request the map; the callback is queued until the map is created
		SelectLocationHolder callback = new SelectLocationHolder(this);
		// Throws when called off the main thread; held until the map is created.
		mapFragment.getMapAsync(callback);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// No actions are inflated in read-only mode, nor before setMarker has placed the marker
		// (it builds the menu again), so the current, home and select items that move or read
		// _marker cannot be chosen without it.
		if (!_readOnly && _marker != null) {
			// Not read-only, so has an editable marker - show menu items
			getMenuInflater().inflate(R.menu.select_location_actions, menu);
			menu.findItem(R.id.menu_home_location).setVisible(_homeLocation != null);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onMarkerDrag(Marker marker)
	{
	}

	@Override
	public void onMarkerDragEnd(Marker marker)
	{
		// Keep the tracked marker in step with the one that was dragged

		if (_marker != marker) {
			_marker.setPosition(marker.getPosition());
		}
	}

	@Override
	public void onMarkerDragStart(Marker marker)
	{
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_current_location) {
			// Move the map and marker to the current location
			ImmediateLocationSubscriptionThread.getLocationWaitForResult(SelectLocationActivity.this, new Handler(),
					new UseCurrentLocationButtonClickHandler(this), 10000L);
			return true;
		}

		if (item.getItemId() == R.id.menu_home_location) {
			// Return to the configured home location
			_map.moveCamera(CameraUpdateFactory.newLatLng(_homeLocation));
			_marker.setPosition(_homeLocation);
			return true;
		}

		if (item.getItemId() == R.id.menu_select) {
			// Return the lat/long of the current marker position
			Intent intent = new Intent();
			// Returned as doubles, unlike the string extras this activity receives.
			intent.putExtra(INTENT_ITEM_LATITUDE, _marker.getPosition().latitude);
			intent.putExtra(INTENT_ITEM_LONGITUDE, _marker.getPosition().longitude);
			setResult(RESULT_OK, intent);
			finish();
			return true;
		}
		if (item.getItemId() == android.R.id.home) {
			// Cancel without returning a location
			setResult(RESULT_CANCELED);
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume() {
		((Application) getApplication()).checkIfInactivityPasswordPromptRequired(this);
		super.onResume();

	}

	/**
	 * Callback for the first location lookup in applyMapReady. It places the marker at the fix, or at
	 * a fallback when the lookup fails.
	 */
	static class SelectedLocationEventPropagator implements ILocationCallbackHandler {

		final SelectLocationActivity activity;

		public SelectedLocationEventPropagator(SelectLocationActivity activity) {
			this.activity = activity;
		}

		public static void dispatchLocationToMarker(SelectedLocationEventPropagator handler, Location location)
		{
			handler.setMarkerAt(location);
		}
	
		private void setMarkerAt(Location location)
		{
			LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
			activity.setMarker(latLng);
		}

		public void onLocationChanged(Location location) {
			// The fix may arrive off the UI thread, and setMarker touches the map and views, so the
			// work is posted to the UI thread.
			activity.runOnUiThread(new LocationCallbackDispatcher(this, location, 0));
		}

		public void onLocationFetchFailed() {
			// Check whether services are available and ask to enable them if necessary
			activity.CheckLocation();

			// Use the home location if set, else, the last fix, if set, otherwise default
			if (activity._homeLocation != null) {
				activity.setMarker(activity._homeLocation);
			} else {
				LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);

				// Only the network provider's last known fix is consulted.
				Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				if (location != null)
					activity.setMarker(new LatLng(location.getLatitude(), location.getLongitude()));
				else
					activity.setMarker(new LatLng(51.4768, 0));
				   // set to Prime Meridian (Greenwich, London) co-ordinates
			}
		}
	}

	/**
	 * Callback for the current-location menu item. It moves the camera and the existing marker; on
	 * failure both stay where they are.
	 */
	static class UseCurrentLocationButtonClickHandler implements ILocationCallbackHandler {

		final SelectLocationActivity activity;

		public UseCurrentLocationButtonClickHandler(SelectLocationActivity activity) {
			this.activity = activity;
		}

		public static void dispatchLocationToMapAndMarker(UseCurrentLocationButtonClickHandler handler, Location location)
		{
			handler.updateMapAndMarker(location);
		}
	
		private void updateMapAndMarker(Location location)
		{
			LatLng position = new LatLng(location.getLatitude(), location.getLongitude());
			activity._map.moveCamera(CameraUpdateFactory.newLatLng(position));
			activity._marker.setPosition(position);
		}

		public void onLocationChanged(Location location) {
			// Posted to the UI thread because the map and marker are updated.
			activity.runOnUiThread(new LocationCallbackDispatcher(this, location, 1));
		}

		public void onLocationFetchFailed() {
			// Check whether services are available and ask to enable them if necessary
			activity.CheckLocation();
		}

	}
}
