/*
 * Base Eclipse editor that shows the fields of one IModel as a two-column form of label and value
 * widgets, with request-code buttons, an error line and a copy-to-clipboard icon.
 * createPartControl reads the model from the editor input, builds the title row and error text,
 * then runs initDialogFields1, 2 and 3 in that order to build the scrolled content, one widget per
 * visible field, the buttons and the handlers. Widgets are kept in g_UiObjects by field id, and
 * editable values in g_originialValues. checkIfDirty compares those values with the model. Saving
 * and request buttons send the model through EditController.save, or through RepositoryController
 * for a Repository, and refreshEditorFields then writes results and error decorations back.
 * Changing the MDIMPL combo rebuilds the whole form.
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
import com.md.mdcms.controller.EditorController;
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
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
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
import org.eclipse.swt.widgets.ToolTip;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.ISaveablePart2;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.part.EditorPart;

/**
 * Holds the widget maps and flags that the form-building, save and refresh methods share;
 * g_viewObject is the model they all read and write.
 */
public abstract class MdEditor3 extends EditorPart
		implements MdConstants, IMdEditor, ISaveablePart2 {

	private static Logger LOG = LogManager.getLogger(MdEditor3.class);

	/**
	 * Built by createAction and added to the editor toolbar by fillLocalToolBar.
	 */
	private Action actionCopyToClipboard;
	
	/**
	 * constants
	 */
	protected static String PROPERTY = "Property";
	protected static String Exc = "Ex.";
	protected static String VALUE = "Value";
	protected static String EXCEPTION = "Exception";

	public static FontRegistry g_fontRegistry;

	/**
	 * Checkbox field ids handled as a pair by setRequestButtonsSelectionEditable: the chosen one
	 * is checked and disabled, the other unchecked and enabled.
	 */
	private static List<String> buttonNamesForVisiblityAndEditibility = Arrays.asList("REQOBJ", "REQSRC");
	/**
	 * Sets the left-to-right order of request buttons; createButtons only makes a button for a
	 * code that is in this list and also in the model's request codes, so other codes get no
	 * button.
	 */
	private static List<String> REQUEST_CODE_ORDER = Arrays.asList("TESTCONN", "STRJOBS", "ENDJOBS", "REFRESH", "CLOSE");

	// / views which do not refresh when editor with same content is updated
	private static List<String> VIEWS_NOT_TO_REFRESH = new ArrayList<String>();

	static {
		// / views which do not refresh when editor with same content is updated
		VIEWS_NOT_TO_REFRESH.add("com.md.mdcms.views.MdRepositoryView");
	}

	/**
	 * Scroll container created in initDialogFields1 whose content is g_c1.
	 */
	protected ScrolledComposite g_sc1;
	protected Color g_backgroundColor;
	/**
	 * Two-column grid holding the label/value pairs and the request buttons; processComboChange
	 * disposes all its children and fills it again.
	 */
	protected Composite g_c1;
	/**
	 * One row per visible field: the label text, then the value widget or null. getEditorContents
	 * reads the widgets at copy time, so unsaved edits are copied too.
	 */
	protected List<List<Object>> g_clipboardObjects;
	/**
	 * Field id to value widget, read by refreshEditorFields, updateEditorUI and the change
	 * adapter; the MDIMPL combo is kept in g_changeCombo instead.
	 */
	protected Map<String, Object> g_UiObjects;
	/**
	 * Value of each editable field as last loaded or saved; checkIfDirty compares it with the
	 * model, and resetOriginialValues only rewrites keys already present.
	 */
	protected Map<String, String> g_originialValues;
	/**
	 * Listener on the value widgets; the code disables it while it writes widget values itself,
	 * and initDialogFields2 replaces it with a fresh instance on each build.
	 */
	protected EditorChangeAdapter g_editorChangeAdapter;
	/**
	 * Error line between the title row and the content, shown only while the last request or save
	 * returned a message.
	 */
	protected Text g_errorText;

	/**
	 * Read from MdStore for the session in unwrapEditorInput.
	 */
	protected String g_dateFormat; // specific date format of session
	protected Composite g_parent;
	protected FormToolkit g_formToolkit;
	protected ScrolledForm g_scrolledForm;

	/**
	 * Taken from the model in unwrapEditorInput.
	 */
	protected IModel g_triggerObject;
	/**
	 * Full selection list stored by handleSelection, or null when the first element was not an
	 * IModel.
	 */
	protected List<Object> g_lastSelections;
	/**
	 * Starts as the model's response operation and is replaced by each operation
	 * EditController.save returns; while it is null, doRequestCode only logs an error.
	 */
	protected Operation g_currentOperation;

	/**
	 * Session key used for the connection lookup, the date format and date and time conversion.
	 */
	protected Integer g_sessionId;

	protected Table g_table;

	/**
	 * The model being edited, cast from the editor input; a successful Repository save replaces it
	 * with the new Repository.
	 */
	protected IModel g_viewObject;

	protected String[] g_props;

	protected Label g_detailLabel;
	protected Text g_tableLabelText;

	// / some flags
	protected boolean g_detailViewRequested;
	/**
	 * Backs isDirty; changed through setDirty so the workbench is told.
	 */
	protected boolean g_dirty;
	/**
	 * Set to false by a failed SAVE; the request buttons and promptToSaveOnClose check it.
	 */
	protected boolean g_saveOk;

	///////////////////////////////////////////
	//// Fields for use in refresh
	protected String g_listViewId;
	/**
	 * Together with g_listViewId, passed to ViewController.refreshView to refresh the list view
	 * that opened this editor.
	 */
	protected String g_listViewSecondaryId;

	// repository as it was before editing
	private Repository g_oldRepository;
	// the MDIMPL combo, which rebuilds the editor when changed
	private Combo g_changeCombo;
	
	
	///////////////////////////////////////////////////////////

	@Override
	public void init(final IEditorSite site, final IEditorInput input)
			throws PartInitException {
		// Only stores site and input; unwrapEditorInput later casts the input to IModel.
		super.setSite(site);
		super.setInput(input);
	}

	/**
	 * The order of steps matters: unwrapEditorInput sets g_viewObject, which
	 * initializeViewVariables and the title label read.
	 */
	public void createPartControl(final Composite parent) {
		g_parent = parent;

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
		
		// Created after the title row so it sits between the title and the scrolled content in the
		// parent grid.
		g_errorText = TextFactory.createErrorText(g_parent, 1);
		g_errorText.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent event) {
				// The colour comes from the last operation and is skipped while there is none.
				if (g_currentOperation != null) {
					g_errorText.setBackground(g_currentOperation.getErrorColor());
				}
			}
		});
		
		// Builds the scrolled content, then the field widgets, buttons and handlers through
		// initDialogFields2 and initDialogFields3.
		initDialogFields1();
	}

	/**
	 * Also called at the start of every initDialogFields2 run, so a rebuild starts with empty maps
	 * and g_saveOk true.
	 */
	private void initializeViewVariables() {
		g_currentOperation = g_viewObject.getResponseOperation();
		g_saveOk = true;
		g_clipboardObjects = new ArrayList<List<Object>>();
		g_UiObjects = new HashMap<String, Object>();
		g_originialValues = new HashMap<String, String>();
	}

	private void createEditorTitleComposite(Composite parent) {
		// ///////////////////////////
		// / Editor title composite
		Composite editorTitleComposite = new Composite(parent, SWT.NONE);
		// Two columns: the detail label on the left and the copy icon on the right.
		editorTitleComposite.setLayout(new GridLayout(2, false));
		GridData gridData = new GridData();
		gridData.grabExcessHorizontalSpace = true;
		gridData.grabExcessVerticalSpace = false;
		gridData.horizontalAlignment = GridData.FILL;
		gridData.verticalAlignment = GridData.FILL;
		editorTitleComposite.setLayoutData(gridData);

		// a label to show detail info
		g_detailLabel = LabelFactory.createDetailLabel(editorTitleComposite, 1,
				getTableLabel("", false, true, false));

		// Clicking the icon copies the form as text and shows a balloon tip on the active shell.
		Label copyLabel = LabelFactory.createImageLabel(editorTitleComposite,
				copyDescriptor, "Copy editor content to clipboard");
		copyLabel.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseDown(MouseEvent event) {
				copyContentsToClipboard();
				ToolTip tt = new ToolTip(Display.getDefault().getActiveShell(),
						SWT.BALLOON);
				tt.setMessage("Editor contents copied to clipboard");
				tt.setVisible(true);
			}
		});
	}

	/**
	 * A clipboard is opened for each copy and disposed right after, offering the content as plain
	 * text only.
	 */
	protected void copyContentsToClipboard() {
		Clipboard clipboard = new Clipboard(Display.getDefault());
		clipboard.setContents(new Object[] { getEditorContents() },
				new Transfer[] { TextTransfer.getInstance() });
		clipboard.dispose();
	}

	/**
	 * Turns each row into strings by widget type: a Button gives "true" or "false", and a Combo,
	 * Text or Label gives its text. Null and any other object are skipped, so the row ["Name",
	 * Text "ABC", null] becomes ["Name", "ABC"].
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

		// The aligner collects all rows, and its string form is what goes to the clipboard.
		return outputAligner.toString();
	}

	/**
	 * Contribute local actions to the actions bars of the editor.
	 */
	private void contributeToActionBars() {
		// Adds this editor's local actions to the editor site's toolbar.
		IActionBars bars = getEditorSite().getActionBars();
		fillLocalToolBar(bars.getToolBarManager());
	}

	protected void fillLocalToolBar(IToolBarManager manager) {
		// Actions
		createAction();

		// toolbar
		manager.add(actionCopyToClipboard);
	}

	private void createAction() {

		actionCopyToClipboard = new Action() {
			@Override
			public void run() {

			}
		};
		// The action reuses the image of the title row's copy icon.
		actionCopyToClipboard.setToolTipText("Copy all to clipboard");
		actionCopyToClipboard.setImageDescriptor(copyDescriptor);
	}

	/**
	 * Returns the first selected element when it is an IModel and keeps the whole selection in
	 * g_lastSelections; for an empty or non-model selection it returns null and clears
	 * g_lastSelections.
	 */
	protected IModel handleSelection(SelectionChangedEvent event) {
		IModel selectedObject = null;
		if (event.getSelection() instanceof IStructuredSelection) {
			IStructuredSelection sel = (IStructuredSelection) event
					.getSelection();
			if (sel != null && sel.getFirstElement() instanceof IModel) {
				g_lastSelections = sel.toList();
				selectedObject = (IModel) sel.getFirstElement();
			}
		}
		if (selectedObject == null) {
			g_lastSelections = null;
		}
		return selectedObject;
	}

	/**
	 * set values in IModel specific attributes
	 */
	protected void unwrapEditorInput() {
		// The editor input must implement IModel; any other input fails with a ClassCastException
		// here.
		g_viewObject = (IModel) getEditorInput();
		if (g_viewObject instanceof Repository) {
			// Snapshot of the repository before editing; doSave validates against it and uses it
			// to find the repository's position in the list.
			g_oldRepository = new Repository(g_viewObject.getFieldList());
		}
		g_sessionId = g_viewObject.getSessionId();
		g_dateFormat = MdStore.getDateFormat(g_sessionId); 
		
		g_triggerObject = g_viewObject.getTriggerObject();
		// The tab title is the model's editor label.
		setPartName(((IModel) getEditorInput()).getEditorLabel());
		g_listViewId = g_viewObject.getListViewId();
		g_listViewSecondaryId = g_viewObject.getListViewSecondaryId();
	}

	/**
	 * Creates the scrolled content area g_sc1 with its composite g_c1
	 */
	protected void initDialogFields1() {
		// ////////////////////////////////////////////////
		// // content
		g_sc1 = new ScrolledComposite(g_parent, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		g_sc1.setLayout(new GridLayout());
		GridData gd = new GridData();
		gd.grabExcessHorizontalSpace = true;
		gd.grabExcessVerticalSpace = true;
		gd.horizontalAlignment = GridData.FILL;
		gd.verticalAlignment = GridData.FILL;
		g_sc1.setLayoutData(gd);

		g_c1 = new Composite(g_sc1, SWT.NONE);
		g_sc1.setContent(g_c1);

		// Two columns: each visible field takes one row with its label and its value widget, and
		// the request buttons follow in the same grid.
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

	/**
	 * Builds one label and one value widget per visible field, in the model's field order, then
	 * the buttons and handlers; processComboChange calls it again after disposing the old widgets.
	 */
	protected void initDialogFields2() {
		// Clears the maps so a rebuild does not keep entries for disposed widgets.
		initializeViewVariables();
		g_backgroundColor = null;
		Text text = null;
		boolean focusIsSet = false;

		g_editorChangeAdapter = new EditorChangeAdapter();
		g_editorChangeAdapter.setOriginalObject(g_viewObject);
		// Invisible fields get no widgets, no clipboard row and no entry in g_originialValues.
		Collection<Field> fields = g_viewObject.getFieldCollection();
		for (Field field : fields) {
			text = null;
			Button button = null;
			Combo combo = null;
			Control control = null;
			try {
				if (field.canVisible()) {
					List<Object> clipboardObjects = new ArrayList<Object>();

					field.getLabel();
					String fieldName = field.getId();
					String fieldValue = field.getValue();
					String fieldType = field.getType();
					boolean editable = field.canEdit();

					// //////////////////////////////////////////
					// / TextLabel
					Text textLabel = TextFactory.createTextLabel(g_c1, field, null,
							false, g_backgroundColor, 1, false);

					textLabel.setToolTipText(fieldName);
					clipboardObjects.add(textLabel.getText());

					// //////////////////////////////////////////
					// / value
					if ("B".equals(fieldType)) {
						// / we need a button
						button = ButtonFactory.createCheckbox(g_c1, field, g_backgroundColor, 1);
						// Focus goes to the first editable widget in field order only; later ones
						// leave focusIsSet true.
						if (!focusIsSet && editable) {
							button.setFocus(); // / set focus to FIRST Text
							focusIsSet = true;
						}
						// / make button listen to events
						if (editable) {
							button.setData("fieldName", fieldName);
							button.setData("fieldType", fieldType);
							button.addMouseListener(g_editorChangeAdapter);
							button.addKeyListener(g_editorChangeAdapter);
						}
						g_UiObjects.put(fieldName, button);
						clipboardObjects.add(button);
					} else if ("L".equals(fieldType)) {
						// / we need a Combo Box
						control = ControlFactory.createEditorDropDown(g_c1,  field, g_sessionId, g_backgroundColor, 1);
						// When the factory returns some control other than a Combo, it is neither
						// registered nor given listeners, but it is still added to the clipboard
						// row.
						if (control instanceof Combo) {
							combo = (Combo) control;

							if (!focusIsSet && editable) {
								combo.setFocus(); // / set focus to FIRST Text
								focusIsSet = true;
							}

							// the MDIMPL combo of an AzureProjectMapping gets no editor change listener
							if (editable) {
								// field name tells the listener which combo box has been changed
								combo.setData("fieldName", fieldName);
								combo.setData("fieldType", fieldType);
								// False only when both hold: the model is an AzureProjectMapping
								// and the field is MDIMPL; MDIMPL on any other model still gets
								// the adapter.
								if (!(g_viewObject instanceof AzureProjectMapping) || !fieldName.equals("MDIMPL")){
									combo.addModifyListener(g_editorChangeAdapter);
								}
							}
							// MDIMPL is kept outside g_UiObjects, editable or not, so refreshes
							// skip it; attachHandlers gives it the listener that rebuilds the
							// form.
							if (fieldName.equals("MDIMPL")){
								g_changeCombo = combo;
							}else{
								g_UiObjects.put(fieldName, combo);
							}
						}
						clipboardObjects.add(control);

					} else {
						// Because && binds tighter than ||, each line is one model-type and
						// field-id pair that gets a multi-line text area.
						if (	g_viewObject instanceof AzureProjectMapping && 	"MDCOND".equals(fieldName) 
							 || g_viewObject instanceof RFP	&& "MHDSC".equals(fieldName)
							 || g_viewObject instanceof Project	&& "MMDSC".equals(fieldName)) {
							// / we need a text area
							text = TextFactory.createTextArea(g_c1, field, g_viewObject,
									1);
						} else if (MdStore.commandPrompterFields.contains(fieldName)) {
							// Command fields also get a text area; showCommandPrompter reads the
							// first of them that has a widget.
							text = TextFactory.createTextArea(g_c1, field, g_viewObject,
									1);
						} else {
							// A non-Text control from the factory is registered and copied as it
							// is, but it gets no listener and takes no focus.
							control = ControlFactory.createDetailText(g_c1, field, g_viewObject,
									g_backgroundColor, 1);
							if (control instanceof Text) {
								text = (Text) control;
							} else {
								g_UiObjects.put(fieldName, control);
								clipboardObjects.add(control);
							}
						}
						// The text check matters because non-Text detail controls leave text null.
						if (!focusIsSet && editable && text != null) {
							text.setFocus(); // / set focus to FIRST Text
							focusIsSet = true;
						}
					}

					// refreshEditorFields reads the "fieldType" data to decide on date and time
					// conversion, and the adapter reads "fieldName".
					if (text != null) {
						// field name tells the listener which Text box has been changed
						text.setData("fieldName", fieldName);
						text.setData("fieldType", fieldType);
						// / make Text listen to events
						text.addModifyListener(g_editorChangeAdapter);
						g_UiObjects.put(fieldName, text);
					}

					// Only editable values are tracked, so read-only fields cannot make the editor
					// dirty.
					if (editable) {
						g_originialValues.put(fieldName, fieldValue);
					}

					// For checkbox and drop-down fields text is null here, and getEditorContents
					// skips it.
					clipboardObjects.add(text);
					g_clipboardObjects.add(clipboardObjects);
				}
			} catch (Exception e) {
				MdLog.logError(e);
			}
		}

		// Created after the field loop so the buttons come below the fields in the grid.
		createButtons(g_c1);
		
		// Runs last because attachHandlers needs g_UiObjects and g_changeCombo filled.
		initDialogFields3();
		
	}

	protected void initDialogFields3() {
		attachHandlers();
	}

	/**
	 * The outer loop follows REQUEST_CODE_ORDER, so buttons appear in that order whatever order
	 * the model's set has.
	 */
	private void createButtons(Composite c1) {
		for (String requestCode : REQUEST_CODE_ORDER) {
			Set<Item> requestcodeItems = g_viewObject.getRequestCodes();
			for (Item item : requestcodeItems) {
				if (item.getId().equals(requestCode)) {
					createButtonRequestCodeBtn(requestcodeItems.size(), item.getId());
				}
			}
		}
	}

	private void createButtonRequestCodeBtn(int requestCodeCount, final String requestCode) {
		// Span from the model's code count n: n of 3 or less gives 3 / 1 = 3, and n = 4 gives 3 /
		// 2 = 1.
		int totalRequestCodes = Math.max(1, requestCodeCount - 2);
		int buttonSpan = 3 / totalRequestCodes; // default span
		// NO_FOCUS keeps the click from taking focus away from the form.
		Button button = new Button(g_c1, SWT.NO_FOCUS);
		button.setText(g_viewObject.getRequestCodeLabel(requestCode));

		// set number of lines some Buttons are placed.
		GridData gd = new GridData();
		gd.grabExcessHorizontalSpace = false;
		gd.grabExcessVerticalSpace = false;
		gd.horizontalAlignment = GridData.CENTER;
		gd.horizontalSpan = buttonSpan;
		button.setLayoutData(gd);

		button.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				boolean runRequest = true;
				boolean hasMessage = false;

				// With unsaved edits the user is asked first; answering No runs the request on the
				// model without saving.
				if (isDirty()) {
					if (MessageDialog.openQuestion(Display.getDefault().getActiveShell(),
							"Save before running the request",
							"Do you want to save before running the request?")) {
						// A failed save skips the request, and hasMessage keeps the editor open to
						// show the error.
						doRequestCode("SAVE");
						if (!g_saveOk) {
							runRequest = false;
							hasMessage = true;
						}
					}
				}
				if (runRequest) {
					// hasMessage is true when the request returned an error message.
					hasMessage = doRequestCode(requestCode);
				}

				// The opening list view is refreshed after every click, even when the request was
				// skipped.
				refreshListViews();

				// The editor closes after a request that returned no message, except REFRESH,
				// which keeps it open.
				if (!requestCode.equals("REFRESH") && !hasMessage) {
					EditorController.closeEditorsFor(Arrays.asList(g_viewObject));
				}
			}
		});
	}

	/**
	 * Sizes the content to its preferred size, which ScrolledComposite needs to scroll, and gives
	 * the adapter this editor and the filled widget map; it must run after the form is built.
	 */
	protected void createPartControlEnd() {
		g_c1.setSize(g_c1.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		g_editorChangeAdapter.setEditor(this);
		g_editorChangeAdapter.setWidgets(g_UiObjects);
	}

	/**
	 * Updates the existing widgets after an MDIMPL change.
	 * 
	 * @param fieldId
	 */
	public void processComboChange2(String fieldId) {
		// / only MDIMPL changes are processed
		MdLog.logDebug(LOG, "processComboChange entered");
		// Updates the widgets in place: SETVIS is run on the model, then each registered widget is
		// rewritten from the model's field flags.
		if (fieldId.equals("MDIMPL")) {
			ModelController.process(g_viewObject, "SETVIS", false);
			
			//////////////////
			g_editorChangeAdapter.setDisabled(true);
			// Runs with the adapter disabled so these writes are not taken as user edits.
			updateEditorUI();

			/////////////////
			g_editorChangeAdapter.setOriginalObject(g_viewObject);
			// Originals are reset to the model's new values so the update does not mark the editor
			// dirty.
			resetOriginialValues();
			g_editorChangeAdapter.setWidgets(g_UiObjects);
			g_editorChangeAdapter.setDisabled(false);
			
			// Visibility may have changed, so the content is resized and laid out again.
			g_c1.setSize(g_c1.computeSize(SWT.DEFAULT, SWT.DEFAULT));
			g_c1.layout(true, true);
		}
		MdLog.logDebug(LOG, "processComboChange exit");
	}
	
	/**
	 * Rewrites every widget in g_UiObjects from its field. A key ending in "Label" is mapped to
	 * the field without that text and gets the field's label, so "MDDSCLabel" reads field "MDDSC".
	 * Each key must name a field of the model.
	 */
	private void updateEditorUI(){
		String fieldType = null;
		String fieldValue = null;
		String fieldLabel = "";
		boolean visible = false;
		boolean editable = false;
		boolean isLabel = false;
				
		Field field = null;
		for (String fieldId : g_UiObjects.keySet()){
			Object uiObject = g_UiObjects.get(fieldId);
			if (fieldId.endsWith("Label")){
				fieldId = fieldId.replace("Label","");
				isLabel = true;
			}else{
				isLabel = false;
			}
			field = g_viewObject.getFieldsField(fieldId);
			fieldType = field.getType();
			fieldValue = field.getValue();
			fieldLabel = field.getLabel();
			visible = field.canVisible();
			editable = field.canEdit();

			if (uiObject instanceof Label){
				Label label = (Label) uiObject;
				label.setText(fieldLabel);
				label.setVisible(visible);
			}else if (uiObject instanceof Text){
				Text text = (Text) uiObject;
				if (isLabel){
					text.setText(fieldLabel);
				}else{
					// Dates ("D") and times ("T") are shown in the session's external format;
					// other types show the raw value.
					if (fieldType.equals("D")){
						fieldValue = DateTimeUtil.convertDateToExtern(fieldValue, g_sessionId);
					} else if (fieldType.equals("T")){
						fieldValue = DateTimeUtil.convertTimeToExtern(fieldValue, g_sessionId);
					}
					text.setText(fieldValue);
					text.setEditable(editable);
				}
				text.setVisible(visible);
			}else if (uiObject instanceof Combo){
				Combo combo = (Combo)uiObject;
				// The combo's SelectItemData maps the stored code to its list index.
				SelectItemData sid = (SelectItemData) combo.getData("selectItemData");
				combo.select(sid.getIndexWithCode(fieldValue));
				combo.setEnabled(editable);
				combo.setVisible(visible);
			}else if (uiObject instanceof Button){
				Button button = (Button) uiObject;
				// Checked unless the value is null or exactly "false", so "true" or "X" both check
				// it.
				button.setSelection(fieldValue == null || fieldValue.equals("false") ? false : true);
				button.setEnabled(editable);
				button.setVisible(visible);
			}
		}
	}
	
	
	
	/**
	 * Rebuilds the form after an MDIMPL change. It must run on the UI thread, since
	 * Display.getCurrent returns null elsewhere; on that thread syncExec runs the disposal at
	 * once.
	 */
	public void processComboChange(final String fieldId) {
		// / only MDIMPL changes are processed; the screen is rebuilt
		MdLog.logDebug(LOG, "processComboChange entered");
		if (fieldId.equals("MDIMPL")) {
			// SETVIS is run on the model before the rebuild, so the new widgets use the model's
			// updated field flags.
			ModelController.process(g_viewObject, "SETVIS", false);

			Display.getCurrent().syncExec(new Runnable() {
				public void run() {
					// / destroy screen
					for (Control control : g_c1.getChildren()) {
						control.dispose();
					}
				}
			});

			// / recreate screen
			initDialogFields2();
			// Layout first, then size the content to its new preferred size so scrolling matches.
			g_c1.layout(true, true);
			g_c1.setSize(g_c1.computeSize(SWT.DEFAULT, SWT.DEFAULT));
			g_editorChangeAdapter.setEditor(this);
			g_editorChangeAdapter.setWidgets(g_UiObjects);
		}
		MdLog.logDebug(LOG, "processComboChange exit");
	}


	
	/**
	 * Runs the request code and refreshes the editor fields
	 * 
	 * @param requestCode
	 * @return true if the request returned an error message
	 */
	public boolean doRequestCode(String requestCode) {
		if (g_currentOperation != null) {
			// Sends the model with the current operation and request code. A null result changes
			// nothing and the method returns false.
			Operation inOperation = EditController.save(g_viewObject, g_currentOperation, requestCode);
			if (inOperation != null) {
				MdLog.logDebug(LOG, "doRequestCode");
				String errorMessage = inOperation.getErrorMessage();
				g_currentOperation = inOperation;
				// Only an empty message counts as success; any other value is shown as an error.
				if (!"".equals(errorMessage)) {
					g_errorText.setText(errorMessage);
					g_errorText.setVisible(true);
					g_errorText.setBackground(inOperation.getErrorColor());
					// The error is attached to the model before the refresh. Because the message
					// is not empty, the refresh keeps the old originals, so the editor stays
					// dirty.
					g_viewObject.attachError(inOperation);
					refreshEditorFields(errorMessage, requestCode);
					// Only a failed SAVE clears g_saveOk; other request codes leave it as it was.
					if (requestCode.equals("SAVE")) {
						setSaveOk(false);
					}
					
					g_errorText.setBackground(inOperation.getErrorColor());
					
					return true;
				} else {
					// On success the returned operation becomes the model's response operation.
					g_viewObject.setResponseOperation(inOperation);
					g_errorText.setText("");
					g_errorText.setVisible(false);
					if (requestCode.equals("SAVE")) {
						setSaveOk(true);
						setDirty(false);
						// The title is rebuilt because the model's text can change with the save.
						g_detailLabel.setText(getTableLabel("", false, true, false));
						refreshListViews();
						refreshRelatedEditor();
					}
					// With an empty message, this also resets the originals to the saved values.
					refreshEditorFields(errorMessage, requestCode);
				}
			}
		} else {
			String msg = "else not implemented -> doSave -> MdEditor: object: "
					+ g_viewObject.getClass().getName();
			MdLog.logError(msg, new Exception(msg));
		}
		// False is also returned when save gave no operation or no current operation was set.
		return false;
	}

	// //////////////////////////////////////////////////////
	@Override
	public void doSave(IProgressMonitor monitor) {
		// A Repository is checked and replaced locally through RepositoryController instead of
		// going through EditController.
		if (g_viewObject instanceof Repository) {
			MdLog.logInfo("Repository changed");
			Repository newRepository = new Repository(g_viewObject.getFieldList());
			// Checks the edited values in "edit" mode against the snapshot, its unique id and its
			// default flag as a string; the outcome is read back through getErrorMessage.
			newRepository.plausi("edit", g_oldRepository, g_oldRepository.getUniqueId(), String.valueOf(g_oldRepository.isDefaultRepository()), false);
			
			String errorMessage = newRepository.getErrorMessage();
			// Null or empty counts as valid.
			if (errorMessage == null || "".equals(errorMessage)) {
				g_errorText.setText("");
				g_errorText.setVisible(false);
				// The old entry is removed and the new one added at the same index, so the
				// repository keeps its place in the list.
				int removeIndex = RepositoryController.removeRepository(g_oldRepository);
				RepositoryController.addRepository(newRepository, removeIndex);
				g_viewObject = newRepository;
				// A fresh snapshot becomes the base for the next edit of this repository.
				g_oldRepository = new Repository(newRepository.getFieldList());
				setSaveOk(true);
				setDirty(false);
				g_detailLabel.setText(getTableLabel("", false, true, false));
				refreshListViews();
				// Refreshed by id here because refreshListViews skips this view through
				// VIEWS_NOT_TO_REFRESH.
				ViewController.refreshView("com.md.mdcms.views.MdRepositoryView", null, null);
			} else {
				setSaveOk(false);
				g_errorText.setText(newRepository.getErrorMessage());
				g_errorText.setVisible(true);
			}
			// / show changes on screen
			refreshEditorFields(errorMessage, "SAVE");
		} else if (g_currentOperation != null) {
			// Other models save through the SAVE request code; focus then moves to the error text,
			// whose focus listener applies the operation's colour.
			doRequestCode("SAVE");
			g_errorText.forceFocus();
		} else {
			String msg = "else not implemented -> doSave -> MdEditor: object: "
					+ g_viewObject.getClass().getName();
			MdLog.logError(msg, new Exception(msg));
		}
	}

	/**
	 * Treats the refresh as the result of a SAVE.
	 */
	protected void refreshEditorFields(String errorMessage) {
		refreshEditorFields(errorMessage, "SAVE");
	}

	/**
	 * With an empty message the originals are reset first, so the editor counts as clean. Each
	 * field's widget then shows either its error decoration or the model's value.
	 */
	protected void refreshEditorFields(String errorMessage, String requestCode) {

		// / refresh original values
		if ("".equals(errorMessage)) {
			// The adapter compares against the saved model from now on.
			g_editorChangeAdapter.setOriginalObject(g_viewObject);
			resetOriginialValues();
		}

		// / refresh changed values
		g_editorChangeAdapter.setDisabled(true);
		String fieldType = null;
		Collection<Field> fields = g_viewObject.getFieldCollection();
		
		for (Field field : fields) {
			Object object = g_UiObjects.get(field.getId());
			if (object != null) {
				if (object instanceof Text) {
					Text text = (Text) object;
					fieldType = (String) text.getData("fieldType");
					String fieldValue = field.getValue();
					
					// Every registered Text must carry a ControlDecoration under "decoration";
					// this code reads it without a null check.
					ControlDecoration controlDecoration 
					= (ControlDecoration) text.getData("decoration");
					// A field in error keeps what the user typed and shows the message on its
					// decoration; focus ends on the last such field in field order.
					if (field.isHasError()) {
						controlDecoration.setDescriptionText(errorMessage);
						controlDecoration.show();
						text.setFocus();
					} else {
						controlDecoration.hide();
						if (fieldType.equals("D")){
							fieldValue = DateTimeUtil.convertDateToExtern(fieldValue, g_sessionId);
						} else if (fieldType.equals("T")){
							fieldValue = DateTimeUtil.convertTimeToExtern(fieldValue, g_sessionId);
						}
						text.setText(fieldValue);
					}
				} else if (object instanceof Label) {
					Label label = (Label) object;
					// Labels show the raw field value without date or time conversion.
					label.setText(field.getValue());
				} else if (object instanceof Combo) {
					// A combo's selection is not rewritten here; only its decoration changes.
					Combo combo = (Combo) object;
					ControlDecoration controlDecoration 
					= (ControlDecoration) combo.getData("decoration");
					if (field.isHasError()) {
						controlDecoration.setDescriptionText(errorMessage);
						controlDecoration.show();
						combo.setFocus();
					} else {
						controlDecoration.hide();
					}
				} else if (object instanceof Button) {
					Button button = (Button) object;
					button.setSelection(field.getBooleanValue());

					ControlDecoration controlDecoration 
					= (ControlDecoration) button.getData("decoration");
					if (field.isHasError()) {
						controlDecoration.setDescriptionText(errorMessage);
						controlDecoration.show();
						button.setFocus();
					} else {
						controlDecoration.hide();
					}
				}
			}
		}
		// The adapter listens again only after all widgets are written.
		g_editorChangeAdapter.setDisabled(false);
	}

	/**
	 * re-calculate originial values after save
	 */
	private void resetOriginialValues() {
		// Only keys already in the map are updated; a field recorded with a null value is also
		// treated as untracked, since get returns null for it.
		Collection<Field> fields = g_viewObject.getFieldCollection();
		
		for (Field field : fields) {
			String key = field.getId();
			String value = field.getValue();
			// / only update values that are already tracked
			if (g_originialValues.get(key) != null) {
				g_originialValues.put(key, value);
			}
		}
	}

	// /////////////////////////////////////////////////////////
	// /
	// / refresh the list view which triggered the call of
	// / the details
	// /
	// /////////////////////////////////////////////////////////
	protected void refreshListViews() {
		// Refreshes the view that opened this editor unless its id is in VIEWS_NOT_TO_REFRESH;
		// with no recorded view id nothing happens.
		if (g_listViewId != null) {
			//// Repository-Views do not need to be refreshed when
			//// a repository is edited
			if (!VIEWS_NOT_TO_REFRESH.contains(g_listViewId)) {
				ViewController.refreshView(g_listViewId, g_sessionId, g_listViewSecondaryId);
			}
		}
	}

	/////////////////////////////////////////////////////////
	//// refresh the pipeline editor stored in the view object
	/////////////////////////////////////////////////////////
	private void refreshRelatedEditor() {
		// The model's object store may hold a pipeline editor to refresh; a failed cast or refresh
		// is logged and ignored.
		Object object = g_viewObject.getObjectStore();
		if(object != null){
			try {
				MdAttributePipelineEditorOld ap = (MdAttributePipelineEditorOld) object;
				ap.refreshList();
			} catch(Exception e) {
				MdLog.logError(LOG,e);
			}
		}	
	}

	/**
	 * Save As is not offered, since isSaveAsAllowed returns false.
	 */
	public void doSaveAs() {
	}

	/**
	 * The task widget must be a Text registered under taskFieldName.
	 */
	protected void doCreateTask(String projectFieldName, String taskFieldName) {
		// createTask returns an empty string when the dialog is cancelled or fails, which leaves
		// the task field as it is.
		String taskValue = createTask(projectFieldName);
		if (!"".equals(taskValue)) {
			((Text) g_UiObjects.get(taskFieldName)).setText(taskValue);
		}
	}

	/**
	 * createSubtask returns an empty string on cancel or error, so the subtask Text, which must be
	 * registered, is only overwritten after a subtask was added.
	 */
	protected void doCreateSubtask(String projectFieldName, String taskFieldName, String subtaskFieldName) {
		String subtaskValue = createSubtask(projectFieldName, taskFieldName);
		if (!"".equals(subtaskValue)) {
			((Text) g_UiObjects.get(subtaskFieldName)).setText(subtaskValue);
		}
	}

	/**
	 * Create RFP from RFP-Editor
	 */
	protected void createRFP() {
		// Prepares an RFP from this model, opens the add dialog and, on OK, writes the new MDRFP
		// value into the MDRFP Text. A model that is not ok returns quietly, and errors are logged
		// and reported to the session.
		try {
			IModel treeObject = AddController.preAdd(g_viewObject, RFP.class);
			if (treeObject.isOk()) {
				AddModelDialog amd = null;
				amd = new AddModelDialog(g_parent.getShell(), treeObject, "Add");
				if (amd.open() == Window.OK) {
					treeObject = (ITreeObject) amd.getModel();
					String value = treeObject.getFieldValue("MDRFP");
					((Text) g_UiObjects.get("MDRFP")).setText(value);
				}
			} else {
				return;
			}
		} catch (Exception e) {
			MdLog.logError("Error: actionAdd", e);
			new MdMessage(g_sessionId, Integer.valueOf(30), "Problem adding RFP", e, true);
		}
	}

	/**
	 * Builds a Task bound to this model with MDPROJ copied from projectFieldName, opens the add
	 * dialog and returns the new MDTASK, or an empty string on cancel or error.
	 */
	protected String createTask(String projectFieldName) {
		String returnValue = "";

		try {
			// / special dialog for project-task-subtask-tasks
			AddProjTaskSubtaskDialog amd = null;
			ITreeObject task = new Task();
			task.setModel(g_viewObject);
			String mdnprojValue = g_viewObject.getFieldValue(projectFieldName);
			task.getFields().put("MDPROJ", new Field("MDPROJ", mdnprojValue));

			ITreeObject treeObject = AddController.preAddNew(task, Task.class);
			// The field mappings and the semicolon-joined content-assist id pairs are set on the
			// prepared model before the dialog opens.
			treeObject.getFieldMapping().put("MDGRP", Arrays.asList("MDAGRP", "MDTSTG"));
			treeObject.getFieldMapping().put("MDUSER", Arrays.asList("MDAUSER", "MDTSTU"));
			treeObject.getContentAssistConnection().add("MDAGRP;MDAUSR");
			treeObject.getContentAssistConnection().add("MDTSTG;MDTSTU");
			if (treeObject.isOk()) {
				amd = new AddProjTaskSubtaskDialog(g_parent.getShell(), treeObject, "Add");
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

	/**
	 * Like createTask, but it also copies MDTASK from taskFieldName and returns the new MDSTSK.
	 */
	protected String createSubtask(String projectFieldName, String taskFieldName) {
		String returnValue = "";

		try {
			// / special dialog for project-task-subtask-tasks
			AddProjTaskSubtaskDialog amd = null;
			ITreeObject subtask = new Subtask();
			subtask.setModel(g_viewObject);
			String mdnprojValue = g_viewObject.getFieldValue(projectFieldName);
			subtask.getFields().put("MDPROJ", new Field("MDPROJ", mdnprojValue));
			String mdtaskValue = g_viewObject.getFieldValue(taskFieldName);
			subtask.getFields().put("MDTASK", new Field("MDTASK", mdtaskValue));

			ITreeObject treeObject = AddController.preAddNew(subtask, Subtask.class);
			treeObject.getFieldMapping().put("MDGRP", Arrays.asList("MDAGRP", "MDTSTG"));
			treeObject.getFieldMapping().put("MDUSER", Arrays.asList("MDAUSER", "MDTSTU"));
			treeObject.getContentAssistConnection().add("MDAGRP;MDAUSR");
			treeObject.getContentAssistConnection().add("MDTSTG;MDTSTU");
			if (treeObject.isOk()) {
				amd = new AddProjTaskSubtaskDialog(g_parent.getShell(), treeObject, "Add");
				if (amd.open() == Window.OK) {
					treeObject = (ITreeObject) amd.getModel();
					returnValue = treeObject.getFieldValue("MDSTSK");
				}
			}
		} catch (Exception e) {
			MdLog.logError("Error: actionAdd", e);
			new MdMessage(g_sessionId, Integer.valueOf(30), "Problem adding subtask", e, true);
		}

		return returnValue;
	}

	protected void showCommandPrompter() {
		// Hidden Swing frame that acts as parent of the Swing CommandPrompter dialog.
		JFrame frame = new JFrame();
		frame.getContentPane().setLayout(new FlowLayout());
		// The session must have a connected repository; the prompter runs against its AS400
		// system.
		AS400 system = ConnectionController.getRepositoriesWithSession().get(g_viewObject.getSessionId())
				.getiSeriesSession().getAs400();

		String cmdInString = null;
		Object textObject = null;

		// / Take the first that is there
		String commandPrompterName = null;
		// Takes the first field in MdStore.commandPrompterFields order that has a widget in this
		// form.
		for (String commandPromptFieldName : MdStore.commandPrompterFields) {
			textObject = g_UiObjects.get(commandPromptFieldName);
			if (textObject != null) {
				commandPrompterName = commandPromptFieldName;
				break;
			}
		}

		// With no command field on the form, no prompter is shown.
		if (textObject != null) {
			cmdInString = ((Text) textObject).getText();
			MdLog.logInfo("commandInput: " + cmdInString);

			/**
			 * Parameters of the constructor: parent frame, this AS400, and the
			 * initial command string.
			 */
			CommandPrompter cp = new CommandPrompter(frame, system, cmdInString);
			/** Get the return code from showDialog... */
			int retCode = cp.showDialog();

			// Return code 0 writes the prompted command back into the same Text; any other code
			// leaves it unchanged.
			if (retCode == 0) {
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

	@Override
	public Shell getShell() {
		return g_parent.getShell();
	}

	/**
	 * determine if there are changes to be saved
	 */
	@Override
	public void checkIfDirty() {
		// Dirty when any tracked original differs from the model. Going clean also clears and
		// hides the error text.
		if (MdUtil.valuesChanged(g_originialValues,
				g_viewObject.getFields())) {
			setDirty(true);
		} else {
			g_errorText.setText("");
			g_errorText.setVisible(false);
			setDirty(false);
			g_errorText.pack();
		}
	}

	protected String getTableLabel(String addition, boolean more,
			boolean detail, boolean stringFromParent) {
		// Uses fixed arguments whatever the caller passes, so callers of this overload always get
		// the detail form with an empty addition.
		return getTableLabel("", false, true, false, false);
	}

	protected String getTableLabel(String addition, boolean more,
			boolean detail, boolean stringFromParent, boolean specialEditorLabel) {

		// Builds "nickname - addition", then " Detail for name: text" when detail is set. For
		// example, an empty addition with detail true gives "N -  Detail for X: Y", with the
		// model's name X and its toString Y.
		StringBuffer sb = new StringBuffer();
		if (g_viewObject instanceof Repository) {
			sb.append(((Repository) g_viewObject).getNickname());
		} else {
			// Any non-Repository model needs a connected repository for g_sessionId.
			sb.append(ConnectionController.getRepositoriesWithSession()
					.get(g_sessionId).getNickname());
		}

		sb.append(" - ");
		if (addition != null) {
			// A null addition is replaced by the model's simple class name.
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

		// The "for" suffix is added only for non-Repository models with more set.
		if (!(g_viewObject instanceof Repository)) {
			// / e.g. Table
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
		this.g_dirty = dirty;
		// Firing PROP_DIRTY makes the workbench update the dirty marker and the save command.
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
		// Activates this part on its page.
		getSite().getPage().activate(this);
	}

	/**
	 * Returns CANCEL to keep the editor open when the user cancels or the save fails. Otherwise it
	 * returns NO, so the workbench closes the editor without saving it again.
	 */
	public int promptToSaveOnClose() {
		// if editor input has been changed (dirty flag set)
		if (isDirty()) {
			MessageDialog messageDialog = new MessageDialog(getShell(),
					"Save Resource", null, "'"
							+ g_viewObject.getClass().getSimpleName() + "'"
							+ " has been modified. Save changes?",
					MessageDialog.QUESTION_WITH_CANCEL, new String[] { "Yes", "No",
							"Cancel" }, 2);
			int dialogReturnCode = messageDialog.open();
			// The button indices follow the label array: 0 is Yes, 1 is No, 2 is Cancel. Cancel is
			// also the default. Escape and the window's close button give -1 and cancel as well.
			if (dialogReturnCode == 0) { // if yes
				// Saves at once with a null monitor; on failure the error text stays visible in
				// the open editor.
				doSave(new NullProgressMonitor());
				if (!isSaveOk()) { // if save not successful
					return ISaveablePart2.CANCEL;
				}
			} else if (dialogReturnCode != 1) { // cancel, Escape or close button
				return ISaveablePart2.CANCEL;
			}
			return ISaveablePart2.NO;
		}
		return ISaveablePart2.NO;
	}

	// /////////////////////////////////
	// / attach handlers
	private void attachHandlers() {
		// An MDIMPL combo gets a listener that writes the chosen code to the model and rebuilds
		// the form; without one, the REQOBJ and REQSRC checkboxes are paired instead.
		try {
			Object widgetObject = null;
			if (widgetObject != null) {
				final Combo mdimplCombo2 = (Combo) widgetObject;
				mdimplCombo2.addModifyListener(new ModifyListener() {
					@Override
					public void modifyText(ModifyEvent event) {
						Combo combo = (Combo) event.getSource();
						SelectItemData sid = (SelectItemData) combo.getData("selectItemData");
						String fieldId = (String) combo.getData("fieldName");
						if (fieldId.equals("MDIMPL")){
							g_editorChangeAdapter.setDisabled(true);
							
							String fieldValue = "";
							int index = combo.getSelectionIndex();
							if (index != -1) {
								fieldValue = sid.getCodeForIndex(index);
							}
							MdLog.logInfo(LOG, "fieldName: " + fieldId + " / fieldValue: " + fieldValue);
							g_viewObject.setFieldValue(fieldId, fieldValue);
							processComboChange(fieldId);
						}
					}
				});
			}else if (g_changeCombo != null){
				// Handles the MDIMPL combo stored by initDialogFields2.
				final Combo changeCombo = g_changeCombo;
					changeCombo.addModifyListener(new ModifyListener() {
					@Override
					public void modifyText(ModifyEvent event) {
						Combo combo = (Combo) event.getSource();
						SelectItemData sid = (SelectItemData) combo.getData("selectItemData");
						String fieldId = (String) combo.getData("fieldName");
						if (fieldId.equals("MDIMPL")){
							// Disables the current adapter before the rebuild; initDialogFields2
							// replaces it with a new one.
							g_editorChangeAdapter.setDisabled(true);
							
							String fieldValue = "";
							// -1 means nothing is selected, which stores an empty code.
							int index = combo.getSelectionIndex();
							if (index != -1) {
								fieldValue = sid.getCodeForIndex(index);
							}
							
							MdLog.logInfo(LOG, "fieldName: " + fieldId + " / fieldValue: " + fieldValue);
							// The model gets the new value before the rebuild, so SETVIS and the
							// new widgets see it.
							g_viewObject.setFieldValue(fieldId, fieldValue);
							processComboChange(fieldId);
						}
					}
				});
			}
		
			else {
				// / attach REQOBJ or REQSRC to buttons
				Object widgetReqobj = g_UiObjects.get("REQOBJ");
				// Whenever REQOBJ is registered, REQSRC must be too, since its selection is read
				// without a check. REQSRC wins when both start checked.
				Object widgetReqsrc = g_UiObjects.get("REQSRC");
				if (widgetReqobj != null) {
					final Button reqobjButton = (Button) widgetReqobj;
					final Button reqsrcButton = (Button) widgetReqsrc;
					if (reqobjButton != null) {
						if (reqsrcButton.getSelection()) {
							setRequestButtonsSelectionEditable("REQSRC");
						} else if (reqobjButton.getSelection()) {
							setRequestButtonsSelectionEditable("REQOBJ");
						}
						// By mouseUp the checkbox has already toggled. The chosen box is disabled,
						// so the user switches only by checking the other one.
						reqobjButton.addMouseListener(new MouseAdapter() {
							public void mouseUp(MouseEvent event) {
								if (reqobjButton.getSelection()) {
									setRequestButtonsSelectionEditable("REQOBJ");
								}
							}
						});
					}
					if (reqsrcButton != null) {
						reqsrcButton.addMouseListener(new MouseAdapter() {
							public void mouseUp(MouseEvent event) {
								if (reqsrcButton.getSelection()) {
									setRequestButtonsSelectionEditable("REQSRC");
								}
							}
						});
					}

				}
			}
		} catch (Exception e) {
			MdLog.logError("attachHandlers", e);
		}
	}

	// /////////////////////////////////
	// / REQOBJ / REQSRC
	protected void setRequestButtonsSelectionEditable(String selectedButtonName) {
		// For "REQOBJ": REQOBJ is checked, disabled and set to "true" in the model; REQSRC is
		// unchecked, enabled and set to "false". The model is written directly, not through the
		// adapter.
		for (String buttonName : buttonNamesForVisiblityAndEditibility) {
			boolean selected = buttonName.equals(selectedButtonName);
			Button button = (Button) g_UiObjects.get(buttonName);
			button.setSelection(selected);
			button.setEnabled(!selected);
			g_viewObject.setFieldValue(buttonName, selected ? "true" : "false");
		}
	}

	/**
	 * Getters and setters
	 */
	
	public Integer getSessionId() {
		return g_sessionId;
	}

	/**
	 * Changes only the id; the date format read in unwrapEditorInput stays as it was.
	 */
	public void setSessionId(Integer sessionId) {
		this.g_sessionId = sessionId;
	}

	public boolean isSaveOk() {
		return g_saveOk;
	}

	public void setSaveOk(boolean saveOk) {
		this.g_saveOk = saveOk;
	}	
}
