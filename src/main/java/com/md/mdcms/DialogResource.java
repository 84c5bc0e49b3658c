package com.md.mdcms;

/**
 * Keys of the dialog texts (titles and short questions); each value is a key in the bundle named
 * by PROPS_FILE.
 */
public class DialogResource {

	/**
	 * Base name of the properties bundle holding the dialog texts.
	 */
	public static final String PROPS_FILE = "dialog";

	/**
	 * The value equals the constant's name and serves as the bundle key.
	 */
	public static final String CREATE_OBJECT = "CREATE_OBJECT";
}
