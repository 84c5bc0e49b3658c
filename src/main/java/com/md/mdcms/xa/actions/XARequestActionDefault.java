/*
 * When run, this action reads the objects selected in an X-Analysis editor and resolves each
 * through the X-Analysis API against the stored repository. The helper then converts each result
 * into a model, and any null results are dropped. If at least one model remains, request sends
 * them all as an "OBJECTS" request using that repository's session id; otherwise an MdMessage is
 * created instead. The request step is protected, so a subclass can change how the collected list
 * is sent.
 */
package com.md.mdcms.xa.actions;

import com.md.mdcms.MdConstants;
import com.md.mdcms.MdLog;
import com.md.mdcms.controller.RequestObjectsController;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.MdMessage;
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
 * Class MDOpen REST API "requestObject" for View, in an XAnalysis editor. It
 * uses the default XAnalysis repository
 * 
 *
 */

public class XARequestActionDefault extends Action implements IAction, MdConstants {
	/*
	 * Logging
	 */
	protected static Logger LOG = LogManager.getLogger(XARequestActionDefault.class);

	/**
	 * Supplies the selection provider read in run.
	 */
	private EditorPart editorPart = null;
	/**
	 * Left null by the one-argument constructor; both getSelectionDetails and request then receive
	 * that null.
	 */
	private Repository repository = null;

	public XARequestActionDefault() {

	}

	/**
	 * Generic default-repository label; repository is not set.
	 */
	public XARequestActionDefault(EditorPart editorPart) {
		this.editorPart = editorPart;
		this.setDescription("MDOpen Request Object (default repository)");
		this.setId("MDOpenRequestObjectDefault");
		this.setImageDescriptor(refDescriptor);
		this.setText("MDOpen Request Object (default repository)");
		this.setToolTipText("MDOpen Request Object (default repository)");
	}
	
	/**
	 * Labels use the repository's nickname, so repository must be non-null.
	 */
	public XARequestActionDefault(EditorPart editorPart, Repository repository) {
		this.editorPart = editorPart;
		this.repository = repository;
		this.setDescription("MDOpen Request Object - " + repository.getNickname());
		this.setId("MDOpenRequestObjectDefault");
		this.setImageDescriptor(refDescriptor);
		this.setText("MDOpen Request Object - " + repository.getNickname());
		this.setToolTipText("MDOpen Request Object - " + repository.getNickname());
	}

	public void run() {
		// The work is queued on the display thread; the selection is read when it runs.
		Display.getDefault().asyncExec(new Runnable() {

			public void run() {
				try {
					IStructuredSelection selection = (IStructuredSelection) editorPart.getSite().getSelectionProvider()
							.getSelection();
					List<IModel> modelObjectList = new ArrayList<>();
					List<Object> selectedObjectList = selection.toList();
					for (Object selectedObject : selectedObjectList) {
						MdLog.logDebug(LOG, "SelectedObject class: " + selectedObject.getClass().getName());
						MdIXanalysisPluginApiImpl mdIXanalysisPluginApiImpl = new MdIXanalysisPluginApiImpl();
						String[] selectionDetails = mdIXanalysisPluginApiImpl.getSelectionDetails(repository,
								selectedObject);
						IModel modelObject = IXAnalysisHelper.getInstance().convertIntoModel(selectionDetails);
						// Null conversions are skipped, so only usable models are counted by the
						// size check below.
						if (modelObject != null) {
							modelObjectList.add(modelObject);
						}
					}
					// Nothing is sent to the server when every selected element failed to convert.
					if (modelObjectList.size() > 0) {
						request(modelObjectList, repository);
					} else {
						// The object is constructed and not kept; whatever it does happens in its
						// constructor.
						new MdMessage(20,
								"The selected list of objects has not been returned by X-Analysis API");
					}
				} catch (Exception e) {
					// Any exception stops the run and is logged only.
					MdLog.logError(LOG, "Problem", e);
				}
			}
		});
	}

	/**
	 * Runs only with a non-empty list from run, and passes true, true plus the given repository's
	 * session id to controlObjectRequests.
	 */
	protected void request(List<IModel> modelObjectList, Repository repository) {
		RequestObjectsController requestObjectsController = new RequestObjectsController();
		requestObjectsController.controlObjectRequests("OBJECTS", modelObjectList, 
				true, true, repository.getSessionId());
	}

}
