/*
 * Model base that adds three field id mappings, for example SRCLIB to USRLIB, to every instance.
 */
package com.md.mdcms.model;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MdxrefSources extends Model {

	private static final long                  serialVersionUID   = -4128787329594827483L;

	/**
	 * Public and not final, so entries put here later also reach instances constructed afterward.
	 */
	public static Map<String, List<String>>    staticFieldMappings = new HashMap<String, List<String>>();


	static  {
		staticFieldMappings.put("SYSNAM", Arrays.asList(new String[]{"MDOBJN"}));
		staticFieldMappings.put("SRCLIB", Arrays.asList(new String[]{"USRLIB"}));
		staticFieldMappings.put("SRCFIL", Arrays.asList(new String[]{"USROBJ"}));
	}

	public MdxrefSources() {
		this.getFieldMapping().putAll(staticFieldMappings);
	}
}
