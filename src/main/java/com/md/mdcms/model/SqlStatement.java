/*
 * Describes an SQL statement model whose list and detail both use C.RAPF.SQL. Properties and keys
 * are read once from its function detail in MdStore.
 */
package com.md.mdcms.model;

import com.md.mdcms.MdStore;

import java.util.List;

public class SqlStatement extends Model {

	private static final long serialVersionUID = 3250460075305186435L;

	public static final String LIST_FUNCTION = "C.RAPF.SQL";
	public static final String DETAIL_FUNCTION = "C.RAPF.SQL";

	public static List<String> MODEL_PROPERTY = MdStore.getFunctionDetail(
			LIST_FUNCTION).getModel_properties();
	
	public static List<String> KEY_PROPERTY = MdStore.getFunctionDetail(
			LIST_FUNCTION).getModel_keys();

	/**
	 * Show and delete both reuse the key field list of the same function.
	 */
	public static List<String> SHOW_PROPERTY = MdStore.getFunctionDetail(
			LIST_FUNCTION).getModel_keys();

	public static List<String> DELETE_PROPERTY = MdStore.getFunctionDetail(
			LIST_FUNCTION).getModel_keys();

	/**
	 * Only passes the response through to the inherited handling.
	 */
	@Override
	public void setResponseOperation(Operation responseOperation) {
		super.setResponseOperation(responseOperation);
	}
}
