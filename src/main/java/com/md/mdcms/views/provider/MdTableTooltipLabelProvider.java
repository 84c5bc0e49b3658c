/*
 * Turns each field of a row model into the text, icon and colors of a table cell, choosing the
 * rendering by the field's type code. Both cell methods look the field up by column index and
 * return a blank or null when it is missing or hidden. Images are kept in an inherited cache keyed
 * by descriptor, so each descriptor's image is created once and then reused. The color methods
 * mark rows whose ROWERR flag is set, and color one status column of RapidCopyStatus rows by
 * severity. Exceptions are caught and turned into a fallback value instead of reaching the viewer.
 */
package com.md.mdcms.views.provider;

import com.md.mdcms.DateTimeUtil;
import com.md.mdcms.MdLog;
import com.md.mdcms.MdPlugin;
import com.md.mdcms.MdStore;
import com.md.mdcms.model.FTPLog;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.Model;
import com.md.mdcms.model.RapidCopyStatus;
import com.md.mdcms.model.SourceImportDefinition;
import com.md.mdcms.views.model.SelectItem;
import com.md.mdcms.views.model.SelectItemData;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.wb.swt.SWTResourceManager;

public class MdTableTooltipLabelProvider extends MdTooltipLabelProvider implements IMdTableTooltipLabelProvider,
		IMdTableLabelProvider {

	protected static Logger LOG = LogManager.getLogger(MdTableTooltipLabelProvider.class);

	@Override
	public String getColumnText(Object element, int columnIndex) {
		try {
			IModel model = (Model) element;

			Field field = model.getField(columnIndex);
			if (field == null) {
				return "";
			}

			String fieldId = field.getId();
			String fieldType = field.getType();
			String fieldValue = field.getValue();
			field.getLabel();

			if (!field.canVisible()) {
				return "";
			}

			// Passwords are masked whatever their value. Listed columns are parsed as a double and
			// formatted with thousands separators. The empty check keeps parseDouble from throwing
			// on "".
			if ("A".equals(fieldType)) {
				if (field.isPassword()) {
					return "********";
				} else if (COLUMNS_FOR_1000_SEPARATOR.contains(fieldId) && !fieldValue.equals("")) {
					return g_decFormat1000.format(Double.parseDouble(fieldValue));
				}
				return fieldValue;
			} else if ("L".equals(fieldType)) {
				// A blank value becomes one space, so the select-item lookup uses " " as its key.
				if ("".equals(fieldValue)) {
					fieldValue = " ";
				}

				String ddlValue = " ";

				SelectItemData sid = MdStore.getDdl(g_sessionId, field);
				// When custom values are allowed, a value with no select item, or with null
				// display text, is shown as it is.
				if (sid != null && sid.isWithCustomValue()) {
					if (sid.getSelectItems().get(fieldValue) == null || sid.getSelectItems().get(fieldValue).getDdlValue() == null) {
						// custom value without a DDL entry: show the raw value
						ddlValue = fieldValue;
					} else {
						ddlValue = sid.getSelectItems().get(fieldValue).getDdlValue();
					}
				} else {
					// When custom values are not allowed, any failure here, such as a null sid or
					// a missing key, gives a message naming the field id and value instead of the
					// general "error".
					try {
						ddlValue = sid.getSelectItems().get(fieldValue).getDdlValue();
					} catch (Exception e) {
						return "no DDL value for id:" + fieldId + " / value: " + fieldValue;
					}
				}

				// Null display text is shown as a single space rather than as null.
				if (ddlValue != null) {
					return ddlValue;
				} else {
					return " ";
				}
			} else if ("D".equals(fieldType)) {
				return DateTimeUtil.convertDateToExtern(fieldValue, g_sessionId);
			} else if ("T".equals(fieldType)) {
				return DateTimeUtil.convertTimeToExtern(field, g_sessionId);
			} else if ("B".equals(fieldType)) {
				// Type B cells get no text; their checkbox image comes from getColumnImage.
				return null;
			} else {
				return fieldValue;
			}
		} catch (Exception e) {
			// Any other failure is logged with the element's class name, and the cell reads
			// "error".
			MdLog.logError("columnText lookup " + element.getClass().getSimpleName(), e);
			return "error";
		}
	}

	@Override
	public Image getColumnImage(Object element, int columnIndex) {

		ImageDescriptor descriptor = null;
		Image image = null;

		try {

			IModel model = (Model) element;

			Field field = model.getField(columnIndex);
			if (field == null) {
				return null;
			}

			String fieldType = field.getType();

			if (!field.canVisible()) {
				return null;
			}

			// Later checks overwrite earlier ones, so a checkbox replaces the folder, view or
			// error icon.
			if (columnIndex == 0) {
				descriptor = model.getFolderDescriptor(); // folder icon
			}

			if (model instanceof SourceImportDefinition && columnIndex == 3 && model.getFieldValue("MDBSTS").equals("B")) {
				descriptor = MdPlugin.getImageDescriptor("icons/view.gif");
			}

			if (model instanceof FTPLog && (columnIndex == 0) && model.isFieldValue("LOGERR")) {
				descriptor = MdPlugin.getImageDescriptor("icons/message_error.gif");
			}

			if ("B".equals(fieldType)) {
				descriptor = MdPlugin.getImageDescriptor(field.getCheckboxImagePath()); // checkbox
			}

			if (descriptor == null) {
				return null;
			}

			// The first request for a descriptor creates the image and stores it; later requests
			// reuse the stored image.
			image = g_imageCache.get(descriptor);
			if (image == null) {
				image = descriptor.createImage();
				g_imageCache.put(descriptor, image);
			}

			return image;
		} catch (Exception e) {
			MdLog.logError(e);
			return null;
		}
	}

	@Override
	public Color getBackground(Object obj) {
		try {

			IModel model = (Model) obj;
			// Any failure in this check falls through to null, which means the default background.
			if (model.isFieldValue("ROWERR")) {
				return SWTResourceManager.getColor(SWT.COLOR_WIDGET_HIGHLIGHT_SHADOW);
			} else {
				return null;
			}

		} catch (Exception e) {
		}
		// Caution!!! return value can be null
		return null;
	}

	@Override
	public Color getForeground(Object obj) {
		try {

			IModel model = (Model) obj;
			if (model.isFieldValue("ROWERR")) {
				return SWTResourceManager.getColor(SWT.COLOR_RED);
			} else {

				if (model instanceof RapidCopyStatus) {

					// Only the column whose field id is MDRPST, at the inherited column index,
					// gets a severity color. A severity of 30 gives red and 10 gives green.
					// Severity 20 and any other number keep the default, and a non-numeric value
					// is caught and also keeps the default.
					Field field = model.getField(g_columnIndex);
					String id = field.getId();
					if (id.equals("MDRPST")) {

						String stssevValue = model.getFieldValue("STSSEV");
						int stssevIntValue = Integer.valueOf(stssevValue);
						if (stssevIntValue == 30) {
							return SWTResourceManager.getColor(SWT.COLOR_RED);
						} else if (stssevIntValue == 20) {
							// default color
						} else if (stssevIntValue == 10) {
							return SWTResourceManager.getColor(SWT.COLOR_GREEN);
						}
					}
				}
			}

		} catch (Exception e) {
		}
		// default color
		return null;
	}

	/**
	 * The list is ignored; nothing here depends on it.
	 */
	@Override
	public void setAllSelectFieldList(List<String> allSelectFieldList) {
	}

}
