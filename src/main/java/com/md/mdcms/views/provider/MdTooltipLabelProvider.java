/*
 * Supplies the text, icons, tooltips and background colours for one column of a table or tree
 * whose rows are model objects. The column is chosen by g_columnIndex, and the session by
 * g_sessionId, both set through setters before the viewer asks for labels. getText, getToolTipText
 * and getImage each read the Field at that column index and branch on the row's model type and the
 * field id. doImageLookup decides whether an "OPTION_" action column shows an icon, and
 * getIconDescriptor maps other field ids to icon files. Images are created once per descriptor,
 * held in g_imageCache and released in dispose.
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
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.jface.viewers.IFontProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.wb.swt.SWTResourceManager;

public abstract class MdTooltipLabelProvider extends ColumnLabelProvider implements IFontProvider, IColorProvider,
	MdConstants {

    /**
     * Used to report icon files that cannot be found and errors while loading icons.
     */
    protected static Logger LOG = LogManager.getLogger(MdTooltipLabelProvider.class);
    protected static List<String> STATUS_FIELD_NAMES = Arrays.asList(new String[] { "MMSTS", "MDTSKS" });

    // Key ist der Imagedescriptor und Value ist das Image
    protected Map<ImageDescriptor, Image> g_imageCache = new HashMap<>(10);
    /**
     * Passed to DateTimeUtil and MdStore.getDdl so dates, times and drop-down values are converted
     * for this session; it is null until setSessionId is called.
     */
    protected Integer g_sessionId;
    /**
     * Groups digits and keeps up to three fraction digits, using the default locale's symbols; for
     * example 1234567.5 becomes "1,234,567.5" in an English locale.
     */
    protected DecimalFormat g_decFormat1000 = new DecimalFormat("###,###,###,###,###.###");
    protected Map<String, List<Item>> g_optionlistItemsMap;
    /**
     * Every label, tooltip and image lookup reads the field at this index, so one provider
     * instance serves exactly one column.
     */
    protected int g_columnIndex;
    /**
     * Read only by getText, where pending rows show their second field's label in this column.
     */
    protected int g_columnIndexAfterFavourites;

    @Override
    public String getToolTipText(Object element) {
	// Elements that are not IModel are logged and get a "wO: " marker with their simple class name
	// instead of a tooltip; rows whose class name ends in "Header" get null.
	if (element instanceof IModel) {

	    IModel selectedObject = (IModel) element;
	    String modelClass = selectedObject.getClass().getSimpleName();
	    String tooltipText = null;

	    if (!modelClass.endsWith("Header")) {
		Field field = selectedObject.getField(g_columnIndex);
		if (field != null) {
		    String id = field.getId();
		    if (id.startsWith("OPTION_"))
		    {
			// Option columns get a tooltip, the field value, only when doImageLookup returned an
			// action name, which is the case where an icon is drawn.
			String imageName = this.doImageLookup(selectedObject, id);

			if (!imageName.equals("true") && !imageName.equals("false")) {
			    tooltipText = field.getValue();
			}
		    } else if (selectedObject.checkImageAndTooltipOk(id)) {
			// Any column of a local link row (REMOTE not set) shows this fixed hint rather than a
			// per-field tooltip.
			if (selectedObject instanceof Links && !selectedObject.isFieldValue("REMOTE")) {
			    tooltipText = "Open attachment";
			} else {

			    if (id.equals("MDRFP"))
			    {
				// The tooltip key depends on the count: a value of 3 uses key "MDRFP" and a value
				// of 0 uses "MDRFP0", the same key getIconDescriptor uses for the icon.
				if (selectedObject.getIntegerFieldValue("MDRFP") > 0) {
				    tooltipText = MdStore.fieldNameToTooltipMap.get(id);
				} else {
				    tooltipText = MdStore.fieldNameToTooltipMap.get(id + "0");
				}
			    } else if (COLUMNS_FOR_1000_SEPARATOR.contains(id) && !field.getValue().equals("")) {
				// Repeats the number with grouping; non-numeric text here makes Double.parseDouble
				// throw a NumberFormatException.
				tooltipText = g_decFormat1000.format(Double.parseDouble(field.getValue()));
			    } else {

				boolean showTooltip = true;

				// Fields in this set get no tooltip when their value is empty or zero, matching
				// the icon suppression in getIconDescriptor.
				if (MdStore.fieldNameNoValueSuppressIcon.contains(id)) {
				    if (MdUtil.isNullOrEmptyOrZero(field.getValue())) {
					showTooltip = false;
				    }
				}

				// kein Tooltip auf dem MDLVL bei Level oder ExternalReferenceLevel
				if (id.equals("MDLVL")
					&& (selectedObject instanceof ExternalReferenceLevel || selectedObject instanceof Level)) {
				    showTooltip = false;
				}

				if (showTooltip) {
				    tooltipText = MdStore.fieldNameToTooltipMap.get(id);
				}
			    }
			}
		    }
		}
	    }

	    // Null tells the viewer to show no tooltip.
	    return tooltipText;
	} else {
	    MdLog.logInfo("Not the right object: " + element.getClass().getName());
	}
	return "wO: " + element.getClass().getSimpleName();
    }

    @Override
    public String getText(Object element) {
	if (element instanceof IModel) {
	    IModel model = (Model) element;
	    String modelClass = model.getClass().getSimpleName();

	    // Header rows show the header item's text, except in favourite columns, which fall through
	    // to null.
	    if (modelClass.endsWith("Header")) {
		if (model.getHeader(g_columnIndex) != null) {
		    Item item = model.getHeader(g_columnIndex);
		    if (!item.isFavourite()) {
			return model.getHeader(g_columnIndex).getValue();
		    }
		}
	    } else if (model instanceof PendingMdObject) {
		// Pending rows show only the labels of their first two fields: the first in column 0, the
		// second in the column after the favourites.
		if (g_columnIndex == 0) {
		    return model.getFieldList().get(0).getLabel();
		} else if (g_columnIndex == g_columnIndexAfterFavourites) {
		    return model.getFieldList().get(1).getLabel();
		}
	    } else if (element instanceof ExpandObject) { // Only the first column contains text
		if (g_columnIndex == 0) {
		    return element.toString();
		}
	    } else {
		Field field = model.getField(g_columnIndex);

		if (field != null) {

		    String id = field.getId();
		    if (id.startsWith("OPTION_")) {
			// Option columns show only an icon, so their text is empty.
			return "";
		    } else {

			String type = field.getType();
			String value = field.getValue();

			// A missing visibility flag counts as visible; any text other than "true" (ignoring
			// case) hides the value.
			boolean visible = field.getVisible() == null ? true
				: Boolean.parseBoolean(field.getVisible());
			if (visible) {

			    // Only IFSFileObject and RapidCopyStatus rows with a non-empty value in a
			    // thousand-separator column skip this branch and are formatted at the else below;
			    // all other rows are rendered by type code.
			    if (! (model instanceof IFSFileObject ||  model instanceof RapidCopyStatus) || !COLUMNS_FOR_1000_SEPARATOR.contains(id)
				    || value.equals("")) {
				// Type codes: "A" is shown raw, "D" and "T" are converted for the session, "L" is
				// looked up in a drop-down list, and any other code is shown raw.
				if ("A".equals(type)) {
				    return value;
				} else if ("D".equals(type)) {
				    return DateTimeUtil.convertDateToExtern(value, g_sessionId);
				} else if ("T".equals(type)) {
				    return DateTimeUtil.convertTimeToExtern(field, g_sessionId);
				} else if ("L".equals(type)) {
				    String ddlValue = " ";

				    if ("".equals(value)) {
					// An empty value becomes a single space so it can be used as the key for the
					// blank drop-down entry.
					value = " ";
				    }

				    SelectItemData sid = MdStore.getDdl(g_sessionId, field);
				    // When custom values are allowed, a value missing from the list is shown as
				    // typed instead of failing.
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
					    // When the lookup throws, a blank value is shown as a blank; any other
					    // value produces a diagnostic naming the field id and value.
					    if (" ".equals(value)) {
						return value;
					    }
					    return "no DDL value id:" + id + " / value: " + value;
					}
				    }

				    // A lookup that finds nothing shows a single space.
				    if (ddlValue != null) {
					return ddlValue;
				    } else {
					return " ";
				    }
				} else {
				    return value;
				}
			    } else {
				return "" + g_decFormat1000.format(Double.parseDouble(value));
			    }
			} else {
			    return "";
			}
		    }
		}
	    }
	    // Null is returned when there is no field at this column or the row matched no case above.
	    return null;
	} else {
	    MdLog.logInfo("Not the right object in list tree: " + element.getClass().getName());
	}
	return "wO: " + element.getClass().getSimpleName();
    }

    @Override
    public Image getImage(Object element) {

	// The descriptor is first resolved by type-specific branches, then by the generic fallback
	// below, and finally turned into a cached Image.
	ImageDescriptor descriptor = null;
	Image image = null;

	if (element instanceof IModel) {
	    IModel model = (IModel) element;

	    Field field = model.getField(g_columnIndex);

	    if (field != null) {

		String id = field.getId();
		String fieldValue = field.getValue();

		// MdObject rows skip the type branches and get icons only from the generic fallback.
		if (!(element instanceof MdObject)) {

		    if (model instanceof Links) {
			// Zeigt einen Link mit Image an
			if (field.getId().equals("MDATTN") && !model.isFieldValue("REMOTE")) {
			    descriptor = model.getLinkIcon();
			} else {
			    String imageName = this.doImageLookup(model, id);
			    // "true" means the field is not an option column, so descriptor stays null and the
			    // fallback looks up an icon by field id; "false" means the action is hidden.
			    if (imageName.equals("true")) {
				imageName = id;
			    } else if (imageName.equals("false")) {
				descriptor = null;
			    } else {
				// The action name is lower-cased into a file name, for example "ADD" becomes
				// "icons/add.gif"; if that is missing, the field's own image name is tried.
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
			// File rows have fixed icon columns: 0 for file or folder, 1 for edit source and 2 for
			// the commit state; other columns get no icon from this branch.
			if (g_columnIndex < 3) {
			    if (g_columnIndex == 0) {
				descriptor = model.getFileFolderDescriptor();
			    } else if (g_columnIndex == 1) {
				descriptor = model.getEditSourceIcon();
			    } else if (g_columnIndex == 2) {
				String imagePath = model.getCommitIcon();
				if (imagePath != null) {
				    descriptor = MdPlugin.getImageDescriptor(imagePath);
				}
			    }
			}
		    } else if (element instanceof MdxrefSource) {
			String imageName = this.doImageLookup(model, id);
			if (imageName.equals("true")) {
			    imageName = id;
			} else if (imageName.equals("false")) {
			    descriptor = null;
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

		    // All other objects
		    else {

			// kein Icon auf dem MDLVL bei Level oder ExternalReferenceLevel
			if (id.equals("MDLVL")
				&& (model instanceof ExternalReferenceLevel || model instanceof Level)) {
			    // Returning here skips both the fallback and the cache.
			    return null;
			} else if (id.equals("EXTNAM")) {
			    // This image is returned directly, bypassing the cache; when VIEW is disabled,
			    // descriptor stays null and the fallback decides.
			    if (!model.getDisabledActionIds().contains("VIEW")) {
				return viewImage;
			    }
			} else if (fieldValue != null && !fieldValue.trim().equals("")) {

			    String imageName = this.doImageLookup(model, id);
			    if (imageName.equals("true")) {
				imageName = id;
			    } else if (imageName.equals("false")) {
				descriptor = null;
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

			// Vergebene Zeiten
			if (descriptor == null && element instanceof TimeEntry) {
			    descriptor = getIconDescriptor(model, field);
			}
		    }
		}

		if (descriptor == null) {
		    // MDPROJ never gets a fallback icon.
		    if (!id.equals("MDPROJ")) {
			if (field != null) {

			    // Retrieve the action registered for the field
			    String actionId = MdStore.fieldToActionMap.get(id);
			    boolean enabled = true;

			    // Check if the current action is disabled at the object
			    if (actionId != null && ContextMenuHelper.isActionDisabled(model, actionId)) {
				enabled = false;
			    }

			    // A field icon is shown only when the field's mapped action is enabled and the
			    // value is not blank.
			    if (enabled) {
				if (fieldValue != null && !fieldValue.trim().equals("")) {
				    descriptor = getIconDescriptor(model, field);
				}
			    }

			    // View
			    if (descriptor == null && id.equals("MSSCRV")) {
				descriptor = viewDescriptor;
			    }
			}
		    }
		}

		// Equal descriptors share one Image, so many rows showing the same icon create it only
		// once; the provider owns these images until dispose.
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

    @Override
    public void dispose() {
	// Frees every cached image before the superclass cleanup; emptying the map means any later
	// getImage call would create new images.
	for (Image image : g_imageCache.values()) {
	    image.dispose();
	}
	g_imageCache.clear();
	super.dispose();
    }

    @Override
    public Color getBackground(Object element) {
	String className = element.getClass().getSimpleName();

	// Header rows and pending rows share the header colour; the dark-theme preference switches it
	// to dark gray.
	if (className.endsWith("Header")) {
	    return backgroundHeader();
	} else if (element instanceof PendingMdObject) {
	    return backgroundHeader();
	} else {
	    return getDifferentBackgroundForObject(element);
	}

    }

    private Color backgroundHeader() {

	if (PreferenceHelper.isPreferenceOn("optimizeForDarkTheme")) {
	    return SWTResourceManager.getColor(SWT.COLOR_DARK_GRAY);
	} else {
	    return SWTResourceManager.getColor(SWT.COLOR_TITLE_BACKGROUND);
	}
    }

    private Color getDifferentBackgroundForObject(Object element) {
	// Only IHObject and IH rows get a widget colour; null lets the viewer use its default
	// background.
	if (!(element instanceof IHObject || element instanceof IH)) {
	    return null;
	}

	if (PreferenceHelper.isPreferenceOn("optimizeForDarkTheme")) {
	    return SWTResourceManager.getColor(SWT.COLOR_WIDGET_FOREGROUND);
	} else {
	    return SWTResourceManager.getColor(SWT.COLOR_WIDGET_BACKGROUND);
	}
    }

    /**
     * Returns "true" for ids that are not option columns, "false" when the option icon is hidden,
     * or otherwise the action name; for example "OPTION_EXCEL" on a tree row without children
     * gives "false", and with children gives "EXCEL".
     */
    public String doImageLookup(IModel selectedObject, String id) {
	if (id.startsWith("OPTION_")) {
	    String actionId = id.replace("OPTION_", "");

	    // FILLER options are placeholders and never show an icon.
	    if (actionId.startsWith("FILLER")) {
		return "false";
	    }

	    try {
		if (ContextMenuHelper.isActionDisabled(selectedObject, actionId)) {
		    return "false";
		} else {
		    // Bei freien Objekten einen anderen Namen
		    if (selectedObject instanceof MdObject && actionId.equals("ADD")) {
			return "ADDOBJ";
		    }

		    // Excel Export: Nur wenn Dataset auch Kinder hat
		    if (actionId.equals("EXCEL") && selectedObject instanceof ITreeObject) {
			if (!((ITreeObject) selectedObject).hasChildren()) {
			    return "false";
			}
		    }
		}
	    } catch (Exception e) {
		// A failure while checking the action's state hides the icon rather than breaking
		// rendering.
		return "false";
	    }
	    return actionId;
	} else {
	    return "true";
	}
    }

    /**
     * Icon fuer das angegebene Feld suchen
     */
    protected ImageDescriptor getIconDescriptor(IModel modelObject, Field field) {
	String fieldId = null;

	if (field != null) {
	    if (field.canVisible() && field.getId() != null) {

		String value = field.getValue();
		fieldId = field.getId();

		boolean loadDescriptor = true;

		// Empty or zero values suppress the icon for fields in this set, except MDRFP, whose zero
		// state gets its own icon through the "MDRFP0" key.
		if (MdStore.fieldNameNoValueSuppressIcon.contains(fieldId)) {
		    if (MdUtil.isNullOrEmptyOrZero(value)) {
			loadDescriptor = false;

			if (fieldId.equals("MDRFP")) {
			    loadDescriptor = true;
			}
		    }
		}

		if (modelObject != null) {
		    if (!(modelObject).checkImageAndTooltipOk(fieldId)) {
			loadDescriptor = false;
		    }
		}

		try {

		    if (!loadDescriptor) {
			return null;
		    }

		    // Do not load icons if column specific icons are hidden
		    if (PreferenceHelper.isPreferenceOn("hideColumnSpecificIcons")) {
			return null;
		    }

		    // For example MDRFP with value "0" becomes key "MDRFP0", which selects the zero-count
		    // icon.
		    if (MdUtil.isNullOrEmptyOrZero(value)) {
			if (fieldId.equals("MDRFP")) {
			    fieldId = fieldId.concat("0");
			}
		    }

		    // Webhook rows show no icon for a zero MDRFP count.
		    if (modelObject instanceof GitWebhookObject) {
			if (fieldId.equals("MDRFP0")) {
			    return null;
			}
		    }

		    // The icon name comes from the field-to-icon map; any exception is logged and null is
		    // returned.
		    return MdPlugin.getImageDescriptor("icons/" + MdStore.fieldNameToIconNameMap.get(fieldId) + ".gif");
		} catch (Exception e) {
		    LOG.error("loadDescriptor error id: " + fieldId, e);
		}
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

    /**
     * Must be set before the viewer requests labels, since every lookup reads it.
     */
    public void setColumnIndex(int columnIndex) {
	g_columnIndex = columnIndex;
    }

    public void setColumnIndexAfterFavourites(int i) {
	g_columnIndexAfterFavourites = i;
    }

    public int getColumnIndexAfterFavourites() {
	return g_columnIndexAfterFavourites;
    }

    public void setOptionlistItemsMap(Map<String, List<Item>> optionlistItemsMap) {
	this.g_optionlistItemsMap = optionlistItemsMap;

    }

}
