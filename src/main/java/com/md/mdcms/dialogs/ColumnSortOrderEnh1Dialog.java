package com.md.mdcms.dialogs;

import com.md.mdcms.MdConstants;
import com.md.mdcms.MdLog;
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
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
 * Drag and drop column sort order
 * Shows the columns that have a sort sequence or are favourites
 */
public class ColumnSortOrderEnh1Dialog extends MdGridDialog implements MdConstants {
    protected static Logger LOG = LogManager.getLogger(ColumnSortOrderEnh1Dialog.class);

    /**
     * Keys are positions among the saved headers (grid items, icon headers and SRCICO), in header
     * order, and values are icon header ids. They are used to put icon columns back in place on save.
     */
    private Map<Integer, String> g_iconHeaderToPreserve = new HashMap<>();
    /**
     * The table has exactly one column, which shows each item's value.
     */
    private List<String> g_columnLabels = Arrays.asList("Column name");
    private List<Item> g_headerItems;
    private GridSet g_gridSet;
	
    /**
     * Create the dialog.
     * @param parentShell
     * @param model
     * @param gridSet
     */
    public ColumnSortOrderEnh1Dialog(Shell parentShell, IModel model, GridSet gridSet) {
        super(parentShell, model, false, false);
        g_gridSet = gridSet;
    }

    /**
     * Label provider
     */
    class ViewLabelProvider extends LabelProvider implements ITableLabelProvider {
        /**
         * Caches one Image per descriptor, so repeated repaints of the same favourite create its
         * image only once.
         */
        private Map<ImageDescriptor, Image> imageCache = new HashMap<>(11);
        ImageDescriptor descriptor = null;
        Image image = null;

        @Override
        public String getColumnText(Object obj, int columnIndex) {

            try {
                switch (columnIndex) {
                    case 0:
                        Item item = ((Item) obj);
                        return item.getValue();
                    default:
                        return "";
                }
            } catch (Exception e) {
                return "";
            }
        }

        @Override
        public Image getColumnImage(Object obj, int columnIndex) {
            descriptor = null;
            image = null;
            Item item = ((Item) obj);

            // Only favourites get an icon; for every other row this method returns null.
            if (item.isFavourite()) {
                descriptor = MdUtil.getImageDescriptor(item.getId(), item.getId(), item);
            }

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
     * Create contents of the dialog.
     * @param parent
     */
    @Override
    protected Control createDialogArea(Composite parent) {
        g_parent = parent;
        parent.getShell().setText(Resource.getDialogResourceString("CHANGE_COLUMN_SORT_ORDER"));
        Composite container = (Composite) super.createDialogArea(parent);
        container.setLayout(new GridLayout(1, false));

        // create a info bar
        Text infoText = new Text(container, SWT.NONE);
        infoText.setEditable(false);
        infoText.setText("Drag and drop columns to change order");
        infoText.setBackground(SWTResourceManager.getColor(SWT.COLOR_YELLOW));
        infoText.setLayoutData(new GridData(SWT.FILL, SWT.LEFT, true, false));
		
        // create header items
        g_headerItems = new ArrayList<Item>();
        // Counts the headers that are saved: the grid items, the icon headers and SRCICO.
        int counter = 0;
        for (Item item: g_viewObject.getHeaders().values()) {
            // remember the position of star and image columns so they can be restored on save
            if (MdUtil.checkIconHeader(item.getId())) {
                g_iconHeaderToPreserve.put(counter, item.getId());
            }
            
            // only add columns with label and sort sequence or favourite to the drag&drop grid
            if (!item.getValue().equals("") && (item.getSortSequence() > 0 || item.isFavourite())) {
                // The grid holds new Item objects built from the headers, not the header entries
                // themselves.
                Item headerItem = new Item(item);
                g_headerItems.add(headerItem);
                counter++;
            } else if (MdUtil.checkIconHeader(item.getId()) || "SRCICO".equals(item.getId())) {
                counter++;
            }
        }

        // create table viewer
        g_tableViewer = new TableViewer(container, SWT.NO_SCROLL | SWT.H_SCROLL | SWT.V_SCROLL);
        g_tableViewer.setContentProvider(new MdViewContentProvider());
        createTableColumns();
        g_tableViewer.setLabelProvider(new ViewLabelProvider());
        g_tableViewer.getTable().setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
        // Input is set after the columns and the label provider exist, so the first render has
        // both.
        g_tableViewer.setInput(g_headerItems);
        MdUtil.resizeTableColumns(g_tableViewer);
        g_tableViewer.refresh(true);

        addDragSupport();
        addDropSupport();
		
        parent.pack();
        return container;
    }

    /**
     * Add drag support
     */
    private void addDragSupport() {
        int operations = DND.DROP_MOVE;
        Transfer[] transferType = new Transfer[] { TransferItems.getInstance()};
        g_tableViewer.addDragSupport(operations, transferType, new DragTableItemListener(g_tableViewer));
    }

    /**
     * Add drop support
     */
    private void addDropSupport() {
        int operations = DND.DROP_MOVE;
        Transfer[] transferTypes = new TransferItems[]{TransferItems.getInstance()};
        g_tableViewer.addDropSupport(operations, transferTypes, new DropTargetAdapter() {
            final TransferItems transferItem = TransferItems.getInstance();
			
            @Override
            public void drop(DropTargetEvent event) {
                Item draggedItem = (Item) transferItem.nativeToJava(event.currentDataType);
                Widget widget = event.item;
                // A drop on empty table space, with no row under the cursor, changes nothing.
                if (widget != null) {
                    Item droppedItem = (Item) widget.getData();
                    moveItems(draggedItem, droppedItem);
                }
            }

            @Override
            public void dragOver(DropTargetEvent event) {
                // Rows are highlighted as targets only for the item transfer type; any other type
                // shows no feedback.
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
     * Create contents of the button bar.
     * @param parent
     */
    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
        createButton(parent, IDialogConstants.OK_ID,"Save", true);
    }

    /**
     * Process button click event
     * @param buttonId
     */
    @Override
    protected void buttonPressed(int buttonId) {
        setDialogLocation();
		
        if (buttonId == IDialogConstants.CANCEL_ID) {
            super.buttonPressed(buttonId);
        } else {
            List<Item> saveItems = new ArrayList<Item>(g_headerItems);
            // add image column to the header items if present
            if (g_viewObject.getHeaders().get("SRCICO") != null) {
                // The SRCICO header goes in at index 1 (0 for an empty list) before the preserved
                // icon headers are reinserted, so those later inserts shift it right.
                saveItems.add(Math.min(1, saveItems.size()), g_viewObject.getHeaders().get("SRCICO"));
            }

            // if current view has icon or star column, then insert it in the correct location
            if (g_iconHeaderToPreserve != null && !g_iconHeaderToPreserve.isEmpty()) {
                // Each preserved icon header is reinserted at its recorded position as a new Item
                // with an empty value.
                for (Integer count: g_iconHeaderToPreserve.keySet()) {
                    saveItems.add(count, new Item(g_iconHeaderToPreserve.get(count), ""));
                }
            }

            // Save failures are logged and shown, and the dialog then stays open.
            try {
                MdLog.logDebug(LOG, "Save column sort order");
                SortOrderController sortOrderController = new SortOrderController(g_gridSet,null,saveItems);
                sortOrderController.saveColumnsSortOrder();
                MdLog.logDebug(LOG, "Column sort order saved");
            } catch (Exception e) {
                if (e instanceof UserException) {
                    MdLog.logError(LOG, e);
                } else {
                    MdLog.logError(LOG, e);
                }
                MessageDialog.openError(getShell(), Resource.getDialogResourceString("CHANGE_COLUMN_SORT_ORDER"),
                        e.getMessage() != null ? e.getMessage() : e.toString());
                return;
            }
            super.buttonPressed(buttonId);
        }
    }

    /**
     * Create SWT table columns
     */
    @Override
    public void createTableColumns() {
        // Creates one table column per label in g_columnLabels.
        for (String columnLabel: g_columnLabels) {
            TableViewerColumn tvc = new TableViewerColumn(g_tableViewer, SWT.NONE);
            try {
                tvc.getColumn().setText(columnLabel);
            } catch(Exception e) {
                MdLog.logError(LOG, e);
                tvc.getColumn().setText("");
            }
        }

        g_tableViewer.getTable().setHeaderVisible(true);
        g_tableViewer.getTable().setLinesVisible(true);
    }

    /**
     * Move the dragged item to the position of the dropped item
     * @param draggedItem
     * @param droppedItem
     */
    public void moveItems(Item draggedItem, Item droppedItem) {
        // Both lookups use equals; the dragged item arrives through the transfer and may not match
        // by equality.
        int indexDrag = g_headerItems.indexOf(draggedItem);
        int indexDrop = g_headerItems.indexOf(droppedItem);

        // dragged item not found by equality, look it up by id
        if (indexDrag < 0) {
            // indexDrag starts at -1 and is incremented before each compare. A match on the third
            // item gives -1 + 3 = 2.
            for (Item headerItem: g_headerItems) {
                indexDrag++;
                if (headerItem.getId().equals(draggedItem.getId())) {
                    break;
                }
            }
        }
        
        // move the dragged column
        Item removedItem = g_headerItems.remove(indexDrag);
        g_headerItems.add(indexDrop, removedItem);

        g_tableViewer.refresh();
    }
}
