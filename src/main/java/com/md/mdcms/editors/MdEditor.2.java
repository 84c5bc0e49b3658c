/*
 * Shows one model object as an editable grid of SWT widgets inside an Eclipse editor and sends the
 * user's edits back. createPartControl unwraps the editor input into g_viewObject and then builds
 * either a two-column layout through WidgetFactory or a four-column layout with a widget per field
 * type. Every widget goes into g_uiObjects, each editable field's starting value goes into
 * g_originalValues, and label/widget rows go into g_clipboardObjects for the copy action.
 * checkIfDirty compares the live field values against g_originalValues. doSave validates a
 * repository and replaces it locally; any other model sends a request code through EditController,
 * and the reply drives refreshEditorFields, the list-view refreshes and the save-on-close prompt.
 * createPartControlEnd hands the finished widget map to the change adapter, so it has to run after
 * the widgets exist.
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
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.resource.FontRegistry;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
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
 * Base class to be used to show an editor for a given model
 */

public abstract class MdEditor extends EditorPart implements MdConstants, IMdEditor, ISaveablePart2 {

    private static Logger       LOG                     = LogManager.getLogger(MdEditor.class);

    protected static String     PROPERTY                = "Property";  //$NON-NLS-1$
    protected static String     Exc                     = "Ex.";  //$NON-NLS-1$
    protected static String     VALUE                   = "Value";  //$NON-NLS-1$
    protected static String     EXCEPTION               = "Exception";  //$NON-NLS-1$
    public static FontRegistry  g_fontRegistry;

    // Checkboxes which exclude each other
    private static List<String> stat_buttonNamesForVisiblityAndEditibility = Arrays.asList(new String[] { "REQOBJ", "REQSRC" });

    /**
     * Fixes the left-to-right order of request-code buttons in createButtons. A code the model
     * offers that is not listed here gets no button, and a listed code the model does not offer is
     * skipped.
     */
    private static List<String> REQUEST_CODE_ORDER     = Arrays.asList(new String[] { "TESTCONN", "STRJOBS", "ENDJOBS", "REFRESH", "CLOSE" });
    /**
     * List view ids that refreshListViews leaves alone after a successful save. The static block
     * fills it once with the repository view, which doSave refreshes itself through
     * refreshRepository.
     */
    private static List<String> VIEWS_NOT_TO_REFRESH   = new ArrayList<String>();
    /**
     * Created by CompositeFactory in createPartControl. The field widgets and the request-code row
     * are children of the inner composite, and createPartControlEnd sizes that composite to its
     * computed preferred size.
     */
    protected ScrolledComposite            g_scrolledComposite;
    protected Composite                    g_compositeInScrolledComposite;
    /**
     * Set to null at the start of initDialogFields and passed to every factory call there, so this
     * class never gives the widgets an explicit background.
     */
    protected Color                        g_backgroundColor;

    /**
     * Composite passed to createPartControl; the add dialogs also use its shell as their owner.
     */
    protected Composite                    g_parent;
    protected FormToolkit                  g_formToolkit;
    protected ScrolledForm                 g_scrolledForm;
    /**
     * One inner list per shown field, holding the label text first and then the widget or widgets.
     * getEditorContents reads the widgets' current state at copy time, so edits made after the
     * editor opened are included.
     */
    protected List<List<Object>>           g_clipboardObjects;
    /**
     * Maps a field id to its widget. Lookups by id elsewhere in the class cast the result to Text,
     * Button or Combo, so an entry must have the widget type that its caller expects.
     */
    protected Map<String, Object>          g_uiObjects;
    /**
     * Holds entries only for editable fields. checkIfDirty compares against these values, and
     * resetOriginialValues updates only keys that are already present.
     */
    protected Map<String, String>          g_originalValues;
    protected EditorChangeAdapter          g_editorChangeAdapter;
    /**
     * Created only by the four-column build, so it stays null in the two-column layout.
     */
    protected EditorFieldFocusListener     g_fieldFocusListener;
    /**
     * Error line under the title; doRequestCode, doSave and checkIfDirty set its text and show or
     * hide it.
     */
    protected Text                         g_errorText;
    protected String                       g_dateFormat;
    protected IModel                       g_triggerObject;
    /**
     * Set by handleSelection to the whole selection list whenever the first element is a model,
     * and cleared to null otherwise.
     */
    protected List<Object>                 g_lastSelections;
    /**
     * Last operation returned by the back end. doRequestCode sends it along and then replaces it
     * with each reply; while it is null, neither request codes nor non-repository saves are sent.
     */
    protected Operation                    g_currentOperation;

    /**
     * Session key taken from the model; it picks the date format, the repository used for the
     * title and the command prompter's system.
     */
    protected Integer                      g_sessionId;

    protected Table                        g_table;
    protected IModel                       g_viewObject;
    protected String[]                     g_props;
    /**
     * Title label. It is rewritten with the detail heading after every successful save.
     */
    protected Label                        g_detailLabel;
    protected Text                         g_tableLabelText;
    protected boolean                      g_detailViewRequested;
    /**
     * Backing value of isDirty; only setDirty changes it.
     */
    protected boolean                      g_dirty;
    /**
     * Set true when the input is unwrapped and by each successful save, and set false by a failed
     * one. promptToSaveOnClose reads it right after calling doSave to decide whether to cancel the
     * close.
     */
    protected boolean                      g_saveOk;
    protected String                       g_listViewId;
    protected String                       g_listViewSecondaryId;
    private Action                         actionCopyToClipboard;
    /**
     * Snapshot of the repository as last saved, built from its field list when the editor opens
     * and again after each successful save. doSave validates against it and removes it from
     * RepositoryController before adding the new copy.
     */
    private Repository                     g_oldRepository;

    static {
        VIEWS_NOT_TO_REFRESH.add("com.md.mdcms.views.MdRepositoryView");
    }

    /**
     * Only stores the site and the input; no widgets are created until createPartControl.
     */
    @Override
    public void init(IEditorSite site, IEditorInput input) throws PartInitException {
        super.setSite(site);
        super.setInput(input);
    }

    /**
     * Builds the UI in a fixed order. The input must be unwrapped before anything reads
     * g_viewObject, the three collections must exist before the field loops fill them, and
     * attachReqCheckboxHandler runs last because it looks up the REQOBJ and REQSRC widgets.
     */
    @Override
    public void createPartControl(Composite parent) {
        g_parent = parent;
        g_parent.setLayout(new GridLayout());
        GridData gd1 = new GridData(GridData.FILL, GridData.FILL, true, true);
        g_parent.setLayoutData(gd1);

        // Must come first: the title, the field loops and the column choice all read g_viewObject.
        unwrapEditorInput();

        g_clipboardObjects = new ArrayList<List<Object>>();
        g_uiObjects = new HashMap<String, Object>();
        g_originalValues = new HashMap<String, String>();

        // Show Title
        createEditorTitleComposite(parent);
        // The error line sits between the title and the fields and is sized to one column of the
        // parent's grid.
        g_errorText = TextFactory.createErrorText(g_parent, 1);
        g_errorText.addFocusListener(new MdEditorClosure(this));

        // Test mode clears the static flag for the whole plugin, not just this editor, so every
        // editor opened later also uses the four-column build unless it shows a Repository.
        if (MdPlugin.TEST) {
            MdPlugin.WORK_WITH_NEW_EDITOR = false;
        }

        boolean use_new_editor = MdPlugin.WORK_WITH_NEW_EDITOR;

        // A Repository always gets the two-column build, whatever the flag says.
        if (!use_new_editor && g_viewObject instanceof Repository) {
            use_new_editor = true;
        }
        // Two columns hold a label and a WidgetFactory widget. Four columns hold a label, a widget
        // spanning two columns and one trailing control, such as a date picker, an extra button or
        // a filler label.
        int numColumns = use_new_editor ? 2 : 4;

        // Create Scrolled Composite and inner Composite with numColumns columns
        CompositeHolder ch = CompositeFactory.createDialogScrolledComposite(parent, numColumns);
        g_scrolledComposite = ch.getScrolledComposite();
        g_compositeInScrolledComposite = ch.getComposite();
        if (use_new_editor) {
            initDialogFieldsNew(numColumns);
        } else {
            initDialogFields(numColumns);
        }
        // Runs after the field loop because it needs the REQOBJ and REQSRC checkboxes to be
        // registered in g_uiObjects.
        attachReqCheckboxHandler();
    }

    /**
     * Create Editor header
     *
     * @param parent
     */
    private void createEditorTitleComposite(Composite parent) {
        // Two-column header: the detail label on the left and the copy icon on the right, filling
        // the width but not growing vertically.
        Composite editorTitleComposite = new Composite(parent, 0);
        editorTitleComposite.setLayout(new GridLayout(2, false));
        GridData gridData = new GridData();
        gridData.grabExcessHorizontalSpace = true;
        gridData.grabExcessVerticalSpace = false;
        gridData.horizontalAlignment = GridData.FILL;
        gridData.verticalAlignment = GridData.FILL;
        editorTitleComposite.setLayoutData(gridData);

        // The initial heading is the same default detail label that a successful save writes back.
        g_detailLabel = LabelFactory.createDetailLabel(editorTitleComposite, 1,
                    getTableLabel("", false, true, false));
        Label copyLabel = LabelFactory.createImageLabel(editorTitleComposite, copyDescriptor, "Copy editor content to clipboard");
        copyLabel.addMouseListener(new MdEditorClosure2(this));
    }

    /**
     * copy content of editor inlcuding all informations to Clipboard
     */
    protected void copyContentsToClipboard() {
        // A new clipboard is created for each copy and disposed right afterwards, which releases
        // its native handle; the content is offered only as plain text.
        Clipboard clipboard = new Clipboard(Display.getDefault());
        clipboard.setContents(new Object[] { getEditorContents() }, new Transfer[] { TextTransfer.getInstance() });

        clipboard.dispose();
    }

    /**
     * Copies contents of Editor to String which is used for Clipboard
     *
     * @return
     */
    private Object getEditorContents() {
        // Turns each stored row into one aligned line. Strings are copied as they are, a checkbox
        // becomes "true" or "false", and combo, text and label widgets give their current text;
        // any other object is left out of the line. Example: the row ["Name", Text showing ABC]
        // gives the cells Name and ABC, which OutputAligner pads into columns.
        OutputAligner outputAligner = new OutputAligner();
        for (List<Object> clipboardObjects : g_clipboardObjects) {
            List<String> line = new ArrayList<String>();
            for (Object object : clipboardObjects) {
                if (object instanceof String) {
                    line.add((String) object);
                } else if (object instanceof Button) {
                    line.add(String.valueOf(((Button) object).getSelection()));
                } else if (object instanceof Combo) {
                    line.add(((Combo) object).getText());
                } else if (object instanceof Text) {
                    line.add(((Text) object).getText());
                } else if (object instanceof Label) {
                    line.add(((Label) object).getText());
                }
            }
            outputAligner.addLine(line);

        }
        return outputAligner.toString();
    }

    private void contributeToActionBars() {
        // Adds the copy action to this editor site's tool bar.
        IActionBars bars = getEditorSite().getActionBars();
        fillLocalToolBar(bars.getToolBarManager());
    }

    /**
     * Actions Fills the local tool bar manager with contributions.
     *
     * @param manager
     */
    protected void fillLocalToolBar(IToolBarManager manager) {
        // A new action instance is made on every call, replacing the previous one in
        // actionCopyToClipboard.
        createAction();
        // Add toolbar Actions to local toolbar manager
        manager.add(actionCopyToClipboard);
    }

    /**
     * Action when user clicks on Copy to Clipboard button
     */
    private void createAction() {
        // Copy to clipboard Editor contents
        actionCopyToClipboard = new MdEditorClosure3(this);
        // Uses the same image as the copy icon in the title.
        actionCopyToClipboard.setToolTipText("Copy all to clipboard"); //$NON-NLS-1$
        actionCopyToClipboard.setImageDescriptor(copyDescriptor);
    }

    /**
     * Returns the first selected element only when the selection is structured and its first
     * element is an IModel, and keeps the whole list in g_lastSelections. Only the first element's
     * type is checked, so that list may also hold non-model entries. Any other selection clears
     * g_lastSelections and returns null.
     */
    protected IModel handleSelection(SelectionChangedEvent event) {
        if (event.getSelection() instanceof IStructuredSelection) {
            IStructuredSelection selection = (IStructuredSelection) event.getSelection();

            if (selection != null && selection.getFirstElement() instanceof IModel) {
                g_lastSelections = selection.toList();
                return (IModel) selection.getFirstElement();
            }
        }
        g_lastSelections = null;
        return null;
    }

    /**
     * unwrap Editor
     */
    protected void unwrapEditorInput() {

        // Casts the editor input to IModel, so an input that does not implement it throws
        // ClassCastException here.
        IModel editorInputObject = (IModel) getEditorInput();
        if (editorInputObject instanceof Repository) {
            g_viewObject = (Repository) editorInputObject;
            // A Repository input also gets a separate copy built from its field list; doSave
            // validates edits against this copy and swaps it out on success.
            g_oldRepository = new Repository(((Repository) editorInputObject).getFieldList());
        } else {
            g_viewObject = editorInputObject;
        }
        // All later state is read from the model itself. Its session determines the date format
        // used by date pickers and by the date and time conversions in refreshEditorFields.
        g_sessionId = g_viewObject.getSessionId();
        g_dateFormat = MdStore.getDateFormat(g_sessionId);
        g_triggerObject = g_viewObject.getTriggerObject();
        g_currentOperation = g_viewObject.getResponseOperation();
        setPartName(((IModel) getEditorInput()).getEditorLabel());
        g_listViewId = g_viewObject.getListViewId();
        g_listViewSecondaryId = g_viewObject.getListViewSecondaryId();

        // Starts true, so the first save is treated as successful unless doRequestCode or doSave
        // sets it false.
        g_saveOk = true;
    }

    /**
     * Two-column build. Hidden fields and ENTLNK are skipped, and every other field gets a label
     * whose tooltip is the field id, plus a widget from WidgetFactory. Editable widgets get change
     * listeners and have their starting value stored, and every shown widget is registered in
     * g_uiObjects. An exception on one field is logged and the loop moves on, so one bad field
     * cannot stop the editor from opening.
     */
    protected void initDialogFieldsNew(int numColumns) {
        Text text = null;
        boolean focusIsSet = false;

        g_editorChangeAdapter = new EditorChangeAdapter();
        g_editorChangeAdapter.setOriginalObject(g_viewObject);
        Collection<Field> fields = g_viewObject.getFieldCollection();
        for (Field field : fields) {
            text = null;

            Button button = null;
            Combo combo = null;

            try {
                if (!field.canVisible()) {
                    continue;
                }
                if (field.getId().equals("ENTLNK")) {
                    continue;
                }

                List<Object> clipboardObjects = new ArrayList<Object>();

                String fieldId = field.getId();
                boolean editable = field.canEdit();
                Label label = LabelFactory.createEditorLabel(g_compositeInScrolledComposite, field);
                label.setToolTipText(fieldId);
                clipboardObjects.add(label.getText());
                // The focus request is true only until the first editable field has been created,
                // so that field is the one that starts with focus.
                Widget widgetObject = WidgetFactory.createEditorField(g_compositeInScrolledComposite, g_viewObject, field, !focusIsSet && editable);
                if (editable) {
                    focusIsSet = true;
                    // Connects the widget to the change adapter before its original value is
                    // recorded.
                    attachListener(widgetObject);
                    if (editable) {
                        g_originalValues.put(fieldId, field.getValue());
                    }
                }
                g_uiObjects.put(fieldId, widgetObject);
                clipboardObjects.add(widgetObject);
                g_clipboardObjects.add(clipboardObjects);
            } catch (Exception e) {
                MdLog.logError(e);
            }
        }
        // attach editor buttonFactory (a Composite) after the
        // fields
        createButtons(g_compositeInScrolledComposite, numColumns);
    }

    /**
     * Buttons and combos report mouse and key events to the adapter, and texts report
     * modifications. Any other widget type gets no listener, so edits made in it never reach the
     * adapter.
     */
    private void attachListener(Widget widgetObject) {
        if (widgetObject instanceof Button) {
            Button button = (Button) widgetObject;
            button.addMouseListener(this.g_editorChangeAdapter);
            button.addKeyListener(this.g_editorChangeAdapter);
        } else if (widgetObject instanceof Combo) {
            Combo combo = (Combo) widgetObject;
            combo.addMouseListener(this.g_editorChangeAdapter);
            combo.addKeyListener(this.g_editorChangeAdapter);
        } else if (widgetObject instanceof Text) {
            Text text = (Text) widgetObject;
            text.addModifyListener(this.g_editorChangeAdapter);
        }
    }

    /**
     * initialize the dialog fields containg the input data
     */
    protected void initDialogFields(final int numColumns) {
        // Four-column build. Each row is a one-column label cell, a widget spanning two columns
        // and one trailing control, chosen by field type and field id.
        g_backgroundColor = null;

        Text text = null;
        boolean focusIsSet = false;
        g_editorChangeAdapter = new EditorChangeAdapter();

        g_editorChangeAdapter.setOriginalObject(g_viewObject);
        // Focus listener used only in this layout; it is attached to every editable checkbox and
        // combo and to every Text field.
        g_fieldFocusListener = new EditorFieldFocusListener();

        Collection<Field> fields = g_viewObject.getFieldCollection();
        for (Field field : fields) {
            text = null;

            Button button = null;
            Combo combo = null;

            try {
                if (!field.canVisible()) {
                    continue;
                }
                if (field.getId().equals("ENTLNK")) {
                    continue;
                }

                List<Object> clipboardObjects = new ArrayList<Object>();

                String labelOrigText = field.getLabel();
                String fieldName = field.getId();
                String fieldValue = field.getValue();
                String fieldType = field.getType();

                boolean editable = field.canEdit();

                // The label cell is a Text from TextFactory with the field id as its tooltip; its
                // text becomes the first cell of the clipboard row.
                Text textLabel = TextFactory.createTextLabel(g_compositeInScrolledComposite, field, null, false, g_backgroundColor, 1, false);
                textLabel.setToolTipText(fieldName);
                clipboardObjects.add(textLabel.getText());

                // Type B fields become checkboxes.
                if ("B".equals(fieldType)) {

                    button = ButtonFactory.createCheckbox(g_compositeInScrolledComposite, field, g_backgroundColor, 2);

                    if (!focusIsSet && editable) {
                        button.setFocus();
                        focusIsSet = true;
                    }

                    // Only editable checkboxes carry fieldName and fieldType data and get
                    // listeners. Every checkbox is registered anyway, so refreshEditorFields can
                    // still set its selection from the model.
                    if (editable) {
                        button.setData("fieldName", fieldName);
                        button.setData("fieldType", fieldType);
                        button.addMouseListener(this.g_editorChangeAdapter);
                        button.addKeyListener(this.g_editorChangeAdapter);
                        button.addFocusListener(this.g_fieldFocusListener);
                    }
                    g_uiObjects.put(fieldName, button);
                    clipboardObjects.add(button);
                } else if ("L".equals(fieldType)) {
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
                            combo.addModifyListener(this.g_editorChangeAdapter);
                            combo.addFocusListener(this.g_fieldFocusListener);
                            g_uiObjects.put(fieldName, combo);
                        }
                    }
                    clipboardObjects.add(control);
                } else {
                    // All other types become a text area or a detail text. A non-Text control
                    // returned by createDetailText is registered and copied as it is and gets no
                    // listeners.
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
                    // A Text field takes focus here when it is the first editable field.
                    if (!focusIsSet && editable) {
                        text.setFocus();
                        focusIsSet = true;
                    }
                }

                // Every Text field, editable or not, gets fieldName and fieldType data, listeners
                // and a g_uiObjects entry. refreshEditorFields reads fieldType from this data to
                // format D and T values.
                if (text != null) {
                    text.setData("fieldName", fieldName);
                    text.setData("fieldType", fieldType);
                    text.addModifyListener(this.g_editorChangeAdapter);
                    text.addFocusListener(this.g_fieldFocusListener);
                    g_uiObjects.put(fieldName, text);
                }
                // Only editable fields are recorded, so read-only values never count toward the
                // dirty check.
                if (editable) {
                    g_originalValues.put(fieldName, fieldValue);
                }

                if (text != null) {
                    clipboardObjects.add(text);
                }
                // The fourth column holds at most one extra control, chosen in this order: a date
                // picker for an editable D field; the New RFP, New Task or New Subtask button for
                // those fields when editable; a Command Prompter button for any field listed in
                // MdStore.commandPrompterFields, editable or not; and otherwise an empty filler
                // label that keeps the grid aligned.
                if ("D".equals(fieldType) && editable) {
                    LabelFactory.createDatePicker(g_compositeInScrolledComposite, field, text, g_dateFormat);
                } else if ("MDRFP".equals(fieldName) && editable) {
                    // add RFP button if field is MDRFP and if field is
                    // editable
                    Button buttonRfp = new Button(g_compositeInScrolledComposite, 524288);
                    buttonRfp.setText("New RFP");
                    GridData gd = new GridData(100, 20);
                    buttonRfp.setLayoutData(gd);

                    buttonRfp.addMouseListener(new MdEditorClosure4(this));
                } else if ("MDNTASK".equals(fieldName) && editable) {
                    // add Task button if field is MDNTASK and if field is
                    // editable
                    Button buttonTask = new Button(g_compositeInScrolledComposite, 524288);
                    buttonTask.setText("New Task");
                    GridData gd = new GridData(100, 20);
                    buttonTask.setLayoutData(gd);
                    buttonTask.setData("fieldName", fieldName);
                    // The adapter receives the task button through setBtnTask.
                    g_editorChangeAdapter.setBtnTask(buttonTask);

                    buttonTask.addMouseListener(new MdEditorClosure5(this));
                    // Hide task button if no project is set
                    if ("".equals(g_viewObject.getFieldValue("MDNPROJ"))) {
                        buttonTask.setVisible(false);
                    }
                } else if ("MDNSTSK".equals(fieldName) && editable) {
                    // add Subtask button if field is MDNSTSK and if field is
                    // editable
                    Button buttonSubtask = new Button(g_compositeInScrolledComposite, 524288);
                    buttonSubtask.setText("New Subtask");
                    GridData gd = new GridData(100, 20);
                    buttonSubtask.setLayoutData(gd);
                    buttonSubtask.setData("fieldName", fieldName);
                    g_editorChangeAdapter.setBtnSubtask(buttonSubtask);

                    buttonSubtask.addMouseListener(new MdEditorClosure6(this));
                    // Hide subtask button if no project or no task is set
                    if ("".equals(g_viewObject.getFieldValue("MDNPROJ")) || MdUtil.isEmptyNumberField(g_viewObject.getFieldValue("MDNTASK"))) {
                        buttonSubtask.setVisible(false);
                    }
                } else if (MdStore.commandPrompterFields.contains(fieldName)) {
                    // Offered for every field id in MdStore.commandPrompterFields;
                    // showCommandPrompter picks which field it fills.
                    Button buttonCommand = new Button(g_compositeInScrolledComposite, 524288);
                    buttonCommand.setText("Command Prompter");
                    GridData gd = new GridData(150, 30);
                    buttonCommand.setLayoutData(gd);
                    buttonCommand.addMouseListener(new MdEditorClosure7(this));
                } else {
                    LabelFactory.createFillerDetailLabel(g_compositeInScrolledComposite, g_backgroundColor);
                }
                // The row is added only after the trailing control is made, so a field whose setup
                // threw is left out of the clipboard copy.
                g_clipboardObjects.add(clipboardObjects);
            } catch (Exception e) {
                MdLog.logError(e);
            }
        }
        // attach the button Creator (a Composite) after the
        // fields
        createButtons(g_compositeInScrolledComposite, numColumns);

    }

    /**
     * Creates the request code buttons in the order of REQUEST_CODE_ORDER
     *
     * @param parent
     *            composite
     * @param numColumns
     *            number of columns of composite
     */
    private void createButtons(Composite parent, int numColumns) {
        // Counts the offered codes that appear in REQUEST_CODE_ORDER to size an equal-width row,
        // then adds buttons in that order. Example: if the model offers CLOSE, REFRESH and SAVE,
        // the row has two columns with REFRESH before CLOSE, and SAVE gets no button here.
        Set<Item> requestcodeItems = g_viewObject.getRequestCodes();
        int totalRequestcodesToShow = 0;
        for (Item item : requestcodeItems) {
            if (REQUEST_CODE_ORDER.contains(item.getId())) {
                totalRequestcodesToShow++;
            }
        }
        // No button composite is created when the model offers no request codes.
        if (requestcodeItems == null || requestcodeItems.isEmpty()) {
            return;
        }
        Composite btnComposite = new Composite(parent, 0);
        GridLayout gl = new GridLayout(totalRequestcodesToShow, true);
        gl.marginRight = 2;
        gl.marginLeft = 2;
        GridData gd1 = new GridData(16384, 128, false, false);
        // The row spans every column of the field grid, so it sits on its own line below the
        // fields.
        gd1.horizontalSpan = numColumns;
        btnComposite.setLayout(gl);
        btnComposite.setLayoutData(gd1);
        // The outer loop runs over the fixed order and the inner loop over the model's codes, so
        // the button order never depends on the set's iteration order.
        for (String requestCode : REQUEST_CODE_ORDER) {
            for (Item item : requestcodeItems) {
                if (item.getId().equals(requestCode)) {
                    createButtonRequestCodeBtn(btnComposite, item.getId());
                }
            }

        }

    }

    /**
     * This method creates a request code button inside parent composite
     *
     * @param btnComposite
     *            Composite object where is placed the button
     * @param requestCode
     *            Request code which must be applied by the button action
     */
    private void createButtonRequestCodeBtn(Composite btnComposite, final String requestCode) {
        // The button text is the model's label for the code, and the mouse closure receives the
        // code that it must send.
        Button button = new Button(btnComposite, 524288);
        button.setText(g_viewObject.getRequestCodeLabel(requestCode));
        GridData gd = new GridData();
        gd.grabExcessHorizontalSpace = false;
        gd.grabExcessVerticalSpace = false;
        gd.horizontalAlignment = 16777216;
        button.setLayoutData(gd);
        button.addMouseListener(new MdEditorClosure8(this, requestCode));
    }

    /**
     * Sizes the inner composite to its preferred size, listens for resizes of the scrolled
     * composite, and only then gives the adapter this editor and the finished g_uiObjects map. It
     * therefore has to be called after the field widgets are built.
     */
    protected void createPartControlEnd() {
        // compute the required Size
        g_compositeInScrolledComposite.setSize(g_compositeInScrolledComposite.computeSize(-1, -1));
        g_scrolledComposite.addControlListener(new MdEditorClosure9(this));
        g_editorChangeAdapter.setEditor(this);
        g_editorChangeAdapter.setWidgets(g_uiObjects);

    }

    /**
     * Sends the given request code for the current object and refreshes the
     * editor
     */
    public boolean doRequestCode(String requestCode) {
        // Sends the model, the current operation and the code to EditController.save, and returns
        // false when there is no reply or no current operation. A reply always replaces
        // g_currentOperation. An error message is shown in the error line, attached to the model
        // and, for SAVE, marks the save as failed. An empty message hides the error line and
        // stores the reply on the model; for SAVE it also clears dirty, rewrites the title and
        // refreshes the list views and a related editor. In every case with a reply, the fields
        // are redrawn and true is returned.
        if (g_currentOperation != null) {
            Operation inOperation = EditController.save(g_viewObject, g_currentOperation, requestCode);
            if (inOperation != null) {
                MdLog.logDebug(LOG, "doRequestCode");
                String errorMessage = inOperation.getErrorMessage();
                g_currentOperation = inOperation;
                // Only the exact empty string counts as success; any other value, including null,
                // takes the error branch.
                if (!"".equals(errorMessage)) {
                    g_errorText.setText(errorMessage);
                    g_errorText.setVisible(true);
                    g_errorText.setBackground(inOperation.getErrorColor());
                    g_viewObject.attachError(inOperation);
                    refreshEditorFields(errorMessage, requestCode, null);
                    if (requestCode.equals("SAVE")) {
                        setSaveOk(false);
                    }
                    g_errorText.setBackground(inOperation.getErrorColor());
                } else {
                    g_viewObject.setResponseOperation(inOperation);
                    g_errorText.setText("");
                    g_errorText.setVisible(false);
                    if (requestCode.equals("SAVE")) {
                        setSaveOk(true);
                        setDirty(false);
                        // refresh editor title
                        g_detailLabel.setText(getTableLabel("", false, true, false));
                        refreshListViews();
                        refreshRelatedEditor();
                    }
                }
                refreshEditorFields(errorMessage, requestCode, null);
                return true;
            }
        } else {
            // With no current operation nothing is sent; the case is only logged with a stack
            // trace.
            MdLog.logError("else not implemented -> doSave -> MdEditor: object: " + g_viewObject.getClass().getName(), new Exception("else not implemented -> doSave -> MdEditor: object: " + g_viewObject.getClass().getName()));
        }
        return false;
    }

    @Override
    public void doSave(IProgressMonitor monitor) {
        // A Repository is saved locally and never sent to the back end. A new Repository is built
        // from the edited field list, checked by plausi against the saved snapshot, and on success
        // put into RepositoryController in place of the old one. Other models send SAVE through
        // doRequestCode.
        if (g_viewObject instanceof Repository) {
            MdLog.logInfo("Repository changed");
            Repository newRepository = new Repository(((Repository) g_viewObject).getFieldList());

            // The password text is used only when it is not blank; a blank entry keeps whatever
            // password the field list already holds.
            Object uiObject = this.g_uiObjects.get("password");
            if (uiObject != null) {
                Text text = (Text) uiObject;

                String textValue = text.getText();
                if (!textValue.trim().equals("")) {
                    newRepository.setPassword(textValue);
                }
            }

            // Validates in "edit" mode, passing the snapshot, its unique id and its default flag
            // as a string; the outcome is read back from the new repository's error message.
            newRepository.plausi("edit", g_oldRepository, g_oldRepository.getUniqueId(), String.valueOf(g_oldRepository.isDefaultRepository()), false);

            String errorMessage = newRepository.getErrorMessage();

            if ((errorMessage != null) && !"".equals(errorMessage)) {
                setSaveOk(false);
                g_errorText.setText(newRepository.getErrorMessage());
                g_errorText.setBackground(SWTResourceManager.getColor(3));
                g_errorText.setVisible(true);
            } else {
                g_errorText.setText("");
                g_errorText.setVisible(false);
                // The index returned by removing the old entry is passed when the new one is
                // added.
                int removeIndex = RepositoryController.removeRepository(g_oldRepository);
                RepositoryController.addRepository(newRepository, removeIndex);
                // Both the view object and the snapshot become fresh copies of the new field list,
                // so the next save compares against what was just stored.
                g_viewObject = new Repository(newRepository.getFieldList());
                g_oldRepository = new Repository(newRepository.getFieldList());
                setSaveOk(true);
                setDirty(false);
                // refresh editor title
                g_detailLabel.setText(getTableLabel("", false, true, false));
                // Records the edited repository with ConnectionController.
                ConnectionController.putToRepositoryJustEdited(newRepository);

                // The repository view is excluded from refreshListViews, so it is refreshed here
                // directly when it is open.
                MdRepositoryView repositoryView = (MdRepositoryView) ViewController.findView("com.md.mdcms.views.MdRepositoryView", null);
                if (repositoryView != null) {
                    repositoryView.refreshRepository(newRepository);
                }

            }
            // Fields are redrawn after both outcomes; passing newRepository lets
            // refreshEditorFields mark the fields that the validation flagged.
            refreshEditorFields(errorMessage, "SAVE", newRepository);
        } else if (g_currentOperation != null) {
            doRequestCode("SAVE");
            // Focus moves to the error line after the request.
            g_errorText.forceFocus();
        } else {
            MdLog.logError("else not implemented -> doSave -> MdEditor: object: " + g_viewObject.getClass().getName(), new Exception("else not implemented -> doSave -> MdEditor: object: " + g_viewObject.getClass().getName()));
        }
    }

    /**
     * Insert last errror message to the editor (if existing)
     *
     * @param errorMessage
     *            The error message.
     */
    protected void refreshEditorFields(String errorMessage) {
        // Shortcut that redraws as if after SAVE, with no repository to check for field errors.
        refreshEditorFields(errorMessage, "SAVE", null);
    }

    /**
     * Insert last errror message to the editor (if existing)
     *
     * @param errorMessage
     *            The error message.
     */
    protected void refreshEditorFields(String errorMessage, String requestCode, Repository plausiRepo) {
        // On success, marked by an empty message, the adapter's original object and the stored
        // original values are reset first, so later dirty checks start from the saved state. The
        // adapter is disabled while widgets are rewritten, which keeps the programmatic setText
        // and setSelection calls from counting as user edits, and it is enabled again at the end.
        if ("".equals(errorMessage)) {
            g_editorChangeAdapter.setOriginalObject(g_viewObject);
            this.resetOriginialValues();
        }
        g_editorChangeAdapter.setDisabled(true);
        Collection<Field> fields = g_viewObject.getFieldCollection();
        for (Field field : fields) {
            // Fields without a registered widget are skipped.
            Object object = g_uiObjects.get(field.getId());
            boolean hasError = false;
            // A field also counts as erroneous when the validated repository flags the field with
            // the same id.
            if (plausiRepo != null) {
                Field plausiRepoField = plausiRepo.getFieldsField(field.getId());
                if (plausiRepoField != null && plausiRepoField.isHasError()) {
                    hasError = true;
                }
            }
            if (object != null) {
                if (object instanceof Text) {
                    Text text = (Text) object;
                    String fieldType = (String) text.getData("fieldType");
                    String fieldValue = field.getValue();
                    if (g_viewObject instanceof Repository && field.isPassword()) {
                        fieldValue = "";
                    }
                    ControlDecoration controlDecoration = (ControlDecoration) text.getData("decoration");
                    // An erroneous field shows its decoration with the message and takes focus.
                    // When several fields fail, the last one in field order ends up with focus.
                    if (field.isHasError() || hasError) {
                        if (controlDecoration != null) {
                            controlDecoration.setDescriptionText(errorMessage);
                            controlDecoration.show();
                        }
                        text.setFocus();
                    } else {
                        if (controlDecoration != null) {
                            controlDecoration.hide();
                        }
                        // D and T values are converted to the session's external format before
                        // display; other types are shown as stored.
                        if (fieldType != null) {
                            if (fieldType.equals("D")) {
                                fieldValue = DateTimeUtil.convertDateToExtern(fieldValue, g_sessionId);
                            } else {
                                if (fieldType.equals("T")) {
                                    fieldValue = DateTimeUtil.convertTimeToExtern(fieldValue, g_sessionId);
                                }
                            }
                        }
                        // Text widgets in a Repository editor keep what the user typed, and only
                        // other models have their text reset from the model's value.
                        if (g_viewObject instanceof Repository) {
                            field.isPassword();
                        } else {
                            text.setText(fieldValue);
                        }

                    }
                } else {
                    // Labels always show the model's raw value, without date or time conversion.
                    if (object instanceof Label) {
                        Label label = (Label) object;
                        label.setText(field.getValue());
                    } else {
                        // Combos only have their decoration toggled and their text is not reset
                        // from the model. Unlike texts, they react only to the field's own error
                        // flag and ignore the validated repository.
                        if (object instanceof Combo) {

                            Combo combo = (Combo) object;
                            ControlDecoration controlDecoration = (ControlDecoration) combo.getData("decoration");
                            if (field.isHasError()) {
                                controlDecoration.setDescriptionText(errorMessage);
                                controlDecoration.show();
                                combo.setFocus();
                            } else {
                                controlDecoration.hide();
                            }
                        } else if (object instanceof Button) {
                            // A checkbox's selection always follows the model's boolean value
                            // before its decoration is updated.
                            Button button = (Button) object;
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
            }
        }
        g_editorChangeAdapter.setDisabled(false);
    }

    /**
     * Copies the current model values into g_originalValues only for keys already present, so
     * read-only fields never become tracked.
     */
    private void resetOriginialValues() {
        Collection<Field> fields = g_viewObject.getFieldCollection();
        for (Field field : fields) {
            String key = field.getId();
            String value = field.getValue();
            if (g_originalValues.get(key) != null) {
                g_originalValues.put(key, value);
            }
        }
    }

    /**
     * Find list views and refresh them
     */
    protected void refreshListViews() {
        // Refreshes the list view that opened this model unless no id was given or the id is on
        // the exclusion list.
        if (g_listViewId != null && !VIEWS_NOT_TO_REFRESH.contains(g_listViewId)) {
            ViewController.refreshView(g_listViewId, g_sessionId, g_listViewSecondaryId);
        }
    }

    private void refreshRelatedEditor() {
        // When the model carries an object store, it is cast to MdAttributePipelineEditorOld and
        // its list is refreshed; any exception, including a failed cast, is logged and otherwise
        // ignored.
        Object object = g_viewObject.getObjectStore();
        if (object != null) {
            try {
                MdAttributePipelineEditorOld editorOld = (MdAttributePipelineEditorOld) object;
                editorOld.refreshList();
            } catch (Exception e) {
                MdLog.logError(LOG, e);
            }
        }
    }

    /**
     * Save As does nothing, which matches isSaveAsAllowed returning false.
     */
    public void doSaveAs() {
    }

    /**
     * Create a Task and put its value into the task field
     *
     * @param projectFieldName
     * @param taskFieldName
     */
    protected void doCreateTask(String projectFieldName, String taskFieldName) {
        // Writes the new task value into the task field's Text only when one came back; createTask
        // returns the empty string on cancel or failure, so the field stays unchanged then.
        String taskValue = createTask(projectFieldName);
        Text comboValue = (Text) g_uiObjects.get(taskFieldName);
        if (!"".equals(taskValue)) {
            comboValue.setText(taskValue);
        }
    }

    /**
     * Same as doCreateTask, with the project and task values both passed to createSubtask and the
     * result written into the subtask field.
     */
    protected void doCreateSubtask(String projectFieldName, String taskFieldName, String subtaskFieldName) {
        String subtaskValue = createSubtask(projectFieldName, taskFieldName);
        Text comboValue = (Text) g_uiObjects.get(subtaskFieldName);
        if (!"".equals(subtaskValue)) {
            comboValue.setText(subtaskValue);
        }
    }

    /**
     * Calls the 'Add RFP' Dialog.
     *
     * This method is executed if the user clicks on the 'New RFP' button in
     * Editor for an RFP field
     */
    protected void createRFP() {
        // preAdd prepares a new RFP from this model, and nothing is shown when it reports not ok.
        // On OK, the new RFP's MDRFP value replaces the text of the MDRFP field. A failure is
        // logged and an MdMessage is built with the exception.
        try {
            IModel treeObject = AddController.preAdd(g_viewObject, RFP.class);
            if (!treeObject.isOk()) {
                return;
            }
            AddModelDialog amd = new AddModelDialog(g_parent.getShell(), treeObject, "Add");
            if (amd.open() == Dialog.OK) {
                treeObject = (ITreeObject) amd.getModel();
                String value = treeObject.getFieldValue("MDRFP");
                Text comboValue = (Text) g_uiObjects.get("MDRFP");
                comboValue.setText(value);
            }
        } catch (Exception e) {
            MdLog.logError("Error: actionAdd", e);
            @SuppressWarnings("unused")
            MdMessage m = new MdMessage(this.g_sessionId, 30, "Problem adding RFP", e, true);
        }
    }

    /**
     * Calls the 'Add Task' Dialog.
     *
     * This method is executed if the user clicks on the 'New Task' button in
     * Editor for a Task field
     */
    protected String createTask(String projectFieldName) {
        // Seeds a new Task with this model and stores the project value, read from
        // projectFieldName, as MDPROJ before preparing it. The group and user field mappings and
        // the content-assist pairs are added to the prepared object before the dialog opens.
        // Returns the new MDTASK value on OK and the empty string otherwise, including when
        // preparation reports not ok or anything throws.
        String returnValue = "";
        try {
            ITreeObject task = new Task();
            task.setModel(g_viewObject);

            String mdnprojValue = g_viewObject.getFieldValue(projectFieldName);
            task.getFields().put("MDPROJ", new Field("MDPROJ", mdnprojValue));
            ITreeObject treeObject = AddController.preAddNew(task, Task.class);

            treeObject.getFieldMapping().put("MDGRP", Arrays.asList(new String[] { "MDAGRP", "MDTSTG" }));
            treeObject.getFieldMapping().put("MDUSER", Arrays.asList(new String[] { "MDAUSER", "MDTSTU" }));
            treeObject.getContentAssistConnection().add("MDAGRP;MDAUSR");
            treeObject.getContentAssistConnection().add("MDTSTG;MDTSTU");

            if (treeObject.isOk()) {
                AddProjTaskSubtaskDialog amd = new AddProjTaskSubtaskDialog(g_parent.getShell(), treeObject, "Add");
                if (amd.open() == Dialog.OK) {
                    treeObject = (ITreeObject) amd.getModel();
                    returnValue = treeObject.getFieldValue("MDTASK");
                }
            }
        } catch (Exception e) {
            MdLog.logError("Error: actionAdd", e);
            @SuppressWarnings("unused")
            MdMessage m = new MdMessage(this.g_sessionId, 30, "Problem adding task", e, true);
        }
        return returnValue;
    }

    /**
     * Calls the 'Add Subtask' Dialog.
     *
     * This method is executed if the user clicks on the 'New Subtask' button
     * in Editor for a Subtask field
     */
    protected String createSubtask(String projectFieldName, String taskFieldName) {
        // Works like createTask, but also stores the task value, read from taskFieldName, as
        // MDTASK, and returns the new MDSTSK value on OK or the empty string otherwise.
        String returnValue = "";
        try {
            ITreeObject subtask = new Subtask();
            subtask.setModel(g_viewObject);

            String mdnprojValue = g_viewObject.getFieldValue(projectFieldName);
            subtask.getFields().put("MDPROJ", new Field("MDPROJ", mdnprojValue));

            String mdtaskValue = g_viewObject.getFieldValue(taskFieldName);
            subtask.getFields().put("MDTASK", new Field("MDTASK", mdtaskValue));

            ITreeObject treeObject = AddController.preAddNew(subtask, Subtask.class);

            treeObject.getFieldMapping().put("MDGRP", Arrays.asList(new String[] { "MDAGRP", "MDTSTG" }));
            treeObject.getFieldMapping().put("MDUSER", Arrays.asList(new String[] { "MDAUSER", "MDTSTU" }));
            treeObject.getContentAssistConnection().add("MDAGRP;MDAUSR");
            treeObject.getContentAssistConnection().add("MDTSTG;MDTSTU");

            if (treeObject.isOk()) {
                AddProjTaskSubtaskDialog amd = new AddProjTaskSubtaskDialog(g_parent.getShell(), treeObject, "Add");
                if (amd.open() == Dialog.OK) {
                    treeObject = (ITreeObject) amd.getModel();
                    returnValue = treeObject.getFieldValue("MDSTSK");
                }
            }
        } catch (Exception e) {
            MdLog.logError("Error: actionAdd", e);
            @SuppressWarnings("unused")
            MdMessage m = new MdMessage(this.g_sessionId, 30, "Problem adding subtask", e, true);
        }
        return returnValue;
    }

    /**
     * Shows command prompter dialog
     */
    protected void showCommandPrompter() {

        // JFrame to be used as a parent
        JFrame frame = new JFrame();
        // The prompter is a Swing dialog and needs an AWT frame as its owner, so a JFrame is
        // created even though the editor itself is SWT.
        frame.getContentPane().setLayout(new FlowLayout());

        // The system comes from the repository registered for this model's session, cast to
        // Repository.
        AS400 system = ((Repository) ConnectionController.getRepositoriesWithSession().get(g_viewObject.getSessionId())).getiSeriesSession().getAs400();
        String cmdInString = null;
        Object textObject = null;
        String commandPrompterName = null;
        // The first field id in MdStore.commandPrompterFields that has a registered widget
        // supplies the starting command and later receives the result.
        for (String commandPromptFieldName : MdStore.commandPrompterFields) {
            textObject = this.g_uiObjects.get(commandPromptFieldName);
            if (textObject != null) {
                commandPrompterName = commandPromptFieldName;
                break;
            }
        }
        if (textObject != null) {
            cmdInString = ((Text) textObject).getText();
            MdLog.logInfo("commandInput: " + cmdInString);

            CommandPrompter cp = new CommandPrompter(frame, system, cmdInString);

            // Use showDialog instead of setVisible so that you can
            // know when a command was prompted or not
            if (cp.showDialog() == 0) {
                String cmdOutString = cp.getCommandString();
                MdLog.logInfo("Command string: " + cmdOutString);

                Text comboValue = (Text) this.g_uiObjects.get(commandPrompterName);
                comboValue.setText(cmdOutString);
            }
        }
    }

    @Override
    public IModel getViewObject() {
        return g_viewObject;
    }

    @Override
    public Shell getShell() {
        // Shell of the parent composite; the add dialogs and the save prompt open on it.
        return g_parent.getShell();
    }

    @Override
    public void checkIfDirty() {
        // A Repository uses its own comparison, and any other model uses MdUtil.valuesChanged. A
        // change marks the editor dirty. No change clears dirty and also empties and hides the
        // error line, so undoing edits removes an earlier error message.
        if (g_viewObject instanceof Repository) {
            if (MdUtil.valuesChangedRepository(g_originalValues, g_viewObject.getFields())) {
                setDirty(true);
            } else {
                g_errorText.setText("");
                g_errorText.setVisible(false);
                setDirty(false);
                g_errorText.pack();
            }
        } else {
            if (MdUtil.valuesChanged(g_originalValues, g_viewObject.getFields())) {
                setDirty(true);
            } else {
                g_errorText.setText("");
                g_errorText.setVisible(false);
                setDirty(false);
                g_errorText.pack();
            }
        }
    }

    /**
     * Returns table label
     *
     * @param addition
     * @param more
     * @param detail
     * @param stringFromParent
     * @return
     */
    protected String getTableLabel(String addition, boolean more, boolean detail, boolean stringFromParent) {
        // Ignores its arguments and always asks for the default heading: empty addition, detail
        // on, no parent text, no special label.
        return getTableLabel("", false, true, false, false);
    }

    /**
     * Returns table label
     *
     * @param addition
     * @param more
     * @param detail
     * @param stringFromParent
     * @return
     */

    protected String getTableLabel(String addition, boolean more, boolean detail, boolean stringFromParent, boolean specialEditorLabel) {
        // Starts with the repository nickname, taken from the edited repository itself or from the
        // repository registered for this session, then " - " and the addition or, if the addition
        // is null, the model's simple class name. Example with the defaults and nickname PROD:
        // "PROD -  Detail for " plus the model's name, ": " and its toString, with two spaces
        // because the addition is empty.
        StringBuffer sb = new StringBuffer();
        if (g_viewObject instanceof Repository) {
            sb.append(((Repository) g_viewObject).getNickname());
        } else {
            sb.append(((Repository) ConnectionController.getRepositoriesWithSession().get(g_sessionId)).getNickname());
        }
        sb.append(" - ");

        if (addition != null) {
            sb.append(addition);
        } else {
            sb.append(g_viewObject.getClass().getSimpleName());
        }
        if (detail) {
            sb.append(" Detail for ");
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
        // The "for" part is appended only for non-repository models, and only when more is true.
        if (!(g_viewObject instanceof Repository)) {
            if (more) {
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
        }

        return sb.toString();
    }

    @Override
    public void setDirty(boolean dirty) {
        // Firing PROP_DIRTY lets the workbench re-read isDirty and update the editor's dirty
        // marker and save state.
        g_dirty = dirty;
        firePropertyChange(IEditorPart.PROP_DIRTY);
    }

    @Override
    public boolean isDirty() {
        return g_dirty;
    }

    public boolean isSaveAsAllowed() {
        return false;
    }

    @Override
    public void setFocus() {
        // Activates this editor on its workbench page.
        getSite().getPage().activate(this);
    }

    /**
     * Maps the three-button dialog to the save-part protocol. "Yes" (0) saves and cancels the
     * close if the save left g_saveOk false. "Cancel" (2) and a dialog closed by Escape or its
     * close button (-1) cancel the close. "No" closes without saving. A clean editor always
     * closes without asking.
     */
    public int promptToSaveOnClose() {
        if (isDirty()) {
            // Index 2 makes "Cancel" the default button.
            MessageDialog messageDialog = new MessageDialog(getShell(), "Save Resource", null, "'" + g_viewObject.getClass().getSimpleName() + "'" + " has been modified. Save changes?", MessageDialog.QUESTION_WITH_CANCEL, new String[] { "Yes", "No", "Cancel" }, 2);

            int dialogReturnCode = messageDialog.open();
            if (dialogReturnCode == 0) {
                doSave(new NullProgressMonitor());
                if (!isSaveOk()) {
                    return ISaveablePart2.CANCEL;
                }
            } else {
                if (dialogReturnCode != 1) {
                    return ISaveablePart2.CANCEL;
                }
            }
            return ISaveablePart2.NO;
        }
        return ISaveablePart2.NO;
    }

    /**
     * This method attaches the selection listener to checkboxes REQOBJ and
     * REQSRC
     */
    private void attachReqCheckboxHandler() {
        // REQSRC takes precedence when the editor opens: if it is checked it becomes the selected,
        // disabled box, and REQOBJ is used only when REQSRC is unchecked. Each mouse closure
        // receives its own checkbox. Any exception is logged.
        Button reqobjButton = (Button) g_uiObjects.get("REQOBJ");
        Button reqsrcButton = (Button) g_uiObjects.get("REQSRC");

        try {
            if (reqobjButton != null) {
                if (reqsrcButton.getSelection()) {
                    setRequestButtonsSelectionEditable("REQSRC");
                } else if (reqobjButton.getSelection()) {
                    setRequestButtonsSelectionEditable("REQOBJ");
                }
                reqobjButton.addMouseListener(new MdEditorClosure10(this, reqobjButton));
            }
            if (reqsrcButton != null) {
                reqsrcButton.addMouseListener(new MdEditorClosure11(this, reqsrcButton));
            }
        } catch (Exception e) {
            MdLog.logError("attachReqCheckboxHandler", e);
        }
    }

    /**
     * This method selects and disables the given checkbox and deselects and
     * enables the other ones of buttonNamesForVisiblityAndEditibility
     *
     * @param selectedButtonName
     *            name of the selected checkbox
     */
    protected void setRequestButtonsSelectionEditable(String selectedButtonName) {
        // The chosen box is checked and disabled so it cannot be unchecked directly, and every
        // other listed box is unchecked and enabled. The model value is written directly as "true"
        // or "false", which keeps exactly one box selected. Example: choosing REQOBJ leaves REQOBJ
        // true and disabled and REQSRC false and enabled.
        for (String buttonName : MdEditor.stat_buttonNamesForVisiblityAndEditibility) {
            boolean selected = buttonName.equals(selectedButtonName);
            Button button = (Button) g_uiObjects.get(buttonName);
            button.setSelection(selected);
            button.setEnabled(!selected);
            this.g_viewObject.setFieldValue(buttonName, selected ? "true" : "false");
        }
    }

    public Integer getSessionId() {
        return g_sessionId;
    }

    public void setSessionId(Integer sessionId) {
        this.g_sessionId = sessionId;
    }

    /**
     * Read by promptToSaveOnClose right after doSave to tell whether the save went through.
     */
    public boolean isSaveOk() {
        return g_saveOk;
    }

    public void setSaveOk(boolean saveOk) {
        g_saveOk = saveOk;
    }
}
