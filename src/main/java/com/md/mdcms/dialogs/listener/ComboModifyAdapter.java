/*
 * Modify listener for a combo box. On each text change it reads the combo's current text inside a
 * try block, so any failure is logged rather than thrown. It also holds a model, a field validator
 * made from that model's session id, and references to text fields and buttons that callers set
 * and read through the accessors.
 */
package com.md.mdcms.dialogs.listener;

import com.md.mdcms.MdLog;
import com.md.mdcms.model.IModel;
import com.md.mdcms.validation.FieldValidator;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Text;

public class ComboModifyAdapter implements ModifyListener {

	private Logger LOG = LogManager.getLogger(ComboModifyAdapter.class);

	private IModel  						model;
	private Text  							errorText;
	private Button  						btnOk;
	private Text							project;
	private Text							task;
	private Text							subtask;
	private Button							btnTask;
	private Button							btnSubtask;
	private FieldValidator					fieldValidator;

	/**
	 * The model must be non-null here, because its session id is read at once to build the
	 * validator.
	 */
	public ComboModifyAdapter(final IModel pModel) {
		model					= pModel;
		fieldValidator			= new FieldValidator(model.getSessionId());
	}

	@Override
	public void modifyText(final ModifyEvent pEvent) {
		try {
			// A source that is not a Combo causes a ClassCastException, which the catch below
			// logs.
			final Combo combo = (Combo) pEvent.getSource();
			combo.getText();
		} catch (Exception e) {
			MdLog.logError(LOG, e);
		}
	}
	
	public IModel getModel() {
		return model;
	}

	/**
	 * Replacing the model does not rebuild the validator, which keeps the session id taken from
	 * the constructor's model.
	 */
	public void setModel(final IModel pModel) {
		model = pModel;
	}

	public Text getErrorText() {
		return errorText;
	}

	public void setErrorText(final Text pErrorText) {
		errorText = pErrorText;
	}

	public Button getBtnOk() {
		return btnOk;
	}

	public void setBtnOk(final Button pBtnOk) {
		btnOk = pBtnOk;
	}

	public Text getProject() {
		return project;
	}

	public void setProject(final Text pProject) {
		project = pProject;
	}

	public Text getTask() {
		return task;
	}

	public void setTask(final Text pTask) {
		task = pTask;
	}

	public Text getSubtask() {
		return subtask;
	}

	public void setSubtask(final Text pSubtask) {
		subtask = pSubtask;
	}

	public Button getBtnTask() {
		return btnTask;
	}

	public void setBtnTask(final Button pBtnTask) {
		btnTask = pBtnTask;
	}

	public Button getBtnSubtask() {
		return btnSubtask;
	}

	public void setBtnSubtask(final Button pBtnSubtask) {
		btnSubtask = pBtnSubtask;
	}

	public FieldValidator getFieldValidator() {
		return fieldValidator;
	}

	public void setFieldValidator(final FieldValidator pFieldValidator) {
		fieldValidator = pFieldValidator;
	}

}
