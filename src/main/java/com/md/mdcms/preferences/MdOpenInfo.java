/*
 * Information page that sets the plugin preference store and a description; createContents returns
 * null, so the page adds no controls of its own beyond the description.
 */
package com.md.mdcms.preferences;

import com.md.mdcms.MdPlugin;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class MdOpenInfo extends PreferencePage implements IWorkbenchPreferencePage
{
	public	static final String ID = "MdOpenInfo";

	public MdOpenInfo()
	{
		setPreferenceStore(MdPlugin.getDefault().getPreferenceStore());
		setDescription("MDOpen information and preferences");
	}

	public void init(IWorkbench workbench)
	{
	}

	@Override
	protected Control createContents(Composite parent)
	{
		return null;
	}
}
