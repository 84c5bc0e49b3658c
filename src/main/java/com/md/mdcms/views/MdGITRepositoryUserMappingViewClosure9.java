/*
 * An action that sends the given view's current selection to DetailDataController with the
 * "TESTCON" code and the selection's detail function, and reports any exception through the view.
 */
package com.md.mdcms.views;

import com.md.mdcms.controller.DetailDataController;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.MdGITRepositoryUserMapping;

import org.eclipse.jface.action.Action;

class MdGITRepositoryUserMappingViewClosure9
  extends Action
{
  final MdGITRepositoryUserMappingView view;

  MdGITRepositoryUserMappingViewClosure9(MdGITRepositoryUserMappingView view)
  {
    this.view = view;
  }

  public void run()
  {
    MdGITRepositoryUserMapping detailObject = null;
    try
    {
      IModel selectedObject = view.getSelectedObjectInView();
      DetailDataController.process(selectedObject,"TESTCON",selectedObject.getDETAIL_FUNCTION(),null);
    }
    catch (Exception e)
    {
      // This literal equals MdGITRepositoryUserMappingView.ID, so errors are reported under that
      // view.
      view.showErrorForAction("com.md.mdcms.views.MdGITRepositoryUserMappingView",view.actionTestConnection,e);
    }
  }
}
