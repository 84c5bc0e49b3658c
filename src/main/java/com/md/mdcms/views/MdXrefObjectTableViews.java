/*
 * Provides table-backed cross-reference views that open the selected row's detail on a left-click
 * selection and build a context menu for it. The menu starts from an option list, which is cached
 * per list function in a shared map. Actions are then pruned against the selected model's field
 * values. Finally, the XA actions are relabelled, disabled or removed according to the action
 * codes reported for the model's type.
 */
package com.md.mdcms.views;

import com.md.mdcms.MdLog;
import com.md.mdcms.MdUtil;
import com.md.mdcms.controller.OptionListController;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.Item;
import com.md.mdcms.xa.IXAnalysisHelper;
import com.md.mdcms.xa.IXAnalysisObjectModelHelper;
import com.md.mdcms.xa.MdIXanalysisPluginApiImpl;

import java.util.Collection;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;

public abstract class MdXrefObjectTableViews extends MdXrefObjectViews {

    public MdXrefObjectTableViews(String ID) {
	super(ID);
    }

    protected void hookTableListeners() {
	hookMouseAndKeyListenersForTableViewer();

	// Detail opening only proceeds when the left-mouse check passes, so selection changes from
	// other sources are ignored here.
	g_tableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
	    @Override
	    public void selectionChanged(SelectionChangedEvent event) {
		IModel mob = null;
		if (leftMousePressOK()) {
		    try {
			// The viewer selection is synced first so that getSelectedObjectInView reads the row
			// just chosen.
			setTableViewerSelection();
			mob = getSelectedObjectInView();
			if (mob != null) {
			    // The detail is processed only when doLibgetRoutine succeeds, but focus returns to
			    // the view either way.
			    final boolean isok = doLibgetRoutine(mob);
			    if (isok) {
				mob.setOpenInNewTab(false);
    		                processNormalLeftMouseClick(mob);
			    }
			    setFocus();
			}
		    } catch (Exception ex) {
			// mob is still null here if the failure happened before the selected object was
			// resolved.
			showErrorForDetailSelection(mob, g_currentViewId, ex);
		    }
		}
	    }
	});
    }

    protected void fillContextMenu(IMenuManager manager) {
	setTableViewerSelection();

	if (leftRightShiftPressOK()) {
	    MdLog.logDebug(LOG, "leftRightShiftPressOK fillContextMenu");
	}

	IModel mob = getSelectedObjectInView();
	if (mob != null) {
	    // Once the map holds any entry, its entry for the current list function is passed in;
	    // otherwise the freshly built list is stored under that key.
	    if (g_optionlistItemsMap != null && !g_optionlistItemsMap.isEmpty()) {

		OptionListController.getOptionListFor(g_actionlist, manager, g_viewObject, mob, null,
			g_optionlistItemsMap.get(g_viewObject.getLIST_FUNCTION()));
	    } else {
		List<Item> itmsl = OptionListController.getOptionListFor(g_actionlist, manager, g_viewObject, mob, null);
		g_optionlistItemsMap.put(g_viewObject.getLIST_FUNCTION(), itmsl);
	    }
	    if (VIEWS_WITHOUT_VIEW_EDIT_CONTEXT.contains(g_viewObject.getClass().getName())) {
		manager.remove(actionViewEdit.getId());
		manager.remove(actionViewEditNewTab.getId());
	    }

	    final Collection<Object> actVect = g_actionlist.values();

	    for (Object ao : actVect) {
		try {
		    final Action action = (Action) ao;

		    final String actionId = action.getId();
		    String actionSuffix = actionId;
		    if (actionId != null) {
			if (actionId.endsWith("I")) {
			    actionSuffix = actionId.replace("I", "");
			}
			// Only actions that match a field of the model are checked; a false field value hides
			// the action, except PRCOLST actions in the procedure view, which stay visible but
			// disabled.
			if (mob.getFieldsField(actionSuffix) != null) {
			    if (!mob.isFieldValue(actionSuffix)) {
				if (g_currentViewId.equals("com.md.mdcms.views.MdProcedureView") && actionId.startsWith("PRCOLST")) {
				    disableAction(manager, actionId);
				} else {
				    manager.remove(actionId);
				}
			    }
			    // I-suffixed actions are always removed when their field exists, whatever its
			    // value.
			    if (actionId.endsWith("I")) {
				manager.remove(actionId);
			    }
			}
		    }
		} catch (Exception e) {
		}
	    }

	    // Cleared so a failed lookup leaves no codes from an earlier menu.
	    this.iaxactionsInt = null;
	    boolean remove = false;
	    boolean remove1 = false;
	    try {
		// tests if XA actions must be removed
		remove = xaTests(mob);
		if (!remove) {
		    // can get actions
		    this.iaxactionsInt = IXAnalysisObjectModelHelper.getInstance().getActionsForType(mob);
		    // see if can get actions. none found then just remove XA actions
		    if (this.iaxactionsInt != null && this.iaxactionsInt.length > 0) {
			// Actions found for the model object

			boolean found = false;

			for (Object ao : actVect) {
			    try {
				final Action action = (Action) ao;
				final String actionId = action.getId();

				// XA12 becomes the key 12 for the integer code; if the key is unmapped, intValue
				// throws, the error is logged and the action is left as is.
				if (actionId != null && actionId.startsWith("XA")) {
				    found = false;
				    String st = actionId.replace("XA", "");
				    Integer ti = IXAnalysisHelper.actionIdToIntMap.get(st);
				    int tint = ti.intValue();
				    for (int iaxactionInt : this.iaxactionsInt) {
					if (iaxactionInt == tint) {
					    action.setText(new MdIXanalysisPluginApiImpl().diagramName(iaxactionInt));
					    action.setToolTipText(new MdIXanalysisPluginApiImpl().diagramName(iaxactionInt));
					    found = true;
					    break;
					}
				    }
				    if (!found) {
					// disable Action
					disableAction(manager, actionId);
				    }
				}
			    } catch (Exception e) {
				MdLog.logError(LOG, e);
			    }
			}
			MdUtil.showActions(manager);
		    } else {
			// An empty or null code list is treated like a failed xaTests, so the XA actions are
			// removed.
			remove = true;
		    }
		    MdLog.logDebug(LOG, "done");
		}
	    } catch (Exception ex) {
		MdLog.logError(LOG, ex);
		remove1 = true;
	    }

	    if (remove) {
		// remove all XA actions
		for (Object ao : actVect) {
		    try {
			final Action action = (Action) ao;
			final String actionId = action.getId();
			if (actionId != null && actionId.startsWith("XA")) {
			    manager.remove(actionId);
			}
		    } catch (Exception e) {
		    }
		}

		return;
	    }

	    // A lookup exception keeps the XA actions visible but disabled, rather than removing them.
	    if (remove1) {
		// XA lookup failed, disable all XA actions
		for (Object ao : actVect) {
		    try {
			final Action action = (Action) ao;
			final String actionId = action.getId();
			if (actionId != null && actionId.startsWith("XA")) {
			    disableAction(manager, actionId);
			}
		    } catch (Exception e) {
			MdLog.logError(LOG, e);
		    }
		}

		return;
	    }

	} else {
	    OptionListController.getOptionListFor(g_actionlist, manager, g_viewObject, null, null);
	}
    }
}
