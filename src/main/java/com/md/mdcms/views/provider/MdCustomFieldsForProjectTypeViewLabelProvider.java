/*
 * Supplies text, checkbox images, colours and fonts for rows of a table of
 * CustomFieldsInProjectType models, with the columns bounded by the static
 * CustomFieldsInProjectType.allSelectFieldList. getColumnText stores the column it was asked for
 * in g_currColIndex, and getFont reads that field, so the font depends on getColumnText having run
 * for the same cell first. Cell text comes from the superclass, with "ERROR" blanked and labelled
 * checkbox fields showing their label. Checkbox images are created once per descriptor and kept in
 * the inherited g_imageCache. Colours and fonts depend on whether the row holds any field named in
 * the select list, then on its ROWERR and ROWDONE flags.
 */
package com.md.mdcms.views.provider;

import com.md.mdcms.MdConstants;
import com.md.mdcms.MdLog;
import com.md.mdcms.MdPlugin;
import com.md.mdcms.model.CustomFieldsInProjectType;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.Model;

import java.util.Iterator;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.jface.viewers.IFontProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.wb.swt.SWTResourceManager;

public class MdCustomFieldsForProjectTypeViewLabelProvider extends MdListViewLabelProvider implements
		IMdTableLabelProvider, IFontProvider, IColorProvider, MdConstants
{
	/**
	 * Column of the latest getColumnText call, -1 before any; getFont needs it because the font
	 * callback gets no column.
	 */
	private int g_currColIndex = -1;
	
	public MdCustomFieldsForProjectTypeViewLabelProvider(Integer sessionId)
	{
		super();
		// g_sessionId is inherited from MdListViewLabelProvider.
		g_sessionId = sessionId;
	}
	

	@Override
	public String getColumnText(Object element, int columnIndex)
	{
		String fval = null;
		
		// Stored before any early return, so getFont sees this column even when the text is
		// blanked.
		g_currColIndex = columnIndex;
		
		if (element instanceof CustomFieldsInProjectType) 
		{
			fval = super.getColumnText(element, columnIndex);
			
			if (fval != null)
			{
				// Superclass text "ERROR" in any case becomes an empty cell, and the checkbox
				// label override below is skipped.
				if (fval.equalsIgnoreCase("ERROR"))
				{
					fval = "";
					return fval;
				}
			}
			
			// Only columns inside the select list can show a checkbox label; with 3 selected
			// fields, column 3 and above keep the superclass text.
			if (columnIndex < CustomFieldsInProjectType.allSelectFieldList.size())
			{
				IModel dm = (Model) element;
				Field yeik = dm.getField(columnIndex);
				
				// checkbox fields with a label show the label as text
				if (yeik != null &&
					yeik.getType().equals("B") &&
					yeik.getLabel() != null &&
					yeik.getTooltip() != null &&
					!yeik.getTooltip().equals("") &&
					!yeik.getLabel().equals("")
					)
				{
					fval = yeik.getLabel();
				}
				
			}
		}
		else
			{
				MdLog.logInfo("Not the right object" +
						" in request related object list" + element.getClass().getName());
				
				// A wrong element shows "wO: " plus its simple class name, e.g. "wO: String", so
				// the mismatch shows in the table.
				fval = "wO: " + element.getClass().getSimpleName();
			}
		
		return fval;
	}

	
	@Override
	public Image getColumnImage(Object element, int columnIndex)
	{

		ImageDescriptor descriptor = null;
		Image image = null;
		
		try 
		{
			IModel node = (IModel) element;
			Field field = node.getField(columnIndex);

			String fieldType = field.getType();
			
			// A field without a visibility value counts as visible; any value other than "true",
			// ignoring case, hides the image.
			boolean visible = field.getVisible() == null ||
					Boolean.parseBoolean(field.getVisible()); 

			if (visible == true && "B".equals(fieldType))
			{
				descriptor = MdPlugin.getImageDescriptor(field.getCheckboxImagePath());
			}
				
			
			// The descriptor is the cache key, so each checkbox image is built once and reused by
			// later cells.
			if (descriptor != null)
			{
				image = g_imageCache.get(descriptor);
				if (image == null) 
				{
					image = descriptor.createImage();
					g_imageCache.put(descriptor, image);
				}
				
			}
			
			return image;
			
		}
		
		catch (Exception ex)
		{
			// Any failure, such as a null field for this column or a non-IModel element, yields no
			// image instead of breaking the table.
			MdLog.logInfo(ex.getStackTrace().toString());
			
		}
		 
		return null;
	}

	
	@Override
	public Color getBackground(Object element)
	{
		
		Model node = null;
		
		try
		{
			node = (Model) element;
			
			Field field = null;
			String key = null;
			// Returns on the first select-list key the row has as a field, so the ROWERR and
			// ROWDONE checks below apply only to rows with none of those fields, and always when
			// the list is empty.
			for (Iterator<String> i = CustomFieldsInProjectType.allSelectFieldList.iterator(); i.hasNext();)
			{
				key = i.next();
				field = node.getFieldsField(key);
				if (field == null) 
					continue;
				
				return SWTResourceManager.getColor(SWT.COLOR_TITLE_BACKGROUND);
			}
			
			// ROWERR is tested first, so a row flagged both ways gets the error colour.
			if (node.isFieldValue("ROWERR"))  return SWTResourceManager.getColor(SWT.COLOR_WIDGET_HIGHLIGHT_SHADOW);
			if (node.isFieldValue("ROWDONE")) return SWTResourceManager.getColor(SWT.COLOR_GRAY);
			
			return null;
		}
		
		catch (Exception ex)
		{
			// A non-Model element or a failing lookup leaves the default background.
			return null;
		}
	
	}
	
	@Override
	public Color getForeground(Object element)
	{
		Model node = null;
		
		try
		{
			node = (Model) element;
			
			Field field = null;
			String key = null;
			for (Iterator<String> i = CustomFieldsInProjectType.allSelectFieldList.iterator(); i.hasNext();)
			{
				key = i.next();
				field = node.getFieldsField(key);
				if (field == null) 
					continue;
				
				return SWTResourceManager.getColor(SWT.COLOR_BLACK);
			}
			
			// Same order as getBackground: rows with select-list fields are black, then error rows
			// red, then done rows black.
			if (node.isFieldValue("ROWERR"))  return SWTResourceManager.getColor(SWT.COLOR_RED);
			if (node.isFieldValue("ROWDONE")) return SWTResourceManager.getColor(SWT.COLOR_BLACK);
			
			return null;
		}
		
		catch (Exception ex)
		{
			return null;
		}
	
	}
	
	public Font getFont(Object element)
	{
		// Columns past the select list keep the default font, judged by the column stored in the
		// last getColumnText call.
		if (g_currColIndex >= CustomFieldsInProjectType.allSelectFieldList.size())
			return null;
		
		Model node = null;
		
		try
		{
			
			node = (Model) element;
			
			Field field = null;
			String key = null;
			// Any row holding a select-list field is drawn in bold 10-point Arial.
			for (Iterator<String> i = CustomFieldsInProjectType.allSelectFieldList.iterator(); i.hasNext();)
			{
				key = i.next();
				field = node.getFieldsField(key);
				if (field == null) 
					continue;
				
				return SWTResourceManager.getFont("Arial", 10, SWT.BOLD, false, false);
			}
			
			return null;
		}
		
		catch (Exception ex)
		{
			return null;
		}
		
	}
}
