/*
 * Serves as the common base of the plugin's list views. A subclass supplies a tree or table
 * viewer, and this code turns a server list object into columns, rows, sort order and a caption,
 * tracks mouse, key and selection state, and opens follow-up views, editors and source. New data
 * enters through unwrapListObjectRefreshHeaders, which stores the list in g_viewObject before the
 * tree or table is rebuilt from it. setTreeViewerSelection and setTableViewerSelection fill
 * g_selectedObjectsInView, which the actions from makeActions and the source and lock methods
 * read. Follow-up views load in background jobs and open on the UI thread via syncExec.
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
import com.md.mdcms.controller.ImportFromRemoteServerController;
import com.md.mdcms.controller.ImportLibraryController;
import com.md.mdcms.controller.ListDataController;
import com.md.mdcms.controller.OperationController;
import com.md.mdcms.controller.OptionListController;
import com.md.mdcms.controller.RepositoryController;
import com.md.mdcms.controller.SortOrderController;
import com.md.mdcms.controller.ViewController;
import com.md.mdcms.dialogs.FindObjectDialog;
import com.md.mdcms.dialogs.SimpleDialog;
import com.md.mdcms.exception.UserException;
import com.md.mdcms.model.ContinuousIntegrationSettings;
import com.md.mdcms.model.DescriptionModel;
import com.md.mdcms.model.ExternalReference;
import com.md.mdcms.model.ExternalReferenceLevel;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.FieldSearch;
import com.md.mdcms.model.FieldsInFile;
import com.md.mdcms.model.GitWebhookDelivery;
import com.md.mdcms.model.GridSet;
import com.md.mdcms.model.IFSFileObject;
import com.md.mdcms.model.IH;
import com.md.mdcms.model.IHObject;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.ITreeObject;
import com.md.mdcms.model.Item;
import com.md.mdcms.model.KeyInFile;
import com.md.mdcms.model.LevelMigration;
import com.md.mdcms.model.MdMessage;
import com.md.mdcms.model.MdObject;
import com.md.mdcms.model.ModelHeader;
import com.md.mdcms.model.OS400LocationGroup;
import com.md.mdcms.model.ObjectHistory;
import com.md.mdcms.model.ObjectScript;
import com.md.mdcms.model.OptionListItem;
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
import com.md.mdcms.model.TimeEntry;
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
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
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
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.wb.swt.SWTResourceManager;

public abstract class MdView extends ViewPart implements IMdView, MdConstants {
	private static Logger LOG = LogManager.getLogger(MdView.class);
	protected static final List<String> URL_FIELDS = Arrays.asList("WFURL", "CUSTURL", "JIRAREF", "SNOWREF", "MDIREF", "AZURREF");
	/**
	 * Header texts used by updateDetailTableColumns: PROPERTY is appended to the caption in the
	 * first column, and EXCEPTION titles the third column when there are messages.
	 */
	protected static String PROPERTY = "Property";
	protected static String VALUE = "Value";
	protected static String EXCEPTION = "Exception";

	//ACTIONS
	protected Action actionViewEdit;
	/**
	 * The action fields are created in makeActions. fillActions and fillGlobalActions register
	 * some of them in g_actionlist under option ids such as IMPIFS or VWEDT, where
	 * fetchOptionLists finds them to set their text, id and icon.
	 */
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
	 * Maps an option id to its IAction or IMenuManager. Because it is a Hashtable, putting a null
	 * value throws NullPointerException, so the action fields must be built by makeActions before
	 * they are registered.
	 */
	protected Map<String, Object> g_actionlist = new Hashtable<>();
	
	/**
	 * Option-list items per favourite function id, filled by fetchOptionLists. getActionLabel
	 * looks up the list function's entry, and the tree tooltip label providers receive the whole
	 * map.
	 */
	protected Map<String, List<Item>> g_optionlistItemsMap = new HashMap<>();
	
	/**
	 * Input flags written by the mouse, key and focus listeners and read by leftMousePressOK and
	 * leftRightShiftPressOK. g_keyPressed is true while any key is down on the viewer control.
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
	protected IMdView g_viewToPass; 
	protected boolean g_hasMultiSelection;
	protected boolean g_hasDifferentSelectedObjects;			// Different objects means different model.classname
	/**
	 * The list object currently shown. unwrapListObject replaces it, and nearly every method reads
	 * headers, rows, caption fields or the session from it.
	 */
	protected IModel g_viewObject;
	protected HashMap<String,Object> g_uiObjects;
	protected IModel g_triggerObject;   // This is the object that opens this windows from the parentWindow
	protected Integer g_sessionId;
	protected String g_secondaryId;
	/**
	 * Current selection as taken from the viewer, or null when nothing usable is selected. The
	 * getSelected helpers read it, and sourceAction may overwrite it with a single object.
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
	 * Root whose children are the top-level tree rows. loadTreeAndExpand2 and loadTreeAndExpand4
	 * may replace it with the view object itself, and doTreeSort reorders its children.
	 */
	protected ITreeObject g_invisibleRoot;
	protected Text g_tableLabel;
	protected Text g_tableLabel2;
	protected boolean g_editRequested;
	private Vector<Integer> g_editablePositions;

	//Comparator
	protected boolean g_ascendingSort;
	/**
	 * Sort state shared by the table and tree sort listeners, the comparators and the resort
	 * methods. A null or empty column name means no sort has been chosen, so resortTable and
	 * resortTreeTable then do nothing.
	 */
	protected String g_sortColumnName = null;
	protected String g_sortColumnType;
	protected int g_selectedColumnIndex = -1;
	protected String g_selectedColumnName = null;
	
	/**
	 * Filter widgets (Text and Combo) whose data keys fieldId, fieldType and selectItemData tie
	 * them to fields of g_viewObject. fillFilterFields and getFilterFieldText walk this list.
	 */
	protected List<Object> g_uiFilterObjects;

	//Dynamic Variables
	protected int g_initialFramesize;
	protected int g_subsequentFramesize;
	protected boolean g_hasMoreWorkToDo;
	protected boolean g_expandAll;
	protected boolean g_collapseAll;
	/**
	 * Grid settings rebuilt by each column-creation method from the session, screen, grid id and
	 * current sort. TreeTableSortListener updates it and saves it through SortOrderController.
	 */
	protected GridSet g_gridSet;
	protected boolean g_tooltip;
	protected ITreeObject g_currentSelectedObject;
	protected static int g_columnEnlargeFactor = 8;
	/**
	 * Open deployment flow dialog, or null. actionDeploymentFlowDiagram uses it to bring an open
	 * dialog to the front instead of opening a second one.
	 */
	protected Dialog g_dialog;
	protected Text g_errorText;
	/**
	 * TreeItem array selected at the last setTreeViewerSelection. It is handed to detail objects
	 * as their object store.
	 */
	protected Object g_currentSelectedTreeItems;
	protected Point g_mousePoint;
	protected Map<String, Button> g_requestCodeButtonMap;
	protected FindObjectDialog g_FindObjectDialog;

	public MdView() {}
	
	// Deliberately divides by zero
	protected void throwIt() throws Exception {
		int i = 10000/0;
	}
	
	/**
	 * Updates the table label with the CAPTION field of the view object
	 */
	protected void updateTableLabel() {
		// Requires a CAPTION field in g_viewObject; setTableLabel() checks for it before calling
		// this.
		g_tableLabel.setText(g_viewObject.getFieldValue("CAPTION"));
	}
	
	/**
	 * Keeps the secondary id of this view instance. It tells instances apart when detail objects
	 * record their list view and when refreshListView and refreshView look the view up.
	 */
	@Override
	public void init(IViewSite site) throws PartInitException {
		super.init(site);
		this.g_secondaryId = site.getSecondaryId();
	}
	
	/**
	 * Puts a new Field built from each named field of the view object onto the invisible root, so
	 * code reading the root sees it. Names the view object lacks are skipped.
	 */
	protected void attachFieldsToInvisibleRoot(String[] fieldNamesToAttach) {
		for(String fieldName : fieldNamesToAttach) {
			Field field = g_viewObject.getFieldsField(fieldName);
			if(field != null) {
				MdLog.logDebug(LOG, g_currentViewId + " attachFieldToInvisibleRoot: " + fieldName);
				g_invisibleRoot.putField(new Field(field));
			}
		}
	}
	
	/**
	 * For every favourite function of the view object, fetches its option list, merges it with the
	 * favourites and binds each item to the action registered in g_actionlist under the same id.
	 * The action gets the item's text, its id and an icon icons/<id>.gif, and the item keeps a
	 * reference to the action. Items whose id maps to a menu manager or to nothing keep no action.
	 * fillActions must have run first, or no actions are found.
	 */
	protected void fetchOptionLists() {
		IAction action;
		List<String> favouriteFunctions = MdStore.getFavouriteFunctions(g_viewObject);
		for (String favouriteFunction : favouriteFunctions) {
			List<Item> optionlistItems = OptionListController.getOptionListFor(favouriteFunction, g_viewObject.getSessionId(), g_viewObject.getAction());
			// A null list means the function has no option list, and that function then gets no
			// entry in g_optionlistItemsMap.
			if (optionlistItems != null ) {
				optionlistItems = FavouriteHandler.mergeOptionListWithFavourites(favouriteFunction, optionlistItems);
				for (Item optionListItem : optionlistItems) {
					String id = optionListItem.getId();
					if (g_actionlist.get(id) instanceof IAction) {
						action = (IAction) g_actionlist.get(id);
						if (action != null) {
							action.setText(optionListItem.getValue());
							action.setId(id);
							action.setImageDescriptor(MdPlugin.getImageDescriptor("icons/" + id + ".gif"));
							optionListItem.setActionOption(action);
						}
					} else if (g_actionlist.get(id) instanceof IMenuManager) {
						boolean isMenuManager = true;
					}
				}
				// The items of the object list function also set the request codes that
				// ContextMenuHelper uses for object actions.
				if (favouriteFunction.equals("C.OBJ.LST")) {
					ContextMenuHelper.setObjectActionRequestCodes(optionlistItems);
				}
				g_optionlistItemsMap.put(favouriteFunction, optionlistItems);
			}
		}
	}
	
	
	/**
	 * The four processNormalLeftMouseClick overloads differ mainly in which DetailDataController
	 * call builds the detail object. Each records this view's id and secondary id on the detail
	 * before opening the editor, which lets dispose find editors opened from this list.
	 */
	protected void processNormalLeftMouseClick(IModel selectedObject, String action, boolean propagateRequestCodes) throws InstantiationException, IllegalAccessException {
		IModel detailObject = DetailDataController.getDetailObject(selectedObject, action, propagateRequestCodes);
		detailObject.setListView(g_currentViewId, g_secondaryId);
		EditorController.openSpecial(detailObject);
	}
	
	/**
	 * Gets the detail object for the selected object and opens it in an editor.
	 * No JOB will be started and so there is no possiblity to a user to interrupt the process.
	 *  
	 * @param selectedObject
	 * @param action
	 * @throws IllegalAccessException
	 * @throws InstantiationException
	 */
	protected void processNormalLeftMouseClick(IModel selectedObject, String action) throws InstantiationException, IllegalAccessException {
		IModel detailObject = DetailDataController.getDetailObject(selectedObject, action);
		detailObject.setListView(g_currentViewId, g_secondaryId);
		EditorController.openSpecial(detailObject);
	}
	
	/**
	 * This overload also passes the selected tree items as the object store. For projects, tasks
	 * and subtasks it sets mapping lists for the keys MDGRP and MDUSER; for a task, for example,
	 * MDUSER maps to MDAUSR, MDTSTU and MDREQU. Tasks and subtasks also get two content-assist
	 * pairs.
	 */
	protected void processNormalLeftMouseClick(IModel selectedObject) throws InstantiationException, IllegalAccessException {
		IModel detailObject = DetailDataController.getDetailObject(selectedObject);
		detailObject.setListView(g_currentViewId, g_secondaryId);
		detailObject.setObjectStore(g_currentSelectedTreeItems);
		if (selectedObject instanceof Project) {
			detailObject.getFieldMapping().put("MDGRP",Arrays.asList("MMAGRP"));
			detailObject.getFieldMapping().put("MDUSER",Arrays.asList("MMASSN","MMUSER"));
		} else if (selectedObject instanceof Task || selectedObject instanceof Subtask) {
			detailObject.getFieldMapping().put("MDGRP",Arrays.asList("MDAGRP","MDTSTG"));
			detailObject.getFieldMapping().put("MDUSER",Arrays.asList("MDAUSR","MDTSTU","MDREQU"));
			detailObject.getContentAssistConnection().add("MDAGRP;MDAUSR");
			detailObject.getContentAssistConnection().add("MDTSTG;MDTSTU");
		}
		// A detail whose highest message severity is 30 or more is not opened; at 29 or below it
		// is.
		if (detailObject.getHighestSeverity() < 30) {
			EditorController.openSpecial(detailObject);
		}
	}
	
	protected void processNormalLeftMouseClick(IModel selectedObject, boolean transferFields) throws InstantiationException, IllegalAccessException {
		IModel detailObject = DetailDataController.getDetailObject(selectedObject, false, transferFields);
		detailObject.setListView(g_currentViewId, g_secondaryId);
		EditorController.openSpecial(detailObject);
	}
	
	/**
	 * True only for a left-button press with no key held, so a click made while a key such as Ctrl
	 * or Shift is down does not count.
	 */
	protected boolean leftMousePressOK() {
		if (g_mouseLeftDown && !g_keyPressed) {
			return true;
		}
		return false;
	}
	
	/**
	 * True for a right or middle press while a key is held and the recorded key code equals
	 * SWT.SHIFT.
	 */
	protected boolean leftRightShiftPressOK() {
		if (g_mouseRightDown && g_keyPressed && g_keyCode == SWT.SHIFT) {
			return true;
		}
		return false;
	}
	
	/**
	 * Wires the tree's mouse, key and focus listeners to the shared flag fields. Deployment log
	 * views also get a mouse-move listener so MdUtil.handleCellLink can react to the cell under
	 * the pointer.
	 */
	protected void hookMouseAndKeyListenersForTreeViewer() {
		if (this instanceof MdRFPDeploymentLogView) {
			g_treeViewer.getTree().addMouseMoveListener(new MouseMoveListener() {
				@Override
				public void mouseMove(MouseEvent event) {
					MdUtil.handleCellLink(g_treeViewer, new Point(event.x, event.y));
				}
			});
		}
		g_treeViewer.getTree().addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				handleMouseDown(e);
			}

			@Override
			public void mouseUp(MouseEvent e) {
				handleMouseUp(e);
			}
		});
		g_treeViewer.getTree().addKeyListener(new KeyListener() {	// Used for CTRL, SHIFT listener
			public void keyReleased(KeyEvent e) {
				g_keyPressed = false;
			}
			public void keyPressed(KeyEvent e) {
				g_keyPressed = true;
			}
		});
		// Clearing g_keyPressed on focus loss keeps it from staying true when the key is released
		// while another control has focus, which would make leftMousePressOK return false.
		g_treeViewer.getTree().addFocusListener(new FocusListener() {
			public void focusLost(FocusEvent event) {
				g_keyPressed = false;
			}

			@Override
			public void focusGained(FocusEvent event) {
			}
		});
	}
	
	/**
	 * Table counterpart of hookMouseAndKeyListenersForTreeViewer, without the mouse-move link
	 * handling.
	 */
	protected void hookMouseAndKeyListenersForTableViewer() {
		g_tableViewer.getTable().addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				handleMouseDown(e);
			}

			@Override
			public void mouseUp(MouseEvent e) {
				handleMouseUp(e);
			}
		});
		g_tableViewer.getTable().addKeyListener(new KeyListener() {	// Used for CTRL, SHIFT listener
			public void keyReleased(KeyEvent e) {
				g_keyPressed = false;
			}
			public void keyPressed(KeyEvent e) {
				g_keyPressed = true;
			}
		});
		g_tableViewer.getTable().addFocusListener(new FocusListener() {
			@Override
			public void focusLost(FocusEvent event) {
				g_keyPressed = false;
			}

			@Override
			public void focusGained(FocusEvent event) {
			}
		});
	}
	
	/**
	 * Resets all four button flags and records the press position, then sets one down flag. Button
	 * 1 counts as left, and buttons 2 and 3 both count as right; any other button leaves every
	 * flag false.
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
	 * Release counterpart of handleMouseDown. Afterwards both down flags are false, so
	 * leftMousePressOK returns false until the next press.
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
	 * Registers the table as the site's selection provider. It then swaps the global New, Copy,
	 * Delete and Refresh handlers in and out as the table gains and loses focus (see
	 * fillGlobalActions(boolean)).
	 */
	protected void setTableSelectionProvider() {
		getViewSite().setSelectionProvider(g_tableViewer);	// This is needed for the copy/paste functionality
		g_tableViewer.getControl().addFocusListener(new FocusListener() {
			@Override
			public void focusLost(FocusEvent event) {
				fillGlobalActions(false);
			}

			@Override
			public void focusGained(FocusEvent event) {
				fillGlobalActions(true);
			}
		});
	}
	
	/**
	 * Tree counterpart of setTableSelectionProvider.
	 */
	protected void setTreeSelectionProvider() {
		getViewSite().setSelectionProvider(g_treeViewer);		// This is needed for the copy/paste functionality
		g_treeViewer.getControl().addFocusListener(new FocusListener() {
			@Override
			public void focusLost(FocusEvent event) {
				fillGlobalActions(false);
			}

			@Override
			public void focusGained(FocusEvent event) {
				fillGlobalActions(true);
			}
		});
	}
	
	/**
	 * Copies the tree selection into g_selectedObjectsInView and sets the multi-selection flags. A
	 * ModelHeader counts only when it is selected alone; several headers clear the selection. For
	 * model rows, more than one element sets g_hasMultiSelection and checks whether they share a
	 * class. Anything else clears the selection. An exception is logged and leaves the fields as
	 * far as they were set.
	 */
	protected void setTreeViewerSelection() {
		g_viewToPass = this;
		try {
			IStructuredSelection selection = (IStructuredSelection) g_treeViewer.getSelection();
			TreeItem[] selectedTreeItems = g_treeViewer.getTree().getSelection(); 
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
	 * Sets g_hasDifferentSelectedObjects to true as soon as two elements have different runtime
	 * class names, for example a Task next to a Subtask, and to false when all share one class. It
	 * is only called for lists of two or more.
	 */
	private void checkForDifferentObjects(List<Object> selectedObjectsInView) {
		String className = null;
		for (Object selectedObject : selectedObjectsInView) {
			if (className == null) {
				className = selectedObject.getClass().getName();
			} else {
				if (!className.equals(selectedObject.getClass().getName())) {
					g_hasDifferentSelectedObjects = true;
					return;
				}
			}
		}
		g_hasDifferentSelectedObjects = false;
	}

	/**
	 * Table counterpart of setTreeViewerSelection, with no header case and no record of selected
	 * items.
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
	 * Registers the import, time entry and deployment flow actions under their option ids so
	 * fetchOptionLists can label them. It must run after makeActions, because the Hashtable
	 * rejects the null values the fields hold before then.
	 */
	protected void fillActions() {
		g_actionlist.put("IMPIFS", actionImportIFSFolder);
		g_actionlist.put("IMPLIB", actionImportLibrary);
		g_actionlist.put("IMPRMT", actionImportFromRemoteServer);
		g_actionlist.put("PTIMLST", actionTimeEntry);
		g_actionlist.put("CLMIGPRM", actionDeploymentFlowDiagram);
	}

	/**
	 * Disables each listed contribution that is an action contribution; ids not found and menu
	 * managers are left alone. A null or empty argument does nothing. An exception stops the loop
	 * and is logged with the id being processed, so later ids stay as they were.
	 */
	protected void disableAction(IContributionManager manager, String...actionIds) {
		String currentActionId = null;
		try {
			if (actionIds != null && actionIds.length > 0) {
				for (String actionId : actionIds) {
					currentActionId = actionId;
					IContributionItem item = manager.find(actionId);
					if (item != null) {
						if (item instanceof ActionContributionItem) {
							((ActionContributionItem) item).getAction().setEnabled(false);
						} else if (item instanceof MenuManager) {
							boolean isMenuItem = true;
						}
					}
				}
			}
		} catch (Exception e) {
			MdLog.logError(LOG, "actionId in manager not found: " + currentActionId, e);
		}
	}
	
	/**
	 * List form of the varargs overload, with the same rules.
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
						} else if (item instanceof MenuManager) {
							boolean isMenuItem = true;
						}
					}
				}
			}
		} catch (Exception e) {
			MdLog.logError(LOG, "actionId in manager not found: " + currentActionId, e);
		}
	}
	
	/**
	 * Assumes the id is present and belongs to an action contribution; unlike disableAction,
	 * nothing here is caught.
	 */
	protected void enableAction(IContributionManager manager, String actionId) {
		IContributionItem item = manager.find(actionId);
		((Action) ((ActionContributionItem) item).getAction()).setEnabled(true);
	}
	
	/**
	 * Casts every item of the manager to an action contribution, so the manager must hold nothing
	 * else, such as separators or submenus.
	 */
	protected void enableAllActions(IContributionManager manager) {
		for (IContributionItem item : manager.getItems()) {
			((Action) ((ActionContributionItem) item).getAction()).setEnabled(true);			
		}
	}

	/**
	 * Builds the actions that work on the first selected object. Most wrap that object in a new
	 * work model via setModel, adjust a few fields and open a table view through
	 * prepareAndOpenTableView, which loads the list in a background job. This must run before
	 * fillActions or fillGlobalActions register the fields.
	 */
	protected void makeActions() {
		// Does nothing without a selection; the object history view is opened for an
		// ExternalReference work object built from the selection.
		actionObjectHistory = new Action() {
			@Override
			public void run() {
				IModel selectedObject = getSelectedObjectInView();
				if (selectedObject != null) {
					IModel workObject = new ExternalReference();
					workObject.setModel(selectedObject);
					prepareAndOpenTableView(ObjectHistory.class, "com.md.mdcms.views.MdObjectHistoryView", "actionObjectHistory", workObject);
				}
			}
		};

		actionDeploymentFlowDiagram = new Action() {
			@Override
			public void run() {
				// Only one deployment flow dialog is open at a time: a second run brings the open
				// one to the front and returns.
				if (g_dialog != null) {
					g_dialog.getShell().forceActive();
					return;
				}
				IModel selectedObject = null;
				// When the current tree object is an option-list entry, the diagram is built for
				// the repository found for it; otherwise it is built for the first selected
				// object.
				if (g_currentSelectedObject instanceof OptionListItem) {
					selectedObject = RepositoryController.findRepository(g_currentSelectedObject);	// Diagram is only possible for Repository		
				}else {
					selectedObject = getSelectedObjectInView();
				}
				try {
					IModel workObject = new LevelMigration();
					workObject.setModel(selectedObject);
					workObject = DetailDataController.getDetailObject(workObject);
					boolean ok = false;
					boolean doContinue = false;
					// Repeats the dialog until the user cancels or the server answers a NEXT
					// request with CONT set to true. Each OK sends NEXT for the work object, and
					// an answer without CONT reopens the dialog.
					while (!ok) {
						g_dialog = new SimpleDialog(MdUtil.getShellWithLocation(), workObject, false, "Deployment Flow Diagram");
						if (g_dialog.open() == Dialog.OK) {
							OperationController.processRequestcode(workObject, "NEXT");
							if (workObject.getFieldValue("CONT").equalsIgnoreCase("true")) {
								ok = true;
								doContinue = true;
							}
						} else {
							ok = true;
						}
					}
					// The diagram is requested only after a successful NEXT. Its response carries
					// a URL that is opened in the web browser, and a failure here is only logged.
					if (doContinue) {
						try {
							IModel modelObject = OperationController.processDiagram(workObject, "DQ", "dfd");
							String urlString = modelObject.getResponseOperation().getURL();
							MdUtil.openWebBrowser(urlString);
						} catch (Exception e) {
							MdLog.logError(LOG, e);
						}
					}
					// Cleared on each exit path, including the two caught exceptions, so the next
					// run opens a new dialog.
					g_dialog = null;
				} catch (InstantiationException e) {
					g_dialog = null;
					MdLog.logError(LOG, e);
				} catch (IllegalAccessException e) {
					g_dialog = null;
					MdLog.logError(LOG, e);
				}
			}
		};
		
		actionExternalReference = new Action() {
			@Override
			public void run() {
				try {
					IModel selectedObject = getSelectedObjectInView();
					if (selectedObject != null) {
						IModel workObject = new ExternalReference();
						workObject.setModel(selectedObject);
						// setModel took over the row's mapping: the reference's mappings (EXTPTH from MDPATH, OBJNAM from USROBJ, ...) go on a copy of it
						workObject.setFieldMapping(new HashMap<>(workObject.getFieldMapping()));
						workObject.getFieldMapping().putAll(ExternalReference.staticFieldMappings);
						// The external type comes from the current view: *IFS, *SVN or *GIT. Any
						// other view drops the MDOBJN and MDPATH fields and the MDOBJN mapping
						// from the work object.
						if (g_currentViewId.equals("com.md.mdcms.views.MdIFSView")) {
							workObject.putField(new Field("EXTTYP","*IFS"));
						} else if (g_currentViewId.equals("com.md.mdcms.views.MdSVNRepositoryView")) {
							workObject.putField(new Field("EXTTYP","*SVN"));
						}else if (g_currentViewId.equals("com.md.mdcms.views.MdGITRepositoryView")) {
							workObject.putField(new Field("EXTTYP","*GIT"));
						} else {
							workObject.removeFields("MDOBJN","MDPATH");
							workObject.getFieldMapping().remove("MDOBJN");
						}
						prepareAndOpenTableView(ExternalReference.class, "com.md.mdcms.views.MdExternalReferenceView", "actionExternalReference",workObject);
					}
				} catch (Exception e) {
					showErrorForAction(this.getClass().getName(), actionExternalReference, e);
				}
			}
		};
		
		actionExternalReferenceLevel = new Action() {
			@Override
			public void run() {
				IModel selectedObject = getSelectedObjectInView();
				if (selectedObject != null) {
					IModel workObject = new ExternalReferenceLevel();
					workObject.setModel(selectedObject);
					// Uses the same view-based EXTTYP choice as actionExternalReference. Here the
					// field mapping is copied just before MDOBJN is removed, so the removal does
					// not touch the map the work object took over from the selection.
					if (g_currentViewId.equals("com.md.mdcms.views.MdIFSView")) {
						workObject.putField(new Field("EXTTYP","*IFS"));
					} else if (g_currentViewId.equals("com.md.mdcms.views.MdSVNRepositoryView")) {
						workObject.putField(new Field("EXTTYP","*SVN"));
					}else if (g_currentViewId.equals("com.md.mdcms.views.MdGITRepositoryView")) {
						workObject.putField(new Field("EXTTYP","*GIT"));
					} else {
						workObject.removeFields("MDOBJN","MDPATH");
						workObject.setFieldMapping(new HashMap<>(workObject.getFieldMapping()));
						workObject.getFieldMapping().remove("MDOBJN");
					}
					prepareAndOpenTableView(ExternalReferenceLevel.class, "com.md.mdcms.views.MdExternalReferenceLevelView", "actionExternalReferenceLevel",workObject);
				}
			}
		};
		
		actionContinuousIntegrationSettings = new Action() {
			@Override
			public void run() {
				IModel selectedObject = getSelectedObjectInView();
				if (selectedObject != null) {
					IModel workObject = new ContinuousIntegrationSettings();
					workObject.setModel(selectedObject);
					// Follows the same EXTTYP and field-removal rule as the external reference
					// actions.
					if (g_currentViewId.equals("com.md.mdcms.views.MdIFSView")) {
						workObject.putField(new Field("EXTTYP","*IFS"));
					} else if (g_currentViewId.equals("com.md.mdcms.views.MdSVNRepositoryView")) {
						workObject.putField(new Field("EXTTYP","*SVN"));
					}else if (g_currentViewId.equals("com.md.mdcms.views.MdGITRepositoryView")) {
						workObject.putField(new Field("EXTTYP","*GIT"));
					} else {
						workObject.removeFields("MDOBJN","MDPATH");
						workObject.setFieldMapping(new HashMap<>(workObject.getFieldMapping()));
						workObject.getFieldMapping().remove("MDOBJN");
					}
					prepareAndOpenTableView(ContinuousIntegrationSettings.class, "com.md.mdcms.views.MdContinuousIntegrationSettingsView", "actionContinuousIntegrationSettings",workObject);
				}
			}
		};
		
		actionGitWebhookDelivery = new Action() {
			@Override
			public void run() {
				IModel selectedObject = getSelectedObjectInView();
				if (selectedObject != null) {
					IModel workObject = new GitWebhookDelivery();
					workObject.setModel(selectedObject);
					prepareAndOpenTableView(GitWebhookDelivery.class, "com.md.mdcms.views.MdGitWebhookDeliveriesView", "actionGitWebhookDelivery", workObject);
				}
			}
		};
		
		// Uses a Project or Task built from the selection where applicable (see
		// createWorkObjectFromSelected). It passes that object to the controller as a one-element
		// list with request code REMOTE.
		actionImportFromRemoteServer = new Action() {
			@Override
			public void run() {
				IModel workObject = createWorkObjectFromSelected();
				new ImportFromRemoteServerController().controlObjectRequests("REMOTE", Arrays.asList((Object) workObject), workObject.getSessionId(), false);
			}
		};
		
		actionImportIFSFolder = new Action() {
			@Override
			public void run() {
				IModel workObject = createWorkObjectFromSelected();
				try {
					// For IFS objects the folder field IMPFLR joins MDPATH and MDOBJN, adding a
					// slash only when MDPATH lacks a trailing one. For example, /a/b with c gives
					// /a/b/c, and /a/b/ with c also gives /a/b/c.
					if (workObject instanceof IFSFileObject) {
						String mdpathValue = workObject.getFieldValue("MDPATH");
						String mdobjnValue = workObject.getFieldValue("MDOBJN");
						StringBuffer impflrValueBuffer = new StringBuffer();
						impflrValueBuffer.append(mdpathValue);
						if (!mdpathValue.endsWith("/")) {
							impflrValueBuffer.append("/");
						}
						impflrValueBuffer.append(mdobjnValue);
						workObject.putField(new Field("IMPFLR", impflrValueBuffer.toString()));
					}
					// Any exception is reported to the user as a severity 30 message and logged
					// with the work object's class.
					new ImportFromRemoteServerController().controlObjectRequests("FOLDER", Arrays.asList((Object) workObject), workObject.getSessionId(), false);
				} catch (Exception e) {
					new MdMessage(g_sessionId, 30, "Selected objects not eligible", e, true);
					MdLog.logError("workObject: " + workObject.getClass().getName(), e);
				}
			}
		};
		
		actionImportLibrary = new Action() {
			@Override
			public void run() {
				IModel workObject = createWorkObjectFromSelected();
				try {
					new ImportLibraryController().controlObjectRequests("LIBRARY", workObject);
				} catch (Exception e) {
					new MdMessage(g_sessionId, 30, "Selected objects not eligible", e, true);
					MdLog.logError("workObject: " + workObject.getClass().getName(), e);
				}
			}
		};

		actionTimeEntry = new Action() {
			@Override
			public void run() {
				IModel workObject = null;
				// Prefers the current tree object and falls back to the first selected object.
				if (g_currentSelectedObject == null) {
					workObject = (ITreeObject) getSelectedObjectInView();
				} else {
					workObject = g_currentSelectedObject;
				}
				prepareAndOpenTableView(TimeEntry.class, "com.md.mdcms.views.MdTimeEntryView", "actionTimeEntry", workObject);
			}
		};
	}
	
	/**
	 * For a Project or Task selection, returns a new object of that class filled from the
	 * selection with setModel; a project copy also loses its MDAGP field. Other types, and null,
	 * are returned as they are.
	 */
	protected IModel createWorkObjectFromSelected() {
		IModel selectedObject= getSelectedObjectInView();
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
	 * Returns the first element of the stored selection, or null when the selection was cleared.
	 */
	protected IModel getSelectedObjectInView() {
		if (g_selectedObjectsInView != null) {
			return (IModel) g_selectedObjectsInView.get(0);
		}
		return null;
	}
	
	/**
	 * Collects the selected models of type MdObject, IHObject, ObjectHistory and IFSFileObject. An
	 * RFPValidityCheck is turned into a new MdObject filled from it. Every IModel in the selection
	 * is tagged with this view's ids, even those not returned. The result is null when there is no
	 * selection, but an empty list when a selection exists and nothing qualifies.
	 */
	protected List<IModel> getSelectedMdObjectsAsModels() {
		List<IModel> selectedObjects = new ArrayList<>();
		if (g_selectedObjectsInView != null && !g_selectedObjectsInView.isEmpty()) {
			for (Object object : g_selectedObjectsInView) {
				if (object instanceof IModel) {
					IModel modelObject = (IModel) object;
					modelObject.setListView(g_currentViewId,g_secondaryId);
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
			return selectedObjects;
		}
		if (selectedObjects.isEmpty()) {
			selectedObjects = null;
		}
		return selectedObjects;
	}
	
	/**
	 * Gets the selected models, excluding pending objects
	 */
	protected List<IModel> getSelectedObjectsInView() {
		// Follows the same null-versus-empty rule as getSelectedMdObjectsAsModels: the result is
		// null only without a selection.
		List<IModel> selectedObjects = new ArrayList<>();
		if (g_selectedObjectsInView != null && !g_selectedObjectsInView.isEmpty()) {
			for (Object obj : g_selectedObjectsInView) {
				if (obj instanceof PendingMdObject) {
					// Pending objects are excluded
				} else if (obj instanceof IModel) {
					selectedObjects.add((IModel) obj);
				}
			}
			return selectedObjects;
		}
		
		if (selectedObjects.isEmpty()) {
			selectedObjects = null;
		}
		return selectedObjects;
	}
	
	/**
	 * Gets all selected objects in the view as models
	 */
	protected List<Object> getSelectedObjectsAsObjectsInView() {
		// Keeps IModel elements and drops any others; the result is null only without a selection.
		List<Object> selectedObjects = new ArrayList<>();
		if (g_selectedObjectsInView != null && !g_selectedObjectsInView.isEmpty()) {
			for (Object obj : g_selectedObjectsInView) {
				if (obj instanceof IModel) {
					selectedObjects.add((IModel) obj);
				}
			}
			return selectedObjects;
		}
		
		if (selectedObjects.isEmpty()) {
			selectedObjects = null;
		}
		return selectedObjects;
	}
	
	/**
	 * Replaces the selection with a new modifiable one-element list, which
	 * addToSelectedObjectsInView can extend.
	 */
	protected void setSelectedObjectInView(IModel model) {
		g_selectedObjectsInView = new ArrayList<>();
		g_selectedObjectsInView.add(model);
	}
	
	/**
	 * Starts a new list when there is no selection; otherwise it appends. The stored list must be
	 * modifiable. After sourceAction with an explicit object it is a fixed-size Arrays.asList
	 * list, and add would throw.
	 */
	protected void addToSelectedObjectsInView(IModel iModel) {
		if (g_selectedObjectsInView == null) {
			g_selectedObjectsInView = new ArrayList<>();
		}
		g_selectedObjectsInView.add(iModel);
	}
	
	/**
	 * Stores the handlers that fillGlobalActions(boolean) installs on focus; any of them may be
	 * null and is then skipped. The catch absorbs the NullPointerException the Hashtable throws
	 * when a subclass has not created actionViewEdit or actionViewEditNewTab.
	 */
	protected void fillGlobalActions(Action actionNew, Action actionCopy, Action actionDelete, Action actionRefresh) {
		try {
			g_actionlist.put("VWEDT", actionViewEdit);
			g_actionlist.put("VWEDTNT", actionViewEditNewTab);
		} catch (Exception e) {
		}
		this.actionNewGlobal = actionNew;
		this.actionCopyGlobal = actionCopy;
		this.actionDeleteGlobal = actionDelete;
		this.actionRefreshGlobal = actionRefresh;
	}
	
	/**
	 * On focus gain, the stored handlers are set for the workbench New, Copy, Delete and Refresh
	 * commands. On focus loss they are set to null, so these commands no longer reach this view.
	 */
	protected void fillGlobalActions(boolean focusGained) {
		if (actionNewGlobal != null) {
			getViewSite().getActionBars().setGlobalActionHandler(ActionFactory.NEW.getId(), focusGained ? actionNewGlobal : null);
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
	 * Loads a tree list for the given object in a user job with a progress indication, so the UI
	 * stays responsive. It then opens the view on the UI thread with syncExec, under the list
	 * object's secondary id. A null load opens nothing, and the job still ends with OK.
	 */
	protected void prepareAndOpenTreeView(Class<?> objectClass, String listViewId, String actionName, IModel selectedObject) {
		String listViewName = MdUtil.getViewName(listViewId);
		Job listJob = new Job("Opening " + listViewName + " - load in progress...") {
			IModel listObject = null;
			protected IStatus run(IProgressMonitor monitor) {
				monitor.beginTask("Requesting remote information...", IProgressMonitor.UNKNOWN); 
				listObject = ListDataController.getInitialTreeLoad(selectedObject, objectClass, false, monitor, g_currentViewId, false);
				if (listObject != null) {
					monitor.subTask("Creating " + listViewName + " - opening in progress, please wait...");
					monitor.worked(1);
					Display.getDefault().syncExec(
							new Runnable() {
								public void run() {
									try {
										ViewController.openView(listViewId, listObject.getSecondaryId(), listObject);
									} catch (PartInitException e) {
										showErrorForAction(listViewId, actionName, e);
									}
								}
							});
				}
				monitor.done();
				return Status.OK_STATUS;
			}
		};
		listJob.setUser(true);
		listJob.schedule();
	}
	
	/**
	 * Entry point for new list data. unwrapListObject must run first, because the tree and table
	 * helpers read the new g_viewObject. The list object's type decides whether the tree or the
	 * table is rebuilt, and its columns are resized afterwards.
	 */
	@Override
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

	protected void unwrapListObject(IModel listObject) {
		// Init values to prevent mix and mismatches
		g_selectedObjectsInView = null;

		// Fill the new data
		g_viewObject = listObject;
		g_triggerObject = listObject.getTriggerObject();
		// Only the filter list views have filter widgets, so only they refill them from the new
		// object.
		if (this instanceof MdFilterListView || this instanceof MdFilterListView2) {
			fillFilterFields();
		}
	}

	/**
	 * Clears the root before rebuilding. Headers are rebuilt only on request; then rows are
	 * loaded, sorted, expanded and captioned.
	 */
	protected void unwrapListObjectRefreshHeadersTree(IModel listObject, boolean refreshHeaders) {
		// Clear the TreeViewer
		g_invisibleRoot.clearChildren();
		// Set the session for the treeviewer
		g_treeLabelProvider.setSessionId(listObject.getSessionId());
		if (refreshHeaders) {
			updateTreeTableColumnsNew2(g_viewObject.getHeaders(), g_treeViewer, g_treeLabelProvider, g_treeTableSortListener);
		}
		// Load objects in TreeViewer and expand with first level
		loadTreeSortExpand();
	}
	
	/**
	 * Validity-check lists rebuild all columns with updateTableColumns; other lists reuse existing
	 * columns through updateTableColumnsNew2.
	 */
	protected void unwrapListObjectRefreshHeadersTable(IModel listObject, boolean refreshHeaders) {
		// Set the session for the tableviewer
		g_tableLabelProvider.setSessionId(listObject.getSessionId());
		if (refreshHeaders) {
			if (refreshHeaders && g_viewObject instanceof RFPValidityCheck) {
				updateTableColumns(g_viewObject.getHeaders(), g_tableSortListener);
			} else {
				updateTableColumnsNew2(g_viewObject.getHeaders(), g_tableSortListener);
			}
		}
		loadTableAndSortOld();
	}

	/**
	 * Writes the new view object's values into the filter widgets. Text fields show the value 0 as
	 * blank and show an eight-character value of field type D in the session's external date
	 * format. Combos select the entry whose code equals the field value, through the
	 * SelectItemData attached to the combo.
	 */
	private void fillFilterFields() {
		for (Object object : g_uiFilterObjects) {
			String fieldValueNew;
			if (object instanceof Text) {
				// We pick up the text and fill the filter field from the new object if available
				Text text = (Text) object;
				String fieldId = text.getData("fieldId").toString();
				// Set the new value in the view (directly from the model)
				fieldValueNew = g_viewObject.getFieldValue(fieldId);
				if ("0".equals(fieldValueNew)) {
					// Do not display 0 to user
					fieldValueNew = "";
				}
				// Important: Before opening as extern fieldtype D maybe translated to extern-format
				String fieldType = text.getData("fieldType").toString();
				if ("D".equals(fieldType) && !"".equals(fieldValueNew) &&  (fieldValueNew.length() == 8)) {
					// A "D" fieldtype always returns intern format -> converts to extern format for view
					fieldValueNew = DateTimeUtil.convertDateToExtern(fieldValueNew, g_viewObject.getSessionId());
				}
				text.setText(fieldValueNew);
			} else if (object instanceof Combo) {
				// We pick up the text and fill the filter field from the new object if available
				Combo combo = (Combo) object;
				SelectItemData sid = (SelectItemData) combo.getData("selectItemData");
				// Set the new value in the view (directly from the model)
				String fieldId = (String) combo.getData("fieldId");
				fieldValueNew = g_viewObject.getFieldValue(fieldId);
				combo.select(sid.getIndexWithCode(fieldValueNew));
			}
		}
	}

	/**
	 * Loads the rows, gives the table the generic caption and shows any messages from the last
	 * server response.
	 */
	protected void loadTreeSortExpand() {
		loadListAndExpand();
		setTableLabel(null, true, false, false);
		g_viewObject.getResponseOperation().showMessages(g_parent);
	}
	
	/**
	 * Adds the view object's children under the invisible root and decides which rows get an
	 * expand arrow. A PendingObject child marks a row whose children are loaded later, and rows
	 * already expanded are expanded now. It then sorts, re-expands saved elements and refreshes,
	 * logging the milliseconds each step took.
	 */
	protected void loadListAndExpand() {
		g_treeViewer.setInput(g_invisibleRoot);
		long timeSave = System.currentTimeMillis();
		ITreeObject viewObjectAsTreeObject = (ITreeObject) g_viewObject;
		if ( viewObjectAsTreeObject.getChildren() != null &&  viewObjectAsTreeObject.getChildren().length > 0) {
			for (ITreeObject child : viewObjectAsTreeObject.getChildren()) {
				child.addTriggerObjectFields(this.g_triggerObject);
				g_invisibleRoot.add(child);
				if (child.isExpanded()) {
					g_treeViewer.handleExpand(child, false, null);
				} else if (g_viewObject instanceof MdObject && child.isFieldValue("SUBOBJ")) {
					child.add(new PendingObject());
				} else if (g_viewObject instanceof DescriptionModel && child.isFieldValue("CHILD")) {
					child.add(new PendingObject());
				} else if (g_viewObject instanceof RFP) {
					String mhints = child.getFieldValue("MHINTS");
					// No placeholder is added when MHINTS is empty, 00 or 09; any other value gets
					// one.
					if (!mhints.equals("") && !mhints.equals("00") && !mhints.equals("09")) {
						child.add(new PendingObject());
					}
				} else if (g_viewObject instanceof IH) {
					child.add(new PendingObject());
				} else if (g_viewObject instanceof RFPSend) {
					child.add(new PendingObject());
				}
			}
			long timeNow = System.currentTimeMillis();
			long timeShow = timeNow - timeSave;
			MdLog.logInfo(LOG, "Time to fill the list: " + timeShow);
			timeSave = timeNow;
			resortTreeTable();
			timeNow = System.currentTimeMillis();
			timeShow = timeNow - timeSave;
			MdLog.logInfo(LOG, "Time to resort the list: " + timeShow);
			timeSave = timeNow;
			expandElements();
			timeNow = System.currentTimeMillis();
			timeShow = timeNow - timeSave;
			MdLog.logInfo(LOG, "Time to expandElements: " + timeShow);
			timeSave = timeNow;
		}
		g_treeViewer.refresh(true);
		long timeNow = System.currentTimeMillis();
		long timeShow = timeNow - timeSave;
		MdLog.logInfo(LOG, "Time to refresh treeViewer: " + timeShow);
		timeSave = timeNow;
	}

	/**
	 * IFS view objects become the tree root themselves and keep the children they already have;
	 * the IFS tree is then expanded recursively. For other types, a new empty root receives the
	 * children, each child gets its disabled action ids for this view, and placeholder rules per
	 * list type decide which rows show an expand arrow.
	 */
	protected void loadTreeAndExpand2() {
		if (g_viewObject instanceof IFSFileObject) {
			g_invisibleRoot = (ITreeObject) g_viewObject;
			g_treeViewer.setInput(g_invisibleRoot);
			g_treeViewer.refresh();
			attachFieldsToInvisibleRoot(new String[] {"FRCMP", "FINSO"});
			resortTreeTable();
			expandElementsIFS((ITreeObject) g_viewObject);
		} else {
			g_invisibleRoot = new TreeObject();
			g_treeViewer.setInput(g_invisibleRoot);
			ITreeObject viewObjectAsTreeObject = (ITreeObject) g_viewObject;
			attachFieldsToInvisibleRoot(new String[] {"FRCMP", "FINSO"});
			if ( viewObjectAsTreeObject.getChildren() != null &&  viewObjectAsTreeObject.getChildren().length > 0) {
				for (ITreeObject child : viewObjectAsTreeObject.getChildren()) {
					child.addTriggerObjectFields(this.g_triggerObject);
					g_invisibleRoot.add(child);
					ContextMenuHelper.setDisabledActionIds(g_currentViewId, child);
					if (child.isExpanded()) {
						g_treeViewer.handleExpand2(child);
					} else if (g_viewObject instanceof MdObject) {
						if (child.isFieldValue("SUBOBJ")) {
							child.add(new PendingObject());
						}
					} else if (g_viewObject instanceof DescriptionModel && child.isFieldValue("CHILD")) {
						child.add(new PendingObject());
					} else if (g_viewObject instanceof RFP) {
						String mhints = child.getFieldValue("MHINTS");
						if(!mhints.equals("") && !mhints.equals("00") && !mhints.equals("09")) {
							child.add(new PendingObject());
						}
					} else if (g_viewObject instanceof RFPDeploymentLog || g_viewObject instanceof RFPSendLog) {
						if (child.isFieldValue("CHILD")) {
							child.add(new PendingObject());
						}
					} else if (g_viewObject instanceof IH) {
						child.add(new PendingObject());
					} else if (g_viewObject instanceof RFPSend) {
						if (!child.getFieldValue("SNDSTS").equals("00")) {	// Verify that the RFPSend has RFPSendHistory Elements
							child.add(new PendingObject());
						}
					} else if (g_viewObject instanceof RFPSendHistory) {	// Verify that the RFPSendHistory has Elements
						if (child.isFieldValue("CHILD")) {
							child.add(new PendingObject());
						}
					} else if (g_viewObject instanceof OS400LocationGroup) {  // Verify that the OS400LocationGroup has OS400Location Elements
						if (child.isFieldValue("CHILD")) {
							child.add(new PendingObject());
						}
					} else if (g_viewObject instanceof IFSFileObject) {
						if (child.isFieldValue("SUBOBJ")) {
							if (!child.hasChildren()) {
								child.add(new PendingObject());
							}
						}
					}
				}
				resortTreeTable();
				expandElements();
			}
		}
		g_treeViewer.refresh();
	}
	
	/**
	 * Re-expands the IFS tree from the view object without rebuilding it.
	 */
	protected void loadTreeAndExpand3() {
		expandElementsIFS((ITreeObject) g_viewObject);
		g_treeViewer.refresh(true);
	}
	
	/**
	 * Uses the view object itself as invisible root and expands its elements
	 */
	protected void loadTreeAndExpand4() {
			// Unlike loadTreeAndExpand2, this adds no children and no placeholders. The view
			// object's own children are used as they are and only get trigger fields and disabled
			// action ids.
			g_invisibleRoot = (ITreeObject) g_viewObject;
			g_treeViewer.setInput(g_invisibleRoot);
			attachFieldsToInvisibleRoot(new String[] {"FRCMP", "FINSO"});
			ITreeObject viewObjectAsTreeObject = (ITreeObject) g_viewObject;
			if ( viewObjectAsTreeObject.getChildren() != null &&  viewObjectAsTreeObject.getChildren().length > 0) {
				for (ITreeObject child : viewObjectAsTreeObject.getChildren()) {
					child.addTriggerObjectFields(this.g_triggerObject);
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
	 * Sets the table input to the view object's list and re-applies the current sort; an empty or
	 * missing list clears the table. The generic caption and any server messages follow.
	 */
	protected void loadTableAndSortOld() {
		List<IModel> list = g_viewObject.getList();
		if (list != null && !list.isEmpty()) {
			g_tableViewer.setInput(list);
			// Sorting
			resortTable();
		} else {
			g_tableViewer.setInput(null);
		}
		setTableLabel(null, true, false, false);
		
		// Refreshing the table and initializing sort
		g_tableViewer.refresh();
		g_viewObject.getResponseOperation().showMessages(g_parent);
	}
	
	/**
	 * The rapid copy status view is left out of column resizing; every other view has its columns
	 * resized.
	 */
	protected void loadTableAndSort() {
		doResortTable();
		setTableLabel(); 
		if(!g_currentViewId.equals("com.md.mdcms.views.MdRapidCopyStatusView")) {
			MdUtil.resizeTableColumns(g_tableViewer);
		}
	}

	/**
	 * Chooses the caption. The cross-reference source view opened from a field or key search uses
	 * setSpecialTableLabel, and the time entry view is left alone. Otherwise a CAPTION field wins
	 * over the generic label.
	 */
	protected void setTableLabel() {
		if (g_currentViewId.equals("com.md.mdcms.views.MdXrefSourceView") && (g_triggerObject instanceof FieldSearch || g_triggerObject instanceof FieldsInFile || g_triggerObject instanceof KeyInFile)) {
			setSpecialTableLabel();
		} else if (!(this instanceof MdTimeEntryView)) {
			if (g_viewObject.getFieldsField("CAPTION") != null) {
				updateTableLabel();
			} else {
				setTableLabel(null, true, false, false);
			}
		}
	}
	
	/**
	 * Resort the table with the model in g_tableViewer.getInput()
	 */
	protected void doResortTable() {
			// The input is set inside syncExec. The table is then re-sorted and changed() lets
			// subclasses react.
			List<IModel> list = g_viewObject.getList();
			if (list != null && !list.isEmpty()) {
					Display.getDefault().syncExec(new Runnable() {
						public void run() {
							g_tableViewer.setInput(list);
						}
					});
					resortTable();
					changed();
			} else {
				g_tableViewer.setInput(null);
			}
	}
	
	/**
	 * Builds a caption of the form "Mdxref Source containing Field F / K" from the trigger object.
	 * F is FILNAM, or OBJNAM when FILNAM is absent, and K is FLDNAM, or KEYNAM when FLDNAM is
	 * absent.
	 */
	private void setSpecialTableLabel() {
		StringBuffer sb = new StringBuffer();
		sb.append("Mdxref Source containing Field ");
		String filnamValue = g_triggerObject.getFieldValue("FILNAM");
		if (filnamValue == null) {		// This is for KeyinFile
			filnamValue = g_triggerObject.getFieldValue("OBJNAM");
		}
		sb.append(filnamValue);
		sb.append(" / ");
		String fldnamValue = g_triggerObject.getFieldValue("FLDNAM");
		if (fldnamValue == null) { 	// This is for KeyinFile
			fldnamValue = g_triggerObject.getFieldValue("KEYNAM");
		}
		sb.append(fldnamValue);
		g_tableLabel.setText(sb.toString());
	}

	/**
	 * Expands the parent elements of the tree 
	 */
	protected void expandElements() {
		// Re-expands one level for each element the tree viewer saved as expanded, skipping those
		// whose first child is still a PendingObject. The tree is redrawn after each element.
		Object[] expandedElements =  g_treeViewer.getSavedExpandedElements();
		if (expandedElements != null) {
			for (Object expandedElementObject : expandedElements) {
				ITreeObject expandedElement = (ITreeObject) expandedElementObject;
				if (expandedElement.getChildren()[0] instanceof PendingObject) {
					// Elements with pending children are not expanded
				} else if (expandedElement.isExpanded()) {
					g_treeViewer.expandToLevel(expandedElement, 1);
				}
				g_treeViewer.getTree().redraw();
			}
		}
	}
	
	/**
	 * Special and recursive expand function just for the IFS-View. The plain expand function is easier but doesn't work with the tree structure of the IFS-View
	 * 
	 * @param treeObject
	 */
	protected void expandElementsIFS(ITreeObject treeObject) {
		// Marks a node expanded and recurses into its children only when its first child is real.
		// A pending first child marks the node collapsed and stops the descent there. Nodes
		// without children are left unchanged.
		ITreeObject[] children = treeObject.getChildren();
		if (children != null && children.length > 0 ) {
			if (children[0] instanceof PendingObject) {
				treeObject.setExpanded(false);
			} else {
				treeObject.setExpanded(true);
				g_treeViewer.expandToLevel(treeObject, 1);
				for (ITreeObject child : children) {
					expandElementsIFS(child);
				}
			}
		}
	}
	
	protected String getSectionViewTitle(String addition, boolean more, boolean detail, boolean stringFromParent) {
		return getSectionViewTitle(addition, more, detail, stringFromParent, false, null);
	}
	
	/**
	 * Short form with no special label, separator or postfix.
	 */
	protected void setTableLabel(String addition, boolean more, boolean detail, boolean stringFromParent) {
		setTableLabel(addition, more, detail, stringFromParent, false ,null,null);
	}
	
	/**
	 * Builds the caption from the repository nickname, " - ", the prefix or the part name, then
	 * optionally " Detail for Name: X" and " for Name: X", then an optional postfix. With only
	 * more set, a trigger named Name whose string is T1 gives "NICK - PartName for Name: T1". X is
	 * the parent's string when stringFromParent is set and it is non-empty, else the special
	 * string when requested and non-empty, else the trigger's string.
	 */
	protected void setTableLabel(String preAddition, boolean more, boolean detail, boolean stringFromParent, boolean specialEditorLabel, String specialPostSeparator, String postAddition) {
		StringBuffer sb = new StringBuffer();
		// A repository trigger supplies its own nickname; any other trigger's nickname comes from
		// the repository registered for its session.
		if (g_triggerObject instanceof Repository) {
			sb.append(((Repository) g_triggerObject).getNickname());
		} else {
			sb.append(ConnectionController.getRepositoriesWithSession().get(g_triggerObject.getSessionId()).getNickname());
		}
			
		sb.append(" - ");
		if (preAddition != null) {
			sb.append(preAddition);
		} else {
			sb.append(getPartName());
		}
		
		if (detail) {
			String preDetail = " Detail for " + g_triggerObject.getName() + ": ";
			if (stringFromParent && !((ITreeObject) g_triggerObject).getParent().toString().equals("")) {
				sb.append(preDetail);
				sb.append(((ITreeObject) g_triggerObject).getParent().toString());
			} else if (specialEditorLabel && g_triggerObject.toSpecialString() != null && !g_triggerObject.toSpecialString().equals("")) {		// In the detailview sometimes we want to show more information
				sb.append(preDetail);
				sb.append(g_triggerObject.toSpecialString());
			} else {
				sb.append(preDetail);
				sb.append(g_triggerObject.toString());
			}
		}
		
		// The "for" part is skipped for repository triggers. When the trigger's string is empty,
		// the " for Name: " prefix is dropped too.
		if (!(g_triggerObject instanceof Repository) && more) {
			String preMore = " for " + g_triggerObject.getName() + ": ";
			if (stringFromParent && ((ITreeObject) g_triggerObject).getParent().toString() != null && !((ITreeObject) g_triggerObject).getParent().toString().equals("")) {
				sb.append(preMore);
				sb.append(((ITreeObject) g_triggerObject).getParent().toString());
			} else if (specialEditorLabel && g_triggerObject.toSpecialString() != null && !g_triggerObject.toSpecialString().equals("")) {		// In the detailview sometimes we want to show more information
				sb.append(preMore);
				sb.append(g_triggerObject.toSpecialString());
			} else {
				if (g_triggerObject.toString() != null && !g_triggerObject.toString().equals("")) {
					sb.append(preMore);
				}
				sb.append(g_triggerObject.toString());
			}
		}
		
		// The postfix is separated by specialPostSeparator when given, otherwise by " / ".
		if (postAddition != null) {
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
	 * Uses the same layout as setTableLabel but returns the text instead of showing it. The
	 * default prefix is the view object's simple class name, and the detail and "for" parts are
	 * appended without checking for empty strings.
	 */
	protected String getSectionViewTitle(String preAddition, boolean more, boolean detail, boolean stringFromParent ,boolean specialEditorLabel, String postAddition) {
		StringBuffer sb = new StringBuffer();
		if (g_triggerObject instanceof Repository) {
			sb.append(((Repository) g_triggerObject).getNickname());
		} else {
			sb.append(ConnectionController.getRepositoriesWithSession().get(g_triggerObject.getSessionId()).getNickname());
		}
			
		sb.append(" - ");
		if (preAddition != null) {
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
		
		if (postAddition != null) {
			sb.append(" / ");
			sb.append(postAddition);
		}
		return sb.toString();
	}

	/**
	 * Creates the columns
	 */
	protected void createTableColumns() {
		// Rebuilds the table columns from the view object's headers, reusing existing viewer
		// columns by position. A header with an icon id, a favourite flag or a non-blank label
		// takes the next index. A new column is created when none exists there, and surplus old
		// columns are disposed. Each column stores its index, field name and type as data, which
		// TableSortListener reads.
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
        for (Item item : g_viewObject.getHeaders().values()) {
			String label = item.getValue();
			String id = item.getId();
			boolean isFavourite = item.isFavourite();
			boolean isIconHeader = MdUtil.checkIconHeader(id);
			if (isIconHeader || isFavourite || (label != null && !label.equals(""))) {
				String type = item.getType();
				if (tableViewerColumns.size() <= columnCount) {
					try {
						currentTableViewerColumn = new TableViewerColumn(g_tableViewer, SWT.NONE, columnCount);
						currentTableViewerColumn.getViewer().setLabelProvider(g_tableViewer.getLabelProvider());
						currentTableColumn = currentTableViewerColumn.getColumn();
					} catch (Exception e) {}
				} else {
					try {
						currentTableViewerColumn = tableViewerColumns.get(columnCount);
						currentTableColumn = currentTableViewerColumn.getColumn();
						// The sort listener is removed here before it may be added again below, so
						// a reused column does not end up holding it twice.
						currentTableColumn.removeListener(SWT.Selection, g_tableSortListener);
					} catch (Exception e) {}
				}
				
				if (columnCount == 3 && this instanceof MdSourceImportDefinitionsView) {		// For the column with the symbols, we need two different symbol states 
					currentTableViewerColumn.setEditingSupport(new MdTableListViewEditingSupport(g_tableViewer,id,columnCount,this));
					currentTableViewerColumn.setLabelProvider(new MdOwnerDrawLabelProvider(g_viewObject.getSessionId(),columnCount));
				} else if (id.equals("ENTSEV") && this instanceof MdCompileLogView) {			// For the column with the symbols, we need two different symbol states
					currentTableViewerColumn.setEditingSupport(new MdTableListViewEditingSupport(g_tableViewer,id,columnCount,this));
				} else if (MdStore.EDITABLE_TABLE_COLUMNS.contains(id)) {								// Normal case
					currentTableViewerColumn.setEditingSupport(new MdTableListViewEditingSupport(g_tableViewer,id,columnCount,this));
				}
				
				currentTableColumn.setData("ci", columnCount);
				currentTableColumn.setData("fieldName", id);
				currentTableColumn.setData("fieldType", type);
				
				// Favourite columns, and fields that MdUtil.canSort rejects, get no sort listener.
				if (!isFavourite) {
					if (MdUtil.canSort(id)) {
						currentTableColumn.addListener(SWT.Selection, g_tableSortListener);
					}
				}
				
				if (isIconHeader) {
					currentTableColumn.setText("");
				} else {
					currentTableColumn.setText(label);
				}
				
				currentTableColumn.setResizable(true);

				if (COLUMNS_TO_RIGHT_ALIGN.contains(id)) {
					currentTableColumn.setAlignment(SWT.RIGHT);
				}
				columnCount++;
			}
		}
		if (columns.length > columnCount) { // Remove unnecessary columns
			for(int i = columnCount; i < columns.length; i++) {
				columns[i].dispose();
			}
		}
		g_tableViewer.getTable().setHeaderVisible(true);
	}
	
	/**
	 * Caution: Use this method very carefully, try to use {@link #createTableColumns()} instead 
	 */
	protected void createTableColumnsOrig() {
		// Variant of createTableColumns in which a header with a blank label still takes a column
		// while an old column exists at that index, and surplus columns are not disposed.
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
        for (Item item : g_viewObject.getHeaders().values()) {
			String label = item.getValue();
			String id = item.getId();
			boolean isFavourite = item.isFavourite();
			boolean isIconHeader = MdUtil.checkIconHeader(id);
			if (isIconHeader || isFavourite || (label != null && !label.equals("")) || columns.length > columnCount) {
				String type = item.getType();
				if (tableViewerColumns.size() <= columnCount) {
					try {
						currentTableViewerColumn = new TableViewerColumn(g_tableViewer, SWT.NONE, columnCount);
						currentTableViewerColumn.getViewer().setLabelProvider(g_tableViewer.getLabelProvider());
						currentTableColumn = currentTableViewerColumn.getColumn();
					} catch (Exception e) {}
				} else {
					try {
						currentTableViewerColumn = tableViewerColumns.get(columnCount);
						currentTableColumn = currentTableViewerColumn.getColumn();
						currentTableColumn.removeListener(SWT.Selection, g_tableSortListener);
					} catch (Exception e) {}
				}
				
				if (columnCount == 3 && this instanceof MdSourceImportDefinitionsView) {		// For the column with the symbols, we need two different symbol states 
					currentTableViewerColumn.setEditingSupport(new MdTableListViewEditingSupport(g_tableViewer,id,columnCount,this));
					currentTableViewerColumn.setLabelProvider(new MdOwnerDrawLabelProvider(g_viewObject.getSessionId(),columnCount));
				} else if (id.equals("ENTSEV") && this instanceof MdCompileLogView) {			// For the column with the symbols, we need two different symbol states
					currentTableViewerColumn.setEditingSupport(new MdTableListViewEditingSupport(g_tableViewer,id,columnCount,this));
				} else if (MdStore.EDITABLE_TABLE_COLUMNS.contains(id)) {								// Normal case
					currentTableViewerColumn.setEditingSupport(new MdTableListViewEditingSupport(g_tableViewer,id,columnCount,this));
				}
				
				currentTableColumn.setData("ci", columnCount);
				currentTableColumn.setData("fieldName", id);
				currentTableColumn.setData("fieldType", type);
				
				if (!isFavourite) {
					if (MdUtil.canSort(id)) {
						currentTableColumn.addListener(SWT.Selection, g_tableSortListener);
					}
				}
				
				if (isIconHeader) {
					currentTableColumn.setText("");
				} else {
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
	 * Variant that gives each new column its own tooltip label provider, built from
	 * g_tableLabelProviderClass with the session and column index, and gives every column editing
	 * support. A blank-label header at an index where an old column exists leaves that column
	 * untouched. Because the continue skips the increment, the next header takes the same index.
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
		boolean labelIsBlank = false;
		for (Item item : g_viewObject.getHeaders().values()) {
			labelIsBlank = false;
			String label = item.getValue();
			if (label == null || label.equals("")) {
				labelIsBlank = true;
			}
			String id = item.getId();
			boolean isFavourite = item.isFavourite();
			boolean isIconHeader = MdUtil.checkIconHeader(id);
			if (!labelIsBlank || isIconHeader || isFavourite || columns.length > columnCount) {		// Otherwise we do nothing (no columns, no renewal)
				String type = item.getType();
				if (tableViewerColumns.size() <= columnCount) {
					try {
						currentTableViewerColumn = new TableViewerColumn(g_tableViewer, SWT.NONE, columnCount);
						currentTableColumn = currentTableViewerColumn.getColumn();

						// Set label provider
						MdTableTooltipLabelProvider labelProvider = (MdTableTooltipLabelProvider) g_tableLabelProviderClass.newInstance();	//Dynamic loading
						labelProvider.setSessionId(g_sessionId);
						labelProvider.setColumnIndex(columnCount);
						currentTableViewerColumn.setLabelProvider(labelProvider);
					} catch (Exception e) {}
				} else {
					try {
						currentTableViewerColumn = tableViewerColumns.get(columnCount);
						currentTableColumn = currentTableViewerColumn.getColumn();
						currentTableColumn.removeListener(SWT.Selection, g_tableSortListener);
					} catch (Exception e) {}
				}

				if (labelIsBlank && !isFavourite && !isIconHeader) {
					continue;
				}

				if (!isFavourite && !isIconHeader) {
					currentTableColumn.setText(label);
				} else {
					currentTableColumn.setText("");
				}
				
				currentTableColumn.setImage(null);
				currentTableColumn.setData("ci", columnCount);
				currentTableColumn.setData("fieldName", id);
				currentTableColumn.setData("fieldType", type);
				if (!isFavourite) {
					if (MdUtil.canSort(id)) {
						currentTableColumn.addListener(SWT.Selection, g_tableSortListener);
					}
				}
				currentTableColumn.setMoveable(false);			// We need this to sync with favouriteFields later on
				currentTableColumn.setResizable(true);

				currentTableViewerColumn.setEditingSupport(new MdTableListViewEditingSupport(g_tableViewer, id, columnCount, this));

				if (columnCount == 3 && this instanceof MdSourceImportDefinitionsView) {		// For the column with the symbols, we need two different symbol states 
					currentTableViewerColumn.setLabelProvider(new MdOwnerDrawLabelProvider(g_viewObject.getSessionId(),columnCount));
				}

				if (COLUMNS_TO_RIGHT_ALIGN.contains(id)) {
					currentTableColumn.setAlignment(SWT.RIGHT);
				}
				columnCount++;
			}
		}
		if (columnCount < columns.length) {
			for (int i = columnCount; i < columns.length; i++) {
				columns[i].dispose();
			}
		}
		g_tableViewer.getTable().setHeaderVisible(true);
	}
	
	/**
	 * Appends new owner-drawn columns without reusing or disposing existing ones. Column 0 is 200
	 * wide, and L-type fields are 200. Others are ten times the larger of field length and label
	 * length, capped at 400, so length 12 gives 120 and length 50 gives 400. A length of 0 stays
	 * 0. Blank labels are skipped only when no old column exists at that index.
	 */
	protected void createOwnerTableColumns(IMdColumnLabelProvider cellLabelProvider) {
		int columnCount = 0;
		int fieldLength = 0;
		
		TableColumn[] columns = g_tableViewer.getTable().getColumns();
        for (Item item : g_viewObject.getHeaders().values()) {
    		String columnLabel = item.getValue();
    		String columnName = item.getId();
    		if (columnLabel == null || columnLabel.equals("")) {
    			if (columns.length <= columnCount)
    				continue;
    		}
            
            fieldLength = item.getLength();
            if (columnLabel.length() > fieldLength) {
            	fieldLength = columnLabel.length();
            }
            String columnType = item.getType();
            try {
                TableViewerColumn tc = new TableViewerColumn(g_tableViewer, SWT.BORDER, columnCount);
            	if (columnCount == 0) {
            		fieldLength = 200;
            		tc.setLabelProvider(new MdOwnerDrawLabelProvider(g_viewObject.getSessionId(),columnCount));
				} else if (columnName.equals("MDBSTS") && this instanceof MdSourceImportDefinitionsView) {
					tc.setEditingSupport(new MdTableListViewEditingSupport(g_tableViewer, columnName, columnCount, this));
					tc.setLabelProvider(new MdOwnerDrawLabelProvider(g_viewObject.getSessionId(),columnCount));
	        		if ("L".equals(columnType)) {
	        			fieldLength = 200;
	        		} else if (fieldLength > 0){
	        			fieldLength *= 10;
	        			if (fieldLength > 400) {
	        				fieldLength = 400;
	        			}
	        		}
					tc.getColumn().setMoveable(true);
				} else { // Normal case
            		tc.setLabelProvider(new MdOwnerDrawLabelProvider(g_viewObject.getSessionId(),columnCount));
            		if ("L".equals(columnType)) {
            			fieldLength = 200;
            		} else if (fieldLength > 0){
            			fieldLength *= 10;
            			if (fieldLength > 400) {
            				fieldLength = 400;
            			}
            		}
					tc.getColumn().setMoveable(true);
           		}
                tc.getColumn().setData("ci", columnCount);
                tc.getColumn().addListener(SWT.Selection, g_tableSortListener);
            	tc.getColumn().setText(columnLabel);
            	tc.getColumn().setWidth(fieldLength);
            	tc.getColumn().setResizable(true) ;
            	tc.getColumn().setMoveable(true);
            } catch (Exception e) {
            }
            columnCount++;
        }
    	g_tableViewer.getTable().setHeaderVisible(true);
	}

	/**
	 * Disposes every column and rebuilds from the headers, skipping blank labels. The first column
	 * is 250 wide and L-type columns 200. Others are ten times the larger of field and label
	 * length, capped at 400. In the old validity check view, the MDOBJA column also gets a cell
	 * editor.
	 */
	protected void updateTableColumns(Map<String, Item> headerItems, Listener sortListener) {
		int columnCount = 0;
		int fieldLength = 0;
		TableColumn[] columns = g_tableViewer.getTable().getColumns();
		for (int i = 0; i < columns.length; i++) {
			columns[i].dispose();
		}
        for (Item item : headerItems.values()) {
    		String fieldLabel = item.getValue();
    		if (fieldLabel == null || fieldLabel.equals("")) {
    			continue;
    		}
            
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
				} else { // Normal case
            		if ("L".equals(fieldType)) {
            			fieldLength = 200;
            		} else if (fieldLength > 0){
            			fieldLength *= 10;
            			if (fieldLength > 400) {
            				fieldLength = 400;
            			}
            		}
					tc.getColumn().setMoveable(true);
           		}
            	if (g_currentViewId.equals("com.md.mdcms.views.MdRFPValidityCheckViewOld")) {		// Special Case for RFPValidityCheckViewOld, we are given OptionLists back and need an editor for MDOBJA entry field
					if (item.getId().equals("MDOBJA")) {
						tc.setEditingSupport(new ViewEditingSupport(false, g_tableViewer, item.getId(), columnCount, this));
					}
				}
                tc.getColumn().setData("ci", columnCount);
                tc.getColumn().setData("fieldName", item.getId());
                tc.getColumn().addListener(SWT.Selection, sortListener);
            	tc.getColumn().setText(fieldLabel);
            	tc.getColumn().setWidth(fieldLength);
            	tc.getColumn().setResizable(true) ;
            	tc.getColumn().setMoveable(true);
            } catch (Exception e) {
            }
            columnCount++;
        }
    	g_tableViewer.getTable().setHeaderVisible(true);
    	g_tableViewer.getTable().setLinesVisible(true);
	}

	/**
	 * Columns that already exist at an index are only renamed and lose their sort image. New
	 * columns are created past the end with the width rules of updateTableColumns. A blank-label
	 * header beyond the existing columns is skipped, and columns left over after the last header
	 * are disposed.
	 */
	protected void updateTableColumnsNew2(Map<String, Item> headerItems, Listener sortListener) {
		int columnCount = 0;
		int fieldLength = 0;
		TableColumn[] columns = g_tableViewer.getTable().getColumns();
		Iterator<Item> iterator = headerItems.values().iterator();
        while (iterator.hasNext()) {
        	Item item = iterator.next();
    		String fieldLabel = item.getValue();
    		if (fieldLabel == null || fieldLabel.equals("")) {
    			if (columns.length <= columnCount)
    				continue;
    		}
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
	            		} else { // Normal case
		            		if ("L".equals(fieldType)) {
		            			fieldLength = 200;
		            		} else if (fieldLength > 0){
		            			fieldLength *= 10;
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
	            	tc.getColumn().setResizable(true) ;
	            	tc.getColumn().setMoveable(true);
	            } catch (Exception e) {
	            }
    		} else {
    			columns[columnCount].setText(fieldLabel);
    			columns[columnCount].setImage(null);
    		}
            columnCount++;
        }
        if (columnCount < columns.length) {
        	for(int i = columnCount; i < columns.length; i++) {
        		columns[i].dispose();
        	}
        }
    	g_tableViewer.getTable().setHeaderVisible(true);
    	g_tableViewer.getTable().setLinesVisible(true);
	}
	
	/**
	 * The IFS view keeps its predefined columns; other views have all tree columns disposed and
	 * recreated.
	 */
	public void createTreeTableColumnsTooltip() {
		if (!(g_viewObject instanceof IFSFileObject)) {	// The IFS-View has an predefined populated TreeViewer
			disposeTreeColumns();
			createColumnsForParent();
			g_treeViewer.refresh();
			g_treeViewer.getTree().setHeaderVisible(true);
		}
	}

	/**
	 * Creates the tree columns with tooltip label providers
	 */
	private int createColumnsForParent() {
		// Creates one column per favourite or labelled header, each with its own tooltip label
		// provider built from g_treeLabelProviderClass. The first pass finds
		// columnIndexAfterFavourites. When the header at index 1 is a favourite, it is the index
		// of the first later non-favourite header, so headers name, fav, fav, status give 3;
		// otherwise it stays 2. Returns the number of columns created.
		int columnCount = 0;
	    g_treeViewer.setTooltip(g_tooltip);
		TreeViewerColumn currentTreeViewerColumn = null;
		TreeColumn currentTreeColumn = null;
		boolean hasFavourites = false;
		int columnIndexAfterFavourites = 2;		// Default is 2 so that the taskbuttons are not shown if no favourites
		
		g_gridSet = new GridSet(g_sessionId, g_treeViewer, g_viewObject.getScreen(), g_viewObject.getGridId(), g_sortColumnName, g_ascendingSort);
		
        for (Item parentHeaderItem : g_viewObject.getHeaders().values()) {
			boolean favourite = parentHeaderItem.isFavourite();
			if (favourite && columnCount == 1) {
				hasFavourites =true;
			} else if (hasFavourites && !favourite && columnCount > 1) {
				columnIndexAfterFavourites = columnCount;
				break;
			}
			columnCount++;
		}		
        
        columnCount = 0;
        for (Item item : g_viewObject.getHeaders().values()) {
			String label = item.getValue();
			String id = item.getId();
			boolean favourite = item.isFavourite();
			if (favourite || (label != null && !label.equals(""))) {
				try {
					currentTreeViewerColumn = new TreeViewerColumn(g_treeViewer, SWT.NONE, columnCount);
					currentTreeColumn = currentTreeViewerColumn.getColumn();
					
					// Set label provider
					MdTreeTooltipLabelProvider treeTooltipLabelProvider = (MdTreeTooltipLabelProvider) g_treeLabelProviderClass.newInstance();	//Dynamic loading
					treeTooltipLabelProvider.setSessionId(g_sessionId);
					treeTooltipLabelProvider.setColumnIndex(columnCount);
					treeTooltipLabelProvider.setColumnIndexAfterFavourites(columnIndexAfterFavourites);
					treeTooltipLabelProvider.setOptionlistItemsMap(g_optionlistItemsMap);
					currentTreeViewerColumn.setLabelProvider(treeTooltipLabelProvider);
				} catch (Exception e) {
					MdLog.logError(LOG,e);
				}
				
				if (!item.isFavourite()) {
					currentTreeColumn.setText(label);
				} else {
					currentTreeColumn.setText("");
				}
				currentTreeColumn.setImage(null);
				currentTreeColumn.setData("fieldName", id);
				currentTreeColumn.setMoveable(false);			// We need this to sync with favouriteFields
				currentTreeColumn.setResizable(true);
				
				// Set the listener when not SRCICO and not favourite
				if (!id.equals("SRCICO")) {
					if (!favourite) {
						currentTreeColumn.addListener(SWT.Selection, g_treeTableSortListener);	// Favourite fields are not sorted 
					}
				}
				
				// Set editor if necessary
				currentTreeViewerColumn.setEditingSupport(new MdTreeListViewEditingSupport(g_treeViewer, columnCount, id, this));
	
				// Alignment
				if (COLUMNS_TO_RIGHT_ALIGN.contains(id)) {
					currentTreeColumn.setAlignment(SWT.RIGHT);
				}
				columnCount++;
			}
		}
		return columnCount;
	}
	
	private void disposeTreeColumns() {
		TreeColumn[] columns = g_treeViewer.getTree().getColumns();
		for (TreeColumn column : columns) {
			column.dispose();
		}
	}
	
	/**
	 * Counts the headers that get a column (labelled or favourite). When no element is expanded,
	 * or the only expanded one was just collapsed, it disposes tree columns beyond that count.
	 */
	@Override
	public void adjustTreeTableColumnsAfterCollapse() {
		int visibleHeaderSize = 0;
		for (Item item : g_viewObject.getHeaders().values()) {
			String label = item.getValue();
			boolean favourite = item.isFavourite();
			if (label != null && !label.equals("") || favourite) {
				visibleHeaderSize++;
			}
		}
		
		int expandedElements = g_treeViewer.getExpandedElements().length;
		if (expandedElements == 0 || (expandedElements == 1 && g_treeViewer.justCollapsed())) {
			TreeColumn[] columns = g_treeViewer.getTree().getColumns();
			if (visibleHeaderSize < columns.length) {
				for(int i = visibleHeaderSize; i < columns.length; i++) {
					columns[i].dispose();
				}
			}
		}
	}

	/**
	 * This is the original plain function, if you have to use it with TableViewerColumns check if you need to
	 * and implement the following stuff maybe
	 */
	public void createTreeTableColumnsTooltipOld() {
		// Variant of createColumnsForParent that keeps existing columns by position. Kept columns
		// lose their sort listener and editing support, and their label provider is told the new
		// favourite boundary. Surplus columns are disposed only under the same collapse condition
		// as adjustTreeTableColumnsAfterCollapse.
		int columnCount = 0;
	    g_treeViewer.setTooltip(g_tooltip);  
		TreeViewerColumn currentTreeViewerColumn = null;
		TreeColumn currentTreeColumn = null;
		boolean hasFavourites = false;
		int columnIndexAfterFavourites = 2;		// Default is 2 so that the taskbuttons are not shown if no favourites
		
		g_gridSet = new GridSet(g_sessionId, g_treeViewer, g_viewObject.getScreen(), g_viewObject.getGridId(), g_sortColumnName, g_ascendingSort);

		// Fill the list with the already present columns
        List<TreeViewerColumn> treeViewerColumns = new ArrayList<TreeViewerColumn>();
        TreeColumn[] columns = g_treeViewer.getTree().getColumns();
        for (TreeColumn column : columns) {
            Object data = column.getData("org.eclipse.jface.columnViewer");
            if (data instanceof TreeViewerColumn) {
            	TreeViewerColumn tvc = (TreeViewerColumn) data;
                treeViewerColumns.add(tvc);
            }
        }
        
		//Determine the column in which favourites must be placed
        for (Item item : g_viewObject.getHeaders().values()) {
			boolean favourite = item.isFavourite();
			if (favourite && columnCount == 1) {
				hasFavourites =true;
			} else if (hasFavourites && !favourite && columnCount > 1) {
				columnIndexAfterFavourites = columnCount;
				break;
			}
			columnCount++;
		}		
        
        columnCount = 0;
        int visibleHeaderSize = 0;
        for (Item item : g_viewObject.getHeaders().values()) {
			String label = item.getValue();
			String id = item.getId();
			boolean favourite = item.isFavourite();
			if (favourite || (label != null && !label.equals("")) || columns.length > columnCount) {
				if (label != null && !label.equals("") || favourite) {
					visibleHeaderSize++;		//Here we count all visible Headersize
				}
				
				if (treeViewerColumns.size() <= columnCount) {
					try {
						currentTreeViewerColumn = new TreeViewerColumn(g_treeViewer, SWT.NONE, columnCount);
						currentTreeColumn = currentTreeViewerColumn.getColumn();
						
						// Set label provider
						MdTreeTooltipLabelProvider treeTooltipLabelProvider = (MdTreeTooltipLabelProvider) g_treeLabelProviderClass.newInstance();	//Dynamic loading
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
						
						// Remove the listener
						columns[columnCount].removeListener(SWT.Selection, g_treeTableSortListener);
						
						// Remove the cell editor
						currentTreeViewerColumn.setEditingSupport(null);

						MdTreeTooltipLabelProvider labelProvider = (MdTreeTooltipLabelProvider) currentTreeViewerColumn.getViewer().getLabelProvider(columnCount);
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
				currentTreeColumn.setMoveable(false);			// We need this to sync with favouriteFields
				currentTreeColumn.setResizable(true);
				
				// Set the listener when not SRCICO and not favourite
				if (!id.equals("SRCICO")) {
					if (!favourite) {
						currentTreeColumn.addListener(SWT.Selection, g_treeTableSortListener);	// Favourite fields are not sorted 
					}
				}
				
				// Set editor if necessary
				currentTreeViewerColumn.setEditingSupport(new MdTreeListViewEditingSupport(g_treeViewer, columnCount, id, this));
	
				// Alignment
				if (COLUMNS_TO_RIGHT_ALIGN.contains(id)) {
					currentTreeColumn.setAlignment(SWT.RIGHT);
				}
				columnCount++;
			}
		}
        int expandedElements = g_treeViewer.getExpandedElements().length;
		if (expandedElements == 0 || (expandedElements == 1 && g_treeViewer.justCollapsed())) {
			if (visibleHeaderSize < columns.length) {
				for (int i = visibleHeaderSize; i < columns.length; i++) {
					columns[i].dispose();
				}
			}
		}
		g_treeViewer.getTree().setHeaderVisible(true);
	}

	/**
	 * Builds tree columns with the shared label provider (a styled one in the deployment log
	 * view), reusing existing columns by position and disposing surplus ones. Widths follow the
	 * id: SRCICO and favourites 25, URL 50, MMTCNT 40, ENTMSG 600, MDRFP 75, and MDPROJ or MDOBJA
	 * 150 in the named views. Other columns use the ten-times rule capped at 400, or 200 for type
	 * L.
	 */
	@Override
	public void createTreeTableColumns() {
		int columnCount = 0;
		int length = 0;
		TreeViewerColumn currentTreeViewerColumn = null;
		TreeColumn currentTreeColumn = null;
		
		g_gridSet = new GridSet(g_sessionId, g_treeViewer, g_viewObject.getScreen(), g_viewObject.getGridId(), g_sortColumnName, g_ascendingSort);
		
		List<TreeViewerColumn> tableViewerColumns = new ArrayList<TreeViewerColumn>();
		TreeColumn[] columns = g_treeViewer.getTree().getColumns();
		for (TreeColumn column : columns) {
			Object data = column.getData("org.eclipse.jface.columnViewer");
			if (data instanceof TreeViewerColumn) {
				TreeViewerColumn tvc = (TreeViewerColumn) data;
				tableViewerColumns.add(tvc);
			}
		}
		for (Item item : g_viewObject.getHeaders().values()) {
			String label = item.getValue();
			String id = item.getId();
			boolean favourite = item.isFavourite();
			if (id.equals("SRCICO") || favourite || (label != null && !label.equals("")) || columns.length > columnCount) {
				length = item.getLength();
				if (label.length() > length) {
					length = label.length();
				}
				String type = item.getType();
				if (tableViewerColumns.size() <= columnCount) {
					try {
						currentTreeViewerColumn = new TreeViewerColumn(g_treeViewer, SWT.NONE, columnCount);
						if (this instanceof MdRFPDeploymentLogView) {
							MdStyledCellLabelProvider mdStyledLabelProvider = new MdStyledCellLabelProvider(g_treeViewer);
							currentTreeViewerColumn.getViewer().setLabelProvider(mdStyledLabelProvider);
						} else {
							currentTreeViewerColumn.getViewer().setLabelProvider(g_treeLabelProvider);
						}
						currentTreeColumn = currentTreeViewerColumn.getColumn();
						if (!id.equals("SRCICO") && !favourite) {
							currentTreeColumn.addListener(SWT.Selection, g_treeTableSortListener);
						}
					} catch (Exception e) {
						MdLog.logError(LOG,e);
					}
				} else {
					try {
						currentTreeViewerColumn = tableViewerColumns.get(columnCount);
						currentTreeColumn = currentTreeViewerColumn.getColumn();
						// A reused column may still hold the table sort listener from an earlier
						// layout, so it is removed. The tree sort listener is then removed or
						// added according to SRCICO and favourite status.
						columns[columnCount].removeListener(SWT.Selection, g_tableSortListener);
						if (id.equals("SRCICO")) { 	// Never sorted
							columns[columnCount].removeListener(SWT.Selection, g_treeTableSortListener);
						} else {
							if (item.isFavourite()) {	// Favourite fields are not sorted
								columns[columnCount].removeListener(SWT.Selection, g_treeTableSortListener);
							} else {
								columns[columnCount].addListener(SWT.Selection, g_treeTableSortListener);
							}
						}
					} catch (Exception e) {
					}
				}
				currentTreeColumn.setText(label);
				currentTreeColumn.setImage(null);
				currentTreeColumn.setData("fieldName", id);
				currentTreeColumn.setMoveable(false);			// We need this to sync with favouriteFields
				currentTreeColumn.setResizable(true);
				if (id.equals("SRCICO")) { 	// Never sorted
					length = 25;
					currentTreeViewerColumn.setEditingSupport(new MdTreeListViewEditingSupport(g_treeViewer, columnCount, id, this));
				} else if (g_currentViewId.equals("com.md.mdcms.views.MdIFSView") && id.equals("VIEWICO")) {
					currentTreeViewerColumn.setEditingSupport(new MdTreeListViewEditingSupport(g_treeViewer, columnCount, id, this));
				} else if (favourite) { 	// Favourite fields are not sorted
					length = 25;
					currentTreeViewerColumn.setEditingSupport(new MdTreeListViewEditingSupport(g_treeViewer, columnCount, id, this));
				} else if ((g_currentViewId.equals("com.md.mdcms.views.MdRFPSendView") || g_currentViewId.equals("com.md.mdcms.views.MdObjectView"))	&& id.equals("MDRFP")){ 	// Special for RFP Column
					length = 75;
					currentTreeViewerColumn.setEditingSupport(new MdTreeListViewEditingSupport(g_treeViewer, columnCount, id, this));
				} else if ((g_currentViewId.equals("com.md.mdcms.views.MdObjectView")) && id.equals("MDPROJ")) { 	// Special for PROJ Column
					length = 150;
					currentTreeViewerColumn.setEditingSupport(new MdTreeListViewEditingSupport(g_treeViewer, columnCount, id, this));
				} else if ((g_currentViewId.equals("com.md.mdcms.views.MdObjectView")) && id.equals("MDOBJA")) { 	// Special for OBJECT HISTORY Column
					length = 150;
					currentTreeViewerColumn.setEditingSupport(new MdTreeListViewEditingSupport(g_treeViewer, columnCount, id, this));
				} else if (id.equals("ENTMSG")) { 	// Special for MESSAGE Column
					length = 600;
					currentTreeViewerColumn.setEditingSupport(new MdTreeListViewEditingSupport(g_treeViewer, columnCount, id, this));
				} else if (id.equals("ENTLNK")) { 	// Special for LINK Columns
					currentTreeViewerColumn.setEditingSupport(new MdTreeListViewEditingSupport(g_treeViewer, columnCount, id, this));
				} else if (id.equals("URL")) { 	// Special for URL Columns
					currentTreeViewerColumn.setEditingSupport(new MdTreeListViewEditingSupport(g_treeViewer, columnCount, id, this));
					length = 50;
				} else if (id.equals("MMTCNT")) {
					currentTreeViewerColumn.setEditingSupport(new MdTreeListViewEditingSupport(g_treeViewer, columnCount, id, this));
					length = 40;
				} else if (id.equals("MMSTS") || id.equals("MDTSKS")) { // Special Column for TASKSTATUS
					currentTreeViewerColumn.setEditingSupport(new MdTreeListViewEditingSupport(g_treeViewer, columnCount, id, this));
				} else {
					if ("L".equals(type)) {
						length = 200;
					} else if (length > 0) {
						length *= 10;
						if (length > 400) {
							length = 400;
						}
					}
				}
				// The first column starts at least 250 wide. A resize listener sets it back to 50
				// pixels whenever it is made narrower than that.
				if (columnCount == 0) {
					if (length < 250) {
						length = 250;
					}
					currentTreeColumn.addControlListener(new ControlListener() {
						public void controlResized(ControlEvent event) {
							TreeColumn treeColumn = (TreeColumn) event.getSource();
							if (treeColumn.getWidth() < 50) {
								treeColumn.setWidth(50);
							}
						}

						public void controlMoved(ControlEvent event) {
						}
					});
				}

				if (COLUMNS_TO_RIGHT_ALIGN.contains(id)) {
					currentTreeColumn.setAlignment(SWT.RIGHT);
				}
				columnCount++;
			}
		}
		if (columnCount < columns.length) { // Remove unnecessary columns
			for(int i = columnCount; i < columns.length; i++) {
				columns[i].dispose();
			}
		}
		g_treeViewer.getTree().setHeaderVisible(true);
	}

	/**
	 * Tree counterpart of updateTableColumnsNew2, working on the viewer, provider and listener
	 * passed in. New SRCICO columns are 25 wide, fixed and editable, and a new first column is 250
	 * wide and not movable. Others follow the L and ten-times rules.
	 */
	protected void updateTreeTableColumnsNew2(Map<String, Item> headerItems, TreeViewer treeViewer, IMdTreeLabelProvider labelProvider, Listener sortListener) {
		int columnCount = 0;
		int fieldLength = 0;
		TreeColumn[] columns = treeViewer.getTree().getColumns();
        for (Item item : headerItems.values()) {
        	String fieldLabel = item.getValue();
        	String fieldId = item.getId();
    		if (fieldLabel == null || fieldLabel.equals("")) {
    			if (columns.length <= columnCount)
    				continue;
    		}
    		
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
    					} else if (fieldLength > 0){
    						fieldLength *= 10;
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
    	treeViewer.getTree().setHeaderVisible(true);
    	treeViewer.getTree().setLinesVisible(true);
	}
	
	/**
	 * Decorates a detail property table. Column 0 is titled with the caption plus PROPERTY. Rows
	 * listed in editablePositions (zero-based) get the widget background in column 1. With
	 * messages, only the first message is used: its field positions are one-based, so positions 3
	 * and 5 mark rows 2 and 4 red in column 1 and info-coloured in column 2, and those rows are
	 * selected. Without messages, column 2's title is cleared.
	 */
	protected void updateDetailTableColumns(List<MdMessage> messages, String caption, Vector<Integer> editablePositions) {
		TableColumn[] columns = g_tableViewer.getTable().getColumns();
    	columns[0].setText(caption + " " + PROPERTY);

    	columns[0].pack();
		if (editablePositions != null && !editablePositions.isEmpty()) {
			for (Integer integer : editablePositions) {
				try {
					g_tableViewer.getTable().getItem(integer.intValue()).setBackground(1, SWTResourceManager.getColor(SWT.COLOR_WIDGET_BACKGROUND));
				} catch (Exception e) {
					MdLog.logError("updateDetailTableColums -> editablePositions", e);
				}
			}
		}
		if (messages != null) {
			columns[2].setText(EXCEPTION);
	    	columns[2].pack();
			MdMessage mdm = messages.get(0);
			Integer[] sel = mdm.getFieldPositions().toArray(new Integer[mdm.getFieldPositions().size()]);
        	int[] selint = new int[sel.length];
        	for (int i = 0; i < sel.length; i++) {
				selint[i] = sel[i] - 1;
				g_tableViewer.getTable().getItem(selint[i]).setBackground(1, SWTResourceManager.getColor(SWT.COLOR_RED)); 
				g_tableViewer.getTable().getItem(selint[i]).setBackground(2, SWTResourceManager.getColor(SWT.COLOR_INFO_BACKGROUND)); 
			}
        	g_tableViewer.getTable().setSelection(selint);
		} else {
			columns[2].setText("");
	    	columns[2].pack();
		}
	}
	
	/**
	 * Writes each check button's selection back into its field as the text true or false. Buttons
	 * without a fieldName are ignored; updateViewWidgetSingleFields goes the other way.
	 */
	protected void fillViewObjectFields() {
		for (Object widget : g_uiObjects.values()) {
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
	 * Shows the view object's values in the widgets. A button is checked only when the value is
	 * true, ignoring case, and a text field gets the value as it is.
	 */
	protected void updateViewWidgetSingleFields() {
		String fieldName = null;
		String fieldValue = null;
		for (Object widget : g_uiObjects.values()) {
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
	 * Creates the toolkit on first use and again when the existing one reports no colors.
	 */
	protected FormToolkit getFormToolkit(Display display) {
		if (g_formToolkit == null || g_formToolkit.getColors() == null) {
			g_formToolkit = new FormToolkit(display);
		}
		return g_formToolkit;
	}

	/**
	 * Processes the source of each selected model object; the COMMIT field is removed afterwards
	 */
	protected void openCmtSourceAction() {
		for (Object obj : g_selectedObjectsInView) {
			if (obj instanceof IModel) {	// ModelObject
				IModel currentObject = (IModel) obj; 
				try {
					// the job marks the object it opens COMMIT after this returns: a copy, so that the row's later jobs do not open the committed version
					IModel workObject = (IModel) currentObject.getClass().newInstance();
					workObject.setModel(currentObject);
					FileSourceController fsc = new FileSourceController();
					fsc.processSourceWithJob(g_parent, workObject, false, true, false, g_tableViewer, g_currentViewId);
				} catch (Exception e) {
					if (e instanceof UserException) {
						MessageDialog.openWarning(g_parent.getShell(), e.getLocalizedMessage(), e.getMessage()); 
					} else {
						MessageDialog.openError(g_parent.getShell(), "Unknown problem opening editor", e.getCause() + " / " + e.getMessage()); 
					}
					MdLog.logError(LOG, "editObject", e);
				} finally {
					// COMMIT is removed from the row object even when opening failed.
					currentObject.removeField("COMMIT");
				}
			}
		}
	}
	
	/**
	 * Passes no explicit object, so the current selection is processed.
	 */
	protected void sourceAction(boolean archived, boolean forEdit) {
		sourceAction(null, archived, forEdit);
	}
	
	/**
	 * Opens each selected model's source through FileSourceController in a job, using a new
	 * instance of the model's class filled by setModel. ARCHIVED is set on that work object.
	 * History types are always archived, and any archived open clears forEdit. The finally block
	 * strips the editor-only fields from the selected object after each attempt. UserException
	 * shows a warning, other failures an error.
	 */
	protected void sourceAction(Object objectToUse, boolean archived, boolean forEdit) {
		// Used for edit and view source actions
		if (objectToUse != null) {
			// An explicit object becomes the stored selection, so later reads of
			// g_selectedObjectsInView see it until the viewer's selection is read again.
			g_selectedObjectsInView = Arrays.asList(objectToUse);
		}
		if (g_selectedObjectsInView != null && !g_selectedObjectsInView.isEmpty()) {
			for (Object obj : g_selectedObjectsInView) {
				if (obj != null) {
					if (obj instanceof IModel) {	// ModelObject
						IModel currentObject = null; 
						currentObject = (IModel) obj;
						try {
							IModel workObject = (IModel) currentObject.getClass().newInstance();
							workObject.setModel(currentObject);
							MdLog.logDebug(LOG, "OPEN OBJECT: workObject created");
							// History objects are always opened archived and not for edit
							if (currentObject instanceof IHObject || currentObject instanceof ObjectHistory) { // ARCHIVED
								workObject.putField(new Field("ARCHIVED","true"));
								forEdit = false;
							} else { // Not ARCHIVED
								workObject.putField(new Field("ARCHIVED",String.valueOf(archived)));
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
							MdLog.logError(LOG, "EDIT/VIEW Object", e);
						} finally {
							currentObject.removeFields("ARCHIVED","SNDMSG","RSE", "READONLY");		//Those fields are only for Editor!
						}
					}
				}
			}
		}
	}

	/**
	 * This function call the EDITOR
	 */
	protected void editSourceAction(String editorId, boolean archived) {
		// Unlike sourceAction, this sets the ARCHIVED flag on the selected object itself. The
		// finally block removes ARCHIVED, SNDMSG and RSE again, whether or not the editor opened.
		for (Object obj : g_selectedObjectsInView) {
			if (obj instanceof IModel) {	// ModelObject
				IModel currentObject = (IModel) obj; 
				currentObject.putField(new Field("ARCHIVED",String.valueOf(archived)));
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
					currentObject.removeField("ARCHIVED");	//Field only needed in Source Edit reason
					currentObject.removeField("SNDMSG");
					currentObject.removeField("RSE");
				}
			}
		}
	}

	/**
	 * Asks for confirmation before saving and releasing the lock on the first selected object,
	 * then reports that the lock was released.
	 */
	protected void saveReleaseLock() {
		IModel currentSelection = getSelectedObjectInView();
		if (MessageDialog.openQuestion(g_parent.getShell(), "Save file and release lock", "Do you really want to save the file and release the lock on object " + currentSelection.toString())) {
			MdUtil.saveAndReleaseLock(currentSelection);
			MessageDialog.openInformation(g_parent.getShell(), "Save file and Release lock", "The file was saved and the lock on object " + currentSelection.toString() + " has been released.");
		}
	}
	
	/**
	 * Same flow as saveReleaseLock, but the lock is released without saving.
	 */
	protected void releaseLock() {
		IModel currentSelection = getSelectedObjectInView();
		if (MessageDialog.openQuestion(g_parent.getShell(), "Release lock without saving the file", "Do you really want to release without saving the lock on object " + currentSelection.toString())) {
			MdUtil.releaseLock(currentSelection);
			MessageDialog.openInformation(g_parent.getShell(), "Release lock", "The lock on object " + currentSelection.toString() + " has been released.");
		}
	}
	
	@Override
	public TableViewer getTableViewer() {
		return g_tableViewer;
	}
	
	/**
	 * Standard methods which can be overwritten by inherited classes
	 */
	@Override
	public void setFocus() {
		MdLog.logDebug(LOG, this.getClass().getName() + "==> method not implemented");
	}

	public void save(boolean close) {
		MdLog.logDebug(LOG, this.getClass().getName() + "==> method not implemented");
	}
	
	public void save() {
		MdLog.logDebug(LOG, this.getClass().getName() + "==> method not implemented");
	}
	
	public void cancel() {
		MdLog.logDebug(LOG, this.getClass().getName() + "==> method not implemented");
	}

	/**
	 * Created empty when unset, so this does not return null.
	 */
	public Vector<Integer> getEditablePositions() {
		if (g_editablePositions == null) {
			g_editablePositions = new Vector<Integer>();
		}
		return g_editablePositions;
	}

	public void setEditablePositions(Vector<Integer> editablePositions) {
		this.g_editablePositions = editablePositions;
	}

	@Override
	public IModel getViewObject() {
		return g_viewObject;
	}

	@Override
	public void refresh() {
		MdLog.logDebug(LOG, this.getClass().getName() + "==> method not implemented");
	}
	
	/**
	 * This method refresh a special item or object in the List. 
	 */
	@Override
	public void refreshSpecial(TreeItem selectedTreeItem, IModel objectToRefresh) {
		MdLog.logDebug(LOG, this.getClass().getName() + "==> method not implemented");
	}
	
	@Override
	public void refreshSpecial(TreeItem[] selectedTreeItems, List<IModel> objectsToRefresh) {
		MdLog.logDebug(LOG, this.getClass().getName() + "==> method not implemented");
	}

	/**
	 * Sets the view object as trigger object on every row of its list; without a view object or
	 * list, it does nothing.
	 */
	protected void populateListObjectsWithParentFields() {
		if (g_viewObject != null && g_viewObject.getList() != null) {
			for (IModel model : g_viewObject.getList()) {
				model.setTriggerObject(g_viewObject);
			}
		}
	}

	/**
	 * Table sorting listener class for general tables
	 *
	 */
	public class TableSortListener implements Listener {
		/**
		 * Handles a table header click. It reads the field name and type the column-creation
		 * methods stored on the column and sorts in the current direction; doTableSort then flips
		 * the direction so the next click sorts the other way. With g_ascendingSort false, the
		 * first click sorts descending and the second ascending.
		 */
		@Override
		public void handleEvent(Event event) {
			MdLog.logDebug(LOG, "Sort: " + g_ascendingSort);
			g_sortColumnName = (String) event.widget.getData("fieldName");
			g_sortColumnType = (String) event.widget.getData("fieldType");
			Comparator<IModel> toc = prepareTableComparator();
			doTableSort(toc);
		}
	}

	/**
	 * Re-applies the last table sort without changing its direction. The flag is flipped here
	 * because doTableSort flips it back after sorting. After a click that left the flag false
	 * (sorted ascending), this sets it true, sorts ascending and restores false.
	 */
	protected void resortTable() {
		if (g_sortColumnName != null && !g_sortColumnName.equals("")) {
			g_ascendingSort = !g_ascendingSort;
			Comparator<IModel> toc = prepareTableComparator();
			doTableSort(toc);
		}
	}
	
	/**
	 * Compares the sort column's field values. In the cross-reference view, SRCCR and SRCCH
	 * columns compare the date field followed by the time padded to six digits; in the message
	 * view, DATETIME compares internal date plus time. D and T columns compare as text, with T
	 * padded so 93000 becomes 093000 and sorts before 120000. Others compare numerically when both
	 * values parse, putting 9 before 10, otherwise by the default-locale collator. Descending
	 * order reverses the result.
	 */
	private Comparator<IModel> prepareTableComparator() {
		Comparator<IModel> toc = new Comparator<IModel>() {
			Collator collator = Collator.getInstance(Locale.getDefault());
			DecimalFormat decimalFormat6 = new DecimalFormat("000000");
			String time;
			String date;

			@Override
			public int compare(IModel o1, IModel o2) {
				boolean valDetermined = false;
				String val1 = null;
				String val2 = null;
				if (g_sortColumnName != null && !g_sortColumnName.equals("")) {
					if (g_currentViewId.equals("com.md.mdcms.views.MdXrefSourceView")) {
						if (g_sortColumnName.startsWith("SRCC")) {
							if (g_sortColumnName.startsWith("SRCCR")) {
								time = o1.getFieldValue("SRCCRT");
								val1 = o1.getFieldValue("SRCCRD").concat(decimalFormat6.format(Double.parseDouble(time)));
								time = o2.getFieldValue("SRCCRT");
								val2 = o2.getFieldValue("SRCCRD").concat(decimalFormat6.format(Double.parseDouble(time)));
								valDetermined = true;
							} else if (g_sortColumnName.startsWith("SRCCH")) {
								time = o1.getFieldValue("SRCCHT");
								val1 = o1.getFieldValue("SRCCHD").concat(decimalFormat6.format(Double.parseDouble(time)));
								time = o2.getFieldValue("SRCCHT");
								val2 = o2.getFieldValue("SRCCHD").concat(decimalFormat6.format(Double.parseDouble(time)));
								valDetermined = true;
							}
						}
					} else if (g_currentViewId.equals("com.md.mdcms.views.MdMessageView") && g_sortColumnName.equals("DATETIME")) {
						time = o1.getFieldValue("TIMEINTERN");
						date = o1.getFieldValue("DATEINTERN");
						val1 = date + time;
						time = o2.getFieldValue("TIMEINTERN");
						date = o2.getFieldValue("DATEINTERN");
						val2 = date + time;
						valDetermined = true;
					}
					if (!valDetermined) {
						val1 = o1.getFieldValue(g_sortColumnName);
						val2 = o2.getFieldValue(g_sortColumnName);
					}
				}
				int coll = 0;
				
				if (!valDetermined && g_sortColumnType != null && (g_sortColumnType.equals("D")  || g_sortColumnType.equals("T"))) {	// g_sortColumnType probable null for TIMEINTERN and DATEINTERN
					if (g_sortColumnType.equals("T")) {
						val1 = decimalFormat6.format(Double.parseDouble(val1));
						val2 = decimalFormat6.format(Double.parseDouble(val2));
					}
					coll = collator.compare(val1, val2);
				} else {	// Number String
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
				if (coll != 0 && !g_ascendingSort) {
					coll *= -1;
				}
				return coll;
			}
		};
		return toc;
	}

	/**
	 * Sorts the viewer's input list in place and sets it again. It marks the sort column with the
	 * ascending or descending image, clears the others, then flips g_ascendingSort for the next
	 * click. An empty or missing input changes nothing, including the flag.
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
	 * TreeColumnSelectionListener for treetables in general
	 */
	public class TreeTableSortListener implements Listener {
		/**
		 * Handles a tree header click. It flips the direction first, records it in g_gridSet and
		 * saves the column sort order later on the UI thread via asyncExec; a failed save is only
		 * logged. It then sorts the top-level rows and re-expands the saved elements.
		 */
		@Override
		public void handleEvent(Event event) {
			g_sortColumnName = (String) event.widget.getData("fieldName");
			g_ascendingSort = !g_ascendingSort;
			MdLog.logDebug(LOG, "ascendingSort: " + g_ascendingSort);

			g_gridSet.setSortColumnName(g_sortColumnName);
			g_gridSet.setAscendingSort(g_ascendingSort);
			Display.getCurrent().asyncExec(new Runnable() {
				@Override
				public void run() {
					try {
						MdLog.logDebug(LOG, "Save column sort order");
						SortOrderController sortOrderController = new SortOrderController(g_gridSet, g_viewObject.getHeaders(), null);
						sortOrderController.saveColumnsSortOrder();
						MdLog.logDebug(LOG, "Column sort order saved");
					} catch (Exception e) {
						MdLog.logWarning("Problem save the columns sort orders", e);
					}
				}
			});

			Comparator<ITreeObject> toc = prepareTreeComparator();
			doTreeSort(toc);
			expandElements();
		}
	}

	/**
	 * Re-applies the tree sort in the current direction. Unlike resortTable, nothing is flipped,
	 * because doTreeSort leaves the flag alone.
	 */
	protected void resortTreeTable() {
		if (g_sortColumnName != null && !g_sortColumnName.equals("")) {	
			Comparator<ITreeObject> toc = prepareTreeComparator();
			doTreeSort(toc);
		}
	}

	/**
	 * Compares the sort field of two tree objects numerically when both values parse, otherwise
	 * with the default-locale collator, and reverses the result for descending order.
	 */
	private Comparator<ITreeObject> prepareTreeComparator() {
		Comparator<ITreeObject> toc = new Comparator<ITreeObject>() {
			Collator collator = Collator.getInstance(Locale.getDefault());
			String fieldType = null;

			@Override
			public int compare(ITreeObject o1, ITreeObject o2) {
				String val1 = null;
				String val2 = null;
				val1 = o1.getFieldValue(g_sortColumnName);
				val2 = o2.getFieldValue(g_sortColumnName);
				int coll = 0;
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
				if (coll != 0 && !g_ascendingSort) {
					coll *= -1;
				}
				return coll;
			}
		};
		return toc;
	}

	/**
	 * Sorts the root's children, re-adds them in the new order, updates the sort images on the
	 * header and refreshes the tree. Only top-level rows are reordered; nested children keep their
	 * order.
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
	 * Refreshes views with this view's id for this session and secondary id through
	 * ViewController.
	 */
	public void refreshCurrentListView() {
		refreshView(g_currentViewId);
	}

	/**
	 * Shows the busy cursor while finding this view among the page's view references, then calls
	 * refresh(true) on the first match that is instantiated. A reference matches when its id
	 * equals viewId:secondaryId, or when its id and secondary id match separately. References
	 * whose part has not been created are skipped.
	 */
	public void refreshListView() {
		BusyIndicator.showWhile(Display.getDefault(),
			new Runnable() {
				public void run() {
					MdLog.logDebug(LOG, "refreshListView entered");
					long startTime = System.currentTimeMillis();
					String fullViewRef = g_currentViewId + ":" + g_secondaryId;
					IViewReference[] viewRefs = MdView.this.getSite().getPage().getViewReferences();

					for (int i = 0; i < viewRefs.length; i++) {
						MdLog.logViewAttributes(LOG, viewRefs[i]);
						String viewIdFromRef = viewRefs[i].getId();
						String secondaryIdFromRef = viewRefs[i].getSecondaryId();
						if (viewIdFromRef.equals(fullViewRef) || (g_currentViewId.equals(viewIdFromRef) && g_secondaryId.equals(secondaryIdFromRef))) {
							IViewPart viewPart = viewRefs[i].getView(false);
							if (viewPart != null) {
								IMdView view =  (IMdView) viewPart;
								view.refresh(true);
								break;
							}
						}
					}
					long showTime = System.currentTimeMillis() - startTime;
					MdLog.logInfo(LOG, "Total time to refresh the list: " + showTime);
					MdLog.logDebug(LOG, "refreshListView exit");
				}
			}
		);
	}
	
	/**
	 * Returns the text of the first Text filter field, or "" if there is none
	 */
	protected String getFilterFieldText(String fieldName) {
		for (Object widgetObject : g_uiFilterObjects) {
			if (widgetObject instanceof Text) {			// This is for Text fields
				Text text = (Text) widgetObject;
				return text.getText();
			}
		}
		return "";
	}
	
	@Override
	public Combo getFilterCombo() {
		return null;
	}

	@Override
	public Composite getFilterButtonComposite() {
		return null;
	}

	protected void refreshView(String viewId) {
		ViewController.refreshView(viewId, g_sessionId, g_secondaryId);
	}
	
	/**
	 * Logs the current call stack at debug level and disposes the part and its toolkit. It then
	 * closes the related editors for all sessions.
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
	 * Disposes any editors with given viewId and sessionId
	 * @param parentViewId
	 * @param sessionId: Only if != null.
	 * @param ids
	 */
	public void dispose(String parentViewId, Integer sessionId, String[] ids) {
		// Closes the find dialog, then closes each editor whose input model was opened from
		// parentViewId and, when sessionId is given, belongs to that session. The editor id must
		// equal one of ids, or one of them with Old appended. Editors are closed with save set to
		// true, so dirty ones are saved. Errors are logged and end the scan.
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
						for (int i = 0; i < editorReferences.length; i++) {
							Object editorInputObject = editorReferences[i].getEditorInput();
							if (editorInputObject instanceof IModel) {
								IModel model = (IModel) editorInputObject;
								Integer eisid = model.getSessionId();
								if (model.getListViewId().equals(parentViewId)) {
									if (sessionId == null || (sessionId != null && sessionId.equals(eisid))) {
										for (int j = 0; j < ids.length; j++) {
											if (editorReferences[i].getId().equals(ids[j])) {
												PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().closeEditors(new IEditorReference[] {editorReferences[i]}, true);
											} else if (editorReferences[i].getId().equals(ids[j] + "Old")) {
												PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().closeEditors(new IEditorReference[] {editorReferences[i]}, true);
											}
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

	@Override
	public void refresh(List<Object> filterObjects) {
		MdLog.logInfo("this: " + this + " refresh not implemented");
	}
	
	@Override
	public void refresh(boolean refreshHeaders) {
		MdLog.logInfo("this: " + this + " refresh not implemented");
	}

	/**
	 * Tags the first selected object with REQTYP and opens the RFP command view for it; errors
	 * become a severity 30 message. openRFPScriptView and openObjectScriptView follow the same
	 * pattern.
	 */
	protected void openRFPCommandView() {
		try {
			ITreeObject selectedObject = (ITreeObject) getSelectedObjectInView();
			if (selectedObject != null) {
				attachReqtyp(selectedObject);
				prepareAndOpenTableView(RFPCommand.class, "com.md.mdcms.views.MdRFPCommandView", "openRFPCommandView", selectedObject);
			}
		} catch (Exception e) {
			new MdMessage(g_sessionId, 30, "openRFPCommandView", e, true);
		}	
	}

	/**
	 * REQTYP is H for IH and IHObject, A for RFP and MdObject, and S for RFPSend and
	 * RFPSendObject; other types get no field.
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
			selectedObject.putField(new Field("REQTYP",reqtyp));
		}
	}

	protected void openRFPScriptView() {
		try {
			ITreeObject selectedObject = (ITreeObject) getSelectedObjectInView();
			if (selectedObject != null) {
				attachReqtyp(selectedObject);
				prepareAndOpenTableView(RFPScript.class, "com.md.mdcms.views.MdRFPScriptView", "openRFPScriptView", selectedObject);
			}
		} catch (Exception e) {
			new MdMessage(g_sessionId, 30, "openRFPScriptView", e, true);
		}	
	}

	protected void openObjectScriptView() {
		try {
			ITreeObject selectedObject = (ITreeObject) getSelectedObjectInView();
			if (selectedObject != null) {
				attachReqtyp(selectedObject);
				prepareAndOpenTableView(ObjectScript.class, "com.md.mdcms.views.MdObjectScriptView", "openObjectScriptView", selectedObject);
			}
		} catch (Exception e) {
			new MdMessage(g_sessionId, 30, "openObjectScriptView", e, true);
		}	
	}
	
	public void openVirtualView(String viewId, Class<?> className, IModel workObject, String secondaryIdToUse) {
		openVirtualView(viewId, className, workObject, secondaryIdToUse, null);
	}
	
	/**
	 * Opens a new List View which is not a part of the Structure Tree like others
	 * @param viewId
	 * @param className
	 * @param workObject
	 * @param secondaryIdToUse
	 */
	public void openVirtualView(String viewId, Class<?> className, IModel workObject, String secondaryIdToUse, String action) {
		// Loads the list in a user job and opens the view on the UI thread only when the load
		// returned a list whose highest severity is below 30. Otherwise it ends with CANCEL_STATUS
		// if the user cancelled, or OK without opening anything.
		Job listJob = new Job("Opening view - load in progress...") {
			IModel listObject = null;
			protected IStatus run(IProgressMonitor monitor) {

				monitor.beginTask("Getting remote information...", IProgressMonitor.UNKNOWN); 
				listObject = ListDataController.loadBasicList(workObject, action, className, monitor);

				if (listObject != null && listObject.getHighestSeverity() < 30) {
					monitor.subTask("Building View - opening in progress, please wait...");
					monitor.worked(1);
					Display.getDefault().syncExec(
						new Runnable() {
							public void run() {
								try {
									ViewController.openView(viewId, secondaryIdToUse, listObject);
								} catch (PartInitException e) {
									MdLog.logError(e);
								}
							}
						});
				} else {
					if (monitor.isCanceled()) {
						monitor.done();
						return Status.CANCEL_STATUS;
					}
				}
				monitor.done();
				return Status.OK_STATUS;
			}
		};
		listJob.setUser(true);
		listJob.schedule();
	}

	/**
	 * The three short prepareAndOpenTableView forms pass a null function and/or action on to
	 * prepareAndOpenTableViewWithFunctionAction.
	 */
	protected void prepareAndOpenTableView(Class<?> objectClass, String listViewId, String actionName, IModel selectedObject) {
		prepareAndOpenTableViewWithFunctionAction(objectClass, listViewId, actionName, selectedObject, null, null);
	}
	
	protected void prepareAndOpenTableViewWithFunction(Class<?> objectClass, String listViewId, String actionName, IModel selectedObject, String functionToUse) {
		prepareAndOpenTableViewWithFunctionAction(objectClass, listViewId, actionName, selectedObject, functionToUse, null);
	}
	
	protected void prepareAndOpenTableViewWithAction(Class<?> objectClass, String listViewId, String actionName, IModel selectedObject, String actionToUse) {
		prepareAndOpenTableViewWithFunctionAction(objectClass, listViewId, actionName, selectedObject, null, actionToUse);
	}
	
	/**
	 * Loads a table list in a user job. A fresh instance of objectClass becomes the new view's
	 * object, ListDataController fills it from the selection, and on success the view opens on the
	 * UI thread under the list object's extended secondary id. A list flagged ERROR shows its
	 * messages instead, a null list does nothing, and instantiation failures are logged.
	 */
	protected void prepareAndOpenTableViewWithFunctionAction(Class<?> objectClass, String listViewId, String actionName, IModel selectedObject, String functionToUse, String actionToUse) {
		String listViewName = MdUtil.getViewName(listViewId);
		Job listJob = new Job("Opening " + listViewName + " - load in progress...") {
			IModel listObject = null;
			protected IStatus run(IProgressMonitor monitor) {
				monitor.beginTask("Requesting remote information...", IProgressMonitor.UNKNOWN); 

				IModel viewObjectOfNewView = null;
				try {
					viewObjectOfNewView = (IModel) objectClass.newInstance();
					listObject = ListDataController.getInitialTableLoad(selectedObject, objectClass, monitor, functionToUse, actionToUse, listViewId, viewObjectOfNewView);
					if (listObject != null && !listObject.isFieldValue("ERROR")) {
						monitor.subTask("Creating " + listViewName + " - opening in progress, please wait...");
						monitor.worked(1);
						Display.getDefault().syncExec(
								new Runnable() {
									public void run() {
										try {
											ViewController.openView(listViewId, listObject.getSecondaryIdExtended(), listObject);
										} catch (PartInitException e) {
											showErrorForAction(g_currentViewId, actionName, e);
										}
									}
								});
					} else if (listObject != null) {
						listObject.showMessages();
					}
				} catch (IllegalAccessException e1) {
					MdLog.logError(e1);
				} catch (InstantiationException e1) {
					MdLog.logError(e1);
				}
				monitor.done();
				return Status.OK_STATUS;
			}
		};
		listJob.setUser(true);
		listJob.schedule();
	}

	/**
	 * Returns the option text for the action id among the view's list function options, or an
	 * empty string when no item matches. fetchOptionLists must have stored that function's options
	 * first.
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

	@Override
	public void setSelectedColumnIndex(int selectedColumnIndex) {
		g_selectedColumnIndex = selectedColumnIndex;
	}

	@Override
	public void setSelectedColumnName(String selectedColumnName) {
		g_selectedColumnName = selectedColumnName;
	}

	@Override
	public Integer getSessionId() {
		return g_sessionId;
	}
	
	/**
	 * All three error helpers post a severity 30 message for the view's session, naming the
	 * selected object's class, the location with the action id, or the action's id.
	 */
	protected void showErrorForDetailSelection(IModel selectedObject, String location, Exception e) {
		new MdMessage(g_sessionId, 30, "opening detail for: " + selectedObject.getClass().getName(), e, true);
	}
	
	protected void showErrorForAction(String location, String actionId, Exception e) {
		new MdMessage(g_sessionId, 30, location + " / " + actionId, e, true);
	}
	
	protected void showErrorForAction(String location, Action action, Exception e) {
		new MdMessage(g_sessionId, 30, location + " / " + action.getId(), e, true);
	}
	
	/*** Methods to be overwritten by subclasses ***/
	@Override
	public void propagateToModel(String fn, String string) {
		MdLog.logInfo("propagateToModel(String fn, String string) method not implemented");
	}
	
	public void deselectSelectFields(IModel model, String fieldName) {
		MdLog.logInfo("deselectSelectFields(IModel model, String fieldName) method not implemented");
	}
	
	public void checkSelections() {
		MdLog.logInfo("checkSelections() method not implemented");
	}

	@Override
	public void deselectSelectFields(IModel model, String fieldName, String selected) {
		MdLog.logInfo("deselectSelectFields(IModel model, String fieldName,\tString selected) not implemented");
	}
	
	@Override
	public void setSelectFieldsEditable(IModel modelObject, String editable) {
	}
	
	@Override
	public void createFilterFieldsNew(boolean fromFilterChooserChange, List<IModel> orderedFilterObjects, boolean fromCustomFilter) {
	}
	
	@Override
	public void clearViewObjectValues() {
	}
	
	@Override
	public void attachSpecialEventHandler() {
	}
	
	@Override
	public void clearStatusMessage() {
	}
	
	@Override
	public void loadNextChildren(ITreeObject pendingMdObject) {
	}

	@Override
	public void loadNextChildren(ITreeObject pendingMdObject, boolean notWithJob) {
	}
	
	/**
	 * Clears the highlight of found items before closing the dialog, then drops the reference so a
	 * new dialog can be opened.
	 */
	@Override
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
	
	@Override
	public void changed() {
	}

	@Override
	public Text getErrorText() {
		return g_errorText;
	}
	
	@Override
	public TreeItemSearchData doSetPositionProcess(TreeItemSearchData treeItemSearchData) {
		return null;
	}
	
	@Override
	public void setFilterFieldListenerSuspended(boolean suspendFilterFieldListener) {
	}
	
	@Override
	public boolean isSuspendFilterFieldListener() {
		return false;
	}
}
