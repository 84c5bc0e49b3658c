/*
 * Base class for the plug-in's list views. It builds a view's header, single-field and filter
 * widgets and a table or tree viewer over a model handed over by MdStore, and it defines the JFace
 * actions that the toolbar, context menu and clickable columns use. fillActions registers those
 * actions in g_actionlist under option codes, and doSelectColumnNameHandling looks up a clicked
 * column there. Rows arrive in frames: loadNextFrameForTable and loadNextFrameForTree fetch more
 * rows from the middleware until a frame is waiting, then turn the new rows into models, driven by
 * Eclipse Jobs that switch to the UI thread through Display.syncExec for widget work. refresh
 * reloads the list object in a Job and rebuilds the toolbar, and during a server-side search
 * startProgressLoadJob keeps polling until g_hasMoreWorkToDo turns false.
 */
package com.md.mdcms.views;

import com.md.mdcms.DateTimeUtil;
import com.md.mdcms.FavouriteHandler;
import com.md.mdcms.FilterHandler;
import com.md.mdcms.MdFileUtil;
import com.md.mdcms.MdLog;
import com.md.mdcms.MdPlugin;
import com.md.mdcms.MdStore;
import com.md.mdcms.MdUtil;
import com.md.mdcms.controller.AddController;
import com.md.mdcms.controller.CodeReviewOverrideController;
import com.md.mdcms.controller.CompareController;
import com.md.mdcms.controller.ConnectionController;
import com.md.mdcms.controller.CreateObjectController;
import com.md.mdcms.controller.DeleteController;
import com.md.mdcms.controller.DetailDataController;
import com.md.mdcms.controller.ExcelController;
import com.md.mdcms.controller.FileController;
import com.md.mdcms.controller.FileSourceController;
import com.md.mdcms.controller.FilterController;
import com.md.mdcms.controller.ImportFromRemoteServerController;
import com.md.mdcms.controller.ListDataController;
import com.md.mdcms.controller.ListDataControllerNew;
import com.md.mdcms.controller.ModelController;
import com.md.mdcms.controller.ObjectCommitController;
import com.md.mdcms.controller.ObjectController;
import com.md.mdcms.controller.ObjectRequestController;
import com.md.mdcms.controller.ProjectController;
import com.md.mdcms.controller.RFPController;
import com.md.mdcms.controller.RequestArchiveObjectsController;
import com.md.mdcms.controller.RequestObjectsController;
import com.md.mdcms.controller.RequestSourceController;
import com.md.mdcms.controller.SortOrderController;
import com.md.mdcms.controller.TreeViewerController;
import com.md.mdcms.controller.URLController;
import com.md.mdcms.controller.ViewController;
import com.md.mdcms.dialogs.AddModelDialog;
import com.md.mdcms.dialogs.ArchiveFileGetDialog;
import com.md.mdcms.dialogs.BoundILEObjectDialog;
import com.md.mdcms.dialogs.ColumnSortOrderDialog;
import com.md.mdcms.dialogs.ColumnSortOrderEnh1Dialog;
import com.md.mdcms.dialogs.DeleteObjectRequestDialog;
import com.md.mdcms.dialogs.ExcelDialog;
import com.md.mdcms.dialogs.FavouritesDialog;
import com.md.mdcms.dialogs.FilterChooserOrderDialog;
import com.md.mdcms.dialogs.FindObjectDialog;
import com.md.mdcms.dialogs.MdMessageDialog;
import com.md.mdcms.dialogs.ProjectAssignDialog;
import com.md.mdcms.dialogs.ProjectRemoveDialog;
import com.md.mdcms.dialogs.RFPAssignDialog;
import com.md.mdcms.dialogs.RFPRemoveDialog;
import com.md.mdcms.dialogs.RequestLinkedObjectDialog;
import com.md.mdcms.dialogs.RequestRelatedObjectsDialog;
import com.md.mdcms.dialogs.VersionConflictStatusDialog;
import com.md.mdcms.exception.UserException;
import com.md.mdcms.model.ArchiveFileGet;
import com.md.mdcms.model.AttributeCommand;
import com.md.mdcms.model.AttributePipeline;
import com.md.mdcms.model.AttributeScript;
import com.md.mdcms.model.BoundILEObject;
import com.md.mdcms.model.CodeReviewOverride;
import com.md.mdcms.model.CodeReviewResults;
import com.md.mdcms.model.Comparison;
import com.md.mdcms.model.CompileLog;
import com.md.mdcms.model.Container;
import com.md.mdcms.model.CustomDataTransformation;
import com.md.mdcms.model.DataTransformationList;
import com.md.mdcms.model.ExpandModel;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.Grid;
import com.md.mdcms.model.IFSFileObject;
import com.md.mdcms.model.IH;
import com.md.mdcms.model.IHObject;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.ITreeObject;
import com.md.mdcms.model.Item;
import com.md.mdcms.model.Level;
import com.md.mdcms.model.Links;
import com.md.mdcms.model.MdMessage;
import com.md.mdcms.model.MdObject;
import com.md.mdcms.model.MdxrefObject;
import com.md.mdcms.model.ObjectAttribute;
import com.md.mdcms.model.ObjectCommand;
import com.md.mdcms.model.Operation;
import com.md.mdcms.model.PendingMdObject;
import com.md.mdcms.model.PendingObject;
import com.md.mdcms.model.Project;
import com.md.mdcms.model.ProjectAssign;
import com.md.mdcms.model.ProjectRemove;
import com.md.mdcms.model.RFP;
import com.md.mdcms.model.RFPAssign;
import com.md.mdcms.model.RFPRemove;
import com.md.mdcms.model.RFPSend;
import com.md.mdcms.model.RapidCopyStatus;
import com.md.mdcms.model.Repository;
import com.md.mdcms.model.RequestLinkedObject;
import com.md.mdcms.model.RequestRelatedObject;
import com.md.mdcms.model.RestObject;
import com.md.mdcms.model.Row;
import com.md.mdcms.model.SortedGridObjects;
import com.md.mdcms.model.Subtask;
import com.md.mdcms.model.Task;
import com.md.mdcms.model.TraceRequest;
import com.md.mdcms.model.TreeItemSearchData;
import com.md.mdcms.model.TreeObject;
import com.md.mdcms.model.VersionConflictStatus;
import com.md.mdcms.preferences.PreferenceHelper;
import com.md.mdcms.views.compare.CompareInput2Way;
import com.md.mdcms.views.compare.ICompareItem;
import com.md.mdcms.views.factory.ButtonFactory;
import com.md.mdcms.views.factory.DdlFactory;
import com.md.mdcms.views.factory.DescriptionFactory;
import com.md.mdcms.views.factory.LabelFactory;
import com.md.mdcms.views.factory.TextFactory;
import com.md.mdcms.views.helper.ContextMenuHelper;
import com.md.mdcms.views.model.MdTreeViewer;
import com.md.mdcms.views.model.SelectItemData;
import com.md.mdcms.views.provider.MdListViewLabelProvider;
import com.md.mdcms.views.provider.MdTableTooltipLabelProvider;
import com.md.mdcms.views.provider.MdTreeContentProvider;
import com.md.mdcms.views.provider.MdTreeTooltipLabelProvider;
import com.md.mdcms.views.provider.MdViewContentProvider;
import com.md.mdcms.views.provider.ObjectNameValidator;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FilenameUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.compare.CompareConfiguration;
import org.eclipse.compare.CompareUI;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.forms.events.ExpansionEvent;
import org.eclipse.ui.forms.events.IExpansionListener;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * The MdBasicListView class that implements behaviors/properties that belongs to basic lists.
 *
 */
public abstract class MdBasicListView extends MdView {
    /**
     * Logger for this base class. It is static, so subclasses log through it unless they declare
     * their own.
     */
    protected static Logger LOG = LogManager.getLogger(MdBasicListView.class);

    /** Button text: Refresh. */
    protected static final String BTN_REFRESH_TEXT = "Refresh";

    /** Button text: Clear and refresh. */
    protected static final String BTN_CLEAR_AND_REFRESH_TEXT = "Clear and refresh";

    /** Button text: Save filter search. */
    protected static final String BTN_SAVE_FILTER_SEARCH = "Save filter";
    
    /** The button not to show. */
    protected List<String> buttonNotToShow;
    
    /** The g print btn. */
    protected Button 				g_printbtn = null;
	
	/** The g printjlog btn. */
	protected Button 				g_printjlogbtn = null;
	
	/** The g_single fields composite. */
	protected Composite 			g_singleFieldsComposite;
	
	/** The g_scrolled form. */
	protected ScrolledForm 			g_scrolledForm;
	
	/** The g_section client. */
	protected Composite				g_sectionClient;
    
	/** The jobExcelCreate. */
	protected Job					jobExcelCreate = null;
	
	/** The jobExpandAll. */
	protected Job					jobExpandAll = null;
    
    //request detail
    /** The actionRequestObjects. */
    protected Action					actionRequestObjects;

    /** The actionRequestSource. */
	protected Action					actionRequestSource;
	
	/** The actionRequestArchivedSource. */
	protected Action					actionRequestArchivedSource;
   
	/** The actionAddObject. */
	protected Action					actionAddObject;

	/** The actionRenameObject. */
	protected Action					actionRenameObject;

	/** The actionCopyObject. */
	protected Action					actionCopyObject;
	
	/** The actionDeleteObject. */
	protected Action					actionDeleteObject;
    
    /** The actionRefresh. */
    protected Action					actionRefresh;
    
    /** The actionColumnOrder. */
    protected Action					actionColumnOrder;
    
    /** The actionResetColumnOrder. */
    protected Action					actionResetColumnOrder;
    
    /** The actionClearSort. */
    protected Action					actionClearSort;
    
    /** The actionFavourites. */
    protected Action					actionFavourites;
    
    /** The actionExcelExport. */
    protected Action					actionExcelExport;
    
    /** The actionExcelExportRow. */
    protected Action					actionExcelExportRow;
	
	/** The actionFilterFieldChoose. */
	protected Action					actionFilterFieldChoose;
    
    //detail
    /** The actionLevels. */
    private		Action					actionLevels;
    
    /** The actionObjectAttributes. */
    private		Action					actionObjectAttributes;
    
    /** The actionAttributeCommand. */
    private		Action					actionAttributeCommand;
    
    /** The actionAttributePipeline. */
    protected	Action					actionAttributePipeline;
    
    /** The actionAttributeScripts. */
    protected	Action					actionAttributeScripts;
    
    /** The actionInstallationHistory. */
    protected 	Action					actionInstallationHistory;
    
    /** The actionCommit. */
    private 	Action					actionCommit;
    
    /** The actionRequestRelatedObjects. */
    private 	Action					actionRequestRelatedObjects;
    
    /** The actionRequestLinkedObjects. */
    private 	Action					actionRequestLinkedObjects;
    
    /** The actionBoundILEObjects. */
    private 	Action					actionBoundILEObjects;
    
    //actions
    /** The actionView. */
	protected 	Action					actionView;
	
	/** The actionEdit. */
	protected 	Action					actionEdit;
	
	/** The menuOpenWith. */
	private 	MenuManager				menuOpenWith;
	
	/** The actionGetArchivedSource. */
	protected 	Action					actionGetArchivedSource;
	
	/** The actionViewCmt. */
	protected 	Action					actionViewCmt;
	
	/** The actionViewCurrentSource. */
	protected 	Action					actionViewCurrentSource;
	
	/** The actionCompareWithCommitted. */
	private		Action					actionCompareWithCommitted;
	
	/** The actionCompare. */
	protected	Action					actionCompare;
	
	/** The menuCompareLast. */
	protected 	IMenuManager			menuCompareLast	= new MenuManager("Compare history",compareDescriptor,"COMPLAST");
	
	/** The actionCompare1. */
	protected	Action					actionCompare1;
	
	/** The actionCompareWithCurrent. */
	protected	Action					actionCompareWithCurrent;
	
	/** The actionRestClient. */
	protected	Action					actionRestClient;
	
	/** The actionRestService. */
	protected	Action					actionRestService;

	/** The actionSpoolfile. */
	protected	Action					actionSpoolfile;
	
	/** The actionCreateObject. */
	protected 	Action					actionCreateObject;
	
	/** The actionShowCompileLog. */
	private 	Action					actionShowCompileLog;
	
	/** The actionTraceRequest. */
	private 	Action					actionTraceRequest;
	
	/** The actionSaveReleaseLock. */
	protected 	Action					actionSaveReleaseLock;
	
	/** The actionReleaseLock. */
	protected 	Action					actionReleaseLock;
	
	/** The actionLockObjectReq. */
	protected 	Action					actionLockObjectReq;
	
	/** The actionUnlockObjectReq. */
	protected   Action					actionUnlockObjectReq;
	
	/** The actionRFPAssign. */
	private 	Action					actionRFPAssign;
	
	/** The actionRFPRemove. */
	protected 	Action					actionRFPRemove;
	
	/** The actionRFPList. */
	protected	Action					actionRFPList;
	
	/** The actionRFPSendList. */
	private		Action					actionRFPSendList;
	
	/** The actionRFPOpen. */
	private		Action					actionRFPOpen;
	
	/** The actionRFPOpenSubmit. */
	private		Action					actionRFPOpenSubmit;
	
	/** The actionObjectCommand. */
	protected	Action					actionObjectCommand;
	
	/** The actionObjectScript. */
	protected	Action					actionObjectScript;
	
	/** The actionRapidStatus. */
	protected   Action					actionRapidStatus;
	
	/** The actionProjectAssign. */
	protected 	Action					actionProjectAssign;
	
	/** The actionProjectRemove. */
	protected 	Action					actionProjectRemove;

	/** The actionLoadNextFrame. */
	protected 	Action					actionLoadNextFrame;
	
	/** The actionStopSearch. */
	protected 	Action					actionStopSearch;
	
	/** The actionVersionConflictStatus. */
	protected	Action					actionVersionConflictStatus;
	
	/** The actionDataTransformationList. */
	protected   Action					actionDataTransformationList;
	
	/** The actionLinkslist. */
	protected	Action					actionLinkslist;
	
	/** The actionXREF. */
	protected	Action					actionXREF;
	
	/** The compareFileNameForAction. */
	private		String					compareFileNameForAction;
	
	/** The actionScriptContents. */
	protected   Action					actionScriptContents;
	
	/** The actionCustomDataTransformation. */
	protected   Action					actionCustomDataTransformation;
	
	/** The actionCodeReviewResults. */
	protected   Action					actionCodeReviewResults;
	
	/** The actionOverride. */
	protected	Action					actionOverride;
	
	/** The actionCollapseAll. */
	protected	Action					actionCollapseAll;
	
	/** The actionExpandAll. */
	protected	Action					actionExpandAll;
	
	/** The g_subsequent framesize. */
	protected int 						g_subsequentFramesize 		= 20;
	
	/** The g_list to load. */
	protected boolean 					g_listToLoad;
	
	/** The g_with filter refresh. */
	protected boolean 					g_withFilterRefresh;
	
	/** The g_total row count. */
	private 	int						g_totalRowCount 			= 0;
	
	/** The g_current row count. */
	private 	int						g_currentRowCount 			= 0;

	/**
	 * Count of top-level tree items or table rows taken just before a frame load. After the load,
	 * the item at this index, which is the first new one, is selected. It is package visible, and
	 * setLastTreeItemIndexOf below also writes it.
	 */
	int g_til;
	
	/** The g_til_object. */
	TreeItem 			g_til_object;
	
	/** The g_tree items. */
	private		TreeItem[] 				g_treeItems;

	/** The g_has date picker. */
	protected boolean 							g_hasDatePicker 	= false;
	
	/** The g_max date picker per line. */
	protected int 								g_maxDatePickerPerLine 	= 0;
	
	/** The g_filter model for proposal. */
	protected	IModel							g_filterModelForProposal;
	
	/** The g_filter field listener suspended. */
	protected boolean							g_filterFieldListenerSuspended ;
	
	/** The g_filter combo. */
	protected Combo 							g_filterCombo = null;
    
	/** The g_filter button composite. */
	protected Composite 						g_filterButtonComposite;

	/** The g_tool item delete. */
	protected ToolItem 							g_toolItemDelete;

    /**
     * Do select column name handling.
     *
     * @param selectedObject the selected object
     * @return the object
     */
    protected Object doSelectColumnNameHandling(IModel selectedObject) {
    	// Delegates with newHandling false, so the favourites and option-list check is skipped and
    	// any enabled mapped action is returned.
    	return doSelectColumnNameHandling(selectedObject,false);
    }

    /**
     * Do select column name handling.
     *
     * @param selectedObject the selected object
     * @param newHandling the new handling
     * @return the object
     */
    protected Object doSelectColumnNameHandling(IModel selectedObject, boolean newHandling) {
    	// Returns the action mapped to the clicked column, or null. The lookup first tries the
    	// column name as MdUtil returns it, then with the selected object's simple class name
    	// removed. For example, a column named MdObjectREQSRC on an MdObject resolves to the
    	// REQSRC entry. g_selectedColumnName is rewritten along the way and cleared when the
    	// action is disabled, so callers see the final column name afterwards.
    	Object actionObject = null;
    	IAction iAction ;
    	String actionId ;

    	// With no column recorded for the click, the method returns null without touching the
    	// action list.
    	if (g_selectedColumnName != null) {
    		//special handling if you clicked on a child (to detect 
    		//the correct selected child column)
    		g_selectedColumnName = MdUtil.ifChildFindSelectedChildColName(selectedObject, g_selectedColumnName);

    		// First lookup, using the name as adjusted for child rows.
    		actionObject = g_actionlist.get(g_selectedColumnName);

    		if (actionObject == null ) {
	    		//cut class name out of column name
	    		g_selectedColumnName = g_selectedColumnName.replace(selectedObject.getClass().getSimpleName(),"");

	    		// Second lookup after String.replace has removed every occurrence of the class
	    		// name from the column name.
	    		actionObject = g_actionlist.get(g_selectedColumnName);
    		}

    		// A mapped value may also be a menu manager (COMPLAST maps to menuCompareLast). It
    		// fails the IAction test, so it is returned without the disabled and favourites
    		// checks.
    		if (actionObject != null && actionObject instanceof IAction) {
    			// If the action is disabled for this object, the method yields null and also
    			// clears the column name, so later click handling sees no column selection.
    			if (ContextMenuHelper.isActionDisabled(selectedObject,g_selectedColumnName)) {
    				actionObject = null;
    				g_selectedColumnName = null;
    			}
    			
    			//further handling: check favourites and option list
    			if (actionObject != null && newHandling) {
    				iAction = (IAction)actionObject;
    				actionId = iAction.getId();

    				// With newHandling, the action id must also appear among the view's favourite
    				// functions or the option-list items. Otherwise the click is treated as having
    				// no action.
    				List<String> favouriteFunctions = MdStore.getFavouriteFunctions(g_viewObject);

    				if (!MdUtil.actionIdIsInOptionList(actionId,favouriteFunctions,g_optionlistItemsMap)) {
    					actionObject = null;
    				}    				
    			}				
    		}
    	}
    	
    	return actionObject;
    }

    /**
     * Attach listener to a filter widget.
     *
     * @param widgetObject the widget
     * @param fieldId the field id
     */
    protected void attachListener(Widget widgetObject, String fieldId) {	
        // Buttons get a selection listener. Other controls get an Enter-to-refresh key listener,
        // and Text and Combo controls also get a modify listener that reacts to manual edits.
        if (widgetObject instanceof Button) {
        	((Button)widgetObject).addSelectionListener(new SelectionAdapter() {
        		public void widgetSelected(SelectionEvent event) {

        			Button button = ((Button)event.widget);
        			String fieldId = (String) button.getData("fieldId");
        			// Only the FRCMP and FINSO checkboxes have their state copied into
        			// g_invisibleRoot, as the strings true or false. Other buttons only reset the
        			// saved-filter combo.
        			if (fieldId != null && (fieldId.equals("FRCMP") || fieldId.equals("FINSO"))) {
        				boolean checked = button.getSelection();
        				g_invisibleRoot.putField(new Field(fieldId, String.valueOf(checked)));
        			}

        			// Changing any filter widget by hand selects entry 0 of the saved-filter
        			// combo. The combo's Modify listeners are removed around select(0) and put
        			// back, so the reset does not run the combo's own handlers. The step is
        			// skipped while g_filterFieldListenerSuspended is set, which is while code
        			// writes model values into the widgets.
        			if (!g_filterFieldListenerSuspended && g_filterCombo != null && !g_filterCombo.isDisposed()) {
        				MdLog.logDebug(LOG, "g_filterCombo select (0) - button");

        				Listener[] listeners = MdUtil.removeListeners(g_filterCombo, SWT.Modify);
        				g_filterCombo.select(0);
        				MdUtil.addListeners(g_filterCombo, SWT.Modify, listeners);
        			}
        		}
        	});
        } else if (widgetObject instanceof Control) {

        	((Control)widgetObject).addKeyListener(new KeyAdapter() {
        		public void keyPressed(KeyEvent keyEvent) {
        			// Enter in a filter control copies all filter widget values into the model and
        			// reloads the list with the new filter.
        			if (keyEvent.keyCode == SWT.CR) {
        				refreshViewWithNewFilter();
        			}
        		}
        	});

        	// Requester fields carry a tool item under the key toolItemUser. Clicking it fills the
        	// text named by the item's fieldName data with the user id of this session's
        	// repository. The cast assumes the data is present for these fields.
        	if (REQUESTER_FIELD_ID.contains(fieldId)) {
        		ToolItem toolItem = (ToolItem)widgetObject.getData("toolItemUser");
        		toolItem.addSelectionListener(new SelectionAdapter() {
        			public void widgetSelected(SelectionEvent event) {
        				ToolItem toolItem = ((ToolItem)event.getSource());
        				setFilterObjectValue((String) toolItem.getData("fieldName"), ConnectionController.getRepository(g_sessionId).getUserId());

        			}
        		});
        	}

        	if (widgetObject instanceof Text) {  				
        		((Text)widgetObject).addModifyListener(new ModifyListener() {
        			@Override
        			public void modifyText(ModifyEvent event) {
        				// Same combo reset as for buttons, here on every text change, including
        				// changes made by code while listeners are not suspended.
        				if (!g_filterFieldListenerSuspended && g_filterCombo != null && !g_filterCombo.isDisposed()) {
        					MdLog.logDebug(LOG, "g_filterCombo select (0) - text");
        					Listener[] listeners = MdUtil.removeListeners(g_filterCombo, SWT.Modify);
        					g_filterCombo.select(0);
        					MdUtil.addListeners(g_filterCombo, SWT.Modify, listeners);
        				}
        			}
        		});
        	} else if (widgetObject instanceof Combo) {
        		MdLog.logDebug(LOG,"combo widgetObject: " + fieldId);
        		((Combo)widgetObject).addModifyListener(new ModifyListener() {
        			@Override
        			public void modifyText(ModifyEvent event) {
        				Combo combo = ((Combo)event.getSource());

        				if (!g_filterFieldListenerSuspended && g_filterCombo != null && !g_filterCombo.isDisposed()) {

        					MdLog.logDebug(LOG, "g_filterCombo select (0) - combo");
        					Listener[] listeners = MdUtil.removeListeners(g_filterCombo, SWT.Modify);
        					g_filterCombo.select(0);
        					MdUtil.addListeners(g_filterCombo, SWT.Modify, listeners);
        				}

        				// For the custom field selectors FCFLDP and FCFLDT, the selected code is
        				// written to the view object, the custom value FCVAL is cleared, and the
        				// custom value part of the filter is rebuilt so its widget matches the
        				// newly chosen field.
        				if (!g_filterFieldListenerSuspended && (fieldId.equals("FCFLDP") || fieldId.equals("FCFLDT"))) {
        					MdLog.logDebug(LOG, "custom field id: " + fieldId + " ddl combo set");

        					SelectItemData sid = (SelectItemData) combo.getData("selectItemData");
        					// The combo's selection index is used as an index into the DDL code
        					// list, so combo entries and codes must stay in the same order.
        					g_viewObject.setFieldValue(fieldId, sid.getDdlCodes().get(combo.getSelectionIndex()));
        					g_viewObject.setFieldValue("FCVAL", "");
        					updateFilterPart(true);
        				}

        			}
        		});
        	}
        }
    }
    
	/**
	 * Creates the standard view header.
	 *
	 * @param parent the parent
	 * @param numColumns the num columns
	 */
	protected void createStandardViewHeader(Composite parent, int numColumns) {
		// Must run before the other create methods, which read g_viewObject, g_parent, g_sessionId
		// and g_hasFilterFieldsInView as set here.
		parent.setLayout(MdUtil.createDefaultParentViewLayout(numColumns));
		
		// The model handed over through MdStore becomes the view object. With none, g_parent is
		// left null and nothing more is built.
		g_viewObject = MdStore.getTransferModel();

		if (g_viewObject == null) {
			g_parent = null;
			return ;
		}
 
		g_parent = parent;
		
		try {
			// A fresh instance of the trigger object's class is filled from the original, so the
			// view holds its own copy bound to this view id and secondary id. Failures here are
			// only logged, which leaves the trigger object and sort state as they were.
			g_triggerObject = (IModel)g_viewObject.getTriggerObject().getClass().newInstance();
			g_triggerObject.setModel(g_viewObject.getTriggerObject());
			g_triggerObject.setListView(g_currentViewId, g_secondaryId);
			g_viewObject.setListView(g_currentViewId, g_secondaryId);
			
			g_sortColumnName = g_viewObject.getSortedFieldName();
			g_ascendingSort = g_viewObject.isAscendingSort();
		} catch (Exception e) {
			MdLog.logError(LOG,e);
		}

		g_sessionId = g_viewObject.getSessionId();

		// Views without filter fields get their table label now. Views with filter fields get it
		// later, when their viewer is created below the filter area.
		g_hasFilterFieldsInView = MdUtil.hasFilterFields(g_viewObject,g_currentViewId);
		
		if (!g_hasFilterFieldsInView) {
			g_tableLabel = LabelFactory.createViewTableLabel(parent, numColumns);
		}
	}
	
	/**
	 * Creates the standard table viewer.
	 *
	 * @param numColumns the num columns
	 */
	protected void createStandardTableViewer(int numColumns) {
		createStandardTableViewer(numColumns,false,false);
	}

	/**
	 * Creates the standard table viewer.
	 *
	 * @param numColumns the num columns
	 * @param multiSelection the multi selection
	 */
	protected void createStandardTableViewer(int numColumns, boolean multiSelection) {
		createStandardTableViewer(numColumns,false,multiSelection);
	}

	/**
	 * Creates the standard table viewer.
	 *
	 * @param numColumns the num columns
	 * @param specialTableLabel the special table label
	 * @param multiSelection the multi selection
	 */
	protected void createStandardTableViewer(int numColumns, boolean specialTableLabel, boolean multiSelection) {
		// With filter fields, the label is created here. specialTableLabel splits the row into two
		// equal cells: the normal label and a yellow PROGRESS label that stays hidden until a
		// search in progress shows it.
		if (g_hasFilterFieldsInView) {
			if (specialTableLabel) {
				Composite container = new Composite(g_parent, SWT.NONE);
				container.setLayout(new GridLayout(2, true));
				container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, numColumns, 1));

				g_tableLabel = LabelFactory.createViewTableLabel(container,1);
				
				g_tableLabel2 = LabelFactory.createViewTableLabel(container,1,SWT.COLOR_YELLOW);
				g_tableLabel2.setText(g_viewObject.getFieldValue("PROGRESS"));
				g_tableLabel2.setVisible(false);			
			} else {
				g_tableLabel = LabelFactory.createViewTableLabel(g_parent, numColumns);			
			}
		}
		
		// The only difference between the two styles is SWT.MULTI, which allows several rows to be
		// selected.
		if (multiSelection) {
			g_tableViewer  = new TableViewer(g_parent, SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.MULTI );			
		} else {
			g_tableViewer  = new TableViewer(g_parent, SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION );			
		}
		g_tableViewer.setContentProvider(new MdViewContentProvider());
		
		// A label provider set by a subclass before this call is kept; only its session id is
		// updated.
		if (g_tableLabelProvider == null) {
			g_tableLabelProvider = new MdListViewLabelProvider();			
		}
		g_tableLabelProvider.setSessionId(g_viewObject.getSessionId());		
		g_tableViewer.setLabelProvider(g_tableLabelProvider);

		g_tableSortListener = new TableSortListener();   

		// Hash lookup lets the viewer find elements by equals and hashCode when single elements
		// are updated or removed.
		g_tableViewer.setUseHashlookup(true);
		
		// Columns are built before loadTableAndSort fills the rows.
		createTableColumns();
		
		GridData layoutData = new GridData();
		layoutData.grabExcessHorizontalSpace = true;
		layoutData.grabExcessVerticalSpace = true;
		layoutData.horizontalSpan = numColumns;
		layoutData.horizontalAlignment = GridData.FILL;
		layoutData.verticalAlignment = GridData.FILL;
		g_tableViewer.getControl().setLayoutData(layoutData);   
		
		loadTableAndSort();
	}	
	
	
	/**
	 * Creates the standard table viewer with tooltip.
	 *
	 * @param numColumns the num columns
	 * @param specialTableLabel the special table label
	 * @param multiSelection the multi selection
	 */
	protected void createStandardTableViewerTooltip(int numColumns, boolean specialTableLabel, boolean multiSelection) {
		// Same steps as createStandardTableViewer, except that no label provider instance is set
		// here. Instead, MdTableTooltipLabelProvider is recorded as the provider class unless a
		// subclass set another, and the columns come from createTableColumnsTooltip.
		if (g_hasFilterFieldsInView) {
			if (specialTableLabel) {
				Composite container = new Composite(g_parent, SWT.NONE);
				container.setLayout(new GridLayout(2, true));
				container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, numColumns, 1));

				g_tableLabel = LabelFactory.createViewTableLabel(container,1);
				
				g_tableLabel2 = LabelFactory.createViewTableLabel(container,1,SWT.COLOR_YELLOW);
				g_tableLabel2.setText(g_viewObject.getFieldValue("PROGRESS"));
				g_tableLabel2.setVisible(false);			
			} else {
				g_tableLabel = LabelFactory.createViewTableLabel(g_parent, numColumns);			
			}
		}
		
		if (multiSelection) {
			g_tableViewer  = new TableViewer(g_parent, SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.MULTI );			
		} else {
			g_tableViewer  = new TableViewer(g_parent, SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION );			
		}
		g_tableViewer.setContentProvider(new MdViewContentProvider());
		
		if (g_tableLabelProviderClass == null) {
			g_tableLabelProviderClass = MdTableTooltipLabelProvider.class;	
		}
		
		g_tableSortListener = new TableSortListener();   

		g_tableViewer.setUseHashlookup(true);
		
		createTableColumnsTooltip();
		
		GridData layoutData = new GridData();
		layoutData.grabExcessHorizontalSpace = true;
		layoutData.grabExcessVerticalSpace = true;
		layoutData.horizontalSpan = numColumns;
		layoutData.horizontalAlignment = GridData.FILL;
		layoutData.verticalAlignment = GridData.FILL;
		g_tableViewer.getControl().setLayoutData(layoutData);   
		
		loadTableAndSort();
	}	
	
	/**
	 * Creates the standard tree viewer.
	 *
	 * @param numColumns the num columns
	 * @param hasFilter the has filter
	 * @param hasViewEditIcon the has view edit icon
	 */
	protected void createStandardTreeViewer(int numColumns, boolean hasFilter, boolean hasViewEditIcon) {
		createStandardTreeViewer(numColumns, hasFilter, hasViewEditIcon, null, false);
	}
	
	/**
	 * Creates the standard tree viewer with tooltip.
	 *
	 * @param numColumns the num columns
	 * @param hasFilter the has filter
	 * @param hasViewEditIcon the has view edit icon
	 */
	protected void createStandardTreeViewerTooltip(int numColumns, boolean hasFilter, boolean hasViewEditIcon) { 
		createStandardTreeViewerTooltip(numColumns, hasFilter, hasViewEditIcon, null, false);
	}
	
	/**
	 * Creates the standard tree viewer.
	 *
	 * @param numColumns the number columns
	 * @param hasFilter the has filter
	 * @param hasViewEditIcon the has view/edit icon
	 * @param iView the view
	 * @param specialTableLabel the special table label
	 */
	protected void createStandardTreeViewer(int numColumns, boolean hasFilter, boolean hasViewEditIcon,IMdView iView, boolean specialTableLabel) {
		GridData ld;

		// hasFilter decides whether the table label is created here. With hasFilter false,
		// g_tableLabel must already exist, as createStandardViewHeader creates it for views
		// without filter fields, because its layout data is set just below.
		if (hasFilter) {
			if (specialTableLabel) {
				Composite container = new Composite(g_parent, SWT.NONE);
				container.setLayout(new GridLayout(2, true));
				container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, numColumns, 1));

				g_tableLabel = LabelFactory.createViewTableLabel(container,1);
				
				g_tableLabel2 = LabelFactory.createViewTableLabel(container,1,SWT.COLOR_YELLOW);
				g_tableLabel2.setText(g_viewObject.getFieldValue("PROGRESS"));
				g_tableLabel2.setVisible(false);			
			} else {
				g_tableLabel = LabelFactory.createViewTableLabel(g_parent, numColumns);			
			}
		}
		
		ld = new GridData();
		ld.grabExcessHorizontalSpace = true;
		ld.horizontalAlignment = GridData.FILL;
		ld.horizontalIndent = 0;
		ld.horizontalSpan = numColumns;
		ld.verticalIndent = 0;
		g_tableLabel.setLayoutData(ld);
		setTableLabel(null,true,false,false);
		
		// Trees are always built with multiple selection. The view id is stored on the viewer
		// under the key VIEW.
		g_treeViewer = new MdTreeViewer(g_parent, SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.MULTI, this);			
		g_treeViewer.setData("VIEW", g_currentViewId);
		g_treeViewer.setContentProvider(new MdTreeContentProvider());

		// MdRFPDeploymentLogView gets no label provider from this method.
		if (!(this instanceof MdRFPDeploymentLogView)) {
			g_treeViewer.setLabelProvider(g_treeLabelProvider);			
		}

		g_treeTableSortListener = new TreeTableSortListener();   
	
		ld = new GridData();
		ld.grabExcessHorizontalSpace = true;
		ld.grabExcessVerticalSpace = true;
		ld.horizontalAlignment = GridData.FILL;
		ld.horizontalIndent = 2;
		ld.horizontalSpan = numColumns;
		ld.verticalAlignment = GridData.FILL;
		ld.verticalIndent = 2;
		g_treeViewer.getControl().setLayoutData(ld);
		
		createTreeTableColumns();
		
		if (g_viewObject instanceof IFSFileObject) {
			loadTreeAndExpand2();
		} else {
			loadTreeAndExpand2();
		}
		
		// Runs after loading, so the column resize sees the loaded rows.
		MdUtil.resizeTreeColumns(g_treeViewer);	
	}
	
	/**
	 * Creates the standard tree viewer with tooltip.
	 *
	 * @param numColumns the number columns
	 * @param hasFilter the has filter
	 * @param hasViewEditIcon the has view/edit icon
	 * @param iView the view
	 */
	protected void createStandardTreeViewerTooltip(int numColumns, boolean hasFilter, boolean hasViewEditIcon,IMdView iView) {
		createStandardTreeViewerTooltip(numColumns, hasFilter, hasViewEditIcon, iView, false);
	}
	
	/**
	 * Creates the standard tree viewer with tooltip.
	 *
	 * @param numColumns the number columns
	 * @param hasFilter the has filter
	 * @param hasViewEditIcon the has view/edit icon
	 * @param iView the view
	 * @param specialTableLabel special table label
	 */
	protected void createStandardTreeViewerTooltip(int numColumns, boolean hasFilter, boolean hasViewEditIcon,IMdView iView, boolean specialTableLabel) {
		GridData ld;

		if (hasFilter) {
			if (specialTableLabel) {
				Composite container = new Composite(g_parent, SWT.NONE);
				container.setLayout(new GridLayout(2, true));
				container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, numColumns, 1));

				g_tableLabel = LabelFactory.createViewTableLabel(container,1);
				
				g_tableLabel2 = LabelFactory.createViewTableLabel(container,1,SWT.COLOR_YELLOW);
				g_tableLabel2.setText(g_viewObject.getFieldValue("PROGRESS"));
				g_tableLabel2.setVisible(false);			
			} else {
				g_tableLabel = LabelFactory.createViewTableLabel(g_parent, numColumns);			
			}
		}
		
		ld = new GridData();
		ld.grabExcessHorizontalSpace = true;
		ld.horizontalAlignment = GridData.FILL;
		ld.horizontalIndent = 0;
		ld.horizontalSpan = numColumns;
		ld.verticalIndent = 0;
		g_tableLabel.setLayoutData(ld);
		setTableLabel(null,true,false,false);
		
		g_treeViewer = new MdTreeViewer(g_parent, SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.MULTI, this);
		g_treeViewer.setData("VIEW", g_currentViewId);
		g_treeViewer.setContentProvider(new MdTreeContentProvider());

		// As in the table variant, only the provider class is recorded here.
		if (g_treeLabelProviderClass == null) {
			g_treeLabelProviderClass = MdTreeTooltipLabelProvider.class;
		}

		g_treeTableSortListener = new TreeTableSortListener();   

		// Hash lookup is turned on only for the cross-reference view.
		if (g_currentViewId.equals("com.md.mdcms.views.MdXrefObjectView")) {
			g_treeViewer.setUseHashlookup(true);			
		}
	
		ld = new GridData(SWT.FILL, SWT.FILL, true, true);
		ld.horizontalSpan = numColumns;
		ld.horizontalIndent = 2;
		ld.verticalIndent = 2;
		g_treeViewer.getControl().setLayoutData(ld);
		
		createTreeTableColumnsTooltip();
		
		loadTreeAndExpand2();
		
		MdUtil.resizeTreeColumns(g_treeViewer);	
	}
	
	/**
	 * Handle error text.
	 *
	 * @param enabled the enabled
	 */
	protected void handleErrorText(boolean enabled) {
		// Shows or hides the view's own error message with the view's error colour and the default
		// exception font.
		handleErrorText(enabled, null, null);
	}
	
	/**
	 * Handle error text.
	 *
	 * @param enabled the enabled
	 * @param specialErrorText the special error text
	 * @param backgroundColor the background color
	 */
	protected void handleErrorText(boolean enabled, String specialErrorText, Color backgroundColor ) {
		handleErrorText(enabled,specialErrorText,backgroundColor,null);
	}
	
	/**
	 * Handle error text.
	 *
	 * @param enabled the enabled
	 * @param specialErrorText the special error text
	 * @param backgroundColor the background color
	 * @param specialFont the special font
	 */
	protected void handleErrorText(boolean enabled, String specialErrorText, Color backgroundColor, Font specialFont) {
		
		// Nothing changes unless an error text widget exists and there is something to show,
		// either a special text or a non-empty view error message. With enabled false the widget
		// is hidden, its text is emptied (unless a special text is given), and its background is
		// set to white.
		if (g_errorText != null) {
			if ((specialErrorText != null) ||
				((g_viewObject.getErrorMessage() != null) &&
				 !(g_viewObject.getErrorMessage().equals("")))
			   ) {
				
				g_errorText.setVisible(enabled);
				
				if (specialErrorText != null) {
					g_errorText.setText(specialErrorText);
				} else {
					g_errorText.setText(enabled?g_viewObject.getErrorMessage() : "");
				}
				
				if (backgroundColor != null) {
					g_errorText.setBackground(backgroundColor);
				} else {
					g_errorText.setBackground(enabled?g_viewObject.getErrorColor() : SWTResourceManager.getColor(SWT.COLOR_WHITE));
				}
				
				if (specialFont != null) {
					g_errorText.setFont(specialFont);
				} else {
					// Without a special font, the EXCEPTION_9 font from the plug-in's font
					// registry is used.
					g_errorText.setFont(com.md.mdcms.Font.getFontRegistry().get(com.md.mdcms.Font.EXCEPTION_9));					
				}
			}
		}
	}

	/**
	 * Handle object decoration.
	 *
	 * @param fieldName the field name
	 * @param enabled the enabled
	 */
	protected void handleObjectDecoration(String fieldName, boolean enabled) { 
		Text text;
		ControlDecoration controlDecoration;
		
		// Only Text widgets registered in g_uiObjects under the field name are handled. Each is
		// expected to carry a ControlDecoration under the key decoration.
		if ((g_uiObjects != null) && (!g_uiObjects.isEmpty())) {
			text = (Text)g_uiObjects.get(fieldName);
			if (text != null) {
				controlDecoration = (ControlDecoration)text.getData("decoration");
				if (enabled) {
					controlDecoration.show();
				} else {
					controlDecoration.hide();
				}
			}
		}
	}

	/**
	 * Inits a singleFields.
	 *
	 * @param numColumns num columns
	 */
	protected void initSingleFields(int numColumns) {
		initSingleFields(numColumns,null,null);
	}

	/**
	 * Inits a singleFields.
	 *
	 * @param numColumns the numColumns
	 * @param buttonAfterThisField the buttonAfterThisField
	 * @param requestCodeForButton the requestCodeForButton
	 */
	protected void initSingleFields(int numColumns, String buttonAfterThisField, Item requestCodeForButton) {
		initSingleFields(numColumns,buttonAfterThisField,requestCodeForButton,false);
	}

	/**
	 * Inits single fields.
	 *
	 * @param numColumns the num columns
	 * @param buttonAfterThisField the buttonAfterThisField
	 * @param requestCodeForButton the requestCodeForButton
	 * @param onlyLabelAndField the only label and field
	 */
	protected void initSingleFields(int numColumns, String buttonAfterThisField, Item requestCodeForButton,boolean onlyLabelAndField) {
	    GridData gd;
	    GridLayout gl;
	    int secondFieldColspan;
	    boolean buttonPresent;
	    boolean hasDescription;
	    boolean focusIsSet;
	    Field field;
	    Button button;
	    
        // The composite is created once and reused. This variant adds new controls without
        // removing earlier ones, so it is meant to run once per composite.
        if (g_singleFieldsComposite == null) {
        	g_singleFieldsComposite = new Composite(g_parent, SWT.NONE);

    		gl = new GridLayout(numColumns, false);
    		g_singleFieldsComposite.setLayout(gl);
    		    		
    		gd = new GridData(GridData.FILL, GridData.FILL, true, false);
    		g_singleFieldsComposite.setLayoutData(gd);
        }

        // When a button follows a given field, every other field spans two columns. That keeps all
        // rows aligned with the row holding the field plus button, which also takes two cells.
        secondFieldColspan = 1;
        buttonPresent = false;
        if ((buttonAfterThisField != null) && (requestCodeForButton != null)) {
        	secondFieldColspan = 2;
        	buttonPresent = true;
        }
        hasDescription = false;
        focusIsSet = false;
        // g_uiObjects is replaced, so only the controls created in this call can be found by field
        // name afterwards.
        g_uiObjects = new HashMap<String,Object>();
        
        // The error text is created on every call as the first child of the composite, spanning
        // numColumns.
        g_errorText =  TextFactory.createErrorText(g_singleFieldsComposite,numColumns);
        
        Collection<Field> fields = g_viewObject.getFieldCollection();
        for (Field field2 : fields) {
        	try {
        		field = field2;

            	String fieldId = field.getId();
            	
            	// Skipped: hidden fields, ids starting with F (which the date checks below read as
            	// filter fields), and ids ending with D.
            	if (!field.canVisible()) {
            		continue;
            	} else if (fieldId.startsWith("F")) {
        			continue;
            	} else if (fieldId.endsWith("D")) {
        			continue;
            	}

            	createLabel(g_singleFieldsComposite, field);

            	// The button goes directly after its field and is registered under button plus the
            	// field id.
            	if (buttonPresent) {
            		if (buttonAfterThisField.equalsIgnoreCase(fieldId)) {
            			focusIsSet = createField(g_singleFieldsComposite, field, focusIsSet, 1);
            			button = ButtonFactory.createPushButton(g_singleFieldsComposite, requestCodeForButton);
            			g_uiObjects.put("button" + fieldId, button);
            		} else {
            			focusIsSet = createField(g_singleFieldsComposite, field, focusIsSet, secondFieldColspan);
            		} 	
            	} else {
            		focusIsSet = createField(g_singleFieldsComposite, field, focusIsSet,secondFieldColspan);
            	}

            	hasDescription = false;
            	
            	// With more than two columns, the third cell holds one of the following: a New RFP
            	// button for an editable MDRFP field, nothing when a button is present, or a
            	// description, with a filler label when no description is created.
            	if (numColumns > 2) {
            		if (!onlyLabelAndField) {
                		if (("MDRFP".equals(fieldId)) && (field.canEdit())) {
                    		createNewButton(g_singleFieldsComposite,field);                			
                		} else if (buttonPresent) {

                		} else {
                        	hasDescription = DescriptionFactory.createDescription(null,g_singleFieldsComposite, fieldId, field,g_viewObject, false);
                        	if (!hasDescription) {
                        		LabelFactory.createFillerLabel2(g_singleFieldsComposite);
                        	}
                		}            		
                	}	
            	} 

            	// A fourth column gets a filler label unless a button is present.
            	if (numColumns > 3) {
            		if (!onlyLabelAndField) {
                		if (buttonPresent) {                			

                		} else {
                			LabelFactory.createFillerLabel2(g_singleFieldsComposite);                    		
                		}
                	}	
            	} 
        	} catch (Exception e) {
        		// A failing field is logged and skipped, so the remaining fields are still
        		// created.
        		MdLog.logError(e);
        	}			
		}

    	// With a request code but no anchor field, the button goes after all fields, spanning
    	// numColumns, and is registered under button plus the request code id.
    	if ((requestCodeForButton != null ) && (buttonAfterThisField == null)) {
    		button = ButtonFactory.createPushButton(g_singleFieldsComposite, requestCodeForButton, numColumns);				
    		g_uiObjects.put("button" + requestCodeForButton.getId(), button);
    	}
	}

	/**
	 * Inits a singleFields.
	 *
	 * @param numColumns num columns
	 * @param createAlsoInvisibleFields create also invisible fields
	 */
	protected void initSingleFields(int numColumns, boolean createAlsoInvisibleFields){
	    Field field;
	    GridData gd;
	    GridLayout gl;
	    boolean focusIsSet;
	    String errorMessage;
	    
        // The first call creates the composite, with a white background in the RFP receive view.
        // Later calls dispose its children on the UI thread, so the fields are rebuilt from
        // current values without duplicates.
        if (g_singleFieldsComposite == null) {
        	g_singleFieldsComposite = new Composite(g_parent, SWT.NONE);

    		gl = new GridLayout(numColumns, false);
    		g_singleFieldsComposite.setLayout(gl);
    		    		
    		gd = new GridData(SWT.LEFT , SWT.FILL, true, false, numColumns, 1);
    		g_singleFieldsComposite.setLayoutData(gd);
    		
    		if (g_currentViewId.equals("com.md.mdcms.views.MdRFPReceiveView")) {
    			g_singleFieldsComposite.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
    		}

        } else {
        	//dispose the existing single field controls
        	Display.getDefault().syncExec(new Runnable() {
        		@Override
        		public void run() {
        			Control[] controls = g_singleFieldsComposite.getChildren();
        			for (Control control : controls) {
        				control.dispose();
        			}
        		}
        	});
        }

        focusIsSet = false;
        g_uiObjects = new HashMap<String,Object>();
        
        errorMessage = g_viewObject.getErrorMessage();
        
        MdLog.logDebug(LOG,"ErrorMessage: " + errorMessage);
        
        // The error text is created only for a non-blank error message. It spans two columns and
        // is registered under errorText.
        if ((errorMessage != null) && (!"".equals(errorMessage.trim()))) {
        	g_errorText =  TextFactory.createErrorText(g_singleFieldsComposite,2);        	
        	
        	handleErrorText(true);
        	
        	g_uiObjects.put("errorText",g_errorText);
        }
        
        Collection<Field> fields = g_viewObject.getFieldCollection();
        for (Field field2 : fields) {
        	try {
        		field = field2;

            	String fieldName = field.getId();
            	
            	// createAlsoInvisibleFields lets hidden fields through, but the F prefix and D
            	// suffix rules still apply.
            	if ((!field.canVisible()) && (!createAlsoInvisibleFields)) {
            		continue;
            	} else if (fieldName.startsWith("F")) {
        			continue;
            	} else if (fieldName.endsWith("D")) {
        			continue;
            	} else {
                	MdLog.logDebug(LOG,"create single field: " + fieldName);                		

                	createLabel(g_singleFieldsComposite, field);

            		focusIsSet = createField(g_singleFieldsComposite, field, focusIsSet);

                	MdLog.logDebug(LOG,"create single field: " + fieldName + " done.");                		
            	} 
        	} catch (Exception e) {
        		MdLog.logError(e);
        	}			
		}
        
    	// Must run after the fields exist, since it attaches listeners only to the widgets now
    	// held in g_uiObjects.
    	attachRefreshAdapterToSingleFields();  	

	}
	
	/**
	 * Attach refresh adapter to single fields.
	 */
	private void attachRefreshAdapterToSingleFields() {
		 // Runs on the UI thread because it touches widgets. Enter in any single-field text
		 // reloads the list.
		 Display.getDefault().syncExec(new Runnable() {
		 	public void run() {
		 		Collection<Object> widgets = g_uiObjects.values();
		 		for (Object widget : widgets) {
		 			if (widget instanceof Text) {
		 				Text text = (Text) widget;

		 				text.addKeyListener(new KeyAdapter() {
		 					@Override
		 					public void keyPressed(final KeyEvent e) {
		 						if (e.keyCode == SWT.CR) {
		 							refresh();
		 						}
		 					}
		 				});
		 			}
		 		}
		 	}
		 });
	}
    
	/**
	 * Creates the label.
	 *
	 * @param container the container
	 * @param field the field
	 */
	protected void createLabel(Composite container, Field field) {
		Label label = LabelFactory.createLabel(container, field);
		// Registered under the field id plus Label, next to the field widget, which is registered
		// under the bare id.
		g_uiObjects.put(field.getId().concat("Label"), label);
	}

	/**
	 * Creates the field.
	 *
	 * @param container the container
	 * @param field the field
	 * @param focusIsSet the focus is set
	 * @return true, if successful
	 */
	protected boolean createField(Composite container, Field field, boolean focusIsSet) {
		return createField(container,field,focusIsSet,1);
	}
		
	/**
	 * Creates the field.
	 *
	 * @param container the container
	 * @param field the field
	 * @param focusIsSet the focus is set
	 * @param colspan the colspan
	 * @return true, if successful
	 */
	protected boolean createField(Composite container, Field field, boolean focusIsSet, int colspan) {

		Text text;
		Combo combo;
		Button button;
		
		// Returns focusIsSet, which becomes true once a widget has taken focus. Callers pass it
		// on, so only the first suitable field gets focus. Registration differs by type: a
		// non-editable date field and a non-editable list are created but not put in g_uiObjects,
		// so they cannot be found by name later.
		boolean editable 		= field.canEdit();
		String fieldName 		= field.getId();


		 if ("B".equals(field.getType())) {
			//CHECKBOX
			button = ButtonFactory.createCheckbox(container, field, null , colspan, true);

			if(!focusIsSet && editable) {
				button.setFocus();
				focusIsSet = true;
			}
			g_uiObjects.put(fieldName, button);
		} else if ("D".equals(field.getType())) {
			//DATE
			text = TextFactory.createDateText(container, field, g_sessionId, colspan);
			
			if (editable) {
				if(!focusIsSet) {
					text.setFocus();
					focusIsSet = true;
				}
			}
			
			if (editable) {
				g_uiObjects.put(fieldName, text);
			}
		} else if ("T".equals(field.getType())) {
			//TIME
			text = TextFactory.createTimeText(container, field, g_sessionId, colspan);
			
			// Time fields take focus even when not editable, unlike the other types.
			if(!focusIsSet) {
				text.setFocus();
				focusIsSet = true;
			}
			g_uiObjects.put(fieldName, text);
		} else if ("L".equals(field.getType())) {
			//DDL
			if (editable) {		
				combo = DdlFactory.createCombo(container, field, g_sessionId, true, colspan);

				if(!focusIsSet) {
					combo.setFocus();
					focusIsSet = true;
				}
				g_uiObjects.put(fieldName, combo);
			} else {
				DdlFactory.createComboText(container, field, g_sessionId,colspan);
			}

		} else {

			text = (Text)TextFactory.createDialogText(container,getClass().getSimpleName(),field,null,g_viewObject, colspan, null,null);
			
			if(!focusIsSet && editable) {
				text.setFocus();
				focusIsSet = true;
			}
			
			g_uiObjects.put(fieldName, text);
		}	

		return focusIsSet;
	}
	
	/**
	 * Creates the new button.
	 *
	 * @param container the container
	 * @param field the field
	 */
	private void createNewButton(Composite container,Field field) {
	    GridData gd;
		// SWT.NO_FOCUS keeps the button out of keyboard focus. A mouse-down rather than a
		// selection event starts doCreateRFP, so only a mouse click triggers it.
		Button button = new Button(container, SWT.NO_FOCUS);
		button.setText("New RFP");
		gd = new GridData(100, 15);
		button.setLayoutData(gd);
		
		button.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				doCreateRFP();
			}
		});
	}
	
	
	private void doCreateRFP() {
	    // Opens the add dialog for a new RFP based on the view object. On OK, the MDRFP value of
	    // the new object is written into the MDRFP text of the single fields. Nothing happens when
	    // preAdd reports not ok, and exceptions become an MdMessage.
	    IModel treeObject = null;
	    Field field;
	    String rfp;
	    
		try {
			treeObject = AddController.preAdd(g_viewObject,RFP.class);
			
			if (treeObject.isOk()) {
				AddModelDialog amd = new AddModelDialog(g_parent.getShell(),treeObject,"Add");
				if (amd.open() == Window.OK) {
					treeObject = (ITreeObject)amd.getModel();
					field = treeObject.getFields().get("MDRFP");
					rfp = field.getValue();
					Text text = (Text)g_uiObjects.get("MDRFP");
					text.setText(rfp);
				}		
			}
		} catch (Exception e2) {
			new MdMessage(g_sessionId, Integer.valueOf(30),g_currentViewId + ".doCreateRFP",e2,true);
		}
	}

	/**
	 * Checks whether the filter fields of this view contain a date field.
	 *
	 * @return true, if successful
	 */
	protected boolean checkFilterFieldsForDates() {

	    // Walks the model properties of the view's list function, keeps those starting with F that
	    // the view object actually has, and returns true at the first field of type D. Editability
	    // is not checked, unlike in getMaxFilterDateFieldsPerRow.
	    String LIST_FUNCTION;
	    List<String> LIST_PROPERTY;
	    String fieldName;
	    String fieldType = null;
	    
		LIST_FUNCTION 		 	= g_viewObject.getLIST_FUNCTION();

		LIST_PROPERTY = MdStore.getFunctionDetail(LIST_FUNCTION).getModel_properties();
		
		for (String string : LIST_PROPERTY) {
			fieldName = string;
			
			if (fieldName.startsWith("F")) {
				if (g_viewObject.getFieldsField(fieldName) == null) {
					continue;
				}
			} else {
				continue;
			}
			
			fieldType = g_viewObject.getFields().get(fieldName).getType();

			if ("D".equals(fieldType)) {
				return true;		
			}
		}
		
		return false;
	}
	
	/**
	 * Gets the max filter date fields per row.
	 *
	 * @return the max filter date fields per row
	 */
	protected int getMaxFilterDateFieldsPerRow() { 

	    // Same property walk as checkFilterFieldsForDates, but only editable D fields are counted
	    // as date pickers.
	    String LIST_FUNCTION;
	    List<String> LIST_PROPERTY;
	    String fieldName;
	    String fieldType = null;
	    boolean editable = false;
	    int currentDatePickerCounter = 0;
	    int maxDatePickerPerLine = 0;
	    int inlineCounter = 0;
	    
		LIST_FUNCTION 		 	= g_viewObject.getLIST_FUNCTION();

		LIST_PROPERTY = MdStore.getFunctionDetail(LIST_FUNCTION).getModel_properties();
		
		for (String string : LIST_PROPERTY) {
			fieldName = string;
			
			if (fieldName.startsWith("F")) {
				if (g_viewObject.getFieldsField(fieldName) == null) {
					continue;
				}
			} else {
				continue;
			}
			
			fieldType = g_viewObject.getFields().get(fieldName).getType();
			editable = g_viewObject.getFields().get(fieldName).canEdit();
			
			// Every filter field present counts toward the current group of four, whether it is a
			// date or not.
			inlineCounter++;

			if ("D".equals(fieldType) && editable) {
				currentDatePickerCounter++;		
			} 
			
			// Filter fields are counted in groups of four, one group per line. The largest number
			// of editable date fields in any group, a trailing partial one too, is kept. For example, with eight
			// filter fields where the first four hold two editable dates and the next four hold
			// one, the result is 2.
			if (inlineCounter == 4) {
				if (currentDatePickerCounter > maxDatePickerPerLine) {
					maxDatePickerPerLine = currentDatePickerCounter;
				}
				
				inlineCounter = 0;
				currentDatePickerCounter = 0;
			}
		}
		
		if (currentDatePickerCounter > maxDatePickerPerLine) {
			maxDatePickerPerLine = currentDatePickerCounter;
		}
		
		return maxDatePickerPerLine;		
	}

	/* (non-Javadoc)
	 * @see com.md.mdcms.views.MdView#loadTableAndSort()
	 */
	@Override
	protected void loadTableAndSort() {
		MdLog.logDebug(LOG,"loadTableAndSort entered");
		
		// The frame size for later loads comes from the preference initialSubsequentFramesize,
		// with 100 when unset, and replaces the initial value of 20.
		g_subsequentFramesize = PreferenceHelper.getIntPreference("initialSubsequentFramesize",100);
		
		// g_listToLoad is only switched on here, never off. populateTableViewer,
		// populateTreeViewer and doUpdateToolbar reset it.
		if (g_viewObject.hasMoreObjectsToLoad()) {
			g_listToLoad = true;
		}

		super.loadTableAndSort();	
		
		MdLog.logDebug(LOG,"loadTableAndSort exit");
	}	

	/* (non-Javadoc)
	 * @see com.md.mdcms.views.MdView#loadTreeAndExpand2()
	 */
	@Override
	protected void loadTreeAndExpand2() {
		// Same frame-size and flag handling as loadTableAndSort, before the tree is loaded.
		g_subsequentFramesize = PreferenceHelper.getIntPreference("initialSubsequentFramesize",100);
		
		if (g_viewObject.hasMoreObjectsToLoad()) {
			g_listToLoad = true;
		}

		super.loadTreeAndExpand2();	
	}	

	/* (non-Javadoc)
	 * @see com.md.mdcms.views.MdView#loadTreeAndExpand3()
	 */
	@Override
	protected void loadTreeAndExpand3() {
		// Same again, before the tree variant that IFS file lists and the progress load job use.
		g_subsequentFramesize = PreferenceHelper.getIntPreference("initialSubsequentFramesize",100);
		
		if (g_viewObject.hasMoreObjectsToLoad()) {
			g_listToLoad = true;
		}

		super.loadTreeAndExpand3();	
	}
	
	/**
	 * URL handling.
	 *
	 * @param selectedObject the selected object
	 * @return true, if successful
	 */
	protected boolean urlHandling(IModel selectedObject) {
		String urlString = null;
		
		if (g_selectedColumnName != null) {
			// The URL column reads the link from URLLNK. Other URL fields get their address from
			// the URL controller.
			if (g_selectedColumnName.equals("URL")) {
					urlString = selectedObject.getFieldValue("URLLNK");				
			} else if (URL_FIELDS.contains(g_selectedColumnName)) {
				urlString = URLController.getUrl(g_selectedColumnName, selectedObject);
			}
		}
		
		// Returns true only when a non-empty URL was found and the browser opened; otherwise
		// false.
		if ((urlString != null) && (!urlString.equals(""))) {
			if (MdUtil.openWebBrowser(urlString)) {
				return true;
			}
		}
		
		return false;
	}

	/* (non-Javadoc)
	 * @see com.md.mdcms.views.MdView#fillActions()
	 */
	@Override
	protected void fillActions() {
		// Runs after super, so keys set here replace MdView entries with the same key. The keys
		// are the option codes that clicked column names are matched against in
		// doSelectColumnNameHandling.
		super.fillActions();	
	    g_actionlist.put("REFRESH", actionRefresh);
	    
	    // These two entries are added only when the action exists.
	    if (actionExcelExportRow != null) {
	    	g_actionlist.put("EXCEL", actionExcelExportRow);	    	
	    }
	    if (actionRenameObject != null) {
	    	g_actionlist.put("RENAMEMdObject", actionRenameObject);	    	
	    }
	    
	    g_actionlist.put("DELETE", actionDeleteObject);
	    
	    //request
	    g_actionlist.put("REQOBJ", actionRequestObjects);
	    g_actionlist.put("REQSRC", actionRequestSource);
	    g_actionlist.put("RARCSRC", actionRequestArchivedSource);

	    //detail
	    g_actionlist.put("LVLLST", actionLevels);
	    g_actionlist.put("OBJALST", actionObjectAttributes);
	    g_actionlist.put("ATRCMD", actionAttributeCommand);
	    g_actionlist.put("ATRPIPE", actionAttributePipeline);
	    g_actionlist.put("ATRSCR", actionAttributeScripts);
	    g_actionlist.put("OBJSLST", actionXREF);
	    g_actionlist.put("INSHST", actionInstallationHistory);
	    g_actionlist.put("OBJHLST", actionObjectHistory);
	    
	    //actions
	    g_actionlist.put("GARCSRC", actionGetArchivedSource);
	    g_actionlist.put("CURSRC", actionViewCurrentSource);
	    
	    // Two codes map to the same view action.
	    g_actionlist.put("VIEWSRC", actionView);
	    g_actionlist.put("ARCSRC", actionView);

	    g_actionlist.put("EDITSRC", actionEdit);
	    g_actionlist.put("VIEWCMT", actionViewCmt);
	    g_actionlist.put("COMPWCMT", actionCompareWithCommitted);
	    g_actionlist.put("COMPARE3", actionCompare);
        // A menu manager, not an action. doSelectColumnNameHandling returns it without the IAction
        // checks.
        g_actionlist.put("COMPLAST", menuCompareLast);
	    g_actionlist.put("COMPCUR", actionCompareWithCurrent);

	    g_actionlist.put("RESTCLIENT", actionRestClient);
	    g_actionlist.put("RESTSVC", actionRestService);
	    
	    g_actionlist.put("VIEWSPLF", actionSpoolfile);
	    g_actionlist.put("COMPSRC", actionCreateObject);
	    g_actionlist.put("CLOGLST", actionShowCompileLog);
	    g_actionlist.put("RTRCLST", actionTraceRequest);
	    g_actionlist.put("CMDOLST", actionObjectCommand);
	    
	    g_actionlist.put("REF", actionRequestRelatedObjects);
	    g_actionlist.put("CLNKOLST", actionRequestLinkedObjects);
	    g_actionlist.put("BMODLST", actionBoundILEObjects);

	    //locks
	    g_actionlist.put("RELSLOCK", actionSaveReleaseLock);	
	    g_actionlist.put("RELLOCK", actionReleaseLock);	    
	    g_actionlist.put("LOCKREQ", actionLockObjectReq);	    
	    g_actionlist.put("UNLOCKREQ", actionUnlockObjectReq);
	    
	    //other
	    g_actionlist.put("COMMIT", actionCommit);
	    
	    g_actionlist.put("RFPASSIGN", actionRFPAssign);
	    g_actionlist.put("REMOVE", actionRFPRemove);
	    g_actionlist.put("RFPLST", actionRFPList);
	    g_actionlist.put("SNDRLST", actionRFPSendList);
	    g_actionlist.put("RFPOPEN", actionRFPOpen);
	    g_actionlist.put("RFPOPSM", actionRFPOpenSubmit);
	    
	    g_actionlist.put("SCROLST", actionObjectScript);
	    
	    g_actionlist.put("PROJASSIGN", actionProjectAssign);
	    g_actionlist.put("PROJREMOVE", actionProjectRemove);
	    
	    g_actionlist.put("VERSLST", actionVersionConflictStatus);
	    g_actionlist.put("RAPSLST", actionRapidStatus);
	    g_actionlist.put("RAPFLST", actionDataTransformationList);
	    g_actionlist.put("FLDMLST", actionCustomDataTransformation);
	}


	/* (non-Javadoc)
	 * @see com.md.mdcms.views.MdView#makeActions()
	 */
	@Override
	protected void makeActions() {
		// Order: base actions, global stubs, the frame load action, transformation actions, then
		// the actions below. The expand and collapse actions exist only if the tree viewer was
		// created before this call.
		super.makeActions();		

        makeGlobalActions();
        makeFrameLoadAction();
        makeTransformationActions();
        
		if (g_treeViewer != null) {
			//expand/collapse
			actionCollapseAll = new Action() {
				@Override
				public void run() {
					// Each expanded element is marked collapsed both in ListDataController and on
					// the object before the viewer collapses, so the stored expand state matches
					// what the tree shows.
					try {
						if (g_treeViewer != null) {
							Object[] expandedObjects = g_treeViewer.getExpandedElements();
							for (Object expandedObject : expandedObjects) {
								ITreeObject expandedTreeObject = (ITreeObject) expandedObject;
								ListDataController.setExpandState(expandedTreeObject, false);
								expandedTreeObject.setExpanded(false);
							}
							g_treeViewer.collapseAll();
							MdUtil.resizeTreeColumns(g_treeViewer);
						}
					} catch (Exception e) {
						showErrorForAction(g_currentViewId, actionCollapseAll.getId(), e);
					}
				}
			};		
			actionCollapseAll.setText("Collapse all");
			actionCollapseAll.setToolTipText("Collapse all");
			actionCollapseAll.setImageDescriptor(MdPlugin.getImageDescriptor("icons/collapse_all.gif"));

			actionExpandAll = new Action() {
				@Override
				public void run() {
					try {
						if (g_treeViewer != null) {
							// Get root selection and expand from here
							ITreeObject treeObject = (ITreeObject) g_viewObject;
							// A new job for the root is prepared on each run, and jobExpandAll is
							// replaced each time.
							prepareJobExpandAll(treeObject);
							jobExpandAll.schedule();
						}
					} catch (Exception e) {
						showErrorForAction(g_currentViewId, actionExpandAll.getId(), e);
					}
				}
			};		
			actionExpandAll.setText("Expand all");
			actionExpandAll.setToolTipText("Expand all");
			actionExpandAll.setImageDescriptor(MdPlugin.getImageDescriptor("icons/expand_all.gif"));
		}
		
		actionRenameObject = new Action() {
			@Override
			public void run() {
				try {
					// The cast assumes a tree row. Only a rename that was not canceled refreshes
					// the selected rows.
					ITreeObject currentObject = (ITreeObject) getSelectedObjectInView();
					if (currentObject != null) {
						boolean canceled = new ObjectController().rename(g_parent.getShell(), currentObject);
						if (!canceled) {
							doRowRefresh();
						}
					}
				} catch (Exception e) {
					showErrorForAction(g_currentViewId, actionRenameObject, e);
				}
			}
		};
		actionRequestObjects = new Action() {
			@Override
			public void run() {
				try {
					IModel selectedObject = getSelectedObjectInView();
					if (selectedObject != null) {
						// For IFS files, all selected elements go to the remote import controller
						// as IFSOBJ. Other objects go as models to the object request controller
						// under OBJECTS.
						if (selectedObject instanceof IFSFileObject) {
							List<Object> selectedObjects = getSelectedObjectsAsObjectsInView();
							new ImportFromRemoteServerController().controlObjectRequests("IFSOBJ", selectedObjects, selectedObject.getSessionId(), false);
						} else {
							List<IModel> selectedObjects = getSelectedObjectsInView();
							new RequestObjectsController().controlObjectRequests("OBJECTS", selectedObjects);
						}
					}
				} catch (Exception e) {
					showErrorForAction(g_currentViewId, actionRequestObjects.getId(), e);
				}
			}
		};
		actionRequestSource = new Action() {
			@Override
			public void run() {
				try {
					IModel selectedObject = getSelectedObjectInView();
					if (selectedObject != null) {
						// Same split as for object requests, using IFSSRC and SOURCE.
						if (selectedObject instanceof IFSFileObject) {
							List<Object> selectedObjects = getSelectedObjectsAsObjectsInView();
							new ImportFromRemoteServerController().controlObjectRequests("IFSSRC", selectedObjects, selectedObject.getSessionId(), false);
						} else {
							List<IModel> selectedObjects = getSelectedObjectsInView();
							new RequestSourceController().controlObjectRequests("SOURCE", selectedObjects, false, false);
						}
					}
				} catch (Exception e) {
					showErrorForAction(g_currentViewId, actionRequestSource.getId(), e);
				}
			}
		};
		actionObjectCommand = new Action() {
			@Override
			public void run() {
				ITreeObject selectedObject = (ITreeObject) getSelectedObjectInView();
				// MDINTS 05 sets the request type to H; anything else, including a missing value,
				// sets it to O. This happens before the object command view opens.
				String mdintsValue = selectedObject.getFieldValue("MDINTS");
				if (mdintsValue != null && mdintsValue.equals("05")) {
					selectedObject.putField(new Field("REQTYP", "H"));
				} else {
					selectedObject.putField(new Field("REQTYP", "O"));
				}
				prepareAndOpenTableView(ObjectCommand.class, "com.md.mdcms.views.MdObjectCommandView", "actionObjectCommand", selectedObject);
			}
		};
		actionLevels = new Action() {
			@Override
			public void run() {
				ITreeObject selectedObject = (ITreeObject) getSelectedObjectInView();
				prepareAndOpenTableView(Level.class, "com.md.mdcms.views.MdLevelView", "actionLevels", selectedObject);
			}
		};
		actionObjectAttributes = new Action() {
			@Override
			public void run() {
				try {
					ITreeObject selectedObject = (ITreeObject) getSelectedObjectInView();
					prepareAndOpenTableView(ObjectAttribute.class, "com.md.mdcms.views.MdObjectAttributeView", "actionObjectAttributes", selectedObject);
				} catch (Exception e) {
					showErrorForAction(g_currentViewId, actionObjectAttributes, e);
				}
			}
		};
		actionAttributeCommand = new Action() {
			@Override
			public void run() {
				ITreeObject selectedObject = (ITreeObject) getSelectedObjectInView();
				prepareAndOpenTableView(AttributeCommand.class, "com.md.mdcms.views.MdAttributeCommandView", "actionAttributeCommand", selectedObject);
			}
		};
		actionAttributePipeline = new Action() {
			@Override
			public void run() {
				IModel selectedObject = getSelectedObjectInView();
				prepareAndOpenTableView(AttributePipeline.class, "com.md.mdcms.views.MdAttributePipelineView", "actionAttributePipeline", selectedObject);
			}
		};
		actionAttributeScripts = new Action() {
			@Override
			public void run() {
				ITreeObject selectedObject = (ITreeObject) getSelectedObjectInView();
				prepareAndOpenTableView(AttributeScript.class, "com.md.mdcms.views.MdAttributeScriptView", "actionAttributeScripts", selectedObject);
			}
		};
		actionRFPSendList = new Action() {
			@Override
			public void run() {
				// Opens, in a background job, a tree view of RFPSend rows loaded for the current
				// selection.
				openTreeViewAction(RFPSend.class, "com.md.mdcms.views.MdRFPSendView", "actionRFPSendList");
			}
		};
		actionInstallationHistory = new Action() {
			@Override
			public void run() {
				openTreeViewAction(IH.class, "com.md.mdcms.views.MdInstallationHistoryView", "actionInstallationHistory");
			}
		};
		actionXREF = new Action() {
			@Override
			public void run() {
				IModel selectedObject = getSelectedObjectInView();
				// get USROBJ field value from field MDOBJN field value for subsequent retrieval
				selectedObject.putField(new Field("USROBJ", selectedObject.getFieldValue("MDOBJN")));

				// getId() here is this action's own id, passed as the action name for error
				// reports.
				prepareAndOpenTreeView(MdxrefObject.class, "com.md.mdcms.views.MdXrefObjectView", getId(), selectedObject);
			}
		};
		actionCodeReviewResults = new Action() {
			@Override
			public void run() {
				try {
					IModel selectedObject = getSelectedObjectInView();
					prepareAndOpenTableView(CodeReviewResults.class, "com.md.mdcms.views.MdCodeReviewResultsView", "actionCodeReviewResults", selectedObject);
				} catch (Exception e) {
					showErrorForAction(MdBasicListView.class.getName(), actionCodeReviewResults.getId(), e);
				}
			}
		};
		actionLinkslist = new Action() {
			@Override
			public void run() {
				IModel currentSelection = getSelectedObjectInView();
				prepareAndOpenTableView(Links.class,
						"com.md.mdcms.views.MdLinklistView",
						"actionLinkslist", currentSelection);
			}
		};
		actionOverride = new Action() {
			@Override
			public void run() {
				try {
					// Each selected row is wrapped in a CodeReviewOverride work object with GTTYPE
					// C. All are sent together in one process call, and the list is then
					// refreshed.
					List<IModel> selectedObjects = getSelectedObjectsInView();
					IModel workObject = MdUtil.createWorkObject(CodeReviewOverride.class.getSimpleName());
					workObject.setSessionId(g_viewObject.getSessionId());
					List<IModel> objectList = new ArrayList<IModel>();
					for (IModel selobj : selectedObjects) {
						// The old validity check view first copies its own MDRFP onto each row.
						if (g_currentViewId.equals("com.md.mdcms.views.MdRFPValidityCheckViewOld")) {
							selobj.setFieldValue("MDRFP", g_viewObject.getFieldValue("MDRFP"));
						}
						// In the code review results view, only rows whose OVERRIDE field is set
						// are sent.
						if (g_currentViewId.equals("com.md.mdcms.views.MdCodeReviewResultsView")) {
							if (!selobj.isFieldValue("OVERRIDE")) {
								continue;
							}
						}
						selobj.setFieldValue("GTTYPE", "C");
						objectList.add(MdUtil.createWorkObject(selobj, CodeReviewOverride.class));
					}

					workObject.setList(objectList);

					CodeReviewOverrideController.process(workObject);
					refresh();
				} catch (Exception e) {
					showErrorForAction(g_currentViewId, actionOverride, e);
				}
			}
		};
		
		actionDeleteObject = new Action() {
			@Override
			public void run() {
				try {
					MdLog.logInfo(this.getClass().getName() + ":actionDeleteObject called");
					
					// Objects are sent in portions of KEYMAX for the delete function. For 25
					// selected objects and a KEYMAX of 10, portions start at 0, 10 and 20.
					List<IModel> totalSelectedObjects = getSelectedMdObjectsAsModels();
					
					if (totalSelectedObjects != null) {
						// The first selected object decides the delete function, and so the
						// portion size, for all objects.
						IModel obj = totalSelectedObjects.get(0);
						int keymax = MdStore.getKEYMAXFor(obj.getDELETE_FUNCTION());
						boolean doRefresh = true;
						boolean cancel = false;
						
						//delete in portions of keymax objects
						for (int totalCounter = 0; (totalCounter < totalSelectedObjects.size()) && (!cancel); totalCounter += keymax) {
							IModel modelObject = DeleteController.preDeleteObjects(totalSelectedObjects, totalCounter, keymax);
							String control = modelObject.getControlFieldValue();
							boolean nok = true;
							
							// Each portion is driven by the control value the server returns.
							// "DONE" ends the portion. "GRID" asks the user to confirm through a
							// list dialog. After a confirmation the loop runs again with the new
							// control value. Any other control value stops like a cancel.
							while (nok) {
								if (control.equals("DONE")) {
									nok = false;
									continue;
								}
								
								if (control.equals("GRID")) {
									List<String> fieldsAsVisible = Arrays.asList(new String[]{"MDDELS", "MDDELO"});
									IModel listModel = ListDataController.createListObject(modelObject, MdObject.class, modelObject.getDELETE_FUNCTION(), fieldsAsVisible);
									modelObject = listModel;
									
									DeleteObjectRequestDialog dialog = new DeleteObjectRequestDialog(g_parent.getShell(), modelObject, totalSelectedObjects.size());
									if (dialog.open() == Window.OK) {
										modelObject.getList();
										modelObject = DeleteController.postDeleteObjects(modelObject, totalCounter);
										control = modelObject.getControlFieldValue();
										continue;
									}
									
									// Canceling the first portion skips the refresh, since nothing
									// was deleted. Canceling a later portion still refreshes for
									// the portions already processed.
									if (totalCounter == 0) {
										doRefresh = false;
									}
									cancel = true;
									nok = false;
								} else {
									if (totalCounter == 0) {
										doRefresh = false;
									}
									cancel = true;
									nok = false;
								}
							}
						}
						
						if (doRefresh) {
							// The view is updated after this action returns. Open editors of the
							// deleted objects are closed, then the rows are removed, or the whole
							// old validity check view is reloaded.
							Display.getCurrent().asyncExec(new Runnable() {
								@Override
								public void run() {
									FileSourceController.closeEditorsFor(totalSelectedObjects);
									if (g_currentViewId.equals("com.md.mdcms.views.MdRFPValidityCheckViewOld")) {
										refreshView("com.md.mdcms.views.MdRFPValidityCheckViewOld");
									} else {
										removeObjectsFromView(totalSelectedObjects);
									}
								}
							});
						}
					}
				} catch (UserException e) {
					// Only these three exception types are caught; any other exception leaves run.
					MessageDialog.openError(g_parent.getShell(), "Problem", "Problem deleting objects: " + e.getMessage());
					MdLog.logError(LOG, e);
				} catch (IllegalAccessException e) {
					MessageDialog.openError(g_parent.getShell(), "Problem", "Problem deleting objects: " + e.getMessage());
					MdLog.logError(LOG, e);
				} catch (InstantiationException e) {
					MessageDialog.openError(g_parent.getShell(), "Problem", "Problem deleting objects: " + e.getMessage());
					MdLog.logError(LOG, e);
				}
			}
		};
		
		actionRequestArchivedSource = new Action() {
			@Override
			public void run() {
				try {
					IModel selectedObject = getSelectedObjectInView();
					// The request works on an ArchiveFileGet that takes the selection's fields
					// plus the file information FileController returns for REQ.
					IModel workObject = new ArchiveFileGet();
					workObject.setModel(selectedObject);
					Operation operation = FileController.getFileInformation(workObject, "REQ");
					workObject.setResponseOperation(operation);
					new RequestArchiveObjectsController().controlObjectRequests("A", Arrays.asList(new IModel[] {workObject}));
				} catch (Exception e) {
					showErrorForAction(MdBasicListView.class.getName(), actionRequestArchivedSource.getId(), e);
				}
			}
		};
		actionGetArchivedSource = new Action() {
			@Override
			public void run() {
				try {
					MdLog.logDebug(LOG, "========================= START GET ARCHIVED SOURCE START =============================");
					IModel selectedObject = getSelectedObjectInView();
					IModel workObject = new ArchiveFileGet();
					workObject.setModel(selectedObject);
					Operation operation = FileController.getFileInformation(workObject, null);
					workObject.setResponseOperation(operation);
					boolean ok = false;

					// Each round reuses the same work object, so the error attached after a failed
					// save and the stored dialog point carry over to the next dialog.
					while (!ok) {
						ArchiveFileGetDialog dialog = new ArchiveFileGetDialog(MdUtil.getShellWithLocation(), workObject);
						if (dialog.open() == Window.OK) {
							// Save the file information and keep the dialog position
							FileController.saveFileInformation(workObject);
							workObject.setObjectStore(dialog.getDialogPoint());
							if (workObject.isFieldValue("DONE")) {
								ok = true;
							} else {
								workObject.attachError();
							}
						} else {
							ok = true;
						}
					}
					MdLog.logDebug(LOG, "========================= END GET ARCHIVED SOURCE END ================================");
				} catch (Exception e) {
					showErrorForAction(g_currentViewId, actionGetArchivedSource.getId(), e);
				}
			}
		};
		actionViewCurrentSource = new Action() {
			@Override
			public void run() {
				try {
					MdLog.logDebug(LOG, "========================= START GET CURRENT SOURCE START =============================");
					IModel selectedObject = getSelectedObjectInView();
					// A new MdObject takes the selection's fields, so the current source is
					// fetched as a plain object whatever the row's class.
					IModel workObject = new MdObject();
					workObject.setModel(selectedObject);
					sourceAction(workObject, false, false);
					MdLog.logDebug(LOG, "========================= END GET CURRENT SOURCE END =============================");
				} catch (Exception e) {
					showErrorForAction(g_currentViewId, actionViewCurrentSource.getId(), e);
				}
			}
		};
		actionView = new Action() {
			@Override
			public void run() {
				try {
					MdLog.logDebug(LOG, "========================= START VIEW OBJECT START =============================");
					// Same call as actionEdit except the second flag, which is true there.
					sourceAction(false, false);
				} catch (Exception e) {
					showErrorForAction(MdBasicListView.class.getName(), actionView.getId(), e);
				}
			}
		};
		actionEdit = new Action() {
			@Override
			public void run() {
				try {
					MdLog.logDebug(LOG, "========================= START EDIT OBJECT START =============================");
					sourceAction(false, true);
				} catch (Exception e) {
					showErrorForAction(MdBasicListView.class.getName(), actionEdit.getId(), e);
				}
			}
		};
		actionViewCmt = new Action() {
			@Override
			public void run() {
				try {
					openCmtSourceAction();
				} catch (Exception e) {
					showErrorForAction(MdBasicListView.class.getName(), actionViewCmt.getId(), e);
				}
			}
		};
		
		actionSaveReleaseLock = new Action() {
			@Override
			public void run() {
				try {
					MdBasicListView.this.saveReleaseLock();
				} catch (Exception e) {
					showErrorForAction(MdBasicListView.class.getName(), actionSaveReleaseLock.getId(), e);
				}
			}
		};
		actionSaveReleaseLock.setText("Save and release lock");
		actionSaveReleaseLock.setToolTipText("Save and release lock");
		actionSaveReleaseLock.setImageDescriptor(MdPlugin.getImageDescriptor("icons/save_rel_lock.gif"));
		
		actionReleaseLock = new Action() {
			@Override
			public void run() {
				try {
					MdBasicListView.this.releaseLock();
				} catch (Exception e) {
					showErrorForAction(MdBasicListView.class.getName(), actionReleaseLock.getId(), e);
				}
			}
		};
		actionReleaseLock.setText("Release lock");
		actionReleaseLock.setToolTipText("Release lock");
		actionReleaseLock.setImageDescriptor(MdPlugin.getImageDescriptor("icons/release_lock.gif"));
		
		actionCommit = new Action() {
			@Override
			public void run() {
				try {
					// Commits the objects stored in g_selectedObjectsInView, not a fresh read of
					// the viewer selection, for g_viewToPass.
					new ObjectCommitController(g_selectedObjectsInView, g_viewToPass, false, "").commit();
				} catch (Exception e) {
					showErrorForAction(MdBasicListView.class.getName(), actionCommit.getId(), e);
				}
			}
		};
		actionSpoolfile = new Action() {
			@Override
			public void run() {
				try {
					List<IModel> selectedObjects = getSelectedObjectsInView();
					// One spool file is shown per selected row, in selection order.
					for (IModel modelObject : selectedObjects) {
						MdUtil.showSpoolfile(modelObject);
					}
				} catch (Exception e) {
					showErrorForAction(MdBasicListView.class.getName(), actionSpoolfile.getId(), e);
				}
			}
		};
		actionCreateObject = new Action() {
			@Override
			public void run() {
				try {
					CreateObjectController createObjectController = new CreateObjectController();
					createObjectController.process(getSelectedObjectsInView(), g_currentViewId);
				} catch (Exception e) {
					showErrorForAction(MdBasicListView.class.getName(), actionCreateObject.getId(), e);
				}
			}
		};
		actionLockObjectReq = new Action() {
			@Override
			public void run() {
				try {
					MdLog.logDebug(LOG, "action.id: " + this.getId());
					MdLog.logDebug(LOG, "action.function: " + this.getActionDefinitionId());

					ObjectRequestController objectRequestController = new ObjectRequestController();
					// Lock and unlock make the same controller call. The action itself is passed
					// along after its id and definition id are logged.
					objectRequestController.process(g_viewObject, getSelectedObjectsInView(), g_currentViewId, this);
				} catch (Exception e) {
					showErrorForAction(MdBasicListView.class.getName(), actionLockObjectReq.getId(), e);
				}
			}
		};
		actionUnlockObjectReq = new Action() {
			@Override
			public void run() {
				try {
					MdLog.logDebug(LOG, "action.id: " + this.getId());
					MdLog.logDebug(LOG, "action.function: " + this.getActionDefinitionId());

					ObjectRequestController objectRequestController = new ObjectRequestController();
					objectRequestController.process(g_viewObject, getSelectedObjectsInView(), g_currentViewId, this);
				} catch (Exception e) {
					showErrorForAction(MdBasicListView.class.getName(), actionUnlockObjectReq.getId(), e);
				}
			}
		};
		actionShowCompileLog = new Action() {
			@Override
			public void run() {
				try {
					IModel currentSelection = getSelectedObjectInView();
					CompileLog obj = new CompileLog();
					obj.setModel(currentSelection);
					// The list is loaded synchronously on the UI thread before the view opens
					// under the list object's extended secondary id.
					IModel listObject = ListDataController.loadBasicList(obj, CompileLog.class);
					ViewController.openView("com.md.mdcms.views.MdCompileLogView", listObject.getSecondaryIdExtended(), listObject);
				} catch (Exception e) {
					showErrorForAction(MdBasicListView.class.getName(), actionShowCompileLog.getId(), e);
				}
			}
		};
		actionTraceRequest = new Action() {
			@Override
			public void run() {
				try {
					IModel currentSelection = getSelectedObjectInView();
					TraceRequest workObject = new TraceRequest();
					workObject.setModel(currentSelection);
					IModel listObject = ListDataController.loadBasicList(workObject, TraceRequest.class);
					listObject.putFieldsFrom(((ITreeObject) currentSelection).getParent()); // Put fields from parent in result
					ViewController.openView("com.md.mdcms.views.MdTraceRequestView", listObject.getSecondaryIdExtended(), listObject);
				} catch (Exception e) {
					showErrorForAction(MdBasicListView.class.getName(), actionTraceRequest.getId(), e);
				}
			}
		};
		actionRFPAssign = new Action() {
			@Override
			public void run() {
				try {
					List<IModel> totalSelectedObjects = getSelectedMdObjectsAsModels();
					if (totalSelectedObjects != null) {
						boolean doRefresh = true;
						IModel modelObject;
						IModel firstSelectedObject = totalSelectedObjects.get(0);

						// A reduced RFPAssign model based on the first object serves as the
						// template for every batch of KEYMAX objects. Within a batch the dialog
						// asks for the RFP unless the previous call ended DONE, then doAssign runs
						// and its control value decides the next step: DONE ends the batch, ERROR
						// rebuilds the model with the response so the dialog shows it, and GRID
						// turns the reply into a list model for the next dialog.
						IModel initialModelObject = new RFPAssign();
						initialModelObject.setModel(firstSelectedObject);
						initialModelObject.setList(null);
						initialModelObject.setSessionId(firstSelectedObject.getSessionId());
						initialModelObject.removeAllFieldsExcept("MDAGP;false",
								"MDLVL;false",
								"MDRFP;true",
								"MDPROJ;false",
								"MDTASK;false",
								"MDSTSK;false",
								"MDREQN;false");

						int keymax = MdStore.getKEYMAXFor(initialModelObject.getDETAIL_FUNCTION());
						boolean cancel = false;
						// After the first DONE, later batches reuse the RFP chosen here without
						// asking again. The control value stays DONE from the previous batch, so
						// MDRFP is set from this value instead of a dialog.
						String rfpToAssignTo = "";
						String control = "";
						int totalCounter = 0;
						while ((totalCounter < totalSelectedObjects.size()) && !cancel) {
							modelObject = new RFPAssign();
							modelObject.setModel(initialModelObject);
							modelObject.setSessionId(initialModelObject.getSessionId());
							boolean nok = true;
							while (nok) {
								if (!control.equals("DONE")) {
									RFPAssignDialog dialog = new RFPAssignDialog(g_parent.getShell(), modelObject, g_selectedObjectsInView.size());
									int buttonId = dialog.open();
									// RETRY is removed from the model's request codes after each
									// dialog closes.
									MdUtil.removeRequestCode(modelObject, "RETRY");
									// Button id 1 ends the whole assignment. Canceling in the
									// first batch also skips the refresh.
									if (buttonId == 1) {
										nok = false;
										if (totalCounter == 0) {
											doRefresh = false;
										}
										cancel = true;
										continue;
									} else {
										rfpToAssignTo = modelObject.getFieldValue("MDRFP");
									}
								} else {
									modelObject.setFieldValue("MDRFP", rfpToAssignTo);
								}

								if (!cancel) {
									RFPController controller = new RFPController();
									modelObject = controller.doAssign(modelObject, totalSelectedObjects, totalCounter, keymax);
									control = modelObject.getControlFieldValue();
									if (control.equals("DONE")) {
										nok = false;
										continue;
									} else if (control.equals("ERROR")) {
										Operation resOperation = modelObject.getResponseOperation();
										modelObject = new RFPAssign();
										modelObject.setModel(initialModelObject);
										modelObject.setSessionId(initialModelObject.getSessionId());
										modelObject.setOnlyResponseOperation(resOperation);
									} else if (control.equals("GRID")) {
										IModel listModel = ListDataController.createListObject(modelObject, RFPAssign.class);
										listModel.putFieldsFrom(firstSelectedObject); // Put some values from the first selected object in root model of list
										// The RFP from the grid's KRFP field becomes MDRFP for the
										// next dialog.
										listModel.setFieldValue("MDRFP", listModel.getFieldValue("KRFP"));
										modelObject = listModel;
									}
								}
							}
							totalCounter = totalCounter + keymax;
						}

						if (doRefresh) {
							// Force refresh of the view rows and attached editors
							Display.getCurrent().asyncExec(new Runnable() {
								@Override
								public void run() {
									// More than five selected rows reload the whole list.
									// Otherwise only the selected rows and their open editors are
									// refreshed.
									if (g_selectedObjectsInView != null && g_selectedObjectsInView.size() > 5) {
										refresh();
									} else {
										doRowRefresh();
										doEditorRefresh(totalSelectedObjects);
									}
								}
							});
						}
					}

				} catch (UserException ue) {
					showErrorForAction(MdBasicListView.class.getName(), actionRFPAssign.getId(), ue);
				} catch (Exception e) {
					showErrorForAction(MdBasicListView.class.getName(), actionRFPAssign.getId(), e);
				}
			}
		};
		actionRFPRemove = new Action() {
			@Override
			public void run() {
				try {
					// Works in batches of KEYMAX objects. doRemoveFrom gets back the model it
					// returned last, so a grid the user confirmed is sent with the next call of
					// the same batch.
					List<IModel> totalSelectedObjects = getSelectedMdObjectsAsModels();
					RFPController controller = new RFPController();
					IModel modelObject = new RFPRemove();
					modelObject.setSessionId(getSelectedObjectInView().getSessionId());

					int keymax = MdStore.getKEYMAXFor(modelObject.getDETAIL_FUNCTION());
					boolean doRefresh = true;
					boolean cancel = false;
					String control = "";
					int totalCounter = 0;
					while ((totalCounter < totalSelectedObjects.size()) && !cancel) {
						boolean nok = true;
						while (nok) {
							modelObject = controller.doRemoveFrom(modelObject, totalSelectedObjects, totalCounter, keymax);
							control = modelObject.getControlFieldValue();
							if (control.equals("DONE")) {
								nok = false;
								continue;
							} else if (control.equals("GRID")) {
								IModel listModel = ListDataController.createListObject(modelObject, RFPRemove.class);
								modelObject = listModel;
								RFPRemoveDialog dialog = new RFPRemoveDialog(g_parent.getShell(), modelObject, g_selectedObjectsInView.size());

								int buttonId = dialog.open();
								// Button id 1 stops all batches. Any other button leaves nok true,
								// so the confirmed grid goes back to doRemoveFrom.
								if (buttonId == 1) {
									nok = false;
									if (totalCounter == 0) {
										doRefresh = false;
									}
									cancel = true;
								}
							}
						}
						totalCounter = totalCounter + keymax;
					}

					if (doRefresh) {
						// Force refresh of the view rows and attached editors
						Display.getCurrent().asyncExec(new Runnable() {
							@Override
							public void run() {
								// In the RFP list the removed rows are taken out of the tree.
								// Other views refresh the same way as after an assignment.
								if (g_currentViewId.equals("com.md.mdcms.views.MdRFPView")) {
									removeObjectsFromView(totalSelectedObjects);
								} else {
									if (g_selectedObjectsInView != null && g_selectedObjectsInView.size() > 5) {
										refresh();
									} else {
										doRowRefresh();
										doEditorRefresh(totalSelectedObjects);
									}
								}
							}
						});
					}
				} catch (UserException ue) {
					// Only UserException is caught here.
					showErrorForAction(g_currentViewId, actionRFPRemove.getId(), ue);
				}
			}
		};
		actionProjectAssign = new Action() {
			@Override
			public void run() {
				// With selected objects, a project is first chosen in an add dialog with content
				// assist, then assigned batch by batch. With none, the selected row gets a single
				// project add, and its row and editors are refreshed only when the dialog returns
				// OK with control DONE.
				if (getSelectedMdObjectsAsModels().size() > 0) {
					List<IModel> totalSelectedObjects = getSelectedMdObjectsAsModels();
					IModel selectedObject = getSelectedObjectInView();
					IModel modelObject;

					// Add project code first
					IModel initProject = new Project();
					initProject.setSessionId(selectedObject.getSessionId());
					initProject.setFieldValue("MDREQN", "0");

					try {
						Project project = AddController.addProject((ITreeObject) initProject, null);
						project.setHasContentAssist(true);

						AddModelDialog dialog1 = new AddModelDialog(g_parent.getShell(), (IModel) project, "Add", false);
						if (dialog1.open() == Window.OK) {
							ProjectController controller = new ProjectController();

							IModel initialObject = new ProjectAssign();
							initialObject.setModel(dialog1.getModel());

							int keymax = MdStore.getKEYMAXFor(initialObject.getDETAIL_FUNCTION());
							boolean doRefresh = true;
							boolean cancel = false;
							String control = "";
							int totalCounter = 0;
							int buttonId;
							modelObject = new ProjectAssign();
							while ((totalCounter < totalSelectedObjects.size()) && !cancel) {
								modelObject = initialObject;
								boolean nok = true;
								while (nok) {
									// Every batch starts again from initialObject. A grid the
									// user confirmed is passed back into the next doAssign call
									// of the same batch.
									modelObject = controller.doAssign(modelObject, getSelectedMdObjectsAsModels(), totalCounter, keymax);
									control = modelObject.getControlFieldValue();
									if (control.equals("DONE")) {
										nok = false;
										continue;
									} else if (control.equals("GRID")) {
										IModel listModel = ListDataController.createListObject(modelObject, ProjectAssign.class);
										modelObject = listModel;
										ProjectAssignDialog dialog = new ProjectAssignDialog(g_parent.getShell(), modelObject, getSelectedMdObjectsAsModels().size());

										buttonId = dialog.open();
										if (buttonId == 1) {
											nok = false;
											if (totalCounter == 0) {
												doRefresh = false;
											}
											cancel = true;
										}
									}
								}
								totalCounter = totalCounter + keymax;
							}

							if (doRefresh) {
								// Force refresh of the view rows and attached editors
								Display.getCurrent().asyncExec(new Runnable() {
									@Override
									public void run() {
										if (g_selectedObjectsInView != null && g_selectedObjectsInView.size() > 5) {
											refresh();
										} else {
											doRowRefresh();
											doEditorRefresh(totalSelectedObjects);
										}
									}
								});
							}
						} else {
							MessageDialog.openInformation(g_parent.getShell(), "Process canceled", "Assign project process canceled.");
						}
					} catch (Exception e) {
						showErrorForAction(MdBasicListView.class.getName(), actionProjectAssign.getId(), e);
					}

				} else {

					try {
						IModel selectedObject = getSelectedObjectInView();
						Project project = AddController.addProject(getSelectedObjectInView(), null);
						if (project.isOk()) {
							boolean done = false;
							project.setHasContentAssist(true);
							AddModelDialog amd = new AddModelDialog(g_parent.getShell(), (IModel) project, "Add", true);
							if (amd.open() == Window.OK) {
								project = (Project) amd.getModel();
								String control = project.getControlFieldValue();
								if (project.isOk()) {
									if(control.equals("DONE")) {
										done = true;
									}
								}
							}

							if (done) {
								doRowRefresh();
								doEditorRefresh(Arrays.asList(new IModel[] {selectedObject}));
							}
						}
					} catch (Exception e) {
						showErrorForAction(MdBasicListView.class.getName(), actionProjectAssign.getId(), e);
					}

				}
			}
		};
		actionProjectRemove = new Action() {
			@Override
			public void run() {
				try {
					// The initial model carries the session and the fields of the topmost
					// convenient parent of the selection. Each doRemoveFrom call of a batch starts
					// from it, and on success the processed rows are removed from the tree without
					// a reload.
					List<IModel> totalSelectedObjects = getSelectedMdObjectsAsModels();
					ProjectController controller = new ProjectController();
					IModel modelObject = null;
					IModel initialModel = new ProjectRemove();
					initialModel.setSessionId(getSelectedObjectInView().getSessionId());
					initialModel.putFieldsFrom(MdUtil.getTopMostConvenientParent((ITreeObject) getSelectedObjectInView()));
					int keymax = MdStore.getKEYMAXFor(initialModel.getDETAIL_FUNCTION());
					boolean doRefresh = true;
					boolean cancel = false;
					String control = "";
					int totalCounter = 0;
					modelObject = new ProjectRemove();
					while ((totalCounter < totalSelectedObjects.size()) && !cancel) {
						boolean nok = true;
						while (nok) {
							modelObject = controller.doRemoveFrom(initialModel, totalSelectedObjects, totalCounter, keymax);
							control = modelObject.getControlFieldValue();
							if (control.equals("DONE")) {
								nok = false;
								continue;
							} else if (control.equals("GRID")) {
								IModel listModel = ListDataController.createListObject(modelObject, ProjectRemove.class);
								modelObject = listModel;
								ProjectRemoveDialog dialog = new ProjectRemoveDialog(g_parent.getShell(), modelObject, g_selectedObjectsInView.size());

								int buttonId = dialog.open();
								if (buttonId == 1) {
									nok = false;
									if (totalCounter == 0) {
										doRefresh = false;
									}
									cancel = true;
								}
							}
						}
						totalCounter = totalCounter + keymax;
					}

					if (doRefresh) {
						// Remove the processed objects from the view
						Display.getCurrent().asyncExec(new Runnable() {
							@Override
							public void run() {
								removeObjectsFromView(totalSelectedObjects);
							}
						});
					}
				} catch (UserException ue) {
					showErrorForAction(MdBasicListView.class.getName(), actionProjectRemove.getId(), ue);
				}
			}
		};
		
		actionCompareWithCommitted = new Action() {
			@Override
			public void run() {
				// BusyIndicator runs the compare on the calling UI thread with a busy cursor.
				BusyIndicator.showWhile(Display.getDefault(), new Runnable() {
					@Override
					public void run() {
						try {
							IModel currentObject = getSelectedObjectInView();

							// The left side is read with ARCHIVED false and the flag false. The
							// right side is read with COMMIT true and the flag true. SNDMSG and
							// RSE are removed after each read, and COMMIT after the second, so
							// only ARCHIVED remains on the selected object.
							currentObject.putField(new Field("ARCHIVED", String.valueOf(false)));
							File leftFile = MdFileUtil.getFile(currentObject, false, null);

							currentObject.removeField("SNDMSG");
							currentObject.removeField("RSE");
							String workspaceFileString = "";
							ICompareItem leftItem = MdUtil.createCompareItem();
							leftItem.setSessionId(g_sessionId);

							// A missing file compares as an empty side. The right side then keeps
							// the name rightItem.
							if (leftFile != null) {
								workspaceFileString = MdFileUtil.getFileAsString(leftFile);
								leftItem.setName(leftFile.getName());
								leftItem.setType(FilenameUtils.getExtension(leftFile.getName()));
							}
							leftItem.setContents(workspaceFileString);

							currentObject.putField(new Field("COMMIT", String.valueOf(true)));
							File rightFile = MdFileUtil.getFile(currentObject, true, null);
							currentObject.removeField("COMMIT");
							currentObject.removeField("SNDMSG");
							currentObject.removeField("RSE");
							String committedFileString = "";

							ICompareItem rightItem = MdUtil.createCompareItem();
							rightItem.setName("rightItem");
							if (rightFile != null) {
								committedFileString = MdFileUtil.getFileAsString(rightFile);
								rightItem.setName(FilenameUtils.getName(rightFile.getAbsolutePath()));
								rightItem.setType(FilenameUtils.getExtension(rightFile.getName()));
							}
							rightItem.setContents(committedFileString);

							CompareConfiguration cc = new CompareConfiguration();
							cc.setLeftLabel(leftItem.getName());
							cc.setRightLabel(rightItem.getName());
							// Whitespace is ignored when the plug-in preference
							// ignoreWhitespaceInCompare is set.
							if (MdPlugin.getDefault().getPreferenceStore().getBoolean("ignoreWhitespaceInCompare")) {
								cc.setProperty("IGNORE_WHITESPACE", true);
							}
							CompareInput2Way ci = new CompareInput2Way(cc);
							ci.setTitle("Compare with committed: " + leftItem.getName());
							ci.setLeft(leftItem);
							ci.setRight(rightItem);

							CompareUI.openCompareEditor(ci);
						} catch (Exception e) {
							MdLog.logError(LOG, e);
						}
					}
				});
			}
		};
		actionCompareWithCommitted.setText("Compare with committed file");
		actionCompareWithCommitted.setToolTipText("Compare with committed file");
		actionCompareWithCommitted.setImageDescriptor(MdPlugin.getImageDescriptor("icons/compare.gif"));
		
		actionCompare = new Action() {
			@Override
			public void run() {
				try {
					// prepare compare
					CompareController cc = new CompareController();
					// Only the project, task and subtask views convert rows before comparing;
					// every other view passes the selection straight to the compare controller.
					if (g_currentViewId.equals("com.md.mdcms.views.MdProjectView")
							|| (g_currentViewId.equals("com.md.mdcms.views.MdTaskView"))
							|| (g_currentViewId.equals("com.md.mdcms.views.MdSubtaskView"))) {
						List<IModel> selectedMdModelObjects = getSelectedMdObjectsAsModels();
						List<IModel> modelObjectsToProcess = new ArrayList<IModel>();
						for (IModel selectedMdModelObject : selectedMdModelObjects) {
							if (selectedMdModelObject instanceof IHObject) { // Installation history objects are converted to MdObject
								IModel modelObjectToProcess = new MdObject();
								modelObjectToProcess.setModel(selectedMdModelObject);
								modelObjectsToProcess.add(modelObjectToProcess);
							} else {
								modelObjectsToProcess.add(selectedMdModelObject);
							}
						}

						cc.compareActionFromViews(modelObjectsToProcess, 1);
					} else {
						cc.compareActionFromViews(getSelectedMdObjectsAsModels(), 1);
					}
				} catch (Exception e) {
					// Errors are only logged; the user sees no message.
					MdLog.logError(LOG, e);
				}
			}
		};
		actionCompare1 = new Action() {
			@Override
			public void run() {
				// prepare compare
				CompareController cc = new CompareController();
				cc.compareActionFromViews(getSelectedMdObjectsAsModels(), 1);
			}
		};
		actionCompareWithCurrent = new Action() {
			@Override
			public void run() {
				// prepare compare
				CompareController cc = new CompareController();
				cc.compareActionFromViews(getSelectedMdObjectsAsModels(), 4);
			}
		};
		actionRestClient = new Action() {
			@Override
			public void run() {
				IModel selectedObject = getSelectedObjectInView();
				IModel workObject = new RestObject();
				workObject.setModel(selectedObject);
				// CLIENT and SERVICE are the two types doRestAction sends for a REST object copied
				// from the selection.
				doRestAction(workObject, "CLIENT");
			}
		};
		actionRestService = new Action() {
			@Override
			public void run() {
				IModel selectedObject = getSelectedObjectInView();
				IModel workObject = new RestObject();
				workObject.setModel(selectedObject);
				doRestAction(workObject, "SERVICE");
			}
		};
		actionRFPList = new Action() {
			@Override
			public void run() {
				openTreeViewAction(RFP.class, "com.md.mdcms.views.MdRFPView", "actionRFPList");
			}
		};
		actionRFPOpen = new Action() {
			@Override
			public void run() {
				BusyIndicator.showWhile(Display.getDefault(), new Runnable() {
					@Override
					public void run() {
						try {
							// The tree selection is set before the selected object is read and
							// turned into its RFP detail object.
							setTreeViewerSelection();
							IModel selectedObject = getSelectedObjectInView();
							RFP rfp = new RFP();
							rfp.setModel(selectedObject);
							IModel detailObject = DetailDataController.getDetailObject(rfp);
							// The detail object is tied to the object view with this view's
							// secondary id before it is opened.
							detailObject.setListView("com.md.mdcms.views.MdObjectView", g_secondaryId);
							FileSourceController.openSpecial(detailObject);
						} catch (InstantiationException ie) {
							showErrorForAction(MdBasicListView.class.getName(),	actionRFPOpen.getId(), ie);
						} catch (IllegalAccessException iae) {
							showErrorForAction(MdBasicListView.class.getName(),	actionRFPOpen.getId(), iae);
						}
					}
				});
			}
		};
		
		actionRFPOpenSubmit = new Action() {
			@Override
			public void run() {

				try {
					setTreeViewerSelection();
					IModel selectedObject = getSelectedObjectInView();
					RFP rfp = new RFP();
					rfp.setModel(selectedObject);
					IModel detailObject = DetailDataController.getDetailObject(rfp);
					detailObject.setListView("com.md.mdcms.views.MdObjectView", g_secondaryId);
					// Differs from actionRFPOpen in two ways: OPEN is set to true here, and
					// actionRFPOpen runs under a busy cursor.
					detailObject.setFieldValue("OPEN", "true");
					FileSourceController.openSpecial(detailObject);
				} catch (InstantiationException ie) {
					showErrorForAction(MdBasicListView.class.getName(),	actionRFPOpenSubmit.getId(), ie);
				} catch (IllegalAccessException iae) {
					showErrorForAction(MdBasicListView.class.getName(),	actionRFPOpenSubmit.getId(), iae);
				}
			}
		};
		actionRFPOpenSubmit.setText("Open RFP and submit");
		actionRFPOpenSubmit.setToolTipText("Open RFP and submit");
		actionRFPOpenSubmit.setImageDescriptor(MdPlugin.getImageDescriptor("icons/rfp.gif"));
		
		actionObjectScript = new Action() {
			@Override
			public void run() {
				try {
					openObjectScriptView();
				} catch (Exception e) {
					showErrorForAction(g_currentViewId, actionObjectScript.getId(), e);
				}
			}
		};
		actionRequestRelatedObjects = new Action() {
			@Override
			public void run() {
				IModel selectedObject = getSelectedObjectInView();
				IModel workObject = new RequestRelatedObject();
				workObject.setModel(selectedObject);
				IModel listObject = ListDataController.loadBasicList(workObject,
						null,
						RequestRelatedObject.class,
						null);
				String errorMessage = listObject.getErrorMessage();
				// If loading the related list reports an error, a message is shown instead of the
				// dialog, with the list's highest severity.
				if (errorMessage == null || errorMessage.equals("")) {
					RequestRelatedObjectsDialog gs_dialog = new RequestRelatedObjectsDialog(
							Display.getDefault().getActiveShell(), listObject);
					gs_dialog.open();
				} else {
					new MdMessage(listObject, g_currentViewId, listObject.getHighestSeverity(), "Request Related Objects", errorMessage, true);
				}
			}
		};
		actionRequestLinkedObjects = new Action() {
			@Override
			public void run() {
				IModel selectedObject = getSelectedObjectInView();
				IModel workObject = new RequestLinkedObject();
				workObject.setModel(selectedObject);
				IModel listObject = ListDataController.loadBasicList(workObject,
						RequestLinkedObject.class,
						new NullProgressMonitor(),
						true);
				String returnControl = listObject.getControlFieldValue();
				// The linked-object dialog opens only when the load did not end with DONE.
				if (!returnControl.equals("DONE")) {
					try {
						RequestLinkedObjectDialog dialog = new RequestLinkedObjectDialog(
								Display.getDefault().getActiveShell(), listObject);

						int status = dialog.open();
						MdLog.logDebug(LOG, "Dialog return status: " + status);
					} catch (Exception e) {
						MdLog.logError(LOG, e);
					}
				}
			}
		};
		actionBoundILEObjects = new Action() {
			@Override
			public void run() {
				IModel selectedObject = getSelectedObjectInView();
				IModel workObject = new BoundILEObject();
				workObject.setModel(selectedObject);
				IModel listObject = ListDataController.loadBasicList(workObject,
						null,
						BoundILEObject.class,
						new NullProgressMonitor());
				// The bound objects list is loaded synchronously, then shown in a dialog on the
				// active shell.
				BoundILEObjectDialog dialog = new BoundILEObjectDialog(
						Display.getDefault().getActiveShell(), listObject);
				dialog.open();
			}
		};
		actionVersionConflictStatus = new Action() {
			@Override
			public void run() {
				IModel selectedObject = getSelectedObjectInView();
				IModel workObject = new VersionConflictStatus();
				workObject.setModel(selectedObject);
				IModel listObject = ListDataController.loadBasicList(workObject,
						null,
						VersionConflictStatus.class,
						null);
				VersionConflictStatusDialog gs_dialog = new VersionConflictStatusDialog(g_parent.getShell(), listObject, false);
				gs_dialog.open();
			}
		};
		actionRapidStatus = new Action() {
			@Override
			public void run() {
				IModel selectedObject = getSelectedObjectInView();
				prepareAndOpenTableView(RapidCopyStatus.class, "com.md.mdcms.views.MdRapidCopyStatusView", "actionRapidStatus", selectedObject);
			}
		};
	}

	/**
	 * Refresh the currently selected rows.
	 */
	public void doRowRefresh() {
		// Refreshes the tree items recorded as currently selected, within this view and secondary
		// id.
		MdUtil.doRowRefresh(g_currentSelectedTreeItems, g_currentViewId, g_secondaryId);
	}

	/**
	 * Refresh the currently selected rows for the given objects.
	 *
	 * @param objectsToProcess the objects to process
	 */
	public void doRowRefresh(List<IModel> objectsToProcess) {
		MdUtil.doRowRefresh(g_currentSelectedTreeItems, g_currentViewId, g_secondaryId, objectsToProcess);
	}

	/**
	 * Close and refresh the editors of the given objects and reopen them.
	 *
	 * @param totalSelectedObjects the selected objects
	 */
	private void doEditorRefresh(List<IModel> totalSelectedObjects) {
		// The editors closed by the controller are reopened one at a time through the normal
		// left-click path. A failure for one is logged, and the rest continue.
		List<IModel> closedEditorObjects = FileSourceController.closeRefreshEditorsFor(totalSelectedObjects);
		
		if ((closedEditorObjects != null) && (!closedEditorObjects.isEmpty())) {
			for (IModel closedEditorObject : closedEditorObjects) {
				try {
					processNormalLeftMouseClick(closedEditorObject);
				} catch (InstantiationException | IllegalAccessException e) {
					MdLog.logError(LOG, e);
				}
			}
		}
	}

	/**
	 * Process a REST action and prompt for the command until it is done.
	 *
	 * @param workObject the work object
	 * @param type the action type
	 */
	private void doRestAction(IModel workObject, String type) {
		// MDAGP and MDLVL are read before processAction and written back after it, so their
		// earlier values survive the call. The command prompter is then shown until the object
		// reports DONE. A null from the prompter ends without another call, and each entered
		// command is sent with CONFIRM.
		String mdagp = workObject.getFieldValue("MDAGP");
		String mdlvl = workObject.getFieldValue("MDLVL");
		
		ModelController.processAction(workObject, type, false);
		
		workObject.setFieldValue("MDAGP", mdagp);
		workObject.setFieldValue("MDLVL", mdlvl);
		
		while (!workObject.isFieldValue("DONE")) {
			String cmdOutString = MdUtil.doCommandPrompterRoutine(workObject, null, workObject.getFieldValue("CMD"));
			
			if (cmdOutString == null) {
				return;
			}
			
			workObject.setFieldValue("CMD", cmdOutString);
			ModelController.process(workObject, "CONFIRM", true);
		}
	}

	/**
	 * Make a frame load action.
	 */
	protected void makeFrameLoadAction() {
		// Loads the next frame into whichever viewer exists, checking the tree first.
		actionLoadNextFrame = new Action() {
			public void run() {
				try {
					if (g_treeViewer != null) {
						MdLog.logDebug(LOG, "loadNextFrameForTreeJob: " + g_currentViewId);
						loadNextFrameForTreeJob(false);
					} else if (g_tableViewer != null) {
						MdLog.logDebug(LOG, "loadNextFrameForTableJob: " + g_currentViewId);
						loadNextFrameForTableJob(false);
					}
				} catch (Exception e) {
					showErrorForAction(g_currentViewId, actionLoadNextFrame.getId(), e);
				}
			}
		};		
		// The text shows g_subsequentFramesize as it is when the action is made; later changes to
		// the field do not update the label.
		actionLoadNextFrame.setText("Load next frame, size: " + g_subsequentFramesize);
		actionLoadNextFrame.setToolTipText("Load next frame, size: " + g_subsequentFramesize);
		actionLoadNextFrame.setImageDescriptor(MdPlugin.getImageDescriptor("icons/insert.gif"));
		
		// The id lets doUpdateToolbar and populateTreeViewer remove this item from the toolbar by
		// id.
		actionLoadNextFrame.setId("LOADNEXTFRAME");
	}
	
	/**
	 * Load next frames for the tree in a job.
	 * 
	 * @param loadAll loadAll
	 */
	public void loadNextFrameForTreeJob(boolean loadAll) {
		// User job. On the UI thread it disables the action and records where the new rows will
		// start. It then loads one frame, or with loadAll keeps loading until nothing is left or
		// the monitor is canceled. Finally it updates the toolbar and, back on the UI thread,
		// reloads the tree and selects the first new item.
		Job listJob = new Job("Load next frame for " + getPartName()
				+ " - load in progress...") {
			protected IStatus run(IProgressMonitor monitor) {
				monitor.beginTask(
						"Requesting remote information...",
						IProgressMonitor.UNKNOWN);

				Display.getDefault().syncExec(new Runnable() {
					public void run() {
						// Disabling first stops a second click from starting another load
						// meanwhile. IFS file trees then record their deepest last item; other
						// trees record the number of top-level items. With 100 items before the
						// load and 150 after, item 100 is selected, which is the first new one.
						disableActionLoadNextFrame();
						// store position of last load frame position (last item in the current tree of the view)
						if (g_viewObject instanceof IFSFileObject) {
								g_til_object = getLastItem();
						} else {
							g_til = g_treeViewer.getTree().getItems().length;
						}
					}
				});

				try {
					if (loadAll) {
						while(g_viewObject.hasMoreObjectsToLoad() && (monitor != null) && (!monitor.isCanceled())) {
							loadNextFrameForTree(monitor);
						}
					} else {
						loadNextFrameForTree(monitor);
					}
				} catch (Exception e) {
					// A load failure is logged, and the tree is still reloaded with whatever rows
					// arrived.
					MdLog.logError(LOG, e);
				}

				doUpdateToolbar(monitor);
				final boolean expandSubFrame = (g_viewObject instanceof IFSFileObject);
				Display.getDefault().syncExec(new Runnable() {
					public void run() {
						if (g_viewObject instanceof IFSFileObject) {
							loadTreeAndExpand3();
						} else {
							loadTreeAndExpand2();
						}
						// set selection to the position where new frame has been loaded
						if (g_viewObject instanceof IFSFileObject) {
							try {
								// Any exception from selecting the stored IFS item is swallowed,
								// and the reload result stays as it is.
								g_treeViewer.getTree().setSelection(g_til_object);
								g_treeViewer.getTree().showSelection();
							} catch (Exception e) {
							}
						} else {
							int newLength = g_treeViewer.getTree().getItems().length;
							if (newLength > g_til) {
								g_treeViewer.getTree().setSelection(
									g_treeViewer.getTree().getItem(g_til));
								g_treeViewer.getTree().showSelection();
							}
						}
						MdUtil.resizeTreeColumns(g_treeViewer);
					}
				});

				// A canceled monitor ends the job with CANCEL_STATUS, after the tree has already
				// been reloaded.
				if (monitor.isCanceled()) {
					monitor.done();
					return Status.CANCEL_STATUS;
				}
				monitor.done();
				return Status.OK_STATUS;
			}

		};

	    listJob.setUser(true);
	    listJob.schedule();
	}

	/**
	 * Load next frame.
	 *
	 * @param loadAll the load all
	 * @param monitor the monitor
	 * @throws IllegalAccessException the illegal access exception
	 * @throws InstantiationException the instantiation exception
	 */
	private void loadNextFramesForTree(boolean loadAll, IProgressMonitor monitor) throws IllegalAccessException, InstantiationException {
		// Same steps as loadNextFrameForTreeJob, but run on the caller's thread, so the Excel job
		// can load all frames under its own monitor before it goes on. The toolbar and tree are
		// updated only while the tree is not disposed.
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				disableActionLoadNextFrame();
				// store position of last load frame position (last item in the current tree of the view)
				if (g_viewObject instanceof IFSFileObject) {
						g_til_object = getLastItem();
				} else {
					g_til = g_treeViewer.getTree().getItems().length;
				}
			}
		});
			
		try {
			if (loadAll) {
				while ((g_viewObject.hasMoreObjectsToLoad()) && (monitor != null) && (!monitor.isCanceled())) {
					loadNextFrameForTree(monitor);
				}
			} else {
				loadNextFrameForTree(monitor);
			}
		} catch (Exception e) {
			MdLog.logError(LOG,e);
		}

		
		if (!g_treeViewer.getTree().isDisposed()) {
			doUpdateToolbar(monitor); 

			boolean isIfsFile = g_viewObject instanceof IFSFileObject;

			Display.getDefault().syncExec(new Runnable() {
				@Override
				public void run() {
					if (g_viewObject instanceof IFSFileObject) {
						loadTreeAndExpand3();
					} else {
						loadTreeAndExpand2();
					}
					
					if (g_viewObject instanceof IFSFileObject) {
						try {
							g_treeViewer.getTree().setSelection(g_til_object);
							g_treeViewer.getTree().showSelection();
						} catch (Exception e) {}
					} else {
						int newLength = g_treeViewer.getTree().getItems().length;
						if (newLength > g_til) {
							g_treeViewer.getTree().setSelection(g_treeViewer.getTree().getItem(g_til));
							g_treeViewer.getTree().showSelection();
						}
					}
					
					MdUtil.resizeTreeColumns(g_treeViewer);	
				}
			});
		}
	}
	
	/**
	 * load next frame for table job.
	 *
	 * @param loadAll load all
	 */
	public void loadNextFrameForTableJob(boolean loadAll) {
		// Same flow for tables. The row count before the load is recorded, and after
		// loadTableAndSort the row at that index, the first new row, is selected and scrolled into
		// view.
		Job listJob = new Job("Load next frame for " + getPartName()
				+ " - load in progress...") {
			protected IStatus run(IProgressMonitor monitor) {

				monitor.beginTask("Load data from server - load in progress - please wait",
						IProgressMonitor.UNKNOWN);

				try {

					Display.getDefault().syncExec(new Runnable() {
						public void run() {
							disableActionLoadNextFrame();
							g_til = g_tableViewer.getTable().getItemCount();
						}
					});

					if (loadAll) {
						while(g_viewObject.hasMoreObjectsToLoad() && (monitor != null) && (!monitor.isCanceled())) {
							loadNextFrameForTable(monitor);
						}
					} else {
						loadNextFrameForTable(monitor);
					}

					// The toolbar and rows are updated only while the table still exists.
					if (!g_tableViewer.getTable().isDisposed()) {
						doUpdateToolbar(monitor);
						Display.getDefault().syncExec(new Runnable() {
							public void run() {
								loadTableAndSort();
								int newLength = g_tableViewer.getTable().getItemCount();
								if (newLength > g_til) {
									g_tableViewer.getTable().setSelection(
										g_tableViewer.getTable().getItem(g_til));
									g_tableViewer.getTable().showSelection();
								}
							}
						});
					}

				} catch (IllegalAccessException | InstantiationException e) {
					// Only the reflection errors thrown while building row models are caught here;
					// any other exception leaves run.
					MdLog.logError(LOG,e);
				}

				if (monitor.isCanceled()) {
					monitor.done();
					return Status.CANCEL_STATUS;
				}
				monitor.done();
				return Status.OK_STATUS;
			}

		};

	    listJob.setUser(true);
	    listJob.schedule();
	}

	/**
	 * Load next frame.
	 *
	 * @param loadAll the load all
	 * @param monitor the monitor
	 * @throws IllegalAccessException the illegal access exception
	 * @throws InstantiationException the instantiation exception
	 */
	private void loadNextFramesForTable(boolean loadAll, IProgressMonitor monitor) throws IllegalAccessException, InstantiationException {
		// Caller-thread variant used by the Excel export. Exceptions from the load pass to the
		// caller.
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				disableActionLoadNextFrame();
				g_til = g_tableViewer.getTable().getItemCount();
			}
		});
			
		if (loadAll) {
			while ((g_viewObject.hasMoreObjectsToLoad()) && (monitor != null) && (!monitor.isCanceled())) {
				loadNextFrameForTable(monitor);
			}
		} else {
			loadNextFrameForTable(monitor);
		}

		if (!g_tableViewer.getTable().isDisposed()) {

			doUpdateToolbar(monitor); 
			
			Display.getDefault().syncExec(new Runnable() {
				public void run() {
					loadTableAndSort();
					int newLength = g_tableViewer.getTable().getItemCount();
					if (newLength > g_til) {
						g_tableViewer.getTable().setSelection(
							g_tableViewer.getTable().getItem(g_til));
						g_tableViewer.getTable().showSelection();
					}
				}
			});
		}
	}

	/**
	 * disable action load next frame.
	 */
	private void disableActionLoadNextFrame() {
		// syncExec runs the runnable immediately when already on the UI thread, so this can be
		// called both from jobs and from UI runnables.
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				IActionBars bars = getViewSite().getActionBars();
				MdLog.logDebug(LOG, "disableActionLoadNextFrame: " + g_currentViewId);
				actionLoadNextFrame.setEnabled(false);
				bars.updateActionBars();
			}
		});
	}

	
	/**
	 * make Filter Fields ChooseAction.
	 */
	protected void makeFilterFieldsChooseAction() {
		// Runs later on the UI thread. g_dialog holds the single dialog open for this view, so a
		// second click only brings it to the front. On OK the filter area is rebuilt from the
		// chosen fields.
		actionFilterFieldChoose = new Action() {
			@Override
			public void run() {
				Display.getDefault().asyncExec(new Runnable() {
					@Override
					public void run() {
						try {
							if (g_dialog == null) {
								g_dialog = new FilterChooserOrderDialog(
										g_parent.getShell(),
										g_viewObject,
										g_currentViewId);
								int returnCode = g_dialog.open();
								g_dialog = null;
								if (returnCode == Window.OK) {
									MdLog.logDebug(LOG,
											"Filter saved -> change filter fields START");
									// change filter screen view
									updateFilterPart(true, null);
									MdLog.logDebug(LOG,
											"Filter saved -> change filter fields END");
								}
							} else {
								g_dialog.getShell().forceActive();
							}
						} catch (Exception e) {
							// g_dialog is cleared on failure too; otherwise the null check above
							// would block every later dialog.
							g_dialog = null;
							showErrorForAction(g_currentViewId,
									actionFilterFieldChoose, e);
						}
					}
				});
			}
		};		
		
		actionFilterFieldChoose.setText("Choose filter fields");
		actionFilterFieldChoose.setToolTipText("Choose filter fields");
		actionFilterFieldChoose.setImageDescriptor(MdPlugin.getImageDescriptor("icons/filter2.gif"));
	}


	/**
	 * Update filter part.
	 *
	 * @param fromFilterChooserChange the from filter chooser change
	 * @param orderedFilterObjectsFromComboChange the ordered filter objects from combo change
	 */
	protected void updateFilterPart(boolean fromFilterChooserChange, List<IModel> orderedFilterObjectsFromComboChange ) {
		MdLog.logDebug(LOG,"updateFilterPart entered");
		
		// Disposes every control in the filter form body, including the children of composites,
		// and drops them from g_uiFilterObjects. It then rebuilds the fields, reattaches special
		// handlers and lays out the whole shell again.
		if ((g_scrolledForm != null) && (g_scrolledForm.getBody() != null)) {
			Control[] controls = g_scrolledForm.getBody().getChildren();
			
			String fieldId ;
			
			for (Control control : controls) {
				fieldId = (String)control.getData("fieldId");

				if (control instanceof Composite) {
					Control[] compositeControls = ((Composite)control).getChildren();
					if (compositeControls != null) {
						for (Control compositeControl : compositeControls) {
							String fieldId2 = null;
							fieldId2 = (String)compositeControl.getData("fieldId");
						
							g_uiFilterObjects.remove(compositeControl);
							MdLog.logDebug(LOG, "dispose fieldId: " + fieldId2 + " : " + compositeControl.getClass().getName());
							compositeControl.dispose();					
						}
					}
				}
				g_uiFilterObjects.remove(control);
				MdLog.logDebug(LOG, "dispose fieldId: " + fieldId + " : " + control.getClass().getName());
				control.dispose();					
			}
		}
		
		//create filter fields again
		IMdView view = this;
		// The chooser flag and the combo's ordered filter objects are passed to the builder, with
		// the custom-field flag false.
		view.createFilterFieldsNew(fromFilterChooserChange,orderedFilterObjectsFromComboChange,false);
		
		view.attachSpecialEventHandler();
		
		//... and layout the new thing in the shell
		g_scrolledForm.getBody().getShell().layout(true,true);
		
		MdLog.logDebug(LOG,"updateFilterPart exit");
	}

	/**
	 * Update the custom value part of the filter.
	 *
	 * @param fromCustomFieldChange the from custom field change
	 */
	protected void updateFilterPart(boolean fromCustomFieldChange) {
		MdLog.logDebug(LOG,"updateFilterPart 2 entered");

		// Only controls whose fieldId contains FCVAL, the custom value, are disposed; all other
		// filter controls stay. The builder is then called with only the custom-field flag set.
		if (g_scrolledForm.getBody() != null) {
			Control[] controls = g_scrolledForm.getBody().getChildren();

			String fieldId ;

			for (Control control : controls) {
				fieldId = null;

				if (control.getData("fieldId") != null) {
					fieldId = (String)control.getData("fieldId");

					if (fieldId.contains("FCVAL")) {
						if (control instanceof Composite) {
							Control[] compositeControls = ((Composite)control).getChildren();
							if (compositeControls != null) {
								for (Control compositeControl : compositeControls) {
									String fieldId2 = null;
									fieldId2 = (String)compositeControl.getData("fieldId");

									g_uiFilterObjects.remove(compositeControl);
									MdLog.logDebug(LOG, "dispose fieldId: " + fieldId2 + " : " + compositeControl.getClass().getName());
									compositeControl.dispose();					
								}
							}
						}
						g_uiFilterObjects.remove(control);
						MdLog.logDebug(LOG, "dispose fieldId: " + fieldId + " : " + control.getClass().getName());
						control.dispose();
					} else {
						MdLog.logDebug(LOG, "intact fieldId: " + fieldId);
					}
				}
			}
		}

		//create filter fields again
		IMdView view = this;
		view.createFilterFieldsNew(false,null,fromCustomFieldChange);

		view.attachSpecialEventHandler();

		//... and layout the new thing in the shell
		g_scrolledForm.getBody().getShell().layout(true,true);

		MdLog.logDebug(LOG,"updateFilterPart 2 exit");
	}

	/**
	 * Make sort order actions.
	 */
	protected void makeSortOrderActions() {
		// Also creates the favourites and Excel actions, and the filter chooser when the view has
		// filter fields.
		makeFavouritesAction();
		makeExcelAction();
		if (g_hasFilterFieldsInView) {
			makeFilterFieldsChooseAction();
		}
		
		actionColumnOrder = new Action() {
			public void run() {
				Display.getDefault().asyncExec(new Runnable() {
					public void run() {
						try {
							// If a dialog is already open, it is only brought to the front. Which
							// column order dialog opens depends on
							// MdPlugin.COLUMN_ORDER_WITH_FAVOURITES_ENABLED. On OK the list
							// reloads with new column headers.
							if(g_dialog != null ) {
								g_dialog.getShell().forceActive();
								return;
							} else {
								if (MdPlugin.COLUMN_ORDER_WITH_FAVOURITES_ENABLED) {
									g_dialog = new ColumnSortOrderEnh1Dialog(
											g_parent.getShell(), g_viewObject, g_gridSet);
									if(g_dialog.open() == Window.OK) {
										refresh(true);
									}
								} else  {
									g_dialog = new ColumnSortOrderDialog(
											g_parent.getShell(), g_viewObject, g_gridSet);
									if(g_dialog.open() == Window.OK) {
										refresh(true);
									}
								}
							}
							// g_dialog is cleared after the dialog closes, whatever the result, so
							// the next click can open a new one.
							g_dialog = null;
						} catch (Exception e) {
							g_dialog = null;
							showErrorForAction(g_currentViewId, actionColumnOrder, e);
						}
					}
				});
			}
		};		
		
		actionColumnOrder.setText("Set column order");
		actionColumnOrder.setToolTipText("Set column order");
		actionColumnOrder.setImageDescriptor(MdPlugin.getImageDescriptor("icons/columnOrder.gif"));
		
		actionClearSort = new Action() {
			public void run() {
				Display.getDefault().asyncExec(new Runnable() {
					public void run() {
						// Clears the sort column, returns to ascending order and saves that. It
						// then removes the images from all column headers and reloads with new
						// headers. Without a grid set, only the status message and sort column are
						// cleared.
						try {
							clearStatusMessage();
							g_sortColumnName = null;
							if (g_gridSet != null) {
								g_gridSet.setSortColumnName(g_sortColumnName);
								g_ascendingSort = true;
								g_gridSet.setAscendingSort(g_ascendingSort);
								MdLog.logDebug(LOG, "Save column sort order");
								SortOrderController sortOrderController = new SortOrderController(g_gridSet, g_viewObject.getHeaders(), null);
								sortOrderController.saveColumnsSortOrder();
								MdLog.logDebug(LOG, "Column sort order saved");

								if (g_treeViewer!= null) {
									TreeColumn[] columns = g_treeViewer.getTree().getColumns();
									for(int i=0; i<columns.length; i++) {
										columns[i].setImage(null);
									}
								} else if (g_tableViewer != null) {
									TableColumn[] columns = g_tableViewer.getTable().getColumns();
									for(int i=0; i<columns.length; i++) {
										columns[i].setImage(null);
									}
								}
								refresh(true);
							}
						} catch (Exception e) {
							showErrorForAction(g_currentViewId, actionClearSort, e);
						}
					}
				});
			}
		};		
		
		actionClearSort.setText("Clear sort");
		actionClearSort.setToolTipText("Clear sort");
		actionClearSort.setImageDescriptor(MdPlugin.getImageDescriptor("icons/clear.gif"));

		actionResetColumnOrder = new Action() {
			public void run() {
				Display.getDefault().asyncExec(new Runnable() {
					public void run() {
						try {
							clearStatusMessage();
							// Uses an empty sort column name rather than null, and lets the
							// controller reset the stored column order before the list reloads
							// with headers.
							g_sortColumnName = "";
							g_gridSet.setSortColumnName(g_sortColumnName);
							g_ascendingSort = true;
							g_gridSet.setAscendingSort(g_ascendingSort);
							MdLog.logDebug(LOG, "Save column order");
							SortOrderController sortOrderController = new SortOrderController(g_gridSet, g_viewObject.getHeaders(), null);
							sortOrderController.reset();
							MdLog.logDebug(LOG, "Column sort order saved");

							refresh(true);
						} catch (Exception e) {
							showErrorForAction(g_currentViewId, actionResetColumnOrder, e);
						}
					}
				});
			}
		};		
		
		actionResetColumnOrder.setText("Reset column order");
		actionResetColumnOrder.setToolTipText("Reset column order");
		actionResetColumnOrder.setImageDescriptor(MdPlugin.getImageDescriptor("icons/reset.gif"));
	}

	/**
	 * make excel action.
	 */
	protected void makeExcelAction() {
		actionExcelExport = new Action() {
			public void run() {
				Display.getDefault().asyncExec(new Runnable() {
					public void run() {
						try {
							boolean doExcelExport = true;
							boolean doFetchAll = false;
							// Only the RFP view offers child rows. The dialog asks only when more
							// rows remain, children may be included, or all objects may be
							// fetched. Its choices replace the defaults, while cancel or an
							// already open dialog stops the export.
							boolean doIncudeChildren = g_currentViewId.equals("com.md.mdcms.views.MdRFPView");
							// Fetching all objects is offered only when children are included and
							// some parents are not yet expanded.
							boolean doFetchAllObjects = doIncudeChildren && MdUtil.hasUnexpandedParents(g_viewObject);

							if(g_viewObject.hasMoreObjectsToLoad() || doIncudeChildren || doFetchAllObjects) {
								MdLog.logDebug(LOG, "Show Excel Dialog");
								if(g_dialog == null) {
									g_dialog = new ExcelDialog(g_viewObject.hasMoreObjectsToLoad(), doIncudeChildren, doFetchAllObjects);
									if(g_dialog.open() == Window.OK) {
										doFetchAll = ((ExcelDialog)g_dialog).isAll();
										doIncudeChildren = ((ExcelDialog)g_dialog).isIncludeChildren();
										doFetchAllObjects = ((ExcelDialog)g_dialog).isAllObjects();
									} else {
										doExcelExport = false;
									}
									g_dialog = null;
								} else {
									g_dialog.getShell().forceActive();
									doExcelExport = false;
								}
							}

							if(doExcelExport) {
								MdLog.logDebug(LOG, "doExcelExport: "+doExcelExport);
								MdLog.logDebug(LOG, "doExcelAll: "+doFetchAll);
								if(doExcelExport) {
									// The table label text is read here on the UI thread and
									// passed to the job, which uses it when building the workbook.
									prepareJobExcelCreate(doIncudeChildren, doFetchAllObjects, doFetchAll, g_tableLabel.getText());
									jobExcelCreate.schedule();
								}
							}
						} catch (Exception e) {
							g_dialog = null;
							showErrorForAction(g_currentViewId, actionExcelExport, e);
						}
					}
				});
			}
		};			
		
		actionExcelExport.setText("Export to XLSX");
		actionExcelExport.setToolTipText("Export to XLSX");
		actionExcelExport.setImageDescriptor(MdPlugin.getImageDescriptor("icons/excel.gif"));

		actionExcelExportRow = new Action() {
			public void run() {
				Display.getDefault().asyncExec(new Runnable() {
					public void run() {
						try {
							// The cast assumes a tree row. The row job expands its pending
							// children before exporting it.
							ITreeObject currentObject = (ITreeObject) getSelectedObjectInView();
							prepareJobExcelRowCreate(currentObject);
							jobExcelCreate.schedule();
						} catch (Exception e) {
							showErrorForAction(g_currentViewId, actionExcelExport, e);
						}
					}
				});
			}
		};
	}
	
	/**
	 * Make favourites action.
	 */
	protected void makeFavouritesAction() {
		actionFavourites = new Action() {
			public void run() {
				Display.getDefault().asyncExec(new Runnable() {
					public void run() {
						boolean noFavouriteItemsAvailable = false;
						try {
							// Option items are looked up by the view's favourite function. With
							// none, a message says that favourites are not available for this
							// view.
							String favouriteFunction = MdStore.getFavouriteFunction(g_viewObject);
							List<Item> optionItems = g_optionlistItemsMap.get(favouriteFunction);
							if (optionItems != null) {
								if(g_dialog == null) {
									// The X-Analysis codes are offered only where the menus offer them (xaTests).
									List<Item> offeredItems = new ArrayList<Item>(optionItems);
									if (MdBasicListView.this instanceof MdXrefObjectViews && ((MdXrefObjectViews) MdBasicListView.this).xaTests(g_viewObject))
										offeredItems.removeIf(item -> item.getId() != null && item.getId().startsWith("XA"));
									g_dialog = new FavouritesDialog(g_parent.getShell(), g_viewObject, offeredItems);
									int returnCode = g_dialog.open();
									g_dialog = null;
									if(returnCode == Window.OK) {
										MdLog.logDebug(LOG, "Save favourites");
										// The full option list is saved, not the filtered copy the
										// dialog showed.
										FavouriteHandler.saveFavourites(favouriteFunction, optionItems);
										MdLog.logDebug(LOG, "Favourites saved");
										refresh(true);
									}
								} else {
									g_dialog.getShell().forceActive();
								}
							} else {
								noFavouriteItemsAvailable = true;
							}
							if (noFavouriteItemsAvailable) {
								new MdMessageDialog(10, "Favourites Dialog Info", "Favourites for view: "+g_currentViewId+" not available");
							}
						} catch (Exception e) {
							g_dialog = null;
							showErrorForAction(g_currentViewId, actionFavourites, e);
						}
					}
				});
			}
		};	
		
		actionFavourites.setText("Favourites");
		actionFavourites.setToolTipText("Favourites");
		actionFavourites.setImageDescriptor(MdPlugin.getImageDescriptor("icons/favourite.gif"));
	}
	
	
	/**
	 * make global actions.
	 */
	private void makeGlobalActions() {
        // Placeholders: each one only logs the class of the current selection.
        actionNewGlobal = new Action() {
        	public void run() {
        		IModel currentSelection = getSelectedObjectInView();
        		MdLog.logInfo("Selection: "+currentSelection.getClass().getName());
        	}
        };
        actionCopyGlobal = new Action() {
        	public void run() {
        		IModel currentSelection = getSelectedObjectInView();
        		MdLog.logInfo("Selection: "+currentSelection.getClass().getName());
        	}
        };        
        actionDeleteGlobal = new Action() {
        	public void run() {
        		IModel currentSelection = getSelectedObjectInView();
        		MdLog.logInfo("Selection: "+currentSelection.getClass().getName());
        	}
        };
	}

	
	/**
	 * make View / Edit actions.
	 */
	protected void makeViewEditActions() {
		// Opens the selected object in the current tab through the normal click path. Errors are
		// reported for that object.
		actionViewEdit = new Action() {
			public void run() {
				IModel selectedObject = getSelectedObjectInView();
				try {
					selectedObject.setOpenInNewTab(false);
					processNormalLeftMouseClick(selectedObject);
				} catch (Exception e) {
					showErrorForDetailSelection(selectedObject, g_currentViewId, e);
				}
			}
		};			
		
		actionViewEdit.setId("VWEDT");
		actionViewEdit.setText("View/Edit");
		actionViewEdit.setToolTipText("View/Edit");
		actionViewEdit.setImageDescriptor(MdPlugin.getImageDescriptor("icons/viewedit.gif"));
		
		// Opens every selected object, each in a new tab. The first failure stops the loop and is
		// reported for the object being processed.
		actionViewEditNewTab = new Action() {
			public void run() {
				IModel workObject = null;
				try {
					List<IModel> selectedObjects = getSelectedObjectsInView();
					for (IModel modelObject : selectedObjects) {
						workObject = modelObject;
						workObject.setOpenInNewTab(true);
						processNormalLeftMouseClick(workObject);
					}
				} catch (Exception e) {
					showErrorForDetailSelection(workObject, g_currentViewId, e);
				}
			}
		};			
		
		actionViewEditNewTab.setId("VWEDTNT");
		actionViewEditNewTab.setText("View/Edit in new tab");
		actionViewEditNewTab.setToolTipText("View/Edit in new tab");
		actionViewEditNewTab.setImageDescriptor(MdPlugin.getImageDescriptor("icons/vieweditnt.gif"));
	}
	
	/**
	 * make transformation actions.
	 */
	protected void makeTransformationActions() {
		actionDataTransformationList = new Action() {
			public void run() {
				ITreeObject selectedObject = (ITreeObject)getSelectedObjectInView();
				// SEND is true only when opened from the RFP send view, and is set on the selected
				// row before the transformation list opens.
				if (g_currentViewId.equals("com.md.mdcms.views.MdRFPSendView")) {
					selectedObject.putField(new Field("SEND", "true", false));
				} else {
					selectedObject.putField(new Field("SEND", "false", false));
				}
				prepareAndOpenTableView(DataTransformationList.class, "com.md.mdcms.views.MdDataTransformationListView", "actionDataTransformationList", selectedObject);
			}
		};		
		
		actionCustomDataTransformation = new Action() {
			public void run() {
				try {
					IModel selectedObject = getSelectedObjectInView();
					if (selectedObject != null) {
						prepareAndOpenTableView(CustomDataTransformation.class, "com.md.mdcms.views.MdCustomDataTransformationView", "actionCustomDataTransformation", selectedObject);
					}
				} catch (Exception e) {
					showErrorForAction(g_currentViewId, actionCustomDataTransformation.getId(), e);
				}
			}
		};
	}

	
	/**
	 * Prepare job excel create.
	 *
	 * @param doIncudeChildren do include children
	 * @param doFetchAllObjects do fetch all objects
	 * @param doExcelAll do excel all
	 * @param tableLabel the table label
	 */
	protected void prepareJobExcelCreate(boolean doIncudeChildren, boolean doFetchAllObjects, boolean doExcelAll,String tableLabel) {
		
		// Steps: optionally load all remaining frames on this thread, optionally expand the root's
		// children that still have pending objects, then build and open the workbook on the UI
		// thread.
		jobExcelCreate = new Job("Create Excel") {
			protected IStatus run(IProgressMonitor monitor) {
				monitor.beginTask("Create Excel", IProgressMonitor.UNKNOWN);

				try {
					if (monitor.isCanceled()) {
						jobExcelCreate.done(Status.CANCEL_STATUS);
						MdLog.logInfo("jobExcelCreate canceled.");
						return Status.CANCEL_STATUS;
					}

					if (doExcelAll) {
						monitor.subTask("Loading next frames for " + MdUtil.getViewName(g_currentViewId));

						try {
							if (g_treeViewer != null) {
								MdLog.logDebug(LOG, "loadNextFramesForTree");
								loadNextFramesForTree(true,monitor);
							} else if (g_tableViewer != null) {
								MdLog.logDebug(LOG, "loadNextFrameForTable");								
								loadNextFramesForTable(true,monitor);
							}
						} catch (Exception e) {
							MdLog.logError(LOG,"Error while loading next frames",e);
						}
					}

					//expand all children which still have pending objects
					if ((!monitor.isCanceled()) && (doFetchAllObjects)) {
						// Only direct children of the view object are expanded. Each pending child
						// that is not yet expanded is cleared, loaded through the controller and
						// marked expanded, and the viewer shows it later on the UI thread. A
						// cancel stops after the current child.
						ITreeObject parentObject = (ITreeObject)g_viewObject;
						ITreeObject[] childObjects = parentObject.getChildren();
						
						for (ITreeObject childObject : childObjects) {
							if (childObject.hasPendingObject() && !childObject.isExpanded()) {
								childObject.clearChildren();
								ListDataControllerNew.handleExpand(childObject, false, g_currentViewId, monitor);													

								childObject.setExpanded(true);

								Display.getDefault().asyncExec(new Runnable() {
									@Override
									public void run() {
										g_treeViewer.expandToLevel(childObject, 1);
										g_treeViewer.refresh();
									}
								});

								if (monitor.isCanceled()) {
									break;
								}
							}
						}		
					}
					
					monitor.subTask("Creating Excel for " + MdUtil.getViewName(g_currentViewId));

					try {
						Display.getDefault().syncExec(new Runnable() {
							@Override
							public void run() {
								ExcelController excelController = new ExcelController();
								// Runs synchronously, so the job ends only after the workbook has
								// been built and opened.
								excelController.createExcelAndOpen(doIncudeChildren, false, tableLabel, false, g_viewObject, g_invisibleRoot, g_currentViewId);
							}
						});											
					} catch (Exception e) {
						// Any failure while building is reported as the export not being available
						// for the view.
						new MdMessageDialog(10, "Excel Export Dialog Info", "Excel Export for view: " + g_currentViewId + " not available");
					}

				} catch (Exception e) {
					new MdMessage(g_sessionId, Integer.valueOf(30),"Problem creating excel for list " ,e,true);
				}

				monitor.done();
				jobExcelCreate.done(Status.OK_STATUS);
				MdLog.logInfo("jobExcelCreate done.");				
				return Status.OK_STATUS;
			}
		};

		// Any result other than OK, such as after an early cancel, is reported in an information
		// dialog.
		jobExcelCreate.addJobChangeListener(new JobChangeAdapter() {
			public void done(IJobChangeEvent event) {
				if (!event.getResult().isOK()) {
					Display.getDefault().asyncExec(new Runnable() {

						@Override
						public void run() {
							MessageDialog.openInformation(Display.getDefault().getActiveShell(), "Job has been canceled", "The excel create job has been canceled");
						}
					});
				}
			}
		});

		// A user job, so the platform shows its progress to the user.
		jobExcelCreate.setUser(true);
	}

	/**
	 * Prepare job excel row create.
	 *
	 * @param treeObject the tree object
	 */
	private void prepareJobExcelRowCreate(ITreeObject treeObject) {
		
		// Exports one tree row. When its first child is a pending placeholder, the row is expanded
		// and loaded first. A row without children throws on the index; that exception is logged
		// and the export still runs.
		jobExcelCreate = new Job("Create Excel") {
			protected IStatus run(IProgressMonitor monitor) {
				monitor.beginTask("Create Excel", IProgressMonitor.UNKNOWN);

				try {
					if (monitor.isCanceled()) {
						jobExcelCreate.done(Status.CANCEL_STATUS);
						MdLog.logInfo("jobExcelCreate canceled.");
						return Status.CANCEL_STATUS;
					}
					monitor.subTask("Loading next frames for " + MdUtil.getViewName(g_currentViewId));

					try {
						if (treeObject.getChildren()[0] instanceof PendingObject) {
							g_treeViewer.handleExpand(treeObject, true, monitor);
							g_treeViewer.setExpandedState(treeObject, true);
							MdUtil.resizeTreeColumns(g_treeViewer);	
							refresh(true);
						}
					} catch (Exception e) {
						MdLog.logError(LOG, "Error while loading next frames", e);
					}

					monitor.subTask("Creating Excel for " + MdUtil.getViewName(g_currentViewId));

					try {
						Display.getDefault().syncExec(new Runnable() {
							@Override
							public void run() {
								new ExcelController().createExcelAndOpen(false, true, g_viewObject, treeObject, g_currentViewId);
							}
						});											
					} catch (Exception e) {
						new MdMessageDialog(10, "Excel Export Dialog Info", "Excel Export for view: " + g_currentViewId + " not available");
					}

				} catch (Exception e) {
					new MdMessage(g_sessionId, Integer.valueOf(30),"Problem creating excel for list " ,e,true);
				}

				monitor.done();
				jobExcelCreate.done(Status.OK_STATUS);
				MdLog.logInfo("jobExcelCreate done.");				
				return Status.OK_STATUS;
			}
		};

		jobExcelCreate.addJobChangeListener(new JobChangeAdapter() {
			@Override
			public void done(IJobChangeEvent event) {
				if (!event.getResult().isOK()) {
					Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run() {
							MessageDialog.openInformation(
									Display.getDefault().getActiveShell(),
									"Job has been canceled",
									"The excel create job has been canceled");
						}
					});
				}
			}
		});

		// A system job, unlike the full export, so the platform shows no progress dialog for it.
		jobExcelCreate.setUser(false);
	}

	/**
	 * do set position process.
	 *
	 * @param selectedObject selected object
	 * @param selectedTreeItems selected tree items
	 */
	protected void doSetPositionProcess(ITreeObject selectedObject, Object selectedTreeItems) {
		// The search root is the selected object's parent and the parent item of the first
		// selected tree item. An open find dialog is reused with the new roots; otherwise a new
		// one opens. A top-level row has no parent item, so an information dialog is shown
		// instead.
		ITreeObject rootTreeObject = selectedObject.getParent();
		TreeItem rootTreeItem = null;
		
		if (selectedTreeItems instanceof TreeItem[]) {
			try {
				rootTreeItem = ((TreeItem[])selectedTreeItems)[0].getParentItem();				
			} catch (Exception e) {
				MdLog.logError(LOG, e);
			}
		}
		
		if (rootTreeItem != null) {
			if (g_FindObjectDialog != null) {
				g_FindObjectDialog.setRootTreeObject(rootTreeObject);
				g_FindObjectDialog.setRootTreeItem(rootTreeItem);
				g_FindObjectDialog.setFocus();
			} else {
				g_FindObjectDialog = new FindObjectDialog(MdUtil.getShellWithLocation(),this,rootTreeObject,rootTreeItem);
				g_FindObjectDialog.open();
			}
		} else {
			MessageDialog.openInformation(MdUtil.getShellWithLocation(), "Selection problem", "No tree item could be detected");
		}
	}
	
	@Override
	public TreeItemSearchData doSetPositionProcess(TreeItemSearchData treeItemSearchData) {
		// The search runs over this view's tree. A found item is highlighted, selected and
		// scrolled to the top.
		treeItemSearchData.setTreeViewer(g_treeViewer);
		treeItemSearchData.setView(this);
		
		TreeViewerController controller = new TreeViewerController(treeItemSearchData);
		treeItemSearchData = controller.search();
		
		if (treeItemSearchData.getFoundTreeItem() != null) {
			treeItemSearchData.changeBackgroundColor();
			g_treeViewer.getTree().setSelection(treeItemSearchData.getFoundTreeItem());
			g_treeViewer.getTree().setTopItem(treeItemSearchData.getFoundTreeItem());
		}
		
		return treeItemSearchData;
	}

	/**
	 * do set position process2.
	 *
	 * @param selectedObject selected object
	 */
	protected void doSetPositionProcess2(ITreeObject selectedObject) {
		// Asks for part of an object name and searches the top-level tree items by MDOBJN. While
		// nothing is found and the parent's last child is a pending placeholder, the next children
		// are loaded on this thread and the search repeats. A real last child ends the search with
		// no result.
		String valuePrevious = "";
		
		InputDialog inputDialog = new InputDialog(MdUtil.getShellWithLocation(), "Position to object: ", "Please enter part of object name you want to position to.", valuePrevious, new ObjectNameValidator());
		 
		if (inputDialog.open() == Window.OK) {
			ITreeObject lastChild = selectedObject.getParent().getChildren()[selectedObject.getParent().getChildrenLength() - 1];
			TreeItem[] treeItems = null;
			boolean more = true;
				
			do {
				treeItems = MdUtil.findTreeItems(g_treeViewer.getTree().getItems(), "MDOBJN", Arrays.asList(inputDialog.getValue()));
				
				if (treeItems == null) {
					//load further children until the object is found
					if (lastChild instanceof PendingMdObject) {
						loadNextChildren(lastChild, true);
						lastChild = selectedObject.getParent().getChildren()[selectedObject.getParent().getChildrenLength() - 1];
					} else {
						more = false;
					}
				} else {
					g_treeViewer.getTree().setSelection(treeItems);
					g_treeViewer.getTree().setTopItem(treeItems[0]);	
				}
			} while ((treeItems == null) && (more));
		}
	}

	/* (non-Javadoc)
	 * @see com.md.mdcms.views.MdView#loadNextChildren(com.md.mdcms.model.ITreeObject)
	 */
	@Override
	public void loadNextChildren(ITreeObject selectedObject) {
		// By default the children are loaded through a background job.
		loadNextChildren(selectedObject, false);
	}
	
	/* (non-Javadoc)
	 * @see com.md.mdcms.views.MdView#loadNextChildren(com.md.mdcms.model.ITreeObject, boolean)
	 */
	@Override
	public void loadNextChildren(ITreeObject selectedObject, boolean notWithJob) {
		// The selected object is the placeholder, so it is removed from its parent and the viewer
		// refreshed before loading. A click in any column after the first loads all remaining
		// children; a click in the first column loads one frame.
		if (!notWithJob) {
			ITreeObject parentObject = selectedObject.getParent();
			parentObject.remove(selectedObject);
			g_treeViewer.refresh(true);
			
			boolean loadAll = (g_selectedColumnIndex > 0);
			
			handleLoadNextChildrenJob(selectedObject,loadAll);
		} else {
			// notWithJob loads on the UI thread under a busy cursor, so the caller continues only
			// once the children are in, as doSetPositionProcess2 requires.
			BusyIndicator.showWhile(Display.getDefault(), new Runnable() {
				@Override
				public void run() {
					ITreeObject parentObject = selectedObject.getParent();
					parentObject.remove(selectedObject);
					g_treeViewer.refresh(true);

					boolean loadAll = g_selectedColumnIndex > 0;

					try {
						ListDataController.getNextChildren(selectedObject, g_currentViewId, loadAll, null);
					} catch (Exception e) {
						MdLog.logError(e);
					}

					g_treeViewer.refresh();
					MdUtil.resizeTreeColumns(g_treeViewer);
				}
			});
		}
	}
	
	/**
	 * Handle the job loading the next children.
	 *
	 * @param selectedObject the selected object
	 * @param loadAll the load all
	 */
	protected void handleLoadNextChildrenJob(ITreeObject selectedObject, boolean loadAll) {
		// The load runs in the job; the column resize and viewer refresh happen on the UI thread
		// afterwards.
		Job listJob = new Job("Load next rows - load in progress") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				monitor.beginTask("Load data for next rows from server - load in progress - please wait", IProgressMonitor.UNKNOWN);

				Display.getDefault().syncExec(new Runnable() {
					@Override
					public void run() {
					}
				});

				try {
					ListDataControllerNew.getNextChildren(g_treeViewer, selectedObject, g_currentViewId, loadAll, monitor);
				} catch (Exception e) {
					MdLog.logError(e);
				}

				Display.getDefault().syncExec(new Runnable() {
					@Override
					public void run() {
						MdUtil.resizeTreeColumns(g_treeViewer);
						g_treeViewer.refresh();
					}
				});

				if (monitor.isCanceled()) {
					monitor.done();
					return Status.CANCEL_STATUS;
				}
				monitor.done();
				return Status.OK_STATUS;
			}
		};
	    
	    listJob.setUser(true);
	    listJob.schedule();
	}
	
	/**
	 * Load next frame.
	 *
	 * @param monitor the monitor
	 * @throws IllegalAccessException the illegal access exception
	 * @throws InstantiationException the instantiation exception
	 */
	private void loadNextFrameForTree(IProgressMonitor monitor) throws IllegalAccessException, InstantiationException {
		
	    // Fetches rows from the middleware into the response's SCREEN container, then builds a
	    // tree object for each row not yet loaded and adds it under the view object. Outside a
	    // progress search, rows are fetched while the server has more and fewer than
	    // g_subsequentFramesize rows are waiting. With 250 rows received, 200 loaded and a frame
	    // size of 100, 50 are waiting, so requests go out until at least 100 wait or the server
	    // runs out.
	    Operation totalOperation;
	    Operation inOperation;
	    ExpandModel expandModel;
	    String function;
	    ITreeObject treeObject;
		
		totalOperation = g_viewObject.getResponseOperation();
	    
	    // Nothing happens without a SCREEN container.
	    if (totalOperation.getContainer("SCREEN") != null) {
	   		Container screenContainer = totalOperation.getContainer("SCREEN");
	   		boolean moreRows = false;
	   		
	   		if (g_viewObject instanceof IFSFileObject) {
				g_totalRowCount = screenContainer.getRows().size();
			} else {
				g_totalRowCount = screenContainer.getRows().size();
			}	
	   		
	   		// The loaded count comes from the view object, which counts each tree object added at
	   		// the end of this method.
	   		g_currentRowCount = g_viewObject.getTotalLoadedObjects();
	   		
	   		if (g_viewObject.inProgress()) {
	   			Operation workingOperation =  g_viewObject.getWorkingOperation(); 
	   			List<Grid> gridsSave = workingOperation.getContainer("SCREEN").getGrids();
	        	// In a progress search a single PROGRESS request is sent. The grids are taken off
	        	// only for this request and restored right after it.
	        	workingOperation.getContainer("SCREEN").setGrids(null);
	        	
	        	workingOperation.setRequestCode("PROGRESS");

	        	inOperation = ConnectionController.runMiddleware(g_triggerObject, Operation.class, workingOperation,"getListObject(SM,TC)-");
	        	
		        workingOperation.getContainer("SCREEN").setGrids(gridsSave);

		        if (inOperation.getContainer("SCREEN") != null) {
					List<Row> inRows;
					
					moreRows = inOperation.hasMoreRows();
					inRows = inOperation.getRows();
					
					if (inRows != null) {
						g_viewObject.getResponseOperation().getContainer("SCREEN").getRows().addAll(inRows);
						g_totalRowCount = g_viewObject.getResponseOperation().getContainer("SCREEN").getRows().size();
					}
					
			       	g_viewObject.setFieldValue("PROGRESS", inOperation.getContainer("SCREEN").getFieldValue("PROGRESS"));
			       	g_viewObject.setFieldValue("CONTROL", inOperation.getControlFieldValue());
					
			       	// When the search has no more rows, the request code and action are cleared
			       	// and g_hasMoreWorkToDo turns false, which ends the loop in
			       	// startProgressLoadJob.
			       	if (!inOperation.hasMoreRows()) {
			       		g_viewObject.setMoreObjectsOnServer(false);

			       		g_viewObject.getResponseOperation().setAction(null);
			       		g_viewObject.getResponseOperation().setRequestCode(null);
			       		g_hasMoreWorkToDo = false;
			       	}
				}
	   		} else if ((g_viewObject.hasMoreObjectsOnServer()) && ((g_totalRowCount - g_currentRowCount) < g_subsequentFramesize)) {
	    		// The operation built by MdUtil from the working operation is sent repeatedly
	    		// until enough rows wait.
	    		Operation workingOperation = MdUtil.createWorkingOperation(g_viewObject.getWorkingOperation());
	    		
	    		boolean underLimit = true;
	    		
	    		do {
		    		inOperation = ConnectionController.runMiddleware(g_triggerObject, Operation.class, workingOperation,"getListObject(SM,TC)-");

		    		if (inOperation.getContainer("SCREEN") != null) {
						List<Row> inRows;
						
						moreRows = inOperation.hasMoreRows();
						inRows = inOperation.getRows();
						
						if (inRows != null) {
							g_viewObject.getResponseOperation().getContainer("SCREEN").getRows().addAll(inRows);
							g_totalRowCount += inRows.size();
						}
					}
		    		
				    // More than a frame waiting leaves rows in the model for the next load.
				    // Exactly a frame, or fewer, means no extra rows in the model. Either full
				    // case stops fetching.
				    if (g_totalRowCount - g_currentRowCount > g_subsequentFramesize) { 
						underLimit = false;
						g_viewObject.setMoreObjectsInModel(true);
					} else if (g_totalRowCount - g_currentRowCount == g_subsequentFramesize) { 
						underLimit = false;
						g_viewObject.setMoreObjectsInModel(false);
					} else {
						g_viewObject.setMoreObjectsInModel(false);
					}
	    		} while ((moreRows) && (underLimit) && (monitor != null) && (!monitor.isCanceled()));
	    		
	    		if (!moreRows) {
	    			g_viewObject.setMoreObjectsOnServer(false);
				}
	    	}
	    	
	   		expandModel = g_viewObject.getExpandModel();
	   		
	   		function = g_viewObject.getLIST_FUNCTION();
	   		
	   		SortedGridObjects sortedGridObjects = MdUtil.createSortedItemDescriptions(null,screenContainer,function,g_viewObject.getClass(),g_viewObject);

	    	Map<String,Field> fieldsForEachRowModel = g_viewObject.getFieldsForEachRowModel();
	    	
	    	int endIndex ;

	    	List<Row> rows ;
	    	
	    	rows = g_viewObject.getResponseOperation().getContainer("SCREEN").getRows();
	    	
			// Both branches load up to the end of the row list. Only a progress search updates the
			// progress label and keeps the progress flag while a control value is set.
			if (g_viewObject.inProgress()) {
	    		endIndex = rows.size();
	    		
	       		Display.getDefault().asyncExec(new Runnable() {
	       			public void run() {
	       				g_tableLabel2.setText(g_viewObject.getFieldValue("PROGRESS"));
	       			}
	       		});
	    		
	    		g_viewObject.setProgress(!g_viewObject.getControlFieldValue().equals(""));	    		
	    	} else {
	    		endIndex = rows.size();
	    		g_viewObject.setMoreObjectsInModel(false);
			}

	   		MdLog.logDebug(LOG,"currentRowCount: " + g_currentRowCount + " / endIndex: " + endIndex);
	    	
	    	// Rows from the loaded count to the end become tree objects, so each row is turned
	    	// into an object only once. With 200 loaded and 260 rows, rows 200 to 259 are added.
	    	for (int row = g_currentRowCount, size = endIndex; row < size; row++) {
				Row row2 = rows.get(row);
				
				treeObject = (ITreeObject)g_viewObject.getClass().newInstance();
				
				treeObject.setExpanded(row2.isExpand());
				treeObject.setExpandModel(expandModel);
				treeObject.setFields(row2.getSortedItemsMapAsFields(sortedGridObjects));
				treeObject.setRequestCodes(g_viewObject.getRequestCodes());
				treeObject.setSessionId(g_viewObject.getSessionId());
				treeObject.setThread(g_viewObject.getThread());
				
				treeObject = MdUtil.specialListLoadHandlingFunctionality(treeObject);
				
				if (fieldsForEachRowModel != null) {
					treeObject.getFields().putAll(fieldsForEachRowModel);
				}
				
				treeObject.fillImportantScreenFields(g_viewObject);
				
				// Rows marked expanded whose child is expanded get their children loaded now,
				// unless the monitor has been canceled.
				if (treeObject.isExpanded() && treeObject.hasChildAndIsExpanded() && (monitor != null) && (!monitor.isCanceled())) {
					ListDataControllerNew.handleExpand(treeObject,false,g_currentViewId,monitor);
				}
				
				((ITreeObject)g_viewObject).add(treeObject);
				g_viewObject.setTotalLoadedObjects(g_viewObject.getTotalLoadedObjects() + 1);

				g_viewObject.inProgress();
	    	}
	    }
	}
	
	
	/**
	 * do update Toolbar.
	 *
	 * @param monitor the monitor
	 */
	private void doUpdateToolbar(IProgressMonitor monitor) {
		// Trees: with more to load, the load action is enabled again; otherwise it is removed from
		// the toolbar and g_listToLoad is cleared on the UI thread. Tables outside a progress
		// search do the same, but first mark the monitor canceled, so callers that check it
		// afterwards see a cancel.
		if (g_treeViewer != null) {
			if (g_viewObject.hasMoreObjectsToLoad()) {
			    Display.getDefault().asyncExec(new Runnable() {
			    	public void run() {
			    		IActionBars bars = getViewSite().getActionBars();
			    		actionLoadNextFrame.setEnabled(true);
			    		bars.updateActionBars();
			    	}
			    });
			} else {
				Display.getDefault().asyncExec(new Runnable() {
					public void run() {
						IActionBars bars = getViewSite().getActionBars();
						bars.getToolBarManager().remove(actionLoadNextFrame.getId());
						bars.updateActionBars();
						g_listToLoad = false;
					}
				});
			}
		} else if ((g_tableViewer != null) && (!g_viewObject.inProgress())) {
			monitor.setCanceled(true);
			if (g_viewObject.hasMoreObjectsToLoad()) {
				Display.getDefault().asyncExec(new Runnable() {
					public void run() {
						IActionBars bars = getViewSite().getActionBars();
						actionLoadNextFrame.setEnabled(true);
						bars.updateActionBars();
					}
				});
			} else {
				Display.getDefault().asyncExec(new Runnable() {
					public void run() {
						IActionBars bars = getViewSite().getActionBars();
						bars.getToolBarManager().remove(actionLoadNextFrame.getId());
						bars.updateActionBars();
					}
				});
				g_listToLoad = false;
			}
		}
	}
	
	
	/**
	 * Load next frame.
	 *
	 * @param monitor the monitor
	 * @throws IllegalAccessException the illegal access exception
	 * @throws InstantiationException the instantiation exception
	 */
	private void loadNextFrameForTable(IProgressMonitor monitor) throws IllegalAccessException, InstantiationException {
		// Table counterpart of loadNextFrameForTree. Rows go into the SCREEN container, and new
		// models go into the view object's list.
		MdLog.logDebug(LOG,"loadNextFrameForTable entered");
		
	    Operation totalOperation;
	    Operation inOperation;
	    String function;
	    List<IModel> models;
	    Map<String,Field> fieldsForEachRowModel;
	    int endIndex;
	    List<Row> rows;
	    IModel tempModel;
	    
		totalOperation = g_viewObject.getResponseOperation();
	    
	    if (totalOperation.getContainer("SCREEN") != null) {
	   		Container screenContainer = totalOperation.getContainer("SCREEN");
	   		boolean moreRows = false;
	   		
	   		models = g_viewObject.getList();
	   		
	   		// The loaded count is the list size, one less when the list starts with an all row. A
	   		// list of 101 entries with that row counts as 100 loaded rows.
	   		g_currentRowCount = models.size();
	   		
	   		if (g_viewObject.hasFirstAllRow()) {
	   			g_currentRowCount--;
	   		}
	   		
	   		g_totalRowCount = screenContainer.getRows().size();
	  		
	   		MdLog.logDebug(LOG,"hasMoreObjectsOnServer: " + g_viewObject.hasMoreObjectsOnServer() + " / g_totalRowCount: " + g_totalRowCount + " / g_currentRowCount: " + g_currentRowCount + " / g_subsequentFramesize: " + g_subsequentFramesize + " => " + ((g_totalRowCount - g_currentRowCount) < g_subsequentFramesize));
	   		
	   		if (g_viewObject.inProgress()) {
	   			MdLog.logDebug(LOG,"loadNextFrameForTable - is inProgress: " + g_currentViewId);
	   			
	   			Operation workingOperation = g_viewObject.getWorkingOperation();

	        	List<Grid> gridsSave = workingOperation.getContainer("SCREEN").getGrids();
	        	workingOperation.getContainer("SCREEN").setGrids(null);
	        	
	        	workingOperation.setRequestCode("PROGRESS");

	        	inOperation = ConnectionController.runMiddleware(g_triggerObject, Operation.class, workingOperation,"getListObject(SM,TC)-");
	        	
		        workingOperation.getContainer("SCREEN").setGrids(gridsSave);
		        
		        if (inOperation.getContainer("SCREEN") != null) {
					List<Row> inRows;
					
					moreRows = inOperation.hasMoreRows();
					inRows = inOperation.getRows();
					
					if (inRows != null) {
						g_viewObject.getResponseOperation().getContainer("SCREEN").getRows().addAll(inRows);
						g_totalRowCount += inRows.size();
						MdLog.logDebug(LOG,inRows.size() + " more rows found in search!");
					}
					
			       	g_viewObject.setFieldValue("PROGRESS", inOperation.getContainer("SCREEN").getFieldValue("PROGRESS"));
			       	MdLog.logDebug(LOG,"Progress: " + inOperation.getContainer("SCREEN").getFieldValue("PROGRESS"));
			       	g_viewObject.setFieldValue("CONTROL", inOperation.getControlFieldValue());
                    MdLog.logDebug(LOG,"Control: " + inOperation.getControlFieldValue());
			       	
			       	if (!inOperation.hasMoreRows()) {
			       		g_viewObject.setMoreObjectsOnServer(false);
			       		g_hasMoreWorkToDo = false;
			       	}
				}
	   		} else if ((g_viewObject.hasMoreObjectsOnServer()) && ((g_totalRowCount - g_currentRowCount) < g_subsequentFramesize)) {
	   			MdLog.logDebug(LOG,"loadNextFrameForTable - is NotInProgress: " + g_currentViewId);
	   			
	    		// Outside a progress search, a PAGEDOWN request carrying only the GLOBAL container
	    		// is sent until at least a frame of rows waits or the server has no more. Unlike
	    		// the tree, exactly a frame waiting counts as more rows in the model.
	    		Operation workingOperation = g_viewObject.getWorkingOperation();
	    		
	    		boolean underLimit = true;

	    		Operation outOperation = new Operation();
	    		outOperation.getContainers().add(workingOperation.getContainer("GLOBAL"));
	    		outOperation.setRequestCode("PAGEDOWN");
	    		
	    		do {
	    			inOperation = ConnectionController.runMiddleware(g_triggerObject, Operation.class, outOperation,"getListObject(SM,TC)-");
	    			
		    		if (inOperation.getContainer("SCREEN") != null) {
						List<Row> inRows;
						
						moreRows = inOperation.hasMoreRows();
						inRows = inOperation.getRows();
						
						if (inRows != null) {
							MdLog.logDebug(LOG,inRows.size() + " more rows found in search!");
							g_viewObject.getResponseOperation().getContainer("SCREEN").getRows().addAll(inRows);
							g_totalRowCount = g_viewObject.getResponseOperation().getContainer("SCREEN").getRows().size();
						}
					}
		    		
		    		if ((g_totalRowCount - g_currentRowCount) >= g_subsequentFramesize) {
						underLimit = false;
						g_viewObject.setMoreObjectsInModel(true);
					} else {
						g_viewObject.setMoreObjectsInModel(false);
					}
				} while ((moreRows) && (underLimit) && (monitor != null) && (!monitor.isCanceled()));
	    		
	    		if (!moreRows) {
	    			g_viewObject.setMoreObjectsOnServer(false);
	    		}
	    	}
	    	
	   		function = g_viewObject.getLIST_FUNCTION();
	   		
	   		SortedGridObjects sortedGridObjects = MdUtil.createSortedItemDescriptions(null,screenContainer,function,g_viewObject.getClass(),g_viewObject);
	   		
	    	rows = g_viewObject.getResponseOperation().getContainer("SCREEN").getRows();
	    	
	    	if (g_viewObject.inProgress()) {
	    		endIndex = rows.size();
	    		
	    		Display.getDefault().asyncExec(new Runnable() {
	    			public void run() {
	    				g_tableLabel2.setText(g_viewObject
	    						.getFieldValue("PROGRESS"));
	    			}
	    		});
	    		
	    		g_viewObject.setProgress(!g_viewObject.getControlFieldValue().equals(""));
	    	} else {
	    		endIndex = rows.size();
	    		g_viewObject.setMoreObjectsInModel(false);
	    		MdLog.logDebug(LOG,"endIndex is set to: " + endIndex);
			}

	    	fieldsForEachRowModel = g_viewObject.getFieldsForEachRowModel();
			
	    	for (int row = g_currentRowCount, size = endIndex; row < size; row++) {
				Row row2 = rows.get(row);
				
				tempModel = (IModel)g_viewObject.getClass().newInstance();					
				
				tempModel.setFields(row2.getSortedItemsMapAsFields(sortedGridObjects));
				tempModel.setRequestCodes(g_viewObject.getRequestCodes());
				tempModel.setSessionId(g_viewObject.getSessionId());
				tempModel.setThread(g_viewObject.getThread());
			
				if (fieldsForEachRowModel != null) {
					tempModel.getFields().putAll(fieldsForEachRowModel);
				}
					
				// Custom field values and this view's disabled action ids are set on each model
				// before it joins the list.
				g_viewObject.populateWithCustomField(tempModel);
				
				ContextMenuHelper.setDisabledActionIds(g_currentViewId, tempModel);
				g_viewObject.getList().add(tempModel);
	    	}
	    }
	    
		MdLog.logDebug(LOG,"loadNextFrameForTable exit");
	}
	
	/**
	 * prepare job expand all.
	 *
	 * @param treeObject the tree object
	 */
	protected void prepareJobExpandAll(ITreeObject treeObject) {
		// Expands, one after another, each direct child of the given object that still has a
		// pending object. After each expansion it schedules, on the UI thread, the selection of
		// the tree item with the same MDRFP. A cancel stops after the current child.
		jobExpandAll = new Job("Expand all") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				monitor.beginTask("Expand all", IProgressMonitor.UNKNOWN);
				try {
					if(monitor.isCanceled()) {
						jobExpandAll.done(Status.CANCEL_STATUS);
						MdLog.logInfo("jobExpandAll canceled.");
						return Status.CANCEL_STATUS;
					}

					for (final ITreeObject childObject : treeObject.getChildren()) {
						if(childObject.hasPendingObject()) {
							g_treeViewer.handleExpand(childObject, false, monitor);

							Display.getDefault().asyncExec(new Runnable() {
								public void run() {
									TreeItem treeItem = MdUtil.findTreeItem(g_treeViewer,"MDRFP",childObject.getFieldValue("MDRFP"));
									g_treeViewer.getTree().setSelection(treeItem);
									g_treeViewer.getTree().showSelection();
								}
							});
						}

						if(monitor.isCanceled()) {
							break;
						}
					}

					monitor.subTask("Expand all finished");
				} catch (Exception e) {
					new MdMessage(g_sessionId, Integer.valueOf(30), "Problem expanding all for list ", e,true);
				}

				monitor.done();
				jobExpandAll.done(Status.OK_STATUS);
				MdLog.logInfo("jobExpandAll done.");
				return Status.OK_STATUS;
			}
		};

		jobExpandAll.addJobChangeListener(new JobChangeAdapter() {

			public void done(IJobChangeEvent event) {
				//Execute here after job
				if(!event.getResult().isOK()) {
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							MessageDialog.openInformation(Display.getDefault().getActiveShell(),"Job has been canceled", "The expand all job has been canceled");
						}
					});
				}
			}
		});

		jobExpandAll.setUser(true);
	}
	
	/**
	 * Open a tree view action in a job.
	 *
	 * @param objectClass the object class
	 * @param listId the list view id
	 * @param type the action name
	 */
	public void openTreeViewAction(Class<?> objectClass, String listId, String type) {
	    // The initial tree load runs in a user job, and the selection is read inside the job when
	    // it runs. The view opens on the UI thread under the loaded object's secondary id, and
	    // only when the load returned an object.
	    String listViewName = MdUtil.getViewName(listId);
	    Job listJob = new Job("Opening "+listViewName+ " - load in progress"){
	    	IModel respListFilterObject = null;
	    	@Override
	    	protected IStatus run(IProgressMonitor monitor) {
	    		monitor.beginTask("Load data from server - load in progress - please wait", IProgressMonitor.UNKNOWN);

	    		IModel actualSelectedModel = getSelectedObjectInView();

	    		respListFilterObject = ListDataControllerNew.getInitialTreeLoad(actualSelectedModel, objectClass, false,monitor, g_currentViewId, false);

	    		if(respListFilterObject != null) {

	    			monitor.subTask("Opening "+ listViewName + " - opening in progress - please wait");
	    			monitor.worked(1);


	    			Display.getDefault().syncExec(new Runnable() {

	    				@Override
	    				public void run() {
	    					try {
	    						ViewController.openView(listId, respListFilterObject.getSecondaryId(),respListFilterObject);
	    					} catch (PartInitException e) {
	    						showErrorForAction(g_currentViewId, type, e);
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
	 * fill local tool bar.
	 *
	 * @param manager manager
	 */
	protected void fillLocalToolBar(IToolBarManager manager) {
		// Fixed order: load next frame when rows remain, then the optional filter, sort, column
		// order, favourites and Excel actions, expand all only in the RFP view when MdPlugin
		// enables it, and collapse all and refresh last. populateTreeViewer rebuilds the toolbar
		// in the same order.
		if (g_listToLoad) {
			if (actionLoadNextFrame != null) {
				manager.add(actionLoadNextFrame);
			} else {
				MdLog.logError(LOG,"actionLoadNextFrame should be not null for this list: " + g_currentViewId,null);
			}
		}
		
		if (actionFilterFieldChoose != null) {
			manager.add(actionFilterFieldChoose);
		}
		
		if (actionClearSort != null ) {
			manager.add(actionClearSort);			
		}
		
		 if (actionColumnOrder != null) {
		 	manager.add(actionColumnOrder);	        	
		 }
		 if (actionResetColumnOrder != null) {
		 	manager.add(actionResetColumnOrder);	        	
		 }
        
		if (actionFavourites != null) {
			manager.add(actionFavourites);			
		}
        
	 	if (actionExcelExport != null) {
	    	manager.add(actionExcelExport);
	 	}
	 	
	 	if (MdPlugin.ENABLE_ACTION_EXPAND_ALL && g_currentViewId.equals("com.md.mdcms.views.MdRFPView")){
	 		if (actionExpandAll != null) {
		    	manager.add(actionExpandAll);				
			}
		}
	 	
        if (actionCollapseAll != null) {
        	manager.add(actionCollapseAll);				
		}
        
		manager.add(actionRefresh);
	}
	
	/**
	 * fill context menu.
	 *
	 * @param manager the menu manager
	 * @param selectedObjectsInView the selected objects in view
	 */
	protected void fillContextMenu(IMenuManager manager, List<IModel> selectedObjectsInView) {
		// The first selected object decides which options are disabled, so callers must pass at
		// least one object.
		IModel iModel = selectedObjectsInView.get(0);
		
	    // The compare history submenu is refilled only when the menu contains it. It is hidden for
	    // multiple selection; otherwise it gets one action per file in the compare-last folder for
	    // the session's host.
	    IContributionItem item = manager.find("COMPLAST");
	    
	    if (item != null) {
	    	menuCompareLast.removeAll();
	    	menuCompareLast.setVisible(true);
	    	
	    	if (g_hasMultiSelection) {
	    		menuCompareLast.setVisible(false);
	    	} else {			    	
		    	g_sessionId = iModel.getSessionId();
	    		File[] compareFiles = MdFileUtil.getSortedFiles(MdPlugin.MDCMS_FOLDER_PATH_COMPARE_LAST+File.separator+ConnectionController.getHost(g_sessionId));
		    	
		    	if ((compareFiles != null) && (compareFiles.length > 0)) {

		    		for (File file : compareFiles) {
		    		    // getName on a bare file name returns it unchanged. The shared field holds
		    		    // the name so that the action created next can copy it.
		    		    compareFileNameForAction = FilenameUtils.getName(file.getName());
		    			
		    			Action actionCompareSave = new Action(){

		    				private String fileName;
 {
		    					// The instance initializer copies the current name into the
		    					// action's own field, because the shared field is overwritten on
		    					// the next loop pass and each menu entry must keep its file.
		    					fileName = compareFileNameForAction;
		    				}

		    				@Override
		    				public void run() {
		    					try {
		    						Operation compareOperation = MdFileUtil.readObject(MdPlugin.MDCMS_FOLDER_PATH_COMPARE_LAST+File.separator+ConnectionController.getHost(g_sessionId), fileName);
		    						IModel compModel = new Comparison();
		    						compModel.setSessionId(g_sessionId);
		    						compModel.setResponseOperation(compareOperation);
		    						compModel.setThread(null);

		    						CompareController cc = new CompareController();

		    						cc.compareAction(compModel);
		    					} catch(Exception e) {
		    						showErrorForAction(MdBasicListView.class.getName(), actionViewCmt.getId(), e);
		    					}
		    				}

		    			};
		    			
		    			actionCompareSave.setText(compareFileNameForAction);
		    			actionCompareSave.setToolTipText("Compare: " + compareFileNameForAction);
		    			actionCompareSave.setImageDescriptor(compareDescriptor);
		    			
		    			menuCompareLast.add(actionCompareSave);     	
		            }
		        }    
	    	}
	    }		
	  
	    // MdObject rows have options disabled by ContextMenuHelper, unless the view's model class
	    // is listed in CLASS_WITH_SRCICO_FAVOURITES.
	    if (iModel instanceof MdObject) {
		    if (!CLASS_WITH_SRCICO_FAVOURITES.contains(g_viewObject.getClass().getSimpleName())) {
		    	ContextMenuHelper.disableOptions(manager,iModel,selectedObjectsInView);		    	
		    }
	    } else if (iModel instanceof IHObject) {
	    	// Installation history rows in project, task and subtask views: with MDINTS 05 most
	    	// actions are disabled, and object command and script are disabled when MDOVRE or
	    	// MDSCR is not set. Open and submit needs MDINTS 01. An empty SRCTYP, but not a
	    	// missing one, disables both compare actions.
	    	if (this instanceof MdProjectView || this instanceof MdTaskView || this instanceof MdSubtaskView) {
		    	String mdintsValue = iModel.getFieldValue("MDINTS");
		    	if (mdintsValue != null && mdintsValue.equals("05")) {
		    		disableAction(manager,actionEdit.getId(),actionDeleteObject.getId(), actionCreateObject.getId(), actionRFPRemove.getId(),
		    				actionRequestRelatedObjects.getId(), actionRequestLinkedObjects.getId(), actionBoundILEObjects.getId(),
		    				actionRFPAssign.getId(), actionProjectAssign.getId(), actionProjectRemove.getId(), actionRFPOpen.getId(),
		    				actionRFPList.getId(), actionSaveReleaseLock.getId(), actionReleaseLock.getId(), actionSpoolfile.getId(),
		    				actionShowCompileLog.getId(), actionCommit.getId(), actionVersionConflictStatus.getId(),
		    				actionViewCmt.getId(), actionCompareWithCommitted.getId());
		    		
			    	if (!iModel.isFieldValue("MDOVRE")) {
			    		disableAction(manager,actionObjectCommand.getId());
		    		}
		    		
			    	if (!iModel.isFieldValue("MDSCR")) {
			    		disableAction(manager,actionObjectScript.getId());
		    		}
		    	}
		    	if (!"01".equals(mdintsValue)) {
		    		disableAction(manager, actionRFPOpenSubmit.getId());
		    	}
		    	String srctypValue = iModel.getFieldValue("SRCTYP");
		    	if (srctypValue != null && srctypValue.equals("")) {
		    		disableAction(manager,actionCompareWithCurrent.getId(),actionCompare.getId());
		    	}
	    	}
	    }
		
		// The standard additions group lets other contributions place their items at the end of
		// the menu.
		manager.add(new Separator("additions"));
	}

    /**
     * Disable the actions which are not possible for the given IH object.
     *
     * @param manager the menu manager
     * @param object the object
     */
    protected void disableIHObject(IMenuManager manager, IModel object){
    	// if it is not archived than remove Archived Action
    	if (!object.isFieldValue("SRCARC")) {
    		disableAction(manager,actionGetArchivedSource.getId());
    		disableAction(manager,actionView.getId());
    		disableAction(manager,actionCompare.getId());
    		disableAction(manager,actionCompareWithCurrent.getId());
    	}
    	
    	// Object command, object script and custom transformation each need their own flag field
    	// set; otherwise the action is disabled.
    	if (!object.isFieldValue("MDOVRE")) {
    		disableAction(manager,actionObjectCommand.getId());    
    	}
    	
    	if (!object.isFieldValue("MDSCR")) {
    		disableAction(manager,actionObjectScript.getId());
    	}
    	
    	if (!object.isFieldValue("FLDMLST")) {
    		disableAction(manager,actionCustomDataTransformation.getId());
    	}
    }

	/**
	 * Gets the list function whose options are used.
	 *
	 * @param firstSelectedObject the first selected object
	 * @return the list function
	 */
	protected String getListFunctionForOptionsToUse(IModel firstSelectedObject) {
        // Installation history rows use the fixed function C.OBJH.LST in place of their own list
        // function, so their options come from it.
        String listFunctionForOptionsToUse = firstSelectedObject.getLIST_FUNCTION();
		if (firstSelectedObject instanceof IHObject) {
			listFunctionForOptionsToUse = "C.OBJH.LST";
		}
		
		return listFunctionForOptionsToUse;
	}

	/**
	 * Checks the selected objects against a compare value.
	 * "GREATER" fails if a value equals the compare value,
	 * "EQUALS" fails if a value differs from the compare value.
	 *
	 * @param selectedObjectsInView the selected objects in view
	 * @param fieldName the fieldname to do check on
	 * @param compareSign the compare sign to use
	 * @param compareValue the compare value to compare for
	 * @return true, if successful
	 */
	protected boolean checkSelectedObjects(List<IModel> selectedObjectsInView, String fieldName, String compareSign, String compareValue) {

		// An empty list returns true, and an unknown compare sign never fails. Every selected
		// object must have a value for the field, since equals is called on it.
		for (IModel iModel : selectedObjectsInView) {
			if (compareSign.equals("GREATER") ) {
				if (iModel.getFieldValue(fieldName).equals(compareValue)) {
					return false;
				}
			} 
			else if (compareSign.equals("EQUALS")) {
				if (!iModel.getFieldValue(fieldName).equals(compareValue)) {
					return false;
				}
			}
		}
		
		return true;
	}

	/* (non-Javadoc)
	 * @see com.md.mdcms.views.MdView#refreshSpecial(org.eclipse.swt.widgets.TreeItem, com.md.mdcms.model.IModel)
	 */
	@Override
	public void refreshSpecial(TreeItem selectedTreeItem, IModel objectToRefresh) {
		// List-level objects, as doNativeRefresh decides, reload the whole list. Others reload
		// only their own row through doPostEditorRefresh. Exceptions are logged.
		try {	            
			if (doNativeRefresh(objectToRefresh)) {//Object on List-Level
				refresh();
			} else {
				doPostEditorRefresh(selectedTreeItem, objectToRefresh);
			}
		} catch (Exception e) {
			MdLog.logError(LOG,e);
		}
	}

	/* (non-Javadoc)
	 * @see com.md.mdcms.views.MdView#refreshSpecial(org.eclipse.swt.widgets.TreeItem[], java.util.List)
	 */
	@Override
	public void refreshSpecial(TreeItem[] selectedTreeItems, List<IModel> objectsToRefresh) {
		boolean doTreeViewerRefresh = false;
		int counter  = 0;
		IModel objectToRefresh;
		
		// The first object decides between a full reload and per-row refreshes. The tree is
		// refreshed and the first item reselected when any row refresh returns true.
		if (!doNativeRefresh(objectsToRefresh.get(0))) {
			for (Iterator<IModel> iterator = objectsToRefresh.iterator(); iterator.hasNext();) {
				objectToRefresh = iterator.next();
				
				try {	            
					if (doPostEditorRefresh(selectedTreeItems[counter], objectToRefresh)) {
						doTreeViewerRefresh = true;
					}
				} catch (Exception e) {
					MdLog.logError(LOG,e);
				}			
			}
			
			if (doTreeViewerRefresh) {				
	    		g_treeViewer.refresh();
	    		g_treeViewer.getTree().setSelection(selectedTreeItems[0]);
	    		g_treeViewer.getTree().showSelection();

			    MdUtil.resizeTreeColumns(g_treeViewer);	
	    	}
		} else {
			refresh();
		}
	}
	
	/**
	 * Do native refresh.
	 *
	 * @param objectToRefresh the object to refresh
	 * @return true, if successful
	 */
	private boolean doNativeRefresh(IModel objectToRefresh) {
		// Returns true, meaning reload the whole list, for a null object, and for an MdObject,
		// Project, Task or Subtask whose list function keys lack its own key: MDREQN, MDPROJ,
		// MDTASK or MDSTSK respectively. For example, an MdObject whose list function keys include
		// MDREQN returns false and gets a row refresh. Any other class returns false.
		boolean doNativeRefresh = false;
		
		if (objectToRefresh != null) {
			if ((objectToRefresh instanceof MdObject) || 
				(objectToRefresh instanceof Project) || 
				(objectToRefresh instanceof Task) ||
				(objectToRefresh instanceof Subtask)) {//Object on List-Level
				List<String> keyProperty = MdStore.getFunctionDetail(objectToRefresh.getLIST_FUNCTION(),objectToRefresh.getSessionId()).getModel_keys();
				
				if (objectToRefresh instanceof MdObject) {
					if (!keyProperty.contains("MDREQN")) {
						doNativeRefresh = true;
					}
				} else if (objectToRefresh instanceof Project) {
					if (!keyProperty.contains("MDPROJ")) {
						doNativeRefresh = true;
					}
				} else if (objectToRefresh instanceof Task) {
					if (!keyProperty.contains("MDTASK")) {
						doNativeRefresh = true;
					}
				} else if (objectToRefresh instanceof Subtask) {
					if (!keyProperty.contains("MDSTSK")) {
						doNativeRefresh = true;
					}
				}
			}
		} else {
			doNativeRefresh = true;
		}
		
		return doNativeRefresh;
	}

	/**
	 * Do post editor refresh if object could be found for refresh.
	 *
	 * @param selectedTreeItem selectedTreeItem
	 * @param objectToRefresh objectToRefresh
	 * @return true, if successful
	 */
	public boolean doPostEditorRefresh(TreeItem selectedTreeItem, IModel objectToRefresh) {
		ITreeObject listObject;
		
		try {	            
			// The object is reloaded on its own, and its first child is copied into the view's
			// list entry. The method returns true also when the item is null or disposed and
			// nothing was done, and false only after an exception.
			if ((selectedTreeItem != null) && (!selectedTreeItem.isDisposed()) && (objectToRefresh != null)) {
				listObject = null;
				
				listObject = ListDataControllerNew.getInitialTreeLoad(objectToRefresh, objectToRefresh.getClass(), false, new NullProgressMonitor(),g_currentViewId,true);
				
		        MdUtil.refreshListObject(g_currentViewId,objectToRefresh,listObject.getChildren()[0]);
		        
		        MdLog.logDebug(LOG,"refresh(IModel objectToRefresh) - done");
	        } 
			
			return true;
		} catch (Exception e) {
			MdLog.logDebug(LOG,"Problem in doPostEditorRefresh");
			
			return false;
		}
	}

	/**
	 * Process refresh.
	 *
	 * @param treeObjectNew the new tree object
	 * @return 1 if the object has a request number, otherwise 0
	 */
	protected int processRefresh(ITreeObject treeObjectNew) {
		// A null object, or one without an MDREQN value, gives 0.
		if ((treeObjectNew != null) && (MdUtil.isNotNullOrEmpty(treeObjectNew.getFieldValue("MDREQN")))) {
			return 1;
		} 
		
		return 0;
	}
	
	/**
	 * Refresh this list view.
	 */
	@Override
	public void refresh() {
		// Keeps the current column headers.
		refresh(false);
	}

	/**
	 * Refresh this list view.
	 *
	 * @param refreshColumnHeaders the refresh column headers
	 */
	@Override
	public void refresh(boolean refreshColumnHeaders) {
		refresh(refreshColumnHeaders,null);
	}

	/**
	 * Refresh this list view.
	 *
	 * @param refreshColumnHeaders the refresh column headers
	 * @param requestcode the requestcode
	 */
	public void refresh(boolean refreshColumnHeaders, String requestcode) {
		refresh(refreshColumnHeaders,requestcode,null);
	}

	/**
	 * Refresh this list view.
	 *
	 * @param refreshColumnHeaders the refresh column headers
	 * @param requestcode the requestcode
	 * @param execButton the exec button
	 */
	public void refresh(boolean refreshColumnHeaders, String requestcode, Button execButton) {
		// Defaults: no selected path, no screen container, and the table label kept as it is.
		refresh(refreshColumnHeaders,requestcode,execButton,null,false, false);
	}

	/**
	 * Refresh this list view.
	 *
	 * @param refreshColumnHeaders the refresh column headers
	 * @param requestcode the requestcode
	 * @param execButton the exec button
	 * @param selectedPath the selected path
	 * @param withScreenContainer with screen container
	 * @param refreshTableLabelWithRefreshTitle refresh the table label with the refresh title
	 */
	public void refresh(boolean refreshColumnHeaders, String requestcode, Button execButton, String selectedPath,boolean withScreenContainer, boolean refreshTableLabelWithRefreshTitle) {
		// Reloads in a user job. Trees reload the list object, rebuild columns if asked,
		// repopulate and reselect rows by their MDREQN values. Tables reload, then update filter
		// widgets, single fields, the viewer and, with an exec button, its text. Errors are only
		// logged.
		Job listJob = new Job("Refreshing view - load in progress - please wait") {
			@Override
			protected IStatus run(final IProgressMonitor monitor) {
				monitor.beginTask("Load data from server - load in progress - please wait", IProgressMonitor.UNKNOWN);
				monitor.subTask("Refreshing view - refresh in progress - please wait");
				monitor.worked(1);
				try {
					if (g_treeViewer != null) {

						g_viewObject = getListObject2(monitor, null, selectedPath, withScreenContainer);

						// Project, task and subtask views copy the new FCVAL field into the custom
						// filter control on the UI thread.
						if (g_currentViewId != null && (g_currentViewId.equals("com.md.mdcms.views.MdProjectView")
								|| g_currentViewId.equals("com.md.mdcms.views.MdTaskView")
								|| g_currentViewId.equals("com.md.mdcms.views.MdSubtaskView"))) {

							MdLog.logDebug(LOG,"update FCVAL field for type");

							Display.getDefault().syncExec(new Runnable() {
								@Override
								public void run() {

									Control customFieldControl = FilterHandler.getCustomUiFilterFieldObject(g_uiFilterObjects);

									if (customFieldControl != null) {
										FilterHandler.updateFcvalField(customFieldControl,g_viewObject.getFieldsField("FCVAL"));
									}
								}
							});
						}

						if(refreshColumnHeaders) {
							doRefreshTreeColumnHeaders();
						}

						// The MDREQN values of the selection are read before the tree is rebuilt,
						// because they are used to find and select the same rows afterwards.
						List<String> selectedMdreqnValuesList = MdUtil.getValuesOfLastSelected("MDREQN", getSelectedMdObjectsAsModels());

						refreshTreeView();

						/*
						 * The print buttons are only enabled if the list has entries
						 */

						if (g_currentViewId.equals("com.md.mdcms.views.MdRFPDeploymentLogView")) {

							enablePrintBtns();
						}

						/*
						 * if the trigger object is no repository - use the repository of the session
						 * and set breadcrumb for this repository
						 */
						if (g_currentViewId.equals("com.md.mdcms.views.MdXrefObjectView")) {

							if (!(g_triggerObject instanceof Repository)) {
								g_triggerObject = ConnectionController.getRepository(g_sessionId);

								setTableLabel();
							}
						}

						Display.getDefault().syncExec(new Runnable() {
							@Override
							public void run() {
									g_treeViewer.refresh();

									// Set the view part title
									updateViewPartName();
								}
						});

						if (selectedMdreqnValuesList != null && !selectedMdreqnValuesList.isEmpty()) {

							Display.getDefault().syncExec(new Runnable() {
								@Override
								public void run() {

									TreeItem[] treeItems = MdUtil.findTreeItems(g_treeViewer.getTree().getItems(), "MDREQN", selectedMdreqnValuesList);

									if (treeItems != null) {
										g_treeViewer.getTree().setSelection(treeItems);
										g_treeViewer.getTree().setTopItem(treeItems[0]);
									}
								}
							});
						}
					} else if (g_tableViewer != null) {

						// Tables pass the request code and the screen-container flag, but not the
						// selected path.
						g_viewObject = getListObject2(monitor, requestcode, null, withScreenContainer);

						// The status export view copies parent fields into the newly loaded list
						// objects.
						if (g_currentViewId.equals("com.md.mdcms.views.MdStatusExportView")) {
							populateListObjectsWithParentFields();
						}

						MdLog.logDebug(LOG,"viewObject created by getListObject2: "+g_viewObject.getClass().getName());

						Display.getDefault().syncExec(new Runnable() {
							@Override
							public void run() {

								if(refreshColumnHeaders) {
									doRefreshTableColumnHeaders();
								}

								refreshTableView();

								if (execButton != null) {
									// Only ENABLE or DISABLE request codes that are not in
									// buttonNotToShow change the exec button's text, tooltip and
									// REQUESTCODE data. When both are present, the last one in
									// sorted order wins.
									for (Item item : g_viewObject.getRequestCodesSorted()) {
										if (!buttonNotToShow.contains(item.getId())) {
											// here we can handle enable/disable
											if (item.getId().equals("ENABLE") || item.getId().equals("DISABLE")) {
												execButton.setText(item.getValue());
												execButton.setToolTipText(item.getValue());
												execButton.setData("REQUESTCODE", item.getId());
											}
										}
									}

									handleErrorText(true);
								}

								if (refreshTableLabelWithRefreshTitle) {
									/**
									 * Important: this code needs to be here before updateViewPartName()
									 */
									g_tableLabel.setText(g_viewObject.createTitel());
								}

								// Set the view part title
								updateViewPartName();
							}
						});
					}

				} catch(Exception e) {
					MdLog.logError(e);
				}
				monitor.done();
				return Status.OK_STATUS;
			}
		};
	    
	    listJob.setUser(true);
	    listJob.schedule();
	}	
	
	/**
	 * Refresh tree column headers.
	 */
	protected void doRefreshTreeColumnHeaders() { 
		// Rebuilds the columns on the UI thread, using the tooltip variant or the plain one as
		// g_tooltip selects.
		MdLog.logDebug(LOG,"doRefreshTreeColumnHeaders entered");
		Display.getDefault().syncExec(new Runnable() {
			@Override
			public void run() {
				if (g_tooltip) {
					createTreeTableColumnsTooltip();
				} else {
					createTreeTableColumns();
				}
			}
		});
		MdLog.logDebug(LOG,"doRefreshTreeColumnHeaders exit");
	}

	/**
	 * Update part name.
	 */
	protected void updateViewPartName() {
		// With a saved filter chosen (index above 0), the part name becomes its base plus a dash
		// and the filter name, and the table label shows the same text. The base is the text
		// before the first dash, so Objects-Old with filter New becomes Objects-New. A dash at
		// position 0 is not cut. Without a chosen filter, only the base is set.
		if ((g_filterCombo != null) && (!g_filterCombo.isDisposed()) && (g_filterCombo.getSelectionIndex() > 0)) {
			String partName = getPartName();
			if ((partName != null) && (partName.indexOf("-") > 0)) {
				partName = partName.substring(0,partName.indexOf("-"));
			}
			
			setPartName(partName + "-" + g_filterCombo.getText());
			if (g_tableLabel != null) {
				g_tableLabel.setText(partName + "-" + g_filterCombo.getText());					
			} 
		} else {
			String partName = getPartName();
			if ((partName != null) && (partName.indexOf("-") > 0)) {
				partName = partName.substring(0,partName.indexOf("-"));
			}

			setPartName(partName);	
		}
	}

	
	/**
	 * Refresh table column headers.
	 */
	protected void doRefreshTableColumnHeaders() { 
		// Same choice as for trees. refresh calls it on the UI thread.
		if (g_tooltip) {
			createTableColumnsTooltip();
		} else {
			createTableColumns();
		}
	}

	/**
	 * Gets the list object.
	 *
	 * @param monitor the monitor
	 * @return the list object2
	 * @throws UserException the user exception
	 */
	protected IModel getListObject2(IProgressMonitor monitor) throws UserException {
		return getListObject2(monitor,null,null,false);
	}
	
	/**
	 * Gets the list object.
	 *
	 * @param monitor the monitor
	 * @param requestcode the requestcode
	 * @param selectedPath the selected path
	 * @param withScreenContainer with screen container
	 * @return the list object2
	 * @throws UserException the user exception
	 */
	protected IModel getListObject2(IProgressMonitor monitor, String requestcode, String selectedPath,boolean withScreenContainer) throws UserException {
		 
		// Picks the load. A request code wins, then a pending filter refresh sends REFRESH, and
		// otherwise the plain initial load runs. Trees also pass the selected path on a filter
		// refresh; tables pass the screen-container flag only with a request code. Without a
		// viewer, a UserException is thrown.
		if (g_treeViewer != null) {
			if (requestcode != null) {
				return ListDataController.getInitialTreeLoad(g_triggerObject, g_viewObject, requestcode, monitor,g_currentViewId);
			} else if (g_withFilterRefresh) {
				return ListDataController.getInitialTreeLoad(g_triggerObject, g_viewObject, "REFRESH", monitor,g_currentViewId,selectedPath);				
			} else {
				return ListDataController.getInitialTreeLoad(g_triggerObject, null,g_viewObject.getClass(),null, null, null, false, monitor,g_currentViewId,null,false);
			}
		} else if (g_tableViewer != null) {
			if (requestcode != null) {
				return ListDataController.getInitialTableLoad(g_triggerObject, g_viewObject,requestcode, monitor,g_currentViewId,withScreenContainer);
			} else if (g_withFilterRefresh) {
				return ListDataController.getInitialTableLoad(g_triggerObject, g_viewObject, "REFRESH", monitor,g_currentViewId);				
			} else {
				return ListDataController.getInitialTableLoad(g_triggerObject, g_viewObject.getClass(), monitor, null, g_viewObject.getAction(), g_currentViewId, g_viewObject);
			}				
		}
		
		throw new UserException("Unknown view");
	}
	
	
	/**
	 * refresh tree view.
	 */
	protected void refreshTreeView() {
		Display.getDefault().syncExec(new Runnable() {
			@Override
			public void run() {
				populateTreeViewer();
				MdUtil.resizeTreeColumns(g_treeViewer);
			}
		});
	}

	
	/**
	 * populate tree viewer
	 */
	protected void populateTreeViewer() {
	    // Runs on the UI thread. In a progress search the load action gives way to the stop
	    // action, the progress label is updated and startProgressLoadJob starts polling. Otherwise
	    // the toolbar is rebuilt in fillLocalToolBar's order and any server messages are shown.
	    // Non-IFS views get a new invisible root before the tree is reloaded.
	    IToolBarManager manager;
		IActionBars bars = getViewSite().getActionBars();
		manager = bars.getToolBarManager();
		
		// g_listToLoad is recomputed from the newly loaded list object.
		g_listToLoad = false;
		if (g_viewObject.hasMoreObjectsToLoad()) {
			g_listToLoad = true;
		} 
		
		if (g_viewObject.inProgress()) {
			manager.remove(actionLoadNextFrame.getId());
			manager.add(actionStopSearch);
			bars.updateActionBars();
			
			//get actual Percent done
			g_tableLabel2.setText(g_viewObject.getFieldValue("PROGRESS"));
			
			g_hasMoreWorkToDo = true;
			startProgressLoadJob();
			
			if (this.g_viewObject instanceof IFSFileObject) {
				loadTreeAndExpand4();
			} else {
				g_treeViewer.setInput(getInitialInput());
				loadTreeAndExpand2();
			}
		} else {
			manager.removeAll();
			bars.updateActionBars();
				
			if (g_listToLoad) {
				if (actionLoadNextFrame != null) {
					manager.add(actionLoadNextFrame);
					actionLoadNextFrame.setEnabled(true);
				} else {
					MdLog.logError(LOG,"actionLoadNextFrame should be not null for this list: " + g_currentViewId,null);
				}
			}
			if (actionFilterFieldChoose != null) {
				manager.add(actionFilterFieldChoose);
			}
			if (actionClearSort != null ) {
				manager.add(actionClearSort);			
			}
			
			if (actionColumnOrder != null) {
			 	manager.add(actionColumnOrder);	        	
			}
			if (actionResetColumnOrder != null) {
			 	manager.add(actionResetColumnOrder);	        	
			}
			
			if (actionFavourites != null) {
				manager.add(actionFavourites);			
			}
			if (actionExcelExport != null) {
		    	manager.add(actionExcelExport);
			}
			if (MdPlugin.ENABLE_ACTION_EXPAND_ALL && g_currentViewId.equals("com.md.mdcms.views.MdRFPView")) {
				if (actionExpandAll != null) {
			    	manager.add(actionExpandAll);				
				}
			}
        	
	        if (actionCollapseAll != null) {
	        	manager.add(actionCollapseAll);				
			}
	        
			if (actionRefresh != null) {
				manager.add(actionRefresh);
			}
			bars.updateActionBars();
            
			if (this.g_viewObject instanceof IFSFileObject) {
				loadTreeAndExpand2();
			} else {
				g_treeViewer.setInput(getInitialInput());
				loadTreeAndExpand2();
			}
            
			g_viewObject.getResponseOperation().showMessages(g_parent);
		}
	}
	
	/**
	 * Creates a new empty root on each call and keeps it in g_invisibleRoot, so fields stored on
	 * the old root are gone after a refresh.
	 */
	private ITreeObject getInitialInput() {
		g_invisibleRoot = new TreeObject();
        
		return g_invisibleRoot;
	}

	/**
	 * refresh table view.
	 */
	protected void refreshTableView() {
		Display.getDefault().syncExec(new Runnable() {
			@Override
			public void run() {

					// Listeners are suspended while model values are written into the filter
					// widgets, so these writes do not reset the saved-filter combo.
					g_filterFieldListenerSuspended = true;

					updateMoveObjectValueToUI();

					g_filterFieldListenerSuspended = false;

					// update the remaining fields if defined for the respective view
					updateSingleFields();

					populateTableViewer();
			}
		});
	}

	/**
	 * enable print btns.
	 */
	protected void enablePrintBtns() {
		Display.getDefault().asyncExec(new Runnable() {			
			@Override
			public void run() {
				// Both print buttons follow whether the list has rows. Only g_printbtn is checked
				// for null.
				if (g_printbtn != null) {
					if (((ITreeObject)g_viewObject).hasChildren()) {
						g_printbtn.setEnabled(true);
						g_printjlogbtn.setEnabled(true);
					} else {
						g_printbtn.setEnabled(false);
						g_printjlogbtn.setEnabled(false);
					}
				}
			}
		});
	}

	/**
	 * Only MdRFPReceiveView rebuilds its single fields on refresh, in two columns, then lays out
	 * the composite and the parent.
	 */
	protected void updateSingleFields() {
		if (this instanceof MdRFPReceiveView) {
			initSingleFields(2,false);
			
			this.g_singleFieldsComposite.layout(true);
			this.g_parent.layout(true);
		}
	}
	
	/**
	 * Copies the view object's values and flags into the filter widgets. Texts get value,
	 * editability and visibility; labels and tool bars get visibility; combos and buttons are left
	 * unchanged. The error text is cleared first and set again from any field with an error, so
	 * the last such field wins.
	 */
	protected void updateMoveObjectValueToUI() { 
		Label label = null;
		Text text = null;
		ToolBar toolBar;
		ToolItem toolItem;
		Field field = null;
		String fieldId;
		String fieldType;
		String fieldValue;
		Object toolItemCaObj;
		boolean editable = false;
		boolean visible = false;
		ControlDecoration controlDecoration;
		
		if  (g_uiFilterObjects != null) {
			if (g_errorText != null) { 
				if (!g_errorText.isDisposed()) {
					g_errorText.setVisible(false);
					g_errorText.setText("");
					g_errorText.setBackground(null);
				}
			}
	
			for (Object obj : g_uiFilterObjects) {
				if (obj instanceof Text) {
					text = (Text)obj;
					fieldId = text.getData("fieldId").toString();
					fieldValue = g_viewObject.getFieldValue(fieldId);
					
					// A value of 0 shows as an empty field.
					if ("0".equals(fieldValue)) {
						fieldValue = "";
					}
					
					field = g_viewObject.getFieldsField(fieldId);
					fieldType = field.getType();
					editable = field.canEdit();
					visible = field.canVisible();
					
					// Non-empty dates are shown in the session's external date format.
					if ("D".equals(fieldType) && !"".equals(fieldValue)) {
						fieldValue = DateTimeUtil.convertDateToExtern(fieldValue,g_viewObject.getSessionId());
					} 
					
					toolItemCaObj = text.getData("toolItemCa");
					if (toolItemCaObj != null) {
						toolItem = (ToolItem)toolItemCaObj;
						toolItem.getParent().setVisible(visible);
					}
					
					text.setText(fieldValue);
					text.setEditable(editable);
					text.setVisible(visible);				

					controlDecoration = (ControlDecoration)text.getData("decoration");
					
					if (controlDecoration != null) {
						if (field.isHasError()) {
							controlDecoration.show();
							g_errorText.setText(field.getExceptionText());
							g_errorText.setBackground(g_viewObject.getErrorColor());
							g_errorText.setVisible(true);
						} else {
							controlDecoration.hide();
						}
					}
				} else if ((obj instanceof Combo) || (obj instanceof Button)) {							

				} else if (obj instanceof Label) {
					label = (Label)obj;
					fieldId = label.getData("fieldId").toString();					
					field = g_viewObject.getFieldsField(fieldId);
					editable = field.canEdit();
					visible = field.canVisible();
					label.setVisible(visible);
				} else if (obj instanceof ToolBar) {
					toolBar = (ToolBar)obj;
					fieldId = (String)toolBar.getData("fieldId");
					field = g_viewObject.getFieldsField(fieldId);
					visible = field.canVisible();
					
					toolBar.setVisible(visible);
				}
			}
		}
	}
	
	
	/**
	 * populate table viewer
	 */
	protected void populateTableViewer() {
	    // Same split as populateTreeViewer, for tables. A progress search shows only the stop
	    // action and starts polling. Otherwise the toolbar is rebuilt without expand and collapse,
	    // and the rows are reloaded.
	    IToolBarManager manager;
		
		g_listToLoad = false;
		
		IActionBars bars = getViewSite().getActionBars();
		manager = bars.getToolBarManager();
		
		if (g_viewObject.hasMoreObjectsToLoad()) {
			g_listToLoad = true;
		} 
		
		if (g_viewObject.inProgress()) {
			manager.removeAll();
			manager.add(actionStopSearch);
			bars.updateActionBars();
			
			//get actual Percent done
			g_tableLabel2.setText(g_viewObject.getFieldValue("PROGRESS"));
			
			g_hasMoreWorkToDo= true;
			startProgressLoadJob();
		} else {
			manager.removeAll();
			bars.updateActionBars();
				
			if (g_listToLoad) {
				if (actionLoadNextFrame != null) {
					manager.add(actionLoadNextFrame);
					actionLoadNextFrame.setEnabled(true);
				} else {
					MdLog.logError(LOG,"actionLoadNextFrame should be not null for this list: " + g_currentViewId,null);
				}
			}

			if (actionFilterFieldChoose != null) {
				manager.add(actionFilterFieldChoose);
			}
			
			if (actionClearSort != null ) {
				manager.add(actionClearSort);			
			}
			
			if (actionColumnOrder != null) {
			 	manager.add(actionColumnOrder);	        	
			}
			if (actionResetColumnOrder != null) {
			 	manager.add(actionResetColumnOrder);	        	
			}
			
			if (actionFavourites != null) {
				manager.add(actionFavourites);			
			}
			if (actionExcelExport != null) {
		    	manager.add(actionExcelExport);
		 	}
			
			if (actionRefresh != null) {
				manager.add(actionRefresh);
			}
			bars.updateActionBars();
				
            loadTableAndSort();
		}
	}

	/**
	 * Each tree object is taken out of its parent and the viewer, and a group header left without
	 * children is removed from the viewer too. Other objects are only removed from the viewer.
	 */
	private void removeObjectsFromView(List<IModel> totalSelectedObjects) {
		ITreeObject parent ;
		Object headerToRemove;
		
		for (IModel iModel : totalSelectedObjects) {
			if (iModel instanceof ITreeObject) {
				parent = ((ITreeObject)iModel).getParent();
				parent.remove((ITreeObject)iModel);
				headerToRemove = parent.removeHeaderIfLastChild();
				if (headerToRemove != null) {
					g_treeViewer.remove(headerToRemove);
				}
			}
			
			g_treeViewer.remove(iModel);			
		}
	}

	/**
	 * Start progress load job.
	 */
	protected void startProgressLoadJob() {
		// Polls while g_hasMoreWorkToDo is true. Each round records the current position, loads
		// one frame, reloads the viewer and selects near the old position. The job starts after
		// 100 ms. When it ends, the toolbar is rebuilt without the load action, the progress label
		// is hidden, and a dialog reports finish or cancel.
		Job progressLoadJob = new Job("Load in progress...") {
			int til;
			int itemCount;
			int counter = 1;

			@SuppressWarnings("unused")
			protected IStatus run(IProgressMonitor monitor) {
				monitor.beginTask("Load data from server - load in progress - please wait",
						IProgressMonitor.UNKNOWN);
				Display.getDefault().syncExec(new Runnable() {
					public void run() {
						g_tableLabel2.setVisible(true);
					}
				});
				monitor.worked(1);
				try {
					while (g_hasMoreWorkToDo) {
						if (monitor.isCanceled()) {
							g_hasMoreWorkToDo = false;
							return Status.CANCEL_STATUS;
						}
						counter++;
						Display.getDefault().syncExec(new Runnable() {
							public void run() {
								if (g_tableViewer != null)
									til = g_tableViewer.getTable().getItemCount();
								else
									g_til_object = getLastItem();
							}
						});
						if (g_tableViewer != null)
							loadNextFrameForTable(monitor);
						else
							loadNextFrameForTree(monitor);
						monitor.worked(1);
						Display.getDefault().syncExec(new Runnable() {
							public void run() {
								if (g_tableViewer != null) {
									loadTableAndSort();
									itemCount = g_tableViewer.getTable().getItemCount();
									// If the table did not grow past the recorded row, the last
									// row is selected instead. For a recorded row of 50 and 50
									// rows, row 49 is selected.
									if (til > 0 && itemCount > 0 && itemCount <= til) {
										til = itemCount - 1;
									}
									if (til > 0) {
										g_tableViewer.getTable()
												.setSelection(g_tableViewer.getTable().getItem(til));
										g_tableViewer.getTable().showSelection();
									}
								} else {
									loadTreeAndExpand3();
									try {
										if (g_til_object != null) {
											if (g_til_object.getData() != null) {
												g_treeViewer.getTree().setSelection(g_til_object);
												g_treeViewer.getTree().showSelection();
											}
										}
									} catch (Exception e) {
										MdLog.logError(LOG, e);
										g_til_object = getLastItem();
										if (g_til_object != null) {
											g_treeViewer.getTree().setSelection(g_til_object);
											g_treeViewer.getTree().showSelection();
										}
									}
									MdUtil.resizeTreeColumns(g_treeViewer);
									// For trees, the count reported is the number of rows received
									// so far.
									itemCount = g_totalRowCount;
								}
							}
						});
						monitor.subTask(itemCount + " objects found so far");
						if (monitor.isCanceled()) {
							g_hasMoreWorkToDo = false;
							monitor.done();
							return Status.CANCEL_STATUS;
						}
					}
				} catch (Exception e) {
					MdLog.logError(LOG, e);
				}
				monitor.done();
				return Status.OK_STATUS;
			}
		};

		progressLoadJob.addJobChangeListener(new JobChangeAdapter() {
			public void done(IJobChangeEvent event) {
				final IActionBars bars = getViewSite().getActionBars();
				final IToolBarManager manager = bars.getToolBarManager();
				if (event.getResult().isOK()) {
					Display.getDefault().syncExec(new Runnable() {
						public void run() {
							manager.removeAll();
							g_viewObject.setProgress(false);
							// fillLocalToolBar may add the load action; it is removed again right
							// after, since the search has ended.
							fillLocalToolBar(manager);
							manager.remove(actionLoadNextFrame.getId());
							bars.updateActionBars();
							g_tableLabel2.setText("");
							g_tableLabel2.setVisible(false);
							if (g_tableViewer != null) {
								MdUtil.resizeTableColumns(g_tableViewer);
							} else {
								MdUtil.resizeTreeColumns(g_treeViewer);
							}
							MessageDialog.openInformation(Display.getDefault().getActiveShell(), "Job finished",
									"The search job is finished");
						}
					});
				} else {
					Display.getDefault().syncExec(new Runnable() {
						public void run() {
							manager.removeAll();
							g_viewObject.setProgress(false);
							fillLocalToolBar(manager);
							manager.remove(actionLoadNextFrame.getId());
							bars.updateActionBars();
							if (g_tableViewer != null) {
								MdUtil.resizeTableColumns(g_tableViewer);
							} else {
								MdUtil.resizeTreeColumns(g_treeViewer);
							}
							MessageDialog.openInformation(Display.getDefault().getActiveShell(),
									"Job has been canceled", "The search job has been canceled");
						}
					});
				}
			}
		});
	    progressLoadJob.setUser(true);
	    progressLoadJob.schedule(100L);
	}
	
 	/** 
 	 * Gets the firstItem
 	 * @return firstItem
 	 */
 	protected TreeItem getFirstItem() {
 		TreeItem[] treeItems;
 		
 		if (g_treeViewer != null) {
 			treeItems = g_treeViewer.getTree().getItems();
 			
 			if ((treeItems != null) && (treeItems.length > 0)) {
 				return treeItems[0];
 			}
 		}
 		
 		return null;
 	}

 	/** 
 	 * Gets the lastItem
 	 * @return lastItem
 	 */
 	private TreeItem getLastItem() { 
 		// Returns the deepest last descendant of the last top-level item, found by following last
 		// children down. When the only item at some level is a pending placeholder, null is
 		// returned. For a last root with children A and B, where B has none, the result is B.
 		TreeItem[] treeItems = g_treeViewer.getTree().getItems();
 		
 		if ((treeItems != null) && (treeItems.length > 0)) {
 			if ((treeItems.length == 1) && (treeItems[0] != null) && (treeItems[0].getData() instanceof PendingObject)) {
 				return null;
 			} else {
 				return getLastItem(treeItems[treeItems.length - 1]);
 			}
 		} 
 		
 		return null;
 	}

 	/** 
 	 * Gets the lastItem for a tree item
 	 * @param treeItem the treeItem
 	 * @return lastItem
 	 */
 	private TreeItem getLastItem(TreeItem treeItem) {
 		TreeItem[] treeItems = treeItem.getItems();
 		
 		if ((treeItems != null) && (treeItems.length > 0)) {
 			if ((treeItems.length == 1) && (treeItems[0].getData() != null) && (treeItems[0].getData() instanceof PendingObject)) {
 				return null;
 			} else {
 				return getLastItem(treeItems[treeItems.length - 1]);
 			}
 		} else {
 			return treeItem;
 		}
 	}
 	
	/**
	 * add expansion listener.
	 *
	 * @param g_sectionFilter the section filter
	 */
	protected void addExpansionListener(Section g_sectionFilter) {
		// Stores the filter section's new expand state, which the event delivers as a Boolean in
		// e.data.
		g_sectionFilter.addExpansionListener(new IExpansionListener() {
			public void expansionStateChanging(ExpansionEvent e) {
			}

			public void expansionStateChanged(ExpansionEvent e) {
				FilterController.setExpandState(g_viewObject, (Boolean) e.data);
			}
		});
	}

	/**
	 * Sets the top item of the tree to the first row.
	 */
	public void setFocusToFirstRow() {
		// Scrolls so the first top-level item is at the top; tables are left alone.
		if (g_treeViewer != null) {
			TreeItem firstItem = getFirstItem();
			if (firstItem != null) {
				g_treeViewer.getTree().setTopItem(firstItem);
			}
		}
	}

	/**
	 * Sets the focus.
	 */
	@Override
	public void setFocus() {
	}
	
	/**
	 * check if colspan must set to 2 because of date field.
	 *
	 * @param dateFieldPositions the date field positions
	 * @param currentPosition the current position
	 * @return true, if successful
	 */
	protected boolean checkIfColspan2DueToDateField(List<Integer> dateFieldPositions, int currentPosition) {
		// Returns true when currentPosition lies a whole number of groups of four away from any
		// date field position. With a date at 2 and position 10, the checks are 2+4=6 and then
		// 2+8=10, so the result is true. Position 3, or position 2 itself, gives false.
		int factor;
		
		if ((dateFieldPositions != null) && (!dateFieldPositions.isEmpty())) {
			for (Integer dateFieldCount : dateFieldPositions) {
				
				factor = 1; 
				
				if (dateFieldCount < currentPosition) {
					while ((dateFieldCount + (4 * factor)) <= currentPosition) {
						
						if ((dateFieldCount + (4 * factor)) ==  currentPosition) {
							return true;
						}
						
						factor++;
					}
				} else if (dateFieldCount > currentPosition) {
					while ((dateFieldCount - (4 * factor)) >= currentPosition) {
						
						if (currentPosition ==  dateFieldCount - (4 * factor)) {
							return true;
						}
						
						factor++;
					}
				} 
			}
		}
		
		return false;
	}
	
	/**
	 * Sets the filter object value.
	 *
	 * @param fieldName the fieldName
	 * @param value the value
	 */
	protected void setFilterObjectValue(String fieldName, String value) {
		// Every filter text whose fieldId matches gets the value. Each filter text must carry
		// fieldId data for the comparison.
		Text text;
		
		for (Object object : g_uiFilterObjects) {
			if (object instanceof Text) {
				text = (Text)object;
				if (text.getData("fieldId").equals(fieldName)) {
					text.setText(value);
				}
			}
		}
	}
	
	/**
	 * refresh view with new filter setting.
	 */
	protected void refreshViewWithNewFilter() {
		// Clears the stored selection, copies widget values into the model, and marks the next
		// load as a filter refresh, so getListObject2 sends REFRESH with the new values.
		g_selectedObjectsInView = null;
		refreshMoveUIValueToObject();
		
		g_withFilterRefresh = true;
        refresh(true);
	}

	/**
	 * refresh Move UIValue to Object
	 */
	protected void refreshMoveUIValueToObject() {
		// Reverse of updateMoveObjectValueToUI: texts, combos and buttons write into the view
		// object's fields. Dates convert to internal form only when exactly 10 characters long;
		// other lengths are stored as typed. Combos store the code of the selected entry, and
		// buttons store true or false.
		String fieldId;
		String fieldType;
		Text text = null;
		Combo combo = null;
		Button button = null;
		String fieldValue;
		Field field;
	    SelectItemData sid;
		
	    for (Object obj : g_uiFilterObjects) {
			if (obj instanceof Text) {
				text = (Text)obj;
				fieldId = text.getData("fieldId").toString();
				fieldType = text.getData("fieldType").toString();
				fieldValue = text.getText();
				field = g_viewObject.getFields().get(fieldId);

				if ("D".equals(fieldType) && !"".equals(fieldValue) && (fieldValue.length() == 10)) {
					fieldValue = DateTimeUtil.convertDateToIntern(fieldValue,g_viewObject.getSessionId());
				} 

				field.setValue(fieldValue);

				g_viewObject.getFields().put(fieldId, field);
			} else if (obj instanceof Combo) {
				combo = (Combo)obj;
				sid = (SelectItemData)combo.getData("selectItemData");
				
				fieldId = (String)combo.getData("fieldId");
				field = g_viewObject.getFields().get(fieldId);
				
				fieldValue = sid.getCodeForCombo(combo);
								
				field.setValue(fieldValue);

				g_viewObject.getFields().put(fieldId, field);
			} else if (obj instanceof Button) {
				button = (Button)obj;
				fieldId = (String)button.getData("fieldId");
				field = g_viewObject.getFields().get(fieldId);
				field.setValue(String.valueOf(button.getSelection()));

				g_viewObject.getFields().put(fieldId, field);
			}
		}
	}

	/**
	 * Attaches the view's own listeners to its viewer. The list views that need listeners
	 * override this; the base list view attaches none.
	 */
	protected void hookListeners() {
	}

	/**
	 * Handles a left mouse click on a row: by default the selected object is processed the normal
	 * way. Views that need more (keys, focus, another view) override this.
	 */
	protected void processLeftMouseClick(IModel selectedObject) throws InstantiationException, IllegalAccessException {
		processNormalLeftMouseClick(selectedObject);
	}

	/**
	 * Restores the view from the memento saved by saveViewState. The base list view saves nothing,
	 * so there is nothing to restore.
	 */
	protected void restoreViewState(IMemento memento, final String viewId) throws PartInitException {
	}

	/**
	 * Saves what restoreViewState needs to reopen the view after a restart. The base list view
	 * saves nothing.
	 */
	protected void saveViewState(IMemento memento) {
	}

	/**
	 * These static accessors let the helper closure classes reach private members and package fields
	 * of this view.
	 */
	static void doCreateRFPOn(MdBasicListView view) {
		view.doCreateRFP();
	}

	static Action objectAttributesActionOf(MdBasicListView view) {
		return view.actionObjectAttributes;
	}

	static void removeObjectsFromViewOn(MdBasicListView view, List<IModel> list) {
		view.removeObjectsFromView(list);
	}

	static Action commitActionOf(MdBasicListView view) {
		return view.actionCommit;
	}

	static Action showCompileLogActionOf(MdBasicListView view) {
		return view.actionShowCompileLog;
	}

	static Action traceRequestActionOf(MdBasicListView view) {
		return view.actionTraceRequest;
	}

	static void doEditorRefreshOn(MdBasicListView view, List<IModel> list) {
		view.doEditorRefresh(list);
	}

	static Action rfpAssignActionOf(MdBasicListView view) {
		return view.actionRFPAssign;
	}

	static void doRestActionOn(MdBasicListView view, IModel model, String type) {
		view.doRestAction(model, type);
	}

	static Action rfpOpenActionOf(MdBasicListView view) {
		return view.actionRFPOpen;
	}

	static Action rfpOpenSubmitActionOf(MdBasicListView view) {
		return view.actionRFPOpenSubmit;
	}

	static void disableActionLoadNextFrameOn(MdBasicListView view) {
		view.disableActionLoadNextFrame();
	}

	static TreeItem lastItemOf(MdBasicListView view) {
		return view.getLastItem();
	}

	/**
	 * Sets the item that the tree frame load selects when it finishes.
	 */
	static void setLastTreeItemOf(MdBasicListView view, TreeItem g_til_object) {
		view.g_til_object = g_til_object;
	}

	/**
	 * Sets the recorded count used to select the first new row after a load.
	 */
	static void setLastTreeItemIndexOf(MdBasicListView view, int g_til) {
		view.g_til = g_til;
	}

	static void loadNextFrameForTreeOn(MdBasicListView view, IProgressMonitor monitor) throws IllegalAccessException, InstantiationException {
		view.loadNextFrameForTree(monitor);
	}

	static void doUpdateToolbarOn(MdBasicListView view, IProgressMonitor monitor) {
		view.doUpdateToolbar(monitor);
	}

	static void loadNextFrameForTableOn(MdBasicListView view, IProgressMonitor monitor) throws IllegalAccessException, InstantiationException {
		view.loadNextFrameForTable(monitor);
	}

	static void prepareJobExcelRowCreateOn(MdBasicListView view, ITreeObject object) {
		view.prepareJobExcelRowCreate(object);
	}

	/**
	 * Returns the name last written by the compare history loop in fillContextMenu.
	 */
	static String compareFileNameForActionOf(MdBasicListView view) {
		return view.compareFileNameForAction;
	}

	/**
	 * Rows received so far, as set by the frame loads.
	 */
	static int totalRowCountOf(MdBasicListView view) {
		return view.g_totalRowCount;
	}
}
