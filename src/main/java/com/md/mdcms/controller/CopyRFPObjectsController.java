/*
 * Sends rows the user has selected in a model's list to the middleware under function C.RCPY.UPD,
 * in packages, and merges the replies. Key names, the key grid id and the package size KEYMAX come
 * from MdStore for that function. Each selected row carries its list index as ROWNR plus its key
 * fields. The first reply becomes the result, and later replies append their key grid rows to it.
 * A GLOBALERR in any reply ends the loop and returns the result so far.
 */
package com.md.mdcms.controller;

import com.md.mdcms.MdConstants;
import com.md.mdcms.MdStore;
import com.md.mdcms.exception.UserException;
import com.md.mdcms.model.Container;
import com.md.mdcms.model.CopyRFPObject;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.Grid;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.Item;
import com.md.mdcms.model.Operation;
import com.md.mdcms.model.Row;
import com.md.mdcms.model.Rows;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CopyRFPObjectsController extends BaseController implements MdConstants {
	public static Logger LOG = LogManager.getLogger(CopyRFPObjectsController.class);
	
	/**
	 * Sends the selected objects to the middleware in packages of at most
	 * KEYMAX rows and merges the returned key grids.
	 * 
	 * @param model
	 * @return the merged response operation
	 * @throws UserException 
	 */
	public static Operation process(IModel model) throws UserException 
	{
		Operation operation = new Operation();

		Container cont = new Container("GLOBAL");
		String function = "C.RCPY.UPD";
		cont.setFunction(function);
		cont.add(FIELD_LANGID);
		operation.add(cont);

		cont = new Container("KEYLIST");
		cont.add(model.getKeys(function));
		operation.add(cont);

		List<String> keynams = MdStore.getKEYNAMSFor(function);
		String keygrd = MdStore.getKEYGRDFor(function);
		int keymax = MdStore.getKEYMAXFor(function);
		
		// rowCounter numbers rows inside one package from 1 up to keymax; indexCounter walks the
		// whole list once across all packages.
		int packageCounter = 1;
		int rowCounter = 1;
		int indexCounter = 0;
		
		List<IModel> models = model.getList();
		int totalModels = models.size();

		Operation outOperation;
		Field field;
		Row row;
		Rows rows;
		Grid grid;
		
		boolean globalErrFound = false;
		
		Operation totalOutOperation = null;
		
		while (totalModels > indexCounter) {
			rows = new Rows();
			// The same KEYLIST container is reused for every package, so the previous package's
			// grid is removed before new rows are collected.
			cont.setGrids(null);

			while (indexCounter < totalModels && rowCounter <= keymax) {
				IModel mo = models.get(indexCounter);
				// Index 0 is never sent, even when selected. For example, with keymax 2 and six
				// entries where 1, 2, 4 and 5 are selected, package 1 holds indexes 1 and 2 and
				// stops with rowCounter 3, and package 2 skips 3 and holds 4 and 5.
				if (indexCounter > 0 && isSelected(mo)) {
					row = new Row(rowCounter);
					row.add(new Item("ROWNR", indexCounter + ""));
					for (String keynam : keynams) {
						field = mo.getFieldsField(keynam);
						if (field != null) {
							row.add(new Item(field, true));
						}
					}
					rows.add(row);
					rowCounter++;
				}
				indexCounter++;
			}

			// A pass that found no selected rows sends nothing and leaves packageCounter
			// unchanged.
			if (!rows.getRows().isEmpty()) {
				rowCounter = 1;
				grid = new Grid(keygrd);
				grid.setRows(rows);
				cont.add(grid);
				outOperation = ConnectionController.runMiddleware(model, Operation.class, operation, "copyRFPObjects_" + packageCounter + "_");
				
				Container screenContainer = outOperation.getContainer("SCREEN");
				// The error flag is read from each package's reply, not accumulated.
				globalErrFound = screenContainer.isFieldValue("GLOBALERR");
				
				if (totalOutOperation != null) {
					if (globalErrFound) {
						// On a later package's error, the error flags are copied onto the merged
						// first reply and the packages merged so far are returned.
						totalOutOperation.getContainer("SCREEN").setFieldValue("GLOBALERR", "true");
						if (screenContainer.isFieldValue("RFPERR")) {
							totalOutOperation.getContainer("SCREEN").setFieldValue("RFPERR", "true");
						}
						return totalOutOperation;
					} else {
						// Appends this package's key grid rows from the reply to the key grid of
						// the first reply.
						totalOutOperation.getContainer("SCREEN").getGrid(keygrd).getRows().getRows().addAll(outOperation.getContainer("SCREEN").getGrid(keygrd).getRows().getRows());
					}
				} else {
					totalOutOperation = outOperation;
					if (globalErrFound) {
						return totalOutOperation;
					}
				}
				packageCounter++;
			}
			rowCounter = 1;
		}
		// Null when no row was selected, because no package was sent.
		return totalOutOperation;
	}

	/**
	 * Check if object is selected 
	 * 
	 * @param iModel
	 * @return boolean selected
	 */
	private static boolean isSelected(IModel iModel) {
		for (String key : CopyRFPObject.selectFieldList) {
			Field keyField = iModel.getFieldsField(key);
			if (keyField.canEdit() && keyField.getBooleanValue()) {
				return true;
			}
		}
		return false;
	}
}
