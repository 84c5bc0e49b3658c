/*
 * Provides a lazily built JFace FontRegistry of named Arial and Courier New fonts, keyed by the
 * string constants below; the first call to getFontRegistry creates and fills it against the
 * default Display.
 */
package com.md.mdcms;

import org.eclipse.jface.resource.FontRegistry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Display;

public class Font {

	public static FontRegistry fontRegistry;
	public static String LABEL_9 = "LABEL_9";
	public static String LABEL_10 = "LABEL_10";
	public static String LABEL_11 = "LABEL_11";
	public static String CODE_9 = "CODE_9";
	public static String WARN_LABEL_9 = "WARN_LABEL";
	public static String EXCEPTION_8 = "EXCEPTION_8";
	public static String EXCEPTION_9_N = "EXCEPTION_9_N";
	public static String EXCEPTION_9 = "EXCEPTION_9";
	public static String EXCEPTION_10 = "EXCEPTION_10";
	public static String EXCEPTION_11 = "EXCEPTION_10";

	/**
	 * Each entry gives face, height in points and SWT style; for example LABEL_10 maps to Arial 10
	 * bold and CODE_9 to the monospaced Courier New 9 normal.
	 */
	private static void loadFonts() {
		fontRegistry = new FontRegistry(Display.getDefault());
		fontRegistry.put(LABEL_9, new FontData[] { new FontData("Arial", 9, SWT.BOLD) });
		fontRegistry.put(LABEL_10, new FontData[] { new FontData("Arial", 10, SWT.BOLD) });
		fontRegistry.put(LABEL_11, new FontData[] { new FontData("Arial", 11, SWT.BOLD) });
		fontRegistry.put(WARN_LABEL_9, new FontData[] { new FontData("Arial", 9, SWT.BOLD) });
		fontRegistry.put(CODE_9, new FontData[] { new FontData("Courier New", 9, SWT.NORMAL) });
		fontRegistry.put(EXCEPTION_8, new FontData[] { new FontData("Arial", 8, SWT.NORMAL) });
		fontRegistry.put(EXCEPTION_9_N, new FontData[] { new FontData("Arial", 9, SWT.NORMAL) });
		fontRegistry.put(EXCEPTION_9, new FontData[] { new FontData("Arial", 9, SWT.BOLD) });
		fontRegistry.put(EXCEPTION_10, new FontData[] { new FontData("Arial", 10, SWT.BOLD) });
	}

	public static FontRegistry getFontRegistry() {
		// The registry is built only on the first call; later calls return the same instance.
		if (fontRegistry == null)
			loadFonts();
		return fontRegistry;
	}

}
