/*
 * Builds the shared behaviour of tree-based cross-reference views: it hooks selection listeners on
 * g_treeViewer and assembles the right-click menu for the selected object. Each path first calls
 * setTreeViewerSelection and then reads the selection, so the inherited selection state is current
 * before it is used. fillContextMenu first lets OptionListController fill the manager from
 * g_actionlist. It then prunes that menu, removing or disabling entries by selection count, object
 * attributes, the RSE flag, fields that are empty on the object and the XA action codes reported
 * for the object's type.
 */
package com.md.mdcms.views;

import com.md.mdcms.MdLog;
import com.md.mdcms.MdPlugin;
import com.md.mdcms.MdStore;
import com.md.mdcms.MdUtil;
import com.md.mdcms.controller.OptionListController;
import com.md.mdcms.ibm.IBMHelper;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.Item;
import com.md.mdcms.model.MdXREFObjectHeader;
import com.md.mdcms.model.MdxrefObject;
import com.md.mdcms.views.helper.ContextMenuHelper;
import com.md.mdcms.xa.IXAnalysisHelper;
import com.md.mdcms.xa.IXAnalysisObjectModelHelper;
import com.md.mdcms.xa.MdIXanalysisPluginApiImpl;

import java.util.Collection;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;

public abstract class MdXrefObjectTreeViews extends MdXrefObjectViews {
	/**
	 * A single static logger serves this class and all its subclasses for the debug and error
	 * messages below.
	 */
	protected static Logger LOG = LogManager.getLogger(MdXrefObjectTreeViews.class);

	public MdXrefObjectTreeViews(String ID) {
		super(ID);
	}

	/**
	 * Plain variant with no column actions: after a qualifying left press, the object opens in the
	 * current tab only when doLibgetRoutine accepts it, and focus returns to the view whenever an
	 * object was selected.
	 */
	protected void hookTreeListeners() {
		hookMouseAndKeyListenersForTreeViewer();
		g_treeViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				IModel objectToReturn = null;
				if (leftMousePressOK()) {
					try {
						// The stored selection must be refreshed before getSelectedObjectInView
						// reads it, or the previous row would be used.
						setTreeViewerSelection();
						objectToReturn = getSelectedObjectInView();
						if (objectToReturn != null) {
							if (doLibgetRoutine(objectToReturn)) {
								objectToReturn.setOpenInNewTab(false);
								processNormalLeftMouseClick(objectToReturn);
							}
							setFocus();
						}
					} catch (Exception ex) {
						// objectToReturn is still null here if the failure happened while reading
						// the selection.
						showErrorForDetailSelection(objectToReturn, g_currentViewId, ex);
					}
				}
			}
		});
	}

	/**
	 * Favourites variant, which delegates to xrefObjectViewSelectionChanged so that clicks on
	 * mapped columns run their actions.
	 */
	protected void hookTreeListenersFavourites() {
		hookMouseAndKeyListenersForTreeViewer();
		g_treeViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				xrefObjectViewSelectionChanged(event);
			}
		});
	}

	protected void xrefObjectViewSelectionChanged(SelectionChangedEvent event) {
		MdLog.logDebug(LOG, "SelectionChangedEvent from selectionChangedListener: " + event.getSource());
		// The selection is refreshed before the left-press check, so it stays current even when
		// the event is then ignored.
		setTreeViewerSelection();
		if (!leftMousePressOK())
			return;
		IModel objectToReturn = null;
		try {
			objectToReturn = getSelectedObjectInView();
			// Header rows are ignored; a column click runs the action mapped to that column unless
			// it is disabled for this object or is an X-Analysis code that the menus drop
			// (xaTests), otherwise the object opens in the current tab.
			if (objectToReturn != null && !(objectToReturn instanceof MdXREFObjectHeader)) {
				Object action = null;
				boolean normalLeftMouseClick = true;
				if (g_selectedColumnName != null && !ContextMenuHelper.isActionDisabled(objectToReturn, g_selectedColumnName)
						&& !(g_selectedColumnName.startsWith("XA") && xaTests(objectToReturn))) {
					action = g_actionlist.get(g_selectedColumnName);
				}
				// Values in g_actionlist are plain Objects; only IAction values are run, and any
				// other mapping falls back to opening the object.
				if (action != null && action instanceof IAction) {
					IAction Action = (IAction) action;
					Action.run();
				} else if (normalLeftMouseClick) {
					objectToReturn.setOpenInNewTab(false);
					processNormalLeftMouseClick(objectToReturn);
				}
			}
		} catch (Exception e) {
			showErrorForDetailSelection(objectToReturn, g_currentViewId, e);
		}
		// Cleared after every event, so a later selection change without a new column click opens
		// the object instead of repeating the last column action.
		g_selectedColumnName = null;
		setFocus();
	}

	protected void fillContextMenu(IMenuManager manager) {
		setTreeViewerSelection();
		if (leftRightShiftPressOK()) {
			MdLog.logDebug(LOG, "leftRightShiftPressOK fillContextMenu");
		}
		List<IModel> selObjectsInView = getSelectedObjectsInView();
		IModel selObjectInView = MdUtil.getFirstSelectedObject(selObjectsInView);
		if (selObjectInView != null) {
			if (MdUtil.objectNotHeader(selObjectInView)) {
				// Action ids that stay usable when several objects are selected, looked up under
				// the MdxrefObject simple name; every other action is disabled below in that case.
				List<String> MULTI_SELECT_REQ_CODE = MdStore.ENABLE_MULTI_SELECT_REQ_CODE.get(MdxrefObject.class.getSimpleName());
				if (g_optionlistItemsMap != null) {
					OptionListController.getOptionListForNew(g_actionlist, manager, g_viewObject, selObjectsInView, null, null,
							g_optionlistItemsMap.get(selObjectInView.getLIST_FUNCTION()), MULTI_SELECT_REQ_CODE);
				} else {
					List<Item> itemList = OptionListController.getOptionListFor(g_actionlist, manager, g_viewObject, selObjectInView, null, null);
					g_optionlistItemsMap.put(g_viewObject.getLIST_FUNCTION(), itemList);
				}
				boolean disableMethodCodes = false;
				if (g_hasMultiSelection)/* more than one object selected */{
					manager.remove(actionJournalAnalysis.getId());
					disableMethodCodes = true;
				} else/* one object selected */
				{
					// USRATR takes precedence over MDOBJA. Journal analysis stays only when the
					// chosen value is "PF-DTA" or both values are null; for example, USRATR null
					// with MDOBJA "PF-DTA" keeps it, while USRATR "LF" removes it.
					String objaValueToUse = null;
					objaValueToUse = selObjectInView.getFieldValue("USRATR");
					if (objaValueToUse == null) {
						objaValueToUse = selObjectInView.getFieldValue("MDOBJA");
					}
					if (objaValueToUse != null && !objaValueToUse.equals("PF-DTA")) {
						manager.remove(actionJournalAnalysis.getId());
					}
					// Service entry points are offered only under RSE, when both USRTYP and the
					// attribute are in the enabled debugger lists and no debug point exists yet
					// for the object.
					if (!MdPlugin.IS_RSE) {
						manager.remove(actionIBMiServiceEntryPoints.getId());
					} else {
						// for [ibmi] Service Entry Points and debugging
						boolean NEW_OPTION_ENABLED = true;
						String usrtypValue = selObjectInView.getFieldValue("USRTYP");
						if (usrtypValue == null || !enabledDebuggerUserTypes.contains(usrtypValue)) {
							manager.remove(actionIBMiServiceEntryPoints.getId());
							NEW_OPTION_ENABLED = false;
						}
						if (objaValueToUse == null || !enabledDebuggerObjectAttributes.contains(objaValueToUse)) {
							manager.remove(actionIBMiServiceEntryPoints.getId());
							NEW_OPTION_ENABLED = false;
						}
						if (NEW_OPTION_ENABLED) {
							if (IBMHelper.debugPointAlreadyExists(selObjectInView)) {
								manager.remove(actionIBMiServiceEntryPoints.getId());
							}
						}
					}
				}
				if (VIEWS_WITHOUT_VIEW_EDIT_CONTEXT.contains(this.g_viewObject.getClass().getName())) {
					manager.remove(actionViewEdit.getId());
					manager.remove(actionViewEditNewTab.getId());
				}
				// disable actions if attribute not filled in selected filter object!
				Collection<Object> values = g_actionlist.values();
				for (Object object : values) {
					if (object instanceof Action) {
						Action action = (Action) object;
						String actionId = action.getId();
						String actionToTest = actionId;
						if (actionId != null) {
							if (actionId.endsWith("I")) {
								actionToTest = actionId.substring(0, actionId.length() - 1);
							}
							if (actionId.endsWith("FCS")) {
								actionToTest = actionId.substring(0, actionId.length() - "FCS".length());
							}
							if (selObjectInView.getFieldsField(actionToTest) != null) {
								if (!selObjectInView.isFieldValue(actionToTest)) {
									if (g_currentViewId.equals("com.md.mdcms.views.MdProcedureView") && actionId.startsWith("PRCOLST")) {
										disableAction(manager, actionId);
									} else {
										manager.remove(actionId);
									}
								}
								if (this instanceof MdXrefObjectView) {
								}
							}
							if (disableMethodCodes && !MULTI_SELECT_REQ_CODE.contains(actionId))
								disableAction(manager, actionId);
						}
					}
				}
				// Reset so that codes fetched for a previously selected object cannot carry over.
				this.iaxactionsInt = null;
				boolean removeXaActions = false;
				boolean disableXaAction = false;
				if (g_hasMultiSelection) {
					disableXaAction = true;
				}
				// When xaTests is true, the type lookup is skipped and every XA entry is removed
				// below.
				removeXaActions = xaTests(selObjectInView);
				if (!removeXaActions) {
					try {
						this.iaxactionsInt = IXAnalysisObjectModelHelper.getInstance().getActionsForType(selObjectInView);
					} catch (Exception e) {
						MdLog.logError(LOG, e);
						disableXaAction = true;
					}
					if (iaxactionsInt != null && iaxactionsInt.length > 0) {
						boolean foundAndRealMenuFound = false;
						for (Object object : values) {
							try {
								if (object instanceof Action) {
									Action action = (Action) object;
									String actionId = action.getId();
									// An id such as "XAxyz" is reduced to "xyz" and mapped through
									// actionIdToIntMap to a code. If the type's codes contain it,
									// the entry is relabelled with its diagram name; otherwise it
									// is disabled.
									if (actionId != null && actionId.startsWith("XA")) {
										foundAndRealMenuFound = false;
										String idToCompare = actionId.replace("XA", "");
										Integer actionInt = IXAnalysisHelper.actionIdToIntMap.get(idToCompare);
										int xaActionInt = actionInt.intValue();
										for (int iaxactionInt : iaxactionsInt) {
											if (iaxactionInt == xaActionInt) {
												action.setText(new MdIXanalysisPluginApiImpl().diagramName(iaxactionInt));
												action.setToolTipText(new MdIXanalysisPluginApiImpl().diagramName(iaxactionInt));
												foundAndRealMenuFound = true;
												break;
											}
										}
										if (!foundAndRealMenuFound)
											disableAction(manager, actionId);
									}
								}
							} catch (Exception e) {
								MdLog.logError(LOG, e);
							}
						}
						MdUtil.showActions(manager);
					} else {
						// A null or empty code list is handled the same way as xaTests being true.
						removeXaActions = true;
					}
					MdLog.logDebug(LOG, "done");
				}
				if (removeXaActions) {
					for (Object object : values) {
						try {
							if (object instanceof Action) {
								Action action = (Action) object;
								String actionId = action.getId();
								if (actionId != null && actionId.startsWith("XA")) {
									manager.remove(actionId);
								}
							}
						} catch (Exception e) {
						}
					}
				} else {
					// XA entries kept for a multi-selection, or after a failed type lookup, are
					// disabled rather than removed.
					if (disableXaAction) {
						for (Object object : values) {
							try {
								if (object instanceof Action) {
									Action action = (Action) object;
									String actionId = action.getId();
									if (actionId != null && actionId.startsWith("XA")) {
										disableAction(manager, actionId);
									}
								}
							} catch (Exception e) {
								MdLog.logError(LOG, e);
							}
						}
					}
				}
			}
		} else {
			// With nothing selected, the menu is built with a null object.
			OptionListController.getOptionListFor(g_actionlist, manager, g_viewObject, null, null, null);
		}
	}
}
