/*
 * Shows a grid dialog over a list of bound ILE objects. The constructor sets the select-field
 * lists and editing-support class that the MdGridDialog base uses for its table. Confirm sends the
 * model to BoundILEController and merges the returned SCREEN container's fields into the model and
 * its rows. If no errors come back it then runs the next-function controller, and also reloads the
 * list when REFRESH is set. checkSelections enables Confirm for rows flagged by MDPEP or MDOBJN
 * and otherwise defers to the base rule, and layout sizes the shell from the row count.
 */
package com.md.mdcms.dialogs;

import com.md.mdcms.MdLog;
import com.md.mdcms.MdUtil;
import com.md.mdcms.controller.BoundILEController;
import com.md.mdcms.controller.ListDataController;
import com.md.mdcms.controller.NextFunctionController;
import com.md.mdcms.dialogs.provider.MdBoundILEObjectEditingSupport;
import com.md.mdcms.dialogs.provider.MdGridDialogLabelProvider;
import com.md.mdcms.exception.UserException;
import com.md.mdcms.model.BoundILEObject;
import com.md.mdcms.model.Container;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.Operation;
import com.md.mdcms.model.Row;
import com.md.mdcms.views.factory.CompositeFactory;
import com.md.mdcms.views.factory.CompositeHolder;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class BoundILEObjectDialog extends MdGridDialog {
	public static Logger LOG = LogManager.getLogger(BoundILEObjectDialog.class);
	public static final String RQ = "BMODLST";

	/**
	 * @wbp.parser.constructor
	 */
	public BoundILEObjectDialog(Shell parentShell, IModel listObject) {
		super(parentShell, listObject, false);
		g_allSelectFieldList = BoundILEObject.allSelectFieldList;
		g_selectFieldList = BoundILEObject.selectFieldList;
		g_editingSupportClass = MdBoundILEObjectEditingSupport.class;
		g_editingSupportConstrArgs3[2] = BoundILEObjectDialog.class;
		g_doNotSortWithFirstColumn = true;
	}

	protected void initializeBounds() {
		super.initializeBounds();
		// The scrolled composite's minimum becomes the inner composite's preferred size, so
		// scrollbars appear once the shell is smaller than the content.
		if (g_scrolledComposite != null) {
			g_scrolledComposite.setMinSize(g_compositeInScrolledComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		}
	}

	protected Point getInitialSize() {
		return super.getInitialSize();
	}

	protected Control createDialogArea(Composite parent) {
		g_parent = parent;
		Composite container = (Composite) super.createDialogArea(parent);
		parent.getShell().setText("Bound ILE Objects");
		createMenuToolbar(g_parent.getShell().getText(), g_parent.getShell().getText(), true);
		// Four columns, matching the count passed to the label, field and table creators below.
		CompositeHolder holder = CompositeFactory.createDialogScrolledComposite(container, 4);
		g_scrolledComposite = holder.getScrolledComposite();
		g_compositeInScrolledComposite = holder.getComposite();
		createStandardTableLabel(g_compositeInScrolledComposite, 4);
		g_tableLabel.setText(g_viewObject.createTitel());

		// fillViewObjectFields later iterates this map for Button widgets.
		g_uiObjects = new HashMap<>();
		createDialogFieldsBrandNew(g_compositeInScrolledComposite, 4, false);

		g_tableLabelProvider = new MdGridDialogLabelProvider(g_sessionId);
		g_tableLabelProvider.setAllSelectFieldList(BoundILEObject.allSelectFieldList);
		createStandardTableViewer(g_compositeInScrolledComposite, 4);

		handleErrorText(true);
		return container;
	}

	protected void createButtonsForButtonBar(Composite parent) {
		// Confirm is created only when the model allows CONFIRM, and takes its label from the
		// model.
		if (g_viewObject.isAllowedTo("CONFIRM")) {
			createButton(parent, IDialogConstants.OK_ID, g_viewObject.getRequestCodeLabel("CONFIRM"), true);
		}
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CLOSE_LABEL, false);
		// Runs after the buttons exist; checkSelections does nothing while getButton(OK_ID)
		// returns null.
		checkSelections();
		layout();
	}

	public void layout() {
		// Width is 1200 for a non-empty list, and height is 400 plus 30 per row, capped at 1000:
		// 10 rows give 700, 20 or more give 1000. A null or empty list gets 1000 by 400.
		if (g_viewObject.getList() == null || g_viewObject.getList().isEmpty()) {
			g_parent.getShell().setSize(1000, 400);
		} else {
			int listSize = g_viewObject.getList().size();
			listSize = 400 + listSize * 30;
			if (listSize > 1000) {
				listSize = 1000;
			}
			g_parent.getShell().setSize(1200, listSize);
		}
		if (g_tableViewer != null) {
			MdLog.logError(LOG, "layout - before resizeTableColumns", null);
			MdUtil.resizeTableColumns(g_tableViewer);
			MdLog.logError(LOG, "layout - after resizeTableColumns", null);
		}
		g_parent.layout();
	}

	/**
	 * Location is saved for every button first. Cancel goes to the superclass; OK confirms in
	 * place and the dialog stays open. Other ids are ignored.
	 */
	protected void buttonPressed(int buttonId) {
		setDialogLocation();
		if (buttonId == IDialogConstants.CANCEL_ID) {
			super.buttonPressed(buttonId);
		} else if (buttonId == IDialogConstants.OK_ID) {
			fillModelFields();
			doConfirm();
			layout();
		}
	}

	private void doConfirm() {
		try {
			// When process returns null, the model stays unchanged, but the table is still
			// refreshed and the shell re-laid out.
			Operation updateOperation = BoundILEController.process(g_viewObject);
			if (updateOperation != null) {
				updateViewObject(updateOperation);
				updateView();
				// The next function runs only when no global error and no row error was reported. A
				// reload additionally needs a true REFRESH field.
				if (!g_hasRowErrors && !g_hasGlobalError) {
					processNxtfun();
				}
				if (!g_hasRowErrors && !g_hasGlobalError && g_viewObject.isFieldValue("REFRESH")) {
					refresh();
				}
			}
			g_tableViewer.refresh(true);
			MdUtil.resizeTableColumns(g_tableViewer);
			checkSelections();
			layout();
		} catch (UserException e) {
			MdLog.logError(e);
		}
	}

	private void refresh() {
		try {
			// Reloads a list of the same model class from g_triggerObject; if the load throws,
			// g_viewObject keeps the old model and the error is logged.
			g_viewObject = ListDataController.loadBasicList(g_triggerObject, g_viewObject.getClass(), new NullProgressMonitor());
			fillDialogFields();
			g_tableViewer.setInput(g_viewObject.getList());
		} catch (Exception e) {
			MdLog.logError(LOG, e);
		}
	}

	public void enableConfirmButton(boolean enable) {
		Button okidBtn = getButton(IDialogConstants.OK_ID);
		if (okidBtn != null) {
			okidBtn.setEnabled(enable);
		}
	}

	/**
	 * A row counts as allFalse unless some editable select field on it is true; missing or
	 * read-only fields count as false. The first allFalse row with MDPEP true, or with a non-empty
	 * MDOBJN, enables Confirm and returns at once; if no row qualifies, the base rule decides.
	 */
	public void checkSelections() {
		Button okidBtn = getButton(IDialogConstants.OK_ID);
		if (okidBtn != null) {
			List<IModel> models = g_viewObject.getList();
			for (IModel iModel : models) {
				boolean allFalse = true;
				for (Object selFieldObject : g_selectFieldList) {
					String selFieldName = (String) selFieldObject;
					Field selField = iModel.getFieldsField(selFieldName);
					if (selField != null) {
						if (selField.canEdit()) {
							if (selField.getBooleanValue()) {
								allFalse = false;
							}
						}
					}
				}
				if (allFalse) {
					if (iModel.isFieldValue("MDPEP")) {
						okidBtn.setEnabled(true);
						return;
					}
				}
				if (allFalse) {
					String mdobjnValue = iModel.getFieldValue("MDOBJN");
					if (mdobjnValue != null && !mdobjnValue.equals("")) {
						okidBtn.setEnabled(true);
						return;
					}
				}
			}
			super.checkSelections();
			return;
		}
	}

	/**
	 * Leaves MDPEP true on the given model only: every list row is cleared first, and the given
	 * model is set last, so it ends true even when it is in the list.
	 */
	public void checkSelectionsForMdpep(IModel model) {
		List<IModel> models = g_viewObject.getList();
		for (IModel iModel : models) {
			if (iModel.isFieldValue("MDPEP")) {
				iModel.setFieldValue("MDPEP", "false");
			}
		}
		model.setFieldValue("MDPEP", "true");
	}

	/**
	 * The controller is given this dialog, its shell and the model, marked as having a list and no
	 * view.
	 */
	private void processNxtfun() {
		NextFunctionController nextFunctionController = new NextFunctionController();
		nextFunctionController.setDialog(this);
		nextFunctionController.setHasList(true);
		nextFunctionController.setParentShell(g_parent.getShell());
		nextFunctionController.setView(null);
		nextFunctionController.setViewObject(g_viewObject);
		nextFunctionController.processNxtfun();
	}

	protected void updateView() {
		handleErrorText(false);
		if (g_viewObject.isFieldValue("GLOBALERR")) {
			handleErrorText(true);
		}
	}

	/**
	 * Without a SCREEN container the model and both error flags stay as they were. Otherwise both
	 * flags are reset, and a GLOBALERR screen sets only the global flag and skips the rows. Each
	 * row's ROWNR is used directly as a list index, so "0" addresses the first model, and a
	 * non-numeric value throws NumberFormatException.
	 */
	protected void updateViewObject(Operation updateOperation) {
		if (updateOperation.getContainer("SCREEN") != null) {
			Container screenContainer = updateOperation.getContainer("SCREEN");
			String function = g_viewObject.getUPDATE_FUNCTION();
			g_viewObject.addUpdateFields(screenContainer.getFieldMap(function));
			g_hasGlobalError = false;
			g_hasRowErrors = false;
			if (!screenContainer.isFieldValue("GLOBALERR")) {
				List<Row> rows = screenContainer.getRows();
				List<IModel> models = g_viewObject.getList();
				for (Row row : rows) {
					IModel mo = models.get(Integer.parseInt(row.getItemValue("ROWNR")));
					mo.addUpdateFields(row.getSortedItemsMapAsFieldsOld(function));
					if (mo.isFieldValue("ROWERR")) {
						g_hasRowErrors = true;
					}
					// Rows reported as done get setSelectFieldsEditable called with "false".
					if (mo.isFieldValue("ROWDONE")) {
						setSelectFieldsEditable(mo, "false");
					}
				}
			} else {
				g_hasGlobalError = true;
			}
		}
	}

	/**
	 * Each Button's selection is written as "true" or "false" to the model field named by its
	 * "fieldName" data; widgets that are not Buttons are skipped.
	 */
	protected void fillViewObjectFields() {
		Iterator<String> it = g_uiObjects.keySet().iterator();
		while (it.hasNext()) {
			String key = it.next();
			Object widget = g_uiObjects.get(key);
			if (widget instanceof Button) {
				Button btn = (Button) widget;
				String fieldName = (String) btn.getData("fieldName");
				g_viewObject.setFieldValue(fieldName, String.valueOf(btn.getSelection()));
			}
		}
	}

}
