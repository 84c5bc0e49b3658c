/*
 * Describes the rollback object-selection screen: its list and update function codes, the
 * row-selection field names and its property lists, most of them read from the stored detail of
 * the list function. createTitel builds a window title from the session's repository nickname plus
 * label:value pairs for the header fields.
 */
package com.md.mdcms.model;

import com.md.mdcms.MdConstants;
import com.md.mdcms.MdStore;
import com.md.mdcms.controller.ConnectionController;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class ObjectSelectionForRollback extends Model implements MdConstants{

	private static final long serialVersionUID = -7975090029384326912L;
	
	public static final String LIST_FUNCTION = "C.RRB.LST";
	public static final String UPDATE_FUNCTION = "C.RRB.UPD";
	
	public static List<String> selectFieldList = Arrays.asList(new String[] {"SELROW"}); 
	public static String ALLSELROW = "ALLSELROW";
	public static List<String> allSelectFieldList = Arrays.asList(new String[] {ALLSELROW}); 
	
	/**
	 * These lists are filled during class initialization, so MdStore must already hold the detail
	 * for LIST_FUNCTION when this class is first used.
	 */
	public static List<String> MODEL_PROPERTY = MdStore.getFunctionDetail(LIST_FUNCTION).getModel_properties();
	public static List<String> KEY_PROPERTY = MdStore.getFunctionDetail(LIST_FUNCTION).getModel_keys();
	/**
	 * Reads the same model keys as KEY_PROPERTY.
	 */
	public static List<String> KEY_NEW_PROPERTY = MdStore.getFunctionDetail(LIST_FUNCTION).getModel_keys();
	public static List<String> SHOW_PROPERTY = Arrays.asList(new String[] {"MDAGP", "MDLVL", "SELOBJ", "SELTYP"});
	
	/**
	 * The order of this array sets the order of the pairs in the title, whatever order
	 * singleFields has.
	 */
	public static String[] HEADERINFOFIELDS = {"MDAGP", "MDLVL", "MDRFP", "SELOBJ", "SELTYP"};

	public String createTitel(List<Field> singleFields) {
		StringBuffer titel = new StringBuffer();
		
		// i.e. <nickname> - Select Objects for Rollback for:<label>:<value>/<label>:<value>
		
		titel.append(ConnectionController.getRepositoriesWithSession().get(getSessionId()).getNickname());
		titel.append(" - ");
		
		titel.append("Select Objects for Rollback for:");
		
		// Example: a field with id MDLVL, label Level and value 2 adds "Level:2/"; fields whose id
		// is not listed add nothing.
		for (int i=0; i<HEADERINFOFIELDS.length; i++)
		{
			for (Iterator<Field> iterator = singleFields.iterator(); iterator.hasNext();) {
				Field field = iterator.next();
				// Every field with a matching id is appended, so a repeated id gives a repeated
				// pair.
				if (field.getId().equals(HEADERINFOFIELDS[i]))
				{
					titel.append(field.getLabel());
					titel.append(":");
					titel.append(field.getValue());
					titel.append("/");
				}
			}			
			
		}
		// drop the trailing separator
		return titel.toString().substring(0, titel.length() - 1);
	}

	public String[] getHEADERINFOFIELDS()
	{
		return HEADERINFOFIELDS;
	}
	
	
}
