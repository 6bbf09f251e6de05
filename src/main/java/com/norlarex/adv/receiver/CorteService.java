package com.norlarex.adv.receiver;

import android.app.IntentService;
import android.content.Intent;

import com.norlarex.adv.connection.Syncronizer;

/**
 * Started by CallListener after each call end. It runs Syncronizer.corte() on a worker thread and
 * stops itself when done. NAME only labels that thread.
 */
public class CorteService extends IntentService {

	private static final String NAME = DailySyncService.class.getName();

	/**
	 * Because this class is abstract, an explicit default constructor must be
	 * defined and must, in turn, call super(String) with a name for the worker
	 * thread.
	 */
	public CorteService() {
		super(NAME);
	}

	/**
	 * The IntentService calls this method from the default worker thread with
	 * the intent that started the service. When this method returns,
	 * IntentService stops the service, as appropriate.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		Syncronizer sync = new Syncronizer(getApplicationContext());
		sync.corte();
	}
}
