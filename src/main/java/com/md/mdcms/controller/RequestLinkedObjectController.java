/*
 * Sends the selected entries of a model's list to the middleware under the function C.LNKO.UPD, in
 * batches no larger than the stored key maximum, and merges the replies into one operation.
 * process builds the GLOBAL and KEYLIST containers once, then refills the KEYLIST grid for each
 * batch, using isSelected to pick rows and the stored key names to copy fields into each row. The
 * first reply becomes the merged result, and later replies add their grid rows to its SCREEN grid.
 * A reply that flags GLOBALERR ends the run early.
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
import com.md.mdcms.model.RequestLinkedObject;
import com.md.mdcms.model.Row;
import com.md.mdcms.model.Rows;

import java.util.Iterator;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class RequestLinkedObjectController extends ObjectController implements MdConstants {
	
	public static Logger LOG = LogManager.getLogger(RequestLinkedObjectController.class);
	
	public static Operation process(IModel model) throws UserException {
		Operation operation = new Operation();
    	Container cont = new Container("GLOBAL");
    	String function = "C.LNKO.UPD";
        cont.setFunction(function);
	    cont.add(FIELD_LANGID);
	    operation.add(cont);

	    cont = new Container("KEYLIST");
	    cont.add(model.getKeys(function));
	    operation.add(cont);
	    
	    // Key names, grid name and batch size are all read from the store for the same function.
	    List<String> keynams = MdStore.getKEYNAMSFor(function);
	    String keygrd = MdStore.getKEYGRDFor(function);
	    int keymax = MdStore.getKEYMAXFor(function);
        int packageCounter = 1;
        int rowCounter = 1;
        // indexCounter is kept across batches so that each batch resumes where the last one
        // stopped, and the entry at index 0 is never sent.
        int indexCounter = 0;
        
        List<IModel> models = model.getList();
        int totalModels = models.size();
        boolean globalErrFound = false;
        Operation totalOutOperation = null;
        while (totalModels > indexCounter) {
        	Rows rows = new Rows();
        	// cont still points at the KEYLIST container, so clearing its grids here keeps the
        	// rows of earlier batches out of this request.
        	cont.setGrids(null);
	        for ( ; indexCounter < totalModels && rowCounter <= keymax; indexCounter++ ) {
	        	IModel mo = models.get(indexCounter);
		    	if (indexCounter > 0 && isSelected(mo)) {
	        		Row row = new Row(rowCounter);
	        		// ROWNR holds the entry's position in the whole list rather than its row
	        		// number in the batch, so the fourth entry sends "3".
	        		row.add(new Item("ROWNR", String.valueOf(indexCounter)));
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
	        if (!rows.getRows().isEmpty())
	        {
	    	    rowCounter = 1;
	        	Grid grid = new Grid(keygrd);
	        	grid.setRows(rows);
	        	cont.add(grid);
		        // packageCounter is passed as part of the label for each middleware call, so calls
		        // are numbered 1, 2, 3 in order.
		        Operation outOperation = ConnectionController.runMiddleware(model, Operation.class, operation, "requestLinkedObjects_" + packageCounter + "_");
            	Container screenContainer = outOperation.getContainer("SCREEN");
            	globalErrFound = screenContainer.isFieldValue("GLOBALERR");
            	// With keymax 2 and five selected entries, three calls are made, and the rows from
            	// the second and third replies are appended to the first reply.
            	if (null != totalOutOperation) {
            		if (globalErrFound) {
            			totalOutOperation.getContainer("SCREEN").setFieldValue("GLOBALERR", "true");
            			if (screenContainer.isFieldValue("RFPERR")) {
            				totalOutOperation.getContainer("SCREEN").setFieldValue("RFPERR", "true");
            			}
            			return totalOutOperation;
            		}
		        	totalOutOperation.getContainer("SCREEN").getGrid(keygrd).getRows().getRows().addAll(outOperation.getContainer("SCREEN").getGrid(keygrd).getRows().getRows());
		        }
	        	else
	        	{
	        		totalOutOperation = outOperation;
	        		if (globalErrFound) return totalOutOperation;
	        	}
		        packageCounter++;
	        }
    	    rowCounter = 1;
        }
        // The result is null when no entry was selected, because no call is made.
        return totalOutOperation;
    }

	// A row counts as selected when any of its select fields is editable and checked.
	private static boolean isSelected(IModel iModel) {
		Iterator iterator = RequestLinkedObject.selectFieldList.iterator();
		while (iterator.hasNext()) {
			String key = (String) iterator.next();
			Field keyField = iModel.getFieldsField(key);
			if (keyField.canEdit() && keyField.getBooleanValue()) {
				return true;
			}
		}
		return false;
	}

}
