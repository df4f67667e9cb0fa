/*
 * Reports which kind of network the device is on, using the ConnectivityManager's active network.
 * It returns "none" when nothing is connected.
 */
package com.daldelor.classictv;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** The kind of the active network: "wifi", "eth", "mobile" or "none". */
public class NetworkUtil {

    public static String getConnectivityStatusString(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // With no network, or one that is not yet connected, the method returns before the type is
        // read.
        if (info == null || !info.isConnected()) {
            return "none";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        // Any connected type other than Wi-Fi and Ethernet is reported as "mobile".
        return info.getType() == ConnectivityManager.TYPE_ETHERNET ? "eth" : "mobile";
    }
}
