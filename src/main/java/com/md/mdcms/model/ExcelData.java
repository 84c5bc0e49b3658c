/*
 * Mutable cursor state for writing rows into a streaming POI sheet. It tracks the current row and
 * column numbers, a layer counter, the current row object, the column field names and whether the
 * heading has been written. Callers move the counters with the addTo methods and call createNewRow
 * to start a row at the current row number. Row number, column number and layer start at zero.
 */
package com.md.mdcms.model;

import java.util.List;

import org.apache.poi.xssf.streaming.SXSSFRow;
import org.apache.poi.xssf.streaming.SXSSFSheet;

public class ExcelData {
    
    private List<String> columnFieldNames; //contains the field names of the columns
    private boolean headingWritten;
    private int columnCountForRow; // contains the number of columns of a row
    private SXSSFRow row;
    private int rowNr;
    private int colNr;
    private int layer;
    
    
    /**
     * For callers that already know the heading state and column count; the no-argument
     * constructor starts with no heading and a count of zero.
     */
    public ExcelData(boolean headingWritten, int columnCountForRow) {
	this.headingWritten = headingWritten;
	this.columnCountForRow = columnCountForRow;
    }
    
    public ExcelData() {
	this.headingWritten = false;
	this.columnCountForRow = 0;
    }
    
    /**
     * Sets the count only while it is still zero, from colNr - 1; for example, with colNr at 5 it
     * becomes 4. A non-zero count, including one given to the constructor, is never overwritten
     * here.
     */
    public void assignColumnCountForRow() {
	if(columnCountForRow == 0) {
	    this.columnCountForRow = colNr - 1;		
	}
    }
    
    /**
     * Creates the row at rowNr without advancing it, so callers must move rowNr with addToRowNr
     * before the next row, or the same index is used again.
     */
    public void createNewRow(SXSSFSheet sheet) {
	row = sheet.createRow(rowNr);
    }
    
    /**
     * These adders accept any int, negative values included, with no range check.
     */
    public void addToRowNr(int addNr) {
	rowNr += addNr;
    }
    
    public void addToColNr(int addNr) {
	colNr += addNr;
    }
    
    public void addToLayer(int layerAddNr) {
	layer += layerAddNr;
    }

    
    
    
    public List<String> getColumnFieldNames() {
        return columnFieldNames;
    }
    
    public void setColumnFieldNames(List<String> columnFieldNames) {
        this.columnFieldNames = columnFieldNames;
    }
    
    
    
    
    public boolean isHeadingWritten() {
        return headingWritten;
    }

    
    public void setHeadingWritten(boolean headingWritten) {
        this.headingWritten = headingWritten;
    }

    
    public int getColumnCountForRow() {
        return columnCountForRow;
    }

    
    public void setColumnCountForRow(int columnCountForRow) {
        this.columnCountForRow = columnCountForRow;
    }

    
    public SXSSFRow getRow() {
        return row;
    }

    
    public void setRow(SXSSFRow row) {
        this.row = row;
    }

    
    public int getRowNr() {
        return rowNr;
    }

    
    public void setRowNr(int rowNr) {
        this.rowNr = rowNr;
    }

    
    public int getColNr() {
        return colNr;
    }

    
    public void setColNr(int colNr) {
        this.colNr = colNr;
    }

    public int getLayer() {
        return layer;
    }

    
    public void setLayer(int layer) {
        this.layer = layer;
    }
    
    
    
    

}
