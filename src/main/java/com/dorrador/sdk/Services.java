/*
 * Reports an app code until a report succeeds: while the private "informed" flag is unset and
 * Strings.isNullOrEmpty does not flag the code, it calls Syncronizer.syncApp, which sets that flag
 * after a JSON reply. Exceptions are logged here, not rethrown.
 */
package com.dorrador.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class Services {
	
	public static void Convert(Context context, String AppCode){
		Log.d("Dorrador:Run", AppCode);
		boolean informed = false;
		
		try{
			SharedPreferences prefs = context.getSharedPreferences("informed", Context.MODE_PRIVATE);
			informed = prefs.getBoolean("informed", false);
			if (!informed && !Strings.isNullOrEmpty(AppCode)) {
				String trade = "AppCode: " + AppCode;
				Log.d("Process:Run\n", trade);			
				Syncronizer.syncApp(context, AppCode);
			}	
		}
		catch(Exception e){
			Log.e("ReferrerReceiver:onReceive", e.getMessage());
		}
	}

}
