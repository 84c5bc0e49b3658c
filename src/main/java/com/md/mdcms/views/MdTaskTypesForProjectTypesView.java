/*
 * An Eclipse view that shows the task types of a project type in a table, lets the user edit
 * include and default cells, and saves the whole model through a controller when Confirm is
 * pressed. The constructor fixes the select-field lists and a TaskTypesForProjectType model.
 * createPartControl then builds the header, single fields, table, Confirm button, actions, context
 * menu and action bars. After a cell edit, checkSelections reconciles the include and default
 * flags of every row, driven by which column was clicked.
 */
package com.md.mdcms.views;

import com.md.mdcms.MdPlugin;
import com.md.mdcms.controller.OptionListController;
import com.md.mdcms.controller.TaskTypesForForProjectTypeController;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.Item;
import com.md.mdcms.model.MdMessage;
import com.md.mdcms.model.Operation;
import com.md.mdcms.model.TaskTypesForProjectType;
import com.md.mdcms.views.provider.MdTaskTypesForProjectTypeEditingSupport;

import java.util.Collection;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.wb.swt.SWTResourceManager;

/*
 * The list view.
 */

public class MdTaskTypesForProjectTypesView extends MdListView {

	static public Logger LOG = LogManager.getLogger(MdTaskTypesForProjectTypesView.class);
	public static final String ID = "com.md.mdcms.views.MdTaskTypesForProjectTypesView";
	/**
	 * Header id of the default column; it gets editing support although it lies past the selection
	 * columns, and checkSelections keys on it.
	 */
	private static final String DEFAULT_FIELD_NAME = "MDDFTT";

    public MdTaskTypesForProjectTypesView() {
    	super (ID, TaskTypesForProjectType.allSelectFieldList, TaskTypesForProjectType.selectFieldList);
    	// Must be set here, since createPartControl and createTableColumns read this model's
    	// headers, labels and rights.
    	g_viewObject = new TaskTypesForProjectType();
}    
	    
	@Override
	public void init(IViewSite site) throws PartInitException 
	{
		super.init(site);
	}

	public void init(IViewSite site, IMemento memento) throws PartInitException {
		// Saved state is restored under ID before the ordinary init runs.
		restoreViewState(memento, ID);
		this.init(site);
	}

	public void saveState(IMemento memento) {
		saveViewState  (memento);
	}

	/**
	 * This is a callback that will allow us to create the viewer and initialize
	 * it.
	 */
	public void createPartControl(Composite parent) {
		// Header, single fields and table all take the same value 4. The table must exist before
		// the button, actions and context menu, which use g_tableViewer.
		createStandardViewHeader(parent, 4);
		initSingleFields (4);
		createStandardTableViewer(4, false);
		
		createButtons();
		makeActions();
		fillActions();
		hookContextMenu();
		
		contributeToActionBars();

		// Publishes the table's row selection to the workbench site.
		getSite().setSelectionProvider(g_tableViewer);

		g_tableLabel.setText(g_viewObject.createTitel());
		this.setFocus();
	}
	

	
	@Override
	protected void createTableColumns() {
		Collection<Item> headerItems = g_viewObject.getHeaders().values();
		int i = 0;
		// i counts every header item, hidden or blank ones included, so it is the position among
		// all headers. With two select fields, positions 0 and 1 become editable fixed-width
		// columns; from position 2 on, columns are resizable and only MDDFTT is editable.
		for (Item item : headerItems) {
			// Only visible items with a non-empty label get a column, but skipped items still
			// advance i.
			if (item.canVisible() && !item.getValue().equals("")) {
				TableViewerColumn tvc = new TableViewerColumn (g_tableViewer, SWT.NONE);
				try {
					tvc.getViewer().setLabelProvider( g_tableViewer.getLabelProvider());
					tvc.getColumn().setText (item.getValue());
					
					if (i < g_allSelectFieldList.size()) {
						// Selection column, so we keep the original width.
						EditingSupport es = new MdTaskTypesForProjectTypeEditingSupport(g_tableViewer, item.getId(), this);						
						tvc.setEditingSupport(es);
						tvc.getColumn().setResizable(false);
					} else {
						tvc.getColumn().setResizable(true);
						if (item.getId().equals(DEFAULT_FIELD_NAME)) {
							EditingSupport es = new MdTaskTypesForProjectTypeEditingSupport(g_tableViewer, item.getId(), this);						
							tvc.setEditingSupport(es);
						} 
					}
					
				} catch (Exception e) {
					// If column setup throws, the column remains with an empty title.
					tvc.getColumn().setText ("");
				}
			}
			i++;
		}

		g_tableViewer.getTable().setHeaderVisible(true);

	}

	
	
	private void createButtons() {
		ButtonMouseListener btnMouseListener = new ButtonMouseListener();
		
		// Confirm button 
		// ------------------------------------------------------------------------------------------------
		g_btnConfirm = new Button(g_parent, SWT.BORDER | SWT.RADIO | SWT.PUSH);
		g_btnConfirm.setData("function", "CONFIRM");
		g_btnConfirm.setText(g_viewObject.getRequestCodeLabel("CONFIRM"));
		// The button is hidden when the model does not allow CONFIRM.
		g_btnConfirm.setVisible(g_viewObject.isAllowedTo("CONFIRM"));
		// Spans two grid columns with a preferred width of 200.
		GridData gd = new GridData (32, SWT.FILL, false, false, 2, 1);
		gd.widthHint = 200;
		g_btnConfirm.setLayoutData(gd);
		g_btnConfirm.addMouseListener(btnMouseListener);
	}	
	
	class ButtonMouseListener extends MouseAdapter {
		@Override
		public void mouseDown(MouseEvent mouseEvent) {
			// Base handling runs first; the message field is then cleared so an earlier result
			// does not linger.
			handleMouseDown(mouseEvent);
			
			try {
				g_errorText.setVisible(false);
				g_errorText.setText("");
				g_errorText.setBackground(null);

				// Reads the function tag set on the button in createButtons; only "CONFIRM" is
				// acted on.
				final String function = (String) ((Button) (mouseEvent.getSource())).getData ("function");
				if ("CONFIRM".equals (function))  {
					g_tableViewer.isCellEditorActive();
					// The whole model goes to the controller. A control field of "OK" shows green
					// success; any other value shows red failure.
					Operation outOperation = TaskTypesForForProjectTypeController.process(g_viewObject);
					g_errorText.setVisible(true);
					if (outOperation.getControlFieldValue().equals("OK")) {
						g_errorText.setText("Successfully saved");
						g_errorText.setBackground( SWTResourceManager.getColor(SWT.COLOR_GREEN));
					} else {
						g_errorText.setText("Save failed");
						g_errorText.setBackground( SWTResourceManager.getColor(SWT.COLOR_RED));
					}
				}
					
			} catch (Exception e) {
				// Any exception is reported as an MdMessage with code 30 rather than leaving the
				// listener.
				new MdMessage (g_sessionId, Integer.valueOf(30), "processing next request", e, true);
			}

		}
	}
	

	/**
	 * Add right-click menu.
	 */
	private void hookContextMenu() {
		MenuManager menuMgr = new MenuManager("#PopupMenu");
		// The menu is emptied before each showing, so fillContextMenu rebuilds it for the current
		// selection.
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				MdTaskTypesForProjectTypesView.this.fillContextMenu(manager);
			}
		});
		Menu menu = menuMgr.createContextMenu(g_tableViewer.getControl());
		g_tableViewer.getControl().setMenu(menu);
		getSite().registerContextMenu(menuMgr, g_tableViewer);
	}

	/**
	 * Add pulldown menu and toolbar.
	 */
	private void contributeToActionBars() {
		IActionBars bars = getViewSite().getActionBars();
		fillLocalPullDown(bars.getMenuManager());
		fillLocalToolBar(bars.getToolBarManager());
	}

	/**
	 * Add pulldown menu items (only Refresh list for this view).
	 * 
	 * @param manager
	 */
	private void fillLocalPullDown(IMenuManager manager) {
		manager.add(actionRefresh);
	}

	/**
	 * Add right-click menu items.
	 * 
	 * @param manager
	 */
	private void fillContextMenu(IMenuManager manager) {
		// Selection is synced first so the option list is built for the row actually selected.
		setTableViewerSelection();
		OptionListController.getOptionListFor(g_actionlist, manager, g_viewObject, getSelectedObjectInView(), null);
	}

	/**
	 * Add toolbar items.
	 * 
	 * @param manager
	 */
	@Override
	protected void fillLocalToolBar(IToolBarManager manager) {
		super.fillLocalToolBar(manager);
	}

	@Override
	protected void makeActions() {
		makeFrameLoadAction();

		actionRefresh = new Action() {
			public void run() {
				BusyIndicator.showWhile(Display.getDefault(), new Runnable() {
					public void run() {
						try {
							// Runs under BusyIndicator so a busy cursor shows during the refresh;
							// failures become an MdMessage.
							MdTaskTypesForProjectTypesView.this.refresh(false, null, null, null, false, true);
						} catch (Exception e) {
							new MdMessage(g_sessionId, Integer.valueOf(30), "com.md.mdcms.views.MdTaskTypesForProjectTypesView.refresh", e, true);
						}
					}
				});
			}
		};
		actionRefresh.setText("REFRESH");
		actionRefresh.setToolTipText("REFRESH");
		actionRefresh.setImageDescriptor(MdPlugin.getImageDescriptor("icons/refresh.gif"));
	}

	@Override
	protected void fillActions() {
		// Stored under "REFRESH" in g_actionlist, which fillContextMenu hands to
		// OptionListController.
		g_actionlist.put("REFRESH", actionRefresh);
	}


	@Override
	public void checkSelections() {
		// Every row is visited; only the default and include columns cause changes, and any other
		// column name leaves all rows untouched.
		List<IModel> modelObjects = g_viewObject.getList();
		for (IModel modelObject : modelObjects) {
			// Default column clicked: each row loses its default, then a row carrying a Selection
			// field becomes included and default and drops that field. Example: row A default, row
			// B with Selection gives A default false and B include true, default true.
			if (g_selectedColumnName.equals(DEFAULT_FIELD_NAME)) {
				// default column is clicked
				modelObject.setFieldValue(DEFAULT_FIELD_NAME, "false");
				if (modelObject.isFieldValue("Selection")) {
					modelObject.setFieldValue("INCLUDE", "true");
					modelObject.setFieldValue(DEFAULT_FIELD_NAME, "true");
					modelObject.removeField("Selection");
				}
			} else if (g_selectedColumnName.equals("INCLUDE")) {
				// include column is clicked
				if (modelObject.isFieldValue("Selection")) {
					modelObject.setFieldValue(DEFAULT_FIELD_NAME, "false");
					modelObject.removeField("Selection");
				}
			}
		}
	}
}
