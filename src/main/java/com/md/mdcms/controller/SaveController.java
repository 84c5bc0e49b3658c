/*
 * Sends a save request for a detail model to the middleware. The model's current response supplies
 * the GLOBAL container, with REQUESTCODE set to SAVE, and the model's field list fills a new
 * SCREEN container.
 */
package com.md.mdcms.controller;

import com.md.mdcms.MdConstants;
import com.md.mdcms.model.Container;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.Operation;

public class SaveController implements MdConstants {
    public SaveController() {
    }

    /**
     * Requires the model to already hold a response whose GLOBAL container has a REQUESTCODE
     * field. The middleware reply is returned as is and is not stored on the model.
     */
    public static Operation save(IModel detailObject) {
        Operation saveOperation = new Operation();
        Container globalContainer =
            detailObject.getResponseOperation().getContainer("GLOBAL");
        //Setting request code in Global Container           
        globalContainer.getField("REQUESTCODE").setValue("SAVE");
        saveOperation.add(globalContainer);
        //Setting DetailObject Fields on the screen container
        Container screenContainer = new Container("SCREEN");
        screenContainer.setFields(detailObject.getFieldList());
        saveOperation.add(screenContainer);
        Operation inOperation =
            ConnectionController.runMiddleware(detailObject,
                                               Operation.class,
                                               saveOperation,
                                               "void save_OP");
        return inOperation;
    }
}
