/*
 * Handles a broadcast carrying an Ad in "ad_extra". When that ad's image file exists, it posts a
 * notification that opens ShowAdsActivity with the ad. A partial wake lock is held while this runs
 * and is released in finally, including when an error is caught and logged. Notification id 0 and
 * request code 0 are reused, so each new ad notification replaces the one before.
 */
package com.norlarex.adv.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;

import com.norlarex.adv.ADVApplication;
import com.norlarex.adv.activities.ShowAdsActivity;
import com.norlarex.adv.entities.Ad;
import com.norlarex.adv.integration.DebugIntegration;

import java.io.File;

public class PushReceiver extends BroadcastReceiver{
	
	   @Override
	   public void onReceive(Context context, Intent intent) {
		
		   DebugIntegration.doLog("Show: Push notification");
		   
		   PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		   // A partial wake lock keeps the CPU running while the screen may be off, until release
		   // in finally.
		   PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "");
	
		   try{
			   wl.acquire();
			   
			   // A missing extra gives null, and getId() then throws. The catch below logs it and
			   // no notification is posted.
			   Ad ad = intent.getParcelableExtra("ad_extra");
			   File imageFile = new File(ADVApplication.APPLICATION.getFilesDir(), String.valueOf(ad.getId()));			   
			   
			   // With no image on disk, nothing is posted and the broadcast ends quietly.
			   if(imageFile.exists()){	
				   Intent myIntent = new Intent(context, ShowAdsActivity.class);
				   myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				   myIntent.putExtra("ad_extra", ad);
				   // Request code 0 matches any existing PendingIntent; FLAG_UPDATE_CURRENT gives
				   // it this ad's extras, as the notification it belongs to is replaced too.
				   PendingIntent mPendingIntent = PendingIntent.getActivity(context, 0, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);
					
				   NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
					
				   Notification mNotification = new NotificationCompat.Builder(context)
			       .setTicker("Nueva Publicidad")
			       .setSmallIcon(android.R.drawable.ic_menu_report_image)
			       .setContentTitle("Nueva Publicidad")
			       .setContentText("Nueva Publicidad")
			       .setContentIntent(mPendingIntent)
			       .setAutoCancel(true)
			       .build();		
				
				   // The defaults are OR'd in after build(), so sound and vibration are added to
				   // whatever defaults the builder set.
				   mNotification.defaults |= Notification.DEFAULT_SOUND;
				   mNotification.defaults |= Notification.DEFAULT_VIBRATE;

				   // Times in milliseconds: wait 100, vibrate 250, pause 100, vibrate 500.
				   mNotification.vibrate = new long[]{100, 250, 100, 500};
				   
				   // The LED is on for 300 ms and off for 1000 ms. These values apply only while
				   // FLAG_SHOW_LIGHTS is set.
				   mNotification.ledARGB = 0xFF00B4C5;
				   mNotification.ledOnMS = 300;
				   mNotification.ledOffMS = 1000;
				   mNotification.flags |= Notification.FLAG_SHOW_LIGHTS;
				   
				   // Id 0 is shared by every ad notification, so only the latest ad stays in the
				   // shade.
				   mNotificationManager.notify(0, mNotification);
				   
				   DebugIntegration.doLog("Clase: PushReceiver, Metodo: onReceive id: " + ad.getId() + " Successful");
				}
	        }catch(Exception e){
					DebugIntegration.doLog("Clase: PushReceiver, Metodo: onReceive - Error:  ," + e.getMessage());
			   		ADVApplication.APPLICATION.LogError("PushReceiver", "onReceive", e.getMessage());
			   }finally{
				   	wl.release();
			   }	   	               		
	    }	
}
