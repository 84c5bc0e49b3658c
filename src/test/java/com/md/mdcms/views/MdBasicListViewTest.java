/*
 * Tests how MdBasicListView counts the date fields of the filter area, laid out in rows of four:
 * the result is the largest number of type D fields in any one row. A function detail with the
 * given field types is stored in MdStore under DatesModel's list function. A view is then made
 * without running its constructor, so no widgets are needed.
 */
package com.md.mdcms.views;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.md.mdcms.MdStore;
import com.md.mdcms.model.FunctionDetail;
import com.md.mdcms.model.Model;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class MdBasicListViewTest {

	public static class DatesModel extends Model {
		private static final long serialVersionUID = 1L;
		public static final String LIST_FUNCTION = "T.DATES.LST";
	}

	/**
	 * Each argument becomes a field F0, F1, ... of that type, in order, both in the detail's
	 * property list and in the model's field map.
	 */
	private static int maxDatesPerRow(String... typesOfFilterFields) throws Exception {
		List<String> properties = new ArrayList<String>();
		Map<String, com.md.mdcms.model.Field> fields = new LinkedHashMap<String, com.md.mdcms.model.Field>();
		for (int i = 0; i < typesOfFilterFields.length; i++) {
			properties.add("F" + i);
			fields.put("F" + i, new com.md.mdcms.model.Field("F" + i, "F" + i, "", "true", "true", typesOfFilterFields[i], 10));
		}
		FunctionDetail detail = new FunctionDetail();
		detail.setModel_properties(properties);
		detail.setModel_keys(new ArrayList<String>());
		MdStore.putFunctionDetail(DatesModel.LIST_FUNCTION, detail);
		DatesModel model = new DatesModel();
		model.setFields(fields);

		// Unsafe.allocateInstance creates an MdAttributePipelineView without running any
		// constructor. Only g_viewObject is set before getMaxFilterDateFieldsPerRow runs.
		Field unsafeField = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
		unsafeField.setAccessible(true);
		MdBasicListView view = (MdBasicListView) ((sun.misc.Unsafe) unsafeField.get(null)).allocateInstance(MdAttributePipelineView.class);
		view.g_viewObject = model;
		return view.getMaxFilterDateFieldsPerRow();
	}

	@Test
	void dateFieldsAreCountedPerRowOfFour() throws Exception {
		// In rows of four, D D A A holds two dates and D A A A holds one, so the maximum is 2.
		assertEquals(2, maxDatesPerRow("D", "D", "A", "A", "D", "A", "A", "A"));
	}

	@Test
	void dateFieldsOfAShortLastRowAreCounted() throws Exception {
		// Three fields make one short row with a single date, which must still be counted, giving
		// 1.
		assertEquals(1, maxDatesPerRow("A", "D", "A"));
	}
}
