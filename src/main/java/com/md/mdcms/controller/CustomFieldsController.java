/*
 * Sends every entry of a model's list except the first to the middleware in batches of at most
 * keymax rows, and merges the replies into one Operation. The GLOBAL and KEYLIST containers are
 * built once and reused, and each batch only swaps the grid on KEYLIST. Later replies add their
 * grid rows to the first reply, and a reply flagging GLOBALERR stops the sending.
 */
package com.md.mdcms.controller;

import com.md.mdcms.MdConstants;
import com.md.mdcms.MdStore;
import com.md.mdcms.exception.UserException;
import com.md.mdcms.model.Container;
import com.md.mdcms.model.CustomFieldsInProjectType;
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

public class CustomFieldsController extends ObjectController implements MdConstants {
	public static Logger LOG = LogManager.getLogger(CustomFieldsController.class);

	public static Operation process(IModel model) throws UserException {
		Operation operation = new Operation();
		Container cont = new Container("GLOBAL");
		String function = model.getUPDATE_FUNCTION();
		cont.setFunction(function);
		cont.add(FIELD_LANGID);
		operation.add(cont);

		cont = new Container("KEYLIST");
		cont.add(model.getKeys(function));
		operation.add(cont);

		// Per-function settings: keynams picks the fields copied into each row, keygrd names the
		// grid in both request and reply, and keymax caps the rows per batch.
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
			// cont is now the KEYLIST container, and clearing its grids keeps the previous batch
			// out of this request.
			cont.setGrids(null);
			// With keymax 2 and five entries, batch one sends indexes 1 and 2 and batch two sends
			// 3 and 4. ROWNR keeps the list index, while Row numbers restart at 1 in each batch.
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
			// Reached when only index 0 was left, as with a one-entry list; the loop then ends,
			// and null is returned if nothing was sent before.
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
			// On GLOBALERR after the first batch, the flags move onto the first reply and the
			// remaining batches are not sent; the failing batch's rows are not merged.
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


	private static boolean isSelected(IModel iModel) {
		boolean selected = false;
		for (String key : CustomFieldsInProjectType.selectFieldList) {
			Field keyField = iModel.getFieldsField(key);
			// Non-editable fields are ignored even when set; the first editable field holding true
			// makes the result true.
			if (keyField.canEdit()) {
				if (keyField.getBooleanValue()) {
					selected = true;
					break;
				}
			}
		}
		return selected;
	}

}
