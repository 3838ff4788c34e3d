/*
 * Rebuilds a chat message from one row of the message history table. Plain columns are copied into
 * a CzingMessageBean. The stored direction string becomes a flag and the stored message-type
 * string becomes a Smack Message.Type. Only when extType is non-zero are the attachment columns
 * read into a FileBean attached to the message. The mapper holds no state, so one instance can
 * serve every row of a query.
 */
package com.eltelix.edu.parent.model;

import android.database.Cursor;

import com.eltelix.edu.parent.db.DataBaseHelper;
import com.eltelix.edu.parent.db.SQLiteTemplate;

import org.jivesoftware.smack.packet.Message;

/**
 * 消息表Cloums对应bean
 */
public class CzingMessageBeanRowMapper implements SQLiteTemplate.RowMapper<CzingMessageBean> {

	@Override
	public CzingMessageBean mapRow(Cursor cursor, int index) {
		int _idIndex = cursor.getColumnIndex(DataBaseHelper.historyMsgCloums._id);
		int msgIdIndex = cursor.getColumnIndex(DataBaseHelper.historyMsgCloums.msgId);
		int fromIdIndex = cursor.getColumnIndex(DataBaseHelper.historyMsgCloums.fromId);
		int fromNickIndex = cursor.getColumnIndex(DataBaseHelper.historyMsgCloums.fromNick);
		int msgOwnerIndex = cursor.getColumnIndex(DataBaseHelper.historyMsgCloums.msgOwner);
		int msgBodyIndex = cursor.getColumnIndex(DataBaseHelper.historyMsgCloums.msgBody);
		int msgTypeIndex = cursor.getColumnIndex(DataBaseHelper.historyMsgCloums.msgType);
		int extTypeIndex = cursor.getColumnIndex(DataBaseHelper.historyMsgCloums.extType);
		int typeIndex = cursor.getColumnIndex(DataBaseHelper.historyMsgCloums.type);
		int cdateIndex = cursor.getColumnIndex(DataBaseHelper.historyMsgCloums.cdate);
		int extensionIndex = cursor.getColumnIndex(DataBaseHelper.historyMsgCloums.extension);
		int isSuccessIndex = cursor.getColumnIndex(DataBaseHelper.historyMsgCloums.isSuccess);

		String _idString = cursor.getString(_idIndex);
		String msgIdString = cursor.getString(msgIdIndex);
		String fromIdString = cursor.getString(fromIdIndex);
		String fromNickString = cursor.getString(fromNickIndex);
		String msgOwnerString = cursor.getString(msgOwnerIndex);
		String msgBodyString = cursor.getString(msgBodyIndex);
		String msgTypeString = cursor.getString(msgTypeIndex);
		// extType is read as an integer because it decides below whether the attachment columns
		// are read.
		int extTypeInt = cursor.getInt(extTypeIndex);
		String tyepString = cursor.getString(typeIndex);
		String cdateString = cursor.getString(cdateIndex);
		String extensionString = cursor.getString(extensionIndex);
		int isSuccessInt = cursor.getInt(isSuccessIndex);

		CzingMessageBean cmb = new CzingMessageBean();
		cmb.set_id(_idString);
		cmb.setMessageId(msgIdString);
		cmb.setFrom(fromIdString);
		cmb.setFromNick(fromNickString);
		// The msgOwner column feeds both the resource and the recipient, so the two always match
		// on a message loaded here.
		cmb.setResouce(msgOwnerString);
		cmb.setTo(msgOwnerString);
		cmb.setMessage(msgBodyString);
		cmb.setReceiveTime(cdateString);
		cmb.setExtType(extTypeInt);
		// Any non-zero stored value, not only 1, counts as success.
		cmb.setIsSuccess((isSuccessInt == 0) ? false : true);
		// Only the exact text "0" marks a message as sent by the local user; any other value, such
		// as "1", marks it as received.
		if (tyepString.equals("0")) {// 判断是自己发送的还是别人发送的
			cmb.setMySend(true);
		} else {
			cmb.setMySend(false);
		}
		// Matches the stored string against Smack enum constant names. For example, "groupchat"
		// becomes groupchat, while any unrecognised text falls through to normal.
		if (msgTypeString.equals(Message.Type.chat.name())) {
			cmb.setType(Message.Type.chat);
		} else if (msgTypeString.equals(Message.Type.groupchat.name())) {
			cmb.setType(Message.Type.groupchat);
		} else if (msgTypeString.equals(Message.Type.error.name())) {
			cmb.setType(Message.Type.error);
		} else {
			cmb.setType(Message.Type.normal);
		}

		cmb.setExtension(extensionString);

		// 非纯文本消息，读取附件信息
		if (extTypeInt != 0) {
			// For extType 0 these columns are never read, and the message gets no FileBean from
			// this mapper.
			int fileSizeIndex = cursor
					.getColumnIndex(DataBaseHelper.historyMsgCloums.fileSize);
			int fileNameIndex = cursor
					.getColumnIndex(DataBaseHelper.historyMsgCloums.fileName);
			int severPathIndex = cursor
					.getColumnIndex(DataBaseHelper.historyMsgCloums.severPath);
			int localPathIndex = cursor
					.getColumnIndex(DataBaseHelper.historyMsgCloums.localPath);
			int fileProgressIndex = cursor
					.getColumnIndex(DataBaseHelper.historyMsgCloums.fileProgress);
			int fileStatusIndex = cursor
					.getColumnIndex(DataBaseHelper.historyMsgCloums.fileStatus);
			int fileIdIndex = cursor.getColumnIndex(DataBaseHelper.historyMsgCloums.fileId);
			int fileMD5Index = cursor.getColumnIndex(DataBaseHelper.historyMsgCloums.fileMD5);
			int fileTypeIndex = cursor.getColumnIndex(DataBaseHelper.historyMsgCloums.fileType);
			int secondsIndex = cursor.getColumnIndex(DataBaseHelper.historyMsgCloums.seconds);		
			int isAutoIndex = cursor.getColumnIndex(DataBaseHelper.historyMsgCloums.isAuto);

			String fileSizeString = cursor.getString(fileSizeIndex);
			String fileNameString = cursor.getString(fileNameIndex);
			String severPathString = cursor.getString(severPathIndex);
			String localPathString = cursor.getString(localPathIndex);
			String fileProgressString = cursor.getString(fileProgressIndex);
			String fileStatusString = cursor.getString(fileStatusIndex);
			String fileIdString = cursor.getString(fileIdIndex);
			String fileMD5String = cursor.getString(fileMD5Index);
			// fileType and isAuto are read as integers, while seconds stays text.
			int fileTypeInt = cursor.getInt(fileTypeIndex);
			String secondsString = cursor.getString(secondsIndex);
			int isAuto   = cursor.getInt(isAutoIndex);

			FileBean fileBean = new FileBean();
			fileBean.setFileName(fileNameString);
			fileBean.setFileSize(fileSizeString);
			fileBean.setServerPath(severPathString);
			fileBean.setLocalPath(localPathString);
			// Progress and status are stored as text and parsed here, so each must hold a decimal
			// integer such as "100". Non-numeric or null text makes Integer.valueOf throw, and the
			// whole row fails to map.
			fileBean.setFileProgress(Integer.valueOf(fileProgressString));
			fileBean.setFileStatus(Integer.valueOf(fileStatusString));
			fileBean.setFileId(fileIdString);
			fileBean.setFileMD5(fileMD5String);
			fileBean.setSeconds(secondsString);
			fileBean.setFileType(fileTypeInt);
			fileBean.setIsAuto(isAuto);

			cmb.setFileBean(fileBean);
		}

		return cmb;
	}

}
