/*
 * Lets a tree view drag a single RFP. dragStart cancels the drag unless the first selected element
 * is an RFP, and dragSetData passes that element as the drag data. Both callbacks read the
 * viewer's current selection, and the other output only prints event details to standard output.
 */
package com.md.mdcms.views.listener;

import com.md.mdcms.model.IModel;
import com.md.mdcms.model.RFP;
import com.md.mdcms.views.model.MdTreeViewer;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DragSourceListener;

public class DragRFPListener implements DragSourceListener
{
    /** The tree viewer that selects the model. */
    private MdTreeViewer treeViewer;

    /**
     * Creates a new {@link DragRFPListener};
     *
     * @param treeViewer
     *            the StructuredViewer
     */
    public DragRFPListener( MdTreeViewer treeViewer )
    {
        this.treeViewer = treeViewer;
    }

    @Override
    public void dragStart( DragSourceEvent event )
    {
        IStructuredSelection selection = ( IStructuredSelection ) treeViewer.getSelection();
        // Clearing doit vetoes the drag; an empty selection makes getFirstElement return null,
        // which also cancels it.
        if( !( selection.getFirstElement() != null && selection.getFirstElement() instanceof RFP ) )
        {
            event.doit = false;
        }

        System.out.println( event.getSource() );

        System.out.println( "dragStart" );
    }

    @Override
    public void dragSetData( DragSourceEvent event )
    {
        System.out.println( "dragSetData" );
        System.out.println( "source: " + event.getSource() );
        Object obj = event.getSource();
        System.out.println( "object: " + obj.getClass().getName() );

        IStructuredSelection selection = ( IStructuredSelection ) treeViewer.getSelection();
        IModel model = null;
        if( selection.getFirstElement() != null && selection.getFirstElement() instanceof RFP )
        {
            model = ( IModel ) selection.getFirstElement();
            // Prints the RFP's MDRFP field value to standard output.
            System.out.println( model.getFieldValue( "MDRFP" ) );
        }
        // Assigned even when model is still null, so a non-RFP selection leaves the drag carrying
        // no data.
        event.data = model;
    }

    @Override
    public void dragFinished( DragSourceEvent event )
    {
        System.out.println( "dragFinished" );
    }
}
