/*
 * Action that sends the object selected in the pipeline server view to DetailDataController with
 * the TESTCONN function and that object's own detail function, and shows any exception through the
 * view's error display.
 */
package com.md.mdcms.views;

import com.md.mdcms.controller.DetailDataController;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.MdPipelineServer;

import org.eclipse.jface.action.Action;

class MdPipelineServerView$16 extends Action {
  final MdPipelineServerView view;

  MdPipelineServerView$16(MdPipelineServerView view) {
    super();
    this.view = view;
  }

	public void run()
	{
		MdPipelineServer detailObject = null;
		try
		{
			IModel selectedObject = this.view.getSelectedObjectInView();
      DetailDataController.process(selectedObject, "TESTCONN", selectedObject.getDETAIL_FUNCTION(), null);
    }
    catch (Exception e)
    {
      this.view.showErrorForAction("com.md.mdcms.views.MdPipelineServerView", MdPipelineServerView.access$11(this.view), e);
    }
  }
}
