/*
 * Builds a filter model from a trigger object's fields and session. It adds an inactive ACTIVE
 * flag, its own field mapping and two content-assist links.
 */
package com.md.mdcms.model;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class FilterModel extends Model{
	private static final long serialVersionUID = -386133523479354983L;

	public FilterModel(IModel triggerObject) {
		super();
		this.setFields(triggerObject.getFields());
		// Put after setFields, so the trigger's fields cannot overwrite it.
		this.putField(new Field("ACTIVE", "false", false));
		this.setSessionId(triggerObject.getSessionId());
		setMappingFields();
		setContentAssistConnections();

	}

	private void setMappingFields(){
		// Replaces any mapping the superclass set up.
		fieldMapping = new HashMap<String, List<String>>();
		fieldMapping.put("MDAGP", Arrays.asList("FAGP"));
		fieldMapping.put("MDPROJ", Arrays.asList("FPROJ"));
		fieldMapping.put("MDUSER", Arrays.asList("FAUSR"));
		fieldMapping.put("MDGRP", Arrays.asList("FAGRP"));
		// Same key as the MDUSER put above, so HashMap keeps only this one and MDUSER maps to
		// FINUS.
		fieldMapping.put("MDUSER", Arrays.asList("FINUS"));
	}
	
	private void setContentAssistConnections(){
		this.getContentAssistConnection().add("FUSER;FAKE");
		this.getContentAssistConnection().add("FAUSR;FAGRP");
	}
}
