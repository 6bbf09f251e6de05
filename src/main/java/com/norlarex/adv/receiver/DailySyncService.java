/*
 * Runs the daily sync on the IntentService worker thread. It fetches data through syncAds and
 * resets the call-end ad hour in "LastAd" to the sync hour. On success it updates the stored
 * account, replaces all ads and files, calls scheduledNotify and cancels any recovery alarm. On
 * failure it sets a recovery alarm that fires DailySyncReceiver every fifteen minutes, so each
 * retry is a full run of this method. The wake lock taken by DailySyncReceiver is released at the
 * end.
 */
package com.norlarex.adv.receiver;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.norlarex.adv.ADVApplication;
import com.norlarex.adv.connection.ServerRequest;
import com.norlarex.adv.connection.Syncronizer;
import com.norlarex.adv.entities.Ad;
import com.norlarex.adv.entities.Usuario;
import com.norlarex.adv.integration.DebugIntegration;
import com.norlarex.adv.storage.AdvDataContract;

import java.io.File;

public class DailySyncService extends IntentService {

	private static final String NAME = DailySyncService.class.getName();

	/**
	 * Because this class is abstract, an explicit default constructor must be
	 * defined and must, in turn, call super(String) with a name for the worker
	 * thread.
	 */
	public DailySyncService() {
		super(NAME);
	}

	/**
	 * The IntentService calls this method from the default worker thread with
	 * the intent that started the service. When this method returns,
	 * IntentService stops the service, as appropriate.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		Syncronizer sync = new Syncronizer(getApplicationContext());

		ContentResolver cr = getContentResolver();
		Cursor cursor = cr.query(AdvDataContract.AccountContract.COLUMNS_URI, null, null, null, null);	

		cursor.close();
		
		Bundle bundle = sync.syncAds();
		
		//Reseteo la hora para los nuevos avisos
		SharedPreferences settings = getSharedPreferences("LastAd", Context.MODE_PRIVATE); 
        SharedPreferences.Editor editor = settings.edit();
		// The reset runs before the success check, so even a failed sync reopens call-end ads from
		// the sync hour onward. For example, with sync hour 3, a call ending at 10 can show an ad
		// again.
		editor.putInt("time", ADVApplication.APPLICATION.getSyncTime());
		editor.commit();
		
		if (bundle.containsKey(ServerRequest.EXTRA_SERVER_RESPONSE_SUCCESS)) {
			
			if (bundle.containsKey(ServerRequest.DailySyncTypes.GET_ACCOUNTS_RESPONSE)) {				
				
				Usuario[] responseAccountsArray = (Usuario[]) bundle.getParcelableArray(ServerRequest.DailySyncTypes.GET_ACCOUNTS_RESPONSE);
				// Only the first received account is applied, and it updates the stored row in
				// place instead of deleting and saving it as registration does.
				responseAccountsArray[0].update();
			}

			if (bundle.containsKey(ServerRequest.DailySyncTypes.GET_ADS_RESPONSE)) {				
				
				// Ad rows and every file in the files directory are cleared together, so no image
				// outlives its ad. The received ads are then saved one by one.
				getContentResolver().delete(AdvDataContract.AdContract.COLUMNS_URI, null, null);
				
				File[] files = getFilesDir().listFiles();
				for(File file : files){
					deleteFile(file.getName());
				}
				
				Ad[] responseAdsArray = (Ad[]) bundle.getParcelableArray(ServerRequest.DailySyncTypes.GET_ADS_RESPONSE);
				for(int x=0; x < responseAdsArray.length; x++){
					Ad ad = responseAdsArray[x];
					ad.save();
				}
			}			
			
			DebugIntegration.doLog("Result: Daily Sync Successful");
			
			sync.scheduledNotify();
			
			// A success stops any fifteen-minute retries started by an earlier failure. The daily
			// alarm from DailySyncReceiver is untouched.
			cancelDailySyncRecover(getApplicationContext());
			
		}else{
			DebugIntegration.doLog("Result: Daily Sync Unsuccessful");			
			
			// Each failure re-creates the retry alarm, so retries continue every fifteen minutes
			// until a run succeeds.
			setDailySyncRecover(getApplicationContext());
			
		}
		
		// Reached only when the steps above complete without throwing. It releases the wake lock
		// that startWakefulService took in DailySyncReceiver.
		DailySyncReceiver.completeWakefulIntent(intent);
	}
	
	private void setDailySyncRecover(Context context) {
		try { 
			AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			am.cancel(createPendingIntent());
			// The first retry comes 15 minutes from now. cancel() first drops any earlier recovery
			// alarm.
			am.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + AlarmManager.INTERVAL_FIFTEEN_MINUTES, AlarmManager.INTERVAL_FIFTEEN_MINUTES, createPendingIntent());
			DebugIntegration.doLog("Clase: DailySyncService, Metodo: DialySyncRecoverBroadcast, Successful");
		} catch (Exception e) {
			DebugIntegration.doLog("Clase: DailySyncService, Metodo: SetDialySyncRecover - Error:  ," + e.getMessage());
			ADVApplication.APPLICATION.LogError("DailySyncService","setDailySyncRecover", e.getMessage());
		}		
	}
	
	public void cancelDailySyncRecover(Context context) {		
		try {
			AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			am.cancel(createPendingIntent());
			
			DebugIntegration.doLog("Clase: DailySyncService, Metodo: cancelDailySyncRecover, Successful");
		} catch (Exception e) {
			DebugIntegration.doLog("Clase: DailySyncService, Metodo: cancelDailySyncRecover - Error:  ," + e.getMessage());
			ADVApplication.APPLICATION.LogError("DailySyncService", "cancelDailySyncRecover", e.getMessage());
		}
	}

	/**
	 * Request code 2 and the "DialySyncRecoverBroadcast" data URI make this intent differ from the
	 * daily one, so cancelling it here leaves the daily alarm scheduled.
	 */
	private PendingIntent createPendingIntent(){
		
		Intent i = new Intent(ADVApplication.APPLICATION, DailySyncReceiver.class);
		i.setAction(Intent.ACTION_SYNC);
		Uri data = Uri.withAppendedPath(Uri.EMPTY, "DialySyncRecoverBroadcast");
		i.setData(data);
		return PendingIntent.getBroadcast(ADVApplication.APPLICATION, 2,
				i, PendingIntent.FLAG_CANCEL_CURRENT);
	}
}
