/*
 * An Eclipse editor for a single IModel object. It builds a one-column layout with a title area,
 * an error text, an "Open RFP" button and a vertical sash holding two table viewers. The second
 * table shows the object's detail list, and its context menu offers add and remove actions only in
 * certain states. After each save the button's enabled state is worked out again from the MDRFP
 * field and from the operation's errors. Separate listener and action classes call back into this
 * editor through the static access$ methods.
 */
package com.md.mdcms.editors;

import com.md.mdcms.MdPlugin;
import com.md.mdcms.MdUtil;
import com.md.mdcms.controller.DetailDataController;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.TransferObject;
import com.md.mdcms.views.factory.TextFactory;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public class MdObjectEditorOld extends MdEditorOld  {

	private static Logger LOG = LogManager.getLogger(MdObjectEditorOld.class);

	public static final String ID = "com.md.mdcms.editor.MdObjectEditorOld";


	private Action addProject;
	private Action removeProject;
	private Action doubleClickAction;

	private Button openRFPBtn, refreshBtn;

	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		// The check runs before super.init, so an input that is not an IModel stops the editor
		// from opening with a PartInitException.
		if (!(input instanceof IModel)) {
			throw new PartInitException("Invalid Input");
		}
		super.init(site, input);
	}

	/**
	 * This is a callback that will allow us to create the viewer and initialize
	 * it.
	 */
	@Override
	public void createPartControl(Composite parent) {

		this.g_parent = parent;

		GridLayout layout = new GridLayout(1, false);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);

		parent.setLayoutData(gd);
		parent.setLayout(layout);

		unwrapEditorInput();

		createEditorTitleComposite(parent);

		g_errorText = TextFactory.createErrorText(parent, 1);

		g_errorText.addFocusListener(new MdObjectEditorOldClosure(this));

		gd = new GridData(SWT.END, SWT.TOP, false, false, 1, 1);

		openRFPBtn = new Button(parent, SWT.PUSH);
		openRFPBtn.setText("Open RFP");
		openRFPBtn.setData("function", "RFPOPEN");
		openRFPBtn.setLayoutData(gd);
		openRFPBtn.addMouseListener(new ButtonMouseListener());

		// A MDRFP value of "0" starts the button disabled. Any other value leaves it enabled.
		if (g_viewObject.getFieldValue("MDRFP").equals("0")) {
			openRFPBtn.setEnabled(false);
		}


		createSashFormVertical(parent);

		// The first viewer fills the upper sash pane and the second fills the lower one, so this
		// order decides which table gets which weight below.
		createStandardEditorTableViewer(g_sashForm, true);
		createStandardTableViewer(g_sashForm, true);


		hookListeners();
		// Weights 3 and 2 give the upper table 60% of the sash height and the lower table 40%.
		g_sashForm.setWeights(new int[] {3, 2});

		// The actions are built before the context menu is hooked, because the menu listener adds
		// them each time the menu is shown.
		makeActions();
		hookContextMenu();
		addDropSupport();
		parent.pack();
	}

	@Override
	public void doSave(IProgressMonitor monitor) {
		super.doSave(monitor);

		// If MDRFP has an error the button is disabled. Otherwise it is enabled only when MDRFP is
		// not "0": "0" disables it and "5" enables it.
		if (this.g_currentOperation.hasErrorFieldId("MDRFP")) {
			openRFPBtn.setEnabled(false);
		} else {
			if (!g_viewObject.getFieldValue("MDRFP").equals("0")) {
				openRFPBtn.setEnabled(true);
			} else {
				openRFPBtn.setEnabled(false);
			}
		}

	}


	/**
	 * Both listeners attach only to the second viewer, so this must run after
	 * createStandardTableViewer has created it.
	 */
	protected void hookListeners () {


		g_tableViewer2.getTable().addMouseListener(new MdObjectEditorOldClosure2(this));

		g_tableViewer2.addSelectionChangedListener(new MdObjectEditorOldClosure3(this));
	}





	/**
	 * Make the actions
	 */
	private void makeActions() {

		addProject = new MdObjectEditorOldClosure4(this);

		addProject.setText("Add to project");
		addProject.setToolTipText("Add to project");
		addProject.setImageDescriptor(MdPlugin.getImageDescriptor("icons/plus.gif"));

		removeProject = new MdObjectEditorOldClosure5(this);

		removeProject.setText("Remove project");
		removeProject.setToolTipText("Remove project");
		removeProject.setImageDescriptor(
			PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(ISharedImages.IMG_TOOL_DELETE));

		doubleClickAction = new MdObjectEditorOldClosure6(this);
	}


	/**
	 * Fetches the detail object again, copies its list into g_viewObject and sets that list as the
	 * second table's input. It then resizes the columns and refreshes the list view. Exceptions
	 * from the fetch propagate to the caller.
	 */
	private void refreshProjectTableViewer() throws InstantiationException, IllegalAccessException {

		IModel detailObject = DetailDataController.getDetailObject(this.g_viewObject);

		this.g_viewObject.setList(detailObject.getList());
		this.g_tableViewer2.setInput(g_viewObject.getList());
		this.g_tableViewer2.refresh();
		MdUtil.resizeTableColumns(this.g_tableViewer2);
		this.refreshListView();

	}


	private void showMessage(String message) {
		// The message dialog uses the first table's shell as its parent.
		MessageDialog.openInformation(g_tableViewer.getControl().getShell(), "MdObjectDetailView", message);
	}


	private void hookContextMenu() {
		MenuManager menuMgr = new MenuManager("#PopupMenu");
		// The menu is cleared before each showing, so fillContextMenu rebuilds it from the current
		// state on every right-click.
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new MdObjectEditorOldClosure7(this));
		Menu menu = menuMgr.createContextMenu(g_tableViewer2.getControl());
		g_tableViewer2.getControl().setMenu(menu);
		this.getSite().registerContextMenu(menuMgr, g_tableViewer2);
	}


	/**
	 * The context menu presented as a result of a right click,
	 */
	private void fillContextMenu(IMenuManager manager) {
		try {
			// The actions appear only when the global ACTION is EDIT and MDINTS parses below 2.
			// For example, MDINTS "1" shows them and "2" hides them. Any exception, such as a
			// non-numeric MDINTS, leaves the menu empty.
			if (("EDIT".equals(g_currentOperation.getContainer("GLOBAL").getField("ACTION").getValue())) &&
					(Integer.parseInt(((Field) g_viewObject.getFields().get("MDINTS")).getValue()) < 2)) {
				manager.add(addProject);
				manager.add(removeProject);
			}
		} catch (Exception e) {
		}
	}


	private void createProjectTableColumns() {

		Table table = g_tableViewer2.getTable();

		// There are four columns, 200 pixels wide for the first and then 50, 100 and 300 for the
		// rest.
		this.g_props = new String[4]; //  This corresponds to the number of headers

		TableViewerColumn mdTableButtonsColumn;

		mdTableButtonsColumn = new TableViewerColumn(g_tableViewer2, SWT.NONE);

		mdTableButtonsColumn.getColumn().setText(g_viewObject.getHeader(0).getValue());
		mdTableButtonsColumn.getColumn().setWidth(200);
		mdTableButtonsColumn.getColumn().setResizable(true);

		for (int r = 1; r < 4; r++) {
			mdTableButtonsColumn = new TableViewerColumn(g_tableViewer2, SWT.MULTI | SWT.WRAP);
			mdTableButtonsColumn.getColumn().setText(g_viewObject.getHeader(r).getValue());
			// r=1 gives a width of 50, r=2 gives 100 and r=3 gives 300.
			mdTableButtonsColumn.getColumn().setWidth(r == 1 ? 50 : r == 2 ? 100 : 300);
			mdTableButtonsColumn.getColumn().setResizable(true);
		}

		table.setHeaderVisible(true);
		table.setLinesVisible(true);
	}

	/**
	 * Allow user to drop objects onto both table viewers
	 */

	private void addDropSupport() {
		// Both viewers accept only move drops, and TransferObject is their sole transfer type.
		int operations = DND.DROP_MOVE;
		Transfer[] transferTypes = new TransferObject[] {TransferObject.getInstance()};

		g_tableViewer.addDropSupport(operations, transferTypes, new MdObjectEditorOldClosure8(this));

		g_tableViewer2.addDropSupport(operations, transferTypes, new MdObjectEditorOldClosure9(this));
	}

	/**
	 * These static accessors let the separate listener and action classes reach this class's
	 * private logger and methods on a given editor.
	 */
	static Logger access$0() {
		return LOG;
	}

	static void access$1(MdObjectEditorOld old) throws InstantiationException, IllegalAccessException {
		old.refreshProjectTableViewer();
	}

	static void access$2(MdObjectEditorOld old, String s) {
		old.showMessage(s);
	}

	static void access$3(MdObjectEditorOld old, IMenuManager manager) {
		old.fillContextMenu(manager);
	}

}
