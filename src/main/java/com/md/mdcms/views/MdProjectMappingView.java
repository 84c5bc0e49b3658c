package com.md.mdcms.views;

import com.md.mdcms.MdLog;
import com.md.mdcms.MdPlugin;
import com.md.mdcms.MdUtil;
import com.md.mdcms.controller.DetailDataController;
import com.md.mdcms.controller.OperationController;
import com.md.mdcms.controller.OptionListController;
import com.md.mdcms.dialogs.GenericDialog110;
import com.md.mdcms.dialogs.IDialog;
import com.md.mdcms.model.AzureFieldMapping;
import com.md.mdcms.model.AzureProjectMapping;
import com.md.mdcms.model.AzureStatusExport;
import com.md.mdcms.model.AzureStatusMapping;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.Item;
import com.md.mdcms.model.MdMessage;
import com.md.mdcms.views.factory.ButtonFactory;
import com.md.mdcms.views.factory.TextFactory;

import java.util.HashMap;
import java.util.Map;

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
import org.eclipse.jface.window.Window;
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

/**
 * Filterable list view of the Azure project mappings, with request code
 * buttons and actions that open the field and status mapping views.
 */

public class MdProjectMappingView extends MdFilterListView {

	public static final String ID = "com.md.mdcms.views.MdProjectMappingView"; //$NON-NLS-1$

	private Action actionFieldMapping;
	private Action actionStatusMapping;
	private Action actionStatusExport;

	private Text g_statusLabel;

	private Job g_job;

	//one Detail open per view and key, store them here
	private Map<String, IDialog> g_dialogMap = new HashMap<>();

	public MdProjectMappingView() {
		super(ID);
		g_tooltip = true;
		g_viewObject = new AzureProjectMapping();

	}

	@Override
	public void init(IViewSite site) throws PartInitException {
		super.init(site);
	}

	@Override
	public void init(IViewSite site, IMemento memento) throws PartInitException {

		// The saved view state is restored before the site is initialised.
		restoreViewState(memento, ID);
		init(site);
	}

	@Override
	public void saveState(IMemento memento) {

		saveViewState(memento);
	}

	@Override
	public void createPartControl(Composite parent) {


		createStandardViewHeader(parent, 1);


		createFilterPart(new FilterModel(g_viewObject));

		//create the table viewer
		if(g_tooltip) {
			createStandardTableViewerTooltip(1, false, true);
			ColumnViewerToolTipSupport.enableFor(g_tableViewer);
			hookListenersTooltip();
		}
		else {
			createStandardTableViewer(1, true);
			hookListeners();
		}

		//add createButton here 
		if(g_viewObject.hasRequestCode("GETPWIT")) {
			createButtons(1);
		}

		//create menu and contributions
		makeActions();
		fillActions();
		hookContextMenu();
		contributeToActionBars();

		setTableSelectionProvider();

		fetchOptionLists();
	}


	private void createButtons(int numColumns) {

		//createButtonBar
		g_requestCodeButtonMap = new HashMap<String, Button>();

		Composite container = new Composite(g_parent, SWT.NONE);
		GridLayout gl_container = new GridLayout(2, true);
		container.setLayout(gl_container);
		GridData gdContainer = new GridData(SWT.FILL,SWT.FILL, true, false,numColumns,1);
		container.setLayoutData(gdContainer);

		for (Item item : g_viewObject.getRequestCodesSorted()) {

			// PAGEDOWN is a request code too, but it gets no button here.
			if (item.getId().equals("PAGEDOWN")) continue;


			Button button = ButtonFactory.createPushButton(container, item);
			button.setAlignment(SWT.CENTER);


			SWTUtil.setButtonDimensionHint(button);
			GridData layoutData = (GridData) button.getLayoutData();


			button.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseDown(MouseEvent e) {
					handleButtonClick(e);
				}
			});

			g_requestCodeButtonMap.put(item.getId(), button);

		} //endfor


		//create status text
		g_statusLabel = TextFactory.createTableStatusText(container, SWT.CENTER);
		GridData gd = (GridData) g_statusLabel.getLayoutData();
		gd.grabExcessHorizontalSpace = true;
		gd.horizontalAlignment = SWT.FILL;		

		g_statusLabel.setVisible(false);

	}

	//---------------------------------------------------------------

	/**
	 * runs the request code stored inside the clicked button
	 */
	protected void handleButtonClick(MouseEvent e) {

		clearStatusMessage();

		Button button = (Button)e.getSource();

		//get requestcode stored inside the Button
		final String requestcode = (String)button.getData("REQUESTCODE");

		prepareJob(requestcode);
		return;

	}



	protected void prepareJob(final String requestcode) {
		// Each click creates a new job and overwrites g_job; the run method reports through its
		// own job when it finishes.
		g_job = new Job("Running : " + g_viewObject.getRequestCodeLabel(requestcode) ) { //$NON-NLS-1$
			@Override
			protected IStatus run(IProgressMonitor monitor) {

				monitor.beginTask(g_viewObject.getRequestCodeLabel(requestcode), IProgressMonitor.UNKNOWN);
				monitor.subTask("" + g_viewObject.getRequestCodeLabel(requestcode) + " - please wait"); //$NON-NLS-1$ //$NON-NLS-2$
				monitor.worked(1);

				try {
					OperationController.processRequestcode(g_viewObject, requestcode, true, true, monitor);


					// A null or empty error message counts as success; any other text is shown in
					// the status line instead of being cleared.
					if ( g_viewObject.getErrorMessage() == null || g_viewObject.getErrorMessage().equals("") ) {

						clearStatusMessage();

					} else {
						//show the found Error for fast Feedback
						Display.getDefault().syncExec(new Runnable() {
							@Override
							public void run() {
								g_statusLabel.setText(g_viewObject.getErrorMessage());
								g_statusLabel.setBackground(g_viewObject.getErrorColor());
								g_statusLabel.setVisible(true);
								g_statusLabel.getParent().layout(true,true);
							}
						});
					}

					
					Display.getDefault().syncExec(new Runnable() {
					    @Override
					    public void run() {
							//update the Model here to make it visible in the view when finished
							MdProjectMappingView.this.loadTableAndSort();
					    }
					});
										
					//canceled ?
					if (monitor.isCanceled()) {
						// The cancel check only runs after the request and the table reload have
						// finished, so a cancel never skips the refresh.
						this.done(Status.CANCEL_STATUS);
						MdLog.logInfo("job canceled.");
						return Status.CANCEL_STATUS;
					}

				} catch (Exception e) {
					// Exceptions are reported as a severity 30 message and the job still ends with
					// OK status, so the cancel dialog is not shown for them.
					new MdMessage(g_sessionId, 30, "Problem ", e, true);
				}


				monitor.done();

				this.done(Status.OK_STATUS);

				MdLog.logInfo("job done.");
				return Status.OK_STATUS;
			}
		};

		g_job.addJobChangeListener(new JobChangeAdapter() {

			@Override
			public void done(IJobChangeEvent event) {

				// Any result that is not OK is reported as a cancel, whatever the actual reason
				// was.
				if (!event.getResult().isOK()) {
					Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run() {
							MessageDialog.openInformation(Display.getDefault().getActiveShell(), "Job has been canceled", "The job has been canceled"); //$NON-NLS-1$ //$NON-NLS-2$
						}
					});
					return;
				}
			}
		});

		g_job.setUser(true);

		// The job starts with a delay of 100 ms; setUser(true) shows the progress dialog to the
		// user.
		g_job.schedule(100);

	}

	//---------------------------------------------------------------



	/**
	 * register the view actions under their option codes
	 */
	@Override
	protected void fillActions() {

		g_actionlist.put("REFRESH", actionRefresh);

		// These option codes are the keys OptionListController uses to find the actions for the
		// context menu entries.
		g_actionlist.put("FLDMAP", actionFieldMapping);
		g_actionlist.put("AZTMD", actionStatusMapping);
		g_actionlist.put("MDTAZ", actionStatusExport);

		fillGlobalActions(null, null, null, actionRefresh);
	}



	protected void hookListenersTooltip() {

		hookMouseAndKeyListenersForTableViewer();


		g_tableViewer.addSelectionChangedListener(new ISelectionChangedListener() {

			@Override
			public void selectionChanged(SelectionChangedEvent event) {

				boolean doNormalLeftMouseClick = false;
				Object actionObject = null;

				//---------------------
				//decide for right or left mouse click
				//---------------------
				if (! leftMousePressOK() ) return;

				IModel selectedObject = null;

				try {
					setTableViewerSelection();

					//look in table viewer for selection
					selectedObject = getSelectedObjectInView();

					if (selectedObject != null) {

						//check if clicked on important column like STATUS
						actionObject = doSelectColumnNameHandling(selectedObject);

						// A column with its own action takes precedence over the detail dialog for
						// this click.
						if ( actionObject != null) {
							//the column has its own action, run it instead of the detail dialog
							doNormalLeftMouseClick = false;
							((IAction)actionObject).run();

						} else {
							//do normal left mouse handling
							doNormalLeftMouseClick = true;
						}

						if (doNormalLeftMouseClick) {

							//call detailView
							//create new table row object for work
							IModel workObject = MdUtil.createWorkObject(selectedObject, g_viewObject.getClass());
							//put fields from full object into work object
							workObject.putFieldsFrom(g_viewObject);


							openInDialog(workObject);

						}
					}

				} catch (Exception ex) {
					showErrorForDetailSelection(selectedObject, ID, ex);
				}
				// Reset the clicked column so the next selection is not handled as a click on the
				// same column.
				g_selectedColumnName = null;	
				setFocus();
			}

		});




	}


	//------------------------------------------------
	protected void hookListeners() {

		hookMouseAndKeyListenersForTableViewer();


		g_tableViewer.addSelectionChangedListener(new ISelectionChangedListener() {

			@Override
			public void selectionChanged(SelectionChangedEvent event) {

				//---------------------
				//decide for right or left mouse click
				//---------------------
				if (! leftMousePressOK() ) return;


				IModel selectedObject = null;
				try {
					setTableViewerSelection();

					//look in table viewer for selection
					selectedObject = getSelectedObjectInView();

					// Nothing to open when the selection was cleared.
					if (selectedObject == null) {
						return; //END
					}

					//call detailView
					//create new table row object for work
					IModel workObject = MdUtil.createWorkObject(selectedObject, g_viewObject.getClass());
					//put fields from full object into work object
					workObject.putFieldsFrom(g_viewObject);

					openInDialog(workObject);


				} catch (Exception ex) {
					showErrorForDetailSelection(selectedObject, ID, ex);
				}

			}

		});
	}


	//---------------------------------------------------

	protected void openInDialog(IModel workObject) throws InstantiationException, IllegalAccessException {

		// The row keys are the map key, so only one detail dialog can be open per row in this
		// view.
		String key = workObject.getKeysAsString();

		IDialog dialog = g_dialogMap.get(key);
		if (dialog != null) {
			dialog.setFocus();
		} else {
			//---------------------------------
			//create detail object from the table row selection
			//---------------------------------
			IModel detailObject = DetailDataController.getDetailObject(workObject);

			//does the listObject need list related listView information
			detailObject.setListView(g_currentViewId, g_secondaryId);		
			detailObject.setObjectStore(g_currentSelectedTreeItems);

			// A severity of 30 or more means the detail load failed, so no dialog is opened and
			// nothing is put into the dialog map for this key.
			if ( detailObject.getHighestSeverity() >= 30 ) {
				//do not open dialog
				return;
			}

			int rc;
			boolean inLoop = true;
			GenericDialog110 dialogNew = null;

			while(inLoop) {

				//open Dialog from Model
				dialogNew = new GenericDialog110(MdUtil.getShellWithLocation(), detailObject, key);

				// Registered before open() blocks, so a second selection of the same row while
				// this dialog is open only focuses it instead of opening another one.
				g_dialogMap.put(key, dialogNew);

				rc = dialogNew.open();

				// Take the model back from the dialog, so a retry reopens with the values the user
				// already entered instead of the original detail object.
				detailObject = dialogNew.getG_viewObject();

				// Return code 0 ends the loop and reloads the table so the saved change is shown;
				// return code 1 ends it too unless RETRY is set, and any other code keeps the loop
				// running.
				if ( rc == Window.OK ) {
					//ok = 0 --> done
					inLoop = false;

					//refresh the table
					actionRefresh.run();

				} else if ( rc == Window.CANCEL) {
					//do inside loop again if a retry was requested
					if (detailObject.isFieldValue("RETRY"))  {

						// The RETRY flag is removed before the next pass, otherwise the loop would
						// reopen the dialog forever.
						detailObject.removeField("RETRY");

					} else {
						inLoop = false;
					}

				}

			}//endwhile

			//cleanup saved dialogs
			g_dialogMap.remove(dialogNew.getKey());

		}



	}

	//------------------------------------------------

	private void hookContextMenu() {

		MenuManager menuMgr = new MenuManager("#PopupMenu");
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener() {
			@Override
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
		IModel listObject = getSelectedObjectInView();
		// With a selected row the options come from the option list cached for the current
		// LIST_FUNCTION.
		if (listObject != null) {

			OptionListController.getOptionListForNew(g_actionlist, manager, g_viewObject, listObject, null, null, g_optionlistItemsMap.get(g_viewObject.getLIST_FUNCTION()));
		} else {
			//on null object we use the view depending list option which depends on the LIST_FUNCTION
			OptionListController.getOptionListFor(g_actionlist, manager, g_viewObject, null, null);
		}

	}

	@Override
	protected void fillLocalToolBar(IToolBarManager manager) {

		super.fillLocalToolBar(manager);

	}


	@Override
	protected void makeActions() {

		makeSortOrderActions();

		// Favourites are only offered in tooltip mode.
		if (! g_tooltip) actionFavourites = null;


		//attach refresh action with local overrides
		actionRefresh = new Action() {
			@Override
			public void run() {
				try {		
					clearStatusMessage();

					//refresh without Filter
					g_withFilterRefresh = false;

					refresh();

				} catch (Exception e) {		
					showErrorForAction(ID, actionRefresh, e);
				}
			}
		};

		actionRefresh.setText("Refresh View");
		actionRefresh.setToolTipText("Refresh View");
		actionRefresh.setImageDescriptor(MdPlugin.getImageDescriptor("icons/refresh.gif"));


		actionFieldMapping	 = new Action() {
			@Override
			public void run() {
				try {	

					// Each mapping action is built from the selected row, so it depends on there
					// being a row in the selection.
					IModel listObject = getSelectedObjectInView();

					IModel workObject = MdUtil.createWorkObject(listObject, AzureFieldMapping.class);
					//put fields from full object into work object for table
					workObject.putFieldsFrom(g_viewObject);
					
					String newId = "com.md.mdcms.views.MdFieldMappingView";
					prepareAndOpenTableView(AzureFieldMapping.class, newId, "actionFieldMapping", workObject);

				} catch (Exception e) {		
					showErrorForAction(ID, actionFieldMapping, e);
				}
			}
		};	

		actionStatusMapping	 = new Action() {
			@Override
			public void run() {
				try {	

					IModel listObject = getSelectedObjectInView();

					IModel workObject = MdUtil.createWorkObject(listObject, AzureStatusMapping.class);
					//put fields from full object into work object for table
					workObject.putFieldsFrom(g_viewObject);

					String newId = "com.md.mdcms.views.MdStatusMappingView";
					prepareAndOpenTableView(AzureStatusMapping.class, newId, "actionStatusMapping", workObject);

				} catch (Exception e) {		
					showErrorForAction(ID, actionStatusMapping, e);
				}
			}
		};	

		actionStatusExport	 = new Action() {
			@Override
			public void run() {
				try {	

					IModel listObject = getSelectedObjectInView();

					IModel workObject = MdUtil.createWorkObject(listObject, AzureStatusExport.class);
					//put fields from full object into work object for table
					workObject.putFieldsFrom(g_viewObject);

					String newId = "com.md.mdcms.views.MdStatusExportView";
					prepareAndOpenTableView(AzureStatusExport.class, newId, "actionStatusExport", workObject);

				} catch (Exception e) {		
					showErrorForAction(ID, actionStatusExport, e);
				}
			}
		};


	}


	/**
	 * on clear always clear also the errorcolor
	 */
	@Override
	public void clearStatusMessage() {

		//the status text only exists when the request code buttons were created
		if (g_statusLabel == null) return;

		// syncExec waits until the UI has been updated, which is also correct when this is called
		// from the job thread.
		Display.getDefault().syncExec(new Runnable() {
			@Override
			public void run() {
				String message = g_viewObject.getErrorMessage();
				// The text is reset to the model's current message, or to an empty string when it
				// is null, and then hidden; the gray background is also reset so an earlier error
				// color does not remain.
				g_statusLabel.setText(message == null ? "" : message);
				g_statusLabel.setBackground(SWTResourceManager.getColor(SWT.COLOR_GRAY));
				g_statusLabel.setVisible(false);
				g_statusLabel.getParent().layout(true,true);
			}
		});
	}




	/**
	 * Passing the focus request to the viewer's control.
	 */
	@Override
	public void setFocus() {
		g_tableViewer.getControl().setFocus();
	}


	@Override
	public void dispose() {
		String[] ids = {"com.md.mdcms.editor.PropertiesEditor", "com.md.mdcms.editor.PropertiesEditor2", "com.md.mdcms.editor.PropertiesEditor3"};

		// The listed editor IDs are passed to the shared dispose together with the session, so the
		// related editors of this session are closed as well.
		dispose(ID, g_triggerObject.getSessionId(), ids);
		super.dispose();

	}


}
