/*
 * Tree placeholder that, from its constructor, holds two fields, LOADMORE and LOADALL, each with
 * value "true" and labelled for loading the next rows or all rows.
 */
package com.md.mdcms.model;

public class PendingMdObject extends TreeObject {

    private static final long serialVersionUID = 6619150839901829039L;
	public static final String LOADNEXT_IMAGE = "icons/loadnext.gif";
	public static final String LOADALL_IMAGE = "icons/loadall.gif";
	public static final String LOADNEXT_LABEL = "load more rows";
    public static final String LOADALL_LABEL = "load all rows";
    
    public PendingMdObject() {
		createFields();
	}

	private void createFields() {
		// The field ids match their keys in the field map.
		Field field = new Field("LOADMORE", "true");
		field.setLabel(LOADNEXT_LABEL);
		putField("LOADMORE", field);
		
		field = new Field("LOADALL", "true");
		field.setLabel(LOADALL_LABEL);
		putField("LOADALL", field);
	}

}
