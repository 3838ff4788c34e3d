/*
 * Immutable pair of an emoji image resource id and its text code; the delete key uses an empty
 * code.
 */
package com.eltelix.edu.parent.im.face;

/**
 * 一个表情：图片资源id和文字代码（如"[微笑]"）
 */
public class EmotionBean {
	private int id;
	private String character;

	public EmotionBean(int id, String character) {
		this.id = id;
		this.character = character;
	}

	public int getId() {
		return id;
	}

	public String getCharacter() {
		return character;
	}
}
