package com.md.mdcms.model;

/*
 * to store document description text data and information on document (Rowcount of Text document, original Description Text)
 */
  
public class DescriptionText  {
	
	/**
	 * Defaults are 0 rows and null texts until TextboxController fills them; a null rtlineOrig
	 * makes DescriptionModel fall back to mdlineOrig.
	 */
	private int rowcount = 0;
	private String mdlineOrig = null;
	private String rtlineOrig = null;
		
	public int getRowcount() {
		return rowcount;
	}
	public void setRowcount(int rowcount) {
		this.rowcount = rowcount;
	}
	public String getMdlineOrig() {
		return mdlineOrig;
	}
	public void setMdlineOrig(String mdlineOrig) {
		this.mdlineOrig = mdlineOrig;
	}
	public String getRtlineOrig() {
		return rtlineOrig;
	}
	public void setRtlineOrig(String rtlineOrig) {
		this.rtlineOrig = rtlineOrig;
	}
		
}
