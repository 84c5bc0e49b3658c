/*
 * Manages Eclipse workbench editors: it gathers editor references from every window and page,
 * finds an open editor by its input, and opens, refreshes or closes editors for model objects,
 * string inputs and local files. Model objects go through openSpecial, which may first close other
 * editors of the same session. closeOpenEditor then prompts for a dirty editor, and openEditor
 * picks an editor id from the object, the editor mapping and the plugin flags. File inputs use the
 * registry's default editor for the file name and fall back to DEFAULT_TEXT_EDITOR. The instance
 * methods run their work on the display thread with syncExec and then return g_returnBoolean or
 * openSuccess, which the static access$ methods can write.
 */
package com.md.mdcms.controller;

import com.md.mdcms.MdConstants;
import com.md.mdcms.MdLog;
import com.md.mdcms.MdPlugin;
import com.md.mdcms.MdStore;
import com.md.mdcms.MessageCode;
import com.md.mdcms.Resource;
import com.md.mdcms.dialogs.MdMessageDialog;
import com.md.mdcms.editors.MdRFPEditorOld;
import com.md.mdcms.editors.ProjTaskEditorOld;
import com.md.mdcms.editors.provider.StringEditorInput;
import com.md.mdcms.exception.UserException;
import com.md.mdcms.ibm.IBMHelper;
import com.md.mdcms.model.Editor;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.MdObject;
import com.md.mdcms.model.ObjectHistory;
import com.md.mdcms.model.Project;
import com.md.mdcms.model.RFP;
import com.md.mdcms.model.RFPSendHistory;
import com.md.mdcms.model.RemoteFileInformation;
import com.md.mdcms.model.Subtask;
import com.md.mdcms.model.Task;
import com.md.mdcms.preferences.PreferenceHelper;
import com.md.mdcms.views.compare.ICompareItem;
import com.md.mdcms.views.compare.MdCompareEditorInput;
import com.md.mdcms.views.listener.EditorPartCloseListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.apache.commons.io.FilenameUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IEditorRegistry;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.FileStoreEditorInput;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.internal.ErrorEditorPart;
import org.eclipse.ui.part.FileEditorInput;

public class EditorController implements MdConstants {
    
  private static Logger LOG = LogManager.getLogger(EditorController.class);


  
	/**
	 * Result read back by saveEditor and doSaveEditorDialog. It starts true, and within this class
	 * only access$0 changes it, so a false value persists across later calls.
	 */
	private boolean g_returnBoolean = true;
  /**
   * Set to true before each syncExec in openFileOnFileStore and openInDefaulTextEditor and
   * returned afterwards; within this class only access$2 changes it otherwise.
   */
  private boolean openSuccess = false;
  
  /**
   * Editor ids from the workbench editor registry. The two LPEX ids and SCREEN_DESIGNER are the
   * ones isLPEXEditorRegistered accepts, and DEFAULT_TEXT_EDITOR is the fallback when a preferred
   * editor cannot be opened.
   */
  public static String SQL_XQUERY_EDITOR = "com.ibm.datatools.sqlxeditor.SQLXEditor";
  public static String REMOTE_SYSTEMS_LPEX_EDITOR = "com.ibm.etools.systems.editor";
  public static String BASIC_LPEX_EDITOR = "com.ibm.lpex.BasicLpexEditor";
  public static String DEFAULT_TEXT_EDITOR = "org.eclipse.ui.DefaultTextEditor";
  public static String SCREEN_DESIGNER = "com.ibm.etools.iseries.dds.tui.editor.ScreenDesigner";
	
	/**
	 * Gets the editor references.
	 * 
	 * @return the editor references
	 */
  public static List<IEditorReference> getEditorReferences() {
    MdLog.logDebug(LOG, "getEditorReferences");
    List<IEditorReference> allEditorReferences = new ArrayList<IEditorReference>();
    IEditorReference iEditorReference = null;
    IEditorReference[] references = null;
    IWorkbench workbench = PlatformUI.getWorkbench();
    IWorkbenchWindow[] workbenchWindows = workbench.getWorkbenchWindows();

    // Counts added references for the debug line only; at the end it equals the list size.
    int editorReferenceCount = 0;
    // Walks every window, then every page of it, so the list holds editors in window, page, tab
    // order, including editors that were never restored.
    for (IWorkbenchWindow workbenchWindow : workbenchWindows) {

      for (IWorkbenchPage workbenchPage : workbenchWindow.getPages()) {
        references = workbenchPage.getEditorReferences();
        for (int i = 0; i < references.length; i++) {
          iEditorReference = references[i];
          MdLog.logDebug(LOG, "add editor reference: " + iEditorReference.getId());
          editorReferenceCount++;
          allEditorReferences.add(iEditorReference);
        }
      }
    }
    MdLog.logDebug(LOG, "return " + editorReferenceCount + " editor references");
    return allEditorReferences;
  }

  /**
   * Matches compare inputs only by the names of the left and right items, and returns the first
   * match. getEditor(false) does not restore a part, so an unrestored match yields null. A
   * PartInitException on one reference is logged and the search goes on.
   */
  public static IEditorPart findCompareEditorPart(ICompareItem leftItem, ICompareItem rightItem) {
    MdCompareEditorInput ei;
    List<IEditorReference> allEditorReferences = getEditorReferences();
    for (IEditorReference iEditorReference : allEditorReferences) {
      try {
        IEditorInput editorInput = iEditorReference.getEditorInput();
        if (!(editorInput instanceof MdCompareEditorInput)) {
          continue;
        }

        ei = (MdCompareEditorInput) editorInput;
        if (!ei.getLeft().getName().equals(leftItem.getName()) || !ei.getRight().getName().equals(rightItem.getName())) {
          continue;
        }
        return iEditorReference.getEditor(false);
      }
      catch (PartInitException e) {
        MdLog.logError(LOG, e);
      }
    }
    return null;
  }

	/**
	 * Save editor.
	 * 
	 * @param currentSelection
	 *            the current selection
	 * 
	 * @return true, if successful
	 */
	protected boolean saveEditor(IModel currentSelection) {
    // Offers a save for every dirty editor in all windows, not only editors tied to
    // currentSelection, which this method does not read.
    List<IEditorReference> editorReferences = getEditorReferences();
    for (IEditorReference iEditorReference : editorReferences) {
      MdLog.logDebug(LOG, "editor reference: " + iEditorReference.getId());
      try {
        IEditorInput editorInput = iEditorReference.getEditorInput();
        if (editorInput != null) {
          // getEditor(false) leaves unrestored editors alone; such references give null and are
          // skipped, since they cannot hold unsaved changes.
          IEditorPart editorPart = iEditorReference.getEditor(false);
          if (editorPart != null) {
            MdLog.logInfo(LOG, "EditorPart is: " + editorPart.getClass().getName());
            // Under RSE, system text editors are passed with isRDI true, and every other dirty
            // editor is passed with false.
            if (MdPlugin.IS_RSE && IBMHelper.isSystemTextEditor(editorPart)) {
              MdLog.logDebug(LOG, "try to doSaveEditorDialog for RSE");
              if (editorPart.isDirty()) {
                doSaveEditorDialog(editorPart, true);
              }
            } else {
              if (editorPart.isDirty()) {
                MdLog.logDebug(LOG, "try to doSaveEditorDialog for NOT RSE");
                doSaveEditorDialog(editorPart, false);
              }
            }
          } else {
						MdLog.logDebug(LOG, "editorPart is null");
					}
        } else {
					MdLog.logDebug(LOG, "editorInput is null");
				}
        MdLog.logDebug(LOG, editorInput.getClass().getName());
      } catch (PartInitException e) {
				MdLog.logDebug(LOG, e.getMessage());
      } catch (Exception e) {
				MdLog.logDebug(LOG, e.getMessage());
			}
    }
    // Returns the shared flag as it stands after all dialogs ran; a false set by any earlier call
    // stays unless something sets it back.
    return g_returnBoolean;
  }

	/**
	 * Do save editor dialog.
	 * 
	 * @param editorPart
	 *            the editor part
	 * 
	 * @return true, if successful
	 */
	private boolean doSaveEditorDialog(final IEditorPart editorPart,
			final boolean isRDI) {
		// syncExec blocks until the runnable has finished on the UI thread, so the flag is read
		// only after the dialog code ran, even when called from a worker thread.
		Display.getDefault().syncExec(new EditorControllerClosure(this, isRDI, editorPart));
		return g_returnBoolean;
	}

	/**
	 * Open file on file store.
	 * 
	 * @param remoteFileInformation
	 *            the remote file information
	 * 
	 * @return true, if the file was opened
	 * 
	 * @throws UserException
	 *             the user exception
	 */
  public boolean openFileOnFileStore(final RemoteFileInformation remoteFileInformation) throws UserException {
    // Resetting to true first keeps an earlier failure from leaking into this call; the result is
    // true unless the runnable changes it.
    openSuccess = true;
    Display.getDefault().syncExec(new EditorControllerClosure2(this, remoteFileInformation));
    return openSuccess;
  }
  
  /**
   * Static variant for a file on the local disk, with no result returned; failures are only
   * logged.
   */
  public static void openFileOnFileStore(final File localInputFile) throws UserException {
    Display.getDefault().syncExec(new Runnable() {
      @Override
      public void run() {
        try {
          IEditorPart editorPart = null;
          IWorkbenchPage workbenchPage = ViewController.getPage();    
          // The store comes from the file URI, so the file need not be inside the Eclipse
          // workspace.
          IFileStore fileStore = EFS.getLocalFileSystem().getStore(localInputFile.toURI());
          
          IEditorRegistry editorReg = PlatformUI.getWorkbench().getEditorRegistry();
          // The default descriptor is looked up by the full path string, and its id is logged.
          IEditorDescriptor editorDescriptor = editorReg.getDefaultEditor(localInputFile.toString());
          String id = null;
          boolean editorChanged = false;
          String extension = null;
          if (editorDescriptor != null) {
            MdLog.logDebug(LOG, "OPEN OBJECT: EditorDescriptor for: '" + localInputFile + "' is " + editorDescriptor.getId());
            id = editorDescriptor.getId();
          }     
                 
          // IDE.openEditorOnFileStore chooses the editor for the store itself.
          editorPart = IDE.openEditorOnFileStore(workbenchPage, fileStore);
          if (editorPart != null) {
             // The workbench shows an ErrorEditorPart when an editor fails to initialise. Closing
             // it without saving removes the broken tab.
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
   * Opens the details editor for the given object, closing editors it replaces.
   * 
   * @param currentObject
   */
  public static void openSpecial(IModel currentObject) {
    
    // Blocking is by simple class name: an object of class Task is refused when "Task" is in the
    // list, and no editor is touched.
    if (MdPlugin.DETAILS_BLOCKED_FOR_OBJECT.contains(currentObject.getClass().getSimpleName())) {
      MessageDialog.openWarning(ViewController.getPage().getWorkbenchWindow().getShell(), "Dialog for this object currently not allowed.",
        "Dialog for " + currentObject.getClass().getSimpleName() + " is currently not allowed.");    
      return;
    }

    String editorId = currentObject.getEditorId();

    // Script editor objects never trigger a session-wide close. Other objects do so only when they
    // are not meant for a new tab and the replaceEditor preference is on.
    if (editorId == null || !editorId.equals("com.md.mdcms.editor.ScriptEditor")) {
      if (!currentObject.isOpenInNewTab()) {
        if (PreferenceHelper.isPreferenceOn("replaceEditor")) {
          // Passing the session id as an Integer with all false closes that session's model
          // editors, except script editors and new-tab objects, plus file editors whose path
          // contains the work folder name.
          closeAllEditorsFor(currentObject.getSessionId(), false);
        }
      }
    }  
    
    // openEditor runs even when closeOpenEditor kept a dirty editor open after a declined save.
    closeOpenEditor(currentObject);
    openEditor(currentObject);
  }
  
  /**
   * Picks the id in this order: the object's own id, then the editor mapping entry for the simple
   * class name, then the mapping entry for "Default". For example, a Task with no own id and no
   * "Task" mapping gets the "Default" entry.
   */
  private static String findEditorFor(IModel currentObject) {
    String editorId = currentObject.getEditorId();
    
    if (editorId == null) {
      String objectName = currentObject.getClass().getSimpleName();
      editorId = (String) MdStore.getEditorMapping().get(objectName);
      if (editorId != null) {
        MdLog.logDebug(LOG, "EditorId: " + editorId + " found for object: " + objectName);
      } else {
        MdLog.logDebug(LOG, "No editorId found for object: " + objectName + " -> default editor will be used.");
        editorId = (String) MdStore.getEditorMapping().get("Default");
      }
    } else {
      MdLog.logDebug(LOG, "EditorId: " + editorId + " found in getEditorId()");
      // The object's id is cleared once read, so it applies to one opening only; the next call
      // falls back to the mapping.
      currentObject.setEditorId(null);
    }
    
    return editorId;
  }
  
  private static void closeOpenEditor(IModel currentObject) {
    IEditorReference openEditorReference = findOpenEditor(currentObject);
    if (openEditorReference != null) {
      // A dirty editor is closed only when the user answers yes, the save succeeds and the editor
      // is clean afterwards.
      if (openEditorReference.isDirty()) {
        // Answering yes saves the editor without a second prompt, and closes it only when the save
        // left it clean; otherwise it stays open with its changes.
        if (MessageDialog.openQuestion(Display.getDefault().getActiveShell(), "Save changes?",
          Resource.getString(MessageCode.PROPS_FILE, MessageCode.DIRTY_EDITOR_QUESTION))
          && ViewController.getPage().saveEditor(openEditorReference.getEditor(false), false) && !openEditorReference.isDirty()) {
          closeEditor(currentObject, openEditorReference);
        } else {
          // On "no", a failed save or a still-dirty editor, the existing editor is brought to
          // front and left open.
          ViewController.getPage().activate(openEditorReference.getEditor(false));
          return;
        }
      } else {
        closeEditor(currentObject, openEditorReference);
      }
    }
  }

  private static void openEditor(IModel currentObject) {
    String editorId = findEditorFor(currentObject);
    // In test mode these global flags are forced off for the rest of the session, so only
    // USE_NEW_EDITOR, the production list or a Repository still lead to the plain id.
    if (MdPlugin.TEST) {
      MdPlugin.USE_NEW_EDITOR_FOR_OBJECT = false;
      MdPlugin.USE_NEW_EDITOR_FOR_OBJECT_HISTORY = false; 
      MdPlugin.USE_NEW_EDITOR_FOR_PROJECT_TASK_SUBTASK = false;
      MdPlugin.USE_NEW_EDITOR_FOR_RFP = false;
      MdPlugin.USE_NEW_EDITOR_FOR_RFP_SEND_HISTORY = false;
    }
    // The plain id is used when the new editor is on globally, when the class name is in the
    // production list, for Repository, or when the flag for the object's type is on.
    if (MdPlugin.USE_NEW_EDITOR) { 
        openEditor(currentObject, editorId);
    } else { 
      if (MdPlugin.DETAILS_USE_NEW_EDITOR_LOOK_IN_PROD.contains(currentObject.getClass().getSimpleName())) {
         openEditor(currentObject, editorId);
      } else { 
        if (currentObject.getClass().getSimpleName().equals("Repository")) {

          openEditor(currentObject, editorId);
        } else if ((currentObject instanceof MdObject && MdPlugin.USE_NEW_EDITOR_FOR_OBJECT)
          || (currentObject instanceof ObjectHistory && MdPlugin.USE_NEW_EDITOR_FOR_OBJECT_HISTORY)
          || ((currentObject instanceof Project || currentObject instanceof Task || currentObject instanceof Subtask) && MdPlugin.USE_NEW_EDITOR_FOR_PROJECT_TASK_SUBTASK)
          || (currentObject instanceof RFP && MdPlugin.USE_NEW_EDITOR_FOR_RFP) || (currentObject instanceof RFPSendHistory && MdPlugin.USE_NEW_EDITOR_FOR_RFP_SEND_HISTORY)) { 
          openEditor(currentObject, editorId);
        } else {
          // Otherwise "Old" is appended to the mapped id, so an id "a.b.Editor" opens
          // "a.b.EditorOld"; a null id becomes the string "nullOld".
          openEditor(currentObject, editorId + "Old");
        }
      }
    }
  }
  
	/**
	 * Closes or refreshes the open editor for the given object, asking the
	 * user before a dirty editor is refreshed.
	 * 
	 * @param currentObject
	 *            the object shown in the editor
	 * @param action
	 *            -- the action - values=REFRESH, CLOSE
	 */
	public static void editorRefresh(final IModel currentObject,
			final String action) {
		// Does nothing when no editor shows the object, and ignores any action other than CLOSE or
		// REFRESH, compared case-insensitively.
		IEditorReference openEditorReference = findOpenEditor(currentObject);
		if (openEditorReference != null) {
			if ("CLOSE".equalsIgnoreCase(action)) {
				// CLOSE closes without asking, so unsaved changes in that editor are dropped.
				closeEditor(currentObject, openEditorReference);
			} else if ("REFRESH".equalsIgnoreCase(action)) {
				if (openEditorReference.isDirty()) {
					if (MessageDialog
							.openQuestion(
									Display.getDefault().getActiveShell(),
									"Save changes?",
									Resource.getString(
											MessageCode.PROPS_FILE,
											MessageCode.DIRTY_EDITOR_QUESTION))
							&& ViewController.getPage().saveEditor(openEditorReference.getEditor(false), false)
							&& !openEditorReference.isDirty()) {
						// Saved without a second prompt, then closed and reopened, which reloads
						// the object in a fresh editor.
						closeEditor(currentObject, openEditorReference);
						openEditor(currentObject);
					} else {
						// On "no" or a failed save, the refresh is skipped and the dirty editor is
						// activated instead.
						ViewController.getPage().activate(openEditorReference.getEditor(false));
					}
				} else {
					// A clean editor is closed and reopened at once, which loads the object's
					// current state into a new editor.
					closeEditor(currentObject, openEditorReference);
					openEditor(currentObject);
				}
			}
		}
	}

  /**
   * Matches editors whose input is a model of the same simple class name and whose keys compare
   * equal, and returns the first such reference.
   */
  private static IEditorReference findOpenEditor(IModel currentObject) {
    try {
      List<IEditorReference> editorRefs = getEditorReferences();
      IModel em = null;
      for (IEditorReference iEditorReference : editorRefs) {
        Object obj = iEditorReference.getEditorInput();
        if (obj instanceof IModel) {
          em = (IModel) obj;
          if (em.getClass().getSimpleName().equals(currentObject.getClass().getSimpleName())) {
            if (em.compareEqualKeys(currentObject)) {
              return iEditorReference;
            }
          }
        }
      }
    } catch (PartInitException e) {
      // The try encloses the whole loop, so a PartInitException on any reference ends the search
      // and null is returned.
      MdLog.logError(e);
    }
    return null;
  }

  private static void closeEditor(IModel currentObject, IEditorReference openEditorReference) {
    try {
			MdLog.logDebug(LOG, "currentObject: " + currentObject
					+ " / openEditorReference: "
					+ openEditorReference.getTitle());
      // save false closes without prompting; callers that care about unsaved changes ask the user
      // first. Any failure is logged with the object.
      ViewController.getPage().closeEditor(openEditorReference.getEditor(false), false);
    } catch (Exception e) {
      MdLog.logError("Editor could not be closed: " + currentObject.toString(), e);
    }
  }

  /**
   * The model object is itself the editor input. The page reuses an editor already open on an
   * equal input.
   */
  private static void openEditor(IModel currentObject, String id) {
    try {
      IEditorPart editorPart = ViewController.getPage().openEditor(currentObject, id, true);
      ViewController.getPage().activate(editorPart);

      // A close listener carrying the id and the object is added to the page of the new editor.
      EditorPartCloseListener editorPartCloseListener = new EditorPartCloseListener();
      editorPartCloseListener.setId(id);
      editorPartCloseListener.setObject(currentObject);
      editorPart.getEditorSite().getPage().addPartListener(editorPartCloseListener);
      // Old RFP editors need doFunction called after opening; old project task editors only get a
      // debug line.
      if (editorPart instanceof MdRFPEditorOld) {
        ((MdRFPEditorOld)editorPart).doFunction();
      } else if (editorPart instanceof ProjTaskEditorOld) {
        MdLog.logDebug(LOG, "editorPart instanceof ProjTaskEditorOld");
      }
    } catch (Exception e) {
      // Any failure, including an unknown id, is logged with the id and the object, and nothing is
      // rethrown.
      MdLog.logError("Id " + id + "Editor could not be opened: " + currentObject.toString(), e);
    }
  }
  
  public static IEditorPart openEditor(final StringEditorInput sei, String fileName) {
    // Read-only inputs are marked for a new tab before editors for the same input are closed.
    if (!sei.isEditable()) { 
       sei.setOpenInNewTab(true);
    }
    IEditorPart editorPart = null;
    // With a string input and all false, this closes string-input editors that have the same
    // session id and name, asking to save dirty ones.
    closeAllEditorsFor(sei, false);
    editorPart = openPlattformEditor(sei, fileName);
    return editorPart;
   }
  
  /**
   *  filename contains the logical filename with extension
   *  extension from the logical file name is used to determine the editor the plattform should use
   *  sei contains the name of the remote file 
   * @param sei
   * @param fileName the logical filename with extension
   * @return
   */
  private static IEditorPart openPlattformEditor(StringEditorInput sei, String fileName) {
    // The editor is chosen from the logical file name, so "a.txt" gets whatever is registered for
    // .txt even though the input is remote. With no registration it uses DEFAULT_TEXT_EDITOR.
    IEditorPart editorPart = null;
    IEditorRegistry editorReg = PlatformUI.getWorkbench().getEditorRegistry();
    IEditorDescriptor editorId = editorReg.getDefaultEditor(fileName);
    try {
      editorPart = ViewController.getPage().openEditor(sei, editorId != null ? editorId.getId() : DEFAULT_TEXT_EDITOR, true);
    } catch (PartInitException e1) {
      try {
        // On a failed first try, the default text editor is tried once; editorPart stays null if
        // that fails too.
        editorPart = ViewController.getPage().openEditor(sei, DEFAULT_TEXT_EDITOR, true);
      } catch (PartInitException e) {
        MdLog.logError(e1);
      }

      MdLog.logError(e1);
    }
    return editorPart;
  }
 
  public boolean openInDefaulTextEditor(final RemoteFileInformation remoteFileInformation) {
    // Same pattern as openFileOnFileStore: reset to true, run on the UI thread, return the flag.
    openSuccess = true;
    Display.getDefault().syncExec(new EditorControllerClosure4(this, remoteFileInformation));
    return openSuccess;
  }
  
  /**
   * Opens a local file and returns the part, or null when nothing could be opened.
   */
  public static IEditorPart openIDEEditor(File localFileToOpen) {
    IEditorPart editorPart = null;
    IEditorRegistry editorReg = PlatformUI.getWorkbench().getEditorRegistry();
    IEditorDescriptor editorDesc = editorReg.getDefaultEditor(localFileToOpen.getName());
    IPath iPath = new Path(localFileToOpen.getAbsolutePath());
    // The workspace IFile and its FileEditorInput are used only by the fallback to the default
    // text editor after a failed open on the file store.
    IFile iFile = ResourcesPlugin.getWorkspace().getRoot().getFile(iPath);
    IFileStore fileStore = EFS.getLocalFileSystem().getStore(localFileToOpen.toURI());

    IEditorInput editorInput = new FileEditorInput(iFile);
    if (editorDesc != null) {
      try {
        editorPart = IDE.openEditorOnFileStore(ViewController.getPage(), fileStore);
      } catch (PartInitException e) {
        try {
          editorPart = ViewController.getPage().openEditor(editorInput, DEFAULT_TEXT_EDITOR, true);
        } catch (PartInitException e1) {
          MdLog.logError(e);
        }
        MdLog.logError(e);
      } 
    } else {
      String extension = FilenameUtils.getExtension(localFileToOpen.getName());
      // The extension comes without its dot and is compared case-sensitively: ".pdf" becomes
      // "pdf", so "report.pdf" shows the dialog while "report.PDF" goes to the else branch.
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
        // Only a message is shown for these types, and editorPart stays null.
        new MdMessageDialog(20, "No editor found for this file association", sb.toString());
      } else {
        fileStore = EFS.getLocalFileSystem().getStore(localFileToOpen.toURI());
        try {
          // For other unregistered extensions IDE.openEditorOnFileStore picks an editor by its own
          // rules; a failure is logged and null is returned.
          editorPart = IDE.openEditorOnFileStore(ViewController.getPage(), fileStore);
        } catch (PartInitException e1) {
          MdLog.logError(e1);
        }
      }
    }
    return editorPart;
  }
  
  public static final Vector<Editor> getEditors(String filename) {
    // Wraps every registered descriptor for the name into an Editor, in registry order; the vector
    // is empty when none is registered.
    IEditorDescriptor[] editorDescriptors = PlatformUI.getWorkbench().getEditorRegistry().getEditors(filename);

    Vector<Editor> editors = new Vector<Editor>();

    for (int i = 0; i < editorDescriptors.length; i++) {
      editors.add(new Editor(editorDescriptors[i].getId(), editorDescriptors[i].getImageDescriptor(),
          editorDescriptors[i].getLabel(), editorDescriptors[i].isInternal()));
    }

    return editors;
  }
  
  /**
   * Closes the editor of each given object without saving; objects without an open editor are
   * skipped.
   */
  public static void closeEditorsFor(List<IModel> totalSelectedObjects) {
    for (IModel mo : totalSelectedObjects) {
      IEditorReference openEditorReference = findOpenEditor(mo);
      if (openEditorReference != null) {
        closeEditor(mo, openEditorReference);
      }
    }
  }
  
  /**
   * Closes only clean editors. Dirty ones stay open and are left out of the returned list, which
   * holds exactly the objects whose editors were closed.
   */
  public static List<IModel> closeRefreshEditorsFor(List<IModel> totalSelectedObjects) {
    List<IModel> modelObjectsForClosedEditors = new ArrayList<IModel>();
    for (IModel mo : totalSelectedObjects) {
      IEditorReference openEditorReference = findOpenEditor(mo);
      if (openEditorReference != null) {
        if (!openEditorReference.isDirty()) {
          closeEditor(mo, openEditorReference);
          modelObjectsForClosedEditors.add(mo);
        }
      }
    }
    return modelObjectsForClosedEditors;
  }
 
  /**
   * Accepts a session id as Integer, a StringEditorInput or an IModel. With all true every editor
   * in every window is closed, and dirty ones prompt to save.
   */
  public static void closeAllEditorsFor(Object editorInputNew, boolean all) {
    Integer sessionIdNew = null;
    StringEditorInput seiNew = null;
    FileEditorInput feiNew = null;
    IModel modelObjectNew = null;
    if (editorInputNew instanceof Integer) {
       sessionIdNew  = (Integer)editorInputNew; 
    }
    else if (editorInputNew instanceof StringEditorInput) {
      seiNew = (StringEditorInput) editorInputNew;
      sessionIdNew = seiNew.getSessionId();
    } else if (editorInputNew instanceof IModel) {
      modelObjectNew = (IModel)editorInputNew;
      sessionIdNew = modelObjectNew.getSessionId();
    } 
    // Checked as a separate if, not part of the else-if chain above.
    if (editorInputNew instanceof FileEditorInput) {
      modelObjectNew = (IModel)editorInputNew;
      sessionIdNew = modelObjectNew.getSessionId();
    } 
 
      
      
    
    boolean closeEditor = false;
    MdLog.logDebug(LOG, "close editors for: " + sessionIdNew + " / all: " + all);
    try {
      List<IEditorReference> editorRefs = getEditorReferences();
      for (IEditorReference iEditorReference : editorRefs) {
        String editorDescriptorId = iEditorReference.getId();

          Object editorInput = iEditorReference.getEditorInput();
          // Reset per reference so a match on one editor does not close the next.
          closeEditor = false;
          
          if (all) {
            closeEditor = true;
          }
          else if (seiNew != null && editorInput instanceof StringEditorInput) {
            StringEditorInput sei = (StringEditorInput) editorInput;
            if (sessionIdNew.equals(sei.getSessionId())) {
              if (seiNew.getName().equals(sei.getName()))
                closeEditor = true;
            } 
          } else if (seiNew == null  && editorInput instanceof IModel) { 
             IModel modelObject = (IModel)editorInput;
             if (!editorDescriptorId.startsWith("com.md.mdcms.editor.ScriptEditor")) {
              if (modelObject.getSessionId().equals(sessionIdNew)) {
                if (!modelObject.isOpenInNewTab()) {
                  closeEditor = true;
                }  
              }
             }
          } else if (seiNew == null  && editorInput instanceof FileStoreEditorInput) { 
              FileStoreEditorInput fsei = (FileStoreEditorInput)editorInput;
              // File editors close when the path contains the work folder name, whatever their
              // session.
              if (fsei.getURI().getPath().contains("com.md.mdcms.work")) {
                 closeEditor = true;
             }  
          } else if (seiNew == null  && editorInput instanceof FileEditorInput) { 
              FileEditorInput fei = (FileEditorInput)editorInput;
              if (fei.getURI().getPath().contains("com.md.mdcms.work")) {
                 closeEditor = true;
             }
          }

          if (closeEditor) {
            // save true makes the workbench ask before closing a dirty editor.
            ViewController.getPage().closeEditor(iEditorReference.getEditor(false), true);
          }
      }
    } catch (PartInitException e) {
      MdLog.logError(e);
    }
  }
  
  /**
   * Closes the editors on the site's page whose model input has the given session id, asking to
   * save dirty ones. Inputs with a null session id are skipped.
   */
  public static void disposeAllEditorsOfViews(IWorkbenchPartSite site, Integer sessionId) {
    IWorkbenchPage wbp = site.getPage();
    try {
      IEditorReference[] editorReferences = wbp.getEditorReferences();
      if (editorReferences.length > 0) {
        for (int i = 0; i < editorReferences.length; i++) {
          // Editors on this page whose input is not an IModel are skipped.
          IEditorInput input = editorReferences[i].getEditorInput();
          if (!(input instanceof IModel)) {
            continue;
          }
          IModel model = (IModel) input;
          Integer modelSessionId = model.getSessionId();
          if (modelSessionId != null) {
            if (modelSessionId.equals(sessionId)) {
              MdLog.logDebug(LOG, "sessionId: " + sessionId);
              // The close request goes to the active page of the active window.
              PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
                  .closeEditors(new IEditorReference[] { editorReferences[i] }, true);
            }
          }
        }
      }
    } catch (Exception e) {
      // Any failure stops the loop, and the error is logged instead of thrown.
      MdLog.logError(LOG, "Error disposing editors for this repository and its views", e);
    }
  }
  
  /**
   * True as soon as any registered editor for the name is external; false for none or all
   * internal.
   */
  public static boolean hasExternalEditor(String filename) {
    Vector<Editor> editors = getEditors(filename);
    for (Editor editor : editors) {
      if (editor.isInternal()) {
        continue;
      } else {
        return true;
      }
    }
    return false;
  }
  
  /**
   * True only when the default editor for the name is one of the two LPEX ids or SCREEN_DESIGNER.
   */
  public static boolean isLPEXEditorRegistered(String filename) {
    IEditorRegistry editorReg = PlatformUI.getWorkbench().getEditorRegistry();
    IEditorDescriptor editorDescriptor = editorReg.getDefaultEditor(filename);
    if (editorDescriptor != null) {
      MdLog.logDebug(LOG, "OPEN OBJECT: registeredEditor: " + editorDescriptor);
      if (editorDescriptor.getId().equals(REMOTE_SYSTEMS_LPEX_EDITOR)) {
        return true;
      }
      else if (editorDescriptor.getId().equals(BASIC_LPEX_EDITOR)) {
        return true;
      }
      else if (editorDescriptor.getId().equals(SCREEN_DESIGNER)) {
        return true;
      }
      else {
        return false;
      }
    } else {
      MdLog.logDebug(LOG, "OPEN OBJECT: no editor registered for: " + filename);
      return false;
    }
  }
  
  /**
   * True when the registry has any default editor for the name.
   */
  public static boolean isEditorRegistered(String filename) {
    IEditorRegistry editorReg = PlatformUI.getWorkbench().getEditorRegistry();
    IEditorDescriptor editorDescriptor = editorReg.getDefaultEditor(filename);
    if (editorDescriptor != null) {
      return true;
    } else {
      return false;
    }
  }
  
  /**
   * 
   * @param filename the name without path
   * @return null if no editor is registered
   */
  public static String getDefaultEditorId(String filename) {
    IEditorRegistry editorReg = PlatformUI.getWorkbench().getEditorRegistry();
    IEditorDescriptor editorDescriptor = editorReg.getDefaultEditor(filename);
    if (editorDescriptor != null) {
      MdLog.logDebug(LOG, "EditorDescriptor for: '" + filename + "' is " + editorDescriptor.getId());
      return editorDescriptor.getId();
    }
    MdLog.logDebug(LOG, "EditorDescriptor for: '" + filename + "' is null");
    return null; 

  }

 
  /**
   * Matched by instanceof, so subclasses of the listed editor classes also count as plugin
   * editors.
   */
  public static boolean isMdEditor(org.eclipse.ui.part.EditorPart editor) {
    if (editor instanceof com.md.mdcms.editors.PropertiesEditor) {
      return true;
    }
    else if (editor instanceof com.md.mdcms.editors.PropertiesEditor2) {
      return true;
    }
    else if (editor instanceof com.md.mdcms.editors.PropertiesEditor3) {
      return true;
    }
    else  if (editor instanceof com.md.mdcms.editors.PropertiesEditorOld) {
      return true;
    }   
    else if (editor instanceof com.md.mdcms.editors.MdWorkflowEditor) {
      return true;
    } else if (editor instanceof com.md.mdcms.editors.ProjTaskEditor) {
      return true;
    } else if (editor instanceof com.md.mdcms.editors.ProjTaskEditorOld) {
      return true;
    } else if (editor instanceof com.md.mdcms.editors.MdObjectEditor) {
      return true;
    } else if (editor instanceof com.md.mdcms.editors.MdObjectEditorOld) {
      return true;
    } else if (editor instanceof com.md.mdcms.editors.MdRFPEditor) {
      return true;
    } else if (editor instanceof com.md.mdcms.editors.MdRFPEditorOld) {
      return true;
    } else if (editor instanceof com.md.mdcms.editors.ScriptEditor) {
      return true;
    } else if (editor instanceof com.md.mdcms.editors.MdSourceImportDefinitionEditor) {
      return true;
    } else if (editor instanceof com.md.mdcms.editors.MdSourceImportDefinitionEditorOld) {
      return true;
    } else if (editor instanceof com.md.mdcms.editors.MdAttributePipelineEditor) {
        return true;
    } else if (editor instanceof com.md.mdcms.editors.MdAttributePipelineEditorOld) {
        return true;
    } else if (editor instanceof com.md.mdcms.editors.MdProjectMappingEditor) {
      return true;
    }
    
    return false;
  }

  /**
   * True when the first selected element's class name contains "xanalysis". Otherwise the editor's
   * class name is checked for the same text.
   */
  public static boolean isFromXAEditor(ISelection selection, org.eclipse.ui.part.EditorPart editor) {
    
    if (selection instanceof StructuredSelection) {
      StructuredSelection structuredSelection = (StructuredSelection)selection;  
      Object firstSelectedElement = structuredSelection.getFirstElement();   
      String classNameElement = firstSelectedElement.getClass().getName();
      if (classNameElement.contains("xanalysis")) {
        return true;
      }
    }
    
    String classNameEditor = editor.getClass().getName();
    if (classNameEditor.contains("xanalysis")) {
      return true;
    }

    return false;
  }

  /**
   * Package-visible static setter for the private g_returnBoolean field of the given controller.
   */
  static void access$0(EditorController controller, boolean g_returnBoolean) {
    controller.g_returnBoolean = g_returnBoolean;
  }

  /**
   * Package-visible static setter for the private openSuccess field of the given controller.
   */
  static void access$2(EditorController controller, boolean openSuccess) {
    controller.openSuccess = openSuccess;
  }
  
}
