package com.md.mdcms.model;

import java.io.Serializable;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * Expand state of a container or row: &lt;expand value="true"/&gt;.
 */
@Root(strict = false)
public class Expand implements Serializable {

	private static final long serialVersionUID = -1823077045623904950L;

	/**
	 * A missing attribute reads as false.
	 */
	@Attribute(required = false)
	private boolean value;

	public boolean isValue() {
		return value;
	}
}
