/*
 * Turns each row model into cell text and checkbox images, using the field at the column index.
 * Dropdown fields show their display value from the session's dropdown data, dates use the
 * session's external format, password fields are masked, and boolean fields show a checked or
 * unchecked image with no text. setSessionId must be called before rows with dropdown or date
 * fields are drawn, since both lookups use the stored session id. An exception while building a
 * cell yields null.
 */
package com.md.mdcms.views.provider;

import com.md.mdcms.DateTimeUtil;
import com.md.mdcms.MdConstants;
import com.md.mdcms.MdStore;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.Model;
import com.md.mdcms.views.model.SelectItemData;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

public class MdViewLabelProviderModel extends LabelProvider implements ITableLabelProvider, MdConstants {

	/**
	 * Images built from descriptors are cached here so each checkbox image is created once per
	 * provider.
	 */
	protected Map<ImageDescriptor, Image>	g_imageCache;
	protected Integer	g_sessionId;
	
	public MdViewLabelProviderModel() {
		g_imageCache = new HashMap<ImageDescriptor, Image>(11);
	}

	public String getColumnText(Object element, int columnIndex) {
		String result = null;
		String fieldValue;
		String fieldType;
	    SelectItemData sid;
		IModel model = (Model) element;
		String useValueAsdItemDdlValue;
		try {
			Field field = model.getField(columnIndex);
			fieldType = field.getType();
			fieldValue = field.getValue();
			if (field.getVisible() == null || Boolean.parseBoolean(field.getVisible())) {
			}
			if (field.isPassword()) {
				return "********";
			}
			// An empty dropdown value is replaced by a single space in the model itself, so
			// displaying the row changes the stored field.
			if ("L".equals(field.getType())) {
				if ("".equals(field.getValue())) {
					field.setValue(" ");
				}
				useValueAsdItemDdlValue = " ";
				sid = MdStore.getDdl(g_sessionId, field);
				// With custom values allowed, a value with no matching entry is shown as it is;
				// for example typed text "X" with no code X shows "X".
				if (sid.isWithCustomValue()) {
					if (sid.getDdlValue(fieldValue)==null) {
						useValueAsdItemDdlValue = fieldValue;
					}
					else {
						useValueAsdItemDdlValue = sid.getDdlValue(fieldValue);
					}
				}
				else {
					// Without custom values, a failing lookup puts a diagnostic message in the
					// cell, and a null result shows an empty cell.
					try {
						useValueAsdItemDdlValue = sid.getDdlValue(fieldValue);
					}
					catch (Exception e) {
						return "no DDL value for id:" + field.getId() + " / value: " + field.getValue();
					}
				}
				if (useValueAsdItemDdlValue!=null) {
					result = useValueAsdItemDdlValue;
				}
				else{
					result = "";
				}
			} 
			else if ("B".equals(field.getType())) {
				// Boolean cells show no text; getColumnImage draws them.
				result = null;
			}
			else if ("D".equals(field.getType())) {
				result = DateTimeUtil.convertDateToExtern(field.getValue(), g_sessionId);
			} 
			else {
				result = field.getValue();
			}
		} 
		catch(Exception e) {
		    result = null;
		}
		return result;
	}

	public org.eclipse.swt.graphics.Image getColumnImage(Object element, int columnIndex) {
		boolean useCheckBox;
		ImageDescriptor descriptor = null;
		Image image = null;
		IModel model = (Model) element;
		try {
			Field field = model.getField(columnIndex);
			String fieldType = field.getType();
			// A field with no visibility flag counts as visible; hidden or non-boolean fields get
			// no image.
			useCheckBox = field.getVisible()==null || Boolean.parseBoolean(field.getVisible());
			if (!useCheckBox || !"B".equals(fieldType)) return null;
			if (Boolean.parseBoolean(field.getValue())){
				descriptor = checkboxCheckedDescriptor;
			}
			else {
				descriptor = checkboxUncheckedDescriptor;
			}
		    image = g_imageCache.get(descriptor);
            if (image == null) {
                image = descriptor.createImage();
                g_imageCache.put(descriptor, image);
            }
            return image;
		}
		catch(Exception e) {
		    return null;
		}

    }

	public void setSessionId(Integer sessionId) {
		this.g_sessionId = sessionId;
	}
	
}
