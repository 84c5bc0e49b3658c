/*
 * Renders a table of CopyRFPObject rows, giving text, checkbox images, row colours and a bold font
 * for the leading columns that correspond to CopyRFPObject.allSelectFieldList. getColumnText
 * stores the column index in g_currColIndex, and getFont reads it afterwards, because a font
 * provider is given only the row; the font for a cell therefore depends on which column's text was
 * asked for last. A row that contains any field listed in allSelectFieldList gets the title
 * background with black text, ahead of any ROWERR or ROWDONE colouring. Every colour and font
 * method returns null, meaning the table's default, when it hits an exception.
 */
package com.md.mdcms.views.provider;

import com.md.mdcms.MdConstants;
import com.md.mdcms.MdLog;
import com.md.mdcms.MdPlugin;
import com.md.mdcms.model.CopyRFPObject;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.Model;

import java.util.Iterator;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.jface.viewers.IFontProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.wb.swt.SWTResourceManager;

public class MdCopyRFPObjectsViewLabelProvider extends MdListViewLabelProvider implements IMdTableLabelProvider,
		IFontProvider, IColorProvider, MdConstants {
	/**
	 * Index of the column whose text was requested last; it stays -1 until the first call.
	 */
	private int g_currColIndex = -1;

	public MdCopyRFPObjectsViewLabelProvider(Integer sessionId) {
		super();
		g_sessionId = sessionId;
	}

	public String getColumnText(Object obj, int index) {
		String returnText = null;
		g_currColIndex = index;
		
		if (obj instanceof CopyRFPObject) {
			// Base text equal to "ERROR", in any letter case, is shown as empty.
			returnText = super.getColumnText(obj, index);
			if (returnText != null && returnText.equalsIgnoreCase("ERROR"))
				return "";			
			
			// Bezeichnung für elemente der Box holen
			if (index < CopyRFPObject.allSelectFieldList.size()) {
				// In the leading select columns, a checkbox field shows its label instead of the
				// base text, but only when both its label and its tooltip are non-empty.
				IModel model = (Model) obj;
				Field field = model.getField(index);
				if (field != null && field.getType().equals("B") && field.getLabel() != null
					&& field.getTooltip() != null && !field.getTooltip().equals("") && !field.getLabel().equals("")){
					return field.getLabel();
				}				
			}
			
			return (returnText);
		} else {
			MdLog.logInfo("Not the right object in request related object list" + obj.getClass().getName());
			// Rows of any other type are logged and shown as "wO: " followed by their simple class
			// name.
			return ("wO: " + obj.getClass().getSimpleName());
		}
	}

	public Image getColumnImage(Object obj, int index) {
		ImageDescriptor imageDesc = null;
		Image image = null;
		
		try {		
			IModel model = (IModel) obj;
			Field field = model.getField(index);
			String fieldType = field.getType();
			
			// A field with no visibility value counts as visible; any string other than "true" in
			// any case, such as "yes", counts as hidden.
			boolean visible = (field.getVisible() == null || Boolean.parseBoolean(field.getVisible()));  
			if (visible) {
				if ("B".equals(fieldType)) {
					imageDesc = MdPlugin.getImageDescriptor(field.getCheckboxImagePath());
				}
			}
			
			// Images are created once per descriptor and reused from the inherited cache.
			if (imageDesc != null) {
				image = g_imageCache.get(imageDesc);
				if (image == null && imageDesc != null) {
					image = imageDesc.createImage();
					g_imageCache.put(imageDesc, image);
				}
			}
			return (image);
			
		} catch (Exception e) {
			// On failure the cell gets no image.
			MdLog.logInfo(e.getStackTrace().toString());
			return (null);
		}
	}

	@Override
	public Color getBackground(Object element) {
		try {
			IModel currObject = (Model) element;

			Iterator<String> iter = CopyRFPObject.allSelectFieldList.iterator();
			while (iter.hasNext()) {
				String key = iter.next();
				Field currField = currObject.getFieldsField(key);
				if (currField != null) {
					return SWTResourceManager.getColor(SWT.COLOR_TITLE_BACKGROUND);
				}
			}
			if (currObject.isFieldValue("ROWERR")) {
				return SWTResourceManager.getColor(SWT.COLOR_WIDGET_HIGHLIGHT_SHADOW);
			}
			if (currObject.isFieldValue("ROWDONE")) {
				return SWTResourceManager.getColor(SWT.COLOR_GRAY);
			}
			return null;
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	public Color getForeground(Object element) {
		try {
			Model curObj = (Model) element;
			Iterator<String> iter = CopyRFPObject.allSelectFieldList.iterator();
			while (iter.hasNext()) {
				String key = iter.next();
				Field currField = curObj.getFieldsField(key);
				if (currField != null) {
					return SWTResourceManager.getColor(SWT.COLOR_BLACK);
				}
			}
			if (curObj.isFieldValue("ROWERR")) {
				return SWTResourceManager.getColor(SWT.COLOR_RED);
			}
			if (curObj.isFieldValue("ROWDONE")) {
				return SWTResourceManager.getColor(SWT.COLOR_BLACK);
			}
			return null;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Bold Arial 10 is returned only when the last requested column lies within the select columns
	 * and the row holds a select field; for example, with two select fields, g_currColIndex 1 can
	 * be bold but 2 never is.
	 */
	public Font getFont(Object obj) {
		// Fett für spalten welche bei copy active sind
		if (g_currColIndex < CopyRFPObject.allSelectFieldList.size()) {
			try {
				IModel currObject = (Model) obj;
				Iterator<String> iter = CopyRFPObject.allSelectFieldList.iterator();
				while (iter.hasNext()) {
					String key = iter.next();
					Field currField = currObject.getFieldsField(key);
					if (currField != null) {
						return SWTResourceManager.getFont("Arial", 10, SWT.BOLD, false, false); // TODO get from preferences? 
					}
				}
				return null;
			} catch (Exception e) {
				return null;
			}
		} else {
			return (null);
		}
	}
}
