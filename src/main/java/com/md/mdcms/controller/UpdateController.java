/*
 * Wraps the two middleware calls of an update. preUpdateCall sends the model's update function and
 * keys to "void preUpdate_" and returns a new model of the same class that holds the response.
 * postUpdateCall sends that response's GLOBAL and SCREEN containers back with a CONFIRM request
 * code, the model's fields and its list rows. postUpdateCall reads from the response operation
 * that preUpdateCall stores, so it follows that call. Neither method catches exceptions.
 */
package com.md.mdcms.controller;

import com.md.mdcms.MdConstants;
import com.md.mdcms.MdUtil;
import com.md.mdcms.model.Container;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.Grid;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.Operation;
import com.md.mdcms.model.Rows;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class UpdateController implements MdConstants {
	
	public static IModel preUpdateCall(IModel workObject) throws IllegalAccessException, InstantiationException {
		
		Operation requestOperation = new Operation();
		
		Container container = new Container("GLOBAL");
		container.add(FIELD_LANGID);
		container.addField("FUNCTION", workObject.getUPDATE_FUNCTION());
		requestOperation.add(container);
		
		container = new Container("KEYLIST");
		requestOperation.add(container);
		
		container.setKeys(workObject.getKeys(workObject.getUPDATE_FUNCTION()));
		
		Operation responseOperation = ConnectionController.runMiddleware(workObject, Operation.class, requestOperation, "void preUpdate_");
		
		// The model class needs an accessible no-argument constructor; otherwise newInstance
		// throws to the caller.
		IModel responseModelObject = workObject.getClass().newInstance();
		responseModelObject.setResponseOperation(responseOperation);
		responseModelObject.setSessionId(workObject.getSessionId());
		
		return responseModelObject;
	}


	public static IModel postUpdateCall(IModel modelObject) throws IllegalAccessException, InstantiationException {
		
		Operation requestOperation = new Operation();
		Container container = modelObject.getResponseOperation().getContainer("GLOBAL");
		container.addField("REQUESTCODE", "CONFIRM");
		requestOperation.add(container);
		
		container = modelObject.getResponseOperation().getContainer("SCREEN");
		container.setFields(modelObject.getFieldList());
		
		Grid grid = new Grid("SFL01");
		List<Grid> grids = new ArrayList<Grid>();
		grids.add(grid);
		container.setGrids(grids);
		
		// Rows are numbered from 1 in list order, so a two-item list gives rows 1 and 2 in grid
		// SFL01.
		int counter = 1;
		Rows rows = new Rows();
		for (IModel iModel : modelObject.getList()) {
			Collection<Field> fields = iModel.getFieldCollection(); 
			rows.add(MdUtil.getFieldsAsRow1(fields, counter));
			counter++;
		}
		grid.setRows(rows);

		requestOperation.add(container);
		
		Operation responseOperation = ConnectionController.runMiddleware(modelObject, Operation.class, requestOperation, "postUpdate_");
	
		modelObject.setResponseOperation(responseOperation);
		
		return modelObject;
	}
}
