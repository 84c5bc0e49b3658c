/*
 * Builds a base Eclipse editor part that lays out one input widget per visible field of an IModel
 * editor input, tracks user edits to drive the dirty flag, and saves or runs other request codes
 * through EditController. Repository inputs are the exception: they are validated with plausi and
 * replaced in RepositoryController locally. createPartControl first calls unwrapEditorInput to
 * fill the shared g_ state, then builds a title row, an error text, a scrolled grid of fields in
 * the two-column or four-column layout, and a row of request-code buttons. g_uiObjects maps field
 * ids to widgets and is read when saving, refreshing and filling in newly created records.
 * g_originalValues holds the baseline values that checkIfDirty compares against.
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
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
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

/**
 * Implementing ISaveablePart2 lets promptToSaveOnClose replace the workbench's own save prompt
 * when a dirty editor is closed.
 */
public abstract class MdEditor extends EditorPart implements MdConstants, IMdEditor, ISaveablePart2 {
	private static Logger LOG = LogManager.getLogger(MdEditor.class);

	private Action actionCopyToClipboard;
	protected static String PROPERTY = "Property";
	protected static String Exc = "Ex.";

	protected static String VALUE = "Value";
	protected static String EXCEPTION = "Exception";
	
	public static FontRegistry g_fontRegistry;
	
	/**
	 * The two checkbox ids kept mutually exclusive by setRequestButtonsSelectionEditable and
	 * attachReqCheckboxHandler.
	 */
	private static List<String> buttonNamesForVisiblityAndEditibility = Arrays.asList(new String[] { "REQOBJ", "REQSRC" });

	/**
	 * Display order of the request-code buttons. A request code the model offers that is not in
	 * this list gets no button and does not count toward the button grid's column count.
	 */
	private static List<String> REQUEST_CODE_ORDER = Arrays.asList(new String[] { "TESTCONN", "STRJOBS", "ENDJOBS",
			"REFRESH", "CLOSE" });

	/**
	 * List view ids that refreshListViews skips. The repository view is refreshed directly by
	 * doSave through refreshRepository instead.
	 */
	private static List<String> VIEWS_NOT_TO_REFRESH = new ArrayList<String>();

	static {
		VIEWS_NOT_TO_REFRESH.add("com.md.mdcms.views.MdRepositoryView");
	}


	protected ScrolledComposite g_scrolledComposite; 
	protected Composite g_compositeInScrolledComposite;
	
	protected Color g_backgroundColor;
	protected Composite g_parent;
	protected FormToolkit g_formToolkit;
	protected ScrolledForm g_scrolledForm;
	/**
	 * Each inner list becomes one line of the clipboard copy: the label text followed by the
	 * field's widget or widgets. The widgets are read only when copying, so the copy shows current
	 * values, not the values at build time.
	 */
	protected List<List<Object>> g_clipboardObjects;
	/**
	 * Keyed by field id. The new layout stores every visible field's widget; the old layout leaves
	 * out read-only combos and dropdown controls that are not Combos, so refreshEditorFields never
	 * updates those.
	 */
	protected Map<String, Object> g_uiObjects;
	/**
	 * Holds an entry only for editable fields. resetOriginialValues only overwrites keys that
	 * already exist, so the key set stays fixed once the form is built.
	 */
	protected Map<String, String> g_originalValues;
	protected EditorChangeAdapter g_editorChangeAdapter;
	protected EditorFieldFocusListener g_fieldFocusListener;
	protected Text g_errorText;
	protected String g_dateFormat;
	protected IModel g_triggerObject;
	protected List<Object> g_lastSelections;
	/**
	 * Carries the request context into EditController.save and is replaced by every operation that
	 * comes back, so each request builds on the latest response.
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
	 * Result of the last save. It starts true in unwrapEditorInput, so closing an editor that was
	 * never saved is not blocked.
	 */
	protected boolean g_saveOk;
	protected String g_listViewId;
	protected String g_listViewSecondaryId;
	/**
	 * Snapshot of the repository before any edits. It is the reference passed to plausi and the
	 * entry removed when the edited copy is saved.
	 */
	private Repository g_oldRepository;
	
	/**
	 * Only records site and input without checking their type; unwrapEditorInput later casts the
	 * input itself to IModel.
	 */
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		super.setSite(site);
		super.setInput(input);
	}

	@Override
	public void createPartControl(Composite parent) {
		
		g_parent = parent;
		g_parent.setLayout(new GridLayout());
		
		
		
		GridData gd1 = new GridData(GridData.FILL_BOTH);
		gd1.grabExcessHorizontalSpace = true;
		gd1.grabExcessVerticalSpace = true;
		g_parent.setLayoutData(gd1);
		
		
		
		
		// Has to run before anything below, because the title label, the layout choice and the
		// field widgets all read g_viewObject and g_sessionId.
		unwrapEditorInput();
		g_clipboardObjects = new ArrayList<List<Object>>();
		g_uiObjects = new HashMap<String, Object>();
		g_originalValues = new HashMap<String, String>();
		
		createEditorTitleComposite(parent);
		

		g_errorText = TextFactory.createErrorText(g_parent, 1);
		g_errorText.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent event) {
				// Restores the error colour of the current operation whenever the error text gains
				// focus; doSave on Repository inputs may have set it to red.
				g_errorText.setBackground(g_currentOperation.getErrorColor());
			}
		});
		
		// In test mode the global switch is forced off, which leaves the two-column layout for
		// Repository inputs only.
		if (MdPlugin.TEST) {
			MdPlugin.WORK_WITH_NEW_EDITOR = false;
		}
		
		boolean use_new_editor = MdPlugin.WORK_WITH_NEW_EDITOR;
		if (!use_new_editor) {
			if (g_viewObject instanceof Repository) {
				use_new_editor = true;
			}
		}

		// Two columns hold label and widget. Four columns hold the label, a widget spanning two
		// cells, and one extra cell for a date picker, an action button or a filler.
		int numColumns = use_new_editor ? 2 : 4;
		
		
		
		CompositeHolder ch = CompositeFactory.createDialogScrolledComposite(parent, numColumns);
		

		g_scrolledComposite = ch.getScrolledComposite();
		g_compositeInScrolledComposite = ch.getComposite();
		
		if (use_new_editor) {
			initDialogFieldsNew(numColumns);
		} else {
			initDialogFields(numColumns);
		}
		
		// Must run after the fields exist, since it looks up the REQOBJ and REQSRC checkboxes in
		// g_uiObjects.
		attachReqCheckboxHandler();


	}

	/**
	 * Builds a two-column row with the editor's detail label and a copy icon. Clicking the icon
	 * copies the editor contents and confirms this with a balloon tooltip on the active shell.
	 */
	private void createEditorTitleComposite(Composite parent) {
		
		Composite editorTitleComposite = new Composite(parent, SWT.NONE);
		editorTitleComposite.setLayout(new GridLayout(2, false));
		GridData gridData = new GridData();
        gridData.grabExcessHorizontalSpace = true;
        gridData.grabExcessVerticalSpace = false;
        gridData.horizontalAlignment = SWT.FILL;
        gridData.verticalAlignment = SWT.FILL;
        editorTitleComposite.setLayoutData(gridData);
		
		
        g_detailLabel = LabelFactory.createDetailLabel(editorTitleComposite, 1, getTableLabel("", false, true, false));

		


		
		
		
		
		Label copyLabel = LabelFactory.createImageLabel(editorTitleComposite, copyDescriptor, "Copy editor content to clipboard"); 
		copyLabel.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent event) {
				copyContentsToClipboard();
		        final ToolTip tt = new ToolTip(Display.getDefault().getActiveShell(), SWT.BALLOON);
		        tt.setMessage("Editor contents copied to clipboard");
		        tt.setVisible(true);
			}
		});
	}
	
	/**
	 * The Clipboard holds a native resource, so it is disposed right after the text is handed
	 * over; only plain text is offered.
	 */
	protected void copyContentsToClipboard() {
		Clipboard clipboard = new Clipboard(Display.getDefault());
		clipboard.setContents(new Object[] { getEditorContents() },
	            new Transfer[] { TextTransfer.getInstance() });
		clipboard.dispose();
	}

	/**
	 * Converts each stored row into strings at copy time: strings as they are, checkboxes as
	 * "true" or "false", and combo, text and label contents as their text. Other widget types are
	 * left out of the line. OutputAligner lines up the columns; a row of "Name" and a Text holding
	 * "abc" yields the line "Name", "abc".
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

	/**
	 * Puts the copy action on the editor site's toolbar by way of fillLocalToolBar.
	 */
	private void contributeToActionBars() {
		IActionBars bars = getEditorSite().getActionBars();
		fillLocalToolBar(bars.getToolBarManager());
	}

	protected void fillLocalToolBar(IToolBarManager manager) {
		createAction();
		manager.add(actionCopyToClipboard);
	}

	/**
	 * The action gets a tooltip and the shared copy image; its run method has no body.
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
	 * Returns the first selected element when it is an IModel and keeps the whole selection in
	 * g_lastSelections. Any other selection, including an empty one whose first element is null,
	 * clears g_lastSelections and returns null.
	 */
	protected IModel handleSelection(SelectionChangedEvent event) {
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

	/**
	 * For a Repository, a second Repository built from the same field list is kept as the pre-edit
	 * snapshot. Session id, date format, trigger object, current operation, part name and list
	 * view ids are all taken from the input model here.
	 */
	protected void unwrapEditorInput() {
		IModel editorInputObject = (IModel) getEditorInput();

		if (editorInputObject instanceof Repository) {
			g_viewObject = editorInputObject;
			Repository editorInputRepository = (Repository) editorInputObject;
			g_oldRepository = new Repository(editorInputRepository.getFieldList());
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
		
		g_saveOk = true;
	}

	/**
	 * Two-column layout: WidgetFactory builds each widget, and focus is requested only for the
	 * first editable field. ENTLNK is always skipped. Each field is built inside its own try, so
	 * one failing field is logged and the rest still appear.
	 */
	protected void initDialogFieldsNew(int numColumns) {
		boolean focusIsSet = false;
		g_editorChangeAdapter = new EditorChangeAdapter();
		g_editorChangeAdapter.setOriginalObject(g_viewObject);
		
		Collection<Field> fields = g_viewObject.getFieldCollection();
		Button button = null;
		for (Field field : fields) {
			try {
				if (field.canVisible()) {
					if (field.getId().equals("ENTLNK")) { 
						continue; 
					}
					List<Object> clipboardObjects = new ArrayList<Object>();
					String fieldId = field.getId();
					boolean editable = field.canEdit();
					
					Label label = LabelFactory.createEditorLabel(g_compositeInScrolledComposite, field);
					label.setToolTipText(fieldId);
					clipboardObjects.add(label.getText());
					
					Widget widgetObject = WidgetFactory.createEditorField(g_compositeInScrolledComposite, g_viewObject, field, !focusIsSet && editable);
					if (editable) {
						focusIsSet = true;
						
						// Only editable widgets get change listeners and a baseline value, so
						// read-only widgets never take part in the dirty check.
						attachListener(widgetObject);
						if (editable) {						
							g_originalValues.put(fieldId, field.getValue());
						}
					}
					g_uiObjects.put(fieldId, widgetObject);
					clipboardObjects.add(widgetObject);
					g_clipboardObjects.add(clipboardObjects);
				}
			} catch (Exception e) {
				MdLog.logError(e);
			}
		}
		createButtons(g_compositeInScrolledComposite, numColumns);
	}

	/**
	 * Checkboxes and combos report changes through mouse and key events, text widgets through
	 * modify events; any other widget type gets no listener.
	 */
	private void attachListener(Widget widgetObject) {
		if (widgetObject instanceof Button) {
			Button button = (Button) widgetObject;
			button.addMouseListener(g_editorChangeAdapter);
			button.addKeyListener(g_editorChangeAdapter);
		} else if (widgetObject instanceof Combo) {
			Combo combo = (Combo) widgetObject;
			combo.addMouseListener(g_editorChangeAdapter);
			combo.addKeyListener(g_editorChangeAdapter);
		} else if (widgetObject instanceof Text) {
			Text text = (Text) widgetObject;
			text.addModifyListener(g_editorChangeAdapter);
		}
	}

	
	/**
	 * Four-column layout. Field type "B" becomes a checkbox, "L" a dropdown, and any other type a
	 * text area or detail control. Widgets store "fieldName" and "fieldType" as data;
	 * refreshEditorFields reads "fieldType" to format dates and times.
	 */
	protected void initDialogFields(int numColumns) {	
		g_backgroundColor = null;
		Text text = null;
		boolean focusIsSet = false;
		g_editorChangeAdapter = new EditorChangeAdapter();
		g_editorChangeAdapter.setOriginalObject(g_viewObject);
		g_fieldFocusListener = new EditorFieldFocusListener();
		Collection<Field> fields = g_viewObject.getFieldCollection();
		Button button = null;
		Combo combo = null;
		for (Field field : fields) {
			// Cleared on every pass so a widget from the previous field is never reused for this
			// one.
			text = null;
			button = null;
			combo = null;
			try {

				if (field.canVisible()) {
					if (field.getId().equals("ENTLNK")) { continue; }
					List<Object> clipboardObjects = new ArrayList<Object>();
					field.getLabel();
					String fieldName = field.getId();
					String fieldValue = field.getValue();
					String fieldType = field.getType();
					boolean editable = field.canEdit();

					Text textLabel = TextFactory.createTextLabel(g_compositeInScrolledComposite, field, null, false, g_backgroundColor, 1, false);
					textLabel.setToolTipText(fieldName);
					clipboardObjects.add(textLabel.getText());


					if ("B".equals(fieldType)) {
						button = ButtonFactory.createCheckbox(g_compositeInScrolledComposite, field, g_backgroundColor, 2);
						if (!focusIsSet) {
							if (editable) {
								button.setFocus();
								focusIsSet = true;
							}
						}
						if (editable) {
							button.setData("fieldName", fieldName);
							button.setData("fieldType", fieldType);
							button.addMouseListener(g_editorChangeAdapter);
							button.addKeyListener(g_editorChangeAdapter);
							button.addFocusListener(g_fieldFocusListener);
						}
						g_uiObjects.put(fieldName, button);
						clipboardObjects.add(button);
					} else if ("L".equals(fieldType)) {
						// A dropdown that comes back as something other than a Combo is only added
						// to the clipboard row, so it gets no listener and is not in g_uiObjects.
						Control control = ControlFactory.createEditorDropDown(g_compositeInScrolledComposite, field, g_sessionId, g_backgroundColor, 2);
						if (control instanceof Combo) {
							combo = (Combo) control;
							if (!focusIsSet) {
								if (editable) {
									combo.setFocus();
									focusIsSet = true;
								}
							}
							if (editable) {
								combo.setData("fieldName", fieldName);
								combo.setData("fieldType", fieldType);
								combo.addModifyListener(g_editorChangeAdapter);
								combo.addFocusListener(g_fieldFocusListener);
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
								// A detail control that is not a Text is stored for lookup but
								// gets no listener and no field data.
								g_uiObjects.put(fieldName, control);
								clipboardObjects.add(control);
							}
						}
					
						if (!focusIsSet) {
							if (editable) {
								text.setFocus();
								focusIsSet = true;
							}
						}
					}

					if (text != null) {
						text.setData("fieldName", fieldName);
						text.setData("fieldType", fieldType);
						text.addModifyListener(g_editorChangeAdapter);
						text.addFocusListener(g_fieldFocusListener);
						g_uiObjects.put(fieldName, text);
					}
					if (editable) {
						g_originalValues.put(fieldName, fieldValue);
					}
					if (text != null) {
						clipboardObjects.add(text);
					}
					// Fills the fourth column: a date picker for editable "D" fields, creation
					// buttons for editable MDRFP, MDNTASK and MDNSTSK, a Command Prompter button
					// for fields listed in MdStore, and otherwise a filler so the four-column grid
					// stays aligned.
					if ("D".equals(fieldType) && editable) {
						LabelFactory.createDatePicker(g_compositeInScrolledComposite, field, text, g_dateFormat);
					} else if ("MDRFP".equals(fieldName) && editable) {
						final Button buttonRfp = new Button(g_compositeInScrolledComposite, SWT.NO_FOCUS);
						buttonRfp.setText("New RFP");
						GridData gd = new GridData(100, 20);
						buttonRfp.setLayoutData(gd);
						buttonRfp.addMouseListener(new MouseAdapter() {
							@Override
							public void mouseDown(MouseEvent e) {
								createRFP();											
							}
						});
					} else if ("MDNTASK".equals(fieldName) && editable) {
						final Button buttonTask = new Button(g_compositeInScrolledComposite, SWT.NO_FOCUS);
						buttonTask.setText("New Task");
						GridData gd = new GridData(100, 20);
						buttonTask.setLayoutData(gd);
						buttonTask.setData("fieldName", fieldName);
						// The change adapter receives the task button. At build time it is hidden
						// while MDNPROJ is empty, so a task can only be created once a project
						// value is set.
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
					
					} else if ("MDNSTSK".equals(fieldName) && editable) {
						final Button buttonSubtask = new Button(g_compositeInScrolledComposite, SWT.NO_FOCUS);
						buttonSubtask.setText("New Subtask");
						GridData gd = new GridData(100, 20);
						buttonSubtask.setLayoutData(gd);
						buttonSubtask.setData("fieldName", fieldName);
						g_editorChangeAdapter.setBtnSubtask(buttonSubtask);
						buttonSubtask.addMouseListener(new MouseAdapter() {
							@Override
							public void mouseDown(MouseEvent e) {
								doCreateSubtask("MDNPROJ", "MDNTASK", "MDNSTSK");											

							}
						});
						// Hidden at build time if the project is empty or the task number counts
						// as empty according to MdUtil.isEmptyNumberField.
						if ("".equals(g_viewObject.getFieldValue("MDNPROJ")) || MdUtil.isEmptyNumberField(g_viewObject.getFieldValue("MDNTASK"))) {
							buttonSubtask.setVisible(false);
						}
					} else if (MdStore.commandPrompterFields.contains(fieldName)) {
						final Button buttonCommand = new Button(g_compositeInScrolledComposite, SWT.NO_FOCUS);
						buttonCommand.setText("Command Prompter");
						GridData gd = new GridData(150, 30);
						buttonCommand.setLayoutData(gd);
						buttonCommand.addMouseListener(new MouseAdapter() {
							@Override
							public void mouseDown(MouseEvent e) {
								MdUtil.doCommandPrompterRoutine(g_viewObject, g_uiObjects, null);
							}
						});
					} else {
						LabelFactory.createFillerDetailLabel(g_compositeInScrolledComposite, g_backgroundColor);
					}
					g_clipboardObjects.add(clipboardObjects);
				}
			} catch (Exception e) {
				MdLog.logError(e);
			}
		}
		
		createButtons(g_compositeInScrolledComposite, numColumns);


		
	}

	/**
	 * Counts the model's request codes that appear in REQUEST_CODE_ORDER to size a grid of
	 * equal-width columns, then adds buttons in list order. For codes {CLOSE, SAVE, REFRESH} the
	 * count is 2, and the buttons are REFRESH then CLOSE; SAVE gets none. The row spans all
	 * numColumns cells. An empty set adds no row.
	 */
	private void createButtons(Composite c1, int numColumns) {
		Set<Item> requestcodeItems = g_viewObject.getRequestCodes();
		int totalRequestcodesToShow = 0;
		for (Item item : requestcodeItems) {
			if (REQUEST_CODE_ORDER.contains(item.getId())) {
				totalRequestcodesToShow++;
			}
		}
		if (requestcodeItems == null || requestcodeItems.isEmpty()) {
			return;
		}
		Composite btnComposite = new Composite(c1, SWT.NONE);

		GridLayout gl = new GridLayout(totalRequestcodesToShow, true);
		gl.marginRight = 2;
		gl.marginLeft = 2;
		GridData gd1 = new GridData(SWT.LEFT, SWT.TOP, false, false);
		gd1.horizontalSpan = numColumns;
		btnComposite.setLayout(gl);
		btnComposite.setLayoutData(gd1);

		for (String requestCode : REQUEST_CODE_ORDER) {
			for (Item item : requestcodeItems) {
				if (item.getId().equals(requestCode)) {
					createButtonRequestCodeBtn(btnComposite, item.getId());
				}
			}
		}
	}

	/**
	 * On click a dirty editor first offers to save; a save that fails skips the request. List
	 * views are refreshed in every case. The editor closes only when the request ran, is not
	 * REFRESH, and doRequestCode returned false, which happens only when no operation came back or
	 * there was no current operation.
	 */
	private void createButtonRequestCodeBtn(Composite btnComposite, String requestCode) {
		Button button = new Button(btnComposite, SWT.NO_FOCUS);
		button.setText(
				g_viewObject.getRequestCodeLabel(requestCode));
		GridData gd = new GridData();
		gd.grabExcessHorizontalSpace = false;
		gd.grabExcessVerticalSpace = false;
		gd.horizontalAlignment = SWT.CENTER;
		button.setLayoutData(gd);
		button.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				boolean runRequest = true;
				boolean hasMessage = false;
				if (isDirty()) {
					if (MessageDialog.openQuestion(Display.getDefault().getActiveShell(),
							"Save before running the request", "Do you want to save before running the request?")) {
						// Saving goes through doRequestCode, which sets g_saveOk to false when the
						// returned operation carries an error message.
						doRequestCode("SAVE");
						if (!g_saveOk) {
							runRequest = false;
						}

					}
				}
				if (runRequest) {
					hasMessage = doRequestCode(requestCode);
				}
				refreshListViews();
				if (runRequest && !requestCode.equals("REFRESH") && !hasMessage) {
					EditorController.closeEditorsFor(Arrays.asList(new IModel[] { g_viewObject }));
				}
			}
		});
	}

	/**
	 * Sizes the inner composite to its preferred size and, on each resize, sets the minimum scroll
	 * size from the parent at the current client width. It then gives the change adapter this
	 * editor and the widget map, so it can only do its job after the fields are built.
	 */
	protected void createPartControlEnd() {
	        

	        
	        g_compositeInScrolledComposite.setSize(g_compositeInScrolledComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT));

	        
	        
	        g_scrolledComposite.addControlListener(new ControlAdapter() {
	        	public void controlResized(ControlEvent e) {
		
		
			        Rectangle r = g_compositeInScrolledComposite.getClientArea();
			        // Fixing the width and leaving the height free lets content wrap to the
			        // visible width and scroll only vertically.
			        g_scrolledComposite.setMinSize(g_parent.computeSize(r.width, SWT.DEFAULT));
	        	}
	        });

	        g_editorChangeAdapter.setEditor(this);
	        g_editorChangeAdapter.setWidgets(g_uiObjects);			
	}


	/**
	 * Sends the model, current operation and request code to EditController.save. A non-empty
	 * error message is shown in the error text, attached to the model and marked on the fields,
	 * and a failed SAVE sets g_saveOk false. An empty message stores the operation as the model's
	 * response, hides the error text and, for SAVE, marks the editor saved and clean, updates the
	 * title and refreshes list views and the related editor. Returns true whenever an operation
	 * came back, with or without an error.
	 */
	public boolean doRequestCode(String requestCode) {
		if (g_currentOperation != null) {


			Operation inOperation = EditController.save(g_viewObject, g_currentOperation, requestCode);
			
			if (inOperation != null) {
				MdLog.logDebug(LOG, "doRequestCode");
				String errorMessage = inOperation.getErrorMessage();
				g_currentOperation = inOperation;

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
						g_detailLabel.setText(getTableLabel("", false, true, false));
						refreshListViews();
						refreshRelatedEditor();
					}
				}
				refreshEditorFields(errorMessage, requestCode, null);
				return true;
			}
		} else {
			MdLog.logError("else not implemented -> doSave -> MdEditor: object: " + g_viewObject.getClass().getName(), new Exception("else not implemented -> doSave -> MdEditor: object: " + g_viewObject.getClass().getName()));
		}
		return false;
	}

	/**
	 * Repository inputs are checked and stored locally. Any other input with an operation goes
	 * through doRequestCode("SAVE"), after which the error text takes focus.
	 */
	@Override
	public void doSave(IProgressMonitor monitor) {



		if (g_viewObject instanceof Repository) {
			MdLog.logInfo("Repository changed");
			Repository newRepository = new Repository(g_viewObject.getFieldList());
			// The password box only replaces the password when it holds non-blank text; otherwise
			// the password is whatever the field list gave the Repository constructor.
			Object uiObject = g_uiObjects.get("password");
			if (uiObject != null) {
				Text text = (Text) uiObject;
				String textValue = text.getText();
				if (!textValue.trim().equals("")) {
					newRepository.setPassword(textValue);	
				}
			}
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
				// Removing first and inserting at the returned index keeps the edited repository
				// at its old position in the list.
				int removeIndex = RepositoryController.removeRepository(g_oldRepository);
				RepositoryController.addRepository(newRepository, removeIndex);
				// Both the view object and the snapshot are rebuilt from the saved field list, so
				// the next save validates against this saved state.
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
			refreshEditorFields(errorMessage, "SAVE", newRepository);
		} else if (g_currentOperation != null) {
			doRequestCode("SAVE");
			g_errorText.forceFocus();
		} else {
			MdLog.logError("else not implemented -> doSave -> MdEditor: object: " + g_viewObject.getClass().getName(), new Exception("else not implemented -> doSave -> MdEditor: object: " + g_viewObject.getClass().getName()));
		}
		


	}

	protected void refreshEditorFields(String errorMessage) {
		refreshEditorFields(errorMessage, "SAVE", null);
	}

	/**
	 * An empty errorMessage resets the change adapter's original object and the baseline values,
	 * so later dirty checks compare against the saved state. The adapter is disabled while widgets
	 * are rewritten and re-enabled at the end. A field counts as failed if it has its own error or
	 * if the matching field of plausiRepo has one.
	 */
	protected void refreshEditorFields(String errorMessage, String requestCode, Repository plausiRepo) {
		if ("".equals(errorMessage)) {
			g_editorChangeAdapter.setOriginalObject(g_viewObject);

			resetOriginialValues();
		}
		g_editorChangeAdapter.setDisabled(true);
		Collection<Field> fields = g_viewObject.getFieldCollection();

		
		for (Field field : fields) {
			
			
			
			Object object = g_uiObjects.get(field.getId());
			boolean hasError = false;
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
					
					// Repository password fields are never written back into their text boxes.
					if (g_viewObject instanceof Repository) {
						if (field.isPassword()) {
							fieldValue = "";
						}
					}
					ControlDecoration controlDecoration = (ControlDecoration) text.getData("decoration");
					
					
					if (!field.isHasError() && !hasError) {
						if (controlDecoration != null) {
							controlDecoration.hide();
						}
						// Stored date ("D") and time ("T") values are converted to their display
						// form for this session before being shown.
						if (fieldType != null) {
							if (fieldType.equals("D")) {
								fieldValue = DateTimeUtil.convertDateToExtern(fieldValue, g_sessionId);
							} else if (fieldType.equals("T")) {
								fieldValue = DateTimeUtil.convertTimeToExtern(fieldValue, g_sessionId);
							}
						}
						// repository editor texts keep what the user typed
						if (g_viewObject instanceof Repository) {
							field.isPassword();
							continue;
						}
						text.setText(fieldValue);
					} else {
						if (controlDecoration != null) {
							controlDecoration.setDescriptionText(errorMessage);
							controlDecoration.show();
						}
						// Each field in error takes focus in turn, so with several errors the last
						// one processed keeps the focus.
						text.setFocus();
					}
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
						} else {
							controlDecoration.hide();
						}
				} else if (object instanceof Button) {
					Button button = (Button) object;
					// Checkbox selection is always synced from the field's boolean value, whether
					// or not it has an error.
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

	/**
	 * Only keys that already have a non-null value are updated, so read-only fields never enter
	 * the baseline.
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
	 * Refreshes the list view this editor was opened from, addressed by its id, session and
	 * secondary id. A null id or an id in VIEWS_NOT_TO_REFRESH does nothing.
	 */
	protected void refreshListViews() {
		if (g_listViewId != null && !VIEWS_NOT_TO_REFRESH.contains(g_listViewId)) {
			ViewController.refreshView(g_listViewId, g_sessionId, g_listViewSecondaryId);
		}
	}

	/**
	 * The model's object store is cast to MdAttributePipelineEditorOld; a null store returns
	 * early, and an object of another type makes the cast fail, which is caught and logged.
	 */
	private void refreshRelatedEditor() {
		
		Object object = g_viewObject.getObjectStore();
		if (object == null) {
			return;
		}
		try {
			MdAttributePipelineEditorOld editorOld = (MdAttributePipelineEditorOld) object;
			editorOld.refreshList();
		} catch(Exception e) {
			MdLog.logError(LOG, e);
		}
        
        

	}
	
	/**
	 * Left empty; isSaveAsAllowed returns false, so Save As is not offered for this editor.
	 */
	@Override
	public void doSaveAs() {

	}


	/**
	 * createTask returns an empty string on cancel or failure, and the task field then keeps its
	 * value.
	 */
	protected void doCreateTask(String projectFieldName, String taskFieldName) {
		String taskValue = createTask(projectFieldName);
		if (!"".equals(taskValue)) {
			((Text) g_uiObjects.get(taskFieldName)).setText(taskValue);
		}
	}

	/**
	 * As with tasks, an empty result from createSubtask leaves the subtask field as it was.
	 */
	protected void doCreateSubtask(String projectFieldName, String taskFieldName, String subtaskFieldName) {
		String subtaskValue = createSubtask(projectFieldName, taskFieldName);
		if (!"".equals(subtaskValue)) {
			((Text) g_uiObjects.get(subtaskFieldName)).setText(subtaskValue);
		}
	}

	/**
	 * AddController.preAdd supplies a prefilled RFP model; if it is not ok, nothing is shown. A
	 * dialog return of 0 is the JFace OK code, and the new MDRFP value is written into the MDRFP
	 * text. Errors are logged and reported to the user through MdMessage.
	 */
	protected void createRFP() {
		try {

			IModel treeObject = AddController.preAdd(g_viewObject, RFP.class);
			if (!treeObject.isOk()) {
				return;
			}
			AddModelDialog amd = new AddModelDialog(g_parent.getShell(), treeObject, "Add");
			if (amd.open() == 0) {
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
	 * Builds a Task tied to this model and seeded with the project value under MDPROJ, then adds
	 * group and user field mappings and content-assist pairs before opening the dialog. Returns
	 * the new MDTASK value, or an empty string when the model is not ok, the dialog is cancelled
	 * or an exception is logged.
	 */
	protected String createTask(String projectFieldName) {
		String returnValue = "";
		try {
			ITreeObject task = new Task();
			task.setModel(g_viewObject);
			String mdnprojValue = g_viewObject.getFieldValue(projectFieldName);
			
			task.getFields().put("MDPROJ", new Field("MDPROJ", mdnprojValue));
			ITreeObject treeObject = AddController.preAddNew(task, Task.class);
			
			treeObject.getFieldMapping().put("MDGRP", Arrays.asList("MDAGRP","MDTSTG"));
			treeObject.getFieldMapping().put("MDUSER", Arrays.asList("MDAUSER","MDTSTU"));
			treeObject.getContentAssistConnection().add("MDAGRP;MDAUSR");
			treeObject.getContentAssistConnection().add("MDTSTG;MDTSTU");

			if (treeObject.isOk()) {
				AddProjTaskSubtaskDialog amd = new AddProjTaskSubtaskDialog(g_parent.getShell(), treeObject, "Add");
				if (amd.open() == 0) {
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
	 * Same flow as createTask, but the subtask is seeded with both MDPROJ and MDTASK and the
	 * result is its MDSTSK value.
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

			treeObject.getFieldMapping().put("MDGRP", Arrays.asList("MDAGRP","MDTSTG"));
			treeObject.getFieldMapping().put("MDUSER", Arrays.asList("MDAUSER","MDTSTU"));
			treeObject.getContentAssistConnection().add("MDAGRP;MDAUSR");
			treeObject.getContentAssistConnection().add("MDTSTG;MDTSTU");

			if (treeObject.isOk()) {
				AddProjTaskSubtaskDialog amd = new AddProjTaskSubtaskDialog(g_parent.getShell(), treeObject, "Add");
				if (amd.open() == 0) {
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
	 * Both callbacks are empty, so attaching this listener has no effect on its own.
	 */
	private class EditorFieldFocusListener implements FocusListener {
		public void focusGained(FocusEvent ev) {}

		public void focusLost(FocusEvent ev) {}
	}


	/**
	 * Uses the IBM Toolbox CommandPrompter, a Swing dialog that needs a JFrame owner, against the
	 * AS400 of this editor's session. The first MdStore command-prompter field present in
	 * g_uiObjects supplies the starting command; a showDialog result of 0 writes the built command
	 * back into that field.
	 */
	protected void showCommandPrompter() {
		JFrame frame = new JFrame();
		frame.getContentPane().setLayout(new FlowLayout());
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
		
		if (textObject != null) {
			cmdInString = ((Text)textObject).getText();
			MdLog.logInfo("commandInput: " + cmdInString);
			CommandPrompter cp = new CommandPrompter(frame, system, cmdInString);
			if (cp.showDialog() == 0) {
			    String cmdOutString = cp.getCommandString();
			    MdLog.logInfo("Command string: " + cmdOutString);
			    ((Text)g_uiObjects.get(commandPrompterName)).setText(cmdOutString);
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
	 * Compares the baseline values with the model's current fields, using the repository comparer
	 * for Repository inputs and the general one otherwise. When nothing has changed, the error
	 * text is also cleared, hidden and packed.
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

	
	/**
	 * Builds the same label as the five-argument form called with ("", false, true, false, false),
	 * whatever arguments are passed.
	 */
	protected String getTableLabel(String addition, boolean more, boolean detail, boolean stringFromParent) {
		return getTableLabel("", false, true, false, false);
	}

	/**
	 * Builds "nickname - addition", then " Detail for name: text" when detail is set, where text
	 * comes from the parent, toSpecialString or toString. With nickname "PROD" and addition "" the
	 * result begins "PROD -  Detail for ". A null addition uses the model's class simple name. The
	 * "more" suffix is never added for Repository inputs.
	 */
	protected String getTableLabel(String addition, boolean more, boolean detail, boolean stringFromParent, boolean specialEditorLabel) {
		StringBuffer sb = new StringBuffer();
		if (g_viewObject instanceof Repository) {
			sb.append(((Repository) g_viewObject).getNickname());
		} else {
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
				sb.append(((ITreeObject)g_viewObject).getParent().toString());
			} else if (specialEditorLabel) {
				sb.append(g_viewObject.toSpecialString());
			} else {
				sb.append(g_viewObject.toString());
			}
		}

		if (!(g_viewObject instanceof Repository)) {
			if (more) {
				sb.append(" for ");
				sb.append(g_viewObject.getName());
				
				sb.append(": ");
				
				if (stringFromParent) {
					sb.append(((ITreeObject)g_viewObject).getParent().toString());
				} else if (specialEditorLabel) {
					sb.append(g_viewObject.toSpecialString());
				} else {
					sb.append(g_viewObject.toString());
				}
			}
		}
		return sb.toString();
	}

	/**
	 * Firing PROP_DIRTY makes the workbench update the editor's dirty marker and save enablement.
	 */
	@Override
	public void setDirty(boolean dirty) {
		this.g_dirty = dirty;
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
		// Activates this part on its workbench page rather than focusing a particular widget.
		getSite().getPage().activate(this);
	}
	
	/**
	 * Default button index 2 is Cancel. Yes (0) saves, and a failed save cancels the close so the
	 * user's edits are not lost. No (1) closes without saving. Cancel, Escape and the window's
	 * close button (-1) cancel the close.
	 */
	@Override
	public int promptToSaveOnClose() {
		if (isDirty()) {
			MessageDialog messageDialog = new MessageDialog(getShell(), "Save Resource", null , 
					"'" + g_viewObject.getClass().getSimpleName() + "'" + " has been modified. Save changes?", 
							MessageDialog.QUESTION_WITH_CANCEL, new String[] { "Yes", "No", "Cancel" }, 2);
			int dialogReturnCode = messageDialog.open();
			if (dialogReturnCode == 0) {
				doSave(new NullProgressMonitor());
				if (!isSaveOk()) {
					return ISaveablePart2.CANCEL;
				}
			} else if (dialogReturnCode != 1) {
				return ISaveablePart2.CANCEL;
			}
			// After a successful save, or after No, NO lets the workbench close without asking to
			// save again.
			return ISaveablePart2.NO;
		}
		// A clean editor closes without any prompt.
		return ISaveablePart2.NO;
	}
	
	/**
	 * Applies the exclusivity rule once from the current selections, with REQSRC winning if both
	 * are checked, then reapplies it when either checkbox is released in the checked state.
	 * Exceptions raised here are logged.
	 */
	private void attachReqCheckboxHandler() {
		Button reqobjButton = (Button) g_uiObjects.get("REQOBJ");
		final Button reqsrcButton = (Button) g_uiObjects.get("REQSRC");
		try {
			if (reqobjButton != null) {
				if (reqsrcButton.getSelection()) {
					setRequestButtonsSelectionEditable("REQSRC");
				} else if (reqobjButton.getSelection()) {
					setRequestButtonsSelectionEditable("REQOBJ");
				}
				final Button reqobjButtonFinal = reqobjButton;
				reqobjButton.addMouseListener(new MouseAdapter() {
					public void mouseUp(MouseEvent event) {
						if (reqobjButtonFinal.getSelection()) {
							setRequestButtonsSelectionEditable("REQOBJ");
						}
					}
				});
			}
			if (reqsrcButton != null) {
				final Button reqsrcButtonFinal = reqsrcButton;
				reqsrcButton.addMouseListener(new MouseAdapter() {
					public void mouseUp(MouseEvent event) {
						if (reqsrcButtonFinal.getSelection()) {
							setRequestButtonsSelectionEditable("REQSRC");
						}
					}
				});
			}
		} catch (Exception e) {
			MdLog.logError("attachReqCheckboxHandler", e);
		}		
	}
	
	/**
	 * With "REQOBJ": REQOBJ becomes checked and disabled, REQSRC unchecked and enabled, and the
	 * model gets "true" and "false" for them. Because the checked box is disabled, the choice can
	 * only be changed by checking the other box.
	 */
	protected void setRequestButtonsSelectionEditable(String selectedButtonName) {
		for (String buttonName : buttonNamesForVisiblityAndEditibility) {
			boolean selected = buttonName.equals(selectedButtonName);
			Button button = (Button) g_uiObjects.get(buttonName);
			button.setSelection(selected);
			button.setEnabled(!selected);
			g_viewObject.setFieldValue(buttonName, selected ? "true" : "false");
		}
	}

	public Integer getSessionId() {
		return g_sessionId;
	}

	/**
	 * Only the id is replaced; the date format loaded in unwrapEditorInput stays as it was.
	 */
	public void setSessionId(Integer sessionId) {
		this.g_sessionId = sessionId;
	}

	public boolean isSaveOk() {
		return g_saveOk;
	}

	/**
	 * Written by doRequestCode and doSave, and read by promptToSaveOnClose and the request-button
	 * handler.
	 */
	public void setSaveOk(boolean saveOk) {
		this.g_saveOk = saveOk;
	}
}
