/*
 * Starts device registration. registrar starts push registration through AdvGcm on every call. If
 * the device isn't registered yet, it also records the current location, stores the app key and
 * launches RegistrarTask. When that task succeeds it sets the "registered" flag that isRegistered
 * reads. The close delay is passed to the application object on every call.
 */
package com.norlarex.adv.integration;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.norlarex.adv.ADVApplication;
import com.norlarex.adv.gcm.AdvGcm;
import com.norlarex.adv.geolocation.GPSTracker;

public class RegistrarIntegration {
	
	public boolean isRegistered(){
		SharedPreferences pref = ADVApplication.APPLICATION.getSharedPreferences("adv_preferences", Context.MODE_PRIVATE);
		return pref.getBoolean("registered", false);
	}
	
	public String getUuid(){
		return ADVApplication.APPLICATION.getUuid();
	}
	
	public void registrar(Activity activity, String key, int closeDelay){
		registrarGcm(activity);
		
		// The flag stays false until RegistrarTask finishes with a null result. Calls made while a
		// task is still running, or after one failed, therefore start another registration.
		if(!isRegistered()){	
			loadCurrentLocation(activity);
			
			SharedPreferences pref = ADVApplication.APPLICATION.getSharedPreferences("adv_preferences", Context.MODE_PRIVATE);
			pref.edit().putString("appKey", key).commit();
			
			new RegistrarTask(activity, key).execute();
		}
		
		ADVApplication.APPLICATION.setCloseDelay(closeDelay);
	}
	
	protected void loadCurrentLocation(Activity activity){
		GPSTracker gps = new GPSTracker(activity);
		if(gps.canGetLocation()) {
			Double latitude = gps.getLatitude();
			Double longitude = gps.getLongitude();

			// A coordinate of exactly 0 is treated as no fix. In that case the application's
			// stored latitude and longitude keep their earlier values.
			if (latitude != 0 && longitude != 0) {
				ADVApplication.APPLICATION.setLatitude(String.valueOf(latitude));
				ADVApplication.APPLICATION.setLongitude(String.valueOf(longitude));
			}
		}
	}
	
	protected void registrarGcm(Activity activity){
		
		AdvGcm gcm = new AdvGcm(activity);
		gcm.register();
	}
}
