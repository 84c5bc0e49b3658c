/*
 * Sends every entry of a model's list except the first to the middleware under the fixed function
 * C.CFT.UPD, in batches of at most keymax rows, and returns one merged reply. KEYLIST is reused
 * across requests, with only its grid replaced per batch. The grid rows of later replies are
 * appended to the first reply's grid until a reply flags GLOBALERR.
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
import com.md.mdcms.model.Row;
import com.md.mdcms.model.Rows;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CustomFieldsForProjectTypeController extends ObjectController implements MdConstants {
	public static Logger LOG = LogManager.getLogger(CustomFieldsForProjectTypeController.class);
	public static Operation process(IModel model) throws UserException {
		Operation operation = new Operation();
		Container cont = new Container("GLOBAL");
		String function = "C.CFT.UPD";
		cont.setFunction(function);
		cont.add(FIELD_LANGID);
		operation.add(cont);

		cont = new Container("KEYLIST");
		cont.add(model.getKeys(function));
		operation.add(cont);

		// The function's stored settings fix which fields go into a row, the grid name used in
		// both directions, and the batch size.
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
            Row row;
			Rows rows = new Rows();
			cont.setGrids(null);
			// Index 0 takes no row slot: with keymax 3 and eight entries, the batches hold indexes
			// 1–3, 4–6 and 7, and each Row restarts numbering at 1.
			while (indexCounter < totalModels && rowCounter <= keymax) {
				IModel mo = models.get(indexCounter);
				// the first entry is not sent
				if (indexCounter > 0) {
					row = new Row(rowCounter);
					row.add(new Item("ROWNR", indexCounter + ""));
					for (String keynam : keynams) {
						Field field = mo.getFieldsField(keynam);
						if (field == null)
							continue;
						row.add(new Item(field, true));
					}
					rows.add(row);
					rowCounter++;
				}
				indexCounter++;
			}
			// This only happens once the list is used up, so continue ends the outer loop; a
			// one-entry or empty list returns null.
			if (rows.getRows().isEmpty()) {
				rowCounter = 1;
				continue;
			}
			rowCounter = 1;
			Grid grid = new Grid(keygrd);
			grid.setRows(rows);
			cont.add(grid);
			Operation outOperation = ConnectionController.runMiddleware(model, Operation.class, operation,
					"customFieldForProjectType_" + packageCounter + "_");
			Container screenContainer = outOperation.getContainer("SCREEN");
			globalErrFound = screenContainer.isFieldValue("GLOBALERR");
			// A later reply with GLOBALERR is not merged; instead its error flags are raised on
			// the accumulated reply, which is returned at once.
			if (totalOutOperation != null) {
				if (globalErrFound) {
					totalOutOperation.getContainer("SCREEN").setFieldValue("GLOBALERR", "true");
					if (screenContainer.isFieldValue("RFPERR")) {
						totalOutOperation.getContainer("SCREEN").setFieldValue("RFPERR", "true");
					}
					return totalOutOperation;
				}
				Grid currentGrid = totalOutOperation.getContainer("SCREEN").getGrid(keygrd);
				currentGrid.getRows().getRows()
						.addAll(outOperation.getContainer("SCREEN").getGrid(keygrd).getRows().getRows());
			} else {
				totalOutOperation = outOperation;
				if (globalErrFound) {
					return totalOutOperation;
				}
			}
			packageCounter++;
			rowCounter = 1;

			
		}		
		return totalOutOperation;
	}
}
