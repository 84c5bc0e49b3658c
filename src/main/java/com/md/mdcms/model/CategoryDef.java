/*
 * XML-mapped category-def element holding name and label attributes as package-private fields.
 */
package com.md.mdcms.model;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

@Element(name = "category-def")
public class CategoryDef {

	@Attribute
	String name;
	@Attribute
	String label;
}
