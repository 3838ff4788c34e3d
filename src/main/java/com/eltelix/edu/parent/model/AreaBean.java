package com.eltelix.edu.parent.model;

/**
 * 地区（级联菜单 CascadingMenuViewOnSelectListener 的选中项）
 */
public class AreaBean {
}
