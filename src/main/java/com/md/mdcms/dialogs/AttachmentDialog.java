/*
 * A modal dialog with five grid columns offers four ways to open a document in the workbench: a
 * URL sent to the web browser, an IFS path fetched through MdFileUtil into a local File, a local
 * path typed or chosen with Browse, and a shared-folder path. Each row's tool items read their
 * text field when clicked and pass the resulting File to one of three openers. openFileOnFileStore
 * and openInDefaulTextEditor run their work synchronously on the UI thread through
 * Display.syncExec. openIDEEditor runs on the caller's thread and picks the registered default
 * editor, a text-editor fallback or a message. Editor failures are logged and not rethrown, so a
 * failed open leaves the dialog as it was.
 */
package com.md.mdcms.dialogs;

import com.md.mdcms.Font;
import com.md.mdcms.MdConstants;
import com.md.mdcms.MdFileUtil;
import com.md.mdcms.MdLog;
import com.md.mdcms.MdUtil;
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
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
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

public class AttachmentDialog  extends Dialog implements MdConstants
{
	/**
	 * Logger used for the debug and error output of the opening methods below.
	 */
	private static Logger LOG = LogManager.getLogger(AttachmentDialog.class);
	/**
	 * Editor id passed to IDE.openEditor in openInDefaulTextEditor and used as the fallback editor
	 * in openIDEEditor.
	 */
	public static String DEFAULT_TEXT_EDITOR = "org.eclipse.ui.DefaultTextEditor";

	// SWT Components
	private Text urlText;
	private Text ifsText;
	private Text localDocumentText;
	private Text driveDocumentText;

	/**
	 * Set in createDialogArea so the Browse handler can parent its FileDialog on the dialog's
	 * shell; being static, it holds the parent of the most recently created dialog area.
	 */
	private static Composite g_parent;
	/**
	 * Model handed to MdFileUtil.downloadIFSFileAndCreateLocalFile by every IFS button.
	 */
	private IModel g_viewObject;
	
	/**
	 * The shell gets a border, close box, title bar and resize handle; the visible title is set in
	 * createDialogArea.
	 */
	public AttachmentDialog(Shell parentShell, String dialogTitle,  IModel viewObject)
	{
		super(parentShell);
		setShellStyle(SWT.BORDER | SWT.CLOSE | SWT.TITLE | SWT.RESIZE);
		g_viewObject = viewObject;
	}
	
	/**
	 * Builds the rows of the dialog; the five-column grid is filled row by row, so every row must
	 * place exactly five controls or the following rows shift.
	 */
	@Override
	protected Control createDialogArea(Composite parent)
	{
	    g_parent = parent;
		
		// The superclass creates the composite with the dialog's standard margins, which is then
		// given its own layout.
		Composite composite = (Composite) super.createDialogArea(parent);

		parent.getShell().setText("Attachment Dialog");
		
		GridData gd1 = new GridData(SWT.FILL, SWT.FILL, true, true);
		composite.setLayoutData(gd1);

		// Five columns: label, text field and up to three tool bars or buttons per row.
		GridLayout gl = new GridLayout(5, false);
		gl.marginRight = 2;
		gl.marginLeft = 2;
		
		composite.setLayout(gl);

		Label label = new Label(composite, SWT.SHADOW_IN);
		label.setFont(Font.getFontRegistry().get(Font.LABEL_9));
		label.setText("Url to open");
		// This GridData is reused for every row label, so all labels keep left alignment and no
		// extra width.
		GridData gd = new GridData(SWT.LEFT, SWT.CENTER, false, false);
		label.setLayoutData(gd);
		
		urlText = new Text(composite, SWT.BORDER | SWT.SINGLE | SWT.LEFT);
		urlText.setTextLimit(100);
		urlText.setText("http://downloads.example/update_test/test/sample.pdf");
		// One GridData is shared by all four text fields, so each later minimumWidth assignment
		// keeps the same value of 200 for all of them.
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
		gridData.minimumWidth = 200;
		urlText.setLayoutData(gridData);
        
		final ToolBar toolBar = new ToolBar(composite, SWT.FLAT);
		final ToolItem toolItem = new ToolItem(toolBar, SWT.PUSH);
	    toolItem.setText("");
	    toolItem.setImage(urlImage);
	    toolItem.setToolTipText("Open Url");
        // Hands the field's current text to MdUtil.openWebBrowser with no check, so an empty field
        // is passed as it stands.
        toolItem.addSelectionListener(new SelectionAdapter() {
          public void widgetSelected(SelectionEvent event) {
        	  
        	  String urlString = urlText.getText();
        	  
        	  MdUtil.openWebBrowser(urlString);
        	  
          }
      });

        // The URL row holds only three controls, so two empty labels fill columns four and five;
        // the third label starts the IFS row.
        label = new Label(composite, SWT.SHADOW_IN);
		label = new Label(composite, SWT.SHADOW_IN);
		label = new Label(composite, SWT.SHADOW_IN);
		label.setFont(Font.getFontRegistry().get(Font.LABEL_9));
		label.setText("IFS file to open");
		label.setLayoutData(gd);
		
		ifsText = new Text(composite, SWT.BORDER | SWT.SINGLE | SWT.LEFT);
		ifsText.setTextLimit(100);
		gridData.minimumWidth = 200;
        ifsText.setLayoutData(gridData);
        
		ToolBar toolBar2 = new ToolBar(composite, SWT.FLAT);
		ToolItem toolItem2 = new ToolItem(toolBar2, SWT.PUSH);
		toolItem2.setText("");
		toolItem2.setImage(viewImage);
		toolItem2.setToolTipText("Open IFS file");
        // Each click fetches the IFS file again into a local File and opens it on the local file
        // store; a UserException is only printed.
        toolItem2.addSelectionListener(new SelectionAdapter() {
          public void widgetSelected(SelectionEvent event) {
        	  String ifsString = ifsText.getText();
        	  
        	  File localFile = MdFileUtil.downloadIFSFileAndCreateLocalFile(g_viewObject, null,
        			                                                        ifsString, 
                                                                            true);
        	  try {
				openFileOnFileStore(localFile);
			  } catch (UserException e) {
				e.printStackTrace();
			  }
          }
      });
        
        ToolBar toolBar3 = new ToolBar(composite, SWT.FLAT);
   		ToolItem toolItem3 = new ToolItem(toolBar3, SWT.PUSH);
   		toolItem3.setText("");
   		toolItem3.setImage(viewImage);
   		toolItem3.setToolTipText("Open IFS file");
           // Same fetch as the previous button, but opens the result through openIDEEditor, which
           // chooses the editor by file name.
           toolItem3.addSelectionListener(new SelectionAdapter() {
             public void widgetSelected(SelectionEvent event) {
           	  String ifsString = ifsText.getText();
           	  
           	  File localFile = MdFileUtil.downloadIFSFileAndCreateLocalFile(g_viewObject, null,
        			                                                            ifsString, 
        			                                                            true);
           	  
           	  openIDEEditor(localFile);
             }
         });
           
           ToolBar toolBar4 = new ToolBar(composite, SWT.FLAT);
      		ToolItem toolItem4 = new ToolItem(toolBar4, SWT.PUSH);
      		toolItem4.setText("");
      		toolItem4.setImage(viewImage);
      		toolItem4.setToolTipText("Open IFS file");
              // Same fetch again, opened with the default text editor through
              // openInDefaulTextEditor.
              toolItem4.addSelectionListener(new SelectionAdapter() {
                public void widgetSelected(SelectionEvent event) {
              	  String ifsString = ifsText.getText();
            	  
           	  File localFile = MdFileUtil.downloadIFSFileAndCreateLocalFile(g_viewObject, null,
        			                                                            ifsString, 
        			                                                            true);
              	  
              	  openInDefaulTextEditor(localFile);
                }
            });

		label = new Label(composite, SWT.SHADOW_IN);
		label.setFont(Font.getFontRegistry().get(Font.LABEL_9));
		label.setText("Local file to open");
		label.setLayoutData(gd);

		localDocumentText = new Text(composite, SWT.BORDER | SWT.SINGLE | SWT.LEFT);
		// The local path takes the platform's maximum length, while the URL, IFS and shared-folder
		// fields allow 100.
		localDocumentText.setTextLimit(Text.LIMIT);
		gridData.minimumWidth = 200;
		localDocumentText.setLayoutData(gridData);
		
		ToolBar toolBar5 = new ToolBar(composite, SWT.FLAT);
		ToolItem toolItem5 = new ToolItem(toolBar5, SWT.PUSH);
		toolItem5.setText("");
		toolItem5.setImage(viewImage);
		toolItem5.setToolTipText("Open local file");
		// Opens the typed path directly on the file store without fetching anything; the path is
		// not checked before the File is built.
		toolItem5.addSelectionListener(new SelectionAdapter() {
          public void widgetSelected(SelectionEvent event) {
        	  String localPath = localDocumentText.getText();
        	  System.out.println("localString:" + localPath);
        	  
        	  File file = new File(localPath);
        	  try {
				openFileOnFileStore(file);
			} catch (UserException e) {
				e.printStackTrace();
			}
          }
      });
		
		
		Button btn = new Button(composite, SWT.PUSH);
		btn.setText("Browse");
		// The chooser opens on mouse-down of the Browse button; mouseUp and mouseDoubleClick do
		// nothing.
		btn.addMouseListener(new MouseListener()
		{
			@Override
			public void mouseUp(MouseEvent arg0)
			{                           

			}

			@Override
			public void mouseDown(MouseEvent event)
			{
				FileDialog fileDialog = new FileDialog(g_parent.getShell());
				String importFile = fileDialog.open();
				Button source = (Button) event.getSource();

				// open() returns null when the dialog is cancelled
				if (importFile != null)
				{
					localDocumentText.setText(importFile);
				}
			}

			@Override
			public void mouseDoubleClick(MouseEvent arg0){

			}
		});
		
		// The local row has four controls (label, field, tool bar, Browse), so one empty label
		// fills the fifth column and the next label starts the shared-folder row.
		label = new Label(composite, SWT.SHADOW_IN);
		label = new Label(composite, SWT.SHADOW_IN);
		label.setFont(Font.getFontRegistry().get(Font.LABEL_9));
		label.setText("Document from shared folder to open");
		label.setLayoutData(gd);

		driveDocumentText = new Text(composite, SWT.BORDER | SWT.SINGLE | SWT.LEFT);
		driveDocumentText.setTextLimit(100);
		gridData.minimumWidth = 200;
		driveDocumentText.setLayoutData(gridData);
		
		ToolBar toolBar6 = new ToolBar(composite, SWT.FLAT);
		ToolItem toolItem6 = new ToolItem(toolBar6, SWT.PUSH);
		toolItem6.setText("");
		toolItem6.setImage(viewImage);
		toolItem6.setToolTipText("Open document from shared folder");
		// The three shared-folder buttons mirror the three IFS buttons but use the typed path
		// directly as a File, with no fetch step.
		toolItem6.addSelectionListener(new SelectionAdapter() {
          public void widgetSelected(SelectionEvent event) {
        	  String path = driveDocumentText.getText();
        	  System.out.println("path:" + path);
        	  
        	  File file = new File(path);
        	  try {
				openFileOnFileStore(file);
			} catch (UserException e) {
				e.printStackTrace();
			}
          }
      });
		
		
		ToolBar toolBar7 = new ToolBar(composite, SWT.FLAT);
		ToolItem toolItem7 = new ToolItem(toolBar7, SWT.PUSH);
		toolItem7.setText("");
		toolItem7.setImage(viewImage);
		toolItem7.setToolTipText("Open document from shared folder");
		toolItem7.addSelectionListener(new SelectionAdapter() {
          public void widgetSelected(SelectionEvent event) {
        	  String path = driveDocumentText.getText();
        	  System.out.println("path:" + path);
        	  
        	  File file = new File(path);
        	  openIDEEditor(file);
          }
      });
		
		ToolBar toolBar8 = new ToolBar(composite, SWT.FLAT);
		ToolItem toolItem8 = new ToolItem(toolBar8, SWT.PUSH);
		toolItem8.setText("");
		toolItem8.setImage(viewImage);
		toolItem8.setToolTipText("Open document from shared folder");
		toolItem8.addSelectionListener(new SelectionAdapter() {
          public void widgetSelected(SelectionEvent event) {
        	  String path = driveDocumentText.getText();
        	  System.out.println("path:" + path);
        	  
        	  File file = new File(path);
        	  openInDefaulTextEditor(file);
          }
      });
		
		// The dialog's OK and Cancel buttons are added by the superclass after this area.
		return composite;
	}
	
	/**
	 * The opening runs inside syncExec, so a caller on another thread waits until the editor is
	 * open or the failure has been logged.
	 */
	public void openFileOnFileStore(final File localInputFile) throws UserException
    {
	    Display.getDefault().syncExec (new Runnable() {
            @Override
            public void run()
            {
                try
                {
                    IEditorPart editorPart = null;

                    IWorkbenchPage workbenchPage = ViewController.getPage();
                    // The store is built from the file URI, so files outside the workspace can be
                    // opened without creating a workspace resource.
                    IFileStore fileStore = EFS.getLocalFileSystem().getStore(localInputFile.toURI());

                    IEditorRegistry editorReg = PlatformUI.getWorkbench().getEditorRegistry();

                    // The descriptor lookup is used only for the debug log; the editor actually
                    // opened is the one IDE.openEditorOnFileStore selects.
                    IEditorDescriptor editorDescriptor = editorReg.getDefaultEditor(localInputFile.toString());
                    if (editorDescriptor != null)
                    {
                        MdLog.logDebug(LOG, "OPEN OBJECT: EditorDescriptor for: '" + localInputFile + "' is " + editorDescriptor.getId());

                        String editorId = editorDescriptor.getId();
                    }

                    // A missing or unreadable file typically surfaces here as a PartInitException
                    // or as an ErrorEditorPart rather than a null result.
                    editorPart = IDE.openEditorOnFileStore(workbenchPage, fileStore);

                    // If we get an ErrorEditorPart close the editor.
                    if (editorPart != null && editorPart instanceof ErrorEditorPart)
                    {
                        // Closed without saving, so no empty error editor stays in the page; the
                        // same step ends openInDefaulTextEditor.
                        ViewController.getPage().closeEditor(editorPart, false);
                        editorPart = null;
                    }
                }
                catch(PartInitException e)
                {
                    MdLog.logError(LOG, e);
                }
                catch(Exception e)
                {
                    // Any other failure is logged only at debug level with its message, so it is
                    // easy to miss in normal logs.
                    MdLog.logDebug(LOG, e.getMessage());
                }
            }
        });
	}
	
	/**
	 * Opens the file with DEFAULT_TEXT_EDITOR when the file exists on disk, through its workspace
	 * file if it has one. If the file is missing, nothing is opened and nothing is
	 * reported.
	 */
	public void openInDefaulTextEditor(final File localInputFile){
		Display.getDefault().syncExec (new Runnable() {
            @Override
            public void run()
            {
                try
                {
                    IEditorPart editorPart = null;

                     if (localInputFile.exists())
                     {
                         // The canonical path resolves "." and ".." and links before the path is
                         // matched against workspace file locations.
                         IPath iPath = new org.eclipse.core.runtime.Path(localInputFile.getCanonicalPath());
                         
                         // getFileForLocation returns null when the location lies outside every
                         // workspace project, which sends the call to the URI branch below.
                         IFile iFile = ResourcesPlugin.getWorkspace().getRoot().getFileForLocation(iPath);

                         if (iFile != null && iFile.exists())
                         {
                             IEditorInput editorInput = new FileEditorInput(iFile);
                             
                             // The existence check only produces a debug message; opening proceeds
                             // either way.
                             if (editorInput.exists())
                             {
                                 LOG.debug("Editor Input exists");
                             }
                              
                             editorPart = IDE.openEditor(ViewController.getPage(), iFile, DEFAULT_TEXT_EDITOR );
                         }
                         else
                         {
                             // For a file outside the workspace the editor is opened by URI, still
                             // forcing the default text editor, and the final true activates the
                             // editor.
                             editorPart = IDE.openEditor(ViewController.getPage(), localInputFile.toURI(), DEFAULT_TEXT_EDITOR, true);
                         }
                     }

                    // If we get an ErrorEditorPart close the editor.
                    if (editorPart != null && editorPart instanceof ErrorEditorPart)
                    {
                        ViewController.getPage().closeEditor(editorPart, false);
                        editorPart = null;
                    }
                }
                catch(PartInitException e)
                {
                    MdLog.logError(LOG, e);
                }
                catch(Exception e)
                {
                    MdLog.logDebug(LOG, e.getMessage());
                }
            }
        });
	}
	
	/**
	 * Returns the opened editor, or null when no editor could be opened or only a message was
	 * shown; unlike the two methods above it does not switch to the UI thread, so callers must
	 * already be on it.
	 */
	public static IEditorPart openIDEEditor(File localFileToOpen) {
		IEditorPart editorPart = null;
		 
		IEditorRegistry editorReg = PlatformUI.getWorkbench().getEditorRegistry();
		IEditorDescriptor editorDesc = editorReg.getDefaultEditor(localFileToOpen.getName());
         
		IPath iPath = new org.eclipse.core.runtime.Path(localFileToOpen.getAbsolutePath());
		// This workspace file handle is used only to build the fallback FileEditorInput below.
		IFile iFile = ResourcesPlugin.getWorkspace().getRoot().getFile(iPath);
		IFileStore fileStore = EFS.getLocalFileSystem().getStore(localFileToOpen.toURI());
        IEditorInput editorInput = new FileEditorInput(iFile);
        
		if (editorDesc != null) {
			try {
				// With a registered default editor the file is opened on the local store; if that
				// throws, the text editor is tried on the workspace input and the first exception
				// is logged either way.
				editorPart = IDE.openEditorOnFileStore(ViewController.getPage(), fileStore);
			} 
			catch (PartInitException e) {
			   try {
				editorPart = ViewController.getPage().openEditor(editorInput, DEFAULT_TEXT_EDITOR, true);
			   } catch (PartInitException e1) {
					MdLog.logError(e);
			   }
				MdLog.logError(e);
			}
		} else {
			// getExtension returns the text after the last dot without the dot, so "report.pdf"
			// yields "pdf", which matches ".pdf" once its dot is removed.
			String extension = FilenameUtils.getExtension(localFileToOpen.getName());
			// Only pdf and png files without a registered editor get the dialog telling the user
			// how to add a file association; every other extension falls through to the file
			// store.
			if (extension.equals(".pdf".replace(".","")) || extension.equals(".png".replace(".",""))) {
				StringBuffer sb = new StringBuffer();
				sb.append("No editor was found for the file extension: ");
				sb.append(extension);
				sb.append("\n");
				sb.append("\n");
				sb.append("Please register editor for extension: ");
				sb.append(extension);
				sb.append("\n");
				sb.append("   -> Preferences -> General -> Editors -> File Associations");
				new MdMessageDialog(20, "No editor found for this file association", sb.toString());
			} else {
				 // Else Open file on filestore 
                fileStore = EFS.getLocalFileSystem().getStore(localFileToOpen.toURI());
                try {
					// A PartInitException here is logged and editorPart stays null.
					editorPart = IDE.openEditorOnFileStore(ViewController.getPage(), fileStore);
				} catch (PartInitException e1) {
					MdLog.logError(e1);
				}
			}
		}
		
		return editorPart;
	}
}
