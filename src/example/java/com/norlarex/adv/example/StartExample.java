package com.norlarex.adv.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.dorrador.sdk.Services;
import com.norlarex.adv.ADVApplication;
import com.norlarex.adv.entities.Usuario;
import com.norlarex.adv.integration.ExtraIntegration;
import com.norlarex.adv.integration.RegistrarIntegration;
import com.norlarex.adv.storage.AdvDataContract;

import java.io.File;
import java.util.Date;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import standin.AdServerStandIn;

/**
 * The start: Robolectric hosts the SDK as a device would, creating ADVApplication and its
 * components from the manifest, and this example does the embedding app's part from an Activity
 * of its own. Options: -Dkey, -DcloseDelay, -Ddata, -DappCode.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

	/** The embedding app's screen. */
	public static class HostActivity extends Activity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Without -D options the key is DEMO-KEY and the close delay 5; a closeDelay that is
			// not a number makes parseInt throw, so the activity fails to create.
			new RegistrarIntegration().registrar(this, System.getProperty("key", "DEMO-KEY"),
					Integer.parseInt(System.getProperty("closeDelay", "5")));
			new ExtraIntegration().setExtra(System.getProperty("data", "plan=demo"));
			Services.Convert(this, System.getProperty("appCode", "demo-app"));
		}
	}

	@Test
	public void start() throws Exception {
		AdServerStandIn standIn = new AdServerStandIn(Integer.getInteger("standin.port"), new File("stubs/ads.json")).start();
		try {
			ADVApplication app = ADVApplication.APPLICATION;
			// The device's part: its id, which the registration sends.
			shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");

			// setup runs onCreate, which starts the three SDK calls; their network work runs on
			// AsyncTask threads.
			Robolectric.buildActivity(HostActivity.class).setup();
			// The runnable is queued on the serial executor behind those tasks, so the latch
			// counts down only after they finish; await has no timeout here, so a task that never
			// ends stops the run.
			CountDownLatch done = new CountDownLatch(1);
			AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
			done.await();
			// Idling the main looper then runs the results the tasks posted back, such as
			// onPostExecute.
			shadowOf(Looper.getMainLooper()).idle();

			Cursor accounts = app.getContentResolver().query(AdvDataContract.AccountContract.COLUMNS_URI, null, null, null, null);
			// Usuario is read only when the account table has a row; with none, "none" is printed.
			if (accounts.getCount() > 0) {
				Usuario account = new Usuario(accounts);
				System.out.println("account: id " + account.getId() + ", ani " + account.getAni() + ", state " + account.getState());
			} else {
				System.out.println("account: none");
			}
			accounts.close();
			System.out.println("registered: " + new RegistrarIntegration().isRegistered() + ", uuid " + app.getUuid()
					+ ", close delay " + app.getCloseDelay());
			for (ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
				// interval is in milliseconds and is cut by integer division, so a daily alarm
				// prints 24 h and a fifteen-minute one 0 h.
				System.out.println("alarm: " + shadowOf(alarm.operation).getSavedIntent() + " at " + new Date(alarm.triggerAtTime)
						+ ", every " + alarm.interval / 3600000 + " h");
			}
			for (AdServerStandIn.Request request : standIn.requests()) {
				System.out.println("stand-in got: " + request);
			}
		} finally {
			standIn.stop();
		}
	}
}
