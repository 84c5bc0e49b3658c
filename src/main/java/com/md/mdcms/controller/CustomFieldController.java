/*
 * Builds drop-down data for custom fields. It loads the custom field list for the session's
 * repository and turns each entry into a SelectItem keyed by its MDFLDN code, with MDDESC as the
 * description. The item map, the display values as an array and as a list, and the codes are all
 * filled in list order. Any failure is logged at debug level and yields null, so callers must
 * handle a null result.
 */
package com.md.mdcms.controller;

import com.md.mdcms.MdLog;
import com.md.mdcms.model.CustomFields;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.Repository;
import com.md.mdcms.views.model.SelectItem;
import com.md.mdcms.views.model.SelectItemData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CustomFieldController {
	private static Logger LOG = LogManager.getLogger(CustomFieldController.class);
	
	/**
	 * Get the custom fields ddl
	 * 
	 * @return SelectItemData with all custom fields
	 */
	public static SelectItemData getCustomFieldDdl(String fieldName, Integer sessionId) {
		try {
			Repository repository = ConnectionController.getRepository(sessionId);
			IModel viewObjectOfNewView = (IModel) CustomFields.class.newInstance();

			IModel listObject = ListDataController.getInitialTableLoad(repository, CustomFields.class, null, null, null, "com.md.mdcms.views.MdCustomFieldsView", viewObjectOfNewView);
			List<IModel> list = listObject.getList();
			String view = "value";
			List<String> ddlStringValues = new ArrayList<String>();
			// The array is sized to the list, so count fills each slot exactly once.
			String[] ddlValues = new String[list.size()];
			List<String> ddlCodes = new ArrayList<String>();
			int count = 0;
			// A duplicate code keeps only its last item in the map, while the lists and the array
			// still hold one entry per row.
			HashMap<String, SelectItem> selectItems = new HashMap<String, SelectItem>();
			for (IModel modelObject : list) {
				String code = modelObject.getFieldValue("MDFLDN");
				
				SelectItem selectItem = new SelectItem(code, modelObject.getFieldValue("MDDESC"));				
				selectItem.setView(view);				
				selectItems.put(code, selectItem);			

				ddlValues[count] = selectItem.getDdlValue();
				ddlStringValues.add(selectItem.getDdlValue());
				ddlCodes.add(code);
				
				count++;
			}
			
			SelectItemData selectItemData = new SelectItemData();
			selectItemData.setWithCustomValue(false);
			selectItemData.setSelectItems(selectItems);
			selectItemData.setDdlStringValues(ddlStringValues);
			selectItemData.setDdlValues(ddlValues);
			selectItemData.setDdlCodes(ddlCodes);
			
			return selectItemData;

		} catch (Exception e) {
			MdLog.logDebug(LOG, "Problem creating DDL for custom fields");
			return null;
		}
	}
}
