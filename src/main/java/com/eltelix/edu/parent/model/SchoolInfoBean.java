/*
 * Serializable cache of one school's texts, keyed by schoolId: introduction, dynamics, education
 * affairs and notices. Every field is set through a setter, and none has a getter in this class.
 */
package com.eltelix.edu.parent.model;

import java.io.Serializable;

/**
 * 学校信息缓存
 */
public class SchoolInfoBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String schoolId;
    private String introduce;
    private String dynamics;
    private String educationAffairs;
    private String notices;

    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }

    public void setDynamics(String dynamics) {
        this.dynamics = dynamics;
    }

    public void setEducationAffairs(String educationAffairs) {
        this.educationAffairs = educationAffairs;
    }

    public void setNotices(String notices) {
        this.notices = notices;
    }
}

