package com.md.mdcms.views.provider;

import com.md.mdcms.MdPlugin;
import com.md.mdcms.model.Application;
import com.md.mdcms.model.Level;
import com.md.mdcms.model.ObjectAttribute;
import com.md.mdcms.model.ObjectType;
import com.md.mdcms.model.Programmer;

import java.util.Iterator;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;

/**
 * Label provider for a tree of programmers, applications, levels, object
 * types and object attributes.
 */
public class MdRepositoryLabelProviderOld extends MdTreeLabelProvider {

	/**
	 * Retrieves the label text for the passed in object. The TreeViewer calls
	 * this method on the given element, or any object, to determine its
	 * displayed label.
	 */
	public String getText(Object element) {
		return element.toString();
	}

	/**
	 * Returns the image associated with the given element. The TreeViewer calls
	 * this method on the given element, or any object, to determine which image
	 * should be used to decorate the element.
	 */
	public Image getImage(Object element) {
		ImageDescriptor descriptor = null;

		// Each model type gets a fixed icon; any other type returns null before the cache is
		// touched.
		if (element instanceof Programmer) {
			descriptor = MdPlugin.getImageDescriptor("icons/repository.gif");
		} else if (element instanceof Application) {
			descriptor = MdPlugin.getImageDescriptor("icons/module.gif");
		} else if (element instanceof Level) {
			descriptor = MdPlugin.getImageDescriptor("icons/quantum.gif");
		} else if (element instanceof ObjectType) {
			descriptor = MdPlugin.getImageDescriptor("icons/movingBox.gif");
		} else if (element instanceof ObjectAttribute) {
			descriptor = MdPlugin.getImageDescriptor("icons/meBook.gif");
		} else {
			return null;
		}

		// Newly created image?
		Image image = g_imageCache.get(descriptor);
		if (image == null) {
			image = descriptor.createImage();
			g_imageCache.put(descriptor, image);
		}

		return image;
	}

	/**
	 * Destroys the image cache. Called when the viewer is disposed of.
	 */
	@Override
	public void dispose() {
		for (Iterator<Image> i = g_imageCache.values().iterator(); i.hasNext();) {
			i.next().dispose();
		}
		// Clearing the map after disposal stops later getImage calls from returning images that
		// are already disposed.
		g_imageCache.clear();
	}

	/**
	 * Returns an exception to be thrown (or displayed) when an unknown element
	 * is found.
	 */
	protected RuntimeException unknownElement(Object element) {
		return new RuntimeException("Unknown type of element in tree of type "
				+ element.getClass().getName());
	}
}
