/*
 * Stand-in for IBM LPEX's com.ibm.lpex.alef.LpexAbstractTextEditor, which Maven Central does not
 * serve: the LPEX editor is the platform text editor (org.eclipse.ui.editors), whose document is
 * offered as an LpexView.
 */
package com.ibm.lpex.alef;

import org.eclipse.ui.editors.text.TextEditor;

import com.ibm.lpex.core.LpexView;

public abstract class LpexAbstractTextEditor extends TextEditor {

	/**
	 * Each call makes a new view, so a save writer set on one view is gone at the next call; LPEX
	 * keeps one view per editor.
	 */
	public LpexView getLpexView() {
		return new LpexView(getDocumentProvider().getDocument(getEditorInput()));
	}
}
