/*
 * Shows a grid of rows to be copied, loaded into g_viewObject, and lets the user confirm the copy,
 * move to the next application group, or close. Confirm writes the widget values back with
 * fillModelFields, sends the view object to CopyRFPObjectsController, then merges the returned
 * SCREEN container into the view object and its rows through updateViewObject. That merge sets
 * g_hasGlobalError and g_hasRowErrors, which updateView and the next-function step then read. The
 * NEXTAPP step builds a new trigger object for the next group and reloads the whole list. The
 * dialog's buttons, decorations and table are then refreshed to match.
 */
package com.md.mdcms.dialogs;

import com.md.mdcms.MdLog;
import com.md.mdcms.MdUtil;
import com.md.mdcms.controller.CopyRFPObjectsController;
import com.md.mdcms.controller.ListDataController;
import com.md.mdcms.controller.NextFunctionController;
import com.md.mdcms.dialogs.provider.MdGridDialogLabelProvider;
import com.md.mdcms.exception.UserException;
import com.md.mdcms.model.Container;
import com.md.mdcms.model.CopyRFPObject;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.Operation;
import com.md.mdcms.model.Row;
import com.md.mdcms.views.factory.CompositeFactory;
import com.md.mdcms.views.factory.CompositeHolder;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

/**
 * Grid dialog for copying RFP objects.
 * 
 * @see MdGridDialog
 */
public class RFPCopyObjectsDialog extends MdGridDialog {

	public RFPCopyObjectsDialog(IModel listObject) {
		super(MdUtil.getShellWithLocation(), listObject, true);

		// The same allSelectFieldList is handed to the label provider in createDialogArea.
		g_allSelectFieldList = CopyRFPObject.allSelectFieldList;
		g_selectFieldList = CopyRFPObject.selectFieldList;
	
		g_doNotSortWithFirstColumn = true;
	}

	@Override
	protected void initializeBounds() {
		super.initializeBounds();

		// The scrolled composite only exists after createDialogArea has run. Setting its minimum
		// to the content size makes scrollbars appear rather than clipping when the dialog is
		// smaller than its fields and table.
		if (g_scrolledComposite != null) {
			g_scrolledComposite.setMinSize(g_compositeInScrolledComposite
					.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		}
	}

	/**
	 * Return the initial size of the dialog. <br>
	 * Propagate to super, then alter the x size.<br>
	 * The width is limited to 1100 pixels.
	 */
	@Override
	protected Point getInitialSize() {
		Point xy = super.getInitialSize();

		// Only the width is widened and the height is kept. For example, a super width of 400
		// becomes 1000, while 500 becomes 1250 and is cut to 1100.
		int newX = (int) (xy.x * 2.5);

		final int MAXWIDTH = 1100;
		if (newX > MAXWIDTH) {
			newX = MAXWIDTH;
		}
		return new Point(newX, xy.y);
	}

	protected Control createDialogArea(Composite parent) {
		g_parent = parent;

		Composite container = (Composite) super.createDialogArea(parent);
		parent.getShell().setText("Copy RFP Objects");

		CompositeHolder ch = CompositeFactory.createDialogScrolledComposite(container, 1);
		g_scrolledComposite = ch.getScrolledComposite();
		g_compositeInScrolledComposite = ch.getComposite();

		createStandardTableLabel(g_compositeInScrolledComposite, 1);
		g_tableLabel.setText(g_viewObject.createTitel());

		// This is a fresh map of widgets keyed by field name. updateViewWidgetSingleFields and
		// handleObjectDecoration later look widgets up in it.
		g_uiObjects = new HashMap<String, Object>();
		createDialogFieldsBrandNew(g_compositeInScrolledComposite, 4, true);

		g_tableLabelProvider = new MdGridDialogLabelProvider(g_sessionId);
		g_tableLabelProvider
				.setAllSelectFieldList(CopyRFPObject.allSelectFieldList);

		createStandardTableViewer(g_compositeInScrolledComposite, 1);

		parent.pack();

		return container;
	}
	
	// (parent, buttonId, label, defaultButton)
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, g_viewObject
				.getRequestCodeLabel("CONFIRM"), false);
		// Confirm starts disabled, and checkSelections runs once all buttons exist.
		getButton(IDialogConstants.OK_ID).setEnabled(false);
		if (g_viewObject.isAllowedTo("NEXTAPP")) {
			// Id 15 is the same id that buttonPressed and updateButtons use for this button. The
			// button is created only when NEXTAPP is allowed, so getButton(15) may return null
			// later.
			createButton(parent, 15, g_viewObject
					.getRequestCodeLabel("NEXTAPP"), false);
		}
		createButton(parent, IDialogConstants.CLOSE_ID, IDialogConstants.CLOSE_LABEL, false);
		checkSelections();
	}

	protected void buttonPressed(int buttonId) {
		setDialogLocation();
		if (buttonId == IDialogConstants.OK_ID) {
			fillModelFields();
			doConfirm();
		} else if (buttonId == 15) {
			doNextapp();
		} else if (buttonId == IDialogConstants.CLOSE_ID) {
			// Close is passed to the superclass as CANCEL_ID, so it is handled like a cancel.
			super.buttonPressed(IDialogConstants.CANCEL_ID);
		}
	} 


	/**
	 * Loads the list for the next application group. Closes the dialog
	 * when the controller reports DONE, otherwise shows the new data.
	 */
	private void doNextapp() {
		// The next group's key is read from the current view before g_viewObject is replaced by
		// the reload.
		String nxtagpValue = g_viewObject.getFieldValue("NXTAGP");
		try {
			// The trigger object must have a public no-argument constructor. If it does not, the
			// error is only logged and the dialog stays on the old list.
			IModel newTriggerObject = g_triggerObject.getClass().newInstance();
			newTriggerObject.setModel(g_triggerObject);
			newTriggerObject.setFieldValue("MDAGP", nxtagpValue);
			g_viewObject = ListDataController.loadBasicList(newTriggerObject,
					CopyRFPObject.class);

			// A DONE control value means there is no further group, so the dialog closes instead
			// of showing data.
			if (g_viewObject.getControlFieldValue().equals("DONE")) {
				buttonPressed(IDialogConstants.CLOSE_ID);
			} else {
				// Keeping the new trigger object means a further NEXTAPP press starts from the
				// group just loaded.
				g_triggerObject = g_viewObject.getTriggerObject();
				updateSingleFields();
				updateButtons();
				g_tableViewer.setInput(g_viewObject.getList());
				g_tableViewer.refresh(true);
				MdUtil.resizeTableColumns(g_tableViewer);
			}
			checkSelections();
			layout();
		} catch (IllegalAccessException e) {
			MdLog.logError(e);
		} catch (InstantiationException e) {
			MdLog.logError(e);
		}
	}

	/**
	 * called by the confirm button; calls the controller
	 * CopyRFPObjectsController
	 */
	private void doConfirm() {
		try {
			Operation updateOperation = CopyRFPObjectsController.process(g_viewObject);
			// This step must come before the check below, because it resets and sets both error
			// flags from the controller's answer.
			updateViewObject(updateOperation);
			updateView(false);
			g_tableViewer.refresh(true);
			// The next function runs only when no global error and no row ROWERR was reported, so
			// errors stay on screen for correction.
			if (!g_hasGlobalError && !g_hasRowErrors) {
				processNxtfun();
				g_tableViewer.refresh(true);
			}
			checkSelections();
			MdUtil.resizeTableColumns(g_tableViewer);
			layout();
		} catch (UserException e) {
			// A UserException is only logged, and the dialog stays open with its current data.
			MdLog.logError(e);
		}
	}

	/**
	 * handle ERR and set Decorations
	 * 
	 * @param updateWidgetFields
	 */
	private void updateView(boolean updateWidgetFields) {
		if (updateWidgetFields) {
			updateViewWidgetSingleFields();
		}
		// Error text and the MDRFP decoration are always cleared first. They are then shown again
		// only while GLOBALERR is set, and MDRFP only when RFPERR is set as well.
		handleErrorText(false);
		handleObjectDecoration("MDRFP", false);

		if (g_viewObject.isFieldValue("GLOBALERR")) {
			if (g_viewObject.isFieldValue("RFPERR")) {
				handleObjectDecoration("MDRFP", true);
			}
			handleErrorText(true);
		}
	}

	/**
	 * Update all the fields with the data from the ViewObject.
	 */
	protected void updateViewWidgetSingleFields() {
		Iterator<Object> iterator = g_uiObjects.values().iterator();
		Object widget;
		Button btn;
		String fieldName = null;
		String fieldValue = null;
		Text text;

		// Each widget finds its field through its "fieldName" data. A checkbox is selected only
		// when the value parses as "true", and any other value, including null, clears it. Widgets
		// other than Button and Text are skipped.
		for (; iterator.hasNext();) {
			widget = iterator.next();
			if (widget instanceof Button) {
				btn = (Button) widget;
				fieldName = (String) btn.getData("fieldName");
				fieldValue = g_viewObject.getFieldValue(fieldName);
				btn.setSelection(Boolean.valueOf(fieldValue).booleanValue());
			} else if (widget instanceof Text) {
				text = (Text) widget;
				fieldName = (String) text.getData("fieldName");
				fieldValue = g_viewObject.getFieldValue(fieldName);
				text.setText(fieldValue);
			}
		}
	}

	protected void handleObjectDecoration(String fieldName, boolean enabled) {
		// This returns quietly when there are no widgets or no widget for the field. Otherwise it
		// expects a Text that carries a "decoration" entry.
		if (g_uiObjects == null || g_uiObjects.isEmpty()) {
			return;
		}
		Text text = (Text) g_uiObjects.get(fieldName);
		if (text != null) {
			ControlDecoration controlDecoration = (ControlDecoration) text
					.getData("decoration");
			if (enabled) {
				controlDecoration.show();
			} else {
				controlDecoration.hide();
			}
		}
	}

	private void processNxtfun() {
		NextFunctionController nextFunctionController = new NextFunctionController();
		nextFunctionController.setDialog(this);
		nextFunctionController.setHasList(true);
		nextFunctionController.setParentShell(g_parent.getShell());
		// No view is given because the next function is driven from this dialog and its current
		// view object.
		nextFunctionController.setView(null);
		nextFunctionController.setViewObject(g_viewObject);
		nextFunctionController.processNxtfun();
	}

	/**
	 * update the ViewObject with the update data from the Operation
	 * The Operation was created/filled by the Controller.
	 * Sets the flags g_hasGlobalError and g_hasRowErrors
	 * @param updateOperation
	 */
	private void updateViewObject(Operation updateOperation) {
		// Without a SCREEN container nothing changes, and the error flags keep their previous
		// values.
		if (updateOperation.getContainer("SCREEN") != null) {
			Container screenContainer = updateOperation.getContainer("SCREEN");
			String function = g_viewObject.getUPDATE_FUNCTION();
			g_viewObject.addUpdateFields(screenContainer.getFieldMap(function));
			// Both flags are reset on each answer, so a clean confirm clears errors from an
			// earlier attempt.
			g_hasGlobalError = false;
			g_hasRowErrors = false;
			if (!screenContainer.isFieldValue("GLOBALERR")) {
				List<Row> rows = screenContainer.getRows();
				List<IModel> models = g_viewObject.getList();
				for (Row row : rows) {
					// ROWNR is used as a zero-based index into the view object's list. For
					// example, ROWNR "0" updates the first displayed row.
					int rowid = Integer.parseInt(row.getItemValue("ROWNR"));
					IModel mo = models.get(rowid);
					mo.addUpdateFields(
							row.getSortedItemsMapAsFieldsOld(function),
							"ROWERR", "MDREQN");
					if (mo.isFieldValue("ROWERR")) {
						g_hasRowErrors = true;
					}
					if (mo.isFieldValue("ROWDONE")) {
						// A row reported as done gets its select fields set to not editable, so it
						// cannot be chosen again.
						setSelectFieldsEditable(mo, "false");
					}
				}
			} else {
				g_hasGlobalError = true;
			}
		}
	}

	private void updateButtons() {
		// Buttons are hidden rather than disabled when the reloaded view no longer allows their
		// request code.
		getButton(IDialogConstants.OK_ID).setVisible(
				g_viewObject.isAllowedTo("CONFIRM"));
		Button nextappBtn = getButton(15);
		if (nextappBtn != null) {
			nextappBtn.setVisible(g_viewObject
					.isAllowedTo("NEXTAPP"));
		}
	}
}
