/*
 * Sends a middleware "gridSet" request that sets a list's columns and sort from a GridSet model.
 * It builds a GLOBAL container for the model's list function, then a KEYLIST container holding the
 * model's keys and a grid. The grid's name, key field names and row count come from MdStore for
 * that function. Any UserException raised on the way is logged and the request is not sent.
 */
package com.md.mdcms.controller;

import com.md.mdcms.MdConstants;
import com.md.mdcms.MdLog;
import com.md.mdcms.MdStore;
import com.md.mdcms.exception.UserException;
import com.md.mdcms.model.Container;
import com.md.mdcms.model.Grid;
import com.md.mdcms.model.GridSet;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.Item;
import com.md.mdcms.model.Operation;
import com.md.mdcms.model.Row;
import com.md.mdcms.model.Rows;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class GridSetController implements MdConstants {
  protected static Logger LOG = LogManager.getLogger(GridSet.class);  
  
  public static void setColumnsAndSort(GridSet modelObject) {
    Operation operation = new Operation();

    //GLOBAL Section
    Container container = new Container("GLOBAL");
    try {
      String function = modelObject.getLIST_FUNCTION();
      container.setFunction(function);
      container.add(FIELD_LANGID);
      operation.add(container);
      //KEYLIST Section
      container = new Container("KEYLIST");
      container.add(modelObject.getKeys(modelObject, function));
      operation.add(container); 
      //Grids section
      //construct the grd
      List<String> keynams = MdStore.getKEYNAMSFor(function);
      String keygrd = MdStore.getKEYGRDFor(function);
      int keymax = MdStore.getKEYMAXFor(function);
      Rows rows = new Rows();
      // Clears any grids on the KEYLIST container so that the grid built below is the only one it
      // carries.
      container.setGrids(null);
      List<IModel> columns = modelObject.getList();
      // Builds one row per possible key slot. For example, keymax 3, two columns and two key names
      // give rows ROWNR "1" to "3", each with 1 + 2*2 = 5 items.
      for (int rowcount = 0; rowcount < keymax; rowcount++) {
        Row row = new Row(rowcount);
        row.add(new Item("ROWNR", "" + (rowcount + 1)));
        for (IModel iModel : columns) {
          for (String keynam : keynams) {
            // Items follow column order first and key-name order second, so the middleware reads
            // them positionally in that nesting.
            row.add(iModel.getFieldsField(keynam).asFieldItem());
          }
        }
        rows.add(row);
      }
      Grid grid = new Grid(keygrd);
      grid.setRows(rows);
      
      // The grid is added to the KEYLIST container, which was already added to the operation, so
      // it travels inside that section.
      container.add(grid);
      ConnectionController.runMiddleware(modelObject, Operation.class, operation, "gridSet");
     
    } catch (UserException e) {
      MdLog.logError(LOG,e);
    }
  }
}
