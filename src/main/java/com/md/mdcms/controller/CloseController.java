/*
 * Builds close requests for the middleware from a model's function, language and key list, sends
 * them through ConnectionController.runMiddleware, stores the reply on the model and shows its
 * messages. preClose serves tree objects, while postCloseNew also sends the thread, the close
 * request code and every screen field. Both build a fresh Operation for each call, so nothing is
 * shared between requests.
 */
package com.md.mdcms.controller;

import com.md.mdcms.MdConstants;
import com.md.mdcms.model.Container;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.ITreeObject;
import com.md.mdcms.model.Operation;

/**
 * This implements the preClose and postClose methods.
 */
public class CloseController implements MdConstants {

	public static void preClose(ITreeObject treeObject) {
		Operation operation = new Operation();
		Container container = new Container("GLOBAL");
		container.addField("ACTION", "CLOSE");
		container.add(FIELD_LANGID);
		container.addField("FUNCTION", treeObject.getDETAIL_FUNCTION());
		operation.add(container);

		container = new Container("KEYLIST");
		// The KEYLIST container identifies which object is being closed.
		container.add(treeObject.getKeys());
		operation.add(container);
		Operation inOperation =
			ConnectionController.runMiddleware(treeObject, Operation.class, operation, "void preClose_TO_");
		treeObject.setResponseOperation(inOperation, true);
		treeObject.showMessages();
	}

	public static void postCloseNew(IModel model) {
		Operation operation = new Operation();

		Container container = new Container("GLOBAL");
		container.addField("FUNCTION", model.getDETAIL_FUNCTION());
		container.addField("ACTION", "CLOSE");
		container.add(FIELD_LANGID);
		container.add(FIELD_REQUESTCODE_CLOSE);
		// The model's thread goes with the request so the close applies to the same middleware
		// thread as the model.
		container.addField("THREAD", model.getThread());
		operation.add(container);

		container = new Container("KEYLIST");
		container.add(model.getKeys());
		operation.add(container);

		container = new Container("SCREEN");
		// SCREEN carries the model's current field list, so the middleware receives the values as
		// they stand at close time.
		container.setFields(model.getFieldList());
		operation.add(container);

		Operation inOperation =
			ConnectionController.runMiddleware(model, Operation.class, operation, "void postClose_MO_");
		model.setResponseOperation(inOperation);
		model.showMessages();
	}
}
