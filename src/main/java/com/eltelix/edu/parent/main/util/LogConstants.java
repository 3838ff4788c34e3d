/*
 * Holds compile-time flags enabling debug, error and info logging, all true.
 */
package com.eltelix.edu.parent.main.util;

public class LogConstants {
	
	public static final boolean LOG_DEBUG = true;
	public static final boolean LOG_ERROR = true;
	public static final boolean LOG_INFO = true;
}
