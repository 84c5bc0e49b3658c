package com.md.mdcms.dialogs;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Finds a control of a dialog, for the dialog tests.
 */
final class Widgets {

	private Widgets() {
	}

	/**
	 * @return the first control of the type in the control's tree, depth first; null if none
	 */
	static <T> T find(Control control, Class<T> type) {
		if (type.isInstance(control)) {
			return type.cast(control);
		}
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				T found = find(child, type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
