/*
 * Declares a model for one function code that serves both list and detail, with all name lists
 * read from MdStore under that code. When a response operation is set, the superclass handles it
 * first, and then the rows of any SCREEN container are loaded into this object through
 * ListDataController.
 */
package com.md.mdcms.model;

import com.md.mdcms.MdConstants;
import com.md.mdcms.MdStore;
import com.md.mdcms.controller.ListDataController;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ProjectWebhook extends Model implements MdConstants {

    private static final long serialVersionUID = 1L;
    private static Logger LOG = LogManager.getLogger(ProjectWebhook.class);

    public static final String LIST_FUNCTION = "C.GTWH.LST";
    /**
     * Same value as LIST_FUNCTION, and the lists below are read with LIST_FUNCTION.
     */
    public static final String DETAIL_FUNCTION = "C.GTWH.LST";

    public static List<String> MODEL_PROPERTY = MdStore
            .getFunctionDetail(LIST_FUNCTION)
            .getModel_properties();

    public static List<String> KEY_PROPERTY = MdStore
            .getFunctionDetail(LIST_FUNCTION)
            .getModel_keys();

    public static List<String> KEY_NEW_PROPERTY = MdStore
            .getFunctionDetail(LIST_FUNCTION)
            .getModel_keys();

    /**
     * Shown properties are the key names.
     */
    public static List<String> SHOW_PROPERTY = MdStore
            .getFunctionDetail(LIST_FUNCTION)
            .getModel_keys();

    @Override
    public void setResponseOperation(Operation responseOperation) {
        // Runs before the null check, so the superclass receives the operation even when it is
        // null.
        super.setResponseOperation(responseOperation);
        if (responseOperation != null) {
            // When there is no SCREEN container, the list step is skipped and the object keeps
            // only what the superclass set.
            if (responseOperation.getContainer("SCREEN") != null) {
                Container screenContainer = responseOperation.getContainer("SCREEN");
                // Passes this object as the target for the SCREEN rows, with both remaining
                // arguments null.
                ListDataController.setListInObject(this, screenContainer, null, null);
            }
        }
    }
}
