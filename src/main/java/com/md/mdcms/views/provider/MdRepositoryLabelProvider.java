/*
 * Provides text and icons for a repository tree of OptionListItem and Repository elements. Text is
 * the element's toString. Option items look up their icon by id plus ".gif" under icons/, and
 * repositories use their configured icon name as given. Each Image is created once per descriptor,
 * kept in g_imageCache and reused until dispose releases all of them. Any exception during the
 * lookup is logged and gives no image.
 */
package com.md.mdcms.views.provider;

import com.md.mdcms.MdConstants;
import com.md.mdcms.MdLog;
import com.md.mdcms.MdPlugin;
import com.md.mdcms.model.OptionListItem;
import com.md.mdcms.model.Repository;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.swt.graphics.Image;

/**
 * Label provider for a tree displaying the repository.
 */
public class MdRepositoryLabelProvider implements ILabelProvider, MdConstants {
	private static Logger LOG = LogManager.getLogger(MdRepositoryLabelProvider.class);
	/**
	 * Maps each descriptor to the one Image made from it; these SWT images are owned by this
	 * provider and freed only in dispose.
	 */
	protected Map<ImageDescriptor, Image> g_imageCache = new HashMap<ImageDescriptor, Image>(11);

	/**
	 * Listeners are discarded, so label-change events are never fired.
	 */
	public void addListener(ILabelProviderListener listener) {
		// Throw away all listeners.
	}

	/**
	 * Each cached image is disposed before the map is cleared, because clearing alone would not
	 * free the native resources. Images handed out earlier are unusable afterwards.
	 */
	public void dispose() {
		for (Iterator<Image> i = g_imageCache.values().iterator(); i.hasNext();) {
			i.next().dispose();
		}
		g_imageCache.clear();
	}

	@Override
	public String getText(Object element) {
		// A null element throws a NullPointerException here.
		return element.toString();
	}

	@Override
	public Image getImage(Object element) {
		ImageDescriptor descriptor = null;
		OptionListItem oli = null;
		try {

			if (element instanceof OptionListItem) {
				oli = (OptionListItem) element;
				// Separator items get no icon and no warning. A null type throws, and the catch
				// below logs it.
				if (oli.getType().equals("separator")) {
					// don't continue for SEPARATORS
				} else {
					descriptor = MdPlugin.getImageDescriptor("icons/" + oli.getId() + ".gif");

					// The warning carries a freshly created exception, so the log holds a stack
					// trace of where the lookup came from; null is then returned.
					if (descriptor == null) {
						MdLog.logWarning(LOG,
								"icon: " + oli.getId() + " not found!!!!",
								new Exception("icon: " + oli.getId() + " not found!!!!"));
					}
				}
			} else if (element instanceof Repository) {
				// No extension is appended here, so repository icon names must include their file
				// extension.
				descriptor = MdPlugin.getImageDescriptor("icons/" + ((Repository) element).getIcon());
			}

			if (descriptor == null) {
				return null;
			}

			// Newly created image?
			Image image = g_imageCache.get(descriptor);
			if (image == null) {
				image = descriptor.createImage();
				g_imageCache.put(descriptor, image);
			}

			return image;
		} catch (Exception e) {
			// oli is set only for option items, so the message shows its id and icon, or
			// placeholder text for other elements.
			MdLog.logError(LOG, "No image found for element: "
					+ element.getClass().getName() + " id: " + (oli != null ? oli.getId()
							: "null optionListItem element") + " icon: " + (oli != null ? oli.getIcon()
									: "null optionListItem element"), e);
			return null;
		}
	}

	/**
	 * False means no property change triggers a label refresh.
	 */
	public boolean isLabelProperty(Object element, String property) {
		return false;
	}

	public void removeListener(ILabelProviderListener listener) {
		// Throw away all listeners.
	}

	/**
	 * Builds the exception without throwing it, naming the unknown element's class; the caller
	 * decides whether to throw it.
	 */
	protected RuntimeException unknownElement(Object element) {
		return new RuntimeException("Unknown type of element in tree of type "
				+ element.getClass().getName());
	}
}
