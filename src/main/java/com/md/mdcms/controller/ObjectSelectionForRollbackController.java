/*
 * Sends the entries selected in a list model to the middleware function C.RRB.UPD in batches no
 * larger than that function's KEYMAX, and merges the replies into one result. process fills a
 * KEYLIST grid for each batch, and isSelected decides which entries go in. The first reply
 * supplies the thread and NEWRFP key that every later batch carries. A reply flagged GLOBALERR
 * ends the run early.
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
import com.md.mdcms.model.ObjectSelectionForRollback;
import com.md.mdcms.model.Operation;
import com.md.mdcms.model.Row;
import com.md.mdcms.model.Rows;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ObjectSelectionForRollbackController extends BaseController implements MdConstants{

	public static Logger LOG = LogManager.getLogger(ObjectSelectionForRollbackController.class);

	/**
	 * Returns null when no batch is sent, for example when the list is empty or no entry after the
	 * first is selected. With KEYMAX 2 and entries 1 to 5 all selected, three calls go out
	 * carrying entries 1–2, 3–4 and 5, each batch numbered from row 1.
	 */
	public static Operation process(IModel model) throws UserException {

		Operation reqOperation = new Operation();

		Container cont = new Container("GLOBAL");

		String function = "C.RRB.UPD";
		cont.setFunction(function);
		cont.add(FIELD_LANGID);
		reqOperation.add(cont);

		// From here on, cont refers to KEYLIST, which also receives the grid of each batch.
		cont = new Container("KEYLIST");
		cont.add(model.getKeys(function));
		reqOperation.add(cont);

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
			//fill the rows in the grid
			Rows rows = new Rows();
			// Drops the previous batch's grid so that each call carries only its own rows.
			cont.setGrids(null);

			while (indexCounter < totalModels && rowCounter <= keymax) {
				//get the model and fill row values

				IModel mo = models.get(indexCounter);
				// The entry at index 0 is never sent and does not use up a row slot.
				if (indexCounter>0) {
					if (isSelected(mo)) {
						Row row = new Row(rowCounter);
						// ROWNR holds the entry's index in the full list, while the Row number
						// restarts at 1 in every batch.
						row.add(new Item("ROWNR", indexCounter+""));
						for (String keynam : keynams) {
							// Only the KEYNAMS fields that the entry actually has are added to the
							// row.
							Field field = mo.getFieldsField(keynam);
							if(field!=null) {
								row.add(new Item(field, true));
							}
						}
						rows.add(row);
						rowCounter++;
					}
				}
				indexCounter++;
			}
			// A batch with no selected entries makes no call and does not advance packageCounter.
			if (!rows.getRows().isEmpty()) {
				rowCounter=1;
				Grid grid = new Grid(keygrd);
				grid.setRows(rows);
				cont.add(grid);

				Operation outOperation = ConnectionController.runMiddleware(model, Operation.class, reqOperation, "copyRFPObjects_"+packageCounter+"_");

				Container screenContainer = outOperation.getContainer("SCREEN");
				globalErrFound = screenContainer.isFieldValue("GLOBALERR");
				// A later batch that fails copies GLOBALERR, and RFPERR if it is set, onto the
				// merged result and returns it without that batch's rows. A later batch that
				// succeeds appends its grid rows to the first reply's grid.
				if (totalOutOperation != null) {
					if (globalErrFound) {
						//do not create new RFP id
						totalOutOperation.getContainer("SCREEN").setFieldValue("GLOBALERR", "true");
						if(screenContainer.isFieldValue("RFPERR")) {
							totalOutOperation.getContainer("SCREEN").setFieldValue("RFPERR", "true");
						}
						return totalOutOperation;
					}
					totalOutOperation.getContainer("SCREEN").getGrid(keygrd).getRows().getRows().addAll((outOperation.getContainer("SCREEN").getGrid(keygrd).getRows().getRows()));
				}else {
					//set resultOperation after first processing
					totalOutOperation = outOperation;
					// Carrying the first reply's thread and NEWRFP key in the request makes every
					// later batch work on that same RFP.
					reqOperation.setThread(outOperation.getThread());
					reqOperation.getContainer("KEYLIST").setKeyValue("NEWRFP", outOperation.getContainerScreenValue("NEWRFP"));

					//do not create new RFP id
					if (globalErrFound) {
						return totalOutOperation;
					}
				}

				packageCounter++;
			}
			// Reset here as well, because a batch with no rows skips the reset above.
			rowCounter=1;
		}
		return totalOutOperation;
	}

	/**
	 * True when any field named in ObjectSelectionForRollback.selectFieldList is editable and
	 * holds a true value. The entry must have each of those fields.
	 */
	private static boolean isSelected(IModel iModel) {
		for(String key:ObjectSelectionForRollback.selectFieldList) {
			Field keyField = iModel.getFieldsField(key);
			if (keyField.canEdit() && keyField.getBooleanValue()) {
				return true;
			}
		}
		return false;
	}
}
