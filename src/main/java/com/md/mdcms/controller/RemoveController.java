/*
 * Sends remove requests to the middleware for tree objects and models. Every method follows the
 * same path: build an Operation holding a GLOBAL container with function and language fields, a
 * KEYLIST container with keys and sometimes a SCREEN container, pass it to
 * ConnectionController.runMiddleware under a label string, then store the returned Operation on
 * the same object and show its messages. The pre methods and generalRemove send no THREAD field,
 * while post, postNew and postRemoveObject add the object's thread value.
 */
package com.md.mdcms.controller;

import com.md.mdcms.MdConstants;
import com.md.mdcms.model.Container;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.ITreeObject;
import com.md.mdcms.model.Operation;

public class RemoveController implements MdConstants {

	public static void pre(ITreeObject treeObj) {
		Operation operation = new Operation();
		
		// GLOBAL
		Container global = new Container("GLOBAL");
		global.add(FIELD_LANGID);
		global.addField("FUNCTION", treeObj.getREMOVE_FUNCTION());
		operation.add(global);
		
		// KEYLIST
		Container keyList = new Container("KEYLIST");
		// Keys are selected for the remove function here, unlike postNew and postRemoveObject,
		// which send the full set from getKeys().
		keyList.add(treeObj.getKeys(treeObj.getREMOVE_FUNCTION()));
		operation.add(keyList);

		Operation response = ConnectionController.runMiddleware(treeObj,
				Operation.class,operation, "void preRemove_TO_");
		treeObj.setResponseOperation(response, true);
		treeObj.showMessages();
	}
	
	public static void post(ITreeObject treeObj) {

		Operation operation = new Operation();
		
		// GLOBAL
		Container global = new Container("GLOBAL");
		// Besides the fields pre sends, this adds an explicit DELETE request code and the thread
		// value.
		global.addField("REQUESTCODE", "DELETE");
		global.add(FIELD_LANGID);
		global.addField("FUNCTION", treeObj.getREMOVE_FUNCTION());
		global.addField("THREAD", treeObj.getThread());
		operation.add(global);
		
		// KEYLIST
		Container keyList = new Container("KEYLIST");
		keyList.add(treeObj.getKeys(treeObj.getREMOVE_FUNCTION()));
		operation.add(keyList);

		Operation response = ConnectionController.runMiddleware(treeObj,
				Operation.class,operation, "void postRemove_TO_");
		treeObj.setResponseOperation(response, true);
		treeObj.showMessages();
	}

	/**
	 * Remove variant driven by the detail function instead of the remove function: it sends ACTION
	 * REMOVE, the remove request-code constant, all keys and the full screen field list, under the
	 * same label string that post uses.
	 */
	public static void postNew(ITreeObject treeObj) {
		Operation operation = new Operation();
		
		// GLOBAL
		Container global = new Container("GLOBAL");
		global.addField("FUNCTION", treeObj.getDETAIL_FUNCTION());
		global.addField("ACTION", "REMOVE");
		global.add(FIELD_LANGID);
		global.add(FIELD_REQUESTCODE_REMOVE);
		global.addField("THREAD", treeObj.getThread());
		operation.add(global);
		
		// KEYLIST
		Container keyList = new Container("KEYLIST");
		keyList.add(treeObj.getKeys());
		operation.add(keyList);
		
		// SCREEN
		Container details = new Container("SCREEN");
		details.setFields(treeObj.getFieldList());
		operation.add(details);
		
		Operation response = ConnectionController.runMiddleware(treeObj,
				Operation.class,operation, "void postRemove_TO_");
		treeObj.setResponseOperation(response, true);
		treeObj.showMessages();
	}

	public static void preRemoveObject(ITreeObject treeObj) {
		Operation operation = new Operation();

		// GLOBAL
		Container global = new Container("GLOBAL");
		global.addField("ACTION", "REMOVE");
		global.add(FIELD_LANGID);
		global.addField("FUNCTION", treeObj.getDETAIL_FUNCTION());
		operation.add(global);
		
		// KEYLIST
		Container keyList = new Container("KEYLIST");
		// Only the single MDREQN value is sent as the key, read from the object's fields rather
		// than from getKeys().
		final String keyField = "MDREQN";
		keyList.addKey(keyField, treeObj.getFieldValue(keyField));
		operation.add(keyList);

		Operation response = ConnectionController.runMiddleware(treeObj,
				Operation.class,operation, "preRemoveObject_TO_");
		treeObj.setResponseOperation(response, true);
		treeObj.showMessages();
	}

	public static void postRemoveObject(ITreeObject treeObj) {

		Operation operation = new Operation();

		// GLOBAL
		Container global = new Container("GLOBAL");
		global.addField("FUNCTION", treeObj.getDETAIL_FUNCTION());
		global.addField("ACTION", "REMOVE");
		global.add(FIELD_LANGID);
		global.add(FIELD_REQUESTCODE_REMOVE);
		global.addField("THREAD", treeObj.getThread());
		operation.add(global);

		// KEYLIST
		Container keyList = new Container("KEYLIST");
		final String keyField = "MDREQN";
		keyList.add(treeObj.getKeys());
		operation.add(keyList);

		// SCREEN
		Container details = new Container("SCREEN");
		// Here MDREQN travels in the SCREEN container, while KEYLIST carries the full key set from
		// getKeys().
		details.addKey(keyField, treeObj.getFieldValue(keyField));
		operation.add(details);

		Operation response = ConnectionController.runMiddleware(treeObj,
				Operation.class,operation, "postRemoveObject_TO_");
		treeObj.setResponseOperation(response, true);
		treeObj.showMessages();
	}


	/**
	 * Model-level remove where the caller chooses the ACTION value; no THREAD or request code is
	 * sent, and the one-argument setResponseOperation of IModel is used instead of the tree-object
	 * form that passes true.
	 */
	public static void generalRemove(IModel model, String action) {
		Operation operation = new Operation();

		// GLOBAL
		Container global = new Container("GLOBAL");
		global.addField("ACTION", action);
		global.add(FIELD_LANGID);
		global.addField("FUNCTION", model.getDETAIL_FUNCTION());
		operation.add(global);

		// KEYLIST
		Container keyList = new Container("KEYLIST");
		keyList.add(model.getKeys());
		operation.add(keyList);

		Operation response = ConnectionController.runMiddleware(model, Operation.class,
				operation, "void generalRemove_MO_");
		model.setResponseOperation(response);
		model.showMessages();
	}
}
