/*
 * An action that requests the given models' sources from one repository: the constructor labels it
 * with the repository's nickname, and request hands the models to a new RequestSourceController
 * with the kind SOURCE and that repository's session id.
 */
package com.md.mdcms.xa.actions;

import com.md.mdcms.controller.RequestSourceController;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.Repository;

import java.util.List;

import org.eclipse.ui.part.EditorPart;

/**
 * Action to request the sources selected in an X-Analysis editor from the default X-Analysis
 * repository
 */
public class XARequestSourceActionDefault extends XARequestActionDefault {

	public XARequestSourceActionDefault(EditorPart editorPart, Repository repository) {
		super(editorPart, repository);
		this.setDescription("MDOpen Request Source - " + repository.getNickname());
		this.setId("MDOpenRequestSourceDefault");
		this.setText("MDOpen Request Source - " + repository.getNickname());
		this.setToolTipText("MDOpen Request Source - " + repository.getNickname());
	}

	@Override
	protected void request(List<IModel> modelObjectList, Repository repository) {
		RequestSourceController requestSourceController = new RequestSourceController();
		// A new controller per call, so nothing carries over between requests; both boolean flags
		// are passed as true.
		requestSourceController.controlObjectRequests("SOURCE", modelObjectList, 
				true, true, repository.getSessionId());
	}
}
