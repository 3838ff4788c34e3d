/*
 * Orders group letters case-insensitively with "#" after every other string; equal strings return
 * 0 first, so "#" against "#" is 0.
 */
package com.dordetec.ssortview;

import java.util.Comparator;

/**
 * 分组字母的比较器：A-Z，"#"排在最后
 */
public class LanguageComparator_CN implements Comparator<String> {
	@Override
	public int compare(String ostr1, String ostr2) {
		if (ostr1.equals(ostr2)) {
			return 0;
		}
		if ("#".equals(ostr1)) {
			return 1;
		}
		if ("#".equals(ostr2)) {
			return -1;
		}
		return ostr1.compareToIgnoreCase(ostr2);
	}
}
