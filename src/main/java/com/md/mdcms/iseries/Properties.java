package com.md.mdcms.iseries;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Description: Used to get the respective AS400 property from the iseries resource bundle.
 */
public class Properties {
	
	/**
	 * The bundle is looked up as "<package>.iseries" next to this class; a missing bundle fails
	 * class initialisation.
	 */
	private static final String BUNDLE_NAME = Properties.class.getPackage().getName() + ".iseries";
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key returns the key wrapped in '!', for example "!host!", so the gap shows
			// up in the UI instead of throwing.
			return '!' + key + '!';
		}
	}
}
