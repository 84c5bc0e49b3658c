/*
 * Runs status transitions for a model's list under function C.STRN.UPD through repeated middleware
 * calls, one per package of rows. Each reply's grid rows are appended to the first reply. A global
 * error in any reply stops further packages and carries its error flags into the merged result.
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
import com.md.mdcms.model.Key;
import com.md.mdcms.model.Operation;
import com.md.mdcms.model.Row;
import com.md.mdcms.model.Rows;
import com.md.mdcms.model.StatusTransition;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class StatusTransitionController extends ObjectController implements MdConstants {
    public static Logger LOG = LogManager.getLogger(StatusTransitionController.class);

    /**
     * Sends the rows of the model's list (except the first) in packages
     * together with the model's action
     * @param model
     * @return Operation
     * @throws UserException
     */
    public static Operation process(IModel model) throws UserException {
        Operation operation = new Operation();
        Container cont = new Container("GLOBAL");
        String function = "C.STRN.UPD";
        cont.setFunction(function);

        cont.add(FIELD_LANGID);

        operation.add(cont);

        cont = new Container("KEYLIST");
        cont.add(model.getKeys(function));
        // The action travels as an extra key in KEYLIST, added after the function's own keys.
        cont.getKeys().add(new Key("ACTION", model.getAction()));
        operation.add(cont);

        List<String> keynams = MdStore.getKEYNAMSFor(function);
        String keygrd = MdStore.getKEYGRDFor(function);
        // KEYMAX caps rows per package and must be at least 1 for the outer loop to advance;
        // KEYNAMS names the fields copied into each row.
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
            cont.setGrids(null);

            while (indexCounter < totalModels &&
                   rowCounter <= keymax) {
                // Entry 0 is skipped without using a row slot, and ROWNR carries the list index
                // while row numbers restart at 1 in each package. With KEYMAX 3 and five entries,
                // package 1 holds entries 1 to 3 as rows 1 to 3, and package 2 holds entry 4 as
                // row 1.
                if (indexCounter > 0) {
                    IModel mo = models.get(indexCounter);
                    Row row = new Row(rowCounter);
                    row.add(new Item("ROWNR", new StringBuilder(String.valueOf(indexCounter)).toString()));

                    for (String keynam : keynams) {
                        Field field = mo.getFieldsField(keynam);
                        if (field != null) {
                            row.add(new Item(field, true));
                        }
                    }
                    rows.add(row);

                    rowCounter++;
                }
                indexCounter++;
            }

            // Only the first pass can come out empty, when entry 0 is the sole entry; a list with
            // at most one entry sends nothing and process returns null.
            if (!rows.getRows().isEmpty()) {
                rowCounter = 1;
                Grid grid = new Grid(keygrd);
                grid.setRows(rows);
                cont.add(grid);


                // The request name carries the package counter, for example
                // customFieldForProjectType_2_ for the second package sent.
                Operation outOperation = ConnectionController.runMiddleware(model, Operation.class, operation, new StringBuilder("customFieldForProjectType_").append(packageCounter).append("_").toString());
                Container screenContainer = outOperation.getContainer("SCREEN");
                globalErrFound = screenContainer.isFieldValue("GLOBALERR");
                if (totalOutOperation != null) {

                    // add errors only  if there was a GLOB-Error
                    if (globalErrFound) {
                        // Only GLOBALERR and RFPERR are copied here, and the failing package's
                        // rows are not appended.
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

    private static boolean isSelected(IModel iModel) {
        for (String key : StatusTransition.selectFieldList) {
            Field keyField = iModel.getFieldsField(key);
            if (keyField.canEdit() && keyField.getBooleanValue()) {
                return true;
            }
        }
        return false;
    }
}
