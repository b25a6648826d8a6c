package com.obrerio.gpxlogger;

parcelable LatLngPoint;
