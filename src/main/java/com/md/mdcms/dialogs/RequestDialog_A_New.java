/*
 * Builds an SWT/JFace request dialog from a model's fields and sends the entered values back
 * through a controller. The constructor takes the reason, session and saved position from the
 * model. createDialogArea then sets the title, renders each visible field into a four-column grid
 * and registers every control in g_uiObjects. That map is keyed by field id, and by id plus
 * "Label" for labels. Handlers on the REQOBJ/REQSRC and CPYONLY checkboxes then show or hide
 * groups of controls by looking them up in that map. buttonPressed copies dialog values into the
 * model, asks the controller to run VERIFY or NEXT, and closes only when the model's control field
 * comes back non-empty.
 */
package com.md.mdcms.dialogs;

import com.md.mdcms.MdConstants;
import com.md.mdcms.MdLog;
import com.md.mdcms.Resource;
import com.md.mdcms.dialogs.listener.TextModifyAdapterDialog;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.IModel;
import com.md.mdcms.views.factory.TextFactory;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class RequestDialog_A_New extends RequestDialog implements
		MdConstants {
	private static Logger LOG = LogManager.getLogger(RequestDialog_A_New.class);

	/**
	 * Labels and texts hidden by setFieldsVisible(false) when REQSRC is chosen, and shown again
	 * when REQOBJ is chosen with CPYONLY unchecked.
	 */
	private static List<String> TEXT_FIELD_NAMES_FOR_VISIBILITY = Arrays
			.asList(new String[] {"MDOBJA", "ILILIB", "MDPATH", "MDFPTH", "SERVER"});

	/**
	 * The two request checkboxes behave as a pair: the chosen one is checked and disabled, the
	 * other unchecked and enabled, so only the other can be clicked.
	 */
	private static List<String> BUTTON_NAMES_FOR_VISIBILITY_AND_EDITIBILTY = Arrays
			.asList(new String[] {"REQOBJ", "REQSRC"});

	/**
	 * MDOBJA text captured when handlers are attached; the MDOBJA modify listener compares against
	 * it to detect a real change.
	 */
	private String g_mdobjaTextOrig = null;
	/**
	 * Snapshot of MDPATH's KeyDown listeners taken before this class adds its own; they are
	 * removed once MDOBJA changes.
	 */
	private Vector<Listener> g_mdpathListeners = null;
	/**
	 * Created lazily so the Ctrl+Space handler is added to MDPATH at most once.
	 */
	private KeyAdapter g_mdpathKeyAdapter = null;
	/**
	 * Passed to createField while fields are built; the Ctrl+Space handler sets it to MDPATH
	 * before triggering verify.
	 */
	private String focusFieldName = null;

	/**
	 * Create a dialog.
	 */
	public RequestDialog_A_New(Shell shell_A, IModel currentObject_A) {
		super(shell_A, true);

		g_viewObject = currentObject_A;
		g_reason = g_viewObject.getFieldValue("REASON");
		g_sessionId = g_viewObject.getSessionId();

		// The model's object store must hold a Point or null here; any other type makes this cast
		// throw.
		g_dialogPoint = (Point) currentObject_A.getObjectStore();
	}

	protected void initializeBounds() {
		super.initializeBounds();
		// g_dialogPoint is also overwritten in buttonPressed with the shell's current location, so
		// a null point leaves JFace's default placement.
		if (g_dialogPoint != null) {
			Shell shell = getShell();
			shell.setLocation(g_dialogPoint);
		}
	}

	/**
	 * Creates the dialog area.
	 *
	 * @param parent the main control which this dialog will be placed. The
	 *            dialog is created with whatever layout the parent has.
	 * @return the dialog area (not null).
	 */
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		// Four columns fit a normal row of label, field, description and button; MDPATH, IMPFLR
		// and IMPSVR rows use label plus a field spanning three columns.
		GridLayout layout = new GridLayout(4, false);
		layout.marginRight = 1;
		layout.marginLeft = 1;
		container.setLayout(layout);
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		container.setLayoutData(gridData);

		// The REASON value picks the shell title: LIBRARY, FOLDER and REMOTE get fixed titles,
		// anything else (including a missing value) the resource string.
		if (g_reason == null) {
			g_reason = "";
			// g_reason is set to empty string so that dialog will always
			// have a title.
		}

		if (g_reason.equals("LIBRARY")) {
			parent.getShell().setText("Import Library");
		} else if (g_reason.equals("FOLDER")) {
			parent.getShell().setText("Import IFS Folder");
		} else if (g_reason.equals("REMOTE")) {
			parent.getShell().setText("Import from Remote Server");
		} else {
			parent.getShell()
					.setText(Resource.getDialogResourceString("REQUEST_DIALOG"));
		}

		fillCaption();

		// Insertion order matters: performCPYONLY walks this map in creation order to find the
		// controls that follow CPYONLY.
		g_uiObjects = new LinkedHashMap();
		createDialogFields(container, 4);

		// Both handler setups look controls up in g_uiObjects, so they must run after
		// createDialogFields has filled it.
		attachSpecialEventHandler();

		attachReqCheckboxHandler();

		fillErrorField();

		return container;
	}

	/**
	 * Widening the shell by two pixels and restoring it makes the shell re-lay out its children
	 * after fillDialogFields has changed their contents.
	 */
	public void layout() {
		MdLog.logDebug(LOG, "layout");

		Point point = getShell().getSize();
		getShell().setSize(point.x + 2, point.y);
		getShell().setSize(point.x, point.y);
	}

	protected void createDialogFields(Composite container, int numColumns) {
		String fieldName = null;
		g_textModifyAdapter = new TextModifyAdapterDialog(this);

		// The error text is created first so it spans all four columns above the field rows.
		g_errorText = TextFactory.createErrorText(container, 4);
		g_textModifyAdapter.setErrorText(g_errorText);

		boolean focusIsSet = false;
		Collection fields = g_viewObject.getFieldCollection();
		Iterator it = fields.iterator();
		Field field = null;

		int counter = 0;
		while (it.hasNext()) {
			try {
				field = (Field) it.next();

				fieldName = field.getId();

				// Hidden fields and ids ending in "D" get no controls at all and do not advance
				// counter.
				if (!field.canVisible() || fieldName.endsWith("D")) {
					continue;
				}

				createLabel(container, field, true);

				// These three ids get a three-column field and, by the checks below, neither
				// description nor button, so their row still totals four columns. The SVRDSC
				// branch makes the same call as the default branch.
				if (fieldName.equals("MDPATH") || fieldName.equals("IMPFLR")
						|| fieldName.equals("IMPSVR")) {
					focusIsSet = createField(container, field, focusIsSet,
							focusFieldName, true, 3);
				} else if (fieldName.equals("SVRDSC")) {
					focusIsSet = createField(container, field, focusIsSet,
							focusFieldName, true);
				} else {
					focusIsSet = createField(container, field, focusIsSet,
							focusFieldName, true);
				}

				if (!fieldName.equals("MDPATH") && !fieldName.equals("IMPFLR")
						&& !fieldName.equals("IMPSVR")) {
					createDescription(container, field, true);
				}

				if (!fieldName.equals("MDPATH") && !fieldName.equals("IMPFLR")
						&& !fieldName.equals("IMPSVR")) {
					createNewButton(container, field, counter, false, true);
				}
				// counter numbers only the rendered fields and is handed to createNewButton for
				// each row.
				counter++;
			} catch (Exception e) {
				MdLog.logError(e);
			}
		}
	}

	/**
	 * First applies the state implied by the current checkbox selections, then adds mouse
	 * listeners that reapply it on each click.
	 */
	private void attachReqCheckboxHandler() {
		final Button reqobjButton = (Button) g_uiObjects.get("REQOBJ");
		final Button reqsrcButton = (Button) g_uiObjects.get("REQSRC");

		try {
			if (reqobjButton != null) {
				// REQSRC already checked: it becomes the chosen button, CPYONLY is hidden,
				// controls after CPYONLY are shown and the five named fields are hidden. Otherwise
				// REQOBJ is chosen and, if CPYONLY is checked, the controls after it are hidden.
				if (reqsrcButton.getSelection()) {
					setRequestButtonsSelectionEditable("REQSRC");
					setCPYONLYButtonVisible(false);
					performCPYONLY(true);
					setFieldsVisible(false);
				} else {
					setRequestButtonsSelectionEditable("REQOBJ");
					if (setCPYONLYButtonVisible(true)) {
						performCPYONLY(false);
					}
				}
				reqobjButton.addMouseListener(new MouseAdapter() {
					public void mouseUp(MouseEvent event) {
						if (reqobjButton.getSelection()) {
							resetFieldErrors();
							setRequestButtonsSelectionEditable("REQOBJ");

							if (setCPYONLYButtonVisible(true)) {
								performCPYONLY(false);
							} else {
								// If REQSRC was previously selected.
								performCPYONLY(true);
								setFieldsVisible(true);
							}
						}
					}
				});
			}

			if (reqsrcButton != null) {
				reqsrcButton.addMouseListener(new MouseAdapter() {
					public void mouseUp(MouseEvent event) {
						if (reqsrcButton.getSelection()) {
							resetFieldErrors();
							setRequestButtonsSelectionEditable("REQSRC");

							setCPYONLYButtonVisible(false);
							performCPYONLY(true);
							setFieldsVisible(false);
						}
					}
				});
			}
		} catch (Exception e) {
			MdLog.logError("attachReqCheckboxHandler", e);
		}
	}

	/**
	 *
	 * @param visibilityFlag
	 * @return Status of CPYONLY button, or FALSE if there is no CPYONLY button.
	 */
	private boolean setCPYONLYButtonVisible(boolean visibilityFlag) {
		// Returns the button's selection as read before its visibility changes, so callers learn
		// whether CPYONLY is checked.
		boolean isSelected = false;

		try {
			Button button = (Button) g_uiObjects.get("CPYONLY");
			if (button != null) {
				isSelected = button.getSelection();
				((Label) g_uiObjects.get("CPYONLYLabel"))
						.setVisible(visibilityFlag);
				button.setVisible(visibilityFlag);
			}
		} catch (Exception e) {
			MdLog.logError(LOG, e);
		}

		return isSelected;
	}

	/**
	 * Both init branches amount to performCPYONLY(!cpyonly); the non-init branch also enables or
	 * disables the button to match its visibility.
	 */
	protected void handleCPYONLYButton(boolean init, boolean isButtonVisible,
			boolean isReqobj) {
		try {
			Button button = (Button) g_uiObjects.get("CPYONLY");
			if (button != null) {
				((Label) g_uiObjects.get("CPYONLYLabel"))
						.setVisible(isButtonVisible);
				button.setVisible(isButtonVisible);
				boolean cpyonly = button.getSelection();

				if (init) {
					if (cpyonly) {
						performCPYONLY(false);
					} else {
						performCPYONLY(true);
					}
				} else {
					button.setVisible(isButtonVisible);
					button.setEnabled(isButtonVisible);

					performCPYONLY(!cpyonly);
				}
			}
		} catch (Exception e) {
			MdLog.logError(LOG, e);
		}
	}

	/**
	 * Both REQOBJ and REQSRC must exist in g_uiObjects, as a missing one throws here. Example:
	 * "REQSRC" leaves REQSRC checked and disabled, and REQOBJ unchecked and enabled.
	 */
	protected void setRequestButtonsSelectionEditable(
			String selectedButtonName) {
		for (String buttonName : BUTTON_NAMES_FOR_VISIBILITY_AND_EDITIBILTY) {
			boolean selected = buttonName.equals(selectedButtonName);
			Button button = (Button) g_uiObjects.get(buttonName);

			button.setSelection(selected);
			button.setEnabled(!selected);
		}
	}

	protected void setFieldsVisible(boolean visible) {
		for (String fieldName : TEXT_FIELD_NAMES_FOR_VISIBILITY) {
			// Each field has its own try, so a missing label or text is logged and the remaining
			// fields are still processed.
			try {
				((Label) g_uiObjects.get(fieldName + "Label"))
				.setVisible(visible);
				((Text) g_uiObjects.get(fieldName)).setVisible(visible);
			} catch (Exception e) {
				LOG.error("", e);
			}
		}
	}

	private void attachSpecialEventHandler() {
		final Button button = (Button) g_uiObjects.get("CPYONLY");

		try {
			if (button != null) {
				// Checked CPYONLY hides the controls created after it; unchecked shows them.
				button.addMouseListener(new MouseAdapter() {
					public void mouseUp(MouseEvent event) {
						if (button.getSelection()) {
							performCPYONLY(false);
						} else {
							performCPYONLY(true);
						}
					}
				});
			}
		} catch (Exception e) {
			MdLog.logError("attachSpecialEventHandler", e);
		}

		Text text = null;
		Text mdpathText = null;
		try {
			text = (Text) g_uiObjects.get("MDOBJA");

			if (text != null) {
				g_mdobjaTextOrig = text.getText();
			}

			mdpathText = (Text) g_uiObjects.get("MDPATH");
			if (mdpathText != null) {
				// Listeners present before this method adds any; later removal uses only this
				// copy, so the key and modify listeners added below are kept.
				Listener[] listeners = mdpathText.getListeners(SWT.KeyDown);
				g_mdpathListeners = new Vector<Listener>();
				for (int i = 0; i < listeners.length; i++) {
					g_mdpathListeners.add(listeners[i]);
				}
			}

		} catch (Exception e) {
			MdLog.logError("2", e);
		}

		try {
			if (text != null) {
				text.addModifyListener(new ModifyListener() {
					public void modifyText(ModifyEvent e) {
						Text text = (Text) g_uiObjects.get("MDOBJA");

						if (text != null
								&& !text.getText().equals(g_mdobjaTextOrig)) {
							Text mdpathText = (Text) g_uiObjects.get("MDPATH");

							Iterator<Listener> it = g_mdpathListeners
									.iterator();
							Listener li = null;
							while (it.hasNext()) {
								li = it.next();

								mdpathText.removeListener(SWT.KeyDown, li);
							}

							// Once MDOBJA differs from its value when the dialog opened, the
							// KeyDown listeners MDPATH had at creation are removed. Ctrl+Space in
							// MDPATH then records MDPATH as the focus field and runs the OK
							// (verify) path. The removal iterates the snapshot taken when the
							// dialog opened, so it runs on every modification. The key listener
							// itself is added only once.
							if (g_mdpathKeyAdapter == null) {
								g_mdpathKeyAdapter = new KeyAdapter() {
									public void keyPressed(KeyEvent e) {
										if ((e.stateMask & SWT.CTRL) != 0) {
											if (e.keyCode == SWT.SPACE) {
												setFocusFieldName("MDPATH");
												RequestDialog_A_New.this
														.buttonPressed(IDialogConstants.OK_ID);
											}
										}
									}
								};
								mdpathText.addKeyListener(g_mdpathKeyAdapter);
							}
						}
					}
				});
			}
		} catch (Exception e) {
			MdLog.logError("3", e);
		}

		try {
			if (mdpathText != null) {
				// Keeps MDFPTH equal to ILILIB followed by MDPATH. Example: ILILIB "LIB/" and
				// MDPATH typed as "src" gives MDFPTH "LIB/src". ILILIB is read from the model, not
				// from its text field, so unsaved ILILIB edits are not reflected.
				mdpathText.addModifyListener(new ModifyListener() {
					public void modifyText(ModifyEvent e) {
						Text mdpathText = (Text) e.getSource();
						String mdpathValue = mdpathText.getText();
						String ililibValue = g_viewObject
								.getFieldValue("ILILIB");

						String newMdfpthValue = ililibValue + mdpathValue;
						Text mdfpthText = (Text) g_uiObjects.get("MDFPTH");
						mdfpthText.setText(newMdfpthValue);
					}
				});
			}
		} catch (Exception e) {
			MdLog.logError("4", e);
		}
	}

	/**
	 * Walks g_uiObjects in creation order until the first control whose "fieldName" data is
	 * CPYONLY. It skips the next two entries and sets the visibility of every later entry. With
	 * counter starting at 2, the first following entry drops it to 1 and the second to 0, and both
	 * are skipped. The third reaches -1 and is toggled, as is every entry after it.
	 */
	protected void performCPYONLY(boolean isFieldsAfterVisible) {
		String fieldName = null;
		boolean isFieldsBeforeReached = false;

		int counter = 2;
		Set set = g_uiObjects.keySet();
		Iterator it = set.iterator();

		while (it.hasNext()) {
			Control uiObject = (Control) g_uiObjects.get(it.next());

			if (isFieldsBeforeReached) {
				counter--;

				// Since label & text are under the same composite, cannot set
				// property of the composite.
				if (counter >= 0) {
					continue;
				} else {
					uiObject.setVisible(isFieldsAfterVisible);
				}
			} else {
				fieldName = (String) uiObject.getData("fieldName");

				if (fieldName != null) {
					if (fieldName.equals("CPYONLY")) {
						isFieldsBeforeReached = true;
					}
				}
			}
		}
	}

	/**
	 * Create the button bar controls. This method can be overwritten by
	 * subclasses to provide their own button bar.
	 * 
	 * @param parent_A the button bar.
	 */
	protected void createButtonsForButtonBar(Composite parent_A) {
		// Buttons exist only for request codes the model offers; SAVE uses the custom id 10, and
		// Cancel is always added.
		if (g_viewObject.hasRequestCode("VERIFY")) {
			createButton(parent_A, IDialogConstants.OK_ID,
					g_viewObject.getRequestCodeLabel("VERIFY"), true);
		}

		if (g_viewObject.hasRequestCode("NEXT")) {
			createButton(parent_A,
					IDialogConstants.NEXT_ID, g_viewObject
							.getRequestCodeLabel("NEXT"), false);
		}

		if (g_viewObject.hasRequestCode("SAVE")) {
			createButton(parent_A, 10, g_viewObject
					.getRequestCodeLabel("SAVE"), false);
		}

		createButton(parent_A, IDialogConstants.CANCEL_ID,
				IDialogConstants.CANCEL_LABEL, false);

		// The OK button is handed to the text modify adapter only when a VERIFY button was
		// actually created.
		if (g_textModifyAdapter != null) {
			Button okBtn_A = getButton(IDialogConstants.OK_ID);
			if (okBtn_A != null) {
				g_textModifyAdapter.setBtnOk(okBtn_A);
			}
		}

		// Resizes the shell to fit the fields and the finished button bar.
		getShell().pack(true);

	}

	/**
	 * Allows the dialog to trap a button press. On the Verify button being
	 * pressed, the request code of IDialogConstants.OK will be used.
	 *
	 * If any additional dialog buttons are used, then this method should call
	 * the buttonPressed method of the parent with the request code of 0 to
	 * verify the view object.
	 */
	protected void buttonPressed(int buttonId_A) {
		// The location is saved before any branch so initializeBounds can restore it if this
		// dialog is shown again.
		setDialogLocation();

		g_dialogPoint = getShell().getLocation();
		// The superclass is only ever given OK_ID or CANCEL_ID; the button actually pressed is
		// kept here.
		g_dialogReturnCode = buttonId_A;

		if (buttonId_A == IDialogConstants.CANCEL_ID) {
			super.buttonPressed(IDialogConstants.CANCEL_ID);
		} else if (buttonId_A == IDialogConstants.OK_ID) {
			// VERIFY path: the model is updated and sent to the controller. An empty control field
			// afterwards keeps the dialog open, refills the fields from the model and relayouts
			// it.
			fillModelFieldFromDialogFields();
			g_controller.requestObject_A("VERIFY", g_viewObject);
			if (!g_viewObject.getControlFieldValue().equals("")) {
				super.buttonPressed(IDialogConstants.OK_ID);
			} else {
				fillDialogFields();
				layout();
			}
		} else if (buttonId_A == IDialogConstants.NEXT_ID) {
			fillModelFieldFromDialogFields();
			g_controller.requestObject_A("NEXT", g_viewObject);
			if (!g_viewObject.getControlFieldValue().equals("")) {
				super.buttonPressed(IDialogConstants.OK_ID);
			} else {
				fillDialogFields();
				layout();
			}
		} else if (buttonId_A == 8) {
			fillModelFieldFromDialogFields();
			super.buttonPressed(IDialogConstants.OK_ID);
		} else if (buttonId_A == 10) {
			fillModelFieldFromDialogFields();
			super.buttonPressed(IDialogConstants.OK_ID);
		} else {
			fillModelFieldFromDialogFields();
			super.buttonPressed(IDialogConstants.OK_ID);
		}
	}

	public String getFocusFieldName() {
		return focusFieldName;
	}

	/**
	 * Set by the MDPATH Ctrl+Space handler just before it triggers the OK path.
	 */
	public void setFocusFieldName(String focusFieldName) {
		this.focusFieldName = focusFieldName;
	}
}
