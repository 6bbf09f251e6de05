/*
 * Saves, updates and deletes one instance of each stored entity through its IDatable methods,
 * reading the provider table back after each step and checking the row count and one column.
 */
package com.norlarex.adv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.database.Cursor;
import android.net.Uri;


import com.norlarex.adv.entities.Ad;
import com.norlarex.adv.entities.IDatable;
import com.norlarex.adv.entities.Interes;
import com.norlarex.adv.entities.LogError;
import com.norlarex.adv.entities.Notify;
import com.norlarex.adv.entities.Usuario;
import com.norlarex.adv.storage.AdvDataContract;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class StorageTest extends AdvTestBase {

	private String read(Uri table, String column) {
		Cursor cursor = app().getContentResolver().query(table, null, null, null, null);
		try {
			// An empty table reads as "no row", so every step can be compared as one string.
			if (!cursor.moveToFirst()) {
				return "no row";
			}
			// The result is count:value, for example 1:KEY-1 after saving the account; a null
			// column gives 1:null, which matches the Ad case where the expected value is null.
			return cursor.getCount() + ":" + cursor.getString(cursor.getColumnIndex(column));
		} finally {
			cursor.close();
		}
	}

	/**
	 * update and delete must each report exactly one row, and the table must be empty again before
	 * the next entity.
	 */
	private void roundTrip(IDatable written, Uri table, String column, String value, Runnable change, String changed) {
		written.save();
		assertEquals("1:" + value, read(table, column));
		change.run();
		assertEquals(1, written.update());
		assertEquals("1:" + changed, read(table, column));
		assertEquals(1, written.delete());
		assertEquals("no row", read(table, column));
	}

	@Test
	public void entitiesRoundTripThroughTheProviderOfTheManifestsApplication() {
		// The application Robolectric creates from the manifest must be the instance in
		// ADVApplication.APPLICATION, which every test reaches through app().
		assertSame(ADVApplication.APPLICATION, RuntimeEnvironment.getApplication());

		Usuario user = new Usuario("1", "KEY-1", "2", null, "Ana", null, "09/03/1976", "F", null, null, null, "1,6", "Activo");
		roundTrip(user, AdvDataContract.AccountContract.COLUMNS_URI, "ani", "KEY-1", () -> user.setAni("KEY-2"), "KEY-2");

		Notify notify = new Notify("0", "101", "3", "2026-12-17 10:00:00", "2026-12-17 07:00:00");
		roundTrip(notify, AdvDataContract.NotifyContract.COLUMNS_URI, "estado", "3", () -> notify.setEstado("1"), "1");

		Ad ad = new Ad("7", "9", "www.example.com", null, images + "7.png", null, null, "1");
		roundTrip(ad, AdvDataContract.AdContract.COLUMNS_URI, "state", null, () -> ad.setState("3"), "3");

		LogError log = new LogError("0", "2026-12-17 10:00:00", "Clase", "metodo", "detalle");
		roundTrip(log, AdvDataContract.LogErrorContract.COLUMNS_URI, "error", "detalle", () -> log.setError("otro"), "otro");

		Interes interes = new Interes("6", "Deportes");
		roundTrip(interes, AdvDataContract.InterestContract.COLUMNS_URI, "nombre", "Deportes", () -> interes.setNombre("Cine"), "Cine");
	}
}
