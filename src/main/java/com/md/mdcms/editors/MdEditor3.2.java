/*
 * Abstract Eclipse editor part that shows the visible fields of an IModel as a two-column grid of
 * labels and input widgets, tracks edits to decide dirtiness, and sends request codes and saves
 * through the controllers. createPartControl unwraps the editor input into g_viewObject, builds
 * the title row and error text, then the scrolled grid: initDialogFields2 builds one row per
 * visible field, filling g_UiObjects, g_clipboardObjects and g_originialValues, then adds
 * request-code buttons and attaches handlers. createPartControlEnd must follow to size the grid
 * and give the change adapter the editor and widget map. Saving either validates a Repository
 * locally or sends SAVE through doRequestCode, after which refreshEditorFields writes the model
 * back into the widgets.
 */
package com.md.mdcms.editors;

import com.ibm.as400.access.AS400;
import com.ibm.as400.ui.util.CommandPrompter;
import com.md.mdcms.DateTimeUtil;
import com.md.mdcms.MdConstants;
import com.md.mdcms.MdLog;
import com.md.mdcms.MdStore;
import com.md.mdcms.MdUtil;
import com.md.mdcms.OutputAligner;
import com.md.mdcms.controller.AddController;
import com.md.mdcms.controller.ConnectionController;
import com.md.mdcms.controller.EditController;
import com.md.mdcms.controller.ModelController;
import com.md.mdcms.controller.RepositoryController;
import com.md.mdcms.controller.ViewController;
import com.md.mdcms.dialogs.AddModelDialog;
import com.md.mdcms.dialogs.AddProjTaskSubtaskDialog;
import com.md.mdcms.dialogs.listener.EditorChangeAdapter;
import com.md.mdcms.model.AzureProjectMapping;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.ITreeObject;
import com.md.mdcms.model.Item;
import com.md.mdcms.model.MdMessage;
import com.md.mdcms.model.Operation;
import com.md.mdcms.model.Project;
import com.md.mdcms.model.RFP;
import com.md.mdcms.model.Repository;
import com.md.mdcms.model.Subtask;
import com.md.mdcms.model.Task;
import com.md.mdcms.views.factory.ButtonFactory;
import com.md.mdcms.views.factory.ControlFactory;
import com.md.mdcms.views.factory.LabelFactory;
import com.md.mdcms.views.factory.TextFactory;
import com.md.mdcms.views.model.SelectItemData;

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
import org.eclipse.jface.window.Window;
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
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.ISaveablePart2;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.part.EditorPart;

public abstract class MdEditor3 extends EditorPart implements MdConstants, IMdEditor, ISaveablePart2 {

  private static Logger LOG = LogManager.getLogger(MdEditor3.class);

  private Action actionCopyToClipboard;

  protected static String PROPERTY = "Property";
  protected static String Exc = "Ex.";
  protected static String VALUE = "Value";
  protected static String EXCEPTION = "Exception";
  public static FontRegistry g_fontRegistry;

  /**
   * Checkbox field ids kept mutually exclusive by setRequestButtonsSelectionEditable: the chosen
   * one is checked and locked, and the other is unchecked and editable.
   */
  private static List<String> buttonNamesForVisiblityAndEditibility = Arrays.asList("REQOBJ", "REQSRC");

  /**
   * Fixed display order for request-code buttons. A code the model offers that is not in this list
   * gets no button, and a listed code the model lacks is skipped.
   */
  private static List<String> REQUEST_CODE_ORDER =
      Arrays.asList("TESTCONN", "STRJOBS", "ENDJOBS", "REFRESH", "CLOSE");

  /**
   * List view ids that refreshListViews never refreshes. The repository view is refreshed
   * explicitly by the Repository branch of doSave instead.
   */
  private static List<String> VIEWS_NOT_TO_REFRESH;
  static {
    VIEWS_NOT_TO_REFRESH = new ArrayList();
    VIEWS_NOT_TO_REFRESH.add("com.md.mdcms.views.MdRepositoryView");
  }

  protected ScrolledComposite g_sc1;
  protected Color g_backgroundColor;
  protected Composite g_c1;
  /**
   * One row per visible field: the label text followed by its widgets, read back with their
   * current values when building clipboard text.
   */
  protected List<List<Object>> g_clipboardObjects;
  /**
   * Field id to its widget, used by refreshes, dirty handling and the request checkboxes. The
   * MDIMPL drop-down is kept out of it and held in g_changeCombo.
   */
  protected Map<String, Object> g_UiObjects;
  /**
   * Field id to the value at load or after the last successful save, recorded for editable fields
   * only. It is compared with the model to decide dirtiness.
   */
  protected Map<String, String> g_originialValues;
  protected EditorChangeAdapter g_editorChangeAdapter;
  protected Text g_errorText;
  protected String g_dateFormat;
  protected Composite g_parent;
  protected FormToolkit g_formToolkit;
  protected ScrolledForm g_scrolledForm;
  protected IModel g_triggerObject;
  protected List<Object> g_lastSelections;
  /**
   * Operation returned by the last request. When it is null, doRequestCode sends nothing and only
   * logs.
   */
  protected Operation g_currentOperation;
  protected Integer g_sessionId;
  protected Table g_table;
  protected IModel g_viewObject;
  protected String[] g_props;
  protected Label g_detailLabel;
  protected Text g_tableLabelText;
  protected boolean g_detailViewRequested;
  protected boolean g_dirty;
  /**
   * Result of the latest save attempt. promptToSaveOnClose cancels closing when it is false.
   */
  protected boolean g_saveOk;
  protected String g_listViewId;
  protected String g_listViewSecondaryId;
  /**
   * Repository object built from the fields as opened. doSave validates against it and replaces it
   * in the repository list.
   */
  private Repository g_oldRepository;
  private Combo g_changeCombo;

  @Override
  public void init(IEditorSite site, IEditorInput input) throws PartInitException {
    super.setSite(site);
    super.setInput(input);
  }

  @Override
  public void createPartControl(Composite parent) {
    this.g_parent = parent;
    g_parent.setLayout(new GridLayout());
    GridData gridData = new GridData();
    gridData.grabExcessHorizontalSpace = true;
    gridData.grabExcessVerticalSpace = true;
    gridData.horizontalAlignment = GridData.FILL;
    gridData.verticalAlignment = GridData.FILL;
    g_parent.setLayoutData(gridData);
    unwrapEditorInput();
    initializeViewVariables();
    createEditorTitleComposite(parent);
    // The error text is created before the scrolled grid, so it sits between the title row and the
    // fields. It stays hidden until an error is shown.
    g_errorText = TextFactory.createErrorText(g_parent, 1);
    g_errorText.addFocusListener(new MdEditor3Closure(this));
    initDialogFields1();
  }

  private void initializeViewVariables() {
    // Resets the per-build state. It runs at editor creation and again at the start of every
    // initDialogFields2, so a rebuild starts from empty maps and rereads the current response
    // operation.
    g_currentOperation = g_viewObject.getResponseOperation();
    g_saveOk = true;
    g_clipboardObjects = new ArrayList<>();
    g_UiObjects = new HashMap<>();
    g_originialValues = new HashMap<>();
  }

  private void createEditorTitleComposite(Composite parent) {
    // Two-column title row: the detail label on the left and a copy image label on the right.
    Composite editorTitleComposite = new Composite(parent, SWT.NONE);
    editorTitleComposite.setLayout(new GridLayout(2, false));
    GridData gridData = new GridData();
    gridData.grabExcessHorizontalSpace = true;
    gridData.grabExcessVerticalSpace = false;
    gridData.horizontalAlignment = GridData.FILL;
    gridData.verticalAlignment = GridData.FILL;
    editorTitleComposite.setLayoutData(gridData);
    g_detailLabel = LabelFactory.createDetailLabel(editorTitleComposite, 1,
        getTableLabel("", false, true, false));
    Label copyLabel = LabelFactory.createImageLabel(editorTitleComposite, copyDescriptor,
        "Copy editor content to clipboard");
    copyLabel.addMouseListener(new MdEditor3Closure2(this));
  }

  protected void copyContentsToClipboard() {
    // Puts the aligned rows on the system clipboard as plain text. The SWT clipboard holds native
    // resources, so it is disposed right after use.
    Clipboard clipboard = new Clipboard(Display.getDefault());
    clipboard.setContents(new Object[] {getEditorContents()}, new Transfer[] {TextTransfer.getInstance()});
    clipboard.dispose();
  }

  private Object getEditorContents() {
    // Converts every recorded row to strings. Checkboxes become true or false, and drop-downs,
    // texts and labels give their current text, so the copy includes unsaved edits. Null entries
    // and other control types are dropped, and OutputAligner lines the rows up in columns.
    OutputAligner outputAligner = new OutputAligner();
    for (List<Object> clipboardObjects : g_clipboardObjects) {
      List<String> line = new ArrayList<>();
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
    IActionBars bars = getEditorSite().getActionBars();
    fillLocalToolBar(bars.getToolBarManager());
  }

  protected void fillLocalToolBar(IToolBarManager manager) {
    // A new action is created on each call, so the field always holds the one added most recently.
    createAction();
    manager.add(actionCopyToClipboard);
  }

  private void createAction() {
    actionCopyToClipboard = new MdEditor3Closure3(this);
    actionCopyToClipboard.setToolTipText("Copy all to clipboard");
    actionCopyToClipboard.setImageDescriptor(copyDescriptor);
  }

  protected IModel handleSelection(SelectionChangedEvent event) {
    // Returns the first selected element only when it is a model and remembers the whole
    // selection. Any other selection, including an empty one, clears g_lastSelections and returns
    // null.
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

  protected void unwrapEditorInput() {
    // The cast fails unless the editor input itself implements IModel.
    g_viewObject = (IModel) getEditorInput();
    if (g_viewObject instanceof Repository) {
      // For a repository, a second Repository object is built from the field list before any
      // editing, so doSave has the opened state to validate against and replace.
      g_oldRepository = new Repository(g_viewObject.getFieldList());
    }
    g_sessionId = g_viewObject.getSessionId();
    g_dateFormat = MdStore.getDateFormat(g_sessionId);
    g_triggerObject = g_viewObject.getTriggerObject();
    setPartName(((IModel) getEditorInput()).getEditorLabel());
    g_listViewId = g_viewObject.getListViewId();
    g_listViewSecondaryId = g_viewObject.getListViewSecondaryId();
  }

  protected void initDialogFields1() {
    // A ScrolledComposite does not size its content itself. g_c1 is therefore sized explicitly to
    // its preferred size in createPartControlEnd and after each rebuild, or the scrollbars would
    // not reflect the grid.
    g_sc1 = new ScrolledComposite(g_parent, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
    g_sc1.setLayout(new GridLayout());
    GridData gd = new GridData();
    gd.grabExcessHorizontalSpace = true;
    gd.grabExcessVerticalSpace = true;
    gd.horizontalAlignment = GridData.FILL;
    gd.verticalAlignment = GridData.FILL;
    g_sc1.setLayoutData(gd);

    g_c1 = new Composite(g_sc1, SWT.NONE);
    g_sc1.setContent(g_c1);
    // Two columns: the field label and its widget. Request-code buttons added later span columns
    // of this same grid.
    GridLayout layout = new GridLayout(2, false);
    g_c1.setLayout(layout);
    gd = new GridData();
    gd.grabExcessHorizontalSpace = true;
    gd.grabExcessVerticalSpace = true;
    gd.horizontalAlignment = GridData.FILL;
    gd.verticalAlignment = GridData.FILL;
    g_c1.setLayoutData(gd);
    initDialogFields2();
  }

  protected void initDialogFields2() {
    // Builds one row per visible field. The widget type follows the field type: B gives a
    // checkbox, L a drop-down, and anything else a single-line or multi-line text. Focus goes to
    // the first editable widget. A row whose creation throws is logged and left out, so the rest
    // of the form still builds.
    initializeViewVariables();
    GridData gd = null;
    g_backgroundColor = null;
    Text text = null;
    boolean focusIsSet = false;
    // A fresh adapter is made for each build. It gets the model here, but the editor and widget
    // map only later, in createPartControlEnd or processComboChange.
    g_editorChangeAdapter = new EditorChangeAdapter();
    g_editorChangeAdapter.setOriginalObject(g_viewObject);

    Collection<Field> fields = g_viewObject.getFieldCollection();
    for (Field field : fields) {
      text = null;
      Button button = null;
      Combo combo = null;
      try {
        // Hidden fields get no widget and no map entry, so every later refresh skips them.
        if (!field.canVisible())
          continue;
        List<Object> clipboardObjects = new ArrayList<>();
        String fieldLabel = field.getLabel();
        String fieldName = field.getId();
        String fieldValue = field.getValue();
        String fieldType = field.getType();
        boolean editable = field.canEdit();
        Text textLabel = TextFactory.createTextLabel(g_c1, field, null, false, g_backgroundColor, 1, false);
        // The tooltip shows the raw field id behind the visible label.
        textLabel.setToolTipText(fieldName);
        clipboardObjects.add(textLabel.getText());
        if ("B".equals(fieldType)) {
          button = ButtonFactory.createCheckbox(g_c1, field, g_backgroundColor, 1);
          // focusIsSet ensures that only the first editable widget in field order takes focus.
          if (focusIsSet == false && editable) {
            button.setFocus();
            focusIsSet = true;
          }
          // Only editable checkboxes report changes. The fieldName and fieldType data keys let the
          // adapter map a widget back to its field.
          if (editable == true) {
            button.setData("fieldName", fieldName);
            button.setData("fieldType", fieldType);
            button.addMouseListener(g_editorChangeAdapter);
            button.addKeyListener(g_editorChangeAdapter);
          }
          g_UiObjects.put(fieldName, button);
          clipboardObjects.add(button);
        } else if ("L".equals(fieldType)) {
          // The factory may return a control that is not a Combo. That control is then only
          // recorded for the clipboard and never enters g_UiObjects, so refreshes never touch it.
          Control control = ControlFactory.createEditorDropDown(g_c1, field, g_sessionId, g_backgroundColor, 1);
          if (control instanceof Combo) {
            combo = (Combo) control;
            if (focusIsSet == false && editable) {
              combo.setFocus();
              focusIsSet = true;
            }
            if (editable == true) {
              combo.setData("fieldName", fieldName);
              combo.setData("fieldType", fieldType);
              // For an Azure project mapping, the MDIMPL drop-down gets no adapter listener. Its
              // changes are handled by the listener that attachHandlers adds to g_changeCombo.
              if (!((g_viewObject instanceof AzureProjectMapping) && fieldName.equals("MDIMPL"))) {
                combo.addModifyListener(g_editorChangeAdapter);
              }
            }
            // MDIMPL is held apart from g_UiObjects for every model type, so refreshEditorFields
            // and updateEditorUI never rewrite it.
            if (fieldName.equals("MDIMPL")) {
              g_changeCombo = combo;
            } else {
              g_UiObjects.put(fieldName, combo);
            }
          }
          clipboardObjects.add(control);
        } else {
          // These description fields, and every field named in MdStore.commandPrompterFields, get
          // a multi-line text area instead of a single-line text.
          if ((g_viewObject instanceof AzureProjectMapping && "MDCOND".equals(fieldName))
              || (g_viewObject instanceof RFP && "MHDSC".equals(fieldName))
              || (g_viewObject instanceof Project && "MMDSC".equals(fieldName))) {
            text = TextFactory.createTextArea(g_c1, field, g_viewObject, 1);
          } else if (MdStore.commandPrompterFields.contains(fieldName)) {
            text = TextFactory.createTextArea(g_c1, field, g_viewObject, 1);
          } else {
            // A control other than Text is stored directly in g_UiObjects and recorded for the
            // clipboard, but gets no adapter listener and no data keys.
            Control control = ControlFactory.createDetailText(g_c1, field, g_viewObject, g_backgroundColor, 1);
            if (control instanceof Text) {
              text = (Text) control;
            } else {
              g_UiObjects.put(fieldName, control);
              clipboardObjects.add(control);
            }
          }
          if (focusIsSet == false && editable) {
            text.setFocus();
            focusIsSet = true;
          }
        }
        // Every text widget gets the modify listener and data keys, whether editable or not.
        if (text != null) {
          text.setData("fieldName", fieldName);
          text.setData("fieldType", fieldType);
          text.addModifyListener(g_editorChangeAdapter);
          g_UiObjects.put(fieldName, text);
        }
        // Only editable fields are recorded. resetOriginialValues later updates only keys that are
        // already present, so read-only fields never affect dirtiness.
        if (editable) {
          g_originialValues.put(fieldName, fieldValue);
        }
        // For checkbox and drop-down rows, text is null here. getEditorContents drops that null
        // when copying.
        clipboardObjects.add(text);
        g_clipboardObjects.add(clipboardObjects);
      } catch (Exception e) {
        MdLog.logError(e);
      }
    }
    // Buttons and handlers are added after all field rows, so the buttons occupy the last rows of
    // the grid.
    createButtons(g_c1);
    initDialogFields3();
  }
  protected void initDialogFields3() {
    // Hook that runs last in each build. Subclasses can override it to wire extra handlers.
    attachHandlers();
  }

  private void createButtons(Composite c1) {
    // The outer loop over the fixed order sets the button sequence. The span passed on is computed
    // from the total number of model request codes, including codes that get no button.
    for (String requestCode : REQUEST_CODE_ORDER) {
      Set<Item> requestcodeItems = g_viewObject.getRequestCodes();
      for (Item item : requestcodeItems) {
        if (item.getId().equals(requestCode)) {
          createButtonRequestCodeBtn(requestcodeItems.size(), item.getId());
        }
      }
    }
  }

  private void createButtonRequestCodeBtn(int requestCodeCount, String requestCode) {
    // For example, 5 codes give 3 / 3 = span 1, and 4 codes give 3 / 2 = span 1 after integer
    // division. The divisor and the resulting span are both kept at 1 or more, so any count of
    // request codes yields a valid span.
    int totalRequestCodes = requestCodeCount - 2;
    // For one or two codes, the divisor clamps to 1 and each button spans 3 columns. From six
    // codes on, 3 / 4 is 0 and the outer max raises the span back to 1.
    int buttonSpan = Math.max(1, 3 / Math.max(1, totalRequestCodes));
    // NO_FOCUS keeps clicking a button from taking keyboard focus away from the field being
    // edited.
    Button button = new Button(g_c1, SWT.NO_FOCUS);
    button.setText(g_viewObject.getRequestCodeLabel(requestCode));
    GridData gd = new GridData();
    gd.grabExcessHorizontalSpace = false;
    gd.grabExcessVerticalSpace = false;
    gd.horizontalAlignment = GridData.CENTER;
    gd.horizontalSpan = buttonSpan;
    button.setLayoutData(gd);
    // Each listener carries its own request code, so one listener class serves all buttons.
    button.addMouseListener(new MdEditor3Closure4(this, requestCode));
  }

  protected void createPartControlEnd() {
    // Must run after the fields are built. It sizes the content to its preferred size for
    // scrolling, and only then gives the adapter the editor and the full widget map.
    // createPartControl does not call it.
    g_c1.setSize(g_c1.computeSize(SWT.DEFAULT, SWT.DEFAULT));
    g_editorChangeAdapter.setEditor(this);
    g_editorChangeAdapter.setWidgets(g_UiObjects);
  }

  /**
   * Updates the existing widgets in place after MDIMPL changes, whereas processComboChange
   * rebuilds them. The adapter is disabled around the rewrite, so the values set here are
   * bracketed off from its change handling. Original values are then reset from the updated model,
   * and the grid is resized and laid out again.
   */
  public void processComboChange2(String fieldId) {
    MdLog.logDebug(LOG, "processComboChange entered");
    if (fieldId.equals("MDIMPL")) {
      // ModelController processes the model with request SETVIS before the widget states are read
      // back from it.
      ModelController.process(g_viewObject, "SETVIS", false);
      g_editorChangeAdapter.setDisabled(true);
      updateEditorUI();
      g_editorChangeAdapter.setOriginalObject(g_viewObject);
      resetOriginialValues();
      g_editorChangeAdapter.setWidgets(g_UiObjects);
      g_editorChangeAdapter.setDisabled(false);
      g_c1.setSize(g_c1.computeSize(SWT.DEFAULT, SWT.DEFAULT));
      g_c1.layout(true, true);
    }

    MdLog.logDebug(LOG, "processComboChange exit");
  }

  /**
   * Copies each mapped field's label, value, visibility and editability onto its widget. Date and
   * time values are converted to the session's display format. Every key in g_UiObjects must name
   * a field of the model, because the field is dereferenced without a check.
   */
  private void updateEditorUI() {
    String fieldType = null;
    String fieldValue = null;
    String fieldLabel = "";
    boolean visible = false;
    boolean editable = false;
    boolean isLabel = false;
    Field field = null;
    for (String fieldId : g_UiObjects.keySet()) {
      Object uiObject = g_UiObjects.get(fieldId);
      // A key ending in Label addresses the label of the field with the suffix removed. For
      // example, MDTASKLabel reads field MDTASK and gets that field's label text rather than its
      // value.
      if (fieldId.endsWith("Label")) {
        fieldId = fieldId.replace("Label", "");
        isLabel = true;
      } else {
        isLabel = false;
      }
      field = g_viewObject.getFieldsField(fieldId);
      fieldType = field.getType();
    	 fieldValue = field.getValue();
      fieldLabel = field.getLabel();
      visible = field.canVisible();
      editable = field.canEdit();
      if (uiObject instanceof Label) {
        Label label = (Label) uiObject;
        label.setText(fieldLabel);
        label.setVisible(visible);
      } else if (uiObject instanceof Text) {
    	 Text text = (Text) uiObject;
        if(isLabel) {
          text.setText(fieldLabel);
        } else {
          if (fieldType.equals("D")) {
            fieldValue = DateTimeUtil.convertDateToExtern(fieldValue, g_sessionId);
          } else if (fieldType.equals("T")) {
            fieldValue = DateTimeUtil.convertTimeToExtern(fieldValue, g_sessionId);
          }
          text.setText(fieldValue);
          text.setEditable(editable);
        }
        text.setVisible(visible);
      } else if (uiObject instanceof Combo) {
    	 Combo combo = (Combo) uiObject;
        SelectItemData sid = (SelectItemData) combo.getData("selectItemData");
        // The drop-down's SelectItemData, stored under data key selectItemData, maps the stored
        // code to a list index.
        combo.select(sid.getIndexWithCode(fieldValue));
        combo.setEnabled(editable);
        combo.setVisible(visible);
      } else if (uiObject instanceof Button) {
    	 Button button = (Button) uiObject;
    	 // The checkbox is unchecked only for null or the exact string "false". "true", "X" or an
    	 // empty string all check it.
    	 button.setSelection(fieldValue == null ? false : fieldValue.equals("false") ? false : true);
        button.setEnabled(editable);
        button.setVisible(visible);
      }
    }
  }

  /**
   * Rebuilds the rows after MDIMPL changes. SETVIS first updates the model, then the syncExec
   * closure runs, and initDialogFields2 recreates the rows, maps, buttons and handlers from the
   * updated model.
   */
  public void processComboChange(String fieldId) {
    MdLog.logDebug(LOG, "processComboChange entered");
    if (fieldId.equals("MDIMPL")) {
      ModelController.process(g_viewObject, "SETVIS", false);
      // recreate editor
      Display.getCurrent().syncExec(new MdEditor3Closure5(this));
      // initDialogFields2 clears and refills g_UiObjects and creates a new adapter. That is why
      // the editor and widget map must be handed to the adapter again below.
      initDialogFields2();
      g_c1.layout(true, true);
      g_c1.setSize(g_c1.computeSize(SWT.DEFAULT, SWT.DEFAULT));
      // attach listener
      g_editorChangeAdapter.setEditor(this);
      g_editorChangeAdapter.setWidgets(g_UiObjects);
    }
    MdLog.logDebug(LOG, "processComboChange exit");
  }

  /**
   * Sends the request code through EditController.save. On an error message, the message is shown,
   * marked on the model and on the widgets, and the method returns true. On success, the returned
   * operation becomes the model's response, and for SAVE the editor becomes clean and the list
   * views and related editor refresh. Returns false on success, when save returns null, or when
   * there is no current operation.
   */
  public boolean doRequestCode(String requestCode) {
    if (g_currentOperation != null) {
      Operation inOperation = EditController.save(g_viewObject, g_currentOperation, requestCode);
      if (inOperation != null) {
        MdLog.logDebug(LOG, "doRequestCode");
        String errorMessage = inOperation.getErrorMessage();
        // The returned operation replaces the current one even on error, so the next request
        // continues from it.
        g_currentOperation = inOperation;
        if (!"".equals(errorMessage)) {
          g_errorText.setText(errorMessage);
          g_errorText.setVisible(true);
          g_errorText.setBackground(inOperation.getErrorColor());
          g_viewObject.attachError(inOperation);
          refreshEditorFields(errorMessage, requestCode);
          if (requestCode.equals("SAVE")) {
            // Only SAVE changes g_saveOk. A failed request with another code leaves the previous
            // save result in place.
            setSaveOk(false);
          }
          g_errorText.setBackground(inOperation.getErrorColor());
          // returned from an error
          return true;
        }
        g_viewObject.setResponseOperation(inOperation);
        g_errorText.setText("");
        g_errorText.setVisible(false);
        if (requestCode.equals("SAVE")) {
          setSaveOk(true);
          setDirty(false);
          g_detailLabel.setText(getTableLabel("", false, true, false));
          refreshListViews();
          refreshRelatedEditor();
        }
        refreshEditorFields(errorMessage, requestCode);
      }
    } else {
      MdLog.logError(
          "else not implemented -> doSave -> MdEditor: object: " + g_viewObject.getClass().getName(),
          new Exception("else not implemented -> doSave -> MdEditor: object: " + g_viewObject.getClass().getName()));
    }
    return false;
  }

  public void doSave(IProgressMonitor monitor) {
    // Repositories are validated locally with plausi against the opened state and, when valid,
    // replace the opened one in RepositoryController. Every other model is saved by sending SAVE
    // through doRequestCode.
    if (g_viewObject instanceof Repository) {
      MdLog.logInfo("Repository changed");
      Repository newRepository = new Repository(g_viewObject.getFieldList());
      newRepository.plausi("edit",
          g_oldRepository,
          g_oldRepository.getUniqueId(),
          String.valueOf(g_oldRepository.isDefaultRepository()),
          false);
      String errorMessage = newRepository.getErrorMessage();
      // A null message and an empty message both count as valid.
      if (errorMessage == null || "".equals(errorMessage)) {
        g_errorText.setText("");
        g_errorText.setVisible(false);
        // Removing first and inserting at the returned index keeps the repository in the same list
        // position.
        int removeIndex = RepositoryController.removeRepository(g_oldRepository);
        RepositoryController.addRepository(newRepository, removeIndex);
        // Later field refreshes and labels now read the new repository object.
        g_viewObject = newRepository;
        setSaveOk(true);
        setDirty(false);
        g_detailLabel.setText(getTableLabel("", false, true, false));
        refreshListViews();
        ViewController.refreshView("com.md.mdcms.views.MdRepositoryView", null, null);
      } else {
        setSaveOk(false);
        g_errorText.setText(newRepository.getErrorMessage());
        g_errorText.setVisible(true);
      }
      // Runs on both outcomes. With a message, the fields flagged by plausi show their decoration.
      refreshEditorFields(errorMessage, "SAVE");
    } else if (g_currentOperation != null) {
      doRequestCode("SAVE");
      g_errorText.forceFocus();
    } else {
      MdLog.logError(
          "else not implemented -> doSave -> MdEditor: object: " + g_viewObject.getClass().getName(),
          new Exception("else not implemented -> doSave -> MdEditor: object: " + g_viewObject.getClass().getName()));
    }
  }

  protected void refreshEditorFields(String errorMessage) {
    // Shorthand that treats the refresh as a SAVE outcome.
    refreshEditorFields(errorMessage, "SAVE");
  }

  /**
   * On success, original values are reset from the model, so dirtiness is measured against the
   * saved state. Each mapped widget is then updated. A field with an error shows its decoration
   * with the message, takes focus and keeps the user's input. Other texts and checkboxes show the
   * model value and hide the decoration. Every Text, Combo and Button in the map must carry a
   * ControlDecoration under data key decoration.
   */
  protected void refreshEditorFields(String errorMessage, String requestCode) {
    if ("".equals(errorMessage)) {
      g_editorChangeAdapter.setOriginalObject(g_viewObject);
      resetOriginialValues();
    }
    // The adapter is disabled while widget values are set from the model, then enabled again at
    // the end.
    g_editorChangeAdapter.setDisabled(true);
    Object object = null;
    String fieldValue = null;
    String fieldType = null;
    Collection<Field> fields = g_viewObject.getFieldCollection();
    for (Field field : fields) {
      object = g_UiObjects.get(field.getId());
      // Fields with no widget, such as hidden ones or MDIMPL, are skipped.
      if (object == null)
        continue;
      if (object instanceof Text) {
        Text text = (Text) object;
        // The type comes from the widget data stored in initDialogFields2, not from the field.
        fieldType = (String) text.getData("fieldType");
    	 fieldValue = field.getValue();
        ControlDecoration controlDecoration = (ControlDecoration) text.getData("decoration");
        if (field.isHasError()) {
          controlDecoration.setDescriptionText(errorMessage);
          controlDecoration.show();
          text.setFocus();
          continue;
        }
        controlDecoration.hide();
        if (fieldType.equals("D")) {
          fieldValue = DateTimeUtil.convertDateToExtern(fieldValue, g_sessionId);
        } else if (fieldType.equals("T")) {
          fieldValue = DateTimeUtil.convertTimeToExtern(fieldValue, g_sessionId);
        }
        text.setText(fieldValue);
        continue;
      } else if (object instanceof Label) {
        Label label = (Label) object;
        label.setText(field.getValue());
      } else if (object instanceof Combo) {
        Combo combo = (Combo) object;
        ControlDecoration controlDecoration = (ControlDecoration) combo.getData("decoration");
        if (field.isHasError()) {
          controlDecoration.setDescriptionText(errorMessage);
          controlDecoration.show();
          combo.setFocus();
          continue;
        }
        controlDecoration.hide();
      } else if (object instanceof Button) {
        Button button = (Button) object;
        button.setSelection(field.getBooleanValue());
        ControlDecoration controlDecoration = (ControlDecoration) button.getData("decoration");
        if (field.isHasError()) {
          controlDecoration.setDescriptionText(errorMessage);
          controlDecoration.show();
          button.setFocus();
          continue;
        }
        controlDecoration.hide();
      }
    }
    g_editorChangeAdapter.setDisabled(false);
  }

  /**
   * Overwrites only keys already holding a non-null value, that is, the editable fields recorded
   * at build time. For example, MDTASK stored as "A" with the model now "B" becomes "B". A key
   * whose stored value is null is skipped and stays null.
   */
  private void resetOriginialValues() {
    Collection<Field> fields = g_viewObject.getFieldCollection();
    String key = null;
    String value = null;
    for (Field field : fields) {
      key = field.getId();
      value = field.getValue();
      if (g_originialValues.get(key) != null) {
        g_originialValues.put(key, value);
      }
    }
  }

  protected void refreshListViews() {
    // Does nothing when the editor was opened without a list view id, or for a view in the
    // exclusion list.
    if (g_listViewId != null && !VIEWS_NOT_TO_REFRESH.contains(g_listViewId)) {
      ViewController.refreshView(g_listViewId, g_sessionId, g_listViewSecondaryId);
    }
  }

  private void refreshRelatedEditor() {
    // When set, the model's object store is cast to MdAttributePipelineEditorOld. Any other type
    // throws ClassCastException, which is logged, and the save still completes.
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

  @Override
  public void doSaveAs() {}

  protected void doCreateTask(String projectFieldName, String taskFieldName) {
    // An empty result, as from a cancelled or failed dialog, leaves the task text unchanged. The
    // target widget must be a Text.
    String taskValue = createTask(projectFieldName);
    if (!"".equals(taskValue)) {
      ((Text) g_UiObjects.get(taskFieldName)).setText(taskValue);
    }
  }

  protected void doCreateSubtask(String projectFieldName, String taskFieldName, String subtaskFieldName) {
    // Same contract as doCreateTask, for the subtask field.
    String subtaskValue = createSubtask(projectFieldName, taskFieldName);
    if (!"".equals(subtaskValue)) {
      ((Text) g_UiObjects.get(subtaskFieldName)).setText(subtaskValue);
    }
  }

  protected void createRFP() {
    try {
      // preAdd prepares a new RFP in the context of the current model. If the result is not ok, no
      // dialog opens.
      IModel treeObject = AddController.preAdd(g_viewObject, RFP.class);
      if (!treeObject.isOk()) {
        return;
      }
      AddModelDialog amd = new AddModelDialog(g_parent.getShell(), treeObject, "Add");
      if (amd.open() == Window.OK) {
        treeObject = (ITreeObject) amd.getModel();
        String value = treeObject.getFieldValue("MDRFP");
        ((Text) g_UiObjects.get("MDRFP")).setText(value);
      }
    } catch (Exception e) {
      MdLog.logError("Error: actionAdd", e);
      // Failures are reported to the user through MdMessage for this session, in addition to the
      // log.
      new MdMessage(g_sessionId, 30, "Problem adding RFP", e, true);
    }
  }

  /**
   * Seeds a new Task with this model's project value under MDPROJ, so the dialog opens on that
   * project. Returns the new MDTASK value, or an empty string when the prepared task is not ok,
   * the dialog is cancelled, or an exception occurs.
   */
  protected String createTask(String projectFieldName) {
    String returnValue = "";
    try {
      ITreeObject task = new Task();
      task.setModel(g_viewObject);
      String mdnprojValue = g_viewObject.getFieldValue(projectFieldName);
      Field field = new Field("MDPROJ", mdnprojValue);
      task.getFields().put("MDPROJ", field);
      ITreeObject treeObject = AddController.preAddNew(task, Task.class);
      // fill add dialog mapping
      treeObject.getFieldMapping().put("MDGRP", Arrays.asList("MDAGRP", "MDTSTG"));
      treeObject.getFieldMapping().put("MDUSER", Arrays.asList("MDAUSER", "MDTSTU"));
      treeObject.getContentAssistConnection().add("MDAGRP;MDAUSR");
      treeObject.getContentAssistConnection().add("MDTSTG;MDTSTU");
      if (treeObject.isOk()) {
        AddProjTaskSubtaskDialog amd = new AddProjTaskSubtaskDialog(g_parent.getShell(), treeObject, "Add");
        if (amd.open() == Window.OK) {
          treeObject = (ITreeObject) amd.getModel();
          returnValue = treeObject.getFieldValue("MDTASK");
        }
      }
    } catch (Exception e) {
      MdLog.logError("Error: actionAdd", e);
      new MdMessage(g_sessionId, 30, "Problem adding task", e, true);
    }
    return returnValue;
  }

  /**
   * Like createTask, but seeds both MDPROJ and MDTASK from the named fields of this model. It
   * returns the new MDSTSK value, or an empty string.
   */
  protected String createSubtask(String projectFieldName, String taskFieldName) {
    String returnValue = "";
    try {
      ITreeObject subtask = new Subtask();
      subtask.setModel(g_viewObject);
      String mdnprojValue = g_viewObject.getFieldValue(projectFieldName);
      Field field = new Field("MDPROJ", mdnprojValue);
      subtask.getFields().put("MDPROJ", field);
      String mdtaskValue = g_viewObject.getFieldValue(taskFieldName);
      field = new Field("MDTASK", mdtaskValue);
      subtask.getFields().put("MDTASK", field);
      ITreeObject treeObject = AddController.preAddNew(subtask, Subtask.class);
      // fill add dialog mapping
      treeObject.getFieldMapping().put("MDGRP", Arrays.asList("MDAGRP", "MDTSTG"));
      treeObject.getFieldMapping().put("MDUSER", Arrays.asList("MDAUSER", "MDTSTU"));
      treeObject.getContentAssistConnection().add("MDAGRP;MDAUSR");
      treeObject.getContentAssistConnection().add("MDTSTG;MDTSTU");
      if (treeObject.isOk()) {
        AddProjTaskSubtaskDialog amd = new AddProjTaskSubtaskDialog(g_parent.getShell(), treeObject, "Add");
        if (amd.open() == Window.OK) {
          treeObject = (ITreeObject) amd.getModel();
          returnValue = treeObject.getFieldValue("MDSTSK");
        }
      }
    } catch (Exception e) {
      MdLog.logError("Error: actionAdd", e);
      new MdMessage(g_sessionId, 30, "Problem adding subtask", e, true);
    }
    return returnValue;
  }

  /**
   * Uses the session repository's AS400 connection to open the IBM Toolbox CommandPrompter on the
   * first field of MdStore.commandPrompterFields that has a widget. The widget must be a Text.
   * When showDialog returns 0, the prompted command replaces that field's text. If no listed field
   * has a widget, nothing opens.
   */
  protected void showCommandPrompter() {
    // The Swing prompter needs an AWT frame as its owner, separate from the SWT shell.
    JFrame frame = new JFrame();
    frame.getContentPane().setLayout(new FlowLayout());
    Repository repository = (Repository) ConnectionController.getRepositoriesWithSession()
        .get(g_viewObject.getSessionId());
    AS400 system = repository.getiSeriesSession().getAs400();
    String cmdInString = null;
    Object textObject = null;
    String commandPrompterName = null;
    for (String commandPromptFieldName : MdStore.commandPrompterFields) {
      textObject = g_UiObjects.get(commandPromptFieldName);
      if (textObject != null) {
        commandPrompterName = commandPromptFieldName;
        break;
      }
    }
    if (textObject != null) {
      cmdInString = ((Text) textObject).getText();
      MdLog.logInfo("commandInput: " + cmdInString);
      CommandPrompter cp = new CommandPrompter(frame, system, cmdInString);
      if (cp.showDialog() == 0) {
        String cmdOutString = cp.getCommandString();
        MdLog.logInfo("Command string: " + cmdOutString);
        ((Text) g_UiObjects.get(commandPrompterName)).setText(cmdOutString);
      }
    }
  }

  @Override
  public IModel getViewObject() {
    return g_viewObject;
  }

  /**
   * Retrieves the shell of the view.
   */
  public Shell getShell() {
    return g_parent.getShell();
  }


  public void checkIfDirty() {
    // Compares the recorded original values with the model's fields. When nothing differs, the
    // error text is also cleared and hidden, so undoing all edits removes a stale error message.
    if (MdUtil.valuesChanged(g_originialValues, g_viewObject.getFields())) {
      setDirty(true);
    } else {
      g_errorText.setText("");
      g_errorText.setVisible(false);
      setDirty(false);
      g_errorText.pack();
    }
  }

  protected String getTableLabel(String addition, boolean more, boolean detail, boolean stringFromParent) {
    return getTableLabel("", false, true, false, false);
  }

  /**
   * Builds "nickname - addition". The nickname is taken from the model itself for a repository,
   * otherwise from the session's repository, and a null addition is replaced by the model's simple
   * class name. With detail, it appends " Detail for name: " and a description. With more,
   * non-repository models also get " for name: " and the same description. The description comes
   * from the parent, from toSpecialString, or from toString.
   */
  protected String getTableLabel(String addition, boolean more, boolean detail, boolean stringFromParent,
      boolean specialEditorLabel) {
    StringBuffer sb = new StringBuffer();
    if (g_viewObject instanceof Repository) {
      sb.append(((Repository) g_viewObject).getNickname());
    } else {
      Repository repository = (Repository) ConnectionController.getRepositoriesWithSession().get(g_sessionId);
      sb.append(repository.getNickname());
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
    g_dirty = dirty;
    // Firing PROP_DIRTY makes the workbench update the dirty marker and the save actions for this
    // part.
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
    // Activating the part in its page makes the workbench route focus and actions to this editor.
    getSite().getPage().activate(this);
  }

  /**
   * Called by the workbench as ISaveablePart2 in place of its standard save prompt. Every path
   * that lets closing continue returns NO, including after a successful save, so the workbench
   * does not save a second time.
   */
  public int promptToSaveOnClose() {
    if (isDirty()) {
      MessageDialog messageDialog = new MessageDialog(getShell(), "Save Resource", null,
          "'" + g_viewObject.getClass().getSimpleName() + "'" + " has been modified. Save changes?",
          MessageDialog.QUESTION_WITH_CANCEL, new String[] {"Yes", "No", "Cancel"}, 2);
      int dialogReturnCode = messageDialog.open();

      // Index 0 is "Yes" and 2 is "Cancel", matching the button array; Escape and the close
      // button give -1 and cancel too. A failed save cancels closing so the user's edits are not
      // lost.
      if (dialogReturnCode == 0) {
        doSave(new NullProgressMonitor());
        if (!isSaveOk()) {
          return ISaveablePart2.CANCEL;
        }
      } else if (dialogReturnCode != 1) {
        return ISaveablePart2.CANCEL;
      }
    } else {
      return ISaveablePart2.NO;
    }
    return ISaveablePart2.NO;
  }

  /**
   * If an MDIMPL drop-down exists, only it gets a change listener. Otherwise the REQOBJ and REQSRC
   * checkboxes are made exclusive at start, with REQSRC preferred when both are checked, and each
   * gets a mouse listener. Any exception is logged, so the editor still opens.
   */
  private void attachHandlers() {
    try {
      Object widgetObject = null;
      widgetObject = null;
      if (widgetObject != null) {
        Combo mdimplCombo = (Combo) widgetObject;
        mdimplCombo.addModifyListener(new MdEditor3Closure6(this));
      } else if (g_changeCombo != null) {
        g_changeCombo.addModifyListener(new MdEditor3Closure7(this));
      } else {
        Object widgetReqobj = g_UiObjects.get("REQOBJ");
        Object widgetReqsrc = g_UiObjects.get("REQSRC");
        if (widgetReqobj != null) {
          Button reqobjButton = ((Button) widgetReqobj);
          Button reqsrcButton = ((Button) widgetReqsrc);
          if (reqobjButton != null) {
            if (reqsrcButton.getSelection()) {
              setRequestButtonsSelectionEditable("REQSRC");
            } else if (reqobjButton.getSelection()) {
              setRequestButtonsSelectionEditable("REQOBJ");
            }
            reqobjButton.addMouseListener(new MdEditor3Closure8(this, reqobjButton));
          }
          if (reqsrcButton != null) {
            reqsrcButton.addMouseListener(new MdEditor3Closure9(this, reqsrcButton));
          }
        }
      }
    } catch (Exception e) {
      MdLog.logError("attachHandlers", e);
    }
  }

  /**
   * Both names must map to Buttons in g_UiObjects. For example, "REQSRC" leaves REQOBJ unchecked,
   * enabled and "false" in the model, and REQSRC checked, disabled and "true". A name in neither
   * list clears and enables both.
   */
  protected void setRequestButtonsSelectionEditable(String selectedButtonName) {
    Button button = null;
    boolean selected = false;
    for (String buttonName : buttonNamesForVisiblityAndEditibility) {
      selected = buttonName.equals(selectedButtonName) ? true : false;
      button = ((Button) g_UiObjects.get(buttonName));
      button.setSelection(selected);
      button.setEnabled(selected ? false : true);
      g_viewObject.setFieldValue(buttonName, selected ? "true" : "false");
    }
  }

  public Integer getSessionId() {
    return g_sessionId;
  }

  public void setSessionId(Integer sessionId) {
    this.g_sessionId = sessionId;
  }

  public boolean isSaveOk() {
    return g_saveOk;
  }

  public void setSaveOk(boolean saveOk) {
    this.g_saveOk = saveOk;
  }

  /**
   * Package-visible accessor for the private static logger.
   */
  static Logger access$0() {
    return LOG;
  }
}
