/*
 * Shows one import source listing as an Eclipse view: a form of single fields above a virtual
 * table of listing rows, with checkbox select columns and a Confirm button at the bottom.
 * createPartControl takes its model from MdStore's transfer slot and builds the form, the table
 * and the button in that order inside one four-column grid. Clicking a member column opens that
 * source member, and clicking the difference column starts a comparison of the two members.
 * Confirm copies the enabled widget values into the view object, passes it to
 * SourceListingForImportController.process, then redraws the errors and the table and decides
 * again whether Confirm is enabled. The shared state is g_viewObject, the g_uiObjects map from
 * field id to widget, g_textModifyAdapter and g_selectedColumnName.
 */
package com.md.mdcms.views;

import com.md.mdcms.DateTimeUtil;
import com.md.mdcms.MdLog;
import com.md.mdcms.MdPlugin;
import com.md.mdcms.MdStore;
import com.md.mdcms.MdUtil;
import com.md.mdcms.controller.AddController;
import com.md.mdcms.controller.CompareController;
import com.md.mdcms.controller.OptionListController;
import com.md.mdcms.controller.SourceListingForImportController;
import com.md.mdcms.dialogs.AddModelDialog;
import com.md.mdcms.dialogs.AddProjTaskSubtaskDialog;
import com.md.mdcms.dialogs.listener.TextModifyAdapterDialog;
import com.md.mdcms.model.Comparison;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.ITreeObject;
import com.md.mdcms.model.Item;
import com.md.mdcms.model.MdMessage;
import com.md.mdcms.model.Project;
import com.md.mdcms.model.RFP;
import com.md.mdcms.model.SourceListingForImport;
import com.md.mdcms.model.Subtask;
import com.md.mdcms.model.Task;
import com.md.mdcms.views.factory.ButtonFactory;
import com.md.mdcms.views.factory.DdlFactory;
import com.md.mdcms.views.factory.LabelFactory;
import com.md.mdcms.views.factory.TextFactory;
import com.md.mdcms.views.model.SelectItemData;
import com.md.mdcms.views.provider.MdLazyTableViewContentProvider;
import com.md.mdcms.views.provider.MdSLIListViewEditingSupport;
import com.md.mdcms.views.provider.MdSLIViewLabelProvider;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;

public class MdSourceListingForImportView extends MdVirtualView {
	public static Logger LOG = LogManager.getLogger(MdSourceListingForImportView.class);

	/**
	 * View id passed to the superclass, used as the key when restoring saved state and as context
	 * in selection error messages.
	 */
	public static final String ID = "com.md.mdcms.views.MdSourceListingForImportView";
	
	/**
	 * Passes both select-field lists so the superclass knows every select column and the active
	 * ones; createPartControl replaces this fresh view object with the transferred model.
	 */
	public MdSourceListingForImportView() {
		super(ID, SourceListingForImport.allSelectFieldList, SourceListingForImport.selectFieldList);
		g_viewObject = new SourceListingForImport();
	}

	public void init(IViewSite site) throws PartInitException {
		super.init(site);
	}

	public void init(IViewSite site, IMemento memento)
			throws PartInitException {
		// Saved state is read from the memento under this view's ID before the normal init runs.
		restoreViewState(memento, ID);
		init(site);
	}

	public void saveState(IMemento memento) {
		saveViewState(memento);
	}

	public void createPartControl(Composite parent) {
		// The model comes from MdStore, not from the constructor. If nothing was handed over, the
		// method returns and no widgets are built; setting parent to null only changes the local
		// parameter.
		g_viewObject = MdStore.getTransferModel();
		if (g_viewObject == null) {
			parent = null;
			return;
		}
		g_parent = parent;
		try {
			// Builds a fresh instance of the trigger's class through its no-argument constructor
			// and then hands it the original through setModel, so the view keeps its own trigger
			// object. Reflection failures are only logged.
			g_triggerObject = (IModel) g_viewObject.getTriggerObject()
					.getClass().newInstance();
		} catch (IllegalAccessException e) {
			MdLog.logError(e);
		} catch (InstantiationException e) {
			MdLog.logError(e);
		}
		g_triggerObject.setModel(g_viewObject.getTriggerObject());
		parentViewId = g_viewObject.getListViewId();
		g_sessionId = g_viewObject.getSessionId();
		g_secondaryId = g_viewObject.getSecondaryId();

		// Four columns match the four cells each visible field adds in initSingleFields (label,
		// control, button or filler, filler), so every field takes exactly one row.
		GridLayout layout = new GridLayout();
		layout.numColumns = 4;
		layout.verticalSpacing = 1;
		layout.marginWidth = 5;
		layout.marginHeight = 5;
		parent.setLayout(layout);

		g_tableLabel = LabelFactory.createViewTableLabel(parent, 1);
		g_tableLabel.setText(g_viewObject.createTitel());
		GridData layoutData = new GridData();
		layoutData.horizontalSpan = 4;
		layoutData.grabExcessHorizontalSpace = true;
		layoutData.horizontalAlignment = GridData.FILL;
		g_tableLabel.setLayoutData(layoutData);

		// initSingleFields creates another adapter and replaces this one. The adapter that gets
		// the Confirm button further down is that second instance.
		g_textModifyAdapter = new TextModifyAdapterDialog(g_viewObject);
		g_uiObjects = new HashMap<String, Object>();
		// Runs before the table is created, so the error text and the field rows sit above the
		// table in the grid.
		initSingleFields();

		// SWT.VIRTUAL with the lazy content provider creates rows only when they are needed. Hash
		// lookup speeds up finding the element of a row in large lists.
		g_tableViewer = new TableViewer(parent, SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL
				| SWT.FULL_SELECTION | SWT.VIRTUAL);
		g_tableViewer
				.setContentProvider(new MdLazyTableViewContentProvider(g_tableViewer));
		createTableColumns();
		g_tableLabelProvider = new MdSLIViewLabelProvider();
		g_tableLabelProvider.setSessionId(g_triggerObject.getSessionId());
		g_tableViewer.setLabelProvider(g_tableLabelProvider);
		g_tableViewer.setUseHashlookup(true);
		layoutData = new GridData();
		layoutData.horizontalSpan = 4;
		layoutData.grabExcessHorizontalSpace = true;
		layoutData.grabExcessVerticalSpace = true;
		layoutData.horizontalAlignment = GridData.FILL;
		layoutData.verticalAlignment = GridData.FILL;
		g_tableViewer.getControl().setLayoutData(layoutData);

		// Small lists get their select fields made editable at once. Larger ones set
		// g_finishListJob and prepare the unpack job, which is only scheduled at the end of this
		// method, after every widget exists.
		if (g_viewObject.getList().size() <= g_initialFramesize) {
			g_finishListJob = false;
			setSelectAllFieldsEditable();
		} else {
			g_finishListJob = true;
			prepareUnpackListJob();
		}
		g_tableViewer.setInput(g_viewObject.getList());
		// A virtual table needs the item count set explicitly. Without it the lazy provider would
		// show no rows.
		g_tableViewer.setItemCount(g_viewObject.getList().size());
		
		// The "function" data tag is what ButtonMouseListener checks. The button is shown only
		// when the CONFIRM request is allowed, and it starts disabled until checkSelections finds
		// a ticked, editable select field.
		g_btnConfirm = new Button(parent, SWT.BORDER | SWT.RADIO | SWT.PUSH);
		g_btnConfirm.setData("function", "CONFIRM");
		g_btnConfirm.setText(g_viewObject.getRequestCodeLabel("CONFIRM"));
		g_btnConfirm.setVisible(g_viewObject.isAllowedTo("CONFIRM"));
		g_btnConfirm.setEnabled(false);
		layoutData = new GridData();
		layoutData.horizontalAlignment = GridData.HORIZONTAL_ALIGN_CENTER;
		layoutData.verticalAlignment = SWT.FILL;
		// This second assignment overrides the alignment set two lines above, so the button fills
		// the full four-column width.
		layoutData.horizontalAlignment = GridData.FILL;
		layoutData.horizontalSpan = 4;
		g_btnConfirm.setLayoutData(layoutData);
		g_btnConfirm.addMouseListener(new ButtonMouseListener());
		g_textModifyAdapter.setAdditionalBtnOkEnabled(false);
		g_textModifyAdapter.setBtnOk(g_btnConfirm);
		
		hookListeners();
		makeActions();
		fillActions();
		hookContextMenu();
		contributeToActionBars();
		getSite().setSelectionProvider(g_tableViewer);
		// Scheduling after the menus, actions and selection provider are in place means the job
		// runs against a complete view.
		if (g_finishListJob) {
			g_unpackListJob.schedule();
		}
		setFocus();
	}

	protected void hookListeners() {
		hookMouseAndKeyListenersForTableViewer();

		// Only selections made with the left mouse button (g_mouseLeftDown) are acted on.
		// g_selectedColumnName is cleared after each of them, so every click has to hit a column
		// again before processLeftMouseClick does anything.
		g_tableViewer
				.addSelectionChangedListener(new ISelectionChangedListener() {
					public void selectionChanged(SelectionChangedEvent event) {
						IModel model = null;
						if (g_mouseLeftDown) {
							try {
								setTableViewerSelection();
								model = getSelectedObjectInView();
								if (model != null && g_selectedColumnName != null) {
									model.setOpenInNewTab(false);
									processLeftMouseClick(model);
								}
							} catch (Exception ex) {
								showErrorForDetailSelection(model, ID, ex);
							}

							g_selectedColumnName = null;
						}
					}
				});
	}

	/**
	 * Acts on the column last clicked. MDIMBR opens the member named by the MDI* fields and MDLMBR
	 * the member named by the MDL* fields, both mapped onto SRCLIB, SRCFIL and SRCMBR. MDDIFF
	 * compares the two members. Any other column, or a null g_selectedColumnName, does nothing.
	 */
	protected void processLeftMouseClick(final IModel model) {
		if (g_selectedColumnName != null
				&& g_selectedColumnName.equals("MDIMBR")) {
			IModel obj = new SourceListingForImport();
			obj.setSessionId(g_sessionId);
			obj.putField(new Field("MDAGP", model.getFieldValue("MDAGP")));
			obj.putField(new Field("MDLVL", model.getFieldValue("MDLVL")));
			obj.putField(new Field("SRCLIB", model.getFieldValue("MDILIB")));
			obj.putField(new Field("SRCFIL", model.getFieldValue("MDISFL")));
			obj.putField(new Field("SRCMBR", model.getFieldValue("MDIMBR")));
			sourceAction(obj, false, false);

		} else if (g_selectedColumnName != null
				&& g_selectedColumnName.equals("MDLMBR")) {
			IModel obj = new SourceListingForImport();
			obj.setSessionId(g_sessionId);
			obj.putField(new Field("MDAGP", model.getFieldValue("MDAGP")));
			obj.putField(new Field("MDLVL", model.getFieldValue("MDLVL")));
			obj.putField(new Field("SRCLIB", model.getFieldValue("MDLLIB")));
			obj.putField(new Field("SRCFIL", model.getFieldValue("MDLSFL")));
			obj.putField(new Field("SRCMBR", model.getFieldValue("MDLMBR")));
			sourceAction(obj, false, false);

		} else if (g_selectedColumnName != null
				&& g_selectedColumnName.equals("MDDIFF")) {
			// A comparison is started only when the difference value is exactly "CODE" or "TYPE".
			// Side 1 is the MDI* member and side 2 the MDL* member, both of source type "M".
			if (model.getFieldValue("MDDIFF").equals("CODE")
					|| model.getFieldValue("MDDIFF").equals("TYPE")) {
				IModel compModel = new Comparison();
				compModel.setSessionId(model.getSessionId());
				compModel.putField(new Field("MDAGP", model.getFieldValue("MDAGP")));
				compModel.putField(new Field("MDLVL", model.getFieldValue("MDLVL")));
				compModel.putField(new Field("SRCTYP1", "M"));
				compModel.putField(new Field("MDSLIB1", model.getFieldValue("MDILIB")));
				compModel.putField(new Field("MDSFIL1", model.getFieldValue("MDISFL")));
				compModel.putField(new Field("MDSMBR1", model.getFieldValue("MDIMBR")));
				compModel.putField(new Field("SRCTYP2", "M"));
				compModel.putField(new Field("MDSLIB2", model.getFieldValue("MDLLIB")));
				compModel.putField(new Field("MDSFIL2", model.getFieldValue("MDLSFL")));
				compModel.putField(new Field("MDSMBR2", model.getFieldValue("MDLMBR")));
				
				CompareController compareController = new CompareController();
				compareController.compareAction(compModel,"COMPARE");
			}
		}
	}
	
	/**
	 * Handles buttons by the "function" data tag. Only CONFIRM does anything here, after the
	 * inherited handleMouseDown has run.
	 */
	class ButtonMouseListener extends MouseAdapter {
		public void mouseDown(MouseEvent mouseEvent) {
			MdSourceListingForImportView.this.handleMouseDown(mouseEvent);
			try {
				String function = (String) ((Button) mouseEvent.getSource())
						.getData("function");
				if ("CONFIRM".equals(function)) {
					// The steps keep this order: the widget values must be in the view object
					// before the controller processes it. The view object is then updated and
					// redrawn, and checkSelections finally re-enables Confirm only if a ticked row
					// is still present.
					MdSourceListingForImportView.this.g_hasMoreWorkToDo = false;
					fillViewObjectWithDialogData();
					SourceListingForImportController.process(g_viewObject);
					MdSourceListingForImportView.this.updateViewObject();
					MdSourceListingForImportView.this.updateView();
					MdSourceListingForImportView.this.g_tableViewer.refresh(true);
					MdSourceListingForImportView.this.checkSelections();
				}
			} catch (Exception e) {
				// Any failure during processing is shown to the user as a message of level 30
				// instead of being thrown on.
				new MdMessage(g_sessionId, 30,
						"processing next request", e, true);
			}
		}
	}

	/**
	 * Writes the widgets in g_uiObjects back into g_viewObject by the "fieldName" data tag.
	 * Disabled widgets are skipped. A Text is written only when it is non-empty, so clearing a
	 * text box leaves the old model value in place.
	 */
	private void fillViewObjectWithDialogData() {
		Collection<Object> swtObjects = g_uiObjects.values();
		String valueForObject = null;
		String fieldType = null;
		String fieldName = null;
		for (Object swtObject : swtObjects) {
			fieldName = null;
			valueForObject = "";
			fieldType = null;
			if (swtObject instanceof Text) {
				Text text = (Text) swtObject;
				fieldName = (String) text.getData("fieldName");
				fieldType = (String) text.getData("fieldType");
				valueForObject = text.getText();
				if (valueForObject != null && !valueForObject.equals("")
						&& text.isEnabled()) {
					// Date ("D") and time ("T") fields are turned into internal form using the
					// session's settings. The time conversion is given the width 6.
					if ("D".equals(fieldType)) {
						valueForObject = DateTimeUtil.convertDateToIntern(
								valueForObject, g_sessionId);
					} else if ("T".equals(fieldType)) {
						valueForObject = DateTimeUtil.convertTimeToIntern(
								valueForObject, 6, g_sessionId);
					}
					g_viewObject.setFieldValue(fieldName, valueForObject);
				}
			} else if (swtObject instanceof Combo) {
				Combo combo = (Combo) swtObject;
				SelectItemData sid = (SelectItemData) combo
						.getData("selectItemData");
				if (combo.isEnabled()) {
					fieldName = (String) combo.getData("fieldName");
					fieldType = (String) combo.getData("fieldType");
					int index = combo.getSelectionIndex();
					// No selection (index -1) writes an empty value. Otherwise the code behind the
					// chosen entry is written, not the text shown.
					if (index == -1) {
						valueForObject = "";
					} else {
						valueForObject = sid.getCodeForIndex(index);
					}
					g_viewObject.setFieldValue(fieldName, valueForObject);
				}
			} else if (swtObject instanceof Button) {
				Button button = (Button) swtObject;
				if (button.isEnabled()) {
					fieldName = (String) button.getData("fieldName");
					fieldType = (String) button.getData("fieldType");
					boolean marked = button.getSelection();
					// Checkboxes are stored as the text "true" or "false". A ticked box, for
					// example, sets its field to "true".
					valueForObject = String.valueOf(marked);
					g_viewObject.setFieldValue(fieldName, valueForObject);
				}
			}
		}
	}

	private void hookContextMenu() {
		// setRemoveAllWhenShown empties the menu before each showing, so fillContextMenu rebuilds
		// it for the current row. Registering it with the site lets other contributions attach to
		// the same menu.
		MenuManager menuMgr = new MenuManager("#PopupMenu");
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				MdSourceListingForImportView.this.fillContextMenu(manager);
			}
		});
		Menu menu = menuMgr.createContextMenu(g_tableViewer.getControl());
		g_tableViewer.getControl().setMenu(menu);
		getSite().registerContextMenu(menuMgr, g_tableViewer);
	}

	private void contributeToActionBars() {
		IActionBars bars = getViewSite().getActionBars();
		fillLocalPullDown(bars.getMenuManager());
		fillLocalToolBar(bars.getToolBarManager());
	}

	private void fillLocalPullDown(IMenuManager manager) {
		manager.add(actionRefresh);
	}

	private void fillContextMenu(IMenuManager manager) {
		// The selection is synced first so the options are built for the row under the cursor, not
		// for a stale one.
		setTableViewerSelection();
		OptionListController.getOptionListFor(g_actionlist, manager,
				g_viewObject, getSelectedObjectInView(), null);
	}

	@Override
	protected void fillLocalToolBar(IToolBarManager manager) {
		manager.add(actionRefresh);
	}

	/**
	 * Edit actions are made first, then Refresh. fillActions later puts only Refresh into
	 * g_actionlist, the map the context menu options are read from.
	 */
	protected void makeActions() {
		makeViewEditActions();
		actionRefresh = new Action() {
			public void run() {
				try {
					MdSourceListingForImportView.this.refresh();
				} catch (Exception e) {
					new MdMessage(g_sessionId, 30,
							ID + ".refresh", e, true);
				}
			}
		};
		actionRefresh.setText("REFRESH");
		actionRefresh.setToolTipText("REFRESH");
		actionRefresh.setImageDescriptor(MdPlugin.getImageDescriptor("icons/refresh.gif"));
	}

	/**
	 * Both actions set the new-tab flag and call processLeftMouseClick on the selected row. That
	 * method only acts when g_selectedColumnName holds MDIMBR, MDLMBR or MDDIFF at that moment.
	 */
	protected void makeViewEditActions() {
		actionViewEdit = new Action() {
			public void run() {
				IModel selectedObject = getSelectedObjectInView();
				try {
					selectedObject.setOpenInNewTab(false);
					processLeftMouseClick(selectedObject);
				} catch (Exception e) {
					showErrorForDetailSelection(selectedObject,
							g_currentViewId, e);
				}
			}
		};
		actionViewEdit.setId("VWEDT");
		actionViewEdit.setText("View/Edit");
		actionViewEdit.setToolTipText("View/Edit");
		actionViewEdit.setImageDescriptor(MdPlugin.getImageDescriptor("icons/viewedit.gif"));
		actionViewEditNewTab = new Action() {
			public void run() {
				IModel selectedObject = getSelectedObjectInView();
				try {
					selectedObject.setOpenInNewTab(true);
					processLeftMouseClick(selectedObject);
				} catch (Exception e) {
					showErrorForDetailSelection(selectedObject,
							g_currentViewId, e);
				}
			}
		};
		actionViewEditNewTab.setId("VWEDTNT");
		actionViewEditNewTab.setText("View/Edit in new tab");
		actionViewEditNewTab.setToolTipText("View/Edit in new tab");
		actionViewEditNewTab.setImageDescriptor(MdPlugin.getImageDescriptor("icons/vieweditnt.gif"));
	}
	
	/**
	 * Clears the error text and hides the decorations on the four fields MDRFP, MDPROJ, MDTASK and
	 * MDSTSK. It then shows, only when GLOBALERR is set, the decorations whose error flags are
	 * set, plus the error message and its colour. It requires all four Text widgets in
	 * g_uiObjects, each with a "decoration" data entry.
	 */
	protected void updateView() {
		g_errorText.setText("");
		g_errorText.setVisible(false);

		Text rfpText = (Text)g_uiObjects.get("MDRFP");
		ControlDecoration rfpControlDecoration = (ControlDecoration)rfpText.getData("decoration");
		rfpControlDecoration.hide();
		Text projText = (Text)g_uiObjects.get("MDPROJ");
		ControlDecoration projControlDecoration = (ControlDecoration)projText.getData("decoration");
		projControlDecoration.hide();
		Text taskText = (Text)g_uiObjects.get("MDTASK");
		ControlDecoration taskControlDecoration = (ControlDecoration)taskText.getData("decoration");
		taskControlDecoration.hide();
		Text stskText = (Text)g_uiObjects.get("MDSTSK");
		ControlDecoration stskControlDecoration = (ControlDecoration)stskText.getData("decoration");
		stskControlDecoration.hide();
		if (g_viewObject.isFieldValue("GLOBALERR")) {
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
	 * Builds one column for each visible header with a non-empty title. i counts every header,
	 * shown or not, so the first g_allSelectFieldList.size() header positions are treated as
	 * select columns.
	 */
	protected void createTableColumns() {
		Collection<Item> headerItems = g_viewObject.getHeaders().values();
		int i = 0;
		String itemId = null;
		for (Item item : headerItems) {
			if (item.canVisible() && !item.getValue().equals("")) {
				TableViewerColumn tvc = new TableViewerColumn(g_tableViewer,
						SWT.NONE);
				try {
					tvc.getColumn().setText(item.getValue());
					itemId = item.getId();
					if (i < g_allSelectFieldList.size()) {
						// Select columns get a fixed 60-pixel width that cannot be resized, and
						// checkbox editing support that knows their position i.
						tvc.getColumn().setWidth(60);
						tvc.setEditingSupport(new MdSLIListViewEditingSupport(
								true, g_tableViewer, itemId, i, this));
						tvc.getColumn().setResizable(false);
					} else {
						// The width comes from the field length, raised to the title length if the
						// title is longer. Lengths above 50 are doubled and all others are
						// multiplied by 8: a length of 10 with the title "Member" gives 80, and a
						// length of 60 gives 120.
						int itemLength = item.getLength();
						if (itemId.equals("MDIMBR")) {
							tvc.setEditingSupport(new MdSLIListViewEditingSupport(
									g_tableViewer, itemId, this));
						} else if (itemId.equals("MDLMBR")) {
							tvc.setEditingSupport(new MdSLIListViewEditingSupport(
									g_tableViewer, itemId, this));
						} else if (itemId.equals("MDDIFF")) {
							// The difference column is sized as if its length were 8, unless its
							// title is longer.
							itemLength = 8;
							tvc.setEditingSupport(new MdSLIListViewEditingSupport(
									g_tableViewer, itemId, this));
						}
						if (item.getValue().length() > itemLength) {
							itemLength = item.getValue().length();
						}
						if (itemLength > 50) {
							itemLength *= 2;
						} else {
							itemLength *= 8;
						}
						tvc.getColumn().setWidth(itemLength);
						// MDOBJA gets editing support after its width has been set, like the
						// member and difference columns.
						if (item.getId().equals("MDOBJA")) {
							tvc.setEditingSupport(new MdSLIListViewEditingSupport(
									g_tableViewer, itemId, this));
						}
						tvc.getColumn().setResizable(true);
					}
				} catch (Exception e) {
					// If a column fails to build, it stays in the table with an empty title.
					tvc.getColumn().setText("");
				}
			}
			i++;
		}
		g_tableViewer.getTable().setHeaderVisible(true);
		g_tableViewer.getTable().setLinesVisible(true);
	}

	protected void initSingleFields() {
		boolean focusIsSet = false;
		Composite container = g_parent;
		// The error text is the first widget in the grid, and the new adapter is told about it so
		// it can report input errors there.
		g_errorText = TextFactory.createErrorText(container, GridData.FILL);
		g_textModifyAdapter = new TextModifyAdapterDialog(g_viewObject);
		g_textModifyAdapter.setErrorText(g_errorText);
		Field field = null;
		Collection<Field> fields = g_viewObject.getFieldCollection();
		for (Iterator<Field> iterator = fields.iterator(); iterator.hasNext();) {
			field = iterator.next();
			try {
				String fieldId = field.getId();
				// Hidden fields add no cells. Visible ones always add four, keeping the
				// four-column grid aligned: the control and a "New" button replace fillers only
				// for editable fields.
				if (field.canVisible()) {
					createLabel(container, field);
					focusIsSet = createField(container, field, focusIsSet);
					if (field.canEdit()) {
						if (!createNewButton(field)) {
							LabelFactory.createFillerLabel(container, null);
						}
					} else {
						LabelFactory.createFillerLabel(container, null);
					}
					LabelFactory.createFillerLabel(container, null);
				}
			} catch (Exception e) {
				// A field that fails is logged and the loop goes on with the next one.
				MdLog.logError(e);
			}
		}
	}

	/**
	 * Adds a "New" button for the RFP, project, task and subtask fields and returns true. For any
	 * other field it returns false, and the caller adds a filler instead.
	 */
	private boolean createNewButton(final Field field) {
		final String fieldName = field.getId();

		if (fieldName.equals("MDRFP")) {
			createNewButtonRFP(field);
			return true;
		}
		if (fieldName.equals("MDPROJ")) {
			createNewButtonProject(field);
			return true;
		}
		if (fieldName.equals("MDTASK")) {
			createNewButtonTask(field);
			return true;
		}
		if (fieldName.equals("MDSTSK")) {
			createNewButtonSubtask(field);
			return true;
		}
		return false;
	}

	private void createNewButtonRFP(Field field) {
		// NO_FOCUS keeps the button out of focus when clicked. The 100×15 GridData is its
		// preferred size in the grid.
		Button button = new Button(g_parent, SWT.NO_FOCUS);
		button.setText("New RFP");
		GridData gd = new GridData(100, 15);
		button.setLayoutData(gd);
		button.addMouseListener(new MouseAdapter() {
			public void mouseDown(MouseEvent e) {
				doCreateRFP();
			}
		});
	}

	private void doCreateRFP() {
		try {
			// Asks the controller to prepare a new RFP from the view object. The dialog opens only
			// if that preparation reports isOk.
			IModel treeObject = AddController.preAdd(g_viewObject, RFP.class);

			if (treeObject.isOk()) {
				AddModelDialog amd = new AddModelDialog(g_parent.getShell(),
						treeObject, "Add");
				if (amd.open() == Dialog.OK) {
					treeObject = (ITreeObject) amd.getModel();
					// On OK the new RFP id is put into the MDRFP text. In SWT this fires the
					// text's modify listeners, such as g_textModifyAdapter when createField added
					// it.
					String rfp = treeObject.getFields().get("MDRFP").getValue();
					Text text = (Text)g_uiObjects.get("MDRFP");
					text.setText(rfp);
				}
			}

		} catch (Exception e) {
			new MdMessage(g_sessionId, 30,
					"com.md.mdcms.views.MdSourceListingForImportView.doCreateRFP",
					e, true);
		}
	}

	private void createNewButtonProject(Field field) {
		Button button = new Button(g_parent, SWT.NO_FOCUS);
		button.setText("New Project");
		GridData gd = new GridData(100, 15);
		button.setLayoutData(gd);
		button.addMouseListener(new MouseAdapter() {
			public void mouseDown(MouseEvent e) {
				doCreateProject();
			}
		});
	}

	private void doCreateProject() {
		try {
			IModel newObject = AddController.preAdd(g_viewObject, Project.class);

			if (newObject.isOk()) {
				// Maps the project's MDGRP and MDUSER onto MMAGRP and MMASSN before the dialog
				// opens. The dialog is parented on the current display's active shell, not on this
				// view's shell.
				newObject.getFieldMapping().put("MDGRP",
						Arrays.asList(new String[] { "MMAGRP" }));
				newObject.getFieldMapping().put("MDUSER",
						Arrays.asList(new String[] { "MMASSN" }));
				AddProjTaskSubtaskDialog amd = new AddProjTaskSubtaskDialog(
						Display.getCurrent().getActiveShell(), newObject, "Add");

				if (amd.open() == Dialog.OK) {
					newObject = (ITreeObject) amd.getModel();
					Text text = (Text)g_uiObjects.get("MDPROJ");
					text.setText(newObject.getFieldValue("MDPROJ"));
				}

			}

		} catch (Exception e) {
			MdLog.logError("Error: actionAdd", e);
			new MdMessage(g_sessionId, 30,
					"Problem adding project", e, true);
		}
	}

	private void createNewButtonTask(Field field) {
		Button button = new Button(g_parent, SWT.NO_FOCUS);
		button.setText("New Task");
		GridData gd = new GridData(100, 15);
		button.setLayoutData(gd);
		// The adapter is given this button. It is hidden when the view object's MDPROJ is empty at
		// the time the form is built.
		g_textModifyAdapter.setBtnTask(button);
		button.addMouseListener(new MouseAdapter() {
			public void mouseDown(MouseEvent e) {
				doCreateTask();
			}
		});
		if ("".equals(g_viewObject.getFieldValue("MDPROJ"))) {
			button.setVisible(false);
		}
	}

	/**
	 * Runs only when the project text is non-empty. The task is then built from the view object's
	 * MDPROJ value, not from the text. A cancelled or failed dialog returns "", which blanks the
	 * task field.
	 */
	protected void doCreateTask() {
		String project = ((Text)g_uiObjects.get("MDPROJ")).getText();
		if (project != null && !project.equals("")) {
			String taskValue = createTask("MDPROJ");
			((Text)g_uiObjects.get("MDTASK")).setText(taskValue);
		}
	}

	/**
	 * Builds a Task that carries the project value, lets AddController prepare it, and sets the
	 * group/user field mappings and content-assist pairs for the add dialog. Returns the new
	 * MDTASK only when the dialog ends with OK, otherwise "".
	 */
	protected String createTask(String projectFieldName) {
		String returnValue = "";
		try {
			ITreeObject task = new Task();
			task.setModel(g_viewObject);
			String mdnprojValue = g_viewObject.getFieldValue(projectFieldName);
			task.putField(new Field("MDPROJ", mdnprojValue));
			ITreeObject treeObject = AddController.preAddNew(task, Task.class);
			treeObject.getFieldMapping().put("MDGRP",
					Arrays.asList(new String[] { "MDAGRP", "MDTSTG" }));
			treeObject.getFieldMapping().put("MDUSER",
					Arrays.asList(new String[] { "MDAUSER", "MDTSTU" }));
			treeObject.getContentAssistConnection().add("MDAGRP;MDAUSR");
			treeObject.getContentAssistConnection().add("MDTSTG;MDTSTU");

			if (treeObject.isOk()) {
				
				AddProjTaskSubtaskDialog amd = new AddProjTaskSubtaskDialog(
						g_parent.getShell(), treeObject, "Add");
				if (amd.open() == Dialog.OK) {
					treeObject = (ITreeObject) amd.getModel();
					returnValue = treeObject.getFieldValue("MDTASK");
				}
			}

		} catch (Exception e) {
			MdLog.logError("Error: actionAdd", e);
			new MdMessage(g_sessionId, 30, "Problem adding task",
					e, true);
		}
		return returnValue;
	}

	private void createNewButtonSubtask(Field field) {
		Button button = new Button(g_parent, SWT.NO_FOCUS);
		button.setText("New Subtask");
		GridData gd = new GridData(100, 15);
		button.setLayoutData(gd);
		// Hidden when MDPROJ is empty or when MDTASK counts as an empty number field by MdUtil.
		g_textModifyAdapter.setBtnSubtask(button);
		button.addMouseListener(new MouseAdapter() {
			public void mouseDown(MouseEvent e) {
				doCreateSubtask();
			}
		});
		if ("".equals(g_viewObject.getFieldValue("MDPROJ"))
			|| MdUtil.isEmptyNumberField(g_viewObject.getFieldValue("MDTASK"))) {
			button.setVisible(false);
		}
	}
	
	protected void doCreateSubtask() {
		String project = ((Text)g_uiObjects.get("MDPROJ")).getText();
		String task = ((Text)g_uiObjects.get("MDTASK")).getText();
		// The task text must be non-empty and not "0". A task of "0", for example, opens no
		// dialog.
		if (project != null && task != null && !project.equals("") && !task.equals("") && !task.equals("0")) {
			String subtaskValue = createSubtask("MDPROJ", "MDTASK");
			((Text)g_uiObjects.get("MDSTSK")).setText(subtaskValue);
		}
	}

	/**
	 * Works like createTask, but the Subtask carries both the project and the task value, and the
	 * method returns the new MDSTSK, or "" when the dialog is cancelled or fails.
	 */
	protected String createSubtask(String projectFieldName,
			String taskFieldName	) {
		String returnValue = "";
		try {
			ITreeObject subtask = new Subtask();
			subtask.setModel(g_viewObject);
			String mdnprojValue = g_viewObject.getFieldValue(projectFieldName);
			subtask.putField(new Field("MDPROJ", mdnprojValue));
			String mdtaskValue = g_viewObject.getFieldValue(taskFieldName);
			subtask.putField(new Field("MDTASK", mdtaskValue));
			ITreeObject treeObject = AddController.preAddNew(subtask,
					Subtask.class);

			treeObject.getFieldMapping().put("MDGRP",
					Arrays.asList(new String[] { "MDAGRP", "MDTSTG" }));
			treeObject.getFieldMapping().put("MDUSER",
					Arrays.asList(new String[] { "MDAUSER", "MDTSTU" }));
			treeObject.getContentAssistConnection().add("MDAGRP;MDAUSR");
			treeObject.getContentAssistConnection().add("MDTSTG;MDTSTU");
			if (treeObject.isOk()) {
				AddProjTaskSubtaskDialog amd = new AddProjTaskSubtaskDialog(
						g_parent.getShell(), treeObject, "Add");
				if (amd.open() == Dialog.OK) {
					treeObject = (ITreeObject) amd.getModel();
					returnValue = treeObject.getFieldValue("MDSTSK");
				}
			}

		} catch (Exception e) {
			MdLog.logError("Error: actionAdd", e);
			new MdMessage(g_sessionId, 30,
					"Problem adding subtask", e, true);
		}
		return returnValue;
	}

	@Override
	protected void createLabel(Composite container, Field field) {
		LabelFactory.createLabel(container, field);
	}

	/**
	 * Picks the widget from the field type: B checkbox, D date, T time, L drop-down, and a plain
	 * text for anything else. It returns the updated focusIsSet, so the first control that takes
	 * focus keeps it. Only widgets stored in g_uiObjects are written back on Confirm, so a date
	 * that is not editable, or a read-only drop-down, is never saved.
	 */
	@Override
	protected boolean createField(Composite container, Field field,
			boolean focusIsSet) {
		boolean editable = field.canEdit();
		String fieldName = field.getId();
		if ("B".equals(field.getType())) {
			Button button = ButtonFactory.createCheckbox(container, field);
			if (!focusIsSet && editable) {
				button.setFocus();
				focusIsSet = true;
			}
			g_uiObjects.put(fieldName, button);
		} else if ("D".equals(field.getType())) {
			Text text = TextFactory.createDateText(container, field,
					g_sessionId, 1);
			if (editable && !focusIsSet) {
				text.setFocus();
				focusIsSet = true;
			}
			if (editable) {
				g_uiObjects.put(fieldName, text);
			}
		} else if ("T".equals(field.getType())) {
			Text text = TextFactory.createTimeText(container, field, g_sessionId, 1);
			if (!focusIsSet) {
				text.setFocus();
				focusIsSet = true;
			}
			g_uiObjects.put(fieldName, text);
		} else if ("L".equals(field.getType())) {
			if (editable) {
				Combo combo = DdlFactory.createCombo(container, field,
						g_sessionId);
				if (!focusIsSet) {
					combo.setFocus();
					focusIsSet = true;
				}
				g_uiObjects.put(fieldName, combo);
			} else {
				// A read-only drop-down is drawn as text and not kept in g_uiObjects.
				DdlFactory.createComboText(container, field, g_sessionId);
			}
		} else {
			Text text = null;
			text = (Text) TextFactory.createText(container, this.getClass()
					.getSimpleName(), field, null, g_viewObject);
			if (!focusIsSet && editable) {
				text.setFocus();
				focusIsSet = true;
			}
			// Only plain text fields are registered with the adapter and get its modify listener.
			addToTextModifyAdapter(fieldName, text);
			text.addModifyListener(g_textModifyAdapter);
			g_uiObjects.put(fieldName, text);
		}
		return focusIsSet;
	}
	
	protected void addToTextModifyAdapter(String fieldName, Text text) {
		// contains works on the comma-joined string, so any substring matches. "MDNPROJ" and
		// "MDPROJ" both link to the project slot, and so would a shorter id such as "PROJ".
		if ("MDNPROJ,MDPROJ".contains(fieldName)) {
			text.setData("fieldName", fieldName);
			g_textModifyAdapter.setProject(text);
		}
		if ("MDNTASK,MDTASK".contains(fieldName)) {
			text.setData("fieldName", fieldName);
			g_textModifyAdapter.setTask(text);
		}
		if ("MDNSTSK,MDSTSK".contains(fieldName)) {
			text.setData("fieldName", fieldName);
			g_textModifyAdapter.setSubtask(text);
		}
	}
	
	/**
	 * Scans every row and every active select field and stops at the first one that is editable
	 * and true. That enables Confirm and the adapter's extra OK flag. If none is found, or the
	 * list is empty, both are disabled.
	 */
	public void checkSelections() {
		IModel iModel;
		Field selField;
		List<IModel> models = g_viewObject.getList();
		for (Iterator<IModel> iterator = models.iterator(); iterator.hasNext();) {
			iModel = iterator.next();
			for (String selFieldName : SourceListingForImport.selectFieldList) {
				selField = iModel.getFieldsField(selFieldName);
				if (selField != null && selField.canEdit()
					&& selField.getBooleanValue()) {
					g_textModifyAdapter.setAdditionalBtnOkEnabled(true);
					g_btnConfirm.setEnabled(true);
					return;
				}
			}
		}
		g_textModifyAdapter.setAdditionalBtnOkEnabled(false);
		g_btnConfirm.setEnabled(false);
	}
	
	@Override
	protected void fillActions() {
		g_actionlist.put("REFRESH", actionRefresh);
	}

	@Override
	public void dispose() {
		super.dispose();
		// The work flag is cleared after the superclass has disposed the view.
		g_hasMoreWorkToDo = false;
	}
}
