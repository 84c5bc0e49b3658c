/*
 * The chosen files live in one sorted set that the list viewer uses directly as its input. Add
 * files and Remove change that set and refresh the viewer while the dialog stays open. Any other
 * button saves the shell location and the button id, then closes.
 */
package com.md.mdcms.dialogs;

import java.io.File;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Collects several local files to attach to a project, task or subtask. The opener reads the
 * result: getDialogReturnCode is ATTACH (800) with the files in getSelectedFiles, or CANCEL (900);
 * getDialogPoint is where the dialog was.
 */
public class MultiAttachmentDialog extends MdDialog {

	public static final int ATTACH = 800;
	public static final int CANCEL_ATTACH = 900;
	private static final int ADD_FILES = 810;
	private static final int REMOVE_FILES = 820;

	/**
	 * TreeSet orders the files by path, and a file added twice is kept once. The viewer shows this
	 * same set, so a change appears only after refresh.
	 */
	private final Set<File> g_selectedFiles = new TreeSet<File>();
	private ListViewer g_listViewer;

	public MultiAttachmentDialog(Shell parentShell) {
		super(parentShell);
		setShellStyle(getShellStyle() | SWT.RESIZE);
		// Closing the window without a button leaves this value, so the opener reads it as a
		// cancel.
		g_dialogReturnCode = CANCEL_ATTACH;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		parent.getShell().setText("Add attachments");
		// SWT.MULTI allows several rows to be selected, so one Remove can drop them all.
		g_listViewer = new ListViewer(container, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		g_listViewer.setContentProvider(new ArrayContentProvider());
		g_listViewer.setInput(g_selectedFiles);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd.widthHint = 500;
		gd.heightHint = 250;
		g_listViewer.getControl().setLayoutData(gd);
		return container;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, ADD_FILES, "Add files...", false);
		createButton(parent, REMOVE_FILES, "Remove", false);
		createButton(parent, ATTACH, "Attach", true);
		createButton(parent, CANCEL_ATTACH, IDialogConstants.CANCEL_LABEL, false);
	}

	@Override
	protected void buttonPressed(int buttonId) {
		if (buttonId == ADD_FILES) {
			FileDialog fileDialog = new FileDialog(getShell(), SWT.OPEN | SWT.MULTI);
			// open returns null when the file dialog is cancelled. getFileNames gives bare names
			// relative to getFilterPath, so each name is joined to that folder.
			if (fileDialog.open() != null) {
				for (String fileName : fileDialog.getFileNames()) {
					g_selectedFiles.add(new File(fileDialog.getFilterPath(), fileName));
				}
			}
		} else if (buttonId == REMOVE_FILES) {
			// The selection holds the File objects of the set itself. An empty selection removes
			// nothing.
			g_selectedFiles.removeAll(((IStructuredSelection) g_listViewer.getSelection()).toList());
		} else {
			// Reached by ATTACH, CANCEL_ATTACH and any other id. The location is read before close
			// disposes the shell.
			g_dialogPoint = getShell().getLocation();
			g_dialogReturnCode = buttonId;
			setReturnCode(buttonId);
			close();
			return;
		}
		g_listViewer.refresh();
	}

	/**
	 * Returns the live set itself, not a copy.
	 */
	public Set<File> getSelectedFiles() {
		return g_selectedFiles;
	}
}
