package com.obrerio.gpxlogger;

parcelable LogSettingsParcel;
