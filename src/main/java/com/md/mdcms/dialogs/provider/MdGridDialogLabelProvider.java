/*
 * Supplies the text, checkbox images, colours and fonts for grid dialog rows. getColumnText stores
 * its column index in g_currColIndex, and getFont reads it later, so the font depends on the
 * column whose text was asked for last. When setAllSelectFieldList has supplied a list, rows that
 * contain any listed field get a title background, black text and bold Arial 10. Otherwise rows
 * flagged ROWERR or ROWDONE are coloured.
 */
package com.md.mdcms.dialogs.provider;

import com.md.mdcms.MdConstants;
import com.md.mdcms.MdLog;
import com.md.mdcms.MdPlugin;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.Model;
import com.md.mdcms.views.provider.IMdTableLabelProvider;
import com.md.mdcms.views.provider.MdListViewLabelProvider;

import java.util.List;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.jface.viewers.IFontProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.wb.swt.SWTResourceManager;

public class MdGridDialogLabelProvider extends MdListViewLabelProvider 
							implements IMdTableLabelProvider,IFontProvider, IColorProvider,MdConstants
{
  /**
   * Stays -1 until the first getColumnText call.
   */
  private int g_currColIndex = -1;
  /**
   * Remains null until setAllSelectFieldList is called, and while null the select-row styling is
   * off.
   */
  private List<String> g_allSelectFieldList;

  public MdGridDialogLabelProvider(Integer sessionId){
	  super(sessionId);
  }
	@Override
	public String getColumnText(Object element, int columnIndex){
		g_currColIndex = columnIndex;
		String returnText = null;
		returnText = super.getColumnText(element, columnIndex);
		// Text equal to "ERROR" in any case is shown blank.
		if(returnText != null && returnText.equalsIgnoreCase("ERROR"))
			return "";
		else if(g_allSelectFieldList != null && columnIndex < g_allSelectFieldList.size()){
			IModel model = (Model) element;
			Field field = model.getField(columnIndex);
			if (field != null && field.getType().equals("B")
							&& field.getLabel() != null && field.getTooltip() != null
							  && !field.getTooltip().equals("") && !field.getLabel().equals(""))
				return field.getLabel();		
		}
		return returnText;
	}
	
	public Image getColumnImage(Object element, int columnIndex)
	{
		ImageDescriptor descriptor = null;
		Image image = null;
		try{
			IModel model = (IModel) element;
			Field field = model.getField(columnIndex);
			
			String fieldType = field.getType();
			
			// The field is visible when it has no visibility value or the value parses as true;
			// any other text hides its checkbox image.
			boolean visible = (field.getVisible() == null || Boolean.parseBoolean(field.getVisible()));
			
			if (visible && "B".equals(fieldType)) {
				descriptor = MdPlugin.getImageDescriptor(field.getCheckboxImagePath());
			}
			
			if(descriptor != null) {
				// Images are cached by descriptor, so each image is created once and reused.
				image = g_imageCache.get(descriptor);
				if( image == null ) {
					image = descriptor.createImage();
					g_imageCache.put(descriptor, image);
				}
			}
			return image;
		}catch (Exception e) {
			// Any failure, such as a column with no field, ends with a null image.
			MdLog.logInfo(e.getStackTrace().toString());
		}
		return null;
	}
	
	public Color getBackground(Object obj){  
		try{
			IModel model = (Model) obj;
			Field field = null;
			if(g_allSelectFieldList != null){
				// The first listed field found in the row decides the colour.
				for(String key: g_allSelectFieldList){
					field = model.getFieldsField(key);
					if(field != null)
						return SWTResourceManager.getColor(SWT.COLOR_TITLE_BACKGROUND);
				}
			}
			// ROWERR is checked before ROWDONE, so a row with both flags is coloured as an error.
			if (model.isFieldValue("ROWERR"))
				return SWTResourceManager.getColor(SWT.COLOR_WIDGET_HIGHLIGHT_SHADOW);
			else if (model.isFieldValue("ROWDONE"))
				return SWTResourceManager.getColor(SWT.COLOR_GRAY);
	        return null;
		}catch(Exception e){
			return null;
		}
      
    }
	
	public Color getForeground(Object obj)
	{  
		try{	
			IModel model = (Model) obj;
			Field field = null;
			if(g_allSelectFieldList != null){
				for(String key: g_allSelectFieldList){
					field = model.getFieldsField(key);
					if(field != null)
						return SWTResourceManager.getColor(SWT.COLOR_BLACK);
				}
			}
			if (model.isFieldValue("ROWERR"))
				return SWTResourceManager.getColor(SWT.COLOR_RED);
			else if (model.isFieldValue("ROWDONE"))
				return SWTResourceManager.getColor(SWT.COLOR_BLACK);
	        return null;
		}catch(Exception e){
			return null;
		}
    }

	public Font getFont(Object obj) 
	{  
		// Bold is applied only while the last column index asked for is below the list size, or
		// when there is no list at all.
		if(g_allSelectFieldList == null || g_currColIndex < g_allSelectFieldList.size())
		{
			try{	
				IModel model = (Model) obj;
				Field field = null;
				if(g_allSelectFieldList != null){
					for(String key: g_allSelectFieldList){
						field = model.getFieldsField(key);
						if(field != null){
							return SWTResourceManager.getFont("Arial", 10, SWT.BOLD,false,false);
						}
					}
				}
				return null;
			}catch(Exception e){
				return null;
			}
			
		}
		else return null;   
    }

	@Override
	public void setAllSelectFieldList(List<String> allSelectFieldList) {
		g_allSelectFieldList = allSelectFieldList;
	}
	
}
