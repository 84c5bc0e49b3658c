/*
 * Table drag source that starts a drag only for a selected Item or Repository and supplies that
 * first selected element as the transfer data. It follows the same pattern as
 * DragTableIModelistener, with Item in place of IModel: dragStart vetoes other element types,
 * dragSetData repeats the checks, and dragFinished is empty.
 */
package com.md.mdcms.views.listener;

import com.md.mdcms.model.Item;
import com.md.mdcms.model.Repository;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DragSourceListener;

public class DragTableItemListener implements DragSourceListener
{
    /** The table viewer that selects the model. */
    private TableViewer g_tableViewer;

    /**
     * Creates a new {@link DragTableItemListener};
     *
     * @param g_tableViewer
     *            the TableViewer
     */
    public DragTableItemListener( TableViewer g_tableViewer )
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
            if( obj instanceof Item )
            {
                return;
            }
            else if( obj instanceof Repository )
            {
                return;
            }
        }
        // An empty selection or any element that is neither an Item nor a Repository cancels the
        // drag.
        event.doit = false;
    }

    @Override
    public void dragSetData( DragSourceEvent event )
    {
        IStructuredSelection selection = ( IStructuredSelection ) g_tableViewer.getSelection();
        Item item = null;
        // Only the first selected row becomes the data, even with several rows selected; with no
        // match, event.data is not assigned here.
        if( selection.getFirstElement() != null && selection.getFirstElement() instanceof Item )
        {
            item = ( Item ) selection.getFirstElement();
            event.data = item;
        }
        else if( selection.getFirstElement() != null && selection.getFirstElement() instanceof Repository )
        {
            Repository repository = ( Repository ) selection.getFirstElement();
            event.data = repository;
        }
    }

    @Override
    public void dragFinished( DragSourceEvent event )
    {
    }

}
