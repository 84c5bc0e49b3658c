/*
 * Supplies text, tooltip, icon and colors for one viewer column of model objects. getStyledText
 * and getToolTipText both go through getColumnText with the stored columnIndex. That method reads
 * the header item for classes whose name ends in "Header" and formats fields by type using the
 * session id. getColumnImage shows an icon for OPTION_ fields and caches images per descriptor
 * until dispose releases them. Header rows get a gray background.
 */
package com.md.mdcms.views.provider;

import com.md.mdcms.DateTimeUtil;
import com.md.mdcms.MdConstants;
import com.md.mdcms.MdLog;
import com.md.mdcms.MdPlugin;
import com.md.mdcms.MdStore;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.Model;
import com.md.mdcms.views.model.SelectItemData;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.jface.viewers.IFontProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * Styled column label provider for model elements.
 * 
 * Text and tooltip are taken from the field of the configured column;
 * date, time and drop-down fields are converted to their display values.
 */
public class MdStyledColumnLabelProvider extends ColumnLabelProvider
		implements DelegatingStyledCellLabelProvider.IStyledLabelProvider, IFontProvider, IColorProvider,
		MdConstants {

	/** images created from the icons/... descriptors */
	protected Map<ImageDescriptor, Image> g_imageCache = new HashMap<ImageDescriptor, Image>(
			11);

	/**
	 * Session used for date, time and drop-down lookups. It stays null with the no-argument
	 * constructor.
	 */
	protected Integer g_sessionId;

	/**
	 * Groups digits by thousands and keeps at most three fraction digits, using locale symbols.
	 * For example, 1234567.891 becomes "1,234,567.891".
	 */
	protected DecimalFormat g_decFormat1000 = new DecimalFormat(
			"###,###,###,###,###.###");

	/** column used by getStyledText and getToolTipText */
	protected int columnIndex;

	/**
	 * columnIndex stays 0, so text comes from the first column.
	 */
	public MdStyledColumnLabelProvider(Integer sessionId) {
		g_sessionId = sessionId;
	}

	public MdStyledColumnLabelProvider(Integer sessionId, int columnIndex) {
		g_sessionId = sessionId;
		this.columnIndex = columnIndex;
	}

	public MdStyledColumnLabelProvider() {

	}

	@Override // IStyledLabelProvider
	public StyledString getStyledText(Object element) {
		if (element instanceof IModel) {
			// Elements must not be null, since their class is read on both branches. Non-model
			// elements show a "wO:" marker instead of failing.
			return new StyledString(getColumnText(element, columnIndex));
		} else {
			MdLog.logInfo("Not the right object in XREFObjects list tree: "
					+ element.getClass().getName());
			return (new StyledString("wO: "
					+ element.getClass().getSimpleName()));
		}
	}

	@Override
	public String getToolTipText(Object element) {
		if (element instanceof IModel) {
			return getColumnText(element, columnIndex);
		} else {
			MdLog.logInfo("Not the right object in XREFObjects list tree: "
					+ element.getClass().getName());
			return ("wO: " + element.getClass().getSimpleName());
		}
	}

	/**
	 * text to be displayed per cell
	 */
	public String getColumnText(Object element, int columnIndex) {

		if (element instanceof IModel) {
			// The element must be a Model, or the cast throws.
			IModel model = (Model) element;
			String modelClass = model.getClass().getSimpleName();
			if (modelClass.endsWith("Header")) {
				// A header item must exist for the column, because its value is read directly.
				return model.getHeader(columnIndex)
						.getValue();
			} else {

				Field field = model.getField(columnIndex);
				String fieldId = field.getId();
				String fieldType = field.getType();
				String fieldValue = field.getValue();
				// A field is hidden only when its visibility is non-null and does not parse as
				// true. For example, null or "TRUE" stays visible, while "false" or "abc" hides
				// it.
				boolean visible = field.getVisible() != null
						&& Boolean.parseBoolean(field.getVisible()) == false ? false
						: true;
				if (visible) {
					// Types other than A, D, T and L fall through to the raw value.
					if ("A".equals(fieldType)) {
						return fieldValue;
					} else if ("D".equals(fieldType)) {
						return DateTimeUtil.convertDateToExtern(fieldValue,
								g_sessionId);
					} else if ("T".equals(fieldType)) {
						return DateTimeUtil
								.convertTimeToExtern(field, g_sessionId);
					}
					else if("L".equals(fieldType)) {
						String ddlValue = " ";
						// An empty value is looked up as a single space.
						if("".equals(fieldValue)) {
							fieldValue = " ";
						}
						SelectItemData sid = MdStore.getDdl(g_sessionId, field);
						// With custom values allowed, a value missing from the drop-down shows as
						// entered.
						if( sid.isWithCustomValue()){
							// custom values without a drop-down entry are shown as they are
							if(sid.getDdlValue(fieldValue)==null) {
								ddlValue= fieldValue;
							}else {
								ddlValue= sid.getDdlValue(fieldValue);
							}
						}else {
							try {
								ddlValue = sid.getDdlValue(fieldValue);				
							} catch (Exception e) {
								if(" ".equals(fieldValue)) {
									return fieldValue;
								}else {
									return "no DDL value id:"+fieldId+" / value: "+fieldValue;
								}
							}							
						}	
						// A null lookup result shows as a single space.
						if( ddlValue!=null) return ddlValue;
						else return " ";
					}
					return fieldValue;
				} else {
					return "";
				}

			}
		} else {
			MdLog.logInfo("Not the right object in XREFObjects list tree: "
					+ element.getClass().getName());
			return ("wO: " + element.getClass().getSimpleName());
		}
	}

	/** icon */
	public Image getColumnImage(Object element, int columnIndex) {
		ImageDescriptor imageDescriptor = null;
		Image image = null;

		if (element instanceof IModel) {
			IModel modelObject = (IModel) element;

			Field field = modelObject.getField(columnIndex);

			if (field != null) {
				String id = field.getId();

				// Every OPTION_ id is rewritten to OPTION_atr. For example, "OPTION_5" gives the
				// path icons/atr.gif.
				if (id.startsWith("OPTION_")) {
					id = "OPTION_atr";

					imageDescriptor = MdPlugin.getImageDescriptor("icons/"
							+ id.replace("OPTION_", "") + ".gif");

					if (imageDescriptor != null) {
						image = g_imageCache.get(imageDescriptor);
						if (image == null) {
							image = imageDescriptor.createImage();
							g_imageCache.put(imageDescriptor, image);
						}
						return image;
					}
				}
			}
		}
		return null;
	}

	public void addListener(ILabelProviderListener listener) {
	}

	@Override
	public void dispose() {
		// Images are disposed before clearing, so the cache cannot release them twice.
		for (Iterator<Image> i = g_imageCache.values().iterator(); i.hasNext();) {
			Image image = i.next();
			image.dispose();
		}
		g_imageCache.clear();
		super.dispose();
	}

	@Override
	public boolean isLabelProperty(Object element, String property) {
		// Always false, so no property change triggers a relabel.
		return false;
	}

	@Override
	public void removeListener(ILabelProviderListener listener) {
	}

	@Override
	public Font getFont(Object element) {
		// Null means the viewer's default font. getForeground does the same for color.
		return null;
	}

	@Override
	public Color getBackground(Object element) {
		// Header rows are detected by class name suffix, as in getColumnText.
		String className = element.getClass().getSimpleName();
		if (className.endsWith("Header")) {
			return SWTResourceManager
					.getColor(SWT.COLOR_GRAY);
		} else {
			return SWTResourceManager
					.getColor(SWT.COLOR_LIST_BACKGROUND);
		}
	}

	@Override
	public Color getForeground(Object element) {
		return null;
	}

	public Image getImage(Object element) {
		return null;
	}

	@Override
	public Point getToolTipShift(Object object) {
		// The tooltip is offset 5 by 5 pixels, appears after 10 ms and stays for 10000 ms.
		return new Point(5, 5);
	}

	@Override
	public int getToolTipDisplayDelayTime(Object object) {
		return 10;
	}

	@Override
	public int getToolTipTimeDisplayed(Object object) {
		return 10000;
	}
}
