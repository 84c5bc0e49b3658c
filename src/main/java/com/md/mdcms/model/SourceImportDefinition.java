package com.md.mdcms.model;

import com.md.mdcms.MdStore;
import com.md.mdcms.MdUtil;

import java.util.ArrayList;
import java.util.List;

public class SourceImportDefinition extends Model {

	private static final long serialVersionUID = -4058194948620681802L;

	protected List<ImportLibrary> importLibraries;

	/**
	 * the list function to call for this kind of model 
	 */
	public static final String LIST_FUNCTION = "C.SID.LST";

	/**
	 * Detail function for this kind of model
	 */
	public static final String DETAIL_FUNCTION = "C.SID.DET";

	/**
	 * Specification of the business relevant properties for the use cases within {@link #EDIT_FUNCTION}.
	 */
	public static List<String> MODEL_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_properties();
	/**
	 * Specification of the business relevant properties (keys) that designate a data object from a business point
	 * of view for the use cases within {@link #SELECT_FUNCTION}.
	 */
	public static List<String> KEY_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();

	public static List<String> KEY_NEW_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
	/**
	 * Specification of the business relevant properties that should be shown to the user
	 * for the use cases within {@link #SELECT_FUNCTION}.
	 */
	public static List<String> SHOW_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();

	/**
	 * Uses this model's own detail function as the one to match.
	 */
	public void setResponseOperation(Operation responseOperation) {

		setResponseOperation(responseOperation, this.getDETAIL_FUNCTION());

	}

	public void setResponseOperation(Operation responseOperation, String detailFunction) {
		if (responseOperation != null) {
			String function = responseOperation.getFunction();
			Container screenContainer = responseOperation.getContainer("SCREEN");

			// Only a detail response rebuilds headers and import libraries; every non-null
			// response still reaches the parent.
			if (function.equals(detailFunction)) {
				final SortedGridObjects sortedGridObjects = MdUtil.createSortedItemDescriptions(null, screenContainer,
						function, null, new Model() {
				});
				setHeaders(sortedGridObjects.getSortedHeaders());

				// Headers must be set first because each ImportLibrary is built from them.
				setImportLibraries(responseOperation);
			}
			super.setResponseOperation(responseOperation);
		}
	}

	protected void setImportLibraries(Operation responseOperation) {
		List<Row> rows = responseOperation.getRows();

		// No rows leaves any earlier list unchanged rather than clearing it.
		if (rows == null || rows.isEmpty())
			return;

		importLibraries = new ArrayList<ImportLibrary>();

		for (Row row : rows) {
			importLibraries.add(new ImportLibrary(getSessionId(), row.getRowItems(), getHeaders()));
		}
	}
	public List<ImportLibrary> getImportLibraries() {
		// Created lazily so callers never get null.
		if(importLibraries == null) {
			importLibraries = new ArrayList<ImportLibrary>();
		}
		return importLibraries;
	}

}
