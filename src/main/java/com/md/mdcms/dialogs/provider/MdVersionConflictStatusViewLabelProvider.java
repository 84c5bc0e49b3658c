/*
 * Supplies text, checkbox images, colours and fonts for rows of the version conflict status table.
 * A row that holds any field named in VersionConflictStatus.allSelectFieldList is drawn as a
 * selection row with title background, black text and bold Arial 10. Other rows are coloured by
 * their ROWERR and ROWDONE flags. In "CONF" mode the checkbox columns show their field labels, and
 * getFont reads the column index left by the latest getColumnText call.
 */
package com.md.mdcms.dialogs.provider;

import com.md.mdcms.MdConstants;
import com.md.mdcms.MdLog;
import com.md.mdcms.MdPlugin;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.Model;
import com.md.mdcms.model.VersionConflictStatus;
import com.md.mdcms.views.provider.IMdTableLabelProvider;
import com.md.mdcms.views.provider.MdListViewLabelProvider;

import java.util.Iterator;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.jface.viewers.IFontProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.wb.swt.SWTResourceManager;

public class MdVersionConflictStatusViewLabelProvider extends MdListViewLabelProvider implements IMdTableLabelProvider, IFontProvider, IColorProvider, MdConstants {
	/**
	 * Starts at -1, which already passes the index check in getFont.
	 */
	private int currColIndex = -1;
	
	/**
	 * "CONF" makes getColumnText show checkbox field labels; setAction can change it later.
	 */
	private String action ="";

	public MdVersionConflictStatusViewLabelProvider(Integer sessionId, String action) {
		g_sessionId = sessionId;
		this.action = action;
	}

	@Override
	public String getColumnText(Object element, int columnIndex) {
		this.currColIndex = columnIndex;
		String returnText = null;
		if (element instanceof VersionConflictStatus) {
			//Object reference in der Tabellenzeile
			returnText = super.getColumnText(element, columnIndex);
			// A column whose text is "ERROR", in any case, shows empty.
			if (returnText != null && returnText.equalsIgnoreCase("ERROR")) {
				return "";
			}
			if (action.equals("CONF")) {
				if (columnIndex < VersionConflictStatus.allSelectFieldList.size()) {
					IModel model = (Model) element;
					// Label und Tooltip der CheckBox-Spalte werden von den selectFields
					// übernommen
					Field field = model.getField(columnIndex);
					// The label replaces the text only for checkbox fields whose label and tooltip
					// are both non-empty; otherwise the inherited text stays.
					if (field != null && field.getType().equals("B") && field.getLabel() != null && field.getTooltip() != null && !field.getTooltip().equals("") && !field.getLabel().equals("")) {
						returnText = field.getLabel();
					}						
				}	
			}
			
			return returnText;
		} else {
			MdLog.logInfo("Not the right object in version conflict status list"+element.getClass().getName());
			// Rows of any other type show "wO: " and their simple class name.
			return "wO: "+element.getClass().getSimpleName();
		}
	}
	
	@Override
	public Image getColumnImage(Object element, int columnIndex) {
		Image image = null;
		ImageDescriptor descriptor = null;

		try {
			IModel model = (IModel) element;
			Field field = model.getField(columnIndex);
			String fieldType = field.getType();
			// A field with no visible flag counts as visible; otherwise only "true", in any case,
			// shows the image.
			boolean fieldvisible = ((field.getVisible() == null)||(Boolean.parseBoolean(field.getVisible())));
			
			if (fieldvisible) {
				if ("B".equals(fieldType)) {
					descriptor = MdPlugin.getImageDescriptor(field.getCheckboxImagePath());
				}
			}

			if (descriptor != null) {						
				// Images are cached per descriptor, so each checkbox image is created once and
				// reused.
				image = g_imageCache.get(descriptor);
				if (image == null) {
					image = descriptor.createImage();
					g_imageCache.put(descriptor, image);
				}
			}

			return image;

		} catch (Exception e) {
			MdLog.logInfo(e.getStackTrace().toString());
			// Any failure, such as a row that is not an IModel or has no field at this column,
			// gives no image.
			return null;
		}
	}
	
	@Override
	public Color getBackground(Object obj) {
		try {
			IModel model = (Model) obj;
			Field field = null;
			// One select field in the row is enough to mark it as a selection row, before the
			// error and done flags are checked.
			for (Iterator<String> iterator = VersionConflictStatus.allSelectFieldList.iterator(); iterator.hasNext();) {
				String key = iterator.next();
				field = model.getFieldsField(key);
				if (field != null) {
					return SWTResourceManager.getColor(SWT.COLOR_TITLE_BACKGROUND);
				}
			}
			
			// ROWERR is checked first, so a row with both flags gets the error colour; null keeps
			// the table's default.
			if (model.isFieldValue("ROWERR")) {
				return SWTResourceManager.getColor(SWT.COLOR_WIDGET_HIGHLIGHT_SHADOW);
			} else if (model.isFieldValue("ROWDONE")) {
				return SWTResourceManager.getColor(SWT.COLOR_GRAY);
			} else {
				return null;
			}
		} catch (Exception e) {
		}

		return null;
	}
	
	@Override
	public Color getForeground(Object obj) {
		try {
			IModel model = (Model) obj;
			Field field = null;
			// Uses the same order of checks as getBackground: selection rows first, then ROWERR as
			// red text, then ROWDONE as black text.
			for (Iterator<String> iterator = VersionConflictStatus.allSelectFieldList.iterator(); iterator.hasNext();) {
				String key = iterator.next();
				field = model.getFieldsField(key);
				if (field != null) {
					return SWTResourceManager.getColor(SWT.COLOR_BLACK);
				}
			}
			
			if (model.isFieldValue("ROWERR")) {
				return SWTResourceManager.getColor(SWT.COLOR_RED);
			} else if (model.isFieldValue("ROWDONE")) {
				return SWTResourceManager.getColor(SWT.COLOR_BLACK);
			} else {
				return null;
			}
		} catch (Exception e) {
		}
		
		return null;
	}
	
	@Override
	public Font getFont(Object obj) {
		// Only columns inside the select field range, judged by the last column asked for text,
		// can get the bold font.
		if (this.currColIndex < VersionConflictStatus.allSelectFieldList.size() ) {
			try {
				IModel model = (Model) obj;
				Field field = null;
				for (Iterator<String> iterator = VersionConflictStatus.allSelectFieldList.iterator(); iterator.hasNext();) {
					String key = iterator.next();
					field = model.getFieldsField(key);
					if (field != null) {
						return SWTResourceManager.getFont("Arial", 10, SWT.BOLD, false, false);
					}
				}
			} catch (Exception e) {
			}
		}
		return null;
	}

	public void setAction(String action) {
		this.action = action;
	}

}
