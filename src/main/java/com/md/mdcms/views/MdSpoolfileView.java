/*
 * Lists spoolfile records in an Eclipse table view, opens a selected record's file in a read-only
 * editor, and offers refresh and delete actions. createPartControl builds the header and table
 * through inherited helpers. It then wires the selection listener, creates the actions, builds the
 * context menu and toolbar, and registers the actions by key; that order matters because the later
 * steps read the action fields that makeActions sets. Table selection and both view/edit actions
 * go through processLeftMouseClick, which defers loading to the display's event queue. State is
 * shared with the superclass through the g_ fields.
 */
package com.md.mdcms.views;

import com.md.mdcms.MdFileUtil;
import com.md.mdcms.MdLog;
import com.md.mdcms.MdPlugin;
import com.md.mdcms.MdStore;
import com.md.mdcms.controller.DetailDataController;
import com.md.mdcms.controller.FileSourceController;
import com.md.mdcms.controller.ListDataController;
import com.md.mdcms.controller.OptionListController;
import com.md.mdcms.editors.provider.StringEditorInput;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.MdMessage;
import com.md.mdcms.model.Model;
import com.md.mdcms.model.Spoolfile;
import com.md.mdcms.views.factory.LabelFactory;
import com.md.mdcms.views.provider.MdListViewLabelProvider;
import com.md.mdcms.views.provider.MdViewContentProvider;

import java.util.Arrays;
import java.util.HashMap;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;

@SuppressWarnings("restriction")
public class MdSpoolfileView extends MdListView {
	
	/**
	 * Passed to the superclass, used as the key when restoring saved view state, and named as the
	 * source in error reports.
	 */
	public static final String ID = "com.md.mdcms.views.MdSpoolfileView";

	private Action actionRefresh;
	private Action actionDelete;

	public MdSpoolfileView() {
		super(ID);
		// The Spoolfile prototype has two jobs: its class selects which list refresh loads, and it
		// is handed to fillKeys before each detail request.
		g_viewObject = new Spoolfile();
	}
	
	@Override
	public void init(IViewSite site) throws PartInitException {
		super.init(site);
	}

	@Override
	public void init(IViewSite site, IMemento memento) throws PartInitException {
		// Saved state is restored from the memento before the site is initialised, and then the
		// one-argument init does the rest.
		restoreViewState(memento,ID);
		
		init(site);
	}

	@Override
	public void saveState(IMemento memento) {
		saveViewState(memento);
	}
	
	/**
	 *	This is a callback that will allow us
	 * to create the viewer and initialize it.
	 */
	public void createPartControl(Composite parent) {

		createStandardViewHeader(parent, 1);
		
		createStandardTableViewer(1, true);
		
		hookListeners();
		// Must run before contributeToActionBars and fillActions, otherwise those would add null
		// actions to the toolbar, the menu and the action list.
		makeActions();
		hookContextMenu();
		contributeToActionBars();
		fillActions();
	    setTableSelectionProvider();
		
	}
	
	/**
	 * Builds the same kind of view by hand: a one-column grid with 2-pixel spacing and margins, a
	 * label spanning the width, and a table filling the remaining space.
	 */
	public void createPartControl1(Composite parent) {
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		layout.verticalSpacing = 2;
		layout.marginWidth = 2;
		layout.marginHeight = 2;
		parent.setLayout(layout);
		
		g_tableLabel = LabelFactory.createViewTableLabel(parent,1);
		GridData layoutData = new GridData();
		layoutData.grabExcessHorizontalSpace = true;
		layoutData.horizontalAlignment = GridData.FILL;
		g_tableLabel.setLayoutData(layoutData);

		g_tableViewer = new TableViewer(parent, SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION);
		g_tableViewer.setContentProvider(new MdViewContentProvider());
		g_tableLabelProvider = new MdListViewLabelProvider();
		g_tableViewer.setLabelProvider(g_tableLabelProvider);
		g_tableSortListener = new MdView.TableSortListener();
		g_tableViewer.setUseHashlookup(true);
		g_tableViewer.setInput(getViewSite());  // KLUDGE
		layoutData = new GridData();
		layoutData.grabExcessHorizontalSpace = true;
		layoutData.grabExcessVerticalSpace = true;
		layoutData.horizontalAlignment = GridData.FILL;
		layoutData.verticalAlignment = GridData.FILL;
		g_tableViewer.getControl().setLayoutData(layoutData);
		
		g_parent = parent;
		
		// When MdStore holds a transfer model, its list is shown at once and the column headers
		// are refreshed from it.
		if (MdStore.hasTransferModel()) {
			unwrapListObjectRefreshHeaders(MdStore.getTransferModel(),true);
		}
		
		hookListeners();
		makeActions();
		hookContextMenu();
		contributeToActionBars();
		fillActions();
		setTableSelectionProvider();
		
	}
	
	
	/**
	 * Centralise all actions that can appear in 'action bar',
	 * 'context menu'  or 'main menu' here wherever possible.
	 */
	protected void fillActions() {
		
		// OptionListController looks actions up under these keys when it builds the context menu
		// for a selection.
		g_actionlist.put("REFRESH", this.actionRefresh);
		g_actionlist.put("DELETESpoolfile", this.actionDelete);

		// Only the delete and refresh actions are passed as global handlers; the first two slots
		// are left null.
		fillGlobalActions(null,null,actionDelete,actionRefresh);
	}	
	  
	 protected void hookListeners() {
		 
		 hookMouseAndKeyListenersForTableViewer();
		 g_tableViewer.addSelectionChangedListener(
				   new ISelectionChangedListener() {
				      public void selectionChanged(SelectionChangedEvent event) {
				         // A selection change is acted on only when leftMousePressOK agrees;
				         // otherwise it is ignored.
				         if (leftMousePressOK()) {
				        	 IModel selectedObject = null;
				 	         try {
				 	        	setTableViewerSelection();
				        		selectedObject = getSelectedObjectInView();
			        			if (selectedObject != null) {
			        				selectedObject.setOpenInNewTab(false);
			        				processLeftMouseClick(selectedObject);
				        		}
				        	} catch (Exception ex) {
				        		// selectedObject is still null here if the failure came before the
				        		// lookup finished.
				        		showErrorForDetailSelection(selectedObject,ID,ex);
				        	}
				        }
				      }
		   });
	 }

	 /**
	  * Loads the selected spoolfile and opens its content
	  * in a read-only editor.
	  * 
	  * @param selectedObject
	 * @throws IllegalAccessException 
	 * @throws InstantiationException 
	  */
	 protected void processLeftMouseClick(final IModel selectedObject) throws InstantiationException, IllegalAccessException {
		 
		 // Display.getCurrent() is only non-null on the UI thread, so this method must be called
		 // there; asyncExec runs the load after the current event has been handled.
		 Display.getCurrent().asyncExec(new Runnable() {
			
			public void run() {
				try {
					selectedObject.fillKeys(g_viewObject);
					// The "VIEW" request returns a detail model whose MDPATH field names the IFS
					// file that is read and also becomes the editor's name, tooltip and key.
					IModel detailObject = DetailDataController.getDetailObject(selectedObject,"VIEW");
					String fileContent = MdFileUtil.readIfsFile(detailObject,"MDPATH");
					// If the file content is null, no editor opens, but focus still returns to the
					// table.
					if (fileContent != null) {
					    StringEditorInput sei = new StringEditorInput(fileContent);
					    sei.setEditable(false);
					    sei.setName(detailObject.getFieldValue("MDPATH"));
					    sei.setToolTipText(detailObject.getFieldValue("MDPATH"));
					    sei.setSessionId(detailObject.getSessionId());
					    sei.setOpenInNewTab(true);
						FileSourceController.openEditor(sei,detailObject.getFieldValue("MDPATH"));
					}
				} catch (InstantiationException ex) {
					// Only these two exceptions are logged; any other exception escapes run and
					// skips setFocus.
					MdLog.logError(LOG,ex);
				} catch (IllegalAccessException ex) {
					MdLog.logError(LOG,ex);
				}
				setFocus();
			}
		});
		 
	 }

	 private void hookContextMenu() {
			MenuManager menuMgr = new MenuManager("#PopupMenu");
			// The menu is emptied each time it is shown and refilled by fillContextMenu, so its
			// entries always match the current selection.
			menuMgr.setRemoveAllWhenShown(true);
			menuMgr.addMenuListener(new IMenuListener() {
				public void menuAboutToShow(IMenuManager manager) {
					fillContextMenu(manager);
				}
			});
			Menu menu = menuMgr.createContextMenu(g_tableViewer.getControl());
			g_tableViewer.getControl().setMenu(menu);
			// Registering with the site lets other plug-ins contribute entries to this table's
			// menu.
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
		  // The selection is synchronised first so the option list is built for the row under the
		  // cursor.
		  setTableViewerSelection();
		  OptionListController.getOptionListFor(g_actionlist,manager,g_viewObject,this.getSelectedObjectInView(),null);
  	    }
	  
	  protected void fillLocalToolBar(IToolBarManager manager) {
		  manager.add(actionRefresh);
	  }
	  
	  /**
	   * Make actions for this view available here method and
	   * sub-methods.
	   */
	  protected void makeActions() {
		  
		  makeViewEditActions();
		  
		  this.actionRefresh = new Action() {
				public void run() {
					try {
						refresh();
					} catch (Exception ex) {
						showErrorForAction(ID, actionRefresh,ex);
					}
				}
		  };
		  
		  this.actionRefresh.setText("Refresh spoolfile View");
		  this.actionRefresh.setToolTipText("Refresh spoolfile View");
		  this.actionRefresh.setImageDescriptor(MdPlugin.getImageDescriptor("icons/refresh.gif"));


		  // Deleting issues a "DELETE" detail request for the selected record and then reloads the
		  // list; with nothing selected it does nothing.
		  this.actionDelete = new Action() {
				public void run() {
					try {
						IModel selectedObject = getSelectedObjectInView();
						if (selectedObject != null) {
							selectedObject.fillKeys(g_viewObject);
							DetailDataController.getDetailObject(selectedObject,"DELETE");
							refresh();
						}
					} catch (Exception ex) {
						showErrorForAction(ID, actionDelete,ex);
					}
				}
		  };
	  }
	  
	  protected void makeViewEditActions() {
					  
		  this.actionViewEdit = new Action() {
				public void run() {
					// With no selection, selectedObject is null, and the exception from the next
					// call is reported through showErrorForDetailSelection.
					IModel selectedObject = getSelectedObjectInView();
					try {
						selectedObject.setOpenInNewTab(false);
						processLeftMouseClick(selectedObject);
					} catch (Exception ex) {
						showErrorForDetailSelection(selectedObject,g_currentViewId,ex);
					}
				}
		  };
		  
		  // These ids, like the g_actionlist keys, are how menu code refers to each action.
		  this.actionViewEdit.setId("VWEDT");
		  this.actionViewEdit.setText("View/Edit");
		  this.actionViewEdit.setToolTipText("View/Edit");
		  this.actionViewEdit.setImageDescriptor(MdPlugin.getImageDescriptor("icons/viewedit.gif"));
		  
		  this.actionViewEditNewTab = new Action() {
				public void run() {
					IModel selectedObject = getSelectedObjectInView();
					try {
						selectedObject.setOpenInNewTab(true);
						processLeftMouseClick(selectedObject);
					} catch (Exception ex) {
						showErrorForDetailSelection(selectedObject,g_currentViewId,ex);
					}
				}
		  };
		  
		  this.actionViewEditNewTab.setId("VWEDTNT");
		  this.actionViewEditNewTab.setText("View/Edit in new tab");
		  this.actionViewEditNewTab.setToolTipText("View/Edit in new tab");
		  this.actionViewEditNewTab.setImageDescriptor(MdPlugin.getImageDescriptor("icons/vieweditnt.gif"));
		  
	  }

	  @Override
	  public void setFocus() {
	     g_tableViewer.getControl().setFocus();
	  }
	  
	  /**
	   * Filter model that maps the MDUSER field to FUSER.
	   */
	  private class FilterModel extends Model {
		
			private static final long serialVersionUID = 1L;

			public FilterModel(IModel sourceModel) {
				
				super();
				
				fieldMapping = new HashMap<>();
				fieldMapping.put("MDUSER", Arrays.asList(new String[]{"FUSER"}));
				setFields(sourceModel.getFields());
				setSessionId(sourceModel.getSessionId());
				
				
			}
			
			public void prepareForCA(String transferRequest) {
			}
			
			public void switchBackAfterCA(String transferResult) {
			}
	  }
	  
	  
		@Override
		public void refresh() {
			
	    	// showWhile runs the reload synchronously on the UI thread with a busy cursor, so the
	    	// table is blocked until the list is back.
	    	BusyIndicator.showWhile(Display.getDefault(), new Runnable() {
		        public void run() {
		        	try {
		        		 // The list is loaded for g_triggerObject with Spoolfile as the row type;
		        		 // unwrapListObjectRefreshHeaders then replaces the rows and headers.
		        		 IModel listObject = ListDataController.loadBasicList(g_triggerObject,g_viewObject.getClass());
		        		 unwrapListObjectRefreshHeaders(listObject,true);
		        	} catch (Exception ex) {
		        		// A load failure becomes an MdMessage for this session, with code 30 and
		        		// the source ID.refresh, and the current rows are not replaced.
		        		new MdMessage(g_sessionId,30,ID+".refresh",ex,true);
		        	}
		        }
		    });

		}
		
}
