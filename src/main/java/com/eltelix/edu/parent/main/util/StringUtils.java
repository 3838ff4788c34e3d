/*
 * Null-or-empty string checks; isEmptyAddNull also counts the literal text "null", in any letter
 * case, as empty.
 */
package com.eltelix.edu.parent.main.util;

/**
 * 类描述：工具
 */
public class StringUtils {

	public static boolean isEmpty(String paramString) {
		if (paramString == null || paramString.equals("")) {
			return true;
		}
		return false;
	}

	public static boolean isEmptyAddNull(String paramString) {
		if (paramString == null || paramString.equals("")
				|| paramString.equalsIgnoreCase("null")) {
			return true;
		}
		return false;
	}

}
