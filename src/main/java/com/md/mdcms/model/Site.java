/*
 * Bean that Simple XML fills from an element with required feature and category-def children;
 * strict = false lets unknown elements pass, while a missing child fails deserialization.
 */
package com.md.mdcms.model;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class Site implements Serializable{
	private static final long serialVersionUID = -2473457767414735449L;
	@Element(required = true)
	private Feature feature;
	@Element(required = true, name = "category-def")
	private CategoryDef categoryDef;

	public Feature getFeature() {
		return feature;
	}
	public void setFeature(Feature feature) {
		this.feature = feature;
	}
	public CategoryDef getCategoryDef() {
		return categoryDef;
	}
	public void setCategoryDef(CategoryDef categoryDef) {
		this.categoryDef = categoryDef;
	}
	
	
}
