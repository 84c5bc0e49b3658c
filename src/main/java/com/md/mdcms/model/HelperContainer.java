package com.md.mdcms.model;

import java.util.HashMap;
import java.util.Map;

/**
 * Loose key/value store whose map is created on first access.
 */
public class HelperContainer {

	private Map<String, Object> contents;

	/**
	 * @return Map<String, Object> contents - Map<key (String), value (Object)>
	 */
	public Map<String, Object> getContents() {
		// Lazy creation means getContents never returns null unless null was set and then replaced
		// here.
		if (contents == null) {
			contents = new HashMap<String, Object>();
		}
		return contents;
	}

	/**
	 * @param contents - Map<String, Object> contents - Map<key (String), value (Object)>
	 */
	public void setContents(Map<String, Object> contents) {
		this.contents = contents;
	}

	/**
	 * @param key (String)
	 * @param content (Object)
	 */
	public void addContent(String key, Object content) {
		getContents().put(key, content);
	}

	/**
	 * @param key (String)
	 * @return Object content or 'null' if 'key' is unknown.
	 */
	public Object getContent(String key) {
		return getContents().get(key);
	}

}
