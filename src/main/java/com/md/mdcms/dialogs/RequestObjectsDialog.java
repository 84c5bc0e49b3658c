/*
 * Shows request objects from the view model in a table, lets the user load further frames, and
 * sends a confirm request. The constructor binds the select field lists, and createDialogArea
 * builds the caption, toolbar, field widgets and table. Button presses go either to loadNextFrame
 * or to doConfirm. doConfirm calls RequestObjectsController.process, merges the SCREEN container
 * of the response into the view object and its rows, refreshes the table, and runs the next
 * function only when no error was flagged. All of these steps share the inherited g_ fields, such
 * as g_viewObject, g_tableViewer and the two error flags.
 */
package com.md.mdcms.dialogs;

import com.md.mdcms.MdLog;
import com.md.mdcms.MdUtil;
import com.md.mdcms.controller.NextFunctionController;
import com.md.mdcms.controller.RequestObjectsController;
import com.md.mdcms.dialogs.provider.MdRequestObjectsDialogEditingSupport;
import com.md.mdcms.dialogs.provider.MdRequestObjectsDialogLabelProvider;
import com.md.mdcms.exception.UserException;
import com.md.mdcms.model.Container;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.Item;
import com.md.mdcms.model.Model;
import com.md.mdcms.model.Operation;
import com.md.mdcms.model.RequestObject_Objects;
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

public class RequestObjectsDialog extends MdGridDialog {
	public static Logger LOG = LogManager.getLogger(RequestObjectsDialog.class);

	public RequestObjectsDialog(IModel listObject) {
		super(MdUtil.getShellWithLocation(), listObject, false);
		
		// Both lists are assigned straight from the static fields of RequestObject_Objects, so
		// every instance of this dialog reads the same lists.
		g_allSelectFieldList = RequestObject_Objects.allSelectFieldList;
		g_selectFieldList = RequestObject_Objects.selectFieldList;

	}

	@Override
	protected Point getInitialSize() {
		getShell().computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
		// The computed size is not used; the dialog always opens at 800 by 500 pixels whatever its
		// content.
		return new Point(800, 500);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		// g_parent must be set before fillCaption and createMenuToolbar run, and the title set
		// next is passed to the toolbar as both of its labels.
		g_parent = parent;
		parent.getShell().setText("Request objects dialog");
		fillCaption();

		parent.setLayout(MdUtil.createDefaultParentViewLayout(1));
		Composite container = (Composite) super.createDialogArea(parent);

		createMenuToolbar(g_parent.getShell().getText(), g_parent.getShell().getText(), true);

		container.setLayout(MdUtil.createDefaultParentViewLayout(1));

		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		container.setLayoutData(gd);

		// The map must exist before createDialogFieldsBrandNew fills it; fillViewObjectFields
		// later walks its entries.
		g_uiObjects = new HashMap<String, Object>();

		createDialogFieldsBrandNew(container, 4);

		createStandardReloadTableViewer(container, 1);

		parent.pack();
		return parent;
	}

	protected void createStandardReloadTableViewer(Composite container, int numColumns) {
		g_tableViewer = new TableViewer(container, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION);
		g_tableViewer.setContentProvider(new MdGridDialog.ViewContentProvider());

		// Columns are created before the label provider and input are set, so rows are labelled
		// against the final column set.
		createTableColumns();

		g_tableViewer.setLabelProvider(new MdRequestObjectsDialogLabelProvider(g_sessionId));
		g_tableViewer.setUseHashlookup(true);

		g_tableViewer.setInput(g_viewObject.getList());
		GridData gd = new GridData();
		gd.horizontalAlignment = SWT.FILL;
		gd.verticalAlignment = SWT.FILL;
		gd.grabExcessHorizontalSpace = true;
		gd.grabExcessVerticalSpace = true;
		gd.horizontalSpan = numColumns;
		g_tableViewer.getControl().setLayoutData(gd);
		g_tableViewer.refresh();

		// The frame size comes from preferences and falls back to 100 when the preference is not
		// set.
		g_subsequentFramesize = PreferenceHelper.getIntPreference("initialSubsequentFramesize", 100);
		if (g_viewObject.hasMoreObjectsToLoad()) {
			// The flag is only ever set to true here, and it decides whether the Load next frame
			// button is visible.
			g_listToLoad = true;
		}

		MdUtil.resizeTableColumns(g_tableViewer);
	}

	@Override
	public void createTableColumns() {
		List<Item> headerItems = new ArrayList<Item>(g_viewObject.getHeaders().values());
		// i counts only the columns actually created, so each editing support index matches its
		// table column index.
		int i = 0;
		TableViewerColumn tvc = null;
		int itemLength = 0;
		for (Item item : headerItems) {
			// Headers that are hidden or have empty text get no column and do not advance i.
			if (item.canVisible() && !item.getValue().equals("")) {
				tvc = new TableViewerColumn(g_tableViewer, SWT.NONE);
				itemLength = -1;
				try {
					tvc.getColumn().setText(item.getValue());

					if (i < 4) {
						// The first four columns get a fixed width of 60 pixels.
						itemLength = 60;
						tvc.setEditingSupport(new MdRequestObjectsDialogEditingSupport(g_tableViewer, i, this));
					} else {
						tvc.setEditingSupport(new MdRequestObjectsDialogEditingSupport(g_tableViewer, i, this));
					}

					if (itemLength < 0) {
						itemLength = item.getLength();

						if (item.getId().equals("MDOBJT")) {
							itemLength = 85;
						} else if (item.getId().equals("MDOBJA")) {
							itemLength = 110;
						} else if (item.getId().equals("MDOBJD")) {
							itemLength = 170;
						} else {
							// The width is the larger of the field length and the header text
							// length, scaled by 2 above 50 and by 8 otherwise. For example, length
							// 10 with header "Name" gives 10 * 8 = 80 pixels, and length 60 gives
							// 120.
							if (item.getValue().length() > itemLength) {
								itemLength = item.getValue().length();
							}

							if (itemLength > 50) {
								itemLength = itemLength * 2;
							} else {
								itemLength = itemLength * 8;
							}
						}
					}
					tvc.getColumn().setWidth(itemLength);
				} catch (Exception e) {
					// On any exception the header text is cleared, the width is left unset, and i
					// still advances.
					tvc.getColumn().setText("");
				}

				i++;
			}
		}

		g_tableViewer.getTable().setHeaderVisible(true);
		g_tableViewer.getTable().setLinesVisible(true);
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {

		createButton(parent, IDialogConstants.NEXT_ID, "Load next frame", false);
		if (g_viewObject.isAllowedTo("CONFIRM")) {
			createButton(parent, IDialogConstants.OK_ID, g_viewObject.getRequestCodeLabel("CONFIRM"), true);
		}

		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CLOSE_LABEL, false);

		checkSelections();
		getButton(IDialogConstants.NEXT_ID).setVisible(g_listToLoad);
	}

	/**
	 * Handle the load next frame, close and confirm buttons. Confirm is
	 * disabled while the request is processed.
	 */
	@Override
	protected void buttonPressed(int buttonId) {

		setDialogLocation();

		if (buttonId == IDialogConstants.NEXT_ID) {
			loadNextFrame();
		} else if (buttonId == IDialogConstants.CANCEL_ID) {
			super.buttonPressed(buttonId);
		} else if (buttonId == IDialogConstants.OK_ID) {
			getButton(IDialogConstants.OK_ID).setEnabled(false);
			// Form values are written into the model before the request is sent, and Confirm stays
			// disabled while the request runs.
			fillModelFields();
			doConfirm();
			getButton(IDialogConstants.OK_ID).setEnabled(true);
		}
	}

	private void loadNextFrame() {
		// must be executed first
		int til = g_tableViewer.getTable().getItemCount() - 1;
		loadNextFrameForTable();
		loadTableAndSort();
		// til is the last row index before loading. With 100 rows it is 99, so after the next
		// frame loads the selection lands on the former last row.
		g_tableViewer.getTable().setSelection(g_tableViewer.getTable().getItem(til));
		g_tableViewer.getTable().showSelection();
	}

	private void doConfirm() {
		try {
			// call backend for confirm request objects
			RequestObjectsController.process(g_viewObject);

			// if it is not a global error, we will update the row
			// selection fields
			updateViewObject();
			
			updateView();

			g_tableViewer.refresh(true);

			// The next function runs only when no global error and no row ROWERR was reported.
			if (!g_hasGlobalError && !g_hasRowErrors) {
				processNxtfun();
				g_tableViewer.refresh(true);
			}

			checkSelections();
		} catch (UserException e) {
			MdLog.logError(e);
		}
	}
	
	protected void updateView() {
		// Any previous error text is cleared first and shown again only when GLOBALERR is still
		// set.
		handleErrorText(false);
		
		if (g_viewObject.isFieldValue("GLOBALERR")) {
			handleErrorText(true);
		}
	}

	
	protected void updateViewObject() {
		// if there is an error we will give the view the
		// error so it knows what happened
		Operation operation = g_viewObject.getResponseOperation();
		// Without a SCREEN container the error flags keep their values from the previous response.
		if (operation.getContainer("SCREEN") != null) {
			Container screenContainer = operation.getContainer("SCREEN");
			String function = g_viewObject.getUPDATE_FUNCTION();

			g_viewObject.addUpdateFields(screenContainer.getFieldMap(function));
			g_hasGlobalError = false;
			g_hasRowErrors = false;

			if (!screenContainer.isFieldValue("GLOBALERR")) {
				List<Row> rows = screenContainer.getRows();

				List<IModel> models = g_viewObject.getList();
				IModel mo;
				for (Row row : rows) {
					// ROWNR is used directly as an index into the model list, so a value of 0 maps
					// to the first model.
					mo = models.get(Integer.parseInt(row.getItemValue("ROWNR")));
					mo.addUpdateFields(row.getSortedItemsMapAsFieldsOld(function));
					if (mo.isFieldValue("ROWERR")) {
						g_hasRowErrors = true;
					}
					
					// set field select editable to false, for the processed rows
					if (mo.isFieldValue("ROWDONE")) {
						// Processed rows have their select fields locked by passing the string
						// "false".
						setSelectFieldsEditable(mo, "false");
					}
				}

			} else {
				g_hasGlobalError = true;
			}
		}
	}

	private void processNxtfun() {
		// A new controller is built on each call and given the dialog and view object but no view,
		// with hasList set to true.
		NextFunctionController nextFunctionController = new NextFunctionController();
		nextFunctionController.setDialog(this);
		nextFunctionController.setHasList(true);
		nextFunctionController.setParentShell(g_parent.getShell());
		nextFunctionController.setView(null);
		nextFunctionController.setViewObject(g_viewObject);
		nextFunctionController.processNxtfun();
	}

	
	/**
	 * Only Button widgets are read; each writes "true" or "false" under the field name stored in
	 * its "fieldName" data.
	 */
	protected void fillViewObjectFields() {
		
		// get list control data fields and set the values to the view object
		for (String key : g_uiObjects.keySet()) {
			Object widget = g_uiObjects.get(key);
			// for now only buttons are checked for filling in the fields
			if (widget instanceof Button) {
				Button btn = (Button) widget;
				String fieldName = (String) btn.getData("fieldName");
				g_viewObject.setFieldValue(fieldName, String.valueOf(btn.getSelection()));
			}
		}	
	}
	
	/**
	 * Builds a model from a source model, taking its field mapping from the dialog and its fields
	 * and session id from the source, then sets ACTIVE to "true".
	 */
	private class FilterModel extends Model {

		private static final long serialVersionUID = -5565731525290021297L;

		/**
		 * Copy constructor
		 * @param sourceObject
		 */
		public FilterModel(IModel sourceObject) {

			fieldMapping = RequestObjectsDialog.this.createFieldMapping(sourceObject);
			setFields(sourceObject.getFields());
			getFields().put("ACTIVE", new Field("ACTIVE", "true", false));
			setSessionId(sourceObject.getSessionId());

		}

	}

}
