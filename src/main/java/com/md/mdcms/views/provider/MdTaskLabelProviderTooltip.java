package com.md.mdcms.views.provider;

import com.md.mdcms.MdLog;
import com.md.mdcms.MdPlugin;
import com.md.mdcms.MdStore;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.Model;
import com.md.mdcms.model.Subtask;
import com.md.mdcms.model.Task;
import com.md.mdcms.preferences.PreferenceHelper;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;

/**
 * Supplies tooltip text and images for task rows, deciding by the current column index
 * g_columnIndex. Rows that are not Task or Subtask take the parent's image, and WFURL cells give
 * no text. For task cells the image is chosen in order: the task icon for column 0, then an alias
 * from doImageLookup or the URL and status icons, then the LINKS icon, and last getIconDescriptor.
 * Images are created once per descriptor and cached in g_imageCache.
 */
public class MdTaskLabelProviderTooltip extends MdObjectLabelProviderTooltip {

	private static Logger LOG = LogManager.getLogger(MdTaskLabelProviderTooltip.class);


	public MdTaskLabelProviderTooltip() {

		super();
	}

	public String getText(Object obj) {
		if (obj instanceof IModel) {
			IModel currentObject = (Model) obj;

			String modelClass = currentObject.getClass().getSimpleName();

			// check for the headers
			if (modelClass.endsWith("Header")) {
			} else {
				Field field = currentObject.getField(g_columnIndex);
				if (field != null) {
					String id = field.getId();
					// A WFURL cell returns null, so it gets no text tooltip.
					if (id.equals("WFURL")) {
						return null;
					}
				}

			}
			return super.getText(obj);
		}
		MdLog.logInfo("Not a model: " + obj.getClass().getName());
		return "wO: " + obj.getClass().getSimpleName();
	}

	public Image getImage(Object obj) {
		ImageDescriptor descriptor = null;
		Image image = null;
		IModel currentObject = null;
		Field field = null;
		String id = null;

		// check if the object is a task/subtask
		if (!(obj instanceof Task) && !(obj instanceof Subtask)) {

			// if not - then let the super class handle it
			return super.getImage(obj);
		}

		// the icon column shows the task icon
		if (g_columnIndex == 0) {
			descriptor = taskDescriptor;
		} else {
			currentObject = (IModel) obj;

			field = currentObject.getField(g_columnIndex);
			if (field != null) {
				id = field.getId();

				/** check if we have an image alias **/
				String imageName = doImageLookup(currentObject, id);
				// The code treats "true" as "apply the field's own rules below", "false" as "no
				// alias image", and any other answer as an alias name.
				if (imageName.equals("true")) {
					imageName = id;

					if ((id.equals("WFURL") || id.equals("AZURREF")) && field.canVisible()) {
						image = urlImage;
					}
					// MDIREF shows the URL image only when it has a non-empty value and
					// isFieldValue holds for the companion field "MDIREFURL".
					if (id.equals("MDIREF") && field.canVisible() && field.getValue()!=null && !field.getValue().equals("") &&
							currentObject.isFieldValue(id+"URL")) {
						image = urlImage;
					}

					// Status columns get the edit icon unless the hideColumnSpecificIcons
					// preference is on.
					if (STATUS_FIELD_NAMES.contains(field.getId()) && !PreferenceHelper.isPreferenceOn("hideColumnSpecificIcons")) {
						descriptor = editDescriptor;
					}
				} else if (!(imageName.equals("false"))) {
					// An alias such as "Open" is looked up as icons/open.gif; if that is missing,
					// the field's own image name under icons/ is tried.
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

				if (id != null && descriptor == null) {
					if (id.equals("LINKS") && !PreferenceHelper.isPreferenceOn("hideColumnSpecificIcons")) {
						// The LINKS field maps its name to an icon name through
						// fieldNameToIconNameMap, again skipped when hideColumnSpecificIcons is
						// on.
						String iconName =  MdStore.fieldNameToIconNameMap.get(id); /* take real field name to grab icon name */
						descriptor = MdPlugin.getImageDescriptor("icons/" + iconName + ".gif");
					}
				}
			}
		}

		// A urlImage chosen above survives only while no descriptor is found, because any
		// descriptor's image replaces it below.
		if (descriptor == null) {
			descriptor = getIconDescriptor(currentObject, field);
		}

		if (descriptor != null) {
			image = g_imageCache.get(descriptor);
			if (image == null) {
				image = descriptor.createImage();
				g_imageCache.put(descriptor, image);
			}
		}

		return image;
	}

	public void dispose() {
		super.dispose();
	}

	@Override
	public Color getBackground(Object element) {
		return super.getBackground(element);
	}
}
