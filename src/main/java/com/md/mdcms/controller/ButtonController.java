/*
 * Passes a button press to the middleware: the pressed request code is placed temporarily in the
 * GLOBAL container of the model's response operation, that operation is sent, the reply's messages
 * are shown, and the earlier request code is put back.
 */
package com.md.mdcms.controller;

import com.md.mdcms.MdConstants;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.Operation;

/**
 * This implements the buttonPushed method.
 */
public class ButtonController implements MdConstants {

	public static void buttonPushed(String requestCode, IModel viewObject) {
		Operation inOperation = viewObject.getResponseOperation();
		// The earlier REQUESTCODE is kept so the shared response operation is left as it was found
		// once the call returns.
		String requestCodeSave = inOperation.getContainer("GLOBAL").getFieldValue("REQUESTCODE");
		inOperation.getContainer("GLOBAL").setRequestCode(requestCode);
		Operation outOperation =
			ConnectionController.runMiddleware(
				viewObject,
				Operation.class,
				inOperation,
				(new StringBuilder()).append("buttonPushed_").append(requestCode).append("_").toString());
		outOperation.showMessages();
		inOperation.getContainer("GLOBAL").setRequestCode(requestCodeSave);
	}
}
