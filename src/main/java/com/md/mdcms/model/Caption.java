/*
 * Holds a container's caption text; value stays null when the attribute is absent.
 */
package com.md.mdcms.model;

import java.io.Serializable;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * Caption of a container: &lt;caption value=".."/&gt;.
 */
@Root(strict = false)
public class Caption implements Serializable {

	private static final long serialVersionUID = 6010927317326916215L;

	/**
	 * Optional, so a caption element without value still parses.
	 */
	@Attribute(required = false)
	private String value;

	public String getValue() {
		return value;
	}
}
