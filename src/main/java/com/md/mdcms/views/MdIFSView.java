/*
 * Shows IFS file objects in a tree, with a six-column filter area above it, and offers refresh,
 * MDXREF refresh, compare, copy-path and stop-search actions on the selection. The constructor
 * sets the filter layout and the IFSFileObject that backs the view. createPartControl then builds
 * the header, filter part, tree viewer, actions, listeners, context menu and toolbar in a fixed
 * order. Each time the context menu opens it is rebuilt: OptionListController adds entries from
 * g_actionlist, and entries are then disabled according to whether the first two selected items
 * are folders and have a positive MDSIZE.
 */
package com.md.mdcms.views;

import com.md.mdcms.MdLog;
import com.md.mdcms.MdPlugin;
import com.md.mdcms.controller.CompareController;
import com.md.mdcms.controller.DetailDataController;
import com.md.mdcms.controller.OptionListController;
import com.md.mdcms.model.Comparison;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.IFSFileObject;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.ITreeObject;
import com.md.mdcms.model.Model;
import com.md.mdcms.views.provider.MdIFSLabelProvider;
import com.md.mdcms.views.provider.MdIFSLabelProviderTooltip;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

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
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;

public class MdIFSView extends MdFilterListView {

	protected static org.apache.logging.log4j.Logger LOG = org.apache.logging.log4j.LogManager.getLogger(MdIFSView.class);

	public static final String ID = "com.md.mdcms.views.MdIFSView"; //$NON-NLS-1$
	
	private Action actionCompareToEachOther;
	private Action actionRefreshMdxref;
	private Action actionCopyPath;
	/**
	 * Number of filter layout columns passed to createFilterPart; the constructor sets it to 6,
	 * matching the six keys put into g_filterFieldNamesOrder.
	 */
	public int g_columns = 0;
	
	/**
	 * The constructor.
	 */
	public MdIFSView() {
		super(ID);
		g_isFilterLayoutFromFunction = true;
		g_columns = 6;
		// Keys start at 1 and are post-incremented, so the six puts below use keys 1 through 6; a
		// column whose list holds more than one name lays those fields out in list order.
		int column = 1;
		g_filterFieldNamesOrder = new HashMap<Integer, List<String>>();
		g_filterFieldNamesOrder.put(column++, Arrays.asList("FPATH;5"));
		g_filterFieldNamesOrder.put(column++, Arrays.asList("FOBJN;5"));
		g_filterFieldNamesOrder.put(column++, Arrays.asList("FDATF",  "FDATT"));
		g_filterFieldNamesOrder.put(column++, Arrays.asList("FSIZF;2",  "FSIZT;2"));
		g_filterFieldNamesOrder.put(column++, Arrays.asList("FCONT;5"));
		g_filterFieldNamesOrder.put(column++, Arrays.asList("FAGP;2", "FLVL;2"));
		
		// With tooltips off, createPartControl takes the plain label provider branch and wires up
		// hookListeners instead of hookListenersFavourites.
		g_tooltip = false;
		g_viewObject = new IFSFileObject();
	}
	
	public void init(IViewSite site) throws PartInitException {
		super.init(site);
	}

	public void init(IViewSite site, IMemento memento) throws PartInitException {
		// Saved view state is restored from the memento before the one-argument init runs.
		restoreViewState(memento, ID);
		init(site);
	}

	public void saveState(IMemento memento) {
		saveViewState(memento);
	}
	
	/**
	 * This is a callback that will allow us to create the viewer and initialize
	 * it.
	 */
	public void createPartControl(Composite parent) {
		
		createStandardViewHeader(parent, 1);
		createFilterPart(new FilterModel(g_viewObject), g_columns);
		if (g_tooltip) {
			g_treeLabelProviderClass = MdIFSLabelProviderTooltip.class;
			createStandardTreeViewerTooltip(1, true, true, null, true);
			ColumnViewerToolTipSupport.enableFor(g_treeViewer);
			hookListenersFavourites();
		} else {
			// The label provider is built with the trigger object's session id.
			g_treeLabelProvider = new MdIFSLabelProvider(g_triggerObject.getSessionId());
			createStandardTreeViewer(1, true, true, null, true);
			hookListeners();	
		}
		// makeActions must run before fillActions, because fillActions stores the action fields in
		// g_actionlist; in the other order it would store nulls.
		makeActions();
		fillActions();
		hookListeners();
		hookContextMenu();
		contributeToActionBars();
		setTreeSelectionProvider();
		// Messages held in the view object's response operation are shown in the parent composite.
		g_viewObject.getResponseOperation().showMessages(parent);
		fetchOptionLists();
		setFocus();
	}
	
	@Override
	protected void fillActions() {
		super.fillActions();

		// The keys are option codes: fillContextMenu passes g_actionlist to OptionListController,
		// which uses it to place actions in the menu.
		g_actionlist.put("COMPARE", actionCompare);
		g_actionlist.put("COMPARE1", actionCompareToEachOther);
 		g_actionlist.put("EXTREF", actionExternalReference);	
 		g_actionlist.put("EXTSET", actionExternalReferenceLevel);	
		g_actionlist.put("REFXREF", actionRefreshMdxref);
		g_actionlist.put("CPYPATH", actionCopyPath);
				
		g_actionlist.remove(actionViewEdit);

		// Only the refresh action is registered as a global handler; the other three slots are
		// null.
		fillGlobalActions(null, null, null, actionRefresh);
	}
	
	/**
	 * Selection listener used in tooltip mode. On a valid left click, doSelectColumnNameHandling
	 * may return an action for the clicked column; if it does, that action runs instead of the
	 * normal click processing.
	 */
	protected void hookListenersFavourites() {
		hookMouseAndKeyListenersForTreeViewer();
		
		g_treeViewer.addSelectionChangedListener(new ISelectionChangedListener() {

			public void selectionChanged(SelectionChangedEvent event) {
				
				setTreeViewerSelection();
				if (leftMousePressOK()) {
					ITreeObject clickModel = null;
					try {
						clickModel = (ITreeObject) getSelectedObjectInView();
						boolean doNormalLeftMouseClick = true;
						if (clickModel != null) {
							
							Object actionObject = null;
							if (g_selectedColumnName != null)
								actionObject = doSelectColumnNameHandling(clickModel);
							
							if (actionObject != null) {
								doNormalLeftMouseClick = false;
								((IAction)actionObject).run();
							}
							if (doNormalLeftMouseClick) {
								clickModel.setOpenInNewTab(false);
								processLeftMouseClick(clickModel);
							}
						}
					} catch (Exception ex) {
						showErrorForDetailSelection(clickModel, ID, ex);
					}		
					// Clearing the column name ensures a later selection change is not treated as
					// a click on the same column.
					g_selectedColumnName = null;
				}
			}
		});
	}	
	
	/**
	 * Selection listener used in plain mode: a left click on the VIEWICO column opens the source
	 * read-only through sourceAction(false, false); errors are reported through
	 * showErrorForDetailSelection.
	 */
	protected void hookListeners() {
		hookMouseAndKeyListenersForTreeViewer();
		
		g_treeViewer.addSelectionChangedListener(new ISelectionChangedListener() {

			public void selectionChanged(SelectionChangedEvent event) {
				
				setTreeViewerSelection();
				if (leftMousePressOK()) {
					IModel clickModel = null;
					try {
						clickModel = getSelectedObjectInView();
						if (clickModel != null) {

							if (g_selectedColumnName != null && g_selectedColumnName.equals("VIEWICO"))
								sourceAction(false, false);
							clickModel.isFolder();
						}
					} catch (Exception ex) {
						showErrorForDetailSelection(clickModel, ID, ex);
					}		
					g_selectedColumnName = null;
				}
			}
		});
	}

	/**
	 * A click on the SRCICO column opens the source for editing, but only when the object has the
	 * EDITSRC option; every other click goes through the normal handling.
	 */
	protected void processLeftMouseClick(IModel clickModel) throws InstantiationException, IllegalAccessException {
		MdLog.logInfo("selected object in " + g_treeViewer.getClass().getName() + ": " + clickModel.getClass().getName()); //$NON-NLS-1$
		if (g_selectedColumnName != null && g_selectedColumnName.equals("SRCICO") 
			&& OptionListController.hasOption(g_viewObject, clickModel, "EDITSRC"))
			sourceAction(false, true);
		else
			processNormalLeftMouseClick(clickModel);
		
	}
	
	private void hookContextMenu() {
		MenuManager menuMgr = new MenuManager("#PopupMenu"); //$NON-NLS-1$
		// Removing all items on each show makes menuAboutToShow rebuild the menu for the current
		// selection.
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				fillContextMenu(manager);
			}
		});
		Menu menu = menuMgr.createContextMenu(g_treeViewer.getControl());
		g_treeViewer.getControl().setMenu(menu);
		getSite().registerContextMenu(menuMgr, g_treeViewer);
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
		
		setTreeViewerSelection();
		// The view hands itself on through g_viewToPass before options are built for the first
		// selected object.
		g_viewToPass = this;
		List<IModel> selectedObjects = getSelectedObjectsInView();

		// With nothing selected the menu stays empty.
		if (selectedObjects == null || selectedObjects.isEmpty()) return;

		IModel selectedObject = selectedObjects.get(0);
		
		OptionListController.getOptionListFor(g_actionlist, manager, g_viewObject, selectedObject, null);

		super.fillContextMenu(manager, selectedObjects);

		// Multi-selection: only the first two items are considered, so extra items are dropped
		// from the end (with 4 selected, indexes 3 and then 2 are removed).
		if (selectedObjects.size() > 1) {
			if (selectedObjects.size() > 2)
				for (int i = selectedObjects.size() - 1; i > 1; i--)
					selectedObjects.remove(i);

			disableAction(manager, actionImportIFSFolder.getId());

			// Compare-to-each-other stays enabled only when both items are non-folders with MDSIZE
			// > 0.
			boolean folder1 = selectedObjects.get(0).isFolder();
			boolean size1 = selectedObjects.get(0).getIntegerFieldValue("MDSIZE") > 0;
			boolean folder2 = selectedObjects.get(1).isFolder();
			boolean size2 = selectedObjects.get(1).getIntegerFieldValue("MDSIZE") > 0;

			if (folder1 || folder2) disableAction(manager, actionCompareToEachOther.getId());
			if (! size1 || ! size2) disableAction(manager, actionCompareToEachOther.getId());
			
			// Index 1 is removed before index 0 so that index 0 still refers to the first item. If
			// both items are folders, both are removed, the list becomes empty and compare is
			// disabled.
			if (folder2 || ! size2) selectedObjects.remove(1);
			if (folder1 || ! size1) selectedObjects.remove(0);
			
			if (selectedObjects.size() <=  0)
				disableAction(manager, actionCompare.getId());
		} else {
			// A single item cannot be compared to another. Folders lose View and compare, while
			// files lose the folder import and MDXREF refresh actions.
			disableAction(manager, actionCompareToEachOther.getId());
			if (selectedObject.isFolder()) {
				manager.remove(actionViewEdit.getId());
				disableAction(manager, actionCompareToEachOther.getId());
				disableAction(manager, actionCompare.getId());

			} else {
				selectedObject.getIntegerFieldValue("MDSIZE");
				disableAction(manager, actionImportIFSFolder.getId());
				disableAction(manager, actionRefreshMdxref.getId());
			}
		}
	}

	@Override
	protected void fillLocalToolBar(IToolBarManager manager) {

		// While the view object is in progress, the toolbar shows only the stop-search action.
		if (g_viewObject.inProgress()) {
			manager.add(actionStopSearch);
		} else
			super.fillLocalToolBar(manager);

	}

	@Override
	protected void makeActions() {
		super.makeActions();
		makeViewEditActions();

		makeSortOrderActions();


		// These inherited actions are cleared, so this view does not offer favourites or
		// filter-field choosing.
		actionFavourites = null;
		actionFilterFieldChoose = null;

		actionRefresh = new Action() {
			public void run() {
				// all time-consuming work done in handler
				BusyIndicator.showWhile(Display.getDefault(), new Runnable() {
					public void run() {
						try {

							IModel selectedObject = getSelectedObjectInView();
							String selectedPath = null;
							if (selectedObject != null)
								selectedPath = ((IFSFileObject)selectedObject).getFullPath();

							if (selectedObject != null) selectedPath = ((IFSFileObject)selectedObject).getFullExpandPath(); 

							refreshViewWithNewFilter(selectedPath);

							// The cached selection is cleared because the refresh replaces the
							// tree contents.
							g_selectedObjectsInView = null;
						} catch (Exception e) {
							showErrorForAction(ID, actionRefresh, e);
						}
					}
				});
			}
		};
		actionRefresh.setText("Refresh objects View");
		actionRefresh.setToolTipText("Refresh objects View");
		actionRefresh.setImageDescriptor(MdPlugin.getImageDescriptor("icons/refresh.gif"));

		actionRefreshMdxref = new Action() {
			public void run() {
				// all time-consuming work done in handler
				BusyIndicator.showWhile(Display.getDefault(), new Runnable() {
					public void run() {
						try {

							IModel selectedObject = getSelectedObjectInView();
							if (selectedObject != null) {
								String selectedPath = ((IFSFileObject)selectedObject).getFullPath();
								
								// The MDXREF refresh runs the object's REFRESH_FUNCTION through
								// DetailDataController, but only after the user confirms the
								// dialog that names the path.
								if (MessageDialog.openConfirm(g_parent.getShell(), "Refresh MDXREF information", "Refresh MDXREF information for all folders and files in folder\n\n" + selectedPath)) {
									DetailDataController.process(selectedObject, null, selectedObject.getREFRESH_FUNCTION(), null);
								}
							}
							
							g_selectedObjectsInView = null;
							} catch (Exception e) {
								showErrorForAction(ID, actionRefreshMdxref, e);
							}
						}
					});
				}
		};
		actionRefreshMdxref.setText("Refresh MDXREF");
		actionRefreshMdxref.setToolTipText("Refresh MDXREF");
		actionRefreshMdxref.setImageDescriptor(com.md.mdcms.MdPlugin.getImageDescriptor("icons/referxf.gif"));

		actionCompareToEachOther = new Action() {
			public void run() {
				try {
					CompareController cc = new CompareController();
					// The selected objects are passed to CompareController with mode 1 to compare
					// them against each other.
					cc.compareActionFromViews(getSelectedMdObjectsAsModels(), 1);
				} catch (Exception e) {
					showErrorForAction(ID, actionCompareToEachOther.getId(), e);
				}
			}
		};

		actionCopyPath = new Action() {
			public void run() {
				try {
					IModel selectedObject = getSelectedObjectInView();
					StringBuffer sb = new StringBuffer();
					// Builds MDPATH + "/" + MDOBJN and collapses one doubled slash: a path of
					// "/home/" and a name of "a.txt" give "/home//a.txt", which becomes
					// "/home/a.txt" before it is placed on the clipboard as text.
					sb.append(selectedObject.getFieldValue("MDPATH"));
					sb.append("/");
					sb.append(selectedObject.getFieldValue("MDOBJN"));
					String path = sb.toString();
					path = path.replace("//", "/");

					Clipboard cb = new Clipboard(Display.getDefault());
					TextTransfer textTransfer = TextTransfer.getInstance();
					cb.setContents(new Object[]{path}, new Transfer[]{textTransfer});
				} catch (Exception e) {
					showErrorForAction(ID, actionCopyPath.getId(), e);
				}
			}
		};
		
		// Removes every item from the view's toolbar and refreshes the action bars.
		actionStopSearch = new Action() {
			public void run() {
				try {
					IActionBars bars = getViewSite().getActionBars();
					IToolBarManager manager = bars.getToolBarManager();
					manager.removeAll();
					bars.updateActionBars();
				} catch (Exception e) {
					showErrorForAction(ID, actionStopSearch.getId(), e);
				}
			}
		};
		actionStopSearch.setText("Stop search");
		actionStopSearch.setToolTipText("Stop search");
		actionStopSearch.setImageDescriptor(
				com.md.mdcms.MdPlugin.getImageDescriptor("icons/stop.gif"));
	}

	/**
	 * UI filter values are moved into the view object before the refresh, so the refresh uses the
	 * filter as currently entered; selectedPath is passed so the refreshed tree can target that
	 * path.
	 */
	protected void refreshViewWithNewFilter(String selectedPath){

		refreshMoveUIValueToObject();
		g_withFilterRefresh = true;		
		refresh(true, null, null, selectedPath, false, false);
	}

	@Override
	protected void makeViewEditActions() {
		actionViewEdit = new Action() {
			public void run() {

				IModel selectedObject = getSelectedObjectInView();
				try {
					selectedObject = getSelectedObjectInView();
					if (selectedObject != null)
					sourceAction(false, false);
				} catch (Exception ex) {
					showErrorForDetailSelection(selectedObject, g_currentViewId , ex);
				}
			}
		};
		// The id VWEDT is what fillContextMenu uses to remove this action for folders.
		actionViewEdit.setId("VWEDT");
		actionViewEdit.setText("View");
		actionViewEdit.setToolTipText("View");
		actionViewEdit.setImageDescriptor(
			MdPlugin.getImageDescriptor("icons/viewedit.gif"));
	}
	
	/**
	 * Folders need confirmation before the MDXREF refresh, but files are processed at once.
	 * Returns true when the refresh was run and false when the user cancelled.
	 */
	private boolean refreshXREF(IModel selectedObject, String selectedPath) {
		boolean doMDXREFRefresh = true;
		if (selectedObject.isFolder()) {
			if (! MessageDialog.openConfirm(g_parent.getShell(), "Refresh MDXREF information", "Refresh MDXREF information for all folders and files in folder\n\n" + selectedPath)) 
				doMDXREFRefresh = false;
		}
		if (doMDXREFRefresh) {
			DetailDataController.process(selectedObject, null, selectedObject.getREFRESH_FUNCTION(), null);
		}
		return doMDXREFRefresh; 

	}

	/**
	 * Builds a Comparison with numbered field sets SRCTYP/MDSLIB/MDSFIL/MDSMBR n for at most three
	 * selected objects; with two selected it fills sets 1 and 2. An empty selection fails at
	 * get(0).
	 */
	protected void doCompare() {
		IModel compareModel = new Comparison();
		List<IModel> selectedObjects = getSelectedObjectsInView();
		compareModel.setSessionId(selectedObjects.get(0).getSessionId());

		int counter = 1;
		for (IModel so : selectedObjects) {
			compareModel.putField(new Field("SRCTYP" + counter, "M"));
			compareModel.putField(new Field("MDSLIB" + counter, so.getFieldValue("SRCLIB")));
			compareModel.putField(new Field("MDSFIL" + counter, so.getFieldValue("SRCFIL")));
			compareModel.putField(new Field("MDSMBR" + counter, so.getFieldValue("SRCMBR")));
			if (counter == 3) break;
			counter++;
		}
		CompareController compareController = new CompareController();
		compareController.compareAction(compareModel, "COMPARE");
	}
	
	/**
	 * Filter model built from the view object: it uses the source's field mapping plus MDAGP to
	 * FAGP, and the source's fields and session id, with an ACTIVE field set to "true".
	 */
	private class FilterModel extends Model {

		private static final long serialVersionUID = 1L;

		public FilterModel(IModel sourceObject) {
			
			fieldMapping = createFieldMapping(sourceObject);
			
			fieldMapping.put("MDAGP", Arrays.asList("FAGP"));
			
			setFields(sourceObject.getFields());
			
			getFields().put("ACTIVE", new Field("ACTIVE", "true", false));
			
			setSessionId(sourceObject.getSessionId());
		}	
	}
	
	public void dispose() {
		super.dispose();
		String[] ids = new String[1];
		// The editor id is passed along with the view id and session id to the inherited dispose.
		ids[0] = "com.md.mdcms.editor.MdObjectEditor";
		dispose(ID, g_triggerObject.getSessionId(), ids);
	}
}
