/*
 * Supplies rows on demand to a virtual TableViewer. inputChanged copies the Vector input into an
 * array, and updateElement gives the viewer the element stored at the requested index through
 * replace. dispose drops both the viewer and the array.
 */
package com.md.mdcms.views.provider;

import com.md.mdcms.MdLog;
import com.md.mdcms.model.IModel;

import java.util.Vector;

import org.eclipse.jface.viewers.ILazyContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;

/**
 * This class provides the content for the table view , it is responsible to
 * provide the data to the table.
 */
public class MdLazyTableViewContentProvider implements ILazyContentProvider
{
    private TableViewer viewer;
    private IModel elements[];

    /**
     * Constructor
     * 
     * @param viewer
     */
    public MdLazyTableViewContentProvider(TableViewer viewer)
    {
        this.viewer = viewer;
    }

    @Override
    public void inputChanged(Viewer v, Object oldInput, Object newInput)
    {
        if (newInput != null)
        {
            // The input must be a Vector holding IModel objects. Any other input type throws
            // ClassCastException, and copyInto throws ArrayStoreException on a non-IModel element.
            Vector<?> inputVector = (Vector<?>) newInput;

            elements = new IModel[inputVector.size()];
            inputVector.copyInto(elements);
        }
        else
        {
            elements = null;
        }
    }

    @Override
    public void dispose()
    {
        viewer = null;
        elements = null;
    }

    @Override
    public void updateElement(int index)
    {
        try
        {
            // An index outside the array, or a call after dispose, throws here. The error is
            // logged and that row is left unfilled.
            viewer.replace(elements[index], index);
        }
        catch (Exception e)
        {
            MdLog.logError(e);
        }
    }

}
