/*
 * Gives object request controllers their shared state and helpers: repository, URL, revision,
 * dialog and current-object fields that subclasses fill and read. It also provides a session
 * lookup that falls back to a repository selection dialog, a middleware round trip for the current
 * A object, and recursive walks over the local file system. evaluatePath narrows
 * g_requestedFilePath to a common ancestor of the requested path and a checked file, and
 * collectFiles then records every file below a folder relative to that path. Both walks need
 * g_monitor and g_requestedFilePath set beforehand, and once the monitor is canceled they stop
 * early and clear g_hasMoreWorkToDo.
 */
package com.md.mdcms.controller;

import com.md.mdcms.MdConstants;
import com.md.mdcms.MdFileUtil;
import com.md.mdcms.MdLog;
import com.md.mdcms.MdUtil;
import com.md.mdcms.dialogs.RequestDialog_B;
import com.md.mdcms.dialogs.RequestDialog_C;
import com.md.mdcms.dialogs.SelectRepositoryDialog;
import com.md.mdcms.model.Container;
import com.md.mdcms.model.FileInformation;
import com.md.mdcms.model.FileInformations;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.ITreeObject;
import com.md.mdcms.model.LocationObject;
import com.md.mdcms.model.Operation;
import com.md.mdcms.model.Repository;
import com.md.mdcms.svn.SVNHelperInterface;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.graphics.Point;
import org.tmatesoft.svn.core.io.SVNRepository;
import org.tmatesoft.svn.core.wc.SVNClientManager;

public abstract class BaseObjectRequestController extends BaseController implements IController, MdConstants {
	private static Logger						LOG					= LogManager.getLogger(BaseObjectRequestController.class);

	/**
	 * Column names for the C grid; HEADER_FIELDS_C_TYPES holds a type code at the same index, so
	 * both lists must keep the same 11 entries in the same order, e.g. Timestamp pairs with DT and
	 * Size with N.
	 */
	protected static final List<String>			HEADER_FIELDS_C			= Arrays.asList("Selection", "MDOBJN", "OBJPTH", "RMTACT", "MDOBJA", "MDSYSO", "MDMBR", "Timestamp", "Size", "Extension", "ERRMSG");
	protected static final List<String>			HEADER_FIELDS_C_TYPES	= Arrays.asList("", "", "", "", "", "", "", "DT", "N", "A", "ERRMSG");

	protected SVNHelperInterface				svnHelper;

	protected String							g_sourceLocation;
	protected boolean							g_isTag				= false;
	protected boolean							g_isBranch			= false;
	protected String							g_reason;

	/**
	 * When false, collectFiles leaves folders out of the result but still descends into them.
	 */
	protected boolean							g_is_reqobj			= true;
	protected File								g_requestedFile;
	protected String							g_requestedFilePath;

	protected IModel							g_selectedObject;
	protected List<Object>						g_selectedObjects	= null;
	protected List<IModel>						g_selectedObjectModels;
	protected IModel							g_currentObject_A;
	protected ITreeObject						g_currentObject_B;
	protected ITreeObject						g_currentObject_C;
	protected ITreeObject						g_currentObject_BC;
	protected ITreeObject						g_currentObject_NEXT;

	protected RequestDialog_B					g_requestDialog_B;
	protected RequestDialog_C					g_requestDialog_C;
	protected IgnoreEntryController				g_ignoreEntryController;

	protected SVNRepository						g_svnRepository;
	protected SVNClientManager					g_svnClientManager;

	protected String							g_repositoryUrl;
	protected String							g_requestedParentUrl;
	protected String							g_requestedParentUrl0;
	protected String							g_requestedParentUrl1;
	protected String							g_requestedUrl;
	protected String							g_requestedUrl0;
	protected String							g_requestedUrl1;
	protected long								g_startRevision		= 0;
	protected long								g_endRevision		= 0;
	protected FileInformations					g_fileInformation;
	protected boolean							g_doCommit			= false;
	protected boolean							g_is_svn_commit		= false;
	protected boolean							g_is_git_commit		= false;
	protected Point								g_point_dialog_A	= null;
	protected Point								g_point_dialog_B	= null;
	protected IController						g_controller		= null;

	/**
	 * The request entry points. Each controller overrides the form it serves (a single object,
	 * a list of models, or SVN/Git objects with a session); the base controller serves none.
	 */
	public void controlObjectRequests(String reason, IModel selectedObject) {
	}

	public void controlObjectRequests(String reason, List<IModel> selectedObjects) {
	}

	public void controlObjectRequests(List<Object> selectedObjects, Integer sessionId, boolean defaultRepository) {
	}

	protected void determineSessionId(boolean defaultRepository, LocationObject locationObject) {
		determineSessionId(defaultRepository, false, locationObject);
	}

	/**
	 * With forXA the location is fixed to X-Analysis instead of being derived from the location
	 * object. A default connection is tried only when defaultRepository is set; if no usable
	 * session results, the user picks a repository. Canceling that dialog returns with g_sessionId
	 * still null or 0, which callers must check.
	 */
	protected void determineSessionId(boolean defaultRepository, boolean forXA, LocationObject locationObject) {
		String location = forXA ? "X-Analysis" : MdUtil.determineLocation(locationObject);
		if (defaultRepository) {
			g_sessionId = ConnectionController.establishDefaultConnection(location);
		}
		// Without defaultRepository, an already set non-zero g_sessionId is kept and no dialog
		// appears.
		if (g_sessionId == null || g_sessionId == 0) {
			SelectRepositoryDialog selectRepositoryDialog = null;
			if (forXA) {
				selectRepositoryDialog = new SelectRepositoryDialog(true);
			} else {
				selectRepositoryDialog = new SelectRepositoryDialog();
			}
			if (selectRepositoryDialog.open() != Window.OK) {
				return;
			}
			Repository repositoryToUse = selectRepositoryDialog.getSelectedRepository();
			ConnectionController.establishConnection(repositoryToUse, false, true);
			g_sessionId = repositoryToUse.getSessionId();
		}
		MdLog.logDebug(LOG, new StringBuilder("SessionId determined: ").append(g_sessionId).append(defaultRepository ? " / isDefault" : " / notDefault").toString());
	}

	@Override
	public void requestObject_A(String requestcode) {
		requestObject_A(requestcode, null);
	}

	/**
	 * Sends one synchronous request for g_currentObject_A, which must be set. Without a
	 * requestcode it is a read by key list; with one it sends the screen fields as an update.
	 */
	@Override
	public void requestObject_A(String requestcode, IModel viewObject) {
		Operation operation = new Operation();
		Container container = new Container("GLOBAL");

		// FUNCTION
		container.add(FIELD_LANGID);
		container.addField("FUNCTION", g_currentObject_A.getDETAIL_FUNCTION());
		if (g_currentObject_A.getAction() != null) {
			container.addField("ACTION", g_currentObject_A.getAction());
		}
		if (requestcode != null) {
			container.addField("REQUESTCODE", requestcode);
		}
		// THREAD is sent only together with a request code.
		if (requestcode != null && g_currentObject_A.getThread() != null) {
			container.addField("THREAD", g_currentObject_A.getThread());
		}
		operation.add(container);

		// KEYLIST or SCREEN(for updates)
		if (requestcode == null) {
			container = new Container("KEYLIST");
			container.setKeys(g_currentObject_A.getKeys());
			operation.add(container);
		} else {
			container = new Container("SCREEN");
			container.setFields(g_currentObject_A.getFieldList());
			operation.add(container);
		}
		String description = "requestObject_A_MO_";
		// Example: requestcode UPD gives the description requestObject_A_MO_UPD_.
		if (requestcode != null) {
			description = new StringBuilder(description).append(requestcode).append("_").toString();
		}

		Operation outOperation = ConnectionController.runMiddleware(g_currentObject_A, Operation.class, operation, description);

		// The reply is attached to the current object and, when given, to the view object too, and
		// each takes its errors from it.
		g_currentObject_A.setResponseOperation(outOperation);
		g_currentObject_A.attachError();
		if (viewObject != null) {
			viewObject.setResponseOperation(outOperation);
			viewObject.attachError();
		}
	}

	/**
	 * Climbs from fileToCheck through its parents until it reaches a path that is shorter than
	 * g_requestedFilePath and a substring of it, then narrows the requested path and file to that
	 * ancestor; an equal path ends the walk unchanged. Example: with requested /a/b/c and file
	 * /a/b/x/y, neither /a/b/x/y nor /a/b/x is shorter, but /a/b is shorter and contained, so
	 * g_requestedFilePath becomes /a/b.
	 */
	protected void evaluatePath(File fileToCheck) {
		MdLog.logDebug(LOG, new StringBuilder("fileToCheck: ").append(fileToCheck).toString());

		if (g_monitor.isCanceled()) {
			g_hasMoreWorkToDo = false;
			return;
		}

		String path = fileToCheck.getAbsolutePath();
		if (g_requestedFilePath.length() > path.length()) {
			if (g_requestedFilePath.contains(path)) {
				g_requestedFile = fileToCheck;
				g_requestedFilePath = path;
			} else {
				evaluatePath(fileToCheck.getParentFile());
			}
		} else if (!(g_requestedFilePath.equals(path))) {
			evaluatePath(fileToCheck.getParentFile());
		}
	}

	/**
	 * Same narrowing on path strings, using MdFileUtil.parentPath for each step up;
	 * g_requestedFile is left as it is.
	 */
	protected void evaluatePath(String pathNameToCheck) {
		if (g_monitor.isCanceled()) {
			g_hasMoreWorkToDo = false;
			return;
		}

		if (g_requestedFilePath.length() > pathNameToCheck.length()) {
			if (g_requestedFilePath.contains(pathNameToCheck)) {
				g_requestedFilePath = pathNameToCheck;
			} else {
				evaluatePath(MdFileUtil.parentPath(pathNameToCheck));
			}
		} else if (!(g_requestedFilePath.equals(pathNameToCheck))) {
			evaluatePath(MdFileUtil.parentPath(pathNameToCheck));
		}
	}

	/**
	 * Adds a FileInformation for forFile, built relative to g_requestedFilePath, to currentObject
	 * and recurses depth first into folders, so everything below a folder is collected.
	 */
	protected void collectFiles(ITreeObject currentObject, File forFile) throws InterruptedException {
		if (g_monitor.isCanceled()) {
			g_hasMoreWorkToDo = false;
			return;
		}

		FileInformation fileInformation = new FileInformation(forFile, g_requestedFilePath, g_ignoreEntryController, g_currentObject_A);
		if (g_is_reqobj) {
			currentObject.add(fileInformation);
		} else {
			if (!(fileInformation.isFolder())) {
				currentObject.add(fileInformation);
			}
		}

		g_monitor.subTask(new StringBuilder("file: ").append(forFile.getAbsolutePath()).toString());
		// Pauses 5 ms per entry; an interrupt ends the walk and passes InterruptedException to the
		// caller.
		Thread.sleep(5);

		if (fileInformation.isFolder()) {
			// listFiles can return null for an unreadable folder; its contents are then skipped.
			File[] dirFiles = forFile.listFiles();
			if (dirFiles != null) {
				for (File dirFile : dirFiles) {
					collectFiles(currentObject, dirFile);
				}
			}
		}
	}

	public IModel getG_currentModel_A() {
		return g_currentObject_A;
	}
}
