/*
 * Shows object history records in a filterable table with cell tooltips, where a click acts on the
 * column that was hit. The selection listener first lets doSelectColumnNameHandling pick an action
 * for the clicked column; with no action, processLeftMouseClick uses g_selectedColumnName to open
 * a wrapped detail object, the installation history tree view or an action from g_actionlist, or
 * else the row itself. The context menu is built from per-class option lists for the current
 * selection, then trimmed by the multi-select rules held in MdStore. The fields
 * g_selectedColumnName, g_hasMultiSelection and g_hasDifferentSelectedObjects carry state between
 * these steps and are cleared after each click or menu build.
 */
package com.md.mdcms.views;

import com.md.mdcms.MdPlugin;
import com.md.mdcms.MdStore;
import com.md.mdcms.controller.OptionListController;
import com.md.mdcms.model.IH;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.ITreeObject;
import com.md.mdcms.model.Level;
import com.md.mdcms.model.Model;
import com.md.mdcms.model.ObjectAttribute;
import com.md.mdcms.model.ObjectHistory;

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

public class MdObjectHistoryView extends MdFilterListView {

        public static final String ID = "com.md.mdcms.views.MdObjectHistoryView";

        public MdObjectHistoryView() {
                super(ID);
                // Tooltips are switched on in the constructor, before createPartControl builds the
                // tooltip table.
                g_tooltip = true;
                g_viewObject = new ObjectHistory();
        }

        @Override
        public void init(IViewSite site) throws PartInitException {
                super.init(site);
        }

        @Override
        public void init(IViewSite site, IMemento memento) throws PartInitException {
                restoreViewState(memento, ID);
                init(site);
        }

        @Override
        public void saveState(IMemento memento) {
                saveViewState(memento);
        }

        @Override
        public void createPartControl(Composite parent) {
                // The filter part is built between the header and the table; tooltip support is
                // enabled only after the viewer exists, and makeActions precedes fillActions so
                // the map receives real actions.
                createStandardViewHeader(parent, 4);
                createFilterPart(new FilterModel(g_viewObject));
                createStandardTableViewerTooltip(4, false, true);
                ColumnViewerToolTipSupport.enableFor(g_tableViewer);
                hookListenersTooltip();
                makeActions();
                fillActions();
                hookContextMenu();
                contributeToActionBars();
                setTableSelectionProvider();
                fetchOptionLists();
        }

        @Override
        protected void fillActions() {
                // The inherited entries are added first, then this view's refresh action is put
                // under "REFRESH", replacing any entry the superclass stored there.
                super.fillActions();
                g_actionlist.put("REFRESH", actionRefresh);
        }

        // Filter model mapping the view's fields to the filter input fields.
        private class FilterModel extends Model {

                private static final long serialVersionUID = 1L;

                private FilterModel(IModel sourceObject) {
                        // Starts from the view's own field mapping and then maps six history
                        // fields, each to a one-element list of filter input names; MDUSER, for
                        // example, becomes ["FUSER"]. put replaces any mapping already held under
                        // the same key.
                        fieldMapping = MdObjectHistoryView.this.createFieldMapping(sourceObject);
                        fieldMapping.put("MDUSER", Arrays.asList(new String[] { "FUSER" }));
                        fieldMapping.put("MDOBJA", Arrays.asList(new String[] { "FOBJA" }));
                        fieldMapping.put("MDOBJN", Arrays.asList(new String[] { "FOBJN" }));
                        fieldMapping.put("MDPROJ", Arrays.asList(new String[] { "FPROJ" }));
                        fieldMapping.put("MDTASK", Arrays.asList(new String[] { "FTASK" }));
                        fieldMapping.put("MDSTSK", Arrays.asList(new String[] { "FSTSK" }));
                        // The filter model takes the source object's field list and session ID
                        // through setters, so the filter works with the same fields and session as
                        // the view object.
                        setFields(sourceObject.getFields());
                        setSessionId(sourceObject.getSessionId());
                }
        }

        protected void hookListenersTooltip() {
                hookMouseAndKeyListenersForTableViewer();
                g_tableViewer.addSelectionChangedListener(new ISelectionChangedListener() {

                        public void selectionChanged(SelectionChangedEvent event) {
                                IModel selectedObject = null;
                                if (leftMousePressOK()) {
                                        try {
                                                setTableViewerSelection();
                                                selectedObject = getSelectedObjectInView();
                                                Object actionObject;
                                                boolean doNormalLeftMouseClick = false;
                                                actionObject = null;
                                                if (selectedObject != null) {
                                                        // A column-specific action is looked up only when a
                                                        // row is selected; when one is found it runs in
                                                        // place of the normal click handling.
                                                        actionObject = doSelectColumnNameHandling(selectedObject);
                                                }
                                                if (actionObject != null) {
                                                        doNormalLeftMouseClick = false;
                                                        ((IAction) actionObject).run();
                                                } else {
                                                        doNormalLeftMouseClick = true;
                                                }
                                                if (doNormalLeftMouseClick) {
                                                        selectedObject.setOpenInNewTab(false);
                                                        processLeftMouseClick(selectedObject);
                                                }
                                        } catch (Exception ex) {
                                                showErrorForDetailSelection(selectedObject, ID, ex);
                                        }
                                        // The clicked column is cleared after every handled click,
                                        // on success or failure, so processLeftMouseClick never
                                        // reads a column left over from an earlier click.
                                        g_selectedColumnName = null;
                                        setFocus();
                                }
                        }
                });
        }

        /**
         * Picks what to open from the clicked column: MDOBJA and MDLVL wrap the row in an
         * ObjectAttribute or a Level; MDRFP opens the installation history tree view and skips the
         * editor. MDOVRE and MDSCR map the field through fieldNameToIconNameMap to a key in
         * g_actionlist and run that action. If no action is stored under that key, the row itself
         * opens, so clicking an MDOVRE cell with no such action opens the editor for the selected
         * row. With no column name set, the row opens unchanged.
         */
        protected void processLeftMouseClick(IModel selectedObject) throws InstantiationException, IllegalAccessException {
                boolean doProcessNormalLeftMouseClick = true;
                IModel detailObject = selectedObject;
                if (g_selectedColumnName != null) {
                        if (g_selectedColumnName.equals("MDOBJA")) {
                                IModel newSelectedObject = new ObjectAttribute();
                                newSelectedObject.setModel(selectedObject);
                                detailObject = (ITreeObject) newSelectedObject;
                        } else if (g_selectedColumnName.equals("MDLVL")) {
                                IModel newSelectedObject = new Level();
                                newSelectedObject.setModel(selectedObject);
                                detailObject = (ITreeObject) newSelectedObject;
                        } else if (g_selectedColumnName.equals("MDRFP")) {
                                doProcessNormalLeftMouseClick = false;
                                prepareAndOpenTreeView(IH.class, "com.md.mdcms.views.MdInstallationHistoryView", "actionInstallationHistories", selectedObject);
                        } else if (g_selectedColumnName.equals("MDOVRE")) {
                                Object actionObject = g_actionlist.get(MdStore.fieldNameToIconNameMap.get("MDOVRE"));
                                if (actionObject != null) {
                                        doProcessNormalLeftMouseClick = false;
                                        ((IAction) actionObject).run();
                                }
                        } else if (g_selectedColumnName.equals("MDSCR")) {
                                Object actionObject = g_actionlist.get(MdStore.fieldNameToIconNameMap.get("MDSCR"));
                                if (actionObject != null) {
                                        doProcessNormalLeftMouseClick = false;
                                        ((IAction) actionObject).run();
                                }
                        }
                }
                if (doProcessNormalLeftMouseClick) {
                        processNormalLeftMouseClick(detailObject);
                }
        }

        private void hookContextMenu() {
                MenuManager menuMgr = new MenuManager("#PopupMenu");
                // The menu is emptied before each showing, so fillContextMenu rebuilds it for the
                // current selection.
                menuMgr.setRemoveAllWhenShown(true);
                menuMgr.addMenuListener(new IMenuListener() {

                        public void menuAboutToShow(IMenuManager manager) {
                                fillContextMenu(manager);
                        }
                });
                Menu menu = menuMgr.createContextMenu(g_tableViewer.getControl());
                g_tableViewer.getControl().setMenu(menu);
                getSite().registerContextMenu(menuMgr, g_tableViewer);
        }

        private void contributeToActionBars() {
                IActionBars bars = getViewSite().getActionBars();
                fillLocalPullDown(bars.getMenuManager());
                fillLocalToolBar(bars.getToolBarManager());
        }

        private void fillLocalPullDown(IMenuManager manager) {
                manager.add(actionRefresh);
        }

        private void fillContextMenu(IMenuManager manager) {
                setTableViewerSelection();
                List<IModel> selectedObjectsInView = getSelectedObjectsInView();
                IModel firstSelectedObject = null;
                if (selectedObjectsInView != null) {
                        // Options come from the first selected object's class and list function,
                        // and a non-null list is always read at index 0.
                        firstSelectedObject = selectedObjectsInView.get(0);
                        // Multi-select enable codes are looked up by the simple class name of the
                        // first object, and its list function picks the option items from
                        // g_optionlistItemsMap.
                        List<String> ENABLE_MULTI_SELECT_REQ_CODE = MdStore.ENABLE_MULTI_SELECT_REQ_CODE
                                        .get(firstSelectedObject.getClass().getSimpleName());
                        String listFunctionForOptionsToUse = firstSelectedObject.getLIST_FUNCTION();
                        OptionListController.getOptionListForNew(g_actionlist, manager, g_viewObject, selectedObjectsInView, null, null,
                                        g_optionlistItemsMap.get(listFunctionForOptionsToUse), ENABLE_MULTI_SELECT_REQ_CODE);
                        // The comment and "VIEW" entries are then removed from the options.
                        manager.remove(actionViewCmt.getId());
                        manager.remove("VIEW");
                        // Superclass entries for the whole selection are added after the removals,
                        // and then disableIHObject adjusts the menu for the first object.
                        super.fillContextMenu(manager, getSelectedObjectsInView());
                        disableIHObject(manager, firstSelectedObject);
                        if (g_hasMultiSelection) {
                                // With several rows selected, the codes listed as not allowed for
                                // multiple selection of the first object's class are disabled.
                                List<String> DISABLE_MULTI_SELECT_REQ_CODE = MdStore.DISABLE_MULTI_SELECT_REQ_CODE
                                                .get(firstSelectedObject.getClass().getSimpleName());
                                disableAction(manager, DISABLE_MULTI_SELECT_REQ_CODE);
                        }
                        if (g_hasDifferentSelectedObjects) {
                                // When the selected rows differ, the codes listed as enabled for
                                // multi-select on the view object's class are disabled.
                                disableAction(manager, MdStore.ENABLE_MULTI_SELECT_REQ_CODE.get(g_viewObject.getClass().getSimpleName()));
                        }
                } else {
                        // With no selection list, options are built for the view object alone with
                        // no selected row.
                        OptionListController.getOptionListFor(g_actionlist, manager, g_viewObject, null, null);
                }
                // Both selection flags are reset after every build, so each menu starts from
                // false.
                g_hasMultiSelection = false;
                g_hasDifferentSelectedObjects = false;
        }

        @SuppressWarnings("unused")
        private void fillContextMenuOld(IMenuManager manager) {
                setTableViewerSelection();
                OptionListController.getOptionListFor(g_actionlist, manager, g_viewObject, getSelectedObjectInView(), null);
                if (getSelectedObjectsInView() == null) {
                        manager.remove(actionRFPList.getId());
                }
        }

        @Override
        protected void fillLocalToolBar(IToolBarManager manager) {
                super.fillLocalToolBar(manager);
        }

        @Override
        protected void makeActions() {
                // The base, sort order and View/Edit actions come from the superclass; only the
                // refresh action is replaced here.
                super.makeActions();
                super.makeSortOrderActions();
                super.makeViewEditActions();
                actionRefresh = new Action() {

                        public void run() {
                                try {
                                        // Refresh goes through refreshViewWithNewFilter, so the
                                        // table reloads using the current filter input.
                                        refreshViewWithNewFilter();
                                } catch (Exception e) {
                                        showErrorForAction(ID, actionRefresh.getId(), e);
                                }
                        }
                };
                actionRefresh.setText("Refresh Object History View");
                actionRefresh.setToolTipText("Refresh Object History View");
                actionRefresh.setImageDescriptor(MdPlugin.getImageDescriptor("icons/refresh.gif"));
        }

        public void setFocus() {
                // Gives keyboard focus to the table control; the selection listener calls it after
                // each handled click.
                g_tableViewer.getControl().setFocus();
        }

        public void dispose() {
                String[] ids = new String[] { "com.md.mdcms.editor.MdRFPEditor", "com.md.mdcms.editor.MdObjectEditor", "com.md.mdcms.editor.PropertiesEditor" };
                // Unlike the command view, this view closes its related editors, using the trigger
                // object's session ID, before calling super.dispose.
                dispose(ID, g_triggerObject.getSessionId(), ids);
                super.dispose();
        }

}
