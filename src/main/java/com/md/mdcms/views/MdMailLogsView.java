/*
 * Lists mail logs in a filterable table and lets the user drill into folders or open single
 * entries. createPartControl builds the header, filter and table through inherited helpers, then
 * wires the selection listener, context menu, actions and action bars. View state is restored from
 * the memento in init and written back in saveState. A qualifying left click runs
 * processLeftMouseClick: a folder reloads the table with its contents, while any other entry is
 * turned into a detail request and opened according to its control field. refresh reloads the list
 * for g_triggerObject under a busy cursor, and setInput sends every new list through
 * unwrapListObjectRefreshHeaders.
 */
package com.md.mdcms.views;

import com.md.mdcms.MdPlugin;
import com.md.mdcms.MdStore;
import com.md.mdcms.MdUtil;
import com.md.mdcms.controller.DetailDataController;
import com.md.mdcms.controller.FileSourceController;
import com.md.mdcms.controller.ListDataController;
import com.md.mdcms.controller.OptionListController;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.MailLogs;
import com.md.mdcms.model.MdMessage;
import com.md.mdcms.model.RemoteServerScriptRequest;
import com.md.mdcms.views.factory.LabelFactory;
import com.md.mdcms.views.provider.MdListViewLabelProvider;
import com.md.mdcms.views.provider.MdViewContentProvider;

import java.util.ArrayList;
import java.util.List;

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

public class MdMailLogsView extends MdFilterListView {

	public static final String ID = "com.md.mdcms.views.MdMailLogsView";

	public MdMailLogsView() {
		super(ID);
		// The empty MailLogs is also what createPartControl wraps in the FilterModel.
		g_viewObject = new MailLogs();
	}

	public void init( IViewSite site ) throws PartInitException {
		super.init( site );
	}

	public void init( IViewSite site, IMemento memento ) throws PartInitException {
		// Saved state for this view's ID is restored before the site is initialised.
		restoreViewState( memento, ID );
		init( site );
	}

	public void saveState( IMemento memento ) {
		saveViewState( memento );
	}

	public void createPartControl( Composite parent ) {
		createStandardViewHeader( parent, 1 );
		createFilterPart( new FilterModel( g_viewObject ) );
		createStandardTableViewer( 1, true );
		hookListeners();
		hookContextMenu();
		// makeActions comes after hookContextMenu, which is fine because the menu reads actions
		// only when shown. It must precede fillActions and contributeToActionBars, which use
		// actionRefresh.
		makeActions();
		fillActions();
		contributeToActionBars();
		setTableSelectionProvider();
	}

	public void createPartControlOld( Composite parent ) {

		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		layout.verticalSpacing = 2;
		layout.marginWidth = 0;
		layout.marginHeight = 2;
		parent.setLayout( layout );
		
		g_tableLabel = LabelFactory.createViewTableLabel( parent, 1 );
		GridData layoutData = new GridData();
		layoutData.grabExcessHorizontalSpace = true;
		layoutData.horizontalAlignment = GridData.FILL;
		g_tableLabel.setLayoutData( layoutData );
		g_tableViewer = new TableViewer( parent, SWT.FULL_SELECTION
				| SWT.H_SCROLL | SWT.V_SCROLL );
		g_tableViewer.setContentProvider( new MdViewContentProvider() );
		g_tableLabelProvider = new MdListViewLabelProvider();
		g_tableViewer.setLabelProvider( g_tableLabelProvider );
		g_tableSortListener = new TableSortListener();
		g_tableViewer.setUseHashlookup( true );
		g_tableViewer.setInput( getViewSite() );
		layoutData = new GridData();
		layoutData.grabExcessHorizontalSpace = true;
		layoutData.grabExcessVerticalSpace = true;
		layoutData.horizontalAlignment = GridData.FILL;
		layoutData.verticalAlignment = GridData.FILL;
		g_tableViewer.getControl().setLayoutData( layoutData );

		g_parent = parent;

		if ( MdStore.hasTransferModel() ) {
			setInput( MdStore.getTransferModel(), true );
		}

		hookListeners();
		makeActions();
		hookContextMenu();
		contributeToActionBars();
		fillActions();
		setTableSelectionProvider();
		MdUtil.resizeTableColumns( g_tableViewer );
	}

	protected void fillActions() {
		// The key is "REFRESH" plus the simple class name, giving
		// "REFRESHRemoteServerScriptRequest".
		g_actionlist.put( "REFRESH" + RemoteServerScriptRequest.class.getSimpleName(), 
				actionRefresh );
		fillGlobalActions( null, null, null, actionRefresh );
	}

	protected void hookListeners() {
		hookMouseAndKeyListenersForTableViewer();
		g_tableViewer.addSelectionChangedListener( new ISelectionChangedListener() {
			public void selectionChanged( SelectionChangedEvent event ) {
				// Selection changes are handled only when leftMousePressOK returns true, so other
				// selection changes open nothing.
				if ( leftMousePressOK() ) {
					IModel selectedObject = null;
					try {
						setTableViewerSelection();
						selectedObject = getSelectedObjectInView();
						if ( selectedObject != null ) {
							// A plain click clears the new-tab flag, whereas both view/edit
							// actions set it to true before calling the same method.
							selectedObject.setOpenInNewTab( false );
							selectedObject.fillKeys( g_viewObject );
							processLeftMouseClick( selectedObject );
							setFocus();
						}
					} catch ( Exception ex ) {
						// selectedObject is still null here if the failure happened before
						// getSelectedObjectInView returned.
						showErrorForDetailSelection( selectedObject, ID, ex );
					}
				}
			}
		});
	}

	/**
	 * Executes on mouse left click
	 */
	protected void processLeftMouseClick( IModel selectedObject ) 
			throws InstantiationException, IllegalAccessException {
		// The click listener has already filled the keys, but for the view/edit actions this is
		// the only fillKeys call before the request is built.
		selectedObject.fillKeys( g_viewObject );

		if ( selectedObject.isFolder() ) {
			// If selected object is folder, show objects from folder
			( ( MailLogs ) selectedObject ).prepareForListFunction();
			IModel listObject = ListDataController.loadBasicList( selectedObject,
					RemoteServerScriptRequest.class );
			// The folder's contents replace the table rows without a header refresh.
			setInput( listObject, false );
		} else {
			List< String[] > fieldMapping = new ArrayList< String[] >();
			// Map fields of the selected object to the key fields of the detail request
			fieldMapping.add( new String[] { "MDOBJN", 
					"MDFILE" } );
			fieldMapping.add( new String[] { "C.SCRP.LST",
					"MDFUN" } );
			// Two renamings are applied in order: MDOBJN becomes MDFILE, and C.SCRP.LST becomes
			// MDFUN.
			selectedObject.transformKeys( fieldMapping );
			IModel model = DetailDataController.getDetailObject( selectedObject,
					"EDIT" );
			// The control value picks the open path: "DETAIL" uses openSpecial and "IFS" uses
			// sourceAction. Any other value, including null, opens nothing and only refocuses the
			// table.
			String control = model.getControlFieldValue();
			// EDIT is set to "false" on the returned model before either open path receives it.
			model.setFieldValue( "EDIT", "false" );
			if ( "DETAIL".equals( control ) ) {
				// Records this view's ID and secondary id on the model before it is opened.
				model.setListView( ID, g_secondaryId );
				FileSourceController.openSpecial( model );
			} else if ( "IFS".equals( control ) ) {
				model.setListView( ID, g_secondaryId );
				sourceAction( model, false, false );
			}
		}

		setFocus();
	}

	private void hookContextMenu() {
		MenuManager menuMgr = new MenuManager( "#PopupMenu" );
		menuMgr.setRemoveAllWhenShown( true );
		menuMgr.addMenuListener( new IMenuListener() {
			public void menuAboutToShow( IMenuManager manager ) {
				fillContextMenu( manager );
			}
		});
		Menu menu = menuMgr.createContextMenu( g_tableViewer.getControl() );
		g_tableViewer.getControl().setMenu( menu );
		getSite().registerContextMenu( menuMgr, g_tableViewer );
	}

	private void contributeToActionBars() {
		IActionBars bars = getViewSite().getActionBars();
		fillLocalPullDown( bars.getMenuManager() );
		fillLocalToolBar( bars.getToolBarManager() );
	}

	private void fillLocalPullDown( IMenuManager manager ) {
		manager.add( actionRefresh );
	}

	private void fillContextMenu( IMenuManager manager ) {
		setTableViewerSelection();
		IModel selectedObject = getSelectedObjectInView();
		String row = null;
		if ( selectedObject != null ) {
			// The row's MDOPTT value is passed as the row argument; it stays null when nothing is
			// selected.
			row = selectedObject.getFieldValue( "MDOPTT" );
		}
		OptionListController.getOptionListFor( g_actionlist, manager, g_viewObject,
				selectedObject, null, row, null );
		// Folders get no view/edit actions
		if ( selectedObject != null && selectedObject.isFolder() ) {
			// Removal is by the IDs "VWEDT" and "VWEDTNT" set in makeViewEditActions, so those IDs
			// must stay in sync.
			manager.remove( actionViewEdit.getId() );
			manager.remove( actionViewEditNewTab.getId() );
		}
	}

	protected void fillLocalToolBar( IToolBarManager manager ) {
		manager.add( actionRefresh );
	}

	protected void makeActions() {
		// Creates the two view/edit actions whose IDs fillContextMenu strips from folder rows.
		makeViewEditActions();

		actionRefresh = new Action() {
			public void run() {
				// Errors are not caught here because refresh handles them itself.
				refresh();
			}
		};
		actionRefresh.setText( "Refresh Mail Logs view" );
		actionRefresh.setToolTipText( "Refresh Mail Logs view" );
		actionRefresh.setImageDescriptor( MdPlugin.getImageDescriptor( "icons/refresh.gif" ) );
	}

	protected void makeViewEditActions() {
		actionViewEdit = new Action() {
			public void run() {
				IModel selectedObject = getSelectedObjectInView();
				try {
					// With no selection, selectedObject is null, and the resulting exception is
					// passed to showErrorForDetailSelection with a null object.
					selectedObject.setOpenInNewTab( true );
					processLeftMouseClick( selectedObject );
				} catch ( Exception e ) {
					showErrorForDetailSelection( selectedObject, g_currentViewId, e );
				}
			}
		};
		actionViewEdit.setId( "VWEDT" );
		actionViewEdit.setText( "View/Edit" );
		actionViewEdit.setToolTipText( "View/Edit" );
		actionViewEdit.setImageDescriptor( MdPlugin.getImageDescriptor( "icons/viewedit.gif" ) );

		actionViewEditNewTab = new Action() {
			public void run() {
				IModel selectedObject = getSelectedObjectInView();
				try {
					selectedObject.setOpenInNewTab( true );
					processLeftMouseClick( selectedObject );
				} catch ( Exception e ) {
					showErrorForDetailSelection( selectedObject, g_currentViewId, e );
				}
			}
		};
		actionViewEditNewTab.setId( "VWEDTNT" );
		actionViewEditNewTab.setText( "View/Edit in new tab" );
		actionViewEditNewTab.setToolTipText( "View/Edit in new tab" );
		actionViewEditNewTab.setImageDescriptor( MdPlugin
				.getImageDescriptor( "icons/vieweditnt.gif" ) );
	}

	public void setFocus() {
		g_tableViewer.getControl().setFocus();
	}

	/**
	 * Refresh the view
	 */
	public void refresh() {
		// showWhile runs the loader synchronously on the calling thread while a busy cursor is
		// shown.
		BusyIndicator.showWhile( Display.getDefault(), new Runnable() {
			public void run() {
				try {
					// The list is reloaded from g_triggerObject, using the current view object's
					// class as the model type.
					IModel listObject = ListDataController.loadBasicList(
							g_triggerObject, g_viewObject.getClass() );
					setInput( listObject, true );
				} catch ( Exception e ) {
					// Failures are not rethrown; they go to a new MdMessage with the session id,
					// the source name ID + ".refresh" and the exception.
					new MdMessage( g_sessionId, Integer.valueOf( 30 ),
							ID + ".refresh", e, true );
				}
			}
		});

	}

	/**
	 * Prepares to input model objects to table viewer.
	 */
	public void setInput( IModel listObject, boolean refreshHeaders ) {
		// Passes the list straight on; refreshHeaders is true on refresh and false when opening a
		// folder.
		unwrapListObjectRefreshHeaders( listObject, refreshHeaders );
	}

	public void dispose() {
		super.dispose();
	}

}
