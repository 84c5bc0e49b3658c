/*
 * Models one user-facing message. Each constructor fills severity, text, location and session data
 * from its own kind of source. Most then register the object with MessageHandler through
 * addToMdMessageView, may show a popup and may queue a screenshot. Popups, screenshots and error
 * dialogs run as runnables on the SWT Display thread, mostly through asyncExec, so constructors
 * return before that UI work happens. Field-level errors from an operation item are resolved to
 * field labels and 1-based row positions instead of being added to the message view.
 * createLogMessage writes the same fields in the column order of columnIndexToNameMap.
 */
package com.md.mdcms.model;

import com.md.mdcms.DateTimeUtil;
import com.md.mdcms.MdConstants;
import com.md.mdcms.MdLog;
import com.md.mdcms.MdPlugin;
import com.md.mdcms.MdStore;
import com.md.mdcms.MdUtil;
import com.md.mdcms.MessageHandler;
import com.md.mdcms.controller.ConnectionController;
import com.md.mdcms.exception.ServiceException;
import com.md.mdcms.preferences.PreferenceHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.statushandlers.StatusManager;

public class MdMessage implements MdConstants {
	private static Logger LOG = LogManager.getLogger(MdMessage.class);
	public static int INLINE_ARRAY_SIZE = 10;

	/**
	 * Holds the result of the question dialog. It is assigned only through access$2 and is read by
	 * showQuestion after its synchronous UI run.
	 */
	private boolean questionAnswer;

	/**
	 * Column layout for message records. The LinkedHashMap keeps keys 0 to 9 in insertion order,
	 * matching the fields written by createLogMessage, with DATETIME first and TIMEINTERN last.
	 */
	public static Map<Integer, Field> columnIndexToNameMap = new LinkedHashMap<Integer, Field>();
	static {
		columnIndexToNameMap.put(0, new Field("DATETIME", "Date/Time", null, "false", "true", "DT", 0));
		columnIndexToNameMap.put(1, new Field("NICKNAME", "Nickname", null, "false", "true", "A", 0));
		columnIndexToNameMap.put(2, new Field("LOCATION", "Location", null, "false", "true", "A", 0));
		columnIndexToNameMap.put(3, new Field("SEVERITY", "Severity", null, "false", "true", "A", 0));
		columnIndexToNameMap.put(4, new Field("MESSAGE", "Message", null, "false", "true", "A", 0));
		columnIndexToNameMap.put(5, new Field("KEYVALUES", "Key values", null, "false", "true", "A", 0));
		columnIndexToNameMap.put(6, new Field("FILTERVALUES", "Filter values", null, "false", "true", "A", 0));
		columnIndexToNameMap.put(7, new Field("SUPPRESSED", "Suppressed", null, "false", "true", "B", 0));
		columnIndexToNameMap.put(8, new Field("DATEINTERN", "Date intern", null, "false", "false", "N", 0));
		columnIndexToNameMap.put(9, new Field("TIMEINTERN", "Time intern", null, "false", "false", "N", 0));
	}

	private Integer sessionId;

	private boolean async; // true = async, false = sync
	/**
	 * Raw field id string from the operation item, possibly comma separated. When it is non-null,
	 * the third constructor treats the message as a field error and skips both the location lookup
	 * and the message view.
	 */
	private String stringErrorFieldIds;
	private String[] fieldIds;
	private String[] fieldLabels;
	/**
	 * 1-based positions of the error fields among the rows of the function's FLDS grid, filled by
	 * setSelectionForFieldIds.
	 */
	private List<Integer> fieldPositions;
	private String caption;
	private int severity;
	private String value;
	private String messageText;
	private String errorValue;

	private String dateTimeStringExtern;
	private String nickname;
	private String location;
	private String keyValues;
	private String filterValues;
	private String suppressed;
	/**
	 * Date and time parts derived from date in addToMdMessageView. dateTimeStringExtern is built
	 * from these two plus the session id.
	 */
	private String dateStringIntern;
	private String timeStringIntern;
	private Date date;

	public MdMessage() {
		super();
	}

	/**
	 * Builds a message from an exception. The text falls back to the exception class name when
	 * there is no localized message. The title becomes a view class name when one matches and is
	 * otherwise kept as is. When showError is true, the error also goes through status handling
	 * with the "Unexpected error" entry, since no location is passed.
	 */
	public MdMessage(Integer sessionId, Integer severity, String title, Exception exc, boolean showError) {
		MdLog.logDebug(LOG, "MdMessage 1");

		this.sessionId = sessionId;
		this.severity = severity;
		String excMessage = exc.getLocalizedMessage() == null ? exc.getClass().getName() : exc.getLocalizedMessage();
		messageText = (title + " / " + excMessage == null) ? "" : excMessage;
		if (title != null) {
			location = completeLocationWithTest(title);
			if (location == null) {
				location = title;
			}
		}

		addToMdMessageView();

		if (showError) {
			showError(title, null, exc);
		}
		takeScreenshots();
	}

	/**
	 * Message with a location fixed to "async". The popup is requested at once, without a
	 * suppression check.
	 */
	public MdMessage(Integer sessionId, Integer severity, String messageText) {
		MdLog.logDebug(LOG, "MdMessage 2");

		this.sessionId = sessionId;
		this.severity = severity;
		this.messageText = messageText;
		this.location = "async";

		addToMdMessageView();
		MdLog.logDebug(LOG, "About to show async message");
		showMessageDialog(true);
	}

	/**
	 * Builds a message from an operation item. parseInt throws NumberFormatException when the
	 * item's severity is not an integer.
	 */
	public MdMessage(IModel workObject, Item item, Operation outOperation) {
		MdLog.logDebug(LOG, "MdMessage 3");

		sessionId = workObject.getSessionId();
		severity = Integer.parseInt(item.getSeverity());
		caption = getCaption(outOperation);
		value = item.getValue();
		messageText = item.getValue();
		async = item.isAsync();

		// Splits the item's field ids and resolves their labels and positions. This must run
		// before the null check below, which reads the field it stores.
		setStringErrorFieldIds(item.getFieldId(), outOperation);

		if (stringErrorFieldIds == null) {
			// For sync messages the location starts as the list view id, replaced by the editor
			// class name for file work. When that is blank, DummyObject gets the session nickname.
			// Anything else gets its class simple name plus "View", tested as a view class:
			// Customer gives CustomerView or MdCustomerView, falling back to the operation's
			// screen caption.
			if (isSync()) {
				setSuppressedFlag();

				String location = workObject.getListViewId();
				if (workObject instanceof FileThreadObject) {
					FileThreadObject fto = (FileThreadObject) workObject;
					location = fto.getEditorPart().getClass().getSimpleName();
					value = value + " / " + fto.getRemoteFileName();
				}
				if (location != null && !location.trim().equals("")) {
					location = location.replace("com.md.mdcms.views.", "");
				} else if (workObject instanceof DummyObject) {
					location = ConnectionController.getNickname(workObject.getSessionId());
				} else {
					location = workObject.getClass().getSimpleName();
					location = location + "View";
					location = completeLocationWithTest(location);
					if (location == null) {
						location = getLocationFromOperation(outOperation);
					}
				}
				this.location = location;
			} else {
				this.location = "async";
			}

			keyValues = collectKeyValues(workObject, outOperation);
			addToMdMessageView();
		}

		// Async items are shown as popups whether or not they are field errors, and without the
		// suppression check the other constructors use.
		if (async) {
			MdLog.logDebug(LOG, "About to show async message");
			showMessageDialog(true);
		}
		
		// The date is read again here. So the screenshot's date and time strings come from this
		// moment rather than from the stamp set in addToMdMessageView.
		setDate(DateTimeUtil.getCurrentDate());
		takeScreenshots(DateTimeUtil.extractDate(getDate()), DateTimeUtil.extractTime(getDate()));
	}

	/**
	 * Message not tied to a work object. The given nickname is kept. A location that matches no
	 * view class becomes null here and then "" in addToMdMessageView. Suppressed messages are
	 * still recorded, but no dialog is shown.
	 */
	public MdMessage(String nickname, String location, int severity, String caption, String value, boolean doShowMessage) {
		MdLog.logDebug(LOG, "MdMessage 4");

		this.nickname = nickname;
		this.caption = caption;
		this.severity = severity;
		this.value = value;
		this.messageText = value;
		if (location != null) {
			this.location = completeLocationWithTest(location);
		}
		
		setSuppressedFlag();
		
		addToMdMessageView();

		if (doShowMessage && !isSuppressed()) {
			showMessageDialog();
		}
		
		takeScreenshots();
	}

	/**
	 * Like the nickname variant, but bound to a work object. The session comes from that object
	 * and key values are collected from it. The location only loses the views package prefix,
	 * without a class test.
	 */
	public MdMessage(IModel workObject, String location, int severity, String caption, String value, boolean doShowMessage) {
		MdLog.logDebug(LOG, "MdMessage 5");

		sessionId = workObject.getSessionId();
		this.caption = caption;
		this.severity = severity;
		this.value = value;
		this.messageText = value;
		if (location != null) {
			this.location = location.replace("com.md.mdcms.views.", "");
		}
		keyValues = collectKeyValues(workObject, null);

		setSuppressedFlag();
		
		addToMdMessageView();
		if (doShowMessage && !isSuppressed()) {
			showMessageDialog();
		}

		takeScreenshots();
	}

	/**
	 * Popup only: the message is not added to the message view, gets no date stamp and queues no
	 * screenshot.
	 */
	public MdMessage(int severity, String message) {
		MdLog.logDebug(LOG, "MdMessage 6");

		this.severity = severity;
		messageText = message;
		value = message;
		showMessageDialog();
	}

	/**
	 * Screenshots are queued on the UI thread when the preference is on or XML writing is enabled.
	 * The closure receives this message.
	 */
	private void takeScreenshots() {
		if (PreferenceHelper.isPreferenceOn("takeScreenshots") || MdPlugin.WRITE_XML) {
			Display.getDefault().asyncExec(new MdMessageClosure(this));
		}
	}

	/**
	 * Same as the overload above, but it also hands explicit date and time strings to the closure.
	 */
	private void takeScreenshots(String dateString, String timeString) {
		if (PreferenceHelper.isPreferenceOn("takeScreenshots") || MdPlugin.WRITE_XML) {
			Display.getDefault().asyncExec(new MdMessageClosure2(this, dateString, timeString));
		}
	}

	/**
	 * Suppression is decided from value alone. A null value leaves the flag "false".
	 */
	private void setSuppressedFlag() {
		suppressed = "false";
		if (value != null && MessageHandler.checkMessageSuppressed(value)) {
			suppressed = "true";
		}
	}

	/**
	 * Joins the work object's key values with "/", so keys 100, A and 7 give "100/A/7". Keys come
	 * first from the KEY_PROPERTY of a fresh object of the class named in the CLASS field. Next
	 * come getKeys(), then the key field description, each tried only when the previous source
	 * gave null or an empty list.
	 */
	private String collectKeyValues(IModel workObject, Operation outOperation) {
		String className = workObject.getFieldValue("CLASS");
		List<Key> keys = null;
		if (className != null) {
			IModel formerObject = MdUtil.createWorkObject(className);
			if (className != null) {
				keys = workObject.getKeys(formerObject.getKEY_PROPERTY());
			}
		}
		if (keys == null || keys.isEmpty()) {
			keys = workObject.getKeys();
		}
		if (keys == null || keys.isEmpty()) {
			keys = workObject.getKeysFromKeyFieldDescription();
		}
		StringBuffer sb = new StringBuffer();
		int keyCount = keys.size();
		for (Key key : keys) {
			sb.append(key.getValue());
			// The predecrement adds a separator after every key but the last, so a single key
			// gives no slash.
			if (--keyCount > 0) {
				sb.append("/");
			}
		}

		return sb.toString();
	}

	/**
	 * Resolves a location to a view class name. It strips the views package prefix, keeps the
	 * trimmed text before the first "/", and returns it if a class of that name exists in the
	 * views package. Otherwise it tries the name with "Md" in front, so "Order / 12" gives "Order"
	 * or "MdOrder". Names already starting with "Md" stop there. Null, empty or unmatched input
	 * yields null; other exceptions are logged at info level.
	 */
	private String completeLocationWithTest(String location) {
		if (location == null || location.equals("")) {
			return null;
		}

		try {
			if (location.contains("com.md.mdcms.views.")) {
				location = location.replace("com.md.mdcms.views.", "");
			}

			String[] splitString = null;
			if (location.contains("/")) {
				splitString = location.split("/");
				location = splitString[0].trim();
			}
			
			try {
				Class.forName("com.md.mdcms.views." + location);

				return location;
			} catch (ClassNotFoundException e) {
				try {
					String viewName = location;
					if (viewName.startsWith("Md")) {
						return null;
					}
					Class.forName("com.md.mdcms.views." + "Md" + location);

					viewName = "Md" + location;

					return viewName;
				} catch (ClassNotFoundException e1) {
					return null;
				}
			}
		} catch (Exception e) {
			MdLog.logInfo(LOG, e);
		}
		return null;
	}

	/**
	 * Prefers the SCREEN container caption and falls back to function and screen joined with "/".
	 * A null operation, or any exception along the way, gives null.
	 */
	private String getLocationFromOperation(Operation outOperation) {
		String location = null;
		if (outOperation != null) {
			try {
				location = outOperation.getContainer("SCREEN").getCaption().getValue();
				if (location == null) {
					location = outOperation.getFunction() + "/" + outOperation.getScreen();
				}
			} catch (Exception e) {
				MdLog.logInfo(LOG, e);
			}
		}
		return location;
	}

	/**
	 * Stamps the message with the current date and derives the intern date and time strings and
	 * the external timestamp. It then fills defaults for a missing nickname, location or
	 * suppressed flag. Only after that is this object handed to MessageHandler, so it is complete
	 * when handed over.
	 */
	private void addToMdMessageView() {
		setDate(DateTimeUtil.getCurrentDate());
		setDateStringIntern(DateTimeUtil.extractDate(getDate()));
		setTimeStringIntern(DateTimeUtil.extractTime(getDate()));
		setDateTimeStringExtern(DateTimeUtil.createTimestampExtern(getDateStringIntern(), getTimeStringIntern(), sessionId));
		if (nickname == null) {
			setNickname(ConnectionController.getNickname(sessionId));
		}
		if (location == null) {
			location = "";
		}
		if (suppressed == null) {
			suppressed = "false";
		}
		if (messageText == null || !messageText.equals(""))
			if (value != null && !value.equals("")) {
				messageText = value;
			}
		MessageHandler.addMessage(this);
	}

	/**
	 * Writes one record per line: ten fields in the order of columnIndexToNameMap, joined by
	 * "##;##" and ended by a newline. Newlines in the message text become " / ", so a record never
	 * spans lines. A null nickname, location, text, key value or filter value is written as a
	 * single space, and a null suppressed flag as "false".
	 */
	public String createLogMessage() {
		StringBuffer sb = new StringBuffer();
		sb.append(dateTimeStringExtern);
		sb.append("##;##");
		sb.append(nickname == null ? " " : nickname);
		sb.append("##;##");
		sb.append(location == null ? " " : location);
		sb.append("##;##");
		sb.append(severity);
		sb.append("##;##");
		sb.append(messageText == null ? " " : messageText.replace("\n", " / "));
		sb.append("##;##");
		sb.append(keyValues == null ? " " : keyValues);
		sb.append("##;##");
		sb.append(filterValues == null ? " " : filterValues);
		sb.append("##;##");
		sb.append(suppressed == null ? "false" : suppressed);
		sb.append("##;##");
		sb.append(dateStringIntern);
		sb.append("##;##");
		sb.append(timeStringIntern);
		sb.append("\n");
		return sb.toString();
	}

	/**
	 * Any failure reading the SCREEN caption, including a null operation, yields "".
	 */
	private String getCaption(Operation outOperation) {
		String caption = "";
		try {
			caption = outOperation.getContainer("SCREEN").getCaption().getValue();
		} catch (Exception e) {
			caption = "";
		}
		return caption;
	}

	/**
	 * Stores the raw id string, then splits it on commas, so "CUSTNO,NAME" gives two ids. Each id
	 * is looked up in the SCREEN container. Ids without a field add no label, so there can be
	 * fewer labels than ids. A null or empty string returns before labels and positions are
	 * touched.
	 */
	private void setStringErrorFieldIds(String stringErrorFieldIds, Operation inOperation) {
		this.stringErrorFieldIds = stringErrorFieldIds;
		if (stringErrorFieldIds == null || "".equals(stringErrorFieldIds)) {
			return;
		} else if (stringErrorFieldIds.contains(",")) {
			setFieldIds(stringErrorFieldIds.split(","));
		} else {
			setFieldIds(new String[] { stringErrorFieldIds });
		}

		List<String> vLabelForIds = new ArrayList<String>();

		if (getFieldIds() != null) {
			for (int i = 0; i < fieldIds.length; i++) {
				Field field = inOperation.getContainer("SCREEN").getField(fieldIds[i]);
				if (field != null) {
					String label = field.getLabel();
					vLabelForIds.add(label);
				}
			}
		}
		setFieldIds(fieldIds);
		setFieldLabels(vLabelForIds.toArray(new String[vLabelForIds.size()]));
		setSelectionForFieldIds(inOperation);
	}

	/**
	 * Walks the FLDS grid rows of the function's stored detail. It records the 1-based position of
	 * each row whose FLDNAM value occurs in the raw id string. Rows CUSTNO, NAME, CITY with ids
	 * "NAME,CITY" give [2, 3].
	 */
	private void setSelectionForFieldIds(Operation operation) {
		int pos = 0;

		String function = operation.getFunction();
		FunctionDetail functionDetail = MdStore.getFunctionDetail(function);
		List<Row> functionFields = functionDetail.getOperation().getContainer("SCREEN").getGrid("FLDS").getRows().getRows();

		if (fieldIds != null) {
			fieldPositions = new ArrayList<Integer>();
			for (Iterator<Row> funcIt = functionFields.iterator(); funcIt.hasNext();) {
				Row row = funcIt.next();
				pos++;
				if (stringErrorFieldIds.contains(row.getRowItem("FLDNAM").getValue())) {
					fieldPositions.add(pos);
				}
			}
		}
	}

	/**
	 * Queues the dialog on the UI thread. Unlike showMessageDialog(boolean), there is no popup
	 * preference check here.
	 */
	private void showMessageDialog() {
		Display.getDefault().asyncExec(new MdMessageClosure3(this));
	}

	/**
	 * Severity bands: 30 and above is error, 20 to 29 warning, 10 to 19 information, and below 10
	 * none. A severity of 25 maps to WARNING.
	 */
	private int getDialogImageType() {
		if (severity >= 30) {
			return MessageDialog.ERROR;
		} else if (severity >= 20) {
			return MessageDialog.WARNING;
		} else if (severity >= 10) {
			return MessageDialog.INFORMATION;
		} else {
			return MessageDialog.NONE;
		}
	}

	/**
	 * Uses the same bands as getDialogImageType; below 10 there is no image.
	 */
	private Image getDialogTitleImage() {
		if (severity >= 30) {
			return errorIcon;
		} else if (severity >= 20) {
			return warnIcon;
		} else if (severity >= 10) {
			return infoIcon;
		} else {
			return null;
		}
	}

	/**
	 * Shown only when the plugin allows popups. With a session, the text is prefixed by that
	 * session's repository and a blank line. Without a session, the bare text is used.
	 */
	public void showMessageDialog(boolean direct) {
		if (MdPlugin.showPopup()) {
			String tempMessageString = null;
			if (getSessionId() != null) {
				if (ConnectionController.getRepositoriesWithSession().get(getSessionId()) != null) {
					tempMessageString = ConnectionController.getRepositoriesWithSession().get(getSessionId()).toString() + "\n" + "\n" + getMessageText();
				}
			} else {
				tempMessageString = getMessageText();
			}

			final String messageString = tempMessageString;

			Display.getDefault().asyncExec(new MdMessageClosure4(this, messageString));
		}
	}

	/**
	 * syncExec blocks the caller until the question runnable has finished. The value returned is
	 * whatever questionAnswer holds after that run completes.
	 */
	public boolean showQuestion() {
		Display.getDefault().syncExec(new MdMessageClosure5(this));

		return questionAnswer;
	}

	/**
	 * Puts the error to the Error Log View.
	 */
	public static void showErrorDialog(String title, CoreException exception) {
		MultiStatus multiStatus = MdPlugin.getDefault().getServiceInfo(exception);
		multiStatus.add(new org.eclipse.core.runtime.Status(IStatus.ERROR, MdPlugin.getDefault().getBundle().getSymbolicName(), IStatus.ERROR, "The error was detected in Class: com.ibm.rfrs.serviceability.ErrorDialogAction", exception));

		MdPlugin.getDefault().getLog().log(multiStatus);

		ErrorDialog.openError(Display.getDefault().getActiveShell(), title, "This demonstrates an Error Message with details.\nSelect Details>> for more information.\nSee the Error Log for more information.", multiStatus);
	}

	/**
	 * Logs the exception and wraps it in a ServiceException to obtain the plugin's service info.
	 * It then adds a problem entry, plus either a location entry or "Unexpected error". The status
	 * goes to StatusManager to be logged and then shown. When no manager is available, a runnable
	 * runs synchronously on the Display thread instead.
	 */
	private void showError(String message, String errorLocation, Exception exc) {
		MdLog.logError(message, exc);

		ServiceException exception = new ServiceException(exc);
		MultiStatus multiStatus = MdPlugin.getDefault().getServiceInfo(exception);
		multiStatus.add(new org.eclipse.core.runtime.Status(IStatus.ERROR, MdPlugin.getDefault().getBundle().getSymbolicName(), "Problem " + message));
		if (errorLocation != null) {
			multiStatus.add(new org.eclipse.core.runtime.Status(IStatus.ERROR, MdPlugin.getDefault().getBundle().getSymbolicName(), IStatus.ERROR, "The error was detected in location: " + errorLocation, null));
		} else {
			multiStatus.add(new org.eclipse.core.runtime.Status(IStatus.ERROR, MdPlugin.getDefault().getBundle().getSymbolicName(), IStatus.ERROR, "Unexpected error", null));
		}

		StatusManager statusManager = StatusManager.getManager();
		if (statusManager != null) {
			statusManager.handle(multiStatus, StatusManager.LOG);
			statusManager.handle(multiStatus, StatusManager.SHOW);
		} else {
			Display.getDefault().syncExec(new MdMessageClosure6(this));
		}
	}

	public boolean isSync() {
		return !async;
	}

	/*
	 * ##################################################### Setters and getters
	 * #####################################################
	 */

	public Integer getSessionId() {
		return sessionId;
	}

	public String getKeyValues() {
		return keyValues;
	}

	public void setKeyValues(String keyValues) {
		this.keyValues = keyValues;
	}

	public String getFilterValues() {
		return filterValues;
	}

	public void setFilterValues(String filterValues) {
		this.filterValues = filterValues;
	}

	/**
	 * Boolean.valueOf accepts "true" in any letter case. Any other text, such as "yes", counts as
	 * not suppressed.
	 */
	public boolean isSuppressed() {
		if (suppressed != null) {
			return Boolean.valueOf(suppressed);
		} else {
			return false;
		}
	}

	public String setSuppressed() {
		return suppressed;
	}

	public void setSuppressed(String suppressed) {
		this.suppressed = suppressed;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public void setSessionId(Integer sessionId) {
		this.sessionId = sessionId;
	}

	public boolean isAsync() {
		return async;
	}

	public void setAsync(boolean async) {
		this.async = async;
	}

	public String getStringErrorFieldIds() {
		return stringErrorFieldIds;
	}

	public void setStringErrorFieldIds(String stringErrorFieldIds) {
		this.stringErrorFieldIds = stringErrorFieldIds;
	}

	public String[] getFieldIds() {
		return fieldIds;
	}

	public void setFieldIds(String[] fieldIds) {
		this.fieldIds = fieldIds;
	}

	public String[] getFieldLabels() {
		return fieldLabels;
	}

	public void setFieldLabels(String[] fieldLabels) {
		this.fieldLabels = fieldLabels;
	}

	public List<Integer> getFieldPositions() {
		return fieldPositions;
	}

	public void setFieldPositions(List<Integer> fieldPositions) {
		this.fieldPositions = fieldPositions;
	}

	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public int getSeverity() {
		return severity;
	}

	public void setSeverity(int severity) {
		this.severity = severity;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getMessageText() {
		return messageText;
	}

	public void setMessageText(String messageText) {
		this.messageText = messageText;
	}

	public String getErrorValue() {
		return errorValue;
	}

	public void setErrorValue(String errorValue) {
		this.errorValue = errorValue;
	}

	public String getDateStringIntern() {
		return dateStringIntern;
	}

	public void setDateStringIntern(String dateStringIntern) {
		this.dateStringIntern = dateStringIntern;
	}

	public String getTimeStringIntern() {
		return timeStringIntern;
	}

	public void setTimeStringIntern(String timeStringIntern) {
		this.timeStringIntern = timeStringIntern;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public String getDateTimeStringExtern() {
		return dateTimeStringExtern;
	}

	public void setDateTimeStringExtern(String dateTimeStringExtern) {
		this.dateTimeStringExtern = dateTimeStringExtern;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	// Accessors used by the dialog runnables
	static Image access$0(MdMessage message) {
		return message.getDialogTitleImage();
	}

	static int access$1(MdMessage message) {
		return message.getDialogImageType();
	}

	static void access$2(MdMessage message, boolean questionAnswer) {
		message.questionAnswer = questionAnswer;
	}
}
