/*
 * Names, as one enum, the commands passed between the IM layer and the screens over EventBus. Each
 * constant is a bare tag with no fields, so a receiver acts on the name alone, and renaming one
 * breaks every poster and subscriber that refers to it.
 */
package com.eltelix.edu.parent.constants;

/**
 * IM 与界面之间经 EventBus 传递的命令
 */
public class ImCommonConstants {

    public enum IM_COMMANDS {
        LOGIN, // 登录 XMPP
        UPDATECONTRACT, // 重新读取联系人
        CONTRACT_GET,
        CONTRACT_FRIENDS_GET,
        CONTRACT_UPDATE_UI,
        UPDATERECENTMESSAGE_RESULT,
        UPDATENEWFRIEND,
        UPDATENOTICE,
        GROUP_ADD_SUCCESS,
        GROUP_ADD_FAIL,
        GROUP_DELETE_SUCCESS,
        GROUP_DELETE_FAIL,
        DELETE_USER_FROM_GROUP_SUCCESS,
        DELETE_USER_FROM_GROUP_FAIL,
        CONNECTIONSUCCESS,
        CONNECTIONCLOSED,
        CONNECTIONCONFLICT,
        CHAT_MESSAGE_RESULT,
        UPDATE_CHILDREN_RESULT,
        UPDATE_CHILDREN_WEB,
        UPDATE_HOMEWORK_DETAIL,
        UPDATE_MY_INFO
    }
}
