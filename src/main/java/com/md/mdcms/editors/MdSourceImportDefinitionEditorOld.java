/*
 * Eclipse editor for one source import definition, split by a vertical sash into an upper table of
 * the definition's own fields and a lower table of its import libraries. createPartControl builds
 * the widgets and then calls populateWithInput, which fills both tables from the view object and
 * shows whichever of the two request buttons the view object allows. Saving and the first button
 * both go through processRequestCode, which sends the edited fields with a request code to the
 * middleware and adopts the reply only when it carries a control value. The library context menu's
 * add, copy, rename and delete actions reload the detail object, then repopulate both tables and
 * the list view.
 */
package com.md.mdcms.editors;

import com.md.mdcms.MdLog;
import com.md.mdcms.MdPlugin;
import com.md.mdcms.MdUtil;
import com.md.mdcms.OutputAligner;
import com.md.mdcms.controller.AddController;
import com.md.mdcms.controller.ConnectionController;
import com.md.mdcms.controller.CopyController;
import com.md.mdcms.controller.DeleteController;
import com.md.mdcms.controller.DetailDataController;
import com.md.mdcms.controller.RenameController;
import com.md.mdcms.controller.ViewController;
import com.md.mdcms.dialogs.AddModelDialog;
import com.md.mdcms.editors.provider.MdEditorContentProvider;
import com.md.mdcms.editors.provider.MdEditorLabelProvider;
import com.md.mdcms.model.Container;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.ImportLibrary;
import com.md.mdcms.model.Item;
import com.md.mdcms.model.MdMessage;
import com.md.mdcms.model.Operation;
import com.md.mdcms.model.SourceImportDefinition;
import com.md.mdcms.model.SourceListingForImport;
import com.md.mdcms.views.IMdView;
import com.md.mdcms.views.MdSourceImportDefinitionsView;
import com.md.mdcms.views.factory.TextFactory;
import com.md.mdcms.views.provider.MdLibraryPartLabelProvider;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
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
 * The base class supplies the shared state used throughout: view object, current operation, field
 * arrays, error text, session id and list view ids.
 */
public class MdSourceImportDefinitionEditorOld extends MdEditorOld {
	public static final String ID = "com.md.mdcms.editor.MdSourceImportDefinitionEditorOld";

	/**
	 * Built once by makeActions and added to the menu by fillContextMenu each time the menu opens.
	 */
	private Action addLibraryDef;
	private Action copyLibraryDef;
	private Action deleteLibraryDef;
	private Action renameLibraryDef;

	/**
	 * Request buttons that start hidden; setButtons stores their request code as widget data under
	 * "function", and ButtonMouseListener reads it back.
	 */
	private Button g_button1, g_button2;
	/**
	 * Lower sash pane, bound to the definition's import libraries.
	 */
	private TableViewer g_libraryTableViewer;
	
	/**
	 * Rejects any input that does not implement IModel before delegating to the base init.
	 */
	public void init(final IEditorSite site, final IEditorInput input) throws PartInitException {
		if (!(input instanceof IModel))
			throw new PartInitException("Invalid Input");
		super.init(site, input);

	}

	/**
	 * Order matters here: unwrapEditorInput must run before anything reads g_viewObject, such as
	 * the label provider's session id or the library column headers. The buttons must exist before
	 * populateWithInput calls setButtons.
	 */
	public void createPartControl(final Composite parent_) {
		this.g_parent = parent_;
		// Two equal columns: the error text and Refresh share the first row, the sash spans both,
		// and the two request buttons share the last row.
		GridLayout layout = new GridLayout(2, true);
		GridData gd = new GridData(GridData.FILL, GridData.FILL, true, true);
		parent_.setLayout(layout);
		parent_.setLayoutData(gd);

		unwrapEditorInput();
		createEditorTitleComposite(parent_);
		
		g_errorText = TextFactory.createErrorText(parent_, 1);
		

		// Uses the same listener as the request buttons, and is told apart by its "REFRESH"
		// function data.
		final Button refreshBtn = new Button(parent_, SWT.PUSH);
		refreshBtn.setText("Refresh");
		refreshBtn.setData("function", "REFRESH");
		gd = new GridData(GridData.END, GridData.FILL, false, false, 1, 1);
		refreshBtn.setLayoutData(gd);
		refreshBtn.addMouseListener(new ButtonMouseListener());
		
		final SashForm sashForm = new SashForm(parent_, SWT.VERTICAL);
		sashForm.setBackground(SWTResourceManager.getColor(SWT.COLOR_BLUE));
		sashForm.setLayout(layout);
		GridData layoutData = new GridData(GridData.FILL, GridData.FILL, true, true);
		layoutData.horizontalSpan = 2;
		sashForm.setLayoutData(layoutData);

		
		// Upper pane listing the definition's fields. Its columns are created before the label
		// provider is set.
		this.g_tableViewer = new TableViewer(sashForm, SWT.FULL_SELECTION);
		gd = new GridData(GridData.FILL, GridData.FILL, true, true);
		gd.horizontalSpan = 2;
		this.g_tableViewer.getTable().setLayoutData(gd);			
		this.g_tableViewer.setContentProvider(new MdEditorContentProvider(this.g_tableViewer));
		createDetailTableColumns();
		this.g_tableViewer.setLabelProvider(new MdEditorLabelProvider(this.g_viewObject.getSessionId()));

		// Lower pane. createTableColumns takes its column titles from the view object's headers 0
		// and 1.
		this.g_libraryTableViewer = new TableViewer(sashForm, SWT.FULL_SELECTION);		
		this.g_libraryTableViewer.setContentProvider(new MdEditorContentProvider(this.g_libraryTableViewer));
		createTableColumns();
		this.g_libraryTableViewer.setLabelProvider(new MdLibraryPartLabelProvider());				
		layoutData = new GridData(GridData.FILL, GridData.FILL,true,true);
		this.g_libraryTableViewer.getControl().setLayoutData(layoutData );
		
		// Weights 3:2 give the field table 60% of the sash height and the library table 40%.
		sashForm.setWeights(new int[] { 3, 2 });

		makeActions();
		hookContextMenu();		

		// Created invisible with empty text. setButtons sets the label and reveals the button only
		// when its request code is allowed.
		this.g_button1 = new Button(parent_, SWT.PUSH);
		this.g_button1.setText("");
		this.g_button1.setVisible(false);
		gd = new GridData(GridData.FILL, GridData.FILL,true,false,1,1);
		this.g_button1.setLayoutData(gd);
		this.g_button1.addMouseListener(new ButtonMouseListener());

		this.g_button2 = new Button(parent_, SWT.PUSH);
		this.g_button2.setText("");
		this.g_button2.setVisible(false);
		this.g_button2.setLayoutData(gd);
		this.g_button2.addMouseListener(new ButtonMouseListener());
		
		// Runs last because it needs both viewers and both buttons to exist.
		populateWithInput();
		
		parent_.pack();

	}
	
	/**
	 * Puts the text from getEditorContents on the system clipboard as plain text, then disposes of
	 * the Clipboard handle.
	 */
	protected void copyContentsToClipboard() {
		final Clipboard clipboard = new Clipboard(Display.getDefault());
		clipboard.setContents(new Object[] {getEditorContents()}, new Transfer[] {TextTransfer.getInstance()});
		clipboard.dispose();		
	}
	
	/**
	 * Builds aligned plain text in three blocks: a label/value line for each visible edit field,
	 * then a blank line, then a header row followed by one row per list object. OutputAligner pads
	 * the columns with spaces, so fields Name=LIB1 and Type=SRC come out as two lines with the
	 * values lined up.
	 */
	private Object getEditorContents() {	
		final OutputAligner outputAligner = new OutputAligner();
		outputAligner.setPaddingChar(" ");
		
		for (Field field : this.g_orderedEditFieldArray) {
			if (!field.canVisible())
				continue;
			
			final List<String> line = new ArrayList<String>();
			line.add(field.getLabel());
			line.add(field.getPrintValue(this.g_sessionId));
			outputAligner.addLine(line);
		}
		
		// A one-cell blank line separates the field block from the table block.
		List<String> line = new ArrayList<String>();
		line.add(" ");
		outputAligner.addLine(line);

		line = new ArrayList<String>();
		// Null or empty header values are skipped, so the header row can have fewer cells than the
		// data rows.
		for (Item item : this.g_viewObject.getHeaders().values()) {
			String labelTextValue = item.getValue();
			if (labelTextValue != null && !labelTextValue.equals(""))
				line.add(labelTextValue);
		}
		outputAligner.addLine(line);
		
		final List<IModel> objectList = this.g_viewObject.getList();		
		// A null or empty list adds no data rows, but the header row is still written.
		if (objectList != null && !objectList.isEmpty()) {
			for (IModel modelObject : objectList) {
				
				line = new ArrayList<String>();
				List<Field> fieldList = modelObject.getFieldList();
								
				// Only visible fields are printed, so each data row lines up with the visible
				// columns rather than with every field of the model.
				for (Field field : fieldList) {
					if (!field.canVisible())
						continue;

					line.add(field.getPrintValue(this.g_sessionId));
				}
				
				outputAligner.addLine(line);
			}
		}
		
		return outputAligner.toString();
	}
	
	/**
	 * Fills the upper table, sizes its columns and updates the buttons, then binds the lower table
	 * to the import libraries. The cast requires the view object to be a SourceImportDefinition.
	 */
	private void populateWithInput() {
		this.g_tableViewer.setInput(prepareInput());
		MdUtil.resizeTableColumns(this.g_tableViewer);
		
		setButtons();
		
		this.g_libraryTableViewer.setInput(((SourceImportDefinition) this.g_viewObject).getImportLibraries());
		this.g_libraryTableViewer.refresh();
		MdUtil.resizeTableColumns(this.g_libraryTableViewer);
	}
	
	/**
	 * Does nothing while there is no current operation, so the buttons keep their previous state
	 * (hidden on first build). Otherwise each button is shown, labelled and enabled only if the
	 * view object allows its request code.
	 */
	private void setButtons() {
		if (this.g_currentOperation != null) {
			if (this.g_viewObject.isAllowedTo("BLDLIST")) {
				this.g_button1.setText(this.g_viewObject.getRequestCodeLabel("BLDLIST"));
				this.g_button1.setData("function", "BLDLIST");
				this.g_button1.setEnabled(true);
				this.g_button1.setVisible(true);
			}
			else {
				this.g_button1.setVisible(false);
			}
			
			if (this.g_viewObject.isAllowedTo("WRKRES")) {
				this.g_button2.setText(this.g_viewObject.getRequestCodeLabel("WRKRES"));
				this.g_button2.setData("function", "WRKRES");
				this.g_button2.setEnabled(true);
				this.g_button2.setVisible(true);
			}
			else {
				this.g_button2.setVisible(false);
			}
		}		
	}

	@Override
	public Object prepareInput() {
		// Adopts the view object's latest response as the current operation. The edit array made
		// by MdUtil.clone2 from the sort-ordered fields is what the table displays and what
		// processRequestCode sends.
		this.g_currentOperation = this.g_viewObject.getResponseOperation();
		
		this.g_orderedFieldArray = MdUtil.getFieldsInSortOrderVisibleFirst(this.g_currentOperation);
		this.g_orderedEditFieldArray = MdUtil.clone2(this.g_orderedFieldArray);
		return this.g_orderedEditFieldArray;
		
	}	
	
	/**
	 * Exceptions from the reload propagate to the calling action, which reports them through
	 * MdMessage.
	 */
	private void refreshLibraryTableViewer() throws InstantiationException, IllegalAccessException {
		this.g_viewObject = DetailDataController.getDetailObject(false, this.g_viewObject);
		populateWithInput();
		refreshListView();
	}
	
	/**
	 * Saving is the "SAVE" request code sent through the same path as the button requests.
	 */
	public void doSave(IProgressMonitor iProgressMonitor) {
		processRequestCode("SAVE");
	}
	
	/**
	 * Sends the current edits with a request code and applies the reply. For "SAVE" the middleware
	 * call is named "void SAVE_OP".
	 */
	private void processRequestCode(String requestCode_) {
		// Applies an in-progress cell edit first, so the value still being typed is part of the
		// request.
		if (this.g_tableViewer.isCellEditorActive()) {
			this.g_editorSupport2.applyCellEditorValueToField();
		}
		
		
		// The request holds the current GLOBAL container, with REQUESTCODE set, and the SCREEN
		// container with its fields replaced by the edit array.
		Operation saveOperation = new Operation();
		Container globalContainer = this.g_currentOperation.getContainer("GLOBAL");
		globalContainer.getField("REQUESTCODE").setValue(requestCode_);
		saveOperation.add(globalContainer);
		
		Container screenContainer = this.g_currentOperation.getContainer("SCREEN");
		List<Field> fields = MdUtil.asList(this.g_orderedEditFieldArray);
		screenContainer.setFields(fields);		
		saveOperation.add(screenContainer);

		Operation inOperation = ConnectionController.runMiddleware(this.g_viewObject, Operation.class, saveOperation, "void " + requestCode_ + "_OP");
		String saveControl = inOperation.getControlFieldValue();
		
		// An empty control value means the request failed. The error is shown, errors are attached
		// to the edit fields, and the current operation is left unchanged. Any other value makes
		// the reply the new response and current operation, hides the error, clears dirty and
		// refreshes the list view.
		if ("".equals(saveControl)) {
			final String errorMessage = inOperation.getErrorMessage(this.g_viewObject.getSessionId());
			inOperation.attachError(this.g_orderedEditFieldArray);
			this.g_errorText.setText(errorMessage);
			this.g_errorText.setVisible(true);
			this.g_errorText.setBackground(inOperation.getErrorColor());
			setSaveOk(false);
		}
		else {
			this.g_viewObject.setResponseOperation(inOperation);
			this.g_currentOperation = inOperation;
			this.g_errorText.setText("");
			this.g_errorText.setVisible(false);
			setSaveOk(true);
			setDirty(false);
			refreshListView();
		}
				
		// Field arrays are rebuilt only after success, so after a failure the table keeps the
		// user's values together with the attached errors.
		if (this.g_saveOk) {
			this.g_orderedFieldArray = MdUtil.getFieldsInSortOrderVisibleFirst(this.g_currentOperation);
			this.g_orderedEditFieldArray = MdUtil.clone2(this.g_orderedFieldArray);
		}
		
		// After a failed request the dirty flag is untouched, so the buttons stay disabled while
		// unsaved edits remain.
		if (isDirty()) {
			this.g_button1.setEnabled(false);
			this.g_button2.setEnabled(false);
		}
		else {
			this.g_button1.setEnabled(true);
			this.g_button2.setEnabled(true);			
		}
		
		this.g_tableViewer.setInput(this.g_orderedEditFieldArray);
		setFocus();
	}
	
	/**
	 * Dispatches on the "function" data of the pressed button. It reacts in mouseDown, so it fires
	 * on the press of any mouse button.
	 */
	class ButtonMouseListener extends MouseAdapter {
		public void mouseDown(final MouseEvent mouseEvent_) {
			final String function = (String) ((Button) mouseEvent_.getSource()).getData("function");
			
			// Goes through the same request path as saving, with "BLDLIST" as the request code.
			if ("BLDLIST".equals(function)) {
				processRequestCode("BLDLIST");
			}
			else if ("WRKRES".equals(function)) {			
				try {
					IMdView view = ViewController.findView(g_listViewId, g_listViewSecondaryId);
					if (view != null) {
						IModel workObject = new SourceListingForImport();
						workObject.setModel(g_viewObject);
						((MdSourceImportDefinitionsView) view).openSourceListingForImport(workObject);
					}
				}
				catch (Exception ex) {			
					new MdMessage(g_sessionId, Integer.valueOf(30), "", ex, true);
				}
			}
			else if ("REFRESH".equals(function)) {
				IMdView view = ViewController.findView(g_listViewId, g_listViewSecondaryId);
				
				if (view != null) {
					try {
						view.refresh();
						((MdSourceImportDefinitionsView) view).openSourceImportDefinitionEditor(g_viewObject.getTriggerObject());
					}
					catch (InstantiationException instantiationException) {
						MdLog.logError(instantiationException);
					}
					catch (IllegalAccessException illegalAccessException) {
						MdLog.logError(illegalAccessException);						
					}
				}				
			}
		}
	}

	public Button getButton1() {
		return this.g_button1;
	}

	/**
	 * After the base dirty tracking, disables both request buttons while edits are unsaved and
	 * re-enables them once the editor is clean.
	 */
	public void setDirty(final String fieldName, final String newText) {
		super.setDirty(fieldName, newText);
		
		if (isDirty()) {
			this.g_button1.setEnabled(false);
			this.g_button2.setEnabled(false);
		}
		else {
			this.g_button1.setEnabled(true);
			this.g_button2.setEnabled(true);			
		}		
	}
	
	
	/**
	 * Creates the two library columns, titled from headers 0 and 1, both 200 px wide. The loop
	 * runs only for r = 1, so the 400 branch is not taken.
	 */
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
			tvc.getColumn().setWidth(r == 1 ? 200 : 400);
			tvc.getColumn().setResizable(true);
		}
								
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
	}
	
	/**
	 * Sets g_detailViewRequested to true when the last mouse-up on the library table was button 1,
	 * and to false for any other button.
	 */
	protected void hookListeners() {
		g_libraryTableViewer.getTable().addMouseListener(new MouseAdapter() {
			public void mouseUp(MouseEvent e) {
				if (e.button == 1)
					g_detailViewRequested = true;
				else
					g_detailViewRequested = false;
			}
		});		
	}	

	
	/**
	 * Add, copy and rename each stop when the controller's model is not ok. Each then opens an
	 * AddModelDialog and refreshes only when the dialog returns 0, JFace's OK code, and the edited
	 * model is ok.
	 */
	private void makeActions() {
		addLibraryDef = new Action() {
			public void run() {
				try {
					IModel model = AddController.preAdd(g_viewObject, ImportLibrary.class);
					if (!model.isOk())
						return;

					final AddModelDialog amd = new AddModelDialog(g_parent.getShell(), model, "Add");
					final int rc = amd.open();
					if (rc == 0) {
						model = amd.getModel();
						if (model.isOk())
							refreshLibraryTableViewer();
					}

				}
				catch (final Exception e) {
					new MdMessage(g_sessionId, Integer.valueOf(30), "Problem adding import library definition", e, true);
				}
			}
		};
		addLibraryDef.setText("Add");
		addLibraryDef.setToolTipText("Add");
		addLibraryDef.setImageDescriptor(MdPlugin.getImageDescriptor("icons/" + "plus.gif"));

		
		copyLibraryDef = new Action() {
			public void run() {
				try {
					// Copy, rename and delete act only on the first selected library.
					// putFieldsFrom fills it from the definition before it is handed to the
					// controller.
					IStructuredSelection selection = (IStructuredSelection) g_libraryTableViewer.getSelection();
					if (selection == null || selection.isEmpty())
						return;

					ImportLibrary selectedObject = (ImportLibrary) selection.getFirstElement();
					selectedObject.putFieldsFrom(g_viewObject);
					
					IModel model = CopyController.preCopy(selectedObject);
					if (!model.isOk())
						return;

					final AddModelDialog amd = new AddModelDialog(g_parent.getShell(), model, "Copy");
					final int rc = amd.open();
					if (rc == 0) {
						model = amd.getModel();
						if (model.isOk())
							refreshLibraryTableViewer();
					}

				}
				catch (final Exception e) {
					new MdMessage(g_sessionId, Integer.valueOf(30), "Problem copying import library definition", e, true);
				}
			}
		};
		copyLibraryDef.setText("Copy");
		copyLibraryDef.setToolTipText("Copy");
		copyLibraryDef.setImageDescriptor(MdPlugin.getImageDescriptor("icons/" + "copy.gif"));

		
		renameLibraryDef = new Action() {
			public void run() {
				try {
					IStructuredSelection selection = (IStructuredSelection) g_libraryTableViewer.getSelection();
					if (selection == null || selection.isEmpty())
						return;
					
					ImportLibrary selectedObject = (ImportLibrary) selection.getFirstElement();
					selectedObject.putFieldsFrom(g_viewObject);
					
					IModel model = RenameController.preRename(selectedObject);
					if (!model.isOk())
						return;

					final AddModelDialog amd = new AddModelDialog(g_parent.getShell(), model, "Rename");
					final int rc = amd.open();
					if (rc == 0) {
						model = amd.getModel();
						if (model.isOk())
							refreshLibraryTableViewer();
					}

				}
				catch (final Exception e) {
					new MdMessage(g_sessionId, Integer.valueOf(30), "Problem renaming import library definition", e, true);
				}
			}
		};
		renameLibraryDef.setText("Rename");
		renameLibraryDef.setToolTipText("Rename");
		renameLibraryDef.setImageDescriptor(MdPlugin.getImageDescriptor("icons/" + "rename.gif"));
		
		
		deleteLibraryDef = new Action() {
			public void run() {
				try {
					IStructuredSelection selection = (IStructuredSelection) g_libraryTableViewer.getSelection();
					if (selection == null || selection.isEmpty())
						return;
					
					ImportLibrary selectedObject = (ImportLibrary) selection.getFirstElement();
					selectedObject.putFieldsFrom(g_viewObject);
					
					// Deletion happens only after the user confirms. postDeleteNew is followed by
					// a full reload, so both tables and the list view reflect the removal.
					DeleteController.preDelete(selectedObject);
					
					final boolean confirmed = MessageDialog.openConfirm(g_libraryTableViewer.getControl().getShell(), "Delete confirmation", "Are you sure you want to remove the library : " + selectedObject.toString() + "?");					
					if (confirmed) {
						DeleteController.postDeleteNew(selectedObject);
						refreshLibraryTableViewer();
					}
				}
				catch (final Exception e) {
					new MdMessage(g_sessionId, Integer.valueOf(30), "Problem deleting library", e, true);
				}
			}
		};
		deleteLibraryDef.setText("Delete");
		deleteLibraryDef.setToolTipText("Delete");
		deleteLibraryDef.setImageDescriptor(PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(ISharedImages.IMG_TOOL_DELETE));		
	}

	/**
	 * setRemoveAllWhenShown empties the menu before each showing, so fillContextMenu rebuilds it
	 * against the current action and selection. Registering it with the site lets other plug-ins
	 * add contributions.
	 */
	private void hookContextMenu() {
		MenuManager menuMgr = new MenuManager("#PopupMenu");
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				fillContextMenu(manager);
			}
		});
		Menu menu = menuMgr.createContextMenu(g_libraryTableViewer.getControl());
		g_libraryTableViewer.getControl().setMenu(menu);
		getSite().registerContextMenu(menuMgr, g_libraryTableViewer);
	}

	/**
	 * Actions are offered only when the GLOBAL ACTION value starts with "EDIT". Add needs no
	 * selection, while copy, rename and delete need one, and a separator sets delete apart. Any
	 * exception, such as a missing container, leaves the menu empty or partly filled.
	 */
	private void fillContextMenu(final IMenuManager manager) {
		try {
			final String action = this.g_currentOperation.getContainer("GLOBAL").getFieldValue("ACTION");
			if (!action.startsWith("EDIT"))
				return;
			
			manager.add(addLibraryDef);
			IStructuredSelection selection = (IStructuredSelection) g_libraryTableViewer.getSelection();
			if (selection == null || selection.isEmpty())
				return;

			manager.add(copyLibraryDef);
			manager.add(renameLibraryDef);
			manager.add(new Separator());
			manager.add(deleteLibraryDef);					
				
		}
		catch (final Exception e) {
			//ignore
		}
	}
	
	/**
	 * Exceptions from the base dispose are logged and not rethrown.
	 */
	@Override
	public void dispose() {
		try {			
			super.dispose();
		}
		catch (final Exception e) {
			MdLog.logError(e);
		}
	}
	
	
}
