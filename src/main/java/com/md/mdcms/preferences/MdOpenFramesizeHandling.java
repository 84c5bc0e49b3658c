/*
 * Field-editor page in grid layout for the compare history size, the initial and subsequent frame
 * sizes, and whether all objects are always loaded, each saved in the plugin preference store
 * under its key.
 */
package com.md.mdcms.preferences;

import com.md.mdcms.MdPlugin;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IntegerFieldEditor;
import org.eclipse.ui.IWorkbench;

/**
 * Editors for the preferences. The values are stored in the plugin preference store.
 */
public class MdOpenFramesizeHandling extends MdOpenPreferenceBase
{
	public static final String ID = "MdOpenFramesizeHandling";

	public MdOpenFramesizeHandling()
	{
		super(FieldEditorPreferencePage.GRID);
		setPreferenceStore(MdPlugin.getDefault().getPreferenceStore());
	}

	public void createFieldEditors()
	{
		// A text limit of 2 matches the valid range 1–99.
		IntegerFieldEditor ife = new IntegerFieldEditor("compareLastFileSizePreference", "Number of compare history to keep", getFieldEditorParent(), 2);
		ife.setValidRange(1, 99);
		addField(ife);
		createEmptyLine(2);
		// A text limit of 5 fits the largest allowed value, 99999.
		ife = new IntegerFieldEditor("initialFramesize", "Initial framesize", getFieldEditorParent(), 5);
		ife.setValidRange(1, 99999);
		addField(ife);
		ife = new IntegerFieldEditor("initialSubsequentFramesize", "Subsequent framesize", getFieldEditorParent(), 5);
		ife.setValidRange(1, 99999);
		addField(ife);
		createEmptyLine(2);

		BooleanFieldEditor bfe = null;
		bfe = new BooleanFieldEditor("alwaysLoadAllObjects", "Always load all objects in Objects, Projects, RFP, Task View", getFieldEditorParent());
		addField(bfe);
		
	}


	/**
	 * Nothing to set up, because the constructor already set the store.
	 */
	@Override
	public void init(IWorkbench workbench)
	{
	}
}
