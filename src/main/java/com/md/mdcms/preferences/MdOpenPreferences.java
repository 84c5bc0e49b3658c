package com.md.mdcms.preferences;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * This class represents a preference page that is contributed to the Preferences dialog.
 * <p>
 * The MdOpenPreferences class is the top level page; the preferences themselves are edited on its child pages.
 */

public class MdOpenPreferences extends PreferencePage implements IWorkbenchPreferencePage {

   public static final String ID = "MdOpenPreferences";

   /**
    * Constructor
    */

   public MdOpenPreferences() {
      // The description is the only content this page shows, since createContents supplies no
      // controls of its own.
      setDescription("Expand the tree to edit preferences");
   }

   /**
    * Initializes this preference page for the given workbench.
    * 
    * @param workbench - current workbench
    */

   @Override
   public void init(IWorkbench workbench) {
      // This page stores nothing, so the Restore Defaults and Apply buttons are not created.
      noDefaultAndApplyButton();
   }

   /**
    * Contents for a preference page.
    * 
    * @param parent - parent composite
    * @return - contents composite
    */

   @Override
   protected Control createContents(Composite parent) {

      // Returning null leaves the page body empty apart from the description set in the
      // constructor.
      return null;
   }
}
