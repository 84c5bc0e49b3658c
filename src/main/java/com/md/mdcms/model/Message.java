package com.md.mdcms.model;

import java.io.Serializable;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * message with text and severity, read from xml
 *
 */
@Root(strict=false)
public class Message  implements Serializable {

	private static final long     serialVersionUID = -473829652831472266L;

	/**
	 * Both attributes are required, so xml without text or sev fails to read; other attributes are
	 * ignored, since strict is false.
	 */
	@Attribute(required=true)
	private String text;

	@Attribute(required=true)
	private int sev;

	/** creates an empty message */
	public Message() {
	}

	/**
	 * @return the text
	 */
	public String getText() {
		return text;
	}

	/**
	 * @param text the text to set
	 */
	public void setText(String text) {
		this.text = text;
	}

	/**
	 * @return the sev
	 */
	public int getSev() {
		return sev;
	}

	/**
	 * @param sev the sev to set
	 */
	public void setSev(int sev) {
		this.sev = sev;
	}
}
