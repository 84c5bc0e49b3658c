/*
 * Shows a list of source entries for import in a scrollable four-column grid dialog, where each
 * row carries a boolean select field. The user ticks or clears rows through a context menu, clicks
 * member or difference cells to open a source member or compare two members, and presses the
 * confirm button to send the view object to SourceListingForImportController. The response is then
 * merged back into the row models and shown as error text and field decorations. All methods share
 * the g_ state inherited from MdGridDialog. JFace builds the dialog area before the button bar, so
 * the table and the widget map exist by the time checkSelections and layout first run.
 */
package com.md.mdcms.dialogs;

import com.md.mdcms.MdLog;
import com.md.mdcms.controller.CompareController;
import com.md.mdcms.controller.SourceListingForImportController;
import com.md.mdcms.model.Comparison;
import com.md.mdcms.model.Container;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.MdMessage;
import com.md.mdcms.model.Operation;
import com.md.mdcms.model.Row;
import com.md.mdcms.model.SourceListingForImport;
import com.md.mdcms.views.provider.MdSLIViewLabelProvider;

import java.util.HashMap;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.SWTResourceManager;

public class SourceListingForImportDialog extends MdGridDialog {

    /**
     * Counts calls to layout; the shell width is forced only while this is still zero.
     */
    private int layoutCounter = 0;

    /**
     * Context-menu action that sets the select field to true; it is created in makeActions, which
     * createDialogArea calls whether or not the list is empty.
     */
    private Action actionSelect;

    private Action actionUnselect;

    /**
     * Passes false to the base dialog and takes both select-field lists from
     * SourceListingForImport. doSelectUnselect later uses the first entry of g_selectFieldList as
     * the field it toggles.
     */
    public SourceListingForImportDialog(Shell parentShell, IModel listObject) {
        super(parentShell, listObject, false);
        g_allSelectFieldList = SourceListingForImport.allSelectFieldList;
        g_selectFieldList = SourceListingForImport.selectFieldList;
        g_doNotSortWithFirstColumn = true;
    }

    @Override
    protected Point getInitialSize() {
        // Only the computed height is kept; the width is fixed at 1600 pixels whatever the content
        // needs.
        Point defaultSize = getShell().computeSize(SWT.DEFAULT,
                SWT.DEFAULT, true);
        return new Point(1600, defaultSize.y);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        g_parent = parent;
        parent.getShell().setText("Source listing for import");
        Composite container = (Composite) super.createDialogArea(parent);
        createMenuToolbar("Source Listing for Import", g_viewObject.createTitel(), true);

        // Scrolls in both directions, and the expand flags stretch the inner composite to fill the
        // viewport.
        g_scrolledComposite = new ScrolledComposite(container, SWT.BORDER | SWT.H_SCROLL
                | SWT.V_SCROLL);
        g_scrolledComposite.setExpandHorizontal(true);
        g_scrolledComposite.setExpandVertical(true);
        GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);

        g_scrolledComposite.setLayoutData(gd);
        g_compositeInScrolledComposite = new Composite(g_scrolledComposite, SWT.NONE);
        g_scrolledComposite.setContent(g_compositeInScrolledComposite);

        // All widgets in the inner composite share four columns, matching the column count passed
        // to the label, field and table builders below.
        GridLayout layout = new GridLayout(4, false);
        layout.marginRight = 2;
        layout.marginLeft = 2;
        g_compositeInScrolledComposite.setLayout(layout);

        createStandardTableLabel(g_compositeInScrolledComposite, 4);
        g_tableLabel.setText(g_viewObject.createTitel());

        // Collects the header widgets by field name. updateView and handleObjectDecoration look up
        // MDRFP, MDPROJ, MDTASK and MDSTSK here.
        g_uiObjects = new HashMap<String, Object>();
        createDialogFieldsBrandNew(g_compositeInScrolledComposite, 4, true);
        // The table viewer and its listeners exist only when the list has entries. With an empty
        // list, g_tableViewer is not created here, so hookContextMenu below is skipped as well.
        if (g_viewObject.getList() != null && !g_viewObject.getList().isEmpty()) {
            g_tableLabelProvider = new MdSLIViewLabelProvider(g_sessionId);
            g_tableLabelProvider.setAllSelectFieldList(SourceListingForImport.allSelectFieldList);
            createStandardTableViewer(g_compositeInScrolledComposite, 4, true);
            hookListeners();
        }
        else {
            // With no entries the yellow message is the only content, and no label provider or
            // listeners are attached.
            g_errorText.setText("no objects found");
            g_errorText.setBackground(SWTResourceManager.getColor(SWT.COLOR_YELLOW));
            g_errorText.setVisible(true);
        }

        MdLog.logError(LOG, "SourceListingForImportDialog container created", null);

        // The actions are built even without a table, but they are only reachable through the
        // context menu hooked below.
        makeActions();
        if (g_viewObject.getList() != null && !g_viewObject.getList().isEmpty()) {
            hookContextMenu();
        }

        return container;
    }

    protected void makeActions() {
        actionSelect = new Action() {
            @Override
            public void run() {
                doSelectUnselect(true);
            }
        };
        actionSelect.setText("Select");
        actionSelect.setToolTipText("Select");
        actionSelect.setImageDescriptor(addDescriptor);

        actionUnselect = new Action() {
            @Override
            public void run() {
                doSelectUnselect(false);
            }
        };
        actionUnselect.setText("Unselect");
        actionUnselect.setToolTipText("Unselect");
        actionUnselect.setImageDescriptor(removeDescriptor);
    }

    /**
     * Sets or clears the select field of each IModel in g_selectedObjectsInView and ignores other
     * objects. Selecting writes "true" only when the field is editable and currently false.
     * Unselecting writes "false" whenever the field is true, without checking canEdit. For
     * example, a row marked done by updateViewObject cannot be selected again, but it can still be
     * cleared.
     */
    protected void doSelectUnselect(boolean select) {
        for (Object object : g_selectedObjectsInView) {
            if (object instanceof IModel) {
                // Needs g_selectFieldList to have at least one entry, and every selected model to
                // have that field.
                Field selField = (((IModel) object).getFieldsField(g_selectFieldList.get(0)));
                if ((selField.canEdit() && select && !selField.getBooleanValue())
                        || (!select && selField.getBooleanValue())) {
                    selField.setValue(String.valueOf(select));
                }
            }
        }
        // After the values change, the select-all state and the selection checks are recomputed
        // and the table redraws the changed rows.
        setSelectAll();
        checkSelections();
        getTableViewer().refresh(true);

    }

    private void hookContextMenu() {
        MenuManager menuMgr = new MenuManager("#PopupMenu");
        // With remove-all-when-shown set, the manager is emptied before each showing, so
        // fillContextMenu can add both actions every time without duplicating them.
        menuMgr.setRemoveAllWhenShown(true);
        menuMgr.addMenuListener(new IMenuListener() {
            public void menuAboutToShow(IMenuManager manager) {
                fillContextMenu(manager);
            }
        });
        Menu menu = menuMgr.createContextMenu(g_tableViewer.getControl());
        g_tableViewer.getControl().setMenu(menu);
    }

    private void fillContextMenu(IMenuManager manager) {
        // Runs each time the menu is about to open, before the two actions are added.
        setTableViewerSelection();
        manager.add(actionSelect);
        manager.add(actionUnselect);
    }

    protected void hookListeners() {
        hookMouseAndKeyListenersForTableViewer();
        // Selection events are acted on only while g_mouseLeftDown is set, so keyboard-driven
        // selection changes open nothing.
        g_tableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
            @Override
            public void selectionChanged(SelectionChangedEvent event) {
                IModel selectedObject = null;
                if (g_mouseLeftDown) {
                    try {
                        setTableViewerSelection();
                        selectedObject = getSelectedObjectInView();
                        // A click also needs a column name; without one, no source or compare
                        // action starts.
                        if (selectedObject != null && g_selectedColumnName != null) {
                            selectedObject.setOpenInNewTab(false);
                            processLeftMouseClick(selectedObject);
                        }
                    } catch (Exception e) {
                        MdLog.logError(e);
                    }
                    // The column name is cleared after every handled mouse selection, even when
                    // processing threw, so a later selection cannot reuse a stale column.
                    g_selectedColumnName = null;
                }
            }
        });
    }

    /**
     * Chooses an action by the clicked column. MDIMBR opens the member named by the
     * MDILIB/MDISFL/MDIMBR values, and MDLMBR opens the one named by MDLLIB/MDLSFL/MDLMBR. MDDIFF
     * compares the two members only when its value is CODE or TYPE. Any other column or value does
     * nothing.
     */
    protected void processLeftMouseClick(IModel selectedObject) {
        if (g_selectedColumnName != null && g_selectedColumnName.equals("MDIMBR")) {
            // The request copies MDAGP and MDLVL from the row and maps the row's library, file and
            // member values onto SRCLIB, SRCFIL and SRCMBR.
            IModel obj = new SourceListingForImport();
            obj.setSessionId(g_sessionId);
            obj.putField(new Field("MDAGP", selectedObject.getFieldValue("MDAGP")));
            obj.putField(new Field("MDLVL", selectedObject.getFieldValue("MDLVL")));
            obj.putField(new Field("SRCLIB", selectedObject.getFieldValue("MDILIB")));
            obj.putField(new Field("SRCFIL", selectedObject.getFieldValue("MDISFL")));
            obj.putField(new Field("SRCMBR", selectedObject.getFieldValue("MDIMBR")));
            sourceAction(obj, false, false);
        }
        else if (g_selectedColumnName != null && g_selectedColumnName.equals("MDLMBR")) {
            IModel obj = new SourceListingForImport();
            obj.setSessionId(g_sessionId);
            obj.putField(new Field("MDAGP", selectedObject.getFieldValue("MDAGP")));
            obj.putField(new Field("MDLVL", selectedObject.getFieldValue("MDLVL")));
            obj.putField(new Field("SRCLIB", selectedObject.getFieldValue("MDLLIB")));
            obj.putField(new Field("SRCFIL", selectedObject.getFieldValue("MDLSFL")));
            obj.putField(new Field("SRCMBR", selectedObject.getFieldValue("MDLMBR")));
            sourceAction(obj, false, false);
        }
        else if (g_selectedColumnName != null && g_selectedColumnName.equals("MDDIFF") &&
                (selectedObject.getFieldValue("MDDIFF").equals("CODE") || selectedObject.getFieldValue("MDDIFF").equals("TYPE"))) {
            // Side 1 of the comparison takes the MDI* values and side 2 the MDL* values, with both
            // source types set to "M".
            IModel compModel = new Comparison();
            compModel.setSessionId(selectedObject.getSessionId());
            compModel.putField(new Field("MDAGP", selectedObject.getFieldValue("MDAGP")));
            compModel.putField(new Field("MDLVL", selectedObject.getFieldValue("MDLVL")));
            compModel.putField(new Field("SRCTYP1", "M"));
            compModel.putField(new Field("MDSLIB1", selectedObject.getFieldValue("MDILIB")));
            compModel.putField(new Field("MDSFIL1", selectedObject.getFieldValue("MDISFL")));
            compModel.putField(new Field("MDSMBR1", selectedObject.getFieldValue("MDIMBR")));
            compModel.putField(new Field("SRCTYP2", "M"));
            compModel.putField(new Field("MDSLIB2", selectedObject.getFieldValue("MDLLIB")));
            compModel.putField(new Field("MDSFIL2", selectedObject.getFieldValue("MDLSFL")));
            compModel.putField(new Field("MDSMBR2", selectedObject.getFieldValue("MDLMBR")));
            CompareController compareController = new CompareController();
            compareController.compareAction(compModel, "COMPARE");
        }
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // The confirm button exists only when the view object allows CONFIRM and starts disabled;
        // checkSelections below runs after both buttons are created.
        if (g_viewObject.isAllowedTo("CONFIRM")) {
            createButton(parent, IDialogConstants.OK_ID, g_viewObject.getRequestCodeLabel("CONFIRM"), false);
            getButton(IDialogConstants.OK_ID).setEnabled(false);
        }

        createButton(parent, IDialogConstants.CLOSE_ID, IDialogConstants.CLOSE_LABEL, false);
        checkSelections();
        MdLog.logError(LOG, "createButtonsForButtonBar before layout", null);
        // In the usual flow this is the first call to layout, so it is the one that sets the shell
        // width.
        layout();
        MdLog.logError(LOG, "createButtonsForButtonBar after layout", null);
    }

    @Override
    protected void buttonPressed(int buttonId) {
        // Runs before any button is handled, including close.
        setDialogLocation();
        if (buttonId == IDialogConstants.OK_ID) {
            doConfirm();
        }
        else {
            // Any button other than confirm, here the close button, ends the dialog with the
            // cancel code. Confirm keeps the dialog open.
            super.buttonPressed(IDialogConstants.CANCEL_ID);
        }
    }

    private void doConfirm() {
        try {
            // The selected row indices are read before processing and refreshing. Afterwards only
            // the last of them is selected again, so with rows 2 and 5 selected, row 5 stays
            // selected.
            int[] selectionIndices = g_tableViewer.getTable().getSelectionIndices();
            fillModelFields();
            SourceListingForImportController.process(g_viewObject);
            updateViewObject();
            updateView();
            g_tableViewer.refresh(true);
            checkSelections();
            if (selectionIndices.length > 0) {
                g_tableViewer.getTable().setSelection(selectionIndices[selectionIndices.length - 1]);
            }
            layout();
        } catch (Exception e) {
            // Any exception from filling, processing or refreshing ends up here, so the view may
            // be only partly updated.
            new MdMessage(g_sessionId, 30, "processing confirm", e, true);
        }
    }

    /**
     * Does nothing when the response has no SCREEN container, and then both error flags keep their
     * earlier values. Otherwise the flags are reset, the screen fields are merged into the view
     * object, and the rows are merged only when the screen container has no GLOBALERR.
     */
    protected void updateViewObject() {
        Operation operation = g_viewObject.getResponseOperation();
        if (operation.getContainer("SCREEN") != null) {
            Container screenContainer = operation.getContainer("SCREEN");
            String function = g_viewObject.getUPDATE_FUNCTION();
            g_viewObject.addUpdateFields(screenContainer.getFieldMap(function));

            g_hasGlobalError = false;
            g_hasRowErrors = false;

            if (!screenContainer.isFieldValue("GLOBALERR")) {
                List<Row> rows = screenContainer.getRows();
                List<IModel> models = g_viewObject.getList();
                for (Row row : rows) {
                    // ROWNR is used as a zero-based index into the model list, so "0" updates the
                    // first row. A non-numeric value throws NumberFormatException, and an
                    // out-of-range one throws IndexOutOfBoundsException.
                    IModel mo = models.get(Integer.parseInt(row.getItemValue("ROWNR")));
                    mo.addUpdateFields(row.getSortedItemsMapAsFieldsOld(function));
                    if (mo.isFieldValue("ROWERR")) {
                        g_hasRowErrors = true;
                    }
                    if (mo.isFieldValue("ROWDONE")) {
                        // A row reported as ROWDONE gets non-editable select fields, which stops
                        // doSelectUnselect from selecting it again.
                        setSelectFieldsEditable(mo, "false");
                    }
                }
            }
            else {
                g_hasGlobalError = true;
            }
        }
    }

    /**
     * Clears the message and hides all four header decorations first, so markers from an earlier
     * confirm never remain. Each marker is shown again only when GLOBALERR and its own flag are
     * both set on the view object. This requires g_uiObjects to hold a Text with a "decoration"
     * entry for each of the four names.
     */
    protected void updateView() {
        g_errorText.setText("");
        g_errorText.setVisible(false);

        Text rfpText = (Text) g_uiObjects.get("MDRFP");
        ControlDecoration rfpControlDecoration = (ControlDecoration) rfpText.getData("decoration");
        rfpControlDecoration.hide();
        Text projText = (Text) g_uiObjects.get("MDPROJ");
        ControlDecoration projControlDecoration = (ControlDecoration) projText.getData("decoration");
        projControlDecoration.hide();
        Text taskText = (Text) g_uiObjects.get("MDTASK");
        ControlDecoration taskControlDecoration = (ControlDecoration) taskText.getData("decoration");
        taskControlDecoration.hide();
        Text stskText = (Text) g_uiObjects.get("MDSTSK");
        ControlDecoration stskControlDecoration = (ControlDecoration) stskText.getData("decoration");
        stskControlDecoration.hide();

        if (g_viewObject.isFieldValue("GLOBALERR")) {
            if (g_viewObject.isFieldValue("RFPERR")) {
                rfpControlDecoration.show();
            }
            if (g_viewObject.isFieldValue("PROJERR")) {
                projControlDecoration.show();
            }
            if (g_viewObject.isFieldValue("TASKERR")) {
                taskControlDecoration.show();
            }
            if (g_viewObject.isFieldValue("STSKERR")) {
                stskControlDecoration.show();
            }
            g_errorText.setText(g_viewObject.getErrorMessage());
            g_errorText.setVisible(true);
            g_errorText.setBackground(g_viewObject.getErrorColor());
        }
    }

    /**
     * Copies view-object values into the header widgets, finding each widget's field through its
     * "fieldName" data. Boolean.valueOf makes a check box unselected for any value other than
     * "true", ignoring case, including null.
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
            }
            else if (widget instanceof Text) {
                Text text = (Text) widget;
                fieldName = (String) text.getData("fieldName");
                fieldValue = g_viewObject.getFieldValue(fieldName);
                text.setText(fieldValue);
            }
        }
    }

    /**
     * Does nothing when the widget map is missing or empty, or when no Text is registered under
     * fieldName.
     */
    protected void handleObjectDecoration(String fieldName, boolean enabled) {
        if (g_uiObjects != null && !g_uiObjects.isEmpty()) {
            Text text = (Text) g_uiObjects.get(fieldName);
            if (text != null) {
                ControlDecoration controlDecoration = (ControlDecoration) text.getData("decoration");
                if (enabled) {
                    controlDecoration.show();
                }
                else {
                    controlDecoration.hide();
                }
            }
        }
    }

    @Override
    public void layout() {
        Point point = g_parent.getShell().getSize();
        int x = point.x;

        // the shell width is only set on the first layout pass
        if (layoutCounter == 0) {
            g_parent.getShell().setSize(1400, point.y);
        }

        layoutCounter++;
    }

}
