package com.md.mdcms.model;

import com.md.mdcms.MdConstants;

public class OperationStatus implements MdConstants {

	private boolean ok;
	private Operation operation;
	
	/**
	 * shortcut fuer den CONTROL Value des SCREEN containers
	 * @return
	 */
	public String getControlFieldValue () {
		// Returns null whenever the operation, the SCREEN container or the CONTROL value is
		// missing.
		try {
		   return operation.getContainer("SCREEN").
				        getFieldValue("CONTROL");
		}
		catch (Exception e) {
			return null;
		}
	}
	
	/**
	 * Returns the first MESSAGELIST item value, or null if any step along the way is missing.
	 */
	public String getMessaglistMessage() {
		String message = null;
		try {
			message = operation.getContainer("MESSAGELIST").
					getArray().getArrayItems().get(0).getValue();
		} catch (Exception e) {
		}
		return message;
	}	
	
	/**
	 * @return the ok
	 */
	public boolean isOk() {
		return ok;
	}
	/**
	 * @param ok the ok to set
	 */
	public void setOk(boolean ok) {
		this.ok = ok;
	}
	/**
	 * @return the operation
	 */
	public Operation getOperation() {
		return operation;
	}
	/**
	 * @param operation the operation to set
	 */
	public void setOperation(Operation operation) {
		this.operation = operation;
	}

	
	
	
	
}
