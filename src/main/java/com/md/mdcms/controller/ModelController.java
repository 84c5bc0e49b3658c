/*
 * Builds request operations for a model and sends them through ConnectionController.runMiddleware,
 * storing the returned operation on the model in three of the four methods. New requests carry a
 * GLOBAL container describing the function and a KEYLIST container with the model's keys.
 * process(model, requestCode, showMessages) instead resends the model's last response after
 * editing it, so one of the other calls must have stored a response first.
 */
package com.md.mdcms.controller;

import com.md.mdcms.MdConstants;
import com.md.mdcms.model.Container;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.Operation;

public class ModelController implements MdConstants {

	/**
	 * The THREAD field is added only when withThread is true, and the last argument to
	 * runMiddleware is the action wrapped as "void <action>_MO_".
	 */
	public static void processAction(IModel model, String action, boolean withThread) {
		Operation outOperation = new Operation();
		Container container = new Container("GLOBAL");
		String function = model.getDETAIL_FUNCTION();
		// Models without a detail function use their list function instead.
		if (function == null) {
			function = model.getLIST_FUNCTION();
		}
		container.setFunction(function);
		container.setAction(action);
		if (withThread) {
			container.addField("THREAD", model.getThread());
		}
		outOperation.add(container);
		container = new Container("KEYLIST");
		container.setKeys(model.getKeys());
		outOperation.add(container);
		Operation inOperation = ConnectionController.runMiddleware(model, Operation.class, outOperation,
				"void " + action + "_MO_");
		model.setResponseOperation(inOperation);
		model.showMessages();
	}

	public static void processRequestCode(IModel model, String requestCode, boolean withAction) {
		Operation outOperation = new Operation();
		Container container = new Container("GLOBAL");
		if (withAction) {
			container.setAction(model.getAction());
		}
		container.setFunction(model.getDETAIL_FUNCTION());
		container.setRequestCode(requestCode);
		container.addField("THREAD", model.getThread());
		outOperation.add(container);
		container = new Container("KEYLIST");
		container.setKeys(model.getKeys());
		outOperation.add(container);
		Operation inOperation = ConnectionController.runMiddleware(model, Operation.class, outOperation,
				"void " + requestCode + "_MO_");
		model.setResponseOperation(inOperation);
		model.showMessages();
	}

	/**
	 * Reuses the model's current response as the outgoing request, so it must already hold GLOBAL
	 * and SCREEN containers; their request code and screen fields are overwritten in place.
	 * attachError runs whether or not messages are shown.
	 */
	public static void process(IModel model, String requestCode, boolean showMessages) {
		Operation outOperation = model.getResponseOperation();
		Container container = outOperation.getContainer("GLOBAL");
		container.setRequestCode(requestCode);
		Container screenContainer = outOperation.getContainer("SCREEN");
		screenContainer.setFields(model.getFieldList());
		Operation inOperation = ConnectionController.runMiddleware(model, Operation.class, outOperation,
				"void " + requestCode + "_MO_");
		model.setResponseOperation(inOperation);
		if (showMessages) {
			model.showMessages();
		}
		model.attachError();
	}

	/**
	 * Unlike the other methods, the response is not stored on the model; its messages are shown
	 * straight from the returned operation.
	 */
	public static void process(IModel model) {
		Operation outOperation = new Operation();
		Container container = new Container("GLOBAL");
		container.add(FIELD_LANGID);
		String function = model.getDETAIL_FUNCTION();
		container.addField("FUNCTION", function);
		outOperation.add(container);
		container = new Container("KEYLIST");
		container.setKeys(model.getKeys());
		outOperation.add(container);
		Operation inOperation = ConnectionController.runMiddleware(model, Operation.class, outOperation,
				"process_MO_", null);
		inOperation.showMessages();
	}

}
