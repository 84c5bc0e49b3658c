/*
 * Sends the key fields of every model in a list to the middleware in batches whose size, grid name
 * and key names come from MdStore for the list function. One Operation is built once, holding
 * GLOBAL and KEYLIST containers, and is resent for each batch after the KEYLIST grid is replaced
 * with the next batch's rows. Only the reply to the last batch is returned.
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

/**
 * Sends the keys of listed models to the middleware for a code review override.
 */
public class CodeReviewOverrideController extends BaseController implements MdConstants {
  public static Logger LOG = LogManager.getLogger(CodeReviewOverrideController.class);
  /**
   * Sends the key fields of the listed models in packages of at most KEYMAX rows.
   * @param model Model holding the list of model-objects.
   * @return The total output operation.
   * @throws UserException 
   */
  public static Operation process(IModel model) throws UserException {
	Operation operation = new Operation();

	Container cont = new Container("GLOBAL");
	String function = model.getLIST_FUNCTION();
	cont.setFunction(function);
	cont.add(MdConstants.FIELD_LANGID);
	operation.add(cont);
	
	cont = new Container("KEYLIST");
	cont.add(model.getKeys(function));
	operation.add(cont);

	List<String> keynams = MdStore.getKEYNAMSFor(function);
	String keygrd = MdStore.getKEYGRDFor(function);
	int keymax = MdStore.getKEYMAXFor(function);
	
	// packageCounter numbers the batches in the dump file name, rowCounter runs from 1 to keymax
	// within a batch, and indexCounter is the position in the whole list.
	int packageCounter = 1;
	int rowCounter = 1;
	int indexCounter = 0;
	List<IModel> models = model.getList();
	int totalModels = models.size();
	boolean globalErrFound = false;
	Operation totalOutOperation = null;
	while (totalModels > indexCounter) {
		Rows rows = new Rows();
		// The grid from the previous batch is dropped so each call carries only the current
		// batch's rows.
		cont.setGrids(null);
		// The loop stops at keymax rows or at the list end; for example, with keymax 50 and 120
		// models the batches hold 50, 50 and 20 rows, and packageCounter runs 1 to 3.
		for (; indexCounter < totalModels && rowCounter <= keymax; rowCounter++,indexCounter++) {
			IModel mo = models.get(indexCounter);
			Row row = new Row(rowCounter);
			// ROWNR holds the zero-based position in the whole list, while the Row number restarts
			// at 1 in every batch.
			row.add(new Item("ROWNR",(new StringBuilder()).append(indexCounter).toString()));
			for (String keynam : keynams) {
				Field field = mo.getFieldsField(keynam);
				// Key names the model has no field for are skipped, so a row may carry fewer keys
				// than keynams lists.
				if (field != null) {
					row.add(new Item(field, true));
				}
			}
			rows.add(row);
		}
		if (!rows.getRows().isEmpty()) {
			rowCounter = 1;
			Grid grid = new Grid(keygrd);
			grid.setRows(rows);
			cont.add(grid);
			// Each call overwrites totalOutOperation, so an empty model list returns null and
			// otherwise the last batch's reply is returned.
			totalOutOperation = ConnectionController.runMiddleware(model, Operation.class, operation, new StringBuilder("codeReviewOverride").append(packageCounter).append("_").toString());
			packageCounter++;
		}
		rowCounter = 1;
	}
	return totalOutOperation;
  }
}
