/*
 * Sends every entry of a model's list to the middleware under function C.PTTT.UPD, in packages of
 * at most KEYMAX rows, and returns the merged reply. All packages reuse one request whose KEYLIST
 * grid is replaced each time. Later replies add their grid rows to the first reply, and a global
 * error stops further packages, copying its flags into the merged reply when it is not the first.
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

public class TaskTypesForForProjectTypeController extends ObjectController implements MdConstants {
    public static Logger LOG =
        LogManager.getLogger(TaskTypesForForProjectTypeController.class);

    public static Operation process(IModel model) throws UserException {

        Operation operation = new Operation();
        Container cont = new Container("GLOBAL");
        String function = "C.PTTT.UPD";
        cont.setFunction(function);

        cont.add(FIELD_LANGID);

        operation.add(cont);

        cont = new Container("KEYLIST");
        cont.add(model.getKeys(function));
        operation.add(cont);

        // KEYNAMS names the fields copied into each row, KEYGRD is the grid id in request and
        // reply, and KEYMAX caps rows per package; KEYMAX must be at least 1 for the loop to
        // advance.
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
        // An empty list skips the loop, sends nothing and returns null.
        while (totalModels > indexCounter) {
            Rows rows = new Rows();
            cont.setGrids(null);

            // Every entry becomes a row with no selection check; with KEYMAX 2 and three entries,
            // package 1 sends ROWNR 0 and 1 as rows 1 and 2, and package 2 sends ROWNR 2 as row 1.
            while (indexCounter < totalModels &&
                   rowCounter <= keymax) {
                IModel mo = models.get(indexCounter);
                Row row = new Row(rowCounter);
                row.add(new Item("ROWNR", new StringBuilder(String.valueOf(indexCounter)).toString()));

                for (String keynam : keynams) {
                    Field field = mo.getFieldsField(keynam);
                    // Key fields missing from an entry are left out of its row rather than sent
                    // empty.
                    if (field != null) {
                        row.add(new Item(field, true));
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


                Operation outOperation = ConnectionController.runMiddleware(model, Operation.class, operation, new StringBuilder("TaskTypeForProjectType_").append(packageCounter).append("_").toString());
                Container screenContainer = outOperation.getContainer("SCREEN");
                globalErrFound = screenContainer.isFieldValue("GLOBALERR");
                // A later reply's KEYGRD rows are appended to the first reply's grid of the same
                // id, unless that reply reports a global error, in which case its rows are dropped
                // and processing stops.
                if (totalOutOperation != null) {

                    // add errors only  if there was a GLOB-Error
                    if (globalErrFound) {
                        totalOutOperation.getContainer("SCREEN").setFieldValue("GLOBALERR", "true");

                        if (screenContainer.isFieldValue("RFPERR")) {
                            totalOutOperation.getContainer("SCREEN").setFieldValue("RFPERR", "true");
                        }
                        break;
                    }

                    totalOutOperation.getContainer("SCREEN").getGrid(keygrd).getRows().getRows().addAll(outOperation.getContainer("SCREEN").getGrid(keygrd).getRows().getRows());
                } else {
                    totalOutOperation = outOperation;
                    if (globalErrFound) {
                        break;
                    }
                }

                packageCounter++;
            }
            rowCounter = 1;
        }

        return totalOutOperation;
    }
}
