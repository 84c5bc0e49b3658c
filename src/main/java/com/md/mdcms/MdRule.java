package com.md.mdcms;

/**
 * A context menu rule: the action id and the model class it applies to.
 */
public class MdRule {

	private String actionId;

	private String className;

	public void setActionId(String actionId) {
		this.actionId = actionId;
	}

	/**
	 * Stored as text; no class is loaded or checked here.
	 */
	public void setClassName(String className) {
		this.className = className;
	}
}
