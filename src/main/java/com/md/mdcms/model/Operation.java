/*
 * Operation holds a list of typed containers read from XML by Simple XML and gives lookups into
 * the ones named GLOBAL, KEYLIST, SCREEN, MESSAGELIST, REQUESTCODELIST and OPTIONLIST.
 * prepareMessages must run before most message queries: it builds the message list from
 * MESSAGELIST and records the top severity that isOk reads. The severity, color, image,
 * field-error and display methods then read that list. showMessages runs on the SWT UI thread and
 * splits messages into async text, shown in a dialog, and sync text, passed to a new MdMessage.
 * Many accessors catch exceptions and return null, false or an empty collection when a container
 * is absent.
 */
package com.md.mdcms.model;

import com.md.mdcms.MdConstants;
import com.md.mdcms.MdLog;
import com.md.mdcms.MdPlugin;
import com.md.mdcms.MdUtil;
import com.md.mdcms.views.factory.WidgetFactory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.wb.swt.SWTResourceManager;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * With strict set to false, Simple XML ignores elements and attributes in the input that this
 * class does not map.
 */
@Root(strict = false)
public class Operation implements Serializable, MdConstants
{
	public static Logger LOG = LogManager.getLogger(Operation.class);
	private static final long serialVersionUID = -4116407129529297279L;

	/**
	 * The only annotated field, so the only one filled from XML; it is an inline list with no
	 * wrapper element, and the other fields are runtime state.
	 */
	@ElementList(inline = true)
	private List<Container> containers;
	/**
	 * Both buffers are rebuilt from scratch on each showMessages run.
	 */
	StringBuffer sbAsync;
	StringBuffer sbSync;
	/**
	 * Null until prepareMessages or setMessages runs, and null again after removeErrorMessage;
	 * readers treat null the same as an empty list.
	 */
	private List<MdMessage> messages;

	/**
	 * Stays -1 until a MESSAGELIST item is seen; prepareMessages only raises it and never resets
	 * it, so repeated calls keep the maximum across runs.
	 */
	private int highestMsgCode = -1;
	private boolean canceled;
	private boolean exception;
	
	/**
	 * default c'tor
	 */
	public Operation()
	{
		
	}

	/**
	 * @param containers
	 */
	public Operation(List<Container> containers)
	{
		this.containers = containers;
	}

	/**
	 * @return the containers
	 */
	public List<Container> getContainers()
	{
		// Created lazily so that add and getContainer never see a null list.
		if (containers == null)
		{
			this.containers = new ArrayList<Container>();
		}
		return containers;
	}

	/**
	 * @param containers the containers to set
	 */
	public void setContainers(List<Container> containers)
	{
		this.containers = containers;
	}

	/**
	 * @param type
	 * @return the first container of the given type, or null
	 */
	public Container getContainer(String type)
	{
		for (Container container : this.getContainers())
		{
			// Compares in list order and returns the first match; a null type argument throws, and
			// a container with a null type never matches.
			if (type.equals(container.getType()))
			{
				return container;
			}
		}
		return null;
	}

	public String getFunction()
	{
		// Returns null when there is no GLOBAL container, unlike getScreen and getKeyScreen, which
		// dereference their container directly.
		Container globalContainer = getContainer("GLOBAL");
		if (globalContainer != null)
			return globalContainer.getFieldValue("FUNCTION");
		else
			return null;
	}
	
	/**
	 * Throws NullPointerException when there is no KEYLIST container.
	 */
	public void setKeyScreen(String nextScreen) {
		this.getContainer("KEYLIST").setKeyValue("SCREEN", nextScreen);
	}

	public String getScreen()
	{
		return getContainer("GLOBAL").getFieldValue("SCREEN");
	}

	public String getKeyScreen()
	{
		return getContainer("KEYLIST").getKeyValue("SCREEN");
	}

	public String getGridName() {
		Container cont = getContainer("SCREEN");
		if (cont == null)
			return null;
		// Only the first grid of SCREEN is considered.
		if (getContainer("SCREEN").getGrids()!=null && !getContainer("SCREEN").getGrids().isEmpty())
			return getContainer("SCREEN").getGrids().get(0).getId();
		else
			return null;
	}

	public String[] getExpandKeys() {
		Container screen = getContainer("SCREEN");
		if (screen == null)
			return null;
		
		if (screen.getGrids()==null || screen.getGrids().isEmpty())
			return null;
		
		// Example: "A;B" gives ["A","B"], and "A;B;" also gives ["A","B"] because split drops
		// trailing empty strings.
		String ek = getContainer("SCREEN").getGrids().get(0).getExpandkey();
		if (ek==null) 
			return null;
		else
			return ek.split(";");
	}
	
	public void add(Container container)
	{
		getContainers().add(container);
	}

	public List<MdMessage> getMessages()
	{
		return messages;
	}
	
	/**
	 * Each value is followed by a newline; returns "" when no messages are prepared.
	 */
	public String getMessagesAsString() {
		StringBuffer sb = new StringBuffer();
		if (messages == null) {
			return sb.toString();
		}
		
		for (MdMessage mdMessage : messages) {
			sb.append(mdMessage.getValue()).append("\n");
		}
		
		return sb.toString();
	}
	
	/**
	 * Replaces the list only when MESSAGELIST exists; otherwise any earlier messages stay. A null
	 * or non-numeric severity makes parseInt throw, which leaves the list partly filled.
	 */
	public void prepareMessages(IModel modelObject) {

		if (getContainer("MESSAGELIST")!=null) {
			MdLog.logDebug(LOG, "messagelist available - prepareMessages");
			messages = new ArrayList<MdMessage>();
			List<Item> items = getContainer("MESSAGELIST").getArray().getArrayItems();
			for (Item item : items) {
				//remember highest message 
				int severity = Integer.parseInt(item.getSeverity());
				// Example: severities 10, 30, 20 leave highestMsgCode at 30, so isOk then returns
				// false.
				if (highestMsgCode<severity)
					highestMsgCode = severity;
				messages.add(new MdMessage(modelObject, item, this));
			}
		}
	}


	public String getErrorMessage() {
		return getErrorMessage(null);
	}
	
	/**
	 * Only sync messages are included. Each value is followed directly by "caption : label" for
	 * every label, then one newline; value X, caption C and labels a, b give "XC : aC : b\n".
	 */
	public String getErrorMessage(Integer sessionId) {
		StringBuffer sbSync = new StringBuffer();
		MdMessage mdMessage;

		if ((messages == null) || (messages.isEmpty())) {
			return sbSync.toString();
		}
		
		for (Iterator iterator = messages.iterator(); iterator.hasNext();) {
			mdMessage = (MdMessage) iterator.next();
			if (mdMessage.isSync()) {
				sbSync.append(mdMessage.getValue());
				if (mdMessage.getFieldLabels() != null) {
					String[] labels = mdMessage.getFieldLabels();
					for (int i=0; i<labels.length; i++) {
						sbSync.append(mdMessage.getCaption().concat(" : ").concat(labels[i]));
					}

				}

				sbSync.append("\n");
			}
		}
		return sbSync.toString();
	}

	/**
	 * Drops the whole list, so getHighestSeverity returns -1 afterwards.
	 */
	public void removeErrorMessage(Integer sessionId) {
		messages = null;
	}
	

	/**
	 * Bands on getHighestSeverity, which counts sync messages only: above 29, 20 to 29, 10 to 19,
	 * and the rest, including -1. Example: 25 selects color 7.
	 */
	public Color getErrorColor() {
		if (getHighestSeverity()>29)
			return SWTResourceManager.getColor(3);
		else if (getHighestSeverity()>19)
			return SWTResourceManager.getColor(7);
		else if (getHighestSeverity()>9)
			return SWTResourceManager.getColor(5);
		else
			return SWTResourceManager.getColor(22);
	}
	
	/**
	 * Same bands as getErrorColor, except that 19 and below, including -1, share the info image.
	 */
	public Image getErrorImage() {
		if (getHighestSeverity()>29)
			return WidgetFactory.errorDecorationImage;
		else if (getHighestSeverity()>19)
			return WidgetFactory.warningDecorationImage;
		else
			return WidgetFactory.infoDecorationImage;
	}	
	
	/**
	 * Returns the first MESSAGELIST item's value; a missing container or an empty list is logged
	 * at debug level and yields null.
	 */
	public String getMessaglistMessage() {
		String message = null;
		try {
			message = getContainer("MESSAGELIST").getArray().getArrayItems().get(0).getValue();
		} catch(Exception e) {
			MdLog.logDebug(LOG, e.getLocalizedMessage());
		}
		return message;
	}


	/**
	 * @return the highest severity of the sync messages, or -1
	 */
	public int getHighestSeverity() {
		// Async messages are skipped, so the result is -1 when every message is async.
		int highestSeverity = -1;

		if ((messages == null) || (messages.isEmpty())) {
			return highestSeverity;
		} else {
			for (MdMessage message : messages) {
				if (message.isSync())
					if (highestSeverity < message.getSeverity()) {
						highestSeverity = message.getSeverity();
					}
			}
		}

		return highestSeverity;
	}
	

	/**
	 * Reads only the first MESSAGELIST item and splits its field id on commas, so "A,B" gives [A,
	 * B]; returns null when the id is null or empty.
	 */
	public List<String> getErrorFieldIds() {
		Container container = getContainer("MESSAGELIST");
		if (container != null) {
			Item item = container.getArray().getArrayItems().get(0);
			if (item != null) {
				String itemFieldId = item.getFieldId();
				if (itemFieldId != null && !"".equals(itemFieldId)) {
					String[] fieldIds = itemFieldId.split(",");
					List<String> fieldIdList = new ArrayList<String>();
					for (String fieldId : fieldIds) {
						fieldIdList.add(fieldId);
					}
					return fieldIdList;
				}
			}
		}
		return null;
	}

	public String getErrorFieldIdFirst() {
		List<String> errorFieldIds = getErrorFieldIds();
		if (errorFieldIds != null) {
			return errorFieldIds.get(0);
		}
		return null;
	}

	/**
	 * syncExec blocks the calling thread until the runnable finishes on the UI thread. Async
	 * messages and non-suppressed sync messages go to separate buffers, each value and each
	 * caption/label line ending in a newline.
	 */
	public void showMessages() {
		try {
			Display.getDefault().syncExec(new Runnable() {
				public void run() {
					MdMessage mdMessage;
					// A value of -1 means no async message was seen, so no dialog opens.
					int asyncMaxSeverity = -1;
					int syncMaxSeverity = -1;
					
					if ((messages == null) || (messages.isEmpty())) {
						return;
					} else {
						sbAsync = new StringBuffer();
						sbSync = new StringBuffer();
						Iterator<MdMessage> iterator = getMessages().iterator();
						while (iterator.hasNext()) {
							mdMessage = iterator.next();
							if (mdMessage.isAsync()) {
								if (mdMessage.getSeverity()>asyncMaxSeverity) {
									asyncMaxSeverity = mdMessage.getSeverity();
								}
								sbAsync.append(mdMessage.getValue());
								sbAsync.append("\n");
								if (mdMessage.getFieldLabels() != null) {
									String[] labels = mdMessage.getFieldLabels();
									for (int i=0; i<labels.length; i++) {
										sbAsync.append(mdMessage.getCaption().concat(" : ").concat(labels[i]));
										sbAsync.append("\n");
									}

								}
							} else {
								// Suppressed messages count only when they are async; suppressed
								// sync messages add neither text nor severity.
								if (mdMessage.isSuppressed()) {
									continue;
								} else { 
									if (mdMessage.getSeverity()>syncMaxSeverity) {
										syncMaxSeverity = mdMessage.getSeverity();
									}
									sbSync.append(mdMessage.getValue());
									sbSync.append("\n");
									if (mdMessage.getFieldLabels() != null) {
										String[] labels = mdMessage.getFieldLabels();
										for (int i=0; i<labels.length; i++) {
											sbSync.append(mdMessage.getCaption().concat(" : ").concat(labels[i]));
											sbSync.append("\n");
										}

									}
								}
							}
						}
					}
					// Dialog choice by async severity: above 21 is an error, 12 to 21 a warning, 0
					// to 11 info; for example, 15 opens a warning. The open calls are modal, so
					// the shell is disposed only after the user closes the dialog.
					if (MdPlugin.showPopup()) {
						Shell shell  = MdUtil.getShellWithLocation();
						if (asyncMaxSeverity>21)
							MessageDialog.openError(shell, "Error", sbAsync.toString());
						else if (asyncMaxSeverity>11)
							MessageDialog.openWarning(shell, "Warning", sbAsync.toString());
						else if (asyncMaxSeverity>-1)
							MessageDialog.openInformation(shell, "Info", sbAsync.toString());
						shell.dispose();
					}
					// Sync text goes to the MdMessage(int, String) constructor with the highest
					// sync severity; the new instance is not stored here.
					if (!sbSync.toString().equals(""))
						new MdMessage(syncMaxSeverity, sbSync.toString());
				} 
			});
		} catch (Exception e) {
			// syncExec rethrows exceptions from the runnable wrapped in SWTException, so failures
			// inside it end up logged here.
			MdLog.logError(e);
		}
	}


	/**
	 * @param parent
	 */
	public void showMessages(Composite parent) {
		showMessages();
	}

	public boolean hasMoreRows() {
		try {
			// Boolean.valueOf gives true only for "true", ignoring case; a null value or a failure
			// anywhere in the lookup chain gives false.
			return Boolean.valueOf(getContainer("SCREEN").getGrids().get(0).getMoreRows());
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * @param field
	 */
	public void setException(Field field) {
		// Every message whose error field ids contain this field's id updates it, so when several
		// match, the last one's text and severity win.
		if (messages != null) {
			Iterator<MdMessage> iterator = messages.iterator();

			while (iterator.hasNext()) {
				MdMessage mdm = iterator.next();
				if (mdm.getStringErrorFieldIds() != null) {
					if (mdm.getStringErrorFieldIds().contains(field.getId())) {
						field.setHasError(true);
						field.setExceptionText(mdm.getMessageText());
						field.setSeverity(mdm.getSeverity());
					}
				}
			}
		}
	}

	/**
	 * @param mdMessage
	 */
	public void setMessages(MdMessage mdMessage) {
		// Replaces the list with one message; highestMsgCode is left unchanged.
		messages = new ArrayList<MdMessage>();
		messages.add(mdMessage);
	}

	/** T H R E A D **/

	/**
	 * @param thread
	 */
	public void setThread(String thread) {
		// Falls back to adding the field when updating it throws; if GLOBAL itself is missing, the
		// fallback throws too.
		try {
			getContainer("GLOBAL").getField("THREAD").setValue(thread);
		} catch (Exception e) {
			getContainer("GLOBAL").addField("THREAD", thread);
		}
	}

	public String getThread() {
		try {
			return getContainer("GLOBAL").getField("THREAD").getValue();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * @param action
	 */
	public void setAction(String action) {
		try {
			getContainer("GLOBAL").getField("ACTION").setValue(action);
		} catch (Exception e) {
			getContainer("GLOBAL").addField("ACTION", action);
		}
	}

	public String getAction() {
		return getContainer("GLOBAL").getField("ACTION").getValue();
	}

	public String getURL() {
		return getContainer("GLOBAL").getField("URL").getValue();
	}



	/**
	 * addRows
	 */
	public void addRows(List<Row> rows) {
		// Appends to the first SCREEN grid's row list and ignores a null argument; with no SCREEN
		// grid it throws.
		if (rows != null)
			getContainer("SCREEN").getGrids().get(0).getRows().getRows().addAll(rows);
	}

	public List<Item> getHeader() {

		List<Item> headerItems = null;
		try {
			headerItems = getContainer("SCREEN").getGrids().get(0).getHeader().getHeaderItems();
		} catch (Exception e) {
			MdLog.logError("no headerItems avalable", e);
		}
		return headerItems;
	}
	
	/**
	 * Keyed by item id in header order. A duplicate id keeps its first position, but the later
	 * item becomes the value; the map is empty on any failure.
	 */
	public Map<String, Item> getHeaderItems() {
		Map<String, Item> headerItemsMap = new LinkedHashMap<String, Item>();

		try {
			List<Item> headerItems = getContainer("SCREEN").getGrids().get(0).getHeader().getHeaderItems();
			if (headerItems != null) {
				for (Item item : headerItems) {
					headerItemsMap.put(item.getId(), item);
				}
			}
			
		} catch (Exception e) {
			MdLog.logError("no headerItems avalable", e);
		}
		return headerItemsMap;
	}

	public List<Row> getRows() {
		// Each link is null-checked, so the result is null when SCREEN, its grids, the first
		// grid's rows or the row list is absent.
		List<Row> rowList = null;

		try {
			Container container = getContainer("SCREEN");
			if (container != null) {
				List<Grid> grids = container.getGrids();
				if (grids != null && !grids.isEmpty()) {
					Grid grid = grids.get(0);
					Rows rows = grid.getRows();
					if (rows != null) {
						rowList = rows.getRows();
					}
				}
			}
		} catch (Exception e) {
			MdLog.logError("no rows avalable", e);
		}

		return rowList;
	}

	/**
	 * @param gridId
	 * @param fieldname
	 * @param rownr 1-based row number
	 * @return
	 */
	public String getGridRowItemValue(String gridId, String fieldname, int rownr) {
		Rows rows = getContainer("SCREEN").getGrid(gridId).getRows();
		// rownr is 1-based: 1 reads index 0, and 0 throws.
		Row row = rows.getRows().get(rownr - 1);

		return row.getRowItem(fieldname).getValue();

	}

	public void setRequestCode(String newRequestcode) {
		try {
			getContainer("GLOBAL").getField("REQUESTCODE").setValue(newRequestcode);
		} catch (Exception e) {
			getContainer("GLOBAL").addField("REQUESTCODE", newRequestcode);
		}

	}

	/**
	 * @return the canceled
	 */
	public boolean isCanceled() {
		return canceled;
	}

	/**
	 * @param canceled
	 *            the canceled to set
	 */
	public void setCanceled(boolean canceled) {
		this.canceled = canceled;
	}

	public Set<Item> getRequestCodes() {
		Container container = getContainer("REQUESTCODELIST");
		// The HashSet loses order and merges items that Item.equals treats as equal; it comes back
		// empty when the container is missing or reading fails.
		Set<Item> itemVector = new HashSet<Item>();
		
		if (container!=null) {
			try {
				List<Item> itemsList = container.getArray().getArrayItems();
				

				for (Iterator<Item> iterator = itemsList.iterator(); iterator.hasNext();) {
					Item item = iterator.next();
					itemVector.add(item);
				}
				return itemVector;
				
			} catch (Exception e) {
				MdLog.logError(e);
			}
		}

		return itemVector;
	}
	
	public List<Item> getRequestCodesSorted() {
		Container container = getContainer("REQUESTCODELIST");

		// Returns the items in document order, or null when the container or its array is missing.
		if (container!=null) {
			Array array = container.getArray();
			if (array!=null)
				return array.getArrayItems();
		}

		return null;
	}

	/**
	 * @param currentOperation
	 * @return
	 */
	public Map<String, Field> setFields(Operation currentOperation) {
		// Reads function and fields from the passed operation, not from this one, with
		// ignoreVisible false; logs and returns null on failure, such as a missing SCREEN.
		Container screenContainer;
		try {
			String function = currentOperation.getFunction();
			screenContainer = currentOperation.getContainer("SCREEN");
			return screenContainer.getFieldMap(function, false);
		} catch (Exception e) {
			MdLog.logError(e);
		}
		return null;
	}

	/**
	 * @param currentOperation
	 * @param ignoreVisible
	 * @return
	 */
	public Map<String, Field> setFields(Operation currentOperation, boolean ignoreVisible) {
		// A missing SCREEN returns null here without logging, unlike the single-argument overload.
		try {
			String function = currentOperation.getFunction();
			Container screenContainer = currentOperation.getContainer("SCREEN");
			if (screenContainer==null)
				return null;
			else
				return screenContainer.getFieldMap(function, ignoreVisible);
		} catch (Exception e) {
			MdLog.logError(e);
		}
		return null;
	}
	
	/**
	 * Counts every MESSAGELIST item, async included, whereas getHighestSeverity counts sync
	 * messages only.
	 */
	public int getHighestMsgCode() {
		return highestMsgCode;
	}
	
	public void setHighestMsgCode(int i) {
		this.highestMsgCode = i;
	}
	
	public String getControlFieldValue() {
		try {
			// On failure, the exception's message text is returned in place of a field value.
			return getContainer("SCREEN").getFieldValue("CONTROL");
		} catch(Exception e) {
			MdLog.logDebug(LOG, "no control value for this container");
			return e.getMessage();
		}
				
	}

	public List<Item> getOptionlist() {
		try {
			return getContainer("OPTIONLIST").getArray().getArrayItems();
		} catch (Exception e) {
			MdLog.logInfo("no option list available.");
			return null;
		}
	}

	/**
	 * True at 29 or below, including -1 before any messages are prepared; 30 gives false.
	 */
	public boolean isOk() {
		if (getHighestMsgCode()>29) {
			return false;
		} else {
			return true;
		}
	}



	/**
	 * @param fieldId
	 * @return
	 */
	public boolean hasErrorFieldId(String fieldId) {
		List<String> errorFieldIds = getErrorFieldIds();
		if (errorFieldIds != null && errorFieldIds.contains(fieldId)) {
			return true;
		}
		return false;
	}

	/**
	 * @param field
	 */
	public void attachError(Field field) {
		if (getMessages() != null && !getMessages().isEmpty()) {
			MdMessage mdMessage = getMessages().get(0);
			try {
				// A non-matching id clears the field, but the first matching id flags it and ends
				// the loop. Only the first message is considered, and any exception leaves the
				// field as it was last set.
				for (int i=0; i<mdMessage.getFieldIds().length; i++) {
					if (field.getId().equals(mdMessage.getFieldIds()[i])) {
						field.setExceptionText(mdMessage.getMessageText());
						field.setHasError(true);
						break;
					} else {
						field.setExceptionText(null);
						field.setHasError(false);
					}
				}
			} catch(Exception e) {
			}
		}
	}

	/**
	 * @param orderedEditFieldArray
	 */
	public void attachError(Field[] orderedEditFieldArray) {
		// Uses only the first message. Each field is cleared and then checked against every id of
		// that message, so an earlier match is never undone by a later id.
		String fieldId = null;
		int fieldCount = 0;
		int customFieldCount = 0;
		
		if (getMessages() != null && !getMessages().isEmpty()) {
			MdMessage mdMessage = getMessages().get(0);
			try {
				for (int i=0; i<orderedEditFieldArray.length; i++) {
					Field editField = orderedEditFieldArray[i];

					editField.setExceptionText(null);
					editField.setHasError(false);

					// Counted before matching, so the first custom field in array order has count
					// 1.
					if (editField.isCustom()){
						customFieldCount++;
					}

					if (mdMessage.getFieldIds()!=null && mdMessage.getFieldIds().length>0) {
						for (int k=0; k<mdMessage.getFieldIds().length; k++) {
							
							fieldId = mdMessage.getFieldIds()[k];
							// ids of the form NAME(n) address the n-th custom field
							if (fieldId.contains("(")) {
								// Example: "QTY(2)" sets fieldCount to 2 and fieldId to QTY.
								// fieldCount starts at 0 and carries over to later ids and fields,
								// so custom fields match nothing until such an id appears. With
								// ids [QTY(2)] and fields [A, C1, C2], where C1 and C2 are custom,
								// only C2 is flagged.
								String fieldCountString = fieldId.substring(fieldId.indexOf("(")+1, fieldId.indexOf(")"));
								fieldCount = Integer.valueOf(fieldCountString);
								fieldId = fieldId.substring(0, fieldId.indexOf("("));
							}
						
							if (editField.isCustom()) {
								if (customFieldCount == fieldCount) {
									editField.setExceptionText(mdMessage.getMessageText());
									editField.setHasError(true);
								}
							} else {
								if (editField.getId().equals(fieldId)) {
									editField.setExceptionText(mdMessage.getMessageText());
									editField.setHasError(true);
								}
							}
						}
					}
				}
			} catch(Exception e) {
				// A non-numeric count, for instance, stops the whole loop here, leaving later
				// fields neither cleared nor flagged.
				MdLog.logWarning("fieldId: " + fieldId, e);
			}
		}
	}	
	

	
	public List<Field> getCustomFieldsAsList() {
		
		// Converts each row of the SFLFLD grid with CustomField.asField; the list is empty when
		// the grid or its rows are absent, but a missing SCREEN throws.
		Grid customGrid = getContainer("SCREEN").getGrid("SFLFLD");
		List<Field> customFields = new ArrayList<Field>();
		
		if (customGrid != null) {
			Rows rows = customGrid.getRows();
			if (rows != null) {
				List<Row> rowList = rows.getRows();
				
				if (rowList != null && !rowList.isEmpty()) {
					for (Row row : rowList) {
						customFields.add(CustomField.asField(row));
					}
					return customFields;
				}
			}
		}
		
		return customFields;
	}
	
	public boolean isException() {
		// Changed only by setException(boolean); it is independent of the message list.
		return exception;
	}

	public void setException(boolean exception) {
		this.exception = exception;
	}
	
	public String getContainerScreenValue(String fieldname)   {
		// Returns null when there is no SCREEN container rather than throwing.
		Container container = getContainer("SCREEN");
		if(container!=null){
			return container.getFieldValue(fieldname);
		}
		return null;
	}


}
