/*
 * Builds an Eclipse view that lists journal analysis rows in a table above a filter form and a row
 * of request-code buttons, all backed by a JournalAnalysis model. The constructor sets up the
 * model and the filter rows. createPartControl then builds the widgets in a fixed order: header,
 * filters, buttons, table, actions. Each button sends its request code to refresh. Table columns
 * get their editing support by reflection, and edits to the select columns come back through
 * propagateToModel. That method spreads a checkbox change across the rows, treating the first row
 * as the "all" row.
 */
package com.md.mdcms.views;

import com.md.mdcms.MdLog;
import com.md.mdcms.MdPlugin;
import com.md.mdcms.controller.OptionListController;
import com.md.mdcms.dialogs.listener.TextModifyAdapterDialog;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.Item;
import com.md.mdcms.model.JournalAnalysis;
import com.md.mdcms.model.MdMessage;
import com.md.mdcms.model.Model;
import com.md.mdcms.views.factory.LabelFactory;
import com.md.mdcms.views.provider.MdJournalAnalysisEditingSupport;
import com.md.mdcms.views.provider.MdJournalAnalysisViewLabelProvider;
import com.md.mdcms.views.provider.MdViewContentProvider;

import java.lang.reflect.Constructor;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;

public class MdJournalAnalysisView extends MdFilterListView2 {
	
	public static Logger LOG = LogManager.getLogger(MdJournalAnalysisView.class);

	public static final  String ID = "com.md.mdcms.views.MdJournalAnalysisView";

	protected TextModifyAdapterDialog g_textModifyAdapter;

	protected List<String> g_allSelectFieldList = null;
	protected List<String> g_selectFieldList = null;
	
	/**
	 * Instantiated reflectively in createTableColumns, so this class must declare constructors
	 * that match the two argument-type arrays below exactly, or column setup falls into the catch
	 * block.
	 */
	protected Class g_editingSupportClass = MdJournalAnalysisEditingSupport.class;
	
	
	/**
	 * Signature for the leading select columns, passed as (viewer, header index, this view).
	 */
	protected Class[] g_editingSupportConstrArgs3 = new Class[]{TableViewer.class, int.class, MdJournalAnalysisView.class};
	/**
	 * Signature for the MINVAL, MAXVAL and MODREQ columns, passed as (false, viewer, header id,
	 * header index, this view).
	 */
	protected Class[] g_editingSupportConstrArgs5 = new Class[]{boolean.class, TableViewer.class, String.class, int.class, MdJournalAnalysisView.class};

	private int g_columns;

	public MdJournalAnalysisView() {
		super(ID);
		this.g_viewObject = new JournalAnalysis();
		this.g_allSelectFieldList = JournalAnalysis.allSelectFieldList;
		this.g_selectFieldList = JournalAnalysis.selectFieldList;
		this.g_isFilterLayoutFromFunction = true;
		this.g_columns = 12;
		
		// Keys are filter rows 1 to 4 and each value lists that row's field names in order;
		// entries are stored verbatim, including any text after a semicolon.
		g_filterFieldNamesOrder = new HashMap<Integer, List<String>>();
		g_filterFieldNamesOrder.put(1, java.util.Arrays.asList("FSDAT", "FSTIM;2", "FEDAT", "FETIM;2"));
		g_filterFieldNamesOrder.put(2, java.util.Arrays.asList("FUSER;2", "FJOBN;2", "FPGM;2", "FJACT;2"));
		g_filterFieldNamesOrder.put(3, java.util.Arrays.asList("FJRNN;2", "FJRNL;2", "FJRNI;2", "FILLER;3"));
		g_filterFieldNamesOrder.put(4, java.util.Arrays.asList("FFRCVN;2", "FFRCVL;2", "FTRCVN;2", "FTRCVL;2"));
	}

	public void init(IViewSite site) throws PartInitException {
		super.init(site);
	}

	@Override
	public void createPartControl(Composite parent) {

		// The header and the table label both use 4 grid columns, and the table viewer spans 4 as
		// well, so they line up.
		createStandardViewHeader(parent, 4);

		createFilterPart(new FilterModel(this.g_viewObject), 12, true);
		
		createFilterButtons(1);

		if ( this.g_tableLabel == null ) {
			this.g_tableLabel = LabelFactory.createViewTableLabel(parent, 4);
		}
		this.g_tableLabel.setText(this.g_viewObject.getFieldValue("CAPTION"));

		// Must be assigned before createStandardTableViewer, which installs this provider on the
		// new viewer.
		this.g_tableLabelProvider = new MdJournalAnalysisViewLabelProvider(this.g_triggerObject.getSessionId());

		createStandardTableViewer();
		// makeActions must run first, because fillActions and contributeToActionBars both read
		// actionRefresh.
		this.makeActions();
		this.fillActions();
		contributeToActionBars();
		getSite().setSelectionProvider(this.g_tableViewer);

		setFocus();
	}
	
	/**
	 * Adds one push button per request code, in the order given by getRequestCodesSorted. Each
	 * button keeps its code under the "REQUESTCODE" data key so the single shared listener can
	 * tell the buttons apart.
	 */
	private void createFilterButtons(int columns) {
		
		Composite btncomp = new Composite(this.g_scrolledForm.getBody(), SWT.NONE);
		// Created lazily and only once, so every button registers the same adapter instance.
		createButtonAdapter();
		
		GridLayout gd = new GridLayout(columns, false);
        btncomp.setLayout(gd);
        
        GridData layoutData = new GridData();
        layoutData.grabExcessHorizontalSpace = true;
        layoutData.grabExcessVerticalSpace = true;
        layoutData.horizontalSpan = columns;
        btncomp.setLayoutData(layoutData);
        
        Button btn;
        for ( Item item : this.g_viewObject.getRequestCodesSorted()) {
        	btn = new Button(btncomp, 1);
        	btn.setText(item.getValue());
        	btn.setToolTipText(item.getValue());
        	btn.setData("REQUESTCODE", item.getId());
        	
			layoutData = new GridData();
			btn.setLayoutData(layoutData);
            
            btn.addMouseListener(this.buttonAdapter);
        }
        
	}
	
	private MouseAdapter buttonAdapter;
	/**
	 * On mouse down the listener reads the pressed button's request code and calls
	 * refreshFilterFieldsOfModel before refresh, so the refresh runs after the model's filter
	 * fields are updated.
	 */
	private void createButtonAdapter() {
		if ( this.buttonAdapter == null ) {
			this.buttonAdapter = new MouseAdapter() {
			
				@Override
		         public void mouseDown(MouseEvent e) {
					Button btn = (Button)e.getSource();
					String requestcode = (String)btn.getData("REQUESTCODE");
					MdJournalAnalysisView.this.refreshFilterFieldsOfModel();
					MdJournalAnalysisView.this.refresh(false,requestcode, null, null, true, false);
	             }
			
			};
		}
	}
	
	
	protected void createStandardTableViewer(){
		this.g_tableViewer = new TableViewer(this.g_parent,
				SWT.FULL_SELECTION | SWT.V_SCROLL
						| SWT.H_SCROLL);

		this.g_tableViewer.setContentProvider(new MdViewContentProvider());
		createTableColumns();
		g_tableViewer.setLabelProvider(this.g_tableLabelProvider);
		g_tableViewer.setUseHashlookup(true);
		
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true, 4, 1);
		this.g_tableViewer.getControl().setLayoutData(gd);
	    
		// Runs after columns and providers are set, so the loaded rows render with them.
		loadTableAndSort();

	}
	
	@Override
	protected void createTableColumns() {
		// The index i counts every header, hidden or not, so it follows the header position rather
		// than the visible column number. A header that is not visible or has an empty label gets
		// no column but still advances i. For example, if header 0 is hidden and
		// g_allSelectFieldList holds 3 names, the visible headers at i=1 and i=2 get select
		// editing and i=3 onward do not.
		Collection<Item> headerItems = this.g_viewObject.getHeaders().values();

		TableViewerColumn tvc;
		int i=0;
		for ( Item item : headerItems ) {
			if ( !item.canVisible() || item.getValue().equals("")) {
				i++;
				continue;
			}
			tvc = new TableViewerColumn(g_tableViewer, SWT.NONE);
			try {
				tvc.getColumn().setText(item.getValue());
				
				// the leading columns are the select fields
				if ( i<g_allSelectFieldList.size()) {
					Constructor<EditingSupport> ct = g_editingSupportClass.getDeclaredConstructor(g_editingSupportConstrArgs3);
					EditingSupport es = ct.newInstance(g_tableViewer, i, this);
					
					tvc.setEditingSupport(es);
					// Select columns keep a fixed width; the later columns stay resizable.
					tvc.getColumn().setResizable(false);
				}
				else {
					tvc.getColumn().setResizable(true);
					if ( item.getId().equals("MINVAL")||item.getId().equals("MAXVAL")) {
						Constructor<EditingSupport> ct = g_editingSupportClass.getDeclaredConstructor(g_editingSupportConstrArgs5);
						EditingSupport es = ct.newInstance(false, g_tableViewer, item.getId(), i, this);
						tvc.setEditingSupport(es);
					} else if ( item.getId().equals("MODREQ")) {
						Constructor<EditingSupport> ct = g_editingSupportClass.getDeclaredConstructor(g_editingSupportConstrArgs5);
						EditingSupport es = ct.newInstance(false, g_tableViewer, item.getId(), i, this);
						tvc.setEditingSupport(es);
					}
				}
			}
			catch (Exception e) {
				tvc.getColumn().setText("");
			}
			i++;
		}
		g_tableViewer.getTable().setHeaderVisible(true);
	}

	/**
	 * The selection handler acts only when leftMousePressOK allows it. It clears
	 * g_selectedColumnName after every event, whether or not it acted.
	 */
	protected void hookListeners() {

	    hookMouseAndKeyListenersForTableViewer();
	    
	    this.g_tableViewer.addSelectionChangedListener(
				new ISelectionChangedListener() {
					public void selectionChanged(SelectionChangedEvent event) {
						
						IModel selectedObject = null;
						if (leftMousePressOK()) {
							try {
								setTableViewerSelection();
								selectedObject = getSelectedObjectInView();
								if ( selectedObject != null ) {
									setFocus();
								}
							}
							catch (Exception ex) {
								showErrorForDetailSelection(selectedObject, ID, ex);
							}
							
						}
						g_selectedColumnName = null;

					}
				});
	}
	
	private void hookContextMenu() {
		MenuManager menuMgr = new MenuManager("#PopupMenu");
		// With remove-all-when-shown the menu is emptied before each display and rebuilt by
		// fillContextMenu, so the options always match the current selection.
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				fillContextMenu(manager);
			}
		});
		Menu menu = menuMgr.createContextMenu(this.g_tableViewer.getControl());
		this.g_tableViewer.getControl().setMenu(menu);
		getSite().registerContextMenu(menuMgr, this.g_tableViewer);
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
		// Syncs the viewer selection first so getSelectedObjectInView returns the row under the
		// current selection when the options are built.
		setTableViewerSelection();
			OptionListController.getOptionListFor(g_actionlist,
				manager, this.g_viewObject, getSelectedObjectInView(),
				null);
	}

	protected void fillLocalToolBar(IToolBarManager manager) {
		
		super.fillLocalToolBar(manager);
		
	}


	protected void makeActions() {
		
		makeFrameLoadAction();

		this.actionRefresh = new Action() {
			public void run() {
				// The refresh runs under a busy cursor, and any exception becomes an MdMessage
				// instead of escaping the action.
				BusyIndicator.showWhile(Display.getDefault(), new Runnable () {
					@Override
					public void run() {
						try {
							refresh();
						} 
						catch (Exception e) {
							new MdMessage(g_sessionId, 30, "com.md.mdcms.views.MdJournalAnalysisView.refresh", e, true);		
						}
					}
				});
			}
		};
		this.actionRefresh.setText("REFRESH");
		this.actionRefresh.setToolTipText("REFRESH");
		this.actionRefresh.setImageDescriptor(MdPlugin
				.getImageDescriptor("icons/refresh.gif"));
	}

	protected void fillActions() {
		this.g_actionlist.put("REFRESH", this.actionRefresh);
	}

	/**
	 * For field X, the first row is treated as the "all" row and handled through ALLX. In every
	 * other row, X is changed only when it exists and is editable. With "true", X is set only when
	 * XALL is absent or true, and then every other select field in that row becomes "false". Any
	 * other value sets only X to "false". Example: X="A" with "true" makes A true and the
	 * remaining select fields false in each eligible row. The comparison is case-sensitive, so
	 * "TRUE" counts as false.
	 */
	public void propagateToModel(String fieldName, String value) {
		MdLog.logInfo("propagate for: "+fieldName+" / "+value);
		String fieldNameAll = fieldName+"ALL";
		String allFieldName = "ALL"+fieldName;
		
		List<IModel> listObjects = this.g_viewObject.getList();
		int counter = 0;
		for ( IModel iModel : listObjects ) {
			if ( counter < 1 ) {
				// First line ... alles auswählen
				propagateToAllSelectFields(iModel, allFieldName, value);
			}
			else {
				Field field = iModel.getFieldsField(fieldName);
				Field fieldAll = iModel.getFieldsField(fieldNameAll);
				
				if ( field != null && field.canEdit()) {
					if ( value.equals("true")) {
						if ( fieldAll == null || fieldAll.getBooleanValue()) {
							field.setValue(value);
							// Inside this branch value is "true", so the conditional always passes
							// "false" to the other fields.
							propagateToSelectFields(iModel, fieldName, value.equals("true")?"false":"true", false);
						}
					}
					else {
						propagateToSelectFields(iModel, fieldName, "false", true);
					}
				}
			}
			counter++;
		}
	}

	/**
	 * Sets every all-select key except allFieldName to "false". allFieldName itself is written
	 * only when the value is "false"; for "true" it is left unchanged.
	 */
	private void propagateToAllSelectFields(IModel iModel, String allFieldName, String value) {
		for ( String key : this.g_allSelectFieldList ) {
			if ( !key.equals(allFieldName)) {
				iModel.setFieldValue(key, "false");
			}
			else {
				if ( value.equals("false")) {
					iModel.setFieldValue(allFieldName, value);
				}
			}
		}
	}

	/**
	 * With thisField true, only fieldName is written; with false, every other key in
	 * g_selectFieldList is written and fieldName is left alone.
	 */
	private void propagateToSelectFields(IModel model, String fieldName, String value, boolean thisField) {
		for ( String key : this.g_selectFieldList ) {
			if ( key.equals(fieldName) && thisField) {
				model.setFieldValue(key, value);
			}
			else if ( !key.equals(fieldName) && !thisField ){
				model.setFieldValue(key, value);
			}
		}
	}
	
	/**
	 * Builds the filter form's model from the view model's fields and session id, with a fresh
	 * field mapping and an added ACTIVE field whose value is "true".
	 */
	private class FilterModel extends Model {
		private static final long serialVersionUID = 1L;

		public FilterModel(IModel sourceModel) {
			super();
			fieldMapping = new HashMap<>();
			setFields(sourceModel.getFields());
			getFields().put("ACTIVE",  new Field("ACTIVE", "true", false) );
			setSessionId(sourceModel.getSessionId());
		}
		
	}
	
}
