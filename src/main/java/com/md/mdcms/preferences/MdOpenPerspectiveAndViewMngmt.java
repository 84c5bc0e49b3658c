package com.md.mdcms.preferences;

import com.md.mdcms.MdPlugin;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * Boolean settings for view, editor and display behaviour; unlike the other pages it sets no
 * description.
 */
public class MdOpenPerspectiveAndViewMngmt extends MdOpenPreferenceBase implements IWorkbenchPreferencePage {

	public static final String ID = "MdOpenPerspectiveAndViewMngmt";

	public MdOpenPerspectiveAndViewMngmt() {
		super(FieldEditorPreferencePage.FLAT);

		setPreferenceStore(MdPlugin.getDefault().getPreferenceStore());
	}

	@Override
	public void createFieldEditors() {

		// show outline view when editor opens
		BooleanFieldEditor bfe = null;
		// Each editor is bound to its key in the plugin preference store, so a renamed key loses
		// the value already saved.
		bfe = new BooleanFieldEditor("outlineView", "Show outline view when opening LPEX editor", getFieldEditorParent());
		addField(bfe);

		// notify when new MDOpen version available
		bfe = null;
		bfe = new BooleanFieldEditor("notifications", "Notify when new MDOpen version available", getFieldEditorParent());
		addField(bfe);

		// replace editor on element left click
		bfe = null;
		bfe = new BooleanFieldEditor("replaceEditor", "Replace each editor on element left click for session", getFieldEditorParent());
		addField(bfe);

		// replace view for same function on element right click
		bfe = null;
		bfe = new BooleanFieldEditor("replaceViewForFunction", "Replace each view for same function on element right click for session", getFieldEditorParent());
		addField(bfe);

		// restore last open views on startup
		bfe = null;
		bfe = new BooleanFieldEditor("restoreViewOnStartup", "Restore last open views on eclipse startup", getFieldEditorParent());
		addField(bfe);

		// automatic filter refresh
		bfe = null;
		bfe = new BooleanFieldEditor("automaticFilterRefresh", "Do automatic refresh after change of load filter values drop down", getFieldEditorParent());
		addField(bfe);

		// rich text editor auto expand
		bfe = null;
		bfe = new BooleanFieldEditor("richTextEditorAutoExpand", "Auto expand rich text editor for project/task/subtask description", getFieldEditorParent());
		addField(bfe);

		// optimized for dark theme
		bfe = new BooleanFieldEditor("optimizeForDarkTheme", "Optimize for Dark Theme", getFieldEditorParent());
		addField(bfe);

		bfe = new BooleanFieldEditor("hideColumnSpecificIcons", "Hide column specific icons in list views", getFieldEditorParent());
		addField(bfe);

		// use File Associations Preferences for SQL editing
		bfe = new BooleanFieldEditor("useFileAssociationPrefsForSQL", "Use File Associations Preferences for SQL editing", getFieldEditorParent());
		addField(bfe);

		// ignore whitespace
		bfe = new BooleanFieldEditor("ignoreWhitespaceInCompare", "Ignore Whitespace in Compare Function", getFieldEditorParent());
		addField(bfe);

		// open excel after creation
		bfe = new BooleanFieldEditor("openExcelInsteadSave", "Open excel after creation", getFieldEditorParent());
		addField(bfe);

	}

	@Override
	public void init(IWorkbench workbench) {
	}

}
