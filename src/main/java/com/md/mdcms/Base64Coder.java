package com.md.mdcms;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Base64 of protocol fields, e.g. the password fields of a workflow response.
 */
public class Base64Coder {

	/**
	 * Uses the standard Base64 alphabet and reads the bytes as UTF-8; input that is not Base64
	 * throws IllegalArgumentException.
	 */
	public static String decodeString(String encoded) {
		return new String(Base64.getDecoder().decode(encoded), StandardCharsets.UTF_8);
	}
}
