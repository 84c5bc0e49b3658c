package com.md.mdcms.views;

import com.md.mdcms.MdLog;
import com.md.mdcms.MdPlugin;
import com.md.mdcms.controller.OptionListController;
import com.md.mdcms.controller.StatusTransitionController;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.Item;
import com.md.mdcms.model.MdMessage;
import com.md.mdcms.model.Operation;
import com.md.mdcms.model.StatusTransition;
import com.md.mdcms.model.StatusTransitionSelection;
import com.md.mdcms.views.factory.TextFactory;
import com.md.mdcms.views.provider.MdStatusTransitionsEditingSupport;
import com.md.mdcms.views.provider.MdStatusTransitionsSelectionViewLabelProvider;

import java.lang.reflect.Constructor;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.wb.swt.SWTResourceManager;

/** view to make status transitions selection
*
*/
public class MdStatusTransitionsSelectionView extends MdFilterListView {
	// Log4j Logger
	public static Logger LOG = LogManager.getLogger(MdStatusTransitionsSelectionView.class);

	/** ID for View */
	public static final String ID = "com.md.mdcms.views.MdStatusTransitionsSelectionView";

	/**
	 * The constructor.
	 */
	public MdStatusTransitionsSelectionView() {
		super(ID);
		g_viewObject = new StatusTransitionSelection();
		g_allSelectFieldList = StatusTransition.allSelectFieldList;
		g_selectFieldList = StatusTransition.selectFieldList;
		// no editing through SWT!!!
		// initialize those variables as needed!!!
		g_editingSupportClass = MdStatusTransitionsEditingSupport.class;
		// set the constructor parameter for g_editingSupportClass
		g_editingSupportConstrArgs3 = new Class[3];
		g_editingSupportConstrArgs3[0] = TableViewer.class;  // input argument for constructor
		g_editingSupportConstrArgs3[1] = int.class;          // input argument for constructor
		g_editingSupportConstrArgs3[2] = MdStatusTransitionsSelectionView.class;                 // input argument for constructor
		g_editingSupportConstrArgs5 = new Class[5];
		g_editingSupportConstrArgs5[0] = boolean.class;      // input argument for constructor
		g_editingSupportConstrArgs5[1] = TableViewer.class;  // input argument for constructor
		g_editingSupportConstrArgs5[2] = String.class;       // input argument for constructor
		g_editingSupportConstrArgs5[3] = int.class;          // input argument for constructor
		g_editingSupportConstrArgs5[4] = MdStatusTransitionsSelectionView.class;                 // input argument for constructor
	}

	/** initialize StatusTransition View
	 *
	 */
	public void init(IViewSite site) throws PartInitException {
		// The memento overload restores the view state first and then calls this method.
		super.init(site);
	}

	/** initialize StatusTransition View with saved state
	 *
	 */
	public void init(IViewSite site, IMemento memento) throws PartInitException {
		// restore state
		restoreViewState(memento,ID);
	    // inititialize plugin
		init(site);
	}

	/** save page settings of MdStatusTransitionsSelectionView
	 *
	 */
	public void saveState(IMemento memento) {
		// save the state
		saveViewState(memento);
	}


	/**
	 * This is a callback that will allow us to create the viewer and initialize it.
	 */
	@Override
	public void createPartControl(Composite parent) {
		createStandardViewHeader(parent, 4);

		// fixTableHeader and setSelectAll have to run before the table viewer is built, because
		// its columns are made from the remaining headers and the select-all flags.
		fixTableHeader();
		setSelectAll();
		// create title label
		g_tableLabel.setText(g_viewObject.createTitel());

		// create error message field
		g_errorText = TextFactory.createErrorText(parent, 4);

		// The label provider must be present before createStandardTableViewer, as each created
		// column sets it on the viewer.
		g_tableLabelProvider = new MdStatusTransitionsSelectionViewLabelProvider(g_triggerObject.getSessionId());
		createStandardTableViewer(4, true);
		// create buttons
		createButtons();

		// The actions must exist before fillActions registers them and before the menus and action
		// bars use them.
		makeActions();
		fillActions();
		hookContextMenu();
		contributeToActionBars();
		getSite().setSelectionProvider(g_tableViewer);
	}

	/**
	 * Create the table columns for the visible header items and set up their editing support.
	 */
	protected void createTableColumns() {
		TableViewerColumn tvc;
		EditingSupport es;
		Item item;
		boolean readOnly;

		// Iterate through header fields
		Collection<Item> headerItems = g_viewObject.getHeaders().values();
		int i=0;
		for (Iterator<Item> iterator = headerItems.iterator(); iterator.hasNext();) {
			item = iterator.next();
			//  create table columns for these fields that have a text assigned
			if(item.canVisible()) {
				if(!item.getValue().equals("")) {
					tvc = new TableViewerColumn(g_tableViewer, SWT.NONE);
					try {
						tvc.getColumn().setText(item.getValue());
						tvc.getViewer().setLabelProvider(g_tableLabelProvider);
						// Header columns come first and in the same order as g_allSelectFieldList,
						// so any index below its size is treated as a select column and i also
						// serves as the column index given to the editing support.
						if(i < g_allSelectFieldList.size()) {
							// if select field, setup editing support with no validator
							Constructor<EditingSupport> ct = g_editingSupportClass.getDeclaredConstructor(g_editingSupportConstrArgs3);
							es = ct.newInstance(g_tableViewer, i, this);   // i = current column index
							tvc.setEditingSupport(es);
							tvc.getColumn().setResizable(false);
						} else {
							// no editing support for MDOBJT and MDOBJD fields
							if(!(item.getId().equals("MDOBJT"))) {
								// if no select field, setup editing support
								if(item.getId().equals("MDOBJA")) {
									readOnly = false;
									Constructor<EditingSupport> ct = g_editingSupportClass.getDeclaredConstructor(g_editingSupportConstrArgs5);
									es = ct.newInstance(readOnly, g_tableViewer, item.getId(), i, this);   // i = current column index
									tvc.setEditingSupport(es);
								} else if(item.getId().equals("MDOBJD")) {
									// no editing support for describing text
								} else if(item.getId().equals("MDFLDV")) {
									readOnly = false;
									Constructor<EditingSupport> ct = g_editingSupportClass.getDeclaredConstructor(g_editingSupportConstrArgs5);
									es = ct.newInstance(readOnly, g_tableViewer, item.getId(), i, this);   // i = current column index
									tvc.setEditingSupport(es);
								} else if(item.getId().equals("MDFLDV2")) {
									readOnly = false;
									Constructor<EditingSupport> ct = g_editingSupportClass.getDeclaredConstructor(g_editingSupportConstrArgs5);
									es = ct.newInstance(readOnly, g_tableViewer, item.getId(), i, this);   // i = current column index
									tvc.setEditingSupport(es);
								}
							}
							tvc.getColumn().setResizable(true);
						}
					} catch(Exception e) {
						// On any failure the column stays in the table but with no title and
						// possibly without editing support.
						tvc.getColumn().setText("");
					}
				}
			}
			// i counts every header item, including hidden or untitled ones, so it stays the
			// item's position in the header map and not the count of created columns.
			i++;
		}
		g_tableViewer.getTable().setHeaderVisible(true);
		g_tableViewer.getTable().setLinesVisible(true);
	}

	private void fixTableHeader() {
		IModel model;
		Field field;
		String fieldId;
		Iterator<IModel> iteratorModel;
		Iterator<Field> iteratorField;
		boolean fieldVisible;
		// build Map to evaluate fields that have to be displayed
		Map<String, Boolean> idVisibleMap = new HashMap<String, Boolean>();
		List<IModel> objectList = g_viewObject.getList();

		for ( iteratorModel = objectList.iterator(); iteratorModel.hasNext(); ) {
			model = iteratorModel.next();
			List<Field> listObjectFields = model.getFieldList();
			for ( iteratorField = listObjectFields.iterator(); iteratorField.hasNext(); ) {
				field = iteratorField.next();
				fieldId = field.getId();
				fieldVisible = field.canVisible();
				// A field id stays visible once any row seen so far shows it.
				if(idVisibleMap.get(fieldId) != null && idVisibleMap.get(fieldId).booleanValue()) {
					idVisibleMap.put(fieldId, true);
				} else {
					idVisibleMap.put(fieldId, fieldVisible);
				}
			}
		}
		// now remove fields from header list that are not visible
		for (Iterator<String> iteratorString = idVisibleMap.keySet().iterator(); iteratorString.hasNext(); ) {
			fieldId = iteratorString.next();
			// Headers are removed before createTableColumns runs, so a field id that is hidden in
			// every row gets no column at all.
			if(idVisibleMap.get(fieldId).booleanValue() == false) {
				g_viewObject.getHeaders().remove(fieldId);
			}
		}
	}


	/**
	 * This is a callback that will allow us to create the buttons that are
	 * visible or not depending on the session's permissions.
	 */
	private void createButtons() {
		ButtonMouseListener btnMouseListener = new ButtonMouseListener();

		// create CONFIRM button
		g_btnConfirm = new Button(g_parent, SWT.BORDER | SWT.RADIO | SWT.PUSH);
		// The "function" data key tells the shared mouse listener which button was pressed.
		g_btnConfirm.setData("function", "CONFIRM");
		g_btnConfirm.setText(g_viewObject.getRequestCodeLabel("CONFIRM"));
		g_btnConfirm.setVisible(g_viewObject.isAllowedTo("CONFIRM"));
		GridData gd = new GridData(SWT.LEFT, SWT.FILL, false, false, 2, 1);
		gd.widthHint = 200;
		g_btnConfirm.setLayoutData(gd);
		g_btnConfirm.addMouseListener(btnMouseListener);
	}

	// logic for button press
	class ButtonMouseListener extends MouseAdapter {
		public void mouseDown(MouseEvent mouseEvent) {
			Operation operation;
			String function;

			handleMouseDown(mouseEvent);
			try {
				// clean error text
				g_errorText.setVisible(false);
				g_errorText.setText("");
				g_errorText.setBackground(null);
				function = (String)((Button)mouseEvent.getSource()).getData("function");
				if("CONFIRM".equals(function)) {
					// A control field value other than "OK" is shown as a failed save; an
					// exception instead goes to MdMessage, and the error text may then stay
					// hidden.
					operation = StatusTransitionController.process(g_viewObject);
					g_errorText.setVisible(true);
					if(operation.getControlFieldValue().equals("OK")){
						g_errorText.setText("Successfully saved");
						g_errorText.setBackground(SWTResourceManager.getColor(SWT.COLOR_GREEN));
					} else {
						g_errorText.setText("Save failed");
						g_errorText.setBackground(SWTResourceManager.getColor(SWT.COLOR_RED));
					}
				}
			} catch (Exception e) { 
				new MdMessage(g_sessionId, 30, "processing next request", e, true);
			}
		}
	}

	private void hookContextMenu() {
		MenuManager menuMgr = new MenuManager("#PopupMenu");
		// The menu is cleared and rebuilt every time it opens, so its entries always follow the
		// current selection.
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				MdStatusTransitionsSelectionView.this.fillContextMenu(manager);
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
		// The selection is synced before the option list is built so that the options relate to
		// the row that was right-clicked.
		setTableViewerSelection();
		OptionListController.getOptionListFor(g_actionlist, manager, g_viewObject, getSelectedObjectInView(), null);
	}

	/**
	 * Fill Toolbar;
	 * 
	 * @param manager Handle for action manager
	 */
	protected void fillLocalToolBar(IToolBarManager manager) {
		super.fillLocalToolBar(manager);
	}

	/**
	 * Create action instances for the context and pull down menus
	 */
	protected void makeActions() {
		// a frame for loading Eclipse perspectives
		makeFrameLoadAction();
		actionRefresh = new Action() {
			public void run() {
				BusyIndicator.showWhile(Display.getDefault(), new Runnable() {
					public void run() {
						try {
							// Runs within BusyIndicator so the busy cursor is shown while the
							// refresh blocks the UI thread.
							refresh(false,null,null,null,false,true);
						} catch (Exception e) {
							new MdMessage(g_sessionId, 30, "com.md.mdcms.views.MdStatusTransitionsSelectionView.refresh", e, true);
						}
						}});
			}
		};
		actionRefresh.setText("REFRESH");
		actionRefresh.setToolTipText("REFRESH");
		actionRefresh.setImageDescriptor(MdPlugin.getImageDescriptor("icons/refresh.gif"));
	}

	/**
	 * Fill actionlist
	 * 
	 */
	protected void fillActions() {
		// when implementing the createActionlistClass of a subclass, remember to add this action, too!!!
		g_actionlist.put("REFRESH"  , actionRefresh);
	}

	// set for each select column select all box if all select fields are selected
	public void setSelectAll() {
		String selectText1;
		List<IModel> models;
		boolean allSelected;
	 	Field selField;
	 	Field selAllField;
 
		models = g_viewObject.getList();
		if(models.isEmpty()) {
			return;
		}

		for (Iterator<String> iterator = g_selectFieldList.iterator(); iterator.hasNext(); ) {
			selectText1 = iterator.next();
			// first determine if all selectable fields are selected
			allSelected = true;
			for (Iterator<IModel> iteratorModel = models.iterator(); iteratorModel.hasNext(); ) {
				IModel iModel = iteratorModel.next();
			 	selField = iModel.getFieldsField(selectText1);
			 	if(null != selField) {
				 	if(selField.canEdit()) {
						// A row counts against "all selected" only when it has the field and it is
						// editable; rows without the field or read-only ones are ignored, so a
						// list with no editable rows yields true.
						if(!selField.getBooleanValue()) {
							allSelected = false;
						}
				 	}
			 	}
			}
			// if all selectable fields are selected...
			selAllField = models.get(0).getFieldsField("ALL" + selectText1);
		    selAllField.setValue(String.valueOf(allSelected));
		}
	}

	public void propagateToModel(String fieldName, String value) {
		// if select all field is changed, set all select field checkboxes according to select all value
		String selectAllFieldName;
		Field field;
		int counter = 0;

		MdLog.logInfo("propagate for: " + fieldName + " / " + value);
		selectAllFieldName = "ALL" + fieldName;
		// now propagate through the model
		List<IModel> listObjects = g_viewObject.getList();
		for (Iterator<IModel> iterationListObjects = listObjects.iterator(); iterationListObjects.hasNext(); ) {
			IModel iModel = iterationListObjects.next();

			// Row 0 holds the select-all flags rather than a selectable line, so it only updates
			// the select-all fields and is never selected or deselected itself.
			if(counter < 1) {
				// first line => possibility to define if all select field shall be selected
				propagateToAllSelectFields(iModel, selectAllFieldName, value);
			} else {
				// do it for each line
				field = iModel.getFieldsField(fieldName);
				Field fieldAll = iModel.getFieldsField(selectAllFieldName);
				if((null != field) && (field.canEdit())) {
					if(value.equals("true")) {
						// if selection field is set, select all select field with all select field
						// in same row not selected
						if(null == fieldAll || fieldAll.getBooleanValue()) {
							field.setValue(value);
							// Selecting one select column clears every other select column of the
							// row, since the value passed is always "false" here; the selections
							// of a row are mutually exclusive.
							propagateToSelectFields(iModel, fieldName, value.equals("true")?"false":"true", false);
						}
					} else {
						// else deselect all select specific select fields
						propagateToSelectFields(iModel, fieldName, "false", true);
					}
				}
			}
			counter++;
		}
	}

	private void propagateToSelectFields(IModel model, String fieldName, String value, boolean thisField) {
		for (Iterator<String> iterator = g_selectFieldList.iterator(); iterator.hasNext(); ) {
			String key = iterator.next();
			// thisField chooses which columns change: true sets only fieldName, false sets every
			// other select column and leaves fieldName as it is.
			if(key.equals(fieldName) && thisField) {
				model.setFieldValue(key, value);
			} else if (!key.equals(fieldName) && !thisField) {
				model.setFieldValue(key, value);
			}
		}
	}

    /** setting fields that are not fieldName (any column within selection fields) in model to false
    * and propagating value to the select all fields of the first line
    * 
    * @param model the model of the changed line
    * @param fieldName the select field that was set
    * @param value the value of the select field (false/true)
    */
	public void deselectSelectFields(IModel model, String fieldName, String value) {
		// other select fields in same line shall be set to false
		for (Iterator<String> iterator = g_selectFieldList.iterator(); iterator.hasNext(); ) {
			String key = iterator.next();
			// if not the field that was set
			if(!key.equals(fieldName)) {
				// set field to false
				model.setFieldValue(key, "false");
			}
		}
		// The select-all flags live on the first row, so after a single-row change they are
		// updated there; this needs a non-empty list.
		IModel firstModel = g_viewObject.getList().get(0);
		String selectAllFieldName = "ALL" + fieldName;
		propagateToAllSelectFields(firstModel, selectAllFieldName, value);
	}

	private void propagateToAllSelectFields(IModel iModel, String selectAllFieldName, String value) {
		for (Iterator<String> allSelectField = g_allSelectFieldList.iterator(); allSelectField.hasNext(); ) {
			String allSelectFieldName = allSelectField.next();
			if(!allSelectFieldName.equals(selectAllFieldName)) {
				// set field to false
				iModel.setFieldValue(allSelectFieldName, "false");
			} else {
				// The matching select-all field is only ever cleared here; setting it to true is
				// left to the caller, while all other select-all fields are always cleared.
				if(value.equals("false")) {
					iModel.setFieldValue(selectAllFieldName, value);
				}
			}
		}
	}

}
