/*
 * Sends a grid's column order and sort column to the middleware, or a request to clear them, and
 * can also save that order locally together with favourites. The constructor fixes the header list
 * once, and createGridOperation turns it into a request. reset and saveColumnsSortOrder send that
 * request for the grid's own screen, then for each further screen reached by following
 * MdStore.screenDependMap.
 */
package com.md.mdcms.controller;

import com.md.mdcms.MdConstants;
import com.md.mdcms.MdPlugin;
import com.md.mdcms.MdStore;
import com.md.mdcms.MdUtil;
import com.md.mdcms.SortOrderHandler;
import com.md.mdcms.exception.UserException;
import com.md.mdcms.model.Container;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.Grid;
import com.md.mdcms.model.GridSet;
import com.md.mdcms.model.Item;
import com.md.mdcms.model.Key;
import com.md.mdcms.model.Operation;
import com.md.mdcms.model.Row;
import com.md.mdcms.model.Rows;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SortOrderController implements MdConstants {
    private GridSet g_gridSet;
    /**
     * Header items in column order; favourites kept in this list are never sent as rows.
     */
    private List<Item> g_headerItems;
    private String g_listViewId;

    public SortOrderController(GridSet gridSet, Map<String, Item> headers, 
                               List<Item> headerItems) {
        super();
        g_gridSet = gridSet;

        // Without a given list, one is built from the header map, skipping favourites and items
        // with an empty value other than SRCICO; its order follows the map's iteration order. A
        // given list is kept by reference, so later changes to it show up here.
        if (headerItems == null) {
            g_headerItems = new ArrayList<Item>();

            for (Item item : headers.values()) {
                if ((item.getValue().equals("") && !item.getId().equals("SRCICO")) ||
                    item.isFavourite())
                    continue;

                Item headerItem = new Item(item);
                g_headerItems.add(headerItem);
            }

        } else
            g_headerItems = headerItems;

    }

    public void reset() throws UserException {
        boolean saveNext = true;
        Operation operation = createGridOperation("CLEAR");

        // After each send, the same request is retargeted to the screen that depends on the
        // current one, and the loop ends at the first screen with no entry in the map.
        while (saveNext) {
            ConnectionController.runMiddleware(g_gridSet, Operation.class, operation, 
                                               "gridSet_");

            String screen = operation.getKeyScreen();
            String nextScreen = MdStore.screenDependMap.get(screen);

            if (nextScreen != null)
                operation.setKeyScreen(nextScreen);
            else
                saveNext = false;
        }
    }

    public void saveColumnsSortOrder() throws UserException {
        if (MdPlugin.COLUMN_ORDER_SAVING_ENABLED) {
            boolean saveNext = true;
            Operation operation = createGridOperation(null);

            while (saveNext) {
                ConnectionController.runMiddleware(g_gridSet, Operation.class, operation, 
                                                   "gridSet_");

                String screen = operation.getKeyScreen();
                String nextScreen = MdStore.screenDependMap.get(screen);

                if (nextScreen != null)
                    operation.setKeyScreen(nextScreen);
                else
                    saveNext = false;
            }
        }
        
        // Runs regardless of the middleware flag, saving the header order under the grid set's
        // SCREEN and GRID key values.
        if (MdPlugin.COLUMN_ORDER_WITH_FAVOURITES_ENABLED) {
            List<Key> keys = g_gridSet.getKeys();
            String screen = MdUtil.getKeyValue(keys, "SCREEN");
            String grid = MdUtil.getKeyValue(keys, "GRID");
            SortOrderHandler.saveOrder(screen, grid, g_headerItems);
        }
    }

    private Operation createGridOperation(String action) throws UserException {
        Operation operation = new Operation();

        Container cont = new Container("GLOBAL");
        String function = g_gridSet.getLIST_FUNCTION();
        cont.setFunction(function);
        cont.add(FIELD_LANGID);

        if (action != null) {
            cont.add(new Field("ACTION", action));
        }
        operation.add(cont);

        cont = new Container("KEYLIST");
        cont.add(g_gridSet.getKeys());
        operation.add(cont);

        // The grid is added to the KEYLIST container, because cont now refers to it.
        if (action == null) { // no action => set new column order

            MdStore.getKEYNAMSFor(function);
            String keygrd = MdStore.getKEYGRDFor(function);
            MdStore.getKEYMAXFor(function);

            String sortFieldName = g_gridSet.getSortColumnName();
            String sortOrder = (g_gridSet.isAscendingSort()) ? "A" : "D";

            Rows rows = new Rows();
            cont.setGrids(null);

            // Row numbers start at 1 and count only non-favourite items; with headers A, favourite
            // B and C, sorted on C descending, row 1 is FIELD A and row 2 is FIELD C with SORT D.
            int rowCounter = 1;
            for (Item item : g_headerItems) {
                String id = item.getId();

                if (item.isFavourite()) {
                    continue;
                }

                Row row = new Row(rowCounter);
                row.add(new Item("FIELD", id));

                if (sortFieldName != null && sortFieldName.equals(id)) {
                    row.add(new Item("SORT", sortOrder));
                }
                rows.add(row);

                rowCounter++;

            }
            Grid grid = new Grid(keygrd);
            grid.setRows(rows);
            cont.add(grid);
        }

        return operation;
    }
}
