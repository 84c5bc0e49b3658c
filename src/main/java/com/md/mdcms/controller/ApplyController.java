/*
 * Runs a two-step apply-attributes exchange with the middleware. The pre step sends the apply
 * function with the model's keys for that function and returns a new instance of the same class
 * holding the response. The post step reads GLOBAL and SCREEN from the model's stored response, so
 * that response must contain both, as the one held by the object from the pre step does. It then
 * adds REQUESTCODE CONFIRM, replaces the SCREEN grids with one SFL01 grid of every list entry,
 * sends the result and returns another new instance with the reply.
 */
package com.md.mdcms.controller;

import com.md.mdcms.MdConstants;
import com.md.mdcms.MdUtil;
import com.md.mdcms.model.Container;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.Grid;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.Operation;
import com.md.mdcms.model.Row;
import com.md.mdcms.model.Rows;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Class handles applying attributes to a list of objects.
 *
 */
public class ApplyController implements MdConstants {

    public static IModel preApplyAttributePipelineParameter(IModel modelObject)
        throws IllegalAccessException, InstantiationException {

        Operation operation = new Operation();
        Container cont = new Container("GLOBAL");
        cont.add(FIELD_LANGID);
        cont.addField("FUNCTION", modelObject.getAPPLY_FUNCTION());
        operation.add(cont);
        cont = new Container("KEYLIST");
        operation.add(cont);
        cont.setKeys(modelObject.getKeys(modelObject.getAPPLY_FUNCTION()));

        Operation inOperation = ConnectionController.runMiddleware(modelObject, Operation.class, operation,
                "void preApplyObject_MO_");

        // Instantiates the model's runtime class, which needs an accessible no-arg constructor;
        // the session id is copied onto it.
        IModel outModelObject = (IModel) modelObject.getClass().newInstance();

        outModelObject.setResponseOperation(inOperation);
        outModelObject.setSessionId(modelObject.getSessionId());

        return outModelObject;
    }

    public static IModel postApplyAttributePipelineParameter(IModel modelObject)
        throws IllegalAccessException, InstantiationException {

        Operation operation = new Operation();
        Container container = modelObject.getResponseOperation().getContainer("GLOBAL");
        // REQUESTCODE = CONFIRM
        container.addField("REQUESTCODE", "CONFIRM");
        operation.add(container);

        // SCREEN CONTAINER
        container = modelObject.getResponseOperation().getContainer("SCREEN");
        Grid grid = new Grid("SFL01");
        List<Grid> grids = new ArrayList<>();
        grids.add(grid);
        // Any grids the stored SCREEN container held are replaced by the single SFL01 grid.
        container.setGrids(grids);

        // Unlike postAdd, every list entry is sent regardless of SELECT, numbered from 1.
        int counter = 1;
        Rows rows = new Rows();
        for (IModel iModel : modelObject.getList()) {
            Collection<Field> fields = iModel.getFieldCollection();

            Row row = MdUtil.getFieldsAsRow1(fields, counter);
            rows.add(row);
            counter++;
        }

        grid.setRows(rows);
        operation.add(container);

        //
        // SEND TO MIDDLEWARE
        //
        Operation inOperation = ConnectionController.runMiddleware(modelObject, Operation.class, operation,
                "postApplyObject_MO_");

        // Only the reply is set on the returned instance; no session id is copied here.
        IModel returnModelObject = (IModel) modelObject.getClass().newInstance();
        returnModelObject.setResponseOperation(inOperation);

        return returnModelObject;
    }

}
