/*
 * Sets up an Eclipse editor for a model input. The editor shows a one-column editable table of two
 * fixed fields beside a white panel with a label and a text box, inside a horizontal sash. A
 * second table viewer, g_tableViewer2, carries most of the behaviour. A mouse listener records
 * whether the last click used the left button. A selection listener reads that flag and
 * g_selectedColumnName to wrap the selected row as a Project, Task or Subtask and open its detail
 * editor. Both flags are cleared after each such selection.
 */
package com.md.mdcms.editors;

import com.md.mdcms.MdLog;
import com.md.mdcms.MdUtil;
import com.md.mdcms.controller.DetailDataController;
import com.md.mdcms.controller.FileSourceController;
import com.md.mdcms.editors.provider.MdEditorContentProvider;
import com.md.mdcms.editors.provider.MdEditorEditingSupport;
import com.md.mdcms.editors.provider.MdEditorLabelProvider;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.MdMessage;
import com.md.mdcms.model.Project;
import com.md.mdcms.model.Subtask;
import com.md.mdcms.model.Task;
import com.md.mdcms.views.factory.LabelFactory;
import com.md.mdcms.views.factory.TextFactory;

import java.util.Arrays;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.wb.swt.SWTResourceManager;

public class MdProjectMappingEditor extends MdEditorOld {

	private static Logger LOG = LogManager
			.getLogger(MdProjectMappingEditor.class);
	public static final String ID = "com.md.mdcms.editor.MdProjectMappingEditor";

	@Override
	public void init(IEditorSite site, IEditorInput input)
			throws PartInitException {

		// Any input that is not an IModel is rejected before the base init, so the rest of the
		// editor can treat its input as a model.
		if (!(input instanceof IModel)) {
			throw new PartInitException("Invalid Input");
		}
		super.init(site, input);

	}

	@Override
	public void createPartControl(Composite parent) {
		// The root composite is kept in the inherited field so later methods can reach it.
		g_parent = parent;

		GridLayout layout = new GridLayout(1, false);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		parent.setLayoutData(gd);
		parent.setLayout(layout);

		unwrapEditorInput();

		// The title row has two grid columns, so the detail label and the copy image label sit
		// side by side. It takes extra width but no extra height, which leaves the vertical space
		// to the sash below.
		Composite editorTitleComposite = new Composite(parent, SWT.NONE);
		editorTitleComposite.setLayout(new GridLayout(2, false));
		GridData gridData = new GridData();
		gridData.grabExcessHorizontalSpace = true;
		gridData.grabExcessVerticalSpace = false;
		gridData.horizontalAlignment = SWT.FILL;
		gridData.verticalAlignment = SWT.FILL;
		editorTitleComposite.setLayoutData(gridData);

		g_detailLabel = LabelFactory.createDetailLabel(editorTitleComposite,
				1, "Project mapping");
		LabelFactory.createImageLabel(editorTitleComposite, copyDescriptor,
				"Copy editor content to clipboard");

		g_errorText = TextFactory.createErrorText(parent, 1);

		createSashFormHorizontal(parent);

		// Being created on the sash makes this table its first pane. SINGLE allows one selected
		// row at a time and FULL_SELECTION highlights the whole row.
		g_tableViewer = new TableViewer(g_sashForm, SWT.SINGLE | SWT.H_SCROLL
				| SWT.V_SCROLL | SWT.FULL_SELECTION);
		g_tableViewer.setContentProvider(new MdEditorContentProvider(
				g_tableViewer));
		gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		g_tableViewer.getControl().setLayoutData(gd);

		// Define the TableViewers and the columns and set their properties
		// Required for in place editing)
		Table table = g_tableViewer.getTable();

		// Properties
		TableViewerColumn tvc;

		// first column
		tvc = new TableViewerColumn(g_tableViewer, SWT.NONE);
		tvc.getColumn().setText(PROPERTY);
		tvc.getColumn().setResizable(true);
		// Index 0 ties cell edits in this column to the first column.
		tvc.setEditingSupport(new MdEditorEditingSupport(this, 0));

		// Table
		table.setHeaderVisible(true);

		g_tableViewer.setLabelProvider(new MdEditorLabelProvider(
				getSessionId()));

		// The input is set only after the content and label providers are attached, so the two
		// rows from prepareInput render through them.
		g_tableViewer.setInput(prepareInput());

		// Resize the columns to the maximal text length
		MdUtil.resizeTableColumns(g_tableViewer);

		// Set the text areas of the second part of the sash form
		Composite composite = new Composite(g_sashForm, SWT.NONE);
		// This composite becomes the sash's second pane, after the table.
		composite.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		composite.setLayout(new GridLayout(2, false));
		composite.setLayoutData(gd);

		LabelFactory.createLabel(composite, 1, "Test");

		TextFactory.createTextNormal(composite, "TestText", 1, false);

		// The weights follow the child order, so the table gets one third of the sash and the
		// panel two thirds.
		g_sashForm.setWeights(new int[] { 1, 2 });
	}

	@Override
	public Object prepareInput() {

		// The rows are built in place rather than loaded, so the table always holds exactly these
		// two entries. They differ only in their first three arguments.
		Field[] fields = new Field[2];

		fields[0] = new Field("id1", "Status Mapping", "S1", "false", "true",
				"A", 20);
		fields[1] = new Field("id2", "Status Mapping 2", "S2", "false", "true",
				"A", 20);

		return fields;

	}

	/**
	 * Save the latest values
	 */
	@Override
	public void doSave(IProgressMonitor monitor) {

		super.doSave(monitor);

		if (!g_currentOperation.hasErrorFieldId("MDRFP")) {

			g_viewObject.getFieldValue("MDRFP").equals("0");
		}

	}

	/**
	 * The mouse listener only sets a flag. The selection listener decides from that flag, together
	 * with g_selectedColumnName, whether a selection opens a detail editor.
	 */
	protected void hookListeners() {

		// Add listener to detect if the detail view has actually been clicked
		g_tableViewer2.getTable().addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				// SWT reports the left button as 1. Any other button clears the flag, so a right
				// click for the context menu opens nothing.
				if (e.button == 1) {
					g_detailViewRequested = true;
				} else {
					g_detailViewRequested = false;
				}
			}
		});

		g_tableViewer2.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {

				try {

					// handleSelection returns the model of the selected row. The column tested
					// below is read from g_selectedColumnName, not from the event.
					IModel selectedObject = handleSelection(event);

					if (g_detailViewRequested) {

						// Only open view when object has been left clicked in
						// the project, task or subtask column
						// Right click is used to open a context menu
						if (selectedObject instanceof IModel
								&& g_selectedColumnName != null) {

							boolean doLeftMouseClick = false;
							IModel newSelectedObject = null;

							// A click in the MDPROJ column always opens a project. A click in the
							// MDTASK or MDSTSK column opens only when that field is not "0". For
							// example, MDTASK = "0" skips every branch, so doLeftMouseClick stays
							// false and nothing opens.
							if (g_selectedColumnName
									.equals("MDPROJ")) {

								newSelectedObject = new Project();
								newSelectedObject
										.setModel(selectedObject);
								selectedObject = newSelectedObject;
								doLeftMouseClick = true;

							} else if (g_selectedColumnName
									.equals("MDTASK")
									&& !selectedObject.getFieldValue(
											"MDTASK")
											.equals("0")) {

								newSelectedObject = new Task();
								newSelectedObject.setModel(selectedObject);
								// The task copy gets MDSTSK "0", the same value the other branches
								// treat as no task or subtask.
								newSelectedObject.setFieldValue(
										"MDSTSK", "0");
								selectedObject = newSelectedObject;
								doLeftMouseClick = true;

							} else if (g_selectedColumnName
									.equals("MDSTSK")
									&& !selectedObject.getFieldValue(
											"MDSTSK").equals("0")) {

								newSelectedObject = new Subtask();
								newSelectedObject
										.setModel(selectedObject);
								selectedObject = newSelectedObject;
								doLeftMouseClick = true;

							}

							if (doLeftMouseClick) {
								// The mappings are attached before the puts below, so those puts
								// are the last writes for the MDGRP and MDUSER keys.
								IModel detailObject = DetailDataController
										.getDetailObject(selectedObject);
								detailObject
										.setListView(
												g_viewObject.getListViewId(),
												selectedObject
														.getSecondaryIdExtended());
								detailObject.attachEditorFieldMappings();
								detailObject
										.attachEditorContentAssistMappings();

								if (detailObject instanceof Project) {

								} else if (detailObject instanceof Task
										|| detailObject instanceof Subtask) {

									// For tasks and subtasks, MDGRP maps to two fields and MDUSER
									// to three. Each content-assist connection pairs a group field
									// with a user field, separated by a semicolon.
									detailObject.getFieldMapping().put(
											"MDGRP",
											Arrays.asList(
													"MDAGRP",
													"MDTSTG"));
									detailObject.getFieldMapping().put(
											"MDUSER",
											Arrays.asList(
													"MDAUSR",
													"MDTSTU",
													"MDREQU"));

									detailObject
											.getContentAssistConnection()
											.add("MDAGRP;MDAUSR");
									detailObject
											.getContentAssistConnection()
											.add("MDTSTG;MDTSTU");
								}

								// The detail opens in a new tab rather than reusing an open
								// editor.
								detailObject.setOpenInNewTab(true);
								FileSourceController.openSpecial(detailObject);
							}
						}

						// Resetting the column name and the selection request
						// is important
						g_detailViewRequested = false;
						// Without this reset, a later selection change that involves no click,
						// such as one made from the keyboard, would reuse the stale flag and
						// column and open a detail.
						g_selectedColumnName = null;
					}

				} catch (Exception e) {
					// Every failure is logged and reported as message 30 rather than rethrown, so
					// the viewer keeps handling selections.
					MdLog.logError(LOG, "Error: objectSelected", e);
					new MdMessage(g_sessionId, Integer.valueOf(30),
							"Problem selecting an object in project view", e,
							true);
				}
			}
		});

	}

	private void makeActions() {
	};

	private void refreshProjectTableViewer()
			throws InstantiationException, IllegalAccessException {

		// The list is reloaded through the controller and stored on the view object first, so the
		// viewer input, the column resize and refreshListView all see the new rows.
		IModel detailObject = DetailDataController
				.getDetailObject(g_viewObject);
		g_viewObject.setList(detailObject.getList());

		// Set the object list into the view
		g_tableViewer2.setInput(g_viewObject.getList());
		g_tableViewer2.refresh();

		// Resize the columns to the maximal text length
		MdUtil.resizeTableColumns(g_tableViewer2);

		refreshListView();
	}

	private void showMessage(String message) {
		// The dialog is parented to the table's shell, so it opens over this editor.
		MessageDialog.openInformation(g_tableViewer.getControl().getShell(),
				"MdObjectDetailView", message);
	}

	private void hookContextMenu() {
		// Because all items are removed on every show, fillContextMenu rebuilds the menu each
		// time. Registering the manager with the site lets other contributions add to it.
		MenuManager menuMgr = new MenuManager("#PopupMenu");
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				MdProjectMappingEditor.this.fillContextMenu(manager);
			}
		});
		Menu menu = menuMgr.createContextMenu(g_tableViewer2.getControl());
		g_tableViewer2.getControl().setMenu(menu);
		getSite().registerContextMenu(menuMgr, g_tableViewer2);
	}

	private void fillContextMenu(IMenuManager manager) {

	}

	private void createProjectTableColumns() {

		Table table = g_tableViewer2.getTable();

		// Initialize array
		g_props = new String[3 + 1];

		// Properties
		TableViewerColumn tvc;

		// first column
		tvc = new TableViewerColumn(g_tableViewer2, SWT.NONE);
		tvc.getColumn().setText(g_viewObject.getHeader(0).getValue());
		tvc.getColumn().setWidth(200);
		tvc.getColumn().setResizable(true);

		for (int r = 1; r < 3 + 1; r++) {
			tvc = new TableViewerColumn(g_tableViewer2, 66);
			tvc.getColumn().setText(g_viewObject.getHeader(r).getValue());
			// The widths follow r: r = 1 gives 50, r = 2 gives 100 and r = 3 gives 300. With the
			// first column's 200, the table starts 650 wide.
			tvc.getColumn().setWidth(
					(r == 1 ? 50 : (r == 2 ? 100 : 300)));
			tvc.getColumn().setResizable(true);
		}

		table.setHeaderVisible(true);
		table.setLinesVisible(true);
	}

}
