/*
 * Renders the cells of a log tree. Each call to update works out one cell's text, style ranges,
 * background and icon from its element and column, then calls the superclass so the cell is
 * painted. RFPDeploymentLogHeader rows show header items on a background chosen by preference.
 * Other IModel rows show fields: ENTMSG text carries its ENTLNK part as a link, ENTLNK cells get
 * an icon, and date or time values are converted using the row's session. Images are created once
 * per descriptor and shared through g_imageCache, and the stylers exist only when the TreeViewer
 * constructor was used.
 */
package com.md.mdcms.views.provider;

import com.md.mdcms.DateTimeUtil;
import com.md.mdcms.MdConstants;
import com.md.mdcms.MdPlugin;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.Item;
import com.md.mdcms.model.RFPDeploymentLogHeader;
import com.md.mdcms.preferences.PreferenceHelper;

import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.StyledCellLabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.viewers.StyledString.Styler;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.TextStyle;
import org.eclipse.swt.widgets.Event;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * Styled cell label provider for log trees.
 * 
 * Header rows are shown with a header background, ENTMSG fields show the
 * ENTLNK part as a link, ENTLNK fields get an icon and date/time fields are
 * converted to the external format.
 */
public class MdStyledCellLabelProvider extends StyledCellLabelProvider implements MdConstants {

	private static Logger LOG = LogManager
			.getLogger(MdStyledCellLabelProvider.class);

	/** images created from the icons/... descriptors */
	protected Map<ImageDescriptor, Image> g_imageCache = new HashMap<ImageDescriptor, Image>(
			5);

	private TreeViewer g_treeViewer;

	private Styler g_linkStyler;
	private FontData[] g_linkFontData;
	private Styler g_boldStyler;
	private FontData[] g_boldFontData;
	private Styler g_headerStyler;

	private FontData[] g_origFontData;

	public MdStyledCellLabelProvider() {
	}

	/**
	 * 
	 * @param theTreeViewer
	 */
	public MdStyledCellLabelProvider(final TreeViewer theTreeViewer) {
		g_treeViewer = theTreeViewer;

		// Font data of the tree as it was at construction, the base for derived styles.
		g_origFontData = theTreeViewer.getTree().getFont().getFontData();

		// Text appended with this styler is drawn in blue with a blue underline. update relies on
		// it being set, so an ENTMSG link with the no-argument constructor gets a null styler.
		g_linkStyler = new Styler() {
			public void applyStyles(TextStyle textStyle) {
				textStyle.underline = true;
				textStyle.underlineColor = SWTResourceManager
						.getColor(SWT.COLOR_BLUE);
				textStyle.foreground = SWTResourceManager
						.getColor(SWT.COLOR_BLUE);
			}
		};

		g_headerStyler = new Styler() {
			public void applyStyles(TextStyle textStyle) {
				textStyle.background = SWTResourceManager
						.getColor(SWT.COLOR_TITLE_BACKGROUND);
			}
		};

	}

	/**
	 * create new array of FontData objects with the given style
	 * 
	 * @param additionalStyle additional style (e.g. SWT.ITALIC or SWT.Bold)
	 * @return the modified font data
	 */
	private static FontData[] getModifiedFontData(final FontData[] originalData,
			int additionalStyle) {
		FontData[] styleData = new FontData[originalData.length];
		FontData tmp;
		for (int i = 0; i < styleData.length; i++) {
			tmp = originalData[i];
			// OR-ing the style keeps existing bits. For example, a BOLD font given ITALIC becomes
			// BOLD|ITALIC, and adding a style it already has changes nothing.
			styleData[i] = new FontData(tmp.getName(), tmp.getHeight(),
					tmp.getStyle() | additionalStyle);
		}
		return styleData;
	}

	/**
	 * Sets text, style ranges, background and image of the cell from the model
	 * element.
	 * {@inheritDoc}
	 */
	@Override
	public void update(final ViewerCell cell) {
		StyledString styledString;
		ImageDescriptor imageDescriptor = null;
		Image image = null;

		int columnIndex = cell.getColumnIndex();

		Object element = cell.getElement();

		// Column 0 starts with the default log icon. An ENTLNK field in column 0 can replace it
		// below.
		if (columnIndex == 0) {
			imageDescriptor = MdPlugin
					.getImageDescriptor("icons/open_log.gif");
		}

		if (element instanceof IModel) {
			IModel modelObject = (IModel) element;

			if (element instanceof RFPDeploymentLogHeader) {
				String modelClass = modelObject.getClass().getSimpleName();
				// Both tests must pass. RFPDeploymentLogHeader itself passes because its simple
				// name ends with "Header", but a subclass with another name would get no text.
				if (modelClass.endsWith("Header")) {

					Item item = modelObject.getHeader(columnIndex);
					if (item != null) {
						// A null styler yields no style ranges, so setting them clears ranges left
						// on the cell.
						styledString = new StyledString(item.getValue(), null);
						cell.setStyleRanges(styledString.getStyleRanges());
						cell.setText(styledString.getString());
						cell.setBackground(backgroundHeaderColor());
					}

				}
			} else {
				// With no field for the column, or a field that cannot be visible, no text is set
				// here.
				Field field = modelObject.getField(columnIndex);
				if (field != null) {
					String fieldId = field.getId();
					String fieldValue = field.getValue();

					if (field.canVisible()) {
						if (fieldId.equals("ENTMSG")) {
							// create hyperlink
							Field entlnkField = modelObject
									.getFieldsField("ENTLNK");
							// The row must contain an ENTLNK field, because its value is read
							// without a null check.
							String entlnkValue = entlnkField.getValue();
							if (entlnkValue != null
									&& !entlnkValue.equals("")) {
								// Every occurrence of the link is removed and the link is appended
								// at the end. For example, "Done see LOG7" with link "LOG7" gives
								// "Done see " followed by an underlined "LOG7".
								String firstPart = fieldValue.replace(
										entlnkValue, "");
								styledString = new StyledString(firstPart, null);// default
																					// stylerPart
								styledString.append(entlnkValue, g_linkStyler);
								cell.setStyleRanges(styledString
										.getStyleRanges());
								cell.setText(styledString.getString());
							} else {
								cell.setText(fieldValue);
							}
						} else if (fieldId.equals("ENTLNK")) {
							// icon
							Field entlnkField = modelObject
									.getField(columnIndex);
							String entlnkValue = entlnkField.getValue();
							if (entlnkValue != null
									&& !entlnkValue.equals("")) {
								// The icon file name comes from the field itself, and this branch
								// sets no text.
								imageDescriptor = MdPlugin
										.getImageDescriptor("icons/"
												+ field.getImage());
							}
						} else {
							String fieldType = field.getType();
							// Only types "D" and "T" are converted. The date converter takes the
							// value, while the time converter takes the whole field.
							if ("D".equals(fieldType)) {
								fieldValue = DateTimeUtil
										.convertDateToExtern(fieldValue,
												modelObject.getSessionId());
							} else {
								if ("T".equals(fieldType)) {
									fieldValue = DateTimeUtil
											.convertTimeToExtern(field,
													modelObject.getSessionId());
								}
							}
							cell.setText(fieldValue);
						}
					}

				}

			}
		} else {
			// Non-model elements get empty text but still keep the column 0 icon.
			cell.setText("");
		}

		// A descriptor already in the map reuses its image instead of creating a new one for each
		// cell.
		if (imageDescriptor != null) {
			image = g_imageCache.get(imageDescriptor);
			if (image == null) {
				image = imageDescriptor.createImage();
				g_imageCache.put(imageDescriptor, image);
			}
			cell.setImage(image);
		}

		// Must come last: the superclass applies the text and ranges set above and repaints the
		// cell.
		super.update(cell);
	}

	/**
	 * {@inheritDoc}
	 * @see org.eclipse.jface.viewers.StyledCellLabelProvider#measure(org.eclipse.swt.widgets.Event, java.lang.Object)
	 */
	@Override
	protected void measure(Event event, Object element) {
		super.measure(event, element);
	}

	/**
	 * With the dark-theme preference on, header rows use dark gray; otherwise they use the title
	 * background color.
	 */
	private Color backgroundHeaderColor() {
		if (PreferenceHelper
				.isPreferenceOn("optimizeForDarkTheme")) {
			return SWTResourceManager.getColor(SWT.COLOR_DARK_GRAY);
		} else {
			return SWTResourceManager
					.getColor(SWT.COLOR_TITLE_BACKGROUND);
		}
	}
}
