/*
 * Input validator that rejects names longer than 20 characters with a message; returning null
 * accepts, so 20 characters pass and 21 fail.
 */
package com.md.mdcms.views.provider;

import org.eclipse.jface.dialogs.IInputValidator;

public class ObjectNameValidator implements IInputValidator {

	private static int lengthAllowed = 20;
	
	public String isValid(String input) {
		int length = input.length();
		if (length > lengthAllowed) {
			return "Name is too long. Maximum " + lengthAllowed + " characters allowed.";
		}
		return null;
	}

}
