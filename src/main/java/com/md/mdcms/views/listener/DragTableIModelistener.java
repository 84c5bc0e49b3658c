/*
 * Drag source for a TableViewer that accepts a selected IModel or Repository and carries that
 * single element as the drag data. dragStart decides whether the drag may begin, dragSetData
 * repeats the same type checks against the current selection, and dragFinished does nothing.
 */
package com.md.mdcms.views.listener;

import com.md.mdcms.model.IModel;
import com.md.mdcms.model.Repository;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DragSourceListener;

public class DragTableIModelistener implements DragSourceListener
{
    /** The table viewer that selects the model. */
    private TableViewer g_tableViewer;

    /**
     * Creates a new {@link DragTableIModelistener};
     *
     * @param g_tableViewer
     *            the TableViewer
     */
    public DragTableIModelistener( TableViewer g_tableViewer )
    {
        this.g_tableViewer = g_tableViewer;
    }

    @Override
    public void dragStart( DragSourceEvent event )
    {
        IStructuredSelection selection = ( IStructuredSelection ) g_tableViewer.getSelection();
        Object obj = selection.getFirstElement();
        if( obj != null )
        {
            if( obj instanceof IModel )
            {
                return;
            }
            else if( obj instanceof Repository )
            {
                return;
            }
        }
        // An empty selection or any other element type cancels the drag.
        event.doit = false;
    }

    @Override
    public void dragSetData( DragSourceEvent event )
    {
        IStructuredSelection selection = ( IStructuredSelection ) g_tableViewer.getSelection();
        IModel model = null;
        // Only the first selected row is sent, even when several rows are selected; if neither
        // branch matches, event.data is not assigned here.
        if( selection.getFirstElement() != null && selection.getFirstElement() instanceof IModel )
        {
            model = ( IModel ) selection.getFirstElement();
            event.data = model;
        }
        else if( selection.getFirstElement() != null && selection.getFirstElement() instanceof Repository )
        {
            Repository repository = ( Repository ) selection.getFirstElement();
            event.data = repository;
        }
    }

    /**
     * No cleanup is needed after the drop, so this callback is empty.
     */
    @Override
    public void dragFinished( DragSourceEvent event )
    {
    }

}
