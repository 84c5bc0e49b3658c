/*
 * Sends requests for a model's detail or list function through ConnectionController and wraps each
 * response in a new model of the same class. Both methods build a GLOBAL container with the
 * function and language plus a KEYLIST container. The result is created by reflection, so the
 * model class needs an accessible no-argument constructor. It carries over the caller's session id
 * and shows the response's messages before it is returned.
 */
package com.md.mdcms.controller;

import com.md.mdcms.MdConstants;
import com.md.mdcms.model.Container;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.Operation;

public class GeneralDetailController extends Controller implements MdConstants {

	/**
	 * 
	 * @param model
	 *            the model of the current page
	 * @param action
	 *            the action sent to the detail function
	 * @return IModel containing the result of the pre-action request
	 */
	public static IModel preAction(IModel model, String action) throws InstantiationException, IllegalAccessException {

		Operation operation;
		Container container;
		Operation inOperation;
		IModel outModel;

		operation = new Operation();
		container = new Container("GLOBAL");
		container.addField("FUNCTION", model.getDETAIL_FUNCTION());
		container.addField("ACTION", action);
		container.add(FIELD_LANGID);
		operation.add(container);

		container = new Container("KEYLIST");
		// Sends all of the model's current keys, not a chosen subset as runListRequest does.
		container.add(model.getKeys());
		operation.add(container);

		inOperation = ConnectionController.runMiddleware(model, Operation.class, operation, "MO pre" + action + "_MO_");
		
		outModel = model.getClass().newInstance();
		outModel.setSessionId(model.getSessionId());
		outModel.setResponseOperation(inOperation);

		outModel.showMessages();

		return outModel;
	}

	public static IModel runListRequest(IModel model, String requestCode, String... keyFields) throws IllegalAccessException, InstantiationException {

		Operation operation = new Operation();
		Container container = new Container("GLOBAL");

		container.addField("FUNCTION", model.getLIST_FUNCTION());
		container.addField("REQUESTCODE", requestCode);
		container.add(FIELD_LANGID);
		container.addField("THREAD", model.getThread());
		operation.add(container);

		container = new Container("KEYLIST");
		// Each named field becomes a key holding the model's current value; with fields "A" and
		// "B" two keys are sent, and with none an empty KEYLIST is still added.
		for (String keyField : keyFields) {

			container.addKey(new Field(keyField, model.getFieldValue(keyField)));
		}
		operation.add(container);

		Operation inOperation = ConnectionController.runMiddleware(model, Operation.class, operation, "listRequest_" + requestCode + "_MO_");

		IModel outModel = model.getClass().newInstance();
		outModel.setSessionId(model.getSessionId());
		
		outModel.setResponseOperation(inOperation);
		// Applies any error from the response before its messages are shown; preAction skips this
		// step.
		outModel.attachError();
		outModel.showMessages();

		return outModel;
	}

}
