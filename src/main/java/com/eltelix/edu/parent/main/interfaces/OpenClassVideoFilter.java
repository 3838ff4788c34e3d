package com.eltelix.edu.parent.main.interfaces;

public interface OpenClassVideoFilter {
	/**
	 * All filter values arrive as strings.
	 */
	public void filterData(String phaseId,String gradeId,String termId,String subjectId,String versionId);
}
