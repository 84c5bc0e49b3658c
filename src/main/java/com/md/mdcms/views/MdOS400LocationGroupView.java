/*
 * Shows OS400 location groups in a filterable tree view with a context menu, a pull-down refresh
 * and global new/copy/delete actions. createPartControl builds the header, the filter part, the
 * label provider and the tree, then wires listeners, menus and actions. Each action reads the
 * current selection, runs a controller pre step, often opens a dialog, and refreshes the view when
 * the model reports isOk. Failures are caught and passed to showErrorForAction or
 * showErrorForDetailSelection under this view's ID. makeActions must run before fillActions,
 * because fillActions stores the action fields into g_actionlist.
 */
package com.md.mdcms.views;

import com.md.mdcms.MdPlugin;
import com.md.mdcms.MdUtil;
import com.md.mdcms.controller.AddController;
import com.md.mdcms.controller.CopyController;
import com.md.mdcms.controller.DeleteController;
import com.md.mdcms.controller.ListDataController;
import com.md.mdcms.controller.OptionListController;
import com.md.mdcms.controller.RemoveController;
import com.md.mdcms.dialogs.AddModelDialog;
import com.md.mdcms.dialogs.AddOS400LocationDialog;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.ITreeObject;
import com.md.mdcms.model.Model;
import com.md.mdcms.model.OS400LocationGroup;
import com.md.mdcms.model.OS400LocationPerGroup;
import com.md.mdcms.views.provider.MdOS400LocationGroupLabelProvider;

import java.util.Arrays;
import java.util.List;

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

/**
 * The constructor sets g_viewObject to an OS400LocationGroup, and that object is the source for
 * the filter model, the startup messages and the option list.
 */
public class MdOS400LocationGroupView extends MdFilterListView {
  /**
   * Used as the key for saved view state, for error reports and for the inherited dispose.
   */
  public static final String ID = "com.md.mdcms.views.MdOS400LocationGroupView";

  /**
   * Each action field is created in makeActions and registered under a string key in fillActions.
   * The global closures delegate to actionAdd, actionCopy and actionDelete.
   */
  private Action actionAdd;

  private Action actionCopy;

  private Action actionDelete;

  private Action actionRename;

  private Action actionRemove;

  private Action actionAddLocations;

  public MdOS400LocationGroupView() {
    super(ID);
    // Must be set before createPartControl, because FilterModel copies this object's fields and
    // session id.
    g_viewObject = new OS400LocationGroup();
  }

  @Override
  public void init(IViewSite site) throws PartInitException {
    super.init(site);
  }

  @Override
  public void init(IViewSite site, IMemento memento) throws PartInitException {
    // Reads saved state from the memento under this view's ID before the site is initialised
    // through the one-argument init.
    restoreViewState(memento, ID);
    init(site);
  }

  @Override
  public void saveState(IMemento memento) {
    // Writes state through saveViewState only; super.saveState is not called.
    saveViewState(memento);
  }

  public void createPartControl(Composite parent) {
    createStandardViewHeader(parent, 1);
    createFilterPart(new FilterModel(g_viewObject));
    // Built from the trigger object's session id and assigned before the tree viewer is created.
    g_treeLabelProvider = new MdOS400LocationGroupLabelProvider(g_triggerObject.getSessionId());
    createStandardTreeViewer(1, true, false, this, false);
    hookListeners();
    hookContextMenu();
    // makeActions fills the action fields, and fillActions, next, puts them into g_actionlist.
    // Swapping the two calls would register nulls.
    makeActions();
    fillActions();
    contributeToActionBars();
    setTreeSelectionProvider();
    // Shows any messages held by the view object's response operation in the new part.
    g_viewObject.getResponseOperation().showMessages(parent);
    setFocus();
  }

  @Override
  protected void fillActions() {
    super.fillActions();
    // These keys name the actions in g_actionlist, which fillContextMenu hands to
    // OptionListController when the menu is built.
    g_actionlist.put("ADD", actionAdd);
    g_actionlist.put("COPY", actionCopy);
    g_actionlist.put("DELETE", actionDelete);
    g_actionlist.put("RENAME", actionRename);
    g_actionlist.put("REMOVE", actionRemove);
    g_actionlist.put("ADDLOC", actionAddLocations);
    // Registers the three delegating closures and the refresh action as the view's global
    // handlers.
    fillGlobalActions(actionNewGlobal, actionCopyGlobal, actionDeleteGlobal, actionRefresh);
  }

  protected void hookListeners() {
    hookMouseAndKeyListenersForTreeViewer();
    // Every selection change updates the stored selection. Only when leftMousePressOK allows it
    // does a selected OS400LocationGroup open, in the current tab. Other selected types are
    // ignored.
    g_treeViewer.addSelectionChangedListener(new ISelectionChangedListener() {
      @Override
      public void selectionChanged(SelectionChangedEvent event) {
        setTreeViewerSelection();
        if (leftMousePressOK()) {
          IModel model = null;
          try {
            model = getSelectedObjectInView();
            if (model != null && model instanceof OS400LocationGroup) {
              model.setOpenInNewTab(false);
              processNormalLeftMouseClick(model);
            }
          } catch (Exception ex) {
            // model is still null here if getSelectedObjectInView itself threw.
            showErrorForDetailSelection(model, ID, ex);
          }
          setFocus();
        }
      }
    });
  }

  private void hookContextMenu() {
    MenuManager menuMgr = new MenuManager("#PopupMenu");
    // The menu is emptied each time it opens and rebuilt by fillContextMenu, so its entries follow
    // the current selection.
    menuMgr.setRemoveAllWhenShown(true);
    menuMgr.addMenuListener(new IMenuListener() {
      @Override
      public void menuAboutToShow(IMenuManager manager) {
        fillContextMenu(manager);
      }
    });
    Menu menu = menuMgr.createContextMenu(g_treeViewer.getControl());
    g_treeViewer.getControl().setMenu(menu);
    // Registering with the site lets other contributions be added to this popup menu.
    getSite().registerContextMenu(menuMgr, g_treeViewer);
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
    // The stored selection is refreshed and this view is put in g_viewToPass before the option
    // list is built for the selected object.
    setTreeViewerSelection();
    g_viewToPass = this;
    IModel selectedObject = getSelectedObjectInView();
    OptionListController.getOptionListFor(g_actionlist, manager, g_viewObject, selectedObject, null);
    if (selectedObject != null) {
      boolean groupIsSelected = selectedObject instanceof OS400LocationPerGroup;
    }
  }

  @Override
  protected void fillLocalToolBar(IToolBarManager manager) {
    super.fillLocalToolBar(manager);
  }

  @Override
  protected void makeActions() {
    super.makeActions();
    makeSortOrderActions();
    makeViewEditActions();
    actionFavourites = null;
    // The closures read actionAdd, actionCopy and actionDelete only when run, so they can be
    // created before those fields are assigned.
    actionNewGlobal = new MdOS400LocationGroupViewClosure3();
    actionCopyGlobal = new MdOS400LocationGroupViewClosure4();
    actionDeleteGlobal = new MdOS400LocationGroupViewClosure5();
    actionRefresh = new Action() {
      public void run() {
        try {
          // Reloads the list with the current filter.
          refreshViewWithNewFilter();
        } catch (Exception e) {
          showErrorForAction(ID, actionRefresh, e);
        }
      }
    };
    actionRefresh.setText("Refresh OS400 Location Group View");
    actionRefresh.setToolTipText("Refresh OS400 Location Group View");
    actionRefresh.setImageDescriptor(MdPlugin.getImageDescriptor("icons/refresh.gif"));
    // Context menu actionAdd
    actionAdd = new MdOS400LocationGroupViewClosure7();
    // Context menu actionCopy
    actionCopy = new Action() {
      public void run() {
        ITreeObject model = null;
        try {
          model = (ITreeObject)getSelectedObjectInView();
          // preCopy returns the model to edit, and the dialog opens only when that model reports
          // isOk.
          model = CopyController.preCopy(model);
          if (model.isOk()) {
            AddModelDialog amd = new AddModelDialog(g_parent.getShell(), model, "Copy");
            amd.open();
            model = (ITreeObject)amd.getModel();
            // The view refreshes only when the dialog hands back a non-null model that is still
            // ok.
            if (model != null) {
              if (model.isOk()) {
                refresh();
              }
            }
          }
        } catch (Exception e) {
          showErrorForAction(ID, actionCopy, e);
        }
      }
    };
    // Context menu actionDelete
    actionDelete = new Action() {
      public void run() {
        ITreeObject model = null;
        try {
          model = (ITreeObject)getSelectedObjectInView();
          // preDelete reports its outcome through the same object's isOk, and postDeleteNew runs
          // only when that check passes.
          DeleteController.preDelete(model);
          if (model.isOk()) {
            DeleteController.postDeleteNew(model);
            refresh();
          }
        } catch (Exception e) {
          showErrorForAction(ID, actionDelete, e);
        }
      }
    };
    // Context menu actionRename
    actionRename = new Action() {
      public void run() {
        ITreeObject model = null;
        try {
          model = (ITreeObject)getSelectedObjectInView();
          model.setOpenInNewTab(false);
          // Opens the selected model in the current tab with the RENAME mode string rather than
          // the default open.
          processNormalLeftMouseClick(model, "RENAME");
        } catch (Exception e) {
          showErrorForAction(ID, actionRename, e);
        }
      }
    };
    // Context menu actionRemove
    actionRemove = new Action() {
      public void run() {
        List<IModel> modelsList = null;
        try {
          // Works on every selected object, not just the first, and refreshes once after the loop.
          modelsList = getSelectedObjectsInView();
          IModel model = null;
          IModel modelOpen = null;
          for (Object modelo : modelsList) {
            model = (IModel)modelo;
            // Requires a public no-argument constructor on the model class. Otherwise the
            // exception is reported, the remaining items are skipped and no refresh happens.
            modelOpen = model.getClass().newInstance(); /* Create new instance of original model */
            modelOpen.setModel(model);
            // The pre check runs on the copy filled by setModel, while post, below, runs on the
            // selected object itself. An exception partway through leaves earlier removals done
            // but skips the refresh.
            RemoveController.pre((ITreeObject)modelOpen);
            if (modelOpen.isOk()) {
              modelOpen = model.getClass().newInstance();
              RemoveController.post((ITreeObject)model);
            }
          }
          refresh();
        } catch (Exception e) {
          showErrorForAction(ID, actionRemove, e);
        }
      }
    };
    
    actionAddLocations = new Action() {
      public void run() {
        ITreeObject model = null;
        IModel newLocationsGroup = null;
        IModel newLocationsDialogModel = null;
        IModel responseList = null;
        try {
          model = (ITreeObject)getSelectedObjectInView();
          // Builds an OS400LocationPerGroup work object from the selected group, and preAddNew
          // turns it into the model used to list candidate locations.
          newLocationsGroup = MdUtil.createWorkObject(model, OS400LocationPerGroup.class);
          newLocationsDialogModel = AddController.preAddNew(newLocationsGroup, OS400LocationPerGroup.class);
          List<String> fieldsAsVisible = Arrays.asList("SELECT");
          // Lists candidates with the work object's add function and only the SELECT column
          // visible.
          responseList = ListDataController.createListObject(newLocationsDialogModel, OS400LocationPerGroup.class, newLocationsGroup.getADD_FUNCTION(), fieldsAsVisible);
          List<IModel> locationsAvailableList = responseList.getList();
          if (responseList.isOk() && locationsAvailableList != null && !locationsAvailableList.isEmpty()) {
            // The SELECTALL field is made visible on the first row only. The guard above ensures
            // that row exists.
            responseList.getList().get(0).getFieldsField("SELECTALL").setVisible("true");
            AddOS400LocationDialog amd = new AddOS400LocationDialog(g_parent.getShell(), responseList);
            int iRet = amd.open();
            if (iRet == Dialog.OK) {
              // Selections from the dialog are posted against the originally selected group, and
              // the view then refreshes.
              AddController.postAdd(responseList, model);
              refresh();
            }
          } else {
            // Also shown when the list response is not ok, not just when it is empty.
            MessageDialog.openInformation(g_parent.getShell(), "Add locations for group", "No locations available to add");
          }
        } catch (Exception e) {
          showErrorForAction(ID, actionAddLocations, e);
        }
      }
    };
  }

  @Override
  protected void makeViewEditActions() {
    // The two view/edit actions differ only in the openInNewTab flag. If nothing is selected,
    // model is null, and the resulting exception is reported with a null model under
    // g_currentViewId.
    actionViewEdit = new Action() {
      public void run() {
        IModel model = getSelectedObjectInView();
        try {
          model.setOpenInNewTab(false);
          processNormalLeftMouseClick(model);
        } catch (Exception e) {
          showErrorForDetailSelection(model, g_currentViewId, e);
        }
      }
    };
    actionViewEdit.setId("VWEDT");
    actionViewEdit.setText("View/Edit");
    actionViewEdit.setToolTipText("View/Edit");
    actionViewEdit.setImageDescriptor(MdPlugin.getImageDescriptor("icons/viewedit.gif"));
    actionViewEditNewTab = new Action() {
      public void run() {
        IModel model = getSelectedObjectInView();
        try {
          model.setOpenInNewTab(true);
          processNormalLeftMouseClick(model);
        } catch (Exception e) {
          showErrorForDetailSelection(model, g_currentViewId, e);
        }      }
    };
    actionViewEditNewTab.setId("VWEDTNT");
    actionViewEditNewTab.setText("View/Edit in new tab");
    actionViewEditNewTab.setToolTipText("View/Edit in new tab");
    actionViewEditNewTab.setImageDescriptor(MdPlugin.getImageDescriptor("icons/vieweditnt.gif"));
  }

  @Override
  public void setFocus() {
    g_treeViewer.getControl().setFocus();
  }

  private class FilterModel extends Model {
    private static final long serialVersionUID = 1L;

    public FilterModel(IModel sourceObject) {
      // Takes the field mapping from the enclosing view and the fields and session id from the
      // source object, then sets ACTIVE to true in the fields map.
      fieldMapping = MdOS400LocationGroupView.this.createFieldMapping(sourceObject);
      setFields(sourceObject.getFields());
      getFields().put("ACTIVE", new Field("ACTIVE", "true", false));
      this.setSessionId(sourceObject.getSessionId());
    }
  }

  /* Global "new" action - delegates to actionAdd */
  private class MdOS400LocationGroupViewClosure3 extends Action {
    public void run() {
      // The returned selection is discarded; the delegated action reads the selection again
      // itself.
      getSelectedObjectInView();
      actionAdd.run();
    }
  }

  /* Global "copy" action - delegates to actionCopy */
  private class MdOS400LocationGroupViewClosure4 extends Action {
    public void run() {
      getSelectedObjectInView();
      actionCopy.run();
    }
  }

  /* Global "delete" action - delegates to actionDelete */
  private class MdOS400LocationGroupViewClosure5 extends Action {
    public void run() {
      getSelectedObjectInView();
      actionDelete.run();
    }
  }

  /* Context menu - Add new OS400 location group */
  private class MdOS400LocationGroupViewClosure7 extends Action {
    public void run() {
      ITreeObject newOS400LocationGroupFromView = null;
      ITreeObject newOS400LocationGroupFromDialog = null;      

      try {
        newOS400LocationGroupFromView = (ITreeObject)getSelectedObjectInView();
        // The new group is prepared from g_triggerObject, not from the selection. A not-ok result
        // ends the action silently, without a dialog.
        newOS400LocationGroupFromDialog  = AddController.preAddNew((ITreeObject)g_triggerObject, OS400LocationGroup.class);
        if (!newOS400LocationGroupFromDialog.isOk()) {
          return;
        }
        AddModelDialog amd = new AddModelDialog(g_parent.getShell(), newOS400LocationGroupFromDialog, "Add");
        int iRet = amd.open();
        if (iRet == Dialog.OK) {
          newOS400LocationGroupFromDialog = (ITreeObject)amd.getModel();
          // Refreshes only when the dialog closed with OK and the returned model reports isOk.
          if (newOS400LocationGroupFromDialog.isOk()) {
            refresh();
          }
        }
      } catch (Exception e) {
        showErrorForAction(ID, actionAdd, e);
      }
    }
  }

  @Override
  public void dispose() {
    String[] ids = {"com.md.mdcms.editor.PropertiesEditor"};
    // Passes this view's ID, the trigger object's session and the PropertiesEditor editor id to
    // the inherited dispose overload before the part's own dispose.
    dispose(ID, g_triggerObject.getSessionId(), ids);
    super.dispose();
  }
}
