/*
 * Produces the text and icon for each cell of a list view row by fetching the Field at the column
 * index from the Model and choosing how to render it by its type code. getColumnText masks
 * passwords, maps "L" values through the session's drop-down list data from MdStore, formats "D"
 * and "T" values with DateTimeUtil, and returns null for "B" fields so that only the checkbox
 * image from getColumnImage shows. The session id given to setSessionId is what the list and date
 * lookups receive. Images are created once per descriptor and then reused from the inherited
 * g_imageCache.
 */
package com.md.mdcms.views.provider;

import com.md.mdcms.DateTimeUtil;
import com.md.mdcms.MdLog;
import com.md.mdcms.MdPlugin;
import com.md.mdcms.MdStore;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.Model;
import com.md.mdcms.model.SourceImportDefinition;
import com.md.mdcms.views.model.SelectItemData;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;

public class MdCompileLogLabelProvider extends MdListViewLabelProvider implements IMdTableLabelProvider {

	public MdCompileLogLabelProvider() {
		super();
	}

	/**
	 * Any exception in the lookup, including a failed cast of obj to Model, is logged and the cell
	 * shows the text "error".
	 */
	public String getColumnText(Object obj, int index) {
		try {
			IModel model = (Model) obj;
			Field field = model.getField(index);
			if (field == null) {
				return "";
			}
			String fieldId = field.getId();
			String fieldType = field.getType();
			String fieldValue = field.getValue();
			boolean visible = field.canVisible();
			
			if (!visible) // TODO sinnvolles Handling
				return "";
			
			if ("A".equals(fieldType)) {
					if (field.isPassword())
						return "********";
					else
						return fieldValue;
			}
			if ("L".equals(fieldType)) {
				// An empty value is looked up under the key " " instead of "".
				if ("".equals(fieldValue))
					fieldValue = " ";
				String retVal = " ";
				SelectItemData sid = MdStore.getDdl(g_sessionId, field);
				// When custom values are allowed, a value with no list entry, or one whose entry
				// has null text, is shown as stored; for example "X" with no entry shows "X".
				if (sid != null && sid.isWithCustomValue()) {
					if (sid.getSelectItems().get(fieldValue) == null || sid.getSelectItems().get(fieldValue).getDdlValue() == null) {
						retVal = fieldValue;
					} else {
						retVal = sid.getSelectItems().get(fieldValue).getDdlValue();
					}
				} else {
					// Without custom values, a missing entry or missing list data throws here, and
					// the cell shows a message naming the field id and value instead.
					try {
						retVal = sid.getSelectItems().get(fieldValue).getDdlValue();
					} catch (Exception e) {
						return "no DDL value for id:" + fieldId + " / value: " + fieldValue;
					}
				}
				if (retVal != null)
					return retVal;
				return " ";
			}
			if ("D".equals(fieldType)) {
				return DateTimeUtil.convertDateToExtern(fieldValue, g_sessionId);
			}
			if ("T".equals(fieldType)) {
				return DateTimeUtil.convertTimeToExtern(field, g_sessionId);
			}
			if ("B".equals(fieldType)) {
				// Checkbox fields show no text; getColumnImage draws them.
				return null;
			}
			return fieldValue;
		} catch (Exception e) {
			MdLog.logError("columnText lookup " + obj.getClass().getSimpleName(), e);
			return "error";
		}
	}

	/**
	 * Several checks below may set imageDesc, and each later one overwrites the earlier ones, so a
	 * "B" field's checkbox image wins over the folder or ENTSEV icon.
	 */
	public Image getColumnImage(Object obj, int columnIndex) {
		ImageDescriptor imageDesc = null;
		Image image = null;

		try {
			IModel model = (Model) obj;
			Field field = model.getField(columnIndex);
			String fieldType = field.getType();
			String fieldId = field.getId();
			
			if (fieldId.equals("ENTSEV")) { // TODO lösung mit imageFoktory / HashMap
				int entsevValue = field.getIntValue();
				// ENTSEV values of 30 or more get the error icon; lower values get none from this
				// check.
				if (entsevValue >= 30) {
					imageDesc = MdPlugin.getImageDescriptor("icons/error_tsk.gif");
				}
			}
			
			if (!field.canVisible()) {
				return null;
			}
			// Column 0 always takes the model's folder descriptor, which replaces an ENTSEV icon
			// placed in that column.
			if (columnIndex == 0) { // folder icon
				imageDesc = model.getFolderDescriptor();
			}
			if (model instanceof SourceImportDefinition) {
				if (columnIndex == 3 && model.getFieldValue("MDBSTS").equals("B")) {
					imageDesc = MdPlugin.getImageDescriptor("icons/view.gif");
				}
			}
						
			if ("B".equals(fieldType)) {
				imageDesc = MdPlugin.getImageDescriptor(field.getCheckboxImagePath());
			}

			if (imageDesc == null) {
				return null;
			}

			// Each descriptor's image is created only on first use and then reused for every row
			// from the shared cache.
			image = g_imageCache.get(imageDesc);
			if (image == null && imageDesc != null) {
				image = imageDesc.createImage();				
				g_imageCache.put(imageDesc, image);
			}
			return image;
		} catch (Exception e) {
			// On any failure the cell shows no image.
			MdLog.logError(e);
			return null; // TODO return error.gif
		}
	}

	public void setSessionId(Integer sessionId) {
		g_sessionId = sessionId;
	}
}
