/*
 * Handles GCM push callbacks for the ad client. On registration it stores a changed token and
 * pushes it to the server once the account is marked registered. On a message it parses the JSON
 * "message" extra, reports receipt, and, if the key matches the app key, acts on the numeric
 * action code: showing a stored ad, posting an on-demand ad, syncing ads, logging, setting the
 * sync hour or toggling debug. The on-demand path shares state through the static
 * ShowAdsActivity2.URL_C2A and an image file named "0" in the files directory.
 */
package com.plugin.gcm;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.norlarex.adv.ADVApplication;
import com.norlarex.adv.activities.ShowAdsActivity;
import com.norlarex.adv.activities.ShowAdsActivity2;
import com.norlarex.adv.connection.ServerRequest;
import com.norlarex.adv.connection.Syncronizer;
import com.norlarex.adv.entities.Ad;
import com.norlarex.adv.entities.Usuario;
import com.norlarex.adv.integration.AdsIntegration;
import com.norlarex.adv.integration.DebugIntegration;
import com.norlarex.adv.storage.AdvDataContract;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.json.JSONObject;

@SuppressLint("NewApi")
public class GCMIntentService extends GCMBaseIntentService {

    private static final String TAG = "ADV";

    public GCMIntentService() {
        super("GCMIntentService");
    }

    @Override
    public void onRegistered(Context context, String registrationId) {
        Log.i(TAG, "GCM Registration Token: " + registrationId);

        String pnId = ADVApplication.APPLICATION.getPnId();
        // A missing token counts as empty, so the equals check below still works and any real
        // token counts as new.
        if(pnId == null)
            pnId = "";

        // Work is done only when the token changed, so a repeated registration with the same id
        // sends nothing.
        if (!pnId.equals(registrationId)) {
            ADVApplication.APPLICATION.setPnId(registrationId);

            SharedPreferences preferences = ADVApplication.APPLICATION.getSharedPreferences(
                    "adv_preferences",
                    Context.MODE_PRIVATE);

            // The flag defaults to false, so before registration the new token is only kept
            // locally and is not pushed.
            boolean registered = preferences.getBoolean("registered", false);

            if (registered) {
                Syncronizer sync = new Syncronizer(ADVApplication.APPLICATION);
                sync.doPush();
            }
        }
    }

    @Override
    public void onUnregistered(Context context, String regId) {
        Log.d(TAG, "onUnregistered - regId: " + regId);
    }

    @Override
    protected void onMessage(Context context, Intent intent) {
        try {
            Log.d(TAG, "Received message - message:" + intent.getExtras().getString("message"));

            // A missing extras bundle, a missing "message" or bad JSON throws and ends in the
            // catch below.
            JSONObject message = new JSONObject(intent.getExtras().getString("message"));

            Syncronizer sync = new Syncronizer(getApplicationContext());
            String action = message.getString("action");
            // Receipt is reported before the key check, so messages for another key are still
            // acknowledged; a non-numeric action throws NumberFormatException here.
            sync.recibido(Integer.parseInt(action));

            if (message.getString("key").compareTo(ADVApplication.APPLICATION.getAppKey()) == 0) {
                if (action.equals("1")) {
                    Ad ad = getAd(message.getString("adId"));

                    // A local miss triggers a full sync and a second lookup; if the ad is still
                    // absent, nothing is shown.
                    if ( ad == null ) {
                        syncAds();
                        ad = getAd(message.getString("adId"));
                    }

                    if ( ad != null ) {
                        showAd(context, ad);
                    }
                }


                // The static URL and the image are set before the notification is posted. A failed
                // download is logged, and the notification still appears.
                if ( action.equals("4") ) {
                    ShowAdsActivity2.URL_C2A = message.getString("url_c2a");
                    downloadImage(message.getString("url_imagen"));
                    showAdonDemand(context);
                }

                // Each action is tested separately, but since action holds one value at most one
                // branch runs.
                if ( action.equals("2") )
                    syncAds();

                if ( action.equals("3") )
                    sync.logError();

                // getInt throws if "hour" is missing or not a number, which is caught below.
                if ( action.equals("5") )
                    ADVApplication.APPLICATION.setSyncTime(message.getInt("hour"));
                if ( action.equals("6") )
                    DebugIntegration.setDebug(message.getBoolean("debug"));
            }
        } catch (Exception e) {
            // Every failure in parsing, syncing or posting is logged here and never thrown to the
            // service.
            DebugIntegration.doLog("Clase: GCMIntentService, Metodo: onMessage - Error:  ," + e.getMessage());
            ADVApplication.APPLICATION.LogError("GCMIntentService", "onMessage", e.getMessage());
        }
    }

    /**
     * Fetches accounts and ads from the server and, on success, replaces the local copies.
     */
    protected void syncAds() {
        Syncronizer sync = new Syncronizer(getApplicationContext());

        Cursor users = getContentResolver().query(AdvDataContract.AccountContract.COLUMNS_URI, null, null, null, null);
        Usuario user = new Usuario(users);
        users.close();

        Bundle bundle = sync.syncAds();
        // Without the success key the local data is left untouched.
        if (bundle.containsKey(ServerRequest.EXTRA_SERVER_RESPONSE_SUCCESS)) {

            if (bundle.containsKey(ServerRequest.DailySyncTypes.GET_ACCOUNTS_RESPONSE)) {
                Usuario[] accounts = (Usuario[]) bundle.getParcelableArray(ServerRequest.DailySyncTypes.GET_ACCOUNTS_RESPONSE);
                // Only the first returned account is updated.
                accounts[0].update();
            }

            if (bundle.containsKey(ServerRequest.DailySyncTypes.GET_ADS_RESPONSE)) {
                // The ad table and every file in the files directory are cleared before the new
                // ads are saved, which also removes the on-demand image "0".
                getContentResolver().delete(AdvDataContract.AdContract.COLUMNS_URI, null, null);

                File[] files = getFilesDir().listFiles();

                for (File file1 : files) {
                    deleteFile(file1.getName());
                }

                Ad[] ads = (Ad[]) bundle.getParcelableArray(ServerRequest.DailySyncTypes.GET_ADS_RESPONSE);
                for (int i = 0; i < ads.length; i++) {
                    ads[i].save();
                }

            }
            DebugIntegration.doLog("Result: Daily Sync Successful");
        }
    }

    /**
     * Loads all local ads and scans them in order; returns the first with an equal id, or null
     * when none matches.
     */
    protected Ad getAd(String adId) {
        AdsIntegration adsIntegration = new AdsIntegration();
        List<Ad> ads = adsIntegration.getAds(GCMIntentService.this);
        Ad ad = null;

        for (Ad a : ads) {
            if (a.getId().equals(adId)) {
                ad = a;
                break;
            }
        }

        return ad;
    }

    protected void showAd(Context context, Ad ad) {

        // The notification is posted only if a file named after the ad id exists; otherwise the
        // call does nothing.
        File file = new File(ADVApplication.APPLICATION.getFilesDir(), String.valueOf(ad.getId()));
        if (file.exists()) {
            Intent myIntent = new Intent(GCMIntentService.this, ShowAdsActivity.class);
            myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            myIntent.putExtra("ad_extra", ad);

            // PendingIntent matching ignores extras, so the ad id is the request code: each ad's
            // notification keeps its own intent.
            PendingIntent mPendingIntent = PendingIntent.getActivity(GCMIntentService.this, Integer.valueOf(ad.getId()), myIntent, PendingIntent.FLAG_ONE_SHOT);

            // The ad id must parse as an int for the request code and notification id, or
            // Integer.valueOf throws.
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            Notification mNotification = new NotificationCompat.Builder(GCMIntentService.this)
                    .setContentTitle("Nueva Publicidad")
                    .setContentText("Nueva Publicidad")
                    .setSmallIcon(context.getApplicationInfo().icon)
                    .setContentIntent(mPendingIntent)
                    .setAutoCancel(true)
                    .build();

            // Default sound and vibration are added on top of the builder settings.
            mNotification.defaults |= Notification.DEFAULT_SOUND;
            mNotification.defaults |= Notification.DEFAULT_VIBRATE;
            // Pattern in milliseconds: wait 100, vibrate 250, wait 100, vibrate 500.
            mNotification.vibrate = new long[]{100, 250, 100, 500};
            mNotification.ledARGB = 0xff00b4c5;
            // The LED blinks 300 ms on and 1000 ms off.
            mNotification.ledOnMS = 300;
            mNotification.ledOffMS = 1000;
            mNotification.flags |= Notification.FLAG_SHOW_LIGHTS;

            // The app label is the tag and the ad id the id, so a new push for the same ad
            // replaces its earlier notification.
            mNotificationManager.notify(getAppName(context)
                    , Integer.valueOf(ad.getId())
                    , mNotification);
            DebugIntegration.doLog("Clase: PushReceiver, Metodo: onReceive id: " + ad.getId() + " Successful");
        }
    }

    /**
     * The intent carries no extras; onMessage sets ShowAdsActivity2.URL_C2A and the image file
     * before calling this.
     */
    protected void showAdonDemand(Context context) {

            Intent myIntent = new Intent(GCMIntentService.this, ShowAdsActivity2.class);
            myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // Request code 0 and notification id 0 are fixed, so each on-demand push replaces the
            // previous notification and intent.
            PendingIntent mPendingIntent = PendingIntent.getActivity(GCMIntentService.this, 0, myIntent, PendingIntent.FLAG_ONE_SHOT);

            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            Notification mNotification = new NotificationCompat.Builder(GCMIntentService.this)
                    .setContentTitle("Nueva Publicidad")
                    .setContentText("Nueva Publicidad")
                    .setSmallIcon(context.getApplicationInfo().icon)
                    .setContentIntent(mPendingIntent)
                    .setAutoCancel(true)
                    .build();

            mNotification.defaults |= Notification.DEFAULT_SOUND;
            mNotification.defaults |= Notification.DEFAULT_VIBRATE;
            mNotification.vibrate = new long[]{100, 250, 100, 500};
            mNotification.ledARGB = 0xff00b4c5;
            mNotification.ledOnMS = 300;
            mNotification.ledOffMS = 1000;
            mNotification.flags |= Notification.FLAG_SHOW_LIGHTS;

            mNotificationManager.notify(getAppName(context)
                    , 0
                    , mNotification);
    }

    /**
     * Fetches the image over HTTP and saves it as the file "0" in app storage; every failure is
     * logged and not thrown.
     */
    private void downloadImage(String url) {
        HttpURLConnection connection = null;
        try {
            url = url.replace(" ", "%20");
            url = url.replace("\\", "");
            URL imageURL = new URL(url);
            connection = (HttpURLConnection) imageURL.openConnection();
            connection.setDoInput(true);
            connection.connect();
            // Any status other than 200 skips saving, so the previous file "0" is kept.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream input = connection.getInputStream();
                Bitmap imageToSave = BitmapFactory.decodeStream(input);
                input.close();

                //Se guarda con nombre fijo para reemplazar la imagen anterior
                FileOutputStream outputFile = ADVApplication.APPLICATION.openFileOutput(String.valueOf(0), MODE_PRIVATE);
                // The image is always re-encoded as JPEG at quality 50. An undecodable body yields
                // a null bitmap and throws here, after which the file is closed.
                try {
                    imageToSave.compress(Bitmap.CompressFormat.JPEG, 50, outputFile);
                } finally {
                    outputFile.close();
                }
            }
        } catch (Exception e) {
            DebugIntegration.doLog("Clase: GCMIntentService, Metodo: downloadImage - Error:  ," + e.getMessage());
            ADVApplication.APPLICATION.LogError("GCMIntentService", "downloadImage", e.getMessage());
        } finally {
            // Runs on success and failure, so the connection is always released.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Used as the notification tag, so both notification kinds share one tag and differ by id.
     */
    private static String getAppName(Context context) {
        final CharSequence applicationName = context.getPackageManager().getApplicationLabel(context.getApplicationInfo());
        return (String)applicationName;
    }

    @Override
    public void onError(Context context, String errorId) {
        // Errors are only logged; no retry is made.
        Log.e(TAG, "onError - errorId: " + errorId);
    }
}
