/*
 * Builds an abstract Eclipse editor that lays out the fields of the IModel given as editor input
 * as a form, marks itself dirty when values change, and sends saves and other request codes back
 * through EditController. createPartControl picks the new or the old builder. Both read the input
 * into g_viewObject, g_currentOperation and g_sessionId, then add a title row with a copy label, a
 * scrolled field area and an error text, and record each widget in g_uiObjects under its field id.
 * A Repository is checked and replaced locally on save; every other model posts "SAVE", and the
 * reply's error state drives refreshEditorFields, which rewrites widget values and decorations.
 * g_clipboardObjects keeps each row's label and widget, so the form can be copied as aligned text.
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
import com.md.mdcms.controller.EditorController;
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
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Rectangle;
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
import org.eclipse.swt.widgets.ToolTip;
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

abstract public class MdEditor_2 extends EditorPart implements MdConstants, IMdEditor, ISaveablePart2 {

	private static Logger LOG = LogManager.getLogger(MdEditor_2.class);

	private Action actionCopyToClipboard;

	protected static String PROPERTY = "Property";
	protected static String Exc = "Ex.";
	protected static String VALUE = "Value";
	protected static String EXCEPTION = "Exception";

	public static FontRegistry g_fontRegistry;

	/**
	 * The two checkbox field ids that setRequestButtonsSelectionEditable treats as a pair. The
	 * chosen one is locked on and the other is unchecked and left enabled.
	 */
	private static List<String> buttonNamesForVisiblityAndEditibility = Arrays.asList(new String[] { "REQOBJ", "REQSRC" });

	/**
	 * Sets the order of the request-code buttons. createButtons walks this list and makes a button
	 * only for codes the view object offers, so a code the model offers that is absent here gets
	 * no button.
	 */
	private static List<String> REQUEST_CODE_ORDER = Arrays.asList(new String[] { "TESTCONN", "STRJOBS", "ENDJOBS", "REFRESH", "CLOSE" });
	/**
	 * View ids that refreshListViews skips. doSave refreshes the repository view itself through
	 * refreshRepository.
	 */
	private static List<String> VIEWS_NOT_TO_REFRESH = new ArrayList<String>();

	static {
		VIEWS_NOT_TO_REFRESH.add("com.md.mdcms.views.MdRepositoryView");
	}

	// eclipse vars

	protected ScrolledComposite g_scrolledComposite;
	/**
	 * Content composite inside g_scrolledComposite; every field row and request button is created
	 * in it.
	 */
	protected Composite g_compositeInScrolledComposite;

	protected Composite g_parent;
	@SuppressWarnings("unused")
	protected FormToolkit g_formToolkit;
	protected ScrolledForm g_scrolledForm;

	protected Color g_backgroundColor;

	/**
	 * One list per form row: the label text as a String, then the row's widget or control.
	 * getEditorContents reads widget values only at copy time, so a copy shows unsaved edits.
	 */
	protected List<List<Object>> g_clipboardObjects;

	/**
	 * Widgets by field id. Save, refresh, request-checkbox and prompter code all look widgets up
	 * here, so a field with no entry is skipped on refresh.
	 */
	protected Map<String, Object> g_uiObjects;
	/**
	 * Starting values of editable fields, keyed by field id. Only the old builder creates this
	 * map; on the new path it stays null and resetOriginialValues returns at once.
	 */
	protected Map<String, String> g_originalValues;

	protected EditorChangeAdapter g_editorChangeAdapter;

	protected Text g_errorText;
	protected String g_dateFormat;

	protected IModel g_triggerObject;
	@SuppressWarnings("unused")
	protected List<Object> g_lastSelections;

	/**
	 * Operation from the latest server reply. doRequestCode replaces it with every reply, error or
	 * not, and while it is null no request is sent.
	 */
	protected Operation     g_currentOperation;

	protected Integer       g_sessionId;

	protected Table         g_table;
	protected IModel      g_viewObject;

	protected String        g_props[];
	protected Label         g_detailLabel;
	protected Text          g_tableLabelText;

	protected boolean g_detailViewRequested;
	protected boolean g_dirty;
	/**
	 * Result of the last save. unwrapEditorInput starts it true; a failed Repository check or an
	 * error reply to "SAVE" sets it false. promptToSaveOnClose and the request buttons read it.
	 */
	protected boolean g_saveOk;

	/**
	 * Copy of the repository as opened or last saved. doSave validates against it and removes it
	 * from RepositoryController before the edited copy is added back.
	 */
	private Repository      g_oldRepository;

	protected String        g_listViewId;
	protected String        g_listViewSecondaryId;

	// create part controls

	@Override
    public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		// Site and input must be set here, because both builders read getEditorInput in
		// unwrapEditorInput.
		super.setSite(site);
		super.setInput(input);
	}

	@Override
    public void createPartControl(Composite parent) {
		g_parent = parent;

		g_parent.setLayout(new GridLayout());

		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		g_parent.setLayoutData(gridData);

		// In test mode the old builder is forced by overwriting the static flag, which affects
		// every editor opened afterwards, not only this one.
		if (MdPlugin.TEST) {
			MdPlugin.WORK_WITH_NEW_EDITOR = false;
		}

		if (MdPlugin.WORK_WITH_NEW_EDITOR) {
			createPartControlNew(parent);
		} else {
			createPartControlOld(parent);
		}
	}

	/**
	 * Lets WidgetFactory choose each field's widget. g_originalValues is not created on this path.
	 */
	public void createPartControlNew(Composite parent) {

		unwrapEditorInput();

		g_clipboardObjects = new ArrayList<List<Object>>();

		g_uiObjects = new HashMap<String, Object>();

		createEditorTitleComposite(parent);

		CompositeHolder compositeHolder = CompositeFactory.createDialogScrolledComposite(parent, 2);
		g_scrolledComposite           = compositeHolder.getScrolledComposite();
		g_compositeInScrolledComposite = compositeHolder.getComposite();

		g_errorText = TextFactory.createErrorText(g_parent, 1);
		g_errorText.addFocusListener(new FocusAdapter() {

			@Override
            public void focusGained(FocusEvent e) {
				// Besides coloring the error text, moves focus to the first field the reply marks
				// as wrong. The cast assumes that field's g_uiObjects entry is a Control.
				g_errorText.setBackground(g_currentOperation.getErrorColor());

				String errorFieldId = g_viewObject.getResponseOperation().getErrorFieldIdFirst();
				if (errorFieldId != null) {
					Control control = (Control) g_uiObjects.get(errorFieldId);
					control.setFocus();
				}
			}

		});

		initDialogFieldsNew();

		// Must run after the fields exist, because it looks up the REQOBJ and REQSRC widgets in
		// g_uiObjects.
		attachReqCheckboxHandler();
	}

	/**
	 * Builds each widget by field type, records editable starting values for dirty checks, and
	 * adds one trailing control per row.
	 */
	public void createPartControlOld(Composite parent) {

		unwrapEditorInput();

		g_clipboardObjects = new ArrayList<List<Object>>();

		g_uiObjects = new HashMap<String, Object>();
		g_originalValues = new HashMap<String, String>();

		createEditorTitleComposite(parent);

		CompositeHolder compositeHolder = CompositeFactory.createDialogScrolledComposite(parent, 2);
		g_scrolledComposite           = compositeHolder.getScrolledComposite();
		g_compositeInScrolledComposite = compositeHolder.getComposite();

		g_errorText = TextFactory.createErrorText(g_parent, 1);
		g_errorText.addFocusListener(new FocusAdapter() {

			@Override
            public void focusGained(FocusEvent e) {
				g_errorText.setBackground(g_currentOperation.getErrorColor());
			}

		});

		initDialogFields();
		attachReqCheckboxHandler();
	}

	private void createEditorTitleComposite(Composite parent) {

		// Two columns: the detail label built by getTableLabel, and the image label that copies
		// the form.
		Composite editorTitleComposite = new Composite(parent, SWT.NONE);
				editorTitleComposite.setLayout(new GridLayout(2, false));

		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
		editorTitleComposite.setLayoutData(gridData);

		g_detailLabel = LabelFactory.createDetailLabel(editorTitleComposite, 1, getTableLabel("", false, true, false));

		Label copyLabel = LabelFactory.createImageLabel(editorTitleComposite, copyDescriptor, "Copy editor content to clipboard");

		copyLabel.addMouseListener(new MouseAdapter() {
			@Override
            public void mouseDown(MouseEvent e) {

				// Copies first, then shows a balloon tooltip on the active shell to confirm the
				// copy.
				copyContentsToClipboard();

				// use SWT ToolTip (like "normal tooltips")
				ToolTip toolTip = new ToolTip(Display.getDefault().getActiveShell(), SWT.BALLOON);
						 toolTip.setMessage("Editor contents copied to clipboard");
						 toolTip.setVisible(true);
			}

		});
	}

	protected void copyContentsToClipboard () {

		// Each copy makes its own Clipboard and disposes it right after setContents, so no native
		// clipboard handle stays open between clicks.
		Clipboard clipboard = new Clipboard(Display.getDefault());

		TextTransfer textTransfer = TextTransfer.getInstance();

		clipboard.setContents (
				new Object [] {getEditorContents()},
				new Transfer [] {textTransfer}
				);
		clipboard.dispose();
	}

	/**
	 * Turns each stored row into strings. Plain strings are kept as they are, checkboxes give true
	 * or false, and combos, texts and labels give their current text; any other object adds
	 * nothing. For example, a row holding "Name" and a Text showing "abc" becomes the line Name,
	 * abc, and OutputAligner lines such rows up into columns.
	 */
	private Object getEditorContents() {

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
		IActionBars bars = getEditorSite().getActionBars();
		fillLocalToolBar(bars.getToolBarManager());
	}

	protected void fillLocalToolBar(IToolBarManager manager) {
		createAction();
		manager.add(actionCopyToClipboard);
	}

	private void createAction() {
		actionCopyToClipboard = new Action() {
			@Override
            public void run() {
			}
		};

		actionCopyToClipboard.setToolTipText("Copy all to clipboard");
		actionCopyToClipboard.setImageDescriptor(copyDescriptor);
	}

	// workhorses (common)

	protected IModel handleSelection(SelectionChangedEvent event) {

		// Returns the first element when it is an IModel and keeps the whole selection in
		// g_lastSelections. Any other selection, including an empty one, clears g_lastSelections
		// and returns null.
		if (event.getSelection() instanceof IStructuredSelection) {
			IStructuredSelection selection = (IStructuredSelection) event.getSelection();
			if (selection != null) {
				if (selection.getFirstElement() instanceof IModel) {
					g_lastSelections = selection.toList();
					return (IModel) selection.getFirstElement();
				}
			}
		}
		g_lastSelections = null;
		return null;
	}

	protected void unwrapEditorInput() {
		// The cast assumes the editor input is an IModel. For a Repository, a separate copy is
		// also built from its field list so doSave can compare against the values before editing.
		IModel editorInputObject = (IModel) getEditorInput();

		if (editorInputObject instanceof Repository) {
			g_viewObject = editorInputObject;
			g_oldRepository = new Repository(editorInputObject.getFieldList());
		} else {
			g_viewObject = editorInputObject;
		}

		g_sessionId = g_viewObject.getSessionId();
		g_dateFormat = MdStore.getDateFormat(g_sessionId);

		g_triggerObject = g_viewObject.getTriggerObject();
		g_currentOperation = g_viewObject.getResponseOperation();

		setPartName(((IModel) getEditorInput()).getEditorLabel());

		g_listViewId = g_viewObject.getListViewId();

		g_listViewSecondaryId = g_viewObject.getListViewSecondaryId();
		// Starts true, so isSaveOk reports success until a save actually fails.
		g_saveOk = true;
	}

	// workhorses (specific)

	protected void initDialogFieldsNew() {

		// Only the first editable field gets focus; every later field is passed false.
		boolean focusIsSet = false;

		g_editorChangeAdapter = new EditorChangeAdapter();
		g_editorChangeAdapter.setOriginalObject(g_viewObject);

		Collection<Field> fields = g_viewObject.getFieldCollection();

		for (Field field : fields) {
			Button button = null;
			try {

				if (field.canVisible()) {

					// ENTLNK fields get no row, no widget entry and no clipboard line.
					if (field.getId().equals("ENTLNK")) {
						continue; // TODO !!! with box or link crate a label next here
					}

					List<Object> clipboardObjects = new ArrayList<Object>();

					field.getLabel();
					String fieldId = field.getId();
					field.getValue();
					field.getType();

					boolean editable = field.canEdit();

					// Label column. Its text becomes the row's first clipboard entry, and the
					// field id becomes its tooltip.
					Text textLabel = TextFactory.createTextLabel(g_compositeInScrolledComposite, field, null, false, g_backgroundColor, 1, false);
							 textLabel.setToolTipText(fieldId);

					clipboardObjects.add(textLabel.getText());

					Widget widgetObject = WidgetFactory.createEditorField(g_compositeInScrolledComposite, g_viewObject, field, !focusIsSet && editable);
					if (editable) {
						focusIsSet = true;
						// Change listeners are attached only to editable fields, and
						// attachListener further limits them to checkboxes and combos.
						attachListener(widgetObject);
					}

					// Stored for every visible field, editable or not, so refreshEditorFields can
					// update read-only widgets too.
					g_uiObjects.put(fieldId, widgetObject);	// save widget

					clipboardObjects.add(widgetObject);
					g_clipboardObjects.add(clipboardObjects);

				}

			} catch (Exception e) {
				// A failing field is logged and the loop goes on, so one bad field leaves its own
				// row partly built but does not stop the rest of the form.
				MdLog.logError(e);
			}
		}

		// Request-code buttons are added after all field rows, so they sit at the bottom of the
		// form.
		createButtons(g_compositeInScrolledComposite);

	}

	/**
	 * Only Button and Combo widgets get the adapter as mouse and key listener; other widget types
	 * get nothing here.
	 */
	private void attachListener(Widget widgetObject) {
		if (widgetObject instanceof Button || widgetObject instanceof Combo) {
			Control widget = (Control) widgetObject;
			widget.addMouseListener(g_editorChangeAdapter);
			widget.addKeyListener(g_editorChangeAdapter);
		}
	}

	// all below old

	protected void initDialogFields() {

		// Cleared so every factory call below uses the default background.
		g_backgroundColor = null;

		Text text = null;
		boolean focusIsSet = false;

		g_editorChangeAdapter = new EditorChangeAdapter();
		g_editorChangeAdapter.setOriginalObject(g_viewObject);

		Collection<Field> fields = g_viewObject.getFieldCollection();

		for (Field field : fields) {
			// Reset on every pass, because later checks of text != null decide whether a Text is
			// registered and copied for this row.
			text = null;
			Button button = null;
			Combo combo = null;
			try {

				if (field.canVisible()) {

					if (field.getId().equals("ENTLNK")) {
						continue; // TODO !!! with box or link crate a label next here
					}

					List<Object> clipboardObjects = new ArrayList<Object>();

					field.getLabel();
					String fieldName = field.getId();
					String fieldValue = field.getValue();
					String fieldType = field.getType();

					boolean editable = field.canEdit();

					Text textLabel = TextFactory.createTextLabel(g_compositeInScrolledComposite, field, null, false, g_backgroundColor, 1, false);
							 textLabel.setToolTipText(fieldName);

					clipboardObjects.add(textLabel.getText());
					// Field type "B" becomes a checkbox, "L" a drop-down, and anything else a text
					// area or a detail text.
					if ("B".equals(fieldType)) {

						button = ButtonFactory.createCheckbox(g_compositeInScrolledComposite, field, g_backgroundColor, 2);

						if (!focusIsSet && editable) {
							button.setFocus();
							focusIsSet = true;
						}

						// Only editable checkboxes carry fieldName and fieldType data and the
						// change listeners, but every checkbox is registered so a refresh can set
						// its selection.
						if (editable) {
							button.setData("fieldName", fieldName);
							button.setData("fieldType", fieldType);
							button.addMouseListener(g_editorChangeAdapter);
							button.addKeyListener(g_editorChangeAdapter);
						}

						g_uiObjects.put(fieldName, button);	// save button
						clipboardObjects.add(button);

					} else if ("L".equals(fieldType)) {

						// The factory can return a control that is not a Combo. Such a control is
						// only copied to the clipboard row and never registered.
						Control control = ControlFactory.createEditorDropDown(g_compositeInScrolledComposite, field, g_sessionId, g_backgroundColor, 2);
						if (control instanceof Combo) {

							combo = (Combo) control;
							if (!focusIsSet && editable) {
								combo.setFocus();
								focusIsSet = true;
							}

							// A combo is registered in g_uiObjects only when editable, so
							// read-only combos are not touched by refreshEditorFields.
							if (editable) {
								combo.setData("fieldName", fieldName);
								combo.setData("fieldType", fieldType);
								combo.addModifyListener(g_editorChangeAdapter);

								g_uiObjects.put(fieldName, combo);
							}
						}
						clipboardObjects.add(control);

					} else {
						if (TextFactory.isTextArea(g_viewObject, fieldName)) {

							text = TextFactory.createTextArea(g_compositeInScrolledComposite, field, g_viewObject, 2);

						} else {

							Control control = ControlFactory.createDetailText(g_compositeInScrolledComposite, field, g_viewObject, g_backgroundColor, 2);
							if (control instanceof Text) {
								text = (Text) control;

							} else {
								// A detail control that is not a Text is registered and copied
								// here. For a Text, both happen below, together with its data and
								// listener.
								g_uiObjects.put(fieldName, control);
								clipboardObjects.add(control);
							}
						}

						if (!focusIsSet && editable) {
							text.setFocus();
							focusIsSet = true;
						}
					}


					if (text != null) {
						// fieldType stored here lets refreshEditorFields convert "D" and "T"
						// values to the session's external format.
						text.setData("fieldName", fieldName);
						text.setData("fieldType", fieldType);
						text.addModifyListener(g_editorChangeAdapter);
						g_uiObjects.put(fieldName, text);
					}
					if (editable) {
						// Only editable fields get a starting value, and checkIfDirty hands
						// exactly this map to MdUtil for comparison.
						g_originalValues.put(fieldName, fieldValue);
					}

					if (text != null) {
						clipboardObjects.add(text);
					}

					// Each row ends with exactly one trailing control: a date picker, a New RFP,
					// New Task or New Subtask button, a Command Prompter button, or a filler label
					// when none applies.
					if ("D".equals(fieldType) && editable) {

						LabelFactory.createDatePicker(g_compositeInScrolledComposite, field, text, g_dateFormat);


					} else if ("MDRFP".equals(fieldName) && editable) { // TODO Move this in listener ? 
						Button buttonRfp = new Button(g_compositeInScrolledComposite, SWT.NO_FOCUS);
						buttonRfp.setText("New RFP");
						GridData gridData = new GridData(100, 20);
						buttonRfp.setLayoutData(gridData);
						buttonRfp.addMouseListener(new MouseAdapter() {
							@Override
                            public void mouseDown(MouseEvent e) {
								createRFP();
							}
						});
					} else if ("MDNTASK".equals(fieldName) && editable) { // TODO Move this in listener ? 
						Button buttonTask = new Button(g_compositeInScrolledComposite, SWT.NO_FOCUS);
						buttonTask.setText("New Task");
						GridData gridData = new GridData(100, 20);
						buttonTask.setLayoutData(gridData);
						buttonTask.setData("fieldName", fieldName);
						// The change adapter gets this button. It starts hidden while the MDNPROJ
						// value is empty.
						g_editorChangeAdapter.setBtnTask(buttonTask);

						buttonTask.addMouseListener(new MouseAdapter() {
							@Override
                            public void mouseDown(MouseEvent e) {
								doCreateTask("MDNPROJ", "MDNTASK");
							}
						});
						if ("".equals(g_viewObject.getFieldValue("MDNPROJ"))) {
							buttonTask.setVisible(false);
						}
					} else if ("MDNSTSK".equals(fieldName) && editable) { // TODO Move this in listener ? 
						Button buttonSubtask = new Button(g_compositeInScrolledComposite, SWT.NO_FOCUS);
						buttonSubtask.setText("New Subtask");
						GridData gridData = new GridData(100, 20);
						buttonSubtask.setLayoutData(gridData);
						buttonSubtask.setData("fieldName", fieldName);
						g_editorChangeAdapter.setBtnSubtask(buttonSubtask);

						buttonSubtask.addMouseListener(new MouseAdapter() {
							@Override
                            public void mouseDown(MouseEvent e) {
								doCreateSubtask("MDNPROJ", "MDNTASK", "MDNSTSK");
							}
						});
						// Hidden while there is no project or MdUtil reports the task number as
						// empty, since a subtask needs both values.
						if ("".equals(g_viewObject.getFieldValue("MDNPROJ"))
								|| MdUtil.isEmptyNumberField(g_viewObject.getFieldValue("MDNTASK"))) {
							buttonSubtask.setVisible(false);
						}
					} else if (MdStore.commandPrompterFields.contains(fieldName)) { // TODO Move this in listener ? 

						Button buttonCommand = new Button(g_compositeInScrolledComposite, SWT.NO_FOCUS);
						buttonCommand.setText("Command Prompter");
						GridData gridData = new GridData(150, 30);
						buttonCommand.setLayoutData(gridData);

						buttonCommand.addMouseListener(new MouseAdapter() {
							@Override
                            public void mouseDown(MouseEvent e) {
								showCommandPrompter();
							}
						});

					} else {
						LabelFactory.createFillerDetailLabel(g_compositeInScrolledComposite, g_backgroundColor);
					}
					// The row goes on the clipboard list only after its trailing control exists.
					g_clipboardObjects.add(clipboardObjects);
				}


			} catch (Exception e) {
				MdLog.logError(e); 
			}
		}

		createButtons(g_compositeInScrolledComposite);

	}

	private void createButtons(Composite g_compositeInScrolledComposite) {
		// For each code in REQUEST_CODE_ORDER, scans the view object's request code items and
		// makes a button on a matching id. For example, with TESTCONN, REFRESH and CLOSE on offer,
		// the buttons appear in that order, whatever order the set iterates in.
		for(String requestCode: REQUEST_CODE_ORDER) {
			Set<Item> requestcodeItems = g_viewObject.getRequestCodes();
			for(Item item: requestcodeItems) {
				if(item.getId().equals(requestCode)) {
					createButtonRequestCodeBtn(requestcodeItems.size(), item.getId());
				}
			}
		}
	}

	private void createButtonRequestCodeBtn(int requestCodeCount, final String requestCode) {
		// The span uses the size of the whole request code set, including codes with no button.
		// With 5 codes, 3 / 3 gives span 1; with 4 codes, 3 / 2 gives 1; with 3 codes the span is
		// 3; with 2 or fewer, the zero guard also gives 3.
		int totalRequestCodes = requestCodeCount - 2;
		int buttonSpan = totalRequestCodes > 0 ? 3 / totalRequestCodes : 3;
		Button button = new Button(g_compositeInScrolledComposite, SWT.NO_FOCUS);
		button.setText(g_viewObject.getRequestCodeLabel(requestCode));
		GridData gridData = new GridData();
		gridData.grabExcessHorizontalSpace = false;
		gridData.grabExcessVerticalSpace = false;
		gridData.horizontalAlignment = GridData.CENTER;
		gridData.horizontalSpan = buttonSpan;
		button.setLayoutData(gridData);
		button.addMouseListener(new MouseAdapter() {
			@Override
            public void mouseDown(MouseEvent e) {
				// A dirty editor first asks to save. If the save is answered yes and fails, the
				// request is skipped. List views are refreshed either way, and the editor closes
				// after a request that ran without an error message, unless the request was
				// REFRESH.
				boolean runRequest = true;
				boolean hasMessage = false;
				if (isDirty()) {
					if (MessageDialog.openQuestion(Display.getDefault().getActiveShell(), "Save before running the request", "Do you want to save before running the request?")) {
						doRequestCode("SAVE");
						if(!g_saveOk) {
							runRequest = false;
						}
					}
				}
				if(runRequest) {
					hasMessage = doRequestCode(requestCode);
				}
				refreshListViews();
				if(runRequest && !requestCode.equals("REFRESH") && !hasMessage)
					EditorController.closeEditorsFor(Arrays.asList(new IModel[] { g_viewObject }));
			}
		});
	}

	protected void createPartControlEnd() {

		// Sets the content to its preferred size. On every resize the scroll minimum becomes the
		// height the parent needs at the content's current width.
		g_compositeInScrolledComposite.setSize(g_compositeInScrolledComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		g_scrolledComposite.addControlListener(new ControlAdapter() {
			@Override
            public void controlResized(ControlEvent e) {
				Rectangle clientArea = g_compositeInScrolledComposite.getClientArea();
				g_scrolledComposite.setMinSize(g_parent.computeSize(clientArea.width, SWT.DEFAULT));
			}
		});

		// Gives the change adapter this editor and the widget map; this must happen after
		// g_uiObjects is filled.
		g_editorChangeAdapter.setEditor(this);
		g_editorChangeAdapter.setWidgets(g_uiObjects);

	}

	/**
	 * Sends the model with the request code through EditController.save and returns true only when
	 * the reply has a non-empty error message. A null reply or a null g_currentOperation returns
	 * false and leaves the editor unchanged.
	 */
	public boolean doRequestCode(String requestCode) {

		if (g_currentOperation != null) {

			Operation inOperation = EditController.save(g_viewObject, g_currentOperation, requestCode);
			if (inOperation != null) {
				MdLog.logDebug(LOG, "doRequestCode");

				String errorMessage = inOperation.getErrorMessage();

				g_currentOperation = inOperation;

				// On error the message is shown, the reply is attached to the model so its fields
				// carry error flags, and the widgets are redrawn with decorations. A failed "SAVE"
				// also clears g_saveOk.
				if (!"".equals(errorMessage)) { // Error
					g_errorText.setText(errorMessage);
					g_errorText.setVisible(true);

					g_errorText.setBackground(inOperation.getErrorColor());

					g_viewObject.attachError(inOperation);
					refreshEditorFields(errorMessage, requestCode, null);

					if (requestCode.equals("SAVE")) {
						setSaveOk(false);
					}

					g_errorText.setBackground(inOperation.getErrorColor());
					return true;

				} else {
					// On success the reply becomes the model's response operation. For "SAVE", the
					// dirty flag is cleared and the title, list views and related editor are
					// refreshed before the fields are redrawn.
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

					refreshEditorFields(errorMessage, requestCode, null);
				}
			}

		} else {
			MdLog.logError("else not implemented -> doSave -> MdEditor: object: " + g_viewObject.getClass().getName(),
					new Exception("else not implemented -> doSave -> MdEditor: object: " + g_viewObject.getClass().getName()));
		}
		return false;
	}

	@Override
    public void doSave(IProgressMonitor monitor) {

		// Repository editors validate and replace the repository locally; every other model is
		// saved by posting the "SAVE" request code.
		if (g_viewObject instanceof Repository) {

			MdLog.logInfo("Repository changed");

			Repository newRepository = new Repository(g_viewObject.getFieldList());

			Object uiObject = g_uiObjects.get("password");
			// setPassword is called only when the password text is not blank; a blank entry leaves
			// newRepository as built from the field list.
			if (uiObject != null) {
				Text text = (Text) uiObject;
				String textValue = text.getText();
				if (!textValue.trim().equals("")) {
					newRepository.setPassword(textValue);
				}
			}

			// Validated against the old repository, its unique id and its default flag; any error
			// message is read back from newRepository right after.
			newRepository.plausi("edit", g_oldRepository, g_oldRepository.getUniqueId(), String.valueOf(g_oldRepository.isDefaultRepository()), false);
			String errorMessage = newRepository.getErrorMessage();

			if (errorMessage != null && !"".equals(errorMessage)) {
				setSaveOk(false);
				g_errorText.setText(newRepository.getErrorMessage());
				g_errorText.setBackground(SWTResourceManager.getColor(SWT.COLOR_RED));
				g_errorText.setVisible(true);

			} else {

				g_errorText.setText("");
				g_errorText.setVisible(false);

				// The old entry is removed and the new one inserted at the index removeRepository
				// returned, so the repository keeps its place in the list.
				int removeIndex = RepositoryController.removeRepository(g_oldRepository);
				RepositoryController.addRepository(newRepository, removeIndex);

				// The view object and the snapshot become separate fresh copies of the saved
				// repository, so the next save compares against what was just stored.
				g_viewObject = new Repository(newRepository.getFieldList());
				g_oldRepository = new Repository(newRepository.getFieldList());

				setSaveOk(true);
				setDirty(false);

				g_detailLabel.setText(getTableLabel("", false, true, false));

				ConnectionController.putToRepositoryJustEdited(newRepository);

				MdRepositoryView repositoryView = (MdRepositoryView) ViewController.findView("com.md.mdcms.views.MdRepositoryView", null);
				if (repositoryView != null) {
					repositoryView.refreshRepository(newRepository);
				}
			}
			// Runs on success and on failure. Passing newRepository lets its per-field error flags
			// decorate the matching widgets.
			refreshEditorFields(errorMessage, "SAVE", newRepository);

		} else {
			if (g_currentOperation != null) {

				doRequestCode("SAVE");

				// Focus on the error text runs its focus listener, which colors it and, on the new
				// path, jumps to the first field marked wrong.
				g_errorText.forceFocus();

			} else {
				MdLog.logError("else not implemented -> doSave -> MdEditor: object: " + g_viewObject.getClass().getName(),
						new Exception("else not implemented -> doSave -> MdEditor: object: " + g_viewObject.getClass().getName()));
			}
		}
	}

	protected void refreshEditorFields(String errorMessage) {
		refreshEditorFields(errorMessage, "SAVE", null);
	}

	protected void refreshEditorFields(String errorMessage, String requestCode, Repository plausiRepo) {

		// An empty message resets the adapter's baseline and the stored starting values to the
		// current model, so the editor no longer counts as changed.
		if ("".equals(errorMessage)) {
			g_editorChangeAdapter.setOriginalObject(g_viewObject);
			resetOriginialValues();
		}

		// The adapter is disabled while widgets are rewritten, so the modify events that setText
		// fires reach a disabled adapter.
		g_editorChangeAdapter.setDisabled(true);

		Collection<Field> fields = g_viewObject.getFieldCollection();
		for (Field field : fields) {

			Object object = g_uiObjects.get(field.getId());

			boolean hasError = false;
			// A plausi repository can add error flags that the view object's own fields do not
			// carry.
			if (plausiRepo != null) {
				Field plausiRepoField = plausiRepo.getFieldsField(field.getId());
				if (plausiRepoField != null && plausiRepoField.isHasError()) {
					hasError = true;
				}
			}

			// Fields without a registered widget, such as read-only combos, are skipped.
			if (object != null) {
				if (object instanceof Text) {
					Text text = (Text) object;

					String fieldType = (String) text.getData("fieldType");

					String fieldValue = field.getValue();

					if (g_viewObject instanceof Repository && field.isPassword()) {
						// Repository passwords are never written back into a text.
						fieldValue = "";
					}

					// The cast relies on a ControlDecoration stored on the widget under the key
					// "decoration".
					ControlDecoration controlDecoration = (ControlDecoration) text.getData("decoration");

					// When several fields are wrong, each one takes focus in turn, so focus ends
					// on the last flagged widget in field order.
					if (field.isHasError() || hasError) {
						controlDecoration.setDescriptionText(errorMessage);
						controlDecoration.show();
						text.setFocus();

					} else {
						controlDecoration.hide();

						if (fieldType != null) {
							if (fieldType.equals("D")) {
								// Dates and times are turned from stored form into the session's
								// display format before being shown.
								fieldValue = DateTimeUtil.convertDateToExtern(fieldValue, g_sessionId);
							} else if (fieldType.equals("T")) {
								fieldValue = DateTimeUtil.convertTimeToExtern(fieldValue, g_sessionId);
							}
						}

						// For a Repository the text is not rewritten, so it keeps what the user
						// typed.
						if (g_viewObject instanceof Repository) {
							field.isPassword();
						} else {
							text.setText(fieldValue);
						}
					}

				} else if (object instanceof Label) {
					// Labels get the raw field value, with no date or time conversion.
					Label label = (Label) object;
					label.setText(field.getValue());

				} else if (object instanceof Combo) {
					Combo combo = (Combo) object;
					// A combo's value is never rewritten here, and only the field's own error flag
					// is checked, not the plausi repository.
					ControlDecoration controlDecoration = (ControlDecoration) combo.getData("decoration");

					if (field.isHasError()) {
						controlDecoration.setDescriptionText(errorMessage);
						controlDecoration.show();
						combo.setFocus();

					} else {
						controlDecoration.hide();
					}

				} else if (object instanceof Button) {
					Button button = (Button) object;
					// Checkbox state comes from the field's boolean value on every refresh.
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

		g_editorChangeAdapter.setDisabled(false);

	}

	private void resetOriginialValues() {
		// Returns early on the new builder path, where the map was never created.
		if (g_originalValues == null) {
			return;
		}
		Collection<Field> fields = g_viewObject.getFieldCollection();
		for (Field field : fields) {
			String key = field.getId();
			String value = field.getValue();
			// Only keys that already hold a non-null value are updated, which keeps the map
			// limited to editable fields.
			if (g_originalValues.get(key) != null) {
				g_originalValues.put(key, value);
			}
		}
	}

	protected void refreshListViews() {
		// Refreshes the list view this editor was opened from, unless it is in
		// VIEWS_NOT_TO_REFRESH.
		if (g_listViewId != null) {
			if (!VIEWS_NOT_TO_REFRESH.contains(g_listViewId)) {
				ViewController.refreshView(g_listViewId,  g_sessionId, g_listViewSecondaryId);
			}
		}
	}

	private void refreshRelatedEditor() {
		// The model's object store, when set, is cast to MdAttributePipelineEditorOld and its list
		// refreshed. A failed cast or any other exception is only logged.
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
    public void doSaveAs() {
	}

	/**
	 * The returned value, possibly "", replaces the text of taskFieldName.
	 */
	protected void doCreateTask(String projectFieldName, String taskFieldName) {
		String value = createTask(projectFieldName);
		// An empty value, from a cancel or a failure, leaves the task text unchanged. Otherwise
		// the cast assumes the task field's widget is a Text.
		if (!"".equals(value)) {
			((Text) g_uiObjects.get(taskFieldName)).setText(value);
		}
	}

	protected void doCreateSubtask(String projectFieldName, String taskFieldName, String subtaskFieldName) {
		// Same rule as doCreateTask: the subtask text changes only when a non-empty number comes
		// back.
		String value = createSubtask(projectFieldName, taskFieldName);
		if (!"".equals(value)) {
			((Text) g_uiObjects.get(subtaskFieldName)).setText(value);
		}
	}

	protected void createRFP() {
		try {

			IModel treeObject = AddController.preAdd(g_viewObject, RFP.class);
			// If preAdd reports not ok, the method returns without a dialog or any message.
			if (!treeObject.isOk()) {
				return;
			}
			
			AddModelDialog amd = new AddModelDialog(g_parent.getShell(), treeObject, "Add");
			if (amd.open() == Window.OK) {
				treeObject = (ITreeObject) amd.getModel();
				// The MDRFP value of the added RFP is written into this editor's MDRFP text.
				// Failures are logged and reported through MdMessage.
				String value = treeObject.getFieldValue("MDRFP");
				((Text) g_uiObjects.get("MDRFP")).setText(value);
			}

		} catch (Exception e) {
			MdLog.logError("Error: actionAdd", e);
			new MdMessage(g_sessionId, Integer.valueOf(30), "Problem adding RFP", e, true);
		}
	}

	/**
	 * Copies the project value from projectFieldName into MDPROJ of a new task before opening the add dialog.
	 * Returns "" when the dialog is cancelled or the add fails.
	 */
	protected String createTask(String projectFieldName) {
		String returnValue = "";
		try {
			ITreeObject task = new Task();
			task.setModel(g_viewObject);
			
			String mdnprojValue = g_viewObject.getFieldValue(projectFieldName);
			// The new task is linked to this model and seeded with the project value under MDPROJ,
			// whatever the source field is called.
			task.getFields().put("MDPROJ", new Field("MDPROJ", mdnprojValue));
			
			ITreeObject treeObject = AddController.preAddNew(task, Task.class);

			// map task and subtask with same fields
			treeObject.getFieldMapping().put("MDGRP", Arrays.asList(new String[] { "MDAGRP","MDTSTG", }));
			treeObject.getFieldMapping().put("MDUSER", Arrays.asList(new String[] { "MDAUSER","MDTSTU", }));

			// Two content-assist pairings, each written as two field ids joined by a semicolon.
			treeObject.getContentAssistConnection().add("MDAGRP;MDAUSR");
			treeObject.getContentAssistConnection().add("MDTSTG;MDTSTU");

			// The dialog opens only when preAddNew reports ok; otherwise "" is returned.
			if (treeObject.isOk()) {
				AddProjTaskSubtaskDialog addDialog = new AddProjTaskSubtaskDialog(g_parent.getShell(), treeObject, "Add");

				if (addDialog.open() == Window.OK) {
					treeObject = (ITreeObject) addDialog.getModel();
					returnValue = treeObject.getFieldValue("MDTASK");
				}
			}

		} catch (Exception e) {
			MdLog.logError("Error: actionAdd", e);
			new MdMessage(g_sessionId, Integer.valueOf(30), "Problem adding task", e, true);
		}
		return returnValue;

	}

	/**
	 * Works like createTask, but also seeds MDTASK from taskFieldName and returns the new MDSTSK
	 * value, or "" on cancel or failure.
	 */
	protected String createSubtask(String projectFieldName, String taskFieldName) {
		String returnValue = "";
		try {

			ITreeObject subtask = new Subtask();
			subtask.setModel(g_viewObject);

			String mdnprojValue = g_viewObject.getFieldValue(projectFieldName);
			subtask.getFields().put("MDPROJ", new Field("MDPROJ", mdnprojValue));

			String mdtaskValue = g_viewObject.getFieldValue(taskFieldName);
			subtask.getFields().put("MDTASK", new Field("MDTASK", mdtaskValue));

			ITreeObject treeObject = AddController.preAddNew(subtask, Subtask.class);

			// map task and subtask with same fields
			treeObject.getFieldMapping().put("MDGRP", Arrays.asList(new String[] { "MDAGRP","MDTSTG", }));
			treeObject.getFieldMapping().put("MDUSER", Arrays.asList(new String[] { "MDAUSER","MDTSTU", }));

			treeObject.getContentAssistConnection().add("MDAGRP;MDAUSR");
			treeObject.getContentAssistConnection().add("MDTSTG;MDTSTU");

			if (treeObject.isOk()) {
				AddProjTaskSubtaskDialog addDialog = new AddProjTaskSubtaskDialog(g_parent.getShell(), treeObject, "Add");

				if (addDialog.open() == Window.OK) {
					treeObject = (ITreeObject) addDialog.getModel();
					returnValue = treeObject.getFieldValue("MDSTSK");
				}
			}

		} catch (Exception e) {
			MdLog.logError("Error: actionAdd", e);
			new MdMessage(g_sessionId, Integer.valueOf(30), "Problem adding subtask", e, true);
		}
		return returnValue;
	}

	/**
	 * Opens the IBM Toolbox CommandPrompter Swing dialog against this session's AS400 system. It
	 * starts from the text of the first field in MdStore.commandPrompterFields that has a widget
	 * here, and on confirm writes the built command back into that text.
	 */
	protected void showCommandPrompter() {
		JFrame frame = new JFrame();
		frame.getContentPane().setLayout(new FlowLayout()); // Helps Controls to land well in the Dialog
		// The lookup chain assumes this model's session is registered in ConnectionController.
		AS400 system = ConnectionController.getRepositoriesWithSession().get(g_viewObject.getSessionId()).getiSeriesSession().getAs400();

		String cmdInString = null;

		Object textObject = null;
		String commandPrompterName = null;

		for (String commandPromptFieldName : MdStore.commandPrompterFields) {
			textObject = g_uiObjects.get(commandPromptFieldName);
			if (textObject != null) {
				commandPrompterName = commandPromptFieldName;
				break;
			}
		}

		// With no prompter field on this form, nothing is shown.
		if (textObject != null) {

			cmdInString = ((Text) textObject).getText();

			MdLog.logInfo("commandInput: " + cmdInString);

			CommandPrompter commandPrompter = new CommandPrompter(frame, system, cmdInString);

			// 0: dialog confirmed
			if (commandPrompter.showDialog() == 0) {
				String cmdOutString = commandPrompter.getCommandString();
				MdLog.logInfo("Command string: " + cmdOutString);

				((Text) g_uiObjects.get(commandPrompterName)).setText(cmdOutString);
			}
		}

	}

	@Override
    public IModel getViewObject() {
		return g_viewObject;
	}

	@Override
    public Shell getShell() {
		return g_parent.getShell();
	}

	/**
	 * Repositories use a separate comparison in MdUtil. In both cases, when nothing differs from
	 * the starting values, the error text is cleared and hidden too, so undoing every edit also
	 * hides an earlier error.
	 */
	@Override
    public void checkIfDirty() {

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

	protected String getTableLabel(
			String addition,
			boolean more,
			boolean detail,
			boolean stringFromParent
			) {
		return getTableLabel("", false, true, false, false);
	}

	/**
	 * Builds nickname, " - ", then the addition or, when it is null, the model's class name. With
	 * detail set, it adds " Detail for ", the model name, ": " and a string for the model. For
	 * example, nickname DEV, addition "" and detail true give "DEV -  Detail for " plus name and
	 * string, with two spaces after the dash.
	 */
	protected String getTableLabel(
			String addition,
			boolean more,
			boolean detail,
			boolean stringFromParent,
			boolean specialEditorLabel
			) {

		StringBuffer sb = new StringBuffer();

		if (g_viewObject instanceof Repository) {
			sb.append(((Repository) g_viewObject).getNickname());
		} else {
			// Non-repository models take the nickname of the repository bound to this editor's
			// session.
			sb.append(ConnectionController.getRepositoriesWithSession().get(g_sessionId).getNickname());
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
			} else if (specialEditorLabel) {
				sb.append(g_viewObject.toSpecialString());
			} else {
				sb.append(g_viewObject.toString());
			}
		}

		// The " for " part is never added for a Repository, even when more is true.
		if (!(g_viewObject instanceof Repository) && more) {
			sb.append(" for ");
			sb.append(g_viewObject.getName());
			sb.append(": ");

			if (stringFromParent) {
				sb.append(((ITreeObject) g_viewObject).getParent().toString());
			} else if (specialEditorLabel) {
				sb.append(g_viewObject.toSpecialString());
			} else {
				sb.append(g_viewObject.toString());
			}
		}
		return sb.toString();
	}

	@Override
    public void setDirty(boolean dirty) {
		g_dirty = dirty;
		// Firing PROP_DIRTY makes the workbench re-read isDirty and update the editor tab and save
		// state.
		firePropertyChange(IEditorPart.PROP_DIRTY);
	}

	@Override
    public boolean isDirty() {
		return g_dirty;
	}

	@Override
    public boolean isSaveAsAllowed() {
		return false;
	}

	@Override
    public void setFocus() {
		// Activates this editor on its workbench page.
		getSite().getPage().activate(this);
	}

	/**
	 * Button index 0 is Yes, 1 is No and 2 is Cancel, and Cancel is the default; Escape and the
	 * window's close button (-1) cancel as Cancel does. A failed save returns CANCEL so the editor
	 * stays open with its changes. After a successful save, NO is
	 * returned because the data is already stored.
	 */
	public int promptToSaveOnClose() {
		if (isDirty()) {
			
			MessageDialog messageDialog = new MessageDialog(
					getShell(), "Save Resource", null,
					"'" + g_viewObject.getClass().getSimpleName() + "' has been modified. Save changes?", MessageDialog.QUESTION_WITH_CANCEL,
					new String[] { "Yes", "No", "Cancel" }, 2);
			int dialogReturnCode = messageDialog.open();
			if (dialogReturnCode == 0) {
				doSave(new NullProgressMonitor());
				if (!isSaveOk()) {
					return ISaveablePart2.CANCEL;
				}
			} else if (dialogReturnCode != 1) {
				return ISaveablePart2.CANCEL;
			}
			return ISaveablePart2.NO;
		} else {
			return ISaveablePart2.NO;
		}
	}

	/**
	 * Applies the pair rule once at start, with REQSRC checked first so it wins when both are on.
	 * After that it reapplies the rule whenever a click leaves a checkbox checked; unchecking does
	 * nothing here. Any exception is logged and the handler setup stops.
	 */
	private void attachReqCheckboxHandler() {
		final Button reqobjButton = (Button) g_uiObjects.get("REQOBJ");
		final Button reqsrcButton = (Button) g_uiObjects.get("REQSRC");
		try {
			if(reqobjButton != null) {
				if(reqsrcButton.getSelection()) {
					setRequestButtonsSelectionEditable("REQSRC");
				} else if(reqobjButton.getSelection()) {
					setRequestButtonsSelectionEditable("REQOBJ");
				}

				reqobjButton.addMouseListener(new MouseAdapter() {
					@Override
                    public void mouseUp(MouseEvent e) {
						if(reqobjButton.getSelection()) {
							setRequestButtonsSelectionEditable("REQOBJ");
						}
					}
				});
			}
			if(reqsrcButton != null) {
				reqsrcButton.addMouseListener(new MouseAdapter() {
					@Override
                    public void mouseUp(MouseEvent e) {
						if(reqsrcButton.getSelection()) {
							setRequestButtonsSelectionEditable("REQSRC");
						}
					}
				});
			}
		} catch(Exception e) {
			MdLog.logError("attachReqCheckboxHandler", e);
		}
	}

	/**
	 * Example: "REQOBJ" checks and disables REQOBJ and sets its model value to "true", while
	 * REQSRC is unchecked, enabled and set to "false". The locked one can only be cleared by
	 * checking the other.
	 */
	protected void setRequestButtonsSelectionEditable(String selectedButtonName) {
		for(String buttonName: buttonNamesForVisiblityAndEditibility) {
			boolean selected = buttonName.equals(selectedButtonName);
			Button button = (Button) g_uiObjects.get(buttonName);
			button.setSelection(selected);
			button.setEnabled(!selected);
			g_viewObject.setFieldValue(buttonName, selected?"true":"false");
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
		// Set by doRequestCode for "SAVE" replies and by doSave for repositories.
		this.g_saveOk = saveOk;
	}
}
