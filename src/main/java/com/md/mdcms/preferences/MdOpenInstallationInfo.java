/*
 * Shows a preferences page about what is installed alongside the plugin: four text fields with
 * editing switched off, plus a combo of the versions reported by IXAnalysisHelper, added only when
 * MdPlugin.XA_AVAILABLE is set. Every field is bound by its key to the plugin's preference store,
 * so the page displays whatever values are stored under those keys.
 */
package com.md.mdcms.preferences;

import com.md.mdcms.MdPlugin;
import com.md.mdcms.xa.IXAnalysisHelper;

import java.util.Set;

import org.eclipse.jface.preference.ComboFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class MdOpenInstallationInfo extends MdOpenPreferenceBase implements IWorkbenchPreferencePage {

	public static final String ID = "MdOpenInstallationInfo";

	public MdOpenInstallationInfo() {
		super(FieldEditorPreferencePage.GRID);

		setPreferenceStore(MdPlugin.getDefault().getPreferenceStore());
		setDescription("External Plugin and Feature Installation Information");
	}

	@Override
	public void createFieldEditors() {

		StringFieldEditor sfe = null;
		Text text = null;

		// Two invisible buttons from createEmptyLine take up grid cells and leave a blank gap
		// above the first field.
		createEmptyLine(2);

		// is RDI
		sfe = new StringFieldEditor("rdiPreference", "Is RDI: ", getFieldEditorParent());
		text = sfe.getTextControl(getFieldEditorParent());
		// With editing off, the field only displays the value stored under this key; the store
		// still loads it when the page opens, and OK writes the unchanged text back.
		text.setEditable(false);
		addField(sfe);

		// is XA available
		sfe = new StringFieldEditor("xaAvailablePreference", "Is X-Analysis available: ", getFieldEditorParent());
		text = sfe.getTextControl(getFieldEditorParent());
		text.setEditable(false);
		addField(sfe);

		// XA version
		if (MdPlugin.XA_AVAILABLE) {
			Set<String> ixanalysisVersions = IXAnalysisHelper.getInstance().getIxanalysisVersions();

			// One row per version. Each row becomes a {label, value} pair holding the same string
			// twice, so the combo both shows and stores the version text itself, in the set's
			// iteration order.
			String[][] namesValues = new String[ixanalysisVersions.size()][1];

			int count = 0;
			for (String version : ixanalysisVersions) {
				namesValues[count] = new String[] { version, version };
				count++;
			}

			// With an empty version set, the combo has no entries to pick from.
			ComboFieldEditor cfe = new ComboFieldEditor("xaVersionPreference", "XA-Versions: ", namesValues, getFieldEditorParent());
			addField(cfe);
			cfe = null;
		}

		// is polarion svn installed
		sfe = new StringFieldEditor("svnPolarionPreference", "Is Polarion SVN installed: ", getFieldEditorParent());
		text = sfe.getTextControl(getFieldEditorParent());
		text.setEditable(false);
		addField(sfe);

		// is tigris svn installed
		sfe = new StringFieldEditor("svnTigrisPreference", "Is Tigris SVN installed: ", getFieldEditorParent());
		text = sfe.getTextControl(getFieldEditorParent());
		text.setEditable(false);
		addField(sfe);

	}

	@Override
	public void init(IWorkbench workbench) {
	}

}
