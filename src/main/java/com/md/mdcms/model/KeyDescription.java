/*
 * Serializable holder of six key-description values, all kept as Strings, with plain getters and
 * setters that do no checking or parsing.
 */
package com.md.mdcms.model;

import java.io.Serializable;

public class KeyDescription implements Serializable{
	
	private static final long serialVersionUID = 3227661000188458558L;
	private String KEYNAM ;
	private String KEYTYP ;
	/**
	 * Length and decimals are text here, unlike the int fields of ItemDescription, so any numeric
	 * use needs parsing; all six start as null.
	 */
	private String KEYLEN ;
	private String KEYDEC ;
	private String KEYGRD ;
	private String KEYMAX ;

	public String getKEYNAM() {
		return KEYNAM;
	}
	public void setKEYNAM(String kEYNAM) {
		KEYNAM = kEYNAM;
	}
	public String getKEYTYP() {
		return KEYTYP;
	}
	public void setKEYTYP(String kEYTYP) {
		KEYTYP = kEYTYP;
	}
	public String getKEYLEN() {
		return KEYLEN;
	}
	public void setKEYLEN(String kEYLEN) {
		KEYLEN = kEYLEN;
	}
	public String getKEYDEC() {
		return KEYDEC;
	}
	public void setKEYDEC(String kEYDEC) {
		KEYDEC = kEYDEC;
	}
	public String getKEYGRD() {
		return KEYGRD;
	}
	public void setKEYGRD(String kEYGRD) {
		KEYGRD = kEYGRD;
	}
	public String getKEYMAX() {
		return KEYMAX;
	}
	public void setKEYMAX(String kEYMAX) {
		KEYMAX = kEYMAX;
	}

	
}
