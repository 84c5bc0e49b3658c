/*
 * Abstract SWT/JFace dialog that edits one model object. It builds a grid with one row per visible
 * field: a label, an input widget chosen by field type and, in the classic layout, optional helper
 * columns. Each widget is stored in g_uiObjects under its field id. fillModelFields copies widget
 * values into the model, cmdSpecial sends the model to the middleware, and fillDialogFields writes
 * values, error text and field decorations back. The code reads g_parent, g_requestCode and
 * g_uiObjects without assigning them, so they must be set before initDialogFields1 runs. The
 * dialog position is shared with other dialogs through MdStore under the key "BASIC". Helper
 * actions open nested add dialogs for a project, RFP, task or subtask and copy the new key into
 * the matching field.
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
import com.md.mdcms.dialogs.listener.ButtonMouseListener;
import com.md.mdcms.dialogs.listener.TextModifyAdapterDialog;
import com.md.mdcms.dialogs.provider.TextMenuHandler;
import com.md.mdcms.model.Container;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.ITreeObject;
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
import com.md.mdcms.views.factory.WidgetFactory;
import com.md.mdcms.views.model.SelectItemData;
import com.md.mdcms.views.model.StaticSelectItem;

import java.awt.FlowLayout;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JFrame;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.internal.texteditor.SWTUtil;

/**
 * Base dialog for adding and editing MDCMS model objects.
 */
public abstract class MdDialogNew2 extends Dialog implements IDialog, MdConstants {
  public static Logger LOG = LogManager.getLogger(MdDialogNew2.class);

  /**
   * Returned by getTableViewer; this class never assigns it, so it stays null unless a subclass
   * sets it.
   */
  protected TableViewer g_tableViewer;

  /** The request code shown in the dialog title. */
  protected String g_requestCode;

  /** The error text shows all errors of the current model. */
  protected Text g_errorText;

  /** The session id of the MDCMS environment. */
  protected Integer g_sessionId;

  /** The model object which is edited. */
  protected IModel g_viewObject = null;

  protected List<IModel> g_selectedObjects;

  /**
   * Maps a field id to its widget (Text, Combo, Button or another Control). It is filled while
   * fields are built and read by the fill methods, the error-field focus jump, the creation
   * helpers and the command prompter. This class never creates the map, so it must exist before
   * the fields are built.
   */
  protected HashMap<String, Object> g_uiObjects;

  /** The g_text modify adapter manages the logical process of text field changes. */
  protected TextModifyAdapterDialog g_textModifyAdapter;

  /** Listener on the object type drop down which fills the command for command types. */
  protected ModifyListener g_objectCommandTextAdapter;

  /**
   * Created with the field widgets and handed to TextFactory.createDialogText in the compact
   * layout.
   */
  protected ButtonMouseListener g_buttonMouseListener;

  /** The date format produced dynamically from the users setting. */
  protected String g_dateFormat;

  /**
   * Composite the dialog area is built in; its shell gets the title and is the parent of the
   * nested RFP, task and subtask dialogs.
   */
  protected Composite g_parent;

  protected Shell g_parentShell;
  /**
   * Last known shell position. It is loaded from the shared "BASIC" entry when bounds are set up,
   * updated on every move and written back when the shell closes.
   */
  protected Point g_dialogLocation = null;

  /**
   * Instantiates a new add / edit dialog using this constructor.
   *
   * @param parentShell
   *          the parent shell where the dialog is running on
   * @param selectedObject
   *          the model object shown in the dialog
   * @param modal
   *          whether the dialog blocks its parent
   */
  protected MdDialogNew2(final Shell parentShell, final IModel selectedObject, boolean modal) {
    // The modal flag decides the style: modal dialogs block the parent shell and can maximize;
    // non-modal ones have no modality and no maximize button.
    super(parentShell);
    this.g_parentShell = parentShell;
    if (modal)
      setShellStyle(SWT.PRIMARY_MODAL | SWT.TITLE | SWT.MIN | SWT.MAX | SWT.RESIZE);
    else
      setShellStyle(SWT.TITLE | SWT.MIN | SWT.RESIZE);
    g_viewObject = selectedObject;
    // selectedObject is dereferenced here, so it must not be null. Its session also selects the
    // per-session date format used by the date pickers.
    g_sessionId = selectedObject.getSessionId();
    g_dateFormat = MdStore.getDateFormat(g_sessionId);
  }

  protected MdDialogNew2(final Shell parentShell, final IModel selectedObject) {
    super(parentShell);
    this.g_parentShell = parentShell;
    // This constructor is always primary-modal, adds a border and has no maximize button.
    setShellStyle(SWT.PRIMARY_MODAL | SWT.BORDER | SWT.TITLE | SWT.MIN | SWT.RESIZE);
    g_viewObject = selectedObject;
    g_sessionId = selectedObject.getSessionId();
    g_dateFormat = MdStore.getDateFormat(g_sessionId);
  }

  /**
   * JFace sizes and places the shell in super.initializeBounds; setting the location afterwards
   * lets the stored position replace the default placement.
   */
  @Override
  protected void initializeBounds() {
    super.initializeBounds();
    initDialogFeatures();
    if (g_dialogLocation != null) {
      Shell shell = getShell();
      shell.setLocation(g_dialogLocation);
    }
  }

  /**
   * Reads the shared "BASIC" position, so a new dialog opens where the last dialog of this
   * hierarchy was moved to, closed or saved.
   */
  protected void initDialogFeatures() {
    g_dialogLocation = MdStore.getDialogPositions().get("BASIC");
    attachMoveListener();
  }

  /**
   * Tracks the shell position in g_dialogLocation and stores it in MdStore on close. The stored
   * value is the one initDialogFeatures reads next time.
   */
  private void attachMoveListener() {
    getShell().addControlListener(new ControlAdapter() {
      @Override
      public void controlMoved(final ControlEvent event) {
        // Every move overwrites the remembered position, so closing stores the final one.
        g_dialogLocation = getShell().getLocation();
      }
    });
    getShell().addShellListener(new ShellAdapter() {
      @Override
      public void shellClosed(final ShellEvent event) {
        if (g_dialogLocation != null) {
          int positionX = g_dialogLocation.x;
          int positionY = g_dialogLocation.y;
        }
        // If the shell was never moved and no position was stored before, null is put under
        // "BASIC", and initializeBounds then skips setLocation.
        MdStore.getDialogPositions().put("BASIC", g_dialogLocation);
      }
    });
  }

  /**
   * Stores the current position at once, without waiting for the close event.
   */
  protected void setDialogLocation() {
    Point point = getShell().getLocation();
    MdStore.getDialogPositions().put("BASIC", point);
    MdLog.logDebug(LOG, new StringBuilder("Dialog position set to location: ").append(point.x).append(" / ").append(point.y).toString());
  }

  /**
   * Setup dialog fields.
   *
   * @param numColumns
   *          the number of grid columns
   * @return the composite
   */
  protected Composite initDialogFields1(int numColumns) {
    // The title is the request code, " MDCMS " and the model class name; for example, request code
    // "Add" with a Task model gives "Add MDCMS Task". A null request code shows as "null" because
    // of String.valueOf.
    String modelName = g_viewObject.getClass().getSimpleName();
    g_parent.getShell().setText(new StringBuilder(String.valueOf(g_requestCode)).append(" MDCMS ").append(modelName).toString());
    // The plugin flag picks the layout. The compact variant always uses three columns and ignores
    // numColumns.
    if (MdPlugin.USE_CA_3DOT_ICON_DIALOG_1) {
      return initDialogFieldsNew2(3);
    } else {
      return initDialogFields2(numColumns);
    }
  }

  /**
   * Classic layout. Each visible field gets a label and a widget, plus a helper cell when
   * numColumns > 2 and a sample-format cell when numColumns > 3. numColumns must match the cells
   * added per row or rows shift; with 4 a row is label, widget, helper (date picker, button or
   * blank) and format label.
   */
  protected Composite initDialogFields2(int numColumns) {
    Composite container = (Composite) super.createDialogArea(g_parent);
    GridLayout layout = new GridLayout(numColumns, false);
    layout.marginRight = 5;
    layout.marginLeft = 20;
    container.setLayout(layout);
    GridData gd = new GridData(GridData.FILL, GridData.FILL, true, true);
    container.setLayoutData(gd);

    Text text = null;
    boolean focusIsSet = false;
    // The error text spans all columns and is filled by fillErrorField and fillDialogFields.
    g_errorText = TextFactory.createErrorText(container, numColumns);
    // Focusing the error text moves focus to the widget of the first error field named in the
    // model's response operation, so that field must be registered in g_uiObjects.
    g_errorText.addFocusListener(new FocusAdapter() {
      public void focusGained(FocusEvent event) {
        String errorFieldId = g_viewObject.getResponseOperation().getErrorFieldIdFirst();
        if (errorFieldId != null) {
          Control control = (Control) g_uiObjects.get(errorFieldId);
          control.setFocus();
        }
      }
    });
    // New adapter and listener instances are made on every build. The adapter gets the error text
    // so it can report messages while typing.
    g_textModifyAdapter = new TextModifyAdapterDialog(this);
    g_textModifyAdapter.setErrorText(g_errorText);
    g_buttonMouseListener = new ButtonMouseListener(this);

    Collection<Field> fields = g_viewObject.getFieldCollection();
    // Each field is built inside its own try block, so an exception only stops that field's row
    // and later fields are still built. It is logged only when MdPlugin.TEST is set.
    for (Field field : fields) {
      try {
        // Widget that receives type metadata, a default value and the text menu below; it stays
        // null for branches that do not set it.
        Control uiObjectForDefaultValue = null;
        if (field.canVisible()) {
          String fieldName = field.getId();
          String fieldType = field.getType();
          boolean editable = field.canEdit();
          LabelFactory.createLabel(container, field);

          // Field type codes: "B" checkbox, "D" date, "T" time, "L" drop-down, anything else a
          // text field. focusIsSet gives initial focus to the first widget that qualifies, so
          // later fields never take it.
          if ("B".equals(fieldType)) {
            Button button = ButtonFactory.createCheckbox(container, field);
            if ((focusIsSet == false) && (editable)) {
              button.setFocus();
              focusIsSet = true;
            }
            uiObjectForDefaultValue = button;
            g_uiObjects.put(fieldName, button);
          } else if ("D".equals(fieldType)) {
            text = TextFactory.createDateText(container, field, g_sessionId, 1);
            if (editable) {
              text.addModifyListener(g_textModifyAdapter);
              if (!focusIsSet) {
                text.setFocus();
                focusIsSet = true;
              }
            }
            uiObjectForDefaultValue = text;
            g_uiObjects.put(fieldName, text);
          } else if ("T".equals(fieldType)) {
            // Unlike the date branch, the session id is read from the model rather than
            // g_sessionId; both come from the same model at construction.
            text = TextFactory.createTimeText(container, field, g_viewObject.getSessionId(), 1);
            if (editable) {
              text.addModifyListener(g_textModifyAdapter);
              if (!focusIsSet) {
                text.setFocus();
                focusIsSet = true;
              }
            }
            uiObjectForDefaultValue = text;
            g_uiObjects.put(fieldName, text);
          } else if ("L".equals(fieldType)) {
            Control control = ControlFactory.createDialogDropDown(container, field, g_sessionId, null, 1);
            if (control instanceof Combo) {
              Combo combo = (Combo) control;
              // For field "MOTPCD", choosing a value that starts with "C" or "D" while the command
              // text is empty copies the widgets into the model, sends the "ATTRCMD" special
              // request and writes the response back. The model is filled first so the request
              // carries the current entries.
              if (fieldName.equals("MOTPCD")) {
                g_objectCommandTextAdapter = new ModifyListener() {
                  @Override
                  public void modifyText(ModifyEvent event) {
                    Combo combo = (Combo) event.getSource();
                    int index = combo.getSelectionIndex();
                    String value = combo.getItem(index);
                    if (value.startsWith("C") || value.startsWith("D")) {
                      String text = MdUtil.getCommandPrompterText(g_uiObjects);
                      if (text.equals("")) {
                        fillModelFields(g_viewObject, g_uiObjects);
                        MdDialogNew2.cmdSpecial(g_viewObject, "ATTRCMD");
                        fillDialogFields(g_viewObject, g_uiObjects);
                      }
                    }
                  }
                };
                combo.addModifyListener(g_objectCommandTextAdapter);
              }
              // In this layout the combo can take initial focus even when the field is not
              // editable.
              if (!focusIsSet) {
                combo.setFocus();
                focusIsSet = true;
              }
              uiObjectForDefaultValue = control;
              // Only a Combo is registered; any other control from the factory is left out of
              // g_uiObjects.
              g_uiObjects.put(fieldName, control);
            }
          } else {
            // TextFactory decides from the model and field id whether the field is a multi-line
            // area or a single-line text.
            if (TextFactory.isTextArea(g_viewObject, fieldName)) {
              text = TextFactory.createTextArea(container, field, g_viewObject, 1);
            } else {
              text = (Text) TextFactory.createText(container, this.getClass().getSimpleName(), field, null, g_viewObject);
            }
            if ((!focusIsSet) && (editable)) {
              text.setFocus();
              focusIsSet = true;
            }
            // Non-editable text fields are not registered, so both fill methods skip them and the
            // model keeps their values.
            if (editable) {
              if (fieldName.equals("MDRFP")) {
                // The listener checks keyCode 110 ('n'), and stateMask must equal SWT.CTRL
                // exactly, so Ctrl+Shift+N does nothing. It opens the RFP add dialog.
                text.addKeyListener(new KeyListener() {

                  @Override
                  public void keyReleased(KeyEvent e) {
                  }

                  @Override
                  public void keyPressed(KeyEvent e) {
                    // Ctrl+N
                    if ((e.keyCode == 110) && (e.stateMask == SWT.CTRL)) {
                      createRFP();
                    }
                  }
                });
              } else if (fieldName.equals("MDNTASK")) {
                // Ctrl+N in the task field creates a task for the project entered in "MDNPROJ".
                text.addKeyListener(new KeyListener() {

                  @Override
                  public void keyReleased(KeyEvent e) {
                  }

                  @Override
                  public void keyPressed(KeyEvent e) {
                    // Ctrl+N
                    if ((e.keyCode == 110) && (e.stateMask == SWT.CTRL)) {
                      doCreateTask("MDNPROJ", "MDNTASK");
                    }
                  }
                });

              } else if (fieldName.equals("MDNSTSK")) {
                // Ctrl+N in the subtask field creates a subtask for the entered project and task.
                text.addKeyListener(new KeyListener() {

                  @Override
                  public void keyReleased(KeyEvent e) {
                  }

                  @Override
                  public void keyPressed(KeyEvent e) {
                    // Ctrl+N
                    if ((e.keyCode == 110) && (e.stateMask == SWT.CTRL)) {
                      doCreateSubtask("MDNPROJ", "MDNTASK", "MDNSTSK");
                    }
                  }
                });
              }
              // Project, task and subtask fields are registered with the adapter before it is
              // attached as modify listener.
              addToTextModifyAdapter(fieldName, text);
              text.addModifyListener(g_textModifyAdapter);
              uiObjectForDefaultValue = text;
              g_uiObjects.put(fieldName, text);
            }
          }
          // Editable widgets are tagged with type, label and model class name, then get their
          // default value and a context menu handler.
          if (editable) {
            uiObjectForDefaultValue.setData("fieldType", fieldType);
            uiObjectForDefaultValue.setData("fieldLabel", field.getLabel());
            uiObjectForDefaultValue.setData("ObjectName", g_viewObject.getClass().getSimpleName());
            DefaultValueHandler.loadDefaultValue(uiObjectForDefaultValue);
            new TextMenuHandler(uiObjectForDefaultValue);
          }

          // The third column holds a date picker for editable date fields, a creation button for
          // the project, RFP, task and subtask fields, or a command prompter button for "MTCCMD".
          // Every other field gets a blank label, so each row has the same number of cells and the
          // grid stays aligned.
          if (numColumns > 2) {
            if (("D".equals(fieldType)) && (editable)) {
              LabelFactory.createDatePicker(container, field, text, g_dateFormat);
            } else if ("MDNPROJ".equals(fieldName)) {
              Button button = new Button(container, SWT.NO_FOCUS);
              button.setText("New Project");
              gd = new GridData(100, 20);
              button.setLayoutData(gd);
              button.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseDown(MouseEvent e) {
                  doCreateProject(fieldName);
                }
              });
            } else if ("MDRFP".equals(fieldName)) {
              if (field.canEdit()) {
                Button buttonRfp = new Button(container, SWT.NO_FOCUS);
                buttonRfp.setText("New RFP");
                gd = new GridData(100, 20);
                buttonRfp.setLayoutData(gd);
                buttonRfp.addMouseListener(new MouseAdapter() {
                  @Override
                  public void mouseDown(MouseEvent e) {
                    createRFP();
                  }
                });
              } else {
                // A read-only RFP field still needs a filler cell in this column.
                Label label = new Label(container, SWT.RIGHT);
                label.setText(" ");
              }
            } else if ("MDNTASK".equals(fieldName)) {
              Button buttonTask = new Button(container, SWT.NO_FOCUS);
              buttonTask.setText("New Task");
              gd = new GridData(100, 20);
              buttonTask.setLayoutData(gd);
              // The task button is handed to the adapter as well as being created here.
              g_textModifyAdapter.setBtnTask(buttonTask);
              buttonTask.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseDown(MouseEvent e) {
                  doCreateTask("MDNPROJ", "MDNTASK");
                }
              });
              // The task button starts hidden while the model's "MDNPROJ" value is empty. A hidden
              // button keeps its grid cell, so the row stays aligned.
              if ("".equals(g_viewObject.getFieldValue("MDNPROJ"))) {
                buttonTask.setVisible(false);
              }
            } else if ("MDNSTSK".equals(fieldName)) {
              Button buttonSubtask = new Button(container, SWT.NO_FOCUS);
              buttonSubtask.setText("New Subtask");
              gd = new GridData(100, 20);
              buttonSubtask.setLayoutData(gd);
              g_textModifyAdapter.setBtnSubtask(buttonSubtask);
              buttonSubtask.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseDown(MouseEvent e) {
                  doCreateSubtask("MDNPROJ", "MDNTASK", "MDNSTSK");
                }
              });
              // The subtask button starts hidden if either the project is empty or
              // MdUtil.isEmptyNumberField reports the task value as empty.
              if (("".equals(g_viewObject.getFieldValue("MDNPROJ"))) || (MdUtil.isEmptyNumberField(g_viewObject.getFieldValue("MDNTASK")))) {
                buttonSubtask.setVisible(false);
              }
            } else if ("MTCCMD".equals(fieldName)) {
              Button buttonCommand = new Button(container, SWT.NO_FOCUS);
              buttonCommand.setText("Command Prompter");
              buttonCommand.setImage(MdPlugin.getImageDescriptor("icons/cmd_prompt.gif").createImage());
              gd = new GridData(100, 20);
              buttonCommand.setLayoutData(gd);
              buttonCommand.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseDown(MouseEvent e) {
                  MdUtil.doCommandPrompterRoutine(g_viewObject, g_uiObjects, null);
                }
              });
            } else {
              Label label = new Label(container, SWT.RIGHT);
              label.setText(" ");
            }
          }
          // The fourth column shows the sample format for custom fields and a blank label for the
          // others.
          if (numColumns > 3) {
            if (field.isCustom()) {
              Label label = new Label(container, SWT.CENTER);
              label.setText(field.getSampleFormat(g_sessionId));
            } else {
              Label label = new Label(container, SWT.RIGHT);
              label.setText(" ");
            }
          }
        }
      } catch (Exception e) {
        if (MdPlugin.TEST)
          MdLog.logError(e);
      }
    }
    // Shows any error the model already carries when the dialog opens.
    fillErrorField();
    return container;
  }

  /**
   * Compact layout. The factories build the dialog label, and the date text comes with its date
   * picker, so no helper or format columns are added here. Text fields receive the modify adapter
   * and mouse listener through the factory. The left margin is 10 instead of 20.
   */
  protected Composite initDialogFieldsNew2(int numColumns) {
    Composite container = (Composite) super.createDialogArea(g_parent);
    GridLayout layout = new GridLayout(numColumns, false);
    layout.marginRight = 5;
    layout.marginLeft = 10;
    container.setLayout(layout);
    GridData gd = new GridData(GridData.FILL, GridData.FILL, true, true);
    container.setLayoutData(gd);
    Text text = null;
    boolean focusIsSet = false;
    g_errorText = TextFactory.createErrorText(container, numColumns);
    g_errorText.addFocusListener(new FocusAdapter() {
      public void focusGained(FocusEvent event) {
        String errorFieldId = g_viewObject.getResponseOperation().getErrorFieldIdFirst();
        if (errorFieldId != null) {
          Control control = (Control) g_uiObjects.get(errorFieldId);
          control.setFocus();
        }
      }
    });
    g_textModifyAdapter = new TextModifyAdapterDialog(this);
    g_textModifyAdapter.setErrorText(g_errorText);
    g_buttonMouseListener = new ButtonMouseListener(this);

    Collection<Field> fields = g_viewObject.getFieldCollection();
    for (Field field : fields) {
      try {
        Control uiObjectForDefaultValue = null;
        if (field.canVisible()) {
          String fieldName = field.getId();
          String fieldType = field.getType();
          boolean editable = field.canEdit();
          LabelFactory.createDialogLabel(container, field);

          if ("B".equals(fieldType)) {
            // The checkbox factory is told whether this checkbox is the first editable widget, the
            // same condition used for focus.
            Button button = ButtonFactory.createDialogCheckbox(container, field, (focusIsSet == false) && (editable), -1);
            if ((focusIsSet == false) && (editable)) {
              button.setFocus();
              focusIsSet = true;
            }
            uiObjectForDefaultValue = button;
            g_uiObjects.put(fieldName, button);
          } else if ("D".equals(fieldType)) {
            text = (Text) TextFactory.createDialogDateTextAndDatePicker(container, field, g_sessionId, 1);
            if (editable) {
              text.addModifyListener(g_textModifyAdapter);
              if (!focusIsSet) {
                text.setFocus();
                focusIsSet = true;
              }
            }
            uiObjectForDefaultValue = text;
            g_uiObjects.put(fieldName, text);
          } else if ("T".equals(fieldType)) {
            text = TextFactory.createDialogTimeText(container, field, g_sessionId, 1);
            if (editable) {
              text.addModifyListener(g_textModifyAdapter);
              if (!focusIsSet) {
                text.setFocus();
                focusIsSet = true;
              }
            }
            uiObjectForDefaultValue = text;
            g_uiObjects.put(fieldName, text);
          } else if ("L".equals(fieldType)) {
            // Unlike the classic layout, here the control is registered even when it is not a
            // Combo. The "MOTPCD" listener and initial focus are added only when the field is
            // editable.
            Control control = ControlFactory.createDialogDropDown(container, field, g_sessionId, null, 2);
            if (control instanceof Combo) {
              Combo combo = (Combo) control;
              if (editable) {
                if (fieldName.equals("MOTPCD")) {
                  // Same "ATTRCMD" refresh as in the classic layout: sync the model, send the
                  // special request, redisplay the result.
                  g_objectCommandTextAdapter = new ModifyListener() {
                    @Override
                    public void modifyText(ModifyEvent event) {
                      Combo combo = (Combo) event.getSource();
                      int index = combo.getSelectionIndex();
                      String value = combo.getItem(index);
                      if (value.startsWith("C") || value.startsWith("D")) {
                        String text = MdUtil.getCommandPrompterText(g_uiObjects);
                        if (text.equals("")) {
                          fillModelFields(g_viewObject, g_uiObjects);
                          MdDialogNew2.cmdSpecial(g_viewObject, "ATTRCMD");
                          fillDialogFields(g_viewObject, g_uiObjects);
                        }
                      }
                    }
                  };
                  combo.addModifyListener(g_objectCommandTextAdapter);
                }
                if ((!focusIsSet) && (editable)) {
                  combo.setFocus();
                  focusIsSet = true;
                }
              }
            }
            uiObjectForDefaultValue = control;
            g_uiObjects.put(fieldName, control);
          } else {
            if (TextFactory.isTextArea(g_viewObject, fieldName)) {
              text = TextFactory.createTextArea(container, field, g_viewObject, 1);
            } else {
              // The dialog text factory receives the adapter and the button listener, besides the
              // modify listener added below.
              text = (Text) TextFactory.createDialogText(container, this.getClass().getSimpleName(), field, null, g_viewObject, 2, g_textModifyAdapter, g_buttonMouseListener);
            }
            if ((!focusIsSet) && (editable)) {
              text.setFocus();
              focusIsSet = true;
            }
            if (editable) {
              if (fieldName.equals("MDRFP")) {
                text.addKeyListener(new KeyListener() {

                  @Override
                  public void keyReleased(KeyEvent e) {
                  }

                  @Override
                  public void keyPressed(KeyEvent e) {
                    // Ctrl+N
                    if ((e.keyCode == 110) && (e.stateMask == SWT.CTRL)) {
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
                    // Ctrl+N
                    if ((e.keyCode == 110) && (e.stateMask == SWT.CTRL)) {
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
                    // Ctrl+N
                    if ((e.keyCode == 110) && (e.stateMask == SWT.CTRL)) {
                      doCreateSubtask("MDNPROJ", "MDNTASK", "MDNSTSK");
                    }
                  }
                });
              }
              // Project, task and subtask fields are registered with the adapter; the other
              // editable texts only get the modify listener.
              addToTextModifyAdapter(fieldName, text);
              text.addModifyListener(g_textModifyAdapter);
              uiObjectForDefaultValue = text;
              g_uiObjects.put(fieldName, text);
            }
          }
          // Same metadata, default value and menu setup as in the classic layout.
          if (editable) {
            uiObjectForDefaultValue.setData("fieldType", fieldType);
            uiObjectForDefaultValue.setData("fieldLabel", field.getLabel());
            uiObjectForDefaultValue.setData("ObjectName", g_viewObject.getClass().getSimpleName());
            DefaultValueHandler.loadDefaultValue(uiObjectForDefaultValue);
            new TextMenuHandler(uiObjectForDefaultValue);
          }
        }
      } catch (Exception e) {
        if (MdPlugin.TEST)
          MdLog.logError(e);
      }
    }
    fillErrorField();
    return container;
  }

  /**
   * A null or empty message leaves the error text as created. Otherwise it is shown with the
   * model's error color.
   */
  protected void fillErrorField() {
    String errorMessage = g_viewObject.getErrorMessage();
    if ((errorMessage != null) && (!"".equals(errorMessage))) {
      g_errorText.setText(errorMessage);
      g_errorText.setVisible(true);
      g_errorText.setBackground(g_viewObject.getErrorColor());
    }
  }

  /**
   * JFace creates the button bar after the dialog area, so the adapter exists if the fields were
   * built. The null check covers subclasses that do not build them; OK is the default button.
   */
  @Override
  protected void createButtonsForButtonBar(Composite parent) {
    createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
    createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
    if (g_textModifyAdapter != null) {
      g_textModifyAdapter.setBtnOk(this.getButton(IDialogConstants.OK_ID));
    }
  }

  /**
   * Shows the IBM command prompter dialog.
   */
  protected void showCommandPrompter() {
    // The Toolbox CommandPrompter is a Swing dialog, so it gets a JFrame owner instead of the SWT
    // shell.
    JFrame frame = new JFrame();
    frame.getContentPane().setLayout(new FlowLayout());
    // The AS400 connection is taken from the repository registered for the model's session.
    AS400 system = (ConnectionController.getRepositoriesWithSession()).get(g_viewObject.getSessionId()).getiSeriesSession().getAs400();
    // The command currently entered in the dialog is the starting text of the prompter.
    String cmdInString = MdUtil.getCommandPrompterText(g_uiObjects);
    MdLog.logInfo(new StringBuilder("commandInput: ").append(cmdInString).toString());
    final CommandPrompter cp = new CommandPrompter(frame, system, cmdInString);

    // Show the command prompter dialog; 0 means it was confirmed.
    if (cp.showDialog() == 0) {
      String cmdOutString = cp.getCommandString();
      MdLog.logInfo(new StringBuilder("Command string: ").append(cmdOutString).toString());
      // Only a confirmed prompt replaces the command text; a cancelled one leaves it unchanged.
      MdUtil.setCommandPrompterText(g_uiObjects, cmdOutString);
    }
  }

  /**
   * Run create to immediately create a new project, RFP, task or subtask, or to prompt a command.
   *
   * @param fieldName
   *          the field the creation is requested for
   */
  @Override
  public void runCreate(String fieldName) {
    // Dispatches on field id. Ids other than the five listed are ignored.
    if (fieldName.equals("MDNPROJ")) {
      doCreateProject(fieldName);
    } else if (fieldName.equals("MDRFP")) {
      doCreateRFP();
    } else if (fieldName.equals("MDNTASK")) {
      doCreateTask("MDNPROJ", "MDNTASK");
    } else if (fieldName.equals("MDNSTSK")) {
      doCreateSubtask("MDNPROJ", "MDNTASK", "MDNSTSK");
    } else if (fieldName.equals("MTCCMD")) {
      MdUtil.doCommandPrompterRoutine(g_viewObject, g_uiObjects, null);
    }
  }

  /**
   * Opens a dialog to create a new project and puts its key into the given field.
   */
  protected void doCreateProject(String dialogProjectFieldName) {
    try {
      // AddController.preAdd prepares a new Project from the current model. If isOk is false,
      // nothing further happens.
      IModel newObject = AddController.preAdd(g_viewObject, Project.class);
      if (newObject.isOk()) {
        // Maps the field mapping keys "MDGRP" and "MDUSER" to the lists "MMAGRP" and "MMASSN"
        // before the add dialog opens.
        newObject.getFieldMapping().put("MDGRP", Arrays.asList(new String[] { "MMAGRP" }));
        newObject.getFieldMapping().put("MDUSER", Arrays.asList(new String[] { "MMASSN" }));
        // The parent is the display's active shell rather than g_parent's shell.
        AddProjTaskSubtaskDialog amd = new AddProjTaskSubtaskDialog(Display.getDefault().getActiveShell(), newObject, "Add");
        if (amd.open() == Dialog.OK) {
          newObject = (ITreeObject) amd.getModel();
          // On OK the new project's "MDPROJ" value goes into the requesting text field, and
          // "MMDSC" goes into the "MDPROJD" label if one is registered.
          Text text = (Text) g_uiObjects.get(dialogProjectFieldName);
          text.setText(newObject.getFieldValue("MDPROJ"));
          Label label = (Label) g_uiObjects.get("MDPROJD");
          if (label != null)
            label.setText(newObject.getFieldValue("MMDSC"));
        }
      }
    } catch (Exception e) {
      MdLog.logError("Error: actionAdd", e);
      // Any failure is logged and reported to the user through an MdMessage for this session.
      new MdMessage(g_sessionId, 30, "Problem adding project", e, true);
    }
  }

  /**
   * Opens a dialog to create a new RFP and puts its key into the RFP field.
   */
  protected void doCreateRFP() {
    try {
      // Same flow as createRFP, except that the key is read through
      // getFields().get("MDRFP").getValue().
      IModel treeObject = AddController.preAdd(g_viewObject, RFP.class);
      if (treeObject.isOk()) {
        AddModelDialog amd = new AddModelDialog(g_parent.getShell(), treeObject, "Add");
        if (amd.open() == Dialog.OK) {
          treeObject = (ITreeObject) amd.getModel();
          String rfp = treeObject.getFields().get("MDRFP").getValue();
          ((Text) g_uiObjects.get("MDRFP")).setText(rfp);
        }
      }
    } catch (Exception e) {
      MdLog.logError("Error: actionAdd", e);
      new MdMessage(g_sessionId, 30, "Problem adding RFP", e, true);
    }
  }

  /**
   * Creates a new task for the entered project and puts its number into the task field.
   */
  protected void doCreateTask(String projectFieldName, String taskFieldName) {
    // The project is read from the widget, and nothing happens when it is empty. createTask itself
    // reads the project from the model, not from this widget.
    String project = ((Text) g_uiObjects.get(projectFieldName)).getText();
    if ((project != null) && (!project.equals(""))) {
      // A cancelled or failed creation returns an empty string, which then clears the task field.
      String taskValue = createTask(projectFieldName);
      ((Text) g_uiObjects.get(taskFieldName)).setText(taskValue);
    }
  }

  /**
   * Creates a new subtask for the entered project and task and puts its number into the subtask field.
   */
  protected void doCreateSubtask(String projectFieldName, String taskFieldName, String subtaskFieldName) {
    // Requires a non-empty project and a task that is neither empty nor "0"; for example, project
    // "P1" with task "0" creates nothing.
    String project = ((Text) g_uiObjects.get(projectFieldName)).getText();
    String task = ((Text) g_uiObjects.get(taskFieldName)).getText();
    if ((project != null) && (task != null) && (!project.equals("")) && (!task.equals("")) && (!task.equals("0"))) {
      String subtaskValue = createSubtask(projectFieldName, taskFieldName);
      ((Text) g_uiObjects.get(subtaskFieldName)).setText(subtaskValue);
    }
  }

  /**
   * This and the following interface methods are no-ops in this class. fillDialogFields() always
   * returns false; the protected overloads that take a model and a widget map do the work.
   */
  @Override
  public void setSelectFieldsEditable(IModel modelObject, String operation) {
  }

  @Override
  public void reorderListAccordingToMinMaxDate() {
  }

  @Override
  public void fillModelFields() {
  }

  @Override
  public boolean fillDialogFields() {
    return false;
  }

  @Override
  public void setErrorText(String errorMessage) {
  }

  /**
   * Registers the text with the adapter as project, task or subtask and stores its field id under
   * "fieldName". The check is a substring test on the comma-joined list, so "MDTASK" matches the
   * task list, for example.
   */
  protected void addToTextModifyAdapter(String fieldName, Text text) {
    if (("MDNPROJ,MDPROJ").contains(fieldName)) {
      text.setData("fieldName", fieldName);
      g_textModifyAdapter.setProject(text);
    }
    if (("MDNTASK,MDTASK").contains(fieldName)) {
      text.setData("fieldName", fieldName);
      g_textModifyAdapter.setTask(text);
    }
    if (("MDNSTSK,MDSTSK").contains(fieldName)) {
      text.setData("fieldName", fieldName);
      g_textModifyAdapter.setSubtask(text);
    }
  }

  /**
   * Copies each editable field that has a widget back into the model. Text values are converted to
   * internal form for "D" and "T" fields. A Combo yields the boolean code at the selected index
   * for "B", or the SelectItemData code for "L" (empty string when nothing is selected). A Button
   * yields "true" or "false". Each copied field's error flag is cleared.
   */
  protected void fillModelFields(IModel selectedObject, HashMap<String, Object> objects) {
    Map<String, String> otherContentFieldValues = new HashMap<String, String>();
    Collection<Field> fields = selectedObject.getFieldCollection();
    for (Field field : fields) {
      if (field.canEdit()) {
        String fieldName = field.getId();
        int fieldLength = field.getLength();
        String fieldType = field.getType();
        String value = null;
        // Fields without a registered widget are skipped, so their stored value stays.
        Object object = objects.get(fieldName);
        if (object == null) {
          continue;
        }
        if (object instanceof Text) {
          Text text = (Text) object;
          // Extra content held by a text widget is collected and applied after the loop, so it
          // overwrites any value set from a widget with the same id.
          otherContentFieldValues.putAll(MdUtil.moveOtherContentToModel(text));
          value = text.getText();
          if ("D".equals(fieldType)) {
            value = DateTimeUtil.convertDateToIntern(value, selectedObject.getSessionId());
          } else if ("T".equals(fieldType)) {
            value = DateTimeUtil.convertTimeToIntern(value, fieldLength, selectedObject.getSessionId());
          }
        } else if (object instanceof Combo) {
          Combo combo = (Combo) object;
          SelectItemData sid = (SelectItemData) combo.getData("selectItemData");
          int index = combo.getSelectionIndex();
          if ("B".equals(fieldType)) {
            value = StaticSelectItem.getBooleanSelectItem().getDdlCodes().get(index);
          } else if ("L".equals(field.getType())) {
            if (index == -1) {
              value = "";
            } else {
              value = sid.getCodeForIndex(index);
            }
          }
        } else if (object instanceof Button) {
          Button button = (Button) object;
          boolean marked = button.getSelection();
          value = String.valueOf(marked);
        }
        field.setHasError(false);
        // For a Repository, a password field goes to setPassword instead of the field value.
        if (selectedObject instanceof Repository) {
          if (field.isPassword()) {
            ((Repository) selectedObject).setPassword(value);
          } else {
            field.setValue(value);
          }
        } else {
          field.setValue(value);
        }
      }
    }
    for (String fieldName : otherContentFieldValues.keySet())
      selectedObject.setFieldValue(fieldName, otherContentFieldValues.get(fieldName));
    // Runs after all values, including the extra content, are in place.
    selectedObject.fillSyncroFields();
  }

  /**
   * sets the values of all different UI objects. The UI objects contain the field values and get them from a ITreeObject.
   *
   * @param selectedObject
   *          the selected object who delivers the values
   * @param objects
   *          the ui object list
   * @return true if there is no error, false otherwise
   */
  protected boolean fillDialogFields(IModel selectedObject, HashMap<String, Object> objects) {
    // Shows or hides the error text from the model's message, writes editable Text values back in
    // external form and updates the decoration of every registered widget. Returns true only when
    // the message is null or empty.
    boolean hasNoError = true;
    String errorMessage = selectedObject.getErrorMessage();
    GridData gridData = null;
    // A null message counts as no error, like an empty string.
    if ((errorMessage != null) && (!"".equals(errorMessage))) {
      // The "ERROR" data tag is "ERROR" while a message is shown and "" otherwise.
      g_errorText.setData("ERROR", "ERROR");
      g_errorText.setText(errorMessage);
      if (gridData != null)
        gridData.exclude = false;
      g_errorText.setVisible(true);
      g_errorText.setBackground(g_viewObject.getErrorColor());
      hasNoError = false;
    } else {
      g_errorText.setData("ERROR", "");
      g_errorText.setText("");
      if (gridData != null)
        gridData.exclude = true;
      g_errorText.setVisible(false);
    }
    Collection<Field> fields = selectedObject.getFieldCollection();
    for (Field field : fields) {
      boolean editable = field.canEdit();
      Object object = objects.get(field.getId());
      if (object instanceof Text) {
        Text text = (Text) object;
        if (editable) {
          String type = (String) text.getData("fieldType");

          // A null or empty model value clears the text. Date and time values are converted to the
          // session's external format, with time conversion using the whole field.
          String value = field.getValue();
          String valueForField = "";
          if ((value != null) && (!value.equals(""))) {
            valueForField = value;
            if ("D".equals(type)) {
              valueForField = DateTimeUtil.convertDateToExtern(value, g_sessionId);
            } else if ("T".equals(type)) {
              valueForField = DateTimeUtil.convertTimeToExtern(field, g_sessionId);
            }
          }
          text.setText(valueForField);
        }
        // Each registered widget must carry a ControlDecoration under "decoration". A flagged
        // field shows the model's message and an icon for its highest severity, and takes focus,
        // so the last flagged field in iteration order ends up focused.
        ControlDecoration decoration = (ControlDecoration) text.getData("decoration");
        if (field.isHasError()) {
          decoration.setDescriptionText(errorMessage);
          decoration.setImage(WidgetFactory.getImage(g_viewObject.getHighestSeverity()));
          decoration.show();
          text.setFocus();
        } else {
          decoration.hide();
        }
        continue;
      } else if (object instanceof Combo) {
        Combo combo = (Combo) object;
        ControlDecoration decoration = (ControlDecoration) combo.getData("decoration");
        if (field.isHasError()) {
          decoration.setDescriptionText(errorMessage);
          decoration.setImage(WidgetFactory.getImage(g_viewObject.getHighestSeverity()));
          decoration.show();
          combo.setFocus();
        } else {
          decoration.hide();
        }
      } else if (object instanceof Button) {
        Button button = (Button) object;
        ControlDecoration decoration = (ControlDecoration) button.getData("decoration");
        if (field.isHasError()) {
          decoration.setDescriptionText(errorMessage);
          decoration.setImage(WidgetFactory.getImage(g_viewObject.getHighestSeverity()));
          decoration.show();
          button.setFocus();
        } else {
          decoration.hide();
        }
      }
    }
    return hasNoError;
  }

  @Override
  public void doComboChange(Combo combo, String fieldname) {
  }

  @Override
  public ModifyListener getTextModifyAdapter() {
    return g_textModifyAdapter;
  }

  @Override
  public void setFocus() {
    // Focuses the shell rather than a field widget.
    getShell().setFocus();
  }

  @Override
  public ColumnViewer getTableViewer() {
    return g_tableViewer;
  }

  @Override
  public IModel getModel() {
    return g_viewObject;
  }

  /**
   * Sets the model to be dynamically changed during editing It contains primarily the changed fileds.
   *
   * @param selectedObject
   *          the new model
   */
  public void setModel(IModel selectedObject) {
    // Replaces the model used by the fill methods, the creation helpers and the "ATTRCMD" listener
    // from now on; existing widgets stay in place.
    g_viewObject = selectedObject;
  }

  /**
   * Creates an RFP and puts its key into the RFP field.
   */
  private void createRFP() {
    // Used by the Ctrl+N key and the "New RFP" button. A model that is not ok after preAdd returns
    // early; on OK the new "MDRFP" value is written into the RFP field.
    try {
      IModel treeObject = AddController.preAdd(g_viewObject, RFP.class);
      if (!treeObject.isOk())
        return;
      AddModelDialog amd = new AddModelDialog(g_parent.getShell(), treeObject, "Add");
      if (amd.open() == Dialog.OK) {
        treeObject = (ITreeObject) amd.getModel();
        String value = treeObject.getFieldValue("MDRFP");
        ((Text) g_uiObjects.get("MDRFP")).setText(value);
      }
    } catch (Exception e) {
      MdLog.logError("Error: actionAdd", e);
      new MdMessage(g_sessionId, 30, "Problem adding RFP", e, true);
    }
  }

  /**
   * Builds a Task stub linked to the current model and carrying its project as "MDPROJ". preAddNew
   * prepares it, and the group and user fields are mapped to their assignee and tester fields with
   * content-assist pairs. Returns the created "MDTASK", or an empty string when the dialog is
   * cancelled, the preparation is not ok or an exception occurs.
   */
  protected String createTask(String projectFieldName) {
    String returnValue = "";
    try {
      ITreeObject task = new Task();
      task.setModel(g_viewObject);
      String mdnprojValue = g_viewObject.getFieldValue(projectFieldName);
      task.putField(new Field("MDPROJ", mdnprojValue));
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
      new MdMessage(g_sessionId, 30, "Problem adding task", e, true);
    }
    return returnValue;
  }

  /**
   * Same flow as createTask, with both "MDPROJ" and "MDTASK" taken from the model. Returns the new
   * "MDSTSK", or an empty string on cancel, not-ok preparation or an exception.
   */
  protected String createSubtask(String projectFieldName, String taskFieldName) {
    String returnValue = "";
    try {
      ITreeObject subtask = new Subtask();
      subtask.setModel(g_viewObject);
      String mdnprojValue = g_viewObject.getFieldValue(projectFieldName);
      subtask.putField(new Field("MDPROJ", mdnprojValue));
      String mdtaskValue = g_viewObject.getFieldValue(taskFieldName);
      subtask.putField(new Field("MDTASK", mdtaskValue));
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
      new MdMessage(g_sessionId, 30, "Problem adding subtask", e, true);
    }
    return returnValue;
  }

  /**
   * Sends a special request for the model to the middleware and attaches the response and its errors to the model.
   */
  public static void cmdSpecial(IModel modelObject, String specialRequestCode) {
    // Builds a request with three containers: GLOBAL (detail function, action "ADD", the optional
    // request code, language id and thread), KEYLIST (model keys) and SCREEN (all model fields).
    // It runs the request through the middleware, stores the response on the model and lets the
    // model attach its errors.
    Operation operation = new Operation();
    Container container = new Container("GLOBAL");
    container.addField("FUNCTION", modelObject.getDETAIL_FUNCTION());
    container.addField("ACTION", "ADD");
    if (specialRequestCode != null) {
      container.addField("REQUESTCODE", specialRequestCode);
    }
    container.add(FIELD_LANGID);
    container.addField("THREAD", modelObject.getThread());
    operation.add(container);
    container = new Container("KEYLIST");
    container.add(modelObject.getKeys());
    operation.add(container);
    container = new Container("SCREEN");
    container.setFields(modelObject.getFieldList());
    operation.add(container);
    // The label for the call joins the request code into text; for example, "ATTRCMD" gives "void
    // special_RQ_ATTRCMD_MO_", and a null code appears as "null".
    Operation inOperation = ConnectionController.runMiddleware(modelObject, Operation.class, operation, new StringBuilder("void special_RQ_").append(specialRequestCode).append("_MO_")
        .toString());
    modelObject.setResponseOperation(inOperation);
    modelObject.attachError();
  }

  /**
   * Setup a button with a label, id, and listener.
   *
   * @param parent
   *          the parent container
   * @param label
   *          label of the button
   * @param id
   *          the id to identify the button in the event selection listener routine
   * @param dfltButton
   *          the dflt button is this one the default
   * @param listener
   *          the listener is this the one fired
   * @return the button
   */
  protected Button makeButton(final Composite parent, final String label, final int id, final boolean dfltButton, final SelectionListener listener) {
    // JFace's createButton already routes presses to buttonPressed(id); the given listener runs in
    // addition.
    final Button button = createButton(parent, id, label, dfltButton);
    button.addSelectionListener(listener);
    return button;
  }

  @SuppressWarnings("restriction")
  protected void setGridData(final Control component, final int horizontalAlignment, final boolean grabExcessHorizontalSpace, final int verticalAlignment,
      final boolean grabExcessVerticalSpace) {
    GridData gd;

    // A push button reuses the GridData it already has, which must be present, as it is for
    // buttons made by createButton. The SWTUtil hint adjusts its size, and its horizontal settings
    // are left as they are.
    if ((component instanceof Button) && ((((Button) component).getStyle() & SWT.PUSH) != 0)) {
      SWTUtil.setButtonDimensionHint((Button) component);
      gd = (GridData) component.getLayoutData();
    } else {
      // Any other control gets a fresh GridData, replacing whatever layout data it had, with the
      // requested horizontal settings.
      gd = new GridData();
      component.setLayoutData(gd);

      gd.horizontalAlignment = horizontalAlignment;
      gd.grabExcessHorizontalSpace = grabExcessHorizontalSpace;
    }

    // The vertical settings are applied in both cases.
    gd.verticalAlignment = verticalAlignment;
    gd.grabExcessVerticalSpace = grabExcessVerticalSpace;
  }
}
