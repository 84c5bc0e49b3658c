/*
 * Shows an editable table of custom fields for a project type with a single confirm button that
 * saves the edits. The constructor hands the full and selected field lists to the base class and
 * chooses the table's editing support. createPartControl builds the header, title and single
 * fields, then the label provider and the table, then the button, actions, context menu and action
 * bars. Pressing the button applies any open cell edit, sends the view object to
 * CustomFieldsForProjectTypeController.process, and shows a green success or red failure message
 * in g_errorText. Errors from the button or from refresh are passed to MdMessage.
 */
package com.md.mdcms.views;

import com.md.mdcms.MdPlugin;
import com.md.mdcms.controller.CustomFieldsForProjectTypeController;
import com.md.mdcms.controller.OptionListController;
import com.md.mdcms.model.CustomFieldsInProjectType;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.MdMessage;
import com.md.mdcms.model.Operation;
import com.md.mdcms.views.provider.MdProjFieldsForCustTypeEditingSupport;
import com.md.mdcms.views.provider.MdProjectFieldsForCustTypeLabelProviderDV;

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

public class MdCustomFieldsForProjectTypesView extends MdCustomListView {
	public static Logger LOG = LogManager.getLogger(MdCustomFieldsForProjectTypesView.class);
	public static final String ID = "com.md.mdcms.views.MdCustomFieldsForProjectTypesView";
	
	public MdCustomFieldsForProjectTypesView() {
		
		// The base class receives both field lists; the label provider below is also given
		// allSelectFieldList.
		super(MdCustomFieldsForProjectTypesView.ID, 
				CustomFieldsInProjectType.allSelectFieldList, 
				CustomFieldsInProjectType.selectFieldList);
		
		g_viewObject = new CustomFieldsInProjectType();

		// The table's editing support is this class. Slot 2 of the three-element and slot 4 of the
		// five-element constructor argument arrays receive the view type it takes.
		g_editingSupportClass = MdProjFieldsForCustTypeEditingSupport.class;
		g_editingSupportConstrArgs3[2] = MdCustomListView.class;
		g_editingSupportConstrArgs5[4] = MdCustomListView.class;
	}
	
	@Override
	public void init(IViewSite site) throws PartInitException {
		super.init(site);	
	}
	
	@Override
	public void init(IViewSite site, IMemento memento) throws PartInitException {
		restoreViewState(memento, MdCustomFieldsForProjectTypesView.ID);
		this.init(site);
	}
	
	@Override
	public void saveState(IMemento memento) {
		saveViewState(memento);
	}

	@Override
	public void createPartControl(Composite parent) {

		createStandardViewHeader(parent, 4);
		
		g_tableLabel.setText(g_viewObject.createTitel());
		
		initSingleFields(4);
		
		// Assigned before createStandardTableViewer; it needs the trigger object's session ID, so
		// g_triggerObject must already be set here.
		g_tableLabelProvider = new MdProjectFieldsForCustTypeLabelProviderDV(
				g_viewObject,
				g_triggerObject.getSessionId(), 
				CustomFieldsInProjectType.allSelectFieldList);
		
		createStandardTableViewer();

		createButtons();

		makeActions();
		fillActions();
		this.hookContextMenu();
		contributeToActionBars();
		// The table viewer is registered directly as the site's selection provider.
		getSite().setSelectionProvider(g_tableViewer);
		this.setFocus();
	}

	private void createButtons() {
		
		ButtonMouseListener btnMouseListener = new ButtonMouseListener();

		g_btnConfirm = new Button(g_parent, SWT.BORDER | SWT.RADIO | SWT.PUSH);
		// The "function" data value is read back in ButtonMouseListener to choose what a press
		// does.
		g_btnConfirm.setData("function", "CONFIRM");
		g_btnConfirm.setText(g_viewObject.getRequestCodeLabel("CONFIRM"));
		// The button is hidden unless the view object allows CONFIRM.
		g_btnConfirm.setVisible(g_viewObject.isAllowedTo("CONFIRM"));
		// Spans two columns and one row, with a width hint of 200 pixels.
		GridData gd = new GridData(32, SWT.FILL, false, false, 2, 1);
		gd.widthHint = 200;
		g_btnConfirm.setLayoutData(gd);
		g_btnConfirm.addMouseListener(btnMouseListener);
	}

	/**
	 * Reacts to mouse-down rather than selection. It routes the press by the button's "function"
	 * data; only CONFIRM does anything.
	 */
	class ButtonMouseListener extends MouseAdapter {

		@Override
		public void mouseDown(MouseEvent e) {

			// handleMouseDown runs outside the try, so its exceptions are not turned into an
			// MdMessage.
			MdCustomFieldsForProjectTypesView.this.handleMouseDown(e);
			try {
				
				// Hides and empties the message area on every press, so an earlier result does not
				// linger; after an exception it stays hidden.
				g_errorText.setVisible(false);
				g_errorText.setText("");
				g_errorText.setBackground(null);
				
				String function = (String) ((Button) e.getSource()).getData("function");

				if ("CONFIRM".equals(function)) {
					// An edit still open in a cell is written to its field first, so process sees
					// it; the cast requires g_editorSupport3 to be this editing-support class.
					if (g_tableViewer.isCellEditorActive()) {
						((MdProjFieldsForCustTypeEditingSupport)g_editorSupport3).applyCellEditorValueToField();
					}
					Operation outOperation = CustomFieldsForProjectTypeController.process(g_viewObject);
					
					g_errorText.setVisible(true);
					// Any control value other than "OK", for example "ER", shows "Save failed" in
					// red.
					if (outOperation.getControlFieldValue().equals("OK")) {
						g_errorText.setText("Successfully saved");
						g_errorText.setBackground(SWTResourceManager
								.getColor(SWT.COLOR_GREEN));
					} else {
						g_errorText.setText("Save failed");
						g_errorText.setBackground(SWTResourceManager
								.getColor(SWT.COLOR_RED));
					}
				}
			} catch (Exception ex) {
				// Failures are reported through MdMessage with the view's session ID instead of
				// being thrown on.
				new MdMessage(g_sessionId, 30, "processing next request", ex, true);
			}
		}
	}

	private void hookContextMenu() {
		MenuManager menuMgr = new MenuManager("#PopupMenu");
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener() {
			@Override
			public void menuAboutToShow(IMenuManager manager) {
				MdCustomFieldsForProjectTypesView.this.fillContextMenu(manager);
			}
		});
		Menu menu = menuMgr.createContextMenu(g_tableViewer.getControl());
		g_tableViewer.getControl().setMenu(menu);
		getSite().registerContextMenu(menuMgr, g_tableViewer);
	}

	private void contributeToActionBars() {
		IActionBars bars = getViewSite().getActionBars();
		fillLocalPullDown(bars.getMenuManager());
		fillLocalToolBar(bars.getToolBarManager());
	}

	private void fillLocalPullDown(IMenuManager manager) {
		manager.add(actionRefresh);
	}

	private void fillContextMenu(IMenuManager manager) {
		setTableViewerSelection();

		IModel l_selectedViewObject = getSelectedObjectInView();

		OptionListController.getOptionListFor(g_actionlist, manager,
				g_viewObject, l_selectedViewObject, null);
	}

	protected void fillLocalToolBar(IToolBarManager manager) {
		super.fillLocalToolBar(manager);
	}

	protected void makeActions() {
		
		// Only the frame-load and refresh actions are built here; the base makeActions is not
		// called.
		this.makeFrameLoadAction();

		actionRefresh = new Action() {
			@Override
			public void run() {
				// Shows a busy cursor while refresh runs on the UI thread; exceptions are caught
				// inside the runnable and reported with this view's refresh name.
				BusyIndicator.showWhile(Display.getDefault(), new Runnable() {
					@Override
					public void run() {
						try {
							refresh();
						} catch (Exception ex) {
							new MdMessage(g_sessionId, 30, "com.md.mdcms.views.MdCustomFieldsForProjectTypesView.refresh", ex, true);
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

		// Only REFRESH is registered, so the context menu builder has no other action from this
		// view in the map.
		g_actionlist.put("REFRESH", actionRefresh);
		
	}
}
