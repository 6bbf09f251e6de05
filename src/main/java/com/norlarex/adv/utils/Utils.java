/*
 * Tells whether a string is null or exactly empty; spaces count as text.
 */
package com.norlarex.adv.utils;

public class Utils {

	public static boolean isNullOrEmpty(String value) {
		return value == null || value.equals("");
	}
}
