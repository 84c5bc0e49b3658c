/*
 * When run, this action collects the sources selected in an X-Analysis editor and converts each
 * through the X-Analysis API and helper into a model. It then sends them as one "SOURCE" request
 * through RequestSourceController. The work is queued on the display thread, so the selection is
 * read when the runnable executes. When a not-default repository is set, the action connects to it
 * after conversion and sends its session id with the request; otherwise the session id is null.
 */
package com.md.mdcms.xa.actions;

import com.md.mdcms.MdConstants;
import com.md.mdcms.MdLog;
import com.md.mdcms.controller.ConnectionController;
import com.md.mdcms.controller.RequestSourceController;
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
 * Action to request the sources selected in an X-Analysis editor
 * 
 *
 */

public class XARequestSourceAction extends Action implements IAction, MdConstants {
	/*
	 * Logging
	 */
	protected static Logger LOG = LogManager.getLogger(XARequestSourceAction.class);

	/**
	 * The editor whose current selection run reads; only the two- and three-argument constructors
	 * set it.
	 */
	private EditorPart editorPart = null;
	/**
	 * Repository against which getSelectionDetails resolves each selected element.
	 */
	private Repository repository = null;
	/**
	 * Stays null with the two-argument constructor; run then skips connecting and passes a null
	 * session id.
	 */
	private Repository notDefaultRepository = null;

	public XARequestSourceAction() {

	}

	/**
	 * The nickname of notDefaultRepository goes into every label, so that argument must not be
	 * null.
	 */
	public XARequestSourceAction(EditorPart editorPart, Repository repository, Repository notDefaultRepository) {
		this.editorPart = editorPart;
		this.repository = repository;
		this.notDefaultRepository = notDefaultRepository;
		this.setDescription("MDOpen Request Source - " + notDefaultRepository.getNickname());
		this.setId("MDOpenRequestSource");
		this.setImageDescriptor(refDescriptor);
		this.setText("MDOpen Request Source - " + notDefaultRepository.getNickname());
		this.setToolTipText("MDOpen Request Source - " + notDefaultRepository.getNickname());
	}
	
	/**
	 * Generic "..." label used when there is no specific not-default repository.
	 */
	public XARequestSourceAction(EditorPart editorPart, Repository repository) {
		this.editorPart = editorPart;
		this.repository = repository;
		this.setDescription("MDOpen Request Source");
		this.setId("MDOpenRequestSource");
		this.setImageDescriptor(refDescriptor);
		this.setText("MDOpen Request Source...");
		this.setToolTipText("MDOpen Request Source");
	}

	public void run() {
		// asyncExec returns immediately; exceptions inside the runnable are caught and logged
		// there and are never seen by the caller.
		Display.getDefault().asyncExec(new Runnable() {

			public void run() {
				try {
					IStructuredSelection selection = (IStructuredSelection) editorPart.getSite().getSelectionProvider()
							.getSelection();
					List<IModel> modelObjectList = new ArrayList<>();
					// An empty selection still leads to a "SOURCE" request with an empty list.
					List<Object> selectedObjectList = selection.toList();
					for (Object selectedObject : selectedObjectList) {
						MdLog.logDebug(LOG, "SelectedObject class: " + selectedObject.getClass().getName());
						MdIXanalysisPluginApiImpl mdIXanalysisPluginApiImpl = new MdIXanalysisPluginApiImpl();
						String[] selectionDetails = mdIXanalysisPluginApiImpl.getSelectionDetails(repository,
								selectedObject);
						// The detail log counts from 1, e.g. a five-entry array logs entries 1
						// through 5 between "Source start" and "Source end" lines.
						int counter = 1;
						for (String selectionDetail : selectionDetails) {
							MdLog.logDebug(LOG, "Source start" + counter);
							MdLog.logDebug(LOG, counter + ": " + selectionDetail);
							MdLog.logDebug(LOG, "Source end" + counter);
							counter++;
						}
						// Each model is added exactly as the helper returns it, including null.
						IModel modelObject = IXAnalysisHelper.getInstance().convertIntoModel(selectionDetails);
						modelObjectList.add(modelObject);
					}
					// The connection happens after all conversions, right before the request is
					// sent.
					if (notDefaultRepository != null) {
						ConnectionController.establishConnection(notDefaultRepository, false, true);
					}
					RequestSourceController requestSourceController = new RequestSourceController();
					// The flags true, false match the object-request variant that targets a
					// not-default repository.
					requestSourceController.controlObjectRequests("SOURCE", modelObjectList,
							true, false, notDefaultRepository == null ? null : notDefaultRepository.getSessionId());
				} catch (Exception e) {
					// One failing element aborts the whole request; nothing is sent and the error
					// is only logged.
					MdLog.logError(LOG, "Problem", e);
				}
			}
		});
	}

}
