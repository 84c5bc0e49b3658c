/*
 * Gathers what is needed to open a host IFS file or source member in a local editor, then stages
 * that file on the local disk. A constructor first fills the connection, flags and names from a
 * screen container or a file object (setBasicInfo). It then resolves the IFS file on the host,
 * creating its folder and file for new sources (setAdditionalInfo and fillIFSEssentialAttributes).
 * prepareIFSFileToOpenLocal later builds the local folder and file name from those fields, creates
 * the local file and fills it from the host, from an unzipped archive or from a previously saved
 * copy. The fields are the state these steps share, so a constructor must run before
 * prepareIFSFileToOpenLocal, and copyFileToTxT needs the local input file that step sets.
 */
package com.md.mdcms.model;

import com.ibm.as400.access.AS400;
import com.ibm.as400.access.IFSFile;
import com.md.mdcms.DateTimeUtil;
import com.md.mdcms.MdFileUtil;
import com.md.mdcms.MdLog;
import com.md.mdcms.MdPlugin;
import com.md.mdcms.MessageCode;
import com.md.mdcms.Resource;
import com.md.mdcms.controller.ConnectionController;
import com.md.mdcms.controller.FileController;
import com.md.mdcms.exception.UserException;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

public class RemoteFileInformation extends Model {
	private static final long serialVersionUID = 1L;
	private static Logger LOG = LogManager.getLogger (RemoteFileInformation.class);
	
	//initialized values
	private Operation operation = null;
	/**
	 * Stays -1 until setBasicInfo copies the session id from the file object; as400, host and the
	 * repository for the local path are all looked up through it.
	 */
	private Integer sessionId = -1;
	private boolean rse = false;
	private boolean archived = false;
	private Repository repository = null;
	/**
	 * Host connection used to build and create IFS files; it stays null if the lookup in
	 * setBasicInfo throws, because that exception is swallowed.
	 */
	private AS400 as400 = null;

	//screen values
	private String mdreqn = null;
	/**
	 * Set to IFS when the screen gives no SRCTYP, and always by the file-object constructor; any
	 * other value makes the object describe a library/file/member source.
	 */
	private String srctyp = null;
	private String srclib = null;
	private String srcfil = null;
	private String srcmbr = null;
	private String host = null;
	private String remotePathName_pthnam = null;
	private String remoteFileName_filnam = null;
	/**
	 * Resolved handle of the remote file; it is only set on the IFS paths, never for members.
	 */
	private IFSFile ifsFile = null;
	/**
	 * Name of the file inside an archive, read from DSPNAM; createLocalFileName uses it as the
	 * local file name when archived.
	 */
	private String ifsDisplayFileName = null;
	private String application_mdagp = null;
	private String level_mdlvl = null;
	private String rfp_mdrfp = null;
	private String localPathName = null;
	private String localFileName_mdobjn = null;
	private String localFilePathName = null;
	/**
	 * Mirror of localFilePathName under the save folder; it is only set for editable, non-archived
	 * files and is checked for an earlier saved copy.
	 */
	private String localFilePathSaveName = null;
	/**
	 * The local file the editor opens; for read-only files it can be a temp file whose name
	 * differs from localFilePathName.
	 */
	private File localInputFile = null;
	/**
	 * Local copy of the archive itself, deleted right after unzipping.
	 */
	private File localInputFileZip = null;
	private String extension = null;
	private String defaultEditorId = null;
	private boolean editorIsInternal = false;
	private boolean readonly = false;
	private boolean forEdit = false;
	private boolean newsrc = false;
	private boolean committed = false;
	/**
	 * True only when the screen's UNZIP value parses as true (case-insensitive, null gives false),
	 * and only read for archived files.
	 */
	private boolean unzip = false;
	private boolean saveFileExists = false;
	
	public RemoteFileInformation (){
		
	}

	/**
	 * Screen-based constructor: operation is stored before the SCREEN container is fetched through
	 * it, and basic info must precede additional info because the IFS lookup uses the as400 and
	 * sessionId set there.
	 */
	public RemoteFileInformation(Operation outOperation, IModel fileObject, boolean committed, boolean forEdit) throws UserException{
		this.forEdit = forEdit;
		this.committed = committed;
		this.operation = outOperation;
		this.archived = fileObject instanceof ArchiveFileView;
		
		Container screenContainer = getOperation().getContainer("SCREEN");
		
		setBasicInfo(screenContainer, fileObject);
		setAdditionalInfo(screenContainer);
		
		MdLog.logDebug(LOG, "OPEN OBJECT: remote information START");
		MdLog.logDebug(LOG, this.toString());
		MdLog.logDebug(LOG, "OPEN OBJECT: remote information END");
	}
	
	/**
	 * Fills the same fields through static helpers of CompareRFPWithBranch instead of a screen; no
	 * operation is kept, so prepareIFSFileToOpenLocal skips the cleanup call for read-only files.
	 */
	public RemoteFileInformation(IModel fileObject, boolean committed, boolean forEdit, String classNameValue) throws UserException{
		this.forEdit = forEdit;
		this.committed = committed;
		this.operation = null;
		this.archived = fileObject instanceof ArchiveFileView;

		CompareRFPWithBranch.setBasicInfo(this, fileObject);
		CompareRFPWithBranch.setAdditionalInfo(this, fileObject);
		
		MdLog.logDebug(LOG, this.toString());
	}
	
	/**
	 * Builds the information from the file object alone; setBasicInfo forces read-only and IFS, so
	 * only the IFS attributes are resolved.
	 */
	public RemoteFileInformation(IModel fileObject, boolean committed, boolean forEdit) throws UserException{
		this.forEdit = forEdit;
		this.committed = committed;
		this.operation = null;
		this.archived = fileObject instanceof ArchiveFileView;

		setBasicInfo(fileObject);
		setAdditionalInfo(fileObject);
		
		MdLog.logDebug(LOG, this.toString());
	}
	

	/**
	 * Debug dump used by the constructors; it prints path and file for IFS sources and library,
	 * file and member otherwise, and expects srctyp to be set.
	 */
	public String toString(){
		StringBuffer sb = new StringBuffer();
		
		sb.append("\n");		
		sb.append("RSE    : ").append(rse);
		sb.append("\n");
		sb.append("SRCTYP : ").append(this.srctyp);
		sb.append("\n");
		sb.append("MDREQN : ").append(this.mdreqn);
		sb.append("\n");
		sb.append("\n");
		
		if (this.getSrctyp().equals("IFS")){
			sb.append("is IFS");
			sb.append("\n");
			sb.append("PTHNAM : ").append(this.remotePathName_pthnam);
			sb.append("\n");
			sb.append("FILNAM : ").append(this.remoteFileName_filnam);
		}else{
			sb.append("is MEMBER");
			sb.append("\n");			
			sb.append("SRCLIB : ").append(this.srclib);
			sb.append("\n");
			sb.append("SRCFIL : ").append(this.srcfil);
			sb.append("\n");
			sb.append("SRCMBR : ").append(this.srcmbr);
			sb.append("\n");			
		}

		sb.append("\n");
		sb.append("MDOBJN : ").append(this.localFileName_mdobjn);
		sb.append("\n");
		sb.append("READON : ").append(this.readonly);
		sb.append("\n");
		sb.append("NEWSRC : ").append(this.newsrc);
		sb.append("\n");
		sb.append("Extens : ").append(this.extension);
		sb.append("\n");
		sb.append("DefEdi : ").append(this.defaultEditorId);
		
		return sb.toString();
	}
	
	/**
	 * For IFS sources this resolves the remote file; for members only extension, editor, library,
	 * file and member come from the screen and no IFSFile is set. Any exception, including a
	 * UserException from the IFS step, is replaced by the generic file-information message.
	 */
	private void setAdditionalInfo(Container screenContainer) throws UserException {
		try {
			if (getSrctyp().equals("IFS")){
				fillIFSEssentialAttributes(screenContainer);
			}else{
				String srcatrValue = screenContainer.getFieldValue("SRCATR");
				
				if (srcatrValue != null){
					// The source attribute serves as extension, lowercased, so for example RPGLE
					// becomes rpgle before the editor lookup.
					setExtension(srcatrValue.toLowerCase());
					setDefaultEditorId(MdFileUtil.getEditorId(extension));
				}

				setSrclib(screenContainer.getFieldValue("SRCLIB"));
				setSrcfil(screenContainer.getFieldValue("SRCFIL"));
				setSrcmbr(screenContainer.getFieldValue("SRCMBR"));
			}
		} catch (Exception e) {
			throw new UserException(Resource.getString(UserException.PROPS_FILE, UserException.FILE_INFORMATION_OPERATION_EXC));
		}
	}
	

	/**
	 * The file-object path always treats the source as IFS.
	 */
	private void setAdditionalInfo(IModel fileObject) throws UserException{
		fillIFSEssentialAttributes(fileObject);
	}

	/**
	 * Reads the IFS path and file name from the screen container and resolves the IFS file,
	 * creating it on the host for new sources.
	 * 
	 * @param screenContainer
	 * @throws UserException 
	 */
	private void fillIFSEssentialAttributes(Container screenContainer) throws UserException {
		
		this.setRemotePathName_pthnam(screenContainer.getFieldValue("PTHNAM"));
		this.setRemoteFileName_filnam(screenContainer.getFieldValue("FILNAM"));
		// getExtension returns the text after the last dot, e.g. src.app.rpgle gives rpgle, and an
		// empty string when there is no dot.
		this.setExtension(FilenameUtils.getExtension(getRemoteFileName_filnam()));			
		this.setDefaultEditorId(MdFileUtil.getEditorId(this.extension));
		
		try{
			// Needs as400 and sessionId from setBasicInfo. The handle is built whether or not the
			// file exists; it is only created on the host below when the source is new.
			IFSFile ifsFile = MdFileUtil.createIFSFile (as400, sessionId, this.remotePathName_pthnam, this.remoteFileName_filnam);
			
			// A missing folder is created first; the new file is then created in it.
			if (isNewsrc() && !(ifsFile.exists())){
				IFSFile ifsFilePath = new IFSFile(as400, this.remotePathName_pthnam);
				if (!ifsFilePath.exists()){
					// mkdirs creates all missing parent folders; false means the folder could not
					// be made, which stops the open.
					if (!ifsFilePath.mkdirs()){
						throw new UserException(Resource.getUserExceptionString(UserException.NEW_IFS_PATH_NOT_CREATED, getRemotePathName_pthnam()));
					}
				}
				// createNewFile returning false is treated as failure; the existence check just
				// before makes that the case of a file that could not be created.
				if (!ifsFile.createNewFile()){
					throw new UserException(Resource.getUserExceptionString(UserException.NEW_IFS_FILE_NOT_CREATED, getRemotePathName_pthnam(), getRemoteFileName_filnam()));
				}
				MdLog.logInfo("New ifs file path/file created: "+remotePathName_pthnam+"/"+remoteFileName_filnam);
			}
			
			this.setIfsFile(ifsFile);
		}catch (IOException e){
			throw new UserException(Resource.getUserExceptionString(UserException.EXCEPTION_CREATING_IFS_FILE, getRemotePathName_pthnam(), getRemoteFileName_filnam(), e.getMessage()));
		}
	}

	/**
	 * Reads the IFS path and file name from the file object and resolves the IFS file,
	 * creating it on the host for new sources.
	 * 
	 * @param fileObject
	 * @throws UserException 
	 */
	private void fillIFSEssentialAttributes(IModel fileObject) throws UserException {
		
		// MDPATH gives the remote folder; the file name is MDOBJN, or MDFILE when MDOBJN is null,
		// matching the choice made in setBasicInfo.
		this.setRemotePathName_pthnam(fileObject.getFieldValue("MDPATH"));
		String remoteFileName = fileObject.getFieldValue("MDOBJN");
		
		if (remoteFileName == null){
			remoteFileName = fileObject.getFieldValue("MDFILE");
		}
		
		this.setRemoteFileName_filnam(remoteFileName);
		this.setExtension(FilenameUtils.getExtension(getRemoteFileName_filnam()));			
		this.setDefaultEditorId(MdFileUtil.getEditorId(this.extension));
		
		try{
			IFSFile ifsFile = MdFileUtil.createIFSFile (as400, sessionId, this.remotePathName_pthnam, this.remoteFileName_filnam);
			
			// Same creation rule as the screen-based variant: a missing folder is created first,
			// then the new file.
			if (isNewsrc() && !(ifsFile.exists())){
				IFSFile ifsFilePath = new IFSFile(as400, this.remotePathName_pthnam);
				if (!ifsFilePath.exists()){
					if (!ifsFilePath.mkdirs()){
						throw new UserException(Resource.getUserExceptionString(UserException.NEW_IFS_PATH_NOT_CREATED, getRemotePathName_pthnam()));
					}
				}
				if (!ifsFile.createNewFile()){
					throw new UserException(Resource.getUserExceptionString(UserException.NEW_IFS_FILE_NOT_CREATED, getRemotePathName_pthnam(), getRemoteFileName_filnam()));
				}
				MdLog.logInfo("New ifs file path/file created: "+remotePathName_pthnam+"/"+remoteFileName_filnam);
			}
			
			this.setIfsFile(ifsFile);
		}catch (IOException e){
			throw new UserException(Resource.getUserExceptionString(UserException.EXCEPTION_CREATING_IFS_FILE, getRemotePathName_pthnam(), getRemoteFileName_filnam(), e.getMessage()));
		}catch (Exception e){
			throw new UserException(Resource.getUserExceptionString(UserException.EXCEPTION_CREATING_IFS_FILE, getRemotePathName_pthnam(), getRemoteFileName_filnam(), e.getMessage()));
		}
			
	}
	
	/**
	 * 
	 * @param screenContainer
	 * @param fileObject
	 */
	private void setBasicInfo(Container screenContainer, IModel fileObject){
		// The session id is read outside the try, so a failure there propagates to the caller.
		this.sessionId = fileObject.getSessionId();
		
		// Any exception below is swallowed, so fields after the failing step keep their initial
		// values, such as a null srctyp or as400.
		try {
			this.as400 = ConnectionController.getAS400(sessionId);
			this.mdreqn = fileObject.getFieldValue("MDREQN");
			this.application_mdagp = fileObject.getFieldValue("MDAGP");
			this.level_mdlvl = fileObject.getFieldValue("MDLVL");
			this.localFileName_mdobjn = fileObject.getFieldValue("MDOBJN");
			// Read-only is taken from the screen and then forced on for committed versions.
			this.readonly = screenContainer.isFieldValue("READONLY");
			
			if (isCommitted()){
				this.readonly = true;
			}
			
			this.newsrc = screenContainer.isFieldValue("NEWSRC");
			this.host = ConnectionController.getHost(sessionId);
			this.rse = fileObject.isFieldValue("RSE");
			
			// A missing SRCTYP means an IFS file.
			if (screenContainer.getFieldValue("SRCTYP") == null) {
				this.srctyp = "IFS";
			} else {
				this.srctyp = screenContainer.getFieldValue("SRCTYP");
			}
			
			// Archive values are only read for archive views; unzip decides later whether the host
			// file is unzipped locally.
			if (this.archived){
				//set unzip flag
				this.unzip = Boolean.parseBoolean(screenContainer.getFieldValue("UNZIP"));
				this.ifsDisplayFileName = screenContainer.getFieldValue("DSPNAM");
			}
			
		} catch (Exception e) {
			//Nothing
		}
	}

	/**
	 * 
	 * @param fileObject
	 */
	private void setBasicInfo(IModel fileObject){
		this.sessionId = fileObject.getSessionId();

		try {
			// A present MDOBJN means an existing object with application and level; otherwise
			// MDFILE names the file and NEWSRC may mark it new. A null application later makes
			// createLocalPathName use the remote path instead.
			this.localFileName_mdobjn = fileObject.getFieldValue("MDOBJN");
			this.newsrc = false;
			
			if (localFileName_mdobjn == null){
				this.localFileName_mdobjn = fileObject.getFieldValue("MDFILE");
				this.newsrc = fileObject.isFieldValue("NEWSRC");
			}else{
				this.application_mdagp = fileObject.getFieldValue("MDAGP");
				this.level_mdlvl = fileObject.getFieldValue("MDLVL");				
			}
			
			this.as400 = ConnectionController.getAS400(sessionId);
			// This variant always opens read-only.
			this.readonly = true;
			
			if (isCommitted()){
				this.readonly = true;
			}
			
			this.host = ConnectionController.getHost(sessionId);
			this.rse = fileObject.isFieldValue("RSE");
			this.srctyp = "IFS";
		
		} catch (Exception e) {
			//Nothing
		}
	}
	
	/**
	 * 
	 * @param monitor
	 * @throws UserException
	 */
	public void prepareIFSFileToOpenLocal (IProgressMonitor monitor) throws UserException {
		// Order matters: the path name feeds the file name, and both feed createFile.
		createLocalPathName();
		createLocalFileName();
		
		// For read-only, non-archived files createFile can return a temp file, so later steps use
		// this File rather than localFilePathName.
		this.setLocalInputFile(createFile(getLocalPathName(), getLocalFilePathName(), isReadonly()));
		
		if (this.archived){
			
			//The file has been added to an archive. Either it is checked out in readonly mode or not.
			
			if (unzip){
				
				// The zip copy is placed in the local folder under its remote name, so a remote
				// arc.zip becomes the local folder plus arc.zip.
				String fullPath = FilenameUtils.concat(this.getLocalPathName(), this.remoteFileName_filnam);		
				this.setLocalInputFileZip(createFile(getLocalPathName(), fullPath, isReadonly()));
				
				//Get the archive from HOST and copy it to the local zip-file
				MdFileUtil.copyIFSFileToLocal(getIfsFile(), this.getLocalInputFileZip(), monitor, true);
				// unZipFile returns the extracted file or null; the zip copy is deleted before
				// that result is checked.
				File inputFile = MdFileUtil.unZipFile(this.getLocalInputFileZip().getAbsolutePath(), this.getLocalPathName(), monitor);
				
				//Delete the zip-File 
				this.getLocalInputFileZip().delete();
				if (inputFile == null){
					throw new UserException(UserException.UNZIP_FILE_PROBLEM, this.getLocalInputFileZip().getAbsolutePath(), this.getLocalPathName(), "");
				}
				
				//Rename the extracted member file to the localInputFile
				if (!inputFile.renameTo(this.getLocalInputFile())){
					MdLog.logDebug(LOG, "Renaming of file: "+inputFile.getAbsolutePath()+" to: "+this.getLocalInputFile().getAbsolutePath()+" failed.");
				}
				inputFile.deleteOnExit();
			}else{
				MdFileUtil.copyIFSFileToLocal(getIfsFile(), this.getLocalInputFile(), monitor, true);
			}
			// Archived files end up read-only whether or not they were unzipped.
			this.getLocalInputFile().setReadOnly();
			
		}else if (isReadonly()){
			
			//The file has not been added to an archive but is checked out in readonly mode.
			MdFileUtil.copyIFSFileToLocal(getIfsFile(), this.getLocalInputFile(), monitor, true);
			this.getLocalInputFile().setReadOnly();
			// Only screen-based opens carry an operation for the cleanup call.
			if (getOperation() != null) {
				FileController.cleanupFile(getOperation(), new DummyObject(getSessionId()));
			}
		}else if (!checkAndLoadSavedFile() && !isNewsrc()){
			
			//The file has not been added to an archive and is not in readonly modus.
			//Copy it from the host unless the saved file was taken or the source is new.
			MdFileUtil.copyIFSFileToLocal(getIfsFile(), this.getLocalInputFile(), monitor, true);
		}
	}
	
	/**
	 * Asks the user whether an existing saved file should be taken; the saved file is deleted afterwards.
	 * 
	 * @return true if the saved file was taken
	 * @throws UserException
	 */
	private boolean checkAndLoadSavedFile() throws UserException {
		boolean savedFileTaken = false;
		
		// localFilePathSaveName is only set for editable, non-archived files, which is the only
		// case in which prepareIFSFileToOpenLocal calls this.
		File saveFile = new File(this.getLocalFilePathSaveName());

		if (saveFile.exists()){
			// The question shows the object name and the save file's last-modified time; a yes
			// copies the saved content over the local work file.
			if(MessageDialog.openQuestion(Display.getDefault().getActiveShell(), Resource.getDialogResourceString("FILE_SAVE_EXISTS"),
					Resource.getMessageResourceString(MessageCode.PREVIOUS_SAVED_FILE_EXISTS, getLocalFileName_mdobjn(), DateTimeUtil.getFormatedDateTime(saveFile.lastModified()) , DateTimeUtil.getFormatedDateTime(saveFile.lastModified())) )){
				savedFileTaken = true;
				MdFileUtil.copyFile(this.getLocalFilePathSaveName(), this.getLocalFilePathName());
				
			}
			
			//delete the savefile even if it has not been taken
			if (!saveFile.delete()){
				MdLog.logInfo("Save file: "+this.getLocalFilePathSaveName()+" could not be deleted. Unknown reason!");
			}
		}
		
		return savedFileTaken;
	}

	/**
	 * 
	 * @param pathName
	 * @param filePathName
	 * @param readonly
	 * @throws UserException
	 */
	private File createFile(String pathName, String filePathName, boolean readonly) throws UserException {

		// An existing file is returned unchanged, whatever the readonly or archived state.
		File file = new File(filePathName);

		if (!file.exists()) {
		
			File pathFile = new File(pathName);
			if (!pathFile.exists()) {
				try {
					// forceMkdir creates the folder and any missing parents, or throws.
					FileUtils.forceMkdir(pathFile);
				} catch (IOException e) {
					MdLog.logError(LOG, e);
					throw new UserException(Resource.getUserExceptionString(UserException.LOCAL_DIRS_NOT_CREATED, pathName, e.getLocalizedMessage()));
				}
			}
			
			try {
				
				if (archived){
					// Archived files are only named here; the file itself is written later by the
					// copy or the rename.
					file = new File(filePathName);
				}else{
				
					//Archive not needed. File will be created and put over from host
					if (readonly) {
						if (getLocalFileBaseName().equals("")) {
							// With no base name the suffix serves as prefix and no suffix is
							// added.
							file = File.createTempFile(getLocalFileSuffix(), "", pathFile);
							file.deleteOnExit();
						} else {
							String tempPrefix = getLocalFileBaseName();
							if (tempPrefix.length() < 3) {
								// createTempFile needs a prefix of at least three characters.
								tempPrefix = tempPrefix + "__";
							}
							// Temp names get generated characters between prefix and suffix, e.g.
							// prog.rpgle opens as prog, then generated characters, then .rpgle;
							// each is removed when the JVM exits.
							file = File.createTempFile(tempPrefix, getLocalFileSuffix(), pathFile);
							file.deleteOnExit();
						}
					} else {

						// Editable files get the exact path, so the work and save names derived in
						// createLocalFileName match.
						boolean fileCreated = file.createNewFile();
						
						if (!fileCreated) {
							throw new UserException(Resource.getUserExceptionString(UserException.LOCAL_FILE_NOT_CREATED, filePathName, Resource.getMessageResourceString(MessageCode.FILE_CREATE_NEW_UNSUCCESSFULL) )); 
						}
					}
				}
			} catch (IOException e) {
				throw new UserException(Resource.getUserExceptionString(UserException.LOCAL_FILE_NOT_CREATED, filePathName, e.getMessage())); 
			}
		}
		
		return file;
	}

	/**
	 * Returns null when there is no extension, else the extension with a leading dot, e.g. rpgle
	 * gives .rpgle.
	 */
	private String getLocalFileSuffix() {
		String suffix = null;
		
		if (getExtension() != null && !getExtension().equals("")){
			suffix = ".".concat(getExtension());
		}		
		
		return suffix;
	}

	/**
	 * Base name without folder and extension, e.g. committed_prog_.rpgle gives committed_prog_.
	 */
	private String getLocalFileBaseName() {
		return FilenameUtils.getBaseName(getLocalFileName_mdobjn());
	}
	
	/**
	 * 
	 * @throws UserException
	 */
	private void createLocalPathName() throws UserException {
		// Builds work/host/[port/][environment/] and then application/level, or the remote path
		// with its slashes removed. E.g. host H, port 0, empty environment, application A and
		// level 10 give work/H/A/10, while remote path /home/src gives work/H/homesrc/.
		StringBuffer localPathBuff = new StringBuffer();

		Repository repository = ConnectionController.getRepository(getSessionId());
		
		try {
			localPathBuff.append (MdPlugin.MDCMS_FOLDER_PATH_WORK).append (File.separatorChar);
			localPathBuff.append (getHost());
			localPathBuff.append (File.separatorChar);
			
			// Port and environment folders are only added when set.
			if (repository.getPort() > 0){
				localPathBuff.append (repository.getPort()).append(File.separatorChar);
			}

			if (!("").equals(repository.getEnvironment())){
				localPathBuff.append (repository.getEnvironment()).append(File.separatorChar);
			}

			if (getApplication_mdagp() != null) {
				localPathBuff.append(getApplication_mdagp());
				localPathBuff.append(File.separatorChar);
				localPathBuff.append(getLevel_mdlvl());
			} else {
				localPathBuff.append(getRemotePathName_pthnam().replace("/", ""));
				localPathBuff.append(File.separatorChar);
			}

			this.localPathName = localPathBuff.toString();
			
		} catch (Exception e) {
			// A UserException is passed on as is; any other failure, such as a null repository,
			// becomes a path error.
			if (e instanceof UserException) {
				throw (UserException)e;
			} else {
				throw new UserException(Resource.getUserExceptionString(UserException.LOCAL_FILE_PATH_NOT_CREATED, this.localFilePathName, e.getMessage()));
			}
		}
	}

	/**
	 * Sets the local file path name (and for editable files the save path name).
	 */
	private void createLocalFileName() throws UserException {
		String prefix = null;
		String suffix = null;

		// Archived files use the display name from DSPNAM; no save name is set.
		if (this.archived){
			setLocalFilePathName(FilenameUtils.concat(this.getLocalPathName(), this.ifsDisplayFileName));
		}else if (this.isReadonly()) { 
			
			if (isCommitted()){
				// Committed example: prog.rpgle gives suffix .rpgle, and committed_prog.rpgle_
				// minus the suffix gives committed_prog_, so the local name is
				// committed_prog_.rpgle.
				extension = FilenameUtils.getExtension(getLocalFileName_mdobjn());			
				suffix = String.valueOf(".").concat(extension);
				
				String fullFileName = "committed_"+getLocalFileName_mdobjn()+"_";
				prefix = fullFileName.replace(suffix, "");
				this.setLocalFileName_mdobjn(prefix+suffix);
			}else{
				// Read-only example: remote name prog.rpgle gives prefix prog and suffix .rpgle.
				extension = FilenameUtils.getExtension(getRemoteFileName_filnam());			
				suffix = String.valueOf(".").concat(extension);
				prefix = getRemoteFileName_filnam().replace(suffix, "");
				this.setLocalFileName_mdobjn(prefix+suffix);
			}
		
			// With no extension the suffix is just a dot, which is dropped from the path name.
			if (suffix.length() == 1) {
				suffix = "";
			}
			
			setLocalFilePathName(FilenameUtils.concat(this.getLocalPathName(), prefix + suffix));
		
		}else {
			// Editable files keep the remote name; the save name swaps the work folder for the
			// save folder in the same path.
			setLocalFilePathName(FilenameUtils.concat(this.getLocalPathName(), getRemoteFileName_filnam()));
			setLocalFilePathSaveName(getLocalFilePathName().replace(MdPlugin.MDCMS_FOLDER_PATH_WORK, MdPlugin.MDCMS_FOLDER_PATH_SAVE));
			this.setLocalFileName_mdobjn(getRemoteFileName_filnam());
		}
	}
	
	/**
	 * Copies the local input file beside itself with a txt extension, e.g. /w/prog.rpgle becomes
	 * /w/prog.txt, and a name without extension just gets txt appended. Returns null if the
	 * canonical path fails and an uncopied File if only the copy fails; errors are only logged.
	 */
	public File copyFileToTxT() {
		File inputFile = getLocalInputFile();
		File outputFile = null;

		try {
			String outputFileName = inputFile.getCanonicalPath();
			String extension = FilenameUtils.getExtension(outputFileName);
			//replace only the trailing extension, not other occurrences in the path
			outputFileName = outputFileName.substring(0, outputFileName.length() - extension.length()) + "txt";
			outputFile = new File(outputFileName);
			FileUtils.copyFile(inputFile, outputFile);
		} catch (IOException e) {
			LOG.error("", e);
		}
		
		return outputFile;
	}	
	
	
	
	//Getters and setters

	public Operation getOperation() {
		return operation;
	}

	public void setOperation(Operation operation) {
		this.operation = operation;
	}

	public Integer getSessionId() {
		return sessionId;
	}

	public void setSessionId(Integer sessionId) {
		this.sessionId = sessionId;
	}

	public boolean isRse() {
		return rse;
	}

	public void setRse(boolean rse) {
		this.rse = rse;
	}

	public boolean isArchived() {
		return archived;
	}

	public void setArchived(boolean archived) {
		this.archived = archived;
	}

	public Repository getRepository() {
		return repository;
	}

	public void setRepository(Repository repository) {
		this.repository = repository;
	}

	public AS400 getAs400() {
		return as400;
	}

	public void setAs400(AS400 as400) {
		this.as400 = as400;
	}

	public String getMdreqn() {
		return mdreqn;
	}

	public void setMdreqn(String mdreqn) {
		this.mdreqn = mdreqn;
	}

	public String getSrctyp() {
		return srctyp;
	}

	public void setSrctyp(String srctyp) {
		this.srctyp = srctyp;
	}

	public String getSrclib() {
		return srclib;
	}

	public void setSrclib(String srclib) {
		this.srclib = srclib;
	}

	public String getSrcfil() {
		return srcfil;
	}

	public void setSrcfil(String srcfil) {
		this.srcfil = srcfil;
	}

	public String getSrcmbr() {
		return srcmbr;
	}

	public void setSrcmbr(String srcmbr) {
		this.srcmbr = srcmbr;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public String getRemotePathName_pthnam() {
		return remotePathName_pthnam;
	}

	public void setRemotePathName_pthnam(String remotePathName_pthnam) {
		this.remotePathName_pthnam = remotePathName_pthnam;
	}

	public String getRemoteFileName_filnam() {
		return remoteFileName_filnam;
	}

	public void setRemoteFileName_filnam(String remoteFileName_filnam) {
		this.remoteFileName_filnam = remoteFileName_filnam;
	}

	public IFSFile getIfsFile() {
		return ifsFile;
	}

	public void setIfsFile(IFSFile ifsFile) {
		this.ifsFile = ifsFile;
	}

	public String getIfsDisplayFileName() {
		return ifsDisplayFileName;
	}

	public void setIfsDisplayFileName(String ifsDisplayFileName) {
		this.ifsDisplayFileName = ifsDisplayFileName;
	}

	public String getApplication_mdagp() {
		return application_mdagp;
	}

	public void setApplication_mdagp(String application_mdagp) {
		this.application_mdagp = application_mdagp;
	}

	public String getLevel_mdlvl() {
		return level_mdlvl;
	}

	public void setLevel_mdlvl(String level_mdlvl) {
		this.level_mdlvl = level_mdlvl;
	}

	public String getRfp_mdrfp() {
		return rfp_mdrfp;
	}

	public void setRfp_mdrfp(String rfp_mdrfp) {
		this.rfp_mdrfp = rfp_mdrfp;
	}

	public String getLocalPathName() {
		return localPathName;
	}

	public void setLocalPathName(String localPathName) {
		this.localPathName = localPathName;
	}

	public String getLocalFileName_mdobjn() {
		return localFileName_mdobjn;
	}

	/**
	 * createLocalFileName overwrites this with the name actually used locally.
	 */
	public void setLocalFileName_mdobjn(String localFileName_mdobjn) {
		this.localFileName_mdobjn = localFileName_mdobjn;
	}

	public String getLocalFilePathName() {
		return localFilePathName;
	}

	public void setLocalFilePathName(String localFilePathName) {
		this.localFilePathName = localFilePathName;
	}

	public String getLocalFilePathSaveName() {
		return localFilePathSaveName;
	}

	public void setLocalFilePathSaveName(String localFilePathSaveName) {
		this.localFilePathSaveName = localFilePathSaveName;
	}

	public File getLocalInputFile() {
		return localInputFile;
	}

	public void setLocalInputFile(File localInputFile) {
		this.localInputFile = localInputFile;
	}

	public File getLocalInputFileZip() {
		return localInputFileZip;
	}

	public void setLocalInputFileZip(File localInputFileZip) {
		this.localInputFileZip = localInputFileZip;
	}

	public String getExtension() {
		return extension;
	}

	public void setExtension(String extension) {
		this.extension = extension;
	}

	public String getDefaultEditorId() {
		return defaultEditorId;
	}

	public void setDefaultEditorId(String defaultEditorId) {
		this.defaultEditorId = defaultEditorId;
	}

	public boolean isEditorIsInternal() {
		return editorIsInternal;
	}

	public void setEditorIsInternal(boolean editorIsInternal) {
		this.editorIsInternal = editorIsInternal;
	}

	public boolean isReadonly() {
		return readonly;
	}

	public void setReadonly(boolean readonly) {
		this.readonly = readonly;
	}

	public boolean isForEdit() {
		return forEdit;
	}

	public void setForEdit(boolean forEdit) {
		this.forEdit = forEdit;
	}

	public boolean isNewsrc() {
		return newsrc;
	}

	/**
	 * Changing this after construction does not create the IFS file; it still decides whether
	 * prepareIFSFileToOpenLocal copies from the host.
	 */
	public void setNewsrc(boolean newsrc) {
		this.newsrc = newsrc;
	}

	public boolean isCommitted() {
		return committed;
	}

	/**
	 * The constructors derive readonly from this, so changing it afterwards leaves readonly as it
	 * is.
	 */
	public void setCommitted(boolean committed) {
		this.committed = committed;
	}

	public boolean isUnzip() {
		return unzip;
	}

	public void setUnzip(boolean unzip) {
		this.unzip = unzip;
	}

	public boolean isSaveFileExists() {
		return saveFileExists;
	}

	public void setSaveFileExists(boolean saveFileExists) {
		this.saveFileExists = saveFileExists;
	}
	
}
