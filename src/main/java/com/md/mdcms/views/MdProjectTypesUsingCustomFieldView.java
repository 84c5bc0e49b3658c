/*
 * Lists the project types that use a custom field, in an editable table built on MdCustomListView,
 * together with a Confirm button that saves the edits. The constructor passes the field lists to
 * the superclass and registers MdProjTypeCustFieldEditingSupport and this view's class for the
 * editing support. createPartControl builds the header, single fields, label provider, table and
 * button, then the actions and menus. Pressing Confirm first applies any open cell edit, then
 * sends g_viewObject to CustomFieldsController.process. It shows success or failure in g_errorText
 * according to the returned operation's control field. Only the refresh action is registered in
 * g_actionlist.
 */
package com.md.mdcms.views;

import com.md.mdcms.MdPlugin;
import com.md.mdcms.MdStore;
import com.md.mdcms.controller.CustomFieldsController;
import com.md.mdcms.controller.OptionListController;
import com.md.mdcms.model.MdMessage;
import com.md.mdcms.model.Operation;
import com.md.mdcms.model.ProjectTypesUsingCustomField;
import com.md.mdcms.views.provider.MdCustomFieldsViewLabelProviderDV;
import com.md.mdcms.views.provider.MdProjTypeCustFieldEditingSupport;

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

public class MdProjectTypesUsingCustomFieldView extends MdCustomListView {
	
	public static Logger LOG = LogManager.getLogger(MdProjectTypesUsingCustomFieldView.class);
	
	public static final String ID = "com.md.mdcms.views.MdProjectTypesUsingCustomFieldView"; //$NON-NLS-1$

	public MdProjectTypesUsingCustomFieldView() {
		super(MdProjectTypesUsingCustomFieldView.ID,
				ProjectTypesUsingCustomField.allSelectFieldList,
				ProjectTypesUsingCustomField.selectFieldList);
		g_viewObject = new ProjectTypesUsingCustomField();
		// The table's editing support is created from this class, so the cast to it in
		// ButtonMouseListener depends on this assignment.
		g_editingSupportClass = MdProjTypeCustFieldEditingSupport.class;
		// This view's class goes into index 2 of the three-argument array and index 4 of the
		// five-argument array used for the editing support.
		g_editingSupportConstrArgs3[2] = MdProjectTypesUsingCustomFieldView.class;
		g_editingSupportConstrArgs5[4] = MdProjectTypesUsingCustomFieldView.class;
	}

	@Override
	public void init(IViewSite site) throws PartInitException {
		super.init(site);

	}
	
	@Override
	public void init(IViewSite site,IMemento memento) throws PartInitException {
		this.restoreViewState(memento,MdProjectTypesUsingCustomFieldView.ID);
		init(site);
	}
	
	@Override
	public void saveState(IMemento memento) {
		saveViewState(memento);
	}

	@Override
	public void createPartControl(Composite parent) {
		createStandardViewHeader(parent,SWT.FILL);
		g_tableLabel.setText(g_viewObject.createTitel());
		initSingleFields(SWT.FILL);
		// Needs g_triggerObject to be set already, because its session id is read here; the
		// provider is assigned before the table viewer is built.
		g_tableLabelProvider = new MdCustomFieldsViewLabelProviderDV(g_viewObject,
				g_triggerObject.getSessionId(),ProjectTypesUsingCustomField.allSelectFieldList);
		this.createStandardTableViewer();
		this.createButtons();
		makeActions();
		fillActions();
		hookContextMenu();
		contributeToActionBars();
		// Sets the table viewer itself as the site's selection provider.
		getSite().setSelectionProvider(g_tableViewer);
		this.setFocus();
	}

	
	private void createButtons() {
		ButtonMouseListener btnMouseListener = new ButtonMouseListener();
		g_btnConfirm = new Button(g_parent, SWT.BORDER | SWT.RADIO | SWT.PUSH);
		// The listener reads this "function" value to decide what a press does, so the key and
		// value must match the check in mouseDown.
		g_btnConfirm.setData("function","CONFIRM");
		g_btnConfirm.setText(g_viewObject.getRequestCodeLabel("CONFIRM"));
		// The button stays hidden unless the view object allows CONFIRM.
		g_btnConfirm.setVisible(g_viewObject.isAllowedTo("CONFIRM"));
		GridData gd = new GridData(32, SWT.FILL, false, false, 2, 1);
		// The layout data spans two columns and asks for a width of 200.
		gd.widthHint = 200;
		g_btnConfirm.setLayoutData(gd);
		g_btnConfirm.addMouseListener(btnMouseListener);
	}
	
	class ButtonMouseListener extends MouseAdapter {
		
		@Override
		public void mouseDown(MouseEvent mouseEvent) {
			// Called outside the try block, so an exception thrown here is not reported through
			// MdMessage.
			handleMouseDown(mouseEvent);
			try {
				// Any previous result message is hidden and cleared before each press is handled.
				g_errorText.setVisible(false);
				g_errorText.setText("");
				g_errorText.setBackground(null);
				String function = (String)((Button)mouseEvent.getSource()).getData("function");
				if("CONFIRM".equals(function)) {
					// An edit still open in a cell is written into its field first, otherwise
					// process would miss the value being typed.
					if(g_tableViewer.isCellEditorActive()) {
						// The cast expects g_editorSupport3 to be the editing support class set in
						// the constructor; a different type throws ClassCastException, which the
						// catch below reports.
						MdProjTypeCustFieldEditingSupport es = (MdProjTypeCustFieldEditingSupport) g_editorSupport3;
						es.applyCellEditorValueToField();
					}
					Operation outOperation = CustomFieldsController
							.process(g_viewObject);
					g_errorText.setVisible(true);
					// A null control field value throws here and ends up in the catch; any value
					// other than "OK" counts as a failed save.
					if(outOperation.getControlFieldValue().equals((Object)"OK")) {
						// On success the "FCFLDP" entry held in MdStore for this session is
						// removed before the success text is shown.
						MdStore.removeDdl(g_sessionId, "FCFLDP", true);
						g_errorText.setText("Successfully saved");
						g_errorText.setBackground(SWTResourceManager.getColor(SWT.COLOR_GREEN));
					}
					else {
						g_errorText.setText("Save failed");
						g_errorText.setBackground(SWTResourceManager.getColor(SWT.COLOR_RED));
					}
				}
			} catch (Exception e) {
				// Any failure during the press is reported through MdMessage instead of the error
				// label.
				new MdMessage(g_sessionId,30,"processing next request",e,true);
			}
		}	
	}

	private void hookContextMenu() {
		MenuManager menuMgr = new MenuManager("#PopupMenu"); //$NON-NLS-1$
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener() {
			@Override
			public void menuAboutToShow(IMenuManager manager) {
				MdProjectTypesUsingCustomFieldView.this.fillContextMenu(manager);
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
		this.setTableViewerSelection();
		OptionListController.getOptionListFor(g_actionlist, manager, g_viewObject, getSelectedObjectInView(), null);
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
				// Shows the busy cursor while refresh runs on the UI thread; refresh errors are
				// reported through MdMessage.
				BusyIndicator.showWhile(Display.getDefault(), new Runnable() {
					@Override
					public void run() {
						try {
							MdProjectTypesUsingCustomFieldView.this.refresh();
						} catch (Exception e) {
							new MdMessage(g_sessionId,30,"com.md.mdcms.views.MdProjectTypesUsingCustomFieldView.refresh",e,true);
						}
					}
				});

			}
		};
		actionRefresh.setText("REFRESH"); //$NON-NLS-1$
		actionRefresh.setToolTipText("REFRESH"); //$NON-NLS-1$
		actionRefresh.setImageDescriptor(MdPlugin.getImageDescriptor("icons/refresh.gif")); //$NON-NLS-1$
		
	}


	@Override
	protected void fillActions() {
		// Only refresh is registered, so the context menu can offer no other action from this
		// view.
		g_actionlist.put("REFRESH", actionRefresh); //$NON-NLS-1$
	}
}
