/*
 * Opens ShowAdsActivity on an ad stored with an account, as the notification's intent does, and
 * checks its view tree: the ad image, a close image, a text link and, with a close delay, a
 * countdown. The tests cover what viewing stores and reports, a tap that dials or browses, the
 * legal and close links, and closing after the countdown.
 */
package com.norlarex.adv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlarex.adv.activities.ShowAdsActivity;
import com.norlarex.adv.entities.Ad;
import com.norlarex.adv.entities.Notify;
import com.norlarex.adv.storage.AdvDataContract;

import java.time.Duration;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class ShowAdsActivityTest extends AdvTestBase {

	/** Opens the ad screen the way the notification and CallListener do, on a stored ad with its image. */
	private ShowAdsActivity open(Ad ad) throws Exception {
		// saveAccount supplies KEY-1, which the legal link below carries.
		saveAccount();
		ad.save();
		Intent intent = new Intent(app(), ShowAdsActivity.class).putExtra("ad_extra", ad);
		ShowAdsActivity activity = Robolectric.buildActivity(ShowAdsActivity.class, intent).setup().get();
		awaitTasks();
		return activity;
	}

	private ViewGroup layout(ShowAdsActivity activity) {
		return (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	private Ad stored(String id) {
		// Reads one ad back by _id to see the state the screen wrote.
		Cursor cursor = app().getContentResolver().query(AdvDataContract.AdContract.COLUMNS_URI, null, "_id = ?", new String[] { id }, null);
		cursor.moveToFirst();
		Ad ad = new Ad(cursor);
		cursor.close();
		return ad;
	}

	/** A last sync in the afternoon, local time: 2026-12-16 15:30:00. */
	private void syncedInTheAfternoon() {
		// GregorianCalendar uses the default time zone AdvTestBase sets, so the same instant
		// appears as yyyyMMddHHmmss in URLs and as yyyy-MM-dd HH:mm:ss in the stored Notify row.
		app().setLastSyncDate(new GregorianCalendar(2026, Calendar.DECEMBER, 16, 15, 30, 0).getTimeInMillis());
	}

	@Test
	public void showsTheStoredImageAndReportsTheView() throws Exception {
		ShowAdsActivity activity = open(new Ad("101", "10", "www.example.com", null, images + "101.png", null, null, "1"));
		ImageView image = (ImageView) layout(activity).getChildAt(0);
		awaitImage(image);
		assertNotNull(image.getDrawable());
		// With no close delay the layout has exactly three children: image, close image and
		// "Powered By" text.
		assertTrue(layout(activity).getChildAt(1) instanceof ImageView);
		assertTrue(((TextView) layout(activity).getChildAt(2)).getText().toString().contains("Powered By"));
		assertEquals(3, layout(activity).getChildCount());

		Ad viewed = stored("101");
		// Viewing stores state 3 with a dd/MM/yyyy HH:mm:ss view time and reports AvisoID 101 with
		// EstadoID 3 in the Notify body.
		assertEquals("3", viewed.getState());
		assertTrue(viewed.getViewed_date(), viewed.getViewed_date().matches("\\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d:\\d\\d"));
		JSONObject notify = new JSONObject(body("Notify"));
		assertEquals(101, notify.getInt("AvisoID"));
		assertEquals(3, notify.getInt("EstadoID"));

		syncedInTheAfternoon();
		standIn.stop();
		Robolectric.buildActivity(ShowAdsActivity.class, activity.getIntent()).setup();
		awaitTasks();
		Cursor kept = app().getContentResolver().query(AdvDataContract.NotifyContract.COLUMNS_URI, null, null, null, null);
		kept.moveToFirst();
		Notify notification = new Notify(kept);
		kept.close();
		assertEquals("101", notification.getAdId());
		assertEquals("3", notification.getEstado());
		assertEquals("2026-12-16 15:30:00", notification.getSyncTime());
	}

	@Test
	public void aTapDialsThePhoneOrOpensTheUrlAndTheLinksClose() throws Exception {
		// An ad with a phone number dials it on tap, keeps state 2 and finishes the screen.
		ShowAdsActivity call = open(new Ad("102", "23", "www.example.com", "5551234", images + "102.png", null, null, "2"));
		layout(call).getChildAt(0).performClick();
		Intent dial = shadowOf(call).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:5551234", dial.getDataString());
		assertEquals("2", stored("102").getState());
		assertTrue(call.isFinishing());

		syncedInTheAfternoon();
		ShowAdsActivity browse = open(new Ad("101", "10", "www.example.com/promo?sync=#fechaSync#", "", images + "101.png", null, null, "1"));
		layout(browse).getChildAt(0).performClick();
		Intent view = shadowOf(browse).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://www.example.com/promo?sync=20261216153000", view.getDataString());
		awaitTasks();
		assertEquals("1", stored("101").getState());
		assertTrue(browse.isFinishing());

		// A fresh screen on the same intent tests the links: child 2 opens the legal page with
		// UUID and key, child 1 closes.
		ShowAdsActivity legal = Robolectric.buildActivity(ShowAdsActivity.class, browse.getIntent()).setup().get();
		layout(legal).getChildAt(2).performClick();
		assertEquals("https://sdk.vendor.example/Legales/" + app().getUuid() + "/KEY-1", shadowOf(legal).getNextStartedActivity().getDataString());
		layout(legal).getChildAt(1).performClick();
		assertTrue(legal.isFinishing());
	}

	@Test
	public void aCloseDelayCountsDownAndCloses() throws Exception {
		// With a delay of 3 the countdown is a fourth child and already reads 2 after setup; the
		// screen must still be open after 2500 ms of main-looper time and finishing after 3100 ms.
		app().setCloseDelay(3);
		ShowAdsActivity activity = open(new Ad("101", "10", "www.example.com", null, images + "101.png", null, null, "1"));
		TextView countdown = (TextView) layout(activity).getChildAt(3);
		assertEquals("  2  ", countdown.getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
		assertFalse(activity.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertTrue(activity.isFinishing());
	}
}
