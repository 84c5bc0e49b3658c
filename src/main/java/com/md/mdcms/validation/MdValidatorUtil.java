/*
 * Character checks used by the validators, reporting through the ok and hasAllowedChar flags of a
 * ValidationReturn instead of throwing.
 */
package com.md.mdcms.validation;

import com.md.mdcms.MdConstants;

import org.apache.commons.lang.StringUtils;

public class MdValidatorUtil implements MdConstants {
	
	/**
	 * ok is set only when every character is a digit or equals allowedCharacter, null allowing
	 * digits only; an empty string is ok, and "1.5" with '.' is ok with hasAllowedChar set.
	 */
	public static ValidationReturn hasOnlyDigits(String internFormat, Character allowedCharacter) {
		ValidationReturn vr = new ValidationReturn();
		char[] chars = internFormat.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			if (Character.isDigit(chars[i]) == false) {
				//just return not ok
				if(allowedCharacter == null) {
					return vr;
				} else if (chars[i] != allowedCharacter.charValue()) {
					return vr;
				} else {
					//Has allowed character
					vr.setHasAllowedChar(true);
				}
			}
		}
		vr.setOk(true);
		return vr;
	}
	
	/**
	 * No dot is ok, one dot is ok with hasAllowedChar set, and two or more set hasAllowedChar but
	 * leave ok false.
	 */
	public static ValidationReturn dotCount(String value, Character allowedCharacter) {
		ValidationReturn vr = new ValidationReturn();
		int matches = StringUtils.countMatches(value, ".");
		if(matches > 0) {
			vr.setHasAllowedChar(true);
			if(matches < 2) {//Only one dot
			  vr.setOk(true);
			}
		} else {
			vr.setOk(true);
		}
		return vr;
	}
}
