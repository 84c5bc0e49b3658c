/*
 * Modal options dialog for an Excel export that shows up to three checkboxes chosen by constructor
 * flags: fetch all unloaded frames, export with objects, and fetch all unloaded objects. One
 * shared listener shows or hides the objects checkbox depending on the other two. buttonPressed
 * copies the checkbox states into plain fields before the dialog closes, so callers read them
 * afterwards through isAll, isIncludeChildren and isAllObjects.
 */
package com.md.mdcms.dialogs;

import com.md.mdcms.MdConstants;
import com.md.mdcms.MdLog;
import com.md.mdcms.MdUtil;
import com.md.mdcms.model.Field;
import com.md.mdcms.views.factory.ButtonFactory;
import com.md.mdcms.views.factory.LabelFactory;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

public class ExcelDialog extends MdDialog implements MdConstants {
	private boolean withAllBtn = true;
	private Button allBtn = null;
	private Label allBtnLabel = null;
	// Fetch all unloaded frames
	private boolean all = false;
	
	// include Objects (childrens objects) button
	private boolean withIncludeChildrenBtn = false;
	private Button includeChildrenBtn = null;
	private Label includeChildrenLabel = null;
	private boolean includeChildren = false;

	private boolean withAllObjectsBtn = false;
	private Button allObjectsBtn = null;
	private Label allObjectsBtnLabel = null;
	private boolean allObjects = false;

	/**
	 * The defaults give only the all-frames checkbox plus the hidden objects checkbox.
	 */
	public ExcelDialog() {
		super(MdUtil.getShellWithLocation());
		this.setShellStyle(SWT.PRIMARY_MODAL | SWT.BORDER | SWT.TITLE);
	}

	public ExcelDialog(boolean withAllBtn, boolean withIncludeChildrenBtn,
			boolean withAllObjectBtn) {
		super(MdUtil.getShellWithLocation());
		this.setShellStyle(SWT.PRIMARY_MODAL | SWT.BORDER | SWT.TITLE);
		this.withAllBtn = withAllBtn;
		this.withIncludeChildrenBtn = withIncludeChildrenBtn;
		this.withAllObjectsBtn = withAllObjectBtn;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		g_parent = parent;

		GridLayout layout = new GridLayout(2, false);
		layout.marginRight = 5;
		layout.marginLeft = 5;
		container.setLayout(layout);
		parent.getShell().setText("Excel Export");

		if (withAllBtn) {

			allBtnLabel = LabelFactory.createLabel(container, new Field(
					"Fetch all unloaded frames", "Fetch all unloaded frames"));
			allBtn = ButtonFactory.createCheckbox(container, new Field("all",
					"Fetch all unloaded frames", "false", "true", "true", "B",
					1));
		}

		// extra group incl.obj.
		if (withIncludeChildrenBtn) {
			includeChildrenLabel = LabelFactory.createLabel(container,
					new Field("Export with objects", "Export with objects"));

			includeChildrenBtn = ButtonFactory.createCheckbox(container,
					new Field("incobj", "Export with objects", "false", "true",
							"true", "B", 1));

		}

		// extra group childrens objects
		if (withAllObjectsBtn || withAllBtn) {
			allObjectsBtnLabel = LabelFactory.createLabel(container, new Field(
					"Fetch all unloaded objects", "Fetch all unloaded objects"));

			allObjectsBtnLabel.setVisible(false);
			allObjectsBtn = ButtonFactory.createCheckbox(container, new Field(
					"allobj", "Fetch all unloaded objects", "false", "true",
					"true", "B", 1));
			allObjectsBtn.setVisible(false);
		}
		addButtonListener();
		return parent;
	}

	private void addButtonListener() {
		SelectionListener selectionListener = new SelectionListener() {
			public void widgetSelected(SelectionEvent event) {
				Button btn = ((Button) event.getSource());
				// The clicked checkbox is told apart by its fieldName data, compared with the ids
				// all and incobj used when the checkboxes were created.
				String fieldId = (String) btn.getData("fieldName");
				MdLog.logDebug(LOG, "obj: " + btn);
				// Ticking all shows the objects checkbox, ticked, only if the objects checkbox is
				// already ticked. Unticking all hides it but leaves its selection unchanged.
				if (fieldId.equals("all")) {
					if (btn.getSelection()) {
						if (includeChildrenBtn != null) {

							includeChildrenLabel.setVisible(true);
							includeChildrenBtn.setVisible(true);
							if (includeChildrenBtn.getSelection()) {
								allObjectsBtnLabel.setVisible(true);
								allObjectsBtn.setVisible(true);
								allObjectsBtn.setSelection(true);

							}
						}
					} else {
						if (includeChildrenBtn != null) {
							includeChildrenLabel.setVisible(true);
							includeChildrenBtn.setVisible(true);
							if (allObjectsBtn != null) {
								allObjectsBtnLabel.setVisible(false);
								allObjectsBtn.setVisible(false);

							}
						}
					}
				} else if (fieldId.equals("incobj")) {
					// Ticking incobj shows the objects checkbox; unticking hides it and clears its
					// selection.
					if (btn.getSelection()) {
						if (allObjectsBtn != null) {
							allObjectsBtnLabel.setVisible(true);
							allObjectsBtn.setVisible(true);
							if (allBtn != null && allBtn.getSelection()) {

							}
						}
					} else {
						if (allObjectsBtn != null) {
							allObjectsBtnLabel.setVisible(false);
							allObjectsBtn.setVisible(false);
							allObjectsBtn.setSelection(false);
						}
					}
				} else {
					if (btn.getSelection()) {

					}
				}
			}

			public void widgetDefaultSelected(SelectionEvent event) {

			}
		};
		// Listeners follow the flags, so an objects checkbox created only because withAllBtn is
		// set gets no listener.
		if (withAllBtn) {
			allBtn.addSelectionListener(selectionListener);
		}
		if (withIncludeChildrenBtn) {
			includeChildrenBtn.addSelectionListener(selectionListener);
		}
		if (withAllObjectsBtn) {
			allObjectsBtn.addSelectionListener(selectionListener);
		}

	}

	@Override
	protected void buttonPressed(int buttonId) {
		setDialogLocation();
		// Each state is copied only when its flag is set and otherwise stays false. With the
		// default constructor, isAllObjects therefore stays false even if the objects checkbox was
		// ticked.
		if (withAllBtn) {
			all = allBtn.getSelection();
		}
		if (withIncludeChildrenBtn) {
			includeChildren = includeChildrenBtn.getSelection();
		}
		if (withAllObjectsBtn) {
			allObjects = allObjectsBtn.getSelection();
		}
		super.buttonPressed(buttonId);
	}

	public boolean isAll() {
		return all;
	}

	public boolean isIncludeChildren() {
		return includeChildren;
	}

	public boolean isAllObjects() {
		return allObjects;
	}

}
