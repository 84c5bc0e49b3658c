/*
 * Dialog for adding or copying a task or subtask. The upper pane holds the model fields and the
 * lower pane a description, edited in a Nebula rich text editor or a plain multi-line Text
 * depending on a plugin flag. On OK the fields and the description go into the model, which is
 * posted by AddController for "Add" and by CopyController otherwise, along with whether rich text
 * was used. Tasks and subtasks close only when their control field reads "DONE"; other models
 * close when isOk is true; otherwise the fields are refilled.
 */
package com.md.mdcms.dialogs;

import com.md.mdcms.MdPlugin;
import com.md.mdcms.controller.AddController;
import com.md.mdcms.controller.CopyController;
import com.md.mdcms.model.DescriptionModel;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.ITreeObject;
import com.md.mdcms.model.Subtask;
import com.md.mdcms.model.Task;
import com.md.mdcms.preferences.PreferenceHelper;
import com.md.mdcms.views.factory.LabelFactory;

import java.util.HashMap;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.nebula.widgets.richtext.RichTextEditor;
import org.eclipse.nebula.widgets.richtext.RichTextEditorConfiguration;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class AddProjTaskSubtaskDialog extends MdDialog {

	private static final int RESET_ID = 22;
	private static final int g_columns = 4;
	private static final int g_columns_new = 2;
	/**
	 * Exactly one of g_description and g_editor is created; buttonPressed tells them apart by
	 * whether g_description is null.
	 */
	private Text g_description;
	private RichTextEditor g_editor;

	public AddProjTaskSubtaskDialog(Shell parentShell, IModel model, String requestCode) {
		super(parentShell, model);
		g_requestCode = requestCode;
	}

	@Override
	protected Point getInitialSize() {

		super.getInitialSize();

		// Width is the shell's preferred width; height is fixed at 800.
		Point defaultSize = getShell().computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
		return new Point(defaultSize.x, 800);
	}

	@Override
	protected void initializeBounds() {
		super.initializeBounds();

		// The scrolled area's minimum becomes the content's preferred size, so scrollbars appear
		// once the dialog is smaller than that.
		g_scrolledComposite.setMinSize(g_compositeInScrolledComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
	}

	protected Control createDialogArea(Composite parent) {
		g_parent = parent;
		g_uiObjects = new HashMap<>();

		/* top half */
		Composite container = null;

		if (MdPlugin.USE_CA_3DOT_ICON_DIALOG_1) {
			// g_sashForm must already exist here, since the bottom pane below is created inside
			// it.
			container = createDialogFields1(g_columns);
		} else {
			container = createDialogFields1(g_columns);
		}

		/* bottom half */
		Composite composite = new Composite(g_sashForm, SWT.NONE);
		composite.setLayout(new GridLayout(1, false));
		GridData gd1 = new GridData(SWT.FILL, SWT.FILL, true, true);
		composite.setLayoutData(gd1);

		LabelFactory.createLabelNew(composite, g_columns, "Description");

		GridData gridData = null;

		if (MdPlugin.NEBULA_RICH_TEXT_EDITOR_ENABLED) {

			RichTextEditorConfiguration rtec = new RichTextEditorConfiguration();
			rtec.setToolbarCollapsible(true);
			rtec.setToolbarInitialExpanded(false);

			// The toolbar starts collapsed unless the richTextEditorAutoExpand preference is on.
			if (PreferenceHelper.isPreferenceOn("richTextEditorAutoExpand")) {
				rtec.setToolbarInitialExpanded(true);
			}

			g_editor = new RichTextEditor(composite, rtec);
			g_editor.setText(((DescriptionModel) getModel()).getDescription());

			gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
			gridData.horizontalSpan = g_columns;
			gridData.heightHint = 300;

			g_editor.setLayoutData(gridData);
			// A hidden error decoration is stored on the widget under the key "decoration"; the
			// plain Text branch does the same.
			ControlDecoration decoration = new ControlDecoration(g_editor, SWT.BOTTOM | SWT.LEFT);
			decoration.setImage(errorDecorationImage);
			decoration.hide();
			g_editor.setData("decoration", decoration);

		} else {
			g_description = new Text(composite, SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
			g_description.setText(((DescriptionModel) getModel()).getDescription());
			gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
			gridData.horizontalSpan = g_columns;
			gridData.heightHint = 140;
			g_description.setLayoutData(gridData);
			ControlDecoration decoration = new ControlDecoration(g_description, SWT.BOTTOM | SWT.LEFT);
			decoration.setImage(errorDecorationImage);
			decoration.hide();
			g_description.setData("decoration", decoration);

		}

		// The fields pane gets three quarters of the sash height and the description one quarter.
		g_sashForm.setWeights(new int[] { 3, 1 });

		return container;
	}

	protected void createButtonsForButtonBar(Composite parent) {
		// create OK and Cancel buttons by default
		super.createButtonsForButtonBar(parent);
	}

	protected void buttonPressed(int buttonId) {
		setDialogLocation();
		if (buttonId == RESET_ID) { // reset dialog
			resetAllFields(g_viewObject, g_uiObjects);
		} else if (buttonId == IDialogConstants.CANCEL_ID) {
			g_viewObject = null;
			super.buttonPressed(buttonId);
		} else { // proceed with OK / Yes / No clicked

			fillModelFields();

			// Plain text is stored with setTextMdline and rich text with setTextRtline; the flag
			// passed below, g_description == null, tells the controller which form was used.
			if (g_description != null) {
				String descriptionText = g_description.getText();

				((DescriptionModel) g_viewObject).setTextMdline(descriptionText, true);
			} else {
				String descriptionText = g_editor.getText();

				((DescriptionModel) g_viewObject).setTextRtline(descriptionText);
			}

			// Any request code other than "Add", including null, takes the copy path.
			if ("Add".equals(g_requestCode)) {
				AddController.postAddNew3((ITreeObject) g_viewObject, g_description == null);
			} else {
				CopyController.postCopy2((ITreeObject) g_viewObject, g_description == null);
			}

			String control = null;
			if (g_viewObject instanceof Task || g_viewObject instanceof Subtask) {
				control = ((ITreeObject) g_viewObject).getControlFieldValue();

				if (control.equals("DONE")) {
					super.buttonPressed(buttonId);
				} else {
					// Ignoring stays on while fields and description are refilled and is switched
					// off again afterwards; both calls must stay paired.
					g_textModifyAdapter.setIgnore(true);

					// After the refill, the description still in the widget is written back into
					// the model.
					fillDialogFields();
					if (g_description != null) {
						String descriptionText = g_description.getText();

						((DescriptionModel) g_viewObject).setTextMdline(descriptionText, true);
					} else {
						String descriptionText = g_editor.getText();

						((DescriptionModel) g_viewObject).setTextRtline(descriptionText);
					}
					g_textModifyAdapter.setIgnore(false);

				}

			} else {

				// Models other than tasks and subtasks decide closing by isOk instead of the
				// control field.
				if (g_viewObject.isOk()) { // everything is ok, no validation errors
					super.buttonPressed(buttonId);
				} else { // do not close page, send filled fields again to view

					g_textModifyAdapter.setIgnore(true);
					fillDialogFields();
					if (g_description != null) {
						String descriptionText = g_description.getText();

						((DescriptionModel) g_viewObject).setTextMdline(descriptionText, true);
					} else {
						String descriptionText = g_editor.getText();

						((DescriptionModel) g_viewObject).setTextRtline(descriptionText);
					}

					g_textModifyAdapter.setIgnore(false);

				}
			}
		}
	}
}
