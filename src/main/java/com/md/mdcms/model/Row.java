/*
 * Holds one ROW element of an XML packet: its items, its nr attribute and an optional expand
 * element, mapped by Simple XML annotations. Lookup methods find items by id or copy their values
 * onto description beans. The getSortedItemsMapAsFields variants turn items into Field objects
 * ordered by item descriptions or header keys. Visible fields come first and non-visible ones are
 * appended. The first two variants and the Old variant also keep their working maps in instance
 * fields.
 */
package com.md.mdcms.model;

import com.md.mdcms.MdConstants;
import com.md.mdcms.MdLog;
import com.md.mdcms.MdStore;
import com.md.mdcms.MdUtil;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;

/**
 * The <code>Row</code> class represents row containing {@link Item} fields. This class corresponds with ROW part of XML packet
 * 
 */
public class Row implements Serializable, MdConstants {
	protected static Logger LOG = LogManager.getLogger(Row.class);

	private static final long serialVersionUID = 4601783945967778845L;
	
	/**
	 * Inline means the items appear directly as children of the row element, with no wrapping list
	 * element.
	 */
	@ElementList(inline = true)
	private List<Item> rowItems;

	/**
	 * Optional, so a row without an expand child is read with expand left null; isExpand reports
	 * that.
	 */
	@Element(required = false)
	private Expand expand;
	
	@Attribute
	private int nr;

	/**
	 * These four maps are rebuilt on each call of the first two getSortedItemsMapAsFields
	 * overloads, and the Old one rebuilds the first three. Each call makes new maps, so a map
	 * returned earlier is not changed by a later call.
	 */
	private Map<String, com.md.mdcms.model.Field> sortedFieldsMap = null;
	private Map<String, com.md.mdcms.model.Field> nonVisibleFieldsMap = null;
	private HashMap<String, Item> itemsMap = null;
	private HashMap<String, Item> favouritesMap = null;

	public Row() {
	}

	public Row(List<Item> rowItems) {
		this.rowItems = rowItems;
	}
	

	/**
	 * BeanUtils.copyProperties copies property values by reference, so the new row shares the
	 * source's item list and expand object. If the copy fails, the error is logged and the row is
	 * left partly copied.
	 */
	public Row(Row row) {
		try {
			BeanUtils.copyProperties(this, row);
		} catch (IllegalAccessException e) {
			MdLog.logError(e);
		} catch (InvocationTargetException e) {
			MdLog.logError(e);
		}
	}

	public Row(int rowNr) {
		nr = rowNr;
	}

	/**
	 * Goes through getRowItems so the list is created before the item is added.
	 */
	public Row(int rowNr, Item item) {
		nr = rowNr;
		getRowItems().add(item);
	}

	/**
	 * Creates the list on first use, so this never returns null, unlike direct reads of rowItems
	 * elsewhere in the class.
	 */
	public List<Item> getRowItems() {
		if (rowItems == null) {
			rowItems = new ArrayList<Item>();
		}
		return rowItems;
	}

	public void setRowItems(List<Item> rowItems) {
		this.rowItems = rowItems;
	}

	/**
	 * Reads rowItems directly, so it throws on a row whose list was never created. Returns the
	 * first item whose id matches, or null.
	 */
	public Item getRowItem(String fldnam) {
		Item rowItem;
		for (Iterator<Item> iterator = rowItems.iterator(); iterator.hasNext();) {
			rowItem = iterator.next();
			if (fldnam.equals(rowItem.getId())) {
				return rowItem;
			}
		}
		return null;
	}
	
	public String getItemValue(String fieldName) {
		List<Item> rowItems = getRowItems();
		Item item;
		for (Iterator<Item> it = rowItems.iterator(); it.hasNext();) {
			item = it.next();
			if (item.getId().equals(fieldName)) {
				return item.getValue();
			}
		}
		return null;
	}
	
	/**
	 * Uses Boolean.parseBoolean: "true" in any case gives true, while "yes", "1", "" or a missing
	 * item give false.
	 */
	public boolean isItemValue(String fieldName) {
		String value = getItemValue(fieldName);
		if (value == null || value.equals("")) {
			return false;
		} else {
			return Boolean.parseBoolean(value);
		}
	}

	/**
	 * Copies each item's value onto the ItemDescription property named by the item's id.
	 * BeanUtils.setProperty ignores ids with no matching property, and failures are only logged.
	 */
	public ItemDescription getItemDescription() {
		ItemDescription itemDesc = new ItemDescription();
		for (Item item : rowItems) {
			try {
				BeanUtils.setProperty(itemDesc, item.getId(), item.getValue());
			} catch (IllegalAccessException e) {
				MdLog.logError(e);
			} catch (InvocationTargetException e) {
				MdLog.logError(e);
			}
		}
		return itemDesc;
	}
	
	/**
	 * Builds a new local map on each call and leaves the itemsMap field untouched; if two items
	 * share an id, the later one wins.
	 */
	public HashMap<String, Item> getItemMap() {
		HashMap<String, Item> itemsMap = new HashMap<String, Item>();

		for (Item item : rowItems) {
			itemsMap.put(item.getId(), item);
		}
		return itemsMap;
	}
	

	/**
	 * Same approach as getItemDescription, but it fills a KeyDescription.
	 */
	public KeyDescription getKeyDescription() {
		KeyDescription keyDesc = new KeyDescription();
		for (Item item : rowItems) {
			try {
				BeanUtils.setProperty(keyDesc, item.getId(), item.getValue());
			} catch (IllegalAccessException e) {
				MdLog.logError(e);
			} catch (InvocationTargetException e) {
				MdLog.logError(e);
			}
		}
		return keyDesc;
	}

	public void add(Item item) {
		if (rowItems == null) {
			rowItems = new ArrayList<Item>();
		}
		rowItems.add(item);
	}
	
	/**
	 * Delegates with no names to force visible.
	 */
	public Map<String, Field> getSortedItemsMapAsFields(SortedGridObjects sortedGridObjects) {
		return getSortedItemsMapAsFields(sortedGridObjects, null);
	}

	/**
	 * Walks the descriptions in order. A description with a matching item gets that item's
	 * attributes, then the description's sort sequence, type and length. A description without one
	 * is handled only for the FA, FAS and ENTLNK cases. Any exception, such as a missing
	 * favourite, is swallowed and that description is dropped.
	 */
	public Map<String, com.md.mdcms.model.Field> getSortedItemsMapAsFields(SortedGridObjects sortedGridObjects, List<String> fieldNamesToOverrideVisible) {
		Field outField = null;
		List<ItemDescription> sortedFieldDescription = sortedGridObjects.getSortedItemDescriptions();
		List<Item> favouriteItems = sortedGridObjects.getFavouriteItems();
		sortedFieldsMap = new LinkedHashMap<String, com.md.mdcms.model.Field>();
		nonVisibleFieldsMap = new LinkedHashMap<String, com.md.mdcms.model.Field>();
		itemsMap = new HashMap<String, Item>();

		Item inItem = null;
		for (Item item : rowItems) {
			itemsMap.put(item.getId(), item);
		}

		favouritesMap = new HashMap<String, Item>();
		if (favouriteItems != null) {
			for (Item item : favouriteItems) {
				favouritesMap.put(item.getId(), item);
			}
		}
		for (ItemDescription itemDescription : sortedFieldDescription) {
			try {
				outField = new Field();
				inItem = itemsMap.get(itemDescription.getFLDNAM());
				if (inItem != null) {
					outField.setBrowse(inItem.getBrowse());
					outField.setEditable(inItem.getEditable());
					outField.setFocus(inItem.getFocus());
					outField.setId(inItem.getId());
					outField.setLength(inItem.getLength());
					outField.setType(inItem.getType());
					outField.setValue(inItem.getValue());

					// Forcing "true" here affects the canVisible test below, but a field placed in
					// the visible map gets the item's own visible value back at the next step.
					if (fieldNamesToOverrideVisible != null && fieldNamesToOverrideVisible.contains(inItem.getId())) {
						outField.setVisible("true");
					} else {
						outField.setVisible(inItem.getVisible());
					}

					outField.setSortSequence(itemDescription.getFLDSRT());
					outField.setType(itemDescription.getFLDTYP());
					outField.setLength(itemDescription.getFLDLEN());
					
					// oznaczenie, że pole jest wymagane w definicji listy
					if(inItem.getId().equals("MDFREQ")) {
						if(outField.getType().equals("B")) {
							outField.setCustom(true);
							if(inItem.isItemValue()) {
								outField.setMandatory(true);
							}
						}
					}
					if (outField.canVisible()) {
						outField.setVisible(inItem.getVisible());
						sortedFieldsMap.put(outField.getId(), outField);
					} else {
						nonVisibleFieldsMap.put(outField.getId(), outField);
					}
				} else {
					if (itemDescription.getFLDTYP().equals("FA")) {
						// The favourite key is the description name without "OPTION_", e.g.
						// "OPTION_EDIT" looks up "EDIT". With no such favourite, inItem is null,
						// the call to getIcon throws, and the field is skipped.
						inItem = favouritesMap.get(itemDescription.getFLDNAM().replace("OPTION_", ""));
						outField.setEditable("true");
						outField.setId(itemDescription.getFLDNAM());
						outField.setVisible("true");
						outField.setImage(inItem.getIcon());
						outField.setValue(inItem.getValue());

						sortedFieldsMap.put(outField.getId(), outField);
						
					} else if (itemDescription.getFLDTYP().equals("FAS")) {
						outField.setEditable("true");
						outField.setId(itemDescription.getFLDNAM());
						outField.setVisible("true");
						outField.setImage("view.gif");
						outField.setValue("View file");
						sortedFieldsMap.put(outField.getId(), outField);
					} else if(itemDescription.getFLDNAM().equals("ENTLNK")) {
						outField.setEditable("false");
						outField.setId(itemDescription.getFLDNAM());
						outField.setVisible("true");
						
						// ENTMSG must already be in sortedFieldsMap, that is, visible and
						// described earlier. Otherwise the lookup throws and ENTLNK is dropped. If
						// the text holds no URL, ENTLNK is added with no image or value.
						String url = MdUtil.getUrlFromText(sortedFieldsMap.get("ENTMSG").getValue());
						if(url != null) {
							outField.setImage("url.gif");
							outField.setValue(url);
						}
						sortedFieldsMap.put(outField.getId(), outField);
					}
				}
			} catch (Exception e) {
			}
		}
		// LinkedHashMap keeps insertion order, so non-visible fields follow all visible ones. A
		// repeated FLDNAM replaces the value but keeps its first position.
		sortedFieldsMap.putAll(nonVisibleFieldsMap);
		return sortedFieldsMap;
	}
	
	/**
	 * Same as the overload above but with a single override name and no favourites, so FA
	 * fields are left out as they are there when no favourite items are given.
	 */
	public Map<String, com.md.mdcms.model.Field> getSortedItemsMapAsFields(List<ItemDescription> sortedFieldDescription, String fieldNameToOverrideVisible) {
		Field outField = null;
		sortedFieldsMap = new LinkedHashMap<String, com.md.mdcms.model.Field>();
		nonVisibleFieldsMap = new LinkedHashMap<String, com.md.mdcms.model.Field>();
		itemsMap = new HashMap<String, Item>();
		favouritesMap = new HashMap<String, Item>();

		Item inItem = null;
		for (Item item : rowItems) {
			itemsMap.put(item.getId(), item);
		}

		for (ItemDescription itemDescription : sortedFieldDescription) {
			try {
				outField = new Field();
				inItem = itemsMap.get(itemDescription.getFLDNAM());
				if (inItem != null) {
					outField.setBrowse(inItem.getBrowse());
					outField.setEditable(inItem.getEditable());
					outField.setFocus(inItem.getFocus());
					outField.setId(inItem.getId());
					outField.setLength(inItem.getLength());
					outField.setType(inItem.getType());
					outField.setValue(inItem.getValue());

					// A single name compared with equals, unlike the list used by the overload
					// above.
					if (fieldNameToOverrideVisible != null && fieldNameToOverrideVisible.equals(inItem.getId())) {
						outField.setVisible("true");
					} else {
						outField.setVisible(inItem.getVisible());
					}

					outField.setSortSequence(itemDescription.getFLDSRT());
					outField.setType(itemDescription.getFLDTYP());
					outField.setLength(itemDescription.getFLDLEN());
					
					// oznaczenie, że pole jest wymagane w definicji listy
					if(inItem.getId().equals("MDFREQ")) {
						if(outField.getType().equals("B")) {
							outField.setCustom(true);
							if(inItem.isItemValue()) {
								outField.setMandatory(true);
							}
						}
					}
					if (outField.canVisible()) {
						outField.setVisible(inItem.getVisible());
						sortedFieldsMap.put(outField.getId(), outField);
					} else {
						nonVisibleFieldsMap.put(outField.getId(), outField);
					}
				} else {
					// There are no FAS or ENTLNK branches here, so such descriptions with no
					// matching item produce no field.
					if (itemDescription.getFLDTYP().equals("FA")) {
						inItem = favouritesMap.get(itemDescription.getFLDNAM().replace("OPTION_", ""));
						outField.setEditable("true");
						outField.setId(itemDescription.getFLDNAM());
						outField.setVisible("true");
						outField.setImage(inItem.getIcon());
						outField.setValue(inItem.getValue());

						sortedFieldsMap.put(outField.getId(), outField);
					}
				}
			} catch (Exception e) {
			}
		}
		sortedFieldsMap.putAll(nonVisibleFieldsMap);
		return sortedFieldsMap;
	}

	/**
	 * Descriptions come from MdStore for the given function. A description with no matching item
	 * makes copyProperties throw on the null source, and the catch drops it. Only a visible value
	 * of "true" in any case puts a field in the visible part.
	 */
	public Map<String, com.md.mdcms.model.Field> getSortedItemsMapAsFieldsOld(String function) {
		Field outField = null;
		sortedFieldsMap = new LinkedHashMap<String, com.md.mdcms.model.Field>();
		nonVisibleFieldsMap = new LinkedHashMap<String, com.md.mdcms.model.Field>();
		itemsMap = new HashMap<String, Item>();

		Item inItem = null;
		for (Item item : rowItems) {
			itemsMap.put(item.getId(), item);
		}

		List<ItemDescription> sortedFieldDescription = MdStore.getFunctionDetail(function).getSortedItemDescription();

		for (ItemDescription itemDescription : sortedFieldDescription) {
			try {
				outField = new Field();
				inItem = itemsMap.get(itemDescription.getFLDNAM());
				BeanUtils.copyProperties(outField, inItem);

				outField.setType(itemDescription.getFLDTYP());
				outField.setSortSequence(itemDescription.getFLDSRT());
				outField.setLength(itemDescription.getFLDLEN());

				if (Boolean.parseBoolean(inItem.getVisible())) {
					sortedFieldsMap.put(outField.getId(), outField);
				} else {
					nonVisibleFieldsMap.put(outField.getId(), outField);
				}
			} catch (Exception e) {
			}
		}
		sortedFieldsMap.putAll(nonVisibleFieldsMap);
		return sortedFieldsMap;
	}

	/**
	 * Works on local maps, so the instance map fields keep their earlier contents. A field named
	 * in fieldsAsVisible goes to the visible part, but its visible attribute is not changed. If
	 * fieldsAsVisible is null, each field whose item is not visible by itself throws and is
	 * dropped.
	 */
	public LinkedHashMap<String, com.md.mdcms.model.Field> getSortedItemsMapAsFields(String function, List<String> fieldsAsVisible, List<ItemDescription> sortedFieldDescription) {
		Field outField = null;
		LinkedHashMap<String, com.md.mdcms.model.Field> sortedFieldsMap = new LinkedHashMap<String, com.md.mdcms.model.Field>();
		LinkedHashMap<String, com.md.mdcms.model.Field> nonVisibleFieldsMap = new LinkedHashMap<String, com.md.mdcms.model.Field>();
		HashMap<String, Item> itemsMap = new HashMap<String, Item>();

		for (Item item : rowItems) {
			itemsMap.put(item.getId(), item);
		}

		Item inItem = null;
		for (ItemDescription itemDescription : sortedFieldDescription) {
			try {
				outField = new Field();
				inItem = itemsMap.get(itemDescription.getFLDNAM());
				BeanUtils.copyProperties(outField, inItem);
				outField.setType(itemDescription.getFLDTYP());
				outField.setSortSequence(itemDescription.getFLDSRT());
				outField.setLength(itemDescription.getFLDLEN());

				if (inItem.canVisible() || fieldsAsVisible.contains(inItem.getId())) {
					sortedFieldsMap.put(outField.getId(), outField);
				} else {
					nonVisibleFieldsMap.put(outField.getId(), outField);
				}
			} catch (Exception e) {
			}
		}
		sortedFieldsMap.putAll(nonVisibleFieldsMap);
		return sortedFieldsMap;
	}

	/**
	 * Order comes from iterating the headers' keys, which is insertion order only if headers is,
	 * for example, a LinkedHashMap. Every header key with an item goes to the visible part
	 * whatever its visibility. Its type, sort sequence and length come from the first description
	 * with the same name.
	 */
	public Map<String, com.md.mdcms.model.Field> getSortedItemsMapAsFields(List<ItemDescription> sortedFieldDescription, Map<String, Item> headers) {
		List<String> sortedFieldKeys = new ArrayList<String>();
		LinkedHashMap<String, com.md.mdcms.model.Field> sortedFieldsMap = new LinkedHashMap<String, com.md.mdcms.model.Field>();
		LinkedHashMap<String, com.md.mdcms.model.Field> nonVisibleFieldsMap = new LinkedHashMap<String, com.md.mdcms.model.Field>();
		HashMap<String, Item> itemsMap = new HashMap<String, Item>();

		for (Item item : rowItems) {
			itemsMap.put(item.getId(), item);
		}

		Field outField = null;
		Item inItem = null;
		for (String key : headers.keySet()) {
			try {
				// The key is recorded before the copy, so a header with no matching item is
				// neither placed here nor added in the second pass.
				sortedFieldKeys.add(key);
				outField = new Field();
				inItem = itemsMap.get(key);
				BeanUtils.copyProperties(outField, inItem);

				for (ItemDescription itemDescription : sortedFieldDescription) {
					if (itemDescription.getFLDNAM().equals(key)) {
						outField.setType(itemDescription.getFLDTYP());
						outField.setSortSequence(itemDescription.getFLDSRT());
						outField.setLength(itemDescription.getFLDLEN());
						break;
					}
				}
				sortedFieldsMap.put(outField.getId(), outField);
			} catch (Exception e) {
			}
		}

		// Items that are not headers are appended after the headers in HashMap iteration order,
		// which is unspecified, and get no description data.
		for (String itemKey : itemsMap.keySet()) {
			if (!sortedFieldKeys.contains(itemKey)) {
				try {
					outField = new Field();
					inItem = itemsMap.get(itemKey);
					BeanUtils.copyProperties(outField, inItem);
					nonVisibleFieldsMap.put(outField.getId(), outField);
				} catch (Exception e) {
				}
			}
		}
		sortedFieldsMap.putAll(nonVisibleFieldsMap);
		return sortedFieldsMap;
	}

	public int getNr() {
		return nr;
	}

	public void setNr(int nr) {
		this.nr = nr;
	}
	
	public Expand getExpand() {
		return expand;
	}

	public void setExpand(Expand expand) {
		this.expand = expand;
	}
	
	/**
	 * True exactly when an expand element was present or set.
	 */
	public boolean isExpand() {
		if(expand != null) {
			return true;
		}
		return false;
	}
}
