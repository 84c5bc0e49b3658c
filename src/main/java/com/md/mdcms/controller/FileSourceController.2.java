/*
 * Opens a repository object's source in an Eclipse editor, either from a local working copy or by
 * fetching it from the server. processSource, viewEditSource and getFile choose local or remote
 * from the committed flag, the MDDIRF and CMTOPT fields and whether a local file is found.
 * processSourceWithJob runs the open inside a scheduled user Job. The remote path builds a file
 * model with prepareFileObject, picks RSE mode, resolves a RemoteFileInformation and then tries
 * RSE, a file store editor and a default text editor in turn. Editor opens run on the UI thread
 * through syncExec and report back through the editorPartToReturn and g_exception_occured fields,
 * which each open resets first.
 */
package com.md.mdcms.controller;

import com.ibm.etools.systems.editor.SystemTextEditor;
import com.md.mdcms.MdFileUtil;
import com.md.mdcms.MdLog;
import com.md.mdcms.MdPlugin;
import com.md.mdcms.Resource;
import com.md.mdcms.exception.UserException;
import com.md.mdcms.ibm.IBMHelper;
import com.md.mdcms.model.ArchiveFileView;
import com.md.mdcms.model.CompareRFPWithBranch;
import com.md.mdcms.model.FTPLogs;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.GITLogs;
import com.md.mdcms.model.IFSFileObject;
import com.md.mdcms.model.IHObject;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.ITreeObject;
import com.md.mdcms.model.JiraLogs;
import com.md.mdcms.model.MailLogs;
import com.md.mdcms.model.MdFile;
import com.md.mdcms.model.ObjectHistory;
import com.md.mdcms.model.Operation;
import com.md.mdcms.model.PipeLogs;
import com.md.mdcms.model.RemoteFileInformation;
import com.md.mdcms.model.SFTPLogs;
import com.md.mdcms.model.SVNLogs;
import com.md.mdcms.model.SnowLogs;
import com.md.mdcms.model.TreeObject;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;

public class FileSourceController extends EditorController {
    private static Logger	 LOG                            = LogManager.getLogger(
                                                                    FileSourceController.class);

    /**
     * Filled in by the UI-thread closure through access$3 and returned by the open methods; it is
     * reset to null at the start of each local open.
     */
    private IEditorPart      editorPartToReturn             = null;
    private String           editorId                       = null;
    /**
     * Defaults to true and is overwritten only by processSource. getRemoteFileInformation passes
     * it into each RemoteFileInformation, and handleOpeningFileFromRemoteLocation marks the file
     * READONLY when it is false. viewEditSource leaves it unchanged, so that call keeps the value
     * from an earlier processSource call.
     */
    private boolean          forEdit                        = true;
    /**
     * Set through access$4 by the UI-thread closure when it cannot open the file, and checked
     * right after syncExec returns.
     */
    private boolean          g_exception_occured            = false;
    /**
     * Holds the last scheduled job so that other classes can reach it through access$1.
     */
    private Job              job                            = null;
    /**
     * True while an RSE open is attempted and reset to false when that attempt fails; it is read
     * through access$2.
     */
    private boolean          isFromCancelledNoShow          = false;

    public void processSourceWithJob2(Composite parent, final IModel currentObject,
        final boolean archived, final boolean committed, final boolean forEdit,
        TableViewer tableViewer, String location) throws Exception {
        // Posts FileSourceControllerClosure to the UI thread and returns at once; none of the
        // method's parameters are handed to it.
        Display.getDefault().asyncExec(new FileSourceControllerClosure(this));
    }

    public void processSourceWithJob(final Composite parent, final IModel currentObject,
        final boolean archived, final boolean committed, final boolean forEdit,
        TableViewer tableViewer, String location) throws Exception {
        // The job name reads "Open object to edit" or "Open object to view" depending on forEdit,
        // and the closure receives every argument needed to run the open in the background.
        job = new FileSourceControllerClosure2(this, "Open object to " + (forEdit ? "edit" : "view"),
            currentObject, committed, archived, parent, forEdit, location, tableViewer);
        // The listener is added before schedule so it receives every state change of the job.
        job.addJobChangeListener(new FileSourceControllerClosure3(this, currentObject));

        // A user job is one the user started, so Eclipse shows its progress to the user.
        job.setUser(true);
        job.schedule();

    }

    /**
     * process the source either by getting it from the server, or by getting
     * the local file to edit
     */
    public void processSource(Composite parent, IModel currentObject,
        boolean committed, boolean forEdit, IProgressMonitor monitor) throws Exception {
        // Stored in the field because the remote path reads forEdit later without it being passed
        // as a parameter.
        this.forEdit = forEdit;
        // Committed objects always go remote; uncommitted ones go remote only when no local copy
        // is found and CMTOPT is false.
        boolean remote = committed;
        File localFileToOpen = null;
        // Folder entries are rejected before any file lookup.
        if (currentObject.isFieldValue("MDDIRF")) {
            throw new UserException(Resource.getString(UserException.PROPS_FILE,
                UserException.FOLDER_NOT_EDITABLE));
        } else if (!committed) {
            // Looks for the local copy using the folder in MDFOLB and the name in LCLNAM; null
            // means no usable local file was found.
            localFileToOpen = MdFileUtil.getLocalFileToOpen(currentObject,
                "MDFOLB", "LCLNAM", null);
            if (localFileToOpen == null) {
                // Not possible to open, but only if is commit option = true
                // for requirement
                if (currentObject.isFieldValue("CMTOPT")) {
                    throw new UserException(Resource.getString(UserException.PROPS_FILE,
                        UserException.NOT_POSSIBLE_TO_OPEN_FILE));
                } else {
                    remote = true;
                }
            } else {
                monitor.subTask("open file locally");
                if (forEdit) {
                    MdLog.logDebug(LOG,
                        "OPEN OBJECT: file is local - openLocalFileProgrammaticaly");
                    IEditorPart editorPart = openLocalFileProgrammaticaly(localFileToOpen);
                    if (editorPart != null) {

                        MdLog.logDebug(LOG,
                            "OPEN OBJECT: " + (editorPart == null ? null : editorPart.toString()));

                        SystemTextEditor ste = (SystemTextEditor) editorPart;

                        // These part properties mark the editor as a local edit and record the
                        // requirement, path and file name of the object it shows.
                        ste.setPartProperty("LOCAL", "true");
                        ste.setPartProperty("MDREQN",
                            currentObject.getFieldValue("MDREQN"));
                        ste.setPartProperty("MDPATH", currentObject.getFieldValue("MDFOLB"));
                        ste.setPartProperty("MDFILE", currentObject.getFieldValue("LCLNAM"));
                        ste.setPartProperty("EDITSRC", "true");
                    }
                } else {
                    MdLog.logDebug(LOG,
                        "OPEN OBJECT: file is local - openLocalFileProgrammaticalyView");
                    // View mode opens a read-only temporary copy rather than the local file
                    // itself.
                    openLocalFileProgrammaticalyView(localFileToOpen);
                }
            }
        }
        // Reached for committed objects, or when the local branch found no file and set remote; a
        // successful local lookup leaves remote false.
        if (remote) {
            MdLog.logDebug(LOG,
                "OPEN OBJECT: object is REMOTE AND COMMITTED - handleOpeningFileFromRemoteLocation");
            monitor.subTask("open file from remote location");
            handleOpeningFileFromRemoteLocation(currentObject, committed, monitor);
        }
    }

    /**
     * Same decision as processSource, but it always opens a local copy for editing. It keeps
     * editorId but clears it before a local open, because a non-null editorId stops
     * openLocalFileProgrammaticaly from opening anything.
     */
    public void viewEditSource(Composite parent, IModel currentObject, String editorId,
        boolean committed, IProgressMonitor monitor) throws Exception {
        this.editorId = editorId;
        boolean remote = committed;
        File localFileToOpen = null;
        if (currentObject.isFieldValue("MDDIRF")) {
            throw new UserException(Resource.getString(UserException.PROPS_FILE,
                UserException.FOLDER_NOT_EDITABLE));
        } else if (!committed) {
            localFileToOpen = MdFileUtil.getLocalFileToOpen(currentObject,
                "MDFOLB", "LCLNAM", null);
            if (localFileToOpen == null) {
                // Not possible to open, but only if is commit option = true
                // for requirement
                if (currentObject.isFieldValue("CMTOPT")) {
                    throw new UserException(Resource.getString(UserException.PROPS_FILE,
                        UserException.NOT_POSSIBLE_TO_OPEN_FILE));
                } else {
                    remote = true;
                }
            } else {
                this.editorId = null;
                // The returned editor part is not used here, unlike processSource, which sets part
                // properties on it.
                openLocalFileProgrammaticaly(localFileToOpen);
            }
        }
        if (remote) {
            handleOpeningFileFromRemoteLocation(currentObject, committed, monitor);
        }
    }

    public IEditorPart openLocalFileProgrammaticaly(File localFileToOpen) throws UserException {
        // Reset so that a missing or non-regular file returns null instead of an editor from a
        // previous call.
        editorPartToReturn = null;
        if (localFileToOpen.exists() && localFileToOpen.isFile()) {
            IFileStore fileStore = EFS.getLocalFileSystem().getStore(localFileToOpen.toURI());
            g_exception_occured = false;
            try {
                if (this.editorId == null) {
                    // syncExec blocks until the UI-thread closure finishes, so editorPartToReturn
                    // and g_exception_occured are already set when the check below runs.
                    Display.getDefault().syncExec(new FileSourceControllerClosure4(this, fileStore));
                    if (g_exception_occured) {
                        throw new UserException(Resource.getString(UserException.PROPS_FILE,
                            UserException.NOT_POSSIBLE_TO_OPEN_FILE));
                    }
                }
            } catch (UserException e) {
                throw e;
            } catch (Exception e) {
                throw new UserException(Resource.getString(UserException.PROPS_FILE,
                    UserException.NOT_POSSIBLE_TO_OPEN_FILE));
            }
        }
        return editorPartToReturn;
    }

    public IEditorPart openLocalFileProgrammaticalyView(File localFileToOpen) throws UserException {
        editorPartToReturn = null;
        if (localFileToOpen.exists() && localFileToOpen.isFile()) {
            try {
                String filename = localFileToOpen.getAbsolutePath();
                // For a file named ab.cbl the base name "ab" is shorter than three characters, so
                // the prefix becomes "prefixab" and the suffix ".cbl"; a file with no extension
                // gets the suffix ".".
                String prefix = FilenameUtils.getBaseName(filename);
                // temp file prefixes need at least three characters
                if (prefix.length() < 3) {
                    prefix = "prefix" + prefix;
                }
                String suffix = "." + FilenameUtils.getExtension(filename);
                File tempFile = File.createTempFile(prefix, suffix, new File(
                    MdPlugin.MDCMS_FOLDER_PATH_WORK));
                // The copy is made first and then set read-only, so the viewer opens a copy the
                // editor cannot save over, and the JVM deletes it at exit.
                FileUtils.copyFile(localFileToOpen, tempFile);
                tempFile.setReadOnly();
                tempFile.deleteOnExit();
                IFileStore fileStore = EFS.getLocalFileSystem().getStore(tempFile.toURI());
                g_exception_occured = false;

                Display.getDefault().syncExec(new FileSourceControllerClosure5(this, fileStore));
                if (g_exception_occured) {
                    throw new UserException(Resource.getString(UserException.PROPS_FILE,
                        UserException.NOT_POSSIBLE_TO_OPEN_FILE));
                }
            } catch (IOException e) {
                MdLog.logError("Problem creating tempFile: " + MdPlugin.MDCMS_FOLDER_PATH_WORK
                    + "/" + localFileToOpen.getName(), e);
            }
        }
        return editorPartToReturn;
    }

    public void handleOpeningFileFromRemoteLocation(IModel currentObject,
        boolean committed, IProgressMonitor monitor) throws UserException {
        // fileObject carries the fields that the server lookup and RemoteFileInformation need,
        // including CLASS.
        final IModel fileObject = prepareFileObject(currentObject);
        // Committed objects never use RSE; uncommitted ones use it only when running in RDI with
        // an IBM connection for the session.
        if (committed) {
            MdLog.logDebug(LOG, "OPEN OBJECT: COMMITTED -> is NOT RSE");
            fileObject.putField(new Field("RSE", "false"));
        } else {
            if (MdPlugin.IS_RSE) {
                MdLog.logDebug(LOG, "OPEN OBJECT: NOT COMMITTED AND IN RDI -> is RSE");
                if (IBMHelper.doWorkInRSEModeHasIBMConnection(fileObject.getSessionId())) {
                    MdLog.logDebug(LOG, "OPEN OBJECT: RSE");
                    fileObject.putField(new Field("RSE", "true"));
                } else {
                    // Without a connection, the host message is posted to the UI thread if
                    // showRSEHostMessage allows it, and the open goes on without RSE.
                    if (ConnectionController.showRSEHostMessage(fileObject.getSessionId())) {
                        final String host = ConnectionController.getHost(fileObject.getSessionId()).toUpperCase();
                        Display.getDefault().asyncExec(new FileSourceControllerClosure6(this, host));
                    }
                    MdLog.logDebug(LOG, "OPEN OBJECT: NO HOST - NOT RSE");
                    fileObject.putField(new Field("RSE", "false"));
                }
            } else {
                MdLog.logDebug(LOG, "OPEN OBJECT: NOT RSE - OTHER ECLIPSE VERSION");
                fileObject.putField(new Field("RSE", "false"));
            }
        }

        // view only: open the file read-only
        if (!forEdit) {
            fileObject.putField(new Field("READONLY", "true"));
        }
        RemoteFileInformation remoteFileInformation = null;
        if (currentObject instanceof IFSFileObject) {
            remoteFileInformation = getRemoteFileInformation(fileObject, committed);
        } else if (currentObject instanceof CompareRFPWithBranch) {
            remoteFileInformation = getRemoteFileInformation(fileObject, committed);
        } else {
            remoteFileInformation = getRemoteFileInformation(fileObject, committed);
        }

        // Checked after the remote lookup so that a cancel requested during it stops the work
        // before any editor is opened.
        if (monitor.isCanceled()) {
            throw new OperationCanceledException();
        }
        MdLog.logDebug(LOG, "OPEN OBJECT: openEditorHandling");
        openEditorHandling(currentObject, committed, fileObject, remoteFileInformation, monitor);
    }

    /**
     * Opens the editor from the RemoteFileInformation. If the file is MBR it is opened in remote system explorer, 
     * otherwise an editor is used up the editor priority
     */
    private void openEditorHandling(IModel currentObject, boolean committed,
        IModel fileObject, RemoteFileInformation remoteFileInformation,
        IProgressMonitor monitor) throws UserException {
        boolean openSuccess = false;
        // Only srctyp IFS takes the IFS branches; any other value is treated as a member and is
        // tried in RSE first.
        if (remoteFileInformation.getSrctyp().equals("IFS")) {
            MdLog.logDebug(LOG, "OPEN OBJECT: IFS");

            if (remoteFileInformation.isRse()) {
                //LCL System is RSE 
                MdLog.logDebug(LOG, "OPEN OBJECT: IFS - RSE");
                // only try to open in LPEX if an LPEX editor is registered for the file
                if (!EditorController.isLPEXEditorRegistered(remoteFileInformation.getRemoteFileName_filnam())) {
                    MdLog.logDebug(LOG,
                        "OPEN OBJECT: No Editor registered - RSE Eclipse version " + MdPlugin.ECLIPSE_VERSION + " -> do not open in LPEX");
                } else {
                    MdLog.logDebug(LOG, "OPEN OBJECT: IFS - try open in RSE");
                    try {
                        // Set before the RSE attempt and cleared below if it fails, so it stays
                        // true only when RSE opened the file.
                        isFromCancelledNoShow = true;
                        openSuccess = IBMHelper.openIFSFileInRse(remoteFileInformation, 0);
                    } catch (UserException ue) {
                        // An RSE failure is only logged; openSuccess stays false and the local
                        // fallback runs.
                        MdLog.logError(LOG, ue);
                    }
                }
                if (monitor.isCanceled()) {
                    throw new OperationCanceledException();
                }
                if (!openSuccess) {
                    isFromCancelledNoShow = false;
                    MdLog.logDebug(LOG, "OPEN OBJECT: IFS - not opened in RSE");
                    // Setting RSE to false and rebuilding RemoteFileInformation makes the fallback
                    // work on a non-RSE local copy.
                    fileObject.setFieldValue("RSE", "false");
                    remoteFileInformation = getRemoteFileInformation(fileObject, committed);
                    openSuccess = openIFSFile(remoteFileInformation, monitor);
                    if (!openSuccess) {
                        // clean up the file when it could not be opened
                        FileController.cleanupFile(remoteFileInformation.getOperation(),
                            currentObject);
                    }
                }
            } else {
                //LCL System is not RSE
                MdLog.logDebug(LOG, "OPEN OBJECT: IFS - not RSE");
                openSuccess = openIFSFile(remoteFileInformation, monitor);
                if (!openSuccess) {
                    // clean up the file when it could not be opened
                    FileController.cleanupFile(remoteFileInformation.getOperation(),
                        currentObject);
                }
            }
        } else {
            MdLog.logDebug(LOG, "OPEN OBJECT - MBR");
            // Members get one last cancel check before RSE is asked to open them.
            if (monitor.isCanceled()) {
                throw new OperationCanceledException();
            }
            isFromCancelledNoShow = true;
            openSuccess = IBMHelper.openMBRFileInRse(remoteFileInformation);
            if (!openSuccess) {
                isFromCancelledNoShow = false;
                MdLog.logDebug(LOG, "OPEN OBJECT: MBR - not opened in RSE");
                fileObject.setFieldValue("RSE", "false");
                remoteFileInformation = getRemoteFileInformation(fileObject, committed);
                openSuccess = openIFSFile(remoteFileInformation, monitor);
                if (!openSuccess) {
                    // clean up the file when it could not be opened
                    FileController.cleanupFile(remoteFileInformation.getOperation(),
                        currentObject);
                }
            }
        }

    }

    /**
     * Objects from IHObject, ObjectHistory or with ARCHIVED set become an ArchiveFileView, all
     * others an MdFile. A TreeObject also gets its parent's fields copied in before SNDMSG and
     * CLASS are added.
     */
    private static IModel prepareFileObject(IModel currentObject) throws UserException {
        IModel fileObject = null;
        if ((currentObject instanceof IHObject) || currentObject instanceof ObjectHistory
            || currentObject.isFieldValue("ARCHIVED")) {
            fileObject = new ArchiveFileView();
        } else {
            fileObject = new MdFile();
        }
        fileObject.setModel(currentObject);
        // copy fields from the parent if present
        if (currentObject instanceof TreeObject) {
            fileObject.putFieldsFrom(((ITreeObject) currentObject).getParent());
        }
        fileObject.putField(new Field("SNDMSG", "true"));

        // getRemoteFileInformation reads CLASS to decide whether a server lookup is needed.
        fileObject.putField(new Field("CLASS", currentObject.getClass().getSimpleName()));

        MdLog.logDebug(LOG, "OPEN OBJECT: prepared object: " + fileObject.getClass()
            .getSimpleName());
        return fileObject;
    }

    /**
     * Log classes and IFSFileObject are built straight from fileObject. A CompareRFPWithBranch is
     * built the same way but kept only when its srctyp is IFS; otherwise it falls through to the
     * server lookup used for every other class.
     */
    private RemoteFileInformation getRemoteFileInformation(IModel fileObject,
        boolean committed) throws UserException {
        // if object is not datatype IFS or MBR then obtain the datatype information from the server
        String classNameValue = fileObject.getFieldValue("CLASS");

        MdLog.logDebug(LOG, "OPEN OBJECT: getRemoteFileInformation - classNameValue: "
            + classNameValue);
        if (classNameValue.equals(JiraLogs.class.getSimpleName())
            || classNameValue.equals(FTPLogs.class.getSimpleName())
            || classNameValue.equals(SFTPLogs.class.getSimpleName())
            || classNameValue.equals(GITLogs.class.getSimpleName())
            || classNameValue.equals(MailLogs.class.getSimpleName())
            || classNameValue.equals(SnowLogs.class.getSimpleName())
            || classNameValue.equals(SVNLogs.class.getSimpleName())
            || classNameValue.equals(PipeLogs.class.getSimpleName())) {
            return new RemoteFileInformation(fileObject, committed, forEdit);
        } else if (classNameValue.equals(IFSFileObject.class.getSimpleName())) {
            return new RemoteFileInformation(fileObject, committed, forEdit);
        } else if (classNameValue.equals(CompareRFPWithBranch.class.getSimpleName())) {
            RemoteFileInformation remoteFileInformation = new RemoteFileInformation(fileObject,
                committed, forEdit,
                classNameValue);
            if (remoteFileInformation.getSrctyp().equals("IFS")) {
                return remoteFileInformation;
            }
        }

        MdLog.logDebug(LOG, "OPEN OBJECT: getFileInformation from server");
        // A null response is reported as an unknown middleware problem and a response that is not
        // OK with the server's error message; both reports include fileObject's text.
        Operation responseOperation = FileController.getFileInformation(fileObject, null);
        if (responseOperation != null) {
            if (!responseOperation.isOk()) {
                String fileInformation = fileObject.toString();
                throw new UserException(Resource.getUserExceptionString(
                    UserException.PROBLEM_GETTING_REMOTE_FILE_INFO,
                    responseOperation.getErrorMessage(), fileInformation));
            } else {
                return new RemoteFileInformation(responseOperation, fileObject, committed,
                    forEdit);
            }
        } else {
            String fileInformation = fileObject.toString();
            throw new UserException(Resource.getUserExceptionString(
                UserException.UNKNOWN_MIDDLEWARE_PROBLEM, fileObject.getDETAIL_FUNCTION(),
                "MdObject: " + fileInformation));
        }

    }

    /**
     * open the remote file. First attempt is to open using a file store, second attempt is to open
     * in an eclipse default text editor inside eclipse.
     * @param remoteFileInformation
     * @throws UserException
     */
    private boolean openIFSFile(RemoteFileInformation remoteFileInformation,
        IProgressMonitor monitor) throws UserException {

        // Prepares the local copy before either editor attempt, so both attempts open the same
        // file.
        remoteFileInformation.prepareIFSFileToOpenLocal(monitor);

        if (openFileOnFileStore(remoteFileInformation)) {
            return true;
        } else if (openInDefaulTextEditor(remoteFileInformation)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Uses the same local-or-remote rules as processSource but returns the File instead of opening
     * it; a remote object comes back as a read-only local download.
     */
    public File getFile(IModel currentObject, boolean committed, IProgressMonitor monitor) throws UserException {
        File fileToReturn = null;
        boolean remote = committed;
        if (currentObject.isFieldValue("MDDIRF")) {
            throw new UserException(Resource.getString(UserException.PROPS_FILE,
                UserException.FOLDER_NOT_EDITABLE));
        } else if (!committed) {
            fileToReturn = MdFileUtil.getLocalFileToOpen(currentObject,
                "MDFOLB", "LCLNAM", null);
            if (fileToReturn == null) {
                // Not possible to open, but only if is commit option = true
                // for requirement
                if (currentObject.isFieldValue("CMTOPT")) {
                    throw new UserException(Resource.getString(UserException.PROPS_FILE,
                        UserException.NOT_POSSIBLE_TO_OPEN_FILE));
                } else {
                    remote = true;
                }
            }
        }
        if (remote) {
            fileToReturn = getRemoteFile(currentObject, committed, monitor);
        }
        return fileToReturn;
    }

    /**
     * Fetches the remote file read-only into a local file.
     * @return the local copy of the remote file
     */
    private File getRemoteFile(IModel currentObject, boolean committed, IProgressMonitor monitor) throws UserException {

        IModel fileObject = prepareFileObject(currentObject);
        // RSE is forced off so the server copy is prepared as a local file that getLocalInputFile
        // can return.
        fileObject.putField(new Field("RSE", "false"));
        RemoteFileInformation remoteFileInformation = getRemoteFileInformation(fileObject, committed);
        remoteFileInformation.setReadonly(true);
        remoteFileInformation.prepareIFSFileToOpenLocal(monitor);
        return remoteFileInformation.getLocalInputFile();

    }

    /**
     * These static accessors let other classes read LOG, job and isFromCancelledNoShow and set
     * editorPartToReturn and g_exception_occured.
     */
    static Logger access$0() {
        return LOG;
    }

    static Job access$1(FileSourceController controller) {
        return controller.job;
    }

    static boolean access$2(FileSourceController controller) {
        return controller.isFromCancelledNoShow;
    }

    static void access$3(FileSourceController controller, IEditorPart editorPartToReturn) {
        controller.editorPartToReturn = editorPartToReturn;
    }

    static void access$4(FileSourceController controller, boolean g_exception_occured) {
        controller.g_exception_occured = g_exception_occured;
    }
}
