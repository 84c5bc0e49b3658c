/*
 * A grid header element that holds its items as an inline Simple XML list. getSortedItemsMap
 * reorders and enriches those items using the sorted item descriptions of a function's detail from
 * MdStore.
 */
package com.md.mdcms.model;

import com.md.mdcms.MdStore;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.simpleframework.xml.ElementList;

public class Header implements Serializable{

	private static final long serialVersionUID = 8764150426666132389L;
	
	/**
	 * With inline, each Item appears directly under the header element without a wrapping list
	 * element.
	 */
	@ElementList(inline=true)
	private List<Item> headerItems;

	public Header() {
	}

	public Header(List<Item> headerItems) {
		this.headerItems = headerItems;
	}

	public List<Item> getHeaderItems() {
		return headerItems;
	}

	
	public void setHeaderItems(List<Item> headerItems) {
		this.headerItems = headerItems;
	}

	/**
	 * returns a Map derived from headerItems with the items brought in the sorting defined by the function detail of the given function.
	 * @return - Map with sorted items (return type LinkedHashMap<Item>)
	 */
	public Map<String,Item> getSortedItemsMap(String function) {

		Item inItem;
		Map<String,Item> sortedItemsMap = new LinkedHashMap<String,Item>();
		Map<String,Item> itemsMap = new HashMap<String,Item>();

		// Items are indexed by ID, and for duplicate IDs the later item wins. A null headerItems
		// throws here, outside the try.
		for (Item item : headerItems) {
			itemsMap.put(item.getId(), item);
		}
		
		// The order and the extra attributes come only from the function detail, so header items
		// that have no description are left out of the result.
		List<ItemDescription> sortedFieldDescription = MdStore.getFunctionDetail(function).getSortedItemDescription();
		
		for (ItemDescription itemDescription : sortedFieldDescription) {
			try{
			    inItem = itemsMap.get(itemDescription.getFLDNAM());
				// A new Item is built for each description and given its FLDSRT, FLDTYP and
				// FLDLEN, while the header items themselves are not changed. Any exception, such
				// as one from a description with no matching header item, skips only that
				// description.
				Item outItem = new Item(inItem);
				outItem.setSortSequence(itemDescription.getFLDSRT());
                outItem.setType(itemDescription.getFLDTYP());
                outItem.setLength(itemDescription.getFLDLEN());				
				// The LinkedHashMap keeps description order: header items B, A with descriptions
				// A, B give a map ordered A, B.
				sortedItemsMap.put(outItem.getId(), outItem);
			}catch(Exception e){
			}
		}

		return sortedItemsMap;
	}

}
