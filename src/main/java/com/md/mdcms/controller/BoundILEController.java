/*
 * Sends the selected entries of a model's list to the middleware under function C.BMOD.UPD, with
 * at most the configured key maximum per request, and merges the replies into one Operation. The
 * first reply becomes the result, and the grid rows of later replies are appended to it. A reply
 * flagged GLOBALERR ends the work at once. isSelected decides which entries go out and may mark an
 * entry with an ADD field as it does so.
 */
package com.md.mdcms.controller;

import com.md.mdcms.MdConstants;
import com.md.mdcms.MdStore;
import com.md.mdcms.exception.UserException;
import com.md.mdcms.model.BoundILEObject;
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

public class BoundILEController extends ObjectController implements MdConstants {
	public static Logger LOG = LogManager.getLogger(BoundILEController.class);

	public static Operation process(IModel model) throws UserException {
		Operation operation = new Operation();
		Container cont = new Container("GLOBAL");

		String function = "C.BMOD.UPD";
		cont.setFunction(function);
		cont.add(FIELD_LANGID);
		operation.add(cont);

		// The same KEYLIST container is reused for each batch; setGrids(null) clears the previous
		// batch's grid so each request carries only its own rows.
		cont = new Container("KEYLIST");
		cont.add(model.getKeys(function));
		operation.add(cont);

		List<String> keynams = MdStore.getKEYNAMSFor(function);
		String keygrd = MdStore.getKEYGRDFor(function);
		int keymax = MdStore.getKEYMAXFor(function);

		// Example: with keymax 2 and five list entries all selected, entries 1 and 2 go in the
		// first request and 3 and 4 in the second, with descriptions requestRelatedObjects_1_ and
		// requestRelatedObjects_2_.
		int packageCounter = 1;
		int rowCounter = 1;
		int indexCounter = 0;
		List<IModel> models = model.getList();
		int totalModels = models.size();
		boolean globalErrFound = false;
		Operation totalOutOperation = null;

		while (totalModels > indexCounter) {
			Rows rows = new Rows();
			cont.setGrids(null);

			while (indexCounter < totalModels && rowCounter <= keymax) {
				// iterate over the objects selected and chosen by user
				// with maximum max objects in keygrd)
				//
				IModel mo = models.get(indexCounter);

				// logic has no value for first entry -> skip
				//
				if (indexCounter > 0) {
					if (isSelected(mo)) {
						Row row = new Row(rowCounter);
						// ROWNR is the entry's index in the full list, while the Row number
						// restarts at 1 in each batch.
						row.add(new Item("ROWNR", new StringBuilder().append(indexCounter).toString()));

						for (String keynam : keynams) {
							Field field = mo.getFieldsField(keynam);
							if (field != null) {
								row.add(new Item(field, true));
							}
						}
						rows.add(row);

						rowCounter++;
					}
				}
				indexCounter++;
			}
			// A batch with no selected entries sends nothing; if no batch has any, null is
			// returned.
			if (!(rows.getRows().isEmpty())) {
				rowCounter = 1;

				Grid grid = new Grid(keygrd);
				grid.setRows(rows);
				cont.add(grid);

				Operation outOperation = ConnectionController.runMiddleware(model, Operation.class, operation, new StringBuilder("requestRelatedObjects_").append(packageCounter).append("_").toString());
				Container screenContainer = outOperation.getContainer("SCREEN");
				globalErrFound = screenContainer.isFieldValue("GLOBALERR");
				if (totalOutOperation != null) {
					// An error in a later reply is copied into the merged result as GLOBALERR,
					// with RFPERR when the reply has it, and the merged result is returned without
					// sending further batches.
					if (globalErrFound) {
						totalOutOperation.getContainer("SCREEN").setFieldValue("GLOBALERR", "true");
						if (screenContainer.isFieldValue("RFPERR")) {
							totalOutOperation.getContainer("SCREEN").setFieldValue("RFPERR", "true");
						}
						return totalOutOperation;
					}

					totalOutOperation.getContainer("SCREEN").getGrid(keygrd).getRows().getRows().addAll(outOperation.getContainer("SCREEN").getGrid(keygrd).getRows().getRows());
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

		return totalOutOperation;
	}

	/**
	 * An entry counts as selected when any editable select field is true, when MDOBJN is non-empty
	 * and editable (which also puts ADD=true on the entry), or when MDPEP is set.
	 */
	private static boolean isSelected(IModel iModel) {
		Field keyField;

		for (String key : BoundILEObject.selectFieldList) {
			keyField = iModel.getFieldsField(key);
			if (keyField.canEdit()) {
				if (keyField.getBooleanValue()) {
					return true;
				}
			}
		}

		String mdobjnValue = iModel.getFieldValue("MDOBJN");
		if (!(mdobjnValue.equals("")) && iModel.getFieldsField("MDOBJN").canEdit()) {
			iModel.putField(new Field("ADD", "true"));
			return true;
		}

		if (iModel.isFieldValue("MDPEP")) {
			return true;
		}

		return false;
	}
}
