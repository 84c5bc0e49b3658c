/*
 * Table label provider for Project rows. A cell's text is the value of the project's field at that
 * column index. A failed lookup, such as a column with no field, is logged and shown as an empty
 * string, and other elements get null. No images are supplied, and the date format is only stored
 * and returned through its getter and setter.
 */
package com.md.mdcms.views.provider;

import com.md.mdcms.MdLog;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.Project;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

public class MdProjectPartLabelProvider extends LabelProvider implements ITableLabelProvider 
{
	private String 	g_dateFormat = "DD.MM.YYYY";
	
	public Image getColumnImage(Object element, int columnIndex) 
	{
		if (element instanceof Project)
		{
			Project project = (Project)element;
		}
		return null;
	}

	public String getColumnText(Object element, int columnIndex)
	{
		if (element instanceof Project)
		{
			IModel model = (Project)element;
			try 
			{
				Field field = model.getField(columnIndex);
				return field.getValue();
			} catch (Exception ex) 
			{
				MdLog.logError(ex);
				return "";
			}
		}
		return null;
	}

	public String getDateFormat() 
	{
		return g_dateFormat;
	}

	public void setDateFormat(String dateFormat) 
	{
		this.g_dateFormat = dateFormat;
	}

}
