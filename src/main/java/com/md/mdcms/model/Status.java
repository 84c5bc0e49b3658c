package com.md.mdcms.model;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Interim status the server puts on the response queue while a long request runs:
 * &lt;status&gt;&lt;message text=".." sev=".."/&gt;&lt;/status&gt;.
 */
@Root(strict = false)
public class Status implements Serializable {

	private static final long serialVersionUID = 2297826532941553062L;

	/**
	 * This element is required, so a status without <message> fails to parse. strict = false skips
	 * any other content.
	 */
	@Element
	private Message message;

	public Message getMessage() {
		return message;
	}
}
