/*
 * Eclipse view that shows a cross-reference tree of the objects called by an object, with a filter
 * row, column tooltips and a context menu. createPartControl builds the header, filter and tree
 * first, then the listeners, actions and menus, and loads the option lists last. Its FilterModel
 * maps view fields to filter fields. Around a CA step, prepareForCA adds extra fields and
 * switchBackAfterCA removes them, so the two must be called as a pair with the same field name.
 */
package com.md.mdcms.views;

import com.md.mdcms.model.IModel;
import com.md.mdcms.model.Model;
import com.md.mdcms.model.ObjectCalledByObject;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;

public class MdObjectsCalledByObjectView extends MdXrefObjectTreeViews {

    public static final String ID = "com.md.mdcms.views.MdObjectsCalledByObjectView";

    public MdObjectsCalledByObjectView() {
        super(ID);
        // The ObjectCalledByObject instance is the template from which the filter model takes its
        // fields and session id.
        g_viewObject = new ObjectCalledByObject();
    }

    @Override
    public void init(IViewSite site) throws PartInitException {
        super.init(site);
    }

    @Override
    public void init(IViewSite site, IMemento memento) throws PartInitException {
        // The saved state is restored before the site is initialised, as in the other views, and
        // it is written back by saveState under the same ID.
        restoreViewState(memento, ID);
        init(site);
    }

    @Override
    public void saveState(IMemento memento) {
        saveViewState(memento);
    }

    /**
     * This is a callback that will allow us to create the viewer and initialize
     * it.
     */
    @Override
    public void createPartControl(Composite parent) {
        createStandardViewHeader(parent, 4);
        // filter
        createFilterPart(new FilterModel(g_viewObject));
        // tree table
        createStandardTreeViewerTooltip(4, true, false);
        ColumnViewerToolTipSupport.enableFor(g_treeViewer);

        hookTreeListenersFavourites();

        // actions
        makeActions();
        hookContextMenu();
        contributeToActionBars();
        // Called after the menu is hooked; this works because the menu contents are only built
        // when the menu is shown.
        fillActions();

        setTreeSelectionProvider();

        fetchOptionLists();
    }

    // Menu stuff
    private void hookContextMenu() {
        MenuManager menuMgr = new MenuManager("#PopupMenu");
        // The menu is cleared and rebuilt by fillContextMenu each time it opens, and it is
        // registered with the site so other contributions can extend it.
        menuMgr.setRemoveAllWhenShown(true);
        menuMgr.addMenuListener(new IMenuListener() {
            public void menuAboutToShow(IMenuManager manager) {
                MdObjectsCalledByObjectView.this
                        .fillContextMenu(manager);
            }
        });
        Menu menu = menuMgr.createContextMenu(g_treeViewer.getControl());
        g_treeViewer.getControl().setMenu(menu);
        getSite().registerContextMenu(menuMgr, g_treeViewer);
    }

    private class FilterModel extends Model {

        private static final long serialVersionUID = 1L;

        public FilterModel(IModel sourceModel) {
            // Starts from an empty mapping with four view-to-filter field pairs, unlike
            // MdObjectView, which derives its mapping from the source model.
            fieldMapping = new HashMap<String, List<String>>();
            fieldMapping.put("MDAGP", Arrays.asList("FAGP"));
            fieldMapping.put("MDLVL", Arrays.asList("FLVL"));
            fieldMapping.put("MDOBJT", Arrays.asList("FOBJT"));
            fieldMapping.put("USRATR", Arrays.asList("FOBJA"));
            setFields(sourceModel.getFields());
            setSessionId(sourceModel.getSessionId());
        }

        @Override
        public void prepareForCA(String fieldName) {
            if (fieldName.equals("FOBJL")) {
                putField("LIBNAM", getFieldValue(fieldName));
            }
            if (fieldName.equals("FOBJT")) {
                putField("XREF", "true");
            }
            if (fieldName.equals("FOBJA")) {
                putField("USRATR", getFieldValue(fieldName));
            }

        }

        @Override
        public void switchBackAfterCA(String fieldName) {
            if (fieldName.equals("FOBJL")) {
                removeField("LIBNAM");
            }
            if (fieldName.equals("FOBJT")) {
                removeField("XREF");
            }
            if (fieldName.equals("FOBJA")) {
                removeFields("USRATR");
            }
        }
    }

}
