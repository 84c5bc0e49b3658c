/*
 * Mouse listener that opens one fixed URL in a web browser when a press lands on text styled as an
 * underlined link.
 */
package com.md.mdcms.views.factory;

import com.md.mdcms.MdUtil;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Point;

class TextFactoryClosure3 extends MouseAdapter {
	
	private final StyledText styledText;
	private final String urlValue;
	
	TextFactoryClosure3( StyledText styledText, String urlValue ) {
		this.styledText = styledText;
		this.urlValue = urlValue;
	}

	@Override
	public void mouseDown( MouseEvent event ) {
		try {
			int offset = styledText.getOffsetAtLocation( new Point( event.x, event.y ) );
			StyleRange style = styledText.getStyleRangeAtOffset( offset );
			// Only link-style underlines count, and plain underlined or unstyled text is ignored;
			// because the URL is fixed, every link range in the widget opens the same urlValue.
			if ( style != null && style.underline && style.underlineStyle == SWT.UNDERLINE_LINK ) {
				MdUtil.openWebBrowser( urlValue );
			}
		} catch ( IllegalArgumentException e ) {
			// no character under event.x, event.y
		}
	}

}
