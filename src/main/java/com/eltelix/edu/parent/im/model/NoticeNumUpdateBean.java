/*
 * Mutable holder for six per-category unread notice counts, each read and written through its own
 * getter and setter with no other logic; since the fields are ints, an unset count stays 0.
 */
package com.eltelix.edu.parent.im.model;

public class NoticeNumUpdateBean {

	/**
	 * Fields are package-private, so classes in this package can change them without going through
	 * the setters.
	 */
	int newsNoticeNum;
	int ShcoolNoticeNum;
	int classNoticeNum;
	int homeWorkNoticeNum;
	int achievementNoticeNum;
	int attendenceNoticeNum;

	public int getNewsNoticeNum() {
		return newsNoticeNum;
	}

	public void setNewsNoticeNum(int newsNoticeNum) {
		this.newsNoticeNum = newsNoticeNum;
	}

	public int getShcoolNoticeNum() {
		return ShcoolNoticeNum;
	}

	public void setShcoolNoticeNum(int shcoolNoticeNum) {
		ShcoolNoticeNum = shcoolNoticeNum;
	}

	public int getClassNoticeNum() {
		return classNoticeNum;
	}

	public void setClassNoticeNum(int classNoticeNum) {
		this.classNoticeNum = classNoticeNum;
	}

	public int getHomeWorkNoticeNum() {
		return homeWorkNoticeNum;
	}

	public void setHomeWorkNoticeNum(int homeWorkNoticeNum) {
		this.homeWorkNoticeNum = homeWorkNoticeNum;
	}

	public int getAchievementNoticeNum() {
		return achievementNoticeNum;
	}

	public void setAchievementNoticeNum(int achievementNoticeNum) {
		this.achievementNoticeNum = achievementNoticeNum;
	}

	public int getAttendenceNoticeNum() {
		return attendenceNoticeNum;
	}

	public void setAttendenceNoticeNum(int attendenceNoticeNum) {
		this.attendenceNoticeNum = attendenceNoticeNum;
	}

	

}
