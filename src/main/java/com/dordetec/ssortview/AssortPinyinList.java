/*
 * Files members under an upper-case initial: the hash list's key function reads each member's real
 * name, and getFirstChar maps its first character to a capital letter or "#".
 */
package com.dordetec.ssortview;

import com.eltelix.edu.parent.model.MemberBean;

import net.sourceforge.pinyin4j.PinyinHelper;

/**
 * 中文汉字按拼音分类的工具类 汉字按照拼音模式区分的数据结构,分成# A B ... Z ?
 */
public class AssortPinyinList {
	// 数据结构HashList
	private HashList<String,MemberBean> hashList;
	
	public AssortPinyinList(){
		hashList = new HashList<String,MemberBean>(new KeySort<String,MemberBean>() {

			@Override
			public String getKey(MemberBean value) {
				return getFirstChar(value.getRealName());
			}
		});
	}

	/**
	 * 获取string的首字母
	 */
	public String getFirstChar(String value) {
		// Throws on an empty string, so callers must pass a non-empty name.
		char c = value.charAt(0);

		String[] print = PinyinHelper.toHanyuPinyinStringArray(c);
		String s = null;
		if(print == null){
			if (c >= 'a' && c <= 'z') {
				c += ('A' - 'a'); // 变大写
			}
			if (c>='A'&&c<='Z') {
				s = String.valueOf(c);
			}else {
				s = "#";
			}
		}else {
			// A Chinese character's first pinyin reading begins with a lower-case letter;
			// subtracting 32 capitalises it, so a reading starting with 'z' gives "Z".
			s = String.valueOf((char)(print[0].charAt(0) - 32));
		}
		
		if(s==null){
			s = "?";
		}
		
		return s;
	}
	
	public HashList<String,MemberBean> getHashList() {
		return hashList;
	}
	
	
}
