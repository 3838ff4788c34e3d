/*
 * Holds the app's push-message permission name as a nested string constant.
 */
package com.eltelix.edu.parent;

public final class Manifest {
	public static final class permission {
		/**
		 * 极光推送权限
		 **/
		public static final String JPUSH_MESSAGE = "com.eltelix.edu.mianyangparent.permission.JPUSH_MESSAGE";
	}
}
