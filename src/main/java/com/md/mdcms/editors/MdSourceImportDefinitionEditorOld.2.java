/*
 * Shows and edits one source import definition in two stacked tables. The upper table holds the
 * detail fields of the view object's response operation, and the lower table lists the
 * definition's import libraries. A save, or a request code from another caller, sends the GLOBAL
 * and SCREEN containers to the middleware. A reply with an empty control value shows an error; any
 * other reply replaces the current operation and rebuilds the field arrays. Two extra buttons
 * appear only when the view object allows BLDLIST or WRKRES, and they are disabled while the
 * editor is dirty.
 */
package com.md.mdcms.editors;

import com.md.mdcms.MdLog;
import com.md.mdcms.MdPlugin;
import com.md.mdcms.MdUtil;
import com.md.mdcms.OutputAligner;
import com.md.mdcms.controller.ConnectionController;
import com.md.mdcms.controller.DetailDataController;
import com.md.mdcms.editors.provider.MdEditorContentProvider;
import com.md.mdcms.editors.provider.MdEditorLabelProvider;
import com.md.mdcms.model.Container;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.Item;
import com.md.mdcms.model.Operation;
import com.md.mdcms.model.SourceImportDefinition;
import com.md.mdcms.views.factory.TextFactory;
import com.md.mdcms.views.provider.MdLibraryPartLabelProvider;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * Works on fields kept by MdEditorOld (g_viewObject, g_currentOperation, g_tableViewer,
 * g_errorText and the field arrays), which createPartControl and processRequestCode read and
 * replace.
 */
public class MdSourceImportDefinitionEditorOld extends MdEditorOld {
	public static final String ID = "com.md.mdcms.editor.MdSourceImportDefinitionEditorOld";

	/**
	 * Lower table, filled from SourceImportDefinition.getImportLibraries() in populateWithInput.
	 */
	private TableViewer g_libraryTableViewer;

	/**
	 * Built in makeActions and added to the context menu only by fillContextMenu.
	 */
	private Action addLibraryDef;
	private Action copyLibraryDef;
	private Action deleteLibraryDef;
	private Action renameLibraryDef;

	/**
	 * Hidden until setButtons gives g_button1 BLDLIST and g_button2 WRKRES.
	 */
	private Button g_button1;
	private Button g_button2;

	/**
	 * Only labels, tooltips and icons are set here; each action's behavior comes from the closure
	 * class built with this editor. This must run before hookContextMenu, because the menu is
	 * filled from these fields.
	 */
	private void makeActions() {
		addLibraryDef = new MdSourceImportDefinitionEditorOldClosure2(this);
		addLibraryDef.setText("Add");
		addLibraryDef.setToolTipText("Add");
		addLibraryDef.setImageDescriptor(MdPlugin.getImageDescriptor("icons/plus.gif"));

		copyLibraryDef = new MdSourceImportDefinitionEditorOldClosure3(this);
		copyLibraryDef.setText("Copy");
		copyLibraryDef.setToolTipText("Copy");
		copyLibraryDef.setImageDescriptor(MdPlugin.getImageDescriptor("icons/copy.gif"));

		renameLibraryDef = new MdSourceImportDefinitionEditorOldClosure4(this);
		renameLibraryDef.setText("Rename");
		renameLibraryDef.setToolTipText("Rename");
		renameLibraryDef.setImageDescriptor(MdPlugin.getImageDescriptor("icons/rename.gif"));

		deleteLibraryDef = new MdSourceImportDefinitionEditorOldClosure5(this);
		deleteLibraryDef.setText("Delete");
		deleteLibraryDef.setToolTipText("Delete");
		deleteLibraryDef.setImageDescriptor(
				PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(ISharedImages.IMG_TOOL_DELETE));
	}

	private void hookContextMenu() {
		MenuManager menuMgr = new MenuManager("#PopupMenu");
		// The menu is emptied before every showing, so its items are rebuilt from the current mode
		// and selection each time it opens.
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new MdSourceImportDefinitionEditorOldClosure6(this));
		Menu menu = menuMgr.createContextMenu(g_libraryTableViewer.getControl());
		g_libraryTableViewer.getControl().setMenu(menu);
		// Registering with the site lets other workbench contributions add to this menu.
		getSite().registerContextMenu(menuMgr, g_libraryTableViewer);
	}

	private void fillContextMenu(IMenuManager manager) {
		// Any exception, such as a missing GLOBAL container or a null ACTION value, is swallowed
		// and leaves the menu with whatever was added so far, possibly nothing.
		try {
			Container globalContainer = g_currentOperation.getContainer("GLOBAL");
			String requestCode = globalContainer.getFieldValue("ACTION");

			// With ACTION starting with "EDIT" and one row selected, the menu is Add, Copy,
			// Rename, separator, Delete. With no selection it is Add only, and with any other
			// ACTION it is empty.
			if (requestCode.startsWith("EDIT")) {
				manager.add(addLibraryDef);

				IStructuredSelection selection = (IStructuredSelection) g_libraryTableViewer.getSelection();
				if (selection != null && !selection.isEmpty()) {
					manager.add(copyLibraryDef);
					manager.add(renameLibraryDef);
					manager.add(new Separator());
					manager.add(deleteLibraryDef);
				}
			}
		} catch (Exception ex) {
			// ignore
		}
	}

	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		// Rejects input that is not an IModel before the superclass stores it.
		if (!(input instanceof IModel))
			throw new PartInitException("Invalid Input");
		super.init(site, input);
	}

	@Override
	public void createPartControl(Composite parent) {
		g_parent = parent;

		GridLayout layout = new GridLayout(2, true);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		parent.setLayout(layout);
		parent.setLayoutData(gd);

		// Must run before anything that reads g_viewObject, such as the session id for the label
		// provider and the header labels in createTableColumns.
		unwrapEditorInput();

		createEditorTitleComposite(parent);

		g_errorText = TextFactory.createErrorText(parent, 1);

		Button refreshBtn = new Button(parent, SWT.PUSH);
		refreshBtn.setText("Refresh");
		// The request code is kept under the "function" data key; setButtons later fills the same
		// key for the two hidden buttons.
		refreshBtn.setData("function", "REFRESH");
		gd = new GridData(GridData.END, SWT.FILL, false, false, 1, 1);
		refreshBtn.setLayoutData(gd);
		refreshBtn.addMouseListener(new ButtonMouseListener());

		SashForm sashForm = new SashForm(parent, SWT.VERTICAL);
		sashForm.setBackground(SWTResourceManager.getColor(SWT.COLOR_BLUE));
		sashForm.setLayout(layout);
		GridData layoutData = new GridData(SWT.FILL, SWT.FILL, true, true);
		layoutData.horizontalSpan = 2;
		sashForm.setLayoutData(layoutData);

		// Upper table; its input is the edit field array returned by prepareInput.
		g_tableViewer = new TableViewer(sashForm, SWT.FULL_SELECTION);
		gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd.horizontalSpan = 2;
		g_tableViewer.getTable().setLayoutData(gd);
		g_tableViewer.setContentProvider(new MdEditorContentProvider(g_tableViewer));
		createDetailTableColumns();
		g_tableViewer.setLabelProvider(new MdEditorLabelProvider(g_viewObject.getSessionId()));

		g_libraryTableViewer = new TableViewer(sashForm, SWT.FULL_SELECTION);
		g_libraryTableViewer.setContentProvider(new MdEditorContentProvider(g_libraryTableViewer));
		createTableColumns();
		g_libraryTableViewer.setLabelProvider(new MdLibraryPartLabelProvider());

		layoutData = new GridData(SWT.FILL, SWT.FILL, true, true);
		g_libraryTableViewer.getControl().setLayoutData(layoutData);

		// Weights 3:2 give the upper table 60% of the sash height.
		sashForm.setWeights(new int[] { 3, 2 });

		// The library viewer must already exist, because hookContextMenu attaches the menu to its
		// control.
		makeActions();
		hookContextMenu();

		g_button1 = new Button(parent, SWT.PUSH);
		g_button1.setText("");
		g_button1.setVisible(false);
		// Both hidden buttons share this GridData, so each takes one of the two grid columns on
		// the last row.
		gd = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
		g_button1.setLayoutData(gd);
		g_button1.addMouseListener(new ButtonMouseListener());

		g_button2 = new Button(parent, SWT.PUSH);
		g_button2.setText("");
		g_button2.setVisible(false);
		g_button2.setLayoutData(gd);
		g_button2.addMouseListener(new ButtonMouseListener());

		// Runs after both buttons exist, because setButtons writes to them.
		populateWithInput();

		parent.pack();
	}

	protected void copyContentsToClipboard() {
		Clipboard clipboard = new Clipboard(Display.getDefault());
		clipboard.setContents(new Object[] { getEditorContents() }, new Transfer[] { TextTransfer.getInstance() });
		// The clipboard holds a native resource, so it is disposed right after the text is set.
		clipboard.dispose();
	}

	/**
	 * Builds aligned text in three blocks: label and print value of each visible edit field, one
	 * blank line, then a header row and one row of visible print values per list object. For
	 * example, a visible "Name" field with value X and a hidden one give just the line "Name X".
	 */
	private Object getEditorContents() {
		OutputAligner outputAligner = new OutputAligner();
		outputAligner.setPaddingChar(" ");

		for (Field field : g_orderedEditFieldArray) {
			if (field.canVisible()) {
				List<String> line = new ArrayList<String>();
				line.add(field.getLabel());
				line.add(field.getPrintValue(g_sessionId));
				outputAligner.addLine(line);
			}
		}

		List<String> line = new ArrayList<String>();
		line.add(" ");
		outputAligner.addLine(line);

		line = new ArrayList<String>();
		for (Item item : g_viewObject.getHeaders().values()) {
			String labelTextValue = item.getValue();
			// Empty or null headers are skipped, so the header row can have fewer cells than the
			// data rows.
			if (labelTextValue == null || labelTextValue.equals(""))
				continue;
			line.add(labelTextValue);
		}
		outputAligner.addLine(line);

		List<IModel> objectList = g_viewObject.getList();
		if (objectList != null && !objectList.isEmpty()) {
			for (IModel modelObject : objectList) {
				line = new ArrayList<String>();
				List<Field> fieldList = modelObject.getFieldList();
				for (Field field : fieldList) {
					if (field.canVisible()) {
						line.add(field.getPrintValue(g_sessionId));
					}
				}
				outputAligner.addLine(line);
			}
		}

		return outputAligner.toString();
	}

	private void populateWithInput() {
		g_tableViewer.setInput(prepareInput());
		MdUtil.resizeTableColumns(g_tableViewer);

		setButtons();

		// The cast requires g_viewObject to be a SourceImportDefinition, or it throws
		// ClassCastException.
		g_libraryTableViewer.setInput(((SourceImportDefinition) g_viewObject).getImportLibraries());
		g_libraryTableViewer.refresh();
		MdUtil.resizeTableColumns(g_libraryTableViewer);
	}

	/**
	 * With no current operation, nothing changes. Otherwise each button is shown only when its
	 * request code is allowed, and its text is that code's label.
	 */
	private void setButtons() {
		if (g_currentOperation != null) {
			if (g_viewObject.isAllowedTo("BLDLIST")) {
				g_button1.setText(g_viewObject.getRequestCodeLabel("BLDLIST"));
				g_button1.setData("function", "BLDLIST");
				g_button1.setEnabled(true);
				g_button1.setVisible(true);
			} else {
				g_button1.setVisible(false);
			}

			if (g_viewObject.isAllowedTo("WRKRES")) {
				g_button2.setText(g_viewObject.getRequestCodeLabel("WRKRES"));
				g_button2.setData("function", "WRKRES");
				g_button2.setEnabled(true);
				g_button2.setVisible(true);
			} else {
				g_button2.setVisible(false);
			}
		}
	}

	@Override
	public Object prepareInput() {
		// Replaces the current operation with the response operation, then sorts its fields with
		// visible ones first. The array from MdUtil.clone2 is the one the upper table shows and
		// saves send.
		g_currentOperation = g_viewObject.getResponseOperation();

		g_orderedFieldArray = MdUtil.getFieldsInSortOrderVisibleFirst(g_currentOperation);
		g_orderedEditFieldArray = MdUtil.clone2(g_orderedFieldArray);

		return g_orderedEditFieldArray;
	}

	/**
	 * Reloads the detail object through DetailDataController, refills both tables and refreshes
	 * the list view.
	 */
	private void refreshLibraryTableViewer() throws InstantiationException, IllegalAccessException {
		g_viewObject = DetailDataController.getDetailObject(false, g_viewObject);
		populateWithInput();

		refreshListView();
	}

	@Override
	public void doSave(IProgressMonitor monitor) {
		processRequestCode("SAVE");
	}

	private void processRequestCode(String requestCode) {
		// A pending cell edit is applied first, so the typed value is in the field array before it
		// is sent.
		if (g_tableViewer.isCellEditorActive())
			g_editorSupport2.applyCellEditorValueToField();

		Operation saveOperation = new Operation();

		Container gc = g_currentOperation.getContainer("GLOBAL");
		// This writes REQUESTCODE into the current operation's own GLOBAL container before it is
		// added to the outgoing operation.
		gc.getField("REQUESTCODE").setValue(requestCode);
		saveOperation.add(gc);

		Container sc = g_currentOperation.getContainer("SCREEN");
		List<Field> fields = MdUtil.asList(g_orderedEditFieldArray);
		// The SCREEN container's fields are replaced by the edit array, which carries the user's
		// changes.
		sc.setFields(fields);
		saveOperation.add(sc);

		// The middleware call name is built from the code; for example, SAVE gives "void SAVE_OP"
		// and BLDLIST gives "void BLDLIST_OP".
		Operation inOperation = ConnectionController.runMiddleware(g_viewObject, Operation.class, //
				saveOperation, "void " + requestCode + "_OP");

		String saveControl = inOperation.getControlFieldValue();

		// Only an empty control value counts as failure: errors are attached to the edit fields
		// and shown, and dirty state is left as it was. Any other value, including null, counts as
		// success.
		if ("".equals(saveControl)) {
			String errorMessage = inOperation.getErrorMessage(g_viewObject.getSessionId());
			inOperation.attachError(g_orderedEditFieldArray);
			g_errorText.setText(errorMessage);
			g_errorText.setVisible(true);
			g_errorText.setBackground(inOperation.getErrorColor());
			setSaveOk(false);
		} else {
			// Storing the reply in the view object lets a later prepareInput read the new
			// operation.
			g_viewObject.setResponseOperation(inOperation);
			g_currentOperation = inOperation;

			g_errorText.setText("");
			g_errorText.setVisible(false);
			setSaveOk(true);
			setDirty(false);

			refreshListView();
		}

		// The arrays are rebuilt only after success, so a failed save leaves the user's edited
		// values on screen with errors attached.
		if (g_saveOk) {
			g_orderedFieldArray = MdUtil.getFieldsInSortOrderVisibleFirst(g_currentOperation);
			g_orderedEditFieldArray = MdUtil.clone2(g_orderedFieldArray);
		}

		// Same rule as in setDirty: both buttons are disabled exactly while the editor is dirty.
		if (isDirty()) {
			g_button1.setEnabled(false);
			g_button2.setEnabled(false);
		} else {
			g_button1.setEnabled(true);
			g_button2.setEnabled(true);
		}

		g_tableViewer.setInput(g_orderedEditFieldArray);
		setFocus();
	}

	public Button getButton1() {
		return g_button1;
	}

	@Override
	public void setDirty(String fieldName, String newText) {
		super.setDirty(fieldName, newText);

		if (isDirty()) {
			g_button1.setEnabled(false);
			g_button2.setEnabled(false);
		} else {
			g_button1.setEnabled(true);
			g_button2.setEnabled(true);
		}
	}

	@Override
	protected void createTableColumns() {
		Table table = g_libraryTableViewer.getTable();

		g_props = new String[2];
		TableViewerColumn tvc = new TableViewerColumn(g_libraryTableViewer, SWT.NONE);
		tvc.getColumn().setText(g_viewObject.getHeader(0).getValue());
		tvc.getColumn().setWidth(200);
		tvc.getColumn().setResizable(true);
		for (int r = 1; r < 2; r++) {
			tvc = new TableViewerColumn(g_libraryTableViewer, SWT.MULTI | SWT.WRAP);
			tvc.getColumn().setText(g_viewObject.getHeader(r).getValue());
			tvc.getColumn().setWidth((r == 1 ? 200 : 400));
			tvc.getColumn().setResizable(true);
		}

		table.setHeaderVisible(true);
		table.setLinesVisible(true);
	}

	protected void hookListeners() {
		// Attaches the closure class, built with this editor, as the library table's mouse
		// listener.
		g_libraryTableViewer.getTable().addMouseListener(new MdSourceImportDefinitionEditorOldClosure(this));
	}

	@Override
	public void dispose() {
		try {
			super.dispose();
		} catch (Exception ex) {
			MdLog.logError(ex);
		}
	}

	// Accessors used by the editor's listener and action classes.
	static void access$0(MdSourceImportDefinitionEditorOld old, String s) {
		old.processRequestCode(s);
	}

	static void access$1(MdSourceImportDefinitionEditorOld old) throws InstantiationException, IllegalAccessException {
		old.refreshLibraryTableViewer();
	}

	static TableViewer access$2(MdSourceImportDefinitionEditorOld old) {
		return old.g_libraryTableViewer;
	}

	/**
	 * Delegates to fillContextMenu, whose items depend on the ACTION value and the library
	 * selection at the time of the call.
	 */
	static void access$3(MdSourceImportDefinitionEditorOld old, IMenuManager manager) {
		old.fillContextMenu(manager);
	}
}
