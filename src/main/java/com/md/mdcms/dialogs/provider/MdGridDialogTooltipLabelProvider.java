/*
 * Supplies the text, checkbox images, colors and fonts for rows in a grid dialog table, building
 * on the inherited list-view tooltip provider. getColumnText stores the index of the column it is
 * drawing in g_currColIndex, and getFont later reads that value, so font choice follows whichever
 * column text was asked for last. setAllSelectFieldList gives a list of field names. A row whose
 * getFieldsField lookup finds any of those names is drawn with the title background, black text
 * and bold Arial 10. Other rows are colored by their ROWERR and ROWDONE flags, and checkbox images
 * are cached by descriptor in the inherited g_imageCache.
 */
package com.md.mdcms.dialogs.provider;

import com.md.mdcms.MdConstants;
import com.md.mdcms.MdLog;
import com.md.mdcms.MdPlugin;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.Model;
import com.md.mdcms.views.provider.IMdTableLabelProvider;
import com.md.mdcms.views.provider.MdListViewTooltipLabelProvider;

import java.util.List;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.jface.viewers.IFontProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.wb.swt.SWTResourceManager;

public class MdGridDialogTooltipLabelProvider extends MdListViewTooltipLabelProvider
                                              implements IMdTableLabelProvider, IFontProvider, IColorProvider, MdConstants {

	/**
	 * Column index from the latest getColumnText call, or -1 before any call; getFont compares it
	 * with the size of the select list.
	 */
	private int g_currColIndex = -1;
	
	/**
	 * Names of the fields that mark a row for highlighting. While this is null, highlighting, bold
	 * fonts and label swapping are all skipped.
	 */
	private List<String> g_allSelectFieldList = null;
	
	public MdGridDialogTooltipLabelProvider() {
	}
	
	// Constructor
	public MdGridDialogTooltipLabelProvider(Integer sessionId) {
		
		super(sessionId);

	}

	public String getColumnText(Object element, int columnIndex) {
		g_currColIndex = columnIndex;
			
		String returnText = null;

		returnText = super.getColumnText(element, columnIndex);
		// A parent result of "ERROR", in any letter case, is shown as an empty cell.
		if((returnText != null) && returnText.equalsIgnoreCase("ERROR")) {
			return "";
		} 
		// Only the first list-size columns can swap their text for a label; with 3 names listed,
		// columns 0 to 2 qualify and column 3 keeps the parent text.
		if(g_allSelectFieldList != null && columnIndex < g_allSelectFieldList.size()) {
			IModel model = (Model)element;
			Field colFld = model.getField(columnIndex);
			if(colFld != null)   {	
				String colType = colFld.getType();
				
				// A type "B" column whose label and tooltip are both non-null and non-empty shows
				// its label in place of the parent text.
				if(colType.equals("B") && colFld.getLabel() != null && colFld.getTooltip() != null
						&& !colFld.getTooltip().equals("") && !colFld.getLabel().equals("") ) {
					
					return colFld.getLabel();
				}
			}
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
			colFld.getId();

			// A null visibility counts as visible; otherwise any string other than "true", in any
			// letter case, hides the image.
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
				// The image is created only when the cache misses and is then stored, so later
				// cells with the same descriptor reuse one Image.
				if (img == null) {
					img = id.createImage();
					g_imageCache.put(id, img);
				}
			}
			return img;
		} catch (Exception ex) {
			// A null field, a wrong element type or a failed image load ends here and yields no
			// image.
			MdLog.logInfo(ex.getStackTrace().toString());
		}

		return null;
	}

	public Color getBackground(Object obj) {
		try {
			IModel req = (Model) obj;

			Field colFld = null;
			// A match in the select list takes precedence over the row's error and done flags.
			if(g_allSelectFieldList != null ) {
				for (String selectedField : g_allSelectFieldList) {
					colFld = req.getFieldsField(selectedField);
					if (colFld != null) {
						return SWTResourceManager.getColor(SWT.COLOR_TITLE_BACKGROUND);
					}
				}
			}
			// ROWERR is checked first, so a row flagged both ways gets the error shading.
			if (req.isFieldValue("ROWERR")) {
				return SWTResourceManager.getColor(SWT.COLOR_WIDGET_HIGHLIGHT_SHADOW);
			} else if (req.isFieldValue("ROWDONE")) {
				return SWTResourceManager.getColor(SWT.COLOR_GRAY);
			}

			return null;

		} catch (Exception exc) {
			// Any exception, such as an element that is not a Model, falls back to the viewer's
			// default color.
			return null;
		}
	}

	public Color getForeground(Object obj) {
		try {
			IModel req = (Model) obj;

			Field colFld = null;
			if(g_allSelectFieldList != null ) {
				for (String selectedField : g_allSelectFieldList) {
					colFld = req.getFieldsField(selectedField);
					if (colFld != null) {
						return SWTResourceManager.getColor(SWT.COLOR_BLACK);
					}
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
		
		// Without a list the guard passes but the loop is skipped, so the result is null. With a
		// list, bold applies only when the last column drawn is below the list size.
		if(g_allSelectFieldList == null || g_currColIndex < g_allSelectFieldList.size()) {
			try {
				IModel req = (Model) obj;
	
				Field colFld = null;
				if(g_allSelectFieldList != null ) {
					for (String selectedField : g_allSelectFieldList) {
						colFld = req.getFieldsField(selectedField);
						if (colFld != null) {
							return SWTResourceManager.getFont("Arial", 10, SWT.BOLD, false, false);
						}
					}
					
				}
				return null;
			} catch (Exception exc) {
				return null;
			}
		}
		return null;
	}

	@Override
	public void setAllSelectFieldList(List<String> allSelectFieldList) {
		
		// Setting a list turns on highlighting and label swapping, and passing null turns both
		// off.
		g_allSelectFieldList = allSelectFieldList;
	}
}
