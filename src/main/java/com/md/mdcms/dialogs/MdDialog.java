/*
 * Builds JFace form dialogs from the field list of a model object and moves values between those
 * widgets and the model. The constructors that take a model record it and its session. A
 * subclass's dialog area then calls one of the field builders, which create the error text and the
 * TextModifyAdapterDialog before any field widget and register widgets by field id in g_uiObjects.
 * fillDialogFields, fillModelFields, the error-text methods and the rebuild methods all work
 * through that map. Buttons and Ctrl shortcuts on project, task, subtask and RFP fields open
 * nested add dialogs and copy the new key back into the field, and doComboChange disposes and
 * rebuilds tagged widgets before resizing the shell.
 */
package com.md.mdcms.dialogs;

import com.ibm.as400.access.AS400;
import com.ibm.as400.ui.util.CommandPrompter;
import com.md.mdcms.DateTimeUtil;
import com.md.mdcms.DefaultValueHandler;
import com.md.mdcms.MdConstants;
import com.md.mdcms.MdLog;
import com.md.mdcms.MdPlugin;
import com.md.mdcms.MdStore;
import com.md.mdcms.MdUtil;
import com.md.mdcms.controller.AddController;
import com.md.mdcms.controller.ConnectionController;
import com.md.mdcms.controller.DropDownController;
import com.md.mdcms.controller.ViewController;
import com.md.mdcms.dialogs.listener.ButtonMouseListener;
import com.md.mdcms.dialogs.listener.CommandPrompterModifyAdapter;
import com.md.mdcms.dialogs.listener.GitPrivatePublicPathListener;
import com.md.mdcms.dialogs.listener.TextModifyAdapterDialog;
import com.md.mdcms.dialogs.provider.TextMenuHandler;
import com.md.mdcms.iseries.ISeries;
import com.md.mdcms.model.ContinuousIntegrationSettings;
import com.md.mdcms.model.ExternalReference;
import com.md.mdcms.model.ExternalReferenceLevel;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.ITreeObject;
import com.md.mdcms.model.LevelMigration;
import com.md.mdcms.model.MdGITCredential;
import com.md.mdcms.model.MdMessage;
import com.md.mdcms.model.Project;
import com.md.mdcms.model.RFP;
import com.md.mdcms.model.Repository;
import com.md.mdcms.model.Subtask;
import com.md.mdcms.model.Task;
import com.md.mdcms.views.factory.ButtonFactory;
import com.md.mdcms.views.factory.CompositeFactory;
import com.md.mdcms.views.factory.CompositeHolder;
import com.md.mdcms.views.factory.ControlFactory;
import com.md.mdcms.views.factory.DdlFactory;
import com.md.mdcms.views.factory.LabelFactory;
import com.md.mdcms.views.factory.TextFactory;
import com.md.mdcms.views.factory.WidgetFactory;
import com.md.mdcms.views.model.SelectItemData;
import com.md.mdcms.views.model.StaticSelectItem;
import com.md.mdcms.views.provider.IMdTableLabelProvider;

import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.JFrame;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.internal.texteditor.SWTUtil;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * Subclasses must assign g_parent before calling createDialogFields1, createDialogFields2 or
 * initDialogFields2New, because those read it to build the dialog area and to set the shell title.
 */
public abstract class MdDialog extends Dialog implements IDialog, MdConstants {

    public static Logger LOG = LogManager.getLogger(MdDialog.class);

    protected Composite g_parent;
    protected Composite g_container;
    protected Composite g_container_2;
    /**
     * Vertical sash holding the scrolled field area; createDialogFields2 creates it only for
     * AddProjTaskSubtaskDialog and for a SimpleDialog whose model has a grid.
     */
    protected SashForm g_sashForm;
    protected ScrolledComposite g_scrolledComposite;
    /**
     * Composite that createDialogFields3 fills and that hideFields, showFields,
     * disposeContainerWidgets, removeAllWidgets and removeWidgets scan, so it must exist before
     * any of them runs.
     */
    protected Composite g_compositeInScrolledComposite;
    protected ScrolledComposite g_scrolledComposite2;
    protected Composite g_compositeInScrolledComposite2;
    protected Composite g_button_parent;
    /**
     * Prompter button of a command prompter field; controlButtonCommand enables it only while the
     * command text is not blank.
     */
    protected Button g_buttonCommand = null;
    /**
     * When set, createDialogFields1 uses it as the whole shell title and ignores the request
     * codes.
     */
    protected String g_title;

    protected Text g_tableLabel;
    protected TableViewer g_tableViewer;
    protected IMdTableLabelProvider g_tableLabelProvider;
    protected MdGridDialog.TableSortListener g_tableSortListener;

    /**
     * Request code such as "Add": it is part of the shell title, and fillModelFields compares it
     * with "Add" to decide whether a blank repository password is written.
     */
    protected String g_requestCode;
    /**
     * One-shot marker: createDialogFields1 turns "from remote system explorer" into the title,
     * sets g_fromRepRSE and clears this field; createDialogFields3 checks it against
     * LINKLIST_REQUESTCODES before it builds New Task and New Subtask buttons.
     */
    protected String g_specialRequestCode;
    /**
     * When true, fillModelFields writes a repository's password field through setValue like any
     * other field instead of through setPassword.
     */
    protected boolean g_fromRepRSE;
    /**
     * Message line above the fields; each field builder creates it, and the error-text methods
     * recolour it, fill it and show or hide it.
     */
    protected Text g_errorText;
    /**
     * Session of the model, passed to the widget factories and the date and time converters; it
     * stays null with constructors that skip initDialog.
     */
    protected Integer g_sessionId;
    /**
     * Date format looked up once for the session in initDialog and handed to the date picker that
     * createField builds.
     */
    protected String g_dateFormat;
    /**
     * Model whose field collection drives widget creation and which fillModelFields writes back
     * into unless a tree object is set.
     */
    protected IModel g_viewObject;
    /**
     * Separate instance of the view object's trigger class, filled from that trigger in
     * initDialog.
     */
    protected IModel g_triggerObject;
    /**
     * Tree model given to the tree constructor; when set, fillModelFields and
     * fillModelFieldFromDialogFields enumerate its fields instead of the view object's.
     */
    protected ITreeObject g_treeObject;
    protected List<IModel> g_selectedObjects;
    /**
     * Repository rebuilt from the field list at construction time, before any widget exists, so it
     * keeps the values the dialog opened with.
     */
    protected Repository g_originalRepository;
    /**
     * Widgets by key: a field id maps to its input control, id plus "Label" to its caption, id
     * plus "D" to its description label, and fixed keys such as "mdprojButton" or "label" plus a
     * counter to extra cells. Every fill, error and rebuild method reads this map.
     */
    protected Map<String, Object> g_uiObjects;
    /**
     * Shared modify listener for the field widgets; it is also handed the OK, New Task and New
     * Subtask buttons, the project, task and subtask texts and the DATMIN and DATMAX texts.
     */
    protected TextModifyAdapterDialog g_textModifyAdapter;
    /**
     * Created lazily on the first git SSH path field and then added to every later such field, so
     * all of them share one listener.
     */
    protected GitPrivatePublicPathListener g_gitPrivatePublicPathListener;
    protected ButtonMouseListener g_buttonMouseListener;

    /**
     * Starts at -1 and is only changed if a subclass assigns it; getDialogReturnCode returns it.
     */
    protected int g_dialogReturnCode = -1;
    protected Point g_dialogPoint = null;
    protected boolean g_keyPressed;
    protected boolean g_mouseLeftDown;
    protected boolean g_mouseRightDown;
    protected boolean g_mouseLeftUp;
    protected boolean g_mouseRightUp;
    /**
     * Exactly the key-down listeners found on the EXTRID text when the special handler was
     * attached; changeContentAssists removes and re-adds these objects and no others.
     */
    private Vector<Listener> g_extridListeners = null;
    /**
     * Full EXTRID tooltip captured at attach time; restored for "*SVN" and "*GIT" and cut at its
     * last slash for any other code.
     */
    private String g_extridTooltipTextForCA = null;
    /**
     * Last known shell position; every move updates it and closing the shell stores it under
     * "BASIC".
     */
    protected Point g_dialogLocation = null;

    protected int g_layoutCounter = 0;

    protected boolean g_tooltip;
    /**
     * Column count that doComboChange passes to createDialogFields3 when it rebuilds all fields of
     * a credential model.
     */
    protected int g_columnsSize;

    /**
     * Parents the dialog on the currently active shell and never calls initDialog, so session,
     * date format and model stay unset until a subclass fills them.
     */
    protected MdDialog() {
        super(Display.getDefault().getActiveShell());
        setShellStyle(SWT.RESIZE | SWT.DIALOG_TRIM | SWT.PRIMARY_MODAL);
    }

    /**
     * Resizable, minimisable and maximisable, modal to its parent; initDialog then takes session,
     * trigger copy and date format from the model.
     */
    protected MdDialog(Shell parentShell, IModel selectedObject) {
        super(parentShell);
        setShellStyle(SWT.RESIZE | SWT.MIN | SWT.MAX | SWT.PRIMARY_MODAL);
        g_viewObject = selectedObject;
        initDialog();
    }

    /**
     * The modal flag only decides whether PRIMARY_MODAL is added; every other style bit is the
     * same in both branches.
     */
    protected MdDialog(Shell parentShell, IModel modelObject, boolean modal) {
        super(parentShell);
        if (modal) {
            setShellStyle(SWT.RESIZE | SWT.MIN | SWT.MAX | SWT.PRIMARY_MODAL);
        } else {
            setShellStyle(SWT.RESIZE | SWT.MIN | SWT.MAX);
        }
        g_viewObject = modelObject;
        // Built from the field list before initDialog and before any widget exists, so later edits
        // in the dialog do not show in g_originalRepository through this step.
        if (modelObject instanceof Repository) {
            g_originalRepository = new Repository(modelObject.getFieldList());
        }
        initDialog();
    }

    /**
     * Four style combinations: modal adds PRIMARY_MODAL, resize adds RESIZE, and MIN and MAX are
     * always set. Example: modal false and resize true give RESIZE | MIN | MAX.
     */
    protected MdDialog(Shell parentShell, IModel selectedObject,
            boolean modal, boolean resize) {
        super(parentShell);
        if (modal) {
            if (resize) {
                setShellStyle(SWT.RESIZE | SWT.MIN | SWT.MAX | SWT.PRIMARY_MODAL);
            } else {
                setShellStyle(SWT.MIN | SWT.MAX | SWT.PRIMARY_MODAL);
            }
        } else { // non-modal
            if (resize) {
                setShellStyle(SWT.RESIZE | SWT.MIN | SWT.MAX);
            } else {
                setShellStyle(SWT.MIN | SWT.MAX);
            }
        }
        g_viewObject = selectedObject;
        initDialog();
    }

    /**
     * Application modal rather than parent modal, with a dialog trim; initDialog reads the session
     * from the tree object.
     */
    protected MdDialog(Shell parentShell, ITreeObject selectedObject) {
        super(parentShell);
        setShellStyle(SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM | SWT.MIN | SWT.RESIZE);
        g_treeObject = selectedObject;
        initDialog();
    }

    /**
     * Fixed style with title, minimise and resize boxes; initDialog is not called, so session and
     * date format stay null.
     */
    protected MdDialog(Shell parentShell, boolean resize) {
        super(parentShell);
        setShellStyle(SWT.RESIZE | SWT.TITLE | SWT.MIN);
    }

    /**
     * Keeps the default JFace shell style and runs no initialisation at all.
     */
    public MdDialog(Shell parentShell) {
        super(parentShell);
    }

    /**
     * Parented on the workbench window shell, application modal, with a border and a maximise box;
     * initDialog then reads the list model.
     */
    public MdDialog(IModel listModel) {
        super(ViewController.getWorkbenchWindow().getShell());
        setShellStyle(SWT.APPLICATION_MODAL | SWT.BORDER | SWT.TITLE | SWT.MAX
                | SWT.RESIZE);
        g_viewObject = listModel;
        initDialog();
    }

    /**
     * Runs at the end of the constructors that take a model. The tree object's session is read
     * first, but a non-null view object replaces it with its own.
     */
    private void initDialog() {
        if (g_treeObject != null) {
            g_sessionId = g_treeObject.getSessionId();
            g_viewObject = g_triggerObject;
        }
        if (g_viewObject != null) {
            g_sessionId = g_viewObject.getSessionId();
            // The trigger is copied by creating a new instance of its runtime class by reflection,
            // which needs an accessible no-argument constructor, and then copying the original
            // into it with setModel, so the dialog works on its own instance.
            if (g_viewObject.getTriggerObject() != null) {
                try {
                    g_triggerObject = (IModel) g_viewObject.getTriggerObject()
                            .getClass().newInstance();
                    g_triggerObject.setModel(g_viewObject.getTriggerObject());
                } catch (Exception e) {
                    // A reflection or copy failure is only logged; the constructor still completes
                    // and g_triggerObject may stay null.
                    MdLog.logError(LOG, e);
                }
            }
            // Read once per dialog from the session id; the date builders use this value from then
            // on.
            g_dateFormat = MdStore.getDateFormat(g_sessionId);
        }
    }

    protected void initDialogFeatures() {
        // Every dialog that keeps this method reads and writes the same key "BASIC", so each one
        // opens where the last such dialog was left. Called from initializeBounds, when the shell
        // already exists.
        g_dialogLocation = MdStore.getDialogPositions().get("BASIC");
        attachMoveListener();
    }

    /**
     * take the caption and put the dialog title in the window menu bar
     */
    protected void fillCaption() {
        if (g_viewObject != null) {
            String caption = g_viewObject.getFieldValue("CAPTION");
            // Missing or empty captions leave the shell title as it is, and nothing happens before
            // g_parent is assigned.
            if (caption != null && !caption.equals("")) {
                if (g_parent != null) {
                    g_parent.getShell().setText(caption);
                }
            }
        }
    }

    /**
     * Needs the shell, so it only works once the shell is created. Each move replaces the
     * in-memory position; only closing the shell copies it into the store.
     */
    private void attachMoveListener() {
        getShell().addControlListener(new ControlAdapter() {
            @Override
            public void controlMoved(ControlEvent event) {
                g_dialogLocation = getShell().getLocation();
            }
        });
        getShell().addShellListener(new ShellAdapter() {
            @Override
            public void shellClosed(ShellEvent event) {
                // -1 / -1 only appears in the log when the shell was never moved or restored;
                // setDialogLocation then stores nothing.
                int x = -1;
                int y = -1;
                if (g_dialogLocation != null) {
                    x = g_dialogLocation.x;
                    y = g_dialogLocation.y;
                }
                MdLog.logDebug(LOG, "shellClosed at position: " + x + " / " + y);
                setDialogLocation();
            }
        });
    }

    /**
     * The JFace default sizes and places the shell first; the stored position is applied
     * afterwards so it replaces that default placement. Without a stored position the default one
     * stays.
     */
    @Override
    protected void initializeBounds() {
        super.initializeBounds();
        initDialogFeatures();
        if (g_dialogLocation != null) {
            Shell shell = MdDialog.this.getShell();
            shell.setLocation(g_dialogLocation);
        }
    }

    /**
     * A null position never overwrites what the store already holds; doComboChange also calls this
     * before rebuilding widgets.
     */
    protected void setDialogLocation() {
        if (g_dialogLocation != null) {
            MdStore.getDialogPositions().put("BASIC", g_dialogLocation);
        }
    }

    /**
     * Replaces g_uiObjects with a new map, dropping any widgets registered earlier. Each visible
     * row gets caption and input, and the third and fourth columns get buttons or fillers. Example
     * with four columns and an editable "MDUSER": caption, input, filler, then the sample-format
     * cell from createNewButton.
     */
    protected void createSingleFields(Composite container, int numColumns) {
        boolean focusIsSet = false;
        g_uiObjects = new HashMap<String, Object>(); // todo: is this real
        // necessary?
        g_errorText = TextFactory.createErrorText(container, numColumns);
        Collection<Field> fields = g_viewObject.getFieldCollection();
        int counter = 0;
        for (Field field : fields) {
            try {
                String fieldName = field.getId();
                // Ids ending in "D" are skipped because they hold descriptions shown beside their
                // base field rather than rows of their own.
                if (field.canVisible() && (!fieldName.endsWith("D"))) {
                    createLabel(container, field);
                    focusIsSet = createField(container, field, focusIsSet, null);
                    if (numColumns > 2) {
                        if (fieldName.equals("MDRFP") && field.canEdit()) {
                            createNewButton(container, field, counter, false);
                        } else {
                            LabelFactory.createFillerLabel(container, null);
                        }
                    }
                    if (numColumns > 3) {
                        if (field.canEdit()) {
                            createNewButton(container, field, counter, false);
                        } else {
                            LabelFactory.createFillerLabel(container, null);
                        }
                    }
                    // Counts only rows actually built; createNewButton uses it for its "label"
                    // plus counter keys.
                    counter++;
                }
            } catch (Exception e) {
                // A failing field is logged and skipped; the loop goes on with the remaining
                // fields.
                MdLog.logError(e);
            }
        }
    }

    /**
     * Title rules, first match wins: explicit title, then the special request code, then the
     * request code, then "MDCMS" plus the model class name. Example: request code "Add" on a
     * Repository with no title and no special code gives "Add MDCMS Repository".
     */
    protected Composite createDialogFields1(int numColumns) {
        String modelName = g_viewObject.getClass().getSimpleName();
        if (g_viewObject instanceof Repository) {
            // For repositories the flag starts from the model's RSE_CONNECTION value; the special
            // request code below can still force it to true.
            g_fromRepRSE = g_viewObject.isFieldValue("RSE_CONNECTION");
        }
        if (g_title != null) {
            g_parent.getShell().setText(g_title);
        } else if (g_specialRequestCode != null
                && g_specialRequestCode.equals("from remote system explorer")) {
            g_parent.getShell().setText(
                    g_requestCode + " " + g_specialRequestCode + " MDCMS "
                            + modelName);
            // The special code is cleared right after use, so it is honoured once and the
            // LINKLIST_REQUESTCODES check inside createDialogFields3 already sees null.
            g_fromRepRSE = true;
            g_specialRequestCode = null;
        } else if (g_requestCode != null) {
            g_parent.getShell().setText(
                    g_requestCode + " MDCMS " + modelName);
        } else {
            g_parent.getShell().setText("MDCMS " + modelName);
        }
        Composite composite = createDialogFields2(numColumns);
        // Must follow createDialogFields2 so that every widget it links is already in g_uiObjects.
        attachTextToFillToText();
        // Both handlers expect an "EXTRID" Text and the named Combo to be registered; the combo is
        // EXTTYP for references and REPTYP for the integration settings.
        if ((g_viewObject instanceof ExternalReference)
                || (g_viewObject instanceof ExternalReferenceLevel)) {
            attachSpecialEventHandler("EXTTYP"); // extrid tooltip
        } else if (g_viewObject instanceof ContinuousIntegrationSettings) {
            attachSpecialEventHandler("REPTYP");
        }
        return composite;
    }

    /**
     * Snapshots the key-down listeners and tooltip of the EXTRID text once, applies the rule for
     * the combo's current code right away, and applies it again on every later change of the
     * combo.
     */
    private void attachSpecialEventHandler(final String fieldName) {
        Text extridText = (Text) g_uiObjects.get("EXTRID");
        g_extridTooltipTextForCA = extridText.getToolTipText();
        // The array is copied into a vector so the very same listener objects can be removed and
        // added back on each change.
        Listener[] extridListeners = extridText.getListeners(SWT.KeyDown);
        g_extridListeners = new Vector<Listener>();
        for (int i = 0; i < extridListeners.length; i++) {
            g_extridListeners.add(extridListeners[i]);
        }
        changeContentAssists(true, fieldName);
        Combo combo = (Combo) g_uiObjects.get(fieldName);
        combo.addModifyListener(new ModifyListener() {
            @Override
            public void modifyText(ModifyEvent event) {
                changeContentAssists(false, fieldName);
            }
        });
    }

    /**
     * All saved listeners are removed first, so re-adding them never leaves one registered twice.
     * "*SVN" and "*GIT" restore the listeners and the full tooltip; any other code leaves them
     * off, shortens the tooltip and empties the text. Example: saved tooltip "a/b/c" with some
     * other code gives tooltip "a/b" and an empty EXTRID.
     */
    private void changeContentAssists(boolean initial, final String fieldName) {
        Combo combo = (Combo) g_uiObjects.get(fieldName);
        SelectItemData sid = (SelectItemData) combo.getData("selectItemData");
        String ddlValue = sid.getCodeForCombo(combo);
        Text extridText = (Text) g_uiObjects.get("EXTRID");
        // remove event listeners
        for (Listener extridListener : g_extridListeners) {
            extridText.removeListener(SWT.KeyDown, extridListener);
        }
        if (ddlValue.equals("*SVN")) {
            for (Listener extridListener : g_extridListeners) {
                extridText.addListener(SWT.KeyDown, extridListener);
            }
            extridText.setToolTipText(g_extridTooltipTextForCA);
        } else if (ddlValue.equals("*GIT")) {
            for (Listener extridListener : g_extridListeners) {
                extridText.addListener(SWT.KeyDown, extridListener);
            }
            extridText.setToolTipText(g_extridTooltipTextForCA);
        } else {
            // For this branch the saved tooltip must contain a slash; lastIndexOf returns -1
            // without one, and substring(0, -1) throws.
            int index = g_extridTooltipTextForCA.lastIndexOf("/");
            extridText.setToolTipText(g_extridTooltipTextForCA
                    .substring(0, index));
            extridText.setText("");
        }
    }

    /**
     * Each entry value has the form "name;otherKey": the Text registered under the entry key gets
     * data "fillTextName" set to name and "fillText" set to the widget registered under otherKey.
     * Example: key "A" with value "x;B" stores "x" and the B widget on the A text. Keys without a
     * registered widget are skipped; a value without ";" or a non-Text widget is logged and
     * skipped.
     */
    private void attachTextToFillToText() {
        Map<String, String> contentAssistFillFields = g_viewObject
                .getContentAssistFillFields();
        if (contentAssistFillFields != null) {
            for (String key : contentAssistFillFields.keySet()) {
                Object uiObject = getG_uiObjects().get(key);
                if (uiObject != null) {
                    try {
                        String value = contentAssistFillFields.get(key);
                        String[] values = value.split(";"); // first value is
                        // the fillTextName
                        // second value is
                        // the the field to fill the text with
                        ((Text) uiObject).setData("fillTextName", values[0]);
                        ((Text) uiObject).setData("fillText", getG_uiObjects()
                                .get(values[1]));
                    } catch (Exception e) {
                        MdLog.logError(LOG, e);
                    }
                }
            }
        }
    }

    protected void createDialogFieldsBrandNew(Composite composite,
            int numColumns) {
        // Keeps addToUIObjects false, so read-only widgets are built but not registered.
        createDialogFieldsBrandNew(composite, numColumns, false);
    }

    protected void createDialogFieldsBrandNew_10(Composite composite,
            int numColumns) {
        // Keeps addToUIObjects false, so read-only widgets are built but not registered.
        createDialogFieldsBrandNew_10(composite, numColumns, false);
    }

    protected void createDialogFieldsBrandNew(Composite composite,
            int numColumns, boolean addToUIObjects) {
        // composite = container , main area
        // note that the main area is the complete dialog except the button
        // area
        //
        // create a composite that we could hand over to any method
        Composite fieldContainer = new Composite(composite, SWT.NONE);
        // All rows go into a new composite with numColumns columns, so the caller's own layout is
        // left untouched. Ids ending in "D" or starting with "F" are skipped. g_uiObjects must
        // already exist, since createField and createDescription write into it; the error text and
        // a fresh adapter are made before any field.
        GridLayout layout = new GridLayout(numColumns, false);
        layout.marginRight = 2;
        layout.marginLeft = 2;
        fieldContainer.setLayout(layout);
        GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false);
        fieldContainer.setLayoutData(gd);
        boolean focusIsSet = false;
        g_errorText = TextFactory.createErrorText(fieldContainer, numColumns);
        g_textModifyAdapter = new TextModifyAdapterDialog(this);
        g_textModifyAdapter.setErrorText(g_errorText);
        Collection<Field> fields = g_viewObject.getFieldCollection();
        int counter = 0;
        for (Field field : fields) {
            try {
                String fieldName = field.getId();
                if (field.canVisible() && (!fieldName.endsWith("D"))
                        && (!fieldName.startsWith("F"))) {
                    createLabel(fieldContainer, field, addToUIObjects);
                    Composite fieldComposite = null;
                    // Date and password fields get a three-column sub-composite spanning two grid
                    // cells, so input, picker or eye button and New button sit together in one
                    // block.
                    if ("D".equals(field.getType())) {
                        fieldComposite = new Composite(fieldContainer, SWT.NONE);
                        fieldComposite.setLayout(new GridLayout(3, false));
                        GridData gridData = new GridData();
                        gridData.horizontalAlignment = SWT.LEFT;
                        gridData.grabExcessHorizontalSpace = true;
                        gridData.horizontalSpan = 2;
                        fieldComposite.setLayoutData(gridData);
                        // The focus is handled within createField !
                        focusIsSet = createField(fieldComposite, field,
                                focusIsSet, null, addToUIObjects);
                    } else if (field.isPassword()) {
                        fieldComposite = new Composite(fieldContainer, SWT.NONE);
                        fieldComposite.setLayout(new GridLayout(3, false));
                        GridData gridData = new GridData();
                        gridData.horizontalAlignment = SWT.LEFT;
                        gridData.grabExcessHorizontalSpace = true;
                        gridData.horizontalSpan = 2;
                        fieldComposite.setLayoutData(gridData);
                        // The focus is handled within createField !
                        focusIsSet = createField(fieldComposite, field,
                                focusIsSet, null, addToUIObjects);
                    } else {
                        // The focus is handled within createField !
                        focusIsSet = createField(fieldContainer, field,
                                focusIsSet, null, addToUIObjects);
                    }
                    // With more than two columns, each row gets a description cell. Date and
                    // password fields count as having one, because their composite already spans
                    // that cell.
                    if (numColumns > 2) {
                        boolean hasDescription = false;
                        if ("D".equals(field.getType()) || field.isPassword()) {
                            hasDescription = true;
                        } else {
                            hasDescription = createDescription(fieldContainer,
                                    field, false);
                        }
                        // Fourth column: a date puts its New button into its own sub-composite and
                        // a filler into the grid; a password gets an eye button beside the text
                        // registered under its id; other editable rows get createNewButton;
                        // read-only rows a filler.
                        if (numColumns > 3 && field.canEdit()) {
                            if ("D".equals(field.getType())) {
                                createNewButton(fieldComposite, field, counter,
                                        hasDescription);
                                createLabel(fieldContainer, null); // filler
                            } else if (field.isPassword()) {
                                ButtonFactory.createEyeButton(fieldComposite,
                                        (Text) g_uiObjects
                                        .get(field.getId()));
                                createLabel(fieldContainer, null); // filler
                            } else {
                                createNewButton(fieldContainer, field, counter,
                                        hasDescription);
                            }
                        } else if (numColumns > 3) {
                            createLabel(fieldContainer, null); // filler
                        }
                    }
                    counter++;
                }
            } catch (Exception e) {
                MdLog.logError(e);
            }
        }
        // Runs after all rows so DATMIN and DATMAX are already registered when the adapter
        // receives them.
        attachMinMaxDateFieldToTextModifyAdapter();
    }

    private void attachMinMaxDateFieldToTextModifyAdapter() {
        // Acts only when a "DATMIN" widget exists, and then also expects "DATMAX" to be a
        // registered Text; both go to the modify adapter.
        if (g_uiObjects != null && g_uiObjects.get("DATMIN") != null) {
            g_textModifyAdapter.setDatmin((Text) g_uiObjects.get("DATMIN"));
            g_textModifyAdapter.setDatmax((Text) g_uiObjects.get("DATMAX"));
        }
    }

    protected void createDialogFieldsBrandNew_10(Composite container,
            int numColumns, boolean addToUIObjects) {
        // Same row rules as createDialogFieldsBrandNew, but the grid is set directly on the given
        // container, date sub-composites have two columns and password fields get no block of
        // their own.
        GridLayout layout = new GridLayout(numColumns, false);
        layout.marginRight = 2;
        layout.marginLeft = 2;
        container.setLayout(layout);
        boolean focusIsSet = false;
        g_errorText = TextFactory.createErrorText(container, numColumns);
        g_textModifyAdapter = new TextModifyAdapterDialog(this);
        Collection<Field> fields = g_viewObject.getFieldCollection();
        int counter = 0;
        for (Field field : fields) {
            try {
                String fieldName = field.getId();
                if (field.canVisible() && (!fieldName.endsWith("D"))
                        && (!fieldName.startsWith("F"))) {
                    createLabel(container, field, addToUIObjects);
                    Composite dateComposite = null;
                    if ("D".equals(field.getType())) {
                        dateComposite = new Composite(container, SWT.NONE);
                        dateComposite.setLayout(new GridLayout(2, false));
                        GridData gridData = new GridData();
                        gridData.horizontalAlignment = SWT.LEFT;
                        gridData.grabExcessHorizontalSpace = true;
                        gridData.horizontalSpan = 2;
                        dateComposite.setLayoutData(gridData);
                        // The focus is handled within createField !
                        focusIsSet = createField(dateComposite, field,
                                focusIsSet, null, addToUIObjects);
                    } else {
                        // The focus is handled within createField !
                        focusIsSet = createField(container, field, focusIsSet,
                                null, addToUIObjects);
                    }
                    if (numColumns > 2) {
                        boolean hasDescription = false;
                        // Date rows skip createDescription because their two-cell sub-composite
                        // already covers the description column.
                        if (!"D".equals(field.getType())) {
                            hasDescription = createDescription(container, field,
                                    false);
                        } else {
                            hasDescription = true;
                        }
                        if (numColumns > 3 && field.canEdit()) {
                            if ("D".equals(field.getType())) {
                                createNewButton(container, field, counter,
                                        hasDescription);
                            } else {
                                createNewButton(container, field, counter,
                                        hasDescription);
                            }
                        } else if (numColumns > 3) {
                            createLabel(container, null); // filler
                        }
                    }
                    counter++;
                }
            } catch (Exception e) {
                MdLog.logError(e);
            }
        }
        attachMinMaxDateFieldToTextModifyAdapter();
    }

    protected Composite initDialogFields2New(int numColumns) {
        // Builds rows straight into the JFace dialog area with five-pixel side margins. Every
        // visible row gets a description cell whatever numColumns is, and a fourth cell only when
        // numColumns is above 3.
        Composite container = (Composite) super.createDialogArea(g_parent);
        GridLayout layout = new GridLayout(numColumns, false);
        layout.marginRight = 5;
        layout.marginLeft = 5;
        container.setLayout(layout);
        GridData gd = new GridData(SWT.BEGINNING, SWT.BEGINNING, true,
                true, 1, 1);
        container.setLayoutData(gd);
        boolean focusIsSet = false;
        g_errorText = TextFactory.createErrorText(container, numColumns);
        g_textModifyAdapter = new TextModifyAdapterDialog(this);
        g_textModifyAdapter.setErrorText(g_errorText);
        Collection<Field> fields = g_viewObject.getFieldCollection();
        int counter = 0;
        for (Field field : fields) {
            try {
                String fieldName = field.getId();
                if (field.canVisible()) {
                    if (!fieldName.endsWith("D")) {
                        createLabel(container, field);
                        // The focus is handled within createField !
                        focusIsSet = createField(container, field, focusIsSet,
                                null);
                        boolean hasDescription = createDescription(container,
                                field, false);
                        if (numColumns > 3 && field.canEdit()) {
                            createNewButton(container, field, counter,
                                    hasDescription);
                        } else if (numColumns > 3) {
                            createLabel(container, null); // filler
                        }
                    }
                    // Incremented for every visible field, description fields included, so the
                    // "label" plus counter keys can skip numbers.
                    counter++;
                }
            } catch (Exception e) {
                MdLog.logError(e);
            }
        }
        return container;
    }

    protected Composite createDialogFields2(int numColumns) {
        // Chooses a host for the fields, wires resizing and the error line, then fills the host
        // through createDialogFields3 and shows any pending error. The adapter is created before
        // createDialogFields3 because the field widgets register it as their listener.
        Composite container = (Composite) super.createDialogArea(g_parent);
        g_errorText = TextFactory.createErrorText(container, numColumns);
        // && binds tighter than ||, so every AddProjTaskSubtaskDialog gets the sash, while a
        // SimpleDialog gets it only when its model has a grid.
        if (this instanceof AddProjTaskSubtaskDialog
                || (this instanceof SimpleDialog)
                && g_viewObject.hasGrid()) {
            createSashForm(container);
            CompositeHolder ch = CompositeFactory.createDialogScrolledComposite(
                    g_sashForm, numColumns);
            g_scrolledComposite = ch.getScrolledComposite();
            g_compositeInScrolledComposite = ch.getComposite();
        } else if (g_viewObject instanceof LevelMigration) {
            // LevelMigration fields go into a plain composite with no scrolling, so
            // g_scrolledComposite stays null and addControlListener adds nothing.
            g_compositeInScrolledComposite = new Composite(container, SWT.NONE);
            GridData gd1 = new GridData(SWT.FILL, SWT.FILL, true, true);
            g_compositeInScrolledComposite.setLayoutData(gd1);
            GridLayout gl = new GridLayout(numColumns, false);
            gl.marginRight = 2;
            gl.marginLeft = 2;
            g_compositeInScrolledComposite.setLayout(gl);
        } else {
            CompositeHolder ch = CompositeFactory.createDialogScrolledComposite(
                    container, numColumns, false);
            g_scrolledComposite = ch.getScrolledComposite();
            g_compositeInScrolledComposite = ch.getComposite();
        }
        addControlListener();
        // When the user clicks in the error field then set the
        // cursor to the related widget
        g_errorText.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent event) {
                // Clicking into the error line moves the cursor to the first field named in the
                // response; that id must be registered as a Control in g_uiObjects.
                String errorFieldId = g_viewObject.getResponseOperation()
                        .getErrorFieldIdFirst();
                if (errorFieldId != null) {
                    Control control = (Control) g_uiObjects.get(errorFieldId);
                    control.setFocus();
                }
            }
        });
        g_textModifyAdapter = new TextModifyAdapterDialog(this);
        g_textModifyAdapter.setErrorText(g_errorText);
        createDialogFields3(numColumns, null, null, null);
        // Runs after the widgets exist so a message carried by the model shows as soon as the
        // dialog opens.
        fillErrorField();
        return container;
    }

    protected void createSashForm(Composite container) {
        // Vertical, so its panes are stacked top to bottom; it fills the dialog area in both
        // directions.
        g_sashForm = new SashForm(container, SWT.VERTICAL);
        GridLayout gl = new GridLayout(1, true);
        GridData gds = new GridData(SWT.FILL, SWT.FILL, true, true);
        g_sashForm.setLayout(gl);
        g_sashForm.setLayoutData(gds);
        g_sashForm.setBackground(SWTResourceManager.getColor(SWT.COLOR_BLACK));
    }

    private void addControlListener() {
        // Only the scrolled variants get the listener; both resizing and moving recompute the
        // content's minimum size.
        if (g_scrolledComposite != null) {
            g_scrolledComposite.addControlListener(new ControlListener() {
                @Override
                public void controlResized(ControlEvent event) {
                    updateMinSize();
                }

                @Override
                public void controlMoved(ControlEvent event) {
                    updateMinSize();
                }
            });
        }
    }

    protected void updateMinSize() {
        // The content is measured at the client width minus the vertical scroll bar, so it wraps
        // before the bar and its height fits that width. Example: client width 500 and a bar 17
        // wide measure the content at 483; scrolling starts once the visible area is smaller than
        // the result.
        Rectangle clientArea = g_scrolledComposite.getClientArea();
        clientArea.width -= g_scrolledComposite.getVerticalBar().getSize().x;
        Point minSize = g_scrolledComposite.getContent().computeSize(
                clientArea.width, SWT.DEFAULT);
        g_scrolledComposite.setMinSize(minSize);
    }

    /**
     * Creates the dialog widgets for the visible fields of the model.
     *
     * @param numColumns
     *            number of columns
     * @param visibleFields
     *            if not null only these fields are made visible, otherwise
     *            the visible attribute from the model is used
     * @param nonVisibleFields
     *            if not null these fields are made non visible
     * @param fieldsNotToCreate
     *            if not null no widgets are created for these fields
     */
    protected void createDialogFields3(int numColumns,
            List<String> visibleFields, List<String> nonVisibleFields,
            List<String> fieldsNotToCreate) {
        MdLog.logDebug(LOG, "enter createDialogFields3");
        // Writes into g_compositeInScrolledComposite, which createDialogFields2 or a subclass must
        // have set; g_uiObjects must also exist, since it is read below without a null check.
        Composite container = g_compositeInScrolledComposite;
        Text text = null;
        boolean focusIsSet = false;
        // Computed once for all rows: with a command prompter present, captions span two columns
        // and the fifth sample-format column is left out.
        boolean hasCommandPrompter = hasCommandPrompter();
        Collection<Field> fields = g_viewObject.getFieldCollection();
        for (Field field : fields) {
            try {
                String fieldName = field.getId();
                boolean fieldIsVisible = field.canVisible();
                // A visible list overrides the model completely, and each listed field is also
                // marked visible in the model so later fill calls agree with the screen.
                if (visibleFields != null) {
                    fieldIsVisible = false;
                    if (visibleFields.contains(fieldName)) {
                        fieldIsVisible = true;
                        field.setVisible("true");
                    }
                }
                if (nonVisibleFields != null) {
                    if (nonVisibleFields.contains(fieldName)) {
                        fieldIsVisible = false;
                        field.setVisible("false");
                    }
                }
                // A field that already has a widget is skipped, which lets doComboChange and
                // createWidgets call this method again after disposing only some widgets and get
                // back just the missing ones.
                if (g_uiObjects.get(fieldName) != null) {
                    fieldIsVisible = false;
                }
                if (fieldsNotToCreate != null) {
                    if (fieldsNotToCreate.contains(fieldName)) {
                        fieldIsVisible = false;
                    }
                }

                if (fieldIsVisible) {
                    String fieldType = field.getType();
                    boolean editable = field.canEdit();
                    // Command prompter fields get a Prompter button in the caption column instead
                    // of a plain caption label.
                    if (MdStore.commandPrompterFields.contains(fieldName)) {
                        LabelFactory.createLabel(container, field);
                        g_buttonCommand = new Button(container, SWT.NO_FOCUS);
                        g_buttonCommand.setText("Prompter");
                        g_buttonCommand.setImage(MdPlugin.getImageDescriptor(
                                "icons/cmd_prompt.gif").createImage());
                        GridData gd = new GridData(100, 25);
                        g_buttonCommand.setLayoutData(gd);
                        g_buttonCommand.addMouseListener(new MouseAdapter() {
                            @Override
                            public void mouseDown(MouseEvent e) {
                                try {
                                    String cmdInString = MdUtil
                                            .getCommandPrompterText(g_uiObjects);
                                    MdUtil.doCommandPrompterRoutine(g_viewObject,
                                            g_uiObjects, cmdInString);
                                } catch (Exception e1) {
                                    MdLog.logError(LOG, "Something went wrong within the CommandPrompter call routine", e1);
                                }
                            }
                        });
                        // Starts disabled; the key and modify listeners added further down call
                        // controlButtonCommand to enable it once the command text is not blank.
                        g_buttonCommand.setEnabled(false); // activate when
                        // text in input
                        // field is set
                    } else {
                        // the label spans two columns when a command
                        // prompter is present
                        int colspan = hasCommandPrompter ? 2 : 1;
                        // The "fieldName" data stored on captions is what hideFields, showFields
                        // and the dispose methods match on.
                        Label label = LabelFactory.createLabel(container,
                                field, colspan);
                        label.setData("fieldName", fieldName); // for identify
                        // the field
                        // later
                    }

                    // This is used for default value handling
                    Control uiObjectForDefaultValue = null;

                    // Each type branch registers the widget under the field id and keeps it for
                    // default-value handling; only an editable widget can take the default focus,
                    // and only the first one in field order gets it.
                    if ("B".equals(fieldType)) {
                        Button button = ButtonFactory.createCheckbox(container,
                                field, null, 2);
                        if (focusIsSet == false && editable) {
                            button.setFocus();
                            focusIsSet = true;
                        }
                        // The stored button object in the map uiObjects will
                        // be
                        // used in fillModel and in fillDialog
                        uiObjectForDefaultValue = button;
                        g_uiObjects.put(fieldName, button);
                    } else if ("D".equals(fieldType)) {
                        // Date fields get a text with a date picker spanning two cells; only
                        // editable ones get the modify listener and can take the focus.
                        text = (Text) TextFactory
                                .createDialogDateTextAndDatePicker(container,
                                        field, g_sessionId, field.getValue(), 2);
                        if (editable) {
                            text.addModifyListener(g_textModifyAdapter);
                            if (focusIsSet == false) {
                                text.setFocus();
                                focusIsSet = true;
                            }
                        }
                        // The stored text object in the map uiObjects will
                        // be
                        // used in fillModel und in fillDialog
                        uiObjectForDefaultValue = text;
                        g_uiObjects.put(fieldName, text);
                    } else if ("T".equals(fieldType)) {
                        // The plugin flag picks between the dialog time text and the plain time
                        // text factory; both span two cells.
                        if (MdPlugin.USE_CA_3DOT_ICON_DIALOG_1) {
                            text = TextFactory.createDialogTimeText(container,
                                    field, g_sessionId, 2);
                        } else {
                            text = TextFactory.createTimeText(container, field,
                                    g_viewObject.getSessionId(), 2);
                        }
                        if (editable) {
                            text.addModifyListener(g_textModifyAdapter);
                            if (focusIsSet == false) {
                                text.setFocus();
                                focusIsSet = true;
                            }
                        }
                        // The stored text object in the map uiObjects will
                        // be
                        // used in fillModel und in fillDialog
                        uiObjectForDefaultValue = text;
                        g_uiObjects.put(fieldName, text);
                    } else if ("L".equals(fieldType)) {
                        // The stored combo object in the map uiObjects will
                        // be
                        // used
                        // in fillModel und in fillDialog
                        Combo combo = null;
                        // Fields in dropDownFieldsNotDDL: editable ones become combos, read-only
                        // ones a text showing the model's DDL value of "SFLBRN". That text is not
                        // registered, so the fill methods never touch it.
                        if (MdStore.dropDownFieldsNotDDL
                                .contains(field.getId())) {
                            if (editable) {
                                combo = DdlFactory.createCombo(container, field,
                                        g_sessionId, true, 2, g_viewObject);
                            } else {
                                text = (Text) TextFactory.createDialogText(
                                        container, this.getClass()
                                        .getSimpleName(), field,
                                        g_viewObject.getDDLValue("SFLBRN"),
                                        g_viewObject, 2, g_textModifyAdapter,
                                        g_buttonMouseListener);
                            }
                        } else {
                            // Other list fields come from the drop-down factory; only a Combo
                            // result gets listeners, focus and registration.
                            Control control = ControlFactory
                                    .createDialogDropDown(container, field,
                                            g_sessionId, null, 2);
                            if (control instanceof Combo) {
                                combo = (Combo) control;
                                if (editable) {
                                    // MOTPCD gets the command prompter adapter instead of the
                                    // shared adapter; LIBTYP, EXTTYP, REPTYP, MDPIPE, GITAUT,
                                    // SVNAUT, MDRFPP and GITTYP get the shared adapter; any other
                                    // combo gets no modify listener here.
                                    if (fieldName.equals("MOTPCD")) {
                                        combo
                                        .addModifyListener(
                                                new CommandPrompterModifyAdapter(
                                                        this));
                                    } else if (fieldName.equals("LIBTYP")
                                            || fieldName.equals("EXTTYP")
                                            || fieldName.equals("REPTYP")) {
                                        combo.addModifyListener(g_textModifyAdapter);
                                    } else if (fieldName.equals("MDPIPE")
                                            || fieldName.equals("GITAUT")
                                            || fieldName.equals("SVNAUT")) { // authentication
                                        combo.addModifyListener(g_textModifyAdapter);
                                    } else if (fieldName.equals("MDRFPP")) {
                                        combo.addModifyListener(g_textModifyAdapter);
                                    } else if (fieldName.equals("GITTYP")) {
                                        combo.addModifyListener(g_textModifyAdapter);
                                    }
                                    if (focusIsSet == false) {
                                        combo.setFocus();
                                        focusIsSet = true;
                                    }
                                }
                            }
                        }
                        if (combo != null) {
                            // This is used for default value handling
                            uiObjectForDefaultValue = combo;
                            g_uiObjects.put(fieldName, combo);
                        }
                    } else {
                        // Free-text fields: a text area when the factory says so; a git SSH path
                        // gets a one-cell text plus a Browse button and the shared path listener;
                        // anything else a two-cell text.
                        if (TextFactory.isTextArea(g_viewObject, fieldName)) {
                            text = TextFactory.createTextArea(container, field,
                                    g_viewObject, 2);
                        } else if (MdStore.gitSSHPathFields
                                .contains(fieldName)) {
                            text = (Text) TextFactory.createDialogText(
                                    container, this.getClass().getSimpleName(),
                                    field, null, g_viewObject, 1,
                                    g_textModifyAdapter, g_buttonMouseListener);
                            ButtonFactory.createBrowseFileButton(container, text);
                            if (g_gitPrivatePublicPathListener == null) {
                                g_gitPrivatePublicPathListener = new GitPrivatePublicPathListener(
                                        this);
                            }
                            text.addModifyListener(g_gitPrivatePublicPathListener);
                        } else {
                            text = (Text) TextFactory
                                    .createDialogText(container, this
                                            .getClass().getSimpleName(),
                                            field, null, g_viewObject, 2,
                                            g_textModifyAdapter,
                                            g_buttonMouseListener);
                        }
                        if (focusIsSet == false && editable) {
                            text.setFocus();
                            focusIsSet = true;
                        }
                        // Key code 110 with a stateMask exactly equal to Ctrl opens the nested add
                        // dialog for RFP, task or subtask; because the mask is compared for
                        // equality, extra modifiers such as Shift do not trigger it.
                        if (editable) {
                            if (fieldName.equals("MDRFP")) {
                                text.addKeyListener(new KeyListener() {
                                    @Override
                                    public void keyReleased(KeyEvent e) {
                                    }

                                    @Override
                                    public void keyPressed(KeyEvent e) {
                                        if (e.keyCode == 110
                                                && e.stateMask == SWT.CTRL) {
                                            createRFP();
                                        }
                                    }
                                });
                            } else if (fieldName.equals("MDNTASK")) {
                                text.addKeyListener(new KeyListener() {
                                    @Override
                                    public void keyReleased(KeyEvent e) {
                                    }

                                    @Override
                                    public void keyPressed(KeyEvent e) {
                                        if (e.keyCode == 110
                                                && e.stateMask == SWT.CTRL) {
                                            doCreateTask("MDNPROJ", "MDNTASK");
                                        }
                                    }
                                });
                            } else if (fieldName.equals("MDNSTSK")) {
                                text.addKeyListener(new KeyListener() {
                                    @Override
                                    public void keyReleased(KeyEvent e) {
                                    }

                                    @Override
                                    public void keyPressed(KeyEvent e) {
                                        if (e.keyCode == 110
                                                && e.stateMask == SWT.CTRL) {
                                            doCreateSubtask("MDNPROJ",
                                                    "MDNTASK", "MDNSTSK");
                                        }
                                    }
                                });
                            } else if (MdStore.commandPrompterFields
                                    .contains(fieldName)) {
                                // Command prompter texts update the Prompter button on key press,
                                // key release and every modification.
                                text.addKeyListener(new KeyListener() {
                                    @Override
                                    public void keyReleased(KeyEvent event) {
                                        controlText(event);
                                    }

                                    @Override
                                    public void keyPressed(KeyEvent event) {
                                        controlText(event);
                                    }

                                    private void controlText(KeyEvent event) {
                                        Text text = (Text) event.widget;
                                        controlButtonCommand(text);
                                    }
                                });
                                text.addModifyListener(new ModifyListener() {
                                    @Override
                                    public void modifyText(ModifyEvent event) {
                                        Text text = (Text) event.widget;
                                        controlButtonCommand(text);
                                    }
                                });
                            }
                            // Project, task and subtask texts are registered with the adapter
                            // before it is added as the text's modify listener.
                            addToTextModifyAdapter(fieldName, text);
                            text.addModifyListener(g_textModifyAdapter);
                        }
                        // The stored object in the map uiObjects will be
                        // used
                        // in
                        // fillModel und in FillDialog
                        // This is used for default value handling
                        uiObjectForDefaultValue = text;
                        g_uiObjects.put(fieldName, text);
                    }
                    // Read-only widgets get no metadata, no default value and no context menu. For
                    // editable ones the type, caption and model class name are stored on the
                    // widget before loadDefaultValue is called with it.
                    if (editable) {
                        uiObjectForDefaultValue.setData("fieldType", fieldType);
                        uiObjectForDefaultValue.setData("fieldLabel",
                                field.getLabel());
                        uiObjectForDefaultValue.setData("ObjectName", g_viewObject
                                .getClass().getSimpleName());
                        DefaultValueHandler
                        .loadDefaultValue(uiObjectForDefaultValue);
                        new TextMenuHandler(uiObjectForDefaultValue);
                    }
                    // Fourth column, one control per row so the grid stays aligned: a grey filler
                    // for editable dates, New or Browse buttons for the special ids, and a grey
                    // filler tagged with the field name otherwise.
                    if (numColumns > 3) {
                        if ("D".equals(fieldType) && editable) {
                            Label label = LabelFactory
                                    .createFillerLabelGrey(container);
                            label.setData("fieldName", fieldName);
                        } else if (("MDPROJ".equals(fieldName) || ("MDNPROJ"
                                .equals(fieldName)))) {
                            // Inside AddProjTaskSubtaskDialog the project row gets an empty label,
                            // so no New Project button is offered from within that dialog.
                            if (this instanceof AddProjTaskSubtaskDialog) {
                                Label label = new Label(container, SWT.RIGHT);
                                label.setText("");
                            } else {
                                if (editable) {
                                    Button button = new Button(container,
                                            SWT.NO_FOCUS);
                                    button.setText("New Project");
                                    GridData gd = new GridData(100, 20);
                                    button.setLayoutData(gd);
                                    button.addMouseListener(new MouseAdapter() {
                                        @Override
                                        public void mouseDown(MouseEvent e) {
                                            doCreateProject(fieldName);
                                        }
                                    });
                                } else {
                                    Label label = new Label(container, SWT.RIGHT);
                                    label.setText(" ");
                                }
                            }
                        } else if (("MDFLNK".equals(fieldName) || ("ATTACHMENTFIEL"
                                .equals(fieldName)))) {
                            if (field.canEdit()) {
                                Button btn = new Button(container, SWT.PUSH);
                                btn.setText("Browse");
                                btn.addMouseListener(new MouseAdapter() {
                                    @Override
                                    public void mouseDown(MouseEvent event) {
                                        // Opens a file chooser on the dialog's shell; a cancelled
                                        // chooser returns null and the text keeps its old value.
                                        FileDialog fileDialog = new FileDialog(
                                                g_parent.getShell());
                                        String importFile = fileDialog.open();
                                        Button source = (Button) event
                                                .getSource();
                                        Text text = (Text) g_uiObjects
                                                .get(fieldName);
                                        if (importFile != null) {
                                            text.setText(importFile);
                                        }
                                    }
                                });
                            } else {
                                Label label = new Label(container, SWT.RIGHT);
                                label.setText(" ");
                            }
                        } else if ("MDRFP".equals(fieldName)) {
                            if (field.canEdit()) {
                                Button buttonRfp = new Button(container,
                                        SWT.NO_FOCUS);
                                buttonRfp.setText("New RFP");
                                GridData gd = new GridData(100, 20);
                                buttonRfp.setLayoutData(gd);
                                buttonRfp
                                .addMouseListener(new MouseAdapter() {
                                    @Override
                                    public void mouseDown(
                                            MouseEvent e) {
                                        createRFP();
                                    }
                                });
                            } else {
                                Label label = new Label(container, SWT.RIGHT);
                                label.setText(" ");
                            }
                        } else if (!LINKLIST_REQUESTCODES
                                .contains(g_specialRequestCode)
                                && ("MDTASK".equals(fieldName)
                                || "MDNTASK".equals(fieldName))) { // project
                            // Reached only when the special request code is not in
                            // LINKLIST_REQUESTCODES; otherwise task and subtask rows fall through
                            // to the grey filler.
                            Button buttonTask = new Button(container, SWT.NO_FOCUS);
                            buttonTask.setText("New Task");
                            GridData gd = new GridData(100, 20);
                            buttonTask.setLayoutData(gd);
                            // The button is handed to the adapter and starts hidden while the
                            // project value in the model is "". Example: MDNPROJ "" hides the New
                            // Task button of MDNTASK.
                            g_textModifyAdapter.setBtnTask(buttonTask);
                            if (fieldName.equals("MDNTASK")) {
                                buttonTask.addMouseListener(new MouseAdapter() {
                                    @Override
                                    public void mouseDown(MouseEvent e) {
                                        doCreateTask("MDNPROJ", "MDNTASK");
                                    }
                                });
                                if ("".equals(g_viewObject
                                        .getFieldValue("MDNPROJ"))) {
                                    buttonTask.setVisible(false);
                                }
                            } else {
                                buttonTask.addMouseListener(new MouseAdapter() {
                                    @Override
                                    public void mouseDown(MouseEvent e) {
                                        doCreateTask("MDPROJ", "MDTASK");
                                    }
                                });
                                if ("".equals(g_viewObject
                                        .getFieldValue("MDPROJ"))) {
                                    buttonTask.setVisible(false);
                                }
                            }
                        } else if (!LINKLIST_REQUESTCODES
                                .contains(g_specialRequestCode)
                                && ("MDSTSK".equals(fieldName)
                                || "MDNSTSK".equals(fieldName))) { // task
                            Button buttonSubtask = new Button(container,
                                    SWT.NO_FOCUS);
                            buttonSubtask.setText("New Subtask");
                            GridData gd = new GridData(100, 20);
                            buttonSubtask.setLayoutData(gd);
                            g_textModifyAdapter.setBtnSubtask(buttonSubtask);
                            if (fieldName.equals("MDNSTSK")) {
                                buttonSubtask
                                .addMouseListener(new MouseAdapter() {
                                    @Override
                                    public void mouseDown(MouseEvent e) {
                                        doCreateSubtask("MDNPROJ",
                                                "MDNTASK", "MDNSTSK");
                                    }
                                });
                                // Starts hidden when the project value is "" or when
                                // MdUtil.isEmptyNumberField reports the task value empty.
                                if ("".equals(g_viewObject
                                        .getFieldValue("MDNPROJ"))
                                        || MdUtil
                                        .isEmptyNumberField(g_viewObject
                                                .getFieldValue("MDNTASK"))) {
                                    buttonSubtask.setVisible(false);
                                }
                            } else {
                                buttonSubtask
                                .addMouseListener(new MouseAdapter() {
                                    @Override
                                    public void mouseDown(MouseEvent e) {
                                        doCreateSubtask("MDPROJ",
                                                "MDTASK", "MDSTSK");
                                    }
                                });
                                if ("".equals(g_viewObject
                                        .getFieldValue("MDPROJ"))
                                        || MdUtil
                                        .isEmptyNumberField(g_viewObject
                                                .getFieldValue("MDTASK"))) {
                                    buttonSubtask.setVisible(false);
                                }
                            }
                        } else {
                            Label label = LabelFactory
                                    .createFillerLabelGrey(container);
                            label.setData("fieldName", fieldName);
                        }
                    }
                    // Fifth column: the field's sample format, centred for custom fields and on a
                    // grey filler otherwise; left out when a command prompter shares the grid.
                    if (numColumns > 4 && !hasCommandPrompter) {
                        if (field.isCustom()) {
                            Label label = new Label(container, SWT.CENTER);
                            label.setText(field.getSampleFormat(g_sessionId));
                        } else {
                            Label label = LabelFactory
                                    .createFillerLabelGrey(container);
                            label.setText(field.getSampleFormat(g_sessionId));
                        }
                    }
                }
            } catch (Exception e) {
                // Outside test mode a failing field is skipped without any log entry; later fields
                // are still built.
                if (MdPlugin.TEST) {
                    MdLog.logError(e);
                }
            }
        }
        MdLog.logDebug(LOG, "exit createDialogFields3");
    }

    /**
     * Builds the same fourth-column cell as createDialogFields3 for one field, but without the
     * Browse case and without the LINKLIST_REQUESTCODES check, so task and subtask rows always get
     * their New button.
     */
    private void doCreateCreateButtons(Composite composite, Field field) {
        String fieldId = field.getId();
        String fieldType = field.getType();
        boolean editable = field.canEdit();
        if ("D".equals(fieldType) && editable) {
            Label label = LabelFactory.createFillerLabelGrey(composite);
            label.setData("fieldName", fieldId);
        } else if (("MDPROJ".equals(fieldId) || ("MDNPROJ".equals(fieldId)))) {
            if (this instanceof AddProjTaskSubtaskDialog) {
                Label label = new Label(composite, SWT.RIGHT);
                label.setText("");
            } else {
                if (editable) {
                    Button button = new Button(composite, SWT.NO_FOCUS);
                    button.setText("New Project");
                    GridData gd = new GridData(100, 20);
                    button.setLayoutData(gd);
                    button.addMouseListener(new MouseAdapter() {
                        @Override
                        public void mouseDown(MouseEvent e) {
                            doCreateProject(fieldId);
                        }
                    });
                } else {
                    Label label = new Label(composite, SWT.RIGHT);
                    label.setText(" ");
                }
            }
        } else if (("MDRFP".equals(fieldId))) {
            if (field.canEdit()) {
                Button buttonRfp = new Button(composite, SWT.NO_FOCUS);
                buttonRfp.setText("New RFP");
                GridData gd = new GridData(100, 20);
                buttonRfp.setLayoutData(gd);
                buttonRfp.addMouseListener(new MouseAdapter() {
                    @Override
                    public void mouseDown(MouseEvent e) {
                        createRFP();
                    }
                });
            } else {
                Label label = new Label(composite, SWT.RIGHT);
                label.setText(" ");
            }
        } else if ("MDTASK".equals(fieldId) || "MDNTASK".equals(fieldId)) { // project
            Button buttonTask = new Button(composite, SWT.NO_FOCUS);
            buttonTask.setText("New Task");
            GridData gd = new GridData(100, 20);
            buttonTask.setLayoutData(gd);
            g_textModifyAdapter.setBtnTask(buttonTask);
            if (fieldId.equals("MDNTASK")) {
                buttonTask.addMouseListener(new MouseAdapter() {
                    @Override
                    public void mouseDown(MouseEvent e) {
                        doCreateTask("MDNPROJ", "MDNTASK");
                    }
                });
                if ("".equals(g_viewObject.getFieldValue("MDNPROJ"))) {
                    buttonTask.setVisible(false);
                }
            } else {
                buttonTask.addMouseListener(new MouseAdapter() {
                    @Override
                    public void mouseDown(MouseEvent e) {
                        doCreateTask("MDPROJ", "MDTASK");
                    }
                });
                if ("".equals(g_viewObject.getFieldValue("MDPROJ"))) {
                    buttonTask.setVisible(false);
                }
            }
        } else if ("MDSTSK".equals(fieldId) || "MDNSTSK".equals(fieldId)) { // task
            Button buttonSubtask = new Button(composite, SWT.NO_FOCUS);
            buttonSubtask.setText("New Subtask");
            GridData gd = new GridData(100, 20);
            buttonSubtask.setLayoutData(gd);
            g_textModifyAdapter.setBtnSubtask(buttonSubtask);
            if (fieldId.equals("MDNSTSK")) {
                buttonSubtask.addMouseListener(new MouseAdapter() {
                    @Override
                    public void mouseDown(MouseEvent e) {
                        doCreateSubtask("MDNPROJ", "MDNTASK", "MDNSTSK");
                    }
                });
                if ("".equals(g_viewObject.getFieldValue("MDNPROJ"))
                        || MdUtil.isEmptyNumberField(g_viewObject
                                .getFieldValue("MDNTASK"))) {
                    buttonSubtask.setVisible(false);
                }
            } else {
                buttonSubtask.addMouseListener(new MouseAdapter() {
                    @Override
                    public void mouseDown(MouseEvent e) {
                        doCreateSubtask("MDPROJ", "MDTASK", "MDSTSK");
                    }
                });
                if ("".equals(g_viewObject.getFieldValue("MDPROJ"))
                        || MdUtil.isEmptyNumberField(g_viewObject
                                .getFieldValue("MDTASK"))) {
                    buttonSubtask.setVisible(false);
                }
            }
        } else {
            Label label = LabelFactory.createFillerLabelGrey(composite);
            label.setData("fieldName", fieldId);
        }
    }

    @SuppressWarnings("unused")
    private void attachListeners(Widget widget, Field field) {
        // Adds to an editable Text the same Ctrl shortcuts, Prompter-button listeners and adapter
        // registration that createDialogFields3 adds; non-Text widgets and read-only fields get
        // nothing.
        String fieldId = field.getId();
        boolean editable = field.canEdit();
        if (editable) {
            if (widget instanceof Text) {
                Text text = (Text) widget;
                if (fieldId.equals("MDRFP")) {
                    text.addKeyListener(new KeyListener() {
                        @Override
                        public void keyReleased(KeyEvent e) {
                        }

                        @Override
                        public void keyPressed(KeyEvent e) {
                            if (e.keyCode == 110 && e.stateMask == SWT.CTRL) {
                                createRFP();
                            }
                        }
                    });
                } else if (fieldId.equals("MDNTASK")) {
                    text.addKeyListener(new KeyListener() {
                        @Override
                        public void keyReleased(KeyEvent e) {
                        }

                        @Override
                        public void keyPressed(KeyEvent e) {
                            if (e.keyCode == 110 && e.stateMask == SWT.CTRL) {
                                doCreateTask("MDNPROJ", "MDNTASK");
                            }
                        }
                    });
                } else if (fieldId.equals("MDNSTSK")) {
                    text.addKeyListener(new KeyListener() {
                        @Override
                        public void keyReleased(KeyEvent e) {
                        }

                        @Override
                        public void keyPressed(KeyEvent e) {
                            if (e.keyCode == 110 && e.stateMask == SWT.CTRL) {
                                doCreateSubtask("MDNPROJ", "MDNTASK",
                                        "MDNSTSK");
                            }
                        }
                    });
                } else if (MdStore.commandPrompterFields.contains(fieldId)) {
                    text.addKeyListener(new KeyListener() {
                        @Override
                        public void keyReleased(KeyEvent event) {
                            controlText(event);
                        }

                        @Override
                        public void keyPressed(KeyEvent event) {
                            controlText(event);
                        }

                        private void controlText(KeyEvent event) {
                            Text text = (Text) event.widget;
                            controlButtonCommand(text);
                        }
                    });
                    text.addModifyListener(new ModifyListener() {
                        @Override
                        public void modifyText(ModifyEvent event) {
                            Text text = (Text) event.widget;
                            controlButtonCommand(text);
                        }
                    });
                }
                addToTextModifyAdapter(fieldId, text);
                text.addModifyListener(g_textModifyAdapter);
            }
        }
    }

    protected void controlButtonCommand(Text text) {
        // Disables only for a non-null text whose content trims to empty; a null text enables the
        // button. Example: "  " disables it, "CALL X" enables it. g_buttonCommand must already
        // exist.
        if (text != null && text.getText().trim().equals("")) {
            g_buttonCommand.setEnabled(false);
        } else {
            g_buttonCommand.setEnabled(true);
        }
    }

    protected Label createLabel(Composite container, Field field) {
        return LabelFactory.createLabel(container, field);
    }

    protected void createLabel(Composite container, Field field,
            boolean addToUIObjects) {
        // Registers the caption under id plus "Label" whenever the map exists; fillDialogFields
        // uses that key to show or hide captions together with their fields.
        Label label = LabelFactory.createLabel(container, field);
        if (g_uiObjects != null) {
            g_uiObjects.put(field.getId().concat("Label"), label);
        }
    }

    protected boolean createField(Composite container, Field field,
            boolean focusIsSet, String focusFieldName) {
        // Keeps addToUIObjects false, so read-only widgets are built but not registered.
        return createField(container, field, focusIsSet, focusFieldName, false);
    }

    protected boolean createField(Composite container, Field field,
            boolean focusIsSet, String focusFieldName, boolean addToUIObjects) {
        // Passes a colspan of -1 on to the factories.
        return createField(container, field, focusIsSet, focusFieldName,
                addToUIObjects, -1);
    }

    protected boolean createField(Composite container, Field field,
            boolean focusIsSet, String focusFieldName, boolean addToUIObjects,
            int colspan) {
        // Builds the widget for one field by type code and returns the updated focus flag, which
        // callers feed into the next call. A field named by focusFieldName always takes the focus,
        // even after another did; otherwise the first eligible one does. Example: an editable
        // checkbox with the flag false takes focus and returns true, so a later editable text does
        // not. Widgets are registered when editable or when addToUIObjects is true.
        boolean editable = field.canEdit();
        String fieldName = field.getId();
        if ("B".equals(field.getType())) {
            Button button = ButtonFactory.createCheckbox(container, field,
                    null, colspan);
            if ((focusFieldName != null && focusFieldName.equals(fieldName))
                    || (focusIsSet == false && editable)) {
                button.setFocus();
                focusIsSet = true;
            }
            if (editable || addToUIObjects) {
                if (g_uiObjects != null) {
                    g_uiObjects.put(fieldName, button);
                }
            }
        } else if ("D".equals(field.getType())) {
            // The date picker is only added when the text is registered; the default focus goes
            // only to an editable date.
            Text text = TextFactory.createDateText(container, field, g_sessionId,
                    colspan);
            if (editable) {
                text.addModifyListener(g_textModifyAdapter);
                if ((focusFieldName != null && focusFieldName.equals(fieldName))
                        || focusIsSet == false) {
                    text.setFocus();
                    focusIsSet = true;
                }
            }
            if (editable || addToUIObjects) {
                if (g_uiObjects != null) {
                    g_uiObjects.put(fieldName, text);
                }
                LabelFactory.createDatePicker(container, field, text,
                        g_dateFormat);
            }
        } else if ("T".equals(field.getType())) {
            Text text = TextFactory.createTimeText(container, field,
                    g_viewObject.getSessionId(), colspan);
            // Unlike the other types, a time text can take the default focus even when it is
            // read-only.
            if ((focusFieldName != null && focusFieldName.equals(fieldName))
                    || focusIsSet == false) {
                text.setFocus();
                focusIsSet = true;
            }
            if (editable || addToUIObjects) {
                text.addModifyListener(g_textModifyAdapter);
                if (g_uiObjects != null) {
                    g_uiObjects.put(fieldName, text);
                }
            }
        } else if ("L".equals(field.getType())) {
            // Editable list fields become combos that are always registered; read-only ones become
            // a text showing the DDL text for the stored code, registered only with
            // addToUIObjects.
            if (editable) {
                Combo combo = DdlFactory.createCombo(container, field,
                        g_sessionId);
                // Only the purpose of commandstring
                if (fieldName.equals("MOTPCD")) {
                    combo.addModifyListener(new CommandPrompterModifyAdapter(
                            this));
                }
                // the following is to handle the enablement and
                // disablement of the
                // corresponding field commands and to handle the
                // plausi
                // check of new models
                combo.addModifyListener(g_textModifyAdapter);
                if ((focusFieldName != null && focusFieldName.equals(fieldName))
                        || focusIsSet == false) {
                    combo.setFocus();
                    focusIsSet = true;
                }
                g_uiObjects.put(fieldName, combo);
            } else {
                // Only if it is a combo box field, then it will be
                // displayed as
                // text field,
                // but the matching string text from The DDL
                Text text = DdlFactory.createComboText(container, field,
                        g_sessionId);
                if (addToUIObjects) {
                    if (g_uiObjects != null) {
                        g_uiObjects.put(field.getId(), text);
                    }
                }
            }
        } else { // (String) e.g. EXT => External Reference
            Text text = null;
            // Text areas always take one column; other texts use the given colspan.
            if (TextFactory.isTextArea(g_viewObject, fieldName)) {
                text = TextFactory.createTextArea(container, field,
                        g_viewObject, 1);
            } else {
                text = (Text) TextFactory.createDialogText(container, this
                        .getClass().getSimpleName(), field, null,
                        g_viewObject, colspan, null, null);
            }
            if ((focusFieldName != null && focusFieldName.equals(fieldName))
                    || (focusIsSet == false && editable)) {
                text.setFocus();
                focusIsSet = true;
            }
            if (editable) {
                // Suffix and exact-name tests choose the Ctrl shortcut: names ending in "PROJ"
                // open a new project for that field, names ending in "MDRFP" a new RFP, and the
                // exact names "TASK" and "STSK" open the task or subtask dialog for the MDN
                // fields.
                if (fieldName.endsWith("PROJ")) {
                    text.addKeyListener(new KeyAdapter() {
                        @Override
                        public void keyPressed(KeyEvent e) {
                            if (e.keyCode == 110 && e.stateMask == SWT.CTRL) {
                                doCreateProject(fieldName);
                            }
                        }
                    });
                } else if (fieldName.endsWith("MDRFP")) {
                    text.addKeyListener(new KeyAdapter() {
                        @Override
                        public void keyPressed(KeyEvent e) {
                            if (e.keyCode == 110 && e.stateMask == SWT.CTRL) {
                                doCreateRFP();
                            }
                        }
                    });
                } else if (fieldName.equals("TASK")) {
                    text.addKeyListener(new KeyAdapter() {
                        @Override
                        public void keyPressed(KeyEvent e) {
                            if (e.keyCode == 110 && e.stateMask == SWT.CTRL) {
                                doCreateTask("MDNPROJ", "MDNTASK");
                            }
                        }
                    });
                } else if (fieldName.equals("STSK")) {
                    text.addKeyListener(new KeyAdapter() {
                        @Override
                        public void keyPressed(KeyEvent e) {
                            if (e.keyCode == 110 && e.stateMask == SWT.CTRL) {
                                doCreateSubtask("MDNPROJ", "MDNTASK",
                                        "MDNSTSK");
                            }
                        }
                    });
                }
                addToTextModifyAdapter(fieldName, text);
                text.addModifyListener(g_textModifyAdapter);
            } else {
                // In test mode a read-only LFOLDR still reports its changes to the adapter.
                if (fieldName.equals("LFOLDR") && MdPlugin.TEST) {
                    addToTextModifyAdapter(fieldName, text);
                    text.addModifyListener(g_textModifyAdapter);
                }
            }
            if (editable || addToUIObjects) {
                if (g_uiObjects != null) {
                    g_uiObjects.put(fieldName, text);
                }
            }
        }
        return focusIsSet;
    }

    protected boolean createDescription(Composite container, Field field,
            boolean addToUIObjects) {
        // The description comes from the companion id plus "D", e.g. "MDPROJ" reads "MDPROJD". It
        // must run after createField so the input Text is already registered and can be linked to
        // the label. Returns true when a description was shown, which createNewButton uses to
        // decide on the sample format.
        Label label = new Label(container, SWT.LEFT);
        String descriptionFieldName = field.getId().concat(
                "D");
        String description = g_viewObject
                .getFieldValue(descriptionFieldName);
        if (field.canEdit() || addToUIObjects) {
            // Registration needs g_uiObjects to be non-null here.
            g_uiObjects.put(descriptionFieldName, label);
        }
        GridData gd = new GridData();
        gd.grabExcessHorizontalSpace = true;
        gd.grabExcessVerticalSpace = false;
        gd.horizontalAlignment = SWT.LEFT;
        label.setLayoutData(gd);
        label.setData("dialog", this);
        if (description != null) {
            label.setText(description);
            Object inputWidget = g_uiObjects.get(field.getId());
            if (inputWidget != null && (inputWidget instanceof Text)) {
                Text textWidget = (Text) inputWidget;
                // save the description text control in the textWidget for
                // updating the description text later due to change
                textWidget.setData("descriptionLabelControl", label);
                // for identifying the control in an event
                label.setData("fieldId", descriptionFieldName);
            }
            return true;
        } else {
            // Read-only fields without a description hide the empty label; editable ones keep it
            // visible.
            if (field.canEdit() == false) {
                label.setVisible(false);
            }
            return false;
        }
    }

    protected void createNewButton(Composite container, Field field,
            int counter, boolean hasDescription) {
        // Keeps doNotCreateLabel false, so a read-only field gets no cell from this call.
        createNewButton(container, field, counter, hasDescription, false);
    }

    protected void createNewButton(Composite container, Field field,
            int counter, boolean hasDescription, boolean doNotCreateLabel) {
        // Fills the fourth column for editable fields: Browse for LFOLDR in RequestDialog_A, New
        // buttons for MDPROJ, MDRFP, MDTASK and MDSTSK, otherwise a label showing the sample
        // format only when the row has a description. Each is registered under a fixed key or
        // "label" plus counter. A read-only field gets an empty label only when doNotCreateLabel
        // is true, otherwise no control.
        if (field.canEdit()) {
            GridData gd = new GridData(100, 20);
            final String fieldName = field.getId();
            if (this instanceof RequestDialog_A
                    && "LFOLDR".equals(fieldName)) {
                Button button = new Button(container, SWT.NO_FOCUS);
                button.setText("Browse");
                button.setLayoutData(gd);
                button.addMouseListener(new MouseAdapter() {
                    @Override
                    public void mouseDown(MouseEvent e) {
                        // The chooser starts in the folder held by the model's LFOLDR value; a
                        // chosen folder is written to the LFOLDR text, and cancelling leaves it.
                        DirectoryDialog dialog = new DirectoryDialog(Display
                                .getDefault().getActiveShell());
                        dialog.setFilterPath(g_viewObject
                                .getFieldValue("LFOLDR"));
                        dialog.setText("Choose folder...");
                        String filename = dialog.open();
                        if (filename != null) {
                            ((Text) g_uiObjects.get("LFOLDR")).setText(filename);
                        }
                    }
                });
                g_uiObjects.put("browseButton", button);
            } else if ("MDPROJ".equals(fieldName)) {
                Button button = new Button(container, SWT.NO_FOCUS);
                button.setText("New Project");
                button.setLayoutData(gd);
                button.addMouseListener(new MouseAdapter() {
                    @Override
                    public void mouseDown(MouseEvent e) {
                        doCreateProject(fieldName);
                    }
                });
                g_uiObjects.put("mdprojButton", button);
            } else if ("MDRFP".equals(fieldName)) {
                Button button = new Button(container, SWT.NO_FOCUS);
                button.setText("New RFP");
                button.setLayoutData(gd);
                button.addMouseListener(new MouseAdapter() {
                    @Override
                    public void mouseDown(MouseEvent e) {
                        doCreateRFP();
                    }
                });
                g_uiObjects.put("mdrfpButton", button);
            } else if ("MDTASK".equals(fieldName)) {
                Button button = new Button(container, SWT.NO_FOCUS);
                button.setText("New Task");
                button.setLayoutData(gd);
                g_textModifyAdapter.setBtnTask(button);
                button.addMouseListener(new MouseAdapter() {
                    @Override
                    public void mouseDown(MouseEvent e) {
                        doCreateTask("MDPROJ", "MDTASK");
                    }
                });
                // Starts hidden while the model's MDPROJ value is "".
                if ("".equals(g_viewObject.getFieldValue("MDPROJ"))) {
                    button.setVisible(false);
                }
                g_uiObjects.put("mdtaskButton", button);
            } else if ("MDSTSK".equals(fieldName)) {
                Button button = new Button(container, SWT.NO_FOCUS);
                button.setText("New Subtask");
                button.setLayoutData(gd);
                g_textModifyAdapter.setBtnSubtask(button);
                button.addMouseListener(new MouseAdapter() {
                    @Override
                    public void mouseDown(MouseEvent e) {
                        doCreateSubtask("MDPROJ", "MDTASK", "MDSTSK");
                    }
                });
                if ("".equals(g_viewObject.getFieldValue("MDPROJ"))
                        || MdUtil.isEmptyNumberField(g_viewObject
                                .getFieldValue("MDTASK"))) {
                    button.setVisible(false);
                }
                g_uiObjects.put("mdstskButton", button);
            } else {
                Label label = new Label(container, SWT.LEFT);
                if (hasDescription == true) {
                    label.setText(field.getSampleFormat(g_sessionId));
                }
                gd = new GridData(SWT.LEFT, SWT.BEGINNING, true, false);
                label.setLayoutData(gd); // to hold the sample format
                g_uiObjects.put("label" + counter, label);
            }
        } else if (doNotCreateLabel == true) {
            Label label = new Label(container, SWT.LEFT);
            label.setText("");
            GridData gd = new GridData(SWT.BEGINNING, GridData.VERTICAL_ALIGN_BEGINNING, false, false);
            label.setLayoutData(gd); // to hold the sample format
            g_uiObjects.put("label" + counter, label);
        }
    }

    protected void fillErrorField() {
        // When the model has no error message, the ERRMSG value from a list command is used
        // instead and removed from the model, so it is shown only once. A found message makes the
        // line visible, and its final background is the model's error colour.
        String errorMessage = g_viewObject.getErrorMessage();
        if (errorMessage == null || "".equals(errorMessage)) {
            // error from list command
            errorMessage = g_viewObject.getFieldValue("ERRMSG");
            g_viewObject.removeField("ERRMSG");
            g_errorText.setBackground(SWTResourceManager
                    .getColor(SWT.COLOR_GREEN));
        }
        if (errorMessage != null && !"".equals(errorMessage)) {
            g_errorText.setText(errorMessage);
            GridData gridData = null;
            if (gridData != null) {
                gridData.exclude = false;
            }
            g_errorText.setVisible(true);
            g_errorText.setBackground(g_viewObject.getErrorColor());
        }
    }

    protected void handleErrorText(boolean enabled) {
        // Uses the model's error message with no special text, colour or font.
        handleErrorText(null, enabled, null, null);
    }

    protected void handleErrorText(String operationErrorText, boolean enabled) {
        handleErrorText(operationErrorText, enabled, null, null);
    }

    protected void handleErrorText(boolean enabled, String specialErrorText,
            Color backgroundColor) {
        handleErrorText(null, enabled, specialErrorText, backgroundColor, null);
    }

    protected void handleErrorText(String operationErrorText, boolean enabled,
            String specialErrorText, Color backgroundColor) {
        handleErrorText(operationErrorText, enabled, specialErrorText,
                backgroundColor, null);
    }

    protected void handleErrorText(String operationErrorText, boolean enabled,
            String specialErrorText, Color backgroundColor, Font specialFont) {
        // Shows the line when the resolved text or specialErrorText is non-empty; a null
        // operationErrorText falls back to the model's message. specialErrorText wins; with
        // enabled false and no special text the line is hidden and emptied. Background is the
        // given colour, else error colour when enabled and white otherwise. Example: null text,
        // model message "X", enabled false gives a hidden empty line on white.
        String errorText = operationErrorText;
        if (operationErrorText == null) {
            errorText = g_viewObject.getErrorMessage();
        }
        if ((errorText != null && !errorText.equals("")) || (specialErrorText != null && !specialErrorText.equals(""))) {
            if (g_errorText != null) {
                GridData gridData = null;
                if (gridData != null) {
                    gridData.exclude = !enabled;
                }
                g_errorText.setVisible(enabled);
                if (specialErrorText != null) {
                    g_errorText.setText(specialErrorText);
                } else {
                    g_errorText.setText(enabled ? errorText : "");
                }
                if (backgroundColor != null) {
                    g_errorText.setBackground(backgroundColor);
                } else {
                    g_errorText
                    .setBackground(enabled ? g_viewObject
                            .getErrorColor() : SWTResourceManager
                            .getColor(SWT.COLOR_WHITE));
                }
                if (specialFont != null) {
                    g_errorText.setFont(specialFont);
                } else {
                    g_errorText.setFont(
                            com.md.mdcms.Font.getFontRegistry().get(
                                    com.md.mdcms.Font.EXCEPTION_9));
                }
            }
        } else {
            // Nothing to show: the line is cleared and hidden; g_errorText must exist on this
            // path.
            g_errorText.setVisible(false);
            g_errorText.setText("");
            g_errorText.setBackground(SWTResourceManager
                    .getColor(SWT.COLOR_WHITE));
            g_errorText.setFont(com.md.mdcms.Font.getFontRegistry().get(
                    com.md.mdcms.Font.EXCEPTION_9));
        }
    }

    protected void setErrorText(IModel modelObject, boolean overwriteText) {
        try {
            // Unless overwriteText is true, the current text is kept at severity 20 followed by a
            // line break, then the response message list of the given model, or of g_viewObject
            // when null, is appended and the severity raised to its highest severity. Example:
            // current "A", new "B" at severity 10 gives "A\nB" at 20, shown yellow. An empty
            // result hides the line.
            int severity = 0;
            StringBuffer sb = new StringBuffer();
            if (overwriteText == false && g_errorText != null && g_errorText.getText() != null && g_errorText.getText().equals("") == false) {
                severity = 20;
                sb.append(g_errorText.getText());
                sb.append("\n");
            }
            if (modelObject != null) {
                String errorText = modelObject.getResponseOperation()
                        .getMessaglistMessage();
                if (errorText != null && !errorText.trim().equals("")) {
                    if (severity < modelObject.getResponseOperation()
                            .getHighestSeverity()) {
                        severity = modelObject.getResponseOperation()
                                .getHighestSeverity();
                    }
                    sb.append(errorText);
                }
            } else {
                String errorText = g_viewObject.getResponseOperation()
                        .getMessaglistMessage();
                if (errorText != null && !errorText.trim().equals("")) {
                    if (severity < g_viewObject.getResponseOperation()
                            .getHighestSeverity()) {
                        severity = g_viewObject.getResponseOperation()
                                .getHighestSeverity();
                    }
                    sb.append(errorText);
                }
            }
            setErrorText(sb.toString(), null, severity);
        } catch (Exception e) {
            MdLog.logError(LOG, e);
        }
    }

    @Override
    public void setErrorText(String errorMessage) {
        // A plain message is always shown at severity 30, which falls into the red band.
        setErrorText(errorMessage, null, 30);
    }

    public void setErrorText(String errorMessage, String fieldName, int severity) {
        // Severity up to 10 is green, up to 20 yellow, above that red; for example 15 is yellow. A
        // fieldName registered as a Text shows that text's decoration and takes the focus, so the
        // decoration must be attached. A null or empty message clears and hides the line.
        if (errorMessage != null && !errorMessage.equals("")) {
            g_errorText.setText(errorMessage);
            g_errorText.setVisible(true);

            if (severity <= 10) {
                g_errorText.setBackground(SWTResourceManager
                        .getColor(SWT.COLOR_GREEN));
            } else if (severity <= 20) {
                g_errorText.setBackground(SWTResourceManager
                        .getColor(SWT.COLOR_YELLOW));
            } else {
                g_errorText.setBackground(SWTResourceManager
                        .getColor(SWT.COLOR_RED));
            }
            g_errorText.setFont(com.md.mdcms.Font.getFontRegistry().get(
                    com.md.mdcms.Font.EXCEPTION_9));
            if (fieldName != null) {
                Object object = g_uiObjects.get(fieldName);
                if (object instanceof Text) {
                    Text text = (Text) object;
                    ControlDecoration controlDecoration = (ControlDecoration) text
                            .getData("decoration");
                    controlDecoration.show();
                    text.setFocus();
                }
            }
        } else {
            g_errorText.setText("");
            g_errorText.setVisible(false);
            g_errorText.setBackground(SWTResourceManager
                    .getColor(SWT.COLOR_WHITE));
            g_errorText.setFont(com.md.mdcms.Font.getFontRegistry().get(
                    com.md.mdcms.Font.EXCEPTION_9));
        }
    }

    /**
     * JFace builds the dialog area before the button bar, so the adapter made by the field
     * builders already exists here; when a subclass built none, the OK button is simply not handed
     * over.
     */
    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
        createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
        // We get here the handle of the button back ok and pass it over
        // to the g_textModifyAdapter, this is done to react properly on
        // each key press in order to handle the enablement of the OK
        // button properly
        if (g_textModifyAdapter != null) {
            g_textModifyAdapter.setBtnOk(getButton(IDialogConstants.OK_ID));
        }
    }

    protected void showCommandPrompter10() {
        // Looks up the session's connection, adds the model's library list, then opens the
        // CommandPrompter with the current command text on a JFrame that only serves as owner.
        // Only a result of 0 writes the returned command back into the command field; any other
        // result leaves it unchanged.
        ISeries iSeries = ConnectionController.getRepositoriesWithSession()
                .get(g_viewObject.getSessionId()).getiSeriesSession();
        AS400 as400 = ConnectionController.getRepositoriesWithSession()
                .get(g_viewObject.getSessionId()).getiSeriesSession().getAs400();
        ConnectionController.addToLibraryList(g_viewObject, iSeries);
        JFrame frame = new JFrame();
        frame.getContentPane().setLayout(new FlowLayout());
        String cmdInString = MdUtil.getCommandPrompterText(g_uiObjects);
        MdLog.logInfo("commandInput: " + cmdInString);
        CommandPrompter cp = new CommandPrompter(frame, as400, cmdInString);
        int result = cp.showDialog();
        if (result == 0) {
            String cmdOutString = cp.getCommandString();
            MdLog.logInfo("Command string: " + cmdOutString);
            MdUtil.setCommandPrompterText(g_uiObjects, cmdOutString);
        }
    }

    protected void doCreateProject(String dialogProjectFieldName) {
        // Prepares a new project from the current model; when preparation is ok it registers the
        // MDGRP and MDUSER mappings and opens the add dialog. On OK the new MDPROJ goes into the
        // text named by the parameter and MMDSC into the MDPROJD label if one is registered.
        // Failures are logged and reported as a severity 30 message.
        try {
            IModel newObject = AddController.preAdd(g_viewObject, Project.class);
            if (newObject.isOk()) {
                newObject.getFieldMapping().put("MDGRP",
                        Arrays.asList(new String[] { "MMAGRP" }));
                newObject.getFieldMapping().put("MDUSER",
                        Arrays.asList(new String[] { "MMASSN" }));
                AddProjTaskSubtaskDialog amd = new AddProjTaskSubtaskDialog(
                        Display.getDefault().getActiveShell(), newObject, "Add");
                if (amd.open() == Window.OK) {
                    newObject = (ITreeObject) amd.getModel();
                    Text text = (Text) g_uiObjects.get(dialogProjectFieldName);
                    text.setText(newObject.getFieldValue("MDPROJ"));
                    // descriptionLabel
                    Label label = (Label) g_uiObjects.get("MDPROJD");
                    if (label != null) {
                        label.setText(newObject.getFieldValue("MMDSC"));
                    }
                }
            }
        } catch (Exception e) {
            MdLog.logError("Error: actionAdd", e);
            new MdMessage(g_sessionId, Integer.valueOf(30),
                    "Problem adding project", e, true);
        }
    }

    protected void doCreateRFP() {
        // Same flow for an RFP through AddModelDialog; on OK the new MDRFP value is written into
        // the registered MDRFP text, and nothing changes on cancel.
        try {
            IModel treeObject = AddController.preAdd(g_viewObject, RFP.class);
            if (treeObject.isOk()) {
                AddModelDialog amd = new AddModelDialog(g_parent.getShell(),
                        treeObject, "Add");
                if (amd.open() == Window.OK) {
                    treeObject = (ITreeObject) amd.getModel();
                    String rfp = treeObject.getFields().get("MDRFP")
                            .getValue();
                    ((Text) g_uiObjects.get("MDRFP")).setText(rfp);
                }
            }
        } catch (Exception e) {
            MdLog.logError("Error: actionAdd", e);
            new MdMessage(g_sessionId, Integer.valueOf(30), "Problem adding RFP", e,
                    true);
        }
    }

    /**
     * Nothing happens while the project text is empty. The new task value is taken from the model
     * field, not the text, and the task field keeps its value when the dialog is cancelled.
     */
    protected void doCreateTask(String projectFieldName, String taskFieldName) {
        String project = ((Text) g_uiObjects.get(projectFieldName)).getText();
        if (project != null && !project.equals("")) {
            String taskValue = createTask(projectFieldName);
            if (!"".equals(taskValue)) {
                ((Text) g_uiObjects.get(taskFieldName)).setText(taskValue);
            }
        }
    }

    protected void doCreateSubtask(String projectFieldName,
            String taskFieldName, String subtaskFieldName) {
        // Acts only when the project text is non-empty and the task text is neither empty nor "0";
        // a task of "0" does nothing. createSubtask reads the model values, and only a non-empty
        // result is written to the subtask text.
        String project = ((Text) g_uiObjects.get(projectFieldName)).getText();
        String task = ((Text) g_uiObjects.get(taskFieldName)).getText();
        if (project != null && task != null && !project.equals("")
                && !task.equals("") && !task.equals("0")) {
            String subtaskValue = createSubtask(projectFieldName, taskFieldName);
            if (!"".equals(subtaskValue)) {
                ((Text) g_uiObjects.get(subtaskFieldName)).setText(subtaskValue);
            }
        }
    }

    protected void addToTextModifyAdapter(String fieldName, Text text) {
        // Matching uses String.contains on a comma-joined literal, so any substring counts:
        // "MDTASK" and the bare "TASK" both register as the task text. The name is also stored on
        // the text as "fieldName" data.
        if ("MDNPROJ,MDPROJ".contains(fieldName)) {
            text.setData("fieldName", fieldName);
            g_textModifyAdapter.setProject(text);
        }
        if ("MDNTASK,MDTASK".contains(fieldName)) {
            text.setData("fieldName", fieldName);
            g_textModifyAdapter.setTask(text);
        }
        if ("MDNSTSK,MDSTSK".contains(fieldName)) {
            text.setData("fieldName", fieldName);
            g_textModifyAdapter.setSubtask(text);
        }
    }

    protected void resetAllFields(IModel selectedObject,
            Map<String, Object> objects) {
        // Puts each field's model value back into the widget registered under its id in the given
        // map; fields without a widget are skipped. Checkboxes are selected only for "true" in any
        // letter case.
        Collection<Field> fields = selectedObject.getFieldCollection();
        Iterator<Field> iterator = fields.iterator();
        while (iterator.hasNext()) {
            Field field = iterator.next();
            Object object = objects.get(field.getId());
            if (object instanceof Text) {
                ((Text) object).setText(field.getValue());
            } else if (object instanceof Combo) {
                SelectItemData sid = (SelectItemData) ((Combo) object).getData("selectItemData");
                // select with code because duplicate values possible
                ((Combo) object).select(sid.getIndexWithCode(field.getValue()));
            } else if (object instanceof Button) {
                ((Button) object).setSelection(Boolean.parseBoolean(field
                        .getValue()));
            }
        }
    }

    /**
     * Writes only editable fields. Dates and times are converted back to internal form. List
     * combos store the code at the selected index, and no selection gives "". For repositories
     * outside RSE, a blank password on change keeps the stored one, while Add always sets it.
     * Elsewhere a field without a widget is skipped, so its stored value stays.
     */
    @Override
    public void fillModelFields() {
        // The tree object wins when one was given; otherwise the view object is filled.
        IModel objectToFill = (g_treeObject != null) ? g_treeObject
                : g_viewObject;
        Collection<Field> fields = objectToFill.getFieldCollection();
        for (Field field : fields) {
            String fieldName = field.getId();
            if (field.canEdit()) {
                String fieldType = field.getType();
                int fieldLength = field.getLength();
                String value = null;
                Object object = g_uiObjects.get(fieldName);
                if (object instanceof Text) {
                    Text text = (Text) object;
                    value = text.getText();
                    if ("D".equals(fieldType)) {
                        value = DateTimeUtil.convertDateToIntern(value, objectToFill.getSessionId());
                    } else if ("T".equals(fieldType)) {
                        value = DateTimeUtil.convertTimeToIntern(value,
                                fieldLength, objectToFill.getSessionId());
                    }
                } else if (object instanceof Combo) {
                    Combo combo = (Combo) object;
                    // For list combos an index of -1, meaning nothing selected, becomes "".
                    int index = combo.getSelectionIndex();
                    if ("B".equals(fieldType)) {
                        value = StaticSelectItem.getBooleanSelectItem().getDdlCodes().get(index);
                    } else if ("L".equals(field.getType())) {
                        if (index == -1) {
                            value = "";
                        } else {
                            // The codes are needed and not the values
                            SelectItemData sid = (SelectItemData) combo.getData("selectItemData");
                            value = sid.getDdlCodes().get(index);
                        }
                    }
                } else if (object instanceof Button) {
                    Button button = (Button) object;
                    boolean marked = button.getSelection();
                    value = String.valueOf(marked);
                }
                // The error flag is cleared for every editable field, even one whose value is then
                // not written.
                field.setHasError(false);
                if (objectToFill instanceof Repository) {
                    if (field.isPassword() && g_fromRepRSE == false) {
                        if (g_requestCode.equals("Add")) {
                            ((Repository) objectToFill).setPassword(value);
                        } else {
                            if (!value.trim().equals("")) {
                                ((Repository) objectToFill).setPassword(value);
                            }
                        }
                    } else {
                        if (value != null) {
                            field.setValue(value);
                        }
                    }
                } else {
                    if (field.getId().equals("ATTACHMENTFIEL")) {
                        MdLog.logDebug(LOG, "ATTACHMENTFIEL field is set to value: " + value);
                    }
                    if (value != null) {
                        field.setValue(value);
                    }
                }
            }
        }
    }

    protected void fillModelFieldFromDialogFields_Orig() {
        // Only visible, editable fields; the combo code comes from getCodeForIndex, and a field
        // without a widget is handed a null value. The field's error flag is cleared after each
        // write.
        Map<String, Field> fields = g_viewObject.getFields();
        Collection<Field> fieldCol = fields.values();
        for (Field field : fieldCol) {
            if (field.canVisible() && field.canEdit()) {
                String fieldName = field.getId();
                String fieldValue = null;
                Object object = g_uiObjects.get(fieldName);
                if (object instanceof Text) {
                    Text text = (Text) object;
                    fieldValue = text.getText();
                } else if (object instanceof Combo) {
                    Combo combo = (Combo) object;
                    SelectItemData sid = (SelectItemData) combo
                            .getData("selectItemData");

                    int index = combo.getSelectionIndex();

                    if ("B".equals(field.getType())) {
                        fieldValue = StaticSelectItem
                                .getBooleanSelectItem().getDdlCodes().get(index);
                    } else if ("L".equals(field.getType())) {
                        if (index == -1) {
                            fieldValue = "";
                        } else {
                            // The codes are needed and not the values
                            fieldValue = sid.getCodeForIndex(index);
                        }
                    }

                } else if (object instanceof Button) {
                    Button button = (Button) object;
                    boolean selected = button.getSelection();
                    fieldValue = String.valueOf(selected);
                }
                g_viewObject.setFieldValue(fieldName, fieldValue);
                g_viewObject.getFieldsField(fieldName).setHasError(
                        false);
            }
        }
    }

    protected void fillModelFieldFromDialogFields() {
        // Fields are enumerated from the tree object when one exists, and each value is written
        // into g_viewObject. Text conversion by type and length is left to
        // MdUtil.getFieldValueText; an unselected list combo gives "".
        IModel modelObjectToPopulate = (g_treeObject != null) ? g_treeObject
                : g_viewObject;
        Collection<Field> fields = modelObjectToPopulate.getFieldCollection();
        for (Field field : fields) {
            if (field.canEdit()) {
                String fieldName = field.getId();
                String fieldType = field.getType();
                String fieldValue = null;
                Object object = g_uiObjects.get(fieldName);
                if (object instanceof Text) {
                    int fieldLength = field.getLength();
                    fieldValue = MdUtil.getFieldValueText(object, g_sessionId, fieldType, fieldLength);
                } else if (object instanceof Combo) {
                    Combo combo = (Combo) object;
                    int index = combo.getSelectionIndex();
                    if ("B".equals(fieldType)) {
                        fieldValue = StaticSelectItem
                                .getBooleanSelectItem().getDdlCodes().get(index);
                    } else if ("L".equals(field.getType())) {
                        if (index == -1) {
                            fieldValue = "";
                        } else {
                            // The codes are needed and not the values
                            SelectItemData sid = (SelectItemData) combo
                                    .getData("selectItemData");
                            fieldValue = sid.getDdlCodes().get(index);
                        }
                    }

                } else if (object instanceof Button) {
                    Button button = (Button) object;
                    boolean selected = button.getSelection();
                    fieldValue = String.valueOf(selected);
                }
                g_viewObject.setFieldValue(fieldName, fieldValue);
                g_viewObject.getFieldsField(fieldName).setHasError(
                        false);
            }
        }
    }

    /**
     * Returns false when the model has an error message. A null message counts as none, like "".
     * Password-labelled texts are never filled. Fields in error get their decoration and the
     * focus; the last such field keeps the focus.
     */
    @Override
    public boolean fillDialogFields() {
        // errorText
        boolean hasNoError = true;
        String errorMessage = g_viewObject.getErrorMessage();
        GridData gridData = null;
        if (errorMessage != null && !"".equals(errorMessage)) {
            // The "ERROR" data on the error text records whether an error is currently shown; the
            // else branch resets it to "".
            g_errorText.setData("ERROR", "ERROR");
            g_errorText.setText(errorMessage);
            if (gridData != null) {
                gridData.exclude = false;
            }
            g_errorText.setVisible(true);
            g_errorText.setBackground(g_viewObject.getErrorColor());
            hasNoError = false;
        } else {
            g_errorText.setData("ERROR", "");
            g_errorText.setText("");
            if (gridData != null) {
                gridData.exclude = true;
            }
            g_errorText.setVisible(false);
        }
        Collection<Field> fields = g_viewObject.getFieldCollection();
        for (Field field : fields) {
            boolean editable = field.canEdit();
            String id = field.getId();
            String value = field.getValue();
            boolean visible = field.canVisible();

            // Captions follow their field's visibility through the id plus "Label" entry.
            Object object = g_uiObjects.get(id + "Label");
            if (object != null) {
                if (object instanceof Label) {
                    Label label = (Label) object;
                    label.setVisible(visible);
                }
            }
            object = g_uiObjects.get(id);
            if (object instanceof Text) {
                Text text = (Text) object;
                String type = (String) text.getData("fieldType");
                String valueForField = "";
                // Texts standing in for list fields show the DDL text for the stored code rather
                // than the code.
                if ("L".equals(type)) {
                    // This is for text that is object of changing
                    // this
                    // include for example the librarynamechange (but in
                    // addition also the list of the dropdown)
                    // combotext could be for example the libraryname
                    SelectItemData sid = MdStore.getDdl(
                            g_viewObject.getSessionId(), field);
                    // set the name representing the ddl code
                    text.setText(sid.getDdlValue(value));
                } else {
                    // Null or empty values give an empty text; dates and times are converted to
                    // display form before being shown.
                    if (value != null) {
                        if (value.equals("") == false) {
                            valueForField = value;
                            if ("D".equals(type)) {
                                valueForField = DateTimeUtil.convertDateToExtern(value, g_sessionId);
                            } else if ("T".equals(type)) {
                                valueForField = DateTimeUtil.convertTimeToExtern(
                                        field, g_sessionId);
                            }
                        }
                    }
                    // fields labelled as password are not filled
                    if (!field.getLabel().toLowerCase().contains("password")) {
                        text.setText(valueForField);
                    }
                }
                // if the field has not the valid value and an error message
                // exist, then set the focus at this field
                ControlDecoration controlDecoration = (ControlDecoration) text
                        .getData("decoration");
                // A decoration is optional on texts; combos and buttons below are expected to
                // carry one.
                if (controlDecoration != null) {
                    if (field.isHasError()) {
                        controlDecoration.setDescriptionText(errorMessage);
                        controlDecoration.setImage(WidgetFactory.getImage(g_viewObject.getHighestSeverity()));
                        controlDecoration.show();
                        text.setFocus();
                    } else {
                        controlDecoration.hide();
                    }
                }
                text.setVisible(visible);
            } else if (object instanceof Combo) {
                Combo combo = (Combo) object;
                ControlDecoration controlDecoration = (ControlDecoration) combo
                        .getData("decoration");
                if (field.isHasError()) {
                    controlDecoration.setDescriptionText(errorMessage);
                    controlDecoration.setImage(WidgetFactory.getImage(g_viewObject.getHighestSeverity()));
                    controlDecoration.show();
                    combo.setFocus();
                } else {
                    controlDecoration.hide();
                }
                SelectItemData sid = (SelectItemData) combo
                        .getData("selectItemData");
                if (sid == null) {
                    // this if for all the drop downs which are filled
                    // within the view objects
                    sid = MdStore.getDdl(g_viewObject.getSessionId(),
                            field);
                }
                // Selects by the code's position in the DDL codes; a code missing from the list
                // gives -1, which Combo.select ignores, so the previous selection stays.
                combo.select(sid.getDdlCodes().indexOf(value));
                combo.setVisible(visible);
            } else if (object instanceof Button) {
                Button button = (Button) object;
                ControlDecoration controlDecoration = (ControlDecoration) button
                        .getData("decoration");
                if (field.isHasError()) {
                    controlDecoration.setDescriptionText(errorMessage);
                    controlDecoration.setImage(WidgetFactory.getImage(g_viewObject.getHighestSeverity()));
                    controlDecoration.show();
                    button.setFocus();
                } else {
                    controlDecoration.hide();
                }
                button.setVisible(visible);
            } else if (object instanceof Label) {
                Label label = (Label) object;
                label.setText(value);
                label.setVisible(visible);
            }
        }
        return hasNoError;
    }

    private void showFields(Map<String, Field> fieldsOfObject) {
        // Debug aid that logs the id and value of every field in the map.
        for (String key : fieldsOfObject.keySet()) {
            Field field = fieldsOfObject.get(key);
            boolean editable = field.canEdit();
            String id = field.getId();
            String value = field.getValue();
            MdLog.logDebug(LOG, "id: " + id + " / value: " + value);
        }
    }

    private void createRFP() {
        // Same as doCreateRFP, but it reads the new value with getFieldValue and returns at once
        // when preparation fails.
        try {
            IModel treeObject = AddController.preAdd(g_viewObject, RFP.class);
            if (!treeObject.isOk()) {
                return;
            }
            AddModelDialog amd = new AddModelDialog(g_parent.getShell(),
                    treeObject, "Add");
            if (amd.open() == Window.OK) {
                treeObject = (ITreeObject) amd.getModel();
                String value = treeObject.getFieldValue("MDRFP");
                ((Text) g_uiObjects.get("MDRFP")).setText(value);
            }
        } catch (Exception e) {
            MdLog.logError("Error: actionAdd", e);
            new MdMessage(g_sessionId, Integer.valueOf(30), "Problem adding RFP", e,
                    true);
        }
    }

    protected String createTask(String projectFieldName) {
        // Builds a Task linked to the current model with MDPROJ taken from the model value of
        // projectFieldName, prepares it, then registers the group and user mappings and the two
        // content-assist pairs before opening AddProjTaskSubtaskDialog. Returns the new MDTASK on
        // OK, and "" on cancel, failed preparation or error.
        String returnValue = "";
        try {
            ITreeObject task = new Task();
            task.setModel(g_viewObject);
            String mdnprojValue = g_viewObject
                    .getFieldValue(projectFieldName);
            task.putField((new Field("MDPROJ", mdnprojValue)));
            ITreeObject treeObject = AddController.preAddNew(task, Task.class);
            treeObject.getFieldMapping().put("MDGRP",
                    Arrays.asList(new String[] { "MDAGRP", "MDTSTG" }));
            treeObject.getFieldMapping().put("MDUSER",
                    Arrays.asList(new String[] { "MDAUSER", "MDTSTU" }));
            treeObject.getContentAssistConnection().add(
                    "MDAGRP;MDAUSR");
            treeObject.getContentAssistConnection().add(
                    "MDTSTG;MDTSTU");
            if (treeObject.isOk()) {
                AddProjTaskSubtaskDialog amd = new AddProjTaskSubtaskDialog(
                        g_parent.getShell(), treeObject, "Add");
                if (amd.open() == Window.OK) {
                    treeObject = (ITreeObject) amd.getModel();
                    returnValue = treeObject.getFieldValue("MDTASK");
                }
            }
        } catch (Exception e) {
            MdLog.logError("Error: actionAdd", e);
            new MdMessage(g_sessionId, Integer.valueOf(30), "Problem adding task", e, true);
        }
        return returnValue;
    }

    protected String createSubtask(String projectFieldName,
            String taskFieldName) {
        String returnValue = "";
        try {
            ITreeObject subtask = new Subtask();
            subtask.setModel(g_viewObject);
            String mdnprojValue = g_viewObject.getFieldValue(projectFieldName);
            subtask.putField((new Field("MDPROJ", mdnprojValue)));
            String mdtaskValue = g_viewObject.getFieldValue(taskFieldName);
            subtask.putField((new Field("MDTASK", mdtaskValue)));
            ITreeObject treeObject = AddController.preAddNew(subtask,
                    Subtask.class);
            treeObject.getFieldMapping().put("MDGRP",
                    Arrays.asList(new String[] { "MDAGRP", "MDTSTG" }));
            treeObject.getFieldMapping().put("MDUSER",
                    Arrays.asList(new String[] { "MDAUSER", "MDTSTU" }));
            treeObject.getContentAssistConnection().add(
                    "MDAGRP;MDAUSR");
            treeObject.getContentAssistConnection().add(
                    "MDTSTG;MDTSTU");
            if (treeObject.isOk()) {
                AddProjTaskSubtaskDialog amd = new AddProjTaskSubtaskDialog(
                        g_parent.getShell(), treeObject, "Add");
                if (amd.open() == Window.OK) {
                    treeObject = (ITreeObject) amd.getModel();
                    returnValue = treeObject.getFieldValue("MDSTSK");
                }
            }
        } catch (Exception e) {
            MdLog.logError("Error: actionAdd", e);
            new MdMessage(g_sessionId, Integer.valueOf(30), "Problem adding subtask", e,
                    true);
        }
        return returnValue;
    }

    protected boolean hasCommandPrompter() {
        // True as soon as the model has any field listed in MdStore.commandPrompterFields.
        for (String fieldName : MdStore.commandPrompterFields) {
            if (g_viewObject.getFieldsField(fieldName) != null) {
                return true;
            }
        }
        return false;
    }

    protected void resetFieldErrors() {
        // Clears and hides the error line and hides the decorations of registered texts; combos
        // and buttons keep theirs.
        if (g_errorText != null) {
            g_errorText.setText("");
            g_errorText.setBackground(null);
            g_errorText.setVisible(false);
        }
        for (Object widgetObject : g_uiObjects.values()) {
            if (widgetObject instanceof Text) {
                Text text = (Text) widgetObject;
                ControlDecoration controlDecoration = (ControlDecoration) text
                        .getData("decoration");
                if (controlDecoration != null) {
                    controlDecoration.hide();
                }
            }
        }
    }

    @Override
    public void doComboChange(final Combo combo, final String fieldname) {
        // Called on combo changes; the current position is stored first so it survives the rebuild
        // or close that may follow.
        MdLog.logDebug(LOG, "entered doComboChange: " + fieldname);
        setDialogLocation();

        // A GITAUT change on an MdGITCredential model copies the widgets into the model, marks
        // CONTROL "switch" and goes through the JFace OK path; on other models only the error
        // reset happens.
        if (fieldname.equals("GITAUT")) {
            resetFieldErrors();
            if (g_viewObject instanceof MdGITCredential) {
                fillModelFields();
                g_viewObject.setFieldValue("CONTROL", "switch");
                super.buttonPressed(IDialogConstants.OK_ID);
            }
        } else {
            // syncExec runs the block on the UI thread and waits for it; called from the UI thread
            // it runs at once.
            Display.getDefault().syncExec(new Runnable() {
                @Override
                public void run() {
                    // MDPIPE: widgets go into the model, the model is switched to "NEWAUT", every
                    // tagged widget except MDRSVR, MDDESC and MDPIPE is disposed and rebuilt in
                    // four columns, then the shell is resized to its preferred size.
                    if (fieldname.equals("MDPIPE")) {
                        fillModelFieldFromDialogFields();
                        DropDownController.change(g_viewObject, "NEWAUT");
                        disposeContainerWidgets(
                                Arrays.asList(new String[] { "MDRSVR", "MDDESC",
                                        "MDPIPE", "ERROR" }), null);
                        createDialogFields3(4, null, null, Arrays.asList(
                                new String[] { "MDRSVR", "MDDESC", "MDPIPE" }));
                        MdLog.logDebug(LOG, "start layout");
                        g_parent.layout(true, true);
                        Point newSize = g_parent.getShell().computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
                        g_parent.getShell().setSize(newSize);
                        MdLog.logDebug(LOG, "end layout");
                    } else if (fieldname.equals("GITAUT")
                            || fieldname.equals("SVNAUT")) {
                        // An authentication change on a credential model: the combo's modify
                        // listeners are removed first, the model is switched with "SWITCH", all
                        // widgets are disposed and rebuilt with g_columnsSize columns, and CONTROL
                        // is marked "switch".
                        resetFieldErrors();
                        if (g_viewObject instanceof MdGITCredential) {
                            MdUtil.removeListeners(combo, SWT.Modify);
                            DropDownController.change(g_viewObject, "SWITCH");
                            MdLog.logDebug(LOG, g_viewObject.toString());
                            removeAllWidgets();
                            createDialogFields3(g_columnsSize, null, null,
                                    null);
                            g_viewObject.setFieldValue("CONTROL", "switch");
                            g_parent.layout(true, true);
                            Point newSize = g_parent.getShell().computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
                            g_parent.getShell().setSize(newSize);
                        } else {
                            // On other models the selected code picks the widget set: "A" removes
                            // both sets, "S" builds the gitSSHVisibleFields set and shows button
                            // 800, "U" builds the gitUserPwVisibleFields set.
                            String item = combo.getItem(combo.getSelectionIndex());
                            SelectItemData sid = (SelectItemData) combo.getData("selectItemData");
                            String code = sid.getCodeForCombo(combo);
                            MdLog.logDebug(LOG, "Combo changed: "
                                    + item + " / " + code);
                            if (code.equals("A")) {
                                removeWidgets(Arrays.asList(new String[] { "S",
                                        "U" }));
                            } else if (code.equals("S")) {
                                createWidgets("S");
                                Button button = getButton(800);
                                if (button != null) {
                                    button.setVisible(true);
                                }
                            } else if (code.equals("U")) {
                                createWidgets("U");
                            }
                            g_parent.layout(true, true);
                            Point newSize = g_parent.getShell().computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
                            g_parent.getShell().setSize(newSize);
                        }
                    } else if (fieldname.equals("MDRFPP")) {
                        // MDRFPP: code "T" builds MDGRP, MDUSER and MDCONF if missing. Any other
                        // code disposes them and marks them not visible in the model, since
                        // createDialogFields3 then finds the other fields already built and the
                        // three excluded.
                        String item = combo.getItem(combo.getSelectionIndex());
                        SelectItemData sid = (SelectItemData) combo.getData("selectItemData");
                        String code = sid.getCodeForCombo(combo);
                        MdLog.logDebug(LOG, "Combo changed: "
                                + item + " / " + code);
                        if (code.equals("T")) {
                            createDialogFields3(4, Arrays.asList(new String[]{"MDGRP", "MDUSER", "MDCONF"}), null, null);
                        } else {
                            disposeContainerWidgets(null, Arrays.asList(new String[] { "MDGRP", "MDUSER", "MDCONF" }));
                            createDialogFields3(4, null, Arrays.asList(new String[] { "MDGRP", "MDUSER", "MDCONF" }), null);
                        }
                        g_parent.layout(true, true);
                        Point newSize = g_parent.getShell().computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
                        g_parent.getShell().setSize(newSize);
                    }
                }
            });
        }
        MdLog.logDebug(LOG, "exit doComboChange: " + fieldname);
    }

    /**
     * Excludes the controls of the given fields from the layout of the
     * composite.
     *
     * @param fieldsToHide
     *            names of the fields to hide
     */
    protected void hideFields(List<String> fieldsToHide) {
        Control[] controls = g_compositeInScrolledComposite.getChildren();
        for (Control control : controls) {
            String fieldName = (String) control.getData("fieldName");
            if (fieldName == null) {
                fieldName = (String) control.getData("fieldId");
            }
            if (fieldName != null) {
                if (fieldName != null && fieldsToHide.contains(fieldName)) {
                    MdLog.logDebug(LOG, "hide control: " + control.getClass().getSimpleName() + " / fieldname: " + fieldName);
                    // Only Texts and Labels are excluded; other controls keep their cell. Labels
                    // tagged only with "fieldId" are matched too, and the caller must lay out
                    // again for the change to show.
                    if (control instanceof Text) {
                        GridData layoutData = (GridData) ((Text) control).getLayoutData();
                        layoutData.exclude = true;
                    } else if (control instanceof Label) {
                        GridData layoutData = (GridData) control.getLayoutData();
                        layoutData.exclude = true;
                    }
                }
            }
        }
    }

    /**
     * Includes the controls of the given fields in the layout of the
     * composite again.
     *
     * @param fieldsToShow
     *            names of the fields to show
     */
    protected void showFields(List<String> fieldsToShow) {
        Control[] controls = g_compositeInScrolledComposite.getChildren();
        for (Control control : controls) {
            // Matches on "fieldName" data only and includes Texts and Labels in the layout again;
            // a relayout is still needed afterwards.
            String fieldName = (String) control.getData("fieldName");
            if (fieldName != null) {
                if (fieldName != null && fieldsToShow.contains(fieldName)) {
                    MdLog.logDebug(LOG, "hide control: " + control.getClass().getSimpleName() + " / fieldname: " + fieldName);
                    if (control instanceof Text) {
                        GridData layoutData = (GridData) ((Text) control).getLayoutData();
                        layoutData.exclude = false;
                    } else if (control instanceof Label) {
                        GridData layoutData = (GridData) ((Label) control).getLayoutData();
                        layoutData.exclude = false;
                    }
                }
            }
        }
    }

    protected void disposeContainerWidgets(List<String> notToDispose, List<String> toDispose) {
        // When notToDispose is given it wins and every other tagged control goes; otherwise only
        // tagged controls in toDispose go. Untagged controls always stay. The map entry of the
        // same name is removed with each control, so createDialogFields3 will build that field
        // again.
        MdLog.logDebug(LOG, "enter disposeContainerWidgets");
        Control[] controls = g_compositeInScrolledComposite.getChildren();
        for (Control control : controls) {
            String fieldName = (String) control.getData("fieldName");
            if (fieldName == null) {
                fieldName = (String) control.getData("fieldId");
            }
            if (fieldName != null) {
                if (notToDispose != null) {
                    // not to dispose are given, that means delete all widgets
                    // except
                    // the one given within the list
                    if (fieldName != null && !notToDispose.contains(fieldName)) {
                        MdLog.logDebug(LOG, "dispose control: " + control.getClass().getSimpleName() + " / fieldname: " + fieldName);
                        g_uiObjects.remove(fieldName);
                        control.dispose();
                    }
                } else if (toDispose != null) {
                    // to dispose are given, that means delete only the
                    // controls which are inside the list
                    if (fieldName != null && toDispose.contains(fieldName)) {
                        MdLog.logDebug(LOG, "dispose control: " + control.getClass().getSimpleName() + " / fieldname: " + fieldName);
                        g_uiObjects.remove(fieldName);
                        control.dispose();
                    }
                }
            }
        }
        MdLog.logDebug(LOG, "exit disposeContainerWidgets");
    }

    protected void removeAllWidgets() {
        // Hides button 800 and disposes every child of the field composite, tagged or not,
        // removing tagged names from the map.
        Button button = getButton(800);
        if (button != null) {
            button.setVisible(false);
        }
        Control[] controls = g_compositeInScrolledComposite.getChildren();
        for (Control control : controls) {
            String fieldName = (String) control.getData("fieldName");
            if (fieldName == null) {
                fieldName = (String) control.getData("fieldId");
            } else {
                MdLog.logDebug(LOG, "control without fieldname: " + control);
            }
            g_uiObjects.remove(fieldName);
            MdLog.logDebug(LOG, "fieldname: " + fieldName + " removed from uiObjects");
            control.dispose();
        }
    }

    protected void removeWidgets(List<String> removeFieldsForType) {
        // "S" adds the gitSSHVisibleFields names and hides button 800; "U" adds the
        // gitUserPwVisibleFields names. Tagged controls with a matching name are disposed and
        // unregistered.
        List<String> fieldNamesToRemove = new ArrayList<String>();
        for (String removeFieldType : removeFieldsForType) {
            if (removeFieldType.equals("S")) {
                fieldNamesToRemove.addAll(MdStore.gitSSHVisibleFields);
                Button button = getButton(800);
                if (button != null) {
                    button.setVisible(false);
                }
            } else if (removeFieldType.equals("U")) {
                fieldNamesToRemove.addAll(MdStore.gitUserPwVisibleFields);
            }
        }
        Control[] controls = g_compositeInScrolledComposite.getChildren();
        for (Control control : controls) {
            String fieldName = (String) control.getData("fieldName");
            if (fieldName == null) {
                fieldName = (String) control.getData("fieldId");
            }
            if (fieldNamesToRemove != null
                    && fieldNamesToRemove.contains(fieldName)) {
                g_uiObjects.remove(fieldName);
                control.dispose();
            }
        }
    }

    protected void createWidgets(String createFieldsForType) {
        // Both sets are removed first so only one is ever present; "S" builds the SSH list and any
        // other value the user and password list, in four columns.
        removeWidgets(Arrays.asList(new String[] {"S","U"}));
        if (createFieldsForType.equals("S")) {
            createDialogFields3(4, MdStore.gitSSHVisibleFields, null, null);
        } else {
            createDialogFields3(4, MdStore.gitUserPwVisibleFields, null, null);
        }
    }

    protected void layout(int type) {
    }

    public void layout() {
        MdLog.logDebug(LOG, "MdDialog - layout");
        // compute the minimum size of the Dialog with all the widgets
        // and make sure the dialog is not smaller than this minimum
        // after the dialog is restored ...
        g_parent.getShell().setMinimumSize(g_parent.computeSize(SWT.DEFAULT, SWT.DEFAULT));
        if (g_tableViewer != null) {
            MdLog.logError(LOG, "layout - before resizeTableColumns", null);
            MdUtil.resizeTableColumns(g_tableViewer);
            MdLog.logError(LOG, "layout - after resizeTableColumns", null);
        }
        if (g_scrolledComposite != null) {
            g_scrolledComposite.getShell().setMinimumSize(g_scrolledComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
        }
        if (g_compositeInScrolledComposite != null) {
            g_compositeInScrolledComposite.getShell().setMinimumSize(g_compositeInScrolledComposite.computeSize(SWT.DEFAULT,
                    SWT.DEFAULT));
        }
        if (g_tableViewer != null) {
            g_tableViewer.getTable().getShell().setMinimumSize(SWT.DEFAULT, SWT.DEFAULT);
        }
    }

    protected Button makeButton(Composite parent, String label, int id,
            boolean dfltButton, SelectionListener listener) {
        // JFace createButton registers the button under id, so getButton(id) can find it later;
        // the selection listener is added on top.
        Button button = createButton(parent, id, label, dfltButton);
        button.addSelectionListener(listener);
        return button;
    }

    /**
     * Sets a control to be horizontally grabbing available space (if
     * available) and aligned across the page size.
     *
     * @param component
     *          the control to lay out
     * @param horizontalAlignment indicates how control should align itself and any
     * descendants in the cells of a grid layout.
     * The default is CENTER.
     * @param grabExcessHorizontalSpace specifies whether the cell changes size when the available space in the grid parent changes.
     * The default is false.
     * @param verticalAlignment indicates how control should align itself and any
     * descendants in the cells of a grid layout.
     * The default is CENTER.
     * @param grabExcessVerticalSpace specifies whether the cell changes size when the available space in the grid parent changes.
     * The default is false.
     */
    protected void setGridData(Control component, int horizontalAlignment,
            boolean grabExcessHorizontalSpace, int verticalAlignment, boolean grabExcessVerticalSpace) {
        GridData gd;
        // For PUSH buttons the alignment and horizontal grab arguments are not used, and only the
        // vertical settings are applied to the GridData that setButtonDimensionHint attached.
        if ((component instanceof Button)
                && ((((Button) component).getStyle() & SWT.PUSH) != 0)) {
            // PUSH buttons are by default given a size reflecting
            // that of the label they carry. That size is never
            // sufficient. This method is used by the above call
            // so as to give the button a reasonable default size.
            SWTUtil.setButtonDimensionHint((Button) component);
            gd = (GridData) component.getLayoutData();
        } else {
            gd = new GridData();
            component.setLayoutData(gd);
            gd.horizontalAlignment = horizontalAlignment;
            gd.grabExcessHorizontalSpace = grabExcessHorizontalSpace;
        }
        gd.verticalAlignment = verticalAlignment;
        gd.grabExcessVerticalSpace = grabExcessVerticalSpace;
    }

/*
 *
 * Inherited methods
 *
 */
    @Override
    public void runCreate(String fieldId) {
        // Creates a referenced object by field id; only MDNPROJ, MDRFP, MDNTASK, MDNSTSK and
        // MTCCMD do anything, and MTCCMD starts the prompter routine with no command text.
        if (fieldId.equals("MDNPROJ")) {
            doCreateProject(fieldId);
        } else if (fieldId.equals("MDRFP")) {
            doCreateRFP();
        } else if (fieldId.equals("MDNTASK")) {
            doCreateTask("MDNPROJ", "MDNTASK");
        } else if (fieldId.equals("MDNSTSK")) {
            doCreateSubtask("MDNPROJ", "MDNTASK", "MDNSTSK");
        } else if (fieldId.equals("MTCCMD")) {
            MdUtil.doCommandPrompterRoutine(g_viewObject, g_uiObjects, null);
        }
    }

    @Override
    public void reorderListAccordingToMinMaxDate() {
        // for simple dialog using list of object, leave it empty here, not
        // used
    }

    @Override
    public void setSelectFieldsEditable(IModel modelObject, String editable) {

    }

    @Override
    public TextModifyAdapterDialog getTextModifyAdapter() {
        return g_textModifyAdapter;
    }

    @Override
    public void setFocus() {
        getShell().setFocus();
    }

    public IModel getG_viewObject() {
        return g_viewObject;
    }

    @Override
    public ColumnViewer getTableViewer() {
        // Null unless a subclass creates the table viewer.
        return g_tableViewer;
    }

    @Override
    public IModel getModel() {
        // Returns the same object as getG_viewObject.
        return g_viewObject;
    }

    @Override
    public Map<String, Object> getG_uiObjects() {
        return g_uiObjects;
    }

    public int getDialogReturnCode() {
        return g_dialogReturnCode;
    }

    public void setDialogPoint(Point dialogPoint) {
        this.g_dialogPoint = dialogPoint;
    }

    public Point getDialogPoint() {
        return g_dialogPoint;
    }

}
