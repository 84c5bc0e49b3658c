/*
 * Selection listener that writes the user ID of its session's repository into the given Text.
 */
package com.md.mdcms.views.factory;

import com.md.mdcms.controller.ConnectionController;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolItem;

class TextFactoryClosure2 extends SelectionAdapter {

	private final Text text;
    private final Integer sessionId;
    
	TextFactoryClosure2(Text text, Integer sessionId) {
		this.text = text;
		this.sessionId = sessionId;
	}
	
	public void widgetSelected(SelectionEvent event) {
		ToolItem toolItem = (ToolItem) event.getSource();
		// The lookup runs on every selection, so the Text always receives the session's current
		// user ID.
		text.setText(ConnectionController.getRepository(sessionId).getUserId());
	}

}
