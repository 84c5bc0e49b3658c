/*
 * Uploads local files as attachments to a server directory, and downloads or opens stored
 * attachments, each through a background Eclipse job. process and openDownloadFiles copy their
 * arguments into instance fields, build a fresh job and schedule it. The job's run method and its
 * change listener read those fields later on a worker thread, so the fields must stay unchanged
 * until the job ends. Each job first sums file sizes to size the progress monitor, then handles
 * the files one at a time. A listener then reports the result on the UI thread.
 */
package com.md.mdcms.controller;

import com.ibm.as400.access.IFSFile;
import com.md.mdcms.MdFileUtil;
import com.md.mdcms.MdLog;
import com.md.mdcms.dialogs.MdMessageDialog;
import com.md.mdcms.exception.UserException;
import com.md.mdcms.model.HelperContainer;
import com.md.mdcms.model.IModel;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;

public class AttachmentController extends BaseController {
	private static Logger			LOG					= LogManager.getLogger(AttachmentController.class);

	private String					g_viewId			= null;
	private List<File>				g_selectedFiles		= null;
	private IModel					g_attachObject		= null;
	/**
	 * Server directory read from the ATTDIR field; uploads are written into it and downloads are
	 * read from it.
	 */
	private String					g_attachDir			= null;
	protected Point					g_point_dialog		= null;
	private String					g_downloadDir		= null;
	private List<IModel>			g_selectedObjects	= null;
	private Job						g_attachJob			= null;
	private Job						g_openAndDownloadJob= null;
	/**
	 * True when openDownloadFiles was called with type open, in any letter case; the downloaded
	 * files are then also opened.
	 */
	private boolean					g_open				= false;

	public AttachmentController() {
		init();
	}

	private void init() {

	}

	public void process(String viewId, List<File> selectedFiles, IModel attachObject, Point dialogPoint) {
		// set global variables
		g_viewId = viewId;
		g_selectedFiles = selectedFiles;
		g_attachObject = attachObject;
		g_attachDir = g_attachObject.getFieldValue("ATTDIR");
		// The upload goes through the session of the attachment model, which uploadFile passes on
		// to createIFSFile.
		g_sessionId = g_attachObject.getSessionId();
		g_point_dialog = dialogPoint;

		// A new job and a new listener are built on every call, so each listener reports only on
		// its own call.
		prepareAttachmentJob();
		g_attachJob.schedule();
	}

	public void openDownloadFiles(String type, IModel attachObject, List<IModel> selectedObjects, String downloadDir) {
		// set global variables
		g_attachObject = attachObject;
		g_attachDir = g_attachObject.getFieldValue("ATTDIR");
		g_selectedObjects = selectedObjects;
		g_sessionId = attachObject.getSessionId();
		g_downloadDir = downloadDir;
		// Any type other than open means download only.
		g_open = type.equalsIgnoreCase("open");

		prepareOpenDownloadJob();
		g_openAndDownloadJob.schedule();
	}

	//
	// PRIVATE
	//

	private void prepareAttachmentJob() {
		g_attachJob = new Job("Attach files") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				g_monitor = monitor;

				g_monitor.beginTask("Prepare files", IProgressMonitor.UNKNOWN);
				g_monitor.subTask("Determine total size");
				long totalfilesizelong = 0L;
				// This first pass only measures: the summed byte lengths become the total work
				// units of the second beginTask.
				for (File file : g_selectedFiles) {
					totalfilesizelong = totalfilesizelong + file.length();
				}
				int totalfilesizeint = (Long.valueOf(totalfilesizelong)).intValue();
				g_monitor.beginTask("Attach files", totalfilesizeint);
				for (File file : g_selectedFiles) {
					try {
						g_monitor.subTask(new StringBuilder("Upload file ").append(file.getAbsolutePath()).toString());

						// uploadFile returns null on failure; that file is then not registered
						// with the attachment record and the loop moves on.
						String uploadFileName = uploadFile(file);
						if (uploadFileName != null) {
							// NEWATT carries the server-side name into the model handed to
							// postAddNew5, with ADDATT given as both codes.
							g_attachObject.setFieldValue("NEWATT", uploadFileName);

							MdLog.logDebug(LOG, "Run AddController.postAddNew5 2");
							AddController.postAddNew5(g_attachObject, "ADDATT", "ADDATT");
							MdLog.logDebug(LOG, "Run AddController.postAddNew5 2 done");
						}

						// Cancellation is checked only between files, so the loop stops after the
						// current file has been handled.
						if (g_monitor.isCanceled()) {
							g_attachJob.done(Status.CANCEL_STATUS);
							break;
						}
					} catch (Exception e) {
						MdLog.logError(LOG, e);
					}
				}

				g_monitor.done();
				g_attachJob.done(Status.OK_STATUS);

				MdLog.logInfo("attachment job done");
				return Status.OK_STATUS;
			}
		};

		// listener for attach job
		//
		g_attachJob.addJobChangeListener(new JobChangeAdapter() {
			@Override
			public void done(IJobChangeEvent event) {
				// Both branches refresh the view with the stored view id, session and secondary
				// id; they differ only in the message shown.
				if (event.getResult().isOK()) {
					// Dialogs must be opened on the UI thread, so they are queued with asyncExec
					// from the job's thread.
					Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run() {
							MessageDialog.openInformation(Display.getDefault().getActiveShell(), "Attachment upload finished", "The attachment upload is finished");
						}
					});

					ViewController.refreshView(g_viewId, g_sessionId, g_attachObject.getSecondaryId());
				} else {
					Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run() {
							MessageDialog.openInformation(Display.getDefault().getActiveShell(), "Attachment job canceled", "The upload attachment job has been canceled");
						}
					});

					ViewController.refreshView(g_viewId, g_sessionId, g_attachObject.getSecondaryId());
				}
			}
		});
		// Marks the job as user-initiated, so the platform may show it in a progress dialog.
		g_attachJob.setUser(true);
	}

	private void prepareOpenDownloadJob() {
		g_openAndDownloadJob = new Job(g_open ? "Open file" : "Download files") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				g_monitor = monitor;

				g_monitor.beginTask("Prepare files", IProgressMonitor.UNKNOWN);
				g_monitor.subTask("Determine file sizes");
				// Each container pairs a file name with its server file handle under the keys
				// localFileName and ifsFile, so the second pass does not rebuild the handles.
				List<HelperContainer> helperContainers = new ArrayList<HelperContainer>();
				long totalFileSizeLong = 0L;

				try {
					for (IModel g_selectedObject : g_selectedObjects) {
						HelperContainer hc = new HelperContainer();

						// MDATTN gives both the name of the file in the server directory and the
						// name of the local copy.
						String localFileName = g_selectedObject.getFieldValue("MDATTN");
						hc.addContent("localFileName", localFileName);
						IFSFile ifsFile = MdFileUtil.createIFSFile(null, g_sessionId, g_attachDir, localFileName);
						hc.addContent("ifsFile", ifsFile);
						totalFileSizeLong = totalFileSizeLong + ifsFile.length();

						helperContainers.add(hc);
					}
					int totalFileSizeInt = (Long.valueOf(totalFileSizeLong)).intValue();
					if (g_open) {
						g_monitor.beginTask("Open file", totalFileSizeInt);
					} else {
						g_monitor.beginTask("Download files", totalFileSizeInt);
					}

					for (HelperContainer hc : helperContainers) {
						IFSFile ifsFile = (IFSFile) hc.getContent("ifsFile");
						String localFileName = (String) hc.getContent("localFileName");
						if (g_open) {
							g_monitor.subTask(new StringBuilder("Downloading and opening file ").append(localFileName).toString());
						} else {
							g_monitor.subTask(new StringBuilder("Downloading file ").append(localFileName).toString());
						}
						// The local copy is created in g_downloadDir under the same name, and the
						// monitor is handed on to the download helper.
						File localFile = MdFileUtil.downloadIFSFileAndCreateLocalFile(ifsFile, g_downloadDir, localFileName, g_monitor, false);
						// A file downloaded while the job was being canceled is not opened.
						if (!(monitor.isCanceled())) {
							if (g_open) {
								EditorController.openFileOnFileStore(localFile);
							}
						}
					}
				} catch (UserException | IOException e) {
					// Both loops sit inside one try, so a single UserException or IOException ends
					// the whole job and leaves later files unhandled.
					MdLog.logError(LOG, e);
				}

				g_monitor.done();
				g_openAndDownloadJob.done(Status.OK_STATUS);

				MdLog.logInfo("open job done");
				return Status.OK_STATUS;
			}
		};

		// listener for open job
		//
		g_openAndDownloadJob.addJobChangeListener(new JobChangeAdapter() {
			@Override
			public void done(IJobChangeEvent event) {
				// A successful run needs no message, so the queued task does nothing.
				if (event.getResult().isOK()) {
					Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run() {
						}
					});
				} else {
					Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run() {
							MessageDialog.openInformation(Display.getDefault().getActiveShell(), "Open job canceled", "The open job has been canceled");
						}
					});
				}
			}
		});
		g_openAndDownloadJob.setUser(true);
	}

	/**
	 * Copies one local file into the attachment directory and returns its server-side name, or
	 * null if the copy failed.
	 */
	private String uploadFile(File localFile) {
		try {
			IFSFile ifsOutputFile = null;

			String uploadFileName = MdFileUtil.createUploadFileName(localFile.getName());
			MdLog.logDebug(LOG, new StringBuilder("uploadFileName: ").append(uploadFileName).toString());
			// Example: with ATTDIR /attach and an upload name u.txt, the target path is
			// /attach/u.txt.
			String ifsFileName = g_attachDir.concat("/").concat(uploadFileName);
			MdLog.logDebug(LOG, new StringBuilder("ifsFileName: ").append(ifsFileName).toString());
			ifsOutputFile = MdFileUtil.createIFSFile(null, g_sessionId, ifsFileName, null);
			MdFileUtil.copyLocalFileToIfsFile(localFile, ifsOutputFile, g_monitor);

			MdLog.logDebug(LOG, "uploading file done");
			return uploadFileName;
		} catch (IOException | UserException e) {
			MdLog.logError(LOG, e);
			// An exception whose message is n/a is treated as a canceled upload and builds an
			// information dialog. Any other UserException builds an error dialog, and a plain
			// IOException is only logged.
			if ("n/a".equals(e.getLocalizedMessage())) {
				new MdMessageDialog("INFO", "Attachment upload canceled", new StringBuilder("The attachment upload for ").append(localFile.getName()).append(" has been canceled").toString());
			} else if (e instanceof UserException) {
				new MdMessageDialog("error", "Attachment Upload error", new StringBuilder("Attachment could not be uploaded - ").append(e.getLocalizedMessage()).toString());
			}
		}

		return null;
	}
}
