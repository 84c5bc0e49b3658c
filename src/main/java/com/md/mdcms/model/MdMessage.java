/*
 * Builds a user-facing message from an exception, a server error item or plain text. It can
 * register the message with MessageHandler for the message view, show an SWT dialog, and schedule
 * screenshots. Most constructors set severity, text, location and session, then call
 * addToMdMessageView, which stamps the current time, fills defaults and hands the object over.
 * Dialogs and screenshots are queued with asyncExec, so they run on the display thread after the
 * constructor returns. createLogMessage writes the ten fields in the same order as
 * columnIndexToNameMap, separated by "##;##".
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
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.statushandlers.StatusManager;

public class MdMessage implements MdConstants {
	private static Logger LOG = LogManager.getLogger(MdMessage.class);
	public static int INLINE_ARRAY_SIZE = 10;

	// available fields
	// key = column number
	public static Map<Integer, Field> columnIndexToNameMap = new LinkedHashMap<Integer, Field>();
	static {
		// LinkedHashMap keeps insertion order, so iterating yields columns 0 to 9, matching the
		// field order that createLogMessage writes.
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

	/**
	 * May stay null (nickname and simple-text constructors). The nickname lookup, the external
	 * timestamp and the popup text in showMessageDialog(boolean) all receive it as is.
	 */
	private Integer sessionId;
	/**
	 * Only the server-item constructor or the setter sets this; the default false makes isSync
	 * true.
	 */
	private boolean async;

	/**
	 * Raw comma-separated field ids from the server item. When set, the server-item constructor
	 * treats the error as field-level and does not add it to the message view.
	 */
	private String stringErrorFieldIds;
	private String[] fieldIds;
	private String[] fieldLabels;
	/**
	 * 1-based row positions in the function's FLDS grid whose names occur in stringErrorFieldIds.
	 */
	private List<Integer> fieldPositions;
	
	private String caption;
	private int severity;
	/**
	 * value is what the button dialog shows and what suppression is matched and saved against;
	 * messageText is what the log line and the popup of showMessageDialog(boolean) show.
	 */
	private String value;
	private String messageText;
	private String errorValue;

	private String dateTimeStringExtern;
	private String nickname;
	private String location;
	private String keyValues;
	private String filterValues;
	/**
	 * Held as the text "true"/"false" because it is written straight into the log line.
	 */
	private String suppressed;

	/**
	 * Set by addToMdMessageView from date, then read by the screenshot helpers and written as the
	 * last two log columns.
	 */
	private String dateStringIntern;
	private String timeStringIntern;
	private Date date;

	public MdMessage() {
	}

	/**
	 * Create messages from model for server calls
	 * @param inSessionId
	 * @param inSeverity
	 * @param inLocation
	 * @param inException
	 * @param showSwtMessage
	 */
	public MdMessage(Integer inSessionId, Integer inSeverity, String inLocation, Exception inException, boolean showSwtMessage) {
		MdLog.logDebug(LOG, "MdMessage 1");
		this.sessionId = inSessionId;;
		this.severity = inSeverity;
		// Exceptions without a localized message fall back to their class name.
		String inErrorMessage = inException.getLocalizedMessage() == null ? inException.getClass().getName() : inException.getLocalizedMessage();
		this.messageText = inLocation + " / " + inErrorMessage == null ? "" : inErrorMessage;
		// check for real location
		if (inLocation != null) {
			// completeLocationWithTest returns null when no matching view class exists, so the raw
			// location is kept instead.
			this.location = completeLocationWithTest(inLocation);
			if (this.location == null) {
				this.location = inLocation;
			}
		}
		addToMdMessageView();
		if (showSwtMessage) {
			// The location is passed as showError's message argument with a null location, so the
			// status reads "Problem <location>" plus "Unexpected error".
			showError(inLocation, null, inException);
		}
		// The no-argument variant reads the date and time strings when the runnable runs;
		// addToMdMessageView has set them by then.
		takeScreenshots();
	}

	/**
	 * Create messages from model with only a messageText
	 * @param inSessionId
	 * @param inSeverity
	 * @param inMessageText
	 */
	public MdMessage(Integer inSessionId, Integer inSeverity, String inMessageText) {
		MdLog.logDebug(LOG, "MdMessage 2");
		this.sessionId = inSessionId;
		this.severity = inSeverity;
		this.messageText = inMessageText;
		// Messages built from text only are always filed under "async" and always go to
		// showMessageDialog(true), which still checks MdPlugin.showPopup().
		this.location = "async";
		addToMdMessageView();
		MdLog.logDebug(LOG, "About to show async message");
		showMessageDialog(true);
	}

	/**
	 * Create messages from model and operation for server calls
	 * 
	 * @param inModel
	 * @param inErrorMessageSingle
	 * @param inOperation
	 */
	public MdMessage(IModel inModel, Item inErrorMessageSingle, Operation inOperation) {
		MdLog.logDebug(LOG, "MdMessage 3");
		this.sessionId = inModel.getSessionId();
		// Integer.parseInt throws NumberFormatException when the item's severity is not a number.
		this.severity = Integer.parseInt(inErrorMessageSingle.getSeverity());
		this.caption = getCaption(inOperation);
		this.value = inErrorMessageSingle.getValue();
		this.messageText = inErrorMessageSingle.getValue();
		this.async = inErrorMessageSingle.isAsync();
		setStringErrorFieldIds(inErrorMessageSingle.getFieldId(), inOperation);
		// Messages with field ids skip location, key values and the message view entirely; only
		// the async popup and the screenshots below still apply.
		if (stringErrorFieldIds == null) {
			if (isSync()) {
				// only for sync errors
				// suppressing
				setSuppressedFlag();
				// location from the list view
				String location = inModel.getListViewId();
				// for FileThreadObjects use the editor part
				if (inModel instanceof FileThreadObject) {
					FileThreadObject fto = (FileThreadObject) inModel;
					location = fto.getEditorPart().getClass().getSimpleName();
					// add remoteFileName for mdmessages view
					this.value += " / " + fto.getRemoteFileName();
				}
				// Fallback chain. A DummyObject uses the connection nickname. Other models try
				// "<SimpleName>View" as a view class, e.g. model Program checks ProgramView, then
				// MdProgramView. Otherwise the SCREEN caption or "function/screen" from the
				// operation is used.
				if (location == null || location.trim().equals("")) {
					if (inModel instanceof DummyObject) {
						location = ConnectionController.getNickname(inModel.getSessionId());
					} else {
						location = inModel.getClass().getSimpleName();
						location = location + "View";
						// check for real location
						location = completeLocationWithTest(location);
						if (location == null) {
							location = getLocationFromOperation(inOperation);
						}
					}
				} else {
					// like com.md.mdcms.views.ProgramView
					location = location.replace("com.md.mdcms.views.", "");
				}
				this.location = location;
			} else {
				this.location = "async";
			}
			this.keyValues = collectKeyValues(inModel, inOperation);
			addToMdMessageView();
		}
		// Async messages pop up even when field ids are set.
		if (async) {
			MdLog.logDebug(LOG, "About to show async message");
			showMessageDialog(true);
		}
		// Sets the date again here because field-level messages never pass through
		// addToMdMessageView; the screenshots get explicit strings for the same reason.
		setDate(DateTimeUtil.getCurrentDate());
		takeScreenshots(DateTimeUtil.extractDate(getDate()), DateTimeUtil.extractTime(getDate()));
	}

	/**
	 * Create messages from location for separate operations (informal errors, progress)
	 * @param inModel
	 * @param inLocation
	 * @param inSeverity
	 * @param inCaption
	 * @param inValue
	 * @param inShowSwtMessage
	 */
	public MdMessage(IModel inModel, String inLocation, int inSeverity, String inCaption, String inValue, boolean inShowSwtMessage) {
		MdLog.logDebug(LOG, "MdMessage 5");
		this.sessionId = inModel.getSessionId();
		this.caption = inCaption;
		this.severity = inSeverity;
		this.value = inValue;
		this.messageText = inValue;
		if (inLocation != null) {
			// Only the package prefix is stripped; unlike the nickname constructor, no view class
			// is checked.
			this.location = inLocation.replace("com.md.mdcms.views.", "");
		}

		this.keyValues = collectKeyValues(inModel, null);

		// Must run before addToMdMessageView, which only defaults suppressed when it is still
		// null.
		setSuppressedFlag();
		addToMdMessageView();
		if (inShowSwtMessage && !isSuppressed()) {
			showMessageDialog();
		}
		takeScreenshots();
	}

	public MdMessage(String inNickname, String inLocation, int inSeverity, String inCaption, String inValue, boolean inShowSwtMessage) {
		MdLog.logDebug(LOG, "MdMessage 4");
		// With nickname given, addToMdMessageView skips the connection lookup. sessionId stays
		// null.
		this.nickname = inNickname;
		this.caption = inCaption;
		this.severity = inSeverity;
		this.value = inValue;
		this.messageText = inValue;
		// check for real location
		if (inLocation != null) {
			// May yield null when no view class matches; addToMdMessageView then stores "".
			this.location = completeLocationWithTest(inLocation);
		}

		setSuppressedFlag();
		addToMdMessageView();
		if (inShowSwtMessage && !isSuppressed()) {
			showMessageDialog();
		}
		takeScreenshots();
	}

	/**
	 * Simple error message which will not be used for logging
	 * @param inSeverity
	 * @param inMessage
	 */
	public MdMessage(int inSeverity, String inMessage) {
		MdLog.logDebug(LOG, "MdMessage 6");
		// Not registered with MessageHandler and never dated, so this message only produces the
		// button dialog.
		this.severity = inSeverity;
		this.messageText = inMessage;
		this.value = inMessage;
		showMessageDialog();
	}

	private void takeScreenshots() {
		// Enabled by the "takeScreenshots" preference or by MdPlugin.WRITE_XML. The three
		// screenshot helpers run in order on the display thread.
		if (PreferenceHelper.isPreferenceOn("takeScreenshots") || MdPlugin.WRITE_XML) {
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					MdUtil.takeScreenshotComp(MdMessage.this.getDateStringIntern(), MdMessage.this.getTimeStringIntern());
					MdUtil.takeScreenshot(MdMessage.this.getDateStringIntern(), MdMessage.this.getTimeStringIntern());
					MdUtil.takeScreenshotMulti(MdMessage.this.getDateStringIntern(), MdMessage.this.getTimeStringIntern());
				}
			});

		}
	}

	private void takeScreenshots(final String dateString, final String timeString) {
		if (PreferenceHelper.isPreferenceOn("takeScreenshots") || MdPlugin.WRITE_XML) {
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					MdUtil.takeScreenshotComp(dateString, timeString);
					MdUtil.takeScreenshot(dateString, timeString);
					MdUtil.takeScreenshotMulti(dateString, timeString);
				}
			});

		}
	}

	private void setSuppressedFlag() {
		// suppressing
		this.suppressed = "false";
		// A null value is never suppressed.
		if (this.value != null && MessageHandler.checkMessageSuppressed(this.value)) {
			this.suppressed = "true";
		}
	}

	/**
	 * collect all keys from former object
	 * 
	 * @param inModelObject
	 * @param inOperation
	 * @return the key values separated by "/"
	 */
	private String collectKeyValues(IModel inModelObject, Operation inOperation) {
		// A non-null CLASS field names a class whose KEY_PROPERTY selects which of this model's
		// keys to read. Without it, the model's own keys are used, then the keys from its key
		// field description.
		String formerClass = inModelObject.getFieldValue("CLASS"); // former class
		List<Key> keys = null; // first try with real model object
		if (formerClass != null) {
			// here we get the key set of the former object
			IModel formerObject = MdUtil.createWorkObject(formerClass); // empty dummy
			if (formerClass != null) {
				// here we get the old values
				keys = inModelObject.getKeys(formerObject.getKEY_PROPERTY());
			}
		}
		if (keys == null || keys.isEmpty()) {
			keys = inModelObject.getKeys();
		}
		// get keys from model-implementation if only the model-object is available
		if (keys == null || keys.isEmpty()) {
			keys = inModelObject.getKeysFromKeyFieldDescription();
		}
		StringBuffer sb = new StringBuffer();
		// The last fallback must return a non-null list. An empty list gives "". Counting down
		// puts "/" only between values, e.g. LIB1 and PGM1 give "LIB1/PGM1".
		int keyCount = keys.size();
		for (Key key : keys) {
			sb.append(key.getValue());
			if (--keyCount > 0) {
				sb.append("/");
			}
		}
		return sb.toString();
	}

	// strip the views package and anything after the first "/", then check that a view class exists
	private String completeLocationWithTest(String inLocation) {
		try {
			if (inLocation == null || inLocation.equals("")) {
				return null;
			}
			// Example: "com.md.mdcms.views.ProgramView / x" becomes "ProgramView / x", then
			// "ProgramView" after the split below.
			if (inLocation.contains("com.md.mdcms.views.")) {
				inLocation = inLocation.replace("com.md.mdcms.views.", "");
			}
			// keep only the part before the first "/"
			String[] splitString = null;
			if (inLocation.contains("/")) {
				splitString = inLocation.split("/");
				inLocation = splitString[0].trim();
			}
			try {
				// first namingConv
				Class.forName(new StringBuilder("com.md.mdcms.views.").append(inLocation).toString());
				return inLocation;
			} catch (ClassNotFoundException cnfe) {
				try {
					// Names already starting with "Md" get only the first lookup; other names are
					// retried with an "Md" prefix, returning e.g. "MdProgramView".
					if (inLocation.startsWith("Md")) {
						return null;
					}
					// second naming Conv
					Class.forName(new StringBuilder("com.md.mdcms.views.Md").append(inLocation).toString());
					return "Md" + inLocation;
				} catch (ClassNotFoundException cnfe2) {
					return null;
				}
			}

		} catch (Exception e) {
			MdLog.logInfo(LOG, e);
			return null;
		}
	}

	private String getLocationFromOperation(Operation inOperation) {
		String location = null;
		if (inOperation != null) {
			try {
				// A missing SCREEN container or caption throws, which is logged and leaves
				// location null. A null caption value gives "function/screen" instead.
				location = inOperation.getContainer("SCREEN").getCaption().getValue();
				if (location == null) {
					location = inOperation.getFunction() + "/" + inOperation.getScreen();
				}
			} catch (Exception e) {
				MdLog.logInfo(LOG, e);
			}
		}
		return location;
	}

	private void addToMdMessageView() {
		setDate(DateTimeUtil.getCurrentDate());
		setDateStringIntern(DateTimeUtil.extractDate(getDate()));
		setTimeStringIntern(DateTimeUtil.extractTime(getDate()));

		// sessionId may be null here, as in the nickname and simple-text constructors.
		setDateTimeStringExtern(DateTimeUtil.createTimestampExtern(getDateStringIntern(), getTimeStringIntern(), sessionId));

		if (this.nickname == null) {
			setNickname(ConnectionController.getNickname(sessionId));
		}

		if (this.location == null) {
			this.location = "";
		}

		if (this.suppressed == null) {
			this.suppressed = "false";
		}

		// A non-empty value replaces messageText, except when messageText is exactly the empty
		// string.
		if ((this.messageText == null || !this.messageText.equals("")) && this.value != null && !this.value.equals("")) {
			this.messageText = this.value;
		}
		// Called last so MessageHandler receives a fully stamped object.
		MessageHandler.addMessage(this);
	}

	public String createLogMessage() {

		StringBuffer sb = new StringBuffer();

		// Appended without a null check, so a message that never went through addToMdMessageView
		// writes the text "null" here and in the last two columns.
		sb.append(this.dateTimeStringExtern);

		sb.append("##;##");
		// Nulls become " " so every line keeps ten columns.
		sb.append(this.nickname == null ? " " : this.nickname);

		sb.append("##;##");
		sb.append(this.location == null ? " " : this.location);
		sb.append("##;##");
		sb.append(this.severity);

		sb.append("##;##");
		// Newlines become " / " so each message stays on one log line.
		sb.append(this.messageText == null ? " " : this.messageText.replace("\n", " / "));

		sb.append("##;##");
		sb.append(this.keyValues == null ? " " : this.keyValues);

		sb.append("##;##");
		sb.append(this.filterValues == null ? " " : this.filterValues);

		sb.append("##;##");
		sb.append(this.suppressed == null ? "false" : this.suppressed);

		sb.append("##;##");
		sb.append(this.dateStringIntern);

		sb.append("##;##");
		sb.append(this.timeStringIntern);

		sb.append("\n");

		return sb.toString();
	}

	private String getCaption(Operation inOperation) {
		String caption = "";
		try {
			// Any failure along the chain, such as a missing container or caption, yields "".
			caption = inOperation.getContainer("SCREEN").getCaption().getValue();
		} catch (Exception e) {
			caption = "";
		}
		return caption;
	}

	private void setStringErrorFieldIds(String stringErrorFieldIds, Operation inOperation) {
		this.stringErrorFieldIds = stringErrorFieldIds;
		if (stringErrorFieldIds != null && !"".equals(stringErrorFieldIds)) {
			// Set the fieldIds
			if (stringErrorFieldIds.contains(",")) {
				this.setFieldIds(stringErrorFieldIds.split(","));
			} else {
				this.setFieldIds(new String[] { stringErrorFieldIds });
			}
			// Set the fieldLabels for the fieldIds
			List<String> vLabelForIds = new ArrayList<String>();
			if (getFieldIds() != null) {
				for (int i = 0; i < fieldIds.length; i++) {
					// Needs a non-null operation with a SCREEN container. Ids without a matching
					// field add no label, so labels can be fewer than ids and their indexes need
					// not line up.
					Field f = inOperation.getContainer("SCREEN").getField(fieldIds[i]);
					if (f != null) {
						vLabelForIds.add(f.getLabel());
					}
				}
			}
			this.setFieldIds(fieldIds);
			setFieldLabels(vLabelForIds.toArray(new String[vLabelForIds.size()]));
			setSelectionForFieldIds(inOperation);
		}
	}

	private void setSelectionForFieldIds(Operation inOperation) {
		String function = inOperation.getFunction();

		int pos = 0;

		// Looks up the stored detail for the operation's function; its FLDS grid rows define the
		// positions.
		List<Row> functionFields = MdStore.getFunctionDetail(function).getOperation().getContainer("SCREEN").getGrid("FLDS").getRows().getRows();

		if (fieldIds != null) {
			this.fieldPositions = new ArrayList<Integer>();
			Iterator<Row> funcIt = functionFields.iterator();
			while (funcIt.hasNext()) {
				Row row = funcIt.next();
				pos++;
				// Tests whether the row name occurs in the raw id string, so a row also matches
				// when its name is part of a longer id, e.g. NAME within NAME2. With rows NAME,
				// TYPE, TEXT and ids "TYPE,TEXT" the positions are 2 and 3.
				if (this.stringErrorFieldIds.contains(row.getRowItem("FLDNAM").getValue())) {
					this.fieldPositions.add(pos);
				}
			}
		}
	}

	private void showMessageDialog() {
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				int result = -1;
				Image dialogTitleImage = getDialogTitleImage();
				int dialogImageType = getDialogImageType();
				Shell shell = MdUtil.getShellWithLocation();
				// Button 0 is "OK" and is the default; button 1 saves value as a suppressed
				// message.
				MessageDialog dialog = new MessageDialog(shell, getCaption(), dialogTitleImage, getValue(), dialogImageType, new String[] { "OK", "OK and suppress message" }, 0) ; //$NON-NLS-1$
				result = dialog.open();

				if (dialog != null && result == 1) {
					MessageHandler.saveSuppressedMessage(getValue());
				}
				// The shell from MdUtil is disposed once the dialog closes.
				shell.dispose();
			}
		});
	}

	private int getDialogImageType() {
		// Severity bands: 30 and up error, 20 to 29 warning, 10 to 19 information, below 10 no
		// icon.
		if (this.severity >= 30) {
			return MessageDialog.ERROR;
		} else if (this.severity >= 20) {
			return MessageDialog.WARNING;
		} else if (this.severity >= 10) {
			return MessageDialog.INFORMATION;
		} else {
			return MessageDialog.NONE;
		}
	}

	private Image getDialogTitleImage() {
		if (this.severity >= 30) {
			return errorIcon;
		} else if (this.severity >= 20) {
			return warnIcon;
		} else if (this.severity >= 10) {
			return infoIcon;
		} else {
			return null;
		}
	}

	public void showMessageDialog(boolean direct) {
		if (MdPlugin.showPopup()) {
			String tempMessageString = null;
			// Without a session only the text is shown. With a session that has a repository, the
			// repository text and a blank line come first. With a session and no repository, the
			// dialog text is null.
			if (getSessionId() == null) {
				tempMessageString = getMessageText();
			} else if (ConnectionController.getRepositoriesWithSession().get(getSessionId()) != null) {
				tempMessageString = ConnectionController.getRepositoriesWithSession().get(getSessionId()).toString() + "\n" + "\n" + getMessageText();
			}
			final String messageString = tempMessageString;
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					Shell shell = MdUtil.getShellWithLocation();
					// Uses different bands from the button dialog: above 21 error, 12 to 21
					// warning, 0 to 11 information, negative values show nothing. For example,
					// severity 20 shows a warning and 22 an error.
					if (MdMessage.this.getSeverity() > 21) {
						MessageDialog.openError(shell, "Error", messageString);
					} else if (MdMessage.this.getSeverity() > 11) {
						MessageDialog.openWarning(shell, "Warning", messageString);
					} else if (MdMessage.this.getSeverity() > -1) {
						MessageDialog.openInformation(shell, "Information", messageString);
					}
				}
			});
		}
	}

	/**
	 * Carries the answer out of the runnable; syncExec blocks until the dialog closes, so
	 * showQuestion reads it only after it is set.
	 */
	private boolean g_helperBoolean;

	public boolean showQuestion() {
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				g_helperBoolean = MessageDialog.openQuestion(MdUtil.getShellWithLocation(), MdMessage.this.getCaption(), MdMessage.this.getValue());
			}
		});
		return g_helperBoolean;
	}

	public static void showErrorDialog(String message, CoreException inCoreException) {
		IStatus status = MdPlugin.getDefault().getServiceInfo(inCoreException);
		// Requires getServiceInfo to return a MultiStatus, otherwise the cast throws
		// ClassCastException.
		MultiStatus mstatus = (MultiStatus) status;
		mstatus.add(new org.eclipse.core.runtime.Status(IStatus.ERROR, MdPlugin.getDefault().getBundle().getSymbolicName(), IStatus.ERROR, "The error was detected in Class: com.ibm.rfrs.serviceability.ErrorDialogAction", inCoreException));
		MdPlugin.getDefault().getLog().log(mstatus);
		// Opens the dialog directly rather than through asyncExec, so this must be called on the
		// display thread.
		ErrorDialog.openError(Display.getDefault().getActiveShell(), message, "This demonstrates an Error Message with details.\nSelect Details>> for more information.\nSee the Error Log for more information.", mstatus);
	}

	/**
	 * used by MdMessage
	 * @param message
	 * @param location
	 * @param exc
	 */
	private void showError(String message, String location, Exception exc) {
		//TODO this should be a message in a async Thread...
		MdLog.logError(message, exc);
		IStatus status = null;
		// The exception is wrapped in a ServiceException before the plugin builds its status for
		// it.
		status = MdPlugin.getDefault().getServiceInfo(new ServiceException(exc));
		MultiStatus multiStatus = (MultiStatus) status;
		multiStatus.add(new org.eclipse.core.runtime.Status(IStatus.ERROR, MdPlugin.getDefault().getBundle().getSymbolicName(), "Problem " + message));
		if (location != null) {
			multiStatus.add(new org.eclipse.core.runtime.Status(IStatus.ERROR, MdPlugin.getDefault().getBundle().getSymbolicName(), IStatus.ERROR, "The error was detected in location: " + location, null));
		} else {
			multiStatus.add(new org.eclipse.core.runtime.Status(IStatus.ERROR, MdPlugin.getDefault().getBundle().getSymbolicName(), IStatus.ERROR, "Unexpected error", null));
		}
		StatusManager sm = StatusManager.getManager();
		if (sm != null) {
			// Logged first, then shown through the workbench status handling.
			sm.handle(multiStatus, StatusManager.LOG);
			sm.handle(multiStatus, StatusManager.SHOW);
		} else {
			// Without a StatusManager only a fixed notice is shown; the error itself goes only to
			// MdLog above.
			Display.getDefault().syncExec(new Runnable() {
				public void run() {
					ErrorDialog.openError(Display.getDefault().getActiveShell(), "Problem displaying error", "No StatusManager found for this active Workbench/Product", null);
				}
			});

		}
	}

	public boolean isSync() {
		// True unless the server item marked the message async.
		return !async;
	}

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

	public boolean isSuppressed() {
		if (suppressed != null) {
			// Boolean.valueOf is true only for "true", ignoring case; other text counts as not
			// suppressed.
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
		// addToMdMessageView and the server-item constructor overwrite this with the current date.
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
}
