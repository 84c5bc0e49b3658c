/*
 * Labels table rows of ImportLibrary parts. Each column's text is the value of the field at that
 * column index, and no column gets an image.
 */
package com.md.mdcms.views.provider;

import com.md.mdcms.MdLog;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.ImportLibrary;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * Class used for displaying the library parts in a table.
 */
public class MdLibraryPartLabelProvider extends LabelProvider
        implements ITableLabelProvider
{
    
    @Override
    public Image getColumnImage(Object element, int columnIndex)
    {
        // Nothing ever assigns image, so null is returned for every element and column.
        Image image = null;
        if (element instanceof ImportLibrary)
        {
            ImportLibrary part = (ImportLibrary) element;
        }

        return image;
    }

    @Override
    public String getColumnText(Object element, int columnIndex)
    {
        String col = null;

        if (element instanceof ImportLibrary)
        {
            IModel mdo = (ImportLibrary) element;

            try
            {
                // A failing lookup gives an empty cell after logging. Elements that are not
                // ImportLibrary get null text.
                col = mdo.getField(columnIndex).getValue();
            }
            catch (Exception e)
            {
                MdLog.logError(e);
                col = "";
            }
        }
        return col;
    }
}
