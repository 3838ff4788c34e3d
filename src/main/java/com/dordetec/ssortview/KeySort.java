package com.dordetec.ssortview;

/**
 * 用于对泛型的KEY值,进行重新设定 主要用于HashList的KEY的重新设置
 */
public interface KeySort<K,V> {
	
	/**
	 * 取得KEY值
	 */
	public K getKey(V value);

}
