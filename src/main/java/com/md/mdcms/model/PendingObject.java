/*
 * Tree node that always shows as the text "Pending ...".
 */
package com.md.mdcms.model;

public class PendingObject extends TreeObject {

    private static final long serialVersionUID = 6619150839901829039L;

	@Override
	public String toString() {
		return "Pending ...";
	}
    
}
