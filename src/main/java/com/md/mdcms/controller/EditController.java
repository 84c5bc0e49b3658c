/*
 * Sends a model's edited screen fields to the middleware under a given request code, reusing the
 * GLOBAL and SCREEN containers of the current operation. SVN repositories must first pass a
 * connection test; if it fails, nothing is sent and null is returned.
 */
package com.md.mdcms.controller;

import com.md.mdcms.MdConstants;
import com.md.mdcms.exception.UserException;
import com.md.mdcms.model.Container;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.MdSVNRepository;
import com.md.mdcms.model.Operation;

import java.util.List;

public class EditController implements MdConstants {
	
	public static Operation save(IModel modelObject,
			Operation currentOperation, String requestCode) {

		Operation requestOperation = new Operation();
		
		// A null operation falls back to the model's last response; its GLOBAL container is
		// changed in place, so the new request code and thread stay on that operation.
		if (currentOperation == null)
		currentOperation = modelObject.getResponseOperation();
		
		Container globalContainer = currentOperation.getContainer("GLOBAL");

		globalContainer.getField("REQUESTCODE").setValue(requestCode);
		globalContainer.setFieldValue("THREAD", modelObject.getThread());
		requestOperation.add(globalContainer);

		Container screenContainer = currentOperation.getContainer("SCREEN");

		List<Field> fields = modelObject.getFieldList();
		// Fields are copied into SCREEN before the check, so even a failed check leaves that
		// container updated.
		screenContainer.setFields(fields);

		if (prePlausiOk(modelObject)) {
			requestOperation.add(screenContainer);

			Operation responseOperation = ConnectionController
					.runMiddleware(modelObject, Operation.class,
							requestOperation, "void " + requestCode + "_OP");
			return responseOperation;
		}
		
		return null;
	}
	
	/**
	 * SVN repositories must pass a connection test before saving; other models always pass.
	 */
	private static boolean prePlausiOk(IModel modelObject) {
		if (modelObject instanceof MdSVNRepository) {
			MdSVNRepository mdSvnRep = (MdSVNRepository) modelObject;
			try {
				// A failed test and a thrown UserException both block the save.
				if (!mdSvnRep.testConnection(1))
					return false;
			} catch (UserException e) {
				return false;
			}
		}
		return true;
	}
	
}
