/*
 * Holds string constants: a properties file base name and an entry key.
 */
package com.md.mdcms;

public class MdLabel {

	public static String PROPS_FILE = "label";

	public static String OPEN_WITH = "openwith";
}
