/*
 * Shows a table of rows, each pairing an RFP source with a branch source, and lets the user open
 * either side, compare them, or toggle a row's resolution status. createDialogArea builds a
 * toolbar, error text, filter fields, one button per request code and the table. A button press
 * reloads g_viewObject through ListDataController with that request code. A table selection is
 * routed by clicked column name to sourceAction, doCompare or doStatusChange. The inherited
 * g_viewObject, g_tableViewer and g_selectedColumnName hold the state these steps share.
 */
package com.md.mdcms.dialogs;

import com.md.mdcms.MdLog;
import com.md.mdcms.MdUtil;
import com.md.mdcms.controller.CompareController;
import com.md.mdcms.controller.ListDataController;
import com.md.mdcms.controller.ModelController;
import com.md.mdcms.dialogs.provider.CompareRFPWithBranchDialogLabelProvider;
import com.md.mdcms.dialogs.provider.CompareRFPWithBranchDialogTooltipLabelProvider;
import com.md.mdcms.model.CompareRFPWithBranchStatusChange;
import com.md.mdcms.model.Comparison;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.Item;
import com.md.mdcms.model.Model;
import com.md.mdcms.views.factory.CompositeFactory;
import com.md.mdcms.views.factory.CompositeHolder;
import com.md.mdcms.views.factory.TextFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class CompareRFPWithBranchDialog extends MdGridDialog {

	/**
	 * One listener shared by every request-code button; it is created lazily in
	 * createButtonAdapter.
	 */
	private MouseAdapter buttonAdapter;

	/**
	 * Setting g_tooltip to true makes createDialogArea take its tooltip branch. Request codes
	 * listed in buttonNotToShow, here only PAGEDOWN, get no button.
	 */
	public CompareRFPWithBranchDialog(Shell parentShell, IModel listObject) {
		super(parentShell, listObject, false);
		g_tooltip = true;
		buttonNotToShow = Arrays.asList(new String[] { "PAGEDOWN" });
	}

	@Override
	protected Point getInitialSize() {
		// Keeps the inherited width but fixes the starting height at 400 pixels.
		Point defaultSize = super.getInitialSize();
		return new Point(defaultSize.x, 400);
	}

	@Override
	protected void initializeBounds() {
		super.initializeBounds();
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		g_parent = parent;
		
		Composite container = (Composite) super.createDialogArea(parent);
		parent.getShell().setText(g_viewObject.getCaption());
		createMenuToolbar("Compare RFP With Branch", g_viewObject.createTitel(), false);

		// Everything below is added to the single-column composite inside this scrolled composite.
		CompositeHolder ch = CompositeFactory.createDialogScrolledComposite(container, 1);	
		g_scrolledComposite = ch.getScrolledComposite();
		g_compositeInScrolledComposite = ch.getComposite();
		
		g_errorText = TextFactory.createErrorText(g_compositeInScrolledComposite, 1);
		createFilterPart(g_compositeInScrolledComposite, new FilterModel(g_viewObject), true, 1, true, false);
		createFilterButtons(g_compositeInScrolledComposite, 1);
		if (g_tooltip) {
			g_tableLabelProvider = new CompareRFPWithBranchDialogTooltipLabelProvider(g_sessionId);		
			createStandardTableViewerTooltip(g_compositeInScrolledComposite, 4);
			// Must follow createStandardTableViewerTooltip, since that call creates g_tableViewer;
			// it lets the tooltip label provider's tooltips show on the table.
			ColumnViewerToolTipSupport.enableFor(g_tableViewer);
			hookListenersTooltip();
		} else {
			g_tableLabelProvider = new CompareRFPWithBranchDialogLabelProvider(g_sessionId);
			createStandardTableViewer(g_compositeInScrolledComposite, 4);
			hookListeners();
		}
		parent.pack();
		return container;
	}	
	/**
	 * Alternative layout that puts the filter part in one scrolled composite and the table in a
	 * second one inside a sash form; the weights 4 and 8 give the table two thirds of the space.
	 */
	protected Control createDialogAreaSave1(Composite parent) {
		g_parent = parent;
			parent.getShell().setText("Compare RFP with branch");
			Composite container = (Composite) super.createDialogArea(parent);
			createMenuToolbar("Compare RFP With Branch", g_viewObject.createTitel(), false);
			createSashForm(container);
			createScrolledComposite();
			g_errorText = TextFactory.createErrorText(g_compositeInScrolledComposite, 1);
			createFilterPart(g_compositeInScrolledComposite, new FilterModel(g_viewObject), true, 4, true, false);
			// Passing null makes createFilterButtons fall back to g_compositeInScrolledComposite.
			createFilterButtons(null, 1);
			createScrolledComposite2();
			g_tableLabelProvider = new CompareRFPWithBranchDialogLabelProvider(g_sessionId);
			createStandardTableViewer(g_compositeInScrolledComposite2, 4);
			hookListeners();
			g_sashForm.setWeights(new int[] { 4, 8 });			
			return container;
	}

	/**
	 * Wires the shared mouse and key handling, then sends every selection change to
	 * handleSeletionChanged.
	 */
	protected void hookListenersTooltip() {
		hookMouseAndKeyListenersForTableViewer();
		g_tableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				handleSeletionChanged();
			}
		});
	}

	protected void hookListeners() {
		hookMouseAndKeyListenersForTableViewer();
		g_tableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				handleSeletionChanged();
			}
		});
	}

	/**
	 * Acts only after an accepted left click, and only if the clicked column's field is visible on
	 * the selected row. COLNAM tells sourceAction which file column to open. VIEWRFP and EDITRFP
	 * differ only in the last sourceAction argument. VIEWBRN also needs a non-empty BRNFIL value.
	 * RESSTS also needs the field to be editable.
	 */
	protected void handleSeletionChanged() {
		IModel selectedObject = null;
		if (leftMousePressOK()) {
			try {
				setTableViewerSelection();
				selectedObject = getSelectedObjectInView();
				if (selectedObject != null && g_selectedColumnName != null) {
					if (g_selectedColumnName.equals("VIEWRFP")) {
						if (selectedObject.getFieldsField("VIEWRFP").canVisible()) {
							selectedObject.putField(new Field("COLNAM", "RFPFIL", false));
							sourceAction(selectedObject, false, false);
						}
					} else if (g_selectedColumnName.equals("EDITRFP")) {
						if (selectedObject.getFieldsField("EDITRFP").canVisible()) {
							selectedObject.putField(new Field("COLNAM", "RFPFIL", false));
							sourceAction(selectedObject, false, true);
						}
					} else if (g_selectedColumnName.equals("VIEWBRN")) {
						String brnfilValue = selectedObject.getFieldValue("BRNFIL");
						if (brnfilValue != null && !brnfilValue.equals("") && selectedObject.getFieldsField("VIEWBRN").canVisible()) {
							selectedObject.putField(new Field("COLNAM", "BRNFIL", false));
							sourceAction(selectedObject, false, false);
						}
					} else if (g_selectedColumnName.equals("COMPARE")) {
						if (selectedObject.getFieldsField("COMPARE").canVisible()) {
							doCompare();
						}
					} else if (g_selectedColumnName.equals("RESSTS")) {
						if (selectedObject.getFieldsField("RESSTS").canVisible()
								&& selectedObject.getFieldsField("RESSTS").canEdit()) {
							doStatusChange(selectedObject);
						}
					}
				}
			} catch (Exception e) {
				// Failures are only logged, and the reset below still runs.
				MdLog.logError(e);
			}
			// Cleared after every accepted click, whether or not an action ran or failed.
			g_selectedColumnIndex = -1;
		}
	}

	/**
	 * Flips the row's status. A RESSTS value starting with "R" sends UNRESOLVED, and any other
	 * value sends RESOLVED. The RESSTS field returned by the action then replaces the row's field
	 * before the table is redrawn.
	 */
	protected void doStatusChange(IModel selectedObject) {
		BusyIndicator.showWhile(Display.getCurrent(), new Runnable() {
			@Override
			public void run() {
				CompareRFPWithBranchStatusChange statusChangeObject = new CompareRFPWithBranchStatusChange();
				statusChangeObject.setModel(selectedObject);
				String resstsValue = selectedObject.getFieldValue("RESSTS");
				String action = "RESOLVED";
				if (resstsValue.startsWith("R")) {
					action = "UNRESOLVED";
				}
				ModelController.processAction(statusChangeObject, action, false);
				selectedObject.putField(statusChangeObject.getFieldsField("RESSTS"));
				g_tableViewer.refresh();
			}
		});
	}

	/**
	 * Builds a Comparison with side 1 taken from the RFP columns and side 2 from the branch
	 * columns, then hands it to CompareController. The row is read again from the current
	 * selection here, not passed in.
	 */
	protected void doCompare() {
		BusyIndicator.showWhile(Display.getCurrent(), new Runnable() {
			@Override
			public void run() {
				IModel selectedObject = getSelectedObjectInView();
				IModel compareModel = new Comparison();
				compareModel.setSessionId(selectedObject.getSessionId());
				// Side 1 is an IFS path when RFPFIL is "*IFS". Otherwise it is a request number
				// when MDREQN is positive, so MDREQN 12 gives SRCTYP1 "R" and MDREQN1 "12". If
				// neither holds, it is a library/file/member triple.
				if (selectedObject.getFieldValue("RFPFIL").equals("*IFS")) {
					compareModel.putField(new Field("SRCTYP1", "I"));
					compareModel.putField(new Field("MDPATH1", selectedObject.getFieldValue("RFPLIB")));
					compareModel.putField(new Field("MDFILE1", selectedObject.getFieldValue("MDSRCN")));
				} else {
					if (selectedObject.getIntegerFieldValue("MDREQN") > 0) {
						compareModel.putField(new Field("SRCTYP1", "R"));
						compareModel.putField(new Field("MDREQN1", selectedObject.getFieldValue("MDREQN")));
					} else {
						compareModel.putField(new Field("SRCTYP1", "M"));
						compareModel.putField(new Field("MDSLIB1", selectedObject.getFieldValue("RFPLIB")));
						compareModel.putField(new Field("MDSFIL1", selectedObject.getFieldValue("RFPFIL")));
						compareModel.putField(new Field("MDSMBR1", selectedObject.getFieldValue("MDSRCN")));
					}
				}
				// Side 2 has no request-number case and is either an IFS path or a
				// library/file/member triple.
				if (selectedObject.getFieldValue("BRNFIL").equals("*IFS")) {
					compareModel.putField(new Field("SRCTYP2", "I"));
					compareModel.putField(new Field("MDPATH2", selectedObject.getFieldValue("BRNLIB")));
					compareModel.putField(new Field("MDFILE2", selectedObject.getFieldValue("MDSRCN")));
				} else {
					compareModel.putField(new Field("SRCTYP2", "M"));
					compareModel.putField(new Field("MDSLIB2", selectedObject.getFieldValue("BRNLIB")));
					compareModel.putField(new Field("MDSFIL2", selectedObject.getFieldValue("BRNFIL")));
					compareModel.putField(new Field("MDSMBR2", selectedObject.getFieldValue("MDSRCN")));
				}
				CompareController compareController = new CompareController();
				compareController.compareAction(compareModel, "COMPARE");
			}
		});
	}

	/**
	 * Puts the buttons in a composite spanning the given number of grid columns, one button per
	 * request code in sorted order. The request code id is stored under "REQUESTCODE" so the
	 * shared adapter can tell the buttons apart.
	 */
	private void createFilterButtons(Composite composite, int columns) {
		Composite compToUse =  g_compositeInScrolledComposite;
		if(composite != null) {
			compToUse = composite;
		}
		Composite btncomp = new Composite(compToUse, SWT.NONE);
		// Must run before the loop so buttonAdapter is non-null when it is attached.
		createButtonAdapter();
		GridLayout gd = new GridLayout(columns, false);
		btncomp.setLayout(gd);
		GridData layoutData = new GridData();
		layoutData.verticalAlignment = SWT.TOP;
		layoutData.grabExcessHorizontalSpace = true;
		layoutData.grabExcessVerticalSpace = false;
		layoutData.horizontalSpan = columns;
		btncomp.setLayoutData(layoutData);
		layoutData = new GridData();
		for (Item item : g_viewObject.getRequestCodesSorted()) {
			if(!buttonNotToShow.contains(item.getId())) {
				Button btn = new Button(btncomp, 1);
				btn.setText(item.getValue());
				btn.setToolTipText(item.getValue());
				btn.setData("REQUESTCODE", item.getId());
				btn.addMouseListener(buttonAdapter);
			}
		}
	}

	@Override
	public void refreshViewWithNewFilter() {
		// A new filter from the base dialog reloads with the CRTREF request code.
		refreshWithFilter("CRTREF");
	}

	/**
	 * Replaces g_viewObject with the reloaded data. When the result has a DONE field value, the
	 * dialog closes, first showing the error message if one is non-empty. Otherwise the grid,
	 * errors and filter fields are refreshed. Columns are resized in both cases.
	 */
	private void refreshWithFilter(String requestcode) {
		refreshFilterFieldsOfModel(false);
		g_viewObject = ListDataController.getInitialTableLoad(g_triggerObject, g_viewObject, requestcode, null, null, true,
				true);
		String errorMessage = g_viewObject.getErrorMessage();
		if (g_viewObject.isFieldValue("DONE")) {
			if (errorMessage != null && !errorMessage.equals("")) {
				new MdMessageDialog(g_viewObject.getHighestSeverity(), "Compare RFP with branch error",
						g_viewObject.getErrorMessage());
			}
			buttonPressed(IDialogConstants.CLOSE_ID);
		} else {
			updateGrid();
			g_viewObject.attachError();
			refreshFilterFieldsOfModel(true);
			handleErrorText(true);
		}
		MdUtil.resizeTableColumns(g_tableViewer);
	}

	private void createButtonAdapter() {
		if (buttonAdapter == null) {
			// Reads the pressed button's stored request code and reloads the list with it.
			buttonAdapter = new MouseAdapter() {
				@Override
				public void mouseDown(MouseEvent e) {
					Button btn = (Button) e.getSource();
					String requestcode = (String) btn.getData("REQUESTCODE");
					refreshWithFilter(requestcode);
				}
			};
		}
	}

	// Inserts empty placeholder columns after RFPFIL, BRNFIL and CMPSTS, in both rows and headers.
	protected void updateListInViewObject() {
		// Each row's field map is rebuilt in its original key order, so placeholders land right
		// after their source key. For example, RFPFIL, BRNFIL, CMPSTS becomes RFPFIL, RFPFILVIEW,
		// RFPFILEDIT, BRNFIL, BRNFILVIEW, CMPSTS, CMPSTSCOMP.
		List<IModel> objectList = g_viewObject.getList();
		for (IModel iModel : objectList) {
			Map<String, Field> fields = iModel.getFields();
			Map<String, Field> newFields = new LinkedHashMap<String, Field>();
			for (String key : fields.keySet()) {
				newFields.put(key, fields.get(key));
				if (key.equals("RFPFIL")) {
					newFields.put("RFPFILVIEW", new Field("RFPFILVIEW", "", true));
					newFields.put("RFPFILEDIT", new Field("RFPFILEDIT", "", true));
				}
				if (key.equals("BRNFIL")) {
					newFields.put("BRNFILVIEW", new Field("BRNFILVIEW", "", true));
				}
				if (key.equals("CMPSTS")) {
					newFields.put("CMPSTSCOMP", new Field("CMPSTSCOMP", "", true));
				}
			}
			iModel.setFields(newFields);
		}
		// Headers get the same insertions, labelled with a single space, so the header layout
		// mirrors the row layout.
		List<Item> headerItems = new ArrayList<Item>(g_viewObject.getHeaders().values());
		Map<String, Item> newHeaders = new LinkedHashMap<String, Item>();
		for (Item item : headerItems) {
			newHeaders.put(item.getId(), item);
			if (item.getId().equals("RFPFIL")) {
				newHeaders.put("RFPFILVIEW", new Item("RFPFILVIEW", " ", true));
				newHeaders.put("RFPFILEDIT", new Item("RFPFILEDIT", " ", true));
			}
			if (item.getId().equals("BRNFIL")) {
				newHeaders.put("BRNFILVIEW", new Item("BRNFILVIEW", " ", true));
			}
			if (item.getId().equals("CMPSTS")) {
				newHeaders.put("CMPSTSCOMP", new Item("CMPSTSCOMP", " ", true));
			}
		}
		g_viewObject.setHeaders(newHeaders);
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// Close is the only button in the button bar.
		createButton(parent, IDialogConstants.CLOSE_ID, IDialogConstants.CLOSE_LABEL, false);
	}

	@Override
	protected void buttonPressed(int buttonId) {
		// The dialog location is recorded before any button is handled. Close is passed on as
		// CANCEL_ID, and other ids are ignored here.
		setDialogLocation();
		if (buttonId == IDialogConstants.CLOSE_ID) {
			super.buttonPressed(IDialogConstants.CANCEL_ID);
		}
	}

	/**
	 * Filter model built from the view object's fields and session, with ACTIVE set to "true".
	 */
	private class FilterModel extends Model {

		private static final long serialVersionUID = -5565731525290021297L;

		public FilterModel(IModel sourceObject) {
			fieldMapping = createFieldMapping(sourceObject);
			setFields(sourceObject.getFields());
			getFields().put("ACTIVE", new Field("ACTIVE", "true", false));
			setSessionId(sourceObject.getSessionId());
		}
	}
	
	@Override
	public void layout() {
		// The shell height grows 30 pixels per row from a base of 400 and is capped at 1000. For
		// example, 10 rows give 700 and 25 rows give 1150, which is cut to 1000. A null or empty
		// list gives a 1000 by 400 shell.
		if (g_viewObject.getList() != null && !g_viewObject.getList().isEmpty()) {
			int listSize = g_viewObject.getList().size();
			listSize = 400 + (listSize * 30);
			if(listSize > 1000) {
				listSize = 1000; 
			}
			g_parent.getShell().setSize(1200, listSize);
		} else {
			g_parent.getShell().setSize(1000, 400);
		}
		if(g_tableViewer != null) {
			MdLog.logError(LOG, "layout - before resizeTableColumns", null);
			MdUtil.resizeTableColumns(g_tableViewer);
			MdLog.logError(LOG, "layout - after resizeTableColumns", null);
		} 
		g_parent.layout();
	}	
}
