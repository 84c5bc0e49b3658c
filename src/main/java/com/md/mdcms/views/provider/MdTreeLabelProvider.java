/*
 * Supplies the text and small icons of a tree viewer's columns, with the column index passed into
 * each call instead of stored. Cell text is formatted from the Field's type, and drop-down values
 * are resolved through the session's list data. Only project, task and subtask rows get icons: a
 * link image, or a cached edit icon for status fields. Background colours mark header and IH rows.
 * Listener registration is ignored, and isLabelProperty always answers false.
 */
package com.md.mdcms.views.provider;

import com.md.mdcms.DateTimeUtil;
import com.md.mdcms.MdConstants;
import com.md.mdcms.MdLog;
import com.md.mdcms.MdPlugin;
import com.md.mdcms.MdStore;
import com.md.mdcms.model.ExpandObject;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.IH;
import com.md.mdcms.model.IHObject;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.Model;
import com.md.mdcms.model.Project;
import com.md.mdcms.model.Subtask;
import com.md.mdcms.model.Task;
import com.md.mdcms.preferences.PreferenceHelper;
import com.md.mdcms.views.model.SelectItemData;

import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * The TreeLabelProvider provides the texts and the small icons for the columns of the tree.
 */
public abstract class MdTreeLabelProvider implements IMdTreeLabelProvider, MdConstants {
	private static Logger LOG = LogManager.getLogger(MdTreeLabelProvider.class);

	private static List<String> STATUS_FIELD_NAMES = Arrays.asList("MMSTS", "MDTSKS");
	
	/**
	 * Holds the images created for status fields so that dispose can free them.
	 */
	protected Map<ImageDescriptor, Image> g_imageCache = new HashMap<>(11);
	protected Integer g_sessionId;
	protected DecimalFormat g_decFormat1000 = new DecimalFormat("###,###,###,###,###.###");

	public MdTreeLabelProvider() {
	}

	public MdTreeLabelProvider(Integer sessionId) {
		g_sessionId = sessionId;
	}

	/**
	 * Any exception inside this method yields an empty cell, including a missing header item or
	 * field for the column.
	 */
	@Override
	public String getColumnText(Object element, int columnIndex) {
		try {
			if (!(element instanceof Model)) {
				MdLog.logInfo("Not the right object in object list tree: " + element.getClass().getName());
				return "wO: " + element.getClass().getSimpleName();
			}
			
			if (element instanceof ExpandObject) {
				if (columnIndex == 0) {
					return element.toString();
				}
				return "";
			}

			IModel model= (Model) element;
			String modelClass = model.getClass().getSimpleName();
			// Header rows show the header item's value, with no check for favourite columns.
			if (modelClass.endsWith("Header")) {
				return model.getHeader(columnIndex).getValue();
			}
		
			Field field = model.getField(columnIndex);
			String id = field.getId();
			String type = field.getType();
			String value = field.getValue();
			boolean visible = (field.getVisible() == null ? true : Boolean.parseBoolean(field.getVisible()));
			// ENTLNK and hidden fields always render as an empty string; a missing visible flag
			// counts as visible.
			if (visible && !id.equals("ENTLNK")) {
				if ("A".equals(type)) {
					return value;
				} else if ("D".equals(type)) {
					return DateTimeUtil.convertDateToExtern(value, g_sessionId);
				} else if ("T".equals(type)) {
					return DateTimeUtil.convertTimeToExtern(field, g_sessionId);
				} else if ("L".equals(type)) {
					String ddlValue = " ";
					// An empty value is swapped for a single space before the list lookup, so it
					// is looked up under the blank key.
					if ("".equals(value)) {
						value = " ";
					}
					SelectItemData sid = MdStore.getDdl(g_sessionId, field);
					// Custom-value lists show the raw value when it has no entry; for other lists
					// a failed lookup returns the blank or a diagnostic string, and a null result
					// becomes " ".
					if (sid.isWithCustomValue()) {
						if (sid.getDdlValue(value) == null) {
							ddlValue = value;
						} else {
							ddlValue = sid.getDdlValue(value);
						}
					} else {
						try {
							ddlValue = sid.getDdlValue(value);
						} catch (Exception e) {
							if (" ".equals(value)) {
								return value;
							} else {
								return "no DDL value id:" + id + " / value: " + value ;
							}
						}
					}
					
					if (ddlValue != null) {
						return ddlValue;
					}else{
						return " ";
					}
				} else {
					return value; // all other types are returned as they are
				}
			} else {
				return "";
			}
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Returns null for every row other than a project, task or subtask.
	 */
	@Override
	public Image getColumnImage(Object element, int columnIndex) {
		ImageDescriptor descriptor = null;
		Image image = null;
		if (!(element instanceof Model)) {
			return image;
		}

		if (element instanceof Project || element instanceof Task || element instanceof Subtask) {
			IModel model= (IModel) element;
			Field field = model.getField(columnIndex);
			if (field != null) {
				// Fields of type "I" show the link image only when the row has a non-empty URLLNK;
				// this image is not cached here, so dispose does not free it.
				if ("I".equals(field.getType())) {
					String urllnkValue = model.getFieldValue("URLLNK");
					if (urllnkValue != null && !urllnkValue.equals("")) {
						image = urlImage;
					}
				} else if (STATUS_FIELD_NAMES.contains(field.getId())) {
					descriptor = MdPlugin.getImageDescriptor("icons/edit.gif");
					image = g_imageCache.get(descriptor);
					if (image == null) {
						image = descriptor.createImage();
						g_imageCache.put(descriptor, image);
					}
				}
			}
		}
		return image;
	}

	@Override
	public void addListener(ILabelProviderListener listener) {
		// do nothing
	}

	/**
	 * Frees the cached status images; images returned earlier are unusable afterwards.
	 */
	@Override
	public void dispose() {
		for (Iterator<Image> i = g_imageCache.values().iterator(); i.hasNext();) {
			Image image = i.next();
			image.dispose();
		}
		g_imageCache.clear();
	}

	/**
	 * Answering false tells the viewer that no property change requires a label refresh.
	 */
	@Override
	public boolean isLabelProperty(Object element, String property) {
		return false;
	}

	@Override
	public void removeListener(ILabelProviderListener listener) {
		// do nothing
	}

	@Override
	public Font getFont(Object element) {
		return null;
	}

	/**
	 * Header rows get the title background, or dark gray in the dark theme. IH rows get the widget
	 * background or foreground colour, and other rows return null to keep the default.
	 */
	@Override
	public Color getBackground(Object element) {
		String className = element.getClass().getSimpleName();
		if (className.endsWith("Header")) {
			return backgroundHeader();
		}
		return getDifferentBackgroundForObject(element);
	}

	private Color backgroundHeader() {
		if (PreferenceHelper.isPreferenceOn("optimizeForDarkTheme")) {
			return SWTResourceManager.getColor(SWT.COLOR_DARK_GRAY);

		} else {
			return SWTResourceManager.getColor(SWT.COLOR_TITLE_BACKGROUND);

		}
	}

	private Color getDifferentBackgroundForObject(Object element) {
		if (!(element instanceof IHObject) && !(element instanceof IH)) {
			return null;
		} else {

			if (PreferenceHelper.isPreferenceOn("optimizeForDarkTheme")) {
				return SWTResourceManager.getColor(SWT.COLOR_WIDGET_FOREGROUND);

			} else {
				return SWTResourceManager.getColor(SWT.COLOR_WIDGET_BACKGROUND);
			}
		}
	}

	@Override
	public Color getForeground(Object element) {
		return null;
	}

	@Override
	public void setSessionId(Integer sessionId) {
		g_sessionId = sessionId;
	}

}
