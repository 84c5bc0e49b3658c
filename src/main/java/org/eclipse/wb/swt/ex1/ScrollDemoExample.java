/*
 * Opens a dialog whose shell hosts a draw2d lightweight system, adds a column of raised blue
 * squares to its root figure and runs the event loop until the shell is closed. main runs the
 * dialog with the display's realm as the data-binding default. open calls createContents first
 * because it sets the shell and panel that makeStructure and the loop use.
 */
package org.eclipse.wb.swt.ex1;

import org.eclipse.core.databinding.observable.Realm;
import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.LightweightSystem;
import org.eclipse.draw2d.SimpleRaisedBorder;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.jface.databinding.swt.DisplayRealm;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class ScrollDemoExample extends Dialog {

	protected Shell shell;
	protected IFigure panel;
	protected IFigure v_panel;

	
	public static void main(String[] args) {
		Display display = Display.getDefault();
		Realm.runWithDefault(DisplayRealm.getRealm(display), () -> {
			try {
				ScrollDemoExample window = new ScrollDemoExample(new Shell(display), SWT.NONE);
				window.open();
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
	}

	public ScrollDemoExample(Shell parent, int style) {
		super(parent);
		setText("SWT API Gallery");
	}

	public void open() {
		createContents();
		if (panel != null) {
			makeStructure(20, 150, 40);
		}

		shell.open();
		shell.layout();

		Display display = getParent().getDisplay();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
	}

	private void createContents() {
		shell = new Shell(getParent(), getStyle());
		shell.setSize(255, 328);
		shell.setText(getText());
		// With no SWT layout the shell's area is left to the LightweightSystem, which paints
		// figures on the shell itself.
		shell.setLayout(null);

		final LightweightSystem lws = new LightweightSystem(shell);
		final IFigure v_content = new Figure();
		// The root figure has no layout manager, so each child keeps the bounds it is given.
		lws.setContents(v_content);
		panel = v_content;

	}

	// Stacks count raised blue squares of the given size vertically, gap pixels apart
	private void makeStructure(int count, int size, int gap) {
		for (int i = 0; i < count; i++) {
			IFigure figure = new Figure();
			// With count 20, size 150 and gap 40, square i starts at y = 40 + 190*i, so the last
			// starts at 3650, well below the 328-pixel shell.
			Rectangle bounds = new Rectangle(gap, gap + i * (size + gap), size, size);
			figure.setBounds(bounds);
			figure.setBorder(new SimpleRaisedBorder());
			figure.setBackgroundColor(ColorConstants.blue);
			figure.setOpaque(true);
			panel.add(figure);
		}
	}
}
