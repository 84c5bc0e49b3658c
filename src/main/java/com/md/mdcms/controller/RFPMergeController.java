/*
 * Sends a merge of RFPs to the middleware in packages of KEYMAX rows and returns a new model of
 * the same class holding the combined response. A model with no response operation starts a first
 * pass: GLOBAL gets the model's merge function, and KEYLIST gets a grid of key fields per list
 * item. A model that already holds a response operation is posted instead: its GLOBAL container is
 * reused with request code MERGE, and a SCREEN container carries the model's fields plus a grid
 * with every field of each list item. The function field keys the KEYMAX, KEYGRD and KEYNAMS
 * lookups in both cases.
 */
package com.md.mdcms.controller;

import com.md.mdcms.MdConstants;
import com.md.mdcms.MdStore;
import com.md.mdcms.MdUtil;
import com.md.mdcms.editors.MdRFPEditor;
import com.md.mdcms.exception.UserException;
import com.md.mdcms.model.Container;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.Grid;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.Item;
import com.md.mdcms.model.Operation;
import com.md.mdcms.model.Row;
import com.md.mdcms.model.Rows;
import com.md.mdcms.views.MdRFPValidityCheckView;

import java.util.List;

import org.eclipse.ui.IWorkbenchPage;

public class RFPMergeController implements MdConstants {
	
	private IWorkbenchPage page;
	
	private MdRFPEditor rfpEditor;

	private MdRFPValidityCheckView rfpValidityCheckView;

	private String requestCode;
	private String function;
	private IModel viewObject;
	private Operation inOperation;


	public IModel process(IModel mergeObject) throws UserException {
		
		boolean isPost = false;

		Operation operation = new Operation();

		Container cont = null;
		
		

		if(mergeObject.getResponseOperation() != null) {
			operation.add(mergeObject.getResponseOperation().getContainer("GLOBAL"));
			operation.setRequestCode("MERGE");
			isPost=true;
			
		}else {
			
			cont = new Container("GLOBAL");
			
			this.function = mergeObject.getMERGE_FUNCTION();
			
			
			cont.setFunction(this.function);

			cont.add(FIELD_LANGID);
			operation.add(cont);
		}
		
		if(isPost) {
			cont = new Container("SCREEN");
			for(Field f:mergeObject.getFieldCollection()) {
				cont.add(f);
			}
			
		}else {
			cont = new Container("KEYLIST");
		}
		operation.add(cont);

		// In the post case this.function is not set here, so it must already hold the merge
		// function from an earlier first pass on this instance or from setFunction.
		List<String> keynams = MdStore.getKEYNAMSFor(this.function);
		String keygrd = MdStore.getKEYGRDFor(this.function);
		int keymax = MdStore.getKEYMAXFor(this.function);

		// general functionality
		int packageCounter = 1;
		int rowCounter = 1;
		int indexCounter = 0;
		List<IModel> mergeObjects = mergeObject.getList();
		int totalModels = mergeObjects.size();
		boolean globalErrFound = false;
		Operation totalOutOperation = null;

		while (totalModels > indexCounter) {
			// ///////////////
			// package loop//
			// ///////////////
			Rows rows = new Rows();

			// Clears the previous package's grid from cont (KEYLIST or SCREEN), since the same
			// operation is sent again for each package.
			cont.setGrids(null);

			while (indexCounter < totalModels && rowCounter <= keymax) {
				// /////////////
				// loop keymax keyvalues and post every
				// KEYMAX keyvalues this on one Operation
				// //////////////

				IModel mergeObj = mergeObjects.get(indexCounter);
				Row row = new Row(rowCounter);
				// Unlike RFPControllerOld.process, ROWNR here restarts at 1 in every package: with
				// KEYMAX 2 and 3 items, the packages carry ROWNR 1, 2 and then 1.
				row.add(new Item("ROWNR", new StringBuilder(String.valueOf(rowCounter)).toString()));

				if(isPost) {
					for(Field f:mergeObj.getFieldCollection()) {
						// Post rows carry every field of the item; first-pass rows carry only the
						// key fields, built with the flag set to true.
						row.add(new Item(f));
					}
					
				}else {

					for (String keynam : keynams) {
						Field field = mergeObj.getFieldsField(keynam);
						if (field != null) {
							row.add(new Item(field, true));
						}
					}
					
				}

				rows.add(row);
				rowCounter++;
				indexCounter++;

			}

			if (!rows.getRows().isEmpty()) {

				rowCounter = 1;
				Grid grid = new Grid(keygrd);
				grid.setRows(rows);
				cont.add(grid);

				Operation outOperation = ConnectionController.runMiddleware(mergeObject, Operation.class, operation, "merge_RFPs_" + packageCounter + "_");

				outOperation.getContainer("SCREEN");

				// Every package is sent; rows of later responses are appended to the first
				// response's SCREEN grid.
				if (totalOutOperation != null) {
						totalOutOperation.getContainer("SCREEN").getGrid(keygrd).getRows().getRows()
								.addAll(outOperation.getContainer("SCREEN").getGrid(keygrd).getRows().getRows());
				} else {
					totalOutOperation = outOperation;
				}
				packageCounter++;
			}

			rowCounter = 1;
		}

		// finished
		
		IModel returnModel = MdUtil.createWorkObject(mergeObject.getClass().getName());
		
		// With an empty list no call is made, so the returned model's response operation is null.
		returnModel.setResponseOperation(totalOutOperation);
		returnModel.setSessionId(mergeObject.getSessionId());

		return returnModel;
	}

	
	public String getRequestCode() {
		return requestCode;
	}

	public void setRequestCode(String requestCode) {
		this.requestCode = requestCode;
	}

	public MdRFPEditor getRfpEditor() {
		return rfpEditor;
	}

	public void setRfpEditor(MdRFPEditor rfpEditor) {
		this.rfpEditor = rfpEditor;
	}

	public String getFunction() {
		return function;
	}

	public void setFunction(String function) {
		this.function = function;
	}

	public IModel getViewObject() {
		return viewObject;
	}

	public void setViewObject(IModel viewObject) {
		this.viewObject = viewObject;
	}

	public void hideView() {
		// Uses the page passed to setPage.
		page.hideView(rfpValidityCheckView);
	}

	public void hideViewAndRefreshEditor() {
		hideView();
		rfpEditor.refresh();
	}
	public void setPage(IWorkbenchPage page) {
		this.page = page;
	}


	public Operation getInOperation() {
		return inOperation;
	}

}
