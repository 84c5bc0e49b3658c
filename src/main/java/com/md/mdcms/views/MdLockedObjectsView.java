/*
 * Shows a repository's locked objects in a five-column table. createPartControl builds the label,
 * table viewer and columns, then wires listeners, actions and menus. If MdStore holds a transfer
 * model, it takes that model as the view object and fills the table at once. prepareInput turns
 * the Repository's locked-object map into one MdObject row per entry, and both refresh and
 * unwrapListObjectRefreshHeaders rebuild the table through it. g_viewObject is the shared state
 * and must be a Repository whenever prepareInput runs, because it is cast there.
 */
package com.md.mdcms.views;

import com.md.mdcms.MdPlugin;
import com.md.mdcms.MdStore;
import com.md.mdcms.MdUtil;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.FileThreadObject;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.MdObject;
import com.md.mdcms.model.Repository;
import com.md.mdcms.views.factory.LabelFactory;
import com.md.mdcms.views.provider.MdListViewLabelProvider;
import com.md.mdcms.views.provider.MdViewContentProvider;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;

public class MdLockedObjectsView extends MdListView {
	public static final String ID = "com.md.mdcms.views.MdLockedObjectsView";

	private static DateFormat df = new SimpleDateFormat("dd.MM.yyyy-HH.mm.ss");
	/**
	 * Column i takes its title from here and its width from tableHeaderWidth[i], so the two arrays
	 * must keep the same length and order.
	 */
	private static String[] tableHeaders = { "Object", "Local path", "Remote path", "Remote file", "Lock time" };
	private static int[] tableHeaderWidth = { 75, 500, 250, 80, 150 };

	public MdLockedObjectsView() {
		super(ID);
		// Starting with an empty Repository keeps the cast in prepareInput valid before any
		// transfer model arrives.
		g_viewObject = new Repository();
	}

	public void init( IViewSite site ) throws PartInitException {
		super.init( site );
	}
	
	public void init( IViewSite site, IMemento memento ) throws PartInitException {
		init( site ); // memento is ignored
	}
	
	/**
	 * This is a callback that will allow us to create the viewer and initialize
	 * it.
	 */	
	public void createPartControl( Composite parent ) {
		parent.setLayout( MdUtil.createDefaultParentViewLayout2( 1 ) );
		GridData gd = new GridData( GridData.FILL,
				GridData.FILL, true, true );
		parent.setLayoutData( gd );
		g_tableLabel = LabelFactory.createViewTableLabel( parent, 1 );
		GridData layoutData = new GridData();
		layoutData.grabExcessHorizontalSpace = true;
		layoutData.horizontalAlignment = GridData.FILL;
		g_tableLabel.setLayoutData( layoutData );
		g_tableViewer = new TableViewer( parent, SWT.FULL_SELECTION | SWT.H_SCROLL
				| SWT.V_SCROLL );
		g_tableViewer.setContentProvider( new MdViewContentProvider() );
		g_tableLabelProvider = new MdListViewLabelProvider();
		g_tableViewer.setLabelProvider( g_tableLabelProvider );
		g_tableSortListener = new TableSortListener();

		// Columns are created after the label provider is set because each column copies the
		// viewer's current label provider.
		createTableColumns( g_tableSortListener );
		
		g_tableViewer.setUseHashlookup( true );
		// The view site is only a placeholder input; prepareInput replaces it with the list of
		// rows.
		g_tableViewer.setInput( getViewSite() );
		layoutData = new GridData();
		layoutData.grabExcessHorizontalSpace = true;
		layoutData.grabExcessVerticalSpace = true;
		layoutData.horizontalAlignment = GridData.FILL;
		layoutData.verticalAlignment = GridData.FILL;
		g_tableViewer.getControl().setLayoutData( layoutData );

		hookListeners();
		// makeActions must run before contributeToActionBars and fillActions, which both add
		// actionRefresh. The context menu only reads the actions when it is shown, so its place in
		// this order does not matter.
		makeActions();
		hookContextMenu();
		contributeToActionBars();		
		fillActions();
		setTableSelectionProvider();	

		g_parent = parent;

		// Without a transfer model the table stays empty until refresh runs prepareInput on the
		// initial empty Repository.
		if ( MdStore.hasTransferModel() ) {
			g_viewObject = MdStore.getTransferModel();
			g_tableLabel.setText( g_viewObject.toString() );
			prepareInput();
		}
		
		MdUtil.resizeTableColumns( g_tableViewer );
	}

	private void createTableColumns( TableSortListener sortListener ) {
		for ( int i = 0; i < tableHeaders.length; i++ ) {
			String fieldLabel = tableHeaders[i];
			TableViewerColumn tc = new TableViewerColumn( g_tableViewer, SWT.BORDER, i );
			tc.getViewer().setLabelProvider( g_tableViewer.getLabelProvider() );
			tc.getColumn().setMoveable( true );
			// Stores each column's creation index under the key "ci", next to the sort listener
			// that is attached to the same column.
			tc.getColumn().setData( "ci", i );
			tc.getColumn().addListener( SWT.Selection, sortListener );
			tc.getColumn().setText( fieldLabel );
			tc.getColumn().setResizable( true );
			tc.getColumn().setMoveable( true );
			tc.getColumn().setWidth( tableHeaderWidth[i] );
		}
		g_tableViewer.getTable().setHeaderVisible( true );
		g_tableViewer.getTable().setLinesVisible( true );				
	}

	/**
	 * Convert repository info map to MdObject list 
	 */
	private void prepareInput() {
		MdObject mdo;
		List<MdObject> listObject = new ArrayList<MdObject>();		
		// The cast throws ClassCastException if g_viewObject was replaced by a model that is not a
		// Repository.
		Map<String, FileThreadObject> lockedObjects = ( ( Repository ) g_viewObject ).getLockedObjects();
		
		// A null or empty map still yields an empty list, which clears the table.
		if ( lockedObjects != null && !lockedObjects.isEmpty() ) {
			FileThreadObject fto;
			// Rows follow the map's key iteration order. Each key becomes the MDREQN field of its
			// row.
			for ( Iterator< String > iterator = lockedObjects.keySet().iterator(); iterator.hasNext(); ) {				
				String mdreqn = iterator.next();
				fto = lockedObjects.get( mdreqn );
				mdo = new MdObject();				
				
				mdo.getFields().put( "MDREQN",
						new Field( "MDREQN", mdreqn, "A" ) );
				mdo.getFields().put( "MDLOCAL",
						new Field( "MDLOCAL", fto.getLocalFilePathName(), "A" ) );
				mdo.getFields().put( "MDREMFOLDER",
						new Field( "MDREMFOLDER", fto.getRemotePathName(), "A" ) );
				mdo.getFields().put( "MDREMFILE",
						new Field( "MDREMFILE", fto.getRemoteFileName(), "A" ) );
				mdo.getFields().put( "MDDATETIME",
						new Field( "MDDATETIME", df.format( new Date( fto.getCreationTime() ) ), "A" ) );
				// Each row carries the session id of the view object it came from.
				mdo.setSessionId( g_viewObject.getSessionId() );
				listObject.add( mdo );
			}																
		}
		g_tableViewer.setInput( listObject );
		g_tableViewer.refresh();
	}	
	
	protected void fillActions() {
		g_actionlist.put( "REFRESH", actionRefresh );
		fillGlobalActions( null, null, null, actionRefresh );
	}
	
	protected void hookListeners() {
		hookMouseAndKeyListenersForTableViewer();
	}
	
	private void hookContextMenu() {
		MenuManager menuMgr = new MenuManager( "#PopupMenu" );
		// The menu is emptied and rebuilt by fillContextMenu each time it is shown, so it always
		// reflects the current selection.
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
		// Updates the stored table selection before the release-lock actions are added. Those
		// actions are not created in this class but are expected from super.makeActions.
		setTableViewerSelection();
		manager.add( actionRefresh );	
		manager.add( new Separator() );
		manager.add( actionReleaseLock );
		manager.add( actionSaveReleaseLock );
	}

	protected void fillLocalToolBar( IToolBarManager manager ) {
		manager.add( actionRefresh );	
	}

	protected void makeActions() {
		// The superclass actions, including the release-lock pair used in the context menu, must
		// exist before actionRefresh is added.
		super.makeActions();
		
		actionRefresh = new Action() {
			public void run() {
				try {
					refresh();
				} catch ( Exception e ) {
					// Any exception from refresh is shown through showErrorForAction and is not
					// propagated out of the action.
					showErrorForAction( ID, actionRefresh.getId(), e );
				}
			}
		};
		actionRefresh.setText( "Refresh locked objects view" );
		actionRefresh.setToolTipText( "Refresh locked objects view" );
		actionRefresh.setImageDescriptor( MdPlugin.getImageDescriptor( "icons/refresh.gif" ) );		
	}

	public void setFocus() {
		g_tableViewer.getControl().setFocus();
	}	

	public void unwrapListObjectRefreshHeaders( IModel modelObject, boolean refreshHeaders ) {
		// refreshHeaders is ignored and the table label is not updated; only the rows are rebuilt
		// from the new model.
		g_viewObject = modelObject;
		prepareInput();
	}
	
	public void refresh() {
		// Rebuilds the rows from whatever map the current view object holds; nothing here reloads
		// it first.
		prepareInput();
		MdUtil.resizeTableColumns( g_tableViewer );
	}	
}
