/*
 * Decides the text, icons, colours and font of the rows in the source library listing for import.
 * Rows that are not SourceListingForImport show a marker text naming their class. Rows that hold
 * any field named in SourceListingForImport.allSelectFieldList get title colours and a bold font;
 * otherwise the ROWERR and ROWDONE flags choose the colours. getColumnText records the column it
 * was asked about, and getFont reads that column because the viewer passes it no column index.
 */
package com.md.mdcms.views.provider;

import com.md.mdcms.MdConstants;
import com.md.mdcms.MdLog;
import com.md.mdcms.MdPlugin;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.Model;
import com.md.mdcms.model.SourceListingForImport;

import java.util.Iterator;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.jface.viewers.IFontProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.wb.swt.SWTResourceManager;

public class MdSLIViewLabelProvider extends MdListViewLabelProvider
		implements IMdTableLabelProvider, IFontProvider, IColorProvider,
		MdConstants {

	/**
	 * The column of the latest getColumnText call; it starts at -1, and getFont's answer follows
	 * the column last asked for text.
	 */
	private int g_currColIndex = -1;

	public MdSLIViewLabelProvider() {
	}

	public MdSLIViewLabelProvider(Integer p_sessionId) {

		// The session id goes into the field shared with the superclass.
		g_sessionId = p_sessionId;

	}
	
	/**
	 * Returns text to be displayed based on column index and object.
	 */
	@Override
	public String getColumnText(Object element, int columnIndex) {
		g_currColIndex = columnIndex;

		String retVal = null;

		if (element instanceof SourceListingForImport) {
			retVal = super.getColumnText(element, columnIndex);
			// An "ERROR" cell, in any letter case, is shown blank.
			if (retVal != null && retVal.equalsIgnoreCase("ERROR")) {
				return "";
			}
			// Only the leading columns get this check; there are as many of them as there are
			// entries in allSelectFieldList.
			if (columnIndex < SourceListingForImport.allSelectFieldList.size()) {
				Model model = (Model) element;
				Field field = model.getField(columnIndex);
				if (field != null) {
					String fieldType = field.getType();
					// A checkbox field that has both a non-empty label and a non-empty tooltip
					// shows its label instead of the superclass text.
					if (fieldType.equals("B")) {
						String strLabel = field.getLabel();
						String toolTip = field.getTooltip();
						if (strLabel != null && toolTip != null
								&& !toolTip.equals("") && !strLabel.equals("")) {
							return strLabel;
						}
					}
				}
			}
		} else {
			MdLog.logInfo("Not the right object in source library listing for import"+element.getClass().getName());
			// Any other row type is logged and shows "wO: " followed by its simple class name.
			retVal = "wO: " + element.getClass().getSimpleName();
		}

		return retVal;
	}

	@Override
	public Image getColumnImage(Object element, int columnIndex) {
		Image image = null;
		ImageDescriptor id = null;

		try {

			IModel model = (IModel) element;
			Field field  = model.getField(columnIndex);
			String fieldType = field.getType();
			String fieldValue = field.getValue();
			String fieldName = field.getId();

			// Invisible fields get no image.
			if (field.canVisible()) {

				if ("B".equals(fieldType)) {
					id = MdPlugin.getImageDescriptor(field
							.getCheckboxImagePath());
				}
				else if ( fieldName.equals("MDDIFF") && (fieldValue.equals("CODE") || fieldValue.equals("TYPE")) )  {
					// MDDIFF shows the compare icon only for the values CODE and TYPE; MDIMBR
					// always shows the view icon, and MDLMBR shows it only when it is not empty.
					id = compareDescriptor;
				}
				else if ( fieldName.equals("MDIMBR") )  {
					id = viewDescriptor;
				}
				else if ( fieldName.equals("MDLMBR") && !(fieldValue.equals("")) )  {
					id = viewDescriptor;
				}	


			}


			// Now that we have the image descriptor - validate it, and convert
			// it into an instance of Image.
			if (id != null) {
				// Images are cached by descriptor, so each icon is created once and then reused
				// for every cell that needs it.
				image = g_imageCache.get(id);
				if (image == null) {
					image = id.createImage();
					g_imageCache.put(id, image);
				}
			}
		} catch (Exception e) {

			// Any failure, such as a failed cast or a missing field, leaves the cell without an
			// image.
			MdLog.logInfo(e.getStackTrace().toString());
			return null;
		}

		return image;
	}

	@Override
	public Color getBackground(Object obj) {

		try {

			Model modelObject = (Model) obj;
			Field field = null;

			// The first field of the row found under a select-field name wins, so select rows get
			// the title background even when they are flagged ROWERR or ROWDONE.
			Iterator iterator = SourceListingForImport.allSelectFieldList
					.iterator();
			while (iterator.hasNext()) {

				String columnId = (String) iterator.next();
				field = modelObject.getFieldsField(columnId);
				if (field == null) {
				} else {
					return SWTResourceManager.getColor(SWT.COLOR_TITLE_BACKGROUND);
				}

			}

			// ROWERR is tested before ROWDONE, so a row flagged both gets the error colour; null
			// leaves the table default.
			if (modelObject.isFieldValue("ROWERR")) {
				return SWTResourceManager.getColor(SWT.COLOR_WIDGET_HIGHLIGHT_SHADOW);
			}

			if (modelObject.isFieldValue("ROWDONE")) {
				return SWTResourceManager.getColor(SWT.COLOR_GRAY);
			}
			return null;
		} catch (Exception e) {
		}
		return null;

	}

	@Override
	public Color getForeground(Object obj) {

		try {

			Model modelObject = (Model) obj;

			Field field = null;

			// Same order as getBackground: select rows are black, errors red, finished rows black,
			// and all others keep the default.
			Iterator iterator = SourceListingForImport.allSelectFieldList
					.iterator();
			while (iterator.hasNext()) {

				String columnId = (String) iterator.next();
				field = modelObject.getFieldsField(columnId);
				if (field == null) {
				} else {
					return SWTResourceManager.getColor(SWT.COLOR_BLACK);
				}

			}
			if (modelObject.isFieldValue("ROWERR")) {
				return SWTResourceManager.getColor(SWT.COLOR_RED);
			}

			if (modelObject.isFieldValue("ROWDONE")) {
				return SWTResourceManager.getColor(SWT.COLOR_BLACK);
			}
			return null;
		} catch (Exception e) {
		}
		return null;

	}

	public Font getFont(Object obj) {

		// Bold Arial 10 applies only to the leading select-field columns, and only for rows
		// holding a select field; a failed cast falls through to the default font.
		if (g_currColIndex < SourceListingForImport.allSelectFieldList.size()) {

			try {
				Model modelObject = (Model) obj;
				Field field = null;

				Iterator iterator = SourceListingForImport.allSelectFieldList
						.iterator();
				while (iterator.hasNext()) {
					String columnId = (String) iterator.next();
					field = modelObject.getFieldsField(columnId);
					if (field == null) {
					} else {
						return SWTResourceManager.getFont("Arial", 10,
								SWT.BOLD, false, false);
					}

				}

				return null;
			} catch (Exception e) {
			}
		}
		return null;
	}
}
