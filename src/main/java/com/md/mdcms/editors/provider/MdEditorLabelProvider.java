package com.md.mdcms.editors.provider;

import com.md.mdcms.MdPlugin;
import com.md.mdcms.model.Field;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * Labels of the property table of the editors, one field per row: 0 the field label, 1 an error
 * mark for a field the server rejected, 2 the value as shown to the user (checkboxes as image,
 * passwords masked), 3 the input format of editable fields.
 */
public class MdEditorLabelProvider extends LabelProvider implements ITableLabelProvider {

	private final Integer sessionId;
	/**
	 * Holds one image per descriptor, created on first use and disposed in dispose. SWT images
	 * hold system resources until disposed.
	 */
	private final Map<ImageDescriptor, Image> imageCache = new HashMap<ImageDescriptor, Image>();

	public MdEditorLabelProvider(Integer sessionId) {
		this.sessionId = sessionId;
	}

	@Override
	public String getColumnText(Object element, int columnIndex) {
		Field field = (Field) element;
		switch (columnIndex) {
		case 0:
			return field.getLabel();
		case 2:
			if ("B".equals(field.getType())) {
				return "";
			}
			// A checkbox value is drawn as an image in getColumnImage, so its text stays empty.
			return field.isPassword() ? "********" : field.getPrintValue(sessionId);
		case 3:
			return field.canEdit() ? field.getSampleFormat(sessionId) : "";
		default:
			return "";
		}
	}

	@Override
	public Image getColumnImage(Object element, int columnIndex) {
		Field field = (Field) element;
		if (columnIndex == 1 && field.isHasError()) {
			// This image belongs to the shared registry, so it is neither cached nor disposed
			// here.
			return FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_ERROR).getImage();
		}
		if (columnIndex == 2 && "B".equals(field.getType())) {
			ImageDescriptor descriptor = MdPlugin.getImageDescriptor(field.getCheckboxImagePath());
			return descriptor == null ? null : imageCache.computeIfAbsent(descriptor, ImageDescriptor::createImage);
		}
		return null;
	}

	@Override
	public void dispose() {
		// Every cached image is disposed before the map is cleared. Otherwise the images could no
		// longer be reached.
		imageCache.values().forEach(Image::dispose);
		imageCache.clear();
		super.dispose();
	}
}
