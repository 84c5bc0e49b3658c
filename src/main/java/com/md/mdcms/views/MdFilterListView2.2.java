/*
 * Builds the collapsible filter panel of a list view and copies its widget contents back into the
 * view's filter fields. createFilterPart creates a titled section and passes its client area to
 * one of three grid builders: a row layout read from g_filterFieldNamesOrder, a date-aware layout
 * for the view whose id is com.md.mdcms.views.MdXrefSourceView, or a default layout that walks the
 * list function's model properties starting with 'F'. Each builder stores the widgets it creates
 * in g_uiFilterObjects, most of them tagged with "fieldId" data. When additionalButtons is false,
 * each builder ends by adding the clear-and-refresh and refresh buttons. clearFilter and
 * refreshFilterFieldsOfModel later walk that same list, so a builder must have run before either
 * is called.
 */
package com.md.mdcms.views;

import com.md.mdcms.DateTimeUtil;
import com.md.mdcms.Font;
import com.md.mdcms.MdPlugin;
import com.md.mdcms.MdStore;
import com.md.mdcms.MdUtil;
import com.md.mdcms.controller.ConnectionController;
import com.md.mdcms.controller.ContentAssistController;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.Item;
import com.md.mdcms.model.Repository;
import com.md.mdcms.views.factory.ButtonFactory;
import com.md.mdcms.views.factory.DdlFactory;
import com.md.mdcms.views.factory.DecorationFactory;
import com.md.mdcms.views.factory.LabelFactory;
import com.md.mdcms.views.factory.TextFactory;
import com.md.mdcms.views.factory.WidgetFactory;
import com.md.mdcms.views.model.SelectItemData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.ui.forms.widgets.Section;

/**
 * Subclasses set the g_ fields declared below before the filter part is built. The other state
 * read here, such as g_viewObject, g_parent, g_hasFilterFieldsInView and g_scrolledForm, is
 * inherited.
 */
public abstract class MdFilterListView2 extends MdListView2 {
    protected static Logger            LOG                                = LogManager.getLogger(MdFilterListView2.class);
    /**
     * When true, createFilterPart builds the panel from g_filterFieldNamesOrder via
     * createFilterFields2 instead of from the list function's model properties.
     */
    protected boolean                  g_isFilterLayoutFromFunction       = false;
    /**
     * Maps a row number to that row's entries, each a field id optionally followed by ';' and a
     * column span. createFilterFields2 reads this map without a null check, so it must be filled
     * before that layout is used.
     */
    protected Map<Integer, List<String>> g_filterFieldNamesOrder;
    /**
     * Field ids whose text widgets clearFilter leaves untouched; null means every enabled text is
     * cleared. Combos and checkboxes are reset regardless of this list.
     */
    protected List<String>             g_filterFieldsNotToBeCleared;
    /**
     * When non-null, createButtons attaches this adapter to the clear-and-refresh button instead
     * of the default listener. It must be set before the panel is built, since listeners are wired
     * only once there.
     */
    protected MouseAdapter             g_mouseClearAndRefreshAdapter;
    /**
     * When non-null, createButtons attaches this adapter to the refresh button instead of the
     * default listener; like the one above, it must be set before the buttons are created.
     */
    protected MouseAdapter             g_mouseRefreshAdapter;
    public MdFilterListView2(final String id) {
        super(id);
    }

    /**
     * Creates a field mapping. Assumes that all properties that start with 'F' have a
     * mapping on a header.
     */
    @SuppressWarnings("unchecked")
    protected HashMap<String, List<String>> createFieldMapping(final IModel sourceModel) {
        // Keys are header item ids and each value is a one-element list holding the matching field
        // id. Fields that match no header are left out, so the map is empty when no field id
        // starts with 'F'.
        final HashMap<String, List<String>> fieldMapping = new HashMap<String, List<String>>();
        Collection<Field> fields = sourceModel.getFields().values();
        final Collection<Item> headerItems = sourceModel.getHeaders().values();
        String fieldId;
        String compareId;
        for (final Field field : fields) {
            fieldId = field.getId();
            // Example: field id "FOBJA" gives compareId "OBJA", which matches a header id such as
            // "XOBJA". A bare "F" gives an empty compareId, which every header id ends with, so it
            // maps to the first header.
            if (fieldId.startsWith("F")) {
                compareId = fieldId.substring(1);
                for (final Item item : headerItems) {
                    // The first header in the iteration order of the values collection wins, and
                    // the break stops the search. If two fields match the same header, the later
                    // field's put replaces the earlier one.
                    if (item.getId().endsWith(compareId)) {
                        fieldMapping.put(item.getId(), Arrays.asList(fieldId));
                        break;
                    }
                }
            }
        }
        return fieldMapping;
    }

    protected void createFilterPart(final IModel modelForProposal) {
        // -1 means no explicit column count: createFilterFields and createFilterFieldsNewDate then
        // choose their own default, while createFilterFields2 uses the value as given.
        createFilterPart(modelForProposal, -1, false);
    }

    /* Load filter part */
    protected void createFilterPart(final IModel modelForProposal, int columns, boolean additionalButtons) {
        // Nothing is built when the view has no filter fields, so g_scrolledForm and
        // g_uiFilterObjects keep whatever they held before.
        if (g_hasFilterFieldsInView) {
            // Both values are computed before any builder runs, because the builders read them to
            // size the grid and to decide where date toolbars go.
            g_hasDatePicker = checkFilterFieldsForDates();
            g_maxDatePickerPerLine = getMaxFilterDateFieldsPerRow();
            GridData gridData = new GridData(SWT.FILL, SWT.TOP, true, false);
            int filterExpanded = ExpandableComposite.COMPACT;
            // The section opens expanded only when the view object asks for it; otherwise it
            // starts compact.
            if (g_viewObject.filterExpanded()) {
                filterExpanded = ExpandableComposite.EXPANDED;
            }
            this.g_formToolkit = getFormToolkit(g_parent.getDisplay());
            final Section section = g_formToolkit.createSection(g_parent, filterExpanded
                    | ExpandableComposite.TITLE_BAR | ExpandableComposite.TWISTIE);
            addExpansionListener(section);
            section.setLayout(new GridLayout());
            section.setLayoutData(gridData);

            // The title is prefixed with the nickname of the repository bound to this view's
            // session. The lookup assumes a repository is registered for that session id.
            final String repositoryLabel = ((Repository) (ConnectionController.getRepositoriesWithSession().get(g_viewObject.getSessionId()))).getNickname();
            section.setText(repositoryLabel + " - " + "Filters");

            // The same GridData instance is applied to both the section and its client.
            final Composite sectionClient = g_formToolkit.createComposite(section);
            sectionClient.setLayout(new GridLayout());
            sectionClient.setLayoutData(gridData);

            // Only createFilterFields2 receives explicit adapters, and here they are all null, so
            // its inputs get this class's default key and mouse listeners.
            if (g_isFilterLayoutFromFunction) {
                createFilterFields2(sectionClient, modelForProposal, g_hasDatePicker, null, null, null, columns, additionalButtons);
            } else if (g_currentViewId == "com.md.mdcms.views.MdXrefSourceView") {
                createFilterFieldsNewDate(sectionClient, modelForProposal, columns);
            } else {
                createFilterFields(sectionClient, modelForProposal, g_hasDatePicker, columns, additionalButtons);
            }
            // The client is attached only after the chosen builder has filled it.
            section.setClient(sectionClient);
        }
    }

    protected void createFilterFieldsNewDate(final Composite sectionClient, final IModel modelForProposal,
            int columns) {
        // Without a caller-supplied count, the grid has 8 cells per row, widened by the maximum
        // number of date pickers allowed on one row. For example, a maximum of 2 gives 10 columns.
        if (columns < 0) {
            columns = 8;
            if (g_maxDatePickerPerLine > 0) {
                columns = 8 + g_maxDatePickerPerLine;
            }
        }
        // A fresh list replaces the widgets of any earlier build; clearFilter and
        // refreshFilterFieldsOfModel walk this list.
        g_uiFilterObjects = new ArrayList<Object>();
        g_scrolledForm = g_formToolkit.createScrolledForm(sectionClient);
        GridLayout layout = new GridLayout();
        layout.numColumns = columns;
        g_scrolledForm.setLayout(layout);
        g_scrolledForm.getBody().setLayout(layout);
        GridData layoutData = new GridData();
        layoutData.grabExcessHorizontalSpace = true;
        layoutData.grabExcessVerticalSpace = false;
        g_scrolledForm.setLayoutData(layoutData);
        int itemCount = 0;
        int widgetCount = 0;
        String LIST_FUNCTION = g_viewObject.getLIST_FUNCTION();
        List<String> LIST_PROPERTY = MdStore.getFunctionDetail(LIST_FUNCTION).getModel_properties();
        List<Integer> dateFieldPositions = new ArrayList<Integer>();
        // First pass: numbers the qualifying fields from 1 in list order and records the positions
        // of date fields, so the second pass can ask whether a given position needs a two-cell
        // input. Qualifying means the id starts with 'F' and exists in the view's fields;
        // visibility is not checked here.
        for (String fieldName : LIST_PROPERTY) {
            Field field = g_viewObject.getFields().get(fieldName);
            if (fieldName.startsWith("F") && field != null) {
                itemCount++;
                if (field.getType().equals("D")) {
                    dateFieldPositions.add(itemCount);
                }
            }
        }
        // Reset so the second pass numbers fields exactly as the first did; both passes apply the
        // same filter.
        itemCount = 0;
        for (String fieldName : LIST_PROPERTY) {
            Field field = g_viewObject.getFields().get(fieldName);
            Text text = null;
            Group dateGroup = null;
            boolean textColspan2DueToDateField = false;
            if (fieldName.startsWith("F") && field != null) {
                itemCount++;
                // widgetCount tracks the cells used on the current row. This increment and the one
                // after the label count the label and input cells; a two-cell input and a date
                // toolbar each add one more.
                widgetCount++;
                if (g_maxDatePickerPerLine > 0) {
                    // This is asked only when date pickers are allowed per line. The result widens
                    // checkbox, combo and plain text inputs to two cells; date inputs always stay
                    // at one cell.
                    textColspan2DueToDateField = checkIfColspan2DueToDateField(dateFieldPositions, itemCount);
                }
                final Label label = new Label(g_scrolledForm.getBody(), SWT.WRAP | SWT.BEGINNING);
                label.setFont(com.md.mdcms.Font.getFontRegistry().get(com.md.mdcms.Font.LABEL_9));
                label.setText(field.getLabel());
                layoutData = new GridData();
                layoutData.grabExcessHorizontalSpace = true;
                layoutData.horizontalAlignment = GridData.FILL;
                label.setLayoutData(layoutData);
                widgetCount++;
                String fieldType = field.getType();
                String fieldValue = field.getValue();
                int fieldLength = field.getLength();
                // A stored value of "0" is shown as an empty input, while the Field itself keeps
                // "0".
                if ("0".equals(fieldValue)) {
                    fieldValue = "";
                }
                if ("B".equals(fieldType)) {
                    Button btn = new Button(g_scrolledForm.getBody(), SWT.CHECK);
                    btn.setSelection(field.getBooleanValue());
                    btn.setData("fieldId", fieldName);
                    btn.setData("fieldType", fieldType);
                    if (MdPlugin.TEST) {
                        btn.setToolTipText(fieldName);
                    }
                    layoutData = new GridData();
                    layoutData.grabExcessHorizontalSpace = true;
                    if (textColspan2DueToDateField) {
                        widgetCount++;
                        layoutData.horizontalSpan = 2;
                    }
                    btn.setLayoutData(layoutData);
                    attachListener(btn, fieldName);
                    g_uiFilterObjects.add(btn);
                    btn.addSelectionListener(new MdFilterListView2Closure(this));
                } else if ("L".equals(fieldType)) {
                    // The combo's entries come from the session's drop-down list for this field,
                    // and the entry whose code equals the current value is selected. The
                    // SelectItemData is stored on the widget so refreshFilterFieldsOfModel can map
                    // the selected index back to a code.
                    SelectItemData sid = MdStore.getDdl(g_viewObject.getSessionId(), field);
                    Combo ddl = new Combo(g_scrolledForm.getBody(), SWT.BORDER | SWT.DROP_DOWN);
                    ddl.setItems(sid.getDdlValues());
                    ddl.select(sid.getIndexWithCode(fieldValue));
                    ddl.setData("fieldId", fieldName);
                    ddl.setData("selectItemData", sid);
                    if (MdPlugin.TEST) {
                        ddl.setToolTipText(fieldName);
                    }
                    layoutData = new GridData();
                    layoutData.grabExcessHorizontalSpace = true;
                    if (textColspan2DueToDateField) {
                        widgetCount++;
                        layoutData.horizontalSpan = 2;
                    }
                    ddl.setLayoutData(layoutData);
                    g_uiFilterObjects.add(ddl);
                    ddl.addKeyListener(new MdFilterListView2Closure2(this));
                } else if ("D".equals(fieldType)) {
                    text = new Text(g_scrolledForm.getBody(), SWT.BORDER | SWT.WRAP | SWT.SINGLE);
                    text.setData("fieldId", fieldName);
                    if (MdPlugin.TEST) {
                        text.setToolTipText(fieldName);
                    }
                    text.setData("fieldType", fieldType);
                    // Date inputs hold at most 10 characters. A non-empty stored date is shown in
                    // the session's external format, and refreshFilterFieldsOfModel converts only
                    // 10-character entries back to internal form.
                    text.setTextLimit(10);
                    text.setSize(fieldLength * 7, 7);
                    if (!"".equals(fieldValue)) {
                        fieldValue = DateTimeUtil.convertDateToExtern(fieldValue, g_viewObject.getSessionId());
                    }
                    text.setText(fieldValue);
                    g_uiFilterObjects.add(text);
                    text.addKeyListener(new MdFilterListView2Closure3(this));
                } else {
                    text = new Text(g_scrolledForm.getBody(), SWT.BORDER | SWT.WRAP | SWT.SINGLE);
                    String contentAssistFieldName = fieldName;
                    // The returned flag tells whether an adapter was attached, and it decides
                    // whether the tooltip mentions CTRL + SPACE.
                    boolean isContentAssistAvailable = ContentAssistController.attachContentAssistAdapter(text,
                            fieldName, contentAssistFieldName, g_viewObject, modelForProposal, null, false, getClass()
                                    .getSimpleName(), null);
                    text.setData("fieldType", fieldType);
                    text.setData("fieldId", fieldName);
                    text.setText(fieldValue);
                    text.setSize(fieldLength * 7, 9);
                    text.setTextLimit(field.getLength());
                    if (isContentAssistAvailable) {
                        text.setToolTipText(field.getLabel() + "/" + fieldName + "/"
                                + "press CTRL + SPACE for content assist");
                    } else {
                        text.setToolTipText(field.getLabel() + "/" + fieldName);
                    }
                    g_uiFilterObjects.add(text);
                    layoutData = new GridData();
                    // The width hint is 7 pixels per allowed character, so a field of length 12
                    // asks for 84 pixels.
                    layoutData.widthHint = field.getLength() * 7;
                    if (textColspan2DueToDateField) {
                        widgetCount++;
                        layoutData.horizontalSpan = 2;
                    }
                    text.setLayoutData(layoutData);
                }
                // text is non-null only for date and plain text inputs, so both get this listener;
                // date inputs keep the listener added earlier as well.
                if (text != null) {
                    text.addKeyListener(new MdFilterListView2Closure4(this));
                }
                // A toolbar is added only for editable date fields and takes one cell; unlike
                // createFilterFields, no filler cell is added for other fields.
                if (g_maxDatePickerPerLine > 0) {
                    boolean doCreateFillerLabel = true;
                    if (field.canEdit()) {
                        if ("D".equals(fieldType)) {
                            widgetCount++;
                            WidgetFactory.createDateToolbar22(g_viewObject, g_scrolledForm, text);
                            doCreateFillerLabel = false;
                        }
                    }
                }
                // Only an exact fill of the row resets the count and starts a new row tally.
                if (columns == widgetCount) {
                    widgetCount = 0;
                }
            }
        }
        // Pads the last row with empty labels so the buttons begin on a new grid line. When the
        // last row was exactly full, the count is 0 and a whole row of empty labels is added.
        int columnsLeft = columns - widgetCount;
        for (int i = 0; i < columnsLeft; i++) {
            new Label(g_scrolledForm.getBody(), SWT.NONE);
        }
        createButtons(columns);
    }

    protected void createFilterFields(final Composite sectionClient, final IModel modelForProposal,
            final boolean hasDatePicker, int columns, boolean additionalButtons) {
        if (columns < 0) {
            // The default matches the cells each field uses below: label, input and, with date
            // pickers, a toolbar or filler. For example, 9 / 3 gives 3 fields per row with date
            // pickers, and 8 / 2 gives 4 without.
            columns = (hasDatePicker ? 9 : 8);
        }
        g_uiFilterObjects = new ArrayList<Object>();
        g_scrolledForm = g_formToolkit.createScrolledForm(sectionClient);
        // With additionalButtons, the error text is created before the fields, and the standard
        // buttons are left out at the end.
        if (additionalButtons) {
            g_errorText = TextFactory.createErrorText(g_scrolledForm.getBody(), columns);
        }
        GridLayout layout = new GridLayout();
        layout.numColumns = columns;
        g_scrolledForm.setLayout(layout);
        g_scrolledForm.getBody().setLayout(layout);
        GridData layoutData = new GridData();
        layoutData.grabExcessHorizontalSpace = true;
        layoutData.grabExcessVerticalSpace = false;
        g_scrolledForm.setLayoutData(layoutData);
        int itemCount = 0;
        int widgetCount = 0;
        String LIST_FUNCTION = g_viewObject.getLIST_FUNCTION();
        List<String> LIST_PROPERTY = MdStore.getFunctionDetail(LIST_FUNCTION).getModel_properties();
        for (String fieldName : LIST_PROPERTY) {
            Field field = g_viewObject.getFields().get(fieldName);
            Text text = null;
            // Only property ids that start with 'F', exist in the view's fields and are visible
            // produce widgets.
            if (fieldName.startsWith("F") && field != null) {
                if (field.canVisible()) {
                    String fieldType = field.getType();
                    String fieldValue = field.getValue();
                    int fieldLength = field.getLength();
                    boolean editable = field.canEdit();
                    // Here a "0" value is blanked in the Field itself as well, not only in the
                    // widget.
                    if ("0".equals(fieldValue)) {
                        fieldValue = "";
                        field.setValue("");
                    }
                    itemCount++;
                    widgetCount++;
                    Label label = LabelFactory.createLabel(g_scrolledForm.getBody(), field, null, false, null,
                            1, true);
                    // The label is stored in g_uiFilterObjects too. clearFilter and
                    // refreshFilterFieldsOfModel skip it because it is neither a Text, a Combo nor
                    // a Button.
                    g_uiFilterObjects.add(label);
                    widgetCount++;
                    if ("B".equals(fieldType)) {
                        // Checkbox and combo come from the factories. refreshFilterFieldsOfModel
                        // reads their "fieldId" data, and for combos also "selectItemData", so
                        // these widgets need that data for the later write-back.
                        Button btn = ButtonFactory.createCheckbox(g_scrolledForm.getBody(), field, null, 1, false);
                        attachListener(btn, fieldName);
                        g_uiFilterObjects.add(btn);
                    } else if ("L".equals(fieldType)) {
                        Combo ddl = DdlFactory
                                .createCombo(g_scrolledForm.getBody(), field, g_viewObject.getSessionId(), false,
                                        1);
                        g_uiFilterObjects.add(ddl);
                        ddl.addKeyListener(new MdFilterListView2Closure5(this));
                    } else if ("D".equals(fieldType)) {
                        text = new Text(g_scrolledForm.getBody(), SWT.BORDER | SWT.SINGLE);
                        text.setData("fieldId", fieldName);
                        text.setData("fieldType", fieldType);
                        text.setTextLimit(10);
                        text.setSize(fieldLength * 7, 10);
                        if (!"".equals(fieldValue)) {
                            fieldValue = DateTimeUtil.convertDateToExtern(fieldValue, g_viewObject.getSessionId());
                        }
                        text.setText(fieldValue);
                        // A non-editable date stays enabled, so clearFilter still empties it.
                        text.setEditable(editable);
                        DecorationFactory.addControlDecoration(text);
                        g_uiFilterObjects.add(text);
                        text.addKeyListener(new MdFilterListView2Closure6(this));
                    } else {
                        // Ids listed in REQUESTER_FIELD_ID get a text with an icon wired to a
                        // selection adapter; all other text fields get a plain bordered Text.
                        if (REQUESTER_FIELD_ID.contains(fieldName)) {
                            SelectionAdapter selectionAdapter = new MdFilterListView2Closure7(this);
                            text = TextFactory.createUserTextAndIcon22(g_scrolledForm, fieldName, selectionAdapter);
                        } else {
                            text = new Text(g_scrolledForm.getBody(), SWT.BORDER | SWT.SINGLE);
                        }
                        String contentAssistFieldName = fieldName;
                        // special handling for script
                        if (fieldName.equals("FOBJA")
                                && modelForProposal.getClass().getName()
                                .equals("com.md.mdcms.views.MdReusableObjectScriptView$FilterModel")) {
                            // Only FOBJA in that one filter model uses a different content assist
                            // name; every other field uses its own id.
                            contentAssistFieldName = "MDOBJAForRequestDialog";
                        }

                        boolean isContentAssistAvailable = false;
                        // Content assist is attempted only for eligible fields, so the tooltip
                        // mentions CTRL + SPACE only when an adapter was actually attached.
                        if (MdUtil.isContentAssistEligible(fieldName, modelForProposal)) {
                            isContentAssistAvailable = ContentAssistController.attachContentAssistAdapter(text,
                                    fieldName, contentAssistFieldName, g_viewObject, modelForProposal, null, false,
                                    getClass().getSimpleName(), fieldType);
                        }

                        text.setData("fieldType", fieldType);
                        text.setData("fieldId", fieldName);
                        text.setText(fieldValue);
                        text.setSize(fieldLength * 7, 10);
                        text.setTextLimit(field.getLength());
                        if (isContentAssistAvailable) {
                            text.setToolTipText(field.getLabel() + "/" + fieldName + " / "
                                    + "press CTRL + SPACE for content assist");
                        } else {
                            text.setToolTipText(field.getLabel() + "/" + fieldName);
                        }
                        text.setEditable(editable);
                        DecorationFactory.addControlDecoration(text);
                        g_uiFilterObjects.add(text);

                        layoutData = new GridData();
                        layoutData.grabExcessHorizontalSpace = true;
                        layoutData.widthHint = field.getLength() * 7;
                        text.setLayoutData(layoutData);
                        text.addKeyListener(new MdFilterListView2Closure8(this));
                    }
                    // With date pickers, every field takes a third cell: editable dates get the
                    // toolbar, and everything else, including read-only dates, gets an empty
                    // filler label. This keeps each row in a steady label, input, extra pattern.
                    if (hasDatePicker) {
                        widgetCount++;
                        boolean doCreateFillerLabel = true;
                        if (editable) {
                            if ("D".equals(fieldType)) {
                                WidgetFactory.createDateToolbar22(g_viewObject,
                                        g_scrolledForm, text);
                                doCreateFillerLabel = false;
                            }
                        }
                        if (doCreateFillerLabel) {
                            Label fillerLabel = new Label(g_scrolledForm.getBody(), SWT.NONE);
                            fillerLabel.setText("");
                            layoutData = new GridData();
                            layoutData.grabExcessHorizontalSpace = false;
                            layoutData.horizontalAlignment = SWT.LEFT;
                            fillerLabel.setLayoutData(layoutData);
                        }
                    }
                    if (columns == widgetCount) {
                        widgetCount = 0;
                    }
                }
            }
        }
        // Padding is added only when the last row is partly filled; an exactly full row leaves
        // widgetCount at 0 and adds nothing.
        int columnsLeft = 0;
        if (widgetCount > 0) {
            columnsLeft = columns - widgetCount;
        }
        for (int i = 0; i < columnsLeft; i++) {
            new Label(g_scrolledForm.getBody(), SWT.NONE);
        }
        if (!additionalButtons) {
            createButtons(columns);
        }
    }

    protected void createFilterFields2(final Composite sectionClient, final IModel modelForProposal,
            final boolean hasDatePicker, final KeyAdapter refreshKeyAdapter,
            final MouseAdapter clearRefreshMouseAdapter, final MouseAdapter refreshMouseAdapter, int columns,
            boolean additionalButtons) {
        g_uiFilterObjects = new ArrayList<Object>();// Store all widgets with properties

        g_scrolledForm = g_formToolkit.createScrolledForm(sectionClient);
        if (additionalButtons) {
            g_errorText = TextFactory.createErrorText(g_scrolledForm.getBody(), columns);
        }
        // form layout
        final GridLayout layout = new GridLayout();
        // columns is used as given; unlike the other builders, there is no fallback for a negative
        // value.
        layout.numColumns = columns;
        layout.makeColumnsEqualWidth = false;
        g_scrolledForm.setLayout(layout);
        g_scrolledForm.getBody().setLayout(layout);
        GridData layoutData = new GridData();
        layoutData.grabExcessHorizontalSpace = false;
        layoutData.grabExcessVerticalSpace = false;
        g_scrolledForm.setLayoutData(layoutData);

        // Rows are built in the key-set iteration order of g_filterFieldNamesOrder. Each row is
        // padded to columns cells below, so the next row starts on a fresh grid line.
        Iterator<Integer> it = g_filterFieldNamesOrder.keySet().iterator();
        while (it.hasNext()) {
            Integer rowNr = it.next();
            List<String> fieldNamesForRow = g_filterFieldNamesOrder.get(rowNr);
            String fieldNameRow = "";
            int columnCount = 0;
            for (String fieldEntry : fieldNamesForRow) {
                fieldNameRow = fieldEntry;

                // an entry may carry a column span as "name;span"
                String[] splitFieldNameForRow = null;
                int columnSpan = 1;
                if (fieldNameRow.contains(";")) {
                    splitFieldNameForRow = fieldNameRow.split(";");
                    fieldNameRow = splitFieldNameForRow[0];
                    // The text after ';' must parse as an integer, or Integer.valueOf throws
                    // NumberFormatException. For example, "FDATE;2" gives the field FDATE with a
                    // span of 2.
                    columnSpan = Integer.valueOf(splitFieldNameForRow[1]);
                }
                Field field = g_viewObject.getFields().get(fieldNameRow);
                if (field != null) {
                    Text text = null;
                    final Label label = new Label(g_scrolledForm.getBody(), 81);
                    label.setFont(com.md.mdcms.Font.getFontRegistry().get(com.md.mdcms.Font.LABEL_9));
                    label.setText(field.getLabel());
                    GridData labelLayoutData = new GridData();
                    labelLayoutData.grabExcessHorizontalSpace = true;
                    labelLayoutData.grabExcessVerticalSpace = false;
                    labelLayoutData.horizontalAlignment = GridData.FILL;
                    label.setLayoutData(labelLayoutData);

                    // Each field counts one cell for its label, columnSpan cells for its input,
                    // and one more cell that the date toolbar fills for editable dates.
                    columnCount++;
                    layoutData = new GridData();
                    layoutData.grabExcessHorizontalSpace = true;
                    // This GridData belongs to this field's input only; each field gets a new one.
                    layoutData.horizontalSpan = columnSpan;
                    String fieldType = field.getType();
                    String fieldValue = field.getValue();
                    boolean editable = field.canEdit();
                    int fieldLength = field.getLength();
                    if ("0".equals(fieldValue)) {
                        fieldValue = "";
                    }
                    // Checkboxes here are disabled when not editable and get neither a key
                    // listener nor attachListener.
                    if ("B".equals(fieldType)) {
                        Button btn = new Button(g_scrolledForm.getBody(), SWT.CHECK);
                        btn.setSelection(field.getBooleanValue());
                        btn.setData("fieldId", fieldNameRow);
                        btn.setData("fieldType", fieldType);
                        btn.setToolTipText(field.getLabel() + "/" + fieldNameRow);
                        btn.setEnabled(editable);
                        btn.setLayoutData(layoutData);
                        DecorationFactory.addControlDecoration(btn);
                        g_uiFilterObjects.add(btn);
                    } else if ("L".equals(fieldType)) {
                        SelectItemData sid = MdStore.getDdl(g_viewObject.getSessionId(), field);
                        Combo ddl = new Combo(g_scrolledForm.getBody(), SWT.BORDER | SWT.DROP_DOWN);
                        ddl.setItems(sid.getDdlValues());
                        ddl.select(sid.getIndexWithCode(fieldValue));
                        ddl.setData("fieldId", fieldNameRow);
                        ddl.setData("selectItemData", sid);
                        ddl.setToolTipText(field.getLabel() + "/" + fieldNameRow);
                        ddl.setEnabled(editable);
                        ddl.setLayoutData(layoutData);
                        DecorationFactory.addControlDecoration(ddl);
                        g_uiFilterObjects.add(ddl);
                        // A caller-supplied key adapter replaces the default listener;
                        // createFilterPart always passes null.
                        if (refreshKeyAdapter == null) {
                            ddl.addKeyListener(new MdFilterListView2Closure9(this));
                        } else {
                            ddl.addKeyListener(refreshKeyAdapter);
                        }
                    } else if ("D".equals(fieldType)) {
                        text = new Text(g_scrolledForm.getBody(), SWT.BORDER | SWT.WRAP | SWT.SINGLE);
                        text.setData("fieldId", fieldNameRow);
                        text.setData("fieldType", fieldType);
                        text.setTextLimit(10);
                        text.setSize(fieldLength * 7, 10);

                        if (!"".equals(fieldValue)) {
                            fieldValue = DateTimeUtil.convertDateToExtern(fieldValue, g_viewObject.getSessionId());
                        }
                        text.setToolTipText(field.getLabel() + "/" + fieldNameRow);
                        text.setText(fieldValue);
                        text.setEditable(editable);
                        layoutData.horizontalAlignment = GridData.BEGINNING;
                        text.setLayoutData(layoutData);
                        DecorationFactory.addControlDecoration(text);
                        g_uiFilterObjects.add(text);
                        if (refreshKeyAdapter == null) {
                            text.addKeyListener(new MdFilterListView2Closure10(this));
                        } else {
                            text.addKeyListener(refreshKeyAdapter);
                        }
                    } else {
                        text = new Text(g_scrolledForm.getBody(), SWT.BORDER | SWT.WRAP | SWT.SINGLE);
                        String contentAssistFieldName = fieldNameRow;
                        boolean isContentAssistAvailable = ContentAssistController.attachContentAssistAdapter(text,
                                fieldNameRow, contentAssistFieldName, g_viewObject, modelForProposal, null, false,
                                getClass().getSimpleName(), null);

                        text.setData("fieldType", fieldType);
                        text.setData("fieldId", fieldNameRow);
                        text.setText(fieldValue);
                        text.setSize(fieldLength * 7, 10);
                        text.setTextLimit(field.getLength());
                        text.setEditable(editable);
                        if (isContentAssistAvailable) {
                            text.setToolTipText(field.getLabel() + "/" + fieldNameRow + "/"
                                    + "press CTRL + SPACE for content assist");
                        } else {
                            text.setToolTipText(field.getLabel() + "/" + fieldNameRow);
                        }
                        DecorationFactory.addControlDecoration(text);
                        g_uiFilterObjects.add(text);
                        layoutData.widthHint = field.getLength() * 7;
                        layoutData.horizontalSpan = columnSpan;
                        text.setLayoutData(layoutData);
                        if (refreshKeyAdapter == null) {
                            text.addKeyListener(new MdFilterListView2Closure11(this));
                        } else {
                            text.addKeyListener(refreshKeyAdapter);
                        }
                    }

                    // Example with 7 columns and the row ["FA", "FDATE;2"], where FDATE is an
                    // editable date: FA uses 1 + 1 = 2 cells and FDATE uses 1 + 2 + 1 = 4. That
                    // makes columnCount 6, so one empty label pads the row.
                    columnCount += columnSpan;

                    if ("D".equals(fieldType) && editable) {
                        WidgetFactory.createDateToolbar22(g_viewObject, g_scrolledForm, text);
                        columnCount++;
                    }
                } else {
                    // An id with no matching field reserves columnSpan empty borderless Text cells
                    // and no label cell, which keeps later entries in their columns.
                    for (int i = 0; i < columnSpan; i++) {
                        final Text fillerLabel = new Text(g_scrolledForm.getBody(), SWT.NONE);
                        layoutData = new GridData();
                        layoutData.grabExcessHorizontalSpace = false;
                        layoutData.horizontalAlignment = GridData.BEGINNING;
                        fillerLabel.setLayoutData(layoutData);
                        columnCount++;
                    }
                }
            }
            // If a row has more cells than columns, columnsLeft is negative and no padding is
            // added.
            int columnsLeft = columns - columnCount;
            for (int i = 0; i < columnsLeft; i++) {
                new Label(g_scrolledForm.getBody(), SWT.NONE);
            }
        }

        // With additionalButtons, the caller supplies its own buttons, and the error text created
        // above is the only extra widget.
        if (!additionalButtons) {
            createButtons(columns);
        }
    }

    private void createButtons(int columns) {
        /* Clear search (button) */
        final Button clearAndRefreshButton = new Button(g_scrolledForm.getBody(), 1);
        // Neither button is put into g_uiFilterObjects, so clearFilter and
        // refreshFilterFieldsOfModel never touch them.
        clearAndRefreshButton.setText("Clear and refresh");
        clearAndRefreshButton.setImage(refreshImage);
        // A preset adapter takes precedence over this class's default listener.
        if (g_mouseClearAndRefreshAdapter != null) {
            clearAndRefreshButton.addMouseListener(g_mouseClearAndRefreshAdapter);
        } else {
            clearAndRefreshButton.addMouseListener(new MdFilterListView2Closure12(this));
        }
        GridData gridData = new GridData();
        // Each button spans half the columns, rounded down. With 9 columns they take 4 cells each
        // and the ninth stays empty; with 8 they fill the row.
        gridData.horizontalSpan = (columns / 2);
        clearAndRefreshButton.setLayoutData(gridData);
        /* Refresh search (button) */
        final Button refreshButton = new Button(g_scrolledForm.getBody(), 1);
        refreshButton.setText("Refresh");
        refreshButton.setImage(refreshImage);
        if (g_mouseRefreshAdapter != null) {
            refreshButton.addMouseListener(g_mouseRefreshAdapter);
        } else {
            refreshButton.addMouseListener(new MdFilterListView2Closure13(this));
        }
        gridData = new GridData();
        gridData.horizontalSpan = (columns / 2);
        refreshButton.setLayoutData(gridData);
    }

    /* Clear filter (all only filter fields) */
    @SuppressWarnings("unchecked")
    protected void clearFilter() {

        // Requires a prior build, since g_uiFilterObjects is iterated without a null check. Only
        // enabled widgets are reset.
        for (Object obj : g_uiFilterObjects) {
            if (obj instanceof Text) {
                Text text = (Text) obj;
                // The keep list from g_filterFieldsNotToBeCleared applies to text widgets only. A
                // text made read-only with setEditable(false) is still enabled and is cleared.
                if (text.isEnabled() && toClear(((String) text.getData("fieldId")))) {
                    text.setText("");
                }
            } else if (obj instanceof Combo) {
                Combo combo = (Combo) obj;
                // Selecting index 0 resets the combo to its first entry, whatever that entry is.
                if (combo.isEnabled()) {
                    ((Combo) obj).select(0);
                }
            } else if (obj instanceof Button) {
                Button button = (Button) obj;
                if (button.isEnabled()) {
                    ((Button) obj).setSelection(false);
                }
            }
        }
    }

    private boolean toClear(String fieldName) {
        // Linear scan of the keep list: returns false for a listed id and true otherwise,
        // including when the list is null or fieldName is null.
        if (g_filterFieldsNotToBeCleared != null) {
            Iterator<String> iterator = g_filterFieldsNotToBeCleared.iterator();
            String id;
            while (iterator.hasNext()) {
                id = iterator.next();
                if (id.equals(fieldName)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Refreshes the view with the current filter on the UI thread.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void refreshViewWithNewFilter() {
        // syncExec runs the closure on the display thread and blocks the caller until it finishes.
        Display.getDefault().syncExec(new MdFilterListView2Closure14(this));
    }

    /* Refresh filter fields of model */
    protected void refreshFilterFieldsOfModel() {
        Text text = null;
        Combo combo = null;
        Button button = null;
        Object o = null;
        String fieldId;
        Field field;
        String fieldValue;
        String fieldType;
        // Copies each input's current content into the Field with the same id; labels and any
        // other widget types are skipped, and a null list does nothing.
        if (g_uiFilterObjects != null) {
            Iterator<Object> it = g_uiFilterObjects.iterator();
            while (it.hasNext()) {
                o = it.next();
                if (o instanceof Text) {
                    text = (Text) o;
                    fieldId = (String) text.getData("fieldId");
                    fieldType = (String) text.getData("fieldType");
                    fieldValue = text.getText();
                    // Every tagged widget must name a field present in the view object's fields,
                    // since setValue is called on the looked-up Field without a null check.
                    field = g_viewObject.getFields().get(fieldId);
                    // Only a non-empty date of exactly 10 characters is converted to internal
                    // form; anything shorter or longer is stored as typed.
                    if ("D".equals(fieldType) && !"".equals(fieldValue) && fieldValue.length() == 10) {
                        fieldValue = DateTimeUtil.convertDateToIntern(fieldValue, g_viewObject.getSessionId());
                    }
                    field.setValue(fieldValue);
                    g_viewObject.getFields().put(fieldId, field);
                } else if (o instanceof Combo) {
                    combo = (Combo) o;
                    SelectItemData sid = (SelectItemData) combo.getData("selectItemData");
                    fieldId = (String) combo.getData("fieldId");
                    field = g_viewObject.getFields().get(fieldId);
                    // The stored value is the code that SelectItemData links to the selected
                    // index; getSelectionIndex returns -1 when nothing is selected.
                    fieldValue = sid.getCodeForIndex(combo.getSelectionIndex());
                    field.setValue(fieldValue);
                    g_viewObject.getFields().put(fieldId, field);
                } else if (o instanceof Button) {
                    button = (Button) o;
                    fieldId = (String) button.getData("fieldId");
                    field = g_viewObject.getFields().get(fieldId);
                    // A checkbox is stored as the string "true" or "false".
                    field.setValue(String.valueOf(button.getSelection()));
                    g_viewObject.getFields().put(fieldId, field);
                }
            }
        }
    }
}
