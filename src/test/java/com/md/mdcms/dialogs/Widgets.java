package com.md.mdcms.dialogs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.internal.C;
import org.eclipse.swt.internal.gtk.GTK;
import org.eclipse.swt.internal.gtk.OS;
import org.eclipse.swt.internal.gtk3.GTK3;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;

/**
 * Finds the controls of a dialog and answers a file dialog, for the dialog tests and the workbench checks.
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
		// The control itself is tested before its children, so a match at the root wins.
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
		// "&" is removed so that a label "&OK" matches "OK". Disabled buttons are skipped, so a
		// greyed button with the same label is passed over.
		return find(control, Button.class, b -> label.equals(b.getText().replace("&", "")) && b.isEnabled());
	}

	/**
	 * @return the shell of the open dialog, a message before any other; null if none is open (call
	 *         on the UI thread)
	 */
	public static Shell dialog() {
		Shell found = null;
		for (Shell open : Display.getDefault().getShells()) {
			// The first dialog found is kept unless a message dialog comes later. Any message
			// dialog replaces it, and the last message dialog wins.
			if (!open.isDisposed() && open.isVisible() && open.getData() instanceof Dialog && (found == null || open.getData() instanceof MessageDialog)) {
				found = open;
			}
		}
		return found;
	}

	/**
	 * Types the value into the control as a user does (call on the UI thread): the control's shell
	 * active and the control focused, its text selected so that the value replaces it, then a key
	 * press and release per character, posted to the display (the keyboard's events, which the
	 * control's key listeners see and may swallow); the events are dispatched before it returns.
	 *
	 * @return the control's text afterwards
	 */
	public static String type(Control control, String value) {
		String text = typeOnce(control, value);
		// a key posted while a closing shell still held the keyboard went to that one: the value typed again
		return text == null || text.equalsIgnoreCase(value) ? text : typeOnce(control, value);
	}

	private static String typeOnce(Control control, String value) {
		focus(control);
		if (control instanceof org.eclipse.swt.widgets.Text) {
			((org.eclipse.swt.widgets.Text) control).selectAll();
		} else if (control instanceof org.eclipse.swt.widgets.Combo) {
			org.eclipse.swt.widgets.Combo combo = (org.eclipse.swt.widgets.Combo) control;
			// Point(0, length) selects the whole text, so the typed characters replace it.
			combo.setSelection(new org.eclipse.swt.graphics.Point(0, combo.getText().length()));
		}
		for (char c : value.toCharArray()) {
			key(control, 0, c);
		}
		// For controls other than Text and Combo the result is null, and type does not try again.
		return control instanceof org.eclipse.swt.widgets.Text ? ((org.eclipse.swt.widgets.Text) control).getText()
				: control instanceof org.eclipse.swt.widgets.Combo ? ((org.eclipse.swt.widgets.Combo) control).getText() : null;
	}

	/**
	 * Presses a key on the focused control as a user does (call on the UI thread), e.g. Ctrl+Space
	 * as key(text, SWT.CTRL, ' ') or Enter as key(text, 0, SWT.CR): the modifier held down, the key
	 * pressed and released, posted to the display and dispatched.
	 */
	public static void key(Control control, int modifier, char character) {
		Display display = control.getDisplay();
		if (!control.isFocusControl()) {
			focus(control);
		}
		if (modifier != 0) {
			post(display, SWT.KeyDown, modifier, '\0');
		}
		int keyCode = character == '\r' || character == '\n' ? SWT.CR : 0; // Enter is posted as its key, a line end as a character types nothing
		post(display, SWT.KeyDown, keyCode, character);
		post(display, SWT.KeyUp, keyCode, character);
		if (modifier != 0) {
			post(display, SWT.KeyUp, modifier, '\0');
		}
		// SWT's GTK post gives a key event the state GDK_KEY_PRESS_MASK, which GDK reads as mouse button 3
		// held: a typed key carries no such state
		org.eclipse.swt.widgets.Listener keyboard = e -> e.stateMask &= ~SWT.BUTTON3;
		display.addFilter(SWT.KeyDown, keyboard);
		display.addFilter(SWT.KeyUp, keyboard);
		try {
			dispatch(display);
		} finally {
			// The filters are removed in finally, so a failed dispatch does not leave later real
			// key events changed.
			display.removeFilter(SWT.KeyDown, keyboard);
			display.removeFilter(SWT.KeyUp, keyboard);
		}
	}

	/**
	 * Clicks the middle of the control with the mouse's first button as a user does (call on the UI
	 * thread): its shell active, the pointer moved there, the button pressed and released, posted to
	 * the display and dispatched. A control without a size is missed.
	 */
	public static void click(Control control) {
		Display display = control.getDisplay();
		control.getShell().forceActive();
		org.eclipse.swt.graphics.Point back = display.getCursorLocation();
		org.eclipse.swt.graphics.Point at = control.toDisplay(control.getSize().x / 2, control.getSize().y / 2);
		Event move = new Event();
		move.type = SWT.MouseMove;
		move.x = at.x;
		move.y = at.y;
		display.post(move);
		// Press and release carry no coordinates; they act where the move above put the pointer.
		for (int type : new int[] { SWT.MouseDown, SWT.MouseUp }) {
			Event press = new Event();
			press.type = type;
			press.button = 1;
			display.post(press);
		}
		dispatch(display);
		move.x = back.x; // the pointer moved away again, where it left nothing under it
		move.y = back.y;
		display.post(move);
	}

	/**
	 * Answers the file dialog once it shows (tries: half seconds to wait for it) as a user who picks
	 * the file and presses Enter (call on the UI thread, e.g. from a timer started before the click
	 * that opens it): the file chosen in the GTK dialog, its default button (Save, Open) pressed until
	 * it closes.
	 */
	public static void chooseFile(String file, int tries) {
		long window = fileDialog();
		if (window == 0) {
			if (tries > 0) {
				// Each try schedules the next one in 500 ms, so 10 tries wait up to 5 s. After the
				// last try it gives up without a sign.
				Display.getDefault().timerExec(500, () -> chooseFile(file, tries - 1));
			}
			return;
		}
		// GTK wants a NUL-terminated C string in native memory. It is copied there and freed right
		// after the call. getBytes uses the platform's default charset.
		byte[] name = (file + "\0").getBytes();
		long pointer = OS.g_malloc(name.length);
		C.memmove(pointer, name, name.length);
		GTK3.gtk_file_chooser_set_filename(window, pointer); // the folder, and an existing file selected
		OS.g_free(pointer);
		if (!new java.io.File(file).exists()) { // a new file's name, in a save dialog
			// An existing file is already selected by set_filename; only a new name has to be
			// typed into the name field.
			GTK.gtk_file_chooser_set_current_name(window, (new java.io.File(file).getName() + "\0").getBytes());
		}
		accept();
	}

	private static void accept() {
		long window = fileDialog();
		if (window != 0) {
			// The default button is pressed again every 500 ms, with no limit, until no such
			// dialog shows.
			GTK3.gtk_window_activate_default(window);
			Display.getDefault().timerExec(500, Widgets::accept);
		}
	}

	/** @return the shown file dialog, a GTK window of its own (no shell of the display), or 0 */
	private static long fileDialog() {
		// The toplevels of SWT's own shells are collected, so that a modal SWT dialog is never
		// taken for the file dialog.
		List<Long> shells = Arrays.stream(Display.getDefault().getShells()).map(shell -> GTK3.gtk_widget_get_toplevel(shell.handle)).toList();
		long toplevels = GTK.gtk_window_list_toplevels();
		long found = 0;
		for (int i = 0; i < OS.g_list_length(toplevels); i++) {
			long window = OS.g_list_nth_data(toplevels, i);
			// If several windows match, the last one in GTK's list is returned.
			if (GTK.gtk_widget_get_mapped(window) && GTK.gtk_window_get_modal(window) && !shells.contains(window)) {
				found = window;
			}
		}
		// Only the list is freed, not the windows it points to.
		OS.g_list_free(toplevels);
		return found;
	}

	private static void focus(Control control) {
		// a busy display activates a new shell late, and a key posted before goes to the one before it: tried again for up to 3 s
		long end = System.currentTimeMillis() + 3000;
		do {
			control.getShell().forceActive();
			control.forceFocus();
			dispatch(control.getDisplay());
		} while (control.getDisplay().getActiveShell() != control.getShell() && System.currentTimeMillis() < end);
	}

	private static void post(Display display, int type, int keyCode, char character) {
		Event event = new Event();
		event.type = type;
		event.keyCode = keyCode;
		event.character = character;
		display.post(event);
	}

	/**
	 * Dispatches the display's events for 100 ms, then until none is waiting (an indeterminate
	 * progress bar's timer fires every 100 ms, so in the workbench 100 ms without events never come),
	 * for at most 2 s (an animation sends them without end).
	 */
	public static void dispatch(Display display) {
		long end = System.currentTimeMillis() + 2000;
		// The loop goes on while events come or until 100 ms have passed, and never past 2 s. An
		// idle display returns after about ten 10 ms sleeps.
		for (long start = System.currentTimeMillis() + 100; (display.readAndDispatch() || System.currentTimeMillis() < start) && System.currentTimeMillis() < end;) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				// The interrupt is kept for the caller, and dispatching stops early.
				Thread.currentThread().interrupt();
				return;
			}
		}
	}
}
