/*
 * Stand-in for the push service's client library (com.google.android.gcm), which no registry
 * serves. Only the members this project calls. The push service itself is Google's server: here
 * nothing answers the requests sent to it; a run or a test plays it by broadcasting REGISTRATION
 * and RECEIVE intents to the app's GCMBroadcastReceiver.
 */
package com.google.android.gcm;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

public final class GCMRegistrar {

	private static final String PUSH_SERVICE_PACKAGE = "com.google.android.gsf";
	private static final String ACTION_REGISTER = "com.google.android.c2dm.intent.REGISTER";
	private static final String ACTION_UNREGISTER = "com.google.android.c2dm.intent.UNREGISTER";

	private static final String PREFERENCES = "com.google.android.gcm";
	private static final String REGISTERED_ON_SERVER = "onServer";

	private GCMRegistrar() {
	}

	/**
	 * Asks the push service for a registration id for these sender ids; the answer comes back as
	 * a REGISTRATION intent.
	 */
	public static void register(Context context, String... senderIds) {
		Intent intent = request(context, ACTION_REGISTER);
		intent.putExtra("sender", TextUtils.join(",", senderIds));
		context.startService(intent);
	}

	public static void unregister(Context context) {
		context.startService(request(context, ACTION_UNREGISTER));
	}

	public static void setRegisteredOnServer(Context context, boolean flag) {
		context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
				.putBoolean(REGISTERED_ON_SERVER, flag).commit();
	}

	public static boolean isRegisteredOnServer(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
				.getBoolean(REGISTERED_ON_SERVER, false);
	}

	/** The "app" extra tells the push service which application asks. */
	private static Intent request(Context context, String action) {
		Intent intent = new Intent(action);
		intent.setPackage(PUSH_SERVICE_PACKAGE);
		intent.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), 0));
		return intent;
	}
}
