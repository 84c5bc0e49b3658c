/*
 * Plain holder that pairs a string key with an action object of any type. The no-argument
 * constructor leaves both null until the setters run.
 */
package com.md.mdcms.model;

public class ActionList {
	private String key;
	private Object actionObject;

	public ActionList(String key, Object actionObject) {
		super();
		this.key = key;
		this.actionObject = actionObject;
	}

	public ActionList() {
		super();
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public Object getActionObject() {
		return actionObject;
	}

	public void setActionObject(Object actionObject) {
		this.actionObject = actionObject;
	}
}
