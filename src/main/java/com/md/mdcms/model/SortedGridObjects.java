/*
 * Holds a sorted grid's state: headers keyed by field name, the ordered item descriptions,
 * favourite items, and the sorted field, column index and direction. Every value is set through
 * setters, and nothing is computed here apart from header removal.
 */
package com.md.mdcms.model;

import java.util.List;
import java.util.Map;

public class SortedGridObjects {
	// Attributes
	private Map<String, Item> sortedHeaders;
	private List<ItemDescription> sortedItemDescriptions;
	private List<Item> favouriteItems;
	private String sortedFieldName;
	private String sortedColumnIndex;
	private boolean ascendingSort;

	// Methods
	public Map<String, Item> getSortedHeaders() {
		return sortedHeaders;
	}

	public void setSortedHeaders(Map<String, Item> sortedHeaders) {
		this.sortedHeaders = sortedHeaders;
	}

	public List<ItemDescription> getSortedItemDescriptions() {
		return sortedItemDescriptions;
	}

	public void setSortedItemDescriptions(List<ItemDescription> sortedItemDescriptions) {
		this.sortedItemDescriptions = sortedItemDescriptions;
	}
	
	/**
	 * Removes each named header from the map, and names not in it change nothing; sortedHeaders
	 * must already be set or this throws NullPointerException.
	 */
	public void removeHeaders(List<String> fieldsToRemove) {
		for (String fieldToRemove: fieldsToRemove) {
			this.sortedHeaders.remove(fieldToRemove);
		}
	}

	public String getSortedFieldName() {
		return sortedFieldName;
	}

	public void setSortedFieldName(String sortedFieldName) {
		this.sortedFieldName = sortedFieldName;
	}

	public String getSortedColumnIndex() {
		return sortedColumnIndex;
	}

	public void setSortedColumnIndex(String sortedColumnIndex) {
		this.sortedColumnIndex = sortedColumnIndex;
	}

	public boolean isAscendingSort() {
		return ascendingSort;
	}

	public void setAscendingSort(boolean ascendingSort) {
		this.ascendingSort = ascendingSort;
	}

	public List<Item> getFavouriteItems() {
		return favouriteItems;
	}

	public void setFavouriteItems(List<Item> favouriteItems) {
		this.favouriteItems = favouriteItems;
	}
}
