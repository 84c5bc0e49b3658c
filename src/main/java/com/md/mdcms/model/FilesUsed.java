/*
 * Describes the files an object uses. Its property lists are read from the MdStore function detail
 * once, when the class loads. A fixed field mapping is added to every new instance.
 */
package com.md.mdcms.model;

import com.md.mdcms.MdStore;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FilesUsed extends MdxrefObjects{
	private static final long serialVersionUID = 9049194966458451648L;

	public static final String LIST_FUNCTION = "X.OBJF.LST";
	public static final String DETAIL_FUNCTION = "X.OBJS.DET";
	/**
	 * Static initialisers, so MdStore must already be able to answer for DETAIL_FUNCTION when this
	 * class is first loaded.
	 */
	public static List<String> MODEL_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_properties();
	public static List<String> KEY_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
	/**
	 * KEY_NEW_PROPERTY and SHOW_PROPERTY read the same model keys as KEY_PROPERTY.
	 */
	public static List<String> KEY_NEW_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
	public static List<String> SHOW_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
	
	public static final Map<String, List<String>> staticFieldMappings;
    static {
        staticFieldMappings = new HashMap<String, List<String>>();
        // Each source field maps to two target names; for example, OBJLIB maps to USRLIB and
        // FILLIB.
        staticFieldMappings.put("OBJLIB", Arrays.asList("USRLIB", "FILLIB"));
        staticFieldMappings.put("OBJNAM", Arrays.asList("USROBJ", "FILNAM"));
        staticFieldMappings.put("OBJTYP", Arrays.asList("USRTYP", "MDOBJT"));
    }

    public FilesUsed() {
        super();

        // Copies the map entries into this instance's mapping, but the value lists stay shared
        // with the static map.
        getFieldMapping().putAll(staticFieldMappings);
    }
	
}
