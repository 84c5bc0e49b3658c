/*
 * Checks that getSortedItemsMapAsFields, given a description list and a key name, gives the same
 * keys on a Row first passed through the SortedGridObjects overload as on a fresh Row. Both Rows
 * come from row(), so any state the first call leaves on its Row shows up as a difference in the
 * key sets.
 */
package com.md.mdcms.model;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class RowTest {

	/**
	 * FLDLEN is fixed at 10 for every description; only the name and the type vary between them.
	 */
	private static ItemDescription description(String name, String type) {
		ItemDescription description = new ItemDescription();
		description.setFLDNAM(name);
		description.setFLDTYP(type);
		description.setFLDLEN(10);
		return description;
	}

	private static Row row() {
		return new Row(new ArrayList<Item>(Arrays.asList(new Item("MDOBJ", "ORD100", true))));
	}

	@Test
	void singleOverrideFieldsDoNotDependOnAnEarlierCall() {
		List<ItemDescription> descriptions = Arrays.asList(description("MDOBJ", "A"), description("OPTION_EDIT", "FA"));
		Item favourite = new Item("EDIT", "Edit");
		favourite.setIcon("edit.gif");
		SortedGridObjects otherGrid = new SortedGridObjects();
		otherGrid.setSortedItemDescriptions(descriptions);
		// The favourite EDIT item and the OPTION_EDIT description feed only the overload that
		// takes the grid object.
		otherGrid.setFavouriteItems(Arrays.asList(favourite));

		Row row = row();
		// The return value is ignored; this call matters only for what it may leave on the row.
		row.getSortedItemsMapAsFields(otherGrid);

		assertEquals(row().getSortedItemsMapAsFields(descriptions, "MDOBJ").keySet(),
				row.getSortedItemsMapAsFields(descriptions, "MDOBJ").keySet());
	}
}
