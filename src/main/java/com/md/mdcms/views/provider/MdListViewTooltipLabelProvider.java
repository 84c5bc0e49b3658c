/*
 * Supplies the text, tooltip, image and colours that a JFace table shows for each model row,
 * reading the Field at the current column from the IModel. The column is shared state:
 * setColumnIndex or getColumnText stores it in g_columnIndex, and getText, getImage,
 * getToolTipText and getBackground read whichever column was stored last, so the caller must set
 * the column before asking for that column's label. Field type codes choose the formatting: dates
 * and times go through DateTimeUtil with the session id, and list fields are resolved through the
 * session's select-item data from MdStore. Images are created once per descriptor and reused from
 * a cache.
 */
package com.md.mdcms.views.provider;

import com.md.mdcms.DateTimeUtil;
import com.md.mdcms.MdLog;
import com.md.mdcms.MdPlugin;
import com.md.mdcms.MdStore;
import com.md.mdcms.model.AttributeScript;
import com.md.mdcms.model.AzureStatusMapping;
import com.md.mdcms.model.AzureUserMapping;
import com.md.mdcms.model.CompareRFPWithBranch;
import com.md.mdcms.model.ExpandObject;
import com.md.mdcms.model.ExternalReferenceLevel;
import com.md.mdcms.model.FTPLog;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.IFSFileObject;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.Item;
import com.md.mdcms.model.Level;
import com.md.mdcms.model.MdObject;
import com.md.mdcms.model.MdObject_M;
import com.md.mdcms.model.Model;
import com.md.mdcms.model.ObjectHistory;
import com.md.mdcms.model.ObjectScript;
import com.md.mdcms.model.PendingMdObject;
import com.md.mdcms.model.RFPScript;
import com.md.mdcms.model.RapidCopyStatus;
import com.md.mdcms.model.ReusableObjectScript;
import com.md.mdcms.model.SourceImportDefinition;
import com.md.mdcms.preferences.PreferenceHelper;
import com.md.mdcms.views.helper.ContextMenuHelper;
import com.md.mdcms.views.model.SelectItemData;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.wb.swt.SWTResourceManager;

public class MdListViewTooltipLabelProvider extends ColumnLabelProvider
		implements IMdTableLabelProvider, IMdTableTooltipLabelProvider {

	/**
	 * Images keyed by their descriptor, so getImage and getColumnImage create each Image once and
	 * return the same instance on later calls.
	 */
	protected Map<ImageDescriptor, Image> g_imageCache = new HashMap<ImageDescriptor, Image>(11);
	/**
	 * Session id passed to the MdStore and DateTimeUtil lookups; it stays null with the
	 * no-argument constructor until setSessionId is called.
	 */
	protected Integer g_sessionId;
	/**
	 * Groups integer digits in threes and keeps up to three decimals, using the default locale's
	 * symbols; in an English locale "1234567.5" parsed as a double prints as "1,234,567.5".
	 */
	protected DecimalFormat g_decFormat1000 = new DecimalFormat("###,###,###,###,###.###");
	/**
	 * Column being rendered, read by every single-argument method here; it is overwritten by
	 * setColumnIndex and getColumnText.
	 */
	protected int g_columnIndex = 0;
	protected static Logger LOG = LogManager.getLogger(MdListViewTooltipLabelProvider.class);

	public MdListViewTooltipLabelProvider() {
		;
	}

	public MdListViewTooltipLabelProvider(Integer sessionId) {
		super();
		g_sessionId = sessionId;
	}

	@Override
	public String getToolTipText(Object element) {
		if (element instanceof IModel) {
			String tooltipText = null;
			IModel selectedObject = (IModel) element;
			String modelClass = selectedObject.getClass().getSimpleName();
			// Header rows, whose class simple name ends in "Header", never get a tooltip.
			if (!modelClass.endsWith("Header")) {
				Field field = selectedObject.getField(g_columnIndex);
				if (field != null) {
					String id = field.getId();
					// The tooltip is the field value only when the field has an id; an empty value
					// is turned into null so no tooltip appears.
					if (id != null) {
						tooltipText = field.getValue();
					}
				}
				if (tooltipText == null || tooltipText.equals("")) {
					tooltipText = null;
				}
			}
			return tooltipText;

		} else {
			// Elements that are not models are logged and get a short marker naming their class
			// instead of a tooltip.
			MdLog.logInfo("Not the right object: " + element.getClass().getName());
			return "wO: " + element.getClass().getSimpleName();
		}
	}

	/**
	 * @param element the object
	 * @return string
	 */
	public String getText(Object element) {
		String returnString = null;
		if (element instanceof IModel) {
			IModel model = (Model) element;
			String modelClass = model.getClass().getSimpleName();
			// Header rows show the header item's text for the column, except favourite items,
			// which show null.
			if (modelClass.endsWith("Header")) {
				if (model.getHeader(g_columnIndex) != null) {
					Item item = model.getHeader(g_columnIndex);
					if (!item.isFavourite()) {
						returnString = model.getHeader(g_columnIndex).getValue();
					}
				}
				return returnString;
			}
			// Pending objects show no text in any column.
			if (model instanceof PendingMdObject)
				return returnString;
			// Expand rows show their toString only in the first column and nothing elsewhere.
			if (element instanceof ExpandObject) {
				if (g_columnIndex == 0) {

					returnString = element.toString();
				}
			} else {
				Field field = model.getField(g_columnIndex);
				if (field != null) {
					String id = field.getId();
					// These two checks run before visibility: ids in
					// CompareRFPWithBranch.VISIBLE_HEADER_FIELDS give null and ids starting with
					// "OPTION_" give an empty string.
					if (CompareRFPWithBranch.VISIBLE_HEADER_FIELDS.contains(id)) {
						return null;
					}
					if (id.startsWith("OPTION_")) {
						return "";
					}
					String fieldType = field.getType();
					String fieldValue = field.getValue();
					// A missing visible flag counts as visible; otherwise the flag must parse as
					// "true", which Boolean.parseBoolean matches without regard to case.
					boolean visible = field.getVisible() == null || Boolean.parseBoolean(field.getVisible());
					if (visible) {
						// IFS file and rapid-copy rows format listed numeric columns with
						// grouping; the value is parsed as a double, so only non-empty numeric
						// text reaches the formatter.
						if ((((model instanceof IFSFileObject) || (model instanceof RapidCopyStatus))
								&& COLUMNS_FOR_1000_SEPARATOR.contains(id)) && !fieldValue.equals("")) {

							fieldValue = g_decFormat1000.format(Double.parseDouble(fieldValue));
							returnString = fieldValue;
						} else {
							// Type codes: "A" shows the raw value, "D" a date converted with the
							// session, "T" a time converted from the whole field, "L" a drop-down
							// lookup, and any other code the raw value.
							if ("A".equals(fieldType)) {
								returnString = fieldValue;
							} else if ("D".equals(fieldType)) {
								returnString = DateTimeUtil.convertDateToExtern(fieldValue, g_sessionId);
							} else if ("T".equals(fieldType)) {
								returnString = DateTimeUtil.convertTimeToExtern(field, g_sessionId);
							} else if ("L".equals(fieldType)) {
								String ddlValue = " ";
								// An empty list value is replaced by a single blank, which then
								// serves as the lookup key.
								if ("".equals(fieldValue)) {
									fieldValue = " ";
								}
								SelectItemData sid = MdStore.getDdl(g_sessionId, field);
								// When custom values are allowed, a value without a list entry is
								// shown as typed; otherwise a failing lookup shows the blank
								// itself for a blank value, or a message naming the id and value.
								if (sid.isWithCustomValue()) {
									if (sid.getDdlValue(fieldValue) == null) {
										ddlValue = fieldValue;
									} else {
										ddlValue = sid.getDdlValue(fieldValue);
									}
								} else {
									try {
										ddlValue = sid.getDdlValue(fieldValue);
									} catch (Exception e) {
										if (" ".equals(fieldValue))
											return fieldValue;
										return "no DDL value id:" + id + " / value: " + fieldValue;
									}
								}
								// A null lookup result shows as a single blank rather than null.
								if (ddlValue != null) {
									returnString = ddlValue;
								} else {
									returnString = " ";
								}
							} else {
								returnString = fieldValue;
							}
						}
					} else {
						// Invisible fields render as an empty string.
						returnString = "";
					}
				}
			}
		} else {
			MdLog.logInfo("Not the right object in list tree: " + element.getClass().getName());
			return "wO: " + element.getClass().getSimpleName();
		}

		return returnString;
	}

	/**
	 * @param element the object
	 * @return image
	 */
	public Image getImage(Object element) {
		Image image = null;
		ImageDescriptor descriptor = null;
		if (element instanceof IModel) {
			IModel model = (IModel) element;
			Field field = model.getField(g_columnIndex);
			if (field != null) {
				String fieldId = field.getId();
				String fieldValue = field.getValue();
				// Visibility here uses canVisible, while getText parses the visible string itself.
				boolean visible = field.getVisible() == null || field.canVisible();
				if (visible) {
					// Action columns get fixed icons; VIEWBRN shows the view icon only when BRNFIL
					// has a value, and RESSTS shows a selected checkbox for values starting with
					// "R", else a cleared one.
					if (fieldId.equals("VIEWRFP")) {
						descriptor = viewDescriptor;
					} else if (fieldId.equals("EDITRFP")) {
						descriptor = editDescriptor;
					} else if (fieldId.equals("VIEWBRN")) {
						String brnfilValue = model.getFieldValue("BRNFIL");
						if (brnfilValue != null && !brnfilValue.equals("")) {
							descriptor = viewDescriptor;
						}
					} else if (fieldId.equals("COMPARE")) {
						descriptor = compareDescriptor;
					} else if (fieldId.equals("RESSTS")) {
						if (fieldValue.startsWith("R"))
							descriptor = checkboxSelectedDescriptor;
						else
							descriptor = checkboxClearedDescriptor;
					}
				}
				// For IFS file rows the first three columns are overridden: 0 gets the file or
				// folder icon, 1 the edit-source icon, 2 the commit icon when a path is given.
				if (!(element instanceof MdObject)) {
					if (model instanceof IFSFileObject) {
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
					} else {
						// MDLVL on level rows returns no image at once, and EXTNAM returns
						// viewImage directly without the cache unless "VIEW" is among the row's
						// disabled actions.
						if (fieldId.equals("MDLVL")
								&& (model instanceof ExternalReferenceLevel || model instanceof Level)) {
							return null;
						} else if (fieldId.equals("EXTNAM")) {
							if (!model.getDisabledActionIds().contains("VIEW")) {
								return viewImage;
							}
						}
					}
				}

				// Fallback when nothing matched yet: MSSCRV gets the view icon, and MDPROJ never
				// gets one from this step.
				if (descriptor == null && !fieldId.equals("MDPROJ") && field != null) {
					String actionId = MdStore.fieldToActionMap.get(fieldId);
					boolean enabled = true;
					if (actionId != null && ContextMenuHelper.isActionDisabled(model, actionId))
						enabled = false;
					if (descriptor == null && fieldId.equals("MSSCRV")) {
						descriptor = viewDescriptor;
					}
				}

				if (descriptor != null) {
					// The first request for a descriptor creates the image; later requests reuse
					// it from the cache.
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

	public String getColumnText(Object element, int columnIndex) {
		try {
			// Storing the column makes later single-argument calls such as getText, getImage and
			// getBackground refer to this column.
			g_columnIndex = columnIndex;
			String result = "";
			IModel model = (Model) element;
			Field field = model.getField(columnIndex);
			if (field == null)
				return result;
			String fieldId = field.getId();
			String fieldType = field.getType();
			String fieldValue = field.getValue();
			if (!field.canVisible()) {
				return result;
			}

			if ("A".equals(fieldType)) {
				result = fieldValue;
				// Passwords are masked with eight asterisks whatever their length.
				if (field.isPassword()) {
					result = "********";
				}
			} else if ("N".equals(fieldType)) {
				result = fieldValue;
			} else if ("L".equals(fieldType)) {
				if ("".equals(fieldValue)) {
					fieldValue = " ";
				}
				String ddlValue = " ";
				SelectItemData sid = MdStore.getDdl(g_sessionId, field);
				// If no select data is found or the value has no item, the lookup in the else
				// branch throws and the diagnostic text is returned instead.
				if (sid != null && sid.isWithCustomValue()) {
					// A value missing from the select items is shown as typed.
					if (sid.getSelectItems().get(fieldValue) == null || sid.getSelectItems().get(fieldValue).getDdlValue() == null) {
						ddlValue = fieldValue;
					} else {
						ddlValue = sid.getSelectItems().get(fieldValue).getDdlValue();
					}
				} else {
					try {
						ddlValue = sid.getSelectItems().get(fieldValue).getDdlValue();
					} catch (Exception e) {
						return "no DDL value for id:" + fieldId + " / value: " + fieldValue;
					}

				}
				if (ddlValue != null) {
					result = ddlValue;
				} else {
					result = " ";
				}
			} else if ("D".equals(fieldType)) {
				result = DateTimeUtil.convertDateToExtern(fieldValue, g_sessionId);
			} else if ("T".equals(fieldType)) {
				result = DateTimeUtil.convertTimeToExtern(field, g_sessionId);
			} else if ("B".equals(fieldType)) {
				// Checkbox fields have no text; their picture comes from getColumnImage.
				result = null;
			} else {
				result = fieldValue;
			}
			return result;
		} catch (Exception e) {
			// Any other failure, such as an element that is not a Model, is logged and the cell
			// shows "error".
			MdLog.logError("columnText lookup " + element.getClass().getSimpleName(), e);
			return "error";
		}
	}

	public Image getColumnImage(Object element, int columnIndex) {
		Image image = null;
		ImageDescriptor descriptor = null;
		try {
			IModel model = (Model) element;
			Field field = model.getField(columnIndex);
			if (field == null)
				return null;
			String fieldType = field.getType();
			if (!field.canVisible()) {
				return null;
			}
			// The checks below run in order and a later match overwrites an earlier one; an
			// MdObject in column 0 first gets its folder icon, then whatever getIconDescriptor
			// returns, which may be null.
			if (columnIndex == 0) {
				descriptor = model.getFolderDescriptor();
			}
			if (model instanceof SourceImportDefinition && columnIndex == 3
					&& model.getFieldValue("MDBSTS").equals("B")) {
				descriptor = viewDescriptor;
			}

			if (model instanceof FTPLog && columnIndex == 0 && model.isFieldValue("LOGERR")) {
				descriptor = MdPlugin.getImageDescriptor("icons/message_error.gif");
			}

			if (model instanceof MdObject_M && columnIndex == 1 && model.getFieldValue("CNFTYP").equals("SRC")) {
				descriptor = compareDescriptor;
			}

			if ((model instanceof AttributeScript || model instanceof RFPScript || model instanceof ObjectScript
					|| model instanceof ReusableObjectScript) && field.getId().equals("MSSCRV")) {
				descriptor = viewDescriptor;
			}

			if (model instanceof MdObject || model instanceof ObjectHistory) {
				descriptor = getIconDescriptor(field);
			}

			if (model instanceof AzureUserMapping && field.isHasError()) {
				descriptor = errorDescriptor;
			}

			if (model instanceof AzureStatusMapping && field.getId().equals("MDEXCP")) {
				Field mdstatField = model.getFieldsField("MDSTAT");
				if (mdstatField != null && mdstatField.canEdit()) {
					descriptor = editDescriptor;
				}
			}

			// Checkbox fields always end with their checkbox image, overriding every earlier
			// choice.
			if ("B".equals(fieldType)) {
				descriptor = MdPlugin.getImageDescriptor(field.getCheckboxImagePath());
			}
			if (descriptor == null)
				return null;

			image = g_imageCache.get(descriptor);
			if (image == null) {
				image = descriptor.createImage();
				// Only images that were actually created are cached, so a failed creation is
				// retried on the next call.
				if (image != null) {
					g_imageCache.put(descriptor, image);
				}
			}
			if (image == null)
				return null;
			return image;
		} catch (Exception e) {
			// Any failure is logged and the cell shows no image.
			MdLog.logError(e);
			return null;
		}

	}

	@Override
	public void setSessionId(Integer sessionId) {
		this.g_sessionId = sessionId;
	}

	public Color getBackground(Object obj) {
		try {
			IModel model = (Model) obj;
			// Rows flagged with ROWERR get a light shadow background in every column, before the
			// severity colouring is considered.
			if (model.isFieldValue("ROWERR"))
				return SWTResourceManager.getColor(SWT.COLOR_WIDGET_LIGHT_SHADOW);
			Field field = model.getField(g_columnIndex);
			if (PreferenceHelper.isPreferenceOn("showSeverityColor") && field != null
					&& field.getId().equals("SEVERITY")) {
				String value = field.getValue();
				if (value == null)
					return null;
				// With the preference on, SEVERITY 30 or more is red, 20 to 29 yellow, 10 to 19
				// green and below 10 uncoloured; a value of 25 gives yellow.
				int intValue = field.getIntValue();
				if (intValue >= 30)
					return SWTResourceManager.getColor(SWT.COLOR_RED);
				else if (intValue >= 20)
					return SWTResourceManager.getColor(SWT.COLOR_YELLOW);
				else if (intValue < 10)
					return null;
				return SWTResourceManager.getColor(SWT.COLOR_GREEN);
			}
			return null;
		} catch (Exception e) {
			// Any failure, such as an element that is not a Model, falls back to the default
			// background.
			return null;
		}
	}

	public Color getForeground(Object obj) {
		try {
			IModel model = (Model) obj;
			// Only rows flagged with ROWERR get red text; others keep the default colour.
			if (!model.isFieldValue("ROWERR"))
				return null;
			return SWTResourceManager.getColor(SWT.COLOR_RED);
		} catch (Exception e) {
			return null;
		}
	}

	protected ImageDescriptor getIconDescriptor(Field field) {
		ImageDescriptor descriptor = null;
		String id = null;
		if (field != null && field.canVisible() && field.getId() != null) {
			id = field.getId();
			boolean loadDescriptor = true;
			// Fields listed in fieldNameNoValueSuppressIcon get no icon when their value is null,
			// empty or "0".
			if (MdStore.fieldNameNoValueSuppressIcon.contains(id)) {
				String value = field.getValue();
				if (value == null || value.equals("") || value.equals("0")) {
					loadDescriptor = false;
				}
			}
			if (loadDescriptor) {
				try {
					// The icon path is "icons/" plus the name mapped from the field id plus
					// ".gif"; a load failure is logged and the result stays null.
					descriptor = MdPlugin.getImageDescriptor("icons/" + MdStore.fieldNameToIconNameMap.get(id) + ".gif");
				} catch (Exception e) {
					LOG.error("loadDescriptor error id: " + id, e);
				}
			}
		}
		return descriptor;
	}

	@Override
	public void setColumnIndex(int columnIndex) {
		g_columnIndex = columnIndex;
	}

	@Override
	public void setAllSelectFieldList(List<String> allSelectFieldList) {
	}

}
