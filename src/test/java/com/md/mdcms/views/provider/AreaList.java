/*
 * Shared fixture for the editing-support tests. register puts a repository under SESSION in
 * ConnectionController's static session map. That repository's session holds one AREA list with a
 * single entry (Sales, code SALES) and withCustomValue set. field and row build AREA fields and
 * rows tied to that session id, so a column looks the list up through it. Callers pair register
 * with remove so that the shared map doesn't carry the entry into other tests.
 */
package com.md.mdcms.views.provider;

import com.md.mdcms.controller.ConnectionController;
import com.md.mdcms.iseries.IseriesSession;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.Repository;
import com.md.mdcms.model.TreeObject;
import com.md.mdcms.views.model.SelectItem;
import com.md.mdcms.views.model.SelectItemData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;

/**
 * A session whose list AREA (Sales, code SALES) takes values of its own, and rows of it, for the
 * tests of the list cells' editing supports.
 */
public final class AreaList {

	/**
	 * Key in the shared session map; the other test classes here use 62, 63 and 65, so their
	 * registrations don't collide.
	 */
	public static final Integer SESSION = 64;

	private AreaList() {
	}

	public static void register() {
		SelectItemData area = new SelectItemData();
		area.setSelectItems(new LinkedHashMap<String, SelectItem>());
		area.setDdlValues(new String[] { "Sales" });
		area.setDdlCodes(new ArrayList<String>(Arrays.asList("SALES")));
		// Lets the list take values that are not among its codes, such as Export in the tests.
		area.setWithCustomValue(true);
		IseriesSession session = new IseriesSession();
		session.setDdl("AREA", area);
		Repository repository = new Repository(new ArrayList<Field>());
		repository.setiSeriesSession(session);
		ConnectionController.getRepositoriesWithSession().put(SESSION, repository);
	}

	public static void remove() {
		ConnectionController.getRepositoriesWithSession().remove(SESSION);
	}

	public static Field field(String value) {
		return new Field("AREA", "Area", value, "true", "true", "L", 10);
	}

	public static TreeObject row(String value) {
		TreeObject row = new TreeObject();
		// The row carries the session id, and that id is how a column finds the AREA list.
		row.setSessionId(SESSION);
		row.putField(field(value));
		return row;
	}
}
