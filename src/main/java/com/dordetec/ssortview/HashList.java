/*
 * Groups values under keys computed by KeySort: keyArr holds the group order and map links each
 * key to its list. Each key enters keyArr once, when its first value arrives, and every group
 * index used by the getters follows keyArr.
 */
package com.dordetec.ssortview;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * 按KEY分组的有序列表：KEY由KeySort从值取得，组按KEY的顺序排列，组内保持加入的顺序
 */
public class HashList<K, V> {
	private KeySort<K, V> keySort;
	// KEY的顺序
	private List<K> keyArr = new ArrayList<K>();
	private HashMap<K, List<V>> map = new HashMap<K, List<V>>();

	public HashList(KeySort<K, V> keySort) {
		this.keySort = keySort;
	}

	/**
	 * 加入值，放到它KEY的组里（没有该组则新建在最后）
	 */
	public void add(V value) {
		K key = keySort.getKey(value);
		List<V> list = map.get(key);
		if (list == null) {
			list = new ArrayList<V>();
			map.put(key, list);
			keyArr.add(key);
		}
		list.add(value);
	}

	/**
	 * 对KEY排序
	 */
	public void sortKeyComparator(Comparator<K> comparator) {
		// Reorders groups only; values inside a group keep insertion order. A key first seen after
		// this call is appended at the end, unsorted.
		Collections.sort(keyArr, comparator);
	}

	/**
	 * 组（KEY）的数量
	 */
	public int size() {
		return keyArr.size();
	}

	public List<V> getValueListIndex(int group) {
		// Returns the group's stored list itself, so edits to it change the group; an index
		// outside 0..size()-1 throws.
		return map.get(keyArr.get(group));
	}

	public V getValueIndex(int group, int child) {
		return getValueListIndex(group).get(child);
	}

	/**
	 * KEY所在组的位置，没有返回-1
	 */
	public int indexOfKey(K key) {
		return keyArr.indexOf(key);
	}
}
