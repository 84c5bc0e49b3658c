/*
 * Shows compile log entries in a table, filtered by a minimum severity typed into the MINSEV
 * field, and reloads them in a background job when Refresh is clicked or Enter is pressed in that
 * field. createPartControl builds the header, the field row, the button and the table, then hooks
 * a selection listener. Selecting a CMPERR entry with a positive ENTPOS jumps to that line in the
 * source. placeCursorInEditor first tries open editors whose MDREQN property matches the view
 * object's; if none gets positioned, it falls back to LPEX placement without an editor and then to
 * opening the file from the remote location. g_viewObject is shared state that a refresh replaces
 * with the loaded list object.
 */
package com.md.mdcms.views;

import com.md.mdcms.MdLog;
import com.md.mdcms.MdPlugin;
import com.md.mdcms.controller.FileSourceController;
import com.md.mdcms.controller.ListDataController;
import com.md.mdcms.exception.UserException;
import com.md.mdcms.ibm.IBMHelper;
import com.md.mdcms.model.CompileLog;
import com.md.mdcms.model.IModel;
import com.md.mdcms.views.provider.MdCompileLogLabelProvider;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;

@SuppressWarnings("deprecation")
public class MdCompileLogView extends MdListView {

	public static final String ID = "com.md.mdcms.views.MdCompileLogView"; //$NON-NLS-1$

	public MdCompileLogView() {
		super(ID);
		// The CompileLog instance carries the filter fields, such as MINSEV, that getListObject2
		// hands to the loader.
		g_viewObject = new CompileLog();
	}

	@Override
	public void init(IViewSite site) throws PartInitException {
		super.init(site);
	}

	@Override
	public void init(IViewSite site, IMemento memento) throws PartInitException {
		// Restores the saved view state under this ID before the ordinary init runs.
		restoreViewState(memento, ID);
		init(site);
	}

	@Override
	public void saveState(IMemento memento) {
		saveViewState(memento);
	}

	@Override
	public void createPartControl(Composite parent) {
		createStandardViewHeader(parent, 4);

		// The same column count of four is used for the header above, the field row and the table
		// viewer.
		int numberOfColumns = 4;

		initSingleFields(numberOfColumns, false);

		// Create "Refresh" button
		//
		Button btnRefresh = new Button(g_singleFieldsComposite, SWT.PUSH);
		btnRefresh.setText("Refresh"); //$NON-NLS-1$
		btnRefresh.setImage(refreshImage);
		GridData gd = new GridData(100, 20);
		btnRefresh.setLayoutData(gd);

		// Add listener for refresh button
		//
		btnRefresh.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				refresh();
			}
		});

		// The MINSEV widget must already exist from initSingleFields, and the cast assumes it is a
		// Text; refresh and the focus reset repeat this lookup.
		Text text = (Text) g_uiObjects.get("MINSEV"); //$NON-NLS-1$
		text.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				// stateMask zero means a plain Enter with no modifier such as Shift or Ctrl held.
				if ((e.keyCode == SWT.CR) && (e.stateMask == 0)) {
					refresh();
				}
			}
		});

		// Assigned before the table viewer is built in the next step.
		g_tableLabelProvider = new MdCompileLogLabelProvider();

		/*
		 * TABLE viewer.
		 */
		createStandardTableViewer(numberOfColumns, false);

		// hookListeners dereferences g_tableViewer, so it must run after
		// createStandardTableViewer.
		hookListeners();

		setTableSelectionProvider();

		text.setFocus();
	}

	/*
	 * Spawns a separate thread for load to ease tying up UI. (non-Javadoc)
	 * 
	 * @see com.md.mdcms.views.MdListView#refresh()
	 */
	@Override
	public void refresh() {
		// The filter is read from the widget here on the UI thread, because the job below runs on
		// a worker thread and reads only g_viewObject.
		g_viewObject.setFieldValue("MINSEV", ((Text) g_uiObjects.get("MINSEV")).getText()); //$NON-NLS-1$ //$NON-NLS-2$

		// Refresh view - load in progress, define...
		//
		Job listJob = new Job("Refreshing view - load in progress...") {
			protected IStatus run(IProgressMonitor monitor) {
				monitor.beginTask("Getting remote information...", IProgressMonitor.UNKNOWN); //$NON-NLS-1$
				monitor.subTask("Refreshing view - updating in progress, please wait..."); //$NON-NLS-1$
				monitor.worked(1);

				try {
					if (g_treeViewer != null) {
						// The tree viewer is checked first, the same priority getListObject2 uses;
						// if neither viewer exists, nothing loads but focus is still reset.
						g_viewObject = getListObject2(monitor);
						refreshTreeView();
					} else if (g_tableViewer != null) {
						g_viewObject = getListObject2(monitor);
						refreshTableView();
					}
					// Widgets may only be touched on the display thread, so the focus reset is
					// posted there asynchronously.
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							Text text = (Text) g_uiObjects.get("MINSEV"); //$NON-NLS-1$
							text.setFocus();
						}
					});
				} catch (Exception e) {
					// Failures are only logged; the job still reports OK status below.
					MdLog.logError(e);
				}

				monitor.done();
				return Status.OK_STATUS;
			}
		};
		// Marks the job as user-initiated so its progress is shown to the user.
		listJob.setUser(true);
		listJob.schedule();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.md.mdcms.views.MdListView#getListObject2(org.eclipse.core.runtime.
	 * IProgressMonitor)
	 */
	@Override
	protected IModel getListObject2(IProgressMonitor monitor) throws UserException {
		IModel listObject = null;

		if (g_treeViewer != null) {
			// With filter refresh on, the loader receives the view object itself with REFRESH;
			// otherwise the tree load gets only its class.
			if (g_withFilterRefresh) {
				listObject = ListDataController.getInitialTreeLoad(g_triggerObject, g_viewObject, "REFRESH", //$NON-NLS-1$
						monitor, g_currentViewId);
			} else {
				listObject = ListDataController.getInitialTreeLoad(g_triggerObject, g_viewObject.getClass(), false,
						monitor, g_currentViewId, false);
			}
		} else if (g_tableViewer != null) {
			if (g_withFilterRefresh) {
				listObject = ListDataController.getInitialTableLoad(g_triggerObject, g_viewObject, "REFRESH", //$NON-NLS-1$
						monitor, g_currentViewId);
			} else {
				listObject = ListDataController.getInitialTableLoad(g_triggerObject, g_viewObject, g_viewObject.getClass(),
						g_viewObject.getAction(), "REFRESH", g_viewObject.getThread(), null, true, monitor, false, //$NON-NLS-1$
						g_currentViewId, false, false);
			}
		} else {
			// Reached only when neither a tree nor a table viewer has been created.
			throw new UserException("Unknown view"); //$NON-NLS-1$
		}

		return listObject;
	}

	protected void hookListeners() {
		// Table viewer
		//

		/*
		 * Add detail control control as needed here.
		 */
		hookMouseAndKeyListenersForTableViewer();

		g_tableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				// Selections are acted on only when leftMousePressOK allows it.
				if (leftMousePressOK()) {
					IModel selectedObject = null;
					try {

						/*
						 * On selection chang we need to to get the the correct column.
						 */
						setTableViewerSelection();

						selectedObject = getSelectedObjectInView();

						MdLog.logDebug(LOG, "About to show log entry: " + selectedObject); //$NON-NLS-1$

						if (selectedObject != null) {
							if (selectedObject.getFieldValue("ENTTYP").equals("CMPERR")) { //$NON-NLS-1$ //$NON-NLS-2$
								if (selectedObject.getIntegerFieldValue("ENTPOS") > 0) { //$NON-NLS-1$
									MdLog.logDebug(LOG, "About to show log entry - placeCursorInEditor: " + //$NON-NLS-1$
											selectedObject.toString());
									placeCursorInEditor(selectedObject, new NullProgressMonitor());
								}
							}
						}

						// Cleared after each handled selection so the next one does not reuse the
						// remembered column.
						g_selectedColumnName = null;

					} catch (Exception exc) {
						// Any failure, including a UserException from placing the cursor, is
						// reported together with the selected entry.
						showErrorForDetailSelection(selectedObject, ID, exc);
					}
				}
			}
		});
	}

	/**
	 * @param selectedObject
	 * @throws UserException
	 */
	protected void placeCursorInEditor(IModel selectedObject, IProgressMonitor monitor) throws UserException {

		// ENTPOS is used directly as the editor line number.
		int lineNumber = selectedObject.getIntegerFieldValue("ENTPOS"); //$NON-NLS-1$

		MdLog.logDebug(LOG, "About to show log entry - placeCursorInEditor - lineNumber: " + lineNumber); //$NON-NLS-1$

		/*
		 * Find out if we have the source already opened.
		 */
		boolean editorFoundAndPositioned = false;
		IEditorPart editorPart;

		// The loop has no break, so every matching open editor is brought to top and positioned in
		// turn.
		IEditorReference openEditorArray[] = getSite().getPage().getEditorReferences();
		for (IEditorReference iEditorReference : openEditorArray) {
			try {
				IEditorInput editorInput = iEditorReference.getEditorInput();
				MdLog.logDebug(LOG, "EditorInput is: " + editorInput.getClass().getName()); //$NON-NLS-1$
				editorPart = iEditorReference.getEditor(false);
				if (editorPart != null) {
					MdLog.logDebug(LOG, "IEditorPart is: " + editorPart.getClass().getName()); //$NON-NLS-1$

					if (MdPlugin.IS_RSE && IBMHelper.isSystemTextEditor(editorPart)) {
						MdLog.logDebug(LOG, "Found editor part is RSE and SystemTextEditor - LpexView"); //$NON-NLS-1$

						// Editors whose MDREQN property is missing or differs from the view
						// object's are skipped.
						String mdreqnValue = IBMHelper.getPropertyFromEditorPart(editorPart, "MDREQN"); //$NON-NLS-1$
						
						/*
						 * If the editor is open for a different source, skip it
						 */
						if (mdreqnValue != null && mdreqnValue.equals(g_viewObject.getFieldValue("MDREQN"))) { //$NON-NLS-1$

							MdLog.logDebug(LOG, "Place cursor in LPEXEditor on line: " + lineNumber); //$NON-NLS-1$

							// The editor is brought to front before the cursor is placed so the
							// jump is visible.
							editorPart.getEditorSite().getPage().bringToTop(editorPart);
							if (IBMHelper.placeCursorInLPEX(editorPart, g_viewObject, lineNumber)) {
								MdLog.logDebug(LOG, "open editor found and cursor placed."); //$NON-NLS-1$
								editorFoundAndPositioned = true;
							}
						}

					} else {
						if (editorInput instanceof IModel) {
							/*
							 * Let's see if this editor might be editing - just might be the right one, eh?
							 */

						}
					}
				} else {
					MdLog.logDebug(LOG, "editorPart is null for " + editorInput); //$NON-NLS-1$
				}
			} catch (PartInitException e) {
				// An editor whose input cannot be restored is only logged, so the scan continues
				// with the rest.
				MdLog.logDebug(LOG, e.getMessage());
			}
		}

		try {

			if (!editorFoundAndPositioned) {
				// Fallback when no open editor was positioned: try LPEX placement without an
				// editor, and only if that fails open the source from the remote location.
				if (!IBMHelper.placeCursorInLPEX(null, g_viewObject, lineNumber)) {
					MdLog.logDebug(LOG, "handleOpeningFileFromRemoteLocation for: " + g_viewObject); //$NON-NLS-1$

					FileSourceController fsc = new FileSourceController();
					fsc.handleOpeningFileFromRemoteLocation(g_viewObject, false, monitor);
				}
			}

		} catch (Exception e) {
			// Errors here are logged and not rethrown, so the selection listener's error display
			// never sees them.
			MdLog.logError(LOG, e);
		}
	}

	public void setFocus() {
		// Focus goes to the table control.
		g_tableViewer.getControl().setFocus();
	}

	@Override
	public void dispose() {
		super.dispose();
	}

}
