/*
 * Sends every entry of a model's list except the first to the middleware under function C.CFT.UPD,
 * in batches of at most keymax rows. The merged reply is stored on the model through
 * setOnlyResponseOperation rather than returned. The KEYLIST container carries only the current
 * batch's grid, later replies' grid rows are appended to the first reply, and a reply flagging
 * GLOBALERR stops further batches.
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

public class CustomFieldsForTaskTypeController extends ObjectController implements MdConstants {
	public static Logger LOG = LogManager.getLogger(CustomFieldsForTaskTypeController.class);

	public static void process(IModel model) throws UserException {
		Operation operation = new Operation();
		Container cont = new Container("GLOBAL");
		String function = "C.CFT.UPD";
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
            Row row;
			Rows rows = new Rows();
			// The earlier grid must be dropped because the same operation object is sent for every
			// batch.
			cont.setGrids(null);
			// Example: keymax 2 and four entries give batches with indexes 1–2 and then 3. ROWNR
			// carries the list index, and the Row number is the slot within the batch.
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
			// Empty rows mean the list ran out, as with a single entry; the loop then ends, and
			// null is stored as the response.
			if (rows.getRows().isEmpty()) {
				rowCounter = 1;
				continue;
			}
			rowCounter = 1;
			Grid grid = new Grid(keygrd);
			grid.setRows(rows);
			cont.add(grid);
			Operation outOperation = ConnectionController.runMiddleware(model, Operation.class, operation,
					"customFieldForTaskType_" + packageCounter + "_");
			Container screenContainer = outOperation.getContainer("SCREEN");
			globalErrFound = screenContainer.isFieldValue("GLOBALERR");
			if (totalOutOperation != null) {
				if (globalErrFound) {
					totalOutOperation.getContainer("SCREEN").setFieldValue("GLOBALERR", "true");
					if (screenContainer.isFieldValue("RFPERR")) {
						totalOutOperation.getContainer("SCREEN").setFieldValue("RFPERR", "true");
					}
					// Leaving the loop instead of returning still stores the accumulated reply,
					// which now carries the raised flags.
					break;
				}
				Grid currentGrid = totalOutOperation.getContainer("SCREEN").getGrid(keygrd);
				currentGrid.getRows().getRows()
						.addAll(outOperation.getContainer("SCREEN").getGrid(keygrd).getRows().getRows());
			} else {
				totalOutOperation = outOperation;
				if (globalErrFound) {
					break;
				}
			}
			packageCounter++;
			rowCounter = 1;

			
		}
		// Reached after all batches, after a GLOBALERR break, or with nothing sent; in the last
		// case the stored value is null.
		model.setOnlyResponseOperation(totalOutOperation);
		return;
	}


	private static boolean isSelected(IModel iModel) {
		boolean selected = false;
		for (String key : CustomFieldsInProjectType.selectFieldList) {
			Field keyField = iModel.getFieldsField(key);
			// Returns true on the first editable field in selectFieldList whose boolean value is
			// set.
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
