/*
 * Abstract Eclipse editor that turns one model's field collection into a form and sends its
 * changes back through request codes. Each shown field becomes one row in a four-column grid
 * inside a scrolled composite: a label, an input spanning two columns, and a date picker, a create
 * button or a filler. The request-code buttons follow the rows. The rows share g_UiObjects, which
 * maps ids to widgets, g_originialValues, which holds the editable values used by checkIfDirty,
 * and g_clipboardObjects, which holds the row contents used by the copy action. The part must be
 * set up in order: init stores the site and input, then createPartControl unwraps the model,
 * resets state, and builds the title, the error text and the form. createPartControlEnd then sizes
 * the form and gives the widget map to the change adapter. Saving goes through EditController with
 * the current operation, except for Repository models, which are checked and replaced through
 * RepositoryController.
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

public abstract class MdEditor2 extends EditorPart implements MdConstants, IMdEditor, ISaveablePart2 {

	/**
	 * Used for the debug entry and exit messages of the combo-change methods and for errors in
	 * refreshRelatedEditor; access$0 at the end of the class returns it.
	 */
	private static Logger LOG = LogManager.getLogger(MdEditor2.class);
	
	/**
	 * Stays null until fillLocalToolBar runs createAction; each run replaces it with a new action.
	 */
	private Action actionCopyToClipboard;

	protected static String PROPERTY = "Property";
	protected static String Exc = "Ex.";
	protected static String VALUE = "Value";
	protected static String EXCEPTION = "Exception";
	public static FontRegistry g_fontRegistry = null;
	/**
	 * The two checkbox field ids that setRequestButtonsSelectionEditable treats as a pair.
	 * Whichever is chosen becomes checked and disabled, and the other becomes unchecked and
	 * enabled.
	 */
	private static List<String> buttonNamesForVisiblityAndEditibility = Arrays.asList(new String[] { "REQOBJ", "REQSRC"
	});
	/**
	 * Fixes the order in which createButtons adds request-code buttons. A code the model offers
	 * that is not in this list gets no button, and a listed code the model lacks is skipped.
	 */
	private static List<String> REQUEST_CODE_ORDER = Arrays.asList(new String[] { "TESTCONN", "STRJOBS", "ENDJOBS", "REFRESH", "CLOSE"
	});
	/**
	 * List view ids that refreshListViews leaves alone. For Repository models, doSave refreshes
	 * the repository view itself, by id, after a successful save.
	 */
	private static List<String> VIEWS_NOT_TO_REFRESH = new ArrayList<String>();
	static {
		VIEWS_NOT_TO_REFRESH.add("com.md.mdcms.views.MdRepositoryView");
	}
	/**
	 * g_sc1 is the scrolling frame and g_c1 is its four-column content, built in
	 * initDialogFields1. g_c1 must be resized by hand after each rebuild, because the scrolled
	 * composite shows it at its set size.
	 */
	protected ScrolledComposite g_sc1;
	protected Color g_backgroundColor;
	protected Composite g_c1;
	/**
	 * This list keeps all UI objects of the detail page, one list per row.
	 * It is used for the clipboard to paste all row data together.
	 */
	protected List<List<Object>> g_clipboardObjects;
	/**
	 * Maps a field id to its input widget and the id plus "Label" to its label Text.
	 * updateEditorUI relies on that suffix to tell the two apart.
	 */
	protected Map<String, Object> g_UiObjects;
	/**
	 * Holds only editable fields, keyed by field id and starting at their values when the form is
	 * built. checkIfDirty compares the model against it, and resetOriginialValues only overwrites
	 * keys that are already present.
	 */
	protected Map<String, String> g_originialValues;
	/**
	 * A new adapter is made on every form build. It is disabled around the programmatic widget
	 * updates in refreshEditorFields and processComboChange, then enabled again.
	 */
	protected EditorChangeAdapter g_editorChangeAdapter;
	protected Text g_errorText;
	protected String g_dateFormat;
	protected Composite g_parent;
	protected FormToolkit g_formToolkit;
	protected ScrolledForm g_scrolledForm;
	protected IModel g_triggerObject;
	protected List<Object> g_lastSelections;
	/**
	 * current operation == last operation for this view.
	 */
	protected Operation g_currentOperation;
	/**
	 * Taken from the model and used for the date format, date and time conversion, dropdown
	 * creation, error messages and the repository lookup in getTableLabel.
	 */
	protected Integer g_sessionId;
	protected Table g_table;
	protected IModel g_viewObject;
	protected String[] g_props;
	protected Label g_detailLabel;
	protected Text g_tableLabelText;
	protected boolean g_detailViewRequested;
	protected boolean g_dirty;
	/**
	 * Starts true on every form build. A failed save sets it to false, and promptToSaveOnClose
	 * reads it after a save that the user asked for.
	 */
	protected boolean g_saveOk;
	protected String g_listViewId;
	protected String g_listViewSecondaryId;
	/**
	 * Built from the repository's field list when the editor opens. doSave passes it to plausi as
	 * the old state and removes it from RepositoryController before adding the edited repository.
	 */
	private Repository g_oldRepository;

	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		super.setSite(site);
		super.setInput(input);
	}

	public void createPartControl(Composite parent) {

		g_parent = parent;
		g_parent.setLayout(new GridLayout());
		GridData gridData = new GridData();
		gridData.grabExcessHorizontalSpace = true;
		gridData.grabExcessVerticalSpace = true;
		gridData.horizontalAlignment = GridData.FILL;
		gridData.verticalAlignment = GridData.FILL;
		g_parent.setLayoutData(gridData);
		// Must run first, because initializeViewVariables and the title label both read
		// g_viewObject and g_sessionId, which are set here.
		unwrapEditorInput();
		initializeViewVariables();
		createEditorTitleComposite(parent);
		// The error text is created between the title and the scrolled form, so it appears
		// directly under the title in the parent's one-column grid.
		g_errorText = TextFactory.createErrorText(g_parent, 1);
		g_errorText.addFocusListener(new MdEditor2Closure(this));

		initDialogFields1();
	}

	/**
	 * Resets the state that belongs to one build of the form. It runs here and again at the start
	 * of each initDialogFields2, so each rebuild starts with empty widget maps, g_saveOk back at
	 * true and the operation taken from the model again.
	 */
	private void initializeViewVariables() {
		g_currentOperation = g_viewObject.getResponseOperation();
		g_saveOk = true;
		g_clipboardObjects = new ArrayList<>();
		g_UiObjects = new HashMap<>();
		g_originialValues = new HashMap<String, String>();
	}

	/**
	 * Create title composite at top of editor with detail fields header and copy image.
	 * 
	 * @param parent
	 */
	private void createEditorTitleComposite(Composite parent) {
		// Two-column row holding the detail label and the copy icon. It only grabs horizontal
		// space, so the scrolled form below gets the extra height.
		Composite editorTitleComposite = new Composite(parent, 0);
		editorTitleComposite.setLayout(new GridLayout(2, false));
		GridData gridData = new GridData();
		gridData.grabExcessHorizontalSpace = true;
		gridData.grabExcessVerticalSpace = false;
		gridData.horizontalAlignment = GridData.FILL;
		gridData.verticalAlignment = GridData.FILL;
		editorTitleComposite.setLayoutData(gridData);
		// With these arguments the label reads nickname, " - ", " Detail for ", name, ": " and the
		// model's toString. Example: nickname DEV, name Task and toString 42 give "DEV -  Detail
		// for Task: 42".
		g_detailLabel = LabelFactory.createDetailLabel(editorTitleComposite, 1, getTableLabel("", false, true, false));
		Label copyLabel = LabelFactory.createImageLabel(editorTitleComposite, copyDescriptor, "Copy editor content to clipboard");
		copyLabel.addMouseListener(new MdEditor2Closure2(this));
		
	}

	/**
	 * Copy the editor content to the clipboard.
	 */
	protected void copyContentsToClipboard() {
		// A new Clipboard is made for each copy and disposed straight after setContents, so no
		// clipboard handle stays open between copies.
		Clipboard clipboard = new Clipboard(Display.getDefault());
		clipboard.setContents(new Object[] { getEditorContents() }, new Transfer[] { TextTransfer.getInstance() });
		clipboard.dispose();
	}

	/**
	 * Get the text for the clipboard.
	 * 
	 * @return
	 */
	private Object getEditorContents() {
		// Turns each stored row into a list of strings and passes it to OutputAligner, whose
		// toString gives the final text. Objects of any other type, including the nulls added for
		// rows without a Text, are dropped. Example: a row holding "Active", a checked box and
		// null becomes ["Active", "true"].
		OutputAligner outputAligner = new OutputAligner();
		for (List<Object> clipboardObjects : g_clipboardObjects) {
			//we need in fact a list to can reuse the align function.
			List<String> line = new ArrayList<String>();
			for (Object object : clipboardObjects) {
				if (object instanceof String) {
					line.add((String) object);
				}
				else if (object instanceof Button) {
					// this is a checkbox
					line.add(String.valueOf(((Button) object).getSelection()));
				}
				else if (object instanceof Combo) {
					// this is a drop down field
					//we need here the label (on purpose)
					line.add(((Combo) object).getText());
					
				}
				else if (object instanceof Text) {
					// this is a text field
					line.add(((Text) object).getText());
				}
				else if (object instanceof Label) {
					// this is a label field
					line.add(((Label) object).getText());
				}
			}
			outputAligner.addLine(line);

		}
		

		return outputAligner.toString();

	}

	private void contributeToActionBars() {
		// Adds the copy action to this editor site's toolbar through fillLocalToolBar.
		IActionBars bars = getEditorSite().getActionBars();
		fillLocalToolBar(bars.getToolBarManager());
	}

	protected void fillLocalToolBar(IToolBarManager manager) {
		// Each call makes a new action, so calling this twice puts two copy buttons on the
		// toolbar.
		createAction();
		
		manager.add(actionCopyToClipboard);
	}

	private void createAction() {
		actionCopyToClipboard = new MdEditor2Closure3(this);
		actionCopyToClipboard.setToolTipText("Copy all to clipboard");
		actionCopyToClipboard.setImageDescriptor(copyDescriptor);

	}

	protected IModel handleSelection(SelectionChangedEvent event) {
		// Returns the first selected element when it is an IModel and keeps the whole selection in
		// g_lastSelections. For any other selection, including an empty one whose first element is
		// null, it clears g_lastSelections and returns null.
		if (event.getSelection() instanceof IStructuredSelection) {
			IStructuredSelection sel = (IStructuredSelection) event.getSelection();

			if (sel != null && (sel.getFirstElement() instanceof IModel)) {
				g_lastSelections = sel.toList();
				return (IModel) sel.getFirstElement();
			}
		}
		g_lastSelections = null;
		return null;
	}

	protected void unwrapEditorInput() {

		// Every later step reads from this model, so it must be set before initializeViewVariables
		// and before the title is built.
		g_viewObject = (IModel) this.getEditorInput();

		//we need here a copy of old repository.
		if (g_viewObject instanceof Repository) {
			// A separate Repository is built from the field list when the editor opens, and doSave
			// uses it as the state to replace.
			g_oldRepository = new Repository(g_viewObject.getFieldList());
		}

		g_sessionId = g_viewObject.getSessionId();
		g_dateFormat = MdStore.getDateFormat(g_sessionId);
		g_triggerObject = g_viewObject.getTriggerObject();
		this.setPartName(((IModel) this.getEditorInput()).getEditorLabel());
		g_listViewId = g_viewObject.getListViewId();
		g_listViewSecondaryId = g_viewObject.getListViewSecondaryId();

	}

	protected void initDialogFields1() {
		// Scrolls in both directions and fills the editor below the error text.
		g_sc1 = new ScrolledComposite(g_parent, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		g_sc1.setLayout(new GridLayout());
		GridData gd = new GridData();
		gd.grabExcessHorizontalSpace = true;
		gd.grabExcessVerticalSpace = true;
		gd.horizontalAlignment = GridData.FILL;
		gd.verticalAlignment = GridData.FILL;
		g_sc1.setLayoutData(gd);

		g_c1 = new Composite(g_sc1, 0);
		g_sc1.setContent(g_c1);
		// Four columns: the label takes one, the input takes two, and the trailing date picker,
		// button or filler takes the last one.
		GridLayout layout = new GridLayout(4, false);
		g_c1.setLayout(layout);
		gd = new GridData();
		gd.grabExcessHorizontalSpace = true;
		gd.grabExcessVerticalSpace = true;
		gd.horizontalAlignment = GridData.FILL;
		gd.verticalAlignment = GridData.FILL;
		g_c1.setLayoutData(gd);

		g_sc1.addControlListener(new MdEditor2Closure4(this));

		// Builds the rows, request buttons and handlers into g_c1. processComboChange2 calls it
		// again to rebuild after disposing the old widgets.
		initDialogFields2();
	}

	protected void initDialogFields2() {
		initializeViewVariables();
		GridData gd = null;
		g_backgroundColor = null;

		Text text = null;
		Button button = null;
		Combo combo = null;
		boolean editable = false;
		String fieldValue = null;
		String fieldName = null;
		String fieldType = null;
		boolean focusIsSet = false;

		//we need to prepare a editor change adapter.
		g_editorChangeAdapter = new EditorChangeAdapter();
		g_editorChangeAdapter.setOriginalObject(g_viewObject);

		Collection<Field> fields = g_viewObject.getFieldCollection();
		boolean isAzureProjectMapping = g_viewObject instanceof AzureProjectMapping;
		for (Field field : fields) {
			
			text = null;
			button = null;
			combo = null;
			try {
				// Hidden fields get no row, except for AzureProjectMapping, where every field is
				// built and updateEditorUI then shows or hides it after a change of the
				// implementation method.
				if (!field.canVisible() && !isAzureProjectMapping) {
					continue;
				}

				// Collects this row's cells for the copy action. It is added to g_clipboardObjects
				// only if the whole row is built without an exception.
				List<Object> clipboardObjects = new ArrayList<Object>();

				field.getLabel();
				fieldName = field.getId();
				fieldValue = field.getValue();
				fieldType = field.getType();
				editable = field.canEdit();

				//label
				Text textLabel = TextFactory.createTextLabel(g_c1, field, null, false, g_backgroundColor, 1, false);
				// The tooltip shows the raw field id while the label shows the field's label text.
				textLabel.setToolTipText(fieldName);
				g_UiObjects.put(fieldName + "Label", textLabel);
				clipboardObjects.add(textLabel.getText());

				// Type "B" is a checkbox. The first editable widget in field order gets focus, and
				// focusIsSet stops later rows from taking it.
				if ("B".equals(fieldType)) {
					button = ButtonFactory.createCheckbox(g_c1, field, g_backgroundColor, 2);
					if (!focusIsSet && editable) {
						button.setFocus();
						focusIsSet = true;
					}
					// Only editable checkboxes are tracked by the change adapter. Read-only ones
					// get no listeners.
					if (editable) {
						button.setData("fieldName", fieldName);
						button.setData("fieldType", fieldType);
						button.addMouseListener(g_editorChangeAdapter);
						button.addKeyListener(g_editorChangeAdapter);
					}

					g_UiObjects.put(fieldName, button);
					clipboardObjects.add(button);

				}
				else if ("L".equals(fieldType)) {

					// Type "L" is a dropdown. If the factory returns something other than a Combo,
					// that control is not put in g_UiObjects, but it still goes into the copy row.
					Control control = ControlFactory.createEditorDropDown(g_c1, field, g_sessionId, g_backgroundColor, 2);
					if (control instanceof Combo) {
						combo = (Combo) control;

						if (!focusIsSet && editable) {
							combo.setFocus();
							focusIsSet = true;
						}
						if (editable) {
							combo.setData("fieldName", fieldName);
							combo.setData("fieldType", fieldType);
							//For AZure Projects we need no editor change listener for the MDIMPL fields; in this case the implementation method.
							if (!(g_viewObject instanceof AzureProjectMapping) || !fieldName.equals("MDIMPL")) {								
								// For AzureProjectMapping, the MDIMPL combo instead gets its own
								// modify listener from attachHandlers.
								combo.addModifyListener(g_editorChangeAdapter);
							}
						}
						g_UiObjects.put(fieldName, combo);
					}
					clipboardObjects.add(control);

				}
				else {

					// The named description fields and the command-prompter fields get multi-line
					// text areas. All other fields go through createDetailText, which may return a
					// control that is not a Text; such a control is stored directly.
					if (((g_viewObject instanceof AzureProjectMapping) && "MDCOND".equals(fieldName)) ||
							((g_viewObject instanceof RFP) && "MHDSC".equals(fieldName)) ||
							((g_viewObject instanceof Project) && "MMDSC".equals(fieldName))) {
						text = TextFactory.createTextArea(g_c1, field, g_viewObject, 2);
					}
					else if (MdStore.commandPrompterFields.contains(fieldName)) {
						// command prompter fields
						text = TextFactory.createTextArea(g_c1, field, g_viewObject, 2);
					}
					else {
						// anything else
						Control control = ControlFactory.createDetailText(g_c1, field, g_viewObject, g_backgroundColor, 2);
						if (control instanceof Text) {
							text = (Text) control;
						}
						else {
							g_UiObjects.put(fieldName, control);
							clipboardObjects.add(control);
						}
					}

					if (!focusIsSet && editable) {
						text.setFocus();
						focusIsSet = true;
					}

				}

				// Unlike checkboxes and combos, every Text gets the modify listener, even when it
				// is read-only.
				if (text != null) {
					text.setData("fieldName", fieldName);
					text.setData("fieldType", fieldType);
					text.addModifyListener(g_editorChangeAdapter);
					g_UiObjects.put(fieldName, text);

				}

				// Only editable fields are recorded, so read-only fields never make the editor
				// dirty.
				if (editable) {
					g_originialValues.put(fieldName, fieldValue);
				}

				// For checkbox and dropdown rows, text is null here, and getEditorContents drops
				// that null cell.
				clipboardObjects.add(text);
				// Fills the fourth column so that every row takes exactly four cells. Editable
				// dates get a picker, and editable MDRFP, MDNTASK and MDNSTSK fields get create
				// buttons. Command-prompter fields get a prompter button whether or not they are
				// editable, and every other field gets a filler label.
				if ("D".equals(fieldType) && editable) {
					LabelFactory.createDatePicker(g_c1, field, text, g_dateFormat);
				}
				else if ("MDRFP".equals(fieldName) && editable) {

					Button buttonRfp = new Button(g_c1, 524288);
					buttonRfp.setText("New RFP");
					gd = new GridData(100, 15);
					buttonRfp.setLayoutData(gd);
					buttonRfp.addMouseListener(new MdEditor2Closure5(this));

				}
				else if ("MDNTASK".equals(fieldName) && editable) {

					Button buttonTask = new Button(g_c1, 524288);
					buttonTask.setText("New Task");
					gd = new GridData(100, 15);
					buttonTask.setLayoutData(gd);
					buttonTask.setData("fieldName", fieldName);
					// The task button is given to the change adapter and starts hidden while
					// MDNPROJ is empty, since a task is created under that project.
					g_editorChangeAdapter.setBtnTask(buttonTask);
					buttonTask.addMouseListener(new MdEditor2Closure6(this));
					if ("".equals(g_viewObject.getFieldValue("MDNPROJ"))) {
						buttonTask.setVisible(false);
					}

				}
				else if ("MDNSTSK".equals(fieldName) && editable) {

					Button buttonSubtask = new Button(g_c1, 524288);
					buttonSubtask.setText("New Subtask");
					gd = new GridData(100, 15);
					buttonSubtask.setLayoutData(gd);
					buttonSubtask.setData("fieldName", fieldName);
					g_editorChangeAdapter.setBtnSubtask(buttonSubtask);
					buttonSubtask.addMouseListener(new MdEditor2Closure7(this));
					// The subtask button starts hidden unless both a project and a non-empty task
					// number are set.
					if ("".equals(g_viewObject.getFieldValue("MDNPROJ")) || MdUtil.isEmptyNumberField(g_viewObject.getFieldValue("MDNTASK"))) {
						buttonSubtask.setVisible(false);
					}

				}
				else if (MdStore.commandPrompterFields.contains(fieldName)) {

					Button buttonCommand = new Button(g_c1, 524288);
					buttonCommand.setText("Command Prompter");
					gd = new GridData(150, 30);
					buttonCommand.setLayoutData(gd);
					buttonCommand.addMouseListener(new MdEditor2Closure8(this));

				}
				else {
					LabelFactory.createFillerDetailLabel(g_c1, g_backgroundColor);
				}
				g_clipboardObjects.add(clipboardObjects);

			} catch (Exception e) {

				MdLog.logError(e);
			}

		}
		// The request buttons follow the last field row, and handlers are attached last, because
		// attachHandlers looks up widgets in g_UiObjects.
		createButtons(g_c1);
		initDialogFields3();
	}

	protected void initDialogFields3() {

		attachHandlers();

	}

	private void createButtons(Composite c1) {
		// The outer loop runs over the fixed order, so buttons appear in REQUEST_CODE_ORDER
		// whatever order the model's set uses. The count passed on is the size of the whole set,
		// including codes that get no button.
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
		// Two of the request codes get no buttons, so the three columns are split between the
		// rest. Example: 5 codes gives 3 / 3 = span 1. With 3 codes or fewer the divisor is 1.
		int totalRequestCodes = Math.max(1, requestCodeCount - 2);
		int buttonSpan = 3 / totalRequestCodes;
		Button button = new Button(g_c1, 524288);
		button.setText(g_viewObject.getRequestCodeLabel(requestCode));
		GridData gd = new GridData();
		gd.grabExcessHorizontalSpace = false;
		gd.grabExcessVerticalSpace = false;
		gd.horizontalAlignment = GridData.CENTER;
		gd.horizontalSpan = buttonSpan;
		button.setLayoutData(gd);
		// Each button's listener keeps its own request code.
		button.addMouseListener(new MdEditor2Closure9(this, requestCode));

	}

	protected void createPartControlEnd() {
		// Sets the content to its preferred size, which the scrolled composite needs in order to
		// scroll. It then passes the editor and the finished widget map to the change adapter.
		g_c1.setSize(g_c1.computeSize(-1, -1));
		g_editorChangeAdapter.setEditor(this);
		g_editorChangeAdapter.setWidgets(g_UiObjects);
	}

	/**
	 * Reacts to a change of the implementation method: the model sets the visibility of its fields,
	 * then the editor widgets are updated and the original values are reset while the change adapter is disabled.
	 * 
	 * @param fieldId
	 */
	public void processComboChange(String fieldId) {
		MdLog.logDebug(LOG, "processComboChange entered");

		// Only MDIMPL causes an update. Any other id just logs its entry and exit.
		if (fieldId.equals("MDIMPL")) {
			// The model sets the visibility and editability of its fields first, so updateEditorUI
			// reads the new state.
			ModelController.process(g_viewObject, "SETVIS", false);
			g_editorChangeAdapter.setDisabled(true);
			updateEditorUI();
			g_editorChangeAdapter.setOriginalObject(g_viewObject);
			resetOriginialValues();
			g_editorChangeAdapter.setWidgets(g_UiObjects);
			g_editorChangeAdapter.setDisabled(false);

			// Visibility and values change, so the content is resized and laid out again,
			// including its children.
			g_c1.setSize(g_c1.computeSize(-1, -1));
			g_c1.layout(true, true);

		}
		MdLog.logDebug(LOG, "processComboChange exit");
	}

	/**
	 * Update the values, editable and visible status for a editor after a implementation change.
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
			//in case for the labels we have to handle also the label name.
			if (fieldId.endsWith("Label")) {
				// Strips the suffix so the label widget looks up its own field. Example:
				// "MDIMPLLabel" becomes "MDIMPL". replace removes every occurrence of "Label" in
				// the key, not just the last one.
				fieldId = fieldId.replace("Label", "");
				isLabel = true;
			}
			else {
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
			}
			else if (uiObject instanceof Text) {
				Text text = (Text) uiObject;
				if (isLabel) {
					text.setText(fieldLabel);
				}
				else {
					// Date ("D") and time ("T") values are stored internally and turned into the
					// session's external format before they are shown.
					if (fieldType.equals("D")) {
						fieldValue = DateTimeUtil.convertDateToExtern(fieldValue, g_sessionId);
					}
					else if (fieldType.equals("T")) {
						fieldValue = DateTimeUtil.convertTimeToExtern(fieldValue, g_sessionId);
					}
					text.setText(fieldValue);
					text.setEditable(editable);
				}
				text.setVisible(visible);
			}
			else if (uiObject instanceof Combo) {
				Combo combo = (Combo) uiObject;
				// The combo's SelectItemData, stored under "selectItemData", maps the stored code
				// to the list index that is selected.
				SelectItemData sid = (SelectItemData) combo.getData("selectItemData");
				combo.select(sid.getIndexWithCode(fieldValue));
				combo.setEnabled(editable);
				combo.setVisible(visible);
			}
			else if (uiObject instanceof Button) {
				Button button = (Button) uiObject;
				// A checkbox is checked for any value except null or "false".
				button.setSelection(fieldValue != null && !fieldValue.equals("false"));
				button.setEnabled(editable);
				button.setVisible(visible);
			}

		}
	}

	public void processComboChange2(String fieldId) {
		// Rebuilds the whole form instead of updating it. Every child of g_c1 is disposed,
		// including the request buttons, and initDialogFields2 recreates rows, buttons and
		// handlers with fresh state.
		MdLog.logDebug(LOG, "processComboChange entered");

		if (fieldId.equals("MDIMPL")) {
			ModelController.process(g_viewObject, "SETVIS", false);
			for (Control control : g_c1.getChildren()) {
				control.dispose();
			}
			initDialogFields2();
			g_c1.setSize(g_c1.computeSize(-1, -1));

			// The new adapter made by initDialogFields2 needs the editor and the rebuilt widget
			// map again.
			g_editorChangeAdapter.setEditor(this);
			g_editorChangeAdapter.setWidgets(g_UiObjects);

		}
		MdLog.logDebug(LOG, "processComboChange exit");
	}

	public boolean doRequestCode(String requestCode) {
		// Returns true only when the reply carries an error message. It returns false on success,
		// when EditController.save returns null, and when there is no current operation.
		if (g_currentOperation != null) {

			Operation inOperation = EditController.save(g_viewObject, g_currentOperation, requestCode);
			if (inOperation != null) {
				MdLog.logDebug(LOG, "doRequestCode");
				String errorMessage = inOperation.getErrorMessage();
				// The reply becomes the current operation even when it has an error, so the next
				// request is sent with it.
				g_currentOperation = inOperation;
				if (!"".equals(errorMessage)) {
					g_errorText.setText(errorMessage);
					g_errorText.setVisible(true);
					g_errorText.setBackground(inOperation.getErrorColor());

					// Marks the model's failing fields, whose isHasError flags then show
					// decorations in refreshEditorFields.
					g_viewObject.attachError(inOperation);
					refreshEditorFields(errorMessage, requestCode);
					if (requestCode.equals("SAVE")) {
						// A failed SAVE clears g_saveOk, which keeps promptToSaveOnClose from
						// closing the editor.
						setSaveOk(false);
					}
					g_errorText.setBackground(inOperation.getErrorColor());
					return true;
				}
				g_viewObject.setResponseOperation(inOperation);
				g_errorText.setText("");
				g_errorText.setVisible(false);

				// After a successful SAVE the editor is clean, the title is rebuilt, and the list
				// views and related editor are refreshed.
				if (requestCode.equals("SAVE")) {
					setSaveOk(true);
					setDirty(false);
					g_detailLabel.setText(getTableLabel("", false, true, false));
					refreshListViews();
					refreshRelatedEditor();
				}
				// The message is empty here, so the original values are reset to the saved model
				// values.
				refreshEditorFields(errorMessage, requestCode);
			}

		}
		else {
			MdLog.logError("else not implemented -> doSave -> MdEditor: object: " + g_viewObject.getClass().getName(), new Exception(
				"else not implemented -> doSave -> MdEditor: object: " + g_viewObject.getClass().getName()));
		}
		return false;
	}

	/**
	 * @param monitor
	 */
	@Override
	public void doSave(IProgressMonitor monitor) {
		
		if (g_viewObject instanceof Repository) {
			MdLog.logInfo("Repository changed");
			// Built from the fields as edited now, and checked against the repository kept when
			// the editor opened.
			Repository newRepository = new Repository(g_viewObject.getFieldList());

			//The unique id is taken from the old repository; it is used when the old repository is removed.
			newRepository.plausi("edit", g_oldRepository, g_oldRepository.getUniqueId(), String.valueOf(g_oldRepository.isDefaultRepository()), false);
			String errorMessage = newRepository.getErrorMessage();
			// A null or empty message counts as success.
			if (errorMessage != null && !"".equals(errorMessage)) {
				setSaveOk(false);
				g_errorText.setText(newRepository.getErrorMessage());
				g_errorText.setVisible(true);
			}
			else {
				g_errorText.setText("");
				g_errorText.setVisible(false);
				//Remove the old repository
				int removeIndex = RepositoryController.removeRepository(g_oldRepository);
				//Then add again
				RepositoryController.addRepository(newRepository, removeIndex);
				// From here on the editor works on the new repository object.
				g_viewObject = newRepository;
				//No error
				setSaveOk(true);
				setDirty(false);
				g_detailLabel.setText(getTableLabel("", false, true, false));
				refreshListViews();
				ViewController.refreshView("com.md.mdcms.views.MdRepositoryView", null, null);
			}
			// Runs on both paths, so fields with errors show their decoration.
			refreshEditorFields(errorMessage, "SAVE");
		}
		else {			
			// Other models are saved through the request-code path with the SAVE code.
			if (g_currentOperation != null) {
				doRequestCode("SAVE");
				g_errorText.forceFocus();
			}
			else {
				MdLog.logError("else not implemented -> doSave -> MdEditor: object: " + g_viewObject.getClass().getName(), new Exception(
					"else not implemented -> doSave -> MdEditor: object: " + g_viewObject.getClass().getName()));
			}
		}
	}

	protected void refreshEditorFields(String errorMessage) {
		// Uses "SAVE" as the request code.
		refreshEditorFields(errorMessage, "SAVE");
	}

	/**
	 * Set the error message to the corresponding fields (edit and drop down fields) and refresh the field values
	 * of the editor.
	 * 
	 * @param errorMessage
	 */
	protected void refreshEditorFields(String errorMessage, String requestCode) {
		// Only an error-free reply resets the baseline. It sets the change adapter's original
		// object and copies the current model values into g_originialValues.
		if ("".equals(errorMessage)) {
			g_editorChangeAdapter.setOriginalObject(g_viewObject);
			resetOriginialValues();
		}
		// Disabled so that the setText and setSelection calls below are not taken as user edits;
		// it is enabled again at the end.
		g_editorChangeAdapter.setDisabled(true);
		Collection<Field> fields = g_viewObject.getFieldCollection();
		for (Field field : fields) {
			Object object = g_UiObjects.get(field.getId());
			if (object != null) {
				if (object instanceof Text) {
					Text text = (Text) object;
					String fieldType = (String) text.getData("fieldType");
					String fieldValue = field.getValue();
					ControlDecoration controlDecoration = (ControlDecoration) text.getData("decoration");

					// A failing Text keeps the user's input and shows the message on its
					// decoration, stored under the "decoration" key. When several fields fail, the
					// last one in collection order ends up with focus.
					if (field.isHasError()) {
						controlDecoration.setDescriptionText(errorMessage);
						controlDecoration.show();
						text.setFocus();
					}
					else {
						//if hidden warning was hidden by tab or modify event before. 
						controlDecoration.hide();
						if (fieldType.equals("D")) {
							fieldValue = DateTimeUtil.convertDateToExtern(fieldValue, g_sessionId);
						}
						else if (fieldType.equals("T")) {
							fieldValue = DateTimeUtil.convertTimeToExtern(fieldValue, g_sessionId);
						}
						text.setText(fieldValue);
					}

				}
				else if (object instanceof Label) {

					Label label = (Label) object;
					// Labels show the raw stored value, without date or time conversion.
					label.setText(field.getValue());

				}

				else if (object instanceof Combo) {

					// Combos only get their decoration updated; their selection is left as it is.
					Combo combo = (Combo) object;
					ControlDecoration controlDecoration = (ControlDecoration) combo.getData("decoration");
					if (field.isHasError()) {
						controlDecoration.setDescriptionText(errorMessage);
						controlDecoration.show();
						combo.setFocus();

					}
					else {
						//if hidden warning was hidden by tab or modify event before.
						controlDecoration.hide();
					}

				}
				else if (object instanceof Button) {

					Button button = (Button) object;
					// Checkboxes always take the model's boolean value, whether or not the field
					// has an error.
					button.setSelection(field.getBooleanValue());
					ControlDecoration controlDecoration = (ControlDecoration) button.getData("decoration");

					if (field.isHasError()) {
						controlDecoration.setDescriptionText(errorMessage);
						controlDecoration.show();
						button.setFocus();
					}
					else {
						//if hidden warning was hidden by tab or modify event before.
						controlDecoration.hide();
					}

				}

			}
		}
		g_editorChangeAdapter.setDisabled(false);

	}

	private void resetOriginialValues() {
		// Only keys already in the map are updated, so only editable fields change. Example:
		// editable MDDESC recorded as "A" with model value "B" becomes "B", and a read-only field
		// with no entry stays absent.
		Collection<Field> fields = g_viewObject.getFieldCollection();
		for (Field field : fields) {
			String key = field.getId();
			String value = field.getValue();
			String originValue = g_originialValues.get(key);
			//only fields with an original value (editable fields) are updated.
			if (originValue != null) {
				g_originialValues.put(key, value);
			}
		}
	}

	protected void refreshListViews() {
		// Nothing is refreshed when the model gave no list view id or when the id is excluded.
		if (g_listViewId != null && !VIEWS_NOT_TO_REFRESH.contains(g_listViewId)) {
			ViewController.refreshView(g_listViewId, g_sessionId, g_listViewSecondaryId);
		}
	}

	private void refreshRelatedEditor() {
		// When the model's object store is set, it is cast to MdAttributePipelineEditorOld and its
		// list is refreshed. A failed cast or refresh is logged.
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
		// No save as in this editor.
	}

	protected void doCreateTask(String projectFieldName, String taskFieldName) {
		String taskValue = createTask(projectFieldName);
		// createTask returns "" when it is cancelled or fails, and the task field is then left
		// unchanged.
		if (!"".equals(taskValue)) {
			((Text) g_UiObjects.get(taskFieldName)).setText(taskValue);
		}
	}

	protected void doCreateSubtask(String projectFieldName, String taskFieldName, String subtaskFieldName) {
		String subtaskValue = createSubtask(projectFieldName, taskFieldName);
		// The subtask field is only overwritten when a subtask number came back.
		if (!"".equals(subtaskValue)) {
			((Text) g_UiObjects.get(subtaskFieldName)).setText(subtaskValue);
		}
	}

	protected void createRFP() {
		try {
			IModel treeObject = AddController.preAdd(g_viewObject, RFP.class);
			// Stops silently when the pre-add check fails.
			if (!treeObject.isOk()) {
				return;
			}
			AddModelDialog amd = new AddModelDialog(g_parent.getShell(), treeObject, "Add");
			// 0 is the JFace code for OK. The new RFP's MDRFP value is then written into this
			// editor's MDRFP text.
			if (amd.open() == 0) {
				treeObject = (ITreeObject) amd.getModel();
				String value = treeObject.getFieldValue("MDRFP");
				((Text) g_UiObjects.get("MDRFP")).setText(value);
			}

		} catch (Exception e) {
			MdLog.logError("Error: actionAdd", e);
			// The failure is shown to the user as an MdMessage for this session.
			new MdMessage(g_sessionId, Integer.valueOf(30), "Problem adding RFP", e, true);
		}
	}

	protected String createTask(String projectFieldName) {
		String returnValue = "";
		try {
			ITreeObject treeObject;

			// The new task is linked to this model and its MDPROJ is taken from the given project
			// field before preAddNew prepares it.
			ITreeObject task = new Task();
			task.setModel(g_viewObject);

			String mdnprojValue = g_viewObject.getFieldValue(projectFieldName);
			task.getFields().put("MDPROJ", new Field("MDPROJ", mdnprojValue));
			treeObject = AddController.preAddNew(task, Task.class);

			// Sets the field mappings for MDGRP and MDUSER and adds two semicolon-joined field-id
			// pairs for content assist, before the dialog opens.
			treeObject.getFieldMapping().put("MDGRP", Arrays.asList(new String[] {
				"MDAGRP", "MDTSTG"
			}));
			treeObject.getFieldMapping().put("MDUSER", Arrays.asList(new String[] {
				"MDAUSER", "MDTSTU"
			}));
			treeObject.getContentAssistConnection().add("MDAGRP;MDAUSR");
			treeObject.getContentAssistConnection().add("MDTSTG;MDTSTU");
			if (!treeObject.isOk()) {
				return returnValue;
			}
			AddProjTaskSubtaskDialog amd = new AddProjTaskSubtaskDialog(g_parent.getShell(), treeObject, "Add");
			if (amd.open() == 0) {
				treeObject = (ITreeObject) amd.getModel();
				// The result is empty when the dialog is cancelled or fails. doCreateTask then
				// leaves the task field as it is.
				returnValue = treeObject.getFieldValue("MDTASK");
			}

		} catch (Exception e) {
			MdLog.logError("Error: actionAdd", e);
			new MdMessage(g_sessionId, Integer.valueOf(30), "Problem adding task", e, true);
		}
		return returnValue;
	}

	protected String createSubtask(String projectFieldName, String taskFieldName) {
		String returnValue = "";
		try {
			ITreeObject treeObject;

			// Built like createTask, but seeded with both MDPROJ and MDTASK from this editor's
			// project and task fields. The result is the new MDSTSK value.
			ITreeObject subtask = new Subtask();
			subtask.setModel(g_viewObject);

			String mdnprojValue = g_viewObject.getFieldValue(projectFieldName);
			subtask.getFields().put("MDPROJ", new Field("MDPROJ", mdnprojValue));
			String mdtaskValue = g_viewObject.getFieldValue(taskFieldName);
			subtask.getFields().put("MDTASK", new Field("MDTASK", mdtaskValue));
			treeObject = AddController.preAddNew(subtask, Subtask.class);

			treeObject.getFieldMapping().put("MDGRP", Arrays.asList(new String[] {
				"MDAGRP", "MDTSTG"
			}));
			treeObject.getFieldMapping().put("MDUSER", Arrays.asList(new String[] {
				"MDAUSER", "MDTSTU"
			}));
			treeObject.getContentAssistConnection().add("MDAGRP;MDAUSR");
			treeObject.getContentAssistConnection().add("MDTSTG;MDTSTU");
			if (!treeObject.isOk()) {
				return returnValue;
			}
			AddProjTaskSubtaskDialog amd = new AddProjTaskSubtaskDialog(g_parent.getShell(), treeObject, "Add");
			if (amd.open() == 0) {
				treeObject = (ITreeObject) amd.getModel();
				returnValue = treeObject.getFieldValue("MDSTSK");
			}
		} catch (Exception e) {
			MdLog.logError("Error: actionAdd", e);
			new MdMessage(g_sessionId, Integer.valueOf(30), "Problem adding subtask", e, true);
		}
		return returnValue;
	}

	protected void showCommandPrompter() {

		JFrame frame = new JFrame();
		frame.getContentPane().setLayout(new FlowLayout());
		// The AS400 system comes from the repository connected for this editor's session.
		AS400 system = ((Repository) ConnectionController.getRepositoriesWithSession().get(g_viewObject.getSessionId())).getiSeriesSession().getAs400();
		String cmdInString = null;
		Object textObject = null;
		String commandPrompterName = null;

		// Uses the first command-prompter field, in MdStore's order, that has a widget in this
		// editor. If none has one, the method returns before any prompter opens.
		for (String commandPromptFieldName : MdStore.commandPrompterFields) {
			textObject = g_UiObjects.get(commandPromptFieldName);
			if (textObject != null) {
				commandPrompterName = commandPromptFieldName;
				break;
			}
		}

		if (textObject != null) {
			cmdInString = ((Text) textObject).getText();
		}
		else {
			return;
		}
		MdLog.logInfo("commandInput: " + cmdInString);

		CommandPrompter cp = new CommandPrompter(frame, system, cmdInString);
		// A result of 0 means the prompt was accepted, and the built command string replaces the
		// field's text.
		if (cp.showDialog() == 0) {

			String cmdOutString = cp.getCommandString();
			MdLog.logInfo("Command string: " + cmdOutString);
			((Text) g_UiObjects.get(commandPrompterName)).setText(cmdOutString);
		}

	}

	public IModel getViewObject() {
		return g_viewObject;
	}

	public Shell getShell() {
		return g_parent.getShell();
	}

	public void checkIfDirty() {
		// When nothing differs from the original values, the error text is also cleared and
		// hidden, and the editor becomes clean.
		if (MdUtil.valuesChanged(g_originialValues, g_viewObject.getFields())) {
			setDirty(true);
		}
		else {
			g_errorText.setText("");
			g_errorText.setVisible(false);
			setDirty(false);
			g_errorText.pack();
		}
	}

	protected String getTableLabel(String addition, boolean more, boolean detail, boolean stringFromParent) {
		// Builds the detail label: it always delegates with addition "", more false, detail true
		// and both string options false.
		return getTableLabel("", false, true, false, false);
	}

	/**
	 * @param addition
	 * @param more
	 * @param detail
	 * @return Table Label for Detail Label for Master-Detail-View
	 */
	protected String getTableLabel(String addition, boolean more, boolean detail, boolean stringFromParent, boolean specialEditorLabel) {
		StringBuffer sb = new StringBuffer();
		// Repositories show their own nickname; other models use the nickname of the repository
		// for this session. A null addition is replaced by the model's simple class name. Example:
		// nickname DEV, addition null, detail false and more true on a model named Task whose
		// toString is T1 gives "DEV - Task for Task: T1".
		if (g_viewObject instanceof Repository) {
			sb.append(((Repository) g_viewObject).getNickname());
		}
		else {
			sb.append(((Repository) ConnectionController.getRepositoriesWithSession().get(g_sessionId)).getNickname());
		}
		sb.append(" - ");
		if (addition != null) {
			sb.append(addition);
		}
		else {
			sb.append(g_viewObject.getClass().getSimpleName());
		}
		if (detail) {
			sb.append(" Detail for ");
			sb.append(g_viewObject.getName());
			sb.append(": ");
			if (stringFromParent) {
				sb.append(((ITreeObject) g_viewObject).getParent().toString());
			}
			else {
				if (specialEditorLabel) {
					sb.append(g_viewObject.toSpecialString());
				}
				else {
					sb.append(g_viewObject.toString());
				}

			}
		}
		// The " for ..." part is never added for Repository models.
		if (!(g_viewObject instanceof Repository)) {
			if (more) {
				sb.append(" for ");
				sb.append(g_viewObject.getName());
				sb.append(": ");
				if (stringFromParent) {
					sb.append(((ITreeObject) g_viewObject).getParent().toString());
				}
				else {
					if (specialEditorLabel) {
						sb.append(g_viewObject.toSpecialString());
					}
					else {
						sb.append(g_viewObject.toString());
					}

				}
			}
		}
		return sb.toString();
	}

	public void setDirty(boolean dirty) {
		g_dirty = dirty;
		// Firing PROP_DIRTY makes the workbench ask isDirty again, so the title marker and the
		// save action stay in step.
		firePropertyChange(IEditorPart.PROP_DIRTY);
	}

	public boolean isDirty() {
		return g_dirty;
	}

	public boolean isSaveAsAllowed() {
		return false;
	}

	@Override
	public void setFocus() {
		// Activates this editor on its page instead of giving focus to a widget.
		this.getSite().getPage().activate(this);
	}

	public int promptToSaveOnClose() {
		// The returns follow ISaveablePart2: 1 (NO) lets the editor close without the workbench
		// saving again, and 2 (CANCEL) keeps it open. Example: the user picks Yes, the save fails,
		// g_saveOk is false, and 2 is returned.
		if (isDirty()) {
			// The dialog's default button is Cancel, at index 2.
			MessageDialog messageDialog = new MessageDialog(getShell(), "Save Resource", null, "'"
				+ g_viewObject.getClass().getSimpleName() + "'" + " has been modified. Save changes?", MessageDialog.QUESTION_WITH_CANCEL, new String[] {
				"Yes",
				"No",
				"Cancel"
			}, 2);
			int dialogReturnCode = messageDialog.open();

			if (dialogReturnCode == MessageDialog.OK) {
				// Save ok
				doSave(new NullProgressMonitor());
				if (!isSaveOk()) {
					return 2;
				}

			}
			else if (dialogReturnCode != 1) {
				// cancel pressed, or the dialog closed by Escape or its close button (-1)
				return 2;
			}
			return 1;
		}
		return 1;
	}

	private void attachHandlers() {
		try {
			// Models with an MDIMPL combo get the implementation-change listener, and the
			// REQOBJ/REQSRC pair is then skipped. Any failure, such as a widget of an unexpected
			// type, is logged.
			Object widgetObject = g_UiObjects.get("MDIMPL");
			if (widgetObject != null) {
				Combo mdimplCombo = (Combo) widgetObject;
				mdimplCombo.addModifyListener(new MdEditor2Closure10(this));

			}
			else {
				Object widgetReqobj = g_UiObjects.get("REQOBJ");
				Object widgetReqsrc = g_UiObjects.get("REQSRC");
				if (widgetReqobj != null) {
					Button reqobjButton = (Button) widgetReqobj;
					Button reqsrcButton = (Button) widgetReqsrc;
					if (reqobjButton != null) {
						// When both boxes start checked, REQSRC wins, so only one of the pair ends
						// up checked and disabled.
						if (reqsrcButton.getSelection()) {
							setRequestButtonsSelectionEditable("REQSRC");
						}
						else if (reqobjButton.getSelection()) {
							setRequestButtonsSelectionEditable("REQOBJ");
						}
						reqobjButton.addMouseListener(new MdEditor2Closure11(this, reqobjButton));
					}
					if (reqsrcButton != null) {
						reqsrcButton.addMouseListener(new MdEditor2Closure12(this, reqsrcButton));
					}

				}
			}
		} catch (Exception e) {
			MdLog.logError("attachHandlers", e);
		}
	}

	/**
	 * Also writes "true" or "false" into the model. Example: "REQOBJ" leaves REQOBJ checked,
	 * disabled and true, and REQSRC unchecked, enabled and false.
	 */
	protected void setRequestButtonsSelectionEditable(String selectedButtonName) {
		for (String buttonName : buttonNamesForVisiblityAndEditibility) {
			boolean selected = buttonName.equals(selectedButtonName);
			Button button = (Button) g_UiObjects.get(buttonName);
			button.setSelection(selected);
			button.setEnabled(!selected);
			g_viewObject.setFieldValue(buttonName, selected ? "true" : "false");
		}
	}

	public Integer getSessionId() {
		return g_sessionId;
	}

	public void setSessionId(Integer sessionId) {
		// Only replaces the id. The date format read in unwrapEditorInput is not read again.
		g_sessionId = sessionId;
	}

	public boolean isSaveOk() {
		return g_saveOk;
	}

	public void setSaveOk(boolean saveOk) {
		g_saveOk = saveOk;
	}

	static Logger access$0() {
		return LOG;
	}
}
