/*
 * Converts text between the escaped form U+xHHHH; and XML character references. convertRequest
 * escapes every character outside a small plain set, and convertResponse turns each complete
 * U+xHHHH; sequence into &#xHHHH;. Both methods return an empty string for null input.
 */
package com.md.mdcms;

import java.util.Arrays;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class UnicodeString implements MdConstants {

	public static Logger LOG  = LogManager.getLogger(UnicodeString.class);
	private final static List<String> specialChar = Arrays.asList(new String[]{"\\", ":"});
	private final static List<String> specialCharUnicode = Arrays.asList(new String[]{"U+x005C;", "U+x003A"});
	/**
	 * Scratch character for convertResponse; because it is static, all calls of that method share
	 * it.
	 */
	private static char ahead = 0;
		
	/**
	 * Turns "U+xHHHH;" codes into "&#xHHHH;" character references.
	 */
	public static String convertResponse(String input) {
		if (input != null) {
			int strlength = input.length();
			// An escape sequence needs eight characters starting at i, so it is only looked for
			// while i is below length - 7, which keeps i+7 inside the string.
			int klaar = strlength - 7;
			boolean isUTF8 = false;
			StringBuffer ostr = new StringBuffer(); 
			for (int i = 0; i < input.length(); i++) {
				ahead = 0;
				isUTF8 = false;
				if (i < klaar) {
					ahead = input.charAt(i);
					if (ahead == 'U') {
						ahead = input.charAt(i+1);
						if (ahead == '+') {
							ahead = input.charAt(i+2);
							if (ahead == 'x') {
								ahead = input.charAt(i+7);
								if (ahead == ';') {
									isUTF8 = true;
								}
							}
						}	
					}
				}
				if (isUTF8) {
					ostr.append("&#x");
					// Copies "HHHH;" (5 chars from i+3 to i+7), so "U+x0041;" becomes "&#x0041;".
					for (int k = i+3; k < i+8; k++) {
						char ch = input.charAt(k);
						ostr.append(ch);					
					}
					// Together with the loop increment, this skips all eight characters of the
					// sequence.
					i += 7;
				} else {
					char ch = input.charAt(i);
					ostr.append(ch);
				}
			}
			return new String (ostr.toString());
		} else {
			return "";
		}
	}
	
	/**
	 * Escapes every character outside the plain set as "U+xHHHH;",
	 * leaving already escaped sequences untouched.
	 */
	public static String convertRequest(String input) {
		if (input != null) {
			String aheadString = "";
			int strlength = input.length();
			int klaar = strlength - 7;
			boolean alreadyUTF8 = false;
			StringBuffer ostr = new StringBuffer(); 
			for (int i = 0; i < strlength; i++) {
				aheadString = "";
				alreadyUTF8 = false;
				if (i < klaar) {
					// Any eight-character window that starts with U+x is copied verbatim; the
					// trailing semicolon is not checked.
					aheadString = input.substring(i,i+8);
					if (aheadString.startsWith("U+x")) {
						alreadyUTF8 = true;
					}	
				}
				if (alreadyUTF8) {
					ostr.append(aheadString);
					i += 7;
				} else {
					char ch = input.charAt(i);
					// Kept as is: space, codes 40 to 57 (the characters ( ) * + , - . / and the
					// digits), =, ?, ASCII letters, % and _.
					if (ch == ' ' || ch >= 40 && ch <= 57 || 
						ch == '=' || ch == '?' || ch >= 'A' && ch <= 'Z' || 
						ch >= 'a' && ch <= 'z' || ch == '%' || ch == '_') {
							ostr.append(ch);
					} else {
						ostr.append("U+x");
						String hex = Integer.toHexString(input.charAt(i) & 0xFFFF);
						// Pads to four hex digits, so : (0x3A) becomes U+x003A; and 0xE9 becomes
						// U+x00E9;.
						for (int j = 0; j < 4 - hex.length(); j++) {
							ostr.append("0");
						}
						ostr.append(hex.toUpperCase());
						ostr.append(";");	
					}
				}
			}
			return new String (ostr);
		} else {
			return "";
		}
	}	
}
