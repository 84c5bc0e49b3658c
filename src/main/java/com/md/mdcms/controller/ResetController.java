/*
 * Sends reset requests for a tree object to the middleware in two steps. preReset sends a RESET
 * action with the object's detail function and keys, and returns a new instance of the same class
 * filled from the reply. postResetNew sends RESET again with the reset request code, the object's
 * thread and its full field list in a SCREEN container, and applies the reply to the given object
 * itself. Both then call showMessages on the object they filled.
 */
package com.md.mdcms.controller;

import com.md.mdcms.MdConstants;
import com.md.mdcms.model.Container;
import com.md.mdcms.model.ITreeObject;
import com.md.mdcms.model.Operation;

/**
 * This class handles the reset of a given object.
 * 
 */
public class ResetController implements MdConstants {

	/**
	 * The class of treeObject needs an accessible no-argument constructor, because the result is
	 * created through newInstance.
	 */
	public static ITreeObject preReset(ITreeObject treeObject) throws IllegalAccessException, InstantiationException {

		Operation operation = new Operation();
		Container container = new Container("GLOBAL");
		container.addField("ACTION", "RESET");
		container.add(FIELD_LANGID);
		container.addField("FUNCTION", treeObject.getDETAIL_FUNCTION());
		operation.add(container);
		container = new Container("KEYLIST");
		container.add(treeObject.getKeys());
		operation.add(container);

		Operation inOperation = ConnectionController.runMiddleware(treeObject, Operation.class, operation, "void preReset_TO_");

		ITreeObject outTreeObject = (ITreeObject) treeObject.getClass().newInstance();

		outTreeObject.setResponseOperation(inOperation, true);

		// The session id is copied from the source object onto the new instance.
		outTreeObject.setSessionId(treeObject.getSessionId());

		outTreeObject.showMessages();

		return outTreeObject;

	}

	public static void postResetNew(ITreeObject treeObject) {

		Operation operation = new Operation();
		Container container = new Container("GLOBAL");
		container.addField("FUNCTION", treeObject.getDETAIL_FUNCTION());
		container.addField("ACTION", "RESET");
		container.add(FIELD_LANGID);
		container.add(FIELD_REQUESTCODE_RESET);
		container.addField("THREAD", treeObject.getThread());
		operation.add(container);
		container = new Container("KEYLIST");
		container.add(treeObject.getKeys());
		operation.add(container);
		container = new Container("SCREEN");
		// The SCREEN container sends the object's current field list, so its edited values go with
		// the reset.
		container.setFields(treeObject.getFieldList());
		operation.add(container);

		Operation inOperation = ConnectionController.runMiddleware(treeObject, Operation.class, operation, "void postReset_TO_");

		treeObject.setResponseOperation(inOperation, true);

		// The object is set as its own trigger object after the reply is applied.
		treeObject.setTriggerObject(treeObject);

		treeObject.showMessages();

	}

}
