/*
 * Shows the task types that use a custom field in an editable table and saves the edits through
 * CustomFieldsController when the confirm button is pressed. The constructor installs the model
 * object and the editing-support class. createPartControl then builds the header, the table, the
 * button, the actions and the menus in that order. The refresh action is stored in g_actionlist
 * under "REFRESH", and the context menu draws its entries from that map. View state is read from
 * the memento before the base init and written back in saveState.
 */
package com.md.mdcms.views;

import com.md.mdcms.MdPlugin;
import com.md.mdcms.MdStore;
import com.md.mdcms.controller.CustomFieldsController;
import com.md.mdcms.controller.OptionListController;
import com.md.mdcms.model.MdMessage;
import com.md.mdcms.model.Operation;
import com.md.mdcms.model.TaskTypesUsingCustomField;
import com.md.mdcms.views.provider.MdCustomFieldsViewLabelProviderDV;
import com.md.mdcms.views.provider.MdTaskTypeCustFieldEditingSupport;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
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

public class MdTaskTypesUsingCustomFieldView extends MdCustomListView {
	
	public static Logger LOG = LogManager.getLogger(MdTaskTypesUsingCustomFieldView.class);
	
	public static final String ID = "com.md.mdcms.views.MdTaskTypesUsingCustomFieldView";

	public MdTaskTypesUsingCustomFieldView() {
		super(ID, TaskTypesUsingCustomField.allSelectFieldList, TaskTypesUsingCustomField.selectFieldList);
		g_viewObject = new TaskTypesUsingCustomField();
		// Any other editing-support class would break the cast of g_editorSupport3 in
		// ButtonMouseListener.
		g_editingSupportClass = MdTaskTypeCustFieldEditingSupport.class;
		// the default argument classes must be changed
		g_editingSupportConstrArgs3[2] = MdTaskTypesUsingCustomFieldView.class;
		g_editingSupportConstrArgs5[4] = MdTaskTypesUsingCustomFieldView.class;
	}
	
	@Override
	public void init(IViewSite site) throws PartInitException {
		super.init(site);

	}
	@Override
	public void init(IViewSite site, IMemento memento) throws PartInitException {
		// The memento is read before the single-argument init runs, so the restored state is
		// present when the base class initialises the site.
		restoreViewState(memento, ID);
		init(site);
	}

	@Override
	public void saveState(IMemento memento) {
		saveViewState(memento);

	}
	
	/**
	 * Create contents of the view part.
	 * @param parent
	 */
	@Override
	public void createPartControl(Composite parent) {
		// The header, initSingleFields and the confirm button's two-column span all use the same
		// four-column grid.
		createStandardViewHeader(parent,4);
		g_tableLabel.setText(g_viewObject.createTitel());
		initSingleFields(4);

		
		// g_triggerObject must already be set when the part is created, because its session id is
		// read here.
		g_tableLabelProvider = new MdCustomFieldsViewLabelProviderDV(g_viewObject,g_triggerObject.getSessionId(),TaskTypesUsingCustomField.allSelectFieldList);
		createStandardTableViewer();

		createButtons();
		makeActions();
		fillActions();
		hookContextMenu();
		contributeToActionBars();
		// The table viewer becomes the site's selection provider, so other workbench parts receive
		// its row selection.
		getSite().setSelectionProvider(g_tableViewer);
		setFocus();
		
	}

	/**
	 * create the buttons that process the requests to modify the data
	 */
	private void createButtons() {
		ButtonMouseListener btnMouseListener = new ButtonMouseListener();
		g_btnConfirm = new Button(g_parent,SWT.BORDER | SWT.RADIO | SWT.PUSH);
		g_btnConfirm.setData("function","CONFIRM");
		g_btnConfirm.setText(g_viewObject.getRequestCodeLabel("CONFIRM"));
		// The button is always created; the model's permission for CONFIRM only decides whether it
		// is shown.
		g_btnConfirm.setVisible(g_viewObject.isAllowedTo("CONFIRM"));
		// The cell spans two columns and one row, with a fixed width hint of 200 pixels.
		GridData gd = new GridData(32,4,false,false,2,1);
		gd.widthHint = 200;
		g_btnConfirm.setLayoutData(gd);
		// A single listener serves the button and tells requests apart by the "function" data key
		// set above.
		g_btnConfirm.addMouseListener(btnMouseListener);

	}
	
	class ButtonMouseListener extends MouseAdapter {
		@Override
		public void mouseDown(MouseEvent mouseEvent) {
			handleMouseDown(mouseEvent);
			try {
				// The previous outcome is cleared first. An exception thrown before the result is
				// shown therefore leaves the text hidden and empty.
				g_errorText.setVisible(false);
				g_errorText.setText("");
				g_errorText.setBackground(null);

				String function = (String)((Button)mouseEvent.getSource()).getData("function");
				if ("CONFIRM".equals(function)) {
					// A value still open in a cell editor is applied through the editing support
					// before process is called, so that pending edit is part of the save.
					if (g_tableViewer.isCellEditorActive()) {
						((MdTaskTypeCustFieldEditingSupport) g_editorSupport3).applyCellEditorValueToField();
					}
					Operation outOperation = CustomFieldsController.process(g_viewObject);
					g_errorText.setVisible(true);
					// Only the exact control value "OK" counts as success; any other value shows
					// the red failure text. A null value throws here and is reported by the catch
					// below.
					if (outOperation.getControlFieldValue().equals("OK")) {
						// After a successful save, the "FCFLDT" entry for this session is removed
						// from MdStore.
						MdStore.removeDdl(g_sessionId, "FCFLDT", true);
						g_errorText.setText("Successfully saved");
						g_errorText.setBackground(SWTResourceManager.getColor(SWT.COLOR_GREEN));
					} else {
						g_errorText.setText("Save failed");
						g_errorText.setBackground(SWTResourceManager.getColor(SWT.COLOR_RED));
					}
				}
				
			} catch (Exception ex) {
				// Any exception, including one from the controller, is reported through MdMessage
				// with the context "processing next request".
				new MdMessage(g_sessionId, 30,"processing next request",ex,true);
			}
		}	
	}


	/**
	 * Create the context menu for the local table
	 */
	private void hookContextMenu() {
		MenuManager menuMgr = new MenuManager("#PopupMenu");
		// Because the menu is emptied each time it opens, fillContextMenu rebuilds it for the
		// current selection.
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				fillContextMenu(manager);
			}
		});
		Menu menu = menuMgr.createContextMenu(g_tableViewer.getControl());
		g_tableViewer.getControl().setMenu(menu);
		// Registering the menu with the site lets workbench contributions add to it for this
		// viewer.
		getSite().registerContextMenu(menuMgr, g_tableViewer);
	}

	/**
	 * Connect the pull down menu and the toolbar menu with actions
	 */
	private void contributeToActionBars() {
		IActionBars bars = getViewSite().getActionBars();
		fillLocalPullDown(bars.getMenuManager());
		fillLocalToolBar(bars.getToolBarManager());
	}


	private void fillLocalPullDown(IMenuManager manager) {
		manager.add(actionRefresh);
	}

	private void fillContextMenu(IMenuManager manager) {
		// The selection is synchronised first so that the option list is built for the row under
		// the menu.
		setTableViewerSelection();
		// Entries come from g_actionlist, so makeActions and fillActions must have run, as
		// createPartControl ensures.
		OptionListController.getOptionListFor(g_actionlist,manager,g_viewObject,getSelectedObjectInView(),null);
		
	}



	@Override
	protected void fillLocalToolBar(IToolBarManager manager) {
		super.fillLocalToolBar(manager);
		
	}

	
	@Override
	protected void makeActions() {
		makeFrameLoadAction();
	
		actionRefresh = new Action() {

			@Override
			public void run() {
				// The refresh runs on the default display with a busy cursor. Failures are
				// reported with the view ID plus ".refresh" instead of being thrown.
				BusyIndicator.showWhile(Display.getDefault(), new Runnable() {
					@Override
					public void run() {
						try {
							refresh();
						} catch (Exception e) {
							new MdMessage(g_sessionId,30,ID + ".refresh",e,true);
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
		// "REFRESH" is the key through which the option list finds this action.
		g_actionlist.put("REFRESH", actionRefresh);
	}

}
