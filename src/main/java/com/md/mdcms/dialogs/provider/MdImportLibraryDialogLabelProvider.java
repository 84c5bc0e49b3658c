/*
 * Supplies the text, checkbox images, colors and fonts for a library import dialog table, in the
 * same way as the grid dialog provider. The field names used for highlighting come from the static
 * RequestObject_Library.allSelectFieldList instead of a setter. Column text is produced only for
 * RequestObject_Library rows; other elements are logged and shown as "wO: " plus their class name.
 * getColumnText stores the column index in g_currColIndex for getFont to read later. Rows matching
 * a listed field get the title background, black text and bold Arial 10, and other rows are
 * colored by their ROWERR and ROWDONE flags.
 */
package com.md.mdcms.dialogs.provider;

import com.md.mdcms.MdConstants;
import com.md.mdcms.MdLog;
import com.md.mdcms.MdPlugin;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.Model;
import com.md.mdcms.model.RequestObject_Library;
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

public class MdImportLibraryDialogLabelProvider extends MdListViewLabelProvider
                                                implements IMdTableLabelProvider, IFontProvider, IColorProvider, MdConstants {

	/**
	 * Index of the last column whose text was asked for, or -1 before any call; getFont checks it
	 * against the static list size.
	 */
	private int g_currColIndex = -1;
	
    public MdImportLibraryDialogLabelProvider(Integer sessionId) {
    	
    	// Sets the inherited session field directly instead of passing the id to a parent
    	// constructor.
    	g_sessionId = sessionId;

    }

    public String getColumnText(Object element, int columnIndex) {
    	g_currColIndex = columnIndex;
    	
    	String returnText = null;
    	if (element instanceof RequestObject_Library) {

			returnText = super.getColumnText(element, columnIndex);
			// A parent result of "ERROR", in any letter case, is shown as an empty cell.
			if((returnText != null) && returnText.equalsIgnoreCase("ERROR")) {
				return "";
			} 
			
			// Only columns below the static list's size may show a label instead of text; with 4
			// names listed, columns 0 to 3 qualify.
			if (columnIndex < RequestObject_Library.allSelectFieldList.size()) {
				IModel model = (Model)element;
				Field colFld = model.getField(columnIndex);
				if(colFld != null)   {	
					
					String colType = colFld.getType();
					
					// A type "B" column with a non-empty label and a non-empty tooltip displays
					// the label.
					if(colType.equals("B") && colFld.getLabel() != null && colFld.getTooltip() != null
							&& !colFld.getTooltip().equals("") && !colFld.getLabel().equals("") ) {
						
						return colFld.getLabel();
					}
				}
			} 
			
		} else {
			MdLog.logInfo("Not the right object in request related object list" + element.getClass().getName());
			return "wO: " + element.getClass().getSimpleName();
		}
    	return returnText;
    }

    public Image getColumnImage(Object element, int columnIndex) {

		ImageDescriptor id = null;
		Image img = null;

		try {
			IModel model = (IModel) element;
			Field colFld = model.getField(columnIndex);

			String colType = colFld.getType();

			// A null visibility counts as visible, and only "true", in any letter case, keeps the
			// checkbox image.
			boolean visibility = ((colFld.getVisible() == null) || Boolean
					.parseBoolean(colFld.getVisible()));

			if (visibility == true) {
				if ("B".equals(colType)) {
					id = MdPlugin.getImageDescriptor(colFld
							.getCheckboxImagePath());
				}
			}
			if (id != null) {
				// obtain the cached image corresponding to the descriptor
				img = g_imageCache.get(id);
				// The image is created once per descriptor and kept in the inherited cache, so
				// later cells reuse it.
				if (img == null) {
					img = id.createImage();
					g_imageCache.put(id, img);
				}
			}
			return img;
		} catch (Exception ex) {
			MdLog.logInfo(ex.getStackTrace().toString());
		}

		return null;
	}
    
    public Color getBackground(Object obj) {
		try {
			IModel req = (Model) obj;

			Field colFld = null;
			// A row that has any listed field gets the title background before its error and done
			// flags are checked.
			for (String selectedField : RequestObject_Library.allSelectFieldList ) {
					colFld = req.getFieldsField(selectedField);
					if(colFld != null) {
						return SWTResourceManager.getColor(SWT.COLOR_TITLE_BACKGROUND);
					}					
			}
			// ROWERR takes precedence over ROWDONE when a row has both.
			if (req.isFieldValue("ROWERR")) {
				return SWTResourceManager.getColor(SWT.COLOR_WIDGET_HIGHLIGHT_SHADOW);
			} else if (req.isFieldValue("ROWDONE")) {
				return SWTResourceManager.getColor(SWT.COLOR_GRAY);
			}
			
			return null;

		} catch (Exception exc) {
			// Elements that are not a Model, or failed lookups, fall back to the default color.
			return null;
		}
    }
    
    public Color getForeground(Object obj) {
		try {
			IModel req = (Model) obj;

			Field colFld = null;
			for (String selectedField : RequestObject_Library.allSelectFieldList ) {
					colFld = req.getFieldsField(selectedField);
					if(colFld != null) {
						return SWTResourceManager.getColor(SWT.COLOR_BLACK);
					}					
			}
			// Error rows get red text and done rows get black text.
			if (req.isFieldValue("ROWERR")) {
				return SWTResourceManager.getColor(SWT.COLOR_RED);
			} else if (req.isFieldValue("ROWDONE")) {
				return SWTResourceManager.getColor(SWT.COLOR_BLACK);
			}
			return null;

		} catch (Exception exc) {
			return null;
		}
    }
    
    public Font getFont(Object obj) {
		// Bold is possible only when the last column drawn lies inside the list; with 2 names
		// listed, column 1 can be bold but column 2 cannot.
		if (g_currColIndex < RequestObject_Library.allSelectFieldList.size()) {
			try {
				IModel req = (Model) obj;

				Field colFld = null;
				for (String selectedField : RequestObject_Library.allSelectFieldList ) {
						colFld = req.getFieldsField(selectedField);
						if(colFld != null) {
							return SWTResourceManager.getFont("Arial", 10, SWT.BOLD, false, false);
						}					
				}
				return null;
			} catch (Exception exc) {
				return null;
			}
		}
		return null;
	}
}
