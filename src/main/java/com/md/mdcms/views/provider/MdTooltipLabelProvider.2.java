/*
 * Supplies a JFace viewer column with the tooltip, text, icon and background of each model row,
 * always reading the Field at g_columnIndex of that row. Header rows, recognised by a class simple
 * name ending in "Header", get header text and a header background but no tooltip. For OPTION_
 * columns, doImageLookup turns the action part of the id into an icon name, or into "false" when
 * the action is disabled, and the same answer decides whether the cell has a tooltip. Icons come
 * from MdPlugin descriptors, and the Image objects made from them are cached in g_imageCache until
 * dispose. The session id and column indexes must be set through the setters before rendering,
 * because every lookup reads them.
 */
package com.md.mdcms.views.provider;

import com.md.mdcms.DateTimeUtil;
import com.md.mdcms.MdConstants;
import com.md.mdcms.MdLog;
import com.md.mdcms.MdPlugin;
import com.md.mdcms.MdStore;
import com.md.mdcms.MdUtil;
import com.md.mdcms.model.ExpandObject;
import com.md.mdcms.model.ExternalReferenceLevel;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.GitWebhookObject;
import com.md.mdcms.model.IFSFileObject;
import com.md.mdcms.model.IH;
import com.md.mdcms.model.IHObject;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.ITreeObject;
import com.md.mdcms.model.Item;
import com.md.mdcms.model.Level;
import com.md.mdcms.model.Links;
import com.md.mdcms.model.MdObject;
import com.md.mdcms.model.MdxrefSource;
import com.md.mdcms.model.Model;
import com.md.mdcms.model.PendingMdObject;
import com.md.mdcms.model.RapidCopyStatus;
import com.md.mdcms.model.TimeEntry;
import com.md.mdcms.preferences.PreferenceHelper;
import com.md.mdcms.views.helper.ContextMenuHelper;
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
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.jface.viewers.IFontProvider;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * The TooltipLabelProvider provides Tooltip for the different columns.
 * The static map MdStore.fieldNameToTooltipMap is used.
 */
public abstract class MdTooltipLabelProvider extends ColumnLabelProvider implements IFontProvider, IColorProvider, MdConstants {
	protected static Logger LOG = LogManager.getLogger(MdTooltipLabelProvider.class);

	protected static List<String> STATUS_FIELD_NAMES = Arrays.asList("MMSTS", "MDTSKS");

	/**
	 * Owns every Image created by getImage, keyed by its descriptor, so each icon is created once
	 * and freed in dispose.
	 */
	protected Map<ImageDescriptor, Image> g_imageCache = new HashMap<>(10);
	protected Integer g_sessionId;
	/**
	 * Groups digits and keeps up to three decimals; with an English locale "1234567.5" becomes
	 * "1,234,567.5".
	 */
	protected DecimalFormat g_decFormat1000 = new DecimalFormat("###,###,###,###,###.###");
	protected Map<String, List<Item>> g_optionlistItemsMap;
	/**
	 * Index of the column this provider renders; it is passed to getField and getHeader on each
	 * call.
	 */
	protected int g_columnIndex;
	/**
	 * Column in which a PendingMdObject shows the label of its second field.
	 */
	protected int g_columnIndexAfterFavourites;

	
	public MdTooltipLabelProvider() {
		super();
	}

	/**
	 * Returns null when the cell has no tooltip; a non-IModel element yields "wO: " plus its class
	 * name, so the mismatch shows in the UI.
	 */
	@Override
	public String getToolTipText(Object element) {
		if (!(element instanceof IModel)) {
			MdLog.logInfo("Not the right object: " + element.getClass().getName());
			return "wO: " + element.getClass().getSimpleName();
		}
		IModel selectedObject = (IModel) element;
		String modelClass = selectedObject.getClass().getSimpleName();
		String tooltipText = null;

		if (!modelClass.endsWith("Header")) { // header rows get no tooltip
			Field field = selectedObject.getField(g_columnIndex);
			if (field != null) {
				String id = field.getId();
				if (id.startsWith("OPTION_")) {
					String imageName = doImageLookup(selectedObject, id);

					// Because the id starts with OPTION_, the lookup returns only "false" or an
					// action name here; "false" (FILLER column or disabled action) means no
					// tooltip, otherwise the field value itself is the tooltip.
					if (imageName.equals("true") || imageName.equals("false")) {
						// no tooltip when image is true or false
					} else {
						tooltipText = field.getValue();
					}
				} else if (selectedObject.checkImageAndTooltipOk(id)) {
					// Local attachments (REMOTE not set) in a Links row get a fixed hint instead
					// of the mapped tooltip.
					if (selectedObject instanceof Links && !selectedObject.isFieldValue("REMOTE")) {
						tooltipText = "Open attachment";
					}else if (id.equals("MDRFP")) {
						// A positive MDRFP count uses the tooltip stored under "MDRFP", and zero
						// or less uses the one stored under "MDRFP0", matching the icon picked in
						// getIconDescriptor.
						if (selectedObject.getIntegerFieldValue("MDRFP") > 0) {
							tooltipText = MdStore.fieldNameToTooltipMap.get(id);
						} else {
							tooltipText = MdStore.fieldNameToTooltipMap.get(id + "0"); // MDRFP0
						}
					} else if (COLUMNS_FOR_1000_SEPARATOR.contains(id) && !field.getValue().equals("")) {
						// The tooltip shows the full number with grouping, for example
						// "1,234,567.5", and is skipped for an empty value.
						tooltipText = g_decFormat1000.format(Double.parseDouble(field.getValue()));
					} else {
						boolean showTooltip = true;
						// Columns whose icon is suppressed when the value is empty or zero also
						// lose their tooltip, so a tooltip never appears without its icon.
						if (MdStore.fieldNameNoValueSuppressIcon.contains(id) && MdUtil.isNullOrEmptyOrZero(field.getValue())) {
							showTooltip = false;
						}
						// Level rows get no icon for MDLVL in getImage, so the tooltip is dropped
						// as well.
						if (id.equals("MDLVL") && (selectedObject instanceof ExternalReferenceLevel || selectedObject instanceof Level)) {
							showTooltip = false;
						}
						if (showTooltip) {
							tooltipText = MdStore.fieldNameToTooltipMap.get(id);
						}
					}
				}
			}
		}
		return tooltipText;
	}
	
	
	/**
	 * Header rows return the header item's value unless the column is a favourite. Pending objects
	 * show the label of field 0 in column 0 and of field 1 in g_columnIndexAfterFavourites.
	 * ExpandObject shows its toString in column 0, and other models format the field by type.
	 * Every unmatched case returns null.
	 */
	@Override
	public String getText(Object element) {
		if (!(element instanceof IModel)) {
			MdLog.logInfo("Not the right object in list tree: " + element.getClass().getName());
			return "wO: " + element.getClass().getSimpleName();
		}
		IModel model = (Model) element;
		String modelClass = model.getClass().getSimpleName();
		if (modelClass.endsWith("Header")) {
			if( model.getHeader(g_columnIndex) != null) {
				Item item = model.getHeader(g_columnIndex);
				// set text only if column is not a favourite
				if (!item.isFavourite()) {
					return model.getHeader(g_columnIndex).getValue();
				}
			}
		} else if (model instanceof PendingMdObject) {
			if (g_columnIndex == 0) {
				// for 1st text column
				return ((Field) model.getFieldList().get(0)).getLabel();
			} else if (g_columnIndex == g_columnIndexAfterFavourites) {
				// for 2nd text column
				return ((Field) model.getFieldList().get(1)).getLabel();
			}
		} else if (element instanceof ExpandObject) {
			if (g_columnIndex == 0) {
				return element.toString();
			}
		} else {
			Field field = model.getField(g_columnIndex);
			if (field != null) {
				String id = field.getId();
				if (id.startsWith("OPTION_")) {
					// Option columns carry only an icon, so their text is always empty.
					return "";
				}
				String type = field.getType();
				String value = field.getValue();
				// A missing visible flag counts as visible; a hidden field renders as an empty
				// string.
				boolean visible = (field.getVisible() == null ? true : Boolean.parseBoolean(field.getVisible()));
				if (visible) {
					// Only IFS file and rapid copy rows get digit grouping in the cell text; other
					// models show the raw value.
					if ((model instanceof IFSFileObject || model instanceof RapidCopyStatus) && COLUMNS_FOR_1000_SEPARATOR.contains(id) && !value.equals("")) {
						return g_decFormat1000.format(Double.parseDouble(value));
					} else if ("A".equals(type)) {
						return value;
					} else if ("D".equals(type)) {
						return DateTimeUtil.convertDateToExtern(value, g_sessionId);
					} else if ("T".equals(type)) {
						return DateTimeUtil.convertTimeToExtern(field, g_sessionId);
					} else if ("L".equals(type)) {
						String ddlValue = " ";
						// An empty value is swapped for a single space before the lookup, so an
						// empty selection is looked up under the blank key.
						if ("".equals(value)) {
							value = " ";
						}
						SelectItemData sid = MdStore.getDdl(g_sessionId, field);
						// For lists that allow custom values, a value with no list entry is shown
						// as typed.
						if (sid.isWithCustomValue()) {
							if (sid.getDdlValue(value) == null) {
								ddlValue = value;
							} else {
								ddlValue = sid.getDdlValue(value);
							}
						} else {
							// A failed lookup shows the blank unchanged, or a diagnostic string
							// naming the field id and the value.
							try {
								ddlValue = sid.getDdlValue(value);
							} catch (Exception e) {
								if (" ".equals(value)) {
									return value;
								} else {
									return "no DDL value id:" + id + " / value: " + value;
								}
							}
						}

						// A null from the lookup renders as a single space.
						if (ddlValue != null) {
							return ddlValue;
						} else {
							return " ";
						}
					} else {
						return value;
					}
				} else {
					return "";
				}
			}
		}

		return null;
	}

	/**
	 * Picks an ImageDescriptor by row type, then, if none was found, falls back to the icon mapped
	 * for the field, provided its action is not disabled and the cell has a value. The Image is
	 * then served from g_imageCache or created and cached. A null result means no icon.
	 */
	@Override
	public Image getImage(Object element) {
		ImageDescriptor descriptor = null;
		Image image = null;

		if (element instanceof IModel) {
			IModel model = (IModel) element;
			Field field = model.getField(g_columnIndex);

			if (field != null) {
				String id = field.getId();
				String value = field.getValue();
				// No row-specific icon for MdObject, so its cells rely only on the field-icon
				// fallback below.
				if (element instanceof MdObject) {
					// ===========================================================================================
					// =========================== MdObject Images ===============================================
					// ===========================================================================================

				} else if (model instanceof Links) {
					// Local attachment rows show the icon chosen by the link itself.
					if (field.getId().equals("MDATTN") && !model.isFieldValue("REMOTE")) {
						descriptor = model.getLinkIcon();
					} else {
						String imageName = doImageLookup(model, id);

						// "true" means the column is not an option column; the descriptor stays
						// null, so only the fallback after this branch can supply an icon.
						if (imageName.equals("true")) {
							imageName = id; // no icon needed just return the id as imageName
						} else if (imageName.equals("false")) {
							// do nothing
						} else {
							// Action names map to lowercase gif files, for example "OPTION_EXCEL"
							// to "icons/excel.gif"; if that file is missing, the image name stored
							// on the field is tried.
							imageName = imageName.toLowerCase();
							descriptor = MdPlugin.getImageDescriptor("icons/" + imageName + ".gif");
							if (descriptor == null) {
								MdLog.logInfo(LOG, "image for requestcode: " + imageName + " not found!");
								descriptor = MdPlugin.getImageDescriptor("icons/" + field.getImage());
								if (descriptor == null) {
									MdLog.logInfo(LOG, "image for image: " + field.getImage() + " not found!");
								}
							}
						}
					}
				} else if (model instanceof IFSFileObject) {
					// IFS rows use columns 0 to 2 for folder, edit-source and commit icons; the
					// commit icon is a path that can be null.
					if (g_columnIndex < 3) {
						if( g_columnIndex==0 ) {
							descriptor = model.getFileFolderDescriptor();
						}else if( g_columnIndex==1 ) {
							descriptor = model.getEditSourceIcon();
						}else if( g_columnIndex==2 ) {
							String imagePath=model.getCommitIcon();
							if(imagePath!=null) {
								descriptor = MdPlugin.getImageDescriptor(imagePath);
							}
						}
					}
				} else if (element instanceof MdxrefSource) {
					String imageName = doImageLookup(model, id);

					if (imageName.equals("true")) {
						imageName = id; // no icon needed just return the id as imageName
					} else if (imageName.equals("false")) {
						// do nothing
					} else {
						imageName = imageName.toLowerCase();
						descriptor = MdPlugin.getImageDescriptor("icons/" + imageName + ".gif");
						if (descriptor == null) {
							MdLog.logInfo(LOG, "image for requestcode: " + imageName + " not found!");
							descriptor = MdPlugin.getImageDescriptor("icons/" + field.getImage());
							if (descriptor == null) {
								MdLog.logInfo(LOG, "image for image: " + field.getImage() + " not found!");
							}
						}
					}
				} else {
					// ===========================================================================================
					// =========================== general object images =========================================
					// ===========================================================================================
					// means this is not a MdObject (a standard object)

					if (id.equals("MDLVL") && (model instanceof ExternalReferenceLevel || model instanceof Level)) {
						return null;
					} else if (id.equals("EXTNAM")) {
						if (!model.getDisabledActionIds().contains("VIEW")) {
							return viewImage;
						}
					} else if (value != null && !value.trim().equals("")) {
						String imageName = doImageLookup(model, id);

						if (imageName.equals("true")) {
							imageName = id; // no icon needed just return the id as imageName
						} else if (imageName.equals("false")) {
							// do nothing
						} else {
							imageName = imageName.toLowerCase();
							descriptor = MdPlugin.getImageDescriptor("icons/" + imageName + ".gif");
							if (descriptor == null) {
								MdLog.logInfo(LOG, "image for requestcode: " + imageName + " not found!");
								descriptor = MdPlugin.getImageDescriptor("icons/" + field.getImage());
								if (descriptor == null) {
									MdLog.logInfo(LOG, "image for image: " + field.getImage() + " not found!");
								}
							}
						}
					}

					// Time entries may still get the mapped column icon when the lookup yielded
					// nothing.
					if (descriptor == null && element instanceof TimeEntry) {
						descriptor = getIconDescriptor(model, field);
					}
				}

				// The MDPROJ column never gets a fallback icon.
				if (descriptor == null && !id.equals("MDPROJ")) { // project column
					if (field != null) {
						// if there is an action possible and it is not
						// disabled
						String actionId = MdStore.fieldToActionMap.get(field.getId());
						boolean enabled = true;
						// An action tied to this field that is disabled for the row suppresses the
						// icon.
						if (actionId != null && ContextMenuHelper.isActionDisabled(model, actionId)) {
							enabled = false;
						}
						if (enabled) {
							// and the cell has a value the image should be returned
							if (value != null && !value.trim().equals("")) {
								descriptor = getIconDescriptor(model, field);
							}
						}

						if (descriptor == null) {
							// MSSCRV falls back to the view icon even when the cell is empty or
							// its action is disabled.
							if (id.equals("MSSCRV")) {
								descriptor = viewDescriptor; // Screen View
							}
						}

					}
				}

				// Reusing cached images avoids creating a new native image on each repaint.
				if (descriptor != null) {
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

	/**
	 * Frees every cached image; images returned earlier are invalid after this call.
	 */
	@Override
	public void dispose() {
		for (Iterator<Image> i = g_imageCache.values().iterator(); i.hasNext();) {
			Image image = i.next();
			image.dispose();
		}
		g_imageCache.clear();
		super.dispose();
	}
	
	/**
	 * Header and pending rows share the header colour, IH rows get their own shade, and all other
	 * rows return null, which keeps the viewer default.
	 */
	@Override
	public Color getBackground(Object element) {
		String className = element.getClass().getSimpleName();
		if (className.endsWith("Header")) {
			return backgroundHeader();
		}

		if (element instanceof PendingMdObject) {
			return backgroundHeader();
		}

		return getDifferentBackgroundForObject(element);
	}
	
	private Color backgroundHeader() {
		// The dark-theme preference selects which of two palette colours is returned.
		if (PreferenceHelper.isPreferenceOn("optimizeForDarkTheme")) {
			return SWTResourceManager.getColor(16);
		} else {
			return SWTResourceManager.getColor(31);
		}
	}

	private Color getDifferentBackgroundForObject(Object element) {
		if (!(element instanceof IHObject) && !(element instanceof IH)) {
			return null;
		} else {

			if (PreferenceHelper.isPreferenceOn("optimizeForDarkTheme")) {
				return SWTResourceManager.getColor(21);
			} else {
				return SWTResourceManager.getColor(22);
			}
		}
	}
	
	/**
	 * Returns "true" for ids without the OPTION_ prefix. For option columns it returns "false"
	 * when no icon should show (FILLER, disabled action, EXCEL on a tree object without children,
	 * or any exception), and otherwise an icon or action name, such as "ADDOBJ" for ADD on an
	 * MdObject.
	 */
	public String doImageLookup(IModel selectedObject, String id) {
		if (id.startsWith("OPTION_")) {
			String actionId = id.replace("OPTION_", "");
			if (actionId.startsWith("FILLER")) {
				return "false";
			}
			try {
				// if action disabled, we just return false and will not
				// show an image
				if (ContextMenuHelper.isActionDisabled(selectedObject, actionId)) {
					return "false";
				}
				if (selectedObject instanceof MdObject && actionId.equals("ADD")) {
					// special case for MdObject should display "addObject"
					return "ADDOBJ"; // addObject
				}
				// the excel action is only shown for tree objects with children
				if (actionId.equals("EXCEL")) {
					// Rows that are not tree objects always get the EXCEL icon.
					if (!(selectedObject instanceof ITreeObject)) {
						return actionId;
					}
					if (((ITreeObject) selectedObject).hasChildren()) {
						return actionId;
					}
					return "false";
				}
				return actionId;
			} catch (Exception e) {
				return "false";
			} 
		}
		return "true";
	}
	
	
	/**
	 * Returns the gif mapped to the field id, or null when the field is hidden or has no id, when
	 * the model vetoes it, when its empty-value icon is suppressed, or when column icons are
	 * hidden by preference. MDRFP is exempt from the empty-value suppression so its "no value"
	 * icon can show.
	 */
	protected ImageDescriptor getIconDescriptor(IModel modelObject, Field field) {
		String id = null;
		if (field != null && field.canVisible() && field.getId() != null) {
			boolean loadDescriptor = true;
			String value = field.getValue();
			id = field.getId();
			if (MdStore.fieldNameNoValueSuppressIcon.contains(id) && MdUtil.isNullOrEmptyOrZero(value)) {
				loadDescriptor = false;
				if (id.equals("MDRFP")) { // special case MDRFP without value - show icon MDRFP0 instead
					loadDescriptor = true;
				}
			}
			// A null model skips this veto check.
			if (modelObject != null && !modelObject.checkImageAndTooltipOk(id)) {
				loadDescriptor = false;
			}

			try {
				if (loadDescriptor && !PreferenceHelper.isPreferenceOn("hideColumnSpecificIcons")) {
					// Example: MDRFP with value "0" becomes the key "MDRFP0", which looks up a
					// separate icon name.
					if (MdUtil.isNullOrEmptyOrZero(value) && id.equals("MDRFP")) {
						id = id + "0";
					}

					// special case for Git-Webhook
					if (modelObject instanceof GitWebhookObject) {
						// Git webhook rows do not show the MDRFP0 icon.
						if (id.equals("MDRFP0")) {
							// no Icon needed
							return null;
						}
					}
					
					return MdPlugin.getImageDescriptor("icons/" + MdStore.fieldNameToIconNameMap.get(id) + ".gif");
				} else {
					return null; // icon suppressed or column specific icons hidden
				}
			} catch (Exception e) {
				LOG.error("loadDescriptor error id: " + id, e);
			}
		}
		return null;
	}
	
	public void setSessionId(Integer sessionId) {
		g_sessionId = sessionId;
	}

	public Integer getSessionId() {
		return g_sessionId;
	}

	public void setColumnIndex(int columnIndex) {
		this.g_columnIndex = columnIndex;
	}

	public void setColumnIndexAfterFavourites(int columnIndexAfterFavourites) {
		this.g_columnIndexAfterFavourites = columnIndexAfterFavourites;
		
	}

	public int getColumnIndexAfterFavourites() {
		return this.g_columnIndexAfterFavourites;
		
	}

	public void setOptionlistItemsMap(Map<String, List<Item>> optionlistItemsMap) {
		this.g_optionlistItemsMap = optionlistItemsMap;
	}
	
}
