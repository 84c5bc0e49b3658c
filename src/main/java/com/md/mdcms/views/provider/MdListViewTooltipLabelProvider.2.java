/*
 * Supplies the text, tooltip, image and colours of each list view cell from IModel rows, where
 * each row holds one Field per column. The single-argument methods getText, getToolTipText,
 * getImage and getBackground take their column from g_columnIndex, so setColumnIndex or
 * getColumnText must set it before they are asked about a cell, while getColumnText and
 * getColumnImage take the column directly. Values are converted by field type: drop-down values
 * become their DDL text, dates and times go through DateTimeUtil with the session id, and some
 * numeric columns get a thousands separator. Each image is created once per descriptor and then
 * reused from g_imageCache.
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
import com.md.mdcms.views.model.SelectItem;
import com.md.mdcms.views.model.SelectItemData;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * <pre> 
 *
 * This provides the label images and descriptions for the list views
 * 
 * LABEL (image, tool tip)
 * number format
 * DDL transformation
 * </pre>
 */
public class MdListViewTooltipLabelProvider extends ColumnLabelProvider
		implements IMdTableLabelProvider, IMdTableTooltipLabelProvider {
	/**
	 * Shared by all instances; getIconDescriptor uses it to log an icon lookup that failed.
	 */
	protected static Logger LOG = LogManager.getLogger(MdListViewTooltipLabelProvider.class);
	/**
	 * Maps each descriptor to the one Image created from it, so repeated paints of the same icon
	 * reuse that Image; the lookup relies on the descriptor's equals and hashCode.
	 */
	protected Map<ImageDescriptor, Image> g_imageCache = new HashMap<ImageDescriptor, Image>(11);
	/**
	 * Passed to MdStore.getDdl and DateTimeUtil on every conversion; stays null with the
	 * no-argument constructor until setSessionId is called.
	 */
	protected Integer g_sessionId;
	// format with thousands seperator :
	protected DecimalFormat g_decFormat1000 = new DecimalFormat("###,###,###,###,###.###");
	/**
	 * Column of the cell being labelled; starts at 0, is changed by setColumnIndex and
	 * getColumnText, and is read by the single-argument methods.
	 */
	protected int g_columnIndex = 0;

	public MdListViewTooltipLabelProvider() {
		super();
	}

	/**
	 * Binds the provider to a session at creation instead of through setSessionId.
	 */
	public MdListViewTooltipLabelProvider(Integer p_sessionId) {
		super();
		this.g_sessionId = p_sessionId;
	}

	/**
	 * @see IMdTableTooltipLabelProvider
	 */
	public String getToolTipText(Object p_element) {
		// the list tree objects will appear in the columns
		if (p_element instanceof IModel) {
			IModel wModel = (IModel) p_element;
			String wObjectName = wModel.getClass().getSimpleName();
			String wValue = null;
			// avoid the tool tip on the object header record
			if (!wObjectName.endsWith("Header")) {
				// The tooltip is the raw stored value of the current column's field, without the
				// type conversion getText applies, so a D field shows its stored form rather than
				// DateTimeUtil's output; an empty value gives null and so no tooltip.
				Field wField = wModel.getField(this.g_columnIndex);
				if (wField != null) {
					String wId = wField.getId();
					// A field without an id gets no tooltip.
					if (wId != null) {
						wValue = wField.getValue();
						if (wValue.equals("")) {
							return null;
						} else {
							return wValue;
						}
					}
				}
			}
			return null;
		} else {
			// Anything that is not an IModel is logged and shown as "wO: " plus its class simple
			// name, so an unexpected row type stands out in the table.
			MdLog.logInfo("Not the right object: " + p_element.getClass().getName());
			return "wO: " + p_element.getClass().getSimpleName();
		}
	}

	/**
	 * Returns the label text for the given element.
	 */
	public String getText(Object p_element) {
		// the list tree objects will appear in the columns
		if (p_element instanceof IModel) {
			// Rows are handled by kind: header rows show the column's header item, pending rows
			// show nothing, expand rows show their toString only in column 0, and all other rows
			// show the converted field value.
			IModel wModel = (Model) p_element;
			String wObjectName = wModel.getClass().getSimpleName();
			// avoid the tool tip on the object header record
			if (wObjectName.endsWith("Header")) {
				// A favourite header column, or one with no header item, leaves this branch and
				// ends at the null return below.
				if (wModel.getHeader(this.g_columnIndex) != null) {
					// Column.ID for favourites
					Item wColumn = wModel.getHeader(this.g_columnIndex);
					if (!wColumn.isFavourite()) {
						// Column.VALUE for columns to the right of favourites
						return wModel.getHeader(this.g_columnIndex).getValue();
					}

				}
			} else if ((p_element instanceof PendingMdObject)) {
				// Pending rows return null for every column.
				return null;
			} else if (p_element instanceof ExpandObject) {
				if (this.g_columnIndex == 0) {
					return p_element.toString();
				}
			} else {
				Field wField = wModel.getField(this.g_columnIndex);
				if (wField != null) {
					String wId = wField.getId();
					// Fields whose id is in CompareRFPWithBranch.VISIBLE_HEADER_FIELDS get null
					// text in this branch.
					if (CompareRFPWithBranch.VISIBLE_HEADER_FIELDS.contains(wId)) {
						return null;
					}
					if (wId.startsWith("OPTION_")) {
						// option columns show no text
						return "";
					}
					
					String wType = wField.getType();
					String wValue = wField.getValue();
					boolean wIsVisible;
					// A field with no visible flag counts as visible; otherwise the flag string is
					// parsed, so anything but "true" (case ignored) hides the value behind an
					// empty string.
					if (wField.getVisible() == null) {
						wIsVisible = true;
					} else {
						wIsVisible = Boolean.parseBoolean(wField.getVisible());
					}
					if (wIsVisible) {
						// numeric columns of IFS files and rapid copy status get a thousands separator
						if (((p_element instanceof IFSFileObject) || (p_element instanceof RapidCopyStatus))
								&& COLUMNS_FOR_1000_SEPARATOR.contains(wId)
								&& (!wValue.equals(""))) {
							// For example "1234567.5" is parsed to a double and formatted as
							// "1,234,567.5" with the default locale's symbols; the formatted text
							// then skips the type branches and reaches the plain return at the
							// end.
							double wNumber = Double.parseDouble(wValue);
							wValue = this.g_decFormat1000.format(wNumber);
						} else if ("A".equals(wType)) {
							return wValue;
						} else if ("D".equals(wType)) {
							return DateTimeUtil.convertDateToExtern(wValue, this.g_sessionId);
						} else if ("T".equals(wType)) {
							return DateTimeUtil.convertTimeToExtern(wField, this.g_sessionId);
						} else if ("L".equals(wType)) {
							SelectItemData wDdl;
							// translate the value to the DDL text
							String wDdlValue = " ";
							// An empty value becomes a single blank before the lookup, so the list
							// is searched for a blank key.
							if (("").equals(wValue)) {
								wValue = " ";
							}
							// The drop-down list is fetched from MdStore for this session and
							// field on every call.
							wDdl = MdStore.getDdl(this.g_sessionId, wField);
							if (wDdl.isWithCustomValue()) {
								// custom values are shown as they are
								if (wDdl.getDdlValue(wValue) == null) {
									wDdlValue = wValue;
								} else {
									wDdlValue = wDdl.getDdlValue(wValue);
								}
							} else {
								try {
									// Without custom values, a lookup that throws gives back a
									// blank value unchanged, and any other value becomes a
									// diagnostic text; for example id ABC with value X shows "no
									// DDL value id:ABC / value: X".
									wDdlValue = wDdl.getDdlValue(wValue);
								} catch (Exception e) {
									if (" ".equals(wValue)) {
										return wValue;
									}
									wDdlValue = "no DDL value id:" + wId + " / value: " + wValue;
									return wDdlValue;

								}
							}
							// A lookup that yields null is shown as a single blank, not as empty
							// text.
							if (wDdlValue != null) {
								return wDdlValue;
							} else {
								return " ";
							}
						}
						// no transformation
						return wValue;

					} else {
						// Hidden fields show an empty string, not null.
						return "";
					}
				}
			}
			// Favourite or missing header columns, ExpandObject rows outside column 0 and columns
			// without a field all end here with null.
			return null;
		} else {
			MdLog.logInfo("Not the right object in list tree: " + p_element.getClass().getName());
			return "wO: " + p_element.getClass().getSimpleName();
		}
	}

	/**
	 * Returns the image for the given element.
	 */
	public Image getImage(Object p_element) {
		Image wImage = null;
		ImageDescriptor wImageDescriptor = null;

		// the list tree objects will appear in the columns
		if (p_element instanceof IModel) {
			IModel wModel = (IModel) p_element;
			// Icons are chosen in stages: first by field id for visible fields, then by row type
			// for rows that are not MdObject (this stage can replace the first choice or return at
			// once), and last an MSSCRV fallback.
			Field wField = wModel.getField(this.g_columnIndex);
			if (wField != null) {
				String wId = wField.getId();
				String wValue = wField.getValue();
				boolean wIsVisible;
				// Unlike getText, visibility here comes from canVisible rather than from parsing
				// the flag.
				if (wField.getVisible() == null) {
					wIsVisible = true;
				} else {
					wIsVisible = wField.canVisible();
				}
				if (wIsVisible) {
					if (wId.equals("VIEWRFP")) {
						wImageDescriptor = viewDescriptor;
					} else if (wId.equals("EDITRFP")) {
						wImageDescriptor = editDescriptor;
					} else if (wId.equals("VIEWBRN")) {
						// VIEWBRN gets the view icon only when the row's BRNFIL value is neither
						// null nor empty.
						String wBrnFil = wModel.getFieldValue("BRNFIL");
						if (!(wBrnFil == null || wBrnFil.equals(""))) {
							wImageDescriptor = viewDescriptor;
						}
					} else if (wId.equals("COMPARE")) {
						wImageDescriptor = compareDescriptor;
					} else if (wId.equals("RESSTS")) {
						// RESSTS is drawn as a checkbox: ticked for a value starting with R, such
						// as "R" or "RS", and cleared for anything else, including "".
						if (wValue.startsWith("R")) {
							wImageDescriptor = checkboxSelectedDescriptor;
						} else {
							wImageDescriptor = checkboxClearedDescriptor;
						}
					}
				}
				// This stage runs for hidden fields too, because it sits outside the visibility
				// check.
				if (!(p_element instanceof MdObject)) {
					if (wModel instanceof IFSFileObject) {
						// IFS file rows get an icon only in the first three columns, replacing any
						// id-based choice: the row's file/folder descriptor in column 0, its
						// edit-source icon in column 1 and the commit icon file in column 2.
						if (this.g_columnIndex < 3) { // ignore other columns
							if (this.g_columnIndex == 0) {
								wImageDescriptor = wModel.getFileFolderDescriptor();
							} else if (this.g_columnIndex == 1) {
								wImageDescriptor = wModel.getEditSourceIcon();
							} else if (this.g_columnIndex == 2) {
								String wFileName = wModel.getCommitIcon();
								// A null commit icon name leaves column 2 without an icon.
								if (wFileName != null) {
									wImageDescriptor = MdPlugin.getImageDescriptor(wFileName);
								}
							}
						}
					} else if (wId.equals("MDLVL")
							&& ((wModel instanceof ExternalReferenceLevel) || (wModel instanceof Level))) {
						// Level rows show no image in the MDLVL column and return before the cache
						// step.
						return null;
					} else if (wId.equals("EXTNAM")) {
						// EXTNAM returns viewImage directly and bypasses the descriptor cache,
						// unless the row lists VIEW among its disabled actions.
						if (!wModel.getDisabledActionIds().contains("VIEW")) {
							return viewImage;
						}
					}
				}
				if (wImageDescriptor == null) {
					if (!(wId.equals("MDPROJ") || (wField == null))) {
						String wActionId = MdStore.fieldToActionMap.get(wId);
						boolean wDisabled = ((wActionId != null) && (ContextMenuHelper.isActionDisabled(wModel,
								wActionId)));
					}

				}
				if (wImageDescriptor == null) {
					// MSSCRV gets the view icon only when no earlier stage chose one.
					if (wId.equals("MSSCRV")) {
						wImageDescriptor = viewDescriptor;
					}
				}
				if (wImageDescriptor != null) {
					// A descriptor is turned into an Image at most once per provider; later calls
					// get the cached Image.
					wImage = this.g_imageCache.get(wImageDescriptor);
					if (wImage == null) {
						wImage = wImageDescriptor.createImage();
						this.g_imageCache.put(wImageDescriptor, wImage);
					}
				}
			}
		}
		return wImage;
	}

	/**
	 * Returns the label text for the given column and element.
	 */
	public String getColumnText(Object p_element, int p_columnIndex) {
		try {
			// Stores the column so the single-argument methods, such as getBackground, read this
			// column until it is set again.
			this.g_columnIndex = p_columnIndex;
			// The cast to Model and every lookup below run inside the try, so any failure is
			// logged and the cell shows "error".
			IModel wModel = (Model) p_element;
			Field wField = wModel.getField(p_columnIndex);
			if (wField == null) {
				return "";
			}
			String wId = wField.getId();
			String wFldType = wField.getType();
			String wValue = wField.getValue();
			// Visibility is checked before the type, so a hidden field of any type shows empty
			// text.
			if (!wField.canVisible()) {
				return "";
			} else if ("A".equals(wFldType)) {
				if ((wField.isPassword())) {
					// Alphanumeric password fields always show eight asterisks, whatever the
					// length of the stored value.
					return "********";
				} else {
					return wValue;
				}
			} else if ("N".equals(wFldType)) {
				// Numeric fields are returned as stored, without the thousands separator getText
				// applies to some columns.
				return wValue;
			} else if ("L".equals(wFldType)) {
				SelectItemData wDdl;
				String wDdlValue = " ";
				if (("").equals(wValue)) {
					wValue = " ";
				}
				wDdl = MdStore.getDdl(this.g_sessionId, wField);
				// A null list does not enter this branch; it goes to the else branch, where the
				// resulting exception produces the diagnostic text.
				if (wDdl != null && wDdl.isWithCustomValue()) {
					// custom values are shown as they are
					SelectItem wItem = (SelectItem) wDdl.getSelectItems().get(wValue);
					if (wItem == null || wItem.getDdlValue() == null) {
						wDdlValue = wValue;
					} else {
						wDdlValue = wItem.getDdlValue();
					}
				} else {
					try {
						// A value missing from the map or a null list throws here and becomes the
						// diagnostic text; unlike getText, a blank value is not returned
						// unchanged.
						wDdlValue = ((SelectItem) wDdl.getSelectItems().get(wValue)).getDdlValue();
					} catch (Exception e) {
						wDdlValue = "no DDL value for id:" + wId + " / value: " + wValue;
						return wDdlValue;

					}
				}
				if (wDdlValue != null) {
					return wDdlValue;
				} else {
					return " ";
				}
			} else if ("D".equals(wFldType)) {
				return DateTimeUtil.convertDateToExtern(wValue, this.g_sessionId);
			} else if ("T".equals(wFldType)) {
				return DateTimeUtil.convertTimeToExtern(wField, this.g_sessionId);
			} else if ("B".equals(wFldType)) {
				return null; // checkbox columns show only the image
			} else {
				// Any other type, including an unknown or null type, is returned as stored.
				return wValue;
			}
		} catch (Exception e) {
			MdLog.logError("columnText lookup " + p_element.getClass().getSimpleName(), e);
			return "error";
		}
	}

	
	/**
	 * Picks the icon for a cell through a chain of checks in which each later match replaces the
	 * earlier choice: the folder in column 0, then row-type icons, then the field icon for
	 * MdObject and ObjectHistory rows, and last the checkbox image for type B fields. Only images
	 * that are not null are cached, and any exception is logged and gives no image.
	 */
	public Image getColumnImage(Object p_element, int p_columnIndex) {
		Image wImage = null;
		ImageDescriptor wImageDescriptor = null;
		try {
			IModel wModel = (Model) p_element;
			Field wField = wModel.getField(p_columnIndex);
			if (wField == null) {
				return null;
			}
			String wFldType = wField.getType();
			if (!wField.canVisible()) {
				return null;
			}
			if (p_columnIndex == 0) {
				wImageDescriptor = wModel.getFolderDescriptor();
			}
			if ((p_element instanceof SourceImportDefinition) && (p_columnIndex == 3)) {
				String wStsXmt = wModel.getFieldValue("MDBSTS");
				// Source import rows show the view icon in column 3 only when MDBSTS is "B".
				if (wStsXmt.equals("B")) {
					wImageDescriptor = viewDescriptor;
				}
			}
			if ((p_element instanceof FTPLog) && (p_columnIndex == 0)) {
				// FTP log rows for which isFieldValue("LOGERR") holds replace the column 0 folder
				// with the error icon.
				if (wModel.isFieldValue("LOGERR")) {
					wImageDescriptor = MdPlugin.getImageDescriptor("icons/message_error.gif");
				}
			}
			if ((p_element instanceof MdObject_M) && (p_columnIndex == 1)) {
				String wTyp = wModel.getFieldValue("CNFTYP");
				if (wTyp.equals("SRC")) {
					wImageDescriptor = compareDescriptor;
				}
			}
			if (((p_element instanceof AttributeScript) || (p_element instanceof RFPScript)
					|| (p_element instanceof ObjectScript) || (p_element instanceof ReusableObjectScript))
					&& (wField.getId().equals("MSSCRV"))) {
				wImageDescriptor = viewDescriptor;
			}
			if ((p_element instanceof MdObject) || (p_element instanceof ObjectHistory)) {
				// For these rows the field icon replaces any earlier choice, including the column
				// 0 folder, even when getIconDescriptor returns null.
				wImageDescriptor = getIconDescriptor(wField);
			}
			if ((p_element instanceof AzureUserMapping)) {
				if (wField.isHasError()) {
					wImageDescriptor = errorDescriptor;
				}
			}
			if (p_element instanceof AzureStatusMapping) {
				if (wField.getId().equals("MDEXCP")) {
					// The edit icon in the MDEXCP column depends on the MDSTAT field of the same
					// row being editable.
					Field wFieldSts = wModel.getFieldsField("MDSTAT");
					if (wFieldSts != null) {
						if (wFieldSts.canEdit()) {
							wImageDescriptor = editDescriptor;
						}
					}
				}
			}
			if ("B".equals(wFldType)) {
				// Checkbox fields take their image from the path the field reports, overriding
				// every choice above.
				wImageDescriptor = MdPlugin.getImageDescriptor(wField.getCheckboxImagePath());
			}
			if (wImageDescriptor == null) {
				return null;
			}
			wImage = this.g_imageCache.get(wImageDescriptor);
			if (wImage == null) {
				// Images created here are put into the cache, so later calls reuse them.
				wImage = wImageDescriptor.createImage();
				// A descriptor that yields no image is not cached, so the next call tries to
				// create it again.
				if (wImage != null) {
					this.g_imageCache.put(wImageDescriptor, wImage);
				}
			}
			if (wImage == null) {
				return null;
			}
		} catch (Exception e) {
			MdLog.logError(e);
			return null;
		}
		return wImage;
	}

	/**
	 * Later DDL lookups and date/time conversions use the new session; images already in the cache
	 * are kept.
	 */
	@Override
	public void setSessionId(Integer p_sessionId) {
		this.g_sessionId = p_sessionId;
	}

	@Override
	public void setAllSelectFieldList(List<String> p_allSelectFieldList) {
		// nothing to do here
	}

	/**
	 * Must be called before the single-argument methods for a cell, because they have no column
	 * parameter of their own.
	 */
	@Override
	public void setColumnIndex(int p_columnIndex) {
		this.g_columnIndex = p_columnIndex;
	}

	/**
	 * Rows for which the ROWERR test holds are coloured across the whole row; otherwise, with the
	 * showSeverityColor preference on, the SEVERITY column is coloured in three bands (30 and
	 * over, 20 to 29, 10 to 19) and values under 10 keep the default; any exception also gives the
	 * default.
	 */
	@Override
	public Color getBackground(Object p_element) {
		try {
			IModel wModel = (Model) p_element;
			// rows with an error are highlighted
			if (wModel.isFieldValue("ROWERR")) {
				return SWTResourceManager.getColor(19);
			} else {
				Field wField = wModel.getField(this.g_columnIndex);
				if (PreferenceHelper.isPreferenceOn("showSeverityColor")) {
					if (wField != null) {
						if (wField.getId().equals("SEVERITY")) {
							// show severity by colour
							String wValue = wField.getValue();
							if (wValue == null) {
								return null;
							}
							// For example a value of 25 fails the first test and passes the
							// second, so it gets the middle band's colour.
							int wValueInt = wField.getIntValue();
							if (wValueInt >= 30) {
								return SWTResourceManager.getColor(3);
							} else if (wValueInt >= 20) {
								return SWTResourceManager.getColor(7);
							} else if (wValueInt >= 10) {
								return SWTResourceManager.getColor(5);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			return null;
		}
		return null;
	}

	/**
	 * Only rows flagged by ROWERR get a special text colour; all other rows, and any element that
	 * is not a Model, get the default null.
	 */
	@Override
	public Color getForeground(Object p_element) {
		try {
			IModel wModel = (Model) p_element;
			// rows with an error are highlighted
			if (wModel.isFieldValue("ROWERR")) {
				return SWTResourceManager.getColor(3);
			}
		} catch (Exception e) {
			return null;
		}
		return null;
	}

	/**
	 * Maps a visible field that has an id to the path "icons/" plus the name from
	 * MdStore.fieldNameToIconNameMap plus ".gif"; ids listed in fieldNameNoValueSuppressIcon get
	 * no icon when their value is null, "" or "0".
	 */
	protected ImageDescriptor getIconDescriptor(Field p_field) {
		String wId = null;
		if (p_field != null) {
			if (p_field.canVisible()) {
				if (p_field.getId() != null) {
					wId = p_field.getId();
					boolean isToLoadDescriptor = true;
					// check for the Models who has no value to display
					if (MdStore.fieldNameNoValueSuppressIcon.contains(wId)) {
						String wValue = p_field.getValue();
						if ((wValue == null) || (wValue.equals("")) || (wValue.equals("0"))) {
							isToLoadDescriptor = false;
						}
					}
					if (isToLoadDescriptor) {
						try {
							return MdPlugin.getImageDescriptor("icons/" + MdStore.fieldNameToIconNameMap.get(wId)
									+ ".gif");
						} catch (Exception e) {
							// A failed lookup is logged with the field id and yields no icon.
							MdListViewTooltipLabelProvider.LOG.error("loadDescriptor error id: " + wId, e);
						}
					}
				}
			}
		}
		return null;
	}
}
