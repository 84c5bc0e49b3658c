/*
 * Tree drag source limited to RFP and Project elements whose runtime simple class name also equals
 * the configured className, so one instance serves only the type it was configured for. Once a
 * drag is allowed, dragSetData sends the first selected element if it is an IModel. Each callback
 * prints its name to standard output.
 */
package com.md.mdcms.views.listener;

import com.md.mdcms.model.IModel;
import com.md.mdcms.model.Project;
import com.md.mdcms.model.RFP;
import com.md.mdcms.views.model.MdTreeViewer;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DragSourceListener;

public class DragViewListener implements DragSourceListener
{
    /** The tree viewer that selects the model. */
    private MdTreeViewer treeViewer;
    /**
     * Matched against getSimpleName() of the element's own class; with "RFP", only elements whose
     * class is named RFP start a drag, because a subclass reports its own simple name.
     */
    private String className;

    /**
     * Creates a new {@link DragViewListener};
     *
     * @param treeViewer
     *            the StructuredViewer
     */
    public DragViewListener( MdTreeViewer treeViewer, String className )
    {
        this.treeViewer = treeViewer;
        this.className = className;
    }

    @Override
    public void dragStart( DragSourceEvent event )
    {
        System.out.println( "dragStart" );
        IStructuredSelection selection = ( IStructuredSelection ) treeViewer.getSelection();
        Object obj = selection.getFirstElement();
        if( obj != null )
        {
            if( obj instanceof RFP )
            {
                if( obj.getClass().getSimpleName().equals( className ) )
                {
                    return;
                }
            }
            // Not an else-if: after a failed RFP name match the Project test still runs, which
            // matters only for an object that is both types.
            if( obj instanceof Project )
            {
                if( obj.getClass().getSimpleName().equals( className ) )
                {
                    return;
                }
            }
        }
        // An empty selection, another element type or a name mismatch cancels the drag.
        event.doit = false;
    }

    @Override
    public void dragSetData( DragSourceEvent event )
    {
        System.out.println( "dragSetData" );
        IStructuredSelection selection = ( IStructuredSelection ) treeViewer.getSelection();
        IModel model = null;
        // This accepts any IModel, while dragStart has already limited the drag to RFP or Project
        // elements.
        if( selection.getFirstElement() != null && selection.getFirstElement() instanceof IModel )
        {
            model = ( IModel ) selection.getFirstElement();
            event.data = model;
        }
    }

    @Override
    public void dragFinished( DragSourceEvent event )
    {
        System.out.println( "dragFinished" );
    }

}
