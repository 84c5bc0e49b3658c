/*
 * Shows GIT repository records in a table view built on MdListView, which supplies the table
 * viewer, selection helpers, refresh and error reporting. createPartControl builds the header and
 * table, hooks the selection listener and a context menu, creates the actions, registers them
 * under option codes in g_actionlist, and adds refresh to the view's pull-down menu. The context
 * menu is rebuilt on every show by OptionListController from g_actionlist, the template view
 * object and the current selection. Most actions take the selected row, pass it to a controller
 * and often to AddModelDialog, and refresh the table once the dialog returns OK, in most cases
 * only if the resulting model also reports isOk.
 */
package com.md.mdcms.views;

import com.md.mdcms.MdLog;
import com.md.mdcms.MdPlugin;
import com.md.mdcms.MdUtil;
import com.md.mdcms.controller.AddController;
import com.md.mdcms.controller.CopyController;
import com.md.mdcms.controller.DeleteController;
import com.md.mdcms.controller.DetailDataController;
import com.md.mdcms.controller.EditorController;
import com.md.mdcms.controller.ListDataController;
import com.md.mdcms.controller.OptionListController;
import com.md.mdcms.controller.RenameController;
import com.md.mdcms.controller.ViewController;
import com.md.mdcms.dialogs.AddModelDialog;
import com.md.mdcms.model.FTPLogs;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.GITLogs;
import com.md.mdcms.model.IFSFileObject;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.JiraLogs;
import com.md.mdcms.model.MailLogs;
import com.md.mdcms.model.MdGITRepository;
import com.md.mdcms.model.MdGITRepositoryUserMapping;
import com.md.mdcms.model.PipeLogs;
import com.md.mdcms.model.ProjectWebhook;
import com.md.mdcms.model.SVNLogs;
import com.md.mdcms.model.SnowLogs;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;

public class MdGITRepositoryView extends MdListView
{
	/**
	 * Passed to the base view and used as the view id in every error report and when restoring
	 * saved state.
	 */
	public static final String ID = "com.md.mdcms.views.MdGITRepositoryView";

	/**
	 * Each action field stays null until makeActions runs; fillActions then registers it under its
	 * option code.
	 */
	private Action actionAdd;

	private Action actionCopy;

	private Action actionDelete;

	private Action actionRename;

	private Action actionReferxf;

	private Action actionNewBranch;

	private Action actionGitRepoUserMapping;

	private Action actionTestConnection;

	private Action actionLogs;

	private Action actionReclone;

	private Action actionExplorer;

	private Action actionProjectWebhooks;

	public MdGITRepositoryView()
	{
		super(ID);
		// Template model for the view: preAdd and OptionListController receive it, and the webhook
		// action copies its fields into the work object.
		g_viewObject = new MdGITRepository();
	}

	@Override
	public void init(IViewSite p_site) throws PartInitException
	{
		super.init(p_site);
	}

	public void init(IViewSite p_site, IMemento p_memento)
			throws PartInitException
	{
		// Restores this view's saved state from the memento under ID before the site-only init
		// runs.
		restoreViewState(p_memento, ID);
		init(p_site);
	}

	public void saveState(IMemento p_memento)
	{
		saveViewState(p_memento);
	}

	public void createPartControl(Composite p_parent)
	{
		// makeActions must run before fillActions, or null actions would be put into g_actionlist;
		// the context menu can be hooked earlier because it is only filled when shown.
		createStandardViewHeader(p_parent, 1);
		createStandardTableViewer(1, false);
		hookListeners();
		hookContextMenu();
		makeActions();
		fillActions();
		contributeToActionBars();
		setTableSelectionProvider();
	}

	@Override
	protected void fillActions()
	{
		// The keys are the option codes OptionListController uses to choose menu entries and that
		// disableAction uses, as with WBHOOK below.
		g_actionlist.put("REFRESH", actionRefresh);
		g_actionlist.put("ADD", actionAdd);
		g_actionlist.put("COPY", actionCopy);
		g_actionlist.put("DELETE", actionDelete);
		g_actionlist.put("RENAME", actionRename);
		// These four actions come from the base view rather than from makeActions here.
		g_actionlist.put("EXTREF", actionExternalReference);
		g_actionlist.put("EXTSET", actionExternalReferenceLevel);
		g_actionlist.put("CILST", actionContinuousIntegrationSettings);
		g_actionlist.put("REFERXF", actionReferxf);
		g_actionlist.put("CIUSLST", actionGitRepoUserMapping);
		g_actionlist.put("NEWBRN", actionNewBranch);
		g_actionlist.put("TESTCON", actionTestConnection);
		g_actionlist.put("CONLOGS", actionLogs);
		g_actionlist.put("RECLONE", actionReclone);
		g_actionlist.put("EXPLORER", actionExplorer);
		g_actionlist.put("WBHOOK", actionProjectWebhooks);
		fillGlobalActions(actionAdd, actionCopy, actionDelete, actionRefresh);
	}

	/**
	 * @see IWorkbenchPart#setFocus()
	 */

	public void setFocus()
	{
		g_tableViewer.getControl().setFocus();
	}

	protected void hookListeners()
	{
		hookMouseAndKeyListenersForTableViewer();
		g_tableViewer.addSelectionChangedListener(new ISelectionChangedListener()
		{
			public void selectionChanged(SelectionChangedEvent p_event)
			{
				// Nothing happens unless leftMousePressOK allows it, so a selection change alone
				// does not always open the editor.
				if (leftMousePressOK())
				{
					IModel l_selectedObject = null;
					try
					{
						setTableViewerSelection();
						l_selectedObject = getSelectedObjectInView();
						if (l_selectedObject != null)
						{
							// A fresh detail object is loaded for the row and tagged with this
							// view's id and secondary id before being opened for editing; the
							// table is refreshed only on OK, and focus returns to the table either
							// way.
							IModel l_detailObject = DetailDataController.getDetailObject(l_selectedObject);
							l_detailObject.setListView(g_currentViewId, g_secondaryId);
							AddModelDialog dialog = new AddModelDialog(Display.getDefault().getActiveShell(),
									l_detailObject, "EDIT", true, false);
							if (dialog.open() == Window.OK)
							{
								refresh();
							}
							setFocus();
						}
					}
					catch (Exception l_ex)
					{
						// l_selectedObject is still null here if the failure came before the
						// selection was read.
						showErrorForDetailSelection(l_selectedObject, MdGITRepositoryView.ID, l_ex);
					}
				}
			}
		});
	}

	private void hookContextMenu()
	{
		MenuManager l_menuMgr = new MenuManager("#PopupMenu");
		// With remove-all-when-shown the menu is emptied before each show, so fillContextMenu
		// rebuilds it from the current selection every time.
		l_menuMgr.setRemoveAllWhenShown(true);
		l_menuMgr.addMenuListener(new IMenuListener()
		{
			public void menuAboutToShow(IMenuManager p_mgr)
			{
				fillContextMenu(p_mgr);
			}
		});
		Menu l_menu = l_menuMgr.createContextMenu(g_tableViewer.getControl());
		g_tableViewer.getControl().setMenu(l_menu);
		// Registering with the site lets other workbench contributions extend this popup menu.
		getSite().registerContextMenu(l_menuMgr, g_tableViewer);
	}

	private void contributeToActionBars()
	{
		IActionBars l_bars = getViewSite().getActionBars();
		fillLocalPullDown(l_bars.getMenuManager());
		fillLocalToolBar(l_bars.getToolBarManager());
	}

	private void fillLocalPullDown(IMenuManager p_manager)
	{
		p_manager.add(actionRefresh);
	}

	private void fillContextMenu(IMenuManager p_manager)
	{
		setTableViewerSelection();
		OptionListController.getOptionListFor(g_actionlist, p_manager, g_viewObject, getSelectedObjectInView(),
				null);
		List<IModel> l_selectedObjects = getSelectedObjectsInView();
		try
		{
			// With a selection, the webhook option is disabled when the first selected row has an
			// empty PIPEID; with no selection list, the test-connection entry is removed. An empty
			// list or a null PIPEID throws, and the exception is only logged, leaving the menu as
			// built so far.
			if (l_selectedObjects != null)
			{
				IModel lv_model = l_selectedObjects.get(0);
				if (lv_model.getFieldValue("PIPEID").equals(""))
				{
					disableAction(p_manager, "WBHOOK");
				}
			}
			else
			{				
				p_manager.remove(actionTestConnection.getId());
			}
		}
		catch (Exception ex)
		{
			MdLog.logError(LOG, ex);
		}

	}

	protected void fillLocalToolBar(IToolBarManager manager)
	{
		super.fillLocalToolBar(manager);
	}

	protected void makeActions()
	{
		super.makeActions();
		makeSortOrderActions();
		makeViewEditActions();
		// Favourites is not applicable for this View
		actionFavourites = null;
		actionRefresh = new Action()
		{
			@Override
			public void run()
			{
				try
				{
					// Clears g_withFilterRefresh so this refresh runs with the flag off.
					g_withFilterRefresh = false;
					refresh();
				}
				catch (Exception exception)
				{
					showErrorForAction(MdGITRepositoryView.ID, actionRefresh, exception);
				}
			}
		};
		actionRefresh.setText("Refresh GIT repository View");
		actionRefresh.setToolTipText("Refresh GIT repository View");
		actionRefresh.setImageDescriptor(MdPlugin.getImageDescriptor("icons/refresh.gif"));
		actionAdd = new Action()
		{
			@Override
			public void run()
			{
				try
				{
					// preAdd prepares a new model from the template; if it is not ok the action
					// stops without opening the dialog.
					IModel l_model = AddController.preAdd(g_viewObject, g_viewObject.getClass());
					if (!l_model.isOk())
					{
						return;
					}
					AddModelDialog amd = new AddModelDialog(g_parent.getShell(), l_model, "Add");
					if (amd.open() == Window.OK)
					{
						l_model = amd.getModel();
						// The model returned by the dialog, not the one passed in, decides whether
						// the table is refreshed.
						if (l_model.isOk())
						{
							refresh();
						}
					}
				}
				catch (Exception exception)
				{
					showErrorForAction(MdGITRepositoryView.ID, actionAdd, exception);
				}
			}
		};
		actionCopy = new Action()
		{
			@Override
			public void run()
			{
				try
				{
					IModel l_selectedObject = getSelectedObjectInView();
					// Copy needs a selected row; with none it returns quietly.
					if (l_selectedObject == null)
					{
						return;
					}

					IModel l_model = CopyController.preCopy(l_selectedObject);
					if (!l_model.isOk())
					{
						return;
					}
					AddModelDialog amd = new AddModelDialog(g_parent.getShell(), l_model, "Copy");
					if (amd.open() == Window.OK)
					{
						l_model = amd.getModel();

						if (l_model.isOk())
						{
							refresh();
						}
					}
				}
				catch (Exception exception)
				{
					showErrorForAction(MdGITRepositoryView.ID, actionCopy, exception);
				}
			}
		};
		actionDelete = new Action()
		{
			@Override
			public void run()
			{
				try
				{
					IModel l_selectedObject = getSelectedObjectInView();
					if (l_selectedObject != null)
					{

						// preDelete records its outcome on the selected object itself, so isOk is
						// checked on that same object before asking for confirmation.
						DeleteController.preDelete(l_selectedObject);

						if (l_selectedObject.isOk())
						{

							if (MessageDialog.openConfirm(g_tableViewer.getControl().getShell(),
									"Delete confirmation",
									"Are you sure you want to remove GIT repository "
											+ l_selectedObject.toString() + "?"))
							{

								// After the delete, editors showing the object are closed with
								// CLOSE and the table is refreshed; cancelling the confirmation
								// leaves everything unchanged.
								DeleteController.postDeleteNew(l_selectedObject);
								if (l_selectedObject.isOk())
								{
									EditorController.editorRefresh(l_selectedObject, "CLOSE");
									refresh();
								}
							}
						}
					}
				}
				catch (Exception exception)
				{
					showErrorForAction(MdGITRepositoryView.ID, actionDelete, exception);
				}

			}

		};
		actionRename = new Action()
		{
			@Override
			public void run()
			{
				try
				{
					IModel l_selectedObject = getSelectedObjectInView();
					if (l_selectedObject == null)
					{
						return;
					}
					IModel l_model = RenameController.preRename(l_selectedObject);
					if (!l_model.isOk())
					{
						return;
					}
					// An empty field mapping list is passed to the rename dialog.
					List<String[]> fieldMapping = new ArrayList<String[]>();
					AddModelDialog amd = new AddModelDialog(g_parent.getShell(), l_model, "Rename",
							"RENAME", fieldMapping);
					if (amd.open() == Window.OK)
					{
						l_model = amd.getModel();
						if (l_model.isOk())
						{
							refresh();
						}
					}
				}
				catch (Exception ex)
				{
					showErrorForAction(MdGITRepositoryView.ID, actionRename, ex);
				}

			}

		};

		actionNewBranch = new Action()
		{
			@Override
			public void run()
			{
				try
				{
					IModel l_selectedObject = getSelectedObjectInView();
					// A new instance of the row's class is filled from the selection with
					// setModel, so the NEWBRN detail request works on a copy; this needs a public
					// no-argument constructor. With no selection the call throws and the error is
					// reported.
					IModel l_workObject = (IModel) l_selectedObject.getClass().newInstance();
					l_workObject.setModel(l_selectedObject);
					l_workObject = DetailDataController.getDetailObject(l_workObject, "NEWBRN");
					if (!l_workObject.isOk())
					{
						return;
					}
					AddModelDialog amd = new AddModelDialog(g_parent.getShell(), l_workObject, "EDIT");
					// The table is refreshed on OK without checking isOk on the returned model.
					if (amd.open() == Window.OK)
					{
						l_workObject = amd.getModel();
						refresh();
					}
				}
				catch (Exception ex)
				{
					showErrorForAction(MdGITRepositoryView.ID, actionNewBranch, ex);
				}

			}

		};

		actionReferxf = new Action()
		{
			@Override
			public void run()
			{
				try
				{
					IModel l_selectedObject = getSelectedObjectInView();
					// Runs REFERXF with the row's own detail function; the table is not refreshed
					// afterwards.
					DetailDataController.process(l_selectedObject, "REFERXF",
							l_selectedObject.getDETAIL_FUNCTION(), null);
				}
				catch (Exception ex)
				{
					showErrorForAction(MdGITRepositoryView.ID, actionReferxf, ex);
				}

			}

		};

		actionGitRepoUserMapping = new Action()
		{
			@Override
			public void run()
			{
				try
				{
					IModel l_selectedObject = getSelectedObjectInView();

					// EXTTYP is set to *GIT on the selected row model itself before it becomes the
					// trigger for the user-mapping view.
					l_selectedObject.putField(new Field("EXTTYP", "*GIT"));
					prepareAndOpenTableView(MdGITRepositoryUserMapping.class,
							"com.md.mdcms.views.MdGITRepositoryUserMappingView", "actionGitRepoUserMapping",
							l_selectedObject);
				}
				catch (Exception ex)
				{
					showErrorForAction(MdGITRepositoryView.ID, actionGitRepoUserMapping, ex);
				}

			}

		};

		actionTestConnection = new Action()
		{
			@Override
			public void run()
			{
				try
				{
					IModel l_selectedObject = getSelectedObjectInView();
					DetailDataController.process(l_selectedObject, "TESTCON",
							l_selectedObject.getDETAIL_FUNCTION(), null);
				}
				catch (Exception ex)
				{
					showErrorForAction(MdGITRepositoryView.ID, actionTestConnection, ex);
				}
			}
		};

		actionLogs = new Action()
		{
			@Override
			public void run()
			{
				// BusyIndicator shows a busy cursor while the runnable runs on the calling thread.
				BusyIndicator.showWhile(Display.getDefault(), new Runnable()
				{
					@Override
					public void run()
					{
						try
						{
							IModel l_selectedObject = getSelectedObjectInView();
							// logfun is always GITLogs.LIST_FUNCTION, so the chain below opens the
							// view of the first branch, checked in order mail, Jira, Snow, FTP,
							// SVN, GIT, pipe, whose LIST_FUNCTION equals it.
							String logfun = GITLogs.LIST_FUNCTION;
							if (logfun.equals(MailLogs.LIST_FUNCTION))
							{
								IModel l_listObject = ListDataController.loadBasicList(l_selectedObject,
										MailLogs.class);
								ViewController.openView("com.md.mdcms.views.MdMailLogsView",
										l_listObject.getSecondaryId(), l_listObject);
							}
							else if (logfun.equals(JiraLogs.LIST_FUNCTION))
							{
								IModel l_listObject = ListDataController.loadBasicList(l_selectedObject,
										JiraLogs.class);
								ViewController.openView("com.md.mdcms.views.MdJiraLogsView",
										l_listObject.getSecondaryId(), l_listObject);
							}
							else if (logfun.equals(SnowLogs.LIST_FUNCTION))
							{
								IModel l_listObject = ListDataController.loadBasicList(l_selectedObject,
										SnowLogs.class);
								ViewController.openView("com.md.mdcms.views.MdSnowLogsView",
										l_listObject.getSecondaryId(), l_listObject);
							}
							else if (logfun.equals(FTPLogs.LIST_FUNCTION))
							{
								IModel l_listObject = ListDataController.loadBasicList(l_selectedObject,
										FTPLogs.class);
								ViewController.openView("com.md.mdcms.views.MdFTPLogsView",
										l_listObject.getSecondaryId(), l_listObject);
							}
							else if (logfun.equals(SVNLogs.LIST_FUNCTION))
							{
								IModel l_listObject = ListDataController.loadBasicList(l_selectedObject,
										SVNLogs.class);
								ViewController.openView("com.md.mdcms.views.MdSVNLogsView",
										l_listObject.getSecondaryId(), l_listObject);
							}
							else if (logfun.equals(GITLogs.LIST_FUNCTION))
							{
								IModel l_listObject = ListDataController.loadBasicList(l_selectedObject,
										GITLogs.class);
								ViewController.openView("com.md.mdcms.views.MdGITLogsView",
										l_listObject.getSecondaryId(), l_listObject);
							}
							else if (logfun.equals(PipeLogs.LIST_FUNCTION))
							{
								// exception for Gen list
								IModel l_listObject = ListDataController.loadBasicList(l_selectedObject,
										PipeLogs.class);
								// The general logs view gets the list's secondary id with logfun
								// appended, giving it its own secondary id.
								ViewController.openView("com.md.mdcms.views.MdGeneralLogsView",
										l_listObject.getSecondaryId() + logfun, l_listObject);
									}
						}
						catch (Exception ex)
						{
							showErrorForAction(MdGITRepositoryView.ID, actionLogs, ex);
						}
					}
				});
			}
		};

		actionReclone = new Action()
		{
			@Override
			public void run()
			{
				try
				{

					IModel l_selectedObject = getSelectedObjectInView();
					// Only after confirmation is a copy of the row built and the RECLONE detail
					// request sent; the table is not refreshed afterwards.
					if (MessageDialog.openConfirm(g_tableViewer.getControl().getShell(),
							"Reclone confirmation",
							"Are you sure you want to reclone GIT repository " + l_selectedObject.toString()
									+ "?"))
					{
						IModel l_workObject = (IModel) l_selectedObject.getClass().newInstance();
						l_workObject.setModel(l_selectedObject);
						l_workObject = DetailDataController.getDetailObject(l_workObject, "RECLONE");
					}
				}
				catch (Exception ex)
				{
					showErrorForAction(MdGITRepositoryView.ID, actionReclone, ex);
				}
			}
		};

		actionExplorer = new Action()
		{
			@Override
			public void run()
			{
				try
				{
					IModel l_selectedObject = getSelectedObjectInView();
					// Opens the IFS tree view with the selected repository as its trigger.
					prepareAndOpenTreeView(IFSFileObject.class,
							"com.md.mdcms.views.MdIFSView", "actionExplorer", l_selectedObject);

				}
				catch (Exception ex)
				{
					showErrorForAction(MdGITRepositoryView.ID, actionExplorer, ex);
				}

			}

		};

		actionProjectWebhooks = new Action()
		{
			@Override
			public void run()
			{
				try
				{
					IModel l_selectedObject = getSelectedObjectInView();
					IModel l_workObject = null;
					// The webhook work object is built from the selected row, then given the
					// template view object's fields before the webhook table view opens.
					l_workObject = MdUtil.createWorkObject(l_selectedObject, ProjectWebhook.class);
					l_workObject.putFieldsFrom(g_viewObject);
					prepareAndOpenTableView(ProjectWebhook.class,
							"com.md.mdcms.views.MdProjectWebhookView", "actionProjectWebhook", l_workObject);
				}
				catch (Exception ex)
				{
					showErrorForAction(MdGITRepositoryView.ID, actionProjectWebhooks, ex);
				}
			}
		};
	}

	public void dispose()
	{
		String[] l_editors = { "com.md.mdcms.editor.PropertiesEditor" };
		// Before the base disposal, the base dispose handles the PropertiesEditor listed here for
		// this view's session.
		dispose(MdGITRepositoryView.ID, g_triggerObject.getSessionId(), l_editors);
		super.dispose();
	}
}
