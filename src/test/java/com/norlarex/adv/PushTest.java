package com.norlarex.adv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.norlarex.adv.activities.ShowAdsActivity;
import com.norlarex.adv.activities.ShowAdsActivity2;
import com.norlarex.adv.entities.Ad;
import com.norlarex.adv.integration.DebugIntegration;
import com.plugin.gcm.PushPlugin;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class PushTest extends AdvTestBase {

	/** Plays the push service: its intent reaches AdvGCMBroadcastReceiver, then the service it names runs. */
	private void pushService(Intent intent) throws Exception {
		broadcast(intent.addCategory("com.norlarex.adv"));
		// broadcast only delivers the intent; runStartedService is what runs the started service
		// and its worker looper, so the asserts see the work done.
		runStartedService();
	}

	private void message(String json) throws Exception {
		pushService(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", json));
	}

	private void registeredWithKey() {
		saveAccount();
		// Stores the account and the app key that each message's key is compared with, and marks
		// the device registered.
		app().getSharedPreferences("adv_preferences", 0).edit().putString("appKey", "KEY-1").putBoolean("registered", true).commit();
	}

	/** Taps the notification posted under an id and gives the screen it opens. */
	private Intent notified(int id) throws Exception {
		NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(manager).getNotification("ADV", id);
		assertEquals("Nueva Publicidad", shadowOf(notification).getContentTitle());
		// Sending the content intent records the activity it starts on the application shadow,
		// which is read back as the result.
		notification.contentIntent.send();
		return shadowOf(app()).getNextStartedActivity();
	}

	@Test
	public void registrationStoresThePushIdAndPostsItOnceRegistered() throws Exception {
		pushService(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "pn-1"));
		assertEquals("pn-1", app().getPnId());
		assertTrue(paths().isEmpty());

		// Once registered, a new push id is posted to the push path with pnId in its body.
		app().getSharedPreferences("adv_preferences", 0).edit().putBoolean("registered", true).commit();
		pushService(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "pn-2"));
		assertEquals(Collections.singletonList("/AdvSdk/Client/v1/push"), paths());
		assertEquals("pn-2", new JSONObject(body("push")).getString("pnId"));

		// PushPlugin only starts service intents and nothing delivers them, so they are read back
		// from the started-service queue in the order sent.
		new PushPlugin(app()).register();
		Intent register = shadowOf(app()).getNextStartedService();
		assertEquals("com.google.android.c2dm.intent.REGISTER", register.getAction());
		assertEquals("com.google.android.gsf", register.getPackage());
		assertEquals("YOUR_GCM_SENDER_ID", register.getStringExtra("sender"));
		new PushPlugin(app()).unregister();
		assertEquals("com.google.android.c2dm.intent.UNREGISTER", shadowOf(app()).getNextStartedService().getAction());
	}

	@Test
	public void messagesRunTheirActionOnlyForThisAppsKey() throws Exception {
		registeredWithKey();
		// A message with another key still gets a Recibido receipt carrying its action number, but
		// its action does not run.
		message("{\"action\":\"2\",\"key\":\"OTHER\"}");
		assertEquals(Collections.singletonList("/AdvSdk/Client/v1/Recibido"), paths());
		assertEquals(2, new JSONObject(body("Recibido")).getInt("AccionID"));

		message("{\"action\":\"1\",\"key\":\"KEY-1\",\"adId\":\"101\"}");
		assertEquals(Arrays.asList("/AdvSdk/Client/v1/Recibido", "/AdvSdk/Client/v1/Recibido", "/AdvSdk/Client/v1/Sync",
				"/imagen/101.png", "/imagen/102.png"), paths());
		message("{\"action\":\"1\",\"key\":\"KEY-1\",\"adId\":\"102\"}");
		// A second action 1 adds just one request, six in all, so no second sync with its image
		// downloads runs.
		assertEquals(6, paths().size());
		// Each ad is notified under its own id, and tapping opens ShowAdsActivity with that ad.
		Intent opens = notified(101);
		assertEquals(ShowAdsActivity.class.getName(), opens.getComponent().getClassName());
		assertEquals("101", ((Ad) opens.getParcelableExtra("ad_extra")).getId());
		assertEquals("102", ((Ad) notified(102).getParcelableExtra("ad_extra")).getId());

		// An error logged before action 3 is uploaded in the status array of the logErrors body.
		app().LogError("Clase", "metodo", "detalle");
		message("{\"action\":\"3\",\"key\":\"KEY-1\"}");
		assertEquals("detalle", new JSONObject(body("logErrors")).getJSONArray("status").getJSONObject(0).getString("error"));

		// Action 5 sets the sync hour from "hour" and action 6 the debug flag from "debug".
		message("{\"action\":\"5\",\"key\":\"KEY-1\",\"hour\":9}");
		assertEquals(9, app().getSyncTime());
		message("{\"action\":\"6\",\"key\":\"KEY-1\",\"debug\":false}");
		assertFalse(DebugIntegration.getDebug());
	}

	@Test
	public void onDemandAdIsStoredNotifiedAndShown() throws Exception {
		registeredWithKey();
		// A fixed last sync time lets the expected click-through URL be built with formatDateQS
		// below.
		app().setLastSyncDate(1765965600000L);
		message("{\"action\":\"4\",\"key\":\"KEY-1\",\"url_imagen\":\"" + images + "ondemand.png\","
				+ "\"url_c2a\":\"https://www.example.com/c2a?f=#fechaSync#\"}");
		assertTrue(paths().contains("/imagen/ondemand.png"));
		// The on-demand ad's image is stored under file name 0, and its notification uses id 0.
		assertTrue(new File(app().getFilesDir(), "0").exists());

		Intent opens = notified(0);
		assertEquals(ShowAdsActivity2.class.getName(), opens.getComponent().getClassName());
		ShowAdsActivity2 activity = Robolectric.buildActivity(ShowAdsActivity2.class, opens).setup().get();
		// The ad layout is the first child of the content view: child 0 is the image, child 2 the
		// legal link.
		ViewGroup layout = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		ImageView image = (ImageView) layout.getChildAt(0);
		awaitImage(image);
		assertNotNull(image.getDrawable());

		layout.getChildAt(2).performClick();
		assertEquals("https://sdk.vendor.example/Legales/" + app().getUuid() + "/KEY-1", shadowOf(activity).getNextStartedActivity().getDataString());

		// Tapping the image opens the click-through URL with #fechaSync# replaced by formatDateQS
		// of the last sync time, then finishes the screen.
		image.performClick();
		assertEquals("https://www.example.com/c2a?f=" + app().formatDateQS(1765965600000L),
				shadowOf(activity).getNextStartedActivity().getDataString());
		assertTrue(activity.isFinishing());
	}
}
