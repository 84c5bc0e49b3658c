/*
 * Workflow detail model that fills its fields from a middleware response and decodes password
 * fields for display. Content assist on CFGPTH works through a temporary MDPATH field, which
 * prepareForCA adds and switchBackAfterCA removes, so the two must be called as a pair.
 */
package com.md.mdcms.model;

import com.md.mdcms.Base64Coder;
import com.md.mdcms.MdLog;
import com.md.mdcms.MdStore;

import java.util.Collection;
import java.util.List;

public class MdWorkflow extends Model {


	private static final long      serialVersionUID     = -5260378332765303454L;

	public static final String     DETAIL_FUNCTION      = "C.WFLW.DET";


	public static List<String>     MODEL_PROPERTY       = MdStore.getFunctionDetail(DETAIL_FUNCTION)
			                                                     .getModel_properties();

	public static List<String>     KEY_PROPERTY         = MdStore.getFunctionDetail(DETAIL_FUNCTION)
			                                                     .getModel_keys();

	public static List<String>     KEY_NEW_PROPERTY     = MdStore.getFunctionDetail(DETAIL_FUNCTION)
			                                                     .getModel_keys();

	public static List<String>     SHOW_PROPERTY        = MdStore.getFunctionDetail(DETAIL_FUNCTION)
			                                                     .getModel_keys();



	@Override
	public void prepareForCA(String fieldId) {
		// Any other field id leaves the model unchanged; a null id throws NullPointerException.
		if (fieldId.equals("CFGPTH")) {
			this.putField(new Field("MDPATH", this.getFieldValue("CFGPTH")));
		}
	}


	@Override
	public void switchBackAfterCA(String fieldId) {
		if (fieldId.equals("CFGPTH")) {
			this.removeField("MDPATH");
		}
	}

	/**
	 * sets the response operation, this is overwritten method <br>
	 *
	 * @param responseOperation
	 */
	@Override
	public void setResponseOperation(Operation responseOperation){
		// A null response is ignored and leaves the current fields, thread and stored operation as
		// they were.
		if (responseOperation != null) {
			this.responseOperation = responseOperation; // store for later needs

			try {
				this.setThread(responseOperation.getThread());
	    		Container container   = responseOperation.getContainer("SCREEN");
	    		this.setFields(container.getFieldMap(DETAIL_FUNCTION));
	    		Collection<Field> fields = this.getFieldCollection();
	    		// decode password
	    		for (Field field : fields) {
	    			String  dataStr = field.getValue();
	    			String  id      = field.getId();
	    			// Every field whose id contains PWD, for example MDPWD1, is given type Z and
	    			// its value is replaced by the Base64-decoded text.
	    			if (id.contains("PWD")) {
	    				field.setType("Z");
	    				field.setValue(Base64Coder.decodeString(dataStr));
	    			}
	    		}

	    		// get requests from accompanying response operation
	    		this.getRequestCodes().addAll(responseOperation.getRequestCodes());
			} catch (Exception e) {
				// An exception at any step skips the steps after it, while the stored operation
				// and anything set before it remain.
				MdLog.logWarning("Exception in setResponseOperation for " + this.getClass() + " function: " + responseOperation.getFunction(), e);
			}
		}
	}
}
