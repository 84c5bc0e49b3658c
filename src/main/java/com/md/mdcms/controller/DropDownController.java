package com.md.mdcms.controller;

import com.md.mdcms.MdConstants;
import com.md.mdcms.model.Container;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.Operation;

/**
 * 'global' controller for drop-down (modifier) fields<br>
 * it offers a general solution for drop-down fields in the detail screen
 */
public class DropDownController implements MdConstants {
/**
 * change is the general routine for drop-downs<br>
 * it transmits the fields of the model-object with a new operation to the middleware<br> 
 * the GLOBAL container of the response-operation is reused and its requestcode is set to the requestcode-parameter<br>
 * the response is set to modelObject and the error attached.<br>
 * the screen is NOT updated here
 * @param modelObject field to show value from
 * @param requestcode to replace the requestcode of the request-operation, null if no change needed
 */
	public static void change(IModel modelObject, String requestcode) {
		Operation operation = new Operation();
		// Reuses the GLOBAL container of the last response so values such as THREAD carry over;
		// setting the requestcode changes that container in place.
		Container globalContainer = modelObject.getResponseOperation().getContainer("GLOBAL");
		if(requestcode != null) {
			globalContainer.setRequestCode(requestcode);
		}
		operation.add(globalContainer);
		Container screenContainer = new Container("SCREEN");
		screenContainer.setFields(modelObject.getFieldList());
		operation.add(screenContainer);
		Operation inOperation = 
			ConnectionController.runMiddleware(modelObject, Operation.class, operation, "void change_" + (requestcode==null?"":requestcode) + "_MO_");
		modelObject.setResponseOperation(inOperation);
		// The screen is not refreshed here; the caller has to redraw from the new response.
		modelObject.attachError();
	}
}
