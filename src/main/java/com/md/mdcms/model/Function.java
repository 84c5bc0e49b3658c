/*
 * Holds a function's three string values.
 */
package com.md.mdcms.model;

public class Function {
	private String mdfun;
	private String mdcnam;
	private String mddsc;
	
	/**
	 * Copies all three strings; Java strings are immutable, so later setter calls on either object
	 * leave the other unchanged.
	 */
	public Function(Function functionToCopy) {
		this.mdfun = functionToCopy.mdfun;
		this.mdcnam = functionToCopy.mdcnam;
		this.mddsc = functionToCopy.mddsc;
	}

	public Function() {
		super();
	}

	public String getMdfun() {
		return mdfun;
	}

	public void setMdfun(String mdfun) {
		this.mdfun = mdfun;
	}

	public String getMdcnam() {
		return mdcnam;
	}

	public void setMdcnam(String mdcnam) {
		this.mdcnam = mdcnam;
	}

	public String getMddsc() {
		return mddsc;
	}

	public void setMddsc(String mddsc) {
		this.mddsc = mddsc;
	}
}
