/*
 * Formats rows of RapidCopyStatus objects for a status table. Column text comes from the list-view
 * superclass, and thousands separators are added for field ids in COLUMNS_FOR_1000_SEPARATOR. The
 * MDRPST column is coloured by the row's STSSEV severity value, while all other columns use
 * default colours.
 */
package com.md.mdcms.views.provider;

import com.md.mdcms.MdConstants;
import com.md.mdcms.MdLog;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.RapidCopyStatus;

import org.eclipse.jface.viewers.IFontProvider;
import org.eclipse.jface.viewers.ITableColorProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * Label provider for a View containing Status Elements.
 */
public class MdRapidCopyStatusViewLabelProvider extends MdListViewLabelProvider implements IMdTableLabelProvider, IFontProvider,
		org.eclipse.jface.viewers.ITableColorProvider, MdConstants {
	/**
	 * Last column index passed to getColumnText; it stays -1 until the first call.
	 */
	private int g_currColIndex = -1;

	public MdRapidCopyStatusViewLabelProvider(Integer sessionId) {
		// Stores the session id in the inherited field.
		this.g_sessionId = sessionId;
	}

	@Override
	public String getColumnText(Object element, int columnIndex) {
		g_currColIndex = columnIndex;
		String returnText = super.getColumnText(element, columnIndex);
		if (element instanceof RapidCopyStatus) {
			IModel modelObject = (IModel) element;

			// The id of the field at this column decides whether the text is reformatted.
			String id = modelObject.getField(columnIndex).getId();
			// check if we need to apply the 1000s separator
			if (COLUMNS_FOR_1000_SEPARATOR.contains(id)) {
				// Empty text is returned unchanged because parsing it would fail. Other text is
				// parsed as a double, which throws on non-numeric text, and then formatted with
				// g_decFormat1000.
				if (!returnText.equals("")) {
					return g_decFormat1000.format(Double.parseDouble(returnText));
				}
			}
			return returnText;
		} else {
			MdLog.logInfo("Not the right object in this list" + element.getClass().getName());
			// Any other element type is shown as "wO: " followed by its simple class name.
			return "wO: " + element.getClass().getSimpleName();
		}
	}

	public Font getFont(Object object) {

		return null;
	}

	public Color getBackground(Object element, int columnIndex) {
		return null;
	}

	/**
	 * Only MDRPST is coloured: STSSEV 30 gives red and 10 gives green, while 20 or any other value
	 * gives null, the default colour.
	 */
	public Color getForeground(Object object, int columnIndex) {

		try {
			IModel modelObject = (IModel) object;
			String id = modelObject.getField(columnIndex).getId();
			if (!id.equals("MDRPST")) {
				return null;
			}
			String stssevValue = modelObject.getFieldValue("STSSEV");
			int stssevIntValue = Integer.valueOf(stssevValue);
			if (stssevIntValue == 30) {
				return SWTResourceManager.getColor(SWT.COLOR_RED);
			} else if (stssevIntValue == 20) {
			} else if (stssevIntValue == 10) {
				return SWTResourceManager.getColor(SWT.COLOR_GREEN);
			}
		} catch (Exception e) {
		}
		// A missing field, a null or non-numeric STSSEV, or a non-IModel element is caught above
		// and also ends here with null.
		return null;
	}
}
