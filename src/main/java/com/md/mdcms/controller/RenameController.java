/*
 * Runs two-step rename requests against the middleware for tree objects and for models. A pre call
 * sends the current keys with ACTION RENAME and returns a new instance of the caller's class
 * carrying the response, leaving the passed object unchanged. The post call then sends both the
 * current and new keys, the screen fields, a request code and the thread, and applies the response
 * to the object it is given. After a successful tree-object rename, postRename refreshes the
 * object's project field or request codes.
 */
package com.md.mdcms.controller;

import com.md.mdcms.MdConstants;
import com.md.mdcms.MdLog;
import com.md.mdcms.model.Container;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.ITreeObject;
import com.md.mdcms.model.Operation;
import com.md.mdcms.model.Project;

public class RenameController implements MdConstants {

	public static ITreeObject preRename(ITreeObject treeObj) throws InstantiationException,
			IllegalAccessException {

		Operation operation = new Operation();

		// GLOBAL
		Container global = new Container("GLOBAL");
		global.addField("FUNCTION", treeObj.getRENAME_FUNCTION());
		global.addField("ACTION", "RENAME");
		global.add(FIELD_LANGID);
		operation.add(global);
		
		// KEYLIST
		Container keyList = new Container("KEYLIST");
		keyList.add(treeObj.getKeys());
		operation.add(keyList);

		Operation response = ConnectionController.runMiddleware(treeObj,
				Operation.class, operation, "TO preRename_TO_");
		// Class.newInstance needs an accessible no-argument constructor on the runtime class;
		// failures surface as the declared InstantiationException or IllegalAccessException, after
		// the middleware call has already run.
		ITreeObject to = treeObj.getClass().newInstance();
		// The fresh object starts empty, so the session id is copied over; messages are not shown
		// here, unlike in the model overload.
		to.setSessionId(treeObj.getSessionId());
		to.setResponseOperation(response, true);
		return to;
	}

	public static void postRename(ITreeObject treeObj) {
		Operation operation = new Operation();

		// GLOBAL
		Container global = new Container("GLOBAL");
		global.addField("FUNCTION", treeObj.getRENAME_FUNCTION());
		global.addField("ACTION", "RENAME");
		global.add(FIELD_LANGID);
		global.add(FIELD_REQUESTCODE_CONFIRM);
		global.addField("THREAD", treeObj.getThread());
		operation.add(global);

		// KEYLIST
		Container keyList = new Container("KEYLIST");
		keyList.add(treeObj.getKeys());
		// Old keys and new keys go into one KEYLIST, old keys first.
		keyList.add(treeObj.getNewKeys());
		operation.add(keyList);

		// SCREEN
		Container details = new Container("SCREEN");
		details.setFields(treeObj.getFieldList());
		operation.add(details);

		Operation response = ConnectionController.runMiddleware(treeObj,
				Operation.class, operation, "void postRename_TO_");
		treeObj.setResponseOperation(response, true);

		// The refresh runs only when the response is judged ok; either way attachError is called
		// afterwards.
		if (treeObj.isOk()) {

			try {
				if (treeObj instanceof Project) {
					// For a Project, the NEWPRJ value is copied into MDPROJ instead of reloading a
					// list.
					treeObj.setFieldValue("MDPROJ",
							treeObj.getFieldValue("NEWPRJ"));
				} else {
					IModel basicList = ListDataController
							.loadBasicListCopyToRemember(treeObj,
									treeObj.getClass());
					treeObj.setRequestCodes(basicList.getRequestCodes());
				}

			} catch (Exception e) {
				MdLog.logError("postRename(ITreeObject), listModel for requestCodes for "
						+ treeObj.getClass(), e);
			}
		}
		treeObj.attachError();
	}

	
	
	public static IModel preRename(IModel model) throws InstantiationException,
			IllegalAccessException {

		Operation operation = new Operation();

		// GLOBAL
		Container global = new Container("GLOBAL");
		global.addField("FUNCTION", model.getDETAIL_FUNCTION());
		global.addField("ACTION", "RENAME");
		global.add(FIELD_LANGID);
		operation.add(global);
		
		// KEYLIST
		Container keyList = new Container("KEYLIST");
		keyList.add(model.getKeys());
		operation.add(keyList);

		Operation response = ConnectionController.runMiddleware(model,
				Operation.class, operation, "MO preRename_MO_");
		IModel to = model.getClass().newInstance();
		to.setSessionId(model.getSessionId());
		to.setResponseOperation(response);
		to.showMessages();
		return to;
	}
	
	public static void postRename(IModel model) {
		postRename(model, null);
	}

	public static void postRename(IModel model, String requestCode) {
		Operation operation = new Operation();

		// GLOBAL
		Container global = new Container("GLOBAL");
		global.addField("FUNCTION", model.getDETAIL_FUNCTION());
		global.addField("ACTION", "RENAME");
		global.add(FIELD_LANGID);
		// A null request code, as passed by the one-argument overload, falls back to the
		// FIELD_REQUESTCODE_SAVE constant.
		if (requestCode != null) {
			global.addField("REQUESTCODE", requestCode);
		} else {
			global.add(FIELD_REQUESTCODE_SAVE);
		}
		global.addField("THREAD", model.getThread());
		operation.add(global);

		// KEYLIST
		Container keyList = new Container("KEYLIST");
		keyList.add(model.getKeys());
		keyList.add(model.getNewKeys());
		operation.add(keyList);

		// SCREEN
		Container details = new Container("SCREEN");
		details.setFields(model.getFieldList());
		operation.add(details);

		Operation response = ConnectionController.runMiddleware(model,
				Operation.class, operation, "void postRename_MO_");
		model.setResponseOperation(response);
		model.attachError();
	}

}
