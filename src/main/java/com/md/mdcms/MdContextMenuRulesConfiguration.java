/*
 * Lazily created singleton meant to hold context-menu rules as lists of MdRule keyed by string;
 * construction runs loadRulesDefinitions.
 */
package com.md.mdcms;

import com.md.mdcms.model.MdObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MdContextMenuRulesConfiguration {

	private static MdContextMenuRulesConfiguration instance;

	private Map<String, List<MdRule>> rules = new HashMap<>();

	public MdContextMenuRulesConfiguration() {
		loadRulesDefinitions();
	}

	public static synchronized MdContextMenuRulesConfiguration getInstance() {
		if (instance == null) {
			synchronized (MdContextMenuRulesConfiguration.class) {
				if (instance == null) {
					instance = new MdContextMenuRulesConfiguration();
				}
			}
		}
		return instance;
	}

	private void loadRulesDefinitions() {
		// Builds one rule tying action id BMODLST to MdObject's fully qualified class name.
		MdRule mdRule = new MdRule();
		mdRule.setActionId("BMODLST");
		mdRule.setClassName(MdObject.class.getName());
	}

}
