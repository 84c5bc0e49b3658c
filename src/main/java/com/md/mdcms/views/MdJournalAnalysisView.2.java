/*
 * Eclipse view for journal analysis. It builds a filter form from the view object, adds one button
 * per request code, then fills a table whose columns get editing support created by reflection.
 * createPartControl calls these steps in a fixed order: the filter part and buttons go into the
 * scrolled form first, and the label provider is created before createStandardTableViewer attaches
 * it. propagateToModel keeps the checkbox fields of the model list consistent. The first list
 * entry holds the ALL flags, and every later entry treats its select fields like radio buttons.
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
import com.md.mdcms.views.factory.LabelFactory;
import com.md.mdcms.views.provider.MdJournalAnalysisEditingSupport;
import com.md.mdcms.views.provider.MdJournalAnalysisViewLabelProvider;
import com.md.mdcms.views.provider.MdViewContentProvider;

import java.lang.reflect.Constructor;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;

public class MdJournalAnalysisView extends MdFilterListView2 {
    public static Logger LOG =  LogManager.getLogger(MdJournalAnalysisView.class);

    public static final String ID = "com.md.mdcms.views.MdJournalAnalysisView";
    protected Class g_editingSupportClass;
    protected Class[] g_editingSupportConstrArgs3;
    protected Class[] g_editingSupportConstrArgs5;
    protected TextModifyAdapterDialog g_textModifyAdapter;
    protected List<String> g_allSelectFieldList;
    protected List<String> g_selectFieldList;


    public MdJournalAnalysisView() {
        super(ID);
        g_viewObject = new JournalAnalysis();
        // These lists are shared with JournalAnalysis, not copied here. The size of the ALL list
        // decides which leading table columns become checkbox columns.
        g_allSelectFieldList = JournalAnalysis.allSelectFieldList;
        g_selectFieldList = JournalAnalysis.selectFieldList;
        g_editingSupportClass = MdJournalAnalysisEditingSupport.class;
        // Both parameter arrays must match a declared constructor of the editing support class
        // exactly. Otherwise getDeclaredConstructor throws, and createTableColumns leaves that
        // column's header blank.
        g_editingSupportConstrArgs3 = new Class[] {TableViewer.class, int.class, MdJournalAnalysisView.class};
        g_editingSupportConstrArgs5 = new Class[] {boolean.class, TableViewer.class, String.class, int.class, MdJournalAnalysisView.class};
        g_isFilterLayoutFromFunction = true;
        g_columns = 12;
        // Four filter rows keyed 1 to 4, each listing four field names in display order. The
        // semicolon suffixes are kept exactly as written.
        g_filterFieldNamesOrder = new HashMap<>();
        g_filterFieldNamesOrder.put(1, Arrays.asList("FSDAT", "FSTIM;2", "FEDAT", "FETIM;2"));
        g_filterFieldNamesOrder.put(2, Arrays.asList("FUSER;2", "FJOBN;2", "FPGM;2", "FJACT;2"));
        g_filterFieldNamesOrder.put(3, Arrays.asList("FJRNN;2", "FJRNL;2", "FJRNI;2", "FILLER;3"));
        g_filterFieldNamesOrder.put(4, Arrays.asList("FFRCVN;2", "FFRCVL;2", "FTRCVN;2", "FTRCVL;2"));
    }

    @Override
    public void init(IViewSite site) throws PartInitException {
        super.init(site);
    }

    @Override
    public void createPartControl(Composite parent) {

        createStandardViewHeader(parent, SWT.FILL);
        // create the filter fields
        FilterModel filter = new FilterModel(g_viewObject);
        // The column count passed here is the literal 12, not g_columns, although both hold 12.
        createFilterPart(filter, 12, true);
        createFilterButtons(1);

        if (g_tableLabel == null) g_tableLabel = LabelFactory.createViewTableLabel(parent, SWT.FILL);
        g_tableLabel.setText(g_viewObject.getFieldValue("CAPTION"));
        g_tableLabelProvider = new MdJournalAnalysisViewLabelProvider(g_triggerObject.getSessionId());

        createStandardTableViewer();
        makeActions();
        fillActions();
        contributeToActionBars();
        getSite().setSelectionProvider(g_tableViewer);
        this.setFocus();
    }

    /**
     * Created once by createButtonAdapter and shared by every request-code button.
     */
    private MouseAdapter buttonAdapter;
    private int g_columns;

    /*
     * one button per request code of the view object, placed below the filter fields
     */
    private void createFilterButtons(int columns) {
        Composite btncomp;
        Button btn;
        GridData layoutData;
        GridLayout gd;

        // The buttons sit in their own composite below the filter fields, spanning the given
        // column count. With columns = 1, the buttons stack vertically.
        btncomp = new Composite(g_scrolledForm.getBody(), SWT.NONE);
        createButtonAdapter();
        gd = new GridLayout(columns, false);
        btncomp.setLayout(gd);
        layoutData = new GridData();
        layoutData.grabExcessHorizontalSpace = true;
        layoutData.grabExcessVerticalSpace = true;
        layoutData.horizontalSpan = columns;
        btncomp.setLayoutData(layoutData);

        for (Item item : g_viewObject.getRequestCodesSorted()) {
            btn = new Button(btncomp, 1);
            btn.setText(item.getValue());
            btn.setToolTipText(item.getValue());
            // The button text and tooltip show the item value, while the request code id is stored
            // on the widget under the key "REQUESTCODE".
            btn.setData("REQUESTCODE", item.getId());
            layoutData = new GridData();
            btn.setLayoutData(layoutData);
            btn.addMouseListener(buttonAdapter);
        }
    }

    private void createButtonAdapter() {
        // Lazy creation means repeated calls reuse one adapter instead of creating a listener per
        // call.
        if (buttonAdapter == null) {
            buttonAdapter = new MdJournalAnalysisViewClosure(this);
        }
    }

    protected void createStandardTableViewer() {

        g_tableViewer = new TableViewer(g_parent, SWT.FULL_SELECTION | SWT.H_SCROLL
                | SWT.V_SCROLL);

        g_tableViewer.setContentProvider(new MdViewContentProvider());
        // Columns are created after the content provider and before the label provider is set, and
        // the table is filled only at the end.
        this.createTableColumns();
        g_tableViewer.setLabelProvider(g_tableLabelProvider);


        g_tableViewer.setUseHashlookup(true);

        // The table spans 4 grid columns and grabs the extra space in both directions.
        GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true, 4, 1);
        g_tableViewer.getControl().setLayoutData(gd);

        // load the content of the view into the table
        // and sort by first column
        this.loadTableAndSort();
    }

    @Override
    protected void createTableColumns() {
        TableViewerColumn tvc;
        Collection<Item> headerItems = g_viewObject.getHeaders().values();
        Constructor<EditingSupport> ct;
        EditingSupport es;
        // i counts every header item, including skipped hidden or empty ones, so it stays equal to
        // the header position rather than the visible column index.
        int i =0;

        for (Item item : headerItems) {
            if (!item.canVisible() || item.getValue().equals("")) { i++; continue; }
            tvc = new TableViewerColumn(g_tableViewer, SWT.NONE);

            try {
                tvc.getColumn().setText(item.getValue());
                // Headers whose position is below the ALL-list size get the three-argument editing
                // support and a fixed width. For example, with three ALL fields, positions 0 to 2
                // are treated this way.
                if (i < g_allSelectFieldList.size()) {
                    ct = g_editingSupportClass.getDeclaredConstructor(g_editingSupportConstrArgs3);
                    es = ct.newInstance(g_tableViewer, i, this);
                    tvc.setEditingSupport(es);
                    tvc.getColumn().setResizable(false);
                } else {
                    tvc.getColumn().setResizable(true);

                    // Among the remaining resizable columns, only MINVAL, MAXVAL and MODREQ become
                    // editable, through the five-argument constructor with false as the first
                    // argument.
                    if (item.getId().equals("MINVAL") || item.getId().equals("MAXVAL")) {
                        ct = g_editingSupportClass.getDeclaredConstructor(g_editingSupportConstrArgs5);
                        es = ct.newInstance(false, g_tableViewer, item.getId(), i, this);
                        tvc.setEditingSupport(es);
                    } else if (item.getId().equals("MODREQ")) {
                        ct = g_editingSupportClass.getDeclaredConstructor(g_editingSupportConstrArgs5);
                        es = ct.newInstance(false, g_tableViewer, item.getId(), i, this);
                        tvc.setEditingSupport(es);
                    }
                }
            } catch(Exception e) {
                // Any reflection or construction failure keeps the column but blanks its header
                // text.
                tvc.getColumn().setText("");
            }
            i++;
        }
        // enable header lines for table viewer
        g_tableViewer.getTable().setHeaderVisible(true);
    }

    protected void hookListeners() {
        hookMouseAndKeyListenersForTableViewer();
        // Listeners are added to the table viewer, so this relies on g_tableViewer already
        // existing.
        g_tableViewer.addSelectionChangedListener(new MdJournalAnalysisViewClosure2(this));
    }

    /**
     * create the context menu of the table
     */
    private void hookContextMenu() {

        MenuManager menuMgr = new MenuManager("#PopupMenu");
        // Because the menu is emptied before each display, fillContextMenu rebuilds it every time
        // it opens.
        menuMgr.setRemoveAllWhenShown(true);
        menuMgr.addMenuListener(new MdJournalAnalysisViewClosure3(this));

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
        // The table selection is set before the option list is built from the action list, the
        // view object and the selected object.
        setTableViewerSelection();
        OptionListController.getOptionListFor(g_actionlist, manager, g_viewObject, getSelectedObjectInView(), null);
    }

    @Override
    protected void fillLocalToolBar(IToolBarManager manager) {
        super.fillLocalToolBar(manager);
    }

    @Override
    protected void makeActions() {
        makeFrameLoadAction();
        // Refresh action, registered under the key "REFRESH" by fillActions and added to the local
        // pull-down menu.
        actionRefresh = new MdJournalAnalysisViewClosure4(this);
        actionRefresh.setText("REFRESH");
        actionRefresh.setToolTipText("REFRESH");
        actionRefresh.setImageDescriptor(MdPlugin.getImageDescriptor("icons/refresh.gif"));
    }

    @Override
    protected void fillActions() {
        g_actionlist.put("REFRESH", actionRefresh);
    }

    @Override
    public void propagateToModel(String fieldName, String value) {
        MdLog.logInfo("propagate for: " + fieldName + " / " + value);
        // For field X, the row-level ALL flag is named XALL and the first entry's flag is named
        // ALLX.
        String fieldNameAll = fieldName + "ALL";
        String allFieldName = "ALL" + fieldName;
        final List<IModel> listObjects = g_viewObject.getList();
        Field field;
        Field fieldAll;
        int counter = 0;

        for (IModel iModel : listObjects) {
            // Counter is 0 only for the first list entry, which is handled as the ALL-flag row.
            if (counter < 1) {
                /*
                 * first entry is for ALL - flags
                 */
                propagateToAllSelectFields(iModel, allFieldName, value);
            } else {
                /*
                 * all other entries are for the single values
                 */
                field = iModel.getFieldsField(fieldName);
                fieldAll = iModel.getFieldsField(fieldNameAll);
                if (field != null && field.canEdit()) {
                    if (value.equals("true")) {
                        // A row whose XALL flag exists and is false is skipped. The counter is
                        // still incremented here because continue bypasses the increment at the
                        // end of the loop.
                        if (fieldAll != null && !fieldAll.getBooleanValue()) { counter++; continue; }
                        field.setValue(value);
                        // Value is "true" at this point, so the others get "false": X becomes true
                        // and every other select field in the row becomes false.
                        propagateToSelectFields(iModel, fieldName, (value.equals("true") ? "false" : "true"), false);
                    } else {
                        // Deselecting touches only X itself, setting it to false.
                        propagateToSelectFields(iModel, fieldName, "false", true);
                    }
                }
            }
            counter++;
        }
    }

    private void propagateToAllSelectFields
            (IModel iModel, String allFieldName, String value)
    {
        // Every ALL flag except allFieldName is cleared. allFieldName itself is written only when
        // value is "false", so selecting leaves it as it was. For example, ALLX with "true" clears
        // all other ALL flags and keeps ALLX.
        for (String key : g_allSelectFieldList) {
            if (!key.equals(allFieldName)) {
                iModel.setFieldValue(key, "false");
                continue;
            }
            if (value.equals("false")) iModel.setFieldValue(allFieldName, value);
        }
    }

    private void propagateToSelectFields
            (IModel model, String fieldName, String value, boolean thisField)
    {
        /*
         * all fields in one line are handled as single checkbox like radio buttons.
         * only one can be selected, all others are set to the given value
         */
        for (String key : g_selectFieldList) {
            // When thisField is true, only fieldName is set. When it is false, every other select
            // field is set and fieldName is left alone.
            if (key.equals(fieldName) && thisField) {
                model.setFieldValue(key, value);
                continue;
            }
            if (!key.equals(fieldName) && !thisField) model.setFieldValue(key, value);
        }
    }

    /**
     * Static bridge that lets other classes in this package reach the private fillContextMenu.
     */
    static void access$0(MdJournalAnalysisView view, IMenuManager manager) {
        view.fillContextMenu(manager);
    }
}
