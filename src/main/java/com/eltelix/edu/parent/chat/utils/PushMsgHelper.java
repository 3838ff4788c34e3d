package com.eltelix.edu.parent.chat.utils;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.eltelix.edu.parent.R;

public class PushMsgHelper {

    public static final String TYPE = "type";
    public static final String MSG_NEW_FRIEND = "msg_new_friend";

    public static final String ADMIN = "admin";
    public static final String HOMEWORK_NOTICE = "push_msg_homework";
    public static final String CLASS_NOTICE = "push_msg_class_notice";
    public static final String SCHOOL_NOTICE = "push_msg_school_notice";
    public static final String ATTENDANCE_NOTICE = "push_msg_attendance";
    public static final String PERFORMANCE_NOTICE = "push_msg_achievement";
    public static final String LEAVE_NOTICE = "push_msg_leave";
    public static final String CMS = "push_msg_cms";

    public enum MsgType {
        DEFAULT(ADMIN, "系统通知", R.drawable.msg_tongzhi),
        MSG_NEW_FRIEND(PushMsgHelper.MSG_NEW_FRIEND, "新朋友", R.drawable.msg_newfriend),
        HOMEWORK_NOTICE("push_msg_homework", "作业通知", R.drawable.ic_msg_homework_notice),
        CLASS_NOTICE("push_msg_class_notice", "班级通知", R.drawable.ic_msg_class_notice),
        SCHOOL_NOTICE("push_msg_school_notice", "学校通知", R.drawable.ic_msg_school_notice),
        PERFORMANCE_NOTICE("push_msg_achievement", "成绩通知", R.drawable.ic_msg_achivement_notice),
        ATTENDANCE_NOTICE("push_msg_attendance", "考勤通知", R.drawable.ic_msg_attendence_notice),
        LEAVE_NOTICE("push_msg_leave", "请假通知", R.drawable.icon_ask_for_leave),
        CMS("12","最新新闻", R.drawable.ic_msg_news_notice);

        private String title, value;
        private int icon;

        MsgType(String value, String title, int icon) {
            this.value = value;
            this.title = title;
            this.icon = icon;
        }

        public String getValue() {
            return value;
        }

        public String getTitle() {
            return title;
        }

        public int getIcon() {
            return icon;
        }

        public static MsgType of(String value) {
            for (MsgType type : values()) {
                if (type.value.equals(value)) {
                    return type;
                }
            }
            return DEFAULT;
        }

        public static boolean contains(String value) {
            boolean contains = false;
            for (MsgType type : values()) {
                if (type.value.equals(value)) {
                    contains = true;
                    break;
                }
            }
            return contains;
        }
    }

    public static void showNewFriends2ConversationList(String msg) {
        show2ConversationList(msg, MSG_NEW_FRIEND);
    }

    public static void show2ConversationList(final String msg, final String type) {
        EMMessage message = EMMessage.createTxtSendMessage(msg, getAccount(type));
        message.setAttribute(TYPE, type);
        message.setUnread(true);
        message.setDirection(EMMessage.Direct.RECEIVE);
        EMConversation conversation = EMClient.getInstance().chatManager().getConversation(getAccount(type), EMConversation.EMConversationType.Chat, true);

        conversation.appendMessage(message);
    }

    /**
     * 将推送消息的 type 映射为展示该消息的会话账号
     */
    private static String getAccount(String type) {
        String account;
        switch (type) {
            case "0":
            case "5":
            case "6":
            case "11":
                account = HOMEWORK_NOTICE;
                break;
            case "1":
            case "13":
                account = CLASS_NOTICE;
                break;
            case "2":
                account = SCHOOL_NOTICE;
                break;
            case "3":
                account = PERFORMANCE_NOTICE;
                break;
            case "4":
                account = ATTENDANCE_NOTICE;
                break;
            case "7":
                account = LEAVE_NOTICE;
                break;
            case "12":
                account = CMS;
                break;
            case "msg_new_friend":
                account = "msg_new_friend";
                break;
            default:
                account = ADMIN;
                break;
        }
        return account;
    }
}
