/*
 * Sends one batch of selected objects to the model's detail function, either to assign them to a
 * project or to remove them from one. Both methods build the same GLOBAL and KEYLIST containers
 * and add a grid of at most keymax rows starting at startIndex. Each wraps the middleware reply in
 * a new ProjectAssign or ProjectRemove. Covering a whole selection takes repeated calls, with
 * startIndex moved on by keymax each time.
 */
package com.md.mdcms.controller;

import com.md.mdcms.MdConstants;
import com.md.mdcms.MdStore;
import com.md.mdcms.exception.UserException;
import com.md.mdcms.model.Container;
import com.md.mdcms.model.Grid;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.Item;
import com.md.mdcms.model.Operation;
import com.md.mdcms.model.ProjectAssign;
import com.md.mdcms.model.ProjectRemove;
import com.md.mdcms.model.Row;
import com.md.mdcms.model.Rows;

import java.util.List;

public class ProjectController implements MdConstants {

	/**
	 * Each row holds a single item, the field named by the detail function's KEYNAM. With 25
	 * objects, startIndex 20 and keymax 10, rows 1 to 5 carry objects 20 to 24. A startIndex at or
	 * past the end still sends an empty grid.
	 */
	public IModel doAssign(IModel model, List<IModel> selectedObjectsInView, int startIndex, int keymax) throws UserException{
		Operation operation = new Operation();
		Container cont = new Container("GLOBAL");
		cont.setFunction(model.getDETAIL_FUNCTION());
		cont.add(FIELD_LANGID);
		operation.add(cont);
		cont = new Container("KEYLIST");
		cont.add(model.getKeys());
		operation.add(cont);
		String keynam = MdStore.getKEYNAMFor(model.getDETAIL_FUNCTION());
		String keygrd = MdStore.getKEYGRDFor(model.getDETAIL_FUNCTION());
		int indexCounter = startIndex;
		int counter=1;
		Rows rows = new Rows();
		cont.setGrids(null);
		while (indexCounter < selectedObjectsInView.size() && counter <= keymax) {
			IModel selectedModel = selectedObjectsInView.get(indexCounter);
			rows.add(new Row(counter, new Item(selectedModel.getFieldsField(keynam))));
			indexCounter++;
			counter++;
		}
		Grid grid = new Grid(keygrd);
		grid.setRows(rows);
		// The grid goes into KEYLIST, because cont refers to that container at this point.
		cont.add(grid);
		Operation inOperation = ConnectionController.runMiddleware(model, Operation.class, operation, "assign_project_to_objects_");
		// The given model does not receive the reply; only the returned object holds it.
		IModel returnModel=new ProjectAssign();
		returnModel.setResponseOperation(inOperation);
		returnModel.attachError();
		return returnModel;
	}
	
	/**
	 * Uses the same batching as doAssign, but sends under its own call label and returns the reply
	 * in a ProjectRemove.
	 */
	public IModel doRemoveFrom(IModel model, List<IModel> selectedObjectsInView, int startIndex, int keymax) throws UserException{
		Operation operation = new Operation();
		Container cont = new Container("GLOBAL");
		cont.setFunction(model.getDETAIL_FUNCTION());
		cont.add(FIELD_LANGID);
		operation.add(cont);
		cont = new Container("KEYLIST");
		cont.add(model.getKeys());
		operation.add(cont);
		String keynam = MdStore.getKEYNAMFor(model.getDETAIL_FUNCTION());
		String keygrd = MdStore.getKEYGRDFor(model.getDETAIL_FUNCTION());
		int indexCounter = startIndex;
		int counter=1;
		Rows rows = new Rows();
		cont.setGrids(null);
		while (indexCounter < selectedObjectsInView.size() && counter <= keymax) {
			IModel selectedModel = selectedObjectsInView.get(indexCounter);
			rows.add(new Row(counter, new Item(selectedModel.getFieldsField(keynam))));
			indexCounter++;
			counter++;
		}
		Grid grid = new Grid(keygrd);
		grid.setRows(rows);
		cont.add(grid);
		Operation inOperation = ConnectionController.runMiddleware(model, Operation.class, operation, "remove_objects_from_project_");
		IModel returnModel=new ProjectRemove();
		returnModel.setResponseOperation(inOperation);
		returnModel.attachError();
		return returnModel;
	}
}
