/*
 * Points the GCM broadcast receiver at com.plugin.gcm.GCMIntentService by returning that class's
 * canonical name; the superclass's own result is discarded.
 */
package com.norlarex.adv.gcm;

import android.content.Context;

import com.google.android.gcm.GCMBroadcastReceiver;
import com.plugin.gcm.GCMIntentService;

public class AdvGCMBroadcastReceiver extends GCMBroadcastReceiver { 
	@Override
    public String getGCMIntentServiceClassName(Context context) { 
        super.getGCMIntentServiceClassName(context);
        return GCMIntentService.class.getCanonicalName();
    } 
}
