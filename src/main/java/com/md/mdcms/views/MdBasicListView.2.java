/*
 * Base for list views that show a model taken from MdStore in an SWT table or tree, with an
 * optional filter area above it. createStandardViewHeader must run first, because it sets
 * g_viewObject, g_parent, g_sessionId and g_hasFilterFieldsInView, which every table and tree
 * builder reads. Each builder creates the status label or labels, the viewer, its content provider
 * and columns, and then loads the data. attachListener wires filter widgets so that a user edit
 * resets g_filterCombo to its first entry and Enter starts a filtered refresh.
 * g_filterFieldListenerSuspended lets code change those widgets without triggering that reset.
 */
package com.md.mdcms.views;

import com.md.mdcms.MdLog;
import com.md.mdcms.MdStore;
import com.md.mdcms.MdUtil;
import com.md.mdcms.controller.ConnectionController;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.IFSFileObject;
import com.md.mdcms.model.IModel;
import com.md.mdcms.views.factory.LabelFactory;
import com.md.mdcms.views.helper.ContextMenuHelper;
import com.md.mdcms.views.model.MdTreeViewer;
import com.md.mdcms.views.model.SelectItemData;
import com.md.mdcms.views.provider.MdListViewLabelProvider;
import com.md.mdcms.views.provider.MdTableTooltipLabelProvider;
import com.md.mdcms.views.provider.MdTreeContentProvider;
import com.md.mdcms.views.provider.MdTreeTooltipLabelProvider;
import com.md.mdcms.views.provider.MdViewContentProvider;
import java.util.List;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.forms.widgets.ScrolledForm;

/**
 * Holds the many context-menu actions and shared viewer state that subclasses fill and use; the
 * builders below only lay out and load the viewer.
 */
public abstract class MdBasicListView extends MdView {

	protected static Logger LOG = LogManager.getLogger(MdBasicListView.class);
	
	protected static final String BTN_REFRESH_TEXT = "Refresh";
	protected static final String BTN_CLEAR_AND_REFRESH_TEXT = "Clear and refresh";
	protected static final String BTN_SAVE_FILTER_SEARCH = "Save filter";

	protected List<String> buttonNotToShow;
	
	
	protected Button g_printbtn = null;
	protected Button g_printjlogbtn = null;
		
	
	protected Composite			g_singleFieldsComposite;
	protected ScrolledForm 		g_scrolledForm;
	protected Composite			g_sectionClient;
	
	
	protected Job jobExcelCreate = null;
	protected Job jobExpandAll = null;
	
	protected Action actionRequestObjects;
	protected Action actionRequestSource;
	protected Action actionRequestArchivedSource;
	
	protected Action actionAddObject;
	protected Action actionRenameObject;
	protected Action actionCopyObject;
	protected Action actionDeleteObject;
	protected Action actionRefresh;
	protected Action actionColumnOrder;
	protected Action actionResetColumnOrder;
	protected Action actionClearSort;
	protected Action actionFavourites;
	protected Action actionExcelExport;
	protected Action actionExcelExportRow;
	protected Action actionFilterFieldChoose;
	private Action actionLevels;
	private Action actionObjectAttributes;
	private Action actionAttributeCommand;
	protected Action actionAttributePipeline;
	protected Action actionAttributeScripts;

	
	protected Action actionInstallationHistory;
	private Action actionCommit;
	private Action actionRequestRelatedObjects;
	private Action actionRequestLinkedObjects;
	private Action actionBoundILEObjects;
	protected Action actionView;
	protected Action actionEdit;
	private MenuManager menuOpenWith;
	
	protected Action actionGetArchivedSource;
	protected Action actionViewCmt;
	protected Action actionViewCurrentSource;
	
	
	private Action actionCompareWithCommitted;
	protected Action actionCompare;
	/**
	 * Submenu created with compareDescriptor and the id "COMPLAST", ready for entries to be added
	 * later.
	 */
	protected IMenuManager menuCompareLast = new MenuManager("Compare history", compareDescriptor, "COMPLAST");
	protected Action actionCompare1;
	protected Action actionCompareWithCurrent;
	
	
	protected Action actionRestClient;
	protected Action actionRestService;
	protected Action actionSpoolfile;
	protected Action actionCreateObject;
	private Action actionShowCompileLog;
	private Action actionTraceRequest;
	
	protected Action actionSaveReleaseLock;
	protected Action actionReleaseLock;
	protected Action actionLockObjectReq;
	protected Action actionUnlockObjectReq;
	
	private Action actionRFPAssign;
	protected Action actionRFPRemove;
	protected Action actionRFPList;
	private Action actionRFPSendList;
	private Action actionRFPOpen;
	private Action actionRFPOpenSubmit;
	
	//choices
	protected Action actionObjectCommand;
	protected Action actionObjectScript;
	protected Action actionRapidStatus;

	//contributions
	protected Action actionProjectAssign;
	protected Action actionProjectRemove;
	protected Action actionLoadNextFrame;

	//custom
	protected Action actionStopSearch;
	protected Action actionVersionConflictStatus;
	
	protected Action actionDataTransformationList;
	
	
	protected Action actionLinkslist;
	
	protected Action actionXREF;
	private String compareFileNameForAction;

	
	protected Action actionScriptContents;
	
	protected Action actionCustomDataTransformation;
	
	protected Action actionCodeReviewResults;

	
	protected Action actionOverride;
	protected Action actionCollapseAll;
	protected Action actionExpandAll;
	

	//set size of fetch
		protected int g_subsequentFramesize = 20;


		protected boolean g_listToLoad;//for initial just b4 loading a list when a single object fetch
		protected boolean g_withFilterRefresh;// reload view based on search
		
 		//from here on mostly variables for updating the bottom section of same view as databases
 		private int g_totalRowCount = 0;
 		private int g_currentRowCount = 0;
 		private int g_til;
 		private TreeItem g_til_object;
 		private TreeItem[] g_treeItems;
 		
 		//variables used to create a datepicker
 		protected boolean g_hasDatePicker = false;
 		protected int g_maxDatePickerPerLine = 0;
 		
		protected IModel g_filterModelForProposal;
		
		//variables which together hold filter information for the UI and the visibility of the filter composites
		
 		protected boolean g_filterFieldListenerSuspended;//used to distinguish user changes and programmed changes in filter

		/**
		 * Every filter widget wired by attachListener selects index 0 of this combo when the user
		 * edits it, unless it is null, disposed or listeners are suspended.
		 */
		protected Combo g_filterCombo = null;  //to be checked if we can mv this here
		
	
		protected Composite             g_filterButtonComposite;	//to be checked if we can mv this here

		protected ToolItem g_toolItemDelete;
		
		
		/**
		 *  Looks up the action registered for the selected column of the given object
		 */
		protected Object doSelectColumnNameHandling(IModel selectedObject) {

			// Delegates with newHandling false, so the favourites check is skipped and any enabled
			// IAction found is returned.
			return doSelectColumnNameHandling(selectedObject, false);
		}
		
		/**
		 * Returns null when no column is selected; otherwise looks up g_actionlist by column name
		 * and may overwrite or clear g_selectedColumnName as a side effect.
		 */
		protected Object doSelectColumnNameHandling(IModel selectedObject, boolean newHandling) {
			
			Object actionObject = null;
			if (g_selectedColumnName != null) {
				// For a child row the stored column name is first resolved to the child's column
				// name before the lookup.
				g_selectedColumnName = MdUtil.ifChildFindSelectedChildColName(selectedObject, g_selectedColumnName);
				actionObject = g_actionlist.get(g_selectedColumnName);

				if (actionObject == null) {
					// Fallback that strips every occurrence of the object's simple class name from
					// the key, e.g. class "Obj" turns "ObjNAME" into "NAME", then looks up again
					// with the stripped key.
					g_selectedColumnName = g_selectedColumnName.replace(selectedObject.getClass().getSimpleName(), "");
					actionObject = g_actionlist.get(g_selectedColumnName);
					
				}
				
				// Only IAction entries are filtered further; a non-action object found in the map
				// is returned unchanged.
				if (actionObject != null && actionObject instanceof IAction) {
					
					// A disabled action clears both the result and g_selectedColumnName, so a
					// later call also finds nothing until a column is selected again.
					if (ContextMenuHelper.isActionDisabled(selectedObject, g_selectedColumnName)) {
						actionObject = null;
						g_selectedColumnName = null;
					}
					
					// In the new handling an action survives only if its id appears in the view
					// object's favourite functions, matched through g_optionlistItemsMap.
					if (actionObject != null && newHandling) {
						
						IAction iAction = (IAction) actionObject;
						String actionId = iAction.getId();
						
						List<String> favouriteFunctions = MdStore.getFavouriteFunctions(g_viewObject);
						if (!MdUtil.actionIdIsInOptionList(actionId, favouriteFunctions, g_optionlistItemsMap)) {
						
							actionObject = null;
						}
					}
				}
			}
			
			return actionObject;
			
		}
		
		
		/**
		 * Buttons are checked first, so a Button, although it is also a Control, never gets the
		 * Enter key listener or modify listeners.
		 */
		protected void attachListener(Widget widgetObject, String fieldId) {
			
		
			if (widgetObject instanceof Button) {
				((Button)widgetObject).addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent event) {
						
						Button button = ((Button)event.widget);
						// This local fieldId comes from the button's "fieldId" data and hides the
						// method parameter.
						String fieldId = (String) button.getData("fieldId");
						// Only these two ids store the check state, as the string "true" or
						// "false", into g_invisibleRoot.
						if (fieldId != null && (fieldId.equals("FRCMP") || fieldId.equals("FINSO"))) {
							boolean checked = button.getSelection();
							g_invisibleRoot.putField(new Field(fieldId, String.valueOf(checked)));
						}
						
						if (!g_filterFieldListenerSuspended && g_filterCombo != null && !g_filterCombo.isDisposed()) {
							MdLog.logDebug(LOG, "g_filterCombo select (0) - button");
							
							// The combo's own Modify listeners are removed around select(0) so
							// this programmatic reset does not run them, and then they are
							// restored.
							Listener[] listeners = MdUtil.removeListeners(g_filterCombo, SWT.Modify);
							g_filterCombo.select(0);
							MdUtil.addListeners(g_filterCombo, SWT.Modify, listeners);
						}
					}
				});
				
			} else if (widgetObject instanceof Control){
				((Control)widgetObject).addKeyListener(new KeyAdapter() {
					public void keyPressed(KeyEvent keyEvent) {
				        // Pressing Enter in any non-button filter control reloads the view with
				        // the current filter.
				        if (keyEvent.keyCode == SWT.CR) {
				        	refreshViewWithNewFilter();
				        }
					}
				});
				
				// Requester fields carry a "toolItemUser" ToolItem in their data; selecting it
				// writes the session's repository user id into the filter field named by the
				// item's "fieldName" data.
				if (REQUESTER_FIELD_ID.contains(fieldId)) {
					ToolItem toolItem = (ToolItem)widgetObject.getData("toolItemUser");
					toolItem.addSelectionListener(new SelectionAdapter() {
						public void widgetSelected(SelectionEvent event) {
							ToolItem toolItem = ((ToolItem)event.getSource());
							setFilterObjectValue((String) toolItem.getData("fieldName"), ConnectionController.getRepository(g_sessionId).getUserId());
							
						}
					});
					
				}
					
				
				// Typing in a text filter field resets g_filterCombo the same way the button
				// listener does.
				if (widgetObject instanceof Text) {
					
					((Text)widgetObject).addModifyListener(new ModifyListener() {
						@Override
						public void modifyText(ModifyEvent event) {
							if (!g_filterFieldListenerSuspended && g_filterCombo != null && !g_filterCombo.isDisposed()) {
								MdLog.logDebug(LOG, "g_filterCombo select (0) - text");
								Listener[] listeners = MdUtil.removeListeners(g_filterCombo, SWT.Modify);
								g_filterCombo.select(0);
								MdUtil.addListeners(g_filterCombo, SWT.Modify, listeners);
							}
						}
					});
					
				} else if (widgetObject instanceof Combo) {
					MdLog.logDebug(LOG, "combo widgetObject: " + fieldId);
					((Combo)widgetObject).addModifyListener(new ModifyListener() {
						@Override
						public void modifyText(ModifyEvent event) {
							Combo combo = ((Combo)event.getSource());

							// The reset runs before the custom-field handling below, so both can
							// happen on one change.
							if (!g_filterFieldListenerSuspended && g_filterCombo != null && !g_filterCombo.isDisposed()) {
								
								MdLog.logDebug(LOG, "g_filterCombo select (0) - combo");
								Listener[] listeners = MdUtil.removeListeners(g_filterCombo, SWT.Modify);
								g_filterCombo.select(0);
								MdUtil.addListeners(g_filterCombo, SWT.Modify, listeners);
							}
							
							// For these two custom-field selectors the DDL code at the selected
							// index is written into the view object, the value field FCVAL is
							// cleared, and the filter part is rebuilt.
							if (!g_filterFieldListenerSuspended && (fieldId.equals("FCFLDP") || fieldId.equals("FCFLDT"))) {
								MdLog.logDebug(LOG, "custom field id: " + fieldId + " ddl combo set");
								
								SelectItemData sid = (SelectItemData) combo.getData("selectItemData");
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
		 * Must run before any create…Viewer method. When MdStore has no transfer model it nulls
		 * g_parent and returns without building anything else.
		 */
		protected void createStandardViewHeader(Composite parent, int numColumns) {

			parent.setLayout(MdUtil.createDefaultParentViewLayout(numColumns));
			
			g_viewObject = MdStore.getTransferModel();
			if (g_viewObject == null) {
				g_parent = null;
				return;
			}				
			
			g_parent = parent;
			
			try {
				
				//just inital fill
				
				
				g_triggerObject = g_viewObject.getTriggerObject().getClass().newInstance();
				g_triggerObject.setModel(g_viewObject.getTriggerObject());
				g_triggerObject.setListView(g_currentViewId, g_secondaryId);
				g_viewObject.setListView(g_currentViewId, g_secondaryId);
				
				
				// Sort column and direction come from the view object, so the later table or tree
				// load keeps the stored sort.
				g_sortColumnName = g_viewObject.getSortedFieldName();
				g_ascendingSort = g_viewObject.isAscendingSort();
				
			} catch (Exception e) {
				// Errors are only logged; the session id and filter check below still run.
				MdLog.logError(LOG, e);
				
			} 
			
			g_sessionId = g_viewObject.getSessionId();
			
			// Without filter fields the table label is created here, directly under the header;
			// with filter fields the viewer builders create it later so it sits after the filter
			// area.
			g_hasFilterFieldsInView = MdUtil.hasFilterFields(g_viewObject, g_currentViewId);
			if (!g_hasFilterFieldsInView) {
				g_tableLabel = LabelFactory.createViewTableLabel(parent, numColumns);
			}

		}
		
		/**
		 * Single-selection table with a plain label.
		 */
		protected void createStandardTableViewer(int numColumns) {
			
			createStandardTableViewer(numColumns, false, false);
			
		}
		
		/**
		 * Table with a plain label and optional multi-selection.
		 */
		protected void createStandardTableViewer(int numColumns, boolean multiSelection) {
			
			createStandardTableViewer(numColumns, false, multiSelection);
			
		}
		
		
		/**
		 * Builds the label or labels, the viewer and its columns, and then loads rows; the columns
		 * must exist before loadTableAndSort runs.
		 */
		protected void createStandardTableViewer(int numColumns, boolean specialTableLabel, boolean multiSelection) {
			
			if (g_hasFilterFieldsInView) {
				
				// A two-column strip holds the main label and a second label, initially hidden,
				// preset with the view object's PROGRESS value.
				if (specialTableLabel) {
					Composite container = new Composite(g_parent, SWT.NONE);
					{
						GridLayout gridLayout = new GridLayout(2, true);
						container.setLayout(gridLayout );
						GridData ld = new GridData(SWT.FILL, SWT.FILL, true, false, numColumns, 1);
						container.setLayoutData(ld);
					}
				
					g_tableLabel = LabelFactory.createViewTableLabel(container, 1);
					g_tableLabel2 = LabelFactory.createViewTableLabel(container, 1, 7);
					g_tableLabel2.setText(g_viewObject.getFieldValue("PROGRESS"));
					g_tableLabel2.setVisible(false);
				} else {
					g_tableLabel = LabelFactory.createViewTableLabel(g_parent, numColumns);
				}				
			}
			
			// Only SWT.MULTI differs between the two branches; both scroll and select full rows.
			if (multiSelection) {
				g_tableViewer = new TableViewer(g_parent, SWT.H_SCROLL | SWT.V_SCROLL | SWT.MULTI | SWT.FULL_SELECTION);
				
			} else {
				g_tableViewer = new TableViewer(g_parent, SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION);
				
			}
			
			g_tableViewer.setContentProvider(new MdViewContentProvider());
			
			// A subclass may assign g_tableLabelProvider beforehand; the default list provider is
			// created only when none is set.
			if (g_tableLabelProvider == null) {
				
				g_tableLabelProvider = new MdListViewLabelProvider();
				
			}
			
			g_tableLabelProvider.setSessionId(g_viewObject.getSessionId());

			g_tableViewer.setLabelProvider(g_tableLabelProvider);

			
			g_tableSortListener = new TableSortListener();
			// Hash lookup lets the viewer find elements by equals and hashCode instead of by
			// identity.
			g_tableViewer.setUseHashlookup(true); //TODO check if needed elsewhere
			
			// Columns are created after the sort listener exists, since column setup may attach
			// it.
			createTableColumns();
			
			// The table fills all remaining space across numColumns grid columns.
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
		 * Same layout as createStandardTableViewer, but it sets a label provider class instead of
		 * an instance, with MdTableTooltipLabelProvider as the default, and builds columns through
		 * createTableColumnsTooltip; the session id is not passed to a provider here.
		 */
		protected void createStandardTableViewerTooltip(int numColumns, boolean specialTableLabel, boolean multiSelection) {
			
			if (g_hasFilterFieldsInView) {
				
				if (specialTableLabel) {
					Composite container = new Composite(g_parent, SWT.NONE);
					{
						GridLayout gridLayout = new GridLayout(2, true);
						container.setLayout(gridLayout );
						GridData ld = new GridData(SWT.FILL, SWT.FILL, true, false, numColumns, 1);
						container.setLayoutData(ld);
					}
				
					g_tableLabel = LabelFactory.createViewTableLabel(container, 1);
					g_tableLabel2 = LabelFactory.createViewTableLabel(container, 1, 7);
					g_tableLabel2.setText(g_viewObject.getFieldValue("PROGRESS"));
					g_tableLabel2.setVisible(false);
				} else {
					g_tableLabel = LabelFactory.createViewTableLabel(g_parent, numColumns);
				}				
			}
			
			if (multiSelection) {
				g_tableViewer = new TableViewer(g_parent, SWT.H_SCROLL | SWT.V_SCROLL | SWT.MULTI | SWT.FULL_SELECTION);
				
			} else {
				g_tableViewer = new TableViewer(g_parent, SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION);
				
			}
			
			g_tableViewer.setContentProvider(new MdViewContentProvider());
			
			if (g_tableLabelProviderClass == null) {
				g_tableLabelProviderClass = MdTableTooltipLabelProvider.class;
			}
			
			
			g_tableSortListener = new TableSortListener();
			g_tableViewer.setUseHashlookup(true); //TODO check if needed elsewhere
			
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
		 * Tree with a plain label; no view is passed and the special label is off.
		 */
		protected void createStandardTreeViewer(int numColumns, boolean hasFilter, boolean hasViewEditIcon) {
			
			createStandardTreeViewer(numColumns, hasFilter, hasViewEditIcon, null, false);
		}
		
		/**
		 * Tooltip tree with a plain label; no view is passed and the special label is off.
		 */
		protected void createStandardTreeViewerTooltip(int numColumns, boolean hasFilter, boolean hasViewEditIcon) {
			
			createStandardTreeViewerTooltip(numColumns, hasFilter, hasViewEditIcon, null, false);
		}
		
		/**
		 * When hasFilter is false this method relies on g_tableLabel already existing, which
		 * createStandardViewHeader creates only when the view has no filter fields.
		 */
		protected void createStandardTreeViewer(int numColumns, boolean hasFilter, boolean hasViewEditIcon, IMdView view, boolean specialTableLabel) {

			if (hasFilter) {
				if (specialTableLabel) {
					Composite container = new Composite(g_parent, SWT.NONE);
					{
						GridLayout gridLayout = new GridLayout(2, true);

						container.setLayout(gridLayout );
						GridData ld = new GridData(SWT.FILL, SWT.FILL, true, false, numColumns, 1);
						container.setLayoutData(ld);
					}
				
					g_tableLabel = LabelFactory.createViewTableLabel(container, 1);
					g_tableLabel2 = LabelFactory.createViewTableLabel(container, 1, 7);
					g_tableLabel2.setText(g_viewObject.getFieldValue("PROGRESS"));
					g_tableLabel2.setVisible(false);
				} else {
					g_tableLabel = LabelFactory.createViewTableLabel(g_parent, numColumns);
				}				
			}
			
			GridData ld = new GridData();
			ld.grabExcessHorizontalSpace = true;
			ld.horizontalAlignment = SWT.FILL;
			ld.horizontalIndent = 0;
			ld.horizontalSpan = numColumns;
			ld.verticalIndent = 0;
			// The label spans the full width with no indent, above the tree.
			g_tableLabel.setLayoutData(ld);
			// Initialises the label text before any rows are loaded.
			setTableLabel(null, true, false, false);
			
			// The tree always allows multi-selection and records the view id as "VIEW" data on the
			// control.
			g_treeViewer = new MdTreeViewer(g_parent, SWT.H_SCROLL | SWT.V_SCROLL | SWT.MULTI | SWT.FULL_SELECTION, this);
			g_treeViewer.setData("VIEW", g_currentViewId);
			
			g_treeViewer.setContentProvider(new MdTreeContentProvider());
			// MdRFPDeploymentLogView keeps whatever label provider it sets itself; every other
			// view uses g_treeLabelProvider.
			if (!(this instanceof MdRFPDeploymentLogView)) {
				g_treeViewer.setLabelProvider(g_treeLabelProvider);
			}
			g_treeTableSortListener = new TreeTableSortListener();
			
			// The tree fills the remaining space with a 2-pixel indent on both axes.
			ld = new GridData();
			ld.grabExcessHorizontalSpace = true;
			ld.grabExcessVerticalSpace = true;
			ld.horizontalAlignment = SWT.FILL;
			ld.horizontalIndent = 2;
			ld.horizontalSpan = numColumns;
			ld.verticalAlignment = SWT.FILL;
			ld.verticalIndent = 2;
			g_treeViewer.getControl().setLayoutData(ld);
	
			// Columns must exist before rows are loaded and expanded.
			createTreeTableColumns();
			
			if (g_viewObject instanceof IFSFileObject) {
					loadTreeAndExpand2();
					
			} else {
				loadTreeAndExpand2();

			}
			
			// Column widths are fitted after loading so they match the loaded content.
			MdUtil.resizeTreeColumns(g_treeViewer);
			
		}
		
		
		/**
		 * Tooltip tree without the special two-label strip.
		 */
		protected void createStandardTreeViewerTooltip(int numColumns, boolean hasFilter, boolean hasViewEditIcon, IMdView view) {
			
			createStandardTreeViewerTooltip(numColumns, hasFilter, hasViewEditIcon, view, false);
		}
		
		/**
		 * Differs from createStandardTreeViewer by choosing a label provider class, defaulting to
		 * MdTreeTooltipLabelProvider, by turning on hash lookup only for the xref object view, and
		 * by building columns through createTreeTableColumnsTooltip.
		 */
		protected void createStandardTreeViewerTooltip(int numColumns, boolean hasFilter, boolean hasViewEditIcon, IMdView view, boolean specialTableLabel) {

			if (hasFilter) {
				if (specialTableLabel) {
					Composite container = new Composite(g_parent, SWT.NONE);
					{
						GridLayout gridLayout = new GridLayout(2, true);

						container.setLayout(gridLayout );
						GridData ld = new GridData(SWT.FILL, SWT.FILL, true, false, numColumns, 1);
						container.setLayoutData(ld);
					}
				
					g_tableLabel = LabelFactory.createViewTableLabel(container, 1);
					g_tableLabel2 = LabelFactory.createViewTableLabel(container, 1, 7);
					g_tableLabel2.setText(g_viewObject.getFieldValue("PROGRESS"));
					g_tableLabel2.setVisible(false);
				} else {
					g_tableLabel = LabelFactory.createViewTableLabel(g_parent, numColumns);
				}				
			}
			
			GridData ld = new GridData();
			ld.grabExcessHorizontalSpace = true;
			ld.horizontalAlignment = SWT.FILL;
			ld.horizontalIndent = 0;
			ld.horizontalSpan = numColumns;
			ld.verticalIndent = 0;
			g_tableLabel.setLayoutData(ld);
			setTableLabel(null, true, false, false);
			
			g_treeViewer = new MdTreeViewer(g_parent, SWT.H_SCROLL | SWT.V_SCROLL | SWT.MULTI | SWT.FULL_SELECTION, this);
			g_treeViewer.setData("VIEW", g_currentViewId);
			
			g_treeViewer.setContentProvider(new MdTreeContentProvider());
			
			if (g_treeLabelProviderClass == null) {
				g_treeLabelProviderClass = MdTreeTooltipLabelProvider.class;
			}

			g_treeTableSortListener = new TreeTableSortListener();
			
			// Only this view id gets hash lookup, so element matching there uses equals and
			// hashCode.
			if (g_currentViewId.equals("com.md.mdcms.views.MdXrefObjectView")) {
				g_treeViewer.setUseHashlookup(true);
			}
			
			ld = new GridData(SWT.FILL, SWT.FILL, true, true);
			ld.horizontalSpan = numColumns;
			ld.horizontalIndent = 2;
			ld.verticalIndent = 2;
			g_treeViewer.getControl().setLayoutData(ld);
	
			createTreeTableColumnsTooltip();
			
			// Rows are loaded and expanded after the columns exist, then column widths are fitted
			// to the content.
			loadTreeAndExpand2();
			
			MdUtil.resizeTreeColumns(g_treeViewer);
		}
		

		
		/**
		 * Short form that passes null for both extra arguments of the three-argument
		 * handleErrorText.
		 */
		protected void handleErrorText(boolean enabled) {
			
			handleErrorText(enabled, null, null);
		}

}
