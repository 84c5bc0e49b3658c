package com.md.mdcms.dialogs.listener;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.widgets.Text;

public class EyeMouseListener extends MouseAdapter {
	
	private Text text;
	private char echoChar;
	
	public EyeMouseListener(final Text pText) {
		text = pText;
	}

	@Override
	public void mouseDown(final MouseEvent pEvent) {
		echoChar = text.getEchoChar();
		text.setEchoChar('\u0000');
	}
	
	@Override
	public void mouseUp(final MouseEvent pEvent) {
		text.setEchoChar(echoChar);
	}
}
