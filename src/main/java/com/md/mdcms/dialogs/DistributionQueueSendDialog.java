/*
 * Shows the distribution queue entries of the RFP that opened the dialog in a filterable,
 * scrollable table and lets the user choose entries to send. createDialogArea builds the table,
 * then wires the actions, a row-click listener and a context menu whose entries
 * OptionListController builds from the actionlist map filled in fillActions. Pressing the send
 * button stores the selected rows so the caller can read them through getModelsToSend. Refresh,
 * Reopen and Close each call refresh, which replaces g_viewObject and re-applies button visibility
 * from its SEND, REOPEN and CLOSE permissions.
 */
package com.md.mdcms.dialogs;

import com.md.mdcms.MdLog;
import com.md.mdcms.MdUtil;
import com.md.mdcms.controller.ConnectionController;
import com.md.mdcms.controller.DetailDataController;
import com.md.mdcms.controller.EditorController;
import com.md.mdcms.controller.ListDataController;
import com.md.mdcms.controller.OptionListController;
import com.md.mdcms.controller.ViewController;
import com.md.mdcms.dialogs.provider.MdGridDialogLabelProvider;
import com.md.mdcms.model.CodeReviewResults;
import com.md.mdcms.model.DistributionQueueSend;
import com.md.mdcms.model.FTPLog;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.Model;
import com.md.mdcms.model.RFPSend;
import com.md.mdcms.model.RFPSendHistory;
import com.md.mdcms.model.RFPSendLog;

import java.util.HashMap;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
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

public class DistributionQueueSendDialog extends MdGridDialog {
	private static String DIALOG_TITLE = "Send RFP to Target Systems";
	private static String BTN_SEND_TEXT = "Send RFP to Target Systems";

	private Action actionIgnore;
	private Action actionSendHistory;
	private Action actionFTPLog;
	private Action actionRFPSendLog;
	protected Action actionCodeReviewResults;

	/**
	 * Null until the send button is pressed; after that it holds the rows selected at that moment.
	 */
	private List<IModel> g_modelsToSend;

	/**
	 * Column definitions come from static lists on DistributionQueueSend, so every instance shows
	 * the same column set.
	 */
	public DistributionQueueSendDialog(Shell parentShell, IModel model) {
		super(parentShell, model, false);
		g_allSelectFieldList = DistributionQueueSend.allSelectFieldList;
		g_selectFieldList = DistributionQueueSend.selectFieldList;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		g_parent = parent;
		parent.getShell().setText(DIALOG_TITLE);
		Composite container = (Composite) super.createDialogArea(parent);
		container.setLayout(new GridLayout());
		container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		g_scrolledComposite = new ScrolledComposite(container, SWT.BORDER
				| SWT.V_SCROLL | SWT.H_SCROLL);
		g_scrolledComposite.setExpandHorizontal(true);
		g_scrolledComposite.setExpandVertical(true);

		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.grabExcessHorizontalSpace = true;
		gd.grabExcessVerticalSpace = true;
		g_scrolledComposite.setLayoutData(gd);

		g_compositeInScrolledComposite = new Composite(g_scrolledComposite,
				SWT.NONE);
		g_scrolledComposite.setContent(g_compositeInScrolledComposite);

		// Twelve columns, matching the span of 12 given to each create helper below, so the label,
		// filter, fields and table each take a full row.
		GridLayout layout = new GridLayout(12, false);
		layout.marginRight = 0;
		layout.marginLeft = 0;

		g_compositeInScrolledComposite.setLayout(layout);
		g_compositeInScrolledComposite.setLayoutData(new GridData(SWT.FILL,
				SWT.FILL, true, true, 12, 1));

		createStandardTableLabel(g_compositeInScrolledComposite, 12);
		String nickname = ConnectionController
				.getRepositoriesWithSession().get(
						g_viewObject.getTriggerObject().getSessionId())
				.getNickname();
		// The header reads as "<nickname> - Distribution queues for RFP <trigger>", with the
		// nickname taken from the repository of the trigger object's session.
		g_tableLabel.setText(nickname + " - Distribution queues for RFP "
				+ g_viewObject.getTriggerObject().toString());

		// The filter works on a FilterModel copy of the view object's fields that carries an extra
		// ACTIVE field set to "true".
		createFilterPart(g_compositeInScrolledComposite, new FilterModel(
				g_viewObject), true, 12);
		g_uiObjects = new HashMap<String, Object>();
		createDialogFieldsBrandNew(g_compositeInScrolledComposite, 12);
		g_tableLabelProvider = new MdGridDialogLabelProvider(g_sessionId);
		g_tableLabelProvider
				.setAllSelectFieldList(DistributionQueueSend.allSelectFieldList);
		createStandardTableViewer(g_compositeInScrolledComposite, 12);

		// makeActions must run before fillActions, or actionlist would receive null actions. The
		// table viewer must already exist before hookListeners and hookContextMenu attach to it.
		makeActions();
		fillActions();
		hookListeners();
		hookContextMenu();
		handleErrorText(true);

		return container;
	}

	protected void hookListeners() {
		hookMouseAndKeyListenersForTableViewer();
		// A click opens the row's detail editor unless it landed in column 0 or in column DQOLIB,
		// DQSAVF or DQIFSF, or the detail object's control field is CLOSE.
		g_tableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				IModel selectedObject = null;
				if (leftMousePressOK()) {
					try {
						setTableViewerSelection();
						selectedObject = getSelectedObjectInView();

						if (g_selectedColumnIndex > 0 && selectedObject != null) {
							boolean doShowDetails = true;

							if (g_selectedColumnName != null) {
								if (g_selectedColumnName.equals("DQOLIB")
										|| g_selectedColumnName.equals("DQSAVF")
										|| g_selectedColumnName.equals("DQIFSF")) {
									doShowDetails = false;
								}

							}

							if (doShowDetails) {
								IModel detailObject = DetailDataController
										.getDetailObject(selectedObject);
								// The detail object is bound to no list view, only to the clicked
								// row's secondary id.
								detailObject.setListView(null, selectedObject
										.getSecondaryId());
								if (!detailObject.getControlFieldValue()
										.equals("CLOSE")) {
									EditorController.openSpecial(detailObject);
								}
							}
						}

					} catch (Exception e) {
						MdLog.logError(e);
					}
					// Reset after every handled click, even a failed one, so a later selection
					// change does not reuse the previous column.
					g_selectedColumnIndex = -1;
				}
			}

		});

	}

	protected void fillActions() {
		// Each action is registered under the code used to look it up when fillContextMenu passes
		// this map to OptionListController.
		actionlist.put("IGNORE", actionIgnore);
		actionlist.put("SNDHLST", actionSendHistory);
		actionlist.put("FTPLOG", actionFTPLog);
		actionlist.put("SNDLLST", actionRFPSendLog);
		actionlist.put("CODEREV", actionCodeReviewResults);
	}

	private void hookContextMenu() {
		MenuManager menuMgr = new MenuManager("#PopupMenu");
		// The menu is emptied before every display, so fillContextMenu rebuilds it against the
		// current selection each time.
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
		setTableViewerSelection();
		IModel selectedObject = getSelectedObjectInView();

		OptionListController.getOptionListFor(actionlist, manager,
				g_viewObject, selectedObject, null);

		if (selectedObject != null) {
			String dqsstsValue = selectedObject.getFieldValue("DQSSTS");

			// IGNORE stays enabled only for status NONE in any case, or SERR in exactly that case.
			// For example, "none" keeps it enabled, while "serr" or "SENT" disables it.
			if (!dqsstsValue.equalsIgnoreCase("NONE")
					&& !dqsstsValue.equals("SERR")) {
				disableAction(manager, actionIgnore.getId());
			}
		}

	}

	protected void makeActions() {
		// Sends the IGNORE request for the selected row through DetailDataController, then reloads
		// the list so the changed status shows.
		actionIgnore = new Action() {
			public void run() {
				try {
					IModel selectedObject = getSelectedObjectInView();
					DetailDataController.getDetailObject(selectedObject,
							"IGNORE", true, false, false);
					refresh();
				} catch (Exception e) {
					MdLog.logError(LOG, e);
				}
			}
		};

		// Each remaining action opens a view for the selected row: send history and send log as
		// tree views, FTP log and code review results as table views.
		actionSendHistory = new Action() {
			public void run() {
				try {
					IModel currentSelectedObject = getSelectedObjectInView();
					ViewController.prepareAndOpenTreeView(
							"RFP Send History View", RFPSendHistory.class,
							"com.md.mdcms.views.MdRFPSendHistoryView",
							"actionRFPSendHistory", currentSelectedObject);
				} catch (Exception e) {
					MdLog.logError(LOG, e);
				}
			}
		};

		actionFTPLog = new Action() {
			public void run() {
				try {
					IModel currentSelectedObject = getSelectedObjectInView();
					// Inside the anonymous Action, this.getClass().getName() is the name of that
					// Action subclass, not the dialog's.
					ViewController.prepareAndOpenTableView(
							this.getClass().getName(), "FTP Log View",
							FTPLog.class,
							"com.md.mdcms.views.MdFTPLogView", "actionFTPLog",
							currentSelectedObject);
				} catch (Exception e) {
					MdLog.logError(LOG, e);
				}
			}
		};

		actionRFPSendLog = new Action() {
			public void run() {
				try {
					IModel currentSelectedObject = getSelectedObjectInView();
					ViewController.prepareAndOpenTreeView(
							"RFP Send Log View", RFPSendLog.class,
							"com.md.mdcms.views.MdRFPSendLogView",
							"actionRFPSendLog", currentSelectedObject);
				} catch (Exception e) {
					MdLog.logError(LOG, e);
				}
			}
		};

		actionCodeReviewResults = new Action() {
			public void run() {
				try {
					IModel currentSelectedObject = getSelectedObjectInView();
					ViewController
							.prepareAndOpenTableView(this.getClass().getName(),
									"Code Review Results View", CodeReviewResults.class,
									"com.md.mdcms.views.MdCodeReviewResultsView", "actionCodeReviewResults",
									currentSelectedObject);
				} catch (Exception e) {
					MdLog.logError(LOG, e);
				}
			}
		};

	}

	private void refresh() {
		// Reloads the list for g_triggerObject with the current view object's class. The buttons
		// must be refreshed afterwards because their permissions are read from the new object.
		g_viewObject = ListDataController.loadBasicList(g_triggerObject,
				g_viewObject.getClass());
		refreshTableViewer();
		refreshButtons();
	}

	// Create the needed buttons.
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// The send button is always created and only hidden when SEND is not allowed, so
		// refreshButtons can show it later.
		createButton(parent, IDialogConstants.OK_ID, BTN_SEND_TEXT, false);
		if (!g_viewObject.isAllowedTo("SEND")) {
			getButton(IDialogConstants.OK_ID).setVisible(false);
		}
		createButton(parent, IDialogConstants.RETRY_ID, "Refresh", false);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
		// Reopen and Close are created only if allowed at this point. refreshButtons can add a
		// missing Reopen button later but never a missing Close button.
		if (g_viewObject.isAllowedTo("REOPEN")) {
			// 15 is the reopen button id
			createButton(parent, 15, g_viewObject
					.getRequestCodeLabel("REOPEN"), false);
		}
		if (g_viewObject.isAllowedTo("CLOSE")) {
			createButton(parent, IDialogConstants.CLOSE_ID, g_viewObject
					.getRequestCodeLabel("CLOSE"), false);
		}
		checkSelections();
		layoutIntern();
	}

	private void layoutIntern() {
		// After the full relayout, the shell width is bumped by two pixels and restored, for
		// example 800 to 802 to 800, to make the shell redo its layout.
		g_parent.layout(true, true);
		Point point = g_parent.getShell().getSize();
		int x = point.x;
		g_parent.getShell().setSize(x + 2, point.y);// size zwischen neu setzen
		g_parent.getShell().setSize(x, point.y);// dann wieder orginal setzen
	}

	private void refreshButtons() {
		try {
			Button buttonOk = getButton(IDialogConstants.OK_ID);
			if (buttonOk != null) {
				if (g_viewObject.isAllowedTo("SEND")) {
					// The label changes only while SEND is allowed; otherwise the button keeps its
					// old text and is hidden.
					buttonOk.setText(g_viewObject.getRequestCodeLabel("SEND"));
				}
				buttonOk.setVisible(g_viewObject.isAllowedTo("SEND"));
			}
		} catch (Exception e) {
			MdLog.logError(LOG, e);
		}
		// Id 15 is the Reopen button id shared with createButtonsForButtonBar and buttonPressed.
		Button buttonReopen = getButton(15);
		if (buttonReopen != null) {
			buttonReopen.setVisible(g_viewObject.isAllowedTo("REOPEN"));
		} else {
			if (g_viewObject.isAllowedTo("REOPEN")) {
				createButton((Composite) getButtonBar(), 15, g_viewObject
						.getRequestCodeLabel("REOPEN"), false);
			}
		}
		Button buttonClose = getButton(IDialogConstants.CLOSE_ID);
		if (buttonClose != null) {
			buttonClose.setVisible(g_viewObject.isAllowedTo("CLOSE"));
		}
		checkSelections();
		layoutIntern();
	}

	/**
	 * Bei Button für die Reopen Aktion muss zusätzlich das Request Objekt
	 * gefuellt werden und dann als Workobjekt übergeben werden.
	 */
	@Override
	protected void buttonPressed(int buttonId) {
		setDialogLocation();

		if (buttonId == IDialogConstants.OK_ID) {
			// Field values and the current table selection are captured before super.buttonPressed
			// runs for the OK id.
			fillModelFields();
			setTableViewerSelection();
			g_modelsToSend = getSelectedModelsInView();
		} else if (buttonId == IDialogConstants.RETRY_ID) {
			refresh();
		} else if (buttonId == 15) {
			doReopen();
		} else if (buttonId == IDialogConstants.CLOSE_ID) {
			doClose();
		}

		super.buttonPressed(buttonId);
	}

	private void doReopen() {
        // Builds a work object from the view object and copies MDAGP and MDRFP into MHAGP and
        // MHRFP for the REOPEN request. Unlike doClose, it passes no model class and uses the
        // detail action function.
        IModel workObject = MdUtil.createWorkObject(g_viewObject, null);
        workObject.setFieldValue("MHAGP", workObject.getFieldValue("MDAGP"));
        workObject.setFieldValue("MHRFP", workObject.getFieldValue("MDRFP"));
		IModel detailModel = DetailDataController.getDetailObject(workObject,
        		workObject.getDETAIL_ACTION_FUNCTION(), "REOPEN", false, false, false);
        	// Reload first, then show any error text from the request's response model, then
        	// relayout for a possibly changed button bar.
        	refresh();
			setErrorText(detailModel, false);
		layoutIntern();
	}
	
	private void doClose() {
        // Same steps as doReopen, but the work object is built as an RFPSend and the CLOSE request
        // goes through the detail function.
        IModel workObject = MdUtil.createWorkObject(g_viewObject, RFPSend.class);
        workObject.setFieldValue("MHAGP", workObject.getFieldValue("MDAGP"));
        workObject.setFieldValue("MHRFP", workObject.getFieldValue("MDRFP"));
		IModel detailModel = DetailDataController.getDetailObject(workObject,
        		workObject.getDETAIL_FUNCTION(), "CLOSE", false, false, false);
        	refresh();
			setErrorText(detailModel, false);
		layoutIntern();
	}


	public List<IModel> getModelsToSend() {
		return g_modelsToSend;
	}

	/**
	 * Copy of the view object's fields, mapping and session used only by the filter part, with
	 * ACTIVE set to "true".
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

}
