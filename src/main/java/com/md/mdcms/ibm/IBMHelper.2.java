/*
 * Opens IBM i source in Remote System Explorer editors: source members, IFS files and local files.
 * Each open path first finds the RSE IBMiConnection whose host name matches, then opens the editor
 * and stores part properties such as MDREQN, SRCLIB or MDPATH on it. placeCursorInLPEX reads those
 * properties back to reopen the same source and jump to a line. Before a member is edited, the
 * library list is loaded once per application and level, tracked in ConnectionController's
 * per-nickname map. The remaining methods turn the configured connections into content proposals,
 * Repository objects and an AS400 toolbox object.
 */
package com.md.mdcms.ibm;

import com.ibm.as400.access.AS400;
import com.ibm.etools.iseries.edit.IBMiEditPlugin;
import com.ibm.etools.iseries.rse.ui.resources.QSYSEditableRemoteSourceFileMember;
import com.ibm.etools.iseries.services.qsys.api.IQSYSLibrary;
import com.ibm.etools.iseries.services.qsys.api.IQSYSMember;
import com.ibm.etools.iseries.subsystems.ifs.files.IFSFileServiceSubSystem;
import com.ibm.etools.iseries.subsystems.qsys.api.IBMiConnection;
import com.ibm.etools.iseries.subsystems.qsys.objects.QSYSRemoteSourceMember;
import com.ibm.etools.systems.editor.SystemTextEditor;
import com.ibm.lpex.core.LpexView;
import com.md.mdcms.MdConstants;
import com.md.mdcms.MdFileUtil;
import com.md.mdcms.MdLog;
import com.md.mdcms.MdPlugin;
import com.md.mdcms.MessageCode;
import com.md.mdcms.Resource;
import com.md.mdcms.controller.ConnectionController;
import com.md.mdcms.controller.FileSourceController;
import com.md.mdcms.controller.ViewController;
import com.md.mdcms.exception.UserException;
import com.md.mdcms.model.CAProposal;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.ITreeObject;
import com.md.mdcms.model.ProposalData;
import com.md.mdcms.model.RemoteFileInformation;
import com.md.mdcms.model.Repository;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.rse.core.subsystems.ISubSystem;
import org.eclipse.rse.files.ui.resources.SystemEditableRemoteFile;
import org.eclipse.rse.services.clientserver.messages.SystemMessageException;
import org.eclipse.rse.subsystems.files.core.subsystems.IRemoteFile;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.part.FileEditorInput;

public class IBMHelper implements IBMHelperInterface, MdConstants
{
	private static Logger LOG = LogManager.getLogger(IBMHelper.class);

	/**
	 * Open existing MBR in RSE (QSYSEditableRemoteSourceFileMember)
	 *
	 * @param fileInformation
	 * @throws UserException
	 */
	public static boolean openMBRFileInRse(RemoteFileInformation fileInformation) throws UserException {
		// Delegates with line number 0. The private overload forwards that value unchanged to the
		// editor open calls and to gotoLine.
		return openMBRFileInRse(fileInformation, 0);
	}

	/**
	 * Returns false when no connection matches, when the member lookup returns null, or when an
	 * outer handler catches an exception. When the inner member handling fails, the result depends
	 * on the question dialog: answering yes returns false, and answering no falls through to
	 * return true without the outline view being opened.
	 */
	private static boolean openMBRFileInRse(RemoteFileInformation fileInformation, int lineNumber)
			throws UserException
	{
		// The three handlers are layered. The innermost covers member lookup and editor opening.
		// The middle one covers connection lookup and the library list. The outermost catches
		// anything thrown while the middle handler shows its dialog.
		MdLog.logDebug(LOG, "OPEN OBJECT: MBR - RSE");

		MdLog.logDebug(LOG, "OPEN OBJECT: remoteFileInformation START");
		MdLog.logDebug(LOG, fileInformation.toString());
		MdLog.logDebug(LOG, "OPEN OBJECT: RemoteFileInformation END");

		try
		{
			try
			{
				//get connection
				MdLog.logDebug(LOG, "OPEN OBJECT: get IBMiConnection with host: " + fileInformation.getHost());
				// Passing true makes getConnection connect a disconnected connection before
				// returning it, so the member lookup below runs against a live session.
				IBMiConnection connection = getConnection(fileInformation.getHost(), true);
				if (connection == null)
				{
					// Display.getCurrent() returns null off the UI thread, so this dialog path
					// expects to be called on the UI thread. Otherwise the resulting exception is
					// handled by an outer catch.
					MessageDialog.openInformation(Display.getCurrent().getActiveShell(),
							"No IBMiConnection found for host: " + fileInformation.getHost(),
							Resource.getMessageResourceString(MessageCode.NO_IBMICONN_FOUND,
									fileInformation.getHost()));
					return false;
				}

				// add libraries if not already added
				if (fileInformation.isForEdit())
				{
					MdLog.logDebug(LOG,
							"OPEN OBJECT: fileInformation.isForEdit() -> addToLibraryList is called!");
					// The library list is only loaded for editing. Viewing a member opens it
					// without running MDSETLIBL.
					addToLibraryList(connection, fileInformation);
				}

				// try to create QSYSEditableRemoteSourceFileMember
				try
				{
					MdLog.logDebug(LOG, "OPEN OBJECT: trying to create IQSYSMember");
					MdLog.logDebug(LOG, "Connection: " + connection.isConnected());

					// Looks up the member by library, source file and member name from the file
					// information. A null result ends the method with false before any editor is
					// created.
					IQSYSMember tMember = connection.getMember(fileInformation.getSrclib(),
							fileInformation.getSrcfil(), fileInformation.getSrcmbr(), null);

					if (tMember != null)
					{
						MdLog.logDebug(LOG, "OPEN OBJECT: IQSYSMember created");
						// Only writes member details to the debug log. Its cast to
						// QSYSRemoteSourceMember throws for other IQSYSMember types, and that
						// exception lands in the inner handler.
						show(tMember);
					}
					else
					{
						MdLog.logDebug(LOG, "OPEN OBJECT: tMember is null");
						return false;
					}

					//open the member
					QSYSEditableRemoteSourceFileMember tEditableMember = openEditorOnTMember(tMember);

					if (fileInformation.isForEdit())
					{
						openTEditableMemberForEdit(tEditableMember, fileInformation, lineNumber);
					}
					else
					{
						// Read-only is set on the member before the view open runs, so the editor
						// comes up without write access.
						tEditableMember.setReadOnly(true);
						openTEditableMemberForView(tEditableMember, fileInformation, lineNumber);
					}

					// Reached only when the open succeeded without an exception. The outline view
					// is never requested after a failure.
					openOutlineView();
				}
				catch (Exception e)
				{
					// openQuestion returns true when the user answers yes, and the method then
					// returns false. A no answer continues to the final return true.
					if (MessageDialog.openQuestion(Display.getCurrent().getActiveShell(), e.getLocalizedMessage(), Resource.getMessageResourceString(MessageCode.OPEN_RSE_EDITOR_FAILED,
							fileInformation.getSrctyp(), fileInformation.getSrclib(), fileInformation.getSrcfil(), fileInformation.getSrcmbr()) + e.getLocalizedMessage()))
					{
						return false;
					}
				}
			}
			catch (Exception e)
			{
				MessageDialog.openInformation(Display.getCurrent().getActiveShell(),
						"No IBMiConnection found for host: " + fileInformation.getHost(),
						Resource.getMessageResourceString(MessageCode.NO_IBMICONN_FOUND,
								fileInformation.getHost()));
				return false;
			}
		}
		catch (Exception e)
		{
			MdLog.logError(LOG, e);
			return false;
		}

		return true;
	}

	/**
	 * Reads the "outlineView" preference and, if it is set, posts IBMHelperClosure to the UI
	 * thread. asyncExec queues it, so it runs after the current UI event finishes rather than
	 * inside this call.
	 */
	private static void openOutlineView()
	{
		//outline view
		boolean openOutlineView = true;
		try
		{
			IPreferenceStore store = MdPlugin.getDefault().getPreferenceStore();
			openOutlineView = store.getBoolean("outlineView");
		}
		catch (Exception e)
		{
			MdLog.logError(LOG, e);
		}

		if (openOutlineView)
		{
			MdLog.logDebug(LOG, "OPEN OBJECT: open outline view");
			try
			{
				Display.getDefault().asyncExec(new IBMHelperClosure());
			}
			catch (Exception e)
			{
				MdLog.logError(LOG, e);
			}
		}

	}

	/**
	 * @param tEditableMember
	 */
	private static void openTEditableMemberForEdit(QSYSEditableRemoteSourceFileMember tEditableMember,
			RemoteFileInformation fileInformation, int lineNumber)
	{
		// The open escalates step by step. It tries open with a progress monitor, then openEditor,
		// then queues a closure on the UI thread. It stops as soon as getEditor returns a
		// SystemTextEditor.
		MdLog.logDebug(LOG, "OPEN OBJECT: openTEditableMemberForEdit: "
				+ tEditableMember);

		try
		{
			SystemTextEditor ste = null;
			// The explicit default editor id is used unless specialLPEXEditorTest forces LPEX for
			// this extension. For example, "RPGLE" forces the second branch even when an editor id
			// is set.
			if (fileInformation.getDefaultEditorId() != null
					&& !specialLPEXEditorTest(fileInformation.getExtension()))
			{
				MdLog.logDebug(LOG, "OPEN OBJECT: openTEditableMemberForEdit - 2-1");
				tEditableMember.open(fileInformation.getDefaultEditorId(),
						fileInformation.isReadonly(), lineNumber, new NullProgressMonitor());
				ste = tEditableMember.getEditor();

				if (ste == null)
				{
					MdLog.logDebug(LOG, "tEditableMember.getEditor() is null, try to openEditor");

					MdLog.logDebug(LOG, "OPEN OBJECT: openTEditableMemberForEdit - 2-2");
					tEditableMember.openEditor(fileInformation.getDefaultEditorId(),
							fileInformation.isReadonly(), lineNumber);
				}

				// Re-read after either open attempt. In this branch the shell fallback is checked
				// even when the first open produced an editor, in which case nothing is queued.
				ste = tEditableMember.getEditor();
				if (ste == null)
				{
					MdLog.logDebug(LOG,
							"tEditableMember.getEditor() is null, try to open with shell");

					MdLog.logDebug(LOG, "OPEN OBJECT: openTEditableMemberForEdit - 2-3");
					// asyncExec runs IBMHelperClosure3 later. Because of that, the getEditor call
					// below still sees null in this case, and the part properties and gotoLine are
					// skipped for an editor opened by the closure.
					Display.getDefault().asyncExec(new IBMHelperClosure3(tEditableMember, fileInformation, lineNumber));
				}

			}
			else
			{
				MdLog.logDebug(LOG, "OPEN OBJECT: openTEditableMemberForEdit - 1-1");
				tEditableMember.open(fileInformation.isReadonly(), lineNumber,
						new NullProgressMonitor());
				ste = tEditableMember.getEditor();

				if (ste == null)
				{
					MdLog.logDebug(LOG, "tEditableMember.getEditor() is null, try to openEditor");

					MdLog.logDebug(LOG, "OPEN OBJECT: openTEditableMemberForEdit - 1-2");
					// This openEditor overload takes only the line number, so the read-only flag
					// has to be set on the member beforehand.
					tEditableMember.setReadOnly(fileInformation.isReadonly());
					tEditableMember.openEditor(lineNumber);

					ste = tEditableMember.getEditor();
					if (ste == null)
					{
						MdLog.logDebug(LOG,
								"tEditableMember.getEditor() is null, try to open with shell");

						MdLog.logDebug(LOG, "OPEN OBJECT: openTEditableMemberForEdit - 1-3");
						// Same deferred fallback as the explicit-editor branch, using
						// IBMHelperClosure2. Properties below are again only set when an editor
						// already exists at this point.
						Display.getDefault().asyncExec(new IBMHelperClosure2(tEditableMember, fileInformation, lineNumber));
					}

				}

			}

			MdLog.logDebug(LOG, "OPEN OBJECT: openTEditableMemberForEdit - 10");
			ste = tEditableMember.getEditor();
			if (ste != null)
			{
				// placeCursorInLPEX reads these properties back through getPropertyFromEditorPart.
				// A non-null MEMBER marks a member, and EDITSRC is stored as "true" or "false" for
				// Boolean.valueOf to parse.
				ste.setPartProperty("MEMBER", "true");
				ste.setPartProperty("MDREQN", fileInformation.getMdreqn());
				ste.setPartProperty("SRCLIB", fileInformation.getSrclib());
				ste.setPartProperty("SRCFIL", fileInformation.getSrcfil());
				ste.setPartProperty("SRCMBR", fileInformation.getSrcmbr());
				ste.setPartProperty("EDITSRC", String.valueOf(fileInformation.isForEdit()));

				ste.gotoLine(lineNumber, true);
			}
			else
			{
				MdLog.logDebug(LOG, "tEditableMember.getEditor() is null");
			}

			try
			{
				// Closes the RSE command log view after opening. A failure here is only logged at
				// debug level and does not affect the open result.
				ViewController.closeViews("com.ibm.etools.iseries.rse.ui.view.cmdlog");
			}
			catch (Exception e)
			{
				MdLog.logDebug(LOG, e.getMessage());
			}

		}
		catch (Exception e)
		{
			MdLog.logError(LOG, e);
		}
	}

	/**
	 * @param tEditableMember
	 */
	private static void openTEditableMemberForView(
			QSYSEditableRemoteSourceFileMember tEditableMember,
			RemoteFileInformation fileInformation, int lineNumber)
	{
		MdLog.logDebug(LOG, "OPEN OBJECT: openTEditableMemberForView");
		try
		{
			// View mode always passes true for read-only, whatever isReadonly holds. The editor
			// choice follows the same specialLPEXEditorTest rule as edit mode.
			if (fileInformation.getDefaultEditorId() != null
					&& !specialLPEXEditorTest(fileInformation.getExtension()))
			{
				tEditableMember.open(fileInformation.getDefaultEditorId(), true, lineNumber,
						new NullProgressMonitor());
			}
			else
			{
				tEditableMember.open(true, lineNumber, new NullProgressMonitor());
			}

			SystemTextEditor ste = tEditableMember.getEditor();
			// If getEditor returns null, this call throws a NullPointerException, which the catch
			// logs. No fallback open is attempted in view mode.
			ste.gotoLine(lineNumber, true);
		}
		catch (Exception e)
		{
			MdLog.logError(LOG, e);
		}
	}

	/**
	 * Whether the source must be opened in the LPEX editor instead of the default editor
	 */
	private static boolean specialLPEXEditorTest(String extension)
	{
		// Matching is case-insensitive because the extension is uppercased first. "sqlrpgle"
		// becomes "SQLRPGLE" and takes the SQL branch, so the preference decides even though the
		// name contains RPG. "CBLLE" returns true, "CLLE" returns false, and null returns false.
		if (extension != null)
		{
			extension = extension.toUpperCase();
			if (extension.startsWith("SQL"))
			{
				// When useFileAssociationPrefsForSQL is on, SQL sources use the default editor id;
				// otherwise they are forced into LPEX.
				if (MdPlugin.getDefault().getPreferenceStore()
						.getBoolean("useFileAssociationPrefsForSQL"))
				{
					return false;
				}
				else
				{
					return true;
				}
			}
			//Need to use the LPEX editor for these editor types
			else if (extension.contains("RPG") || extension.contains("CBL"))
			{
				return true;
			}
		}

		return false;
	}

	/**
	 * Wraps the member in an editable RSE member. On any constructor exception it logs the error
	 * and returns null, so callers must handle null.
	 */
	private static QSYSEditableRemoteSourceFileMember openEditorOnTMember(IQSYSMember tMember)
	{
		QSYSEditableRemoteSourceFileMember tEditableMember = null;
		try
		{
			MdLog.logDebug(LOG, "OPEN OBJECT: create QSYSEditableRemoteSourceFileMember with IQSYSMember");
			tEditableMember = new QSYSEditableRemoteSourceFileMember(tMember);
			MdLog.logDebug(LOG, "OPEN OBJECT: QSYSEditableRemoteSourceFileMember created: "
					+ tEditableMember);
		}
		catch (Exception e)
		{
			MdLog.logError(LOG, e);
		}
		return tEditableMember;
	}

	private static void addToLibraryList(IBMiConnection connection, RemoteFileInformation fileInformation)
	{

		MdLog.logDebug(LOG, "OPEN OBJECT: addToLibraryList entered");
		try
		{
			String mdagp = fileInformation.getApplication_mdagp();
			String mdlvl = fileInformation.getLevel_mdlvl();
			// The key is plain concatenation, so application "APP" and level "01" give "APP01". It
			// is compared with the last key stored for this repository nickname to avoid
			// re-running the command for the same application and level.
			String agplvlKeyNew = mdagp + mdlvl;

			MdLog.logDebug(LOG, "OPEN OBJECT: agplvlKeyNew: " + agplvlKeyNew);
			String nickname = ConnectionController.getRepository(
					fileInformation.getSessionId()).getNickname();

			String agplvlKey = ConnectionController.getLastAddedLibraryListForHost().get(nickname);

			//no library list added for the same level
			if (agplvlKey == null || !agplvlKey.equals(agplvlKeyNew))
			{
				MdLog.logDebug(LOG,
						"OPEN OBJECT: agplvlKey is null || !agplvlKey.equals(agplvlKeyNew)");

				String environment = ConnectionController.getRepository(
						fileInformation.getSessionId()).getEnvironment();

				String mdreqn = fileInformation.getMdreqn();
				//create command

				String command = "MDCMS" + environment +
						"/MDSETLIBL REQN(" + mdreqn + ") ENV(" + environment + ")";

				MdLog.logDebug(LOG, "OPEN OBJECT: create command to load library list");
				MdLog.logInfo(LOG, "OPEN OBJECT: connection.runCommand(" + command + ")");

				try
				{
					connection.runCommand(command);
					// The key is recorded only after runCommand returns without throwing. A failed
					// command leaves the old key in place, so the next open tries again.
					ConnectionController.getLastAddedLibraryListForHost().put(nickname, agplvlKeyNew);

					MdLog.logDebug(
							LOG,
							"OPEN OBJECT: Key: "
									+ agplvlKeyNew
									+ " added to: getAddedLibrariesToIBMiConnectionList for nickname: "
									+ nickname);
				}
				catch (Exception e)
				{
					// A failing command is logged at info level and does not stop the open. The
					// member still opens with whatever library list the connection already had.
					MdLog.logInfo(LOG, e);
				}
			}
		}
		catch (Exception e)
		{
			MdLog.logError(LOG, e);
		}

		MdLog.logDebug(LOG, "OPEN OBJECT: addToLibraryList exit");
	}

	/**
	 * Open existing IFS Object in RSE
	 *
	 * @param remoteFileInformation
	 * @throws UserException
	 */
	public static boolean openIFSFileInRse(RemoteFileInformation remoteFileInformation,
			int lineNumber) throws UserException
	{
		// Any failure ends in the outermost catch, which logs it and returns false. A
		// UserException from the inner block is rethrown by the middle handler and caught there
		// too, so callers see false rather than an exception.
		MdLog.logInfo(LOG, "OPEN OBJECT: IFS - RSE - remoteFileInformation START");
		MdLog.logInfo(LOG, remoteFileInformation.toString());
		MdLog.logInfo(LOG, "OPEN OBJECT: IFS - RSE - remoteFileInformation END");

		try
		{
			try
			{
				//get connection
				IBMiConnection connection = getConnection(remoteFileInformation.getHost(), true);

				if (connection != null)
				{
					try  //getIFSServiceSubSystem
					{
						// get subsystem
						ISubSystem subsystem = connection
								.getSubSystemByClass("com.ibm.etools.iseries.subsystems.ifs.files.ifs");
						@SuppressWarnings("restriction")
						IFSFileServiceSubSystem ifsService = (IFSFileServiceSubSystem) subsystem;

						// get RemoteFile Object
						@SuppressWarnings("restriction")
						IRemoteFile remoteFile = ifsService.getRemoteFileObject(remoteFileInformation.getRemotePathName_pthnam() + "/" + remoteFileInformation.getRemoteFileName_filnam(), new NullProgressMonitor());

						// create editable file
						SystemEditableRemoteFile editFile = new SystemEditableRemoteFile(
								remoteFile);

						// check if already open
						IEditorPart editorPart = findEditor(editFile
								.getLocalResource());
						MdLog.logDebug(LOG, "OPEN OBJECT: "
								+ (editorPart == null ? null : editorPart.toString()));

						// open the file on the UI thread
						Display.getDefault().syncExec(new IBMHelperClosure4(remoteFileInformation, editFile));

						IEditorPart editor = editFile.getEditor();
						// If the editor is null or not a SystemTextEditor, the calls below throw.
						// That exception is turned into an IFS_FILE_GET_PROBLEM_IN_RSE
						// UserException.
						SystemTextEditor ste = (SystemTextEditor) editor;
						if (lineNumber > 0)
						{
							ste.gotoLine(lineNumber);
						}

						// The IFS marker plus MDPATH and MDFILE let placeCursorInLPEX rebuild this
						// file information when it reopens the file.
						ste.setPartProperty("IFS", "true");
						ste.setPartProperty("MDREQN", remoteFileInformation.getMdreqn());
						ste.setPartProperty("MDPATH",
								remoteFileInformation.getRemotePathName_pthnam());
						ste.setPartProperty("MDFILE",
								remoteFileInformation.getRemoteFileName_filnam());
						ste.setPartProperty("EDITSRC", String.valueOf(remoteFileInformation.isForEdit()));

						MdLog.logDebug(LOG, "OPEN OBJECT: editor: " + editor);

						// outline view
						boolean openOutlineView = true;
						try
						{
							IPreferenceStore store = MdPlugin.getDefault()
									.getPreferenceStore();
							openOutlineView = store.getBoolean("outlineView");
						}
						catch (Exception e)
						{
							MdLog.logError(LOG, e);
						}

						if (openOutlineView)
						{
							MdLog.logDebug(LOG, "OPEN OBJECT: try to open outline view");
							try
							{
								Display.getDefault().asyncExec(new IBMHelperClosure5());
							}
							catch (Exception e)
							{
								MdLog.logError(LOG, e);
							}
						}

					}//end getIFSServiceSubSystem
					catch (Exception e)
					{
						MdLog.logError(LOG, e);

						throw new UserException(Resource.getUserExceptionString(
									UserException.IFS_FILE_GET_PROBLEM_IN_RSE,
									remoteFileInformation.getRemotePathName_pthnam(),
									remoteFileInformation.getRemoteFileName_filnam(),
									e.getMessage()));
					}
				}
			}
			catch (Exception e)
			{
				// UserExceptions raised inside are passed on unchanged. Any other exception, such
				// as one from the subsystem lookup path, becomes a NO_IBMICONN_FOUND UserException
				// carrying the host.
				if (e instanceof UserException)
				{
					throw e;
				}

				throw new UserException(Resource.getUserExceptionString(
							UserException.NO_IBMICONN_FOUND, remoteFileInformation.getHost(),
							e.getMessage()));
			}
		}
		catch (Exception e)
		{
			MdLog.logError(LOG, e);
			return false;
		}

		return true;
	}

	/**
	 * A matching RSE connection is still required, although the file itself is resolved locally
	 * from the MDFSLB, MDSRCN and MDOBJA fields of viewObject. Failures follow the same route as
	 * openIFSFileInRse: they are logged and false is returned.
	 */
	public static boolean openLocalFileInRse(IModel viewObject,
			RemoteFileInformation remoteFileInformation, int lineNumber) throws UserException
	{
		MdLog.logInfo(LOG, "OPEN OBJECT: LOCAL - RSE - fileInformation START");
		MdLog.logInfo(LOG, remoteFileInformation.toString());
		MdLog.logInfo(LOG, "OPEN OBJECT: LOCAL - RSE - fileInformation END");

		try
		{
			try
			{
				//get connection
				IBMiConnection connection = getConnection(remoteFileInformation.getHost(), true);
				if (connection != null)
				{
					try
					{
						IEditorPart editorPart = null;

						File localFileToOpen = MdFileUtil.getLocalFileToOpen(viewObject, "MDFSLB", "MDSRCN", "MDOBJA");
						// FileSourceController opens the local file for editing or view-only
						// depending on isForEdit. Its result is then cast to SystemTextEditor.
						if (remoteFileInformation.isForEdit())
						{
							MdLog.logDebug(LOG, "OPEN OBJECT: file is local - openLocalFileProgrammaticaly");
							editorPart = new FileSourceController().openLocalFileProgrammaticaly(localFileToOpen);
						}
						else
						{
							MdLog.logDebug(LOG, "OPEN OBJECT: file is local - openLocalFileProgrammaticalyView");
							editorPart = new FileSourceController().openLocalFileProgrammaticalyView(localFileToOpen);
						}

						MdLog.logDebug(LOG, "OPEN OBJECT: "
								+ (editorPart == null ? null : editorPart.toString()));

						SystemTextEditor ste = (SystemTextEditor) editorPart;
						if (lineNumber > 0)
						{
							ste.gotoLine(lineNumber);
						}

						// The LOCAL marker distinguishes this editor from member and IFS editors
						// when placeCursorInLPEX checks for MEMBER and IFS and finds neither.
						ste.setPartProperty("LOCAL", "true");
						ste.setPartProperty("MDREQN", remoteFileInformation.getMdreqn());
						ste.setPartProperty("MDPATH",
								remoteFileInformation.getRemotePathName_pthnam());
						ste.setPartProperty("MDFILE",
								remoteFileInformation.getRemoteFileName_filnam());
						ste.setPartProperty("EDITSRC", String.valueOf(remoteFileInformation.isForEdit()));

						MdLog.logDebug(LOG, "OPEN OBJECT: editor: " + editorPart);

						//outline view
						boolean openOutlineView = true;
						try
						{
							IPreferenceStore store = MdPlugin.getDefault()
									.getPreferenceStore();
							openOutlineView = store.getBoolean("outlineView");
						}
						catch (Exception e)
						{
							MdLog.logError(LOG, e);
						}

						if (openOutlineView)
						{
							MdLog.logDebug(LOG, "OPEN OBJECT: try to open outline view");
							try
							{
								Display.getDefault().asyncExec(new IBMHelperClosure6());
							}
							catch (Exception e)
							{
								MdLog.logError(LOG, e);
							}
						}
					}
					catch (Exception e)
					{
						MdLog.logError(LOG, e);
						throw new UserException(Resource.getUserExceptionString(
									UserException.IFS_FILE_GET_PROBLEM_IN_RSE,
									remoteFileInformation.getRemotePathName_pthnam(),
									remoteFileInformation.getRemoteFileName_filnam(),
									e.getMessage()));
					}
				}
			}
			catch (Exception e)
			{
				if (e instanceof UserException)
				{
					throw e;
				}

				throw new UserException(Resource.getUserExceptionString(
							UserException.NO_IBMICONN_FOUND, remoteFileInformation.getHost(),
							e.getMessage()));
			}
		}
		catch (Exception e)
		{
			MdLog.logError(LOG, e);
			return false;
		}

		return true;
	}

	/**
	 *
	 * @param sessionId
	 * @return whether the host of the session has an IBMi connection in RSE
	 */
	public static boolean doWorkInRSEModeHasIBMConnection(Integer sessionId)
	{
		// The host is uppercased here, and checkIBMiConnection passes false, so the check never
		// opens a connection.
		return checkIBMiConnection(ConnectionController.getHost(sessionId).toUpperCase());
	}

	/**
	 * True when any RSE connection's host name equals the given host, ignoring case. Any exception
	 * is logged and treated as not found.
	 */
	public static boolean checkIBMiConnection(String hostOfObject)
	{
		MdLog.logInfo(LOG, "OPEN OBJECT: checkIBMiConnection: " + hostOfObject);
		try
		{
			IBMiConnection connection = IBMHelper.getConnection(hostOfObject, false);
			if (connection != null)
			{
				return true;
			}
		}
		catch (Exception e)
		{
			MdLog.logError(LOG, e);
		}

		return false;
	}

	/**
	 * The host must be non-null because the uppercase call sits outside the try. Matching is on
	 * host name, not connection name, and the first matching connection is returned.
	 */
	public static IBMiConnection getConnection(final String host, boolean connect)
	{
		MdLog.logInfo(LOG, "OPEN OBJECT: getConnection: " + host);

		String hostOfObject = host.toUpperCase();
		try
		{
			IBMiConnection[] connections = IBMiConnection.getConnections();
			for (int i = 0; i < connections.length; i++)
			{
				MdLog.logInfo("OPEN OBJECT: Connection name: " + connections[i].getConnectionName());
				MdLog.logInfo("OPEN OBJECT: Host name      : " + connections[i].getHostName());
				MdLog.logInfo("OPEN OBJECT: Profile name   : " + connections[i].getProfileName());

				if (hostOfObject.equalsIgnoreCase(connections[i].getHostName()))
				{
					IBMiConnection connection = connections[i];
					if (connect)
					{
						// A connection is only opened when connect is true and the connection is
						// down. The 500 ms sleep follows the connect before the connection is
						// returned.
						if (!connection.isConnected())
						{
							connection.connect();
							MdLog.logDebug(LOG, "IbmIConnection not connected -> connect!");
							Thread.sleep(500);
						}
					}

					return connections[i];
				}
			}
		}
		catch (Exception e)
		{
			MdLog.logError(LOG, e);
		}

		// Reached when no host matched or an exception occurred, including an interrupt during the
		// sleep. In both cases null is returned.
		MdLog.logError(LOG, "OPEN OBJECT: No IBMiConnection found for hostName: " + host
				+ ". Please check connection name in Remote System Explorer. Must be the same.",
				null);
		return null;
	}

	public static boolean isSystemTextEditor(IEditorPart editorPart)
	{
		try
		{
			// The class name must match exactly, so a subclass of SystemTextEditor returns false.
			// A null editorPart throws and also ends in false.
			if (!editorPart.getClass().getName().equals(SystemTextEditor.class.getName()))
			{
				return false;
			}
			SystemTextEditor ste = (SystemTextEditor) editorPart;
			// Reading the LPEX view text proves an LPEX view is attached. A missing view throws
			// and makes the method return false.
			LpexView lpexView = ste.getLpexView();
			MdLog.logDebug(LOG, lpexView.text());
		}
		catch (Exception e)
		{
			MdLog.logDebug(LOG, "OPEN OBJECT: No LPEX editor available");
			return false;
		}

		return true;
	}

	public static String getPropertyFromEditorPart(IEditorPart editorPart, String propertyName)
	{
		// The cast throws for editors that are not SystemTextEditor. For a property that was never
		// set, getPartProperty returns null, which placeCursorInLPEX uses to tell member, IFS and
		// local editors apart.
		return ((SystemTextEditor) editorPart).getPartProperty(propertyName);
	}

	public static boolean placeCursorInLPEX(IEditorPart editorPart, IModel viewObject, int lineNumber)
			throws UserException
	{
		// There are three outcomes. With no editor in RSE mode, the source is opened at the line.
		// With an open SystemTextEditor, the cursor moves there. If moving fails and the editor's
		// MDREQN matches the view object, the source is reopened at that line. Every other case
		// returns false.
		try   //placeCursorInLPEX
		{

			if (editorPart == null)   //editorPart
			{
				if (MdPlugin.IS_RSE)  // rse
				{
					MdLog.logDebug(LOG, "OPEN OBJECT: RSE");

					// Only RSE mode with a connection for the session's host can open new source.
					// Otherwise the method falls through and returns false.
					if (IBMHelper.doWorkInRSEModeHasIBMConnection(viewObject.getSessionId()))
					{
						MdLog.logDebug(LOG, "OPEN OBJECT: has a host setup in RSE");
						MdLog.logDebug(LOG, "OPEN OBJECT: source not open yet - open source member, ifs, local and jump to line " + lineNumber);

						RemoteFileInformation rfi = new RemoteFileInformation();
						rfi.setRse(true);
						rfi.setSessionId(viewObject.getSessionId());

						rfi.setApplication_mdagp(viewObject.getFieldValue("MDAGP"));
						rfi.setLevel_mdlvl(viewObject.getFieldValue("MDLVL"));
						rfi.setMdreqn(viewObject.getFieldValue("MDREQN"));
						rfi.setHost(ConnectionController.getHost(viewObject.getSessionId()));

						rfi.setSrclib(viewObject.getFieldValue("MDFSLB"));
						rfi.setSrcfil(viewObject.getFieldValue("MDFSFL"));
						rfi.setSrcmbr(viewObject.getFieldValue("MDSRCN"));
						rfi.setForEdit(viewObject.isFieldValue("EDITSRC"));

						File localFileToOpen = null;
						// A source library containing a slash or backslash is treated as a local
						// folder path, for example "C:\src". getSrclib must be non-null here, or
						// the outer catch returns false.
						if (rfi.getSrclib().contains("/") || rfi.getSrclib().contains("\\"))   //local source file
						{
							try
							{
								localFileToOpen = MdFileUtil.getLocalFileToOpen(viewObject, "MDFSLB", "MDSRCN", "MDOBJA");
							}
							catch (Exception e)
							{
								MdLog.logError(LOG, "tried to get local file to open to open editor from compile log", e);
							}
						}

						// Order of choice: a resolvable local file, then "*IFS" for IFS, then a
						// source member. The open methods report failure as false, but this branch
						// returns true regardless.
						if (localFileToOpen != null)   //local
						{
							MdLog.logDebug(LOG, "openLocalFileInRse - " + rfi.toString());
							rfi.setSrctyp("LOCAL");
							openLocalFileInRse(viewObject, rfi, lineNumber);
						}
						else
						{
							if (rfi.getSrclib().equals("*IFS"))
							{
								MdLog.logDebug(LOG, "openIFSFileInRse - " + rfi.toString());
								rfi.setSrctyp("IFS");
								openIFSFileInRse(rfi, lineNumber);
							}
							else
							{
								MdLog.logDebug(LOG, "openMBRFileInRse - " + rfi.toString());
								rfi.setSrctyp("MBR");
								openMBRFileInRse(rfi, lineNumber);
							}
						}

						MdLog.logDebug(LOG, "OPEN OBJECT: jumped to: " + lineNumber + " / " + lineNumber + " hopefully.");
						return true;
					}
				}  // /rse

				int mode = 2;
				if (mode == 3)
				{
					RemoteFileInformation rfi = new RemoteFileInformation();
					rfi.setSrctyp("MBR");
					rfi.setMdreqn(viewObject.getFieldValue("MDREQN"));
					rfi.setHost(ConnectionController.getHost(viewObject.getSessionId()));

					// split ENTFRM value of the form LIB/FILE(MEMBER)
					String entfrmValue = viewObject.getFieldValue("ENTFRM");
					String objlibValue = entfrmValue.substring(0, entfrmValue.indexOf("/"));
					rfi.setSrclib(objlibValue);
					String srcfilValue = entfrmValue.substring(entfrmValue.indexOf("/") + 1, entfrmValue.indexOf("("));
					rfi.setSrcfil(srcfilValue);
					String srcmbrValue = entfrmValue.substring(entfrmValue.indexOf("(") + 1, entfrmValue.indexOf(")"));
					rfi.setSrcmbr(srcmbrValue);

					rfi.setForEdit(false);
				}

				return false;
			}   // /editorPart

			MdLog.logDebug(LOG, "editor is open: " + editorPart);

			//editor is open, it could be still the wrong object...
			try
			{
				// Fast path: moving the cursor in the already open editor. If the cast or gotoLine
				// fails, the code continues to the reopen attempt below.
				SystemTextEditor ste = (SystemTextEditor) editorPart;
				MdLog.logDebug(LOG, "placeCursorInLPEX - " + ste + " gotoLine: " + lineNumber);
				ste.gotoLine(lineNumber, true);
				return true;
			}
			catch (Exception e)
			{
				MdLog.logError(LOG, "error trying to set linenumber in open editor", e);
			}

			// try to reopen and set again
			MdLog.logDebug(LOG, "try to open again and set");
			String mdreqnValue = IBMHelper.getPropertyFromEditorPart(editorPart, "MDREQN");
			boolean isMember = false;
			boolean isIfs = false;
			// The MEMBER property is checked first, then IFS. An editor with neither is treated as
			// a local file.
			if (IBMHelper.getPropertyFromEditorPart(editorPart, "MEMBER") != null)
			{
				isMember = true;
			}
			else
			{
				if (IBMHelper.getPropertyFromEditorPart(editorPart, "IFS") != null)
				{
					isIfs = true;
				}
			}

			MdLog.logDebug(LOG, "OPEN OBJECT: About to get RemoteInformation with mdreqn: " + mdreqnValue);
			// Reopen happens only when the editor belongs to the same request number as the view
			// object. A null or different MDREQN falls through to return false.
			if (mdreqnValue != null && mdreqnValue.equals(viewObject.getFieldValue("MDREQN")))
			{
				MdLog.logDebug(LOG, "OPEN OBJECT: source open - jump to line " + lineNumber);

				RemoteFileInformation rfi = new RemoteFileInformation();
				rfi.setSessionId(viewObject.getSessionId());
				rfi.setApplication_mdagp(viewObject.getFieldValue("MDAGP"));
				rfi.setLevel_mdlvl(viewObject.getFieldValue("MDLVL"));

				// EDITSRC was stored as String.valueOf(boolean). Boolean.valueOf turns a missing
				// (null) property into false, so such editors are reopened read-only.
				rfi.setForEdit(Boolean.valueOf(IBMHelper.getPropertyFromEditorPart(editorPart, "EDITSRC")));
				if (isMember)
				{
					//MBR
					rfi.setSrctyp("MBR");
					rfi.setMdreqn(mdreqnValue);
					rfi.setHost(ConnectionController.getHost(viewObject.getSessionId()));
					rfi.setSrclib(IBMHelper.getPropertyFromEditorPart(editorPart, "SRCLIB"));
					rfi.setSrcfil(IBMHelper.getPropertyFromEditorPart(editorPart, "SRCFIL"));
					rfi.setSrcmbr(IBMHelper.getPropertyFromEditorPart(editorPart, "SRCMBR"));

					IBMHelper.openMBRFileInRse(rfi, lineNumber);
				}
				else
				{
					if (isIfs)
					{
						//IFS
						rfi.setSrctyp("IFS");
						rfi.setMdreqn(mdreqnValue);
						rfi.setHost(ConnectionController.getHost(viewObject.getSessionId()));
						rfi.setRemoteFileName_filnam(IBMHelper.getPropertyFromEditorPart(editorPart, "MDFILE"));
						rfi.setRemotePathName_pthnam(IBMHelper.getPropertyFromEditorPart(editorPart, "MDPATH"));

						IBMHelper.openIFSFileInRse(rfi, lineNumber);
					}
					else
					{
						//LOCAL
						rfi.setSrctyp("LOCAL");
						rfi.setMdreqn(mdreqnValue);
						rfi.setHost(ConnectionController.getHost(viewObject.getSessionId()));
						rfi.setRemoteFileName_filnam(IBMHelper.getPropertyFromEditorPart(editorPart, "MDFILE"));
						rfi.setRemotePathName_pthnam(IBMHelper.getPropertyFromEditorPart(editorPart, "MDFOLB"));

						IBMHelper.openLocalFileInRse(viewObject, rfi, lineNumber);
					}
				}

				MdLog.logDebug(LOG, "OPEN OBJECT: jumped to: " + lineNumber + " / " + lineNumber + " hopefully.");
				return true;
			}
		}   //placeCursorInLPEX
		catch (Exception e)
		{
			MdLog.logError(LOG, e);
		}
		return false;
	}

	/**
	 * @param connection
	 */
	private static void showLibraries(IBMiConnection connection)
	{
		try
		{
			// Fetches the connection's current library list and writes each entry to the debug
			// log, numbering from 1. Any failure, including an interrupt, is logged only at debug
			// level.
			IQSYSLibrary[] libraries = connection.getLibraryList(new NullProgressMonitor());

			int counter = 1;
			MdLog.logDebug(LOG, "OPEN OBJECT: ===================================================");

			if (libraries != null && libraries.length > 0)
			{
				for (IQSYSLibrary iqsysLibrary : libraries)
				{
					showLibrary(iqsysLibrary, counter);
					counter++;
				}
			}

			MdLog.logDebug(LOG, "OPEN OBJECT: ===================================================");
		}
		catch (SystemMessageException e)
		{
			MdLog.logDebug(LOG, e.getMessage());
		}
		catch (InterruptedException e)
		{
			MdLog.logDebug(LOG, e.getMessage());
		}
		catch (Exception e)
		{
			MdLog.logDebug(LOG, e.getMessage());
		}
	}

	/**
	 * @param iqsysLibrary
	 * @param counter
	 * @throws SystemMessageException
	 * @throws InterruptedException
	 */
	private static void showLibrary(IQSYSLibrary iqsysLibrary, int counter)
			throws SystemMessageException, InterruptedException
	{
		// The entries are appended with no separator between them, so the whole library
		// description becomes one debug line framed by numbered START and END markers.
		StringBuffer sb = new StringBuffer();

		sb.append(">>>=== " + counter + " START - IQSYSLibrary - START " + counter + " ===<<<");
		sb.append("AbsoluteName:  " + iqsysLibrary.getAbsoluteName());
		sb.append("Description:   " + iqsysLibrary.getDescription());
		sb.append("FullName:      " + iqsysLibrary.getFullName());
		sb.append("Library:       " + iqsysLibrary.getLibrary());
		sb.append("Name:          " + iqsysLibrary.getName());
		sb.append("SubType:       " + iqsysLibrary.getSubType());
		sb.append("Type:          " + iqsysLibrary.getType());
		sb.append("exists:        " + iqsysLibrary.exists());
		sb.append("Size:          " + iqsysLibrary.getSize());

		sb.append(">>>=== " + counter + " END - IQSYSLibrary - END " + counter + " ===<<<");

		MdLog.logDebug(LOG, sb.toString());
	}

	/**
	 * Find editor for file in workbench
	 *
	 * @param file
	 *            File to find editor for
	 * @return Editor the file is open in, or null if not found
	 */
	private static IEditorPart findEditor(IFile file)
	{
		// Checks the active page of each workbench window in turn and stops at the first editor
		// showing this file. A null or non-existent file, or no match, gives null.
		IEditorPart part = null;
		if (file != null && file.exists())
		{
			IWorkbenchWindow[] windows = IBMiEditPlugin.getDefault().getWorkbench()
					.getWorkbenchWindows();
			FileEditorInput input = new FileEditorInput(file);
			for (int i = 0; i < windows.length && part == null; i++)
			{
				IWorkbenchPage page = windows[i].getActivePage();
				if (page != null)
					part = page.findEditor(input);
			}
		}
		return part;
	}

	/**
	 * @param tMember
	 */
	private static void show(IQSYSMember tMember)
	{
		// Builds a multi-line debug dump of the member's name, names, type and subtype.
		StringBuffer sb = new StringBuffer();
		sb.append("OPEN OBJECT: ==> IQSYSMember info <==");
		sb.append("\n");
		sb.append("name        : " + ((QSYSRemoteSourceMember) tMember).getName());
		sb.append("\n");
		sb.append("absoluteName: " + tMember.getAbsoluteName());
		sb.append("\n");
		sb.append("fullName    : " + tMember.getFullName());
		sb.append("\n");
		sb.append("type        : " + tMember.getType());
		sb.append("\n");
		sb.append("subtype     : " + tMember.getSubType());
		sb.append("\n");
		sb.append("OPEN OBJECT: ==> IQSYSMember info <==");
		MdLog.logDebug(LOG, sb.toString());
	}

	/**
	 * attach content proposals to text
	 *
	 */
	public static void attachProposals(Text text, String fieldId)
	{
		// Only the "host" and "userId" fields get proposals. Each RSE connection contributes its
		// host name, with the connection attached as the instance, or its user ID.
		if (fieldId.equals("host") || fieldId.equals("userId"))
		{
			ProposalData proposalData = new ProposalData();
			IBMiConnection[] ibmIConnections = getConnections();
			List<CAProposal> proposalList = new ArrayList<CAProposal>();
			CAProposal caproposal = null;
			for (IBMiConnection ibmIConnection : ibmIConnections)
			{
				caproposal = null;
				//caproposal to insert
				if (fieldId.equals("host"))
				{
					caproposal = new CAProposal(ibmIConnection.getHostName());
					caproposal.setInstance(ibmIConnection);
				}
				else if (fieldId.equals("userId"))
				{
					caproposal = new CAProposal(ibmIConnection.getUserID());
				}

				if (caproposal != null)
				{
					proposalList.add(caproposal);
				}
			}

			proposalData.setProposals(proposalList.toArray(new CAProposal[0]));

			// The proposals are stored in the widget's data under "contentProposals", where
			// whatever shows proposals for this text field is expected to find them.
			text.setData("contentProposals", proposalData);
		}
	}

	/**
	 * setup debug point
	 *
	 * @param currentSelectedObject
	 */
	public static void setDebugEntryPoint(IModel currentSelectedObject)
	{
		// A new PhantomServicePointManager is created per call, so no state is shared between
		// calls through this class.
		PhantomServicePointManager phantonServicePointManager = new PhantomServicePointManager();
		phantonServicePointManager.setDebugEntryPoint(currentSelectedObject);
	}

	/**
	 * @param currentSelectedObject
	 * @return debugpoint already exist
	 */
	public static boolean debugPointAlreadyExists(IModel currentSelectedObject)
	{
		try
		{
			PhantomServicePointManager phantonServicePointManager = new PhantomServicePointManager();
			// Any exception from the manager is logged and reported as false, meaning no debug
			// point.
			return phantonServicePointManager.debugPointAlreadyExists(currentSelectedObject);
		}
		catch (Exception e)
		{
			MdLog.logError(LOG, e);
		}
		return false;
	}

	/**
	 * get IBMi Connections (IBM methods)
	 *
	 * @return the connections, or null if none could be read
	 */
	public static IBMiConnection[] getConnections()
	{
		MdLog.logInfo(LOG, "IBMiConnections: getConnections all");
		try
		{
			// Returns null rather than an empty array when the connections cannot be read.
			// Failures while logging connection details are ignored, and the array is still
			// returned.
			IBMiConnection[] connections = IBMiConnection.getConnections();
			if (connections != null)
			{
				try
				{
					for (IBMiConnection connection : connections)
					{
						MdLog.logInfo("IBMiConnection: Connection name    : "
								+ connection.getConnectionName());
						MdLog.logInfo("IBMiConnection: Host name          : "
								+ connection.getHostName());
						MdLog.logInfo("IBMiConnection: UserId name        : "
								+ connection.getUserID());
						MdLog.logInfo("IBMiConnection: Profile name       : "
								+ connection.getProfileName());
					}
				}
				catch (Exception e)
				{
					//do nothing here
				}
				return connections;
			}
		}
		catch (Exception e)
		{
			MdLog.logError(LOG, e);
		}

		MdLog.logInfo("IBMiConnections: no connections found");
		return null;
	}

	public static boolean hasIBMiConnections()
	{
		IBMiConnection[] connections = getConnections();
		// True only for a non-null, non-empty result from getConnections.
		if (connections != null && connections.length > 0)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * @param list
	 * @return the list with a repository added for each IBMi connection
	 */
	public static List<Repository> createRepositoriesFromIBMiConnections(List<Repository> list)
	{
		// Appends one Repository per connection to the caller's list and returns that same list.
		// The connection name becomes the nickname. When no connections exist, the list comes back
		// unchanged.
		IBMiConnection[] ibmIConnections = getConnections();
		if (ibmIConnections != null && ibmIConnections.length > 0)
		{
			Repository repository = null;

			for (IBMiConnection ibMiConnection : ibmIConnections)
			{
				repository = new Repository(true);
				repository.setHost(ibMiConnection.getHostName());
				repository.setUserId(ibMiConnection.getUserID());
				repository.setNickname(ibMiConnection.getConnectionName());

				list.add(repository);
			}
			return list;
		}

		return list;
	}

	/**
	 * @param g_invisibleRoot
	 * @return a repository for each IBMi connection
	 */
	public static List<Repository> getRseRepositoryList(ITreeObject g_invisibleRoot)
	{
		// Unlike createRepositoriesFromIBMiConnections, this fills a new list. It also records SSL
		// use as the string "true" or "false", plus the ASP group name.
		List<Repository> rseRepositoryList = new ArrayList<Repository>();

		IBMiConnection[] ibmIConnections = getConnections();
		if (ibmIConnections != null && ibmIConnections.length > 0)
		{
			Repository repository = null;

			for (IBMiConnection ibMiConnection : ibmIConnections)
			{
				repository = new Repository(true);

				repository.setNickname(ibMiConnection.getConnectionName());
				repository.setHost(ibMiConnection.getHostName());
				repository.setUserId(ibMiConnection.getUserID());

				repository.setSecureConnection(String.valueOf((ibMiConnection.getConnectorService()
						.isUsingSSL())));
				repository.setAspGroup(ibMiConnection.getAuxiliaryStoragePoolName());

				//check correct environment
				if (repository.equalsOne(g_invisibleRoot))
				{
					repository.getFieldsField("RSE_CONNECTION").setEditable("true");

					String environments = repository
							.getEnvironmentsFor(g_invisibleRoot);
					if (environments != null)
					{
						repository.putField(new Field("message", "Message", environments,
								"false", "true", "A", environments.length()));
					}
				}
				else
				{
					repository.getFieldsField("RSE_CONNECTION").setEditable("true");
				}

				rseRepositoryList.add(repository);
			}
			return rseRepositoryList;
		}

		return rseRepositoryList;
	}

	/**
	 * get AS400Toolbox ibm connection through use of ibm utilities
	 *
	 * @param host
	 * @return the toolbox object, or null
	 */
	public static AS400 getAS400Toolbox(String host)
	{
		// getConnection is called with connect set to true, so the isConnected check below only
		// acts if the connection has dropped in between. Any failure is logged and null is
		// returned.
		IBMiConnection ibmIConnection = IBMHelper.getConnection(host, true);
		if (ibmIConnection != null)
		{
			//make sure connection is up
			try
			{
				if (!ibmIConnection.isConnected())
				{
					MdLog.logDebug(LOG, "IBMIConnection not connected -> connect now!");
					ibmIConnection.connect();
				}

				MdLog.logDebug(LOG, "Get the AS400ToolboxObject now!");
				// Requests the connection's AS400 toolbox object with true. The returned object is
				// handed straight to the caller.
				AS400 as400ToolboxObject = ibmIConnection.getAS400ToolboxObject(true);

				MdLog.logDebug(LOG, "Got AS400ToolboxObject: " + as400ToolboxObject);
				return as400ToolboxObject;
			}
			catch (Exception e)
			{
				MdLog.logError(e);
			}
		}
		return null;
	}

}
