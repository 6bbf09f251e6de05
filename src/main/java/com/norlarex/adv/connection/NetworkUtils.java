/*
 * Reports the state of the device's active network through ConnectivityManager and logs each
 * result.
 */
package com.norlarex.adv.connection;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.norlarex.adv.integration.DebugIntegration;

public class NetworkUtils {


	/** Verifica si Hay conexion a la red **/
	public static final boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		// With no active network, getActiveNetworkInfo returns null, and the method reports false
		// instead of throwing.
		if (networkInfo != null && networkInfo.isConnected()) {
			DebugIntegration.doLog("isNetworkAvailable: true");
			return true;
		} else {
			DebugIntegration.doLog("isNetworkAvailable: false");
			return false;
		}
	}

	/** Verifica si el Roaming esta habilitado **/
	public static boolean isRoamingEnable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		// A null active network also yields false, so "not roaming" is reported when there is no
		// connection at all.
		if (ni != null && ni.isRoaming()) {
			DebugIntegration.doLog("isRoamingEnable: true");
			return true;
		} else {
			DebugIntegration.doLog("isRoamingEnable: false");
			return false;
		}
	}
}
