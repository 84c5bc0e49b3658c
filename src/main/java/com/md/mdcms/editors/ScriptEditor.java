package com.md.mdcms.editors;

import com.md.mdcms.MdFileUtil;
import com.md.mdcms.MdLog;
import com.md.mdcms.controller.ConnectionController;
import com.md.mdcms.model.IModel;

import com.ibm.as400.access.IFSFile;
import com.ibm.as400.access.IFSFileWriter;

import java.io.Writer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.EditorPart;

/**
 * Text editor for a script, mail body or log that lies in the IFS of the server (the object's
 * MDFILE in its folder MDPATH, opened when the server answers a detail request with "IFS").
 * Saving writes the text back to that file. Registered as com.md.mdcms.editor.ScriptEditor and
 * ...ScriptEditorOld.
 */
public class ScriptEditor extends EditorPart {
	private static Logger LOG = LogManager.getLogger(ScriptEditor.class);

	public static final String ID = "com.md.mdcms.editor.ScriptEditor";

	private IModel model;
	private Text text;
	private boolean dirty;

	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		// Only model inputs are accepted. Anything else stops the editor from opening.
		if (!(input instanceof IModel)) {
			throw new PartInitException("Invalid Input");
		}
		setSite(site);
		setInput(input);
		model = (IModel) input;
		setPartName(model.getEditorLabel());
	}

	@Override
	public void createPartControl(Composite parent) {
		text = new Text(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
		text.setFont(JFaceResources.getTextFont());
		// The file is read once, when the editor opens. A null result gives an empty text.
		String content = MdFileUtil.getIfsFileAsString(model.getSessionId(), path());
		text.setText(content == null ? "" : content);
		// Added after setText, so loading the content does not mark the editor dirty.
		text.addModifyListener(e -> setDirty(true));
	}

	@Override
	public void doSave(IProgressMonitor monitor) {
		String path = path();
		// try-with-resources closes the writer even when the write fails.
		try (Writer writer = new IFSFileWriter(new IFSFile(ConnectionController.getAS400(model.getSessionId()), path))) {
			writer.write(text.getText());
			// Dirty is cleared only after a successful write.
			setDirty(false);
		} catch (Exception e) {
			MdLog.logError(LOG, "Script not saved: " + path, e);
			// The editor stays dirty, and the cancelled monitor reports the save as not done.
			monitor.setCanceled(true);
		}
	}

	/** The file: MDFILE in the folder MDPATH. */
	private String path() {
		String folder = model.getFieldValue("MDPATH");
		// A slash is added only when MDPATH lacks one. For example, "/home/x" or "/home/x/" with
		// "a.sh" both give "/home/x/a.sh".
		return folder.endsWith("/") ? folder + model.getFieldValue("MDFILE") : folder + "/" + model.getFieldValue("MDFILE");
	}

	private void setDirty(boolean dirty) {
		// PROP_DIRTY fires only on a real change, not on every keystroke.
		if (this.dirty != dirty) {
			this.dirty = dirty;
			firePropertyChange(PROP_DIRTY);
		}
	}

	@Override
	public boolean isDirty() {
		return dirty;
	}

	@Override
	public void doSaveAs() {
	}

	@Override
	public boolean isSaveAsAllowed() {
		// Save As is not offered.
		return false;
	}

	@Override
	public void setFocus() {
		text.setFocus();
	}
}
