package com.md.mdcms.model;

/**
 * Model class for expand object in tree views (for lazy loading)
 */

public class ExpandObject extends TreeObject {

	private static final long serialVersionUID = 6619150839901829039L;
	

	/**
	 * Placeholder tree node shown until the real children are loaded.
	 */
	public ExpandObject() {
	}
	
	@Override
	public String toString() {
		return "Expanding ...";
	}

}
