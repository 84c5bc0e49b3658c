/*
 * Shows object commands in a table backed by an ObjectCommand prototype, with refresh, add, copy
 * and delete actions and opening of the selected row in an editor. createPartControl builds the
 * header and table first, then attaches listeners, actions, menus and the action map, because
 * those steps read g_tableViewer and the action fields. A table selection and the two View/Edit
 * actions all end in processLeftMouseClick, which opens the row in "EDIT" mode. The action map
 * g_actionlist holds the actions under string keys and is passed to OptionListController whenever
 * the context menu is rebuilt, so those keys tie menu options to the actions created here.
 */
package com.md.mdcms.views;

import com.md.mdcms.MdPlugin;
import com.md.mdcms.controller.AddController;
import com.md.mdcms.controller.CopyController;
import com.md.mdcms.controller.DeleteController;
import com.md.mdcms.controller.EditorController;
import com.md.mdcms.controller.OptionListController;
import com.md.mdcms.dialogs.AddModelDialog;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.Model;
import com.md.mdcms.model.ObjectCommand;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;

public class MdObjectCommandView extends MdListView2 {

        /**
         * Passed to the superclass constructor and also used to restore saved state, to tag error
         * reports and to close related parts in dispose.
         */
        public static final String ID = "com.md.mdcms.views.MdObjectCommandView";

        private Action actionAdd;

        private Action actionCopy;

        private Action actionDelete;

        public MdObjectCommandView() {
                super(ID);
                // The prototype is set in the constructor so it exists before init and
                // createPartControl; later hasOptionList, AddController.preAdd and fillKeys all
                // read it.
                g_viewObject = new ObjectCommand();
        }

        @Override
        public void init(IViewSite site) throws PartInitException {
                super.init(site);
        }

        @Override
        public void init(IViewSite site, IMemento memento) throws PartInitException {
                // Saved state is restored before the site is initialised, so it is available by
                // the time createPartControl builds the table.
                restoreViewState(memento, ID);
                init(site);
        }

        @Override
        public void saveState(IMemento memento) {
                saveViewState(memento);
        }

        @Override
        public void createPartControl(Composite parent) {
                // The view header and the table viewer come first, since hookListeners and
                // hookContextMenu attach to g_tableViewer and would fail without it.
                createStandardViewHeader(parent, 1);
                createStandardTableViewer(1, false);
                hookListeners();
                // makeActions must run before fillActions, which stores the action fields in the
                // map; called in the other order, the map would hold nulls.
                makeActions();
                hookContextMenu();
                contributeToActionBars();
                fillActions();
                setTableSelectionProvider();
        }

        @Override
        protected void fillActions() {
                // The map is handed to OptionListController when the context menu is built, so
                // these keys link menu options to the matching actions.
                g_actionlist.put("REFRESH", actionRefresh);
                g_actionlist.put("ADDObjectCommand", actionAdd);
                g_actionlist.put("COPYObjectCommand", actionCopy);
                g_actionlist.put("DELETEObjectCommand", actionDelete);
                fillGlobalActions(actionAdd, actionCopy, actionDelete, actionRefresh);
        }

        protected void hookListeners() {
                hookMouseAndKeyListenersForTableViewer();
                g_tableViewer.addSelectionChangedListener(new ISelectionChangedListener() {

                        public void selectionChanged(SelectionChangedEvent event) {
                                // Selection changes are acted on only when leftMousePressOK allows
                                // it; any exception is reported with selectedObject, which is
                                // still null if the lookup itself failed.
                                if (leftMousePressOK()) {
                                        IModel selectedObject = null;
                                        try {
                                                setTableViewerSelection();
                                                selectedObject = getSelectedObjectInView();
                                                if (selectedObject != null) {
                                                        // A plain click reuses the current tab; only the
                                                        // View/Edit in new tab action sets this flag to
                                                        // true.
                                                        selectedObject.setOpenInNewTab(false);
                                                        processLeftMouseClick(selectedObject);
                                                }
                                        } catch (Exception ex) {
                                                showErrorForDetailSelection(selectedObject, ID, ex);
                                        }
                                }
                        }
                });
        }

        protected void processLeftMouseClick(IModel selectedObject) throws InstantiationException, IllegalAccessException {
                // fillKeys receives g_triggerObject before the editor opens in "EDIT" mode, and
                // focus then goes back to the table so keyboard use can continue.
                selectedObject.fillKeys(g_triggerObject);
                processNormalLeftMouseClick(selectedObject, "EDIT");
                setFocus();
        }

        private void hookContextMenu() {
                MenuManager menuMgr = new MenuManager("#PopupMenu");
                // The menu is emptied each time it opens, so menuAboutToShow rebuilds it from the
                // selection at that moment rather than adding items again and again.
                menuMgr.setRemoveAllWhenShown(true);
                menuMgr.addMenuListener(new IMenuListener() {

                        public void menuAboutToShow(IMenuManager manager) {
                                fillContextMenu(manager);
                        }
                });
                Menu menu = menuMgr.createContextMenu(g_tableViewer.getControl());
                g_tableViewer.getControl().setMenu(menu);
                // Registering the menu with the site lets other contributions add items to it for
                // this viewer.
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
                // The selection is refreshed before it is read; when the view object has no option
                // list the rebuilt menu stays empty.
                setTableViewerSelection();
                if (g_viewObject.hasOptionList()) {
                        OptionListController.getOptionListFor(g_actionlist, manager, g_viewObject, getSelectedObjectInView(), null);
                }
        }

        @Override
        protected void fillLocalToolBar(IToolBarManager manager) {
                super.fillLocalToolBar(manager);
        }

        @Override
        protected void makeActions() {
                // These inherited actions are set to null, so this view has no favourites, column
                // order, clear sort or reset column order actions.
                actionFavourites = null;
                actionColumnOrder = null;
                actionClearSort = null;
                actionResetColumnOrder = null;
                makeFrameLoadAction();
                makeViewEditActions();

                actionRefresh = new Action() {

                        public void run() {
                                try {
                                        g_withFilterRefresh = false;
                                        refresh();
                                } catch (Exception e) {
                                        showErrorForAction(ID, actionRefresh.getId(), e);
                                }
                        }
                };
                actionRefresh.setText("Refresh object command View");
                actionRefresh.setToolTipText("Refresh object command View");
                actionRefresh.setImageDescriptor(MdPlugin.getImageDescriptor("icons/refresh.gif"));

                actionAdd = new Action() {

                        public void run() {
                                try {
                                        // preAdd prepares a new model of the view object's class;
                                        // when it reports not ok the action stops before any
                                        // dialog opens.
                                        IModel model = AddController.preAdd(g_viewObject, g_viewObject.getClass());
                                        if (!model.isOk())
                                                return;
                                        AddModelDialog amd = new AddModelDialog(g_parent.getShell(), model, "ADD");
                                        int modalResult = amd.open();
                                        // The table is refreshed only when the dialog returns OK
                                        // and the model it hands back is still ok; a cancel leaves
                                        // the table as it was.
                                        if (modalResult == Dialog.OK) {
                                                model = amd.getModel();
                                                if (model.isOk()) {
                                                        refresh();
                                                }
                                        }
                                } catch (Exception e) {
                                        showErrorForAction(ID, actionAdd.getId(), e);
                                }
                        }
                };
                actionCopy = new Action() {

                        public void run() {
                                try {
                                        // With nothing selected the copy does nothing; otherwise
                                        // the selected row gets the view object's keys before
                                        // CopyController.preCopy builds the model for the "Copy"
                                        // dialog.
                                        IModel selectedObject = (Model) getSelectedObjectInView();
                                        if (selectedObject == null)
                                                return;
                                        selectedObject.fillKeys(g_viewObject);

                                        IModel model = CopyController.preCopy(selectedObject);
                                        if (!model.isOk())
                                                return;
                                        AddModelDialog amd = new AddModelDialog(g_parent.getShell(), model, "Copy");
                                        int modalResult = amd.open();
                                        if (modalResult == Dialog.OK) {
                                                model = amd.getModel();
                                                if (model.isOk()) {
                                                        refresh();
                                                }
                                        }

                                } catch (Exception e) {
                                        showErrorForAction(ID, actionCopy, e);
                                }
                        }
                };
                actionDelete = new Action() {

                        public void run() {
                                try {
                                        IModel selectedObject = (Model) getSelectedObjectInView();
                                        // preDelete runs first, and the confirmation is shown only
                                        // when the object is still ok afterwards, so a failed
                                        // check never asks the user.
                                        selectedObject.fillKeys(g_viewObject);
                                        DeleteController.preDelete(selectedObject);
                                        if (selectedObject.isOk() && MessageDialog
                                                        .openConfirm(g_tableViewer.getControl().getShell(),
                                                                        "Delete confirmation", "Are you sure you want to remove object command "
                                                                                        + selectedObject.toDeleteString() + "?") == true) {
                                                // After the delete succeeds, open editors for the
                                                // object are asked to close ("CLOSE") before the
                                                // table is refreshed.
                                                DeleteController.postDeleteNew(selectedObject);
                                                if (selectedObject.isOk()) {
                                                        EditorController.editorRefresh(selectedObject, "CLOSE");
                                                        refresh();
                                                }
                                        }
                                } catch (Exception e) {
                                        showErrorForAction(ID, actionDelete, e);
                                }
                        }
                };
        }

        protected void makeViewEditActions() {
                // Both View/Edit actions follow the same path as a table click through
                // processLeftMouseClick and differ only in the new-tab flag; errors are reported
                // under g_currentViewId.
                actionViewEdit = new Action() {
                        public void run() {
                                IModel selectedObject = getSelectedObjectInView();
                                try {
                                        selectedObject.setOpenInNewTab(false);
                                        processLeftMouseClick(selectedObject);
                                } catch (Exception e) {
                                        showErrorForDetailSelection(selectedObject, g_currentViewId, e);
                                }
                        }
                };
                // The action IDs are set explicitly, unlike the add, copy and delete actions,
                // which keep their default IDs.
                actionViewEdit.setId("VWEDT");
                actionViewEdit.setText("View/Edit");
                actionViewEdit.setToolTipText("View/Edit");
                actionViewEdit.setImageDescriptor(MdPlugin.getImageDescriptor("icons/viewedit.gif"));

                actionViewEditNewTab = new Action() {
                        public void run() {
                                IModel selectedObject = getSelectedObjectInView();
                                try {
                                        selectedObject.setOpenInNewTab(true);
                                        processLeftMouseClick(selectedObject);
                                } catch (Exception e) {
                                        showErrorForDetailSelection(selectedObject, g_currentViewId, e);
                                }
                        }
                };
                actionViewEditNewTab.setId("VWEDTNT");
                actionViewEditNewTab.setText("View/Edit in new tab");
                actionViewEditNewTab.setToolTipText("View/Edit in new tab");
                actionViewEditNewTab.setImageDescriptor(MdPlugin.getImageDescriptor("icons/vieweditnt.gif"));
        }

        public void setFocus() {
                // Gives keyboard focus to the table control; processLeftMouseClick calls it after
                // each click.
                g_tableViewer.getControl().setFocus();
        }

        public void dispose() {
                // The superclass is disposed first, then dispose is called with this view's ID and
                // the properties editor ID.
                super.dispose();
                String[] ids = new String[] { "com.md.mdcms.editor.PropertiesEditor" };
                dispose(ID, ids);
        }

}
