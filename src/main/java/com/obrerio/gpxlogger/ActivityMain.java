/*
 * Main screen of a GPX track logger: it starts and binds the GPS service through the GpsLink
 * interface and shows the service's live fix, track counts, file and satellite status. The service
 * reports changes through gpsListener, which only posts message codes to uiHandler; the handler
 * then refreshes the views on the main thread. Binding happens in onResume and unbinding in
 * onPause, so gpsService is null between those calls and before the connection completes, and
 * every method that reads it checks for null or catches the exception. Buttons, menus, context
 * menus and horizontal swipes drive recording through the service or open other screens and
 * dialogs, and settings changes end by restarting the service.
 */
package com.obrerio.gpxlogger;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.provider.Settings;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.text.ClipboardManager;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.obrerio.compass.CompassDialog;
import com.obrerio.compass.ResumeListener;
import com.obrerio.compass.ViewCompass;

import java.io.File;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.List;

public class ActivityMain extends AppCompatActivity implements View.OnClickListener, View.OnLongClickListener, ResumeListener {
	/**
	 * Loaded from storage in onCreate and reloaded before each start and after each connection or
	 * settings change, so the service always gets current values.
	 */
	private AppSettings settings;
	/**
	 * Non-null from startGpsService until unbind or shutdown; startGpsService binds only while
	 * this is null, which prevents a second bind.
	 */
	private GpsServiceConnection serviceConnection;
	/**
	 * Set only in onServiceConnected and cleared in onServiceDisconnected, so it stays null while
	 * a bind is still pending.
	 */
	private GpsLink gpsService = null;
	private TextView latView;
	private TextView lonView;
	private SwitchCompat switchButton;
	private ImageButton stopButton;
	private ImageButton powerButton;
	private ImageButton addPoiButton;
	private ProgressDialog progressDialog;
	private Toast toast;
	/**
	 * Saved across recreation in onSaveInstanceState, so the enable-GPS prompt appears at most
	 * once even when the screen is rebuilt.
	 */
	private boolean hasAskedEnable;
	private final PermissionHelper permissions = new PermissionHelper();

	/**
	 * X position of the last touch-down or touch-up, used by onTouchEvent to measure swipe length.
	 */
	private float touchX;

	// Message codes: 2 = location, 3 = satellites, 4 = state
	private final GpsCallback.Stub gpsListener = new GpsCallback.Stub() {
		// Service callbacks carry no data to the UI; each handler re-reads the current state from
		// the service once the message is handled.
		@Override
		public void onSatellitesChanged() {
			uiHandler.sendMessage(uiHandler.obtainMessage(3));
		}

		@Override
		public void onLocationChanged(Location location) {
			uiHandler.sendMessage(uiHandler.obtainMessage(2));
		}

		@Override
		public void onGpsStopped() {
			uiHandler.sendMessage(uiHandler.obtainMessage(4));
		}
	};
	/**
	 * Created with the activity on the main thread, so messages posted from service callbacks are
	 * handled on the UI thread where views may be changed.
	 */
	private final Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// A new fix also changes point counts and file size, so the file line is refreshed
			// together with the location.
			case 2:
				updateLocation();
				updateFileInfo();
				break;

			case 3:
				updateSatellites();
				break;

			case 4:
				checkEnabled();
				break;

			default:
				super.handleMessage(msg);
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		settings = new AppSettings(this);

		AppUtils.setAppTheme(this, settings.theme);

		setContentView(R.layout.main);

		addPoiButton = (ImageButton) findViewById(R.id.addPoi);
		addPoiButton.setOnClickListener(this);
		switchButton = (SwitchCompat) findViewById(R.id.start);
		switchButton.setOnClickListener(this);
		stopButton = (ImageButton) findViewById(R.id.stop);
		stopButton.setOnClickListener(this);
		powerButton = (ImageButton) findViewById(R.id.power);
		powerButton.setOnClickListener(this);
		powerButton.setOnLongClickListener(this);
		latView = (TextView) findViewById(R.id.lat);
		registerForContextMenu(latView);
		lonView = (TextView) findViewById(R.id.lon);
		registerForContextMenu(lonView);

		// Restores whether the user was already prompted to turn on GPS, so a rotation doesn't
		// prompt again.
		if (savedInstanceState != null) {
			hasAskedEnable = savedInstanceState.getBoolean("askedEnable");
		}

		if (settings.firstRun) {
			showHelp();
		}

		if (settings.autoStart) {
			// The booted flag is set only on this path; onResume calls startGpsService with false,
			// and its null check stops a second bind.
			startGpsService(true);
		}

		settings.save();

		toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);

		// Both permissions are queued and then requested together; location feeds the fixes and
		// storage lets the service write the track file.
		permissions.addRequest(Manifest.permission.ACCESS_FINE_LOCATION,
				getString(R.string.location_permission));
		permissions.addRequest(Manifest.permission.WRITE_EXTERNAL_STORAGE,
				getString(R.string.write_permission));
		permissions.processRequests(this, getWindow().getDecorView().getRootView());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Cancels a pending message so it does not linger after leaving the screen.
		toast.cancel();
		unbindGps();
	}

	@Override
	public void onResume() {
		super.onResume();
		startGpsService(false);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("askedEnable", hasAskedEnable);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.main, menu);
		// Runtime permissions exist only from Android M, so the app-settings shortcut is hidden on
		// older versions.
		menu.findItem(R.id.permissions).setVisible(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M);
		return true;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		getMenuInflater().inflate(R.menu.context, menu);
		// Copying needs both coordinates, so the copy items are disabled until a fix has filled
		// both fields.
		if (latView.getText().length() == 0
				|| lonView.getText().length() == 0) {
			menu.setGroupEnabled(R.id.group_context, false);
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		MenuItem compass = menu.findItem(R.id.compass);
		MenuItem settings = menu.findItem(R.id.settings);
		MenuItem adFree = menu.findItem(R.id.adfree);
		MenuItem donate = menu.findItem(R.id.donate);

		// The compass is offered only once fine location has been granted.
		compass.setVisible(permissions.isGranted(this,
				Manifest.permission.ACCESS_FINE_LOCATION));
		// Build flavour compared against the ad-free flavour
		if ("standard".equals("adfree")) {
			adFree.setVisible(false);
			adFree.setEnabled(false);
			donate.setVisible(false);
			donate.setEnabled(false);
		}

		// If the service is not bound or the call fails, started stays false and settings remain
		// editable.
		boolean started = false;
		if (gpsService != null) {
			try {
				started = gpsService.isStarted();
			} catch (RemoteException ignored) {
			}
		}
		// Settings are locked while a recording is running, because they are passed to the service
		// only when a recording starts.
		settings.setEnabled(!started);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.about:
			showAbout();
			return true;

		case R.id.adfree:
			Intent adfree = new Intent(Intent.ACTION_VIEW);
			adfree.setData(Uri.parse("market://details?id=com.example.gpxlogger.adfree"));
			startActivity(adfree);
			return true;

		case R.id.compass:
			openCompass();
			break;

		case R.id.donate:
			Intent donate = new Intent(Intent.ACTION_VIEW, Uri.parse("http://maker.example/donate"));
			startActivity(donate);
			return true;

		case R.id.help:
			showHelp();
			return true;

		case R.id.map:
			openMap();
			return true;

		case R.id.permissions:
			// Opens this app's system details page, where the user can grant or revoke permissions
			// by hand.
			Intent intent = new Intent();
			intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
			Uri uri = Uri.fromParts("package", getPackageName(), null);
			intent.setData(uri);
			startActivity(intent);
			break;

		case R.id.reset:
			resetTrack();
			return true;

		case R.id.satellites:
			openSatellites();
			return true;

		case R.id.settings:
			openSettings();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Every context item leads to the same copy action, so the selected item is not checked.
		copyLocation();

		return true;
	}

	@Override
	public void onClick(View v) {
		// The switch starts a recording when none is running and otherwise toggles pause; stopping
		// needs the separate stop button.
		if (v == switchButton) {
			if (gpsService == null) {
				return;
			}
			try {
				boolean started = gpsService.isStarted();
				boolean paused = gpsService.isPaused();
				if (!started) {
					// Reloads settings so the save directory, timezone and speed/accuracy flags
					// given to start() match the latest saved choices.
					settings.load();
					gpsService.start(settings.saveDirectory, settings.timezone,
							settings.saveSpeed, settings.saveAccuracy);
				} else {
					gpsService.setPaused(!paused);
				}
			} catch (RemoteException ignored) {
			}
			// Called after the service calls, even when one fails, so the buttons and label show
			// whatever state the service now reports.
			updateButtons();
		} else if (v == stopButton) {
			if (gpsService == null) {
				return;
			}
			try {
				gpsService.stop();
			} catch (RemoteException ignored) {
			}
			updateButtons();
		} else if (v == powerButton) {
			togglePower();
		} else if (v == addPoiButton) {
			addPoi();
		}
	}

	@Override
	public boolean onLongClick(View v) {
		if (v == powerButton) {
			// A long press on power quits right away, while a short press asks first through the
			// exit dialog.
			stopRecording();
			finish();
			return true;
		} else {
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = MotionEventCompat.getActionMasked(event);
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			touchX = event.getX();
			return true;

		case MotionEvent.ACTION_UP:
			float x = event.getX();
			// Horizontal swipe: right opens satellites, left opens the map
			if (Math.abs(touchX - x) > 150) {
				if (x > touchX) {
					openSatellites();
				} else {
					openMap();
				}
			}
			// Resets the start point so a later up event without a new down compares against this
			// position.
			touchX = x;
			return true;
		}

		return super.onTouchEvent(event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Closes the wait dialog shown by openMap once the map screen returns.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Every touch is also passed to onTouchEvent so swipes are seen even when a child view
		// handles the event; the swipe result is what gets returned.
		super.dispatchTouchEvent(event);
		return onTouchEvent(event);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		// Lets the helper ask again for any permission still missing, then refreshes the record
		// switch, which needs both permissions.
		this.permissions.retryRequest();
		updateButtons();
	}

	@Override
	public void onResumed() {
		// Looks up the dialog by the "compass" tag used in openCompass; scale and track are hidden
		// in the compass opened from this screen.
		CompassDialog dialog = (CompassDialog) getSupportFragmentManager().findFragmentByTag("compass");
		dialog.setScaleVisible(false);
		dialog.setTrackVisible(false);
	}

	private void showToast(String text) {
		// A single Toast is reused so a new message replaces the current one instead of queuing
		// behind it.
		toast.setText(text);
		toast.show();
	}

	private void openSatellites() {
		Intent sat = new Intent(this, ActivitySatellites.class);
		startActivity(sat);
	}

	private void openMap() {
		// The wait dialog can be cancelled and is dismissed in onActivityResult when the map
		// returns with request code 1.
		progressDialog = ProgressDialog.show(this, "", getString(R.string.please_wait), true, true);
		Intent map = new Intent(this, ActivityMap.class);
		startActivityForResult(map, 1);
	}

	private void addPoi() {
		try {
			// The POI button is enabled only while recording and not paused; with no fix yet,
			// nothing is shown.
			Location currentLocation = gpsService.getLocation();
			if (currentLocation != null) {
				PoiDialog dialog = PoiDialog.newInstance(new Waypoint(currentLocation));
				dialog.show(getSupportFragmentManager(), "poi");
			}
		} catch (RemoteException ignored) {
		}
	}

	private void openCompass() {
		CompassDialog.newInstance(null, ViewCompass.Mode.COMPASS, true).show(getSupportFragmentManager(), "compass");
	}

	private void openSettings() {
		SettingsDialog.newInstance().show(getSupportFragmentManager(), "settings");
	}

	private void resetTrack() {
		ResetGpsDialog.newInstance().show(getSupportFragmentManager(), "reset");
	}

	private void togglePower() {
		ExitDialog.newInstance().show(getSupportFragmentManager(), "power");
	}

	private void showAbout() {
		AboutDialog.newInstance().show(getSupportFragmentManager(), "about");
	}

	private void showHelp() {
		HelpDialog.newInstance().show(getSupportFragmentManager(), "help");
	}

	private void startGpsFragment() {
		// Committing after the activity state has been saved throws IllegalStateException; then
		// the prompt is simply skipped.
		try {
			GpsAlertDialog dialogGps = GpsAlertDialog.newInstance();
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.add(dialogGps, "gps");
			transaction.commit();
		} catch (IllegalStateException ignored) {
		}
	}

	private void updateLocation() {
		if (gpsService == null) {
			return;
		}

		Location location = null;
		// Sentinel values of -1 mean unknown and make the matching fields show empty text if the
		// service calls fail.
		float distance = -1;
		long points = 0;
		float interval = -1;
		int waypts = 0;
		try {
			location = gpsService.getLocation();
			distance = gpsService.getDistance();
			interval = gpsService.getUpdateInterval();
			points = gpsService.getPointCount();
			waypts = gpsService.getWaypoints().length;
		} catch (RemoteException ignored) {
		}

		// Without a fix, every measurement field is cleared and both counts reset to 0.
		if (location != null) {
			((TextView) findViewById(R.id.wpts)).setText(Integer
					.toString(waypts));
			((TextView) findViewById(R.id.lon)).setText(AppUtils
					.formatCoordinate(location.getLongitude(),
							settings.coordFormat));
			((TextView) findViewById(R.id.lat)).setText(AppUtils
					.formatCoordinate(location.getLatitude(),
							settings.coordFormat));
			java.text.DateFormat dateF = android.text.format.DateFormat.getDateFormat(getApplicationContext());
			java.text.DateFormat timeF = android.text.format.DateFormat.getTimeFormat(getApplicationContext());
			Date date = new Date(location.getTime());
			String dateS = dateF.format(date) + "  " + timeF.format(date);
			((TextView) findViewById(R.id.time)).setText(dateS);
			// df formats the bearing with one decimal and a degree sign, for example 87.25 becomes
			// "87.2 °"; ds does the same with seconds.
			DecimalFormat df = new DecimalFormat("##0.0 \u00b0");
			DecimalFormat ds = new DecimalFormat("##0.0 s");

			TextView alt = (TextView) findViewById(R.id.alt);
			if (location.hasAltitude()) {
				alt.setText(AppUtils.formatDistance((float) location.getAltitude(), settings.units));
			} else {
				alt.setText(R.string.empty);
			}

			TextView speed = (TextView) findViewById(R.id.speed);
			if (location.hasSpeed()) {
				speed.setText(AppUtils.formatSpeed(location.getSpeed(), settings.units));
			} else {
				speed.setText(R.string.empty);
			}

			TextView bearing = (TextView) findViewById(R.id.bearing);
			if (location.hasBearing()) {
				bearing.setText(df.format(location.getBearing()));
			} else {
				bearing.setText(R.string.empty);
			}

			TextView nav = (TextView) findViewById(R.id.distance);
			if (distance >= 0) {
				nav.setText(AppUtils.formatDistance(distance, settings.units));
			} else {
				nav.setText(R.string.empty);
			}

			TextView acc = (TextView) findViewById(R.id.acc);
			if (location.hasAccuracy()) {
				acc.setText(AppUtils.formatDistance(location.getAccuracy(), settings.units));
			} else {
				acc.setText(R.string.empty);
			}

			TextView upd = (TextView) findViewById(R.id.upd);
			if (interval == -1) {
				upd.setText(R.string.empty);
			} else {
				// The interval is divided by 1000 before formatting, so 2500 shows as "2.5 s".
				upd.setText(ds.format(interval / 1000));
			}

			((TextView) findViewById(R.id.points)).setText(Long.toString(points));
		} else {
			((TextView) findViewById(R.id.alt)).setText(R.string.empty);
			((TextView) findViewById(R.id.speed)).setText(R.string.empty);
			((TextView) findViewById(R.id.bearing)).setText(R.string.empty);
			((TextView) findViewById(R.id.acc)).setText(R.string.empty);
			((TextView) findViewById(R.id.upd)).setText(R.string.empty);
			((TextView) findViewById(R.id.points)).setText("0");
			((TextView) findViewById(R.id.wpts)).setText("0");
		}
	}

	private void updateSatellites() {
		int active = 0;
		int visible = 0;
		if (gpsService != null) {
			try {
				List<SatelliteInfo> satellites = gpsService.getSatellites();
				// Shows satellites used in the fix over all reported ones; for example 5 used out
				// of 9 gives "5/9", and with no service it shows "0/0".
				visible = satellites.size();
				for (SatelliteInfo sat : satellites) {
					if (sat.isUsedInFix()) {
						active++;
					}
				}
			} catch (RemoteException ignored) {
			}
		}
		
		((TextView) findViewById(R.id.sats)).setText(Integer.toString(active) + "/" + Integer.toString(visible));
	}

	private void updateFileInfo() {
		if (gpsService == null) {
			return;
		}

		String fileName = null;
		long fileSize = 0;
		try {
			fileName = gpsService.getFileName();
			fileSize = gpsService.getFileSize();
			if (fileName != null) {
				// The track file is passed to AppUtils.scanFile on every refresh while it exists,
				// so its size and content stay current for other apps.
				AppUtils.scanFile(this, new File(fileName));
			}
		} catch (RemoteException ignored) {
		}
		// Without an open file both counts are reset, because they belong to the current track
		// file.
		if (fileName == null) {
			fileName = getString(R.string._none_);
			((TextView) findViewById(R.id.points)).setText("0");
			((TextView) findViewById(R.id.wpts)).setText("0");
		} else {
			// Adds the size to the name, for example 1536 bytes gives "name (1.5 kB)".
			fileName += " (" + formatSize(fileSize) + ")";
		}
		((TextView) findViewById(R.id.file)).setText(fileName);
	}

	private void updateButtons() {
		updateFileInfo();

		TextView label = (TextView) findViewById(R.id.msg);

		boolean enabled = false;
		try {
			// A null gpsService raises NullPointerException here, which is caught so an unbound
			// service counts as GPS disabled.
			enabled = gpsService.isGpsEnabled();
		} catch (RemoteException | NullPointerException ignored) {
		}

		// With GPS off only the enable hint is shown; the other buttons keep their previous state.
		if (!enabled) {
			label.setText(R.string.enable);
			addPoiButton.setEnabled(false);
		} else {
			boolean started = false;
			boolean paused = false;
			try {
				started = gpsService.isStarted();
				paused = gpsService.isPaused();
			} catch (RemoteException | NullPointerException ignored) {
			}

			if (!started) {
				switchButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.record, 0, 0, 0);
				switchButton.setChecked(false);

				stopButton.setEnabled(false);
				addPoiButton.setEnabled(false);
				label.setText(R.string.start);
			} else {
				switchButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.pause, 0, 0, 0);
				// While recording the switch shows the pause icon and is checked only when not
				// paused.
				switchButton.setChecked(!paused);

				stopButton.setEnabled(true);
				addPoiButton.setEnabled(!paused);
				if (!paused) {
					label.setText(R.string.recording);
				} else {
					label.setText(R.string.paused);
				}
			}

			// The permission check runs last so its error label replaces the recording or start
			// text when either permission is missing.
			boolean enable = permissions.isGranted(this, Manifest.permission.ACCESS_FINE_LOCATION) &&
					permissions.isGranted(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
			switchButton.setEnabled(enable);
			if (!enable) {
				label.setText(R.string.errorPermissionLocation);
			}
		}
	}

	private void checkEnabled() {
		boolean enabled = false;
		try {
			enabled = gpsService.isGpsEnabled();
		} catch (RemoteException | NullPointerException ignored) {
		}

		// Prompts only once per activity lifetime, kept across recreation by the saved askedEnable
		// flag.
		if (!enabled && !hasAskedEnable) {
			startGpsFragment();
			hasAskedEnable = true;
		}
	}

	private void startGpsService(boolean booted) {
		Bundle args = new Bundle();
		if (booted) {
			args.putBoolean("booted", true);
		}
		if (serviceConnection == null) {
			serviceConnection = new GpsServiceConnection();
			Intent i = new Intent(this, ServiceGps.class);
			args.putFloat("minTime", settings.minTime);
			args.putFloat("minDistance", settings.minDistance);
			args.putString("saveDirectory", settings.saveDirectory);
			i.putExtras(args);
			// Starting the service as well as binding keeps it running after unbindService in
			// onPause, so recording continues off screen.
			startService(i);
			bindService(i, serviceConnection, Context.BIND_AUTO_CREATE);
		}
	}

	private void unbindGps() {
		// Both checks are needed: unbinding before the connection completes is skipped, and
		// serviceConnection then stays set.
		if (serviceConnection != null && gpsService != null) {
			try {
				// The callback is removed before unbinding so the service does not post updates to
				// an activity that is no longer shown.
				gpsService.removeCallback(gpsListener);
			} catch (RemoteException ignored) {
			}
			unbindService(serviceConnection);
			serviceConnection = null;
		}
	}

	void stopRecording() {
		if (serviceConnection == null) {
			return;
		}

		// The shutdown call below still uses gpsService, which unbindGps does not clear.
		unbindGps();
		try {
			if (gpsService != null) {
				gpsService.shutdown();
			}
		} catch (RemoteException e) {
			// If shutdown fails, the activity closes without clearing serviceConnection.
			finish();
			return;
		}

		serviceConnection = null;
	}

	private void restartService(boolean booted) {
		// Stops and unbinds first, so serviceConnection is null and startGpsService creates a new
		// service with the current settings.
		stopRecording();
		startGpsService(booted);
	}

	private static String formatSize(long size) {
		if (size < 1024) {
			return size + " B";
		}
		// The unit index comes from log base 1024 and is capped at 4; for example 1536 gives z =
		// 1, 1536 / 1024 = 1.5, and the result is "1.5 kB", while huge sizes stay in T.
		int z = (int) (Math.log(size) / Math.log(1024));
		if (z > 4) {
			z = 4;
		}
		return String.format((java.util.Locale) null, "%.1f %sB",
				(double) size / (1L << (z * 10)), "kMGTPE".charAt(z - 1));
	}

	void addWaypoint(Waypoint wpt) {
		try {
			// Refreshes right away so the waypoint count shows the new point without waiting for
			// the next fix.
			gpsService.addWaypoint(wpt);
			updateLocation();
		} catch (RemoteException ignored) {
		}
	}

	void onSettingsResult(boolean isChanged, boolean shouldRestart) {
		if (isChanged) {
			settings.load();
			showToast(getResources().getString(R.string.settingsUpd));
			updateLocation();
			// A theme change needs a fresh activity, so this one finishes and a new copy starts
			// after the theme is set.
			if (shouldRestart) {
				AppUtils.setAppTheme(this, settings.theme);
				finish();
				startActivity(new Intent(this, getClass()));
			}
		}

		// Runs on every result, changed or not, so the service always restarts with the current
		// settings.
		restartService(false);
	}

	private void copyLocation() {
		if (gpsService == null) {
			return;
		}

		try {
			ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			Location location = gpsService.getLocation();
			// The fields keep showing the last fix after the service has dropped it.
			if (location == null) {
				return;
			}
			// Location.convert formats each coordinate in the chosen format; the two are joined as
			// "lat, lon".
			String text = Location.convert(location.getLatitude(), settings.coordFormat) + ", ";
			text += Location.convert(location.getLongitude(), settings.coordFormat);
			clipboard.setText(text);
			showToast(getResources().getString(R.string.location_copied));
		} catch (RemoteException ignored) {
		}
	}

	private class GpsServiceConnection implements ServiceConnection {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Reloads settings here, because the connection may complete after the settings dialog
			// has saved changes.
			settings.load();
			gpsService = GpsLink.Stub.asInterface(service);
			try {
				gpsService.addCallback(gpsListener);
			} catch (RemoteException ignored) {
				// Without a registered callback the screen would never update, so it closes.
				finish();
			}

			// Repeats the GPS check and button refresh 2 seconds after connecting, besides the
			// immediate refresh below; this delayed call and state message 4 are the only paths to
			// the enable prompt.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					checkEnabled();
					updateButtons();
				}
			}, 2000);
			updateButtons();
			updateLocation();
			updateSatellites();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Losing the service ends the screen, since nothing here can work without it.
			gpsService = null;
			finish();
		}
	}
}
