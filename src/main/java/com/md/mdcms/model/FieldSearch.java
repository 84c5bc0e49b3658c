/*
 * Search model preset to one object type: each instance starts with a hidden MDOBJT field set to
 * "*FILE" and a copy of the shared field-id mappings. Its key, new-key and show names all come
 * from the same detail function's keys, fetched from MdStore when the class initializes.
 */
package com.md.mdcms.model;

import com.md.mdcms.MdStore;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FieldSearch extends TreeObject {

	private static final long serialVersionUID = 9049194966458451648L;

	public static final String LIST_FUNCTION = "X.FLDS.LST";
	public static final String DETAIL_FUNCTION = "X.OBJS.DET";
	public static List<String> MODEL_PROPERTY = MdStore.getFunctionDetail(
			DETAIL_FUNCTION).getModel_properties();
	public static List<String> KEY_PROPERTY = MdStore.getFunctionDetail(
			DETAIL_FUNCTION).getModel_keys();

	public static List<String> KEY_NEW_PROPERTY = MdStore.getFunctionDetail(
			DETAIL_FUNCTION).getModel_keys();

	public static List<String> SHOW_PROPERTY = MdStore.getFunctionDetail(
			DETAIL_FUNCTION).getModel_keys();

	/**
	 * Keys and values are field ids; the lists come from Arrays.asList, so they are fixed-size and
	 * adding or removing entries throws UnsupportedOperationException.
	 */
	public static final Map<String, List<String>> staticFieldMappings;
	static {
		staticFieldMappings = new HashMap<String, List<String>>();

		staticFieldMappings.put("MDOBJN", Arrays.asList("USROBJ", "FILNAM"));
		staticFieldMappings.put("MDOBJT", Arrays.asList("USRTYP"));
		staticFieldMappings.put("MDOBJA", Arrays.asList("USRATR", "MDOBJA"));
		staticFieldMappings.put("MDOBJD", Arrays.asList("USRDSC", "MDOBJD"));
		staticFieldMappings.put("SQLNAM", Arrays.asList("USRSQN"));
		staticFieldMappings.put("SQLTYP", Arrays.asList("USRSQT"));

		staticFieldMappings.put("USRLIB", Arrays.asList("FILLIB"));
		staticFieldMappings.put("USROBJ", Arrays.asList("FILNAM"));
	}

	public FieldSearch() {

		getFields().put("MDOBJT", new Field("MDOBJT", "*FILE", false));

		// putAll copies the map entries but not the lists, so every instance shares the same list
		// objects.
		getFieldMapping().putAll(staticFieldMappings);

	}

}
