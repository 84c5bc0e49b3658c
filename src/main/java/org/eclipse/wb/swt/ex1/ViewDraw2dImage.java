/*
 * Eclipse view part whose createPartControl and setFocus do nothing, so the view opens empty.
 */
package org.eclipse.wb.swt.ex1;

import org.apache.logging.log4j.Logger;
import org.eclipse.draw2d.Viewport;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.part.ViewPart;

public class ViewDraw2dImage extends ViewPart {

    public static Logger LOG;

    public static final String ID = "org.eclipse.wb.swt.ex1.ViewDraw2dImage";
    private Viewport viewport;

	@Override
	public void createPartControl(Composite parent) {
	}

	@Override
	public void setFocus() {

	}

} // class ViewDraw2dImage
