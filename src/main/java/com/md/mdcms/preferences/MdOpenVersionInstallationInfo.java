/*
 * Builds a preference page that shows version and installation details from the plug-in preference
 * store as a grid of mostly read-only rows. The constructor binds the page to the plug-in store
 * and picks a description based on MdPlugin.TEST. createFieldEditors then adds the rows in display
 * order through addField, so the base page loads each value under its PreferenceConstants key. The
 * X-Analysis version combo is added only when MdPlugin.XA_AVAILABLE is set, and the internal
 * editors from createInternalFieldEditors are added only in TEST mode.
 */
package com.md.mdcms.preferences;

import com.md.mdcms.MdPlugin;
import com.md.mdcms.xa.IXAnalysisHelper;

import java.util.Set;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.ComboFieldEditor;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class MdOpenVersionInstallationInfo extends MdOpenPreferenceBase implements IWorkbenchPreferencePage {
    public static final String ID = "MdOpenVersionInstallationInfo";

    public MdOpenVersionInstallationInfo() {
        super(GRID);
        // Every field editor added below reads this store, so it is set in the constructor before
        // createFieldEditors runs.
        setPreferenceStore(MdPlugin.getDefault().getPreferenceStore());
        if (MdPlugin.TEST) {
            setDescription("Version, Installation and Internal/Debugging Information");
        } else {
            setDescription("Version and Installation Information");
        }

    }


    @Override
    public void createFieldEditors() {
        // row 1
        StringFieldEditor sfe = new StringFieldEditor(PreferenceConstants.P_VERSION, "CMS Version: ", getFieldEditorParent());
        // The text control is fetched only to turn off editing; the editor still shows the stored
        // value, so the row is display-only.
        Text text = sfe.getTextControl(getFieldEditorParent());
        text.setEditable(false);
        addField(sfe);

        // row 2
        sfe = new StringFieldEditor(PreferenceConstants.P_SUBVERSION, "CMS Subversion: ", getFieldEditorParent());
        text = sfe.getTextControl(getFieldEditorParent());
        text.setEditable(false);
        addField(sfe);

        // row 3
        sfe = new StringFieldEditor(PreferenceConstants.P_ECLIPSE_VERSION, "Eclipse: ", getFieldEditorParent());
        text = sfe.getTextControl(getFieldEditorParent());
        text.setEditable(false);
        addField(sfe);

        // empty line(s)
        if (MdPlugin.TEST) {
            // Spacing depends on the TEST flag: three blank rows in TEST mode, two otherwise.
            createEmptyLine(3);
        } else {
            createEmptyLine(2);
        }

        // row 4
        sfe = new StringFieldEditor(PreferenceConstants.P_RDI_BOOLEAN, "Is RDI: ", getFieldEditorParent());
        text = sfe.getTextControl(getFieldEditorParent());
        text.setEditable(false);
        addField(sfe);

        // row 5
        sfe = new StringFieldEditor(PreferenceConstants.P_XA_AVAILABLE_BOOLEAN, "Is X-Analysis available: ", getFieldEditorParent());
        text = sfe.getTextControl(getFieldEditorParent());
        text.setEditable(false);
        addField(sfe);

        // row 6 combo xa version
        if (MdPlugin.XA_AVAILABLE) {
            Set<String> ixanalysisVersions = IXAnalysisHelper.getInstance().getIxanalysisVersions();
            // Each combo entry is a {label, value} pair, and each row's inner length of 1 is
            // replaced when the row is assigned. For versions {"8.1", "9.0"} the result is
            // {{"8.1","8.1"},{"9.0","9.0"}}, in the Set's iteration order.
            String[][] namesValues = new String[ixanalysisVersions.size()][1];
            int count = 0;
            for (String version : ixanalysisVersions) {
                namesValues[count] = new String[] { version, version };
                count++;
            }
            ComboFieldEditor cfe = new ComboFieldEditor(PreferenceConstants.P_XA_VERSION, "XA-Versions: ", namesValues, getFieldEditorParent());
            addField(cfe);
        }

        // row 7
        sfe = new StringFieldEditor(PreferenceConstants.P_POLARION_SVN_BOOLEAN, "Is Polarion SVN installed: ", getFieldEditorParent());
        text = sfe.getTextControl(getFieldEditorParent());
        text.setEditable(false);
        addField(sfe);

        // row 8
        sfe = new StringFieldEditor(PreferenceConstants.P_TIGRIS_SVN_BOOLEAN, "Is Tigris SVN installed: ", getFieldEditorParent());
        text = sfe.getTextControl(getFieldEditorParent());
        text.setEditable(false);
        addField(sfe);

        // internal preference
        BooleanFieldEditor bfe = null;
        bfe = new BooleanFieldEditor(PreferenceConstants.P_MIGRATED_TO_NEW_REPOSITORY_FILE, "Migrated to new repository file version",
                getFieldEditorParent());
        // Disabled, so the flag is visible but cannot be toggled here, while its value still comes
        // from the store.
        bfe.setEnabled(false, getFieldEditorParent());
        addField(bfe);

        // empty line(s)
        if (MdPlugin.TEST) {
            createEmptyLine(3);
        } else {
            createEmptyLine(2);
        }

        if (MdPlugin.TEST) {
            // The internal editors are added last and only in TEST mode, which matches the longer
            // description set in the constructor.
            createInternalFieldEditors();
        }

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void init(IWorkbench workbench) {
    }

}
