package com.norlarex.adv.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class FormatSupport {

	/**
	 * Today as day/month/year, e.g. "09/03/1976".
	 */
	public static String getLatinDate() {
		return new SimpleDateFormat("dd/MM/yyyy").format(new Date());
	}

	/**
	 * The time of day, e.g. "14:05:09".
	 */
	public static String getTime() {
		return new SimpleDateFormat("HH:mm:ss").format(new Date());
	}
}
