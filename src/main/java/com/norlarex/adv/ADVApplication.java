/*
 * Application subclass that publishes itself as the static APPLICATION when onCreate runs and
 * configures AdvDataContract with the package name. Its helpers read device facts, compute the
 * next ids for notification and log rows from a content provider, and keep values in the private
 * "adv_preferences" store. LogError combines getLastLog and formatDate to save an error row. Every
 * helper goes through APPLICATION, so they are meant for use after onCreate has replaced the
 * placeholder instance.
 */
package com.norlarex.adv;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.view.Display;
import android.view.WindowManager;

import com.norlarex.adv.entities.LogError;
import com.norlarex.adv.entities.Notify;
import com.norlarex.adv.integration.DebugIntegration;
import com.norlarex.adv.storage.AdvDataContract;
import com.norlarex.adv.utils.Key;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ADVApplication extends Application {
	/**
	 * Starts as a plain instance with no base context. onCreate swaps in the framework-created one
	 * before any helper is usable.
	 */
	public static ADVApplication APPLICATION = new ADVApplication();	
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		APPLICATION = this;
		// Runs after APPLICATION is set because configureProvider reads the package name through
		// it.
		configureProvider();
	}
	
	private void configureProvider(){
		AdvDataContract.configure(APPLICATION.getApplicationInfo ().packageName);
	}

	/**
	 * Reads versionName from the package manager. A lookup failure is logged only in debug mode.
	 */
	public String getApplicationVersion(){
		PackageInfo pInfo = null;
		
		try {
			pInfo = APPLICATION.getPackageManager().getPackageInfo(APPLICATION.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			if(DebugIntegration.getDebug()){
				APPLICATION.LogError("ADVApplication", "getApplicationVersion", e.getMessage());
				e.printStackTrace();		
			}
		}
	
		return pInfo.versionName;
	}
		
	/**
	 * Returns the next notification id as text: the id of the last row in the provider's default
	 * order plus one, or "0" when there are no rows. Example: a last id of "41" gives "42".
	 */
	public String getLastNoti() {
		String strQuery = "_id IS NOT NULL";
		
		Cursor cursorNoti = ADVApplication
				.APPLICATION
				.getApplicationContext()
				.getContentResolver()
				.query(AdvDataContract.NotifyContract.COLUMNS_URI,
						null, strQuery, null, null);
		String r = "0";
		
		if (cursorNoti.getCount() > 0) {
			cursorNoti.moveToLast();
			
			Notify notification = new Notify(cursorNoti);
			// Assumes the stored id is a decimal integer; other text throws NumberFormatException.
			int n = Integer.parseInt(notification.getId()) + 1;
			
			cursorNoti.close();
			
			r = Integer.toString(n);
		} else {
			cursorNoti.close();
			r = "0";
		}

		return r;
	}
	
	/**
	 * Uses the same scheme as getLastNoti over the error-log table. LogError uses it to pick the
	 * id of a new row.
	 */
	public String getLastLog() {
		String strQuery = "_id IS NOT NULL";
		
		Cursor cursorLog = ADVApplication
				.APPLICATION
				.getApplicationContext()
				.getContentResolver()
				.query(AdvDataContract.LogErrorContract.COLUMNS_URI,
						null, strQuery, null, null);
		String r = "0";
		
		if (cursorLog.getCount() > 0) {
			cursorLog.moveToLast();
			
			LogError log = new LogError(cursorLog);
			int n = Integer.parseInt(log.getId()) + 1;
			
			cursorLog.close();
			
			r = Integer.toString(n);
		} else {
			cursorLog.close();
			r = "0";
		}

		return r;
	}
	
	/**
	 * getWidth and getHeight follow the current rotation, so landscape swaps them back into
	 * portrait form. Example: a landscape display 1920 wide by 1080 high gives "1080x1920", the
	 * same as in portrait.
	 */
	@SuppressWarnings("deprecation")
	public String getDeviceScreen(){
		String deviceScreen = "";		
		WindowManager wm = (WindowManager) APPLICATION.getSystemService(Context.WINDOW_SERVICE); 
		Display display = wm.getDefaultDisplay(); 
		int height = display.getHeight(); 
		int width = display.getWidth();  
		
		int orientation = APPLICATION.getResources().getConfiguration().orientation;
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			deviceScreen = width + "x" + height;
		}
		else{
			deviceScreen = height + "x" + width;
		}
		
		return deviceScreen;
	}

	/**
	 * A missing pnId reads as the empty string.
	 */
	public String getPnId() {
		SharedPreferences sharedPreferences = APPLICATION.getSharedPreferences("adv_preferences", Context.MODE_PRIVATE);
		String pnId = sharedPreferences.getString("pnId", "");	
		return pnId;
	}
	
	public void setPnId(String pnId) {
		SharedPreferences sharedPreferences = APPLICATION.getSharedPreferences("adv_preferences", Context.MODE_PRIVATE);
		// commit writes synchronously, so a following getPnId sees the new value.
		sharedPreferences.edit().putString("pnId", pnId).commit();
	}	

	public String getOsVersion(){
		return android.os.Build.VERSION.RELEASE;
	}
	
	/**
	 * An unset or empty longitude reads as "0", so callers never receive an empty string.
	 */
	public String getLongitude(){		
		SharedPreferences sharedPreferences = APPLICATION.getSharedPreferences("adv_preferences", Context.MODE_PRIVATE);
		String longitude = sharedPreferences.getString("longitude", "");	
		
		if(longitude.equals(""))
			longitude="0";
		
		return longitude;
	}
	
	public void setLongitude(String longitude){		
		SharedPreferences sharedPreferences = APPLICATION.getSharedPreferences("adv_preferences", Context.MODE_PRIVATE);
		sharedPreferences.edit().putString("longitude", longitude).commit();
	}
	
	public void setLatitude(String latitude){
		SharedPreferences sharedPreferences = APPLICATION.getSharedPreferences("adv_preferences", Context.MODE_PRIVATE);
		sharedPreferences.edit().putString("latitude", latitude).commit();
	}
	
	/**
	 * Uses the same defaulting as getLongitude, so empty becomes "0".
	 */
	public String getLatitude(){	
		SharedPreferences sharedPreferences = APPLICATION.getSharedPreferences("adv_preferences", Context.MODE_PRIVATE);
		String latitude = sharedPreferences.getString("latitude", "");	
		
		if(latitude.equals(""))
			latitude="0";
		
		return latitude;
	}	
	
	/**
	 * Creates the id lazily. The first call stores a new Key value, and later calls return the
	 * stored one until the preferences are cleared.
	 */
	public String getUuid(){		
		SharedPreferences sharedPreferences = APPLICATION.getSharedPreferences("adv_preferences", Context.MODE_PRIVATE);
		String uuid = sharedPreferences.getString("uuid", "");		
		
		if(uuid.equals("")){
			uuid = new Key().getValue();
			sharedPreferences.edit().putString("uuid", uuid).commit();
		}
		
		return uuid;
	}
	
	public int getSyncTime(){
		SharedPreferences sharedPreferences = APPLICATION.getSharedPreferences("adv_preferences", Context.MODE_PRIVATE);
		// Defaults to 7 when never set.
		int syncTime = sharedPreferences.getInt("sync_time", 7);				
		return syncTime;
	}
	
	public void setSyncTime(int syncTime){
		SharedPreferences sharedPreferences = APPLICATION.getSharedPreferences("adv_preferences", Context.MODE_PRIVATE);
		sharedPreferences.edit().putInt("sync_time", syncTime).commit();
	}
	
	public void setLastSyncDate(long lastSyncDate){
		SharedPreferences sharedPreferences = APPLICATION.getSharedPreferences("adv_preferences", Context.MODE_PRIVATE);
		sharedPreferences.edit().putLong("lastSyncDate", lastSyncDate).commit();
	}
	
	public long getLastSyncDate(){
		SharedPreferences sharedPreferences = APPLICATION.getSharedPreferences("adv_preferences", Context.MODE_PRIVATE);
		// Defaults to 0 when never set.
		long lastSyncDate = sharedPreferences.getLong("lastSyncDate", 0);		
		return lastSyncDate;
	}
	
	public void setCloseDelay(int closeDelay){
		SharedPreferences sharedPreferences = APPLICATION.getSharedPreferences("adv_preferences", Context.MODE_PRIVATE);
		sharedPreferences.edit().putInt("closeDelay", closeDelay).commit();
	}
	
	public int getCloseDelay(){
		SharedPreferences sharedPreferences = APPLICATION.getSharedPreferences("adv_preferences", Context.MODE_PRIVATE);
		// Defaults to 0 when never set.
		int closeDelay = sharedPreferences.getInt("closeDelay", 0);				
		return closeDelay;
	}
	
	public String getAppKey(){
		SharedPreferences sharedPreferences = APPLICATION.getSharedPreferences("adv_preferences", Context.MODE_PRIVATE);
		// Empty when no appKey has been stored.
		String appkey = sharedPreferences.getString("appKey", "");		
		return appkey;
	}
	
	/**
	 * Formats epoch milliseconds as year-month-day and hour:minute:second on a 24-hour clock, in
	 * the default time zone. formatDateQS gives the same fields with no separators.
	 */
	public String formatDate(long dateSend){		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sdf.format(new Date(dateSend));
	}
	
	public String formatDateQS(long dateSend){		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		return sdf.format(new Date(dateSend));
	}
	
	/**
	 * Builds an error row whose id comes from getLastLog and whose time is the current moment,
	 * then saves it.
	 */
	public void LogError(String clase, String metodo, String detalle){
		LogError errorLog = new LogError(getLastLog(), 
				formatDate(System.currentTimeMillis()), 
				clase, 
				metodo, 
				detalle);
		errorLog.save();
	}
}
