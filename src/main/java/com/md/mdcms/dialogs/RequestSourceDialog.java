/*
 * Shows a grid dialog over a list model, with dialog fields above an editable table of list
 * entries and buttons to load another frame, confirm and close. createDialogArea builds the fields
 * and then the table, and createTableColumns sizes each column from the model's header items. On
 * confirm, the dialog fields are written into the model and the request is sent through
 * RequestSourceController. The response's SCREEN container is then merged back into the model and
 * its rows, and the next function runs only when no error came back. State is shared with the base
 * class through the g_ fields.
 */
package com.md.mdcms.dialogs;

import com.md.mdcms.MdLog;
import com.md.mdcms.MdUtil;
import com.md.mdcms.controller.NextFunctionController;
import com.md.mdcms.controller.RequestSourceController;
import com.md.mdcms.dialogs.provider.MdRequestSourceDialogEditingSupport;
import com.md.mdcms.dialogs.provider.MdRequestSourceDialogLabelProvider;
import com.md.mdcms.exception.UserException;
import com.md.mdcms.model.Container;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.Item;
import com.md.mdcms.model.Model;
import com.md.mdcms.model.Operation;
import com.md.mdcms.model.RequestObject_Source;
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

public class RequestSourceDialog extends MdGridDialog {

	/**
	 * Opens on the default display's active shell. The select field lists are taken by reference
	 * from static lists on RequestObject_Source, not built per dialog.
	 */
	public RequestSourceDialog(IModel listObject) {
		super(Display.getDefault().getActiveShell(), listObject, false);
		g_allSelectFieldList = RequestObject_Source.allSelectFieldList;
		g_selectFieldList = RequestObject_Source.selectFieldList;
	}

	public static Logger LOG = LogManager.getLogger(RequestSourceDialog.class);

	@Override
	protected Point getInitialSize() {
		return new Point(600, 500);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		g_parent = parent;
		parent.getShell().setText("Request source dialog");
		fillCaption();
		parent.setLayout(MdUtil.createDefaultParentViewLayout(1));
		Composite container = (Composite) super.createDialogArea(parent);
		// The shell title set above is passed as both toolbar captions, so the title has to be set
		// before this call.
		createMenuToolbar(g_parent.getShell().getText(), g_parent.getShell().getText(), true);
		container.setLayout(MdUtil.createDefaultParentViewLayout(1));
		GridData gd = new GridData(GridData.FILL, GridData.FILL, true, true);
		container.setLayoutData(gd);
		// A fresh widget map is made each time the area is built; fillViewObjectFields iterates
		// this map.
		g_uiObjects = new HashMap<>();
		createDialogFieldsBrandNew(container, 4);
		createStandardReloadTableViewer(container, 1);
		parent.pack();
		return parent;
	}
	
	/**
	 * The content provider is set before the columns are created, and the label provider after.
	 * numColumns only sets the table's horizontal span in the grid.
	 */
	protected void createStandardReloadTableViewer(Composite container, int numColumns) {
		g_tableViewer = new TableViewer(container, SWT.SINGLE | SWT.V_SCROLL | SWT.H_SCROLL | SWT.FULL_SELECTION);
		g_tableViewer.setContentProvider(new MdGridDialog.ViewContentProvider());
		createTableColumns();
		g_tableViewer.setLabelProvider(new MdRequestSourceDialogLabelProvider(g_sessionId));
		g_tableViewer.setUseHashlookup(true);
		g_tableViewer.setInput(g_viewObject.getList());
		GridData gd = new GridData();
		gd.horizontalAlignment = GridData.FILL;
		gd.verticalAlignment = GridData.FILL;
		gd.grabExcessHorizontalSpace = true;
		gd.grabExcessVerticalSpace = true;
		gd.horizontalSpan = numColumns;
		g_tableViewer.getControl().setLayoutData(gd);
		g_tableViewer.refresh();
		// The frame size falls back to 100 when the preference is absent.
		g_subsequentFramesize = PreferenceHelper.getIntPreference("initialSubsequentFramesize", 100);
		// g_listToLoad is only ever set true here; createButtonsForButtonBar reads it to show the
		// load button.
		if (g_viewObject.hasMoreObjectsToLoad())
			g_listToLoad = true;
		MdUtil.resizeTableColumns(g_tableViewer);
	}

	@Override
	public void createTableColumns() {
		// Only header items that are visible and have a non-empty caption get a column, so i is
		// the index among created columns, not the header position. It is also the index passed to
		// the editing support.
		List<Item> headerItems = new ArrayList<Item>(g_viewObject.getHeaders().values());
		int i = 0;
		int itemLength = 0;
		for (Item item : headerItems) {
			if (item.canVisible() && !item.getValue().equals("")) {
				TableViewerColumn tvc = new TableViewerColumn(g_tableViewer, SWT.NONE);
				itemLength = -1;
				try {
					tvc.getColumn().setText(item.getValue());
					// The first four created columns get a fixed width of 60 pixels.
					if (i < 4) {
						itemLength = 60;
						tvc.setEditingSupport(new MdRequestSourceDialogEditingSupport(g_tableViewer, i, this));
					}
					else {
						tvc.setEditingSupport(new MdRequestSourceDialogEditingSupport(g_tableViewer, i, this));
					}
					if (itemLength < 0) {
						itemLength = item.getLength();
						if (item.getId().equals("MDOBJT"))
							itemLength = 85;
						else if (item.getId().equals("MDOBJA"))
							itemLength = 110;
						else if (item.getId().equals("MDOBJD"))
							itemLength = 170;
						else {
							// For other ids, the larger of field length and caption length is
							// scaled. A length of 10 with caption "Library" (7 characters) gives
							// 10 * 8 = 80, and a length of 60 gives 60 * 2 = 120.
							if (item.getValue().length() > itemLength) {
								itemLength = item.getValue().length();
							}
							if (itemLength > 50)
								itemLength = itemLength * 2;
							else
								itemLength = itemLength * 8;
						}
					}
					tvc.getColumn().setWidth(itemLength);
				} catch (Exception e) {
					// On any failure the caption is blanked, and i still advances, so the later
					// columns keep their indexes.
					tvc.getColumn().setText("");
				}
				i++;
			}
		}
		g_tableViewer.getTable().setHeaderVisible(true);
		g_tableViewer.getTable().setLinesVisible(true);
	}

	private class FilterModel extends Model {
		private static final long serialVersionUID = -5565731525290021297L;

		/**
		 * Builds a model from the source's field mapping, fields and session id, and adds an
		 * ACTIVE field with the value "true".
		 */
		public FilterModel(IModel sourceObject) {
			this.fieldMapping = RequestSourceDialog.this.createFieldMapping(sourceObject);
			this.setFields(sourceObject.getFields());
			this.getFields().put("ACTIVE", new Field("ACTIVE", "true", false));
			this.setSessionId(sourceObject.getSessionId());
		}
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// Id 15 is the load-next-frame button; it must be created before getButton(15) below.
		createButton(parent, 15, "Load next frame", false);
		if (g_viewObject.isAllowedTo("CONFIRM")) {
			createButton(parent, IDialogConstants.OK_ID, g_viewObject.getRequestCodeLabel("CONFIRM"), true);
		}
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CLOSE_LABEL, false);
		checkSelections();
		getButton(15).setVisible(g_listToLoad);
	}

	@Override
	protected void buttonPressed(int buttonId) {
		// The dialog's location is recorded before any button action runs.
		setDialogLocation();
		if (buttonId == 15) {
			loadNextFrame();
		} else if (buttonId == IDialogConstants.CANCEL_ID) {
			super.buttonPressed(buttonId);
		} else if (buttonId == IDialogConstants.OK_ID) {
			// Confirm leaves the dialog open, so the results are shown in place.
			fillModelFields();
			doConfirm();
		}
	}

	private void loadNextFrame() {
		// This remembers the index of the last row before loading, so that after the reload the
		// selection lands where the new rows begin.
		int til = g_tableViewer.getTable().getItemCount() - 1;
		loadNextFrameForTable();
		loadTableAndSort();
		g_tableViewer.getTable().setSelection(g_tableViewer.getTable().getItem(til));
		g_tableViewer.getTable().showSelection();
	}

	private void doConfirm() {
		try {
			RequestSourceController.process(g_viewObject);
			updateViewObject();
			updateView();
			g_tableViewer.refresh(true);
			// The next function runs only when no global error and no row ROWERR was reported in
			// the response just applied.
			if (!g_hasGlobalError && !g_hasRowErrors) {
				processNxtfun();
				g_tableViewer.refresh(true);
			}
			checkSelections();
		} catch (UserException e) {
			MdLog.logError(e);
		}
	}
	
	/**
	 * The error text is cleared first and shown again only when the model's GLOBALERR is set.
	 */
	protected void updateView() {
		handleErrorText(false);
		if (g_viewObject.isFieldValue("GLOBALERR")) {
			handleErrorText(true);
		}
	}

	@SuppressWarnings("unchecked")
	protected void updateViewObject() {
		Operation operation = g_viewObject.getResponseOperation();
		if (operation.getContainer("SCREEN") != null) {
			Container screenContainer = operation.getContainer("SCREEN");
			String function = g_viewObject.getUPDATE_FUNCTION();
			g_viewObject.addUpdateFields(screenContainer.getFieldMap(function));
			g_hasGlobalError = false;
			g_hasRowErrors = false;
			if (!screenContainer.isFieldValue("GLOBALERR")) {
				List<Row> rows = screenContainer.getRows();
				List<IModel> models = g_viewObject.getList();
				for (Row row : rows) {
					// ROWNR is used as a zero-based index into the model list, so "3" updates the
					// fourth entry.
					IModel mo = models.get(Integer.parseInt(row.getItemValue("ROWNR")));
					mo.addUpdateFields(row.getSortedItemsMapAsFieldsOld(function));
					if (mo.isFieldValue("ROWERR"))
						g_hasRowErrors = true;
					if (mo.isFieldValue("ROWDONE")) {
						// Rows reported as done get their select fields made read-only.
						setSelectFieldsEditable(mo, "false");
					}
				}
			} else g_hasGlobalError = true;
		}
	}
	
	protected void fillViewObjectFields() {
		for (String key : g_uiObjects.keySet()) {
			Object widget = g_uiObjects.get(key);
			if (widget instanceof Button) {
				Button btn = (Button) widget;
				String fieldName = (String) btn.getData("fieldName");
				// Each Button writes its selection as "true" or "false" into the field named by
				// its "fieldName" data.
				g_viewObject.setFieldValue(fieldName, String.valueOf(btn.getSelection()));
			}
		}
	}
	
	private void processNxtfun() {
		// Hands this dialog, its shell and its model to the controller, marked as having a list
		// and with no view.
		NextFunctionController nextFunctionController = new NextFunctionController();
		nextFunctionController.setDialog(this);
		nextFunctionController.setHasList(true);
		nextFunctionController.setParentShell(g_parent.getShell());
		nextFunctionController.setView(null);
		nextFunctionController.setViewObject(g_viewObject);
		nextFunctionController.processNxtfun();
	}

}
