/*
 * Receives broadcasts and shows a long toast when the device has no connected active network. The
 * static isConnected check is used by onReceive and can also be called directly by other code to
 * test connectivity before a request.
 */
package com.app.EdugorillaTest1.Helpers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.app.EdugorillaTest1.R;

/**
 * Tells the user when the device loses its internet connection.
 */
public class InternetConnection extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!isConnected(context)) {
            Toast.makeText(context, context.getString(R.string.no_int_connections), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Uses the deprecated NetworkInfo API, so the deprecation warning is suppressed here only.
     */
    @SuppressWarnings("deprecation")
    public static boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager is treated like having no active network, so the method
        // returns false rather than throwing.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
