/*
 * Builds a resizable dialog with four rows, for a URL, an IFS path, a local file path and a
 * shared-folder document, each paired with toolbar buttons whose listeners are given this dialog
 * and can reach its fields and model through the static accessors at the end. The Browse button
 * fills the local-path field from a native file chooser. Two helpers open a local file in the
 * workbench. openFileOnFileStore runs on the UI thread and closes any error placeholder editor it
 * gets back. openIDEEditor chooses between opening through the file store, falling back to the
 * default text editor, and showing a message for pdf and png files that have no registered editor.
 */
package com.md.mdcms.dialogs;

import com.md.mdcms.Font;
import com.md.mdcms.MdConstants;
import com.md.mdcms.MdLog;
import com.md.mdcms.controller.ViewController;
import com.md.mdcms.exception.UserException;
import com.md.mdcms.model.IModel;

import java.io.File;

import org.apache.commons.io.FilenameUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorRegistry;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.internal.ErrorEditorPart;
import org.eclipse.ui.part.FileEditorInput;

public class AttachmentDialog extends Dialog implements MdConstants {

	private static Logger LOG = LogManager.getLogger(AttachmentDialog.class);
	/**
	 * Editor id that openIDEEditor uses when opening through the file store throws
	 * PartInitException.
	 */
	public static String DEFAULT_TEXT_EDITOR = "org.eclipse.ui.DefaultTextEditor";
	private Text urlText;
	private Text ifsText;
	private Text localDocumentText;
	private Text driveDocumentText;
	/**
	 * Static, so it holds the parent of the most recently built dialog area; the Browse handler
	 * takes its shell to parent the file chooser.
	 */
	private static Composite g_parent;
	/**
	 * Model handed in at construction; listeners reach it through access$2.
	 */
	private IModel g_viewObject;

	public AttachmentDialog(Shell parentShell, String dialogTitle, IModel viewObject) {
		super(parentShell);
		// Trimmed, resizable shell; the visible title is set later in createDialogArea.
		setShellStyle(SWT.DIALOG_TRIM | SWT.RESIZE);
		g_viewObject = viewObject;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		g_parent = parent;
		Composite composite = (Composite) super.createDialogArea(parent);
		parent.getShell().setText("Attachment Dialog");
		GridData compositeData = new GridData(SWT.FILL, SWT.FILL, true, true);
		composite.setLayoutData(compositeData);
		// Each row fills exactly five cells: label, text field, then three toolbar or button
		// cells, padded with empty labels where a row has fewer, so every row label starts at
		// column one.
		GridLayout gridLayout = new GridLayout(5, false);
		gridLayout.marginRight = 2;
		gridLayout.marginLeft = 2;
		composite.setLayout(gridLayout);

		Label label = new Label(composite, 4);
		label.setFont(Font.getFontRegistry().get(Font.LABEL_9));
		label.setText("Url to open");
		GridData labelData = new GridData(SWT.LEFT, SWT.CENTER, false, false);
		label.setLayoutData(labelData);

		urlText = new Text(composite, SWT.BORDER | SWT.SINGLE | SWT.LEFT);
		urlText.setTextLimit(100);
		urlText.setText("http://updates.example/update_test/test/sample.pdf");
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
		gridData.minimumWidth = 200;
		urlText.setLayoutData(gridData);

		ToolBar toolBar = new ToolBar(composite, SWT.FLAT);
		ToolItem toolItem = new ToolItem(toolBar, SWT.PUSH);
		toolItem.setText("");
		toolItem.setImage(urlImage);
		toolItem.setToolTipText("Open Url");
		toolItem.addSelectionListener(new AttachmentDialogClosure(this));

		// empty cells to complete the grid row
		label = new Label(composite, 4);
		label = new Label(composite, 4);

		label = new Label(composite, 4);
		label.setFont(Font.getFontRegistry().get(Font.LABEL_9));
		label.setText("IFS file to open");
		label.setLayoutData(labelData);

		ifsText = new Text(composite, SWT.BORDER | SWT.SINGLE | SWT.LEFT);
		ifsText.setTextLimit(100);
		gridData.minimumWidth = 200;
		ifsText.setLayoutData(gridData);

		// The three toolbar buttons in this row share image and tooltip and differ only in the
		// listener class attached.
		toolBar = new ToolBar(composite, SWT.FLAT);
		toolItem = new ToolItem(toolBar, SWT.PUSH);
		toolItem.setText("");
		toolItem.setImage(viewImage);
		toolItem.setToolTipText("Open IFS file");
		toolItem.addSelectionListener(new AttachmentDialogClosure2(this));

		toolBar = new ToolBar(composite, SWT.FLAT);
		toolItem = new ToolItem(toolBar, SWT.PUSH);
		toolItem.setText("");
		toolItem.setImage(viewImage);
		toolItem.setToolTipText("Open IFS file");
		toolItem.addSelectionListener(new AttachmentDialogClosure3(this));

		toolBar = new ToolBar(composite, SWT.FLAT);
		toolItem = new ToolItem(toolBar, SWT.PUSH);
		toolItem.setText("");
		toolItem.setImage(viewImage);
		toolItem.setToolTipText("Open IFS file");
		toolItem.addSelectionListener(new AttachmentDialogClosure4(this));

		label = new Label(composite, 4);
		label.setFont(Font.getFontRegistry().get(Font.LABEL_9));
		label.setText("Local file to open");
		label.setLayoutData(labelData);

		// The local path field takes the platform's maximum length, while the other fields allow
		// 100. A long path picked through Browse is kept whole.
		localDocumentText = new Text(composite, SWT.BORDER | SWT.SINGLE | SWT.LEFT);
		// Text.LIMIT is SWT's platform maximum text length.
		localDocumentText.setTextLimit(Text.LIMIT);
		gridData.minimumWidth = 200;
		localDocumentText.setLayoutData(gridData);

		toolBar = new ToolBar(composite, SWT.FLAT);
		toolItem = new ToolItem(toolBar, SWT.PUSH);
		toolItem.setText("");
		toolItem.setImage(viewImage);
		toolItem.setToolTipText("Open local file");
		toolItem.addSelectionListener(new AttachmentDialogClosure5(this));

		Button btn = new Button(composite, SWT.PUSH);
		btn.setText("Browse");
		btn.addMouseListener(new MouseListener() {

			public void mouseUp(MouseEvent event) {
			}

			// The chooser opens on mouse-down; selection events on the button are not listened to.
			public void mouseDown(MouseEvent event) {
				FileDialog fileDlg = new FileDialog(g_parent.getShell());
				String importFile = fileDlg.open();
				Button btn = (Button) event.getSource();
				// open returns null when the chooser is cancelled, so the field keeps its previous
				// text.
				if (importFile != null) {
					localDocumentText.setText(importFile);
				}
			}

			public void mouseDoubleClick(MouseEvent event) {
			}
		});

		// Fifth, empty cell of the local-file row; the next label starts the shared-folder row.
		label = new Label(composite, 4);
		label = new Label(composite, 4);
		label.setFont(Font.getFontRegistry().get(Font.LABEL_9));
		label.setText("Document from shared folder to open");
		label.setLayoutData(labelData);

		driveDocumentText = new Text(composite, SWT.BORDER | SWT.SINGLE | SWT.LEFT);
		driveDocumentText.setTextLimit(100);
		gridData.minimumWidth = 200;
		driveDocumentText.setLayoutData(gridData);

		// As in the IFS row, three buttons share image and tooltip and differ only in their
		// listener.
		toolBar = new ToolBar(composite, SWT.FLAT);
		toolItem = new ToolItem(toolBar, SWT.PUSH);
		toolItem.setText("");
		toolItem.setImage(viewImage);
		toolItem.setToolTipText("Open document from shared folder");
		toolItem.addSelectionListener(new AttachmentDialogClosure7(this));

		toolBar = new ToolBar(composite, SWT.FLAT);
		toolItem = new ToolItem(toolBar, SWT.PUSH);
		toolItem.setText("");
		toolItem.setImage(viewImage);
		toolItem.setToolTipText("Open document from shared folder");
		toolItem.addSelectionListener(new AttachmentDialogClosure8(this));

		toolBar = new ToolBar(composite, SWT.FLAT);
		toolItem = new ToolItem(toolBar, SWT.PUSH);
		toolItem.setText("");
		toolItem.setImage(viewImage);
		toolItem.setToolTipText("Open document from shared folder");
		toolItem.addSelectionListener(new AttachmentDialogClosure9(this));
		return composite;
	}

	/**
	 * syncExec blocks the caller until the runnable finishes on the UI thread. Every exception
	 * inside is caught there: PartInitException is logged as an error, anything else only as its
	 * message at debug level.
	 */
	public void openFileOnFileStore(final File localInputFile) throws UserException {
		Display.getDefault().syncExec(new Runnable() {
			@Override
			public void run() {
				try {
					IEditorPart editorPart = null;
					IWorkbenchPage workbenchPage = ViewController.getPage();
					// The store is built from the file's URI, so the file need not belong to the
					// workspace.
					IFileStore fileStore = EFS.getLocalFileSystem().getStore(localInputFile.toURI());
					IEditorRegistry editorReg = PlatformUI.getWorkbench().getEditorRegistry();
					// The descriptor is looked up by the full path string and only logged;
					// IDE.openEditorOnFileStore picks the editor on its own.
					IEditorDescriptor editorDescriptor = editorReg.getDefaultEditor(localInputFile.toString());
					String id = null;
					boolean editorChanged = false;
					String extension = null;
					if (editorDescriptor != null) {
						MdLog.logDebug(LOG, "OPEN OBJECT: EditorDescriptor for: '" + localInputFile + "' is " + editorDescriptor.getId());
						id = editorDescriptor.getId();
					}
					editorPart = IDE.openEditorOnFileStore(workbenchPage, fileStore);
					if (editorPart != null) {
						// The workbench supplies an ErrorEditorPart when an editor fails to
						// initialize; closing it without saving leaves no error tab open, and the
						// method then ends without an editor.
						if (editorPart instanceof ErrorEditorPart) {
							ViewController.getPage().closeEditor(editorPart, false);
							editorPart = null;
						}
					}
				} catch (PartInitException e) {
					MdLog.logError(LOG, e);
				} catch (Exception e) {
					MdLog.logDebug(LOG, e.getMessage());
				}
			}
		});
	}

	/**
	 * Runs AttachmentDialogClosure11 with this dialog and the file synchronously on the UI thread.
	 */
	public void openInDefaulTextEditor(final File localInputFile) {
		Display.getDefault().syncExec(new AttachmentDialogClosure11(this, localInputFile));
	}

	/**
	 * Returns the opened editor, or null when none opened. With a default editor for the file
	 * name, it opens through the file store and on PartInitException retries with
	 * DEFAULT_TEXT_EDITOR. Without one, pdf and png only get a message, and other extensions go
	 * straight to the file-store open.
	 */
	public static IEditorPart openIDEEditor(File localFileToOpen) {
		IEditorPart editorPart = null;
		IEditorRegistry editorReg = PlatformUI.getWorkbench().getEditorRegistry();
		// Lookup is by file name only, so the extension decides whether a default editor exists.
		IEditorDescriptor editorDesc = editorReg.getDefaultEditor(localFileToOpen.getName());

		IPath iPath = new Path(localFileToOpen.getAbsolutePath());
		IFile iFile = ResourcesPlugin.getWorkspace().getRoot().getFile(iPath);
		IFileStore fileStore = EFS.getLocalFileSystem().getStore(localFileToOpen.toURI());
		// The IFile and this input are used only by the text-editor fallback.
		IEditorInput editorInput = new FileEditorInput(iFile);

		if (editorDesc != null) {
			try {
				editorPart = IDE.openEditorOnFileStore(ViewController.getPage(), fileStore);
			} catch (PartInitException e) {
				try {
					editorPart = ViewController.getPage().openEditor(editorInput, DEFAULT_TEXT_EDITOR, true);
				} catch (PartInitException e1) {
					MdLog.logError(e1);
				}
				// The first exception is logged after the fallback, whether or not the fallback
				// opened an editor.
				MdLog.logError(e);
			}

		} else {
			// getExtension returns the text after the last dot without the dot: "a.pdf" gives
			// "pdf", "a.PDF" gives "PDF" and a name without a dot gives "", and the last two go to
			// the else branch.
			String extension = FilenameUtils.getExtension(localFileToOpen.getName());
			// Removing the dot turns ".pdf" into "pdf" and ".png" into "png", the form
			// getExtension returns.
			if (extension.equals(".pdf".replace(".", "")) || extension.equals(".png".replace(".", ""))) {
				StringBuffer sb = new StringBuffer();
				sb.append("No editor was found for the file extension: ");
				sb.append(extension);
				sb.append("\n");
				sb.append("\n");
				sb.append("Please register editor for extension: ");
				sb.append(extension);
				sb.append("\n");
				sb.append("   -> Preferences -> General -> Editors -> File Associations");
				// editorPart stays null in this branch, so callers receive null after the message.
				new MdMessageDialog(20, "No editor found for this file association", sb.toString());
			} else {
				// no default editor registered: let the IDE choose one for the file store
				fileStore = EFS.getLocalFileSystem().getStore(localFileToOpen.toURI());
				try {
					editorPart = IDE.openEditorOnFileStore(ViewController.getPage(), fileStore);
				} catch (PartInitException e1) {
					MdLog.logError(e1);
				}
			}
		}
		return editorPart;
	}

	// accessors used by the listener classes
	static Text access$0(AttachmentDialog dialog) {
		return dialog.urlText;
	}

	static Text access$1(AttachmentDialog dialog) {
		return dialog.ifsText;
	}

	/**
	 * Gives listeners the model passed to the constructor.
	 */
	static IModel access$2(AttachmentDialog dialog) {
		return dialog.g_viewObject;
	}

	static Text access$5(AttachmentDialog dialog) {
		return dialog.driveDocumentText;
	}

}
