/*
 * When run, this action reads the objects selected in the editor and turns each one into a model
 * through the X-Analysis API and helper. It then sends them all as one "OBJECTS" request through
 * RequestObjectsController. The work runs later on the display thread, so the selection is read
 * when the runnable executes, not when the action is built. If a not-default repository was
 * supplied, the action connects to it first and passes its session id; otherwise the session id
 * passed is null.
 */
package com.md.mdcms.xa.actions;

import com.md.mdcms.MdConstants;
import com.md.mdcms.MdLog;
import com.md.mdcms.controller.ConnectionController;
import com.md.mdcms.controller.RequestObjectsController;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.Repository;
import com.md.mdcms.xa.IXAnalysisHelper;
import com.md.mdcms.xa.MdIXanalysisPluginApiImpl;

import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.part.EditorPart;

/**
 * Class MDOpen REST API "requestObject"
 * 
 *
 */

public class XARequestAction extends Action implements IAction, MdConstants {
	/*
	 * Logging
	 */
	protected static Logger LOG = LogManager.getLogger(XARequestAction.class);

	/**
	 * Set only by the two- and three-argument constructors; run reads the current selection from
	 * this editor's selection provider.
	 */
	private EditorPart editorPart = null;
	/**
	 * Passed to getSelectionDetails for every selected element, whichever constructor was used.
	 */
	private Repository repository = null;
	/**
	 * Null when built with the two-argument constructor, which makes run skip the connection step
	 * and send a null session id.
	 */
	private Repository notDefaultRepository = null;

	public XARequestAction() {

	}

	/**
	 * Labels are built from notDefaultRepository's nickname, so that argument must be non-null
	 * here.
	 */
	public XARequestAction(EditorPart editorPart, Repository repository, Repository notDefaultRepository) {
		this.editorPart = editorPart;
		this.repository = repository;
		this.notDefaultRepository = notDefaultRepository;
		this.setDescription("MDOpen Request Object - " + notDefaultRepository.getNickname());
		this.setId("MDOpenRequestObject");
		this.setImageDescriptor(refDescriptor);
		this.setText("MDOpen Request Object - " + notDefaultRepository.getNickname());
		this.setToolTipText("MDOpen Request Object - " + notDefaultRepository.getNickname());
	}
	
	/**
	 * Generic label ending in "..."; notDefaultRepository stays null.
	 */
	public XARequestAction(EditorPart editorPart, Repository repository) {
		this.editorPart = editorPart;
		this.repository = repository;
		this.setDescription("MDOpen Request Object");
		this.setId("MDOpenRequestObject");
		this.setImageDescriptor(refDescriptor);
		this.setText("MDOpen Request Object...");
		this.setToolTipText("MDOpen Request Object");
	}

	public void run() {
		// asyncExec queues the work on the display thread and returns at once, so run() itself
		// never reports errors to the caller.
		Display.getDefault().asyncExec(new Runnable() {

			public void run() {
				try {
					IStructuredSelection selection = (IStructuredSelection) editorPart.getSite().getSelectionProvider()
							.getSelection();
					List<IModel> modelObjectList = new ArrayList<>();
					// With an empty selection the loop does nothing and an empty model list is
					// still sent to the controller.
					List<Object> selectedObjectList = selection.toList();
					for (Object selectedObject : selectedObjectList) {
						MdLog.logDebug(LOG, "SelectedObject class: " + selectedObject.getClass().getName());
						MdIXanalysisPluginApiImpl mdIXanalysisPluginApiImpl = new MdIXanalysisPluginApiImpl();
						String[] selectionDetails = mdIXanalysisPluginApiImpl.getSelectionDetails(repository,
								selectedObject);
						// Numbering starts at 1, so a three-entry detail array logs as entries 1,
						// 2 and 3.
						int counter = 1;
						for (String selectionDetail : selectionDetails) {
							MdLog.logDebug(LOG, "Object start" + counter);
							MdLog.logDebug(LOG, counter + ": " + selectionDetail);
							MdLog.logDebug(LOG, "Object end" + counter);
							counter++;
						}
						// The converted model is added as returned, with no null check.
						IModel modelObject = IXAnalysisHelper.getInstance().convertIntoModel(selectionDetails);
						modelObjectList.add(modelObject);
					}
					// The connection is made only after every selected element has been converted,
					// and before the request is sent.
					if (notDefaultRepository != null) {
						ConnectionController.establishConnection(notDefaultRepository, false, true);
					}
					RequestObjectsController requestObjectsController = new RequestObjectsController();
					requestObjectsController.controlObjectRequests("OBJECTS", modelObjectList,
							true, false, notDefaultRepository == null ? null : notDefaultRepository.getSessionId());
				} catch (Exception e) {
					// Any failure, from the selection cast to the request, ends the whole run and
					// is only logged.
					MdLog.logError(LOG, "Problem", e);
				}
			}
		});
	}

}
