/*
 * Serializable record of one group, with every field a String that has a getter and setter.
 * Without an equals override, two beans for the same id are different objects to lists and sets.
 */
package com.eltelix.edu.parent.model;

import java.io.Serializable;

/**
 * 群组（班级群、兴趣群）
 */
public class GroupsBean implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The identifier is a String, and nothing here enforces uniqueness or a non-null value.
     */
    private String id;
    private String name;
    private String logo;
    private String intro;
    private String schoolName;
    private String location;
    /**
     * The creation time is kept as raw text, and no format is checked here.
     */
    private String ctime;
    /**
     * A String, so a count must be parsed before comparing or adding; in lexical order "10" comes
     * before "9".
     */
    private String memberCount;
    private String type;
    private String statue;
    private String tag;
    private String createName;
    private String style;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getCtime() {
        return ctime;
    }

    public void setCtime(String ctime) {
        this.ctime = ctime;
    }

    public String getMemberCount() {
        return memberCount;
    }

    public void setMemberCount(String memberCount) {
        this.memberCount = memberCount;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getStatue() {
        return statue;
    }

    public void setStatue(String statue) {
        this.statue = statue;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getCreateName() {
        return createName;
    }

    public void setCreateName(String createName) {
        this.createName = createName;
    }

    public String getStyle() {
        return style;
    }

    public void setStyle(String style) {
        this.style = style;
    }
}

