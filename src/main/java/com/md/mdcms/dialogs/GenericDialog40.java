/*
 * Builds a scrollable two-column dialog with one label and one input widget for each field of the
 * view model, and rebuilds those widgets when the MDIMPL combo changes. createDialogArea passes
 * control to createDialogFields1. That method sets the shell title, creates the shared combo
 * listener and builds the scrolled container. It then calls createDialogFields2, which creates the
 * widgets and records them in g_uiObjects. Choosing an MDIMPL entry writes its code into the model
 * and runs the SETVIS model action. It then disposes every child of the inner composite and
 * recreates the fields from the updated model.
 */
package com.md.mdcms.dialogs;

import com.md.mdcms.MdConstants;
import com.md.mdcms.MdLog;
import com.md.mdcms.MdPlugin;
import com.md.mdcms.controller.ModelController;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.IModel;
import com.md.mdcms.views.factory.LabelFactory;
import com.md.mdcms.views.factory.TextFactory;
import com.md.mdcms.views.factory.WidgetFactory;
import com.md.mdcms.views.model.SelectItemData;

import java.util.Collection;
import java.util.HashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Widget;

public class GenericDialog40 extends MdGridDialog implements MdConstants {

	public static Logger LOG = LogManager.getLogger(GenericDialog40.class);
	
	/**
	 * This field is static, so all instances share one key: each constructor call overwrites it,
	 * and getKey returns the key of the most recently constructed dialog.
	 */
	private static String dialogObjectKey = null;
	private Combo g_changeCombo;
	private ModifyListener g_modifyListener;

	public GenericDialog40(Shell parentShell, IModel modelObject, String key) {
		super(parentShell, modelObject, true);
		dialogObjectKey = key;
	}

	@Override
	protected Control createDialogArea(Composite parent) {

		
		// The parent is kept because createDialogFields1 reads it for the shell title and for the
		// superclass dialog area; the parent, not the built container, is returned.
		g_parent = parent;
		g_container = createDialogFields1();
		return parent;
	}
	

	protected Composite createDialogFields1() {

		// handle the dialog base title
		String shellTitle = g_viewObject.getClass().getSimpleName();
		// An explicit g_title wins; otherwise the request code is used as a prefix, so request
		// code R with a view of class Foo gives "R MDCMS Foo"; failing both, the title is "MDCMS
		// Foo".
		if (g_title != null) {
			g_parent.getShell().setText(g_title);
		} else if (g_requestCode != null) {
			g_parent.getShell().setText(g_requestCode + " MDCMS " + shellTitle);
		} else {
			g_parent.getShell().setText("MDCMS " + shellTitle);
		}

		// This call must come before createDialogFields2 so that g_modifyListener is set when
		// attachListener registers it on the MDIMPL combo.
		createListeners();

		// get a Composite like a DialogPage
		
		Composite container = (Composite) super.createDialogArea(g_parent);

		// create a new ScrolledComposite (a GridData is necessary for
		// properly resizing)
		g_scrolledComposite = new ScrolledComposite(container, SWT.H_SCROLL | SWT.V_SCROLL);
		g_scrolledComposite.setExpandHorizontal(true);
		g_scrolledComposite.setExpandVertical(true);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		g_scrolledComposite.setLayoutData(gd);

		// add a Composite in the ScrolledComposite
		g_compositeInScrolledComposite = new Composite(g_scrolledComposite, SWT.NONE);

		// set the layout (a GridLayout is used to arrange the controls)
		// the width must correspond to the number of column in the GridLayout
		GridLayout layout = new GridLayout(2, false);
		// Two columns hold one label plus one widget per field, and the error text created with
		// span 2 fills a whole row.
		g_compositeInScrolledComposite.setLayout(layout);

		g_compositeInScrolledComposite.setLayoutData(gd);

		// now set this composite as the content of the ScrolledComposite
		g_scrolledComposite.setContent(g_compositeInScrolledComposite);

		// create the fields and fill the error field
		createDialogFields2();
		fillErrorField();

		// now resize the comp (so the scrolledcomp also is resized
		g_parent.getShell().setMinimumSize(-1, -1);
		// The minimum is reset to -1,-1 first, so the preferred size of the inner composite
		// becomes the shell minimum; setMinSize makes scrollbars appear when the visible area is
		// smaller than that size.
		g_compositeInScrolledComposite.getShell().setMinimumSize(g_compositeInScrolledComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		g_scrolledComposite.setMinSize(g_compositeInScrolledComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT));

		return container;

	}
	
	private void createListeners() {
		/*
		 * create the modify listener for the MDIMPL combo
		 */

		g_modifyListener = new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {

				MdLog.logDebug(LOG, e.toString());
				// One listener serves every MDIMPL combo created across rebuilds, so the combo is
				// taken from the event.
				Combo combo = (Combo) e.getSource();

				// The listener is detached before the model update, because processComboChange
				// disposes this combo and builds a fresh one that gets the listener again.
				combo.removeModifyListener(g_modifyListener);

				SelectItemData sid = (SelectItemData) combo.getData("selectItemData");

				final int index = combo.getSelectionIndex();

				String fieldId = (String) combo.getData("fieldId");
				String fieldValue = "";

				// Index 0 and -1 (no selection) both store an empty value; index 3, for example,
				// stores the code sid holds for entry 3.
				if (index > 0) {
					fieldValue = sid.getCodeForIndex(index);
				}

				MdLog.logInfo(LOG, "fieldName: " + fieldId + " / fieldValue: " + fieldValue);

				g_viewObject.setFieldValue(fieldId, fieldValue);
				processComboChange(fieldId);
			};
		};
	}

	protected void createDialogFields2() {

		// A new map is made on each build, so the rebuild in processComboChange replaces all
		// earlier widget references.
		g_uiObjects = new HashMap<String, Object>();

		final Composite fieldContainer = g_compositeInScrolledComposite;
		MdLog.logDebug(LOG, "start createDialogFields");

		g_errorText = TextFactory.createErrorText(fieldContainer, 2);

		/*
		 * create a label and a widget for every field
		 */
		boolean focusIsSet = false;
		final Collection<Field> fields = g_viewObject.getFieldCollection();

		for (Field field : fields) {
			// An exception affects only its own field, which is then skipped; it is logged only
			// when MdPlugin.TEST is set.
			try {
				String fieldName = field.getId();
				field.getType();
				boolean editable = field.canEdit();
				field.canVisible();

				Label label = LabelFactory.createDialogLabel(fieldContainer, field);
				label.setData("fieldName", fieldName);

				final Widget widgetObject = WidgetFactory.createDialogField
						(fieldContainer, g_viewObject, field, this, 1, (editable && !focusIsSet));
				// Only the first editable field is created with the focus flag true; every later
				// field gets false.
				if (editable)
					focusIsSet = true;

				/********************************************************************************************/
				// Set ModifyListener for combo fields
				/********************************************************************************************/
				attachListener(widgetObject, fieldName);
				// The map is keyed by field id, so a duplicate id keeps only the last widget.
				g_uiObjects.put(fieldName, widgetObject);
			} catch (Exception e) {
				if (MdPlugin.TEST) {
					MdLog.logError(e);
				}
			}
		}
		MdLog.logDebug(LOG, "end createDialogFields");
	}

	private void attachListener(Widget widgetObject, String fieldName) {
		// Only a Combo for field MDIMPL gets the listener; other fields, and an MDIMPL widget that
		// is not a Combo, get none.
		if (fieldName.equals("MDIMPL") && (widgetObject instanceof Combo)) {
			((Combo) widgetObject).addModifyListener(g_modifyListener);
		}
	}
	
	public void processComboChange(String fieldId) {
		MdLog.logDebug(LOG, "processComboChange entered");
		// Other field ids are only logged; for MDIMPL, SETVIS runs on the model, then every
		// control is disposed and recreated from the field collection and the shell is laid out
		// again.
		if (fieldId.equals("MDIMPL")) {
			ModelController.process(g_viewObject, "SETVIS", false);
			for (Control control : g_compositeInScrolledComposite.getChildren())
				control.dispose();
			g_uiObjects = null;
			createDialogFields2();
			g_scrolledComposite.getShell().layout(true, true);
		}
		MdLog.logDebug(LOG, "processComboChange exit");
	}

	@Override
	protected void buttonPressed(int buttonId) {
		super.buttonPressed(buttonId);
	}

	public Object getKey() {
		return dialogObjectKey;
	}
}
