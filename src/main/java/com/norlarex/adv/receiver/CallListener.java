/*
 * Watches phone-state broadcasts and detects a call end as a change from off-hook to idle. On a
 * call end it shows the first stored type-'1' ad whose image is on disk, at most once per window
 * kept in the "LastAd" preferences, and then starts CorteService. The previous state lives in a
 * static field so the change can be seen across separate broadcasts.
 */
package com.norlarex.adv.receiver;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.telephony.TelephonyManager;

import com.norlarex.adv.ADVApplication;
import com.norlarex.adv.activities.ShowAdsActivity;
import com.norlarex.adv.entities.Ad;
import com.norlarex.adv.integration.DebugIntegration;
import com.norlarex.adv.storage.AdvDataContract;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CallListener extends BroadcastReceiver {        
    
	/**
	 * Starts empty and lasts only as long as the process. If the process starts again during a
	 * call, the off-hook state is lost and that call's end isn't detected.
	 */
	private static String prevState="";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		String action = intent.getAction();
		
		if(action.equalsIgnoreCase(TelephonyManager.ACTION_PHONE_STATE_CHANGED)){			
		
			String newState = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
			String incomingNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
			
			DebugIntegration.doLog("Action: " + action);
			DebugIntegration.doLog("prevState: " + prevState);
			DebugIntegration.doLog("TelephonyManager.EXTRA_STATE: " + newState);
			DebugIntegration.doLog("TelephonyManager.EXTRA_INCOMING_NUMBER: " + incomingNumber);		
			
			// A broadcast that repeats the current state is skipped, so a single call end triggers
			// once.
			if(!prevState.equals(newState)){
				// Only the off-hook to idle step counts. An unanswered incoming call goes from
				// ringing to idle and shows nothing.
				if(prevState.equals(TelephonyManager.EXTRA_STATE_OFFHOOK) && newState.equals(TelephonyManager.EXTRA_STATE_IDLE)){
					DebugIntegration.doLog("Result: Call ends detected");
					
					// "HH" gives the hour 00-23 in the device's time zone. parseInt turns "09"
					// into 9.
					SimpleDateFormat sdf = new SimpleDateFormat("HH");
					String currentTime = sdf.format(new Date());
					
					SharedPreferences prefs = context.getSharedPreferences("LastAd", Context.MODE_PRIVATE);
			        int prefTime = prefs.getInt("time", 0);					
			        int currentTimeInt = Integer.parseInt(currentTime);
			
					// Hours run 0-23. With stored time 9, a call ending at 10 shows an ad and
					// stores 12. Calls before 12 then show nothing. DailySyncService resets the
					// value each day.
					if(prefTime <= currentTimeInt) {
						// Selects rows whose state column is null and whose type is '1'. Only the
						// first row the provider returns is used.
						String selection = "state IS NULL AND type='1'";	
						
						ContentResolver cr = context.getContentResolver();
						Cursor cursorAds = cr.query(AdvDataContract.AdContract.COLUMNS_URI, null, selection, null, null);
						
						if(cursorAds.getCount() > 0){
							cursorAds.moveToFirst();

							Ad ad = new Ad(cursorAds);
					
							File imageFile = new File(ADVApplication.APPLICATION.getFilesDir(), String.valueOf(ad.getId()));
					
							// With no image on disk nothing is shown and the stored hour stays as
							// it was, so the next call end tries again.
							if(imageFile.exists()){
				
								Intent myIntent = new Intent(context, ShowAdsActivity.class);
								myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								myIntent.putExtra("ad_extra", ad);
								context.startActivity(myIntent);
								
								//SHARED RREFERENCE
								SharedPreferences settings = context.getSharedPreferences("LastAd", Context.MODE_PRIVATE); 
						        SharedPreferences.Editor editor = settings.edit();
								// At 22 or 23 the stored value becomes 24 or 25, which is higher
								// than any hour, so no call-end ad shows until DailySyncService
								// resets it.
								editor.putInt("time", currentTimeInt + 2);
								editor.commit();
								
							}	
						}
						cursorAds.close();
					}
					
					// CorteService starts on every detected call end, whether an ad was shown or
					// the hour check blocked it.
					Intent newIntent = new Intent(context, CorteService.class);
					context.startService(newIntent);
				}
			}
			
			// Updated after every phone-state broadcast, including repeats of the same state.
			prevState = newState;
		}
	}

}
