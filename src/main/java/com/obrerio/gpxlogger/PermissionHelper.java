/*
 * Holds a queue of permission requests, each with a rationale, and asks for them in the order they
 * were added. processRequests stores the activity and starts the queue. Each call to retryRequest
 * moves past the requests that are already granted and asks for at most one.
 */
package com.obrerio.gpxlogger;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for the listed runtime permissions that are not granted yet, one at a time; the activity
 * calls retryRequest from onRequestPermissionsResult to go on with the next one.
 */
class PermissionHelper {
    /**
     * Each entry is {permission, rationale}.
     */
    private final List<String[]> requests = new ArrayList<>();
    private Activity activity;

    void addRequest(String permission, String rationale) {
        requests.add(new String[] { permission, rationale });
    }

    /**
     * The view is the screen that the requests are made for.
     */
    void processRequests(Activity activity, View view) {
        this.activity = activity;
        retryRequest();
    }

    void retryRequest() {
        // The activity is null until processRequests runs, so calling retryRequest earlier does
        // nothing.
        while (activity != null && !requests.isEmpty()) {
            // The request is removed before it is asked, so a denied permission is not asked again
            // unless it is added again.
            final String[] request = requests.remove(0);
            final String permission = request[0];
            if (isGranted(activity, permission)) {
                continue;
            }
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                new AlertDialog.Builder(activity).setMessage(request[1])
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                request(permission);
                            }
                        }).setCancelable(false).show();
            } else {
                request(permission);
            }
            // Stops after one request; the next one waits for the following call to retryRequest.
            return;
        }
    }

    boolean isGranted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission)
                == PackageManager.PERMISSION_GRANTED;
    }

    private void request(String permission) {
        // Every request uses request code 1.
        ActivityCompat.requestPermissions(activity, new String[] { permission }, 1);
    }
}
