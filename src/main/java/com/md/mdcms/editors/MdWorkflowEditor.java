/*
 * Shows a model's fields as SWT widgets in an editor, tracks edits, saves them through the
 * middleware and reloads them on refresh. init accepts only IModel input. createPartControl builds
 * a scrolled heading area and assigns g_parent, g_viewObject and g_sessionId. initDialogFields
 * reads those fields, so it must run after createPartControl. It adds a label and a widget for
 * each visible field and records editable widgets in g_uiObjects. doSave sends the current values
 * in an Operation, and refresh reloads the model and rewrites the text widgets from it.
 */
package com.md.mdcms.editors;

import com.md.mdcms.MdLog;
import com.md.mdcms.controller.ConnectionController;
import com.md.mdcms.controller.DetailDataController;
import com.md.mdcms.dialogs.listener.EditorChangeAdapter;
import com.md.mdcms.model.Container;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.Operation;
import com.md.mdcms.views.factory.ButtonFactory;
import com.md.mdcms.views.factory.ControlFactory;
import com.md.mdcms.views.factory.LabelFactory;
import com.md.mdcms.views.factory.TextFactory;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;

public class MdWorkflowEditor extends MdEditor {

	public static final String ID = "com.md.mdcms.editor.MdWorkflowEditor";

	/**
	 * Any input that does not implement IModel is rejected before base initialisation, so the
	 * later cast of getEditorInput() to IModel cannot fail.
	 */
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		if (!(input instanceof IModel))
			throw new PartInitException("Invalid Input");
		super.init(site, input);
	}

	/**
	 * 
	 * IEditorPart, overridden
	 * 
	 * @see com.md.mdcms.editors.MdEditor#createPartControl(org.eclipse.swt.widgets.Composite)
	 */
	public void createPartControl(Composite parent) {
		// Stored so that initDialogFields and createButtons add their widgets to the editor's
		// parent rather than to the scrolled container.
		g_parent = parent;

		GridLayout gl = new GridLayout(1, false);
		parent.setLayout(gl);

		ScrolledComposite scrolled = new ScrolledComposite(parent, SWT.H_SCROLL | SWT.V_SCROLL);
		Composite container = new Composite(scrolled, SWT.NONE);
		scrolled.setContent(container);
		gl = new GridLayout(2, false);
		container.setLayout(gl);

		// populate the "mid" part
		GridData gd = new GridData();
		gd.grabExcessHorizontalSpace = true;
		gd.grabExcessVerticalSpace = true;
		gd.horizontalAlignment = SWT.BEGINNING;
		gd.horizontalIndent = 2;
		gd.verticalAlignment = SWT.BEGINNING;
		gd.verticalIndent = 2;

		scrolled.setLayoutData(gd);

		// The heading label spans both columns of the two-column container grid.
		LabelFactory.createLabel(container, 2, "MdWorkflow - conf-faces-congig.xml settings");

		// Assigned here, not in init; every later method reads g_viewObject and g_sessionId.
		g_viewObject = (IModel) getEditorInput();
		g_sessionId = g_viewObject.getSessionId();

		// create publish button
		ButtonMouseListener listener = new ButtonMouseListener();
		Button publishBtn = new Button(container, SWT.BORDER | SWT.PUSH);
		// The button is enabled and shown only when the model allows PUBLISH. The "FUNCTION" data
		// is the key ButtonMouseListener reads to dispatch clicks.
		publishBtn.setEnabled(g_viewObject.isAllowedTo("PUBLISH"));
		publishBtn.setVisible(g_viewObject.isAllowedTo("PUBLISH"));
		publishBtn.setText(g_viewObject.getRequestCodeLabel("PUBLISH"));
		publishBtn.setData("FUNCTION", "PUBLISH");
		// A horizontal span of 2 lets the button fill the whole row under the heading.
		gd = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
		publishBtn.setLayoutData(gd);
		publishBtn.addMouseListener(listener);
		// Computes the preferred size after all children exist; widgets added to container later
		// would not enlarge it.
		container.setSize(container.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		
	}

	/**
	 * 
	 * MdEditor, overridden
	 * 
	 * @see com.md.mdcms.editors.MdEditor#initDialogFields()
	 */
	protected void initDialogFields() {
		// Both maps are rebuilt on each call. g_uiObjects maps field id to widget for
		// refreshEditorFields. g_originalValues keeps starting values only for text-type fields.
		g_uiObjects = new HashMap();
		g_originalValues = new HashMap();
		Text text = null;

		// Only the first editable widget takes focus. For example, with a read-only text, then an
		// editable checkbox, then an editable text, the checkbox gets focus.
		boolean focusIsSet = false;

		// editor change listener
		g_editorChangeAdapter = new EditorChangeAdapter();
		g_editorChangeAdapter.setOriginalObject(g_viewObject);

		Collection<Field> fields = g_viewObject.getFieldCollection();
		for (Field field : fields) {

			text = null;
			Button button = null;
			Combo combo = null;

			try {
				// Invisible fields get neither a label nor a widget.
				if (field.canVisible()) {

					field.getLabel();
					String fieldName = field.getId();
					String fieldValue = field.getValue();
					String fieldType = field.getType();
					boolean editable = field.canEdit();

					// Create label
					LabelFactory.createLabel(g_parent, field);

					// Type "B" becomes a checkbox and "L" a drop-down; any other type, including
					// null, becomes a text widget.
					if ("B".equals(fieldType)) {
						button = ButtonFactory.createCheckbox(g_parent, field);
						if (!focusIsSet && editable) {
							button.setFocus();
							focusIsSet = true;
						}

						if (editable) {
							// Mark for save if it was modified
							button.setData("fieldName", fieldName);
							button.setData("fieldType", fieldType);
							button.addMouseListener(g_editorChangeAdapter);
							button.addKeyListener(g_editorChangeAdapter);
							g_uiObjects.put(fieldName, button);
						}
					} else if ("L".equals(fieldType)) {

						Control control = ControlFactory.createEditorDropDown(g_parent, field, g_sessionId,
								g_backgroundColor, 1);
						// If the factory returns a control other than a Combo, nothing is
						// registered for that field.
						if (control instanceof Combo) {
							combo = (Combo) control;
							if (!focusIsSet && editable) {
								combo.setFocus();
								focusIsSet = true;
							}

							if (editable) {
								// Mark for save if it was modified
								combo.setData("fieldName", fieldName);
								combo.setData("fieldType", fieldType);
								combo.addModifyListener(g_editorChangeAdapter);
								g_uiObjects.put(fieldName, combo);
							}
						}
					} else {
						text = TextFactory.createText2(g_parent, null, field, null, g_viewObject, 1);
						if (!focusIsSet && editable) {
							text.setFocus();
							focusIsSet = true;
						}

						if (editable) {
							// Mark for save if it was modified
							if (text != null) {
								text.setData("fieldName", fieldName);
								text.setData("fieldType", fieldType);
								text.addModifyListener(g_editorChangeAdapter);
								g_uiObjects.put(fieldName, text);
							}
							// The original value is recorded for editable text-type fields even
							// when no Text widget was returned.
							g_originalValues.put(fieldName, fieldValue);
						}
					}
				}
			} catch (Exception e) {
				// A failure on one field is logged and the loop moves on, so the rest of the form
				// is still built.
				MdLog.logError(e);
			}
		}
	}

	private void createButtons() {
		Composite c1 = new Composite(g_parent, SWT.NONE);
		// Two equal-width columns place Publish and Refresh side by side, each shown only when the
		// model allows that function.
		GridLayout gl = new GridLayout(2, true);
		c1.setLayout(gl);

		ButtonMouseListener listener = new ButtonMouseListener();
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);

		// Publish button
		Button publishBtn = new Button(c1, SWT.BORDER | SWT.PUSH);
		publishBtn.setEnabled(g_viewObject.isAllowedTo("PUBLISH"));
		publishBtn.setVisible(g_viewObject.isAllowedTo("PUBLISH"));
		publishBtn.setText(g_viewObject.getRequestCodeLabel("PUBLISH"));
		publishBtn.setData("FUNCTION", "PUBLISH");
		gd = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
		publishBtn.setLayoutData(gd);
		publishBtn.addMouseListener(listener);

		// Refresh button
		Button refreshBtn = new Button(c1, SWT.BORDER | SWT.PUSH);
		refreshBtn.setEnabled(g_viewObject.isAllowedTo("REFRESH"));
		refreshBtn.setVisible(g_viewObject.isAllowedTo("REFRESH"));
		refreshBtn.setText(g_viewObject.getRequestCodeLabel("REFRESH"));
		refreshBtn.setData("FUNCTION", "REFRESH");
		gd = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
		refreshBtn.setLayoutData(gd);
		refreshBtn.addMouseListener(listener);

	}

	/**
	 * 
	 * MdEditor, overridden
	 * 
	 * @see com.md.mdcms.editors.MdEditor#doSave(org.eclipse.core.runtime.IProgressMonitor)
	 */
	public void doSave(IProgressMonitor monitor) {

		// create an operation, and include GLOBAL and SCREEN containers
		Operation saveOperation = new Operation();
		Container globalContainer = g_currentOperation.getContainer("GLOBAL");
		// Setting REQUESTCODE to SAVE in the GLOBAL container marks the outgoing operation as a
		// save request.
		globalContainer.getField("REQUESTCODE").setValue("SAVE");
		saveOperation.add(globalContainer);

		Container screenContainer = g_currentOperation.getContainer("SCREEN");

		List<Field> fields = g_viewObject.getFieldList();
		// The SCREEN container's fields are replaced with the model's current field list, so the
		// edited values are what gets sent.
		screenContainer.setFields(fields);
		saveOperation.add(screenContainer);

		// The middleware call returns a new Operation; its control field value and error message
		// decide what happens next.
		Operation inOperation = ConnectionController.runMiddleware(g_viewObject, Operation.class,
				saveOperation, "void save_OP");

		String saveControl = inOperation.getControlFieldValue();
		String errorMessage = inOperation.getErrorMessage(g_viewObject.getSessionId());

		// Editor state changes only when the control value is "ERROR"; any other value leaves
		// everything as it was. Within that case, a non-empty message shows the error, attaches it
		// to the model and marks the save as failed. An empty message adopts the response, so the
		// next save reuses its GLOBAL and SCREEN containers, clears the error and marks the editor
		// clean.
		if ("ERROR".equals(saveControl)) {
			if (!("".equals(errorMessage))) {
				g_errorText.setText(errorMessage);
				g_errorText.setVisible(true);
				g_errorText.setBackground(inOperation.getErrorColor());
				g_viewObject.attachError(inOperation);

				setSaveOk(false);
			} else {
				g_viewObject.setResponseOperation(inOperation);

				g_currentOperation = inOperation;

				g_errorText.setText("");
				g_errorText.setVisible(false);
				setSaveOk(true);
				setDirty(false);
				refreshListViews();
			}
		}
	}

	/**
	 * Handles the button mouse clicks
	 */
	class ButtonMouseListener extends MouseAdapter {
		public void mouseDown(MouseEvent mouseEvent) {
			// The cast to Button holds because this listener is added only to buttons in this
			// class.
			String function = (String) ((Button) mouseEvent.getSource()).getData("FUNCTION");
			if ("REFRESH".equals(function)) {
				refresh();
			} else {
				// publishing is not handled here
				"PUBLISH".equals(function);
			}
		}
	}

	/**
	 * Refresh the screen.
	 */
	public void refresh() {
		// The error text is cleared before reloading, so a stale message does not survive the
		// refresh.
		g_errorText.setVisible(false);
		g_errorText.setText("");
		try {
			// If the reload throws, g_viewObject keeps the previous object and the fields are
			// rewritten from it.
			g_viewObject = DetailDataController.getDetailObject(g_viewObject.getTriggerObject());
		} catch (Exception e) {
			MdLog.logError(e);
		}

		refreshEditorFields();
	}

	/**
	 * Called by the refresh button to simply refresh all fields in the editor
	 */
	private void refreshEditorFields() {

		String key = null;
		Object widgetObject = null;
		Text text = null;
		Field field = null;

		// Only Text widgets are updated; checkboxes and combos keep their current state. Fields
		// that are missing from the reloaded object are skipped.
		Set set = g_uiObjects.keySet();
		Iterator iterator = set.iterator();

		while (iterator.hasNext()) {

			key = (String) iterator.next();
			widgetObject = g_uiObjects.get(key);

			if (widgetObject instanceof Text) {
				text = (Text) widgetObject;
				field = g_viewObject.getFieldsField((String) text.getData("fieldName"));

				if (field != null) {
					text.setText(field.getValue());
					// The decoration stored under the "decoration" key is shown for fields with
					// errors and hidden otherwise. Because HashMap order is arbitrary, focus ends
					// on whichever error field is processed last.
					ControlDecoration controlDecoration = (ControlDecoration) text.getData("decoration");

					if (field.isHasError()) {
						controlDecoration.setDescriptionText("error message");
						controlDecoration.show();
						text.setFocus();
					} else {
						controlDecoration.hide();
					}
				}
			}
		}
	}

	/**
	 * Fills the error message if there was any attached to the operation object. Only shows the error text if
	 * there is a message to show, otherwise hides it.
	 */
	private void fillErrorMessage(String function) {
		// Shows the current operation's error message, or hides the error text when that message
		// is empty. When there is no operation, it shows a message naming the calling function
		// instead.
		if (g_currentOperation != null) {
			String errorMessage = g_currentOperation.getErrorMessage(g_viewObject.getSessionId());
			if (!("".equals(errorMessage))) {
				g_errorText.setText(errorMessage);
				g_errorText.setVisible(true);
			} else {
				g_errorText.setText("");
				g_errorText.setVisible(false);
			}
		} else {
			g_errorText.setText("The operation was null. An error occured in " + function + ". Please try again.");
			g_errorText.setVisible(true);
		}
		// pack resizes the error text to fit its new message.
		g_errorText.pack();
		setFocus();
	}

	/**
	 * Called when the text in the dialog is changed. Re-checks the dirty state of the editor.
	 */
	public void setDirty(String fieldName, String newText) {
		// Dirty tracking is delegated to the base class's checkIfDirty.
		checkIfDirty();
		isDirty();
	}

	public void dispose() {
		// Exceptions from the base dispose are logged instead of propagated, so closing the editor
		// does not fail.
		try {
			super.dispose();
		} catch (Exception e) {
			MdLog.logError(e);
		}

	}
}
