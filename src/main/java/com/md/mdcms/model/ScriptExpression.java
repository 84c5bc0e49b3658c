/*
 * Tree node for script expressions whose list call, shown property and content label properties
 * are fixed constants returned through the TreeObject getters. The second constructor also records
 * the session the node belongs to.
 */
package com.md.mdcms.model;

import java.util.Arrays;
import java.util.List;

public class ScriptExpression extends TreeObject {

	private static final long serialVersionUID = 1L;

	public static final String LIST_FUNCTION = "C.WCRD.LST";
	public static List<String> SHOW_PROPERTY = Arrays.asList(new String[] {"MDWCRD"});
	public static List<String> CONTENT_LABEL_PROPERTY = Arrays.asList(new String[] {"MDWCRD", "MDDESC"});
	
	public ScriptExpression() {
		super();
	}
	
	public ScriptExpression(Integer sessionId) {
		super();
		setSessionId(sessionId);
	}
	
	@Override
	public String getLIST_FUNCTION() {
		return LIST_FUNCTION;
	}

	@Override
	public List<String> getSHOW_PROPERTY() {
		return SHOW_PROPERTY;
	}

	@Override
	public List<String> getCONTENT_LABEL_PROPERTY() {
		return CONTENT_LABEL_PROPERTY;
	}
	
}
