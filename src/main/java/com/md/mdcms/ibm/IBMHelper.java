/*
 * Opens IBM i source members, IFS files and local files in Remote System Explorer editors, always
 * going through the RSE connection whose host name matches the request. placeCursorInLPEX is the
 * main entry point. With no editor open, it fills a RemoteFileInformation from the selected
 * model's fields and sends it to openLocalFileInRse, openIFSFileInRse or openMBRFileInRse. With an
 * editor already open, it jumps to the line, and if that fails it reopens the source from the part
 * properties the open methods stored on the editor. Before editing a member, a library-list
 * command runs once per application/level key, cached per repository nickname in
 * ConnectionController. The other methods turn the RSE connections into Repository entries and
 * content proposals, pass debug entry points to PhantomServicePointManager and hand out an AS400
 * toolbox object.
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
import com.md.mdcms.MdUtil;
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
import org.eclipse.rse.files.ui.resources.SystemEditableRemoteFile;
import org.eclipse.rse.services.clientserver.messages.SystemMessageException;
import org.eclipse.rse.subsystems.files.core.subsystems.IRemoteFile;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.part.FileEditorInput;

/**
 * Every method is static and the only field is the logger, so callers use the class without
 * creating an instance. Shared state lives in ConnectionController's library-list map and in the
 * part properties set on opened editors.
 */
public class IBMHelper implements IBMHelperInterface, MdConstants {
    private static Logger LOG = LogManager.getLogger(IBMHelper.class);

    // ----------------------- open RSE Edit Member or source from remoteFileInformation
    public static boolean openMBRFileInRse(RemoteFileInformation remoteFileInformation) throws UserException {
        return openMBRFileInRse(remoteFileInformation, 0);
    }

    /**
     * The steps run in a fixed order: find and connect the connection, set the library list (edits
     * only), look up the member, wrap it as an editable member, open it for edit or read-only
     * view, then open the outline view. It returns false for a missing connection, a null member,
     * or when the user answers yes in the failure question. If the user answers no, control falls
     * through and true is returned.
     */
    private static boolean openMBRFileInRse(RemoteFileInformation remoteFileInformation, int lineNumber) throws UserException {
        MdLog.logDebug(LOG, "OPEN OBJECT: MBR - RSE");
        MdLog.logDebug(LOG, "OPEN OBJECT: remoteFileInformation START");
        MdLog.logDebug(LOG, remoteFileInformation.toString());
        MdLog.logDebug(LOG, "OPEN OBJECT: RemoteFileInformation END");

        try {

            // ------------------------- GET IBMi connection --------------------------
            try {

                MdLog.logDebug(LOG, "OPEN OBJECT: get IBMiConnection with host: " + remoteFileInformation.getHost());
                // Passing true makes getConnection connect a matching but disconnected connection
                // before returning it.
                IBMiConnection connection = getConnection(remoteFileInformation.getHost(), true);

                // A null result means no RSE connection has a host name equal, ignoring case, to
                // the requested host.
                if (connection == null) {
                    MessageDialog.openInformation(Display.getCurrent().getActiveShell(), "No IBMiConnection found for host: " + remoteFileInformation.getHost(),
                            Resource.getMessageResourceString(MessageCode.NO_IBMICONN_FOUND, remoteFileInformation.getHost()));
                    return false;
                }

                // The library list is only loaded for editing, so read-only views never run the
                // remote command.
                if (remoteFileInformation.isForEdit()) {
                    // ----------------------- Add library to library list. Only for editable objects -----------------
                    MdLog.logDebug(LOG, "OPEN OBJECT: fileInformation.isForEdit() -> addToLibraryList is called!");
                    addToLibraryList(connection, remoteFileInformation);
                }

                try {
                    MdLog.logDebug(LOG, "OPEN OBJECT: trying to create IQSYSMember");
                    // ---------------------- Get IQSYSMember --------------------------------
                    MdLog.logDebug(LOG, "Connection: " + connection.isConnected() + "");
                    // The member is addressed by library, source file and member name taken from
                    // the request. Any exception here or below lands in the question dialog
                    // further down.
                    IQSYSMember tMember = connection.getMember(remoteFileInformation.getSrclib(), remoteFileInformation.getSrcfil(), remoteFileInformation.getSrcmbr(), null);
                    if (tMember != null) {
                        MdLog.logDebug(LOG, "OPEN OBJECT: IQSYSMember created");
                        // show only writes member details to the debug log and does not change the
                        // member.
                        show(tMember);
                        // ---------------------- Get QSYSEditableRemoteSourceFileMember with IQSYSMember
                        // --------------------------------
                        QSYSEditableRemoteSourceFileMember tEditableMember = openEditorOnTMember(tMember);

                        // ------------------- Open QSysEditableRemoteSourceFileMember for edit --------------------------
                        if (remoteFileInformation.isForEdit()) {
                            openTEditableMemberForEdit(tEditableMember, remoteFileInformation, lineNumber);
                        } else {
                            // ----------------------- Open QSysEditableRemoteSourceFileMember for view
                            // ---------------------------
                            tEditableMember.setReadOnly(true);
                            openTEditableMemberForView(tEditableMember, remoteFileInformation, lineNumber);
                        }

                        // ---------------- open the outline view for jumpting to marker for error or
                        // somethingelse ---------------
                        openOutlineView();

                    } else {
                        MdLog.logDebug(LOG, "OPEN OBJECT: tMember is null");
                        return false;
                    }
                } catch (Exception e) {
                    // openQuestion returns true for yes, which ends with false. A no answer skips
                    // the return, so the method reports success even though the editor failed to
                    // open.
                    if (MessageDialog.openQuestion(Display.getCurrent().getActiveShell(), e.getLocalizedMessage(), Resource
                            .getMessageResourceString(MessageCode.OPEN_RSE_EDITOR_FAILED, remoteFileInformation.getSrctyp(), remoteFileInformation.getSrclib(), remoteFileInformation
                                    .getSrcfil(), remoteFileInformation.getSrcmbr()) + e.getLocalizedMessage()))
                        return false;
                }
            } catch (Exception e) {
                // Exceptions raised outside the member block, such as from the first dialog, are
                // reported with the same no-connection message as a null connection.
                MessageDialog.openInformation(Display.getCurrent().getActiveShell(), "No IBMiConnection found for host: " + remoteFileInformation.getHost(), Resource
                        .getMessageResourceString(MessageCode.NO_IBMICONN_FOUND, remoteFileInformation.getHost()));
                return false;
            }
        } catch (Exception e) {
            // Catches anything thrown by the dialog calls themselves, so no exception leaves the
            // method despite its throws clause.
            MdLog.logError(LOG, e);
            return false;
        }
        return true;
    }

    // open outline view
    private static void openOutlineView() {
        // Defaults to true, so the outline view still opens if reading the preference store
        // throws.
        boolean openOutlineView = true;
        try {
            IPreferenceStore store = MdPlugin.getDefault().getPreferenceStore();
            // IPreferenceStore.getBoolean returns the store's default for the key, which is false
            // unless a default was registered.
            openOutlineView = store.getBoolean("outlineView");
        } catch (Exception e) {
            MdLog.logError(LOG, e);
        }
        if (openOutlineView) {
            MdLog.logDebug(LOG, "OPEN OBJECT: open outline view");
            try {
                // asyncExec queues the view opening on the UI thread, so it runs after the current
                // event (and the editor opening) has finished.
                Display.getDefault().asyncExec(new Runnable() {
                    @Override
                    public void run() {
                        ViewController.openView("org.eclipse.ui.views.ContentOutline", null);
                    }
                });
            } catch (Exception e) {
                MdLog.logError(LOG, e);
            }
        }
    }

    /**
     * Up to three opening attempts are made in turn, each tried only while getEditor still returns
     * null: open with a progress monitor, then openEditor, then an asynchronous open with a shell.
     * After that, the editor is tagged with part properties that placeCursorInLPEX later reads to
     * reopen the source, and the command log view is closed. Every exception is logged and
     * swallowed.
     */
    private static void openTEditableMemberForEdit(final QSYSEditableRemoteSourceFileMember tEditableMember, final RemoteFileInformation fileInformation, final int lineNumber) {
        MdLog.logDebug(LOG, "OPEN OBJECT: openTEditableMemberForEdit: " + tEditableMember);
        try {
            SystemTextEditor ste = null;
            // A named editor id is used only when one is given and specialLPEXEditorTest does not
            // force the member's own editor choice. For example, extension "RPGLE" takes the else
            // branch even when an editor id is set.
            if (fileInformation.getDefaultEditorId() != null && !specialLPEXEditorTest(fileInformation.getExtension())) {
                MdLog.logDebug(LOG, "OPEN OBJECT: openTEditableMemberForEdit - 2-1");
                tEditableMember.open(fileInformation.getDefaultEditorId(), fileInformation.isReadonly(), lineNumber, new NullProgressMonitor());
                ste = tEditableMember.getEditor();
                if (ste == null) {
                    MdLog.logDebug(LOG, "tEditableMember.getEditor() is null, try to openEditor");
                    MdLog.logDebug(LOG, "OPEN OBJECT: openTEditableMemberForEdit - 2-2");
                    tEditableMember.openEditor(fileInformation.getDefaultEditorId(), fileInformation.isReadonly(), lineNumber);
                }
                ste = tEditableMember.getEditor();
                if (ste == null) {
                    MdLog.logDebug(LOG, "tEditableMember.getEditor() is null, try to open with shell");
                    MdLog.logDebug(LOG, "OPEN OBJECT: openTEditableMemberForEdit - 2-3");
                    // The last attempt is queued with asyncExec, so the getEditor call below may
                    // run before it and see no editor. In that case no part properties are set.
                    Display.getDefault().asyncExec(new Runnable() {
                        @Override
                        public void run() {
                            tEditableMember.open(MdUtil.getShellWithLocation(), fileInformation.isReadonly(), lineNumber, fileInformation.getDefaultEditorId());
                        }
                    });
                }
            } else {
                MdLog.logDebug(LOG, "OPEN OBJECT: openTEditableMemberForEdit - 1-1");
                tEditableMember.open(fileInformation.isReadonly(), lineNumber, new NullProgressMonitor());
                ste = tEditableMember.getEditor();
                if (ste == null) {
                    MdLog.logDebug(LOG, "tEditableMember.getEditor() is null, try to openEditor");
                    MdLog.logDebug(LOG, "OPEN OBJECT: openTEditableMemberForEdit - 1-2");
                    // openEditor(int) takes no read-only argument, so the flag is set on the
                    // member first.
                    tEditableMember.setReadOnly(fileInformation.isReadonly());
                    tEditableMember.openEditor(lineNumber);
                    ste = tEditableMember.getEditor();
                    if (ste == null) {
                        MdLog.logDebug(LOG, "tEditableMember.getEditor() is null, try to open with shell");
                        MdLog.logDebug(LOG, "OPEN OBJECT: openTEditableMemberForEdit - 1-3");
                        Display.getDefault().asyncExec(new Runnable() {
                            @Override
                            public void run() {
                                tEditableMember.open(MdUtil.getShellWithLocation(), fileInformation.isReadonly(), lineNumber);
                            }
                        });
                    }
                }
            }
            MdLog.logDebug(LOG, "OPEN OBJECT: openTEditableMemberForEdit - 10");
            // Re-read after all attempts, because any one of the branches above may have been the
            // one that produced the editor.
            ste = tEditableMember.getEditor();
            if (ste != null) {
                // These keys are read back by getPropertyFromEditorPart in placeCursorInLPEX.
                // MEMBER marks the member kind, and EDITSRC holds "true" or "false" for
                // Boolean.valueOf to parse.
                ste.setPartProperty("MEMBER", "true");
                ste.setPartProperty("MDREQN", fileInformation.getMdreqn());
                ste.setPartProperty("SRCLIB", fileInformation.getSrclib());
                ste.setPartProperty("SRCFIL", fileInformation.getSrcfil());
                ste.setPartProperty("SRCMBR", fileInformation.getSrcmbr());
                ste.setPartProperty("EDITSRC", String.valueOf(fileInformation.isForEdit()));
                // The line number is applied again on the editor, even though it was also passed
                // to the open calls.
                ste.gotoLine(lineNumber, true);
            } else {
                MdLog.logDebug(LOG, "tEditableMember.getEditor() is null");
            }
            // ------------------- close view command log -------------------------
            try {
                // Closing the command log is best effort; a failure is only logged at debug level.
                ViewController.closeViews("com.ibm.etools.iseries.rse.ui.view.cmdlog");
            } catch (Exception e) {
                MdLog.logDebug(LOG, e.getMessage());
            }

        } catch (Exception e) {
            MdLog.logError(LOG, e);
        }
    }

    /**
     * View mode always opens read-only with a single attempt and sets no part properties. If a
     * later jump fails, placeCursorInLPEX finds no MDREQN on this editor and returns false instead
     * of reopening.
     */
    private static void openTEditableMemberForView(final QSYSEditableRemoteSourceFileMember tEditableMember, final RemoteFileInformation fileInformation, final int lineNumber) {
        MdLog.logDebug(LOG, "OPEN OBJECT: openTEditableMemberForView");
        try {

            if (fileInformation.getDefaultEditorId() != null && !specialLPEXEditorTest(fileInformation.getExtension())) {
                tEditableMember.open(fileInformation.getDefaultEditorId(), true, lineNumber, new NullProgressMonitor());
            } else
                tEditableMember.open(true, lineNumber, new NullProgressMonitor());
            SystemTextEditor ste = tEditableMember.getEditor();
            // If no editor was created, ste is null and the resulting NullPointerException is
            // caught and logged.
            ste.gotoLine(lineNumber, true);
        } catch (Exception e) {
            MdLog.logError(LOG, e);
        }
    }

    /**
     * Returns true when the editor id from the request should be bypassed in favour of the
     * member's own open. The extension is upper-cased first, and the SQL check comes before the
     * RPG check. So "sqlrpgle" becomes "SQLRPGLE" and depends only on the
     * useFileAssociationPrefsForSQL preference. "rpgle" gives true, "CBLLE" gives true, "CLLE" and
     * null give false.
     */
    private static boolean specialLPEXEditorTest(String extension) {
        if (extension != null) {
            extension = extension.toUpperCase();
            if (extension.startsWith("SQL")) {
                if (MdPlugin.getDefault().getPreferenceStore().getBoolean("useFileAssociationPrefsForSQL")) {
                    return false;
                }
                return true;
            } else if (extension.contains("RPG") || extension.contains("CBL")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns null instead of throwing when the editable wrapper cannot be built, leaving the
     * caller to fail on first use.
     */
    private static QSYSEditableRemoteSourceFileMember openEditorOnTMember(IQSYSMember tMember) {
        QSYSEditableRemoteSourceFileMember tEditableMember = null;
        try {
            MdLog.logDebug(LOG, "OPEN OBJECT: create QSYSEditableRemoteSourceFileMember with IQSYSMember");
            tEditableMember = new QSYSEditableRemoteSourceFileMember(tMember);
            MdLog.logDebug(LOG, "OPEN OBJECT: QSYSEditableRemoteSourceFileMember created: " + tEditableMember);
        } catch (Exception e) {
            MdLog.logError(LOG, e);
        }
        return tEditableMember;
    }

    // ----------------------------------------------------------------------------------
    // ----------------- addToLibraryList -----------------------------
    // ----------------------------------------------------------------------------------

    private static void addToLibraryList(IBMiConnection connection, RemoteFileInformation fileInformation) {
        MdLog.logDebug(LOG, "OPEN OBJECT: addToLibraryList entered");
        try {
            boolean logDebugBefore = MdPlugin.LOG_DEBUG;

            String mdagp = fileInformation.getApplication_mdagp();
            String mdlvl = fileInformation.getLevel_mdlvl();

            String agplvlKeyNew = mdagp + mdlvl;
            MdLog.logDebug(LOG, "OPEN OBJECT: agplvlKeyNew: " + agplvlKeyNew);

            // ------------------ get repository to work on -------------------------------
            String nickname = ConnectionController.getRepository(fileInformation.getSessionId()).getNickname();

            // The map returned by ConnectionController is shared across calls and keyed by
            // repository nickname, not by host.
            String agplvlKey = ConnectionController.getLastAddedLibraryListForHost().get(nickname);
            if (agplvlKey == null || !agplvlKey.equals(agplvlKeyNew)) {
                MdLog.logDebug(LOG, "OPEN OBJECT: agplvlKey is null || !agplvlKey.equals(agplvlKeyNew)");
                // ------------------- add library list to connection ---------------------

                String environment = ConnectionController.getRepository(fileInformation.getSessionId()).getEnvironment();
                String mdreqn = fileInformation.getMdreqn();

                MdLog.logDebug(LOG, "OPEN OBJECT: create command to load library list");
                // The environment is used twice: it completes the library that qualifies MDSETLIBL
                // and is passed as ENV. For environment "PRD" and request "1234", the parameters
                // read REQN(1234) ENV(PRD).
                String command = "MDCMS" + environment + "/MDSETLIBL REQN(" + mdreqn + ") ENV(" + environment + ")";

                MdLog.logInfo(LOG, "OPEN OBJECT: connection.runCommand(" + command + ")");

                try {
                    // A failing command is logged at info level only, leaving the cached key
                    // unchanged.
                    connection.runCommand(command);

                    boolean logDebugAfter = MdPlugin.LOG_DEBUG;

                    // remember the key so the library list is not loaded again for this nickname
                    ConnectionController.getLastAddedLibraryListForHost().put(nickname, agplvlKeyNew);
                    MdLog.logDebug(LOG, "OPEN OBJECT: Key: " + agplvlKeyNew + " added to: getAddedLibrariesToIBMiConnectionList for nickname: " + nickname);
                    boolean logDebugEnd = MdPlugin.LOG_DEBUG;
                } catch (Exception e) {
                    MdLog.logInfo(LOG, e);
                }
            } // end not already added

        } catch (Exception e) {
            MdLog.logError(LOG, e);
        }
        MdLog.logDebug(LOG, "OPEN OBJECT: addToLibraryList exit");
    }

    /**
     * Looks up the IFS subsystem of the matching connection and resolves the remote file from path
     * plus name. It opens the file synchronously on the UI thread, moves to the line, tags the
     * editor with IFS part properties and may open the outline. A UserException built inside is
     * rethrown by the middle handler and then caught by the outermost one, which logs it and
     * returns false. With no matching connection, nothing is opened and true is returned.
     */
    public static boolean openIFSFileInRse(RemoteFileInformation remoteFileInformation, int lineNumber) throws UserException {
        MdLog.logInfo(LOG, "OPEN OBJECT: IFS - RSE - remoteFileInformation START");
        MdLog.logInfo(LOG, remoteFileInformation.toString());
        MdLog.logInfo(LOG, "OPEN OBJECT: IFS - RSE - remoteFileInformation END");

        try {
            try {
                // ------------------------- GET IBMi connection --------------------------
                IBMiConnection connection = getConnection(remoteFileInformation.getHost(), true);

                if (connection != null) {
                    try {
                        // The subsystem is fetched by its configuration id and cast. A missing
                        // subsystem makes the next call throw, which is reported as an IFS file
                        // problem.
                        IFSFileServiceSubSystem subsystem = (IFSFileServiceSubSystem) (connection.getSubSystemByClass("com.ibm.etools.iseries.subsystems.ifs.files.ifs"));

                        // Path and file name are joined with a single slash, e.g. "/home/src" and
                        // "a.txt" give "/home/src/a.txt". A path that already ends in "/" gives a
                        // double slash.
                        IRemoteFile remoteFile = subsystem.getRemoteFileObject(remoteFileInformation.getRemotePathName_pthnam() + "/" + remoteFileInformation.getRemoteFileName_filnam(),
                                new NullProgressMonitor());
                        final SystemEditableRemoteFile editFile = new SystemEditableRemoteFile(remoteFile);
                        IFile localResource = editFile.getLocalResource();
                        // The editor found here is only logged; opening goes ahead whether or not
                        // one exists.
                        IEditorPart editorPart = findEditor(localResource);
                        MdLog.logDebug(LOG, "OPEN OBJECT: " + (editorPart == null ? null : editorPart.toString()));
                        // syncExec blocks until the open has run on the UI thread, so getEditor
                        // just below can see the new editor.
                        Display.getDefault().syncExec(new Runnable() {
                            @Override
                            public void run() {

                                boolean readOnly = !remoteFileInformation.isForEdit();
                                editFile.open(Display.getDefault().getActiveShell(), readOnly);
                            }
                        });

                        IEditorPart editor = editFile.getEditor();
                        // The cast throws ClassCastException for editors that are not
                        // SystemTextEditor, and that is reported as an IFS file problem.
                        SystemTextEditor ste = (SystemTextEditor) editor;
                        // Only positive line numbers move the cursor, so 0 leaves the editor at
                        // its opening position.
                        if (lineNumber > 0) {
                            ste.gotoLine(lineNumber);
                        }

                        // IFS marks the editor kind for placeCursorInLPEX, which checks MEMBER
                        // first and then IFS. MDPATH and MDFILE let it rebuild the request.
                        ste.setPartProperty("IFS", "true");
                        ste.setPartProperty("MDREQN", remoteFileInformation.getMdreqn());
                        ste.setPartProperty("MDPATH", remoteFileInformation.getRemotePathName_pthnam());
                        ste.setPartProperty("MDFILE", remoteFileInformation.getRemoteFileName_filnam());
                        ste.setPartProperty("EDITSRC", String.valueOf(remoteFileInformation.isForEdit()));

                        MdLog.logDebug(LOG, "OPEN OBJECT: editor: " + editor);

                        // -------- open outline view
                        boolean openOutlineView = true;
                        try {
                            IPreferenceStore store = MdPlugin.getDefault().getPreferenceStore();
                            openOutlineView = store.getBoolean("outlineView");
                        } catch (Exception e) {
                            MdLog.logError(LOG, e);
                        }
                        if (openOutlineView) {
                            MdLog.logDebug(LOG, "OPEN OBJECT: try to open outline view");
                            try {
                                Display.getDefault().asyncExec(new Runnable() {
                                    @Override
                                    public void run() {
                                        ViewController.openView("org.eclipse.ui.views.ContentOutline", null);
                                    }
                                });
                            } catch (Exception e) {
                                MdLog.logError(LOG, e);
                            }
                        }
                    } catch (Exception e) {
                        MdLog.logError(LOG, e);
                        throw new UserException(Resource.getUserExceptionString(UserException.IFS_FILE_GET_PROBLEM_IN_RSE, remoteFileInformation.getRemotePathName_pthnam(),
                                remoteFileInformation.getRemoteFileName_filnam(), e.getMessage()));
                    }

                }
            } catch (Exception e) {
                if (e instanceof UserException) {
                    throw (UserException) e;
                }
                throw new UserException(Resource.getUserExceptionString(UserException.NO_IBMICONN_FOUND, remoteFileInformation.getHost(), e.getMessage()));
            }
        } catch (Exception e) {
            MdLog.logError(LOG, e);
            return false;
        }
        return true;
    }

    /**
     * Although the file is local, a matching IBM i connection is still required; without one
     * nothing opens and true is returned. The local file is derived from the model's MDFSLB,
     * MDSRCN and MDOBJA fields. FileSourceController opens it for edit or view, and the editor is
     * then tagged like the IFS case but with LOCAL. Any failure is converted to a UserException
     * that the outermost handler logs, ending with false.
     */
    public static boolean openLocalFileInRse(IModel viewObject, RemoteFileInformation remoteFileInformation, int lineNumber) throws UserException {
        MdLog.logInfo(LOG, "OPEN OBJECT: LOCAL - RSE - fileInformation START");
        MdLog.logInfo(LOG, remoteFileInformation.toString());
        MdLog.logInfo(LOG, "OPEN OBJECT: LOCAL - RSE - fileInformation END");

        try {
            try {
                // ------------------------- GET IBMi connection --------------------------
                IBMiConnection connection = getConnection(remoteFileInformation.getHost(), true);

                if (connection != null) {
                    try {
                        // ---------------------------------------------------------------

                        IEditorPart editorPart = null;

                        // The three field names tell MdFileUtil which model values make up the
                        // local path.
                        File localFileToOpen = MdFileUtil.getLocalFileToOpen(viewObject, "MDFSLB", "MDSRCN", "MDOBJA");
                        if (remoteFileInformation.isForEdit()) {
                            // ------------- open editor ------------------
                            MdLog.logDebug(LOG, "OPEN OBJECT: file is local - openLocalFileProgrammaticaly");
                            editorPart = new FileSourceController().openLocalFileProgrammaticaly(localFileToOpen);

                        } else {
                            // ------------- open view ------------------
                            MdLog.logDebug(LOG, "OPEN OBJECT: file is local - openLocalFileProgrammaticalyView");
                            editorPart = new FileSourceController().openLocalFileProgrammaticalyView(localFileToOpen);
                        }

                        // ---------------------- place cursor -------------------

                        MdLog.logDebug(LOG, "OPEN OBJECT: " + (editorPart == null ? null : editorPart.toString()));
                        // A null or non-SystemTextEditor result throws here and is reported as a
                        // file problem.
                        SystemTextEditor ste = (SystemTextEditor) editorPart;
                        if (lineNumber > 0) {
                            ste.gotoLine(lineNumber);
                        }

                        // LOCAL is informational: placeCursorInLPEX treats any editor with neither
                        // MEMBER nor IFS as local.
                        ste.setPartProperty("LOCAL", "true");
                        ste.setPartProperty("MDREQN", remoteFileInformation.getMdreqn());
                        ste.setPartProperty("MDPATH", remoteFileInformation.getRemotePathName_pthnam());
                        ste.setPartProperty("MDFILE", remoteFileInformation.getRemoteFileName_filnam());
                        ste.setPartProperty("EDITSRC", String.valueOf(remoteFileInformation.isForEdit()));
                        MdLog.logDebug(LOG, "OPEN OBJECT: editor: " + editorPart);

                        // -------- open outline view
                        boolean openOutlineView = true;
                        try {
                            IPreferenceStore store = MdPlugin.getDefault().getPreferenceStore();
                            openOutlineView = store.getBoolean("outlineView");
                        } catch (Exception e) {
                            MdLog.logError(LOG, e);
                        }
                        if (openOutlineView) {
                            MdLog.logDebug(LOG, "OPEN OBJECT: try to open outline view");
                            try {
                                Display.getDefault().asyncExec(new Runnable() {
                                    @Override
                                    public void run() {
                                        ViewController.openView("org.eclipse.ui.views.ContentOutline", null);
                                    }
                                });
                            } catch (Exception e) {
                                MdLog.logError(LOG, e);
                            }
                        }
                    } catch (Exception e) {
                        MdLog.logError(LOG, e);
                        throw new UserException(Resource.getUserExceptionString(UserException.IFS_FILE_GET_PROBLEM_IN_RSE, remoteFileInformation.getRemotePathName_pthnam(),
                                remoteFileInformation.getRemoteFileName_filnam(), e.getMessage()));
                    }
                }
            } catch (Exception e) {
                if (e instanceof UserException) {
                    throw (UserException) e;
                }
                throw new UserException(Resource.getUserExceptionString(UserException.NO_IBMICONN_FOUND, remoteFileInformation.getHost(), e.getMessage()));
            }
        } catch (Exception e) {
            MdLog.logError(LOG, e);
            return false;
        }
        return true;
    }

    public static boolean doWorkInRSEModeHasIBMConnection(Integer sessionId) {
        // The session's host is upper-cased here, and getConnection also compares ignoring case,
        // so case never decides the match.
        String hostOfObject = ConnectionController.getHost(sessionId).toUpperCase();
        return checkIBMiConnection(hostOfObject);
    }

    /**
     * getConnection is called with false, so this check never opens a connection. It only tests
     * whether a host match exists.
     */
    public static boolean checkIBMiConnection(String hostOfObject) {
        MdLog.logInfo(LOG, "OPEN OBJECT: checkIBMiConnection: " + hostOfObject);
        try {
            if (getConnection(hostOfObject, false) == null) {
                return false;
            } else {
                return true;
            }
        } catch (Exception e) {
            MdLog.logError(LOG, e);
        }
        return false;
    }

    /**
     * Scans all RSE connections in order and returns the first whose host name equals the given
     * host, ignoring case, so later duplicates are never reached. With connect true, a
     * disconnected match is connected first. Host must not be null: toUpperCase runs outside the
     * try and would throw to the caller.
     */
    public static IBMiConnection getConnection(String host, boolean connect) {
        MdLog.logInfo(LOG, "OPEN OBJECT: getConnection: " + host);
        String hostOfObject = host.toUpperCase();
        try {
            IBMiConnection[] connections = IBMiConnection.getConnections();
            for (int i = 0; i < connections.length; i++) {
                MdLog.logInfo("OPEN OBJECT: Connection name: " + connections[i].getConnectionName());
                MdLog.logInfo("OPEN OBJECT: Host name      : " + connections[i].getHostName());
                MdLog.logInfo("OPEN OBJECT: Profile name   : " + connections[i].getProfileName());

                if (hostOfObject.equalsIgnoreCase(connections[i].getHostName())) {
                    IBMiConnection connection = connections[i];

                    if (connect) {
                        if (!connection.isConnected()) {
                            connection.connect();
                            MdLog.logDebug(LOG, "IbmIConnection not connected -> connect!");
                            // give the connection time to get ready
                            Thread.sleep(500);
                        }
                    }
                    return connections[i];
                }
            }
        } catch (Exception e) {
            MdLog.logError(LOG, e);
        }
        // Reached when no connection matched or the lookup threw; both cases return null.
        MdLog.logError(LOG, "OPEN OBJECT: No IBMiConnection found for hostName: " + host + ". Please check connection name in Remote System Explorer. Must be the same.", null);
        return null;
    }

    /**
     * Accepts only editors whose class is exactly SystemTextEditor, so subclasses are rejected.
     * Reading the LPEX view's text proves the editor is fully open; any exception, including a
     * null editorPart, gives false.
     */
    public static boolean isSystemTextEditor(IEditorPart editorPart) {
        try {
            if (!editorPart.getClass().getName().equals(SystemTextEditor.class.getName()))
                return false;
            SystemTextEditor ste = (SystemTextEditor) editorPart;

            // test to open the lpex complete open
            LpexView lpexView = ste.getLpexView();
            MdLog.logDebug(LOG, lpexView.text());
            return true;
        } catch (Exception e) {
            MdLog.logDebug(LOG, "OPEN OBJECT: No LPEX editor available");
            return false;
        }
    }

    public static String getPropertyFromEditorPart(IEditorPart editorPart, String propertyName) {
        // Throws ClassCastException for other editor types and returns null for a property that
        // was never set.
        return ((SystemTextEditor) editorPart).getPartProperty(propertyName);
    }

    /**
     * With no editor, in RSE mode and with a matching connection, it builds a request from the
     * model and opens the source (local, IFS or member) at the line, returning true. Without RSE
     * or a connection it returns false. With an editor, it jumps to the line. If that throws, it
     * reopens from the editor's stored properties, but only when the stored MDREQN equals the
     * model's.
     */
    public static boolean placeCursorInLPEX(IEditorPart editorPart, IModel viewObject, int lineNumber) throws UserException {
        try {
            if (editorPart == null) {

                if (MdPlugin.IS_RSE) {
                    // ---------------------------------------------------------------------
                    // test the RSE mode ---------------------------------------
                    // ---------------------------------------------------------------------
                    MdLog.logDebug(LOG, "OPEN OBJECT: RSE");

                    // Only a host configured in RSE for the model's session allows the source to
                    // be opened automatically.
                    if (doWorkInRSEModeHasIBMConnection(viewObject.getSessionId())) {
                        MdLog.logDebug(LOG, "OPEN OBJECT: has a host setup in RSE");
                        MdLog.logDebug(LOG, "OPEN OBJECT: source not open yet - open source member, ifs, local and jump to line " + lineNumber);
                        RemoteFileInformation rfi = new RemoteFileInformation();
                        rfi.setRse(true);
                        rfi.setSessionId(viewObject.getSessionId());
                        rfi.setApplication_mdagp(viewObject.getFieldValue("MDAGP"));
                        rfi.setLevel_mdlvl(viewObject.getFieldValue("MDLVL"));
                        // ----------------------- THE MDREQN is important !!!! -------------------------------
                        rfi.setMdreqn(viewObject.getFieldValue("MDREQN"));
                        rfi.setHost(ConnectionController.getHost(viewObject.getSessionId()));
                        rfi.setSrclib(viewObject.getFieldValue("MDFSLB"));
                        rfi.setSrcfil(viewObject.getFieldValue("MDFSFL"));
                        rfi.setSrcmbr(viewObject.getFieldValue("MDSRCN"));
                        rfi.setForEdit(viewObject.isFieldValue("EDITSRC"));

                        File localFileToOpen = null;
                        // A source library containing a slash or backslash is treated as a local
                        // path, e.g. "C:\src" goes local while "MYLIB" does not. A null library
                        // throws and ends in the outer handler with false.
                        if (rfi.getSrclib().contains("/") || rfi.getSrclib().contains("\\")) {
                            try {
                                localFileToOpen = MdFileUtil.getLocalFileToOpen(viewObject, "MDFSLB", "MDSRCN", "MDOBJA");
                            } catch (Exception e) {
                                MdLog.logError(LOG, "tried to get local file to open to open editor from compile log", e);
                            }
                        }
                        // A local path for which no file can be resolved falls through to the IFS
                        // and member checks.
                        if (localFileToOpen != null) {
                            MdLog.logDebug(LOG, "openLocalFileInRse - " + rfi.toString());
                            rfi.setSrctyp("LOCAL");
                            openLocalFileInRse(viewObject, rfi, lineNumber);
                        } else if (rfi.getSrclib().equals("*IFS")) {
                            MdLog.logDebug(LOG, "openIFSFileInRse - " + rfi.toString());
                            rfi.setSrctyp("IFS");
                            openIFSFileInRse(rfi, lineNumber);
                        } // end of check if IFS
                        else {

                            MdLog.logDebug(LOG, "openMBRFileInRse - " + rfi.toString());
                            rfi.setSrctyp("MBR");
                            openMBRFileInRse(rfi, lineNumber);
                        }
                        MdLog.logDebug(LOG, "OPEN OBJECT: jumped to: " + lineNumber + " / " + lineNumber + " hopefully.");
                        // True is returned whatever the open method reported, once a connection
                        // existed.
                        return true;
                    }

                }
                int n = 2;
                if (n == 3) {
                    RemoteFileInformation rfi = new RemoteFileInformation();
                    rfi.setSrctyp("MBR");

                    rfi.setMdreqn(viewObject.getFieldValue("MDREQN"));
                    rfi.setHost(ConnectionController.getHost(viewObject.getSessionId()));
                    String entfrmValue = viewObject.getFieldValue("ENTFRM");
                    String objlibValue = entfrmValue.substring(0, entfrmValue.indexOf("/"));
                    rfi.setSrclib(objlibValue);
                    String srcfilValue = entfrmValue.substring(entfrmValue.indexOf("/") + 1, entfrmValue.indexOf("("));
                    rfi.setSrcfil(srcfilValue);
                    String srcmbrValue = entfrmValue.substring(entfrmValue.indexOf("(") + 1, entfrmValue.indexOf(")"));
                    rfi.setSrcmbr(srcmbrValue);
                    rfi.setForEdit(false);
                }

                // Returned when RSE mode is off or no connection matches the session's host.
                return false;
            } else {
                MdLog.logDebug(LOG, "editor is open: " + editorPart);
                try {
                    SystemTextEditor ste = (SystemTextEditor) editorPart;

                    MdLog.logDebug(LOG, "placeCursorInLPEX - " + ste + " gotoLine: " + lineNumber);
                    // A healthy open editor needs only the jump; no reopen takes place.
                    ste.gotoLine(lineNumber, true);
                    return true;
                } catch (Exception e) {
                    MdLog.logError(LOG, "error trying to set linenumber in open editor", e);
                    // - open the source again with the information stored in the editor and jump to linenumber

                    MdLog.logDebug(LOG, "try to open again and set");
                    // The properties read here are the ones set by the open methods, so only
                    // editors opened through them can be recovered.
                    String mdreqnValue = getPropertyFromEditorPart(editorPart, "MDREQN");
                    boolean isMember = false;
                    boolean isIfs = false;
                    // MEMBER takes precedence over IFS; an editor with neither is handled as
                    // local.
                    if (getPropertyFromEditorPart(editorPart, "MEMBER") != null) {
                        isMember = true;
                    } else if (getPropertyFromEditorPart(editorPart, "IFS") != null) {
                        isIfs = true;
                    }
                    MdLog.logDebug(LOG, "OPEN OBJECT: About to get RemoteInformation with mdreqn: " + mdreqnValue);

                    // A differing or missing MDREQN means the editor belongs to another request,
                    // so false is returned without reopening.
                    if (mdreqnValue != null && mdreqnValue.equals(viewObject.getFieldValue("MDREQN"))) {
                        MdLog.logDebug(LOG, "OPEN OBJECT: source open - jump to line " + lineNumber);
                        RemoteFileInformation rfi = new RemoteFileInformation();
                        rfi.setSessionId(viewObject.getSessionId());
                        rfi.setApplication_mdagp(viewObject.getFieldValue("MDAGP"));
                        rfi.setLevel_mdlvl(viewObject.getFieldValue("MDLVL"));
                        // Boolean.valueOf gives true only for "true" ignoring case, so a missing
                        // EDITSRC reopens read-only.
                        rfi.setForEdit(Boolean.valueOf(getPropertyFromEditorPart(editorPart, "EDITSRC")));

                        if (isMember) {
                            rfi.setSrctyp("MBR");
                            rfi.setMdreqn(mdreqnValue);
                            rfi.setHost(ConnectionController.getHost(viewObject.getSessionId()));
                            rfi.setSrclib(getPropertyFromEditorPart(editorPart, "SRCLIB"));
                            rfi.setSrcfil(getPropertyFromEditorPart(editorPart, "SRCFIL"));
                            rfi.setSrcmbr(getPropertyFromEditorPart(editorPart, "SRCMBR"));

                            openMBRFileInRse(rfi, lineNumber);
                        } else if (isIfs) {
                            rfi.setSrctyp("IFS");
                            rfi.setMdreqn(mdreqnValue);
                            rfi.setHost(ConnectionController.getHost(viewObject.getSessionId()));
                            rfi.setRemoteFileName_filnam(getPropertyFromEditorPart(editorPart, "MDFILE"));
                            rfi.setRemotePathName_pthnam(getPropertyFromEditorPart(editorPart, "MDPATH"));
                            openIFSFileInRse(rfi, lineNumber);
                        } else { // local
                            rfi.setSrctyp("LOCAL");
                            rfi.setMdreqn(mdreqnValue);
                            rfi.setHost(ConnectionController.getHost(viewObject.getSessionId()));
                            rfi.setRemoteFileName_filnam(getPropertyFromEditorPart(editorPart, "MDFILE"));
                            rfi.setRemotePathName_pthnam(getPropertyFromEditorPart(editorPart, "MDFOLB"));
                            openLocalFileInRse(viewObject, rfi, lineNumber);
                        }
                        MdLog.logDebug(LOG, "OPEN OBJECT: jumped to: " + lineNumber + " / " + lineNumber + " hopefully.");
                        // As in the first branch, true is returned once a reopen was started,
                        // regardless of its outcome.
                        return true;
                    }

                    return false;
                }
            }
        } catch (Exception e) {
            MdLog.logError(LOG, e);
            return false;
        }
    }

    private static void showLibraries(IBMiConnection connection) {
        try {
            IQSYSLibrary[] libraries = connection.getLibraryList(new NullProgressMonitor());
            int counter = 1;
            MdLog.logDebug(LOG, "OPEN OBJECT: ===================================================");
            if (libraries != null && libraries.length > 0) {
                for (IQSYSLibrary iqsysLibrary : libraries) {
                    showLibrary(iqsysLibrary, counter);
                    counter++;
                }
            }
            MdLog.logDebug(LOG, "OPEN OBJECT: ===================================================");
        } catch (SystemMessageException e) {
            MdLog.logDebug(LOG, e.getMessage());
        } catch (InterruptedException e) {
            MdLog.logDebug(LOG, e.getMessage());
        } catch (Exception e) {
            MdLog.logDebug(LOG, e.getMessage());
        }
    }

    private static void showLibrary(IQSYSLibrary iqsysLibrary, int counter) throws SystemMessageException, InterruptedException {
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
     * Searches the active page of each workbench window and stops at the first editor whose input
     * is this file. A null or non-existent file gives null, and windows without an active page are
     * skipped.
     */
    private static IEditorPart findEditor(IFile file) {
        IEditorPart part = null;

        if (file != null && file.exists()) {
            IWorkbenchWindow[] windows = IBMiEditPlugin.getDefault().getWorkbench().getWorkbenchWindows();

            FileEditorInput input = new FileEditorInput(file);

            for (int i = 0; i < windows.length && part == null; i++) {
                IWorkbenchPage page = windows[i].getActivePage();
                if (page != null) {
                    part = page.findEditor(input);
                }
            }
        }
        return part;
    }

    /**
     * Logs the member's identity at debug level. The cast for getName throws for other IQSYSMember
     * implementations, and the caller treats that as a failed open.
     */
    private static void show(IQSYSMember tMember) {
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
     * attach contentproposals to field
     */
    public static void attachProposals(Text text, String fieldId) {
        // Only the host and userId fields get proposals, one per RSE connection. Host proposals
        // also carry the connection as their instance. The result is stored on the widget under
        // "contentProposals". Any other field id leaves the widget untouched.
        if (fieldId.equals("host") || fieldId.equals("userId")) {
            ProposalData proposalData = new ProposalData();
            CAProposal caproposal = null;
            List<CAProposal> proposalList = new ArrayList<CAProposal>();
            IBMiConnection[] ibmIConnections = getConnections();
            for (IBMiConnection ibmIConnection : ibmIConnections) {
                if (fieldId.equals("host")) {
                    caproposal = new CAProposal(ibmIConnection.getHostName());
                    caproposal.setInstance(ibmIConnection);
                } else if (fieldId.equals("userId")) {
                    caproposal = new CAProposal(ibmIConnection.getUserID());
                }
                if (caproposal != null) {
                    proposalList.add(caproposal);
                }
            }
            proposalData.setProposals(proposalList.toArray(new CAProposal[0]));
            text.setData("contentProposals", proposalData);
            return;
        }
    }

    public static void setDebugEntryPoint(IModel currentSelectedObject) {
        // A new manager is created on each call, so no debug state is kept in this class.
        PhantomServicePointManager phantonServicePointManager = new PhantomServicePointManager();
        phantonServicePointManager.setDebugEntryPoint(currentSelectedObject);
    }

    /**
     * Returns false when the check throws, so a failed lookup reads as "no debug point".
     */
    public static boolean debugPointAlreadyExists(IModel currentSelectedObject) {
        try {
            PhantomServicePointManager phantonServicePointManager = new PhantomServicePointManager();
            return phantonServicePointManager.debugPointAlreadyExists(currentSelectedObject);
        } catch (Exception e) {
            MdLog.logError(LOG, e);
        }
        return false;
    }

    /**
     * Returns the connection array, which may be empty, after logging each entry. It returns null
     * only when the array is null or fetching it throws.
     */
    public static IBMiConnection[] getConnections() {
        MdLog.logInfo(LOG, "IBMiConnections: getConnections all");
        try {
            IBMiConnection[] connections = IBMiConnection.getConnections();

            if (connections != null) {
                try {
                    for (IBMiConnection connection : connections) {
                        MdLog.logInfo("IBMiConnection: Connection name    : " + connection.getConnectionName());
                        MdLog.logInfo("IBMiConnection: Host name          : " + connection.getHostName());
                        MdLog.logInfo("IBMiConnection: UserId name        : " + connection.getUserID());
                        MdLog.logInfo("IBMiConnection: Profile name       : " + connection.getProfileName());
                    }
                } catch (Exception e) {
                    // logging only, the connections are returned anyway
                }
                return connections;
            }
        } catch (Exception e) {
            MdLog.logError(LOG, e);
        }
        MdLog.logInfo("IBMiConnections: no connections found");
        return null;
    }

    /**
     * True only for a non-null, non-empty connection array.
     */
    public static boolean hasIBMiConnections() {
        IBMiConnection[] connections = getConnections();
        if (connections != null && connections.length > 0) {
            return true;
        }
        return false;
    }

    /**
     * Appends one Repository per RSE connection to the caller's list and returns that same list,
     * so existing entries are kept. The nickname comes from the connection name.
     */
    public static List<Repository> createRepositoriesFromIBMiConnections(List<Repository> list) {
        IBMiConnection[] ibmIConnections = getConnections();
        if (ibmIConnections != null && ibmIConnections.length > 0) {
            for (IBMiConnection ibMiConnection : ibmIConnections) {
                Repository repository = new Repository(true);
                repository.setHost(ibMiConnection.getHostName());
                repository.setUserId(ibMiConnection.getUserID());
                repository.setNickname(ibMiConnection.getConnectionName());
                list.add(repository);
            }
        }
        return list;
    }

    /**
     * Builds a new list with one Repository per connection, including the SSL flag as
     * "true"/"false" and the ASP group name. A repository that matches an entry under the given
     * root also gets a read-only message field with its environments. No connections give an empty
     * list, never null.
     */
    public static List<Repository> getRseRepositoryList(ITreeObject g_invisibleRoot) {
        List<Repository> rseRepositoryList = new ArrayList<Repository>();
        IBMiConnection[] ibmIConnections = getConnections();
        if (ibmIConnections != null && ibmIConnections.length > 0) {
            for (IBMiConnection ibMiConnection : ibmIConnections) {
                Repository repository = new Repository(true);
                repository.setNickname(ibMiConnection.getConnectionName());
                repository.setHost(ibMiConnection.getHostName());
                repository.setUserId(ibMiConnection.getUserID());
                repository.setSecureConnection(String.valueOf(ibMiConnection.getConnectorService().isUsingSSL()));
                repository.setAspGroup(ibMiConnection.getAuxiliaryStoragePoolName());
                if (repository.equalsOne(g_invisibleRoot)) {
                    // RSE_CONNECTION is made editable in both branches; the match only decides
                    // whether the message field is added.
                    repository.getFieldsField("RSE_CONNECTION").setEditable("true");
                    String environments = repository.getEnvironmentsFor(g_invisibleRoot);
                    if (environments != null)
                        repository.putField(new Field("message", "Message", environments, "false", "true", "A", environments.length()));
                } else {
                    repository.getFieldsField("RSE_CONNECTION").setEditable("true");
                }
                rseRepositoryList.add(repository);
            }
            return rseRepositoryList;
        }
        return rseRepositoryList;
    }

    /**
     * Looks up and connects the connection via getConnection, checks the connection once more, and
     * then asks it for the toolbox object. Null is returned when no host matches or any step
     * throws.
     */
    public static AS400 getAS400Toolbox(String host) {
        AS400 as400ToolboxObject = null;

        IBMiConnection ibmIConnection = IBMHelper.getConnection(host, true);
        if (ibmIConnection != null) {
            try {
                if (!ibmIConnection.isConnected()) {
                    MdLog.logDebug(LOG, "IBMIConnection not connected -> connect now!");
                    ibmIConnection.connect();
                }
                // then get AS400 toolbox object
                MdLog.logDebug(LOG, "Get the AS400ToolboxObject now!");
                as400ToolboxObject = ibmIConnection.getAS400ToolboxObject(true);

                MdLog.logDebug(LOG, "Got AS400ToolboxObject: " + as400ToolboxObject);
                return as400ToolboxObject;
            } catch (Exception e) {
                MdLog.logError(e);
            }
        }

        return null;
    }
}
