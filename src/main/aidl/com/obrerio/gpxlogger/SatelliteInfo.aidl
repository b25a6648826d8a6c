package com.obrerio.gpxlogger;

parcelable SatelliteInfo;
