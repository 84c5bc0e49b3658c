/*
 * Shows the tokens to update on a pipeline server as a table with an apply checkbox per row, and
 * posts the user's choices back through the update controller. Row 0 of the view object's list is
 * an apply-all row carrying an APPLYALL field. checkSelectionOptions either makes that row visible
 * or drops it, and it runs before the table is built, so the table input is already final. On
 * Confirm the apply-all row is taken out before the dialog fields are copied into the models and
 * posted. If the server does not answer DONE, the row is put back at index 0 and the errors are
 * shown in the still-open dialog.
 */
package com.md.mdcms.dialogs;

import com.md.mdcms.MdConstants;
import com.md.mdcms.MdLog;
import com.md.mdcms.MdPlugin;
import com.md.mdcms.MdStore;
import com.md.mdcms.MdUtil;
import com.md.mdcms.Resource;
import com.md.mdcms.controller.UpdateController;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.Item;
import com.md.mdcms.model.Model;
import com.md.mdcms.views.model.SelectItem;
import com.md.mdcms.views.model.SelectItemData;
import com.md.mdcms.views.provider.UpdateTokenForPipelineEditingSupport;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.jface.viewers.IFontProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * This dialog is used to display Update tokens for Pipeline server.
 */
public class UpdateTokenForPipelineDialog extends MdGridDialog implements MdConstants {
    /**
     * Logger used by layout, buttonPressed and createTableColumns.
     */
    protected static Logger LOG = LogManager.getLogger(UpdateTokenForPipelineDialog.class);

    // Set when a row after the first has an editable apply flag; then the apply-all row is shown.
    private boolean g_showApplyAllRow = false;

    /**
     * Registers APPLY as the base dialog's selection field list and turns off sorting by the first
     * column.
     */
    public UpdateTokenForPipelineDialog(Shell parentShell, IModel model) {
        super(parentShell, model);
        g_selectFieldList = Arrays.asList(new String[] { "APPLY" });
        g_doNotSortWithFirstColumn = true;
    }

    /**
     * Text for each cell comes from the field at the same column index: L fields are mapped
     * through their DDL, B fields show only their label, and other fields show their raw value. B
     * fields also get a cached checkbox image, and rows with an APPDSCALL field are drawn bold on
     * the title background.
     */
    class ViewLabelProvider extends LabelProvider implements ITableLabelProvider, IFontProvider, IColorProvider {
        /**
         * Keyed by descriptor, so each distinct checkbox image is created once per provider and
         * then reused for every row that needs it.
         */
        private Map<ImageDescriptor, Image> imageCache = new HashMap<ImageDescriptor, Image>(11);

        public String getColumnText(Object obj, int columnIndex) {

            try {
                // Any exception in here, such as a failed cast or a failing lookup, ends in the
                // catch below and yields an empty cell.
                IModel model = (Model) obj;
                Field field = model.getField(columnIndex);
                if (field == null || !field.canVisible()) {
                    return "";
                } else {
                    String fieldName = field.getId();
                    String fieldType = field.getType();
                    String fieldValue = field.getValue();

                    if (fieldType != null) {
                        if (fieldType.equals("L")) {
                            // A blank value is looked up as a single space, so a blank selection
                            // matches a DDL entry keyed by " ".
                            if ("".equals(fieldValue)) {
                                fieldValue = " ";
                            }
                            String ddlValue = " ";
                            SelectItemData sid = MdStore.getDdl(g_sessionId, field);
                            // Custom-value lists fall back to the raw value when nothing matches;
                            // for example, value "X1" with no DDL entry is shown as "X1".
                            if (sid != null && sid.isWithCustomValue()) {
                                SelectItem si = sid.getSelectItems().get(fieldValue);
                                if (si == null || si.getDdlValue() == null) {
                                    // this field allows custom values,
                                    // so the raw field value is shown.
                                    ddlValue = fieldValue;
                                } else {
                                    ddlValue = si.getDdlValue();
                                }
                            } else {
                                // Without custom values, a missing item or missing DDL data throws
                                // inside this lookup, and the cell then shows a diagnostic text
                                // naming the field id and value.
                                try {
                                    ddlValue = sid.getSelectItems().get(fieldValue).getDdlValue();
                                } catch (Exception e) {
                                    ddlValue = "no DDL value for id:" + fieldName + " / value: " + fieldValue;
                                    return ddlValue;
                                }
                            }
                            // A DDL entry with a null text is shown as a single space rather than
                            // null.
                            if (ddlValue != null) {
                                return ddlValue;
                            } else {
                                return " ";
                            }
                        } else {
                            // Checkbox cells get text only when a non-empty tooltip exists; the
                            // box itself is drawn by getColumnImage.
                            if ("B".equals(field.getType())) {
                                if (field.getTooltip() != null && !field.getTooltip().equals("")) {
                                    return field.getLabel();
                                } else {
                                    return "";
                                }
                            } else {
                                return fieldValue;
                            }
                        }
                    } else {
                        // Fields without a type follow the same rule: the label is shown only when
                        // a tooltip is set.
                        if (field.getTooltip() != null && !field.getTooltip().equals("")) {
                            return field.getLabel();
                        } else {
                            return "";
                        }
                    }
                }
            } catch (Exception e) {
                return "";
            }
        }

        /**
         * These are shared provider state; getColumnImage clears them on each call so that a
         * non-checkbox cell returns null instead of the previous cell's image.
         */
        ImageDescriptor descriptor = null;
        Image image = null;

        public Image getColumnImage(Object obj, int columnIndex) {
            descriptor = null;
            image = null;

            IModel model = (IModel) obj;
            Field field = model.getField(columnIndex);
            // Only visible B fields get an image, taken from the field's checkbox image path
            // through the plugin's descriptor lookup and the cache.
            if (field != null && "B".equals(field.getType()) && field.canVisible()) {
                descriptor = MdPlugin.getImageDescriptor(model.getField(columnIndex).getCheckboxImagePath());
                if (descriptor != null) {
                    image = imageCache.get(descriptor);
                    if (image == null) {
                        image = descriptor.createImage();
                        imageCache.put(descriptor, image);
                    }
                }
            }

            return image;
        }

        /**
         * Only the presence of an APPDSCALL field matters here, not its value; such rows get the
         * title background colour and all others keep the default.
         */
        public Color getBackground(Object obj) {
            try {
                IModel model = (Model) obj;
                Field field = model.getFieldsField("APPDSCALL");
                if (field == null) {
                    return null;
                } else {
                    return SWTResourceManager.getColor(SWT.COLOR_TITLE_BACKGROUND);
                }
            } catch (Exception e) {
                return null;
            }
        }

        public Color getForeground(Object obj) {
            return null;
        }

        /**
         * The same APPDSCALL test picks a bold Arial 10 font for the row.
         */
        public Font getFont(Object obj) {
            try {
                IModel model = (Model) obj;
                Field field = model.getFieldsField("APPDSCALL");
                if (field == null) {
                    return null;
                } else {
                    return SWTResourceManager.getFont("Arial", 10, SWT.BOLD, false, false);
                }
            } catch (Exception e) {
                return null;
            }
        }
    }

    @Override
    protected Control createDialogArea(Composite _parent) {
        // The parent is kept for layout, which relayouts and resizes its shell.
        g_parent = _parent;

        // Set dialog title.
        _parent.getShell().setText(Resource.getDialogResourceString("UPDATE_TOKEN_PIPELINE_SERVER"));

        // Decide whether the apply-all row is shown.
        checkSelectionOptions();

        // Layout parent composite.
        Composite container = (Composite) super.createDialogArea(_parent);
        container.setLayout(new GridLayout());
        container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        // Create a bordered ScrolledComposite with scroll bars that expands
        // in both directions
        g_scrolledComposite = new ScrolledComposite(container, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
        g_scrolledComposite.setExpandHorizontal(true);
        g_scrolledComposite.setExpandVertical(true);
        GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
        g_scrolledComposite.setLayoutData(gd);

        // Create a composite that will be the only child of the
        // ScrolledComposite
        g_compositeInScrolledComposite = new Composite(g_scrolledComposite, SWT.NONE);
        g_scrolledComposite.setContent(g_compositeInScrolledComposite);
        // Four columns; the table label, the dialog fields and the table all span 4.
        GridLayout layout = new GridLayout(4, false);
        layout.marginRight = 1;
        layout.marginLeft = 1;
        g_compositeInScrolledComposite.setLayout(layout);
        g_compositeInScrolledComposite.setLayoutData(gd);

        // Create standard table label with information.
        createStandardTableLabel(g_compositeInScrolledComposite, 4);
        g_tableLabel.setText((g_viewObject.createTitel()));

        // Create simple field for item.
        g_uiObjects = new HashMap<>();
        // g_uiObjects is given a fresh map before the dialog fields are created into it.
        createDialogFieldsBrandNew(g_compositeInScrolledComposite, 4, true);

        // When the list has no rows, a yellow message is shown and no viewer is created here, so
        // layout takes its branch for a missing table.
        if (g_viewObject.getList() == null || g_viewObject.getList().isEmpty()) {
            // No tokens to update.
            g_errorText.setText("No Token for update for Pipeline Server found");
            g_errorText.setBackground(SWTResourceManager.getColor(SWT.COLOR_YELLOW));
            g_errorText.setVisible(true);
        } else {
            // Create viewer for fields.
            g_tableViewer = new TableViewer(g_compositeInScrolledComposite, SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION);
            // Hash lookup speeds up mapping model elements to table items.
            g_tableViewer.setUseHashlookup(true);
            g_tableViewer.setContentProvider(new MdGridDialog.ViewContentProvider());
            // Columns must exist before the label provider and input are set, so that each column
            // index lines up with a model field index.
            createTableColumns();
            g_tableViewer.setLabelProvider(new UpdateTokenForPipelineDialog.ViewLabelProvider());
            g_tableViewer.setInput(g_viewObject.getList());
            gd = new GridData();
            gd.grabExcessHorizontalSpace = true;
            gd.grabExcessVerticalSpace = true;
            gd.horizontalAlignment = GridData.FILL;
            gd.verticalAlignment = GridData.FILL;
            gd.horizontalSpan = 4;
            // The table keeps at least 600 by 300 pixels even when the dialog is small.
            gd.minimumHeight = 300;
            gd.minimumWidth = 600;
            g_tableViewer.getControl().setLayoutData(gd);
            g_tableViewer.refresh();
            MdUtil.resizeTableColumns(g_tableViewer);

        }
        return container;
    }

    /*
     * The first row in the table holds the apply flag 'APPLYALL'.
     * It is made visible if any other row has an editable 'APPLY' field,
     * otherwise the first row is removed.
     */
    private void checkSelectionOptions() {
        // Scans rows from index 1 and stops at the first editable APPLY field. For example, with
        // rows [apply-all, A read-only, B editable], the flag is set at B and row 0 becomes
        // visible; with [apply-all, A read-only], row 0 is removed.
        List<IModel> _models = g_viewObject.getList();
        IModel mo;
        Field APPLYField;
        int _counter = 0;
        Iterator<IModel> it = _models.iterator();
        while (it.hasNext()) {
            mo = it.next();
            if (_counter > 0) {
                if (!g_showApplyAllRow) {
                    APPLYField = mo.getFieldsField("APPLY");
                    if (APPLYField.canEdit()) {
                        g_showApplyAllRow = true;
                    }
                }
                if (g_showApplyAllRow) {
                    break;
                }
            }
            _counter++;
        }

        if (!g_showApplyAllRow) {
            g_viewObject.getList().remove(0);
        }
        if (g_showApplyAllRow) {
            g_viewObject.getList().get(0).getFieldsField("APPLYALL").setVisible("true");
        }
        // Called only after the list has its final shape.
        setSelectAll();

    }

    @Override
    public void propagateToModel(String fieldName, String value) {
        MdLog.logInfo("propagate: " + "fieldName / value: " + fieldName + " / " + value);
        List<IModel> listObjects = g_viewObject.getList();
        IModel mo;
        Field field;
        Iterator<IModel> it = listObjects.iterator();
        while (it.hasNext()) {
            mo = it.next();
            field = mo.getFieldsField(fieldName);
            if (field != null && field.canEdit()) {
                field.setValue(value);
            }
        }
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // Confirm button only when allowed, Cancel always
        if (g_viewObject.isAllowedTo("CONFIRM")) {
            createButton(parent, IDialogConstants.OK_ID, g_viewObject.getRequestCodeLabel("CONFIRM"), true);
        }
        createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
        checkSelections();
        layout();

    }

    @Override
    public void layout() {
        MdLog.logDebug(LOG, "layout entered");
        g_parent.layout(true, true);
        if (g_tableViewer != null) {
            MdLog.logError(LOG, "layout - before resizeTableColumns", null);
            MdUtil.resizeTableColumns(g_tableViewer);
            MdLog.logError(LOG, "layout - after resizeTableColumns", null);

        }

        if (g_scrolledComposite != null) {
            g_scrolledComposite.setMinSize(g_compositeInScrolledComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
        }
        if (g_compositeInScrolledComposite != null) {
            g_compositeInScrolledComposite.getShell().setMinimumSize(g_compositeInScrolledComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
        }
        if (g_tableViewer != null) {
            g_tableViewer.getTable().getShell().setMinimumSize(SWT.DEFAULT, SWT.DEFAULT);
        }
        g_parent.getShell().setMinimumSize(g_parent.computeSize(SWT.DEFAULT, SWT.DEFAULT));
        Point point = g_parent.getShell().getSize();
        int x = point.x;
        if (g_tableViewer != null) {
            g_parent.getShell().setSize(1000, 500);
        } else {
            g_parent.getShell().setSize(1000, 400);
        }
    }

    @Override
    protected void buttonPressed(int buttonId) {
        setDialogLocation();
        if (buttonId == IDialogConstants.CANCEL_ID) {
            super.buttonPressed(buttonId);
            return;
        }
        IModel removedModel = null;
        if (g_showApplyAllRow) {
            // The apply-all row is removed so it is not posted with the token rows.
            removedModel = g_viewObject.getList().remove(0);
        }
        try {
            // Dialog inputs must be copied into the models before posting, or the post would carry
            // the old values.
            fillModelFieldFromDialogFields();
            // g_viewObject is replaced by the controller's result, so the restore below inserts
            // into the new list.
            g_viewObject = UpdateController.postUpdateCall(g_viewObject);

            // The DONE field decides success; only then does the base handler close the dialog.
            if (g_viewObject.isFieldValue("DONE")) {
                super.buttonPressed(buttonId);
            } else {
                if (removedModel != null) {
                    // The apply-all row goes back to index 0 so row 0 again matches what
                    // checkSelectionOptions set up.
                    g_viewObject.getList().add(0, removedModel);
                }
                g_viewObject.attachError();
                // Errors are attached and the fields are refilled from the returned object, and
                // the dialog stays open for correction.
                fillDialogFields();
            }

        } catch (IllegalAccessException e1) {
            // Reflection errors from the controller are only logged, and the dialog stays open.
            MdLog.logError(LOG, e1);
        } catch (InstantiationException e) {
            MdLog.logError(LOG, e);
        }

    }

    @Override
    public void createTableColumns() {
        Item item;

        // The sort listener is created once and shared by all sortable columns.
        if (g_tableSortListener == null) {
            g_tableSortListener = new MdGridDialog.TableSortListener();
        }
        List<Item> itemsList = new ArrayList<Item>(g_viewObject.getHeaders().values());
        Iterator<Item> it = itemsList.iterator();
        int i = 0;

        TableViewerColumn tvc;
        while (it.hasNext()) {
            item = it.next();
            if (!item.getValue().equals("")) {
                // add a column
                tvc = new TableViewerColumn(g_tableViewer, SWT.NONE);
                TableColumn currentTableColumn = tvc.getColumn();
                try {
                    currentTableColumn.setText((item.getValue()));
                    if (i == 0) {
                        tvc.setEditingSupport(new UpdateTokenForPipelineEditingSupport(g_tableViewer, i, this));
                    } else if (i == 1) {
                        tvc.setEditingSupport(new UpdateTokenForPipelineEditingSupport(g_tableViewer, i, this));
                    } else {
                        currentTableColumn.setData("fieldName", item.getId());
                        currentTableColumn.setData("fieldType", item.getType());
                        currentTableColumn.addListener(SWT.Selection, g_tableSortListener);
                        currentTableColumn.setResizable(true);
                    }
                    i++;
                } catch (Exception e) {
                    MdLog.logError(LOG, e);
                    // A column whose setup fails stays in the table with a blank header.
                    currentTableColumn.setText("");
                }
            }
        }
        // Headers and grid lines are turned on after all columns exist.
        g_tableViewer.getTable().setHeaderVisible(true);
        g_tableViewer.getTable().setLinesVisible(true);
    }

}
