/*
 * Copies a text widget's contents into a shared model each time the text changes or the widget
 * loses focus, then asks the owning view to re-check its selections. The model field name comes
 * from the widget's "fieldName" data, or "fieldId" when that is absent, and the view comes from
 * its "view" data.
 */
package com.md.mdcms.views.listener;

import com.md.mdcms.MdConstants;
import com.md.mdcms.MdPlugin;
import com.md.mdcms.model.IModel;
import com.md.mdcms.views.MdView;

import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Text;

public class MdModelChangeListener implements ModifyListener, FocusListener, MdConstants {
	private IModel modelForProposal;
	private KeyEvent keyEvent;
	private ModifyEvent modifyEvent;
	long startTime = 0;
	long lapTime = 0;
	long endTime = 0;

	public MdModelChangeListener(IModel modelForProposal) {
		super();
		this.modelForProposal = modelForProposal;
	}

	public void modifyText(ModifyEvent e) {
		// The cast sits outside the try, so a non-Text source throws out of the listener.
		Text text = (Text) e.getSource();
		updateModelForProposal(text);
	}

	private void updateModelForProposal(Text text) {
		String fieldName;
		try {
			String textValue = text.getText();
			fieldName = (String) text.getData("fieldName");
			// Widgets registered only by id still update the model under that id.
			if (fieldName == null) {
				fieldName = (String) text.getData("fieldId");
			}

			boolean test = MdPlugin.TEST;
			modelForProposal.setFieldValue(fieldName, textValue);

			MdView view = (MdView) text.getData("view");
			// Widgets without a "view" entry update the model but trigger no selection check.
			if (view != null) {
				view.checkSelections();
			}
		} catch (Exception e2) {
			// errors while updating the model are ignored
		}
	}

	public void focusGained(FocusEvent e) {

	}

	/**
	 * Writes the value again on leaving the field, so the model holds the final text even if a
	 * modify event was missed.
	 */
	public void focusLost(FocusEvent e) {
		Text text = (Text) e.getSource();
		updateModelForProposal(text);
	}

	public IModel getModelForProposal() {
		return modelForProposal;
	}

	public void setModelForProposal(IModel modelForProposal) {
		this.modelForProposal = modelForProposal;
	}


}
