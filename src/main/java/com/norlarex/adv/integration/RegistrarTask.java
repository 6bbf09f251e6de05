/*
 * Runs registration off the main thread. doInBackground registers with the app key and sends the
 * push id when there is one. On a success response it replaces the stored account and ads, and
 * deletes every file in the files directory. It returns an error text when the response carries an
 * exception or a call throws, and null otherwise. onPostExecute marks the device registered and
 * schedules the daily sync only for a null result. The activity is held only through a weak
 * reference.
 */
package com.norlarex.adv.integration;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;

import com.norlarex.adv.ADVApplication;
import com.norlarex.adv.connection.ServerRequest;
import com.norlarex.adv.connection.Syncronizer;
import com.norlarex.adv.entities.Ad;
import com.norlarex.adv.entities.Usuario;
import com.norlarex.adv.receiver.DailySyncReceiver;
import com.norlarex.adv.storage.AdvDataContract;

import java.io.File;
import java.lang.ref.WeakReference;

public class RegistrarTask extends AsyncTask<Void, Void, String> {
	
	private WeakReference<Activity> mWeakContextReference;
	
	String key;
		
	protected RegistrarTask(Activity activity, String pKey) {
		mWeakContextReference = new WeakReference<Activity>(activity);
		key = pKey;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();		
	}
	
	@Override
	protected String doInBackground(Void... params) {
		
		String errorMessage = null;
		try {
			Syncronizer sync = new Syncronizer(ADVApplication.APPLICATION);
			Bundle bundle = sync.doRegister(key);
			
			// An empty push id skips doPush, but the registration response is still processed.
			if(!ADVApplication.APPLICATION.getPnId().equals("")){
				sync.doPush();
			}

			if (bundle.containsKey(ServerRequest.EXTRA_SERVER_RESPONSE_SUCCESS)) {
				
				if (bundle.containsKey(ServerRequest.ResgisterTypes.GET_ACCOUNTS_RESPONSE)) {
					
					// All account rows are removed first, and only the first received account is
					// saved. Any further entries in the array are not stored.
					ADVApplication.APPLICATION.getContentResolver().delete(AdvDataContract.AccountContract.COLUMNS_URI,
							null, null);
					
					Usuario[] responseAccountsArray = (Usuario[]) bundle.getParcelableArray(ServerRequest.ResgisterTypes.GET_ACCOUNTS_RESPONSE);
					responseAccountsArray[0].save();
				}				
				
				if (bundle.containsKey(ServerRequest.ResgisterTypes.GET_ADS_RESPONSE)) {
					
					ADVApplication.APPLICATION.getContentResolver().delete(AdvDataContract.AdContract.COLUMNS_URI,
							null, null);
					// Elimino imagenes archivo
					for(File file : ADVApplication.APPLICATION.getFilesDir().listFiles()){
						ADVApplication.APPLICATION.deleteFile(file.getName());
					}
									
					Ad[] responseAdsArray = (Ad[]) bundle.getParcelableArray(ServerRequest.ResgisterTypes.GET_ADS_RESPONSE);
					// Each received ad is saved in array order. An empty array leaves the ad table
					// empty.
					for(int x=0; x < responseAdsArray.length; x++){
						Ad ad = responseAdsArray[x];
						ad.save();
					}
				}
			} else if (bundle.containsKey(ServerRequest.EXTRA_SERVER_RESPONSE_EXCEPTION)) {
				// This branch and a caught exception return a non-null result. A response with
				// neither key yields null.
				errorMessage = bundle.getString(ServerRequest.EXTRA_SERVER_RESPONSE_EXCEPTION);			
			}
		} catch (Exception e) {
			e.printStackTrace();
			// String.valueOf(e) gives the exception's class name, plus its message when there is
			// one, and is never null. A thrown exception therefore always counts as a failure,
			// even when its message is null.
			errorMessage = String.valueOf(e);
		}
		
		return errorMessage;
	}
	
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		
		// A null result covers both a success response and a response with neither key. Both mark
		// the device registered and schedule the daily alarm.
		if(result == null){			
			SharedPreferences pref = ADVApplication.APPLICATION.getSharedPreferences("adv_preferences", Context.MODE_PRIVATE);
			pref.edit().putBoolean("registered", true).commit();
			
			DailySyncReceiver dsr = new DailySyncReceiver();
			// setDailySync does nothing when "alarm_sync" is already set, so registering again
			// doesn't stack daily alarms.
			dsr.setDailySync(ADVApplication.APPLICATION.getApplicationContext());
		}
		
		if (mWeakContextReference != null) {
			Activity activity = mWeakContextReference.get();
			if (activity != null) {
								
			}
		}
	}
}
