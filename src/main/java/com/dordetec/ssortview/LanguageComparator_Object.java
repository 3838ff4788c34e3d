/*
 * Sorts members by a pinyin spelling built from the real name, or from getuName when
 * StringUtils.isEmptyAddNull flags the real name. The spelling is rebuilt on every comparison.
 */
package com.dordetec.ssortview;

import com.eltelix.edu.parent.main.util.StringUtils;
import com.eltelix.edu.parent.model.MemberBean;

import net.sourceforge.pinyin4j.PinyinHelper;

import java.util.Comparator;

/**
 * 组员的比较器：按姓名（没有真实姓名时用昵称）的拼音排序，汉字取第一个读音
 */
public class LanguageComparator_Object implements Comparator<MemberBean> {
	@Override
	public int compare(MemberBean o1, MemberBean o2) {
		return toPinyin(o1).compareTo(toPinyin(o2));
	}

	private String toPinyin(MemberBean bean) {
		String name = StringUtils.isEmptyAddNull(bean.getRealName()) ? bean.getuName() : bean.getRealName();
		StringBuilder sb = new StringBuilder();
		if (name != null) {
			for (int i = 0; i < name.length(); i++) {
				char c = name.charAt(i);
				// pinyin4j returns null for characters with no reading, such as Latin letters or
				// digits, which are kept lowercased. A null name yields an empty string, which
				// sorts first.
				String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(c);
				sb.append(pinyin == null ? String.valueOf(Character.toLowerCase(c)) : pinyin[0]);
			}
		}
		return sb.toString();
	}
}
