/*
 * Draws one field of a table row by hand, with an image named by the field instead of a fixed
 * icon. measure and paint each resolve the field's image path through MdPlugin and a cache keyed
 * by descriptor, so both calls reuse one Image per descriptor. paint does not depend on measure
 * having run first. Text is derived from the stored value by field type, then drawn with the image
 * after it.
 */
package com.md.mdcms.views.provider;

import com.md.mdcms.DateTimeUtil;
import com.md.mdcms.MdConstants;
import com.md.mdcms.MdPlugin;
import com.md.mdcms.MdStore;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.IModel;
import com.md.mdcms.views.model.SelectItemData;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.OwnerDrawLabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;
import org.eclipse.wb.swt.SWTResourceManager;

public class MdOwnerDrawLabelProvider extends OwnerDrawLabelProvider implements MdConstants {
	/**
	 * Filled lazily by measure and paint; an entry is added the first time a descriptor is
	 * resolved.
	 */
	protected Map<ImageDescriptor, Image> g_imageCache = new HashMap<>(11);

	protected Integer g_sessionId;
	protected int g_row;

	public MdOwnerDrawLabelProvider(Integer sessionId, int selectedRow) {
		g_sessionId = sessionId;
		g_row = selectedRow;
	}

	/**
	 * Always returns null and ignores its arguments, as does decorateText below.
	 */
	public Image decorateImage(Image img, Object obj) {
		return null;
	}

	public String decorateText(String text, Object obj) {
		return null;
	}

	/**
	 * Only use the label provider to compute item height and width.
	 */
	protected void measure(Event event, Object element) {
		ImageDescriptor descriptor = null;
		Image image = null;
		IModel model = (IModel) element;
		Field f = model.getField(g_row);
		if (f != null) {
			// A null or empty image path leaves image null, and then the event bounds stay as they
			// were.
			String ddlKey = f.getImage();
			if (ddlKey == null || "".equals(ddlKey)) {
				// do nothing
			} else {
				descriptor = MdPlugin.getImageDescriptor(ddlKey);
				if (descriptor != null) {
					// obtain the cached image corresponding to the descriptor
					image = g_imageCache.get(descriptor);
					// The image is created only on the first request for this descriptor, so
					// repeated measuring does not create a new Image each time.
					if (image == null) {
						image = descriptor.createImage();
						g_imageCache.put(descriptor, image);
					}
				}
			}
		}

		if (image != null) {
			Rectangle r = image.getBounds();
			// The cell is the image width plus 200 pixels wide and the image height high, e.g. a
			// 16x16 image gives 216x16.
			event.setBounds(new Rectangle(event.x, event.y, r.width + 200, r.height));
		}
	}

	protected void paint(Event event, Object element) {
		ImageDescriptor descriptor = null;
		Image image = null;
		Rectangle bounds = event.getBounds();
		IModel model = (IModel) element;
		Field f = model.getField(g_row);
		String text = "";
		if (f != null) {
			String id = f.getId();
			String fieldType = f.getType();
			text = f.getValue();

			// The image is resolved again here through the same cache, so rows that were never
			// measured still get their image.
			String ddlKey = f.getImage();
			if (ddlKey == null || "".equals(ddlKey)) {
				// do nothing
			} else {
				descriptor = MdPlugin.getImageDescriptor(ddlKey);
				if (descriptor != null) {
					// obtain the cached image corresponding to the descriptor
					image = g_imageCache.get(descriptor);
					if (image == null) {
						image = descriptor.createImage();
						g_imageCache.put(descriptor, image);
					}
				}
			}

			if (f.canVisible()) {
				if ("A".equals(fieldType)) {
					// no display of attachments possible
				} else if ("L".equals(fieldType)) {
					// An empty value becomes a blank before it is used as the drop-down lookup
					// key.
					if ("".equals(text)) {
						text = " ";
					}
					// look up the display text of the drop-down value
					String t = " ";
					SelectItemData siData = MdStore.getDdl(g_sessionId, f);
					// With custom values allowed, a value with no entry or no display text is
					// shown as stored; otherwise the entry's display text replaces it.
					if (siData.isWithCustomValue()) {
						if (siData.getSelectItems().get(text) == null || siData.getSelectItems().get(text).getDdlValue() == null) {
							t = text;
						} else {
							t = siData.getSelectItems().get(text).getDdlValue();
						}
					} else {
						try {
							t = siData.getSelectItems().get(text).getDdlValue();
						} catch (Exception e) {
							text = "no DDL value for id:" + id + " / value: " + text;
						}
					}

					if (t != null) {
						text = t;
					} else {
						text = " ";
					}
				} else if ("D".equals(fieldType)) {
					// Dates and times are formatted for the current session; time conversion
					// receives the whole field.
					text = DateTimeUtil.convertDateToExtern(text, g_sessionId);
				} else if ("T".equals(fieldType)) {
					text = DateTimeUtil.convertTimeToExtern(f, g_sessionId);
				} else if ("B".equals(fieldType)) {
					text = ""; // keine Darstellung der Blob-Inhalte moeglich
				}
			} else {
				// Fields that are not visible draw an empty string, but their image, resolved
				// above, is still drawn.
				text = "";
			}
		}
		event.gc.drawText(text, bounds.x, bounds.y);
		// set the background color
		event.gc.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		Point textExtent = event.gc.stringExtent(text);
		if (image != null) {
			// The image starts 20 pixels past the text, e.g. text 50 pixels wide at x 0 places it
			// at x 70; without an image, only the text appears.
			event.gc.drawImage(image, bounds.x + 20 + textExtent.x, bounds.y);
		}
	}
}
