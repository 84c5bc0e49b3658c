package com.md.mdcms.dialogs;

import com.ibm.as400.access.AS400;
import com.ibm.as400.ui.util.CommandPrompter;
import com.md.mdcms.DateTimeUtil;
import com.md.mdcms.MdConstants;
import com.md.mdcms.MdLog;
import com.md.mdcms.MdPlugin;
import com.md.mdcms.MdStore;
import com.md.mdcms.MdUtil;
import com.md.mdcms.controller.AddController;
import com.md.mdcms.controller.ConnectionController;
import com.md.mdcms.dialogs.listener.TextModifyAdapter;
import com.md.mdcms.model.AttributeCommand;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.ITreeObject;
import com.md.mdcms.model.MdMessage;
import com.md.mdcms.model.ObjectCommand;
import com.md.mdcms.model.Project;
import com.md.mdcms.model.RFP;
import com.md.mdcms.model.RFPCommand;
import com.md.mdcms.model.Repository;
import com.md.mdcms.model.Subtask;
import com.md.mdcms.model.Task;
import com.md.mdcms.views.factory.ButtonFactory;
import com.md.mdcms.views.factory.DdlFactory;
import com.md.mdcms.views.factory.LabelFactory;
import com.md.mdcms.views.factory.TextFactory;
import com.md.mdcms.views.factory.WidgetFactory;
import com.md.mdcms.views.model.SelectItemData;
import com.md.mdcms.views.model.StaticSelectItem;

import java.awt.FlowLayout;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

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
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * Base class for dialogs that build their widgets from the fields of a model.
 */
public abstract class MdDialogNew extends Dialog implements IDialog, MdConstants {
	/**
	 * Every dialog built on this class logs under the MdDialog logger name.
	 */
	public static Logger LOG = LogManager.getLogger(MdDialog.class);

	protected TableViewer g_tableViewer;
	protected IModel g_model;
	protected String g_requestCode;
	protected boolean g_fromRepRSE;
	protected Text g_errorText;
	protected Integer g_sessionId;
	protected Composite g_parent;
	protected String g_dateFormat;

	/**
	 * Loaded in this class in initDialogFields(...) and reused in subclasses. <code>HashMap<String, Object></code>
	 * <ul>
	 * <li>Key is the field ID, e.g. MDCLIENT.</li>
	 * <li>Value contains the widget, that corresponds to the field.</li>
	 * </ul>
	 */
	protected HashMap<String, Object> g_uiObjects;

	/** Listens to modifications of the text widgets of this dialog. */
	protected TextModifyAdapter g_textModifyAdapter;

	protected Point g_dialogLocation = null;

	/**
	 * This constructor and the next one fill g_model, g_sessionId and g_dateFormat.
	 * initDialogFields and the create helpers rely on them, so subclasses using the other
	 * constructors must set them before building fields.
	 */
	protected MdDialogNew(Shell parentShell, IModel model) {
		super(parentShell);
		setShellStyle(SWT.DIALOG_TRIM);
		g_model = model;
		g_sessionId = model.getSessionId();
		g_dateFormat = MdStore.getDateFormat(g_sessionId);
	}

	/**
	 * The modal flag is not read. This style makes the dialog resizable and modal to its parent
	 * shell.
	 */
	protected MdDialogNew(Shell parentShell, IModel model, boolean modal) {
		super(parentShell);
		setShellStyle(SWT.TITLE | SWT.BORDER | SWT.MIN | SWT.MAX | SWT.RESIZE | SWT.PRIMARY_MODAL);
		g_model = model;
		g_sessionId = model.getSessionId();
		g_dateFormat = MdStore.getDateFormat(g_sessionId);
	}

	/**
	 * The resize flag is not read. The model, session and date format stay null here.
	 */
	protected MdDialogNew(Shell parentShell, boolean resize) {
		super(parentShell);
		setShellStyle(SWT.CLOSE | SWT.TITLE | SWT.RESIZE);
	}

	public MdDialogNew() {
		super(Display.getDefault().getActiveShell());
	}

	public MdDialogNew( Shell parentShell) {
		super(parentShell);
	}

	/**
	 * Restores the last stored dialog position and adds the listeners that keep track of the current position of
	 * the dialog on the screen.
	 */
	protected void initDialogFeatures() {
		// Restore the position of the dialog saved the last time the dialog was closed.
		g_dialogLocation = MdStore.getDialogPositions().get("BASIC");
		// Null means no dialog of this kind has been closed yet in this store. The default
		// placement from the parent class then stays.
		if (g_dialogLocation != null)
			MdLog.logDebug(LOG, "got dialog position: " + g_dialogLocation.x + " / " + g_dialogLocation.y);
		attachMoveListener();
	} // End of Method

	/**
	 * Attach <code>ControlAdapter.controlMoved(...)</code> listener and
	 * <code>ShellAdapter.shellClosed(...)</code> listener. This way it is possible to store the position of the
	 * current dialog on the screen.
	 */
	private void attachMoveListener() {
		// Tracks the position on every move, so the value saved on close is the last place the
		// user left the dialog.
		getShell().addControlListener(new ControlAdapter() {
		    public void controlMoved(final ControlEvent event) {
					g_dialogLocation = getShell().getLocation();
			}
		});

		// The position is written to the store on close. A dialog that was never moved and had no
		// stored position logs -1 / -1 and stores nothing.
		getShell().addShellListener(new ShellAdapter() {
			public void shellClosed(ShellEvent event) {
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
	 * The parent call sets the default size and location first. The stored position applied
	 * afterwards replaces only the location, and the shell exists at this point, so listeners can
	 * be attached.
	 */
	@Override
	protected void initializeBounds() {
		super.initializeBounds();

		initDialogFeatures();
		if (g_dialogLocation != null) {
			Shell shell = getShell();
			MdLog.logDebug(LOG, "position the dialog on: " + g_dialogLocation.x + " / " + g_dialogLocation.y);
			shell.setLocation(g_dialogLocation);
		}

	}

	/**
	 * Put the position of the dialog to the MD-Store.
	 */
	protected void setDialogLocation() {
		// A null location is never stored, so an earlier saved position stays in place. All
		// dialogs share the single "BASIC" key, so the last one closed decides where the next
		// opens.
		if (g_dialogLocation != null) {
			MdStore.getDialogPositions().put("BASIC", g_dialogLocation);
			MdLog.logDebug(LOG, "Dialog position set to location: " + g_dialogLocation.x + " / " + g_dialogLocation.y);
		}
	}


	/**
	 * Initialize all field labels and field widgets on this dialog.
	 *
	 * @param numColumns number of grid columns; more than 2 adds a helper widget column, more than 3 adds a sample
	 *            format column.
	 */
	protected void initDialogFields(final int numColumns) {
		// Rebuilt on every call, so widgets from an earlier build are no longer reachable through
		// the map.
		g_uiObjects = new HashMap<String, Object>();

		g_parent.getShell().setText(g_requestCode + " MDCMS " + g_model.getClass().getSimpleName());
		g_parent.setLayout(new GridLayout(numColumns, false));

		boolean focusIsSet = false;
		Text text = null;

		g_errorText = new Text(g_parent, SWT.BORDER | SWT.WRAP);
		g_errorText.setFont(SWTResourceManager.getFont("Arial", 11, SWT.BOLD));
		g_errorText.setBackground(SWTResourceManager.getColor(SWT.COLOR_RED));
		g_errorText.setText("");
		g_errorText.setEditable(false);
		g_errorText.setVisible(false);
		// The error line spans the whole first row, two columns more than requested, and stays
		// hidden until fillDialogFields reports an error.
		g_errorText.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, numColumns + 2, 1));
		new Label(g_parent, SWT.NULL);

		g_textModifyAdapter = new TextModifyAdapter(this);
		g_textModifyAdapter.setErrorText(g_errorText);

		// Fields are laid out in the iteration order of the model's field map. Invisible fields
		// get neither a label nor a widget. An exception in one field is printed, and the loop
		// goes on with the next field.
		Collection<Field> fields = g_model.getFields().values();
		Iterator<Field> iterator = fields.iterator();
		while (iterator.hasNext()) {
			try {
				Field field = iterator.next();
				boolean visible = field.canVisible();

				if (visible) {
					String fieldName = field.getId();
					String fieldType = field.getType();
					boolean editable = field.canEdit();
					Label label = new Label(g_parent, SWT.NULL);
					label.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 4, 1));
					label.setText(field.getLabel());

					// The first editable widget created gets the focus. Later widgets never take
					// it over.
					if ("B".equals(fieldType)) {
						Button button = ButtonFactory.createCheckboxNew(g_parent, field);
						if (!focusIsSet && editable) {
							button.setFocus();
							focusIsSet = true;
						}
						g_uiObjects.put(fieldName, button);
					} else if ("D".equals(fieldType)) {
						text = TextFactory.createDateText(g_parent, field, g_sessionId, 1);
						text.addModifyListener(g_textModifyAdapter);
						if (!focusIsSet && editable) {
							text.setFocus();
							focusIsSet = true;
						}
						g_uiObjects.put(fieldName, text);
					} else if ("T".equals(fieldType)) {
						text = TextFactory.createTimeText(g_parent, field, g_model.getSessionId(), 1);
						text.addModifyListener(g_textModifyAdapter);
						if (!focusIsSet && editable) {
							text.setFocus();
							focusIsSet = true;
						}
						g_uiObjects.put(fieldName, text);
					} else if ("L".equals(fieldType)) {
						Combo combo = DdlFactory.createCombo(g_parent, field, g_sessionId);
						if (!focusIsSet && editable) {
							combo.setFocus();
							focusIsSet = true;
						}
						g_uiObjects.put(fieldName, combo);
					} else {
						// Non-editable text fields are created but not put into g_uiObjects.
						// fillModelFields and resetAllFields therefore never see them, and the
						// Ctrl+N helpers cannot find them.
						if (checkForTextAreaEligibility(fieldName)) {
							text = TextFactory.createTextArea(g_parent, field, g_model, 1);
						} else {
							text = TextFactory.createTextNew(g_parent, field, null, g_model);
						} // End of if

						if (!focusIsSet && editable) {
							text.setFocus();
							focusIsSet = true;
						}

						if (editable) {
							// Ctrl+N in these fields creates a new RFP, task or subtask
							if (fieldName.equals("MDRFP")) {
								text.addKeyListener(new KeyListener() {
									public void keyReleased(KeyEvent e) {}
									public void keyPressed(KeyEvent e) {
										// Key code 110 is 'n'. The state mask must be exactly
										// CONTROL, so Ctrl+Shift+N does nothing.
										if (e.keyCode == 110 && e.stateMask == SWT.CONTROL) {
											createRFP();
										}
									}
								});
							} else if (fieldName.equals("MDNTASK")) {
								text.addKeyListener(new KeyListener() {
									public void keyReleased(KeyEvent e) {}
									public void keyPressed(KeyEvent e) {
										if (e.keyCode == 110 && e.stateMask == SWT.CONTROL) {
											// Reads the project from the MDNPROJ widget. That
											// field must be visible and editable in the same
											// dialog, or the lookup fails.
											doCreateTask("MDNPROJ", "MDNTASK");
										}
									}
								});
							} else if (fieldName.equals("MDNSTSK")) {
								text.addKeyListener(new KeyListener() {
									public void keyReleased(KeyEvent e) {}
									public void keyPressed(KeyEvent e) {
										if (e.keyCode == 110 && e.stateMask == SWT.CONTROL) {
											doCreateSubtask("MDNPROJ", "MDNTASK", "MDNSTSK");
										}
									}
								});
							} // End of if

							addToTextModifyAdapter(fieldName, text);
							text.addModifyListener(g_textModifyAdapter);
							g_uiObjects.put(fieldName, text);
						} // End of if (editable)
					}

					// With more than 2 columns, every row gets exactly one helper cell, either a
					// widget or an empty label, so the grid columns stay aligned.
					if (numColumns > 2) {
						if ("D".equals(fieldType) && editable) {
							label = LabelFactory.createDatePicker(g_parent, field, text, g_dateFormat);
						} else if ("MDRFP".equals(fieldName)) {
							Button buttonRfp = new Button(g_parent, SWT.NO_FOCUS);
							buttonRfp.setText("New RFP");
							GridData gd = new GridData();
							gd.heightHint = 20;
							buttonRfp.setLayoutData(gd);
							buttonRfp.addMouseListener(new MouseAdapter() {
								@Override
								public void mouseDown(MouseEvent e) {
									createRFP();
								}

							});
						} else if ("MDNTASK".equals(fieldName)) {
							Button buttonTask = new Button(g_parent, SWT.NO_FOCUS);
							buttonTask.setText("New Task");
							GridData gd = new GridData();
							gd.heightHint = 20;
							buttonTask.setLayoutData(gd);
							// The adapter gets the button so it can change it later. Here it only
							// starts hidden when the model's project value is empty.
							g_textModifyAdapter.setBtnTask(buttonTask);
							buttonTask.addMouseListener(new MouseAdapter() {
								@Override
								public void mouseDown(MouseEvent e) {
									doCreateTask("MDNPROJ", "MDNTASK");
								}
							});
							if ("".equals(g_model.getFields().get("MDNPROJ").getValue())) {
								buttonTask.setVisible(false);
							}
						} else if ("MDNSTSK".equals(fieldName)) {
							Button buttonSubtask = new Button(g_parent, SWT.NO_FOCUS);
							buttonSubtask.setText("New Subtask");
							GridData gd = new GridData();
							gd.heightHint = 20;
							buttonSubtask.setLayoutData(gd);
							g_textModifyAdapter.setBtnSubtask(buttonSubtask);
							buttonSubtask.addMouseListener(new MouseAdapter() {
								@Override
								public void mouseDown(MouseEvent e) {
									doCreateSubtask("MDNPROJ", "MDNTASK", "MDNSTSK");
								}
							});
							// The subtask button needs both a project and a non-empty task number;
							// MdUtil decides what counts as an empty number.
							if ("".equals(g_model.getFields().get("MDNPROJ").getValue()) ||
									MdUtil.isEmptyNumberField(g_model.getFields().get("MDNTASK").getValue()) ) {
								buttonSubtask.setVisible(false);
							}
						} else if (MdStore.commandPrompterFields.contains(fieldName)) {
							Button buttonCommand = new Button(g_parent, SWT.NO_FOCUS);
							buttonCommand.setText("Command Prompter");
							buttonCommand.setImage(MdPlugin.getImageDescriptor("icons/cmd_prompt.gif").createImage());

							GridData gd = new GridData();
							gd.heightHint = 20;
							buttonCommand.setLayoutData(gd);
							buttonCommand.addMouseListener(new MouseAdapter() {
								@Override
								public void mouseDown(MouseEvent e) {
									showCommandPrompter();
								}
							});
						} else {
							new Label(g_parent, SWT.NULL);
						} // End of if
					} // End of if numColumns > 2

					// With more than 3 columns, custom fields show a sample format in an extra
					// cell. Other fields get a blank cell there.
					if (numColumns > 3) {
						if (field.isCustom()) {
							label = new Label(g_parent, SWT.CENTER);
							label.setText(field.getSampleFormat(g_sessionId));
						} else {
							new Label(g_parent, SWT.NULL);
						} // End of if (field.isCustom())
					} // End of if numColumns > 3

					// Closes each row with a trailing empty cell.
					new Label(g_parent, SWT.NULL);
				}
			} catch (Exception e) {
				e.printStackTrace();
				if (MdPlugin.TEST) {
					MdLog.logError(e);
				}
			}
		} // End of while loop
	}

	/**
	 * Create the OK and Cancel button.
	 */
	protected void createButtonsForButtonBar(Composite parent) {
		// OK is the default button. The adapter gets a handle to it so it can react to text
		// changes. Subclasses that skip initDialogFields have no adapter, so the handle is not
		// passed.
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);

		if (g_textModifyAdapter != null) {
			g_textModifyAdapter.setBtnOk(this.getButton(IDialogConstants.OK_ID));
		}
	}

	/**
	 * Open the command prompter window for the command text field.
	 */
	protected void showCommandPrompter() {

		JFrame frame = new JFrame();
		frame.getContentPane().setLayout(new FlowLayout());

		// Needs a repository registered for this session and an MTCCMD text widget. The command
		// text is copied back only when the prompter returns 0; any other result leaves the field
		// unchanged.
		AS400 system = ConnectionController.getRepositoriesWithSession().get(g_model.getSessionId()).getiSeriesSession().getAs400();
		String cmdInString = ((Text) g_uiObjects.get("MTCCMD")).getText();
		MdLog.logInfo("commandInput: " + cmdInString);

        CommandPrompter cp = new CommandPrompter(frame, system, cmdInString);

		int rc = cp.showDialog();
        if (rc == 0) {
            String cmdOutString = cp.getCommandString();
            MdLog.logInfo("Command string: " + cmdOutString);
            ((Text) g_uiObjects.get("MTCCMD")).setText(cmdOutString);
        }
	}

	/**
	 * Check if the field is eligible to be displayed in a text area. In the case of RFP and project this has
	 * text editing capacity that can have a larger region.
	 *
	 * @param fieldName is the name of the field.
	 * @return true if the field is shown in a text area.
	 */
	private boolean checkForTextAreaEligibility(String fieldName) {
		// Only these model and field pairs get a multi-line area; field names are compared
		// ignoring case.
		if (g_model instanceof RFP) {
			if ("MHDSC".equalsIgnoreCase(fieldName))
				return true;
		}
		if (g_model instanceof Project) {
			if ("MMDSC".equalsIgnoreCase(fieldName))
				return true;
		}
		if (g_model instanceof AttributeCommand || g_model instanceof RFPCommand || g_model instanceof ObjectCommand) {
			if ("MTCCMD".equalsIgnoreCase(fieldName))
				return true;
		} // End of if
		return false;
	}

	/**
	 * Open dialog for task creating.
	 *
	 * @param projectFieldName present project for that a task is created.
	 * @param taskFieldName the fieldname of the task to create.
	 */
	protected void doCreateTask(String projectFieldName, String taskFieldName) {
		// get the value of the project widget
		String project = ((Text) g_uiObjects.get(projectFieldName)).getText();

		// Runs only with a non-empty project. createTask returns "" when the add dialog is
		// cancelled or fails, and that empty string is written into the task widget.
		if (project != null && !project.equals("")) {

			String taskValue = createTask(projectFieldName);

			// set the new task number into the widget of this dialog
			((Text) g_uiObjects.get(taskFieldName)).setText(taskValue);
		} // End of if
	}

	/**
	 * Open dialog for subtask creating.
	 *
	 * @param projectFieldName the fieldname of the project if available.
	 * @param taskFieldName the fieldname of the task if available.
	 * @param subtaskFieldName the fieldname of the subtask to create.
	 * @see MdDialogNew#createSubtask(String, String)
	 */
	protected void doCreateSubtask(String projectFieldName, String taskFieldName, String subtaskFieldName) {
		String project = ((Text) g_uiObjects.get(projectFieldName)).getText();
		String task = ((Text) g_uiObjects.get(taskFieldName)).getText();

		// A task of "0" counts as no task, the same as an empty one.
		if (project != null && task != null && !project.equals("") && !task.equals("") && !task.equals("0")) {
			String subtaskValue = createSubtask(projectFieldName, taskFieldName);
			((Text) g_uiObjects.get(subtaskFieldName)).setText(subtaskValue);
		}
	}

	/**
	 * Registers the project, task and subtask text widgets at the text modify adapter.
	 *
	 * @param fieldName is the ID of the field.
	 * @param text contains the text eligible for modification of the content, i.e. the value.
	 */
	protected void addToTextModifyAdapter(String fieldName, Text text) {
		// This is a substring test on the list string, so any ID that occurs inside it matches,
		// such as "MDPROJ" or "MDNPROJ". The "fieldName" data lets the adapter tell the N-prefixed
		// fields from the plain ones.
		if ("MDNPROJ,MDPROJ".contains(fieldName)) {
			text.setData("fieldName", fieldName);
			g_textModifyAdapter.setProject(text);
		} // End of if

		if ("MDNTASK,MDTASK".contains(fieldName)) {
			text.setData("fieldName", fieldName);
			g_textModifyAdapter.setTask(text);
		} // End of if

		if ("MDNSTSK,MDSTSK".contains(fieldName)) {
			text.setData("fieldName", fieldName);
			g_textModifyAdapter.setSubtask(text);
		} // End of if
	}

	/**
	 * Reset values of all entry-fields.
	 */
	protected void resetAllFields(IModel model, HashMap<String, Object> uiObjects) {
		Collection<Field> fields = model.getFields().values();
		Iterator<Field> iterator = fields.iterator();
		while (iterator.hasNext()) {
			Field field = iterator.next();
			// Only widgets created by initDialogFields are reset; fields without a widget are
			// skipped. A combo without "selectItemData" cannot be reset.
			Object object = uiObjects.get(field.getId());
			if (object instanceof Text) {
				((Text) object).setText(field.getValue());
			} else if (object instanceof Combo) {
				SelectItemData sid = (SelectItemData) ((Combo) object).getData("selectItemData");
				((Combo) object).select(sid.getIndexWithCode(field.getValue()));
			} else if (object instanceof Button) {
				((Button) object).setSelection(Boolean.parseBoolean(field.getValue()));
			}
		}
	}

	/**
	 * Fill all model fields with the entered widget values.
	 *
	 * @param uiObjects holds the mapping between the model field and the according widget.
	 */
	protected void fillModelFields(IModel model, HashMap<String, Object> uiObjects) {
		Collection<Field> fields = model.getFields().values();
		for (Field field : fields) {
			if (field.canEdit()) {
				String fieldName = field.getId();
				int fieldLength = field.getLength();
				String fieldType = field.getType();
				// Fields without a widget are skipped, so their stored value stays.
				String value = null;
				Object object = uiObjects.get(fieldName);
				if (object == null) {
					continue;
				}

				// Date and time text is converted from the session's display format to the
				// internal format before it is stored. Other text is stored exactly as typed.
				if (object instanceof Text) {
					Text text = (Text) object;
					value = text.getText();
					if ("D".equals(fieldType)) {
						// Convert date to the internal format
						value = DateTimeUtil.convertDateToIntern(value, model.getSessionId());
					} else if ("T".equals(fieldType)) {
						// Convert time to the internal format
						value = DateTimeUtil.convertTimeToIntern(value, fieldLength, model.getSessionId());
					} // End of else
				} else if (object instanceof Combo) {
					Combo combo = (Combo) object;
					SelectItemData sid = (SelectItemData) combo.getData("selectItemData");
					int index = combo.getSelectionIndex();

					// Boolean combos map the selected position onto the shared boolean code list.
					// List combos store "" when nothing is selected, which is index -1.
					if ("B".equals(fieldType)) {
						value = StaticSelectItem.getBooleanSelectItem().getDdlCodes().get(index);
					} else if ("L".equals(field.getType())) {
						if (index == -1) {
							value = "";
						} else {
							value = sid.getCodeForIndex(index);
						}
					} // End of else
				} else if (object instanceof Button) {
					Button button = (Button) object;
					boolean marked = button.getSelection();
					value = String.valueOf(marked);
				} // End of else

				// Clears the error flag before the value is stored. fillDialogFields shows only
				// the errors set after this.
				field.setHasError(false);
				// A repository password goes through setPassword instead of the field value, so
				// the field itself never gets the typed password.
				if (model instanceof Repository) {
					if (field.isPassword()) {
						((Repository) model).setPassword(value);
					} else {
						field.setValue(value);
					} // End of else
				} else {
					field.setValue(value);
				}
			} // End of if
		} // End of for loop
	}

	/**
	 * Uses the model to fill the decoration elements by the error attributes.
	 *
	 * @param model has the field values.
	 *
	 * @return true if no error exists. In this case "ok" will work.
	 */
	protected boolean fillDialogFields(IModel model, HashMap<String, Object> uiObjects) {
		// The result depends only on the model-level error message. Field error flags only
		// decorate widgets. Each flagged widget takes the focus in turn, so the last one in map
		// order keeps it.
		boolean hasNoError = true;
		String errorMessage = model.getErrorMessage();

		if (!"".equals(errorMessage)) {
			g_errorText.setText(errorMessage);
			g_errorText.setVisible(true);
			hasNoError = false;
			g_errorText.pack();
		} else {
			g_errorText.setText("");
			g_errorText.setVisible(false);
			g_errorText.pack();
		}

		Collection<Field> fields = model.getFields().values();
		Iterator<Field> iterator = fields.iterator();

		while (iterator.hasNext()) {
			Field field = iterator.next();
			Object object = uiObjects.get(field.getId());

			if (object instanceof Text) {
				Text text = (Text) object;
				// Every registered widget must carry a "decoration" entry, which the widget
				// factories are expected to set.
				ControlDecoration decoration = (ControlDecoration) text.getData("decoration");
				if (field.isHasError()) {
					decoration.setDescriptionText(errorMessage);
					decoration.setImage(WidgetFactory.getImage(model.getHighestSeverity()));
					decoration.show();
					text.setFocus();
				} else {
					decoration.hide();
				}
			} else if (object instanceof Combo) {
				Combo combo = (Combo) object;
				ControlDecoration decoration = (ControlDecoration) combo.getData("decoration");
				if (field.isHasError()) {
					decoration.setDescriptionText(errorMessage);
					decoration.setImage(WidgetFactory.getImage(model.getHighestSeverity()));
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
					decoration.setImage(WidgetFactory.getImage(model.getHighestSeverity()));
					decoration.show();
					button.setFocus();
				} else {
					decoration.hide();
				}
			} // End of else
		}
		return hasNoError;
	}


	/**
	 * Opens the dialog to add a new RFP and puts the new RFP into the MDRFP widget.
	 */
	private void createRFP() {
		try {
			// The new RFP number is taken from the added model's MDRFP field. Failures are logged
			// and shown to the user instead of being passed on.
			IModel treeObject = AddController.preAdd(g_model, RFP.class);
			if (treeObject.isOk()) {
				AddModelDialog amd = new AddModelDialog(g_parent.getShell(), treeObject, "Add");
				int rc = amd.open();
				if (rc == Window.OK) {
					treeObject = (ITreeObject) amd.getModel();
					String value = treeObject.getFields().get("MDRFP").getValue();
					((Text) g_uiObjects.get("MDRFP")).setText(value);
				} // End of if(rc == Window.OK)
			} // End of if

		} catch (Exception e) {
			MdLog.logError("Error: actionAdd", e);
			new MdMessage(g_sessionId, Integer.valueOf(30), "Problem adding RFP", e, true);
		}
	}

	/**
	 * Sets the values needed for sending to the controller to be able to add a new task.
	 *
	 * @param projectFieldName the fieldname of the project of the task to create.
	 *
	 * @return '' if task cannot be created or taskId.
	 */
	protected String createTask(String projectFieldName) {
		// Returns "" when the pre-check fails, the dialog is cancelled or any exception occurs.
		String returnValue = "";

		try {
			ITreeObject task = new Task();
			task.setModel(g_model);
			String mdnprojValue = g_model.getFieldValue(projectFieldName);
			// The new task inherits the project from the calling dialog's model value, not from
			// the widget text. fillModelFields must have run first for the two to match.
			task.getFields().put("MDPROJ", new Field("MDPROJ", mdnprojValue));
			ITreeObject treeObject = AddController.preAddNew(task, Task.class);
			// These mappings and content-assist pairs make the add dialog fill group and user
			// fields, and suggest values for them, in pairs.
			treeObject.getFieldMapping().put("MDGRP", Arrays.asList("MDAGRP", "MDTSTG"));
			treeObject.getFieldMapping().put("MDUSER", Arrays.asList("MDAUSER", "MDTSTU"));
			treeObject.getContentAssistConnection().add("MDAGRP;MDAUSR");
			treeObject.getContentAssistConnection().add("MDTSTG;MDTSTU");

			if (treeObject.isOk()) {
				AddProjTaskSubtaskDialog amd = new AddProjTaskSubtaskDialog(g_parent.getShell(), treeObject, "Add");
				int rc = amd.open();
				if (rc == Window.OK) {
					treeObject = (ITreeObject) amd.getModel();
					returnValue = treeObject.getFieldValue("MDTASK");
				} // End of if(amd.open() == Window.OK)
			} // End of if
		} catch (Exception e) {
			MdLog.logError("Error: actionAdd", e);
			new MdMessage(g_sessionId, Integer.valueOf(30), "Problem adding task", e, true);
		}
		return returnValue;
	}

	/**
	 * Sets the values needed for sending to the controller to be able to add a new subtask.
	 *
	 * @param projectFieldName the fieldname of the project if available.
	 * @param taskFieldName the fieldname of the task if available.
	 *
	 * @return '' if subtask cannot be created or subtaskId.
	 */
	protected String createSubtask(String projectFieldName, String taskFieldName) {
		String returnValue = "";

		try {
			ITreeObject subtask = new Subtask();
			subtask.setModel(g_model);
			// Project and task come from the model values, so unsaved widget edits are not used.
			String mdnprojValue = g_model.getFieldValue(projectFieldName);
			subtask.getFields().put("MDPROJ", new Field("MDPROJ", mdnprojValue));
			String mdtaskValue = g_model.getFieldValue(taskFieldName);
			subtask.getFields().put("MDTASK", new Field("MDTASK", mdtaskValue));

			ITreeObject treeObject = AddController.preAddNew(subtask, Subtask.class);
			treeObject.getFieldMapping().put("MDGRP", Arrays.asList("MDAGRP", "MDTSTG"));
			treeObject.getFieldMapping().put("MDUSER", Arrays.asList("MDAUSER", "MDTSTU"));
			treeObject.getContentAssistConnection().add("MDAGRP;MDAUSR");
			treeObject.getContentAssistConnection().add("MDTSTG;MDTSTU");

			if (treeObject.isOk()) {
				AddProjTaskSubtaskDialog amd = new AddProjTaskSubtaskDialog(g_parent.getShell(), treeObject, "Add");
				int rc = amd.open();
				if (rc == Window.OK) {
					treeObject = (ITreeObject) amd.getModel();
					returnValue = treeObject.getFieldValue("MDSTSK");
				} // End of if(amd.open() == Window.OK)
			} // End of if
		} catch (Exception e) {
			MdLog.logError("Error: actionAdd", e);
			new MdMessage(g_sessionId, Integer.valueOf(30), "Problem adding subtask", e, true);
		}
		return returnValue;
	}

	///////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * The super class does not have anything to execute.
	 */
	@Override
	public void runCreate(String fieldId) {
	}

	@Override
	public HashMap<String, Object> getG_uiObjects() {
		return g_uiObjects;
	}

	@Override
	public void setSelectFieldsEditable(IModel mo, String string) {
		// Nothing to do here
	}

	@Override
	public void reorderListAccordingToMinMaxDate() {
		// Nothing to do here
	}

	@Override
	public void fillModelFields() {
		// Nothing to do here
	}

	/**
	 * Returns false, so "no error" is never reported through this no-argument form.
	 */
	@Override
	public boolean fillDialogFields() {
		return false;
	}

	@Override
	public void setErrorText(String string) {
		// Nothing to do here
	}

	@Override
	public void doComboChange(Combo mdAgrp, String fieldName) {
		// Nothing to do here
	}

	@Override
	public ModifyListener getTextModifyAdapter() {
		return g_textModifyAdapter;
	}

	@Override
	public void setFocus() {
		getShell().setFocus();
	}

	@Override
	public ColumnViewer getTableViewer() {
		return g_tableViewer;
	}


	@Override
	public IModel getModel() {
		return g_model;
	}

	public void setModel(IModel g_model) {
		this.g_model = g_model;
	}

} // End of Class
