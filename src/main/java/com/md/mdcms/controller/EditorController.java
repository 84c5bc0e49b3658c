/*
 * Opens, finds, saves and closes Eclipse workbench editors for three kinds of input: model objects
 * shown in the plugin's detail editors, StringEditorInput texts, and local copies of remote files.
 * Every lookup starts from getEditorReferences, which gathers the editor references of all pages
 * in all windows; findOpenEditor, closeAllEditorsFor and saveEditor then filter that list. Model
 * objects go through openSpecial: an optional close of the session's editors, then closeOpenEditor
 * for a prior editor of the same object, then openEditor, which resolves an id through
 * findEditorFor and may append Old to it. Remote files open on their local copy and, unless
 * read-only, get a part listener, a FileSaveThread and a server lock. UI work runs inside
 * Display.syncExec, and its outcome comes back through the instance fields g_returnBoolean and
 * openSuccess.
 */
package com.md.mdcms.controller;

import com.md.mdcms.FileSaveThread;
import com.md.mdcms.MdConstants;
import com.md.mdcms.MdLog;
import com.md.mdcms.MdPlugin;
import com.md.mdcms.MdStore;
import com.md.mdcms.MessageCode;
import com.md.mdcms.Resource;
import com.md.mdcms.dialogs.MdMessageDialog;
import com.md.mdcms.dialogs.SaveEditorDialog;
import com.md.mdcms.editors.MdAttributePipelineEditor;
import com.md.mdcms.editors.MdAttributePipelineEditorOld;
import com.md.mdcms.editors.MdObjectEditor;
import com.md.mdcms.editors.MdObjectEditorOld;
import com.md.mdcms.editors.MdProjectMappingEditor;
import com.md.mdcms.editors.MdRFPEditor;
import com.md.mdcms.editors.MdRFPEditorOld;
import com.md.mdcms.editors.MdSourceImportDefinitionEditor;
import com.md.mdcms.editors.MdSourceImportDefinitionEditorOld;
import com.md.mdcms.editors.MdWorkflowEditor;
import com.md.mdcms.editors.ProjTaskEditor;
import com.md.mdcms.editors.ProjTaskEditorOld;
import com.md.mdcms.editors.PropertiesEditor;
import com.md.mdcms.editors.PropertiesEditor2;
import com.md.mdcms.editors.PropertiesEditor3;
import com.md.mdcms.editors.PropertiesEditorOld;
import com.md.mdcms.editors.ScriptEditor;
import com.md.mdcms.editors.provider.StringEditorInput;
import com.md.mdcms.exception.UserException;
import com.md.mdcms.ibm.IBMHelper;
import com.md.mdcms.model.Editor;
import com.md.mdcms.model.FileThreadObject;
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
import com.md.mdcms.views.listener.MdEditorPartListener;
import com.md.mdcms.views.listener.MdReadOnlyPartListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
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
import org.eclipse.core.runtime.NullProgressMonitor;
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
import org.eclipse.ui.part.EditorPart;
import org.eclipse.ui.part.FileEditorInput;

/**
 * Most methods are static. Only saveEditor and the two remote-file open methods need an instance,
 * because they carry a result out of a UI-thread runnable through the fields below.
 */
public class EditorController implements MdConstants
{

	private static Logger LOG = LogManager.getLogger(EditorController.class);

	public static String SQL_XQUERY_EDITOR = "com.ibm.datatools.sqlxeditor.SQLXEditor";

	/**
	 * REMOTE_SYSTEMS_LPEX_EDITOR, BASIC_LPEX_EDITOR and SCREEN_DESIGNER are the only
	 * default-editor ids for which isLPEXEditorRegistered returns true.
	 */
	public static String REMOTE_SYSTEMS_LPEX_EDITOR = "com.ibm.etools.systems.editor";

	public static String BASIC_LPEX_EDITOR = "com.ibm.lpex.BasicLpexEditor";

	/**
	 * Fallback editor id. It is used when no default editor is registered for a name, or when the
	 * chosen editor fails to open. It also temporarily replaces a ScreenDesigner default for dspf
	 * files.
	 */
	public static String DEFAULT_TEXT_EDITOR = "org.eclipse.ui.DefaultTextEditor";

	public static String SCREEN_DESIGNER = "com.ibm.etools.iseries.dds.tui.editor.ScreenDesigner";

	/**
	 * Result of the latest save dialog. It is written inside the runnable of doSaveEditorDialog
	 * and read after syncExec has returned. saveEditor resets it to true before looping.
	 */
	private boolean g_returnBoolean = true;

	/**
	 * Result of the latest remote-file open. It is set to true before each open and cleared inside
	 * the runnable when the open fails.
	 */
	private boolean openSuccess = false;
	/**
	 * Collects references window by window and page by page, in that order. It returns an empty
	 * list when no editor is open. The references are only listed, so editors that have not been
	 * restored yet are included without being created.
	 */
	public static List<IEditorReference> getEditorReferences()
	{
		MdLog.logDebug(LOG, "getEditorReferences");
		// collect the editor references of all pages of all workbench windows
		List<IEditorReference> allEditorReferences = new ArrayList<IEditorReference>();
		IWorkbench workbench = PlatformUI.getWorkbench();
		int editorReferenceCount = 0;
		for(IWorkbenchWindow iWorkbenchWindow : workbench.getWorkbenchWindows())
		{
			for(IWorkbenchPage iWorkbenchPage : iWorkbenchWindow.getPages())
			{
				for(IEditorReference iEditorReference : iWorkbenchPage.getEditorReferences())
				{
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
	 * Matches a compare editor by the names of its left and right items, each compared on its own
	 * side, so an editor with the sides swapped does not match. Returns the part from
	 * getEditor(false), or null when nothing matches. An input that cannot be read is logged and
	 * skipped.
	 */
	public static IEditorPart findCompareEditorPart(ICompareItem leftItem, ICompareItem rightItem)
	{
		List<IEditorReference> allEditorReferences = getEditorReferences();
		for(IEditorReference iEditorReference : allEditorReferences)
		{
			try
			{
				IEditorInput ei = iEditorReference.getEditorInput();
				if(ei instanceof MdCompareEditorInput)
				{
					MdCompareEditorInput mced = (MdCompareEditorInput) ei;
					if(mced.getLeft().getName().equals(leftItem.getName()) && mced.getRight().getName().equals(rightItem.getName()))
					{
						return iEditorReference.getEditor(false);
					}
				}
			}
			catch(PartInitException e)
			{
				MdLog.logError(LOG, e);
			}
		}
		return null;
	}

	/**
	 * Offers a save for every dirty editor in all windows; returns false as soon as a dialog is
	 * cancelled, otherwise true.
	 */
	protected boolean saveEditor(IModel currentSelection)
	{
		// The result is true unless a dialog is cancelled. In that case the method returns false
		// at once, and later dirty editors are not offered for saving.
		g_returnBoolean = true;
		List<IEditorReference> editorReferences = getEditorReferences();

		for(IEditorReference iEditorReference : editorReferences)
		{
			MdLog.logDebug(LOG, "editor reference: " + iEditorReference.getId());
			// Any exception for one editor is logged at debug level, and the loop continues with
			// the next editor.
			try
			{
				IEditorInput editorInput = iEditorReference.getEditorInput();

				if(editorInput != null)
				{
					// getEditor(false) does not restore an editor that has not been created yet.
					// Such references give null here and are skipped without any save prompt.
					IEditorPart editorPart = iEditorReference.getEditor(false);

					if(editorPart != null)
					{
						MdLog.logInfo(LOG, "EditorPart is: " + editorPart.getClass().getName());

						// Under RSE, system text editors take this branch. Both branches prompt
						// only for dirty editors and differ only in the flag passed to
						// doSaveEditorDialog.
						if(MdPlugin.IS_RSE && IBMHelper.isSystemTextEditor(editorPart))
						{
							MdLog.logDebug(LOG, "try to doSaveEditorDialog for RSE");
							if(editorPart.isDirty())
							{
								if(!doSaveEditorDialog(editorPart, true))
								{
									return false;
								}
							}
						}
						else
						{
							if(editorPart.isDirty())
							{
								MdLog.logDebug(LOG, "try to doSaveEditorDialog for NOT RSE");
								if(!doSaveEditorDialog(editorPart, false))
								{
									return false;
								}
							}
						}
					}
					else
					{
						MdLog.logDebug(LOG, "editorPart is null");
					}
				}
				else
				{
					MdLog.logDebug(LOG, "editorInput is null");
				}

				MdLog.logDebug(LOG, editorInput.getClass().getName());
			}
			catch(PartInitException e)
			{
				MdLog.logDebug(LOG, e.getMessage());
			}
			catch(Exception e)
			{
				MdLog.logDebug(LOG, e.getMessage());
			}
		}
		return g_returnBoolean;
	}

	/**
	 * Shows SaveEditorDialog and blocks until it closes. Status 10 saves the part with no progress
	 * reporting, 0 continues without saving, and any other status stops the caller. The runnable
	 * cannot return a value, so the answer travels through g_returnBoolean.
	 */
	private boolean doSaveEditorDialog(final IEditorPart editorPart, final boolean isRDI)
	{
		// syncExec runs the dialog on the display thread and waits for it, so g_returnBoolean is
		// already set when the return below reads it.
		Display.getDefault().syncExec(new Runnable()
		{
			@Override
			public void run()
			{
				SaveEditorDialog sed = new SaveEditorDialog(Display.getDefault().getActiveShell());
				sed.open();

				int status = sed.getBackStatus();
				if(status == 10)
				{
					if(isRDI)
					{
						editorPart.doSave(new NullProgressMonitor());
					}
					else
					{
						editorPart.doSave(new NullProgressMonitor());
					}
					g_returnBoolean = true;
				}
				else if(status == 0)
				{
					g_returnBoolean = true;
				}
				else
				{
					g_returnBoolean = false;
				}

			}
		});

		return g_returnBoolean;
	}

	/**
	 * @param remoteFileInformation
	 * @throws UserException
	 */
	public boolean openFileOnFileStore(final RemoteFileInformation remoteFileInformation) throws UserException
	{
		// Assumed true here and cleared inside the runnable on an error editor or an exception.
		// The runnable runs synchronously, so the value returned at the end belongs to this call.
		openSuccess = true;
		Display.getDefault().syncExec(new Runnable()
		{

			@Override
			public void run()
			{
				try
				{
					// One FileThreadObject is shared by the part listener, the save thread and the
					// lock request created below.
					FileThreadObject fto = new FileThreadObject(remoteFileInformation);
					IEditorPart editorPart = null;
					IWorkbenchPage workbenchPage = ViewController.getPage();

					File localInputFile = remoteFileInformation.getLocalInputFile();
					// The editor works on the local copy through an EFS file store, so the file
					// does not have to be a workspace resource.
					IFileStore fileStore = EFS.getLocalFileSystem().getStore(localInputFile.toURI());

					IEditorRegistry editorReg = PlatformUI.getWorkbench().getEditorRegistry();
					// The default editor is looked up by the local file name first, so that it can
					// be swapped for this one open before IDE.openEditorOnFileStore picks an
					// editor.
					IEditorDescriptor editorDescriptor = editorReg.getDefaultEditor(remoteFileInformation.getLocalFilePathName());
					String extension = null;
					String id = null;
					boolean editorChanged = false;
					if(editorDescriptor != null)
					{
						MdLog.logDebug(LOG, "OPEN OBJECT: EditorDescriptor for: '" + remoteFileInformation.getLocalFilePathName() + "' is "
								+ editorDescriptor.getId());

						id = editorDescriptor.getId();
						// Example: if the default editor id ends in ScreenDesigner, the default
						// for extension dspf is set to the default text editor. If the default is
						// the Remote Systems editor, the file's own extension is mapped to
						// com.md.mdcms.editors.lpex.ifsfileeditor. extension and id keep what must
						// be put back afterwards.
						if(id.endsWith("ScreenDesigner"))
						{
							extension = "dspf";
							editorReg.setDefaultEditor(extension, DEFAULT_TEXT_EDITOR);
							editorChanged = true;
						}
						else
							if(id.equals("com.ibm.etools.systems.editor"))
							{
								extension = remoteFileInformation.getExtension();
								editorReg.setDefaultEditor(extension, "com.md.mdcms.editors.lpex.ifsfileeditor");
								editorChanged = true;
							}
					}

					// The file opens in whichever default editor is registered at this moment,
					// including a swapped one.
					editorPart = IDE.openEditorOnFileStore(workbenchPage, fileStore);

					// restore the default editor changed above
					if(editorChanged)
					{
						// Puts the original default back right after the open, so later opens of
						// this extension use the user's choice again.
						editorReg.setDefaultEditor(extension, id);
					}
					// The workbench shows an ErrorEditorPart when an editor fails to initialise.
					// That part is closed without saving and counts as a failed open.
					if((editorPart != null) && (editorPart instanceof ErrorEditorPart))
					{
						openSuccess = false;
						ViewController.getPage().closeEditor(editorPart, false);
						editorPart = null;
					}
					if(editorPart != null)
					{
						// Read-only files get only a listener that knows the editor id, title and
						// fto. Writable files get a save listener, a FileSaveThread and a lock.
						if(remoteFileInformation.isReadonly())
						{
							MdReadOnlyPartListener partListener = new MdReadOnlyPartListener();
							partListener.setEditorId(editorPart.getEditorSite().getId());
							partListener.setTitle(editorPart.getTitle());
							partListener.setFileThreadObject(fto);
							editorPart.getEditorSite().getPage().addPartListener(partListener);
						}
						else
						{
							MdEditorPartListener mdEditorPartListener = new MdEditorPartListener();
							mdEditorPartListener.setEditorId(editorPart.getEditorSite().getId());
							mdEditorPartListener.setFileThreadObject(fto);
							editorPart.getEditorSite().getPage().addPartListener(mdEditorPartListener);

							fto.setEditorPart(editorPart);
							fto.setEditorPartListener(mdEditorPartListener);
							fto.setCleanupRequestCode("BACK");
							new FileSaveThread(fto);

							ConnectionController connectionController = new ConnectionController();
							// The lock is requested with the file's session id and getMdreqn(),
							// only after the listener and the save thread have been attached to
							// fto.
							connectionController.doLock(remoteFileInformation.getSessionId(), remoteFileInformation.getMdreqn(), fto);
						}
					}
				}
				catch(PartInitException e)
				{
					MdLog.logError(LOG, e);
					openSuccess = false;
				}
				catch(Exception e)
				{
					MdLog.logDebug(LOG, e.getMessage());
					openSuccess = false;
				}
			}
		});
		return openSuccess;
	}

	/**
	 * @param localInputFile
	 * @throws UserException
	 */
	public static void openFileOnFileStore(final File localInputFile) throws UserException
	{
		// Same open path as the RemoteFileInformation variant, but without listeners, save thread,
		// lock or result. Failures are only logged.
		Display.getDefault().syncExec(new Runnable()
		{

			@Override
			public void run()
			{
				try
				{
					IEditorPart editorPart = null;
					IWorkbenchPage workbenchPage = ViewController.getPage();

					IFileStore fileStore = EFS.getLocalFileSystem().getStore(localInputFile.toURI());

					IEditorRegistry editorReg = PlatformUI.getWorkbench().getEditorRegistry();
					IEditorDescriptor editorDescriptor = editorReg.getDefaultEditor(localInputFile.toString());
					if(editorDescriptor != null)
					{
						MdLog.logDebug(LOG, "OPEN OBJECT: EditorDescriptor for: '" + localInputFile + "' is " + editorDescriptor.getId());

						editorDescriptor.getId();
					}

					editorPart = IDE.openEditorOnFileStore(workbenchPage, fileStore);

					// A failed initialisation is closed without saving, so no error tab stays
					// open.
					if((editorPart != null) && (editorPart instanceof ErrorEditorPart))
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
	 * Objects whose simple class name is in MdPlugin.DETAILS_BLOCKED_FOR_OBJECT only get a
	 * warning, and nothing opens. Otherwise, with the replaceEditor preference on, all editors of
	 * the object's session are closed first, unless the object targets the script editor or is
	 * flagged to open in a new tab. Then any editor already open for the same object is closed,
	 * with a prompt if it is dirty, and the object is opened again.
	 */
	public static void openSpecial(IModel currentObject)
	{
		if(MdPlugin.DETAILS_BLOCKED_FOR_OBJECT.contains(currentObject.getClass().getSimpleName()))
		{

			MessageDialog.openWarning(ViewController.getPage().getWorkbenchWindow().getShell(), "Dialog for this object currently not allowed.", "Dialog for "
					+ currentObject.getClass().getSimpleName() + " is currently not allowed.");
			return;
		}

		final String editorId = currentObject.getEditorId();
		if(((editorId == null) || !editorId.equals("com.md.mdcms.editor.ScriptEditor")) && !currentObject.isOpenInNewTab())
		{
			if(PreferenceHelper.isPreferenceOn("replaceEditor"))
			{
				closeAllEditorsFor(currentObject.getSessionId(), false);
			}

		}
		// closeOpenEditor may leave the old editor open when the user declines or the save fails.
		// openEditor is called here either way.
		closeOpenEditor(currentObject);
		openEditor(currentObject);

	}

	/**
	 * try to find editor id for this object
	 *
	 * @return String
	 */
	private static String findEditorFor(IModel currentObject)
	{
		// editorId could be passed with object
		String editorId = currentObject.getEditorId();
		// An id carried by the object takes priority and is used up: it is cleared, so the next
		// open of the same object uses the mapping. Otherwise the mapping is looked up by simple
		// class name, e.g. an MdObject instance uses key MdObject, and the entry Default is used
		// when there is no entry for that name.
		if(editorId == null)
		{
			String objectName = currentObject.getClass().getSimpleName();
			editorId = MdStore.getEditorMapping().get(objectName);
			if(editorId != null)
			{
				MdLog.logDebug(LOG, "EditorId: " + editorId + " found for object: " + objectName);
			}
			else
			{
				MdLog.logDebug(LOG, "No editorId found for object: " + objectName + " -> default editor will be used.");
				editorId = MdStore.getEditorMapping().get("Default");
			}
		}
		else
		{
			MdLog.logDebug(LOG, "EditorId: " + editorId + " found in getEditorId()");
			currentObject.setEditorId(null);
		}

		return editorId;
	}

	/*
	 * closes an already open editor for the object, asking first if it is dirty
	 */
	private static void closeOpenEditor(IModel currentObject)
	{
		// find the opened editor (if any)
		IEditorReference openEditorReference = findOpenEditor(currentObject);
		if(openEditorReference != null)
		{
			if(openEditorReference.isDirty())
			{
				// Yes saves the editor without a second prompt; it is closed only when the save left
				// it clean, else it stays open with its changes.
				if(!MessageDialog.openQuestion(Display.getDefault().getActiveShell(), "Save changes?", Resource.getString(MessageCode.PROPS_FILE,
						MessageCode.DIRTY_EDITOR_QUESTION)) || !ViewController.getPage().saveEditor(openEditorReference.getEditor(false), false)
						|| openEditorReference.isDirty())
				{
					// Reached when the user answers No, the save fails, or the editor is still
					// dirty after saving. The existing editor is brought to the front instead of
					// being closed.
					ViewController.getPage().activate(openEditorReference.getEditor(false));
					return;
				}
				else
				{
					closeEditor(currentObject, openEditorReference);
				}
			}
			else
			{
				closeEditor(currentObject, openEditorReference);
			}
		}
	}

	/**
	 * Chooses between the new and the old editor implementation. The mapped id is used unchanged
	 * when USE_NEW_EDITOR is on, when the class is listed in DETAILS_USE_NEW_EDITOR_LOOK_IN_PROD,
	 * for Repository, or when the per-type flag for MdObject, ObjectHistory, Project/Task/Subtask,
	 * RFP or RFPSendHistory is set. In every other case Old is appended to the id.
	 */
	private static void openEditor(IModel currentObject)
	{
		String editorId = findEditorFor(currentObject);
		// open with the mapped editor id, either the new or the old editor
		if(MdPlugin.TEST)
		{
			MdPlugin.USE_NEW_EDITOR_FOR_OBJECT = false;
			MdPlugin.USE_NEW_EDITOR_FOR_OBJECT_HISTORY = false;
			MdPlugin.USE_NEW_EDITOR_FOR_PROJECT_TASK_SUBTASK = false;
			MdPlugin.USE_NEW_EDITOR_FOR_RFP = false;
			MdPlugin.USE_NEW_EDITOR_FOR_RFP_SEND_HISTORY = false;
		}
		if(MdPlugin.USE_NEW_EDITOR)
		{
			openEditor(currentObject, editorId);
		}
		else if(MdPlugin.DETAILS_USE_NEW_EDITOR_LOOK_IN_PROD.contains(currentObject.getClass().getSimpleName()))
		{
			openEditor(currentObject, editorId);
		}
		else
			if(currentObject.getClass().getSimpleName().equals("Repository")
					|| (currentObject instanceof MdObject && MdPlugin.USE_NEW_EDITOR_FOR_OBJECT)
					|| (currentObject instanceof ObjectHistory && MdPlugin.USE_NEW_EDITOR_FOR_OBJECT_HISTORY)
					|| ((currentObject instanceof Project || currentObject instanceof Task || currentObject instanceof Subtask)
							&& MdPlugin.USE_NEW_EDITOR_FOR_PROJECT_TASK_SUBTASK) || (currentObject instanceof RFP && MdPlugin.USE_NEW_EDITOR_FOR_RFP)
					|| (currentObject instanceof RFPSendHistory && MdPlugin.USE_NEW_EDITOR_FOR_RFP_SEND_HISTORY))
			{
				openEditor(currentObject, editorId);
			}
			else
			{
				openEditor(currentObject, editorId + "Old");
			}
	}

	/**
	 * Find open Editor and refresh it or close it
	 */
	public static void editorRefresh(IModel currentObject, String action)
	{
		// find the opened editor (if any)
		IEditorReference openEditorReference = findOpenEditor(currentObject);
		// Does nothing when no editor is open for the object. CLOSE closes it without saving, even
		// when it is dirty. REFRESH closes and reopens it, asking first for a dirty editor and
		// keeping it in front if the user declines or it stays dirty. Any other action is ignored,
		// and case does not matter.
		if(openEditorReference != null)
		{
			if("CLOSE".equalsIgnoreCase(action))
			{
				closeEditor(currentObject, openEditorReference);
			}
			else
				if("REFRESH".equalsIgnoreCase(action))
				{
					if(openEditorReference.isDirty())
					{
						if(MessageDialog.openQuestion(Display.getDefault().getActiveShell(), "Save changes?", Resource.getString(MessageCode.PROPS_FILE,
								MessageCode.DIRTY_EDITOR_QUESTION)) && ViewController.getPage().saveEditor(openEditorReference.getEditor(false), false)
								&& !openEditorReference.isDirty())
						{
							closeEditor(currentObject, openEditorReference);
							openEditor(currentObject);
						}
						else
						{
							ViewController.getPage().activate(openEditorReference.getEditor(false));
						}
					}
					else
					{
						closeEditor(currentObject, openEditorReference);
						openEditor(currentObject);
					}
				}
		}
	}

	// compares the IEditorInput against the IEditorReference

	private static IEditorReference findOpenEditor(IModel currentObject)
	{
		// Returns the first editor whose input is an IModel with the same simple class name and
		// equal keys according to compareEqualKeys. Returns null when nothing matches. If reading
		// an input throws, the search stops and null is returned.
		IEditorReference previousEditor = null;
		try
		{
			// find all page editors
			List<IEditorReference> editorRefs = getEditorReferences();

			// iterate through all editors
			for(IEditorReference iEditorReference : editorRefs)
			{
				// get the editor input
				Object obj = iEditorReference.getEditorInput();

				// compare the IEditorInput against the IEditorReference
				if(obj instanceof IModel)
				{
					IModel em = (IModel) obj;

					// The simple class names are compared first, so compareEqualKeys is only asked
					// about objects of the same type.
					if(em.getClass().getSimpleName().equals(currentObject.getClass().getSimpleName()))
					{
						if(em.compareEqualKeys(currentObject))
						{
							return iEditorReference;
						}
					}
				}
			}
		}
		catch(PartInitException e)
		{
			MdLog.logError(e);
		}
		return previousEditor;
	}

	/**
	 * Closes without saving, so unsaved changes are discarded. Callers that must keep changes
	 * check isDirty before calling. Failures are logged together with the object.
	 */
	private static void closeEditor(IModel currentObject, IEditorReference openEditorReference)
	{
		try
		{
			MdLog.logDebug(LOG, "currentObject: " + currentObject + " / openEditorReference: " + openEditorReference.getTitle());
			ViewController.getPage().closeEditor(openEditorReference.getEditor(false), false);
		}
		catch(Exception e)
		{
			MdLog.logError("Editor could not be closed: " + currentObject.toString(), e);
		}
	}

	/**
	 * The model object itself is the editor input. After activation an EditorPartCloseListener
	 * carrying the id and the object is attached to the page. Only the old RFP editor gets
	 * doFunction called right after opening. Any failure is logged and nothing is returned.
	 */
	private static void openEditor(IModel currentObject, String id)
	{
		try
		{
			IEditorPart editorPart = ViewController.getPage().openEditor(currentObject, id, true);
			ViewController.getPage().activate(editorPart);

			EditorPartCloseListener editorPartCloseListener = new EditorPartCloseListener();
			editorPartCloseListener.setId(id);
			editorPartCloseListener.setObject(currentObject);
			editorPart.getEditorSite().getPage().addPartListener(editorPartCloseListener);

			if(editorPart instanceof MdRFPEditorOld)
			{
				((MdRFPEditorOld) editorPart).doFunction();
			}
			else
				if(editorPart instanceof ProjTaskEditorOld)
				{
					MdLog.logDebug(LOG, "editorPart instanceof ProjTaskEditorOld");
				}
		}
		catch(Exception e)
		{
			MdLog.logError("Id " + id + "Editor could not be opened: " + currentObject.toString(), e);
		}

	}

	/**
	 * A non-editable input is flagged to open in a new tab before anything else happens. Open
	 * string editors of the same session with the same name are then closed, and the input opens
	 * in the platform editor chosen for fileName.
	 */
	public static IEditorPart openEditor(StringEditorInput sei, String fileName)
	{
		if(!sei.isEditable())
		{
			sei.setOpenInNewTab(true);
		}
		IEditorPart editorPart = null;

		closeAllEditorsFor(sei, false);
		editorPart = openPlattformEditor(sei, fileName);
		return editorPart;
	}

	/**
	 * @param sei StringEditorInput
	 * @param fileName String
	 * @return IEditorPart
	 */
	private static IEditorPart openPlattformEditor(StringEditorInput sei, String fileName)
	{
		// The editor is chosen by file name only, e.g. a name ending in .sql gets whatever editor
		// is registered for that extension, and the default text editor when none is registered.
		// If the chosen editor fails to initialise, the default text editor is tried once more.
		// Returns null if both attempts fail.
		IEditorDescriptor editorId;
		IEditorPart editorPart = null;
		IEditorRegistry editorReg = PlatformUI.getWorkbench().getEditorRegistry();
		editorId = editorReg.getDefaultEditor(fileName);

		try
		{
			// When no default editor is registered for the file name, the default text editor is
			// used.
			editorPart = ViewController.getPage().openEditor(sei, editorId != null ? editorId.getId() : DEFAULT_TEXT_EDITOR, true);
		}
		catch(PartInitException e)
		{
			try
			{
				// fall back to the default text editor
				editorPart = ViewController.getPage().openEditor(sei, DEFAULT_TEXT_EDITOR, true);
			}
			catch(PartInitException e1)
			{
				MdLog.logError(e);
			}
			MdLog.logError(e);
		}
		return editorPart;
	}

	// open in Default Text Editor
	public boolean openInDefaulTextEditor(final RemoteFileInformation remoteFileInformation)
	{
		// Same flow as openFileOnFileStore, except that copyFileToTxT first makes a copy and that
		// copy opens as a workspace file in the default text editor. No editor opens unless both
		// the copy and its workspace resource exist.
		openSuccess = true;
		Display.getDefault().syncExec(new Runnable()
		{

			@Override
			public void run()
			{
				try
				{
					FileThreadObject fto = new FileThreadObject(remoteFileInformation);
					IEditorPart editorPart = null;
					File localInputFile = remoteFileInformation.copyFileToTxT();
					if(localInputFile.exists())
					{
						IPath iPath = new Path(localInputFile.getCanonicalPath());
						IFile iFile = ResourcesPlugin.getWorkspace().getRoot().getFile(iPath);
						if(iFile.exists())
						{
							IEditorInput editorInput = new FileEditorInput(iFile);
							if(editorInput.exists())
							{
								LOG.debug("Editor Input exists");
							}
							editorPart = IDE.openEditor(ViewController.getPage(), iFile, DEFAULT_TEXT_EDITOR);
						}
					}
					// An ErrorEditorPart is closed and counted as a failure, as in
					// openFileOnFileStore.
					if((editorPart != null) && (editorPart instanceof ErrorEditorPart))
					{
						openSuccess = false;
						ViewController.getPage().closeEditor(editorPart, false);
						editorPart = null;
					}
					if(editorPart != null)
					{
						// From here on, the listener, save thread and lock setup is the same as in
						// openFileOnFileStore.
						if(remoteFileInformation.isReadonly())
						{
							MdReadOnlyPartListener partListener = new MdReadOnlyPartListener();
							partListener.setEditorId(editorPart.getEditorSite().getId());
							partListener.setTitle(editorPart.getTitle());
							partListener.setFileThreadObject(fto);
							editorPart.getEditorSite().getPage().addPartListener(partListener);
						}
						else
						{
							MdEditorPartListener mdEditorPartListener = new MdEditorPartListener();
							mdEditorPartListener.setEditorId(editorPart.getEditorSite().getId());
							mdEditorPartListener.setFileThreadObject(fto);
							editorPart.getEditorSite().getPage().addPartListener(mdEditorPartListener);

							fto.setEditorPart(editorPart);
							fto.setEditorPartListener(mdEditorPartListener);
							fto.setCleanupRequestCode("BACK");
							new FileSaveThread(fto);
							ConnectionController connectionController = new ConnectionController();
							connectionController.doLock(remoteFileInformation.getSessionId(), remoteFileInformation.getMdreqn(), fto);
						}

					}
				}
				catch(PartInitException e)
				{
					MdLog.logError(LOG, e);
					openSuccess = false;
				}
				catch(Exception e)
				{
					MdLog.logDebug(LOG, e.getMessage());
				}
			}
		});
		return openSuccess;
	}

	/**
	 * Creates an editor for a file.
	 * used for OpenWithEditor
	 *
	 * @param localFileToOpen File
	 * @return IEditorPart
	 */
	public static IEditorPart openIDEEditor(File localFileToOpen)
	{
		// With a registered default editor, the file opens through its file store. If that fails,
		// it falls back to the default text editor on a workspace FileEditorInput. With no default
		// editor, pdf and png files only get a message about adding a file association and null is
		// returned; any other extension is still opened through its file store.
		IEditorPart editorPart = null;
		IEditorRegistry editorReg = PlatformUI.getWorkbench().getEditorRegistry();
		IEditorDescriptor editorDesc = editorReg.getDefaultEditor(localFileToOpen.getName());
		IPath iPath = new Path(localFileToOpen.getAbsolutePath());
		IFile iFile = ResourcesPlugin.getWorkspace().getRoot().getFile(iPath);
		IFileStore fileStore = EFS.getLocalFileSystem().getStore(localFileToOpen.toURI());
		IEditorInput editorInput = new FileEditorInput(iFile);
		if(editorDesc != null)
		{
			try
			{
				editorPart = IDE.openEditorOnFileStore(ViewController.getPage(), fileStore);
			}
			catch(PartInitException e)
			{
				try
				{
					// fall back to the default text editor
					editorPart = ViewController.getPage().openEditor(editorInput, DEFAULT_TEXT_EDITOR, true);
				}
				catch(PartInitException e1)
				{
					MdLog.logError(e);
				}
				MdLog.logError(e);
			}
		}
		else
		{
			String extension = FilenameUtils.getExtension(localFileToOpen.getName());
			// getExtension returns the extension without its dot: for report.pdf it gives pdf,
			// which matches the first test. The comparison is case-sensitive, so REPORT.PDF goes
			// to the else branch.
			if(extension.equals(".pdf".replace(".", "")) || extension.equals(".png".replace(".", "")))
			{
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
			}
			else
			{
				fileStore = EFS.getLocalFileSystem().getStore(localFileToOpen.toURI());
				try
				{
					editorPart = IDE.openEditorOnFileStore(ViewController.getPage(), fileStore);
				}
				catch(PartInitException e1)
				{
					MdLog.logError(e1);
				}
			}
		}
		return editorPart;
	}

	/**
	 * Returns the collection of registered editors
	 * for a particular file type.
	 *
	 * @param filename File for editor determination
	 * @return Vector<Editor> of total editors
	 */
	public static final Vector<Editor> getEditors(String filename)
	{
		// Get all registered editors for the file
		IEditorDescriptor editorDescriptors[] = PlatformUI.getWorkbench().getEditorRegistry().getEditors(filename);

		// Wraps each registered descriptor in an Editor with its id, image, label and internal
		// flag, keeping the registry's order. When the registry returns no descriptors, the vector
		// is empty.
		Vector<Editor> editors = new Vector<Editor>();
		for(int i = 0; i < editorDescriptors.length; i++)
		{
			editors.add(new Editor(editorDescriptors[i].getId(), editorDescriptors[i].getImageDescriptor(), editorDescriptors[i].getLabel(), editorDescriptors[i]
				.isInternal()));
		}

		return editors;
	}

	/**
	 * Closes the open editor of each listed object without saving, dirty or not. Objects without
	 * an open editor are skipped.
	 */
	public static void closeEditorsFor(List<IModel> totalSelectedObjects)
	{
		for(IModel mo : totalSelectedObjects)
		{
			// find the opened editor (if any)
			IEditorReference openEditorReference = findOpenEditor(mo);
			if(openEditorReference != null)
			{
				closeEditor(mo, openEditorReference);
			}
		}
	}

	/**
	 * Closes only clean editors and returns their objects in list order, so a caller can reopen
	 * them. Dirty editors stay open, and their objects are not in the result.
	 */
	public static List<IModel> closeRefreshEditorsFor(List<IModel> totalSelectedObjects)
	{
		List<IModel> modelObjectsForClosedEditors = new ArrayList<>();
		for(IModel mo : totalSelectedObjects)
		{
			// find the opened editor (if any)
			IEditorReference openEditorReference = findOpenEditor(mo);
			if(openEditorReference != null)
			{
				if(!openEditorReference.isDirty())
				{
					closeEditor(mo, openEditorReference);
					modelObjectsForClosedEditors.add(mo);
				}
			}
		}
		return modelObjectsForClosedEditors;
	}

	/**
	 * Closes the editors of one session before an editor for the given input is opened,
	 * or all editors.
	 * @param editorInputNew session id, StringEditorInput or IModel of the editor to open
	 * @param all close all editors
	 */
	public static void closeAllEditorsFor(Object editorInputNew, boolean all)
	{
		// determine session and input of the new editor for the comparison below
		Integer sessionIdNew = null;
		StringEditorInput seiNew = null;
		IModel modelObjectNew = null;

		// The argument type selects the mode. An Integer supplies only a session id, a
		// StringEditorInput supplies its session id and name, and an IModel supplies its session
		// id. For any other type sessionIdNew stays null.
		if(editorInputNew instanceof Integer)
		{
			sessionIdNew = (Integer) editorInputNew;
		}
		else
			if(editorInputNew instanceof StringEditorInput)
			{
				seiNew = (StringEditorInput) editorInputNew;
				sessionIdNew = seiNew.getSessionId();
			}
			else
				if(editorInputNew instanceof IModel)
				{
					modelObjectNew = (IModel) editorInputNew;
					sessionIdNew = modelObjectNew.getSessionId();
				}

		if(editorInputNew instanceof FileEditorInput)
		{
			modelObjectNew = (IModel) editorInputNew;
			sessionIdNew = modelObjectNew.getSessionId();
		}

		boolean closeEditor = false;
		MdLog.logDebug(LOG, "close editors for: " + sessionIdNew + " / all: " + all);
		try
		{
			// find all page editors
			List<IEditorReference> editorRefs = getEditorReferences();
			for(IEditorReference iEditorReference : editorRefs)
			{
				String editorDescriptorId = iEditorReference.getId();

				// get the editor input
				Object editorInput = iEditorReference.getEditorInput();
				// Reset for each editor. With all set, every editor in every window is closed;
				// otherwise one of the rules below must match.
				closeEditor = false;
				if(all)
				{
					closeEditor = true;
				}
				else
					if((seiNew != null) && (editorInput instanceof StringEditorInput))
					{
						// compare string editor
						StringEditorInput sei = (StringEditorInput) editorInput;
						if(sessionIdNew.equals(sei.getSessionId()) && seiNew.getName().equals(sei.getName()))
						{
							closeEditor = true;
						}
					}
					else
						if((seiNew == null) && (editorInput instanceof IModel))
						{
							IModel modelObject = (IModel) editorInput;
							// script editors stay open
							if(editorDescriptorId.startsWith("com.md.mdcms.editor.ScriptEditor"))
							{
								continue;
							}
							if(modelObject.getSessionId().equals(sessionIdNew) && !modelObject.isOpenInNewTab())
							{
								closeEditor = true;
							}

						}
						else
							if((seiNew == null) && (editorInput instanceof FileStoreEditorInput))
							{
								FileStoreEditorInput fsei = (FileStoreEditorInput) editorInput;

								if(fsei.getURI().getPath().contains("com.md.mdcms.work"))
								{
									closeEditor = true;
								}
							}
							else
								if((seiNew == null) && (editorInput instanceof FileEditorInput))
								{
									FileEditorInput fei = (FileEditorInput) editorInput;

									if(fei.getURI().getPath().contains("com.md.mdcms.work"))
									{
										closeEditor = true;
									}
								}

				if(closeEditor)
				{
					// Closing with save set to true offers dirty editors for saving before they
					// close.
					ViewController.getPage().closeEditor(iEditorReference.getEditor(false), true);
				}
			}
		}
		catch(PartInitException e)
		{
			MdLog.logError(e);
		}
	}

	/**
	 * Closes all editors of the page of the given site that belong to the given session.
	 *
	 * @param site IWorkbenchPartSite
	 * @param sessionId Integer
	 */
	public static void disposeAllEditorsOfViews(IWorkbenchPartSite site, Integer sessionId)
	{
		// Searches only the page of the given site, and only editors with IModel inputs whose
		// session id equals sessionId; a null session id never matches. Matches are closed through
		// the active window's active page with saving offered. Any exception ends the loop and is
		// logged.
		IWorkbenchPage wbp = site.getPage();
		try
		{
			IEditorReference[] editorReferences = wbp.getEditorReferences();
			if(editorReferences.length > 0)
			{
				for(int i = 0; i < editorReferences.length; i++)
				{
					IEditorInput editorInput = editorReferences[i].getEditorInput();
					if(!(editorInput instanceof IModel))
					{
						continue;
					}
					IModel model = (IModel) editorInput;
					Integer modelSessionId = model.getSessionId();
					if(modelSessionId != null)
					{
						if(modelSessionId.equals(sessionId))
						{
							MdLog.logDebug(LOG, "sessionId: " + sessionId);
							PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().closeEditors(new IEditorReference[]
								{
										editorReferences[i]
								}, true);
						}
					}
				}
			}
		}
		catch(Exception e)
		{
			MdLog.logError(LOG, "Error disposing editors for this repository and its views", e);
		}
	}

	/**
	 * Checks to see if the supplied file has available external editors.  Will
	 * not return built-in editors.
	 *
	 * @param filename
	 * @return True if the file has external editors available, false otherwise
	 */
	public static boolean hasExternalEditor(String filename)
	{
		// Retrieve the list of valid editors for the filename
		Vector<Editor> editors = getEditors(filename);

		// Search for an external editor for this file
		Iterator iterator = editors.iterator();
		// Returns true at the first non-internal editor. An empty list gives false.
		while(iterator.hasNext())
		{
			Editor editor = (Editor) iterator.next();
			if(!editor.isInternal())
			{
				return true;
			}
		}

		return false;
	}

	/**
	 * True only when the default editor for the name has exactly one of the three ids
	 * REMOTE_SYSTEMS_LPEX_EDITOR, BASIC_LPEX_EDITOR or SCREEN_DESIGNER. Unlike the suffix test on
	 * ScreenDesigner in openFileOnFileStore, these are exact matches.
	 */
	public static boolean isLPEXEditorRegistered(String filename)
	{
		IEditorRegistry editorReg = PlatformUI.getWorkbench().getEditorRegistry();
		IEditorDescriptor editorDescriptor = editorReg.getDefaultEditor(filename);
		if(editorDescriptor != null)
		{
			MdLog.logDebug(LOG, "OPEN OBJECT: registeredEditor: " + editorDescriptor);
			if(editorDescriptor.getId().equals(REMOTE_SYSTEMS_LPEX_EDITOR))
			{
				return true;
			}
			if(editorDescriptor.getId().equals(BASIC_LPEX_EDITOR))
			{
				return true;
			}
			if(editorDescriptor.getId().equals(SCREEN_DESIGNER))
			{
				return true;
			}

			return false;
		}
		MdLog.logDebug(LOG, "OPEN OBJECT: no editor registered for: " + filename);
		return false;
	}

	/**
	 * True when any default editor, internal or external, is registered for the name.
	 */
	public static boolean isEditorRegistered(String filename)
	{
		IEditorRegistry editorReg = PlatformUI.getWorkbench().getEditorRegistry();
		IEditorDescriptor editorDescriptor = editorReg.getDefaultEditor(filename);
		if(editorDescriptor != null)
		{
			return true;
		}
		return false;
	}

	/**
	 * Returns null when no default editor is registered for the name.
	 */
	public static String getDefaultEditorId(String filename)
	{
		IEditorRegistry editorReg = PlatformUI.getWorkbench().getEditorRegistry();
		IEditorDescriptor editorDescriptor = editorReg.getDefaultEditor(filename);
		if(editorDescriptor != null)
		{
			MdLog.logDebug(LOG, "EditorDescriptor for: '" + filename + "' is " + editorDescriptor.getId());
			return editorDescriptor.getId();
		}

		MdLog.logDebug(LOG, "EditorDescriptor for: '" + filename + "' is null");
		return null;
	}

	/**
	 * True when the part is an instance of one of the listed editor classes, subclasses included.
	 * A null part gives false, because instanceof fails on null.
	 */
	public static boolean isMdEditor(EditorPart editor)
	{
		if(editor instanceof PropertiesEditor)
		{
			return true;
		}
		else
			if(editor instanceof PropertiesEditor2)
			{
				return true;
			}
			else
				if(editor instanceof PropertiesEditor3)
				{
					return true;
				}
				else
					if(editor instanceof PropertiesEditorOld)
					{
						return true;
					}
					else
						if(editor instanceof MdWorkflowEditor)
						{
							return true;
						}
						else
							if(editor instanceof ProjTaskEditor)
							{
								return true;
							}
							else
								if(editor instanceof ProjTaskEditorOld)
								{
									return true;
								}
								else
									if(editor instanceof MdObjectEditor)
									{
										return true;
									}
									else
										if(editor instanceof MdObjectEditorOld)
										{
											return true;
										}
										else
											if(editor instanceof MdRFPEditor)
											{
												return true;
											}
											else
												if(editor instanceof MdRFPEditorOld)
												{
													return true;
												}
												else
													if(editor instanceof ScriptEditor)
													{
														return true;
													}
													else
														if(editor instanceof MdSourceImportDefinitionEditor)
														{
															return true;
														}
														else
															if(editor instanceof MdSourceImportDefinitionEditorOld)
															{
																return true;
															}
															else
																if(editor instanceof MdAttributePipelineEditor)
																{
																	return true;
																}
																else
																	if(editor instanceof MdAttributePipelineEditorOld)
																	{
																		return true;
																	}
																	else
																		if(editor instanceof MdProjectMappingEditor)
																		{
																			return true;
																		}
		return false;
	}

	/**
	 * Checks whether a fully qualified class name contains xanalysis: first that of the first
	 * element of a structured selection, then that of the editor itself. Other selection types, an
	 * empty selection or a null first element only skip the first check.
	 */
	public static boolean isFromXAEditor(ISelection selection, EditorPart editor)
	{
		if(selection instanceof StructuredSelection)
		{
			StructuredSelection structuredSelection = (StructuredSelection) selection;
			Object firstSelectedElement = structuredSelection.getFirstElement();
			if(firstSelectedElement != null)
			{
				String classNameElement = firstSelectedElement.getClass().getName();
				if(classNameElement.contains("xanalysis"))
				{
					return true;
				}
			}
		}

		String classNameEditor = editor.getClass().getName();
		if(classNameEditor.contains("xanalysis"))
		{
			return true;
		}

		return false;
	}
}
