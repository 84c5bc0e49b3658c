package com.md.mdcms.preferences;

import com.md.mdcms.MdPlugin;

import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * This class represents a preference page that is contributed to the Preferences dialog. By subclassing the FieldEditorPreferencePage, we can use the field support built into JFace to create
 * a standard preference page for this plug-in. The initialization step is to set the preference store for this sub class to the plug-in preference.
 * <p>
 * The MdOpenVersionInfo class shows read-only version information.
 */

public class MdOpenVersionInfo extends MdOpenPreferenceBase implements IWorkbenchPreferencePage {

   public static final String ID = "MdOpenVersionInfo";

   /**
    * Constructor
    */

   public MdOpenVersionInfo() {
      // GRID lays each label and text field out as a row in a two-column grid.
      super(GRID);
      setPreferenceStore(MdPlugin.getDefault().getPreferenceStore());
   }

   /**
    * Set up the field editors for this preferences page
    */
   @Override
   public void createFieldEditors() {

      StringFieldEditor sfe = new StringFieldEditor("versionPreference", "CMS Version: ", getFieldEditorParent());
      Text text = sfe.getTextControl(getFieldEditorParent());
      // Each field is read-only, so values come only from the preference store, and whatever the
      // store holds under each key is only shown here.
      text.setEditable(false);
      addField(sfe);

      sfe = new StringFieldEditor("subversionPreference", "CMS Subversion: ", getFieldEditorParent());
      text = sfe.getTextControl(getFieldEditorParent());
      text.setEditable(false);
      addField(sfe);

      sfe = new StringFieldEditor("eclipseVersion", "Eclipse: ", getFieldEditorParent());
      text = sfe.getTextControl(getFieldEditorParent());
      text.setEditable(false);
      addField(sfe);

   }

   /**
    * The preference store is already set in the constructor, so nothing needs to happen here.
    */
   @Override
   public void init(IWorkbench workbench) {
   };

}
