/*
 * Static helpers that move file content between the local disk, the IBM i integrated file system
 * (through the JTOpen AS400 classes), zip archives and serialized objects, plus a few that feed
 * Eclipse editors and dialogs. Most copy methods share one pattern: read into a 4096-byte buffer
 * until read returns -1, write each chunk, then flush and close. Remote handles come from
 * createIFSFile, which resolves an AS400 from a session id, creates the remote file when absent
 * and sets its CCSID. The upload and download methods build on it and then stream bytes across.
 * Zip extraction resolves entry paths through zipEntryFile, and the log-folder archive is built
 * recursively by zipDir. Failures are mostly either wrapped in UserException or logged, with the
 * method then returning null, false or an empty result.
 */
package com.md.mdcms;

import com.ibm.as400.access.AS400;
import com.ibm.as400.access.AS400SecurityException;
import com.ibm.as400.access.IFSFile;
import com.ibm.as400.access.IFSFileInputStream;
import com.ibm.as400.access.IFSFileOutputStream;
import com.ibm.as400.access.IFSFileReader;
import com.md.mdcms.controller.AddController;
import com.md.mdcms.controller.ConnectionController;
import com.md.mdcms.controller.FileSourceController;
import com.md.mdcms.controller.ViewController;
import com.md.mdcms.dialogs.MdMessageDialog;
import com.md.mdcms.exception.UserException;
import com.md.mdcms.model.FileThreadObject;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.Operation;
import com.md.mdcms.model.Repository;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStreamWriter;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.swing.ProgressMonitor;
import javax.swing.ProgressMonitorInputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.comparator.LastModifiedFileComparator;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.URIUtil;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorRegistry;
import org.eclipse.ui.IFileEditorMapping;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;

/**
 * Only static members; implementing MdConstants lets the methods use that interface's constants
 * without qualifying them.
 */
public class MdFileUtil implements MdConstants {

	/**
	 * One logger shared by every method here; access$0 hands it out to other classes in the
	 * package.
	 */
	private static Logger LOG = LogManager.getLogger(MdFileUtil.class);

	/**
	 * Returns null when both limits hold, otherwise one message text. getFullPath keeps the
	 * trailing separator, so it counts toward the 240-character path limit; the bare name may have
	 * at most 80 characters. Example: a 250-character path and a 90-character name give the path
	 * message, then " and ", then the name message.
	 */
	public static String checkFileLength(String pathFileName) {
		String path = FilenameUtils.getFullPath(pathFileName);
		String filename = FilenameUtils.getName(pathFileName);
		StringBuffer sb = new StringBuffer();
		boolean tooLong = false;
		if(path.length() > 240) {
			sb.append(Resource.getMessageResourceString(MessageCode.PATH_TO_LONG, new StringBuilder().append(path.length()).toString()));
			tooLong = true;
		}
		if(filename.length() > 80) {
			if(tooLong) {
				sb.append(" and ");
			}
			sb.append(Resource.getMessageResourceString(MessageCode.FILE_TO_LONG, new StringBuilder().append(filename.length()).toString()));
			tooLong = true;
		}
		if(tooLong) {
			String message = sb.toString();
			return message;
		}
		return null;
	}

	/**
	 * Copies with commons-io and then deletes the source, so a successful call acts as a move. If
	 * the copy throws, the source is left in place and the failure is wrapped with both paths.
	 */
	public static void copyFileNew(String saveFilePathName, String localFilePathName) throws UserException {
		try {
			File srcFile = new File(saveFilePathName);
			File destFile = new File(localFilePathName);
			FileUtils.copyFile(srcFile, destFile);
			srcFile.delete();
		} catch(Exception e) { 
			throw new UserException( Resource.getUserExceptionString( UserException.COPY_FILE_PROBLEM, saveFilePathName, localFilePathName), 
					e ); 
		}
	}

	/**
	 * Must run on the SWT UI thread, because Display.getCurrent() is null elsewhere and the
	 * overwrite question needs its active shell.
	 */
	public static void copyFile(String srcFilePath, String targetFilePath) throws UserException {
		try {
			FileInputStream fis = new FileInputStream(new File(srcFilePath));
			File outFile = new File(targetFilePath);
			
			FileOutputStream fos = null;
			// createNewFile returns true only when the target did not exist and was just created
			// empty; any other result means an existing file, which is overwritten only after the
			// user confirms.
			if(outFile.createNewFile()) {
				fos = new FileOutputStream(outFile);
			} else {
				if(MessageDialog.openConfirm(Display.getCurrent().getActiveShell(), "File exists! Overwrite?", "The file already exists! Overwrite?")) {
					fos = new FileOutputStream(outFile);
				}
			}
			
			// fos stays null when the user declines to overwrite, and then nothing is copied.
			if(fos != null) {
				byte[] buffer = new byte[4096];
				int bytesRead;
				while( (bytesRead = fis.read(buffer)) != -1) {
					fos.write(buffer, 0, bytesRead);    
				}
				fos.flush();
				fos.close();
				fis.close(); 
			}
		} catch(FileNotFoundException e) { 
			throw new UserException( Resource.getUserExceptionString( UserException.COPY_FILE_PROBLEM, srcFilePath, targetFilePath, e.getMessage() ) );
		} catch(IOException e) {
			throw new UserException( Resource.getUserExceptionString( UserException.COPY_FILE_PROBLEM, srcFilePath, targetFilePath, e.getMessage() ) );
		}
	}
	
	/**
	 * Passing a null AS400 makes createIFSFile resolve the connection from sessionId; that call
	 * also creates the remote file if it is missing and sets its CCSID before any bytes are
	 * written.
	 */
	public static void copyLocalFileToIFSFile(Integer sessionId, String filePath, String ifsFilePath) throws UserException, IOException {
		File file = new File(filePath);
		IFSFile ifsFile = createIFSFile(null, sessionId, ifsFilePath, null);

		copyLocalFileToIFSFile(file, ifsFile);
	}

	/**
	 * Streams the whole local file into the remote file. The helper it calls closes both streams
	 * once the copy succeeds.
	 */
	public static void copyLocalFileToIFSFile(File file, IFSFile ifsFile) throws UserException {
		try {
			FileInputStream fis = new FileInputStream(file);
			IFSFileOutputStream ifsfos = new IFSFileOutputStream(ifsFile);

			copyFileInputStreamToIfsFileOutputStream(fis, ifsfos);
			MdLog.logInfo( new StringBuilder().append( "ifsFile ").append( ifsFile.getAbsolutePath() ).append(" written, " ).append( "CCSID: " ).append( ifsFile.getCCSID() ).append("!").toString() );
		}
		catch( FileNotFoundException e) {
			throw new UserException( UserException.LOCAL_OR_REMOTE_FILE_DO_NOT_EXIST, file.getAbsolutePath(), ifsFile.getAbsolutePath(), e.getMessage() ); 
		}catch( AS400SecurityException e) {
			throw new UserException( Resource.getUserExceptionString( UserException.AS400_SECURITY_EXCEPTION, ifsFile.getAbsolutePath(), file.getAbsolutePath(), e.getMessage() ) );
		}
		catch( IOException e) {
			throw new UserException( UserException.IFS_FILE_GET_PROBLEM, file.getAbsolutePath(), e.getMessage() ); 
		}
	}

	/**
	 * monitor must not be null, because isCanceled() is called on every chunk; updateText only
	 * controls whether the subtask texts are shown.
	 */
	public static void copyIFSFileToLocal(IFSFile ifsFile, File file, IProgressMonitor monitor, boolean updateText) throws UserException {
		IFSFileInputStream ifsfis = null;
		FileOutputStream fos = null;

		// Clears a read-only flag so that an earlier local copy can be overwritten by the
		// FileOutputStream below.
		file.setWritable(true);
		try {
			ifsfis = new IFSFileInputStream(ifsFile);
		}
		catch( AS400SecurityException e) {
			throw new UserException( Resource.getUserExceptionString( UserException.AS400_SECURITY_EXCEPTION, ifsFile.getAbsolutePath(), file.getAbsolutePath(), e.getMessage() ) );
		}catch (IOException e1) {
			throw new UserException( Resource.getUserExceptionString( UserException.IFS_FILE_GET_PROBLEM, ifsFile.getAbsolutePath(), file.getAbsolutePath(), e1.getMessage() ) );
		}

		// The remote stream is already open at this point, so when the local file cannot be opened
		// it is closed here before the exception leaves.
		try {
			fos = new FileOutputStream(file);
		} catch (FileNotFoundException e) {
			try {
				ifsfis.close();
			} catch (IOException e1) {
				MdLog.logError( LOG, e1 );
			}
			throw new UserException( Resource.getUserExceptionString( UserException.FILE_GET_PROBLEM, ifsFile.getAbsolutePath(), file.getAbsolutePath(), e.getMessage() ) );
		}

		byte[] buffer = new byte[4096];
		int bytesRead;
		if(updateText) {
			monitor.subTask("fetching remote file");
		}
		try {
			// The read happens before the cancel check, so on cancel one chunk has already been
			// read and is dropped, and the local file keeps only what was written so far.
			while( (bytesRead = ifsfis.read(buffer)) != -1 && !monitor.isCanceled()) {
				fos.write(buffer, 0, bytesRead); 
				try {
					// Reports the buffer size, not bytesRead. A 10000-byte file is read in three
					// chunks and reports 3 × 4096 = 12288 units.
					monitor.worked(buffer.length);
				} catch(Exception e) {
					MdLog.logError( LOG, e );
				}
			}
			if(monitor.isCanceled()) {
				if(updateText) {
					monitor.subTask("fetching remote file was cancelled by user");
				}
			} else {
				if(updateText) {
					monitor.subTask("fetching remote file finished");	
				}
			}
		} catch (IOException e) {
			throw new UserException( Resource.getUserExceptionString( UserException.COPY_IFSFILE_TO_FILE_PROBLEM, ifsFile.getAbsolutePath(), file.getAbsolutePath(), e.getMessage() ) );
		} finally {
			try {
				fos.flush();
				fos.close();
			} catch (IOException e) {
				MdLog.logError( LOG, e );
			}
			try {
				ifsfis.close();
			} catch (IOException e) {
				MdLog.logError( LOG, e );
			}
		}
	}

	/**
	 * Returns true only after the whole copy and both closes succeed; any exception is logged with
	 * both paths and yields false.
	 */
	public static boolean copyIfsFileToFile1(IFSFile ifsfile, File file) {
		try {
			// getCCSID queries the remote file and is used only for the debug lines, but if it
			// throws, the copy never starts and the method returns false.
			int ccsid = ifsfile.getCCSID();
			MdLog.logDebug( LOG, "=====================" );
			MdLog.logDebug( LOG, new StringBuilder().append( "CCSID: " ).append( ccsid ).toString() );
			MdLog.logDebug( LOG, "=====================" );

			IFSFileInputStream ifsfis = new IFSFileInputStream(ifsfile);
			FileOutputStream fos = new FileOutputStream(file);

			byte[] buffer = new byte[4096];
			int bytesRead;
			while( (bytesRead = ifsfis.read(buffer)) != -1) {
				fos.write(buffer, 0, bytesRead); 
			}
			fos.flush();
			fos.close();
			ifsfis.close(); 
			return true;
		}catch(Exception e) {
			MdLog.logError( new StringBuilder().append( "ifsfile: " ).append( ifsfile.getAbsolutePath() ).append( " / file: " )
					.append( file.getAbsolutePath() ).toString(), e );
		}
		return false;
	}

	/**
	 * Takes ownership of both streams and closes them after a successful copy. Failures are only
	 * printed, so the caller cannot tell whether the copy finished.
	 */
	public static void copyIfsFileInputStreamToFileOutputStream(IFSFileInputStream ifsfis, FileOutputStream fos) {
		MdLog.logInfo("<<<<<<<<<<<<<<<<<<<<<>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
		MdLog.logInfo(new StringBuilder().append( "Copy file: " ).append( ifsfis.getPath() ).append( " to IFSFile: " ).append( fos.toString() ).toString() );
		try {
			byte[] buffer = new byte[4096];
			int bytesRead;
			while( (bytesRead = ifsfis.read(buffer)) != -1) {
				fos.write(buffer, 0, bytesRead);    
			}
			fos.flush();
			fos.close();
			ifsfis.close(); 
			MdLog.logInfo( "Copy successfull!" );
			MdLog.logInfo("<<<<<<<<<<<<<<<<<<<<<>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
		}catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Closes both streams when the copy succeeds. Any exception is logged and rethrown as
	 * IFS_COPY_EXCEPTION, naming the local file descriptor and the remote path.
	 */
	public static void copyFileInputStreamToIfsFileOutputStream(FileInputStream fis, IFSFileOutputStream ifsfos) throws UserException, IOException {
		MdLog.logInfo("<<<<<<<<<<<<<<<<<<<<<>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
		MdLog.logInfo(new StringBuilder().append( "Copy file: " ).append( fis.toString() ).append( " to IFSFile: " ).append( ifsfos.getPath() ).toString() );
		try {
			byte[] buffer = new byte[4096];
			int bytesRead;
			while( (bytesRead = fis.read(buffer)) != -1) {
				ifsfos.write(buffer, 0, bytesRead);    
			}
			fis.close();
			
			ifsfos.flush();
			ifsfos.close();

			MdLog.logInfo( "Copy successfull!" );
			MdLog.logInfo("<<<<<<<<<<<<<<<<<<<<<>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
		}catch(Exception e) {
			MdLog.logError( LOG, e );
			throw new UserException( UserException.IFS_COPY_EXCEPTION, fis.getFD().toString(), ifsfos.getPath(), e.getMessage() );
		}
	}

	/**
	 * Unlike the FileInputStream overload, this one closes neither stream; the caller does that,
	 * as uploadAttachment does after it returns. If the user cancels the Swing progress dialog,
	 * read throws InterruptedIOException, which is wrapped here as IFS_COPY_EXCEPTION.
	 */
	public static void copyFileInputStreamToIfsFileOutputStream(ProgressMonitorInputStream pmis, IFSFileOutputStream ifsfos) throws UserException, IOException {
		MdLog.logInfo("<<<<<<<<<<<<<<<<<<<<<>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
		MdLog.logInfo(new StringBuilder().append( "Copy file: " ).append( pmis.toString() ).append( " to IFSFile: " ).append( ifsfos.getPath() ).toString() );
		try {
			byte[] buffer = new byte[4096];
			int bytesRead;
			while( (bytesRead = pmis.read(buffer)) != -1) {
				ifsfos.write(buffer, 0, bytesRead);    
			}
			MdLog.logInfo( "Copy successfull!" );
			MdLog.logInfo("<<<<<<<<<<<<<<<<<<<<<>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
		}catch(Exception e) {
			MdLog.logError( LOG, e );
			throw new UserException( UserException.IFS_COPY_EXCEPTION, pmis.toString(), ifsfos.getPath(), e.getMessage() );
		}
	}
	
	/**
	 * Reports progress twice: through a Swing ProgressMonitor dialog owned by the wrapping stream,
	 * and through the Eclipse monitor, which must not be null.
	 */
	public static void copyLocalFileToIfsFile(File localFile, IFSFile ifsFile, IProgressMonitor monitor) throws UserException, IOException {
		MdLog.logInfo("<<<<<<<<<<<<<<<<<<<<<>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
		MdLog.logInfo(new StringBuilder().append( "Copy local file: " ).append( localFile.getAbsolutePath() ).append( " to IFSFile: " ).append( ifsFile.getAbsolutePath() ).toString() );
		FileInputStream fis = null;
		IFSFileOutputStream ifsfos = null;
		ProgressMonitorInputStream pmis = null;
		try {
			MdLog.logDebug(LOG, "create fileInputStream and ifsFileOutputStream");
			fis = new FileInputStream(localFile);
			ifsfos = new IFSFileOutputStream(ifsFile);

			MdLog.logDebug(LOG, "start uploading file");
			pmis = new ProgressMonitorInputStream(null, new StringBuilder().append("Attachment upload: ").append(localFile.getName()).toString(), fis);
			ProgressMonitor progressMonitor = pmis.getProgressMonitor();
			// The dialog is shown once the predicted total time exceeds 100 ms, so only very short
			// uploads stay without a popup.
			progressMonitor.setMillisToPopup(100);
			byte[] buffer = new byte[4096];
			int bytesRead;
			while( (bytesRead = pmis.read(buffer)) != -1) {
				ifsfos.write(buffer, 0, bytesRead);
				// Like the download loop, this adds the full buffer length per chunk, even for a
				// shorter last chunk.
				monitor.worked(buffer.length);
			}

			MdLog.logInfo( "Copy successfull!" );
			MdLog.logInfo("<<<<<<<<<<<<<<<<<<<<<>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
		}catch(Exception e) {
			MdLog.logError( LOG, e );
			// pmis and ifsfos are null if opening a stream failed; the file paths are used then.
			throw new UserException( UserException.IFS_COPY_EXCEPTION, pmis != null ? pmis.toString() : localFile.getAbsolutePath(), ifsfos != null ? ifsfos.getPath() : ifsFile.getAbsolutePath(), e.getMessage() );
		} finally {
			// Closing pmis also closes the wrapped fis; if opening a stream failed, the null
			// dereference that follows is caught and logged together with any close error.
			try {
				if(pmis != null) {
					pmis.close();
				}
				ifsfos.flush();
				ifsfos.close();
				fis.close();
			} catch(Exception e) {
				MdLog.logError( LOG, e );
			}
		}
	}

	/**
	 * Returns at once; the copy work is queued on the default display's UI thread through
	 * asyncExec, so nothing from it reaches the caller.
	 */
	public static void copyLocalFileToIfsFile(final String localfilename, final String ifsfilename, final Integer sessionId) {
		Display.getDefault().asyncExec(new MdFileUtilClosure(localfilename, ifsfilename, sessionId));
	}

	/**
	 * Same copy as the overload above, but any error is only logged, and both streams are closed
	 * on success.
	 */
	public static void copyFileInputStreamToIfsFileOutputStream2(FileInputStream fis, IFSFileOutputStream ifsfos) {
		try {
			byte[] buffer = new byte[4096];
			int bytesRead;
			while( (bytesRead = fis.read(buffer)) != -1) {
				ifsfos.write(buffer, 0, bytesRead);    
			}
			fis.close();
			ifsfos.flush();
			ifsfos.close();
		}catch(Exception e) {
			MdLog.logError( e );
		}
	}

	/**
	 * The Eclipse monitor works in kilobyte units: a fileSize of 2,500,000 bytes starts the task
	 * with 2500 units. fileSize is the size of this file alone.
	 */
	public static void copyFileInputStreamToIfsFileOutputStream(FileInputStream fis, IFSFileOutputStream ifsfos, IProgressMonitor monitor, final int fileSize, long filesizecommited) {
		monitor.beginTask("File upload", (int)(fileSize / 1000));
		long worked = 0;
		long filesizetotal = 0;
		try {
			byte[] buffer = new byte[4096];
			int bytesRead;
			while( (bytesRead = fis.read(buffer)) != -1) {
				ifsfos.write(buffer, 0, bytesRead);
				worked += bytesRead;
				new StringBuilder().append("Total progress: ").append(filesizecommited).append(worked).append(" Bytes of ").append(filesizetotal).append(" uploaded")
				.append("File  progress: ").append(worked).append(" Bytes of ").append(fileSize).append(" uploaded").toString();
				monitor.subTask(new StringBuilder().append("File  progress: ").append(worked).append(" Bytes of ").append(fileSize).append(" uploaded").toString());
				// worked holds the running byte total, so the value passed each time is that total
				// divided by 1000. After chunks of 4096 bytes the calls receive 4, 8, 12 and so
				// on.
				monitor.worked(Integer.parseInt(String.valueOf(worked / 1000)));
			}
			fis.close();
			ifsfos.flush();
			ifsfos.close();

		}catch(Exception e) {
			MdLog.logError( e );
		}
	}

	/**
	 * A null monitor is replaced with NullProgressMonitor before FileSourceController is called,
	 * so that controller always receives a non-null monitor.
	 */
	public static File getFile( IModel currentObject, boolean committed, IProgressMonitor monitor) {
		if(monitor == null) {
			monitor = new NullProgressMonitor();
		}

		File fileToReturn = null;

		FileSourceController fsc = new FileSourceController();
		try {
			fileToReturn = fsc.getFile(currentObject, committed, monitor);
		} catch (Exception e) {
			if(e instanceof UserException) {
				MessageDialog.openError( Display.getCurrent().getActiveShell(), 
					Resource.getDialogResourceString("GET_FILE_PROBLEM"), e.getMessage() );
			} else {
				MessageDialog.openError( Display.getCurrent().getActiveShell(), 
						Resource.getDialogResourceString("GET_FILE_PROBLEM"), Resource.getMessageResourceString(MessageCode.GET_FILE_PROBLEM, currentObject.getFieldValue("MDOBJN")) );
			}
		}

		return fileToReturn;
	}

	
	/**
	 * Returns null when the file is missing, is a directory, has no editor id, or the editor fails
	 * to open or the URI cannot be built. Otherwise it returns the opened editor part.
	 */
	public static IEditorPart openLocalFileInEditor(File localFileToOpen) {
		if(localFileToOpen.exists()) {
			IEditorPart openEditor = null;
			if(localFileToOpen.isFile()) {
				String absoluteFilePath = localFileToOpen.getAbsolutePath();
				try {
					URI fromString = URIUtil.fromString(new StringBuilder().append("file://").append(absoluteFilePath).toString());
					
					// The extension is taken without its dot, and an empty string when the name
					// has none; the editor lookup compares it against the registry mappings as is.
					String editorId = getEditorId(FilenameUtils.getExtension(localFileToOpen.getName()));
					
					openEditor = null;
					if(editorId != null) {
						openEditor = IDE.openEditor(ViewController.getPage(), fromString, editorId, true);
						openEditor.getEditorInput();
						MdLog.logInfo("EditorInput stop");
					}
					if(openEditor == null) {
						return null;
					} else {
						return openEditor;
					}
				} catch (PartInitException e) {
					MdLog.logError( e );
				} catch (URISyntaxException e) {
					MdLog.logError( e );
				}
			}
		}
		return null;
	}

	/**
	 * Starts from the default text editor id and scans the workbench's file-editor mappings for
	 * one whose extension equals the argument. An internal default editor wins. If the default is
	 * external, the first internal editor in that mapping is taken instead; if there is none, the
	 * external default's id stays. With no matching mapping, the default text editor id is
	 * returned.
	 */
	public static String getEditorId(final String extension) {
		IEditorRegistry editorReg = PlatformUI.getWorkbench().getEditorRegistry(); 
		// MdPlugin.TEST only adds a walk over the mappings; it does not change the id that is
		// chosen.
		if(MdPlugin.TEST) {
			listFileEditorMappings(editorReg);
		}

		boolean editorFound = false;
		String foundEditorId = "org.eclipse.ui.DefaultTextEditor";
		IFileEditorMapping[] femArray = editorReg.getFileEditorMappings();
		for ( int i = 0; i < femArray.length; i++ ) {
			try {
				IFileEditorMapping iFileEditorMapping = femArray[i];
				if(extension.equals(iFileEditorMapping.getExtension())) {

					// The default editor's id is stored first, so an external default remains the
					// answer when the mapping offers no internal editor.
					foundEditorId = iFileEditorMapping.getDefaultEditor().getId();
					if(!iFileEditorMapping.getDefaultEditor().isInternal()) {
						IEditorDescriptor[] editorDesc = iFileEditorMapping.getEditors();
						for (int j = 0; j < editorDesc.length; j++) {
							if(editorDesc[j].isInternal()) {
								foundEditorId = editorDesc[j].getId();
								editorFound = true;
								break;
							}
						}
					} else {
						foundEditorId = iFileEditorMapping.getDefaultEditor().getId();
						editorFound = true;
					}
					// When the chosen descriptor has no id, the user is asked whether to fall back
					// to the plain text editor; a "no" returns null.
					if(foundEditorId == null) {
						IWorkbenchPage workbenchPage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
						if(MessageDialog.openQuestion( workbenchPage.getActivePart().getSite().getShell(), 
								"No internal editor found!", 
								new StringBuilder().append("No internal editor found for source with extension: ").append(extension).append("\n\r")
								.append("Would you like to open source in default text editor?").toString() )) {
							foundEditorId = "org.eclipse.ui.DefaultTextEditor";
						}
					}
				}
			} catch(Exception e) {
				MdLog.logInfo( LOG, e );
			}
			// The scan stops only once an internal editor was found, so a later mapping with the
			// same extension can still replace an id taken from an external default.
			if(editorFound) {
				break;
			}
		}
		return foundEditorId;
	}

	/**
	 * Walks every mapping under test mode; an error on one entry is logged and the walk continues.
	 */
	private static void listFileEditorMappings( IEditorRegistry editorReg ) {
		IFileEditorMapping[] femArray = editorReg.getFileEditorMappings();
		for ( int i = 0; i < femArray.length; i++ ) {
			try {
				IFileEditorMapping mapping = femArray[i];
			} catch (Exception e){
				MdLog.logError( e );
			}
		}
	}


	/**
	 * The three name arguments are model field names, not path values. The path is built as dir +
	 * separator + name, plus "." and the extension when extensionName is given and its field holds
	 * a value. Example: "C:\work", "PGM1" and "rpgle" give "C:\work\PGM1.rpgle". Only an existing
	 * file is returned, otherwise null.
	 */
	public static File getLocalFileToOpen(IModel currentObject, String pathName, String fileName, String extensionName) {
		String localFilePath = null;
		String localFileName = null;
		String extension = null;
		String localFilePathFull = null;
		File localFileToOpen = null;
		try {
			localFilePath = currentObject.getFieldValue(pathName);
			localFileName = currentObject.getFieldValue(fileName);
			extension = extensionName != null ? currentObject.getFieldValue(extensionName) : null;
			
			localFilePathFull = new StringBuilder().append(localFilePath).append(File.separator).append(localFileName)
			.append(extension != null ? new StringBuilder().append(".").append(extension).toString() : "").toString();
			localFileToOpen = new File(localFilePathFull);
			if(localFileToOpen.exists()) {
				return localFileToOpen;
			} else {
				return null;
			}

		} catch (Exception e) {
			MdLog.logError( LOG, new StringBuilder().append( "Exception with local file: " ).append( localFilePathFull ).toString(), e );
		}
		return null;
	}

	/**
	 * On "yes", opens a save dialog preset to the folder and name taken from ftm. It then copies
	 * the file at the chosen path onto ftm's local file path through copyFile, which asks again
	 * before overwriting an existing target. Needs the UI thread for the dialogs.
	 */
	public static void askSaveQuestion(Shell shell, FileThreadObject ftm, Exception exc) {
		StringBuffer sb = new StringBuffer();
		sb.append("Save not possible - file lock was probably released or connection to server is aborted - ");
		sb.append(exc.getLocalizedMessage());
		sb.append("\n\r");
		sb.append("Yes - > Do you want to save file?");
		sb.append("\n\r");
		sb.append("No => Discard changes and close file?");
		if(MessageDialog.openQuestion(shell, "Save not possible - IOException - file lock probably released", 
				new StringBuilder().append("Save not possible - file lock was probably released or connection to server is aborted - ").append(exc.getLocalizedMessage())
				.append("\n\r").append("Do you want to save file?").toString())) {
			FileDialog fileDialog = new FileDialog(shell);
			// Creates the folder first so that the save dialog can open in it.
			File file = new File(FilenameUtils.getFullPathNoEndSeparator(ftm.getLocalFilePathSaveName()));
			if(!file.exists()) {
				file.mkdirs();
			}
			fileDialog.setFilterPath(FilenameUtils.getFullPathNoEndSeparator(ftm.getLocalFilePathSaveName()));
			fileDialog.setFileName(ftm.getLocalFileName());
			fileDialog.setText("Save file");
			String saveFilePathName = fileDialog.open();
			if(saveFilePathName != null) {
				try {
					MdFileUtil.copyFile(saveFilePathName, ftm.getLocalFilePathName());
					MessageDialog.openInformation(shell, "Save", new StringBuilder().append("File ").append(saveFilePathName).append(" successfully saved.").toString());
				} catch(UserException e1) {
					MessageDialog.openError( Display.getCurrent().getActiveShell(), 
							Resource.getDialogResourceString("COPY_FILE_PROBLEM"), 
							Resource.getMessageResourceString( MessageCode.COPY_FILE_PROBLEM ) );
				}
			}
		}
	}

	/**
	 * Keeps the text before the last platform separator. With "/a/b.txt" on Unix this gives "/a".
	 * With no separator, or one only at index 0 as in "/b.txt", the input comes back unchanged.
	 */
	public static String getFilePath(String filePath) {
		int index = filePath.lastIndexOf(File.separatorChar);
		if(index > 0) {
			return filePath.substring(0, index);
		} else {
			return filePath;
		}
	}

	/**
	 * Reads with the platform default charset. Every line, including the last, ends with "\n", so
	 * CRLF input comes back with LF only. Returns null if reading fails and "" for an empty file.
	 */
	public static String getFileAsString(File localFile) {
		String fileString = null;
		BufferedReader br = null;
		try {
			br = new BufferedReader(new FileReader(localFile));

			StringBuffer sb = new StringBuffer();
			String line = null;

			while((line = br.readLine()) != null) {
				sb.append(line);
				sb.append("\n");
			}
			fileString = sb.toString();
		} catch (FileNotFoundException e) {
			MdLog.logError( LOG, e );
		} catch (IOException e) {
			MdLog.logError( LOG, e );
		} finally {
			try {
				if(br != null) {
					br.close();
				}
			} catch (IOException e) {
				MdLog.logError( LOG, e );
			}
		}
		return fileString;
	}

	/**
	 * Returns one entry per line. A missing file only logs at info level and gives an empty list,
	 * the same result as an empty file.
	 */
	public static List<String> getEntries(String filename) {
		List<String> entries = new ArrayList<String>();
		File inFile = new File(filename);

		FileReader fr = null;
		BufferedReader br = null;

		try {
			fr = new FileReader(inFile);
			br = new BufferedReader(fr);

			String line = br.readLine();

			while (line != null) {
				entries.add(line);
				line = br.readLine();
			}
			br.close(); fr.close();
		} catch (FileNotFoundException e) {
			MdLog.logInfo( new StringBuilder().append( "file not found: " ).append( e.getLocalizedMessage() ).toString() );
		} catch (IOException e) {
			MdLog.logError( "IOException", e );
		}

		return entries;
	}

	/**
	 * Returns the last regular file extracted, or null when there was none or the first step
	 * failed; IO errors are printed and leave whatever was already extracted. The monitor must be
	 * non-null.
	 */
	public static File unZipFile(String srcZipFile, String destFolder, IProgressMonitor monitor) {
		MdLog.logInfo( new StringBuilder().append("Unzip file: ").append(srcZipFile).append(" to: ").append(destFolder).toString() );
		File inputFile = null;
		byte[] buffer = new byte[1024];
		try{
			File folder = new File(destFolder);
			// mkdir creates only the last path level, so the parent of destFolder must already
			// exist.
			if(!folder.exists()) folder.mkdir();
			ZipInputStream zis = new ZipInputStream(new FileInputStream(srcZipFile));
			ZipEntry ze = zis.getNextEntry();

			while(ze != null){
				String fileName = ze.getName();
				// Directory entries only create folders. zipEntryFile rejects any entry name that
				// resolves outside destFolder by throwing IOException, which ends the whole
				// extraction.
				if(ze.isDirectory()) {
					zipEntryFile(destFolder, fileName).mkdirs();
					ze = zis.getNextEntry();
					continue;
				}
				inputFile = zipEntryFile(destFolder, fileName);

				MdLog.logInfo( new StringBuilder().append("unzipfile: ").append(inputFile.getAbsolutePath()).toString() );

				//create all non exists folders
				//else you will hit FileNotFoundException for compressed folder
				new File(inputFile.getParent()).mkdirs(); 
				FileOutputStream fos = new FileOutputStream(inputFile);             
				int len;
				// As in the copy loops, the read comes before the cancel check. After a cancel,
				// each remaining entry is still created as a file but stays empty.
				while ((len = zis.read(buffer)) > 0 && !monitor.isCanceled()) {
					fos.write(buffer, 0, len);
				}
				fos.close();   
				ze = zis.getNextEntry();
			}
			zis.closeEntry();
			zis.close();
			MdLog.logInfo( "unzip done" );
		} catch(IOException ex){
			ex.printStackTrace(); 
		}
		return inputFile;
	}

	/**
	 * Writes every entry in the archive to the same target file, so with several entries the file
	 * ends up holding the last entry's bytes. An IOException becomes UNZIP_FILE_PROBLEM naming
	 * both files.
	 */
	public static void unzipSingleFile(File localInputFileZip, File localInputFile, IProgressMonitor monitor) throws UserException {
		MdLog.logInfo( new StringBuilder().append("Unzip file: ").append(localInputFileZip).append(" to: ").append(localInputFile).toString() );
		byte[] buffer = new byte[1024];
		try{
			ZipInputStream zis = new ZipInputStream(new FileInputStream(localInputFileZip));
			ZipEntry ze = zis.getNextEntry();

			while(ze != null){
				String fileName = ze.getName();
				MdLog.logInfo(new StringBuilder().append("zipped file name: ").append(fileName).append(" unzipped to: ").append(localInputFile.getName()).toString());
				FileOutputStream fos = new FileOutputStream(localInputFile);             
				int len;
				while ((len = zis.read(buffer)) > 0 && !monitor.isCanceled()) {
					fos.write(buffer, 0, len);
				}
				fos.close();
				ze = zis.getNextEntry();
			}
			zis.closeEntry();
			zis.close();
			MdLog.logInfo( "unzip done" );
		} catch(IOException ex){
			throw new UserException(UserException.UNZIP_FILE_PROBLEM, localInputFileZip.getAbsolutePath(), localInputFile.getAbsolutePath(), ex.getMessage());
		}
	}

	/**
	 * Writes nothing and returns true when a file already exists at zipFilePath. Returns false
	 * only when an IOException occurs during creation.
	 */
	public static boolean writeZipFile(String zipFilePath, final File[] filesToZip) {
		MdLog.logDebug(LOG, "Create ZIP file entered");
		
		File zipFile = new File(zipFilePath);
		
		if(!zipFile.exists()) {
			try {
				if(zipFile.createNewFile()) {
					MdLog.logDebug(LOG, new StringBuilder().append("Zipfile: ").append(zipFilePath).append(" created.").toString());
					FileOutputStream fos = new FileOutputStream(zipFile);
					ZipOutputStream zos = new ZipOutputStream(fos); 

					for(final File fileToZip : filesToZip ) {
						// Entries are named by the bare file name, so two files with the same name
						// from different folders cause a duplicate-entry ZipException, an
						// IOException, and the method returns false.
						ZipEntry zipEntry = new ZipEntry(fileToZip.getName());
						zos.putNextEntry(zipEntry);

						// Each file is read fully into memory before it is written to the archive.
						byte[] bytes = Files.readAllBytes(Paths.get(fileToZip.toURI()));
						zos.write(bytes, 0, bytes.length);
						zos.closeEntry();
						MdLog.logDebug(LOG, new StringBuilder().append("File: ").append(fileToZip.getPath()).append(" added to ZIP file").toString());
					}
					zos.close();
					fos.close();
				}
			} catch (IOException e) {
				MdLog.logError( LOG, e );
				return false;
			}
		}
		MdLog.logDebug(LOG, "Create ZIP file exit");
		return true;
	}

	/**
	 * Archives the log location into XMLandLOG_<timestamp>.zip inside that same folder, then
	 * removes its subfolders. Any failure is logged only.
	 */
	public static void zipLogFolderWithXml() {
		try {
			String zipFilePath = new StringBuilder().append(MdPlugin.LOG_FILE_LOCATION).append(File.separatorChar).append("XMLandLOG_")
					.append(DateTimeUtil.getCurrentDateTimeIntern()).append(".zip").toString();

			MdLog.logDebug( LOG, new StringBuilder().append( "Zip directory: " ).append( MdPlugin.LOG_FILE_LOCATION ).append( " into: " ).append( zipFilePath ).toString() );

			FileOutputStream fisz = new FileOutputStream( zipFilePath );
			ZipOutputStream zos = new ZipOutputStream( fisz );
			// zipDir skips names that start with XMLandLOG, so neither the archive being written
			// nor older archives are added to it.
			zipDir( MdPlugin.LOG_FILE_LOCATION, zos );
			zos.flush();
			fisz.flush();
			zos.close();
			fisz.close();

			// Runs only after the archive is closed, so the subfolders are deleted only once their
			// files have been zipped; files at the top level of the log location stay.
			deleteXMLandAsyncFolders();

		} catch (Exception e) {
			MdLog.logError( LOG, e );
		}
	}

	private static void deleteXMLandAsyncFolders() {
		File folder = new File(MdPlugin.LOG_FILE_LOCATION);
		if(folder.exists()) {
			File[] files = folder.listFiles();
			if(files != null) {
				for(File file : files) {
					if(file.isDirectory())  {
						deleteFolder(file.getPath());
					}
				}
			}

		}
	}

	/**
	 * Recurses into subfolders but names every entry by its bare file name, so the folder
	 * structure is flattened. The skip prefixes apply at every level. An exception, such as a
	 * duplicate entry name or a missing directory whose list() is null, is logged and ends the
	 * loop only for the current directory; a parent call continues with its next name.
	 */
	public static void zipDir( final String dir2zip, final ZipOutputStream zos ) {
		try {
			final File zipDir = new File( dir2zip );
			final String[] dirList = zipDir.list();
			final byte[] readBuffer = new byte[ 2156 ];
			int bytesIn = 0;
			for( int i = 0; i < dirList.length; i++ ) {
				final String filename = dirList[i];
				if( filename.startsWith("XMLandLOG") || filename.startsWith("md_Error") || filename.startsWith("md_Warn") ) {
					//NOP
				} else {
					final File fileToZip = new File( zipDir, dirList[i] );
					if( fileToZip.isDirectory() ) {
						//recursive call
						MdLog.logDebug( LOG, new StringBuilder().append("Zip directory: ").append(fileToZip.getName()).toString() );
						final String filePath = fileToZip.getPath();
						zipDir( filePath, zos );
						continue;
					} else {
						MdLog.logDebug( LOG, new StringBuilder().append("Zip file: ").append(fileToZip.getName()).toString() );
						ZipEntry zipEntry = new ZipEntry(fileToZip.getName());
						zos.putNextEntry(zipEntry);

						byte[] bytes = Files.readAllBytes(Paths.get(fileToZip.toURI()));
						zos.write(bytes, 0, bytes.length);
						zos.closeEntry();
					}
				}
			}
		} catch( Exception e ) {
			MdLog.logError( LOG, e );
		}
	}
	
	/**
	 * Extracts only "version.mdopen" to the work folder and compares its first line with the
	 * running version. Equal or lower gives true, higher gives a warning and false, and a missing
	 * entry or read error gives false. Example: a stored "3.2" against a running "3.1" is higher,
	 * so the import is refused.
	 */
	public static boolean versionCheckOk(String srcZipFilePath) {
		byte[] buffer = new byte[1024];
		ZipInputStream zis = null;
		File newFile = null;
		try{
			zis = new ZipInputStream(new FileInputStream(new File(srcZipFilePath)));
			ZipEntry ze = zis.getNextEntry();

			while(ze != null){
				String fileName = ze.getName();
				// The first matching entry is copied, and the loop stops there.
				if(fileName.equals("version.mdopen")) {
					newFile = new File(new StringBuilder().append(MdPlugin.MDCMS_FOLDER_PATH_WORK).append(File.separator).append(fileName).toString());

					MdLog.logInfo( new StringBuilder().append("unzipfile: ").append(newFile.getAbsolutePath()).toString() );

					FileOutputStream fos = new FileOutputStream(newFile);             
					int len;
					while ((len = zis.read(buffer)) > 0) {
						fos.write(buffer, 0, len);
					}
					fos.close();
					break;
				}
				ze = zis.getNextEntry();
			}
		} catch(FileNotFoundException e) {
			MdLog.logError( LOG, e );
			return false;
		} catch(IOException e) {
			MdLog.logError( LOG, e );
			return false;
		} finally {
			if(zis != null) {
				try {
					zis.close();
				} catch (IOException e) {
					MdLog.logError( LOG, e );
				}
			}
		}
		if(newFile != null) {
			try {
				List<String> inlines = FileUtils.readLines(newFile, StandardCharsets.UTF_8);
				String storedPreferenceSaveVersion = inlines.get(0);
				if(storedPreferenceSaveVersion.equals(MdPlugin.CMS_VERSION_TO_CHECK)) {
					return true;
				} else if(Double.valueOf(storedPreferenceSaveVersion) > Double.valueOf(MdPlugin.CMS_VERSION_TO_CHECK)) {
					MessageDialog.openWarning( MdUtil.getShellWithLocation(), 
							"Import version higher", 
							new StringBuilder().append("The import version is: ").append(storedPreferenceSaveVersion).append("\n").append("\n")
							.append("The current running version is: ").append(MdPlugin.CMS_VERSION_TO_CHECK).append("\n").append("\n")
							.append("These preferences can't be imported. Backwards compatibility not guaranteed").toString());
					return false;
				} else {
					return true;
				}
			} catch (IOException e) {
				MdLog.logError( LOG, e );
			} finally {
				try {
					// Runs on every path after the read, including both true returns, so the
					// extracted version file never stays in the work folder.
					FileUtils.forceDelete(newFile);
				} catch (IOException e) {
					MdLog.logError( LOG, e );
				}
			}
		}
		return false;
	}
	
	/**
	 * Writes every entry as a plain file and does not create folders. An entry in a subfolder
	 * therefore fails with FileNotFoundException unless that folder already exists, and the method
	 * returns false. It also returns false for entries rejected by zipEntryFile.
	 */
	public static boolean unzipFileToDirectory(String srcZipFilePath, String destDirPath) {
		byte[] buffer = new byte[1024];
		ZipInputStream zis = null;
		try{
			zis = new ZipInputStream(new FileInputStream(new File(srcZipFilePath)));
			ZipEntry ze = zis.getNextEntry();

			while(ze != null){
				String fileName = ze.getName();
				File newFile = zipEntryFile(destDirPath, fileName);

				MdLog.logInfo( new StringBuilder().append("unzipfile: ").append(newFile.getAbsolutePath()).toString() );

				FileOutputStream fos = new FileOutputStream(newFile);             
				int len;
				while ((len = zis.read(buffer)) > 0) {
					fos.write(buffer, 0, len);
				}
				fos.close();   
				ze = zis.getNextEntry();
			}
		} catch(FileNotFoundException e) {
			MdLog.logError( LOG, e );
			return false;
		} catch(IOException e) {
			MdLog.logError( LOG, e );
			return false;
		} finally {
			if(zis != null) {
				try {
					zis.close();
				} catch (IOException e) {
					MdLog.logError( LOG, e );
				}
			}
		}
		return true;
	}

	/**
	 * Resolves the entry against the target folder and throws IOException when the canonical
	 * result is not inside it. Example: "../x.txt" resolves to the folder's parent and is
	 * rejected. Path.startsWith compares whole name elements, so a sibling folder named "destX"
	 * does not count as inside "dest".
	 */
	private static File zipEntryFile(String destDirPath, String entryName) throws IOException {
		File destDir = new File(new StringBuilder().append(destDirPath).append(File.separator).toString());
		File entryFile = new File(new StringBuilder().append(destDirPath).append(File.separator).append(entryName).toString());
		if(!entryFile.getCanonicalFile().toPath().startsWith(destDir.getCanonicalFile().toPath())) {
			throw new IOException(new StringBuilder().append("Zip entry is outside of the target folder: ").append(entryName).toString());
		}
		return entryFile;
	}

	/**
	 * requestedFile must be a directory, because listFiles() returns null otherwise and
	 * files.length would throw. Each entry that breaks a checkFileLength limit adds
	 * "absolutePath;message", and subfolders are searched recursively.
	 */
	public static void checkFolderFiles(File requestedFile, List<String> fileMessageList) {
		File[] files = requestedFile.listFiles();
		if(files.length > 0) {
			for(int i = 0; i < files.length; i++) {
				File file = files[i];
				String message = MdFileUtil.checkFileLength(file.getAbsolutePath());
				if(message != null) {
					fileMessageList.add(new StringBuilder().append(file.getAbsolutePath()).append(";").append(message).toString());
				}
				if(file.isDirectory()) {
					checkFolderFiles(file, fileMessageList);
				}
			}
		}
	}

	/**
	 * Encodes contents with the platform default charset and overwrites the file. An output file
	 * that cannot be opened becomes LOCAL_FILE_DOES_NOT_EXIST; a write error becomes
	 * COPY_FILE_PROBLEM after both streams are closed.
	 */
	public static void saveContent(File file, String contents) throws UserException {
		try {
			InputStream inputStream = new ByteArrayInputStream(contents.getBytes());
			if(inputStream != null) {
				BufferedInputStream bis = new BufferedInputStream(inputStream);
				BufferedOutputStream	bos = new BufferedOutputStream(new FileOutputStream(file));
				int  bytesRead;
				byte[] buffer = new byte[4096];
				try {
					while( (bytesRead = bis.read(buffer)) != -1) {
						bos.write(buffer, 0, bytesRead);    
					}
				} catch (IOException e) {
					throw new UserException( Resource.getUserExceptionString( UserException.COPY_FILE_PROBLEM, file.getAbsolutePath(), e.getMessage() ) );
				} finally {
					try {
						bos.flush();
						bos.close();
					} catch (IOException e) {
						MdLog.logError( LOG, e );
					}
					try {
						bis.close();
					} catch (IOException e) {
						MdLog.logError( LOG, e );
					}
				}
				MdLog.logInfo("file: " + file.getAbsolutePath() + " saved!");
			}
		} catch(FileNotFoundException e) {
			throw new UserException( Resource.getUserExceptionString( UserException.LOCAL_FILE_DOES_NOT_EXIST, file.getAbsolutePath(), e.getMessage() ) );
		}
	}

	/**
	 * Returns null both when the file does not exist and when checking it fails. The failure case
	 * also opens an error dialog that reports the file as missing.
	 */
	public static String getIfsFileAsString(Integer sessionId, String filepath) {
		try {
			IFSFile ifsFile = new IFSFile(ConnectionController.getAS400(sessionId), filepath);
			if(!ifsFile.exists()) {
				return null;
			} else {
				return getIfsFileAsString(ifsFile);
			}
		} catch (IOException e) {
			MdLog.logError( LOG, e );
			new MdMessageDialog( MdMessageDialog.ERROR, 
					"IFS file does not exist.", 
					new StringBuilder().append("IFS file: ").append(filepath).append(" does not exist.").toString() );
		}
		return null;
	}
	
	/**
	 * IFSFileReader converts characters using the remote file's CCSID. Each line gets a trailing
	 * "\n"; the result is "" on any failure, and an empty file also gives "".
	 */
	public static String getIfsFileAsString(IFSFile ifsFile) {
		StringBuffer sb = new StringBuffer();
		try {
			BufferedReader reader = new BufferedReader(new IFSFileReader(ifsFile));
			String line1 = null;
			while((line1 = reader.readLine()) != null) {
				sb.append(line1);
				sb.append("\n");
			}
			reader.close();

			return sb.toString();
		} catch (AS400SecurityException e1) {
			MdLog.logError( LOG, e1 );
		} catch (IOException e1) {
			MdLog.logError( LOG, e1 );
		}
		return "";
	}

	/**
	 * Uses Java serialization, so the object graph must be Serializable, and the target file is
	 * overwritten. The folder is created first if needed; any error is only logged.
	 */
	public static void storeObject(String filePath, String fileName, Object object) {
		File folder = new File(filePath);
		if(!folder.exists()) {
			folder.mkdirs();
		}
		FileOutputStream fos = null;

		try {
			fos = new FileOutputStream(new File(new StringBuilder().append(filePath).append(File.separator).append(fileName).toString()));
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			oos.writeObject(object);
			oos.flush();
			oos.close();

			fos.flush();
			fos.close();
		} catch (Exception e) {
			MdLog.logError( e );
		}

	}

	/**
	 * Reads one serialized object and casts it to Operation. Any failure, including a missing file
	 * or an object of another type, gives null.
	 */
	public static Operation readObject(String filePath, String fileName) {
		try {
			FileInputStream fis = new FileInputStream(new File(new StringBuilder().append(filePath).append(File.separator).append(fileName).toString()));
			ObjectInputStream ois = new ObjectInputStream(fis);

			Operation outOperation = (Operation) ois.readObject();

			ois.close();
			fis.close();
			return outOperation;
		} catch (Exception e) {
			MdLog.logError( "Trouble readingObject", e ); 
		}
		return null;
	}

	/**
	 * Newest first by last-modified time; null when the folder does not exist.
	 */
	public static File[] getSortedFiles(String filePath) {
		File folder = new File(filePath);
		if(folder.exists()) {
			File[] files = folder.listFiles();
			Arrays.sort( files, LastModifiedFileComparator.LASTMODIFIED_REVERSE );
			return files;
		}
		return null;
	}

	/**
	 * Keeps the number of newest files set by the "compareLastFileSizePreference" preference and
	 * deletes the rest. With 3 to keep and 5 files, the two oldest are deleted; with 0, all are
	 * deleted. The folder must exist, because getSortedFiles returns null otherwise.
	 */
	public static void deleteOldestFiles(String filePath) {
		IPreferenceStore store = null;
		store = MdPlugin.getDefault().getPreferenceStore();
		int historyFilesAmountToKeep = store.getInt("compareLastFileSizePreference");
		File[] files = getSortedFiles(filePath);
		int counter = 0;
		for(File file: files) {
			if(++counter > historyFilesAmountToKeep) {
				file.delete();
			}
		}
	}

	/**
	 * Reads the remote file whose path sits in the model field, then deletes it, so each file is
	 * consumed once. An empty or null path gives null at once. A missing or unreadable file is
	 * still deleted and gives null.
	 */
	public static String readIfsFile(IModel detailObject, String pathFieldName) {

		Integer sessionId = detailObject.getSessionId();

		boolean doRetry = true;
		int trycounter = 0;
		while(doRetry) {
			trycounter++;
			doRetry = false;
			// The AS400 is fetched again on each pass, so a retry uses the connection rebuilt in
			// the catch block below.
			AS400 as400 = ((Repository)ConnectionController.getRepositoriesWithSession().get(sessionId)).getiSeriesSession().getAs400();


			String ifsFilePath = detailObject.getFieldValue(pathFieldName);
			if( ifsFilePath != null && !ifsFilePath.equals( "" ) ) {

				IFSFile ifsFile = new IFSFile( as400, ifsFilePath );

				try {
					if( ifsFile.exists() ) {
						StringBuffer sb = new StringBuffer();
						try {
							BufferedReader reader = new BufferedReader(new IFSFileReader(ifsFile));
							String line1 = null;
							while((line1 = reader.readLine()) != null) {
								sb.append(line1);
								sb.append("\n");
							}
							reader.close();
							// Deletion follows a complete read, so the content is removed only
							// after it has been copied into the buffer.
							boolean deleted = ifsFile.delete();
							MdLog.logInfo(LOG, new StringBuilder().append("ifs file deleted: ").append(deleted).toString());
							return sb.toString();
						} catch (AS400SecurityException e1) {
							MdLog.logError( LOG, e1 );
						} catch (IOException e1) {
							MdLog.logError( LOG, e1 );
						}
					}

					boolean deleted = ifsFile.delete();
					MdLog.logInfo(LOG, new StringBuilder().append("ifs file deleted: ").append(deleted).toString());
				} catch (IOException e) {
					MdLog.logError(LOG, e);
					ConnectionController.reEstablishConnection(sessionId);
					if(trycounter == 1) {
						doRetry = true;
					}
				}
			}		
		}
		return null;
	}

	/**
	 * Builds the handle from pathname and filename when both are given, otherwise from whichever
	 * one is non-null. It creates the file if it does not exist and always sets
	 * MdPlugin.IFS_FILE_CCSID, even on an existing file.
	 */
	public static IFSFile createIFSFile(AS400 as400, Integer sessionId, String pathname, String filename) throws IOException {
		MdLog.logDebug(LOG, new StringBuilder().append("start createIFSFile: ").append(as400).append(" / ").append(sessionId).append(" / ").append(pathname).append(" / ").append(filename).toString());
		
		IFSFile ifsFile = null;
		boolean setCCSIDProblem = true;
		boolean createIFSFileProblem = true;
		boolean ok = false;
		int tryouts = 0;
		// With tryouts limited to below 1 the loop body runs once. After a failure the connection
		// is rebuilt but no second attempt follows, and the handle is returned as it is.
		while(!ok && tryouts < 1) {
			if(as400 == null) {
				as400 = ConnectionController.getAS400(sessionId);
			}
			if(pathname != null) {
				if(filename != null) {
					ifsFile = new IFSFile(as400, pathname, filename);
				} else {
					ifsFile = new IFSFile(as400, pathname);
				}
			} else {
				if(filename != null) {
					ifsFile = new IFSFile(as400, filename);
				}
			}

			try {
				// When pathname and filename are both null, ifsFile is still null here; the
				// exception is caught and the method returns null.
				if(!ifsFile.exists()) {
					ifsFile.createNewFile();
				}
				createIFSFileProblem = false;
				ifsFile.setCCSID(MdPlugin.IFS_FILE_CCSID);
				
				setCCSIDProblem = false;
				
				ok = true;
			} catch ( Exception e ) {
				MdLog.logError( LOG, e );
				tryouts++;
				// Only a positive session id triggers a reconnect; a caller that passed its own
				// AS400 with a null id gets no reconnect.
				if(sessionId != null && sessionId > 0) {
					ConnectionController.reEstablishConnection(sessionId);	
				}
			}
		}
		
		return ifsFile;
	}
	
	/**
	 * Overwrites outFile with one absolute path per line, each ending in "\n", in the set's
	 * iteration order.
	 */
	public static void writeFile(File outFile, Set<File> selectedFiles) {
		FileWriter fr = null;
		BufferedWriter br = null;

		try {
			fr = new FileWriter(outFile);
			br = new BufferedWriter(fr);
			for( File file : selectedFiles ) { 
				br.write(new StringBuilder().append(file.getAbsolutePath()).append("\n").toString());
			}
			br.flush();
			br.close(); fr.close();
		} catch (IOException e) {
			MdLog.logError( "IOException", e );
		}
	} 

	/**
	 * Uses the last backslash when there is one and looks for "/" only otherwise. "C:\x\y" gives
	 * "C:\x", "/a/b/c" gives "/a/b", and "file" or "/file" gives "/". Mixed input such as "a\b/c"
	 * splits at the backslash and gives "a".
	 */
	public static String parentPath(String path) {
		String parentPath = null;

		int index = path.lastIndexOf("\\");
		if(index < 0) {
			index = path.lastIndexOf("/");
		}

		if(index > 0) {
			parentPath = path.substring(0, index);
		} else {
			parentPath = "/";
		}
		return parentPath;
	}

	/**
	 * Creates missing folders and returns a writer using the platform default charset that
	 * truncates the file; the caller must close it.
	 */
	public static BufferedWriter createBufferedWriter(String filePath, String fileName )  throws FileNotFoundException {
		File folder = new File(filePath);
		if(!folder.exists()) {
			folder.mkdirs();
		}
		File file = new File(new StringBuilder().append(filePath).append(File.separator).append(fileName).toString());

		FileOutputStream fos = new FileOutputStream(file);
		OutputStreamWriter osw = new OutputStreamWriter(fos);
		BufferedWriter bw = new BufferedWriter(osw);
		return bw;
	}

	/**
	 * The caller owns the returned stream and must close it.
	 */
	public static InputStream createInputStream(String filePath, String fileName )  throws FileNotFoundException {
		File file = new File(new StringBuilder().append(filePath).append(File.separator).append(fileName).toString());
		InputStream is = new FileInputStream(file);
		return is;
	}

	/**
	 * The delete result is only logged; a missing file gives false without an exception.
	 */
	public static void deleteFile(String filePath, String fileName) {
		File file = new File(new StringBuilder().append(filePath).append(File.separator).append(fileName).toString());
		boolean fileDeleted = file.delete();
		MdLog.logDebug( LOG, new StringBuilder().append("file: ").append(fileName).append(" deleted: ").append(fileDeleted).toString() );
	}

	/**
	 * Shortcut that writes with no operation and no file add-on.
	 */
	public static void writeString(String stringToWrite, int counter, Integer sessionId, int type) {
		writeString(null, counter, stringToWrite, sessionId, null, type);
	}

	public static void writeString(Operation operation, int counter, String stringToWrite, Integer sessionId, String fileAddOn, int type) {
		if(MdPlugin.WRITE_XML) {
			
		}
		if(MdPlugin.WRITE_XML) {
			// Strings that contain "password" or "token", in any case, are never written.
			if(!(stringToWrite.toLowerCase().contains("password") || stringToWrite.toLowerCase().contains("token"))) {
				// syncExec blocks the calling thread until the write has run on the UI thread.
				Display.getDefault().syncExec(new MdFileUtilClosure2(sessionId, operation, type, counter, fileAddOn, stringToWrite));
			}
		}
	}

	/**
	 * Type 1 goes to "req", type 2 to "res", and any other value to "async" as a .txt file; a
	 * non-empty nickname adds a subfolder. Example: counter 5, function "GET", nickname "" and
	 * fileAddOn null give XML_FOLDER_PATH + "/req/5-Req_GET_null<millis>.xml", because appending a
	 * null String writes "null". Only the File object is created, not the file on disk.
	 */
	private static File createFileToWrite(int type, int counter, String function, String nickname, String fileAddOn) throws IOException {
		File fileToWrite = null;
		String nicknameAddOn = "";
		if(nickname != null && !nickname.equals("")) {
			nicknameAddOn = new StringBuilder().append("/").append(nickname).toString(); 
		}
		if (type == 1) {
			fileToWrite = new File(new StringBuilder().append(MdPlugin.XML_FOLDER_PATH).append(nicknameAddOn).append("/req/").append(counter)
					.append("-Req_").append(function).append("_").append(fileAddOn).append(String.valueOf(new StringBuilder().append(System.currentTimeMillis()).append(".xml").toString())).toString());
		} else if (type == 2) {
			fileToWrite = new File(new StringBuilder().append(MdPlugin.XML_FOLDER_PATH).append(nicknameAddOn).append("/res/").append(counter)
					.append("-Res_").append(function).append("_").append(fileAddOn).append(String.valueOf(new StringBuilder().append(System.currentTimeMillis()).append(".xml").toString())).toString());
		} else {
			fileToWrite = new File(new StringBuilder().append(MdPlugin.XML_FOLDER_PATH).append(nicknameAddOn).append("/async/").append(counter)
					.append("-").append(String.valueOf(new StringBuilder().append(System.currentTimeMillis()).append(".txt").toString())).toString());
		}
		return fileToWrite;
	}

	/**
	 * Deletes the folder and everything in it when it exists; errors are logged only.
	 */
	public static void deleteFolder(String folderPathToDelete) {
		try{
			File folderToDelete = new File(folderPathToDelete);
			if(folderToDelete.exists()){
				FileUtils.deleteDirectory(folderToDelete);
			}
		}catch(Exception e){
			MdLog.logError( LOG, e );
		}
	}

	/**
	 * When the name contains "/" past its first character, the part kept starts at that last
	 * slash. "/home/x/PGM.txt" gives "/PGM.txt", and File's path normalization collapses the
	 * doubled separator after localDirectory. A null localFileDir means the work folder's "ifs"
	 * subfolder. An empty file is created when missing; errors are printed, and the File may then
	 * not exist.
	 */
	public static File createLocalFile(String localFileDir, String ifsFileName) {
		File localFile = null;
		int lastIndex = ifsFileName.lastIndexOf("/");
		String fileName = (lastIndex > 0 ? ifsFileName.substring(lastIndex) : ifsFileName);
		String localDirectory = (localFileDir != null ? localFileDir : new StringBuilder().append(MdPlugin.MDCMS_FOLDER_PATH_WORK).append("/ifs").toString());
		try{
			File folderToStore = new File(localDirectory);
			if(!folderToStore.exists()) {
				folderToStore.mkdirs();
			}
			localFile = new File(new StringBuilder().append(localDirectory).append(File.separator).append(fileName).toString());
			if(!localFile.exists()) {
				localFile.createNewFile();
			}
		} catch (Exception e) {
			System.out.println(e);
		}
		return localFile;
	}
	
	/**
	 * Returns null when creating the local file or the download fails, including on a
	 * UserException.
	 */
	public static File downloadIFSFileAndCreateLocalFile(IFSFile ifsFile, String localDirName, String localFileName, IProgressMonitor monitor, boolean updateText) {
		File file = null;
		try {
			file = MdFileUtil.createLocalFile(localDirName, localFileName);
			MdFileUtil.copyIFSFileToLocal(ifsFile, file, monitor, updateText);
		} catch (Exception e) {
			MdLog.logError( LOG, e );
			return null;
		}
		return file;
	}

	/**
	 * The local copy always goes to the default work "ifs" folder. createIFSFile creates the
	 * remote file if it is absent, so asking for a missing remote file yields an empty local file
	 * rather than null.
	 */
	public static File downloadIFSFileAndCreateLocalFile(IModel viewObject, String pathName, String fileName, boolean updateText) {
		try {
			File file = null;
			AS400 as400 = ConnectionController.getAS400(viewObject.getSessionId());
			IFSFile ifsFile = MdFileUtil.createIFSFile(as400, viewObject.getSessionId(), pathName, fileName);
			file = MdFileUtil.createLocalFile(null, fileName);
			MdFileUtil.copyIFSFileToLocal(ifsFile, file, new NullProgressMonitor(), updateText);
			return file;
		} catch (Exception e) {
			System.out.println(e);
			return null;
		}
	}

	/**
	 * Calling createIFSFile has side effects: a missing remote file is created and its CCSID is
	 * set during this lookup.
	 */
	public static IFSFile getIFSFile(IModel viewObject, String ifsString) {
		try {
			AS400 as400 = ConnectionController.getAS400(viewObject.getSessionId());
			IFSFile ifsFile = MdFileUtil.createIFSFile(as400, viewObject.getSessionId(), ifsString, null);
			return ifsFile;
		} catch (Exception e) {
			System.out.println(e);
			return null;
		}
	}

	/**
	 * Strips any path and keeps names of up to 80 characters. Longer names are cut to 80 while
	 * keeping the extension: a 100-character "....pdf" becomes its first 76 characters plus
	 * ".pdf". Without an extension the suffix is just "." with length 1, so the first 80
	 * characters are kept. Any exception gives null.
	 */
	public static String createUploadFileName(String originalAttachmentFileName) {
		MdLog.logDebug(LOG, new StringBuilder().append("start createUploadFileName: ").append(originalAttachmentFileName).toString());
		try {
			originalAttachmentFileName = FilenameUtils.getName(originalAttachmentFileName);
			MdLog.logDebug(LOG, new StringBuilder().append("clean filename: ").append(originalAttachmentFileName).toString());
			if(originalAttachmentFileName.length() <= 80) {
				return originalAttachmentFileName;
			} else {
				String fileExtension = new StringBuilder().append(".").append(FilenameUtils.getExtension(originalAttachmentFileName)).toString();
				int extensionLength = fileExtension.length();
				MdLog.logDebug(LOG, new StringBuilder().append("File extension, length: ").append(fileExtension).append(" / ").append(extensionLength).toString());
				String filename = null;
				if(extensionLength > 1) {
					filename = new StringBuilder()
					.append(originalAttachmentFileName.substring(0, 80 - extensionLength)).append(fileExtension).toString();
				} else {
					filename = originalAttachmentFileName.substring(0, 80);
				}
				MdLog.logDebug(LOG, new StringBuilder().append("return filename: ").append(filename).toString());
				return filename;
			}
		} catch (Exception e) {
			MdLog.logError( LOG, e );
			return null;
		}
	}

	public static void uploadAttachment(IModel viewObject, String specialRequestCode) {
		MdLog.logDebug(LOG, new StringBuilder().append("UploadAttachment start / input: viewObject / specialRequestCode").append(viewObject).append(" / ").append(specialRequestCode).toString());
		MdLog.logDebug(LOG, "create local file");
		String localFileName = viewObject.getFieldValue("ATTACHMENTFIEL");
		
		// When CRTDIR is set, postAddNew5 runs once before the upload and the flag is cleared, so
		// it does not run again on a later call.
		if(viewObject.isFieldValue("CRTDIR")) {
			MdLog.logDebug( LOG, "Run AddController.postAddNew5 1" );
			AddController.postAddNew5(viewObject, specialRequestCode, "ADDATT");
			viewObject.setFieldValue("CRTDIR", "false");
			MdLog.logDebug( LOG, "Run AddController.postAddNew5 1 done" );
		}
		
		try {
			if(localFileName != null) {
				MdLog.logDebug(LOG, new StringBuilder().append("localFileName: ").append(localFileName).toString());
				File localInputFile = new File(localFileName);
				// A missing local file only opens a dialog here. The upload goes on, the
				// FileInputStream below then throws, and the catch shows a second error dialog.
				if(localInputFile.exists()) {
					MdLog.logDebug(LOG, new StringBuilder().append("localInputFile: ").append(localInputFile.getAbsolutePath()).toString());
				} else {
					MdLog.logDebug(LOG, new StringBuilder().append("localInputFile does not exist: ").append(localFileName).toString());
					new MdMessageDialog( "error", 
							"Local attachment file does not exist", 
							new StringBuilder().append("Attachment could not be uploaded - ").append(localFileName).toString() );
				}
				String uploadFileName = createUploadFileName(localFileName);
				MdLog.logDebug(LOG, new StringBuilder().append("uploadFileName: ").append(uploadFileName).toString());
				// The remote name is ATTDIR + "/" + the shortened name, and createIFSFile creates
				// that file before streaming starts.
				String ifsFileName = viewObject.getFieldValue("ATTDIR").concat("/").concat(uploadFileName);
				MdLog.logDebug(LOG, new StringBuilder().append("ifsFileName: ").append(ifsFileName).toString());
				IFSFile ifsOutputFile = createIFSFile(null, viewObject.getSessionId(), ifsFileName, null);
				MdLog.logDebug(LOG, "create fileInputStream and ifsFileOutputStream");
				FileInputStream fis = new FileInputStream(localInputFile);
				IFSFileOutputStream ifsfos = new IFSFileOutputStream(ifsOutputFile);
				
				MdLog.logDebug(LOG, "start uploading file");
				ProgressMonitorInputStream pmis = new ProgressMonitorInputStream(null, "Attachment upload: ", fis);
				MdFileUtil.copyFileInputStreamToIfsFileOutputStream(pmis, ifsfos);
				MdLog.logDebug(LOG, "uploading file done");
				// The copy helper closes neither stream, so they are closed here after it returns.
				ifsfos.close();
				fis.close();
				pmis.close();
				// NEWATT gets the shortened name actually used on the server before postAddNew5
				// runs a second time.
				viewObject.setFieldValue("NEWATT", uploadFileName);
				
				MdLog.logDebug( LOG, "Run AddController.postAddNew5 2" );
				AddController.postAddNew5(viewObject, specialRequestCode, "ADDATT");
				MdLog.logDebug( LOG, "Run AddController.postAddNew5 2 done" );
			} else {
				MdLog.logDebug(LOG, "localFileName is null");
				new MdMessageDialog( "error", "Local filename is null", 
						new StringBuilder().append("Attachment could not be uploaded - ").append(localFileName).toString() );
				return;
			}
		} catch (Exception e) {
			MdLog.logError( LOG, e );
			// An exception whose localized message is exactly "n/a" is reported as a cancelled
			// upload; anything else as an upload error.
			if(e.getLocalizedMessage().equals("n/a")) {
				new MdMessageDialog( "info", 
						"Attachment upload canceled", 
						"The attachment upload has been canceled" );
			} else {
				new MdMessageDialog( "error", 
						"Attachment Upload error", 
						new StringBuilder().append("Attachment could not be uploaded - ").append(e.getLocalizedMessage()).toString() );
			}
		}
		MdLog.logDebug(LOG, new StringBuilder().append("UploadAttachment end / input: viewObject / specialRequestCode").append(viewObject).append(" / ").append(specialRequestCode).toString());
	}

	/**
	 * Returns true both for a folder with no entries and when list() returns null, which happens
	 * for a non-directory or an I/O error.
	 */
	public static boolean folderIsEmpty(File folder) {
	   String[] fileNames = folder.list();
	   if(fileNames != null && fileNames.length > 0) {
		   return false;
	   } else {
		   return true;
	   }
	}

	/**
	 * Package-visible accessor for the private LOG field.
	 */
	static Logger access$0() {
		return LOG;
	}

	/**
	 * Package-visible route to the private createFileToWrite, with the same arguments and
	 * exception.
	 */
	static File access$1(int type, int counter, String function, String nickname, String fileAddOn) throws IOException {
		return createFileToWrite(type, counter, function, nickname, fileAddOn);
	}
}
