package com.eltelix.edu.parent.model;

/**
 * 消息结果事件：ChatActivity 收到后重读消息列表
 */
public class MessageResultBean {
}
