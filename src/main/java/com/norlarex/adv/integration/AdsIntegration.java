/*
 * Reads every stored ad row from the content provider into Ad objects. It also maps an ad to its
 * image file, a file in the app's private files directory named after the ad id; CallListener and
 * PushReceiver build that same path inline.
 */
package com.norlarex.adv.integration;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

import com.norlarex.adv.ADVApplication;
import com.norlarex.adv.entities.Ad;
import com.norlarex.adv.storage.AdvDataContract;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AdsIntegration {
	
	/**
	 * Only the path is built. The file may not exist yet, so callers check exists() before they
	 * use it.
	 */
	public File getImageFile(final Ad ad){
		return new File(ADVApplication.APPLICATION.getFilesDir(), String.valueOf(ad.getId()));
	}
	
	/**
	 * Moves to each position from 0 to getCount()-1 and builds an Ad from the current row, so an
	 * empty table gives an empty list.
	 */
	public List<Ad> getAds(final Context context) {
		List<Ad> ads = new ArrayList<Ad>();
		ContentResolver cr = context.getContentResolver();
		
		Cursor cursorAds = cr.query(AdvDataContract.AdContract.COLUMNS_URI, null, null, null, null);
		
		long countAds = cursorAds.getCount();
		
	    for (int i = 0; i < countAds; i++) {
	    	cursorAds.moveToPosition(i);
	    	ads.add(new Ad(cursorAds));
	    }
	    cursorAds.close();
	    
	    return ads;
	}
}
