/*
 * Stand-in for IBM LPEX's com.ibm.lpex.core.LpexView, which Maven Central does not serve: the
 * LPEX view of an editor's text. It works on the JFace document of the platform text editor the
 * stand-in LPEX editors are built on; of the LPEX actions it knows "saveToWriter", which writes
 * the text to the save writer.
 */
package com.ibm.lpex.core;

import java.io.IOException;
import java.io.Writer;

import org.eclipse.jface.text.IDocument;

public class LpexView {

	private static final int ACTION_NONE = 0;
	private static final int ACTION_SAVE_TO_WRITER = 1;

	private final IDocument document;
	private Writer saveWriter;

	public LpexView(IDocument document) {
		this.document = document;
	}

	public String text() {
		return document.get();
	}

	public void setSaveWriter(Writer saveWriter) {
		this.saveWriter = saveWriter;
	}

	/** The id of the named action, 0 for an unknown name. */
	public int actionId(String actionName) {
		return "saveToWriter".equals(actionName) ? ACTION_SAVE_TO_WRITER : ACTION_NONE;
	}

	/**
	 * Other ids do nothing here; LPEX runs every action it defines.
	 */
	public void doAction(int actionId) throws IOException {
		if (actionId == ACTION_SAVE_TO_WRITER && saveWriter != null) {
			saveWriter.write(document.get());
			saveWriter.flush();
		}
	}
}
