package com.md.mdcms.model;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
* Holds a list of items together with an optional view and custom value.
*/
@Root(strict = false)
public class Array implements Serializable {

	private static final long serialVersionUID = 1196035645491022302L;

	/**
	 * Inline list, so the item elements sit directly under the root without a wrapper. When none
	 * are present the list stays null.
	 */
	@ElementList(required = false, inline = true)
	private List<Item> arrayItems;
	
	@Attribute(required = false)
	private String view;

	@Attribute(required = false)
	private String customValue;


	/**
	 * Instantiates a new arrays. 
	 */
	public Array() {
		super();
	}

	/**
	 * Instantiates a new arrays with arrayItems.
	 *
	 * @param arrayItems the array of objects
	 */
	public Array(List<Item> arrayItems) {
		super();
		this.arrayItems = arrayItems;
	}

	/**
	 * Gets the array of objects.
	 *
	 * @return the array of objects
	 */
	public List<Item> getArrayItems() {
		return arrayItems;
	}

	/**
	 * Sets the array of items.
	 *
	 * @param arrayItems the array of items
	 */
	public void setArrayItems(List<Item> arrayItems) {
		this.arrayItems = arrayItems;
	}
	
	/**
	 * Gets the view.
	 *
	 * @return the view
	 */
	public String getView() {
		return view;
	}

	/**
	 * Sets the view id.
	 *
	 * @param view the new view
	 */
	public void setView(String view) {
		this.view = view;
	}

	
	/**
	 * Gets the custom value.
	 *
	 * @return the custom value
	 */
	public String getCustomValue() {
		return customValue;
	}

	/**
	 * Sets the custom value.
	 *
	 * @param customValue the custom value to set
	 */
	public void setCustomValue(String customValue) {
		this.customValue = customValue;
	}


	/**
	 * 
	 * Description: Used to get the item in the list with the specified id
	 * 
	 * @param id	the id of the object
	 * @return		the item in the array, or null if none matches
	 */
	public Item getArrayItem(String id) {
		if (arrayItems == null) {
			return null;
		}
		for (Item item : arrayItems) {
			// Comparing from id allows items with a null id. The first match wins when ids repeat.
			if (id.equals(item.getId())) {
				return item;
			}
		}
		return null;
	}
}
