/*
 * Tells the middleware that a screen section was expanded or collapsed. setExpandState sends one
 * GLOBAL container with ACTION HEADER, the expand model's screen and FUNCTION *EXPAND or
 * *COLLAPSE, and runs it under the matching _expand_section or _collapse_section name. Nothing is
 * sent when the tree object has no screen, and the response is not used.
 */
package com.md.mdcms.controller;

import com.md.mdcms.model.Container;
import com.md.mdcms.model.ExpandModel;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.Operation;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/** This class directly runs middleware functions.
 */
public class FilterController extends DataController {
    public static Logger LOG      = LogManager.getLogger(FilterController.class);

    public static void setExpandState(IModel treeObject, boolean expand) {
        ExpandModel expandModel = treeObject.getExpandModel();
        String screen = treeObject.getScreen();
        // The null check is on the tree object's screen, but the SCREEN field sent below comes
        // from the expand model.
        if (screen != null) {
            Operation outOperation = new Operation();
            Container container = new Container("GLOBAL");
            container.addField("ACTION", "Header".toUpperCase());
            container.addField("SCREEN", expandModel.getScreen());
            if (expand) {
                container.addField("FUNCTION", "*EXPAND");
            } else {
                container.addField("FUNCTION", "*COLLAPSE");
            }
            outOperation.add(container);
            ConnectionController.runMiddleware(treeObject,
                Operation.class, outOperation, expand ? "_expand_section" : "_collapse_section");
        }
    }

}
