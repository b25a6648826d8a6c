/*
 * Reads a GPX file from disk into lists of track segments and map markers using a pull parser.
 * parse opens the stream and hands the root element to parseGpx, which sends trk elements to
 * parseTrack and wpt elements to parseWaypoint. Tracks descend through segments to points, and any
 * unknown element is passed over whole by skipElement. Each element handler is entered on its
 * START_TAG and returns with the parser on the matching END_TAG, which lets each caller's loop
 * stop at its own closing tag. Parser and I/O failures surface as GpxFormatException or
 * GpxIoException, and empty segments are dropped before returning.
 */
package com.obrerio.gpxlogger;

import android.location.Location;
import android.location.LocationManager;
import android.util.Xml;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

class GpxParser {

    /**
     * Local names of the GPX elements handled here; the root name gpx is checked as a literal in
     * parseGpx.
     */
    private static final String START_TRACK = "trk";
    private static final String START_TRACK_SEGMENT = "trkseg";
    private static final String START_TRACK_POINT = "trkpt";
    private static final String START_ELEVATION = "ele";
    private static final String START_TIME = "time";
    private static final String START_WAYPOINT = "wpt";
    private static final String START_NAME = "name";
    private static final String START_DESC = "desc";

    /**
     * Carries no message or cause; malformed XML, missing or non-numeric coordinates, bad
     * elevation and unparseable times all end up here.
     */
    static class GpxFormatException extends Exception {
    }

    static class GpxIoException extends Exception {
    }

    /**
     * Non-static inner class, so it can only be created through a GpxParser instance. The getters
     * return the lists themselves, so callers see and can change the parsed data.
     */
    class GpxData {
        private final List<List<Location>> segments;
        private final List<MarkerOptions> waypoints;

        GpxData() {
            segments = new ArrayList<>();
            waypoints = new ArrayList<>();
        }

        void addSegment(List<Location> segment) {
            segments.add(segment);
        }

        void addWaypoint(MarkerOptions poi) {
            waypoints.add(poi);
        }

        List<List<Location>> getSegments() {
            return segments;
        }

        List<MarkerOptions> getWaypoints() {
            return waypoints;
        }

        /**
         * Uses the iterator's remove so lists can be dropped while walking them; calling
         * segments.remove inside a for-each loop would throw ConcurrentModificationException.
         */
        void removeEmptySegments() {
            Iterator<List<Location>> i = segments.iterator();
            while (i.hasNext()) {
                if (i.next().isEmpty()) {
                    i.remove();
                }
            }
        }
    }

    GpxData parse(final File file) throws GpxIoException, GpxFormatException {
        GpxData data = new GpxData();
        FileInputStream in = null;

        try {
            in = new FileInputStream(file);
            XmlPullParser parser = Xml.newPullParser();
            // A null encoding lets the parser detect it from the XML declaration or byte order.
            parser.setInput(in, null);
            // nextTag skips the prolog, comments and whitespace to the root start tag, which
            // parseGpx then requires to be gpx.
            parser.nextTag();
            parseGpx(parser, data);
        } catch (FileNotFoundException e) {
            throw new GpxIoException();
        } catch (XmlPullParserException e) {
            throw new GpxFormatException();
        } catch (IOException e) {
            throw new GpxIoException();
        } finally {
            // Closing runs on every path, including the throws above. A failure to close is
            // ignored so it cannot replace the exception already in flight.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }

        // After this, every returned segment holds at least one point, so a caller may read get(0)
        // of any segment.
        data.removeEmptySegments();

        return data;
    }

    private void parseGpx(XmlPullParser parser, GpxData data)
            throws GpxIoException, GpxFormatException {
        try {
            parser.require(XmlPullParser.START_TAG, null, "gpx");
            // Each child start tag is consumed up to its own end tag by a handler, so the first
            // END_TAG this loop meets closes gpx itself. Text and whitespace events are passed
            // over, and END_DOCUMENT stops a truncated file, which would otherwise keep returning
            // END_DOCUMENT and never END_TAG.
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() == XmlPullParser.END_DOCUMENT) {
                    break;
                }
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                String name = parser.getName();
                switch (name) {
                    case START_TRACK:
                        parseTrack(parser, data);
                        break;
                    case START_WAYPOINT:
                        parseWaypoint(parser, data);
                        break;
                    default:
                        skipElement(parser);
                        break;
                }
            }
        } catch (XmlPullParserException e) {
            throw new GpxFormatException();
        } catch (IOException e) {
            throw new GpxIoException();
        }
    }

    private void parseTrack(XmlPullParser parser, GpxData data)
            throws GpxIoException, GpxFormatException {
        try {
            parser.require(XmlPullParser.START_TAG, null, START_TRACK);
            // Same loop shape as parseGpx: only trkseg children are kept, in file order, and each
            // becomes one list even if it has no points.
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() == XmlPullParser.END_DOCUMENT) {
                    break;
                }
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                String name = parser.getName();
                if (name.equals(START_TRACK_SEGMENT)) {
                    List<Location> segment = parseTrackSegment(parser);
                    data.addSegment(segment);
                } else {
                    skipElement(parser);
                }
            }
        } catch (XmlPullParserException e) {
            throw new GpxFormatException();
        } catch (IOException e) {
            throw new GpxIoException();
        }
    }

    private void parseWaypoint(XmlPullParser parser, GpxData data)
            throws GpxIoException, GpxFormatException {
        try {
            // getAttributeValue returns null for a missing attribute. Double.parseDouble then
            // throws NullPointerException, which the outer catch turns into GpxFormatException, as
            // it does a non-numeric value.
            String latDeg = parser.getAttributeValue(null, "lat");
            String lonDeg = parser.getAttributeValue(null, "lon");

            double lat = Double.parseDouble(latDeg);
            double lon = Double.parseDouble(lonDeg);
            LatLng location = new LatLng(lat, lon);

            // Name and description stay null when their elements are absent, and the marker then
            // gets a null title or snippet.
            String name = null;
            String desc = null;

            // The inner catch maps parser and read errors thrown while reading child elements; the
            // outer one maps NullPointerException and NumberFormatException.
            try {
                while (parser.next() != XmlPullParser.END_TAG) {
                    if (parser.getEventType() == XmlPullParser.END_DOCUMENT) {
                        break;
                    }
                    if (parser.getEventType() != XmlPullParser.START_TAG) {
                        continue;
                    }
                    String type = parser.getName();
                    switch (type) {
                        case START_NAME:
                            name = parseName(parser);
                            break;
                        case START_DESC:
                            desc = parseDesc(parser);
                            break;
                        default:
                            skipElement(parser);
                            break;
                    }
                }
            } catch (XmlPullParserException e) {
                throw new GpxFormatException();
            } catch (IOException e) {
                throw new GpxIoException();
            }
            MarkerOptions poi = new MarkerOptions()
                    .position(location).title(name).snippet(desc);
            data.addWaypoint(poi);
        } catch (NullPointerException e) {
            throw new GpxFormatException();
        } catch (NumberFormatException e) {
            throw new GpxFormatException();
        }
    }

    private List<Location> parseTrackSegment(XmlPullParser parser)
            throws GpxIoException, GpxFormatException {
        // The list is returned even when it ends up empty; parse removes such segments at the end.
        List<Location> segment = new ArrayList<>();

        try {
            parser.require(XmlPullParser.START_TAG, null, START_TRACK_SEGMENT);
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() == XmlPullParser.END_DOCUMENT) {
                    break;
                }
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                String name = parser.getName();
                if (name.equals(START_TRACK_POINT)) {
                    Location point = parseTrackPoint(parser);
                    segment.add(point);
                } else {
                    skipElement(parser);
                }
            }
        } catch (XmlPullParserException e) {
            throw new GpxFormatException();
        } catch (IOException e) {
            throw new GpxIoException();
        }

        return segment;
    }

    private Location parseTrackPoint(XmlPullParser parser) throws GpxIoException, GpxFormatException, IOException, XmlPullParserException {
        try {
            String latDeg = parser.getAttributeValue(null, "lat");
            String lonDeg = parser.getAttributeValue(null, "lon");

            // Points are tagged with the GPS provider name whatever produced the file. Elevation
            // and time stay at Location's defaults when their child elements are absent.
            Location location = new Location(
                    LocationManager.GPS_PROVIDER);
            location.setLatitude(Double.parseDouble(latDeg));
            location.setLongitude(Double.parseDouble(lonDeg));

            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() == XmlPullParser.END_DOCUMENT) {
                    break;
                }
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                String name = parser.getName();
                switch (name) {
                    case START_ELEVATION:
                        // parseElevation returns a float, which is widened to the double
                        // setAltitude takes, so an elevation keeps only float precision.
                        location.setAltitude(parseElevation(parser));
                        break;
                    case START_TIME:
                        location.setTime(parseTime(parser));
                        break;
                    default:
                        skipElement(parser);
                        break;
                }
            }

            return location;
        } catch (NullPointerException e) {
            throw new GpxFormatException();
        } catch (NumberFormatException e) {
            throw new GpxFormatException();
        }
    }

    private String parseName(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, START_NAME);
        String value = parseText(parser);
        parser.require(XmlPullParser.END_TAG, null, START_NAME);
        return value;
    }

    private String parseDesc(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, START_DESC);
        String value = parseText(parser);
        parser.require(XmlPullParser.END_TAG, null, START_DESC);
        return value;
    }

    /**
     * Leaves the parser on the element's end tag in both cases. For <name>Peak</name>, next gives
     * TEXT Peak and nextTag moves to </name>. For <name></name>, next already lands on </name> and
     * the result is the empty string.
     */
    private String parseText(XmlPullParser parser) throws IOException, XmlPullParserException {
        String text = "";
        if (parser.next() == XmlPullParser.TEXT) {
            text = parser.getText();
            parser.nextTag();
        }
        return text;
    }

    private float parseElevation(XmlPullParser parser) throws GpxFormatException, IOException, XmlPullParserException {
        try {
            // An empty element reaches parseFloat as the empty string, which throws
            // NumberFormatException and becomes GpxFormatException.
            return Float.parseFloat(parseText(parser));
        } catch (NullPointerException e) {
            throw new GpxFormatException();
        } catch (NumberFormatException e) {
            throw new GpxFormatException();
        }
    }

    private long parseTime(XmlPullParser parser) throws GpxFormatException, IOException, XmlPullParserException {
        String time = parseText(parser);

        // The pattern takes whole seconds and a literal Z read as UTC, so a time with fractional
        // seconds or a numeric offset does not match and raises GpxFormatException. The result is
        // milliseconds since the epoch, as setTime expects.
        SimpleDateFormat simpleDate = new SimpleDateFormat(
                "yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        simpleDate.setTimeZone(TimeZone.getTimeZone("UTC"));

        Date date;
        try {
            date = simpleDate.parse(time);
        } catch (ParseException e) {
            throw new GpxFormatException();
        }

        return date.getTime();
    }

    // Skips the current element together with all of its children
    private void skipElement(XmlPullParser parser) throws GpxIoException, GpxFormatException {
        try {
            // Must start on a START_TAG so that depth 1 stands for the element being skipped.
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                throw new GpxFormatException();
            }
            // Counts open elements. For <ext><a/><b>x</b></ext>, <a/> arrives as start then end
            // (2, then 1), <b> raises depth to 2, its text is ignored, </b> drops it to 1 and
            // </ext> to 0. This leaves the parser on the skipped element's end tag.
            int depth = 1;
            while (depth != 0) {
                switch (parser.next()) {
                    case XmlPullParser.END_TAG:
                        depth--;
                        break;
                    case XmlPullParser.START_TAG:
                        depth++;
                        break;
                }
            }
        } catch (XmlPullParserException e) {
            throw new GpxFormatException();
        } catch (IOException e) {
            throw new GpxIoException();
        }
    }
}
