/*
 * Provides static helpers that move file content between the local disk, IBM i IFS files reached
 * through the AS400 toolbox, zip archives, Eclipse editors and small serialized or trace files.
 * Uploads and downloads copy in 4096-byte chunks between a pair of streams, and remote files are
 * obtained through createIFSFile, which resolves the connection from a session id, creates the
 * file if absent and sets its CCSID. Zip extraction into folders runs each entry name through
 * resolveZipEntryFile, which rejects entries whose canonical path lands outside the destination.
 * Failures surface in mixed ways: some methods throw UserException, others log and return null,
 * false or an empty string, and several only log. Methods that open dialogs or use
 * Display.getCurrent need the SWT UI thread, while some helpers hop onto it themselves with
 * asyncExec or syncExec.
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
import com.md.mdcms.preferences.PreferenceHelper;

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

public class MdFileUtil implements MdConstants{
	

	/**
	 * Shared by all helpers and handed to the MdLog calls that take a logger.
	 */
	private static Logger LOG = org.apache.logging.log4j.LogManager.getLogger(MdFileUtil.class);

	/*
	 * check the local file length and path length and returns a message 
	 * as soon as it is found it is to long (path > 240  or file > 80), otherwise null
	 */

	public static String checkFileLength(String pathFileName) {

		// getFullPath keeps the trailing separator, so "C:\work\a.txt" gives path "C:\work\" (8
		// characters) and filename "a.txt" (5), and the trailing separator counts toward the 240
		// limit.
		String path = FilenameUtils.getFullPath(pathFileName);
		String filename = FilenameUtils.getName(pathFileName);

		StringBuffer sb = new StringBuffer();
		boolean tooLong = false;
		if(path.length() > 240) {
			sb.append(Resource.getMessageResourceString(MessageCode.PATH_TO_LONG, path.length() +""));
			tooLong = true;
		
		}
		// Both limits are checked independently, so one returned string can carry both messages
		// joined by " and ".
		if(filename.length() > 80) {
			if(tooLong) {
				sb.append(" and ");
			}
			sb.append(Resource.getMessageResourceString(MessageCode.FILE_TO_LONG, filename.length() +""));
			tooLong = true;
		}
		if(tooLong) {
			return sb.toString();
		}
		return null;
	}

	/**
	 * Works as a move: the source is deleted only after FileUtils.copyFile returns. Any failure,
	 * including one from the copy, arrives as a UserException naming both paths, and in that case
	 * the source is not deleted.
	 */
	public static void copyFileNew(String saveFilePathName, String localFilePathName) throws UserException {


		try {
			File srcFile = new File(saveFilePathName);
			File destFile = new File(localFilePathName);

			FileUtils.copyFile(srcFile, destFile);
			srcFile.delete();
		}catch(Exception e) {
			throw new UserException(Resource.getUserExceptionString(UserException.COPY_FILE_PROBLEM, saveFilePathName, localFilePathName), e);
		}
	}	


	public static void copyFile(String srcFilePath, String targetFilePath) throws UserException {

		try{
			FileInputStream fis = new FileInputStream(new File(srcFilePath));
			File outFile = new File(targetFilePath);
			FileOutputStream fos = null;
			// createNewFile returns true only when the target did not exist yet, so a fresh target
			// is opened without asking.
			if(outFile.createNewFile()) {
				fos = new FileOutputStream(outFile);
			}else {
				// Display.getCurrent() is null outside the SWT UI thread, so this branch needs to
				// run on that thread.
				if(MessageDialog.openConfirm(Display.getCurrent().getActiveShell(), "File exists! Overwrite?",  "The file already exists! Overwrite?")) {
					fos = new FileOutputStream(outFile);
				}
			}

			// fos stays null when the user declines the overwrite; the method then returns without
			// copying and without an error.
			if(fos != null) {
				//Copy the bits from input stream to output stream
				byte[] buf = new byte[4096];
				int bytesRead;
				while ((bytesRead = fis.read(buf)) != -1) {
					fos.write(buf, 0, bytesRead);
				}
				fos.flush();
				fos.close();
				fis.close();
			}
		}catch(FileNotFoundException e) {
			throw new UserException(Resource.getUserExceptionString(UserException.COPY_FILE_PROBLEM, srcFilePath, targetFilePath, e.getMessage()));
		}catch (IOException e) {
			throw new UserException(Resource.getUserExceptionString(UserException.COPY_FILE_PROBLEM, srcFilePath, targetFilePath, e.getMessage()));
		}
	}

	/**
	 * createIFSFile is called with a null AS400, so the connection comes from sessionId, and the
	 * remote file is created if missing before any bytes are sent.
	 */
	public static void copyLocalFileToIFSFile(Integer sessionId, String filePath, String ifsFilePath) throws UserException, IOException {

		File file = new File(filePath);
		IFSFile ifsFile = MdFileUtil.createIFSFile(null, sessionId, ifsFilePath, null);
		copyLocalFileToIFSFile(file, ifsFile);
	}

	/**
	 * Owns both streams for the copy; the helper called below closes them once all bytes have been
	 * written.
	 */
	public static void copyLocalFileToIFSFile(File file, IFSFile ifsFile) throws UserException {

		try {
			FileInputStream fis = new FileInputStream(file);
			IFSFileOutputStream ifsfos = new IFSFileOutputStream(ifsFile);

			// Any failure inside the helper is already wrapped there as IFS_COPY_EXCEPTION, so the
			// catches below mostly cover opening the two streams.
			copyFileInputStreamToIfsFileOutputStream(fis, ifsfos);

			MdLog.logInfo("ifsFile "+ifsFile.getAbsolutePath() +" written, CCSID: " + ifsFile.getCCSID() +"!");

		} catch (FileNotFoundException e) {
			throw new UserException(UserException.LOCAL_OR_REMOTE_FILE_DO_NOT_EXIST, file.getAbsolutePath(), ifsFile.getAbsolutePath(), e.getMessage());
		} catch (AS400SecurityException e) {
			throw new UserException(Resource.getUserExceptionString(UserException.AS400_SECURITY_EXCEPTION, ifsFile.getAbsolutePath(), file.getAbsolutePath(), e.getMessage()));
		} catch (IOException e) {
			throw new UserException(UserException.IFS_FILE_GET_PROBLEM, file.getAbsolutePath(), e.getMessage());
		}

	}


	public static void copyIFSFileToLocal(IFSFile ifsFile, File file, IProgressMonitor monitor, boolean updateText) throws UserException {


		IFSFileInputStream ifsfis = null; 
		// Clears a read-only flag so that an earlier local copy can be overwritten by the new
		// download.
		file.setWritable(true);
		FileOutputStream fos;
		try {
			// The remote stream is opened first, so a security or I/O failure on the server is
			// reported before any local output file is opened.
			ifsfis = new IFSFileInputStream(ifsFile);
			fos = null;
		} catch (AS400SecurityException e) {
			throw new UserException(Resource.getUserExceptionString(UserException.AS400_SECURITY_EXCEPTION, ifsFile.getAbsolutePath(), file.getAbsolutePath(), e.getMessage()));
		} catch (IOException e) {
			throw new UserException(Resource.getUserExceptionString(UserException.IFS_FILE_GET_PROBLEM, ifsFile.getAbsolutePath(), file.getAbsolutePath(), e.getMessage()));
		}

		try {
			// If the local file cannot be opened, the remote stream that is already open is closed
			// before the UserException is thrown.
			fos = new FileOutputStream(file);
		} catch (FileNotFoundException e) {
			try {
				ifsfis.close();
			} catch (IOException e1) {
				MdLog.logError(LOG, e1);
			}
			throw new UserException(Resource.getUserExceptionString(UserException.FILE_GET_PROBLEM, ifsFile.getAbsolutePath(), file.getAbsolutePath(), e.getMessage()));
		}

		byte[] buf = new byte[4096];

		int bytesRead;
		// monitor must not be null because the loop calls it unconditionally; updateText only
		// decides whether sub-task texts are shown.
		if(updateText) {
			monitor.subTask("fetching remote file");
		}
		try {
			// Cancellation is checked after each read and before the write, so once the monitor is
			// cancelled the chunk just read is dropped and the loop ends.
			while ((bytesRead = ifsfis.read(buf)) != -1 && !monitor.isCanceled()) {
				fos.write(buf, 0, bytesRead);
				try {
					// Advances the monitor by the buffer length, 4096 per chunk. A monitor that
					// throws is only logged and does not stop the download.
					monitor.worked(buf.length);
				}catch(Exception e) {
					MdLog.logError(LOG, e);
				}
			}

			// On cancel, the local file keeps whatever was written so far; the finally block still
			// flushes and closes it.
			if(monitor.isCanceled()) {
				if(updateText) {
					monitor.subTask("fetching remote file was cancelled by user");
				}
			}else {
				if(updateText) {
					monitor.subTask("fetching remote file finished");
				}
			}

		}catch (IOException e) {
			throw new UserException(Resource.getUserExceptionString(UserException.COPY_IFSFILE_TO_FILE_PROBLEM, ifsFile.getAbsolutePath(), file.getAbsolutePath(), e.getMessage()));
		}finally {
			// Runs after success, cancellation or a read failure, and closes each stream in its
			// own try so that one failing close does not skip the other.
			try {
				fos.flush();
				fos.close();
			}catch (IOException e) {
				MdLog.logError(LOG, e);
			}
			try {
				ifsfis.close();
			}catch(IOException e) {
				MdLog.logError(LOG, e);
			}
		}
	}

	/**
	 * Copies raw bytes with no character conversion; the CCSID is read only so it can be logged.
	 * Any exception is logged with both paths and reported as false.
	 */
	public static boolean copyIfsFileToFile1(IFSFile ifsfile, File file) {

		try {
			int ccsid = ifsfile.getCCSID();
			MdLog.logDebug(LOG, "=====================");
			MdLog.logDebug(LOG, "CCSID: " + ccsid);
			MdLog.logDebug(LOG, "=====================");
			IFSFileInputStream ifsfis = new IFSFileInputStream(ifsfile);
			FileOutputStream fos = new FileOutputStream(file);
			//Copy the bits from input stream to output stream
			byte[] buf = new byte[4096];
			int bytesRead;
			while ((bytesRead = ifsfis.read(buf)) != -1) {
				fos.write(buf, 0, bytesRead);
			}
			fos.flush();
			fos.close();
			ifsfis.close();
		} catch (Exception e) {
			MdLog.logError("ifsfile: " + ifsfile.getAbsolutePath() +" / file: " + file.getAbsolutePath(),  e);
			return false;
		}
		return true;
	}

	/**
	 * Closes both streams after a full copy. On failure the stack trace is printed and nothing
	 * reaches the caller, so the result cannot be checked.
	 */
	public static void copyIfsFileInputStreamToFileOutputStream(IFSFileInputStream ifsfis, FileOutputStream fos) {

		MdLog.logInfo("<<<<<<<<<<<<<<<<<<<<<>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
		MdLog.logInfo("Copy file: " + ifsfis.getPath() + " to IFSFile: " +fos.toString());

		try {
			//Copy the bits from input stream to output stream
			byte[] buf = new byte[4096];
			int bytesRead;
			while ((bytesRead = ifsfis.read(buf)) != -1) {
				fos.write(buf, 0, bytesRead);
			}
			fos.flush();
			fos.close();
			ifsfis.close();

			MdLog.logInfo("Copy successfull!");
			MdLog.logInfo("<<<<<<<<<<<<<<<<<<<<<>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
			
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Closes both caller-supplied streams on success, the input first. On failure it logs and
	 * throws IFS_COPY_EXCEPTION with the descriptor text of the input stream.
	 */
	public static void copyFileInputStreamToIfsFileOutputStream(FileInputStream fis, IFSFileOutputStream ifsfos) throws UserException, IOException {

		MdLog.logInfo("<<<<<<<<<<<<<<<<<<<<<>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
		MdLog.logInfo("Copy file: " + fis.toString() + " to IFSFile: " +ifsfos.getPath());

		try {
			byte[] buf = new byte[4096];
			int bytesRead;
			while ((bytesRead = fis.read(buf)) != -1) {
				ifsfos.write(buf, 0, bytesRead);
			}
			fis.close();
			ifsfos.flush();
			ifsfos.close();
			MdLog.logInfo("Copy successfull!");
			MdLog.logInfo("<<<<<<<<<<<<<<<<<<<<<>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
		}catch(Exception e) {
			MdLog.logError(LOG, e);
			// getFD can itself throw IOException while this message is being built, which explains
			// the declared IOException.
			throw new UserException(UserException.IFS_COPY_EXCEPTION, fis.getFD().toString(), ifsfos.getPath(), e.getMessage());
		}
	}	

	/**
	 * Unlike the FileInputStream overload, this one closes neither stream, so the caller must
	 * close them, as uploadAttachment does. When the user cancels the Swing progress dialog, a
	 * read fails and the failure is wrapped in IFS_COPY_EXCEPTION.
	 */
	public static void copyFileInputStreamToIfsFileOutputStream(ProgressMonitorInputStream pmis, IFSFileOutputStream ifsfos) throws UserException, IOException {

		MdLog.logInfo("<<<<<<<<<<<<<<<<<<<<<>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
		MdLog.logInfo("Copy file: " + pmis.toString() + " to IFSFile: " +ifsfos.getPath());

		try {
			byte[] buf = new byte[4096];
			int bytesRead;
			while ((bytesRead = pmis.read(buf)) != -1) {
				ifsfos.write(buf, 0, bytesRead);
			}
			MdLog.logInfo("Copy successfull!");
			MdLog.logInfo("<<<<<<<<<<<<<<<<<<<<<>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
		}catch(Exception e) {
			MdLog.logError(LOG, e);
			throw new UserException(UserException.IFS_COPY_EXCEPTION, pmis.toString(), ifsfos.getPath(), e.getMessage());
		}
	}	


	/**
	 * Reports progress twice: through a Swing ProgressMonitorInputStream wrapped around the local
	 * stream, and through the Eclipse monitor, which is advanced 4096 per chunk. Every stream is
	 * closed in the finally block, and close errors there are only logged.
	 */
	public static void copyLocalFileToIfsFile(File localFile, IFSFile ifsFile, IProgressMonitor monitor) throws UserException, IOException {

		MdLog.logInfo("<<<<<<<<<<<<<<<<<<<<<>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
		MdLog.logInfo("Copy local file: " + localFile.getAbsolutePath() + " to IFSFile: " +ifsFile.getAbsolutePath());

		FileInputStream fis = null;
		IFSFileOutputStream ifsfos = null;
		ProgressMonitorInputStream pmis = null;

		try {
			MdLog.logDebug(LOG, "create fileInputStream and ifsFileOutputStream");
			fis = new FileInputStream(localFile);
			ifsfos = new IFSFileOutputStream(ifsFile);
			MdLog.logDebug(LOG, "start uploading file");
			// The null parent means the Swing progress dialog is not attached to any window.
			pmis  = new ProgressMonitorInputStream(null, "Attachment upload: " +localFile.getName(), fis);
			//set popup window to show up fast
			ProgressMonitor progressMonitor = pmis.getProgressMonitor();
			// Lowers Swing's default popup delay of 2000 ms, so the dialog shows up after 100 ms
			// when the upload is judged slow enough.
			progressMonitor.setMillisToPopup(100);

			byte[] buf = new byte[4096];
			int bytesRead;
			while ((bytesRead = pmis.read(buf)) != -1) {
				//write and increase progressbar value
				ifsfos.write(buf, 0, bytesRead);
				monitor.worked(buf.length);
			}
			MdLog.logInfo("Copy successfull!");
			MdLog.logInfo("<<<<<<<<<<<<<<<<<<<<<>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
		}catch(Exception e) {
			MdLog.logError(LOG, e);
			// The file paths are used here, as pmis or ifsfos is still null if opening a stream
			// failed.
			throw new UserException(UserException.IFS_COPY_EXCEPTION, localFile.getAbsolutePath(), ifsFile.getAbsolutePath(), e.getMessage());
		}finally {
			try {
				if(pmis != null) {
					pmis.close();
				}
				if(ifsfos != null) {
					ifsfos.flush();
					ifsfos.close();
				}
				if(fis != null) {
					fis.close();
				}
			}catch(Exception e) {
				MdLog.logError(LOG, e);
			}
		}
	}

	/**
	 * Queues the upload on the SWT UI thread with asyncExec and returns at once, so the caller
	 * learns nothing of completion or failure; errors end up only in the log.
	 */
	public static void copyLocalFileToIfsFile(String localfilename, String ifsfilename, Integer sessionId) {

		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				try {
					MdLog.logInfo("<<<<<<<<<<<<<<<<<<<<<>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
					MdLog.logInfo("Copy localfile: " + localfilename + " to IFSFile: " +ifsfilename);
					/****** define the File to be streamed */
					File localInputFile = new File(localfilename);

					// The remote file is created, or reconnected once, before the streams open;
					// see createIFSFile.
					IFSFile ifsFile = MdFileUtil.createIFSFile(null, sessionId, ifsfilename, null);

					MdLog.logDebug(LOG, "create fileInputStream and ifsFileOutputStream");
					FileInputStream fis = new FileInputStream(localInputFile);
					IFSFileOutputStream ifsfos = new IFSFileOutputStream(ifsFile);
					MdLog.logDebug(LOG, "start uploading file");
					ProgressMonitorInputStream pmis  = new ProgressMonitorInputStream(null, "Attachment upload: ", fis);

					try {
						byte[] buf = new byte[4096];
						int bytesRead;
						while ((bytesRead = pmis.read(buf)) != -1) {
							ifsfos.write(buf, 0, bytesRead);
						}
						MdLog.logInfo("Copy successfull!");
						MdLog.logInfo("<<<<<<<<<<<<<<<<<<<<<>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
					}catch(Exception e) {
						MdLog.logError(LOG, e);
						// This UserException is caught by the outer catch below and only logged.
						throw new UserException(UserException.IFS_COPY_EXCEPTION, pmis.toString(), ifsfos.getPath(), e.getMessage());
					}finally {
						ifsfos.flush();
						ifsfos.close();
						pmis.close();
						fis.close();
					}

				}catch(Exception e) {
					MdLog.logError(LOG, e);
				}
			}
		} );  	
	}

	/**
	 * Copies without progress reporting and closes both streams on success; any error is only
	 * logged.
	 */
	public static void copyFileInputStreamToIfsFileOutputStream2(FileInputStream fis, IFSFileOutputStream ifsfos) {

		try {

			//Copy the bits from input stream to output stream
			byte[] buf = new byte[4096];
			int bytesRead;
			while ((bytesRead = fis.read(buf)) != -1) {
				ifsfos.write(buf, 0, bytesRead);
			}

			fis.close();
			ifsfos.flush();
			ifsfos.close();

		}catch(Exception e) {
			MdLog.logError(e);
		}

	}

	public static void copyFileInputStreamToIfsFileOutputStream(FileInputStream fis, 
			IFSFileOutputStream ifsfos, IProgressMonitor monitor, int fileSize, long filesizecommited) {

		// The task is sized in thousands of bytes, so fileSize 2,500,000 gives 2,500 units.
		// Integer division makes any file under 1000 bytes a zero-unit task.
		monitor.beginTask("File upload", fileSize/1000);
		long filesizetotal = 0;
		long worked = 0;
		try {

			//Copy the bits from input stream to output stream
			byte[] buf = new byte[4096];
			int bytesRead;
			while ((bytesRead = fis.read(buf)) != -1) {
				ifsfos.write(buf, 0, bytesRead);
				// Running byte count for this file; it feeds both the sub-task text and the
				// monitor.
				worked = worked + bytesRead;
				StringBuilder sb = new StringBuilder();
				sb.append("Total progress: ");
				sb.append(filesizecommited);
				sb.append(worked);
				sb.append(" Bytes of ");
				sb.append(filesizetotal);
				sb.append(" uploaded");
				sb.append("File  progress: ");
				sb.append(worked);
				sb.append(" Bytes of ");
				sb.append(fileSize);
				sb.append(" uploaded");
				// For example, after three full chunks of a 10,000-byte file the text reads "File
				// progress: 12288 Bytes of 10000 uploaded".
				monitor.subTask("File  progress: " +worked +" Bytes of " +fileSize +" uploaded");
				monitor.worked(Integer.parseInt(String.valueOf(worked/1000)));
			}

			fis.close();
			ifsfos.flush();
			ifsfos.close();

		}catch(Exception e) {
			MdLog.logError(e);
		}

	}


	public static File getFile(IModel currentObject, boolean committed, IProgressMonitor monitor) {

		// FileSourceController always gets a monitor, so callers may pass null.
		if(monitor == null) {
			monitor = new NullProgressMonitor();
		}

		File fileToReturn = null;
		FileSourceController fsc = new FileSourceController();
		try {
			fileToReturn = fsc.getFile(currentObject, committed, monitor);
		} catch (Exception e) {
			// A UserException already carries a user-facing message and is shown as is; any other
			// exception gets a generic message built from the object's MDOBJN field. In both cases
			// null is returned.
			if(e instanceof UserException) {
				MessageDialog.openError(Display.getCurrent().getActiveShell(), Resource.getDialogResourceString("GET_FILE_PROBLEM"), e.getMessage());
			}else {
				MessageDialog.openError(Display.getCurrent().getActiveShell(), Resource.getDialogResourceString("GET_FILE_PROBLEM"), Resource.getMessageResourceString(MessageCode.GET_FILE_PROBLEM, currentObject.getFieldValue("MDOBJN")));
			}
		}
		return fileToReturn;
	}


	public static IEditorPart openLocalFileInEditor(File localFileToOpen) {

		IEditorPart openEditor = null;

		// Only an existing regular file is opened; a directory or a missing path returns null with
		// no message.
		if ( localFileToOpen.exists() && localFileToOpen.isFile() ) {
			String absoluteFilePath = localFileToOpen.getAbsolutePath();
			try {
				URI fromString = URIUtil.fromString("file://"+absoluteFilePath);
				String extension = FilenameUtils.getExtension(localFileToOpen.getName());
				// The extension is passed without its dot, which is how getEditorId compares it
				// with each mapping.
				String editorId = getEditorId(extension);

				if(editorId != null) {
					// Opens in the page that ViewController supplies; the final true activates the
					// new editor.
					openEditor = IDE.openEditor(ViewController.getPage(), fromString, editorId, true);
					openEditor.getEditorInput();
					MdLog.logInfo("EditorInput stop");
				}

			} catch (PartInitException e) {
				MdLog.logError(e);
				return null;
			} catch (URISyntaxException e) {
				MdLog.logError(e);
				return null;
			}
		}else{
			return null;
		}

		if(openEditor == null) {
			return null;
		}else {
			return openEditor;
		}
	}

	//find the id of an internal editor for the given file extension
	public static String getEditorId(String extension) {

		// Keeps the default text editor id unless a mapping with exactly the same, case-sensitive
		// extension is found.
		IEditorRegistry editorReg = PlatformUI.getWorkbench().getEditorRegistry();
		// The listing helper runs only in test mode.
		if(MdPlugin.TEST) {
			listFileEditorMappings(editorReg);
		}
		IEditorDescriptor[] editorDesc = null;
		boolean editorFound = false;

		//defaults to the default text editor
		String foundEditorId = "org.eclipse.ui.DefaultTextEditor"; 

		IFileEditorMapping[] femArray = editorReg.getFileEditorMappings();
		for(int i = 0; i < femArray.length; i++) {
			try {
				IFileEditorMapping iFileEditorMapping = femArray[i];
				//check for fileExtension
				if(extension.equals(iFileEditorMapping.getExtension())) {
					//check first on default editor of this filetype, if it is internal -> take
					foundEditorId  = iFileEditorMapping.getDefaultEditor().getId(); 
					// If the mapping's default editor is external, the first internal editor in
					// that mapping wins. If none is internal, foundEditorId keeps the external
					// default's id and scanning goes on.
					if(!iFileEditorMapping.getDefaultEditor().isInternal()) {
						//Check all available editors if anyone can take the source
						editorDesc = iFileEditorMapping.getEditors();
						for (int j = 0; j < editorDesc.length; j++) {
							if(editorDesc[j].isInternal()) {
								foundEditorId  = editorDesc[j].getId(); 
								editorFound = true;
								break;
							}
						}
					}else {
						foundEditorId  = iFileEditorMapping.getDefaultEditor().getId();
						editorFound = true;
					}
					// The question dialog appears only when the chosen descriptor has no id. A
					// "no" answer leaves null, which openLocalFileInEditor treats as nothing to
					// open.
					if(foundEditorId == null) {
						IWorkbenchPage workbenchPage = PlatformUI.getWorkbench().
								getActiveWorkbenchWindow().getActivePage();

						if(MessageDialog.openQuestion(workbenchPage.getActivePart().getSite().getShell(), "No internal editor found!" , "No internal editor found for source with extension: " + extension + "\n\r" + "Would you like to open source in default text editor?" )) {
							foundEditorId  = "org.eclipse.ui.DefaultTextEditor";
						}
					}
				}
			}catch(Exception e) {
				// A mapping that throws while being inspected, for example because it has no
				// default editor, is logged at info level and the next mapping is tried.
				MdLog.logInfo(LOG, e);
			}
			// The scan stops at the first internal editor. A match with only external editors does
			// not stop it, so a later matching mapping may still replace the result.
			if(editorFound) {
				break;
			}
		}

		return foundEditorId;
	}

	/**
	 * Walks the mappings only when MdPlugin.TEST is set; errors on single entries are logged.
	 */
	private static void listFileEditorMappings(
			IEditorRegistry editorReg) {

		IFileEditorMapping[] femArray = editorReg.getFileEditorMappings();
		for(int i = 0; i < femArray.length; i++) {
			try {
				IFileEditorMapping mapping = femArray[i];
			}catch(Exception e) {
				MdLog.logError(e);
			}
		}
	}

	public static File getLocalFileToOpen(IModel currentObject, String pathName, String fileName, String extensionName) {

		String localFilePath = null;
		String localFileName = null;
		String extension     = null;

		String localFilePathFull = null;
		File localFileToOpen = null;

		try {
			localFilePath = currentObject.getFieldValue(pathName);
			localFileName = currentObject.getFieldValue(fileName);
			// A null extensionName means the file name field already holds the full name, and no
			// dot is appended.
			extension = (extensionName != null? currentObject.getFieldValue(extensionName) : null);

			// For example, path "C:/work", name "SRC1" and extension "txt" give "C:/work" +
			// separator + "SRC1.txt".
			localFilePathFull = localFilePath +File.separator +localFileName + (extension != null? "." +extension: "");
			localFileToOpen = new File(localFilePathFull);
			// a blank folder and name make "/", a folder: no local file
			if(localFileToOpen.isFile()) {
				// Only a regular file is returned; a missing path or a folder falls through to
				// null.
				return localFileToOpen;
			} 
		}catch(Exception e) {
			MdLog.logError(LOG, "Exception with local file: " +localFilePathFull ,e);
			return null;
		}
		return null;
	}

	/**
	 * After a failed save, offers to store the buffer elsewhere. ftm.getLocalFilePathName() is
	 * used as the copy source and the dialog path as the target, so the working file is copied to
	 * the chosen file.
	 */
	public static void askSaveQuestion(Shell shell, FileThreadObject ftm, Exception exc) {

		StringBuffer sb = new StringBuffer();
		sb.append("Save not possible - file lock was probably released or connection to server is aborted - ");
		sb.append(exc.getLocalizedMessage());
		sb.append("\n");
		sb.append("\r");
		sb.append("Yes - > Do you want to save file?");
		sb.append("\n");
		sb.append("\r");
		sb.append("No => Discard changes and close file?");
		// The dialog text is built inline here; a "no" answer leaves the working file untouched
		// and shows nothing further.
		if(MessageDialog.openQuestion(shell, "Save not possible - IOException - file lock probably released", "Save not possible - file lock was probably released or connection to server is aborted - " + exc.getLocalizedMessage() + "\n\r" + "Do you want to save file?")) {
			FileDialog fileDialog = new FileDialog (shell);
			// Creates the folder of the save location so the FileDialog can open in it.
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
					// copyFile asks for confirmation itself if the chosen target already exists.
					MdFileUtil.copyFile(ftm.getLocalFilePathName(), saveFilePathName);
					MessageDialog.openInformation(shell, "Save", "File " + saveFilePathName + " successfully saved.");
				} catch (UserException e) {
					// A copy failure shows a generic error; the file chosen in the dialog is not
					// named in it.
					MessageDialog.openError(Display.getCurrent().getActiveShell(), Resource.getDialogResourceString("COPY_FILE_PROBLEM"), Resource.getMessageResourceString(MessageCode.COPY_FILE_PROBLEM));
				}
			}
		} 
	}
	
	public static String getFilePath(String filePath) {
		// Uses the platform separator, so on Unix "/a/b/c.txt" gives "/a/b". An index of 0, as in
		// "/c.txt", or no separator at all returns the input unchanged.
		int index = filePath.lastIndexOf(File.separatorChar);
		if(index > 0) {
			return filePath.substring(0, index);
		}else {
			return filePath;
		}  
	}


	public static String getFileAsString(File localFile) {

		String fileString = null;

		BufferedReader br = null;
		String line = null;
		try {
			// FileReader decodes with the platform default charset.
			br = new BufferedReader(new FileReader(localFile));
			StringBuffer sb = new StringBuffer();

			// Every line gets a "\n" terminator, so CRLF files come back with LF, a file without a
			// final newline gains one, and an empty file gives "". On a read failure the method
			// returns null.
			while ((line = br.readLine()) != null) {
				sb.append(line);
				sb.append("\n");
			}

			fileString = sb.toString();

		} catch (FileNotFoundException e) {
			MdLog.logError(LOG, e);
		} catch (IOException e) {
			MdLog.logError(LOG, e);
		} finally {
			try {
				if(br != null) {
					br.close();
				}
			} catch (IOException e) {
				MdLog.logError(LOG, e);
			}
		}
		return fileString;
	}

	/**
	 * Returns one element per line, with the terminators removed. A missing file is logged at info
	 * level and yields an empty list, not null.
	 */
	public static List<String> getEntries(String filename) {


		List<String> entries = new ArrayList<String>();

		File inFile = new File(filename);
		try {
			FileReader fr = new FileReader(inFile);
			BufferedReader br = new BufferedReader(fr);
			String line = br.readLine();
			while(line != null) {
				entries.add(line);
				line = br.readLine();
			}
			br.close();
			fr.close();
		}catch(FileNotFoundException e) {
			MdLog.logInfo("file not found: " + e.getLocalizedMessage());
		}catch(IOException e) {
			MdLog.logError("IOException", e);
		}

		return entries;
	}

	public static File unZipFile(String srcZipFile, String destFolder, IProgressMonitor monitor) {


		MdLog.logInfo("Unzip file: " + srcZipFile+ " to: " + destFolder);
		File inputFile = null;

		byte[] buffer = new byte[1024];
		ZipInputStream zis = null;
		FileOutputStream fos = null;

		try{

			//create output directory if not exists
			File folder = new File(destFolder);
			// mkdir creates only the last folder level; the parent folders of entries are created
			// below with mkdirs.
			if(!folder.exists()){
				folder.mkdir();
			}

			//get the zip file content
			zis = new ZipInputStream(new FileInputStream(srcZipFile));
			//get the zipped file list entry
			ZipEntry ze = zis.getNextEntry();

			while(ze!=null){

				String fileName = ze.getName();
				// Directory entries only create their folder (through the same outside-of-folder
				// check) and produce no file.
				if(ze.isDirectory()) {
					resolveZipEntryFile(destFolder, fileName).mkdirs();
					ze = zis.getNextEntry();
					continue;
				}
				// resolveZipEntryFile throws for an entry that escapes destFolder, which ends the
				// whole extraction through the catch below with a null result.
				inputFile = resolveZipEntryFile(destFolder, fileName);

				MdLog.logInfo("unzipfile: "+ inputFile.getAbsolutePath());

				//create all non existing folders
				//else you will hit FileNotFoundException for compressed folder
				new File(inputFile.getParent()).mkdirs(); 

				fos = new FileOutputStream(inputFile);             

				int len;
				// After a cancel, each remaining entry is still created but left empty: the check
				// runs after a read and before the write, so every loop breaks before writing
				// anything.
				while ((len = zis.read(buffer)) > 0) {
					if(!monitor.isCanceled()) {
						fos.write(buffer, 0, len);
					}else {
						break;
					}
				}

				fos.close();   
				ze = zis.getNextEntry();
			}

			zis.closeEntry();
			zis.close();

			MdLog.logInfo("unzip done");

		}catch(IOException ex){
			// Closes whatever is still open and reports failure as null; files already extracted
			// stay on disk.
			ex.printStackTrace(); 
			try {
				if(fos != null) {
					fos.close();
				}
				if(zis != null) {
					zis.close();
				}
			}catch(IOException e) {
				MdLog.logError(LOG, e);
			}
			return null;
		}
		// Returns the File of the last entry processed, not the folder; it is null for an empty
		// zip or when an IOException stopped the loop.
		return inputFile;

	}

	/**
	 * Writes every entry to the same localInputFile, so a single-entry zip yields that entry, and
	 * with several entries each one overwrites the previous one. Entry names are only logged and
	 * never used as paths.
	 */
	public static void unzipSingleFile(File localInputFileZip, File localInputFile, IProgressMonitor monitor) throws UserException {

		MdLog.logInfo("Unzip file: " + localInputFileZip + " to: " + localInputFile);

		byte[] buffer = new byte[1024];

		try{
			//get the zip file content
			ZipInputStream zis = new ZipInputStream(new FileInputStream(localInputFileZip));
			//get the zipped file list entry
			ZipEntry ze = zis.getNextEntry();

			while(ze!=null){

				String fileName = ze.getName();

				MdLog.logInfo("zipped file name: "+ fileName + " unzipped to: " + localInputFile.getName());
				FileOutputStream fos = new FileOutputStream(localInputFile);             

				int len;
				// A cancel stops the current entry without writing the chunk just read; the file
				// keeps what was written before.
				while ((len = zis.read(buffer)) > 0) {
					if(!monitor.isCanceled()) {
						fos.write(buffer, 0, len);
					}else {
						break;
					}
				}

				fos.close();   
				ze = zis.getNextEntry();
			}

			zis.closeEntry();
			zis.close();

			MdLog.logInfo("unzip done");

		}catch(IOException ex){
			// Any I/O failure, including opening the zip, becomes UNZIP_FILE_PROBLEM naming both
			// files.
			throw new UserException (UserException.UNZIP_FILE_PROBLEM, localInputFileZip.getAbsolutePath(), localInputFile.getAbsolutePath(), ex.getMessage());
		}
	}

	public static boolean writeZipFile(String zipFilePath, File[] filesToZip) {

		MdLog.logDebug(LOG, "Create ZIP file entered");
		File zipFile = new File(zipFilePath);
		// create ZipOutputStream to write to the zip file
		if(!zipFile.exists()) {
			FileOutputStream fos;
			try {

				if(zipFile.createNewFile()) {

					MdLog.logDebug(LOG, "Zipfile: " + zipFilePath + " created.");
					fos = new FileOutputStream(zipFile);
					ZipOutputStream zos = new ZipOutputStream(fos);

					for (File fileToZip : filesToZip) {
						// Entries are named by file name only, so the archive is flat. Two files
						// with the same name make putNextEntry throw a ZipException, which ends in
						// false.
						ZipEntry zipEntry = new ZipEntry(fileToZip.getName());
						zos.putNextEntry(zipEntry);
						// Each file is read fully into memory before it is written to the archive.
						byte[] bytes = Files.readAllBytes(Paths.get(fileToZip.toURI()));
						zos.write(bytes, 0, bytes.length);
						zos.closeEntry();
						MdLog.logDebug(LOG, "File: " + fileToZip.getPath() +" added to ZIP file");
					}
					zos.close();
					fos.close();
				}
			} catch (IOException e) {
				MdLog.logError(LOG, e);
				return false;
			}
		}
		MdLog.logDebug(LOG, "Create ZIP file exit");
		return true;
	}

	public static void zipLogFolderWithXml() {

		try {
			// The archive goes into the folder being zipped; zipDir skips names starting with
			// "XMLandLOG", so neither this archive nor earlier ones are added.
			String zipFilePath = MdPlugin.LOG_FILE_LOCATION + File.separatorChar + "XMLandLOG_" +DateTimeUtil.getCurrentDateTimeIntern() + ".zip";
			MdLog.logDebug(LOG, "Zip directory: " + MdPlugin.LOG_FILE_LOCATION  + " into: " + zipFilePath);

			FileOutputStream fisz = new FileOutputStream(zipFilePath);
			ZipOutputStream zos = new ZipOutputStream(fisz);
			zipDir(MdPlugin.LOG_FILE_LOCATION, zos);

			zos.flush();
			fisz.flush();

			zos.close();
			fisz.close();

			// Subfolders are removed only after the archive is fully written; an exception earlier
			// skips the deletion.
			deleteXMLandAsyncFolders();

		}catch(Exception e) {
			MdLog.logError(LOG, e);
		}
	}

	/**
	 * Deletes only the direct subfolders of the log folder; top-level files such as logs and
	 * archives stay.
	 */
	private static void deleteXMLandAsyncFolders() {

		File folder = new File(MdPlugin.LOG_FILE_LOCATION);
		if(folder.exists()) {
			File[] files = folder.listFiles();
			if(files != null) {
				for(File file: files) {
					if(file.isDirectory()) {
						deleteFolder(file.getPath());
					}
				}
			}
		}

	}

	public static void zipDir(String dir2zip, ZipOutputStream zos) {

		try {

			File zipDir = new File(dir2zip);
			// list() returns null for a missing folder or a plain file; the resulting exception is
			// logged and nothing is added.
			String[] dirList = zipDir.list();
			byte[] bs = new byte[2156];

			for (int i = 0; i < dirList.length; i++) {

				String filename = dirList[i];
				// The prefix filter applies at every depth, so matching names inside subfolders
				// are skipped too.
				if(!filename.startsWith("XMLandLOG") && !filename.startsWith("md_Error") && !filename.startsWith("md_Warn")) {

					File fileToZip = new File(zipDir, dirList[i]);
					if (fileToZip.isDirectory()) {
						// Call recursively to add files within this directory
						MdLog.logDebug(LOG, "Zip directory: " + fileToZip.getName());
						String filePath = fileToZip.getPath();
						// Recursion flattens the tree because entries use only the file name. A
						// duplicate name throws inside that call, which logs it and stops the rest
						// of that folder.
						zipDir(filePath, zos);
					} else {
						MdLog.logDebug(LOG, "Zip file: " + fileToZip.getName());
						ZipEntry zipEntry = new ZipEntry(fileToZip.getName());
						zos.putNextEntry(zipEntry);
						byte[] bytes = Files.readAllBytes(Paths.get(fileToZip.toURI()));
						zos.write(bytes, 0, bytes.length);
						zos.closeEntry();
					}
				}
			}

		}catch(Exception e) {
			MdLog.logError(LOG, e);
		}
	}


	public static boolean versionCheckOk(String srcZipFilePath) {

		byte[] buffer = new byte[1024];
		ZipInputStream zis = null;
		File newFile = null;
		try{

			zis = new ZipInputStream(new FileInputStream( new File(srcZipFilePath)));
			ZipEntry ze = zis.getNextEntry();

			while(ze!=null){

				String fileName = ze.getName();
				// Only this entry is extracted, into the work folder; the loop stops right after
				// it, so later entries are never read.
				if(fileName.equals("version.mdopen")) {

					newFile = new File(MdPlugin.MDCMS_FOLDER_PATH_WORK + File.separator + fileName);
					MdLog.logInfo("unzipfile: "+ newFile.getAbsolutePath());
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
		}catch(FileNotFoundException e) {
			MdLog.logError(LOG, e);
			return false;
		}catch(IOException e) {
			MdLog.logError(LOG, e);
			return false;
		}finally {
			if(zis != null) {
				try {
					zis.close();
				} catch (IOException e) {
					MdLog.logError(LOG, e);
				}
			}
		}
		// No version entry, or a failure while extracting it, leads to false.
		if(newFile != null) {
			try {
				List<String> inlines;
				inlines = FileUtils.readLines(newFile, StandardCharsets.UTF_8);
				String storedPreferenceSaveVersion = inlines.get(0);

				// An exact string match passes. Otherwise both values are compared as doubles:
				// stored "3.2" against running "3.1" warns and fails, while "3.10" against "3.9"
				// compares 3.1 with 3.9 and passes.
				if(storedPreferenceSaveVersion.equals(MdPlugin.CMS_VERSION_TO_CHECK)){
					return true;
				}else if (Double.valueOf(storedPreferenceSaveVersion) > Double.valueOf(MdPlugin.CMS_VERSION_TO_CHECK)) {
					MessageDialog.openWarning(MdUtil.getShellWithLocation(), "Import version higher", "The import version is: " +storedPreferenceSaveVersion
							+ "\n"
							+ "\n" + "The current running version is: " + MdPlugin.CMS_VERSION_TO_CHECK + "\n"
							+ "\n" + "These preferences can't be imported. Backwards compatibility not guaranteed");

					return false;
				}else {
					return true;
				}
			} catch (IOException e) {
				MdLog.logError(LOG, e);
			} finally {
				try {
					// The extracted version file is deleted on every path out of the try,
					// including returns and uncaught exceptions.
					FileUtils.forceDelete(newFile);
				} catch (IOException e) {
					MdLog.logError(LOG, e);
				}
			}
		}

		return false;
	}

	public static boolean unzipFileToDirectory(String srcZipFilePath, String destDirPath) {

		byte[] buffer = new byte[1024];
		ZipInputStream zis = null;
		try{

			zis = new ZipInputStream(new FileInputStream( new File(srcZipFilePath)));
			ZipEntry ze = zis.getNextEntry();

			while(ze!=null){

				String fileName = ze.getName();
				// Entry names pass the outside-of-folder check, but no parent folders are created,
				// so an entry whose folder does not exist fails with FileNotFoundException and the
				// method returns false.
				File newFile = resolveZipEntryFile(destDirPath, fileName);
				MdLog.logInfo("unzipfile: "+ newFile.getAbsolutePath());
				FileOutputStream fos = new FileOutputStream(newFile);             
				int len;
				while ((len = zis.read(buffer)) > 0) {
					fos.write(buffer, 0, len);
				}
				// Files extracted before a failure remain in destDirPath.
				fos.close();   
				ze = zis.getNextEntry();
			}
		}catch(FileNotFoundException e) {
			MdLog.logError(LOG, e);
			return false;
		}catch(IOException e) {
			MdLog.logError(LOG, e);
			return false;
		}finally {
			if(zis != null) {
				try {
					zis.close();
				} catch (IOException e) {
					MdLog.logError(LOG, e);
				}
			}
		}

		return true;
	}



	private static File resolveZipEntryFile(String destDir, String entryName) throws IOException {

		// Compares canonical forms so that ".." and symbolic links are resolved. For example,
		// destDir "/tmp/out" with entry "../x" resolves to "/tmp/x", which does not start with
		// "/tmp/out", and an IOException is thrown.
		File baseDir = new File(destDir + File.separator).getCanonicalFile();
		File target = new File(destDir + File.separator + entryName);
		// Path.startsWith compares whole name elements, so "/tmp/output/x" does not count as
		// inside "/tmp/out".
		if(!target.getCanonicalFile().toPath().startsWith(baseDir.toPath())) {
			throw new IOException("Zip entry is outside of the target folder: " + entryName);
		}
		// The non-canonical path is returned; it is used only after the check has passed.
		return target;
	}

	public static void checkFolderFiles(File requestedFile, List<String> fileMessageList) {

		// requestedFile must be a readable directory, because listFiles returns null otherwise.
		File[] files = requestedFile.listFiles();

		if(files.length > 0) {

			for(int i = 0; i < files.length; i++) {
				File file = files[i];
				String message = checkFileLength(file.getAbsolutePath());
				if(message != null) {
					// Each finding is stored as "absolutePath;message". Folders are checked
					// themselves and then entered, so depth-first order is kept.
					fileMessageList.add(file.getAbsolutePath() + ";" + message);
				}
				if(file.isDirectory()) {
					checkFolderFiles(file, fileMessageList);
				}
			}
		}
	}


	public static void saveContent(File file, String contents) throws UserException {

		try {
			// getBytes uses the platform default charset, so the bytes on disk depend on the
			// platform.
			InputStream inputStream = new ByteArrayInputStream(contents.getBytes());
			if (inputStream != null) {

				BufferedInputStream bis = new BufferedInputStream(inputStream);

				BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));

				byte[] buf = new byte[4096];

				int bytesRead;
				// A failure while copying becomes a UserException. The finally block still flushes
				// and closes the output, so the file may be left partly written.
				try {
					while ((bytesRead = bis.read(buf)) != -1) {
						bos.write(buf, 0, bytesRead);
					}

				}catch (IOException e) {
					throw new UserException(Resource.getUserExceptionString(UserException.COPY_FILE_PROBLEM, file.getAbsolutePath(), e.getMessage()));
				}finally {
					try {
						bos.flush();
						bos.close();
					}catch (IOException e) {
						MdLog.logError(LOG, e);
					}
					try {
						bis.close();
					}catch(IOException e) {
						MdLog.logError(LOG, e);
					}
				}
				MdLog.logInfo("file: " + file.getAbsolutePath() + " saved!");
			}
		} catch (FileNotFoundException e) {
			throw new UserException(Resource.getUserExceptionString(UserException.LOCAL_FILE_DOES_NOT_EXIST, file.getAbsolutePath(), e.getMessage()));
		} 

	}

	public static String getIfsFileAsString(Integer sessionId, String filepath) {

		IFSFile ifsFile;
		try {
			ifsFile = new IFSFile(ConnectionController.getAS400(sessionId), filepath);
			// A missing remote file gives null without a dialog; an IOException shows a dialog and
			// also returns null.
			if(!ifsFile.exists()) {
				return null;
			}

			return getIfsFileAsString(ifsFile);

		} catch (IOException e1) {
			MdLog.logError(LOG, e1);
			new MdMessageDialog(MdMessageDialog.ERROR, "IFS file does not exist.", "IFS file: " + filepath + " does not exist.");
		}
		return null;
	}

	/**
	 * Reads line by line and ends each line with "\n". A security or I/O failure is logged and
	 * returns "", the same result as an empty file.
	 */
	public static String getIfsFileAsString(IFSFile ifsFile) {

		StringBuffer sb = new StringBuffer();
		try {
			BufferedReader reader = new BufferedReader(new IFSFileReader(ifsFile));

			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line);
				sb.append("\n");
			}
			reader.close();
			return sb.toString();
		}catch(AS400SecurityException e1) {
			MdLog.logError(LOG, e1);
		}catch(IOException e1) {
			MdLog.logError(LOG, e1);
		}
		return  "";
	}

	/**
	 * Overwrites any earlier file of the same name. The object must be Serializable; otherwise the
	 * NotSerializableException is only logged, and the file is left behind.
	 */
	public static void storeObject(String filePath, String fileName, Object object) {

		File folder = new File(filePath);
		if(!folder.exists()) {
			folder.mkdirs();
		}
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream (new File(filePath + File.separator + fileName));


			ObjectOutputStream oos = new ObjectOutputStream(fos);
			oos.writeObject(object);

			oos.flush();  
			oos.close();
			fos.flush();
			fos.close();
		}catch(Exception e) {
			MdLog.logError(e);
		}
	}




	/**
	 * Any failure, including a missing file or an object that is not an Operation, is logged and
	 * returns null.
	 */
	public static Operation readObject(String filePath, String fileName) {

		try {
			FileInputStream fis = new FileInputStream (new File(filePath + File.separator + fileName));

			ObjectInputStream ois = new ObjectInputStream(fis);
			Operation outOperation = (Operation) ois.readObject();
			ois.close();
			fis.close();

			return outOperation;
		}catch(Exception e) {
			MdLog.logError("Trouble readingObject", e);
		}
		return null;
	}

	public static File[] getSortedFiles(String filePath) {

		File folder = new File(filePath);

		if(folder.exists()) {
			File[] files = folder.listFiles();
			// Newest first, so index 0 holds the most recently modified file. A missing folder
			// returns null.
			Arrays.sort( files, LastModifiedFileComparator.LASTMODIFIED_REVERSE);
			return files;
		}
		return null;
	}

	public static void deleteOldestFiles( String filePath) {

		IPreferenceStore store = null;
		store = MdPlugin.getDefault().getPreferenceStore();
		// Number of newest files to keep. With 3 and five files present, the 4th and 5th, the two
		// oldest, are deleted; 0 deletes all of them.
		int historyFilesAmountToKeep = store.getInt("compareLastFileSizePreference");

		// filePath must name an existing folder, because the loop below cannot iterate a null
		// array.
		File[] files = MdFileUtil.getSortedFiles(filePath);

		int i = 0;
		for(File file: files) {
			i++;
			if(i > historyFilesAmountToKeep) {
				file.delete();
			}
		}
	}


	/**
	 * Treats the remote file as consume-once: it is read, deleted, and its text returned. Null is
	 * returned for an empty path field, a missing file or a failed read.
	 */
	public static String readIfsFile(IModel detailObject, String pathFieldName) {

		Integer sessionId = detailObject.getSessionId();
		boolean doRetry = true;
		int trycounter = 0;
		// Runs at most twice. The first IOException from the IFS calls reconnects the session and
		// sets doRetry; on the second pass trycounter is 2, so a further failure ends with null.
		while(doRetry) {

			trycounter++;
			doRetry = false;

			AS400 as400;
			// The AS400 is fetched again on each pass, so a retry uses the connection rebuilt by
			// reEstablishConnection.
			as400 = ConnectionController.getRepositoriesWithSession().get(sessionId).getiSeriesSession().getAs400();

			String ifsFilePath = detailObject.getFieldValue(pathFieldName);

			if(ifsFilePath != null && !ifsFilePath.equals("")) {

				IFSFile ifsFile = new IFSFile(as400, ifsFilePath);

				try {
					if(ifsFile.exists()) {

						StringBuffer sb = new StringBuffer();
						try {

							BufferedReader reader = new BufferedReader(new IFSFileReader(ifsFile));

							String line = null;
							while ((line = reader.readLine()) != null) {
								sb.append(line);
								sb.append("\n");
							}
							reader.close();
							// Deleting right after reading means a second call for the same field
							// finds no file.
							boolean deleted = ifsFile.delete();
							MdLog.logInfo(LOG, "ifs file deleted: " + deleted);
							return sb.toString();

						}catch(AS400SecurityException e1) {
							MdLog.logError(LOG, e1);
						}catch(IOException e1) {
							MdLog.logError(LOG, e1);
						}
					}
					// Reached when the file is missing or when reading it failed, so a file that
					// could not be read is still deleted and null is returned.
					boolean deleted = ifsFile.delete();
					MdLog.logInfo(LOG, "ifs file deleted: " + deleted);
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

	public static IFSFile createIFSFile(AS400 as400, Integer sessionId, String pathname, String filename) throws IOException {

		MdLog.logDebug(LOG, "start createIFSFile: "  + as400 +" / " + sessionId +" / " +pathname +" / " +filename);

		IFSFile ifsFile = null;
		boolean ok = false;
		int tryouts = 0;
		// With the limit at 1 the body runs once; a failure is logged, triggers a reconnect for a
		// positive session id, and the file object is returned anyway.
		while(!ok && tryouts < 1) {

			if(as400 == null) {
				as400 = ConnectionController.getAS400(sessionId);
			}

			// Both names present means folder plus name; only pathname means a full path; only
			// filename is treated as the full path. With neither, ifsFile stays null, exists()
			// throws inside the try, and null is returned.
			if(pathname != null) {
				if(filename != null) {
					ifsFile = new IFSFile(as400, pathname, filename);
				}else {
					ifsFile = new IFSFile(as400, pathname);
				}
			}else if(filename != null) {
				ifsFile = new IFSFile(as400, filename);
			}

			try {
				if(!ifsFile.exists()) {
					ifsFile.createNewFile();
				}
				// The CCSID is set on every call, including for a file that already existed, so
				// later writes are tagged with MdPlugin.IFS_FILE_CCSID.
				ifsFile.setCCSID(MdPlugin.IFS_FILE_CCSID);
				ok = true;
			}catch(Exception e) {
				MdLog.logError(LOG, e);
				tryouts++;
				if(sessionId != null && sessionId > 0) {
					ConnectionController.reEstablishConnection(sessionId);
				}
			}
		}
		return ifsFile;
	}


	/**
	 * Writes one absolute path per line with "\n", in the Set's iteration order, replacing any
	 * earlier content; errors are only logged.
	 */
	public static void writeFile(File outFile, Set<File> selectedFiles) {

		try {
			FileWriter fr = new FileWriter(outFile);
			BufferedWriter bw = new BufferedWriter(fr);
			for(File file: selectedFiles) {
				bw.write(file.getAbsolutePath() + "\n");
			}
			bw.flush();
			bw.close();
			fr.close();
		}catch(IOException e) {
			MdLog.logError("IOException", e);
		}

	}



	public static String parentPath(String path) {

		// A backslash takes precedence, and "/" is tried only when there is none. So "C:\a\b"
		// gives "C:\a", "/a/b" gives "/a", "/a" gives "/" (index 0), "abc" gives "/", and the
		// mixed "a\b/c" gives "a".
		int index = path.lastIndexOf("\\");
		if(index < 0) {
			index = path.lastIndexOf("/");
		}
		String parentPath = null;
		if(index > 0) {
			parentPath = path.substring(0, index);
		}else {
			parentPath = "/";
		}
		return parentPath;
	}

	/**
	 * Creates missing folders. The writer uses the platform default charset, truncates an existing
	 * file, and must be closed by the caller.
	 */
	public static BufferedWriter createBufferedWriter(String filePath, String fileName) throws FileNotFoundException {

		File folder = new File(filePath);
		if(!folder.exists()){
			folder.mkdirs();
		}

		File file = new File(filePath +File.separator +fileName);
		FileOutputStream fos = new FileOutputStream(file);
		OutputStreamWriter osw = new OutputStreamWriter(fos);

		return new BufferedWriter(osw);
	}

	public static InputStream createInputStream(String filePath, String fileName) throws FileNotFoundException {

		// The caller owns the returned stream and must close it.
		File file = new File(filePath +File.separator +fileName);
		return new FileInputStream(file);
	}

	public static void deleteFile(String filePath, String fileName) {

		File file = new File(filePath +File.separator +fileName);
		// The result is only logged; a missing file is not an error.
		boolean fileDeleted = file.delete();

		MdLog.logDebug(LOG, "file: " + fileName + " deleted: " + fileDeleted);
	}

	public static void writeString(String stringToWrite, int counter, Integer sessionId, int type) {
		// Passes null for the operation and the file add-on, so names get "null" in those places;
		// see createFileToWrite.
		writeString(null,counter, stringToWrite, sessionId, null, type);		
	}

	public static void writeString(Operation operation, int counter, String stringToWrite, Integer sessionId, String fileAddOn, int type) {
		
		if(MdPlugin.WRITE_XML) {
			
		}
		// Text containing "password" or "token", in any case, is never written. Everything else is
		// written only while MdPlugin.WRITE_XML is on.
		if(MdPlugin.WRITE_XML && (! stringToWrite.toLowerCase().contains("password") && !stringToWrite.toLowerCase().contains("token"))) {
			// syncExec runs the write on the UI thread and blocks the caller until it has
			// finished.
			Display.getDefault().syncExec(new Runnable() {

				public void run() {

					String nickname = null;
					if(PreferenceHelper.isPreferenceOn("userNicknameInXmlFilePath")) {
						nickname = ConnectionController.getNickname(sessionId);
						// Spaces become underscores so the nickname can serve as a folder name.
						nickname = nickname.replace(" ", "_");
					}
					
					String function = null;
					if(operation != null) {
						// The operation's FUNCTION value from the GLOBAL container, with every "*"
						// removed, goes into the file name.
						function = operation.getContainer("GLOBAL").getFieldValue("FUNCTION");
						function = function.replace("*", "");
					}
					try {

						File fileToWrite = createFileToWrite(type, counter, function, nickname, fileAddOn);

						// FileUtils creates any missing parent folders, so the req, res and async
						// subfolders need not exist beforehand.
						FileUtils.writeStringToFile(fileToWrite, stringToWrite, StandardCharsets.UTF_8);

					}catch (IOException e) {
						MdLog.logError(LOG, e);
					}
				}

			});
		}
	}

	private static File createFileToWrite(int type, int counter, String function, String nickname, String fileAddOn) throws IOException {

		File fileToWrite = null;
		String nicknameAddOn = "";
		if(nickname != null && ! nickname.equals("")) {
			// For example, type 1, counter 7, function "GET" and nickname "dev" give
			// XML_FOLDER_PATH + "/dev/req/7-Req_GET_" + fileAddOn + millis + ".xml". A null
			// function or add-on appears in the name as "null".
			nicknameAddOn = "/" + nickname;
		}
		// type 1 = request, type 2 = response, anything else = async
		if(type == 1) {
			fileToWrite = new File(MdPlugin.XML_FOLDER_PATH + nicknameAddOn + "/req/" +counter + "-Req_" + function + "_" + fileAddOn + System.currentTimeMillis() + ".xml");
		}else if(type == 2) {
			fileToWrite = new File(MdPlugin.XML_FOLDER_PATH + nicknameAddOn + "/res/" +counter + "-Res_" + function + "_" + fileAddOn + System.currentTimeMillis() + ".xml");
		}else {
			// Async files carry only the counter and a timestamp, and they end in .txt.
			fileToWrite = new File(MdPlugin.XML_FOLDER_PATH + nicknameAddOn + "/async/" +counter + "-" + System.currentTimeMillis() + ".txt");
		}
		return fileToWrite;
	}


	/**
	 * Deletes the folder and all of its contents. A missing folder is a no-op, and errors are only
	 * logged.
	 */
	public static void deleteFolder(String folderPathToDelete) {

		try {

			File folderToDelete = new File(folderPathToDelete);
			if(folderToDelete.exists()) {
				FileUtils.deleteDirectory(folderToDelete);
			}

		} catch (Exception e) {
			MdLog.logError(LOG, e);
		}

	}

	public static File createLocalFile(String localFileDir,  String ifsFileName) {

		File localFile = null;

		int lastIndex = ifsFileName.lastIndexOf("/");
		// For an index above 0 the leading "/" is kept, so "/QSYS/dir/a.txt" gives "/a.txt", which
		// follows the separator added below. A name without "/", or with "/" only at index 0, is
		// used whole.
		String fileName = lastIndex > 0 ? ifsFileName.substring(lastIndex) : ifsFileName;

		// With no folder given, files go to the "ifs" subfolder of the work folder.
		String localDirectory  = localFileDir != null? localFileDir : MdPlugin.MDCMS_FOLDER_PATH_WORK +"/ifs" ;

		try {

			File folderToStore = new File(localDirectory);
			if(!folderToStore.exists()){
				folderToStore.mkdirs();
			}
			localFile = new File(localDirectory + File.separator + fileName);
			if(!localFile.exists()) {
				// Creates an empty placeholder when the file is missing. Errors are printed, and
				// the File is still returned, even if it was not created.
				localFile.createNewFile();
			}
		}catch(Exception e) {
			System.out.println(e);
		}
		return localFile;
	}

	/**
	 * monitor must not be null, because copyIFSFileToLocal uses it directly. Any failure is logged
	 * and gives null, and the local placeholder may remain.
	 */
	public static File downloadIFSFileAndCreateLocalFile(IFSFile ifsFile, String localDirName, String localFileName, IProgressMonitor monitor, boolean updateText) {

		try {
			File file = MdFileUtil.createLocalFile(localDirName, localFileName);
			MdFileUtil.copyIFSFileToLocal(ifsFile, file, monitor, updateText);
			return file;
		} catch (Exception e) {
			MdLog.logError(LOG, e);
		}
		return null;
	}

	public static File downloadIFSFileAndCreateLocalFile(IModel viewObject, String pathName, String fileName, boolean updateText) {

		try {
			AS400 as400 = ConnectionController.getAS400(viewObject.getSessionId());
			// createIFSFile creates the remote file when it is missing, so an absent remote name
			// produces an empty local download rather than an error.
			IFSFile ifsFile = MdFileUtil.createIFSFile(as400, viewObject.getSessionId(), pathName, fileName);
			File file = MdFileUtil.createLocalFile(null, fileName);
			MdFileUtil.copyIFSFileToLocal(ifsFile, file, new NullProgressMonitor(), updateText);
			return file;
		} catch (Exception e) {
			System.out.println(e);
		}
		return null;
	}

	public static IFSFile getIFSFile(IModel viewObject, String ifsString) {

		try {
			AS400 as400 = ConnectionController.getAS400(viewObject.getSessionId());
			// This also creates the remote file if it does not exist yet.
			return MdFileUtil.createIFSFile(as400, viewObject.getSessionId(), ifsString, null);
		} catch (Exception e) {
			System.out.println(e);
		}
		return null;
	}


	public static String createUploadFileName(String originalAttachmentFileName) {

		MdLog.logDebug(LOG, "start createUploadFileName: " +originalAttachmentFileName);
		try {
			// Only the name part of the path is kept before the length check.
			originalAttachmentFileName = FilenameUtils.getName(originalAttachmentFileName);
			MdLog.logDebug(LOG, "clean filename: " + originalAttachmentFileName);
			if(originalAttachmentFileName.length() <= 80) {
				return originalAttachmentFileName;
			}

			String fileExtension = "." + FilenameUtils.getExtension(originalAttachmentFileName);
			int extensionLength = fileExtension.length();

			MdLog.logDebug(LOG, "File extension, length: " + fileExtension + " / " +extensionLength);

			String filename = null;
			// For a 100-character name ending in ".pdf", the extension length is 4, giving the
			// first 76 characters plus ".pdf", which is 80 in total. With no extension,
			// fileExtension is "." (length 1), so the name is simply cut to 80 characters.
			if(extensionLength > 1) {
				filename = originalAttachmentFileName.substring(0, 80 - extensionLength) + fileExtension;
			}else {
				filename = originalAttachmentFileName.substring(0, 80);
			}
			MdLog.logDebug(LOG, "return filename: " + filename);
			return filename;
		}catch(Exception e) {
			MdLog.logError(LOG, e);
		}
		return null;
	}

	/**
	 * Runs the attachment sequence: an optional first postAddNew5 call while CRTDIR is set, then
	 * the upload to ATTDIR/uploadName, storing that name in NEWATT, and a second postAddNew5 call.
	 * All failures after the first step end in a dialog, not an exception.
	 */
	public static void uploadAttachment(IModel viewObject, String specialRequestCode) {

		MdLog.logDebug(LOG, "UploadAttachment start / input: viewObject / specialRequestCode" +viewObject +" / " +specialRequestCode);
		MdLog.logDebug(LOG, "create local file");
		String localFileName = viewObject.getFieldValue("ATTACHMENTFIEL");

		// The flag is cleared after the first call, so a later upload for the same object skips
		// this step.
		if(viewObject.isFieldValue("CRTDIR")) {
			MdLog.logDebug(LOG, "Run AddController.postAddNew5 1");
			AddController.postAddNew5(viewObject, specialRequestCode, "ADDATT");
			viewObject.setFieldValue("CRTDIR", "false");
			MdLog.logDebug(LOG, "Run AddController.postAddNew5 1 done");
		}

		try {

			if(localFileName == null) {
				MdLog.logDebug(LOG, "localFileName is null");
				new MdMessageDialog("error", "Local filename is null", "Attachment could not be uploaded - " + localFileName);
				return;
			}else {
				MdLog.logDebug(LOG, "localFileName: " + localFileName);
			}
			File localInputFile = new File(localFileName);

			// A missing file shows a dialog but does not return. The FileInputStream below then
			// fails, and the catch shows an upload error as well.
			if(localInputFile.exists()) {
				MdLog.logDebug(LOG, "localInputFile: " +localInputFile.getAbsolutePath());
			}else {
				MdLog.logDebug(LOG, "localInputFile does not exist: " +localFileName);
				new MdMessageDialog("error", "Local attachment file does not exist", "Attachment could not be uploaded - " + localFileName);
			}

			String uploadFileName = createUploadFileName(localFileName);

			MdLog.logDebug(LOG, "uploadFileName: " + uploadFileName);

			// ATTDIR is joined with "/" and the shortened name, so the remote name can differ from
			// the local one when that is longer than 80 characters.
			String ifsFileName = viewObject.getFieldValue("ATTDIR").concat("/").concat(uploadFileName);

			MdLog.logDebug(LOG, "ifsFileName: " + ifsFileName);

			IFSFile ifsOutputFile = createIFSFile(null , viewObject.getSessionId(), ifsFileName, null);

			MdLog.logDebug(LOG, "create fileInputStream and ifsFileOutputStream");
			FileInputStream fis = new FileInputStream(localInputFile);
			IFSFileOutputStream ifsfos = new IFSFileOutputStream(ifsOutputFile);

			MdLog.logDebug(LOG, "start uploading file");
			ProgressMonitorInputStream pmis = new ProgressMonitorInputStream(null, "Attachment upload: ", fis);

			// This overload leaves the streams open, so they are closed right after it returns.
			copyFileInputStreamToIfsFileOutputStream(pmis, ifsfos);


			MdLog.logDebug(LOG, "uploading file done");

			ifsfos.close();
			fis.close();
			pmis.close();

			viewObject.setFieldValue("NEWATT", uploadFileName);

			MdLog.logDebug(LOG, "Run AddController.postAddNew5 2");
			AddController.postAddNew5(viewObject, specialRequestCode, "ADDATT");
			MdLog.logDebug(LOG, "Run AddController.postAddNew5 2 done");

		}catch(Exception e) {
			MdLog.logError(LOG, e);

			// An exception message equal to "n/a" is reported as a cancelled upload rather than an
			// error.
			if(e.getLocalizedMessage().equals("n/a")) {
				new MdMessageDialog("info", "Attachment upload canceled", "The attachment upload has been canceled");
			}else {
				new MdMessageDialog("error", "Attachment Upload error", "Attachment could not be uploaded - " + e.getLocalizedMessage());
			}
		}
		MdLog.logDebug(LOG, "UploadAttachment end / input: viewObject / specialRequestCode" +viewObject +" / " +specialRequestCode);
	}
	
	public static boolean folderIsEmpty(File folder) {
		
		// list() returns null for a missing path or a plain file, so both count as empty here.
		String[] fileNames = folder.list();
			if (fileNames != null && fileNames.length > 0) {
				return false;
	        }
		return true;
	}
}
