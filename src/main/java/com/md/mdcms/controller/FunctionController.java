/*
 * Builds middleware requests that list functions and fetch one function's detail for a session.
 * Each request has a GLOBAL container holding the language field and a FUNCTION code, A.FUN.LST or
 * A.FUN.DET, and the detail request adds a KEYLIST container with the MDFUN key. A DummyObject
 * wraps the session id so ConnectionController.runMiddleware can run the call, and the response
 * Operation is returned as received.
 */
package com.md.mdcms.controller;

import com.md.mdcms.MdConstants;
import com.md.mdcms.model.Container;
import com.md.mdcms.model.DummyObject;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.Key;
import com.md.mdcms.model.Operation;

public class FunctionController implements MdConstants {

	public static Operation getFunctions(Integer sessionId) {

		Container container = new Container();
		container.setType("GLOBAL");
		container.getFields().add(FIELD_LANGID);
        container.getFields().add(new Field("FUNCTION", "A.FUN.LST"));
        Operation outOperation = new Operation();
		outOperation.getContainers().add(container);
		Operation inOperation = ConnectionController.runMiddleware(new DummyObject(sessionId), Operation.class,
				outOperation, "A.FUN.LST_");
		return inOperation;
	}
	
	public static Operation getFunctionDetail(Integer sessionId, String mdfun) {
		
		Operation outOperation = new Operation();
		Container globalContainer = new Container();
		globalContainer.setType("GLOBAL");
		globalContainer.getFields().add(FIELD_LANGID);
		globalContainer.getFields().add(new Field("FUNCTION", "A.FUN.DET"));
		outOperation.getContainers().add(globalContainer);
		
		Container keyContainer = new Container();
		keyContainer.setType("KEYLIST");
		keyContainer.getKeys().add(new Key("MDFUN", mdfun));
		outOperation.getContainers().add(keyContainer);
		
		// The last argument is built from the function code, so for mdfun "ABC" it is "ABC_".
		Operation inOperation = ConnectionController.runMiddleware(new DummyObject(sessionId), Operation.class,
				outOperation, mdfun + "_");
		return inOperation;
	}

}
