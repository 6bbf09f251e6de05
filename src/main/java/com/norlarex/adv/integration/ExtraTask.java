package com.norlarex.adv.integration;

import android.os.AsyncTask;

import com.norlarex.adv.ADVApplication;
import com.norlarex.adv.connection.Syncronizer;

/**
 * Posts the extra data with Syncronizer.doExtra off the main thread.
 */
public class ExtraTask extends AsyncTask<Void, Void, Boolean> {

	private String extra;

	public ExtraTask(String extra) {
		this.extra = extra;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		Syncronizer sync = new Syncronizer(ADVApplication.APPLICATION);
		return sync.doExtra(extra);
	}
}
