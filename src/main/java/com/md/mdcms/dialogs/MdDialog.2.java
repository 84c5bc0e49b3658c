/*
 * Base class for the application's input dialogs. It builds a form of labels, input widgets,
 * description labels and helper buttons from a model object's field collection, and records each
 * created widget by field id in g_uiObjects so later code can find it. The constructors set the
 * shell style and call initDialog, which takes the session id, a copy of the trigger object and
 * the date format from the selected model; subclasses then call one of the field-building methods
 * while creating their dialog area. fillModelFields and fillModelFieldFromDialogFields copy widget
 * contents back into the model, while fillDialogFields pushes model values and per-field error
 * decorations out to the widgets. The setErrorText and handleErrorText family drive one shared
 * error text above the fields, and the dialog position is kept in MdStore under "BASIC" and
 * restored in initializeBounds.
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
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionListener;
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
 * Implements IDialog so that listeners and controllers can call back into the dialog through
 * methods such as fillModelFields, doComboChange and runCreate; the two interfaces also supply
 * unqualified constants used below.
 */
public abstract class MdDialog extends Dialog implements IDialog, MdConstants {

	/**
	 * Shared by all dialog instances; the debug and error messages of every subclass are written
	 * through this logger.
	 */
	public static Logger LOG = LogManager.getLogger(MdDialog.class);
	
	/**
	 * Parent composite for the dialog area; it is not assigned in this class, so a subclass must
	 * set it before calling createDialogFields1, createDialogFields2, initDialogFields2New,
	 * fillCaption or the RFP creators.
	 */
	protected Composite g_parent;
	protected Composite g_container;
	protected Composite g_container_2;
	protected SashForm g_sashForm;
	protected ScrolledComposite g_scrolledComposite;
	/**
	 * Composite that createDialogFields3 fills with widgets and that hideFields, showFields,
	 * disposeContainerWidgets, removeAllWidgets and removeWidgets walk through by its children.
	 */
	protected Composite g_compositeInScrolledComposite;
	protected ScrolledComposite g_scrolledComposite2;
	protected Composite g_compositeInScrolledComposite2;
	protected Composite g_button_parent;
	
	/**
	 * Prompter button; it is created by createDialogFields3 only for a command-prompter field, and
	 * controlButtonCommand needs it to be non-null.
	 */
	protected Button g_buttonCommand = null;

	protected String g_title;
	protected Text g_tableLabel;
	protected TableViewer g_tableViewer;
	protected IMdTableLabelProvider g_tableLabelProvider;
	protected MdGridDialog.TableSortListener g_tableSortListener;
	/**
	 * Request code shown in the title; fillModelFields compares it with "Add" when storing a
	 * repository password, so it must be set for repository dialogs.
	 */
	protected String g_requestCode;
	/**
	 * The value "from remote system explorer" selects a special title and is cleared afterwards;
	 * the value is also checked against LINKLIST_REQUESTCODES to suppress the New Task and New
	 * Subtask buttons.
	 */
	protected String g_specialRequestCode;
	/**
	 * Set from the repository's RSE_CONNECTION flag or from the special request code; when true,
	 * fillModelFields stores a password like any other field value instead of calling setPassword.
	 */
	protected boolean g_fromRepRSE;

	/**
	 * Shared error/status text; each field-building method replaces it with a new one, so it
	 * always refers to the most recently built form.
	 */
	protected Text g_errorText;
	protected Integer g_sessionId;
	protected String g_dateFormat;
	protected IModel g_viewObject; // selected object
	/**
	 * Separate instance of the view object's trigger class, filled through setModel in initDialog;
	 * it stays null if that instantiation fails.
	 */
	protected IModel g_triggerObject;
	protected ITreeObject g_treeObject;
	protected List<IModel> g_selectedObjects;
	/**
	 * Repository built from the incoming model's field list in the modal constructor, so the
	 * values held before editing stay available.
	 */
	protected Repository g_originalRepository;
		
	/**
	 * Widgets keyed by field id, plus label keys ending in "Label", description labels ending in
	 * "D", button keys and "label" plus a counter; createSingleFields creates it, and the other
	 * builders expect it to exist already.
	 */
	protected Map<String, Object> g_uiObjects;
	/**
	 * One adapter is registered as modify listener on all editable widgets; it also receives the
	 * error text and the OK, project, task and subtask widgets.
	 */
	protected TextModifyAdapterDialog g_textModifyAdapter; 
	protected GitPrivatePublicPathListener g_gitPrivatePublicPathListener;
	protected ButtonMouseListener g_buttonMouseListener;
	/**
	 * Starts at -1; this class only returns it through getDialogReturnCode and never sets it.
	 */
	protected int g_dialogReturnCode = -1;
	protected Point g_dialogPoint = null;
	protected boolean g_keyPressed;
	protected boolean g_mouseLeftDown;
	protected boolean g_mouseRightDown;
	protected boolean g_mouseLeftUp;
	protected boolean g_mouseRightUp;

	/**
	 * Key-down listeners of the EXTRID text, saved once so changeContentAssists can remove them
	 * and add them again when the type combo changes.
	 */
	private Vector<Listener> g_extridListeners = null;
	/**
	 * Original EXTRID tooltip; other source types show only the part before its last "/".
	 */
	private String g_extridTooltipTextForCA = null;
	
	/**
	 * Position read from MdStore in initDialogFeatures and written back by setDialogLocation; null
	 * means the default position is kept.
	 */
	protected Point g_dialogLocation = null;
	protected int g_layoutCounter = 0;
	protected boolean g_tooltip;
	
	protected int g_columnsSize;
	
	
	/* ========================================================================================
	 * Constructors
	 * ========================================================================================
	 */
	protected MdDialog() {
		// Uses the active shell of the default display as parent; no model is given, so initDialog
		// is not called and the session id and date format stay null.
		super( Display.getDefault().getActiveShell() );
		setShellStyle( SWT.PRIMARY_MODAL | SWT.BORDER | SWT.CLOSE | SWT.TITLE | SWT.RESIZE );
	}
	
	
	/**
	 * Standard constructor
	 * 
	 * @param parentShell
	 * @param selectedObject
	 */
	protected MdDialog(Shell parentShell, IModel selectedObject) {
		super(parentShell);
		// Standard style: primary modal, maximisable, minimisable and resizable.
		setShellStyle(SWT.PRIMARY_MODAL | SWT.MAX | SWT.MIN | SWT.RESIZE);
		g_viewObject = selectedObject;
		initDialog();
	}
	
	
	/**
	 * Constructor with model object and flag, if dialog should be modal
	 * 
	 * @param parentShell
	 * @param modelObject
	 * @param modal
	 */
	protected MdDialog(Shell parentShell, IModel modelObject, boolean modal) {
		super(parentShell);
		if (modal) {
			setShellStyle(SWT.PRIMARY_MODAL | SWT.MAX | SWT.MIN | SWT.RESIZE);
		} else {
			setShellStyle(SWT.MAX | SWT.MIN | SWT.RESIZE);
		}
		g_viewObject = modelObject;
		// For a repository, a second Repository is built from the same field list so the state
		// before editing remains available next to the edited model.
		if (modelObject instanceof Repository) {
			g_originalRepository = new Repository(modelObject.getFieldList());
		}
		initDialog();
	}
	
	
	/**
	 * Constructor with flags for modality and resizing
	 * 
	 * @param parentShell
	 * @param selectedObject
	 * @param modal
	 * @param resize
	 */
	protected MdDialog(Shell parentShell, IModel selectedObject, boolean modal, boolean resize) {
		// The two flags select one of four styles: PRIMARY_MODAL is added when modal is true, and
		// RESIZE is added when resize is true.
		super(parentShell);
		if (modal) {
			if (resize) {
				setShellStyle(SWT.PRIMARY_MODAL | SWT.MAX | SWT.MIN | SWT.RESIZE);
			} else {
				setShellStyle(SWT.PRIMARY_MODAL | SWT.MAX | SWT.MIN);
			}
		} else {
			if (resize) {
				setShellStyle(SWT.MAX | SWT.MIN | SWT.RESIZE);
			} else {
				setShellStyle(SWT.MAX | SWT.MIN);
			}
		}
		
		g_viewObject = selectedObject;
		initDialog();
	}
	
	
	/**
	 * constructor with tree object
	 * 
	 * @param parentShell
	 * @param selectedObject
	 */
	protected MdDialog(Shell parentShell, ITreeObject selectedObject) {
		super(parentShell);
		// Tree-object dialogs are application modal with a border, title, close and minimise;
		// initDialog then takes the session id from the tree object.
		setShellStyle(SWT.APPLICATION_MODAL | SWT.BORDER | SWT.MIN | SWT.CLOSE | SWT.TITLE | SWT.RESIZE);
		g_treeObject = selectedObject;
		initDialog();
	}
	
	
	/**
	 * test constructor
	 * 
	 * @param parentShell
	 * @param resize
	 */
	protected MdDialog(Shell parentShell, boolean resize) {
		super(parentShell);
		// Neither modal nor maximisable, and initDialog is not called, so no session id, trigger
		// object or date format is set.
		setShellStyle( SWT.MIN | SWT.TITLE | SWT.RESIZE );
	}
	
	
	/**
	 * test constructor
	 * 
	 * @param parentShell
	 */
	public MdDialog( Shell parentShell ) {
		// Keeps JFace's default shell style and leaves all model-related fields unset.
		super( parentShell );
	}
	
	
	/**
	 * constructor
	 * 
	 * @param listModel
	 */
	public MdDialog(IModel listModel) {
		// The workbench window shell is the parent, so the dialog is placed over the main window
		// and not over a nested dialog.
		super(ViewController.getWorkbenchWindow().getShell());
		setShellStyle( SWT.APPLICATION_MODAL | SWT.BORDER | SWT.MAX | SWT.TITLE | SWT.RESIZE );
		g_viewObject = listModel;
		initDialog();
	}
	
	
	private void initDialog() {
		// When a tree object is given, it supplies the session id; g_triggerObject has not been
		// assigned yet at this point, so g_viewObject becomes null and the block below is skipped.
		if (g_treeObject != null) {
			g_sessionId = g_treeObject.getSessionId();
			g_viewObject = g_triggerObject;
		}
		if (g_viewObject != null) {
			// For a view object, the session id comes from the model, which overrides any value
			// taken from the tree object.
			g_sessionId = g_viewObject.getSessionId();
			if (g_viewObject.getTriggerObject() != null) {
				try {
					// Creates a fresh object of the trigger object's runtime class by reflection,
					// which needs an accessible no-argument constructor; setModel then takes over
					// the trigger's data, and any failure is only logged.
					g_triggerObject = (IModel) ((Object) g_viewObject.getTriggerObject()).getClass().newInstance();
					g_triggerObject.setModel(g_viewObject.getTriggerObject());
				} catch (Exception e) {
					MdLog.logError(LOG, e);
				}
			}
			// The date format is looked up per session, so dialogs for different connections can
			// show dates differently.
			g_dateFormat = MdStore.getDateFormat(g_sessionId);
		}
	}
	
	
	/**
	 * Called from initializeBounds, so the stored position is read each time the shell is sized,
	 * after any earlier dialog may have moved it.
	 */
	protected void initDialogFeatures() {
		// code to retain location
		g_dialogLocation = (Point) MdStore.getDialogPositions().get("BASIC");
		
		// attach move listener
		attachMoveListener();
	}
	
	
	/**
	 * Sets the shell title from the model's CAPTION field; a null or empty caption, or a missing
	 * g_parent, leaves the current title unchanged.
	 */
	protected void fillCaption() {
		if (g_viewObject != null) {
			String caption = g_viewObject.getFieldValue("CAPTION");
			
			if (caption != null && !caption.equals("") && g_parent != null) {
				g_parent.getShell().setText(caption);
			}
		}
	}
	
	
	/**
	 * Adds a control listener and a shell listener built from this dialog; each call adds another
	 * pair, so it should run only once per shell.
	 */
	private void attachMoveListener() {
		getShell().addControlListener(new MdDialogClosure(this));
		getShell().addShellListener(new MdDialogClosure2(this));
	}

	
	/**
	 * super.initializeBounds computes the default size and centred location first; the stored
	 * location is applied afterwards so that it wins, and the move listeners are attached only
	 * once the shell exists.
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
	 * Saves the current position under "BASIC" so the next dialog opens at the same place; a null
	 * location leaves the earlier entry as it is.
	 */
	protected void setDialogLocation() {
		if (g_dialogLocation != null) {
			MdStore.getDialogPositions().put("BASIC", g_dialogLocation);
		}
	}
	
	
	/**
	 * Simple builder: it starts a new g_uiObjects map, so any earlier widget registrations are
	 * lost, and it lays out one row per visible field that does not end in "D".
	 */
	protected void createSingleFields(Composite container, int numColumns) {
		boolean focusIsSet = false;
		
		g_uiObjects = new HashMap<String, Object>();
		
		g_errorText = TextFactory.createErrorText(container, numColumns);
		
		Collection<Field> fields = g_viewObject.getFieldCollection();
		
		int counter = 0;
		for (Field field : fields) {
			try {
				String fieldName = field.getId();
				if (field.canVisible()) {
					// Ids ending in "D" hold description texts for another field, for example
					// MDPROJD for MDPROJ, so they get no row of their own.
					if (!fieldName.endsWith("D")) {
						createLabel(container, field);
						focusIsSet = createField(container, field, focusIsSet, null);
						// With three columns the third cell is a New RFP button for an editable
						// MDRFP and a filler otherwise; with four columns both this block and the
						// next run, so the row gets both cells.
						if (numColumns > 2) {
							if (fieldName.equals("MDRFP") && field.canEdit())
								createNewButton(container, field, counter, false);
							else
								LabelFactory.createFillerLabel(container, null);
						}
						
						if (numColumns > 3) {
							if (field.canEdit()) {
								createNewButton(container, field, counter, false);
	
							} else {
								LabelFactory.createFillerLabel(container, null);
							}
						}
						counter++;
					}
				}
			} catch (Exception e) {
				// A failure while building one field is logged, and the loop goes on with the next
				// field, which may leave that row incomplete.
				MdLog.logError(e);
			}
		} // end-of-for
	}

	
	/**
	 * Sets the shell title, builds the scrolled form through createDialogFields2 and then adds the
	 * cross-field wiring that needs the widgets to exist already.
	 */
	protected Composite createDialogFields1(int numColumns) {
		String modelName = g_viewObject.getClass().getSimpleName();

		// A repository decides through its RSE_CONNECTION flag whether fillModelFields treats the
		// password as a normal field.
		if (g_viewObject instanceof Repository)
			g_fromRepRSE = g_viewObject.isFieldValue("RSE_CONNECTION");
		
		// Title priority: an explicit g_title, then the remote-system-explorer special code (which
		// also sets g_fromRepRSE and is then cleared), then the request code, then only the fixed
		// label with the model class name.
		if (g_title != null) {
			g_parent.getShell().setText(g_title);
			
		} else if (g_specialRequestCode != null && g_specialRequestCode.equals("from remote system explorer")) {
			g_parent.getShell().setText(g_requestCode + " " + g_specialRequestCode + " MDCMS " + modelName);
			g_fromRepRSE = true;
			g_specialRequestCode = null;
			
		} else if (g_requestCode != null) {
			g_parent.getShell().setText(g_requestCode + " MDCMS " + modelName);
		} else {
			g_parent.getShell().setText("MDCMS " + modelName);
		}
		
		Composite composite = createDialogFields2(numColumns);
		// Must run after createDialogFields2, because it looks up both the source and the target
		// widgets in g_uiObjects.
		attachTextToFillToText(); // a field is filled with the contents of another field
		
		// These models have an EXTRID text whose content assist depends on a type combo; the
		// handler expects both widgets in g_uiObjects and fails with an exception if either is
		// missing or has another type.
		if (g_viewObject instanceof ExternalReference || g_viewObject instanceof ExternalReferenceLevel) {
			attachSpecialEventHandler("EXTTYP");
		} else if (g_viewObject instanceof ContinuousIntegrationSettings) {
			attachSpecialEventHandler("REPTYP");
		}
		return composite;
	}

	
	/**
	 * Saves the EXTRID key-down listeners and tooltip, applies the rules for the combo's current
	 * value once, and then re-applies them on every change of the named combo.
	 */
	private void attachSpecialEventHandler(String fieldName) {
		Text extridText = (Text) g_uiObjects.get("EXTRID");
		g_extridTooltipTextForCA = extridText.getToolTipText();
		Listener[] extridListeners = extridText.getListeners(SWT.KeyDown);
		g_extridListeners = new Vector<Listener>();
		for (int i=0 ; i < extridListeners.length ; i++ ) {
			g_extridListeners.add(extridListeners[i]);
		}
		changeContentAssists(true, fieldName);
		Combo combo = (Combo) g_uiObjects.get(fieldName);
		combo.addModifyListener(new MdDialogClosure3(this, fieldName));
	}
	
	
	/**
	 * Removes every saved key-down listener from EXTRID first, so the listeners are never
	 * registered twice; the *SVN and *GIT codes add them back and restore the full tooltip.
	 */
	private void changeContentAssists(boolean initial, String fieldName) {
		Combo combo = (Combo) g_uiObjects.get(fieldName);
		SelectItemData sid = (SelectItemData) combo.getData("selectItemData");
		String ddlValue = sid.getCodeForCombo(combo);
		
		Text extridText = (Text) g_uiObjects.get("EXTRID");
		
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
			// Any other code leaves EXTRID without the key listeners, cuts the tooltip at its last
			// "/" (for example "a/b" becomes "a") and clears the text; the saved tooltip must
			// contain "/" or substring throws.
			int index = g_extridTooltipTextForCA.lastIndexOf("/");
			extridText.setToolTipText(g_extridTooltipTextForCA.substring(0, index));
			extridText.setText("");
		}
	}
	
	
	/**
	 * Each map entry names a Text and a value of the form "name;otherField"; the Text then carries
	 * the first part as "fillTextName" and the widget of the second field as "fillText".
	 */
	private void attachTextToFillToText() {
		Map<String, String> contentAssistFillFields = g_viewObject.getContentAssistFillFields();
		if (contentAssistFillFields != null) {
			for (String key : contentAssistFillFields.keySet()) {
				Object uiObject = getG_uiObjects().get(key);
				if (uiObject != null) {
					try {
						String value = (String) contentAssistFillFields.get(key);
						// A value without ";" makes values[1] throw, and a non-Text widget makes
						// the cast throw; both are caught per entry and only logged.
						String[] values = value.split(";");
						((Text) uiObject).setData("fillTextName", values[0]);
						((Text) uiObject).setData("fillText", getG_uiObjects().get(values[1]));
					} catch (Exception e) {
						MdLog.logError(LOG, e);
					}
				}
			}
		} else {
			// Without fill fields there is nothing to link, so the method returns at once.
			return;
		}
	}
	
	
	/**
	 * Same as the three-argument form, but read-only widgets are not added to g_uiObjects.
	 */
	protected void createDialogFieldsBrandNew(Composite composite, int numColumns) {
		createDialogFieldsBrandNew(composite, numColumns, false);
	}


	/**
	 * Same as the three-argument form, but read-only widgets are not added to g_uiObjects.
	 */
	protected void createDialogFieldsBrandNew_10(Composite composite, int numColumns) {
		createDialogFieldsBrandNew_10(composite, numColumns, false);
	}


	/**
	 * Builds the form in a new nested composite inside the given composite and skips ids ending in
	 * "D" or starting with "F"; g_uiObjects must already exist, because createDescription and
	 * createNewButton write into it without checking.
	 */
	protected void createDialogFieldsBrandNew(Composite composite, int numColumns, boolean addToUIObjects) {
		
		Composite fieldContainer = new Composite(composite, SWT.NONE);
		GridLayout layout = new GridLayout(numColumns, false);
		layout.marginRight = 2;
		layout.marginLeft = 2;
		fieldContainer.setLayout(layout);
		GridData gd = new GridData( SWT.FILL, SWT.FILL, true, false );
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
				
				if (field.canVisible()) {
					if (!fieldName.endsWith("D") && !fieldName.startsWith("F")) {
						createLabel(fieldContainer, field, addToUIObjects);
						
						Composite fieldComposite = null;
						// Date and password inputs go into a three-column sub-composite that spans
						// two cells, so the date picker or eye button sits right next to the
						// input.
						if ("D".equals(field.getType())) {
							fieldComposite = new Composite(fieldContainer, SWT.NONE);
							fieldComposite.setLayout(new GridLayout(3, false));
							GridData gridData = new GridData();
							gridData.horizontalAlignment = SWT.LEFT;
							gridData.grabExcessHorizontalSpace = true;
							gridData.horizontalSpan = 2;
							fieldComposite.setLayoutData(gridData);
							focusIsSet = createField(fieldComposite, field, focusIsSet, null, addToUIObjects);
						} else if (field.isPassword()) {
							fieldComposite = new Composite(fieldContainer, SWT.NONE);
							fieldComposite.setLayout(new GridLayout(3, false));
							GridData gridData = new GridData();
							gridData.horizontalAlignment = SWT.LEFT;
							gridData.grabExcessHorizontalSpace = true;
							gridData.horizontalSpan = 2;
							fieldComposite.setLayoutData(gridData);
							focusIsSet = createField(fieldComposite, field, focusIsSet, null, addToUIObjects);
						} else {
							focusIsSet = createField(fieldContainer, field, focusIsSet, null, addToUIObjects);
						}
						
						// With four columns an editable date row is label (1) plus sub-composite
						// (2) plus filler (1); a plain editable text row is label, input,
						// description label and button or sample label.
						if (numColumns > 2) {
							boolean hasDescription = false;
							// Date rows get no description label, and hasDescription is set to
							// true so that createNewButton shows the sample format inside the
							// sub-composite.
							if ("D".equals(field.getType())) {
								hasDescription = true;
							} else {
								hasDescription = createDescription(fieldContainer, field, false);
							}
							
							if (numColumns > 3 && field.canEdit()) {
								if ("D".equals(field.getType())) {
									createNewButton(fieldComposite, field, counter, hasDescription);
									createLabel(fieldContainer, null);
								} else if (field.isPassword()) {
									// The eye button is given the password Text from g_uiObjects,
									// so the field must have been registered by createField, which
									// happens only when it is editable or addToUIObjects is true.
									ButtonFactory.createEyeButton(fieldComposite, (Text) g_uiObjects.get(field.getId()));
									createLabel(fieldContainer, null);
								} else {
									createNewButton(fieldContainer, field, counter, hasDescription);
								}
							} else {
								if (numColumns > 3) {
									createLabel(fieldContainer, null);
								}
							}
						}
						counter++;
					}
				}
			} catch (Exception e) {
				// A failing field is logged and skipped, and the loop carries on with the next
				// field.
				MdLog.logError(e);
			}
		} // end-of-for
		
		// Runs after the loop because both date bound widgets have to exist before the adapter can
		// be given them.
		attachMinMaxDateFieldToTextModifyAdapter();

	}
	
	
	/**
	 * Linked only when a DATMIN widget exists; DATMAX is passed as found, which can be null if the
	 * model has no such field.
	 */
	private void attachMinMaxDateFieldToTextModifyAdapter() {
		if (g_uiObjects != null && g_uiObjects.get("DATMIN") != null) {
			g_textModifyAdapter.setDatmin((Text) g_uiObjects.get("DATMIN"));
			g_textModifyAdapter.setDatmax((Text) g_uiObjects.get("DATMAX"));
		}
	}


	/**
	 * Variant that lays out the given container itself instead of a nested composite, with a
	 * two-column date sub-composite; unlike the nested variant, the adapter is not given the error
	 * text here.
	 */
	protected void createDialogFieldsBrandNew_10(Composite container, int numColumns, boolean addToUIObjects) {
		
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
				
				if (field.canVisible()) {
					if (!fieldName.endsWith("D") && !fieldName.startsWith("F")) {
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
							focusIsSet = createField(dateComposite, field, focusIsSet, null, addToUIObjects);
						} else {
							focusIsSet = createField(container, field, focusIsSet, null, addToUIObjects);
						}
						
						if (numColumns > 2) {
							boolean hasDescription = false;
							if (!"D".equals(field.getType())) {
								hasDescription = createDescription(container, field, false);
							} else {
								hasDescription = true;
							}
							
							// Both branches call createNewButton with the same arguments, so date
							// and other editable fields get the same fourth cell.
							if (numColumns > 3 && field.canEdit()) {
								if ("D".equals(field.getType())) {
									createNewButton(container, field, counter, hasDescription);
								} else {
									createNewButton(container, field, counter, hasDescription);
								}
							} else {
								if (numColumns > 3) {
									createLabel(container, null);
								}
							}
						}
						counter++;
					}
				}
			} catch (Exception e) {
				MdLog.logError(e);
			}
		} // end-of-for
		
		attachMinMaxDateFieldToTextModifyAdapter();
		

	}
	
	
	/**
	 * Builds a non-scrolling form directly in the standard dialog area; unlike the other builders,
	 * counter is also increased for visible fields ending in "D", so the "label"+counter keys of
	 * createNewButton can skip numbers.
	 */
	protected Composite initDialogFields2New(int numColumns) {
		Composite container = (Composite) super.createDialogArea(g_parent);
		GridLayout layout = new GridLayout(numColumns, false);
		layout.marginRight = 5;
		layout.marginLeft = 5;
		container.setLayout(layout);
		GridData gd = new GridData( SWT.BEGINNING, SWT.BEGINNING, true, true, 1, 1 );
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
						focusIsSet = createField(container, field, focusIsSet, null);
						boolean hasDescription = createDescription(container, field, false);
						
						if (numColumns > 3 && field.canEdit()) {
							createNewButton(container, field, counter, hasDescription);
						} else {
							if (numColumns > 3) {
								createLabel(container, null);
							}
						}
					}
					counter++;
				}
			} catch (Exception e) {
				MdLog.logError(e);
			}
		} // end-of-for
		
		return container;
	}
		
	
	/**
	 * Creates the dialog area and the error text above the fields, chooses the composite that will
	 * hold the fields, and then fills it through createDialogFields3 before showing any pending
	 * error.
	 */
	protected Composite createDialogFields2(int numColumns) {
		
		Composite container = (Composite) super.createDialogArea(g_parent);
		
		g_errorText = TextFactory.createErrorText(container, numColumns);
		
		// Add dialogs for project, task or subtask, and simple dialogs whose model has a grid, get
		// a vertical sash with the scrolled field area in its first pane, so a grid can be placed
		// below it.
		if (this instanceof AddProjTaskSubtaskDialog || (this instanceof SimpleDialog && g_viewObject.hasGrid())) {
			createSashForm(container);
			CompositeHolder ch = CompositeFactory.createDialogScrolledComposite(g_sashForm, numColumns);
			g_scrolledComposite = ch.getScrolledComposite();
			g_compositeInScrolledComposite = ch.getComposite();
		} else if (g_viewObject instanceof LevelMigration) {
			g_compositeInScrolledComposite = new Composite(container , SWT.NONE );
			GridData gd1 = new GridData(SWT.FILL, SWT.FILL, true, true );
			g_compositeInScrolledComposite.setLayoutData( gd1 );
			GridLayout gl = new GridLayout( numColumns, false );
			gl.marginRight = 2;
			gl.marginLeft = 2;
			g_compositeInScrolledComposite.setLayout( gl );
			
		} else {
			CompositeHolder ch = CompositeFactory.createDialogScrolledComposite(container, numColumns, false);
			g_scrolledComposite = ch.getScrolledComposite();
			g_compositeInScrolledComposite = ch.getComposite();
		}

		// Must follow the composite choice, because it only attaches when a scrolled composite was
		// created.
		addControlListener();
		
		g_errorText.addFocusListener(new MdDialogClosure4(this));
		
		g_textModifyAdapter = new TextModifyAdapterDialog(this);
		g_textModifyAdapter.setErrorText(g_errorText);
		
		// Passing null lists creates every field the model marks as visible.
		createDialogFields3(numColumns, null, null, null);
		
		// Runs last so that a message already held by the model is visible as soon as the dialog
		// opens.
		fillErrorField();
		
		return container;
	}

	
	/**
	 * The black background shows up as the divider line between the sash panes.
	 */
	protected void createSashForm(Composite container) {
		g_sashForm = new SashForm(container, SWT.VERTICAL);
		GridLayout gl = new GridLayout(1, true);
		GridData gds = new GridData( SWT.FILL, SWT.FILL, true, true );
		g_sashForm.setLayout(gl);
		g_sashForm.setLayoutData(gds);
		g_sashForm.setBackground(SWTResourceManager.getColor(SWT.COLOR_BLACK));
	}
	
	
	private void addControlListener() {
		if (g_scrolledComposite != null) {
			// The listener built from this dialog is attached to the scrolled composite, so its
			// minimum size can follow resizes through updateMinSize.
			g_scrolledComposite.addControlListener(new MdDialogClosure5(this));
		}
	}
	
	
	/**
	 * Computes the content height for the width left once the vertical scrollbar is taken away;
	 * for example, a client width of 600 with a 17-pixel bar is measured at 583, and scrollbars
	 * appear when the client area is smaller than that size.
	 */
	protected void updateMinSize() {
		Rectangle clientArea = g_scrolledComposite.getClientArea();
		clientArea.width -= g_scrolledComposite.getVerticalBar().getSize().x;
		Point minSize = g_scrolledComposite.getContent().computeSize(clientArea.width, SWT.DEFAULT);
		g_scrolledComposite.setMinSize(minSize);
	}


	/**
	 * initial creation of input fields
	 * 
	 * @param numColumns
	 * @param visibleFields
	 * @param nonVisibleFields
	 * @param fieldsNotToCreate
	 */
	protected void createDialogFields3(int numColumns, List<String> visibleFields, List<String> nonVisibleFields, List<String> fieldsNotToCreate) {

		// Main builder for the scrolled form. For each field it decides visibility from the three
		// lists and from any existing widget, creates a label, an input widget chosen by field
		// type, and optional fourth and fifth cells, and then registers the input in g_uiObjects.
		MdLog.logDebug(LOG, "enter createDialogFields3");
  	
		Composite container = g_compositeInScrolledComposite;
		Text text = null;
		
		boolean focusIsSet = false;
		
		boolean hasCommandPrompter = hasCommandPrompter();
		
		Collection<Field> fields = g_viewObject.getFieldCollection();

		for (Field field : fields) {
			try {
				String fieldName = field.getId();
				boolean fieldIsVisible = field.canVisible();
				
				// A non-null whitelist hides every field not in it and marks the listed fields
				// visible in the model; createWidgets uses this to rebuild only the SSH or
				// user/password fields.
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
				
				// A field that already has a widget is never created twice; this is why
				// createWidgets must remove widgets before building them again.
				if (g_uiObjects.get(fieldName) != null) {
					fieldIsVisible = false;
				}
				
				// It is also possible to specify fields which should not be created
				if (fieldsNotToCreate != null) {
					// Unlike nonVisibleFields, this list hides the field in the form without
					// changing the Field's visible flag.
					if (fieldsNotToCreate.contains(fieldName)) {
						fieldIsVisible = false;
					}
				}
				
				if (fieldIsVisible) {
					String fieldType = field.getType();
					boolean editable = field.canEdit();
					
					// A command-prompter field gets its label plus a Prompter button in two cells;
					// the button stays disabled until controlButtonCommand finds text in the
					// field.
					if (MdStore.commandPrompterFields.contains(fieldName)) {
						LabelFactory.createLabel(container, field);
						
						g_buttonCommand = new Button(container, SWT.NO_FOCUS);
						g_buttonCommand.setText("Prompter");
						
						g_buttonCommand.setImage(MdPlugin.getImageDescriptor("icons/cmd_prompt.gif").createImage());
						GridData gd = new GridData( 100, 25 );
						g_buttonCommand.setLayoutData(gd);
						
						g_buttonCommand.addMouseListener(new MdDialogClosure6(this));
						
						g_buttonCommand.setEnabled(false);
						
					} else {					
						// When the form contains a command-prompter field, ordinary labels span
						// two cells so their rows line up with the label plus button pair.
						int colspan = hasCommandPrompter ? 2 : 1;
						Label label = LabelFactory.createLabel(container, field, colspan);
						label.setData("fieldName", fieldName);
					}
					
					Control uiObjectForDefaultValue = null;
					
					// The type code picks the widget: "B" checkbox, "D" date text with picker, "T"
					// time text, "L" dropdown, and anything else a plain text or text area; each
					// input spans two cells.
					if ("B".equals(fieldType)) {
						Button button = ButtonFactory.createCheckbox(container, field, null, 2);
						if (!focusIsSet && editable) {
							button.setFocus();
							focusIsSet = true;
						}
						uiObjectForDefaultValue = button;
						g_uiObjects.put(fieldName, button);
					} else if ("D".equals(fieldType)) {
						text = (Text) TextFactory.createDialogDateTextAndDatePicker(container, field, g_sessionId, field.getValue(), 2);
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
						// A plugin flag selects which time-text factory is used; both span two
						// cells.
						if (MdPlugin.USE_CA_3DOT_ICON_DIALOG_1) {
							text = TextFactory.createDialogTimeText(container, field, g_sessionId, 2);
						} else {
							text = TextFactory.createTimeText(container, field, g_viewObject.getSessionId(), 2);
						}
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
						
						Combo combo = null;
						
						// Fields listed in dropDownFieldsNotDDL get an editable combo, or a
						// read-only text with the SFLBRN DDL value; that text is not put into
						// g_uiObjects because combo stays null.
						if (MdStore.dropDownFieldsNotDDL.contains(field.getId())) {
							if (editable) {
								combo = DdlFactory.createCombo(container, field, g_sessionId, true, 2, g_viewObject);
								
							} else {
								text = (Text) TextFactory.createDialogText(container, this.getClass().getSimpleName(), field, g_viewObject.getDDLValue("SFLBRN"), g_viewObject, 2, g_textModifyAdapter, g_buttonMouseListener);
							}
						} else {
							Control control = ControlFactory.createDialogDropDown(container, field, g_sessionId, null, 2);
							if (control instanceof Combo) {
								combo = (Combo) control;
								if (editable) {
									// Only the listed dropdowns report changes: MOTPCD goes to the
									// command prompter adapter, and the source, pipe, auth, RFP
									// and git type combos go to the shared adapter.
									if (fieldName.equals("MOTPCD")) {
										combo.addModifyListener(new CommandPrompterModifyAdapter(this));
									} else if (fieldName.equals("LIBTYP") || fieldName.equals("EXTTYP") || fieldName.equals("REPTYP")) {
										combo.addModifyListener(g_textModifyAdapter);
									} else if (fieldName.equals("MDPIPE") || fieldName.equals("GITAUT") || fieldName.equals("SVNAUT")) {
										combo.addModifyListener(g_textModifyAdapter);
									} else if (fieldName.equals("MDRFPP")) {
										combo.addModifyListener(g_textModifyAdapter);
									} else if (fieldName.equals("GITTYP")) {
										combo.addModifyListener(g_textModifyAdapter);
									}
								
									
									if (!focusIsSet) {
										combo.setFocus();
										focusIsSet = true;
									}
								}
							}
						}
						
						if (combo != null) {
							uiObjectForDefaultValue = combo;
							g_uiObjects.put(fieldName, combo);
						}
						
					} else {
						if (TextFactory.isTextArea(g_viewObject, fieldName)) {
							text = TextFactory.createTextArea(container, field, g_viewObject, 2);
						} else if (MdStore.gitSSHPathFields.contains(fieldName)) {
							text = (Text) TextFactory.createDialogText(container, this.getClass().getSimpleName(), field, null, g_viewObject, 1, g_textModifyAdapter, g_buttonMouseListener);
							ButtonFactory.createBrowseFileButton(container, text);
							
							if (g_gitPrivatePublicPathListener == null) {
								g_gitPrivatePublicPathListener = new GitPrivatePublicPathListener(this);
							}
							
							text.addModifyListener(g_gitPrivatePublicPathListener);
						} else {
							text = (Text) TextFactory.createDialogText(container, this.getClass().getSimpleName(), field, null, g_viewObject, 2, g_textModifyAdapter, g_buttonMouseListener);
						}
						
						// The first editable widget created gets the initial focus, and later
						// fields leave it where it is.
						if (!focusIsSet) {
							if (editable) {
								text.setFocus();
								focusIsSet = true;
							}
						}
  					  		
						// Only editable texts get key listeners for their creation shortcuts and
						// the shared modify adapter; addToTextModifyAdapter also gives the adapter
						// the project, task and subtask widgets.
						if (editable) {
							if (fieldName.equals("MDRFP")) {
								text.addKeyListener(new MdDialogClosure7(this));
							} else if (fieldName.equals("MDNTASK")) {
								text.addKeyListener(new MdDialogClosure8(this));
							} else if (fieldName.equals("MDNSTSK")) {
								text.addKeyListener(new MdDialogClosure9(this));
							} else if (MdStore.commandPrompterFields.contains(fieldName)) {
								text.addKeyListener(new MdDialogClosure10(this));
								text.addModifyListener(new MdDialogClosure11(this));
							}
							
							addToTextModifyAdapter(fieldName, text);
							text.addModifyListener(g_textModifyAdapter);
						}
						uiObjectForDefaultValue = text;
						g_uiObjects.put(fieldName, text);
					}

					// The type, label and class name are stored on the widget before
					// DefaultValueHandler runs, because the default lookup reads them from the
					// widget data; a context menu handler is attached as well.
					if (editable) {
						uiObjectForDefaultValue.setData("fieldType", fieldType);
						uiObjectForDefaultValue.setData("fieldLabel", field.getLabel());
						uiObjectForDefaultValue.setData("ObjectName", g_viewObject.getClass().getSimpleName());
						
						DefaultValueHandler.loadDefaultValue(uiObjectForDefaultValue);

						new TextMenuHandler(uiObjectForDefaultValue);
					}

					// The fourth cell depends on the field: a grey filler for editable dates, New
					// Project, Browse, New RFP, New Task or New Subtask buttons, or a tagged grey
					// filler.
					if (numColumns > 3) {
						
						if ("D".equals(fieldType) && editable) {
							Label label = LabelFactory.createFillerLabelGrey(container);
							label.setData("fieldName", fieldName);
						} else if ("MDPROJ".equals(fieldName) || "MDNPROJ".equals(fieldName)) {
							// Inside the project/task/subtask add dialog itself, no New Project
							// button is offered, which avoids opening an add dialog from within
							// the same kind of dialog.
							if (this instanceof AddProjTaskSubtaskDialog) {
								Label label = new Label(container, SWT.RIGHT);
								label.setText("");
							} else {
								if (editable) {
									Button button = new Button(container, SWT.NO_FOCUS);
									button.setText("New Project");
									GridData gd = new GridData(100, 20);
									button.setLayoutData(gd);
									button.addMouseListener(new MdDialogClosure12(this, fieldName));
								} else {
									Label label = new Label(container, SWT.RIGHT);
									label.setText(" ");
								}
							}
						} else if ("MDFLNK".equals(fieldName) || "ATTACHMENTFIEL".equals(fieldName)) {
							if (field.canEdit()) {
								Button btn = new Button(container, SWT.PUSH);
								btn.setText("Browse");
								// Opens a file chooser when the mouse is pressed and writes the
								// chosen path into the field's text.
								btn.addMouseListener(new MouseAdapter() {
									@Override
									public void mouseDown(MouseEvent event) {
										FileDialog fileDialog = new FileDialog(g_parent.getShell());
										String importFile = fileDialog.open();
										Button btn = (Button) event.getSource();
										// Finds the text at click time through the field name
										// captured from the loop, so it uses the widget registered
										// for this row.
										Text text = (Text) g_uiObjects.get(fieldName);
										// open() returns null if the dialog is cancelled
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
								Button buttonRfp = new Button(container, SWT.NO_FOCUS);
								buttonRfp.setText("New RFP");
								GridData gd = new GridData(100, 20);
								buttonRfp.setLayoutData(gd);
								buttonRfp.addMouseListener(new MdDialogClosure14(this));
							} else {
								Label label = new Label(container, SWT.RIGHT);
								label.setText(" ");
							}
						} else if (!LINKLIST_REQUESTCODES.contains(g_specialRequestCode) && ("MDTASK".equals(fieldName) || "MDNTASK".equals(fieldName))) {
							Button buttonTask = new Button(container, SWT.NO_FOCUS);
							buttonTask.setText("New Task");
							GridData gd = new GridData(100, 20);
							buttonTask.setLayoutData(gd);
							// The adapter is given the button so that it can work with it as the
							// project field changes.
							g_textModifyAdapter.setBtnTask(buttonTask);
							
							if (fieldName.equals("MDNTASK")) {
								buttonTask.addMouseListener(new MdDialogClosure15(this));
								
								// New Task stays hidden while the model has no project value.
								if ("".equals(g_viewObject.getFieldValue("MDNPROJ"))) {
									buttonTask.setVisible(false);
								}
							} else {
								buttonTask.addMouseListener(new MdDialogClosure16(this));
								
								if ("".equals(g_viewObject.getFieldValue("MDPROJ"))) {
									buttonTask.setVisible(false);
								}
							}
						} else if (!LINKLIST_REQUESTCODES.contains(g_specialRequestCode) && ("MDSTSK".equals(fieldName) || "MDNSTSK".equals(fieldName))) {
							Button buttonSubtask = new Button(container, SWT.NO_FOCUS);
							buttonSubtask.setText("New Subtask");
							GridData gd = new GridData(100, 20);
							buttonSubtask.setLayoutData(gd);
							g_textModifyAdapter.setBtnSubtask(buttonSubtask);
							
							if (fieldName.equals("MDNSTSK")) {
								buttonSubtask.addMouseListener(new MdDialogClosure17(this));
								
								// New Subtask stays hidden until both a project and a non-empty
								// task number are present.
								if ("".equals(g_viewObject.getFieldValue("MDNPROJ")) || MdUtil.isEmptyNumberField(g_viewObject.getFieldValue("MDNTASK"))) {
									buttonSubtask.setVisible(false);
								}
							} else {
								buttonSubtask.addMouseListener(new MdDialogClosure18(this));
								
								if ("".equals(g_viewObject.getFieldValue("MDPROJ")) || MdUtil.isEmptyNumberField(g_viewObject.getFieldValue("MDTASK"))) {
									buttonSubtask.setVisible(false);
								}
							}
						} else {
							Label label = LabelFactory.createFillerLabelGrey(container);
							label.setData("fieldName", fieldName);
						}
					}
				
					// A fifth column shows the field's sample input format; it is left out when a
					// command-prompter field already uses the extra label span.
					if (numColumns > 4 && !hasCommandPrompter) {
						if (field.isCustom()) {
							Label label = new Label(container, SWT.CENTER);
							label.setText(field.getSampleFormat(g_sessionId));
						} else {
							Label label = LabelFactory.createFillerLabelGrey(container);
							label.setText(field.getSampleFormat(g_sessionId));
						}
					}

				}
			} catch (Exception e) {
				// Failures for a field are logged only in test mode; otherwise they are silently
				// skipped and the loop goes on, which can leave a row incomplete.
				if (MdPlugin.TEST) {
					MdLog.logError(e);
				}
			}
		} // end-of-for

		MdLog.logDebug(LOG, "exit createDialogFields3");
	}
	
	
	/**
	 * Builds only the fourth-column cell for one field, following the same rules as
	 * createDialogFields3 except that the LINKLIST_REQUESTCODES check is not applied.
	 */
	private void doCreateCreateButtons(Composite composite, Field field) {

		String fieldId = field.getId();
		String fieldType = field.getType();
		boolean editable = field.canEdit();

		
		if ("D".equals(fieldType) && editable) {
			Label label = LabelFactory.createFillerLabelGrey(composite);
			label.setData("fieldName", fieldId);

		} else if ("MDPROJ".equals(fieldId) || "MDNPROJ".equals(fieldId)) {
			if (this instanceof AddProjTaskSubtaskDialog) {
				Label label = new Label(composite, SWT.RIGHT);
				label.setText("");
			} else {
				if (editable) {
					Button button = new Button(composite, SWT.NO_FOCUS);
					button.setText("New Project");
					GridData gd = new GridData(100, 20);
					button.setLayoutData(gd);
					button.addMouseListener(new MdDialogClosure19(this, fieldId));
				} else {
					Label label = new Label(composite, SWT.RIGHT);
					label.setText(" ");
				}
			}
		} else if ("MDRFP".equals(fieldId)) {
			if (field.canEdit()) {
				Button buttonRfp = new Button(composite, SWT.NO_FOCUS);
				buttonRfp.setText("New RFP");
				GridData gd = new GridData(100, 20);
				buttonRfp.setLayoutData(gd);
				buttonRfp.addMouseListener(new MdDialogClosure20(this));
			} else {
				Label label = new Label(composite, SWT.RIGHT);
				label.setText(" ");
			}
		} else if ("MDTASK".equals(fieldId) || "MDNTASK".equals(fieldId)) {
			Button buttonTask = new Button(composite, SWT.NO_FOCUS);
			buttonTask.setText("New Task");
			GridData gd = new GridData(100, 20);
			buttonTask.setLayoutData(gd);
			g_textModifyAdapter.setBtnTask(buttonTask);
			
			if (fieldId.equals("MDNTASK")) {
				buttonTask.addMouseListener(new MdDialogClosure21(this));
				
				if ("".equals(g_viewObject.getFieldValue("MDNPROJ"))) {
					buttonTask.setVisible(false);
				}
			} else {
				buttonTask.addMouseListener(new MdDialogClosure22(this));
				
				if ("".equals(g_viewObject.getFieldValue("MDPROJ"))) {
					buttonTask.setVisible(false);
				}
			}
		} else if ("MDSTSK".equals(fieldId) || "MDNSTSK".equals(fieldId)) {
			Button buttonSubtask = new Button(composite, SWT.NO_FOCUS);
			buttonSubtask.setText("New Subtask");
			GridData gd = new GridData(100, 20);
			buttonSubtask.setLayoutData(gd);
			g_textModifyAdapter.setBtnSubtask(buttonSubtask);
			
			if (fieldId.equals("MDNSTSK")) {
				buttonSubtask.addMouseListener(new MdDialogClosure23(this));
				
				if ("".equals(g_viewObject.getFieldValue("MDNPROJ")) || MdUtil.isEmptyNumberField(g_viewObject.getFieldValue("MDNTASK"))) {
					buttonSubtask.setVisible(false);
				}
			} else {
				buttonSubtask.addMouseListener(new MdDialogClosure24(this));
				
				if ("".equals(g_viewObject.getFieldValue("MDPROJ")) || MdUtil.isEmptyNumberField(g_viewObject.getFieldValue("MDTASK"))) {
					buttonSubtask.setVisible(false);
				}
			}
		} else {
			Label label = LabelFactory.createFillerLabelGrey(composite);
			label.setData("fieldName", fieldId);
		}
	}
	
	
	/**
	 * Attaches the same key and modify listeners to an editable Text as createDialogFields3 does;
	 * other widgets and read-only fields are left alone.
	 */
	private void attachListeners(Widget widget, Field field) {
		
		String fieldId = field.getId();
		boolean editable = field.canEdit();

		
		if (editable && widget instanceof Text) {
			Text text = (Text) widget;
			
			if (fieldId.equals("MDRFP")) {
				text.addKeyListener(new MdDialogClosure25(this));
			} else if (fieldId.equals("MDNTASK")) {
				text.addKeyListener(new MdDialogClosure26(this));
			} else if (fieldId.equals("MDNSTSK")) {
				text.addKeyListener(new MdDialogClosure27(this));
			} else if (MdStore.commandPrompterFields.contains(fieldId)) {
				text.addKeyListener(new MdDialogClosure28(this));
				text.addModifyListener(new MdDialogClosure29(this));
			}
			addToTextModifyAdapter(fieldId, text);
			text.addModifyListener(g_textModifyAdapter);
		}
	}
	
	
	/**
	 * A text that is empty or only blanks disables the Prompter button; a null text enables it,
	 * and g_buttonCommand must already exist.
	 */
	protected void controlButtonCommand(Text text) {
		if (text != null && text.getText().trim().equals("")) {
			g_buttonCommand.setEnabled(false);
		} else {
			g_buttonCommand.setEnabled(true);
		}
	}
	
	
	protected Label createLabel(Composite container, Field field) {
		Label label = LabelFactory.createLabel(container, field);
		return label;
	}
	

	/**
	 * The label is stored under the field id plus "Label" whenever the map exists, whatever the
	 * flag says; fillDialogFields uses that key to show or hide it.
	 */
	protected void createLabel(Composite container, Field field, boolean addToUIObjects) {
		Label label = LabelFactory.createLabel(container, field);
		if (g_uiObjects != null) {
			g_uiObjects.put(field.getId().concat("Label"), label);
		}
	}
	

	protected boolean createField(Composite container, Field field, boolean focusIsSet, String focusFieldName) {
		return createField(container, field, focusIsSet, focusFieldName, false);
	}
	
	
	/**
	 * A colspan of -1 is passed on to the factories as the default span.
	 */
	protected boolean createField(Composite container, Field field, boolean focusIsSet, String focusFieldName, boolean addToUIObjects) {
		return createField(container, field, focusIsSet, focusFieldName, addToUIObjects, -1);
	}
	
	
	/**
	 * Creates the input for one field and returns the updated focus flag; focus goes to the field
	 * named focusFieldName, or else to the first eligible field while the flag is still false.
	 */
	protected boolean createField(Composite container, Field field, boolean focusIsSet, String focusFieldName, boolean addToUIObjects, int colspan) {
		
		boolean editable = field.canEdit();
		String fieldName = field.getId();
		
		if ("B".equals(field.getType())) {
			Button button = ButtonFactory.createCheckbox(container, field, null, colspan);
			if ((focusFieldName != null && focusFieldName.equals(fieldName)) || (!focusIsSet && editable)) {
				button.setFocus();
				focusIsSet = true;
			}
			
			// Widgets are registered when the field is editable or when addToUIObjects is set;
			// most branches check that g_uiObjects exists first.
			if (editable || addToUIObjects) {
				if (g_uiObjects != null) {
					g_uiObjects.put(fieldName, button);
				}
			}
		} else if ("D".equals(field.getType())) {
			Text text = TextFactory.createDateText(container, field, g_sessionId, colspan);
			if (editable) {
				text.addModifyListener(g_textModifyAdapter);
				// An editable date takes focus even when it comes before any other field; a time
				// field below takes focus whether or not it is editable.
				if ((focusFieldName != null && focusFieldName.equals(fieldName)) || !focusIsSet) {
					text.setFocus();
					focusIsSet = true;
				} 
			}
			if (editable || addToUIObjects) {
				if (g_uiObjects != null) {
					g_uiObjects.put(fieldName, text);
				}
				// The date picker is only created for a registered date text, so read-only dates
				// that are not registered get no picker.
				LabelFactory.createDatePicker(container, field, text, g_dateFormat);
			}

		} else if ("T".equals(field.getType())) {
			Text text = TextFactory.createTimeText(container, field, g_viewObject.getSessionId(), colspan);
			if ((focusFieldName != null && focusFieldName.equals(fieldName)) || !focusIsSet) {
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
			if (editable) {
				Combo combo = DdlFactory.createCombo(container, field, g_sessionId);
				if (fieldName.equals("MOTPCD")) { 
					combo.addModifyListener(new CommandPrompterModifyAdapter(this));
				} 
				combo.addModifyListener(g_textModifyAdapter);
				if ((focusFieldName != null && focusFieldName.equals(fieldName)) || !focusIsSet) {
					combo.setFocus();
					focusIsSet = true;
				} 
				// Editable combos are put into g_uiObjects without the null check used elsewhere,
				// so the map must exist.
				g_uiObjects.put(fieldName, combo);
			} else {
				Text text = DdlFactory.createComboText(container, field, g_sessionId);
				if (addToUIObjects) {
					if (g_uiObjects != null) {
						g_uiObjects.put(field.getId(), text);
					}
				}
			}
		} else {
			Text text = null;
			
			if (TextFactory.isTextArea(g_viewObject, fieldName)) {
				text = TextFactory.createTextArea(container, field, g_viewObject, 1);
			} else {
				text = (Text) TextFactory.createDialogText(container, this.getClass().getSimpleName(), field, null, g_viewObject, colspan, null, null);
			}
			
			
			if ((focusFieldName != null && focusFieldName.equals(fieldName)) || (!focusIsSet && editable)) {
				text.setFocus();
				focusIsSet = true;
			}
			
			if (editable) {
				// The key listener depends on the name: any id ending in PROJ, any id ending in
				// MDRFP, or the exact ids TASK and STSK.
				if (fieldName.endsWith("PROJ")) {
					text.addKeyListener(new MdDialogClosure30(this, fieldName));
				} else if (fieldName.endsWith("MDRFP")) {
					text.addKeyListener(new MdDialogClosure31(this));
				} else if (fieldName.equals("TASK")) {
					text.addKeyListener(new MdDialogClosure32(this));
				} else if (fieldName.equals("STSK")) {
					text.addKeyListener(new MdDialogClosure33(this));
				} 
				addToTextModifyAdapter(fieldName, text);
				text.addModifyListener(g_textModifyAdapter);
			} else if (fieldName.equals("LFOLDR")) {
				if (MdPlugin.TEST) {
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
	

	/**
	 * Adds the description label for a field, read from the field id plus "D" (MDPROJ reads
	 * MDPROJD), and returns whether a description value exists; an empty string still counts as
	 * present.
	 */
	protected boolean createDescription(Composite container, Field field, boolean addToUIObjects) {
		Label label = new Label(container, SWT.LEFT);
		
		String descriptionFieldName = field.getId().concat("D");
		String description = g_viewObject.getFieldValue(descriptionFieldName);
		
		// Registered under the description id so that fillDialogFields can update its text; the
		// map must exist.
		if (field.canEdit() || addToUIObjects) {
			g_uiObjects.put(descriptionFieldName, label);
		}

		GridData gd = new GridData();
		gd.grabExcessHorizontalSpace = true;
		gd.grabExcessVerticalSpace = false;
		gd.horizontalAlignment = SWT.LEFT;
		label.setLayoutData(gd);
		label.setData("dialog", this);
		
		// With a description, the input Text and the label are linked through
		// "descriptionLabelControl", and the label is tagged with "fieldId" so hideFields and
		// disposeContainerWidgets can find it.
		if (description != null) {
			label.setText(description);
			Object inputWidget = g_uiObjects.get(field.getId());
			
			if (inputWidget!= null && inputWidget instanceof Text) {
				Text textWidget = (Text) inputWidget;
				textWidget.setData("descriptionLabelControl", label);
				label.setData("fieldId", descriptionFieldName);
			}
			return true;
		} else {
			// A read-only field without a description hides its label, but the label still takes
			// up its grid cell.
			if (!field.canEdit()) {
				label.setVisible(false);
			}
			return false;
		}
	}
	
	
	/**
	 * Same as the five-argument form with doNotCreateLabel false, so a read-only field gets no
	 * cell here.
	 */
	protected void createNewButton(Composite container, Field field, int counter, boolean hasDescription) {
		createNewButton(container, field, counter, hasDescription, false);
	} 
	
	
	/**
	 * For editable fields, fills the button cell with a button chosen by field name, registered
	 * under a fixed key, or else with a sample-format label; for read-only fields, a blank label
	 * is created only when doNotCreateLabel is true.
	 */
	protected void createNewButton(Composite container, Field field, int counter, boolean hasDescription, boolean doNotCreateLabel) {
		if (field.canEdit()) {
			GridData gd = new GridData( 100, 20 );
			String fieldName = field.getId();
			
			if (this instanceof RequestDialog_A && "LFOLDR".equals(fieldName)) {
				Button button = new Button(container, SWT.NO_FOCUS);
				button.setText("Browse");
				button.setLayoutData(gd);
				button.addMouseListener(new MdDialogClosure34(this));

				g_uiObjects.put("browseButton", button);
			} else if ("MDPROJ".equals(fieldName)) {
				Button button = new Button(container, SWT.NO_FOCUS);
				button.setText("New Project");
				button.setLayoutData(gd);
				button.addMouseListener(new MdDialogClosure35(this, fieldName));

				g_uiObjects.put("mdprojButton", button);
			} else if ("MDRFP".equals(fieldName)) {
				Button button = new Button(container, SWT.NO_FOCUS);
				button.setText("New RFP");
				button.setLayoutData(gd);
				button.addMouseListener(new MdDialogClosure36(this));
				
				g_uiObjects.put("mdrfpButton", button);
			} else if ("MDTASK".equals(fieldName)) {
				Button button = new Button(container, SWT.NO_FOCUS);
				button.setText("New Task");
				button.setLayoutData(gd);
				g_textModifyAdapter.setBtnTask(button);
				button.addMouseListener(new MdDialogClosure37(this));
				
				// New Task is hidden when the model has no MDPROJ value.
				if ("".equals(g_viewObject.getFieldValue("MDPROJ"))) {
					button.setVisible(false);
				}
				
				g_uiObjects.put("mdtaskButton", button);
			} else if ("MDSTSK".equals(fieldName)) {
				Button button = new Button(container, SWT.NO_FOCUS);
				button.setText("New Subtask");
				button.setLayoutData(gd);
				g_textModifyAdapter.setBtnSubtask(button);
				button.addMouseListener(new MdDialogClosure38(this));
				
				if ("".equals(g_viewObject.getFieldValue("MDPROJ")) || MdUtil.isEmptyNumberField(g_viewObject.getFieldValue("MDTASK"))) {
					button.setVisible(false);
				}
				
				g_uiObjects.put("mdstskButton", button);
			} else {
				Label label = new Label(container, SWT.LEFT);
				
				// The sample format is shown only next to a description; otherwise the label stays
				// empty but still fills the cell, registered as "label" plus the row counter.
				if (hasDescription) {
					label.setText(field.getSampleFormat(g_sessionId));
				}
				
				gd = new GridData(SWT.LEFT, SWT.BEGINNING, true, false);
				label.setLayoutData(gd);
				g_uiObjects.put("label".concat(""+counter), label);
			}
		} else {
			if (doNotCreateLabel) {
				Label label = new Label(container, SWT.LEFT);
				label.setText("");
				GridData gd = new GridData(SWT.BEGINNING, GridData.CENTER, false, false);
				label.setLayoutData(gd);
				g_uiObjects.put("label".concat(""+counter), label);
			}
		}
	}
	
	
	/**
	 * Shows the model's error message, or else the one-time ERRMSG field, which is removed from
	 * the model so the message does not come back on the next fill.
	 */
	protected void fillErrorField() {
		String errorMessage = g_viewObject.getErrorMessage();

		if (errorMessage == null || "".equals(errorMessage)) {
			errorMessage = g_viewObject.getFieldValue("ERRMSG");
			g_viewObject.removeField("ERRMSG");
			// Green is the background for an informational ERRMSG; if a message is found below, it
			// is replaced by the model's error color.
			g_errorText.setBackground(SWTResourceManager.getColor(SWT.COLOR_GREEN));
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

	
	/**
	 * Uses the model's own error message, with no special text or color.
	 */
	protected void handleErrorText(boolean enabled) {
		handleErrorText(null, enabled, null, null);
	}
	
	
	protected void handleErrorText(String operationErrorText, boolean enabled) {
		handleErrorText(operationErrorText, enabled, null, null);
	}

	
	/**
	 * Shows a special text with an optional color, and falls back to the model's error message
	 * when it is needed.
	 */
	protected void handleErrorText(boolean enabled, String specialErrorText, Color backgroundColor) {
		handleErrorText(null, enabled, specialErrorText, backgroundColor, null);
	}
	
	
	protected void handleErrorText(String operationErrorText, boolean enabled, String specialErrorText, Color backgroundColor) {
		handleErrorText(operationErrorText, enabled, specialErrorText, backgroundColor, null);
	}
	
	
	/**
	 *
	 * @param operationErrorText
	 * @param enabled
	 * @param specialErrorText
	 * @param backgroundColor
	 * @param specialFont
	 */
	protected void handleErrorText(String operationErrorText, boolean enabled, String specialErrorText, Color backgroundColor, Font specialFont) {
		// Chooses the text to show: the given operation text, else the model's error message; a
		// special text, when given, wins and is shown even if enabled is false.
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
				
				// When enabled is false and there is no special text, the control is hidden with
				// empty text and a white background.
				if (specialErrorText != null) {
					g_errorText.setText(specialErrorText);	
				} else {
					g_errorText.setText(enabled ? errorText : "");
				}
				
				if (backgroundColor != null) {
					g_errorText.setBackground(backgroundColor);
				} else {
					g_errorText.setBackground(enabled ? g_viewObject.getErrorColor() : SWTResourceManager.getColor(SWT.COLOR_WHITE));
				}
				
				if (specialFont != null) {
					g_errorText.setFont(specialFont);
				} else {
					// Without a special font, the registered EXCEPTION_9 font is used, which also
					// resets any special font set earlier.
					g_errorText.setFont(com.md.mdcms.Font.getFontRegistry().get(com.md.mdcms.Font.EXCEPTION_9));
				}
			}
		} else {
			// With nothing to show, the text is hidden and reset; this branch uses g_errorText
			// without the null check made above.
			g_errorText.setVisible(false);
			g_errorText.setText("");
			g_errorText.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
			g_errorText.setFont(com.md.mdcms.Font.getFontRegistry().get(com.md.mdcms.Font.EXCEPTION_9));
		}
	}

	
	/**
	 * Merges the response message of the given model, or of the view model when null, into the
	 * error text and picks the severity from it.
	 */
	protected void setErrorText(IModel modelObject, boolean overwriteText) {
		try {
			int severity = 0;
			StringBuffer sb = new StringBuffer();
			// Keeping existing text starts the severity at 20; for example, existing text plus a
			// response of severity 30 shows red, while existing text with no new message stays
			// yellow.
			if (!overwriteText && g_errorText != null && g_errorText.getText() != null && !g_errorText.getText().equals("")) {
				severity = 20;
				sb.append(g_errorText.getText());
				sb.append("\n");
			}
			
			if (modelObject != null) {
				String errorText = modelObject.getResponseOperation().getMessaglistMessage();
				if (errorText != null && !errorText.trim().equals("")) {
					if (severity < modelObject.getResponseOperation().getHighestSeverity()) {
						severity = modelObject.getResponseOperation().getHighestSeverity();
					}
					
					sb.append(errorText);
				}
			} else {
				String errorText = g_viewObject.getResponseOperation().getMessaglistMessage();
				if (errorText != null && !errorText.trim().equals("")) {
					if (severity < g_viewObject.getResponseOperation().getHighestSeverity())
						severity = g_viewObject.getResponseOperation().getHighestSeverity(); 
					sb.append(errorText);
				}
			}
			
			// An empty buffer clears and hides the error text.
			setErrorText(sb.toString(), null, severity);			
		} catch (Exception e) {
			MdLog.logError(LOG, e);
		}
	}

	
	/**
	 * Shows the error message with the highest severity
	 * 
	 * @param errorMessage
	 */
	@Override
	public void setErrorText(String errorMessage) {
		// A fixed severity of 30 always shows the message on red.
		setErrorText(errorMessage, null, 30);
	}
	
	
	/**
	 * Version with search check, if named field is on dialog
	 * 
	 * @param errorMessage
	 * @param fieldName
	 * @param severity
	 */
	public void setErrorText(String errorMessage, String fieldName, int severity) {
		
		// Severity bands: 10 or less is green, up to 20 yellow, and anything higher red.
		if (errorMessage != null && !errorMessage.equals("")) {
			g_errorText.setText(errorMessage);
			g_errorText.setVisible(true);
			if (severity <= 10)
				g_errorText.setBackground(SWTResourceManager.getColor(SWT.COLOR_GREEN));
			else if (severity <= 20)
				g_errorText.setBackground(SWTResourceManager.getColor(SWT.COLOR_YELLOW));
			else
				g_errorText.setBackground(SWTResourceManager.getColor(SWT.COLOR_RED));
			g_errorText.setFont(com.md.mdcms.Font.getFontRegistry().get(com.md.mdcms.Font.EXCEPTION_9));
			
			// When a field is named, its Text must carry a "decoration" ControlDecoration; it is
			// shown and the field takes focus.
			if (fieldName != null) {
				Object object = g_uiObjects.get(fieldName);
				if (object instanceof Text) {
					Text text = (Text) object;
					ControlDecoration controlDecoration = (ControlDecoration) text.getData("decoration");
					controlDecoration.show();
					text.setFocus();
				}
			}
		} else {
			g_errorText.setText("");
			g_errorText.setVisible(false);
			g_errorText.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
			g_errorText.setFont(com.md.mdcms.Font.getFontRegistry().get(com.md.mdcms.Font.EXCEPTION_9));
		}
	}
	
	
	/**
	 * OK is the default button; the adapter can only be given the OK button if a field builder has
	 * already created the adapter, which JFace ensures by creating the dialog area before the
	 * button bar.
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
		
		if (g_textModifyAdapter != null) {
			g_textModifyAdapter.setBtnOk(getButton(IDialogConstants.OK_ID));
		}
	}
	
	
	/**
	 * Opens the AS400 command prompter for the text built from the dialog widgets; the repository
	 * for the model's session must have a live iSeries session, and its library list is extended
	 * for this model first.
	 */
	protected void showCommandPrompter10() {
		ISeries iSeries = ((Repository) ConnectionController.getRepositoriesWithSession().get(g_viewObject.getSessionId())).getiSeriesSession();
		
		AS400 as400 = ((Repository) ConnectionController.getRepositoriesWithSession().get(g_viewObject.getSessionId())).getiSeriesSession().getAs400();
		
		ConnectionController.addToLibraryList(g_viewObject, iSeries);
		
		// The Swing prompter needs an AWT frame as its owner, so an empty JFrame is created for
		// that purpose.
		JFrame frame = new JFrame();
		frame.getContentPane().setLayout( new FlowLayout() );
		
		String cmdInString = MdUtil.getCommandPrompterText(g_uiObjects);
		
		MdLog.logInfo("commandInput: " + cmdInString);
		
		CommandPrompter cp = new CommandPrompter(frame, as400, cmdInString);
		int returnValue = cp.showDialog();
		
		// A return value of 0 writes the edited command back into the dialog widgets; any other
		// return leaves the widgets unchanged.
		if (returnValue == 0) {
			String cmdOutString = cp.getCommandString();
			
			MdLog.logInfo("Command string: " + cmdOutString);
			
			MdUtil.setCommandPrompterText(g_uiObjects, cmdOutString);
		}  
	}
	
	
	/**
	 * 
	 * @param dialogProjectFieldName
	 */
	protected void doCreateProject(String dialogProjectFieldName) {
		// Opens a nested add dialog for a new project and, on OK, writes its number into the given
		// text and its description into the MDPROJD label if that label exists.
		try {
			IModel newObject = AddController.preAdd(g_viewObject, Project.class);
			if (newObject.isOk()) {
				// Maps the project add dialog's group and user fields onto MMAGRP and MMASSN.
				newObject.getFieldMapping().put("MDGRP", Arrays.asList(new String[]{"MMAGRP"}));
				newObject.getFieldMapping().put("MDUSER", Arrays.asList(new String[]{"MMASSN"}));
				AddProjTaskSubtaskDialog amd = new AddProjTaskSubtaskDialog(Display.getDefault().getActiveShell(), newObject, "Add");
				int ret = amd.open();
				// 0 is JFace's OK return code; a cancelled dialog leaves the fields untouched.
				if (ret == 0) {
					newObject = (ITreeObject) amd.getModel();
					
					Text text = (Text) g_uiObjects.get(dialogProjectFieldName);
					text.setText(newObject.getFieldValue("MDPROJ"));
					Label label = (Label) g_uiObjects.get("MDPROJD"); 
					if (label != null) {
						label.setText(newObject.getFieldValue("MMDSC"));
					}
				}
			}
		} catch (Exception e) {
			// Any failure is logged and shown to the user as a severity-30 message for the
			// session.
			MdLog.logError("Error: actionAdd", e);
			new MdMessage(g_sessionId, Integer.valueOf(30), "Problem adding project", e, true);
		}
	}
	
	
	/**
	 * Opens an add dialog for an RFP and, on OK, copies the new RFP number into the MDRFP text.
	 */
	protected void doCreateRFP() {
		try {
			IModel treeObject = AddController.preAdd(g_viewObject, RFP.class);
			if (treeObject.isOk()) {
				AddModelDialog amd = new AddModelDialog(g_parent.getShell(), treeObject, "Add");
				int ret = amd.open();
				if (ret == 0) {
					treeObject = (ITreeObject) amd.getModel();
					String rfp = ((Field) treeObject.getFields().get("MDRFP")).getValue();
					((Text) g_uiObjects.get("MDRFP")).setText(rfp);
				}
			}
		} catch (Exception e) {
			MdLog.logError("Error: actionAdd", e);
			new MdMessage(g_sessionId, Integer.valueOf(30), "Problem adding RFP", e, true);
		}
	}
	
	
	/**
	 * 
	 * @param projectFieldName
	 * @param taskFieldName
	 */
	protected void doCreateTask(String projectFieldName, String taskFieldName) {
		
		// Does nothing while the project text is empty; otherwise it writes the new task number
		// into the task text, or the empty string that createTask returns when the add is
		// cancelled or fails.
		String project = ((Text) g_uiObjects.get(projectFieldName)).getText();
		
		if (project == null || project.equals("")) {
			// do nothing
		} else {
			// createTask reads the project number from the model's field, not from the text
			// checked above.
			String taskValue = createTask(projectFieldName);
			((Text) g_uiObjects.get(taskFieldName)).setText(taskValue);
		}
	}
	
	
	/**
	 * 
	 * @param projectFieldName
	 * @param taskFieldName
	 * @param subtaskFieldName
	 */
	protected void doCreateSubtask(String projectFieldName, String taskFieldName, String subtaskFieldName) {
		
		// A subtask needs a project and a task; an empty task or the task value "0" stops here.
		String project = ((Text) g_uiObjects.get(projectFieldName)).getText();
		String task = ((Text) g_uiObjects.get(taskFieldName)).getText();
		
		if (project == null || task == null || project.equals("") || task.equals("") || task.equals("0")) {
			// do nothing
		} else {
			String subtaskValue = createSubtask(projectFieldName, taskFieldName);
			((Text) g_uiObjects.get(subtaskFieldName)).setText(subtaskValue);
		}
	}
	
	
	/**
	 * 
	 * @param fieldName
	 * @param text
	 */
	protected void addToTextModifyAdapter(String fieldName, Text text) {
		// Each check is a substring test on the comma-joined list, so MDPROJ and MDNPROJ both
		// match the first one; matching texts are tagged with their field name and given to the
		// adapter.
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
	
	
	/**
	 * 
	 * @param selectedObject
	 * @param objects
	 */
	protected void resetAllFields(IModel selectedObject, Map<String, Object> objects) {
		
		// Restores widgets from the model's values: texts get the raw value, combos select the
		// index for the code, and checkboxes parse "true"/"false"; fields without a widget are
		// skipped.
		Collection<Field> fields = selectedObject.getFieldCollection();
		for (Iterator<Field> iterator = fields.iterator(); iterator.hasNext();) {
			Field field = (Field) iterator.next();

			Object object = objects.get(field.getId());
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
	 * Writes widget contents back into the tree object if there is one, else into the view object,
	 * for editable fields only.
	 */
	@Override
	public void fillModelFields() {
		IModel objectToFill = g_treeObject != null ? g_treeObject : g_viewObject;
    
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
					// Date and time texts are converted from the user's display format to the
					// internal format for the session; time conversion also uses the field length.
					if ("D".equals(fieldType)) {
						value = DateTimeUtil.convertDateToIntern(value, objectToFill.getSessionId());
					} else if ("T".equals(fieldType)) {
						value = DateTimeUtil.convertTimeToIntern(value, fieldLength, objectToFill.getSessionId());
					}
				} else if (object instanceof Combo) {
					Combo combo = (Combo) object;
					int index = combo.getSelectionIndex();
					// Combos map the selected index to a code: boolean codes for "B" fields, the
					// DDL codes for "L" fields, and "" when nothing is selected.
					if ("B".equals(fieldType)) {
						value = (String) StaticSelectItem.getBooleanSelectItem().getDdlCodes().get(index);
					} else if ("L".equals(field.getType())) {
						if (index == -1) {
							value = "";
						} else {
							SelectItemData sid = (SelectItemData) combo.getData("selectItemData");
							value = (String) sid.getDdlCodes().get(index);
						}
					}
				} else if (object instanceof Button) {
					Button button = (Button) object;
					boolean marked = button.getSelection();
					value = String.valueOf(marked);
				}

				field.setHasError(false);
				
				// Outside the RSE case, a repository password goes through setPassword: on Add it
				// is always set, even if blank; on edit a blank entry keeps the stored password.
				if (objectToFill instanceof Repository) {
					if (field.isPassword() && !g_fromRepRSE) {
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
				
					// Fields with no widget are skipped, as in the repository branch.
					if (value != null) {
						field.setValue(value);
					}
				}
			}
		}
	}
	
	
	/**
	 * Older variant: it only covers visible, editable fields of the view object, and calls
	 * setFieldValue even when no widget supplied a value.
	 */
	protected void fillModelFieldFromDialogFields_Orig() {
		Map<String, Field> fields = g_viewObject.getFields();
		
		Collection<Field> fieldCol = fields.values();
		for (Field field : fieldCol) {
			
			if (field.canVisible()) {
				if (field.canEdit()) {
					String fieldName = field.getId();
					String fieldValue = null;
					
					Object object = g_uiObjects.get(fieldName);
					if (object instanceof Text) {
						Text text = (Text) object;
						fieldValue = text.getText();
					} else if (object instanceof Combo) {
						Combo combo = (Combo) object;
						SelectItemData sid = (SelectItemData) combo.getData("selectItemData");
						int index = combo.getSelectionIndex();
						
						if ("B".equals(field.getType())) {
							fieldValue = (String) StaticSelectItem.getBooleanSelectItem().getDdlCodes().get(index);
						} else if ("L".equals(field.getType())) {
							if (index == -1) {
								fieldValue = "";
							} else {
								fieldValue = sid.getCodeForIndex(index);
							}
						}
					} else if (object instanceof Button) {
						Button button = (Button) object;
						boolean selected = button.getSelection();
						fieldValue = String.valueOf(selected);
					}
					
					g_viewObject.setFieldValue(fieldName, fieldValue);
					g_viewObject.getFieldsField(fieldName).setHasError(false);
				}
			}
		}
	}
	

	/**
	 * Reads editable fields from the tree or view object, but writes each value into g_viewObject;
	 * text conversion is done by MdUtil.getFieldValueText using the session, type and length.
	 */
	protected void fillModelFieldFromDialogFields() {
		IModel modelObjectToPopulate = g_treeObject != null ? g_treeObject : g_viewObject;
		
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
						fieldValue = (String) StaticSelectItem.getBooleanSelectItem().getDdlCodes().get(index);
					} else if ("L".equals(field.getType())) {
						if (index == -1) {
							fieldValue = "";
						} else {
							SelectItemData sid = (SelectItemData) combo.getData("selectItemData");
							fieldValue = (String) sid.getDdlCodes().get(index);
						}
					}
				} else if (object instanceof Button) {
					Button button = (Button) object;
					boolean selected = button.getSelection();
					fieldValue = String.valueOf(selected);
				}
				
				g_viewObject.setFieldValue(fieldName, fieldValue);
				g_viewObject.getFieldsField(fieldName).setHasError(false);
			}
		}
	}
	

	/**
	 * Pushes the model into the widgets: it first shows or clears the model's error, then sets
	 * each widget's value, visibility and error decoration. It returns false when the model holds
	 * an error message.
	 */
	@Override
	public boolean fillDialogFields() {

		boolean hasNoError = true;

		String errorMessage = g_viewObject.getErrorMessage();
		
		GridData gridData = null;
		// A null or empty message counts as no error.
		if (errorMessage != null && !"".equals(errorMessage)) {
			// The "ERROR" data marks the text so that other code can tell an error is showing.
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
			String value;
			String valueForField;
			field.canEdit();
			String id = field.getId();
			value = field.getValue();
			
			boolean visible = field.canVisible();
			
			// Labels registered by createLabel under id plus "Label" follow the field's visible
			// flag.
			Object object = g_uiObjects.get(id + "Label");
			if (object != null && object instanceof Label) {
				((Label) object).setVisible(visible);
			}
			
			object = g_uiObjects.get(id);
			
			if (object instanceof Text) {
				Text text = (Text) object;
				
				String type = (String) text.getData("fieldType");
				valueForField = "";
				// Read-only dropdowns are shown as text, so the code is turned into its DDL
				// display value.
				if ("L".equals(type)) {
					SelectItemData sid = MdStore.getDdl(g_viewObject.getSessionId(), field);
					text.setText(sid.getDdlValue(value));
				} else {
					// Dates and times are converted to the display format for the session; empty
					// or null values are shown as "".
					if (value != null && !value.equals("")) {
						valueForField = value;
						if ("D".equals(type)) {
							valueForField = DateTimeUtil.convertDateToExtern(value, g_sessionId);
						} else if ("T".equals(type)) {
							valueForField = DateTimeUtil.convertTimeToExtern(field, g_sessionId);
						} else if ("Z".equals(type)) {

						}
					}
					
					// Fields whose label contains "password" are never filled from the model.
					if (!field.getLabel().toLowerCase().contains("password")) {
						text.setText(valueForField);
					}
				}
					
				// Fields flagged with an error show the model's message and an icon for the
				// highest severity, and take focus; other fields have their decoration hidden.
				ControlDecoration controlDecoration = (ControlDecoration) text.getData("decoration");
				if (controlDecoration != null)
				{
					if (field.isHasError())
					{
						controlDecoration.setDescriptionText(errorMessage);
						controlDecoration.setImage(WidgetFactory.getImage(g_viewObject.getHighestSeverity()));
						controlDecoration.show();
						text.setFocus();
					}
					else
						controlDecoration.hide();
				}
				
				text.setVisible(visible);
					
			} else if (object instanceof Combo) {
				Combo combo = (Combo) object;
				
				// Unlike texts, combos and buttons are expected to carry a decoration, since it is
				// used without a null check.
				ControlDecoration controlDecoration = (ControlDecoration) combo.getData("decoration");
				if (field.isHasError())
				{
					controlDecoration.setDescriptionText(errorMessage);
					controlDecoration.setImage(WidgetFactory.getImage(g_viewObject.getHighestSeverity()));
					controlDecoration.show();
					combo.setFocus();
				}
				else
					controlDecoration.hide();
				
				
				SelectItemData sid = (SelectItemData) combo.getData("selectItemData");
				if (sid == null) {
					sid = MdStore.getDdl(g_viewObject.getSessionId(), field);
				}
				// The model code is looked up in the DDL codes; SWT ignores an index of -1, so an
				// unknown code leaves the current selection.
				combo.select(sid.getDdlCodes().indexOf(value));
				combo.setVisible(visible);
				
			} else if (object instanceof Button) {
				Button button = (Button) object;
				
				ControlDecoration controlDecoration = (ControlDecoration) button.getData("decoration");
				if (field.isHasError())
				{
					controlDecoration.setDescriptionText(errorMessage);
					controlDecoration.setImage(WidgetFactory.getImage(g_viewObject.getHighestSeverity()));
					controlDecoration.show();
					button.setFocus();
				}
				else
					controlDecoration.hide();
				
				button.setVisible(visible);
				
			} else if (object instanceof Label) {
				// Description labels registered under id plus "D" get the model value as their
				// text.
				Label label = (Label) object;
				label.setText(value);
				label.setVisible(visible);
			}
		}
		
		return hasNoError;
	}
	
	
	/**
	 * Debug aid that logs each field id with its value and changes nothing.
	 */
	private void showFields(Map<String, Field> fieldsOfObject) {
		for (String key : fieldsOfObject.keySet()) {
			Field field = fieldsOfObject.get(key);
			
			String value;
			field.canEdit();
			String id = field.getId();
			value = field.getValue();
			
			MdLog.logDebug(LOG, "id: " + id + " / value: " + value);
		}
	}
	
	
	/**
	 * Same flow as doCreateRFP, reached by other classes through access$2.
	 */
	private void createRFP() {
		try {
			IModel treeObject = AddController.preAdd(g_viewObject, RFP.class);
			if (!treeObject.isOk()) {
				return;
			} else {
				AddModelDialog amd = new AddModelDialog(g_parent.getShell(), treeObject, "Add");
				int ret = amd.open();
				if (ret == 0) {
					treeObject = (ITreeObject) amd.getModel();
					String value = treeObject.getFieldValue("MDRFP");
					((Text) g_uiObjects.get("MDRFP")).setText(value);
				}
			}
		} catch (Exception e) {
			MdLog.logError("Error: actionAdd", e);
			new MdMessage(g_sessionId, Integer.valueOf(30), "Problem adding RFP", e, true);
		}
	}

	
	/**
	 * Builds a Task carrying the model and its project, prepares it for adding, and opens the add
	 * dialog; it returns the new MDTASK value, or "" when the add is cancelled or fails.
	 */
	protected String createTask(String projectFieldName) {
		String returnValue = "";
		try {
			ITreeObject task = new Task();
			task.setModel(g_viewObject);
			
			String mdnprojValue = g_viewObject.getFieldValue(projectFieldName);
			task.putField(new Field("MDPROJ", mdnprojValue));
			
			ITreeObject treeObject = AddController.preAddNew(task, Task.class);
			
			// Group and user values go to both the assigned and the test fields, and each
			// group/user pair is linked for content assist.
			treeObject.getFieldMapping().put("MDGRP", Arrays.asList(new String[]{"MDAGRP", "MDTSTG"}));
			treeObject.getFieldMapping().put("MDUSER", Arrays.asList(new String[]{"MDAUSER", "MDTSTU"}));
			treeObject.getContentAssistConnection().add("MDAGRP;MDAUSR");
			treeObject.getContentAssistConnection().add("MDTSTG;MDTSTU");
			
			if (treeObject.isOk()) {
				AddProjTaskSubtaskDialog amd = new AddProjTaskSubtaskDialog(g_parent.getShell(), treeObject, "Add");
				int ret = amd.open();
				if (ret == 0) {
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
	 * Like createTask, but the Subtask also carries the task number from the given field, and
	 * MDSTSK is returned.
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
			
			treeObject.getFieldMapping().put("MDGRP", Arrays.asList(new String[]{"MDAGRP", "MDTSTG"}));
			treeObject.getFieldMapping().put("MDUSER", Arrays.asList(new String[]{"MDAUSER", "MDTSTU"}));
			treeObject.getContentAssistConnection().add("MDAGRP;MDAUSR");
			treeObject.getContentAssistConnection().add("MDTSTG;MDTSTU");
			
			if (treeObject.isOk()) {
				AddProjTaskSubtaskDialog amd = new AddProjTaskSubtaskDialog(g_parent.getShell(), treeObject, "Add");
				int ret = amd.open();
				if (ret == 0) {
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

	
	/**
	 * True when the model has at least one field listed in commandPrompterFields; this decides the
	 * label span and the fifth column in createDialogFields3.
	 */
	protected boolean hasCommandPrompter() {
		boolean found = false;
		
		for (String fieldName : MdStore.commandPrompterFields) {
			if (g_viewObject.getFieldsField(fieldName) != null) {
				found = true;
				break;
			}
		}
		
		return found;
	}
	
	
	/**
	 * Clears the shared error text, with a null background meaning the default color, and hides
	 * the decorations on all registered texts.
	 */
	protected void resetFieldErrors() {
		
		if (g_errorText != null) {
			g_errorText.setText("");
			g_errorText.setBackground(null);
			g_errorText.setVisible(false);
		}
		
		for (Object widgetObject : g_uiObjects.values()) {
			if (widgetObject instanceof Text) {
				Text text = (Text) widgetObject;
				ControlDecoration controlDecoration = (ControlDecoration) text.getData("decoration");
				if (controlDecoration != null) {
					controlDecoration.hide();
				}
			}
		}
	}

	
	/**
	 * 
	 * @param combo
	 * @param fieldname
	 */
	@Override
	public void doComboChange(Combo combo, String fieldname) {
		
		MdLog.logDebug(LOG, "entered doComboChange: " + fieldname);
		
		// The position is saved first, because the GITAUT path below closes the dialog and a
		// following dialog should open at the same place.
		setDialogLocation();

		if (fieldname.equals("GITAUT")) {
			resetFieldErrors();
			
			// For git credentials, changing the auth type copies the widgets into the model, marks
			// the model with CONTROL=switch and closes with OK through Dialog's buttonPressed,
			// which skips any buttonPressed override in subclasses.
			if (g_viewObject instanceof MdGITCredential) {
				// write the dialog fields back into the model
				fillModelFields();

				g_viewObject.setFieldValue("CONTROL", "switch");
				super.buttonPressed(IDialogConstants.OK_ID);
			}

		} else {
			// Other combos hand their change to a listener object that runs synchronously on the
			// UI thread.
			Display.getDefault().syncExec(new MdDialogClosure39(this, fieldname, combo));
		}
		
		MdLog.logDebug(LOG, "exit doComboChange: " + fieldname);
	}

  
	/**
	 * 
	 * @param fieldsToHide
	 */
	protected void hideFields(List<String> fieldsToHide) {
		
		// Excludes the texts and labels tagged with a listed name (by "fieldName" or "fieldId")
		// from the grid layout; a later layout call is needed to see the change, and these
		// controls must carry GridData.
		Control[] controls = g_compositeInScrolledComposite.getChildren();
		
		for (Control control : controls) {
			
			String fieldName = (String) control.getData("fieldName");
			if (fieldName == null) {
				fieldName = (String) control.getData("fieldId");
			}
			
			if (fieldName != null) {

				if (fieldName != null && fieldsToHide.contains(fieldName)) {
					
					MdLog.logDebug(LOG, "hide control: " + control.getClass().getSimpleName() + " / fieldname: " + fieldName);
					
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
	 * 
	 * @param fieldsToShow
	 */
	protected void showFields(List<String> fieldsToShow) {
		
		// Undoes hideFields, but reads only the "fieldName" tag, so description labels tagged with
		// "fieldId" are not brought back here.
		Control[] controls = g_compositeInScrolledComposite.getChildren();
		
		for (Control control : controls) {
			
			String fieldName = (String) control.getData("fieldName");
			
			if (fieldName != null && fieldName != null && fieldsToShow.contains(fieldName)) {
				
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
   

	/**
	 * 
	 * @param notToDispose
	 * @param toDispose
	 */
	protected void disposeContainerWidgets(List<String> notToDispose, List<String> toDispose) {
		// When notToDispose is given, every tagged control not in it is disposed and toDispose is
		// ignored; otherwise only the controls in toDispose are disposed. Untagged controls are
		// always kept.
		MdLog.logDebug(LOG, "enter disposeContainerWidgets");
		
		Control[] controls = g_compositeInScrolledComposite.getChildren();
		
		String lastFieldName = null;
		for (Control control : controls) {
			String fieldName = (String) control.getData("fieldName");
			if (fieldName == null) {
				fieldName = (String) control.getData("fieldId");
			}
			
			if (fieldName != null) {
				if (notToDispose != null) {
					if (fieldName != null && !notToDispose.contains(fieldName)) {
						MdLog.logDebug(LOG, "dispose control: " + control.getClass().getSimpleName() + " / fieldname: " + fieldName);
						// A field's label and input share one name, so both are disposed, and the
						// single map entry is removed.
						g_uiObjects.remove(fieldName);
						control.dispose();
					}
				} else if (toDispose != null) {
					if (fieldName != null && toDispose.contains(fieldName)) {
						MdLog.logDebug(LOG, "dispose control: " + control.getClass().getSimpleName() + " / fieldname: " + fieldName);
						g_uiObjects.remove(fieldName);
						control.dispose();
					}
				}
				lastFieldName = fieldName;
			}
		}
		
		MdLog.logDebug(LOG, "exit disposeContainerWidgets");
	}
	

	/**
	 * Disposes every child of the field composite whether or not it is tagged, removes the
	 * matching map entries, and hides the custom button with id 800.
	 */
	protected void removeAllWidgets() {
		// custom button with id 800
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
	

	/**
	 * 
	 * @param removeFieldsForType
	 */
	protected void removeWidgets(List<String> removeFieldsForType) {
		
		// "S" selects the SSH fields and hides button 800; "U" selects the user/password fields;
		// only tagged controls with a selected name are removed.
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
			
			if (fieldNamesToRemove.contains(fieldName)) {
				g_uiObjects.remove(fieldName);
				control.dispose();
			}
		}
	}
	
	
	/**
	 * 
	 * @param createFieldsForType
	 */
	protected void createWidgets(String createFieldsForType) {
		// Removes both field sets first, so the g_uiObjects check in createDialogFields3 lets the
		// chosen set be created again; the new widgets are added after the existing children, in a
		// four-column layout.
		removeWidgets(Arrays.asList(new String[] {"S", "U"}));
		
		int numColumns = 4;
		if (createFieldsForType.equals("S")) {
			createDialogFields3(numColumns, MdStore.gitSSHVisibleFields, null, null);
		} else {
			createDialogFields3(numColumns, MdStore.gitUserPwVisibleFields, null, null);
		}
	}
	
	
	/**
	 * Empty hook for subclasses that need a layout variant selected by type.
	 */
	protected void layout(int type) {
	
	}
	
	
	/**
	 * Each setMinimumSize call replaces the one before it, so the last size computed wins; with a
	 * table, the minimum is finally reset to SWT.DEFAULT.
	 */
	public void layout() {
		
		MdLog.logDebug(LOG, "MdDialog - layout");
		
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
			g_compositeInScrolledComposite.getShell().setMinimumSize(g_compositeInScrolledComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		}
		
		
		if (g_tableViewer != null) {
			g_tableViewer.getTable().getShell().setMinimumSize(SWT.DEFAULT, SWT.DEFAULT);
		}
	}
	
	
	/**
	 * 
	 * @param parent
	 * @param label
	 * @param id
	 * @param dfltButton
	 * @param listener
	 * @return
	 */
	protected Button makeButton(Composite parent, String label, int id, boolean dfltButton, 
			SelectionListener listener) {
		// Creates a JFace button with the given id and adds the listener on top of the dialog's
		// own button handling.
		Button button = createButton(parent, id, label, dfltButton);
		button.addSelectionListener(listener);
		return button;
	}
	
	
	/**
	 * 
	 * @param component
	 * @param horizontalAlignment
	 * @param grabExcessHorizontalSpace
	 * @param verticalAlignment
	 * @param grabExcessVerticalSpace
	 */
	protected void setGridData( final Control component, final int horizontalAlignment,
			final boolean grabExcessHorizontalSpace, final int verticalAlignment,
			final boolean grabExcessVerticalSpace ) {
		// Push buttons get the standard width hint and reuse the GridData it leaves on them, so
		// only the vertical settings are applied; any other control gets a new GridData with all
		// four settings.
		final GridData gd;
		if( component instanceof Button && (((Button)component).getStyle() & SWT.PUSH) != 0 ) {	
			SWTUtil.setButtonDimensionHint( (Button)component );
			gd = (GridData)component.getLayoutData();
		} else {
			gd = new GridData();
			component.setLayoutData( gd );
			gd.horizontalAlignment = horizontalAlignment;
			gd.grabExcessHorizontalSpace = grabExcessHorizontalSpace;
		}
		gd.verticalAlignment = verticalAlignment;
		gd.grabExcessVerticalSpace = grabExcessVerticalSpace;
	}
	
	
	/**
	 * Dispatches a creation request by field id; unknown ids are ignored.
	 */
	@Override
	public void runCreate(String fieldId) {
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


	/**
	 * Hook for subclasses that reorder lists by the DATMIN/DATMAX range.
	 */
	@Override
	public void reorderListAccordingToMinMaxDate() {
		// empty implementation for MdDialog
	}

	@Override
	public void setSelectFieldsEditable(IModel modelObject, String editable) {
		// default implementation, specialised in subclasses
		
	}
	
	@Override
	public TextModifyAdapterDialog getTextModifyAdapter() {
		return g_textModifyAdapter;
	}

	@Override
	public void setFocus() {
		// Moves focus to the shell itself, not to any particular field.
		getShell().setFocus();
	}

	/*
	 * Getter and setter
	 * 
	 */
	
	public IModel getG_viewObject() {
		return g_viewObject;
	}

	@Override
	public ColumnViewer getTableViewer() {
		return g_tableViewer;
	}

	@Override
	public IModel getModel() {
		return g_viewObject;
	}

	@Override
	public Map<String, Object> getG_uiObjects() {
		return g_uiObjects;
	}
	
	public int getDialogReturnCode() {
		return g_dialogReturnCode;
	}

	public void setDialogPoint(final Point dialogPoint) {
		g_dialogPoint = dialogPoint;
	}
	
	public Point getDialogPoint() {
		return g_dialogPoint;
	}

	/**
	 * Static entry point that lets the listener classes in this package reach the private
	 * changeContentAssists.
	 */
	static void access$1(MdDialog dialog, boolean initial, String fieldName) {
		dialog.changeContentAssists(initial, fieldName);
	}

	/**
	 * Static entry point for the private createRFP.
	 */
	static void access$2(MdDialog dialog) {
		dialog.createRFP();
	}

	/**
	 * Static entry point for Dialog's protected getButton.
	 */
	static Button access$3(MdDialog dialog, int buttonId) {
		return dialog.getButton(buttonId);
	}

}
