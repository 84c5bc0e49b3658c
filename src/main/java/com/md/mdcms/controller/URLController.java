/*
 * Looks up a URL for one field of a model through a single "urlGet" middleware call. It sends the
 * field name and its current value along with the model's keys for the URL list function, and
 * returns the URL field of the reply's SCREEN container.
 */
package com.md.mdcms.controller;

import com.md.mdcms.MdConstants;
import com.md.mdcms.MdLog;
import com.md.mdcms.model.Container;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.Operation;
import com.md.mdcms.model.Url;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class URLController implements MdConstants {

	protected static Logger LOG = LogManager.getLogger(URLController.class);

	public static String getUrl(String fieldName, IModel modelObject) {
		
		String value = modelObject.getFieldValue(fieldName);
		// A null or whitespace-only value returns null without a call.
		if (value != null && !value.trim().equals("")) {
			
			Operation operation = new Operation();
			
			// create global object
			Container container = new Container("GLOBAL");
			
			try {
				String function = Url.LIST_FUNCTION;
				container.setFunction(function);
				container.add(FIELD_LANGID);
				operation.add(container);

				container = new Container("KEYLIST");
				container.add(modelObject.getKeys(modelObject, function));
				container.setKeyValue("FIELD", fieldName);
				container.setKeyValue("VALUE", modelObject.getFieldValue(fieldName));
				operation.add(container);

				Operation outOperation = ConnectionController.runMiddleware(modelObject, Operation.class, operation, "urlGet");

				return outOperation.getContainer("SCREEN").getFieldValue("URL");
				
			} catch (Exception e) {
				// Any exception, including one from a reply without SCREEN, is logged and null is
				// returned.
				MdLog.logError(LOG, e);
			}
		}
		
		return null;
	}

	

}
