/*
 * Opens a dialog whose shell is filled by a draw2d FigureCanvas, puts a column of raised blue
 * squares into an XY-laid-out contents figure and runs the event loop until the shell is closed.
 * createContents must run first, since it sets the shell and the viewport that open and
 * makeStructure rely on.
 */
package org.eclipse.wb.swt.ex1;

import org.eclipse.core.databinding.observable.Realm;
import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.FigureCanvas;
import org.eclipse.draw2d.SimpleRaisedBorder;
import org.eclipse.draw2d.Viewport;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.jface.databinding.swt.DisplayRealm;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * @brief 使用draw2d的Viewport实现的滚动框
 */
public class ScrollDemoExample2 extends Dialog {

	protected Shell shell;
	private Viewport viewport;
	
	public static void main(String[] args) {
		Display display = Display.getDefault();
		Realm.runWithDefault(DisplayRealm.getRealm(display), () -> {
			try {
				ScrollDemoExample2 window = new ScrollDemoExample2(new Shell(display), SWT.NONE);
				window.open();
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
	}

	public ScrollDemoExample2(Shell parent, int style) {
		super(parent);
		setText("SWT API");
	}

	public void open() {
		createContents();
		if (viewport != null) {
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
		FillLayout fl_shell = new FillLayout(SWT.HORIZONTAL);
		// FillLayout makes the canvas as large as the shell's client area, so the viewport size
		// follows the window.
		shell.setLayout(fl_shell);

		FigureCanvas fc = new FigureCanvas(shell);
		// AUTOMATIC shows each scroll bar only when the contents exceed the visible area in that
		// direction.
		fc.setScrollBarVisibility(FigureCanvas.AUTOMATIC);
		viewport = new Viewport();
		org.eclipse.draw2d.Figure contents = new org.eclipse.draw2d.Figure();
		// XYLayout places each child at the rectangle given as its constraint and sizes the
		// contents to enclose them all, which sets how far the viewport can scroll.
		contents.setLayoutManager(new org.eclipse.draw2d.XYLayout());
		viewport.setContents(contents);
		// The canvas's own LightweightSystem shows the viewport and drives its scroll bars.
		fc.setViewport(viewport);
	}

	// Stacks count raised blue squares of the given size vertically, gap pixels apart
	private void makeStructure(int count, int size, int gap) {
		for (int i = 0; i < count; i++) {
			org.eclipse.draw2d.Figure figure = new org.eclipse.draw2d.Figure();
			// With count 20, size 150 and gap 40, square i spans y = 40 + 190*i to 190 + 190*i, so
			// the contents reach y = 3800 and need vertical scrolling.
			Rectangle bounds = new Rectangle(gap, gap + i * (size + gap), size, size);
			figure.setBounds(bounds);
			figure.setBorder(new SimpleRaisedBorder());
			figure.setBackgroundColor(ColorConstants.blue);
			figure.setOpaque(true);
			// Figures are added to the viewport's contents figure.
			viewport.getContents().add(figure, bounds);
		}
	}
}
