/*
 * Wraps the GCM registrar around a stored Context, registering for a fixed sender id or
 * unregistering and logging that request.
 */
package com.plugin.gcm;

import android.content.Context;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;

public class PushPlugin {
	
	public static final String TAG = "PushPlugin";
	private Context context;
	
	public PushPlugin(Context c) {
		context = c;
	}

	public void register() {
		GCMRegistrar.register(context, "YOUR_GCM_SENDER_ID");
	}

	public void unregister() {
		GCMRegistrar.unregister(context);
		
		Log.v(TAG, "UNREGISTER");
	}
}
