/*
 * Shows RFP send history records in a filterable tree whose columns carry tooltips, built on the
 * shared MdRFPViews behaviour. The constructor switches on tooltip mode and creates the
 * RFPSendHistory model, so createPartControl builds the tooltip tree and wires
 * hookListenersTooltip. A left click on a header row repositions the tree. A click on another row
 * either runs the action tied to the clicked column or opens the detail. The context menu is
 * rebuilt from the option list each time it opens. The Reopen and FTP log actions both work on the
 * currently selected object.
 */
package com.md.mdcms.views;

import com.md.mdcms.MdPlugin;
import com.md.mdcms.MdUtil;
import com.md.mdcms.controller.DetailDataController;
import com.md.mdcms.controller.OptionListController;
import com.md.mdcms.controller.ViewController;
import com.md.mdcms.model.FTPLog;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.ITreeObject;
import com.md.mdcms.model.Model;
import com.md.mdcms.model.RFPSendHistory;
import com.md.mdcms.model.RFPSendHistoryObject;
import com.md.mdcms.model.RFPSendObjectHeader;
import com.md.mdcms.views.provider.MdRFPSendHistoryLabelProvider;
import com.md.mdcms.views.provider.MdRFPSendHistoryLabelProviderTooltip;

import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;

public class MdRFPSendHistoryView extends MdRFPViews
{
	public static final String ID = "com.md.mdcms.views.MdRFPSendHistoryView"; //$NON-NLS-1$
	/**
	 * Both actions are created in makeActions and registered in g_actionlist under "REOPEN" and
	 * "FTPLOG" by fillActions, which is how option list entries find them.
	 */
	private Action actionReopen;
	private Action actionFTPLog;

	public MdRFPSendHistoryView()
	{
		super(ID);
		// This one is a tooltip list view
		g_tooltip = true;
		g_viewObject = new RFPSendHistory();
	}

	public void init(IViewSite site) throws PartInitException
	{
		super.init(site);
	}

	public void init(IViewSite site, IMemento memento)
			throws PartInitException
	{
		// The saved memento is read into the view state before the standard init runs.
		restoreViewState(memento,ID);
		init(site);
	}

	public void saveState(IMemento memento)
	{
		saveViewState(memento);
	}

	public void createPartControl(Composite parent)
	{
		createStandardViewHeader(parent,1);
		createFilterPart(new FilterModel(g_viewObject));
		fetchOptionLists();
		if (g_tooltip)
		{
			g_treeLabelProviderClass = MdRFPSendHistoryLabelProviderTooltip.class;
			createStandardTreeViewerTooltip(1,
					true, true,this);
			// Without this call the viewer would not ask the tooltip label provider for per-cell
			// tooltips.
			ColumnViewerToolTipSupport.enableFor(g_treeViewer);
			hookListenersTooltip();
		}
		else
		{
			g_treeLabelProvider = new MdRFPSendHistoryLabelProvider(g_triggerObject.getSessionId());
			createStandardTreeViewer(1,true,false);
			hookListeners();
		}
		// Create the popup menu's and actions to be shown for this detail view.
		makeActions();
		// fillActions must run after makeActions, because it stores the action fields in
		// g_actionlist and they would still be null before.
		fillActions();
		hookContextMenu();
		contributeToActionBars();
		setTreeSelectionProvider();

		// Show the messages returned by the filtering.
		g_viewObject.getResponseOperation().showMessages(parent);
		
		return;
	}

	protected void fillActions()
	{
		// The inherited actions are registered first, then this view's two actions are added under
		// their option keys.
		super.fillActions();
		g_actionlist.put("REOPEN", actionReopen);
		g_actionlist.put("FTPLOG",actionFTPLog);
		fillGlobalActions(actionNewGlobal,actionCopyGlobal,actionDeleteGlobal,actionRefresh);
	}

	protected void hookListeners()
	{
		hookMouseAndKeyListenersForTreeViewer();
		g_treeViewer
				.addSelectionChangedListener(new ISelectionChangedListener()
				{
					public void selectionChanged(SelectionChangedEvent event)
					{
						setTreeViewerSelection();
						if (leftMousePressOK())
						{
							IModel selectedObject = null;
							try
							{
								selectedObject = getSelectedObjectInView();
								if (selectedObject != null)
								{
									selectedObject.setOpenInNewTab(false);
									processLeftMouseClick(selectedObject);
								}
							}
							catch (Exception ex)
							{
								showErrorForDetailSelection(selectedObject,ID,ex);
							}
							// Clearing the clicked column after every handled click stops the next
							// selection from reusing a stale column action.
							g_selectedColumnName = null;
							setFocus();
						}
					}
				});
	}

	protected void hookListenersTooltip()
	{
		hookMouseAndKeyListenersForTreeViewer();
		g_treeViewer
				.addSelectionChangedListener(new ISelectionChangedListener()
				{
					public void selectionChanged(SelectionChangedEvent event)
					{
						setTreeViewerSelection();
						if (leftMousePressOK())
						{
							ITreeObject selectedObject = null;
							try
							{
								// A selected object that is not an ITreeObject throws a
								// ClassCastException here, and the catch below reports it like any
								// other failure.
								selectedObject = (ITreeObject) getSelectedObjectInView();
								boolean doNormalLeftMouseClick = true;
								if(selectedObject != null)
								{
									// Header rows are only used to position the tree and are never
									// opened.
									if (selectedObject instanceof RFPSendObjectHeader)
									{
										doSetPositionProcess(selectedObject,g_currentSelectedTreeItems);
									}
									else
									{
										Object actionObject = null;
										// An action is looked up only when a specific column was
										// clicked; if one is found it runs instead of the normal
										// open.
										if (g_selectedColumnName != null)
											actionObject = doSelectColumnNameHandling(selectedObject);
										if (actionObject != null)
										{
											doNormalLeftMouseClick = false;
											((IAction) actionObject).run();
										}
										if (doNormalLeftMouseClick)
										{
											selectedObject.setOpenInNewTab(false);
											processLeftMouseClick(selectedObject);
										}
									}
								}
							}
							catch (Exception ex)
							{
								showErrorForDetailSelection(selectedObject,ID,ex);
							}
							g_selectedColumnName = null;
							setFocus();
						}
					}
				});
	}

	protected void processLeftMouseClick(IModel selectedObject) throws InstantiationException, IllegalAccessException
	{
		// Only RFPSendHistory rows reach processNormalLeftMouseClick; a click on any other row
		// type opens nothing.
		if (selectedObject instanceof RFPSendHistory)
		{
			processNormalLeftMouseClick(selectedObject);
		}
		else if (selectedObject instanceof RFPSendHistoryObject)
		{
			
		}
	}

	private void hookContextMenu()
	{
		MenuManager menuMgr = new MenuManager("#PopupMenu"); //$NON-NLS-1$
		// The menu is emptied on every show, so fillContextMenu rebuilds it for the current
		// selection each time.
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener()
		{
			public void menuAboutToShow(IMenuManager manager)
			{
				fillContextMenu(manager);
			}
		});
		Menu menu = menuMgr.createContextMenu(g_treeViewer.getControl());
		g_treeViewer.getControl().setMenu(menu);
		getSite().registerContextMenu(menuMgr, g_treeViewer);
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
		setTreeViewerSelection();
		List<IModel> selectedObjectsInView = getSelectedObjectsInView();
		IModel firstSelectedObject = MdUtil.getFirstSelectedObject(selectedObjectsInView);
		if (firstSelectedObject != null && MdUtil.objectNotHeader(firstSelectedObject))
		{
			
			// Before the option list is built, the child row takes its parent's MHAGP and MHLVL
			// values as MDAGP and MDLVL, so options for the child carry the parent's group and
			// level.
			if (firstSelectedObject instanceof RFPSendHistoryObject)
			{
				// Get higher level object
				IModel parent = ((RFPSendHistoryObject)firstSelectedObject).getParent();
				((RFPSendHistoryObject) firstSelectedObject).putField("MDAGP",parent.getFieldValue("MHAGP"));
				((RFPSendHistoryObject) firstSelectedObject).putField("MDLVL",parent.getFieldValue("MHLVL"));
			}
			
			// The option items are looked up by the selected object's LIST_FUNCTION in
			// g_optionlistItemsMap, which createPartControl fills through fetchOptionLists before
			// the menu can open.
			OptionListController.getOptionListForNew(g_actionlist,
					manager, g_viewObject, firstSelectedObject, null,
					null, g_optionlistItemsMap.get(firstSelectedObject.getLIST_FUNCTION()));

			// Objects of the history can't be opened for view/edit
			if (firstSelectedObject instanceof RFPSendHistoryObject)
			{
				// The entries are removed after the option list has added them, so history object
				// rows never offer view/edit, whether in the same tab or a new one.
				manager.remove(actionViewEdit.getId());
				manager.remove(actionViewEditNewTab.getId());
			}
		}
	}

	@SuppressWarnings("unused")
	private void fillContextMenuOld(IMenuManager manager)
	{
		setTreeViewerSelection();
		IModel selectedObject = getSelectedObjectInView();
		if (selectedObject != null)
		{
			if (selectedObject instanceof RFPSendHistory)
			{
				OptionListController.getOptionListFor(g_actionlist,
						manager, g_viewObject, selectedObject, null);
				if (selectedObject.getFieldValue("MHLMBR").equals(""))
					disableAction(manager, actionFTPLog.getId());
			}
			else
			{
				String mdobjtValue = selectedObject.getFieldValue("MDOBJT");
				if (!(mdobjtValue.equals("*IFS") || mdobjtValue.equals("*REMOTE")))
					disableAction(manager, actionObjectScript.getId());
			}
		}
	}

	protected void fillLocalToolBar(IToolBarManager manager)
	{
		super.fillLocalToolBar(manager);
	}

	protected void makeActions()
	{
		super.makeActions();
		super.makeSortOrderActions();
		makeViewEditActions();
		actionReopen = new Action()
		{
			public void run()
			{
				try
				{
					IModel selectedObject = getSelectedObjectInView();
					// This sends the "REOPEN" request through the object's detail action function,
					// then refreshes the list so it shows the result.
					DetailDataController.getDetailObject(selectedObject,
							selectedObject.getDETAIL_ACTION_FUNCTION(),
							"REOPEN",true,false,false);
					refresh();
				}
				catch (Exception e)
				{
					showErrorForAction(ID,actionReopen,e);
				}
			}
		};
		actionFTPLog = new Action()
		{
			public void run()
			{
				try
				{
					IModel selectedObject = getSelectedObjectInView();
					selectedObject.transformKeys(false);
					// Opens the FTP log table view with the selected object, after its keys are
					// transformed, as the source of the view.
					ViewController.prepareAndOpenTableView
						(this.getClass().getName(),"FTP Log View", //$NON-NLS-1$
								FTPLog.class,
								"com.md.mdcms.views.MdFTPLogView", //$NON-NLS-1$
								"actionFTPLog",
								selectedObject);
				}
				catch (Exception e)
				{
					showErrorForAction(ID,actionFTPLog,e);
				}
			}
		};
		
		// This replaces any refresh action set by super.makeActions, so the menu and toolbar
		// refresh re-runs the current filter.
		actionRefresh = new Action()
		{
			public void run()
			{
				try
				{
					refreshViewWithNewFilter();
				}
				catch (Exception e)
				{
					showErrorForAction(ID,actionRefresh,e);
				}
			}
		};
		actionRefresh.setText("Refresh RFP send list view"); //$NON-NLS-1$
		actionRefresh.setToolTipText("Refresh RFP send list view"); //$NON-NLS-1$
		actionRefresh.setImageDescriptor(MdPlugin.getImageDescriptor(
				"icons/refresh.gif")); //$NON-NLS-1$
	}

	// Private classes
	private class FilterModel extends Model
	{
		private static final long serialVersionUID = 1903250562648344311L;

		/**
		 * Each mapping pairs a history field name with a one-element list holding the matching
		 * filter input name. For example, MDOBJN maps to FOBJN. The mappings are added on top of
		 * those from createFieldMapping.
		 */
		public FilterModel(IModel sourceObject)
		{
			fieldMapping = createFieldMapping(sourceObject);
			fieldMapping.put("MDAGP", Arrays.asList("FAGP"));
			fieldMapping.put("MDLVL", Arrays.asList("FLVL"));
			fieldMapping.put("MDOBJN", Arrays.asList("FOBJN"));
			fieldMapping.put("MDPROJ", Arrays.asList("FPROJ"));
			fieldMapping.put("MDSTSK", Arrays.asList("FSTSK"));
			fieldMapping.put("MDTASK", Arrays.asList("FTASK"));
			fieldMapping.put("MDUSER", Arrays.asList("FUSER"));
			setFields(sourceObject.getFields());
			// We want the active records only
			getFields().put("ACTIVE", new Field("ACTIVE", "true", false));
			setSessionId(sourceObject.getSessionId());
		}
	}

	public void dispose()
	{
		super.dispose();
		String[] ids = {"com.md.mdcms.editor.PropertiesEditor"};
		// The view id, the model's session id and the editor id list are handed to the inherited
		// dispose overload after the base dispose has run.
		dispose(ID, g_viewObject.getSessionId(), ids);
	}
}
