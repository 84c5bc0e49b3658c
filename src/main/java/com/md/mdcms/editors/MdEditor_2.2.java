/*
 * Abstract Eclipse editor that shows an IModel's fields as a grid of label texts and input
 * widgets, tracks whether they were changed, and saves them. Non-repository models are saved by
 * sending a request code to the server through EditController; Repository models are checked and
 * replaced locally. createPartControl unwraps the editor input into the shared g_ fields, then
 * builds a title row, a scrolled field grid, an error text and request-code buttons, and finally
 * wires the REQOBJ/REQSRC checkbox pair. Widgets are kept by field id in g_uiObjects, which
 * refreshing, the task/subtask/RFP creators and the command prompter read back. Each save updates
 * g_currentOperation, the error text, the dirty flag and g_saveOk, and promptToSaveOnClose reads
 * g_saveOk to decide whether closing goes on.
 */
package com.md.mdcms.editors;

import com.ibm.as400.access.AS400;
import com.ibm.as400.ui.util.CommandPrompter;
import com.md.mdcms.DateTimeUtil;
import com.md.mdcms.MdConstants;
import com.md.mdcms.MdLog;
import com.md.mdcms.MdPlugin;
import com.md.mdcms.MdStore;
import com.md.mdcms.MdUtil;
import com.md.mdcms.OutputAligner;
import com.md.mdcms.controller.AddController;
import com.md.mdcms.controller.ConnectionController;
import com.md.mdcms.controller.EditController;
import com.md.mdcms.controller.RepositoryController;
import com.md.mdcms.controller.ViewController;
import com.md.mdcms.dialogs.AddModelDialog;
import com.md.mdcms.dialogs.AddProjTaskSubtaskDialog;
import com.md.mdcms.dialogs.listener.EditorChangeAdapter;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.ITreeObject;
import com.md.mdcms.model.Item;
import com.md.mdcms.model.MdMessage;
import com.md.mdcms.model.Operation;
import com.md.mdcms.model.RFP;
import com.md.mdcms.model.Repository;
import com.md.mdcms.model.Subtask;
import com.md.mdcms.model.Task;
import com.md.mdcms.views.MdRepositoryView;
import com.md.mdcms.views.factory.ButtonFactory;
import com.md.mdcms.views.factory.CompositeFactory;
import com.md.mdcms.views.factory.CompositeHolder;
import com.md.mdcms.views.factory.ControlFactory;
import com.md.mdcms.views.factory.LabelFactory;
import com.md.mdcms.views.factory.TextFactory;
import com.md.mdcms.views.factory.WidgetFactory;

import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JFrame;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.resource.FontRegistry;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.ISaveablePart2;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.part.EditorPart;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * Implements ISaveablePart2, so when a dirty editor is closed the workbench asks
 * promptToSaveOnClose instead of showing its own save prompt.
 */
public abstract class MdEditor_2 extends EditorPart implements
		MdConstants, IMdEditor, ISaveablePart2 {

    /**
     * Used by doRequestCode and refreshRelatedEditor; the other log calls go through MdLog's
     * static methods without a logger.
     */
    private static Logger LOG = LogManager.getLogger(MdEditor_2.class);

    /**
     * Stays null until createAction runs, which fillLocalToolBar does just before adding it to a
     * toolbar.
     */
    private Action actionCopyToClipboard;

    protected static String PROPERTY = "Property";
    protected static String Exc = "Ex.";
    protected static String VALUE = "Value";
    protected static String EXCEPTION = "Exception";

    public static FontRegistry g_fontRegistry;

    /**
     * The names of the buttons (can be one or both) to be checked for
     * active/inactive and editable.
     */
    private static List<String> buttonNamesForVisiblityAndEditibility = Arrays.asList("REQOBJ", "REQSRC");

    /**
     * This order is used for the button displays
     */
    private static List<String> REQUEST_CODE_ORDER = Arrays.asList("TESTCONN", "STRJOBS", "ENDJOBS",
            "REFRESH", "CLOSE");

    /**
     * Views that should be not refreshed when callback is invoked.
     */
    private static List<String> VIEWS_NOT_TO_REFRESH = new ArrayList<String>();

    static{
        // Only the repository view is listed, so refreshListViews skips it after a save; doSave
        // for a Repository refreshes that view itself through refreshRepository.
        VIEWS_NOT_TO_REFRESH.add("com.md.mdcms.views.MdRepositoryView");
    }

    /**
     * Outer scroller whose content, g_compositeInScrolledComposite, holds every field row and
     * request-code button; both come from the same CompositeHolder.
     */
    protected ScrolledComposite g_scrolledComposite;
    protected Composite g_compositeInScrolledComposite;
    protected Composite g_parent;
    protected FormToolkit g_formToolkit;
    protected ScrolledForm g_scrolledForm;
    /**
     * Passed to the widget factories; initDialogFields sets it to null before building, and the
     * new layout passes whatever value it already has.
     */
    protected Color g_backgroundColor;

    /**
     * Edit fields as strings to compose a string in clipboard
     */
    protected List<List<Object>> g_clipboardObjects;

    /**
     * Map names with widgets
     */
    protected Map<String, Object> g_uiObjects;
    /**
     * Maps field id to the value at load or after the last clean answer; only editable fields in
     * the old layout become keys, and checkIfDirty compares it with the model's current fields.
     */
    protected Map<String, String> g_originalValues;
    /**
     * Change listener attached to editable widgets; a new one is made per build, seeded with the
     * view object, and refreshEditorFields switches it off while it writes values into the
     * widgets.
     */
    protected EditorChangeAdapter g_editorChangeAdapter;
    /**
     * Shows the server's or the repository check's error message; emptied and hidden after a clean
     * save and when checkIfDirty finds no change.
     */
    protected Text g_errorText;
    /**
     * Session date format, handed to the date picker placed next to editable D fields.
     */
    protected String g_dateFormat;
    protected IModel g_triggerObject;
    /**
     * Whole list of the last structured selection whose first element is an IModel, or null when
     * handleSelection saw anything else.
     */
    protected List<Object> g_lastSelections;

    /**
     * Starts as the model's response operation and is replaced by every non-null result of
     * EditController.save, so the next request code is sent against the latest server answer.
     */
    protected Operation g_currentOperation; // The current operation that has
                                            // been executed
    protected Integer g_sessionId;

    protected Table g_table;
    /**
     * The model being edited, taken from the editor input; for a Repository, doSave replaces it
     * with a fresh copy after a successful save.
     */
    protected IModel g_viewObject;
    protected String[] g_props;
    /**
     * Title label in the first row; after each successful save its text is rebuilt from
     * getTableLabel.
     */
    protected Label g_detailLabel;

    protected Text g_tableLabelText;
    protected boolean g_detailViewRequested;
    /**
     * Backing flag for isDirty; change it only through setDirty, which also fires PROP_DIRTY so
     * the workbench updates the tab marker.
     */
    protected boolean g_dirty;
    /**
     * Result of the last save attempt; promptToSaveOnClose reads it right after calling doSave to
     * decide whether the close must be cancelled.
     */
    protected boolean g_saveOk;
    /**
     * Id and secondary id of the list view refreshed after a successful SAVE, unless the id is
     * listed in VIEWS_NOT_TO_REFRESH.
     */
    protected String g_listViewId;
    protected String g_listViewSecondaryId;

    /**
     * Repository as loaded or last saved; doSave validates the edited copy against it and uses it
     * to find the list position where the edited repository is put back.
     */
    private Repository g_oldRepository;

    /**
     * Only stores site and input; unwrapEditorInput later casts the input to IModel, so the input
     * must implement it.
     */
    public void init(IEditorSite site, IEditorInput input)
            throws PartInitException {
        super.setSite(site);
        super.setInput(input);
    }

    /**
     * Workbench entry point; it picks the widget-building path once for each editor.
     */
    public void createPartControl(Composite parent) {
        g_parent = parent;
        // The parent fills the editor area and stacks its children in one column: title row, then
        // scroller, then error text.
        g_parent.setLayout(new GridLayout());
        GridData gridData = new GridData(GridData.FILL, GridData.FILL, true,
                true);
        g_parent.setLayoutData(gridData);

        // Check for switch of editor type.
        if (MdPlugin.TEST)
            MdPlugin.WORK_WITH_NEW_EDITOR = false;
        // When MdPlugin.TEST is set the flag has just been cleared, so the old layout is built;
        // the flag is static and stays false for editors created later.
        if (MdPlugin.WORK_WITH_NEW_EDITOR)
            createPartControlNew(parent);
        else
            createPartControlOld(parent);
    }

    /**
     * The new layout creates fields through WidgetFactory. It leaves g_originalValues empty; only
     * the old layout fills it.
     */
    public void createPartControlNew(Composite parent) {
        // Must run first: it sets g_viewObject, g_sessionId and the other fields that the title
        // label and the field rows read.
        unwrapEditorInput();
        /*
         * Widgets
         */
        g_clipboardObjects = new ArrayList<>();
        g_uiObjects = new HashMap<>();
        g_originalValues = new HashMap<>();

         // Created before the scroller because the parent's one-column grid places its children in
         // creation order.
         createEditorTitleComposite(parent);

        // The holder returns both the scroller and its inner composite; all field rows are added
        // to the inner one.
        CompositeHolder compositeHolder = CompositeFactory.createDialogScrolledComposite(parent, 2);
        g_scrolledComposite = compositeHolder.getScrolledComposite();
        g_compositeInScrolledComposite = compositeHolder.getComposite();

        // Created after the scroller so it sits below the field area, spanning the parent's single
        // column.
        g_errorText = TextFactory.createErrorText(g_parent, 1);
        g_errorText.addFocusListener(new MdEditor2Closure(this));
        // The new layout lets WidgetFactory choose each widget and does not record original
        // values.
        initDialogFieldsNew();
        // Runs after the fields exist because it looks up the REQOBJ and REQSRC checkboxes in
        // g_uiObjects.
        attachReqCheckboxHandler();
    }

    /**
     * Same sequence as createPartControlNew, but the widgets are built by type code in
     * initDialogFields, which also records original values for dirty checking.
     */
    public void createPartControlOld(Composite parent) {
        unwrapEditorInput();
        /*
         * Widgets
         */
        g_clipboardObjects = new ArrayList<>();
        g_uiObjects = new HashMap<>();
        g_originalValues = new HashMap<>();

         createEditorTitleComposite(parent);

        CompositeHolder compositeHolder = CompositeFactory.createDialogScrolledComposite(parent, 2);
        g_scrolledComposite = compositeHolder.getScrolledComposite();
        g_compositeInScrolledComposite = compositeHolder.getComposite();

        g_errorText = TextFactory.createErrorText(g_parent, 1);
        g_errorText.addFocusListener(new MdEditor2Closure2(this));
        initDialogFields();
        attachReqCheckboxHandler();
    }

    /**
     * Two-column title row holding the detail label with the editor title and a clickable copy
     * icon.
     */
    private void createEditorTitleComposite(Composite parent){
        Composite editorTitleComposite = new Composite(parent, SWT.NONE);
        editorTitleComposite.setLayout(new GridLayout(2, false));
        GridData gridData = new GridData(GridData.FILL, GridData.FILL, true, false);
        editorTitleComposite.setLayoutData(gridData);
        // getTableLabel reads g_viewObject and, for non-repository models, the session's
        // repository, so unwrapEditorInput must already have run.
        g_detailLabel = LabelFactory.createDetailLabel(editorTitleComposite, 1, getTableLabel( "", false, true, false));
        Label copyLabel = LabelFactory.createImageLabel(editorTitleComposite, copyDescriptor, "Copy editor content to clipboard");
        copyLabel.addMouseListener(new MdEditor2Closure3(this));
    }

    /**
     * Called after "copy" button has been pushed. Gets content of editor and
     * stores as plain text into clipboard.
     */
    protected void copyContentsToClipboard() {
        // A new Clipboard is made for each copy and disposed as soon as the text has been handed
        // over.
        Clipboard clb = new Clipboard(Display.getDefault());
        // Single plain-text entry; getEditorContents returns a String even though its declared
        // type is Object.
        clb.setContents(new Object[] { getEditorContents() },
                new Transfer[] { TextTransfer.getInstance() });
        clb.dispose();
    }

    /**
     * Creates a multiline string consisting of the label and value of each
     * edit field of this editor.
     */
    private Object getEditorContents() {
        // OutputAligner receives one list of strings per row and produces the multiline text
        // returned at the end.
        OutputAligner outputAligner = new OutputAligner();
        // Transform children to lines in table
        for (List<Object> clipboardObjects : g_clipboardObjects) {
            // One line per field row, in field order; the cells follow the order in which the
            // row's objects were added.
            List<String> line = new ArrayList<String>();
            // Objects of any other type add no cell, so a row whose widget is not a Button, Combo,
            // Text or Label yields only its label.
            for (Object object : clipboardObjects) {
                // Strings are label texts captured when the row was created, so later changes to
                // the label widget do not show up here.
                if (object instanceof String) {
                    line.add((String) object);
                } else if (object instanceof Button) {
                    // Checkboxes are written as "true" or "false".
                    line.add(String.valueOf(((Button) object).getSelection()));
                } else if (object instanceof Combo) {
                    line.add(((Combo) object).getText());
                } else if (object instanceof Text) {
                    // Texts contribute their current, possibly unsaved, content.
                    line.add(((Text) object).getText());
                } else if (object instanceof Label) {
                    line.add(((Label) object).getText());
                }
            }
            outputAligner.addLine(line);
        }
        return outputAligner.toString();
    }

    /**
     * Puts the copy action on the editor site's toolbar.
     */
    private void contributeToActionBars() {
        IActionBars bars = getEditorSite().getActionBars();
        fillLocalToolBar(bars.getToolBarManager());
    }

    /**
     * Creates the action first because actionCopyToClipboard is null until createAction runs.
     */
    protected void fillLocalToolBar(IToolBarManager manager) {
        createAction();
        manager.add(actionCopyToClipboard);
    }

    private void createAction() {
        actionCopyToClipboard = new MdEditor2Closure4(this);
        actionCopyToClipboard.setToolTipText("Copy all to clipboard");
        actionCopyToClipboard.setImageDescriptor(copyDescriptor);
    }

    /**
     * @return Selected IModel from event
     */

    protected IModel handleSelection(SelectionChangedEvent event) {
        // Only a structured selection whose first element is an IModel counts; any other selection
        // clears g_lastSelections and returns null. Example: a selection of model A and model B
        // returns A and stores both.
        if (event.getSelection() instanceof IStructuredSelection) {
            IStructuredSelection selection = (IStructuredSelection) event
                    .getSelection();
            if (selection != null
                    && selection.getFirstElement() instanceof IModel) {
                // The whole list is kept, not just the first element, so callers can still reach a
                // multi-selection.
                g_lastSelections = selection.toList();
                return (IModel) selection.getFirstElement();
            }
        }
        g_lastSelections = null;
        return null;
    }

    protected void unwrapEditorInput() {

        // The editor input must be an IModel; everything else in this editor reads from this
        // object.
        IModel editorInputObject = (IModel) getEditorInput();

        // Both branches edit the same input object; a Repository additionally gets a separate copy
        // built from its field list, which doSave later validates against and replaces.
        if (editorInputObject instanceof Repository) {
            g_viewObject = editorInputObject;
            g_oldRepository = new Repository(editorInputObject.getFieldList());
        } else {
            g_viewObject = editorInputObject;
        }

        // The session id picks the date format here and, in getTableLabel, the repository whose
        // nickname heads the title.
        g_sessionId = g_viewObject.getSessionId();
        g_dateFormat = MdStore.getDateFormat(g_sessionId);
        g_triggerObject = g_viewObject.getTriggerObject();
        g_currentOperation = g_viewObject.getResponseOperation();
        // The tab title comes from the model's editor label.
        setPartName(((IModel) getEditorInput()).getEditorLabel());
        g_listViewId = g_viewObject.getListViewId();
        g_listViewSecondaryId = g_viewObject.getListViewSecondaryId();
        // A fresh editor counts as saved, so closing it without any save attempt is not blocked.
        g_saveOk = true;
    }

    /**
     * Builds one row per visible field except ENTLNK: a label text with the field id as tooltip,
     * then the widget WidgetFactory creates. Only Button and Combo widgets get change listeners,
     * and every created widget is registered under its field id and added to the clipboard row.
     */
    protected void initDialogFieldsNew() {
        Text text = null;
        Button button;
        Combo combo;
        boolean focusIsSet = false;
        // The adapter is new for each build and takes the view object as its original object.
        g_editorChangeAdapter = new EditorChangeAdapter();
        g_editorChangeAdapter.setOriginalObject(g_viewObject);
        Collection<Field> fields = g_viewObject.getFieldCollection();

        for (Field field : fields) {
            text = null;
            button = null;
            combo = null;
            try {
                // Hidden fields and the ENTLNK field get no row, so they are missing from
                // g_uiObjects and from the copied text.
                if (field.canVisible() && !field.getId().equals("ENTLNK")) {
                    List<Object> clipboardObjects = new ArrayList<>();
                    String label = field.getLabel();
                    String fieldId = field.getId();
                    String fieldValue = field.getValue();
                    String fieldType = field.getType();
                    boolean editable = field.canEdit();
                    Text labelText = TextFactory.createTextLabel(g_compositeInScrolledComposite, field, null, false, g_backgroundColor, 1, false);
                    labelText.setToolTipText(fieldId);
                    clipboardObjects.add(labelText.getText());

                    // The focus request is passed only for the first editable field; focusIsSet
                    // stays true afterwards, so later fields never get it.
                    Widget widgetObject = WidgetFactory.createEditorField(g_compositeInScrolledComposite, g_viewObject, field, !focusIsSet && editable);
                    if(editable){
                        focusIsSet = true;
                        attachListener(widgetObject);
                    }
                    // Stored under the field id so refreshEditorFields and the REQOBJ/REQSRC
                    // handler can find the widget.
                    g_uiObjects.put(fieldId, widgetObject);
                    clipboardObjects.add(widgetObject);
                    g_clipboardObjects.add(clipboardObjects);
                }
            } catch (Exception e) {
                // A field that throws is logged and skipped; the remaining fields and the buttons
                // are still built.
                MdLog.logError(e);
            }
        }
        // The buttons are created after all fields, so they sit at the end of the grid.
        createButtons(g_compositeInScrolledComposite);
    }

    /**
     * Text widgets get nothing here; only Button and Combo controls receive the adapter as mouse
     * and key listener.
     */
    private void attachListener(Widget widgetObject){
        if(widgetObject instanceof Button || widgetObject instanceof Combo){
            Control control = (Control)widgetObject;
            control.addMouseListener(g_editorChangeAdapter);
            control.addKeyListener(g_editorChangeAdapter);
        }
    }

    /**
     * Builds each visible row by type code: B gives a checkbox, L a drop-down, and anything else a
     * text or text area. Each row gets one trailing cell: a date picker, a create button, a
     * command-prompter button or a filler label.
     */
    protected void initDialogFields() {
        // The old layout uses the factories' default background.
        g_backgroundColor = null;
        Text text = null;
        Button button;
        Combo combo;
        boolean focusIsSet = false;
        g_editorChangeAdapter = new EditorChangeAdapter();
        g_editorChangeAdapter.setOriginalObject(g_viewObject);
        Collection<Field> fields = g_viewObject.getFieldCollection();

        for (Field field : fields) {
            text = null;
            button = null;
            combo = null;
            try {
                if (field.canVisible() && !field.getId().equals("ENTLNK")) {
                    List<Object> clipboardObjects = new ArrayList<>();
                    String label = field.getLabel();
                    String fieldName = field.getId();
                    String fieldValue = field.getValue();
                    String fieldType = field.getType();
                    boolean editable = field.canEdit();
                    Text labelText = TextFactory.createTextLabel(g_compositeInScrolledComposite, field, null, false, g_backgroundColor, 1, false);
                    labelText.setToolTipText(fieldName);
                    clipboardObjects.add(labelText.getText());
                    if ("B".equals(fieldType)) {
                        // The checkbox spans two cells, like the drop-down and text widgets below.
                        button = ButtonFactory.createCheckbox(g_compositeInScrolledComposite, field, g_backgroundColor, 2);
                        if (!focusIsSet && editable) {
                            button.setFocus();
                            focusIsSet = true;
                        }
                        // fieldName and fieldType are stored on editable widgets as widget data;
                        // read-only checkboxes get neither data nor listeners but are still
                        // registered below, so refreshEditorFields keeps their selection in sync.
                        if (editable) {
                            button.setData("fieldName", fieldName);
                            button.setData("fieldType", fieldType);
                            button.addMouseListener(g_editorChangeAdapter);
                            button.addKeyListener(g_editorChangeAdapter);
                        }
                        g_uiObjects.put(fieldName, button);
                        clipboardObjects.add(button);
                    } else if ("L".equals(fieldType)) {
                        // The factory may return a control other than a Combo; such a control gets
                        // no focus, no listener and no g_uiObjects entry, only a clipboard cell.
                        Control control = ControlFactory.createEditorDropDown(g_compositeInScrolledComposite, field, g_sessionId, g_backgroundColor, 2);
                        if (control instanceof Combo) {
                            combo = (Combo) control;
                            if (!focusIsSet && editable) {
                                combo.setFocus();
                                focusIsSet = true;
                            }
                            if (editable) {
                                combo.setData("fieldName", fieldName);
                                combo.setData("fieldType", fieldType);
                                combo.addModifyListener(g_editorChangeAdapter);
                                // Only editable combos are registered, so read-only drop-downs are
                                // not decorated on error after a save.
                                g_uiObjects.put(fieldName, combo);
                            }
                        }
                        clipboardObjects.add(control);
                    } else {
                        // Text areas and plain detail texts both end up in text; a detail control
                        // that is not a Text is registered as it is and leaves text null.
                        if (TextFactory.isTextArea(g_viewObject, fieldName)) {
                            text = TextFactory.createTextArea(g_compositeInScrolledComposite, field, g_viewObject, 2);
                        } else {
                            Control control = ControlFactory.createDetailText(g_compositeInScrolledComposite, field, g_viewObject, g_backgroundColor, 2);
                            if (control instanceof Text) {
                                text = (Text) control;
                            } else {
                                g_uiObjects.put(fieldName, control);
                                clipboardObjects.add(control);
                            }
                        }
                        if (!focusIsSet && editable) {
                            text.setFocus();
                            focusIsSet = true;
                        }
                    }
                    // Text widgets are registered only here, after the type branches, together
                    // with their data and modify listener; refreshEditorFields later reads
                    // fieldType back to format D and T values.
                    if (text != null) {
                        text.setData("fieldName", fieldName);
                        text.setData("fieldType", fieldType);
                        text.addModifyListener(g_editorChangeAdapter);
                        g_uiObjects.put(fieldName, text);
                    }

                    // Only editable field ids become keys in g_originalValues, and
                    // resetOriginialValues updates only those keys.
                    if (editable) {
                        g_originalValues.put(fieldName, fieldValue);
                    }

                    if (text != null) {
                        clipboardObjects.add(text);
                    }
                    // The trailing cell comes from the first matching case: a date picker bound to
                    // the text for editable D fields, create buttons for editable MDRFP, MDNTASK
                    // and MDNSTSK, a prompter button for configured command fields, else a filler.
                    if ("D".equals(fieldType) && editable) {
                        LabelFactory.createDatePicker(g_compositeInScrolledComposite, field, text, g_dateFormat);
                    } else if ("MDRFP".equals(fieldName) && editable) {
                        Button buttonRfp = new Button(g_compositeInScrolledComposite, SWT.NO_FOCUS);
                        buttonRfp.setText("New RFP");
                        GridData gd = new GridData(100, 20);
                        buttonRfp.setLayoutData(gd);
                        buttonRfp.addMouseListener(new MdEditor2Closure5(this));
                    } else if ("MDNTASK".equals(fieldName) && editable) {
                        Button buttonTask = new Button(g_compositeInScrolledComposite, SWT.NO_FOCUS);
                        buttonTask.setText("New Task");
                        GridData gd = new GridData(100, 20);
                        buttonTask.setLayoutData(gd);
                        buttonTask.setData("fieldName", fieldName);
                        // The task button is handed to the change adapter, and its fieldName data
                        // is set for it.
                        g_editorChangeAdapter.setBtnTask(buttonTask);
                        buttonTask.addMouseListener(new MdEditor2Closure6(this));
                        // Hidden while the model's MDNPROJ value is empty.
                        if ("".equals(g_viewObject.getFieldValue("MDNPROJ"))) {
                            buttonTask.setVisible(false);
                        }
                    } else if ("MDNSTSK".equals(fieldName) && editable) {
                        Button buttonSubtask = new Button(g_compositeInScrolledComposite, SWT.NO_FOCUS);
                        buttonSubtask.setText("New Subtask");
                        GridData gd = new GridData(100, 20);
                        buttonSubtask.setLayoutData(gd);
                        buttonSubtask.setData("fieldName", fieldName);
                        g_editorChangeAdapter.setBtnSubtask(buttonSubtask);
                        buttonSubtask.addMouseListener(new MdEditor2Closure7(this));
                        // The subtask button needs both a project and a task: it is hidden if
                        // MDNPROJ is empty or MdUtil.isEmptyNumberField reports MDNTASK as empty.
                        if ("".equals(g_viewObject.getFieldValue("MDNPROJ"))
                                || MdUtil.isEmptyNumberField(g_viewObject
                                        .getFieldValue("MDNTASK"))) {
                            buttonSubtask.setVisible(false);
                        }
                    } else if (MdStore.commandPrompterFields.contains(fieldName)) {
                        // displayCommandPrompter
                        Button buttonCommand = new Button(g_compositeInScrolledComposite, SWT.NO_FOCUS);
                        // The prompter button depends only on the field id being listed in
                        // MdStore.commandPrompterFields, not on whether the field is editable.
                        buttonCommand.setText("Command Prompter");
                        GridData gd = new GridData(150, 30);
                        buttonCommand.setLayoutData(gd);
                        buttonCommand.addMouseListener(new MdEditor2Closure8(this));

                    } else { // filler cell for grid
                        LabelFactory.createFillerDetailLabel(g_compositeInScrolledComposite, g_backgroundColor);
                    }
                    // The row is added only after all of its cells exist, so a field that throws
                    // partway adds no clipboard row.
                    g_clipboardObjects.add(clipboardObjects);
                }
            } catch (Exception e) {
                // Logged per field; the loop goes on with the next field.
                MdLog.logError(e);
            }
        }
        // Request-code buttons follow the last field row.
        createButtons(g_compositeInScrolledComposite);
    }

    /**
     * Creates buttons for all request codes of the view object.
     * 
     * @param parent
     *            The parent composite
     */
    private void createButtons(Composite parent) {
        // Traverse buttons in order
        for (String requestCode : REQUEST_CODE_ORDER) {
            // Traverse request codes of model
            Set<Item> requestcodeItems = g_viewObject.getRequestCodes();
            // The outer loop over REQUEST_CODE_ORDER fixes the button order; model codes not in
            // that list get no button, yet the count passed on is the size of the whole set.
            for (Item item : requestcodeItems) {
                // Create request code buttons
                if (item.getId().equals(requestCode)) {
                    createButtonRequestCodeBtn(requestcodeItems.size(), item.getId());
                }
            }
        }

    }

    /**
     * Adds one centred, non-focusable button whose horizontal span comes from the total number of
     * request codes, as worked out in the comments below.
     */
    private void createButtonRequestCodeBtn(int requestCodeCount, String requestCode) {
        // Calcuate span of buttons to fill the space
        int totalRequestCodes = Math.max(1, requestCodeCount - 2);
        // Integer division by the code count minus two, at least 1. Example: 5 codes give 3/3 = 1
        // column each. 3 codes or fewer give 3/1 = 3. 4 codes give 3/2 = 1.
        int buttonSpan = 3 / totalRequestCodes;
        // Create and add buttons
        Button button = new Button(g_compositeInScrolledComposite, SWT.NO_FOCUS);
        // The visible text is the model's label for the code, not the code itself.
        button.setText(g_viewObject.getRequestCodeLabel(requestCode));
        // Layout data
        GridData gd = new GridData();
        gd.grabExcessHorizontalSpace = false;
        gd.grabExcessVerticalSpace = false;
        gd.horizontalAlignment = GridData.CENTER;
        gd.horizontalSpan = buttonSpan;
        button.setLayoutData(gd);
        // If button pressed execute request code callback
        button.addMouseListener(new MdEditor2Closure9(this, requestCode));

    }

    /**
     * Sizes the inner composite to its preferred size and hands the finished widget map and this
     * editor to the change adapter, so it must run after the fields and buttons are built.
     */
    protected void createPartControlEnd() {
        g_compositeInScrolledComposite.setSize(g_compositeInScrolledComposite
                .computeSize(SWT.DEFAULT, SWT.DEFAULT));

        g_scrolledComposite.addControlListener(new MdEditor2Closure10(this));

        g_editorChangeAdapter.setEditor(this);
        g_editorChangeAdapter.setWidgets(g_uiObjects);
    }

    /**
     * Execution of request code after selection of button.
     * 
     * @param selection
     *            the selected request code
     * @return true if the server answered with an error
     */
    public boolean doRequestCode(String selection) {
        // Without a current operation nothing is sent; the request is only logged as an error and
        // false is returned.
        Operation op = g_currentOperation;
        if (op != null) {
            // Sends the model with the chosen code; a null result changes nothing and returns
            // false.
            Operation newOp = EditController.save(g_viewObject, op, selection);
            if (newOp != null) {
                MdLog.logDebug(LOG, "doRequestCode");
                String errorMessage = newOp.getErrorMessage();
                g_currentOperation = newOp;
                // Any non-empty message counts as an error: it is shown with the operation's error
                // colour, and the operation is attached to the model before the fields are
                // refreshed with the message.
                if (!"".equals(errorMessage)) {
                    g_errorText.setText(errorMessage);
                    g_errorText.setVisible(true);
                    g_errorText.setBackground(newOp.getErrorColor());
                    g_viewObject.attachError(newOp);
                    refreshEditorFields(errorMessage, selection, null);
                    // Only SAVE changes g_saveOk; other codes leave it as it was.
                    if (selection.equals("SAVE")) {
                        setSaveOk(false);
                    }
                    g_errorText.setBackground(newOp.getErrorColor());
                    return true;
                } else {
                    // On a clean answer the model keeps the new operation as its response.
                    g_viewObject.setResponseOperation(newOp);
                    g_errorText.setText("");
                    g_errorText.setVisible(false);
                    // Only a clean SAVE clears the dirty flag, rebuilds the title and refreshes
                    // the list view and the related editor; other codes just refresh the fields.
                    if (selection.equals("SAVE")) {
                        setSaveOk(true);
                        setDirty(false);
                        g_detailLabel
                                .setText(getTableLabel("", false, true, false));
                        refreshListViews();
                        refreshRelatedEditor();
                    }
                    // An empty message here makes refreshEditorFields take the current model
                    // values as the new baseline.
                    refreshEditorFields(errorMessage, selection, null);
                }
            }
        } else {
            MdLog.logError(
                    "else not implemented -> doSave -> MdEditor: object: "
                            + g_viewObject.getClass().getName(),
                    new Exception(
                            "else not implemented -> doSave -> MdEditor: object: "
                                    + g_viewObject.getClass().getName()));
        }
        // False covers a clean answer, a null result and a missing operation alike.
        return false;
    }

    /**
     * Ties edit values of widgets to model properties and initiates their
     * actualization persistently by triggering the operation to server.
     */
    public void doSave(IProgressMonitor monitor) {
        // Repositories are validated and replaced locally instead of being sent as a request code.
        if (g_viewObject instanceof Repository) {
            MdLog.logInfo("Repository changed");
            Repository newRepository = new Repository(g_viewObject.getFieldList());
            // Reads the password text by its field id; when the field has no widget, the password
            // from the field list is kept.
            Object uiObject = g_uiObjects.get("password");
            if (uiObject != null) {
                Text text = (Text) uiObject;
                String textValue = text.getText();
                // Empty input keeps the previous password.
                if (!textValue.trim().equals(""))
                    newRepository.setPassword(text.getText());
            }
            // The edited repository is checked in edit mode against the old one, its unique id and
            // its default flag; the result is read back as an error message.
            newRepository.plausi("edit", g_oldRepository, g_oldRepository.getUniqueId(), String.valueOf(g_oldRepository.isDefaultRepository()), false);
            String errorMessage = newRepository.getErrorMessage();
            // A null or empty message means the check passed.
            if (errorMessage != null && !"".equals(errorMessage)) {
                setSaveOk(false);
                g_errorText.setText(newRepository.getErrorMessage());
                g_errorText.setBackground(SWTResourceManager.getColor(SWT.COLOR_RED));
                g_errorText.setVisible(true);
            } else {
                g_errorText.setText("");
                g_errorText.setVisible(false);
                // The edited repository takes the old one's place: removeRepository returns the
                // index that addRepository reuses.
                int index = RepositoryController.removeRepository(g_oldRepository);
                RepositoryController.addRepository(newRepository, index);
                // The view object and the snapshot become two separate copies of the saved
                // repository, so the next edit is checked against what was just stored.
                g_viewObject = new Repository(newRepository.getFieldList());
                g_oldRepository = new Repository(newRepository.getFieldList());

                setSaveOk(true);
                setDirty(false);
                g_detailLabel.setText(getTableLabel("", false, true, false));

                // The repository view is refreshed directly, only when it is currently open.
                ConnectionController.putToRepositoryJustEdited(newRepository);

                MdRepositoryView repositoryView = (MdRepositoryView) ViewController.findView("com.md.mdcms.views.MdRepositoryView", null);
                if (repositoryView != null) {
                    repositoryView.refreshRepository(newRepository);
                }
            }
            // Runs for both outcomes; passing newRepository lets the field errors it carries be
            // decorated.
            refreshEditorFields(errorMessage, "SAVE", newRepository);

        } else if (this.g_currentOperation != null) {
            // Other models save through the SAVE request code, after which the error text is given
            // focus.
            doRequestCode("SAVE");
            g_errorText.forceFocus();
        } else {
            MdLog.logError("else not implemented -> doSave -> MdEditor: object: " + g_viewObject.getClass().getName(), new Exception("else not implemented -> doSave -> MdEditor: object: " + g_viewObject.getClass()
                    .getName()));
        }
    }

    /**
     * Refreshes all fields in the editor.
     * 
     * @param errorMessage
     *            ErrorMessage as String.
     */
    protected void refreshEditorFields(String errorMessage) {
        // Shortcut for a SAVE refresh with no repository to check.
        refreshEditorFields(errorMessage, "SAVE", null);
    }

    /**
     * Refreshes all fields in the editor.
     * 
     * @param errorMessage
     *            ErrorMessage as String.
     * @param operation
     *            the request code that has been executed
     * @param plausiRepo
     *            checked repository whose fields may carry errors, or null
     */
    protected void refreshEditorFields(String errorMessage, String operation, Repository plausiRepo) {
        // Only a clean answer resets the baseline: the adapter's original object is set again and
        // the stored original values take the current model values, so those values no longer
        // count as changes.
        if ("".equals(errorMessage)) {
            g_editorChangeAdapter.setOriginalObject(g_viewObject);
            resetOriginialValues();
        }
        // The adapter is switched off for the whole loop and switched back on at the end.
        g_editorChangeAdapter.setDisabled(true);
        Collection<Field> fields = g_viewObject.getFieldCollection();
        for (Field field : fields) {
            Object object = g_uiObjects.get(field.getId());
            boolean hasError = false;
            // A field counts as failing if the model's own field or the same field in plausiRepo
            // has its error flag set.
            if (plausiRepo != null) {
                Field plausiRepoField = plausiRepo.getFieldsField(field.getId());
                if (plausiRepoField != null && plausiRepoField.isHasError()) {
                    hasError = true;
                }
            }
            // Fields without a registered widget are skipped.
            if (object != null) {
                if (object instanceof Text) {
                    Text text = (Text) object;
                    // Null when the widget carries no fieldType data; the value is then shown
                    // without date or time conversion.
                    String fieldType = (String) text.getData("fieldType");
                    String fieldValue = field.getValue();
                    if (g_viewObject instanceof Repository) {
                        if (field.isPassword()) {
                            fieldValue = "";
                        }
                    }
                    // The decoration is read from the widget's data under the key "decoration".
                    ControlDecoration controlDecoration = (ControlDecoration) text.getData("decoration");
                    if (field.isHasError() || hasError) {
                        controlDecoration.setDescriptionText(errorMessage);
                        controlDecoration.show();
                        // A failing field receives focus; with several, the last one in field
                        // order keeps it.
                        text.setFocus();
                    } else {
                        controlDecoration.hide();
                        if (fieldType != null) {
                            // D and T values are converted by DateTimeUtil into the session's
                            // display form before being shown.
                            if (fieldType.equals("D")) {
                                fieldValue = DateTimeUtil.convertDateToExtern(fieldValue, g_sessionId);
                            } else if (fieldType.equals("T")) {
                                fieldValue = DateTimeUtil.convertTimeToExtern(fieldValue, g_sessionId);
                            }
                        }

                        // Repository texts keep what the user typed, so a rejected repository edit
                        // does not lose its input.
                        if (!(g_viewObject instanceof Repository)) {
                            text.setText(fieldValue);
                        }
                    }
                } else if (object instanceof Label) {
                    // Labels show the raw field value.
                    Label label = (Label) object;
                    label.setText(field.getValue());
                } else if (object instanceof Combo) {
                    Combo combo = (Combo) object;
                    ControlDecoration controlDecoration = (ControlDecoration) combo.getData("decoration");
                    // Combos are decorated only for the model's own error flag, not for
                    // plausiRepo, and their text is not rewritten.
                    if (field.isHasError()) {
                        controlDecoration.setDescriptionText(errorMessage);
                        controlDecoration.show();
                        combo.setFocus();
                    } else {
                        controlDecoration.hide();
                    }
                } else if (object instanceof Button) {
                    Button button = (Button) object;
                    // The checkbox selection is set from the model's boolean value before the
                    // decoration is updated.
                    button.setSelection(field.getBooleanValue());
                    ControlDecoration controlDecoration = (ControlDecoration) button.getData("decoration");
                    if (field.isHasError() || hasError) {
                        controlDecoration.setDescriptionText(errorMessage);
                        controlDecoration.show();
                        button.setFocus();
                    } else {
                        controlDecoration.hide();
                    }
                }
            }
        }
        // The adapter is re-enabled only after the loop; an exception inside the loop would leave
        // it disabled.
        g_editorChangeAdapter.setDisabled(false);
    }

    /**
     * Copies the current model values into g_originalValues, but only for keys already present
     * with a non-null value. Example: originals {A=1} and model fields A=2, B=3 give {A=2}.
     */
    private void resetOriginialValues() {
        Collection<Field> fields = g_viewObject.getFieldCollection();
        for (Field field : fields) {
            String key = field.getId();
            String value = field.getValue();
            // Update only values in update hashtable
            if (g_originalValues.get(key) != null) {
                g_originalValues.put(key, value);
            }
        }
    }

    protected void refreshListViews() {
        // A null id means there is no list view to refresh.
        if (g_listViewId != null && !VIEWS_NOT_TO_REFRESH.contains(g_listViewId)) {
            ViewController.refreshView(g_listViewId, g_sessionId, g_listViewSecondaryId);
        }
    }

    /**
     * Refreshes the list of the editor stored in the model's object store, if there is one.
     */
    private void refreshRelatedEditor() {
        Object object = g_viewObject.getObjectStore();
        if (object != null) {
            try {
                // The store must hold an MdAttributePipelineEditorOld; any other object makes the
                // cast throw, which is logged and otherwise ignored.
                MdAttributePipelineEditorOld editorOld = (MdAttributePipelineEditorOld) object;
                editorOld.refreshList();
            } catch (Exception e) {
                MdLog.logError(LOG, e);
            }
        }
    }

    public void doSaveAs() {
        // Save as is not supported.
    }

    /**
     * Opens the task dialog for the project named in projectFieldName and writes the new task id
     * into the Text registered under taskFieldName.
     */
    protected void doCreateTask(String projectFieldName, String taskFieldName) {
        String taskValue = createTask(projectFieldName);
        // The task field is expected to be a Text. It is left as it is when the dialog was
        // cancelled or failed (an empty string).
        Text text = (Text) g_uiObjects.get(taskFieldName);
        if (!"".equals(taskValue)) {
            text.setText(taskValue);
        }
    }

    /**
     * Same as doCreateTask for a subtask; the project and task fields feed the dialog, and the
     * result goes into the subtask's Text.
     */
    protected void doCreateSubtask(String projectFieldName,
            String taskFieldName, String subtaskFieldName) {
        String subtaskValue = createSubtask(projectFieldName, taskFieldName);
        Text text = (Text) g_uiObjects.get(subtaskFieldName);
        if (!"".equals(subtaskValue)) {
            text.setText(subtaskValue);
        }
    }

    /**
     * Prepares a new RFP under the view object and stops if it reports not ok; after the add
     * dialog is confirmed, the new RFP's MDRFP value is written into the MDRFP text.
     */
    protected void createRFP() {
        try {
            IModel newChild;
            IModel input = g_viewObject;

            // AddController.preAdd builds the child from the current model; its isOk result gates
            // the dialog.
            newChild = AddController.preAdd(input, RFP.class);
            String modeString = "Add";

            if (!newChild.isOk()) {
                return;
            }
            AddModelDialog amd = new AddModelDialog(g_parent.getShell(),
                    newChild, modeString);
            // 0 is the JFace OK return code; any other code leaves the field unchanged.
            if (amd.open() == 0) {
                newChild = (ITreeObject) amd.getModel();

                String value = newChild.getFieldValue("MDRFP");
                Text text = (Text) g_uiObjects.get("MDRFP");
                text.setText(value);

            } else {
                return;
            }
        } catch (Exception e) {
            MdLog.logError("Error: actionAdd", e);
            // Any exception is logged, and an MdMessage is built for the session with the
            // exception.
            MdMessage md = new MdMessage(g_sessionId, Integer.valueOf(30),
                    "Problem adding RFP", e, true);
        }
    }

    /**
     * Opens a dialog to add a task to the project in the given field.
     * 
     * @param fieldName
     *            name of the field holding the project
     * @return the new task, or an empty string
     */
    protected String createTask(String fieldName) {
        // Stays empty unless the dialog is confirmed, which doCreateTask reads as nothing created.
        String returnValue = "";

        try {
            ITreeObject newChild;

            // A blank Task tied to the current model is the seed; its MDPROJ field takes the value
            // of the given project field.
            ITreeObject input = new Task();
            input.setModel(g_viewObject);

            String value = g_viewObject.getFieldValue(fieldName);
            input.getFields().put("MDPROJ", new Field("MDPROJ", value));

            // AddController.preAddNew builds the child; its isOk result decides whether the dialog
            // opens.
            newChild = AddController.preAddNew(input, Task.class);

            // Field mappings and content-assist entries are set on the child before the dialog
            // opens.
            newChild.getFieldMapping().put("MDGRP",
                    Arrays.asList("MDAGRP", "MDTSTG"));
            newChild.getFieldMapping().put("MDUSER",
                    Arrays.asList("MDAUSER", "MDTSTU"));
            newChild.getContentAssistConnection().add("MDAGRP;MDAUSR");
            newChild.getContentAssistConnection().add("MDTSTG;MDTSTU");

            String modeString = "Add";

            // When the child is not ok, no dialog opens and the empty string is returned.
            if (newChild.isOk()) {
                AddProjTaskSubtaskDialog amd = new AddProjTaskSubtaskDialog(
                        g_parent.getShell(), newChild, modeString);
                if (amd.open() == 0) {
                    newChild = (ITreeObject) amd.getModel();

                    // The new task id is read from the dialog's model, which may differ from the
                    // child passed in.
                    returnValue = newChild.getFieldValue("MDTASK");

                } else {
                    return returnValue;
                }
            }
        } catch (Exception e) {
            MdLog.logError("Error: actionAdd", e);
            MdMessage md = new MdMessage(g_sessionId, Integer.valueOf(30),
                    "Problem adding task", e, true);
        }

        return returnValue;
    }

    /**
     * Works like createTask, but seeds both MDPROJ and MDTASK and returns the dialog model's
     * MDSTSK; an empty string means nothing was created.
     */
    protected String createSubtask(String projectFieldName, String taskFieldName) {
        String returnValue = "";

        try {
            ITreeObject newChild;

            ITreeObject input = new Subtask();
            input.setModel(g_viewObject);

            String value = g_viewObject.getFieldValue(projectFieldName);
            input.getFields().put("MDPROJ", new Field("MDPROJ", value));

            value = g_viewObject.getFieldValue(taskFieldName);
            input.getFields().put("MDTASK", new Field("MDTASK", value));

            newChild = AddController.preAddNew(input, Subtask.class);

            newChild.getFieldMapping().put("MDGRP",
                    Arrays.asList("MDAGRP", "MDTSTG"));
            newChild.getFieldMapping().put("MDUSER",
                    Arrays.asList("MDAUSER", "MDTSTU"));
            newChild.getContentAssistConnection().add("MDAGRP;MDAUSR");
            newChild.getContentAssistConnection().add("MDTSTG;MDTSTU");

            String modeString = "Add";

            if (newChild.isOk()) {
                AddProjTaskSubtaskDialog amd = new AddProjTaskSubtaskDialog(
                        g_parent.getShell(), newChild, modeString);
                if (amd.open() == 0) {
                    newChild = (ITreeObject) amd.getModel();

                    returnValue = newChild.getFieldValue("MDSTSK");

                } else {
                    return returnValue;
                }
            }
        } catch (Exception e) {
            MdLog.logError("Error: actionAdd", e);
            MdMessage md = new MdMessage(g_sessionId, Integer.valueOf(30),
                    "Problem adding subtask", e, true);
        }

        return returnValue;
    }

    /**
     * Opens the IBM Toolbox CommandPrompter for the first command field that has a widget, seeded
     * with that field's text, and writes the prompted command back when the dialog returns 0.
     */
    protected void showCommandPrompter() {

         // The Swing frame is passed as the prompter's owner.
         JFrame commandPrompterFrame = new JFrame();
         commandPrompterFrame.getContentPane().setLayout(new FlowLayout());

         // The AS400 object comes from the repository registered under this model's session id.
         AS400 system = ((Repository) ConnectionController.getRepositoriesWithSession()
                 .get(g_viewObject.getSessionId())).getiSeriesSession().getAs400();

         String commandInString = null;
         Object temp = null;
         String commandPrompterName = null;
         // Fields are tried in MdStore.commandPrompterFields order, and the first one with a
         // registered widget is used.
         for(String commandPromptFieldName : MdStore.commandPrompterFields){
             temp = g_uiObjects.get(commandPromptFieldName);
             if(temp != null) {
                 commandPrompterName = commandPromptFieldName;
                 break;
             }
         }
         // If none of the configured fields has a widget, no prompter is shown.
         if(temp != null) {
             commandInString = ((Text) temp).getText();
             MdLog.logInfo("commandInput: " + commandInString);

             CommandPrompter cp = new CommandPrompter(commandPrompterFrame,
                     system, commandInString);

             int returnCode = cp.showDialog();
             // On return code 0 the prompted command replaces the field text; any other code
             // leaves it as it was.
             if (returnCode == 0) {
                 String newCommandToExecute = cp.getCommandString();
                 MdLog.logInfo("Command string: " + newCommandToExecute);

                 Text text = (Text) g_uiObjects.get(commandPrompterName);
                 text.setText(newCommandToExecute);
             }
         }
     }

    public IModel getViewObject() {
        return g_viewObject;
    }

    public Shell getShell() {
        return g_parent.getShell();
    }

    /**
     * Recomputes the dirty flag by comparing g_originalValues with the model's current fields,
     * using the repository-specific comparison for Repository models. When nothing has changed,
     * the error text is also cleared and hidden, so undoing an edit removes a stale error.
     */
    public void checkIfDirty() {
        if (g_viewObject instanceof Repository) {
            if (MdUtil.valuesChangedRepository(g_originalValues,
                    g_viewObject.getFields())) {
                setDirty(true);
            } else {// Reset error and hide
                g_errorText.setText("");
                g_errorText.setVisible(false);
                setDirty(false);
                // Extra pack
                g_errorText.pack();
            }
        } else if (MdUtil.valuesChanged(g_originalValues, g_viewObject
                .getFields())) {
            setDirty(true);
        } else {// Reset error and hide
            g_errorText.setText("");
            g_errorText.setVisible(false);
            setDirty(false);
            // Extra pack
            g_errorText.pack();
        }
    }

    /**
     * The text shown in Label above the composite.
     */
    protected String getTableLabel(String addition, boolean more,
            boolean detail, boolean stringFromParent) {
        // Always builds the detail title: it passes an empty addition, more false, detail true and
        // both remaining flags false, whatever arguments are given.
        return getTableLabel("", false, true, false, false);
    }

    /**
     * Builds "nickname - addition", then " Detail for name: text" when detail is set, and " for
     * name: text" when more is set on a non-repository. Example: nickname X, empty addition,
     * detail on, name Task and toString T1 give "X -  Detail for Task: T1".
     */
    protected String getTableLabel(String addition, boolean more,
            boolean detail, boolean stringFromParent, boolean specialEditorLabel) {
        StringBuffer sb = new StringBuffer();
        if (g_viewObject instanceof Repository) {
            sb.append(((Repository) g_viewObject).getNickname());
        } else {

            // Non-repository models take the nickname of the repository registered for
            // g_sessionId.
            sb.append(((Repository) ConnectionController
                    .getRepositoriesWithSession().get(g_sessionId))
                    .getNickname());
        }
        sb.append(" - ");
        // A null addition falls back to the model's simple class name.
        if (addition != null) {
            sb.append(addition);
        } else {
            sb.append(g_viewObject.getClass().getSimpleName());
        }
        if (detail) {
            sb.append(" Detail for ");
            sb.append(g_viewObject.getName());
            sb.append(": ");
            // stringFromParent needs an ITreeObject, since the parent's text is used in place of
            // the model's own.
            if (stringFromParent) {
                sb.append(((ITreeObject) g_viewObject).getParent().toString());
            } else {
                if (specialEditorLabel) {
                    sb.append(g_viewObject.toSpecialString());
                } else {
                    sb.append(g_viewObject.toString());
                }
            }
        }
        if (!(g_viewObject instanceof Repository) && more) {
            sb.append(" for ");
            sb.append(g_viewObject.getName());
            sb.append(": ");
            if (stringFromParent) {
                sb.append(((ITreeObject) g_viewObject).getParent().toString());
            } else {
                if (specialEditorLabel) {
                    sb.append(g_viewObject.toSpecialString());
                } else {
                    sb.append(g_viewObject.toString());
                }
            }
        }
        return sb.toString();
    }

    /**
     * Dirty management
     */
    public void setDirty(boolean dirty) {
        // Firing PROP_DIRTY makes the workbench ask isDirty again and update the tab marker and
        // the save actions.
        g_dirty = dirty;
        firePropertyChange(IEditorPart.PROP_DIRTY);
    }

    public boolean isDirty() {
        return g_dirty;
    }

    public boolean isSaveAsAllowed() {
        return false;
    }

    public void setFocus() {
        // Focus is handled by activating this part in its page.
        getSite().getPage().activate(this);
    }

    /**
     * A clean editor returns NO, so the workbench closes it without asking.
     */
    public int promptToSaveOnClose() {
        int returnValue = ISaveablePart2.NO;

        if (isDirty()) {
            String title = "Save Resource";
            String message = "'"
                    + g_viewObject.getClass().getSimpleName() + "'"
                    + " has been modified. Save changes?";
            String[] buttonLabels = new String[] {"Yes", "No", "Cancel"};
            // The buttons Yes, No and Cancel map to return codes 0, 1 and 2, and Cancel is the
            // default.
            MessageDialog messageDialog = new MessageDialog(getShell(), title, null, message, MessageDialog.QUESTION_WITH_CANCEL, buttonLabels, 2);
            int dialogReturnCode = messageDialog.open();
            if (dialogReturnCode == 0) {
                // Yes saves at once; if g_saveOk is false afterwards, CANCEL keeps the editor open
                // with its error shown.
                this.doSave(new NullProgressMonitor());
                if (!isSaveOk()) {
                    returnValue = ISaveablePart2.CANCEL;
                }
            } else if (dialogReturnCode != 1) {
                // Cancel, or the dialog closed by Escape or its close button (-1)
                returnValue = ISaveablePart2.CANCEL;
            }
        }

        return returnValue;
    }

    /**
     * Attaches a handler to allow only one of these two button to be checked
     */
    private void attachReqCheckboxHandler() {
        // Either checkbox may be missing from g_uiObjects, depending on the model's fields.
        Button reqobjButton = (Button) g_uiObjects.get("REQOBJ");
        Button reqsrcButton = (Button) g_uiObjects.get("REQSRC");
        try {
            if (reqobjButton != null) {
                // REQSRC is checked first, so if both start selected, REQSRC stays selected and
                // REQOBJ is cleared.
                if (reqsrcButton.getSelection()) {
                    setRequestButtonsSelectionEditable("REQSRC");
                } else if (reqobjButton.getSelection()) {
                    setRequestButtonsSelectionEditable("REQOBJ");
                }
                // Attach listener on both buttons
                reqobjButton.addMouseListener(new MdEditor2Closure11(this, reqobjButton));
            }
            // REQSRC gets its own listener even when REQOBJ is absent.
            if (reqsrcButton != null) {
                reqsrcButton.addMouseListener(new MdEditor2Closure12(this, reqsrcButton));
            }
        } catch (Exception e) {
            // A failure is logged, and the editor stays usable without the exclusive handling.
            MdLog.logError("attachReqCheckboxHandler", e);
        }
    }

    /**
     * Sets only the selected button as selected and disables it, the other
     * button is deselected and enabled.
     * 
     * @param selectedButtonName
     *            the name of the button to be selected
     */
    protected void setRequestButtonsSelectionEditable(String selectedButtonName) {
        // Example: selecting REQOBJ leaves REQOBJ checked and disabled and REQSRC unchecked and
        // enabled, so the user can switch only by clicking the other box.
        for (String b : buttonNamesForVisiblityAndEditibility) {
            boolean selected = b.equals(selectedButtonName);
            Button button = (Button) g_uiObjects.get(b);
            button.setSelection(selected);
            button.setEnabled(!selected);
            // The model fields are set too, as the strings "true" and "false".
            g_viewObject.setFieldValue(b, selected?"true":"false");
        }
    }

    /**
     * @return the sessionId
     */
    public Integer getSessionId() {
        return g_sessionId;
    }

    /**
     * @param sessionId
     *            the sessionId to set
     */
    public void setSessionId(Integer sessionId) {
        g_sessionId = sessionId;
    }

    /**
     * Returns true if save was ok
     * 
     * @return
     */
    public boolean isSaveOk() {
        return g_saveOk;
    }

    public void setSaveOk(boolean saveOk) {
        this.g_saveOk = saveOk;
    }
}
