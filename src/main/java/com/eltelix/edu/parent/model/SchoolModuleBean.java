/*
 * Holds one module of the school page: an id, a category name, icon, location, mode and category
 * id, each set and read through plain accessors. Two factory methods build placeholder modules
 * that carry only a fixed id, EMPTY_ID or NOTICE_ID, with every other field left null or 0, so for
 * these the id is the only field that marks them.
 */
package com.eltelix.edu.parent.model;

/**
 * 学校模块的数据模型
 */
public class SchoolModuleBean {
    /**
     * 空模块的id
     */
    public static final String EMPTY_ID = "empty_id";
    /**
     * 公告栏模块的id
     */
    public static final String NOTICE_ID = "notice_id";
    /**
     * Holds either a module's own id or one of the two marker constants; nothing here stops a real
     * module from using a marker value.
     */
    private String id;
    private String categoryName;
    private String categoryIcon;
    /**
     * Location and mode are plain ints with no range check, and the placeholder modules leave both
     * at 0.
     */
    private int categoryLocation;
    private int categoryMode;
    private String categoryId;


    public void setId(String id) {
        this.id = id;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public void setCategoryIcon(String categoryIcon) {
        this.categoryIcon = categoryIcon;
    }

    public void setCategoryLocation(int categoryLocation) {
        this.categoryLocation = categoryLocation;
    }

    public void setCategoryMode(int categoryMode) {
        this.categoryMode = categoryMode;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getId() {
        return id;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getCategoryIcon() {
        return categoryIcon;
    }

    public int getCategoryLocation() {
        return categoryLocation;
    }

    public int getCategoryMode() {
        return categoryMode;
    }

    public String getCategoryId() {
        return categoryId;
    }


    /**
     * 空数据的校园模块数据
     *
     * @return 返回空数据的校园模块数据
     */
    public static SchoolModuleBean getEmptyModule() {
        // A new instance is made on each call, so a caller may change the returned placeholder
        // without affecting any other.
        SchoolModuleBean schoolModuleBean = new SchoolModuleBean();
        schoolModuleBean.setId(EMPTY_ID);
        return schoolModuleBean;
    }


    /**
     * 公告栏的校园模块数据
     *
     * @return 返回公告栏的校园模块数据
     */
    public static SchoolModuleBean getNoticeModule() {
        SchoolModuleBean schoolModuleBean = new SchoolModuleBean();
        schoolModuleBean.setId(NOTICE_ID);
        return schoolModuleBean;
    }
}
