/*
 * Keeps a debug flag under "debug" in the "adv_preferences" shared preferences and writes log
 * lines with tag "ADV" only while that flag is on. The flag defaults to true when it was never
 * set, so logging stays on until setDebug(false) is called.
 */
package com.norlarex.adv.integration;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.norlarex.adv.ADVApplication;

public final class DebugIntegration {

	/**
	 * The preferences are read on every call, so a change made through setDebug takes effect on
	 * the next log line.
	 */
	public static void doLog(String msg){
		if(getDebug()){
			Log.d("ADV", msg);
		}
	}
	
	public static void setDebug(final boolean debug){
		SharedPreferences pref = ADVApplication.APPLICATION.getSharedPreferences("adv_preferences", Context.MODE_PRIVATE);
		// commit() writes synchronously, so the next getDebug() sees the new value.
		pref.edit().putBoolean("debug", debug).commit();
	}
	
	public static boolean getDebug(){
		SharedPreferences pref = ADVApplication.APPLICATION.getSharedPreferences("adv_preferences", Context.MODE_PRIVATE);
		return pref.getBoolean("debug", true);
	}
}
