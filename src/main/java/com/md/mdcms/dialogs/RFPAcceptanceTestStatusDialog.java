/*
 * Shows the RFP acceptance test status rows for one trigger object in a table, with one button per
 * request code offered by the view object. Buttons are laid out in a fixed order, and their ids
 * are kept in buttonRequestcodeIdMap, which button creation, enabling and dispatch all share;
 * createButtonsForButtonBar must fill it before buttonPressed or checkSelections runs. Pressing a
 * button sends its request code to RFPAcceptanceTestStatusController.process, swaps in the
 * returned view object, refreshes the table, rebuilds the buttons and re-evaluates which are
 * enabled. A table context menu offers an involved-group action whose dialog, on OK, replays a
 * REFRESH press.
 */
package com.md.mdcms.dialogs;

import com.md.mdcms.MdLog;
import com.md.mdcms.MdUtil;
import com.md.mdcms.controller.ConnectionController;
import com.md.mdcms.controller.ListDataController;
import com.md.mdcms.controller.OptionListController;
import com.md.mdcms.controller.RFPAcceptanceTestStatusController;
import com.md.mdcms.dialogs.provider.MdGridDialogLabelProvider;
import com.md.mdcms.exception.UserException;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.Item;
import com.md.mdcms.model.MdMessage;
import com.md.mdcms.model.ProjectInvolvedGroup;
import com.md.mdcms.model.RFPAcceptanceTestStatus;
import com.md.mdcms.views.factory.CompositeFactory;
import com.md.mdcms.views.factory.CompositeHolder;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;

public class RFPAcceptanceTestStatusDialog extends MdGridDialog {

	/**
	 * Layout order of request-code buttons; codes not in this list are appended after these by the
	 * second loop in createButtonsForButtonBar.
	 */
	private static List<String> buttonSortOrder = Arrays.asList("INPROGRESS", "ACCEPT", "CONFACC", "REJECT", "CONFREJ", "UNDO", "REFRESH"); 
	/**
	 * Buttons for these codes keep their enabled state; every other request-code button starts
	 * disabled and is toggled by checkSelections.
	 */
	private static List<String> buttonsAlwaysEnabled = Arrays.asList("REFRESH", "CLOSE", "CONFACC", "CONFREJ");
	
	/**
	 * Maps request code to SWT button id: CLOSE to IDialogConstants.CLOSE_ID, the others to 10,
	 * 20, 30 and so on in creation order; rebuilt whenever the buttons are recreated.
	 */
	private Map<String,Integer> buttonRequestcodeIdMap;

	private Action actionInvolvedGroup;

	public RFPAcceptanceTestStatusDialog(Shell parentShell, IModel theView) {
		super(parentShell, theView, false);
		// These lists name the per-row select fields that checkSelections scans.
		g_allSelectFieldList = RFPAcceptanceTestStatus.allSelectFieldList;
		g_selectFieldList = RFPAcceptanceTestStatus.selectFieldList;
	}

	@Override
	protected Point getInitialSize() {
		Point defaultSize = super.getInitialSize();
		// Fixed width of 900 pixels; height is 200 pixels above the default.
		return new Point(900, defaultSize.y + 200);
	}
	
	@Override
	protected void initializeBounds() {
		super.initializeBounds();
		if (g_scrolledComposite != null) {
			// Setting the minimum size makes the scrolled composite show scroll bars instead of
			// squeezing its content below its preferred size.
			g_scrolledComposite.setMinSize(g_compositeInScrolledComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		}
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {

		g_parent = parent;
		Composite container = (Composite) super.createDialogArea(parent);
		parent.getShell().setText("RFP Acceptance Test Status");
		
		CompositeHolder ch = CompositeFactory.createDialogScrolledComposite(container, 1);
		g_scrolledComposite = ch.getScrolledComposite();
		g_compositeInScrolledComposite = ch.getComposite();
		
		createStandardTableLabel(g_compositeInScrolledComposite, 1);
		// Title prefix is the nickname of the repository registered for the trigger object's
		// session.
		String nickname = ConnectionController.getRepositoriesWithSession().get(g_viewObject.getTriggerObject().getSessionId()).getNickname();
		
		g_tableLabel.setText(nickname + " - RFP Acceptance Test Status for " + g_viewObject.getTriggerObject().toString());
		g_uiObjects = new HashMap<String,Object>();

		// Fields are created before the table so they sit above it in the one-column grid.
		createDialogFieldsBrandNew(g_compositeInScrolledComposite, 2, true);
		
		g_tableLabelProvider = new MdGridDialogLabelProvider(g_sessionId);
		g_tableLabelProvider.setAllSelectFieldList(RFPAcceptanceTestStatus.allSelectFieldList);
		createStandardTableViewer(g_compositeInScrolledComposite, 1);

		// makeActions must run before fillActions, or a null action is registered under INVGRP.
		makeActions();
		hookContextMenu();
		fillActions();
		
		fillErrorField();
		return container;
	}
	
	/**
	 * Variant layout that puts everything straight into a 12-column container, without the
	 * scrolled composite.
	 */
	protected Control createDialogArea1(Composite parent) {
		g_parent = parent;
		parent.getShell().setText("RFP Acceptance Test Status");
		parent.setLayout(MdUtil.createDefaultParentViewLayout(1));
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		parent.setLayoutData(gd);
		Composite container = (Composite) super.createDialogArea(parent);
		container.setLayout(MdUtil.createDefaultParentViewLayout(12));
		container.setLayoutData(gd);
		createStandardTableLabel(container, 12);
		String nickname = ConnectionController.getRepositoriesWithSession().get(g_viewObject.getTriggerObject().getSessionId()).getNickname();
		g_tableLabel.setText(nickname + " - RFP Acceptance Test Status for " + g_viewObject.getTriggerObject().toString());
		g_uiObjects = new HashMap<String,Object>();
		createDialogFieldsBrandNew(container, 2, true);
		g_tableLabelProvider = new MdGridDialogLabelProvider(g_sessionId);
		g_tableLabelProvider.setAllSelectFieldList(RFPAcceptanceTestStatus.allSelectFieldList);
		createStandardTableViewer(container, 12);
		makeActions();
		hookContextMenu();
		fillActions();
		fillErrorField();
		return container;
	}
	
	@Override
	protected void createStandardTableViewer(Composite container, int numColumns) {

		g_tableViewer = new TableViewer(container, SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION);
		g_tableViewer.setUseHashlookup(true);

		g_tableViewer.setContentProvider(new MdGridDialog.ViewContentProvider());

		createTableColumns();

		if (g_tableLabelProvider != null) {
			g_tableViewer.setLabelProvider(g_tableLabelProvider);
		} else {
			g_tableViewer.setLabelProvider(new MdGridDialog.ViewLabelProvider());
		}
		// The input is replaced in buttonPressed after each processed request.
		g_tableViewer.setInput(g_viewObject.getList());
		GridData gd = new GridData();
		gd.grabExcessHorizontalSpace = true;
		gd.grabExcessVerticalSpace = true;
		gd.horizontalAlignment = GridData.FILL;
		gd.verticalAlignment = GridData.FILL;
		gd.horizontalSpan = numColumns;
		// A small height hint lets the table grow by grabbing excess space instead of forcing a
		// tall dialog.
		gd.heightHint = 50;
		g_tableViewer.getControl().setLayoutData(gd);
		g_tableViewer.refresh();

		MdUtil.resizeTableColumns(g_tableViewer);
	}
	
	protected void hookListeners() {
		hookMouseAndKeyListenersForTableViewer();
		g_tableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				IModel selectedObject = null;
				if (leftMousePressOK()) {
					try {
						setTableViewerSelection();
						selectedObject = getSelectedObjectInView();
						if (g_selectedColumnIndex > 0) {
						}
					} catch (Exception e) {
						MdLog.logError(e);
					}
					// Reset after each handled selection so a stale column index is not reused.
					g_selectedColumnIndex = -1;
				}
			}
		});
	}
	
	protected void fillActions() {
		// fillContextMenu passes actionlist to OptionListController, so the action is looked up by
		// this key.
		actionlist.put("INVGRP", actionInvolvedGroup);
	}

	private void hookContextMenu() {
		MenuManager menuMgr = new MenuManager("#PopupMenu");
		// The menu is emptied before each showing, so fillContextMenu rebuilds it from the current
		// selection every time.
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				fillContextMenu(manager);
			}
		});
		Menu menu = menuMgr.createContextMenu(g_tableViewer.getControl());
		g_tableViewer.getControl().setMenu(menu);
	}

	private void fillContextMenu(IMenuManager manager) {
		// Syncs the stored selection first so the selected object matches the row under the menu.
		setTableViewerSelection();
		IModel selectedObject = getSelectedObjectInView();
		OptionListController.getOptionListFor(actionlist, manager, g_viewObject, selectedObject, null);
	}
	
	protected void makeActions() {

		actionInvolvedGroup = new Action() {
			
			@Override
			public void run() {
				try {
					IModel selectedObject = getSelectedObjectInView();
					// Loads the involved groups of the selected row; when its control field is
					// DONE no dialog is opened.
					IModel listObject = ListDataController.loadBasicList(selectedObject, ProjectInvolvedGroup.class);
					String control = listObject.getControlFieldValue();
					if (!("DONE".equals(control))) {
						InvolvedGroupDialog dialog = new InvolvedGroupDialog(g_parent.getShell(), listObject);
						if (dialog.open() == Window.OK) {
							// Reuses the REFRESH button path to reload the view; if no REFRESH
							// code exists, the null lookup fails on unboxing and the catch below
							// logs it.
							buttonPressed(buttonRequestcodeIdMap.get("REFRESH"));
						}
					}
					
				} catch (Exception e) {
					MdLog.logError(LOG, e);
				}
			}

		};
	}
	
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		g_button_parent = parent;
		buttonRequestcodeIdMap = new HashMap<String,Integer>();
		
		// Ids start at 10 and step by 10; with codes REFRESH and ACCEPT, ACCEPT gets 10 and
		// REFRESH 20, following the sort order, not the server order.
		int buttonNumber = 10;
		createButton(parent, IDialogConstants.CLOSE_ID, IDialogConstants.CLOSE_LABEL, false);
		buttonRequestcodeIdMap.put("CLOSE", IDialogConstants.CLOSE_ID);
		
		// Sort buttons
		for (String buttonId : buttonSortOrder) {
			for (Item item : g_viewObject.getRequestCodes()) {
				if (item.getId().equals(buttonId)) {
					// REFRESH becomes the default button.
					createButton(parent, buttonNumber, item.getValue(), item.getId().equals("REFRESH"));
					if (!buttonsAlwaysEnabled.contains(item.getId())) {
						getButton(buttonNumber).setEnabled(false);
					}
					buttonRequestcodeIdMap.put(item.getId(), buttonNumber);
					buttonNumber += 10;
				}
			}
		}
		
		// Other buttons
		for (Item item : g_viewObject.getRequestCodes()) {
			// Codes already placed by the sorted pass have map entries, so only codes missing from
			// buttonSortOrder reach this branch.
			if (buttonRequestcodeIdMap.get(item.getId()) == null) {
				// Should not happen
				MdLog.logError(LOG, "Button requestcode: " + item.getId() + " not declared in sort order yet", null);
				createButton(parent, buttonNumber, item.getValue(), item.getId().equals("REFRESH"));
				if (!buttonsAlwaysEnabled.contains(item.getId())) {
					getButton(buttonNumber).setEnabled(false);
				}
				buttonRequestcodeIdMap.put(item.getId(), buttonNumber);
				buttonNumber += 10;
			}
		}
	}	
	
	@Override
	public void checkSelections() {
		// Enables every toggled button when any row has an editable, checked select field;
		// otherwise disables them all.
		boolean selectionFound = false;
		List<IModel> models = g_viewObject.getList();
		iModelLoop:
		for (IModel iModel : models) {
			for (String selFieldName : g_selectFieldList) {
				Field selField = iModel.getFieldsField(selFieldName);
				if (selField != null && selField.canEdit() && selField.getBooleanValue()) {
					selectionFound = true;
					for (Item item : g_viewObject.getRequestCodes()) {
						String id = item.getId();
						if (!buttonsAlwaysEnabled.contains(id)) {
							// Every request code has an entry here, since
							// createButtonsForButtonBar maps each one.
							int buttonNumber = buttonRequestcodeIdMap.get(id);
							Button btn = getButton(buttonNumber);
							if (btn != null) {
								btn.setEnabled(true);
							}
						}
					}
					// One checked field is enough for this row, so its remaining fields are
					// skipped.
					continue iModelLoop;
				}
			}
		}
		if (!selectionFound) {
			for (Item item : g_viewObject.getRequestCodes()) {
				String id = item.getId();
				if (!buttonsAlwaysEnabled.contains(id)) {
					int buttonNumber = buttonRequestcodeIdMap.get(id);
					Button btn = getButton(buttonNumber);
					if (btn != null) {
						btn.setEnabled(false);
					}
				}
			}
		}
	}
	
	@Override
	protected void buttonPressed(int buttonId) {
		setDialogLocation();
		// Reverse lookup of the request code; an id not in the map yields null and the press is
		// ignored.
		String requestcode = getButtonForId(buttonId);
		if (requestcode != null) {
			if (buttonId == IDialogConstants.CLOSE_ID) {
				// Close is forwarded as CANCEL so the dialog ends with the cancel return code.
				super.buttonPressed(IDialogConstants.CANCEL_ID);
			} else {
				// Copies edits from the UI into the model before it is sent.
				fillModelFields();
				try {
					// The controller returns a new view object; its request codes may differ, so
					// the buttons are rebuilt below.
					g_viewObject = RFPAcceptanceTestStatusController.process(g_viewObject, requestcode);
					fillDialogFields();
					g_tableViewer.setInput(g_viewObject.getList());
					g_tableViewer.refresh();
										
					// Old buttons are disposed before createButtonsForButtonBar builds new ones
					// and a fresh map.
					for (Integer buttonInt : buttonRequestcodeIdMap.values()) {
						getButton(buttonInt).dispose();		
					}
					
					createButtonsForButtonBar(g_button_parent);
					
					g_button_parent.pack();
					// Rebuilt toggled buttons start disabled, so this re-enables them when the new
					// list still has a checked row.
					checkSelections();
					
					MdUtil.resizeTableColumns(g_tableViewer);
					g_parent.layout(true);
					
				} catch (UserException e) {
					// On UserException the table and buttons stay unchanged and the error is shown
					// as a message.
					new MdMessage(g_sessionId, 30, requestcode + " executed - button pressed", e, true);
				}
			}
		}
	}
	
	/**
	 * Linear reverse search; the Integer value is unboxed, so ids are compared by value.
	 */
	private String getButtonForId(int buttonId) {
		for (String key: buttonRequestcodeIdMap.keySet()) {
			if (buttonRequestcodeIdMap.get(key) == buttonId ) {
				return key;
			}
		}
		return null;
	}
	
}
