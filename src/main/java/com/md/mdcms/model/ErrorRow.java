package com.md.mdcms.model;

/*
 * container class to keep values of grid field in error and the row of the grid (1..n) the error occurred in
 */

public class ErrorRow {

	private String fieldid = null;
	/**
	 * Row numbers count from 1; 0 means no row.
	 */
	private int rowNr = 0;
	
	public ErrorRow(String fieldid, int rowNr) {
		this.fieldid = fieldid;
		this.rowNr = rowNr;
	}
	public String getFieldid() {
		return fieldid;
	}
	public void setFieldid(String fieldid) {
		this.fieldid = fieldid;
	}
	public int getRowNr() {
		return rowNr;
	}
	public void setRowNr(int rowNr) {
		this.rowNr = rowNr;
	}
		
}
