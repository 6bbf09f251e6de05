package com.norlarex.adv.utils;

import java.util.UUID;

/**
 * A new unique id, which ADVApplication.getUuid stores once as the device's UUID.
 */
public class Key {

	private final String value = UUID.randomUUID().toString();

	public String getValue() {
		return value;
	}
}
