/*
 * Shows RFPs and their objects in a tree with tooltips, a filter header and drag support, and
 * routes clicks, context menus and toolbar commands to controllers and dialogs. createPartControl
 * builds the parts in a fixed order: header and filter, option lists, the tree viewer with its
 * selection listener, then the actions, which are stored by key in g_actionlist so that column
 * clicks and option lists can find them. A left click goes through the favourites selection
 * listener into processLeftMouseClick, which either runs an action bound to the clicked column or
 * swaps the selected model for another model type before the normal detail handling. View state is
 * read from the memento before site setup and written back in saveState, and dispose tears down
 * related editors, spool file views and any open dialog before the superclass.
 */
package com.md.mdcms.views;

import com.md.mdcms.MdLog;
import com.md.mdcms.MdPlugin;
import com.md.mdcms.MdStore;
import com.md.mdcms.MdUtil;
import com.md.mdcms.controller.AddController;
import com.md.mdcms.controller.CloseController;
import com.md.mdcms.controller.CopyController;
import com.md.mdcms.controller.EditorController;
import com.md.mdcms.controller.ListDataController;
import com.md.mdcms.controller.ObjectController;
import com.md.mdcms.controller.OptionListController;
import com.md.mdcms.controller.RFPMergeController;
import com.md.mdcms.controller.ResetController;
import com.md.mdcms.dialogs.AddModelDialog;
import com.md.mdcms.dialogs.RFPMergeDialog;
import com.md.mdcms.dialogs.RFPResetDialog;
import com.md.mdcms.exception.UserException;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.IH;
import com.md.mdcms.model.IHObject;
import com.md.mdcms.model.IHObjectHeader;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.ITreeObject;
import com.md.mdcms.model.Level;
import com.md.mdcms.model.MdObject;
import com.md.mdcms.model.MdObjectHeader;
import com.md.mdcms.model.Model;
import com.md.mdcms.model.ObjectAttribute;
import com.md.mdcms.model.ObjectHistory;
import com.md.mdcms.model.PendingMdObject;
import com.md.mdcms.model.Project;
import com.md.mdcms.model.RFP;
import com.md.mdcms.model.RFPMerge;
import com.md.mdcms.model.TransferObject;
import com.md.mdcms.model.TreeObject;
import com.md.mdcms.views.listener.DragViewListener;
import com.md.mdcms.views.provider.MdRFPLabelProviderTooltip;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;

/**
 * The RFPView class represents a view for RFPs.
 * 
 */

public class MdRFPView extends MdRFPViews 
{


	/**
	 * The fully qualified class name; it is passed to the superclass, used as the restore key, as
	 * the id in error reports and when setting the list view on selected objects.
	 */
	public static final String	ID	= MdRFPView.class.getName();
	
	private Action actionAdd;
	private Action actionCopy;
	private Action actionClose;
	private Action actionReset;
	private Action actionMerge;
	/**
	 * Runs openTreeViewAction for the project view; built in makeActions like the other action
	 * fields.
	 */
	private Action actionOpenProjects; 
	
	/**
	 * The constructor.
	 */
	public MdRFPView() 
	{
		super(MdRFPView.ID);
		// Setting the flag makes createPartControl take the tooltip branch that creates the tree
		// viewer.
		g_tooltip = true;
		// A fresh RFP is the template for the filter model, the owner of the option lists and the
		// source of the drag listener's class name ("RFP").
		g_viewObject = new RFP();
	}

	public void init(IViewSite site) throws PartInitException 
	{
	    super.init(site);
	}
	
	/**
	 * restoreViewState runs before init(site), so the saved state is in place before the site
	 * setup in the superclass.
	 */
	public void init(IViewSite site, IMemento memento) throws PartInitException 
	{
		restoreViewState(memento, MdRFPView.ID);
		init(site);
	}

	public void saveState(IMemento memento) 
	{
		// Writes the state that the two-argument init later reads back through restoreViewState.
		saveViewState(memento);
	}

	/**
	 * This is a callback that will allow us to create the viewer and initialize it.
	 */
	public void createPartControl(Composite parent) 
	{
		createStandardViewHeader(parent, 1);
		// The filter model copies the view object's fields and maps model fields to filter fields,
		// see FilterModel.
		createFilterPart(new FilterModel(g_viewObject));
		// Option lists are fetched ahead of the tree viewer and the actions.
		fetchOptionLists();
		
		if (g_tooltip) 
		{
			// The label provider class is set before the call that creates the tree viewer.
			g_treeLabelProviderClass =  MdRFPLabelProviderTooltip.class;
			createStandardTreeViewerTooltip(1, true, true, this);
			// Without this JFace support the cell tooltips of the label provider are not shown.
			ColumnViewerToolTipSupport.enableFor(g_treeViewer);
			// The favourites listener, not hookListeners, is the one attached here.
			hookListenersFavourites();
		} 
		// makeActions must run before fillActions, because fillActions stores the action fields in
		// g_actionlist; in the other order every entry would be null.
		makeActions();
		fillActions();
		// The context menu is hooked after the actions exist, since fillContextMenu reads their
		// ids.
		hookContextMenu(); 
		contributeToActionBars();
		setTreeSelectionProvider();
		g_viewObject.getResponseOperation().showMessages(parent);
		// Only move drags are offered, carrying a TransferObject payload.
		int operations = DND.DROP_MOVE;
		Transfer[] transferType = new Transfer[] { TransferObject.getInstance()};
		g_treeViewer.addDragSupport(operations, transferType, new DragViewListener(g_treeViewer, g_viewObject.getClass().getSimpleName()));
	}

	// Get the actions added to the standard dropdown menu and the standard toolbar
	// also fill with local actions
	protected	void	fillActions()	{
		// Superclass entries go in first; the local puts below then add or replace keys.
		super.fillActions();
		g_actionlist.put("ADD",actionAdd);
		g_actionlist.put("COPY",actionCopy);
		g_actionlist.put("CLOSE",actionClose);
		g_actionlist.put("RESET",actionReset);
		// Both "ADDMdObject" and "ADDOBJ" map to the same add-object action.
		g_actionlist.put("ADDMdObject",actionAddObject);
		g_actionlist.put("ADDOBJ",actionAddObject);
		g_actionlist.put("COPYMdObject",actionCopyObject);
		g_actionlist.put("MERGE",actionMerge);
		// processLeftMouseClick looks this key up when the MHTSTS column is clicked.
		g_actionlist.put("RFPALST",actionRFPAcceptanceTestStatus);
		// Binds the workbench global new, copy, delete and refresh handlers to the dispatching
		// actions built in makeActions.
		fillGlobalActions(actionNewGlobal, actionCopyGlobal, actionDeleteGlobal, actionRefresh);
	}
	
	//create root invisible object
	private ITreeObject getInitialInput() 
	{
		// A new TreeObject serves as the invisible root and is also kept in g_invisibleRoot.
		g_invisibleRoot = new TreeObject();
		return g_invisibleRoot;
	}

	
	// add selection listener.
	/**
	 * Subclass may override
	 */
	protected	void	hookListeners()	{
		// Selection handling runs the click only when leftMousePressOK allows it, then clears
		// g_selectedColumnName so the next selection does not reuse a stale column.
		hookMouseAndKeyListenersForTreeViewer();
		g_treeViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event)	{
				setTreeViewerSelection();
				if (leftMousePressOK())	{
					IModel	selectedObject = null;
					try	{
						selectedObject = getSelectedObjectInView();
						if (selectedObject != null)	{
							selectedObject.setOpenInNewTab(false);
							processLeftMouseClick(selectedObject);
						}
					} catch (Exception ex)	{
						// Errors from the detail handling are reported for the object that was
						// selected, which may still be null if getting the selection failed.
						showErrorForDetailSelection(selectedObject, MdRFPView.ID, ex);
					}
					g_selectedColumnName = null;
				}
			}
		});
	}

	
	/**
	 * Dispatches a left click by the type of the selected row: pending rows load more children,
	 * header rows set the position, other non-header rows run a column action or the normal click.
	 */
	protected	void	hookListenersFavourites()	{
		hookMouseAndKeyListenersForTreeViewer();
		g_treeViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event)	{
				setTreeViewerSelection();
				if (leftMousePressOK())	{
					ITreeObject selectedObject = null;
					try	{
						// The cast means a selection that is not an ITreeObject throws and is
						// reported through the catch below.
						selectedObject = (ITreeObject)getSelectedObjectInView();
						boolean	doNormalLeftMouseClick = true;
						if (selectedObject != null)	{
							MdLog.logDebug(LOG, "selectedColumnIndex: " + g_selectedColumnIndex);
							if (selectedObject instanceof PendingMdObject)	{
								// A PendingMdObject row loads the next children instead of opening
								// details.
								loadNextChildren(selectedObject);
							}
							else if (selectedObject instanceof MdObjectHeader || selectedObject instanceof IHObjectHeader)	{
								// Header rows pass the currently selected tree items to the
								// position handling.
								doSetPositionProcess(selectedObject, g_currentSelectedTreeItems);
							}
							else if (!selectedObject.getClass().getSimpleName().endsWith("Header"))	{
								Object actionObject = null;
								if (g_selectedColumnName != null)	{
									// A clicked column may yield an action; when it does, that
									// action runs in place of the normal click.
									actionObject = doSelectColumnNameHandling(selectedObject);
								}
								if (actionObject != null)	{
									doNormalLeftMouseClick = false;
									((IAction)actionObject).run();
								}
								if (doNormalLeftMouseClick)	{
									selectedObject.setOpenInNewTab(false);
									processLeftMouseClick(selectedObject);
								}
							}
						}
					} catch (Exception ex)	{
						// The column name is cleared after this catch, so it is reset even when
						// the handling threw.
						showErrorForDetailSelection(selectedObject, MdRFPView.ID, ex);
					}
					// reset
					g_selectedColumnName = null;
				}
			}
		});
	}

	
	/**
	 * Chooses what a click does from g_selectedColumnName and the row type; with no column name
	 * the normal click runs on the object as selected. For example, clicking MDLVL on an RFP row
	 * replaces the row with a new Level holding the same model, and that Level is passed to
	 * processNormalLeftMouseClick.
	 */
	protected	void	processLeftMouseClick(IModel	selectedObject) throws InstantiationException, IllegalAccessException	{
		boolean	doProcessNormalLeftMouseClick = true;
		if (g_selectedColumnName != null)	{
			if (selectedObject instanceof RFP || selectedObject instanceof IH)	{
				// MDRFP wraps the row's model in a new RFP before the normal click.
				if (g_selectedColumnName.equals("MDRFP"))	{
					IModel	newSelectedObject = new RFP();
					newSelectedObject.setModel(selectedObject);
					selectedObject = newSelectedObject;
				}
				else if (g_selectedColumnName.equals("MHTSTS") && !selectedObject.getFieldValue("MHTSTS").equals(""))	{
					doProcessNormalLeftMouseClick = false;	
					((Action)g_actionlist.get("RFPALST")).run();  
				}
				else if (g_selectedColumnName.equals("MHSNDS") && !selectedObject.getFieldValue("MHSNDS").equals("")) { 
					// The SEND action runs only if the SEND flag is set; otherwise the normal
					// click still runs.
					if (selectedObject.isFieldValue("SEND"))	{
						doProcessNormalLeftMouseClick = false;
						((Action)g_actionlist.get("SEND")).run();
					}
				}
				else if (g_selectedColumnName.equals("MHCMD"))	{
	        		// The field name is mapped to an icon name, which is the action key; if no
	        		// action is found the normal click runs instead.
	        		Object actionObject = (Action)g_actionlist.get(MdStore.fieldNameToIconNameMap.get("MHCMD"));
					if (actionObject != null)	{
						doProcessNormalLeftMouseClick = false;
						((IAction)actionObject).run();
					}
				}
				else if (g_selectedColumnName.equals("MHSCR"))	{
	        		Object actionObject = (Action)g_actionlist.get(MdStore.fieldNameToIconNameMap.get("MHSCR"));
					if (actionObject != null)	{
						doProcessNormalLeftMouseClick = false;
						((IAction)actionObject).run();
					}
				}
				else if (g_selectedColumnName.equals("MDLVL"))	{
					IModel	newSelectedObject = new Level();
					newSelectedObject.setModel(selectedObject);
					selectedObject = newSelectedObject;
					doProcessNormalLeftMouseClick = true;
				}
			}
			else if (selectedObject instanceof MdObject || selectedObject instanceof IHObject)	{
				if (g_selectedColumnName.equals("SRCICO")) {
					if (selectedObject instanceof MdObject)	{
						// An MdObject runs the source action only when the EDITSRC option is
						// available for it; an IHObject needs the SRCARC flag and calls
						// sourceAction with the opposite arguments.
						if (OptionListController.hasOption(g_viewObject, selectedObject, "EDITSRC"))	{
							doProcessNormalLeftMouseClick = false;
							sourceAction(false, true);
						}
					}
					else if (selectedObject instanceof IHObject)	{
						if (selectedObject.isFieldValue("SRCARC"))	{
							doProcessNormalLeftMouseClick = false;
							sourceAction(true, false);
						}
					}
				} 
				else if (g_selectedColumnName.equals("MDRFP"))	{
					IModel	newSelectedObject = new RFP();
					newSelectedObject.setModel(selectedObject);
					selectedObject = newSelectedObject;
				}
				else if (g_selectedColumnName.equals("MDOBJA"))	{
					IModel	newSelectedObject = new ObjectAttribute();
					newSelectedObject.setModel(selectedObject);
					selectedObject = newSelectedObject;
				}
				else if (g_selectedColumnName.equals("MDLVL"))	{
					IModel	newSelectedObject = new Level();
					newSelectedObject.setModel(selectedObject);
					selectedObject = newSelectedObject;
				}
				else if (g_selectedColumnName.equals("MDOVRE"))	{
	        		Object actionObject = (Action)g_actionlist.get(MdStore.fieldNameToIconNameMap.get("MDOVRE"));
					if (actionObject != null)	{
						doProcessNormalLeftMouseClick = false;
						((IAction)actionObject).run();
					}
				} 
				else if (g_selectedColumnName.equals("MDSCR"))	{
	        		Object actionObject = (Action)g_actionlist.get(MdStore.fieldNameToIconNameMap.get("MDSCR"));
					if (actionObject != null)	{
						doProcessNormalLeftMouseClick = false;
						((IAction)actionObject).run();
					}
				}
			}
		} 
		else if (selectedObject instanceof IH)	{
			IModel	newSelectedObject = new RFP();
			newSelectedObject.setModel(selectedObject);
		}
		// Every branch that ran an action set the flag to false, so the normal click runs at most
		// once and never after a column action.
		if (doProcessNormalLeftMouseClick)	{
			processNormalLeftMouseClick(selectedObject);
		}
	}
	
	//set menu items
	private void hookContextMenu() 
	{
		MenuManager menuMgr = new MenuManager("#PopupMenu");
		// With remove-all-when-shown, the menu is emptied and rebuilt by fillContextMenu every
		// time it opens.
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				MdRFPView.this.fillContextMenu(manager);
			}
		});
		Menu menu = menuMgr.createContextMenu(g_treeViewer.getControl());
		g_treeViewer.getControl().setMenu(menu);
		// Registering with the site lets other workbench contributions add items to this menu.
		getSite().registerContextMenu(menuMgr, g_treeViewer);
	}

	private void contributeToActionBars() 
	{
		IActionBars bars = getViewSite().getActionBars();
		// The pull-down gets only the refresh action; the toolbar is filled by the superclass.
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
		// The first selected object decides which options are built and which are disabled.
		IModel firstSelectedObject = MdUtil.getFirstSelectedObject(selectedObjectsInView);
		if (firstSelectedObject != null) 
		{
			if (MdUtil.objectNotHeader(firstSelectedObject)) 
			{
				// Multi-select enable lists are keyed by the simple class name of the first
				// selected object.
				List<String> ENABLE_MULTI_SELECT_REQ_CODE = MdStore.ENABLE_MULTI_SELECT_REQ_CODE.get(firstSelectedObject.getClass().getSimpleName());
				List<String> ENABLE_MULTI_SELECT_REQ_CODE_SP = MdStore.ENABLE_MULTI_SELECT_REQ_CODE_SP.get(firstSelectedObject.getClass().getSimpleName());
				String listFunctionForOptionsToUse = getListFunctionForOptionsToUse(firstSelectedObject);
				OptionListController.getOptionListForNew(g_actionlist, manager, g_viewObject, selectedObjectsInView, null, null, g_optionlistItemsMap.get(listFunctionForOptionsToUse), ENABLE_MULTI_SELECT_REQ_CODE, ENABLE_MULTI_SELECT_REQ_CODE_SP);
				if (firstSelectedObject instanceof MdObject) 
				{
					// For MdObject rows the selection is narrowed to MdObjects for the superclass
					// menu, and the project-remove item is taken out again.
					selectedObjectsInView = getSelectedMdObjectsAsModels();
					super.fillContextMenu(manager, selectedObjectsInView);
					manager.remove(actionProjectRemove.getId());
				} 
				else if (firstSelectedObject instanceof RFP) 
				{
					disableRFP(manager, firstSelectedObject);
				} 
				else if (firstSelectedObject instanceof IH) 
				{
					disableIH(manager, firstSelectedObject);
				} 
				else if (firstSelectedObject instanceof IHObject || firstSelectedObject instanceof ObjectHistory) 
				{
					disableIHObject(manager, firstSelectedObject);
				}
				// With several rows selected, items listed for that class as not multi-select are
				// disabled.
				if (g_hasMultiSelection) 
				{
					List<String> DISABLE_MULTI_SELECT_REQ_CODE = MdStore.DISABLE_MULTI_SELECT_REQ_CODE.get(firstSelectedObject.getClass().getSimpleName());
					disableAction(manager, DISABLE_MULTI_SELECT_REQ_CODE);
				}
				// Mixed selected types disable the view's multi-select items; a single selection
				// disables MERGE. So MERGE stays usable only for several rows of one type, for
				// example two RFPs.
				if (g_hasDifferentSelectedObjects) 
				{
					disableAction(manager, MdStore.ENABLE_MULTI_SELECT_REQ_CODE.get(g_viewObject.getClass().getSimpleName()));
				}
				else if (!g_hasMultiSelection)
				{
					disableAction(manager, "MERGE");
				}
				
			}
		} 
		else 
		{
			// With nothing selected, the options come from the view object's own list function.
			OptionListController.getOptionListFor(g_actionlist, manager, g_viewObject, null, g_viewObject.getLIST_FUNCTION());
		}
		// Both selection flags are cleared so the next menu build starts from false.
		g_hasMultiSelection = false;
		g_hasDifferentSelectedObjects = false;
	}

	/**
	 * Builds the menu from the single selected object only, with no multi-select rules, and sets
	 * g_viewToPass to this view.
	 */
	private void fillContextMenuOld(IMenuManager manager) 
	{
		setTreeViewerSelection();
		g_viewToPass = this;
		IModel selectedObject = getSelectedObjectInView();
		OptionListController.getOptionListFor(g_actionlist, manager, g_viewObject, selectedObject, null);
		if (selectedObject != null) 
		{
			if (selectedObject instanceof MdObject) 
			{
				List<IModel> selectedObjectsInView = getSelectedMdObjectsAsModels();
				super.fillContextMenu(manager, selectedObjectsInView);
				manager.remove(actionProjectRemove.getId());
			} 
			else if (selectedObject instanceof RFP) 
			{
				disableRFP(manager, selectedObject);
			} 
			else if (selectedObject instanceof IH) 
			{
				disableIH(manager, selectedObject);
			} 
			else if (selectedObject instanceof IHObject) 
			{
				disableIHObject(manager, selectedObject);
			}
		}
	}

	/**
	 * Disables RFP menu items from field values. For MHINTS, null or "05" disables reset, and
	 * imports stay enabled only for "00" or "01", so "01" keeps them and "02" disables them.
	 */
	private void disableRFP(IMenuManager manager, IModel selectedObject) 
	{
		if (!selectedObject.isFieldValue("COMPSRC"))
		{
			disableAction(manager, actionCreateObject.getId());
		}
		String mhintsValue = selectedObject.getFieldValue("MHINTS");
		if (mhintsValue == null || mhintsValue.equals("05")) 
		{
			disableAction(manager, actionReset.getId());
		}
		if (mhintsValue == null || (!mhintsValue.equals("00") && !mhintsValue.equals("01"))) 
		{
			disableAction(manager, actionImportIFSFolder.getId());
			disableAction(manager, actionImportLibrary.getId());
			disableAction(manager, actionImportFromRemoteServer.getId());
		}
		String rapslst = selectedObject.getFieldValue("RAPSLST");
		// A null or "false" RAPSLST value disables rapid status.
		if (rapslst == null || rapslst.equals("false"))
		{
			disableAction(manager, actionRapidStatus.getId());
		}
		if (!selectedObject.isFieldValue("RFPLLST"))
		{
			disableAction(manager, actionRFPDeploymentLog.getId());
		}
		if (!selectedObject.isFieldValue("SEND"))
		{
			disableAction(manager, actionSendRFP.getId());
		}
	}
	
	
	/**
	 * Subclass may add actions
	 * @param manager
	 */
	protected	void	fillLocalToolBar(IToolBarManager manager)	{
		super.fillLocalToolBar(manager);
	}

	protected void makeActions() 
	{

		// Superclass actions and sort actions are created first, then the view/edit actions, then
		// the local actions below.
		super.makeActions();
		super.makeSortOrderActions();
		makeViewEditActions();
		
		// Dispatches by the selected type: RFP rows run actionAdd, MdObject rows the add-object
		// action, anything else does nothing.
		actionNewGlobal = new Action()	{
			public void run()	{
				IModel	currentSelection = getSelectedObjectInView();
				if (currentSelection instanceof RFP)	{
					actionAdd.run();
				}
				else if (currentSelection instanceof MdObject)	{
					actionAddObject.run();
				}
			}
		};	

		actionCopyGlobal = new Action()	{
			public void run()	{
				IModel	currentSelection = getSelectedObjectInView();
				if (currentSelection instanceof RFP)	{
					actionCopy.run();
				}
				else if (currentSelection instanceof MdObject)	{
					actionCopyObject.run();
				}
			}
		};	

		actionDeleteGlobal = new Action()	{
			public void run()	{
				IModel	currentSelection = getSelectedObjectInView();
				// Delete does nothing for RFP rows; only MdObject rows reach the delete-object
				// action.
				if (!(currentSelection instanceof RFP))	{
					if (currentSelection instanceof MdObject)	{
						actionDeleteObject.run();
					}
				}
			}
		};	

		actionMerge = new Action()	{
			public void run() {
				try {
					boolean doRefresh = false;
					boolean cancel = false;
					List<IModel> totalSelectedObjects = getSelectedRFPsAsModels();
					// getSelectedRFPsAsModels returns null when no RFP is selected, so the merge
					// is skipped without a message.
					if (totalSelectedObjects != null)	{
						IModel	mergeObject = new RFPMerge();
						// The merge object takes the session id of the first selected RFP.
						mergeObject.setSessionId(totalSelectedObjects.get(0).getSessionId());
						mergeObject.setList(totalSelectedObjects);
						RFPMergeController	controller = new RFPMergeController();
						mergeObject = controller.process(mergeObject);
						boolean	nok = true;
						String	control = mergeObject.getControlFieldValue();
						// Merge loop: "DONE" ends it, showing messages and reading REFRESH. An
						// empty or "ERROR" control reopens the merge dialog and resubmits until
						// the user cancels. Any other control value shows the messages and ends
						// the loop.
						while (nok)	{
							if (control.equals("DONE"))	{
								mergeObject.showMessages();
								nok = false;
								doRefresh = mergeObject.isFieldValue("REFRESH");
							} 
							else if (control.equals("") || control.equals("ERROR"))	{
								List<String> fieldsAsVisible = Arrays.asList(new String[] {"SELROW"});
								// A list model with the SELROW field visible replaces the merge
								// object, so the dialog edits what is resubmitted.
								IModel	listModel = ListDataController.createListObject(mergeObject, RFPMerge.class, mergeObject.getDETAIL_FUNCTION(), fieldsAsVisible);
								mergeObject = listModel;
								// The dialog is told how many RFPs were selected.
								RFPMergeDialog dialog = new RFPMergeDialog(g_parent.getShell(), listModel, totalSelectedObjects.size());
								if (dialog.open() == Dialog.OK)	{
									mergeObject = controller.process(mergeObject);
									control = mergeObject.getControlFieldValue();
								} else {
									nok = false;
								}
							}
							else	{
								mergeObject.showMessages();
								nok = false;
							}
						}
					}
					if (doRefresh) {
						// The refresh is queued on the current display and runs after this action
						// returns.
						Display.getCurrent().asyncExec(new Runnable() {
							public void run()	{
								refreshListView();
							} 
						});

					}
				} catch (UserException e) {
					// Both exception types are reported the same way, under the MdBasicListView
					// class name.
					showErrorForAction(MdBasicListView.class.getName(), actionMerge.getId(), e);
				} catch (Exception e) {
					showErrorForAction(MdBasicListView.class.getName(), actionMerge.getId(), e);
				}
			}
		};
		
		actionRefresh = new Action() 
		{
			public void run() 
			{
			    try 
			    {
					// Refresh reloads the view with the current filter values.
					refreshViewWithNewFilter();
			    } catch (Exception e) {
					showErrorForAction(MdRFPView.ID, actionRefresh, e);
				}
			}
		};
		actionRefresh.setText("Refresh RFP View");
		actionRefresh.setToolTipText("Refresh RFP View");
		actionRefresh.setImageDescriptor(MdPlugin.getImageDescriptor("icons/refresh.gif"));

		actionOpenProjects = new Action() 
		{
			public void run() 
			{
			    try 
			    {
			    	openTreeViewAction(Project.class, "com.md.mdcms.views.MdProjectView", "actionOpenProjects");
			    } catch (Exception e) {
					showErrorForAction(MdRFPView.ID, actionOpenProjects, e);
				}
			}
		};

		actionAdd = new Action() 
		{
			public void run() 
			{
			    ITreeObject treeObject;
				try 
				{
					ITreeObject workObject = new RFP();
					// The new RFP starts from the trigger object's model, with MDAGP taken from
					// the FAGP filter field.
					workObject.setModel(g_triggerObject);
					workObject.setFieldValue("MDAGP", getFilterFieldText("FAGP"));
					treeObject = AddController.preAddNew(workObject, RFP.class);
					// If the pre-add step is not ok, the add ends without opening the dialog.
					if (!treeObject.isOk())	{
						return;
					}
					AddModelDialog amd = new AddModelDialog(g_parent.getShell(), treeObject, "Add");
					if (amd.open() == Dialog.OK)	{
						treeObject = (ITreeObject)amd.getModel();
						// The view refreshes only when the dialog returns OK and the resulting
						// model is ok.
						if (treeObject.isOk())	{
							refresh();
						}
					}
				} catch (Exception e) {
					showErrorForAction(MdRFPView.ID, actionAdd, e);
				}
			}
		};

		actionAddObject = new Action() 
		{
			public void run() 
			{
			    ITreeObject treeObject;
			    ITreeObject selectedObject;
				try 
				{
					// The selected row is the parent for the new object; with no selection the
					// trigger object is used.
					selectedObject = (ITreeObject)(getSelectedObjectInView() == null ? g_triggerObject : getSelectedObjectInView());
					treeObject = new ObjectController().add(MdUtil.getShellWithLocation(), selectedObject);
					// A refresh happens only when the result carries a non-empty MDREQN.
					if (treeObject != null && MdUtil.isNotNullOrEmpty(treeObject.getFieldValue("MDREQN")))	{
						refresh();
					}
				} catch (Exception e) {
					showErrorForAction(MdRFPView.ID, actionAddObject, e);
				}
			}
		};

		actionCopy = new Action() 
		{
			public void run() 
			{
			    try 
			    {
			    	ITreeObject selectdObject = (ITreeObject)getSelectedObjectInView();
			    	ITreeObject treeObject = CopyController.preCopy(selectdObject);
			    	if (treeObject.isOk())	{
						final AddModelDialog amd = new AddModelDialog(g_parent.getShell(), treeObject, "Copy");
						// The dialog's return code is not checked; whether to refresh depends only
						// on the returned model being non-null and ok.
						amd.open();
				    	treeObject = (ITreeObject)amd.getModel();
						if (treeObject != null && treeObject.isOk()) 
						{
							refresh();
						}
				    }
				} catch (Exception e) {
					showErrorForAction(MdRFPView.ID, actionCopy, e);
				}		
			}
		};

		actionCopyObject = new Action() 
		{
			public void run() 
			{
				try {
					ITreeObject selectedObject = (ITreeObject)getSelectedObjectInView();
					// copy returns true when the user cancelled, so the view refreshes only after
					// a completed copy.
					boolean canceled = new ObjectController().copy(MdUtil.getShellWithLocation(), selectedObject);
					if (!canceled)	{
						refresh();
					}
				} catch (Exception e) {
					showErrorForAction(MdRFPView.ID, actionCopyObject, e);
				}
			}
		};

		actionClose = new Action() 
		{
			public void run() 
			{
				try 
				{
					ITreeObject selectedObject = (ITreeObject)getSelectedObjectInView();
					// preClose marks the selected object itself, which is why its isOk is checked
					// next.
					CloseController.preClose(selectedObject);
					if (selectedObject.isOk())
					{
						if (MessageDialog.openConfirm(g_treeViewer.getControl().getShell(), "Close confirmation", 	"Are you sure you want to close RFP " + selectedObject.toString() + "?")) {
							// After confirmation the close is posted, the object is bound to this
							// view, open editors get a REFRESH, and the list is refreshed, in that
							// order.
							CloseController.postCloseNew(selectedObject); 
							selectedObject.setListView(MdRFPView.ID, selectedObject.getSecondaryIdExtended());
							EditorController.editorRefresh(selectedObject, "REFRESH");
							refresh();
						}
					}
				} catch (Exception e) {
					showErrorForAction(MdRFPView.ID, actionClose, e);
				}
			}
		};

		actionReset = new Action() 
		{
			public void run() 
			{
			    try
				{
			    	ITreeObject selectedObject = (ITreeObject)getSelectedObjectInView();
			    	// preReset returns a separate object; the dialog edits that object and
			    	// postResetNew sends it.
			    	ITreeObject resetObject = ResetController.preReset(selectedObject);
			    	if (resetObject.isOk())	{
			    		RFPResetDialog dialog = new RFPResetDialog(g_parent.getShell(), resetObject);
					    if(dialog.open() == Dialog.OK)	{
					    	ResetController.postResetNew(resetObject);
					    	resetObject.setListView(MdRFPView.ID, selectedObject.getSecondaryIdExtended());
							refresh();
					    }
					}
			    }catch (Exception e) {
					showErrorForAction(MdRFPView.ID, actionReset, e);
				}	
			}
		};
		
	}

	protected	void	makeViewEditActions()	{
		// View/Edit opens the selected row in the current tab through processLeftMouseClick, so
		// column handling applies here too.
		actionViewEdit = new Action() {
			public void run()	{
				IModel	selectedObject = getSelectedObjectInView();
				try	{
					selectedObject.setOpenInNewTab(false);
					processLeftMouseClick(selectedObject);
				} catch (Exception ex)	{
					showErrorForDetailSelection(selectedObject, g_currentViewId, ex);
				}
			}
		};
		actionViewEdit.setId("VWEDT");
		actionViewEdit.setText("View/Edit");
		actionViewEdit.setToolTipText("View/Edit");
		actionViewEdit.setImageDescriptor(MdPlugin.getImageDescriptor("icons/viewedit.gif"));	
		// Opens each selected row in a new tab; an exception stops the loop and is reported for
		// the row being processed.
		actionViewEditNewTab = new Action() {
			public void run()	{
				List<IModel> selectedObjects = getSelectedObjectsInView();
				IModel	selectedObject = null;
				try	{
					for (IModel modelObject : selectedObjects)	{
						selectedObject = modelObject;
						selectedObject.setOpenInNewTab(true);
						processLeftMouseClick(selectedObject);
					}
				} catch (Exception ex)	{
					showErrorForDetailSelection(selectedObject, g_currentViewId, ex);
				}
			}
		};
		actionViewEditNewTab.setId("VWEDTNT");
		actionViewEditNewTab.setText("View/Edit in new tab");
		actionViewEditNewTab.setToolTipText("View/Edit in new tab");
		actionViewEditNewTab.setImageDescriptor(MdPlugin.getImageDescriptor("icons/vieweditnt.gif"));			

	}

	/**
	 * Keeps only RFP instances from the selection, in selection order, and returns null rather
	 * than an empty list. For example, [RFP a, MdObject b, RFP c] gives [a, c], and [MdObject b]
	 * gives null.
	 */
	protected List<IModel> getSelectedRFPsAsModels() 
	{
		List<IModel> totalSelectedRFPs = new ArrayList<>();
		if (g_selectedObjectsInView != null && !g_selectedObjectsInView.isEmpty()) 
		{
			for (Object obj : g_selectedObjectsInView) 
			{
				if (obj instanceof RFP) 
				{
					totalSelectedRFPs.add((IModel) obj);
				}
			}
		}
		if (totalSelectedRFPs.isEmpty()) 
		{
			return null;
		}
		return totalSelectedRFPs;
	}

	/**
	 * Filter model for the view header: it maps model fields to filter fields, such as MDDSC to
	 * FDSC, on top of the mapping built from the source object.
	 */
	private class FilterModel extends Model 
	{
		private static final long serialVersionUID = 1L;

		public FilterModel(IModel sourceObject)	{
			this.fieldMapping = MdRFPView.this.createFieldMapping(sourceObject);
			this.fieldMapping.put("MDDSC", Arrays.asList(new String[] {"FDSC"}));
			this.fieldMapping.put("MDOBJN", Arrays.asList(new String[] {"FOBJN"}));
			this.fieldMapping.put("MDPROJ", Arrays.asList(new String[] {"FPROJ"}));
			this.fieldMapping.put("MDSTSK", Arrays.asList(new String[] {"FSTSK"}));
			this.fieldMapping.put("MDTASK", Arrays.asList(new String[] {"FTASK"}));
			// Fields and session id come from the source object, and an ACTIVE field with value
			// "true" is added.
			this.setFields(sourceObject.getFields());
			getFields().put("ACTIVE", new Field("ACTIVE", "true", false));
			this.setSessionId(sourceObject.getSessionId());
		}

	}
	
	/**
	 * Dispose runs when the view MdRFPView is closed.
	 */
	public void dispose() 
	{
		// Related editors are disposed first, then spool file views are hidden and any open dialog
		// is closed; super.dispose runs last.
		String[] ids = new String[] { "com.md.mdcms.editor.MdRFPEditor",	"com.md.mdcms.editor.MdObjectEditor"};
		dispose(ID, g_triggerObject.getSessionId(), ids);
		IViewReference[] viewRefs = getSite().getPage().getViewReferences();
		for (int i = 0; i < viewRefs.length; i++) 
		{
			IViewReference viewRef = viewRefs[i];
			// Every view reference with the spool file view id is hidden, not just the first one
			// found.
			if (viewRef.getId().equals("com.md.mdcms.views.MdSpoolfileView")) 
			{
				getSite().getPage().hideView(viewRef);
			} 
		} 
		if (g_dialog != null) 
		{
			g_dialog.close();
		}
		super.dispose();
	}	
	
}
