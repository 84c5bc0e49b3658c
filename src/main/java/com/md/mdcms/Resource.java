/*
 * Looks up localized strings in ResourceBundles by base name and fills the positional placeholders
 * {1}, {2} and so on with the given parameters. Every lookup goes through getString(String,
 * String), which catches any exception from the bundle access and returns n/a when the bundle or
 * key cannot be read. The overloads only choose the bundle (message, dialog, label or user
 * exception) and differ in how they treat null parameters.
 */
package com.md.mdcms;

import com.md.mdcms.exception.UserException;

import java.util.ResourceBundle;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Resource {

	private static Logger LOG = LogManager.getLogger(Resource.class);
	
	public static String getString(final String properties_name, String getKey) {
		MdLog.logInfo("Properties_name: " + properties_name + " getKey: " + getKey);

		try {
			// getBundle and getString throw MissingResourceException for an unknown bundle or key,
			// so those cases end in the catch below and return n/a.
			ResourceBundle rb = ResourceBundle.getBundle(properties_name);
			if (rb != null) {
				final String value = rb.getString(getKey);
				if (value != null) {
					return value;
				} else {
					MdLog.logError(LOG, "No value found key " + getKey + " in bundle: " + properties_name, null);
				}
			} else {
				MdLog.logError(LOG, "ResourceBundle for " + properties_name + " not found", null);
			}
		} catch (Exception e) {
			MdLog.logInfo("Resource for: " + properties_name + " and key: " + getKey + " not found");
		}
		return "n/a";
	}
	
	public static String getString(final String properties_name, final String getKey, String... messageParams) {
		String message = getString(properties_name, getKey);
		// Parameter i replaces every {i+1}; for example, "{1} of {2}" with a and b gives "a of b".
		// Substitution is sequential, so a parameter that contains {2} is itself replaced by the
		// next parameter, and an n/a result comes back unchanged.
		for (int i = 0; i < messageParams.length; i++) {
			String paramPlaceholder = "{" + (i+1) + "}";
			message = message.replace(paramPlaceholder, messageParams[i]);
		}
		return message;
	}
	
	public static String getMessageResourceString(final String getKey) {
		return Resource.getString(MessageCode.PROPS_FILE, getKey);
	}
	
	public static String getMessageResourceString(final String getKey, String... messageParams) {
		String message = Resource.getString(MessageCode.PROPS_FILE, getKey);
		for (int i = 0; i < messageParams.length; i++) {
			String paramPlaceholder = "{" + (i+1) + "}";
			// A null parameter is shown as a fixed text instead of being passed to replace.
			message = message.replace(paramPlaceholder, messageParams[i] != null ? messageParams[i] : "no specific - null"); 
		}
		return message;
	}
	
	public static String getDialogResourceString(final String getKey) {
		return Resource.getString(DialogResource.PROPS_FILE, getKey);
	}
	
	public static String getDialogResourceString(final String getKey, String... messageParams) {
		String message = Resource.getString(DialogResource.PROPS_FILE, getKey);
		for (int i = 0; i < messageParams.length; i++) {
			String paramPlaceholder = "{" + (i+1) + "}";
			message = message.replace(paramPlaceholder, messageParams[i]);
		}
		return message;
	}
	
	public static String getLabel(final String getKey) {
		return getString(MdLabel.PROPS_FILE, getKey);
	}
	
	public static String getUserExceptionString(final String getKey, String... messageParams) {
		String message = Resource.getString(UserException.PROPS_FILE, getKey);
		for (int i = 0; i < messageParams.length; i++) {
			String paramPlaceholder = "{" + (i+1) + "}";
			// Same substitution, with No message standing in for a null parameter.
			message = message.replace(paramPlaceholder, messageParams[i] == null ? "No message" : messageParams[i]);
		}
		return message;
	}
}
