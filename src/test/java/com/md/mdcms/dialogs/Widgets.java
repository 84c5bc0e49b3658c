package com.md.mdcms.dialogs;

import java.util.function.Predicate;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Finds a control of a dialog, for the dialog tests and the workbench check.
 */
public final class Widgets {

	private Widgets() {
	}

	/**
	 * @return the first control of the type in the control's tree, depth first; null if none
	 */
	static <T> T find(Control control, Class<T> type) {
		return find(control, type, t -> true);
	}

	/**
	 * @return the first control of the type that the test accepts, depth first; null if none
	 */
	public static <T> T find(Control control, Class<T> type, Predicate<T> test) {
		if (type.isInstance(control) && test.test(type.cast(control))) {
			return type.cast(control);
		}
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				T found = find(child, type, test);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
