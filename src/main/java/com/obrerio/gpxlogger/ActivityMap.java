/*
 * Shows a Google map that follows the position reported by the GPS service, draws the logged track
 * as a line and its waypoints as markers, and overlays GPX files parsed in the background as
 * preview lines and markers in a second colour. The service is bound in onResume and unbound in
 * onPause, and its callbacks are posted to handler, which moves the camera and redraws the track
 * line on the main thread. Work that needs the map waits for onMapReady. That method restores the
 * map type and zoom, asks for location permission and reloads the preview path kept in settings,
 * so a preview survives a restart until tracks are cleared.
 */
package com.obrerio.gpxlogger;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.support.v7.app.AppCompatActivity;
import android.text.ClipboardManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.obrerio.compass.CompassDialog;
import com.obrerio.compass.ResumeListener;
import com.obrerio.compass.ViewCompass;
import com.obrerio.filebrowser.BrowserMode;
import com.obrerio.filebrowser.FileBrowserDialog;
import com.obrerio.filebrowser.FileBrowserListener;
import com.obrerio.gpxlogger.GpxParser.GpxData;
import com.obrerio.gpxlogger.GpxParser.GpxFormatException;
import com.obrerio.gpxlogger.GpxParser.GpxIoException;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class ActivityMap extends AppCompatActivity implements
		View.OnClickListener, View.OnLongClickListener, OnMapReadyCallback,
		GoogleMap.OnMarkerClickListener, GoogleMap.OnInfoWindowClickListener,
		GoogleMap.OnMyLocationChangeListener, FileBrowserListener, ResumeListener {
	private MapServiceConnection gpsConnection;
	private GpsLink gpsService = null;
	private AdView adView;
	private ImageButton centreButton = null;
	private ImageButton overlayButton;
	private AppSettings settings;
	private Location lastLocation;
	private Bundle savedInstanceState;
	private Polyline polyline;
	private GoogleMap map;
	/**
	 * Index into mapTypes rather than a GoogleMap constant, cycled by the overlay button and kept
	 * both in the instance state and in settings.
	 */
	private int mapType = 0;
	private final int[] mapTypes = { GoogleMap.MAP_TYPE_NORMAL, GoogleMap.MAP_TYPE_HYBRID,
			GoogleMap.MAP_TYPE_SATELLITE, GoogleMap.MAP_TYPE_TERRAIN };
	/**
	 * When false, centreOnLocation does nothing. The centre button toggles it, and a marker click
	 * or a fitted preview clears it.
	 */
	private boolean followLocation = true;
	/**
	 * Preview overlays from a parsed GPX file are kept apart from waypointMarkers, so clearTracks
	 * removes only the preview.
	 */
	private final List<Polyline> previewPolylines = new ArrayList<>();
	private final List<Marker> previewMarkers = new ArrayList<>();
	private final List<Marker> waypointMarkers = new ArrayList<>();

	private final PermissionHelper permissionHelper = new PermissionHelper();

	/**
	 * Maps service callbacks to handler messages: 2 carries a Location and 3 signals a satellite
	 * change.
	 */
	private final GpsCallback.Stub gpsListener = new GpsCallback.Stub() {

		@Override
		public void onSatellitesChanged() {
			// Message 3 is accepted by handler but does nothing on this screen.
			handler.sendMessage(handler.obtainMessage(3));
		}

		@Override
		public void onGpsStopped() {

		}

		@Override
		public void onLocationChanged(Location location) {
			handler.sendMessage(handler.obtainMessage(
					2, location));
		}
	};

	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				// Stored before centring because centreOnLocation reads lastLocation rather than
				// the message.
				lastLocation = (Location) msg.obj;
				centreOnLocation();
				// The whole track is fetched and redrawn on every fix.
				drawTrackLine();
				break;
			case 3:
				break;
			default:
				super.handleMessage(msg);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		settings = new AppSettings(this);
		AppUtils.setAppTheme(this, settings.theme);
		setContentView(R.layout.map);

		centreButton = (ImageButton) findViewById(R.id.centre);
		// Both buttons stay disabled until onMapReady, because their click handlers use map.
		centreButton.setEnabled(false);
		centreButton.setOnClickListener(this);

		overlayButton = (ImageButton) findViewById(R.id.overlay);
		overlayButton.setOnClickListener(this);
		overlayButton.setEnabled(false);
		overlayButton.setOnLongClickListener(this);

		final ImageButton tracks = (ImageButton) findViewById(R.id.tracks);
		tracks.setOnClickListener(this);
		// Kept for onMapReady, which runs later, once getMapAsync delivers the map.
		this.savedInstanceState = savedInstanceState;
		final SupportMapFragment fragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(
				R.id.mapViewV2);
		fragment.getMapAsync(this);

		adView = (AdView) findViewById(R.id.adView);
		if ("standard".equals("adfree")) {
			adView.setVisibility(View.GONE);
		} else {
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 comes from openTracks. A null result, as when nothing was picked, is
		// ignored.
		if (data != null) {
			switch (requestCode) {
			case 1:
				settings.previewPath = data.getStringExtra("filename");
				settings.save();
				loadGpxFile(new File(settings.previewPath), true);
				break;
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Saved here and read back in onMapReady when there is no instance state to restore.
		settings.mapType = mapType;
		settings.save();
		if (adView != null) {
			adView.destroy();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (adView != null) {
			adView.pause();
		}
		// Pairs with bindGps in onResume, so no service callbacks arrive while the screen is
		// paused.
		unbindGps();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (adView != null) {
			adView.resume();
		}
		bindGps();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("mapType", mapType);
		if (map != null) {
			// Zoom is saved only once the map exists. If the key is absent, getFloat yields 0,
			// which onMapReady skips.
			outState.putFloat("zoom", map.getCameraPosition().zoom);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.map, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		final MenuItem compass = menu.findItem(R.id.compass);
		final MenuItem clear = menu.findItem(R.id.clear);
		compass.setVisible(permissionHelper.isGranted(this, Manifest.permission.ACCESS_FINE_LOCATION));
		// Enabled only when preview lines exist, so a preview holding waypoints alone leaves the
		// item disabled.
		clear.setEnabled(previewPolylines.size() > 0);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case R.id.preview:
			showFileBrowser();
			return true;

		case R.id.clear:
			clearTracks();
			return true;

		case R.id.compass:
			showCompass();
			return super.onOptionsItemSelected(item);
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.centre:
			// Turning follow mode back on centres the map on the last known fix at once.
			followLocation = !followLocation;
			if (!followLocation) {
				centreButton.setImageResource(R.drawable.ic_play);
			} else {
				centreButton.setImageResource(R.drawable.ic_block);
				centreOnLocation();
			}
			break;
		case R.id.overlay:
			// Cycles forward and wraps, for example index 3 becomes 4, then 0, so terrain goes
			// back to normal.
			mapType++;
			if (mapType >= mapTypes.length) {
				mapType = 0;
			}
			map.setMapType(mapTypes[mapType]);
			break;
		case R.id.tracks:
			openTracks();
			break;
		}
	}

	@Override
	public boolean onLongClick(View v) {
		if (v == overlayButton) {
			// Cycles backward and wraps, for example index 0 becomes -1, then 3.
			mapType--;
			if (mapType < 0) {
				mapType = mapTypes.length - 1;
			}
			map.setMapType(mapTypes[mapType]);
			return true;
		} else {
			return false;
		}
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		// Following stops so the next fix does not pan away from the tapped marker. Returning
		// false keeps the map's default marker handling.
		followLocation = false;
		centreButton.setImageResource(R.drawable.ic_play);
		return false;
	}

	@Override
	public void onInfoWindowClick(Marker marker) {
		final ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
		final LatLng location = marker.getPosition();
		// Copies "latitude, longitude" to the clipboard, each value converted by Location.convert
		// with the format set in settings.
		clipboard.setText(Location.convert(location.latitude, settings.coordFormat)
				+ ", "
				+ Location.convert(location.longitude, settings.coordFormat));
		Toast.makeText(this, R.string.location_copied, Toast.LENGTH_SHORT)
				.show();
	}

	@Override
	public void onMapReady(GoogleMap map) {
		this.map = map;
		// Zoom 18 is the default and is replaced by a saved zoom below when one exists.
		map.moveCamera(CameraUpdateFactory.zoomTo(18.0F));
		map.setMyLocationEnabled(permissionHelper.isGranted(this, Manifest.permission.ACCESS_FINE_LOCATION));
		map.setOnMyLocationChangeListener(this);
		map.getUiSettings().setZoomControlsEnabled(true);
		if (savedInstanceState != null) {
			mapType = savedInstanceState.getInt("mapType");
			final float zoom = savedInstanceState.getFloat("zoom");
			if (zoom > 0) {
				this.map.moveCamera(CameraUpdateFactory.zoomTo(zoom));
			}
			// Clears the field so the restored type and zoom are applied only once.
			savedInstanceState = null;
		} else {
			// An out-of-range stored index is ignored, which leaves the type at index 0.
			if (settings.mapType < mapTypes.length) {
				mapType = settings.mapType;
			}
		}
		map.setMapType(mapTypes[mapType]);
		centreButton.setEnabled(true);
		overlayButton.setEnabled(true);
		map.setOnMarkerClickListener(this);
		map.setOnInfoWindowClickListener(this);

		permissionHelper.addRequest(Manifest.permission.ACCESS_FINE_LOCATION, getString(R.string.location_permission));
		permissionHelper.processRequests(this, getWindow().getDecorView().getRootView());

		// Restores the previous preview without moving the camera.
		if (settings.previewPath != null) {
			loadGpxFile(new File(settings.previewPath), false);
		}
	}

	@Override
	public void onMyLocationChange(Location location) {
		// Used only to centre on the first fix before the service reports one. The listener is
		// then removed, so later fixes come only from the service.
		if (lastLocation == null) {
			if (map != null) {
				map.setOnMyLocationChangeListener(null);
				lastLocation = location;
				centreOnLocation();
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		permissionHelper.retryRequest();
		if (map != null) {
			// The my-location layer follows whatever the permission state is after the request
			// returns.
			map.setMyLocationEnabled(permissionHelper.isGranted(this, Manifest.permission.ACCESS_FINE_LOCATION));
		}
	}

	@Override
	public void onFileSelected(File file, BrowserMode mode, String tag) {
		loadGpxFile(file, true);
	}

	@Override
	public void onResumed() {
		// Called back by the compass dialog found under the tag "compass", the same tag that
		// showCompass uses.
		final CompassDialog compass = (CompassDialog) getSupportFragmentManager().findFragmentByTag(
				"compass");
		compass.setScaleVisible(false);
		compass.setTrackVisible(false);
	}

	/**
	 * Adds a marker for each waypoint that has a location, in place of those of an earlier
	 * connection. An empty name or description leaves that field unset. On RemoteException,
	 * markers already added stay on the map.
	 */
	private void drawTrackMarkers() {
		if (map != null) {
			for (Marker marker : waypointMarkers) {
				marker.remove();
			}
			waypointMarkers.clear();
			try {
				// Reached only from onServiceConnected, after gpsService has been set.
				final Iterator<Waypoint> iterator = Arrays.asList(gpsService.getWaypoints())
						.iterator();

				while (iterator.hasNext()) {
					final Waypoint waypoint = iterator.next();
					final Location location = waypoint.getLocation();
					if (location != null) {
						final String name = waypoint.getName();
						final String description = waypoint.getDescription();
						final LatLng point = new LatLng(location.getLatitude(),
								location.getLongitude());
						final MarkerOptions marker = new MarkerOptions()
								.icon(BitmapDescriptorFactory
										.defaultMarker(AppUtils
												.getHue(0xFFFF0000)));
						marker.position(point);
						if (name.length() > 0) {
							marker.title(name);
						}
						if (description.length() > 0) {
							marker.snippet(description);
						}
						waypointMarkers.add(map.addMarker(marker));
					}
				}
			} catch (final RemoteException ignored) {
			}
		}
	}

	private void drawTrackLine() {
		if (gpsService != null && map != null) {
			try {
				final PolylineOptions options = new PolylineOptions().color(0xFFFF0000)
						.width(AppUtils.dpToPx(this, 4.0F));
				final LatLngPoint[] points = gpsService.getTrackPoints();
				// A line needs at least two points. With 0 or 1 points the previous polyline, if
				// any, is left as it is.
				if (points.length > 1) {
					for (LatLngPoint coordinate : points) {
						options.add(coordinate.toLatLng());
					}
					// The old line is removed only when a replacement is ready, so the whole track
					// is swapped in one step.
					if (polyline != null) {
						polyline.remove();
					}
					polyline = map.addPolyline(options);
				}
			} catch (final RemoteException ignored) {
			}
		}
	}

	private void showFileBrowser() {
		// One entry: the service's current log file path. It stays null when the service is
		// unbound (the NullPointerException is caught) or the remote call fails.
		final String[] logFiles = new String[1];
		try {
			logFiles[0] = gpsService.getFilePath();
		} catch (RemoteException | NullPointerException ignored) {
		}
		FileBrowserDialog fragment = FileBrowserDialog.newInstance(null,
				settings.saveDirectory, "gpx", BrowserMode.OPEN, null,
				logFiles);
		fragment.setListener(this);
		fragment.show(getSupportFragmentManager(), "filebrowser");
	}

	private void loadGpxFile(File file, boolean fitToTracks) {
		// The progress view is hidden again in clearTracks, which showResult calls first.
		findViewById(R.id.progressPreview).setVisibility(View.VISIBLE);
		final TrackLoadRequest request = new TrackLoadRequest(file, fitToTracks);
		final ParseTask task = new ParseTask();
		// Parsing runs on a background thread, and the result returns on the main thread in
		// onPostExecute.
		task.execute(request);
	}

	/**
	 * Every drawn point and waypoint goes into boundsBuilder, so a fitted camera shows the whole
	 * file.
	 */
	private void displayTracks(String path, final GpxData data, boolean fitToTracks) {
		final LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();

		if (data.getSegments() != null && !data.getSegments().isEmpty()) {
			// The path is saved only when the file has something to draw, replacing the null set
			// by clearTracks.
			settings.previewPath = path;
			settings.save();
			for (List<Location> track : data.getSegments()) {
				final PolylineOptions options = new PolylineOptions().color(
						0xFFFF00FF).width(
						AppUtils.dpToPx(this, 4.0F));
				for (Location location : track) {
					final LatLng coordinate = GeoUtils.toLatLng(location);
					options.add(coordinate);
					boundsBuilder.include(coordinate);
				}
				previewPolylines.add(map.addPolyline(options));
			}
		}

		if (data.getWaypoints() != null && !data.getWaypoints().isEmpty()) {
			settings.previewPath = path;
			settings.save();
			for (MarkerOptions marker : data.getWaypoints()) {
				marker.icon(BitmapDescriptorFactory.defaultMarker(AppUtils
						.getHue(0xFFFF00FF)));
				boundsBuilder.include(marker.getPosition());
				previewMarkers.add(map.addMarker(marker));
			}
		}
		// LatLngBounds.Builder.build throws if nothing was included, so fitting relies on at least
		// one point having been added above.
		if (fitToTracks) {
			followLocation = false;
			centreButton.setImageResource(R.drawable.ic_play);
			// Fits the bounds with 50 dp padding over a 900 ms animation.
			map.animateCamera(CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(),
					(int) AppUtils.dpToPx(this, 50)),
					900, cameraCallback);
		}
	}

	/**
	 * Wraps the file and the fit flag into the single argument type that ParseTask needs.
	 */
	private static class TrackLoadRequest {
		private final File file;
		private final boolean fitToTracks;

		TrackLoadRequest(File file, boolean fitToTracks) {
			this.file = file;
			this.fitToTracks = fitToTracks;
		}
	}

	private class ParseTask extends
			AsyncTask<TrackLoadRequest, Void, GpxData> {
		/**
		 * Set on the background thread and read in onPostExecute to choose an error message.
		 */
		private Exception error;
		private String filePath;
		private boolean fitBounds;

		@Override
		protected GpxData doInBackground(TrackLoadRequest... requests) {
			final GpxParser parser = new GpxParser();
			// Only the first request is read, since loadGpxFile passes exactly one.
			this.fitBounds = requests[0].fitToTracks;
			this.filePath = requests[0].file.getAbsolutePath();
			try {
				return parser.parse(requests[0].file);
			} catch (GpxIoException e) {
				this.error = e;
			} catch (GpxFormatException e) {
				this.error = e;
			}
			// Returns null only after setting error, and showResult checks error before reading
			// the data.
			return null;
		}

		@Override
		protected void onPostExecute(GpxData result) {
			showResult(result);
		}

		protected void showResult(GpxData data) {
			// The old preview is removed and the preview path cleared before anything new is
			// shown, so a failed load leaves no preview behind.
			clearTracks();

			if (this.error instanceof GpxFormatException) {
				Toast.makeText(getApplicationContext(),
						R.string.gpx_parse_error, Toast.LENGTH_LONG).show();
			} else if (this.error != null) {
				Toast.makeText(getApplicationContext(),
						R.string.file_read_error, Toast.LENGTH_LONG).show();
			} else {
				if (data.getSegments().isEmpty() && data.getWaypoints().isEmpty()) {
					Toast.makeText(getApplicationContext(), "No tracks found", Toast.LENGTH_LONG).show();
				} else {
					displayTracks(this.filePath, data, this.fitBounds);
				}
			}
		}
	}

	/**
	 * Removes only preview overlays. The live track line and the waypoint markers stay.
	 */
	private void clearTracks() {
		Iterator<Polyline> polylineIterator = previewPolylines.iterator();
		while(polylineIterator.hasNext())
		{
			polylineIterator.next().remove();
		}
		previewPolylines.clear();

		Iterator<Marker> markerIterator = previewMarkers.iterator();
		while(markerIterator.hasNext())
		{
			markerIterator.next().remove();
		}
		previewMarkers.clear();

		settings.previewPath = null;
		settings.save();
		findViewById(R.id.progressPreview).setVisibility(View.GONE);
	}

	private void showCompass() {
		final CompassDialog fragment = CompassDialog.newInstance(
				null, ViewCompass.Mode.COMPASS, true);
		fragment.show(getSupportFragmentManager(), "compass");
	}

	private void centreOnLocation() {
		// Does nothing while following is off, before the map is ready, or before any fix has
		// arrived.
		if (followLocation && map != null) {
			if (this.lastLocation != null) {
				final LatLng point = new LatLng(lastLocation.getLatitude(),
						lastLocation.getLongitude());
				map.animateCamera(CameraUpdateFactory.newLatLng(point),
						900, cameraCallback);
			}
		}
	}

	private void openTracks() {
		// Request code 1 is matched in onActivityResult.
		startActivityForResult(new Intent(this, ActivityTracks.class), 1);
	}

	private void bindGps() {
		// A non-null connection marks a bind in progress, so repeated calls do not bind twice. The
		// service is also started, so it keeps running after unbindService.
		if (gpsConnection == null) {
			gpsConnection = new MapServiceConnection();
			final Intent intent = new Intent(this, ServiceGps.class);
			startService(intent);
			bindService(intent, gpsConnection, BIND_AUTO_CREATE);
		}
	}

	private void unbindGps() {
		if (gpsConnection != null) {
			try {
				// gpsService is still null if the connection had not completed; that
				// NullPointerException is ignored.
				gpsService.removeCallback(gpsListener);
			} catch (RemoteException | NullPointerException ignored) {
			}
			unbindService(gpsConnection);
			gpsConnection = null;
		}
	}

	private class MapServiceConnection implements ServiceConnection {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			gpsService = GpsLink.Stub.asInterface(service);
			try {
				gpsService.addCallback(gpsListener);
				// Draws the existing waypoints and track once on connect. Later track updates come
				// through location messages.
				drawTrackMarkers();
				drawTrackLine();
			} catch (final RemoteException e) {
				// The screen closes if the callback cannot be registered.
				finish();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// With gpsService null, drawTrackLine does nothing until a reconnect.
			gpsService = null;
		}
	}

	/**
	 * Passed to every camera animation. Both handlers do nothing.
	 */
	private final GoogleMap.CancelableCallback cameraCallback = new GoogleMap.CancelableCallback() {

		@Override
		public void onFinish() {

		}

		@Override
		public void onCancel() {

		}
	};
}
