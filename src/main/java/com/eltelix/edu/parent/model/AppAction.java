/*
 * Defines the fixed set of actions shown in the app. Each action pairs a numeric id with a string
 * resource for its title, a drawable for its icon and a service name that may be empty.
 * getActionByValue maps a stored id back to its constant. serviceStr gathers the non-empty service
 * names into one comma-separated string.
 */
package com.eltelix.edu.parent.model;

import android.text.TextUtils;

import com.eltelix.edu.parent.R;

/**
 * Ids run from 1 to 29 with no repeats, so each id picks out exactly one constant. Keep new ids
 * unique, because getActionByValue returns only the first match.
 */
public enum AppAction {
	TOOLS(1, R.string.action_tools, R.drawable.ic_tools, ""),
	BAIDU_FANYI(2, R.string.action_baidu, R.drawable.ic_baidufanyi, ""),
	CALCULATOR(3, R.string.action_calculator, R.drawable.ic_calculator, ""),
	YIQISHOW(4, R.string.action_yqshow, R.drawable.ic_yiqishow, ""),
	RESOURCE(5, R.string.space_resource, R.drawable.ic_resource, "m_resource"),
	LOCAL_RESOURCE(6, R.string.space_schoolResource, R.drawable.ic_local_resource, ""),
	CLASS_NOTICE(7, R.string.space_classNotice, R.drawable.ic_class_notice, "m_class_notice"),
	CLASS_SCHEDULE(8, R.string.space_classSchedule, R.drawable.ic_schedule, "m_schedule"),
	HOMEWORK(9, R.string.space_homeWork, R.drawable.ic_homework_notice, "m_homework"),
	ACHEIEVEMENT(10, R.string.space_achievement, R.drawable.ic_achievement_analyze, "m_score_notice"),
	ATTENDANCE(11, R.string.space_attendance, R.drawable.ic_attendance_notice, "m_attendance_notice"),
	LOCATION(12, R.string.space_weizhi, R.drawable.ic_location, "m_location"),
	CLASS_SPACE(13, R.string.space_classSpace, R.drawable.space_icon_classspace, "m_class"),
	WEIKE(14, R.string.space_weikeres, R.drawable.space_icon_weike, "m_weike"),
	WEIBO(15, R.string.space_weibo, R.drawable.space_weibo_selector, "m_weiko"),
	SCHOOL_VIEW(16, R.string.school_view, R.drawable.ic_school_view, ""),
	SCHOOL_LANDSCAPE(17, R.string.school_landscape, R.drawable.ic_beautiful_school, ""),
    EDU_PLATFORM(18, R.string.education_platform, R.drawable.ic_education_platform, ""),
    MORAL_EDU_PLATFORM(19, R.string.moral_education_platform, R.drawable.ic_moral_education_platform, ""),
    PARTY_MEMBER(20, R.string.party_member_platform, R.drawable.ic_party_member_platform, ""),
    COMMUNTST_YOUTH_LEAGUE(21, R.string.communist_youth_league_platform, R.drawable.ic_communist_youth_league_platform, ""),
    YOUNGPIONEERS(22,R.string.young_pioneers_platform,R.drawable.ic_young_pioneers_platform,""),
    GAS_STATION(23,R.string.gas_station,R.drawable.ic_gas_station,""),
    NOTICE_PLATFORM(24,R.string.notice_platform,R.drawable.ic_school_notice,""),
    QUESTIONNAIRE(25,R.string.questionnaire,R.drawable.ic_questionnaire,""),
    CONTENT_MANAGER(26,R.string.content_manager,R.drawable.ic_content_manager,""),
    ONLINE_LEARNING(27,R.string.online_learning,R.drawable.ic_online_learning,""),
	/**
	 * EMPTY uses 0 in place of both the title and the icon resource ids.
	 */
	EMPTY(28,0,0,""),
	ASK_FOR_LEAVE(29,R.string.ask_for_leave,R.drawable.icon_ask_for_leave,"")
    ;

	/**
	 * @属性value 动作唯一标识
	 * @属性title 动作标题
	 * @属性icon  动作图标
	 * @属性serviceName  动作所对应的接口名称
	 */
	private int value;
	private int title;
	private int icon;

	/**
	 * Empty for actions with no backing service, and serviceStr skips those.
	 */
	private String serviceName;


	private AppAction(int value, int title, int icon,String serviceName) {
		this.value = value;
		this.title = title;
		this.icon = icon;
		this.serviceName = serviceName;
	}

	public int getValue() {
		return value;
	}

	public int getTitle() {
		return title;
	}

	public int getIcon() {
		return icon;
	}

	public String getServiceName() {
		return serviceName;
	}

	/**
	 * Scans values() in declaration order and returns the constant whose id equals val. An id with
	 * no match, such as 0 or 30, yields null, so callers need a null check.
	 */
	public static AppAction getActionByValue(int val) {
		for (AppAction p : values()) {
			if (p.getValue() == val) {
				return p;
			}
		}
		return null;
	}

	public static String serviceStr(){
		StringBuffer sbuffer = new StringBuffer();
		for (AppAction p : values()){
			if(!TextUtils.isEmpty(p.getServiceName())){
				sbuffer.append(p.getServiceName());
				sbuffer.append(",");
			}
		}
		// Drops the comma left after the last name, so the ten named entries give
		// "m_resource,m_class_notice,...,m_weiko". This step needs at least one non-empty service
		// name, since an empty buffer has no last character to delete.
		sbuffer.deleteCharAt(sbuffer.length()-1);
		return sbuffer.toString();
	}
}
