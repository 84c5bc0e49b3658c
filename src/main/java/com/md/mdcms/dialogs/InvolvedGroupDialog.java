/*
 * Lists the involved groups of the view object in a table whose columns come from the object's
 * header items. A left-click selection loads the detail object for the chosen row and opens it in
 * an AddModelDialog for editing, unless its control field says "CLOSE". When that edit ends with
 * OK, the list is reloaded from the view object's trigger object and fed back into the table. Any
 * button other than Cancel copies the entered field values into the model before the base dialog
 * handles the press.
 */
package com.md.mdcms.dialogs;

import com.md.mdcms.MdLog;
import com.md.mdcms.MdUtil;
import com.md.mdcms.controller.DetailDataController;
import com.md.mdcms.controller.ListDataController;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.Item;
import com.md.mdcms.model.ProjectInvolvedGroup;
import com.md.mdcms.views.provider.IMdTableLabelProvider;
import com.md.mdcms.views.provider.MdListViewLabelProvider;
import com.md.mdcms.views.provider.MdViewContentProvider;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableColumn;

public class InvolvedGroupDialog extends MdGridDialog
{
    protected IMdTableLabelProvider	g_tableLabelProvider;
    protected TableSortListener	g_tableSortListener;
    
    public InvolvedGroupDialog(Shell parentShell, IModel selectedObject)
    {
	super(parentShell, selectedObject);
    }

    
    @Override
    protected Point getInitialSize()
	{
	    Point defaultSize = getShell().computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
	    // Width is fixed at 500 pixels, while height follows the shell's preferred size so that
	    // all fields and the table fit.
	    return new Point(500, defaultSize.y);
	}
    
    /**
     * Create contents of the dialog.
     * 
     * @param parent
     */
    @Override
    protected Control createDialogArea(Composite parent)
    {
	g_parent = parent;
	
	parent.getShell().setText("Involved groups");
	g_uiObjects = new HashMap<>();

	// The table is only created when the view object has rows; otherwise the dialog shows just the
	// fields made here.
	Control container = createDialogFields2(4);
	List<IModel> list = g_viewObject.getList();
	if (list != null && !list.isEmpty())
	{
	    g_tableViewer = new TableViewer(parent, SWT.V_SCROLL | SWT.H_SCROLL | SWT.FULL_SELECTION);
	    g_tableViewer.setContentProvider(new MdViewContentProvider());

	    // The label provider gets the session id of the view object before the viewer uses it to
	    // render cells.
	    g_tableLabelProvider = new MdListViewLabelProvider();
	    g_tableLabelProvider.setSessionId(g_viewObject.getSessionId());
	    g_tableViewer.setLabelProvider(g_tableLabelProvider);

	    g_tableSortListener = new TableSortListener();
	    // Columns must exist before the input is set so that each row is rendered across them.
	    createTableColumns();

	    g_tableViewer.setUseHashlookup(true);
	    GridData layoutData = new GridData();
	    layoutData.heightHint = 300;
	    layoutData.grabExcessHorizontalSpace = true;
	    layoutData.grabExcessVerticalSpace = true;
	    layoutData.horizontalAlignment = GridData.FILL;
	    layoutData.verticalAlignment = GridData.FILL;
	    g_tableViewer.getControl().setLayoutData(layoutData);
	    g_tableViewer.setInput(list);
	    g_tableViewer.refresh();

	    hookListeners();
	}

	parent.pack();
	MdUtil.resizeTableColumns(g_tableViewer);
	return container;
    }

    protected void hookListeners()
    {
	hookMouseAndKeyListenersForTableViewer();
	g_tableViewer.addSelectionChangedListener(new ISelectionChangedListener()
	{
	    @Override
	    public void selectionChanged(SelectionChangedEvent event)
	    {
		IModel selectedObject = null;
		// Ignores selections that the mouse handling does not accept as a left-click, such as
		// keyboard or right-button changes.
		if (leftMousePressOK())
		{
		    try
		    {
			setTableViewerSelection();
			selectedObject = getSelectedObjectInView();
			if(selectedObject != null)
			{
			    // The selected row gets the fields of the list's view object before its detail
			    // object is fetched.
			    selectedObject.putFieldsFrom(g_viewObject);
			    IModel detailObject = DetailDataController.getDetailObject(selectedObject);
			    detailObject.setListView(null, selectedObject.getSecondaryId());
			    if (!detailObject.getControlFieldValue().equals("CLOSE"))
			    {
				AddModelDialog amd = new AddModelDialog(g_parent.getShell(), detailObject, "Edit");
				if (amd.open() == Window.OK)
				{
				    // After a confirmed edit the list is reloaded as ProjectInvolvedGroup rows.
				    // The table only gets the new list when it is not empty, so an empty reload
				    // leaves the old rows on screen. Any exception during this sequence is logged
				    // and the table stays as it was.
				    g_viewObject = ListDataController.loadBasicList(g_viewObject.getTriggerObject(),
					    ProjectInvolvedGroup.class);
				    List<IModel> list = g_viewObject.getList();
				    if (null != list && !list.isEmpty())
				    {
					g_tableViewer.setInput(list);
					g_tableViewer.refresh();
				    }
				}
			    } 
			}
		    }    
		    catch (Exception e)
		    {
			MdLog.logError(e);
		    }
		}
	    }
	});
    }


    @Override
    protected void createButtonsForButtonBar(Composite parent)
    {
	super.createButtonsForButtonBar(parent);
    }

    
    @Override
	protected void buttonPressed(int buttonId)
	{
	    setDialogLocation();
	    // Field values are written to the model for every button except Cancel, and before the
	    // base class acts on the press.
	    if (buttonId != Window.CANCEL)
	    {
		fillModelFields();
	    } 
	    super.buttonPressed(buttonId);
	}
    
    @Override
    public void createTableColumns()
    {
	// Adds one column per header item, in the map's iteration order, whose label is non-empty, or
	// for any item while the table already has more columns than have been counted. Each column
	// stores its index under "ci" for the sort listener. For example, labels "Group", "" and
	// "Role" on an empty table give column 0 "Group" and column 1 "Role".
	int columnCount = 0;
	TableColumn[] columns = g_tableViewer.getTable().getColumns();
	
	Map<String, Item> headerItems = g_viewObject.getHeaders();
	for(Item item : headerItems.values())
	{
	    final String label = item.getValue();
	    if( (label != null && ! label.equals("")) || columns.length > columnCount)
	    {
		item.getType();
		
		TableViewerColumn tc = null;
		try
		{
		    tc = new TableViewerColumn(g_tableViewer, SWT.BORDER, columnCount);
		    tc.getViewer().setLabelProvider(g_tableViewer.getLabelProvider());
		    tc.getColumn().setMoveable(true);
		    tc.getColumn().setData("ci", columnCount );
		    tc.getColumn().addListener(SWT.Selection, g_tableSortListener);
		    tc.getColumn().setText(label);
		    tc.getColumn().setResizable(true);
		    tc.getColumn().setMoveable(true);
		}
		catch (Exception e)
		{
		    // failures while creating a column are ignored
		}
		// The counter also advances when column creation throws, so later columns keep their
		// planned indexes.
		columnCount++;
	    }
	}
	g_tableViewer.getTable().setHeaderVisible(true);
	g_tableViewer.getTable().setLinesVisible(true);
    }
}
