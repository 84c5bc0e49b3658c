/*
 * Checks a proposed name in a JFace input dialog against a 30-character limit and the filter
 * search names loaded for a list view and session, returning an error message, or null when
 * accepted.
 */
package com.md.mdcms.views.provider;

import com.md.mdcms.FilterHandler;

import org.eclipse.jface.dialogs.IInputValidator;

public class LengthValidator implements IInputValidator {
	
  /**
   * Static, so a newer instance's names replace those of older ones.
   */
  private static String[] existingFilterSearchNames = null;
  private static int lengthAllowed = 30;

  public LengthValidator(String listViewId, Integer sessionId) {
	  existingFilterSearchNames = FilterHandler.getFilterSearchNames(listViewId, sessionId);
  }

  public String isValid(String input) {
      int length = input.length();
      if (length > lengthAllowed) {
          return "Name is too long. Maximum " + lengthAllowed + " characters allowed.";
      }
      if(duplicate(input)) {
    	  return "The '" + input + "' is already taken. Please use a different one.";
      }

      // Input is valid.
      return null;
  }
  
  private boolean duplicate(String input) {
	  for(String filterSearchName:existingFilterSearchNames) {
		  if(filterSearchName.equals(input)) {
			  return true;
		  }
	  }
	  return false;
  }
}
