/*
 * Mouse listener for dialog buttons. When a button is pressed, it reads the field id stored on
 * that button. If the listener was built for a dialog, it asks that dialog to run its create step
 * for that field.
 */
package com.md.mdcms.dialogs.listener;

import com.md.mdcms.MdConstants;
import com.md.mdcms.dialogs.IDialog;
import com.md.mdcms.editors.IMdEditor;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.widgets.Button;

public class ButtonMouseListener extends MouseAdapter implements	MdConstants {

	private Logger 				LOG = LogManager.getLogger(ButtonMouseListener.class);
	private IDialog 			dialog;
	private IMdEditor 			editor;


	/**
	 * Each constructor sets only one of the two targets and leaves the other null, and that
	 * decides which branch of mouseDown can apply.
	 */
	public ButtonMouseListener(final IDialog pDialog) {
		dialog		= pDialog;
	}

	public ButtonMouseListener(final IMdEditor mdEditor) {
		editor 		= mdEditor;
	}

	@Override
	public void mouseDown(final MouseEvent pEvent) {
		Button 	button 	= (Button) pEvent.getSource();
		String 	fieldId	= (String) button.getData("fieldId");
		String 	function = null;
		// The FUNCTION data is read only when the button carries no fieldId.
		if (fieldId == null) {
			function = (String) button.getData("FUNCTION");
		}

		if ((dialog != null) && (fieldId != null)){
			dialog.runCreate(fieldId);
		} else if ((editor != null) && (fieldId == null)) {
		}
	}

	@Override
	public void mouseUp(final MouseEvent pEvent) {
	}
}
