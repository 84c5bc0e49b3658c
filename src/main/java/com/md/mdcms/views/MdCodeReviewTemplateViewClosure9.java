package com.md.mdcms.views;

import com.md.mdcms.controller.GeneralDetailController;
import com.md.mdcms.model.IModel;

import org.eclipse.jface.action.Action;

/**
 * Action forcing a code review for the selected code review template.
 */
class MdCodeReviewTemplateViewClosure9 extends Action {
	
	final MdCodeReviewTemplateView view;
	
	MdCodeReviewTemplateViewClosure9(MdCodeReviewTemplateView view) {
		this.view = view;
	}
	
	@Override
	public void run() {
		
		try {
			
			IModel model = view.getSelectedObjectInView();
			// Without a selected template nothing is sent and no error is shown.
			if(model != null) {
				
				GeneralDetailController.preAction(model, "FORCECR");
			}
		}
		catch(Exception e) {
			
			// The action itself is passed so the error names this action.
			view.showErrorForAction(MdCodeReviewTemplateView.ID, MdCodeReviewTemplateView.access$6(view), e);
		}
	}
}
