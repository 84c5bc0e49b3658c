/*
 * Serializable holder of eight field-description values, text for FLDGRD, FLDNAM and FLDTYP and
 * whole numbers for the rest, each with a plain getter and setter that checks nothing.
 */
package com.md.mdcms.model;

import java.io.Serializable;

public class ItemDescription implements Serializable{
		
	/**
	 * Fixed at 1, so adding or removing fields does not by itself stop older serialized forms from
	 * loading.
	 */
	private static final long serialVersionUID = 1L;
		private String FLDGRD ;
		private String FLDNAM ;
		private String FLDTYP ;
		/**
		 * The int values start at 0 and the String ones at null until a setter runs.
		 */
		private int    FLDSRT ;
		private int FLDCOL ;
		private  int  FLDLEN;
		private int FLDDEC ;
		private int FLDMAX ;
		
		
		
		public String getFLDGRD() {
			return FLDGRD;
		}
		public void setFLDGRD(String fLDGRD) {
			FLDGRD = fLDGRD;
		}
		public String getFLDNAM() {
			return FLDNAM;
		}
		public void setFLDNAM(String fLDNAM) {
			FLDNAM = fLDNAM;
		}
		public String getFLDTYP() {
			return FLDTYP;
		}
		public void setFLDTYP(String fLDTYP) {
			FLDTYP = fLDTYP;
		}
		public int getFLDSRT() {
			return FLDSRT;
		}
		public void setFLDSRT(int fLDSRT) {
			FLDSRT = fLDSRT;
		}
		public int getFLDCOL() {
			return FLDCOL;
		}
		public void setFLDCOL(int fLDCOL) {
			FLDCOL = fLDCOL;
		}
		public int getFLDLEN() {
			return FLDLEN;
		}
		public void setFLDLEN(int fLDLEN) {
			FLDLEN = fLDLEN;
		}
		public int getFLDDEC() {
			return FLDDEC;
		}
		public void setFLDDEC(int fLDDEC) {
			FLDDEC = fLDDEC;
		}
		public int getFLDMAX() {
			return FLDMAX;
		}
		public void setFLDMAX(int fLDMAX) {
			FLDMAX = fLDMAX;
		}
	
}
