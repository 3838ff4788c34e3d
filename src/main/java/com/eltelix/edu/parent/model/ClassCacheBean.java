/*
 * Holds cached data for one class, keyed by classId, with the schedule, homeworks and notices each
 * kept as a single string; ClassCacheBeanRowMapper fills it from the cache table.
 */
package com.eltelix.edu.parent.model;

public class ClassCacheBean {
	String classId;
	String schedule;
	String homeworks;
	String notices;

	public String getClassId() {
		return classId;
	}

	public void setClassId(String classId) {
		this.classId = classId;
	}

	public String getSchedule() {
		return schedule;
	}

	public void setSchedule(String schedule) {
		this.schedule = schedule;
	}

	public String getHomeworks() {
		return homeworks;
	}

	public void setHomeworks(String homeworks) {
		this.homeworks = homeworks;
	}

	public String getNotices() {
		return notices;
	}

	public void setNotices(String notices) {
		this.notices = notices;
	}

}
