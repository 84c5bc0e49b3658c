/*
 * Shows the rows of a StatusTransitionSelection in an editable table. Each row carries boolean
 * select fields, and the first row also carries an "ALL" + name checkbox for each of them.
 * createPartControl removes headers of invisible fields and sets the ALL checkboxes from the rows.
 * It then builds the table, whose columns get editing support created by reflection, and adds a
 * confirm button, actions and a context menu. The overrides propagateToModel and
 * deselectSelectFields keep the row select fields and the first-row ALL fields consistent with
 * each other.
 */
package com.md.mdcms.views;

import com.md.mdcms.MdLog;
import com.md.mdcms.MdPlugin;
import com.md.mdcms.controller.OptionListController;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.Item;
import com.md.mdcms.model.StatusTransition;
import com.md.mdcms.model.StatusTransitionSelection;
import com.md.mdcms.views.factory.TextFactory;
import com.md.mdcms.views.provider.MdStatusTransitionsEditingSupport;
import com.md.mdcms.views.provider.MdStatusTransitionsSelectionViewLabelProvider;

import java.lang.reflect.Constructor;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;

public class MdStatusTransitionsSelectionView extends MdFilterListView {

	public static Logger LOG = LogManager
			.getLogger(MdStatusTransitionsSelectionView.class);

  public static final String ID = "com.md.mdcms.views.MdStatusTransitionsSelectionView";



  /**
   * The two Class arrays are the exact parameter lists that createTableColumns passes to
   * getDeclaredConstructor on the editing support class. They must match its declared constructors
   * type for type; a mismatch shows up there as an exception that blanks the column header.
   */
  public MdStatusTransitionsSelectionView() {

    super(ID);
    g_viewObject = new StatusTransitionSelection();
		g_allSelectFieldList = StatusTransition.allSelectFieldList;
		g_selectFieldList = StatusTransition.selectFieldList;

		g_editingSupportClass = MdStatusTransitionsEditingSupport.class;

    g_editingSupportConstrArgs3 = new Class[3];
    g_editingSupportConstrArgs3[0] = TableViewer.class;
    g_editingSupportConstrArgs3[1] = int.class;
    g_editingSupportConstrArgs3[2] = MdStatusTransitionsSelectionView.class;
    g_editingSupportConstrArgs5 = new Class[5];
    g_editingSupportConstrArgs5[0] = boolean.class;
    g_editingSupportConstrArgs5[1] = TableViewer.class;
    g_editingSupportConstrArgs5[2] = String.class;
    g_editingSupportConstrArgs5[3] = int.class;
    g_editingSupportConstrArgs5[4] = MdStatusTransitionsSelectionView.class;		
  }

  @Override
  public void init(IViewSite site) throws PartInitException {

    super.init(site);
  }

  @Override
  public void init(IViewSite site, IMemento memento) throws PartInitException {

    // The memento is applied before init(site), so restoreViewState runs ahead of the base class's
    // site setup.
    restoreViewState(memento, ID);
    init(site);

  }

  @Override
  public void saveState(IMemento memento) {

    saveViewState(memento);
  }

  @Override
  public void createPartControl(Composite parent) {

    createStandardViewHeader(parent, 4);

    // Headers of fields hidden in the rows are removed before the table is built. setSelectAll
    // then derives the first-row ALL checkbox values from the select fields of all rows.
    fixTableHeader();
    setSelectAll();
    g_tableLabel.setText(g_viewObject.createTitel());
    g_errorText = TextFactory.createErrorText(parent, 4);

    // Created before the table viewer because createTableColumns assigns this provider to the
    // viewer.
    g_tableLabelProvider = new MdStatusTransitionsSelectionViewLabelProvider(
        g_triggerObject.getSessionId());

    createStandardTableViewer(4, true);
    createButtons();
    makeActions();
    fillActions();
    hookContextMenu();
    contributeToActionBars();
    getSite().setSelectionProvider(g_tableViewer);
  }

  /**
   * (non-Javadoc)
   * 
   * @see com.md.mdcms.views.MdFilterListView#createTableColumns()
   */
  @SuppressWarnings({ "unchecked", "unused"})
  @Override
  protected void createTableColumns() {

    EditingSupport es = null;
    TableViewerColumn tvc = null;
    Constructor<EditingSupport> ct = null;

    Collection<Item> headerItems = g_viewObject.getHeaders().values();
    // i counts every header, including hidden or blank ones that get no column, so the index
    // handed to the editing support is the header's position, not the column's.
    int i = 0;
    for (Item item : headerItems) {

      if ((item.canVisible()) && (!item.getValue().equals(""))) {

        tvc = new TableViewerColumn(g_tableViewer, SWT.NONE);
        try {
          tvc.getColumn().setText(item.getValue());
          tvc.getViewer().setLabelProvider(g_tableLabelProvider);
  				// Positions below the size of g_allSelectFieldList get the three-argument editing
  				// support and a fixed width. For example, with three entries, headers 0 to 2 use
  				// that constructor, and an MDOBJA header at position 3 falls to the else branch.
  				if (i < g_allSelectFieldList.size()) {

  					ct = g_editingSupportClass.getDeclaredConstructor(g_editingSupportConstrArgs3);
  					es = ct.newInstance(g_tableViewer, i, this);

            tvc.setEditingSupport(es);
            tvc.getColumn().setResizable(false);
            
    			} else {
            // Later columns are resizable, and only MDOBJA, MDFLDV and MDFLDV2 get the
            // five-argument editing support keyed by field id. MDOBJT, MDOBJD and any other id get
            // no editing support.
            if (item.getId().equals("MDOBJT")) {
            } else if (item.getId().equals("MDOBJA")) {
  						ct = g_editingSupportClass
  								.getDeclaredConstructor(g_editingSupportConstrArgs5);
  						es = ct.newInstance(false, g_tableViewer,
  								item.getId(), i, this);
  						tvc.setEditingSupport(es);
            } else if (item.getId().equals("MDOBJD")) {
            } else if (item.getId().equals("MDFLDV")) {
  						ct = g_editingSupportClass
  								.getDeclaredConstructor(g_editingSupportConstrArgs5);
  						es = ct.newInstance(false, g_tableViewer,
  								item.getId(), i, this);
  						tvc.setEditingSupport(es);
  					} else if (item.getId().equals("MDFLDV2")) {
  						ct = g_editingSupportClass
  								.getDeclaredConstructor(g_editingSupportConstrArgs5);
  						es = ct.newInstance(false, g_tableViewer,
  								item.getId(), i, this);
  						tvc.setEditingSupport(es);
  					}
            tvc.getColumn().setResizable(true);
  				}

        } catch (Exception e) {
          // Any reflection or construction failure keeps the column but empties its header, and
          // the loop goes on with the next header.
          tvc.getColumn().setText("");
        }
      }
      i++;
    }

    g_tableViewer.getTable().setHeaderVisible(true);
    g_tableViewer.getTable().setLinesVisible(true);
  }

  private void fixTableHeader() {

    // initialize helper HashMap
    Map<String, Boolean> idVisibleMap = new HashMap<String, Boolean>();

    // fill helper map with all field IDs
    List<IModel> objectList = g_viewObject.getList();
    for (IModel listObject : objectList) {
      List<Field> listObjectFields = listObject.getFieldList();
      for (Field field : listObjectFields) {
        String fieldId = field.getId();
        boolean fieldVisible = field.canVisible();
        // Both branches put the same value, so for each field id the visibility in the last row
        // that has it wins. For example, visible in row 0 but hidden in row 1 gives false, and the
        // header keyed by that id is removed below.
        if ((idVisibleMap.get(fieldId) != null) && (fieldVisible)) {
          idVisibleMap.put(fieldId, fieldVisible);
        } else {
          idVisibleMap.put(fieldId, fieldVisible);
        }
      }
    }  

    // if this field is not visible, remove it from header
    for (String key : idVisibleMap.keySet()) {
      if (!idVisibleMap.get(key)) {
        g_viewObject.getHeaders().remove(key);
      }
    }
  }

  private void createButtons() {

    ButtonMouseListener btnMouseListener = new ButtonMouseListener();

    // CONFIRM
    g_btnConfirm = new Button(g_parent, 2072);
    g_btnConfirm.setData("function", "CONFIRM");
    // Text and visibility both come from the view object, so without CONFIRM rights the button is
    // hidden rather than disabled.
    g_btnConfirm.setText(g_viewObject.getRequestCodeLabel("CONFIRM"));
    g_btnConfirm.setVisible(g_viewObject.isAllowedTo("CONFIRM")); // set of authorization
    // The button spans two grid columns with a 200-pixel width hint and does not grab extra space.
    GridData gd = new GridData(SWT.LEFT, SWT.FILL, false, false, 2, 1);
    gd.widthHint = 200;
    g_btnConfirm.setLayoutData(gd);
    g_btnConfirm.addMouseListener(btnMouseListener);
  }

  /**
   * context menu Initiates the context menu with the menu the list viewer.
   */
  private void hookContextMenu() {

    MenuManager menuMgr = new MenuManager("#PopupMenu");
    // The menu is emptied each time it opens and refilled by the listener, so its options follow
    // the row selected at that moment.
    menuMgr.setRemoveAllWhenShown(true);

    menuMgr.addMenuListener(new MdStatusTransitionsSelectionViewClosure(this));

    Menu menu = menuMgr.createContextMenu(g_tableViewer.getControl());
    g_tableViewer.getControl().setMenu(menu);
    // Registering with the site lets other plug-in contributions be added to this menu for the
    // viewer's selection.
    getSite().registerContextMenu(menuMgr, g_tableViewer);
  }

  /**
   * Dynamically fill window menue
   */
  private void contributeToActionBars() {

    IActionBars bars = getViewSite().getActionBars();
    fillLocalPullDown(bars.getMenuManager());
    fillLocalToolBar(bars.getToolBarManager());
  }

  private void fillLocalPullDown(IMenuManager manager) {
    manager.add(actionRefresh);
  }

  /**
   * show context menu (right click)
   * 
   * @param manager
   */
  private void fillContextMenu(IMenuManager manager) {

    // The viewer selection is synced first so getSelectedObjectInView returns the current row for
    // the option list.
    setTableViewerSelection();
    OptionListController.getOptionListFor(g_actionlist, manager, g_viewObject,
        getSelectedObjectInView(), null);
  }

  @Override
  protected void fillLocalToolBar(IToolBarManager manager) {
    // add here the desired MdActions
    super.fillLocalToolBar(manager);
  }

  @Override
  protected void makeActions() {

    makeFrameLoadAction();

    // The refresh action is a separate class holding this view. fillActions stores it under
    // "REFRESH".
    actionRefresh = new MdStatusTransitionsSelectionViewClosure2(this);
    actionRefresh.setText("REFRESH");
    actionRefresh.setToolTipText("REFRESH");
    actionRefresh.setImageDescriptor(MdPlugin.getImageDescriptor("icons/refresh.gif"));

  }

  @Override
  protected void fillActions() {

    g_actionlist.put("REFRESH", actionRefresh); // for frame load
  }

  // -----------------------------------------------------------------------

	public void setSelectAll() {
		// For each select field, row 0's ALL checkbox becomes true unless some row has that field
		// editable and false. Rows lacking the field or holding it read-only are ignored, and row
		// 0 itself is checked too. For example, editable values true and false for field A give
		// ALLA "false". An empty list returns early, since row 0 would not exist.
		boolean allSelected = true;
		List<IModel> models = g_viewObject.getList();
		if (models.isEmpty()) {
			return;
		}
		for (String selFieldName : g_selectFieldList) {
			allSelected = true;
			for (IModel iModel: models) {
				Field selField = iModel.getFieldsField(selFieldName);
				if ((selField != null) && (selField.canEdit())) {
					if (selField.getBooleanValue()) {
					} else {
						allSelected = false;
					}
				}
			}
			// The first row holds the "ALL" checkboxes.
			models.get(0).getFieldsField("ALL" + selFieldName).setValue(String.valueOf(allSelected));
		}
	}

	@Override
	public void propagateToModel(String fieldName, String value) {
		// Row 0 only gets its ALL fields adjusted. In other rows an editable field is set to
		// "true" only if the row has no ALL + fieldName field or that field is true, and then
		// every other select field of the row is cleared; any other value clears just this field.
		// For example, with select fields A and B, ("A","true") leaves row 0 with ALLB false, and
		// each eligible row with A true and B false.
		MdLog.logInfo("propagate for: " + fieldName + " / " + value);
		String allFieldName = "ALL" + fieldName;
		List<IModel> listObjects = g_viewObject.getList();
		int counter = 0;
		for (IModel iModel: listObjects) {
			if (counter < 1) {
				propagateToAllSelectFields(iModel, allFieldName, value);
			} else {
				Field field = iModel.getFieldsField(fieldName);
				Field fieldAll = iModel.getFieldsField(allFieldName);
				if ((field != null) && (field.canEdit())) {
					if (value.equals("true")) {
						if ((fieldAll == null) || (fieldAll.getBooleanValue())) {
							field.setValue(value);
							// The ternary always yields "false" here because value is "true" in
							// this branch.
							propagateToSelectFields(iModel, fieldName, ((value.equals("true"))?"false":"true"), false);
						}
					} else {
						propagateToSelectFields(iModel, fieldName, "false", true);
					}
				}
			}
			counter++;
		}
	}
	
	/**
	 * With thisField true, value goes only to fieldName; with false, it goes to every other select
	 * field and fieldName is left alone.
	 */
	private void propagateToSelectFields(IModel model, String fieldName, String value, boolean thisField) {
		for (String key: g_selectFieldList) {
			if (((key.equals(fieldName)) && (thisField)) ) {
				model.setFieldValue(key, value);
			} else if (((!key.equals(fieldName)) && (!thisField))) {
				model.setFieldValue(key, value);
			}
		}
	}

	@Override
	public void deselectSelectFields(IModel model, String fieldName, String value) {
		// Clears every select field of the given model except fieldName. It then applies the same
		// ALL-field rule as propagateToModel to row 0, so the list must not be empty.
		for (String key: g_selectFieldList) {
			if (!key.equals(fieldName)) {
				model.setFieldValue(key, "false");
			}
		}
		IModel firstModel = g_viewObject.getList().get(0);
		String allFieldName = "ALL" + fieldName;
		propagateToAllSelectFields(firstModel, allFieldName, value);
	}

	private void propagateToAllSelectFields(IModel iModel, String allFieldName, String value) {
		// Every ALL field other than allFieldName is always cleared. allFieldName itself is
		// written only when value is "false"; a "true" leaves it as it is.
		for (String key: g_allSelectFieldList) {
			if (!key.equals(allFieldName)) {
				iModel.setFieldValue(key, "false");
			} else {
				if (value.equals("false")) {
					iModel.setFieldValue(allFieldName, value);
				}
			}
		}
	}

	// used by the context menu listener to fill the menu
	static void access$0(MdStatusTransitionsSelectionView view, IMenuManager manager) {
		// fillContextMenu is private, so this package-level static method is how a separate class
		// in the package reaches it.
		view.fillContextMenu(manager);
	}
}
