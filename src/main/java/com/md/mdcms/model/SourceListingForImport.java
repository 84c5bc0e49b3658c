package com.md.mdcms.model;

import com.md.mdcms.MdStore;
import com.md.mdcms.controller.ConnectionController;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class SourceListingForImport extends Model {

	private static final long serialVersionUID = -7975090029384326912L;

	/**
	 * the list function to call for this kind of model
	 */
	public static final String LIST_FUNCTION = "C.SIDR.LST";
	/**
	 * the update function to call for this kind of model
	 */
	public static final String UPDATE_FUNCTION = "C.SIDR.UPD";

	public static String IMPORT = "IMPORT";
	public static List<String> selectFieldList = Arrays.asList(IMPORT);

	public static String ALLIMPORT = "ALLIMPORT";
	public static List<String> allSelectFieldList = Arrays.asList(ALLIMPORT);
	/** 
	 * Specification of the business relevant properties for the use cases within {@link #EDIT_FUNCTION}.
	 */
	public static List<String> MODEL_PROPERTY = MdStore.getFunctionDetail(LIST_FUNCTION).getModel_properties();
	/** 
	 * Specification of the business relevant properties (keys) that designate a data object from a business 
	 * point of view for the use cases within {@link #SELECT_FUNCTION}.
	 */
	public static List<String> KEY_PROPERTY = MdStore.getFunctionDetail(LIST_FUNCTION).getModel_keys();

	public static List<String> KEY_NEW_PROPERTY = MdStore.getFunctionDetail(LIST_FUNCTION).getModel_keys();
	/** 
	 * Specification of the business relevant properties that should be shown to the user
	 * for the use cases within {@link #SELECT_FUNCTION}.
	 */
	public static List<String> SHOW_PROPERTY = MdStore.getFunctionDetail(LIST_FUNCTION).getModel_keys();


	/**
	 * Order of fields in the title; each matching field adds "label:value/".
	 */
	public static String[] HEADERINFOFIELDS =  new String[]{"MDAGP", "MDLVL", "MDRFP", "SELOBJ", "SELTYP"};

	public String createTitel(List<Field> singleFields){
		StringBuffer titel  = new StringBuffer();
		// Throws if no repository is registered for this session.
		titel.append(ConnectionController.getRepositoriesWithSession().get(this.getSessionId()).getNickname());
		titel.append(" - ");
		titel.append("Source listing for import:");

		for (int i = 0; i < HEADERINFOFIELDS.length; i++) {
			for (Iterator<Field> iterator = singleFields.iterator(); iterator.hasNext();) {
				Field field = iterator.next();
				if(field.getId().equals(HEADERINFOFIELDS[i])){
					titel.append(field.getLabel());
					titel.append(":");
					titel.append(field.getValue());
					titel.append("/");
				}
			}
		}
		// Drops the last character; with no matching fields this cuts the colon of the fixed text.
		return titel.toString().substring(0, titel.length()-1);
	}
	public String[] getHEADERINFOFIELDS() {
		return HEADERINFOFIELDS;
	}



}
