/*
 * Exposes this package's permission name as a compile-time string constant.
 */
package com.norlarex.adv;

public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE="com.norlarex.adv.permission.C2D_MESSAGE";
	}
}
