/*
 * Abstract base for the plugin's list views. It holds the state and helpers shared by subclasses
 * built on a tree or a table. A list model is unwrapped into g_viewObject and g_triggerObject, its
 * headers become columns, and its rows or children are loaded into the viewer. The rows are then
 * resorted by the current sort column, labelled, and the server response messages are shown.
 * Mouse, key and selection events update shared flags and g_selectedObjectsInView, which the
 * action methods read to open detail editors, source editors or follow-on views, some of them
 * through Eclipse jobs. Option lists fetched from the server relabel the IAction objects
 * registered in g_actionlist, so makeActions and fillActions must run before fetchOptionLists, and
 * many public methods here only log or do nothing.
 */
package com.md.mdcms.views;

import com.md.mdcms.DateTimeUtil;
import com.md.mdcms.FavouriteHandler;
import com.md.mdcms.MdConstants;
import com.md.mdcms.MdLog;
import com.md.mdcms.MdPlugin;
import com.md.mdcms.MdStore;
import com.md.mdcms.MdUtil;
import com.md.mdcms.controller.ConnectionController;
import com.md.mdcms.controller.DetailDataController;
import com.md.mdcms.controller.EditorController;
import com.md.mdcms.controller.FileSourceController;
import com.md.mdcms.controller.OptionListController;
import com.md.mdcms.controller.ViewController;
import com.md.mdcms.dialogs.FindObjectDialog;
import com.md.mdcms.exception.UserException;
import com.md.mdcms.model.DescriptionModel;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.FieldSearch;
import com.md.mdcms.model.FieldsInFile;
import com.md.mdcms.model.GridSet;
import com.md.mdcms.model.IFSFileObject;
import com.md.mdcms.model.IH;
import com.md.mdcms.model.IHObject;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.ITreeObject;
import com.md.mdcms.model.Item;
import com.md.mdcms.model.KeyInFile;
import com.md.mdcms.model.MdMessage;
import com.md.mdcms.model.MdObject;
import com.md.mdcms.model.ModelHeader;
import com.md.mdcms.model.OS400LocationGroup;
import com.md.mdcms.model.ObjectHistory;
import com.md.mdcms.model.ObjectScript;
import com.md.mdcms.model.PendingMdObject;
import com.md.mdcms.model.PendingObject;
import com.md.mdcms.model.Project;
import com.md.mdcms.model.RFP;
import com.md.mdcms.model.RFPCommand;
import com.md.mdcms.model.RFPDeploymentLog;
import com.md.mdcms.model.RFPScript;
import com.md.mdcms.model.RFPSend;
import com.md.mdcms.model.RFPSendHistory;
import com.md.mdcms.model.RFPSendLog;
import com.md.mdcms.model.RFPSendObject;
import com.md.mdcms.model.RFPValidityCheck;
import com.md.mdcms.model.Repository;
import com.md.mdcms.model.Subtask;
import com.md.mdcms.model.Task;
import com.md.mdcms.model.TreeItemSearchData;
import com.md.mdcms.model.TreeObject;
import com.md.mdcms.views.helper.ContextMenuHelper;
import com.md.mdcms.views.model.MdTreeViewer;
import com.md.mdcms.views.model.SelectItemData;
import com.md.mdcms.views.provider.IMdColumnLabelProvider;
import com.md.mdcms.views.provider.IMdTableLabelProvider;
import com.md.mdcms.views.provider.IMdTreeLabelProvider;
import com.md.mdcms.views.provider.MdOwnerDrawLabelProvider;
import com.md.mdcms.views.provider.MdStyledCellLabelProvider;
import com.md.mdcms.views.provider.MdTableListViewEditingSupport;
import com.md.mdcms.views.provider.MdTableTooltipLabelProvider;
import com.md.mdcms.views.provider.MdTreeListViewEditingSupport;
import com.md.mdcms.views.provider.MdTreeTooltipLabelProvider;
import com.md.mdcms.views.provider.ViewEditingSupport;

import java.text.Collator;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IContributionManager;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * The constants used unqualified below, such as COLUMNS_TO_RIGHT_ALIGN, ascImage and descImage,
 * come from the implemented interfaces rather than from this class.
 */
public abstract class MdView extends ViewPart implements IMdView, MdConstants {
	
	/**
	 * One logger shared by all instances; other classes in this package reach it through access$0.
	 */
	private static Logger LOG = LogManager.getLogger(MdView.class);
	
	protected static final List<String> URL_FIELDS = Arrays.asList("WFURL", "CUSTURL", "JIRAREF", "SNOWREF", "MDIREF", "AZURREF");
	
	/**
	 * Header texts for the detail table: column 0 becomes "<caption> Property", and column 2
	 * becomes "Exception" when messages are shown.
	 */
	protected static String PROPERTY = "Property";
	protected static String VALUE = "Value";
	protected static String EXCEPTION = "Exception";
	
	protected Action actionViewEdit;
	protected Action actionViewEditNewTab;
	protected Action actionTimeEntry;
	protected Action actionDeploymentFlowDiagram;
	protected Action actionImportIFSFolder;
	protected Action actionImportLibrary;
	protected Action actionImportFromRemoteServer;

	protected Action actionExternalReference;
	protected Action actionExternalReferenceLevel;
	protected Action actionContinuousIntegrationSettings;
	protected Action actionGitWebhookDelivery;
	protected Action actionObjectHistory;
	protected Action actionNewGlobal;
	protected Action actionCopyGlobal;
	protected Action actionDeleteGlobal;
	protected Action actionRefreshGlobal;
	
	/**
	 * Maps option ids such as "IMPIFS" to the IAction or menu manager that handles them. It is a
	 * Hashtable, so storing a null action throws NullPointerException; the action fields must be
	 * created by makeActions before fillActions stores them.
	 */
	protected Map<String, Object> g_actionlist;
	/**
	 * Option list items per function id, filled by fetchOptionLists and read by getActionLabel and
	 * by the tree tooltip label providers that receive this map.
	 */
	protected Map<String, List<Item>> g_optionlistItemsMap;
	
	/**
	 * Key and mouse state from the latest events; leftMousePressOK and leftRightShiftPressOK
	 * decide from these flags alone.
	 */
	protected boolean g_keyPressed;
	protected int g_keyCode;
	protected boolean g_mouseLeftDown;
	protected boolean g_mouseRightDown;
	protected boolean g_mouseLeftUp;
	protected boolean g_mouseRightUp;
	protected boolean g_hasFilterFieldsInView;
	protected boolean g_isDrag;
	protected FormToolkit g_formToolkit;
	protected Composite g_parent;
	protected String g_currentViewId;
	/**
	 * Set to this view on every tree selection, including selections that end up cleared.
	 */
	protected IMdView g_viewToPass;
	protected boolean g_hasMultiSelection;
	protected boolean g_hasDifferentSelectedObjects;
	/**
	 * The list model currently shown; unwrapListObject replaces it, and the load, label, sort and
	 * column methods all read it.
	 */
	protected IModel g_viewObject;
	protected HashMap<String, Object> g_uiObjects;
	/**
	 * The object the list was opened for; it supplies the session used to find the repository
	 * nickname and the name shown in titles.
	 */
	protected IModel g_triggerObject;
	protected Integer g_sessionId;
	protected String g_secondaryId;
	/**
	 * Current selection as raw objects; null means nothing usable is selected, and the getters
	 * below then return null rather than an empty list.
	 */
	protected List<Object> g_selectedObjectsInView;
	protected List<Field> g_orderedList;
	protected List<Field> g_orderedEditList;
	protected MdTreeViewer g_treeViewer;
	protected IMdTreeLabelProvider g_treeLabelProvider;
	protected IMdTableLabelProvider g_tableLabelProvider;
	protected MdStyledCellLabelProvider g_styledCellLabelProvider;
	protected Class<?> g_treeLabelProviderClass;
	protected Class<?> g_tableLabelProviderClass;
	protected TreeTableSortListener g_treeTableSortListener;
	protected TableSortListener g_tableSortListener;
	protected TableViewer g_tableViewer;
	/**
	 * Hidden root passed to the tree viewer as input; its children are the visible top-level rows.
	 */
	protected ITreeObject g_invisibleRoot;
	protected Text g_tableLabel;
	protected Text g_tableLabel2;
	protected boolean g_editRequested;	
	/**
	 * Row indexes of the detail table that may be edited, created on demand by
	 * getEditablePositions.
	 */
	private Vector<Integer> g_editablePositions;
	/**
	 * Direction flag for sorting; doTableSort flips it after each table sort, so between sorts it
	 * holds the opposite of the direction last applied to a table.
	 */
	protected boolean g_ascendingSort;
	/**
	 * Id of the sort column; null or empty means no sorting is applied by resortTable or
	 * resortTreeTable.
	 */
	protected String g_sortColumnName = null;
	/**
	 * Type code of the sort column; "D" and "T" are compared as text only, with "T" values padded
	 * to six digits first.
	 */
	protected String g_sortColumnType;
	protected int g_selectedColumnIndex = -1;
	protected String g_selectedColumnName = null;
	protected List<Object> g_uiFilterObjects;
	protected int g_initialFramesize;
	protected int g_subsequentFramesize;
	protected boolean g_hasMoreWorkToDo;
	protected boolean g_expandAll;
	protected boolean g_collapseAll;
	protected GridSet g_gridSet;
	protected boolean g_tooltip;
	protected ITreeObject g_currentSelectedObject;
	protected static int g_columnEnlargeFactor = 8;
	protected Dialog g_dialog;
	protected Text g_errorText;
	protected Object g_currentSelectedTreeItems;
	protected Point g_mousePoint;
	/**
	 * Buttons keyed by request-code name; setButtonEnabled toggles them and ignores names that are
	 * not in the map.
	 */
	protected Map<String, Button> g_requestCodeButtonMap;
	protected FindObjectDialog g_FindObjectDialog;
	
	public MdView() {		
		// Only the two maps are created here; viewers, label providers and models stay null until
		// a subclass sets them up.
		g_actionlist = new Hashtable<String, Object>();  
		g_optionlistItemsMap = new HashMap<String, List<Item>>();
	}	
	
	/**
	 * Test helper that deliberately throws an ArithmeticException (division by zero).
	 * @throws Exception
	 */
	@SuppressWarnings("divzero")
	protected void throwIt() throws Exception {
		long e = 10000 / 0;
	}
	
	/**
	 * Requires the view object to carry a CAPTION field; setTableLabel() checks for it before
	 * calling.
	 */
	protected void updateTableLabel() {
		g_tableLabel.setText(g_viewObject.getFieldValue("CAPTION"));
	}
	
	/**
	 * The secondary id tells apart several open instances of the same view; it is later passed to
	 * setListView on detail models and to ViewController.refreshView.
	 */
	public void init(IViewSite site) throws PartInitException {
		super.init(site);
		g_secondaryId = site.getSecondaryId();
	}
	
	/**
	 * For each name, a field that exists on the view object is put onto the hidden root as a new
	 * Field built from it; names the view object lacks are skipped silently.
	 */
	protected void attachFieldsToInvisibleRoot(String[] attachNames) {
		Field field = null;
		for (String fieldName : attachNames) {
			field = g_viewObject.getFieldsField(fieldName);
			if(field != null) {
				MdLog.logDebug(LOG, g_currentViewId + " attachFieldToInvisibleRoot: " + fieldName);
				g_invisibleRoot.putField(new Field(field));
			}
		}
	}
	
	/**
	 * For each favourite function of the view object, fetches its option list and merges the
	 * favourites into it. Each item then relabels the matching registered IAction with its value
	 * as text, its id, and an icon from icons/<id>.gif, and keeps a link back to that action.
	 * Lists are stored under their function id; a null list from the server leaves no entry for
	 * that function.
	 */
	protected void fetchOptionLists() {
		List<String> list = MdStore.getFavouriteFunctions(g_viewObject);
		for (String actionId : list) {
			List<Item> optionlistItems = OptionListController.getOptionListFor(actionId, g_viewObject.getSessionId(), g_viewObject.getAction());
			if (optionlistItems != null) {
				optionlistItems = FavouriteHandler.mergeOptionListWithFavourites(actionId, optionlistItems);
				for (Item optionListItem : optionlistItems) {
					String id = optionListItem.getId();
					// instanceof is false for a missing id and for menu managers, so only
					// registered actions are relabelled.
					if (g_actionlist.get(id) instanceof IAction) {
						IAction action = (IAction) g_actionlist.get(id);
						if (action != null) {
							action.setText(optionListItem.getValue());
							action.setId(id);
							action.setImageDescriptor(MdPlugin.getImageDescriptor("icons/" + id + ".gif"));
							optionListItem.setActionOption(action);
						}
					} else {
						boolean isMenuManager = g_actionlist.get(id) instanceof IMenuManager;
					}
				}
				// Only the object list function also passes its items to ContextMenuHelper as
				// object action request codes.
				if (actionId.equals("C.OBJ.LST")) {
					ContextMenuHelper.setObjectActionRequestCodes(optionlistItems);
				}
				g_optionlistItemsMap.put(actionId, optionlistItems);
			}
		}
	}
	
	/**
	 * Loads the detail model for the selection under the given action, records this view and its
	 * secondary id as the model's list view, and opens it in an editor.
	 */
	protected void processNormalLeftMouseClick(IModel selectedObject, String action, boolean propagateRequestCodes) throws InstantiationException, IllegalAccessException {
		IModel detailObject = DetailDataController.getDetailObject(selectedObject, action, propagateRequestCodes);
		detailObject.setListView(g_currentViewId, g_secondaryId);
		EditorController.openSpecial(detailObject);
	}
	
	protected void processNormalLeftMouseClick(IModel selectedObject, String action) throws InstantiationException, IllegalAccessException {
		IModel detailObject = DetailDataController.getDetailObject(selectedObject, action);
		detailObject.setListView(g_currentViewId, g_secondaryId);
		EditorController.openSpecial(detailObject);
	}
	
	/**
	 * This variant also hands the selected tree items to the detail model. For projects, tasks and
	 * subtasks it maps the generic MDGRP and MDUSER fields to the model's concrete fields. Tasks
	 * and subtasks also get content-assist pairs linking each group field to its user field.
	 */
	protected void processNormalLeftMouseClick(IModel selectedObject) throws InstantiationException, IllegalAccessException {
		IModel detailObject = DetailDataController.getDetailObject(selectedObject);	
		detailObject.setListView(g_currentViewId, g_secondaryId);
		detailObject.setObjectStore(g_currentSelectedTreeItems);
		if (selectedObject instanceof Project) {
			detailObject.getFieldMapping().put("MDGRP", Arrays.asList(new String[]{ "MMAGRP" }));
			detailObject.getFieldMapping().put("MDUSER", Arrays.asList(new String[]{ "MMASSN", "MMUSER" }));  	  		
		} else if(selectedObject instanceof Task || selectedObject instanceof Subtask) {
			detailObject.getFieldMapping().put("MDGRP", Arrays.asList(new String[]{ "MDAGRP", "MDTSTG" }));
			detailObject.getFieldMapping().put("MDUSER", Arrays.asList(new String[]{ "MDAUSR", "MDTSTU", "MDREQU" }));
			detailObject.getContentAssistConnection().add("MDAGRP;MDAUSR");
			detailObject.getContentAssistConnection().add("MDTSTG;MDTSTU");
		}
		// Detail models whose highest message severity is 30 or more are not opened; a severity of
		// 20, for example, still opens the editor.
		if (detailObject.getHighestSeverity() < 30) {
			EditorController.openSpecial(detailObject);
		}
	}
	
	/**
	 * transferFields is passed to the controller as its third argument, with false as the second.
	 */
	protected void processNormalLeftMouseClick(IModel selectedObject, boolean transferFields) throws InstantiationException, IllegalAccessException {
		IModel detailObject = DetailDataController.getDetailObject(selectedObject, false, transferFields);
		detailObject.setListView(g_currentViewId, g_secondaryId);
		EditorController.openSpecial(detailObject);
	}
	
	/**
	 * True only for a left-button press with no key held; a right click or any pressed key gives
	 * false.
	 */
	protected boolean leftMousePressOK() {
		if (g_mouseLeftDown && !g_keyPressed) {
			return true;
		}
		return false;
	}
	
	/**
	 * True only for a right or middle button press while the pressed key is Shift.
	 */
	protected boolean leftRightShiftPressOK()
	{
		if (g_mouseRightDown && g_keyPressed && g_keyCode == SWT.SHIFT) {
			return true;
		}
		return false;
	}
	
	/**
	 * Only the deployment log view also listens to mouse movement; every tree gets mouse, key and
	 * focus listeners that feed this view's flags and selection.
	 */
	protected void hookMouseAndKeyListenersForTreeViewer() {
		if (this instanceof MdRFPDeploymentLogView) {
			g_treeViewer.getTree().addMouseMoveListener(new MdViewClosure(this));
		}
		g_treeViewer.getTree().addMouseListener(new MdViewClosure2(this));
		g_treeViewer.getTree().addKeyListener(new MdViewClosure3(this));
		g_treeViewer.getTree().addFocusListener(new MdViewClosure4(this));
	}
	
	/**
	 * Table counterpart of the tree hook, without the mouse-move listener.
	 */
	protected void hookMouseAndKeyListenersForTableViewer() {
		g_tableViewer.getTable().addMouseListener(new MdViewClosure5(this));
		g_tableViewer.getTable().addKeyListener(new MdViewClosure6(this));
		g_tableViewer.getTable().addFocusListener(new MdViewClosure7(this));
	}
	
	/**
	 * All four flags are cleared first so only the current press is recorded. SWT numbers the left
	 * button 1, the middle 2 and the right 3; both 2 and 3 count as a right press here. The press
	 * position is kept in g_mousePoint.
	 */
	protected void handleMouseDown(MouseEvent event) {
		g_mouseLeftDown = false;
		g_mouseRightDown = false;
		g_mouseLeftUp = false;
		g_mouseRightUp = false;
		g_mousePoint = new Point(event.x, event.y);
		if (event.button == 1) {
			g_mouseLeftDown = true;
		} else if (event.button == 2 || event.button == 3) {
			g_mouseRightDown = true;
		}
	}
	
	/**
	 * Mirrors handleMouseDown for releases: only the released button's up flag stays set, and
	 * g_mousePoint keeps the press position.
	 */
	protected void handleMouseUp(MouseEvent e) {
		g_mouseLeftDown = false;
		g_mouseRightDown = false;
		g_mouseLeftUp = false;
		g_mouseRightUp = false;
		if (e.button == 1) {
			g_mouseLeftUp = true;
		} else if (e.button == 2 || e.button == 3) {
			g_mouseRightUp = true;
		}
	}
	
	/**
	 * Publishes the table's selection to the workbench through the view site and adds a focus
	 * listener to the table control.
	 */
	protected void setTableSelectionProvider() {
		getViewSite().setSelectionProvider(g_tableViewer);
		g_tableViewer.getControl().addFocusListener(new MdViewClosure8(this));
	}

	/**
	 * Tree counterpart of setTableSelectionProvider.
	 */
	protected void setTreeSelectionProvider() {
		getViewSite().setSelectionProvider(g_treeViewer);
		g_treeViewer.getControl().addFocusListener(new MdViewClosure9(this));
	}

	/**
	 * Called when a selection was done in a view.
	 *
	 */
	protected void setTreeViewerSelection() {
		g_viewToPass = this;
		try {
			IStructuredSelection selection = (IStructuredSelection) g_treeViewer.getSelection();
			TreeItem[] selectedTreeItems = g_treeViewer.getTree().getSelection();
			// A header row is accepted only on its own; selecting it together with other rows
			// clears the selection.
			if (selection.getFirstElement() instanceof ModelHeader) {
				if (selection.size() == 1) {
					g_selectedObjectsInView = selection.toList();
					g_currentSelectedTreeItems = selectedTreeItems;
				} else {
					g_selectedObjectsInView = null;
					g_hasMultiSelection = false;
				}
			} else if (selection.getFirstElement() instanceof IModel) {
				g_currentSelectedTreeItems = selectedTreeItems;
				g_selectedObjectsInView = selection.toList();
				if (g_selectedObjectsInView.size() > 1) {
					// With more than one row, records whether the rows are of mixed model classes
					// before flagging the multi-selection.
					checkForDifferentObjects(g_selectedObjectsInView);
					g_hasMultiSelection = true;
				} else {
					g_hasMultiSelection = false;
				}
			} else {
				g_selectedObjectsInView = null;
				g_hasMultiSelection = false;
			}
		} catch (Exception e) {
			MdLog.logError(LOG, e);
		}
	}

	/**
	 * Sets g_hasDifferentSelectedObjects to true at the first element whose runtime class name
	 * differs from the first element's. For example, [Task, Task, Subtask] stops at the third
	 * element with true, and [Task, Task] ends with false.
	 */
	private void checkForDifferentObjects(List<Object> selectedObjectsInView) {
		String className = null;
		for (Object selectedObject : selectedObjectsInView) {
			if (className == null) {
				className = selectedObject.getClass().getName();
			} else if (!className.equals(selectedObject.getClass().getName())) {
				g_hasDifferentSelectedObjects = true;
				return;
			}
		}
		g_hasDifferentSelectedObjects = false;
	}
	
		/**
		 * Table counterpart of setTreeViewerSelection, without the header-row case and without
		 * keeping widget items.
		 */
		protected void setTableViewerSelection() {
		try { 
			IStructuredSelection selection = (IStructuredSelection) g_tableViewer.getSelection();
			if (selection.getFirstElement() instanceof IModel) {
				g_selectedObjectsInView = selection.toList();
				if (g_selectedObjectsInView.size() > 1) {
					checkForDifferentObjects(g_selectedObjectsInView);
					g_hasMultiSelection = true;
				} else {
					g_hasMultiSelection = false;
				}
			} else {
				g_selectedObjectsInView = null;
				g_hasMultiSelection = false;
			}
		} catch (Exception e) {
			MdLog.logError(e);
		}
	}
	
	/**
	 * Registers the import, time entry and deployment flow actions under their option ids. Call it
	 * after makeActions, since the Hashtable rejects null actions.
	 */
	protected void fillActions() {
		g_actionlist.put("IMPIFS", actionImportIFSFolder);
		g_actionlist.put("IMPLIB", actionImportLibrary);
		g_actionlist.put("IMPRMT", actionImportFromRemoteServer);
		g_actionlist.put("PTIMLST", actionTimeEntry);
		g_actionlist.put("CLMIGPRM", actionDeploymentFlowDiagram);
	}
	
	/**
	 * Disables each listed contribution that wraps an action. Ids not found in the manager, and
	 * items that are not action contributions such as submenus, are left alone. Any exception ends
	 * the loop and is logged with the id being processed.
	 */
	protected void disableAction(IContributionManager manager, String... actionIds) {
		String currentActionId = null;
		try {
			if (actionIds != null && actionIds.length > 0) {
				for (String actionId : actionIds) {
					currentActionId = actionId;
					IContributionItem item = manager.find(actionId);
					if (item != null) {
						if (item instanceof ActionContributionItem) {
							((ActionContributionItem) item).getAction().setEnabled(false);
						} else {
							boolean isMenuManager = item instanceof MenuManager;
						}
					}
				}
			}
		} catch (Exception e) {
			MdLog.logError(LOG, "actionId in manager not found: " + currentActionId, e);
		}
	}
	
	/**
	 * List form of the varargs disableAction, with the same rules; a null or empty list does
	 * nothing.
	 */
	protected void disableAction(IContributionManager manager, List<String> actionIds) {
		String currentActionId = null;
		try {
			if (actionIds != null && !actionIds.isEmpty()) {
				for (String actionId : actionIds) {
					currentActionId = actionId;
					IContributionItem item = manager.find(actionId);
					if (item != null) {
						if (item instanceof ActionContributionItem) {
							((ActionContributionItem) item).getAction().setEnabled(false);
						} else {
							boolean isMenuManager = item instanceof MenuManager;
						}
					}
				}
			}
		} catch (Exception e) {
			MdLog.logError(LOG, "actionId in manager not found: " + currentActionId, e);
		}
	}

	/**
	 * The id must name an ActionContributionItem in the manager; a missing id or another item type
	 * fails with an exception.
	 */
	protected void enableAction(IContributionManager manager, String actionId) {
		IContributionItem item = manager.find(actionId);
		((Action) ((ActionContributionItem) item).getAction()).setEnabled(true);
	}
	
	/**
	 * Each item is cast to an action contribution without a check, so the manager must hold only
	 * action items for this to succeed.
	 */
	protected void enableAllActions(IContributionManager manager) {
		IContributionItem[] items = manager.getItems();
		for (int i = 0; i < items.length; i++) {
			IContributionItem item = items[i];
			((Action) ((ActionContributionItem) item).getAction()).setEnabled(true);
		}
	}

	/**
	 * Creates the shared actions kept in the fields above; this must run before fillActions puts
	 * them into the Hashtable.
	 */
	protected void makeActions() {
		actionObjectHistory = new MdViewClosure10(this);
		actionDeploymentFlowDiagram = new MdViewClosure11(this);
		actionExternalReference = new MdViewClosure12(this);
		actionExternalReferenceLevel = new MdViewClosure13(this);
		actionContinuousIntegrationSettings = new MdViewClosure14(this);
		actionGitWebhookDelivery = new MdViewClosure15(this);
		actionImportFromRemoteServer = new MdViewClosure16(this);
		actionImportIFSFolder = new MdViewClosure17(this);
		actionImportLibrary = new MdViewClosure18(this);
		actionTimeEntry = new MdViewClosure19(this);
	}


	/**
	 * Creates a copy of the selected Project or Task; any other selection
	 * is returned unchanged.
	 * @return
	 */
	protected IModel createWorkObjectFromSelected() {
		IModel selectedObject = getSelectedObjectInView();
		IModel workObject = selectedObject;
		if (selectedObject instanceof Project) {
			workObject = new Project();
			workObject.setModel(selectedObject);
			workObject.removeFields("MDAGP");
		} else if (selectedObject instanceof Task) {
			workObject = new Task();
			workObject.setModel(selectedObject);
		}
		return workObject;
	}

	/**
	 * Returns the first selected object of the view, or null if there is no selection.
	 * @return
	 */
	protected IModel getSelectedObjectInView() {
		if (g_selectedObjectsInView != null) {
			return (IModel) g_selectedObjectsInView.get(0);
		}
		return null;
	}
	
	/**
	 * Returns the selected models that can act as source objects. MdObject, IHObject,
	 * ObjectHistory and IFSFileObject rows are returned as they are, and RFPValidityCheck rows are
	 * wrapped in a new MdObject filled through setModel. Every model in the selection gets this
	 * view recorded as its list view, even one that is not returned. Returns null when nothing is
	 * selected, but an empty list when the selection holds none of these types.
	 */
	protected List<IModel> getSelectedMdObjectsAsModels() {
		List<IModel> selectedObjects = new ArrayList<IModel>();
		if (g_selectedObjectsInView != null && !g_selectedObjectsInView.isEmpty()) {
			IModel modelObject;
			for (Object object : g_selectedObjectsInView) {
				if (object instanceof IModel) {
					modelObject = (IModel) object; 
					modelObject.setListView(g_currentViewId, g_secondaryId);
					if (modelObject instanceof MdObject) {
						selectedObjects.add(modelObject);
					} else if (modelObject instanceof IHObject) {
						selectedObjects.add(modelObject);
					} else if (modelObject instanceof ObjectHistory) {
						selectedObjects.add(modelObject);
					} else if (modelObject instanceof RFPValidityCheck) {
						IModel mdObject = new MdObject();
						mdObject.setModel(modelObject);
						selectedObjects.add(mdObject);
					} else if (modelObject instanceof IFSFileObject) {
						selectedObjects.add(modelObject);
					}
				}
			}
		} else {
			// The list is still empty in this branch, so the result is always null here.
			if (selectedObjects.isEmpty()) {
				selectedObjects = null;
			}
		}
		return selectedObjects;
	}
	
	/**
	 * Returns the selected models except pending placeholder rows; null when nothing is selected.
	 */
	protected List<IModel> getSelectedObjectsInView() {
		List<IModel> selectedObjects = new ArrayList<IModel>();
		if (g_selectedObjectsInView != null && !g_selectedObjectsInView.isEmpty()) {
			for (Object obj : g_selectedObjectsInView) {
				if (!(obj instanceof PendingMdObject)) {	  
					if (obj instanceof IModel) {
						selectedObjects.add((IModel) obj);
					}
				}
			}
		} else {
			if (selectedObjects.isEmpty()) {
				selectedObjects = null;
			}
		}
		return selectedObjects;
	}
	
	/**
	 * Like getSelectedObjectsInView, but keeps PendingMdObject rows and returns the models as
	 * plain objects.
	 */
	protected List<Object> getSelectedObjectsAsObjectsInView() {
		List<Object> selectedObjects = new ArrayList<Object>();
		if (g_selectedObjectsInView != null && !g_selectedObjectsInView.isEmpty()) {
			for (Object obj : g_selectedObjectsInView) {
				if (obj instanceof IModel) {
					selectedObjects.add((IModel) obj);
				}
			}
		} else {
			if (selectedObjects.isEmpty()) {
				selectedObjects = null;
			}
		}
		return selectedObjects;
	}
	
	/**
	 * Replaces the selection with a single model, as if only that row had been picked.
	 */
	protected void setSelectedObjectInView(IModel model) {
		g_selectedObjectsInView = new ArrayList<Object>();
		g_selectedObjectsInView.add(model);
	}

	/**
	 * Starts a new list when there is no selection yet; otherwise appends to the current list.
	 */
	protected void addToSelectedObjectsInView(IModel iModel) {
		if (g_selectedObjectsInView == null) {
			g_selectedObjectsInView = new ArrayList<Object>();
		}
		g_selectedObjectsInView.add(iModel);
	}
	
	/**
	 * Stores the view/edit actions under their option ids and remembers the four handlers that
	 * fillGlobalActions(boolean) installs. The catch absorbs the NullPointerException the
	 * Hashtable throws for a null action field; the global handlers are stored either way.
	 */
	protected void fillGlobalActions(Action actionNew, Action actionCopy, Action actionDelete, Action actionRefresh) {
		try {
			g_actionlist.put("VWEDT", actionViewEdit);
			g_actionlist.put("VWEDTNT", actionViewEditNewTab);
		} catch (Exception e) {

		}
		actionNewGlobal = actionNew;
		actionCopyGlobal = actionCopy;
		actionDeleteGlobal = actionDelete;
		actionRefreshGlobal = actionRefresh;
	}

	/**
	 * With focusGained true, installs the remembered handlers for the workbench New, Copy, Delete
	 * and Refresh commands; with false, removes them by passing null. These commands therefore
	 * reach this view only while it holds focus. Handlers that were never set are skipped in both
	 * cases.
	 */
	protected void fillGlobalActions(boolean focusGained) {
		if (actionNewGlobal != null) {
			getViewSite().getActionBars().setGlobalActionHandler(ActionFactory.NEW.getId(),	focusGained ? actionNewGlobal : null);
		}
		if (actionCopyGlobal != null) {
			getViewSite().getActionBars().setGlobalActionHandler(ActionFactory.COPY.getId(), focusGained ? actionCopyGlobal : null);
		}
		if (actionDeleteGlobal != null) {
			getViewSite().getActionBars().setGlobalActionHandler(ActionFactory.DELETE.getId(), focusGained ? actionDeleteGlobal : null);
		}
		if (actionRefreshGlobal != null) {
			getViewSite().getActionBars().setGlobalActionHandler(ActionFactory.REFRESH.getId(), focusGained ? actionRefreshGlobal : null);
		}
	}

	/**
	 * Loads the list and opens the tree view in a background job whose name shows the view's
	 * display name. setUser(true) marks it as a user job, which the workbench shows with progress
	 * feedback.
	 */
	protected void prepareAndOpenTreeView(Class<?> objectClass, String listViewId, final String actionName, final IModel selectedObject) {
		final String listViewName = MdUtil.getViewName(listViewId);
		Job listJob = new MdViewClosure20(this, "Opening " + listViewName + " - load in progress...", selectedObject,
				objectClass, listViewName, listViewId, actionName);
		listJob.setUser(true); 
		listJob.schedule();	
			
	}
	
	/**
	 * Entry point for showing a new list model. It unwraps first so g_viewObject is current, then
	 * fills the tree or the table depending on whether the model is a tree object, and finally
	 * resizes the columns to the new content.
	 */
	public void unwrapListObjectRefreshHeaders(IModel listObject, boolean refreshHeaders) {
		unwrapListObject(listObject);
		if (listObject instanceof ITreeObject) {
			unwrapListObjectRefreshHeadersTree(listObject, refreshHeaders); 
			MdUtil.resizeTreeColumns(g_treeViewer);
		} else {
			unwrapListObjectRefreshHeadersTable(listObject, refreshHeaders);			
			MdUtil.resizeTableColumns(g_tableViewer);
		}
	}

	/**
	 * Clears the old selection because its rows are about to be replaced, and takes the trigger
	 * object from the new list model. Filter views also copy the model's filter values back into
	 * their widgets.
	 */
	protected void unwrapListObject(IModel listObject) {
		g_selectedObjectsInView = null;
		g_viewObject = listObject;
		g_triggerObject = listObject.getTriggerObject();
		
		if (this instanceof MdFilterListView || this instanceof MdFilterListView2) {
			fillFilterFields();			
		}
	}

	/**
	 * Empties the hidden root first so old rows do not remain, and gives the label provider the
	 * new session. It then optionally rebuilds the headers, and finally loads, sorts and expands.
	 */
	protected void unwrapListObjectRefreshHeadersTree(IModel listObject, boolean refreshHeaders) {
		g_invisibleRoot.clearChildren();
		g_treeLabelProvider.setSessionId(listObject.getSessionId());
		if (refreshHeaders) {
			updateTreeTableColumnsNew2(g_viewObject.getHeaders(), g_treeViewer, g_treeLabelProvider, g_treeTableSortListener);
		}
		loadTreeSortExpand();
	}
	
	/**
	 * RFPValidityCheck lists rebuild every column through updateTableColumns; other lists relabel
	 * the existing columns through updateTableColumnsNew2.
	 */
	protected void unwrapListObjectRefreshHeadersTable(IModel listObject, boolean refreshHeaders) {
 		g_tableLabelProvider.setSessionId(listObject.getSessionId());
		if (refreshHeaders) {
			if(refreshHeaders && g_viewObject instanceof RFPValidityCheck) {
			 updateTableColumns(g_viewObject.getHeaders(), g_tableSortListener);
			}else {
			 updateTableColumnsNew2(g_viewObject.getHeaders(), g_tableSortListener);
			}
		}
		loadTableAndSortOld();
	}
	
	/**
	 * Writes the view object's current values into the filter widgets. A Text value of "0" is
	 * shown empty, and a type "D" value of exactly 8 characters is converted to the session's
	 * external date format. A Combo selects the entry whose code equals the field value, using its
	 * SelectItemData.
	 */
	private void fillFilterFields() {
		for (Object object : g_uiFilterObjects) {
			if (object instanceof Text) {
				Text text = (Text) object;
				// Every filter Text must carry fieldId and fieldType data, because toString is
				// called on both.
				String fieldId = text.getData("fieldId").toString();
				String fieldValueNew = g_viewObject.getFieldValue(fieldId);
				if("0".equals(fieldValueNew)) {
					fieldValueNew = "";
				}
				String fieldType = text.getData("fieldType").toString();
				if ("D".equals(fieldType) && !"".equals(fieldValueNew) && fieldValueNew.length() == 8) {
					fieldValueNew = DateTimeUtil.convertDateToExtern(fieldValueNew, g_viewObject.getSessionId());
				}
				text.setText(fieldValueNew);
			} else if (object instanceof Combo) {
				Combo combo = (Combo) object;
				SelectItemData sid = (SelectItemData) combo.getData("selectItemData");
				String fieldId = (String) combo.getData("fieldId");
				String fieldValueNew = g_viewObject.getFieldValue(fieldId);
				combo.select(sid.getIndexWithCode(fieldValueNew));				
			}
		}
		
	}

	/**
	 * After loading, the generic label is rebuilt with its "for <trigger>" part, and the messages
	 * of the server response are shown in the parent composite.
	 */
	protected void loadTreeSortExpand() {
		loadListAndExpand();		
		setTableLabel(null, true, false, false);
		
		g_viewObject.getResponseOperation().showMessages(g_parent);
	}

	/**
	 * Adds the view object's children under the hidden root, giving each one the trigger object's
	 * fields. Children marked expanded are expanded through the viewer. Collapsed children with
	 * more to load get a PendingObject placeholder, so they have a child before their real
	 * children are fetched. The rows are then resorted and saved expanded elements restored, and
	 * each phase's elapsed milliseconds are logged at info level.
	 */
	protected void loadListAndExpand() {
		// The input is set before children are added; the refresh at the end makes the viewer show
		// them.
		g_treeViewer.setInput(g_invisibleRoot);
		long timeSave = System.currentTimeMillis();
		ITreeObject viewObjectAsTreeObject = (ITreeObject) g_viewObject; 
		
		if(viewObjectAsTreeObject.getChildren() != null && viewObjectAsTreeObject.getChildren().length > 0) {
			for (ITreeObject child : viewObjectAsTreeObject.getChildren()) {
				child.addTriggerObjectFields(g_triggerObject);
				g_invisibleRoot.add(child);
				if (child.isExpanded()) {
					g_treeViewer.handleExpand(child, false, null);
				} else 	{
					if (g_viewObject instanceof MdObject && child.isFieldValue("SUBOBJ")) {
						child.add(new PendingObject());
					} else if (g_viewObject instanceof DescriptionModel && child.isFieldValue("CHILD")) {
						child.add(new PendingObject());
					} else if (g_viewObject instanceof RFP) {
						// RFP children get a placeholder unless MHINTS is empty, "00" or "09"; for
						// example "01" gets one.
						String mhints = child.getFieldValue("MHINTS");
						if (!mhints.equals("") && 
								!mhints.equals("00") &&
								!mhints.equals("09")) {
							child.add(new PendingObject());
						}
					} else if (g_viewObject instanceof IH) {
						child.add(new PendingObject());
					} else if (g_viewObject instanceof RFPSend) {
						child.add(new PendingObject());
					}
				}
			}
			long timeNow = System.currentTimeMillis();
			long timeShow = timeNow - timeSave;
			MdLog.logInfo(LOG, "Time to fill the list: " + String.valueOf(timeShow));
			timeSave = timeNow;
			
			resortTreeTable();
			
			timeNow = System.currentTimeMillis();
			timeShow = timeNow - timeSave;
			MdLog.logInfo(LOG, "Time to resort the list: " + String.valueOf(timeShow));
			timeSave = timeNow;
			
			expandElements();
			timeNow = System.currentTimeMillis();
			timeShow = timeNow - timeSave;
			MdLog.logInfo(LOG, "Time to expandElements: " + String.valueOf(timeShow));
			timeSave = timeNow;
		}
		g_treeViewer.refresh(true);
		long timeNow = System.currentTimeMillis();
		long timeShow = timeNow - timeSave;
		MdLog.logInfo(LOG, "Time to refresh treeViewer: " + String.valueOf(timeShow));
		timeSave = timeNow;
	}	

	/**
	 * Second loading variant. An IFS file object becomes the hidden root itself and is expanded
	 * recursively from its loaded children. Any other view object gets a fresh TreeObject root and
	 * receives its children one by one, each with its disabled context-menu actions set.
	 * Placeholders then follow per-model rules, several of which depend on a CHILD or SUBOBJ
	 * field.
	 */
	protected void loadTreeAndExpand2() {
		if (g_viewObject instanceof IFSFileObject) {
			g_invisibleRoot = (ITreeObject) g_viewObject;
			g_treeViewer.setInput(g_invisibleRoot);
			g_treeViewer.refresh();
			attachFieldsToInvisibleRoot(new String[]{"FRCMP","FINSO"});			
			resortTreeTable();
			expandElementsIFS((ITreeObject) g_viewObject);
		}
		else {
			g_invisibleRoot = new TreeObject();
			g_treeViewer.setInput(g_invisibleRoot);
			ITreeObject viewObjectAsTreeObject = (ITreeObject) g_viewObject;
			attachFieldsToInvisibleRoot(new String[]{"FRCMP","FINSO"});
			if (viewObjectAsTreeObject.getChildren() != null
					&& viewObjectAsTreeObject.getChildren().length > 0) {
				for (ITreeObject child : viewObjectAsTreeObject.getChildren()) {
					child.addTriggerObjectFields(g_triggerObject);
					g_invisibleRoot.add(child);
					ContextMenuHelper.setDisabledActionIds(g_currentViewId, child);
					if (child.isExpanded()) {
						g_treeViewer.handleExpand2(child);
					} else {
						if (g_viewObject instanceof MdObject) {
							if (child.isFieldValue("SUBOBJ")) {
								child.add(new PendingObject());
							}
						} else if (g_viewObject instanceof DescriptionModel && child.isFieldValue("CHILD")) {
							child.add(new PendingObject());
						} else if (g_viewObject instanceof RFP) {
							String mhints = child.getFieldValue("MHINTS");
							if (!mhints.equals("") &&  !mhints.equals("00")	&&	 !mhints.equals("09")) {
								child.add(new PendingObject());
							}
						} else if (g_viewObject instanceof RFPDeploymentLog || g_viewObject instanceof RFPSendLog) {
							if (child.isFieldValue("CHILD")) {
								child.add(new PendingObject());
							}
						} else if (g_viewObject instanceof IH) {
							child.add(new PendingObject());
						} else if (g_viewObject instanceof RFPSend) {
							// Send rows get a placeholder unless their SNDSTS is "00".
							if (!child.getFieldValue("SNDSTS").equals("00")) {
								child.add(new PendingObject());
							}
						} else if (g_viewObject instanceof RFPSendHistory) {
							if (child.isFieldValue("CHILD")) {
								child.add(new PendingObject());
							}
						} else if (g_viewObject instanceof OS400LocationGroup) {
							if (child.isFieldValue("CHILD")) {
								child.add(new PendingObject());
							}
						} else if (g_viewObject instanceof IFSFileObject) {
							if (child.isFieldValue("SUBOBJ") && !child.hasChildren())
							{
								child.add(new PendingObject());
							}
						}
					}
				}
				resortTreeTable();
				expandElements();
			}
		}
		// A plain refresh runs in both branches so the viewer shows the new root and its children.
		g_treeViewer.refresh();
	}


	/**
	 * Re-expands an IFS tree from the view object without reloading it.
	 */
	protected void loadTreeAndExpand3() {
		expandElementsIFS((ITreeObject) g_viewObject);
		g_treeViewer.refresh(true);
	}

	
	/**
	 * Uses the view object as the hidden root, so its children appear without being re-added; only
	 * trigger fields and disabled actions are set on them. After the refresh, IFS objects expand
	 * recursively while others restore the saved expanded elements.
	 */
	protected void loadTreeAndExpand4() {
		g_invisibleRoot = (ITreeObject) g_viewObject;
		g_treeViewer.setInput(g_invisibleRoot);
		attachFieldsToInvisibleRoot(new String[]{"FRCMP","FINSO"});
		ITreeObject viewObjectAsTreeObject = (ITreeObject) g_viewObject;
		if (viewObjectAsTreeObject.getChildren() != null
				&& viewObjectAsTreeObject.getChildren().length > 0) {
			for (ITreeObject child : viewObjectAsTreeObject.getChildren()) {
				child.addTriggerObjectFields(g_triggerObject);
				ContextMenuHelper.setDisabledActionIds(g_currentViewId, child);
			}
			
			resortTreeTable();
		}
		g_treeViewer.refresh(true);
		if (g_viewObject instanceof IFSFileObject) {
			expandElementsIFS((ITreeObject) g_viewObject);
		} else {
			expandElements();
		}
		
	}
	
	
	
	
	/**
	 * Shows the list rows and applies the current sort, if any; an empty or missing list clears
	 * the table.
	 */
	protected void loadTableAndSortOld() {
		List<IModel> list = g_viewObject.getList();
		if (list != null && !list.isEmpty()) {
			g_tableViewer.setInput(list);
			resortTable();
		} else {
			g_tableViewer.setInput(null);
		}
		setTableLabel(null, true, false, false);
		g_tableViewer.refresh();
				
		g_viewObject.getResponseOperation().showMessages(g_parent);
	}
	
	
	/**
	 * Resorts and relabels the table; the rapid copy status view skips column resizing.
	 */
	protected void loadTableAndSort() {
		doResortTable();
		setTableLabel();
		if (!g_currentViewId.equals("com.md.mdcms.views.MdRapidCopyStatusView")) {
			MdUtil.resizeTableColumns(g_tableViewer);
		}
	}

	/**
	 * Chooses the label text. The cross-reference view opened from a field or key search gets a
	 * file/field label. The time entry view keeps its own label. A CAPTION field wins when
	 * present, and otherwise the generic label is built.
	 */
	protected void setTableLabel() {
		if (g_currentViewId.equals("com.md.mdcms.views.MdXrefSourceView") && 
				(g_triggerObject instanceof FieldSearch ||
						g_triggerObject instanceof FieldsInFile || 
						g_triggerObject instanceof KeyInFile)){
			setSpecialTableLabel();
		} else if(!(this instanceof MdTimeEntryView)) {
			if (g_viewObject.getFieldsField("CAPTION") != null) {
				updateTableLabel();
			} else {
				setTableLabel(null, true, false, false);
			}
		}		
	}

	/**
	 * Passes the list to the UI thread through syncExec before sorting, then calls changed(),
	 * which subclasses may override; an empty list clears the table.
	 */
	protected void doResortTable() {
		List<IModel> list = g_viewObject.getList();
		if (list != null && !list.isEmpty()) {
			Display.getDefault().syncExec(new MdViewClosure21(this, list));
			resortTable();
			changed();
		} else {
			g_tableViewer.setInput(null);
		}
		
	}

	private void setSpecialTableLabel() {
		StringBuffer sb = new StringBuffer();
		sb.append("Mdxref Source containing Field ");
		String filnamValue = g_triggerObject.getFieldValue("FILNAM");
		if (filnamValue == null) {
			filnamValue = g_triggerObject.getFieldValue("OBJNAM");
		}
		sb.append(filnamValue);
		sb.append(" / ");
		String fldnamValue = g_triggerObject.getFieldValue("FLDNAM");
		if (fldnamValue == null) {
			fldnamValue = g_triggerObject.getFieldValue("KEYNAM");
		}
		sb.append(fldnamValue);
		g_tableLabel.setText(sb.toString());	
	}
	
	/**
	 * Re-expands, one level each, the elements the viewer saved as expanded. Only elements still
	 * flagged expanded whose first child is a real child rather than a PendingObject are expanded.
	 * Each saved element is expected to have at least one child.
	 */
	protected void expandElements() {
		Object[] expandedElements = g_treeViewer.getSavedExpandedElements();
		if (expandedElements != null) {
		for (Object expandedElementObject : expandedElements) {
			ITreeObject expandedElement = (ITreeObject) expandedElementObject;
			if (!(expandedElement.getChildren()[0] instanceof PendingObject) && expandedElement.isExpanded()) {
				g_treeViewer.expandToLevel(expandedElement, 1);
			}
			g_treeViewer.getTree().redraw();
		}
		}
	}
	
	/**
	 * Depth-first walk. A node whose first child is real is flagged expanded, opened one level,
	 * and its children are visited. A node whose first child is a PendingObject is flagged
	 * collapsed, since its children are not loaded yet. Nodes without children are left as they
	 * are.
	 */
	protected void expandElementsIFS(ITreeObject treeObject) {
		TreeObject[] children = treeObject.getChildren();
		if (children != null && children.length > 0) {
			if (!(children[0] instanceof PendingObject)) {
				treeObject.setExpanded(true);
				g_treeViewer.expandToLevel(treeObject, 1);
				for (TreeObject child : children) {
					expandElementsIFS(child);
				}
			} else {
				treeObject.setExpanded(false);
			}
		}
	}

	/**
	 * Shorthand without the special-editor text and without a post addition.
	 */
	protected String getSectionViewTitle(String addition, boolean more, boolean detail, boolean stringFromParent) {
		return getSectionViewTitle(addition, more, detail, stringFromParent, false, null);
	}
	
	/**
	 * Shorthand without the special-editor text, separator or post addition; used after each load
	 * with more set to true.
	 */
	protected void setTableLabel(String addition, boolean more, boolean detail, boolean stringFromParent) {
		setTableLabel(addition, more, detail, stringFromParent, false, null, null);
	}

	/**
	 * Builds "<repository nickname> - <preAddition or part name>", then optionally " Detail for
	 * <name>: <text>" and " for <name>: <text>", then "<separator or ' / '><postAddition>". The
	 * nickname comes from the trigger when it is a repository, otherwise from the repository
	 * registered for the trigger's session. Example: nickname DEV, part name Tasks, more true, and
	 * a trigger named Project with text P100 give "DEV - Tasks for Project: P100".
	 */
	protected void setTableLabel(String preAddition, boolean more, boolean detail, boolean stringFromParent, boolean specialEditorLabel, String specialPostSeparator, String postAddition) {
		StringBuffer sb = new StringBuffer();
		
		if (g_triggerObject instanceof Repository) {
			sb.append(((Repository) g_triggerObject).getNickname());
		} else {
			sb.append(((Repository)ConnectionController.getRepositoriesWithSession().get(g_triggerObject.getSessionId())).getNickname());
		}
		
		sb.append(" - ");		
		if(preAddition != null) {
			sb.append(preAddition);
		} else {
			sb.append(getPartName());
		}
		
		if (detail) {
			String preDetail = " Detail for " + g_triggerObject.getName() + ": ";
			// The text after the prefix comes from the trigger's parent when asked for and
			// non-empty. Otherwise it comes from the special string when asked for and non-empty,
			// and otherwise from the trigger's own text.
			if (stringFromParent && !((ITreeObject) g_triggerObject).getParent().toString().equals("")) {
				sb.append(preDetail);
				sb.append(((ITreeObject) g_triggerObject).getParent().toString());
			} else if (specialEditorLabel && g_triggerObject.toSpecialString() != null && !g_triggerObject.toSpecialString().equals("")) {
				sb.append(preDetail);
				sb.append(g_triggerObject.toSpecialString());
			} else {
				sb.append(preDetail);
				sb.append(g_triggerObject.toString());
			}	
		}
		// The "for" part is never added for a repository trigger.
		if (!(g_triggerObject instanceof Repository) && more) {
			String preMore = " for " + g_triggerObject.getName() + ": ";
			if (stringFromParent && (((ITreeObject) g_triggerObject).getParent().toString() != null && !((ITreeObject) g_triggerObject).getParent().toString().equals(""))) {
				sb.append(preMore);
				sb.append(((ITreeObject) g_triggerObject).getParent().toString());
			} else if (specialEditorLabel && g_triggerObject.toSpecialString() != null && !g_triggerObject.toSpecialString().equals("")) {
				sb.append(preMore);
				sb.append(g_triggerObject.toSpecialString());
			} else {
				// When the trigger's text is empty the " for <name>: " prefix is left out, so
				// nothing visible follows the part name.
				if (g_triggerObject.toString() != null && !g_triggerObject.toString().equals("")) {
					sb.append(preMore);
				}				
				sb.append(g_triggerObject.toString());
			}
		}
		if(postAddition != null) {
			if (specialPostSeparator != null) {
				sb.append(specialPostSeparator);
			} else {
				sb.append(" / ");
			}
			
			sb.append(postAddition);
		}
		g_tableLabel.setText(sb.toString());	
	}

	/**
	 * Same layout as setTableLabel, but returned as a string. It defaults to the view object's
	 * simple class name, has no empty-text fallbacks, and always puts " / " before the post
	 * addition.
	 */
	protected String getSectionViewTitle(String preAddition, boolean more, boolean detail, boolean stringFromParent, boolean specialEditorLabel, String postAddition) {
		StringBuffer sb = new StringBuffer();
		if (g_triggerObject instanceof Repository) {
			sb.append(((Repository) g_triggerObject).getNickname());
		} else {
			sb.append(((Repository)ConnectionController.getRepositoriesWithSession().get(g_triggerObject.getSessionId())).getNickname());
		}
		sb.append(" - ");		
		if(preAddition != null) {
			sb.append(preAddition);
		} else {
			sb.append(g_viewObject.getClass().getSimpleName());
		}
		
		if (detail) {
			sb.append(" Detail for ");
			sb.append(g_triggerObject.getName());
			sb.append(": ");
			if (stringFromParent) {
				sb.append(((ITreeObject) g_triggerObject).getParent().toString());
			} else if (specialEditorLabel) {
				sb.append(g_triggerObject.toSpecialString());
			} else {
				sb.append(g_triggerObject.toString());
			}
		}
		if (!(g_triggerObject instanceof Repository) && more) {
			sb.append(" for ");
			sb.append(g_triggerObject.getName());
			sb.append(": ");
			if (stringFromParent) {
				sb.append(((ITreeObject) g_triggerObject).getParent().toString());
			} else if (specialEditorLabel) {
				sb.append(g_triggerObject.toSpecialString());
			} else {
				sb.append(g_triggerObject.toString());
			}
		}
		if(postAddition != null) {
			sb.append(" / ");
			sb.append(postAddition);
		}
		return sb.toString();
	}

	/**
	 * Maps the view object's headers onto table columns. Existing JFace columns are reused by
	 * position, found through the ViewerColumn key JFace stores on each widget, and new ones are
	 * created where none exist. Only icon, favourite or labelled headers get a column. Each column
	 * records its index, field id and type as data, which sorting and editing read back. A GridSet
	 * is first built from the current sort column and direction, and columns left over from a
	 * wider earlier layout are disposed.
	 */
	protected void createTableColumns() {
		int columnCount = 0;
		TableViewerColumn currentTableViewerColumn = null;
		TableColumn currentTableColumn = null;
		g_gridSet = new GridSet(g_sessionId, g_tableViewer, g_viewObject.getScreen(), g_viewObject.getGridId(), g_sortColumnName, g_ascendingSort);
		List<TableViewerColumn> tableViewerColumns = new ArrayList<TableViewerColumn>();
		TableColumn[] columns = g_tableViewer.getTable().getColumns();
		for (TableColumn column : columns) {
			Object data = column.getData("org.eclipse.jface.columnViewer");
			if (data instanceof TableViewerColumn) {
				TableViewerColumn tvc = (TableViewerColumn) data;
				tableViewerColumns.add(tvc);
			}
		}
		for(Item item: g_viewObject.getHeaders().values()) {
			String label = item.getValue();
			String id = item.getId();
			boolean isFavourite = item.isFavourite();
			boolean isIconHeader = MdUtil.checkIconHeader(id);
			if(isIconHeader || isFavourite || (label != null && !label.equals(""))) {
				String type = item.getType();
				// Position columnCount has no column yet, so a new one is inserted there and
				// shares the viewer's label provider.
				if (tableViewerColumns.size() <= columnCount) {
					try {
						currentTableViewerColumn = new TableViewerColumn(g_tableViewer, SWT.NONE, columnCount);
						currentTableViewerColumn.getViewer().setLabelProvider(g_tableViewer.getLabelProvider());
						currentTableColumn = currentTableViewerColumn.getColumn();
					} catch (Exception e) {
					}

				} else {
					try {
						currentTableViewerColumn = tableViewerColumns.get(columnCount);
						currentTableColumn = currentTableViewerColumn.getColumn();
						// A reused column may still carry the sort listener; SWT notifies a
						// listener once per registration, so it is removed before being added
						// again below.
						currentTableColumn.removeListener(SWT.Selection, g_tableSortListener);
					} catch (Exception e) {

					}
				}
				// Columns with editing support: column 3 of the source import definitions view,
				// the ENTSEV column of the compile log view, and any id in
				// MdStore.EDITABLE_TABLE_COLUMNS.
				if (columnCount == 3 && this instanceof MdSourceImportDefinitionsView) {
					currentTableViewerColumn.setEditingSupport(new MdTableListViewEditingSupport(g_tableViewer, id, columnCount, this));
					currentTableViewerColumn.setLabelProvider(new MdOwnerDrawLabelProvider(g_viewObject.getSessionId(), columnCount));
				} else if(id.equals("ENTSEV") && this instanceof MdCompileLogView) {
					currentTableViewerColumn.setEditingSupport(new MdTableListViewEditingSupport(g_tableViewer, id, columnCount, this));
				} else if (MdStore.EDITABLE_TABLE_COLUMNS.contains(id)) { 
					currentTableViewerColumn.setEditingSupport(new MdTableListViewEditingSupport(g_tableViewer, id, columnCount, this));
				}
				currentTableColumn.setData("ci", columnCount);
				currentTableColumn.setData("fieldName", id);
				currentTableColumn.setData("fieldType", type);
				// Favourite columns and ids rejected by MdUtil.canSort do not sort on click.
				if (!isFavourite && MdUtil.canSort(id)) {
					currentTableColumn.addListener(SWT.Selection, g_tableSortListener);
				}
				if(isIconHeader) {
					currentTableColumn.setText("");
				}
				else {
					currentTableColumn.setText(label);
				}
				currentTableColumn.setResizable(true);
				if (COLUMNS_TO_RIGHT_ALIGN.contains(id)) {
					currentTableColumn.setAlignment(SWT.RIGHT);
				}
				columnCount++;
			}
		}
		// Example: 9 old columns and 6 shown headers dispose columns 6 to 8.
		if ( columns.length > columnCount) {
			  for(int i=columnCount; i<columns.length; i++){
			   columns[i].dispose();
			  }			  
		}
		g_tableViewer.getTable().setHeaderVisible(true);
	}

	/**
	 * Variant of createTableColumns that also keeps a column for any header whose position an
	 * existing column covers, and does not dispose surplus columns.
	 */
	protected void createTableColumnsOrig() {
		int columnCount = 0;
		TableViewerColumn currentTableViewerColumn = null;
		TableColumn currentTableColumn = null;
		g_gridSet = new GridSet(g_sessionId, g_tableViewer, g_viewObject.getScreen(), g_viewObject.getGridId(), g_sortColumnName, g_ascendingSort);
		List<TableViewerColumn> tableViewerColumns = new ArrayList<TableViewerColumn>();
		TableColumn[] columns = g_tableViewer.getTable().getColumns();
		for (TableColumn column : columns) {
			Object data = column.getData("org.eclipse.jface.columnViewer");
			if (data instanceof TableViewerColumn) {
				TableViewerColumn tvc = (TableViewerColumn) data;
				tableViewerColumns.add(tvc);
			}
		}
		for(Item item: g_viewObject.getHeaders().values()) {
			String label = item.getValue();
			String id = item.getId();
			boolean isFavourite = item.isFavourite();
			boolean isIconHeader = MdUtil.checkIconHeader(id);
			if(isIconHeader || isFavourite || (label != null && !label.equals(""))
					|| columns.length > columnCount) {
				String type = item.getType();
				if (tableViewerColumns.size() <= columnCount) {
					try {
						currentTableViewerColumn = new TableViewerColumn(g_tableViewer, SWT.NONE, columnCount);
						currentTableViewerColumn.getViewer().setLabelProvider(g_tableViewer.getLabelProvider());
						currentTableColumn = currentTableViewerColumn.getColumn();
					} catch (Exception e) {
					}

				} else {
					try {
						currentTableViewerColumn = tableViewerColumns.get(columnCount);
						currentTableColumn = currentTableViewerColumn.getColumn();
						currentTableColumn.removeListener(SWT.Selection, g_tableSortListener);
					} catch (Exception e) {

					}
				}
				if (columnCount == 3 && this instanceof MdSourceImportDefinitionsView) {
					currentTableViewerColumn.setEditingSupport(new MdTableListViewEditingSupport(g_tableViewer, id, columnCount, this));
					currentTableViewerColumn.setLabelProvider(new MdOwnerDrawLabelProvider(g_viewObject.getSessionId(), columnCount));
				} else if(id.equals("ENTSEV") && this instanceof MdCompileLogView) {
					currentTableViewerColumn.setEditingSupport(new MdTableListViewEditingSupport(g_tableViewer, id, columnCount, this));
				} else if (MdStore.EDITABLE_TABLE_COLUMNS.contains(id)) { 
					currentTableViewerColumn.setEditingSupport(new MdTableListViewEditingSupport(g_tableViewer, id, columnCount, this));
				}
				currentTableColumn.setData("ci", columnCount);
				currentTableColumn.setData("fieldName", id);
				currentTableColumn.setData("fieldType", type);
				if (!isFavourite && MdUtil.canSort(id)) {
					currentTableColumn.addListener(SWT.Selection, g_tableSortListener);
				}
				if(isIconHeader) {
					currentTableColumn.setText("");
				}
				else {
					currentTableColumn.setText(label);
				}
				currentTableColumn.setResizable(true);
				if (COLUMNS_TO_RIGHT_ALIGN.contains(id)) {
					currentTableColumn.setAlignment(SWT.RIGHT);
				}
				columnCount++;
			}
		}
		g_tableViewer.getTable().setHeaderVisible(true);
	}

	/**
	 * Tooltip variant. Each new column gets its own instance of g_tableLabelProviderClass set up
	 * with the session and column index. Every shown column gets editing support and cannot be
	 * moved, and favourite or icon columns show no text.
	 */
	protected void createTableColumnsTooltip() {
		int columnCount = 0;
		TableViewerColumn currentTableViewerColumn = null;
		TableColumn currentTableColumn = null;
		g_gridSet = new GridSet(g_sessionId, g_tableViewer, g_viewObject.getScreen(), g_viewObject.getGridId(), g_sortColumnName, g_ascendingSort);
		List<TableViewerColumn> tableViewerColumns = new ArrayList<TableViewerColumn>();
		TableColumn[] columns = g_tableViewer.getTable().getColumns();
		for (TableColumn column : columns) {
			Object data = column.getData("org.eclipse.jface.columnViewer");
			if (data instanceof TableViewerColumn) {
				TableViewerColumn tvc = (TableViewerColumn) data;
				tableViewerColumns.add(tvc);
			}
		}
		boolean isFavourite = false;
		boolean labelIsBlank = false;
		boolean isIconHeader = false;
		for(Item item: g_viewObject.getHeaders().values()) {
			labelIsBlank = false;
			String label = item.getValue();
			if (label == null || label.equals("")) {
				labelIsBlank = true;
			}
			String id = item.getId();
			isFavourite = item.isFavourite();
			isIconHeader = MdUtil.checkIconHeader(id);
			// A blank header that is neither icon nor favourite is skipped only when no existing
			// column covers its position.
			if (!(labelIsBlank && !isIconHeader && !isFavourite && columns.length <= columnCount)) {
				String type = item.getType();
				if (tableViewerColumns.size() <= columnCount) {
					try {
						currentTableViewerColumn = new TableViewerColumn(g_tableViewer, SWT.NONE, columnCount);
						currentTableColumn = currentTableViewerColumn.getColumn();
						MdTableTooltipLabelProvider labelProvider = (MdTableTooltipLabelProvider) g_tableLabelProviderClass.newInstance(); 
						labelProvider.setSessionId(g_sessionId);
						labelProvider.setColumnIndex(columnCount);
						currentTableViewerColumn.setLabelProvider(labelProvider);
					} catch (Exception e) {
					}
				} else {
					try {
						currentTableViewerColumn = tableViewerColumns.get(columnCount);
						currentTableColumn = currentTableViewerColumn.getColumn();
						currentTableColumn.removeListener(SWT.Selection, g_tableSortListener);
					} catch (Exception e) {
					}
				}
				// A reused column under a blank header gets no data and does not advance
				// columnCount, so the next header takes over that same column.
				if (!labelIsBlank || isFavourite || isIconHeader) {
					if (isFavourite || isIconHeader) {
						currentTableColumn.setText("");
					} else {
						currentTableColumn.setText(label); 
					}
					currentTableColumn.setImage(null);
					currentTableColumn.setData("ci", columnCount);
					currentTableColumn.setData("fieldName", id);
					currentTableColumn.setData("fieldType", type);
					if (!isFavourite && MdUtil.canSort(id)) {
						currentTableColumn.addListener(SWT.Selection, g_tableSortListener);
					}
					currentTableColumn.setMoveable(false);
					currentTableColumn.setResizable(true);

					currentTableViewerColumn.setEditingSupport(new MdTableListViewEditingSupport(g_tableViewer, id, columnCount, this));
					if (columnCount == 3 && this instanceof MdSourceImportDefinitionsView) {
						currentTableViewerColumn.setLabelProvider(new MdOwnerDrawLabelProvider(g_viewObject.getSessionId(), columnCount));
					}
					if (COLUMNS_TO_RIGHT_ALIGN.contains(id)) {
						currentTableColumn.setAlignment(SWT.RIGHT);
					}
					columnCount++;
				}
			}
		}
		if (columnCount < columns.length) {
			for(int i=columnCount; i<columns.length; i++){
				columns[i].dispose();
			}			  
		}
		g_tableViewer.getTable().setHeaderVisible(true);
	}

	/**
	 * Builds owner-drawn columns and always inserts new ones. Column 0 is 200 wide. Later columns
	 * use the larger of field length and label length, times 10, capped at 400, or 200 for type
	 * "L"; for example, length 12 gives 120 and length 50 gives 400. The MDBSTS column of the
	 * source import definitions view is also editable.
	 */
	protected void createOwnerTableColumns(IMdColumnLabelProvider cellLabelProvider) {
		int columnCount = 0;
		int fieldLength = 0;
		TableColumn[] columns = g_tableViewer.getTable().getColumns();
		for(Item item: g_viewObject.getHeaders().values()) {
			String columnLabel = item.getValue();
			String columnName = item.getId();
			if ((columnLabel != null && !columnLabel.equals("")) || columns.length > columnCount) {
				fieldLength = item.getLength();
				if (columnLabel.length() > fieldLength) {
					fieldLength = columnLabel.length();
				}
				String columnType = item.getType();
				try {
					TableViewerColumn tc  = new TableViewerColumn(g_tableViewer, SWT.BORDER, columnCount);
					if (columnCount == 0) {
						fieldLength = 200;
						tc.setLabelProvider(new MdOwnerDrawLabelProvider(g_viewObject.getSessionId(), columnCount));
					} else {
						if (columnName.equals("MDBSTS") && this instanceof MdSourceImportDefinitionsView) {
							tc.setEditingSupport(new MdTableListViewEditingSupport(g_tableViewer, columnName, columnCount, this));
							tc.setLabelProvider(new MdOwnerDrawLabelProvider(g_viewObject.getSessionId(), columnCount));
							if ("L".equals(columnType)) {
								fieldLength = 200;
							} else if (fieldLength > 0) {
								fieldLength = fieldLength * 10;
								if (fieldLength > 400) {
									fieldLength = 400;
								}
							}
							tc.getColumn().setMoveable(true);
						} else {
							tc.setLabelProvider(new MdOwnerDrawLabelProvider(g_viewObject.getSessionId(), columnCount));
							if ("L".equals(columnType)) {
								fieldLength = 200;
							} else if (fieldLength > 0) {
								fieldLength = fieldLength * 10;
								if (fieldLength > 400) {
									fieldLength = 400;
								}
							}
							tc.getColumn().setMoveable(true);
						}
					}
					tc.getColumn().setData("ci", columnCount);
					tc.getColumn().addListener(SWT.Selection, g_tableSortListener);
					tc.getColumn().setText(columnLabel);
					tc.getColumn().setWidth(fieldLength);
					tc.getColumn().setResizable(true);
					tc.getColumn().setMoveable(true);
				} catch (Exception e) {
				}
				columnCount++;
			}
		}
		g_tableViewer.getTable().setHeaderVisible(true);
	}

	/**
	 * 
	 * @param headerItems
	 * @param sortListener
	 */
	protected void updateTableColumns(Map<String, Item> headerItems, Listener sortListener) {
		// Disposes every column and rebuilds from the labelled headers. Column 0 is 250 wide, type
		// "L" 200, and others the larger of field and label length times 10, capped at 400. In the
		// old validity check view the MDOBJA column is made editable.
		int columnCount = 0;
		int fieldLength = 0;
		TableColumn[] columns = g_tableViewer.getTable().getColumns();
		for (int i = 0; i < columns.length; i++) {
			columns[i].dispose();
		}
		for(Item item: headerItems.values()) {
			String fieldLabel = item.getValue();
			if (fieldLabel != null && !fieldLabel.equals("")) {
				fieldLength = item.getLength();
				if (fieldLabel.length() > fieldLength) {
					fieldLength = fieldLabel.length();
				}
				String fieldType = item.getType();
				try {
					TableViewerColumn tc = new TableViewerColumn(g_tableViewer, SWT.BORDER, columnCount);
					tc.getViewer().setLabelProvider(g_tableViewer.getLabelProvider());
					if (columnCount == 0) {
						fieldLength = 250;
					} else {
						if ("L".equals(fieldType)) {
							fieldLength = 200;
						} else if (fieldLength > 0) {
							fieldLength = fieldLength * 10;
							if (fieldLength > 400) {
								fieldLength = 400;
							}
						}
						tc.getColumn().setMoveable(true);
					}
					if (g_currentViewId.equals("com.md.mdcms.views.MdRFPValidityCheckViewOld") && item.getId().equals("MDOBJA")) {
						tc.setEditingSupport(new ViewEditingSupport(false, g_tableViewer, item.getId(), columnCount, this));
					}
					tc.getColumn().setData("ci", columnCount);
					tc.getColumn().setData("fieldName", item.getId());
					tc.getColumn().addListener(SWT.Selection, sortListener);
					tc.getColumn().setText(fieldLabel);
					tc.getColumn().setWidth(fieldLength);
					tc.getColumn().setResizable(true);
					tc.getColumn().setMoveable(true);
				} catch (Exception e) {
				}
				columnCount++;
			}
		}
		g_tableViewer.getTable().setHeaderVisible(true);
		g_tableViewer.getTable().setLinesVisible(true);
	}

	/**
	 * Keeps existing columns and only replaces their text and clears their sort image. New columns
	 * are created past the existing count with the same width rules as updateTableColumns, and
	 * surplus columns are disposed. A blank header still takes a position while an existing column
	 * covers it.
	 */
	protected void updateTableColumnsNew2(Map<String, Item> headerItems, Listener sortListener) {
		int columnCount = 0;
		int fieldLength = 0;
		TableColumn[] columns = g_tableViewer.getTable().getColumns();
		for(Iterator<Item> iterator = headerItems.values().iterator(); iterator.hasNext(); ) {
			Item item = iterator.next();
			String fieldLabel = item.getValue();
			if ((fieldLabel != null && !fieldLabel.equals("")) || columns.length > columnCount) {
				if (columns.length <= columnCount) {
					fieldLength = item.getLength();
					if (fieldLabel.length() > fieldLength) {
						fieldLength = fieldLabel.length();
					}
					String fieldType = item.getType();
					try {
						TableViewerColumn tc = new TableViewerColumn(g_tableViewer, SWT.BORDER, columnCount);
						tc.getViewer().setLabelProvider(g_tableViewer.getLabelProvider());
						if (columnCount == 0) {
							fieldLength = 250;
						} else {
							if ("L".equals(fieldType)) {
								fieldLength = 200;
							} else if (fieldLength > 0) {
								fieldLength = fieldLength * 10;
								if (fieldLength > 400) {
									fieldLength = 400;
								}
							}
							tc.getColumn().setMoveable(true);
						}
						tc.getColumn().setData("ci", columnCount);
						tc.getColumn().setData("fieldName", item.getId());
						tc.getColumn().addListener(SWT.Selection, sortListener);
						tc.getColumn().setText(fieldLabel);
						tc.getColumn().setWidth(fieldLength);
						tc.getColumn().setResizable(true);
						tc.getColumn().setMoveable(true);
					} catch (Exception e) {
					}
				} else {
					columns[columnCount].setText(fieldLabel);
					columns[columnCount].setImage(null);
				}
				columnCount++;
			}
		}
		if ( columns.length > columnCount) {
			  for(int i=columnCount; i<columns.length; i++){
			   columns[i].dispose();
			  }			  
		}
		g_tableViewer.getTable().setHeaderVisible(true);
		g_tableViewer.getTable().setLinesVisible(true);
	}
	
	/**
	 * Rebuilds every tree column from scratch, except for IFS file objects, whose columns are left
	 * as they are.
	 */
	public void createTreeTableColumnsTooltip() {
		if (!(g_viewObject instanceof IFSFileObject)) {
			disposeTreeColumns();
			
			int parentColumnCount = createColumnsForParent();
			
			g_treeViewer.refresh();
			g_treeViewer.getTree().setHeaderVisible(true);
		}
	}
	
	/**
	 * @return
	 */
	private int createColumnsForParent() {
		// The first pass finds where favourite columns end. If the header at index 1 is a
		// favourite, the first non-favourite header after index 1 sets columnIndexAfterFavourites;
		// otherwise it stays 2. Example: NAME, FAV1, FAV2, DESC gives 3. The second pass creates
		// one column, with its own tooltip label provider, per favourite or labelled header, and
		// returns how many it created.
		int columnCount = 0;

		g_treeViewer.setTooltip(g_tooltip);
		TreeViewerColumn currentTreeViewerColumn = null;
		TreeColumn currentTreeColumn = null;
		
		
		boolean hasFavourites = false;
		int columnIndexAfterFavourites = 2;
		g_gridSet = new GridSet(g_sessionId, g_treeViewer, g_viewObject.getScreen(), g_viewObject.getGridId(), g_sortColumnName, g_ascendingSort);
		
		for (Item parentHeaderItem: g_viewObject.getHeaders().values()) {
			boolean favourite = parentHeaderItem.isFavourite();
			if (favourite && columnCount == 1)  {
				hasFavourites = true;
			} else if (hasFavourites && !favourite && columnCount > 1) {
				columnIndexAfterFavourites = columnCount; 
				break;
			}
			columnCount++;
		}
		
		columnCount = 0;
		for(Item item: g_viewObject.getHeaders().values()) {
			String label = item.getValue();
			String id = item.getId();
			boolean favourite = item.isFavourite();
			if (favourite || (label != null && !label.equals(""))) {
				try {
					currentTreeViewerColumn = new TreeViewerColumn(g_treeViewer, SWT.NONE, columnCount);
					currentTreeColumn = currentTreeViewerColumn.getColumn();
					MdTreeTooltipLabelProvider treeTooltipLabelProvider = (MdTreeTooltipLabelProvider) g_treeLabelProviderClass.newInstance(); 
					treeTooltipLabelProvider.setSessionId(g_sessionId);
					treeTooltipLabelProvider.setColumnIndex(columnCount);
					treeTooltipLabelProvider.setColumnIndexAfterFavourites(columnIndexAfterFavourites);
					treeTooltipLabelProvider.setOptionlistItemsMap(g_optionlistItemsMap);
					currentTreeViewerColumn.setLabelProvider(treeTooltipLabelProvider);
				} catch (Exception e) {
					MdLog.logError(LOG, e);
				}
				if (!item.isFavourite()) {
					currentTreeColumn.setText(label); 
				} else {
					currentTreeColumn.setText("");
				}				
				currentTreeColumn.setImage(null);
				currentTreeColumn.setData("fieldName", id);
				currentTreeColumn.setMoveable(false);					
				currentTreeColumn.setResizable(true);
				// SRCICO and favourite columns do not sort on click.
				if (!id.equals("SRCICO") && !favourite) { 
					currentTreeColumn.addListener(SWT.Selection, g_treeTableSortListener);
				}
				currentTreeViewerColumn.setEditingSupport(new MdTreeListViewEditingSupport(g_treeViewer, columnCount, id, this));
				if (COLUMNS_TO_RIGHT_ALIGN.contains(id)) {
					currentTreeColumn.setAlignment(SWT.RIGHT);
				}
				columnCount++;
			}
		}
		return columnCount;
	}

	/**
	 * Leaves the tree without any columns until the caller creates new ones.
	 */
	private void disposeTreeColumns() {
		TreeColumn[] columns = g_treeViewer.getTree().getColumns();
		for (TreeColumn column : columns) {
			column.dispose();
		}
	}
	
	/**
	 * When nothing stays expanded, or only the element just collapsed, columns beyond the count of
	 * favourite or labelled headers are disposed. Example: 5 such headers and 8 columns dispose
	 * columns 5 to 7.
	 */
	public void adjustTreeTableColumnsAfterCollapse() {
		int visibleHeaderSize = 0;
		for(Item item: g_viewObject.getHeaders().values()) {
			String label = item.getValue();
			boolean favourite = item.isFavourite();
			if((label != null && !label.equals("")) || favourite) {
				visibleHeaderSize++;
			}
		}
		int expandedElements = g_treeViewer.getExpandedElements().length;
		if(expandedElements == 0 || (expandedElements == 1 && g_treeViewer.justCollapsed())) {
			TreeColumn[] columns = g_treeViewer.getTree().getColumns();
			if (visibleHeaderSize < columns.length) {
				for(int i = visibleHeaderSize; i < columns.length; i++){
					columns[i].dispose();
				}
			}
		}
	}
	
	/**
	 * Variant that reuses existing tree columns. It resets their sort listener and editing support
	 * and updates the favourite boundary in their label providers. Surplus columns are then
	 * trimmed under the same collapse rule as adjustTreeTableColumnsAfterCollapse.
	 */
	public void createTreeTableColumnsTooltipOld() {
		int columnCount = 0;

		g_treeViewer.setTooltip(g_tooltip);
		TreeViewerColumn currentTreeViewerColumn = null;
		TreeColumn currentTreeColumn = null;

		TreeColumn[] columns = g_treeViewer.getTree().getColumns();
		
		boolean hasFavourites = false;
		int columnIndexAfterFavourites = 2;
		g_gridSet = new GridSet(g_sessionId, g_treeViewer, g_viewObject.getScreen(), g_viewObject.getGridId(), g_sortColumnName, g_ascendingSort);
		List<TreeViewerColumn> treeViewerColumns = new ArrayList<TreeViewerColumn>();
		for (TreeColumn column : columns) {
			Object data = column.getData("org.eclipse.jface.columnViewer");
			if (data instanceof TreeViewerColumn) {
				TreeViewerColumn tvc = (TreeViewerColumn) data;
				treeViewerColumns.add(tvc);
			}
		}
		for (Item item: g_viewObject.getHeaders().values()) {
			boolean favourite = item.isFavourite();
			if (favourite && columnCount == 1)  {
				hasFavourites = true;
			} else if (hasFavourites && !favourite && columnCount > 1) {
				columnIndexAfterFavourites = columnCount; 
				break;
			}
			columnCount++;
		}
		int visibleHeaderSize = 0;
		columnCount = 0;
		for(Item item: g_viewObject.getHeaders().values()) {
			String label = item.getValue();
			String id = item.getId();
			boolean favourite = item.isFavourite();
			if ((favourite || (label != null && !label.equals(""))) || columns.length > columnCount) {
				if((label != null && !label.equals("")) || favourite) {
					visibleHeaderSize++;
				}
				if (treeViewerColumns.size() <= columnCount) {
					try {
						currentTreeViewerColumn = new TreeViewerColumn(g_treeViewer, SWT.NONE, columnCount);
						currentTreeColumn = currentTreeViewerColumn.getColumn();
						MdTreeTooltipLabelProvider treeTooltipLabelProvider = (MdTreeTooltipLabelProvider) g_treeLabelProviderClass.newInstance(); 
						treeTooltipLabelProvider.setSessionId(g_sessionId);
						treeTooltipLabelProvider.setColumnIndex(columnCount);
						treeTooltipLabelProvider.setColumnIndexAfterFavourites(columnIndexAfterFavourites);
						treeTooltipLabelProvider.setOptionlistItemsMap(g_optionlistItemsMap);
						currentTreeViewerColumn.setLabelProvider(treeTooltipLabelProvider);
					} catch (Exception e) {
					}
				} else {
					try {
						currentTreeViewerColumn = treeViewerColumns.get(columnCount);
						currentTreeColumn = currentTreeViewerColumn.getColumn();
						columns[columnCount].removeListener(SWT.Selection, g_treeTableSortListener);
						currentTreeViewerColumn.setEditingSupport(null);
						MdTreeTooltipLabelProvider labelProvider = ((MdTreeTooltipLabelProvider) currentTreeViewerColumn.getViewer().getLabelProvider(columnCount));
						labelProvider.setColumnIndexAfterFavourites(columnIndexAfterFavourites);
					} catch (Exception e) {

					}
				}
			
				if (!item.isFavourite()) {
					currentTreeColumn.setText(label); 
				} else {
					currentTreeColumn.setText("");
				}				
				currentTreeColumn.setImage(null);
				currentTreeColumn.setData("fieldName", id);
				currentTreeColumn.setMoveable(false);					
				currentTreeColumn.setResizable(true);
				if (!id.equals("SRCICO") && !favourite) { 
					currentTreeColumn.addListener(SWT.Selection, g_treeTableSortListener);
				}
				currentTreeViewerColumn.setEditingSupport(new MdTreeListViewEditingSupport(g_treeViewer, columnCount, id, this));
				if (COLUMNS_TO_RIGHT_ALIGN.contains(id)) {
					currentTreeColumn.setAlignment(SWT.RIGHT);
				}
				
				columnCount++;
			}
		}
		int expandedElements = g_treeViewer.getExpandedElements().length;
		if((expandedElements == 0 || (expandedElements == 1 && g_treeViewer.justCollapsed())) && visibleHeaderSize < columns.length) {
			for(int i = visibleHeaderSize; i < columns.length; i++){
				columns[i].dispose();
			}
		}
		g_treeViewer.getTree().setHeaderVisible(true);
	}
	
	/**
	 * Tree columns for views without tooltips. Existing columns are reused by position, and a
	 * header gets a column when it is SRCICO, a favourite, labelled, or covered by an existing
	 * column. Width rules: SRCICO and favourites 25; MDRFP 75 in the send and object views; MDPROJ
	 * and MDOBJA 150 in the object view; ENTMSG 600, URL 50, MMTCNT 40. Other columns use length
	 * times 10, capped at 400, or 200 for type "L"; column 0 is at least 250.
	 */
	public void createTreeTableColumns() {
		int columnCount = 0;
		int length = 0;
		TreeViewerColumn currentTreeViewerColumn = null;
		TreeColumn currentTreeColumn = null;
		g_gridSet = new GridSet(g_sessionId, g_treeViewer, g_viewObject.getScreen(), g_viewObject.getGridId(), g_sortColumnName, g_ascendingSort);
		List<TreeViewerColumn> treeViewerColumns = new ArrayList<TreeViewerColumn>();
		TreeColumn[] columns = g_treeViewer.getTree().getColumns();
		for (TreeColumn column : columns) {
			
			Object data = column.getData("org.eclipse.jface.columnViewer");
			if (data instanceof TreeViewerColumn) {
				TreeViewerColumn tvc = (TreeViewerColumn) data;
				treeViewerColumns.add(tvc);
			}
		}
		for(Item item: g_viewObject.getHeaders().values()) {
			String label = item.getValue();
			String id = item.getId();
			boolean favourite = item.isFavourite();
			if ((id.equals("SRCICO") || favourite || (label != null && !label.equals(""))) || columns.length > columnCount) {
				length = item.getLength();
				if (label.length() > length) {
					length = label.length();
				}
				String type = item.getType();
				if (treeViewerColumns.size() <= columnCount) {
					try {
						currentTreeViewerColumn = new TreeViewerColumn(g_treeViewer, SWT.NONE, columnCount);
						// The deployment log view uses a styled cell label provider; all other
						// views share g_treeLabelProvider.
						if (this instanceof MdRFPDeploymentLogView) {
							MdStyledCellLabelProvider mdStyledLabelProvider = new MdStyledCellLabelProvider(g_treeViewer);
							currentTreeViewerColumn.getViewer().setLabelProvider((IBaseLabelProvider) mdStyledLabelProvider);
						} else {
							currentTreeViewerColumn.getViewer().setLabelProvider(g_treeLabelProvider);
						}
						currentTreeColumn = currentTreeViewerColumn.getColumn();
						if (!id.equals("SRCICO") && !favourite) {
							currentTreeColumn.addListener(SWT.Selection, g_treeTableSortListener);
						}
					} catch (Exception e) {
						MdLog.logError(LOG, e);
					}
				} else {
					try {
						currentTreeViewerColumn = treeViewerColumns.get(columnCount);
						currentTreeColumn = currentTreeViewerColumn.getColumn();
						// A reused column loses any table sort listener, then gains or loses the
						// tree sort listener by id: SRCICO and favourites do not sort.
						columns[columnCount].removeListener(SWT.Selection, g_tableSortListener);
						if (id.equals("SRCICO")) {
							columns[columnCount].removeListener(SWT.Selection, g_treeTableSortListener);
						} else if (item.isFavourite()) {
							columns[columnCount].removeListener(SWT.Selection, g_treeTableSortListener);
						} else {
							columns[columnCount].addListener(SWT.Selection, g_treeTableSortListener);
						}
					} catch (Exception e) {

					}
				}
				currentTreeColumn.setText(label);
				currentTreeColumn.setImage(null);
				currentTreeColumn.setData("fieldName", id);
				currentTreeColumn.setMoveable(false);
				currentTreeColumn.setResizable(true);
				if (id.equals("SRCICO")) {
					length = 25;
					currentTreeViewerColumn.setEditingSupport(new MdTreeListViewEditingSupport(g_treeViewer, columnCount, id, this));
				} else if (g_currentViewId.equals("com.md.mdcms.views.MdIFSView") && id.equals("VIEWICO")) {
					currentTreeViewerColumn.setEditingSupport(new MdTreeListViewEditingSupport(g_treeViewer, columnCount, id, this));
				} else if (favourite) {
					length = 25;
					currentTreeViewerColumn.setEditingSupport(new MdTreeListViewEditingSupport(g_treeViewer, columnCount, id, this));
				} else if ((g_currentViewId.equals("com.md.mdcms.views.MdRFPSendView") || 
						g_currentViewId.equals("com.md.mdcms.views.MdObjectView")) 
						&& id.equals("MDRFP")) {
					length = 75;
					currentTreeViewerColumn.setEditingSupport(new MdTreeListViewEditingSupport(g_treeViewer, columnCount, id, this));
				} else if (g_currentViewId.equals("com.md.mdcms.views.MdObjectView") && id.equals("MDPROJ")) {
					length = 150;
					currentTreeViewerColumn.setEditingSupport(new MdTreeListViewEditingSupport(g_treeViewer, columnCount, id, this));
				} else if (g_currentViewId.equals("com.md.mdcms.views.MdObjectView") && id.equals("MDOBJA")) {
					length = 150;
					currentTreeViewerColumn.setEditingSupport(new MdTreeListViewEditingSupport(g_treeViewer, columnCount, id, this));
				} else if (id.equals("ENTMSG")) {
					length = 600;
					currentTreeViewerColumn.setEditingSupport(new MdTreeListViewEditingSupport(g_treeViewer, columnCount, id, this));
				} else if (id.equals("ENTLNK")) {
					currentTreeViewerColumn.setEditingSupport(new MdTreeListViewEditingSupport(g_treeViewer, columnCount, id, this));
				} else if (id.equals("URL")) { 	
					currentTreeViewerColumn.setEditingSupport(new MdTreeListViewEditingSupport(g_treeViewer, columnCount, id, this));
					length = 50;
				} else if (id.equals("MMTCNT")) { 	
					currentTreeViewerColumn.setEditingSupport(new MdTreeListViewEditingSupport(g_treeViewer, columnCount, id, this));
					length = 40;
				} else if (id.equals("MMSTS") || id.equals("MDTSKS")) {
					currentTreeViewerColumn.setEditingSupport(new MdTreeListViewEditingSupport(g_treeViewer, columnCount, id, this));
				} else {
					if ("L".equals(type)) {
						length = 200;
					} else if (length > 0) {
						length = length * 10;
						if (length > 400) {
							length = 400;
						}
					}
				}
				// Column 0 is raised to at least 250 and gets a control listener.
				if (columnCount == 0) {
					if (length < 250) {
						length = 250;
					}
					currentTreeColumn.addControlListener(new MdViewClosure22(this));
				}
				if (COLUMNS_TO_RIGHT_ALIGN.contains(id)) {
					currentTreeColumn.setAlignment(SWT.RIGHT);
				}
				columnCount++;
			}
		}
		if ( columnCount < columns.length) {
			  for(int i= columnCount; i<columns.length; i++){
			   columns[i].dispose();
			  }			  
		}
		g_treeViewer.getTree().setHeaderVisible(true);
	}
	
	/**
	 * Tree counterpart of updateTableColumnsNew2, working on the viewer and label provider passed
	 * in. Existing columns only get new text, and new ones are created past them. SRCICO columns
	 * are 25 wide and neither movable nor resizable, column 0 is 250 and not movable, and the rest
	 * follow the length rule. Surplus columns are not disposed here.
	 */
	protected void updateTreeTableColumnsNew2(Map<String, Item> headerItems, TreeViewer treeViewer, IMdTreeLabelProvider labelProvider, Listener sortListener) {
		int columnCount = 0;
		int fieldLength = 0;

		TreeColumn[] columns = treeViewer.getTree().getColumns();
		for (Item item: headerItems.values()) {
			String fieldLabel = item.getValue();
			String fieldId = item.getId();
			if ((fieldLabel != null && !fieldLabel.equals("")) || columns.length > columnCount) {
				if (columns.length <= columnCount) {
					fieldLength = item.getLength();
					if (fieldLabel.length() > fieldLength) {
						fieldLength = fieldLabel.length();
					}
					String fieldType = item.getType();
					try {
						TreeViewerColumn tc = new TreeViewerColumn(treeViewer, SWT.NONE, columnCount);
						tc.getViewer().setLabelProvider(labelProvider);
						if (fieldId.equals("SRCICO")) {
							fieldLength = 25;
							tc.getColumn().setMoveable(false);
							tc.getColumn().setResizable(false);
							tc.setEditingSupport(new MdTreeListViewEditingSupport(treeViewer, columnCount, this));
						} else if (columnCount == 0) {
							fieldLength = 250;
							tc.getColumn().setMoveable(false);
							tc.getColumn().setResizable(true);
						} else {
							if ("L".equals(fieldType)) {
								fieldLength = 200;
							} else if (fieldLength > 0) {
								fieldLength = fieldLength * 10;
								if (fieldLength > 400) {
									fieldLength = 400;
								}
							}
							tc.getColumn().setMoveable(true);
							tc.getColumn().setResizable(true);
						}
						tc.getColumn().setData("fieldName", fieldId);
						tc.getColumn().addListener(SWT.Selection, sortListener);
						tc.getColumn().setText(fieldLabel);
						tc.getColumn().setWidth(fieldLength);
					} catch (Exception e) {
					}
				} else {
					columns[columnCount].setText(fieldLabel);
					columns[columnCount].setImage(null);
				}
				columnCount++;
			}
		}
		treeViewer.getTree().setHeaderVisible(true);
		treeViewer.getTree().setLinesVisible(true);
	}

	/**
	 * Labels the detail table: column 0 becomes "<caption> Property" and editable rows get a
	 * background colour in column 1. With messages, column 2 is titled "Exception", and the field
	 * positions of the first message are marked red in column 1 and selected. Rows that fail to
	 * colour are logged and skipped.
	 */
	protected void updateDetailTableColumns(List<MdMessage> messages,
			String caption, Vector<Integer> editablePositions) {
		TableColumn[] columns = g_tableViewer.getTable().getColumns();
		columns[0].setText(caption + " " + PROPERTY);
		columns[0].pack();
		if (editablePositions != null && !editablePositions.isEmpty()) {
			for (Integer integer : editablePositions) {
				try {
					g_tableViewer.getTable().getItem(integer).setBackground(1, SWTResourceManager.getColor(22));					
				} catch (Exception e) {
					MdLog.logError("updateDetailTableColums -> editablePositions", e);
				}
			}
		}
		
		if (messages != null) {
			columns[2].setText(EXCEPTION);
			columns[2].pack();
			MdMessage mdm = messages.get(0);
			// Field positions are 1-based, so position 3 marks and selects table row 2.
			Integer[] sel = mdm.getFieldPositions().toArray(new Integer[mdm.getFieldPositions().size()]);
			int[] selint = new int[sel.length];
			for (int i = 0; i < sel.length; i++) {
				selint[i] = sel[i] - 1;
				g_tableViewer.getTable().getItem(selint[i]).setBackground(1, SWTResourceManager.getColor(SWT.COLOR_RED));
				g_tableViewer.getTable().getItem(selint[i]).setBackground(2, SWTResourceManager.getColor(29));
			}
			g_tableViewer.getTable().setSelection(selint);
		} else {
			columns[2].setText("");
			columns[2].pack();
		}
	}
	
	/**
	 * Hook run by doResortTable after sorting; empty in the base view.
	 */
	public void changed() {
		
	}

	/**
	 * Copies each check button's state into its field as "true" or "false"; buttons without
	 * fieldName data are ignored.
	 */
	protected void fillViewObjectFields() {
		for(Object widget: g_uiObjects.values()) {
			if (widget instanceof Button) {
				Button btn = (Button) widget;
				String fieldName = (String) btn.getData("fieldName");
				if (fieldName != null) {
					g_viewObject.setFieldValue(fieldName, String.valueOf(btn.getSelection()));
				}
			}
		}
	}

	/**
	 * Reverse of fillViewObjectFields for buttons, and also fills Text widgets. Boolean.valueOf
	 * treats anything other than "true", ignoring case, as false.
	 */
	protected void updateViewWidgetSingleFields() {
		String fieldName = null;
		String fieldValue = null;
		for(Object widget: g_uiObjects.values()) {
			if (widget instanceof Button) {
				Button btn = (Button) widget;
				fieldName = (String) btn.getData("fieldName");
				fieldValue = g_viewObject.getFieldValue(fieldName);
				btn.setSelection(Boolean.valueOf(fieldValue));
			} else if (widget instanceof Text) {
				Text text = (Text) widget;
				fieldName = (String) text.getData("fieldName");
				fieldValue = g_viewObject.getFieldValue(fieldName);
				text.setText(fieldValue);
			}
		}
	}

	/**
	 * Creates the toolkit on first use and again when it has no colours left; dispose(String,
	 * String[]) disposes it.
	 */
	protected FormToolkit getFormToolkit(Display display) {
		if (g_formToolkit == null || g_formToolkit.getColors() == null) {
			g_formToolkit = new FormToolkit(display);
		}
		return g_formToolkit;
	}
	
	/**
	 * Opens each selected model's source through FileSourceController's job. User errors show a
	 * warning and others an error dialog, and the COMMIT field is removed from the object whatever
	 * the outcome.
	 */
	protected void openCmtSourceAction() {
		for (Object obj : g_selectedObjectsInView) {
			if (obj instanceof IModel) {
				IModel currentObject = (IModel) obj;
				try {
					FileSourceController fsc = new FileSourceController(); 
					fsc.processSourceWithJob(g_parent, currentObject, false, true, false, g_tableViewer, g_currentViewId);
				} catch (Exception e) {
					if (e instanceof UserException) {
						MessageDialog.openWarning(g_parent.getShell(), e.getLocalizedMessage(), e.getMessage());
					} else {
						MessageDialog.openError(g_parent.getShell(), "Unknown problem opening editor", e.getCause() + " / " + e.getMessage());
					}
					MdLog.logError(LOG, "editObject", e);
				} finally {
					currentObject.removeField("COMMIT");
				}
			}
		}
	}

	protected void sourceAction(boolean archived, boolean forEdit) {
		sourceAction(null, archived, forEdit);
	}
	
	/**
	 * A given object replaces the selection. Each selected model is copied into a new instance of
	 * its own class, which needs an accessible no-argument constructor, and the ARCHIVED flag is
	 * set on that copy. History objects (IHObject, ObjectHistory) are always archived and opened
	 * read-only, and archived objects are never opened for edit. The finally block removes the
	 * temporary fields from the selected object.
	 */
	protected void sourceAction(Object objectToUse, boolean archived, boolean forEdit) {
		if (objectToUse != null) {
			g_selectedObjectsInView = Arrays.asList(new Object[]{objectToUse}); 
		}
		if (g_selectedObjectsInView != null && !g_selectedObjectsInView.isEmpty()) {
			for (Object obj : g_selectedObjectsInView) {
				if (obj != null && obj instanceof IModel) {
					IModel currentObject = null;
					IModel workObject = null;
					currentObject = (IModel) obj;
					try {
						workObject = currentObject.getClass().newInstance();
						workObject.setModel(currentObject);
						MdLog.logDebug(LOG, "OPEN OBJECT: workObject created");
						if (currentObject instanceof IHObject || currentObject instanceof ObjectHistory) {        		
							workObject.putField(new Field("ARCHIVED", "true"));
							forEdit = false;
						} else {
							workObject.putField(new Field("ARCHIVED", String.valueOf(archived)));
							if (archived) {
								forEdit = false;
							}
						}
						FileSourceController fsc = new FileSourceController();
						MdLog.logDebug(LOG, "OPEN OBJECT: " + workObject.toString() + " / archived: " + archived + " / forEdit: " + forEdit);
						fsc.processSourceWithJob(g_parent, workObject, archived, false, forEdit, g_tableViewer, g_currentViewId);
					} catch (Exception e) {
						if (e instanceof UserException) {
							MessageDialog.openWarning(g_parent.getShell(), e.getLocalizedMessage(), e.getMessage());
						} else {
							MessageDialog.openError(g_parent.getShell(), "Unknown problem opening editor", e.getCause() + " / " + e.getMessage());
						}
						MdLog.logError(LOG, "EDIT/VIEW Object",	e);
					} finally {
						currentObject.removeFields("ARCHIVED", "SNDMSG", "RSE", "READONLY");
					}
				}
			}
		}
	}

	/**
	 * Unlike sourceAction, this puts the ARCHIVED flag on the selected object itself and removes
	 * it again in finally, together with SNDMSG and RSE.
	 */
	protected void editSourceAction(String editorId, boolean archived) {
		for (Object obj : g_selectedObjectsInView) {
			if (obj instanceof IModel) {
				IModel currentObject = (IModel) obj;
				currentObject.putField(new Field("ARCHIVED", String.valueOf(archived)));
				try {
					FileSourceController ec = new FileSourceController();
					ec.viewEditSource(g_parent, currentObject, editorId, false, new NullProgressMonitor());
				} catch (Exception e) {
					if (e instanceof UserException) {
						MessageDialog.openWarning(g_parent.getShell(), e.getLocalizedMessage(), e.getMessage());
					} else {
						MessageDialog.openError(g_parent.getShell(), "Unknown problem opening editor", e.getCause() + " / " + e.getMessage());
					}
					MdLog.logError(LOG, "editObject", e);
				} finally {
					currentObject.removeField("ARCHIVED");
					currentObject.removeField("SNDMSG");
					currentObject.removeField("RSE");
				}
			}
		}
	}

	/**
	 * Asks for confirmation before saving the file and releasing its lock. A selection must exist,
	 * because its text appears in both dialogs.
	 */
	protected void saveReleaseLock() {
		IModel currentSelection = getSelectedObjectInView();
		if(MessageDialog.openQuestion(g_parent.getShell(), 
				"Save file and release lock", "Do you really want to save the file and release the lock on object " + currentSelection.toString())) {		
			MdUtil.saveAndReleaseLock(currentSelection);
			MessageDialog.openInformation(g_parent.getShell(), "Save file and Release lock", "The file was saved and the lock on object " + currentSelection.toString() + " has been released.");
		}
	}

	/**
	 * Same confirmation flow as saveReleaseLock, but only releases the lock without saving.
	 */
	protected void releaseLock() {
		IModel currentSelection = getSelectedObjectInView();
		if(MessageDialog.openQuestion(g_parent.getShell(), 
				"Release lock without saving the file", "Do you really want to release without saving the lock on object " + currentSelection.toString())) {		
			MdUtil.releaseLock(currentSelection);
			MessageDialog.openInformation(g_parent.getShell(), "Release lock", "The lock on object " + currentSelection.toString() + " has been released.");
		}
	}
	
	public TableViewer getTableViewer() {
		return g_tableViewer;
	}

	/**
	 * These defaults only log at debug level.
	 */
	public void setFocus() {		
		MdLog.logDebug(LOG,  this.getClass().getName() + "==> method not implemented");
	}
	
	public void save(boolean close) {
		MdLog.logDebug(LOG,  this.getClass().getName() + "==> method not implemented");
	}
	
	public void save() {
		MdLog.logDebug(LOG,  this.getClass().getName() + "==> method not implemented");
	}
	
	public void cancel() {
		MdLog.logDebug(LOG,  this.getClass().getName() + "==> method not implemented");
	}
	
	/**
	 * Created on first request, so callers never receive null.
	 */
	public Vector<Integer> getEditablePositions() {
		if (g_editablePositions == null) {
			g_editablePositions = new Vector<Integer>();
		}
		return g_editablePositions;
	}

	public void setEditablePositions(Vector<Integer> editablePositions) {
		g_editablePositions = editablePositions;
	}
	
	public IModel getViewObject() {
		return g_viewObject;
	}

	public void refresh() {
		MdLog.logDebug(LOG, this.getClass().getName() + "==> method not implemented");
	}
	
	public void refreshSpecial(TreeItem selectedTreeItem, IModel objectToRefresh) {
		MdLog.logDebug(LOG, this.getClass().getName() + "==> method not implemented");
	}

	public void refreshSpecial(TreeItem[] selectedTreeItems, List<IModel> objectsToRefresh) {
		MdLog.logDebug(LOG,  this.getClass().getName() + "==> method not implemented");
	}

	/**
	 * Links each row back to the list model as its trigger object; nothing happens without a view
	 * object or list.
	 */
	protected void populateListObjectsWithParentFields() {
		if (g_viewObject != null && g_viewObject.getList() != null) {
			for (IModel model : g_viewObject.getList()) {
				model.setTriggerObject(g_viewObject);
			}	
		}
	}
	
	/**
	 * g_ascendingSort holds the opposite of the last applied direction, because doTableSort flips
	 * it after sorting. Flipping it here first reapplies the same direction, and doTableSort flips
	 * it back. Example: after an ascending sort the flag is false; here it becomes true, the rows
	 * sort ascending again, and the flag ends false.
	 */
	protected void resortTable() {
		if ((g_sortColumnName != null) && (!g_sortColumnName.equals(""))) {
			g_ascendingSort = !g_ascendingSort; 
			Comparator<IModel> toc = prepareTableComparator();
			doTableSort(toc);
		}
	}
	
	/**
	 * Builds the comparator for table rows. Values normally come from the sort column. In the
	 * cross-reference view, SRCCR and SRCCH columns compare date plus zero-padded time, and in the
	 * message view DATETIME compares internal date followed by time. Text uses the default-locale
	 * collator, but when both values parse as numbers the numeric order wins, so "9" sorts before
	 * "10". The result is negated for descending order.
	 */
	private Comparator<IModel> prepareTableComparator() {
		Comparator<IModel> toc = new Comparator<IModel>() {
			Collator collator = Collator.getInstance(Locale.getDefault());
			DecimalFormat decimalFormat6 = new DecimalFormat("000000");
			String time;
			String date;
			public int compare(IModel o1, IModel o2) {
				boolean valDetermined = false;
				String val1 = null;
				String val2 = null;

				if ((g_sortColumnName != null) && (!g_sortColumnName.equals(""))) {
					if (g_currentViewId.equals("com.md.mdcms.views.MdXrefSourceView")) {
						if (g_sortColumnName.startsWith("SRCC")) {
							if (g_sortColumnName.startsWith("SRCCR")) {
								time = o1.getFieldValue("SRCCRT");
								// Padding makes times comparable as text: 93000 becomes 093000,
								// which sorts before 120000.
								val1 =  o1.getFieldValue("SRCCRD") + decimalFormat6.format(Double.parseDouble(time));
								time = o2.getFieldValue("SRCCRT");
								val2 =  o2.getFieldValue("SRCCRD") + decimalFormat6.format(Double.parseDouble(time));
								valDetermined = true;
							} else if (g_sortColumnName.startsWith("SRCCH")) {
								time = o1.getFieldValue("SRCCHT");
								val1 =  o1.getFieldValue("SRCCHD") + decimalFormat6.format(Double.parseDouble(time));
								time = o2.getFieldValue("SRCCHT");
								val2 =  o2.getFieldValue("SRCCHD") + decimalFormat6.format(Double.parseDouble(time));
								valDetermined = true;
							}
						}
					} else if (g_currentViewId.equals("com.md.mdcms.views.MdMessageView")) {
						if (g_sortColumnName.equals("DATETIME")) {
							time = o1.getFieldValue("TIMEINTERN");
							date = o1.getFieldValue("DATEINTERN");					
							val1 = date + time;
							time = o2.getFieldValue("TIMEINTERN");
							date = o2.getFieldValue("DATEINTERN");
							val2 = date + time;
							valDetermined = true;
						}
					}

					if (!valDetermined) {
						val1 = o1.getFieldValue(g_sortColumnName);
						val2 = o2.getFieldValue(g_sortColumnName);
					}
				}

				int coll = 0;
				// Date and time columns compare as text only; for "T" both values are first padded
				// to six digits.
				if (!valDetermined && g_sortColumnType != null && (g_sortColumnType.equals("D") || g_sortColumnType.equals("T"))) {
					if (g_sortColumnType.equals("T")) {
						// pad times to six digits so they compare correctly as text
						val1 = decimalFormat6.format(Double.parseDouble(val1));
						val2 = decimalFormat6.format(Double.parseDouble(val2));
					}
					coll = collator.compare(val1, val2);
				} else {
					coll = collator.compare(val1, val2);		
					try {
						double n1 = Double.parseDouble(val1);
						double n2 = Double.parseDouble(val2);
						if (n1 == n2) {
							coll = 0;
						} else if (n1 > n2) {
							coll = 1;
						} else {
							coll = -1;
						}
					} catch (Exception e) {
					}
				}
				if (coll != 0) {
					if (!g_ascendingSort) {
						coll *= -1;
					} 
				}
				return coll;
			}
		};
		return toc;
	}	
	
	/**
	 * Sorts the viewer's input list in place, clears the table items and sets the input again so
	 * rows are rebuilt in the new order. The sort icon goes on the column whose fieldName data
	 * matches and shows the direction just used; other columns lose their icon. The direction flag
	 * is flipped at the end, so the next call sorts the other way.
	 */
	private void doTableSort(Comparator<IModel> toc) {
		List<IModel> tos = (List<IModel>) g_tableViewer.getInput();
		if (tos != null && !tos.isEmpty()) {
			Collections.sort(tos, toc);

			g_tableViewer.getTable().clearAll();

			g_tableViewer.setInput(tos);
			TableColumn[] columns = g_tableViewer.getTable().getColumns();
			String columnId = null;
			for (int i = 0; i < columns.length; i++) { 
				columnId = (String) columns[i].getData("fieldName");
				if (g_sortColumnName.equals(columnId)) {
					if (g_ascendingSort) {
						columns[i].setImage(ascImage);
					} else {
						columns[i].setImage(descImage); 
					}
				} else {
					columns[i].setImage(null);
				}
			}
			g_ascendingSort = !g_ascendingSort;
			g_tableViewer.refresh();
		}
	}

	/**
	 * Tree sorting does not flip the direction flag; it sorts in the direction the flag currently
	 * holds.
	 */
	protected void resortTreeTable() {
		if ((g_sortColumnName != null) && (!g_sortColumnName.equals(""))) {
			Comparator<ITreeObject> toc = prepareTreeComparator();
			doTreeSort(toc);
		}
	}
	
	/**
	 * Tree rows compare with the collator on the sort column, and numeric order wins when both
	 * values parse as numbers; there is no date or time handling.
	 */
	private Comparator<ITreeObject> prepareTreeComparator() {
		Comparator<ITreeObject> toc = new Comparator<ITreeObject>() {
			Collator collator = Collator.getInstance(Locale.getDefault());
			String fieldType = null;
			public int compare(ITreeObject o1, ITreeObject o2) {
				String val1 = null;
				String val2 = null;

				val1 = o1.getFieldValue(g_sortColumnName);
				val2 = o2.getFieldValue(g_sortColumnName);

				int coll = collator.compare(val1, val2);
				try {
					double n1 = Double.parseDouble(val1);
					double n2 = Double.parseDouble(val2);
					if (n1 == n2) {
						coll = 0;
					} else if (n1 > n2) {
						coll = 1;
					} else {
						coll = -1;
					}
				} catch (Exception e) {

				}
				if (coll != 0) {
					if (!g_ascendingSort) {
						coll *= -1;
					}
				}
				return coll;
			}
		};
		return toc;
	}
	
	/**
	 * Arrays.asList is backed by the children array, so sorting the list sorts that array. The
	 * root is then cleared and refilled in the new order. Icon errors are logged and do not stop
	 * the refresh.
	 */
	private void doTreeSort(Comparator<ITreeObject> toc) {
		ITreeObject[] treeObjects = g_invisibleRoot.getChildren();
		List<ITreeObject> tos = Arrays.asList(treeObjects);
		Collections.sort(tos, toc);
		g_invisibleRoot.clearChildren();
		for (ITreeObject iTreeObject : tos) {
			g_invisibleRoot.add(iTreeObject);
		}
		try {
			TreeColumn[] columns = g_treeViewer.getTree().getColumns();
			String columnId = null;
			for (int i = 0; i < columns.length; i++) {
				columnId = (String) columns[i].getData("fieldName");
				if (g_sortColumnName.equals(columnId)) {
					if (g_ascendingSort) {
						columns[i].setImage(ascImage);
					} else {
						columns[i].setImage(descImage); 
					}
				} else {
					columns[i].setImage(null);
				}
			}
		} catch (Exception e) {
			MdLog.logError(LOG, e);
		}
		g_treeViewer.refresh();
	}

	/**
	 * Asks the controller to refresh this view's id for its session and secondary id.
	 */
	public void refreshCurrentListView() {
		refreshView(g_currentViewId);
	}

	/**
	 * Runs the refresh while a busy cursor is shown on the default display.
	 */
	public void refreshListView() {
		BusyIndicator.showWhile(Display.getDefault(), new MdViewClosure25(this));
	}

	protected String getFilterFieldText(String fieldName) {
		for (Object widgetObject : g_uiFilterObjects) {
			if (widgetObject instanceof Text) {
				Text text = (Text) widgetObject;
				return text.getText();
			}
		}
		return "";
	}

	public Combo getFilterCombo() {
		return null;
	}

	public Composite getFilterButtonComposite() {
		return null;
	}
	
	protected void refreshView(String viewId) {
		ViewController.refreshView(viewId, g_sessionId, g_secondaryId);
	}
	
	/**
	 * Logs the current call stack at debug level, disposes the part and its form toolkit, then
	 * closes dependent editors of every session.
	 */
	public void dispose(String parentViewId, String[] ids) {
		StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
		for (StackTraceElement stackTraceElement : stackTraceElements) {
			MdLog.logDebug(LOG, stackTraceElement.toString());
		}
		super.dispose();
		if (g_formToolkit != null) {
			g_formToolkit.dispose();
		}
		dispose(parentViewId, null, ids);
	}
	
	/**
	 * Closes the find dialog, then every open editor that matches on three counts. Its input model
	 * names parentViewId as its list view, and its session matches (a null sessionId matches any).
	 * Its editor id equals one of ids, or that id with "Old" appended. closeEditors is called with
	 * save set to true, so dirty editors can be saved first. Failures are logged, not thrown; ids
	 * must be non-null when a matching editor exists.
	 */
	public void dispose(String parentViewId, Integer sessionId, String[] ids) {
		IWorkbenchPage wbp = null;
		MdLog.logDebug(LOG, "dispose: " + parentViewId + " / sessionId: " + sessionId); 
		if (g_FindObjectDialog != null) {
			g_FindObjectDialog.close();
			g_FindObjectDialog = null;
		}
		try {
			wbp = ViewController.getPage();
			if (wbp != null) {
				try {
					IEditorReference[] editorReferences = wbp.getEditorReferences();
					if (editorReferences.length > 0) {
						Object editorInputObject;
						Integer eisid;
						for (int i = 0; i < editorReferences.length; i++) {
							editorInputObject = editorReferences[i].getEditorInput();
							if (editorInputObject instanceof IModel) {
								IModel model = (IModel) editorInputObject;
								eisid = model.getSessionId();
								if (model.getListViewId().equals(parentViewId) && (sessionId == null || (sessionId != null && sessionId.equals(eisid)))) {
									for (int j = 0; j < ids.length; j++) {
										if (editorReferences[i].getId().equals(ids[j])) {
											PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().closeEditors(new IEditorReference[]{editorReferences[i]}, true);
										} else if (editorReferences[i].getId().equals(ids[j] + "Old")) {
											PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().closeEditors(new IEditorReference[]{editorReferences[i]}, true);
										}
									}
								}
							}
						}	
					}		
				} catch (Exception e) {
					MdLog.logError("Error disposing editors", e);
				}
			}
		} catch (Exception e) {
			MdLog.logError("Error disposing editors, getting wbp", e);
		}
	}

	/**
	 * Both refresh defaults only log at info level.
	 */
	public void refresh(List<Object> filterObjects) {
		MdLog.logInfo("this: " + this + " refresh not implemented");
	}
	
	public void refresh(boolean refreshHeaders) {
		MdLog.logInfo("this: " + this + " refresh not implemented");
	}
	
	
	/**
	 * Tags the selection with its request type and opens the command list for it in a job; errors
	 * become a severity 30 message.
	 */
	protected void openRFPCommandView() {
		try {
			ITreeObject selectedObject = (ITreeObject) getSelectedObjectInView();
			if (selectedObject != null) {
				attachReqtyp(selectedObject);
				prepareAndOpenTableView(RFPCommand.class, "com.md.mdcms.views.MdRFPCommandView", "openRFPCommandView", selectedObject);
			} 
		} catch (Exception e) {
			new MdMessage(g_sessionId, Integer.valueOf(30), "openRFPCommandView", e, true);
		}
	}
	
	/**
	 * REQTYP is "H" for history objects, "A" for RFP and object rows, and "S" for send rows; any
	 * other type gets no field.
	 */
	private void attachReqtyp(ITreeObject selectedObject) {
		String reqtyp = null;
		if (selectedObject instanceof IH || selectedObject instanceof IHObject) {
			reqtyp = "H";
		} else if (selectedObject instanceof RFP || selectedObject instanceof MdObject) {
			reqtyp = "A";
		} else if (selectedObject instanceof RFPSend || selectedObject instanceof RFPSendObject) {
			reqtyp = "S";
		}
		if (reqtyp != null) {
			selectedObject.putField(new Field("REQTYP", reqtyp));
		}
	}

	/**
	 * Script counterpart of openRFPCommandView, with the same request-type tagging and error
	 * reporting.
	 */
	protected void openRFPScriptView() {
		try {
			ITreeObject selectedObject = (ITreeObject) getSelectedObjectInView();
			if (selectedObject != null) {
				attachReqtyp(selectedObject);
				prepareAndOpenTableView(RFPScript.class, "com.md.mdcms.views.MdRFPScriptView", "openRFPScriptView", selectedObject);
			}
		} catch (Exception e) {
			new MdMessage(g_sessionId, Integer.valueOf(30), "openRFPScriptView", e, true);
		}
	}
	
	/**
	 * Object script counterpart of openRFPCommandView.
	 */
	protected void openObjectScriptView() {
		try {
			ITreeObject selectedObject = (ITreeObject) getSelectedObjectInView();
			if (selectedObject != null) {
				attachReqtyp(selectedObject);
				prepareAndOpenTableView(ObjectScript.class, "com.md.mdcms.views.MdObjectScriptView", "openObjectScriptView", selectedObject);
			}
		} catch (Exception e) {
			new MdMessage(g_sessionId, Integer.valueOf(30), "openObjectScriptView", e, true);
		}
	}

	/**
	 * Opens a view in a background job without a specific action.
	 */
	public void openVirtualView(String viewId, Class<?> className, IModel workObject, String secondaryIdToUse) {
		openVirtualView(viewId, className, workObject, secondaryIdToUse, null);
	}

	/**
	 * The job carries the work object, action, model class, view id and secondary id;
	 * setUser(true) makes it a user job with progress feedback.
	 */
	public void openVirtualView(String viewId, Class<?> className, IModel workObject, String secondaryIdToUse, String action) {
		Job listJob = new MdViewClosure26(this, "Opening view - load in progress...", workObject, action, className,
				viewId, secondaryIdToUse);
		listJob.setUser(true); 
		listJob.schedule();	
	}
	
	/**
	 * All three table-view openers delegate here, with null for the function or action they do not
	 * supply.
	 */
	protected void prepareAndOpenTableView(Class<?> objectClass, String listViewId, final String actionName, final IModel selectedObject) {
		prepareAndOpenTableViewWithFunctionAction(objectClass, listViewId, actionName, selectedObject, null, null);
	}

	protected void prepareAndOpenTableViewWithFunction(Class<?> objectClass, String listViewId, final String actionName, final IModel selectedObject, final String functionToUse) {
		prepareAndOpenTableViewWithFunctionAction(objectClass, listViewId, actionName, selectedObject, functionToUse, null);
	}

	protected void prepareAndOpenTableViewWithAction(Class<?> objectClass, String listViewId, final String actionName, final IModel selectedObject, final String actionToUse) {
		prepareAndOpenTableViewWithFunctionAction(objectClass, listViewId, actionName, selectedObject, null, actionToUse);
	}
	
	/**
	 * Runs the list load and view opening in a user job named after the view's display name.
	 */
	protected void prepareAndOpenTableViewWithFunctionAction(Class<?> objectClass, String listViewId, final String actionName, final IModel selectedObject, 
			final String functionToUse, final String actionToUse) {
		final String listViewName = MdUtil.getViewName(listViewId);
		Job listJob = new MdViewClosure27(this, "Opening " + listViewName + " - load in progress...", objectClass,
				selectedObject, functionToUse, actionToUse, listViewId, listViewName, actionName);
		listJob.setUser(true); 
		listJob.schedule();	
	}
	
	
	/**
	 * Looks up an option's label in the list stored for the view object's list function, and
	 * returns "" when no item has that id. fetchOptionLists must have stored a list for that
	 * function first.
	 */
	protected String getActionLabel(String action) {
		List<Item> optionItems = g_optionlistItemsMap.get(g_viewObject.getLIST_FUNCTION());
		for (Item item : optionItems) {
			if (item.getId().equals(action)) {
				return item.getValue();
			}
		}
		return "";
	}

	/**
	 * Does nothing when there is no button map or no button of that name.
	 */
	protected void setButtonEnabled(String buttonName, boolean enabled) {
		if (g_requestCodeButtonMap != null) {
			Button button = g_requestCodeButtonMap.get(buttonName);
			if (button != null) { 
				button.setEnabled(enabled); 
			} 
		}
	}
	
	public void setSelectedColumnIndex(int selectedColumnIndex) {
		g_selectedColumnIndex = selectedColumnIndex;
	}

	public void setSelectedColumnName(String selectedColumnName) {
		g_selectedColumnName = selectedColumnName;
	}

	public Integer getSessionId() {
		return g_sessionId;
	}

	/**
	 * Reports a severity 30 message naming the class of the object whose detail failed to open.
	 */
	protected void showErrorForDetailSelection(IModel selectedObject, String location, Exception e) {
		new MdMessage(g_sessionId, Integer.valueOf(30), "opening detail for: " + selectedObject.getClass().getName(), e, true);
	}

	/**
	 * Reports a severity 30 message combining location and action id.
	 */
	protected void showErrorForAction(String location, String actionId, Exception e) {
		new MdMessage(g_sessionId, Integer.valueOf(30), location + " / " + actionId, e, true);
	}
	
	protected void showErrorForAction(String location, Action action, Exception e) {
		new MdMessage(g_sessionId, Integer.valueOf(30), location + " / " + action.getId(), e, true);
	}

	public void propagateToModel(String fn, String string) {
		MdLog.logInfo("propagateToModel(String fn, String string) method not implemented");
	}

	public void deselectSelectFields(IModel model, String fieldName) {
		MdLog.logInfo("deselectSelectFields(IModel model, String fieldName) method not implemented");
	}

	public void checkSelections() {
		MdLog.logInfo("checkSelections() method not implemented");
	}

	public void deselectSelectFields(IModel model, String fieldName,String selected) {
		MdLog.logInfo("deselectSelectFields(IModel model, String fieldName,\tString selected) not implemented");	
	}

	/**
	 * These hooks do nothing in the base view.
	 */
	public void setSelectFieldsEditable(IModel modelObject, String editable) {
		
	}

	public void createFilterFieldsNew(boolean fromFilterChooserChange, List<IModel> orderedFilterObjects, boolean fromCustomFilter) {
	
	}

	public void clearViewObjectValues() {
		
	}

	public void attachSpecialEventHandler() {
		
	}

	public void clearStatusMessage() {
		
	}

	public void loadNextChildren(ITreeObject pendingMdObject) {
		
	}

	public void loadNextChildren(ITreeObject pendingMdObject, boolean notWithJob) {
		
	}
	
	/**
	 * Clears the search highlights held by the dialog before closing it, then drops the reference
	 * so a new dialog can be created.
	 */
	public void closeFindDialog() {
		if (g_FindObjectDialog != null) {
			TreeItemSearchData treeItemSearchData = g_FindObjectDialog.getTreeItemSearchData();
			if (treeItemSearchData != null) {
				treeItemSearchData.resetAllFoundItems();
			}
			g_FindObjectDialog.close();
			g_FindObjectDialog = null;
		}
	}

	public Text getErrorText() {
		return g_errorText;
	}

	/**
	 * The base view has no position search and returns null.
	 */
	public TreeItemSearchData doSetPositionProcess(TreeItemSearchData treeItemSearchData) {
		return null;
	}
	
	public void setFilterFieldListenerSuspended(boolean suspendFilterFieldListener) {

	}
	
	public boolean isSuspendFilterFieldListener() {
		return false;
	}

	/**
	 * Static helpers that give other classes in this package access to the private logger and sort
	 * methods.
	 */
	static Logger access$0() {
		return LOG;
	}

	/**
	 * The comparator reads the view's sort fields at compare time, so changing them after it is
	 * built changes the order.
	 */
	static Comparator access$1(MdView view) {
		return view.prepareTableComparator();
	}

	/**
	 * Sorting through this helper also flips the direction flag, as doTableSort does.
	 */
	static void access$2(MdView view, Comparator comparator) {
		view.doTableSort(comparator);
	}

	static Comparator access$3(MdView view) {
		return view.prepareTreeComparator();
	}

	/**
	 * Sorts the hidden root's children with the comparator and refreshes the tree, leaving the
	 * direction flag unchanged.
	 */
	static void access$4(MdView view, Comparator comparator) {
		view.doTreeSort(comparator);
	}
	
}
