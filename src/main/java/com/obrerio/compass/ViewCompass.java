/*
 * Draws a compass dial whose rotating face follows the device heading and whose markers point
 * toward geographic points. Accelerometer and magnetic readings become azimuth samples in
 * HeadingAverager, and fused location updates supply the viewer's position. An orientation
 * listener tracks display rotation, and each of these sources only sets the shared invalidated
 * flag. A 16 ms redraw loop invalidates the view when that flag is set, and onDraw stacks three
 * cached bitmaps, rotating the middle one and the markers by the smoothed heading. start() enables
 * the sources for the current mode, and stop() releases them.
 */
package com.obrerio.compass;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

public class ViewCompass extends View implements SensorEventListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {
    /**
     * COMPASS draws a needle from sensors alone. DIRECTIONS adds location updates, markers and a
     * distance scale. BEARING uses neither source and omits the rim, dial, glow, center circle,
     * center dot and degree numbers.
     */
    public enum Mode {
        COMPASS, DIRECTIONS, BEARING
    }

    /**
     * drawTicks indexes this with degrees * 4 / 180, so the letters fall every 90° of dial,
     * clockwise from the top.
     */
    private static final String[] directionLabels = { "N", "E", "S", "W" };

    private final OrientationEventListener orientationListener;

    /**
     * Set by every input that changes the picture and cleared at the end of onDraw; redrawTask
     * reads it so it invalidates only when something changed.
     */
    private boolean invalidated = false;
    private Mode mode = Mode.COMPASS;

    private final List<CompassPoint> points = new ArrayList<>();
    /**
     * Points farther than this many metres get no marker; Float.MAX_VALUE means no limit.
     */
    private float maxDistance = Float.MAX_VALUE;
    private boolean scaleDistance = true;

    private GoogleApiClient apiClient;
    private LocationRequest locationRequest;
    private Location location;
    private SensorManager sensorManager;
    private Sensor magneticSensor;
    private Sensor accelerometerSensor;
    /**
     * Latest accelerometer and magnetic readings; both must be non-null before a rotation matrix
     * is computed.
     */
    private float[] geomagnetic = null;
    private float[] gravity = null;
    private final HeadingAverager headingSmoother = new HeadingAverager();
    /**
     * Display rotation as 0, 90, 180 or 270 degrees, subtracted from the heading in onDraw.
     */
    private int rotationDegrees = 0;

    private Paint textPaint;
    private Paint markerPaint;
    private Path arrowPath;
    private Path markerPath;
    private Path scaledMarkerPath;
    private Matrix markerScaleMatrix;

    private Rect drawingRect;
    /**
     * Scratch matrix shared by updateGeometry and drawPoints; each setDisplayMatrix call
     * overwrites it, so it must be used before the next call.
     */
    private Matrix displayMatrix;
    private Handler handler;
    /**
     * Re-posts itself every 16 ms, roughly 60 times a second; start posts it and stop removes it.
     */
    private final Runnable redrawTask = new Runnable() {
        @Override
        public void run() {
            if (invalidated) {
                ViewCompass.this.postInvalidate();
            }
            handler.postDelayed(redrawTask, 16);
        }
    };
    /**
     * Posted by onConnectionFailed and removed by setLocationUpdates(false).
     */
    private final Runnable reconnectTask = new Runnable() {
        @Override
        public void run() {
            apiClient.connect();
        }
    };

    private RectF outerBounds;
    private LinearGradient rimGradient;
    private Paint rimPaint;
    private RectF dialBounds;
    private Paint dialPaint;
    private Paint dialStrokePaint;
    private RadialGradient glowGradient;
    private Paint glowPaint;

    private RectF centerBounds;
    private RectF tickBounds;
    private Paint tickPaint;

    private RectF centerDotBounds;
    private RadialGradient centerDotGradient;
    private Paint centerDotPaint;

    /**
     * Layers rebuilt in onSizeChanged: a fixed background, the rotating dial and a fixed overlay.
     * They stay null until the first layout, which onDraw and the setters test for.
     */
    private Bitmap backgroundBitmap = null;
    private Bitmap dialBitmap = null;
    private Bitmap overlayBitmap = null;

    // Circular moving average of the most recent headings
    class HeadingAverager {
        /**
         * Window length: the heading is the circular mean of the last 25 samples, and a decay
         * pushes this many zero samples to flush the window.
         */
        private static final int MAX_SAMPLES = 25;

        /**
         * sinSum and cosSum are kept equal to the sums over exactly these samples, so a mean needs
         * no loop; the oldest sample is subtracted when the 26th arrives.
         */
        private final ArrayDeque<Float> samples = new ArrayDeque<>();
        private int decayStep = 0;
        private long stepDelay;
        private float sinSum;
        private float cosSum;

        private final Handler handler = new Handler();
        /**
         * Runs 25 times, one step per stepDelay, each pushing a zero sample; after the last step
         * the window holds only zeros and the heading reads 0.
         */
        private final Runnable decayTask = new Runnable() {
            @Override
            public void run() {
                if (decayStep < MAX_SAMPLES) {
                    addSample(0f);
                    decayStep++;
                    handler.postDelayed(decayTask, stepDelay);
                }
            }
        };

        public HeadingAverager() {
            reset();
        }

        /**
         * Fills the window with zeros so getHeading never divides by an empty count; the first
         * real samples are averaged against these zeros.
         */
        private void reset() {
            handler.removeCallbacks(decayTask);
            for (int i = 0; i < MAX_SAMPLES; i++) {
                addSample(0.0f);
            }
        }

        /**
         * Waits the full duration before the first step, then steps every duration / 25 ms;
         * because of integer division, any duration under 25 ms gives a zero step delay.
         */
        public void startDecay(long duration) {
            stepDelay = duration / MAX_SAMPLES;
            decayStep = 0;
            handler.postDelayed(decayTask, duration);
        }

        /**
         * Summing sines and cosines instead of raw angles handles wrap-around: samples of 179° and
         * -179° give a sine sum near 0 and a negative cosine sum, so the mean is near 180°, not
         * 0°.
         */
        public void addSample(float radians) {
            sinSum += (float) Math.sin(radians);
            cosSum += (float) Math.cos(radians);
            samples.add(radians);

            if (samples.size() > MAX_SAMPLES) {
                float oldest = samples.poll();
                sinSum -= Math.sin(oldest);
                cosSum -= Math.cos(oldest);
            }

            invalidated = true;
        }

        /**
         * atan2 of the mean sine and cosine gives the mean direction in radians, between -π and π;
         * for example, samples of only 10° and 30° give 20°.
         */
        public float getHeading() {
            int n = samples.size();
            float avgSin = sinSum / n;
            float avgCos = cosSum / n;
            return (float) Math.atan2(avgSin, avgCos);
        }
    }

    /**
     * Fields are written to and read from the parcel in the same order (position, outlined as one
     * byte, color), so both sides must change together.
     */
    public static class CompassPoint implements Parcelable {
        public LatLng position = null;
        public boolean outlined = false;
        /**
         * ARGB value; the default is opaque blue.
         */
        public int color = 0xFF0000FF;

        public CompassPoint() {
            // Default constructor
        }

        protected CompassPoint(Parcel in) {
            this.position = in.readParcelable(LatLng.class.getClassLoader());
            this.outlined = in.readByte() != 0;
            this.color = in.readInt();
        }

        /**
         * Returns null when no position is set, and drawPoints skips such points.
         */
        Location toLocation() {
            if (position == null) {
                return null;
            } else {
                Location loc = new Location("Point");
                loc.setLatitude(position.latitude);
                loc.setLongitude(position.longitude);
                return loc;
            }
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(this.position, flags);
            dest.writeByte((byte) (this.outlined ? 1 : 0));
            dest.writeInt(this.color);
        }

        public static final Parcelable.Creator<CompassPoint> CREATOR
                = new Parcelable.Creator<CompassPoint>() {
            @Override
            public CompassPoint createFromParcel(Parcel in) {
                return new CompassPoint(in);
            }

            @Override
            public CompassPoint[] newArray(int count) {
                return new CompassPoint[count];
            }
        };
    }

    public ViewCompass(Context context, AttributeSet attrs) {
        super(context, attrs);

        initPaints();
        initSensors();
        initApiClient();

        orientationListener = new OrientationEventListener(getContext(),
                SensorManager.SENSOR_DELAY_NORMAL) {
            @SuppressWarnings("deprecation")
            @Override
            public void onOrientationChanged(int orientation) {
                // Ignores the reported angle and reads the display rotation instead, invalidating
                // only when that value changes.
                WindowManager wm = (WindowManager) getContext()
                        .getSystemService(Context.WINDOW_SERVICE);
                int rotation = rotationToDegrees(wm.getDefaultDisplay()
                        .getRotation());
                if (rotationDegrees != rotation) {
                    rotationDegrees = rotation;
                    invalidated = true;
                }
            }
        };
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Always measures a square of the smaller resolved side, with an unspecified side counting
        // as 200 px. Example: an exact width of 300 and an unspecified height give 200 x 200.
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int size = Math.min(resolveDimension(widthMode, widthSize),
                resolveDimension(heightMode, heightSize));

        setMeasuredDimension(size, size);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Must run before the layers are drawn, because it sets every bounds rectangle and
        // gradient matrix that they use.
        updateGeometry();

        // The three layers are cached because only the middle one rotates. Mode and scale are
        // baked in here, so their setters call this again once the view has been laid out.
        backgroundBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas cBackground = new Canvas(backgroundBitmap);
        drawRim(cBackground);
        drawDial(cBackground);

        dialBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas cDial = new Canvas(dialBitmap);
        drawTicks(cDial);
        drawDistanceScale(cDial);

        overlayBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas cOverlay = new Canvas(overlayBitmap);
        drawGlow(cOverlay);
        drawCenterDot(cOverlay);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (backgroundBitmap != null) {
            canvas.drawBitmap(backgroundBitmap, 0, 0, null);
        }

        if (dialBitmap != null) {
            // Turns the smoothed heading into degrees and subtracts the display rotation; the dial
            // and markers share this rotation about the view center, while the background and
            // overlay stay fixed.
            float bearing = (float) Math.toDegrees(headingSmoother.getHeading())
                    - rotationDegrees;
            canvas.save();
            canvas.rotate(bearing, drawingRect.centerX(), drawingRect.centerY());
            canvas.drawBitmap(dialBitmap, 0, 0, null);
            drawPoints(canvas);
            canvas.restore();
        }

        if (overlayBitmap != null) {
            canvas.drawBitmap(overlayBitmap, 0, 0, null);
        }

        // Once cleared, redrawTask posts no invalidate until an input sets the flag again.
        invalidated = false;
    }

    @Override
    public void onConnected(Bundle bundle) {
        // The last known fix is used only when no location is held yet, so a location already set
        // or received is kept. locationRequest was built in setLocationUpdates(true) before the
        // connect.
        if (location == null) {
            location = LocationServices.FusedLocationApi.getLastLocation(apiClient);
        }
        LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);
    }

    @Override
    public void onConnectionSuspended(int cause) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Retries the connection 2 s after each failure, until updates are turned off.
        handler.postDelayed(reconnectTask, 2000);
    }

    @Override
    public void onLocationChanged(Location location) {
        // Stores a copy of the reported location.
        this.location = new Location(location);
        invalidated = true;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            // Keeps the latest values for each sensor type; once both kinds have arrived, every
            // event recomputes the orientation.
            gravity = event.values;
        }

        if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            geomagnetic = event.values;
        }

        if (gravity != null && geomagnetic != null) {
            float R[] = new float[9];
            float I[] = new float[9];
            boolean success = SensorManager.getRotationMatrix(R, I,
                    gravity, geomagnetic);
            // An event for which no rotation matrix can be formed adds no sample.
            if (success) {
                float[] orientation = new float[3];
                SensorManager.getOrientation(R, orientation);
                // orientation[0] is the azimuth in radians; it is negated before it is averaged.
                headingSmoother.addSample(-orientation[0]);
            }
        }
    }

    /**
     * Sensors and location updates are not switched here; the new mode picks them at the next
     * start().
     */
    public void setMode(Mode mode) {
        this.mode = mode;
        if (dialBitmap != null) {
            onSizeChanged(getWidth(), getHeight(), getWidth(), getHeight());
        }
        invalidated = true;
    }

    /**
     * Replaces every point with this single one.
     */
    public void setPoint(CompassPoint point) {
        points.clear();
        points.add(point);
        invalidated = true;
    }

    /**
     * Copies the given points into the view's own list; null leaves it empty.
     */
    public void setPoints(List<CompassPoint> points) {
        this.points.clear();
        if (points != null) {
            this.points.addAll(points);
        }
        invalidated = true;
    }

    public void setMaxDistance(float distance) {
        // -1 means no distance limit; any other value, including 0, is kept as the limit in
        // metres.
        if (distance == -1) {
            this.maxDistance = Float.MAX_VALUE;
        } else {
            this.maxDistance = distance;
        }
        invalidated = true;
    }

    public void setTrack(boolean track) {
        // Turning tracking off also stops the sensors, so afterwards only the decay changes the
        // heading.
        setSensorsEnabled(track);
        // An earlier decay still pending would feed zeros into the live heading.
        headingSmoother.handler.removeCallbacks(headingSmoother.decayTask);
        if (!track) {
            // Ease the heading back to zero, taking longer for larger angles
            float degrees = (float) Math.toDegrees(headingSmoother.getHeading());
            // Example: a heading of 180° gives 180 / 5760 * 1000 = 31 ms and a 1 ms step delay;
            // 90° gives 15 ms and a step delay of 0.
            long duration = (long) (Math.abs(degrees) / 5760f * 1000);
            headingSmoother.startDecay(duration);
        }
        invalidated = true;
    }

    public void setScaleDistance(boolean scale) {
        this.scaleDistance = scale;
        if (dialBitmap != null) {
            onSizeChanged(getWidth(), getHeight(), getWidth(), getHeight());
        }
        invalidated = true;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
        invalidated = true;
        // Stops fused updates so they cannot overwrite the given location; start() in DIRECTIONS
        // mode turns them on again.
        setLocationUpdates(false);
    }

    public void start() {
        handler.postDelayed(redrawTask, 16);
        // COMPASS needs only the sensors, DIRECTIONS needs the sensors and location, and BEARING
        // needs neither.
        switch (mode) {
            case COMPASS:
                setSensorsEnabled(true);
                setLocationUpdates(false);
                break;
            case DIRECTIONS:
                setSensorsEnabled(true);
                setLocationUpdates(true);
                break;
            case BEARING:
                setSensorsEnabled(false);
                setLocationUpdates(false);
                break;
        }
        orientationListener.enable();
    }

    public void stop() {
        // Undoes start: orientation tracking, sensors, location updates, then the redraw loop.
        orientationListener.disable();
        setSensorsEnabled(false);
        setLocationUpdates(false);
        handler.removeCallbacks(redrawTask);
    }

    private void initPaints() {
        handler = new Handler();

        // A 26th zero sample evicts the oldest and leaves 25 zeros; it also sets invalidated.
        headingSmoother.addSample(0);

        drawingRect = new Rect();
        displayMatrix = new Matrix();
        markerScaleMatrix = new Matrix();

        outerBounds = new RectF();
        // Gradients are defined in a unit square centered on the origin, and updateGeometry places
        // them with local matrices from setDisplayMatrix; this one runs light to dark along the
        // rim's diagonal.
        rimGradient = new LinearGradient(
                -0.5f, -0.5f, 0.5f, 0.5f,
                0xFFF0F5F0, 0xFF303130,
                Shader.TileMode.CLAMP);
        rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        rimPaint.setShader(rimGradient);

        dialBounds = new RectF();
        dialPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dialPaint.setStyle(Paint.Style.FILL);
        dialPaint.setColor(0xFFE0E0E0);
        dialStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dialStrokePaint.setStyle(Paint.Style.STROKE);
        dialStrokePaint.setColor(0xBF202020);

        // Centered slightly below and right of the dial center; it stays transparent to 80% of its
        // radius, then darkens toward 99%.
        glowGradient = new RadialGradient(
                0.04f, 0.04f, 0.6f,
                new int[]{0x00000000, 0x00000500, 0x50000500},
                new float[]{0.80f, 0.80f, 0.99f},
                Shader.TileMode.CLAMP);
        glowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        glowPaint.setShader(glowGradient);

        tickBounds = new RectF();
        centerBounds = new RectF();
        tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        tickPaint.setStyle(Paint.Style.STROKE);
        tickPaint.setColor(0x9F004D0F);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(tickPaint.getColor());
        textPaint.setTypeface(Typeface.SANS_SERIF);
        textPaint.setTextScaleX(0.8f);
        textPaint.setTextAlign(Paint.Align.CENTER);

        markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // Triangle in units of the view's side, pointing toward +y from the center. Its base
        // half-width is about 0.027 and its length 0.34, which equals the tick ring's radius (0.68
        // / 2), so the tip reaches the ring.
        arrowPath = new Path();
        arrowPath.moveTo(0, 0);
        arrowPath.lineTo(0.026666665f, 0);
        arrowPath.lineTo(0, 0.34f);
        arrowPath.lineTo(-0.026666665f, 0);
        arrowPath.close();

        markerPath = new Path();
        scaledMarkerPath = new Path();

        centerDotBounds = new RectF();
        // Puts the highlight above and left of the dot's center.
        centerDotGradient = new RadialGradient(
                -0.1f, -0.1f, 1f,
                new int[]{0xFFF0F5F0, 0xFF303130},
                new float[]{0.1f, 0.99f},
                Shader.TileMode.CLAMP);
        centerDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        centerDotPaint.setShader(centerDotGradient);
    }

    private void initSensors() {
        sensorManager = (SensorManager)
                getContext().getSystemService(Context.SENSOR_SERVICE);
        magneticSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        accelerometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    }

    private void initApiClient() {
        apiClient = new GoogleApiClient.Builder(getContext())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    /**
     * Both sensors report at the UI rate; disabling removes this listener from every sensor at
     * once.
     */
    private void setSensorsEnabled(boolean enabled) {
        if (enabled) {
            sensorManager.registerListener(this,
                    magneticSensor,
                    SensorManager.SENSOR_DELAY_UI);
            sensorManager.registerListener(this,
                    accelerometerSensor,
                    SensorManager.SENSOR_DELAY_UI);
        } else {
            sensorManager.unregisterListener(this);
        }
    }

    private void setLocationUpdates(boolean enabled) {
        if (enabled) {
            // Connects only when not already connected. The request asks for fixes every 2 s, no
            // faster than every 1 s, at high accuracy, and onConnected uses it.
            if (!apiClient.isConnected()) {
                locationRequest = new LocationRequest();
                locationRequest.setInterval(2000);
                locationRequest.setFastestInterval(1000);
                locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                apiClient.connect();
            }
        } else {
            if (apiClient.isConnected()) {
                // Updates are removed only while the client is connected.
                LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
            }
            // Also cancels a pending connect or retry, so onConnected can't start updates later.
            handler.removeCallbacks(reconnectTask);
            apiClient.disconnect();
        }
    }

    private void updateGeometry() {
        // Sizes every element as a fraction of the square's side. Example: a 500 px view gives a
        // ring radius of 225, dial 215, tick ring 170, center circle 37.5 and center dot 10.
        getDrawingRect(drawingRect);
        float size = drawingRect.width();
        float cx = drawingRect.centerX();
        float cy = drawingRect.centerY();

        final float RING_SIZE = 0.9f;
        float radius = size * RING_SIZE / 2;
        outerBounds.set(cx - radius, cy - radius, cx + radius, cy + radius);
        setDisplayMatrix(outerBounds);
        rimGradient.setLocalMatrix(displayMatrix);

        final float DIAL_SIZE = 0.86f;
        radius = size * DIAL_SIZE / 2;
        dialBounds.set(cx - radius, cy - radius, cx + radius, cy + radius);
        setDisplayMatrix(dialBounds);
        glowGradient.setLocalMatrix(displayMatrix);

        tickPaint.setStrokeWidth(size * 0.005f);

        final float CONCENTRIC_SIZE = 0.68f;
        radius = size * CONCENTRIC_SIZE / 2;
        tickBounds.set(cx - radius, cy - radius, cx + radius, cy + radius);

        final float CENTER_CIRCLE_SIZE = 0.15f;
        radius = size * CENTER_CIRCLE_SIZE / 2;
        centerBounds.set(cx - radius, cy - radius, cx + radius, cy + radius);

        markerPaint.setStrokeWidth(size * 0.01f);

        // The arrow is mapped with the whole view's size, so it reaches 0.34 of the side from the
        // center.
        setDisplayMatrix(drawingRect);
        markerPath.reset();
        markerPath.addPath(arrowPath, displayMatrix);

        final float CENTER_DOT_SIZE = 0.04f;
        radius = size * CENTER_DOT_SIZE / 2;
        centerDotBounds.set(cx - radius, cy - radius, cx + radius, cy + radius);
        setDisplayMatrix(centerDotBounds);
        centerDotGradient.setLocalMatrix(displayMatrix);
    }

    /**
     * Maps unit coordinates onto bounds by scaling to its width and height, then moving the origin
     * to its center, so (-0.5, -0.5) lands on the top-left corner.
     */
    private void setDisplayMatrix(Rect bounds) {
        displayMatrix.reset();
        displayMatrix.setScale(bounds.width(), bounds.height());
        displayMatrix.postTranslate(bounds.centerX(), bounds.centerY());
    }

    private void setDisplayMatrix(RectF bounds) {
        displayMatrix.reset();
        displayMatrix.setScale(bounds.width(), bounds.height());
        displayMatrix.postTranslate(bounds.centerX(), bounds.centerY());
    }

    private void drawRim(Canvas canvas) {
        if (mode != Mode.BEARING) {
            canvas.drawOval(outerBounds, rimPaint);
        }
    }

    private void drawDial(Canvas canvas) {
        if (mode != Mode.BEARING) {
            canvas.drawOval(dialBounds, dialPaint);
            canvas.drawOval(dialBounds, dialStrokePaint);
        }
    }

    /**
     * Draws 180 ticks and rotates the canvas 2° after each, so index i sits at 2·i degrees.
     * Indices divisible by 45 (0, 90, 180, 270 degrees) get a long tick and a letter. Other
     * indices divisible by 10 get a mid tick and their angle; for example, index 10 prints 20.
     */
    private void drawTicks(Canvas canvas) {
        canvas.drawOval(tickBounds, tickPaint);
        if (mode != Mode.BEARING) {
            canvas.drawOval(centerBounds, tickPaint);
        }

        final float top = tickBounds.top;
        final float height = tickBounds.height();
        final float cx = tickBounds.centerX();
        final float cy = tickBounds.centerY();
        final Rect textBounds = new Rect();

        canvas.save();
        for (int degrees = 0; degrees < 180; degrees++) {
            final float LONG_TICK = 0.05f;
            final float MID_TICK = 0.025f;
            final float SHORT_TICK = 0.012f;

            float tickSize;
            if (degrees % 45 == 0) {
                tickSize = LONG_TICK;

                // degrees * 4 / 180 maps indices 0, 45, 90 and 135 to 0, 1, 2 and 3.
                String text = directionLabels[degrees * 4 / 180];
                textPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF,
                        Typeface.BOLD));
                textPaint.setTextSize(0.08f * height);
                if (mode == Mode.BEARING) {
                    textPaint.setTextSize(textPaint.getTextSize() * 2);
                }
                // Only the first character is measured, and its height lifts the baseline above
                // the ring.
                textPaint.getTextBounds(text, 0, 1, textBounds);
                canvas.drawText(text, cx, top - textBounds.height(),
                        textPaint);
            } else if (degrees % 10 == 0) {
                tickSize = MID_TICK;

                if (mode != Mode.BEARING) {
                    String text = Integer.toString((int) (degrees * 2f));
                    textPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF,
                            Typeface.NORMAL));
                    textPaint.setTextSize(0.048f * height);
                    textPaint.getTextBounds(text, 0, 1, textBounds);
                    canvas.drawText(text, cx, top - textBounds.height(),
                            textPaint);
                }
            } else {
                tickSize = SHORT_TICK;
            }

            canvas.drawLine(cx, top, cx, top - tickSize * height, tickPaint);
            canvas.rotate(2, cx, cy);
        }
        canvas.restore();
    }

    private void drawDistanceScale(Canvas canvas) {
        // Only DIRECTIONS mode draws the scale: a line from the center circle's edge out to the
        // tick ring, rotated -90° so it runs upward from the center. With scaling on, it gets nine
        // ticks at tenths and a label. Example: at 500 px the line spans 37.5 to 170 px from the
        // center, 13.25 px per division.
        if (mode != Mode.COMPASS && mode != Mode.BEARING) {
            final float right = tickBounds.right;
            final float left = centerBounds.right;
            // Difference of the two diameters, which is twice the line's length; tick height and
            // text size are fractions of it.
            final float width = tickBounds.width() - centerBounds.width();
            final float cx = tickBounds.centerX();
            final float cy = tickBounds.centerY();

            canvas.save();
            canvas.rotate(-90, cx, cy);
            canvas.drawLine(left, cy, right, cy, tickPaint);

            if (scaleDistance) {
                final int DIVISIONS = 10;
                for (int i = 1; i < DIVISIONS; i++) {
                    float xTick = left + (right - left) * i / DIVISIONS;
                    canvas.drawLine(xTick, cy, xTick,
                            cy + width * 0.025f, tickPaint);
                }

                textPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF,
                        Typeface.NORMAL));
                textPaint.setTextSize(width * 0.08f);
                String distance = getContext()
                        .getString(R.string.vc_distance);
                canvas.drawText(distance, left + (right - left) / 2,
                        cy - 5, textPaint);
            }

            canvas.restore();
        }
    }

    private void drawGlow(Canvas canvas) {
        if (mode != Mode.BEARING) {
            canvas.drawOval(dialBounds, glowPaint);
        }
    }

    private void drawPoints(Canvas canvas) {
        // Markers are drawn in the dial's rotated frame, each turned by its bearing from the
        // current location; without a location, every mode except COMPASS shows a waiting message
        // instead.
        synchronized (points) {
            if (mode == Mode.COMPASS) {
                drawCompassNeedle(canvas);
            } else {
                if (location == null) {
                    drawWaitingMessage(canvas);
                } else {
                    // The first pass finds the nearest and farthest points within maxDistance;
                    // with scaling off both are 1, so every marker gets a scale of 1.
                    float minDist = Float.MAX_VALUE;
                    float maxDist = Float.MIN_VALUE;
                    if (scaleDistance) {
                        for (CompassPoint compassPoint : points) {
                            Location point = compassPoint.toLocation();
                            if (point == null) {
                                continue;
                            }
                            float distance = location.distanceTo(point);
                            if (distance > maxDistance) {
                                continue;
                            }
                            minDist = Math.min(minDist, distance);
                            maxDist = Math.max(maxDist, distance);
                        }
                    } else {
                        minDist = maxDist = 1;
                    }

                    float xCenter = drawingRect.centerX();
                    float yCenter = drawingRect.centerY();

                    setDisplayMatrix(drawingRect);
                    markerPath.reset();
                    markerPath.addPath(arrowPath, displayMatrix);

                    // Linear map: the nearest point gets full length, the farthest a shorter marker
                    final float SCALE_COEFF = -0.7794118f / (maxDist - minDist);
                    // scale(d) = SCALE_COEFF * (d - maxDist) + 0.2206, so the farthest point gets
                    // 0.2206 and the nearest 1.0. Example: with a minimum of 100 m and a maximum
                    // of 500 m, a point at 300 m gets about 0.61. When the two are equal the
                    // coefficient is not finite, and the scale below falls back to 1.
                    final float SCALE_OFFSET = 0.22058824f - SCALE_COEFF * maxDist;
                    for (CompassPoint compassPoint : points) {
                        Location point = compassPoint.toLocation();
                        if (point == null) {
                            continue;
                        }
                        float distance = location.distanceTo(point);
                        if (distance > maxDistance) {
                            continue;
                        }
                        float bearing = bearingToPoint(location, compassPoint);
                        float scale = (scaleDistance && minDist != maxDist)
                                ? distance * SCALE_COEFF + SCALE_OFFSET : 1f;
                        // Scales only along y about the view center, so the arrow gets shorter
                        // while its base keeps its width.
                        markerScaleMatrix.setScale(1f, scale, xCenter, yCenter);
                        scaledMarkerPath.reset();
                        scaledMarkerPath.addPath(markerPath, markerScaleMatrix);

                        canvas.save();
                        canvas.rotate(bearing, xCenter, yCenter);
                        markerPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                        markerPaint.setColor(compassPoint.color);
                        canvas.drawPath(scaledMarkerPath, markerPaint);
                        if (compassPoint.outlined) {
                            markerPaint.setStyle(Paint.Style.STROKE);
                            markerPaint.setColor(compassPoint.color);
                            canvas.drawPath(scaledMarkerPath, markerPaint);
                        }
                        canvas.restore();
                    }
                }
            }
        }
    }

    /**
     * Draws the shared arrow in black pointing down, then in red rotated 180° so it points up
     * toward the first direction label. Both are inside the dial rotation.
     */
    private void drawCompassNeedle(Canvas canvas) {
        float cx = tickBounds.centerX();
        float cy = tickBounds.centerY();

        markerPaint.setColor(0xBF000000);
        markerPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        canvas.drawPath(markerPath, markerPaint);
        markerPaint.setStyle(Paint.Style.STROKE);
        canvas.drawPath(markerPath, markerPaint);

        canvas.save();
        canvas.rotate(180, cx, cy);
        markerPaint.setColor(0xBFFF0000);
        markerPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        canvas.drawPath(markerPath, markerPaint);
        markerPaint.setStyle(Paint.Style.STROKE);
        canvas.drawPath(markerPath, markerPaint);
        canvas.restore();
    }

    private void drawCenterDot(Canvas canvas) {
        if (mode != Mode.BEARING) {
            canvas.drawOval(centerDotBounds, centerDotPaint);
        }
    }

    /**
     * Lays the message along a circle of radius width / 5 about the center, starting a quarter of
     * the circumference in, with text at 8% of the width. Because it is drawn inside the dial
     * rotation, it turns with the heading.
     */
    private void drawWaitingMessage(Canvas canvas) {
        float width = getWidth();
        float cx = drawingRect.centerX();
        float cy = drawingRect.centerY();
        textPaint.setTextSize(0.08f * width);
        Path circle = new Path();
        circle.addCircle(cx, cy, width / 5, Path.Direction.CCW);
        PathMeasure measure = new PathMeasure(circle, false);
        String waitingMessage =
                getContext().getString(R.string.vc_waiting_for_location);
        canvas.drawTextOnPath(waitingMessage, circle,
                measure.getLength() / 4, 0, textPaint);
    }

    /**
     * Location.bearingTo gives degrees east of north; subtracting 180 accounts for the arrow path
     * pointing to 180° on the dial before rotation.
     */
    private static float bearingToPoint(Location start, CompassPoint end) {
        return start.bearingTo(end.toLocation()) - 180;
    }

    private static int resolveDimension(int specMode, int specSize) {
        // EXACTLY and AT_MOST both take the offered size; UNSPECIFIED gets a 200 px default.
        switch (specMode) {
            case MeasureSpec.EXACTLY:
            case MeasureSpec.AT_MOST:
                return specSize;
            default:
                return 200;
        }
    }

    /**
     * Any value other than the first three cases, including ROTATION_270, maps to 270.
     */
    @SuppressWarnings("deprecation")
    private static int rotationToDegrees(int rotation) {
        switch (rotation) {
            case Surface.ROTATION_0:
                return 0;
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            default:
                return 270;
        }
    }
}
