/*
 * Draws rows of the status transition table. Text comes from the inherited provider, with label
 * and image changes for checkbox fields and colours and bold type for heading rows. A row counts
 * as a heading when it holds any field named in StatusTransition's select list; otherwise its
 * ROWERR and ROWDONE flags pick the colours. getColumnText saves the column index it was asked
 * for, and getFont reads it, because getFont gets only the row.
 */
package com.md.mdcms.views.provider;

import com.md.mdcms.MdConstants;
import com.md.mdcms.MdLog;
import com.md.mdcms.MdPlugin;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.Model;
import com.md.mdcms.model.StatusTransition;

import java.util.Iterator;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.jface.viewers.IFontProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.wb.swt.SWTResourceManager;

public class MdStatusTransitionsViewLabelProvider extends MdListViewLabelProvider implements IMdTableLabelProvider, IFontProvider, IColorProvider, MdConstants {
    /**
     * This is -1 before any text is drawn. getColumnText sets it and getFont compares it with the
     * select list size.
     */
    private int g_currColIndex = -1;
    public MdStatusTransitionsViewLabelProvider(Integer sessionId) {
        this.g_sessionId = sessionId;
    }
    public String getColumnText(Object element, int col) {
        g_currColIndex = col;
        String returnText = null;
        if (element instanceof StatusTransition) {
            returnText = super.getColumnText(element, col);
            // An inherited value of "ERROR", in any case, is blanked rather than shown.
            if ((returnText != null) && (returnText.equalsIgnoreCase("ERROR"))) {
                return "";
            }
            // Only the leading columns, counted by the size of the select list, can swap in a
            // checkbox field's label, and only when both the label and the tooltip are non-empty.
            if (col < StatusTransition.allSelectFieldList.size()) { 
                IModel tc = (Model)element;
                Field field = tc.getField(col);
                if (field != null) {
                	if (field.getType().equals("B")) {
                		if ((field.getLabel() != null) && (field.getTooltip() != null) && (!field.getTooltip().equals("")) && (!field.getLabel().equals(""))) {
                			return field.getLabel();
                		}
                	}
                }
            } 
            return returnText;
        } else {
            // A row of another type is logged and labelled "wO: " with its class name instead of
            // field text.
            MdLog.logInfo("Not the right object in request related object list" + element.getClass().getName());
            return "wO: " + element.getClass().getSimpleName();
        }
    }
    public  Image getColumnImage(Object element, int columnIndex) {
    	Image image = null;
    	ImageDescriptor img_des=null;
	    try {
	    	IModel tc = (IModel)element;
	    	Field field = tc.getField(columnIndex);
	    	String fieldType = field.getType();
	    	// A missing visibility value counts as visible, and so does the text "true" in any
	    	// case. Only such checkbox fields get an image.
	    	boolean visible = (field.getVisible() == null || Boolean.parseBoolean(field.getVisible()));
	    	if (visible == true) {
	    		if ("B".equals(fieldType))  {
	    			img_des = MdPlugin.getImageDescriptor(field.getCheckboxImagePath());
	    		}
	    	}
		    // Each descriptor's image is created once and then taken from the inherited cache. An
		    // exception, such as a null field for this column, is caught and gives no image.
		    if (img_des != null) {
		      image = g_imageCache.get(img_des);
		      if (image == null) {
		          image = img_des.createImage();         
		          g_imageCache.put(img_des, image);
		      }
		    }
	    	return image;
	    }
	    catch (Exception e) {
	    	MdLog.logInfo(e.getStackTrace().toString());
	    	return null;
	    }
	}
    public Color getBackground(Object obj) {
    	try {
	    	IModel tc = (Model)obj;
	    	Field field = null;
	    	// Any key of the select list that is present in the row makes it a heading with the
	    	// title background, whatever its row flags say.
	    	Iterator fit = StatusTransition.allSelectFieldList.iterator();
	        while(fit.hasNext()) {
	        	String key = (String) fit.next();
		    	field = tc.getFieldsField(key);
		        if(field != null) {
		        	return SWTResourceManager.getColor(SWT.COLOR_TITLE_BACKGROUND);
		        }
	        }
	        // The error flag wins over the done flag. Rows with neither flag return null and keep
	        // the default background.
	        if(tc.isFieldValue("ROWERR")) {
	        	return SWTResourceManager.getColor(SWT.COLOR_WIDGET_HIGHLIGHT_SHADOW);
	        } else {
	        	if(tc.isFieldValue("ROWDONE")) {
	        		return SWTResourceManager.getColor(SWT.COLOR_GRAY);
	        	}else {
	        		return null;
	        	}
	        }
		} catch (Exception e) {
			return null;
		}
    }
    public Color getForeground(Object obj) {
    	try {
	    	IModel tc = (Model)obj;
	    	Field field = null;
	    	// Heading rows and done rows use black text and error rows red. Everything else, and
	    	// any exception, keeps the default colour.
	    	Iterator fit = StatusTransition.allSelectFieldList.iterator();
	        while(fit.hasNext()) {
	        	String key = (String) fit.next();
		    	field = tc.getFieldsField(key);
		        if(field != null) {
		        	return SWTResourceManager.getColor(SWT.COLOR_BLACK);
		        }
	        }
	        if(tc.isFieldValue("ROWERR")) {
	        	return SWTResourceManager.getColor(SWT.COLOR_RED);
	        } else {
	        	if(tc.isFieldValue("ROWDONE")) {
	        		return SWTResourceManager.getColor(SWT.COLOR_BLACK);
	        	}else {
	        		return null;
	        	}
	        }
		} catch (Exception e) {
			return null;
		}
    }
    public Font getFont(Object obj) {
    	// The bold font depends on getColumnText having recorded the current column first. For
    	// example, with a select list of 2 keys, columns 0 and 1 (and the initial -1) can be bold,
    	// while column 2 returns null.
    	if ((g_currColIndex < StatusTransition.allSelectFieldList.size())) {
	    	try {
	    	IModel tc = (Model)obj;
	    	Field field = null;
	    	Iterator fit = StatusTransition.allSelectFieldList.iterator();
	        while(fit.hasNext()) {
	        	String key = (String) fit.next();
		    	field = tc.getFieldsField(key);
		        if(field != null) {
		        	return SWTResourceManager.getFont("Arial", 10, SWT.BOLD, false, false);
		        }
	        }
			} 
			catch (Exception e) {
				return null;
			}
    	}
		return null;
    }
}
