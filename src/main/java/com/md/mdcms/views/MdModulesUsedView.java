/*
 * Tree view of cross-reference data for the modules used, backed by a ModuleUsed view object, with
 * a filter area built from a private FilterModel. The view saves and restores its state through
 * the memento under its ID. createPartControl builds the header, filter, tree with tooltips,
 * actions and menus, then loads the option lists. FilterModel copies the view object's fields and
 * session id. Around each call for a filter field, it temporarily adds extra fields and removes
 * them afterwards.
 */
package com.md.mdcms.views;

import com.md.mdcms.model.IModel;
import com.md.mdcms.model.Model;
import com.md.mdcms.model.ModuleUsed;

import java.util.Arrays;
import java.util.HashMap;

import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;

public class MdModulesUsedView extends MdXrefObjectTreeViews {

    public static final String ID = "com.md.mdcms.views.MdModulesUsedView";

    public MdModulesUsedView() {
        super(MdModulesUsedView.ID); //NOSONAR
        g_viewObject = new ModuleUsed();
    }

    @Override
    public void init(IViewSite site) throws PartInitException {
        super.init(site);
    }

    @Override
    public void init(IViewSite site, IMemento memento) throws PartInitException {
        // Restores the saved view state from the memento before the standard init runs.
        restoreViewState(memento, MdModulesUsedView.ID);
        init(site);
    }

    @Override
    public void saveState(IMemento memento) {
        saveViewState(memento);

    }

    @Override
    public void createPartControl(Composite parent) {

        createStandardViewHeader(parent, 4);

        createFilterPart(new FilterModel(g_viewObject));

        createStandardTreeViewerTooltip(4, true, false);
        // JFace shows column tooltips only after support is enabled on the viewer.
        ColumnViewerToolTipSupport.enableFor(g_treeViewer);

        hookTreeListenersFavourites();
        makeActions();
        hookContextMenu();
        contributeToActionBars();
        fillActions();
        setTreeSelectionProvider();
        fetchOptionLists();
    }

    private void hookContextMenu() {
        MenuManager menuMgr = new MenuManager("#PopupMenu");
        menuMgr.setRemoveAllWhenShown(true);
        menuMgr.addMenuListener(new IMenuListener() {
            @Override
            public void menuAboutToShow(IMenuManager manager) {
                MdModulesUsedView.this.fillContextMenu(manager);
            }
        });
        Menu menu = menuMgr.createContextMenu(g_treeViewer.getControl());
        g_treeViewer.getControl().setMenu(menu);
        getSite().registerContextMenu(menuMgr, g_treeViewer);
    }

    /**
     * Filter model that shares the view object's fields and session id; fieldMapping links MDOBJT
     * to filter field FOBJT and USRATR to FOBJA.
     */
    private class FilterModel extends Model {

        private static final long serialVersionUID = 1L;

        public FilterModel(IModel sourceModel) {
            fieldMapping = new HashMap<>();
            fieldMapping.put("MDOBJT", Arrays.asList("FOBJT")); 
            fieldMapping.put("USRATR", Arrays.asList("FOBJA")); 
            setFields(sourceModel.getFields());
            setSessionId(sourceModel.getSessionId());

        }

        /**
         * Before a call for a filter field, adds a helper field: FOBJL copies its value into
         * LIBNAM, FOBJT sets XREF to "true", and FOBJA copies its value into USRATR. Other field
         * names add nothing.
         */
        @Override
        public void prepareForCA(String fieldName) {
            if (fieldName.equals("FOBJL")) { 
                putField("LIBNAM", getFieldValue(fieldName)); //NOSONAR
            }
            if (fieldName.equals("FOBJT")) { 
                putField("XREF", "true"); //NOSONAR
            }
            if (fieldName.equals("FOBJA")) { 
                putField("USRATR", getFieldValue(fieldName)); //NOSONAR
            }
        }

        /**
         * Undoes prepareForCA for the same field name, so the two methods must be called as a
         * pair.
         */
        @Override
        public void switchBackAfterCA(String fieldName) {
            if (fieldName.equals("FOBJL")) { 
                removeField("LIBNAM"); //NOSONAR
            }
            if (fieldName.equals("FOBJT")) { 
                removeField("XREF"); //NOSONAR
            }
            if (fieldName.equals("FOBJA")) { 
                removeFields("USRATR"); // NOSONAR
            }
        }

    }

}
