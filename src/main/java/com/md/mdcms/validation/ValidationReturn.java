/*
 * Carries the outcome of one value check from the validator to the code that reports the error. It
 * is a plain bean with no checks of its own: a new instance is not ok, has no allowed character,
 * and has a null id and message until they are set.
 */
package com.md.mdcms.validation;

/**
 * Result of a check in MdValidatorUtil: whether the value is ok and whether it contained the
 * allowed extra character. The id and message name the field and the reason for MdUtil.attachError.
 */
public class ValidationReturn {

	private boolean ok;

	private boolean hasAllowedChar;

	private String id;

	private String validationMessage;

	public boolean isOk() {
		return ok;
	}

	public void setOk(boolean ok) {
		this.ok = ok;
	}

	public boolean isHasAllowedChar() {
		return hasAllowedChar;
	}

	public void setHasAllowedChar(boolean hasAllowedChar) {
		this.hasAllowedChar = hasAllowedChar;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getValidationMessage() {
		return validationMessage;
	}

	public void setValidationMessage(String validationMessage) {
		this.validationMessage = validationMessage;
	}
}
