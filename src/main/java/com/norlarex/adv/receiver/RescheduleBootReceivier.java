/*
 * After a boot, and only if an account row is stored, re-creates the daily sync alarm. It also
 * calls setPushSchedule again for each type-'2' ad whose hour is still ahead of the current hour.
 */
package com.norlarex.adv.receiver;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.norlarex.adv.entities.Ad;
import com.norlarex.adv.storage.AdvDataContract;

import java.util.Calendar;

public class RescheduleBootReceivier extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// Read once before the loop, so every ad is compared against the same hour.
		Calendar calendar = Calendar.getInstance();

		if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
			ContentResolver cr = context.getContentResolver();
			Cursor cursorAccounts = cr.query(AdvDataContract.AccountContract.COLUMNS_URI, null, null, null, null);
			// With no account row, as before RegistrarTask has saved one, nothing is rescheduled.
			if(cursorAccounts.getCount() > 0){
				// Alarms don't survive a reboot, so the flag that makes setDailySync skip goes too.
				context.getSharedPreferences("adv_preferences", Context.MODE_PRIVATE).edit().remove("alarm_sync").commit();
				DailySyncReceiver dsr = new DailySyncReceiver();
				dsr.setDailySync(context);
				
				// Selects rows whose state column is null and whose type is '2'. Every matching
				// row is checked, not just the first.
				String selection = "state IS NULL AND type='2'";	
				
				Cursor cursorAds = cr.query(AdvDataContract.AdContract.COLUMNS_URI, null, selection, null, null);
				
				if(cursorAds.getCount() > 0){
					cursorAds.moveToFirst();
					
					while(!cursorAds.isAfterLast()){
						Ad ad = new Ad(cursorAds);
						
						int hour = calendar.get(Calendar.HOUR_OF_DAY);
						// getHour() must parse as an int, or onReceive throws. At hour 14, an ad
						// for 15 is rescheduled and one for 14 is not.
						if(hour < Integer.parseInt(ad.getHour())){
							ad.setPushSchedule();
						}
						
						cursorAds.moveToNext();
					}
				}
				cursorAds.close();
			}
			cursorAccounts.close();
		}
		
	}
}
