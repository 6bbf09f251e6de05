/*
 * Keeps GCMRegistrar's "registered on server" flag for this device. register sets it inside a loop
 * of up to five attempts with randomized, doubling sleeps between failures. unregister clears it.
 * GCMIntentService calls register from onRegistered, and calls unregister from onUnregistered only
 * when the flag is set.
 */
package com.norlarex.adv.gcm;

import android.content.Context;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;
import com.norlarex.adv.ADVApplication;

import java.util.Random;

public final class GCMServerUtilities {
	private static final String TAG = "GCMServerUtilities";
	private static final int MAX_ATTEMPTS = 5;
	private static final int BACKOFF_MILLI_SECONDS = 2000;
    private static final Random random = new Random();    

    /**
     * Marks this device as registered on the server, retrying with backoff.
     *
     */
    public static boolean register(final Context context, final String regId) {
        Log.d(TAG, "Registering device (regId = " + regId + ")");
        
        // The first delay is 2000 to 2999 ms and doubles after each failure. Starting at 2500, the
        // four possible sleeps are 2500, 5000, 10000 and 20000 ms; there is no sleep after the
        // fifth attempt.
        long backoff = BACKOFF_MILLI_SECONDS + random.nextInt(1000);
        for (int i = 1; i <= MAX_ATTEMPTS; i++) {
            Log.d(TAG, "Attempt #" + i + " to register");
            try {
                // Here we are assuming the registration was successful.
                GCMRegistrar.setRegisteredOnServer(context, true);
                return true;
            } catch(Exception e) {            	
            	ADVApplication.APPLICATION.LogError(TAG, "register", e.getMessage());
            
                Log.d(TAG, "Failed to register on attempt " + i);
                Log.d(TAG, e.getMessage());
                if (i == MAX_ATTEMPTS) {
                    break;
                }
                try {
                    Log.d(TAG, "Sleeping for " + backoff + " ms before retry");
                    Thread.sleep(backoff);
                } catch (InterruptedException e1) {
                    // Restores the thread's interrupt status and returns false without further
                    // attempts.
                    Log.d(TAG, "Thread interrupted: abort remaining retries!");
                    ADVApplication.APPLICATION.LogError(TAG, "register", e1.getMessage());
                    Thread.currentThread().interrupt();
                    return false;
                }
                // increase backoff exponentially
                backoff *= 2;
            }
        }
        // Reached only after all five attempts have failed.
        return false;
    }    

    /**
     * Marks this device as no longer registered on the server.
     *
     */
    public static void unregister(final Context context, final String regId) {
    	Log.d(TAG, "unregistering device (regId = " + regId + ")");
        GCMRegistrar.setRegisteredOnServer(context, false);
    }   
    
}
