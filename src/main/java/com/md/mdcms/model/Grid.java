/*
 * A grid element for Simple XML serialization. It has a required id attribute, optional attributes
 * for the maximum index, more rows and the expand key, and optional header and rows elements.
 */
package com.md.mdcms.model;

import java.io.Serializable;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

public class Grid implements Serializable{

	private static final long serialVersionUID = -588452760783116359L;
	@Attribute
    private String    id;
	@Attribute(required=false)
    private String    maxindex;
	@Attribute(required=false)
    private String    moreRows;
	@Attribute(required=false)
    private String    expandkey;

	@Element(required=false)
	private Header header;
	@Element(required=false)
	private Rows rows;

	public Grid() {
		//needed by simple
	}
	
	public Grid(String id) {
		this.id = id;
	}
	/**
	 * Copies field by field, so the new grid shares the same Header and Rows objects with g.
	 * Calling g.getRows() also gives g an empty Rows if it had none.
	 */
	public Grid(Grid g) {
		this.expandkey = g.getExpandkey();
		this.header = g.getHeader();
		this.id = g.getId();
		this.maxindex = g.getMaxindex();
		this.moreRows = g.getMoreRows();
		this.setRows(g.getRows());
	}
    /**
     * Never returns null: the first call on a grid without rows stores an empty Rows, so callers
     * can loop over it directly.
     */
    public Rows getRows() {
    	if(rows == null){
    		rows = new Rows();
    	}
        return rows;
    }
    public String getId() {
        return id;
    }
    public void setId(String id) {
        this.id = id;
    }
    public String getMaxindex() {
        return maxindex;
    }
    public void setMaxindex(String maxindex) {
        this.maxindex = maxindex;
    }
    public String getMoreRows() {
        return moreRows;
    }
    public void setMoreRows(String moreRows) {
        this.moreRows = moreRows;
    }
    public String getExpandkey() {
        return expandkey;
    }
    public void setExpandkey(String expandkey) {
        this.expandkey = expandkey;
    }
    public Header getHeader() {
        return header;
    }
    public void setHeader(Header header) {
        this.header = header;
    }
    /**
     * Null is accepted; the next getRows replaces it with an empty Rows.
     */
    public void setRows(Rows rows) {
        this.rows = rows;
    }
    

}
