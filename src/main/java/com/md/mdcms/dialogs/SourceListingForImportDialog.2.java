/*
 * Shows source-listing-for-import rows in a scrollable table under a set of header fields, lets
 * the user mark rows through a Select/Unselect context menu, and sends the marked rows to
 * SourceListingForImportController when Confirm is pressed. Clicking a member column opens that
 * member's source, and clicking a CODE or TYPE difference opens a comparison of the two members.
 * After a confirm, updateViewObject merges the server's SCREEN response into the view object and
 * its row models. updateView then turns the returned error flags into field decorations and an
 * error banner. The inherited g_ fields hold the state these steps share: the view object, the
 * widget map g_uiObjects, the table viewer and the current selection.
 */
package com.md.mdcms.dialogs;

import com.md.mdcms.MdLog;
import com.md.mdcms.controller.CompareController;
import com.md.mdcms.controller.SourceListingForImportController;
import com.md.mdcms.model.Comparison;
import com.md.mdcms.model.Container;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.MdMessage;
import com.md.mdcms.model.Operation;
import com.md.mdcms.model.Row;
import com.md.mdcms.model.SourceListingForImport;
import com.md.mdcms.views.provider.MdSLIViewLabelProvider;

import java.util.HashMap;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.SWTResourceManager;

public class SourceListingForImportDialog extends MdGridDialog {

	/**
	 * Counts layout() calls; only the call made while it is still zero resizes the shell.
	 */
	private int layoutCounter = 0;
	private Action actionSelect;
	private Action actionUnselect;

	/**
	 * Create the dialog.
	 * 
	 * @param parentShell
	 */
	public SourceListingForImportDialog(Shell parentShell, IModel listObject) {
		super(parentShell, listObject, false);
		// Points the inherited select-field lists at SourceListingForImport's static lists, so the
		// first entry of g_selectFieldList is the column that Select and Unselect toggle.
		g_allSelectFieldList = SourceListingForImport.allSelectFieldList;
		g_selectFieldList = SourceListingForImport.selectFieldList;
		g_doNotSortWithFirstColumn = true;
	}

	/**
	 * Return the initial size of the dialog.
	 */
	@Override
	protected Point getInitialSize() {
		Point defaultSize = getShell().computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
		// Width is fixed at 1600 pixels; only the height comes from the shell's computed preferred
		// size.
		return new Point(1600, defaultSize.y);
	}

	/**
	 * Create contents of the dialog.
	 * 
	 * @param parent
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		g_parent = parent;
		g_parent.getShell().setText("Source listing for import");
		Composite container = (Composite) super.createDialogArea(parent);

		createMenuToolbar("Source Listing for Import", g_viewObject.createTitel(), true);

		g_scrolledComposite = new ScrolledComposite(container, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		g_scrolledComposite.setExpandHorizontal(true);
		g_scrolledComposite.setExpandVertical(true);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		g_scrolledComposite.setLayoutData(gd);

		g_compositeInScrolledComposite = new Composite(g_scrolledComposite, SWT.NONE);
		g_scrolledComposite.setContent(g_compositeInScrolledComposite);

		GridLayout layout = new GridLayout(4, false);
		layout.marginRight = 2;
		layout.marginLeft = 2;
		g_compositeInScrolledComposite.setLayout(layout);
		createStandardTableLabel(g_compositeInScrolledComposite, 4);
		g_tableLabel.setText(g_viewObject.createTitel());
		// A fresh widget map is created before the header fields are built; updateView,
		// updateViewWidgetSingleFields and handleObjectDecoration look widgets up in it.
		g_uiObjects = new HashMap<String, Object>();
		createDialogFieldsBrandNew(g_compositeInScrolledComposite, 4, true);

		// Check for empty list
		if (g_viewObject.getList() != null && g_viewObject.getList().isEmpty() == false) {
			// The label provider, table viewer and listeners are built only when there are rows;
			// with a null or empty list the yellow banner is shown instead and no table viewer is
			// created.
			g_tableLabelProvider = new MdSLIViewLabelProvider(g_sessionId);
			g_tableLabelProvider.setAllSelectFieldList(SourceListingForImport.allSelectFieldList);
			createStandardTableViewer(g_compositeInScrolledComposite, 4, true);
			hookListeners();
		} else {
			g_errorText.setText("no objects found");
			g_errorText.setBackground(SWTResourceManager.getColor(SWT.COLOR_YELLOW));
			g_errorText.setVisible(true);
		}

		MdLog.logError(LOG, "SourceListingForImportDialog container created", null);

		// The actions are made in both cases, but they can only be reached through the context
		// menu hooked below.
		makeActions();
		// The context menu needs the table viewer, which is only built when the list has rows.
		if (g_viewObject.getList() != null && g_viewObject.getList().isEmpty() == false) {
			hookContextMenu();
		}

		return container;
	}

	/**
	 * Builds the two context-menu actions; each is a closure class that receives this dialog, and
	 * each gets its label, tooltip and inherited icon here.
	 */
	protected void makeActions() {
		actionSelect = new SourceListingForImportDialogClosure(this);
		actionSelect.setText("Select");
		actionSelect.setToolTipText("Select");
		actionSelect.setImageDescriptor(addDescriptor);

		actionUnselect = new SourceListingForImportDialogClosure2(this);
		actionUnselect.setText("Unselect");
		actionUnselect.setToolTipText("Unselect");
		actionUnselect.setImageDescriptor(removeDescriptor);

	}

	/**
	 * Sets the first select field of every selected IModel row to "true" or "false", skipping
	 * non-IModel items. Select only changes rows whose field is editable and currently false,
	 * while Unselect clears any row that is currently true, even a non-editable one. Example: take
	 * three selected rows, one editable and false, one non-editable and false, one non-editable
	 * and true; Select changes only the first, Unselect only the third. Afterwards the select-all
	 * state and selection checks are recomputed and the table is refreshed with label updates.
	 */
	protected void doSelectUnselect(boolean select) {
		// loop through selection and set field
		for (Object object : g_selectedObjectsInView) {
			if (object instanceof IModel) {
				Field selField = ((IModel) object).getFieldsField(g_selectFieldList.get(0));
				if ((selField.canEdit() && select && !selField.getBooleanValue()) || (!select && selField.getBooleanValue())) {
					selField.setValue(String.valueOf(select));
				}
			}
		}
		setSelectAll();
		checkSelections();
		getTableViewer().refresh(true);
	}

	private void hookContextMenu() {
		// setRemoveAllWhenShown empties the menu before each showing, so it is refilled through
		// the listener each time it opens.
		MenuManager menuMgr = new MenuManager("#PopupMenu");
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new SourceListingForImportDialogClosure3(this));
		Menu menu = menuMgr.createContextMenu(g_tableViewer.getControl());
		g_tableViewer.getControl().setMenu(menu);
	}

	private void fillContextMenu(IMenuManager manager) {
		// setTableViewerSelection runs before the actions are added, on every opening of the menu.
		setTableViewerSelection();
		manager.add(actionSelect);
		manager.add(actionUnselect);
	}

	protected void hookListeners() {
		hookMouseAndKeyListenersForTableViewer();
		g_tableViewer.addSelectionChangedListener(new SourceListingForImportDialogClosure4(this));
	}

	/**
	 * Dispatches on the clicked column. MDIMBR opens the member named by MDILIB/MDISFL/MDIMBR, and
	 * MDLMBR opens the one named by MDLLIB/MDLSFL/MDLMBR. MDDIFF compares those two members, but
	 * only when its value is CODE or TYPE. A click on any other column, or with a null column
	 * name, does nothing.
	 */
	protected void processLeftMouseClick(IModel selectedObject) {
		// Process normal left mouse click here
		if (g_selectedColumnName != null && g_selectedColumnName.equals("MDIMBR")) {
			// sourceAction is given a new model with the library, file and member under SRCLIB,
			// SRCFIL and SRCMBR, together with the row's MDAGP and MDLVL.
			IModel obj = new SourceListingForImport();
			obj.setSessionId(g_sessionId);
			obj.putField(new Field("MDAGP", selectedObject.getFieldValue("MDAGP")));
			obj.putField(new Field("MDLVL", selectedObject.getFieldValue("MDLVL")));
			obj.putField(new Field("SRCLIB", selectedObject.getFieldValue("MDILIB")));
			obj.putField(new Field("SRCFIL", selectedObject.getFieldValue("MDISFL")));
			obj.putField(new Field("SRCMBR", selectedObject.getFieldValue("MDIMBR")));
			sourceAction(obj, false, false);
		} else if (g_selectedColumnName != null && g_selectedColumnName.equals("MDLMBR")) {
			IModel obj = new SourceListingForImport();
			obj.setSessionId(g_sessionId);
			obj.putField(new Field("MDAGP", selectedObject.getFieldValue("MDAGP")));
			obj.putField(new Field("MDLVL", selectedObject.getFieldValue("MDLVL")));
			obj.putField(new Field("SRCLIB", selectedObject.getFieldValue("MDLLIB")));
			obj.putField(new Field("SRCFIL", selectedObject.getFieldValue("MDLSFL")));
			obj.putField(new Field("SRCMBR", selectedObject.getFieldValue("MDLMBR")));
			sourceAction(obj, false, false);
		} else if (g_selectedColumnName != null && g_selectedColumnName.equals("MDDIFF") && (selectedObject.getFieldValue("MDDIFF").equals("CODE") || selectedObject.getFieldValue("MDDIFF").equals("TYPE"))) {
			// Side 1 of the comparison is the member from the MDI columns and side 2 the member
			// from the MDL columns.
			IModel compModel = new Comparison();
			compModel.setSessionId(selectedObject.getSessionId());
			compModel.putField(new Field("MDAGP", selectedObject.getFieldValue("MDAGP")));
			compModel.putField(new Field("MDLVL", selectedObject.getFieldValue("MDLVL")));
			compModel.putField(new Field("SRCTYP1", "M"));
			compModel.putField(new Field("MDSLIB1", selectedObject.getFieldValue("MDILIB")));
			compModel.putField(new Field("MDSFIL1", selectedObject.getFieldValue("MDISFL")));
			compModel.putField(new Field("MDSMBR1", selectedObject.getFieldValue("MDIMBR")));
			compModel.putField(new Field("SRCTYP2", "M"));
			compModel.putField(new Field("MDSLIB2", selectedObject.getFieldValue("MDLLIB")));
			compModel.putField(new Field("MDSFIL2", selectedObject.getFieldValue("MDLSFL")));
			compModel.putField(new Field("MDSMBR2", selectedObject.getFieldValue("MDLMBR")));
			CompareController compareController = new CompareController();
			compareController.compareAction(compModel, "COMPARE");
		}
	}

	/**
	 * Create contents of the button bar.
	 * 
	 * @param parent
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// The Confirm button exists only when the view object allows CONFIRM, and it starts
		// disabled; code that touches OK_ID must allow for it being absent.
		if (g_viewObject.isAllowedTo("CONFIRM")) {
			createButton(parent, IDialogConstants.OK_ID, g_viewObject.getRequestCodeLabel("CONFIRM"), false);
			getButton(IDialogConstants.OK_ID).setEnabled(false);
		}
		createButton(parent, IDialogConstants.CLOSE_ID, IDialogConstants.CLOSE_LABEL, false);
		// checkSelections runs once both buttons exist.
		checkSelections();
		MdLog.logError(LOG, "createButtonsForButtonBar before layout", null);
		layout();
		MdLog.logError(LOG, "createButtonsForButtonBar after layout", null);
	}

	@Override
	protected void buttonPressed(int buttonId) {
		setDialogLocation();
		if (buttonId == IDialogConstants.OK_ID) {
			doConfirm();
		} else {
			// Every button other than OK, including Close, is passed on as CANCEL_ID, so the
			// dialog closes with the cancel return code.
			super.buttonPressed(IDialogConstants.CANCEL_ID);
		}
	}

	/**
	 * Confirm keeps the dialog open. It copies widget values into the model, sends the model to
	 * the controller, merges the response, redraws, and then reselects the last row that was
	 * highlighted before. The indices are captured first because refreshing the table can change
	 * its selection. Any exception in these steps is reported through MdMessage instead of
	 * propagating.
	 */
	private void doConfirm() {
		try {
			int[] selectionIndices = g_tableViewer.getTable().getSelectionIndices();

			fillModelFields();
			SourceListingForImportController.process(g_viewObject);
			updateViewObject();
			updateView();
			g_tableViewer.refresh(true);
			checkSelections();
			if (selectionIndices.length > 0) {
				// Example: with rows 2, 5 and 7 highlighted before confirming, only row 7 is
				// selected afterwards.
				g_tableViewer.getTable().setSelection(selectionIndices[selectionIndices.length - 1]);
			}
			layout();

		} catch (Exception e) {
			new MdMessage(g_sessionId, 30, "processing confirm", e, true);
		}
	}

	/**
	 * Merges the SCREEN container of the response into the view object using its update function,
	 * and resets both error flags. With a global error the rows are left unchanged. Otherwise each
	 * response row is matched to a model by ROWNR; g_hasRowErrors is set when that model has
	 * ROWERR, and rows marked ROWDONE get their select fields locked. Without a SCREEN container
	 * nothing changes, not even the flags.
	 */
	@SuppressWarnings("unchecked")
	protected void updateViewObject() {
		Operation operation = (Operation) g_viewObject.getResponseOperation();
		if (operation.getContainer("SCREEN") != null) {
			Container screenContainer = (Container) operation.getContainer("SCREEN");
			String function = g_viewObject.getUPDATE_FUNCTION();
			g_viewObject.addUpdateFields(screenContainer.getFieldMap(function));
			g_hasGlobalError = false;
			g_hasRowErrors = false;
			if (screenContainer.isFieldValue("GLOBALERR") == false) {
				List<Row> rows = screenContainer.getRows();
				List<IModel> models = g_viewObject.getList();
				for (Row row : rows) {
					// ROWNR is a zero-based index into the model list, so "3" updates the fourth
					// model; a non-numeric value throws NumberFormatException, which doConfirm
					// catches and reports.
					IModel mo = models.get(Integer.parseInt(row.getItemValue("ROWNR")));
					mo.addUpdateFields(row.getSortedItemsMapAsFieldsOld(function));
					if (mo.isFieldValue("ROWERR")) {
						g_hasRowErrors = true;
					}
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
	 * Clears the banner and hides all four header decorations. Then, only if GLOBALERR is set, it
	 * shows the decoration for each field whose error flag is set, along with the message and its
	 * color. MDRFP, MDPROJ, MDTASK and MDSTSK must each map to a Text in g_uiObjects that carries
	 * a decoration under "decoration".
	 */
	protected void updateView() {
		g_errorText.setText("");
		g_errorText.setVisible(false);
		Text rfpText = (Text) g_uiObjects.get("MDRFP");
		ControlDecoration rfpControlDecoration = (ControlDecoration) rfpText.getData("decoration");
		rfpControlDecoration.hide();

		Text projText = (Text) g_uiObjects.get("MDPROJ");
		ControlDecoration projControlDecoration = (ControlDecoration) projText.getData("decoration");
		projControlDecoration.hide();

		Text taskText = (Text) g_uiObjects.get("MDTASK");
		ControlDecoration taskControlDecoration = (ControlDecoration) taskText.getData("decoration");
		taskControlDecoration.hide();

		Text stskText = (Text) g_uiObjects.get("MDSTSK");
		ControlDecoration stskControlDecoration = (ControlDecoration) stskText.getData("decoration");
		stskControlDecoration.hide();

		if (g_viewObject.isFieldValue("GLOBALERR")) {
			// Handle global error
			if (g_viewObject.isFieldValue("RFPERR")) {
				rfpControlDecoration.show();
			}
			if (g_viewObject.isFieldValue("PROJERR")) {
				projControlDecoration.show();
			}
			if (g_viewObject.isFieldValue("TASKERR")) {
				taskControlDecoration.show();
			}
			if (g_viewObject.isFieldValue("STSKERR")) {
				stskControlDecoration.show();
			}
			g_errorText.setText(g_viewObject.getErrorMessage());
			g_errorText.setVisible(true);
			g_errorText.setBackground(g_viewObject.getErrorColor());
		}
	}

	/**
	 * Copies view-object values into every Button and Text in the widget map, keyed by each
	 * widget's fieldName data. A Button is checked only by a case-insensitive "true", since
	 * Boolean.valueOf maps null and anything else to false.
	 */
	protected void updateViewWidgetSingleFields() {
		String fieldName = null;
		String fieldValue = null;
		for (Object widget : g_uiObjects.values()) {
			if (widget instanceof Button) {
				Button btn = (Button) widget;
				fieldName = (String) btn.getData("fieldName");
				fieldValue = g_viewObject.getFieldValue(fieldName);
				btn.setSelection(Boolean.valueOf(fieldValue));
			} else if (widget instanceof Text) {
				Text text = (Text) widget;
				fieldName = (String) text.getData("fieldName");
				fieldValue = g_viewObject.getFieldValue(fieldName);
				text.setText(fieldValue);
			}
		}
	}

	/**
	 * Shows or hides the decoration of the named Text; does nothing when the widget map is null or
	 * empty or holds nothing under that name.
	 */
	protected void handleObjectDecoration(String fieldName, boolean enabled) {
		if (g_uiObjects != null && g_uiObjects.isEmpty() == false) {
			Text text = (Text) g_uiObjects.get(fieldName);
			if (text != null) {
				ControlDecoration controlDecoration = (ControlDecoration) text.getData("decoration");
				if (enabled) {
					controlDecoration.show();
				} else {
					controlDecoration.hide();
				}
			}
		}
	}

	/**
	 * Only the first call resizes the shell, to 1400 pixels wide at its current height; later
	 * calls, such as the one after each confirm, only advance the counter.
	 */
	@Override
	public void layout() {

		// first shell size
		Point point = g_parent.getShell().getSize();
		int x = point.x;

		if (layoutCounter == 0) {
			g_parent.getShell().setSize(1400, point.y);
		}
		layoutCounter++;
	}

	/**
	 * Static bridge that runs the private fillContextMenu for the given dialog and menu manager.
	 */
	static void access$0(SourceListingForImportDialog dialog, IMenuManager manager) {
		dialog.fillContextMenu(manager);
	}

}
