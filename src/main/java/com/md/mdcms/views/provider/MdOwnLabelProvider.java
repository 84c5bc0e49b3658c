/*
 * Draws one field of a table row by hand. measure reserves room for a fixed view icon plus 200
 * pixels. paint takes the field that getField returns for g_row, turns its stored value into
 * display text by field type, draws that text and places the icon after it. The session id, given
 * in the constructor or through setSessionId, drives the drop-down lookups and the date and time
 * formatting.
 */
package com.md.mdcms.views.provider;

import com.md.mdcms.DateTimeUtil;
import com.md.mdcms.MdPlugin;
import com.md.mdcms.MdStore;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.IModel;
import com.md.mdcms.views.model.SelectItemData;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.OwnerDrawLabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;

public class MdOwnLabelProvider extends OwnerDrawLabelProvider implements IMdColumnLabelProvider {
	protected Map<ImageDescriptor, Image> imageCache = new HashMap<>(11);

	protected Integer g_sessionId;
	protected int g_row;

	public MdOwnLabelProvider(Integer sessionId, int selectedRow) {
		g_sessionId = sessionId;
		g_row = selectedRow;
	}

	/**
	 * Created when the instance is built, before the constructor body runs; measure and paint both
	 * use this one image.
	 */
	Image icon = MdPlugin.getImageDescriptor("icons/view.gif").createImage();

	/**
	 * Only use the label provider to compute item height and width.
	 */
	protected void measure(Event event, Object element) {
		Rectangle r = icon.getBounds();
		// Width is the icon width plus 200 pixels and height is the icon height, e.g. a 16x16 icon
		// gives a 216x16 cell.
		event.setBounds(new Rectangle(event.x, event.y, r.width + 200, r.height));
	}

	protected void paint(Event event, Object element) {
		Rectangle bounds = event.getBounds();
		IModel model = (IModel) element;
		// Elements must be IModel instances; a null field leaves the text empty, so only the icon
		// is drawn.
		Field f = model.getField(g_row);
		String text = "";
		if (f != null) {
			String id = f.getId();
			String fieldType = f.getType();
			text = f.getValue();

			if (f.canVisible()) {
				if ("A".equals(fieldType)) {
					// no display of attachments possible
				} else if ("L".equals(fieldType)) {
					// An empty value is replaced by a blank, so the lookup below uses the blank as
					// its key.
					if ("".equals(text)) {
						text = " ";
					}
					// look up the display text of the drop-down value
					String t = " ";
					SelectItemData siData = MdStore.getDdl(g_sessionId, f);
					// With custom values allowed, a value with no entry or no display text is
					// shown as stored; otherwise the entry's display text is used.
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
					// Formatting depends on the session; time conversion receives the whole field,
					// not just its value.
					text = DateTimeUtil.convertDateToExtern(text, g_sessionId);
				} else if ("T".equals(fieldType)) {
					text = DateTimeUtil.convertTimeToExtern(f, g_sessionId);
				} else if ("B".equals(fieldType)) {
					text = "";// no BLOB display
				}
			} else {
				text = "";
			}
		}
		event.gc.drawText(text, bounds.x, bounds.y);
		Point textExtent = event.gc.stringExtent(text);
		// The icon starts 10 pixels past the drawn text, e.g. text 50 pixels wide at x 0 puts the
		// icon at x 60.
		event.gc.drawImage(icon, bounds.x + 10 + textExtent.x, bounds.y);
	}

	/**
	 * Replaces the session used by later paints for drop-down lookups and date and time
	 * formatting.
	 */
	@Override
	public void setSessionId(Integer sId) {
		g_sessionId = sId;
	}
}
