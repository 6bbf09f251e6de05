/*
 * Checks that ExtraIntegration.setExtra posts exactly one request to the Extra path, whose JSON
 * carries the device UUID and the given data; awaitTasks lets the background post finish before
 * the asserts.
 */
package com.norlarex.adv;

import static org.junit.Assert.assertEquals;

import com.norlarex.adv.integration.ExtraIntegration;

import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;

public class ExtraIntegrationTest extends AdvTestBase {

	@Test
	public void postsTheExtraDataWithTheDevicesUuid() throws Exception {
		new ExtraIntegration().setExtra("plan=gold");
		awaitTasks();

		assertEquals(Collections.singletonList("/AdvSdk/Client/v1/Extra"), paths());
		JSONObject extra = new JSONObject(body("Extra"));
		assertEquals(app().getUuid(), extra.getString("UUID"));
		assertEquals("plan=gold", extra.getString("Datos"));
	}
}
