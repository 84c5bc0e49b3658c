/*
 * Sends the focused entries of a view object's list to the middleware function C.VERS.UPD, in
 * packages of at most keymax rows. Each package goes out as a KEYLIST grid through
 * ConnectionController. The SCREEN grid rows of each later reply are appended to the first reply.
 * A GLOBALERR in any reply stops the loop and returns the merged reply with its error flags set.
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

public class VersionConflictStatusController extends ObjectController implements MdConstants {

	public static Logger LOG = LogManager.getLogger(VersionConflictStatusController.class);

	/** ----------- Public Functions ----------- */

	public static Operation process(IModel viewObject, final String action) throws UserException {

		Operation operation = new Operation();

		Container cont = new Container("GLOBAL");
		cont.setAction(action);
		String function = "C.VERS.UPD";
		cont.setFunction(function);
		cont.add(FIELD_LANGID);
		operation.add(cont);

		// cont now points at the KEYLIST container, which each package refills with its grid
		// because the same operation object is sent again.
		cont = new Container("KEYLIST");
		cont.add(viewObject.getKeys(function));
		operation.add(cont);

		/* prepare */
		List<String> keynams = MdStore.getKEYNAMSFor(function);
		String keygrd = MdStore.getKEYGRDFor(function);
		int keymax = MdStore.getKEYMAXFor(function);

		/* loop through all list entries, sending them in packages of at most keymax rows */
		int packageCounter = 1, rowCounter = 1, indexCounter = 0;
		List<IModel> models = viewObject.getList();
		int totalModels = models.size();

		boolean globalErrFound = false;
		Operation totalOutOperation = null;
		Operation outOperation;

		while (totalModels > indexCounter) {
			Rows rows = new Rows();
			cont.setGrids(null);

			// rowCounter only rises for rows actually added, so entries without focus take no
			// package slot. For example, with keymax 2 and focus only on entries 1 and 3, both go
			// in one package.
			while (indexCounter < totalModels && rowCounter <= keymax) {

				IModel mo = models.get(indexCounter);
				// For CONF the entry at index 0 is never sent. ROWNR still carries the list index.
				if (!action.equals("CONF") || indexCounter > 0) {
					if (actionHasFocus(mo, action)) {
						/* create row */
						Row row = new Row(rowCounter);
						row.add(new Item("ROWNR", indexCounter + ""));

						/* add KEYNAMs */
						for (String keynam : keynams) {
							Field field = mo.getFieldsField(keynam);
							if (field != null) {
								// Key fields missing from the model are left out of the row.
								row.add(new Item(field, true));
							}
						}

						rows.add(row);
						rowCounter++;

					}
				}
				indexCounter++;
			}

			// An empty package sends no request and leaves packageCounter unchanged.
			if (!rows.getRows().isEmpty()) {
				rowCounter = 1;

				Grid grid = new Grid(keygrd);
				grid.setRows(rows);
				cont.add(grid);

				// The label passed with each call carries the package number, so the first one is
				// "versionConflictStatus_1_".
				outOperation = ConnectionController.runMiddleware(viewObject, Operation.class, operation, "versionConflictStatus_" + packageCounter + "_");
				Container screenContainer = outOperation.getContainer("SCREEN");
				globalErrFound = screenContainer.isFieldValue("GLOBALERR");

				if (totalOutOperation != null) {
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
		// Null when no entry had focus.
		return totalOutOperation;
	}

	/** ----------- Other methods ----------- */

	private static boolean actionHasFocus(final IModel mo, final String action) {
		// Focus on the action's field counts only when it is "true". It is then cleared, and for
		// CONF the whole field is removed. Any exception, such as a missing field, counts as no
		// focus.
		String focus;
		try {
			focus = mo.getFieldsField(action).getFocus();
			if (focus.equals("true")) {
				if (action.equals("CONF")) {
					mo.removeField("CONF");
				} else {
					mo.getFieldsField(action).setFocus(null);
				}
				return true;
			}
		} catch (Exception ex) {
			// do nothing
		}
		return false;
	}

}
