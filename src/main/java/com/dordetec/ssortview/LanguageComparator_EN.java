/*
 * Orders strings alphabetically, ignoring letter case.
 */
package com.dordetec.ssortview;

import java.util.Comparator;

public class LanguageComparator_EN implements Comparator<String> {
	@Override
	public int compare(String ostr1, String ostr2) {
		return ostr1.compareToIgnoreCase(ostr2);
	}
}
