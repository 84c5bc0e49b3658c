package com.md.mdcms.views;

import com.md.mdcms.MdLog;
import com.md.mdcms.MdPlugin;
import com.md.mdcms.controller.OperationController;
import com.md.mdcms.controller.OptionListController;
import com.md.mdcms.model.AzureFieldMapping;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.Item;
import com.md.mdcms.model.MdMessage;
import com.md.mdcms.views.factory.ButtonFactory;
import com.md.mdcms.views.factory.LabelFactory;
import com.md.mdcms.views.factory.TextFactory;

import java.util.HashMap;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.internal.texteditor.SWTUtil;
import org.eclipse.wb.swt.SWTResourceManager;

public class MdFieldMappingView extends MdFilterListView {

	public static final String ID = "com.md.mdcms.views.MdFieldMappingView";

//------------------- Variablen werden fuer die Jobverarbeitung gehalten --------------------------------------------
	private Text g_statusLabel;

//----------------------------Prozess default constructor.----------------------------------------------------------------
	public MdFieldMappingView() {
		super(ID);
		g_tooltip=false;
		// Request codes, labels, error text and the changed state all come from this model; it
		// must be set before createPartControl.
		this.g_viewObject = new AzureFieldMapping();
	}

	@Override
	public void init(IViewSite site) throws PartInitException {
		super.init(site);
	}

	public void init(IViewSite site, IMemento memento) throws PartInitException {
		// The saved state is restored before super.init, so the base view starts with the
		// remembered settings.
		restoreViewState(memento,ID);
		this.init(site);
	}

	public void saveState(IMemento memento) {
		saveViewState(memento);
	}

	/**
	 * This is a callback that will allow us to create the viewer and initialize
	 * it.
	 */
	public void createPartControl(Composite parent) {
		// view header area
		this.createStandardViewHeader(parent,1);
		// Create filter part
		this.createFilterPart(new MdFilterListView.FilterModel(g_viewObject));
		// create table viewer - controls // 
		if (g_tooltip){
			this.createStandardTableViewerTooltip(1,false,false);
			ColumnViewerToolTipSupport.enableFor(g_tableViewer);
			hookListenersTooltip();
		}
		else{
			this.createStandardTableViewer(1,true);
			// Buttons and the status label exist only when the model offers CONFIRM; other code
			// must allow g_statusLabel to be null.
			if (g_viewObject.hasRequestCode("CONFIRM"))
				createButtons(1);
			hookListeners();
		}
		makeActions();
		fillActions();
		hookContextMenu();
		contributeToActionBars();
		setTableSelectionProvider();
		// prepare combo controls with content //
		this.fetchOptionLists();
	}

//---------- buttons die in der View in der letzten Zeile angezeigt werden --------------------
	private void createButtons(int numColumns){
		// create pushbuttons and put them on a grid 3 columns
		g_requestCodeButtonMap = new HashMap<String,Button>();
		Composite container = new Composite(g_parent,SWT.NONE);
		class MdFieldMappingViewClosure extends MouseAdapter{
			public void mouseDown(MouseEvent e){
				// use code defined on the button
				handleButtonClick(e);
			}				
		}        
		// define layout of the button container
		container.setLayout(new GridLayout(3,true));		
		container.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,false,numColumns,1));		
		for (Item item : g_viewObject.getRequestCodesSorted()){		
			// PAGEDOWN gets no push button; every other request code gets one, keyed by its id in
			// g_requestCodeButtonMap.
			if (!item.getId().equals("PAGEDOWN")){
				Button button = ButtonFactory.createPushButton(container,item);
				button.setAlignment(SWT.CENTER);
				SWTUtil.setButtonDimensionHint(button);
				// layout data of the button
				@SuppressWarnings("unused")
				GridData layoutData = (GridData)button.getLayoutData();
				// Mouse-down is used rather than a selection listener, so the request code starts
				// on press, and keyboard activation does not trigger it.
				button.addMouseListener(
						new MdFieldMappingViewClosure()
				);
				// put button in the map structure for easy access
				g_requestCodeButtonMap.put(item.getId(),button);
			}
		}
		// The filler and the status text take grid cells after the buttons in the three-column
		// grid, so where they land depends on how many buttons were created.
		LabelFactory.createFillerLabelGrey(container);
		g_statusLabel = TextFactory.createTableStatusText(container,SWT.CENTER);
		GridData gd = (GridData)g_statusLabel.getLayoutData();
		gd.grabExcessHorizontalSpace = true;
		gd.horizontalAlignment = SWT.FILL;
		g_statusLabel.setVisible(false);
		// initially set CONFIRM button to be disabled
		setButtonEnabled("CONFIRM",false);
	}
	
//---------- Verhalten, wenn Button gedrückt wird -------------------------------------------
	protected void handleButtonClick(MouseEvent e){
		clearStatusMessage();
		final Button button = (Button)e.getSource();
		// Each button is expected to carry its request code under the "REQUESTCODE" data key, set
		// when ButtonFactory creates it.
		final String requestcode = (String)button.getData("REQUESTCODE");
		
		prepareJob(requestcode);
	}

//---------- Job vorbereiten und starten -------------------------------------------
	private Job g_job;

	protected void prepareJob(final String requestcode){	
		// g_job is replaced on every click; the run method calls done on its own job rather than
		// on the field, so a second click before a job finishes does not change which job ends.
		g_job = new Job("Running : "+g_viewObject.getRequestCodeLabel(requestcode)) {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				monitor.beginTask(g_viewObject.getRequestCodeLabel(requestcode),IProgressMonitor.UNKNOWN);
				monitor.subTask(g_viewObject.getRequestCodeLabel(requestcode)+" - please wait");
				monitor.worked(1);
				try{
					// Runs on the job's worker thread, so every widget change below goes through
					// Display.syncExec; touching g_statusLabel directly here would fail with an
					// invalid-thread-access error.
					OperationController.processRequestcode(g_viewObject,requestcode,true,true,monitor);
					// An empty error message counts as no error, so the label is hidden through
					// clearStatusMessage instead of showing an empty coloured bar.
					if ((g_viewObject.getErrorMessage()!=null) && (!g_viewObject.getErrorMessage().equals(""))){
						Display.getDefault().syncExec(new Runnable() {
							@Override
							public void run() {
								g_statusLabel.setText(g_viewObject.getErrorMessage());
								g_statusLabel.setBackground(g_viewObject.getErrorColor());
								g_statusLabel.setVisible(true);
								// do layout of container using updated
								// - text in table status
								g_statusLabel.getParent().layout(true,true);
							}
						});
					}
					else{
						clearStatusMessage();						
					}
					// The table is reloaded after every request code, with or without an error, so
					// the rows always show the state the request left behind.
					Display.getDefault().syncExec(new Runnable(){
						@Override
						public void run(){
							loadTableAndSort();
						}
					});
					// Cancellation is only checked after the request and the reload have finished,
					// so a cancel takes effect only at that point and still leaves the reloaded
					// table in place.
					if (monitor.isCanceled()) {
						this.done(Status.CANCEL_STATUS);
						MdLog.logInfo("job canceled.");
						return Status.CANCEL_STATUS;
					}
				}
	            catch(Exception e){
	            	// An exception is reported through MdMessage and the job still ends with
	            	// OK_STATUS, so the "canceled" dialog in the change listener is not shown for
	            	// failures.
	            	new MdMessage(g_sessionId,30,"Problem ",e,true);
	            }
				monitor.done();
				this.done(Status.OK_STATUS);
				MdLog.logInfo("job done.");
				return Status.OK_STATUS;
			}
		};
		
		g_job.addJobChangeListener(new JobChangeAdapter() {
			public void done(IJobChangeEvent event) {
				// Any result that is not OK opens the "canceled" dialog; with the run method
				// above, that happens only on CANCEL_STATUS.
				if (!event.getResult().isOK()) {
					// asyncExec keeps the finishing job from blocking while the dialog is open.
					Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run() {	
							MessageDialog.openInformation(
									Display.getDefault().getActiveShell(),
									"Job has been canceled", 
									"The job has been canceled");
						}						
					});
				}
			}
		});
		
		g_job.setUser(true);
		// Setting the job as a user job shows the progress dialog; the 100 ms delay lets the click
		// event return before the work starts.
		g_job.schedule(100);
	}	

//---------------------------------occurring actions in the normal mode--------------------------------------------------------
	@Override
	protected void fillActions(){
		g_actionlist.put("REFRESH",actionRefresh);
		fillGlobalActions(null,null,null,actionRefresh);
	}

//------- Listener
	protected void hookListenersTooltip(){
		hookMouseAndKeyListenersForTableViewer();
		g_tableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				IModel selectedObject = null;
				if (leftMousePressOK()){
					try{						
						// set selection ranges to allow efficient marking
						setTableViewerSelection();
						selectedObject = getSelectedObjectInView();
						//--- check selected Column --> dependent on Column a action is done ----------------------
						Object action = null;
						boolean doNormalLeftMouseClick = false;
						// hier werden bei Klick auf bestimmte Spalten actions angesprungen	
						// liefert null, falls kein action gesetzt wird
						if (selectedObject != null){
							action = doSelectColumnNameHandling(selectedObject);
						}
						// A column-specific action replaces the normal click. Without one,
						// processNormalLeftMouseClick runs for a selected object.
						if (action != null){
							doNormalLeftMouseClick = false;
							((IAction)action).run();
						}
						else{
							doNormalLeftMouseClick = true;
						}
						// falls keine action ausgefuehrt wurde, wird der normale Klick verarbeitet
						if (doNormalLeftMouseClick && selectedObject != null){
							selectedObject.setOpenInNewTab(false);
							processNormalLeftMouseClick(selectedObject);
						}
					}
					catch(Exception ex){
						showErrorForDetailSelection(selectedObject,ID,ex);
					}
					// selectedColumnName zuruecksetzen
					g_selectedColumnName = null;
					setFocus();					
				}
			}
		});
	}

	protected void hookListeners(){
		hookMouseAndKeyListenersForTableViewer();
		class MdFieldMappingViewClosure5 implements ISelectionChangedListener{
			public void selectionChanged(SelectionChangedEvent event) {
				// either changed selection or click with left mouse
				if (leftMousePressOK()){
					IModel selectedObject = null;
					try{
						// set selection ranges to allow efficient marking
						setTableViewerSelection();
						selectedObject = getSelectedObjectInView();
					}
					catch(Exception ex){
						showErrorForDetailSelection(selectedObject,ID,ex);
					}
				}
			}
		}
		g_tableViewer.addSelectionChangedListener(new MdFieldMappingViewClosure5());
	}
//------------------------ Popup menu aufbauen --------------------------------
	private void hookContextMenu() {
		MenuManager menuMgr = new MenuManager("#PopupMenu");
		// The menu is rebuilt each time it opens, so its entries always match the current
		// selection.
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				fillContextMenu(manager);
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
		IModel selectedObject = getSelectedObjectInView();
		if (selectedObject != null){
			// With a selection, the option list for the view's LIST_FUNCTION is added; without
			// one, only the view-level options are offered.
			OptionListController.getOptionListFor(
					g_actionlist, manager, g_viewObject, getSelectedObjectInView(),null,
					g_optionlistItemsMap.get(g_viewObject.getLIST_FUNCTION())
				);
		}
		else{
			OptionListController.getOptionListFor(
					g_actionlist, manager, g_viewObject, null, null
				);			
		}
	}
//---------- Toolbar holen: komplette Toolbar aus dem super --------------------------		
	@Override
	protected void fillLocalToolBar(IToolBarManager manager) {
		super.fillLocalToolBar(manager);
	}
		
	@Override
	protected void makeActions(){
		// create the default sortorder actions
		this.makeSortOrderActions();
		// no favourites unless in tooltip mode
		if (!g_tooltip)
			actionFavourites = null;
		// rest of actions are specific
		actionRefresh = new Action(){
			@Override
			public void run(){
				try{
					clearStatusMessage();
					// Refresh reloads without reapplying the filter.
					g_withFilterRefresh = false;
					refresh();
				}
				catch(Exception e){
					showErrorForAction(ID,actionRefresh,e);
				}
			}
		};
		actionRefresh.setText("Refresh View");
		actionRefresh.setToolTipText("Refresh View");
		actionRefresh.setImageDescriptor(MdPlugin.getImageDescriptor("icons/refresh.gif"));
	}

//-------- clear StatusMessage --------------------------------------------------------------------------------------------------
	@Override
	public void clearStatusMessage(){
		// Uses syncExec because prepareJob calls this from its worker thread as well as from the
		// UI thread.
		Display.getDefault().syncExec(new Runnable(){
			@Override
			public void run(){
				// status label only exists when the buttons were created
				if (g_statusLabel == null)
					return;
				// The current error text is kept in the label but hidden, so showing the label
				// again only needs setVisible.
				String message = g_viewObject.getErrorMessage();
				g_statusLabel.setText(message == null ? "" : message);
				g_statusLabel.setBackground(SWTResourceManager.getColor(SWT.COLOR_GRAY));
				g_statusLabel.setVisible(false);
				// do layout of container using updated
				// - text in table status
				g_statusLabel.getParent().layout(true,true);
			}
		});
	}

//--------- Focus setzen --------------------------------------------------------------------------------------------------	
	@Override
	public void setFocus() {
		g_tableViewer.getControl().setFocus();
	}

//---------- dispose aufraeumen ------------------------------------------------------	
	@Override
	public void dispose(){
		String[] ids = {"com.md.mdcms.editor.PropertiesEditor"};
		// Closes the properties editors opened by this view for the trigger object's session
		// before the part itself is disposed.
		dispose(ID,g_triggerObject.getSessionId(),ids);
		super.dispose();
	}
//---------- Table changed - e.g. button status -----------------------------------------------------------	
	@Override
	public void changed(){
		// CONFIRM is only enabled when table changed
		setButtonEnabled("CONFIRM",g_viewObject.changed());
	}
}
