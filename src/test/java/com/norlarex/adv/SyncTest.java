package com.norlarex.adv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.norlarex.adv.activities.ShowAdsActivity;
import com.norlarex.adv.entities.Ad;
import com.norlarex.adv.entities.Notify;
import com.norlarex.adv.integration.AdsIntegration;
import com.norlarex.adv.receiver.DailySyncReceiver;
import com.norlarex.adv.receiver.PushReceiver;
import com.norlarex.adv.storage.AdvDataContract;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

public class SyncTest extends AdvTestBase {

	private List<String> storedAds() {
		List<String> ids = new ArrayList<String>();
		for (Ad ad : new AdsIntegration().getAds(app())) {
			ids.add(ad.getId());
		}
		return ids;
	}

	/** The intent an alarm fires. */
	private Intent fires(ScheduledAlarm alarm) {
		return shadowOf(alarm.operation).getSavedIntent();
	}

	/** The alarms set for a receiver. */
	private List<ScheduledAlarm> alarms(Class<?> receiver) {
		List<ScheduledAlarm> alarms = new ArrayList<ScheduledAlarm>();
		for (ScheduledAlarm alarm : shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
			// Matching on the target class keeps daily-sync and push alarms apart, since both live
			// in the same alarm list.
			if (fires(alarm).getComponent().getClassName().equals(receiver.getName())) {
				alarms.add(alarm);
			}
		}
		return alarms;
	}

	private void fireDailySync() throws Exception {
		// Fires the first daily-sync alarm's intent, then runs the service its receiver started.
		broadcast(fires(alarms(DailySyncReceiver.class).get(0)));
		runStartedService();
	}

	private NotificationManager notifications() {
		return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Test
	public void dailySyncReplacesTheAdsAndUploadsTheNotifications() throws Exception {
		saveAccount();
		new Ad("55", "9", null, null, images + "55.png", null, null, "1").save();
		new Notify("0", "55", "3", "2026-12-16 11:00:00", "2026-12-16 07:00:00").save();
		// setDailySync arms the alarm that fireDailySync looks up.
		new DailySyncReceiver().setDailySync(app());

		fireDailySync();

		// Expected order: the stored ad's image, the sync, the two new images, then the upload of
		// the stored notification.
		assertEquals(Arrays.asList("/imagen/55.png", "/AdvSdk/Client/v1/Sync", "/imagen/101.png", "/imagen/102.png",
				"/AdvSdk/Client/v1/PushNotification"), paths());
		assertEquals(Arrays.asList("101", "102"), storedAds());
		// The old ad's image file is deleted and the new ads' images are stored under their ids.
		assertFalse(new File(app().getFilesDir(), "55").exists());
		assertTrue(new File(app().getFilesDir(), "101").exists());
		assertTrue(new File(app().getFilesDir(), "102").exists());
		assertEquals(1, alarms(PushReceiver.class).size());
		assertEquals("102", ((Ad) fires(alarms(PushReceiver.class).get(0)).getParcelableExtra("ad_extra")).getId());
		// The uploaded body carries AvisoID 55, and the Notify table is emptied after the upload.
		assertTrue(body("PushNotification").contains("\"AvisoID\":55"));
		assertEquals(0, app().getContentResolver().query(AdvDataContract.NotifyContract.COLUMNS_URI, null, null, null, null).getCount());
		assertEquals(app().getSyncTime(), app().getSharedPreferences("LastAd", 0).getInt("time", 0));

		// With the server down the stored ads stay, and a fifteen-minute retry alarm is armed
		// beside the daily one, so two daily-sync alarms exist.
		standIn.stop();
		fireDailySync();
		assertEquals(Arrays.asList("101", "102"), storedAds());
		List<Long> intervals = new ArrayList<Long>();
		for (ScheduledAlarm alarm : alarms(DailySyncReceiver.class)) {
			intervals.add(alarm.interval);
		}
		assertEquals(2, intervals.size());
		assertTrue(intervals.contains(AlarmManager.INTERVAL_DAY) && intervals.contains(AlarmManager.INTERVAL_FIFTEEN_MINUTES));

		// After a successful sync only one daily-sync alarm is left.
		startStandIn();
		fireDailySync();
		assertEquals(1, alarms(DailySyncReceiver.class).size());
	}

	@Test
	public void scheduledPushNotifiesOfAnAdWithItsImage() throws Exception {
		new Ad("102", "23", null, "5551234", images + "102.png", null, null, "2").save();
		// Only the save came before, so the test expects saving ad 102 to have armed its push
		// alarm.
		Intent push = fires(alarms(PushReceiver.class).get(0));

		broadcast(push);
		Notification notification = shadowOf(notifications()).getAllNotifications().get(0);
		assertEquals("Nueva Publicidad", shadowOf(notification).getContentTitle());
		Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(ShowAdsActivity.class.getName(), opens.getComponent().getClassName());
		assertEquals("102", ((Ad) opens.getParcelableExtra("ad_extra")).getId());

		Ad next = new Ad("104", "23", null, "5551234", images + "104.png", null, null, "2");
		next.save();
		// The ad_extra in the fired intent decides what the notification opens: ad 104 after
		// re-sending with it.
		broadcast(new Intent(push).putExtra("ad_extra", next));
		opens = shadowOf(shadowOf(notifications()).getAllNotifications().get(0).contentIntent).getSavedIntent();
		assertEquals("104", ((Ad) opens.getParcelableExtra("ad_extra")).getId());

		// Without the ad's image file the same alarm posts no notification.
		notifications().cancelAll();
		app().deleteFile("102");
		broadcast(push);
		assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
	}

	private void phone(String state) {
		broadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state));
	}

	@Test
	public void anEndedCallOpensTheFirstUnseenAdOncePerSlot() throws Exception {
		// 103 is saved first but with state 3 where 101 has none, and the test expects 101, the
		// first unseen ad, to open.
		new Ad("103", "10", "www.example.com", null, images + "103.png", null, "3", "1").save();
		new Ad("101", "10", "www.example.com", null, images + "101.png", null, null, "1").save();

		// A call that only rang before going idle opens nothing and starts no service; an answered
		// call, offhook then idle, does.
		phone(TelephonyManager.EXTRA_STATE_RINGING);
		phone(TelephonyManager.EXTRA_STATE_IDLE);
		assertNull(shadowOf(app()).getNextStartedActivity());
		assertNull(shadowOf(app()).getNextStartedService());

		phone(TelephonyManager.EXTRA_STATE_OFFHOOK);
		phone(TelephonyManager.EXTRA_STATE_IDLE);
		Intent shown = shadowOf(app()).getNextStartedActivity();
		assertEquals(ShowAdsActivity.class.getName(), shown.getComponent().getClassName());
		assertEquals("101", ((Ad) shown.getParcelableExtra("ad_extra")).getId());
		// The time stored in LastAd must not change on the next call, so the ad is not shown twice
		// in that slot.
		assertEquals(12, app().getSharedPreferences("LastAd", 0).getInt("time", 0));
		// The call started a service; running it posts to the Corte path.
		runStartedService();
		assertTrue(paths().contains("/AdvSdk/Client/v1/Corte"));

		phone(TelephonyManager.EXTRA_STATE_OFFHOOK);
		phone(TelephonyManager.EXTRA_STATE_IDLE);
		assertNull(shadowOf(app()).getNextStartedActivity());
		assertEquals(12, app().getSharedPreferences("LastAd", 0).getInt("time", 0));
	}

	/**
	 * Writes raw columns through the provider, so these ads have no image or URL, only id, hour,
	 * state and type 2.
	 */
	private void storeAd(String id, String hour, String state) {
		ContentValues values = new ContentValues();
		values.put("_id", id);
		values.put("hour", hour);
		values.put("state", state);
		values.put("type", "2");
		app().getContentResolver().insert(AdvDataContract.AdContract.COLUMNS_URI, values);
	}

	@Test
	public void bootRearmsTheDailySyncAndThePushesStillAhead() {
		// With the clock at 10, ad 201 at 23 is ahead and unseen, 202 at 9 has passed and 203 has
		// state 3, so only 201 gets a push alarm.
		storeAd("201", "23", null);
		storeAd("202", "9", null);
		storeAd("203", "23", "3");
		app().getSharedPreferences("adv_preferences", 0).edit().putBoolean("alarm_sync", true).commit();
		Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);

		// Without an account the boot broadcast arms no alarm at all.
		broadcast(boot);
		assertTrue(alarms(DailySyncReceiver.class).isEmpty());
		assertTrue(alarms(PushReceiver.class).isEmpty());

		// With the account saved, boot arms one daily-sync alarm and one push alarm.
		saveAccount();
		broadcast(boot);
		assertEquals(1, alarms(DailySyncReceiver.class).size());
		assertEquals(1, alarms(PushReceiver.class).size());
		assertEquals("201", ((Ad) fires(alarms(PushReceiver.class).get(0)).getParcelableExtra("ad_extra")).getId());
	}

	@Test
	public void storedAdsListWithTheirImages() {
		new Ad("101", "10", "www.example.com", null, images + "101.png", null, null, "1").save();
		new Ad("102", "23", null, "5551234", images + "102.png", null, null, "2").save();

		// getAds lists the stored ads, here in the order saved.
		List<Ad> ads = new AdsIntegration().getAds(app());
		assertEquals(Arrays.asList("101", "102"), storedAds());
		for (Ad ad : ads) {
			// The test writes no file itself, so it expects each save to have stored the image in
			// the files directory under the ad's id.
			File image = new AdsIntegration().getImageFile(ad);
			assertEquals(new File(app().getFilesDir(), ad.getId()), image);
			assertTrue(image.exists());
		}
	}
}
