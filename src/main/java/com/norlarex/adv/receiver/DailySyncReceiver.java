/*
 * Schedules a daily repeating alarm whose broadcast comes back to this receiver. The receiver then
 * starts DailySyncService through startWakefulService. An "alarm_sync" preference records that the
 * alarm is set, so later setDailySync calls skip scheduling; RescheduleBootReceivier clears that
 * preference after a reboot. DailySyncService's fifteen-minute recovery alarm also targets this
 * receiver, so both alarms end in the same service.
 */
package com.norlarex.adv.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.norlarex.adv.ADVApplication;
import com.norlarex.adv.integration.DebugIntegration;

import java.util.Calendar;

public class DailySyncReceiver extends WakefulBroadcastReceiver {	
	
	@Override
	public void onReceive(Context context, Intent intent) {
							
		DebugIntegration.doLog("Result: Daily Sync");
						
		Intent wakefulIntent = new Intent(context, DailySyncService.class);
		// The wake lock taken here is held until DailySyncService calls completeWakefulIntent with
		// the same intent.
		startWakefulService(context, wakefulIntent);
	}

	public void setDailySync(Context context){
		
		SharedPreferences prefs = context.getSharedPreferences("adv_preferences", Context.MODE_PRIVATE);
		
		try{
			if(!prefs.getBoolean("alarm_sync", false)){
			
				AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
				PendingIntent mAlarmSender = createPendingIntent();	
				
				// An alarm matching the same PendingIntent is dropped first, so only one daily
				// alarm exists.
				am.cancel(mAlarmSender);
				
				Calendar cal = Calendar.getInstance();
				cal.setTimeInMillis(System.currentTimeMillis());
				// Only the hour is replaced; minutes and seconds stay at the current time. With
				// sync hour 3 at 14:20, the first trigger is 03:20 today, which has already
				// passed, so the alarm fires soon and then about once a day.
				cal.set(Calendar.HOUR_OF_DAY, ADVApplication.APPLICATION.getSyncTime());
				
				am.setInexactRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), AlarmManager.INTERVAL_DAY, mAlarmSender);
				
				prefs.edit().putBoolean("alarm_sync", true).commit();
				
			}	
			DebugIntegration.doLog("Clase: DailySyncReceiver, Metodo: setDailySync, Successful");
		} catch (Exception e) {
			// Removing the flag lets a later setDailySync call try to schedule again.
			prefs.edit().remove("alarm_sync").commit();
			ADVApplication.APPLICATION.LogError("DailySyncReceiver", "setDailySync", e.getMessage());
			DebugIntegration.doLog("lase: DailySyncReceiver, Metodo: setDailySync - Error:  ," + e.getMessage());
		}
	}
	
	private PendingIntent createPendingIntent(){
		
		Intent i = new Intent(ADVApplication.APPLICATION, DailySyncReceiver.class);
		i.setAction(Intent.ACTION_SYNC);
		// This data URI, together with request code 1, keeps the PendingIntent separate from the
		// recovery one in DailySyncService, so cancelling one leaves the other in place.
		Uri data = Uri.withAppendedPath(Uri.EMPTY, "DialySyncBroadcast");
		i.setData(data);
		return PendingIntent.getBroadcast(ADVApplication.APPLICATION, 1,
				i, PendingIntent.FLAG_CANCEL_CURRENT);
	}
}
