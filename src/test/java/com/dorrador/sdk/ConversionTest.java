package com.dorrador.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.norlarex.adv.AdvTestBase;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ConversionTest extends AdvTestBase {

	private boolean informed(Context context) {
		return context.getSharedPreferences("informed", Context.MODE_PRIVATE).getBoolean("informed", false);
	}

	@Test
	public void convertConfirmsTheAppOnceWithItsUserAgent() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		standIn.stop();
		Services.Convert(activity, "app-42");
		assertFalse(informed(activity));

		startStandIn();
		Services.Convert(activity, "app-42");
		assertTrue(informed(activity));
		assertEquals(1, paths().size());
		String path = paths().get(0);
		assertTrue(path, path.startsWith("/wss2s.asmx/ConfirmApp2?app_id=app-42&userAgent="));
		assertTrue(path, path.length() > "/wss2s.asmx/ConfirmApp2?app_id=app-42&userAgent=".length());

		// Once informed, a third call sends nothing; the request count stays at one.
		Services.Convert(activity, "app-42");
		assertEquals(1, paths().size());
	}

	@Test
	public void syncS2SConfirmsTheTransaction() {
		Context context = app();
		// Return codes as asserted: 2 for an empty transaction id, 0 when confirmed, 1 when the
		// server cannot be reached.
		assertEquals(2, Syncronizer.syncS2S(context, ""));
		assertEquals(0, Syncronizer.syncS2S(context, "trx-9"));
		assertEquals(Collections.singletonList("/wss2s.asmx/ConfirmS2S?trx_id=trx-9"), paths());

		standIn.stop();
		assertEquals(1, Syncronizer.syncS2S(context, "trx-9"));
	}
}
