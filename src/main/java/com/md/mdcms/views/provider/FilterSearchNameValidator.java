/*
 * Checks a proposed filter-collection name for a JFace input dialog: the constructor loads the
 * names already stored for a list view and session, and isValid rejects over-long, blank or,
 * unless overwrite is set, duplicate names, returning the message to show or null.
 */
package com.md.mdcms.views.provider;

import com.md.mdcms.FilterHandler;
import com.md.mdcms.MdConstants;

import org.eclipse.jface.dialogs.IInputValidator;

public class FilterSearchNameValidator implements IInputValidator, MdConstants {
	
  /**
   * Static, so each new instance replaces the names seen by all instances.
   */
  private static String[] existingFilterSearchNames = null;
  private static int lengthAllowed = 30;
  private boolean overwriteName = true;

  public FilterSearchNameValidator(String listViewId, Integer sessionId) {
	  existingFilterSearchNames = FilterHandler.getFilterSearchNames(listViewId, sessionId);
  }

  public String isValid(String input) {
      int length = input.length();
      if (length > lengthAllowed) {
          return "Name is too long. Maximum " + lengthAllowed + " characters allowed.";
      }
      if(input.trim().equals("")) {
    	  return "No name provided. Please enter a name for the filter collection.";
      }
      // Exact, case-sensitive match on the untrimmed input.
      if(duplicate(input) && !overwriteName) {
    	  return "Name '" + input + "' already exists. Please use a different name or check overwrite checkbox.";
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
  
  public void setOverwrite(boolean overwrite) {
	  this.overwriteName = overwrite;
  }
}
