package org.eclipse.wb.swt;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Display;

/**
 * Shared SWT resources. Colours are the display's system colours (SWT.COLOR_*), which SWT owns;
 * fonts are created once per name, size and style and kept for the rest of the session.
 */
public class SWTResourceManager {

	/**
	 * Fonts in this map are never disposed by this class, so each one lives as long as the map
	 * does.
	 */
	private static Map<String, Font> fontMap = new HashMap<String, Font>();

	public static Color getColor(int systemColorID) {
		// Works only on the UI thread; elsewhere getCurrent() returns null.
		return Display.getCurrent().getSystemColor(systemColorID);
	}

	public static Font getFont(String name, int size, int style) {
		// For example, name Sans, size 10 and style 1 give the key "Sans|10|1".
		String fontName = name + '|' + size + '|' + style;
		Font font = fontMap.get(fontName);
		if (font == null) {
			font = new Font(Display.getCurrent(), name, size, style);
			fontMap.put(fontName, font);
		}
		return font;
	}

	/**
	 * SWT fonts have no strike-out or underline attribute (those are TextStyle attributes of
	 * StyledText), so the font is the one for name, size and style.
	 */
	public static Font getFont(String name, int size, int style, boolean strikeout, boolean underline) {
		return getFont(name, size, style);
	}
}
