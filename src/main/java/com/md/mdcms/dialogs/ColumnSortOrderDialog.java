/*
 * A dialog that lets the user reorder a grid's sortable column headers by dragging rows in a
 * one-column table and then saves the new order. createDialogArea copies qualifying headers from
 * the inherited view object into g_headerItems, the list the table shows. While copying, it
 * records icon headers by their position in the header map. Drag and drop both use TransferItems,
 * and a drop calls moveItems, which reorders g_headerItems and refreshes the table. On Save, the
 * SRCICO header and the recorded icon headers are inserted back into the list, and
 * SortOrderController saves it. The dialog then closes even if saving threw.
 */
package com.md.mdcms.dialogs;

import com.md.mdcms.MdConstants;
import com.md.mdcms.MdLog;
import com.md.mdcms.MdPlugin;
import com.md.mdcms.MdUtil;
import com.md.mdcms.Resource;
import com.md.mdcms.controller.SortOrderController;
import com.md.mdcms.exception.UserException;
import com.md.mdcms.model.GridSet;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.Item;
import com.md.mdcms.model.TransferItems;
import com.md.mdcms.views.listener.DragTableItemListener;
import com.md.mdcms.views.provider.MdViewContentProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * Class ColumnSortOrderDialog.
 */
public class ColumnSortOrderDialog extends MdGridDialog implements MdConstants {

    /**
     * Logger for the debug and error messages written while saving and building columns.
     */
    protected static Logger LOG = LogManager
            .getLogger(ColumnSortOrderDialog.class);
    // icon headers are preserved, not editable in this dialog
    private Map<Integer, String> g_iconHeaderToPreserve = new HashMap<Integer, String>();
    // labels used for the configuration table header
    private List<String> g_columnLabels = Arrays.asList("Column name");
    
    /**
     * Working list shown in the table, reordered by drops and handed to SortOrderController on
     * Save.
     */
    private List<Item> g_headerItems;    
    /**
     * Grid set that SortOrderController saves the column order for.
     */
    private GridSet g_gridSet;



    /**
     * Instantiates a new column sort order dialog
     * 
     * @param parentShell
     *            the parent shell
     * @param model
     *            the model
     * @param gridSet
     *            the grid set
     */
    public ColumnSortOrderDialog(Shell parentShell, IModel model,
            GridSet gridSet) {
        super(parentShell, model, false, false);
        this.g_gridSet= gridSet;
    }

    /**
     * Class ViewLabelProvider.
     */
    class ViewLabelProvider extends LabelProvider implements 
        ITableLabelProvider {
        
        /**
         * One Image per descriptor, so repeated rows reuse the same icon instead of creating a new
         * one on each paint.
         */
        private Map<ImageDescriptor, Image> imageCache = new HashMap<ImageDescriptor, Image>(11);
        ImageDescriptor descriptor = null;
        Image image = null;
        
        /**
         * Only column 0 has text, the item's value; any failure, such as a cast of a non-Item,
         * yields an empty string.
         */
        public String getColumnText(Object obj, int columnIndex) {
            try{
                if(columnIndex == 0){
                    Item item = (Item) obj;
                    return item.getValue();
                }
            }catch (Exception e) {
            }
            return "";
        }

        /**
         * The shared descriptor and image fields are reset on each call so a previous row's icon
         * is not returned.
         */
        public Image getColumnImage(Object obj, int columnIndex) {

            descriptor = null;
            image = null;

            Item item = (Item) obj;

            if (columnIndex == 0) {
                if (item.getId().equals("SRCICO")) {
                    descriptor = MdPlugin.getImageDescriptor("icons/edit.gif");
                }
            }
            else if (item.getValue().equals("")){
                item.getId().equals("SRCICO");
            }

            // Look up the cache first and create the image only the first time this descriptor is
            // seen.
            if (descriptor != null) {
                image = imageCache.get(descriptor);
                if (image == null) {
                    image = descriptor.createImage();
                    imageCache.put(descriptor, image);
                }
            }

            return image;
        }
    }

    /**
     * @{inheritDoc.
     */
    @Override
    protected Control createDialogArea(Composite parent) {

        this.g_parent= parent;

        // Title text comes from the dialog resource strings.
        parent.getShell().setText(Resource.getDialogResourceString("CHANGE_COLUMN_SORT_ORDER"));

        Composite container = (Composite) super.createDialogArea(parent);
        container.setLayout(new GridLayout(1, false));
        
        // Read-only hint line with a yellow background, above the table.
        Text infoText= new Text(container, SWT.NONE);
        infoText.setEditable(false);
        infoText.setText("Drag and drop columns to change order");
        infoText.setBackground(SWTResourceManager.getColor(SWT.COLOR_YELLOW));
        infoText.setLayoutData(new GridData(SWT.FILL, SWT.LEFT, true, false));

        // get source header values to preserve and populate the table viever
        g_headerItems= new ArrayList<Item>();
        // Position of each header in the map's iteration order, used later as its reinsertion
        // index.
        int counter= 0;
        for (Item item: g_viewObject.getHeaders().values()) {
            if (MdUtil.checkIconHeader(item.getId())) {
                // preserve the header for icon
                g_iconHeaderToPreserve.put(counter, item.getId());
            }
            // Only headers with a non-empty value and a sort sequence above zero are listed for
            // reordering.
            if (!item.getValue().equals("") && item.getSortSequence() > 0) {
                // A new Item built from the header goes into the list, so moves act on
                // g_headerItems rather than on the map's entries.
                Item headerItem = new Item(item);
                g_headerItems.add(headerItem);
            }
            counter++;
        }

        // g_tableViewer is the inherited viewer field; it must exist before createTableColumns
        // adds columns to it.
        g_tableViewer = new TableViewer(container, SWT.NO_SCROLL | SWT.H_SCROLL | SWT.V_SCROLL);

        g_tableViewer.setContentProvider(new MdViewContentProvider());
        createTableColumns();

        g_tableViewer.setLabelProvider(this.new ViewLabelProvider());
        g_tableViewer.getTable().setLayoutData(
                new GridData(GridData.FILL, GridData.FILL, true, true));
        // The label provider and columns are set before the input, so the first rendering already
        // shows the values and icons.
        g_tableViewer.setInput(g_headerItems);
        MdUtil.resizeTableColumns(g_tableViewer);
        g_tableViewer.refresh(true);

        addDragSupport();
        addDropSupport();

        // Sizes the dialog to fit the table and hint line.
        parent.pack();
        
        return container;
    }

    /**
     * Rows are dragged as move operations through TransferItems; DragTableItemListener supplies
     * the dragged data.
     */
    private void addDragSupport() {
        int operations = DND.DROP_MOVE;
        Transfer[] transferType = new Transfer[] {TransferItems.getInstance()};
        g_tableViewer.addDragSupport(operations, transferType,
                new DragTableItemListener(g_tableViewer));
    }

    /**
     * Drops accept the same TransferItems type that drags produce, so only rows from this table
     * can be dropped.
     */
    private void addDropSupport() {
        int operations = DND.DROP_MOVE;
        Transfer[] transferTypes = new TransferItems[] {TransferItems.getInstance()};
        g_tableViewer.addDropSupport(operations, transferTypes,
            new DropTargetAdapter() {

                final TransferItems transferItem = TransferItems.getInstance();

                @Override
                public void drop(DropTargetEvent event) {
                    // Converts the transferred data back into the dragged Item.
                    Item draggedItem = (Item) transferItem.nativeToJava(event.currentDataType);
                    Widget widget = event.item;

                    // event.item is null when the pointer is not over a table row, and then
                    // nothing moves.
                    if (widget != null) {
                        Item droppedItem = (Item) widget.getData();

                        moveItems(draggedItem, droppedItem);
                    }
                }

                @Override
                public void dragOver(DropTargetEvent event) {
                    // Select feedback is shown only for TransferItems data; other data types get
                    // no feedback.
                    event.feedback = DND.FEEDBACK_SELECT;
                    if (transferItem.isSupportedType(event.currentDataType)) {
                        event.feedback = DND.FEEDBACK_SELECT;
                    } else {
                        event.feedback = DND.FEEDBACK_NONE;
                    }
                }
            });
    }

    /**
     * @{inheritDoc.
     */
    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // Cancel comes before Save, and Save is the default button.
        createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
        createButton(parent, IDialogConstants.OK_ID, "Save", true);
    }

    /**
     * @{inheritDoc.
     */
    @Override
    protected void buttonPressed(int buttonId) {

        setDialogLocation();
        
        if (buttonId == IDialogConstants.CANCEL_ID) {
            super.buttonPressed(buttonId);
            
        } else {
            // re add the selection column
            if ((g_viewObject.getHeaders().get("SRCICO")) != null) {
                // SRCICO is put back at index 1, after the first column (0 for an empty list),
                // before icon headers are restored at their saved positions.
                this.g_headerItems.add(Math.min(1, this.g_headerItems.size()), g_viewObject.getHeaders().get("SRCICO"));
            }
            // re add icon header
            if ((this.g_iconHeaderToPreserve != null) && (!this.g_iconHeaderToPreserve.isEmpty())) {
                // Each preserved icon header goes back at its recorded position, capped at the
                // list size; for example, a saved position of 5 in a three-item list appends it at
                // index 3.
                for (Integer count: this.g_iconHeaderToPreserve.keySet()) {
                    this.g_headerItems.add(Math.min(count, this.g_headerItems.size()), new Item(this.g_iconHeaderToPreserve.get(count), ""));
                }
            }
                
            // save and close
            try {
                MdLog.logDebug(LOG, "Save column sort order");
                // The grid set and the reordered list go to the controller; the middle argument is
                // passed as null.
                SortOrderController sortOrderController= new SortOrderController(g_gridSet, null, this.g_headerItems);
                sortOrderController.saveColumnsSortOrder();
                MdLog.logDebug(LOG, "Column sort order saved");                
            } catch (Exception e) {
                if (e instanceof UserException) {
                    MdLog.logError(LOG, e);
                } else {
                    MdLog.logError(LOG, e);
                }
            }

            super.buttonPressed(buttonId);
        }
    }


    /**
     * Create table table's columns.
     */
    @Override
    public void createTableColumns() {
        // set the columns of the table
        TableViewerColumn tvc;

        // One table column per label; g_columnLabels holds only "Column name", so the table has a
        // single column.
        for (String columnLabel : g_columnLabels) {
            tvc = new TableViewerColumn(this.g_tableViewer, SWT.NONE);
            try {
                tvc.getColumn().setText(columnLabel);
            } catch (Exception e) {
                MdLog.logError(LOG, e);
                tvc.getColumn().setText("");
            }
        }

        this.g_tableViewer.getTable().setHeaderVisible(true);
        this.g_tableViewer.getTable().setLinesVisible(true);
    }
    
    
    /**
     * Move items on the table
     * 
     * @param draggedItem
     *            the dragged item
     * @param droppedItem
     *            the dropped item
     */
    public void moveItems(Item draggedItem, Item droppedItem) {

        //remove from the list the dragged item
        int indexDrag = this.g_headerItems.indexOf(draggedItem);
        // The drop index is taken before the removal, so a row dragged down lands after its target
        // and a row dragged up lands before it. For example, in [A,B,C,D], dragging A onto C
        // removes A to give [B,C,D], and inserting at 2 gives [B,C,A,D].
        int indexDrop = this.g_headerItems.indexOf(droppedItem);                

        // If equals finds no match, the list is searched by id. The counter starts at -1 and is
        // incremented before each check, so it stops at the matching item's index, which is 0 for
        // the first item.
        if (indexDrag < 0) {
            for (Item headerItem: this.g_headerItems) {
                indexDrag++;
                if (headerItem.getId().equals(draggedItem.getId())) {
                    break;
                }
            }
        }
        Item removedItem= this.g_headerItems.remove(indexDrag);

        // add the dragged item as the sibling of the droppedItem
        this.g_headerItems.add(indexDrop, removedItem);
        // Redraws the table from the reordered g_headerItems list.
        this.g_tableViewer.refresh();
    }

}
