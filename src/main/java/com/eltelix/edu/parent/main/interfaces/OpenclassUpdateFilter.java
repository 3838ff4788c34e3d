/*
 * Callback interface that receives a grade id, a section name and subjects, all as strings.
 */
package com.eltelix.edu.parent.main.interfaces;

public interface OpenclassUpdateFilter {
	public void updateData(String gradeId,String sectionName,String subjects);
}
