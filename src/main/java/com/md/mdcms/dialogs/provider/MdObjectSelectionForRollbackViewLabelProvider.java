/*
 * Supplies text, checkbox images, colors and fonts for a table of ObjectSelectionForRollback rows.
 * getColumnText stores the column index that getFont reads, so fonts follow the cell whose text
 * was asked for last. Rows holding any field named in allSelectFieldList get a title-background
 * color, black text and bold Arial 10; other rows are colored by their ROWERR and ROWDONE values,
 * and null leaves the table default.
 */
package com.md.mdcms.dialogs.provider;

import com.md.mdcms.MdConstants;
import com.md.mdcms.MdLog;
import com.md.mdcms.MdPlugin;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.Model;
import com.md.mdcms.model.ObjectSelectionForRollback;
import com.md.mdcms.views.provider.IMdTableLabelProvider;
import com.md.mdcms.views.provider.MdListViewLabelProvider;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.jface.viewers.IFontProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.wb.swt.SWTResourceManager;

public class MdObjectSelectionForRollbackViewLabelProvider extends MdListViewLabelProvider implements IMdTableLabelProvider, IFontProvider,
		IColorProvider, MdConstants {

	/**
	 * Column of the last getColumnText call; -1 before any call, which getFont treats like a
	 * column inside the select field range.
	 */
	private int g_currColIndex = -1;

	public MdObjectSelectionForRollbackViewLabelProvider() {
		super();
	}

	public MdObjectSelectionForRollbackViewLabelProvider(Integer sessionId) {
		g_sessionId = sessionId;
	}

	@Override
	public String getColumnText(Object element, int columnIndex) {

		// remembered for getFont, which receives no column index
		g_currColIndex = columnIndex;

		String returnText = null;
		if (element instanceof ObjectSelectionForRollback) {

			// Text from the list provider; a value of ERROR in any case is shown as an empty cell.
			returnText = super.getColumnText(element, columnIndex);
			if (returnText != null && returnText.equalsIgnoreCase("ERROR")) {

				return "";
			}

			// Only columns inside the range of the select field list are checked for a checkbox
			// label.
			if (columnIndex < ObjectSelectionForRollback.allSelectFieldList.size()) {
				Model model = (Model) element;
				Field field = model.getField(columnIndex);
				if (field != null) {
					String fieldType = field.getType();
					if (fieldType.equals("B") && field.getLabel() != null && field.getTooltip() != null && !field.getTooltip().equals("")
							&& !field.getLabel().equals("")) {
						// checkbox columns with a tooltip show their label as text
						return field.getLabel();
					}
				}
			}

		} else {
			// Any other element type is logged and shown as wO: followed by its simple class name,
			// for example wO: String.
			MdLog.logInfo("Not the right object in request related object list" + element.getClass().getName());
			return "wO: " + element.getClass().getSimpleName();
		}

		return returnText;
	}

	@Override
	public Image getColumnImage(Object element, int columnIndex) {

		ImageDescriptor descriptor = null;
		Image image = null;
		try {
			IModel model = (IModel) element;
			Field field = model.getField(columnIndex);
			String fieldType = field.getType();
			// A field with no visible value counts as visible; otherwise the value is parsed, so
			// only "true" in any case shows the image.
			boolean visible = (field.getVisible() == null || Boolean.parseBoolean(field.getVisible()));

			if (visible && "B".equals(fieldType)) {
				descriptor = MdPlugin.getImageDescriptor(field.getCheckboxImagePath());
			}

			// Images are created once per descriptor and kept in the shared cache, so rows with
			// the same checkbox path reuse one image.
			if (descriptor != null) {
				image = g_imageCache.get(descriptor);
				if (image == null) {

					image = descriptor.createImage();

					g_imageCache.put(descriptor, image);
				}
			}
		} catch (Exception e) {
			// Any failure, such as an element that is not a model or no field at the column, gives
			// the cell no image.
			MdLog.logInfo(e.getStackTrace().toString());
			return null;
		}

		return image;
	}

	@Override
	public Color getBackground(Object obj) {
		Color button_selection = null;

		try {
			IModel model = (Model) obj;
			Field field = null;
			// The first select field found in the row decides the color and skips the row-state
			// checks.
			for (String fieldName : ObjectSelectionForRollback.allSelectFieldList) {
				field = model.getFieldsField(fieldName);
				if (field != null) {
					button_selection = SWTResourceManager.getColor(SWT.COLOR_TITLE_BACKGROUND);
					return button_selection;
				}
			}
			// ROWERR is checked before ROWDONE, so a row with both gets the error color.
			if (model.isFieldValue("ROWERR")) {
				button_selection = SWTResourceManager.getColor(SWT.COLOR_WIDGET_HIGHLIGHT_SHADOW);
			} else if (model.isFieldValue("ROWDONE")) {
				button_selection = SWTResourceManager.getColor(SWT.COLOR_GRAY);
			}
		} catch (Exception e) {
			// rows that cannot be read get the default color
		}
		return button_selection;
	}

	@Override
	public Color getForeground(Object obj) {
		Color button_selection = null;
		try {
			IModel model = (Model) obj;
			Field field = null;
			for (String fieldName : ObjectSelectionForRollback.allSelectFieldList) {
				field = model.getFieldsField(fieldName);
				if (field != null) {
					button_selection = SWTResourceManager.getColor(SWT.COLOR_BLACK);
					return button_selection;
				}
			}
			if (model.isFieldValue("ROWERR")) {
				button_selection = SWTResourceManager.getColor(SWT.COLOR_RED);
			} else if (model.isFieldValue("ROWDONE")) {
				button_selection = SWTResourceManager.getColor(SWT.COLOR_BLACK);
			}
		} catch (Exception e) {
			// rows that cannot be read get the default color
		}
		return button_selection;
	}

	@Override
	public Font getFont(Object obj) {
		// Bold applies only to rows with a select field, and only while the last column asked for
		// text lies below the size of the select field list.
		if (g_currColIndex < ObjectSelectionForRollback.allSelectFieldList.size()) {
			try {
				IModel model = (Model) obj;
				Field field = null;
				for (String fieldName : ObjectSelectionForRollback.allSelectFieldList) {
					field = model.getFieldsField(fieldName);
					if (field != null) {
						return SWTResourceManager.getFont("Arial", 10, SWT.BOLD, false, false);
					}
				}
			} catch (Exception e) {
				// rows that cannot be read get the default font
			}
		}
		return null;
	}

}
