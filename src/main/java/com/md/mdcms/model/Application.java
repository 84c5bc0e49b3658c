/*
 * Tree node model for an application, with Level as its child class and C.LVL.LST and C.LVL.DET as
 * its child list and detail functions. Its own field lists are read from the MdStore metadata of
 * C.AGP.DET when the class loads. MDAGP and MADSC supply its content label.
 */
package com.md.mdcms.model;

import com.md.mdcms.MdStore;

import java.util.Arrays;
import java.util.List;

/**
 * Description: Class that holds the application object.
 */
public class Application extends TreeObject {

	private static final long serialVersionUID = 1518974732752782116L;

	/** The Constant CHILD_CLASS. */
	public static final Class<Level> CHILD_CLASS = Level.class;
	
	/** The Constant CHILD_LIST_FUNCTION. */
	public static final String CHILD_LIST_FUNCTION = "C.LVL.LST";
	/**
	 * This is the detail counterpart of CHILD_LIST_FUNCTION for Level children.
	 */
	public static final String CHILD_DETAIL_FUNCTION = "C.LVL.DET";
	
	/** The Constant LIST_FUNCTION. */
	public static final String LIST_FUNCTION = "C.AGP.LST";
	
	/** The Constant DETAIL_FUNCTION. */
	public static final String DETAIL_FUNCTION = "C.AGP.DET";
	
	public static List<String> MODEL_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_properties();
	
	public static List<String> KEY_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
	
	public static List<String> KEY_NEW_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
	
	/**
	 * The key, new-key and show lists all hold the same model keys.
	 */
	public static List<String> SHOW_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();

	public static List<String> CONTENT_LABEL_PROPERTY = Arrays.asList("MDAGP", "MADSC");
	
	/**
	 * Instantiates a new application.
	 */
	public Application() {
		super();
	}
	
}
