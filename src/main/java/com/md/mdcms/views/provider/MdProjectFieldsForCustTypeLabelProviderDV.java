/*
 * Supplies text, images, colors and a font for a table in which each row describes one field
 * through its MDFLDN, MDFLDT, MDFLDV, MDFLDL and MDFLDD values. Columns 0 to 2 render the row's
 * own fields. From column 3 on, the column's field is temporarily given the described type, length
 * and decimals, so the value or a sample format is rendered as that type. Rows that contain any of
 * the select field ids get their own background, text color and bold font, which take precedence
 * over the error and done markers. getFont has no column argument and relies on the index that
 * getColumnText stored last.
 */
package com.md.mdcms.views.provider;

import com.md.mdcms.MdConstants;
import com.md.mdcms.MdLog;
import com.md.mdcms.MdPlugin;
import com.md.mdcms.MdStore;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.Model;
import com.md.mdcms.views.model.SelectItemData;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.jface.viewers.IFontProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.wb.swt.SWTResourceManager;

@SuppressWarnings("rawtypes")
public class MdProjectFieldsForCustTypeLabelProviderDV extends MdListViewLabelProvider implements IMdTableLabelProvider, IFontProvider, IColorProvider, MdConstants
{
	// der aktuell anzuzeigende Index einer Spalte
	private int g_currColIndex = -1;
	// aktuelles model objekt
	private IModel g_viewObject = null;
	/**
	 * Ids of the select fields. A row holding any of them is styled as a select row, and the list
	 * size bounds the columns where the checkbox label and the bold font apply.
	 */
	private List<String> g_allSelectFieldList = null;

	/**
	 * The list reference is stored as given. The session id set here is used for sample formats,
	 * while getColumnText takes its session from the view object.
	 */
	public MdProjectFieldsForCustTypeLabelProviderDV(IModel viewObject, Integer sessionId, List<String> allSelectFieldList)
	{
		// init variables
		g_allSelectFieldList = allSelectFieldList;
		g_viewObject = viewObject;
		g_sessionId = sessionId;
	}

	/**
	 * Spaltentext; ab Spalte 3 werden Typ, Länge und Dezimalstellen aus den
	 * MDFLD-Feldern der Zeile verwendet
	 */
	@Override
	public String getColumnText(Object element, int columnIndex)
	{
		// The dropdown lookup uses the view object's session, not g_sessionId.
		Integer sessionId = g_viewObject.getSessionId();
		MdStore.getDateFormat(sessionId);
		// Stored so getFont, which gets no column index, can use the column rendered last.
		g_currColIndex = columnIndex;
		// wird ausgegeben
		String returnText = null;
		// Elements that are not a Model, and columns without a field, yield null.
		if (element instanceof Model)
		{
			IModel model = (IModel) element;
			Field field = model.getField(columnIndex);
			if (field != null)
			{
				String fieldId = field.getId();
				String fieldType = field.getType();
				String fieldValue = field.getValue();
				int fieldLength = field.getLength();
				int fieldDigits = 0;
				if (g_currColIndex < 3)
				{
					// In columns 0 to 2, a checkbox field (type B) with a non-empty label and
					// tooltip shows its label instead of its value.
					if (columnIndex < g_allSelectFieldList.size())
					{
						if (field != null && field.getType().equals("B") && field.getLabel() != null && field.getTooltip() != null
								&& !field.getTooltip().equals("")
								&& !field.getLabel().equals(""))
						{
							return field.getLabel();
						}
					}
					returnText = super.getColumnText(element, columnIndex);
				} else
				{
					// From column 3 on, name, type, value, length and decimals come from the row's
					// MDFLD values. A non-numeric MDFLDL or MDFLDD makes parseInt throw a
					// NumberFormatException out of this method.
					fieldId = model.getFieldValue("MDFLDN");
					fieldType = model.getFieldValue("MDFLDT");
					fieldValue = model.getFieldValue("MDFLDV");
					fieldLength = Integer.parseInt(model.getFieldValue("MDFLDL"));
					fieldDigits = Integer.parseInt(model.getFieldValue("MDFLDD"));
					// The column field is reshaped to the described type, length and decimals, so
					// superclass rendering and getSampleFormat format by them. Its own type is
					// saved so it can be restored afterwards.
					String fieldTypeSave = field.getType();
					field.setType(fieldType);
					field.setLength(fieldLength);
					field.setDecimals(fieldDigits);
					if (g_currColIndex == 3)
					{
						// Value
						if (fieldType.equals("L"))
						{
							// Dropdown values (type L) are translated through the session's DDL
							// select items, keyed by the stored value. An empty value is looked up
							// as a single blank.
							String ddlValue = " ";
							if ("".equals(fieldValue))
							{
								fieldValue = " ";
							}
							// For the DDL lookup, the field's id is switched to the described name
							// and the field is marked custom. The id is restored after the lookup.
							String saveId = field.getId();
							field.setId(model.getFieldValue("MDFLDN"));
							field.setCustom(true);
							SelectItemData sid = MdStore.getDdl(sessionId, field);
							try
							{
								// A missing item list or key throws here and is caught, and
								// ddlValue keeps its blank default.
								ddlValue = sid.getSelectItems().get(fieldValue).getDdlValue();
							} catch (Exception e)
							{
								if (" ".equals(fieldValue))
								{
									returnText = fieldValue;
								} else
								{
									returnText = "no DDL value id:" + fieldId + " / value: " + fieldValue;
								}
							}
							if (ddlValue != null)
							{
								returnText = ddlValue;
							} else
							{
								returnText = " ";
							}
							field.setId(saveId);
						} else if (fieldType.equals("B"))
						{
							// Checkbox values get no text; getColumnImage draws the checkbox in
							// column 3 instead.
							returnText = null;
						} else
						{
							returnText = super.getColumnText(element, columnIndex);
						}
					} else if (g_currColIndex == 4)
					{
						// Format
						if (fieldType.equals("D"))
						{
							return field.getSampleFormat(g_sessionId);
						} else if (fieldType.equals("T"))
						{
							return field.getSampleFormat(g_sessionId);
						} else if (fieldType.equals("N"))
						{
							return field.getSampleFormat(g_sessionId);
						} else if (fieldType.equals("U"))
						{
							return field.getSampleFormat(g_sessionId);
						}
					}
					// Restores the column field's own type after rendering.
					field.setType(fieldTypeSave);
				}
			}
		}
		return returnText;
	}

	/**
	 * Anzeige des Images in den jeweiligen Spalten
	 */
	@Override
	public Image getColumnImage(Object element, int columnIndex)
	{
		ImageDescriptor descriptor = null;
		Image image = null;
		try
		{
			// Any failure, such as a non-model element or a column without a field, is logged and
			// yields no image.
			IModel model = (IModel) element;
			Field field = model.getField(columnIndex);
			String fieldType = field.getType();
			// A field with no visible setting counts as visible; otherwise its text must parse as
			// true.
			boolean visible = field.getVisible() == null || Boolean.parseBoolean(field.getVisible());
			if (columnIndex == 0)
			{
				if (visible && "B".equals(fieldType))
				{
					descriptor = MdPlugin.getImageDescriptor(field.getCheckboxImagePath());
				}
			} else
			{
				// Outside column 0, the image follows the described type MDFLDT: column 3 shows a
				// checkbox for type B, and column 5 shows the URL image for type U.
				fieldType = model.getFieldValue("MDFLDT");
				if (columnIndex == 3)
				{
					if ("B".equals(fieldType))
					{
						descriptor = MdPlugin.getImageDescriptor(field.getCheckboxImagePath());
					}
				} else if (columnIndex == 5)
				{
					if ("U".equals(fieldType))
					{
						image = urlImage;
					}
				}
			}
			// Each image is created once per descriptor and then reused from the shared cache.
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
		} catch (Exception e)
		{
			MdLog.logInfo(e.getStackTrace().toString());
		}
		return null;
	}

	/**
	 * Interface Color Provider implementation
	 * 
	 * Hintergrundfarbe: eigene Farbe, sobald das Model eines der Select-Felder
	 * enthält, sonst abhängig von ROWERR bzw. ROWDONE
	 * 
	 * @param obj das Model Object
	 * @return die zu verwendende Background Color
	 */
	@Override
	public Color getBackground(Object obj)
	{
		try
		{
			Model model = (Model) obj;
			Field field = null;
			// The first select field found in the row decides the color. Errors are checked before
			// done, so a row marked both gets the error color.
			for (Iterator iterator = g_allSelectFieldList.iterator(); iterator.hasNext();)
			{
				String fId = (String) iterator.next();
				field = model.getFieldsField(fId);
				if (field != null)
				{
					return SWTResourceManager.getColor(SWT.COLOR_TITLE_BACKGROUND);
				}
			}

			if (model.isFieldValue("ROWERR"))
			{
				return SWTResourceManager.getColor(SWT.COLOR_WIDGET_HIGHLIGHT_SHADOW);
			} else if (model.isFieldValue("ROWDONE"))
			{
				return SWTResourceManager.getColor(SWT.COLOR_GRAY);
			}
		} catch (Exception e)
		{
			return null;
		}
		return null;
	}

	/**
	 * Interface Color Provider implementation
	 * 
	 * Textfarbe: eigene Farbe, sobald das Model eines der Select-Felder
	 * enthält, sonst abhängig von ROWERR bzw. ROWDONE
	 * 
	 * @param obj das Model Object
	 * @return die zu verwendende Text Color
	 */
	@Override
	public Color getForeground(Object obj)
	{
		try
		{
			Model model = (Model) obj;
			Field field = null;
			// Select rows and done rows are black, error rows red. Other rows and non-Model
			// elements return null, which keeps the default color.
			for (Iterator iterator = g_allSelectFieldList.iterator(); iterator.hasNext();)
			{
				String fId = (String) iterator.next();
				field = model.getFieldsField(fId);
				if (field != null)
				{
					return SWTResourceManager.getColor(SWT.COLOR_BLACK);
				}
			}

			if (model.isFieldValue("ROWERR"))
			{
				return SWTResourceManager.getColor(SWT.COLOR_RED);
			} else if (model.isFieldValue("ROWDONE"))
			{
				return SWTResourceManager.getColor(SWT.COLOR_BLACK);
			}
		} catch (Exception e)
		{
			return null;
		}
		return null;
	}

	/**
	 * Bold Arial 10 applies only while the last rendered column index is below the number of
	 * select fields and the row contains one of them. Otherwise null keeps the viewer's font.
	 */
	public Font getFont(Object obj)
	{
		// Select Felder stehen vor Datenfeldern
		if (g_currColIndex < g_allSelectFieldList.size())
		{
			try
			{
				Model model = (Model) obj;
				Field field = null;
				for (Iterator iterator = g_allSelectFieldList.iterator(); iterator.hasNext();)
				{
					String fId = (String) iterator.next();
					field = model.getFieldsField(fId);
					if (field != null)
					{
						return SWTResourceManager.getFont("Arial", 10, SWT.BOLD, false, false);
					}
				}
			} catch (Exception e)
			{
				return null;
			}
			return null;
		}
		return null;
	}

}
