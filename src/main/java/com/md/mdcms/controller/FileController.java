package com.md.mdcms.controller;

import com.ibm.as400.access.AS400SecurityException;
import com.ibm.as400.access.IFSFile;
import com.ibm.as400.access.IFSFileOutputStream;
import com.md.mdcms.MdConstants;
import com.md.mdcms.MdFileUtil;
import com.md.mdcms.MdLog;
import com.md.mdcms.exception.UserException;
import com.md.mdcms.model.ArchiveFileGet;
import com.md.mdcms.model.Container;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.FileThreadObject;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.MdMessage;
import com.md.mdcms.model.Operation;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

/**
 * Class defines functions for retrieving and updating file informations for MDR
 * files
 */
public class FileController implements MdConstants {
	private static Logger LOG = LogManager.getLogger(FileController.class);

	public static Operation getFileSourceInformation(IModel model) {

		Operation operation = new Operation();
		Container container = new Container("GLOBAL");
		container.addField("FUNCTION", model.getDETAIL_FUNCTION());
		container.add(FIELD_LANGID);
		container.add(new Field("ACTION", "GET"));
		operation.add(container);
		container = new Container("KEYLIST");
		container.add(model.getKeys());
		operation.add(container);

		Operation outOperation = ConnectionController.runMiddleware(model,
				Operation.class, operation, "getFileSourceInfo_MO_");
		return outOperation;
	}

	/**
	 * <h4>getFileInformation.</h4> Get information of a file for editor usage.
	 * 
	 * @param action
	 *            "EDIT", "VIEW" or null
	 * @return Operation
	 */
	public static Operation getFileInformation(IModel mdObject, String action) {
		Operation requestOperation = new Operation();
		Container container = new Container("GLOBAL");
		// defined Function by IModel.getDETAIL_FUNCTION
		String function = mdObject.getDETAIL_FUNCTION();
		// With an explicit action it is added here, and for non-archive objects it is added again
		// below.
		if (action != null) {
			container.addField("ACTION", action);
		}
		container.addField("FUNCTION", function);
		container.add(FIELD_LANGID);

		// adapt action by object relevant for Backend
		if (!(mdObject instanceof ArchiveFileGet)) {

			// Without an action, a READONLY model opens as VIEW and any other model as EDIT;
			// ArchiveFileGet gets no ACTION at all.
			if (action == null) {
				// default view by read only
				action = mdObject.isFieldValue("READONLY") ? "VIEW" : "EDIT";
			}
			container.addField("ACTION", action);
		}	

		requestOperation.add(container);
		container = new Container("KEYLIST");
		container.add(mdObject.getKeys());
		requestOperation.add(container);

		// The function name is part of the call tag, e.g. "getFileInfo_MO_" + "X" + "_".
		Operation responseOperation = ConnectionController.runMiddleware(
				mdObject, Operation.class, requestOperation, "getFileInfo_MO_"
						+ function + "_");

		return responseOperation;
	}

	/**
	 * saveFileInformation of mdObject.
	 * After save Execution the as mdObject known response operation would be set as response in mdObject.
	 * 
	 * @param mdObject to be saved
	 */
	public static void saveFileInformation(IModel mdObject) {


		Operation operation = new Operation();
		Container container = new Container("GLOBAL");
		// defined Function by IModel.getDETAIL_FUNCTION
		String function = mdObject.getDETAIL_FUNCTION();
		container.addField("FUNCTION", function);
		container.add(FIELD_LANGID);
		// The thread id goes to the backend with the request, beside the REQUESTCODE below.
		container.addField("THREAD",mdObject.getThread());
		// hardcoded REQUESTCODE set for save operation
		container.addField("REQUESTCODE", "SAVE");
		operation.add(container);

		container = new Container("KEYLIST");
		container.add(mdObject.getKeys());
		operation.add(container);

		// The whole field list of the model is sent as the SCREEN container.
		container = new Container("SCREEN");
		container.setFields(mdObject.getFieldList());
		operation.add(container);

		Operation outOperation = ConnectionController.runMiddleware(mdObject,
				Operation.class, operation, "saveFileInfo_MO_" + function + "_");
		// The response is stored on the model and not returned.
		mdObject.setResponseOperation(outOperation);
	}

	public static void saveRemoteFile(FileThreadObject fileThreadObject) {		

		//check file exists and can be written
		File file = new File(
				fileThreadObject.getLocalFilePathName());
		// A missing or read-only local copy is skipped silently, with no message shown.
		if (file.exists() && file.canWrite()) {
			// check file object is currently locked
			if (ConnectionController.isObjectLocked(fileThreadObject.getSessionId(), fileThreadObject.getMdreqn())) {
				// Only a local file changed since it was fetched is sent; an equal or older
				// timestamp means nothing to save.
				if (file.lastModified() > fileThreadObject.getLastModified()) {
					try {

						FileInputStream fis = new FileInputStream(file);

						// get the destination IFS file
						IFSFile ifsFile = MdFileUtil
								.createIFSFile(fileThreadObject.getAs400(),fileThreadObject.getSessionId(),
										fileThreadObject.getRemotePathName(),
										fileThreadObject.getRemoteFileName());

						// Stays false when the remote file already existed, so the log shows
						// whether this save created it.
						boolean ifsFileCreated = false;
						// create the IFS file if it doesn't exist yet
						if (!ifsFile.exists()) {
							ifsFileCreated = ifsFile.createNewFile();
						}
						MdLog.logInfo("IFSFile: "
								+ fileThreadObject.getRemotePathName()
								+ " / "
								+ fileThreadObject.getRemoteFileName()
								+ " / create: " + ifsFileCreated);
						// create the output streams for the IFS file
						IFSFileOutputStream ifsfos = new IFSFileOutputStream(
								ifsFile);
						MdFileUtil
								.copyFileInputStreamToIfsFileOutputStream(fis,
										ifsfos);

						// The middleware save runs only after the bytes are copied to the IFS; a
						// failed copy throws before it is reached.
						saveFile(fileThreadObject.getOperation(),fileThreadObject);
						MdLog.logInfo("file "
								+ fileThreadObject.getRemoteFileName()
								+ " written!");

					} catch (FileNotFoundException e) {
						MessageDialog.openError(Display.getDefault()
								.getActiveShell(), "File not found", e
								.getLocalizedMessage());
						MdLog.logError(e);
					} catch (AS400SecurityException e) {
						MessageDialog.openError(Display.getDefault()
								.getActiveShell(), "AS400 security Exception", e
								.getLocalizedMessage());
						MdLog.logError(e);
					} catch (IOException e) {
						// An I/O failure goes to the user as a question rather than an error
						// dialog.
						MdFileUtil.askSaveQuestion(Display.getDefault().getActiveShell(), fileThreadObject, e);
					}catch (UserException e){
						// The message is built for this session; the flag and code 30 are passed
						// on as given.
						new MdMessage(fileThreadObject.getSessionId(), Integer.valueOf(30), e.toString(), e, true);
					}

				}
			}
		}
	}

	public static Operation cleanupFile(Operation requestOperation,IModel modelObject) {

		Operation responseOperation = ConnectionController.runMiddleware(
				modelObject, Operation.class, requestOperation,
				"cleanupFile_OP_");
		// Messages of the response are shown before it is returned.
		responseOperation.showMessages();
		MdLog.logDebug(LOG, "cleanupFile: " + modelObject.toString()
				);
		return responseOperation;
	}

	/**
	 * Set the request code SAVE on the operation and run it.
	 * 
	 * @param inOperation
	 * @param modelObject 
	 * @return response operation
	 */
	public static Operation saveFile(Operation inOperation,IModel modelObject) {
		// The passed operation itself is changed; the caller's object keeps the SAVE request code
		// afterwards.
		Operation operation = inOperation; 
		operation.setRequestCode("SAVE");
		Operation outOperation = ConnectionController.runMiddleware(
				modelObject, Operation.class, operation,
				"saveFile_OP_");
		return outOperation;
	}

}
