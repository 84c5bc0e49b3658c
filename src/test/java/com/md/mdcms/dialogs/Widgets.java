package com.md.mdcms.dialogs;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Finds the controls of a dialog, for the dialog tests and the workbench checks.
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

	/**
	 * @return the controls of the type in the control's tree (the control too), depth first
	 */
	public static <T> List<T> all(Control control, Class<T> type) {
		List<T> all = new ArrayList<>();
		if (type.isInstance(control)) {
			all.add(type.cast(control));
		}
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				all.addAll(all(child, type));
			}
		}
		return all;
	}

	/**
	 * @return the first enabled button with the label (mnemonic & left out), depth first; null if none
	 */
	public static Button button(Control control, String label) {
		return find(control, Button.class, b -> label.equals(b.getText().replace("&", "")) && b.isEnabled());
	}

	/**
	 * @return the shell of the open dialog, a message before any other; null if none is open (call
	 *         on the UI thread)
	 */
	public static Shell dialog() {
		Shell found = null;
		for (Shell open : Display.getDefault().getShells()) {
			if (!open.isDisposed() && open.isVisible() && open.getData() instanceof Dialog && (found == null || open.getData() instanceof MessageDialog)) {
				found = open;
			}
		}
		return found;
	}
}
