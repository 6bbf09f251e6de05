package com.norlarex.adv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.ImageView;

import com.norlarex.adv.entities.Usuario;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import standin.AdServerStandIn;

/**
 * Runs each test with the ad-server stand-in on the port the build points the SDK at, and with
 * the local clock at 10 o'clock, so that the stand-in's 23 o'clock ad is still ahead.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AdvTestBase {

	/** Where the stand-in serves ad images. */
	protected final String images = "http://127.0.0.1:" + Integer.getInteger("standin.port") + "/imagen/";

	protected AdServerStandIn standIn;
	private TimeZone timeZone;

	@Before
	public void setUp() throws IOException {
		timeZone = TimeZone.getDefault();
		int utcHour = (int) (System.currentTimeMillis() / 3600000L % 24);
		int offset = (10 - utcHour + 36) % 24 - 12;
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)));
		startStandIn();
	}

	protected void startStandIn() throws IOException {
		standIn = new AdServerStandIn(Integer.getInteger("standin.port"), new File("stubs/ads.json")).start();
	}

	@After
	public void tearDown() {
		standIn.stop();
		TimeZone.setDefault(timeZone);
	}

	protected ADVApplication app() {
		return ADVApplication.APPLICATION;
	}

	/** The account that registration stores. */
	protected void saveAccount() {
		new Usuario("1", "KEY-1", "1", null, null, null, null, null, null, null, null, null, "Activo").save();
	}

	/** Lets Picasso deliver the image it loads into view. */
	protected void awaitImage(ImageView view) throws InterruptedException {
		for (int i = 0; i < 100 && view.getDrawable() == null; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(10);
		}
	}

	/** The paths of the requests the stand-in got, in order. */
	protected List<String> paths() {
		List<String> paths = new ArrayList<String>();
		for (AdServerStandIn.Request request : standIn.requests()) {
			paths.add(request.path);
		}
		return paths;
	}

	/** The body of the last request to a path ending in name. */
	protected String body(String name) {
		String body = null;
		for (AdServerStandIn.Request request : standIn.requests()) {
			if (request.path.endsWith("/" + name)) {
				body = request.body;
			}
		}
		return body;
	}

	/** Waits for the AsyncTasks started so far, then lets the main thread run their results. */
	protected void awaitTasks() throws InterruptedException {
		final CountDownLatch done = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		done.await(30, TimeUnit.SECONDS);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Delivers a broadcast the way the system does, to the manifest's receivers. */
	protected void broadcast(Intent intent) {
		app().sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Does the system's part for the service the code started last: runs it with that intent. */
	@SuppressWarnings("unchecked")
	protected void runStartedService() throws Exception {
		Intent intent = shadowOf(app()).getNextStartedService();
		Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
		Service service = Robolectric.buildService(type, intent).create().startCommand(0, 1).get();
		Looper worker = ReflectionHelpers.getField(service, "mServiceLooper");
		shadowOf(worker).idle();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
