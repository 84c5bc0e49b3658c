/*
 * Shows rapid copy status records in a table and runs job control requests on the selected rows.
 * createPartControl builds the header fields and the table, then the actions. fillActions stores
 * those actions in g_actionlist under their request codes, and OptionListController uses that map
 * when the context menu is built. Most actions call process with their code. process asks for
 * confirmation for RPEND and RPINIT, sends one detail request per selected row with the header
 * values of g_viewObject merged in, and then refreshes. Other actions open the records-in-error
 * view or show the job log in a read-only editor.
 */
package com.md.mdcms.views;

import com.md.mdcms.MdFileUtil;
import com.md.mdcms.MdLog;
import com.md.mdcms.MdPlugin;
import com.md.mdcms.MdStore;
import com.md.mdcms.MdUtil;
import com.md.mdcms.controller.DetailDataController;
import com.md.mdcms.controller.FileSourceController;
import com.md.mdcms.controller.OptionListController;
import com.md.mdcms.dialogs.ConfirmationDialog;
import com.md.mdcms.dialogs.MdMessageDialog;
import com.md.mdcms.editors.provider.StringEditorInput;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.Item;
import com.md.mdcms.model.RapidCopyStatus;
import com.md.mdcms.model.RapidRecordError;
import com.md.mdcms.model.Spoolfile;
import com.md.mdcms.views.provider.MdRapidCopyStatusViewLabelProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;

public class MdRapidCopyStatusView extends MdListView
{
	/**
	 * Used as the part id for restoring view state and as the view id when errors are reported.
	 */
	public final static String ID = "com.md.mdcms.views.MdRapidCopyStatusView";

	/**
	 * Actions for the rapid request codes, created in makeActions and registered in fillActions.
	 */
	private Action	actionRpend;
	private Action	actionRphold;
	private Action	actionRpinit;
	private Action	actionRprst;
	private Action	actionViewRecordsInError;
	private Action	actionAllowErrors;
	private Action	actionDenyErrors;
	private Action	actionJoblog;

	public MdRapidCopyStatusView()
	{
		super(ID);
		// The constructor always sets this flag, so createPartControl takes the tooltip branch.
		g_tooltip = true;
		g_viewObject = new RapidCopyStatus();
	}

	public void init(IViewSite site) throws PartInitException
	{
		super.init(site);
	}

	/**
	 * Restores the view state from the memento before initializing the view.
	 */
	public void init(IViewSite site, IMemento memento) throws PartInitException
	{
		restoreViewState(memento, ID);
		init(site);
	}

	@Override
	public void saveState(IMemento memento)
	{
		saveViewState(memento);
	}

	/**
	 * Creates the header fields, the table viewer and the actions of the view.
	 */
	public void createPartControl(Composite parent)
	{
		createStandardViewHeader(parent, 1);

		// Uses the first sorted request code of the view object; an empty code list makes get(0)
		// throw.
		initSingleFields(4, null, g_viewObject.getRequestCodesSorted().get(0), true);

		// Must run after the header is built, because it looks up the control registered as
		// buttonREFRESH; if there is none, no listener is added.
		enableButton();

		if (g_tooltip)
		{
			// The else branch sets up MdRapidCopyStatusViewLabelProvider and the plain listeners;
			// it is taken only if g_tooltip is false.
			createStandardTableViewerTooltip(1, false, true);
			ColumnViewerToolTipSupport.enableFor(g_tableViewer);
			hookListenersTooltip();
		}
		else
		{
			g_tableLabelProvider = new MdRapidCopyStatusViewLabelProvider(g_sessionId);
			createStandardTableViewer(4, false);
			hookListeners();
		}

		// makeActions must come before fillActions, which stores the action references; in the
		// reverse order g_actionlist would hold nulls.
		makeActions();
		fillActions();
		hookContextMenu();
		contributeToActionBars();
		setTableSelectionProvider();
		fetchOptionLists();
		MdUtil.resizeTableColumns(g_tableViewer);

	}

	private void enableButton()
	{
		Object object = g_uiObjects.get("buttonREFRESH");
		if (object != null)
		{
			Button button = (Button) object;
			button.addMouseListener(new MouseAdapter()
			{
				@Override
				public void mouseDown(MouseEvent e)
				{
					// Refreshes on mouse press, not on a button selection event.
					actionRefresh.run();
				}
			});
		}

	}

	@Override
	protected void fillActions()
	{
		// The keys are request codes, so a code in an option list resolves to the matching action
		// here.
		g_actionlist.put("REFRESH", actionRefresh);
		g_actionlist.put("RPEND", actionRpend);
		g_actionlist.put("RPHOLD", actionRphold);
		g_actionlist.put("RPINIT", actionRpinit);
		g_actionlist.put("RPRST", actionRprst);
		g_actionlist.put("RPRELST", actionViewRecordsInError);
		g_actionlist.put("RPALW", actionAllowErrors);
		g_actionlist.put("RPDNY", actionDenyErrors);
		g_actionlist.put("JOBLOG", actionJoblog);

		fillGlobalActions(null, null, null, actionRefresh);
	}

	protected void hookListeners()
	{
		hookMouseAndKeyListenersForTableViewer();
		g_tableViewer.addSelectionChangedListener(new ISelectionChangedListener()
		{
			public void selectionChanged(SelectionChangedEvent event)
			{
				IModel selectedObject = null;
				if (leftMousePressOK())
				{
				}
			}
		});
	}

	protected void hookListenersTooltip()
	{
		hookMouseAndKeyListenersForTableViewer();
		g_tableViewer.addSelectionChangedListener(new ISelectionChangedListener()
		{
			public void selectionChanged(SelectionChangedEvent event)
			{
				IModel selectedObject = null;
				if (leftMousePressOK())
				{
					try
					{
						// doSelectColumnNameHandling may return an action for the clicked column;
						// that action runs at once, and with no action nothing else happens.
						setTableViewerSelection();
						selectedObject = getSelectedObjectInView();
						Object actionObject = null;
						if (selectedObject != null)
						{
							actionObject = doSelectColumnNameHandling(selectedObject);
						}
						if (actionObject != null)
						{
							((IAction) actionObject).run();
						}
					}
					catch (Exception ex)
					{
						showErrorForDetailSelection(selectedObject, ID, ex);
					}
					// Cleared after every handled selection so that a stale column name does not
					// pick an action on the next click.
					g_selectedColumnName = null;
					setFocus();
				}
			}
		});
	}

	private void hookContextMenu()
	{
		MenuManager menuMgr = new MenuManager("#PopupMenu");
		// The menu is emptied before each display and rebuilt by fillContextMenu, so its entries
		// always match the current selection.
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener()
		{
			public void menuAboutToShow(IMenuManager manager)
			{
				fillContextMenu(manager);
			}
		});
		Menu menu = menuMgr.createContextMenu(g_tableViewer.getControl());
		g_tableViewer.getControl().setMenu(menu);
		getSite().registerContextMenu(menuMgr, g_tableViewer);
	}

	private void contributeToActionBars()
	{
		IActionBars bars = getViewSite().getActionBars();
		fillLocalPullDown(bars.getMenuManager());
		fillLocalToolBar(bars.getToolBarManager());
	}

	private void fillLocalPullDown(IMenuManager manager)
	{
		manager.add(actionRefresh);
	}

	private void fillContextMenu(IMenuManager manager)
	{
		setTableViewerSelection();
		List<IModel> selectedObjectsInView = getSelectedObjectsInView();
		IModel obj = null;
		if (selectedObjectsInView != null)
		{
			// The class of the first selected row picks the multi-select code lists, so all
			// selected rows are treated as that class; an empty non-null list would throw here.
			obj = selectedObjectsInView.get(0);
			List<String> ENABLE_MULTI_SELECT_REQ_CODE = MdStore.ENABLE_MULTI_SELECT_REQ_CODE.get(obj.getClass().getSimpleName());
			List<String> ENABLE_MULTI_SELECT_REQ_CODE_SP = MdStore.ENABLE_MULTI_SELECT_REQ_CODE_SP.get(obj.getClass()
					.getSimpleName());
			String listFunctionForOptionsToUse = getListFunctionForOptionsToUse(obj);
			OptionListController.getOptionListForNew(g_actionlist, manager, g_viewObject,
					selectedObjectsInView,
					null, // actionCreate ,
					null, // actionCopy
					g_optionlistItemsMap.get(listFunctionForOptionsToUse), ENABLE_MULTI_SELECT_REQ_CODE, ENABLE_MULTI_SELECT_REQ_CODE_SP);

			super.fillContextMenu(manager, selectedObjectsInView);
			// Takes out the remove entry that super.fillContextMenu adds.
			manager.remove(actionProjectRemove.getId()); 		// remove delete object from list

			// With several rows selected, the codes listed for that class in
			// DISABLE_MULTI_SELECT_REQ_CODE are disabled.
			if (g_hasMultiSelection)
			{
				List<String> DISABLE_MULTI_SELECT_REQ_CODE = MdStore.DISABLE_MULTI_SELECT_REQ_CODE.get(obj.getClass().getSimpleName());
				disableAction(manager, DISABLE_MULTI_SELECT_REQ_CODE);
			}
		}
		else
		{
			OptionListController.getOptionListFor(g_actionlist, manager, g_viewObject,
					null, // actionCreate, 
					null // actionCopy
					);
		}
		// Both flags are reset after every build, so the next menu starts from false.
		g_hasMultiSelection = false;
		g_hasDifferentSelectedObjects = false;
	}

	protected void fillLocalToolBar(IToolBarManager manager)
	{
		super.fillLocalToolBar(manager);
	}

	protected void makeActions()
	{
		super.makeActions();
		makeSortOrderActions();

		actionRefresh = new Action()
		{
			public void run()
			{
				try
				{
					// Refreshes with the filter applied after the view object fields are filled;
					// any failure is shown for the refresh action instead of being thrown.
					fillViewObjectFields();
					g_withFilterRefresh = true;
					refresh();
				}
				catch (Exception e)
				{
					showErrorForAction(ID, actionRefresh.getId(), e);
				}
			}
		};
		actionRefresh.setText("Refresh Rapid Status View");
		actionRefresh.setToolTipText("Refresh Rapid Status View");
		actionRefresh.setImageDescriptor(MdPlugin.getImageDescriptor("icons/refresh.gif")); //$NON-NLS-1$

		actionRpend = new Action()
		{
			public void run()
			{
				process("RPEND");
			}
		};
		actionRphold = new Action()
		{
			public void run()
			{
				process("RPHOLD");
			}
		};
		actionRpinit = new Action()
		{
			public void run()
			{
				process("RPINIT");
			}
		};
		actionRprst = new Action()
		{
			public void run()
			{
				process("RPRST");
			}
		};

		// Copies the header fields of the view object into the selected row and opens the error
		// records view for that row.
		actionViewRecordsInError = new Action()
		{
			public void run()
			{
				IModel selObject = getSelectedObjectInView();
				selObject.putFieldsFrom(g_viewObject);
				prepareAndOpenTableView(RapidRecordError.class, "com.md.mdcms.views.MdRapidRecordErrorsView", "actionViewRecordsInError",
						selObject);
			}
		};

		actionAllowErrors = new Action()
		{
			public void run()
			{
				process("RPALW");
			}
		};
		actionDenyErrors = new Action()
		{
			public void run()
			{
				process("RPDNY");
			}
		};
		actionJoblog = new Action()
		{
			public void run()
			{
				// The work is deferred to the UI thread and runs after this action returns. The
				// selected row becomes the model of a Spoolfile, its VIEW detail gives the MDPATH
				// file, and that file opens read-only under its path; null content opens nothing.
				Display.getDefault().asyncExec(new Runnable()
				{
					public void run()
					{
						try
						{
							IModel selObject = getSelectedObjectInView();
							IModel workObject = new Spoolfile();
							workObject.setModel(selObject);
							workObject = DetailDataController.getDetailObject(workObject, "VIEW");

							String content = MdFileUtil.readIfsFile(workObject, "MDPATH");
							if (content != null)
							{
								StringEditorInput sei = new StringEditorInput(content);
								sei.setEditable(false);
								sei.setName(workObject.getFieldValue("MDPATH"));
								sei.setToolTipText(workObject.getFieldValue("MDPATH"));
								sei.setSessionId(workObject.getSessionId());
								FileSourceController.openEditor(sei, workObject.getFieldValue("MDPATH"));
							}
						}
						catch (InstantiationException e)
						{
							MdLog.logError(LOG, e);
						}
						catch (IllegalAccessException e)
						{
							MdLog.logError(LOG, e);
						}
						setFocus();
					}
				});
			}
		};
	}

	/**
	 * Builds a list made of the current selection repeated 20 times and shows it in the RPEND
	 * confirmation dialog; OK only writes a debug log line.
	 */
	protected void doTestShowTestMessage1()
	{
		List<IModel> selectedObjects = getSelectedObjectsInView();
		List<IModel> totalObject = new ArrayList<IModel>();
		for (int i = 0; i < 20; i++)
		{
			totalObject.addAll(selectedObjects);
		}

		IModel modelObject = new RapidCopyStatus();
		modelObject.setModel(g_viewObject);
		modelObject.setList(totalObject);

		StringBuffer sbTitle = new StringBuffer();
		sbTitle.append("Confirm ");
		sbTitle.append(getActionLabel("RPEND"));
		sbTitle.append(" - End MDRapid Job");
		ConfirmationDialog dialog = new ConfirmationDialog(sbTitle.toString(), modelObject);
		if (dialog.open() == Window.OK)
		{
			MdLog.logDebug(LOG, "ok");
		}
	}

	/**
	 * Shows a question dialog and writes a debug log line if it is confirmed; the list and title
	 * built here are not passed to the dialog.
	 */
	protected void doTestShowTestMessage2()
	{
		List<IModel> selectedObjects = getSelectedObjectsInView();
		List<IModel> totalObject = new ArrayList<IModel>();
		for (int i = 0; i < 20; i++)
		{
			totalObject.addAll(selectedObjects);
		}

		IModel modelObject = new RapidCopyStatus();
		modelObject.setModel(g_viewObject);
		modelObject.setList(totalObject);

		StringBuffer sbTitle = new StringBuffer();
		sbTitle.append("Confirm ");
		sbTitle.append(getActionLabel("RPEND"));
		sbTitle.append(" - End MDRapid Job");
		MdMessageDialog dialog = new MdMessageDialog(MdMessageDialog.QUESTION, "Confirm", "Confirm to restart", true);
		dialog.open();
		if (dialog.isStatus())
		{
			MdLog.logDebug(LOG, "ok");
		}
	}

	/**
	 * Runs one request code on every selected row; a null selection does nothing.
	 */
	protected void process(String action)
	{
		try
		{
			List<IModel> selectedObjects = getSelectedObjectsInView();
			if (selectedObjects != null)
			{
				boolean doProcess = false;
				// only on stop and restart a messagedialog is needed
				if (action.equals("RPEND") || action.equals("RPINIT"))
				{
					StringBuffer sbTitle = new StringBuffer();
					sbTitle.append("Confirm ");
					sbTitle.append(getActionLabel(action));
					if (action.equals("RPEND"))
					{
						sbTitle.append(" - End MDRapid Job");
					}
					else if (action.equals("RPINIT"))
					{
						sbTitle.append(" - Restart MDRapid Job");
					}

					// The dialog model takes g_viewObject as its model and the selected rows as
					// its list, so the dialog can show the rows being confirmed.
					IModel modelObject = new RapidCopyStatus();
					modelObject.setModel(g_viewObject);
					modelObject.setList(selectedObjects);

					// remove the fields with options
					Map<String, Item> headers = g_viewObject.getHeaders();
					// Keys whose Item has a function are collected first and removed afterwards;
					// removing them inside the entrySet loop would throw
					// ConcurrentModificationException.
					List<String> headerToRemove = new ArrayList<String>();
					for (Map.Entry<String, Item> entry : headers.entrySet())
					{
						if (entry.getValue().getFunction() != null)
						{
							headerToRemove.add(entry.getKey());
						}
					}
					for (String key : headerToRemove)
					{
						headers.remove(key);
					}

					ConfirmationDialog dialog = new ConfirmationDialog(sbTitle.toString(), modelObject);
					// Cancelling leaves doProcess false, so no request is sent and no refresh
					// happens.
					if (dialog.open() == Window.OK)
					{
						doProcess = true;
					}
				}
				else
				{
					doProcess = true;
				}

				if (doProcess)
				{
					IModel workObject = null;
					// Each row gets a fresh instance of its own class, with the row as model and
					// the view header fields merged in, and is sent with the action code. For
					// example, three rows selected with RPHOLD give three getDetailObject calls
					// and then one refresh.
					for (IModel selObject : selectedObjects)
					{
						workObject = (IModel) selObject.getClass().newInstance();
						workObject.setModel(selObject);
						workObject.putFieldsFrom(g_viewObject);
						workObject = DetailDataController.getDetailObject(workObject, action);
					}
					// The refresh runs once, after all rows are processed.
					actionRefresh.run();
				}
			}
		}
		catch (Exception e)
		{
			// An exception stops the rows that remain; the rows already sent are not refreshed.
			showErrorForAction(ID, action, e);
		}

	}

	/**
	 * Works like process, but confirms with a plain MessageDialog that lists each selected row as
	 * MDFLIB / MDTFIL on its own line.
	 */
	protected void processV1(String action)
	{
		try
		{
			List<IModel> selectedObjects = getSelectedObjectsInView();
			if (selectedObjects != null)
			{
				boolean doProcess = false;
				// only on stop and restart a messagedialog is needed
				if (action.equals("RPEND") || action.equals("RPINIT"))
				{
					StringBuffer sbTitle = new StringBuffer();
					sbTitle.append("Confirm ");
					sbTitle.append(getActionLabel(action));
					StringBuffer sbMessage = new StringBuffer();
					if (action.equals("RPEND"))
					{
						sbMessage.append("End MDRapid Job for ");
					}
					else if (action.equals("RPINIT"))
					{
						sbMessage.append("Restart MDRapid Job from beginning for ");
					}
					sbMessage.append("selected rows: ");
					sbMessage.append("\n");
					for (IModel selectedObject : selectedObjects)
					{
						sbMessage.append(selectedObject.getFieldValue("MDFLIB"));
						sbMessage.append(" / ");
						sbMessage.append(selectedObject.getFieldValue("MDTFIL"));
						sbMessage.append("\n");
					}
					sbMessage.append("?");

					if (MessageDialog.openConfirm(Display.getDefault().getActiveShell(), sbTitle.toString(), sbMessage.toString()))
					{
						doProcess = true;
					}
				}
				else
				{
					doProcess = true;
				}

				if (doProcess)
				{
					IModel workObject = null;
					for (IModel selObject : selectedObjects)
					{
						workObject = (IModel) selObject.getClass().newInstance();
						workObject.setModel(selObject);
						workObject.putFieldsFrom(g_viewObject);
						workObject = DetailDataController.getDetailObject(workObject, action);
					}
					actionRefresh.run();
				}
			}
		}
		catch (Exception e)
		{
			showErrorForAction(ID, action, e);
		}

	}

	public void setFocus()
	{
		// Gives keyboard focus to the table control.
		g_tableViewer.getControl().setFocus();
	}

	public void dispose()
	{
		super.dispose();
	}
}
