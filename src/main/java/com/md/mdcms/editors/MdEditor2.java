/*
 * Abstract Eclipse editor that shows the fields of one model object as a grid of labels and input
 * widgets, sends them to the backend through request codes, and keeps widgets, model and dirty
 * state in step. createPartControl reads the editor input into g_viewObject and builds a title
 * bar, an error text and a scrolled form. initDialogFields1, 2 and 3 then run in a chain to create
 * one row per shown field, the request-code buttons and extra handlers. Widgets are kept in
 * g_UiObjects by field id, editable starting values in g_originialValues and row contents in
 * g_clipboardObjects; the change adapter, refresh, dirty check and clipboard copy all read these
 * maps. createPartControlEnd hands the editor and widget map to the change adapter and sizes the
 * content, and createPartControl does not call it itself.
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
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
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
 * Implements ISaveablePart2 so promptToSaveOnClose replaces the workbench's own save prompt with
 * one that can keep the editor open after a failed save.
 */
public abstract class MdEditor2 extends EditorPart implements MdConstants, IMdEditor, ISaveablePart2 {
	private static Logger LOG = LogManager.getLogger(MdEditor2.class);
	
	private Action actionCopyToClipboard;
	
	protected static String PROPERTY = "Property";
	protected static String Exc = "Ex.";
	protected static String VALUE = "Value";
	protected static String EXCEPTION = "Exception";
	public static FontRegistry g_fontRegistry;
	
	/**
	 * The two checkbox field ids that setRequestButtonsSelectionEditable treats as a pair: exactly
	 * one of them ends up checked and disabled, the other unchecked and enabled.
	 */
	private static List<String> buttonNamesForVisiblityAndEditibility = Arrays.asList("REQOBJ", "REQSRC");
	/**
	 * Request-code buttons are created in this fixed order, whatever order the model's set
	 * returns; codes offered by the model but not listed here, SAVE among them, get no button.
	 */
	private static List<String> REQUEST_CODE_ORDER = Arrays.asList("TESTCONN", "STRJOBS", "ENDJOBS", "REFRESH", "CLOSE");
	/**
	 * List view ids that refreshListViews skips; doSave refreshes the repository view on its own
	 * after a repository save.
	 */
	private static List<String> VIEWS_NOT_TO_REFRESH = new ArrayList<String>();
	static {
		VIEWS_NOT_TO_REFRESH.add("com.md.mdcms.views.MdRepositoryView");
	}

	protected ScrolledComposite g_sc1;
	protected Color g_backgroundColor;
	protected Composite g_c1;
	/**
	 * One list per shown field row, holding the label string plus widgets (and possibly a null);
	 * widgets are read only at copy time, so the copy shows what is on screen then.
	 */
	protected List<List<Object>> g_clipboardObjects;
	/**
	 * Widgets by field id; a field's id with the suffix "Label" maps to its label text widget,
	 * which updateEditorUI relies on to tell the two apart.
	 */
	protected Map<String, Object> g_UiObjects; 
	/**
	 * Value of each editable field when the editor was built or last saved; checkIfDirty compares
	 * the model against it.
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
	 * Result of the last SAVE; the request buttons and promptToSaveOnClose read it to decide
	 * whether to keep the editor open.
	 */
	protected boolean g_saveOk;
	/**
	 * Stays null for models without a list view, and refreshListViews then does nothing.
	 */
	protected String g_listViewId; // views id to refresh after save/close 
	protected String g_listViewSecondaryId;// views secondary id to refresh after save/close 
	
	/**
	 * Repository as it was when the editor opened; doSave validates the edited copy against it and
	 * swaps it out in the repository list.
	 */
	private Repository g_oldRepository;
	
	/**
	 * Only stores site and input; reading the input into fields happens later, in
	 * createPartControl through unwrapEditorInput.
	 */
	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		super.setSite(site);
		super.setInput(input);
	}	
	
	public void createPartControl(Composite parent) {
		this.g_parent = parent;
		
		// create editor composite
		g_parent.setLayout(new GridLayout()); 
		GridData gridData = new GridData();
		gridData.grabExcessHorizontalSpace = true;
		gridData.grabExcessVerticalSpace = true;
		gridData.horizontalAlignment = GridData.FILL;
		gridData.verticalAlignment = GridData.FILL;
		g_parent.setLayoutData(gridData);
		
		// view vars
		unwrapEditorInput();
		initializeViewVariables();
		
		// add editor title
		createEditorTitleComposite(parent);
		
		// create error label
		g_errorText = TextFactory.createErrorText(g_parent, 1);
		// Focus on the error text colours it with the current operation's error colour;
		// g_currentOperation is taken from the input's response operation and replaced after each
		// request.
		g_errorText.addFocusListener(new FocusAdapter(){
			public void focusGained(FocusEvent e) {
				g_errorText.setBackground(g_currentOperation.getErrorColor());
			}
		});
		
		// create fields part 1 (composites etc.)
		initDialogFields1();
	}

	/**
	 * Called from createPartControl and again at the start of initDialogFields2, so every rebuild
	 * of the rows starts with empty widget, original-value and clipboard maps.
	 */
	private void initializeViewVariables() {	
		g_currentOperation = g_viewObject.getResponseOperation();
		g_saveOk = true; // save OK at startup

		// clipboard objects are output related, so it is filled here
		g_clipboardObjects = new ArrayList<List<Object>>();
		g_UiObjects = new HashMap<String, Object>();
		g_originialValues = new HashMap<String, String>();
	}

	private void createEditorTitleComposite(Composite parent) {
		Composite editorTitleComposite = new Composite(parent, SWT.NONE);
		editorTitleComposite.setLayout(new GridLayout(2,false));
		GridData gridData = new GridData();
		gridData.grabExcessHorizontalSpace = true;
		gridData.grabExcessVerticalSpace = false;
		gridData.horizontalAlignment = GridData.FILL;
		gridData.verticalAlignment = GridData.FILL;
		editorTitleComposite.setLayoutData(gridData);
		// The title label uses the detail form of getTableLabel; doRequestCode and doSave write
		// the same text again after a good save.
		g_detailLabel = LabelFactory.createDetailLabel(editorTitleComposite, 1, getTableLabel("", false, true, false));
		
		// add copy label
		Label copyLabel = LabelFactory.createImageLabel(editorTitleComposite, copyDescriptor, "Copy editor content to clipboard");
		// Copies on mouse-down and then shows a balloon tooltip on the active shell as
		// confirmation.
		copyLabel.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				copyContentsToClipboard();
				ToolTip tt = new ToolTip(Display.getDefault().getActiveShell(), SWT.BALLOON);
				tt.setMessage("Editor contents copied to clipboard");
				tt.setVisible(true);
			}
		});
	}
	
	/**
	 * A new clipboard is opened for each copy and disposed straight after, with the whole editor
	 * text offered as plain text only.
	 */
	protected void copyContentsToClipboard() {
		Clipboard clipboard = new Clipboard(Display.getDefault());
		clipboard.setContents
				(new Object[]{getEditorContents()}, 
				new Transfer[]{TextTransfer.getInstance()});
		clipboard.dispose();
	}
	
	/**
	 * Turns each row into a list of strings: strings as they are, checkboxes as "true" or "false",
	 * combos, texts and labels by their text; nulls and other control types fail every instanceof
	 * test and are dropped. Example: the row ["Name", Text "abc", null] becomes ["Name", "abc"].
	 * Each row goes to OutputAligner, whose toString is the result.
	 */
	private Object getEditorContents() {
		OutputAligner outputAligner = new OutputAligner();
		for (List<Object> clipboardObjects : g_clipboardObjects){
			List<String> line = new ArrayList<String>();
			for (Object object : clipboardObjects){
				// check if object is Label, Text etc.
				if (object instanceof String){
					line.add((String) object);
				} else if (object instanceof Button){
					line.add(String.valueOf(((Button) object).getSelection()));
				} else if (object instanceof Combo){
					line.add(((Combo) object).getText());
				} else if (object instanceof Text){
					line.add(((Text) object).getText());
				} else if (object instanceof Label){
					line.add(((Label) object).getText());
				}
	        }
			outputAligner.addLine(line);
		}
		return outputAligner.toString();		
	}

	/**
	 * Creates tool bar
	 */
	private void contributeToActionBars() {
		IActionBars bars = getEditorSite().getActionBars();
		fillLocalToolBar(bars.getToolBarManager());
	}

	/**
	 * Creates the action first, because manager.add needs the instance createAction assigns.
	 */
	protected void fillLocalToolBar(IToolBarManager manager) {
		createAction();
		manager.add(actionCopyToClipboard);
	}

	/**
	 * Creates copy to clipboard button
	 */
	private void createAction() {
		actionCopyToClipboard = new Action() {
			public void run() {
			}
		};
		actionCopyToClipboard.setToolTipText("Copy all to clipboard");
		actionCopyToClipboard.setImageDescriptor(copyDescriptor);
	}

	/**
	 * Gets selections from events
	 * @param event
	 */
	protected IModel handleSelection(SelectionChangedEvent event) {
		if (event.getSelection() instanceof IStructuredSelection) {			
			// now structuredSelection is not null
			IStructuredSelection structuredSelection = (IStructuredSelection) event.getSelection();
			// Only the first element is checked, so a selection that starts with a non-model
			// element clears g_lastSelections even if later elements are models.
			if(structuredSelection != null && structuredSelection.getFirstElement() instanceof IModel) {
				// keep all selections, return the first one
				g_lastSelections = structuredSelection.toList();
				return (IModel) structuredSelection.getFirstElement();						
			}			
		}	
		g_lastSelections = null;
		return null;
	}

	/**
	 * The editor input is cast straight to IModel. For a Repository a second Repository is built
	 * from the field list before any edit, to serve as the old state in doSave.
	 */
	protected void unwrapEditorInput() {
		g_viewObject = (IModel) getEditorInput();
		if (g_viewObject instanceof Repository){
			// clone
			g_oldRepository = new Repository(g_viewObject.getFieldList());
		}
		g_sessionId = g_viewObject.getSessionId();
		g_dateFormat = MdStore.getDateFormat(g_sessionId);
		g_triggerObject = g_viewObject.getTriggerObject();
		// The tab title comes from the model's own editor label.
		setPartName(((IModel) getEditorInput()).getEditorLabel());
		g_listViewId = g_viewObject.getListViewId();
		g_listViewSecondaryId = g_viewObject.getListViewSecondaryId();
	}
	
	/**
	 * Builds the scrolled area that holds the field grid, then continues into initDialogFields2.
	 */
	protected void initDialogFields1(){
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
		// Four columns per row: the label text (span 1), the value widget (span 2) and one
		// trailing cell with a date picker, a create button, the command prompter button or a
		// filler that keeps the next row aligned.
		GridLayout layout = new GridLayout(4, false);
		g_c1.setLayout(layout);
		gd = new GridData();
		gd.grabExcessHorizontalSpace = true;
		gd.grabExcessVerticalSpace = true;
		gd.horizontalAlignment = GridData.FILL;
		gd.verticalAlignment = GridData.FILL;
		g_c1.setLayoutData(gd);	
		// On each resize the minimum size is set to the parent's preferred size at the content's
		// current width, so the scroll bars follow the content height for that width.
		g_sc1.addControlListener(new ControlAdapter() {
		      public void controlResized(ControlEvent e){
		        Rectangle r = g_c1.getClientArea();
		        g_sc1.setMinSize(g_parent.computeSize(r.width, SWT.DEFAULT));
		      }
		 });
		
		initDialogFields2();
	}
	
	protected void initDialogFields2(){
		// Resets the maps so a rebuild, as in processComboChange2, does not keep entries for
		// disposed widgets.
		initializeViewVariables();

		GridData gd = null;
		g_backgroundColor = null;	
		Text text = null;
		boolean focusIsSet = false;
		
		// The adapter gets the model now; createPartControlEnd or processComboChange2 later give
		// it the editor and the widget map.
		g_editorChangeAdapter = new EditorChangeAdapter();
		g_editorChangeAdapter.setOriginalObject(g_viewObject);
		
		Collection<Field> fields = g_viewObject.getFieldCollection();
		boolean isAzureProjectMapping = (g_viewObject instanceof AzureProjectMapping);
		// Each field is built inside its own try block, so an exception is logged and the loop
		// moves on with the next field; widgets already made for that row stay in the grid.
		for (Field field : fields){		
			text = null;
			Button button = null;
			Combo combo = null;
			try {
				// AzureProjectMapping editors create rows even for invisible fields, so
				// updateEditorUI can later show or hide them in place when MDIMPL changes.
				if (field.canVisible() || isAzureProjectMapping){
					List<Object> clipboardObjects = new ArrayList<Object>();
					field.getLabel();
					String fieldName = field.getId();
					String fieldValue = field.getValue();
					String fieldType = field.getType();
					boolean editable = field.canEdit();
					
					// use text field instead of label to allow copying
					Text textLabel = TextFactory.createTextLabel(g_c1, field, null, false, g_backgroundColor, 1, false);
					textLabel.setToolTipText(fieldName);
					g_UiObjects.put(fieldName + "Label", textLabel);
					clipboardObjects.add(textLabel.getText());
					// B = boolean, L = List
					if ("B".equals(fieldType)){
						button = ButtonFactory.createCheckbox(g_c1, field, g_backgroundColor, 2);
						if (!focusIsSet && editable){
							button.setFocus();
							focusIsSet = true;
						}
						// Only editable checkboxes report clicks and keys to the change adapter;
						// read-only ones never make the editor dirty.
						if (editable){
							button.setData("fieldName", fieldName);
							button.setData("fieldType", fieldType);
							button.addMouseListener(g_editorChangeAdapter);
							button.addKeyListener(g_editorChangeAdapter);
						}
						g_UiObjects.put(fieldName, button);
						clipboardObjects.add(button);
					} else if ("L".equals(fieldType)) {
						// The factory may return a control that is not a Combo; it is then copied
						// to the clipboard row but is not put in g_UiObjects, so refresh and
						// updateEditorUI never touch it.
						Control control = ControlFactory.createEditorDropDown(g_c1, field, g_sessionId, g_backgroundColor, 2);
						if (control instanceof Combo){
							combo = (Combo) control; 
							if (!focusIsSet && editable){
								combo.setFocus();
								focusIsSet = true;
							}
							if (editable){
								combo.setData("fieldName", fieldName);
								combo.setData("fieldType", fieldType);
								// MDIMPL on an AzureProjectMapping gets no adapter listener here;
								// attachHandlers gives it its own listener that rebuilds the field
								// set instead.
								if ((g_viewObject instanceof AzureProjectMapping) && (fieldName.equals("MDIMPL"))){
									// don't add modifylistener
								} else {
									combo.addModifyListener(g_editorChangeAdapter);
								}
							}
							g_UiObjects.put(fieldName, combo);
						} 
						clipboardObjects.add(control);
					} else {				
						// These three model and field pairs get a multi-line text area instead of
						// a single-line field.
						if (((g_viewObject instanceof AzureProjectMapping) && ("MDCOND".equals(fieldName))) ||
								((g_viewObject instanceof RFP) && ("MHDSC".equals(fieldName))) || 
								((g_viewObject instanceof Project) && ("MMDSC".equals(fieldName)))){
							text = TextFactory.createTextArea(g_c1, field, g_viewObject, 2);		
						} else if (MdStore.commandPrompterFields.contains(fieldName)) {
							text = TextFactory.createTextArea(g_c1, field, g_viewObject, 2);
						} else {
							// A non-Text control is stored and copied as it is; text stays null,
							// so the shared Text handling below is skipped for it.
							Control control = ControlFactory.createDetailText(g_c1, field, g_viewObject, g_backgroundColor, 2);
							if (control instanceof Text){
								text = (Text) control; 
							} else {
								g_UiObjects.put(fieldName, control);
								clipboardObjects.add(control);
							}
						}
						if (!focusIsSet && editable && text != null){
							text.setFocus();
							focusIsSet = true;
						}
					}
					
					// The fieldName and fieldType data are what the change adapter and
					// refreshEditorFields read back from the widget.
					if (text != null){
						text.setData("fieldName", fieldName);
						text.setData("fieldType", fieldType);
						text.addModifyListener(g_editorChangeAdapter);
						g_UiObjects.put(fieldName, text);
					}
					
					// Only editable fields get an original value, so the dirty check and
					// resetOriginialValues leave read-only fields out.
					if (editable){
						g_originialValues.put(fieldName, fieldValue);
					}
					
					// For checkbox, combo and non-Text rows text is null here; getEditorContents
					// drops that null when copying.
					clipboardObjects.add(text);
					
					// The trailing fourth cell: a date picker for editable "D" fields, create
					// buttons for editable MDRFP, MDNTASK and MDNSTSK, a prompter button for
					// command fields, otherwise a filler. A read-only date field therefore falls
					// through to the later checks.
					if (("D".equals(fieldType)) && editable){
						LabelFactory.createDatePicker(g_c1, field, text, g_dateFormat);
					} else if (("MDRFP".equals(fieldName)) && (editable)) {
						Button buttonRfp = new Button(g_c1, SWT.NO_FOCUS);
						buttonRfp.setText("New RFP");
						gd = new GridData(100, 15);
						buttonRfp.setLayoutData(gd);
						buttonRfp.addMouseListener(new MouseAdapter() {
							@Override
							public void mouseDown(MouseEvent e) {
								createRFP();
							}
						});
					} else if (("MDNTASK".equals(fieldName)) && (editable)) {
						Button buttonTask = new Button(g_c1, SWT.NO_FOCUS);
						buttonTask.setText("New Task");
						gd = new GridData(100, 15);
						buttonTask.setLayoutData(gd);
						buttonTask.setData("fieldName", fieldName);
						// The adapter is handed the button so the change adapter can reach it when
						// fields change.
						g_editorChangeAdapter.setBtnTask(buttonTask);
						buttonTask.addMouseListener(new MouseAdapter() {
							@Override
							public void mouseDown(MouseEvent e) {
								doCreateTask("MDNPROJ", "MDNTASK");
							}
						});
						
						// set visibility false if field MDNPROJ is empty
						if (("".equals(g_viewObject.getFieldValue("MDNPROJ")))){
							buttonTask.setVisible(false);
						}
					} else if (("MDNSTSK".equals(fieldName)) && (editable)) {
						Button buttonSubtask = new Button(g_c1, SWT.NO_FOCUS);
						buttonSubtask.setText("New Subtask");
						gd = new GridData(100, 15);
						buttonSubtask.setLayoutData(gd);
						buttonSubtask.setData("fieldName", fieldName);
						g_editorChangeAdapter.setBtnSubtask(buttonSubtask);
						buttonSubtask.addMouseListener(new MouseAdapter() {
							@Override
							public void mouseDown(MouseEvent e) {
								doCreateSubtask("MDNPROJ", "MDNTASK", "MDNSTSK");
							}
						});
						
						// set visibility false if field MDNPROJ or MDNTASK is empty
						if (("".equals(g_viewObject.getFieldValue("MDNPROJ"))) ||
								(MdUtil.isEmptyNumberField(g_viewObject.getFieldValue("MDNTASK")))){
							buttonSubtask.setVisible(false);
						}
					} else if (MdStore.commandPrompterFields.contains(fieldName)) { 
						Button buttonCommand = new Button(g_c1, SWT.NO_FOCUS);
						buttonCommand.setText("Command Prompter");
						gd = new GridData(150, 30);
						buttonCommand.setLayoutData(gd);
						buttonCommand.addMouseListener(new MouseAdapter() {
							@Override
							public void mouseDown(MouseEvent e) {
								showCommandPrompter();
							}
						});
					} else {
						LabelFactory.createFillerDetailLabel(g_c1, g_backgroundColor);
					}
					// Rows are added only for shown fields and in field order, which is the order
					// the clipboard copy keeps.
					g_clipboardObjects.add(clipboardObjects);
				}
			} catch(Exception e){
				MdLog.logError(e);
			}
		}
		
		// Buttons go after the field loop so they fill the last rows of the grid, and the handlers
		// in initDialogFields3 can find the widgets created above.
		createButtons(g_c1);
		initDialogFields3();
	}	
	
	protected void initDialogFields3(){
		attachHandlers();
	}

	/**
	 * The set size passed on counts every request code of the model, including those that get no
	 * button, which is what the span calculation expects.
	 */
	private void createButtons(Composite c1){
		for (String requestCode : REQUEST_CODE_ORDER){
			Set<Item> requestcodeItems = g_viewObject.getRequestCodes();
			for (Item item : requestcodeItems){
				if (item.getId().equals(requestCode)){
					createButtonRequestCodeBtn(requestcodeItems.size(), item.getId());
				}
			}
		}
	}
	
	private void createButtonRequestCodeBtn(int requestCodeCount, final String requestCode) {
		// Two request codes, save and save-as, are never drawn as buttons, so the remaining ones
		// share the 3 spare grid columns. Example: 5 request codes leave 3 buttons, each with span
		// 3/3 = 1. With 6 codes, 4 buttons get span 3/4 = 0 in integer division. With 3 codes or
		// fewer the divisor is 1.
		int totalRequestCodes = Math.max(1, requestCodeCount -2); // no save and saveas request code
		int buttonSpan = 3/totalRequestCodes;
		Button button = new Button(g_c1, SWT.NO_FOCUS);
		button.setText(g_viewObject.getRequestCodeLabel(requestCode));
		GridData gd = new GridData();
		gd.grabExcessHorizontalSpace = false;
		gd.grabExcessVerticalSpace = false;
		gd.horizontalAlignment = GridData.CENTER;
		gd.horizontalSpan = buttonSpan;
		button.setLayoutData(gd);
		button.addMouseListener(new MouseAdapter() {
			public void mouseDown(MouseEvent e) {
				// If the user declines to save, runRequest stays true and the request runs on the
				// unsaved editor state.
				boolean runRequest = true; // does user want to execute requestcode? (default = yes)
				boolean hasMessage = false;

				// save dirty editor
				if (isDirty()){
					if (MessageDialog.openQuestion(
							Display.getDefault().getActiveShell(), 
							"Save before running the request", 
							"Do you want to save before running the request?")){
						// save changes
						doRequestCode("SAVE");
						// don't call code when changes can not be saved, and keep the editor open
						if (!g_saveOk){
							runRequest = false;
							hasMessage = true;
						}
					}
				}
				
				if (runRequest){
					// doRequestCode returns true only when the backend answered with an error
					// message.
					hasMessage = doRequestCode(requestCode);
				}
				
				// refresh list views after operation
				refreshListViews();

				// close editor only if there are no messages shown in the List view (part of refresh)
				// and not in case user requested refresh 
				if ((!requestCode.equals("REFRESH")) && (!hasMessage)){
					// The editor closes after any request that isn't REFRESH and produced no
					// error; after a failed save hasMessage is true, so it stays open.
					EditorController.closeEditorsFor(Arrays.asList(new IModel[]{g_viewObject}));
				}
			}
		});
	}
	
	/**
	 * Sizes the content to its preferred size and wires the change adapter; the adapter can only
	 * report to the editor after this has run.
	 */
	protected void createPartControlEnd(){
		// see also initDialogFields
		g_c1.setSize(g_c1.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		g_editorChangeAdapter.setEditor(this);
		g_editorChangeAdapter.setWidgets(g_UiObjects);
	}
	
	/**
	 * Runs when the MDIMPL combo changes: the model recalculates visibility, the existing widgets
	 * are updated in place and the new values become the clean state, so switching MDIMPL alone
	 * does not leave the editor dirty.
	 */
	public void processComboChange(String fieldId){
		MdLog.logDebug(LOG, "processComboChange entered");
		// special issue /  \work done for Azure_MD_Project_Mapping_Editor
		if (fieldId.equals("MDIMPL")){
			// update fields to new set both visibility and content
			ModelController.process(g_viewObject, "SETVIS", false);
			
			// Disabling the adapter keeps the programmatic setText and select calls in
			// updateEditorUI from being reported as user edits.
			g_editorChangeAdapter.setDisabled(true); // widgets set in updateEditorUI
			// only the values are changed
			updateEditorUI();
			// both changeAdapterObject and originalvaluesobject
			g_editorChangeAdapter.setOriginalObject(g_viewObject);
			resetOriginialValues();
			g_editorChangeAdapter.setWidgets(g_UiObjects);
			g_editorChangeAdapter.setDisabled(false);
			g_c1.setSize(g_c1.computeSize(SWT.DEFAULT, SWT.DEFAULT));
			// it is necessary to refresh the whole editor!!!
			// else the editor is only partly refreshed!!
			g_c1.layout(true, true);
		}	
		MdLog.logDebug(LOG, "processComboChange exit");
	}
	
	/**
	 * Walks every stored widget and rewrites its text, selection, editability and visibility from
	 * the matching model field.
	 */
	private void updateEditorUI(){
		String fieldType = null;
		String fieldValue = null;
		String fieldLabel = "";
		boolean visible = false;
		boolean editable = false;
		boolean isLabel = false;
		
		Field field = null;
		
		// fieldid can also be that of a Label!
		for (String fieldId : g_UiObjects.keySet()){
			Object uiObject = g_UiObjects.get(fieldId);
			
			// Label keys are mapped back to their field by removing "Label": "MDCONDLabel" gives
			// "MDCOND", and the text widget then gets the field's label instead of its value.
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
			
			if (uiObject instanceof Label){
				Label label = (Label) uiObject;
				label.setText(fieldLabel);
				label.setVisible(visible);
			} else if (uiObject instanceof Text){
				Text text = (Text) uiObject;
				if (isLabel){
					text.setText(fieldLabel);
				} else {
					// Date and time values are turned into their display form for the session
					// before being shown, as in refreshEditorFields.
					if (fieldType.equals("D")){
						fieldValue = DateTimeUtil.convertDateToExtern(fieldValue, g_sessionId);
					} else if (fieldType.equals("T")){
						fieldValue = DateTimeUtil.convertTimeToExtern(fieldValue, g_sessionId);
					}
					text.setText(fieldValue);
					text.setEditable(editable);
				}
				text.setVisible(visible);
			} else if (uiObject instanceof Combo){
				Combo combo = (Combo) uiObject;
				SelectItemData sid = (SelectItemData) combo.getData("selectItemData");
				// The combo shows the entry whose code equals the field value, looked up in the
				// SelectItemData the factory stored on it.
				combo.select(sid.getIndexWithCode(fieldValue));
				combo.setEnabled(editable);
				combo.setVisible(visible);
			} else if (uiObject instanceof Button){
				Button button = (Button) uiObject;
				// A null or "false" value leaves the checkbox unchecked; any other value, such as
				// "true" or "X", checks it.
				button.setSelection(!((fieldValue == null) || (fieldValue.equals("false"))));
				button.setEnabled(editable);
				button.setVisible(visible);
			}
		}		
	}
	
	/**
	 * Alternative MDIMPL handling that disposes every child of the grid and rebuilds all rows,
	 * buttons and handlers through initDialogFields2, instead of updating widgets in place.
	 */
	public void processComboChange2(String fieldId){
		MdLog.logDebug(LOG, "processComboChange entered");
		// special issue /  \work done for Azure_MD_Project_Mapping_Editor
		if (fieldId.equals("MDIMPL")){
			// update fields to new set both visibility and content
			ModelController.process(g_viewObject, "SETVIS", false);
			
			Control[] children = g_c1.getChildren();
			for (Control control : children) {
				control.dispose(); 
			}
			initDialogFields2();
			g_c1.setSize(g_c1.computeSize(SWT.DEFAULT, SWT.DEFAULT));
			g_editorChangeAdapter.setEditor(this);  // not g_originialValues or g_clipboardObjects
			g_editorChangeAdapter.setWidgets(g_UiObjects);  // not g_originialValues or g_clipboardObjects
		}
		
		MdLog.logDebug(LOG, "processComboChange exit");
	}
	
	/**
	 * Sends the model to the backend through EditController.save with the given code; returns true
	 * only when the response carries an error message, and false on success, on a null response or
	 * when there is no current operation.
	 */
	public boolean doRequestCode(String requestCode) {
		if (g_currentOperation != null) {
			// save also done for other request codes!
			Operation inOperation = EditController.save(g_viewObject, g_currentOperation, requestCode);
			if (inOperation != null){
				MdLog.logDebug(LOG, "doRequestCode");
				
				String errorMessage = inOperation.getErrorMessage();
				// The response becomes the current operation even on error, so the next request
				// and the error colour come from it.
				g_currentOperation = inOperation;
				// set error got from response operation
				if (!"".equals(errorMessage)){					
					g_errorText.setText(errorMessage);
					g_errorText.setVisible(true);
					g_errorText.setBackground(inOperation.getErrorColor());
				
					// set field error
					g_viewObject.attachError(inOperation);
								
					refreshEditorFields(errorMessage, requestCode); // show errors on screen ;)
					
					// no saveok = false for other requestcodes then save
					if (requestCode.equals("SAVE")){
						// Only a failed SAVE clears g_saveOk; errors from other codes leave the
						// save state as it was.
						setSaveOk(false);
					}
	
					g_errorText.setBackground(inOperation.getErrorColor());
					return true; // error operation returned
				} else {					
					//set clean editor			
					g_viewObject.setResponseOperation(inOperation);
					
					// clear error, default color
					g_errorText.setText("");
					g_errorText.setVisible(false);
					
					if (requestCode.equals("SAVE")){
						// set saveOK flag
						setSaveOk(true);
						
						// set editor dirty = false
						setDirty(false); 
						
						// remove exclamation mark
						g_detailLabel.setText(getTableLabel("", false, true, false));
						
						// also update / refresh listviews
						refreshListViews();
						// A good save refreshes the list view and any related editor stored on the
						// model.
						refreshRelatedEditor();
					}

					// for correct output that is from the operation
					refreshEditorFields(errorMessage, requestCode);
				}
			}					
		} else {
			MdLog.logError(
					"else not implemented -> doSave -> MdEditor: object: " + g_viewObject.getClass().getName(), 
					new Exception("else not implemented -> doSave -> MdEditor: object: " + g_viewObject.getClass().getName()));
		}
		return false;
	}
	
	@Override
	public void doSave(IProgressMonitor monitor) {
		if (g_viewObject instanceof Repository){
			MdLog.logInfo("Repository changed");
			Repository newRepository = new Repository(g_viewObject.getFieldList());
			newRepository.plausi("edit", g_oldRepository, g_oldRepository.getUniqueId(), String.valueOf(g_oldRepository.isDefaultRepository()), false);
			
			String errorMessage = newRepository.getErrorMessage();
			if ((errorMessage == null) || ("".equals(errorMessage))){
				// clear error
				g_errorText.setText("");
				g_errorText.setVisible(false);
				
				// The new repository is inserted at the index the old one was removed from, so its
				// position in the list stays the same.
				int removeIndex = RepositoryController.removeRepository(g_oldRepository);
				RepositoryController.addRepository(newRepository, removeIndex);			
				
				//set clean editor
				g_viewObject = newRepository;
				
				// set saveOK flag
				setSaveOk(true);
				
				// set editor dirty = false
				setDirty(false); 
				
				// remove exclamation mark
				g_detailLabel.setText(getTableLabel("", false, true, false));
	
				// also update / refresh listviews
				refreshListViews();
				
				// refresh repositoryview
				ViewController.refreshView(
						"com.md.mdcms.views.MdRepositoryView", null, null);
			} else {	
				// set field error
				setSaveOk(false);
				g_errorText.setText(newRepository.getErrorMessage());
				g_errorText.setVisible(true);
			}
			
			// for correct output that is from the operation
			refreshEditorFields(errorMessage, "SAVE");
		} else {
			if (g_currentOperation != null) {
				doRequestCode("SAVE");
				// Moves focus to the error text after the save; its focus listener then colours it
				// with the current operation's error colour.
				g_errorText.forceFocus();
				
			} else {
				MdLog.logError(
						"else not implemented -> doSave -> MdEditor: object: " + g_viewObject.getClass().getName(), 
						new Exception("else not implemented -> doSave -> MdEditor: object: " + g_viewObject.getClass().getName()));
			}
		}
	}

	/**
	 * Refresh editor fields
	 */
	protected void refreshEditorFields(String errorMessage) {
		refreshEditorFields(errorMessage, "SAVE");
	}
	
	/**
	 * An empty message first makes the model's current values the new originals. Then, for each
	 * field with a widget under its id, error fields show their decoration with the message and
	 * take focus, while other fields hide it. Texts without error get the model value (dates and
	 * times in display form), labels get the value, checkboxes the boolean value; combos keep
	 * their selection.
	 */
	protected void refreshEditorFields(String errorMessage, String requestCode){
		if ("".equals(errorMessage)){
			// update of object and UI elements otherwise updateproperties keeps update old view properties
			g_editorChangeAdapter.setOriginalObject(g_viewObject);
			resetOriginialValues();
		}
		
		// disable modify and mouselistener, else resetting elements causes an events!!
		g_editorChangeAdapter.setDisabled(true);
		
		Field field = null;
		Collection<Field> fields = g_viewObject.getFieldCollection();
		for (Field fieldx : fields){
			field = fieldx;

			// Only widgets stored under the bare field id are updated; "Label" entries are skipped
			// because no field has that id.
			Object object = g_UiObjects.get(field.getId());
			if (object != null){
				if (object instanceof Text){
					// A text field with an error keeps what the user typed, so the entry can be
					// corrected next to its decoration.
					Text text = (Text) object;
					String fieldType = (String) text.getData("fieldType");
					String fieldValue = field.getValue();
					
					// The decoration is read from the widget's "decoration" data, as the widget
					// factories left it.
					ControlDecoration controlDecoration = (ControlDecoration) text.getData("decoration");
					
					if (field.isHasError()){
						controlDecoration.setDescriptionText(errorMessage);
						controlDecoration.show();
						text.setFocus();
					} else {
						controlDecoration.hide();
						
						// for correct output that is from the operation
						if (fieldType.equals("D")){
							fieldValue = DateTimeUtil.convertDateToExtern(fieldValue, g_sessionId);
						} else if (fieldType.equals("T")){
							fieldValue = DateTimeUtil.convertTimeToExtern(fieldValue, g_sessionId);
						}
						
						text.setText(fieldValue);
					}
					
				} else if (object instanceof Label) {
					Label label = (Label) object;
					label.setText(field.getValue());
					
				} else if (object instanceof Combo) {
					Combo combo = (Combo) object;
					ControlDecoration controlDecoration = (ControlDecoration) combo.getData("decoration");
					
					if (field.isHasError()){
						controlDecoration.setDescriptionText(errorMessage);
						controlDecoration.show();
						combo.setFocus();
					} else {
						controlDecoration.hide();
					}
				} else if (object instanceof Button) {
					Button button = (Button) object;
					button.setSelection(field.getBooleanValue());
					ControlDecoration controlDecoration = (ControlDecoration) button.getData("decoration");
					
					if (field.isHasError()){
						controlDecoration.setDescriptionText(errorMessage);
						controlDecoration.show();
						button.setFocus();
					} else {
						controlDecoration.hide();
					}
				}
			}
		}
		
		// enable modify and mouselistener
		g_editorChangeAdapter.setDisabled(false);
	}
	
	/**
	 * Updates only keys that already have a non-null original value, so read-only fields never
	 * join the dirty check. Example: editable MDTASK with original "1" and model "5" becomes "5";
	 * a read-only field is left out.
	 */
	private void resetOriginialValues(){
		Collection<Field> fields = g_viewObject.getFieldCollection();
		for (Field field : fields){
			String key = field.getId();
			String value = field.getValue();
			if (g_originialValues.get(key) != null){
				g_originialValues.put(key, value);
			}
		}		
	}
	
	/**
	 * Refreshes the list view the editor was opened from, for this session and secondary id,
	 * unless the id is null or listed in VIEWS_NOT_TO_REFRESH.
	 */
	protected void refreshListViews(){
		if ((g_listViewId != null) && (!VIEWS_NOT_TO_REFRESH.contains(g_listViewId))){
			ViewController.refreshView(g_listViewId, g_sessionId, g_listViewSecondaryId);
		}
	}
	
	/**
	 * The model's object store is expected to be an MdAttributePipelineEditorOld; any other type
	 * fails the cast, and that exception is logged rather than thrown.
	 */
	private void refreshRelatedEditor(){
		Object object = g_viewObject.getObjectStore();
		if (object != null){
			try {
				MdAttributePipelineEditorOld editorOld = (MdAttributePipelineEditorOld) object;
				editorOld.refreshList();
			} catch(Exception e){
				MdLog.logError(LOG, e);
			}
		}
	}

	/**
	 * isSaveAsAllowed returns false, so the workbench does not offer Save As for this editor.
	 */
	public void doSaveAs() {
		// save as not supported
	}

	protected void doCreateTask(String projectFieldName, String taskFieldName) {
		// An empty string comes back when the dialog is cancelled or fails, which leaves the task
		// field as it is.
		String taskValue = createTask(projectFieldName);
		if (!"".equals(taskValue)) {
			((Text) g_UiObjects.get(taskFieldName)).setText(taskValue);
		}
	}
	
	/**
	 * Same rule as doCreateTask: only a non-empty subtask value is written into the subtask
	 * field's Text widget.
	 */
	protected void doCreateSubtask(String projectFieldName, String taskFieldName, String subtaskFieldName) {
		String subtaskValue = createSubtask(projectFieldName, taskFieldName);
		if (!"".equals(subtaskValue)) {
			((Text) g_UiObjects.get(subtaskFieldName)).setText(subtaskValue);
		}
	}

	/**
	 * Opens the add dialog for a new RFP prepared from the current model; if preparation reports
	 * not ok it returns quietly. After OK the new RFP's MDRFP value is written into this editor's
	 * MDRFP text, which the modify listener reports as an edit.
	 */
	protected void createRFP(){
		try {
			IModel treeObject = AddController.preAdd(g_viewObject, RFP.class);
			if (!treeObject.isOk()){
				return;
			}					
			// new model: something is selected (table / tree)
			AddModelDialog amd = new AddModelDialog(g_parent.getShell(), treeObject, "Add");
			if (amd. open() == Window.OK){
				treeObject = (ITreeObject) amd.getModel();
				String value = treeObject.getFieldValue("MDRFP");
				((Text) g_UiObjects.get("MDRFP")).setText(value);
			}
		} catch(Exception e1){
			MdLog.logError("Error: actionAdd", e1);
			new MdMessage(g_sessionId, Integer.valueOf(30), "Problem adding RFP", e1, true);
		}
	}
	
	/**
	 * Prepares a new Task on the current model with the project value under MDPROJ, adds the field
	 * mappings and content assist pairs the dialog reads, and returns the new task's MDTASK value.
	 * Returns an empty string on cancel, when preparation is not ok, or after an error, which is
	 * logged and shown as a message.
	 */
	protected String createTask(String projectFieldName){
		String returnValue = "";
		try {
			ITreeObject task = new Task();
			task.setModel(g_viewObject);
			
			// set project field value
			String mdnprojValue = g_viewObject.getFieldValue(projectFieldName); 
			task.getFields().put("MDPROJ", new Field("MDPROJ", mdnprojValue));
			
			// model: something is selected (table / tree)
			ITreeObject treeObject = AddController.preAddNew(task, Task.class);
			treeObject.getFieldMapping().put("MDGRP", Arrays.asList("MDAGRP", "MDTSTG"));
			treeObject.getFieldMapping().put("MDUSER", Arrays.asList("MDAUSER", "MDTSTU"));
			treeObject.getContentAssistConnection().add("MDAGRP;MDAUSR");
			treeObject.getContentAssistConnection().add("MDTSTG;MDTSTU");
			if (treeObject.isOk()){
				AddProjTaskSubtaskDialog amd = new AddProjTaskSubtaskDialog(g_parent.getShell(), treeObject, "Add");
				if (amd. open() == Window.OK){
					// note: message is only shown when return code = after press on ok button
					treeObject = (ITreeObject) amd.getModel();
					returnValue = treeObject.getFieldValue("MDTASK");
				}
			}
		}catch(Exception e1){
			MdLog.logError("Error: actionAdd", e1);
			new MdMessage(g_sessionId, Integer.valueOf(30), "Problem adding task", e1, true);
		}
		return returnValue;
	}
	
	/**
	 * Same steps as createTask for a Subtask, which also gets the task value under MDTASK; returns
	 * the new MDSTSK value, or an empty string on cancel, not-ok preparation or error.
	 */
	protected String createSubtask(String projectFieldName, String taskFieldName){	
		String returnValue = "";
		try {
			ITreeObject subtask = new Subtask();
			subtask.setModel(g_viewObject);
			
			// set project field value
			String mdnprojValue = g_viewObject.getFieldValue(projectFieldName); 
			subtask.getFields().put("MDPROJ", new Field("MDPROJ", mdnprojValue));
			
			// set task field value
			String mdtaskValue = g_viewObject.getFieldValue(taskFieldName); 
			subtask.getFields().put("MDTASK", new Field("MDTASK", mdtaskValue));
			
			// model: something is selected (table / tree)		
			ITreeObject treeObject = AddController.preAddNew(subtask, Subtask.class);
			treeObject.getFieldMapping().put("MDGRP", Arrays.asList("MDAGRP", "MDTSTG"));
			treeObject.getFieldMapping().put("MDUSER", Arrays.asList("MDAUSER", "MDTSTU"));
			treeObject.getContentAssistConnection().add("MDAGRP;MDAUSR");
			treeObject.getContentAssistConnection().add("MDTSTG;MDTSTU");		
			if (treeObject.isOk()){
				AddProjTaskSubtaskDialog amd = new AddProjTaskSubtaskDialog(g_parent.getShell(), treeObject, "Add");
				if (amd. open() == Window.OK){
					treeObject = (ITreeObject) amd.getModel();
					returnValue = treeObject.getFieldValue("MDSTSK");
				}
			}
		} catch(Exception e1){
			MdLog.logError("Error: actionAdd", e1);
			new MdMessage(g_sessionId, Integer.valueOf(30), "Problem adding subtask", e1, true);
		}
		return returnValue;
	}
	
	
	/**
	 * Opens the IBM Toolbox command prompter on the session's AS400 connection with the current
	 * command text; the Swing frame only serves as the prompter's owner. After confirmation the
	 * prompted command replaces the text.
	 */
	protected void showCommandPrompter(){
		JFrame frame = new JFrame();
		frame.getContentPane().setLayout(new FlowLayout());

	    // get connection to AS400
	    AS400 system = ConnectionController.getRepositoriesWithSession().get(g_viewObject.getSessionId()).getiSeriesSession().getAs400();

		String cmdInString = null;
		Object textObject = null;
		String commandPrompterName = null;
		// Uses the first command prompter field, in the order MdStore.commandPrompterFields
		// iterates, that has a widget in this editor; if none has one, no dialog is shown.
		for (String commandPromptFieldName : MdStore.commandPrompterFields){
			textObject = g_UiObjects.get(commandPromptFieldName);
			if (textObject != null){			
				commandPrompterName = commandPromptFieldName;
				break;
			}		
		}
		
	    if (textObject != null){
	    	cmdInString = ((Text) textObject).getText();
	    	MdLog.logInfo("commandInput: " + cmdInString); 
	    	
	    	CommandPrompter cp = new CommandPrompter(frame, system, cmdInString);
	    	// 0 = dialog confirmed
	    	if (cp.showDialog() == 0) {
	    		String cmdOutString =  cp.getCommandString();
				MdLog.logInfo("Command string: " + cmdOutString);
				// set command in textbox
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
	 * Called by the change adapter after edits. When the model matches the original values again,
	 * the error text is also cleared and hidden, so undoing the edits removes an old error.
	 */
	@Override
	public void checkIfDirty() {
		if(MdUtil.valuesChanged(g_originialValues, g_viewObject.getFields())) {
			setDirty(true);
		} else {
			g_errorText.setText("");
			g_errorText.setVisible(false);
			setDirty(false);
			g_errorText.pack();
		}
	}
	
	protected String getTableLabel(String addition, boolean more, boolean detail, boolean stringFromParent){
		return getTableLabel("", false, true, false, false);
	}
	
	/**
	 * Builds "<nickname> - <addition>", adding " Detail for <name>: <text>" when detail is set and
	 * " for <name>: <text>" when more is set, the latter for non-repositories only. Example:
	 * nickname "DEV", addition "", detail set, name "Task", toString "T1" gives "DEV -  Detail for
	 * Task: T1".
	 */
	protected String getTableLabel(String addition, boolean more, boolean detail, boolean stringFromParent, boolean specialEditorLabel){
		StringBuffer sb = new StringBuffer();
		// A repository shows its own nickname; other models use the nickname of the repository
		// bound to the editor's session.
		if (g_viewObject instanceof Repository){
			sb.append(((Repository) g_viewObject).getNickname());
		} else {
			sb.append(ConnectionController.getRepositoriesWithSession().get(g_sessionId).getNickname());
		}
		sb.append(" - ");
		
		// Only a null addition falls back to the class name; an empty string is appended as it is.
		if (addition != null){
			sb.append(addition);
		} else {
			sb.append(g_viewObject.getClass().getSimpleName());
		}
		
		if (detail){
			sb.append(" Detail for ");
			sb.append(g_viewObject.getName());
			sb.append(": ");	
			if (stringFromParent){
				sb.append(((ITreeObject) g_viewObject).getParent().toString());
			} else if (specialEditorLabel){
				sb.append(g_viewObject.toSpecialString());
			} else {
				sb.append(g_viewObject.toString());
			}
			
		}
		
		if (!(g_viewObject instanceof Repository)){	
			if (more){
				sb.append(" for ");
				sb.append(g_viewObject.getName());
				sb.append(": ");
				if (stringFromParent){
					sb.append(((ITreeObject) g_viewObject).getParent().toString());
				} else if (specialEditorLabel){
					sb.append(g_viewObject.toSpecialString());
				} else {
					sb.append(g_viewObject.toString());
				}
			}
		}
		
		return sb.toString();
	}
	
	// ---------------------
	// Methods of interface
	// ---------------------

	// interfaces ISavePart methods 
	@Override
	public void setDirty(boolean dirty) {
		g_dirty = dirty;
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
		// Focus requests activate the whole part rather than a single widget.
		getSite().getPage().activate(this);
	}

	@Override
	public int promptToSaveOnClose() {
		if (isDirty()){
			MessageDialog messageDialog = new MessageDialog(this.getShell(), 
					"Save Resource", // dialog title
					null, // icon image
					"'" + g_viewObject.getClass().getSimpleName() + "'" + " has been modified. Save changes?", 
					MessageDialog.QUESTION_WITH_CANCEL, // dialog type
					new String[] { 
							"Yes", // = from left to right: user clicked 0 -> return code
							"No", // = from left to right: user clicked 1 -> return code etc.
							"Cancel" }, 
					2); // dialog button that should have the focus
			
			// get return code
			int dialogReturnCode = messageDialog.open();
		    
			// Yes closes only if the save succeeded. Cancel, Escape and the window's close button
			// (-1) keep the editor open. No closes without saving.
			if (dialogReturnCode == 0){
				// note: explanation of each returncode:
				// 0 = save = yes -> true
				// 1 = no save  = no -> false
				// 2 = don't even think about it ;) -> 
				// note: do save has own error handling
				doSave(new NullProgressMonitor());
				// doSave sets g_saveOk, so a failed save answers CANCEL and the editor stays open
				// with its errors.
				if (!isSaveOk()){
					return ISaveablePart2.CANCEL;
				}
			} else if (dialogReturnCode != 1){
				// no save and no close (Cancel, Escape or the window's close button)
				return ISaveablePart2.CANCEL;
			}
			// NO tells the workbench to close without saving, either after a good save or when the
			// user chose No.
			return ISaveablePart2.NO;
		} else {
			// no save request!
			return ISaveablePart2.NO;
		}
	}
	
	/**
	 * Adds one of two handler sets. If the editor has an MDIMPL widget, it gets a listener that
	 * writes the selected code into the model and rebuilds the field set. Otherwise REQOBJ and
	 * REQSRC checkboxes, when present, are set up as an exclusive pair. Any exception, such as a
	 * failed cast, is logged.
	 */
	private void attachHandlers(){
		try {
			Object widgetObject = g_UiObjects.get("MDIMPL");
			if (widgetObject != null){
				Combo mdimplCombo = (Combo) widgetObject;
				mdimplCombo.addModifyListener(new ModifyListener(){
					public void modifyText(ModifyEvent e) {
						Combo combo = (Combo) e.getSource();
						SelectItemData sid = (SelectItemData) combo.getData("selectItemData");
						
						String fieldId = (String) combo.getData("fieldName");	
						if (fieldId.equals("MDIMPL")){
							String fieldValue = "";
							// With nothing selected the index is -1 and an empty value is stored
							// in the model.
							int index = combo.getSelectionIndex();
							if (index != -1){
								fieldValue = sid.getCodeForIndex(index);
							}
							MdLog.logInfo(LOG, "fieldName: " + fieldId + " / fieldValue: " + fieldValue);
							g_viewObject.setFieldValue(fieldId, fieldValue);					
							processComboChange(fieldId);
						}
					}
				});
			} else {
				// should be something for many editors
				// may be for all editors!!
				Object widgetReqobj = g_UiObjects.get("REQOBJ");
				Object widgetReqsrc = g_UiObjects.get("REQSRC");
				if (widgetReqobj != null){
					final Button reqobjButton = (Button) widgetReqobj;
					final Button reqsrcButton = (Button) widgetReqsrc;

					if (reqobjButton != null){
						// initialise
						if (reqsrcButton.getSelection()){
							setRequestButtonsSelectionEditable("REQSRC");
						} else if (reqobjButton.getSelection()){
							setRequestButtonsSelectionEditable("REQOBJ");
						}
						reqobjButton.addMouseListener(new MouseAdapter(){
							// mouseUp runs after the checkbox has toggled, so getSelection already
							// gives the new state; unchecking does nothing here, and a checked
							// button of the pair is disabled anyway.
							public void mouseUp(MouseEvent e) {
								if (reqobjButton.getSelection()){
									setRequestButtonsSelectionEditable("REQOBJ");
								}
							}
						});
					}
					if (reqsrcButton != null){
						reqsrcButton.addMouseListener(new MouseAdapter(){
							public void mouseUp(MouseEvent e) {
								if (reqsrcButton.getSelection()){
									setRequestButtonsSelectionEditable("REQSRC");
								}
							}
						});
					}
				}	
			}
		} catch(Exception e){
			MdLog.logError("attachHandlers", e);
		}
	}
	
	/**
	 * For each name in the pair the chosen one is checked, disabled and set to "true" in the
	 * model, and the other is unchecked, enabled and set to "false". Example: "REQOBJ" leaves
	 * REQOBJ checked and locked, REQSRC free and "false".
	 */
	protected void setRequestButtonsSelectionEditable(String selectedButtonName){
		boolean selected;
		for (String buttonName : buttonNamesForVisiblityAndEditibility){
			selected = (buttonName.equals(selectedButtonName)) ? true : false;
			Button button = (Button) g_UiObjects.get(buttonName);
			button.setSelection(selected);
			button.setEnabled(!selected);
			g_viewObject.setFieldValue(buttonName, ((selected) ? "true" : "false"));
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

	/**
	 * Set by doRequestCode and doSave, and read by the request buttons and promptToSaveOnClose.
	 */
	public void setSaveOk(boolean saveOk) {
		this.g_saveOk = saveOk;
	}

}
