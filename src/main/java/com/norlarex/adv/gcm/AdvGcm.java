/*
 * Requests GCM registration for the wrapped activity; the token arrives later through the GCM
 * intent service callbacks.
 */
package com.norlarex.adv.gcm;

import android.app.Activity;

import com.google.android.gcm.GCMRegistrar;

public class AdvGcm {
	private Activity activity;
	public AdvGcm(Activity activity){
		this.activity = activity;
	}
	
	public void register(){		
		GCMRegistrar.register(this.activity, "YOUR_GCM_SENDER_ID");
	}
	
}
