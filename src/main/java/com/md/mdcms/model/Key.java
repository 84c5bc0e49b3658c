package com.md.mdcms.model;

import java.io.Serializable;

import org.simpleframework.xml.Attribute;

/**
 * Key of a model, sent and received as &lt;key id=".." value=".."/&gt; in a KEYLIST or SCREEN
 * container.
 */
public class Key implements Serializable {

	/**
	 * Keep this number fixed: a changed value makes serialized keys that are already stored
	 * unreadable.
	 */
	private static final long serialVersionUID = 5154706521330718113L;

	@Attribute
	private String id;
	/**
	 * The value attribute may be missing, so value can stay null, and toString then shows
	 * "id=null".
	 */
	@Attribute(required = false)
	private String value;

	public Key() {
		// needed by simple
	}

	public Key(String id, String value) {
		this.id = id;
		this.value = value;
	}

	public String getId() {
		return id;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return id + "=" + value;
	}
}
