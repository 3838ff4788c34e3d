package com.eltelix.edu.parent.main.interfaces;

public interface OpenClassVideoFilter {
	/**
	 * All filter values arrive as strings, including ids, durations and dates.
	 */
	public void filterData(String classType,String gradeId,String subId,String videoTime,String viewMiniDate);
}
