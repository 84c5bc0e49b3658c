package com.md.mdcms.model;

import java.io.Serializable;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * The &lt;feature&gt; element of an update site's site.xml; only its version is used.
 */
@Root(strict = false)
public class Feature implements Serializable {

	private static final long serialVersionUID = -4920160932337318361L;

	/**
	 * Null when the element has no version attribute.
	 */
	@Attribute(required = false)
	private String version;

	public String getVersion() {
		return version;
	}
}
