package com.google.android.gms.common;

/** Stand-in for Google Play services' exception (the served client needs Google-signed Play services). */
public class GooglePlayServicesRepairableException extends Exception {
}
