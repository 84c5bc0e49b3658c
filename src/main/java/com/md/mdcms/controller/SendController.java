/*
 * Builds send and log requests from list screens and passes them to the middleware through
 * ConnectionController. sendRFP packs the global data, the selected entry's keys and the list rows
 * into one request. It then asks for further pages while the reply reports more rows, merging them
 * into the first reply.
 */
package com.md.mdcms.controller;

import com.md.mdcms.MdConstants;
import com.md.mdcms.MdLog;
import com.md.mdcms.model.Container;
import com.md.mdcms.model.Grid;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.Operation;
import com.md.mdcms.model.Row;
import com.md.mdcms.model.Rows;

import java.util.ArrayList;
import java.util.List;

public class SendController implements MdConstants {
    public SendController() {
        super();
    }

    public static Operation sendRFP(Operation listOperation, IModel selectedObject, 
                                    IModel listObject) {
        //Construct Send RFP
        Operation operation = new Operation();
        Container container = listOperation.getContainer("GLOBAL");
        //set the Request Code
        container.getField("REQUESTCODE").setValue("SEND");
        operation.add(container);
        // Keyfields

        container = new Container("KEYLIST");
        // Keys come from the selected entry, chosen for the list's detail function.
        container.setKeys(selectedObject.getKeys(listObject.getDETAIL_FUNCTION()));
        operation.add(container);
        //SCREEN
        container = new Container("SCREEN");
        container.setFields(listObject.getFieldList());
        Grid grid = new Grid();
        // Grid id and header are copied from the first grid of the incoming SCREEN container, so
        // that grid must exist or get(0) throws.
        grid.setId(listOperation.getContainer("SCREEN").getGrids().get(0).getId());
        grid.setHeader(listOperation.getContainer("SCREEN").getGrids().get(0).getHeader());
        int counter = 0;
        List<Row> rowItems = new ArrayList<Row>();
        List<IModel> models = listObject.getList();
        // List entry 0 is skipped, and every other entry becomes a row numbered by its list index;
        // with three entries, entries 1 and 2 become rows 1 and 2.
        for (IModel model : models) {
            if (counter > 0) {
                rowItems.add(model.asRow(counter));
            }
            counter++;
        }

        Rows rows = new Rows();
        rows.setRows(rowItems);
        grid.setRows(rows);
        container.add(grid);
        operation.add(container);
        //Sending RFP to Middleware
        Operation totalOperation = null;
        boolean moreRows = false;
        // The same request object is resent for each page. The first reply is kept whole, later
        // replies only contribute their rows, and the request code is switched to PAGEDOWN before
        // each further round.
        do {
            Operation inOperation =
                ConnectionController.runMiddleware(selectedObject, Operation.class,
                                                   operation, "sendRFP");

            moreRows = inOperation.hasMoreRows();
            //Appending rows
            if (totalOperation == null) {
                totalOperation = inOperation;
            } else {
                totalOperation.addRows(inOperation.getRows());
            }
            //Request the next page
            if (moreRows)
                operation.setRequestCode("PAGEDOWN");

        } while (moreRows);

        //            Logic to pop up the message
        try {
            // A null control value makes equals throw; the exception is only logged and the merged
            // reply is still returned.
            if (totalOperation.getControlFieldValue().equals("DONE"))
                totalOperation.showMessages();
        } catch (Exception e) {
            MdLog.logError(e);
        }
        return totalOperation;
    }

    /**
     * Sends only the GLOBAL container of the view model's current response, with its request code
     * set to GETLOG, and returns the reply without storing it.
     */
    public static Operation getlog(IModel viewObject) {
        //Get a handle to the ViewObjectOperation
        Operation viewObjectOperation = viewObject.getResponseOperation();
        //Constructs the getLog Operation
        Operation operation = new Operation();
        Container container = viewObjectOperation.getContainer("GLOBAL");
        //set the Request Code
        container.getField("REQUESTCODE").setValue("GETLOG");
        operation.add(container);
        //Sending getlog to Middleware
        Operation inOperation =
            ConnectionController.runMiddleware(viewObject, Operation.class,
                                               operation, "getlogRFP");
        return inOperation;
    }
}
