/*
 * Sends the selected entries of a model's list to the middleware under function C.OBJR.UPD, in
 * packages of at most keymax rows, and merges the replies into one operation. process builds one
 * operation with a GLOBAL and a KEYLIST container. It then reuses the KEYLIST container for every
 * package, swapping in a fresh grid each time, and isSelected decides which list entries go into a
 * package. The first reply becomes the result and the grid rows of later replies are appended to
 * it. A GLOBALERR flag in any reply stops the loop and returns what has been merged so far.
 */
package com.md.mdcms.controller;

import com.md.mdcms.MdConstants;
import com.md.mdcms.MdStore;
import com.md.mdcms.exception.UserException;
import com.md.mdcms.model.Container;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.Grid;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.Item;
import com.md.mdcms.model.Operation;
import com.md.mdcms.model.RequestRelatedObject;
import com.md.mdcms.model.Row;
import com.md.mdcms.model.Rows;

import java.util.Iterator;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This class handles the related objects request.
 * 
 */
public class RequestRelatedObjectController extends ObjectController implements MdConstants {

	public static Logger LOG = LogManager.getLogger(RequestRelatedObjectController.class);

	/**
	 * Worked example: keymax 2 and a list of 5 entries where entries 1, 2 and 4 are selected. The
	 * first package carries Row 1 and Row 2 with ROWNR 1 and 2, and the second carries Row 1 with
	 * ROWNR 4. Returns null when no entry is selected, because no package is sent.
	 */
	public static Operation process(IModel model) throws UserException {
		Operation operation = new Operation();
		Container cont = new Container("GLOBAL");
		String function = "C.OBJR.UPD";
		cont.setFunction(function);
		cont.add(FIELD_LANGID);
		operation.add(cont);
		cont = new Container("KEYLIST");
		cont.add(model.getKeys(function));
		operation.add(cont);

		List<String> keynams = MdStore.getKEYNAMSFor(function);
		String keygrd = MdStore.getKEYGRDFor(function);
		int keymax = MdStore.getKEYMAXFor(function);

		int packageCounter = 1;
		int rowCounter = 1;
		int indexCounter = 0;
		List<IModel> models = model.getList();
		int totalModels = models.size();
		boolean globalErrFound = false;

		Operation totalOutOperation = null;

		while (totalModels > indexCounter) {
			Rows rows = new Rows();
			// The same operation object is sent for every package, so the grid of the previous
			// package is cleared first.
			cont.setGrids(null);

			// Unselected entries still advance indexCounter but take no row slot, so a package can
			// scan many entries to fill keymax rows.
			while (indexCounter < totalModels && rowCounter <= keymax) {

				IModel mo = models.get(indexCounter);

				// the first list entry is the "select all" row
				if (indexCounter > 0) {

					if (isSelected(mo)) {

						Row row = new Row(rowCounter);
						// ROWNR is the entry's position in the whole list, while the Row number
						// restarts at 1 in each package.
						row.add(new Item("ROWNR", indexCounter + ""));
						for (String keynam : keynams) {
							Field field = mo.getFieldsField(keynam);
							if (field != null) {
								// Key fields the entry lacks are skipped rather than sent empty.
								row.add(new Item(field, true));
							}
						}

						rows.add(row);
						rowCounter++;
					}

				}
				indexCounter++;
			}

			if (!rows.getRows().isEmpty()) {

				rowCounter = 1;

				Grid grid = new Grid(keygrd);
				grid.setRows(rows);
				cont.add(grid);

				// INTRODUCE THE CONNECTION POINT WHERE DATA IS SENT TO MIDDLEWARE
				String methodName = "requestRelatedObjects" + "_" + packageCounter + "_";

				// The package number goes into the method name, e.g. requestRelatedObjects_2_ for
				// the second call.
				Operation outOperation = ConnectionController.runMiddleware(model, Operation.class, operation, methodName);

				Container screenContainer = outOperation.getContainer("SCREEN");
				// The reply must contain a SCREEN container, since it is read without a null
				// check.
				globalErrFound = screenContainer.isFieldValue("GLOBALERR");

				if (totalOutOperation != null) {

					if (globalErrFound) {
						totalOutOperation.getContainer("SCREEN").setFieldValue("GLOBALERR", "true");
						if (screenContainer.isFieldValue("RFPERR")) {
							totalOutOperation.getContainer("SCREEN").setFieldValue("RFPERR", "true");
						}
						return totalOutOperation;
					}

					// TRANSFER ALL LIST OBJECTS
					List<Row> transferObjects = outOperation.getContainer("SCREEN").getGrid(keygrd).getRows().getRows();

					totalOutOperation.getContainer("SCREEN").getGrid(keygrd).getRows().getRows().addAll(transferObjects);

				} else {

					totalOutOperation = outOperation;

					if (globalErrFound) {
						return totalOutOperation;
					}

				}
				packageCounter++;

			}
			// Also reset after a pass that found nothing selected, so the next pass starts at row
			// 1 again.
			rowCounter = 1;
		}

		return totalOutOperation;

	}

	/**
	 * Returns true as soon as any field named in RequestRelatedObject.selectFieldList is both
	 * editable and true; each named field must exist on the entry, since its result is used
	 * unchecked.
	 */
	private static boolean isSelected(IModel iModel) {
		Iterator iterator = RequestRelatedObject.selectFieldList.iterator();
		while (iterator.hasNext()) {
			String key = (String) iterator.next();
			Field keyField = iModel.getFieldsField(key);

			if (keyField.canEdit() && keyField.getBooleanValue()) {
				return true;
			}
		}
		return false;
	}
}
