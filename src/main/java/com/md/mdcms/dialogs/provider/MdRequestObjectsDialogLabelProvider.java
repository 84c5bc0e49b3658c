/*
 * Supplies the text, checkbox images, colors and fonts for rows of a request objects table.
 * getColumnText stores the column it is rendering, and getFont reads that stored index, so the
 * font depends on the column most recently rendered. Rows that hold any field named in
 * RequestObject_Objects.allSelectFieldList get a title-background color, black text and a bold
 * font. Otherwise the ROWERR and ROWDONE flags pick the colors. Each checkbox image is created
 * once per descriptor and then reused from the inherited cache.
 */
package com.md.mdcms.dialogs.provider;

import com.md.mdcms.MdConstants;
import com.md.mdcms.MdLog;
import com.md.mdcms.MdPlugin;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.Model;
import com.md.mdcms.model.RequestObject_Objects;
import com.md.mdcms.views.provider.IMdTableLabelProvider;
import com.md.mdcms.views.provider.MdListViewLabelProvider;

import java.util.Iterator;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.jface.viewers.IFontProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.wb.swt.SWTResourceManager;

public class MdRequestObjectsDialogLabelProvider extends MdListViewLabelProvider implements IMdTableLabelProvider,
		IFontProvider, IColorProvider, MdConstants
{
	
	protected static Logger LOG = LogManager.getLogger( MdRequestObjectsDialogLabelProvider.class);
	
	// need to keep track of where we are
	private int g_currColIndex = -1;
	
	public MdRequestObjectsDialogLabelProvider(Integer sessionId)
	{
		g_sessionId = sessionId;
	}

	public String getColumnText(Object element, int columnIndex)
	{
		g_currColIndex = columnIndex;
		String returnText = null;

		if(element instanceof RequestObject_Objects){
			returnText = super.getColumnText(element, columnIndex);

			if (returnText != null)
			{
				// A value of "ERROR", in any letter case, is shown as an empty cell.
				if (returnText.equalsIgnoreCase("ERROR"))
				{
					return "";
				}
			}

			// Only the first allSelectFieldList.size() columns may show a label in place of their
			// text. For example, with 3 select fields, column 2 can and column 3 cannot.
			if ( columnIndex < RequestObject_Objects.allSelectFieldList.size()){
				IModel 	model 			= (Model) element;
				Field 	field 			= model.getField( columnIndex);	

				if (field!=null)
				{
					if (field.getType().equals("B")){
						// A boolean field shows its label only when both the label and the tooltip
						// are non-null and non-empty. Otherwise the superclass text is kept.
						if ((field.getLabel() != null && field.getTooltip() != null) && (!field.getTooltip().equals("") && !field.getLabel().equals(""))){
							return field.getLabel();
						}
					}
				}
			}

			return returnText;
		}
		else{
			MdLog.logInfo("Not the right object in request related object list"+element.getClass().getName());
			// Any other element type is logged and shown as "wO: " plus its simple class name.
			return "wO: "+element.getClass().getSimpleName();
		}

	}

	/**
	 * Display boolean fields as checkbox images.
	 */
	public Image getColumnImage(Object element, int columnIndex)
	{
		Image image = null;
		ImageDescriptor displayImage = null;
		
		try
		{
			IModel model = (IModel) element;
			Field field = model.getField(columnIndex);
			
			if(field == null)
				return null;
			
			String fieldType = field.getType();
			boolean visible = true;
			
			// A null visibility counts as visible. Any other text that is not "true", ignoring
			// case, hides the checkbox image.
			if (field.getVisible() != null)
				visible = Boolean.parseBoolean(field.getVisible());
			
			if (visible == true)
				if ("B".equals( fieldType )) // display boolean as checkbox images
					displayImage = MdPlugin.getImageDescriptor( field.getCheckboxImagePath());

			if (displayImage != null) // look in cache to see if image already created
			{
				image = g_imageCache.get( displayImage);
				
				if (image == null)
				{
					image = displayImage.createImage();
					g_imageCache.put( displayImage, image);
				}
			}

			return image;
		}
		catch(Exception e)
		{
			// Any failure, such as an element that is not an IModel, yields no image.
			return null;
		}
	}

	public Color getBackground(Object obj)
	{
		try
		{
			Model model = (Model)obj;
			
			Field 	field = null;
			Iterator iterator = null;
			
			// The first select-field name present in the row decides the color, and it takes
			// precedence over the ROWERR and ROWDONE checks below.
			iterator = RequestObject_Objects.allSelectFieldList.iterator();
			
			while (iterator.hasNext()) 
			{
				String columnName = (String) iterator.next();
				
				field = model.getFieldsField( columnName);
				
				if (field != null) // column added by Request Object
				{
					return SWTResourceManager.getColor(SWT.COLOR_TITLE_BACKGROUND);
				}
			}

			// ROWERR is checked first, so a row where both flags hold shows the error colors.
			if (model.isFieldValue("ROWERR")) 
				return SWTResourceManager.getColor(SWT.COLOR_WIDGET_HIGHLIGHT_SHADOW);
			else if	(model.isFieldValue("ROWDONE")) 
				return SWTResourceManager.getColor(SWT.COLOR_GRAY);
		}
		catch (Exception e)
		{	
			return null;
		}
		return null;
	}

	public Color getForeground(Object obj)
	{
		try
		{
			Model model = (Model)obj;
			
			Field 	field = null;
			Iterator iterator = null;
			
			iterator = RequestObject_Objects.allSelectFieldList.iterator();
			
			while (iterator.hasNext()) 
			{
				String columnName = (String) iterator.next();
				
				field = model.getFieldsField( columnName);
				
				if (field != null) // column added by Request Object
				{
					return SWTResourceManager.getColor(SWT.COLOR_BLACK);
				}
			}
			
			if (model.isFieldValue("ROWERR")) 
				return SWTResourceManager.getColor(SWT.COLOR_RED);
			else if	(model.isFieldValue("ROWDONE")) 
				return SWTResourceManager.getColor(SWT.COLOR_BLACK);
		}
		catch (Exception e)
		{		
			return null;
		}
		
		return null;
	}

	public Font getFont(Object obj)
	{
		// For a column index at or beyond the select-field count, no font is returned and the
		// default applies.
		if ( g_currColIndex < RequestObject_Objects.allSelectFieldList.size()){
			try
			{
				Model model = (Model)obj;
				
				Field 	field = null;
				Iterator iterator = null;
				
				iterator = RequestObject_Objects.allSelectFieldList.iterator();
				
				while (iterator.hasNext()) 
				{
					String columnName = (String) iterator.next();
					
					field = model.getFieldsField( columnName);
					
					if (field != null) // column added by Request Object
					{
						return SWTResourceManager.getFont("Arial", 10, SWT.BOLD, false, false);
					}
				}
			}
			catch (Exception e)
			{		
				return null;
			}
		}
		return null;
	}
}
