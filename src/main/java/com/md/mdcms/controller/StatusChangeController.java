/*
 * Fetches the statuses available for a model and sends a status change, each as one middleware
 * request under the model's list or update function. Both methods store the reply as the model's
 * response. Any exception is logged and swallowed, leaving the earlier response in place.
 */
package com.md.mdcms.controller;

import com.md.mdcms.MdConstants;
import com.md.mdcms.MdLog;
import com.md.mdcms.model.Container;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.Operation;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class StatusChangeController implements MdConstants {
    protected static Logger LOG =
        LogManager.getLogger(StatusChangeController.class);

    public static void getStatuses(IModel modelObject) {
        Operation operation = new Operation();
        Container container = new Container("GLOBAL");
        try {
            String function = modelObject.getLIST_FUNCTION();
            container.setFunction(function);

            container.add(FIELD_LANGID);
            operation.add(container);

            container = new Container("KEYLIST");
            // Uses the model's default keys, whereas updateStatus asks for the keys of its update
            // function.
            container.add(modelObject.getKeys());
            operation.add(container);

            Operation outOperation =
                ConnectionController.runMiddleware(modelObject,
                                                   Operation.class,
                                                   operation,
                                                   "getStatusesForStatusChange");
            modelObject.setResponseOperation(outOperation);
        } catch (Exception e) {
            MdLog.logError(LOG, e);
        }
    }

    public static void updateStatus(IModel modelObject) {

        Operation operation = new Operation();
        Container container = new Container("GLOBAL");
        try {
            String function = modelObject.getUPDATE_FUNCTION();
            container.setFunction(function);

            container.add(FIELD_LANGID);
            // Only the update request carries the THREAD field; the status query does not.
            container.add(new Field("THREAD", modelObject.getThread()));
            operation.add(container);

            container = new Container("KEYLIST");
            container.add(modelObject.getKeys(function));
            operation.add(container);


            Operation outOperation =
                ConnectionController.runMiddleware(modelObject,
                                                   Operation.class,
                                                   operation,
                                                   "doStatusChange");

            // Callers read the result of the change from the model's response, since the method
            // returns nothing.
            modelObject.setResponseOperation(outOperation);

        } catch (Exception e) {
            MdLog.logError(LOG, e);
        }
    }

}
