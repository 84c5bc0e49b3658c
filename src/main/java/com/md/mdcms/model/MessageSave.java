package com.md.mdcms.model;

import com.md.mdcms.DateTimeUtil;
import com.md.mdcms.MdConstants;
import com.md.mdcms.controller.ConnectionController;

import java.util.Date;

import org.eclipse.core.runtime.MultiStatus;

/**
 * One message-log entry, timestamped when it is created; createLogMessage gives it as a single
 * semicolon-separated line.
 */
public class MessageSave implements MdConstants {


	private Integer  sessionId;      // nr of running session
	private int      msgLevel;
	private String   msgString;
	private String   dateStringIntern;
	private String   timeStringIntern;
	private Date     date;
	private String   dateTimeStringExtern;
	private String   nickname;

	public MessageSave() {
	}

	/**
	 * creates a messageObject using the date and time
	 *
	 * @param sessionId
	 * @param msgLevel
	 * @param msgString
	 */
	public MessageSave(Integer sessionId, int msgLevel, String msgString) {
		this.sessionId = sessionId;
		this.msgLevel  = msgLevel;
		this.msgString = msgString;
		setDate(DateTimeUtil.getCurrentDate());
		setDateStringIntern(DateTimeUtil.extractDate(this.getDate()));
		setTimeStringIntern(DateTimeUtil.extractTime(this.getDate()));
		// The external timestamp is built from the internal date and time strings, so those must
		// be set first.
		setDateTimeStringExtern(DateTimeUtil.createTimestampExtern(this.getDateStringIntern(), this.getTimeStringIntern(), sessionId));
		setNickname(ConnectionController.getNickname(sessionId));
	}

	/**
	 * create MessageObject for internal messages
	 *
	 * @param errorStatus
	 */
	public MessageSave(MultiStatus errorStatus) {
		// The session comes from the default repository, and it must be set before the timestamp
		// and nickname lookups that use it.
		this.setSessionId(ConnectionController.getDefaultRepository().getSessionId());
		setDate(DateTimeUtil.getCurrentDate());
		setDateStringIntern(DateTimeUtil.extractDate(this.getDate()));
		setTimeStringIntern(DateTimeUtil.extractTime(this.getDate()));
		setDateTimeStringExtern(DateTimeUtil.createTimestampExtern(this.getDateStringIntern(), this.getTimeStringIntern(), sessionId));
		this.setMsgLevel(errorStatus.getSeverity());
		setNickname(ConnectionController.getNickname(sessionId));
		this.setMsgString(errorStatus.getMessage());
	}

	/**
	 * create MessageObject for exceptions <br>
	 * the first two characters of the message are the message level
	 *
	 * @param sessionId
	 * @param message
	 */
	public MessageSave(Integer  sessionId, String message) {
		// The session id is kept and the nickname is looked up from it.
		this.sessionId = sessionId;
		setNickname(ConnectionController.getNickname(sessionId));
		setDate(DateTimeUtil.getCurrentDate());
		setDateStringIntern(DateTimeUtil.extractDate(this.getDate()));
		setTimeStringIntern(DateTimeUtil.extractTime(this.getDate()));
		setDateTimeStringExtern(DateTimeUtil.createTimestampExtern(this.getDateStringIntern(), this.getTimeStringIntern(), sessionId));
		// The message must have at least two characters, with digits first; a leading "30" on
		// "30Disk full" gives level 30 and text "Disk full".
		this.setMsgLevel(Integer.valueOf(message.substring(0, 2)));
		this.setMsgString(message.substring(2, message.length()));
	}

	/**
	 * create messageObject for messages coming from model <br>
	 *
	 * @param mdMessage
	 *
	 */
	public MessageSave(MdMessage  mdMessage) {
		this.sessionId = mdMessage.getSessionId();
		this.msgLevel  = mdMessage.getSeverity();
		// Caption and value are joined with one space.
		this.msgString = mdMessage.getCaption() + " " + mdMessage.getValue();
		setDate(DateTimeUtil.getCurrentDate());
		setDateStringIntern(DateTimeUtil.extractDate(this.getDate()));
		setTimeStringIntern(DateTimeUtil.extractTime(this.getDate()));
		setDateTimeStringExtern(DateTimeUtil.createTimestampExtern(this.getDateStringIntern(), this.getTimeStringIntern(), sessionId));
		setNickname(ConnectionController.getNickname(sessionId));
	}


	/**
	 * create the string for the message log <br>
	 * dateTimeExtern + ";" + nickname + ";" + msgLevel + ";" + msgString + ";" + dateIntern + ";" + timeIntern
	 *
	 * @return String
	 */
	public String createLogMessage() {
		// A semicolon inside msgString or nickname is not escaped, so a reader splitting on ";"
		// would see extra columns.
		StringBuffer sb = new StringBuffer();
		sb.append(dateTimeStringExtern);
		sb.append(";");
		sb.append(nickname);
		sb.append(";");
		sb.append(msgLevel);
		sb.append(";");
		sb.append(msgString);
		sb.append(";");
		sb.append(dateStringIntern);
		sb.append(";");
		sb.append(timeStringIntern);
		sb.append("\n");
		return sb.toString();
	}

	/**
	 * @return the sessionId
	 */
	public Integer getSessionId() {
		return sessionId;
	}
	/**
	 * @param sessionId the sessionId to set
	 */
	public void setSessionId(Integer sessionId) {
		this.sessionId = sessionId;
	}
	/**
	 * @return the msgLevel
	 */
	public int getMsgLevel() {
		return msgLevel;
	}
	/**
	 * @param msgLevel the msgLevel to set
	 */
	public void setMsgLevel(int msgLevel) {
		this.msgLevel = msgLevel;
	}
	/**
	 * @return the msgString
	 */
	public String getMsgString() {
		return msgString;
	}
	/**
	 * @param msgString the msgString to set
	 */
	public void setMsgString(String msgString) {
		this.msgString = msgString;
	}
	/**
	 * @return the dateStringIntern
	 */
	public String getDateStringIntern() {
		return dateStringIntern;
	}
	/**
	 * @param dateStringIntern the dateStringIntern to set
	 */
	public void setDateStringIntern(String dateStringIntern) {
		this.dateStringIntern = dateStringIntern;
	}
	/**
	 * @return the timeStringIntern
	 */
	public String getTimeStringIntern() {
		return timeStringIntern;
	}
	/**
	 * @param timeStringIntern the timeStringIntern to set
	 */
	public void setTimeStringIntern(String timeStringIntern) {
		this.timeStringIntern = timeStringIntern;
	}

	/**
	 * @return the date
	 */
	public Date getDate() {
		return date;
	}

	/**
	 * @param date the date to set
	 */
	public void setDate(Date date) {
		this.date = date;
	}

	/**
	 * @return the dateTimeStringExtern
	 */
	public String getDateTimeStringExtern() {
		return dateTimeStringExtern;
	}

	/**
	 * @param dateTimeStringExtern the dateTimeStringExtern to set
	 */
	public void setDateTimeStringExtern(String dateTimeStringExtern) {
		this.dateTimeStringExtern = dateTimeStringExtern;
	}

	/**
	 * @return the nickname
	 */
	public String getNickname() {
		return nickname;
	}

	/**
	 * @param nickname the nickname to set
	 */
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
}
