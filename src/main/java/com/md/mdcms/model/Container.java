/*
 * Holds one XML-mapped container of a screen payload: fields, keys, items, grids, an array and
 * layout parts, read and written through Simple XML annotations. Most methods look up or update
 * list entries by id, some matching case-sensitively and some ignoring case. Two methods build
 * ordered views from function descriptions: getFieldMap orders fields and puts hidden ones last,
 * and getReSortedItemDescriptions orders grid header columns, inserts icon and favourite columns
 * and records the sorted column. The fields, keys and grids getters create an empty list on first
 * access, so adding to a fresh container works without setup.
 */
package com.md.mdcms.model;

import com.md.mdcms.DateTimeUtil;
import com.md.mdcms.MdConstants;
import com.md.mdcms.MdLog;
import com.md.mdcms.MdStore;
import com.md.mdcms.MdUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;

public class Container implements MdConstants, Serializable {

	protected static Logger LOG = LogManager.getLogger(Container.class);
	private static final long serialVersionUID = -5470203821891648089L;

	/**
	 * Inline lists are written as repeated child elements with no wrapping element, and required =
	 * false lets them be absent when reading.
	 */
	@ElementList(required = false, inline = true)
	private List<Field> fields;

	@ElementList(required = false, inline = true)
	private List<Key> keys;

	@ElementList(required = false, inline = true)
	private List<Item> items;

	@ElementList(required = false, inline = true)
	private List<Grid> grids;

	@Element(required = false)
	private Array array;

	@Attribute
	private String type;

	@Attribute(required = false)
	private String id;

	@Element(required = false)
	private Caption caption;

	@Element(required = false)
	private Header header;

	@Element(name = "tabList", required = false)
	private Tablist tabList;

	@ElementList(required = false, inline = true)
	private List<Box> boxes;

	@Element(required = false)
	private Expand expand;

	/**
	 * These three maps carry no XML annotation, so they are not part of the XML form; each call to
	 * getFieldMap(FunctionDetail, boolean) replaces all three.
	 */
	LinkedHashMap<String, Field> sortedFieldsMap;
	LinkedHashMap<String, Field> nonVisibleFieldsMap;
	LinkedHashMap<String, Field> incomeFieldsMap;

	public Container() {

	}

	public Container(List<Field> fields, String type) {
		this.fields = fields;
		this.type = type;
	}

	public Container(String type) {
		this.type = type;
	}

	public Expand getExpand() {
		return expand;
	}

	public void setExpand(Expand expand) {
		this.expand = expand;
	}

	public Array getArray() {
		return array;
	}

	public List<Box> getBoxes() {
		return boxes;
	}

	public Caption getCaption() {
		return caption;
	}

	public List<Field> getFields() {
		if (fields == null) {
			fields = new ArrayList<>();
		}
		return fields;
	}

	public List<Grid> getGrids() {
		if (grids == null) {
			grids = new ArrayList<>();
		}
		return grids;
	}

	public Header getHeader() {
		return header;
	}

	public String getId() {
		return id;
	}

	public List<Item> getItems() {
		return items;
	}

	public Tablist getTabList() {
		return tabList;
	}

	public String getType() {
		return type;
	}

	public void setArray(Array array) {
		this.array = array;
	}

	public void setBoxes(List<Box> boxes) {
		this.boxes = boxes;
	}

	public void setCaption(Caption caption) {
		this.caption = caption;
	}

	public void setFields(List<Field> fields) {
		this.fields = fields;
	}

	public void setGrids(List<Grid> grids) {
		this.grids = grids;
	}

	public void setHeader(Header header) {
		this.header = header;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setItems(List<Item> items) {
		this.items = items;
	}

	public void setTabList(Tablist tabList) {
		this.tabList = tabList;
	}

	public void setType(String type) {
		this.type = type;
	}

	public List<Key> getKeys() {
		if (keys == null) {
			keys = new ArrayList<>();
		}
		return keys;
	}

	public void setKeys(List<Key> keys) {
		this.keys = keys;
	}

	/**
	 * Removing first and then adding keeps one ACTION field, and it moves that field to the end of
	 * the list; removeField matches ACTION ignoring case.
	 */
	public void setAction(String action) {
		removeField("ACTION");
		this.add(new Field("ACTION", action));
	}

	public void setRequestCode(String requestcode) {
		removeField("REQUESTCODE");
		this.add(new Field("REQUESTCODE", requestcode));
	}

	public void setFunction(String function) {
		removeField("FUNCTION");
		this.add(new Field("FUNCTION", function));
	}

	/**
	 * Matches the id case-sensitively and returns the first match, or null when no field has that
	 * id.
	 */
	public Field getField(String fieldId) {
		for (Field field : this.fields) {
			if (field.getId().equals(fieldId)) {
				return field;
			}
		}
		return null;
	}

	public String getFieldValue(String id) {
		for (Field field : this.fields) {
			if (field.getId().equals(id)) {
				return field.getValue();
			}
		}
		return null;
	}

	public String getKeyValue(String keyId) {
		for (Key key : this.keys) {
			if (key.getId().equals(keyId)) {
				return key.getValue();
			}
		}
		return null;
	}

	/**
	 * Boolean.parseBoolean gives true only for "true" in any case, so "yes", "1" or a null value
	 * all give false, as does a missing field.
	 */
	public boolean isFieldValue(String fieldId) {
		for (Field field : this.fields) {
			if (field.getId().equals(fieldId)) {
				return Boolean.parseBoolean(field.getValue());
			}
		}
		return false;
	}

	/**
	 * Sets a field's value
	 *
	 * @param fieldId
	 * @param value
	 */
	public void setFieldValue(String fieldId, String value) {
		// Every field with this id is updated, not just the first, and nothing is added when no
		// field matches; addField is the variant that appends.
		for (Field field : this.getFields()) {
			if (field.getId().equals(fieldId)) {
				field.setValue(value);
			}
		}
	}

	/**
	 * Sets a key's value.
	 *
	 * @param keyId
	 * @param keyValue
	 */
	public void setKeyValue(String keyId, String keyValue) {
		// Updates the first key with this id and returns, or appends a new key when none matches.
		for (Key key : keys) {
			if (key.getId().equals(keyId)) {
				key.setValue(keyValue);
				return;
			}
		}
		this.getKeys().add(new Key(keyId, keyValue));
	}

	public void setKeyValue(Key newKey) {
		for (Key key : keys) {
			if (key.getId().equals(newKey.getId())) {
				key.setValue(newKey.getValue());
				return;
			}
		}
		// A new Key is built from the id and value, so the passed Key object itself is not stored
		// in the list.
		this.getKeys().add(new Key(newKey.getId(), newKey.getValue()));
	}

	/**
	 * Returns an item's value
	 *
	 * @param itemId
	 * @return
	 */
	public String getItemValue(String itemId) {
		for (Item item : array.getArrayItems()) {
			if (item.getId().equals(itemId)) {
				return item.getValue();
			}
		}

		return null;
	}

	/**
	 * Returns a grid
	 * 
	 * @param gridId
	 */
	public Grid getGrid(String gridId) {
		if (grids == null || grids.isEmpty()) {
			return null;
		}
		for (Grid grid : grids) {
			if (gridId.equals(grid.getId())) {
				return grid;
			}
		}
		return null;
	}

	/**
	 * Puts fields into the container; custom fields are collected as rows of the SFLFLD grid.
	 * 
	 * @param fields Input fields.
	 */
	public void putFields(Field[] fields) {
		// Custom fields become grid rows numbered from 1 in input order, and all other fields are
		// appended to the field list.
		List<Row> customFieldRow = new ArrayList<>();
		int customRowNumber = 1;
		for (int i = 0; i < fields.length; i++) {
			if (fields[i].isCustom()) {
				Row row = new Row(CustomField.createRowItems(fields[i]));
				row.setNr(customRowNumber++);
				customFieldRow.add(row);
			} else {
				this.add(fields[i]);
			}
		}

		// The SFLFLD grid is added only when at least one custom field was found, so a call
		// without custom fields adds no grid.
		if (!customFieldRow.isEmpty()) {
			Grid grid = new Grid();
			grid.setId("SFLFLD");
			grid.getRows().setRows(customFieldRow);
			this.add(grid);
		}
	}

	/**
	 * Adds the field's id and value to the field container.
	 * 
	 * @param id
	 * @param value
	 */
	public void addField(String id, String value) {
		List<Field> fields = this.getFields();
		if (fields != null) {
			for (Field field : fields) {
				// Matches ignoring case, so "action" updates an existing "ACTION" field instead of
				// adding a second one.
				if (field.getId().equalsIgnoreCase(id)) {
					field.setValue(value);
					return;
				}
			}
		}
		this.getFields().add(new Field(id, value));
	}

	/**
	 * Adds the field to the field container
	 * 
	 * @param field
	 */
	public void add(Field field) {
		this.getFields().add(field);
	}

	/**
	 * Adds the keys to the key container
	 * 
	 * @param keys
	 */
	public void add(List<Key> keys) {
		this.getKeys().addAll(keys);
	}
	/**
	 * 
	 * @return a new Map which has field id as key and Field object as value
	 */
	public Map<String, Field> getFieldMap() {
		// Keys are field ids, so when two fields share an id the later one in the list replaces
		// the earlier.
		Map<String, Field> fieldsMap = new HashMap<String, Field>();
		for (Field field : this.fields) {
			fieldsMap.put(field.getId(), field);
		}
		return fieldsMap;
	}

	public Map<String, Field> getFieldMap(String function) {
		return getFieldMap(MdStore.getFunctionDetail(function), false);
	}

	public Map<String, Field> getFieldMap(String function, boolean ignoreVisible) {
		return getFieldMap(MdStore.getFunctionDetail(function), ignoreVisible);
	}
	/**
	 * @param functionDetail
	 * @param ignoreVisible
	 * @return sorted field list from input field list via function detail.
	 */
	public Map<String, Field> getFieldMap(FunctionDetail functionDetail, boolean ignoreVisible){

		// Fields are emitted in the order of the function's sorted item descriptions, and fields
		// without a matching description are left out.
		sortedFieldsMap = new LinkedHashMap<String, Field>();
		nonVisibleFieldsMap = new LinkedHashMap<String, Field>();
		incomeFieldsMap = new LinkedHashMap<String, Field>();
		Field inField;
		Field outField;
		if (this.fields != null) {
			for (Field field : this.fields) {
				// Incoming fields are indexed by id so each description can find its field by
				// FLDNAM.
				incomeFieldsMap.put(field.getId(), field);
			}
		}
		List<ItemDescription> sortedFieldDescription = functionDetail.getSortedItemDescription();
		for (ItemDescription itemDescription : sortedFieldDescription) {
			try {
				outField = new Field();
				inField = incomeFieldsMap.get(itemDescription.getFLDNAM());
				if(inField != null){
					// The output is a new Field with the same attributes, so changing it leaves
					// the stored field as it was; decimals, length, sort sequence and type come
					// from the description.
					outField = new Field(inField);

					outField.setBrowse(inField.getBrowse());
					outField.setCustom(inField.isCustom());
					outField.setEditable(inField.getEditable());
					outField.setExceptionText(inField.getExceptionText());
					outField.setFocus(inField.getFocus());
					outField.setFormatedValue(inField.getFormatedValue());
					outField.setHasError(inField.isHasError());
					outField.setId(inField.getId());
					outField.setImage(inField.getImage());
					outField.setLabel(inField.getLabel());
					outField.setList(inField.getList());
					outField.setSeverity(inField.getSeverity());
					outField.setTooltip(inField.getTooltip());
					outField.setValue(inField.getValue());
					outField.setVisible(inField.getVisible());
					outField.setDecimals(itemDescription.getFLDDEC());
					outField.setLength(itemDescription.getFLDLEN());
					outField.setSortSequence(itemDescription.getFLDSRT());
					outField.setType(itemDescription.getFLDTYP());

					// Values of fields typed "T" are converted by DateTimeUtil.toFullTime.
					if (itemDescription.getFLDTYP().equals("T")) {
						outField.setValue(DateTimeUtil.toFullTime(outField.getValue()));
					}

					// Visible fields, or all fields when ignoreVisible is true, go into the main
					// map; the rest wait in a second map.
					if (inField.canVisible() || ignoreVisible){
						sortedFieldsMap.put(outField.getId(), outField);
					}else{
						nonVisibleFieldsMap.put(outField.getId(), outField);
					}
				}
			} catch (Exception e) {
			}
		}
		// Hidden fields are appended after the visible ones; for descriptions A, B, C where only B
		// is hidden the result order is A, C, B.
		sortedFieldsMap.putAll(nonVisibleFieldsMap);
		return sortedFieldsMap;
	}
	/**
	 * Creates a key in the Key Container
	 * 
	 * @param id
	 * @param value
	 */
	public void addKey(String id, String value) {
		this.getKeys().add(new Key(id, value));
	}

	/**
	 * Creates a key from a field.
	 * 
	 * @param field
	 */
	public void addKey(Field field) {

		this.getKeys().add(new Key(field.getId(), field.getValue()));

	}

	public void changeKeyValue(String id, String value) {
		// Every key with a matching id is updated, and no key is added when none matches.
		for (Key key : keys) {
			if (key.getId().equals(id))
				key.setValue(value);
		}

	}
	/**
	 * Adds the grid to the grid container
	 * @param grid
	 */
	public void add(Grid grid) {
		// If there is no grids inside the model
		if (this.grids == null){

			// Create a grid list
			this.grids = new ArrayList<Grid>();
		}

		this.grids.add(grid);
	}

	public boolean hasRequestCode(String id) {
		// Looks in the array's items, not in the container's own items list, and compares ids
		// case-sensitively.
		List<Item> items = this.getArray().getArrayItems();
		if (items != null) {
			for (Item item : items) {
				if (id.equals(item.getId())) {
					return true;
				}
			}
		}
		return false;
	}
	/**
	 * @param function
	 * @param desiredGridId
	 * @param sortedItemDescriptions
	 * @return Sorted header items and item descriptions according to the database descriptions of field items.
	 */
	public SortedGridObjects getReSortedItemDescriptions(String function, String desiredGridId, List<ItemDescription> sortedItemDescriptions, Class<?> targetClass, IModel listObject) {
		// SRCICO is skipped when the target class offers SRCICO favourites and the list object's
		// class supports favourites; COMPICO follows the same rule below.
		boolean ignoreSrcico = false;
		if(targetClass!=null && MdConstants.CLASS_WITH_SRCICO_FAVOURITES.contains(targetClass.getSimpleName())){
			if(listObject!=null && MdConstants.VIEW_OBJECT_WITH_FAVOURITES.contains(listObject.getClass().getSimpleName())){
				ignoreSrcico = true;
			}
		}
		boolean ignoreCompico = false;
		if(targetClass!=null && MdConstants.CLASS_WITH_COMPICO.contains(targetClass.getSimpleName())){
			if(listObject!=null && MdConstants.VIEW_OBJECT_WITH_FAVOURITES.contains(listObject.getClass().getSimpleName())){
				ignoreCompico = true;
			}
		}
		List<Item> favouriteOptions = null;
		// Favourite option columns are not fetched for the C.OBJ.DEL function, so no option
		// columns are added for it.
		if(!"C.OBJ.DEL".equals(function)){
			favouriteOptions = MdUtil.getFavouriteOptions(0,targetClass,listObject);
		}
		SortedGridObjects sortedGridObjects = new SortedGridObjects();
		Header header = null;
		// Without a desired grid id the first grid's header is used.
		if (desiredGridId != null) {
			header = getGrid(desiredGridId).getHeader();
		} else {
			header = getGrids().get(0).getHeader();
		}
		List<Item> headerItems = header.getHeaderItems();
		Collections.sort(headerItems, new SequenceComparator());
		List<ItemDescription> newSortedItemDescriptions = new ArrayList<ItemDescription>();
		Map<String, Item> newSortedHeaderItems = new LinkedHashMap<String, Item>();
		String headerItemId;
		int counter = 0;
		Map<String, Boolean> gridFieldVisibilityMap = null;
		// When the list object asks for grid field visibility, header items whose entry in this
		// map is false are dropped from the result.
		if(listObject.isGridFieldsVis()){
			gridFieldVisibilityMap = MdUtil.getGridFieldVisibilityMap(listObject);
		}
		for (Item headerItem : headerItems) {
			headerItemId = headerItem.getId();
			// Header items are visited in sequence order, and each one is paired with every
			// description whose FLDNAM equals its id.
			for (ItemDescription itemDescription : sortedItemDescriptions) {
				if (headerItemId.equals(itemDescription.getFLDNAM())) {
					if(gridFieldVisibilityMap!=null && gridFieldVisibilityMap.get(headerItemId)!=null){
						if(!gridFieldVisibilityMap.get(headerItemId)){
							// This break leaves the description loop for this header item, so the
							// column is dropped and the counter does not grow.
							break;
						}
					}
					headerItem.setSortSequence(itemDescription.getFLDSRT());
					headerItem.setType(itemDescription.getFLDTYP());
					headerItem.setLength(itemDescription.getFLDLEN());
					// The counter holds the number of columns already placed, so counter 1 puts an
					// extra column before the second kept column and counter 3 before the fourth.
					// Only the first branch that applies runs, so SRCICO takes priority over
					// COMPICO, favourites and the other icons.
					if(targetClass != null){
						if(!ignoreSrcico && MdConstants.CLASS_WITH_SRCICO.contains(targetClass.getSimpleName()) && counter==1){
							newSortedHeaderItems.put("SRCICO", new Item("SRCICO", " "));
						}else if(!ignoreCompico && MdConstants.CLASS_WITH_COMPICO.contains(targetClass.getSimpleName()) && counter==3){
							newSortedHeaderItems.put("COMPICO", new Item("COMPICO", " "));
						}else if (counter==1 && (favouriteOptions!=null && !favouriteOptions.isEmpty())) {
							// Each favourite option becomes a column keyed OPTION_ plus the option
							// id, with a type FA description of length 25.
							for (Item favouriteOption : favouriteOptions) {
								newSortedHeaderItems.put("OPTION_"+favouriteOption.getId(), favouriteOption);
								ItemDescription itemDesc = new ItemDescription();
								itemDesc.setFLDLEN(25);
								itemDesc.setFLDNAM("OPTION_"+favouriteOption.getId());
								itemDesc.setFLDTYP("FA");
								newSortedItemDescriptions.add(itemDesc);
							}
						}else if(listObject!=null && listObject.getClass().getSimpleName().equals(RFP.class.getSimpleName())) {
							if(MdConstants.CLASS_WITH_SRCICO_ON_CONDITION.contains(targetClass.getSimpleName()) && counter==1){
								newSortedHeaderItems.put("SRCICO", new Item("SRCICO", " "));
							}
						}else if(listObject!=null && listObject.getClass().getSimpleName().equals(IFSFileObject.class.getSimpleName()) && counter==1){
							newSortedHeaderItems.put("VIEWICO", new Item("VIEWICO", " "));
							ItemDescription itemDesc = new ItemDescription(); 
							itemDesc.setFLDLEN(25);
							itemDesc.setFLDNAM("OPTION_VIEWICO");
							itemDesc.setFLDTYP("FAS");
							newSortedItemDescriptions.add(itemDesc);
						}
					}
					// The SRCICO header itself is kept unless ignoreSrcico is set; every other
					// column is always kept.
					if(!headerItemId.equals("SRCICO") || !ignoreSrcico){
						newSortedHeaderItems.put(headerItemId, headerItem);
						newSortedItemDescriptions.add(itemDescription);
						// For the C.RFPL.LST and C.RFPJ.LST functions an ENTLNK column with its
						// own description is placed right after the ENTMSG column.
						if((function.equals("C.RFPL.LST") || function.equals("C.RFPJ.LST")) && headerItemId.equals("ENTMSG")) {
							/* Link icon becomes visible and is located behind the message column */
							MdLog.logDebug(LOG, "create link icon");
							/* Declaration of Item header column */
							Item item = new Item("ENTLNK", "Url", "B");
							item.setVisible("true");
							newSortedHeaderItems.put("ENTLNK", item);
							/* Declaration of Item description column */
							ItemDescription itemDescription2 = new ItemDescription();
							itemDescription2.setFLDCOL(2);
							itemDescription2.setFLDDEC(0);
							itemDescription2.setFLDGRD("SFL01");
							itemDescription2.setFLDLEN(1);
							itemDescription2.setFLDMAX(1);
							itemDescription2.setFLDNAM("ENTLNK");
							itemDescription2.setFLDSRT(12);
							itemDescription2.setFLDTYP("B");
							newSortedItemDescriptions.add(itemDescription2);
						}
					}
					// A header with a sort value marks the sorted column; "A" means ascending and
					// any other non-empty value descending. The list object receives the sort name
					// and direction held before this header overwrites them.
					if (headerItem.getSort() != null && !headerItem.getSort().equals("")) {
						listObject.setSortedFieldName(sortedGridObjects.getSortedFieldName());
						listObject.setAscendingSort(sortedGridObjects.isAscendingSort());
						sortedGridObjects.setSortedFieldName(headerItemId);
						sortedGridObjects.setSortedColumnIndex(headerItem.getSequence());
						sortedGridObjects.setAscendingSort(headerItem.getSort().equals("A")?true:false);
					}
					counter++;
				}
			}
		}
		sortedGridObjects.setSortedHeaders(newSortedHeaderItems);
		sortedGridObjects.setSortedItemDescriptions(newSortedItemDescriptions);
		sortedGridObjects.setFavouriteItems(favouriteOptions);
		return sortedGridObjects;
	}

	public Map<String, Item> getHeaders(String function){
		try {
			// Any exception, including having no grids, gives null instead of being thrown.
			return getGrids().get(0).getHeader().getSortedItemsMap(function);
		} catch (Exception e) {
			return null;
		}

	}

	public List<Row> getRows(IModel modelObject) {

		// Rows come from the grid named by the model's desired grid id, or from the first grid
		// when no id is set.
		String detailGridId = modelObject.getDesiredGridId();
		if(detailGridId != null) {
			return getGrid(detailGridId).getRows().getRows();
		}		
		return this.getRows();
	}

	public List<Row> getRows() {
		// Always returns a live list held by a grid, creating the grid or its rows when missing,
		// so callers such as addRows can add to it directly.
		List<Grid> grids = this.getGrids();
		if (grids != null && !grids.isEmpty()) {
			Grid grid = grids.get(0);
			Rows rows = grid.getRows();
			if (rows != null && rows.getRows() != null) {
				return grid.getRows().getRows();
			}else {
				grid.setRows(new Rows(new ArrayList<>()));
				return grid.getRows().getRows(); 
			}
		}else {
			// With no grids yet, a new grid with empty rows is added to the list, which getGrids
			// has already created.
			Grid grid = new Grid();
			grid.setRows(new Rows(new ArrayList<>()));
			grids.add(grid);
			return grid.getRows().getRows(); 
		}		
	}

	public void addRows(List<Row> rows) {
		this.getRows().addAll(rows);
	}

	public void removeField(String fieldId) {
		List<Field> fields = this.getFields();
		for (Field field : fields) {
			// Matches ignoring case and removes only the first match; breaking right after the
			// removal ends the loop before the iterator can see the changed list.
			if (field.getId().equalsIgnoreCase(fieldId)) {
				fields.remove(field);
				break;
			}
		}

	}

	public void changeKeys(Vector<Field> fieldsToChange) {
		// For each field, only the first key whose id matches ignoring case is updated; fields
		// without a matching key are ignored.
		for (Field field : fieldsToChange) {
			for (Key key : keys) {
				if (key.getId().equalsIgnoreCase(field.getId())) {
					key.setValue(field.getValue());
					break;
				}
			}
		}

	}
	/**
	 * Removes given keys from key container
	 *
	 * @param keynamesToRemove as String..
	 */
	public void removeKeys(String ... keynamesToRemove) {
		// Matches are collected first and removed afterwards, since removing from the list while
		// looping over it would break the loop.
		List<Key> keysToRemove = new ArrayList<Key>();
		List<Key> keys = getKeys();
		if(keys != null && !keys.isEmpty()) {
			for (Key key : keys) {
				for (int i = 0; i < keynamesToRemove.length; i++) {
					if(key.getId().equals(keynamesToRemove[i])){
						keysToRemove.add(key);
						break;
					}
				}
			}
		}
		for (Key key : keysToRemove) {
			getKeys().remove(key);
		}

	}
	/**
	 * Returns true if the container has at least one grid.
	 */
	public boolean hasGrid() {
		//@formatter:off
		if(this.getGrids() == null || this.getGrids().isEmpty()) {
			return false;
		}
		return true;
		//@formatter:on
	}
}
