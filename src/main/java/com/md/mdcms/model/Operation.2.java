/*
 * Holds one server exchange as a list of typed containers (GLOBAL, SCREEN, KEYLIST, MESSAGELIST,
 * REQUESTCODELIST, OPTIONLIST) that Simple XML fills when it reads the XML. Most accessors find a
 * container with getContainer, which returns the first one of that type, and then read fields, the
 * first grid of the SCREEN container, or array items. The message methods depend on
 * prepareMessages or setMessages having filled the messages list first; until then they return
 * empty, null or default results. From that list the class builds text, a color and an image, and
 * it marks Field objects as having errors.
 */
package com.md.mdcms.model;

import com.md.mdcms.MdConstants;
import com.md.mdcms.MdLog;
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
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.wb.swt.SWTResourceManager;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * With strict=false, Simple XML ignores elements and attributes in the input that have no mapping
 * here instead of failing.
 */
@Root(strict=false)
public class Operation implements Serializable, MdConstants {
	
	public static Logger LOG = LogManager.getLogger(Operation.class);
	private static final long serialVersionUID = -4116407129529297279L;

	/**
	 * Because of inline=true, each Container element sits directly under the root element with no
	 * wrapping list element.
	 */
	@ElementList (inline=true)
	private List<Container> containers;

	/**
	 * Stays null until prepareMessages or setMessages assigns it, and removeErrorMessage sets it
	 * back to null.
	 */
	private List<MdMessage> messages;
	/**
	 * Maximum severity over all MESSAGELIST items read by prepareMessages, sync or not; it starts
	 * at -1 and isOk reads it.
	 */
	private int highestMsgCode = -1;
	private boolean canceled;
	private boolean exception;
	
	StringBuffer sbAsync ;
	StringBuffer sbSync ;
	

	public Operation() {  }
	
	/**
	 * konstruktor fuer keylist
	 * @param containers
	 */
	public Operation(List<Container> containers) {
		super();
		this.containers = containers;
	}


	public List<Container> getContainers() {
		// Created lazily, so add() and the lookups never see null, even after setContainers(null).
		if (containers == null )
			containers = new ArrayList<Container>();
		return containers;
	}

	public void setContainers(List<Container> containers) {
		this.containers = containers;
	}

/**
 * return the container by container type = "GLOBAL", "OBJECT", "SCREEN", "KEYLIST"
 * @param containerType
 * @return
 */
	public Container getContainer(String containerType) {
		// The first container whose type matches wins. containerType must not be null because
		// equals is called on it.
		for (Container container : getContainers()) {
			if (containerType.equals(container.getType()))
				return container;
		}
		return null;
	}
	
	/**
	 * containerservice
	 */
	public String getFunction () {
		Container container = getContainer("GLOBAL");
		if ( container != null ) {
			 return container.getFieldValue("FUNCTION");
		}
		 else 
			return null;
	}

	public void setKeyScreen(String nextScreen) {
		// Needs a KEYLIST container; without one, getContainer returns null and this throws a
		// NullPointerException.
		getContainer("KEYLIST"). setKeyValue("SCREEN", nextScreen);;
	}
	
	public String getScreen() {
		// Unlike getFunction, this has no null check and so needs a GLOBAL container.
		return getContainer("GLOBAL").getFieldValue("SCREEN");
	}	


	/**
	 * get screen value from keyList container
	 * rein theoretisch ist der Umweg über die KeyList
	 * unnötig. Alle relevanten Screen Daten
	 * sollten auch im SCREEN container abgelegt sein
	 * @return
	 */
	
	public String getKeyScreen() {
		return getContainer("KEYLIST").getKeyValue("SCREEN");
	}



	

	/**
	 * returns the grid_name if this exists
	 * assumtion: a container of type 'SCREEN'
	 * must have a grid list with max. 1 entry
	 * @return
	 */
	
	public String getGridName() {
		// Only the first grid is read, even if the SCREEN container holds more than one.
		Container cont = getContainer("SCREEN");
		if ( (cont != null) && (cont.getGrids() != null) && ( ! cont.getGrids(). isEmpty())) 
			return getContainer("SCREEN").getGrids().get(0).getId();
		else 
			return null;
		
	}

	
	/**
	 * returns the expand_key string of the grid_list
	 * @return
	 */
	public String[] getExpandKeys () {
		Container cont = getContainer("SCREEN");
		if ((cont==null) || (cont.getGrids()==null) || (cont.getGrids(). isEmpty()))
			return null;
		else {
			// The expand key is split on semicolons, so "CUST;ORDER" gives {"CUST", "ORDER"}; a
			// missing key gives null, not an empty array.
			String ek = getContainer("SCREEN").getGrids().get(0).getExpandkey();
			if (ek == null) 
				return null;
			else
				return ek.split(";");
		}
		
	}

	
	public void add(Container container) {
		getContainers().add(container);
	}




	public List<MdMessage> getMessages() {
		return messages;
	}
	
	public String getMessagesAsString() {
		StringBuffer sb = new StringBuffer();
		// This returns an empty string before prepareMessages or setMessages has been called.
		if (messages == null)
			return sb.toString();
		for (MdMessage mdMessage : messages) {
			// Each value is followed by a newline, so the values "A" and "B" give "A\nB\n".
			sb.append(mdMessage.getValue());
			sb.append("\n");
		}
		return sb.toString();
	}

	/**
	 * Erst muessen die Felder initialisiert sein, auf 
	 * die einzelnen Messages haengt sich IModel ran
	 * Fehlercode und Fehlertext wird vor Bedarf ermittelt
	 * @param modelObject
	 */

	public void prepareMessages(IModel modelObject) {
		if (getContainer("MESSAGELIST") != null) {
			MdLog.logDebug(LOG, "messagelist available - prepareMessages");
			// Each call replaces the list, so messages from an earlier prepare are dropped.
			messages = new ArrayList<MdMessage>();
			List<Item> items = getContainer("MESSAGELIST").getArray().getArrayItems();
			for (Item item : items) {
				// parseInt throws NumberFormatException on a non-numeric severity, which ends the
				// loop with the list only partly filled.
				int severity = Integer.parseInt(item.getSeverity());
				// highestMsgCode is not reset here, so across repeated calls it keeps the largest
				// severity ever seen.
				if (highestMsgCode < severity) highestMsgCode = severity;
				messages.add(new MdMessage(modelObject, item, this));
			}
		}
	}

	/**
	 * return: Sync Part of the async messages
	 * @return
	 */
	public String getErrorMessage () {
		// sessionId is not read in the body, so both overloads return the same text.
		return getErrorMessage(null);
	}
	
	public String getErrorMessage (Integer sessionId) {
		StringBuffer sbSync = new StringBuffer();
		String labels[];
		
		if ((messages == null) || (messages.isEmpty()))
			return sbSync.toString(); 
		
		for (MdMessage mdMessage : messages) {
			// Only sync messages are included. Each one adds its value, then one caption-and-label
			// pair per field label, then a newline.
			if (mdMessage.isSync()) {
			   sbSync.append(mdMessage.getValue());
			   if (mdMessage.getFieldLabels() != null) {
				   labels = mdMessage.getFieldLabels();
				   for ( int i=0; i<labels.length; i++) {
					   // The pairs follow the value with no separator: value "Required", caption
					   // "Field" and labels {"Name"} give "RequiredField : Name\n".
					   sbSync.append(mdMessage.getCaption()
							   .concat(" : ")
							   .concat(labels[i]));
				   }
			   }
			   sbSync.append("\n");
			}
		}
		return sbSync.toString();
	}
	
	public void removeErrorMessage(Integer sessionId) {
		// All messages are dropped, whatever the session id; highestMsgCode keeps its value.
		messages = null;
	}


	public Color getErrorColor() {
		// Severity bands, each mapped to an SWT system color id: above 29, then 20 to 29, then 10
		// to 19, then anything lower, including -1 when there are no sync messages. A severity of
		// 25 gives id 7.
		if (getHighestSeverity() > 29  )
			return SWTResourceManager.getColor(3); 
		if (getHighestSeverity() > 19  )
			return SWTResourceManager.getColor(7);
		if (getHighestSeverity() > 9  )
			return SWTResourceManager.getColor(5);
			return SWTResourceManager.getColor(22);

	}
	
	
	public Image getErrorImage() {
		// Above 29 gives the error image and 20 to 29 the warning image; everything lower,
		// including no messages, gives the info image.
		if (getHighestSeverity() > 29  )
			return WidgetFactory.errorDecorationImage;
		if (getHighestSeverity() > 19  )
			return WidgetFactory.warningDecorationImage;
		else return WidgetFactory.infoDecorationImage;	
	}	
	

	/**
	 * Presentation
	 * @return
	 */
	public String getMessaglistMessage() {
		String message = null;
		try {
			// Reads the first MESSAGELIST item's value. A missing container or an empty array is
			// only logged at debug level, and null is returned.
			message = getContainer("MESSAGELIST"). 
					getArray().getArrayItems().get(0).getValue();
		} catch (Exception e) {
			MdLog.logDebug(LOG, e.getLocalizedMessage());
		}
		return message;
	}


/**
 * returns the highest severity of the stored sync messages
 * 
 * @return
 */
	public int getHighestSeverity() {
		// -1 means there is no message list, it is empty, or none of its messages is sync.
		int highestSeverity =-1;
		if ((messages == null) || (messages.isEmpty()))
			return highestSeverity;
		for (MdMessage message : messages) {
			// Only sync messages count here, while highestMsgCode covers every parsed item, so
			// isOk and getErrorColor can reflect different maxima.
			if (       (message.isSync()) && 
					   (highestSeverity < message.getSeverity()) ) {
				highestSeverity = message.getSeverity();
			}
			
		}
		return highestSeverity;
	}
	
	
	public List<String> getErrorFieldIds() {
		Container container = getContainer("MESSAGELIST");
		if (container == null)
			return null;

		// Only the first MESSAGELIST item is used, and the array must hold at least one item,
		// because get(0) throws otherwise.
		Item item = container.getArray().getArrayItems().get(0);
		if ((item == null) || (item.getFieldId() == null) || (""
				.equals(item.getFieldId())))
			return null;
		
		// "NAME,CITY" gives [NAME, CITY]. Parts are not trimmed, so "NAME, CITY" keeps a leading
		// space on " CITY".
		String[] fieldIds = item.getFieldId().split(",");
		List<String> fieldIdList = new ArrayList<String>();
		for (String fieldId: fieldIds) {
			fieldIdList.add(fieldId);
		}
		return fieldIdList;
	}
	
	public String getErrorFieldIdFirst() {
		List<String> errorFieldIds = getErrorFieldIds();
		if (errorFieldIds != null)
			return errorFieldIds.get(0);
		else 
			return null;
	}

	// Show Messages from the Server at interested Gui Fields
	public void showMessages() {
		try {
			// syncExec runs the closure on the SWT UI thread and blocks the caller until it
			// finishes. Exceptions are logged, not rethrown.
			Display.getDefault().syncExec(new OperationClosure(this));
		} catch (Exception e) {
			MdLog.logError(e);
		}
	}
	
	
	
	//Todo: Klären, warum der parent benötigt wird ??
	public void showMessages(Composite parent) {
		// parent is ignored; this only delegates.
		showMessages();
	}
		

	public boolean hasMoreRows() {
		try {
			// Boolean.valueOf is true only for "true" in any letter case. A missing SCREEN
			// container, grid or value also gives false.
			return Boolean.valueOf(getContainer("SCREEN").getGrids().get(0).getMoreRows());
		} catch (Exception e) {
			return false;
		}
	}

	
	/**
	 * setException 
	 * this function fill the operation messages into fields
	 * @param field
	 */
	public void setException ( Field field) {
		
		if (getMessages() == null)
			return;

		Iterator<MdMessage> iterator = getMessages().iterator();
		// Every message is checked, so a later matching message overwrites an earlier one's text
		// and severity. A field with no match is left unchanged, not cleared.
		while ( iterator.hasNext() ) {
				MdMessage mdm = iterator.next();
				if ( (mdm.getStringErrorFieldIds() != null) && 
					 (mdm.getStringErrorFieldIds().contains(field.getId()))  ) {
						field.setHasError(true);
						field.setExceptionText(mdm.getMessageText());
						field.setSeverity(mdm.getSeverity());
				}
		}
		
	}	
	
	
	/**
	 * fill the descriptor of the operation
	 * 
	 * @param mdMessage
	 */
	public void setMessages(MdMessage mdMessage) {
		messages = new ArrayList<MdMessage>();
		// The list is replaced by this single message; highestMsgCode is not updated.
		messages.add(mdMessage);
	}
	
	public void setThread(String thread) {
		Field threadfield ;
		try {
		 // Any exception from the lookup or from setValue falls back to adding the field, and that
		 // fallback still needs a GLOBAL container.
		 threadfield = getContainer("GLOBAL").getField("THREAD");
		 threadfield. setValue(thread);
		} catch ( Exception e) {
			getContainer("GLOBAL"). addField("THREAD", thread);
		}
	}


	public String getThread() {
		try {
		    // Any failure gives null.
		    return getContainer("GLOBAL"). getField("THREAD").getValue();
		} catch (Exception e) { return null; }
	}
	
	public void setAction(String action) {
		Field actionfield ;
		try {
		 actionfield = getContainer("GLOBAL").getField("ACTION");
		 actionfield. setValue(action);
		} catch ( Exception e) {
			getContainer("GLOBAL"). addField("ACTION", action);
		}
	}

	
	
	
	public String getAction() {
	    // Unlike getThread, this has no fallback and throws if the container or field is missing.
	    return getContainer("GLOBAL"). getField("ACTION").getValue();
	}
	
	
	public String getURL() {
	    return getContainer("GLOBAL"). getField("URL").getValue();
	}
	
	
	/**
	 * rows dreht sich um alle Rows dieses Containers (1)
	 * @param rows
	 */

	public void addRows(List<Row> rows) {
		// Rows go onto the first SCREEN grid; null is ignored. The container, grid and rows list
		// must already exist.
		if (rows != null) 
			getContainer("SCREEN").getGrids().get(0)
			                              .getRows()
			                              .getRows().addAll(rows);
	}
	

	public List<Item> getHeader () {
		List<Item> headerItems = null;
		try {
			 headerItems = getContainer("SCREEN").
					           getGrids().get(0).getHeader().getHeaderItems();
		}
		catch (Exception e) {
			MdLog. logError("no headerItems avalable", e);
		}
		return headerItems;
	}
	
	/**
	 * map variante mit dem Feld "ID" als Einzigen Key
	 * @return
	 */
	public Map <String, Item> getHeaderItems () {
		// LinkedHashMap keeps header order. For a duplicate id, the later item replaces the value
		// but the key keeps its first position. Failure gives an empty map.
		Map <String, Item> headerItemsMap = new LinkedHashMap<String, Item>();
	    List<Item> headerItems;
		try {
			 headerItems = getContainer("SCREEN"). getGrids().get(0).getHeader().getHeaderItems();
			 if (headerItems != null) {
					for (Item item:headerItems) {
					headerItemsMap.put(item.getId(), item);
				}
				return headerItemsMap;
			}
		}
		catch (Exception e) {
			MdLog. logError("no headerItems avalable", e);
		}
		return headerItemsMap ;
	}
	
	
	
	public List<Row> getRows()  {
		List<Row> rowList = null;
		try {
		// Each level is checked, so a missing container, grid or rows object gives null rather
		// than an exception.
		Container container = getContainer("SCREEN");
		if (container != null) {
			List<Grid> grids = container.getGrids();
			if (grids != null && (!grids.isEmpty())) {
				Grid grid = grids.get(0);
				Rows rows = grid.getRows();
				if (rows != null) {
						rowList = rows.getRows();
				}
			}
		}
	}
	catch (Exception e) {
		MdLog. logError("no rows avalable", e);
	}
	return rowList;
	}

/**
 * 
 * @param gridId, fieldname, rownr werden benötigt um die Feldwerte au einer Row einer bestimmten
 * Row zurueckzuliefern. Alerdings nur die Werte aus dem Zeilenfeld der Liste, nicht
 * Werte einer Zeilen eigenen Detailmaske
 * 
 * der Gui Aufbau wird hier nicht beruecksichtigt
 * 
 * @param rownr
 * @return
 */
 

	public String getGridRowItemValue(String gridId, String fieldname, int rownr) {
		Rows rows = getContainer("SCREEN").
				getGrid(gridId).
				getRows();
		// rownr is 1-based: rownr 1 reads index 0. An out-of-range number throws.
		Row row = rows.getRows().get(rownr-1);
		return row.getRowItem(fieldname).getValue();
	}
	
	
	public void setRequestCode (String newRequestcode) {
		try {
			 // Same fallback as setThread: if the field cannot be set, it is added to the GLOBAL
			 // container.
			 getContainer("GLOBAL").
				 getField("REQUESTCODE").setValue(newRequestcode);
		} catch (Exception e) {
			 getContainer("GLOBAL").
			 addField("REQUESTCODE", newRequestcode);
		}
	}
	
	
	public boolean isCanceled() {
		return canceled;
	}

	public void setCanceled(boolean canceled) {
		this.canceled = canceled;
	}


	public Set<Item> getRequestCodes () {
		
		Container container = getContainer("REQUESTCODELIST");
		// A HashSet drops the order and collapses items that Item.equals treats as equal. A
		// missing container or a failure gives an empty set.
		Set<Item> itemVector = new HashSet<Item>(); 
		
		if (container != null) {
			try {
				List<Item> itemsList = container.getArray().getArrayItems();
				for (Item item:itemsList) {
					itemVector. add(item);
				}
				return itemVector;
				
			} catch (Exception e){
				MdLog. logError(e);
			}
		}
		return itemVector;
	}

	public List<Item> getRequestCodesSorted () {
		Container container = getContainer("REQUESTCODELIST");
		if (container != null) {
				// No sorting happens here; items come back in the order getArrayItems gives, or
				// null when the container or array is missing.
				Array array = container.getArray();
				if ( array != null )
					 return array.getArrayItems();
		}
		return null;
	}		
	
	/**
     * for interactive environment
     * @param currentOperation
     * @return
     */
    public Map <String, Field> setFields (Operation currentOperation)  { 
    	try {
	    	// Reads from the passed operation, not from this one; any exception is logged and null
	    	// returned.
	    	String function = currentOperation.getFunction();
	    	return  currentOperation.getContainer("SCREEN").getFieldMap(function, false);
    	}
    	catch (Exception e) {
    		MdLog. logError(e);
    	}
    	return null;
    }

    /**
     * for Objectpublisher environment
     * @param currentOperation
     * @return
     */
    public Map <String, Field> setFields (Operation currentOperation, boolean ignoreVisible)  { 
    	try {
	    	String function = currentOperation.getFunction();
	    	Container screenContainer= currentOperation.getContainer("SCREEN");
	    	// A missing SCREEN container gives null without logging; ignoreVisible is passed
	    	// through to getFieldMap.
	    	if (screenContainer == null )
	    		return null;
	    	else
	    		return screenContainer.getFieldMap(function, ignoreVisible);
    	}
    	catch (Exception e) {
    		MdLog. logError(e);
    	}
    	return null;
    }

    
    
    
	/**
	 * @return the highestMsgCode
	 */
	public int getHighestMsgCode() {
		return highestMsgCode;
	}

	/**
	 * @param msgCode the highestMsgCode to set
	 */
	public void setHighestMsgCode(int msgCode) {
		highestMsgCode = msgCode;
	}

	

	public String getControlFieldValue () {
		try {
			// On failure this returns the exception's message text rather than null, so callers
			// can get a non-null string without a CONTROL value.
			return getContainer("SCREEN").getFieldValue("CONTROL");
		}
		catch (Exception e) {
			MdLog. logDebug(LOG, "no control value for this container");
			return e.getMessage();
		}
	}
	

	public List<Item> getOptionlist() {
		try {
		    // A missing OPTIONLIST container or array gives null.
		    return getContainer("OPTIONLIST").getArray().getArrayItems();
		} catch ( Exception e ) {
			MdLog. logInfo("no option list available.");
			return null;
		} 
	}
	 
	
	/**
	 * checks the highest message code
	 * potential problem: there could be messages in 
	 * 'the future' witch are not relevant at this
	 * point of time
	 * @return
	 */
	public boolean isOk () {
		// Uses the same threshold as the error band. With the starting value of -1 and no
		// prepareMessages call, it gives true.
		if (getHighestMsgCode() > 29 )
			return false;
		else
			return true;
	}
	
	
	
	public boolean hasErrorFieldId (String fieldId) {
		// Uses getErrorFieldIds, so only the field ids of the first MESSAGELIST item are checked.
		List<String> errorFieldIds = getErrorFieldIds();
		if ( (errorFieldIds  != null) &&
		     (errorFieldIds. contains(fieldId) ))
		    return true;
		else 
			return false;
         
	}

	/**
	 * attachError 
	 * this function fill the operation messages into fields
	 * @param field
	 */
	public void attachError ( Field field) {
		
		if ((getMessages() == null) || getMessages().isEmpty())
			return;

		// Only the first message is applied. A null field id array throws inside the try and
		// leaves the field unchanged.
		MdMessage mdMessage = getMessages().get(0);
		try {
				// A non-matching id clears the field, but the first matching id flags it and ends
				// the loop. Exceptions are swallowed.
				for (int i=0;  i< mdMessage.getFieldIds().length; i++) {
					if (field.getId().equals(mdMessage.getFieldIds()[i])) {
					    field.setExceptionText(mdMessage.getMessageText());
					    field.setHasError(true);
					    break;
					} else {
						field.setExceptionText(null);
						field.setHasError(false);
					}
				}
				
			
		} catch ( Exception e ) {
			;
		}
		}
		
	

	public void attachError (Field[] orderedEditFieldArray) {
		
		String fieldId = null;
		int fieldCount = 0;
		// Counts custom fields seen so far, which makes it the 1-based position of the current
		// custom field in the array.
		int customFieldCount = 0;
		
		if ((getMessages() == null) || getMessages().isEmpty())
			return;
		
		// As in the single-field overload, only the first message is applied.
		MdMessage mdMessage = getMessages().get(0);
		try {
			// hole Feld für Feld aus dem ordered Array
			for (int i=0;  i< orderedEditFieldArray.length; i++) {
						Field editField = orderedEditFieldArray[i];
						// Every field is cleared first, so errors from an earlier call disappear
						// unless this message sets them again.
						editField. setExceptionText(null);
						editField.setHasError(false);
						if ( editField.isCustom())
							customFieldCount++;
						
						if ( (mdMessage.getFieldIds() == null) ||
						     (mdMessage.getFieldIds().length < 1))
							    continue; 
							
							
						for (int k=0;  k< mdMessage.getFieldIds().length; k++) {
						fieldId = mdMessage.getFieldIds()[k];
						// "AMOUNT(2)" gives fieldCount 2 and fieldId "AMOUNT", so the second
						// custom field in the array is flagged.
						if ( fieldId.contains("(") ) {  //wir haben eine custom Message
							// Zerlegen der Laufnummer: expected Format <FELD>(lfnbr)
							String fieldCountString = fieldId.substring(fieldId.indexOf("(")+1, fieldId.indexOf(")"));
							// fieldCount starts at 0 and changes only when an id carries a number
							// in parentheses.
							fieldCount=Integer.valueOf(fieldCountString);
							fieldId =fieldId.substring(0,fieldId.indexOf("("));
						}
						
  						// Custom fields match on position only; their id is not compared with
  						// fieldId.
  						if (editField.isCustom()) {
					   		if ( customFieldCount == fieldCount) {
								editField.setExceptionText(mdMessage.getMessageText());
							    editField.setHasError(true);
  							}
  						} else if (editField.getId().equals(fieldId)) {
						    editField.setExceptionText(mdMessage.getMessageText());
						    editField.setHasError(true);
						}
					}

				}
			
		} catch ( Exception e ) {
			// A parse failure, such as "(" with no ")", ends processing of all remaining fields;
			// the warning names the id being handled.
			MdLog. logWarning("fieldId: "+fieldId ,e);
		}
	}

	public List<Field> getCustomFieldsAsList() {
		// Needs a SCREEN container. Each row of grid SFLFLD becomes one Field through
		// CustomField.asField; with no grid or rows, the list is empty.
		Grid customGrid = getContainer("SCREEN").getGrid("SFLFLD");
		List<Field> customFields = new ArrayList<Field>();
		if (customGrid != null) {
			Rows rows = customGrid.getRows();
			if (rows != null) {
				List<Row> rowList = rows.getRows();
				if (rowList != null && ( ! rowList. isEmpty())) {
					for ( Row row: rowList) {
						customFields.add(CustomField.asField(row));
					}
					return customFields;
				}
			}
		}
		return customFields;
	}


	/**
	 * This flag is set only through setException(boolean) and does not depend on the message list.
	 */
	public boolean isException() { return exception;	}
	public void setException(boolean exception) { this.exception = exception;	}


	
	public String getContainerScreenValue(String fieldname) {
		// A missing SCREEN container gives null instead of an exception.
		Container container = getContainer("SCREEN");
		if (container != null) {
			return container.getFieldValue(fieldname);
		} else {
			return null;
		}
		
	}

	/**
	 * Returns the given operation's messages field as it is, which is null before any message list
	 * is set.
	 */
	static List<MdMessage> access$0(Operation operation) {
		return operation.messages;
	}

}
