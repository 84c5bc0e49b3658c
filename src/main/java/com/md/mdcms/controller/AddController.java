/*
 * Builds add requests for records, sends them through ConnectionController.runMiddleware and loads
 * the reply into a model or tree object. Each method assembles a GLOBAL container (function,
 * action, language, and for some a request code and thread), a KEYLIST container of keys taken
 * from a source object, and for the post-methods a SCREEN container with field values or grid
 * rows. The pre-methods create a fresh instance of the given class by reflection and fill it from
 * the response. The post-methods write the response back onto the object passed in, except
 * addProject, which returns a new Project. The overloads differ mainly in where the function,
 * action, request code and keys come from.
 */
package com.md.mdcms.controller;

import com.md.mdcms.MdConstants;
import com.md.mdcms.MdLog;
import com.md.mdcms.MdStore;
import com.md.mdcms.MdUtil;
import com.md.mdcms.model.Container;
import com.md.mdcms.model.DescriptionModel;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.Grid;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.ITreeObject;
import com.md.mdcms.model.Key;
import com.md.mdcms.model.MdObject;
import com.md.mdcms.model.MdObjectImpl;
import com.md.mdcms.model.Operation;
import com.md.mdcms.model.Project;
import com.md.mdcms.model.Row;
import com.md.mdcms.model.Rows;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Implementing MdConstants lets the methods use FIELD_LANGID and FIELD_REQUESTCODE_SAVE
 * unqualified.
 */
public class AddController implements MdConstants {

    /**
     * Confirms adding the selected list entries under the list's add function, with request code
     * CONFIRM; the middleware response is not kept.
     */
    public static void postAdd(IModel listObject, ITreeObject treeObject) {
        Operation operation = new Operation();

        //
        // GLOBAL CONTAINER
        //
        Container container = new Container("GLOBAL");
        // LANGID
        container.add(FIELD_LANGID);
        // FUNCTION
        container.addField("FUNCTION", listObject.getADD_FUNCTION());
        // THREAD
        container.addField("THREAD", listObject.getThread());
        // REQUESTCODE
        container.addField("REQUESTCODE", "CONFIRM");
        operation.add(container);

        //
        // KEYLIST CONTAINER
        //
        container = new Container("KEYLIST");
        // The keys come from the tree object, not from the list.
        container.add(treeObject.getKeys());
        operation.add(container);

        //
        // SCREEN CONTAINER
        //
        String keygrd = MdStore.getKEYGRDFor(listObject.getADD_FUNCTION());
        container = new Container("SCREEN");
        Grid grid = new Grid(keygrd);

        // The counter advances only for rows that are sent, so row numbers stay consecutive: with
        // three entries of which the first and third are selected, they go out as rows 1 and 2. If
        // nothing is selected, the grid is sent with empty rows.
        int counter = 1;
        Rows rows = new Rows();
        for (IModel po : listObject.getList()) {
            Collection<Field> fields = po.getFieldCollection();

            // only rows with the SELECT field set are sent
            if (po.isFieldValue("SELECT")) {
                Row row = MdUtil.getFieldsAsRow1(fields, counter);
                rows.add(row);
                counter++;
            }
        }
        grid.setRows(rows);
        container.add(grid);
        operation.add(container);

        // Send to middleware
        ConnectionController.runMiddleware(treeObject, Operation.class, operation,
                "void postAdd " + listObject.getClass().getSimpleName() + "_TO_");

    }

    /**
     * Passes a null request code, so ACTION is sent as ADD.
     */
    public static IModel preAdd(IModel modelObject, Class<?> objectClass)
            throws InstantiationException, IllegalAccessException {
        return preAddNew2(modelObject, objectClass, null);
    }

    /**
     * objectClass needs an accessible no-arg constructor and must yield an IModel, otherwise the
     * reflection exceptions or a ClassCastException reach the caller. The new instance supplies
     * the detail function and builds the keys from modelObject. The request goes out on
     * modelObject. The response and modelObject's session id are then stored on the new instance,
     * which is returned.
     */
    public static IModel preAddNew2(IModel modelObject, Class<?> objectClass, String specialRequestCode)
            throws InstantiationException, IllegalAccessException {
        IModel po = (IModel) objectClass.newInstance();

        String function = po.getDETAIL_FUNCTION();
        Operation operation = new Operation();

        //
        // GLOBAL CONTAINER
        //
        Container container = new Container("GLOBAL");
        // FUNCTION
        container.addField("FUNCTION", function);
        // ACTION
        if (specialRequestCode != null) {
            // A non-null specialRequestCode is sent as the ACTION value in place of ADD.
            container.addField("ACTION", specialRequestCode);
        } else {
            container.addField("ACTION", "ADD");
        }
        // FIELD_LANGID
        container.add(FIELD_LANGID);
        operation.add(container);
        //
        // KEYLIST CONTAINER
        //
        container = new Container("KEYLIST");
        // The new instance computes the keys from the source model for the detail function.
        container.add(po.getKeys(modelObject, function));
        operation.add(container);
        //
        // SEND TO MIDDLEWARE
        //
        Operation inOperation = ConnectionController.runMiddleware(modelObject, Operation.class, operation,
                "MO preAdd_MO_");

        po.setResponseOperation(inOperation);
        po.setSessionId(modelObject.getSessionId());
        po.showMessages();
        return po;
    }

    /**
     * Reflection failures are logged and swallowed, so null is returned when the class cannot be
     * instantiated; a ClassCastException is not caught.
     */
    public static ITreeObject preAddNew(ITreeObject treeObject, Class<?> objectClass) {
        ITreeObject po = null;
        try {
            po = (ITreeObject) objectClass.newInstance();

            Operation operation = new Operation();

            //
            // GLOBAL CONTAINER
            //
            Container container = new Container("GLOBAL");
            // FUNCTION
            String function = po.getADD_FUNCTION();
            // Falls back to the detail function when the new object defines no add function.
            if (function == null) {
                function = po.getDETAIL_FUNCTION();
            }
            container.addField("FUNCTION", function);
            // ACTION
            container.addField("ACTION", "ADD");
            // FIELD_LANGID
            container.add(FIELD_LANGID);
            operation.add(container);

            //
            // KEYLIST CONTAINER
            //
            container = new Container("KEYLIST");
            // When the new object is an MdObject, the keys are requested from the source for
            // "C.OBJ.DET"; other types use the source's default keys.
            if (po instanceof MdObject) {
                container.add(treeObject.getKeys("C.OBJ.DET"));
            } else {
                container.add(treeObject.getKeys());
            }
            operation.add(container);
            //
            // SEND TO MIDDLEWARE
            //
            Operation inOperation = ConnectionController.runMiddleware(treeObject, Operation.class, operation,
                    "TO preAdd_PR_TO_");

            // The session id is copied before the response is applied and messages are shown.
            po.setSessionId(treeObject.getSessionId());

            po.setResponseOperation(inOperation, true);
            po.showMessages();
        } catch (InstantiationException e) {
            MdLog.logError(e);
        } catch (IllegalAccessException e) {
            MdLog.logError(e);
        }
        return po;
    }

    /**
     * Does the same as the ITreeObject overload but takes its keys and session from an IModel, and
     * sends no ACTION field in GLOBAL.
     */
    public static ITreeObject preAddNew(IModel modelObject, Class<?> objectClass) {
        ITreeObject po = null;
        try {
            po = (ITreeObject) objectClass.newInstance();

            Operation operation = new Operation();

            //
            // GLOBAL CONTAINER
            //
            Container container = new Container("GLOBAL");
            // FUNCTION
            String function = po.getADD_FUNCTION();
            if (function == null) {
                function = po.getDETAIL_FUNCTION();
            }
            container.addField("FUNCTION", function);
            // FIELD_LANGID
            container.add(FIELD_LANGID);
            operation.add(container);

            //
            // KEYLIST CONTAINER
            //
            container = new Container("KEYLIST");
            if (po instanceof MdObject) {
                container.add(modelObject.getKeys("C.OBJ.DET"));
            } else {
                container.add(modelObject.getKeys());
            }
            operation.add(container);
            //
            // SEND TO MIDDLEWARE
            //
            Operation inOperation = ConnectionController.runMiddleware(modelObject, Operation.class, operation,
                    "TO preAdd_PR_TO_");

            po.setSessionId(modelObject.getSessionId());

            po.setResponseOperation(inOperation, true);
            po.showMessages();
        } catch (InstantiationException e) {
            MdLog.logError(e);
        } catch (IllegalAccessException e) {
            MdLog.logError(e);
        }
        return po;
    }

    /**
     * Saves a new child object. GLOBAL carries the add function (falling back to the detail
     * function), ACTION ADD, the language, the save request code and the thread. The keys and
     * screen fields come from the child itself, and the response is written back onto it before
     * errors are attached.
     */
    public static void postAddNew(ITreeObject childObject) {
        //operation
        Operation operation = new Operation();

        //
        // GLOBAL CONTAINER
        //
        Container container = new Container("GLOBAL");
        // FUNCTION
        String function = childObject.getADD_FUNCTION();
        if (function == null) {
            function = childObject.getDETAIL_FUNCTION();
        }
        container.addField("FUNCTION", function);
        // ACTION
        container.addField("ACTION", "ADD");
        // FIELD_LANGID
        container.add(FIELD_LANGID);

        // REQUESTCODE
        container.add(FIELD_REQUESTCODE_SAVE);

        // THREAD
        container.addField("THREAD", childObject.getThread());
        operation.add(container);
        //
        // KEYLIST CONTAINER
        //
        container = new Container("KEYLIST");
        container.add(childObject.getKeys());
        operation.add(container);
        //
        // SCREEN CONTAINER
        //
        container = new Container("SCREEN");
        // SCREEN carries the object's current field list as the values to save.
        container.setFields(childObject.getFieldList());
        operation.add(container);

        //
        // SEND TO MIDDLEWARE
        //
        Operation inOperation = ConnectionController.runMiddleware(childObject, Operation.class, operation,
                "postAddNew_CO");

        childObject.setResponseOperation(inOperation, true);
        childObject.attachError();
    }

    /**
     * Passes a null action, so ACTION is sent as ADD and the label becomes "void post_MO_".
     */
    public static void postAddNew2(IModel modelObject) {
        postAddNew4(modelObject, null);
    }

    /**
     * Always uses the detail function. A non-null specialActionCode replaces ADD and is also
     * inserted into the label passed to runMiddleware: "COPY" gives "void postCOPY_MO_".
     */
    public static void postAddNew4(IModel modelObject, String specialActionCode) {
        //operation
        Operation operation = new Operation();

        //
        // GLOBAL CONTAINER
        //
        Container container = new Container("GLOBAL");
        // FUNCTION
        container.addField("FUNCTION", modelObject.getDETAIL_FUNCTION());
        // ACTION
        if (specialActionCode != null) {
            container.addField("ACTION", specialActionCode);
        } else {
            container.addField("ACTION", "ADD");
        }
        // FIELD_LANGID
        container.add(FIELD_LANGID);

        // REQUESTCODE
        container.add(FIELD_REQUESTCODE_SAVE);

        // THREAD
        container.addField("THREAD", modelObject.getThread());
        operation.add(container);

        //
        // KEYLIST CONTAINER
        //
        container = new Container("KEYLIST");
        container.add(modelObject.getKeys());
        operation.add(container);
        //
        // SCREEN CONTAINER
        //
        container = new Container("SCREEN");
        container.setFields(modelObject.getFieldList());
        operation.add(container);

        //
        // SEND TO MIDDLEWARE
        //
        Operation inOperation = ConnectionController.runMiddleware(modelObject, Operation.class, operation,
                "void post" + ((specialActionCode == null) ? "" : specialActionCode) + "_MO_");
        modelObject.setResponseOperation(inOperation);
        modelObject.attachError();
    }

    /**
     * Like postAddNew4, except that REQUESTCODE is the caller's value instead of
     * FIELD_REQUESTCODE_SAVE; a null specialRequestCode is passed to addField unchanged.
     */
    public static void postAddNew5(IModel modelObject, String specialActionCode, String specialRequestCode) {
        //operation
        Operation operation = new Operation();

        //
        // GLOBAL CONTAINER
        //
        Container container = new Container("GLOBAL");
        // FUNCTION
        container.addField("FUNCTION", modelObject.getDETAIL_FUNCTION());
        // ACTION
        if (specialActionCode != null) {
            container.addField("ACTION", specialActionCode);
        } else {
            container.addField("ACTION", "ADD");
        }
        // FIELD_LANGID
        container.add(FIELD_LANGID);

        // REQUESTCODE
        container.addField("REQUESTCODE", specialRequestCode);

        // THREAD
        container.addField("THREAD", modelObject.getThread());
        operation.add(container);
        //
        // KEYLIST CONTAINER
        //
        container = new Container("KEYLIST");
        container.add(modelObject.getKeys());
        operation.add(container);
        //
        // SCREEN CONTAINER
        //
        container = new Container("SCREEN");
        container.setFields(modelObject.getFieldList());
        operation.add(container);

        //
        // SEND TO MIDDLEWARE
        //
        Operation inOperation = ConnectionController.runMiddleware(modelObject, Operation.class, operation,
                "void post" + ((specialActionCode == null) ? "" : specialActionCode) + "_MO_");
        modelObject.setResponseOperation(inOperation);
        modelObject.attachError();
    }

    /**
     * Saves a tree object under its detail function, with its custom fields added as an SFLFLD
     * grid. If the reply's SCREEN container holds a non-empty SETPROJ value, the object's
     * description text is stored through TextboxController; in that case treeObject must be a
     * DescriptionModel or the cast fails.
     */
    public static void postAddNew3(ITreeObject treeObject, boolean isRichTextEditor) {
        //operation
        Operation operation = new Operation();

        //
        // GLOBAL CONTAINER
        //
        Container container = new Container("GLOBAL");
        // FUNCTION
        container.addField("FUNCTION", treeObject.getDETAIL_FUNCTION());
        // ACTION
        container.addField("ACTION", "ADD");
        // FIELD_LANGID
        container.add(FIELD_LANGID);

        // REQUESTCODE
        container.add(FIELD_REQUESTCODE_SAVE);

        // THREAD
        container.addField("THREAD", treeObject.getThread());
        operation.add(container);

        //
        // KEYLIST CONTAINER
        //
        container = new Container("KEYLIST");
        container.add(treeObject.getKeys());
        operation.add(container);
        //
        // SCREEN CONTAINER
        //
        container = new Container("SCREEN");
        container.setFields(treeObject.getFieldList());

        // CUSTOM FIELDS
        List<Row> rows = treeObject.getCustomFieldsAsRows();

        // The grid is added only when there are custom rows; a null or empty list leaves SCREEN
        // with plain fields.
        if (rows != null && !rows.isEmpty()) {
            Grid grid = new Grid();
            grid.setId("SFLFLD");
            grid.getRows().setRows(rows);
            container.add(grid);
        }

        operation.add(container);

        //
        // SEND TO MIDDLEWARE
        //
        Operation inOperation = ConnectionController.runMiddleware(treeObject, Operation.class, operation,
                "postAddNew3_CO");

        Container screenContainer = inOperation.getContainer("SCREEN");
        if (screenContainer != null) {
            String value = screenContainer.getFieldValue("SETPROJ");
            // The text is stored only when SETPROJ came back non-empty. The flag picks which text
            // line is sent, trimmed, together with the reply's SCREEN container.
            if (value != null && !value.equals("")) {

                // setting setproj to the text description as well;
                if (isRichTextEditor) {
                    TextboxController.setText(
                            ((DescriptionModel)treeObject).getTextRtline().trim(),
                            treeObject.getSessionId(), screenContainer, isRichTextEditor);
                } else {
                    TextboxController.setText(
                            ((DescriptionModel)treeObject).getTextMdline().trim(),
                            treeObject.getSessionId(), screenContainer, isRichTextEditor);
                }
            }
        }

        // The response is applied to the object after the text has been stored.
        treeObject.setResponseOperation(inOperation, true);
        treeObject.attachError();
    }

    /**
     * Asks for a new project under the add-project function. With a null requestCode, only the
     * function, language and possibly the MDREQN key are sent. With a request code, REQUESTCODE
     * and all of treeObject's fields go out too, plus THREAD when one exists. A new Project
     * carrying the session and response is returned.
     */
    public static Project addProject(IModel treeObject, String requestCode) {
        Project object = new Project();

        Operation operation = new Operation();

        //
        // GLOBAL CONTAINER
        //
        Container container = new Container("GLOBAL");
        // FUNCTION
        container.addField("FUNCTION", MdObjectImpl.getAddProjectFunction());

        // THREAD
        if (requestCode != null && treeObject.getThread() != null) {
            container.addField("THREAD", treeObject.getThread());
        }
        // FIELD_LANGID
        container.add(FIELD_LANGID);
        // REQUESTCODE
        if (requestCode != null) {
            container.addField("REQUESTCODE", requestCode);
        }
        operation.add(container);

        //
        // KEYLIST CONTAINER
        //
        // Only MDREQN is sent as key
        String key = treeObject.getFieldValue("MDREQN");
        // The KEYLIST container is left out entirely when MDREQN is null or empty.
        if (key != null && !key.equals("")) {
            container = new Container("KEYLIST");
            List<Key> keys = new ArrayList<>();
            keys.add(new Key("MDREQN", key));
            container.add(keys);
            operation.add(container);
        }

        //
        // SCREEN CONTAINER
        //
        if (requestCode != null) {
            container = new Container("SCREEN");
            // The fields are appended to the new container's own list rather than set with
            // setFields as elsewhere.
            container.getFields().addAll(treeObject.getFieldList());
            operation.add(container);
        }

        //
        // SEND TO MIDDLEWARE
        //
        Operation inOperation = ConnectionController.runMiddleware(treeObject, Operation.class, operation,
                "VO addProject_TO_");

        object.setSessionId(treeObject.getSessionId());
        object.setResponseOperation(inOperation, true);
        object.attachError();

        return object;
    }

    /**
     * Sends the given action under the detail function with the model's keys and no screen data; a
     * null action is passed to addField unchanged. The response is stored on the model and its
     * messages are shown.
     */
    public static void generalAdd(IModel modelObject, String action) {
        Operation operation = new Operation();

        //
        // GLOBAL CONTAINER
        //
        Container container = new Container("GLOBAL");
        // FIELD_ACTION
        container.addField("ACTION", action);
        // FIELD_LANGID
        container.add(FIELD_LANGID);
        // FUNCTION
        container.addField("FUNCTION", modelObject.getDETAIL_FUNCTION());
        operation.add(container);

        //
        // KEYLIST CONTAINER
        //
        container = new Container("KEYLIST");
        container.add(modelObject.getKeys());
        operation.add(container);

        //
        // SEND TO MIDDLEWARE
        //
        Operation inOperation = ConnectionController.runMiddleware(modelObject, Operation.class, operation,
                "void generalAdd_MO_");
        modelObject.setResponseOperation(inOperation);
        modelObject.showMessages();

    }
}
