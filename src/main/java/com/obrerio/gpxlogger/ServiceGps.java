/*
 * Runs as a foreground service that listens for GPS fixes and satellite status, forwards each
 * event to registered GpsCallback clients, and while recording appends accepted fixes to a GPX
 * file. Clients drive it through the GpsLink binder: start opens a new timestamped file and writes
 * the header, setPaused suppresses logging, and stop or shutdown finish the file. Each fix passes
 * from onLocationChanged through logLocation, which filters by accuracy, extends the in-memory
 * track and distance, and writes a trkpt element. stopRecording closes the track segment, appends
 * the held waypoints, ends the document and resets the per-recording state.
 */
package com.obrerio.gpxlogger;

import android.Manifest;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.text.TextUtils;
import android.text.format.Time;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class ServiceGps extends Service implements GpsStatus.Listener,
	LocationListener {

    /**
     * Ends every written line with a single line feed, whatever the platform line separator is.
     */
    private static final char[] NEWLINE = { '\n' };

    private android.support.v4.app.NotificationCompat.Builder notificationBuilder;
    private NotificationManager notificationManager;

    /**
     * Seconds between location updates, read from the start intent and multiplied by 1000 in
     * startLocationUpdates; 0 sets no minimum.
     */
    private float minTime = 0;
    private float minDistance = 0;

    /**
     * Non-null only while a GPX file is open; startRecordingIfIdle tests it to avoid opening a
     * second file.
     */
    private BufferedWriter writer;
    private File gpxFile;
    private boolean recording;
    /**
     * While true, logLocation writes nothing, but fixes are still broadcast and the file stays
     * open.
     */
    private boolean paused;

    /**
     * Clients registered through the binder; RemoteCallbackList drops a client whose process dies,
     * and it must be walked between beginBroadcast and finishBroadcast.
     */
    private final RemoteCallbackList<GpsCallback> callbacks = new RemoteCallbackList<>();
    private LocationManager locationManager = null;
    private Location location = null;
    private Location lastLocation = null;
    private GpsStatus gpsStatus = null;
    private String trackName;
    /**
     * Chooses the pattern in formatTime: 0 is UTC with a Z suffix, 1 is local time without an
     * offset, 2 is local time with milliseconds and a numeric offset; any other value leaves time
     * elements empty.
     */
    private int timeFormat = 0;
    /**
     * Index that AppSettings.accuracyFromIndex turns into the largest accuracy radius, in metres,
     * a fix may report and still be logged.
     */
    private int accuracyLevel;
    private boolean logExtras = false;

    private BroadcastReceiver storageReceiver;

    private long pointCount = 0;
    /**
     * Metres travelled, summed step by step in logLocation.
     */
    private float distance = -1;
    /**
     * Waypoints added by clients; they are written after the track segment when recording stops,
     * then cleared.
     */
    private final List<Waypoint> waypoints = new ArrayList<>();
    private final List<LatLngPoint> trackPoints = new ArrayList<>();

    private final PermissionHelper permissionChecker = new PermissionHelper();

    @Override
    public void onCreate() {
	Intent intent = new Intent(this, ActivityMain.class);
	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);

	notificationBuilder = new android.support.v4.app.NotificationCompat.Builder(this);
	notificationBuilder.setSmallIcon(R.drawable.icon);
	notificationBuilder.setContentTitle(getResources().getText(
		R.string.app_name));
	notificationBuilder.setContentIntent(pendingIntent);
	notificationBuilder.setOngoing(true);
	notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	// Id 1 is shared with startForeground and updateNotification, so they all update this one
	// entry; error notifications use id 2 so they appear beside it.
	notificationManager.notify(1, notificationBuilder.build());

	registerStorageReceiver();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
	startForeground(1, notificationBuilder.build());
	// A null intent, as delivered when the system restarts a sticky service, skips reading
	// settings and requesting location updates.
	if (intent != null) {
	    minTime = intent.getFloatExtra("minTime", 0);
	    minDistance = intent.getFloatExtra("minDistance", 0);
	    // A boot start begins recording at once if no file is open, with timeFormat, logExtras and
	    // accuracyLevel left at their current values.
	    if (intent.hasExtra("booted")) {
		startRecordingIfIdle(intent.getStringExtra("saveDirectory"));
	    }
	    startLocationUpdates();
	}
	return START_STICKY;
    }

    @Override
    public void onDestroy() {
	// Finishes the GPX file first so it gets its closing tags and waypoints before the service
	// goes away.
	stopRecording();

	if (locationManager != null) {
	    if (permissionChecker.isGranted(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
		locationManager.removeUpdates(this);
	    }
	    locationManager.removeGpsStatusListener(this);
	}
	if (storageReceiver != null) {
	    unregisterReceiver(storageReceiver);
	}
	if (notificationManager != null) {
	    notificationManager.cancelAll();
	}
	callbacks.kill();
    }

    @Override
    public IBinder onBind(Intent intent) {
	return binder;
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
	// Tells each client GPS went off; a RemoteException from one client is ignored so the rest are
	// still notified.
	int count = callbacks.beginBroadcast();
	for (int i = 0; i < count; i++) {
	    try {
		callbacks.getBroadcastItem(i).onGpsStopped();
	    } catch (RemoteException e1) {
		// Do nothing
	    }
	}
	callbacks.finishBroadcast();
    }

    @Override
    public void onGpsStatusChanged(int event) {
	if (event == GpsStatus.GPS_EVENT_SATELLITE_STATUS && locationManager != null) {
	    // Passing the previous status lets the manager refill that object; getSatellites reads
	    // this cached copy.
	    gpsStatus = locationManager.getGpsStatus(gpsStatus);
	    int count = callbacks.beginBroadcast();
	    for (int i = 0; i < count; i++) {
		try {
		    callbacks.getBroadcastItem(i).onSatellitesChanged();
		} catch (RemoteException e1) {
		    // Do nothing
		}
	    }
	    callbacks.finishBroadcast();
	}
    }

    @Override
    public void onLocationChanged(final Location newLocation) {
	// Keeps the previous fix so logLocation can add the step distance and getUpdateInterval can
	// report the fix interval.
	lastLocation = location;
	location = newLocation;
	// Logging runs before the broadcast, so clients reading getPointCount or getDistance in their
	// callback see the new fix counted.
	logLocation();
	int count = callbacks.beginBroadcast();
	for (int i = 0; i < count; i++) {
	    try {
		callbacks.getBroadcastItem(i).onLocationChanged(location);
	    } catch (RemoteException e1) {
		// Do nothing
	    }
	}
	callbacks.finishBroadcast();
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    private final GpsLink.Stub binder = new GpsLink.Stub() {

	@Override
	public void start(String saveDirectory, int timeFormat,
		boolean logExtras, int accuracy) {
	    // Settings are applied even when a file is already open; the existing file is then kept
	    // and only later points follow the new settings.
	    ServiceGps.this.timeFormat = timeFormat;
	    ServiceGps.this.logExtras = logExtras;
	    accuracyLevel = accuracy;
	    paused = false;
	    startRecordingIfIdle(saveDirectory);
	}

	@Override
	public void setPaused(boolean pause) {
	    // Pausing keeps the file open; only the notification text changes here, and logLocation
	    // checks the flag for each fix.
	    paused = pause;
	    if (!paused) {
		updateNotification(getString(R.string.recording),
			R.drawable.animate_record, true);
	    } else {
		updateNotification(getString(R.string.paused),
			R.drawable.animate_record, true);
	    }
	}

	@Override
	public void stop() {
	    stopRecording();
	}

	@Override
	public void shutdown() {
	    stopRecording();
	    callbacks.kill();
	    stopSelf();
	}

	@Override
	public boolean isStarted() {
	    return recording;
	}

	@Override
	public boolean isPaused() {
	    return paused;
	}

	@Override
	public void addCallback(GpsCallback callback) {
	    callbacks.register(callback);
	}

	@Override
	public void removeCallback(GpsCallback callback) {
	    callbacks.unregister(callback);
	}

	@Override
	public boolean isGpsEnabled() {
	    return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	@Override
	public Location getLocation() {
	    return location;
	}

	@Override
	public LatLngPoint[] getTrackPoints() {
	    return trackPoints.toArray(new LatLngPoint[trackPoints.size()]);
	}

	@Override
	public float getDistance() {
	    return distance;
	}

	@Override
	public List<SatelliteInfo> getSatellites() {
	    List<SatelliteInfo> satellites = new ArrayList<>();
	    if (gpsStatus != null) {
		for (GpsSatellite satellite : gpsStatus.getSatellites()) {
		    // Satellites reporting PRN 0 are left out; the list is empty until the first satellite
		    // status event.
		    if (satellite.getPrn() != 0) {
			satellites.add(new SatelliteInfo(satellite
				.getPrn(), satellite.getSnr(), satellite
				.usedInFix()));
		    }
		}
	    }
	    return satellites;
	}

	@Override
	public long getUpdateInterval() {
	    // Example: fixes stamped 5000 ms and 6000 ms give 1000; -1 until two fixes have arrived
	    // since the service started or recording last stopped, because stopRecording clears
	    // location.
	    if (lastLocation == null || location == null) {
		return -1;
	    } else {
		return location.getTime() - lastLocation.getTime();
	    }
	}

	@Override
	public long getPointCount() {
	    return pointCount;
	}

	@Override
	public void addWaypoint(Waypoint waypoint) {
	    // Held until stopRecording writes and clears the list, so waypoints added while idle go
	    // into the next file.
	    waypoints.add(waypoint);
	}

	@Override
	public Waypoint[] getWaypoints() {
	    return waypoints.toArray(new Waypoint[waypoints.size()]);
	}

	@Override
	public String getFileName() {
	    return trackName;
	}

	@Override
	public String getFilePath() {
	    if (gpxFile != null) {
		return gpxFile.getAbsolutePath();
	    } else {
		return "";
	    }
	}

	@Override
	public long getFileSize() {
	    if (gpxFile == null) {
		return 0;
	    } else {
		return gpxFile.length();
	    }
	}
    };

    private void startLocationUpdates() {
	locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
	// Without fine location permission nothing is requested and the notification is left
	// unchanged.
	if (permissionChecker.isGranted(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
	    if (locationManager.getProvider(LocationManager.GPS_PROVIDER) != null) {
		locationManager.requestLocationUpdates(
			LocationManager.GPS_PROVIDER,
			(long) (minTime * 1000), minDistance, this);
		locationManager.addGpsStatusListener(this);
	    } else {
		showErrorNotification(R.string.errorPermissionLocation);
	    }
	    if (!recording) {
		updateNotification(getString(R.string.active),
			R.drawable.icon, false);
	    } else {
		if (!paused) {
		    updateNotification(getString(R.string.recording),
			    R.drawable.animate_record, true);
		} else {
		    updateNotification(getString(R.string.paused),
			    R.drawable.animate_record, true);
		}
	    }
	}
    }

    private void startRecording(String saveDirectory) {
	// Open files
	Time time = new Time();
	time.setToNow();
	// The track name and the file name come from local time in the form yyyymmdd-hhmmss.
	trackName = time.format("%Y%m%d-%H%M%S");
	recording = true;
	pointCount = 0;
	// Resets to 0 here; stopRecording sets -1, so -1 from getDistance means no recording is
	// active.
	distance = 0;

	try {
	    File saveDir = new File(saveDirectory);
	    saveDir.mkdirs();
	    gpxFile = new File(saveDirectory, trackName + ".gpx");
	    FileWriter gpxFW = new FileWriter(gpxFile);
	    writer = new BufferedWriter(gpxFW);
	    // The header opens gpx, trk and trkseg; they stay open for logLocation to append points
	    // and are closed by stopRecording.
	    writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\" ?>");
	    writer.write(NEWLINE);
	    writer.write("<gpx "
		    + "xmlns=\"http://www.topografix.com/GPX/1/0\" "
		    + "creator=\"" + getString(R.string.app_name) + "\" "
		    + "version=\"1.0\" "
		    + "xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" "
		    + "xsi:schemaLocation=\"http://www.topografix.com/GPX/1/0 "
		    + "http://www.topografix.com/GPX/1/0/gpx.xsd\">");
	    writer.write(NEWLINE);
	    writer.write("\t<trk>");
	    writer.write(NEWLINE);
	    writer.write("\t\t<name>" + trackName + "</name>");
	    writer.write(NEWLINE);
	    writer.write("\t\t<trkseg>");
	    writer.write(NEWLINE);

	    updateNotification(getString(R.string.recording),
		    R.drawable.animate_record, true);
	} catch (IOException e) {
	    // Resets recording state and closes the writer if it was opened, so a failed start leaves
	    // the service idle.
	    stopRecording();
	    showErrorNotification(R.string.errorWrite);
	}
    }

    private void logLocation() {
	Locale locale = Locale.US;
	if (!recording || paused) {
	    return;
	}
	// Example: with a threshold of 20 and a fix reporting accuracy 35, the fix is dropped and adds
	// no track point, distance or count.
	if (location.getAccuracy() > AppSettings.accuracyFromIndex(getApplicationContext(), accuracyLevel)) {
	    return;
	}
	trackPoints.add(new LatLngPoint(location.getLatitude(), location
		.getLongitude()));
	// lastLocation is the previous fix received, not the previous one logged, so after a dropped
	// fix the step is measured from that dropped fix.
	distance += GeoUtils.distanceBetween(lastLocation, location);
	try {
	    if (writer == null) {
		// A missing writer is handled like a write error: recording stops and an error
		// notification appears.
		throw new IOException();
	    }
	    // Locale.US keeps a decimal point whatever the device locale; %.5f rounds, so 48.8583701
	    // is written as 48.85837.
	    writer.write("\t\t\t<trkpt lat=\""
		    + String.format(locale, "%.5f", location.getLatitude())
		    + "\" "
		    + "lon=\""
		    + String.format(locale, "%.5f", location.getLongitude())
		    + "\">");
	    writer.write(NEWLINE);

	    if (location.hasAltitude()) {
		writer.write("\t\t\t\t<ele>"
			+ String.format(locale, "%f", location.getAltitude())
			+ "</ele>");
		writer.write(NEWLINE);
	    }
	    if (logExtras) {
		if (location.hasSpeed()) {
		    writer.write("\t\t\t\t<speed>"
			    + String.format(locale, "%f", location.getSpeed())
			    + "</speed>");
		    writer.write(NEWLINE);
		}
		if (location.hasBearing()) {
		    writer.write("\t\t\t\t<course>"
			    + String.format(locale, "%f", location.getBearing())
			    + "</course>");
		    writer.write(NEWLINE);
		}
	    }

	    writer.write("\t\t\t\t<time>"
		    + formatTime(location.getTime()) + "</time>");
	    writer.write(NEWLINE);
	    writer.write("\t\t\t</trkpt>");
	    writer.write(NEWLINE);
	    // Flushing after each point puts it on disk at once, so logged points survive the service
	    // dying, though the closing tags and waypoints would then be missing.
	    writer.flush();
	} catch (IOException e) {
	    stopRecording();
	    showErrorNotification(R.string.errorWrite);
	    return;
	}
	pointCount++;
    }

    private void writeWaypoints(BufferedWriter writer) throws IOException {
	Locale locale = Locale.US;

	// Each waypoint becomes a wpt element with its time, optional name and description, and the
	// same optional altitude, speed and course as track points.
	for (Waypoint waypoint : waypoints) {
	    Location location = waypoint.getLocation();
	    String time = formatTime(location.getTime());
	    String name = waypoint.getName();
	    String description = waypoint.getDescription();

	    writer.write(String.format(locale, "\t<wpt lat=\"%.5f\" lon=\"%.5f\">",
		    location.getLatitude(), location.getLongitude()));
	    writer.write(NEWLINE);
	    writer.write(String.format(locale, "\t\t<time>%s</time>", time));
	    writer.write(NEWLINE);
	    // Empty names and descriptions are left out; htmlEncode escapes characters such as & and <
	    // so user text cannot break the XML.
	    if (name.length() > 0) {
		writer.write(String.format(locale, "\t\t<name>%s</name>",
			TextUtils.htmlEncode(name)));
		writer.write(NEWLINE);
	    }
	    if (description.length() > 0) {
		writer.write(String.format(locale, "\t\t<desc>%s</desc>",
			TextUtils.htmlEncode(description)));
		writer.write(NEWLINE);
	    }

	    if (location.hasAltitude()) {
		writer.write("\t\t<ele>"
			+ String.format(locale, "%f", location.getAltitude())
			+ "</ele>");
		writer.write(NEWLINE);
	    }
	    if (logExtras) {
		if (location.hasSpeed()) {
		    writer.write("\t\t<speed>"
			    + String.format(locale, "%f", location.getSpeed())
			    + "</speed>");
		    writer.write(NEWLINE);
		}
		if (location.hasBearing()) {
		    writer.write("\t\t<course>"
			    + String.format(locale, "%f", location.getBearing())
			    + "</course>");
		    writer.write(NEWLINE);
		}
	    }

	    writer.write("\t</wpt>");
	    writer.write(NEWLINE);
	}
    }

    private void stopRecording() {
	// Also runs when nothing is recording, such as from onDestroy or a storage broadcast, so the
	// steps below check for missing state.
	recording = false;
	updateNotification(getString(R.string.active), R.drawable.icon, false);

	// Closes trkseg and trk, then appends the held waypoints and the gpx end tag.
	if (writer != null) {
	    try {
		writer.write("\t\t</trkseg>");
		writer.write(NEWLINE);
		writer.write("\t</trk>");
		writer.write(NEWLINE);

		writeWaypoints(writer);

		writer.write("</gpx>");
		writer.write(NEWLINE);

		writer.close();
	    } catch (IOException e) {
		showErrorNotification(R.string.errorClose);
		try {
		    // Releases the file even when a closing tag could not be written.
		    writer.close();
		} catch (IOException ignored) {
		}
	    }
	}
	if (gpxFile != null) {
	    AppUtils.scanFile(getApplicationContext(), gpxFile);
	}
	// Clears the per-recording state so the next startRecording begins from zero and getFilePath
	// and getFileSize report no file.
	gpxFile = null;
	writer = null;
	trackName = null;
	location = null;
	pointCount = 0;
	distance = -1;
	waypoints.clear();
	trackPoints.clear();
    }

    private String formatTime(long time) {
	Time t = new Time();
	String formatted = "";

	switch (timeFormat) {
	case 0:
	    SimpleDateFormat utcFormat;
	    utcFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'",
		    Locale.ROOT);
	    utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

	    formatted = utcFormat.format(time);
	    break;
	case 1:
	    t.set(time);
	    formatted = t.format("%Y-%m-%dT%H:%M:%S");
	    break;
	case 2:
	    // Uses the device time zone and default locale; Z appends a numeric offset such as +0100.
	    formatted = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").format(time);
	    break;
	default:
	    break;
	}

	return formatted;

    }

    /**
     * Tests writer rather than recording, so a second start or a boot intent while a file is open
     * keeps writing to that file.
     */
    private void startRecordingIfIdle(String saveDirectory) {
	if (writer == null) {
	    startRecording(saveDirectory);
	}
    }

    private void updateNotification(String message, int icon, boolean ongoing) {
	notificationBuilder.setContentText(message);
	notificationBuilder.setSmallIcon(icon);
	// With max and progress 0, true shows an indeterminate bar while recording or paused, and
	// false removes the bar.
	notificationBuilder.setProgress(0, 0, ongoing);
	notificationManager.notify(1, notificationBuilder.build());
    }

    private void registerStorageReceiver() {
	storageReceiver = new BroadcastReceiver() {
	    @Override
	    public void onReceive(Context context, Intent intent) {
		switch (intent.getAction()) {
		// Low storage stops recording so the file is closed while it can still be written.
		case Intent.ACTION_DEVICE_STORAGE_LOW:
		    showErrorNotification(R.string.errorCardSpace);
		    stopRecording();
		    break;
		case Intent.ACTION_MEDIA_EJECT:
		    stopRecording();
		    break;
		case Intent.ACTION_MEDIA_REMOVED:
		    showErrorNotification(R.string.errorCardRemoved);
		    break;
		}
	    }
	};
	// Low-storage broadcasts carry no data, so they need their own filter without a data scheme;
	// adding the file scheme to it would stop them matching.
	IntentFilter filter = new IntentFilter();
	filter.addAction(Intent.ACTION_DEVICE_STORAGE_LOW);
	registerReceiver(storageReceiver, filter);
	// Media broadcasts carry the card's file: URI, so they only match a filter with that scheme.
	filter = new IntentFilter();
	filter.addDataScheme("file");
	filter.addAction(Intent.ACTION_MEDIA_REMOVED);
	filter.addAction(Intent.ACTION_MEDIA_EJECT);
	registerReceiver(storageReceiver, filter);
    }

    private void showErrorNotification(int id) {
	// Id 2 keeps errors apart from the status notification; a newer error replaces the previous
	// one.
	final String message = (String) getResources().getText(id);
	PendingIntent intent = PendingIntent.getActivity(this, 0, new Intent(), 0);
	Uri alarm = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
	android.support.v4.app.NotificationCompat.Builder builder = new android.support.v4.app.NotificationCompat.Builder(this);
	builder.setSmallIcon(R.drawable.ic_warning);
	builder.setContentTitle(getResources().getText(R.string.app_name));
	builder.setContentText(message);
	builder.setContentIntent(intent);
	builder.setAutoCancel(true);
	builder.setSound(alarm);

	NotificationManager notificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
	notificationManager.notify(2, builder.build());
    }
}
