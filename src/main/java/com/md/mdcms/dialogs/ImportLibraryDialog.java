/*
 * Shows a library list model in an editable table beneath a filter part, lets the user load
 * further frames of rows, and sends the model off for confirmation. On Confirm, the model's fields
 * are filled and the model goes through ImportLibraryController; the returned operation's SCREEN
 * container is merged back into the view object and into each list entry named by a row's ROWNR.
 * The row and global error flags set during that merge decide whether the next-function step runs.
 * The dialog shares g_viewObject, g_tableViewer and g_listToLoad across creation and button
 * handling.
 */
package com.md.mdcms.dialogs;

import com.md.mdcms.MdLog;
import com.md.mdcms.MdUtil;
import com.md.mdcms.controller.ImportLibraryController;
import com.md.mdcms.controller.NextFunctionController;
import com.md.mdcms.dialogs.provider.MdImportLibraryDialogLabelProvider;
import com.md.mdcms.dialogs.provider.MdImportLibraryEditingSupport;
import com.md.mdcms.exception.UserException;
import com.md.mdcms.model.Container;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.Item;
import com.md.mdcms.model.Model;
import com.md.mdcms.model.Operation;
import com.md.mdcms.model.RequestObject_Library;
import com.md.mdcms.model.Row;
import com.md.mdcms.preferences.PreferenceHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

public class ImportLibraryDialog extends MdGridDialog
{
	// -------------------------------------------------------------------
	public static Logger LOG = LogManager.getLogger(ImportLibraryDialog.class);

	// -------------------------------------------------------------------
	public ImportLibraryDialog(IModel listObject) {
		super(Display.getDefault().getActiveShell(), listObject, false);
		// These are reference assignments, so the dialog works on the same static lists held by
		// RequestObject_Library.
		g_allSelectFieldList = RequestObject_Library.allSelectFieldList;
		g_selectFieldList = RequestObject_Library.selectFieldList;
	}

	// -------------------------------------------------------------------
	@Override
	protected Point getInitialSize() {
		Point defaultSize = this.getShell().computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
		// The width is fixed at 900 pixels; only the height follows the shell's computed preferred
		// size.
		return (new Point(900, defaultSize.y));
	}

	// -------------------------------------------------------------------
	@Override
	protected Control createDialogArea(Composite parent) {
		// g_parent is stored first because createMenuToolbar and createButtonsForButtonBar reach
		// the shell through it.
		g_parent = parent;
		fillCaption();
		parent.setLayout(MdUtil.createDefaultParentViewLayout(1));
		Composite container = (Composite) super.createDialogArea(parent);
		// The toolbar takes the shell's title text as it stands at this point, after fillCaption
		// has run.
		createMenuToolbar(g_parent.getShell().getText(), g_parent.getShell().getText(), false);
		container.setLayout(MdUtil.createDefaultParentViewLayout(1));
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		container.setLayoutData(gd);
		// The filter part works on a FilterModel built from the view object, with ACTIVE set to
		// "true".
		createFilterPart(container, new FilterModel(g_viewObject), true, 1);
		// The map is created fresh before the dialog fields are built; fillViewObjectFields later
		// reads the Button widgets from it.
		g_uiObjects = new HashMap<String, Object>();
		createDialogFieldsBrandNew(container, 4);
		createStandardReloadTableViewer(container, 1);
		return (parent);
	}

	// -------------------------------------------------------------------
	protected void createStandardReloadTableViewer(Composite container, int numColumns) {
		g_tableViewer = new TableViewer(container, SWT.V_SCROLL | SWT.H_SCROLL | SWT.FULL_SELECTION | SWT.SINGLE);
		g_tableViewer.setContentProvider(new ViewContentProvider());
		createTableColumns();
		g_tableViewer.setLabelProvider(new MdImportLibraryDialogLabelProvider(g_sessionId));
		g_tableViewer.setUseHashlookup(true);
		g_tableViewer.setInput(g_viewObject.getList());
		GridData gd1 = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd1.horizontalSpan = numColumns;
		g_tableViewer.getControl().setLayoutData(gd1);
		g_tableViewer.refresh();
		// If the preference is unset, subsequent frames use 100.
		g_subsequentFramesize = PreferenceHelper.getIntPreference("initialSubsequentFramesize", 100);
		// This is the only place g_listToLoad is set; JFace builds the button bar after the dialog
		// area, so the Next button's visibility reflects this value.
		if (g_viewObject.hasMoreObjectsToLoad()) {
			g_listToLoad = true;
		}
		MdUtil.resizeTableColumns(g_tableViewer);
	}

	// -------------------------------------------------------------------
	@Override
	public void createTableColumns() {
		List<Item> headerItems = new ArrayList<Item>(g_viewObject.getHeaders().values());
		int i = 0;
		for (Item item : headerItems) {
			// Hidden headers and headers with empty text get no column, and i counts only created
			// columns. For headers A (visible), B (hidden) and C (visible), A gets "ci" 0 and C
			// gets "ci" 1.
			if (item.canVisible() && (!item.getValue().equals(""))) {
				TableViewerColumn tvc = new TableViewerColumn(g_tableViewer, SWT.NONE);
				try {
					tvc.getColumn().setText(item.getValue());
					if (i == 0) {
						tvc.setEditingSupport(new MdImportLibraryEditingSupport(g_tableViewer, i, this));
					} else {
						tvc.setEditingSupport(new MdImportLibraryEditingSupport(g_tableViewer, i, this));
					}
					tvc.getColumn().setData("ci", i);
					tvc.getColumn().setData("fieldName", item.getId());
					tvc.getColumn().addListener(SWT.Selection, new TableSortListener());
				} catch (Exception e) {
					// If column setup fails, the column keeps an empty header, but it still takes
					// the next index.
					tvc.getColumn().setText("");
				}
				i++;
			}
		}
		g_tableViewer.getTable().setHeaderVisible(true);
		g_tableViewer.getTable().setLinesVisible(true);
	}

	// -------------------------------------------------------------------
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.NEXT_ID, "Load next frame", false);
		// The Confirm button exists only when the model allows CONFIRM, and its label comes from
		// the model.
		if (g_viewObject.isAllowedTo("CONFIRM"))
			createButton(parent, IDialogConstants.OK_ID, g_viewObject.getRequestCodeLabel("CONFIRM"), true);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CLOSE_LABEL, false);
		checkSelections();
		// The Next button is always created above, so getButton returns it here; it is hidden when
		// no further frame was pending at creation.
		this.getButton(IDialogConstants.NEXT_ID).setVisible(g_listToLoad);
		g_parent.pack();
	}

	// -------------------------------------------------------------------
	@Override
	protected void buttonPressed(int buttonId) {
		// The dialog location is recorded for every button, Close included.
		setDialogLocation();
		if (buttonId == IDialogConstants.NEXT_ID) {
			loadNextFrame();
			MdUtil.resizeTableColumns(g_tableViewer);
		}
		// Only Close reaches the superclass. OK is handled here without calling super, so
		// confirming leaves the dialog open to show the row results.
		if (buttonId == IDialogConstants.CANCEL_ID) {
			super.buttonPressed(buttonId);
		} else if (buttonId == IDialogConstants.OK_ID) {
			fillModelFields();
			doConfirm();
			MdUtil.resizeTableColumns(g_tableViewer);
		}
	}

	// -------------------------------------------------------------------
	private void loadNextFrame() {
		// til is the index of the last row before loading. With 100 rows, til is 99, and after
		// loading and sorting, item 99 is selected so the view scrolls to where the new frame
		// begins.
		int til = g_tableViewer.getTable().getItemCount() - 1;
		loadNextFrameForTable();
		loadTableAndSort();
		g_tableViewer.getTable().setSelection((g_tableViewer.getTable().getItem(til)));
		g_tableViewer.getTable().showSelection();
	}

	// -------------------------------------------------------------------
	private void doConfirm() {
		try {
			// A UserException from any step here is logged and the dialog stays as it was.
			Operation updOperation = ImportLibraryController.process(g_viewObject);
			updateViewObject(updOperation);
			updateView(updOperation);
			g_tableViewer.refresh(true);
			// The next function runs only when no row reported an error and no global error was
			// reported.
			if (g_hasRowErrors == false && g_hasGlobalError == false) {
				// Both flags are set in updateViewObject just above, so they reflect this
				// confirmation only.
				processNxtfun();
				g_tableViewer.refresh(true);
			}
			checkSelections();
		} catch (UserException e) {
			MdLog.logError(e);
		}
	}

	// -------------------------------------------------------------------
	protected void updateView(Operation operation) {
		String operationErrorText = operation.getErrorMessage();
		// The operation's message is shown as a normal error first. When GLOBALERR is "true", the
		// same text is handled again as a global error.
		handleErrorText(operationErrorText, false);
		String globalErr = operation.getContainerScreenValue("GLOBALERR");
		if (globalErr.equals("true")) {
			handleErrorText(operationErrorText, true);
			
		}
	}

	// -------------------------------------------------------------------
	protected void updateViewObject(Operation operation) {
		// Without a SCREEN container nothing is merged, and the error flags keep their earlier
		// values.
		if (operation.getContainer("SCREEN") != null) {
			Container screenContainer = operation.getContainer("SCREEN");
			String function = g_viewObject.getUPDATE_FUNCTION();
			g_viewObject.addUpdateFields(screenContainer.getFieldMap(function));
			g_hasGlobalError=false;
			g_hasRowErrors=false;
			// When GLOBALERR is set, the rows are not merged at all and only the global flag is
			// raised.
			if (!screenContainer.isFieldValue("GLOBALERR")) {
				List<Row> rows = screenContainer.getRows();
				List<IModel> models = g_viewObject.getList();
				// each returned row refers to its list entry by index (ROWNR)
				for (Row row : rows) {
					// ROWNR is used directly as a zero-based list index, so ROWNR "3" updates the
					// fourth entry.
					IModel mo = models.get(Integer.parseInt(row.getItemValue("ROWNR")));
					mo.addUpdateFields(row.getSortedItemsMapAsFieldsOld(function));
					if (mo.isFieldValue("ROWERR"))
						g_hasRowErrors=true;
					// Rows marked done get their select fields made non-editable, so finished rows
					// cannot be changed again.
					if (mo.isFieldValue("ROWDONE")) {
						setSelectFieldsEditable(mo,"false");
					}
				}
			} else
				g_hasGlobalError = true;
		}
	}

	// -------------------------------------------------------------------
	private void processNxtfun() {
		// The controller gets the dialog, the parent shell, the list flag and the view object,
		// with no view, before processNxtfun runs.
		NextFunctionController nextFunctionController = new NextFunctionController();
		nextFunctionController.setDialog(this);
		nextFunctionController.setHasList(true);
		nextFunctionController.setParentShell(g_parent.getShell());
		nextFunctionController.setView(null);
		nextFunctionController.setViewObject(g_viewObject);
		nextFunctionController.processNxtfun();
	}

	// -------------------------------------------------------------------
	protected void fillViewObjectFields() {
		// Only Button widgets contribute. Each stores "true" or "false" under the field name held
		// in its "fieldName" data.
		for (String key : g_uiObjects.keySet()) {
			Object widget = g_uiObjects.get(key);
			if (widget instanceof Button) {
				Button btn = (Button) widget;
				String fieldName = (String) btn.getData("fieldName");
				g_viewObject.setFieldValue(fieldName, String.valueOf(btn.getSelection()));
			}
		}
	}

	// -------------------------------------------------------------------
	private class FilterModel extends Model {

		private static final long serialVersionUID = -5565731525290021297L;

		/**
		 * The field mapping comes from the enclosing dialog. The fields, with ACTIVE put as
		 * "true", and the session id come from the source model.
		 */
		public FilterModel(IModel sourceObject) {
			this.fieldMapping = ImportLibraryDialog.this.createFieldMapping(sourceObject);
			setFields(sourceObject.getFields());
			getFields().put("ACTIVE", new Field("ACTIVE", "true",false));
			setSessionId(sourceObject.getSessionId());
		}
	}

}
