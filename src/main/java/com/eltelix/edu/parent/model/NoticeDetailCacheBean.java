/*
 * Serializable pair of a notice id and its detail text; this class only sets the two fields and
 * offers no getters.
 */
package com.eltelix.edu.parent.model;

import java.io.Serializable;

/**
 * 通知详情缓存
 */
public class NoticeDetailCacheBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String noticeId;
    private String detail;

    public void setNoticeId(String noticeId) {
        this.noticeId = noticeId;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }
}

