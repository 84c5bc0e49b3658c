/*
 * Supplies text, images, colours and fonts for a table whose rows are Model objects, with each
 * column read from the row's field at that index. Columns 0–2 show the inherited text or, for
 * checkbox-type "B" fields, a label. Column 3 turns drop-down codes into display text through
 * MdStore.getDdl. Column 4 shows a sample format for column 3's field. Rows holding any field
 * named in the select-field list get title colours and a bold font; otherwise the ROWERR and
 * ROWDONE flags pick the colours. getColumnText records the column it last served and getFont
 * reads that shared index, so the font depends on which column was rendered last.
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

import java.util.List;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.jface.viewers.IFontProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.wb.swt.SWTResourceManager;

public class MdCustomFieldsViewLabelProviderDV extends MdListViewLabelProvider implements IMdTableLabelProvider, IFontProvider, IColorProvider, MdConstants {

	/**
	 * Column index of the most recent getColumnText call; starts at -1 and is read by getFont.
	 */
	private int				g_currColIndex	= -1;
	private IModel			g_viewObject	= null;
	/**
	 * Field keys whose presence in a row marks it for the highlighted colours and bold font;
	 * getFont reads its size outside any try, so it must not be null.
	 */
	private List<String>	g_allSelectFieldList = null;

	public MdCustomFieldsViewLabelProviderDV(IModel viewObject, Integer sessionId, List<String> allSelectFieldList) {
		super();
		g_allSelectFieldList = allSelectFieldList;
		g_viewObject = viewObject;
		// g_sessionId is inherited and feeds column 4's sample formats, while DDL lookups use the
		// view object's own session id.
		g_sessionId = sessionId;
	}

	@Override
	public String getColumnText(Object element, int columnIndex) {
		String fieldType = "";
		String fieldValue = "";
		Integer sessionId = g_viewObject.getSessionId();
		MdStore.getDateFormat(sessionId);

		g_currColIndex = columnIndex;
		String returnText = null;

		if (element instanceof Model) {
			IModel model = (IModel) element;
			Field field = model.getField(columnIndex);

			if (field != null) {
				String fieldId = field.getId();
				fieldType = field.getType();
				fieldValue = field.getValue();
				field.getLength();

				// Columns 0–2: a "B" field with a non-empty label and tooltip shows its label, but
				// only when the column index is below the select-list size; anything else falls
				// back to the inherited text.
				if (g_currColIndex < 3) {
					if (columnIndex <  g_allSelectFieldList.size() && field != null && field.getType().equals("B") && field.getLabel() != null && field.getTooltip() != null && !field.getTooltip().equals("") && !field.getLabel().equals("")) {
						return field.getLabel();
					}
					returnText = super.getColumnText(element, columnIndex);
				} else if (g_currColIndex == 3) {
					// The DDL lookup is made with id2 in place of the field's id, and saveId is
					// restored on both return paths of this branch so the row's field is left as
					// it was.
					String saveId = field.getId();
					field.setId(field.getId2());

					if (fieldType.equals("L")) {
						String ddlValue = " ";

						if ("".equals(fieldValue)) {
							fieldValue = " ";
						}
						SelectItemData sid = MdStore.getDdl(sessionId, field);
						String[] fieldValues=null;
						// Only fields allowing more than one selection are split on commas; with a
						// maximum of 3, "A,B" becomes {"A","B"} and "A" becomes {"A"}.
						if(field.getDdlMaxSelection()>1 && !fieldValue.equals(" ")) {
							if(fieldValue.contains(","))
								fieldValues = fieldValue.split(",");
							else
								fieldValues = new String[]{fieldValue};
						}
						// Two or more codes are translated one by one and rejoined with commas; a
						// single code, including a one-element multi-selection, takes the single
						// lookup below.
						if(fieldValues!=null && fieldValues.length>1) {
							StringBuffer sb = new StringBuffer();
							for(String value:fieldValues) {
								if(sb.length()>0)
									sb.append(",");
								try {
									// A code missing from the DDL map throws here, and its place
									// is filled by a message naming the field id and the whole
									// stored value.
									ddlValue = sid.getSelectItems().get(value).getDdlValue();
									sb.append(ddlValue);
								} catch (Exception e) {
									if (!" ".equals(fieldValue)) {
										sb.append("no DDL value id:" + fieldId + " / value: " + fieldValue);
									}
								}
							}
							field.setId(saveId);
							return sb.toString();
						}else
							try {
								ddlValue = sid.getSelectItems().get(fieldValue).getDdlValue();
							} catch (Exception e) {
								if (" ".equals(fieldValue)) {
									returnText = fieldValue;
								} else {
									returnText = "no DDL value id:" + fieldId + " / value: " + fieldValue;
								}
							}

						// A null display value is shown as a single space.
						if (ddlValue != null) {
							returnText = ddlValue;
						} else {
							returnText = " ";
						}
					} else {
						returnText = super.getColumnText(element, columnIndex);
					}
					field.setId(saveId);
				} else if (g_currColIndex == 4) {
					// Column 4 has no field of its own and describes the value field of column 3;
					// types other than D, T, N and U leave the cell text null.
					field = model.getField(3);
					if (field.getType().equals("D")) {
						return field.getSampleFormat(g_sessionId);
					} else if (field.getType().equals("T")) {
						return field.getSampleFormat(g_sessionId);
					} else if (field.getType().equals("N")) {
						return field.getSampleFormat(g_sessionId);
					} else if (field.getType().equals("U")) {
						return field.getSampleFormat(g_sessionId);
					}
				}
			}
		}
		return returnText;
	}

	@Override
	public Image getColumnImage(Object element, int columnIndex) {
		String imageID = null;
		String fieldType = null;
		ImageDescriptor descriptor = null;
		Image image = null;
		try {
			IModel model = (IModel) element;
			Field field = null;

			field = model.getField(columnIndex);

			fieldType = field.getType();
			// A field with no visible setting counts as visible; only column 0 honours this flag.
			boolean visible = (field.getVisible() == null || Boolean.parseBoolean(field.getVisible()));
			if (columnIndex == 0) {
				if (visible && "B".equals(fieldType)) {
					imageID = field.getCheckboxImagePath();
					descriptor = MdPlugin.getImageDescriptor(imageID);
				}
			} else if (columnIndex == 3) {
				if ("B".equals(fieldType)) {
					imageID = field.getCheckboxImagePath();
					descriptor = MdPlugin.getImageDescriptor(imageID);
				}
			} else if (columnIndex == 5) {
				// Column 5 reads MDFLDT from the view object, not the row, so every row shows the
				// URL image when it is "U".
				fieldType = g_viewObject.getFieldValue("MDFLDT");
				if ("U".equals(fieldType)) {
					image = urlImage;
				}
			}

			// Each descriptor's image is created once and reused from g_imageCache on later
			// paints.
			if (descriptor != null) {
				image = g_imageCache.get(descriptor);
				if (image == null) {
					image = descriptor.createImage();
					g_imageCache.put(descriptor, image);
				}
			}
			return image;
		} catch (Exception e) {
			// Any failure, such as a row with no field for this column, leaves the cell without an
			// image.
			MdLog.logInfo(e.getStackTrace().toString());
			return null;
		}
	}

	@Override
	public Color getBackground(Object obj) {

		try {
			IModel model = (Model) obj;

			Field field = null;
			// A select-list field present in the row takes precedence over the ROWERR and ROWDONE
			// flags.
			for (String key : g_allSelectFieldList) {
				field = model.getFieldsField(key);
				if (field != null) {
					return SWTResourceManager.getColor(SWT.COLOR_TITLE_BACKGROUND);
				}
			}
			if (model.isFieldValue("ROWERR")) {
				return SWTResourceManager.getColor(SWT.COLOR_WIDGET_HIGHLIGHT_SHADOW);
			} else if (model.isFieldValue("ROWDONE")) {
				return SWTResourceManager.getColor(SWT.COLOR_GRAY);
			}
		} catch (Exception e) {
		}
		// Null keeps the table's default background; it is also the result when the cast to Model
		// or a lookup throws.
		return null;
	}

	@Override
	public Color getForeground(Object obj) {
		try {
			IModel model = (Model) obj;

			Field field = null;
			for (String key : g_allSelectFieldList) {
				field = model.getFieldsField(key);
				if (field != null) {
					return SWTResourceManager.getColor(SWT.COLOR_BLACK);
				}
			}

			// Error rows are red and done rows black, matching the black used for select-list
			// rows.
			if (model.isFieldValue("ROWERR")) {
				return SWTResourceManager.getColor(SWT.COLOR_RED);
			} else if (model.isFieldValue("ROWDONE")) {
				return SWTResourceManager.getColor(SWT.COLOR_BLACK);
			}
		} catch (Exception e) {
		}
		return null;
	}

	public Font getFont(Object obj) {
		// Uses the column index left by the last getColumnText call; bold Arial 10 applies only to
		// rows holding a select-list field.
		if(g_currColIndex<g_allSelectFieldList.size()) {
			try {
				IModel model = (Model) obj;
				Field field = null;
				for (String key : g_allSelectFieldList) {
					field = model.getFieldsField(key);
					if (field != null) {
						return SWTResourceManager.getFont("Arial", 10, SWT.BOLD, false, false);
					}
				}
			} catch (Exception e) {
			}
		}
		return null;
	}
}
