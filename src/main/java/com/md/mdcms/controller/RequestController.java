/*
 * Base for request controllers that sends one model's detail request to the middleware and stores
 * the answer on the model.
 */
package com.md.mdcms.controller;

import com.md.mdcms.MdConstants;
import com.md.mdcms.model.Container;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.Operation;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public abstract class RequestController extends BaseController implements MdConstants {
	
    @SuppressWarnings("unused")
    private static Logger LOG = LogManager.getLogger(RequestController.class);
    

    public RequestController()
    {
        super();
    }


    /**
     * With a null request code it sends the model's keys in KEYLIST as a first read. With a code
     * it sends the screen fields in SCREEN, plus THREAD when the model has one. Example: code SAVE
     * gives the log description requestObject_A_MO_SAVE_. The response is stored on the model
     * before attachError runs.
     */
    protected void requestObject_A(final IModel currentObject, final String requestCode)
    {
        final Operation operation = new Operation();
        Container container = new Container("GLOBAL");
        container.add(FIELD_LANGID);
        container.addField("FUNCTION", currentObject.getDETAIL_FUNCTION());
        if (currentObject.getAction() != null) {
            container.addField("ACTION", currentObject.getAction());
        }
        if (requestCode != null) {
            container.addField("REQUESTCODE", requestCode);
        }
        if ((requestCode != null) && (currentObject.getThread() != null)) {
            container.addField("THREAD", currentObject.getThread());
        }
        operation.add(container);
        if (requestCode == null) {
            container = new Container("KEYLIST");
            container.setKeys(currentObject.getKeys());
            operation.add(container);
        } else {
            container = new Container("SCREEN");
            container.setFields(currentObject.getFieldList());
            operation.add(container);
        }
        String description = "requestObject_A_MO_";
        if (requestCode != null) {
            description = description + requestCode + "_";
        }
        final Operation outOperation = ConnectionController.runMiddleware(currentObject, Operation.class, operation, description);
        currentObject.setResponseOperation(outOperation);
        currentObject.attachError();
    }
}
