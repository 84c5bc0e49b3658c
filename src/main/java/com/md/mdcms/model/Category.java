/*
 * XML-mapped holder for a category whose name comes from an attribute.
 */
package com.md.mdcms.model;

import org.simpleframework.xml.Attribute;

public class Category {

	@Attribute
	String name;
}
