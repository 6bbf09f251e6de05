/*
 * Handles GCM callbacks. On registration it stores a changed token, pushes it through Syncronizer,
 * then marks the device as registered on the server; on unregistration it clears that mark. Each
 * incoming message carries a JSON "message" extra whose "action" picks the work. Action "1" looks
 * the ad up locally, syncs once if it is missing, then notifies. Action "2" only syncs. syncAds
 * replaces the stored account, ads and files with the server's result.
 */
package com.norlarex.adv.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;
import com.norlarex.adv.ADVApplication;
import com.norlarex.adv.activities.ShowAdsActivity;
import com.norlarex.adv.connection.ServerRequest;
import com.norlarex.adv.connection.Syncronizer;
import com.norlarex.adv.entities.Ad;
import com.norlarex.adv.entities.Usuario;
import com.norlarex.adv.integration.AdsIntegration;
import com.norlarex.adv.integration.DebugIntegration;
import com.norlarex.adv.storage.AdvDataContract;

import java.io.File;
import java.util.List;

import org.json.JSONObject;

public class GCMIntentService extends GCMBaseIntentService {
	private static final String TAG = "GCMIntentService";
	
	public GCMIntentService() {
        super("YOUR_GCM_SENDER_ID");
        
    }

	@Override
	protected void onRegistered(Context context, String registrationId) {
		Log.i(TAG, "GCM Registration Token: " + registrationId);
		// A null stored token becomes "", so the first token ever received counts as changed and
		// is saved and pushed; an identical token skips both steps.
		String pnId = ADVApplication.APPLICATION.getPnId();
		if(pnId == null) pnId = "";		
		if(!pnId.equals(registrationId)){
			ADVApplication.APPLICATION.setPnId(registrationId);
			Syncronizer sync = new Syncronizer(ADVApplication.APPLICATION);
	    	sync.doPush();
		}
		
        // Runs on every registration callback, whether or not the token changed.
        if(!GCMServerUtilities.register(context, registrationId)) {
        	Log.i(TAG, "No se puede registrar el dispositivo: " + registrationId);
        }
        	
	}
	
	@Override
	protected void onUnregistered(Context context, String registrationId) {
		Log.i(TAG, "Device unregistered");
        // Clears the server-registered flag only if it is currently set.
        if (GCMRegistrar.isRegisteredOnServer(context)) {
        	GCMServerUtilities.unregister(context, registrationId);
        } else {
            Log.i(TAG, "Ignoring unregister callback");
        }		
	}
	
	 @Override
    protected void onMessage(Context context, Intent intent) {
		 try {
			Log.d(TAG, "Received message - message:"+intent.getExtras().getString("message"));  
			// The "message" extra must hold a JSON object with an "action" key. A missing extra or
			// key throws and ends in the catch below. Actions other than "1" and "2" do nothing.
			JSONObject message = new JSONObject(intent.getExtras().getString("message"));
			String action = message.getString("action");
			// New Ad
			if(action.equals("1")){
				// Looks the ad up again after a sync. If it is still absent, no notification is
				// posted.
				Ad ad = getAd(message.getString("adId"));
				if(ad == null){
					syncAds();
					ad = getAd(message.getString("adId"));
				}
				if(ad != null)
					showAd(ad);
			}
			if(action.equals("2")){
				syncAds();
			}		
		} catch (Exception e) {
			DebugIntegration.doLog("Clase: GCMIntentService, Metodo: onMessage - Error:  ," + e.getMessage());
			ADVApplication.APPLICATION.LogError("GCMIntentService", "onMessage", e.getMessage());
		}
	 }
	 
	 protected void syncAds(){				
			Syncronizer sync = new Syncronizer(getApplicationContext());
			
			// Reads the stored account
			Cursor _cursor = getContentResolver().query(AdvDataContract.AccountContract.COLUMNS_URI, null, null, null, null);
			new Usuario(_cursor);
			_cursor.close();			
		
			// Acts only when the result bundle has the success key. Account and ad results are
			// each applied only if present.
			Bundle resultBundle = sync.syncAds();
			if(resultBundle.containsKey(ServerRequest.EXTRA_SERVER_RESPONSE_SUCCESS)){
				if(resultBundle.containsKey(ServerRequest.DailySyncTypes.GET_ACCOUNTS_RESPONSE)){
					Usuario[] userList = (Usuario[])resultBundle.getParcelableArray(ServerRequest.DailySyncTypes.GET_ACCOUNTS_RESPONSE);
					// Only the first returned account is applied, through update, so the array
					// must not be empty and the local row must already exist with that id.
					Usuario savedUser = userList[0];
					savedUser.update();
				}			
				if(resultBundle.containsKey(ServerRequest.DailySyncTypes.GET_ADS_RESPONSE)){
					// Deletes every ad row and every file in the app's files directory, not only
					// ad files, before saving the new ads.
					getContentResolver().delete(AdvDataContract.AdContract.COLUMNS_URI, null, null);
					File[] files = getFilesDir().listFiles();
					for(File f: files){
						deleteFile(f.getName());
					}
					
					Ad[] adsList = (Ad[])resultBundle.getParcelableArray(ServerRequest.DailySyncTypes.GET_ADS_RESPONSE);
					for(int i=0; i < adsList.length; i++){
						Ad ad = adsList[i];
						ad.save();
					}
				}
				DebugIntegration.doLog("Result: Daily Sync Successful");
			}
	 }
	 
	 /**
	  * Scans the list from AdsIntegration linearly and returns the first ad whose id equals adId
	  * exactly, or null when none matches.
	  */
	 protected Ad getAd(String adId){
    	Ad ad = null;
		AdsIntegration adIntegration = new AdsIntegration();
		List<Ad> adsList = adIntegration.getAds(this);
		for(Ad a : adsList){
			if(a.getId().equals(adId)){
				ad = a;
				break;
			}
		}
		return ad;
	 }
	 
	 protected void showAd(Ad ad){
		// Nothing is shown unless a file named after the ad id already exists. The ad id doubles
		// as the notification id and the intent's request code, so a repeat replaces the earlier
		// notification and a non-numeric id throws.
		String fileName = String.valueOf(ad.getId());
		File file = new File(ADVApplication.APPLICATION.getFilesDir(), fileName);
		if(file.exists()){
			Intent myIntent = new Intent(this, ShowAdsActivity.class);		            
            myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            myIntent.putExtra("ad_extra", ad);
            // FLAG_ONE_SHOT lets the pending intent fire only once.
            PendingIntent mPendingIntent = PendingIntent.getActivity(this, Integer.valueOf(ad.getId()), myIntent,PendingIntent.FLAG_ONE_SHOT);
            
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);		    
		    Notification mNotification = new NotificationCompat.Builder(this)
		    						.setContentTitle("Nueva Publicidad")
									.setContentText("Nueva Publicidad")
									.setSmallIcon(android.R.drawable.ic_dialog_info)
									.setContentIntent(mPendingIntent)
									.setAutoCancel(true).build();
		    // Default sound and vibration are added on top of the built notification.
		    mNotification.defaults |= Notification.DEFAULT_SOUND;
		    mNotification.defaults |= Notification.DEFAULT_VIBRATE;
		    // The pattern starts with a 100 ms delay, vibrates 250 ms, pauses 100 ms, then
		    // vibrates 500 ms.
		    mNotification.vibrate = new long[] { 100, 250, 100, 500};
		    mNotification.ledARGB = 0xff00b4c5;
		    // The LED blinks 300 ms on and 1000 ms off; FLAG_SHOW_LIGHTS below is needed for these
		    // values to take effect.
		    mNotification.ledOnMS = 300;
		    mNotification.ledOffMS = 1000;		    
		    mNotification.flags |= Notification.FLAG_SHOW_LIGHTS;
		    mNotificationManager.notify(Integer.valueOf(ad.getId()), mNotification);
		    DebugIntegration.doLog("Clase: PushReceiver, Metodo: onReceive id: "+ad.getId()+" Successful");
		}					
	}
 
	 @Override
    protected void onError(Context context, String errorId) {
        Log.i(TAG, "Error en la registracion:" + errorId);
    }
}
