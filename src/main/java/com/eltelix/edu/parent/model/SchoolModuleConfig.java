/*
 * Gson fills both fields by reflection. When the response has no data field, getData returns null
 * rather than an empty list.
 */
package com.eltelix.edu.parent.model;

import java.util.List;

/**
 * 学校模块配置（Gson 解析 SCHOOL_MODULE_CONFIG 的返回）
 */
public class SchoolModuleConfig {

    private int applicationCode;
    private List<SchoolModuleBean> data;

    public int getApplicationCode() {
        return applicationCode;
    }

    public List<SchoolModuleBean> getData() {
        return data;
    }
}
