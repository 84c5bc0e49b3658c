package com.md.mdcms.editors.provider;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.md.mdcms.editors.MdEditorOld;
import com.md.mdcms.model.Field;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

class MdEditorEditingSupportTest {

	@Test
	void passwordIsEditedMaskedAndAnUnchangedMaskKeepsTheStoredPassword() {
		Shell shell = new Shell(Display.getDefault());
		try {
			TableViewer viewer = new TableViewer(shell);
			List<String> dirtyChecks = new ArrayList<>();
			MdEditorOld editor = new MdEditorOld() {
				{
					g_tableViewer = viewer;
				}

				@Override
				public void setDirtyIfSo() {
					dirtyChecks.add("check");
				}
			};
			Field password = new Field("MDPWD", "Password", "geheim", "true", "true", "A", 10);
			viewer.setContentProvider(new MdEditorContentProvider(viewer));
			viewer.setInput(new Field[] { password });
			MdEditorEditingSupport support = new MdEditorEditingSupport(editor, 2);

			assertEquals("********", support.getValue(password));
			support.setValue(password, "********");
			assertEquals("geheim", password.getValue());
			support.setValue(password, "neu");
			assertEquals("neu", password.getValue());
			assertEquals(2, dirtyChecks.size());
		} finally {
			shell.dispose();
		}
	}
}
