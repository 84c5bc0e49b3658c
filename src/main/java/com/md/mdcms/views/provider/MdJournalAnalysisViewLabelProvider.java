/*
 * Supplies text, icons, colours and fonts for the journal analysis table. Rows that carry any
 * field listed in JournalAnalysis.allSelectFieldList are styled as selection rows: title
 * background, black text and, in the leading columns, bold Arial. Other rows are coloured by their
 * ROWERR and ROWDONE flags. getFont has no column argument, so it uses the column index that the
 * latest getColumnText call stored in g_currColIndex.
 */
package com.md.mdcms.views.provider;

import com.md.mdcms.MdConstants;
import com.md.mdcms.MdLog;
import com.md.mdcms.MdPlugin;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.JournalAnalysis;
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

public class MdJournalAnalysisViewLabelProvider extends MdListViewLabelProvider implements IMdTableLabelProvider,  IFontProvider, IColorProvider, MdConstants
{
	private int g_currColIndex = -1;
	
	public MdJournalAnalysisViewLabelProvider(Integer sessionId)
	{
		// The session id goes into the inherited g_sessionId field.
		g_sessionId = sessionId;
	}
	
	public String getColumnText(Object p_obj, int p_iColumnIndex)
	{
		g_currColIndex = p_iColumnIndex;
		String returnText = null;

		if (p_obj instanceof JournalAnalysis)
		{
			returnText = super.getColumnText(p_obj, p_iColumnIndex);
			
			// Cells whose text is "ERROR", in any case, are shown blank.
			if (returnText != null && returnText.equalsIgnoreCase("ERROR"))
			{
				return "";
			}

			// Only columns below the number of select fields are checked; for example, with three
			// select fields, columns 0 to 2 are checked and column 3 keeps the superclass text. A
			// boolean field there shows its label, but only when both its label and tooltip are
			// non-empty.
			if (p_iColumnIndex < JournalAnalysis.allSelectFieldList.size())
			{
				IModel model = (Model) p_obj;
				Field selectField = model.getField(p_iColumnIndex);
				
				if(selectField != null)
				{
					if (selectField.getType().equals("B"))
					{
						if(selectField.getLabel() != null && selectField.getTooltip() != null
						&& !selectField.getTooltip().equals("") && !selectField.getLabel().equals("") )
							returnText = selectField.getLabel();
					}
				}
			}
			return returnText;
		}
		else
		{
			MdLog.logInfo("Not the right object in request related object list"+p_obj.getClass().getName());
			return "wO: "+p_obj.getClass().getSimpleName();
		}
	}

	public Image getColumnImage(Object p_obj, int p_iColumnIndex)
	{
		ImageDescriptor descriptor = null;
		Image image = null;
		
		try
		{
			IModel model = (IModel)p_obj;
			Field selectField = model.getField(p_iColumnIndex);
			String fieldType = selectField.getType();
			// A missing visible flag counts as visible; only a value that parses to false hides
			// the checkbox icon.
			boolean visible = (selectField.getVisible() == null || Boolean.parseBoolean(selectField.getVisible()) == true);
			
			if (visible && "B".equals(fieldType))
			{
				descriptor = MdPlugin.getImageDescriptor(selectField.getCheckboxImagePath());
			}
			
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
		catch (Exception e)
		{
			// Any failure, such as a row with no Field at this index, ends here, so the cell gets
			// no icon instead of an exception.
			MdLog.logInfo(e.getStackTrace().toString());
			return null;
		}
	}

	public Color getBackground(Object p_obj)
	{
		try
		{
			IModel model = (Model)p_obj;
			Field selectField = null;
			
			// The selection-row check runs before the flags, so a row with a select field is never
			// coloured as an error or done row.
			Iterator it = JournalAnalysis.allSelectFieldList.iterator();
			while (it.hasNext())
			{
				String fieldId = (String)it.next();
				selectField = model.getFieldsField(fieldId);

				if(selectField != null)
				{
					return SWTResourceManager.getColor(SWT.COLOR_TITLE_BACKGROUND);
				}
			}

			// ROWERR is tested first, so it takes precedence over ROWDONE.
			if (model.isFieldValue("ROWERR"))
			{
				return SWTResourceManager.getColor(SWT.COLOR_WIDGET_HIGHLIGHT_SHADOW);
			}
			else if (model.isFieldValue("ROWDONE"))
			{
				return SWTResourceManager.getColor(SWT.COLOR_GRAY);
			}

			return null;
		}
		catch (Exception e)
		{
			return null;
		}
	}

	public Color getForeground(Object p_obj)
	{
		try
		{
			IModel model = (Model)p_obj;
			Field selectField = null;
			
			Iterator it = JournalAnalysis.allSelectFieldList.iterator();
			while (it.hasNext())
			{
				String fieldId = (String)it.next();
				selectField = model.getFieldsField(fieldId);

				if(selectField != null)
				{
					return SWTResourceManager.getColor(SWT.COLOR_BLACK);
				}
			}		

			// Text colour follows the same order: red for error rows, black for done rows, and the
			// default otherwise.
			if (model.isFieldValue("ROWERR"))
			{
				return SWTResourceManager.getColor(SWT.COLOR_RED);
			}
			else if (model.isFieldValue("ROWDONE"))
			{
				return SWTResourceManager.getColor(SWT.COLOR_BLACK);
			}

			return null;
		}
		catch (Exception e)
		{
			return null;
		}
	}

	public Font getFont(Object p_obj)
	{
		// Columns beyond the select-field count get the default font.
		if (g_currColIndex < JournalAnalysis.allSelectFieldList.size())
		{
			try
			{
				IModel model = (Model)p_obj;
				Field selectField = null;
				
				Iterator it = JournalAnalysis.allSelectFieldList.iterator();
				while (it.hasNext())
				{
					String fieldId = (String)it.next();
					selectField = model.getFieldsField(fieldId);
					
					if(selectField != null)
					{
						return SWTResourceManager.getFont("Arial",10,SWT.BOLD, false, false);
					}
				}
				
				return null;
			}
			catch (Exception e)
			{
				return null;
			}
		}
		else
		{
			return null;
		}
	}
}
