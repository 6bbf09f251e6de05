/*
 * Each setExtra call passes the string to a new ExtraTask and calls execute() on it.
 */
package com.norlarex.adv.integration;

public class ExtraIntegration {
	
	public void setExtra(String extra){
		new ExtraTask(extra).execute();
	}
}
