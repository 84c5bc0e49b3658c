/*
 * Shows table rows given as semicolon-separated strings, one part per column, and shades row
 * backgrounds alternately gray and white.
 */
package com.md.mdcms.dialogs.provider;

import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.wb.swt.SWTResourceManager;

public class PathFileTooLongLabelProvider extends LabelProvider implements ITableLabelProvider, IColorProvider {
	/**
	 * Static, so every instance shares it; each getBackground call advances it, and the shading
	 * follows call order, not row position.
	 */
	private static int count = 0;

	@Override
	public String getColumnText(Object element, int columnIndex) {
		String[] splitElement = ((String) element).split(";");
		// For example, "a;b;c" shows "b" in column 1; split drops trailing empty parts, so the
		// string needs at least columnIndex + 1 parts.
		return splitElement[columnIndex];
	}

	@Override
	public Image getColumnImage(Object element, int columnIndex) {
		return null;
	}

	@Override
	public Color getForeground(Object element) {
		return null;
	}

	@Override
	public Color getBackground(Object element) {
		count++;
		if (count % 2 == 0) {
			return SWTResourceManager.getColor(SWT.COLOR_GRAY);
		} else {
			return SWTResourceManager.getColor(SWT.COLOR_WHITE);
		}
	}

}
