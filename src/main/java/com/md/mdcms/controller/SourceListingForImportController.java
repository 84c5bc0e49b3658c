/*
 * Sends the selected entries of a model's list to the middleware under function C.SIDR.UPD, in
 * packages of at most KEYMAX rows, and stores the combined reply on the model. isSelected picks
 * the entries by checking the flag fields named in SourceListingForImport.selectFieldList. Later
 * packages add their grid rows to the first reply, and a global error stops sending and carries
 * its error flags into the merged reply.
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
import com.md.mdcms.model.SourceListingForImport;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SourceListingForImportController implements MdConstants {
    public static Logger LOG =
        LogManager.getLogger(SourceListingForImportController.class);

    // sends the selected rows of the model's list in packages and stores the combined response on the model
    public static void process(IModel model) throws UserException {
        Operation operation = new Operation();
        Container cont = new Container("GLOBAL");
        String function = "C.SIDR.UPD";
        cont.setFunction(function);

        cont.add(FIELD_LANGID);

        operation.add(cont);

        cont = new Container("KEYLIST");
        cont.add(model.getKeys(function));
        operation.add(cont);

        // KEYNAMS names the fields copied into each row, KEYGRD is the grid id used in both
        // request and reply, and KEYMAX caps rows per package; KEYMAX must be at least 1 for the
        // outer loop to advance.
        List<String> keynams = MdStore.getKEYNAMSFor(function);
        String keygrd = MdStore.getKEYGRDFor(function);
        int keymax = MdStore.getKEYMAXFor(function);
        int packageCounter = 1;
        int rowCounter = 1;
        // Starts at 1, so list entry 0 is never sent; a list with one or no entries sends nothing
        // and stores null as the response.
        int indexCounter = 1;

        List<IModel> models = model.getList();
        int totalModels = models.size();

        boolean globalErrFound = false;
        Operation totalOutOperation = null;
        // Example with KEYMAX 2 and entries 1, 2, 4 and 5 selected out of six: package 1 holds
        // entries 1 and 2 as rows 1 and 2, and package 2 holds entries 4 and 5 as rows 1 and 2,
        // while ROWNR keeps the list index.
        while (indexCounter < totalModels) {
            Rows rows = new Rows();
            // The request object is reused, so the previous package's grid is cleared before the
            // new one is added.
            cont.setGrids(null);

            while (indexCounter < totalModels &&
                   rowCounter <= keymax) {
                IModel mo = models.get(indexCounter);

                if (SourceListingForImportController.isSelected(mo)) {

                    Row row = new Row(rowCounter);
                    row.add(new Item("ROWNR",
                                     new StringBuilder(String.valueOf(indexCounter)).toString()));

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

            // A pass with no selected entries sends nothing and does not advance the package
            // counter.
            if (!rows.getRows().isEmpty()) {
                rowCounter = 1;
                Grid grid = new Grid(keygrd);
                grid.setRows(rows);
                cont.add(grid);


                Operation outOperation =
                    ConnectionController.runMiddleware(model, Operation.class,
                                                       operation,
                                                       new StringBuilder("sourceListingForImport_").append(packageCounter).append("_").toString());
                Container screenContainer = outOperation.getContainer("SCREEN");
                globalErrFound = screenContainer.isFieldValue("GLOBALERR");
                // On a global error in a later package, only its error flags are carried over and
                // the loop stops, so its rows and any remaining entries are neither merged nor
                // sent.
                if (totalOutOperation != null) {

                    // add errors only  if there was a GLOB-Error
                    if (globalErrFound) {
                        totalOutOperation.getContainer("SCREEN").setFieldValue("GLOBALERR",
                                                                               "true");

                        if (screenContainer.isFieldValue("RFPERR")) {
                            totalOutOperation.getContainer("SCREEN").setFieldValue("RFPERR",
                                                                                   "true");
                        }
                        if (screenContainer.isFieldValue("PROJERR")) {
                            totalOutOperation.getContainer("SCREEN").setFieldValue("PROJERR",
                                                                                   "true");
                        }
                        if (screenContainer.isFieldValue("TASKERR")) {
                            totalOutOperation.getContainer("SCREEN").setFieldValue("TASKERR",
                                                                                   "true");
                        }
                        if (screenContainer.isFieldValue("STSKERR")) {
                            totalOutOperation.getContainer("SCREEN").setFieldValue("STSKERR",
                                                                                   "true");
                        }
                        break;
                    }

                    totalOutOperation.getContainer("SCREEN").getGrid(keygrd).getRows().getRows().addAll(outOperation.getContainer("SCREEN").getGrid(keygrd).getRows().getRows());
                } else {
                    totalOutOperation = outOperation;
                    // A global error in the first package ends processing with that reply as the
                    // stored result.
                    if (globalErrFound) {
                        break;
                    }
                }

                packageCounter++;
            }
            rowCounter = 1;
        }

        model.setOnlyResponseOperation(totalOutOperation);
    }

    /**
     * An entry counts as selected when any listed flag field is editable and true; every listed
     * field must exist on the entry, since a null field would throw.
     */
    private static boolean isSelected(IModel iModel) {
        for (String key : SourceListingForImport.selectFieldList) {
            Field keyField = iModel.getFieldsField(key);
            if (keyField.canEdit() && keyField.getBooleanValue()) {
                return true;
            }
        }
        return false;
    }
}
