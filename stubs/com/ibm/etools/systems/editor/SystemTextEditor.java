/*
 * Stand-in for IBM RDi's com.ibm.etools.systems.editor.SystemTextEditor, which Maven Central does
 * not serve: the LPEX source editor, here the platform text editor with an LpexView (see
 * com.ibm.lpex.alef.LpexAbstractTextEditor) that can go to a line.
 */
package com.ibm.etools.systems.editor;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;

import com.ibm.lpex.alef.LpexTextEditor;

public class SystemTextEditor extends LpexTextEditor {

	public void gotoLine(int line) {
		gotoLine(line, false);
	}

	/**
	 * Reveals the 1-based line; with select true the whole line is selected, otherwise the cursor
	 * is put at its start. A line outside the text does nothing.
	 */
	public void gotoLine(int line, boolean select) {
		IDocument document = getDocumentProvider().getDocument(getEditorInput());
		try {
			int offset = document.getLineOffset(line - 1);
			selectAndReveal(offset, select ? document.getLineLength(line - 1) : 0);
		} catch (BadLocationException e) {
			// no such line
		}
	}
}
