/*
 * Tree object base that gives each instance a fixed mapping from six field ids to their
 * counterpart ids, such as MDOBJN to USROBJ; REQUEST_FUNCTION names a request list function.
 */
package com.md.mdcms.model;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MdxrefObjects extends TreeObject {

	private static final long                   serialVersionUID   = 5669406816953208467L;

	public static final String                  REQUEST_FUNCTION   = "C.REQO.LST";

	public static final Map<String, List<String>> staticFieldMappings = new HashMap<String, List<String>>();


	static  {
		staticFieldMappings.put("MDOBJN", Arrays.asList(new String[]{"USROBJ"}));
		staticFieldMappings.put("MDOBJT", Arrays.asList(new String[]{"USRTYP"}));
		staticFieldMappings.put("MDOBJA", Arrays.asList(new String[]{"USRATR"}));
		staticFieldMappings.put("MDOBJD", Arrays.asList(new String[]{"USRDSC"}));
		staticFieldMappings.put("SQLNAM", Arrays.asList(new String[]{"USRSQN"}));
		staticFieldMappings.put("SQLTYP", Arrays.asList(new String[]{"USRSQT"}));
	}

	public MdxrefObjects() {
		// The one-element Arrays.asList lists are shared by every instance, not copied, and cannot
		// be resized.
		this.getFieldMapping().putAll(staticFieldMappings);
	}
}
