/*
 * Allows a drag from an MdTreeViewer only when the first selected element is an MdObject whose
 * runtime simple class name equals the name given at construction, and then hands over the
 * viewer's whole selection as the drag data. SWT calls dragStart first, dragSetData when a drop
 * target asks for the data, and dragFinished at the end. Each step reads the viewer's current
 * selection instead of storing it, and each step prints its name to standard output.
 */
package com.md.mdcms.views.listener;

import com.md.mdcms.model.IModel;
import com.md.mdcms.model.MdObject;
import com.md.mdcms.views.model.MdTreeViewer;

import java.util.List;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DragSourceListener;

public class DragObjectViewListener implements DragSourceListener
{
    /** The tree viewer that selects the model. */
    private MdTreeViewer treeViewer;
    /**
     * Compared with getSimpleName(), so it must be a bare class name without a package prefix.
     */
    private String className;

    /**
     * Creates a new {@link DragObjectViewListener};
     *
     * @param treeViewer
     *            the StructuredViewer
     */
    public DragObjectViewListener( MdTreeViewer treeViewer, String className )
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
            if( obj instanceof MdObject )
            {
                if( obj.getClass().getSimpleName().equals( className ) )
                {
                    System.out.println( "drag ok" );
                    return;
                }
            }
        }
        // Reached on an empty selection, a non-MdObject element or a class-name mismatch; clearing
        // doit cancels the drag.
        event.doit = false;
    }

    @Override
    public void dragSetData( DragSourceEvent event )
    {
        System.out.println( "dragSetData" );
        IStructuredSelection selection = ( IStructuredSelection ) treeViewer.getSelection();
        List<IModel> draggedElements = null;
        if( selection.getFirstElement() != null && selection.getFirstElement() instanceof IModel )
        {
            // The data is the list of every selected element; when the first element is not an
            // IModel, event.data is left unset.
            draggedElements = selection.toList();
            event.data = draggedElements;
        }
    }

    @Override
    public void dragFinished( DragSourceEvent event )
    {
        System.out.println( "dragFinished" );
    }
}
