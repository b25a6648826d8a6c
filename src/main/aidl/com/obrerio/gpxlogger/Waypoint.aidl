package com.obrerio.gpxlogger;

parcelable Waypoint;
