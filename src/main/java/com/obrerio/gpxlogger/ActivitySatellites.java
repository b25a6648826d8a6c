/*
 * Rebuilds the table each time the service reports a satellite change and once on connect: one row
 * per satellite, holding its PRN, an image chosen by PRN range and an SNR bar coloured by
 * strength, all dimmed when the satellite is not used in the fix. The service is bound in onResume
 * and unbound in onPause, and satellite callbacks are posted to handler so the rebuild runs on the
 * main thread. Every touch is routed through onTouchEvent from dispatchTouchEvent, so a swipe is
 * seen even over child views.
 */
package com.obrerio.gpxlogger;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.List;

/**
 * Table of satellites reported by the GPS service, rebuilt on each satellite status and on each
 * connect. A leftward swipe closes it.
 */
public class ActivitySatellites extends AppCompatActivity {
	private SatelliteServiceConnection gpsConnection;
	private GpsLink gpsService = null;
	/**
	 * X position of the last ACTION_DOWN or ACTION_UP, compared on release to detect a swipe.
	 */
	private float lastTouchX;

	private final PermissionHelper permissionHelper = new PermissionHelper();

	private final GpsCallback.Stub gpsListener = new GpsCallback.Stub() {

		@Override
		public void onSatellitesChanged() {
			// Message 0 makes handler rebuild the table.
			handler.sendMessage(handler.obtainMessage(0));
		}

		@Override
		public void onGpsStopped() {

		}

		@Override
		public void onLocationChanged(Location location) {
			// Location updates are ignored on this screen.
			return;
		}
	};

	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				updateSatellites();
				break;
			default:
				super.handleMessage(msg);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final AppSettings settings = new AppSettings(this);
		AppUtils.setAppTheme(this, settings.theme);
		setContentView(R.layout.display);
		permissionHelper.addRequest(Manifest.permission.ACCESS_FINE_LOCATION, getString(R.string.location_permission));
		permissionHelper.processRequests(this, getWindow().getDecorView().getRootView());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		unbindGps();
	}

	@Override
	public void onResume() {
		super.onResume();
		bindGps();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The masked action ignores the pointer index, so a secondary pointer's down or up is not
		// matched here.
		switch (MotionEventCompat.getActionMasked(event)) {
			case MotionEvent.ACTION_DOWN:
				lastTouchX = event.getX();
				return true;
			case MotionEvent.ACTION_UP: {
				float currentX = event.getX();
				// Swipe to the left closes the activity
				if (Math.abs(lastTouchX - currentX) > 150) {
					// For example, down at x=400 and up at x=200 differ by 200, which is over 150,
					// and move left, so the activity finishes. Up at x=600 instead moves right and
					// does nothing.
					if (currentX < lastTouchX)
						finish();
				}
				lastTouchX = currentX;
				return true;
			}
		}
		return super.onTouchEvent(event);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Children get the event first, then the swipe check runs on every event, whatever the
		// children did.
		super.dispatchTouchEvent(event);
		return onTouchEvent(event);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		permissionHelper.retryRequest();
	}

	/**
	 * Hides the header and adds one "none" row, used when there is no service or no satellites.
	 */
	private void addPlaceholderRow() {
		final TableLayout table = (TableLayout) findViewById(R.id.satTable);
		final TableRow headerRow = (TableRow) findViewById(R.id.headerRow);
		headerRow.setVisibility(View.GONE);
		final TableRow row = new TableRow(this);
		final TableRow.LayoutParams params = new TableRow.LayoutParams(
				TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
		row.setLayoutParams(params);
		final TextView none = new TextView(this);
		none.setTextAppearance(this, android.R.style.TextAppearance_Medium);
		none.setText(R.string.none);
		row.addView(none);
		table.addView(row);
	}

	private void updateSatellites() {
		final int padding = (int) AppUtils.dpToPx(this,
				5.0F);

		final TableRow.LayoutParams paramsImage = new TableRow.LayoutParams(
				TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT);
		paramsImage.setMargins(padding, padding, padding, padding);
		// PRNs print as integers. SNR prints with at most one decimal, for example 23.46 becomes
		// "23.5".
		final DecimalFormat format = new DecimalFormat("##");
		final DecimalFormat formatSnr = new DecimalFormat("##.#");
		final TableLayout table = (TableLayout) findViewById(R.id.satTable);

		// Remove every row but the header
		for (int i = table.getChildCount() - 1; i > 0; i--) {
			// Removing from the end keeps the remaining indices valid, and child 0 stays.
			table.removeViewAt(i);
		}
		if (gpsService == null) {
			addPlaceholderRow();
			return;
		}
		List<SatelliteInfo> satellites = null;
		try {
			satellites = gpsService.getSatellites();
		} catch (RemoteException ignored) {
		}
		if (satellites == null || satellites.size() == 0) {
			addPlaceholderRow();
			return;
		}

		final TableRow headerRow = (TableRow) findViewById(R.id.headerRow);
		for (final SatelliteInfo satellite : satellites) {
			final int prn = satellite.getPrn();
			final float snr = satellite.getSnr();
			final boolean inFix = satellite.isUsedInFix();
			// Shown again because addPlaceholderRow may have hidden it on an earlier rebuild.
			headerRow.setVisibility(View.VISIBLE);
			final TableRow row = new TableRow(this);
			final TableRow.LayoutParams params = new TableRow.LayoutParams(
					TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
			row.setLayoutParams(params);
			row.setGravity(Gravity.CENTER);
			final TextView sat = new TextView(this);
			sat.setTextAppearance(this,
					android.R.style.TextAppearance_Medium);
			sat.setText(format.format(prn));

			final ImageView imageCountry = new ImageView(this);
			imageCountry.setLayoutParams(paramsImage);

			// Flag by PRN range
			if (prn >= 1 && prn <= 32) {
				imageCountry.setImageResource(R.drawable.us);
			}
			// This if is separate from the chain above, but the ranges do not overlap, so at most
			// one image is set. PRNs outside every range get no image.
			if (prn >= 65
					&& prn <= 96) {
				imageCountry.setImageResource(R.drawable.ru);
			} else if (prn >= 193
					&& prn <= 200) {
				imageCountry.setImageResource(R.drawable.jp);
			} else if (prn >= 201
					&& prn <= 235) {
				imageCountry.setImageResource(R.drawable.cn);
			}

			final TextProgressBar progress = new TextProgressBar(this, null,
					android.R.attr.progressBarStyleHorizontal);
			// Thresholds: an SNR of 15.0 or less is red, 17.5 is yellow, and 20.0 or more is
			// green.
			if (snr <= 15.0F) {
				progress.setProgressDrawable(getResources().getDrawable(
						R.drawable.progress_red));
			} else if (snr > 15.0F
					&& snr < 20.0F) {
				progress.setProgressDrawable(getResources().getDrawable(
						R.drawable.progress_yellow));
			} else {
				progress.setProgressDrawable(getResources().getDrawable(
						R.drawable.progress_green));
			}
			// The bar shows the rounded SNR out of 99, for example 32.6 gives 33.
			progress.setMax(99);
			progress.setProgress(Math.round(snr));
			progress.setText(formatSnr.format(snr));

			// Disabled views mark satellites that are not used in the current fix.
			sat.setEnabled(inFix);
			imageCountry.setEnabled(inFix);
			progress.setEnabled(inFix);

			row.addView(sat);
			row.addView(imageCountry);
			row.addView(progress);
			table.addView(row);
		}
	}

	private void bindGps() {
		if (gpsConnection == null) {
			gpsConnection = new SatelliteServiceConnection();
			final Intent intent = new Intent(this, ServiceGps.class);
			startService(intent);
			bindService(intent, gpsConnection, BIND_AUTO_CREATE);
		}
	}

	private void unbindGps() {
		// Removes the callback only when connected, then unbinds whenever a connection object
		// exists.
		if (gpsService != null) {
			try {
				gpsService.removeCallback(gpsListener);
			} catch (final RemoteException ignored) {
			}
		}
		if (gpsConnection != null) {
			unbindService(gpsConnection);
			gpsConnection = null;
		}
	}

	private class SatelliteServiceConnection implements ServiceConnection {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The first table is drawn only after the callback is registered, so no satellite
			// change after that point is missed.
			gpsService = GpsLink.Stub.asInterface(service);
			try {
				gpsService.addCallback(gpsListener);
			} catch (final RemoteException e) {
				finish();
				return;
			}
			// First draw on connect; later rebuilds come through message 0 from onSatellitesChanged.
			updateSatellites();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// With gpsService null, a later rebuild shows the placeholder row.
			gpsService = null;

		}
	}
}
