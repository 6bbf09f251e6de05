package com.norlarex.adv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.telephony.TelephonyManager;

import com.norlarex.adv.entities.LogError;
import com.norlarex.adv.entities.Usuario;
import com.norlarex.adv.integration.DebugIntegration;
import com.norlarex.adv.integration.RegistrarIntegration;
import com.norlarex.adv.receiver.DailySyncReceiver;
import com.norlarex.adv.storage.AdvDataContract;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;

public class RegistrationTest extends AdvTestBase {

	private Activity deviceWithLocation() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		LocationManager locationManager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(-34.5);
		location.setLongitude(-58.25);
		// GPSTracker tries GPS first and stops at the first enabled provider with a known
		// position, so these values become Latitud and Longitud in the body.
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
		shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("A1000021234567");
		return activity;
	}

	private AlarmManager alarms() {
		return (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
	}

	@Test
	public void registersTheDeviceOnceAndArmsTheDailySync() throws Exception {
		Activity activity = deviceWithLocation();
		// A push id stored before registering is posted to the push path once registration
		// succeeds.
		app().setPnId("pn-7");
		RegistrarIntegration integration = new RegistrarIntegration();

		integration.registrar(activity, "KEY-1", 5);
		awaitTasks();

		// Registering also starts the push registration intent with the sender id.
		Intent register = shadowOf(app()).getNextStartedService();
		assertEquals("com.google.android.c2dm.intent.REGISTER", register.getAction());
		assertEquals("YOUR_GCM_SENDER_ID", register.getStringExtra("sender"));

		assertEquals(Arrays.asList("/AdvSdk/Client/v1/Registro", "/AdvSdk/Client/v1/push"), paths());
		JSONObject registro = new JSONObject(body("Registro"));
		assertEquals("A1000021234567", registro.getString("DeviceID"));
		assertEquals("KEY-1", registro.getString("Key"));
		assertEquals(integration.getUuid(), registro.getString("UUID"));
		assertEquals("com.norlarex.adv", registro.getString("App"));
		assertEquals(-34.5, registro.getDouble("Latitud"), 0.001);
		assertEquals(-58.25, registro.getDouble("Longitud"), 0.001);
		assertEquals("pn-7", new JSONObject(body("push")).getString("pnId"));

		Cursor account = app().getContentResolver().query(AdvDataContract.AccountContract.COLUMNS_URI, null, null, null, null);
		assertEquals("KEY-1", new Usuario(account).getAni());
		account.close();
		assertTrue(integration.isRegistered());
		assertEquals(5, app().getCloseDelay());
		// Success arms a repeating alarm for DailySyncReceiver once a day.
		ShadowAlarmManager.ScheduledAlarm daily = shadowOf(alarms()).getNextScheduledAlarm();
		assertEquals(DailySyncReceiver.class.getName(), shadowOf(daily.operation).getSavedIntent().getComponent().getClassName());
		assertEquals(AlarmManager.INTERVAL_DAY, daily.interval);

		// A second call on a registered device sends no request, yet still stores the new close
		// delay of 0.
		integration.registrar(activity, "KEY-1", 0);
		awaitTasks();
		assertEquals(2, paths().size());
		assertEquals(0, app().getCloseDelay());
	}

	@Test
	public void staysUnregisteredUntilTheRegistrationSucceeds() throws Exception {
		Activity activity = deviceWithLocation();
		RegistrarIntegration integration = new RegistrarIntegration();
		standIn.stop();

		integration.registrar(activity, "KEY-1", 5);
		awaitTasks();

		assertFalse(integration.isRegistered());
		assertTrue(shadowOf(alarms()).getScheduledAlarms().isEmpty());

		startStandIn();
		// The key with a space reaches the server, as the two Registro paths below show, yet it is
		// refused and the flag stays false.
		integration.registrar(activity, "KEY 1", 5);
		awaitTasks();
		assertFalse(integration.isRegistered());

		integration.registrar(activity, "KEY-1", 5);
		awaitTasks();
		assertEquals(Arrays.asList("/AdvSdk/Client/v1/Registro", "/AdvSdk/Client/v1/Registro"), paths());
		assertTrue(integration.isRegistered());
	}

	@Test
	public void keepsTheDebugFlagAndNumbersEachLoggedError() {
		// setDebug and getDebug must round-trip both values.
		DebugIntegration.setDebug(false);
		assertFalse(DebugIntegration.getDebug());
		DebugIntegration.setDebug(true);
		assertTrue(DebugIntegration.getDebug());

		app().LogError("Clase", "metodo", "primero");
		app().LogError("Clase", "metodo", "segundo");

		Cursor logs = app().getContentResolver().query(AdvDataContract.LogErrorContract.COLUMNS_URI, null, null, null, null);
		assertEquals(2, logs.getCount());
		logs.moveToLast();
		LogError last = new LogError(logs);
		logs.close();
		// Two logged errors give two rows, and the second has id 1.
		assertEquals("1", last.getId());
		assertEquals("segundo", last.getError());
	}
}
